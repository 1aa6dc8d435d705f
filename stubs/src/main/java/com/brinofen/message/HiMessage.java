package com.brinofen.message;

/**
 * Stand-in for the transaction platform's message: it holds the body only.
 */
public class HiMessage {

	private final HiETF body;

	public HiMessage(HiETF body) {
		this.body = body;
	}

	/**
	 * The message body, its root node.
	 */
	public HiETF getETFBody() {
		return body;
	}
}

package com.brinofen.atc.common;

import com.brinofen.message.HiETF;
import com.brinofen.message.HiMessageContext;

/**
 * Stand-in for the transaction platform's component helpers: the GWA node and its message code.
 */
public class HiATCUtils {

	/**
	 * The current message body's child GWA.
	 */
	public static HiETF getGWA(HiMessageContext ctx) {
		return ctx.getCurrentMsg().getETFBody().getChildNode("GWA");
	}

	/**
	 * Sets GWA's MSG_CD to the code; the arguments of the message text are not kept.
	 */
	public static void addMsg(HiMessageContext ctx, String code, String... args) {
		getGWA(ctx).setChildValue("MSG_CD", code);
	}
}

package com.brinofen.exception;

/**
 * Stand-in for the transaction platform's checked exception: it carries a message only.
 */
public class HiException extends Exception {

	private static final long serialVersionUID = 1L;

	public HiException(String message) {
		super(message);
	}
}

package com.brinofen.hilog4j;

import java.util.logging.Level;

/**
 * Stand-in for the transaction platform's logger, handing on to java.util.logging.
 */
public class Logger {

	private final java.util.logging.Logger target;

	Logger(java.util.logging.Logger target) {
		this.target = target;
	}

	public void info(String msg) {
		target.info(msg);
	}

	public boolean isInfoEnabled() {
		return target.isLoggable(Level.INFO);
	}
}

package com.brinofen.hilog4j;

import com.brinofen.message.HiMessage;

/**
 * Stand-in for the transaction platform's log factory: one logger for every message.
 */
public class HiLog {

	private static final Logger LOGGER = new Logger(
			java.util.logging.Logger.getLogger("geninf"));

	public static Logger getLogger(HiMessage mess) {
		return LOGGER;
	}
}

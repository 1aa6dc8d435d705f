package com.brinofen.util;

/**
 * Stand-in for the transaction platform's message text manager: the components only hold it.
 */
public class HiStringManager {

	private static final HiStringManager MANAGER = new HiStringManager();

	public static HiStringManager getManager() {
		return MANAGER;
	}
}

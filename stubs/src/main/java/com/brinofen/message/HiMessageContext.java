package com.brinofen.message;

import com.brinofen.database.HiDataBaseUtil;

/**
 * Stand-in for the transaction platform's context of one call: the current message and the
 * database.
 */
public class HiMessageContext {

	private final HiMessage currentMsg;

	private final HiDataBaseUtil dataBaseUtil;

	public HiMessageContext(HiMessage currentMsg, HiDataBaseUtil dataBaseUtil) {
		this.currentMsg = currentMsg;
		this.dataBaseUtil = dataBaseUtil;
	}

	public HiMessage getCurrentMsg() {
		return currentMsg;
	}

	public HiDataBaseUtil getDataBaseUtil() {
		return dataBaseUtil;
	}

	/**
	 * The current message's body.
	 */
	public HiETF getCurOutputArea() {
		return currentMsg.getETFBody();
	}
}

package com.brinofen.atc.common;

import com.brinofen.exception.HiException;
import com.brinofen.hilib.HiATLParam;

/**
 * Stand-in for the transaction platform's argument helpers.
 */
public class HiArgUtils {

	/**
	 * The argument's value; a HiException naming it when it is missing or empty.
	 */
	public static String getStringNotNull(HiATLParam argsMap, String name)
			throws HiException {
		String value = argsMap.get(name);
		if (null == value || value.equals("")) {
			throw new HiException("argument " + name + " is missing or empty");
		}
		return value;
	}
}

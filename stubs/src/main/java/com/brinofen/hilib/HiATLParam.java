package com.brinofen.hilib;

import java.util.LinkedHashMap;

/**
 * Stand-in for the transaction platform's component arguments: name to value, in the order given.
 * get(name) gives null for an argument that was not given.
 */
public class HiATLParam extends LinkedHashMap<String, String> {

	private static final long serialVersionUID = 1L;
}

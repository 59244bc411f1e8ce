package com.r2f.ww.util;

/**
 * String checks used by the request builders and the input screens.
 */
public class Str {

	/**
	 * True for null, "" and text made only of whitespace.
	 */
	public static boolean isBlank(String s) {
		return s == null || s.trim().length() == 0;
	}

	/**
	 * True for null and "" (a reply body with nothing in it).
	 */
	public static boolean isNull(String s) {
		return s == null || s.length() == 0;
	}
}

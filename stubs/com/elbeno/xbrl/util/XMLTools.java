/*
 * Stand-in for the processing library's XML helpers (only the members this code calls).
 */
package com.elbeno.xbrl.util;

public class XMLTools {

	private XMLTools() {
	}

	/** Marks an exception that is deliberately ignored. */
	public static void noopExceptionIgnored(Exception e) {
		// nothing to do
	}
}

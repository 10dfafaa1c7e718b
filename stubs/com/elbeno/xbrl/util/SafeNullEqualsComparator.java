/*
 * Stand-in for the processing library's null-safe equality test.
 */
package com.elbeno.xbrl.util;

public class SafeNullEqualsComparator {

	private SafeNullEqualsComparator() {
	}

	/** True when both are null or a equals b. */
	public static boolean Equals(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}
}

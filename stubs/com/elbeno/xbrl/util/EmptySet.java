/*
 * Stand-in for the processing library's empty set helper.
 */
package com.elbeno.xbrl.util;

import java.util.Collections;
import java.util.Set;

public class EmptySet {

	private EmptySet() {
	}

	/** An unmodifiable set with no elements. */
	public static <T> Set<T> newInstance() {
		return Collections.emptySet();
	}
}

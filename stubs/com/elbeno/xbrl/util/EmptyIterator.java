/*
 * Stand-in for the processing library's empty iterator helper.
 */
package com.elbeno.xbrl.util;

import java.util.Collections;
import java.util.Iterator;

public class EmptyIterator {

	private EmptyIterator() {
	}

	/** An iterator with no elements. */
	public static <T> Iterator<T> newInstance() {
		return Collections.emptyIterator();
	}
}

/*
 * Stand-in for the processing library's iterator-to-iterable adapter.
 */
package com.elbeno.xbrl.util;

import java.util.Collections;
import java.util.Iterator;

public class GeneralIterable {

	private GeneralIterable() {
	}

	/**
	 * Wraps an iterator so that it can be used in a for-each loop. The iterable hands out the
	 * same iterator, so it is meant to be walked once. A null iterator gives an empty iterable.
	 */
	public static <T> Iterable<T> asIterator(Iterator<? extends T> it) {
		if (it == null) {
			return Collections.emptyList();
		}
		@SuppressWarnings("unchecked")
		Iterator<T> typed = (Iterator<T>) it;
		return () -> typed;
	}

	/** The collection as an iterable of its element type (null gives an empty iterable). */
	public static <T> Iterable<T> asIterator(Iterable<? extends T> it) {
		if (it == null) {
			return Collections.emptyList();
		}
		@SuppressWarnings("unchecked")
		Iterable<T> typed = (Iterable<T>) it;
		return typed;
	}
}

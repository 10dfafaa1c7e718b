/*
 * Stand-in for the processing library's empty collection.
 */
package com.elbeno.xbrl.util;

import java.util.AbstractCollection;
import java.util.Collections;
import java.util.Iterator;

/** A collection that holds nothing; adding to it is not supported. */
public class EmptyCollection<T> extends AbstractCollection<T> {

	public static <T> EmptyCollection<T> newInstance() {
		return new EmptyCollection<T>();
	}

	@Override
	public Iterator<T> iterator() {
		return Collections.emptyIterator();
	}

	@Override
	public int size() {
		return 0;
	}
}

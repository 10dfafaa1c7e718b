/*
 * Stand-in for the processing library's iterator that chains two iterators.
 */
package com.elbeno.xbrl.util;

import java.util.Iterator;
import java.util.NoSuchElementException;

/** Walks the first iterator, then the second. */
public class JoinedIterator<T> implements Iterator<T> {

	private final Iterator<? extends T> first;
	private final Iterator<? extends T> second;

	public JoinedIterator(Iterator<? extends T> first, Iterator<? extends T> second) {
		this.first = first;
		this.second = second;
	}

	@Override
	public boolean hasNext() {
		return (first != null && first.hasNext()) || (second != null && second.hasNext());
	}

	@Override
	public T next() {
		if (first != null && first.hasNext()) {
			return first.next();
		}
		if (second != null && second.hasNext()) {
			return second.next();
		}
		throw new NoSuchElementException();
	}
}

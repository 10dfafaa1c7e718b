/*
 * Stand-in for the processing library's sorted collection.
 */
package com.elbeno.xbrl.util;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * A collection kept in the comparator's order. Unlike a sorted set it keeps elements that compare
 * as equal; an element equal to others goes after them.
 */
public class SortedCollection<V> extends AbstractCollection<V> {

	private final List<V> elements = new ArrayList<V>();
	private final Comparator<? super V> comparator;

	public SortedCollection(Comparator<? super V> comparator) {
		this.comparator = comparator;
	}

	@Override
	public boolean add(V v) {
		int i = Collections.binarySearch(elements, v, comparator);
		if (i < 0) {
			i = -i - 1;
		}
		while (i < elements.size() && comparator.compare(elements.get(i), v) == 0) {
			i++;
		}
		elements.add(i, v);
		return true;
	}

	@Override
	public Iterator<V> iterator() {
		return elements.iterator();
	}

	@Override
	public int size() {
		return elements.size();
	}
}

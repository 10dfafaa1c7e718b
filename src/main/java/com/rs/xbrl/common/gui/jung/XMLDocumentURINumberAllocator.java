/*
 * Numbers documents in the order they are first asked about, remembering each number both ways: by
 * list position and in an identity map. DTSGraph reads the documents back through size and
 * getDocumentForIndex. Every method is synchronized, so numbering and lookups can come from
 * several threads.
 */
package com.rs.xbrl.common.gui.jung;

import com.elbeno.xbrl.om.XMLDocumentURI;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Gives each document of a DTS a number, 0 for the first one met, so the graph labels and the
 * rows of the document table name documents the same way.
 */
public class XMLDocumentURINumberAllocator {

	private final List<XMLDocumentURI> documents = new ArrayList<XMLDocumentURI>();

	/**
	 * Keyed by identity, so two distinct but equal document objects get separate numbers.
	 */
	private final Map<XMLDocumentURI, Integer> numbers = new IdentityHashMap<XMLDocumentURI, Integer>();

	/** The number of the document; a document not met yet gets the next number. */
	public synchronized int getNumberOrAllocate(XMLDocumentURI document) {
		Integer n = numbers.get(document);
		if (n == null) {
			// The new number is the list size before adding: with documents 0 to 2 known, the next
			// new document gets 3.
			n = documents.size();
			documents.add(document);
			numbers.put(document, n);
		}
		return n;
	}

	/** The document with the number, or null. */
	public synchronized XMLDocumentURI getDocumentForIndex(int index) {
		// Negative and out-of-range numbers return null instead of throwing.
		return index >= 0 && index < documents.size() ? documents.get(index) : null;
	}

	/** True when the document has a number. */
	public synchronized boolean contains(XMLDocumentURI document) {
		return numbers.containsKey(document);
	}

	public synchronized int size() {
		return documents.size();
	}

	/**
	 * After clear, numbering starts again at 0 with the next document met.
	 */
	public synchronized void clear() {
		documents.clear();
		numbers.clear();
	}
}

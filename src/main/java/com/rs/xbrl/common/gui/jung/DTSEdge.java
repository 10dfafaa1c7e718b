/*
 * An edge of the DTS document graph, from a document to a document it loads.
 */
package com.rs.xbrl.common.gui.jung;

import com.elbeno.xbrl.om.XMLDocumentURI;

/**
 * An edge of the graph of the DTS documents: the first document refers to (loads) the second.
 */
public class DTSEdge {

	private final XMLDocumentURI from;

	private final XMLDocumentURI to;

	public DTSEdge(XMLDocumentURI from, XMLDocumentURI to) {
		this.from = from;
		this.to = to;
	}

	public XMLDocumentURI getFrom() {
		return from;
	}

	public XMLDocumentURI getTo() {
		return to;
	}

	@Override
	public boolean equals(Object o) {
		// Documents are compared by identity, so two edges are equal only when they join the very
		// same document objects.
		return o instanceof DTSEdge && ((DTSEdge) o).from == from && ((DTSEdge) o).to == to;
	}

	@Override
	public int hashCode() {
		// Built from identity hashes to match the identity comparison in equals.
		return System.identityHashCode(from) * 31 + System.identityHashCode(to);
	}

	@Override
	public String toString() {
		return from + " -> " + to; //$NON-NLS-1$
	}
}

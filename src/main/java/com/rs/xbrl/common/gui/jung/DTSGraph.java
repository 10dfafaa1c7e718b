/*
 * Keeps a JUNG directed graph of the DTS documents in step with a set of hidden URIs. setDTS
 * records every numbered document and every reference between them. rebuild then refills the graph
 * from those records, leaving out hidden documents, and each hide or show call rebuilds. The
 * allocator must be filled before setDTS, because only documents it numbers become vertices or
 * edge ends.
 */
package com.rs.xbrl.common.gui.jung;

import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.XMLDocumentURI;
import com.rs.xbrl.common.gui.DTSPane;

import edu.uci.ics.jung.graph.DirectedSparseGraph;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * The graph of the documents of a DTS: a vertex per document numbered by the allocator (which
 * the caller fills first), an edge from each document to each document it loads. Documents can
 * be hidden by URI; hidden documents and their edges leave the graph until shown again, and stay
 * hidden when another DTS is set.
 */
public class DTSGraph extends DirectedSparseGraph<XMLDocumentURI, DTSEdge> {

	private static final long serialVersionUID = 1208893426460125473L;

	private final XMLDocumentURINumberAllocator allocator;

	private final List<XMLDocumentURI> allDocuments = new ArrayList<XMLDocumentURI>();

	private final List<DTSEdge> allEdges = new ArrayList<DTSEdge>();

	/**
	 * Holds effective URIs as given by DTSPane.getEffectiveURI. It is not cleared by setDTS, which
	 * is why hidden documents stay hidden in a new DTS.
	 */
	private final Set<URI> hidden = new HashSet<URI>();

	public DTSGraph(XMLDocumentURINumberAllocator allocator) {
		this.allocator = allocator;
	}

	/** Takes the documents of the allocator and the references between them. */
	public synchronized void setDTS(DTSContainer dts) {
		allDocuments.clear();
		allEdges.clear();
		if (dts != null) {
			// Vertices are taken in number order; empty slots are skipped.
			for (int i = 0; i < allocator.size(); i++) {
				XMLDocumentURI d = allocator.getDocumentForIndex(i);
				if (d != null)
					allDocuments.add(d);
			}
			for (XMLDocumentURI d : allDocuments) {
				for (Iterator<XMLDocumentURI> it = d.getChildren(); it.hasNext();) {
					XMLDocumentURI c = it.next();
					// Self-references and children without a number are skipped, so every edge
					// joins two recorded documents.
					if (c != null && c != d && allocator.contains(c))
						allEdges.add(new DTSEdge(d, c));
				}
			}
		}
		rebuild();
	}

	/** Puts the shown documents and their edges into the graph. */
	private void rebuild() {
		// The vertices are copied before removal so the vertex collection is not changed while
		// being iterated; removing a vertex removes its edges with it.
		for (XMLDocumentURI v : new ArrayList<XMLDocumentURI>(getVertices()))
			removeVertex(v);
		for (XMLDocumentURI d : allDocuments) {
			if (!hidden.contains(DTSPane.getEffectiveURI(d)))
				addVertex(d);
		}
		for (DTSEdge e : allEdges) {
			// An edge is added only when both ends are shown, and findEdge keeps a single edge per
			// ordered pair when a document lists the same child twice.
			if (containsVertex(e.getFrom()) && containsVertex(e.getTo()) && findEdge(e.getFrom(), e.getTo()) == null)
				addEdge(e, e.getFrom(), e.getTo());
		}
	}

	public synchronized void hideURI(URI uri) {
		// The graph is rebuilt only when the URI was not already hidden.
		if (uri != null && hidden.add(uri))
			rebuild();
	}

	public synchronized void hideURIs(URI[] uris) {
		for (URI u : uris) {
			if (u != null)
				hidden.add(u);
		}
		// Null entries are skipped, and the graph is rebuilt even when nothing new was hidden.
		rebuild();
	}

	public synchronized void showURI(URI uri) {
		if (hidden.remove(uri))
			rebuild();
	}

	public synchronized void showAll() {
		hidden.clear();
		rebuild();
	}

	/** True when the document with the URI is shown. */
	public synchronized Boolean isVisible(URI uri) {
		// Only the hidden set is consulted, so a URI that belongs to no document also counts as
		// visible.
		return !hidden.contains(uri);
	}
}

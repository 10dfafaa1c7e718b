/* Stand-in for the processing library's document of a DTS: its URI and the documents it references and is referenced by. */
package com.elbeno.xbrl.om;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** A document known by its URI, with the documents that reference it (parents) and that it references (children). */
public class XMLDocumentURI {

	private URI documentURI;
	private final List<XMLDocumentURI> parents = new ArrayList<XMLDocumentURI>();
	private final List<XMLDocumentURI> children = new ArrayList<XMLDocumentURI>();

	public XMLDocumentURI(URI documentURI) {
		this.documentURI = documentURI;
	}

	public URI getDocumentURI() {
		return documentURI;
	}

	protected void setDocumentURI(URI uri) {
		this.documentURI = uri;
	}

	/** The local file of a file: URI, or null. */
	public File getLocalFile() {
		if (documentURI != null && "file".equals(documentURI.getScheme()))
			return new File(documentURI);
		return null;
	}

	public Iterator<XMLDocumentURI> getParents() {
		return parents.iterator();
	}

	public Iterator<XMLDocumentURI> getChildren() {
		return children.iterator();
	}

	/** Records that this document references the child. */
	public void addChild(XMLDocumentURI child) {
		if (!children.contains(child))
			children.add(child);
		if (!child.parents.contains(this))
			child.parents.add(this);
	}

	@Override
	public String toString() {
		return String.valueOf(documentURI);
	}
}

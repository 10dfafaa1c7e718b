/* Stand-in for the processing library's XBRL document (taxonomy schema, linkbase or instance) of a DTS. */
package com.elbeno.xbrl.om;

import java.net.URI;

import net.sf.saxon.s9api.XdmNode;

/**
 * A document of a DTS: its URI, its container, the Saxon tree it was parsed into (null for a
 * document made in memory) and the model of its root element.
 */
public abstract class XBRLDocument extends XMLDocumentURI {

	/** The kinds of document of a DTS. */
	public enum XBRLDocumentType {
		TAXONOMY, LINKBASE, INSTANCE
	}

	protected DTSContainer container;
	protected XdmNode document;

	protected XBRLDocument(DTSContainer container, URI documentURI, XdmNode document) {
		super(documentURI);
		this.container = container;
		this.document = document;
	}

	public DTSContainer getContainer() {
		return container;
	}

	/** The parsed document node, or null. */
	public XdmNode getDocument() {
		return document;
	}

	public abstract XBRLDocumentType getDocumentType();

	/** The model of the root element. */
	public abstract XMLFragment getDocumentRootNode();

	/** The kind of document as shown to the user. */
	public String getDTSDocumentTypeName() {
		switch (getDocumentType()) {
		case TAXONOMY:
			return "Taxonomy";
		case LINKBASE:
			return "Linkbase";
		default:
			return "Instance";
		}
	}
}

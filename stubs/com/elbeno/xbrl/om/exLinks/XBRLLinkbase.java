/* Stand-in for the processing library's linkbase document. */
package com.elbeno.xbrl.om.exLinks;

import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.namespace.QName;

import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.XBRLDocument;
import com.elbeno.xbrl.om.XMLDocumentImpl;
import com.elbeno.xbrl.om.XMLDocumentURI;
import com.elbeno.xbrl.om.XMLFragment;
import com.elbeno.xbrl.om.errors.DTSDiscoveryException;
import com.elbeno.xbrl.om.errors.XBRLSerializationException;
import com.elbeno.xbrl.om.taxonomy.XBRLRoleType;

import net.sf.saxon.s9api.XdmNode;

/** A link:linkbase document (also the model of a link:linkbase embedded in a schema). */
public class XBRLLinkbase extends XBRLDocument {

	public static final QName linkbaseQName = new QName(XBRLRoleType.LINK, "linkbase", "link");

	/** The link:linkbase element: its extended links get the class of their element. */
	public static class LinkbaseNode extends XMLFragment {

		public LinkbaseNode(DTSContainer container) {
			super(container);
		}

		@Override
		protected XMLFragment createChild(XdmNode child) {
			String t = child.getAttributeValue(new net.sf.saxon.s9api.QName(XLINK, "type"));
			if ("extended".equals(t))
				return newExtendedLink(getContainer(), new QName(child.getNodeName().getNamespaceURI(), child.getNodeName().getLocalName()));
			return super.createChild(child);
		}

		/** The extended links of this linkbase element. */
		public List<XBRLExtendedLink> getExtendedLinks() {
			List<XBRLExtendedLink> l = new ArrayList<XBRLExtendedLink>();
			for (XMLFragment c : getChildren())
				if (c instanceof XBRLExtendedLink)
					l.add((XBRLExtendedLink) c);
			return l;
		}
	}

	/** An empty extended link of the class for its element name. */
	public static XBRLExtendedLink newExtendedLink(DTSContainer dts, QName name) {
		if (PresentationLinkbase.lbType.equals(name))
			return new PresentationLinkbase(dts);
		if (CalculationLinkbase.lbType.equals(name))
			return new CalculationLinkbase(dts);
		if (DefinitionLinkbase.lbType.equals(name))
			return new DefinitionLinkbase(dts);
		if (LabelLinkbase.lbType.equals(name))
			return new LabelLinkbase(dts);
		if (ReferenceLinkbase.lbType.equals(name))
			return new ReferenceLinkbase(dts);
		if (FootnoteLinkbase.lbType.equals(name))
			return new FootnoteLinkbase(dts);
		if (GenericLinkbase.lbType.equals(name))
			return new GenericLinkbase(dts);
		return new XBRLExtendedLink(dts);
	}

	private final LinkbaseNode root;

	/**
	 * A new empty linkbase.
	 *
	 * @param addToDTS whether it becomes a document of the container now (else when its URI is set)
	 */
	public XBRLLinkbase(DTSContainer container, boolean addToDTS) {
		super(container, null, null);
		root = new LinkbaseNode(container);
		root.setNodeName(linkbaseQName);
		root.addNamespace("link", XBRLRoleType.LINK);
		root.addNamespace("xlink", XMLFragment.XLINK);
		root.setParentDocument(this);
		if (addToDTS)
			container.addDocument(this);
	}

	/** A linkbase read from a file. */
	public XBRLLinkbase(DTSContainer container, URI uri, XdmNode document) {
		super(container, uri, document);
		root = new LinkbaseNode(container);
		root.setParentDocument(this);
		root.readFrom(DTSContainer.documentElement(document));
	}

	/**
	 * A link:linkbase embedded in a schema: a document without a URI of its own whose parent is
	 * the schema (its links keep the schema as their document, for their locators).
	 */
	public XBRLLinkbase(DTSContainer container, XBRLDocument schema, LinkbaseNode embedded) {
		super(container, null, null);
		root = embedded;
		schema.addChild(this);
	}

	@Override
	public XBRLDocumentType getDocumentType() {
		return XBRLDocumentType.LINKBASE;
	}

	@Override
	public XMLFragment getDocumentRootNode() {
		return root;
	}

	public List<XBRLExtendedLink> getExtendedLinks() {
		return root.getExtendedLinks();
	}

	public void addExtendedLink(XBRLExtendedLink link) {
		root.addChild(link);
		link.setParentDocument(this);
		container.addExtendedLink(link);
	}

	/** The document that references this linkbase, or null. */
	public XMLDocumentURI getParentDocument() {
		Iterator<XMLDocumentURI> it = getParents();
		return it.hasNext() ? it.next() : null;
	}

	/** Gives the linkbase its URI (and makes it a document of the container). */
	public void setURI(URI uri) {
		setDocumentURI(uri);
		container.addDocument(this);
	}

	/** The document to write: locators point relative to the linkbase's own URI. */
	public XMLDocumentImpl generateDocNode() throws XBRLSerializationException, DTSDiscoveryException {
		if (getDocumentURI() == null)
			throw new XBRLSerializationException("The linkbase has no URI");
		for (XBRLExtendedLink l : getExtendedLinks())
			for (XMLFragment loc : l.getChildrenOfType("locator")) {
				String href = loc.getAttributeValue(XBRLExtendedLink.xlinkHref);
				if (href != null && href.contains(":"))
					loc.setAttribute(XBRLExtendedLink.xlinkHref, relativize(getDocumentURI(), URI.create(href)).toString());
			}
		XMLDocumentImpl d = new XMLDocumentImpl();
		d.setDocumentElement(root);
		return d;
	}

	/** The reference from a document to a target, relative when both are in the same tree. */
	public static URI relativize(URI from, URI target) {
		if (!"file".equals(from.getScheme()) || !"file".equals(target.getScheme()))
			return target;
		URI dir = from.resolve(".");
		URI rel = dir.relativize(target);
		return rel.isAbsolute() ? target : rel;
	}
}

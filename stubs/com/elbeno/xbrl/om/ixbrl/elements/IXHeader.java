/* Stand-in for the processing library's inline XBRL model: ix:header with ix:hidden, ix:references and ix:resources. */
package com.elbeno.xbrl.om.ixbrl.elements;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import com.elbeno.xbrl.om.XBRLDocument;
import com.elbeno.xbrl.om.XMLFragment;
import com.elbeno.xbrl.om.instance.XBRLContext;
import com.elbeno.xbrl.om.instance.XBRLInstance;
import com.elbeno.xbrl.om.instance.XBRLUnit;
import com.elbeno.xbrl.om.xhtml.HTMLDocumentImpl;
import com.elbeno.xbrl.om.xhtml.elements.BaseElem;

/**
 * ix:header of an inline XBRL document (1.0 or 1.1 by namespace): ix:hidden (facts not shown),
 * ix:references (the schemaRef and linkbaseRef of the instance, relative to the document's base
 * URI when both are files) and ix:resources (the contexts and units of the instance
 * as xbrli elements, and the ix:relationship elements of 1.1). The header goes in the body,
 * usually in a div that is not displayed. The prefixes the instance declares are declared on the
 * html element.
 */
public class IXHeader extends BaseElem {

	private static final QName HREF = new QName(XMLFragment.XLINK, "href", "xlink");

	private final String ixNamespace;
	private BaseElem hidden;
	private BaseElem references;
	private BaseElem resources;
	private final List<XMLFragment> copied = new ArrayList<XMLFragment>();

	public IXHeader(HTMLDocumentImpl doc, String ixNamespace) {
		super(doc, new QName(ixNamespace, "header", BaseIXFact.IX_PREFIX));
		this.ixNamespace = ixNamespace;
	}

	/** ix:hidden, made on first use (it comes first in the header). */
	private BaseElem getElemHidden() {
		if (hidden == null) {
			hidden = new BaseElem(doc, new QName(ixNamespace, "hidden", BaseIXFact.IX_PREFIX));
			insertElem(hidden, BaseElem.class, 0);
		}
		return hidden;
	}

	/** ix:references, made on first use (after ix:hidden). */
	private BaseElem getElemReferences() {
		if (references == null) {
			references = new BaseElem(doc, new QName(ixNamespace, "references", BaseIXFact.IX_PREFIX));
			references.addNamespace("link", XBRLInstance.LINK);
			references.addNamespace("xlink", XMLFragment.XLINK);
			insertElem(references, BaseElem.class, hidden == null ? 0 : 1);
		}
		return references;
	}

	/** ix:resources, made on first use (last in the header). */
	private BaseElem getElemResources() {
		if (resources == null) {
			resources = new BaseElem(doc, new QName(ixNamespace, "resources", BaseIXFact.IX_PREFIX));
			resources.addNamespace(XBRLInstance.XBRLI_PREFIX, XBRLInstance.XBRLI);
			addElem(resources);
		}
		return resources;
	}

	/** Puts an inline fact in ix:hidden. */
	public void addHidden(IXHiddenContent content) {
		getElemHidden().addElem((BaseElem) content);
	}

	/** Adds a link:schemaRef to a taxonomy. */
	public void addSchemaRef(String href) {
		BaseElem ref = new BaseElem(doc, new QName(XBRLInstance.LINK, "schemaRef", "link"));
		ref.setAttribute(new QName(XMLFragment.XLINK, "type", "xlink"), "simple");
		ref.setAttribute(HREF, href);
		getElemReferences().addElem(ref);
	}

	/** Adds a link:linkbaseRef to a linkbase. */
	public void addLinkbaseRef(String href) {
		BaseElem ref = new BaseElem(doc, new QName(XBRLInstance.LINK, "linkbaseRef", "link"));
		ref.setAttribute(new QName(XMLFragment.XLINK, "type", "xlink"), "simple");
		ref.setAttribute(HREF, href);
		ref.setAttribute(new QName(XMLFragment.XLINK, "arcrole", "xlink"), "http://www.w3.org/1999/xlink/properties/linkbase");
		getElemReferences().addElem(ref);
	}

	/** Adds the schemaRef and linkbaseRef of the instance, with hrefs relative to the document. */
	public void addReferences(XBRLInstance instance) {
		for (Iterator<URI> it = instance.getInstanceRootNode().getXBRLDocuments(XBRLDocument.XBRLDocumentType.TAXONOMY); it.hasNext();)
			addSchemaRef(relativeHref(null, it.next().toString()));
		for (Iterator<URI> it = instance.getInstanceRootNode().getXBRLDocuments(XBRLDocument.XBRLDocumentType.LINKBASE); it.hasNext();)
			addLinkbaseRef(relativeHref(null, it.next().toString()));
	}

	/** An href read in a document at base, made relative to this document's base URI where both are files. */
	String relativeHref(URI base, String href) {
		try {
			URI u = new URI(href.trim());
			if (base != null && !u.isAbsolute())
				u = base.resolve(u);
			URI mine = doc == null ? null : doc.getBaseURI();
			if (mine != null && "file".equals(mine.getScheme()) && "file".equals(u.getScheme())) {
				File from = new File(mine).getParentFile();
				File to = new File(new URI(u.getScheme(), u.getSchemeSpecificPart(), null));
				String rel = from.toPath().relativize(to.toPath()).toString().replace(File.separatorChar, '/');
				return new URI(null, rel, u.getFragment()).toString();
			}
			return u.toString();
		} catch (URISyntaxException | IllegalArgumentException e) {
			return href;
		}
	}

	/** Adds every context and unit of the instance to ix:resources. */
	public void addResources(XBRLInstance instance) {
		for (Iterator<XBRLContext> it = instance.getInstanceRootNode().getContexts(); it.hasNext();)
			addContext(it.next());
		for (Iterator<XBRLUnit> it = instance.getInstanceRootNode().getUnits(); it.hasNext();)
			addUnit(it.next());
	}

	/** Adds a context to ix:resources (once), with the namespaces its content uses. */
	public void addContext(XBRLContext context) {
		if (copied.contains(context))
			return;
		copied.add(context);
		XBRLInstance i = context.getParentDocument();
		if (i != null)
			declare(i.getInstanceRootNode().getNamespaces());
		declare(context.getNamespaces());
		getElemResources().addElem(new Copy(context));
	}

	/** Adds a unit to ix:resources (once), declaring the namespaces of its measures. */
	public void addUnit(XBRLUnit unit) {
		if (copied.contains(unit))
			return;
		copied.add(unit);
		List<QName> measures = new ArrayList<QName>(unit.getNumerator());
		measures.addAll(unit.getDenominator());
		Map<String, String> ns = new java.util.LinkedHashMap<String, String>();
		for (QName q : measures)
			if (!q.getNamespaceURI().isEmpty() && !q.getPrefix().isEmpty())
				ns.put(q.getPrefix(), q.getNamespaceURI());
		declare(ns);
		getElemResources().addElem(new Copy(unit));
	}

	/** Adds an ix:relationship (1.1) to ix:resources. */
	public void addRelationship(IX11Relationship relationship) {
		getElemResources().addElem(relationship);
	}

	/** Declares the prefixes on the html element (where they are in scope for the facts too), unless bound there already. */
	private void declare(Map<String, String> namespaces) {
		BaseElem r = doc != null ? doc.getElemHtml() : getElemResources();
		for (Map.Entry<String, String> e : namespaces.entrySet())
			if (!e.getKey().isEmpty() && !BaseIXFact.IX_PREFIX.equals(e.getKey()) && r.getNamespaces().get(e.getKey()) == null)
				r.addNamespace(e.getKey(), e.getValue());
	}

	/** An xbrli element of the instance written in place, without taking it out of the instance. */
	private class Copy extends BaseElem {
		private final XMLFragment source;

		Copy(XMLFragment source) {
			super(IXHeader.this.doc, source.getNodeName());
			this.source = source;
		}

		@Override
		public void write(XMLStreamWriter w) throws XMLStreamException {
			source.write(w);
		}
	}
}

/* Stand-in for the processing library's inline XBRL model: the base of the inline fact elements (1.0 and 1.1). */
package com.elbeno.xbrl.om.ixbrl.elements;

import javax.xml.namespace.QName;

import com.elbeno.xbrl.om.instance.XBRLFact;
import com.elbeno.xbrl.om.instance.XBRLFactItem;
import com.elbeno.xbrl.om.xhtml.HTMLDocumentImpl;
import com.elbeno.xbrl.om.xhtml.elements.BaseElem;

/**
 * An inline XBRL element that reports a fact of an instance: its concept (name), context and
 * id ("idfact" and the counter given). The namespace chooses the version (1.0 or 1.1).
 */
public abstract class BaseIXFact extends BaseElem {

	public static final String IX10 = "http://www.xbrl.org/2008/inlineXBRL";
	public static final String IX11 = "http://www.xbrl.org/2013/inlineXBRL";
	/** The transformation registries used for formats: 1.0's, and registry 4 for 1.1. */
	public static final String IXT10 = "http://www.xbrl.org/2008/inlineXBRL/transformation";
	public static final String IXT11 = "http://www.xbrl.org/inlineXBRL/transformation/2020-02-12";
	public static final String IX_PREFIX = "ix";

	protected BaseIXFact(HTMLDocumentImpl doc, String ixNamespace, String localName, XBRLFact fact, int idCounter) {
		super(doc, new QName(ixNamespace, localName, IX_PREFIX));
		setAttributeId("idfact" + idCounter);
		setAttribute("name", prefixed(fact.getNodeName()));
		if (fact instanceof XBRLFactItem) {
			XBRLFactItem item = (XBRLFactItem) fact;
			setAttribute("contextRef", item.getContext() != null ? item.getContext().getOrGenerateId() : item.getContextRef());
		}
	}

	/** The id of the element (the fact's id in the target instance). */
	public String getIXId() {
		return getId();
	}

	public boolean isIX11() {
		return IX11.equals(getNodeName().getNamespaceURI());
	}

	/** Adds a footnote id to footnoteRefs (inline XBRL 1.0). */
	public void addIXFootnoteRef(String footnoteId) {
		String refs = getAttribute("footnoteRefs");
		setAttribute("footnoteRefs", refs == null || refs.isEmpty() ? footnoteId : refs + " " + footnoteId);
	}

	/** The tupleID of the tuple the fact belongs to. */
	public void setIXTupleRef(String tupleRef) {
		setAttribute("tupleRef", tupleRef);
	}

	/** The position of the fact in its tuple. */
	public void setIXOrder(int order) {
		setAttribute("order", String.valueOf(order));
	}

	/** A name as written in an attribute or the content, declaring its namespace on this element. */
	protected String prefixed(QName q) {
		String ns = q.getNamespaceURI();
		if (ns == null || ns.isEmpty())
			return q.getLocalPart();
		String prefix = q.getPrefix();
		if (prefix == null || prefix.isEmpty() || IX_PREFIX.equals(prefix)) {
			prefix = null;
			if (doc != null)
				for (java.util.Map.Entry<String, String> e : doc.getElemHtml().getNamespaces().entrySet())
					if (!e.getKey().isEmpty() && e.getValue().equals(ns))
						prefix = e.getKey();
			for (int i = 1; prefix == null; i++)
				if (getNamespaces().get("ns" + i) == null)
					prefix = "ns" + i;
		}
		addNamespace(prefix, ns);
		return prefix + ":" + q.getLocalPart();
	}
}

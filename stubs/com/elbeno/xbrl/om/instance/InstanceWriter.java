/* Stand-in for the processing library's instance model: the namespace declarations of a written instance. */
package com.elbeno.xbrl.om.instance;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.namespace.QName;

import com.elbeno.xbrl.om.XMLFragment;

/** Chooses the namespace declarations of the xbrli:xbrl element of a written instance. */
final class InstanceWriter {

	private InstanceWriter() {
	}

	/**
	 * The declarations of the root: those read from the document (or made), the standard ones,
	 * and a prefix for every namespace of a fact, measure or dimension value in use.
	 */
	static Map<String, String> namespacesFor(XBRLInstanceRootNode root) {
		Map<String, String> ns = new LinkedHashMap<String, String>(root.getNamespaces());
		bind(ns, new QName(XBRLInstance.XBRLI, "x", XBRLInstance.XBRLI_PREFIX));
		bind(ns, new QName(XBRLInstance.LINK, "x", "link"));
		bind(ns, new QName(XMLFragment.XLINK, "x", "xlink"));
		for (XBRLFact f : root.getAllFacts()) {
			bind(ns, f.getNodeName());
			if (f.isNil())
				bind(ns, XMLFragment.XSI_NIL);
		}
		for (XBRLUnit u : root.unitValues()) {
			for (QName q : u.getNumerator())
				bind(ns, q);
			for (QName q : u.getDenominator())
				bind(ns, q);
		}
		for (XBRLContext c : root.contextValues()) {
			if (c.getEntity() != null && c.getEntity().getSegment() != null)
				bindContent(ns, c.getEntity().getSegment());
			if (c.getScenario() != null)
				bindContent(ns, c.getScenario());
		}
		return ns;
	}

	/** The namespaces of dimension values (xbrldi, the dimension and the explicit member). */
	private static void bindContent(Map<String, String> ns, XMLFragment container) {
		for (XMLFragment f : container.getChildren()) {
			bind(ns, f.getNodeName());
			QName dim = f.getAttributeQNameValue(new QName("dimension"));
			if (dim != null)
				bind(ns, dim);
			if (f.getNumberOfElements() == 0 && "explicitMember".equals(f.getNodeName().getLocalPart())) {
				QName m = f.getQNameValue();
				if (m != null)
					bind(ns, m);
			}
			bindContent(ns, f);
		}
	}

	/** Makes sure the namespace of the name has a prefix; its own prefix when that is free. */
	private static void bind(Map<String, String> ns, QName q) {
		if (q == null || q.getNamespaceURI() == null || q.getNamespaceURI().isEmpty())
			return;
		String uri = q.getNamespaceURI();
		if (ns.containsValue(uri)) {
			// a default namespace declaration alone does not give a prefix
			for (Map.Entry<String, String> e : ns.entrySet())
				if (e.getValue().equals(uri) && !e.getKey().isEmpty())
					return;
		}
		String p = q.getPrefix() == null || q.getPrefix().isEmpty() ? "ns" : q.getPrefix();
		String base = p;
		for (int i = 1; ns.containsKey(p) && !uri.equals(ns.get(p)); i++)
			p = base + i;
		ns.put(p, uri);
	}
}

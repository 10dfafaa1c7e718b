/* Stand-in for the processing library's formula part: base of every formula linkbase resource. */
package com.elbeno.xbrl.om.formula;

import java.net.URI;
import java.util.LinkedHashMap;
import java.util.Map;

import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.exLinks.XBRLResource;

import net.sf.saxon.s9api.Axis;
import net.sf.saxon.s9api.XdmNode;
import net.sf.saxon.s9api.XdmSequenceIterator;

/**
 * A resource of a formula linkbase (variable set, variable, filter, parameter, ...). Its
 * expressions are compiled with the namespaces in scope on its element.
 */
public abstract class XBRLFormulaResource extends XBRLResource {

	private XBRLFormulaProcessor processor;

	/** A resource read by the container's linkbase loader. */
	protected XBRLFormulaResource(DTSContainer container) {
		super(container);
	}

	/** A resource of a processor, read from the element when one is given. */
	public XBRLFormulaResource(XBRLFormulaProcessor processor, XdmNode element) {
		super(processor.getContainer());
		this.processor = processor;
		if (element != null)
			readFrom(element);
	}

	/** The formula processor of the resource's container. */
	public XBRLFormulaProcessor getProcessor() {
		if (processor == null)
			processor = (XBRLFormulaProcessor) getContainer().getProcessor(XBRLFormulaProcessor.NAME);
		return processor;
	}

	void setProcessor(XBRLFormulaProcessor processor) {
		this.processor = processor;
	}

	/** The document node of the linkbase holding the resource, or null. */
	public XdmNode getDocument() {
		XdmNode n = getXdmNode();
		if (n == null)
			return null;
		while (n.getParent() != null)
			n = n.getParent();
		return n;
	}

	/** The URI of the document holding the resource. */
	public URI getContainerDocumentURI() {
		URI u = getDocumentURI();
		if (u == null && getXdmNode() != null)
			u = getXdmNode().getBaseURI();
		return u;
	}

	/** The namespaces in scope on the resource element (prefix to URI). */
	public Map<String, String> getExpressionNamespaces() {
		Map<String, String> m = new LinkedHashMap<>();
		XdmNode n = getXdmNode();
		if (n != null) {
			XdmSequenceIterator it = n.axisIterator(Axis.NAMESPACE);
			while (it.hasNext()) {
				XdmNode ns = (XdmNode) it.next();
				m.put(ns.getNodeName() == null ? "" : ns.getNodeName().getLocalName(), ns.getStringValue());
			}
		} else
			m.putAll(getInScopeNamespaces());
		return m;
	}

	/** The text of the first child element of that namespace and local name, or null. */
	protected String childText(String ns, String local) {
		for (com.elbeno.xbrl.om.XMLFragment c : getChildren())
			if (ns.equals(c.getNodeName().getNamespaceURI()) && local.equals(c.getNodeName().getLocalPart()))
				return c.getStringValue().trim();
		return null;
	}

	/** The value of an unqualified attribute, or null. */
	protected String attr(String name) {
		return getAttributeValue(new javax.xml.namespace.QName(name));
	}

	/** An unqualified boolean attribute, with its default. */
	protected boolean boolAttr(String name, boolean dflt) {
		String v = attr(name);
		if (v == null)
			return dflt;
		v = v.trim();
		return "true".equals(v) || "1".equals(v);
	}
}

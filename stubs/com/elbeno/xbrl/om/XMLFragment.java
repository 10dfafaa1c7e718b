/* Stand-in for the processing library's XML element model: the base of concepts, resources, links, facts and every other element the model keeps. */
package com.elbeno.xbrl.om;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.namespace.QName;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import com.elbeno.xbrl.om.exLinks.DTSBase;
import com.elbeno.xbrl.om.exLinks.XBRLRelationship;
import com.elbeno.xbrl.om.taxonomy.XBRLArcroleType;

import net.sf.saxon.om.NamespaceBinding;
import net.sf.saxon.s9api.Axis;
import net.sf.saxon.s9api.SaxonApiException;
import net.sf.saxon.s9api.XPathCompiler;
import net.sf.saxon.s9api.XPathSelector;
import net.sf.saxon.s9api.XdmItem;
import net.sf.saxon.s9api.XdmNode;
import net.sf.saxon.s9api.XdmNodeKind;
import net.sf.saxon.s9api.XdmSequenceIterator;
import net.sf.saxon.s9api.XdmValue;

/**
 * An XML element: name, attributes, namespace declarations, child elements or a text value.
 * Elements read from a file keep the Saxon node they were built from ({@link #getXdmNode()});
 * elements made by the programs have none. Relationships from and to an element are looked up
 * in its container.
 */
public class XMLFragment {

	public static final String XLINK = "http://www.w3.org/1999/xlink";
	public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
	public static final QName ID = new QName("id");
	public static final QName XSI_NIL = new QName(XSI, "nil", "xsi");
	public static final QName XML_LANG = new QName(XMLConstants.XML_NS_URI, "lang", "xml");

	protected DTSContainer container;
	private QName nodeName;
	private final Map<QName, String> attributes = new LinkedHashMap<QName, String>();
	private final Map<String, String> namespaces = new LinkedHashMap<String, String>();
	private final List<XMLFragment> children = new ArrayList<XMLFragment>();
	private final List<String> comments = new ArrayList<String>();
	private XMLFragment parent;
	private String value;
	private int typeAnnotation = -1;
	private XdmNode xdmNode;
	private XMLDocumentURI parentDocument;

	public XMLFragment(DTSContainer container) {
		this.container = container;
	}

	public XMLFragment(DTSContainer container, QName nodeName) {
		this.container = container;
		this.nodeName = nodeName;
		if (nodeName != null && !nodeName.getNamespaceURI().isEmpty())
			namespaces.put(nodeName.getPrefix(), nodeName.getNamespaceURI());
	}

	/** An element with this local name in the namespace (and prefix) of the binding. */
	public XMLFragment(DTSContainer container, String localName, NamespaceBinding ns) {
		this(container, new QName(ns.getURI(), localName, ns.getPrefix()));
	}

	/**
	 * Copies name, attributes, namespace declarations and content of a Saxon element node.
	 * Child elements are made by {@link #createChild}, so subclasses can give them their own
	 * classes; an element without child elements gets its text as value.
	 */
	public void readFrom(XdmNode node) {
		xdmNode = node;
		net.sf.saxon.s9api.QName n = node.getNodeName();
		nodeName = new QName(n.getNamespaceURI(), n.getLocalName(), n.getPrefix());
		XdmSequenceIterator it = node.axisIterator(Axis.NAMESPACE);
		XdmNode parentNode = node.getParent();
		while (it.hasNext()) {
			XdmNode ns = (XdmNode) it.next();
			String prefix = ns.getNodeName() == null ? "" : ns.getNodeName().getLocalName();
			String uri = ns.getStringValue();
			if ("xml".equals(prefix))
				continue;
			// only declarations not inherited from the parent element
			if (parentNode == null || parentNode.getNodeKind() != XdmNodeKind.ELEMENT || !uri.equals(namespaceOf(parentNode, prefix)))
				namespaces.put(prefix, uri);
		}
		it = node.axisIterator(Axis.ATTRIBUTE);
		while (it.hasNext()) {
			XdmNode a = (XdmNode) it.next();
			net.sf.saxon.s9api.QName an = a.getNodeName();
			attributes.put(new QName(an.getNamespaceURI(), an.getLocalName(), an.getPrefix()), a.getStringValue());
		}
		boolean hasElements = false;
		it = node.axisIterator(Axis.CHILD);
		while (it.hasNext()) {
			XdmNode c = (XdmNode) it.next();
			if (c.getNodeKind() == XdmNodeKind.ELEMENT) {
				hasElements = true;
				XMLFragment child = createChild(c);
				if (child != null) {
					child.parent = this;
					child.parentDocument = parentDocument;
					children.add(child);
					child.readFrom(c);
					child.afterRead();
				}
			}
		}
		if (!hasElements)
			value = node.getStringValue();
	}

	private static String namespaceOf(XdmNode element, String prefix) {
		XdmSequenceIterator it = element.axisIterator(Axis.NAMESPACE);
		while (it.hasNext()) {
			XdmNode ns = (XdmNode) it.next();
			String p = ns.getNodeName() == null ? "" : ns.getNodeName().getLocalName();
			if (p.equals(prefix))
				return ns.getStringValue();
		}
		return null;
	}

	/** Makes the model object for a child element; plain fragments by default. */
	protected XMLFragment createChild(XdmNode child) {
		return new XMLFragment(container);
	}

	/** Called once the element and its children are read. */
	protected void afterRead() {
	}

	public DTSContainer getContainer() {
		return container;
	}

	public void setContainer(DTSContainer container) {
		this.container = container;
	}

	/** The Saxon node this element was read from, or null for elements made in memory. */
	public XdmNode getXdmNode() {
		return xdmNode;
	}

	public XMLDocumentURI getParentDocument() {
		if (parentDocument == null && parent != null)
			return parent.getParentDocument();
		return parentDocument;
	}

	public void setParentDocument(XMLDocumentURI doc) {
		this.parentDocument = doc;
	}

	/** The URI of the document holding this element, or null. */
	public URI getDocumentURI() {
		XMLDocumentURI d = getParentDocument();
		return d == null ? null : d.getDocumentURI();
	}

	public XMLFragment getParent() {
		return parent;
	}

	public QName getNodeName() {
		return nodeName;
	}

	public void setNodeName(QName name) {
		this.nodeName = name;
	}

	// ------------------------------------------------------------------ namespaces

	public void addNamespace(String prefix, String uri) {
		namespaces.put(prefix == null ? "" : prefix, uri);
	}

	/** The namespace declarations made on this element (prefix to URI). */
	public Map<String, String> getNamespaces() {
		return namespaces;
	}

	/** The namespace bound to a prefix here or on an ancestor, or null. */
	public String getNamespaceURI(String prefix) {
		if (prefix == null)
			prefix = "";
		for (XMLFragment f = this; f != null; f = f.parent) {
			String u = f.namespaces.get(prefix);
			if (u != null)
				return u;
		}
		if (xdmNode != null)
			return namespaceOf(xdmNode, prefix);
		if ("xml".equals(prefix))
			return XMLConstants.XML_NS_URI;
		return null;
	}

	/** Resolves a prefixed name ("p:local") in the scope of this element; null when its prefix is not bound there. */
	public QName resolveQName(String prefixed) {
		if (prefixed == null)
			return null;
		prefixed = prefixed.trim();
		if (prefixed.isEmpty())
			return null;
		int i = prefixed.indexOf(':');
		String prefix = i < 0 ? "" : prefixed.substring(0, i);
		String local = prefixed.substring(i + 1);
		String ns = getNamespaceURI(prefix);
		if (ns == null && !prefix.isEmpty())
			return null;
		return new QName(ns == null ? "" : ns, local, prefix);
	}

	// ------------------------------------------------------------------ attributes

	/** Adds (or replaces) an attribute; the name may carry a prefix declared in scope. */
	public void addAttribute(String name, String attValue) {
		QName q;
		int i = name.indexOf(':');
		if (i < 0)
			q = new QName(name);
		else {
			String prefix = name.substring(0, i);
			String ns = "xlink".equals(prefix) ? XLINK : "xml".equals(prefix) ? XMLConstants.XML_NS_URI : getNamespaceURI(prefix);
			q = new QName(ns == null ? "" : ns, name.substring(i + 1), prefix);
		}
		setAttribute(q, attValue);
	}

	public void setAttribute(QName name, String attValue) {
		if (attValue == null)
			attributes.remove(name);
		else
			attributes.put(name, attValue);
	}

	public String getAttributeValue(QName name) {
		return attributes.get(name);
	}

	public Map<QName, String> getAttributes() {
		return attributes;
	}

	/** The value of an attribute read as a prefixed QName, or null. */
	public QName getAttributeQNameValue(QName name) {
		return resolveQName(attributes.get(name));
	}

	public String getId() {
		return attributes.get(ID);
	}

	// ------------------------------------------------------------------ content

	public void addChild(XMLFragment child) {
		if (child.parent != null && child.parent != this)
			child.parent.removeChild(child);
		child.parent = this;
		if (indexOf(child) < 0)
			children.add(child);
		value = null;
	}

	public void removeChild(XMLFragment child) {
		int i = indexOf(child);
		if (i >= 0) {
			children.remove(i);
			child.parent = null;
		}
	}

	/** The position of a child (by identity), or -1. */
	private int indexOf(XMLFragment child) {
		for (int i = 0; i < children.size(); i++)
			if (children.get(i) == child)
				return i;
		return -1;
	}

	/** Removes an extended link child (of a linkbase or an instance) and its relationships from the DTS. */
	public void removeExtendedLink(com.elbeno.xbrl.om.exLinks.XBRLExtendedLink link) {
		removeChild(link);
		if (container != null)
			container.removeExtendedLink(link);
	}

	public void addComment(String comment) {
		comments.add(comment);
	}

	/** The child elements. */
	public List<XMLFragment> getChildren() {
		return children;
	}

	public Iterator<XMLFragment> getElements() {
		return children.iterator();
	}

	public int getNumberOfElements() {
		return children.size();
	}

	/** The n-th child element (from 0), or null. */
	public XMLFragment getNthElement(int n) {
		return n >= 0 && n < children.size() ? children.get(n) : null;
	}

	public XMLFragment getFirstChildNoComment() {
		return children.isEmpty() ? null : children.get(0);
	}

	public XMLFragment getNextSiblingNoComment() {
		if (parent == null)
			return null;
		int i = parent.indexOf(this);
		return i >= 0 && i + 1 < parent.children.size() ? parent.children.get(i + 1) : null;
	}

	/** The text of the element and its descendants. */
	public String getStringValue() {
		if (children.isEmpty())
			return value == null ? "" : value;
		StringBuilder sb = new StringBuilder();
		for (XMLFragment c : children)
			sb.append(c.getStringValue());
		return sb.toString();
	}

	/** Replaces the content with a text value. */
	public void setValue(String text) {
		for (XMLFragment c : children)
			c.parent = null;
		children.clear();
		value = text;
		if (text != null)
			attributes.remove(XSI_NIL);
	}

	/** The text value read as a prefixed QName in the scope of this element. */
	public QName getQNameValue() {
		return resolveQName(getStringValue());
	}

	public void setNil(boolean nil) {
		if (nil) {
			attributes.put(XSI_NIL, "true");
			namespaces.put("xsi", XSI);
			setValue(null);
			attributes.put(XSI_NIL, "true");
		} else
			attributes.remove(XSI_NIL);
	}

	public boolean isNil() {
		String n = attributes.get(XSI_NIL);
		return n != null && ("true".equals(n.trim()) || "1".equals(n.trim()));
	}

	/** The fingerprint of the schema type of the content, or -1. */
	public void setTypeAnnotation(int fingerprint) {
		this.typeAnnotation = fingerprint;
	}

	public int getTypeAnnotation() {
		return typeAnnotation;
	}

	// ------------------------------------------------------------------ addressing

	/** The shorthand pointer of the element: its id, or null without one. */
	public String getXPointerShorthandScheme() {
		return getId();
	}

	/** The element() scheme pointer of the element: element(/1/3/2). */
	public String getXPointerElementScheme() {
		StringBuilder sb = new StringBuilder();
		XMLFragment f = this;
		while (f.parent != null) {
			sb.insert(0, "/" + (f.parent.indexOf(f) + 1));
			f = f.parent;
		}
		sb.insert(0, "/1");
		return "element(" + sb + ")";
	}

	/** XPath over the element (read elements only). */
	public XPath getXPath() {
		return new XPath(this);
	}

	/** Evaluates XPath expressions with this element as context item. */
	public static class XPath {
		private final XMLFragment fragment;

		XPath(XMLFragment fragment) {
			this.fragment = fragment;
		}

		/** The effective boolean value; false when the element was not read from a file or the expression fails. */
		public boolean evaluateBoolean(String expression) {
			XdmNode n = fragment.getXdmNode();
			if (n == null || fragment.getContainer() == null)
				return false;
			try {
				XPathCompiler xc = fragment.getContainer().getSaxonProcessor().newXPathCompiler();
				for (Map.Entry<String, String> e : fragment.getInScopeNamespaces().entrySet())
					xc.declareNamespace(e.getKey(), e.getValue());
				XPathSelector s = xc.compile(expression).load();
				s.setContextItem(n);
				return s.effectiveBooleanValue();
			} catch (SaxonApiException e) {
				return false;
			}
		}

		public XdmValue evaluate(String expression) throws SaxonApiException {
			XPathCompiler xc = fragment.getContainer().getSaxonProcessor().newXPathCompiler();
			for (Map.Entry<String, String> e : fragment.getInScopeNamespaces().entrySet())
				xc.declareNamespace(e.getKey(), e.getValue());
			XPathSelector s = xc.compile(expression).load();
			if (fragment.getXdmNode() != null)
				s.setContextItem(fragment.getXdmNode());
			return s.evaluate();
		}
	}

	/** All namespace bindings in scope (prefix to URI). */
	public Map<String, String> getInScopeNamespaces() {
		Map<String, String> m = new LinkedHashMap<String, String>();
		List<XMLFragment> chain = new ArrayList<XMLFragment>();
		for (XMLFragment f = this; f != null; f = f.parent)
			chain.add(0, f);
		for (XMLFragment f : chain)
			m.putAll(f.namespaces);
		return m;
	}

	// ------------------------------------------------------------------ relationships

	/** The effective relationships of any arcrole that start at this element. */
	public Iterator<XBRLRelationship> getFromRelationships() {
		return relationships(true, null, null).iterator();
	}

	public Iterator<XBRLRelationship> getFromRelationships(XBRLArcroleType arcrole) {
		return relationships(true, arcrole, null).iterator();
	}

	public Iterator<XBRLRelationship> getFromRelationships(XBRLArcroleType arcrole, DTSBase base) {
		return relationships(true, arcrole, base).iterator();
	}

	public Iterator<XBRLRelationship> getToRelationships() {
		return relationships(false, null, null).iterator();
	}

	public Iterator<XBRLRelationship> getToRelationships(XBRLArcroleType arcrole) {
		return relationships(false, arcrole, null).iterator();
	}

	public Iterator<XBRLRelationship> getToRelationships(XBRLArcroleType arcrole, DTSBase base) {
		return relationships(false, arcrole, base).iterator();
	}

	/** The relationships from this element of an arcrole in a base, sorted with the comparator. */
	public Collection<XBRLRelationship> getFromRelationships(XBRLArcroleType arcrole, DTSBase base, java.util.Comparator<XBRLRelationship> order) {
		List<XBRLRelationship> l = relationships(true, arcrole, base);
		if (order != null)
			Collections.sort(l, order);
		return l;
	}

	/** The relationships of any arcrole from this element, sorted with the comparator. */
	public List<XBRLRelationship> getFromRelationships(java.util.Comparator<XBRLRelationship> order) {
		List<XBRLRelationship> l = relationships(true, null, null);
		Collections.sort(l, order);
		return l;
	}

	/** The relationships of any arcrole to this element, sorted with the comparator. */
	public List<XBRLRelationship> getToRelationships(java.util.Comparator<XBRLRelationship> order) {
		List<XBRLRelationship> l = relationships(false, null, null);
		Collections.sort(l, order);
		return l;
	}

	private List<XBRLRelationship> relationships(boolean from, XBRLArcroleType arcrole, DTSBase base) {
		if (container == null)
			return new ArrayList<XBRLRelationship>();
		return container.findRelationships(this, from, arcrole, base);
	}

	/** Whether the element is no longer part of its document. */
	public boolean isDead() {
		return false;
	}

	// ------------------------------------------------------------------ writing

	/** Writes the element and its content (namespaces are declared where they are not yet in scope). */
	public void write(XMLStreamWriter w) throws XMLStreamException {
		String prefix = nodeName.getPrefix();
		String ns = nodeName.getNamespaceURI();
		javax.xml.namespace.NamespaceContext ctx = w.getNamespaceContext();
		Map<String, String> declare = new LinkedHashMap<String, String>();
		for (Map.Entry<String, String> e : namespaces.entrySet())
			if (!e.getValue().equals(ctx.getNamespaceURI(e.getKey())))
				declare.put(e.getKey(), e.getValue());
		if (!ns.isEmpty() && !declare.containsKey(prefix) && !ns.equals(ctx.getNamespaceURI(prefix)))
			declare.put(prefix, ns);
		for (QName a : attributes.keySet()) {
			String ap = a.getPrefix();
			String an = a.getNamespaceURI();
			if (!an.isEmpty() && !XMLConstants.XML_NS_URI.equals(an) && !declare.containsKey(ap) && !an.equals(ctx.getNamespaceURI(ap)))
				declare.put(ap, an);
		}
		w.writeStartElement(prefix, nodeName.getLocalPart(), ns);
		for (Map.Entry<String, String> e : declare.entrySet()) {
			if (e.getKey().isEmpty()) {
				w.writeDefaultNamespace(e.getValue());
				w.setDefaultNamespace(e.getValue());
			} else {
				w.writeNamespace(e.getKey(), e.getValue());
				w.setPrefix(e.getKey(), e.getValue());
			}
		}
		for (Map.Entry<QName, String> a : attributes.entrySet()) {
			QName q = a.getKey();
			if (q.getNamespaceURI().isEmpty())
				w.writeAttribute(q.getLocalPart(), a.getValue());
			else
				w.writeAttribute(q.getPrefix(), q.getNamespaceURI(), q.getLocalPart(), a.getValue());
		}
		for (String c : comments)
			w.writeComment(c);
		if (children.isEmpty()) {
			if (value != null)
				w.writeCharacters(value);
		} else {
			for (XMLFragment c : children)
				c.write(w);
		}
		w.writeEndElement();
	}

	// ------------------------------------------------------------------ comparisons

	/** Whether two Saxon values are equal item by item (by string value for nodes, by value for atomics). */
	public static boolean equalXdmValues(XdmValue a, XdmValue b, Object comparator) {
		if (a == null || b == null)
			return a == b;
		if (a.size() != b.size())
			return false;
		for (int i = 0; i < a.size(); i++) {
			XdmItem x = a.itemAt(i);
			XdmItem y = b.itemAt(i);
			if (x.isAtomicValue() && y.isAtomicValue()) {
				if (!x.getStringValue().equals(y.getStringValue()) && !sameSchemaValue(x, y))
					return false;
			} else if (!x.getStringValue().trim().equals(y.getStringValue().trim()))
				return false;
		}
		return true;
	}

	/** Whether two atomic values are equal in the value space of their types (1.0 and 1, for instance). */
	private static boolean sameSchemaValue(XdmItem x, XdmItem y) {
		Object a = ((net.sf.saxon.value.AtomicValue) x.getUnderlyingValue()).getSchemaComparable();
		Object b = ((net.sf.saxon.value.AtomicValue) y.getUnderlyingValue()).getSchemaComparable();
		return a != null && a.equals(b);
	}

	/** Value equality of two values (Saxon values, fragments, numbers or strings). */
	public static boolean s_equal2(Object a, Object b) {
		if (a == null || b == null)
			return a == b;
		if (a instanceof XdmValue && b instanceof XdmValue)
			return equalXdmValues((XdmValue) a, (XdmValue) b, null);
		if (a instanceof XMLFragment && b instanceof XMLFragment)
			return ((XMLFragment) a).s_equal((XMLFragment) b);
		if (a instanceof Number && b instanceof Number)
			return new java.math.BigDecimal(a.toString()).compareTo(new java.math.BigDecimal(b.toString())) == 0;
		if (a instanceof net.sf.saxon.om.Item && b instanceof net.sf.saxon.om.Item)
			return ((net.sf.saxon.om.Item) a).getStringValue().equals(((net.sf.saxon.om.Item) b).getStringValue());
		return a.equals(b) || a.toString().equals(b.toString());
	}

	/** Structural equality: same name, attributes (but id) and content. */
	public boolean s_equal(XMLFragment o) {
		if (o == this)
			return true;
		if (!nodeName.equals(o.nodeName))
			return false;
		Map<QName, String> a1 = new LinkedHashMap<QName, String>(attributes);
		Map<QName, String> a2 = new LinkedHashMap<QName, String>(o.attributes);
		a1.remove(ID);
		a2.remove(ID);
		if (!a1.equals(a2))
			return false;
		if (children.size() != o.children.size())
			return false;
		if (children.isEmpty())
			return getStringValue().trim().equals(o.getStringValue().trim());
		for (int i = 0; i < children.size(); i++)
			if (!children.get(i).s_equal(o.children.get(i)))
				return false;
		return true;
	}

	/** The element as XML text (what the XML source views show). */
	@Override
	public String toString() {
		if (nodeName == null)
			return super.toString();
		java.io.StringWriter sw = new java.io.StringWriter();
		try {
			XMLStreamWriter w = javax.xml.stream.XMLOutputFactory.newInstance().createXMLStreamWriter(sw);
			write(w);
			w.flush();
		} catch (XMLStreamException e) {
			return (nodeName.getPrefix().isEmpty() ? "" : nodeName.getPrefix() + ":") + nodeName.getLocalPart();
		}
		return sw.toString();
	}
}

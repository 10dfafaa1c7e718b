/* Stand-in for the processing library's XHTML model: the base of every element of an HTML / inline XBRL document. */
package com.elbeno.xbrl.om.xhtml.elements;

import java.io.StringReader;
import java.util.List;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

import com.elbeno.xbrl.om.XMLFragment;
import com.elbeno.xbrl.om.xhtml.HTMLDocumentImpl;

/**
 * An element of an XHTML document: attributes and mixed content (child elements and text).
 * Text set with {@link #setText} replaces the content; text added with {@link #addText} and
 * elements added with {@link #addElem} follow what is there. {@link #getNthElement} counts child
 * elements only.
 */
public class BaseElem extends XMLFragment {

	public static final QName CLASS = new QName("class");
	public static final QName TITLE = new QName("title");
	public static final QName STYLE = new QName("style");

	protected final HTMLDocumentImpl doc;

	/** An XHTML element of this local name. */
	protected BaseElem(HTMLDocumentImpl doc, String localName) {
		this(doc, new QName(HTMLDocumentImpl.XHTML, localName, ""));
	}

	/** An element of any name (inline XBRL elements use their own namespace). */
	public BaseElem(HTMLDocumentImpl doc, QName name) {
		super(doc == null ? null : doc.getDTS(), name);
		this.doc = doc;
	}

	// ------------------------------------------------------------------ content

	/** Appends a child element. */
	public void addElem(BaseElem elem) {
		addChild(elem);
	}

	/** Appends a child; text held as the value is kept before it. */
	@Override
	public void addChild(XMLFragment child) {
		if (getChildren().isEmpty()) {
			String text = getStringValue();
			if (!text.isEmpty())
				super.addChild(new Text(text));
		}
		super.addChild(child);
	}

	/** Appends text after the present content. */
	public void addText(String text) {
		if (text == null || text.isEmpty())
			return;
		if (getChildren().isEmpty())
			setValue(getStringValue() + text);
		else
			super.addChild(new Text(text));
	}

	/** Replaces the content with text. */
	public void setText(String text) {
		setValue(text == null ? "" : text);
	}

	/** The text of the element and its descendants. */
	public String getText() {
		return getStringValue();
	}

	/**
	 * Appends markup given as text (escaped HTML): its elements become XHTML elements of this
	 * one. Markup that is not well-formed is appended as text when textOnError is true, and
	 * dropped otherwise.
	 */
	public void addHTMLText(String html, boolean textOnError) {
		if (html == null || html.isEmpty())
			return;
		String src = "<div xmlns=\"" + HTMLDocumentImpl.XHTML + "\">" + html.replace("&nbsp;", "&#160;") + "</div>";
		Element root;
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			DocumentBuilder b = f.newDocumentBuilder();
			b.setErrorHandler(new DefaultHandler());
			root = b.parse(new InputSource(new StringReader(src))).getDocumentElement();
		} catch (Exception e) {
			if (textOnError)
				addText(html);
			return;
		}
		for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling())
			addNode(this, n);
	}

	private void addNode(BaseElem parent, Node n) {
		if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE) {
			parent.addText(n.getNodeValue());
		} else if (n.getNodeType() == Node.ELEMENT_NODE) {
			String ns = n.getNamespaceURI() == null ? "" : n.getNamespaceURI();
			String prefix = n.getPrefix() == null ? "" : n.getPrefix();
			BaseElem e = new BaseElem(doc, new QName(ns, n.getLocalName(), prefix));
			NamedNodeMap atts = n.getAttributes();
			for (int i = 0; i < atts.getLength(); i++) {
				Node a = atts.item(i);
				if ("http://www.w3.org/2000/xmlns/".equals(a.getNamespaceURI()))
					continue;
				if (a.getNamespaceURI() == null)
					e.setAttribute(new QName(a.getLocalName() == null ? a.getNodeName() : a.getLocalName()), a.getNodeValue());
				else
					e.setAttribute(new QName(a.getNamespaceURI(), a.getLocalName(), a.getPrefix() == null ? "" : a.getPrefix()), a.getNodeValue());
			}
			parent.addElem(e);
			for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling())
				addNode(e, c);
		}
	}

	/** The n-th child element (from 0, text not counted), or null. */
	@Override
	public BaseElem getNthElement(int n) {
		int i = 0;
		for (XMLFragment c : getChildren())
			if (c instanceof BaseElem && i++ == n)
				return (BaseElem) c;
		return null;
	}

	/** Inserts a child element before the index-th child element of the same class (appends when there are fewer). */
	protected void insertElem(BaseElem elem, Class<? extends BaseElem> kind, int index) {
		addChild(elem);
		List<XMLFragment> l = getChildren();
		l.remove(elem);
		int i = 0;
		for (int k = 0; k < l.size(); k++)
			if (kind.isInstance(l.get(k)) && i++ == index) {
				l.add(k, elem);
				return;
			}
		l.add(elem);
	}

	// ------------------------------------------------------------------ attributes

	/** Sets an attribute without namespace (null removes it). */
	public void setAttribute(String name, String value) {
		setAttribute(new QName(name), value);
	}

	/** The value of an attribute without namespace, or null. */
	public String getAttribute(String name) {
		return getAttributeValue(new QName(name));
	}

	public void setAttributeId(String id) {
		setAttribute(ID, id);
	}

	/** The class attribute, "" without one. */
	public String getAttributeClass() {
		String c = getAttributeValue(CLASS);
		return c == null ? "" : c;
	}

	public void setAttributeClass(String cls) {
		setAttribute(CLASS, cls);
	}

	/** Adds a class name to the class attribute (once). */
	public void addClass(String cls) {
		if (cls == null || cls.trim().isEmpty())
			return;
		String c = getAttributeClass();
		for (String s : c.split("\\s+"))
			if (s.equals(cls))
				return;
		setAttribute(CLASS, c.isEmpty() ? cls : c + " " + cls);
	}

	public void setAttributeTitle(String title) {
		setAttribute(TITLE, title);
	}

	public void setAttributeStyle(String style) {
		setAttribute(STYLE, style);
	}

	// ------------------------------------------------------------------ writing

	private static final java.util.Set<String> VOID = new java.util.HashSet<String>(java.util.Arrays.asList("br", "hr", "img", "input", "meta", "link", "col"));

	/** Writes the element; empty XHTML void elements (br, input, ...) as empty tags, so HTML readers see one element. */
	@Override
	public void write(XMLStreamWriter w) throws XMLStreamException {
		QName n = getNodeName();
		if (!VOID.contains(n.getLocalPart()) || !HTMLDocumentImpl.XHTML.equals(n.getNamespaceURI()) || !getChildren().isEmpty()
				|| !getStringValue().isEmpty() || !HTMLDocumentImpl.XHTML.equals(w.getNamespaceContext().getNamespaceURI(""))) {
			super.write(w);
			return;
		}
		w.writeEmptyElement("", n.getLocalPart(), n.getNamespaceURI());
		for (java.util.Map.Entry<QName, String> a : getAttributes().entrySet()) {
			QName q = a.getKey();
			if (q.getNamespaceURI().isEmpty())
				w.writeAttribute(q.getLocalPart(), a.getValue());
			else
				w.writeAttribute(q.getPrefix(), q.getNamespaceURI(), q.getLocalPart(), a.getValue());
		}
	}

	// ------------------------------------------------------------------ text nodes

	/** A text child of mixed content. */
	public static class Text extends XMLFragment {

		public Text(String text) {
			super(null);
			setValue(text);
		}

		@Override
		public void write(XMLStreamWriter w) throws XMLStreamException {
			w.writeCharacters(getStringValue());
		}

		@Override
		public String toString() {
			return getStringValue();
		}
	}
}

/* Stand-in for the processing library's inline XBRL processor: the extraction of target instances from inline documents. */
package com.elbeno.xbrl.om.ixbrl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.XMLConstants;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.ixbrl.elements.BaseIXFact;

import net.sf.saxon.s9api.Axis;
import net.sf.saxon.s9api.QName;
import net.sf.saxon.s9api.XdmNode;
import net.sf.saxon.s9api.XdmNodeKind;
import net.sf.saxon.s9api.XdmSequenceIterator;

/**
 * Reads the inline XBRL elements of a document set and writes the xbrli:xbrl document of a
 * target: the references, contexts and units of the headers, the facts (values transformed by
 * format, scale and sign; tuples with their members in order) and the footnote links
 * (footnoteRefs of 1.0, ix:relationship of 1.1).
 */
class InlineExtractor {

	static final String XBRLI = "http://www.xbrl.org/2003/instance";
	static final String LINK = "http://www.xbrl.org/2003/linkbase";
	static final String XLINK = "http://www.w3.org/1999/xlink";
	static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
	static final String FACT_FOOTNOTE = "http://www.xbrl.org/2003/arcrole/fact-footnote";
	static final String ROLE_LINK = "http://www.xbrl.org/2003/role/link";
	static final String ROLE_FOOTNOTE = "http://www.xbrl.org/2003/role/footnote";

	private static final QName XLINK_HREF = new QName(XLINK, "href");
	private static final QName XSI_NIL = new QName(XSI, "nil");
	private static final QName XML_LANG = new QName(XMLConstants.XML_NS_URI, "lang");

	/** An inline fact: its element, target, tuple and (for a tuple) members. */
	private static class Fact {
		final XdmNode node;
		final String target;
		Fact tuple;
		final List<Fact> members = new ArrayList<Fact>();

		Fact(XdmNode node, String target) {
			this.node = node;
			this.target = target;
		}
	}

	private final List<Fact> facts = new ArrayList<Fact>();
	private final Map<String, Fact> tuplesById = new HashMap<String, Fact>();
	private final Map<String, Fact> factsById = new HashMap<String, Fact>();
	private final Map<String, XdmNode> footnotes = new HashMap<String, XdmNode>();
	private final Map<String, XdmNode> continuations = new HashMap<String, XdmNode>();
	private final List<XdmNode> relationships = new ArrayList<XdmNode>();
	private final Map<String, List<XdmNode>> references = new LinkedHashMap<String, List<XdmNode>>();
	private final Map<String, List<XdmNode>> resources = new LinkedHashMap<String, List<XdmNode>>();
	private final Set<String> targets = new LinkedHashSet<String>();
	private final Map<String, String> rootNamespaces = new LinkedHashMap<String, String>();
	private boolean linked;

	static boolean isIX(String ns) {
		return BaseIXFact.IX10.equals(ns) || BaseIXFact.IX11.equals(ns);
	}

	/** The target names found (the default target is ""). */
	Set<String> getTargets() {
		return targets;
	}

	/** Reads the inline elements of a document. */
	void read(URI uri, XdmNode doc) {
		XdmNode root = DTSContainer.documentElement(doc);
		for (Map.Entry<String, String> e : namespaces(root).entrySet())
			if (!e.getKey().isEmpty() && !isIX(e.getValue()) && !rootNamespaces.containsKey(e.getKey()))
				rootNamespaces.put(e.getKey(), e.getValue());
		walk(root, null);
		linked = false;
	}

	private void walk(XdmNode e, Fact tuple) {
		for (XdmNode c : elements(e)) {
			String ln = c.getNodeName().getLocalName();
			if (!isIX(c.getNodeName().getNamespaceURI())) {
				walk(c, tuple);
			} else if ("header".equals(ln)) {
				header(c);
			} else if ("nonFraction".equals(ln) || "nonNumeric".equals(ln) || "fraction".equals(ln) || "tuple".equals(ln)) {
				String target = attr(c, "target", "");
				targets.add(target);
				Fact f = new Fact(c, target);
				f.tuple = tuple;
				if (tuple != null)
					tuple.members.add(f);
				facts.add(f);
				if (c.getAttributeValue(new QName("id")) != null)
					factsById.put(c.getAttributeValue(new QName("id")), f);
				if ("tuple".equals(ln) && c.getAttributeValue(new QName("tupleID")) != null)
					tuplesById.put(c.getAttributeValue(new QName("tupleID")), f);
				walk(c, "tuple".equals(ln) ? f : tuple);
			} else if ("footnote".equals(ln)) {
				String id = c.getAttributeValue(new QName(BaseIXFact.IX11.equals(c.getNodeName().getNamespaceURI()) ? "id" : "footnoteID"));
				if (id != null)
					footnotes.put(id, c);
			} else if ("continuation".equals(ln)) {
				if (c.getAttributeValue(new QName("id")) != null)
					continuations.put(c.getAttributeValue(new QName("id")), c);
				walk(c, tuple);
			} else if (!"numerator".equals(ln) && !"denominator".equals(ln)) {
				walk(c, tuple);
			}
		}
	}

	private void header(XdmNode header) {
		for (XdmNode h : elements(header)) {
			String ln = h.getNodeName().getLocalName();
			if ("hidden".equals(ln)) {
				walk(h, null);
			} else if ("references".equals(ln)) {
				String target = attr(h, "target", "");
				targets.add(target);
				list(references, target).addAll(elements(h));
			} else if ("resources".equals(ln)) {
				for (XdmNode r : elements(h))
					if (isIX(r.getNodeName().getNamespaceURI()) && "relationship".equals(r.getNodeName().getLocalName()))
						relationships.add(r);
					else
						list(resources, attr(h, "target", "")).add(r);
			}
		}
	}

	/** Joins tuple members given by tupleRef to their tuples and puts members in order. */
	private void link() {
		if (linked)
			return;
		for (Fact f : facts) {
			String ref = f.node.getAttributeValue(new QName("tupleRef"));
			Fact t = ref == null ? null : tuplesById.get(ref);
			if (t != null && f.tuple != t) {
				if (f.tuple != null)
					f.tuple.members.remove(f);
				f.tuple = t;
				t.members.add(f);
			}
		}
		for (Fact f : facts) {
			final List<Fact> docOrder = new ArrayList<Fact>(f.members);
			Collections.sort(f.members, (a, b) -> order(a, docOrder).compareTo(order(b, docOrder)));
		}
		linked = true;
	}

	private static BigDecimal order(Fact f, List<Fact> docOrder) {
		String o = f.node.getAttributeValue(new QName("order"));
		try {
			if (o != null)
				return new BigDecimal(o.trim());
		} catch (NumberFormatException e) {
			// document order
		}
		return BigDecimal.valueOf(docOrder.indexOf(f));
	}

	// ------------------------------------------------------------------ writing

	/** Writes the instance of a target to a file. */
	void write(String target, File file) throws IOException {
		link();
		try (OutputStream out = new FileOutputStream(file)) {
			XMLStreamWriter w = XMLOutputFactory.newInstance().createXMLStreamWriter(out, "UTF-8");
			w.writeStartDocument("UTF-8", "1.0");
			w.writeCharacters("\n");
			start(w, "xbrli", "xbrl", XBRLI);
			declare(w, "link", LINK);
			declare(w, "xlink", XLINK);
			declare(w, "xsi", XSI);
			for (Map.Entry<String, String> e : rootNamespaces.entrySet())
				if (w.getNamespaceContext().getNamespaceURI(e.getKey()) == null || w.getNamespaceContext().getNamespaceURI(e.getKey()).isEmpty())
					declare(w, e.getKey(), e.getValue());
			for (XdmNode r : list(references, target))
				copy(w, r, true);
			for (Map.Entry<String, List<XdmNode>> e : resources.entrySet())
				if (e.getKey().isEmpty() || e.getKey().equals(target))
					for (XdmNode r : e.getValue())
						copy(w, r, true);
			for (Fact f : facts)
				if (f.tuple == null && f.target.equals(target))
					writeFact(w, f);
			writeFootnoteLinks(w, target);
			w.writeEndElement();
			w.writeEndDocument();
			w.close();
		} catch (XMLStreamException e) {
			throw new IOException(e.getMessage(), e);
		}
	}

	private void writeFact(XMLStreamWriter w, Fact f) throws XMLStreamException {
		XdmNode n = f.node;
		String ln = n.getNodeName().getLocalName();
		String name = attr(n, "name", "");
		int c = name.indexOf(':');
		String prefix = c < 0 ? "" : name.substring(0, c);
		String ns = namespaces(n).get(prefix);
		start(w, prefix, name.substring(c + 1), ns == null ? "" : ns);
		if ("nonNumeric".equals(ln))
			for (Map.Entry<String, String> e : namespaces(n).entrySet())
				if (!e.getKey().isEmpty() && !isIX(e.getValue()))
					declare(w, e.getKey(), e.getValue()); // prefixes of QName values
		for (String a : new String[] { "id", "contextRef", "unitRef", "decimals", "precision" })
			if (n.getAttributeValue(new QName(a)) != null)
				w.writeAttribute(a, n.getAttributeValue(new QName(a)));
		String nil = n.getAttributeValue(XSI_NIL);
		boolean isNil = nil != null && ("true".equals(nil.trim()) || "1".equals(nil.trim()));
		if (isNil)
			w.writeAttribute("xsi", XSI, "nil", "true");
		if ("tuple".equals(ln)) {
			for (Fact m : f.members)
				writeFact(w, m);
		} else if (isNil) {
			// no content
		} else if ("nonFraction".equals(ln)) {
			w.writeCharacters(number(n, text(n, false)));
		} else if ("fraction".equals(ln)) {
			for (XdmNode p : elements(n))
				if (isIX(p.getNodeName().getNamespaceURI()) && ("numerator".equals(p.getNodeName().getLocalName()) || "denominator".equals(p.getNodeName().getLocalName()))) {
					start(w, "xbrli", p.getNodeName().getLocalName(), XBRLI);
					w.writeCharacters(number(p, text(p, false)));
					w.writeEndElement();
				}
		} else {
			boolean escape = "true".equals(attr(n, "escape", "false").trim()) || "1".equals(attr(n, "escape", "").trim());
			if (escape)
				w.writeCharacters(markup(n));
			else
				w.writeCharacters(transform(formatName(n), text(n, true)));
		}
		w.writeEndElement();
	}

	/** The text of an inline element without its ix:exclude parts, followed by its continuations when asked. */
	private String text(XdmNode n, boolean continued) {
		StringBuilder sb = new StringBuilder();
		appendText(n, sb);
		Set<String> seen = new LinkedHashSet<String>();
		String next = continued ? n.getAttributeValue(new QName("continuedAt")) : null;
		while (next != null && seen.add(next) && continuations.containsKey(next)) {
			XdmNode cont = continuations.get(next);
			appendText(cont, sb);
			next = cont.getAttributeValue(new QName("continuedAt"));
		}
		return sb.toString();
	}

	private void appendText(XdmNode n, StringBuilder sb) {
		XdmSequenceIterator it = n.axisIterator(Axis.CHILD);
		while (it.hasNext()) {
			XdmNode c = (XdmNode) it.next();
			if (c.getNodeKind() == XdmNodeKind.TEXT)
				sb.append(c.getStringValue());
			else if (c.getNodeKind() == XdmNodeKind.ELEMENT && !(isIX(c.getNodeName().getNamespaceURI()) && "exclude".equals(c.getNodeName().getLocalName())))
				appendText(c, sb);
		}
	}

	/** The content of an escaped ix:nonNumeric as markup text (inline elements dropped, their content kept). */
	private String markup(XdmNode n) throws XMLStreamException {
		StringWriter sw = new StringWriter();
		XMLStreamWriter w = XMLOutputFactory.newInstance().createXMLStreamWriter(sw);
		copyContent(w, n);
		w.flush();
		return sw.toString();
	}

	private void copyContent(XMLStreamWriter w, XdmNode n) throws XMLStreamException {
		XdmSequenceIterator it = n.axisIterator(Axis.CHILD);
		while (it.hasNext()) {
			XdmNode c = (XdmNode) it.next();
			if (c.getNodeKind() == XdmNodeKind.TEXT)
				w.writeCharacters(c.getStringValue());
			else if (c.getNodeKind() == XdmNodeKind.ELEMENT) {
				if (!isIX(c.getNodeName().getNamespaceURI()))
					copy(w, c, false);
				else if (!"exclude".equals(c.getNodeName().getLocalName()))
					copyContent(w, c);
			}
		}
	}

	private static String formatName(XdmNode n) {
		String f = n.getAttributeValue(new QName("format"));
		if (f == null)
			return null;
		int c = f.indexOf(':');
		return f.substring(c + 1).trim();
	}

	/** The value of a numeric inline element: transformed by its format, then scaled and signed. */
	private static String number(XdmNode n, String text) {
		String v = transform(formatName(n), text);
		try {
			BigDecimal d = new BigDecimal(v);
			String scale = n.getAttributeValue(new QName("scale"));
			if (scale != null)
				d = d.movePointRight(Integer.parseInt(scale.trim()));
			if ("-".equals(n.getAttributeValue(new QName("sign"))))
				d = d.negate();
			return d.toPlainString();
		} catch (NumberFormatException e) {
			return v;
		}
	}

	/** Applies a transformation of the registries (numbers, fixed values, numeric dates) to a shown text. */
	static String transform(String format, String text) {
		String t = text.trim();
		if (format == null)
			return t;
		String f = format.toLowerCase().replace("-", "");
		if (f.equals("zerodash") || f.equals("fixedzero") || f.equals("numzerodash"))
			return "0";
		if (f.equals("fixedempty") || f.equals("nocontent"))
			return "";
		if (f.equals("booleanfalse") || f.equals("fixedfalse"))
			return "false";
		if (f.equals("booleantrue") || f.equals("fixedtrue"))
			return "true";
		if (f.startsWith("date"))
			return date(f, t);
		if (f.startsWith("num")) {
			boolean comma = f.contains("commadecimal") || f.equals("numdotcomma") || f.equals("numspacecomma") || f.equals("numcomma");
			StringBuilder sb = new StringBuilder();
			for (char ch : t.toCharArray())
				if (Character.isDigit(ch))
					sb.append(ch);
				else if (ch == (comma ? ',' : '.'))
					sb.append('.');
			return sb.toString();
		}
		return t;
	}

	private static String date(String f, String t) {
		List<String> parts = new ArrayList<String>();
		for (String p : t.split("\\D+"))
			if (!p.isEmpty())
				parts.add(p);
		if (parts.size() != 3)
			return t;
		String y, m, d;
		if (f.contains("yearmonthday")) {
			y = parts.get(0); m = parts.get(1); d = parts.get(2);
		} else if (f.contains("monthdayyear") || f.endsWith("us")) {
			m = parts.get(0); d = parts.get(1); y = parts.get(2);
		} else {
			d = parts.get(0); m = parts.get(1); y = parts.get(2);
		}
		if (y.length() == 2)
			y = "20" + y;
		return y + "-" + (m.length() == 1 ? "0" + m : m) + "-" + (d.length() == 1 ? "0" + d : d);
	}

	/** The footnote links of a target: 1.0 footnoteRefs and 1.1 relationships, one link per link role. */
	private void writeFootnoteLinks(XMLStreamWriter w, String target) throws XMLStreamException {
		// link role -> arcs (from id, to id, arcrole)
		Map<String, List<String[]>> links = new LinkedHashMap<String, List<String[]>>();
		for (Fact f : facts) {
			String refs = f.node.getAttributeValue(new QName("footnoteRefs"));
			String id = f.node.getAttributeValue(new QName("id"));
			if (refs == null || id == null || !f.target.equals(target))
				continue;
			for (String to : refs.trim().split("\\s+")) {
				XdmNode fn = footnotes.get(to);
				if (fn != null)
					list2(links, attr(fn, "footnoteLinkRole", ROLE_LINK)).add(new String[] { id, to, attr(fn, "arcrole", FACT_FOOTNOTE) });
			}
		}
		for (XdmNode r : relationships) {
			String arcrole = attr(r, "arcrole", FACT_FOOTNOTE);
			String role = attr(r, "linkRole", ROLE_LINK);
			for (String from : attr(r, "fromRefs", "").trim().split("\\s+")) {
				Fact f = factsById.get(from);
				if (f == null || !f.target.equals(target))
					continue;
				for (String to : attr(r, "toRefs", "").trim().split("\\s+"))
					if (footnotes.containsKey(to) || factsById.containsKey(to))
						list2(links, role).add(new String[] { from, to, arcrole });
			}
		}
		for (Map.Entry<String, List<String[]>> e : links.entrySet()) {
			start(w, "link", "footnoteLink", LINK);
			w.writeAttribute("xlink", XLINK, "type", "extended");
			w.writeAttribute("xlink", XLINK, "role", e.getKey());
			Set<String> written = new LinkedHashSet<String>();
			for (String[] arc : e.getValue()) {
				for (String id : new String[] { arc[0], arc[1] }) {
					if (!written.add(id))
						continue;
					XdmNode fn = footnotes.get(id);
					if (fn != null && !factsById.containsKey(id)) {
						start(w, "link", "footnote", LINK);
						w.writeAttribute("xlink", XLINK, "type", "resource");
						w.writeAttribute("xlink", XLINK, "label", id);
						w.writeAttribute("xlink", XLINK, "role", attr(fn, "footnoteRole", ROLE_FOOTNOTE));
						w.writeAttribute("xml", XMLConstants.XML_NS_URI, "lang", lang(fn));
						copyContent(w, fn);
						w.writeEndElement();
					} else {
						start(w, "link", "loc", LINK);
						w.writeAttribute("xlink", XLINK, "type", "locator");
						w.writeAttribute("xlink", XLINK, "href", "#" + id);
						w.writeAttribute("xlink", XLINK, "label", id);
						w.writeEndElement();
					}
				}
			}
			for (String[] arc : e.getValue()) {
				start(w, "link", "footnoteArc", LINK);
				w.writeAttribute("xlink", XLINK, "type", "arc");
				w.writeAttribute("xlink", XLINK, "arcrole", arc[2]);
				w.writeAttribute("xlink", XLINK, "from", arc[0]);
				w.writeAttribute("xlink", XLINK, "to", arc[1]);
				w.writeEndElement();
			}
			w.writeEndElement();
		}
	}

	private static String lang(XdmNode n) {
		for (XdmNode a = n; a != null && a.getNodeKind() == XdmNodeKind.ELEMENT; a = a.getParent())
			if (a.getAttributeValue(XML_LANG) != null)
				return a.getAttributeValue(XML_LANG);
		return "en";
	}

	// ------------------------------------------------------------------ XML helpers

	/** Copies an element (hrefs made absolute when asked), declaring the namespaces in scope that are not yet. */
	private void copy(XMLStreamWriter w, XdmNode e, boolean absoluteHrefs) throws XMLStreamException {
		QName q = e.getNodeName();
		start(w, q.getPrefix(), q.getLocalName(), q.getNamespaceURI());
		for (Map.Entry<String, String> ns : namespaces(e).entrySet())
			if (!ns.getKey().isEmpty() && !isIX(ns.getValue()))
				declare(w, ns.getKey(), ns.getValue());
		XdmSequenceIterator it = e.axisIterator(Axis.ATTRIBUTE);
		while (it.hasNext()) {
			XdmNode a = (XdmNode) it.next();
			QName an = a.getNodeName();
			String v = a.getStringValue();
			if (absoluteHrefs && XLINK_HREF.equals(an) && e.getBaseURI() != null) {
				try {
					v = e.getBaseURI().resolve(new URI(v.trim())).toString();
				} catch (java.net.URISyntaxException x) {
					// kept as written
				}
			}
			if (an.getNamespaceURI().isEmpty())
				w.writeAttribute(an.getLocalName(), v);
			else
				w.writeAttribute(XMLConstants.XML_NS_URI.equals(an.getNamespaceURI()) ? "xml" : an.getPrefix(), an.getNamespaceURI(), an.getLocalName(), v);
		}
		XdmSequenceIterator ch = e.axisIterator(Axis.CHILD);
		while (ch.hasNext()) {
			XdmNode c = (XdmNode) ch.next();
			if (c.getNodeKind() == XdmNodeKind.TEXT)
				w.writeCharacters(c.getStringValue());
			else if (c.getNodeKind() == XdmNodeKind.ELEMENT)
				copy(w, c, absoluteHrefs);
		}
		w.writeEndElement();
	}

	/** Starts an element, declaring its namespace when the prefix is not bound to it. */
	private static void start(XMLStreamWriter w, String prefix, String local, String ns) throws XMLStreamException {
		String bound = w.getNamespaceContext().getNamespaceURI(prefix);
		if (ns.isEmpty()) {
			w.writeStartElement(local);
			if (prefix.isEmpty() && bound != null && !bound.isEmpty()) {
				w.writeDefaultNamespace("");
				w.setDefaultNamespace("");
			}
			return;
		}
		w.writeStartElement(prefix, local, ns);
		if (!ns.equals(bound)) {
			if (prefix.isEmpty()) {
				w.writeDefaultNamespace(ns);
				w.setDefaultNamespace(ns);
			} else {
				w.writeNamespace(prefix, ns);
				w.setPrefix(prefix, ns);
			}
		}
	}

	private static void declare(XMLStreamWriter w, String prefix, String ns) throws XMLStreamException {
		if (ns.equals(w.getNamespaceContext().getNamespaceURI(prefix)))
			return;
		w.writeNamespace(prefix, ns);
		w.setPrefix(prefix, ns);
	}

	/** The namespaces in scope of an element (prefix to URI; "" the default namespace). */
	private static Map<String, String> namespaces(XdmNode e) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		XdmSequenceIterator it = e.axisIterator(Axis.NAMESPACE);
		while (it.hasNext()) {
			XdmNode ns = (XdmNode) it.next();
			String p = ns.getNodeName() == null ? "" : ns.getNodeName().getLocalName();
			if (!"xml".equals(p))
				m.put(p, ns.getStringValue());
		}
		return m;
	}

	private static List<XdmNode> elements(XdmNode e) {
		List<XdmNode> l = new ArrayList<XdmNode>();
		XdmSequenceIterator it = e.axisIterator(Axis.CHILD);
		while (it.hasNext()) {
			XdmNode c = (XdmNode) it.next();
			if (c.getNodeKind() == XdmNodeKind.ELEMENT)
				l.add(c);
		}
		return l;
	}

	private static String attr(XdmNode e, String name, String dflt) {
		String v = e.getAttributeValue(new QName(name));
		return v == null ? dflt : v;
	}

	private static List<XdmNode> list(Map<String, List<XdmNode>> m, String key) {
		List<XdmNode> l = m.get(key);
		if (l == null)
			m.put(key, l = new ArrayList<XdmNode>());
		return l;
	}

	private static List<String[]> list2(Map<String, List<String[]>> m, String key) {
		List<String[]> l = m.get(key);
		if (l == null)
			m.put(key, l = new ArrayList<String[]>());
		return l;
	}
}

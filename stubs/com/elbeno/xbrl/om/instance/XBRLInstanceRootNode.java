/* Stand-in for the processing library's instance model: the xbrli:xbrl root element with its references, contexts, units, facts and footnote links. */
package com.elbeno.xbrl.om.instance;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.namespace.NamespaceContext;
import javax.xml.namespace.QName;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.XBRLDocument;
import com.elbeno.xbrl.om.XMLDocumentURI;
import com.elbeno.xbrl.om.XMLFragment;
import com.elbeno.xbrl.om.errors.XBRLDuplicateException;
import com.elbeno.xbrl.om.errors.XBRLInconsistentDTSException;
import com.elbeno.xbrl.om.errors.XBRLValidationException;
import com.elbeno.xbrl.om.exLinks.FootnoteLinkbase;
import com.elbeno.xbrl.om.exLinks.XBRLExtendedLink;
import com.elbeno.xbrl.om.taxonomy.XBRLItem;
import com.elbeno.xbrl.om.taxonomy.XBRLTuple;
import com.elbeno.xbrl.om.taxonomy.XMLElementDefinition;

import net.sf.saxon.s9api.Axis;
import net.sf.saxon.s9api.XdmNode;
import net.sf.saxon.s9api.XdmNodeKind;
import net.sf.saxon.s9api.XdmSequenceIterator;

/**
 * The xbrli:xbrl element of an instance. Its child elements (as an XMLFragment) are the
 * top-level facts in document order followed by the footnote links; the DTS references,
 * contexts and units are kept apart and written before the facts.
 */
public class XBRLInstanceRootNode extends XMLFragment implements FactsListElement {

	public static final QName NAME = new QName(XBRLInstance.XBRLI, "xbrl", XBRLInstance.XBRLI_PREFIX);
	static final QName HREF = new QName(XLINK, "href", "xlink");

	private final XBRLInstance instance;
	private final List<XMLFragment> references = new ArrayList<XMLFragment>();
	private final Map<String, XBRLContext> contexts = new LinkedHashMap<String, XBRLContext>();
	private final Map<String, XBRLUnit> units = new LinkedHashMap<String, XBRLUnit>();
	private final List<XMLFragment> others = new ArrayList<XMLFragment>();
	private URI base;

	XBRLInstanceRootNode(XBRLInstance instance) {
		super(instance.getContainer(), NAME);
		this.instance = instance;
		addNamespace(XBRLInstance.XBRLI_PREFIX, XBRLInstance.XBRLI);
		addNamespace("link", XBRLInstance.LINK);
		addNamespace("xlink", XLINK);
		setParentDocument(instance);
	}

	@Override
	public XBRLInstance getInstance() {
		return instance;
	}

	// ------------------------------------------------------------------ facts

	/** Every fact of the instance, tuple content included, in document order. */
	public List<XBRLFact> getAllFacts() {
		List<XBRLFact> l = new ArrayList<XBRLFact>();
		collect(FactsListSupport.facts(this), l);
		return l;
	}

	private static void collect(List<XBRLFact> facts, List<XBRLFact> into) {
		for (XBRLFact f : facts) {
			into.add(f);
			if (f instanceof XBRLFactTuple)
				collect(FactsListSupport.facts(f), into);
		}
	}

	/** The fact (anywhere in the instance) with this id, or null. */
	public XBRLFact getFactById(String id) {
		for (XBRLFact f : getAllFacts())
			if (id.equals(f.getId()))
				return f;
		return null;
	}

	// ------------------------------------------------------------------ contexts

	@Override
	public Iterator<XBRLContext> getContexts() {
		return new ArrayList<XBRLContext>(contexts.values()).iterator();
	}

	@Override
	public int getNumberOfContexts() {
		return contexts.size();
	}

	/** The context with this id, or null. */
	public XBRLContext getContext(String id) {
		return id == null ? null : contexts.get(id);
	}

	@Override
	public void addContext(XBRLContext context) throws XBRLInconsistentDTSException {
		if (contexts.containsValue(context))
			return;
		String id = context.getId();
		if (id == null) {
			addContextGeneratingId(context);
			return;
		}
		if (contexts.containsKey(id))
			throw new XBRLInconsistentDTSException("The context id \"" + id + "\" is already used in the instance",
					new XBRLDuplicateException("Duplicate context id " + id));
		contexts.put(id, context);
		context.setInstance(instance);
		instance.setModified(true);
	}

	void addContextGeneratingId(XBRLContext context) {
		String id = context.getId();
		if (id == null || contexts.containsKey(id)) {
			id = instance.generateId();
			context.setAttribute(ID, id);
		}
		contexts.put(id, context);
		context.setInstance(instance);
		instance.setModified(true);
	}

	/** Removes a context (facts that use it keep it until they are changed). */
	public boolean removeContext(XBRLContext context) {
		boolean r = contexts.values().remove(context);
		if (r)
			instance.setModified(true);
		return r;
	}

	void contextIdChanged(XBRLContext context, String oldId) {
		if (!contexts.containsValue(context))
			return;
		contexts.values().remove(context);
		String id = context.getId();
		if (id == null) {
			id = instance.generateId();
			context.setAttribute(ID, id);
		}
		contexts.put(id, context);
		instance.setModified(true);
	}

	@Override
	public XBRLContext getContextCompatible(XBRLContext context) {
		if (context == null)
			return null;
		if (contexts.containsValue(context))
			return context;
		for (XBRLContext c : contexts.values())
			if (c.isSEqual(context))
				return c;
		return null;
	}

	// ------------------------------------------------------------------ units

	@Override
	public Iterator<XBRLUnit> getUnits() {
		return new ArrayList<XBRLUnit>(units.values()).iterator();
	}

	/** The unit with this id, or null. */
	public XBRLUnit getUnit(String id) {
		return id == null ? null : units.get(id);
	}

	@Override
	public void addUnit(XBRLUnit unit) throws XBRLInconsistentDTSException {
		if (units.containsValue(unit))
			return;
		String id = unit.getId();
		if (id == null) {
			id = instance.generateId();
			unit.setAttribute(ID, id);
		} else if (units.containsKey(id))
			throw new XBRLInconsistentDTSException("The unit id \"" + id + "\" is already used in the instance",
					new XBRLDuplicateException("Duplicate unit id " + id));
		units.put(id, unit);
		unit.setInstance(instance);
		instance.setModified(true);
	}

	public boolean removeUnit(XBRLUnit unit) {
		boolean r = units.values().remove(unit);
		if (r)
			instance.setModified(true);
		return r;
	}

	void unitIdChanged(XBRLUnit unit, String oldId) {
		if (!units.containsValue(unit))
			return;
		units.values().remove(unit);
		String id = unit.getId();
		if (id == null) {
			id = instance.generateId();
			unit.setAttribute(ID, id);
		}
		units.put(id, unit);
		instance.setModified(true);
	}

	@Override
	public XBRLUnit getUnitCompatible(XBRLUnit unit) {
		if (unit == null)
			return null;
		if (units.containsValue(unit))
			return unit;
		for (XBRLUnit u : units.values())
			if (u.isUEqual(unit))
				return u;
		return null;
	}

	// ------------------------------------------------------------------ DTS references

	/** The absolute URIs of the schemaRef (TAXONOMY) or linkbaseRef (LINKBASE) hrefs. */
	public Iterator<URI> getXBRLDocuments(XBRLDocument.XBRLDocumentType type) {
		List<URI> l = new ArrayList<URI>();
		String local = type == XBRLDocument.XBRLDocumentType.TAXONOMY ? "schemaRef" : type == XBRLDocument.XBRLDocumentType.LINKBASE ? "linkbaseRef" : null;
		for (XMLFragment r : references)
			if (r.getNodeName().getLocalPart().equals(local)) {
				URI u = resolveHref(r);
				if (u != null)
					l.add(u);
			}
		return l.iterator();
	}

	/**
	 * The absolute URIs of the documents the instance references to build its DTS (schemaRef,
	 * linkbaseRef, roleRef, arcroleRef), without their fragments.
	 * @throws XBRLValidationException an href is not a valid URI
	 */
	public Iterator<URI> getDTSs() throws XBRLValidationException {
		List<URI> l = new ArrayList<URI>();
		for (XMLFragment r : references) {
			String href = r.getAttributeValue(HREF);
			if (href == null)
				continue;
			try {
				URI u = resolve(new URI(href.trim()));
				u = new URI(u.getScheme(), u.getSchemeSpecificPart(), null);
				if (!l.contains(u))
					l.add(u);
			} catch (URISyntaxException e) {
				throw new XBRLValidationException(401, "Invalid href \"" + href + "\" in " + r.getNodeName().getLocalPart(), instance);
			}
		}
		return l.iterator();
	}

	URI resolveHref(XMLFragment ref) {
		String href = ref.getAttributeValue(HREF);
		if (href == null)
			return null;
		try {
			URI u = resolve(new URI(href.trim()));
			return u.getFragment() == null ? u : new URI(u.getScheme(), u.getSchemeSpecificPart(), null);
		} catch (URISyntaxException e) {
			return null;
		}
	}

	private URI resolve(URI u) {
		URI b = base != null ? base : instance.getDocumentURI();
		return b == null || u.isAbsolute() ? u : b.resolve(u);
	}

	/**
	 * Adds a reference to a document of the DTS: a link:schemaRef for a taxonomy, a
	 * link:linkbaseRef for a linkbase. Nothing happens if the instance already references it.
	 * @param type the kind of reference, or null to take it from the document
	 */
	public void addXBRLDocument(XBRLDocument doc, XBRLDocument.XBRLDocumentType type) {
		if (type == null)
			type = doc.getDocumentType();
		URI u = doc.getDocumentURI();
		if (u == null || isReferenced(u))
			return;
		XMLFragment ref;
		if (type == XBRLDocument.XBRLDocumentType.LINKBASE) {
			ref = new XMLFragment(getContainer(), new QName(XBRLInstance.LINK, "linkbaseRef", "link"));
			ref.setAttribute(new QName(XLINK, "arcrole", "xlink"), "http://www.w3.org/1999/xlink/properties/linkbase");
		} else {
			ref = new XMLFragment(getContainer(), new QName(XBRLInstance.LINK, "schemaRef", "link"));
		}
		ref.setAttribute(new QName(XLINK, "type", "xlink"), "simple");
		ref.setAttribute(HREF, relativeHref(u));
		// schemaRefs first, then linkbaseRefs, then roleRefs and arcroleRefs
		int pos = 0;
		while (pos < references.size() && order(references.get(pos)) <= order(ref))
			pos++;
		references.add(pos, ref);
		instance.setModified(true);
	}

	/** Adds the reference only when the document is not already in the DTS the instance references. */
	public void addXBRLDocumentIfNotInDTS(XBRLDocument doc, XBRLDocument.XBRLDocumentType type) {
		if (doc.getDocumentURI() == null || isInDTS(doc, new java.util.HashSet<XMLDocumentURI>()))
			return;
		addXBRLDocument(doc, type);
	}

	private boolean isInDTS(XMLDocumentURI doc, java.util.Set<XMLDocumentURI> seen) {
		if (!seen.add(doc))
			return false;
		if (doc.getDocumentURI() != null && isReferenced(doc.getDocumentURI()))
			return true;
		for (Iterator<XMLDocumentURI> it = doc.getParents(); it.hasNext();)
			if (isInDTS(it.next(), seen))
				return true;
		return false;
	}

	private boolean isReferenced(URI u) {
		for (XMLFragment r : references) {
			URI x = resolveHref(r);
			if (x != null && x.normalize().equals(u.normalize()))
				return true;
		}
		return false;
	}

	private static int order(XMLFragment ref) {
		switch (ref.getNodeName().getLocalPart()) {
		case "schemaRef":
			return 0;
		case "linkbaseRef":
			return 1;
		case "roleRef":
			return 2;
		default:
			return 3;
		}
	}

	/**
	 * Rewrites the hrefs of the references for a new document URI: each keeps pointing at the
	 * same document (relative when it is in the new document's folder or below, else absolute).
	 */
	void rebaseReferences(URI newURI) {
		for (XMLFragment r : references) {
			String href = r.getAttributeValue(HREF);
			if (href == null)
				continue;
			try {
				URI abs = resolve(new URI(href.trim()));
				if (abs.isAbsolute())
					r.setAttribute(HREF, relativeHref(abs, newURI));
			} catch (URISyntaxException e) {
				// left as written; reported by the validation
			}
		}
		base = null;
	}

	String relativeHref(URI u) {
		return relativeHref(u, instance.getDocumentURI());
	}

	static String relativeHref(URI u, URI d) {
		if (d != null && d.getScheme() != null && d.getScheme().equals(u.getScheme())) {
			String dp = d.getRawPath();
			String up = u.getRawPath();
			if (dp != null && up != null) {
				String dir = dp.substring(0, dp.lastIndexOf('/') + 1);
				if (up.startsWith(dir))
					return up.substring(dir.length()) + (u.getRawFragment() == null ? "" : "#" + u.getRawFragment());
			}
		}
		return u.toString();
	}

	/** The base against which the references are resolved (the document URI when not set). */
	public void setBase(URI base) {
		this.base = base;
	}

	/** The URI of the instance (or its base) as a string. */
	public String getSystemId() {
		URI u = base != null ? base : instance.getDocumentURI();
		return u == null ? null : u.toString();
	}

	/** The namespace bindings of the root element, for XPath expressions over the instance. */
	public NamespaceContext getXPathNamespaceContext() {
		final Map<String, String> ns = new LinkedHashMap<String, String>(getNamespaces());
		return new NamespaceContext() {
			@Override
			public String getNamespaceURI(String prefix) {
				if ("xml".equals(prefix))
					return XMLConstants.XML_NS_URI;
				String u = ns.get(prefix);
				return u == null ? XMLConstants.NULL_NS_URI : u;
			}

			@Override
			public String getPrefix(String uri) {
				for (Map.Entry<String, String> e : ns.entrySet())
					if (e.getValue().equals(uri))
						return e.getKey();
				return null;
			}

			@Override
			public Iterator<String> getPrefixes(String uri) {
				List<String> l = new ArrayList<String>();
				for (Map.Entry<String, String> e : ns.entrySet())
					if (e.getValue().equals(uri))
						l.add(e.getKey());
				return l.iterator();
			}
		};
	}

	// ------------------------------------------------------------------ footnote links

	/** The extended links (footnote links) of the instance; they are child elements after the facts. */
	public Iterator<XBRLExtendedLink> getExtendedLinks() {
		List<XBRLExtendedLink> l = new ArrayList<XBRLExtendedLink>();
		for (XMLFragment f : getChildren())
			if (f instanceof XBRLExtendedLink)
				l.add((XBRLExtendedLink) f);
		return l.iterator();
	}

	public void addExtendedLink(XBRLExtendedLink link) {
		if (!getChildren().contains(link)) {
			addChild(link);
			link.setParentDocument(instance);
		}
	}

	public void removeExtendedLink(XBRLExtendedLink link) {
		removeChild(link);
	}

	@Override
	public void addChild(XMLFragment child) {
		super.addChild(child);
		instance.setModified(true);
	}

	@Override
	public void removeChild(XMLFragment child) {
		super.removeChild(child);
		instance.setModified(true);
	}

	// ------------------------------------------------------------------ reading

	/** Makes the model object of a fact element (or of an element that should be a fact). */
	static XBRLFact createFact(DTSContainer dts, XdmNode node) {
		net.sf.saxon.s9api.QName n = node.getNodeName();
		QName q = new QName(n.getNamespaceURI(), n.getLocalName(), n.getPrefix());
		XMLElementDefinition d = dts == null ? null : dts.getConcept(q);
		if (d instanceof XBRLTuple)
			return new XBRLFactTuple(dts, null, (XBRLTuple) d);
		if (d instanceof XBRLItem)
			return ((XBRLItem) d).isNumeric() ? new XBRLFactNumeric(dts, (XBRLItem) d) : new XBRLFactNonNumeric(dts, (XBRLItem) d);
		if (node.getAttributeValue(new net.sf.saxon.s9api.QName("contextRef")) == null)
			return new XBRLFactTuple(dts, null, null);
		if (node.getAttributeValue(new net.sf.saxon.s9api.QName("unitRef")) != null)
			return new XBRLFactNumeric(dts, null);
		return new XBRLFactNonNumeric(dts, null);
	}

	/** Reads the xbrli:xbrl element. */
	void read(XdmNode root, DTSContainer dts) {
		net.sf.saxon.s9api.QName rn = root.getNodeName();
		setNodeName(new QName(rn.getNamespaceURI(), rn.getLocalName(), rn.getPrefix()));
		getNamespaces().clear();
		XdmSequenceIterator it = root.axisIterator(Axis.NAMESPACE);
		while (it.hasNext()) {
			XdmNode ns = (XdmNode) it.next();
			String prefix = ns.getNodeName() == null ? "" : ns.getNodeName().getLocalName();
			if (!"xml".equals(prefix))
				addNamespace(prefix, ns.getStringValue());
		}
		it = root.axisIterator(Axis.ATTRIBUTE);
		while (it.hasNext()) {
			XdmNode a = (XdmNode) it.next();
			net.sf.saxon.s9api.QName an = a.getNodeName();
			setAttribute(new QName(an.getNamespaceURI(), an.getLocalName(), an.getPrefix()), a.getStringValue());
		}
		it = root.axisIterator(Axis.CHILD);
		while (it.hasNext()) {
			XdmNode c = (XdmNode) it.next();
			if (c.getNodeKind() != XdmNodeKind.ELEMENT)
				continue;
			String ns = c.getNodeName().getNamespaceURI();
			String local = c.getNodeName().getLocalName();
			if (XBRLInstance.LINK.equals(ns) && (local.equals("schemaRef") || local.equals("linkbaseRef") || local.equals("roleRef") || local.equals("arcroleRef"))) {
				references.add(plain(dts, c));
			} else if (XBRLInstance.LINK.equals(ns) && local.equals("footnoteLink")) {
				FootnoteLinkbase link = new FootnoteLinkbase(dts);
				super.addChild(link);
				link.setParentDocument(instance);
				link.readFrom(c);
			} else if (XBRLInstance.XBRLI.equals(ns) && local.equals("context")) {
				XBRLContext ctx = InstanceReader.readContext(dts, c);
				ctx.setInstance(instance);
				String id = ctx.getId() == null ? instance.generateId() : ctx.getId();
				if (contexts.containsKey(id))
					instance.addReadProblem(new XBRLValidationException(402, "Duplicate context id \"" + id + "\"", ctx));
				else
					contexts.put(id, ctx);
			} else if (XBRLInstance.XBRLI.equals(ns) && local.equals("unit")) {
				XBRLUnit u = InstanceReader.readUnit(dts, c);
				u.setInstance(instance);
				String id = u.getId() == null ? instance.generateId() : u.getId();
				if (units.containsKey(id))
					instance.addReadProblem(new XBRLValidationException(403, "Duplicate unit id \"" + id + "\"", u));
				else
					units.put(id, u);
			} else if (XBRLInstance.XBRLI.equals(ns) || XBRLInstance.LINK.equals(ns)) {
				others.add(plain(dts, c));
			} else {
				XBRLFact f = createFact(dts, c);
				super.addChild(f);
				f.parentList = this;
				f.inList = true;
				f.setParentDocument(instance);
				f.readFromNode(c);
			}
		}
		// resolve the references of the items
		for (XBRLFact f : getAllFacts()) {
			if (f instanceof XBRLFactItem) {
				XBRLFactItem i = (XBRLFactItem) f;
				XBRLContext ctx = getContext(i.contextRef);
				if (ctx != null) {
					i.context = ctx;
					i.contextRef = null;
				}
			}
			if (f instanceof XBRLFactNumeric) {
				XBRLFactNumeric n = (XBRLFactNumeric) f;
				n.resolveUnit(this);
			}
		}
	}

	private XMLFragment plain(DTSContainer dts, XdmNode c) {
		XMLFragment f = new XMLFragment(dts);
		f.setParentDocument(instance);
		f.readFrom(c);
		return f;
	}

	// ------------------------------------------------------------------ writing

	@Override
	public void write(XMLStreamWriter w) throws XMLStreamException {
		Map<String, String> ns = InstanceWriter.namespacesFor(this);
		w.writeStartElement(XBRLInstance.XBRLI_PREFIX, "xbrl", XBRLInstance.XBRLI);
		for (Map.Entry<String, String> e : ns.entrySet()) {
			if (e.getKey().isEmpty()) {
				w.writeDefaultNamespace(e.getValue());
				w.setDefaultNamespace(e.getValue());
			} else {
				w.writeNamespace(e.getKey(), e.getValue());
				w.setPrefix(e.getKey(), e.getValue());
			}
		}
		for (Map.Entry<QName, String> a : getAttributes().entrySet())
			XBRLInstance.writeAttribute(w, a.getKey(), a.getValue());
		for (XMLFragment r : references)
			r.write(w);
		for (XBRLContext c : contexts.values())
			c.write(w);
		for (XBRLUnit u : units.values())
			u.write(w);
		for (XBRLFact f : FactsListSupport.facts(this))
			if (!f.isBlank())
				f.write(w);
		for (XMLFragment l : getChildren())
			if (!(l instanceof XBRLFact))
				l.write(w);
		for (XMLFragment o : others)
			o.write(w);
		w.writeEndElement();
	}

	/** The contexts map, for the writer and the validator. */
	Collection<XBRLContext> contextValues() {
		return Collections.unmodifiableCollection(contexts.values());
	}

	Collection<XBRLUnit> unitValues() {
		return Collections.unmodifiableCollection(units.values());
	}
}

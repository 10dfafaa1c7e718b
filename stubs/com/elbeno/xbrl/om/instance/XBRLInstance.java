/* Stand-in for the processing library's instance document: reading, editing, writing and validating an XBRL 2.1 instance. */
package com.elbeno.xbrl.om.instance;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Pattern;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;
import javax.xml.transform.stream.StreamSource;

import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.XBRLCoreProcessor;
import com.elbeno.xbrl.om.XBRLDocument;
import com.elbeno.xbrl.om.XBRLValidation;
import com.elbeno.xbrl.om.XBRLValidationReport;
import com.elbeno.xbrl.om.XMLDocumentImpl;
import com.elbeno.xbrl.om.XMLFragment;
import com.elbeno.xbrl.om.errors.DTSDiscoveryException;
import com.elbeno.xbrl.om.errors.XBRLSerializationException;
import com.elbeno.xbrl.om.errors.XBRLValidationException;
import com.elbeno.xbrl.om.exLinks.XBRLExtendedLink;

import net.sf.saxon.s9api.Processor;
import net.sf.saxon.s9api.SaxonApiException;
import net.sf.saxon.s9api.Serializer;
import net.sf.saxon.s9api.XdmNode;

/**
 * An XBRL 2.1 instance: the document and its model ({@link #getInstanceRootNode()}). An
 * instance is read from a file against a DTS, or made empty and filled by the programs. The
 * model is written back with {@link #save()}; {@link #getDocument()} gives the Saxon tree of the
 * current model. {@link #validateInstance(XBRLValidationReport)} adds the XBRL 2.1 instance
 * findings (and calculation inconsistencies) to a report.
 */
public class XBRLInstance extends XBRLDocument {

	public static final String XBRLI = "http://www.xbrl.org/2003/instance";
	public static final String XBRLI_PREFIX = "xbrli";
	public static final String LINK = "http://www.xbrl.org/2003/linkbase";
	public static final String XS = "http://www.w3.org/2001/XMLSchema";
	public static final String XBRLDI = "http://xbrl.org/2006/xbrldi";

	private static final AtomicLong freeIds = new AtomicLong();
	private static final Pattern NCNAME = Pattern.compile("[\\p{L}_][\\p{L}\\p{N}_.\\-\\u00B7\\u0300-\\u036F\\u203F-\\u2040]*");

	private final XBRLInstanceRootNode root;
	private boolean modified;
	/** The document as last read or saved, to tell whether the content changed. */
	private String stored;
	/** Whether {@link #document} reflects the model. */
	private boolean documentCurrent;
	/** Whether {@link #document} is the document the model was read from (so the elements' nodes are in it). */
	private boolean documentIsRead;
	private long idCounter;
	private final ReentrantLock lock = new ReentrantLock();
	private XBRLValidationReport validationReport;
	private final List<XBRLValidationException> readProblems = new ArrayList<XBRLValidationException>();

	/** A new, empty instance of the DTS. */
	public XBRLInstance(DTSContainer dts) {
		this(dts, (URI) null);
	}

	/**
	 * A new, empty instance of the DTS that will be stored at the URI (may be null). It references
	 * the schemas and linkbases the DTS was discovered from.
	 */
	public XBRLInstance(DTSContainer dts, URI uri) {
		this(dts, uri, true);
	}

	private XBRLInstance(DTSContainer dts, URI uri, boolean referenceRoots) {
		super(dts, uri, null);
		root = new XBRLInstanceRootNode(this);
		if (referenceRoots && dts != null) {
			for (URI u : dts.getRootURIs()) {
				Object d = dts.cacheGet(u);
				if (d instanceof XBRLDocument && ((XBRLDocument) d).getDocumentType() != XBRLDocument.XBRLDocumentType.INSTANCE)
					root.addXBRLDocument((XBRLDocument) d, null);
			}
			modified = false;
		}
	}

	/**
	 * Reads an instance document against a DTS (already discovered: the instance's schemaRef and
	 * linkbaseRef are not loaded here).
	 * @param checkConcepts when true, a fact element whose concept the DTS does not declare makes
	 *        the document invalid (SaxonApiException); when false it is kept and reported by
	 *        {@link #validateInstance(XBRLValidationReport)}
	 * @throws SaxonApiException the document is not well-formed, is not an xbrli:xbrl instance or
	 *         (checkConcepts) reports undeclared concepts
	 * @throws DTSDiscoveryException the system id of the source is not a valid URI
	 */
	public XBRLInstance(DTSContainer dts, StreamSource source, boolean checkConcepts) throws SaxonApiException, DTSDiscoveryException {
		this(dts, toURI(source.getSystemId()), false);
		Processor p = dts.getSaxonProcessor();
		XdmNode doc = p.newDocumentBuilder().build(source);
		XdmNode el = DTSContainer.documentElement(doc);
		if (el == null || !XBRLI.equals(el.getNodeName().getNamespaceURI()) || !"xbrl".equals(el.getNodeName().getLocalName()))
			throw new SaxonApiException("The document " + source.getSystemId() + " is not an XBRL instance (its root element is not xbrli:xbrl)");
		dts.firePropertyChange("FactStart", null, this);
		try {
			root.read(el, dts);
			if (checkConcepts) {
				for (XBRLFact f : root.getAllFacts())
					if (f.getElementDefinition() == null)
						throw new SaxonApiException("The element " + f.getNodeName() + " is not a concept of the DTS");
			}
			// an item whose contextRef or unitRef does not resolve is reported by the validation,
			// not announced
			for (XBRLFact f : root.getAllFacts())
				if (!(f instanceof XBRLFactItem) || ((XBRLFactItem) f).getContext() != null
						&& (!(f instanceof XBRLFactNumeric) || ((XBRLFactNumeric) f).getUnit() != null))
					dts.firePropertyChange("FactAdd", null, f);
		} finally {
			dts.firePropertyChange("FactEnd", null, this);
		}
		document = doc;
		documentCurrent = true;
		documentIsRead = true;
		modified = false;
		stored = serialize();
	}

	private static URI toURI(String systemId) throws DTSDiscoveryException {
		if (systemId == null)
			return null;
		try {
			return new URI(systemId);
		} catch (URISyntaxException e) {
			try {
				return new File(systemId).toURI();
			} catch (RuntimeException x) {
				throw new DTSDiscoveryException(null, "The instance location \"" + systemId + "\" is not a valid URI", e);
			}
		}
	}

	@Override
	public XBRLDocumentType getDocumentType() {
		return XBRLDocumentType.INSTANCE;
	}

	@Override
	public XBRLInstanceRootNode getDocumentRootNode() {
		return root;
	}

	/** The model of the xbrli:xbrl element: facts, contexts, units, references and links. */
	public XBRLInstanceRootNode getInstanceRootNode() {
		return root;
	}

	/** The Saxon tree of the instance as it is now (rebuilt after changes). */
	@Override
	public XdmNode getDocument() {
		if (!documentCurrent || document == null) {
			try {
				updateXML();
			} catch (XBRLSerializationException e) {
				getContainer().log.error(e.getMessage());
			}
		}
		return document;
	}

	/** Rebuilds the Saxon tree from the model. */
	public void updateXML() throws XBRLSerializationException {
		String xml = serialize();
		try {
			StreamSource src = new StreamSource(new StringReader(xml));
			if (getDocumentURI() != null)
				src.setSystemId(getDocumentURI().toString());
			document = getContainer().getSaxonProcessor().newDocumentBuilder().build(src);
			documentCurrent = true;
			documentIsRead = false;
		} catch (SaxonApiException e) {
			throw new XBRLSerializationException("The instance cannot be rebuilt: " + e.getMessage(), e);
		}
	}

	/** The document to write; the instance needs a URI first (locators are written relative to it). */
	public XMLDocumentImpl generateDocNode() throws DTSDiscoveryException {
		if (getDocumentURI() == null)
			throw new DTSDiscoveryException(null, "The instance has no URI");
		relativizeLocators();
		XMLDocumentImpl d = new XMLDocumentImpl();
		d.setDocumentElement(root);
		return d;
	}

	/**
	 * Writes the instance to its URI (a file), indented, with an XML declaration and in the
	 * encoding that the container's serialization properties say (by default: yes, yes, UTF-8).
	 */
	public void save() throws XBRLSerializationException {
		URI u = getDocumentURI();
		if (u == null)
			throw new XBRLSerializationException("The instance has no URI");
		if (!"file".equals(u.getScheme()))
			throw new XBRLSerializationException("The instance can only be saved to a file, not to " + u);
		String xml = serialize();
		try (OutputStream out = Files.newOutputStream(new File(u).toPath())) {
			Serializer s = getContainer().getSaxonProcessor().newSerializer(out);
			java.util.Properties p = getContainer().getProperties();
			s.setOutputProperty(Serializer.Property.INDENT, p == null ? "yes"
					: p.getProperty("http://www.reportingstandard.com/properties/serialization-output-indent", "yes"));
			s.setOutputProperty(Serializer.Property.OMIT_XML_DECLARATION, p == null ? "no"
					: p.getProperty("http://www.reportingstandard.com/properties/serialization-output-omit-xml-declaration", "no"));
			s.setOutputProperty(Serializer.Property.ENCODING, p == null ? "UTF-8"
					: p.getProperty("http://www.reportingstandard.com/properties/serialization-output-encoding", "UTF-8"));
			XdmNode doc = getContainer().getSaxonProcessor().newDocumentBuilder().build(new StreamSource(new StringReader(xml), u.toString()));
			s.serializeNode(doc);
			document = doc;
			documentCurrent = true;
			documentIsRead = false;
		} catch (IOException | SaxonApiException e) {
			throw new XBRLSerializationException("The instance cannot be written to " + u + ": " + e.getMessage(), e);
		}
		stored = xml;
		modified = false;
	}

	/** The model as XML text. */
	String serialize() {
		relativizeLocators();
		StringWriter sw = new StringWriter();
		try {
			XMLStreamWriter w = XMLOutputFactory.newInstance().createXMLStreamWriter(sw);
			w.writeStartDocument("UTF-8", "1.0");
			root.write(w);
			w.writeEndDocument();
			w.flush();
		} catch (XMLStreamException e) {
			throw new IllegalStateException("The instance cannot be written: " + e.getMessage(), e);
		}
		return sw.toString();
	}

	/** Locators to facts of this instance become "#id". */
	private void relativizeLocators() {
		URI u = getDocumentURI();
		for (Iterator<XBRLExtendedLink> it = root.getExtendedLinks(); it.hasNext();) {
			for (XMLFragment loc : it.next().getChildrenOfType("locator")) {
				String href = loc.getAttributeValue(XBRLExtendedLink.xlinkHref);
				if (href == null)
					continue;
				int i = href.indexOf('#');
				if (i > 0 && (u == null || href.substring(0, i).equals(u.toString())))
					loc.setAttribute(XBRLExtendedLink.xlinkHref, href.substring(i));
			}
		}
	}

	/** Gives the instance its URI (null: none). */
	public void setURI(URI uri) throws DTSDiscoveryException {
		if (uri != null && !uri.isAbsolute())
			throw new DTSDiscoveryException(uri, "The instance URI must be absolute");
		root.rebaseReferences(uri);
		setDocumentURI(uri);
		if (uri != null)
			getContainer().addDocument(this);
		documentCurrent = false;
	}

	/** Whether the current document is the one read, unchanged. */
	boolean isReadDocumentCurrent() {
		return documentIsRead && documentCurrent;
	}

	public boolean isContentModified() {
		return modified;
	}

	public void setModified(boolean modified) {
		this.modified = modified;
		if (modified)
			documentCurrent = false;
	}

	/** Whether the content differs from the document as last read or saved. */
	public boolean isContentDifferentFromStored() {
		return stored == null ? root.size() > 0 || root.getNumberOfContexts() > 0 : !stored.equals(serialize());
	}

	/** Removes every fact, context, unit and footnote link (the DTS references stay). */
	public void clear() {
		for (XMLFragment c : new ArrayList<XMLFragment>(root.getChildren()))
			if (c instanceof XBRLFact)
				root.remove((XBRLFact) c);
			else
				root.removeChild(c);
		for (Iterator<XBRLContext> it = root.getContexts(); it.hasNext();)
			root.removeContext(it.next());
		for (Iterator<XBRLUnit> it = root.getUnits(); it.hasNext();)
			root.removeUnit(it.next());
		setModified(true);
	}

	/** Takes the instance's lock (reentrant) for a series of changes. */
	public void lock() {
		lock.lock();
	}

	public void release() {
		if (lock.isHeldByCurrentThread())
			lock.unlock();
	}

	/** A new id, unused by the facts, contexts and units of the instance. */
	public String generateId() {
		for (;;) {
			String id = "id" + (++idCounter);
			if (root.getContext(id) == null && root.getUnit(id) == null && root.getFactById(id) == null)
				return id;
		}
	}

	static String newId(String stem) {
		return stem + "_" + freeIds.incrementAndGet();
	}

	static boolean isNCName(String s) {
		return s != null && NCNAME.matcher(s).matches();
	}

	// ------------------------------------------------------------------ validation

	/** The report of the last validation of this instance, or null. */
	public XBRLValidationReport getValidationReport() {
		return validationReport;
	}

	/** Forgets the results of the last validation. */
	public void invalidate(XBRLValidation.Direction direction) {
		validationReport = null;
	}

	/** Validates the instance with a processor (DTS findings and instance findings). */
	public XBRLValidationReport validate(XBRLCoreProcessor processor) {
		validationReport = processor.validate(this);
		return validationReport;
	}

	void addReadProblem(XBRLValidationException e) {
		readProblems.add(e);
	}

	/**
	 * Adds the XBRL 2.1 findings of the instance to the report: facts whose element is not a
	 * concept, contexts and units that do not resolve or are malformed, numeric items without a
	 * unit or with a value that is not a number, periods that do not match the period type,
	 * nil values of non-nillable concepts, and summation-item calculations that do not add up.
	 */
	public void validateInstance(XBRLValidationReport report) {
		for (XBRLValidationException e : readProblems)
			report.addException(e);
		new InstanceValidator(this, report).validate();
		validationReport = report;
	}

	// ------------------------------------------------------------------ writing helpers

	static void writeStartElement(XMLStreamWriter w, QName q) throws XMLStreamException {
		String ns = q.getNamespaceURI();
		if (ns == null || ns.isEmpty()) {
			w.writeStartElement(q.getLocalPart());
			return;
		}
		String p = w.getNamespaceContext().getPrefix(ns);
		if (p != null) {
			w.writeStartElement(p, q.getLocalPart(), ns);
			return;
		}
		p = freePrefix(w, q.getPrefix());
		w.writeStartElement(p, q.getLocalPart(), ns);
		w.writeNamespace(p, ns);
		w.setPrefix(p, ns);
	}

	private static String freePrefix(XMLStreamWriter w, String wanted) {
		String p = wanted == null || wanted.isEmpty() ? "ns" : wanted;
		String base = p;
		for (int i = 1; w.getNamespaceContext().getNamespaceURI(p) != null && !w.getNamespaceContext().getNamespaceURI(p).isEmpty(); i++)
			p = base + i;
		return p;
	}

	/** Declares the namespaces not already bound the same way (call right after the start tag). */
	static void declareNamespaces(XMLStreamWriter w, Map<String, String> ns) throws XMLStreamException {
		for (Map.Entry<String, String> e : ns.entrySet()) {
			String bound = w.getNamespaceContext().getNamespaceURI(e.getKey());
			if (e.getValue().equals(bound))
				continue;
			if (e.getKey().isEmpty()) {
				w.writeDefaultNamespace(e.getValue());
				w.setDefaultNamespace(e.getValue());
			} else {
				w.writeNamespace(e.getKey(), e.getValue());
				w.setPrefix(e.getKey(), e.getValue());
			}
		}
	}

	static void writeAttribute(XMLStreamWriter w, QName q, String value) throws XMLStreamException {
		String ns = q.getNamespaceURI();
		if (ns == null || ns.isEmpty()) {
			w.writeAttribute(q.getLocalPart(), value);
			return;
		}
		if (javax.xml.XMLConstants.XML_NS_URI.equals(ns)) {
			w.writeAttribute("xml", ns, q.getLocalPart(), value);
			return;
		}
		String p = w.getNamespaceContext().getPrefix(ns);
		if (p == null || p.isEmpty()) {
			p = freePrefix(w, q.getPrefix());
			w.writeNamespace(p, ns);
			w.setPrefix(p, ns);
		}
		w.writeAttribute(p, ns, q.getLocalPart(), value);
	}

	/** A QName as written in element content: with the prefix bound to its namespace. */
	static String prefixed(XMLStreamWriter w, QName q) {
		String ns = q.getNamespaceURI();
		if (ns == null || ns.isEmpty())
			return q.getLocalPart();
		String p = w.getNamespaceContext().getPrefix(ns);
		if (p == null)
			p = q.getPrefix();
		return p == null || p.isEmpty() ? q.getLocalPart() : p + ":" + q.getLocalPart();
	}
}

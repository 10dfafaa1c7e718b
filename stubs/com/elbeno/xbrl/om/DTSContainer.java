/* Stand-in for the processing library's DTS container: discovers and reads the documents of a DTS, keeps the taxonomy model and validates. */
package com.elbeno.xbrl.om;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.xml.namespace.QName;
import javax.xml.transform.Source;
import javax.xml.transform.TransformerException;
import javax.xml.transform.URIResolver;
import javax.xml.transform.stream.StreamSource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import com.elbeno.xbrl.gui.interfaces.DTSLoadingBarInterface;
import com.elbeno.xbrl.gui.interfaces.Stopable;
import com.elbeno.xbrl.om.errors.DTSDiscoveryException;
import com.elbeno.xbrl.om.errors.XBRLInitializationException;
import com.elbeno.xbrl.om.errors.XBRLInterruptedException;
import com.elbeno.xbrl.om.errors.XBRLValidationException;
import com.elbeno.xbrl.om.exLinks.DTSBase;
import com.elbeno.xbrl.om.exLinks.DTSBaseSet;
import com.elbeno.xbrl.om.exLinks.GenericLinkbase;
import com.elbeno.xbrl.om.exLinks.LabelLinkbase;
import com.elbeno.xbrl.om.exLinks.ReferenceLinkbase;
import com.elbeno.xbrl.om.exLinks.FootnoteLinkbase;
import com.elbeno.xbrl.om.exLinks.XBRLExtendedLink;
import com.elbeno.xbrl.om.exLinks.XBRLLinkbase;
import com.elbeno.xbrl.om.exLinks.XBRLRelationship;
import com.elbeno.xbrl.om.exLinks.XBRLResource;
import com.elbeno.xbrl.om.exLinks.XBRLlrrAndRelationshipConstraints;
import com.elbeno.xbrl.om.instance.XBRLInstance;
import com.elbeno.xbrl.om.resolvers.DTSCatalogURIResolver;
import com.elbeno.xbrl.om.resolvers.HasCreateDTSUriResolver;
import com.elbeno.xbrl.om.taxonomy.StandardSchemas;
import com.elbeno.xbrl.om.taxonomy.XBRLArcroleType;
import com.elbeno.xbrl.om.taxonomy.XBRLItem;
import com.elbeno.xbrl.om.taxonomy.XBRLRoleAndArcroleTypes;
import com.elbeno.xbrl.om.taxonomy.XBRLRoleType;
import com.elbeno.xbrl.om.taxonomy.XBRLTaxonomy;
import com.elbeno.xbrl.om.taxonomy.XBRLTuple;
import com.elbeno.xbrl.om.taxonomy.XBRLXSDTypeDefinition;
import com.elbeno.xbrl.om.taxonomy.XMLElementDefinition;
import com.rs.lic.LicenseVerificationException;

import net.sf.saxon.s9api.Axis;
import net.sf.saxon.s9api.DocumentBuilder;
import net.sf.saxon.s9api.Processor;
import net.sf.saxon.s9api.SaxonApiException;
import net.sf.saxon.s9api.XdmItem;
import net.sf.saxon.s9api.XdmNode;
import net.sf.saxon.s9api.XdmNodeKind;
import net.sf.saxon.s9api.XdmSequenceIterator;

/**
 * A DTS: the documents discovered from one or more entry points (schemas, linkbases, an
 * instance), the concepts, types, roles and arcroles they declare, and the relationships of
 * their extended links grouped into bases. Documents are parsed with Saxon into XdmNode trees;
 * the standard XBRL schemas are known by URL and never read. The container also holds the
 * instance under evaluation, the validation report and the plug-in processors.
 * <p>
 * Property change events: "STATUS_CHANGED" (old and new {@link Status}); "ConceptStart",
 * "ConceptAdd" (new value: the concept) and "ConceptEnd"; "ResourceStart", "ResourceAdd" (the
 * resource) and "ResourceEnd"; the instance model fires its fact events through
 * {@link #firePropertyChange}. New containers are announced on {@link #getStaticContainer()} as
 * "DtsCreated".
 * <p>
 * For the instance model: an instance entry point is read with
 * {@code new XBRLInstance(this, new StreamSource(uri), false)} after its schemas and linkbases,
 * gets the documents it references as children, then {@link #resolveInstanceLinks} turns the
 * XBRLExtendedLink children of its root node (footnote links, made with
 * {@link XBRLLinkbase#newExtendedLink}) into relationships, and it becomes the instance under
 * evaluation. {@link #validate()} and {@link #validate(XBRLInstance)} call
 * {@code XBRLInstance.validateInstance(XBRLValidationReport)} after the DTS findings.
 */
public class DTSContainer implements Stopable {

	public static final String XBRLI = StandardSchemas.XBRLI;
	public static final String LINK = StandardSchemas.LINK;
	public static final String XLINK = XMLFragment.XLINK;
	public static final String XBRLDT = StandardSchemas.XBRLDT;
	public static final String XS = StandardSchemas.XS;
	public static final String ARCROLE_SUMMATION_ITEM = "http://www.xbrl.org/2003/arcrole/summation-item";
	public static final String ARCROLE_SUMMATION_ITEM_11 = "https://xbrl.org/2023/arcrole/summation-item";
	public static final String ARCROLE_PARENT_CHILD = "http://www.xbrl.org/2003/arcrole/parent-child";
	public static final String ARCROLE_CONCEPT_LABEL = "http://www.xbrl.org/2003/arcrole/concept-label";
	public static final String ARCROLE_CONCEPT_REFERENCE = "http://www.xbrl.org/2003/arcrole/concept-reference";
	public static final String ARCROLE_DOMAIN_MEMBER = "http://xbrl.org/int/dim/arcrole/domain-member";

	/** The name of the property holding the HasCreateDTSUriResolver that installs the resolvers of each new container. */
	public static final String DTS_RESOLVER = "http://www.reportingstandard.com/properties/dts-resolver";

	/** The name of the property with the processors to run, in order, separated by blanks or commas. */
	public static final String PROCESSORS_SEQUENCE = "http://www.reportingstandard.com/properties/processors-sequence";

	private static final QName XBRLI_XBRL = new QName(XBRLI, "xbrl");
	private static final QName LINK_LINKBASE = new QName(LINK, "linkbase");
	private static final QName XS_SCHEMA = new QName(XS, "schema");

	/** The state of a container. */
	public enum Status {
		CLEARED, DISCOVERED, VALIDATION, LOADED, ERROR
	}

	/** The logger of the container; appenders are added to it with LogUtils. */
	public final Logger log;

	// ------------------------------------------------------------------ static registry

	private static final PropertyChangeSupport STATIC_EVENTS = new PropertyChangeSupport(DTSContainer.class);
	private static final Map<String, String> KNOWN_FACTORIES = new LinkedHashMap<String, String>();
	private static final Map<String, Class<?>> FACTORIES = new LinkedHashMap<String, Class<?>>();
	private static int containers;

	static {
		// plug-in processors by name, and the factory class each area provides
		KNOWN_FACTORIES.put("XBRLDimensions", "com.elbeno.xbrl.om.xdt.XDTProcessorFactory");
		KNOWN_FACTORIES.put("XBRLFormula", "com.elbeno.xbrl.om.formula.XBRLFormulaProcessorFactory");
		KNOWN_FACTORIES.put("XBRLTable", "com.elbeno.xbrl.om.table.XBRLTableProcessorFactory");
		KNOWN_FACTORIES.put("RSTable", "com.elbeno.xbrl.om.rstable.RSTableProcessorFactory");
		KNOWN_FACTORIES.put("ExtensibleEnumerations", "com.elbeno.xbrl.om.xenum.ExtensibleEnumerationsProcessorFactory");
		KNOWN_FACTORIES.put("iXBRL", "com.elbeno.xbrl.om.ixbrl.IXBRLProcessorFactory");
		KNOWN_FACTORIES.put("EBA", "com.elbeno.xbrl.adins.eba.EBAProcessorFactory");
		KNOWN_FACTORIES.put("AppPropsProcessor", "com.elbeno.xbrl.om.approps.XBRLAppPropsProcessorFactory");
		KNOWN_FACTORIES.put("RSRenderingHints", "com.elbeno.xbrl.om.renderhints.RenderHintsProcessorFactory");
	}

	// ------------------------------------------------------------------ state

	private final Properties properties;
	private String name;
	private volatile Status status = Status.CLEARED;
	private final PropertyChangeSupport events = new PropertyChangeSupport(this);
	private final Processor saxon = new Processor(false);
	/** The catalogs first; the resolver factories wrap it. */
	private URIResolver dtsURIResolver = new DTSCatalogURIResolver();
	private Object formulaParameterResolver;
	private DTSLoadingBarInterface bar;
	private volatile boolean stopped;
	private int whatToValidate = 30;
	private XBRLValidationReport report;
	private final List<XBRLValidationException> dtsFindings = new ArrayList<XBRLValidationException>();
	private XBRLInstance underEvaluation;

	private final List<URI> rootURIs = new ArrayList<URI>();
	private final Map<URI, XBRLDocument> documents = new LinkedHashMap<URI, XBRLDocument>();
	private final Set<URI> standardDocuments = new LinkedHashSet<URI>();
	private final Map<XBRLDocument, Map<String, XMLFragment>> idIndex = new IdentityHashMap<XBRLDocument, Map<String, XMLFragment>>();

	private final Map<QName, XMLElementDefinition> concepts = new LinkedHashMap<QName, XMLElementDefinition>();
	private final Map<QName, XMLElementDefinition> standardElements = new HashMap<QName, XMLElementDefinition>();
	private final Map<QName, QName> substitutionHeads = new HashMap<QName, QName>();
	private final Map<QName, XBRLXSDTypeDefinition> types = new HashMap<QName, XBRLXSDTypeDefinition>();
	private final List<XBRLRoleType> roleTypes = new ArrayList<XBRLRoleType>();
	private final List<XBRLArcroleType> arcroleTypes = new ArrayList<XBRLArcroleType>();
	private final Map<String, XBRLRoleType> rolesByURI = new HashMap<String, XBRLRoleType>();
	private final Map<String, XBRLArcroleType> arcrolesByURI = new HashMap<String, XBRLArcroleType>();
	private final Set<String> usedRoles = new HashSet<String>();
	private final Set<String> usedArcroles = new HashSet<String>();

	private final Map<QName, Map<XBRLRoleType, DTSBase>> bases = new LinkedHashMap<QName, Map<XBRLRoleType, DTSBase>>();
	private final List<XBRLExtendedLink> links = new ArrayList<XBRLExtendedLink>();
	private final Map<XMLFragment, XMLFragment> locatorTargets = new IdentityHashMap<XMLFragment, XMLFragment>();
	private final List<XBRLResource> resources = new ArrayList<XBRLResource>();
	private final Map<XBRLResource, Integer> resourceCodes = new IdentityHashMap<XBRLResource, Integer>();
	private final Map<String, XBRLPlugInProcessor> processors = new LinkedHashMap<String, XBRLPlugInProcessor>();

	protected DTSContainer(Properties properties) {
		this.properties = properties == null ? new Properties() : properties;
		synchronized (DTSContainer.class) {
			containers++;
			this.name = "DTS" + containers;
		}
		this.log = LogManager.getLogger(DTSContainer.class.getName() + "." + name);
		// parse errors go into the DiscoveryExceptions, not to the console
		saxon.getUnderlyingConfiguration().setErrorListener(new XBRLSchemaErrorListener());
		StandardSchemas.registerTypes(this);
		StandardSchemas.registerRolesAndArcroles(this);
		StandardSchemas.registerElements(this);
		report = new XBRLValidationReport(this);
	}

	// ------------------------------------------------------------------ creation

	/** A new container with default properties. */
	public static DTSContainer newEmptyContainer() throws LicenseVerificationException {
		return newEmptyContainer(null);
	}

	/** A new container with these properties; announced as "DtsCreated" on the static container. */
	public static DTSContainer newEmptyContainer(Properties properties) throws LicenseVerificationException {
		DTSContainer c = new DTSContainer(properties);
		Object factory = c.properties.get(DTS_RESOLVER);
		if (factory instanceof HasCreateDTSUriResolver)
			((HasCreateDTSUriResolver) factory).createAndRegisterDTSUriResolver(c);
		STATIC_EVENTS.firePropertyChange("DtsCreated", null, c);
		return c;
	}

	/** A new container with the resolvers of another one and these properties. */
	public static DTSContainer newCompatibleContainer(DTSContainer other, Properties properties) throws LicenseVerificationException {
		DTSContainer c = newEmptyContainer(properties != null ? properties : other == null ? null : other.getProperties());
		if (other != null) {
			if (c.dtsURIResolver instanceof DTSCatalogURIResolver)
				c.dtsURIResolver = other.dtsURIResolver;
			c.formulaParameterResolver = other.formulaParameterResolver;
			c.whatToValidate = other.whatToValidate;
		}
		return c;
	}

	/** Where "DtsCreated" is announced for every new container. */
	public static PropertyChangeSupport getStaticContainer() {
		return STATIC_EVENTS;
	}

	/** The folder for temporary documents, as a directory URI. */
	public static URI getTempURL() {
		File d = new File(System.getProperty("java.io.tmpdir"));
		return d.toURI();
	}

	// ------------------------------------------------------------------ processors

	/** Registers the factory of a plug-in processor under a name. */
	public static synchronized void registerProcessorFactory(String name, Class<? extends XBRLProcessorFactory> factory) {
		FACTORIES.put(name, factory);
	}

	private static synchronized void loadKnownFactories() {
		for (Map.Entry<String, String> e : KNOWN_FACTORIES.entrySet()) {
			if (FACTORIES.containsKey(e.getKey()))
				continue;
			try {
				Class<?> c = Class.forName(e.getValue());
				if (XBRLProcessorFactory.class.isAssignableFrom(c))
					FACTORIES.put(e.getKey(), c);
			} catch (ClassNotFoundException x) {
				// that area provides no processor
			}
		}
	}

	/** The names of the plug-in processors whose factories are available. */
	public static String[] getRegisteredProcessorNames() {
		loadKnownFactories();
		synchronized (DTSContainer.class) {
			return FACTORIES.keySet().toArray(new String[0]);
		}
	}

	/** The factory class of a processor, or null. */
	public static Class<?> getProcessorFactory(String name) {
		loadKnownFactories();
		synchronized (DTSContainer.class) {
			return FACTORIES.get(name);
		}
	}

	/** The plug-in processor of a name for this container (made on first use), or null when none is available. */
	public synchronized XBRLPlugInProcessor getProcessor(String name) {
		if (processors.containsKey(name))
			return processors.get(name);
		XBRLPlugInProcessor p = null;
		Class<?> f = getProcessorFactory(name);
		if (f == null) {
			// a processor already made may also be asked for by its class name
			for (XBRLPlugInProcessor made : processors.values())
				if (made != null && made.getClass().getSimpleName().equals(name))
					return made;
			return null;
		}
		try {
			XBRLProcessorFactory factory = (XBRLProcessorFactory) f.getDeclaredConstructor().newInstance();
			factory.setDTSContainer(this);
			p = factory.create();
		} catch (ReflectiveOperationException | LicenseVerificationException | XBRLValidationException | XBRLInitializationException e) {
			log.warn("Processor " + name + " not available: " + e.getMessage());
		}
		processors.put(name, p);
		return p;
	}

	/** The plug-in processors made so far. */
	public synchronized Iterator<XBRLPlugInProcessor> getProcessors() {
		List<XBRLPlugInProcessor> l = new ArrayList<XBRLPlugInProcessor>();
		for (XBRLPlugInProcessor p : processors.values())
			if (p != null)
				l.add(p);
		return l.iterator();
	}

	// ------------------------------------------------------------------ properties and events

	public Properties getProperties() {
		return properties;
	}

	public void setProperty(String key, String value) {
		if (value == null)
			properties.remove(key);
		else
			properties.setProperty(key, value);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void addPropertyChangeListener(String property, PropertyChangeListener l) {
		events.addPropertyChangeListener(property, l);
	}

	public void removePropertyChangeListener(String property, PropertyChangeListener l) {
		events.removePropertyChangeListener(property, l);
	}

	/** Fires an event to the container's listeners (used by the instance model for its fact events). */
	public void firePropertyChange(String property, Object oldValue, Object newValue) {
		events.firePropertyChange(property, oldValue, newValue);
	}

	public Status getStatus() {
		return status;
	}

	protected void setStatus(Status s) {
		Status old = status;
		status = s;
		if (old != s)
			events.firePropertyChange("STATUS_CHANGED", old, s);
	}

	public int getWhatToValidate() {
		return whatToValidate;
	}

	/** Validation flags; 0x100 selects Calculations 1.1. */
	public void setWhatToValidate(int flags) {
		this.whatToValidate = flags;
	}

	/** The Saxon processor that parses the documents of this container. */
	public Processor getSaxonProcessor() {
		return saxon;
	}

	/** The Saxon processor (and through it the configuration and name pool) of the container. */
	public Processor getConfiguration() {
		return saxon;
	}

	/** Compares atomic values by value (numbers numerically), other items by string value. */
	public Comparator<XdmItem> getAtomicComparator() {
		return new Comparator<XdmItem>() {
			@Override
			public int compare(XdmItem a, XdmItem b) {
				if (a.isAtomicValue() && b.isAtomicValue()) {
					try {
						return new java.math.BigDecimal(a.getStringValue().trim()).compareTo(new java.math.BigDecimal(b.getStringValue().trim()));
					} catch (NumberFormatException e) {
						// not numbers
					}
				}
				return a.getStringValue().compareTo(b.getStringValue());
			}
		};
	}

	public URIResolver getDTSURIResolver() {
		return dtsURIResolver;
	}

	/** A resolver consulted first when a document is read. */
	public void installDTSURIResolver(URIResolver resolver) {
		this.dtsURIResolver = resolver;
	}

	/** Keeps the formula parameter resolver for the formula processor. */
	public void installFormulaParameterResolver(Object resolver) {
		this.formulaParameterResolver = resolver;
	}

	public Object getFormulaParameterResolver() {
		return formulaParameterResolver;
	}

	@Override
	public void registerBar(DTSLoadingBarInterface bar) {
		this.bar = bar;
	}

	/** Asks a running load to stop; it ends with an XBRLInterruptedException. */
	@Override
	public void stop() {
		stopped = true;
	}

	private void checkStopped() {
		if (stopped) {
			stopped = false;
			throw new XBRLInterruptedException("Loading stopped");
		}
	}

	private void progress(String message, float value) {
		DTSLoadingBarInterface b = bar;
		if (b != null) {
			b.setMessage(message, null);
			b.setValue(value);
		}
	}

	// ------------------------------------------------------------------ loading

	/** Loads one entry point; see {@link #load(URI[])}. Null when the load was stopped. */
	public XBRLDocument load(URI uri) throws DTSDiscoveryException {
		XBRLDocument[] d = load(new URI[] { uri });
		return d == null ? null : d[0];
	}

	/**
	 * Discovers and reads the DTS of the entry points and returns their documents (null for an
	 * entry point that could not be read). An instance entry point is read last, as an
	 * {@link XBRLInstance} that becomes the instance under evaluation. A missing or malformed
	 * referenced document is recorded in the validation report and makes the status ERROR; when
	 * the first entry point itself cannot be read, the DTSDiscoveryException is thrown (and left
	 * out of the report, for the caller to report). When the
	 * load is stopped ({@link #stop()}), the result is null. An entry point without a scheme is a
	 * local path.
	 */
	public XBRLDocument[] load(URI[] uris) throws DTSDiscoveryException {
		uris = uris.clone();
		for (int i = 0; i < uris.length; i++)
			if (uris[i].getScheme() == null)
				uris[i] = new File(uris[i].getPath()).getAbsoluteFile().toURI();
		try {
			return loadDocuments(uris);
		} catch (XBRLInterruptedException e) {
			log.info("Loading stopped");
			setStatus(Status.ERROR);
			return null;
		}
	}

	private XBRLDocument[] loadDocuments(URI[] uris) throws DTSDiscoveryException {
		stopped = false;
		List<URI> instanceURIs = new ArrayList<URI>();
		Map<URI, XdmNode> parsed = new LinkedHashMap<URI, XdmNode>();
		Map<URI, String> kinds = new HashMap<URI, String>();
		Map<URI, Set<URI>> referencedBy = new LinkedHashMap<URI, Set<URI>>();
		boolean errors = false;
		DTSDiscoveryException first = null;
		List<URI> queue = new ArrayList<URI>();
		Map<URI, URI> inlineEntries = new HashMap<URI, URI>();
		for (URI u : uris) {
			u = normalize(u);
			if (!rootURIs.contains(u))
				rootURIs.add(u);
			queue.add(u);
		}
		// discovery
		for (int i = 0; i < queue.size(); i++) {
			checkStopped();
			URI u = queue.get(i);
			if (documents.containsKey(u) || parsed.containsKey(u) || standardDocuments.contains(u))
				continue;
			if (StandardSchemas.isStandard(u)) {
				standardDocuments.add(u);
				StandardSchemas.registerOptional(this, u);
				continue;
			}
			progress("Discovering " + u, Math.min(40f, i * 2f));
			XdmNode doc;
			try {
				doc = parse(u);
			} catch (DTSDiscoveryException e) {
				errors = true;
				if (i < uris.length && first == null)
					first = e;
				finding(new XBRLValidationException(510, e));
				log.error(e.getMessage());
				continue;
			}
			XdmNode el = documentElement(doc);
			QName root = el == null ? null : new QName(el.getNodeName().getNamespaceURI(), el.getNodeName().getLocalName());
			String kind = XS_SCHEMA.equals(root) ? "schema" : LINK_LINKBASE.equals(root) ? "linkbase" : XBRLI_XBRL.equals(root) ? "instance" : null;
			if (kind == null && com.elbeno.xbrl.om.ixbrl.IXBRLProcessorBase.isInlineXBRL(doc)) {
				// an inline XBRL report: its instances are read in its place
				URI[] targets = ((com.elbeno.xbrl.om.ixbrl.IXBRLProcessorBase) getProcessor("iXBRL")).extract(u);
				for (int t = 0; t < targets.length; t++) {
					queue.add(normalize(targets[t]));
					if (t == 0)
						inlineEntries.put(normalize(targets[t]), u);
				}
				continue;
			}
			if (kind == null) {
				DTSDiscoveryException e = new DTSDiscoveryException(u, "the document is not a schema, a linkbase or an instance (root element " + root + ")");
				errors = true;
				if (i < uris.length && first == null)
					first = e;
				finding(new XBRLValidationException(511, e));
				continue;
			}
			if ("instance".equals(kind)) {
				instanceURIs.add(u);
				kinds.put(u, kind);
				parsed.put(u, doc);
			} else {
				parsed.put(u, doc);
				kinds.put(u, kind);
			}
			for (URI ref : references(el, u, kind)) {
				ref = normalize(ref);
				if (!referencedBy.containsKey(ref))
					referencedBy.put(ref, new LinkedHashSet<URI>());
				referencedBy.get(ref).add(u);
				queue.add(ref);
			}
		}
		if (first != null && parsed.isEmpty()) {
			setStatus(Status.ERROR);
			throw unrecorded(first);
		}
		// substitution groups of all new schemas, then the models
		for (Map.Entry<URI, XdmNode> e : parsed.entrySet())
			if ("schema".equals(kinds.get(e.getKey())))
				collectSubstitutionGroups(documentElement(e.getValue()));
		List<XBRLDocument> newDocs = new ArrayList<XBRLDocument>();
		List<XMLElementDefinition> newConcepts = new ArrayList<XMLElementDefinition>();
		for (Map.Entry<URI, XdmNode> e : parsed.entrySet())
			if ("schema".equals(kinds.get(e.getKey()))) {
				checkStopped();
				XBRLTaxonomy t = new XBRLTaxonomy(this, e.getKey(), e.getValue());
				addDocument(t);
				newDocs.add(t);
				for (XMLElementDefinition d : t.getElementDefinitions()) {
					concepts.put(key(d.getQName()), d);
					newConcepts.add(d);
				}
				for (XBRLRoleType r : t.getRoleTypes())
					addRoleType(r);
				for (XBRLArcroleType a : t.getArcroleTypes())
					addArcroleType(a);
				for (XBRLLinkbase.LinkbaseNode n : t.getEmbeddedLinkbases())
					new XBRLLinkbase(this, t, n);
			}
		for (Map.Entry<URI, XdmNode> e : parsed.entrySet())
			if ("linkbase".equals(kinds.get(e.getKey()))) {
				XBRLLinkbase l = new XBRLLinkbase(this, e.getKey(), e.getValue());
				addDocument(l);
				newDocs.add(l);
			}
		// parents and children
		linkDocuments(referencedBy);
		setStatus(Status.DISCOVERED);
		// relationships
		progress("Building relationships", 60f);
		int firstResource = resources.size();
		List<XBRLExtendedLink> newLinks = new ArrayList<XBRLExtendedLink>();
		for (XBRLDocument d : newDocs) {
			if (d instanceof XBRLLinkbase)
				newLinks.addAll(((XBRLLinkbase) d).getExtendedLinks());
			else if (d instanceof XBRLTaxonomy)
				for (XBRLLinkbase.LinkbaseNode n : ((XBRLTaxonomy) d).getEmbeddedLinkbases())
					newLinks.addAll(n.getExtendedLinks());
		}
		for (XBRLExtendedLink l : newLinks) {
			checkStopped();
			resolveLink(l);
		}
		// announced once the relationships are made, so listeners see labels and references
		events.firePropertyChange("ResourceStart", null, null);
		for (XBRLResource r : getResources().subList(firstResource, resources.size()))
			events.firePropertyChange("ResourceAdd", null, r);
		events.firePropertyChange("ResourceEnd", null, null);
		events.firePropertyChange("ConceptStart", null, null);
		for (XMLElementDefinition d : newConcepts)
			events.firePropertyChange("ConceptAdd", null, d);
		events.firePropertyChange("ConceptEnd", null, null);
		checkConcepts(newDocs);
		// the instance
		XBRLDocument[] result = new XBRLDocument[uris.length];
		for (int i = 0; i < uris.length; i++)
			result[i] = documents.get(normalize(uris[i]));
		for (URI u : instanceURIs) {
			checkStopped();
			progress("Reading the instance " + u, 80f);
			StreamSource src = instanceSource(u);
			XBRLInstance inst;
			try {
				inst = new XBRLInstance(this, src, false);
			} catch (SaxonApiException | DTSDiscoveryException e) {
				DTSDiscoveryException d = e instanceof DTSDiscoveryException ? (DTSDiscoveryException) e : new DTSDiscoveryException(u, e.getMessage(), e);
				finding(new XBRLValidationException(510, d));
				errors = true;
				if ((inlineEntries.containsKey(u) ? inlineEntries.get(u) : u).equals(normalize(uris[0]))) {
					setStatus(Status.ERROR);
					throw unrecorded(d);
				}
				continue;
			}
			addDocument(inst);
			linkDocuments(referencedBy);
			resolveInstanceLinks(inst);
			setUnderEvaluationInstance(inst);
			URI entry = inlineEntries.containsKey(u) ? inlineEntries.get(u) : u;
			for (int i = 0; i < uris.length; i++)
				if (entry.equals(normalize(uris[i])))
					result[i] = inst;
		}
		if (result[0] == null && first != null) {
			setStatus(Status.ERROR);
			throw unrecorded(first);
		}
		progress("Loaded", 100f);
		setStatus(errors || report.getExceptionsCount() > 0 ? Status.ERROR : Status.LOADED);
		return result;
	}

	/** The instance document as the installed URI resolver serves it, else from its URL. */
	private StreamSource instanceSource(URI u) {
		if (dtsURIResolver != null) {
			try {
				Source s = dtsURIResolver.resolve(u.toString(), null);
				if (s instanceof StreamSource) {
					s.setSystemId(u.toString());
					return (StreamSource) s;
				}
			} catch (TransformerException e) {
				log.warn(e.getMessage());
			}
		}
		return new StreamSource(u.toString());
	}

	/** Records each referenced document as a child of the documents that reference it. */
	private void linkDocuments(Map<URI, Set<URI>> referencedBy) {
		for (Map.Entry<URI, Set<URI>> e : referencedBy.entrySet()) {
			XBRLDocument child = documents.get(e.getKey());
			for (URI p : e.getValue()) {
				XBRLDocument parent = documents.get(p);
				if (child != null && parent != null && child != parent)
					parent.addChild(child);
			}
		}
	}

	private static URI normalize(URI u) {
		URI n = u.normalize();
		if (n.getFragment() != null) {
			try {
				n = new URI(n.getScheme(), n.getSchemeSpecificPart(), null);
			} catch (java.net.URISyntaxException e) {
				// keep it
			}
		}
		return n;
	}

	/**
	 * The failure of an entry point is the caller's to report: it leaves the container's findings
	 * before it is thrown.
	 */
	private DTSDiscoveryException unrecorded(DTSDiscoveryException e) {
		for (XBRLValidationException f : new ArrayList<XBRLValidationException>(dtsFindings))
			if (f.getCause() == e) {
				dtsFindings.remove(f);
				report.removeException(f);
			}
		return e;
	}

	private static QName key(QName q) {
		return new QName(q.getNamespaceURI(), q.getLocalPart());
	}

	/** Parses a document: through the installed resolver when it knows it, else from a local URL. */
	public XdmNode parse(URI uri) throws DTSDiscoveryException {
		try {
			DocumentBuilder b = saxon.newDocumentBuilder();
			b.setLineNumbering(true);
			Source s = null;
			if (dtsURIResolver != null) {
				try {
					s = dtsURIResolver.resolve(uri.toString(), null);
				} catch (TransformerException e) {
					throw new DTSDiscoveryException(uri, e.getMessage(), e);
				}
			}
			if (s == null) {
				String scheme = uri.getScheme();
				if (scheme == null || "http".equals(scheme) || "https".equals(scheme))
					throw new DTSDiscoveryException(uri, "the document is not available locally (no network access)");
				InputStream in;
				try {
					in = uri.toURL().openStream();
				} catch (java.io.FileNotFoundException e) {
					throw new DTSDiscoveryException(uri, "the file does not exist", e);
				} catch (java.io.IOException e) {
					throw new DTSDiscoveryException(uri, "cannot be read: " + e.getMessage(), e);
				}
				StreamSource ss = new StreamSource(in, uri.toString());
				try {
					return b.build(ss);
				} finally {
					try {
						in.close();
					} catch (java.io.IOException e) {
						// already read
					}
				}
			}
			return b.build(s);
		} catch (SaxonApiException e) {
			String m = e.getMessage();
			for (Throwable t = e; t != null; t = t.getCause())
				if (t instanceof org.xml.sax.SAXParseException) {
					org.xml.sax.SAXParseException p = (org.xml.sax.SAXParseException) t;
					m = "line " + p.getLineNumber() + ", column " + p.getColumnNumber() + ": " + p.getMessage();
					break;
				}
			throw new DTSDiscoveryException(uri, m, e);
		}
	}

	/** The document element of a document node. */
	public static XdmNode documentElement(XdmNode doc) {
		if (doc == null)
			return null;
		if (doc.getNodeKind() == XdmNodeKind.ELEMENT)
			return doc;
		XdmSequenceIterator it = doc.axisIterator(Axis.CHILD);
		while (it.hasNext()) {
			XdmNode n = (XdmNode) it.next();
			if (n.getNodeKind() == XdmNodeKind.ELEMENT)
				return n;
		}
		return null;
	}

	/** The documents a document refers to: imports, includes, linkbase and schema references, locators, role and arcrole references. */
	private List<URI> references(XdmNode el, URI base, String kind) {
		List<URI> l = new ArrayList<URI>();
		collectReferences(el, base, kind, l);
		return l;
	}

	private void collectReferences(XdmNode n, URI base, String kind, List<URI> l) {
		XdmSequenceIterator it = n.axisIterator(Axis.DESCENDANT_OR_SELF);
		net.sf.saxon.s9api.QName href = new net.sf.saxon.s9api.QName(XLINK, "href");
		net.sf.saxon.s9api.QName xtype = new net.sf.saxon.s9api.QName(XLINK, "type");
		net.sf.saxon.s9api.QName schemaLocation = new net.sf.saxon.s9api.QName("schemaLocation");
		while (it.hasNext()) {
			XdmNode e = (XdmNode) it.next();
			if (e.getNodeKind() != XdmNodeKind.ELEMENT)
				continue;
			String ns = e.getNodeName().getNamespaceURI();
			String ln = e.getNodeName().getLocalName();
			String target = null;
			if (XS.equals(ns) && ("import".equals(ln) || "include".equals(ln) || "redefine".equals(ln)))
				target = e.getAttributeValue(schemaLocation);
			else if ("simple".equals(e.getAttributeValue(xtype)) || "locator".equals(e.getAttributeValue(xtype)))
				target = e.getAttributeValue(href);
			if (target == null || target.trim().isEmpty())
				continue;
			try {
				URI r = baseOf(e, base).resolve(new URI(target.trim().replace(" ", "%20")));
				if ("locator".equals(e.getAttributeValue(xtype)) && "instance".equals(kind) && r.getSchemeSpecificPart().equals(base.getSchemeSpecificPart()))
					continue;
				l.add(r);
			} catch (java.net.URISyntaxException x) {
				finding(new XBRLValidationException(512, "Invalid reference \"" + target + "\"", base));
			}
		}
	}

	/** The base URI of an element (xml:base aware through Saxon). */
	private static URI baseOf(XdmNode e, URI doc) {
		URI b = e.getBaseURI();
		return b == null ? doc : b;
	}

	private void collectSubstitutionGroups(XdmNode schema) {
		String tns = schema.getAttributeValue(new net.sf.saxon.s9api.QName("targetNamespace"));
		XdmSequenceIterator it = schema.axisIterator(Axis.CHILD, new net.sf.saxon.s9api.QName(XS, "element"));
		while (it.hasNext()) {
			XdmNode e = (XdmNode) it.next();
			String n = e.getAttributeValue(new net.sf.saxon.s9api.QName("name"));
			String sg = e.getAttributeValue(new net.sf.saxon.s9api.QName("substitutionGroup"));
			if (n == null || sg == null)
				continue;
			sg = sg.trim();
			int c = sg.indexOf(':');
			String prefix = c < 0 ? "" : sg.substring(0, c);
			String uri = null;
			XdmSequenceIterator ns = e.axisIterator(Axis.NAMESPACE);
			while (ns.hasNext()) {
				XdmNode b = (XdmNode) ns.next();
				String p = b.getNodeName() == null ? "" : b.getNodeName().getLocalName();
				if (p.equals(prefix))
					uri = b.getStringValue();
			}
			substitutionHeads.put(new QName(tns == null ? "" : tns, n), new QName(uri == null ? "" : uri, sg.substring(c + 1)));
		}
	}

	/** The model object for a global element declaration: an item, a tuple or a plain element definition. */
	public XMLElementDefinition newElementDefinition(QName element) {
		Set<QName> seen = new HashSet<QName>();
		QName q = key(element);
		while (q != null && seen.add(q)) {
			QName h = substitutionHeads.get(q);
			if (h == null)
				h = StandardSchemas.getStandardHead(q);
			if (h == null) {
				XMLElementDefinition known = concepts.get(q);
				if (known != null && known.getSubstitutionGroup() != null)
					h = key(known.getSubstitutionGroup());
			}
			if (h == null)
				break;
			if (StandardSchemas.ITEM.getNamespaceURI().equals(h.getNamespaceURI()) && "item".equals(h.getLocalPart()))
				return new XBRLItem(this);
			if (StandardSchemas.TUPLE.getNamespaceURI().equals(h.getNamespaceURI()) && "tuple".equals(h.getLocalPart()))
				return new XBRLTuple(this);
			q = key(h);
		}
		return new XMLElementDefinition(this);
	}

	/** The prefix an element binds to a namespace (the first one), "" when none. */
	public String prefixFor(XdmNode el, String namespace) {
		XdmSequenceIterator it = el.axisIterator(Axis.NAMESPACE);
		String found = null;
		while (it.hasNext()) {
			XdmNode ns = (XdmNode) it.next();
			String p = ns.getNodeName() == null ? "" : ns.getNodeName().getLocalName();
			if (ns.getStringValue().equals(namespace) && !p.isEmpty() && found == null)
				found = p;
		}
		return found == null ? "" : found;
	}

	/** Resolves the locators, resources and arcs of an extended link into relationships. */
	private void resolveLink(XBRLExtendedLink l) {
		addExtendedLink(l);
		Map<String, List<XMLFragment>> byLabel = new HashMap<String, List<XMLFragment>>();
		URI docURI = l.getDocumentURI();
		String role = l.getAttributeValue(XBRLExtendedLink.xlinkRole);
		if (role != null)
			useRole(role.trim(), l);
		for (XMLFragment c : l.getChildren()) {
			String t = c.getAttributeValue(XBRLExtendedLink.xlinkType);
			String label = c.getAttributeValue(XBRLExtendedLink.xlinkLabel);
			if ("resource".equals(t) && c instanceof XBRLResource) {
				addResource((XBRLResource) c);
				String r = c.getAttributeValue(XBRLExtendedLink.xlinkRole);
				if (r != null)
					useRole(r.trim(), c);
				add(byLabel, label, c);
			} else if ("locator".equals(t)) {
				String href = c.getAttributeValue(XBRLExtendedLink.xlinkHref);
				XMLFragment target = href == null ? null : resolveHref(href.trim(), docURI, c);
				if (target == null) {
					if (href == null || !isStandardHref(href.trim(), docURI))
						finding(new XBRLValidationException(320, "The locator " + label + " points to \"" + href + "\", which does not resolve to an element of the DTS", c));
				} else {
					locatorTargets.put(c, target);
					add(byLabel, label, target);
				}
			}
		}
		for (XMLFragment arc : l.getChildren()) {
			if (!"arc".equals(arc.getAttributeValue(XBRLExtendedLink.xlinkType)))
				continue;
			String arcrole = arc.getAttributeValue(XBRLExtendedLink.xlinkArcrole);
			if (arcrole == null) {
				finding(new XBRLValidationException(321, "An arc without xlink:arcrole", arc));
				continue;
			}
			XBRLArcroleType at = useArcrole(arcrole.trim(), arc);
			String from = arc.getAttributeValue(XBRLExtendedLink.xlinkFrom);
			String to = arc.getAttributeValue(XBRLExtendedLink.xlinkTo);
			List<XMLFragment> fl = byLabel.get(from);
			List<XMLFragment> tl = byLabel.get(to);
			if (fl == null || tl == null) {
				finding(new XBRLValidationException(322, "The arc from \"" + from + "\" to \"" + to + "\" names a label that is not in its extended link", arc));
				continue;
			}
			for (XMLFragment f : fl)
				for (XMLFragment t : tl)
					l.getRelationshipList().add(new XBRLRelationship(l, arc, f, t, at));
		}
		DTSBase b = l.getDTSBase();
		if (b != null)
			b.invalidate();
	}

	private static void add(Map<String, List<XMLFragment>> m, String k, XMLFragment f) {
		if (k == null)
			return;
		List<XMLFragment> l = m.get(k);
		if (l == null)
			m.put(k, l = new ArrayList<XMLFragment>());
		if (!l.contains(f))
			l.add(f);
	}

	/** The element an xlink:href points to, relative to a document; null when it does not resolve. */
	public XMLFragment resolveHref(String href, URI base, XMLFragment context) {
		try {
			URI u = base == null ? new URI(href) : base.resolve(new URI(href.replace(" ", "%20")));
			String fragment = u.getFragment();
			URI doc = normalize(u);
			XBRLDocument d = documents.get(doc);
			if (d == null || fragment == null)
				return null;
			return pointer(d, fragment);
		} catch (java.net.URISyntaxException | IllegalArgumentException e) {
			return null;
		}
	}

	private boolean isStandardHref(String href, URI base) {
		try {
			URI u = base == null ? new URI(href) : base.resolve(new URI(href.replace(" ", "%20")));
			return StandardSchemas.isStandard(normalize(u));
		} catch (java.net.URISyntaxException | IllegalArgumentException e) {
			return false;
		}
	}

	/** Resolves a shorthand (id) or element() scheme pointer in a document. */
	private XMLFragment pointer(XBRLDocument d, String fragment) {
		Map<String, XMLFragment> ids = idIndex.get(d);
		if (ids == null) {
			ids = new HashMap<String, XMLFragment>();
			index(d.getDocumentRootNode(), ids);
			idIndex.put(d, ids);
		}
		fragment = fragment.trim();
		if (!fragment.startsWith("element(")) {
			XMLFragment f = ids.get(fragment);
			if (f == null) {
				// elements added since the index was made
				ids.clear();
				index(d.getDocumentRootNode(), ids);
				f = ids.get(fragment);
			}
			return f;
		}
		String p = fragment.substring("element(".length(), fragment.endsWith(")") ? fragment.length() - 1 : fragment.length());
		String[] steps = p.split("/");
		XMLFragment cur;
		int i;
		if (steps[0].isEmpty()) {
			if (steps.length < 2 || !"1".equals(steps[1]))
				return null;
			cur = d.getDocumentRootNode();
			i = 2;
		} else {
			cur = ids.get(steps[0]);
			i = 1;
		}
		for (; cur != null && i < steps.length; i++) {
			try {
				cur = cur.getNthElement(Integer.parseInt(steps[i]) - 1);
			} catch (NumberFormatException e) {
				return null;
			}
		}
		return cur;
	}

	private static void index(XMLFragment f, Map<String, XMLFragment> ids) {
		if (f == null)
			return;
		String id = f.getId();
		if (id != null && !ids.containsKey(id.trim()))
			ids.put(id.trim(), f);
		for (XMLFragment c : f.getChildren())
			index(c, ids);
	}

	/** The element a locator of a link points to (after loading), or null. */
	public XMLFragment resolveLocator(XBRLExtendedLink link, XMLFragment locator) {
		XMLFragment t = locatorTargets.get(locator);
		if (t == null) {
			String href = locator.getAttributeValue(XBRLExtendedLink.xlinkHref);
			if (href != null) {
				t = resolveHref(href, link.getDocumentURI(), locator);
				if (t != null)
					locatorTargets.put(locator, t);
			}
		}
		return t;
	}

	/** Records the target of a locator made in memory. */
	public void registerLocator(XBRLExtendedLink link, XMLFragment locator, XMLFragment target) {
		locatorTargets.put(locator, target);
	}

	/** Resolves the footnote links of an instance (its extended links) into relationships. */
	public void resolveInstanceLinks(XBRLInstance instance) {
		XMLFragment root = instance.getDocumentRootNode();
		if (root == null)
			return;
		idIndex.remove(instance);
		int firstResource = resources.size();
		for (XMLFragment c : root.getChildren())
			if (c instanceof XBRLExtendedLink)
				resolveLink((XBRLExtendedLink) c);
		List<XBRLResource> added = getResources().subList(firstResource, resources.size());
		if (!added.isEmpty()) {
			events.firePropertyChange("ResourceStart", null, null);
			for (XBRLResource r : added)
				events.firePropertyChange("ResourceAdd", null, r);
			events.firePropertyChange("ResourceEnd", null, null);
		}
	}

	/** DTS checks on the concepts of new schemas: items need a period type; calculation arcs join numeric items. */
	private void checkConcepts(List<XBRLDocument> docs) {
		for (XBRLDocument d : docs) {
			if (!(d instanceof XBRLTaxonomy))
				continue;
			for (XMLElementDefinition e : ((XBRLTaxonomy) d).getElementDefinitions()) {
				if (e instanceof XBRLItem && ((XBRLItem) e).getPeriodType() == XBRLItem.PeriodType.UNDEFINED_PERIOD_TYPE)
					finding(new XBRLValidationException(301, "The item " + e.getQName() + " has no xbrli:periodType", e));
				QName t = e.getAttributeQNameValue(XMLElementDefinition.type);
				if (t != null && getTypeDefinitionOrNull(t) == null)
					finding(new XBRLValidationException(302, "The type " + t + " of " + e.getQName() + " is not defined in the DTS", e));
			}
		}
		for (String a : new String[] { ARCROLE_SUMMATION_ITEM, ARCROLE_SUMMATION_ITEM_11 }) {
			XBRLArcroleType at = arcrolesByURI.get(a);
			if (at == null)
				continue;
			for (XBRLRelationship r : getRelationships(at)) {
				if (!(r.getFrom() instanceof XBRLItem) || !((XBRLItem) r.getFrom()).isNumeric() || !(r.getTo() instanceof XBRLItem)
						|| !((XBRLItem) r.getTo()).isNumeric())
					finding(new XBRLValidationException(303, "The summation-item relationship " + r + " does not join two numeric items", r.getArc()));
				else if (r.getWeight() == 0)
					finding(new XBRLValidationException(304, "The summation-item relationship " + r + " has weight 0", r.getArc()));
			}
		}
	}

	// ------------------------------------------------------------------ documents

	/** Adds a document (read or made in memory) to the DTS. */
	public void addDocument(XBRLDocument d) {
		if (d.getDocumentURI() != null)
			documents.put(normalize(d.getDocumentURI()), d);
		idIndex.remove(d);
	}

	/** Adds a taxonomy read in another container: its declarations become part of this DTS. */
	public void addDocumentToDTS(XBRLTaxonomy t) {
		addDocument(t);
		for (XMLElementDefinition d : t.getElementDefinitions()) {
			d.setContainer(this);
			concepts.put(key(d.getQName()), d);
			events.firePropertyChange("ConceptAdd", null, d);
		}
		for (XBRLRoleType r : t.getRoleTypes())
			addRoleType(r);
	}

	/** The document of a URI, or null. */
	public XMLDocumentURI cacheGet(URI uri) {
		return documents.get(normalize(uri));
	}

	public URI getRootURI() {
		return rootURIs.isEmpty() ? null : rootURIs.get(0);
	}

	public URI[] getRootURIs() {
		return rootURIs.toArray(new URI[0]);
	}

	private List<URI> urisOf(Class<?> c) {
		List<URI> l = new ArrayList<URI>();
		for (Map.Entry<URI, XBRLDocument> e : documents.entrySet())
			if (c.isInstance(e.getValue()))
				l.add(e.getKey());
		return l;
	}

	public Iterator<URI> getTaxonomyURIs() {
		return urisOf(XBRLTaxonomy.class).iterator();
	}

	public Iterator<URI> getLinkbaseURIs() {
		return urisOf(XBRLLinkbase.class).iterator();
	}

	public int getNumberOfTaxonomyURIs() {
		return urisOf(XBRLTaxonomy.class).size();
	}

	public int getNumberOfLinkbaseURIs() {
		return urisOf(XBRLLinkbase.class).size();
	}

	/** The standard schemas the DTS references (known, not read). */
	public Iterator<URI> getStandardURIs() {
		return new ArrayList<URI>(standardDocuments).iterator();
	}

	public XBRLTaxonomy getTaxonomyByURI(URI uri) {
		XMLDocumentURI d = cacheGet(uri);
		return d instanceof XBRLTaxonomy ? (XBRLTaxonomy) d : null;
	}

	public XBRLLinkbase getLinkbaseByURI(URI uri) {
		XMLDocumentURI d = cacheGet(uri);
		return d instanceof XBRLLinkbase ? (XBRLLinkbase) d : null;
	}

	public Iterator<XBRLTaxonomy> getTaxonomyByNamespace(String namespace) {
		List<XBRLTaxonomy> l = new ArrayList<XBRLTaxonomy>();
		for (XBRLDocument d : documents.values())
			if (d instanceof XBRLTaxonomy && namespace.equals(((XBRLTaxonomy) d).getTargetNamespace()))
				l.add((XBRLTaxonomy) d);
		return l.iterator();
	}

	/** A few lines about the entry points: their URIs and kinds, and the size of the DTS. */
	public String[] getInformationAboutEntryPoint() {
		List<String> l = new ArrayList<String>();
		for (URI u : rootURIs) {
			XBRLDocument d = documents.get(u);
			l.add("Entry point: " + u + (d == null ? "" : " (" + d.getDTSDocumentTypeName() + ")"));
		}
		l.add("Schemas: " + getNumberOfTaxonomyURIs() + ", linkbases: " + getNumberOfLinkbaseURIs() + ", concepts: " + concepts.size());
		return l.toArray(new String[0]);
	}

	/** Empties the container. */
	public void clear() {
		rootURIs.clear();
		documents.clear();
		standardDocuments.clear();
		idIndex.clear();
		concepts.clear();
		substitutionHeads.clear();
		links.clear();
		bases.clear();
		locatorTargets.clear();
		resources.clear();
		resourceCodes.clear();
		processors.clear();
		usedRoles.clear();
		usedArcroles.clear();
		underEvaluation = null;
		dtsFindings.clear();
		report.clear();
		setStatus(Status.CLEARED);
	}

	/** Forgets the cached comparison results (none are kept by this container). */
	public void clearEqualsCaches() {
		idIndex.clear();
	}

	// ------------------------------------------------------------------ concepts and types

	/** The global element declaration of a name (also the heads declared by the standard schemas), or null. */
	public XMLElementDefinition getConcept(QName name) {
		if (name == null)
			return null;
		XMLElementDefinition d = concepts.get(key(name));
		return d != null ? d : standardElements.get(key(name));
	}

	/** Registers an element declared by a standard schema (not listed among the concepts). */
	public void addStandardElement(XMLElementDefinition d) {
		standardElements.put(key(d.getQName()), d);
	}

	/** The substitution group head of an element, or null. */
	public QName getSubstitutionHead(QName element) {
		QName k = key(element);
		QName h = substitutionHeads.get(k);
		if (h == null)
			h = StandardSchemas.getStandardHead(k);
		if (h == null) {
			XMLElementDefinition d = getConcept(k);
			if (d != null)
				h = d.getSubstitutionGroup();
		}
		return h;
	}

	/** The global element declarations of the DTS. */
	public Collection<XMLElementDefinition> getConcepts() {
		return concepts.values();
	}

	public Iterator<XBRLItem> getItemDeclarations() {
		List<XBRLItem> l = new ArrayList<XBRLItem>();
		for (XMLElementDefinition e : concepts.values())
			if (e instanceof XBRLItem)
				l.add((XBRLItem) e);
		return l.iterator();
	}

	public Iterator<XBRLTuple> getTupleDeclarations() {
		List<XBRLTuple> l = new ArrayList<XBRLTuple>();
		for (XMLElementDefinition e : concepts.values())
			if (e instanceof XBRLTuple)
				l.add((XBRLTuple) e);
		return l.iterator();
	}

	public void addTypeDefinition(XBRLXSDTypeDefinition t) {
		types.put(key(t.getName()), t);
	}

	private XBRLXSDTypeDefinition getTypeDefinitionOrNull(QName name) {
		XBRLXSDTypeDefinition t = types.get(key(name));
		if (t == null) {
			t = StandardSchemas.registryType(this, name);
			if (t != null)
				types.put(key(name), t);
		}
		return t;
	}

	/** The type of a name; an unknown name gives a type derived from xs:anyType. */
	public XBRLXSDTypeDefinition getTypeDefinition(QName name) {
		XBRLXSDTypeDefinition t = getTypeDefinitionOrNull(name);
		return t != null ? t : new XBRLXSDTypeDefinition(this, name, XBRLXSDTypeDefinition.anyType);
	}

	// ------------------------------------------------------------------ roles and arcroles

	/** Registers a role type and returns its code. */
	public int addRoleType(XBRLRoleType r) {
		if (roleTypes.contains(r))
			return r.getCode();
		r.setCode(roleTypes.size());
		roleTypes.add(r);
		String u = r.getRoleAndArcroleURI();
		if (u != null && (!rolesByURI.containsKey(u) || rolesByURI.get(u).isStandard()))
			rolesByURI.put(u, r);
		return r.getCode();
	}

	/** Registers an arcrole type and returns its code. */
	public int addArcroleType(XBRLArcroleType a) {
		if (arcroleTypes.contains(a))
			return a.getCode();
		a.setContainer(this);
		a.setCode(arcroleTypes.size());
		arcroleTypes.add(a);
		String u = a.getRoleAndArcroleURI();
		if (u != null && (!arcrolesByURI.containsKey(u) || arcrolesByURI.get(u).isStandard()))
			arcrolesByURI.put(u, a);
		return a.getCode();
	}

	/** Removes an arcrole type from the container (its code is not reused). */
	public void delArcroleType(XBRLArcroleType a) {
		String u = a.getRoleAndArcroleURI();
		if (u != null && arcrolesByURI.get(u) == a)
			arcrolesByURI.remove(u);
		int i = arcroleTypes.indexOf(a);
		if (i >= 0)
			arcroleTypes.set(i, null);
	}

	/** The role types of the DTS with a URI (declared, standard, or made for a used role). */
	public List<XBRLRoleType> getRoleType(String uri) {
		List<XBRLRoleType> l = new ArrayList<XBRLRoleType>();
		for (XBRLRoleType r : roleTypes)
			if (r != null && uri.equals(r.getRoleAndArcroleURI()))
				l.add(r);
		return l;
	}

	public List<XBRLArcroleType> getArcroleType(String uri) {
		List<XBRLArcroleType> l = new ArrayList<XBRLArcroleType>();
		for (XBRLArcroleType a : arcroleTypes)
			if (a != null && uri.equals(a.getRoleAndArcroleURI()))
				l.add(a);
		return l;
	}

	public Iterator<XBRLArcroleType> getArcroleTypes() {
		List<XBRLArcroleType> l = new ArrayList<XBRLArcroleType>();
		for (XBRLArcroleType a : arcroleTypes)
			if (a != null)
				l.add(a);
		return l.iterator();
	}

	public Iterator<XBRLRoleType> getRoleTypes() {
		return new ArrayList<XBRLRoleType>(roleTypes).iterator();
	}

	/**
	 * The role type of a URI: the declared or standard one; for a URI the DTS does not declare,
	 * a role type made for it (so that every role used in a link has a type).
	 */
	public synchronized XBRLRoleType getStaticRoleTypeByURI(String uri) {
		if (uri == null)
			return null;
		XBRLRoleType r = rolesByURI.get(uri);
		if (r == null) {
			r = new XBRLRoleType(this, uri, null);
			addRoleType(r);
		}
		return r;
	}

	/** The arcrole type of a URI: declared, standard, or made for it. */
	public synchronized XBRLArcroleType getStaticArcroleTypeByURI(String uri) {
		if (uri == null)
			return null;
		XBRLArcroleType a = arcrolesByURI.get(uri);
		if (a == null) {
			a = new XBRLArcroleType(this, uri, null, "any");
			addArcroleType(a);
		}
		return a;
	}

	/** The role type of a code, or null. */
	public XBRLRoleType getRoleTypeByCode(int code) {
		return code >= 0 && code < roleTypes.size() ? roleTypes.get(code) : null;
	}

	private static boolean isStandardURI(String uri) {
		return uri.startsWith("http://www.xbrl.org/2003/") || uri.startsWith("http://xbrl.org/int/dim/") || uri.startsWith("http://www.xbrl.org/2008/")
				|| uri.startsWith("http://xbrl.org/arcrole/") || uri.startsWith("http://xbrl.org/role/") || uri.startsWith("http://www.xbrl.org/20")
				|| uri.startsWith("http://xbrl.org/20") || uri.startsWith("https://xbrl.org/");
	}

	private XBRLRoleType useRole(String uri, XMLFragment where) {
		usedRoles.add(uri);
		if (!rolesByURI.containsKey(uri) && !isStandardURI(uri))
			finding(new XBRLValidationException(310, "The role " + uri + " is used but not declared by a link:roleType of the DTS", where));
		return getStaticRoleTypeByURI(uri);
	}

	private XBRLArcroleType useArcrole(String uri, XMLFragment where) {
		usedArcroles.add(uri);
		if (!arcrolesByURI.containsKey(uri) && !isStandardURI(uri))
			finding(new XBRLValidationException(311, "The arcrole " + uri + " is used but not declared by a link:arcroleType of the DTS", where));
		return getStaticArcroleTypeByURI(uri);
	}

	public boolean isRoleTypeUsed(String uri) {
		return usedRoles.contains(uri);
	}

	public boolean isArcroleTypeUsed(String uri) {
		return usedArcroles.contains(uri);
	}

	/** The default xlink:role of a resource element (label, reference, footnote), or null. */
	public String getDefaultResourceRole(QName resource) {
		if (resource == null)
			return null;
		if (LabelLinkbase.lbResource.equals(resource))
			return "http://www.xbrl.org/2003/role/label";
		if (ReferenceLinkbase.lbResource.equals(resource))
			return "http://www.xbrl.org/2003/role/reference";
		if (FootnoteLinkbase.lbResource.equals(resource))
			return "http://www.xbrl.org/2003/role/footnote";
		if (GenericLinkbase.generic_label_resource.equals(resource))
			return "http://www.xbrl.org/2008/role/label";
		if (GenericLinkbase.generic_reference_resource.equals(resource))
			return "http://www.xbrl.org/2008/role/reference";
		return null;
	}

	public boolean isC11LoadedInDTS() {
		return standardDocuments.contains(URI.create("https://xbrl.org/2023/calculation-1.1.xsd")) || usedArcroles.contains(ARCROLE_SUMMATION_ITEM_11);
	}

	/** Whether Calculations 1.1 checking is selected (flag 0x100, or C11 in the DTS). */
	public boolean isC11ValidationEnabled() {
		return (whatToValidate & 0x100) != 0 || isC11LoadedInDTS();
	}

	public boolean isAssertionSeverityLoadedInDTS() {
		return standardDocuments.contains(URI.create("http://www.xbrl.org/2016/assertion-severity.xsd"))
				|| usedArcroles.contains("http://xbrl.org/arcrole/2016/assertion-unsatisfied-severity");
	}

	public boolean isAssertionSeverity2_0LoadedInDTS() {
		return standardDocuments.contains(URI.create("http://www.xbrl.org/2022/assertion-severity-2022.xsd"))
				|| usedArcroles.contains("http://xbrl.org/arcrole/2022/assertion-unsatisfied-severity");
	}

	// ------------------------------------------------------------------ bases and relationships

	/** Registers an extended link with its base. */
	public void addExtendedLink(XBRLExtendedLink l) {
		if (!links.contains(l))
			links.add(l);
		DTSBase b = getOrCreateBase(l.getNodeName(), l.getRoleType());
		b.addExtendedLink(l);
	}

	/** Forgets an extended link removed from its document. */
	public void removeExtendedLink(XBRLExtendedLink l) {
		links.remove(l);
		Map<XBRLRoleType, DTSBase> m = bases.get(key(l.getNodeName()));
		if (m != null)
			for (DTSBase b : m.values())
				b.removeExtendedLink(l);
	}

	private synchronized DTSBase getOrCreateBase(QName lbType, XBRLRoleType role) {
		QName k = key(lbType);
		Map<XBRLRoleType, DTSBase> m = bases.get(k);
		if (m == null)
			bases.put(k, m = new LinkedHashMap<XBRLRoleType, DTSBase>());
		DTSBase b = m.get(role);
		if (b == null)
			m.put(role, b = new DTSBase(this, lbType, role));
		return b;
	}

	/** The base of a link element and role; made (empty) when the DTS has no such link yet. */
	public DTSBase getBase(QName lbType, XBRLRoleType role) {
		if (lbType == null || role == null)
			return null;
		return getOrCreateBase(lbType, role);
	}

	/** The base of a link element and the role of a code. */
	public DTSBase getBase(QName lbType, int roleCode) {
		return getBase(lbType, getRoleTypeByCode(roleCode));
	}

	/** Whether the DTS has a link of this element and role. */
	public boolean isBaseDefined(QName lbType, XBRLRoleType role) {
		Map<XBRLRoleType, DTSBase> m = bases.get(key(lbType));
		if (m == null || role == null)
			return false;
		DTSBase b = m.get(role);
		return b != null && b.getExtendedLinks().hasNext();
	}

	public boolean isBaseDefined(QName lbType, int roleCode) {
		return isBaseDefined(lbType, getRoleTypeByCode(roleCode));
	}

	/** The link elements of the DTS's extended links. */
	public Iterator<QName> getBaseTypes() {
		List<QName> l = new ArrayList<QName>();
		for (Map.Entry<QName, Map<XBRLRoleType, DTSBase>> e : bases.entrySet())
			for (DTSBase b : e.getValue().values())
				if (b.getExtendedLinks().hasNext()) {
					l.add(b.getLinkbaseType());
					break;
				}
		return l.iterator();
	}

	/** The roles of the links of an element. */
	public Iterator<XBRLRoleType> getBaseRoles(QName lbType) {
		List<XBRLRoleType> l = new ArrayList<XBRLRoleType>();
		Map<XBRLRoleType, DTSBase> m = bases.get(key(lbType));
		if (m != null)
			for (DTSBase b : m.values())
				if (b.getExtendedLinks().hasNext())
					l.add(b.getRole());
		return l.iterator();
	}

	/** All bases of the DTS. */
	public List<DTSBase> getBases() {
		List<DTSBase> l = new ArrayList<DTSBase>();
		for (Map<XBRLRoleType, DTSBase> m : bases.values())
			l.addAll(m.values());
		return l;
	}

	/** Called when the relationships of a base change. */
	public void relationshipsChanged(DTSBase b) {
		if (b != null)
			b.invalidate();
	}

	/** The effective relationships of an arcrole in all bases. */
	public List<XBRLRelationship> getRelationships(XBRLArcroleType arcrole) {
		List<XBRLRelationship> l = new ArrayList<XBRLRelationship>();
		for (DTSBase b : getBases())
			if (b.isBaseSetDefined(arcrole))
				for (XBRLRelationship r : b.getBaseSet(arcrole))
					l.add(r);
		return l;
	}

	/** The effective relationships from (or to) an element, of an arcrole (null: any) in a base (null: any). */
	public List<XBRLRelationship> findRelationships(XMLFragment f, boolean from, XBRLArcroleType arcrole, DTSBase base) {
		List<XBRLRelationship> l = new ArrayList<XBRLRelationship>();
		List<DTSBase> bl = base != null ? java.util.Collections.singletonList(base) : getBases();
		for (DTSBase b : bl) {
			if (arcrole != null) {
				if (b.isBaseSetDefined(arcrole)) {
					DTSBaseSet s = b.getBaseSet(arcrole);
					l.addAll(from ? s.getFromRelationships(f) : s.getToRelationships(f));
				}
			} else
				for (DTSBaseSet s : b.getBaseSets())
					l.addAll(from ? s.getFromRelationships(f) : s.getToRelationships(f));
		}
		return l;
	}

	/** The label resources of an element: link:label by concept-label and generic labels by element-label relationships. */
	public List<XBRLResource> getLabelResources(XMLFragment element) {
		return resourcesOf(element, ARCROLE_CONCEPT_LABEL, "http://xbrl.org/arcrole/2008/element-label");
	}

	/** The reference resources of an element: by concept-reference and element-reference relationships. */
	public List<XBRLResource> getReferenceResources(XMLFragment element) {
		return resourcesOf(element, ARCROLE_CONCEPT_REFERENCE, "http://xbrl.org/arcrole/2008/element-reference");
	}

	private List<XBRLResource> resourcesOf(XMLFragment element, String... arcroles) {
		List<XBRLResource> l = new ArrayList<XBRLResource>();
		for (String a : arcroles) {
			XBRLArcroleType at = arcrolesByURI.get(a);
			if (at == null)
				continue;
			for (XBRLRelationship r : findRelationships(element, true, at, null))
				if (r.getTo() instanceof XBRLResource && !l.contains(r.getTo()))
					l.add((XBRLResource) r.getTo());
		}
		return l;
	}

	/**
	 * The text of the label of an element with a role (null: the standard label role) in a
	 * language (null: any): an exact language match first, then a language with the same
	 * primary tag, then any language. Null when the element has no label of the role.
	 */
	public String getLabel(XMLFragment element, String role, String lang) {
		String std = "http://www.xbrl.org/2003/role/label";
		String gen = "http://www.xbrl.org/2008/role/label";
		if (role == null)
			role = std;
		XBRLResource best = null;
		int bestScore = -1;
		for (XBRLResource r : getLabelResources(element)) {
			XBRLRoleType rt = r.getRoleType();
			String rr = rt == null ? null : rt.getRoleAndArcroleURI();
			boolean roleMatch = role.equals(rr) || (std.equals(role) && gen.equals(rr)) || (gen.equals(role) && std.equals(rr));
			if (!roleMatch)
				continue;
			String l = r.getLang();
			int score = role.equals(rr) ? 11 : 1;
			if (lang != null && l != null) {
				if (l.equalsIgnoreCase(lang))
					score += 2;
				else if (l.split("-")[0].equalsIgnoreCase(lang.split("-")[0]))
					score += 1;
			}
			if (score > bestScore) {
				best = r;
				bestScore = score;
			}
		}
		return best == null ? null : best.getStringValue().trim();
	}

	/** The languages of the labels in the DTS. */
	public java.util.SortedSet<String> getLabelLanguages() {
		java.util.SortedSet<String> s = new java.util.TreeSet<String>();
		for (XBRLResource r : getResources())
			if (r instanceof com.elbeno.xbrl.om.exLinks.XBRLLabelResource && r.getLang() != null)
				s.add(r.getLang());
		return s;
	}

	public XBRLlrrAndRelationshipConstraints getLRRAndRelationshipsConstraintsChecker() {
		return new XBRLlrrAndRelationshipConstraints(this);
	}

	// ------------------------------------------------------------------ resources

	/** Gives a resource made in memory its code and announces it ("ResourceAdd"). */
	public void registerResource(XBRLResource r) {
		if (addResource(r))
			events.firePropertyChange("ResourceAdd", null, r);
	}

	private synchronized boolean addResource(XBRLResource r) {
		if (resourceCodes.containsKey(r))
			return false;
		resourceCodes.put(r, resources.size());
		resources.add(r);
		return true;
	}

	public synchronized Integer getResourceCode(XBRLResource r) {
		return resourceCodes.get(r);
	}

	/** The resource of a code, or null. */
	public synchronized XBRLResource getResource(int code) {
		return code >= 0 && code < resources.size() ? resources.get(code) : null;
	}

	/** The resources of the DTS. */
	public synchronized List<XBRLResource> getResources() {
		return new ArrayList<XBRLResource>(resources);
	}

	// ------------------------------------------------------------------ instance and validation

	/** Records a DTS-level finding (discovery and DTS checks) in the container's report. */
	public void finding(XBRLValidationException e) {
		dtsFindings.add(e);
		report.addException(e);
	}

	/** The DTS-level findings (discovery, links, declarations). */
	public List<XBRLValidationException> getDTSFindings() {
		return new ArrayList<XBRLValidationException>(dtsFindings);
	}

	/** Sets the instance checked by {@link #validate()}; returns the previous one. */
	public XBRLInstance setUnderEvaluationInstance(XBRLInstance instance) {
		XBRLInstance old = underEvaluation;
		underEvaluation = instance;
		return old;
	}

	public XBRLInstance getUnderEvaluationInstance() {
		return underEvaluation;
	}

	/** The findings of loading and of the last validation. */
	public XBRLValidationReport getValidationReport() {
		return report;
	}

	/**
	 * Validates the DTS and the instance under evaluation; the findings are added to the
	 * container's report. The status is VALIDATION meanwhile, then LOADED whatever was found
	 * (ERROR is for a load that failed or was stopped).
	 */
	public XBRLValidationReport validate() {
		setStatus(Status.VALIDATION);
		report.clear();
		for (XBRLValidationException e : dtsFindings)
			report.addException(e);
		if (underEvaluation != null) {
			underEvaluation.validateInstance(report);
			validateWithProcessors(underEvaluation, report);
		}
		setStatus(Status.LOADED);
		return report;
	}

	/**
	 * Validates an instance against this DTS: a new report with the DTS findings and the
	 * instance's. The status is VALIDATION meanwhile, then LOADED.
	 */
	public XBRLValidationReport validate(XBRLInstance instance) {
		setStatus(Status.VALIDATION);
		try {
			XBRLValidationReport r = new XBRLValidationReport(this);
			for (XBRLValidationException e : dtsFindings)
				r.addException(e);
			if (instance != null) {
				instance.validateInstance(r);
				validateWithProcessors(instance, r);
			}
			return r;
		} finally {
			setStatus(Status.LOADED);
		}
	}

	/** Runs the plug-in processors named in the processors-sequence property over the instance. */
	private void validateWithProcessors(XBRLInstance instance, XBRLValidationReport r) {
		String sequence = properties.getProperty(PROCESSORS_SEQUENCE);
		if (sequence == null)
			return;
		for (String name : sequence.split("[,\\s]+")) {
			XBRLPlugInProcessor p = name.isEmpty() ? null : getProcessor(name);
			if (p != null)
				p.validate(instance, r);
		}
	}

	@Override
	public String toString() {
		return name;
	}
}

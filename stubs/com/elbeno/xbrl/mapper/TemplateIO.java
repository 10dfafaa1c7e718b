/* Stand-in for the processing library's mapper: writes and reads mapper templates (.xbrlt), a plain XML format of its own. */
package com.elbeno.xbrl.mapper;

import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.URI;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.xml.XMLConstants;
import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.xml.sax.InputSource;

import com.elbeno.xbrl.mapper.instance.MapperContext;
import com.elbeno.xbrl.mapper.instance.MapperFact;
import com.elbeno.xbrl.mapper.instance.MapperKey;
import com.elbeno.xbrl.mapper.instance.MapperSection;
import com.elbeno.xbrl.mapper.source.MapeableDataSource;
import com.elbeno.xbrl.mapper.source.XBRLDataSource;
import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.errors.DTSDiscoveryException;
import com.elbeno.xbrl.om.errors.XBRLSerializationException;
import com.elbeno.xbrl.om.instance.XBRLEntity;
import com.elbeno.xbrl.om.instance.XBRLInstance;
import com.elbeno.xbrl.om.instance.XBRLPeriod;
import com.elbeno.xbrl.om.instance.XBRLScenario;
import com.elbeno.xbrl.om.instance.XBRLSegment;
import com.elbeno.xbrl.om.instance.XBRLUnit;
import com.elbeno.xbrl.om.taxonomy.XMLElementDefinition;

import net.sf.saxon.s9api.Axis;
import net.sf.saxon.s9api.SaxonApiException;
import net.sf.saxon.s9api.XdmNode;
import net.sf.saxon.s9api.XdmNodeKind;
import net.sf.saxon.s9api.XdmSequenceIterator;

/**
 * The template format: a template element (scheme and company of its "_" entities) holding, in
 * this order, dts (entry points), source (key, class, config file and its maps: map id/point with
 * properties), unit, context (entity, period expressions, segment and scenario as in an instance),
 * key, section and fact elements (type item or tuple, concept, context, unit, source, map
 * identifier; tuples hold their child facts). A source whose configuration file is another file
 * keeps its maps there, in a maps element.
 */
final class TemplateIO {

	static final String NS = "urn:xbrl-mapper:template";

	private TemplateIO() {
	}

	// ------------------------------------------------------------------ writing

	/** Writes the template (and the map files of its sources that have their own). */
	static void write(MapperFileSaveInterface m) throws XBRLSerializationException, MapConfigurationFileException {
		URI uri = m.getUriOfConfigFile();
		if (uri == null)
			throw new XBRLSerializationException("The template has no file to be written to");
		Collection<MapperSection> sections;
		try {
			sections = m.getSections();
		} catch (MapException e) {
			throw new XBRLSerializationException("The sections of the template cannot be written: " + e.getMessage(), e);
		}
		List<MapperSection> sectionList = new ArrayList<MapperSection>(sections);
		for (int i = 0; i < sectionList.size(); i++)
			if (sectionList.get(i).getId() == null)
				sectionList.get(i).setId("s" + (i + 1));
		List<MapperFact> facts = new ArrayList<MapperFact>();
		for (Iterator<MapperFact> it = m.getChildrenFacts(); it.hasNext();)
			facts.add(it.next());

		Map<String, XBRLDataSource> sources = new LinkedHashMap<String, XBRLDataSource>();
		for (String k : m.getSourceKeys())
			sources.put(k, m.getSourceForKey(k));
		Map<String, MapperContext> contexts = new LinkedHashMap<String, MapperContext>();
		for (Iterator<String> it = m.getContextsKeys(); it.hasNext();) {
			String k = it.next();
			contexts.put(k, m.getContextById(k));
		}
		Map<String, XBRLUnit> units = new LinkedHashMap<String, XBRLUnit>();
		for (String k : m.getUnitKeys())
			units.put(k, m.getUnitForKey(k));

		Namespaces ns = new Namespaces();
		for (XBRLUnit u : units.values()) {
			for (QName q : u.getNumerator())
				ns.prefix(q);
			for (QName q : u.getDenominator())
				ns.prefix(q);
		}
		for (MapperSection s : sectionList)
			if (s.getAnchorElement() != null)
				ns.prefix(s.getAnchorElement());
		collectConcepts(facts, ns);

		StringWriter sw = new StringWriter();
		try {
			XMLStreamWriter w = XMLOutputFactory.newInstance().createXMLStreamWriter(sw);
			w.writeStartDocument("UTF-8", "1.0");
			w.setDefaultNamespace(NS);
			w.writeStartElement("", "template", NS);
			w.writeDefaultNamespace(NS);
			for (Map.Entry<String, String> e : ns.prefixes.entrySet()) {
				w.writeNamespace(e.getValue(), e.getKey());
				w.setPrefix(e.getValue(), e.getKey());
			}
			w.writeAttribute("version", MapVersion.V2011.name());
			attribute(w, "scheme", m.getScheme());
			attribute(w, "company", m.getCompany());
			for (String d : m.getDtsURLs()) {
				w.writeEmptyElement(NS, "dts");
				w.writeAttribute("href", d);
			}
			for (Map.Entry<String, XBRLDataSource> e : sources.entrySet())
				writeSource(w, uri, e.getKey(), e.getValue());
			for (Map.Entry<String, XBRLUnit> e : units.entrySet())
				writeUnit(w, ns, e.getKey(), e.getValue());
			for (Map.Entry<String, MapperContext> e : contexts.entrySet())
				writeContext(w, e.getKey(), e.getValue());
			for (String k : m.getKeysKeys()) {
				MapperKey key = m.getKeyForKey(k);
				w.writeEmptyElement(NS, "key");
				w.writeAttribute("name", k);
				attribute(w, "source", key.getSourceKey());
				attribute(w, "map", key.getMapIdentifier());
			}
			for (MapperSection s : sectionList)
				writeSection(w, ns, uri, s);
			for (MapperFact f : facts)
				writeFact(w, ns, f, sources, contexts, units);
			w.writeEndElement();
			w.writeEndDocument();
			w.close();
		} catch (XMLStreamException e) {
			throw new XBRLSerializationException("The template cannot be written: " + e.getMessage(), e);
		}
		writePretty(sw.toString(), uri);
	}

	private static void collectConcepts(Collection<MapperFact> facts, Namespaces ns) {
		for (MapperFact f : facts) {
			if (f.getConceptElement() != null)
				ns.prefix(f.getConceptElement().getQName());
			List<MapperFact> children = new ArrayList<MapperFact>();
			for (Iterator<MapperFact> it = f.getChildrenFacts(); it.hasNext();)
				children.add(it.next());
			collectConcepts(children, ns);
		}
	}

	private static void attribute(XMLStreamWriter w, String name, String value) throws XMLStreamException {
		if (value != null)
			w.writeAttribute(name, value);
	}

	private static void writeSource(XMLStreamWriter w, URI template, String key, XBRLDataSource s) throws XMLStreamException, XBRLSerializationException {
		w.writeStartElement(NS, "source");
		w.writeAttribute("key", key);
		w.writeAttribute("class", s.getClass().getName());
		URI config = s.getConfigFile();
		boolean ownFile = config != null && !config.equals(template) && "file".equals(config.getScheme());
		if (config != null)
			w.writeAttribute("config", relative(template, config));
		if (s instanceof MapeableDataSource) {
			MapeableDataSource ms = (MapeableDataSource) s;
			if (ownFile)
				writeMapsFile(ms, config);
			else
				writeMaps(w, ms);
		}
		w.writeEndElement();
	}

	private static void writeMaps(XMLStreamWriter w, MapeableDataSource s) throws XMLStreamException {
		for (String id : s.getMapIdentifiers()) {
			Properties p = s.getMapProperties(id);
			w.writeStartElement(NS, "map");
			w.writeAttribute("id", id);
			w.writeAttribute("point", s.getPoint(id));
			for (String name : new java.util.TreeSet<String>(p.stringPropertyNames())) {
				w.writeEmptyElement(NS, "property");
				w.writeAttribute("name", name);
				w.writeAttribute("value", p.getProperty(name));
			}
			w.writeEndElement();
		}
	}

	private static void writeMapsFile(MapeableDataSource s, URI file) throws XBRLSerializationException {
		StringWriter sw = new StringWriter();
		try {
			XMLStreamWriter w = XMLOutputFactory.newInstance().createXMLStreamWriter(sw);
			w.writeStartDocument("UTF-8", "1.0");
			w.setDefaultNamespace(NS);
			w.writeStartElement("", "maps", NS);
			w.writeDefaultNamespace(NS);
			writeMaps(w, s);
			w.writeEndElement();
			w.writeEndDocument();
			w.close();
		} catch (XMLStreamException e) {
			throw new XBRLSerializationException("The maps of a source cannot be written: " + e.getMessage(), e);
		}
		writePretty(sw.toString(), file);
	}

	private static void writeUnit(XMLStreamWriter w, Namespaces ns, String key, XBRLUnit u) throws XMLStreamException {
		w.writeStartElement(NS, "unit");
		w.writeAttribute("id", key);
		w.writeStartElement(NS, "numerator");
		for (QName q : u.getNumerator())
			writeText(w, "measure", ns.prefixed(q));
		w.writeEndElement();
		if (!u.getDenominator().isEmpty()) {
			w.writeStartElement(NS, "denominator");
			for (QName q : u.getDenominator())
				writeText(w, "measure", ns.prefixed(q));
			w.writeEndElement();
		}
		w.writeEndElement();
	}

	private static void writeText(XMLStreamWriter w, String name, String text) throws XMLStreamException {
		w.writeStartElement(NS, name);
		w.writeCharacters(text);
		w.writeEndElement();
	}

	private static void writeContext(XMLStreamWriter w, String key, MapperContext c) throws XMLStreamException {
		w.writeStartElement(NS, "context");
		w.writeAttribute("id", key);
		XBRLEntity e = c.getEntity();
		w.writeStartElement(NS, "entity");
		attribute(w, "scheme", e.getScheme());
		attribute(w, "identifier", e.getIdentifier());
		if (e.getSegment() != null && e.getSegment().getNumberOfElements() > 0)
			e.getSegment().write(w);
		w.writeEndElement();
		String[] p = c.getPeriodExpressions();
		w.writeEmptyElement(NS, "period");
		if (p.length == 0)
			w.writeAttribute("forever", "true");
		else if (p.length == 1)
			w.writeAttribute("instant", p[0]);
		else {
			w.writeAttribute("start", p[0]);
			w.writeAttribute("end", p[1]);
		}
		if (c.getScenario() != null && c.getScenario().getNumberOfElements() > 0)
			c.getScenario().write(w);
		w.writeEndElement();
	}

	private static void writeSection(XMLStreamWriter w, Namespaces ns, URI template, MapperSection s) throws XMLStreamException {
		w.writeStartElement(NS, "section");
		w.writeAttribute("id", s.getId());
		attribute(w, "role", s.getAnchorRole());
		if (s.getAnchorElement() != null)
			w.writeAttribute("element", ns.prefixed(s.getAnchorElement()));
		attribute(w, "rule", s.getRuleIdentifier());
		if (s.getDocumentation() != null)
			writeText(w, "documentation", s.getDocumentation());
		for (URI f : s.getFiles()) {
			w.writeEmptyElement(NS, "file");
			w.writeAttribute("href", relative(template, f));
		}
		w.writeEndElement();
	}

	private static void writeFact(XMLStreamWriter w, Namespaces ns, MapperFact f, Map<String, XBRLDataSource> sources,
			Map<String, MapperContext> contexts, Map<String, XBRLUnit> units) throws XMLStreamException, MapConfigurationFileException {
		w.writeStartElement(NS, "fact");
		w.writeAttribute("type", f.getType() == MapperFact.Type.TUPLE ? "tuple" : "item");
		if (f.getConceptElement() == null)
			throw new MapConfigurationFileException("The fact " + f.getMapIdentifier() + " has no concept");
		w.writeAttribute("concept", ns.prefixed(f.getConceptElement().getQName()));
		attribute(w, "map", f.getMapIdentifier());
		if (f.getContext() != null)
			w.writeAttribute("context", keyOf(contexts, f.getContext(), "context", f));
		if (f.getUnit() != null)
			w.writeAttribute("unit", keyOf(units, f.getUnit(), "unit", f));
		if (f.getSource() != null)
			w.writeAttribute("source", keyOf(sources, f.getSource(), "source", f));
		if (f.getSection() != null)
			w.writeAttribute("section", f.getSection().getId());
		w.writeAttribute("multi", Integer.toString(f.getMulti()));
		for (Iterator<MapperFact> it = f.getChildrenFacts(); it.hasNext();)
			writeFact(w, ns, it.next(), sources, contexts, units);
		w.writeEndElement();
	}

	/** The key of the object (the same one, or else an equal one; units: u-equal). */
	private static <T> String keyOf(Map<String, T> map, T o, String what, MapperFact f) throws MapConfigurationFileException {
		for (Map.Entry<String, T> e : map.entrySet())
			if (e.getValue() == o)
				return e.getKey();
		for (Map.Entry<String, T> e : map.entrySet())
			if (o instanceof XBRLUnit ? ((XBRLUnit) o).isUEqual((XBRLUnit) e.getValue()) : o.equals(e.getValue()))
				return e.getKey();
		throw new MapConfigurationFileException("The fact " + f.getMapIdentifier() + " uses a " + what + " the template does not hold");
	}

	private static void writePretty(String xml, URI uri) throws XBRLSerializationException {
		if (!"file".equals(uri.getScheme()))
			throw new XBRLSerializationException("The template can only be written to a file, not to " + uri);
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			org.w3c.dom.Document d = f.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.INDENT, "yes");
			t.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
			t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			File file = new File(uri);
			if (file.getParentFile() != null)
				file.getParentFile().mkdirs();
			t.transform(new DOMSource(d), new StreamResult(file));
		} catch (Exception e) {
			throw new XBRLSerializationException("The file " + uri + " cannot be written: " + e.getMessage(), e);
		}
	}

	/** A URI written relative to the template when both are files. */
	static String relative(URI template, URI u) {
		if (template != null && "file".equals(template.getScheme()) && "file".equals(u.getScheme())) {
			try {
				Path base = Paths.get(template).getParent();
				Path p = Paths.get(u);
				if (base != null && base.getRoot() != null && base.getRoot().equals(p.getRoot()))
					return new URI(null, base.relativize(p).toString().replace(File.separatorChar, '/'), null).toString();
			} catch (Exception e) {
				// written absolute
			}
		}
		return u.toString();
	}

	/** The prefixes of the namespaces used in names (concepts, measures, anchors). */
	private static class Namespaces {
		final Map<String, String> prefixes = new LinkedHashMap<String, String>();

		String prefix(QName q) {
			String uri = q.getNamespaceURI();
			String p = prefixes.get(uri);
			if (p != null)
				return p;
			p = q.getPrefix() == null || q.getPrefix().isEmpty() ? "ns" : q.getPrefix();
			String base = p;
			for (int i = 1; prefixes.containsValue(p) || XMLConstants.XML_NS_PREFIX.equals(p); i++)
				p = base + i;
			prefixes.put(uri, p);
			return p;
		}

		String prefixed(QName q) {
			if (q.getNamespaceURI() == null || q.getNamespaceURI().isEmpty())
				return q.getLocalPart();
			return prefix(q) + ":" + q.getLocalPart();
		}
	}

	// ------------------------------------------------------------------ reading

	/**
	 * Reads a template into the mapper: loads its DTS into the container (unless the container
	 * holds documents already), then its sources, units, contexts, keys, sections and facts.
	 */
	static void read(Mapper mapper, URI uri, DTSContainer dts) throws MapConfigurationFileException {
		XdmNode root;
		try {
			XdmNode doc = dts.getSaxonProcessor().newDocumentBuilder().build(new StreamSource(uri.toString()));
			root = DTSContainer.documentElement(doc);
		} catch (SaxonApiException e) {
			throw new MapConfigurationFileException("The template " + uri + " cannot be read: " + e.getMessage(), e);
		}
		if (root == null || !NS.equals(root.getNodeName().getNamespaceURI()) || !"template".equals(root.getNodeName().getLocalName()))
			throw new MapConfigurationFileException("The file " + uri + " is not a mapper template");

		List<String> hrefs = new ArrayList<String>();
		List<URI> entryPoints = new ArrayList<URI>();
		for (XdmNode d : children(root, "dts")) {
			String href = attr(d, "href");
			hrefs.add(href);
			entryPoints.add(resolve(uri, href));
		}
		if (entryPoints.isEmpty())
			throw new MapConfigurationFileException("The template " + uri + " names no DTS");
		if (dts.getRootURIs().length == 0) {
			try {
				if (dts.load(entryPoints.toArray(new URI[0])) == null)
					throw new MapConfigurationFileException("The loading of the DTS of " + uri + " was stopped");
			} catch (DTSDiscoveryException e) {
				throw new MapConfigurationFileException("The DTS of the template " + uri + " cannot be loaded: " + e.getMessage(), e);
			}
		}

		mapper.createEmptyMapperDoc(attr(root, "scheme"), attr(root, "company"));
		mapper.getMapperDoc().setUriOfConfigFile(uri);
		mapper.getMapperDoc().setDtsURLs(hrefs.toArray(new String[0]));

		for (XdmNode s : children(root, "source"))
			mapper.getMapperDoc().getSources().put(attr(s, "key"), readSource(s, uri, dts));
		for (XdmNode u : children(root, "unit"))
			mapper.getMapperDoc().getUnits().put(attr(u, "id"), readUnit(u, dts));
		LocalDate today = LocalDate.now();
		for (XdmNode c : children(root, "context"))
			mapper.getMapperDoc().getContexts().put(attr(c, "id"), readContext(c, dts, today));
		for (XdmNode k : children(root, "key"))
			mapper.getMapperDoc().getKeys().put(attr(k, "name"), new MapperKey(attr(k, "name"), attr(k, "source"), attr(k, "map")));
		Map<String, MapperSection> sections = new LinkedHashMap<String, MapperSection>();
		for (XdmNode s : children(root, "section")) {
			List<URI> files = new ArrayList<URI>();
			for (XdmNode f : children(s, "file"))
				files.add(resolve(uri, attr(f, "href")));
			MapperSection ms = new MapperSection(dts, attr(s, "id"), files.toArray(new URI[0]));
			ms.setAnchor(attr(s, "role"), attr(s, "element") == null ? null : qname(s, attr(s, "element")));
			ms.setRuleIdentifier(attr(s, "rule"));
			for (XdmNode doc : children(s, "documentation"))
				ms.setDocumentation(doc.getStringValue());
			sections.put(ms.getId(), ms);
			mapper.getMapperDoc().getSections().add(ms);
		}
		for (XdmNode f : children(root, "fact")) {
			MapperFact fact = readFact(f, mapper, dts, sections);
			fact.setMapperParent(mapper);
			mapper.addFact(fact, null);
		}
	}

	private static XBRLDataSource readSource(XdmNode s, URI template, DTSContainer dts) throws MapConfigurationFileException {
		String cls = attr(s, "class");
		XBRLDataSource src;
		try {
			Class<?> c = Class.forName(cls);
			if (!XBRLDataSource.class.isAssignableFrom(c))
				throw new MapConfigurationFileException("The source class " + cls + " is not a data source");
			src = (XBRLDataSource) c.getConstructor().newInstance();
		} catch (ReflectiveOperationException | RuntimeException e) {
			throw new MapConfigurationFileException("The source " + attr(s, "key") + " of class " + cls + " cannot be made: " + e, e);
		}
		String config = attr(s, "config");
		if (config != null)
			src.setConfigFile(resolve(template, config));
		if (src instanceof MapeableDataSource) {
			List<XdmNode> maps = children(s, "map");
			URI cf = src.getConfigFile();
			if (maps.isEmpty() && cf != null && !cf.equals(template) && "file".equals(cf.getScheme()) && new File(cf).isFile()) {
				try {
					XdmNode d = DTSContainer.documentElement(dts.getSaxonProcessor().newDocumentBuilder().build(new StreamSource(cf.toString())));
					maps = children(d, "map");
				} catch (SaxonApiException e) {
					throw new MapConfigurationFileException("The maps file " + cf + " cannot be read: " + e.getMessage(), e);
				}
			}
			for (XdmNode m : maps) {
				Properties p = new Properties();
				for (XdmNode prop : children(m, "property"))
					p.setProperty(attr(prop, "name"), attr(prop, "value"));
				((MapeableDataSource) src).addMap(attr(m, "id"), attr(m, "point"), p);
			}
		}
		return src;
	}

	private static XBRLUnit readUnit(XdmNode u, DTSContainer dts) {
		List<QName> num = new ArrayList<QName>();
		List<QName> den = new ArrayList<QName>();
		for (XdmNode n : children(u, "numerator"))
			for (XdmNode m : children(n, "measure"))
				num.add(qname(m, m.getStringValue()));
		for (XdmNode n : children(u, "denominator"))
			for (XdmNode m : children(n, "measure"))
				den.add(qname(m, m.getStringValue()));
		XBRLUnit unit = new XBRLUnit(dts, num, den);
		unit.setAttribute(XBRLUnit.ID, attr(u, "id"));
		return unit;
	}

	private static MapperContext readContext(XdmNode c, DTSContainer dts, LocalDate today) throws MapConfigurationFileException {
		String id = attr(c, "id");
		XBRLSegment segment = null;
		XBRLScenario scenario = null;
		String scheme = null;
		String identifier = null;
		for (XdmNode e : children(c, "entity")) {
			scheme = attr(e, "scheme");
			identifier = attr(e, "identifier");
			XdmNode s = xbrliChild(e, "segment");
			if (s != null) {
				segment = XBRLSegment.make(dts);
				segment.readFrom(s);
			}
		}
		XdmNode sc = xbrliChild(c, "scenario");
		if (sc != null) {
			scenario = XBRLScenario.make(dts);
			scenario.readFrom(sc);
		}
		String[] expr;
		List<XdmNode> periods = children(c, "period");
		if (periods.isEmpty())
			throw new MapConfigurationFileException("The context " + id + " has no period");
		XdmNode p = periods.get(0);
		if (attr(p, "instant") != null)
			expr = new String[] { attr(p, "instant") };
		else if (attr(p, "start") != null && attr(p, "end") != null)
			expr = new String[] { attr(p, "start"), attr(p, "end") };
		else
			expr = new String[0];
		XBRLPeriod period;
		try {
			period = expr.length == 0 ? new XBRLPeriod(dts, true)
					: expr.length == 1 ? new XBRLPeriod(dts, PeriodExpressions.evaluate(expr[0], today))
							: new XBRLPeriod(dts, PeriodExpressions.evaluate(expr[0], today), PeriodExpressions.evaluate(expr[1], today));
		} catch (MapException e) {
			throw new MapConfigurationFileException("The period of the context " + id + " is not valid: " + e.getMessage(), e);
		}
		MapperContext mc = new MapperContext(dts, new XBRLEntity(dts, scheme, identifier, segment), period, scenario);
		mc.setAttribute(MapperContext.ID, id);
		mc.setPeriodExpressions(expr);
		return mc;
	}

	private static MapperFact readFact(XdmNode f, Mapper mapper, DTSContainer dts, Map<String, MapperSection> sections) throws MapConfigurationFileException {
		MapperFact fact = new MapperFact(mapper, "tuple".equals(attr(f, "type")) ? MapperFact.Type.TUPLE : MapperFact.Type.ITEM);
		QName q = qname(f, attr(f, "concept"));
		XMLElementDefinition concept = q == null ? null : dts.getConcept(q);
		if (concept == null)
			throw new MapConfigurationFileException("The concept " + attr(f, "concept") + " of the fact " + attr(f, "map") + " is not in the DTS");
		fact.setConcept(concept);
		fact.setMapIdentifier(attr(f, "map"));
		fact.setContext(ref(mapper.getMapperDoc().getContexts(), attr(f, "context"), "context", fact));
		fact.setUnit(ref(mapper.getMapperDoc().getUnits(), attr(f, "unit"), "unit", fact));
		fact.setSource(ref(mapper.getMapperDoc().getSources(), attr(f, "source"), "source", fact));
		fact.setSection(ref(sections, attr(f, "section"), "section", fact));
		if (attr(f, "multi") != null) {
			try {
				fact.setMulti(Integer.parseInt(attr(f, "multi").trim()));
			} catch (NumberFormatException e) {
				throw new MapConfigurationFileException("The multi value of the fact " + fact.getMapIdentifier() + " is not a number");
			}
		}
		for (XdmNode c : children(f, "fact")) {
			MapperFact child = readFact(c, mapper, dts, sections);
			fact.addFact(child);
		}
		return fact;
	}

	private static <T> T ref(Map<String, T> map, String key, String what, MapperFact f) throws MapConfigurationFileException {
		if (key == null)
			return null;
		T t = map.get(key);
		if (t == null)
			throw new MapConfigurationFileException("The fact " + f.getMapIdentifier() + " refers to the " + what + " " + key + " the template does not define");
		return t;
	}

	private static URI resolve(URI base, String href) throws MapConfigurationFileException {
		try {
			return base.resolve(new URI(href.trim()));
		} catch (Exception e) {
			throw new MapConfigurationFileException("\"" + href + "\" is not a valid URI", e);
		}
	}

	private static List<XdmNode> children(XdmNode parent, String local) {
		List<XdmNode> l = new ArrayList<XdmNode>();
		XdmSequenceIterator it = parent.axisIterator(Axis.CHILD);
		while (it.hasNext()) {
			XdmNode n = (XdmNode) it.next();
			if (n.getNodeKind() == XdmNodeKind.ELEMENT && NS.equals(n.getNodeName().getNamespaceURI()) && local.equals(n.getNodeName().getLocalName()))
				l.add(n);
		}
		return l;
	}

	private static XdmNode xbrliChild(XdmNode parent, String local) {
		XdmSequenceIterator it = parent.axisIterator(Axis.CHILD);
		while (it.hasNext()) {
			XdmNode n = (XdmNode) it.next();
			if (n.getNodeKind() == XdmNodeKind.ELEMENT && XBRLInstance.XBRLI.equals(n.getNodeName().getNamespaceURI())
					&& local.equals(n.getNodeName().getLocalName()))
				return n;
		}
		return null;
	}

	private static String attr(XdmNode n, String name) {
		return n.getAttributeValue(new net.sf.saxon.s9api.QName(name));
	}

	/** A prefixed name resolved with the namespaces in scope of the element. */
	private static QName qname(XdmNode el, String prefixed) {
		if (prefixed == null)
			return null;
		prefixed = prefixed.trim();
		int i = prefixed.indexOf(':');
		String prefix = i < 0 ? "" : prefixed.substring(0, i);
		XdmSequenceIterator it = el.axisIterator(Axis.NAMESPACE);
		String uri = "";
		while (it.hasNext()) {
			XdmNode ns = (XdmNode) it.next();
			String p = ns.getNodeName() == null ? "" : ns.getNodeName().getLocalName();
			if (p.equals(prefix))
				uri = ns.getStringValue();
		}
		if (prefix.isEmpty() && NS.equals(uri))
			uri = "";
		return new QName(uri, prefixed.substring(i + 1), prefix);
	}
}

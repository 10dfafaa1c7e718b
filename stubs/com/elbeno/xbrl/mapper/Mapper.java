/* Stand-in for the processing library's mapper: a template read or made from an instance, written back, and turned into instances from data. */
package com.elbeno.xbrl.mapper;

import java.math.BigDecimal;
import java.net.URI;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.xml.namespace.QName;

import com.elbeno.xbrl.gui.interfaces.DTSLoadingBarInterface;
import com.elbeno.xbrl.mapper.instance.MapperContext;
import com.elbeno.xbrl.mapper.instance.MapperFact;
import com.elbeno.xbrl.mapper.source.MapeableDataSource;
import com.elbeno.xbrl.mapper.source.XBRLDataSource;
import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.XBRLDocument;
import com.elbeno.xbrl.om.XBRLValidationReport;
import com.elbeno.xbrl.om.XMLDocumentURI;
import com.elbeno.xbrl.om.errors.XBRLInconsistentDTSException;
import com.elbeno.xbrl.om.errors.XBRLSerializationException;
import com.elbeno.xbrl.om.errors.XBRLValidationException;
import com.elbeno.xbrl.om.instance.XBRLContext;
import com.elbeno.xbrl.om.instance.XBRLEntity;
import com.elbeno.xbrl.om.instance.XBRLFact;
import com.elbeno.xbrl.om.instance.XBRLFactItem;
import com.elbeno.xbrl.om.instance.XBRLFactNumeric;
import com.elbeno.xbrl.om.instance.XBRLFactTuple;
import com.elbeno.xbrl.om.instance.XBRLFactsList;
import com.elbeno.xbrl.om.instance.XBRLInstance;
import com.elbeno.xbrl.om.instance.XBRLNumber;
import com.elbeno.xbrl.om.instance.XBRLPeriod;
import com.elbeno.xbrl.om.instance.XBRLScenario;
import com.elbeno.xbrl.om.instance.XBRLSegment;
import com.elbeno.xbrl.om.instance.XBRLUnit;
import com.elbeno.xbrl.om.taxonomy.XBRLItem;
import com.elbeno.xbrl.om.taxonomy.XBRLTuple;
import com.elbeno.xbrl.om.taxonomy.XBRLXSDTypeDefinition;
import com.elbeno.xbrl.om.taxonomy.XMLElementDefinition;
import com.rs.lic.LicenseVerificationException;

/**
 * A mapper template (.xbrlt): the DTS it is for, the scheme and company of its contexts, its data
 * sources, contexts, units and facts. {@link #generateInstance(Object[], XBRLValidationReport)}
 * makes an XBRL instance whose facts take their values from the inputs of the sources.
 */
public class Mapper extends MapperBase implements MapperFileSaveInterface, HasMapperFacts {

	/** The run parameter with the date period expressions are evaluated on (yyyy-MM-dd; today by default). */
	public static final String PARAM_REFERENCE_DATE = "referenceDate";
	/** The run parameter that replaces the template's scheme. */
	public static final String PARAM_SCHEME = "scheme";
	/** The run parameter that replaces the template's company. */
	public static final String PARAM_COMPANY = "company";

	private static final int CODE_VALUE = 4101;
	private static final int CODE_UNIT = 4102;

	/** The period expressions a period of an instance is written as in a template made from it. */
	public static class PeriodMapping {
		private final XBRLPeriod period;
		private final String start;
		private final String end;

		/**
		 * @param start the expression of the instant, or of the start of a duration
		 * @param end the expression of the end of a duration ("" for an instant)
		 */
		public PeriodMapping(XBRLPeriod period, String start, String end) {
			this.period = period;
			this.start = start;
			this.end = end;
		}

		public XBRLPeriod getPeriod() {
			return period;
		}

		public String getStart() {
			return start;
		}

		public String getEnd() {
			return end;
		}
	}

	private final DTSContainer container;

	/**
	 * Reads a template.
	 * @param dts the container to read its DTS into (nothing is loaded when it holds documents
	 *        already), or null for a new one
	 */
	public Mapper(URI template, DTSContainer dts) throws MapConfigurationFileException {
		if (dts == null) {
			try {
				dts = DTSContainer.newEmptyContainer();
			} catch (LicenseVerificationException e) {
				throw new MapConfigurationFileException("No container can be made for the template: " + e.getMessage(), e);
			}
		}
		container = dts;
		TemplateIO.read(this, template, dts);
	}

	private Mapper(DTSContainer dts, URI template, String scheme, String company) {
		container = dts;
		createEmptyMapperDoc(scheme, company);
		getMapperDoc().setUriOfConfigFile(template);
	}

	@Override
	public DTSContainer getContainer() {
		return container;
	}

	@Override
	public URI getUriOfConfigFile() {
		return getMapperDoc().getUriOfConfigFile();
	}

	@Override
	public String[] getDtsURLs() {
		return getMapperDoc().getDtsURLs();
	}

	/** Adds a fact at the end of the template's facts. */
	@Override
	public void addFact(MapperFact fact) {
		addFact(fact, null);
	}

	@Override
	public void delFact(MapperFact fact) {
		if (getMapperDoc().getFacts() != null)
			getMapperDoc().getFacts().delFact(fact);
	}

	/** The map identifier of the first fact of the concept, or null. */
	public String getMapIdentifierForElement(QName concept) {
		return find(getChildrenFacts(), concept);
	}

	private static String find(Iterator<MapperFact> it, QName concept) {
		while (it.hasNext()) {
			MapperFact f = it.next();
			if (f.getConceptElement() != null && concept.equals(f.getConceptElement().getQName()))
				return f.getMapIdentifier();
			String s = find(f.getChildrenFacts(), concept);
			if (s != null)
				return s;
		}
		return null;
	}

	// ------------------------------------------------------------------ making and writing

	/**
	 * A template (not written yet) from an instance: its DTS, units and contexts (entities "_",
	 * that is the scheme and company given; periods written as the period mappings say, else as
	 * their dates) and a fact for each fact of the instance, read from the source. An instance
	 * without facts gives a fact for each concrete item of the DTS, in the first context of its
	 * period type (a monetary item in a currency unit, other numeric items in the first unit).
	 * @param sourceConfig the configuration file of the source, or null to keep the source's own
	 * @param source the source of the values, or null
	 */
	public static MapperFileSaveInterface createConfigFile(XBRLInstance instance, URI template, URI sourceConfig, String scheme, String company,
			List<PeriodMapping> periodMappings, XBRLDataSource source) throws MapConfigurationFileException {
		if (template == null)
			throw new MapConfigurationFileException("No file given for the template");
		DTSContainer dts = instance.getContainer();
		Mapper m = new Mapper(dts, template, scheme, company);

		List<String> urls = new ArrayList<String>();
		try {
			for (Iterator<URI> it = instance.getInstanceRootNode().getDTSs(); it.hasNext();)
				urls.add(TemplateIO.relative(template, it.next()));
		} catch (XBRLValidationException e) {
			throw new MapConfigurationFileException("The DTS references of the instance are not valid: " + e.getMessage(), e);
		}
		if (urls.isEmpty())
			for (URI u : dts.getRootURIs())
				if (!(dts.cacheGet(u) instanceof XBRLInstance))
					urls.add(TemplateIO.relative(template, u));
		m.getMapperDoc().setDtsURLs(urls.toArray(new String[0]));

		if (source != null) {
			if (sourceConfig != null)
				source.setConfigFile(sourceConfig);
			m.addSource(source);
		}
		Map<XBRLUnit, XBRLUnit> units = new IdentityHashMap<XBRLUnit, XBRLUnit>();
		for (Iterator<XBRLUnit> it = instance.getInstanceRootNode().getUnits(); it.hasNext();) {
			XBRLUnit u = it.next();
			XBRLUnit c = u.clone();
			m.getMapperDoc().addUnit(c);
			units.put(u, c);
		}
		Map<XBRLContext, MapperContext> contexts = new IdentityHashMap<XBRLContext, MapperContext>();
		for (Iterator<XBRLContext> it = instance.getInstanceRootNode().getContexts(); it.hasNext();) {
			XBRLContext c = it.next();
			MapperContext mc = new MapperContext(c, m);
			mc.getEntity().setScheme(MapperContext.DEFAULT);
			mc.getEntity().setIdentifier(MapperContext.DEFAULT);
			if (periodMappings != null) {
				for (PeriodMapping pm : periodMappings) {
					if (pm.getPeriod() != null && pm.getPeriod().equals(c.getPeriod())) {
						if (c.getPeriod().isInstant())
							mc.setPeriodExpressions(pm.getStart());
						else if (c.getPeriod().isDuration())
							mc.setPeriodExpressions(pm.getStart(), pm.getEnd());
						break;
					}
				}
			}
			m.getMapperDoc().addContext(mc);
			contexts.put(c, mc);
		}

		if (instance.getInstanceRootNode().size() > 0) {
			for (Iterator<XBRLFact> it = instance.getInstanceRootNode().iterator(); it.hasNext();) {
				MapperFact f = factFrom(m, it.next(), contexts, units, source);
				if (f != null)
					m.addFact(f);
			}
		} else {
			for (Iterator<XBRLItem> it = dts.getItemDeclarations(); it.hasNext();) {
				XBRLItem item = it.next();
				if (item.isAbstract())
					continue;
				MapperContext ctx = contextFor(item, m);
				if (ctx == null)
					continue;
				MapperFact f = new MapperFact(m, MapperFact.Type.ITEM);
				f.setConcept(item);
				f.setContext(ctx);
				f.setUnit(item.isNumeric() ? unitFor(item, m) : null);
				f.setSource(source);
				f.setMapIdentifier(m.getNewMapIdentifier(item));
				m.addFact(f);
			}
		}
		return m;
	}

	private static MapperFact factFrom(Mapper m, XBRLFact fact, Map<XBRLContext, MapperContext> contexts, Map<XBRLUnit, XBRLUnit> units,
			XBRLDataSource source) {
		XMLElementDefinition concept = fact.getElementDefinition();
		if (concept == null)
			return null;
		MapperFact f;
		if (fact instanceof XBRLFactTuple) {
			f = new MapperFact(m, MapperFact.Type.TUPLE);
			for (Iterator<XBRLFact> it = ((XBRLFactTuple) fact).iterator(); it.hasNext();) {
				MapperFact c = factFrom(m, it.next(), contexts, units, source);
				if (c != null) {
					c.setMulti(-2);
					f.addFact(c);
				}
			}
		} else {
			f = new MapperFact(m, MapperFact.Type.ITEM);
			f.setContext(contexts.get(((XBRLFactItem) fact).getContext()));
			if (fact instanceof XBRLFactNumeric && ((XBRLFactNumeric) fact).getUnit() != null)
				f.setUnit(units.get(((XBRLFactNumeric) fact).getUnit()));
		}
		f.setConcept(concept);
		f.setSource(source);
		f.setMapIdentifier(m.getNewMapIdentifier(concept));
		return f;
	}

	private static MapperContext contextFor(XBRLItem item, Mapper m) {
		for (MapperContext c : m.getContexts()) {
			XBRLPeriod p = c.getPeriod();
			if (item.getPeriodType() == XBRLItem.PeriodType.INSTANT ? p.isInstant() : !p.isInstant())
				return c;
		}
		return null;
	}

	private static XBRLUnit unitFor(XBRLItem item, Mapper m) {
		boolean monetary = item.getType() != null && item.getType().isDerivedFrom(XBRLXSDTypeDefinition.monetaryItemType);
		XBRLUnit first = null;
		for (XBRLUnit u : m.getMapperDoc().getUnits().values()) {
			if (first == null)
				first = u;
			boolean currency = u.getDenominator().isEmpty() && u.getNumerator().size() == 1
					&& "http://www.xbrl.org/2003/iso4217".equals(u.getNumerator().get(0).getNamespaceURI());
			if (monetary == currency)
				return u;
		}
		return first;
	}

	/**
	 * Writes a template to its file; a source with a configuration file of its own gets its maps
	 * written there.
	 */
	public static void save(MapperFileSaveInterface template) throws XBRLSerializationException, MapConfigurationFileException {
		TemplateIO.write(template);
	}

	/** Writes this template to its file, showing the progress on the bar (may be null). */
	public void save(DTSLoadingBarInterface bar) throws XBRLSerializationException, MapConfigurationFileException {
		if (bar != null)
			bar.setMessage("Saving " + getUriOfConfigFile(), null);
		save(this);
		if (bar != null)
			bar.setValue(100);
	}

	// ------------------------------------------------------------------ generating instances

	/**
	 * An instance from the inputs; any problem with a value (a text where a number is due, a
	 * numeric fact without unit) makes it fail.
	 * @see #generateInstance(Object[], XBRLValidationReport)
	 */
	public XBRLInstance generateInstance(Object[] inputs) throws MapException {
		XBRLValidationReport report = new XBRLValidationReport(container);
		XBRLInstance instance = generateInstance(inputs, report);
		if (report.getExceptionsCount() > 0) {
			StringBuilder sb = new StringBuilder("The data cannot be mapped:");
			for (Iterator<XBRLValidationException> it = report.getExceptions(); it.hasNext();)
				sb.append('\n').append(it.next().getMessage());
			throw new MapException(sb.toString());
		}
		return instance;
	}

	/**
	 * An instance (without file) of the template's DTS whose facts take their values from the
	 * inputs. The inputs are matched to the sources: every Properties or Map is a set of
	 * parameters (the fields of a web form, {@link #PARAM_REFERENCE_DATE}, {@link #PARAM_SCHEME},
	 * {@link #PARAM_COMPANY}); each source takes the first other input it accepts (a workbook or
	 * .xlsx file for an Excel source, a .csv file for a CSV source). An item whose source gives no
	 * value is left out; an empty value gives no fact, or 0 when its map says
	 * zeroValue=passZeroValue. A value that does not fit the item is added to the report and the
	 * fact left out.
	 * @throws MapException a source has no input, or a mapped point does not exist in its input
	 */
	public XBRLInstance generateInstance(Object[] inputs, XBRLValidationReport report) throws MapException {
		Properties params = new Properties();
		List<Object> others = new ArrayList<Object>();
		if (inputs != null) {
			for (Object o : inputs) {
				if (o instanceof Map) {
					for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet())
						if (e.getKey() != null && e.getValue() != null)
							params.setProperty(e.getKey().toString(), e.getValue().toString());
				} else if (o != null) {
					others.add(o);
				}
			}
		}
		LocalDate runDate;
		try {
			runDate = params.getProperty(PARAM_REFERENCE_DATE) == null ? LocalDate.now() : LocalDate.parse(params.getProperty(PARAM_REFERENCE_DATE).trim());
		} catch (RuntimeException e) {
			throw new MapException("The reference date \"" + params.getProperty(PARAM_REFERENCE_DATE) + "\" is not a date (yyyy-MM-dd)", e);
		}
		Run run = new Run(params, runDate, report);
		run.scheme = params.getProperty(PARAM_SCHEME, getScheme());
		run.company = params.getProperty(PARAM_COMPANY, getCompany());
		try {
			for (String key : getSourceKeys()) {
				XBRLDataSource s = getSourceForKey(key);
				Object input = null;
				for (Iterator<Object> it = others.iterator(); it.hasNext();) {
					Object o = it.next();
					if (s.accepts(o)) {
						input = o;
						it.remove();
						break;
					}
				}
				if (input == null && s.isInputFileRequired()) {
					if (usesSource(getChildrenFacts(), s))
						throw new MapException("No input was given for the source " + key + " (" + s.getClass().getSimpleName() + ")");
					continue;
				}
				run.opened.put(s, s.open(input));
			}
			XBRLInstance instance = new XBRLInstance(container);
			for (String href : getDtsURLs()) {
				URI u = getUriOfConfigFile() == null ? URI.create(href) : getUriOfConfigFile().resolve(href);
				XMLDocumentURI d = container.cacheGet(u);
				if (d instanceof XBRLDocument)
					instance.getInstanceRootNode().addXBRLDocument((XBRLDocument) d, null);
			}
			run.instance = instance;
			for (Iterator<MapperFact> it = getChildrenFacts(); it.hasNext();)
				generate(run, it.next(), instance.getInstanceRootNode());
			return instance;
		} finally {
			for (Map.Entry<XBRLDataSource, Object> e : run.opened.entrySet())
				e.getKey().close(e.getValue());
		}
	}

	private static boolean usesSource(Iterator<MapperFact> it, XBRLDataSource s) {
		while (it.hasNext()) {
			MapperFact f = it.next();
			if (f.getSource() == s || usesSource(f.getChildrenFacts(), s))
				return true;
		}
		return false;
	}

	/** The state of one run of generateInstance. */
	private static class Run {
		final Properties params;
		final LocalDate runDate;
		final XBRLValidationReport report;
		final Map<XBRLDataSource, Object> opened = new IdentityHashMap<XBRLDataSource, Object>();
		final Map<MapperContext, XBRLContext> contexts = new IdentityHashMap<MapperContext, XBRLContext>();
		final Map<XBRLUnit, XBRLUnit> units = new IdentityHashMap<XBRLUnit, XBRLUnit>();
		XBRLInstance instance;
		String scheme;
		String company;

		Run(Properties params, LocalDate runDate, XBRLValidationReport report) {
			this.params = params;
			this.runDate = runDate;
			this.report = report;
		}
	}

	/** The text of the fact's map identifier in its source; null when there is none. */
	private static String valueOf(Run run, MapperFact f) throws MapException {
		XBRLDataSource s = f.getSource();
		if (s == null || f.getMapIdentifier() == null || (s.isInputFileRequired() && !run.opened.containsKey(s)))
			return null;
		String v = s.getValue(f.getMapIdentifier(), run.opened.get(s), run.params);
		return v == null ? null : v.trim();
	}

	private void generate(Run run, MapperFact f, XBRLFactsList parent) throws MapException {
		XMLElementDefinition concept = f.getConceptElement();
		if (f.getType() == MapperFact.Type.TUPLE) {
			if (!(concept instanceof XBRLTuple))
				return;
			String control = valueOf(run, f);
			if (control != null && control.isEmpty())
				return;
			XBRLFactTuple t = XBRLFact.createTupleInstance(parent, (XBRLTuple) concept, false);
			for (Iterator<MapperFact> it = f.getChildrenFacts(); it.hasNext();)
				generate(run, it.next(), t);
			if (control != null || t.size() > 0)
				parent.add(t);
			return;
		}
		if (!(concept instanceof XBRLItem))
			return;
		XBRLItem item = (XBRLItem) concept;
		String text = valueOf(run, f);
		if (text == null)
			return;
		Properties props = f.getSource() instanceof MapeableDataSource ? ((MapeableDataSource) f.getSource()).getMapProperties(f.getMapIdentifier()) : null;
		if (props == null)
			props = new Properties();
		boolean passZero = "passZeroValue".equals(props.getProperty("zeroValue"));
		if (text.isEmpty() && !(passZero && item.isNumeric()))
			return;
		if (f.getContext() == null) {
			run.report.addException(new XBRLValidationException(CODE_UNIT, "The fact " + f.getMapIdentifier() + " of " + item.getQName() + " has no context", f));
			return;
		}
		XBRLContext context = contextFor(run, f.getContext());
		if (!item.isNumeric()) {
			XBRLFact.createNonNumericItemInstance(parent, item, context, text, true);
			return;
		}
		BigDecimal value;
		try {
			value = text.isEmpty() ? BigDecimal.ZERO : new BigDecimal(text.replace(" ", ""));
			String mult = props.getProperty("mult");
			if (mult != null && !mult.trim().isEmpty())
				value = value.multiply(new BigDecimal(mult.trim()));
		} catch (NumberFormatException e) {
			run.report.addException(new XBRLValidationException(CODE_VALUE,
					"The value \"" + text + "\" of " + f.getMapIdentifier() + " is not a number, as " + item.getQName() + " requires", f));
			return;
		}
		if (f.getUnit() == null) {
			run.report.addException(new XBRLValidationException(CODE_UNIT, "The numeric fact " + f.getMapIdentifier() + " of " + item.getQName() + " has no unit", f));
			return;
		}
		XBRLNumber.ExactitudeMode mode = "PRECISION".equalsIgnoreCase(props.getProperty("exactMode")) ? XBRLNumber.ExactitudeMode.PRECISION
				: XBRLNumber.ExactitudeMode.DECIMALS;
		int exactitude = XBRLFactNumeric.parseExactitudeValue(props.getProperty("exactModeValue"));
		XBRLFact.createNumericItemInstance(parent, item, context, unitFor(run, f.getUnit()), value, mode, exactitude, true);
	}

	/** The context of the instance for a template context (made and added the first time). */
	private XBRLContext contextFor(Run run, MapperContext mc) throws MapException {
		XBRLContext c = run.contexts.get(mc);
		if (c != null)
			return c;
		DTSContainer dts = container;
		XBRLEntity e = mc.getEntity();
		String scheme = MapperContext.DEFAULT.equals(e.getScheme()) ? run.scheme : e.getScheme();
		String identifier = MapperContext.DEFAULT.equals(e.getIdentifier()) ? run.company : e.getIdentifier();
		XBRLSegment segment = e.getSegment() == null ? null : (XBRLSegment) MapperContext.copy(dts, e.getSegment());
		XBRLScenario scenario = mc.getScenario() == null ? null : (XBRLScenario) MapperContext.copy(dts, mc.getScenario());
		String[] p = mc.getPeriodExpressions();
		XBRLPeriod period = p.length == 0 ? new XBRLPeriod(dts, true)
				: p.length == 1 ? new XBRLPeriod(dts, PeriodExpressions.evaluate(p[0], run.runDate))
						: new XBRLPeriod(dts, PeriodExpressions.evaluate(p[0], run.runDate), PeriodExpressions.evaluate(p[1], run.runDate));
		c = new XBRLContext(run.instance, new XBRLEntity(dts, scheme, identifier, segment), period, scenario);
		try {
			if (mc.getId() != null && run.instance.getInstanceRootNode().getContext(mc.getId()) == null)
				c.setId(mc.getId());
			run.instance.getInstanceRootNode().addContext(c);
		} catch (XBRLInconsistentDTSException ex) {
			throw new MapException("The context " + mc.getId() + " cannot be added: " + ex.getMessage(), ex);
		}
		run.contexts.put(mc, c);
		return c;
	}

	/** The unit of the instance for a template unit (made and added the first time). */
	private static XBRLUnit unitFor(Run run, XBRLUnit u) throws MapException {
		XBRLUnit c = run.units.get(u);
		if (c != null)
			return c;
		c = u.clone(run.instance.getContainer());
		try {
			run.instance.getInstanceRootNode().addUnit(c);
		} catch (XBRLInconsistentDTSException e) {
			throw new MapException("The unit " + u.getId() + " cannot be added: " + e.getMessage(), e);
		}
		run.units.put(u, c);
		return c;
	}
}

/* Stand-in for the processing library's formula part: the formula processor (assertions and formulas of the DTS). */
package com.elbeno.xbrl.om.formula;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.namespace.NamespaceContext;
import javax.xml.namespace.QName;

import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.HasCreateFormulaParameterResolver;
import com.elbeno.xbrl.om.XBRLPlugInProcessor;
import com.elbeno.xbrl.om.XBRLValidationReport;
import com.elbeno.xbrl.om.XMLFragment;
import com.elbeno.xbrl.om.assertions.XBRLAssertion;
import com.elbeno.xbrl.om.assertions.XBRLConsistencyAssertion;
import com.elbeno.xbrl.om.assertions.XBRLExistenceAssertion;
import com.elbeno.xbrl.om.assertions.XBRLValueAssertion;
import com.elbeno.xbrl.om.errors.XBRLAssertionResult;
import com.elbeno.xbrl.om.errors.XBRLValidationException;
import com.elbeno.xbrl.om.exLinks.XBRLRelationship;
import com.elbeno.xbrl.om.exLinks.XBRLResource;
import com.elbeno.xbrl.om.formula.filters.XBRLFormulaFilter;
import com.elbeno.xbrl.om.formula.functions.errors.XFException;
import com.elbeno.xbrl.om.instance.XBRLFact;
import com.elbeno.xbrl.om.instance.XBRLFactItem;
import com.elbeno.xbrl.om.instance.XBRLInstance;
import com.elbeno.xbrl.om.taxonomy.XBRLArcroleType;
import com.rs.lic.LicenseVerificationException;

import net.sf.saxon.s9api.SaxonApiException;
import net.sf.saxon.s9api.XPathCompiler;
import net.sf.saxon.s9api.XPathExecutable;
import net.sf.saxon.s9api.XPathSelector;
import net.sf.saxon.s9api.XdmAtomicValue;
import net.sf.saxon.s9api.XdmEmptySequence;
import net.sf.saxon.s9api.XdmItem;
import net.sf.saxon.s9api.XdmNode;
import net.sf.saxon.s9api.XdmValue;

/**
 * The formula processor of a DTS: finds the assertions, formulas and consistency assertions of
 * the DTS's formula linkbases, binds their variables to the facts of an instance and evaluates
 * their expressions with Saxon. Assertion results go to a validation report; the facts formulas
 * produce go to a new output instance.
 */
public class XBRLFormulaProcessor implements XBRLPlugInProcessor {

	/** The name the processor is registered under. */
	public static final String NAME = "XBRLFormula";

	public static final String ARCROLE_VARIABLE_SET = "http://xbrl.org/arcrole/2008/variable-set";
	public static final String ARCROLE_VARIABLE_FILTER = "http://xbrl.org/arcrole/2008/variable-filter";
	public static final String ARCROLE_VARIABLE_SET_FILTER = "http://xbrl.org/arcrole/2008/variable-set-filter";
	public static final String ARCROLE_PRECONDITION = "http://xbrl.org/arcrole/2008/variable-set-precondition";
	public static final String ARCROLE_SATISFIED_MESSAGE = "http://xbrl.org/arcrole/2010/assertion-satisfied-message";
	public static final String ARCROLE_UNSATISFIED_MESSAGE = "http://xbrl.org/arcrole/2010/assertion-unsatisfied-message";
	public static final String ARCROLE_SEVERITY = "http://xbrl.org/arcrole/2016/assertion-unsatisfied-severity";
	public static final String ARCROLE_SEVERITY_2_0 = "http://xbrl.org/arcrole/2022/assertion-unsatisfied-severity";

	/** The container property naming the application that installs the parameter resolver. */
	public static final String PARAMETER_RESOLVER_PROPERTY = "http://www.reportingstandard.com/FormulaProcessor/ParameterResolver";

	/** Error code of the findings of the formula processor. */
	static final int ERROR_CODE = 700;

	/** Prefixes every expression can use (the resource's own declarations win). */
	static final Map<String, String> STANDARD_NAMESPACES = new LinkedHashMap<>();
	static {
		STANDARD_NAMESPACES.put("xs", "http://www.w3.org/2001/XMLSchema");
		STANDARD_NAMESPACES.put("xsi", "http://www.w3.org/2001/XMLSchema-instance");
		STANDARD_NAMESPACES.put("fn", "http://www.w3.org/2005/xpath-functions");
		STANDARD_NAMESPACES.put("xbrli", "http://www.xbrl.org/2003/instance");
		STANDARD_NAMESPACES.put("link", "http://www.xbrl.org/2003/linkbase");
		STANDARD_NAMESPACES.put("xlink", "http://www.w3.org/1999/xlink");
		STANDARD_NAMESPACES.put("xbrldi", "http://xbrl.org/2006/xbrldi");
		STANDARD_NAMESPACES.put("xbrldt", "http://xbrl.org/2005/xbrldt");
		STANDARD_NAMESPACES.put("iso4217", "http://www.xbrl.org/2003/iso4217");
		STANDARD_NAMESPACES.put("xfi", "http://www.xbrl.org/2008/function/instance");
		STANDARD_NAMESPACES.put("xff", "http://www.xbrl.org/2010/function/formula");
		STANDARD_NAMESPACES.put("variable", XBRLVariableResource.NS);
		STANDARD_NAMESPACES.put("formula", XBRLFormula.NS);
	}

	/** A variable or parameter joined to a variable set under a name. */
	static class VariableUse {
		final QName name;
		final XBRLFormulaResource resource;

		VariableUse(QName name, XBRLFormulaResource resource) {
			this.name = name;
			this.resource = resource;
		}
	}

	/** A filter joined to a variable (or variable set); the filter is null when it is of a kind this processor does not know. */
	static class FilterUse {
		final XBRLFormulaFilter filter;
		final boolean complement;
		final boolean cover;

		FilterUse(XBRLFormulaFilter filter, boolean complement, boolean cover) {
			this.filter = filter;
			this.complement = complement;
			this.cover = cover;
		}
	}

	/** One evaluation of a variable set: the values of its variables and the facts bound. */
	static class Binding {
		final Map<QName, XdmValue> values;
		final Map<QName, List<FormulaFact>> facts;
		final TraceVariablesBind trace;

		Binding(Map<QName, XdmValue> values, Map<QName, List<FormulaFact>> facts, TraceVariablesBind trace) {
			this.values = values;
			this.facts = facts;
			this.trace = trace;
		}
	}

	private final DTSContainer dts;
	private final FormulaProcessorStatus status = new FormulaProcessorStatus();
	private final Map<XMLFragment, XBRLFormulaResource> own = new IdentityHashMap<>();
	private final Map<String, XPathExecutable> compiled = new HashMap<>();
	private final Set<XBRLFormulaResource> executed = Collections.newSetFromMap(new IdentityHashMap<XBRLFormulaResource, Boolean>());
	private int loadedResources = -1;
	private final List<XBRLAssertion> assertions = new ArrayList<>();
	private final List<XBRLConsistencyAssertion> consistencyAssertions = new ArrayList<>();
	private final List<XBRLFormula> formulas = new ArrayList<>();
	private final List<XBRLParameter> parameters = new ArrayList<>();
	/** Relationships by arcrole and source resource. */
	private final Map<String, Map<XBRLFormulaResource, List<XBRLRelationship>>> arcs = new HashMap<>();

	XBRLFormulaProcessor(DTSContainer dts) {
		this.dts = dts;
	}

	/** The formula processor of a container. */
	public static XBRLFormulaProcessor create(DTSContainer dts) throws LicenseVerificationException, XBRLValidationException {
		XBRLPlugInProcessor p = dts.getProcessor(NAME);
		if (!(p instanceof XBRLFormulaProcessor))
			throw new XBRLValidationException(ERROR_CODE, "The formula processor is not available");
		return (XBRLFormulaProcessor) p;
	}

	@Override
	public String getName() {
		return NAME;
	}

	@Override
	public boolean isHidden() {
		return false;
	}

	public DTSContainer getContainer() {
		return dts;
	}

	public FormulaProcessorStatus getStatus() {
		load();
		return status;
	}

	/** The value and existence assertions of the DTS. */
	public List<XBRLAssertion> getAssertions() {
		load();
		return new ArrayList<>(assertions);
	}

	public Collection<XBRLConsistencyAssertion> getConsistencyAssertions() {
		load();
		return new ArrayList<>(consistencyAssertions);
	}

	public Collection<XBRLFormula> getFormulas() {
		load();
		return new ArrayList<>(formulas);
	}

	/** The arcrole of the assertion-unsatisfied-message relationships. */
	public XBRLArcroleType getAssertionUnsatisfiedMessageArcroleType() {
		List<XBRLArcroleType> l = dts.getArcroleType(ARCROLE_UNSATISFIED_MESSAGE);
		return l.isEmpty() ? dts.getStaticArcroleTypeByURI(ARCROLE_UNSATISFIED_MESSAGE) : l.get(0);
	}

	// ------------------------------------------------------------------ the resources of the DTS

	/** Reads the formula resources and their relationships (again when the DTS got new resources). */
	private synchronized void load() {
		List<XBRLResource> res = dts.getResources();
		if (res.size() == loadedResources)
			return;
		loadedResources = res.size();
		assertions.clear();
		consistencyAssertions.clear();
		formulas.clear();
		parameters.clear();
		arcs.clear();
		compiled.clear();
		for (XBRLResource r : res) {
			XBRLFormulaResource f = own(r);
			if (f instanceof XBRLAssertion)
				assertions.add((XBRLAssertion) f);
			else if (f instanceof XBRLConsistencyAssertion)
				consistencyAssertions.add((XBRLConsistencyAssertion) f);
			else if (f instanceof XBRLFormula)
				formulas.add((XBRLFormula) f);
			else if (f instanceof XBRLParameter)
				parameters.add((XBRLParameter) f);
		}
		for (String arcrole : new String[] { ARCROLE_VARIABLE_SET, ARCROLE_VARIABLE_FILTER, ARCROLE_VARIABLE_SET_FILTER, ARCROLE_PRECONDITION,
				ARCROLE_SATISFIED_MESSAGE, ARCROLE_UNSATISFIED_MESSAGE, ARCROLE_SEVERITY, ARCROLE_SEVERITY_2_0, XBRLConsistencyAssertion.ARCROLE_FORMULA }) {
			Map<XBRLFormulaResource, List<XBRLRelationship>> m = new IdentityHashMap<>();
			for (XBRLArcroleType at : dts.getArcroleType(arcrole))
				for (XBRLRelationship r : dts.getRelationships(at)) {
					XBRLFormulaResource from = own(r.getFrom());
					if (from == null)
						continue;
					List<XBRLRelationship> l = m.get(from);
					if (l == null)
						m.put(from, l = new ArrayList<>());
					l.add(r);
				}
			for (List<XBRLRelationship> l : m.values())
				Collections.sort(l, XBRLRelationship.OrderComparator2);
			arcs.put(arcrole, m);
		}
		status.nAssertions = assertions.size();
		status.nFormulas = formulas.size();
		status.nConsistencyAssertions = consistencyAssertions.size();
	}

	/**
	 * The formula model of an element: itself when the linkbase loader made it a formula
	 * resource, else one made here from its Saxon node; null for other elements.
	 */
	XBRLFormulaResource own(XMLFragment f) {
		if (f instanceof XBRLFormulaResource) {
			((XBRLFormulaResource) f).setProcessor(this);
			return (XBRLFormulaResource) f;
		}
		if (!(f instanceof XBRLResource) || f.getXdmNode() == null)
			return null;
		synchronized (own) {
			if (own.containsKey(f))
				return own.get(f);
			XBRLResource r = XBRLFormulaResourceFactory.create(dts, f.getXdmNode());
			XBRLFormulaResource o = null;
			if (r instanceof XBRLFormulaResource) {
				o = (XBRLFormulaResource) r;
				o.setProcessor(this);
				o.readFrom(f.getXdmNode());
			}
			own.put(f, o);
			return o;
		}
	}

	private List<XBRLRelationship> arcsFrom(String arcrole, XBRLFormulaResource from) {
		load();
		Map<XBRLFormulaResource, List<XBRLRelationship>> m = arcs.get(arcrole);
		List<XBRLRelationship> l = m == null ? null : m.get(from);
		return l == null ? Collections.<XBRLRelationship>emptyList() : l;
	}

	/** The variables and parameters of a variable set, in arc order. */
	List<VariableUse> getVariables(XBRLVariableSet vs) {
		List<VariableUse> l = new ArrayList<>();
		for (XBRLRelationship r : arcsFrom(ARCROLE_VARIABLE_SET, vs)) {
			XBRLFormulaResource v = own(r.getTo());
			String name = r.getAttributeValue(new QName("name"));
			if (v != null && name != null)
				l.add(new VariableUse(r.getArc().resolveQName(name), v));
		}
		return l;
	}

	private List<FilterUse> getFilters(String arcrole, XBRLFormulaResource from) {
		List<FilterUse> l = new ArrayList<>();
		for (XBRLRelationship r : arcsFrom(arcrole, from)) {
			XBRLFormulaResource f = own(r.getTo());
			if (!(f instanceof XBRLFormulaFilter))
				dts.log.warn("Filter " + r.getTo().getNodeName() + " of " + XBRLResource.getResourceIdentifier(from) + " is not supported; it accepts every fact");
			l.add(new FilterUse(f instanceof XBRLFormulaFilter ? (XBRLFormulaFilter) f : null, "true".equals(r.getAttributeValue(new QName("complement"))),
					!"false".equals(r.getAttributeValue(new QName("cover")))));
		}
		return l;
	}

	// ------------------------------------------------------------------ expressions

	/** Removes line breaks and repeated blanks from an expression for display ("" for null). */
	public static String cleanFormulaExpression(String expression) {
		return expression == null ? "" : expression.trim().replaceAll("\\s+", " ");
	}

	/**
	 * Compiles an expression typed by the user. Prefixes used in it are resolved with the
	 * namespace context (and the resource's namespaces); the variables it uses that are not in
	 * variables are added to reqVariables (as QNames).
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static XPathExecutable compileExpressionAndCollectRequiredVariables(String expression, LinkedList variables, LinkedList reqVariables,
			NamespaceContext namespaces, XBRLFormulaResource resource) throws SaxonApiException {
		XPathCompiler xc = resource.getContainer().getSaxonProcessor().newXPathCompiler();
		for (Map.Entry<String, String> e : STANDARD_NAMESPACES.entrySet())
			xc.declareNamespace(e.getKey(), e.getValue());
		if (resource.getXdmNode() != null)
			for (Map.Entry<String, String> e : resource.getExpressionNamespaces().entrySet())
				if (!e.getKey().isEmpty())
					xc.declareNamespace(e.getKey(), e.getValue());
		if (namespaces != null) {
			Matcher m = Pattern.compile("([\\p{L}_][\\p{L}\\p{N}_.\\-]*):(?![:=])").matcher(expression);
			while (m.find()) {
				String uri = namespaces.getNamespaceURI(m.group(1));
				if (uri != null && !uri.isEmpty())
					xc.declareNamespace(m.group(1), uri);
			}
		}
		for (Object v : variables)
			if (v instanceof QName)
				xc.declareVariable(s9(((QName) v)));
		xc.setAllowUndeclaredVariables(true);
		XPathExecutable exe = xc.compile(expression);
		for (Iterator<net.sf.saxon.s9api.QName> it = exe.iterateExternalVariables(); it.hasNext();) {
			net.sf.saxon.s9api.QName q = it.next();
			QName jq = new QName(q.getNamespaceURI(), q.getLocalName(), q.getPrefix());
			if (!variables.contains(jq) && !reqVariables.contains(jq))
				reqVariables.add(jq);
		}
		return exe;
	}

	private XPathExecutable compile(XBRLFormulaResource res, String expression, Collection<QName> variables) throws SaxonApiException {
		List<String> names = new ArrayList<>();
		for (QName q : variables)
			names.add(q.toString());
		Collections.sort(names);
		Map<String, String> ns = res.getExpressionNamespaces();
		String key = expression + "\n" + names + "\n" + new TreeMap<>(ns);
		synchronized (compiled) {
			XPathExecutable exe = compiled.get(key);
			if (exe == null) {
				XPathCompiler xc = dts.getSaxonProcessor().newXPathCompiler();
				for (Map.Entry<String, String> e : STANDARD_NAMESPACES.entrySet())
					xc.declareNamespace(e.getKey(), e.getValue());
				for (Map.Entry<String, String> e : ns.entrySet())
					if (!e.getKey().isEmpty())
						xc.declareNamespace(e.getKey(), e.getValue());
				for (QName q : variables)
					xc.declareVariable(s9(q));
				exe = xc.compile(expression);
				compiled.put(key, exe);
			}
			return exe;
		}
	}

	private XPathSelector selector(XBRLFormulaResource res, String expression, XdmItem contextItem, Map<QName, XdmValue> variables)
			throws SaxonApiException {
		XPathSelector s = compile(res, expression, variables.keySet()).load();
		if (contextItem != null)
			s.setContextItem(contextItem);
		for (Map.Entry<QName, XdmValue> e : variables.entrySet())
			s.setVariable(s9(e.getKey()), e.getValue());
		return s;
	}

	/** Evaluates an expression of a resource with these variables (and the context item, when not null). */
	public XdmValue evaluate(XBRLFormulaResource res, String expression, XdmItem contextItem, Map<QName, XdmValue> variables) throws XFException {
		try {
			return selector(res, expression, contextItem, variables).evaluate();
		} catch (SaxonApiException e) {
			throw new XFException("Error evaluating " + cleanFormulaExpression(expression) + " of " + XBRLResource.getResourceIdentifier(res) + ": "
					+ e.getMessage(), e);
		}
	}

	/** The effective boolean value of an expression of a resource. */
	public boolean test(XBRLFormulaResource res, String expression, XdmItem contextItem, Map<QName, XdmValue> variables) throws XFException {
		try {
			return selector(res, expression, contextItem, variables).effectiveBooleanValue();
		} catch (SaxonApiException e) {
			throw new XFException("Error evaluating " + cleanFormulaExpression(expression) + " of " + XBRLResource.getResourceIdentifier(res) + ": "
					+ e.getMessage(), e);
		}
	}

	static net.sf.saxon.s9api.QName s9(QName q) {
		return new net.sf.saxon.s9api.QName(q.getPrefix(), q.getNamespaceURI(), q.getLocalPart());
	}

	/** The QName of an xs:QName item, or null. */
	public static QName toQName(XdmItem item) {
		if (item instanceof XdmAtomicValue && ((XdmAtomicValue) item).getValue() instanceof net.sf.saxon.value.QNameValue) {
			net.sf.saxon.value.QNameValue q = (net.sf.saxon.value.QNameValue) ((XdmAtomicValue) item).getValue();
			return new QName(q.getNamespaceURI(), q.getLocalName(), q.getPrefix());
		}
		if (item instanceof XdmAtomicValue && ((XdmAtomicValue) item).getValue() instanceof net.sf.saxon.s9api.QName) {
			net.sf.saxon.s9api.QName q = (net.sf.saxon.s9api.QName) ((XdmAtomicValue) item).getValue();
			return new QName(q.getNamespaceURI(), q.getLocalName(), q.getPrefix());
		}
		return null;
	}

	/**
	 * Compiles the expressions of every variable set and variable of the DTS; the ones that do not
	 * compile are reported.
	 */
	public XBRLValidationReport compileResources() {
		load();
		XBRLValidationReport report = new XBRLValidationReport(dts);
		List<XBRLVariableSet> sets = new ArrayList<>();
		sets.addAll(assertions);
		sets.addAll(formulas);
		for (XBRLVariableSet vs : sets) {
			List<QName> names = new ArrayList<>();
			for (VariableUse u : getVariables(vs))
				names.add(u.name);
			check(report, vs, vs.getExpression(), names);
			if (vs instanceof XBRLFormula)
				for (String e : new String[] { ((XBRLFormula) vs).getDecimals(), ((XBRLFormula) vs).getPrecision(), ((XBRLFormula) vs).getConceptExpression() })
					check(report, vs, e, names);
			for (VariableUse u : getVariables(vs)) {
				if (u.resource instanceof XBRLGeneralVariable)
					check(report, u.resource, ((XBRLGeneralVariable) u.resource).getSelect(), names);
				if (u.resource instanceof XBRLFactVariable)
					check(report, u.resource, ((XBRLFactVariable) u.resource).getFallbackValue(), names);
			}
		}
		for (XBRLParameter p : parameters)
			check(report, p, p.getSelect(), Collections.<QName>emptyList());
		return report;
	}

	private void check(XBRLValidationReport report, XBRLFormulaResource res, String expression, Collection<QName> variables) {
		if (expression == null || expression.trim().isEmpty())
			return;
		try {
			compile(res, expression, variables);
		} catch (SaxonApiException e) {
			report.addException(new XBRLValidationException(ERROR_CODE, "The expression " + cleanFormulaExpression(expression) + " of "
					+ XBRLResource.getResourceIdentifier(res) + " does not compile: " + e.getMessage(), res));
		}
	}

	// ------------------------------------------------------------------ evaluation

	/**
	 * Evaluates one formula, assertion or consistency assertion on an instance. The report holds
	 * the assertion results and, when facts were produced, the output instance.
	 */
	public XBRLValidationReport evaluate(XBRLResource resource, XBRLInstance instance) {
		load();
		XBRLValidationReport report = new XBRLValidationReport(dts);
		XBRLFormulaResource res = own(resource);
		if (res == null || instance == null)
			return report;
		FormulaOutput out = new FormulaOutput(this, instance);
		XBRLInstance previous = dts.setUnderEvaluationInstance(instance);
		try {
			run(res, instance, report, out);
		} finally {
			dts.setUnderEvaluationInstance(previous);
		}
		if (out.getFactsCount() > 0)
			report.setFormulaInstance(out.getInstance());
		return report;
	}

	/** Evaluates every formula, assertion and consistency assertion of the DTS on an instance. */
	public void validate(XBRLInstance instance, XBRLValidationReport report) {
		load();
		if (instance == null)
			return;
		synchronized (status) {
			executed.clear();
			status.reset();
		}
		FormulaOutput out = new FormulaOutput(this, instance);
		for (XBRLFormula f : formulas)
			run(f, instance, report, out);
		for (XBRLAssertion a : assertions)
			run(a, instance, report, out);
		for (XBRLConsistencyAssertion ca : consistencyAssertions)
			run(ca, instance, report, out);
		if (out.getFactsCount() > 0)
			report.setFormulaInstance(out.getInstance());
	}

	private void run(XBRLFormulaResource res, XBRLInstance instance, XBRLValidationReport report, FormulaOutput out) {
		long start = System.nanoTime();
		try {
			if (res instanceof XBRLAssertion) {
				runAssertion((XBRLAssertion) res, instance, report);
			} else if (res instanceof XBRLFormula) {
				for (Binding b : evaluations((XBRLFormula) res, instance))
					if (out.addFact((XBRLFormula) res, b) != null)
						status.nFactsProduced++;
			} else if (res instanceof XBRLConsistencyAssertion) {
				runConsistencyAssertion((XBRLConsistencyAssertion) res, instance, report);
			}
		} catch (XFException e) {
			dts.log.error(e.getMessage());
			report.addException(new XBRLValidationException(ERROR_CODE, e.getMessage(), res));
		}
		long t = System.nanoTime() - start;
		synchronized (status) {
			executed.add(res);
			if (res instanceof XBRLAssertion)
				status.setExecutedAssertion(((XBRLAssertion) res).getAssertionID(), t);
			if (t > status.maxElapsedTime)
				status.maxElapsedTime = t;
			status.nExecutedAssertions = status.nExecutedFormulas = status.nExecutedConsystencyAssertions = 0;
			for (XBRLFormulaResource r : executed) {
				if (r instanceof XBRLAssertion)
					status.nExecutedAssertions++;
				else if (r instanceof XBRLFormula)
					status.nExecutedFormulas++;
				else
					status.nExecutedConsystencyAssertions++;
			}
		}
	}

	private void runAssertion(XBRLAssertion a, XBRLInstance instance, XBRLValidationReport report) throws XFException {
		List<Binding> bindings = evaluations(a, instance);
		if (a instanceof XBRLValueAssertion) {
			for (Binding b : bindings) {
				boolean ok = a.getExpression() == null || test(a, a.getExpression(), contextItem(instance), b.values);
				report.addAssertionResult(result(a, ok, b));
			}
		} else if (a instanceof XBRLExistenceAssertion) {
			boolean ok = !bindings.isEmpty();
			if (ok && a.getExpression() != null)
				ok = test(a, a.getExpression(), contextItem(instance), parameterValues());
			report.addAssertionResult(result(a, ok, bindings.isEmpty() ? null : bindings.get(0)));
		}
	}

	private XBRLAssertionResult result(XBRLAssertion a, boolean ok, Binding b) throws XFException {
		if (ok)
			status.nAssertionsSatisfied++;
		else
			status.nAssertionsNotSatisfied++;
		XBRLAssertionResult.Severity severity = ok ? XBRLAssertionResult.Severity.OK : severity(a);
		return new XBRLAssertionResult(a.getAssertionID(), ok, severity, message(a, ok, b), a.getExpression(), a, b == null ? null : b.trace);
	}

	/** The unsatisfied severity of an assertion: from its severity relationship, ERROR without one. */
	private XBRLAssertionResult.Severity severity(XBRLFormulaResource a) {
		for (String arcrole : new String[] { ARCROLE_SEVERITY_2_0, ARCROLE_SEVERITY })
			for (XBRLRelationship r : arcsFrom(arcrole, a)) {
				String s = r.getTo().getNodeName().getLocalPart();
				if ("WARNING".equalsIgnoreCase(s))
					return XBRLAssertionResult.Severity.WARNING;
				if ("OK".equalsIgnoreCase(s))
					return XBRLAssertionResult.Severity.OK;
				return XBRLAssertionResult.Severity.ERROR;
			}
		return XBRLAssertionResult.Severity.ERROR;
	}

	/** The satisfied / unsatisfied message of the assertion with its {expressions} evaluated, or a default text. */
	private String message(XBRLFormulaResource a, boolean ok, Binding b) throws XFException {
		String id = XBRLResource.getResourceIdentifier(a);
		for (XBRLRelationship r : arcsFrom(ok ? ARCROLE_SATISFIED_MESSAGE : ARCROLE_UNSATISFIED_MESSAGE, a))
			return messageText(a, r.getTo().getStringValue(), b == null ? parameterValues() : b.values);
		StringBuilder sb = new StringBuilder();
		sb.append(a instanceof XBRLValueAssertion ? "Value assertion " : a instanceof XBRLExistenceAssertion ? "Existence assertion " : "Consistency assertion ");
		sb.append(id).append(ok ? " satisfied" : " not satisfied");
		if (b != null && b.trace.size() > 0 && !(a instanceof XBRLExistenceAssertion)) {
			String sep = ": ";
			for (TraceVariablesBind.TraceVariable v : b.trace) {
				sb.append(sep).append('$').append(v.getName().getLocalPart()).append(" = ");
				XdmValue val = b.values.get(v.getName());
				for (int i = 0; val != null && i < val.size(); i++)
					sb.append(i > 0 ? " " : "").append(val.itemAt(i).getStringValue());
				sep = ", ";
			}
		}
		return sb.toString();
	}

	/** A message text whose {expression} parts are evaluated ("{{" and "}}" stand for braces). */
	String messageText(XBRLFormulaResource res, String text, Map<QName, XdmValue> variables) throws XFException {
		StringBuilder sb = new StringBuilder();
		int i = 0;
		while (i < text.length()) {
			char c = text.charAt(i);
			if (c == '{' && i + 1 < text.length() && text.charAt(i + 1) == '{') {
				sb.append('{');
				i += 2;
			} else if (c == '}' && i + 1 < text.length() && text.charAt(i + 1) == '}') {
				sb.append('}');
				i += 2;
			} else if (c == '{') {
				int end = text.indexOf('}', i);
				if (end < 0)
					end = text.length();
				XdmValue v = evaluate(res, text.substring(i + 1, end), null, variables);
				for (int k = 0; k < v.size(); k++)
					sb.append(k > 0 ? " " : "").append(v.itemAt(k).getStringValue());
				i = end + 1;
			} else {
				sb.append(c);
				i++;
			}
		}
		return sb.toString().trim();
	}

	/**
	 * A consistency assertion: each fact its formulas produce is compared with the instance facts
	 * of the same concept, context and unit; equal within the acceptance radius is satisfied.
	 */
	private void runConsistencyAssertion(XBRLConsistencyAssertion ca, XBRLInstance instance, XBRLValidationReport report) throws XFException {
		List<FormulaFact> facts = facts(instance, true);
		for (XBRLRelationship r : arcsFrom(XBRLConsistencyAssertion.ARCROLE_FORMULA, ca)) {
			XBRLFormulaResource f = own(r.getTo());
			if (!(f instanceof XBRLFormula))
				continue;
			FormulaOutput out = new FormulaOutput(this, instance);
			for (Binding b : evaluations((XBRLFormula) f, instance)) {
				XBRLFactItem derived = out.addFact((XBRLFormula) f, b);
				if (derived == null)
					continue;
				FormulaFact d = new FormulaFact(derived, true);
				boolean matched = false;
				for (FormulaFact reported : facts) {
					if (!sameAspects(d, reported))
						continue;
					matched = true;
					boolean ok = consistent(ca, derived, reported, b);
					if (ok)
						status.nAssertionsSatisfied++;
					else
						status.nAssertionsNotSatisfied++;
					String msg = "Consistency assertion " + ca.getAssertionID() + (ok ? " satisfied" : " not satisfied") + ": derived " + derived.getStringValue()
							+ ", reported " + reported.getItem().getStringValue();
					report.addAssertionResult(new XBRLAssertionResult(ca.getAssertionID(), ok, ok ? XBRLAssertionResult.Severity.OK : severity(ca), msg,
							ca.getExpression(), ca, b.trace));
				}
				if (!matched && ca.isStrict()) {
					status.nAssertionsNotSatisfied++;
					report.addAssertionResult(new XBRLAssertionResult(ca.getAssertionID(), false, severity(ca), "Consistency assertion " + ca.getAssertionID()
							+ " not satisfied: derived " + derived.getStringValue() + " has no reported fact", ca.getExpression(), ca, b.trace));
				}
			}
		}
	}

	private static boolean sameAspects(FormulaFact a, FormulaFact b) {
		Set<String> aspects = new HashSet<>(a.getAspects());
		aspects.addAll(b.getAspects());
		aspects.remove(FormulaFact.LOCATION);
		for (String s : aspects)
			if (!java.util.Objects.equals(a.getAspectValue(s), b.getAspectValue(s)))
				return false;
		return true;
	}

	private boolean consistent(XBRLConsistencyAssertion ca, XBRLFactItem derived, FormulaFact reported, Binding b) throws XFException {
		String dv = derived.getStringValue().trim();
		String rv = reported.getItem().getStringValue().trim();
		BigDecimal d;
		BigDecimal v;
		try {
			d = new BigDecimal(dv);
			v = new BigDecimal(rv);
		} catch (NumberFormatException e) {
			return dv.equals(rv);
		}
		BigDecimal diff = d.subtract(v).abs();
		if (ca.getAbsoluteAcceptanceRadius() != null)
			return diff.compareTo(number(evaluate(ca, ca.getAbsoluteAcceptanceRadius(), null, b.values))) <= 0;
		if (ca.getProportionalAcceptanceRadius() != null)
			return diff.compareTo(number(evaluate(ca, ca.getProportionalAcceptanceRadius(), null, b.values)).multiply(d.abs())) <= 0;
		return diff.signum() == 0;
	}

	/** The number of a single numeric item. */
	static BigDecimal number(XdmValue v) throws XFException {
		try {
			return new BigDecimal(v.itemAt(0).getStringValue().trim());
		} catch (RuntimeException e) {
			throw new XFException("Not a number: " + v);
		}
	}

	// ------------------------------------------------------------------ binding variables

	/** The xbrli:xbrl element of the instance (its document node when it has no parsed root). */
	XdmItem contextItem(XBRLInstance instance) {
		XdmNode n = instance.getInstanceRootNode().getXdmNode();
		return n != null ? n : instance.getDocument();
	}

	/** The items of the instance (tuple content included); blank ones and those without a context left out. */
	List<FormulaFact> facts(XBRLInstance instance, boolean dimensional) {
		List<FormulaFact> l = new ArrayList<>();
		for (XBRLFact f : instance.getInstanceRootNode().getAllFacts())
			if (f instanceof XBRLFactItem && !f.isBlank() && ((XBRLFactItem) f).getContext() != null)
				l.add(new FormulaFact((XBRLFactItem) f, dimensional));
		return l;
	}

	/**
	 * The values of the parameters of the DTS: the value the container's parameter resolver gives
	 * (cast to the parameter's "as" type), else the parameter's select. The resolver is asked
	 * for from the application named in the container's properties when none is installed.
	 */
	Map<QName, XdmValue> parameterValues() throws XFException {
		Object resolver = dts.getFormulaParameterResolver();
		Object app = dts.getProperties().get(PARAMETER_RESOLVER_PROPERTY);
		if (resolver == null && app instanceof HasCreateFormulaParameterResolver) {
			((HasCreateFormulaParameterResolver) app).createAndRegisterFormulaParameterResolver(dts);
			resolver = dts.getFormulaParameterResolver();
		}
		Map<QName, XdmValue> m = new LinkedHashMap<>();
		for (XBRLParameter p : parameters) {
			if (p.getName() == null)
				continue;
			String given = resolver instanceof XBRLFormulaParameterResolver ? ((XBRLFormulaParameterResolver) resolver).getParameterValue(p.getName()) : null;
			if (given != null) {
				String as = p.attr("as");
				m.put(p.getName(), evaluate(p, as == null ? "$value" : "$value cast as " + as, null,
						Collections.<QName, XdmValue>singletonMap(new QName("value"), new XdmAtomicValue(given))));
			} else if (p.getSelect() != null)
				m.put(p.getName(), evaluate(p, p.getSelect(), null, Collections.<QName, XdmValue>emptyMap()));
		}
		return m;
	}

	/** Every evaluation of a variable set on an instance. */
	List<Binding> evaluations(XBRLVariableSet vs, XBRLInstance instance) throws XFException {
		List<Binding> out = new ArrayList<>();
		List<VariableUse> uses = getVariables(vs);
		List<FormulaFact> facts = facts(instance, !"non-dimensional".equals(vs.getAspectModel()));
		Map<QName, XdmValue> values = new LinkedHashMap<>();
		Map<QName, XdmValue> params = parameterValues();
		for (VariableUse u : uses)
			if (u.resource instanceof XBRLParameter && params.containsKey(((XBRLParameter) u.resource).getName()))
				values.put(u.name, params.get(((XBRLParameter) u.resource).getName()));
		bind(vs, uses, 0, values, new LinkedHashMap<QName, List<FormulaFact>>(), new HashMap<QName, Set<String>>(), true, facts, contextItem(instance), out);
		return out;
	}

	private void bind(XBRLVariableSet vs, List<VariableUse> uses, int i, Map<QName, XdmValue> values, Map<QName, List<FormulaFact>> bound,
			Map<QName, Set<String>> covered, boolean allFallback, List<FormulaFact> facts, XdmItem ctx, List<Binding> out) throws XFException {
		if (i == uses.size()) {
			boolean factVariables = false;
			for (VariableUse u : uses)
				factVariables |= u.resource instanceof XBRLFactVariable;
			if (factVariables && allFallback)
				return;
			for (XBRLRelationship r : arcsFrom(ARCROLE_PRECONDITION, vs)) {
				XBRLFormulaResource p = own(r.getTo());
				if (p instanceof XBRLPrecondition && !test(p, ((XBRLPrecondition) p).getTest(), ctx, values))
					return;
			}
			out.add(new Binding(new LinkedHashMap<>(values), new LinkedHashMap<>(bound), trace(uses, values, bound)));
			return;
		}
		VariableUse u = uses.get(i);
		if (u.resource instanceof XBRLParameter) {
			bind(vs, uses, i + 1, values, bound, covered, allFallback, facts, ctx, out);
		} else if (u.resource instanceof XBRLGeneralVariable) {
			XBRLGeneralVariable g = (XBRLGeneralVariable) u.resource;
			XdmValue v = evaluate(g, g.getSelect(), ctx, values);
			if (g.isBindAsSequence()) {
				values.put(u.name, v);
				bind(vs, uses, i + 1, values, bound, covered, allFallback, facts, ctx, out);
			} else
				for (XdmItem item : v) {
					values.put(u.name, item);
					bind(vs, uses, i + 1, values, bound, covered, allFallback, facts, ctx, out);
				}
			values.remove(u.name);
		} else if (u.resource instanceof XBRLFactVariable) {
			XBRLFactVariable fv = (XBRLFactVariable) u.resource;
			List<FilterUse> filters = getFilters(ARCROLE_VARIABLE_FILTER, fv);
			List<FilterUse> all = new ArrayList<>(filters);
			all.addAll(getFilters(ARCROLE_VARIABLE_SET_FILTER, vs));
			Set<String> cover = new HashSet<>();
			Map<String, List<FormulaFact>> groups = new LinkedHashMap<>();
			for (FormulaFact f : facts) {
				if (f.isNil() && !fv.isNils())
					continue;
				if (!accepts(all, f, values))
					continue;
				Set<String> c = new HashSet<>();
				for (FilterUse fu : filters)
					if (fu.cover && fu.filter != null)
						c.addAll(fu.filter.getCoveredAspects(f));
				if (vs.isImplicitFilter() && !implicitMatch(f, c, bound, covered))
					continue;
				cover.addAll(c);
				String key = fv.isBindAsSequence() ? uncoveredKey(f, c) : Integer.toString(groups.size());
				List<FormulaFact> g = groups.get(key);
				if (g == null)
					groups.put(key, g = new ArrayList<>());
				g.add(f);
			}
			covered.put(u.name, cover);
			for (List<FormulaFact> g : groups.values()) {
				XdmValue v = XdmEmptySequence.getInstance();
				for (FormulaFact f : g)
					v = v.append(f.getTypedValue(dts.getSaxonProcessor()));
				values.put(u.name, v);
				bound.put(u.name, g);
				bind(vs, uses, i + 1, values, bound, covered, false, facts, ctx, out);
			}
			bound.remove(u.name);
			if (groups.isEmpty() && fv.getFallbackValue() != null) {
				values.put(u.name, evaluate(fv, fv.getFallbackValue(), ctx, values));
				bind(vs, uses, i + 1, values, bound, covered, allFallback, facts, ctx, out);
			}
			values.remove(u.name);
			covered.remove(u.name);
		}
	}

	private static boolean accepts(List<FilterUse> filters, FormulaFact f, Map<QName, XdmValue> values) throws XFException {
		for (FilterUse fu : filters) {
			boolean a = fu.filter == null || fu.filter.accepts(f, values);
			if (a == fu.complement)
				return false;
		}
		return true;
	}

	/**
	 * Implicit filtering: the fact must have the same value as the facts bound to the earlier
	 * fact variables for each aspect that neither variable covers.
	 */
	private static boolean implicitMatch(FormulaFact f, Set<String> cover, Map<QName, List<FormulaFact>> bound, Map<QName, Set<String>> covered) {
		for (Map.Entry<QName, List<FormulaFact>> e : bound.entrySet()) {
			FormulaFact g = e.getValue().get(0);
			Set<String> aspects = new HashSet<>(f.getAspects());
			aspects.addAll(g.getAspects());
			aspects.removeAll(cover);
			Set<String> other = covered.get(e.getKey());
			if (other != null)
				aspects.removeAll(other);
			for (String a : aspects)
				if (!java.util.Objects.equals(f.getAspectValue(a), g.getAspectValue(a)))
					return false;
		}
		return true;
	}

	/** A key of the values of the aspects a fact variable does not cover (facts bound together as a sequence share it). */
	private static String uncoveredKey(FormulaFact f, Set<String> cover) {
		StringBuilder sb = new StringBuilder();
		for (String a : f.getAspects())
			if (!cover.contains(a))
				sb.append(a).append('=').append(a.equals(FormulaFact.LOCATION) ? System.identityHashCode(f.getAspectValue(a)) : f.getAspectValue(a))
						.append('\n');
		return sb.toString();
	}

	/** The bound variables: fact variables by their fact elements (their values when the facts have none). */
	private static TraceVariablesBind trace(List<VariableUse> uses, Map<QName, XdmValue> values, Map<QName, List<FormulaFact>> bound) {
		TraceVariablesBind t = new TraceVariablesBind();
		for (VariableUse u : uses) {
			List<FormulaFact> facts = bound.get(u.name);
			XdmValue v = values.get(u.name);
			if (facts != null) {
				List<XdmItem> nodes = new ArrayList<>();
				for (FormulaFact f : facts)
					if (f.getItem().getXdmNode() != null)
						nodes.add(f.getItem().getXdmNode());
				if (nodes.size() == facts.size())
					v = new XdmValue(nodes);
			}
			if (v != null)
				t.add(u.name, v);
		}
		return t;
	}

	@Override
	public String toString() {
		return NAME;
	}
}

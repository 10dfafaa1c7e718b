/* Stand-in for the processing library's XBRL 2.1 instance validation and calculation check. */
package com.elbeno.xbrl.om.instance;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.XBRLValidationReport;
import com.elbeno.xbrl.om.XMLFragment;
import com.elbeno.xbrl.om.errors.XBRLInconsistencyCalculationMismatch;
import com.elbeno.xbrl.om.errors.XBRLValidationException;
import com.elbeno.xbrl.om.errors.XBRLValidationExceptionInvalidElementValueException;
import com.elbeno.xbrl.om.exLinks.CalculationLinkbase;
import com.elbeno.xbrl.om.instance.autocalculation.CalculationPolynomial;
import com.elbeno.xbrl.om.taxonomy.XBRLItem;
import com.elbeno.xbrl.om.taxonomy.XBRLRoleType;
import com.elbeno.xbrl.om.taxonomy.XBRLTuple;
import com.elbeno.xbrl.om.taxonomy.XBRLXSDTypeDefinition;
import com.elbeno.xbrl.om.taxonomy.XMLElementDefinition;
import com.saxonica.ee.validate.ContentValidator;

/**
 * The XBRL 2.1 checks of an instance against its DTS (codes 4xx) and the summation-item
 * calculation check (inconsistencies, code 410).
 */
final class InstanceValidator {

	private final XBRLInstance instance;
	private final XBRLInstanceRootNode root;
	private final XBRLValidationReport report;
	private final DTSContainer dts;

	InstanceValidator(XBRLInstance instance, XBRLValidationReport report) {
		this.instance = instance;
		this.root = instance.getInstanceRootNode();
		this.report = report;
		this.dts = instance.getContainer();
	}

	private String where(XMLFragment f) {
		return instance.getDocumentURI() == null ? "" : " (" + instance.getDocumentURI() + ")";
	}

	private void error(int code, String message, Object subject) {
		report.addException(new XBRLValidationException(code, message, subject));
	}

	void validate() {
		if (!root.getXBRLDocuments(com.elbeno.xbrl.om.XBRLDocument.XBRLDocumentType.TAXONOMY).hasNext())
			error(400, "The instance has no link:schemaRef" + where(root), instance);
		for (XBRLContext c : root.contextValues())
			checkContext(c);
		for (XBRLUnit u : root.unitValues())
			checkUnit(u);
		for (XBRLFact f : root.getAllFacts())
			checkFact(f);
		checkCalculations();
	}

	// ------------------------------------------------------------------ contexts and units

	private void checkContext(XBRLContext c) {
		String id = c.getId();
		XBRLEntity e = c.getEntity();
		if (e == null || e.getIdentifier() == null || e.getIdentifier().isEmpty())
			error(440, "The context " + id + " has no entity identifier" + where(c), c);
		else if (e.getScheme() == null || e.getScheme().trim().isEmpty())
			error(440, "The entity identifier of context " + id + " has no scheme" + where(c), c);
		XBRLPeriod p = c.getPeriod();
		if (p.isInstant()) {
			if (!XBRLPeriod.isValidDate(p.getRawDate(XBRLPeriod.INSTANT)))
				error(441, "The instant \"" + p.getRawDate(XBRLPeriod.INSTANT) + "\" of context " + id + " is not a date or dateTime" + where(c), c);
		} else if (p.isDuration()) {
			String s = p.getRawDate(XBRLPeriod.START);
			String en = p.getRawDate(XBRLPeriod.END);
			if (!XBRLPeriod.isValidDate(s) || !XBRLPeriod.isValidDate(en))
				error(441, "The period " + s + " - " + en + " of context " + id + " has a date that is not a date or dateTime" + where(c), c);
			else if (XBRLPeriod.compareDates(p.getGregorianCalendarDate(XBRLPeriod.END), p.getGregorianCalendarDate(XBRLPeriod.START)) <= 0)
				error(442, "The end date " + en + " of context " + id + " is not later than its start date " + s + where(c), c);
		}
		if (e != null && e.getSegment() != null)
			checkDimensionsContainer(c, e.getSegment());
		if (c.getScenario() != null)
			checkDimensionsContainer(c, c.getScenario());
	}

	/** XBRL 2.1 section 4.7.3.2 / 4.7.4: no xbrli elements and no items or tuples inside a segment or scenario. */
	private void checkDimensionsContainer(XBRLContext c, XBRLDimensionsContainer sc) {
		for (Iterator<XMLFragment> it = sc.getContent(); it.hasNext();) {
			XMLFragment f = it.next();
			QName n = f.getNodeName();
			if (XBRLInstance.XBRLI.equals(n.getNamespaceURI()))
				error(443, "The " + sc.getNodeName().getLocalPart() + " of context " + c.getId() + " holds the xbrli element " + n.getLocalPart() + where(c), c);
			else if (dts.getConcept(n) instanceof XBRLItem || dts.getConcept(n) instanceof XBRLTuple)
				error(443, "The " + sc.getNodeName().getLocalPart() + " of context " + c.getId() + " holds the concept " + n + where(c), c);
			if (XBRLInstance.XBRLDI.equals(n.getNamespaceURI()) && "explicitMember".equals(n.getLocalPart())) {
				QName dim = f.getAttributeQNameValue(new QName("dimension"));
				QName mem = f.getQNameValue();
				if (dim == null || dts.getConcept(dim) == null)
					error(444, "The dimension " + f.getAttributeValue(new QName("dimension")) + " in context " + c.getId() + " is not a concept of the DTS" + where(c), c);
				if (mem == null || dts.getConcept(mem) == null)
					error(444, "The member " + f.getStringValue().trim() + " in context " + c.getId() + " is not a concept of the DTS" + where(c), c);
			}
		}
	}

	private void checkUnit(XBRLUnit u) {
		if (u.getNumerator().isEmpty())
			error(430, "The unit " + u.getId() + " has no measure" + where(u), u);
		List<QName> all = new ArrayList<QName>(u.getNumerator());
		all.addAll(u.getDenominator());
		for (QName m : all) {
			if (m.getNamespaceURI().isEmpty() && !m.getPrefix().isEmpty())
				error(431, "The measure " + m.getPrefix() + ":" + m.getLocalPart() + " of unit " + u.getId() + " has an undeclared prefix" + where(u), u);
			if (XBRLInstance.XBRLI.equals(m.getNamespaceURI()) && !"pure".equals(m.getLocalPart()) && !"shares".equals(m.getLocalPart()))
				error(432, "The measure xbrli:" + m.getLocalPart() + " of unit " + u.getId() + " is not xbrli:pure or xbrli:shares" + where(u), u);
		}
		for (QName m : u.getNumerator())
			if (u.getDenominator().contains(m))
				error(433, "The measure " + m + " is both in the numerator and in the denominator of unit " + u.getId() + where(u), u);
	}

	// ------------------------------------------------------------------ facts

	private void checkFact(XBRLFact f) {
		XMLElementDefinition d = f.getElementDefinition();
		String name = String.valueOf(f.getNodeName());
		if (d == null) {
			error(410, "The element " + name + " is not a concept of the DTS" + where(f), f);
			return;
		}
		if (f instanceof XBRLFactItem && !(d instanceof XBRLItem)) {
			error(411, "The element " + name + " is reported as an item (it has a contextRef) but is not an item concept" + where(f), f);
			return;
		}
		if (f instanceof XBRLFactTuple && !(d instanceof XBRLTuple)) {
			error(411, "The element " + name + " is reported as a tuple but is not a tuple concept" + where(f), f);
			return;
		}
		if (d.isAbstract())
			error(412, "The concept " + name + " is abstract and cannot be reported" + where(f), f);
		if (f.isNil() && !d.getNillable())
			error(413, "The fact " + name + " is nil but its concept is not nillable" + where(f), f);
		if (f instanceof XBRLFactItem)
			checkItem((XBRLFactItem) f, (XBRLItem) d);
	}

	private void checkItem(XBRLFactItem f, XBRLItem d) {
		String name = String.valueOf(f.getNodeName());
		XBRLContext c = f.getContext();
		if (c == null) {
			error(414, "The contextRef \"" + f.getContextRef() + "\" of " + name + " does not identify a context" + where(f), f);
		} else {
			XBRLPeriod p = c.getPeriod();
			if (d.getPeriodType() == XBRLItem.PeriodType.INSTANT && !p.isInstant())
				error(415, "The item " + name + " has periodType instant but its context " + c.getId() + " has a " + (p.isForever() ? "forever" : "duration") + " period" + where(f), f);
			else if (d.getPeriodType() == XBRLItem.PeriodType.DURATION && p.isInstant())
				error(415, "The item " + name + " has periodType duration but its context " + c.getId() + " has an instant period" + where(f), f);
		}
		if (f instanceof XBRLFactNumeric) {
			XBRLFactNumeric n = (XBRLFactNumeric) f;
			if (!d.isNumeric())
				error(416, "The item " + name + " has a unitRef but its type is not numeric" + where(f), f);
			if (n.getUnit() == null)
				error(416, "The " + (n.getUnitRef() == null ? "numeric item " + name + " has no unitRef" : "unitRef \"" + n.getUnitRef() + "\" of " + name + " does not identify a unit") + where(f), f);
			else
				checkUnitOfType(n, d);
			if (!n.isNil()) {
				if (n.isFraction()) {
					if (n.getNumerator() == null || n.getDenominator() == null)
						report.addException(new XBRLValidationExceptionInvalidElementValueException(f, "The fraction " + name + " needs a numerator and a denominator" + where(f)));
					else if (n.getDenominator().signum() == 0)
						report.addException(new XBRLValidationExceptionInvalidElementValueException(f, "The fraction " + name + " has a zero denominator" + where(f)));
				} else {
					if (n.getNumericValue() == null)
						report.addException(new XBRLValidationExceptionInvalidElementValueException(f, "The value \"" + n.getStringValue() + "\" of " + name + " is not a number" + where(f)));
					if (n.getExactitude() == null)
						error(417, "The numeric item " + name + " has neither decimals nor precision" + where(f), f);
					else if (n.getFormat() == XBRLNumber.ExactitudeMode.DECIMALS && !validExactitude(n.getExactitude(), true)
							|| n.getFormat() == XBRLNumber.ExactitudeMode.PRECISION && !validExactitude(n.getExactitude(), false))
						error(417, "The " + (n.isDecimals() ? "decimals" : "precision") + " \"" + n.getExactitude() + "\" of " + name + " is not valid" + where(f), f);
				}
			}
			if (n.hasBothExactitudes())
				error(417, "The numeric item " + name + " has both decimals and precision" + where(f), f);
			if (n.isNil() && n.hadExactitudeWhenNil())
				error(417, "The nil numeric item " + name + " has decimals or precision" + where(f), f);
		} else {
			if (d.isNumeric())
				error(416, "The numeric item " + name + " has no unitRef" + where(f), f);
			else if (!f.isNil() && f.getNumberOfElements() == 0) {
				String problem = ContentValidator.check(d.getType(), f.getStringValue());
				if (problem != null)
					report.addException(new XBRLValidationExceptionInvalidElementValueException(f, "The value \"" + shorten(f.getStringValue()) + "\" of " + name + " is not valid for its type " + d.getType() + ": " + problem + where(f)));
			}
		}
	}

	private static String shorten(String s) {
		return s.length() > 60 ? s.substring(0, 57) + "..." : s;
	}

	private static boolean validExactitude(String v, boolean decimals) {
		if ("INF".equals(v))
			return true;
		try {
			int i = Integer.parseInt(v);
			return decimals || i >= 0;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/** XBRL 2.1 section 4.8.2: monetary items use one ISO 4217 currency, shares items xbrli:shares, pure items xbrli:pure. */
	private void checkUnitOfType(XBRLFactNumeric n, XBRLItem d) {
		XBRLXSDTypeDefinition t = d.getType();
		XBRLUnit u = n.getUnit();
		String name = String.valueOf(n.getNodeName());
		if (t.isDerivedFrom(XBRLXSDTypeDefinition.monetaryItemType)) {
			if (u.isDivide() || u.getNumerator().size() != 1 || !XBRLUnit.ISO4217.equals(u.getNumerator().get(0).getNamespaceURI()))
				error(418, "The monetary item " + name + " must have a unit with a single ISO 4217 currency, not " + u.getId() + where(n), n);
		} else if (t.isDerivedFrom(XBRLXSDTypeDefinition.sharesItemType)) {
			if (u.isDivide() || u.getNumerator().size() != 1 || !XBRLUnit.SHARES.equals(u.getNumerator().get(0)))
				error(418, "The shares item " + name + " must have the unit xbrli:shares, not " + u.getId() + where(n), n);
		} else if (t.isDerivedFrom(XBRLXSDTypeDefinition.pureItemType)) {
			if (u.isDivide() || u.getNumerator().size() != 1 || !XBRLUnit.PURE.equals(u.getNumerator().get(0)))
				error(418, "The pure item " + name + " must have the unit xbrli:pure, not " + u.getId() + where(n), n);
		}
	}

	// ------------------------------------------------------------------ calculations

	/**
	 * For each calculation role and each total with contributors: the facts of the total and of
	 * its contributors in the same parent, context and unit are bound; a total reported more
	 * than once, or a contributor reported more than once in that parent, context and unit, does
	 * not bind. Each value is rounded to the lowest decimals of the bound facts; the total must
	 * equal the weighted sum of the rounded contributors.
	 */
	private void checkCalculations() {
		List<XBRLFactNumeric> numeric = new ArrayList<XBRLFactNumeric>();
		for (XBRLFact f : root.getAllFacts())
			if (f instanceof XBRLFactNumeric && !f.isNil() && !f.isBlank() && ((XBRLFactNumeric) f).getNumericValue() != null
					&& ((XBRLFactNumeric) f).getContext() != null && ((XBRLFactNumeric) f).getUnit() != null)
				numeric.add((XBRLFactNumeric) f);
		if (numeric.isEmpty())
			return;
		// facts by concept, parent, context and unit
		Map<String, List<XBRLFactNumeric>> bins = new HashMap<String, List<XBRLFactNumeric>>();
		for (XBRLFactNumeric f : numeric)
			bins.computeIfAbsent(binKey(f.getNodeName(), f), k -> new ArrayList<XBRLFactNumeric>()).add(f);
		for (Iterator<XBRLRoleType> roles = dts.getBaseRoles(CalculationLinkbase.lbType); roles.hasNext();) {
			XBRLRoleType role = roles.next();
			Map<QName, CalculationPolynomial> polys = new HashMap<QName, CalculationPolynomial>();
			for (XBRLFactNumeric total : numeric) {
				if (!(total.getElementDefinition() instanceof XBRLItem))
					continue;
				CalculationPolynomial p = polys.computeIfAbsent(total.getNodeName(), k -> new CalculationPolynomial(total.getElementDefinition(), role.getCode()));
				if (p.isEmpty())
					continue;
				if (bins.get(binKey(total.getNodeName(), total)).size() > 1)
					continue;
				checkOne(total, p, bins, role);
			}
		}
	}

	/**
	 * The key of a fact's concept, parent, context and unit (c-equal and u-equal facts share it:
	 * the unit is the first of the instance's units with the same measures).
	 */
	private String binKey(QName concept, XBRLFactNumeric f) {
		XBRLContext c = root.getContextCompatible(f.getContext());
		XBRLUnit u = null;
		for (Iterator<XBRLUnit> it = root.getUnits(); u == null && it.hasNext();) {
			XBRLUnit o = it.next();
			if (o.isUEqual(f.getUnit()))
				u = o;
		}
		return concept + "|" + System.identityHashCode(f.getParentXBRLFactsList()) + "|" + System.identityHashCode(c == null ? f.getContext() : c)
				+ "|" + System.identityHashCode(u == null ? f.getUnit() : u);
	}

	private void checkOne(XBRLFactNumeric total, CalculationPolynomial p, Map<String, List<XBRLFactNumeric>> bins, XBRLRoleType role) {
		List<XBRLFactNumeric> contributors = new ArrayList<XBRLFactNumeric>();
		List<Double> weights = new ArrayList<Double>();
		for (CalculationPolynomial.Term t : p.getTerms()) {
			List<XBRLFactNumeric> l = bins.get(binKey(t.getItem().getQName(), total));
			if (l == null)
				continue;
			if (l.size() > 1)
				return;
			contributors.add(l.get(0));
			weights.add(t.getWeight());
		}
		if (contributors.isEmpty())
			return;
		int d = total.getNumericValue().getDecimalsRealOrInferred();
		for (XBRLFactNumeric c : contributors)
			d = XBRLNumber.minDecimals(d, c.getNumericValue().getDecimalsRealOrInferred());
		BigDecimal sum = BigDecimal.ZERO;
		for (int i = 0; i < contributors.size(); i++)
			sum = sum.add(round(contributors.get(i).getNumericValue().getBigDecimal(), d).multiply(BigDecimal.valueOf(weights.get(i))));
		BigDecimal found = round(total.getNumericValue().getBigDecimal(), d);
		BigDecimal expected = round(sum, d);
		if (found.compareTo(expected) == 0)
			return;
		XBRLInconsistencyCalculationMismatch m = new XBRLInconsistencyCalculationMismatch(total, found.doubleValue(), expected.doubleValue(),
				"Calculation inconsistency in " + role.getRoleAndArcroleURI() + ": " + total.getNodeName() + " in context " + total.getContext().getId()
						+ " is " + found.toPlainString() + " but its contributors add up to " + expected.toPlainString()
						+ (d == XBRLFactNumeric.INF ? "" : " (values rounded to " + d + " decimals)") + where(total));
		for (int i = 0; i < contributors.size(); i++)
			m.addContributor(contributors.get(i), weights.get(i));
		report.addInconsistency(m);
	}

	private static BigDecimal round(BigDecimal v, int decimals) {
		return decimals == XBRLFactNumeric.INF ? v : XBRLNumber.round(v, decimals);
	}
}

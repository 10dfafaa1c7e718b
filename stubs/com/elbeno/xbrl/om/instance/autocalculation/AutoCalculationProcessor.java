/* Stand-in for the processing library's automatic calculation: fills summation totals from their contributors. */
package com.elbeno.xbrl.om.instance.autocalculation;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.namespace.QName;

import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.XMLFragment;
import com.elbeno.xbrl.om.exLinks.CalculationLinkbase;
import com.elbeno.xbrl.om.exLinks.DTSBase;
import com.elbeno.xbrl.om.exLinks.XBRLRelationship;
import com.elbeno.xbrl.om.instance.PCUEqual;
import com.elbeno.xbrl.om.instance.XBRLFact;
import com.elbeno.xbrl.om.instance.XBRLFactNumeric;
import com.elbeno.xbrl.om.instance.XBRLInstance;
import com.elbeno.xbrl.om.instance.XBRLNumber;
import com.elbeno.xbrl.om.taxonomy.XBRLArcroleType;
import com.elbeno.xbrl.om.taxonomy.XBRLItem;
import com.elbeno.xbrl.om.taxonomy.XBRLRoleType;

/**
 * Computes the totals of the summation-item networks: each total becomes the weighted sum of its
 * contributors (totals of totals are computed first), for every parent, context and unit that
 * has contributors. An existing total fact gets the new value; a missing one is created.
 */
public class AutoCalculationProcessor {

	private final DTSContainer container;

	protected AutoCalculationProcessor(DTSContainer container) {
		this.container = container;
	}

	public static AutoCalculationProcessor create(DTSContainer container) {
		return new AutoCalculationProcessor(container);
	}

	/** The codes of the roles that have a calculation network. */
	private List<Integer> calculationRoles() {
		List<Integer> l = new ArrayList<Integer>();
		for (Iterator<XBRLRoleType> it = container.getBaseRoles(CalculationLinkbase.lbType); it.hasNext();)
			l.add(it.next().getCode());
		return l;
	}

	/** Whether the item is a total in the calculation network of the role (of any role when that role has none). */
	public boolean isCalculable(XBRLItem item, int roleCode) {
		return getCalculationRoleCode(item, roleCode) >= 0;
	}

	/** The role where the item is a total: this role if it is one there, else the first role where it is; -1 if none. */
	public int getCalculationRoleCode(XBRLItem item, int roleCode) {
		if (item == null)
			return -1;
		if (!new CalculationPolynomial(item, roleCode).isEmpty())
			return roleCode;
		for (int r : calculationRoles())
			if (!new CalculationPolynomial(item, r).isEmpty())
				return r;
		return -1;
	}

	/**
	 * Recomputes the totals of the role's calculation network (of every calculation network when
	 * the role has none) in the instance.
	 * @param representable the parents, contexts and units to compute for; null or empty: those of the numeric facts of the instance
	 */
	public void recalculate(XBRLInstance instance, int roleCode, Set<PCUEqual> representable) {
		List<Integer> roles = new ArrayList<Integer>();
		if (container.isBaseDefined(CalculationLinkbase.lbType, roleCode))
			roles.add(roleCode);
		else
			roles.addAll(calculationRoles());
		Set<PCUEqual> pcus = new LinkedHashSet<PCUEqual>();
		if (representable != null)
			pcus.addAll(representable);
		List<XBRLFactNumeric> facts = new ArrayList<XBRLFactNumeric>();
		for (XBRLFact f : instance.getInstanceRootNode().getAllFacts())
			if (f instanceof XBRLFactNumeric && !f.isDeleted())
				facts.add((XBRLFactNumeric) f);
		if (pcus.isEmpty())
			for (XBRLFactNumeric f : facts)
				if (f.getContext() != null && f.getUnit() != null && f.getParentXBRLFactsList() != null)
					pcus.add(new PCUEqual(f.getParentXBRLFactsList(), f.getContext(), f.getUnit()));
		instance.lock();
		try {
			for (int role : roles) {
				Set<XBRLItem> totals = totals(role);
				for (PCUEqual pcu : pcus) {
					Map<XBRLItem, BigDecimal[]> computed = new HashMap<XBRLItem, BigDecimal[]>();
					for (XBRLItem t : totals)
						compute(t, role, pcu, facts, computed, new HashSet<XBRLItem>());
					for (Map.Entry<XBRLItem, BigDecimal[]> e : computed.entrySet())
						store(e.getKey(), e.getValue(), pcu, facts);
				}
			}
		} finally {
			instance.release();
		}
	}

	/** The totals (sources of summation-item relationships) of a role. */
	private Set<XBRLItem> totals(int role) {
		Set<XBRLItem> s = new LinkedHashSet<XBRLItem>();
		if (!container.isBaseDefined(CalculationLinkbase.lbType, role))
			return s;
		DTSBase base = container.getBase(CalculationLinkbase.lbType, role);
		for (String a : CalculationPolynomial.SUMMATION_ITEM) {
			XBRLArcroleType at = container.getStaticArcroleTypeByURI(a);
			if (at == null || !base.isBaseSetDefined(at))
				continue;
			for (XBRLRelationship r : base.getBaseSet(at)) {
				XMLFragment from = r.getFrom();
				if (from instanceof XBRLItem && ((XBRLItem) from).isNumeric())
					s.add((XBRLItem) from);
			}
		}
		return s;
	}

	/**
	 * The value of a total (value and decimals) from its contributors; when none of them has a
	 * value, the reported value of the total (or null). Contributors that are totals are computed first.
	 */
	private BigDecimal[] compute(XBRLItem total, int role, PCUEqual pcu, List<XBRLFactNumeric> facts, Map<XBRLItem, BigDecimal[]> computed, Set<XBRLItem> busy) {
		if (computed.containsKey(total))
			return computed.get(total);
		if (!busy.add(total))
			return valueOf(total, pcu, facts);
		CalculationPolynomial p = new CalculationPolynomial(total, role);
		if (p.isEmpty()) {
			busy.remove(total);
			return valueOf(total, pcu, facts);
		}
		BigDecimal sum = BigDecimal.ZERO;
		int decimals = XBRLFactNumeric.INF;
		boolean any = false;
		for (CalculationPolynomial.Term t : p.getTerms()) {
			BigDecimal[] v = compute(t.getItem(), role, pcu, facts, computed, busy);
			if (v == null)
				continue;
			any = true;
			sum = sum.add(v[0].multiply(BigDecimal.valueOf(t.getWeight())));
			int d = v[1].intValue();
			decimals = decimals == XBRLFactNumeric.INF ? d : d == XBRLFactNumeric.INF ? decimals : Math.min(decimals, d);
		}
		busy.remove(total);
		if (!any)
			return valueOf(total, pcu, facts);
		BigDecimal[] r = new BigDecimal[] { sum.stripTrailingZeros().scale() < 0 ? sum.setScale(0) : sum.stripTrailingZeros(), BigDecimal.valueOf(decimals) };
		computed.put(total, r);
		return r;
	}

	/** The value and decimals of the reported fact of a concept in the parent, context and unit, or null. */
	private static BigDecimal[] valueOf(XBRLItem item, PCUEqual pcu, List<XBRLFactNumeric> facts) {
		XBRLFactNumeric f = find(item.getQName(), pcu, facts);
		if (f == null || f.isNil() || f.isBlank())
			return null;
		XBRLNumber n = f.getNumericValue();
		if (n == null)
			return null;
		return new BigDecimal[] { n.getBigDecimal(), BigDecimal.valueOf(n.getDecimalsRealOrInferred()) };
	}

	private static XBRLFactNumeric find(QName concept, PCUEqual pcu, List<XBRLFactNumeric> facts) {
		for (XBRLFactNumeric f : facts)
			if (concept.equals(f.getNodeName()) && !f.isDead() && pcu.matches(f))
				return f;
		return null;
	}

	/** Gives the total fact the computed value, creating the fact when the parent has none. */
	private void store(XBRLItem total, BigDecimal[] v, PCUEqual pcu, List<XBRLFactNumeric> facts) {
		XBRLFactNumeric f = find(total.getQName(), pcu, facts);
		int d = v[1].intValue();
		if (f == null) {
			f = new XBRLFactNumeric(pcu.getParent(), pcu.getContext(), total, pcu.getUnit(), v[0], d, XBRLNumber.ExactitudeMode.DECIMALS, null, true);
			facts.add(f);
		} else {
			if (f.isNil())
				f.setNil(false);
			f.setValue(v[0], null);
			f.setDecimals(XBRLFactNumeric.parseExactitudeValue(d));
		}
	}
}

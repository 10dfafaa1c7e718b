/* Stand-in for the processing library's calculation support: the summation of a total concept in one role. */
package com.elbeno.xbrl.om.instance.autocalculation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.XMLFragment;
import com.elbeno.xbrl.om.exLinks.CalculationLinkbase;
import com.elbeno.xbrl.om.exLinks.DTSBase;
import com.elbeno.xbrl.om.exLinks.DTSBaseSet;
import com.elbeno.xbrl.om.exLinks.XBRLRelationship;
import com.elbeno.xbrl.om.taxonomy.XBRLArcroleType;
import com.elbeno.xbrl.om.taxonomy.XBRLItem;

/**
 * The summation-item relationships from a total concept in the calculation network of one role:
 * total = sum of weight x contributor.
 */
public class CalculationPolynomial {

	/** The summation-item arcroles (XBRL 2.1 and Calculations 1.1). */
	public static final String[] SUMMATION_ITEM = { DTSContainer.ARCROLE_SUMMATION_ITEM, DTSContainer.ARCROLE_SUMMATION_ITEM_11 };

	/** A contributor of the total and its weight. */
	public static class Term {
		private final XBRLItem item;
		private final double weight;

		public Term(XBRLItem item, double weight) {
			this.item = item;
			this.weight = weight;
		}

		public XBRLItem getItem() {
			return item;
		}

		public double getWeight() {
			return weight;
		}

		@Override
		public String toString() {
			return (weight == 1 ? "" : weight + " x ") + item;
		}
	}

	private final XBRLItem total;
	private final List<Term> terms = new ArrayList<Term>();

	/** The summation of the total in the calculation role with this code (empty if there is none). */
	public CalculationPolynomial(XBRLItem total, int roleCode) {
		this.total = total;
		DTSContainer dts = total.getContainer();
		if (!dts.isBaseDefined(CalculationLinkbase.lbType, roleCode))
			return;
		DTSBase base = dts.getBase(CalculationLinkbase.lbType, roleCode);
		for (String a : SUMMATION_ITEM) {
			XBRLArcroleType at = dts.getStaticArcroleTypeByURI(a);
			if (at == null || !base.isBaseSetDefined(at))
				continue;
			DTSBaseSet set = base.getBaseSet(at);
			for (XBRLRelationship r : set.getFromRelationships(total)) {
				XMLFragment to = r.getTo();
				if (to instanceof XBRLItem)
					terms.add(new Term((XBRLItem) to, CalculationLinkbase.getWeight(r)));
			}
		}
	}

	/** The contributors, in the order of the relationships. */
	public List<Term> getTerms() {
		return Collections.unmodifiableList(terms);
	}

	/** Whether the total has no contributor in the role. */
	public boolean isEmpty() {
		return terms.isEmpty();
	}

	@Override
	public String toString() {
		return total + " = " + terms;
	}
}

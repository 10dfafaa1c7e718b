/* Stand-in for the processing library's formula part: a consistency assertion (ca:consistencyAssertion). */
package com.elbeno.xbrl.om.assertions;

import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.exLinks.XBRLResource;
import com.elbeno.xbrl.om.formula.XBRLFormulaProcessor;
import com.elbeno.xbrl.om.formula.XBRLFormulaResource;

import net.sf.saxon.s9api.XdmNode;

/**
 * A consistency assertion: the facts produced by its formulas (consistency-assertion-formula
 * arcs) are compared with the instance facts of the same aspects, within an acceptance radius.
 */
public class XBRLConsistencyAssertion extends XBRLFormulaResource implements HasAssertionId {

	public static final String NS = "http://xbrl.org/2008/assertion/consistency";
	public static final String ARCROLE_FORMULA = "http://xbrl.org/arcrole/2008/consistency-assertion-formula";

	public XBRLConsistencyAssertion(DTSContainer container) {
		super(container);
	}

	public XBRLConsistencyAssertion(XBRLFormulaProcessor processor, XdmNode element) {
		super(processor, element);
	}

	@Override
	public String getAssertionID() {
		return XBRLResource.getResourceIdentifier(this);
	}

	/** The acceptance radius expression (absolute, else proportional), or null. */
	public String getExpression() {
		String r = getAbsoluteAcceptanceRadius();
		return r != null ? r : getProportionalAcceptanceRadius();
	}

	public String getAbsoluteAcceptanceRadius() {
		return attr("absoluteAcceptanceRadius");
	}

	public String getProportionalAcceptanceRadius() {
		return attr("proportionalAcceptanceRadius");
	}

	/** Whether a produced fact without a matching instance fact makes the assertion unsatisfied. */
	public boolean isStrict() {
		return boolAttr("strict", false);
	}

	/** Consistency assertions have no implicit filtering of their own. */
	public boolean isImplicitFilter() {
		return false;
	}
}

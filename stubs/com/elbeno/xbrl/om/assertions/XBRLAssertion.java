/* Stand-in for the processing library's formula part: an assertion (value or existence). */
package com.elbeno.xbrl.om.assertions;

import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.exLinks.XBRLResource;
import com.elbeno.xbrl.om.formula.XBRLFormulaProcessor;
import com.elbeno.xbrl.om.formula.XBRLVariableSet;
import com.elbeno.xbrl.om.formula.errors.XBRLMessageContext;

import net.sf.saxon.s9api.XdmNode;

/** An assertion: a variable set whose evaluations are satisfied or not. */
public abstract class XBRLAssertion extends XBRLVariableSet implements HasAssertionId, XBRLMessageContext {

	protected XBRLAssertion(DTSContainer container) {
		super(container);
	}

	public XBRLAssertion(XBRLFormulaProcessor processor, XdmNode element) {
		super(processor, element);
	}

	/** The id of the assertion element (its xlink:label without one). */
	@Override
	public String getAssertionID() {
		return XBRLResource.getResourceIdentifier(this);
	}

	/** The test expression (@test), or null. */
	@Override
	public String getExpression() {
		return attr("test");
	}
}

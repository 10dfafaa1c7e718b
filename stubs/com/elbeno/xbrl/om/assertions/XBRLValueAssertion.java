/* Stand-in for the processing library's formula part: a value assertion (va:valueAssertion). */
package com.elbeno.xbrl.om.assertions;

import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.formula.XBRLFormulaProcessor;

import net.sf.saxon.s9api.XdmNode;

/** A value assertion: each evaluation of its variable set is satisfied when its test is true. */
public class XBRLValueAssertion extends XBRLAssertion {

	public static final String NS = "http://xbrl.org/2008/assertion/value";

	public XBRLValueAssertion(DTSContainer container) {
		super(container);
	}

	public XBRLValueAssertion(XBRLFormulaProcessor processor, XdmNode element) {
		super(processor, element);
	}
}

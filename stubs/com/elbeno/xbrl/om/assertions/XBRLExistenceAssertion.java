/* Stand-in for the processing library's formula part: an existence assertion (ea:existenceAssertion). */
package com.elbeno.xbrl.om.assertions;

import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.formula.XBRLFormulaProcessor;

import net.sf.saxon.s9api.XdmNode;

/**
 * An existence assertion: satisfied when its variable set has at least one evaluation and its
 * optional test (evaluated once, with the parameters only) is true.
 */
public class XBRLExistenceAssertion extends XBRLAssertion {

	public static final String NS = "http://xbrl.org/2008/assertion/existence";

	public XBRLExistenceAssertion(DTSContainer container) {
		super(container);
	}

	public XBRLExistenceAssertion(XBRLFormulaProcessor processor, XdmNode element) {
		super(processor, element);
	}
}

/* Stand-in for the processing library's formula part: a precondition (variable:precondition). */
package com.elbeno.xbrl.om.formula;

import com.elbeno.xbrl.om.DTSContainer;

import net.sf.saxon.s9api.XdmNode;

/** A precondition of a variable set: an evaluation only counts when its test is true. */
public class XBRLPrecondition extends XBRLFormulaResource {

	public XBRLPrecondition(DTSContainer container) {
		super(container);
	}

	public XBRLPrecondition(XBRLFormulaProcessor processor, XdmNode element) {
		super(processor, element);
	}

	public String getTest() {
		return attr("test");
	}
}

/* Stand-in for the processing library's formula part: a variable (fact or general variable). */
package com.elbeno.xbrl.om.formula;

import com.elbeno.xbrl.om.DTSContainer;

import net.sf.saxon.s9api.XdmNode;

/** A variable of a variable set: bound one value at a time or as a sequence. */
public abstract class XBRLVariableResource extends XBRLFormulaResource {

	public static final String NS = "http://xbrl.org/2008/variable";

	protected XBRLVariableResource(DTSContainer container) {
		super(container);
	}

	public XBRLVariableResource(XBRLFormulaProcessor processor, XdmNode element) {
		super(processor, element);
	}

	/** Whether the variable is bound to a sequence (bindAsSequence="true"). */
	public boolean isBindAsSequence() {
		return boolAttr("bindAsSequence", false);
	}
}

/* Stand-in for the processing library's formula part: a general variable (variable:generalVariable). */
package com.elbeno.xbrl.om.formula;

import com.elbeno.xbrl.om.DTSContainer;

import net.sf.saxon.s9api.XdmNode;

/** A general variable: bound to the result of its select expression. */
public class XBRLGeneralVariable extends XBRLVariableResource {

	public XBRLGeneralVariable(DTSContainer container) {
		super(container);
	}

	public XBRLGeneralVariable(XBRLFormulaProcessor processor, XdmNode element) {
		super(processor, element);
	}

	public String getSelect() {
		return attr("select");
	}
}

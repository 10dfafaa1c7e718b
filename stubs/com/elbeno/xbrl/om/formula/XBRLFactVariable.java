/* Stand-in for the processing library's formula part: a fact variable (variable:factVariable). */
package com.elbeno.xbrl.om.formula;

import com.elbeno.xbrl.om.DTSContainer;

import net.sf.saxon.s9api.XdmNode;

/** A fact variable: bound to the instance facts its filters accept. */
public class XBRLFactVariable extends XBRLVariableResource {

	public XBRLFactVariable(DTSContainer container) {
		super(container);
	}

	public XBRLFactVariable(XBRLFormulaProcessor processor, XdmNode element) {
		super(processor, element);
	}

	/** The fallback value expression, or null. */
	public String getFallbackValue() {
		return attr("fallbackValue");
	}

	/** Whether nil facts are candidates (nils="true"). */
	public boolean isNils() {
		return boolAttr("nils", false);
	}
}

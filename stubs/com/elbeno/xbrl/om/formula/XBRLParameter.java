/* Stand-in for the processing library's formula part: a parameter (variable:parameter). */
package com.elbeno.xbrl.om.formula;

import javax.xml.namespace.QName;

import com.elbeno.xbrl.om.DTSContainer;

import net.sf.saxon.s9api.XdmNode;

/** A parameter: a named value given by its select expression. */
public class XBRLParameter extends XBRLFormulaResource {

	public XBRLParameter(DTSContainer container) {
		super(container);
	}

	public XBRLParameter(XBRLFormulaProcessor processor, XdmNode element) {
		super(processor, element);
	}

	/** The name of the parameter. */
	public QName getName() {
		return resolveQName(attr("name"));
	}

	public String getSelect() {
		return attr("select");
	}
}

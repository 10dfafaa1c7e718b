/* Stand-in for the processing library's formula part: a variable set (formula, value or existence assertion). */
package com.elbeno.xbrl.om.formula;

import java.util.ArrayList;
import java.util.Collection;

import javax.xml.namespace.QName;

import com.elbeno.xbrl.om.DTSContainer;

import net.sf.saxon.s9api.XdmNode;

/**
 * A variable set: the resource whose variables (joined by variable-set arcs with a name) are
 * bound against an instance before its expression is evaluated.
 */
public abstract class XBRLVariableSet extends XBRLFormulaResource {

	protected XBRLVariableSet(DTSContainer container) {
		super(container);
	}

	public XBRLVariableSet(XBRLFormulaProcessor processor, XdmNode element) {
		super(processor, element);
	}

	/** The XPath expression of the resource (test or value), or null. */
	public abstract String getExpression();

	/** Whether implicit filtering is on (implicitFiltering="true"). */
	public boolean isImplicitFilter() {
		return boolAttr("implicitFiltering", true);
	}

	/** "dimensional" or "non-dimensional". */
	public String getAspectModel() {
		String m = attr("aspectModel");
		return m == null ? "dimensional" : m.trim();
	}

	/** The names of the variables and parameters joined to the set by variable-set arcs. */
	public Collection<QName> getBindableVariableNames() {
		Collection<QName> l = new ArrayList<>();
		XBRLFormulaProcessor p = getProcessor();
		if (p != null)
			for (XBRLFormulaProcessor.VariableUse u : p.getVariables(this))
				l.add(u.name);
		return l;
	}
}

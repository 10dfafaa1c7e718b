/* Stand-in for the processing library's formula part: a general filter (gf:general). */
package com.elbeno.xbrl.om.formula.filters;

import java.util.Map;

import javax.xml.namespace.QName;

import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.formula.FormulaFact;
import com.elbeno.xbrl.om.formula.XBRLFormulaProcessor;
import com.elbeno.xbrl.om.formula.functions.errors.XFException;

import net.sf.saxon.s9api.XdmItem;
import net.sf.saxon.s9api.XdmNode;
import net.sf.saxon.s9api.XdmValue;

/** Accepts facts for which its test (context item: the fact element, or else its value) is true. */
public class XBRLGeneralFilter extends XBRLFormulaFilter {

	public static final String NS = "http://xbrl.org/2008/filter/general";

	public XBRLGeneralFilter(DTSContainer container) {
		super(container);
	}

	public XBRLGeneralFilter(XBRLFormulaProcessor processor, XdmNode element) {
		super(processor, element);
	}

	@Override
	public boolean accepts(FormulaFact fact, Map<QName, XdmValue> variables) throws XFException {
		String test = attr("test");
		if (test == null)
			return true;
		XdmItem ctx = fact.getItem().getXdmNode();
		if (ctx == null) {
			XdmValue v = fact.getTypedValue(getContainer().getSaxonProcessor());
			ctx = v.size() == 0 ? null : v.itemAt(0);
		}
		return getProcessor().test(this, test, ctx, variables);
	}
}

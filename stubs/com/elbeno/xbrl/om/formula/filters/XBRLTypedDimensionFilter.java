/* Stand-in for the processing library's formula part: a typed dimension filter (df:typedDimension). */
package com.elbeno.xbrl.om.formula.filters;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import javax.xml.namespace.QName;

import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.XMLFragment;
import com.elbeno.xbrl.om.formula.FormulaFact;
import com.elbeno.xbrl.om.formula.XBRLFormulaProcessor;
import com.elbeno.xbrl.om.formula.functions.errors.XFException;

import net.sf.saxon.s9api.XdmNode;
import net.sf.saxon.s9api.XdmValue;

/**
 * Accepts facts with a value for its typed dimension and, when it has a df:test, whose typed
 * member element makes the test true. Covers the dimension.
 */
public class XBRLTypedDimensionFilter extends XBRLFormulaFilter {

	public XBRLTypedDimensionFilter(DTSContainer container) {
		super(container);
	}

	public XBRLTypedDimensionFilter(XBRLFormulaProcessor processor, XdmNode element) {
		super(processor, element);
	}

	public QName getDimension() {
		for (XMLFragment d : children(this, "dimension"))
			for (XMLFragment q : children(d, "qname"))
				return q.getQNameValue();
		return null;
	}

	/** The df:test expression, or null. */
	public String getTest() {
		for (XMLFragment t : children(this, "test"))
			return t.getStringValue().trim();
		return null;
	}

	@Override
	public boolean accepts(FormulaFact fact, Map<QName, XdmValue> variables) throws XFException {
		QName dim = null;
		for (XMLFragment d : children(this, "dimension"))
			dim = qnameOf(d, variables);
		XMLFragment v = dim == null ? null : fact.getDimensionValue(dim);
		if (v == null || !"typedMember".equals(v.getNodeName().getLocalPart()))
			return false;
		String test = getTest();
		if (test == null)
			return true;
		XMLFragment member = v.getFirstChildNoComment();
		XdmNode ctx = member == null ? null : member.getXdmNode();
		return getProcessor().test(this, test, ctx, variables);
	}

	/** Whether the filter depends on the DTS only (a fixed dimension and no test). */
	public boolean isDTSDependantOnly() {
		return getDimension() != null && getTest() == null;
	}

	@Override
	public Set<String> getCoveredAspects(FormulaFact fact) {
		QName dim = getDimension();
		return dim == null ? Collections.<String>emptySet() : Collections.singleton(FormulaFact.DIMENSION + dim);
	}
}

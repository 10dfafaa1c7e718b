/* Stand-in for the processing library's formula part: a concept name filter (cf:conceptName). */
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

/** Accepts facts of the concepts it names (cf:concept/cf:qname or cf:qnameExpression); covers the concept. */
public class XBRLConceptNameFilter extends XBRLFormulaFilter {

	public static final String NS = "http://xbrl.org/2008/filter/concept";

	public XBRLConceptNameFilter(DTSContainer container) {
		super(container);
	}

	public XBRLConceptNameFilter(XBRLFormulaProcessor processor, XdmNode element) {
		super(processor, element);
	}

	@Override
	public boolean accepts(FormulaFact fact, Map<QName, XdmValue> variables) throws XFException {
		for (XMLFragment c : children(this, "concept"))
			if (fact.getConcept().equals(qnameOf(c, variables)))
				return true;
		return false;
	}

	@Override
	public Set<String> getCoveredAspects(FormulaFact fact) {
		return Collections.singleton(FormulaFact.CONCEPT);
	}
}

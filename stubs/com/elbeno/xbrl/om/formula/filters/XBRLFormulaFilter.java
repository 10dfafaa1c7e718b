/* Stand-in for the processing library's formula part: a filter of fact variables (and of table aspect nodes). */
package com.elbeno.xbrl.om.formula.filters;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import javax.xml.namespace.QName;

import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.XMLFragment;
import com.elbeno.xbrl.om.formula.FormulaFact;
import com.elbeno.xbrl.om.formula.XBRLFormulaProcessor;
import com.elbeno.xbrl.om.formula.XBRLFormulaResource;
import com.elbeno.xbrl.om.formula.functions.errors.XFException;

import net.sf.saxon.s9api.XdmItem;
import net.sf.saxon.s9api.XdmNode;
import net.sf.saxon.s9api.XdmValue;

/** A filter: accepts or rejects a fact; it covers the aspects it is about. */
public abstract class XBRLFormulaFilter extends XBRLFormulaResource {

	protected XBRLFormulaFilter(DTSContainer container) {
		super(container);
	}

	public XBRLFormulaFilter(XBRLFormulaProcessor processor, XdmNode element) {
		super(processor, element);
	}

	/**
	 * Whether the fact passes the filter.
	 *
	 * @param variables the variables bound so far (for expressions of the filter)
	 */
	public abstract boolean accepts(FormulaFact fact, Map<QName, XdmValue> variables) throws XFException;

	/** The aspects of a fact the filter covers (names as in FormulaFact). */
	public Set<String> getCoveredAspects(FormulaFact fact) {
		return Collections.emptySet();
	}

	/** Evaluates an expression of the filter. */
	protected XdmValue evaluate(String expression, XdmItem contextItem, Map<QName, XdmValue> variables) throws XFException {
		return getProcessor().evaluate(this, expression, contextItem, variables);
	}

	/** Child elements of the filter element (or of another child) with this local name. */
	protected static java.util.List<XMLFragment> children(XMLFragment f, String local) {
		java.util.List<XMLFragment> l = new java.util.ArrayList<>();
		for (XMLFragment c : f.getChildren())
			if (local.equals(c.getNodeName().getLocalPart()))
				l.add(c);
		return l;
	}

	/** The QName of a child holding a qname or a qnameExpression (evaluated), or null. */
	protected QName qnameOf(XMLFragment holder, Map<QName, XdmValue> variables) throws XFException {
		for (XMLFragment c : holder.getChildren()) {
			String ln = c.getNodeName().getLocalPart();
			if ("qname".equals(ln))
				return c.getQNameValue();
			if ("qnameExpression".equals(ln)) {
				XdmValue v = evaluate(c.getStringValue().trim(), null, variables);
				if (v.size() == 1 && v.itemAt(0).isAtomicValue() && ((net.sf.saxon.s9api.XdmAtomicValue) v.itemAt(0)).getValue() instanceof net.sf.saxon.value.QNameValue) {
					net.sf.saxon.value.QNameValue q = (net.sf.saxon.value.QNameValue) ((net.sf.saxon.s9api.XdmAtomicValue) v.itemAt(0)).getValue();
					return new QName(q.getNamespaceURI(), q.getLocalName(), q.getPrefix());
				}
				throw new XFException("The expression " + c.getStringValue().trim() + " does not give a QName");
			}
		}
		return null;
	}
}

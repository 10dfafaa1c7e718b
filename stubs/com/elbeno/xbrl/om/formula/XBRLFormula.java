/* Stand-in for the processing library's formula part: a formula (formula:formula), which produces facts. */
package com.elbeno.xbrl.om.formula;

import javax.xml.namespace.QName;

import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.XMLFragment;

import net.sf.saxon.s9api.XdmNode;

/**
 * A formula: its value expression, its source variable (the fact whose aspects the output copies)
 * and the aspect rules the output needs: the concept, decimals or precision.
 */
public class XBRLFormula extends XBRLVariableSet {

	public static final String NS = "http://xbrl.org/2008/formula";
	/** The formula element. */
	public static final QName formula = new QName(NS, "formula", "formula");

	public XBRLFormula(DTSContainer container) {
		super(container);
	}

	public XBRLFormula(XBRLFormulaProcessor processor, XdmNode element) {
		super(processor, element);
	}

	/** The value expression. */
	@Override
	public String getExpression() {
		return attr("value");
	}

	/** The variable named by @source (the default source of every aspect), or null. */
	public QName getSource() {
		String s = attr("source");
		return s == null ? null : resolveQName(s);
	}

	/** The decimals expression, or null. */
	public String getDecimals() {
		return childText(NS, "decimals");
	}

	/** The precision expression, or null. */
	public String getPrecision() {
		return childText(NS, "precision");
	}

	/** The element of a rule (formula:concept, formula:period, ...) in the formula's aspects, or null. */
	public XMLFragment getAspectRule(String local) {
		for (XMLFragment a : getChildren())
			if (NS.equals(a.getNodeName().getNamespaceURI()) && "aspects".equals(a.getNodeName().getLocalPart()))
				for (XMLFragment r : a.getChildren())
					if (NS.equals(r.getNodeName().getNamespaceURI()) && local.equals(r.getNodeName().getLocalPart()))
						return r;
		return null;
	}

	/** The fixed output concept (formula:concept/formula:qname), or null. */
	public QName getConceptQName() {
		XMLFragment r = getAspectRule("concept");
		if (r != null)
			for (XMLFragment c : r.getChildren())
				if ("qname".equals(c.getNodeName().getLocalPart()))
					return c.getQNameValue();
		return null;
	}

	/** The output concept expression (formula:concept/formula:qnameExpression), or null. */
	public String getConceptExpression() {
		XMLFragment r = getAspectRule("concept");
		if (r != null)
			for (XMLFragment c : r.getChildren())
				if ("qnameExpression".equals(c.getNodeName().getLocalPart()))
					return c.getStringValue().trim();
		return null;
	}
}

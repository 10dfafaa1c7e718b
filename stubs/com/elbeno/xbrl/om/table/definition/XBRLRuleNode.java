/* Stand-in for the processing library's table linkbase part: a rule node (table:ruleNode) and its aspect rules. */
package com.elbeno.xbrl.om.table.definition;

import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.XMLFragment;
import com.elbeno.xbrl.om.formula.functions.errors.XFException;
import com.elbeno.xbrl.om.instance.XBRLEntity;
import com.elbeno.xbrl.om.instance.XBRLPeriod;
import com.elbeno.xbrl.om.table.structural.Aspect;
import com.elbeno.xbrl.om.xdt.DimensionAndFragmentMemberPair;
import com.elbeno.xbrl.om.xdt.DimensionAndMemberQNamesPair;

import net.sf.saxon.s9api.SaxonApiException;
import net.sf.saxon.s9api.XdmItem;
import net.sf.saxon.s9api.XdmValue;
import net.sf.saxon.value.QualifiedNameValue;

/**
 * A closed definition node. Its untagged formula aspect rules (concept, period, entity
 * identifier, explicit and typed dimension) give the aspect values of the node; expressions
 * (period dates, entity scheme and value, qnameExpression) are XPath 2.0, evaluated with the
 * namespaces in scope of the rule.
 */
public class XBRLRuleNode extends XBRLDefinitionNode {

	public static final String FORMULA_NS = "http://xbrl.org/2008/formula";
	public static final QName abstractAttr = new QName("abstract");
	public static final QName merge = new QName("merge");

	private List<AspectRule> rules;

	public XBRLRuleNode(DTSContainer container) {
		super(container);
	}

	/** Whether the node is abstract: it gives a header but no row or column of its own. */
	public boolean isAbstract() {
		return isTrue(getAttributeValue(abstractAttr));
	}

	/** Whether the node is merged: it gives no header; its rules still apply to its children. */
	public boolean isMerge() {
		return isTrue(getAttributeValue(merge));
	}

	private static boolean isTrue(String v) {
		return v != null && ("true".equals(v.trim()) || "1".equals(v.trim()));
	}

	@Override
	public long getAspects() {
		long a = 0;
		for (XMLFragment c : getChildren())
			if (FORMULA_NS.equals(c.getNodeName().getNamespaceURI()))
				a |= aspectOf(c.getNodeName().getLocalPart());
		return a;
	}

	private static int aspectOf(String rule) {
		switch (rule) {
		case "concept":
			return Aspect.CONCEPT;
		case "period":
			return Aspect.PERIOD;
		case "entityIdentifier":
			return Aspect.ENTITY;
		case "explicitDimension":
		case "typedDimension":
			return Aspect.DIMENSION;
		default:
			return 0;
		}
	}

	/** The evaluated untagged rules of the node (rules inside table:ruleSet are tagged and not used). */
	public synchronized List<AspectRule> getRules() throws XFException {
		if (rules == null) {
			List<AspectRule> l = new ArrayList<AspectRule>();
			for (XMLFragment c : getChildren()) {
				if (!FORMULA_NS.equals(c.getNodeName().getNamespaceURI()))
					continue;
				AspectRule r = readRule(c);
				if (r != null)
					l.add(r);
			}
			rules = l;
		}
		return rules;
	}

	@Override
	public synchronized void reset() {
		rules = null;
	}

	private AspectRule readRule(XMLFragment r) throws XFException {
		DTSContainer dts = getContainer();
		switch (r.getNodeName().getLocalPart()) {
		case "concept": {
			XMLFragment q = child(r, "qname");
			if (q != null)
				return new ConceptAspectRule(q.getQNameValue());
			q = child(r, "qnameExpression");
			return q == null ? null : new ConceptAspectRule(evaluateQName(q, q.getStringValue()));
		}
		case "period": {
			if (child(r, "forever") != null)
				return new AspectRule(Aspect.PERIOD, null, new XBRLPeriod(dts, true));
			XMLFragment i = child(r, "instant");
			if (i != null)
				return new AspectRule(Aspect.PERIOD, null, new XBRLPeriod(dts, evaluateString(i, i.getAttributeValue(new QName("value")))));
			XMLFragment d = child(r, "duration");
			if (d == null)
				return null;
			return new AspectRule(Aspect.PERIOD, null, new XBRLPeriod(dts, evaluateString(d, d.getAttributeValue(new QName("start"))),
					evaluateString(d, d.getAttributeValue(new QName("end")))));
		}
		case "entityIdentifier":
			return new AspectRule(Aspect.ENTITY, null, new XBRLEntity(dts, evaluateString(r, r.getAttributeValue(new QName("scheme"))),
					evaluateString(r, r.getAttributeValue(new QName("value"))), null));
		case "explicitDimension": {
			QName dim = r.getAttributeQNameValue(new QName("dimension"));
			XMLFragment m = child(r, "member");
			QName member = null;
			if (m != null) {
				XMLFragment q = child(m, "qname");
				if (q != null)
					member = q.getQNameValue();
				else if ((q = child(m, "qnameExpression")) != null)
					member = evaluateQName(q, q.getStringValue());
			}
			return new AspectRule(Aspect.DIMENSION, dim, new DimensionAndMemberQNamesPair(dim, member));
		}
		case "typedDimension": {
			QName dim = r.getAttributeQNameValue(new QName("dimension"));
			XMLFragment v = child(r, "value");
			XMLFragment member = v == null ? null : v.getFirstChildNoComment();
			return new AspectRule(Aspect.DIMENSION, dim, new DimensionAndFragmentMemberPair(dim, member));
		}
		default:
			return null;
		}
	}

	private static XMLFragment child(XMLFragment f, String localName) {
		for (XMLFragment c : f.getChildren())
			if (FORMULA_NS.equals(c.getNodeName().getNamespaceURI()) && localName.equals(c.getNodeName().getLocalPart()))
				return c;
		return null;
	}

	private static XdmItem evaluate(XMLFragment where, String expression) throws XFException {
		if (expression == null)
			throw new XFException("A rule of " + where.getParent().getNodeName() + " has no expression");
		try {
			XdmValue v = where.getXPath().evaluate(expression);
			if (v.size() != 1)
				throw new XFException("The expression " + expression + " gives " + v.size() + " items; one was expected");
			return v.itemAt(0);
		} catch (SaxonApiException e) {
			throw new XFException("The expression " + expression + " cannot be evaluated: " + e.getMessage(), e);
		}
	}

	private static String evaluateString(XMLFragment where, String expression) throws XFException {
		return evaluate(where, expression).getStringValue().trim();
	}

	private static QName evaluateQName(XMLFragment where, String expression) throws XFException {
		XdmItem i = evaluate(where, expression.trim());
		if (i.getUnderlyingValue() instanceof QualifiedNameValue) {
			QualifiedNameValue q = (QualifiedNameValue) i.getUnderlyingValue();
			return new QName(q.getNamespaceURI(), q.getLocalName(), q.getPrefix());
		}
		return where.resolveQName(i.getStringValue());
	}
}

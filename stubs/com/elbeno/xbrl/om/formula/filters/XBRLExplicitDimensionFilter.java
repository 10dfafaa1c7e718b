/* Stand-in for the processing library's formula part: an explicit dimension filter (df:explicitDimension). */
package com.elbeno.xbrl.om.formula.filters;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.xml.namespace.QName;

import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.XMLFragment;
import com.elbeno.xbrl.om.exLinks.XBRLRelationship;
import com.elbeno.xbrl.om.formula.FormulaFact;
import com.elbeno.xbrl.om.formula.XBRLFormulaProcessor;
import com.elbeno.xbrl.om.formula.functions.errors.XFException;
import com.elbeno.xbrl.om.taxonomy.XBRLArcroleType;

import net.sf.saxon.s9api.XdmNode;
import net.sf.saxon.s9api.XdmValue;

/**
 * Accepts facts with a value for its dimension; with members (df:member: qname, qnameExpression
 * or variable, with optional linkrole, arcrole and axis), only those members. Covers the dimension.
 */
public class XBRLExplicitDimensionFilter extends XBRLFormulaFilter {

	public static final String NS = "http://xbrl.org/2008/filter/dimension";
	static final String DIMENSION_DOMAIN = "http://xbrl.org/int/dim/arcrole/dimension-domain";
	static final String DOMAIN_MEMBER = "http://xbrl.org/int/dim/arcrole/domain-member";

	public XBRLExplicitDimensionFilter(DTSContainer container) {
		super(container);
	}

	public XBRLExplicitDimensionFilter(XBRLFormulaProcessor processor, XdmNode element) {
		super(processor, element);
	}

	/** The dimension (df:dimension/df:qname), or null when it is given by an expression. */
	public QName getDimension() {
		for (XMLFragment d : children(this, "dimension"))
			for (XMLFragment q : children(d, "qname"))
				return q.getQNameValue();
		return null;
	}

	@Override
	public boolean accepts(FormulaFact fact, Map<QName, XdmValue> variables) throws XFException {
		QName dim = null;
		for (XMLFragment d : children(this, "dimension"))
			dim = qnameOf(d, variables);
		if (dim == null)
			return false;
		Object v = fact.getAspectValue(FormulaFact.DIMENSION + dim);
		if (!(v instanceof QName))
			return false;
		if (children(this, "member").isEmpty())
			return true;
		for (XMLFragment m : children(this, "member")) {
			QName member = null;
			for (XMLFragment var : children(m, "variable")) {
				XdmValue val = variables.get(var.getQNameValue());
				if (val != null && val.size() > 0)
					member = XBRLFormulaProcessor.toQName(val.itemAt(0));
			}
			if (member == null)
				member = qnameOf(m, variables);
			if (member != null && expand(member, m).contains(v))
				return true;
		}
		return false;
	}

	/** The member and, following its axis, the members under it in the DTS. */
	private Set<QName> expand(QName member, XMLFragment m) {
		Set<QName> s = new LinkedHashSet<>();
		String axis = text(m, "axis");
		if (axis == null || axis.endsWith("-or-self"))
			s.add(member);
		if (axis != null && (axis.startsWith("child") || axis.startsWith("descendant"))) {
			String arcrole = text(m, "arcrole");
			below(member, arcrole == null ? DOMAIN_MEMBER : arcrole, text(m, "linkrole"), axis.startsWith("descendant"), s);
		}
		return s;
	}

	private static String text(XMLFragment m, String local) {
		for (XMLFragment c : children(m, local))
			return c.getStringValue().trim();
		return null;
	}

	private void below(QName from, String arcrole, String linkrole, boolean deep, Set<QName> into) {
		XMLFragment concept = getContainer().getConcept(from);
		if (concept == null)
			return;
		XBRLArcroleType at = getContainer().getStaticArcroleTypeByURI(arcrole);
		for (Iterator<XBRLRelationship> it = concept.getFromRelationships(at); it.hasNext();) {
			XBRLRelationship r = it.next();
			if (linkrole != null && !linkrole.equals(r.getParentXBRL().getRoleType().getRoleAndArcroleURI()))
				continue;
			if (!(r.getTo() instanceof com.elbeno.xbrl.om.taxonomy.XMLElementDefinition))
				continue;
			QName q = ((com.elbeno.xbrl.om.taxonomy.XMLElementDefinition) r.getTo()).getQName();
			if (into.add(q) && deep)
				below(q, DOMAIN_MEMBER, linkrole, true, into);
		}
	}

	/** Whether the filter depends on the DTS only (no expressions, no variables). */
	public boolean isDTSDependantOnly() {
		for (XMLFragment d : children(this, "dimension"))
			if (children(d, "qname").isEmpty())
				return false;
		for (XMLFragment m : children(this, "member"))
			if (children(m, "qname").isEmpty())
				return false;
		return true;
	}

	/**
	 * The members the filter can accept, from the DTS: its members (expanded along their axes),
	 * else every member of the dimension's domains.
	 */
	public Collection<Object> getAspectDistinctValuesFromDTS() {
		Set<QName> s = new LinkedHashSet<>();
		QName dim = getDimension();
		if (dim == null)
			return Collections.emptySet();
		if (children(this, "member").isEmpty()) {
			Set<QName> domains = new LinkedHashSet<>();
			below(dim, DIMENSION_DOMAIN, null, false, domains);
			for (QName d : domains) {
				s.add(d);
				below(d, DOMAIN_MEMBER, null, true, s);
			}
		} else
			for (XMLFragment m : children(this, "member"))
				for (XMLFragment q : children(m, "qname"))
					s.addAll(expand(q.getQNameValue(), m));
		return new LinkedHashSet<Object>(s);
	}

	@Override
	public Set<String> getCoveredAspects(FormulaFact fact) {
		QName dim = getDimension();
		return dim == null ? Collections.<String>emptySet() : Collections.singleton(FormulaFact.DIMENSION + dim);
	}
}

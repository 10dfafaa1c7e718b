/* Stand-in for the processing library's dimensions processor (XBRL Dimensions 1.0). */
package com.elbeno.xbrl.om.xdt;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.namespace.QName;

import com.elbeno.xbrl.dts.Dimension;
import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.XBRLPlugInProcessor;
import com.elbeno.xbrl.om.XBRLValidationReport;
import com.elbeno.xbrl.om.XMLFragment;
import com.elbeno.xbrl.om.errors.XBRLValidationException;
import com.elbeno.xbrl.om.exLinks.DTSBase;
import com.elbeno.xbrl.om.exLinks.DefinitionLinkbase;
import com.elbeno.xbrl.om.exLinks.XBRLRelationship;
import com.elbeno.xbrl.om.instance.XBRLContext;
import com.elbeno.xbrl.om.instance.XBRLDimensionsContainer;
import com.elbeno.xbrl.om.instance.XBRLFact;
import com.elbeno.xbrl.om.instance.XBRLFactItem;
import com.elbeno.xbrl.om.instance.XBRLInstance;
import com.elbeno.xbrl.om.taxonomy.XBRLArcroleType;
import com.elbeno.xbrl.om.taxonomy.XMLElementDefinition;
import com.rs.lic.LicenseVerificationException;

/**
 * The dimensional model of a DTS, read from the XDT arcroles of its definition linkbases:
 * dimensions (explicit and typed, with their domains and defaults), hypercubes and the primary
 * items they apply to (directly or inherited through domain-member relationships). It also gives
 * the dimension values of contexts and checks the dimensional validity of facts.
 */
public class XDTProcessor implements XBRLPlugInProcessor {

	public static final String NAME = "XBRLDimensions";
	public static final String XBRLDT = "http://xbrl.org/2005/xbrldt";
	public static final String XBRLDI = "http://xbrl.org/2006/xbrldi";
	public static final String ARCROLE = "http://xbrl.org/int/dim/arcrole/";
	public static final String ALL = ARCROLE + "all";
	public static final String NOT_ALL = ARCROLE + "notAll";
	public static final String HYPERCUBE_DIMENSION = ARCROLE + "hypercube-dimension";
	public static final String DIMENSION_DOMAIN = ARCROLE + "dimension-domain";
	public static final String DOMAIN_MEMBER = ARCROLE + "domain-member";
	public static final String DIMENSION_DEFAULT = ARCROLE + "dimension-default";

	public static final QName dimensionItemQName = new QName(XBRLDT, "dimensionItem", "xbrldt");
	public static final QName hypercubeItemQName = new QName(XBRLDT, "hypercubeItem", "xbrldt");
	public static final QName typedDomainRefQName = new QName(XBRLDT, "typedDomainRef", "xbrldt");
	public static final QName contextElementQName = new QName(XBRLDT, "contextElement", "xbrldt");
	public static final QName closedQName = new QName(XBRLDT, "closed", "xbrldt");
	public static final QName usableQName = new QName(XBRLDT, "usable", "xbrldt");
	public static final QName targetRoleQName = new QName(XBRLDT, "targetRole", "xbrldt");
	/** The attribute of xbrldi:explicitMember and xbrldi:typedMember naming the dimension. */
	public static final QName dimensionQName = new QName("dimension");
	public static final QName explicitMemberContainerQName = new QName(XBRLDI, "explicitMember", "xbrldi");
	public static final QName typedMemberContainerQName = new QName(XBRLDI, "typedMember", "xbrldi");

	/** A member of a domain, the member above it (null at the top) and whether facts may use it. */
	public static class DomainNode {
		public final QName member;
		public final QName parent;
		public final boolean usable;

		DomainNode(QName member, QName parent, boolean usable) {
			this.member = member;
			this.parent = parent;
			this.usable = usable;
		}
	}

	private final DTSContainer dts;
	private final Map<QName, XDTDimension> dimensions = new LinkedHashMap<QName, XDTDimension>();
	private final Map<QName, XDTPrimaryItem> primaryItems = new LinkedHashMap<QName, XDTPrimaryItem>();

	XDTProcessor(DTSContainer dts) throws XBRLValidationException {
		this.dts = dts;
		for (XMLElementDefinition c : dts.getConcepts())
			if (c.getQName() != null && isInSubstitutionGroup(c, dimensionItemQName))
				dimensions.put(c.getQName(), new XDTDimension(this, c));
		for (XBRLRelationship r : dts.getRelationships(getArcroleType(DIMENSION_DEFAULT))) {
			XDTDimension d = dimensions.get(qname(r.getFrom()));
			if (d == null)
				throw new XBRLValidationException(0, "dimension-default relationship from " + qname(r.getFrom()) + ", which is not a dimension", r.getFrom());
			d.setDefault(qname(r.getTo()));
		}
		for (String arcrole : new String[] { ALL, NOT_ALL })
			for (XBRLRelationship r : dts.getRelationships(getArcroleType(arcrole))) {
				if (!(r.getFrom() instanceof XMLElementDefinition))
					continue;
				XDTHypercubeUse use = new XDTHypercubeUse(this, r, arcrole.equals(ALL));
				addInherited((XMLElementDefinition) r.getFrom(), r.getDTSBase(), use, new HashSet<XMLFragment>());
			}
	}

	/** Gives the hypercube to the item and to its domain-member descendants in the same network. */
	private void addInherited(XMLElementDefinition item, DTSBase base, XDTHypercubeUse use, Set<XMLFragment> seen) {
		if (!seen.add(item))
			return;
		XDTPrimaryItem p = primaryItems.get(item.getQName());
		if (p == null)
			primaryItems.put(item.getQName(), p = new XDTPrimaryItem(item));
		p.addHypercube(base, use);
		for (XBRLRelationship r : from(item, DOMAIN_MEMBER, base))
			if (r.getTo() instanceof XMLElementDefinition)
				addInherited((XMLElementDefinition) r.getTo(), base, use, seen);
	}

	/**
	 * The dimensions processor of a container: the one the container keeps, or a new one.
	 * @throws XBRLValidationException the dimensional relationships are in error
	 * @throws LicenseVerificationException never; the stand-in checks no licence
	 */
	public static XDTProcessor create(DTSContainer dts) throws LicenseVerificationException, XBRLValidationException {
		Object p = dts.getProcessor(NAME);
		if (p instanceof XDTProcessor)
			return (XDTProcessor) p;
		return new XDTProcessor(dts);
	}

	@Override
	public String getName() {
		return NAME;
	}

	@Override
	public boolean isHidden() {
		return false;
	}

	public DTSContainer getContainer() {
		return dts;
	}

	public XBRLArcroleType getArcroleType(String uri) {
		return dts.getStaticArcroleTypeByURI(uri);
	}

	/** The arcrole of has-hypercube (all) relationships. */
	public XBRLArcroleType getArcroleTypeAll() {
		return getArcroleType(ALL);
	}

	public Iterator<XDTDimension> getDimensions() {
		return new ArrayList<XDTDimension>(dimensions.values()).iterator();
	}

	/** The dimension of that name, or null. */
	public XDTDimension getDimension(QName name) {
		return name == null ? null : dimensions.get(name);
	}

	/** The primary item of that name, or null when no hypercube applies to it. */
	public XDTPrimaryItem getPrimaryItem(QName name) {
		return name == null ? null : primaryItems.get(name);
	}

	public Iterator<XDTPrimaryItem> getPrimaryItems() {
		return new ArrayList<XDTPrimaryItem>(primaryItems.values()).iterator();
	}

	/**
	 * Where a dimension goes for a primary item: 3 segment, 4 scenario (the context element of
	 * the first hypercube of the item having the dimension), 0 when none has it.
	 */
	public int getContainerForPrimaryItemAndDimension(QName dimension, QName primaryItem) {
		XDTPrimaryItem p = getPrimaryItem(primaryItem);
		if (p != null)
			for (XDTHypercubeUse h : p.getAllHypercubes())
				if (h.getDimension(dimension) != null)
					return h.getContextElement();
		return 0;
	}

	// ------------------------------------------------------------------ networks

	List<XBRLRelationship> from(XMLFragment source, String arcrole, DTSBase base) {
		if (base == null || source == null)
			return Collections.emptyList();
		XBRLArcroleType a = getArcroleType(arcrole);
		if (!base.isBaseSetDefined(a))
			return Collections.emptyList();
		return base.getBaseSet(a).getFromRelationships(source);
	}

	/** The network consecutive relationships are looked for in: the target role, or the same one. */
	DTSBase nextBase(XBRLRelationship r) {
		String tr = r.getAttributeValue(targetRoleQName);
		if (tr == null || tr.trim().isEmpty())
			return r.getDTSBase();
		return dts.getBase(DefinitionLinkbase.lbType, dts.getStaticRoleTypeByURI(tr.trim()));
	}

	/** Adds the target of a dimension-domain or domain-member relationship and what is below it. */
	void walkDomain(XBRLRelationship r, QName parent, List<DomainNode> out, Set<QName> seen) {
		QName member = qname(r.getTo());
		if (member == null)
			return;
		String u = r.getAttributeValue(usableQName);
		boolean usable = u == null || !("false".equals(u.trim()) || "0".equals(u.trim()));
		out.add(new DomainNode(member, parent, usable));
		if (!seen.add(member))
			return;
		for (XBRLRelationship dm : from(r.getTo(), DOMAIN_MEMBER, nextBase(r)))
			walkDomain(dm, member, out, seen);
	}

	private boolean isInSubstitutionGroup(XMLElementDefinition c, QName head) {
		QName sg = c.getSubstitutionGroup();
		for (int i = 0; sg != null && i < 50; i++) {
			if (head.equals(sg))
				return true;
			XMLElementDefinition h = dts.getConcept(sg);
			sg = h == null ? null : h.getSubstitutionGroup();
		}
		return false;
	}

	static QName qname(XMLFragment f) {
		return f instanceof XMLElementDefinition ? ((XMLElementDefinition) f).getQName() : null;
	}

	// ------------------------------------------------------------------ contexts

	/**
	 * The dimension values of a segment or scenario: the QName member of each explicit dimension,
	 * the xbrldi:typedMember element of each typed dimension.
	 */
	public static Map<QName, Object> getDimensionValues(XBRLDimensionsContainer container) {
		Map<QName, Object> m = new LinkedHashMap<QName, Object>();
		if (container == null)
			return m;
		for (Iterator<XMLFragment> it = container.getContent(); it.hasNext();) {
			XMLFragment f = it.next();
			QName dim = f.getAttributeQNameValue(dimensionQName);
			if (dim == null)
				continue;
			if (explicitMemberContainerQName.equals(f.getNodeName()))
				m.put(dim, f.getQNameValue());
			else if (typedMemberContainerQName.equals(f.getNodeName()))
				m.put(dim, f);
		}
		return m;
	}

	/** An xbrldi:explicitMember element for a dimension and member. */
	public static XMLFragment getExplicitDimFragment(DTSContainer dts, QName dimension, QName member) {
		XMLFragment f = new XMLFragment(dts, explicitMemberContainerQName);
		f.setAttribute(dimensionQName, prefixed(f, dimension));
		f.setValue(prefixed(f, member));
		return f;
	}

	public static XMLFragment getExplicitDimFragment(DTSContainer dts, Dimension<?> dimension, QName member) {
		return getExplicitDimFragment(dts, dimension.getName(), member);
	}

	/** An xbrldi:typedMember element for a dimension, holding a copy of the value element. */
	public static XMLFragment getTypedDimFragment(DTSContainer dts, QName dimension, XMLFragment value) {
		XMLFragment f = new XMLFragment(dts, typedMemberContainerQName);
		f.setAttribute(dimensionQName, prefixed(f, dimension));
		if (value != null)
			f.addChild(copy(dts, value));
		return f;
	}

	public static XMLFragment getTypedDimFragment(DTSContainer dts, Dimension<?> dimension, XMLFragment value) {
		return getTypedDimFragment(dts, dimension.getName(), value);
	}

	/** The prefixed form of a name, declaring its namespace on the element. */
	static String prefixed(XMLFragment on, QName q) {
		if (q == null)
			return null;
		if (q.getNamespaceURI().isEmpty())
			return q.getLocalPart();
		String prefix = q.getPrefix();
		if (prefix.isEmpty())
			prefix = "ns" + Math.abs(q.getNamespaceURI().hashCode() % 1000);
		String bound = on.getNamespaces().get(prefix);
		if (bound != null && !bound.equals(q.getNamespaceURI()))
			prefix = prefix + Math.abs(q.getNamespaceURI().hashCode() % 1000);
		on.addNamespace(prefix, q.getNamespaceURI());
		return prefix + ":" + q.getLocalPart();
	}

	/** A deep copy of an element made in memory. */
	static XMLFragment copy(DTSContainer dts, XMLFragment f) {
		XMLFragment c = new XMLFragment(dts, f.getNodeName());
		for (Map.Entry<String, String> e : f.getInScopeNamespaces().entrySet())
			c.addNamespace(e.getKey(), e.getValue());
		for (Map.Entry<QName, String> e : f.getAttributes().entrySet())
			c.setAttribute(e.getKey(), e.getValue());
		if (f.getNumberOfElements() == 0)
			c.setValue(f.getStringValue());
		else
			for (Iterator<XMLFragment> it = f.getElements(); it.hasNext();)
				c.addChild(copy(dts, it.next()));
		return c;
	}

	// ------------------------------------------------------------------ validation

	/** Checks the dimensional validity of the items of an instance. */
	public XBRLValidationReport validate(XBRLInstance instance) {
		XBRLValidationReport report = new XBRLValidationReport(dts);
		Set<XBRLContext> checked = new HashSet<XBRLContext>();
		for (XBRLFact f : instance.getInstanceRootNode().getAllFacts()) {
			if (!(f instanceof XBRLFactItem))
				continue;
			XBRLFactItem item = (XBRLFactItem) f;
			XBRLContext ctx = item.getContext();
			if (ctx == null)
				continue;
			if (checked.add(ctx))
				checkContext(ctx, report);
			if (!isValid(item))
				report.addException(new XBRLValidationException(0, "The fact " + item.getNodeName()
						+ " in context " + ctx.getId() + " is not dimensionally valid", item));
		}
		return report;
	}

	private void checkContext(XBRLContext ctx, XBRLValidationReport report) {
		Set<QName> seen = new HashSet<QName>();
		for (XBRLDimensionsContainer c : new XBRLDimensionsContainer[] { ctx.getEntity().getSegment(), ctx.getScenario() })
			for (Map.Entry<QName, Object> e : getDimensionValues(c).entrySet()) {
				XDTDimension d = getDimension(e.getKey());
				if (d == null) {
					report.addException(new XBRLValidationException(0, "Context " + ctx.getId() + " uses " + e.getKey() + ", which is not a dimension", ctx));
					continue;
				}
				if (!seen.add(e.getKey()))
					report.addException(new XBRLValidationException(0, "Context " + ctx.getId() + " repeats the dimension " + e.getKey(), ctx));
				boolean typed = d.getDimensionType() == XDTDimension.TYPED;
				if (typed != (e.getValue() instanceof XMLFragment))
					report.addException(new XBRLValidationException(0, "Context " + ctx.getId() + " gives the " + (typed ? "typed" : "explicit")
							+ " dimension " + e.getKey() + " a value of the other kind", ctx));
				else if (!typed && e.getValue() != null && e.getValue().equals(d.getDefault()))
					report.addException(new XBRLValidationException(0, "Context " + ctx.getId() + " gives the dimension " + e.getKey()
							+ " its default member", ctx));
			}
	}

	/**
	 * True when the fact is dimensionally valid: its concept has no hypercube, or in some network
	 * all its all-hypercubes are satisfied and none of its notAll-hypercubes.
	 */
	public boolean isValid(XBRLFactItem fact) {
		if (fact.getElementDefinition() == null || fact.getContext() == null)
			return true;
		XDTPrimaryItem p = getPrimaryItem(fact.getElementDefinition().getQName());
		if (p == null)
			return true;
		XBRLContext ctx = fact.getContext();
		Map<QName, Object> segment = getDimensionValues(ctx.getEntity().getSegment());
		Map<QName, Object> scenario = getDimensionValues(ctx.getScenario());
		for (Iterator<DTSBase> bases = p.getBases(); bases.hasNext();) {
			boolean valid = true;
			for (Iterator<XDTHypercubeUse> it = p.getHypercubes(bases.next()); it.hasNext() && valid;) {
				XDTHypercubeUse h = it.next();
				boolean satisfied = satisfies(h, segment, scenario);
				valid = h.isAll() ? satisfied : !satisfied;
			}
			if (valid)
				return true;
		}
		return false;
	}

	private boolean satisfies(XDTHypercubeUse h, Map<QName, Object> segment, Map<QName, Object> scenario) {
		Map<QName, Object> here = h.getContextElement() == XDTHypercubeUse.SCENARIO ? scenario : segment;
		Map<QName, Object> there = here == segment ? scenario : segment;
		Set<QName> dims = new LinkedHashSet<QName>();
		for (XDTDimension d : h.getDimensions()) {
			QName q = d.getQName();
			dims.add(q);
			Object v = here.get(q);
			if (v == null) {
				if (there.containsKey(q) || d.getDefault() == null)
					return false;
				continue;
			}
			if (d.getDimensionType() == XDTDimension.EXPLICIT && !h.isUsableMember(q, (QName) v))
				return false;
		}
		if (h.isClosed())
			for (QName q : here.keySet())
				if (!dims.contains(q))
					return false;
		return true;
	}

	@Override
	public String toString() {
		return NAME + " " + dimensions.keySet();
	}
}

/* Stand-in for the processing library's instance explorer for the dimensional views. */
package com.elbeno.xbrl.dts;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.namespace.QName;

import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.XMLFragment;
import com.elbeno.xbrl.om.exLinks.DTSBase;
import com.elbeno.xbrl.om.exLinks.DefinitionLinkbase;
import com.elbeno.xbrl.om.exLinks.PresentationLinkbase;
import com.elbeno.xbrl.om.exLinks.XBRLRelationship;
import com.elbeno.xbrl.om.instance.XBRLContext;
import com.elbeno.xbrl.om.instance.XBRLFactItem;
import com.elbeno.xbrl.om.instance.XBRLUnit;
import com.elbeno.xbrl.om.taxonomy.XBRLItem;
import com.elbeno.xbrl.om.taxonomy.XBRLRoleType;
import com.elbeno.xbrl.om.xdt.XDTDimension;
import com.elbeno.xbrl.om.xdt.XDTHypercubeUse;
import com.elbeno.xbrl.om.xdt.XDTInfosetConsumer;
import com.elbeno.xbrl.om.xdt.XDTPrimaryItem;
import com.elbeno.xbrl.om.xdt.XDTProcessor;

/**
 * The explorer of the dimensional views. Besides what {@link InstanceExplorer} does, {@link #update()}
 * announces the dimensions of the role and primary item the view shows: 500 with the concepts
 * dimension ({@link PDimension}) and with each XDT dimension of their hypercubes ({@link EDimension}
 * with its domain members, or with the values met for a typed one), then 300 for each company and
 * 100 for each column with facts of those concepts.
 */
public class DimensionalInstanceExplorer extends InstanceExplorer {

	private final HasDimensionsTableHeaderItem primaryItemSource;
	private final HasAccessSelectedRole roleSource;
	private XDTProcessor xdtProc;
	private XDTInfosetConsumer xdtInfoset;
	private TypedDimensionsDomainController typedDimensions;

	public DimensionalInstanceExplorer(Object boySupport, Object provider, HasDimensionsTableHeaderItem primaryItemSource,
			HasAccessSelectedRole roleSource, DefaultUnitProviderInterface unitProvider) {
		super(boySupport, provider, null, unitProvider);
		this.primaryItemSource = primaryItemSource;
		this.roleSource = roleSource;
	}

	public void setXDTProcessors(XDTProcessor xdtProc, XDTInfosetConsumer xdtInfoset) {
		this.xdtProc = xdtProc;
		this.xdtInfoset = xdtInfoset;
	}

	public XDTProcessor getXDTProc() {
		return xdtProc;
	}

	public XDTInfosetConsumer getXDTInfoset() {
		return xdtInfoset;
	}

	public void setTypedDimensionsDomainController(TypedDimensionsDomainController controller) {
		this.typedDimensions = controller;
	}

	public TypedDimensionsDomainController getTypedDimensionsDomainController() {
		return typedDimensions;
	}

	/** The unit proposed from now on for new facts of the concept for the company. */
	public void setSuggestedUnit(XBRLItem item, CompanyKey company, XBRLUnit unit) {
		suggestedUnits.put(unitKey(company, item), unit);
	}

	/** Announces the dimensions, companies and columns of the selected role and primary item. */
	public void update() {
		XBRLRoleType role = roleSource == null ? null : roleSource.getSelectedRole();
		XBRLItem primary = primaryItemSource == null ? null : primaryItemSource.getSelectedPrimaryItem();
		// the roles the views add (all facts of the report) belong to no container
		DTSContainer dts = role == null ? null : role.getContainer() != null ? role.getContainer()
				: instance != null ? instance.getContainer() : null;
		if (dts == null)
			return;
		List<XBRLItem> items = getPrimaryItems(dts, role, primary);
		if (items.isEmpty())
			return;
		PDimension concepts = new PDimension();
		for (XBRLItem i : items)
			concepts.addMember(new PMember(i, concepts));
		sendEvent(new InstanceExplorerEvent(this, 500, concepts, concepts));
		for (EDimension d : getDimensions(dts, role, items))
			sendEvent(new InstanceExplorerEvent(this, 500, d, d));
		Set<XBRLItem> set = new HashSet<XBRLItem>(items);
		Set<CompanyKey> companyKeys = new LinkedHashSet<CompanyKey>();
		List<ColumnPeriod> columns = new ArrayList<ColumnPeriod>();
		List<XBRLFactItem> facts = new ArrayList<XBRLFactItem>();
		if (instance != null)
			collectItems(instance.getInstanceRootNode(), facts);
		for (XBRLFactItem f : facts) {
			if (!set.contains(f.getElementDefinition()))
				continue;
			companyKeys.add(new CompanyKey(f));
			ColumnPeriod c = column(f.getContext());
			if (c != null && !columns.contains(c))
				columns.add(c);
		}
		columns.sort(RECENT_FIRST);
		for (CompanyKey k : companyKeys)
			sendEvent(new InstanceExplorerEvent(this, 300, k, k));
		for (ColumnPeriod c : columns)
			sendEvent(new InstanceExplorerEvent(this, 100, c, c));
	}

	/**
	 * The concepts of the view: the primary item and its domain-member descendants in the role's
	 * definition network; without primary item, the primary items with hypercubes in that network
	 * and the items of the role's presentation network.
	 */
	private List<XBRLItem> getPrimaryItems(DTSContainer dts, XBRLRoleType role, XBRLItem primary) {
		Set<XBRLItem> s = new LinkedHashSet<XBRLItem>();
		DTSBase def = dts.isBaseDefined(DefinitionLinkbase.lbType, role) ? dts.getBase(DefinitionLinkbase.lbType, role) : null;
		if (primary != null) {
			addDescendants(dts, primary, def, s);
			return new ArrayList<XBRLItem>(s);
		}
		if (dts.isBaseDefined(PresentationLinkbase.lbType, role))
			for (XBRLTreeRoot root : new DTSExplorer(dts).getRoots(role.getRoleAndArcroleURI(), PresentationLinkbase.lbType))
				addTree(root, s);
		if (def != null && xdtProc != null)
			for (Iterator<XDTPrimaryItem> it = xdtProc.getPrimaryItems(); it.hasNext();) {
				XDTPrimaryItem p = it.next();
				if (p.getHypercubes(def).hasNext() && p.getItem() instanceof XBRLItem)
					s.add((XBRLItem) p.getItem());
			}
		return new ArrayList<XBRLItem>(s);
	}

	/** Adds the items of a presentation tree, in tree order. */
	private static void addTree(XBRLTreeNode node, Set<XBRLItem> s) {
		if (node.getNode() instanceof XBRLItem)
			s.add((XBRLItem) node.getNode());
		for (XBRLTreeNode c : node.getChildren())
			addTree(c, s);
	}

	private void addDescendants(DTSContainer dts, XBRLItem item, DTSBase base, Set<XBRLItem> s) {
		if (!s.add(item) || base == null)
			return;
		for (XBRLRelationship r : dts.findRelationships(item, true, dts.getStaticArcroleTypeByURI(XDTProcessor.DOMAIN_MEMBER), base))
			if (r.getTo() instanceof XBRLItem)
				addDescendants(dts, (XBRLItem) r.getTo(), base, s);
	}

	/** The XDT dimensions of the hypercubes of the items, with their members. */
	private List<EDimension> getDimensions(DTSContainer dts, XBRLRoleType role, List<XBRLItem> items) {
		Map<QName, EDimension> dims = new LinkedHashMap<QName, EDimension>();
		if (xdtProc == null)
			return new ArrayList<EDimension>();
		DTSBase def = dts.isBaseDefined(DefinitionLinkbase.lbType, role) ? dts.getBase(DefinitionLinkbase.lbType, role) : null;
		for (XBRLItem i : items) {
			XDTPrimaryItem p = xdtProc.getPrimaryItem(i.getQName());
			if (p == null)
				continue;
			List<XDTHypercubeUse> uses = new ArrayList<XDTHypercubeUse>();
			if (def != null)
				for (Iterator<XDTHypercubeUse> it = p.getHypercubes(def); it.hasNext();)
					uses.add(it.next());
			if (uses.isEmpty())
				uses = p.getAllHypercubes();
			for (XDTHypercubeUse h : uses) {
				if (!h.isAll())
					continue;
				for (XDTDimension xd : h.getDimensions()) {
					EDimension d = dims.get(xd.getQName());
					if (d == null) {
						dims.put(xd.getQName(), d = new EDimension(this, xd.getQName()));
						d.setContainer(h.getContextElement());
					}
					if (xd.getDimensionType() == XDTDimension.EXPLICIT)
						addDomain(d, h.getDomainNodes(xd.getQName()));
				}
			}
		}
		for (EDimension d : dims.values())
			if (d.getType() == Dimension.DimensionType.TYPED)
				addTypedValues(d);
		return new ArrayList<EDimension>(dims.values());
	}

	private static void addDomain(EDimension d, List<XDTProcessor.DomainNode> nodes) {
		Map<QName, MemberQName> made = new LinkedHashMap<QName, MemberQName>();
		for (Member<?> m : d.getMembers())
			if (m instanceof MemberQName)
				made.put(((MemberQName) m).getMember(), (MemberQName) m);
		for (XDTProcessor.DomainNode n : nodes) {
			MemberQName m = made.get(n.member);
			if (m == null) {
				m = new MemberQName(n.member, d);
				m.setUsable(n.usable);
				made.put(n.member, m);
				d.addMember(m);
				MemberQName parent = n.parent == null ? null : made.get(n.parent);
				if (parent != null)
					parent.addToDomain(m);
			}
		}
	}

	private void addTypedValues(EDimension d) {
		if (typedDimensions != null)
			for (XMLFragmentMember m : typedDimensions.get(d))
				d.addMember(m);
		if (instance == null)
			return;
		for (Iterator<XBRLContext> it = instance.getInstanceRootNode().getContexts(); it.hasNext();) {
			XBRLContext c = it.next();
			Map<QName, Object> v = new LinkedHashMap<QName, Object>(XDTProcessor.getDimensionValues(c.getEntity().getSegment()));
			v.putAll(XDTProcessor.getDimensionValues(c.getScenario()));
			Object typed = v.get(d.getName());
			if (typed instanceof XMLFragment && ((XMLFragment) typed).getNumberOfElements() > 0)
				d.addMember(new XMLFragmentMember(((XMLFragment) typed).getNthElement(0), d, null));
		}
	}
}

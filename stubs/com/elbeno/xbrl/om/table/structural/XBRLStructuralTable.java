/* Stand-in for the processing library's table linkbase part: the structural model of a table (the header trees of its axes). */
package com.elbeno.xbrl.om.table.structural;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import javax.xml.namespace.QName;

import com.elbeno.xbrl.om.XMLFragment;
import com.elbeno.xbrl.om.exLinks.XBRLResource;
import com.elbeno.xbrl.om.formula.functions.errors.XFException;
import com.elbeno.xbrl.om.table.Axis;
import com.elbeno.xbrl.om.table.HasParentChildAttribute.ParentChildEnum;
import com.elbeno.xbrl.om.table.PackStringAndFragment;
import com.elbeno.xbrl.om.table.XBRLBreakdownUse;
import com.elbeno.xbrl.om.table.XBRLDefinitionNodeUse;
import com.elbeno.xbrl.om.table.definition.AspectRule;
import com.elbeno.xbrl.om.table.definition.DimensionAspectNode;
import com.elbeno.xbrl.om.table.definition.XBRLAspectNode;
import com.elbeno.xbrl.om.table.definition.XBRLDefinitionNode;
import com.elbeno.xbrl.om.table.definition.XBRLRuleNode;
import com.elbeno.xbrl.om.table.definition.XBRLTable;
import com.elbeno.xbrl.om.table.errors.XTValidationException;
import com.elbeno.xbrl.om.table.layout.XBRLTableLayout;
import com.elbeno.xbrl.om.xdt.DimensionAndFragmentMemberPair;
import com.elbeno.xbrl.om.xdt.DimensionAndMemberQNamesPair;

/**
 * The structural table of a table definition: per axis, the trees of structural nodes made from
 * the breakdowns. Several breakdowns on one axis are nested: the trees of a later breakdown are
 * repeated under every leaf of the earlier ones. A non-abstract rule node with children gets a
 * roll-up child (first for parent-first order, last for children-first); a merged rule node
 * gives no node but passes its rules to its children; an aspect node gives one node per value
 * and, for a dimension, one more node that adds values.
 */
public class XBRLStructuralTable {

	private final XBRLTable table;
	private final Map<Axis, List<XBRLStructuralNode>> roots = new EnumMap<Axis, List<XBRLStructuralNode>>(Axis.class);
	private XBRLTableLayout layout;

	public XBRLStructuralTable(XBRLTable table) {
		this.table = table;
	}

	public XBRLTable getTableDefinition() {
		return table;
	}

	/** The layout of the table (laid out with {@link XBRLTableLayout#layout}). */
	public synchronized XBRLTableLayout getLayoutTable() {
		if (layout == null)
			layout = new XBRLTableLayout(this);
		return layout;
	}

	/** Drops the structural trees and the layout's headers and cells; the next layout makes them again. */
	public synchronized void resetLayout() {
		roots.clear();
		if (layout != null)
			layout.reset();
	}

	/** The root nodes of an axis (empty for an axis without breakdowns). */
	public List<XBRLStructuralNode> getRoots(Axis axis) {
		List<XBRLStructuralNode> l = roots.get(axis);
		return l == null ? Collections.<XBRLStructuralNode>emptyList() : l;
	}

	/**
	 * Makes the structural trees of the axes. Fails for an aspect node without aspect.
	 *
	 * @param values the values of an aspect node: concept QNames, XBRLPeriods, XBRLEntities, or for a
	 *     dimension QName members (explicit), PackStringAndFragment values (typed) and null for "no value"
	 */
	public synchronized void build(Function<XBRLAspectNode, List<Object>> values) throws XFException, XTValidationException {
		roots.clear();
		for (Axis axis : Axis.values()) {
			List<XBRLStructuralNode> axisRoots = new ArrayList<XBRLStructuralNode>();
			for (Iterator<XBRLBreakdownUse> it = table.getBreakdowns(axis); it.hasNext();) {
				XBRLBreakdownUse u = it.next();
				ParentChildEnum order = u.getBreakdown().getParentChildOrder();
				List<XBRLStructuralNode> leaves = leaves(axisRoots);
				if (leaves.isEmpty()) {
					for (Iterator<XBRLDefinitionNodeUse> t = u.getBreakdown().getBreakdownTree(); t.hasNext();)
						axisRoots.addAll(build(t.next(), null, new LinkedHashMap<Object, Object>(), order, values));
				} else {
					for (XBRLStructuralNode leaf : leaves)
						for (Iterator<XBRLDefinitionNodeUse> t = u.getBreakdown().getBreakdownTree(); t.hasNext();)
							leaf.getChildren().addAll(build(t.next(), leaf, leaf.getAllConstraints(), order, values));
				}
			}
			roots.put(axis, axisRoots);
		}
	}

	private static List<XBRLStructuralNode> leaves(List<XBRLStructuralNode> nodes) {
		List<XBRLStructuralNode> l = new ArrayList<XBRLStructuralNode>();
		for (XBRLStructuralNode n : nodes)
			if (n.getChildren().isEmpty())
				l.add(n);
			else
				l.addAll(leaves(n.getChildren()));
		return l;
	}

	private List<XBRLStructuralNode> build(XBRLDefinitionNodeUse use, XBRLStructuralNode parent, Map<Object, Object> inherited, ParentChildEnum order,
			Function<XBRLAspectNode, List<Object>> values) throws XFException, XTValidationException {
		List<XBRLStructuralNode> out = new ArrayList<XBRLStructuralNode>();
		XBRLDefinitionNode dn = use.getDefinitionNode();
		if (dn.getParentChildOrder() != null)
			order = dn.getParentChildOrder();
		if (dn instanceof XBRLRuleNode) {
			XBRLRuleNode rn = (XBRLRuleNode) dn;
			Map<Object, Object> own = new LinkedHashMap<Object, Object>();
			for (AspectRule r : rn.getRules())
				own.put(r.getKey(), r.getValue());
			if (rn.isMerge()) {
				Map<Object, Object> m = new LinkedHashMap<Object, Object>(inherited);
				m.putAll(own);
				for (XBRLDefinitionNodeUse c : rn.getSubtree())
					out.addAll(build(c, parent, m, order, values));
				return out;
			}
			XBRLStructuralNode sn = new XBRLStructuralNode(use, parent, inherited, own);
			sn.setAbstract(rn.isAbstract());
			List<XBRLStructuralNode> kids = new ArrayList<XBRLStructuralNode>();
			for (XBRLDefinitionNodeUse c : rn.getSubtree())
				kids.addAll(build(c, sn, sn.getAllConstraints(), order, values));
			if (!kids.isEmpty() && !rn.isAbstract()) {
				XBRLStructuralNode rollUp = new XBRLStructuralNode(use, sn, sn.getAllConstraints(), new LinkedHashMap<Object, Object>());
				rollUp.setRollUp(true);
				kids.add(order == ParentChildEnum.CHILDREN_FIRST ? kids.size() : 0, rollUp);
			}
			sn.getChildren().addAll(kids);
			out.add(sn);
		} else if (dn instanceof XBRLAspectNode) {
			XBRLAspectNode an = (XBRLAspectNode) dn;
			if (an.getAspects() == 0)
				throw new XTValidationException("The aspect node " + XBRLResource.getResourceIdentifier(an) + " names no aspect", an);
			Object key = an.getDimension() != null ? an.getDimension() : Integer.valueOf((int) an.getAspects());
			List<Object> vals = values.apply(an);
			Aspect aspect = an.createAspect(vals);
			for (Object v : vals) {
				Map<Object, Object> own = new LinkedHashMap<Object, Object>();
				own.put(key, an.getDimension() == null ? v
						: v instanceof PackStringAndFragment ? new DimensionAndFragmentMemberPair(an.getDimension(), ((PackStringAndFragment) v).getFragment())
								: v instanceof XMLFragment ? new DimensionAndFragmentMemberPair(an.getDimension(), (XMLFragment) v)
										: new DimensionAndMemberQNamesPair(an.getDimension(), (QName) v));
				XBRLStructuralNode sn = new XBRLStructuralNode(use, parent, inherited, own);
				sn.setOpen(aspect, false);
				out.add(sn);
			}
			if (aspect instanceof DimensionAspectNode) {
				Map<Object, Object> own = new LinkedHashMap<Object, Object>();
				own.put(key, aspect);
				XBRLStructuralNode sn = new XBRLStructuralNode(use, parent, inherited, own);
				sn.setOpen(aspect, true);
				out.add(sn);
			}
		}
		return out;
	}
}

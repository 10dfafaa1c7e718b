/* Stand-in for the processing library's table linkbase part: a node of the structural model of a table. */
package com.elbeno.xbrl.om.table.structural;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.elbeno.xbrl.om.table.XBRLDefinitionNodeUse;
import com.elbeno.xbrl.om.table.definition.XBRLDefinitionNode;

/**
 * A structural node: one header of an axis. Its constraints map aspect keys (the aspect bit for
 * concept 1, entity 8, period 16; the dimension QName) to values (QName, XBRLEntity,
 * XBRLPeriod, DimensionAndMemberQNamesPair, DimensionAndFragmentMemberPair) or, for the node
 * that adds values to an aspect node, to the open {@link Aspect}.
 */
public class XBRLStructuralNode {

	private final XBRLDefinitionNodeUse base;
	private final XBRLStructuralNode parent;
	private final Map<Object, Object> inherited;
	private final Map<Object, Object> constraints;
	private final List<XBRLStructuralNode> children = new ArrayList<XBRLStructuralNode>();
	private boolean rollUp;
	private boolean abstractNode;
	private boolean open;
	private boolean addsValues;
	private Aspect aspect;

	/**
	 * @param inherited the constraints of the ancestors (including merged nodes and the nodes of the earlier breakdowns of the axis)
	 * @param constraints the node's own constraints
	 */
	public XBRLStructuralNode(XBRLDefinitionNodeUse base, XBRLStructuralNode parent, Map<Object, Object> inherited, Map<Object, Object> constraints) {
		this.base = base;
		this.parent = parent;
		this.inherited = inherited;
		this.constraints = constraints;
	}

	/** The use of the definition node the node comes from. */
	public XBRLDefinitionNodeUse getBase() {
		return base;
	}

	public XBRLDefinitionNode getDefinitionNode() {
		return base == null ? null : base.getDefinitionNode();
	}

	public XBRLStructuralNode getParent() {
		return parent;
	}

	public List<XBRLStructuralNode> getChildren() {
		return children;
	}

	/** The node's own constraints. */
	public Map<Object, Object> getConstraints() {
		return Collections.unmodifiableMap(constraints);
	}

	/** The constraints in force at the node: the inherited ones with the node's own on top. */
	public Map<Object, Object> getAllConstraints() {
		Map<Object, Object> m = new LinkedHashMap<Object, Object>(inherited);
		m.putAll(constraints);
		return m;
	}

	/** Whether the node is the roll-up of its parent (the parent's own row or column). */
	public boolean isRollUp() {
		return rollUp;
	}

	public void setRollUp(boolean rollUp) {
		this.rollUp = rollUp;
	}

	/** Whether the node comes from an abstract rule node (no cells of its own). */
	public boolean isAbstract() {
		return abstractNode;
	}

	public void setAbstract(boolean abstractNode) {
		this.abstractNode = abstractNode;
	}

	/** Whether the node is one value of an aspect node. */
	public boolean isOpen() {
		return open;
	}

	/** Whether the node stands for the values still to be added to an aspect node. */
	public boolean isAddingValues() {
		return addsValues;
	}

	/** Marks the node as coming from an aspect node: a value of it, or (addsValues) the node that adds values. */
	public void setOpen(Aspect aspect, boolean addsValues) {
		this.aspect = aspect;
		this.open = !addsValues;
		this.addsValues = addsValues;
	}

	/** The open aspect of the aspect node the node comes from, else null. */
	public Aspect getAspect() {
		return aspect;
	}

	@Override
	public String toString() {
		return (rollUp ? "roll-up " : "") + constraints;
	}
}

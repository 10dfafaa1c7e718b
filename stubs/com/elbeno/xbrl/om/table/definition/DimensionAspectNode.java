/* Stand-in for the processing library's table linkbase part: the open dimension aspect of an aspect node. */
package com.elbeno.xbrl.om.table.definition;

import javax.xml.namespace.QName;

import com.elbeno.xbrl.om.table.structural.Aspect;

/** A dimension left open by an aspect node (table:dimensionAspect). */
public abstract class DimensionAspectNode implements Aspect {

	private final XBRLAspectNode node;

	protected DimensionAspectNode(XBRLAspectNode node) {
		this.node = node;
	}

	public XBRLAspectNode getAspectNode() {
		return node;
	}

	public QName getDimension() {
		return node.getDimension();
	}

	@Override
	public String toString() {
		return String.valueOf(getDimension());
	}
}

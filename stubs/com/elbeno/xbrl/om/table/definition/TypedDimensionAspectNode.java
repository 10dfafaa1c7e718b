/* Stand-in for the processing library's table linkbase part: an open typed dimension. */
package com.elbeno.xbrl.om.table.definition;

/** A typed dimension left open by an aspect node. */
public class TypedDimensionAspectNode extends DimensionAspectNode {

	public TypedDimensionAspectNode(XBRLAspectNode node) {
		super(node);
	}
}

/* Stand-in for the processing library's table linkbase part: an open explicit dimension. */
package com.elbeno.xbrl.om.table.definition;

/** An explicit dimension left open by an aspect node. */
public class ExplicitDimensionAspectNode extends DimensionAspectNode {

	public ExplicitDimensionAspectNode(XBRLAspectNode node) {
		super(node);
	}
}

/* Stand-in for the processing library's table linkbase part: the header that adds values to an aspect node. */
package com.elbeno.xbrl.om.table.layout;

import com.elbeno.xbrl.om.table.definition.DimensionAspectNode;
import com.elbeno.xbrl.om.table.structural.XBRLStructuralNode;

/** The header after the values of a dimension aspect node, where the user adds a value. */
public class OpenCellHeader extends CellHeader {

	public OpenCellHeader(XBRLStructuralNode node, CellHeader parent, String label) {
		super(node, parent, label);
	}

	/** Whether no value can be added (the aspect is not a dimension). */
	public boolean asClosed() {
		return !(getTableStructuralNode().getAspect() instanceof DimensionAspectNode);
	}
}

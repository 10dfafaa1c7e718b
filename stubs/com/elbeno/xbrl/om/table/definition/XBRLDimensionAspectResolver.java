/* Stand-in for the processing library's table linkbase part: finds the value of an aspect node's dimension on headers. */
package com.elbeno.xbrl.om.table.definition;

import com.elbeno.xbrl.om.table.errors.XTValidationException;
import com.elbeno.xbrl.om.table.layout.CellHeader;
import com.elbeno.xbrl.om.table.structural.XBRLStructuralNode;
import com.elbeno.xbrl.om.table.structural.XBRLStructuralTable;
import com.elbeno.xbrl.om.xdt.DimensionAndFragmentMemberPair;
import com.elbeno.xbrl.om.xdt.DimensionAndMemberQNamesPair;

/** The dimension value of an aspect node on the headers of a laid-out table. */
public class XBRLDimensionAspectResolver {

	private final XBRLAspectNode node;

	public XBRLDimensionAspectResolver(XBRLAspectNode node) {
		this.node = node;
	}

	/**
	 * The value of the node's dimension on the first header that gives one: a
	 * DimensionAndMemberQNamesPair or a DimensionAndFragmentMemberPair.
	 *
	 * @throws XTValidationException no header gives a value (for example the header that adds values)
	 */
	public Object getMember(XBRLStructuralTable table, CellHeader[] headers) throws XTValidationException {
		for (CellHeader h : headers) {
			XBRLStructuralNode n = h == null ? null : h.getTableStructuralNode();
			Object v = n == null ? null : n.getAllConstraints().get(node.getDimension());
			if (v instanceof DimensionAndMemberQNamesPair || v instanceof DimensionAndFragmentMemberPair)
				return v;
		}
		throw new XTValidationException("The headers give no value for the dimension " + node.getDimension() + " of "
				+ table.getTableDefinition().getId(), node);
	}
}

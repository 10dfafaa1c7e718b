/* Stand-in for the processing library's table linkbase part: a breakdown as used by a table (a table-breakdown relationship). */
package com.elbeno.xbrl.om.table;

import javax.xml.namespace.QName;

import com.elbeno.xbrl.om.exLinks.XBRLRelationship;
import com.elbeno.xbrl.om.table.definition.XBRLBreakdown;

/** A table-breakdown relationship: the breakdown, the axis it is placed on and its order. */
public class XBRLBreakdownUse {

	/** The axis attribute of a table-breakdown arc. */
	public static final QName axis = new QName("axis");

	private final XBRLRelationship relationship;

	public XBRLBreakdownUse(XBRLRelationship relationship) {
		this.relationship = relationship;
	}

	public XBRLRelationship getRelationship() {
		return relationship;
	}

	/** The axis of the arc, or null when it names none of x, y, z. */
	public Axis getAxis() {
		return Axis.getValueFromString(relationship.getAttributeValue(axis));
	}

	public XBRLBreakdown getBreakdown() {
		return (XBRLBreakdown) relationship.getTo();
	}
}

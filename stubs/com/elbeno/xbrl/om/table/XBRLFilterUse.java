/* Stand-in for the processing library's table linkbase part: a filter attached to an aspect node (an aspect-node-filter relationship). */
package com.elbeno.xbrl.om.table;

import javax.xml.namespace.QName;

import com.elbeno.xbrl.om.exLinks.XBRLRelationship;
import com.elbeno.xbrl.om.formula.filters.XBRLFormulaFilter;

/** An aspect-node-filter relationship: the filter and its complement attribute. */
public class XBRLFilterUse {

	public static final QName complement = new QName("complement");

	private final XBRLRelationship relationship;

	public XBRLFilterUse(XBRLRelationship relationship) {
		this.relationship = relationship;
	}

	public XBRLFormulaFilter getFilter() {
		return (XBRLFormulaFilter) relationship.getTo();
	}

	public boolean isComplement() {
		String c = relationship.getAttributeValue(complement);
		return c != null && ("true".equals(c.trim()) || "1".equals(c.trim()));
	}
}

/* Stand-in for the processing library's table linkbase part: a breakdown (table:breakdown). */
package com.elbeno.xbrl.om.table.definition;

import java.util.Iterator;

import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.exLinks.XBRLRelationship;
import com.elbeno.xbrl.om.exLinks.XBRLResource;
import com.elbeno.xbrl.om.table.HasParentChildAttribute;
import com.elbeno.xbrl.om.table.XBRLDefinitionNodeUse;
import com.elbeno.xbrl.om.table.XBRLTableProcessor;

/** A breakdown: the roots of its tree are the targets of its breakdown-tree relationships. */
public class XBRLBreakdown extends XBRLResource implements HasParentChildAttribute {

	public XBRLBreakdown(DTSContainer container) {
		super(container);
	}

	/** The root nodes of the breakdown, by arc order. */
	public Iterator<XBRLDefinitionNodeUse> getBreakdownTree() {
		return XBRLDefinitionNode.uses(this, XBRLTableProcessor.ARCROLE_BREAKDOWN_TREE).iterator();
	}

	/** The breakdown's own parentChildOrder, else the one of the table using it, else parent-first. */
	@Override
	public ParentChildEnum getParentChildOrder() {
		ParentChildEnum p = ParentChildEnum.fromAttribute(getAttributeValue(parentChildOrder));
		if (p != null)
			return p;
		for (Iterator<XBRLRelationship> it = getToRelationships(getContainer().getStaticArcroleTypeByURI(XBRLTableProcessor.ARCROLE_TABLE_BREAKDOWN)); it.hasNext();) {
			XBRLRelationship r = it.next();
			if (r.getFrom() instanceof XBRLTable)
				return ((XBRLTable) r.getFrom()).getParentChildOrder();
		}
		return ParentChildEnum.PARENT_FIRST;
	}
}

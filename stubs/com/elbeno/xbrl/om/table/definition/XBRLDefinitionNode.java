/* Stand-in for the processing library's table linkbase part: a definition node (rule node or aspect node) of a breakdown tree. */
package com.elbeno.xbrl.om.table.definition;

import java.util.ArrayList;
import java.util.List;

import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.XMLFragment;
import com.elbeno.xbrl.om.exLinks.XBRLRelationship;
import com.elbeno.xbrl.om.exLinks.XBRLResource;
import com.elbeno.xbrl.om.table.HasParentChildAttribute;
import com.elbeno.xbrl.om.table.XBRLDefinitionNodeUse;
import com.elbeno.xbrl.om.table.XBRLTableProcessor;

/** A node of a breakdown tree; its children are the targets of its definition-node-subtree relationships. */
public abstract class XBRLDefinitionNode extends XBRLResource implements HasParentChildAttribute {

	public XBRLDefinitionNode(DTSContainer container) {
		super(container);
	}

	/** The child nodes, by arc order. */
	public List<XBRLDefinitionNodeUse> getSubtree() {
		return uses(this, XBRLTableProcessor.ARCROLE_DEFINITION_NODE_SUBTREE);
	}

	/** The parentChildOrder attribute of the node, or null (the order is then inherited). */
	@Override
	public ParentChildEnum getParentChildOrder() {
		return ParentChildEnum.fromAttribute(getAttributeValue(parentChildOrder));
	}

	/** The aspects the node constrains (rule node) or opens (aspect node), as aspect bits. */
	public abstract long getAspects();

	/** Forgets the values computed from the node's expressions. */
	public void reset() {
	}

	/** The definition-node uses of the relationships of an arcrole from an element, by order. */
	static List<XBRLDefinitionNodeUse> uses(XMLFragment from, String arcrole) {
		List<XBRLDefinitionNodeUse> l = new ArrayList<XBRLDefinitionNodeUse>();
		for (XBRLRelationship r : from.getFromRelationships(from.getContainer().getStaticArcroleTypeByURI(arcrole), null, XBRLRelationship.OrderComparator2))
			if (r.getTo() instanceof XBRLDefinitionNode)
				l.add(new XBRLDefinitionNodeUse(r));
		return l;
	}
}

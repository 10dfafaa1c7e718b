/* Stand-in for the processing library's table linkbase part: a definition node as placed in a tree (a breakdown-tree or definition-node-subtree relationship). */
package com.elbeno.xbrl.om.table;

import com.elbeno.xbrl.om.exLinks.XBRLRelationship;
import com.elbeno.xbrl.om.table.definition.XBRLDefinitionNode;

/** A breakdown-tree or definition-node-subtree relationship to a definition node. */
public class XBRLDefinitionNodeUse {

	private final XBRLRelationship relationship;

	public XBRLDefinitionNodeUse(XBRLRelationship relationship) {
		this.relationship = relationship;
	}

	public XBRLDefinitionNode getDefinitionNode() {
		return (XBRLDefinitionNode) relationship.getTo();
	}

	@Override
	public String toString() {
		return String.valueOf(relationship.getTo());
	}
}

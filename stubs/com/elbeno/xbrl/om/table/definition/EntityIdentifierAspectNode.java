/* Stand-in for the processing library's table linkbase part: the open entity identifier aspect of an aspect node. */
package com.elbeno.xbrl.om.table.definition;

import java.util.List;

import com.elbeno.xbrl.om.instance.XBRLEntity;
import com.elbeno.xbrl.om.table.structural.Aspect;

/** The entity identifier left open by an aspect node, with the entities it was laid out with. */
public class EntityIdentifierAspectNode implements Aspect {

	private final XBRLAspectNode node;
	private final List<XBRLEntity> entities;

	public EntityIdentifierAspectNode(XBRLAspectNode node, List<XBRLEntity> entities) {
		this.node = node;
		this.entities = entities;
	}

	public XBRLAspectNode getAspectNode() {
		return node;
	}

	public List<XBRLEntity> getEntities() {
		return entities;
	}
}

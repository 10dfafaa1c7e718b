/* Stand-in for the processing library's network trees: the network a tree node is reached in. */
package com.elbeno.xbrl.dts;

import com.elbeno.xbrl.om.exLinks.DTSBase;
import com.elbeno.xbrl.om.exLinks.DTSBaseSet;
import com.elbeno.xbrl.om.exLinks.XBRLRelationship;
import com.elbeno.xbrl.om.taxonomy.XBRLArcroleType;

/** A network (base set: link role and arcrole) and the relationship that leads to a node (null at a root). */
public class XBRLTreeWalker {

	private final DTSBaseSet baseSet;
	private final XBRLRelationship relationship;

	public XBRLTreeWalker(DTSBaseSet baseSet, XBRLRelationship relationship) {
		this.baseSet = baseSet;
		this.relationship = relationship;
	}

	public DTSBaseSet getBaseSet() {
		return baseSet;
	}

	public DTSBase getDTSBase() {
		return baseSet.getBase();
	}

	public XBRLArcroleType getArcrole() {
		return baseSet.getArcroleType();
	}

	public XBRLRelationship getRelationship() {
		return relationship;
	}
}

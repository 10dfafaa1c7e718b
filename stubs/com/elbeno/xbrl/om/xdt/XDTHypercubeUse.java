/* Stand-in for the processing library's dimensions processor: a hypercube linked to a primary item. */
package com.elbeno.xbrl.om.xdt;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

import com.elbeno.xbrl.om.XMLFragment;
import com.elbeno.xbrl.om.exLinks.DTSBase;
import com.elbeno.xbrl.om.exLinks.XBRLRelationship;
import com.elbeno.xbrl.om.taxonomy.XMLElementDefinition;

/**
 * An all or notAll relationship from a primary item to a hypercube, with the dimensions of the
 * hypercube and their usable domain members in the network the relationship leads to.
 */
public class XDTHypercubeUse {

	public static final int SEGMENT = 3;
	public static final int SCENARIO = 4;

	private final XDTProcessor processor;
	private final XBRLRelationship relationship;
	private final boolean all;
	private Map<QName, List<XDTProcessor.DomainNode>> dimensions;

	XDTHypercubeUse(XDTProcessor processor, XBRLRelationship relationship, boolean all) {
		this.processor = processor;
		this.relationship = relationship;
		this.all = all;
	}

	public XBRLRelationship getRelationship() {
		return relationship;
	}

	/** The base of the has-hypercube relationship. */
	public DTSBase getBase() {
		return relationship.getDTSBase();
	}

	public XMLElementDefinition getHypercube() {
		return (XMLElementDefinition) relationship.getTo();
	}

	/** True for an all relationship, false for notAll. */
	public boolean isAll() {
		return all;
	}

	public boolean isClosed() {
		String c = relationship.getAttributeValue(XDTProcessor.closedQName);
		return c != null && ("true".equals(c.trim()) || "1".equals(c.trim()));
	}

	/** 3 when the dimensions go in the segment, 4 in the scenario. */
	public int getContextElement() {
		String c = relationship.getAttributeValue(XDTProcessor.contextElementQName);
		return c != null && "scenario".equals(c.trim()) ? SCENARIO : SEGMENT;
	}

	/** The dimension of the hypercube with that name, or null. */
	public XDTDimension getDimension(QName name) {
		return getDimensionsMap().containsKey(name) ? processor.getDimension(name) : null;
	}

	public List<XDTDimension> getDimensions() {
		List<XDTDimension> l = new ArrayList<XDTDimension>();
		for (QName q : getDimensionsMap().keySet()) {
			XDTDimension d = processor.getDimension(q);
			if (d != null)
				l.add(d);
		}
		return l;
	}

	/** The members of the dimension's domain in this hypercube, with their parents. */
	public List<XDTProcessor.DomainNode> getDomainNodes(QName dimension) {
		List<XDTProcessor.DomainNode> l = getDimensionsMap().get(dimension);
		return l == null ? new ArrayList<XDTProcessor.DomainNode>() : l;
	}

	/** True when the member is a usable member of the dimension in this hypercube. */
	public boolean isUsableMember(QName dimension, QName member) {
		for (XDTProcessor.DomainNode n : getDomainNodes(dimension))
			if (n.member.equals(member) && n.usable)
				return true;
		return false;
	}

	private synchronized Map<QName, List<XDTProcessor.DomainNode>> getDimensionsMap() {
		if (dimensions == null) {
			dimensions = new LinkedHashMap<QName, List<XDTProcessor.DomainNode>>();
			DTSBase base = processor.nextBase(relationship);
			XMLFragment hc = relationship.getTo();
			for (XBRLRelationship r : processor.from(hc, XDTProcessor.HYPERCUBE_DIMENSION, base)) {
				if (!(r.getTo() instanceof XMLElementDefinition))
					continue;
				QName dim = ((XMLElementDefinition) r.getTo()).getQName();
				List<XDTProcessor.DomainNode> nodes = new ArrayList<XDTProcessor.DomainNode>();
				for (XBRLRelationship dd : processor.from(r.getTo(), XDTProcessor.DIMENSION_DOMAIN, processor.nextBase(r)))
					processor.walkDomain(dd, null, nodes, new LinkedHashSet<QName>());
				dimensions.put(dim, nodes);
			}
		}
		return dimensions;
	}

	@Override
	public String toString() {
		return (all ? "all " : "notAll ") + getHypercube().getQName();
	}
}

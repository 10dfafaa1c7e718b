/* Stand-in for the processing library's network trees: a node of a relationship tree. */
package com.elbeno.xbrl.dts;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.xml.namespace.QName;

import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.XMLFragment;
import com.elbeno.xbrl.om.exLinks.XBRLRelationship;
import com.elbeno.xbrl.om.exLinks.XBRLResource;
import com.elbeno.xbrl.om.taxonomy.XMLElementDefinition;

/**
 * A node of the tree of a network: an element (concept or resource), the relationship that
 * leads to it, and its children, made on demand from the network's relationships in order. A
 * node made without walker has no children.
 */
public class XBRLTreeNode {

	private final XBRLTreeWalker walker;
	private final XMLFragment node;
	private final XBRLTreeNode parent;
	private final String preferredLabelRole;
	private XBRLTreeNode[] children;

	/**
	 * @param walker the network (a null relationship in it is replaced by the one given)
	 * @param node the element
	 * @param parent the parent node, or null
	 * @param relationship the relationship that leads to the node, or null
	 * @param preferredLabelRole the label role to show it with; null takes the relationship's preferredLabel
	 */
	public XBRLTreeNode(XBRLTreeWalker walker, XMLFragment node, XBRLTreeNode parent, XBRLRelationship relationship, String preferredLabelRole) {
		this.walker = walker == null || relationship == null ? walker : new XBRLTreeWalker(walker.getBaseSet(), relationship);
		this.node = node;
		this.parent = parent;
		this.preferredLabelRole = preferredLabelRole != null ? preferredLabelRole : relationship == null ? null : relationship.getPreferredLabel();
	}

	public XMLFragment getNode() {
		return node;
	}

	/** The name of the concept of the node (of its element, for a resource). */
	public QName getNodeName() {
		return node instanceof XMLElementDefinition ? ((XMLElementDefinition) node).getQName() : node.getNodeName();
	}

	public XBRLTreeNode getParent() {
		return parent;
	}

	public XBRLTreeWalker getWalker() {
		return walker;
	}

	/** The preferred label role of the relationship that leads to the node, or null. */
	public String getPreferredLabelRole() {
		return preferredLabelRole;
	}

	/** The children in order; an element already above this node is not repeated. */
	public XBRLTreeNode[] getChildren() {
		if (children == null) {
			List<XBRLTreeNode> l = new ArrayList<XBRLTreeNode>();
			if (walker != null)
				for (XBRLRelationship r : walker.getBaseSet().getFromRelationships(node))
					if (!isAncestor(r.getTo()))
						l.add(new XBRLTreeNode(walker, r.getTo(), this, r, null));
			children = l.toArray(new XBRLTreeNode[0]);
		}
		return children;
	}

	private boolean isAncestor(XMLFragment f) {
		for (XBRLTreeNode n = this; n != null; n = n.parent)
			if (n.node == f)
				return true;
		return false;
	}

	/**
	 * The labels of the node, best first: for a concept its labels in the preferred label role
	 * and the given languages, then its other labels; for a resource its text. Never empty: the
	 * element's name stands in for a missing label.
	 */
	public Collection<String> getLabel(Iterator<String> langs) {
		List<String> l = new ArrayList<String>();
		if (node instanceof XMLElementDefinition) {
			DTSContainer dts = node.getContainer();
			List<String> wanted = new ArrayList<String>();
			while (langs != null && langs.hasNext())
				wanted.add(langs.next());
			if (preferredLabelRole != null && dts != null)
				for (String lang : wanted)
					for (XBRLRelationship r : dts.findRelationships(node, true, dts.getStaticArcroleTypeByURI(LabelsProviderBasic.CONCEPT_LABEL), null))
						if (r.getTo() instanceof XBRLResource) {
							XBRLResource res = (XBRLResource) r.getTo();
							if (res.getRoleType() != null && preferredLabelRole.equals(res.getRoleType().getRoleAndArcroleURI())
									&& lang.equalsIgnoreCase(res.getLang()) && !l.contains(res.getStringValue()))
								l.add(res.getStringValue());
						}
			for (String s : LabelsProviderBasic.getLabels(node))
				if (!l.contains(s))
					l.add(s);
			if (l.isEmpty())
				l.add(LabelsProviderBasic.toText(((XMLElementDefinition) node).getQName()));
		} else {
			String v = node.getStringValue();
			l.add(v != null && !v.trim().isEmpty() ? v.trim() : String.valueOf(node.getNodeName().getLocalPart()));
		}
		return l;
	}

	@Override
	public String toString() {
		return getLabel(LangsProviderInstance.getLangsProviderInstance().getLangs()).iterator().next();
	}
}

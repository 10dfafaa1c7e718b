/* Stand-in for the processing library's network trees: the roots of the networks of a DTS. */
package com.elbeno.xbrl.dts;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.XMLFragment;
import com.elbeno.xbrl.om.exLinks.DTSBase;
import com.elbeno.xbrl.om.exLinks.DTSBaseSet;
import com.elbeno.xbrl.om.taxonomy.XBRLRoleType;

/** Gives the trees of the networks of a DTS, from their roots. */
public class DTSExplorer {

	private final DTSContainer dts;

	public DTSExplorer(DTSContainer dts) {
		this.dts = dts;
	}

	/**
	 * The roots of the networks of a link role in the links of an element (such as
	 * PresentationLinkbase.lbType), in the order they appear; a root of several networks (one
	 * per arcrole) appears once, with a walker for each.
	 */
	public List<XBRLTreeRoot> getRoots(String roleURI, QName linkbaseType) {
		List<XBRLTreeRoot> roots = new ArrayList<XBRLTreeRoot>();
		if (dts == null || roleURI == null)
			return roots;
		List<XBRLRoleType> roles = dts.getRoleType(roleURI);
		if (roles.isEmpty() || !dts.isBaseDefined(linkbaseType, roles.get(0)))
			return roots;
		DTSBase base = dts.getBase(linkbaseType, roles.get(0));
		Map<XMLFragment, List<XBRLTreeWalker>> walkers = new IdentityHashMap<XMLFragment, List<XBRLTreeWalker>>();
		List<XMLFragment> order = new ArrayList<XMLFragment>();
		for (DTSBaseSet set : base.getBaseSets())
			for (XMLFragment root : set.getRoots()) {
				List<XBRLTreeWalker> l = walkers.get(root);
				if (l == null) {
					walkers.put(root, l = new ArrayList<XBRLTreeWalker>());
					order.add(root);
				}
				l.add(new XBRLTreeWalker(set, null));
			}
		for (XMLFragment root : order)
			roots.add(new XBRLTreeRoot(root, walkers.get(root)));
		return roots;
	}

	/** The roots of one network. */
	public List<XBRLTreeRoot> getRoots(DTSBaseSet baseSet) {
		List<XBRLTreeRoot> roots = new ArrayList<XBRLTreeRoot>();
		for (XMLFragment root : baseSet.getRoots()) {
			List<XBRLTreeWalker> l = new ArrayList<XBRLTreeWalker>();
			l.add(new XBRLTreeWalker(baseSet, null));
			roots.add(new XBRLTreeRoot(root, l));
		}
		return roots;
	}
}

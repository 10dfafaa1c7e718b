/* Stand-in for the processing library's network trees: the root of the trees of a link role. */
package com.elbeno.xbrl.dts;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.elbeno.xbrl.om.XMLFragment;

/**
 * An element at the root of one or more networks of a link role; one walker per network (arcrole)
 * it is a root of. Its children are those in its first network.
 */
public class XBRLTreeRoot extends XBRLTreeNode {

	private final List<XBRLTreeWalker> walkers;

	public XBRLTreeRoot(XMLFragment node, List<XBRLTreeWalker> walkers) {
		super(walkers.isEmpty() ? null : walkers.get(0), node, null, null, null);
		this.walkers = walkers;
	}

	public Iterator<XBRLTreeWalker> getWalkers() {
		return new ArrayList<XBRLTreeWalker>(walkers).iterator();
	}
}

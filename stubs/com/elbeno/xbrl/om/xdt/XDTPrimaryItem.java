/* Stand-in for the processing library's dimensions processor: a primary item and its hypercubes. */
package com.elbeno.xbrl.om.xdt;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.elbeno.xbrl.om.exLinks.DTSBase;
import com.elbeno.xbrl.om.taxonomy.XMLElementDefinition;

/**
 * A concept with hypercubes: those of its own has-hypercube relationships and those inherited
 * from its ancestors through domain-member relationships of the same network.
 */
public class XDTPrimaryItem {

	private final XMLElementDefinition item;
	private final Map<DTSBase, List<XDTHypercubeUse>> hypercubes = new LinkedHashMap<DTSBase, List<XDTHypercubeUse>>();

	XDTPrimaryItem(XMLElementDefinition item) {
		this.item = item;
	}

	public XMLElementDefinition getItem() {
		return item;
	}

	void addHypercube(DTSBase base, XDTHypercubeUse use) {
		List<XDTHypercubeUse> l = hypercubes.get(base);
		if (l == null)
			hypercubes.put(base, l = new ArrayList<XDTHypercubeUse>());
		if (!l.contains(use))
			l.add(use);
	}

	/** The networks (definition link roles) in which the item has hypercubes. */
	public Iterator<DTSBase> getBases() {
		return new ArrayList<DTSBase>(hypercubes.keySet()).iterator();
	}

	/** The hypercubes of the item in a network. */
	public Iterator<XDTHypercubeUse> getHypercubes(DTSBase base) {
		List<XDTHypercubeUse> l = hypercubes.get(base);
		return l == null ? new ArrayList<XDTHypercubeUse>().iterator() : new ArrayList<XDTHypercubeUse>(l).iterator();
	}

	/** The hypercubes of the item in all networks. */
	public List<XDTHypercubeUse> getAllHypercubes() {
		List<XDTHypercubeUse> all = new ArrayList<XDTHypercubeUse>();
		for (List<XDTHypercubeUse> l : hypercubes.values())
			all.addAll(l);
		return all;
	}

	@Override
	public String toString() {
		return String.valueOf(item.getQName());
	}
}

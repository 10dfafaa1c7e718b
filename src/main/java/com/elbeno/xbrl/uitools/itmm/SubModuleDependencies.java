/*
 * Turns one dependency group element into a list of Dependency objects by dispatching on each
 * element child's local name. The names requires, prohibitsUseOf and choice map to RequiresDep,
 * ProhibitsDep and ChoiceDep.
 */
package com.elbeno.xbrl.uitools.itmm;

import com.elbeno.xbrl.util.EmptyIterator;

import java.util.Iterator;
import java.util.Vector;

import net.sf.saxon.s9api.Axis;
import net.sf.saxon.s9api.XdmNode;
import net.sf.saxon.s9api.XdmNodeKind;
import net.sf.saxon.s9api.XdmSequenceIterator;

public class SubModuleDependencies {
	private Vector<Dependency> vDependencies = null;
	
	public SubModuleDependencies(XdmNode node) 
	{
		XdmSequenceIterator xdmIter = node.axisIterator(Axis.CHILD);
		while (xdmIter.hasNext())
		{
			XdmNode subChild = (XdmNode) xdmIter.next();

			if (subChild.getNodeKind() != XdmNodeKind.ELEMENT) 
			{
				continue;
			}
			// The list is created at the first element child even when its name matches none of
			// the three kinds, so it can end up empty. Elements with other names are dropped
			// silently.
			if (vDependencies == null) 
			{
				vDependencies = new Vector<Dependency>();
			}

			// Only the local name is compared, so the child's namespace is not checked.
			String nodeName = subChild.getNodeName().getLocalName();

			if ("requires".equals(nodeName))
			{
				vDependencies.add(new RequiresDep(subChild));
			} 
			else if ("prohibitsUseOf".equals(nodeName))
			{
				vDependencies.add(new ProhibitsDep(subChild));
			} 
			else if ("choice".equals(nodeName))
			{
				vDependencies.add(new ChoiceDep(subChild));
			}
		}

	}

	public Iterator<Dependency> getDependencies() 
	{
		if (vDependencies == null) return EmptyIterator.newInstance();
		return vDependencies.iterator();
	}
		
}

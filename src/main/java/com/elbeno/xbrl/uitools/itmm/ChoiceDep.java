/*
 * Models a choice dependency. It collects the element's moduleRef children and reads the
 * minSelectedModules and selectableModules counts. On resolve it points each reference at its
 * target in the shared ID table. The last selection is stored only through setLastSelected.
 */
package com.elbeno.xbrl.uitools.itmm;

import com.elbeno.xbrl.util.EmptyIterator;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import net.sf.saxon.s9api.Axis;
import net.sf.saxon.s9api.QName;
import net.sf.saxon.s9api.XdmNode;
import net.sf.saxon.s9api.XdmSequenceIterator;

public class ChoiceDep extends Dependency 
{
	/**
	 * Null when the element has no moduleRef children; getModuleRefs then returns an empty
	 * iterator.
	 */
	private Vector<ModuleRef> vModuleRefs=null;
	private int minSelected;
	private int maxSelected;
	
	private HasId lastSelected=null;
	
	public ChoiceDep( XdmNode node )
	{
		super(node);
		
		// Get the moduleRef's
		XdmSequenceIterator iter =node.axisIterator(Axis.CHILD, new QName(RSitmmProcessor.ITMMNamespace, "moduleRef"));
				
		while (iter.hasNext()) 
		{ 
			if (vModuleRefs==null)
				vModuleRefs=new Vector<ModuleRef>();
			vModuleRefs.add(new ModuleRef((XdmNode)iter.next()));
		}; 
				
		// Both attributes must be present and numeric, because Integer.parseInt throws
		// NumberFormatException on a null or non-numeric value.
		this.minSelected=Integer.parseInt(node.getAttributeValue(new QName("minSelectedModules")));
		this.maxSelected=Integer.parseInt(node.getAttributeValue(new QName("selectableModules")));
	}
	
	public int getMinSelected() { return minSelected; }
	public int getMaxSelected() { return maxSelected; }
	
	public Iterator<ModuleRef> getModuleRefs()
	{
		if (vModuleRefs==null) return EmptyIterator.newInstance();
		return vModuleRefs.iterator();
	}
	
	void resolve( Hashtable<String,HasId> hashtable )
	{
		Iterator<ModuleRef> iter=getModuleRefs();
		while (iter.hasNext())
		{
			ModuleRef ref=iter.next();
			ref.resolve(hashtable);
		}
	}
	
	public void setLastSelected( HasId moduleRef )
	{
		this.lastSelected=moduleRef;
	}
	
	public HasId getLastSelected()
	{
		return this.lastSelected;
	}
}

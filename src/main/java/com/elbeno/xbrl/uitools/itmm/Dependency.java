/*
 * Abstract base for the dependency kinds. It keeps the element's description attribute, and each
 * subclass must look up its referenced IDs in the shared table.
 */
package com.elbeno.xbrl.uitools.itmm;

import java.util.Hashtable;

import net.sf.saxon.s9api.QName;
import net.sf.saxon.s9api.XdmNode;

public abstract class Dependency implements HasDescription 
{
	protected String description;
	
	protected Dependency(XdmNode node)
	{
		this.description=node.getAttributeValue(new QName("description"));
	}
	
	@Override
	public String getDescription() 
	{
		return this.description;
	}
	
	abstract void resolve( Hashtable<String,HasId> hashtable );
}

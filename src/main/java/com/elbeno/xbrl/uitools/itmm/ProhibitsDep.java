/*
 * Dependency naming one prohibited module or submodule through prohibitedModuleID; resolve swaps
 * the ID for the object found in the table.
 */
package com.elbeno.xbrl.uitools.itmm;

import java.util.Hashtable;

import net.sf.saxon.s9api.QName;
import net.sf.saxon.s9api.XdmNode;

public class ProhibitsDep extends Dependency 
{
	private String prohibitedModuleId;
	private HasId prohibited=null;
	
	public ProhibitsDep( XdmNode node )
	{
		super(node);
		this.prohibitedModuleId=node.getAttributeValue(new QName("prohibitedModuleID"));
	}
				
	public String getProhibitedModuleId()
	{
		return prohibitedModuleId;
	}
	
	@Override
	void resolve( Hashtable<String,HasId> hashtable )
	{
		// An unknown ID leaves prohibited null, and a missing attribute makes Hashtable.get throw
		// NullPointerException on the null key.
		this.prohibited=hashtable.get(this.prohibitedModuleId);
	}
	
	public HasId getProhibited()
	{
		return this.prohibited;
	}
}

/*
 * Dependency naming one required module or submodule through requiredModuleID. Resolve replaces
 * the ID with the matching object from the shared table, or null when no entry has that ID.
 */
package com.elbeno.xbrl.uitools.itmm;

import java.util.Hashtable;

import net.sf.saxon.s9api.QName;
import net.sf.saxon.s9api.XdmNode;

public class RequiresDep extends Dependency 
{
	private String requiredModuleId;
	private HasId required;
	
	public RequiresDep( XdmNode node )
	{
		super(node);
		this.requiredModuleId=node.getAttributeValue(new QName("requiredModuleID"));
	}
	
	public String getRequiredModuleId()
	{
		return requiredModuleId;
	}	

	@Override
	void resolve( Hashtable<String,HasId> table )
	{
		this.required=table.get(this.requiredModuleId);
	}
	
	public HasId getRequired()
	{
		return this.required;
	}
}

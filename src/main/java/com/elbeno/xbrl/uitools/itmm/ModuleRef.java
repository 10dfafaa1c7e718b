/*
 * Holds a referenced ID read from refModuleID. Resolve looks it up in the ID table, leaving the
 * target null when no entry has that ID.
 */
package com.elbeno.xbrl.uitools.itmm;

import java.util.Hashtable;

import net.sf.saxon.s9api.QName;
import net.sf.saxon.s9api.XdmNode;

public class ModuleRef {
	private String moduleId;
	private HasId module;
	
	public ModuleRef( XdmNode node )
	{
		this.moduleId=node.getAttributeValue(new QName("refModuleID"));
	}
	
	public String getModuleId()
	{
		return moduleId;
	}
	
	public void resolve( Hashtable<String,HasId> ht )
	{
		this.module=ht.get(moduleId);
	}
	
	public HasId getModule()
	{
		return this.module;
	}
}

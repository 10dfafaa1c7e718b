/*
 * Builds one module from its XML element. It registers itself with the processor and derives a
 * sort key, status, description, ID and path. It then creates its submodules under that path and
 * wraps each dependency group element. The processor later sorts modules by the key and resolves
 * the collected dependencies.
 */
package com.elbeno.xbrl.uitools.itmm;

import com.elbeno.xbrl.util.EmptyIterator;

import java.net.URI;
import java.util.Iterator;
import java.util.Vector;

import net.sf.saxon.s9api.Axis;
import net.sf.saxon.s9api.QName;
import net.sf.saxon.s9api.XdmNode;
import net.sf.saxon.s9api.XdmSequenceIterator;

public class Module implements HasDescription, HasId, HasStatus, HasPath
{
	private int sort;
	private int status;
	private String description;
	private URI path;
	private String id;
	
	private Vector<SubModule> subModules;

	private Vector<SubModuleDependencies> subModuleDependencies;

	private static int autoSort=0;
	
	public Module( XdmNode node, URI baseUrl, RSitmmProcessor processor ) throws RSitmmException
	{
		processor.addModule(this);
		
		// Without a sort attribute, the key comes from a static counter shared by every module
		// built in the JVM. A non-numeric value makes parseInt throw NumberFormatException.
		String str=node.getAttributeValue(new QName("sort"));
		if ((str==null) || (str.isEmpty()))
			sort=autoSort++;
		else
			sort=Integer.parseInt(str); 
	
		// Keeps automatic keys above explicit ones: with the counter at 0, an explicit sort of 5
		// moves it to 6, so the next module without a sort attribute gets 6.
		if (sort>autoSort) autoSort=sort+1;
		
		this.status=getStatus(node.getAttributeValue(new QName("status")));
		description=node.getAttributeValue(new QName("description"));
		
		str=node.getAttributeValue(new QName("path"));
		// Without a path attribute, the module uses the taxonomy base URI itself.
		if (str!=null)
			this.path=baseUrl.resolve(str);
		else
			path=baseUrl;
		
		this.id=node.getAttributeValue(new QName("ID"));
		
		XdmSequenceIterator iter = node.axisIterator(Axis.CHILD, new QName(RSitmmProcessor.ITMMNamespace, "subModule")); 
		while (iter.hasNext()) { 
			if (subModules==null)
				subModules=new Vector<SubModule>();
			// Each submodule resolves its own path against this module's path, so the path must be
			// set before this loop.
			subModules.add(new SubModule(this, (XdmNode)iter.next(),getPath(), processor ));
		};

		// Dependencies may be given as moduleDependencies or as subModuleDependencies
		iter = node.axisIterator(Axis.CHILD, new QName(RSitmmProcessor.ITMMNamespace, "moduleDependencies")); 
		while (iter.hasNext()) { 
			if (subModuleDependencies==null)
				subModuleDependencies=new Vector<SubModuleDependencies>();
			subModuleDependencies.add(new SubModuleDependencies((XdmNode)iter.next()));
		};
		// Both element kinds feed one list, with moduleDependencies groups first and
		// subModuleDependencies groups after them.
		iter = node.axisIterator(Axis.CHILD, new QName(RSitmmProcessor.ITMMNamespace, "subModuleDependencies")); 
		while (iter.hasNext()) { 
			if (subModuleDependencies==null)
				subModuleDependencies=new Vector<SubModuleDependencies>();
			subModuleDependencies.add(new SubModuleDependencies((XdmNode)iter.next()));
		};
	}
	
	public static Module make( XdmNode xn, URI baseUrl, RSitmmProcessor processor ) throws RSitmmException
	{
		return new Module( xn,baseUrl, processor );
	}
	
	/**
	 * Exact, case-sensitive match; null or any other string maps to ERROR.
	 */
	public static int getStatus( String str ) 
	{
		if ("selectable".equals(str))
			return SELECTABLE;
		if ("required".equals(str))
			return REQUIRED;
		if ("hidden".equals(str))
			return HIDDEN;
		return ERROR;
	}
	
	public int getSort() { return sort; }
	
	@Override	
	public String getDescription() { return description; }
	
	@Override
	public URI getPath() { return path; }
	
	@Override
	public int getStatus() { return status; }
	
	@Override
	public String getId() { return id; }
	
	public Iterator<SubModule> getSubmodules()
	{
		if (subModules==null) return EmptyIterator.newInstance();
		return subModules.iterator();
	}
	
	public Iterator<SubModuleDependencies> getDependencies()
	{
		if (subModuleDependencies==null) return EmptyIterator.newInstance();
		return subModuleDependencies.iterator();
	}
}

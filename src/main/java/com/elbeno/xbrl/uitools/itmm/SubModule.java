/*
 * Builds one submodule from its XML element and records its owning module. It derives a sort key
 * from sortByReport through a static counter shared by all submodules and maps its status as
 * Module does. It collects one SubModuleFile per element child, each resolved against the
 * submodule's path.
 */
package com.elbeno.xbrl.uitools.itmm;

import com.elbeno.xbrl.util.EmptyIterator;

import java.net.URI;
import java.util.Iterator;
import java.util.Vector;

import net.sf.saxon.s9api.Axis;
import net.sf.saxon.s9api.QName;
import net.sf.saxon.s9api.XdmNode;
import net.sf.saxon.s9api.XdmNodeKind;
import net.sf.saxon.s9api.XdmSequenceIterator;

public class SubModule implements HasDescription, HasId, HasStatus, HasPath {

	private long sort;
	private int status;
	private String description;
	private String id;

	private Vector<SubModuleFile> subModuleFiles=null;
	private Module parent;
	private URI path;
	
	private static long autoSort=0;
	
	public SubModule(Module parent,XdmNode node, URI baseUrl,RSitmmProcessor processor ) 
	{
		processor.addSubModule(this);
		
		this.parent=parent;
		
		String str=node.getAttributeValue(new QName("sortByReport"));
		if ((str==null) || (str.isEmpty()))
			sort=autoSort++;
		else
			sort=Long.parseLong(str); 
		
		// Keeps automatic keys above explicit ones: an explicit 9 with the counter at 3 moves the
		// counter to 10.
		if (sort>autoSort) autoSort=sort+1;
		
		status=Module.getStatus(node.getAttributeValue(new QName("status")));
		description=node.getAttributeValue(new QName("description"));

		id=node.getAttributeValue(new QName("ID"));
		
		XdmSequenceIterator xdmIter = node.axisIterator(Axis.CHILD);
		
		// Any child node counts here, including whitespace text. A childless element ignores its
		// path attribute and resolves its ID against the parent's path instead.
		if (xdmIter.hasNext()) {
		
		str=node.getAttributeValue(new QName("path"));
		if (str!=null)
			path=baseUrl.resolve(str);
		else
			path=baseUrl;

			while (xdmIter.hasNext()) 
			{ 
				XdmNode n = (XdmNode) xdmIter.next();
				// Comments, text and other non-element children are skipped, so only elements
				// become files.
				if (n.getNodeKind() != XdmNodeKind.ELEMENT) 
				{
					continue;
				}
				if (subModuleFiles==null)
					subModuleFiles=new Vector<SubModuleFile>();

				subModuleFiles.add(new SubModuleFile(n,this.path));
			} 
		} else {
			path=baseUrl.resolve(this.id);
		}
	}
	
	public Module getParent() { return parent; }
	
	@Override
	public String getDescription() { return description; }
	
	@Override
	public String getId() { return id; }
	
	public Iterator<SubModuleFile> getFiles() 
	{ 
		if (subModuleFiles == null) return EmptyIterator.newInstance(); 
		return subModuleFiles.iterator();
	}

	public long getSort() 
	{
		return sort;
	}

	@Override
	public int getStatus() 
	{
		return status;
	}

	@Override
	public URI getPath() {
		return this.path;
	}
}

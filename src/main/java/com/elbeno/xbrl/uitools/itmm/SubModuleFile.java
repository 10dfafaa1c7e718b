/*
 * Describes one file of a submodule. It resolves the element's fileName attribute against the
 * submodule's path and builds a description from a label for the element kind followed by the file
 * name.
 */
package com.elbeno.xbrl.uitools.itmm;

import java.net.URI;

import net.sf.saxon.s9api.QName;
import net.sf.saxon.s9api.XdmNode;

public class SubModuleFile implements HasDescription, HasPath {

	private String pathValue;
	private URI path;
	private String description;

	public SubModuleFile( XdmNode node, URI baseUrl )
	{
	  	pathValue=node.getAttributeValue(new QName("fileName"));
	  	path=baseUrl.resolve(this.pathValue);
	  	// For a labelLinkbase element with fileName lab.xml, the description is Label linkbase
	  	// lab.xml.
	  	description=getNodeType(node)+" "+pathValue;
	}
	
	private String getNodeType(XdmNode moduleNode) 
	{
		
		String nodeName = moduleNode.getNodeName().getLocalName();

		if ("definitionLinkbase".equals(nodeName))
			return "Definition linkbase";
		if ("presentationLinkbase".equals(nodeName))
			return "Presentation linkbase";
		if ("coreSchema".equals(nodeName))
			return "Taxonomy schema";
		if ("calculationLinkbase".equals(nodeName))
			return "Calculation linkbase";
		if ("referenceLinkbase".equals(nodeName))
			return "Reference linkbase";
		if ("labelLinkbase".equals(nodeName))
			return "Label linkbase";
		if ("genericLinkbase".equals(nodeName))
			return "Generic linkbase";		
		if ("roleSchema".equals(nodeName))
			return "Role Shema";	
		// Any unlisted element name falls back to the generic label File.
		return "File";
		
	}
	
	@Override
	public String getDescription() {
		return description;
	}
	
	public URI getPath()
	{
		return path;
	}
}

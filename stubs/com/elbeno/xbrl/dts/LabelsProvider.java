/* Stand-in for the processing library's label access: the labels shown for concepts and resources. */
package com.elbeno.xbrl.dts;

import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.exLinks.XBRLResource;
import com.elbeno.xbrl.om.taxonomy.XBRLRoleType;
import com.elbeno.xbrl.om.taxonomy.XMLElementDefinition;

/** Gives the label shown for a concept or a resource, in the languages the user chose. */
public interface LabelsProvider {

	void setDTS(DTSContainer dts);

	/** The label of the concept in the standard label role. */
	String getLabel(XMLElementDefinition concept);

	/** The label of the concept in a label role. */
	String getLabel(XMLElementDefinition concept, XBRLRoleType labelRole);

	/** The label of a resource (through element-label relationships), or a text made from it. */
	String getLabel(XBRLResource resource);
}

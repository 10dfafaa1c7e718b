package com.rs.xbrl.common.gui;

import com.elbeno.xbrl.om.exLinks.XBRLResource;
import com.elbeno.xbrl.om.taxonomy.XMLElementDefinition;

/**
 * A pane that shows the data of the concept or resource selected.
 */
public interface ConceptDataPanelInterface {

	/** Shows the concept; null shows nothing. */
	void setItem(XMLElementDefinition item);

	/** Shows the resource; null shows nothing. */
	void setResource(XBRLResource resource);
}

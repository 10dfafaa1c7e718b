/*
 * Stores the last concept or resource handed in, and each setter clears the other, so at most one
 * of them is held at a time. getItem and getResource read them back.
 */
package com.rs.xbrl.common.gui;

import com.elbeno.xbrl.om.exLinks.XBRLResource;
import com.elbeno.xbrl.om.taxonomy.XMLElementDefinition;

/**
 * The concept data of an application that shows no concept pane: it only remembers the concept or
 * resource selected last.
 */
public class LocalConceptDataPanel implements ConceptDataPanelInterface {

	private XMLElementDefinition item = null;
	private XBRLResource resource = null;

	@Override
	public void setItem(XMLElementDefinition item) {
		this.item = item;
		this.resource = null;
	}

	@Override
	public void setResource(XBRLResource resource) {
		this.resource = resource;
		this.item = null;
	}

	/** The concept selected last, or null. */
	public XMLElementDefinition getItem() {
		return item;
	}

	/** The resource selected last, or null. */
	public XBRLResource getResource() {
		return resource;
	}
}

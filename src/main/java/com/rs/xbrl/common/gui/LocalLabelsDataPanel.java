/*
 * Stands in for a labels pane by keeping the concept passed to each update, so getElement returns
 * the last one, or null before any update.
 */
package com.rs.xbrl.common.gui;

import com.elbeno.xbrl.om.taxonomy.XMLElementDefinition;

/**
 * The labels pane of an application that shows no labels pane: it only remembers the concept
 * selected last.
 */
public class LocalLabelsDataPanel implements LabelsPaneInterface {

	private XMLElementDefinition element = null;

	@Override
	public void update(XMLElementDefinition element) {
		this.element = element;
	}

	/** The concept shown last, or null. */
	public XMLElementDefinition getElement() {
		return element;
	}
}

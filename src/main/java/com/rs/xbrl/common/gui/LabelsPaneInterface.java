package com.rs.xbrl.common.gui;

import com.elbeno.xbrl.om.taxonomy.XMLElementDefinition;

/**
 * A pane that shows the labels of the concept selected.
 */
public interface LabelsPaneInterface {

	/** Shows the labels of the concept; null shows nothing. */
	void update(XMLElementDefinition element);
}

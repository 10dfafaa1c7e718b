/*
 * A combo box model of entities that grows when an entity not already in it is selected.
 */
package com.rs.xbrl.common.gui;

import com.elbeno.xbrl.dts.CompanyKey;

import javax.swing.DefaultComboBoxModel;

/**
 * The entities of a report, for a combo box.
 */
public class CompaniesModel extends DefaultComboBoxModel<CompanyKey> {

	private static final long serialVersionUID = 1L;

	/** Selects the entity, adding it first when the list lacks it. */
	@Override
	public void setSelectedItem(Object item) {
		// Only CompanyKey items are added, at the end; null and other objects go to the selection
		// unchanged.
		if (item instanceof CompanyKey && getIndexOf(item) < 0)
			addElement((CompanyKey) item);
		super.setSelectedItem(item);
	}
}

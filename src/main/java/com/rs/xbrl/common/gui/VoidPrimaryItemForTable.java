/*
 * A single-value enum used as the "no primary item" entry among the primary-item choices,
 * displayed through its localized text.
 */
package com.rs.xbrl.common.gui;

/**
 * The choice "no primary item" of a dimensional table: the table shows all the primary items of
 * the role at once.
 */
public enum VoidPrimaryItemForTable {
	SINGLETON;

	@Override
	public String toString() {
		// The list shows the localized text instead of the constant's name.
		return Messages.getString("VoidPrimaryItemForTable.text");
	}
}

package com.rs.xbrl.common.gui;

import com.elbeno.xbrl.dts.LabelsProvider;

/**
 * A provider of the labels that the user can configure (label role and languages).
 */
public interface LabelsProviderUI extends LabelsProvider {

	/** Shows the dialog to choose how labels are shown; returns 0 when the user confirmed a change. */
	int showConfigureDialog();

	/** Tells the user that labels in new languages are shown now. */
	void showNewLangsAddedMessage();
}

/*
 * Interface between a dimensional table view and its dimension panels: a panel reads and writes
 * the chosen member of each Dimension as text, holds back while isUserSelecting is true, and calls
 * updateView once the selections stand. The getters give the panels the DTS, document pane,
 * explorer and company of their table.
 */
package com.rs.xbrl.common.gui;

import com.elbeno.xbrl.dts.CompanyKey;
import com.elbeno.xbrl.dts.Dimension;
import com.elbeno.xbrl.dts.InstanceExplorerInterface;
import com.elbeno.xbrl.om.DTSContainer;

/**
 * A table view of a report whose dimensions are chosen in dimension panels (the panels ask their
 * table for the selected members and tell it when a selection changes).
 */
public interface TablePanel {

	DTSContainer getDTSContainer();

	InstanceDocumentPane getInstanceDocumentPane();

	InstanceExplorerInterface getInstanceExplorer();

	CompanyKey getSelectedCompany();

	/** The member selected for the dimension, as text, or null. */
	String getSelectedDimensionMember(Dimension<?> dimension);

	/** Selects the member (given as text) for the dimension. */
	void setSelectedDimensionMember(Dimension<?> dimension, String member);

	/** True while the user is changing the selection (the table must not react yet). */
	boolean isUserSelecting();

	/** Shows the table for the selections made. */
	void updateView();
}

/*
 * Contract between the report pane and each of its view modes. It adds the Excel and HTML export
 * requirements to three groups of operations. The first group shows a role and refreshes or
 * rebuilds the view; disableGUIUpdates and enableGUIUpdates calls nest, so each disable needs a
 * matching enable. The second group handles editing through a cell addressed by RowAndCol, and an
 * edit in progress should be committed with stopEditing or dropped with cancelEditing before the
 * report changes. The third group maps facts to cells and back, and creates contexts and facts for
 * typed values.
 */
package com.rs.xbrl.common.gui;

import com.elbeno.xbrl.dts.CompanyKey;
import com.elbeno.xbrl.dts.HandleDateStep;
import com.elbeno.xbrl.dts.InstanceExplorerInterface;
import com.elbeno.xbrl.dts.Member;
import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.instance.PCUEqual;
import com.elbeno.xbrl.om.instance.XBRLContext;
import com.elbeno.xbrl.om.instance.XBRLFact;
import com.elbeno.xbrl.om.instance.XBRLFactsList;
import com.elbeno.xbrl.om.instance.XBRLUnit;
import com.elbeno.xbrl.om.taxonomy.XBRLItem;
import com.elbeno.xbrl.om.taxonomy.XBRLRoleType;
import com.rs.xbrl.instance.ICreateFacts;
import com.rs.xbrl.instance.XBRLFactUse;

import java.util.List;
import java.util.Set;

import javax.swing.JTable;

/**
 * A view of a report that the report pane shows in one of its view modes (classic, dimensional,
 * form, inline XBRL): it shows a role of the report, finds and edits facts and exports itself.
 */
public interface SupportsXBRLReportEdition extends RequiredMethodInViewToExportToExcel, RequiredMethodInViewToExportToHTML {

	/** Shows the facts of the role; null shows all facts. */
	void showRole(XBRLRoleType role);

	/** Rebuilds the view for the report as it is now. */
	void updateTable();

	/** Refreshes the values shown. */
	void updateFacts();

	/** Reads the report again into the view and refreshes it. */
	void reparseInstanceAndUpdate();

	/** Stops refreshing the view until {@link #enableGUIUpdates()} is called as often. */
	void disableGUIUpdates();

	/** Undoes one {@link #disableGUIUpdates()}; true when updates are on again. */
	boolean enableGUIUpdates();

	/** Drops the report from the view. */
	void clear();

	/**
	 * Tells whether the view can edit at all, apart from whether an edit is under way now.
	 */
	boolean isEditable();

	boolean isEditing();

	/** Commits the edit in progress; false when the value was refused. */
	boolean stopEditing();

	/**
	 * Drops the edit in progress without writing its value.
	 */
	void cancelEditing();

	/** Moves to the cell and starts editing it when editing is true. */
	void editCellAt(RowAndCol loc, boolean editing);

	/** The table that edits the facts, or null when the view has none. */
	JTable getEditableTableComponent();

	/** The cell of the fact of the item, context and unit given, or null. */
	RowAndCol findRowColumn(XBRLFactsList factList, XBRLItem item, XBRLContext context, XBRLUnit unit);

	/** What creates the fact of the cell when a value is typed in it, or null when the view creates none. */
	ICreateFacts getFactsCreator(int row, int column, XBRLFactUse use);

	/** The place of the fact in the view, or null when the view does not show it. */
	XBRLFactUse findFact(XBRLFact f);

	/** The fact of the selected cell, or null. */
	XBRLFact getSelectedFact();

	CompanyKey getSelectedCompany();

	void setSelectedCompany(CompanyKey company);

	/**
	 * The date step and instant mode are the HandleDateStep settings the view uses for its
	 * periods.
	 */
	int getDateStep();

	HandleDateStep.InstantMode getInstantMode();

	InstanceExplorerInterface getInstanceExplorer();

	/**
	 * The DTS container, explorer and company let helpers work with the view's report without
	 * reaching into its components.
	 */
	DTSContainer getDTSContainer();

	/** The context for the members given, created in the report when it has none yet. */
	XBRLContext createOrGetContext(List<Member<?>> memberList, DTSContainer dts, boolean includeEntityInformation);

	/** The sets of items, contexts and units that the view shows, for the weight requirement given. */
	Set<PCUEqual> getRepresentablePCUEqualSet(int summationRequiresWeight);
}

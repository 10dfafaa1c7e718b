/*
 * Interface through which one view is written as a sheet. A writer reads the role, the company,
 * the header sizes and the axis texts, then steps the view through the Z-axis combinations from 0
 * up to getZCombinations, reading values from getTableModel after each. setZCombination changes
 * the view's state, so the model read after it belongs to that combination.
 */
package com.rs.xbrl.common.gui.export;

import com.elbeno.xbrl.dts.CompanyKey;
import com.elbeno.xbrl.dts.ValidCombinationsFilter;
import com.elbeno.xbrl.om.taxonomy.XBRLRoleType;
import com.rs.xbrl.common.gui.RequiredMethodInViewToExportToExcel;

import javax.swing.table.TableModel;

/**
 * One view as {@link ExcelExporter#addSheet} writes it: its headers (the exportable view), its
 * values (the table model, one cell per value, no header cells) and its combinations of the Z
 * axis, each written as one block of the sheet.
 */
public interface ExcelExportable {

	/**
	 * The role of the view, whose representative text labels the sheet.
	 */
	XBRLRoleType getSelectedRole();

	RequiredMethodInViewToExportToExcel getExportableView();

	CompanyKey getSelectedCompany();

	/** The dimensions of an axis as text: 1 the Z axis (with members), 2 the X axis, 3 the Y axis. */
	String getAxisComposition(int axis);

	TableModel getTableModel();

	/** The number of columns of the row headers. */
	int getRowHeaderColumnCount();

	/** The number of rows of the column headers. */
	int getColumnHeaderRowCount();

	/** Whether the X and Y axis lines are written above the table. */
	boolean getPrepareAxisInformation();

	/** The number of combinations of the Z axis (1 when there is no Z axis). */
	int getZCombinations(ValidCombinationsFilter filter);

	/** Sets the view to a combination of the Z axis, counted from 0. */
	void setZCombination(int index);

	/** Whether the user excluded the combination from the export. */
	boolean isExcludedZCombination(ValidCombinationsFilter filter, int index);

	/** Collects the mappings of the template made while exporting, or null. */
	MapperDataCollector getMapperDataCollector();
}

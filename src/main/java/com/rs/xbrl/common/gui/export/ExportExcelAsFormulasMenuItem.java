/*
 * Menu item that opens the Excel export dialog in database mode, so the workbook holds formulas
 * reading the stored report instead of values.
 */
package com.rs.xbrl.common.gui.export;

import javax.swing.JMenuItem;

/**
 * File &gt; Database &gt; export to Excel with formulas: the cells of the workbook are formulas
 * that read the report stored in the database.
 */
public class ExportExcelAsFormulasMenuItem extends JMenuItem {

	private static final long serialVersionUID = -5010779612281592577L;

	public ExportExcelAsFormulasMenuItem(HasExportMenu parent) {
		// The true argument is bUseDatabase.
		super(new ExportActionListener(parent, true, "ExportExcelMenuItem.exportDynamicMenuItem.text", //$NON-NLS-1$
				"ExportExcelMenuItem.exportDynamicMenuItem.toolTipText", DlgRequestExportMethod.ExportFormat.EXCEL)); //$NON-NLS-1$
	}
}

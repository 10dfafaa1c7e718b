/*
 * Menu action that, for the parent's open report, ends any cell edit and opens a new export dialog
 * in the chosen format, passing it the ValidCombinationsFilter this action owns. A new dialog is
 * built on every click, while the filter lives as long as the action.
 */
package com.rs.xbrl.common.gui.export;

import com.elbeno.xbrl.dts.ValidCombinationsFilter;
import com.rs.xbrl.common.gui.InstanceDocumentPane;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * The action of an item of the export menu: opens the export dialog for one format. The period
 * combinations the user excludes are kept by the action, so they stay for the next export of the
 * session.
 */
public class ExportActionListener extends AbstractAction {

	private static final long serialVersionUID = 5536394306839432045L;

	private final HasExportMenu parent;
	private final boolean bUseDatabase;
	private final DlgRequestExportMethod.ExportFormat format;
	/**
	 * One filter per action, so each menu item keeps its own exclusions apart from those of the
	 * other items.
	 */
	private final ValidCombinationsFilter vcf = new ValidCombinationsFilter();

	/**
	 * @param bUseDatabase true to export cells as formulas reading the report stored in the
	 *        database
	 * @param textKey, tooltipKey keys of the texts of the item in this package's messages
	 */
	public ExportActionListener(HasExportMenu parent, boolean bUseDatabase, String textKey, String tooltipKey,
			DlgRequestExportMethod.ExportFormat format) {
		super(Messages.getString(textKey));
		putValue(SHORT_DESCRIPTION, Messages.getString(tooltipKey));
		this.parent = parent;
		this.bUseDatabase = bUseDatabase;
		this.format = format;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// With no report loaded the click does nothing.
		if (parent.getXBRLInstance() == null)
			return;
		InstanceDocumentPane pane = parent.getInstanceDocumentPane();
		// A value being typed is part of the report exported.
		pane.stopEditing();
		DlgRequestExportMethod dlg = new DlgRequestExportMethod(format, parent, bUseDatabase, pane.getDimensionsPaneDataProvider());
		// Set before setVisible so the dialog already has the filter when it is shown.
		dlg.setValidCombinations(vcf);
		dlg.setVisible(true);
	}
}

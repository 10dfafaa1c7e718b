/* Stand-in for the processing library's RS table part: the manager of the actions on the cells of a laid-out table. */
package com.elbeno.xbrl.om.rstable;

import com.elbeno.xbrl.om.XBRLValidationReport;
import com.elbeno.xbrl.om.instance.XBRLFact;
import com.elbeno.xbrl.om.instance.XBRLInstance;
import com.elbeno.xbrl.om.table.layout.EditorSource;
import com.elbeno.xbrl.om.table.layout.OpenAspectValueResolver;
import com.elbeno.xbrl.om.table.layout.XBRLTableLayout;

/**
 * Runs the table actions of a laid-out table while the user edits it. The actions (disabling
 * cells, computed target cells, actions on focus changes) come from RS table rules; the DTSs read
 * here define none (the RS table rule documents are not read), so no cell is disabled or a
 * target and events change nothing.
 */
public class RSTableManager {

	private XBRLTableLayout layout;

	public RSTableManager(IRSTableTableModel model, XBRLTableLayout layout, XBRLInstance instance, EditorSource editorSource, OpenAspectValueResolver view) {
		this.layout = layout;
	}

	/** Starts the actions of the table; the report holds the errors found doing so. */
	public XBRLValidationReport initTableAction() {
		return new XBRLValidationReport(layout.getStructuralTable().getTableDefinition().getContainer());
	}

	/** Ends the actions of the table and lets go of the table. */
	public void endTableAction() {
		layout = null;
	}

	/**
	 * Tells the manager of an event ("focusGain", "focusLost") on a cell (table row and column, z
	 * level); errors go to the report when there is one.
	 */
	public void fireTableActionEvent(String event, int row, int col, int zLevel, XBRLFact fact, XBRLValidationReport report) {
	}

	/** Whether the cell is disabled (it must hold no fact). */
	public Boolean isDisabled(int row, int col, int zLevel) {
		return Boolean.FALSE;
	}

	/** Whether the cell's value is computed by an action. */
	public boolean isValueTarget(int row, int col, int zLevel) {
		return false;
	}
}

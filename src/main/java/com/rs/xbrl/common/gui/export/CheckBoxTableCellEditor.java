/*
 * A DefaultCellEditor built on a centred JCheckBox. DefaultCellEditor's check-box delegate stops
 * editing on the box's action event, so each click writes the new Boolean to the model straight
 * away.
 */
package com.rs.xbrl.common.gui.export;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.SwingConstants;

/**
 * Edits a Boolean cell with a centred check box; a click ends the edit, so the value changes at once.
 */
public class CheckBoxTableCellEditor extends DefaultCellEditor {

	private static final long serialVersionUID = -2390946003934004216L;

	public CheckBoxTableCellEditor() {
		super(new JCheckBox());
		JCheckBox checkBox = (JCheckBox) getComponent();
		checkBox.setHorizontalAlignment(SwingConstants.CENTER);
	}
}

/*
 * Renders Action cells with one shared button that is reconfigured for every cell drawn, taking
 * the name, short description and enabled state from the action.
 */
package com.rs.xbrl.instance;

import java.awt.Component;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Draws a cell whose value is an {@link Action} (such as "Add row" of an open table) as a button
 * labelled by the action.
 */
public class JButtonCellRenderer implements TableCellRenderer {

	private final JButton button = new JButton();

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		// Any other value, null included, is drawn as a disabled button with its text and no
		// tooltip; every property is reset, because the button is reused.
		if (value instanceof Action) {
			Action a = (Action) value;
			Object name = a.getValue(Action.NAME);
			Object tip = a.getValue(Action.SHORT_DESCRIPTION);
			button.setText(name == null ? "" : name.toString()); //$NON-NLS-1$
			button.setToolTipText(tip == null ? null : tip.toString());
			button.setEnabled(a.isEnabled());
		} else {
			button.setText(value == null ? "" : value.toString()); //$NON-NLS-1$
			button.setToolTipText(null);
			button.setEnabled(false);
		}
		return button;
	}
}

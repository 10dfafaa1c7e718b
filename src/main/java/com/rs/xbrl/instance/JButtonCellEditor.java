/*
 * Turns a table cell holding a Swing Action into an editing button. getTableCellEditorComponent
 * stores the table and the action; the button's listener ends the edit and then schedules the
 * action on the event queue. A value that is not an Action shows as text on a disabled button, and
 * getCellEditorValue returns the stored action, or null.
 */
package com.rs.xbrl.instance;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractCellEditor;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellEditor;

/**
 * Edits a cell whose value is an {@link Action}: the cell becomes a button, and pressing it ends
 * the edit and then runs the action (the table is no longer editing when the action changes it).
 */
public class JButtonCellEditor extends AbstractCellEditor implements TableCellEditor {

	private static final long serialVersionUID = 3284566240315720785L;

	private final JButton button = new JButton();

	private Action action = null;

	private JTable table = null;

	public JButtonCellEditor() {
		button.addActionListener(e -> {
			// The action and source are read before the edit stops, so the deferred call uses the
			// pressed cell's values even if the editor is set up for another cell in the meantime.
			final Action a = action;
			final Object source = table != null ? table : button;
			stopCellEditing();
			// Deferred with invokeLater, so the table has left editing when the action runs; the
			// event names the table as its source when known and carries the action's command key.
			if (a != null && a.isEnabled())
				SwingUtilities.invokeLater(() -> a.actionPerformed(new ActionEvent(source, ActionEvent.ACTION_PERFORMED,
						(String) a.getValue(Action.ACTION_COMMAND_KEY))));
		});
	}

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		this.table = table;
		action = value instanceof Action ? (Action) value : null;
		Object name = action == null ? value : action.getValue(Action.NAME);
		button.setText(name == null ? "" : name.toString()); //$NON-NLS-1$
		button.setEnabled(action != null && action.isEnabled());
		return button;
	}

	@Override
	public Object getCellEditorValue() {
		return action;
	}
}

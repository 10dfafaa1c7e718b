/*
 * Static helper that binds Tab, Enter, their Shift forms and Escape on a JTable. Tab and Enter
 * step through the cells in row-major order, wrapping around at the ends. The cell that is landed
 * on is the next one that is editable and has a non-null value.
 */
package com.rs.xbrl.common.gui;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.table.TableModel;

/**
 * How the keyboard moves through a table of values: Tab and Enter go to the next cell that can be
 * edited (Shift goes back), skipping titles and empty cells, and Escape moves the focus to the
 * component given (the view selector of the pane).
 */
public class TableFocusPolicy {

	/** A table model that tells which cells take the focus. */
	public interface FocusableTableModel {

		/** The row of the cell whose value was set last, or -1. */
		int getLastSetRow();

		/** The column of the cell whose value was set last, or -1. */
		int getLastSetCol();
	}

	/**
	 * Only the static methods are used; no instance is made.
	 */
	private TableFocusPolicy() {
	}

	/** Installs the policy on the table of the view; escapeTarget gets the focus on Escape. */
	public static void make(final JTable table, final JComponent view, final JComponent escapeTarget) {
		// Tab and Enter share one action name per direction, so the second put stores an identical
		// action.
		bind(table, KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0), "focusPolicy.next", 1);
		bind(table, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "focusPolicy.next", 1);
		bind(table, KeyStroke.getKeyStroke(KeyEvent.VK_TAB, KeyEvent.SHIFT_DOWN_MASK), "focusPolicy.previous", -1);
		bind(table, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, KeyEvent.SHIFT_DOWN_MASK), "focusPolicy.previous", -1);
		// WHEN_ANCESTOR_OF_FOCUSED_COMPONENT lets the keys work while the cell editor, a child of
		// the table, has the focus.
		table.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
				"focusPolicy.escape");
		table.getActionMap().put("focusPolicy.escape", new AbstractAction() {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				// The edit is cancelled so Escape drops the typed value instead of committing it.
				if (table.isEditing())
					table.getCellEditor().cancelCellEditing();
				// Without an escape target the focus goes to the view; with neither, it stays
				// where it is.
				if (escapeTarget != null)
					escapeTarget.requestFocusInWindow();
				else if (view != null)
					view.requestFocusInWindow();
			}
		});
	}

	private static void bind(final JTable table, KeyStroke ks, String name, final int step) {
		table.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(ks, name);
		table.getActionMap().put(name, new AbstractAction() {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				move(table, step);
			}
		});
	}

	/** Moves the selection to the next (or previous) cell that takes a value. */
	private static void move(JTable table, int step) {
		// If the editor refuses its value, the selection stays in the cell so the user can correct
		// it.
		if (table.isEditing() && !table.getCellEditor().stopCellEditing())
			return;
		int rows = table.getRowCount();
		int cols = table.getColumnCount();
		if (rows == 0 || cols == 0)
			return;
		int row = table.getSelectedRow();
		int col = table.getSelectedColumn();
		TableModel m = table.getModel();
		// With no selection, the search starts at the last cell set when the model tracks it.
		// Otherwise it starts just before (0, 0) going forward, or at (0, 0) going back, so the
		// first step lands on the first or the last cell.
		if (row < 0 || col < 0) {
			if (m instanceof FocusableTableModel && ((FocusableTableModel) m).getLastSetRow() >= 0) {
				row = ((FocusableTableModel) m).getLastSetRow();
				// The model reports a model column, which is converted to its view position.
				col = table.convertColumnIndexToView(((FocusableTableModel) m).getLastSetCol());
			} else {
				row = 0;
				col = step > 0 ? -1 : 0;
			}
		}
		// Cells are numbered row-major. In 3 rows by 4 columns, (1, 3) is 7 and a forward step
		// gives 8, which is (2, 0); a back step from 0 gives (0 - 1 + 12) % 12 = 11, which is (2,
		// 3). The loop visits each cell at most once, so it ends with the selection unchanged if
		// no cell qualifies.
		int total = rows * cols;
		int pos = row * cols + col;
		for (int i = 0; i < total; i++) {
			pos = (pos + step + total) % total;
			int r = pos / cols;
			int c = pos % cols;
			// Editable cells with a null value count as empty and are skipped.
			if (table.isCellEditable(r, c) && table.getValueAt(r, c) != null) {
				table.changeSelection(r, c, false, false);
				return;
			}
		}
	}
}

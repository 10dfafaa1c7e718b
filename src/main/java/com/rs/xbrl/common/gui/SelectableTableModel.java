/*
 * Table model that merges duplicate entries, treating column 0 as the check box and columns from 1
 * onward as the identity. rows and counts are parallel lists, so counts.get(i) is how many times
 * rows.get(i) was added. addRow and removeRow both locate an entry through find, and only the
 * first add and the last remove change the table that is shown.
 */
package com.rs.xbrl.common.gui;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * A table of entries each with a check box in its first column. Adding an entry that is already
 * there counts it once more instead of repeating it; removing it counts down, and the row goes when
 * the count reaches zero. Only the check box can be edited.
 */
public class SelectableTableModel extends AbstractTableModel {

	private static final long serialVersionUID = 1L;

	private final String[] columnNames;
	private final List<Object[]> rows = new ArrayList<>();
	/**
	 * Each count is at least 1; a row is removed when its count would reach 0.
	 */
	private final List<Integer> counts = new ArrayList<>();

	public SelectableTableModel(String[] columnNames) {
		// Copied so later changes to the caller's array do not rename the columns.
		this.columnNames = columnNames.clone();
	}

	/**
	 * Returns the first stored row whose values from column 1 on equal those of row, or -1. The
	 * comparison stops at the shorter array, so {x, "a"} matches {y, "a", "b"}.
	 */
	private int find(Object[] row) {
		for (int i = 0; i < rows.size(); i++) {
			Object[] r = rows.get(i);
			boolean same = true;
			for (int c = 1; c < r.length && c < row.length; c++) {
				if (r[c] == null ? row[c] != null : !r[c].equals(row[c])) {
					same = false;
					break;
				}
			}
			if (same)
				return i;
		}
		return -1;
	}

	/** Adds the entry (its first value is the check box). */
	public void addRow(Object[] row) {
		int i = find(row);
		if (i >= 0) {
			counts.set(i, counts.get(i) + 1);
			return;
		}
		// A copy is stored, so the caller may reuse its array; setValueAt changes this copy only.
		rows.add(row.clone());
		counts.add(1);
		// A counted duplicate fires nothing, since the visible rows do not change.
		fireTableRowsInserted(rows.size() - 1, rows.size() - 1);
	}

	/** Counts the entry down (the check box value does not matter). */
	public void removeRow(Object[] row) {
		int i = find(row);
		if (i < 0)
			return;
		int n = counts.get(i) - 1;
		if (n > 0) {
			counts.set(i, n);
			return;
		}
		// Both lists are removed at i together, so later indexes stay aligned.
		rows.remove(i);
		counts.remove(i);
		fireTableRowsDeleted(i, i);
	}

	/** Removes every entry. */
	public void clear() {
		rows.clear();
		counts.clear();
		fireTableDataChanged();
	}

	@Override
	public int getRowCount() {
		return rows.size();
	}

	@Override
	public int getColumnCount() {
		return columnNames.length;
	}

	@Override
	public String getColumnName(int column) {
		return columnNames[column];
	}

	@Override
	public Class<?> getColumnClass(int column) {
		// Boolean makes JTable draw column 0 as a check box.
		return column == 0 ? Boolean.class : Object.class;
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		return column == 0;
	}

	@Override
	public Object getValueAt(int row, int column) {
		Object[] r = rows.get(row);
		// Rows shorter than the column count show null in their missing columns.
		return column < r.length ? r[column] : null;
	}

	@Override
	public void setValueAt(Object value, int row, int column) {
		rows.get(row)[column] = value;
		fireTableCellUpdated(row, column);
	}
}

/*
 * Table of URI wrappers on a SelectableTableModel. It remembers the model row last written through
 * the table, so a caller can tell which check box changed. clear empties the model and forgets
 * that row.
 */
package com.rs.xbrl.common.gui;

import javax.swing.JTable;

/**
 * A table of URIs (documents, roles, arcroles) each with a check box that shows or hides it. The
 * table remembers the row whose check box was changed last.
 */
public class JTableSelURI extends JTable {

	private static final long serialVersionUID = 1L;

	private int lastEditedRow = -1;

	public JTableSelURI(String[] columnNames) {
		super(new SelectableTableModel(columnNames));
	}

	@Override
	public void setValueAt(Object value, int row, int column) {
		super.setValueAt(value, row, column);
		// Stored as a model index, so it stays right when the view is sorted or filtered.
		lastEditedRow = convertRowIndexToModel(row);
	}

	/** The model row changed last, or -1. */
	public int getLastEditedRow() {
		return lastEditedRow;
	}

	public void resetLastEditedRow() {
		lastEditedRow = -1;
	}

	/** The row of the URI, or -1. */
	public int findURI(String uri) {
		// Scans view rows in view column 1, so the row returned is a view index, unlike
		// getLastEditedRow.
		for (int i = 0; i < getRowCount(); i++) {
			Object v = getValueAt(i, 1);
			if (v instanceof IntelligentURIWrapper && ((IntelligentURIWrapper) v).getUri().equals(uri))
				return i;
		}
		return -1;
	}

	/** Removes every row. */
	public void clear() {
		// The open editor is cancelled first so it cannot write into a row that no longer exists.
		if (isEditing())
			getCellEditor().cancelCellEditing();
		((SelectableTableModel) getModel()).clear();
		resetLastEditedRow();
	}
}

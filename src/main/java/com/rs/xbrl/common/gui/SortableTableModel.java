/*
 * Table model that reorders the rows of another model without copying them. resort builds the
 * indexes mapping from shown row to model row, and every accessor maps its row through modelRow
 * before delegating. The mapping is rebuilt on sortByColumn, on fireTableDataChanged and whenever
 * the wrapped model reports a change.
 */
package com.rs.xbrl.common.gui;

import java.util.Arrays;
import java.util.Comparator;

import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * A table model that shows the rows of another model sorted by one of its columns. Row i shown is
 * row {@code getIndexes()[i]} of the model; before the first sort the rows keep their order and
 * {@link #getIndexes()} is null.
 */
public class SortableTableModel extends AbstractTableModel {

	private static final long serialVersionUID = 1L;

	private final TableModel model;
	private int[] indexes = null;
	private int sortColumn = -1;
	private boolean ascending = true;

	public SortableTableModel(TableModel model) {
		this.model = model;
		// Any change in the wrapped model resorts everything and fires a whole-table change,
		// because row-level events would name model rows, not shown rows.
		model.addTableModelListener(e -> {
			resort();
			fireTableChanged(new TableModelEvent(this));
		});
	}

	/** The model rows in the order shown, or null when not sorted. */
	public int[] getIndexes() {
		return indexes;
	}

	public int getSortColumn() {
		return sortColumn;
	}

	public boolean isAscending() {
		return ascending;
	}

	/** Sorts the rows by the column. */
	public void sortByColumn(int column, boolean ascending) {
		this.sortColumn = column;
		this.ascending = ascending;
		resort();
		// super is used because the override would resort a second time.
		super.fireTableDataChanged();
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void resort() {
		// A column that is -1 or no longer exists drops the sort, and rows return to model order.
		if (sortColumn < 0 || sortColumn >= model.getColumnCount()) {
			indexes = null;
			return;
		}
		// Indexes are boxed so Arrays.sort takes a comparator; this sort is stable, so equal
		// values keep their model order.
		Integer[] idx = new Integer[model.getRowCount()];
		for (int i = 0; i < idx.length; i++)
			idx[i] = i;
		final int col = sortColumn;
		Comparator<Integer> cmp = (a, b) -> {
			Object x = model.getValueAt(a, col);
			Object y = model.getValueAt(b, col);
			// Nulls sort first when ascending and last when descending.
			if (x == null || y == null)
				return x == null ? (y == null ? 0 : -1) : 1;
			// compareTo is used only when y is of x's class; otherwise, for example, 10 and "9"
			// compare as text ignoring case.
			if (x instanceof Comparable && x.getClass().isInstance(y))
				return ((Comparable) x).compareTo(y);
			return x.toString().compareToIgnoreCase(y.toString());
		};
		// reversed flips the whole order, nulls included, while ties still keep model order.
		Arrays.sort(idx, ascending ? cmp : cmp.reversed());
		indexes = new int[idx.length];
		for (int i = 0; i < idx.length; i++)
			indexes[i] = idx[i];
	}

	private int modelRow(int row) {
		// Rows past the mapping pass through unchanged, which covers a model that grew before the
		// next resort.
		return indexes == null || row >= indexes.length ? row : indexes[row];
	}

	@Override
	public void fireTableDataChanged() {
		resort();
		super.fireTableDataChanged();
	}

	@Override
	public int getRowCount() {
		return model.getRowCount();
	}

	@Override
	public int getColumnCount() {
		return model.getColumnCount();
	}

	@Override
	public String getColumnName(int column) {
		return model.getColumnName(column);
	}

	@Override
	public Class<?> getColumnClass(int column) {
		return model.getColumnClass(column);
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		return model.isCellEditable(modelRow(row), column);
	}

	@Override
	public Object getValueAt(int row, int column) {
		return model.getValueAt(modelRow(row), column);
	}

	@Override
	public void setValueAt(Object value, int row, int column) {
		model.setValueAt(value, modelRow(row), column);
	}
}

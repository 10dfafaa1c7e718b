/*
 * Wrapper around another TableCellEditor that keeps the QName of the dimension being edited. All
 * editing calls go straight to the delegate. The delegate's stop and cancel events are re-fired
 * from the wrapper, so listeners on the wrapper, such as the JTable, see them as coming from the
 * editor they installed.
 */
package com.rs.xbrl.common.gui;

import java.awt.Component;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableCellEditor;
import javax.xml.namespace.QName;

/**
 * An editor of the member of an open explicit dimension: it edits through the editor given (a
 * combo box of the members) and knows the dimension of the cell edited.
 */
public class WithDimensionTableCellEditor extends AbstractCellEditor implements TableCellEditor {

	private static final long serialVersionUID = 1L;

	private final TableCellEditor delegate;
	/**
	 * Null until setDimension is called; it should be set for each cell before its edit starts.
	 */
	private QName dimension = null;

	public WithDimensionTableCellEditor(TableCellEditor delegate) {
		this.delegate = delegate;
		// Without this forwarding, the table would never learn that the delegate had ended an edit
		// and would stay in editing mode.
		delegate.addCellEditorListener(new CellEditorListener() {
			@Override
			public void editingStopped(ChangeEvent e) {
				fireEditingStopped();
			}

			@Override
			public void editingCanceled(ChangeEvent e) {
				fireEditingCanceled();
			}
		});
	}

	/** The dimension of the cell edited. */
	public void setDimension(QName dimension) {
		this.dimension = dimension;
	}

	public QName getDimension() {
		return dimension;
	}

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		return delegate.getTableCellEditorComponent(table, value, isSelected, row, column);
	}

	@Override
	public Object getCellEditorValue() {
		return delegate.getCellEditorValue();
	}

	@Override
	public boolean isCellEditable(EventObject e) {
		return delegate.isCellEditable(e);
	}

	@Override
	public boolean shouldSelectCell(EventObject e) {
		return delegate.shouldSelectCell(e);
	}

	@Override
	public boolean stopCellEditing() {
		// The delegate fires editingStopped, which the listener above re-fires from this wrapper;
		// the delegate's result says whether its value was accepted.
		return delegate.stopCellEditing();
	}

	@Override
	public void cancelCellEditing() {
		delegate.cancelCellEditing();
	}
}

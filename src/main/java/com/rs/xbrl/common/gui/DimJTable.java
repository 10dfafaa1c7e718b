/*
 * An abstract JTable whose renderer and editor are chosen per cell by pluggable resolvers from the
 * cell's row, column and value. It falls back to JTable's class-based choice when no resolver is
 * set or the resolver returns null. It also keeps the view component that owns it. It does not
 * touch the enclosing scroll pane's column header, so custom header components placed there stay
 * in place.
 */
package com.rs.xbrl.common.gui;

import com.elbeno.xbrl.uitools.CellEditorResolver;
import com.elbeno.xbrl.uitools.CellRendererResolver;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * The table of the values of a dimensional view. Each cell gets the renderer and editor that the
 * resolvers choose for its value; the table's defaults serve where they choose none.
 */
public abstract class DimJTable extends JTable {

	private static final long serialVersionUID = 1L;

	/**
	 * Set once at construction and never changed; getOwner hands it out.
	 */
	private final transient JComponent owner;
	private transient CellRendererResolver cellRendererResolver = null;
	private transient CellEditorResolver cellEditorResolver = null;

	/** owner is the view the table belongs to. */
	protected DimJTable(JComponent owner) {
		super();
		this.owner = owner;
	}

	/** The view the table belongs to. */
	public JComponent getOwner() {
		return owner;
	}

	public CellRendererResolver getCellRendererResolver() {
		return cellRendererResolver;
	}

	public void setCellRendererResolver(CellRendererResolver resolver) {
		this.cellRendererResolver = resolver;
	}

	public CellEditorResolver getCellEditorResolver() {
		return cellEditorResolver;
	}

	public void setCellEditorResolver(CellEditorResolver resolver) {
		this.cellEditorResolver = resolver;
	}

	/**
	 * The views put their own column headers ({@link JDimColumns}) in the scroll pane, so the table
	 * leaves the scroll pane's column header as it is.
	 */
	@Override
	protected void configureEnclosingScrollPane() {
	}

	/**
	 * Left empty as well, so removing the table from a scroll pane leaves the header it never
	 * installed untouched.
	 */
	@Override
	protected void unconfigureEnclosingScrollPane() {
	}

	/** The class of the value of the cell, or of its column when the cell is empty. */
	public Class<?> getColumnClass(int row, int col) {
		// This overload reports a class per cell. A column holding both strings and numbers
		// reports each value's own class, and an empty cell falls back to the class of its column.
		Object v = getValueAt(row, col);
		return v == null ? getColumnClass(col) : v.getClass();
	}

	@Override
	public TableCellRenderer getCellRenderer(int row, int column) {
		if (cellRendererResolver != null) {
			// The resolver sees the cell's current value, so cells of the same column can get
			// different renderers.
			TableCellRenderer r = cellRendererResolver.getCellRenderer(row, column, getValueAt(row, column));
			if (r != null)
				return r;
		}
		// Reached when no resolver is set or the resolver has no renderer for this value: JTable's
		// default renderer for the column class.
		return super.getCellRenderer(row, column);
	}

	@Override
	public TableCellEditor getCellEditor(int row, int column) {
		if (cellEditorResolver != null) {
			TableCellEditor e = cellEditorResolver.getCellEditor(row, column, getValueAt(row, column));
			if (e != null)
				return e;
		}
		return super.getCellEditor(row, column);
	}
}

/*
 * Renders the header of one Boolean model column as a check box that is ticked only when every
 * model row holds TRUE, and toggles the whole column when that header is clicked. The constructor
 * wires two listeners to the given table: a model listener that repaints the header so the box
 * follows row edits, and a header mouse listener that writes one value into every row and then
 * calls the optional callback. No tick state is stored; each paint recomputes it from the model
 * through isAllSelected.
 */
package com.rs.xbrl.common.gui.export;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;

/**
 * Header of a Boolean column: the column name with a check box that is ticked when every row is.
 * Clicking the header ticks every row, or clears every row when all were ticked.
 */
public class SelectAllHeaderRenderer extends JCheckBox implements TableCellRenderer {

	private static final long serialVersionUID = -1793283627263525751L;

	private final JTable table;
	private final int modelColumn;

	/**
	 * @param modelColumn the column in the model
	 * @param afterChange told after the rows changed; may be null
	 */
	public SelectAllHeaderRenderer(final JTable table, int modelColumn, final ActionListener afterChange) {
		this.table = table;
		this.modelColumn = modelColumn;
		setHorizontalAlignment(SwingConstants.CENTER);
		setBorderPainted(true);
		// Because the tick is only recomputed on paint, any model change must repaint the header
		// or the box would show a stale state.
		table.getModel().addTableModelListener(e -> {
			if (table.getTableHeader() != null)
				table.getTableHeader().repaint();
		});
		// The table must already have its header when the renderer is built, since it is
		// dereferenced here.
		table.getTableHeader().addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				JTableHeader header = (JTableHeader) e.getSource();
				int viewColumn = header.columnAtPoint(e.getPoint());
				// The listener sees clicks on every column, so clicks on other columns, on empty
				// header space (index -1) or on a disabled table are ignored.
				if (!table.isEnabled() || viewColumn < 0 || table.convertColumnIndexToModel(viewColumn) != SelectAllHeaderRenderer.this.modelColumn)
					return;
				// Committing an open edit first ensures the editor writes its value now, not after
				// the bulk change, where it would overwrite it.
				if (table.isEditing())
					table.getCellEditor().stopCellEditing();
				// Example: with three rows all TRUE the new value is FALSE; with one FALSE or
				// null, or with no rows, it is TRUE.
				Boolean value = Boolean.valueOf(!isAllSelected());
				// This loop goes through view rows, so with a sorter or filter only the visible
				// rows are written, while isAllSelected checks every model row.
				for (int row = 0; row < table.getRowCount(); row++)
					table.setValueAt(value, row, viewColumn);
				header.repaint();
				if (afterChange != null)
					afterChange.actionPerformed(new ActionEvent(SelectAllHeaderRenderer.this, ActionEvent.ACTION_PERFORMED, null));
			}
		});
	}

	/** True when there are rows and each holds Boolean.TRUE in the column. */
	private boolean isAllSelected() {
		int rows = table.getModel().getRowCount();
		for (int row = 0; row < rows; row++)
			if (!Boolean.TRUE.equals(table.getModel().getValueAt(row, modelColumn)))
				return false;
		// An empty model counts as not all selected, so the box stays clear.
		return rows > 0;
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		setText(value == null ? "" : value.toString()); //$NON-NLS-1$
		setSelected(isAllSelected());
		setEnabled(table.isEnabled());
		setBorder(UIManager.getBorder("TableHeader.cellBorder")); //$NON-NLS-1$
		setBackground(UIManager.getColor("TableHeader.background")); //$NON-NLS-1$
		return this;
	}
}

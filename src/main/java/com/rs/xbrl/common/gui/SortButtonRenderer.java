/*
 * Header renderer that adds ▲ or ▼ to the title of the model column given to setSortColumn and
 * draws every cell with the table header's font, colours and border. setSortColumn only stores the
 * values, so the arrow appears when the header next repaints.
 */
package com.rs.xbrl.common.gui;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;

/**
 * The renderer of the column headers of a sortable table: the column sorted by shows an arrow
 * pointing up (ascending) or down.
 */
public class SortButtonRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = 1L;

	/**
	 * -1 matches no model column, so no arrow is shown until a column is set.
	 */
	private int sortColumn = -1;
	private boolean ascending = true;

	public SortButtonRenderer() {
		setHorizontalAlignment(SwingConstants.CENTER);
	}

	/** The model column sorted by and the direction. */
	public void setSortColumn(int column, boolean ascending) {
		this.sortColumn = column;
		this.ascending = ascending;
	}

	public int getSortColumn() {
		return sortColumn;
	}

	public boolean isAscending() {
		return ascending;
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		String text = value == null ? "" : value.toString();
		// The view column is converted to a model column so the arrow stays with its column after
		// the user drags columns around.
		if (table != null && table.convertColumnIndexToModel(column) == sortColumn)
			text = text + (ascending ? " \u25B2" : " \u25BC");
		// Selection and focus are passed as false so a header cell never draws as selected.
		super.getTableCellRendererComponent(table, text, false, false, row, column);
		JTableHeader header = table == null ? null : table.getTableHeader();
		if (header != null) {
			// The renderer is a table cell label, so it copies the header's look to match the
			// other header cells.
			setFont(header.getFont());
			setForeground(header.getForeground());
			setBackground(header.getBackground());
		}
		setBorder(javax.swing.UIManager.getBorder("TableHeader.cellBorder"));
		// The renderer itself is the component that is painted.
		return this;
	}
}

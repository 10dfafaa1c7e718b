/*
 * Installs the sort renderer on every column present at construction; columns added later do not
 * get it. On each click it maps the clicked view column to its model column, records the column
 * and direction in the renderer, asks a sortable model to reorder, and repaints the header so the
 * renderer's new state is drawn.
 */
package com.rs.xbrl.common.gui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * Sorts a table whose model is a {@link SortableTableModel} by the column whose header is clicked;
 * clicking the same header again reverses the order. The headers are drawn by the renderer given.
 */
public class HeaderListener extends MouseAdapter {

	private final JTableHeader header;
	private final SortButtonRenderer renderer;

	public HeaderListener(JTableHeader header, SortButtonRenderer renderer) {
		this.header = header;
		this.renderer = renderer;
		TableColumnModel tcm = header.getColumnModel();
		for (int i = 0; i < tcm.getColumnCount(); i++)
			tcm.getColumn(i).setHeaderRenderer(renderer);
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		int viewCol = header.columnAtPoint(e.getPoint());
		// A click outside any column yields -1 and is ignored.
		if (viewCol < 0 || header.getTable() == null)
			return;
		// The model index keeps sorting on the same data after the user drags columns around.
		int col = header.getTable().convertColumnIndexToModel(viewCol);
		// A new column, or one sorted descending, sorts ascending; only a click on the column
		// already sorted ascending reverses it. Three clicks on column 2 give ascending,
		// descending, then ascending again.
		boolean ascending = !(renderer.getSortColumn() == col && renderer.isAscending());
		renderer.setSortColumn(col, ascending);
		TableModel m = header.getTable().getModel();
		if (m instanceof SortableTableModel)
			((SortableTableModel) m).sortByColumn(col, ascending);
		header.repaint();
	}
}

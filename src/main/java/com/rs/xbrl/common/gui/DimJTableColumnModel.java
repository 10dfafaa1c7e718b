/*
 * A table column model that sizes each column, as it is added, to match the width of the same
 * column in the header component above the table. It can also drop all its columns at once.
 */
package com.rs.xbrl.common.gui;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;

/**
 * The columns of the table of a dimensional view: each column is as wide as its column in the
 * headers above the table.
 */
public class DimJTableColumnModel extends DefaultTableColumnModel {

	private static final long serialVersionUID = 1L;

	private final JDimColumns header;
	private final transient InstancePaneDataProvider dataProvider;

	public DimJTableColumnModel(JDimColumns header, InstancePaneDataProvider dataProvider) {
		this.header = header;
		this.dataProvider = dataProvider;
	}

	/** The application the table belongs to. */
	public InstancePaneDataProvider getDataProvider() {
		return dataProvider;
	}

	@Override
	public void addColumn(TableColumn column) {
		if (header != null) {
			// The new column's index is the current column count, so column n takes the width of
			// header column n. For example, the third column added asks header.getColumnWidth(2).
			// Without a header, columns keep their default widths.
			int w = header.getColumnWidth(getColumnCount());
			column.setPreferredWidth(w);
			column.setWidth(w);
		}
		super.addColumn(column);
	}

	/** Removes all the columns. */
	public void clear() {
		// Removes columns from the end, so the indexes of the remaining columns never shift during
		// the loop.
		while (getColumnCount() > 0)
			removeColumn(getColumn(getColumnCount() - 1));
	}
}

/*
 * Gives the map-editing dialogs of data sources a shared table model and a shared layout.
 * Subclasses supply their row type, extending MapRow, and the cell values. This class fixes four
 * columns, names them from message keys and lets only the middle two be edited. The static layOut
 * builds a dialog around a table and runs the given writeMaps action on OK, after committing any
 * cell edit in progress.
 */
package com.rs.xbrl.mapper.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * The table of the maps a data source's dialog edits: a row for each map identifier, in four
 * columns (the identifier, two edited columns and the value found in the data).
 */
abstract class MapTableModel<R extends MapTableModel.MapRow> extends AbstractTableModel {

	private static final long serialVersionUID = 1L;

	/**
	 * Package-visible so subclasses fill and read it directly; a table row index is the index in
	 * this list.
	 */
	final List<R> rows = new ArrayList<R>();
	private final String[] columnKeys;

	/** The message keys of the names of the four columns. */
	MapTableModel(String... columnKeys) {
		this.columnKeys = columnKeys;
	}

	/**
	 * Scans the rows in order and returns the first whose id equals the argument, or null when
	 * none does; every row needs a non-null id.
	 */
	R find(String id) {
		for (R r : rows)
			if (r.id.equals(id))
				return r;
		return null;
	}

	@Override
	public int getRowCount() {
		return rows.size();
	}

	@Override
	public int getColumnCount() {
		return 4;
	}

	@Override
	public String getColumnName(int column) {
		// Columns 0 to 2 use their own keys and any other index falls back to the fourth key, so
		// at least four keys must be passed.
		return Messages.getString(columnKeys[column >= 0 && column < 3 ? column : 3]);
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		return column == 1 || column == 2;
	}

	/**
	 * Lays out the dialog: the table (hidden on close, as wide as given) above the buttons given,
	 * then OK, which ends the edit in progress, writes the maps and hides the dialog, and Cancel.
	 */
	static void layOut(JDialog dialog, JTable table, int width, Runnable writeMaps, JButton... others) {
		dialog.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
		table.setPreferredScrollableViewportSize(new Dimension(width, 250));
		JScrollPane sp = new JScrollPane(table);
		sp.setBorder(BorderFactory.createEmptyBorder(8, 8, 4, 8));

		JButton ok = new JButton(Messages.getString("Dlg.ok"));
		ok.addActionListener(e -> {
			// Commits a cell still being edited, so writeMaps sees the typed value rather than the
			// value from before the edit.
			if (table.isEditing())
				table.getCellEditor().stopCellEditing();
			writeMaps.run();
			dialog.setVisible(false);
		});
		JButton cancel = new JButton(Messages.getString("Dlg.cancel"));
		// Cancel only hides the dialog; writeMaps is not called.
		cancel.addActionListener(e -> dialog.setVisible(false));
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.TRAILING));
		// Extra buttons go to the left of OK and Cancel in the right-aligned row.
		for (JButton b : others)
			buttons.add(b);
		buttons.add(ok);
		buttons.add(cancel);
		dialog.getRootPane().setDefaultButton(ok);
		dialog.getContentPane().add(sp, BorderLayout.CENTER);
		dialog.getContentPane().add(buttons, BorderLayout.SOUTH);
	}

	/** A row: the map identifier. */
	static class MapRow {
		final String id;

		MapRow(String id) {
			this.id = id;
		}
	}
}

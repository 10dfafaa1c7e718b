/*
 * Attaches a Ctrl+L key press and a Ctrl double click to one toggle routine. That routine finds
 * the cell, ends any edit in progress and asks the table's model to flip the lock. Tables whose
 * model is not lockable ignore both gestures.
 */
package com.rs.xbrl.common.gui;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.table.TableModel;

/**
 * Lets the user lock and unlock the cells of a table whose model is a {@link ILockableCellModel}:
 * Ctrl+L or a double click with Ctrl on a cell locks it, or unlocks it when locked.
 */
public class LockableCellTable {

	/** A table model whose cells can be locked. */
	public interface ILockableCellModel {

		/** Locks the cell, or unlocks it when it is locked. */
		void setLockUnlock(int row, int col);

		/** Unlocks the cell. */
		void resetLock(int row, int col);

		/** Forgets the cell whose value was set last. */
		void resetLastCellSet();
	}

	/**
	 * Not instantiated; the class is used through make only.
	 */
	private LockableCellTable() {
	}

	/** Adds the lock key and mouse gestures to the table. */
	public static void make(final JTable table) {
		table.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_L && e.isControlDown())
					toggle(table, table.getSelectedRow(), table.getSelectedColumn());
			}
		});
		table.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2 && e.isControlDown())
					toggle(table, table.rowAtPoint(e.getPoint()), table.columnAtPoint(e.getPoint()));
			}
		});
	}

	private static void toggle(JTable table, int row, int col) {
		// No selection, or a click outside the cells, gives -1, which is ignored.
		if (row < 0 || col < 0)
			return;
		TableModel m = table.getModel();
		if (m instanceof ILockableCellModel) {
			// The edit is ended first so the value being typed reaches the model before the lock
			// changes.
			if (table.isEditing())
				table.getCellEditor().stopCellEditing();
			((ILockableCellModel) m).setLockUnlock(row, table.convertColumnIndexToModel(col));
			table.repaint();
		}
	}
}

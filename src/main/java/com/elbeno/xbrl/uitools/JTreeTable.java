/*
 * Puts one JTree, acting as renderer, behind the tree column of a JTable whose model is an adapter
 * over the TreeTableModel and the tree. The tree is sized to the whole table and shifted for each
 * row when painting, and presses in the tree column are translated into tree coordinates and
 * redispatched so the tree expands and collapses. The row heights of table and tree are kept equal
 * so their rows line up, and an optional resolver can supply editors for individual cells.
 */
package com.elbeno.xbrl.uitools;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * A table whose first column is a tree: the rows are the rows the tree shows, and the other
 * columns hold the values the TreeTableModel gives for each node. The column whose class is
 * TreeTableModel is drawn by the tree, and a press in it goes to the tree, which opens and
 * closes the branches. The editor of a cell can be chosen by a CellEditorResolver.
 */
public class JTreeTable extends JTable {

	private static final long serialVersionUID = 1L;

	private final TreeTableCellRenderer tree;
	private final TreeTableModel treeTableModel;
	private CellEditorResolver cellEditorResolver = null;

	public JTreeTable(TreeTableModel treeTableModel) {
		super();
		this.treeTableModel = treeTableModel;
		tree = new TreeTableCellRenderer(treeTableModel);
		// Focus stays with the table; the tree only paints and receives forwarded presses.
		tree.setFocusable(false);
		tree.setRequestFocusEnabled(false);
		tree.setRowHeight(getRowHeight());
		super.setModel(new TreeTableModelAdapter(treeTableModel, tree));
		setDefaultRenderer(TreeTableModel.class, tree);
		addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				int column = columnAtPoint(e.getPoint());
				if (column < 0 || getColumnClass(column) != TreeTableModel.class) {
					return;
				}
				// Row 0 is used only to get the column's x and width.
				Rectangle cell = getCellRect(0, column, true);
				tree.setBounds(cell.x, 0, cell.width, getHeight());
				// The y is kept because the tree starts at the table's top; with the column at x
				// 120, a press at (135, 48) reaches the tree at (15, 48), which is its row 3 when
				// rows are 16 high.
				tree.dispatchEvent(new MouseEvent(tree, e.getID(), e.getWhen(), e.getModifiersEx(), e.getX() - cell.x,
						e.getY(), e.getClickCount(), e.isPopupTrigger(), e.getButton()));
			}
		});
	}

	/** The tree drawn in the tree column; its model is the TreeTableModel. */
	public JTree getTree() {
		return tree;
	}

	public TreeTableModel getTreeTableModel() {
		return treeTableModel;
	}

	public CellEditorResolver getCellEditorResolver() {
		return cellEditorResolver;
	}

	/** Chooses the editors of the cells; the table's default editors serve where it gives none. */
	public void setCellEditorResolver(CellEditorResolver resolver) {
		cellEditorResolver = resolver;
	}

	@Override
	public TableCellEditor getCellEditor(int row, int column) {
		if (cellEditorResolver != null) {
			// The resolver sees the row, the column and the current value; a null answer falls
			// back to the editor chosen by column class.
			TableCellEditor editor = cellEditorResolver.getCellEditor(row, column, getValueAt(row, column));
			if (editor != null) {
				return editor;
			}
		}
		return super.getCellEditor(row, column);
	}

	/** Keeps the rows of the tree as high as the rows of the table. */
	@Override
	public void setRowHeight(int rowHeight) {
		super.setRowHeight(rowHeight);
		// JTable's constructor calls this before tree is assigned, hence the null check.
		if (tree != null && tree.getRowHeight() != rowHeight) {
			tree.setRowHeight(rowHeight);
		}
	}

	@Override
	public void updateUI() {
		super.updateUI();
		// JTable's constructor also calls this before tree exists.
		if (tree != null) {
			tree.updateUI();
		}
	}

	/**
	 * The tree as the renderer of the tree column: it is as high as the whole table and paints
	 * itself moved up so that the asked row falls in the cell.
	 */
	private class TreeTableCellRenderer extends JTree implements TableCellRenderer {

		private static final long serialVersionUID = 1L;
		private int visibleRow = 0;

		TreeTableCellRenderer(TreeTableModel model) {
			super(model);
		}

		@Override
		public void setBounds(int x, int y, int w, int h) {
			// Whatever bounds the table asks for, the tree keeps y 0 and the table's full height.
			super.setBounds(x, 0, w, JTreeTable.this.getHeight());
		}

		@Override
		public void paint(Graphics g) {
			// For row 5 with 16-pixel rows the tree is drawn 80 pixels higher, so its row 5 falls
			// inside the cell being painted.
			g.translate(0, -visibleRow * getRowHeight());
			super.paint(g);
		}

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
				int row, int column) {
			setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
			// Recorded here because the table calls this just before painting each cell.
			visibleRow = row;
			return this;
		}
	}
}

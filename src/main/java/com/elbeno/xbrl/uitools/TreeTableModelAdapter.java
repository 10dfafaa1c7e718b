/*
 * Exposes the rows currently visible in a JTree as the rows of a Swing table model. Row count and
 * the mapping from row to node come from the tree. Column metadata, cell values and editability
 * are delegated to the TreeTableModel for that row's node. Expanding or collapsing the tree fires
 * an immediate full table refresh, while changes in the tree model trigger a refresh that runs
 * later on the event thread. Each write through setValueAt records the last edited cell for the
 * focus policy and clears any cell held by setLockUnlock.
 */
package com.elbeno.xbrl.uitools;

import com.rs.xbrl.common.gui.LockableCellTable;
import com.rs.xbrl.common.gui.RowAndCol;
import com.rs.xbrl.common.gui.TableFocusPolicy;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.tree.TreePath;

public class TreeTableModelAdapter extends AbstractTableModel implements TableFocusPolicy.FocusableTableModel,
        LockableCellTable.ILockableCellModel {

    private static final long serialVersionUID = 4144605756976907129L;

    /**
     * Its current expanded state decides which nodes are rows and in what order.
     */
    JTree tree;
    TreeTableModel treeTableModel;
    private int lastSetRow = -1;
    private int lastSetCol = -1;

    public TreeTableModelAdapter(TreeTableModel treeTableModel, JTree tree) {
        this.tree = tree;
        this.treeTableModel = treeTableModel;

        // Expanding or collapsing changes which nodes are visible, so every row after the toggled
        // node shifts; a full data change is fired rather than a row-range event.
        tree.addTreeExpansionListener(new TreeExpansionListener() {
            @Override
            public void treeExpanded(TreeExpansionEvent event) {
                fireTableDataChanged();
            }

            @Override
            public void treeCollapsed(TreeExpansionEvent event) {
                fireTableDataChanged();
            }
        });

        // Install a TreeModelListener that can update the table when
        // tree changes. We use delayedFireTableDataChanged as we can
        // not be guaranteed the tree will have finished processing
        // the event before us.
        treeTableModel.addTreeModelListener(new TreeModelListener() {
            @Override
            public void treeNodesChanged(TreeModelEvent event) {
                delayedFireTableDataChanged();
            }

            @Override
            public void treeNodesInserted(TreeModelEvent event) {
                delayedFireTableDataChanged();
            }

            @Override
            public void treeNodesRemoved(TreeModelEvent event) {
                delayedFireTableDataChanged();
            }

            @Override
            public void treeStructureChanged(TreeModelEvent event) {
                delayedFireTableDataChanged();
            }
        });
    }

    // Wrappers, implementing TableModel interface.
    @Override
    public int getColumnCount() {
        return treeTableModel.getColumnCount();
    }

    @Override
    public String getColumnName(int column) {
        return treeTableModel.getColumnName(column);
    }

    @Override
    public Class<?> getColumnClass(int column) {
        return treeTableModel.getColumnClass(column);
    }

    @Override
    public int getRowCount() {
        return tree.getRowCount();
    }

    /**
     * The row is the tree's visible-row index; JTree.getPathForRow returns null outside
     * 0..getRowCount()-1, so such a row throws NullPointerException here.
     */
    protected Object nodeForRow(int row) {
        TreePath treePath = tree.getPathForRow(row);
        return treePath.getLastPathComponent();
    }

    @Override
    public Object getValueAt(int row, int column) {
        return treeTableModel.getValueAt(nodeForRow(row), column);
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return treeTableModel.isCellEditable(nodeForRow(row), column);
    }

    @Override
    public void setValueAt(Object aValue, int tableRow, int tableColumn) {
        // These are set before the write is delegated, so they name this cell even if the model's
        // setValueAt throws.
        this.lastSetCol = tableColumn;
        this.lastSetRow = tableRow;
        // Any edit drops the cell held by setLockUnlock, without firing an update for that cell.
        lockedUnlocked = null;
        treeTableModel.setValueAt(aValue, nodeForRow(tableRow), tableColumn);
    }

    /**
     * The refresh is queued with invokeLater, so it runs after the event currently being
     * dispatched; each tree-model event in a burst queues its own refresh.
     */
    protected void delayedFireTableDataChanged() {
        // invokeLater to insure the proper timing
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                fireTableDataChanged();
            }
        });
    }

    @Override
    public int getLastSetRow() {
        return lastSetRow;
    }

    @Override
    public int getLastSetCol() {
        return lastSetCol;
    }

    /**
     * -1 in both fields means no cell is recorded, the same as the initial state.
     */
    @Override
    public void resetLastCellSet() {
        lastSetCol = -1;
        lastSetRow = -1;
    }

    /**
     * Holds one cell at most; null means none, and each setLockUnlock call replaces the previous
     * cell.
     */
    private RowAndCol lockedUnlocked = null;

    @Override
    public void setLockUnlock(int row, int col) {
        lockedUnlocked = new RowAndCol(row, col);
        fireTableCellUpdated(row, col);
    }

    /**
     * Clears the held cell whatever row and col are passed; the arguments only choose which cell
     * is told to repaint.
     */
    @Override
    public void resetLock(int row, int col) {
        lockedUnlocked = null;
        fireTableCellUpdated(row, col);
    }

    public RowAndCol getUnlockedRowCol() {
        return lockedUnlocked;
    }

}

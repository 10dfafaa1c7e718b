package com.elbeno.xbrl.uitools;

import javax.swing.tree.TreeModel;

/**
 *
 * Simplified Tree Table Model
 *
 */
public interface TreeTableModel extends TreeModel {

    /**
     * @return count
     */
    int getColumnCount();

    /**
     * @param column
     * @return column name
     */
    String getColumnName(int column);

    /**
     * @param column
     * @return column class
     */
    Class<?> getColumnClass(int column);

    /**
     * @param targetNode
     * @param column
     * @return value at given column
     */
    Object getValueAt(Object targetNode, int column);

    /**
     * @param targetNode
     * @param column
     * @return whether the cell is editable
     */
    boolean isCellEditable(Object targetNode, int column);

    /**
     * @param value
     * @param targetNode
     * @param column
     */
    void setValueAt(Object value, Object targetNode, int column);
}

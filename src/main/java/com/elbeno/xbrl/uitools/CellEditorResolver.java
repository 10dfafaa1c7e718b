package com.elbeno.xbrl.uitools;

import javax.swing.table.TableCellEditor;

/**
 * A CellEditor resolver.
 * 
 */
public interface CellEditorResolver
{
    /**
     * Gets the cell editor for a row, a column and a value.
     * @param row The row.
     * @param column The column.
     * @param value The value for the cell.
     * @return The TableCellEditor for this row, column and value. Can be null.
     */
    public TableCellEditor getCellEditor(int row, int column, Object value);
    
    /**
     * @return The current cell editor.
     */
    public TableCellEditor getCellEditor();
    
    /**
     * Removes the current cell editor.
     */
    public void removeEditor();
    
    /**
     * Verify if a cell is being edited.
     * @return true if a cell is being edited, false else.
     */
    public boolean isEditing();
}

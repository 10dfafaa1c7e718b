package com.elbeno.xbrl.uitools;

import javax.swing.table.TableCellRenderer;

/**
 * A CellRenderer resolver.
 * 
 */
public interface CellRendererResolver
{
    /**
     * Gets the cell renderer for a row, a column and a value.
     * @param row The row.
     * @param column The column.
     * @param value The value for the cell.
     * @return The TableCellRenderer for this row, column and value. Can be null.
     */
    public TableCellRenderer getCellRenderer(int row, int column, Object value);
    
    /**
     * Clears all the used stuff for this CellRendererResolver.
     */
    public void clear();
}

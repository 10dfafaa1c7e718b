/*
 * Lets the table store and read back the row number it assigns to a row node.
 */
package com.rs.xbrl.instance;

/**
 * A row of the traditional view that knows its row number in the table (-1 when unknown).
 */
public interface HasRowNumberTreeNode {

	int getRowNumber();

	void setRowNumber(int rowNumber);
}

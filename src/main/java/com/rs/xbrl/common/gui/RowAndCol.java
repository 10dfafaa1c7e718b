/*
 * Immutable cell address, comparable by value so it can serve as a map key or be compared with
 * ==-free equality.
 */
package com.rs.xbrl.common.gui;

/**
 * A cell of a table: its row and column.
 */
public class RowAndCol {

	private final int row;
	private final int col;

	public RowAndCol(int row, int col) {
		this.row = row;
		this.col = col;
	}

	public int getRow() {
		return row;
	}

	public int getCol() {
		return col;
	}

	/**
	 * Overload for a typed argument; null gives false.
	 */
	public boolean equals(RowAndCol other) {
		return other != null && other.row == row && other.col == col;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof RowAndCol && equals((RowAndCol) obj);
	}

	@Override
	public int hashCode() {
		// For example, (2, 3) hashes to 65. Different cells may collide, such as (0, 31) and (1,
		// 0), which equals still tells apart.
		return row * 31 + col;
	}

	@Override
	public String toString() {
		return "(" + row + ", " + col + ")";
	}
}

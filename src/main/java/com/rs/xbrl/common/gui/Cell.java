/*
 * Holds one header cell of a dimensional table with links to the cell above it and the cells below
 * it, so spans can be grown through the header tree. spanDown and spanRight add rows or columns
 * along either the subtree or the chain of ancestors. They use a shared set so that each cell is
 * visited once.
 */
package com.rs.xbrl.common.gui;

import com.elbeno.xbrl.dts.Member;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * A cell of the row or column headers of a dimensional table: the member it shows, where it sits
 * (x, y, counted from 1) and how many rows and columns it spans, the lines of its text, its size
 * and its place on the screen.
 */
public class Cell {

	public Member<?> mem = null;
	public Cell parent = null;
	public List<Cell> children = new ArrayList<Cell>();
	public int x = 0;
	public int y = 0;
	public int spanX = 0;
	public int spanY = 0;
	public RowOrColumnAlignment alignment = RowOrColumnAlignment.TOP_OR_LEFT;
	public List<String> lines = new ArrayList<String>();
	public Dimension dataSize = new Dimension(0, 0);
	public Rectangle rect = new Rectangle();
	public boolean mouseOver = false;

	/**
	 * Grows the rows the cell spans by n. With includeChildren the cells below grow too, otherwise
	 * the cells above (which contain this one) do. Each cell grows once per call.
	 */
	public void spanDown(HashSet<Cell> processed, boolean includeChildren, int n) {
		// The shared set stops a second growth of the same cell within a call, because add returns
		// false for a cell already in it.
		if (!processed.add(this))
			return;
		spanY += n;
		if (includeChildren) {
			for (Cell c : children)
				c.spanDown(processed, true, n);
		} else if (parent != null) {
			// Going up leaves siblings alone. With child C of P, C.spanDown(set, false, 2) adds 2
			// to C and to P but not to P's other children.
			parent.spanDown(processed, false, n);
		}
	}

	/**
	 * Grows the columns the cell spans by n. With includeChildren the cells below grow too,
	 * otherwise the cells above do. Each cell grows once per call.
	 */
	public void spanRight(HashSet<Cell> processed, boolean includeChildren, int n) {
		if (!processed.add(this))
			return;
		spanX += n;
		if (includeChildren) {
			for (Cell c : children)
				c.spanRight(processed, true, n);
		} else if (parent != null) {
			parent.spanRight(processed, false, n);
		}
	}

	public boolean isLeaf() {
		// A null list counts as having no children.
		return children == null || children.isEmpty();
	}

	public boolean isAbstract() {
		return mem != null && mem.isAbstract();
	}

	public boolean isTotal() {
		return mem != null && mem.isTotal();
	}

	public boolean isNegated() {
		return mem != null && mem.isNegated();
	}

	/** A total shown with the sign of a net amount: a total whose values are negated. */
	public boolean isNet() {
		return isTotal() && isNegated();
	}

	/** Abstract members and totals are written in bold. */
	public boolean isBold() {
		return isAbstract() || isTotal();
	}

	@Override
	public String toString() {
		// For example, "m [1,2 +3,1]" is member m at x 1, y 2, spanning 3 columns and 1 row.
		return String.valueOf(mem) + " [" + x + "," + y + " +" + spanX + "," + spanY + "]";
	}
}

/*
 * Four placements of a header title, with each name covering both the column and the row case.
 */
package com.rs.xbrl.common.gui;

/**
 * Where the title of a header cell sits: for column headers top or bottom and left or right, for
 * row headers the same read across.
 */
public enum RowOrColumnAlignment {
	TOP_OR_LEFT, TOP_OR_RIGHT, BOTTOM_OR_LEFT, BOTTOM_OR_RIGHT
}

/* Stand-in for the processing library's workbook tools: a point that does not exist in its workbook. */
package com.elbeno.xbrl.util.workbooks;

import com.elbeno.xbrl.tools.excel.ExcelSheetPoint;

/** A point cannot be reached: its sheet or cell is missing, or it lies outside the sheet. */
public class SheetPointAccessException extends SheetPointException {

	private static final long serialVersionUID = 1L;

	private final ExcelSheetPoint point;

	public SheetPointAccessException(String message, ExcelSheetPoint point) {
		super(point == null ? message : message + " (" + point + ")");
		this.point = point == null ? null : point.clone();
	}

	/** The point, or null. */
	public ExcelSheetPoint getSheetPoint() {
		return point;
	}
}

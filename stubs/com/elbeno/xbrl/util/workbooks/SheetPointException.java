/* Stand-in for the processing library's workbook tools: the error of a point in a workbook. */
package com.elbeno.xbrl.util.workbooks;

/** A point of a workbook (sheet and cell) that is not valid or cannot be reached. */
public class SheetPointException extends Exception {

	private static final long serialVersionUID = 1L;

	public SheetPointException(String message) {
		super(message);
	}

	public SheetPointException(String message, Throwable cause) {
		super(message, cause);
	}
}

/* Stand-in for the processing library's workbook tools: a point reference that cannot be read. */
package com.elbeno.xbrl.util.workbooks;

/** The text of a point ("Sheet!B2") is not a valid reference. */
public class InvalidSheetPointException extends SheetPointException {

	private static final long serialVersionUID = 1L;

	public InvalidSheetPointException(String message) {
		super(message);
	}
}

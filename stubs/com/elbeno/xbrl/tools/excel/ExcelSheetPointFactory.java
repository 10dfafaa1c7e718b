/* Stand-in for the processing library's Excel tools: makes sheet points from their references. */
package com.elbeno.xbrl.tools.excel;

import org.apache.poi.ss.usermodel.Workbook;

import com.elbeno.xbrl.util.workbooks.InvalidSheetPointException;

/** Makes points standing alone (not bound to a workbook) from references such as "Sheet1!B2". */
public class ExcelSheetPointFactory {

	public ExcelSheetPoint makeSheetPoint(String reference) throws InvalidSheetPointException {
		return new ExcelSheetPoint(reference, (Workbook) null);
	}
}

/* Stand-in for the processing library's Excel tools: a sheet of a workbook. */
package com.elbeno.xbrl.tools.excel;

import org.apache.poi.ss.usermodel.Sheet;

/** A POI sheet with the workbook it belongs to. */
public class ExcelRSSheet {

	private final ExcelRSWorkbook workbook;
	private final Sheet sheet;

	public ExcelRSSheet(ExcelRSWorkbook workbook, Sheet sheet) {
		this.workbook = workbook;
		this.sheet = sheet;
	}

	public Sheet getSheet() {
		return sheet;
	}

	public ExcelRSWorkbook getWorkbook() {
		return workbook;
	}

	public String getName() {
		return sheet.getSheetName();
	}
}

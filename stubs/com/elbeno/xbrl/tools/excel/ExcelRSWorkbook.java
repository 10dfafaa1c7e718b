/* Stand-in for the processing library's Excel tools: a workbook (Apache POI) as the mapper and the exporters use it. */
package com.elbeno.xbrl.tools.excel;

import java.io.IOException;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

/** A POI workbook, the input of an Excel data source and the holder of sheet points. */
public class ExcelRSWorkbook {

	private final Workbook workbook;

	public ExcelRSWorkbook(Workbook workbook) {
		this.workbook = workbook;
	}

	public Workbook getWorkbook() {
		return workbook;
	}

	/** The sheet of that name (the first sheet for null), or null when there is none. */
	public ExcelRSSheet getSheet(String name) {
		Sheet s;
		if (name == null)
			s = workbook.getNumberOfSheets() > 0 ? workbook.getSheetAt(0) : null;
		else
			s = workbook.getSheet(name);
		return s == null ? null : new ExcelRSSheet(this, s);
	}

	/** Closes the workbook (and the file it was read from). */
	public void close() throws IOException {
		workbook.close();
	}
}

/* Stand-in for the processing library's mapper: the values of a template read from the cells of a workbook. */
package com.elbeno.xbrl.mapper.source;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

import com.elbeno.xbrl.mapper.MapException;
import com.elbeno.xbrl.tools.excel.ExcelRSCell;
import com.elbeno.xbrl.tools.excel.ExcelRSWorkbook;
import com.elbeno.xbrl.tools.excel.ExcelSheetPoint;
import com.elbeno.xbrl.util.workbooks.SheetPointException;

/**
 * A workbook as data source: each map identifier points at a cell ("Sheet1!B2"). The input is an
 * {@link ExcelRSWorkbook}, a POI workbook, or an .xlsx/.xlsm/.xls file.
 */
public class ExcelDataSource extends MapeableDataSource {

	@Override
	public boolean accepts(Object input) {
		return input instanceof ExcelRSWorkbook || input instanceof Workbook || hasExtension(input, ".xlsx", ".xlsm", ".xls");
	}

	@Override
	public Object open(Object input) throws MapException {
		if (input instanceof ExcelRSWorkbook)
			return input;
		if (input instanceof Workbook)
			return new ExcelRSWorkbook((Workbook) input);
		File f = asFile(input);
		try {
			return new ExcelOpened(new ExcelRSWorkbook(WorkbookFactory.create(f, null, true)));
		} catch (IOException | RuntimeException e) {
			throw new MapException("The workbook " + f + " cannot be read: " + e.getMessage(), e);
		}
	}

	/**
	 * The text of the mapped cell: its value ("" for a blank cell).
	 * @throws MapException the reference is not valid, or its sheet or cell does not exist (the
	 *         cause is the sheet-point exception)
	 */
	@Override
	public String getValue(String mapIdentifier, Object input, Properties parameters) throws MapException {
		String ref = getPoint(mapIdentifier);
		if (ref == null)
			return null;
		ExcelRSWorkbook wb = input instanceof ExcelOpened ? ((ExcelOpened) input).workbook : (ExcelRSWorkbook) input;
		try {
			ExcelSheetPoint p = new ExcelSheetPoint(ref, wb.getWorkbook());
			Cell c = p.getCell().getCell();
			return new ExcelRSCell(c).getText();
		} catch (SheetPointException e) {
			throw new MapException("The value of " + mapIdentifier + " cannot be read: " + e.getMessage(), e);
		}
	}

	@Override
	public void close(Object input) {
		if (input instanceof ExcelOpened) {
			try {
				((ExcelOpened) input).workbook.close();
			} catch (IOException e) {
				// the values were read already
			}
		}
	}

	/** A workbook this source opened from a file (and so closes). */
	private static class ExcelOpened {
		final ExcelRSWorkbook workbook;

		ExcelOpened(ExcelRSWorkbook workbook) {
			this.workbook = workbook;
		}
	}
}

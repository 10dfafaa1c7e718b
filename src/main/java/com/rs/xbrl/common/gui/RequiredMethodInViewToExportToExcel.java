package com.rs.xbrl.common.gui;

import com.elbeno.xbrl.tools.excel.ExcelSheetPoint;
import com.elbeno.xbrl.uitools.DatabaseDocumentExplorer;
import com.elbeno.xbrl.util.workbooks.SheetPointException;
import com.rs.xbrl.common.gui.export.ExcelExporter;
import com.rs.xbrl.common.gui.export.ExcelReusableComponents;
import com.rs.xbrl.common.gui.export.MapperDataCollector;

import java.net.URI;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * What a report view offers the Excel exporter: its column and row headers written into a sheet,
 * and the whole view as a workbook.
 */
public interface RequiredMethodInViewToExportToExcel {

	/** Writes the column headers of the view, starting at the point given. */
	void prepareExcelColumnsHeaderAt(ExcelSheetPoint pointer, ExcelReusableComponents excelResources,
			MapperDataCollector dataCollector) throws SheetPointException;

	/** Writes the row headers of the view, starting at the point given. */
	void prepareExcelRowsHeaderAt(ExcelSheetPoint pointer, ExcelReusableComponents excelResources,
			MapperDataCollector dataCollector) throws SheetPointException;

	/** The view exported as a workbook. */
	XSSFWorkbook getExcelExport(URI namespaceURI, URI fileName, DatabaseDocumentExplorer documentExplorer,
			ExcelExporter.ExcelExportModeValueMode valuesMode, boolean nonFractionFlag);
}

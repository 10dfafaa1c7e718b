/* Stand-in for the processing library's Excel tools: a cell of a sheet. */
package com.elbeno.xbrl.tools.excel;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;

/** A POI cell. */
public class ExcelRSCell {

	private final Cell cell;

	public ExcelRSCell(Cell cell) {
		this.cell = cell;
	}

	public Cell getCell() {
		return cell;
	}

	/**
	 * The content as text: a formula gives its cached result, a number its plain decimal form
	 * (no grouping, no exponent), a boolean "true"/"false", a blank cell the empty string.
	 */
	public String getText() {
		switch (cell.getCellType()) {
		case FORMULA:
			return text(cell.getCachedFormulaResultType());
		default:
			return text(cell.getCellType());
		}
	}

	private String text(org.apache.poi.ss.usermodel.CellType type) {
		switch (type) {
		case NUMERIC:
			if (org.apache.poi.ss.usermodel.DateUtil.isCellDateFormatted(cell))
				return new java.text.SimpleDateFormat("yyyy-MM-dd").format(cell.getDateCellValue());
			return new java.math.BigDecimal(Double.toString(cell.getNumericCellValue())).stripTrailingZeros().toPlainString();
		case BOOLEAN:
			return Boolean.toString(cell.getBooleanCellValue());
		case STRING:
			return cell.getStringCellValue();
		case BLANK:
			return "";
		case ERROR:
			return new DataFormatter().formatCellValue(cell);
		default:
			return "";
		}
	}
}

/* Stand-in for the processing library's Excel tools: a point (sheet and cell) of a workbook, moved around while writing or reading it. */
package com.elbeno.xbrl.tools.excel;

import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddressList;

import com.elbeno.xbrl.util.workbooks.InvalidSheetPointException;
import com.elbeno.xbrl.util.workbooks.SheetPointAccessException;

/**
 * A cell of a sheet: the sheet name, a row and a column (both counted from 0, as in POI). It is
 * written and read as an A1 reference, "Sheet!B2" (the name quoted when needed: "'My sheet'!B2").
 * The moving methods change the point itself and return it. A point may be bound to a workbook
 * (its cells can then be reached) or stand alone (only its reference is used).
 */
public class ExcelSheetPoint implements Cloneable {

	private static final Pattern CELL = Pattern.compile("\\$?([A-Za-z]{1,3})\\$?([0-9]{1,7})");

	private String sheetName;
	private Workbook workbook;
	private Sheet sheet;
	private int row;
	private short col;

	/**
	 * The point of a reference ("Sheet!B2", "'My sheet'!$B$2" or "B2" for the first sheet) in a
	 * workbook (null: a point standing alone).
	 * @throws InvalidSheetPointException the text is not such a reference
	 */
	public ExcelSheetPoint(String reference, Workbook workbook) throws InvalidSheetPointException {
		this.workbook = workbook;
		if (reference == null)
			throw new InvalidSheetPointException("No cell reference given");
		String ref = reference.trim();
		int bang = ref.lastIndexOf('!');
		if (bang >= 0) {
			String name = ref.substring(0, bang);
			if (name.length() >= 2 && name.startsWith("'") && name.endsWith("'"))
				name = name.substring(1, name.length() - 1).replace("''", "'");
			if (name.isEmpty())
				throw new InvalidSheetPointException("\"" + reference + "\" has no sheet name before '!'");
			sheetName = name;
			ref = ref.substring(bang + 1);
		}
		Matcher m = CELL.matcher(ref);
		if (!m.matches())
			throw new InvalidSheetPointException("\"" + reference + "\" is not a cell reference such as Sheet1!B2");
		row = Integer.parseInt(m.group(2)) - 1;
		int c = 0;
		for (char ch : m.group(1).toUpperCase().toCharArray())
			c = c * 26 + (ch - 'A' + 1);
		col = (short) (c - 1);
		if (row < 0)
			throw new InvalidSheetPointException("\"" + reference + "\": rows start at 1");
	}

	/** The point at a row and column (from 0) of a sheet. */
	public ExcelSheetPoint(String sheetName, Sheet sheet, int row, short col) {
		this.sheetName = sheetName;
		this.sheet = sheet;
		this.workbook = sheet == null ? null : sheet.getWorkbook();
		this.row = row;
		this.col = col;
	}

	/** The column letters of a column index from 0: 0 is "A", 26 is "AA". */
	public static String shortToChars(short col) {
		StringBuilder sb = new StringBuilder();
		int c = col + 1;
		while (c > 0) {
			int r = (c - 1) % 26;
			sb.insert(0, (char) ('A' + r));
			c = (c - 1) / 26;
		}
		return sb.toString();
	}

	public int getRow() {
		return row;
	}

	public void setRow(int row) {
		this.row = row;
	}

	public short getCol() {
		return col;
	}

	public void setCol(short col) {
		this.col = col;
	}

	/** The sheet name, or null for the first sheet. */
	public String getSheetName() {
		return sheetName;
	}

	public ExcelSheetPoint down() {
		return down(1);
	}

	public ExcelSheetPoint down(int rows) {
		row += rows;
		return this;
	}

	public ExcelSheetPoint up() {
		row--;
		return this;
	}

	public ExcelSheetPoint right() {
		return right(1);
	}

	public ExcelSheetPoint right(int cols) {
		col = (short) (col + cols);
		return this;
	}

	public ExcelSheetPoint left() {
		col--;
		return this;
	}

	/**
	 * The sheet of the point.
	 * @throws SheetPointAccessException the point has no workbook, or the workbook has no such sheet
	 */
	public ExcelRSSheet getSheet() throws SheetPointAccessException {
		return new ExcelRSSheet(new ExcelRSWorkbook(poiSheet().getWorkbook()), poiSheet());
	}

	private Sheet poiSheet() throws SheetPointAccessException {
		if (sheet != null)
			return sheet;
		if (workbook == null)
			throw new SheetPointAccessException("The point is not in a workbook", this);
		Sheet s = sheetName == null ? (workbook.getNumberOfSheets() > 0 ? workbook.getSheetAt(0) : null) : workbook.getSheet(sheetName);
		if (s == null)
			throw new SheetPointAccessException("The workbook has no sheet \"" + (sheetName == null ? "" : sheetName) + "\"", this);
		sheet = s;
		return s;
	}

	private void checkInside() throws SheetPointAccessException {
		if (row < 0 || col < 0)
			throw new SheetPointAccessException("The point lies outside the sheet", this);
	}

	/**
	 * The cell, made (with its row) when the sheet has none there yet.
	 * @throws SheetPointAccessException the sheet is missing or the point lies outside it
	 */
	public Cell getOrCreateCell() throws SheetPointAccessException {
		Sheet s = poiSheet();
		checkInside();
		Row r = s.getRow(row);
		if (r == null)
			r = s.createRow(row);
		Cell c = r.getCell(col);
		if (c == null)
			c = r.createCell(col);
		return c;
	}

	/**
	 * The cell as it is in the sheet, or null when the sheet has no cell there.
	 * @throws SheetPointAccessException the sheet is missing or the point lies outside it
	 */
	public Cell getCellIfExists() throws SheetPointAccessException {
		Sheet s = poiSheet();
		checkInside();
		Row r = s.getRow(row);
		return r == null ? null : r.getCell(col);
	}

	/**
	 * The existing cell.
	 * @throws SheetPointAccessException the sheet or the cell does not exist
	 */
	public ExcelRSCell getCell() throws SheetPointAccessException {
		Cell c = getCellIfExists();
		if (c == null)
			throw new SheetPointAccessException("The cell does not exist", this);
		return new ExcelRSCell(c);
	}

	/** The single cell as a range list (for data validations). */
	public CellRangeAddressList toCellRangeAddressList() {
		return new CellRangeAddressList(row, row, col, col);
	}

	@Override
	public ExcelSheetPoint clone() {
		try {
			return (ExcelSheetPoint) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Same sheet name, row and column. */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof ExcelSheetPoint))
			return false;
		ExcelSheetPoint p = (ExcelSheetPoint) o;
		return row == p.row && col == p.col && Objects.equals(sheetName, p.sheetName);
	}

	@Override
	public int hashCode() {
		return Objects.hash(sheetName, row, col);
	}

	/** The reference: "Sheet!B2", the name quoted when it is not a plain word. */
	@Override
	public String toString() {
		String cell = (col < 0 ? "?" : shortToChars(col)) + (row + 1);
		if (sheetName == null)
			return cell;
		if (sheetName.matches("[A-Za-z_][A-Za-z0-9_.]*") && !CELL.matcher(sheetName).matches())
			return sheetName + "!" + cell;
		return "'" + sheetName.replace("'", "''") + "'!" + cell;
	}
}

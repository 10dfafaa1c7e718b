/*
 * Caches one CellStyle per flag code and one Font per bold/italic pair for a single workbook, so
 * header cells share styles instead of each creating its own. getComponent builds a missing style
 * from the code's flags; getStyleCode maps a style back to its code, so a caller can OR in one
 * more flag and fetch the matching shared style.
 */
package com.rs.xbrl.common.gui.export;

import java.util.HashMap;
import java.util.Map;

import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFColor;

/**
 * The cell styles of the row and column headers of an exported workbook, made once per code and
 * shared by every header cell with that code. A code is a sum of flags:
 * <ul>
 * <li>0x01 total (bold), 0x02 negated (italic), 0x04 alternate shading,</li>
 * <li>0x08 left, 0x10 bottom, 0x20 right and 0x40 top thin border,</li>
 * <li>0x80 column header (centred; row headers are left aligned).</li>
 * </ul>
 * {@link #getStyleCode} gives back the code of a style, so a flag can be added to the style a
 * cell already has.
 */
public class ExcelReusableComponents {

	private static final int TOTAL = 0x01;
	private static final int NEGATED = 0x02;
	private static final int ALTERNATE = 0x04;
	private static final int BORDER_LEFT = 0x08;
	private static final int BORDER_BOTTOM = 0x10;
	private static final int BORDER_RIGHT = 0x20;
	private static final int BORDER_TOP = 0x40;
	private static final int COLUMN_HEADER = 0x80;

	private static final java.awt.Color ALTERNATE_COLOR = new java.awt.Color(242, 242, 242);

	/**
	 * Styles and fonts belong to one workbook, so both caches hold only for the workbook last
	 * passed in.
	 */
	private Workbook workbook = null;
	private final Map<Integer, CellStyle> styles = new HashMap<Integer, CellStyle>();
	private final Map<Integer, Font> fonts = new HashMap<Integer, Font>();

	/** The style of the code in the workbook, made on first use. */
	public CellStyle getComponent(int code, Workbook wb) {
		// Compared by identity: a different workbook empties both caches, so alternating between
		// two workbooks rebuilds the styles at every switch.
		if (wb != workbook) {
			workbook = wb;
			styles.clear();
			fonts.clear();
		}
		CellStyle style = styles.get(code);
		if (style == null) {
			style = wb.createCellStyle();
			// Every header style wraps its text.
			style.setWrapText(true);
			if ((code & COLUMN_HEADER) != 0) {
				style.setAlignment(HorizontalAlignment.CENTER);
				style.setVerticalAlignment(VerticalAlignment.CENTER);
			} else {
				style.setAlignment(HorizontalAlignment.LEFT);
				style.setVerticalAlignment(VerticalAlignment.TOP);
			}
			if ((code & ALTERNATE) != 0) {
				// The fill colour is set through XSSFCellStyle, so a code with the shading flag
				// needs an XSSF workbook.
				style.setFillPattern(FillPatternType.SOLID_FOREGROUND);
				((XSSFCellStyle) style).setFillForegroundColor(new XSSFColor(ALTERNATE_COLOR, null));
			}
			if ((code & BORDER_LEFT) != 0)
				style.setBorderLeft(BorderStyle.THIN);
			if ((code & BORDER_BOTTOM) != 0)
				style.setBorderBottom(BorderStyle.THIN);
			if ((code & BORDER_RIGHT) != 0)
				style.setBorderRight(BorderStyle.THIN);
			if ((code & BORDER_TOP) != 0)
				style.setBorderTop(BorderStyle.THIN);
			// Only the total and negated bits choose the font, so at most four fonts are made; for
			// example, code 0x93 uses font key 0x03.
			style.setFont(getFont(code & (TOTAL | NEGATED), wb));
			styles.put(code, style);
		}
		return style;
	}

	private Font getFont(int flags, Workbook wb) {
		Font font = fonts.get(flags);
		if (font == null) {
			font = wb.createFont();
			font.setBold((flags & TOTAL) != 0);
			font.setItalic((flags & NEGATED) != 0);
			fonts.put(flags, font);
		}
		return font;
	}

	/** The code of a style, read from its font, fill, borders and alignment. */
	public static int getStyleCode(XSSFCellStyle style) {
		// Any border other than NONE reads as the thin-border flag, and only CENTER alignment
		// reads as a column header. A code from getComponent round-trips, so 0x8A gives back 0x8A.
		int code = 0;
		if (style.getFont().getBold())
			code |= TOTAL;
		if (style.getFont().getItalic())
			code |= NEGATED;
		if (style.getFillPattern() == FillPatternType.SOLID_FOREGROUND)
			code |= ALTERNATE;
		if (style.getBorderLeft() != BorderStyle.NONE)
			code |= BORDER_LEFT;
		if (style.getBorderBottom() != BorderStyle.NONE)
			code |= BORDER_BOTTOM;
		if (style.getBorderRight() != BorderStyle.NONE)
			code |= BORDER_RIGHT;
		if (style.getBorderTop() != BorderStyle.NONE)
			code |= BORDER_TOP;
		if (style.getAlignment() == HorizontalAlignment.CENTER)
			code |= COLUMN_HEADER;
		return code;
	}
}

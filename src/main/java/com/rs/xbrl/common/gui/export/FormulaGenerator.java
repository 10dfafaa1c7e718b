/*
 * Collects, while an Excel export runs, the cell of each written value keyed by concept and
 * parent/context/unit, together with the total cells and their calculations. At the end it writes
 * all formulas in one pass. doFormulas must run after every sheet has been written, because a
 * total may refer to contributor cells recorded later or on other sheets. clear() empties both
 * collections so the generator can be reused.
 */
package com.rs.xbrl.common.gui.export;

import com.elbeno.xbrl.om.instance.PCUEqual;
import com.elbeno.xbrl.om.instance.autocalculation.CalculationPolynomial;
import com.elbeno.xbrl.om.taxonomy.XBRLItem;
import com.elbeno.xbrl.tools.excel.ExcelSheetPoint;
import com.elbeno.xbrl.util.workbooks.SheetPointAccessException;
import com.rs.xbrl.common.gui.export.ExcelExporter.ExcelExportModeValueMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.formula.FormulaParseException;
import org.apache.poi.ss.util.CellReference;

/**
 * Turns the totals of an exported workbook into Excel formulas. While the sheets are written
 * the exporter tells where each value went (concept, parent/context/unit) and which cells hold
 * totals of a calculation; at the end each total cell gets the weighted sum of the cells of its
 * contributors with the same parent, context and unit.
 * <p>
 * SUBTOTAL_A sums only contributors on the sheet of the total; SUBTOTAL_B sums them wherever
 * they are in the workbook. A total none of whose contributors was exported keeps its value.
 */
public class FormulaGenerator {

	private final ExcelExportModeValueMode submode;
	/**
	 * Maps each concept, then each parent/context/unit, to every cell its value was written to, in
	 * the order of writing.
	 */
	private final Map<XBRLItem, Map<PCUEqual, List<ExcelSheetPoint>>> cells = new HashMap<XBRLItem, Map<PCUEqual, List<ExcelSheetPoint>>>();
	/**
	 * Totals queued by addFormula, written in this order by doFormulas.
	 */
	private final List<PendingFormula> formulas = new ArrayList<PendingFormula>();

	private static class PendingFormula {
		ExcelSheetPoint sp;
		PCUEqual pcu;
		CalculationPolynomial polynomial;
	}

	/**
	 * @param submode the mode of the export
	 * @param exporter the exporter whose workbook gets the formulas
	 */
	public FormulaGenerator(ExcelExportModeValueMode submode, ExcelExporter exporter) {
		this.submode = submode;
	}

	public ExcelExportModeValueMode getSubmode() {
		return submode;
	}

	/** Records the cell the value of the concept for the parent/context/unit was written to. */
	public void addCellMapping(XBRLItem item, PCUEqual pcu, ExcelSheetPoint sp) {
		Map<PCUEqual, List<ExcelSheetPoint>> byPcu = cells.get(item);
		if (byPcu == null) {
			byPcu = new HashMap<PCUEqual, List<ExcelSheetPoint>>();
			cells.put(item, byPcu);
		}
		// Every cell of the value is kept: views on several sheets may show it.
		List<ExcelSheetPoint> l = byPcu.get(pcu);
		if (l == null)
			byPcu.put(pcu, l = new ArrayList<ExcelSheetPoint>());
		// A copy is kept, so later moves of the caller's pointer do not change the recorded cell.
		l.add(sp.clone());
	}

	/** Queues the total of the cell for {@link #doFormulas()}. */
	public void addFormula(ExcelSheetPoint sp, PCUEqual pcu, CalculationPolynomial polynomial) {
		PendingFormula f = new PendingFormula();
		// A copy here too, for the same reason as in addCellMapping.
		f.sp = sp.clone();
		f.pcu = pcu;
		f.polynomial = polynomial;
		formulas.add(f);
	}

	/** Writes the formulas queued. */
	public void doFormulas() throws FormulaParseException, SheetPointAccessException {
		// In other modes the totals keep their written values and the queued data is not used.
		if (submode != ExcelExportModeValueMode.SUBTOTAL_A && submode != ExcelExportModeValueMode.SUBTOTAL_B)
			return;
		for (PendingFormula f : formulas) {
			String totalSheet = sheetName(f.sp);
			StringBuilder formula = new StringBuilder();
			for (CalculationPolynomial.Term term : f.polynomial.getTerms()) {
				Map<PCUEqual, List<ExcelSheetPoint>> byPcu = cells.get(term.getItem());
				List<ExcelSheetPoint> l = byPcu == null ? null : byPcu.get(f.pcu);
				// Contributors that were never written are left out of the sum.
				if (l == null)
					continue;
				// The first cell of the value on the sheet of the total, else (SUBTOTAL_B) the first one.
				ExcelSheetPoint c = null;
				for (ExcelSheetPoint p : l)
					if (c == null && sheetName(p).equals(totalSheet))
						c = p;
				if (c == null && submode == ExcelExportModeValueMode.SUBTOTAL_B)
					c = l.get(0);
				if (c == null)
					continue;
				boolean sameSheet = sheetName(c).equals(totalSheet);
				// The reference is relative (no $ signs) and carries the sheet name only when the
				// contributor is on another sheet.
				String ref = new CellReference(sameSheet ? null : sheetName(c), c.getRow(), c.getCol(), false, false).formatAsString();
				double w = term.getWeight();
				// Example: weights 1, -1 and 0.5 on B2, B3 and B4 give B2-B3+0.5*B4; negative
				// weights print their own sign, so B2 with -0.5 on B4 gives B2-0.5*B4, and a first
				// term of -1 gives -B2.
				if (w == 1) {
					formula.append(formula.length() == 0 ? "" : "+").append(ref); //$NON-NLS-1$ //$NON-NLS-2$
				} else if (w == -1) {
					formula.append('-').append(ref);
				} else {
					formula.append(formula.length() == 0 || w < 0 ? "" : "+").append(w).append('*').append(ref); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
			// When no contributor was found, the cell keeps its written value.
			if (formula.length() > 0)
				f.sp.getOrCreateCell().setCellFormula(formula.toString());
		}
	}

	public void clear() {
		cells.clear();
		formulas.clear();
	}

	private static String sheetName(ExcelSheetPoint sp) throws SheetPointAccessException {
		// The name is reached through the pointer's sheet wrapper; a SheetPointAccessException
		// from here is passed on by doFormulas.
		return sp.getSheet().getSheet().getSheetName();
	}
}

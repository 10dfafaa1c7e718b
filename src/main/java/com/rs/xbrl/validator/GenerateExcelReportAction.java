/*
 * Turns the application's last validation report into an .xlsx file. The application has to be
 * attached with setValidator first; actionPerformed then gets the report from it and asks for a
 * target file through askFile. It also collects the summary lines, either those the application
 * gives or the DTS root URIs, and passes everything to writeReport. writeReport builds both sheets
 * in memory through addRow and addFinding and writes the file only at the end. The only state kept
 * between runs is the attached validator and the directory last chosen.
 */
package com.rs.xbrl.validator;

import com.elbeno.xbrl.gui.basic.ExceptionDialog;
import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.XBRLValidationReport;
import com.elbeno.xbrl.om.errors.XBRLAssertionResult;
import com.elbeno.xbrl.om.errors.XBRLInconsistency;
import com.elbeno.xbrl.om.errors.XBRLValidationException;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.text.DateFormat;
import java.util.Date;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Writes the findings of the last validation run to an .xlsx workbook: a "Summary" sheet with the
 * counts and the information the application gives about the entry point, and a "Findings" sheet
 * with one row per error, inconsistency and assertion result.
 */
public class GenerateExcelReportAction extends AbstractAction {

	private static final long serialVersionUID = -3154418623487520931L;

	/**
	 * What an application offers so that its last validation run can be written to Excel.
	 */
	public interface HasGenerateExcelReport {

		/** The report of the last validation run, or null when nothing was validated. */
		XBRLValidationReport getValidationReport();

		/** The DTS validated, or null. */
		DTSContainer getDTS();

		/**
		 * True for the short report (kind, severity and message of each finding); false for the
		 * detailed one, which adds the code, the assertion id and expression and the document.
		 */
		boolean getExportValidationReportMode();

		/** Lines written at the top of the summary sheet, or null. */
		String[] getExportValidationReportAdditionalInformation();
	}

	/**
	 * Null until setValidator is called; until then the action only shows the "no report" message.
	 */
	private HasGenerateExcelReport validator = null;

	/**
	 * Remembered between runs so the file chooser opens where the last file went; null makes the
	 * chooser start in its default directory.
	 */
	private File lastDirectory = null;

	public GenerateExcelReportAction() {
		super(Messages.getString("GenerateExcelReportAction.name")); //$NON-NLS-1$
		putValue(SHORT_DESCRIPTION, Messages.getString("GenerateExcelReportAction.tooltip")); //$NON-NLS-1$
	}

	public void setValidator(HasGenerateExcelReport validator) {
		this.validator = validator;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Dialogs are owned by the window that holds the source component, or by the component
		// itself. With a null event, or a source that is not a component, they have no owner and
		// are centred on the screen.
		Component parent = null;
		if (e != null && e.getSource() instanceof Component) {
			Window w = SwingUtilities.getWindowAncestor((Component) e.getSource());
			parent = w != null ? w : (Component) e.getSource();
		}
		XBRLValidationReport report = validator == null ? null : validator.getValidationReport();
		if (report == null) {
			JOptionPane.showMessageDialog(parent, Messages.getString("GenerateExcelReportAction.noReport"), //$NON-NLS-1$
					Messages.getString("GenerateExcelReportAction.name"), JOptionPane.INFORMATION_MESSAGE); //$NON-NLS-1$
			return;
		}
		File file = askFile(parent);
		if (file == null)
			return;
		try {
			// When the application gives no lines, the DTS root URIs are used instead, one line
			// each. For example, two roots give two summary lines. No DTS, or null roots, give no
			// lines at all.
			String[] information = validator.getExportValidationReportAdditionalInformation();
			if (information == null && validator.getDTS() != null) {
				URI[] roots = validator.getDTS().getRootURIs();
				information = new String[roots == null ? 0 : roots.length];
				for (int i = 0; i < information.length; i++)
					information[i] = roots[i].toString();
			}
			// The mode is read again on each run, so changing it in the application affects the
			// next export.
			writeReport(report, validator.getExportValidationReportMode(), information, file);
			JOptionPane.showMessageDialog(parent,
					String.format(Messages.getString("GenerateExcelReportAction.written"), file.getAbsolutePath()), //$NON-NLS-1$
					Messages.getString("GenerateExcelReportAction.name"), JOptionPane.INFORMATION_MESSAGE); //$NON-NLS-1$
		} catch (IOException ex) {
			ExceptionDialog.showMessage(ex);
		}
	}

	/**
	 * Asks for the .xlsx file to write; the extension is added when missing and an existing file
	 * is replaced only after confirmation. Null when the user cancels.
	 */
	private File askFile(Component parent) {
		// A null lastDirectory makes the chooser start in its default directory, and the suggested
		// file name is then resolved against nothing.
		JFileChooser chooser = new JFileChooser(lastDirectory);
		chooser.setFileFilter(new FileNameExtensionFilter(Messages.getString("GenerateExcelReportAction.filter"), "xlsx")); //$NON-NLS-1$ //$NON-NLS-2$
		chooser.setSelectedFile(new File(lastDirectory, "validation-report.xlsx")); //$NON-NLS-1$
		if (chooser.showSaveDialog(parent) != JFileChooser.APPROVE_OPTION)
			return null;
		File file = chooser.getSelectedFile();
		// Checked without regard to case: "Report.XLSX" is kept, while "report" becomes
		// "report.xlsx". The existence check below then uses the name with the extension.
		if (!file.getName().toLowerCase().endsWith(".xlsx")) //$NON-NLS-1$
			file = new File(file.getParentFile(), file.getName() + ".xlsx"); //$NON-NLS-1$
		// Remembered even if the user then declines to overwrite, so the next run opens in the
		// same place.
		lastDirectory = file.getParentFile();
		if (file.exists() && JOptionPane.showConfirmDialog(parent,
				String.format(Messages.getString("GenerateExcelReportAction.overwrite"), file.getName()), //$NON-NLS-1$
				Messages.getString("GenerateExcelReportAction.name"), JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) //$NON-NLS-1$
			return null;
		return file;
	}

	/**
	 * Writes the workbook. The findings are listed in the report's order: errors, then
	 * inconsistencies, then the assertion results grouped by assertion id.
	 */
	public static void writeReport(XBRLValidationReport report, boolean shortMode, String[] information, File file)
			throws IOException {
		// The workbook is closed by try-with-resources, whether writing succeeds or throws.
		try (XSSFWorkbook book = new XSSFWorkbook()) {
			CellStyle bold = book.createCellStyle();
			Font font = book.createFont();
			font.setBold(true);
			bold.setFont(font);
			CellStyle wrap = book.createCellStyle();
			wrap.setWrapText(true);

			int errors = report.getExceptionsCount();
			int inconsistencies = report.getInconsistenciesCount();
			int satisfied = 0;
			int notSatisfied = 0;
			// Counts are summed over all assertion ids; when no assertion results are available,
			// both counts stay 0.
			if (report.assertionResultsAvailable()) {
				for (String id : report.getAssertionResultIDs()) {
					satisfied += report.getCountAssertionsSatisfied(id);
					notSatisfied += report.getCountAssertionsNotSatisfied(id);
				}
			}

			Sheet summary = book.createSheet(Messages.getString("GenerateExcelReportAction.sheetSummary")); //$NON-NLS-1$
			int r = 0;
			addRow(summary, r++, bold, Messages.getString("GenerateExcelReportAction.title")); //$NON-NLS-1$
			addRow(summary, r++, null, Messages.getString("GenerateExcelReportAction.date"), //$NON-NLS-1$
					DateFormat.getDateTimeInstance().format(new Date()));
			if (information != null) {
				for (String line : information)
					addRow(summary, r++, null, line);
			}
			// Skipping a row leaves one blank line between the information lines and the counts.
			r++;
			// The counts are passed as Integer, so addRow stores them as numeric cells rather than
			// text.
			addRow(summary, r++, null, Messages.getString("GenerateExcelReportAction.countErrors"), errors); //$NON-NLS-1$
			addRow(summary, r++, null, Messages.getString("GenerateExcelReportAction.countInconsistencies"), inconsistencies); //$NON-NLS-1$
			addRow(summary, r++, null, Messages.getString("GenerateExcelReportAction.countSatisfied"), satisfied); //$NON-NLS-1$
			addRow(summary, r++, null, Messages.getString("GenerateExcelReportAction.countNotSatisfied"), notSatisfied); //$NON-NLS-1$
			// Widths are in 1/256 of a character, so 40 * 256 makes a column about 40 characters
			// wide.
			summary.setColumnWidth(0, 40 * 256);
			summary.setColumnWidth(1, 30 * 256);

			Sheet findings = book.createSheet(Messages.getString("GenerateExcelReportAction.sheetFindings")); //$NON-NLS-1$
			r = 0;
			if (shortMode) {
				addRow(findings, r++, bold, "#", Messages.getString("GenerateExcelReportAction.colKind"), //$NON-NLS-1$ //$NON-NLS-2$
						Messages.getString("GenerateExcelReportAction.colSeverity"), //$NON-NLS-1$
						Messages.getString("GenerateExcelReportAction.colMessage")); //$NON-NLS-1$
			} else {
				addRow(findings, r++, bold, "#", Messages.getString("GenerateExcelReportAction.colKind"), //$NON-NLS-1$ //$NON-NLS-2$
						Messages.getString("GenerateExcelReportAction.colSeverity"), //$NON-NLS-1$
						Messages.getString("GenerateExcelReportAction.colMessage"), //$NON-NLS-1$
						Messages.getString("GenerateExcelReportAction.colCode"), //$NON-NLS-1$
						Messages.getString("GenerateExcelReportAction.colAssertion"), //$NON-NLS-1$
						Messages.getString("GenerateExcelReportAction.colExpression"), //$NON-NLS-1$
						Messages.getString("GenerateExcelReportAction.colDocument")); //$NON-NLS-1$
			}
			String kindError = Messages.getString("GenerateExcelReportAction.kindError"); //$NON-NLS-1$
			String kindInconsistency = Messages.getString("GenerateExcelReportAction.kindInconsistency"); //$NON-NLS-1$
			String kindAssertion = Messages.getString("GenerateExcelReportAction.kindAssertion"); //$NON-NLS-1$
			// Numbers the findings from 1 across all three kinds. It stays 1 only when no finding
			// row was written, which the check after the loops relies on.
			int n = 1;
			for (Iterator<XBRLValidationException> it = report.getExceptions(); it.hasNext();) {
				XBRLValidationException ex = it.next();
				URI doc = ex.getDocumentURI();
				// Errors always get severity "ERROR" and the code as text. In the detailed layout,
				// the document column stays blank when the exception has no URI.
				addFinding(findings, r++, wrap, shortMode, n++, kindError, "ERROR", ex.getMessage(), //$NON-NLS-1$
						Integer.toString(ex.getCode()), null, null, doc == null ? null : doc.toString());
			}
			for (Iterator<XBRLInconsistency> it = report.getInconsistencies(); it.hasNext();) {
				XBRLInconsistency inc = it.next();
				// Inconsistencies are always reported as "WARNING" and never carry a document.
				addFinding(findings, r++, wrap, shortMode, n++, kindInconsistency, "WARNING", inc.getMessage(), //$NON-NLS-1$
						Integer.toString(inc.getCode()), null, null, null);
			}
			if (report.assertionResultsAvailable()) {
				for (String id : report.getAssertionResultIDs()) {
					for (XBRLAssertionResult ar : report.getAssertionResult(id)) {
						// The result's own severity wins. Without one, the result's OK flag
						// chooses between "OK" and "ERROR".
						String severity = ar.getSeverity() == null ? (ar.isOK() ? "OK" : "ERROR") : ar.getSeverity().name(); //$NON-NLS-1$ //$NON-NLS-2$
						String message = ar.getMessage();
						// A null or empty message is replaced by the localised "satisfied" or "not
						// satisfied" text, so the message column is never blank for assertions.
						if (message == null || message.isEmpty())
							message = ar.isOK() ? Messages.getString("GenerateExcelReportAction.satisfied") //$NON-NLS-1$
									: Messages.getString("GenerateExcelReportAction.notSatisfied"); //$NON-NLS-1$
						addFinding(findings, r++, wrap, shortMode, n++, kindAssertion, severity, message, null,
								ar.getAssertionID(), ar.getExpression(), null);
					}
				}
			}
			// With no findings, a placeholder row goes under the header, with the # cell left
			// empty.
			if (n == 1)
				addRow(findings, r++, null, "", Messages.getString("GenerateExcelReportAction.noFindings")); //$NON-NLS-1$ //$NON-NLS-2$
			findings.setColumnWidth(0, 6 * 256);
			findings.setColumnWidth(1, 16 * 256);
			findings.setColumnWidth(2, 11 * 256);
			findings.setColumnWidth(3, 90 * 256);
			// Columns 4 to 7 exist only in the detailed layout.
			if (!shortMode) {
				findings.setColumnWidth(4, 10 * 256);
				findings.setColumnWidth(5, 30 * 256);
				findings.setColumnWidth(6, 40 * 256);
				findings.setColumnWidth(7, 60 * 256);
			}
			// Freezes the header row so it stays visible while scrolling.
			findings.createFreezePane(0, 1);

			// The file is opened only after the whole workbook is built, so a failure while
			// building leaves any existing file untouched.
			try (OutputStream out = new FileOutputStream(file)) {
				book.write(out);
			}
		}
	}

	private static void addFinding(Sheet sheet, int r, CellStyle wrap, boolean shortMode, int n, String kind,
			String severity, String message, String code, String assertion, String expression, String document) {
		// The short layout fills columns 0 to 3; the detailed one adds code, assertion id,
		// expression and document in columns 4 to 7.
		Row row = shortMode ? addRow(sheet, r, null, n, kind, severity, message)
				: addRow(sheet, r, null, n, kind, severity, message, code, assertion, expression, document);
		// Column 3 holds the message in both layouts. addRow creates a cell even for a null value,
		// so this cell always exists and can be given wrapping.
		row.getCell(3).setCellStyle(wrap);
	}

	/** Adds a row whose cells hold the values given; numbers stay numeric, nulls leave a blank cell. */
	private static Row addRow(Sheet sheet, int r, CellStyle style, Object... values) {
		// The same style, when one is given, goes on every cell of the row, as for the bold header
		// rows.
		Row row = sheet.createRow(r);
		for (int i = 0; i < values.length; i++) {
			Cell cell = row.createCell(i);
			Object v = values[i];
			if (v instanceof Number)
				cell.setCellValue(((Number) v).doubleValue());
			else if (v != null)
				cell.setCellValue(v.toString());
			if (style != null)
				cell.setCellStyle(style);
		}
		return row;
	}
}

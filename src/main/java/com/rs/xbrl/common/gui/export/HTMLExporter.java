/*
 * Builds the HTML document view by view. startWorkbook creates the document; addSheet walks each Z
 * combination of a view and writes one table with its title, headers and data cells; endWorkbook
 * returns the same document for saving. The target, source, data provider and combination filter
 * are fixed at construction and shared by every table. IXBRLExporter is a subclass and can reach
 * the protected createDocument, getTitle and getTargetFileURI.
 */
package com.rs.xbrl.common.gui.export;

import com.elbeno.xbrl.dts.ValidCombinationsFilter;
import com.elbeno.xbrl.om.instance.XBRLFact;
import com.elbeno.xbrl.om.instance.XBRLFactNonNumeric;
import com.elbeno.xbrl.om.instance.XBRLFactNumeric;
import com.elbeno.xbrl.om.instance.XBRLFactTuple;
import com.elbeno.xbrl.om.taxonomy.XBRLRoleType;
import com.elbeno.xbrl.om.taxonomy.XMLElementDefinition;
import com.rs.xbrl.common.gui.InstancePaneDataProvider;
import com.rs.xbrl.common.gui.RequiredMethodInViewToExportToHTML;
import com.rs.xbrl.common.gui.XBRLRoleTypeWrapper;
import com.rs.xbrl.common.gui.export.html.HTMLExportDoc;
import com.rs.xbrl.common.gui.export.html.HTMLIXBRLExportTableView;
import com.rs.xbrl.instance.XBRLFactUse;

import java.net.URI;

import javax.swing.table.TableModel;

/**
 * Writes views of a report into an HTML document, the way {@link ExcelExporter} writes them into
 * a workbook: {@link #startWorkbook()}, one {@link #addSheet} per view (or {@link #addSheetCell}
 * for views that lay out their table themselves), then {@link #endWorkbook()} gives the
 * document. Each combination of the Z axis of a view becomes one table. {@link IXBRLExporter}
 * writes the same document as inline XBRL.
 */
public class HTMLExporter {

	private final URI targetFileURI;
	private final URI documentSourceURI;
	private final InstancePaneDataProvider ipdp;
	private final ValidCombinationsFilter vcf;
	/**
	 * Null until startWorkbook runs; addSheet needs it to have run first.
	 */
	private HTMLExportDoc doc = null;

	/**
	 * @param targetFileURI the file written
	 * @param documentSourceURI the report exported (its name is the title of the document); may
	 *        be null
	 * @param vcf the Z combinations the user excluded; may be null
	 */
	public HTMLExporter(URI targetFileURI, URI documentSourceURI, InstancePaneDataProvider ipdp, ValidCombinationsFilter vcf) {
		this.targetFileURI = targetFileURI;
		this.documentSourceURI = documentSourceURI;
		this.ipdp = ipdp;
		this.vcf = vcf;
	}

	protected URI getTargetFileURI() {
		return targetFileURI;
	}

	/** The title of the document: the file name of the report. */
	protected String getTitle() {
		if (documentSourceURI == null)
			return Messages.getString("HTMLExporter.title"); //$NON-NLS-1$
		String path = documentSourceURI.toString();
		// Everything after the last slash; for example, a source ending in reports/q1.xml gives
		// q1.xml, and one ending in a slash gives an empty title.
		return path.substring(path.lastIndexOf('/') + 1);
	}

	/** A new, empty document. */
	protected HTMLExportDoc createDocument() {
		return new HTMLExportDoc(ipdp.getDTS(), targetFileURI, getTitle());
	}

	public void startWorkbook() {
		doc = createDocument();
	}

	/** The document being written. */
	public HTMLExportDoc getWorkbook() {
		return doc;
	}

	/** The document written; it still has to be saved. */
	public HTMLExportDoc endWorkbook() {
		// The same object getWorkbook returns; nothing is closed here.
		return doc;
	}

	/**
	 * Writes a view: one table for each combination of its Z axis the user did not exclude.
	 * 
	 * @param putNullsAs0 cells of numeric concepts without a value show 0
	 * @param avoidDuplicates a fact shown a second time is written as text, not as a second inline
	 *        fact
	 * @param roundNumeric numbers are rounded to their decimals
	 * @param scale the scale numeric values are shown in (inline XBRL)
	 */
	public void addSheet(HTMLExportable exportable, boolean putNullsAs0, boolean avoidDuplicates, boolean roundNumeric,
			DlgRequestExportMethod.ExportScale scale) {
		RequiredMethodInViewToExportToHTML view = exportable.getExportableView();
		XBRLRoleType role = exportable.getSelectedRole();
		String title = new XBRLRoleTypeWrapper(role, ipdp).getRepresentativeText();
		int zComb = exportable.getZCombinations(vcf);
		// Indexes run from 0, and excluded ones are skipped before setZCombination, so the view is
		// never moved to them.
		for (int i = 0; i < zComb; i++) {
			if (exportable.isExcludedZCombination(vcf, i))
				continue;
			exportable.setZCombination(i);
			String axisInfo = exportable.getAxisComposition(1);
			if (exportable.getPrepareAxisInformation()) {
				// Example: Z text Z1 gives "Z1 | X: a | Y: b", and empty Z text gives "X: a | Y:
				// b".
				axisInfo = (axisInfo.isEmpty() ? "" : axisInfo + " | ") + "X: " + exportable.getAxisComposition(2) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						+ " | Y: " + exportable.getAxisComposition(3); //$NON-NLS-1$
			}
			HTMLIXBRLExportTableView table = doc.addView(exportable.getSelectedCompany(), axisInfo, getSuggestedSubtitle(scale));
			table.setViewTitle(title, role.getRoleAndArcroleURI());
			// The column headers come after the row header columns, and each data row gets as
			// many data cells as there are columns.
			int columns = view.prepareHTMLColumnsHeaderAt(table, exportable.getRowHeaderColumnCount());
			// The count returned by the column headers limits the data cells of each row, so a
			// model wider than its headers has its extra columns dropped.
			view.prepareHTMLRowsHeaderAt(table, columns);
			TableModel tm = exportable.getTableModel();
			for (int row = 0; row < tm.getRowCount(); row++)
				for (int col = 0; col < tm.getColumnCount() && col < columns; col++)
					addSheetCell(table, tm.getValueAt(row, col), row, col, role, putNullsAs0, avoidDuplicates, roundNumeric, scale);
		}
	}

	/**
	 * Writes the value of a data cell of a table (row and column of the data, headers not
	 * counted): a fact, or the text of any other value.
	 */
	public void addSheetCell(HTMLIXBRLExportTableView table, Object value, int row, int col, XBRLRoleType role,
			boolean putNullsAs0, boolean avoidDuplicates, boolean roundNumeric, DlgRequestExportMethod.ExportScale scale) {
		if (value instanceof XBRLFactUse) {
			XBRLFactUse factUse = (XBRLFactUse) value;
			// An empty use marks a cell with no concept to show, so the cell only gets a style
			// class.
			if (factUse.isEmpty()) {
				table.setCellClass(row, col, "rs_empty"); //$NON-NLS-1$
				return;
			}
			XBRLFact f = factUse.getFact();
			// A missing or dead fact shows 0 for a numeric concept when putNullsAs0 is set; every
			// other case gets the no-fact class.
			if (f == null || f.isDead()) {
				XMLElementDefinition ed = factUse.getUse() == null ? null : factUse.getUse().getItem();
				if (putNullsAs0 && ed != null && ed.getType() != null && ed.getType().isNumeric())
					table.setCellContentString(row, col, "0"); //$NON-NLS-1$
				else
					table.setCellClass(row, col, "rs_noFact"); //$NON-NLS-1$
				return;
			}
			// Facts other than these three kinds write nothing.
			if (f instanceof XBRLFactNumeric) {
				XBRLFactNumeric fn = (XBRLFactNumeric) f;
				if (fn.isFraction())
					table.setCellContentNumericFraction(row, col, fn, avoidDuplicates);
				else
					// The table passes this flag to the value it shows: true shows the value as
					// reported, false rounded to its decimals.
					table.setCellContentNumericNonFraction(row, col, fn, !roundNumeric, avoidDuplicates, scale, null);
			} else if (f instanceof XBRLFactNonNumeric) {
				table.setCellContentNonNumeric(row, col, (XBRLFactNonNumeric) f, avoidDuplicates);
			} else if (f instanceof XBRLFactTuple) {
				table.setCellContentTuple(row, col, (XBRLFactTuple) f, avoidDuplicates);
			}
		} else if (value != null) {
			table.setCellContentString(row, col, value.toString());
		}
	}

	/** The subtitle telling the scale of the numbers: empty for units. */
	public String getSuggestedSubtitle(DlgRequestExportMethod.ExportScale scale) {
		// UNITS, or any other scale, gives an empty subtitle.
		if (scale == DlgRequestExportMethod.ExportScale.THOUSANDS)
			return Messages.getString("HTMLExporter.subtitle.thousands"); //$NON-NLS-1$
		if (scale == DlgRequestExportMethod.ExportScale.MILLIONS)
			return Messages.getString("HTMLExporter.subtitle.millions"); //$NON-NLS-1$
		return ""; //$NON-NLS-1$
	}
}

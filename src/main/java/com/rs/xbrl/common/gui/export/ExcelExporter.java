/*
 * Builds an XLSX workbook from tabular XBRL views: a table-of-contents sheet, data sheets with a
 * header block, headers and fact cells, a hidden "Lists" sheet backing drop-down validations, and
 * companion files for long text, HTML and binary facts written beside the target file. Calls must
 * run in order: startWorkbook, then addSheet once per exportable, then endWorkbook, which runs the
 * formula generator and mapper collector, clears per-run state and returns the workbook. The sheet
 * writers move one shared ExcelSheetPoint cursor and rely on per-sheet next-row bookkeeping and
 * lazily built style caches. Each table cell goes through addSheetCell, which writes a value or
 * formula, styles it, attaches footnotes, and registers the cell with the formula generator and
 * the mapper collector as the submodes require.
 */
package com.rs.xbrl.common.gui.export;

import com.elbeno.xbrl.dts.CompanyKey;
import com.elbeno.xbrl.dts.ValidCombinationsFilter;
import com.elbeno.xbrl.filters.XBRLFilter;
import com.elbeno.xbrl.gui.basic.AppContext;
import com.elbeno.xbrl.gui.basic.DecorableValue;
import com.elbeno.xbrl.gui.basic.DecoratedQName;
import com.elbeno.xbrl.gui.basic.ExceptionDialog;
import com.elbeno.xbrl.gui.interfaces.DTSLoadingBarInterface;
import com.elbeno.xbrl.gui.interfaces.HasAppName;
import com.elbeno.xbrl.mapper.MapConfigurationFileException;
import com.elbeno.xbrl.mapper.instance.MapperContext;
import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.Platform;
import com.elbeno.xbrl.om.XBRLPlugInProcessor;
import com.elbeno.xbrl.om.exLinks.XBRLRelationship;
import com.elbeno.xbrl.om.exLinks.XBRLResource;
import com.elbeno.xbrl.om.instance.PCUEqual;
import com.elbeno.xbrl.om.instance.XBRLContext;
import com.elbeno.xbrl.om.instance.XBRLFact;
import com.elbeno.xbrl.om.instance.XBRLFactItem;
import com.elbeno.xbrl.om.instance.XBRLFactNonNumeric;
import com.elbeno.xbrl.om.instance.XBRLFactNumeric;
import com.elbeno.xbrl.om.instance.XBRLFactTuple;
import com.elbeno.xbrl.om.instance.XBRLFactsList;
import com.elbeno.xbrl.om.instance.XBRLUnit;
import com.elbeno.xbrl.om.instance.autocalculation.AutoCalculationProcessor;
import com.elbeno.xbrl.om.instance.autocalculation.CalculationPolynomial;
import com.elbeno.xbrl.om.instance.unit.UnitToString;
import com.elbeno.xbrl.om.taxonomy.XBRLItem;
import com.elbeno.xbrl.om.taxonomy.XBRLRoleType;
import com.elbeno.xbrl.om.taxonomy.XBRLXSDTypeDefinition;
import com.elbeno.xbrl.om.taxonomy.XMLElementDefinition;
import com.elbeno.xbrl.om.value.IValueSpaceProvider;
import com.elbeno.xbrl.om.xenum.ExtensibleEnumerationsProcessor;
import com.elbeno.xbrl.tools.excel.ExcelSheetPoint;
import com.elbeno.xbrl.uitools.DatabaseDocumentExplorer;
import com.elbeno.xbrl.util.GeneralIterable;
import com.elbeno.xbrl.util.TextTools;
import com.elbeno.xbrl.util.URITools;
import com.elbeno.xbrl.util.XMLTools;
import com.elbeno.xbrl.util.workbooks.InvalidSheetPointException;
import com.elbeno.xbrl.util.workbooks.SheetPointAccessException;
import com.elbeno.xbrl.util.workbooks.SheetPointException;
import com.rs.lic.LicenseVerificationException;
import com.rs.xbrl.common.gui.InstancePaneDataProvider;
import com.rs.xbrl.common.gui.XBRLRoleTypeWrapper;
import com.rs.xbrl.instance.FootnoteSet;
import com.rs.xbrl.instance.XBRLFactUse;

import java.awt.Color;
import java.awt.font.FontRenderContext;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.text.AttributedString;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.UIManager;
import javax.swing.table.TableModel;
import javax.xml.namespace.QName;

import net.sf.saxon.trans.XPathException;
import net.sf.saxon.value.Base64BinaryValue;

import org.apache.poi.common.usermodel.HyperlinkType;
import org.apache.poi.ss.formula.FormulaParseException;
import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.ClientAnchor;
import org.apache.poi.ss.usermodel.Comment;
import org.apache.poi.ss.usermodel.DataFormat;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.DataValidation;
import org.apache.poi.ss.usermodel.Drawing;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.Hyperlink;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.ss.util.DateFormatConverter;
import org.apache.poi.ss.util.SheetUtil;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFColor;
import org.apache.poi.xssf.usermodel.XSSFDataValidationConstraint;
import org.apache.poi.xssf.usermodel.XSSFDataValidationHelper;
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.apache.poi.xssf.usermodel.XSSFHyperlink;
import org.apache.poi.xssf.usermodel.XSSFName;
import org.apache.poi.xssf.usermodel.XSSFRichTextString;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class ExcelExporter {

	/**
	 * Base name for companion files holding HTML or long-text facts; notesCounter and ".html" are
	 * appended, so the first such file is this base plus "1.html".
	 */
	private static final String NOTE_FILE_NAME = Messages
			.getString("ExcelExporter.NotesFileNamePart"); //$NON-NLS-1$
	/**
	 * Base name for files holding decoded base64 facts, numbered by binaryCounter and ending in
	 * ".bin".
	 */
	private static final String BINARY_FILE_NAME = Messages
			.getString("ExcelExporter.BinaryFileNamePart"); //$NON-NLS-1$

	/**
	 * Base URI that companion file names are resolved against, so note and binary files land next
	 * to the exported workbook; endWorkbook nulls it.
	 */
	private URI targetFileURI;
	/**
	 * Source document location printed in the "File" row of every sheet header.
	 */
	private URI documentSourceURI;
	/**
	 * Chooses how fact cells are filled: VALUE writes the fact value, FUNCTION writes a formula
	 * built by XBRLFilter.
	 */
	private ExcelExportMode mode;
	private DatabaseDocumentExplorer db;
	private InstancePaneDataProvider ipdp;
	private MapperDataCollector mdc;
	/**
	 * Created in the constructor and nulled by endWorkbook; addSheetZCombination dereferences it,
	 * so sheets can only be added between startWorkbook and endWorkbook.
	 */
	private FormulaGenerator fg;
	/**
	 * Handed to the exportable to count Z combinations and to tell which of them are excluded.
	 */
	private ValidCombinationsFilter vcf;
	private ExcelReusableComponents reusableComponents = null;

	private XSSFWorkbook wb = null;

	private String tocSheetName = null;

	private XSSFCellStyle hlinkStyleToc = null;
	private XSSFCellStyle hlinkStyle = null;

	/**
	 * Next free column on the Lists sheet; a plain list uses one data column plus a blank spacer
	 * (advance 2), a label/QName list uses two plus a spacer (advance 3).
	 */
	private int currentValidationListColumn = 1;
	/**
	 * Length threshold for moving text out of the cell: with 512, a 600-character non-base64 value
	 * goes to a companion file and a 511-character one stays in the cell.
	 */
	private int minCharsExternalDocument = 512;

	/**
	 * Both counters start at 1 and are reset by endWorkbook, so numbering restarts for each
	 * export.
	 */
	private int notesCounter = 1;
	private int binaryCounter = 1;

	/**
	 * One validation constraint per QName, so each list is written to the Lists sheet once and
	 * reused by every later cell of that type.
	 */
	private Map<QName, XSSFDataValidationConstraint> htValidations = new HashMap<QName, XSSFDataValidationConstraint>();
	/**
	 * Next free row per sheet name: the TOC starts at 3 under its title, a new data sheet at 2,
	 * and after each view it is set three rows past the cursor, so a second view on the same sheet
	 * is separated by a gap.
	 */
	private Map<String, Integer> lastRowPerSheet = new HashMap<String, Integer>();
	/**
	 * Value-space plug-in processors of the DTS, gathered on first lookup; the flag below records
	 * that the scan was done and endWorkbook clears both.
	 */
	private List<IValueSpaceProvider> valueSpaceProviders = new LinkedList<IValueSpaceProvider>();
	private boolean valueSpaceProviersComputed = false;

	private XSSFCellStyle rightAlignTitleStyle = null;
	/**
	 * Row-parity styles: "even" has the table's alternate-row fill, "odd" has none; both have thin
	 * left and right borders and vertical centring.
	 */
	private XSSFCellStyle evenStyle = null;
	private XSSFCellStyle oddStyle = null;

	/**
	 * Hatched variants used for positions with nothing to show.
	 */
	private XSSFCellStyle oddStyleX = null;
	private XSSFCellStyle evenStyleX = null;
	/**
	 * Centred variants used for tuple cells.
	 */
	private XSSFCellStyle evenStyleCenter = null;
	private XSSFCellStyle oddStyleCenter = null;

	/**
	 * Bottom-border clone of each original style used in the last value row, so each source style
	 * is cloned once per exporter.
	 */
	private HashMap<CellStyle, XSSFCellStyle> bottomStyles = null;
	private XSSFFont fontLink = null;

	/**
	 * Style caches per row parity, keyed by a unit/percent key object, the string "NumericCell" or
	 * a date/time type constant.
	 */
	private Map<Object, XSSFCellStyle> stylesOdd = new HashMap<Object, XSSFCellStyle>();
	private Map<Object, XSSFCellStyle> stylesEven = new HashMap<Object, XSSFCellStyle>();

	/**
	 * Per enumeration QName: the next free helper cell below its list on the Lists sheet, and the
	 * two-column range that the VLOOKUP helpers search.
	 */
	private HashMap<QName, ExcelSheetPoint> htFormulaRow = new HashMap<QName, ExcelSheetPoint>();
	private HashMap<QName, String> htFormulaRange = new HashMap<QName, String>();

	/**
	 * Only stores collaborators and builds the formula generator with the value submode and a back
	 * reference; nothing is written until startWorkbook.
	 */
	public ExcelExporter(URI targetFileURI, URI documentSourceURI, ExcelExportMode mode,
			DatabaseDocumentExplorer db, InstancePaneDataProvider ipdp, MapperDataCollector mdc,
			ExcelExportModeValueMode modeValue, ValidCombinationsFilter vcf) {
		this.targetFileURI = targetFileURI;
		this.documentSourceURI = documentSourceURI;
		this.mode = mode;
		this.db = db;
		this.ipdp = ipdp;
		this.mdc = mdc;
		this.fg = new FormulaGenerator(modeValue, this);
		this.vcf = vcf;
	}

	public void setMinCharsExternalDocument(int minCharsExternalDocument) {
		this.minCharsExternalDocument = minCharsExternalDocument;
	}

	public int getMinCharsExternalDocument() {
		return minCharsExternalDocument;
	}

	private InstancePaneDataProvider getInstancePaneDataProvider() {
		return ipdp;
	}

	/**
	 * License features "Name" and "Company" override the message defaults; when verification
	 * throws, the default stays, giving a creator such as the no-user text, the "At" text and the
	 * no-company text joined by spaces. The application name is set only when the data provider
	 * implements HasAppName.
	 */
	public void addPropertiesToExcelWorkbook(XSSFWorkbook wb) {

		String userName = Messages.getString("ExcelExporter.NoUserName"); //$NON-NLS-1$
		try {
			userName = Platform.getVerifier().getFeature("Name"); //$NON-NLS-1$
		} catch (LicenseVerificationException e) {
		}
		String companyName = Messages.getString("ExcelExporter.NoCompany"); //$NON-NLS-1$
		try {
			companyName = Platform.getVerifier().getFeature("Company"); //$NON-NLS-1$
		} catch (LicenseVerificationException e) {
		}

		wb.getProperties().getCoreProperties()
				.setSubjectProperty(Messages.getString("ExcelExporter.Subject")); //$NON-NLS-1$
		wb.getProperties().getCoreProperties().setCreator(userName + " " + Messages.getString("ExcelExporter.At") + " " //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				+ companyName);
		if (getInstancePaneDataProvider() instanceof HasAppName)
			wb.getProperties().getExtendedProperties().getUnderlyingProperties()
					.setApplication(((HasAppName) getInstancePaneDataProvider()).getApplicationName());

	}

	/**
	 * Lazily loaded once; the same text is used as the sheet name and inside every TOC hyperlink
	 * address.
	 */
	private String getTOCSheetName() {
		if (tocSheetName == null) {
			tocSheetName = Messages.getString("ExcelExporter.TOCSheetName"); //$NON-NLS-1$
		}
		return tocSheetName;
	}

	/**
	 * Creates a fresh workbook and reusable component set, titles the TOC at B2 and sets its next
	 * row to 3 so entries start at B3; if the title cell cannot be reached, a dialog shows the
	 * error and the workbook stays usable.
	 */
	public void startWorkbook() {

		wb = new XSSFWorkbook();
		reusableComponents = new ExcelReusableComponents();
		addPropertiesToExcelWorkbook(wb);

		try {
			wb.createSheet(getTOCSheetName());
			ExcelSheetPoint tocSp = new ExcelSheetPoint(getTOCSheetName() + "!B2", wb); //$NON-NLS-1$
			tocSp.getOrCreateCell().setCellValue(Messages.getString("ExcelExporter.TOCTitle")); //$NON-NLS-1$
			lastRowPerSheet.put(getTOCSheetName(), 3);
		} catch (InvalidSheetPointException | SheetPointAccessException e) {
			ExceptionDialog.showMessage(e);
		}
	}

	/**
	 * Formulas run first because they refer to cell positions recorded while the sheets were
	 * filled; mappings follow, with the progress bar set to 50 and then 100. If a FUNCTION-mode
	 * prompt was answered No, wb was set to null during export and null is returned here.
	 */
	public XSSFWorkbook endWorkbook() {

		if (fg != null) {
			try {
				fg.doFormulas();
			} catch (FormulaParseException | SheetPointAccessException e) {
				ExceptionDialog.showMessage(e);
			}
		}

		DTSLoadingBarInterface dlbi = AppContext.getBar();
		if (dlbi != null)
			dlbi.setValue(50.0f);
		if(mdc!=null)
			mdc.addMappings();
		if (dlbi != null)
			dlbi.setValue(100.0f);

		if (fg != null)
			fg.clear();

		// These lookups point at cells and lists of the workbook just finished, so they are
		// dropped before it is handed back.
		htFormulaRow.clear();
		htFormulaRange.clear();
		htValidations.clear();
		valueSpaceProviders.clear();
		valueSpaceProviersComputed = false;

		targetFileURI = null;
		documentSourceURI = null;
		hlinkStyleToc = null;
		hlinkStyle = null;
		db = null;
		ipdp = null;
		mdc = null;
		fg = null;
		reusableComponents = null;
		notesCounter = 1;
		binaryCounter = 1;

		return wb;
	}

	/**
	 * Writes a back link to the TOC in the cursor cell, then adds a TOC entry at the TOC's next
	 * row, labelled with the view's role text and linking to the cursor cell. The entry's address
	 * is taken before sp.down(), so it targets the back-link cell: with TOC next row 3 and the
	 * cursor at B2, TOC!B3 links to B2 and the TOC next row becomes 4.
	 */
	private void putTOC(ExcelSheetPoint sp, ExcelExportable dv)
			throws SheetPointAccessException, InvalidSheetPointException {

		sp.getOrCreateCell().setCellValue(getTOCSheetName());
		sp.getOrCreateCell().setCellStyle(getLinkStyle());
		Hyperlink hL = wb.getCreationHelper().createHyperlink(HyperlinkType.DOCUMENT);
		// The sheet name is quoted because spreadsheet references need quotes when a name contains
		// spaces or punctuation.
		hL.setAddress("'" + getTOCSheetName() + "'!A1"); //$NON-NLS-1$ //$NON-NLS-2$
		sp.getOrCreateCell().setHyperlink(hL);
		int row = lastRowPerSheet.get(getTOCSheetName());
		ExcelSheetPoint tocSp = new ExcelSheetPoint("'" + getTOCSheetName() + "'!B" + row, wb); //$NON-NLS-1$ //$NON-NLS-2$
		XBRLRoleTypeWrapper xbrw = new XBRLRoleTypeWrapper(dv.getSelectedRole(), getInstancePaneDataProvider());
		XSSFRichTextString rt = new XSSFRichTextString(xbrw.getRepresentativeText());
		tocSp.getOrCreateCell().setCellValue(rt);
		tocSp.getOrCreateCell().setCellStyle(this.getLinkStyleToc());
		XSSFHyperlink hL2 = wb.getCreationHelper().createHyperlink(HyperlinkType.DOCUMENT);
		hL2.setAddress(sp.toString());
		tocSp.getOrCreateCell().setHyperlink(hL2);

		lastRowPerSheet.put(getTOCSheetName(), row + 1);

		sp.down();
	}

	/**
	 * Label goes right-aligned in the cursor column and the path one column to the right; the
	 * cursor is left on the value column, which each following put* method undoes with
	 * left().down().
	 */
	private void putFileInfo(ExcelSheetPoint sp) throws SheetPointAccessException {
		XSSFRichTextString rt = new XSSFRichTextString(
				Messages.getString("DimensinalViewPanel.getExcel.File") + ":"); //$NON-NLS-1$ //$NON-NLS-2$
		sp.getOrCreateCell().setCellValue(rt);
		sp.getOrCreateCell().setCellStyle(rightAlignTitleStyle);
		sp.right();
		rt = new XSSFRichTextString(URITools.URItoFileString(documentSourceURI.toString()));
		sp.getOrCreateCell().setCellValue(rt);
	}

	/**
	 * A view without a company throws here; addSheet's handler shows the error and the rest of
	 * that sheet is skipped.
	 */
	private void putCompanyInfo(ExcelSheetPoint sp, ExcelExportable dv)
			throws SheetPointAccessException {
		sp.left().down();
		XSSFRichTextString rt = new XSSFRichTextString(
				Messages.getString("DimensinalViewPanel.getExcel.Company") + ":"); //$NON-NLS-1$ //$NON-NLS-2$
		sp.getOrCreateCell().setCellStyle(rightAlignTitleStyle);
		sp.getOrCreateCell().setCellValue(rt);
		sp.right();
		CompanyKey cKey = dv.getSelectedCompany();
		if (cKey == null) {
			throw new SheetPointAccessException(
					"There is no company set in view " + dv.getSelectedRole().getDefinition(), sp); //$NON-NLS-1$
		}
		rt = new XSSFRichTextString(cKey.getIdentifier());
		sp.getOrCreateCell().setCellValue(rt);
	}

	private void putViewInfo(ExcelSheetPoint sp, ExcelExportable dv) throws SheetPointAccessException {

		sp.left().down();
		XSSFRichTextString rt = new XSSFRichTextString(
				Messages.getString("DimensinalViewPanel.getExcel.View") + ":"); //$NON-NLS-1$ //$NON-NLS-2$
		sp.getOrCreateCell().setCellValue(rt);
		sp.getOrCreateCell().setCellStyle(rightAlignTitleStyle);
		sp.right();
		XBRLRoleTypeWrapper xbrw = new XBRLRoleTypeWrapper(dv.getSelectedRole(), getInstancePaneDataProvider());
		rt = new XSSFRichTextString(xbrw.getRepresentativeText());
		sp.getOrCreateCell().setCellValue(rt);
	}

	/**
	 * Axis compositions are requested with 2 for the X row, 3 for the Y row and 1 for the Z row in
	 * putZAxisInfo.
	 */
	private void putXAxisInfo(ExcelSheetPoint sp, ExcelExportable dv) throws SheetPointAccessException {
		sp.left().down();
		XSSFRichTextString rt = new XSSFRichTextString(
				Messages.getString("DimensinalViewPanel.getExcel.XAxis") + ":"); //$NON-NLS-1$ //$NON-NLS-2$
		sp.getOrCreateCell().setCellValue(rt);
		sp.getOrCreateCell().setCellStyle(rightAlignTitleStyle);
		sp.right();
		rt = new XSSFRichTextString(dv.getAxisComposition(2));
		sp.getOrCreateCell().setCellValue(rt);
	}

	private void putYAxisInfo(ExcelSheetPoint sp, ExcelExportable dv) throws SheetPointAccessException {
		sp.left().down();
		XSSFRichTextString rt = new XSSFRichTextString(
				Messages.getString("DimensinalViewPanel.getExcel.YAxis") + ":"); //$NON-NLS-1$ //$NON-NLS-2$
		sp.getOrCreateCell().setCellValue(rt);
		sp.getOrCreateCell().setCellStyle(rightAlignTitleStyle);
		sp.right();
		rt = new XSSFRichTextString(dv.getAxisComposition(3));
		sp.getOrCreateCell().setCellValue(rt);
	}

	/**
	 * Unlike the other header rows it starts at the label column and ends with left().down(),
	 * leaving the cursor in the label column of the next row for the table headers.
	 */
	private void putZAxisInfo(ExcelSheetPoint sp, ExcelExportable dv) throws SheetPointAccessException {

		XSSFRichTextString rt = new XSSFRichTextString(
				Messages.getString("DimensinalViewPanel.getExcel.ZAxis") + ":"); //$NON-NLS-1$ //$NON-NLS-2$
		sp.getOrCreateCell().setCellValue(rt);
		sp.getOrCreateCell().setCellStyle(rightAlignTitleStyle);
		sp.right();
		sp.getOrCreateCell().setCellValue(new XSSFRichTextString(dv.getAxisComposition(1)));
		sp.left().down();
	}

	/**
	 * Created once and cached: a blue single-underline 11-point font with one indent step, used
	 * for the TOC entries.
	 */
	private XSSFCellStyle getLinkStyleToc() {
		if (hlinkStyleToc == null) {
			hlinkStyleToc = wb.createCellStyle();
			Font hlinkFont = wb.createFont();
			hlinkFont.setUnderline(Font.U_SINGLE);
			hlinkFont.setFontName("Microsoft Sans Serif"); //$NON-NLS-1$
			hlinkFont.setFontHeightInPoints((short) 11);
			hlinkFont.setColor(IndexedColors.BLUE.getIndex());
			hlinkStyleToc.setFont(hlinkFont);
			hlinkStyleToc.setIndention((short) 1);
		}
		return hlinkStyleToc;
	}

	/**
	 * Same font as the TOC style but without indent, used for the back links on data sheets.
	 */
	private XSSFCellStyle getLinkStyle() {
		if (hlinkStyle == null) {
			hlinkStyle = wb.createCellStyle();
			Font hlinkFont = wb.createFont();
			hlinkFont.setUnderline(Font.U_SINGLE);
			hlinkFont.setFontName("Microsoft Sans Serif"); //$NON-NLS-1$
			hlinkFont.setFontHeightInPoints((short) 11);
			hlinkFont.setColor(IndexedColors.BLUE.getIndex());
			hlinkStyle.setFont(hlinkFont);
		}
		return hlinkStyle;
	}

	/**
	 * Writes the header block, then one table per non-excluded Z combination, then column widths
	 * and row heights. The sheet is named by letter; if it already exists, this view is appended
	 * below earlier content at the row kept in lastRowPerSheet.
	 */
	public void addSheet(String letter, ExcelExportable exportable, boolean putNullsAs0, boolean allValues,
			boolean doNotAlterValues) {

		XSSFSheet sheet = wb.getSheet(letter);
		if (sheet == null) {
			sheet = wb.createSheet(letter);
			// A new sheet begins its header block at B2.
			lastRowPerSheet.put(letter, 2);
		}
		XSSFDataValidationHelper helper = new XSSFDataValidationHelper(sheet);
		sheet.setDisplayGridlines(false);

		if (rightAlignTitleStyle == null) {
			rightAlignTitleStyle = wb.createCellStyle();
			rightAlignTitleStyle.setAlignment(HorizontalAlignment.RIGHT);
		}

		try {
			// The header rows depend on this order: putTOC moves down one row, and each later put*
			// steps left and down from the previous value column.
			int row = lastRowPerSheet.get(letter);
			ExcelSheetPoint sp = new ExcelSheetPoint(letter + "!B" + row, wb); //$NON-NLS-1$
			putTOC(sp, exportable);
			putFileInfo(sp);
			putCompanyInfo(sp, exportable);
			putViewInfo(sp, exportable);
			if (exportable.getPrepareAxisInformation()) {
				putXAxisInfo(sp, exportable);
				putYAxisInfo(sp, exportable);
			}
			// Return to the label column so the tables start at the same column as the header
			// labels.
			sp.left();

			int rowHeaderSizeX = exportable.getRowHeaderColumnCount();
			// Stays -1 when every Z combination is excluded, which makes the value-column width
			// loop below do nothing.
			int colHeaderSizeY = -1; // value to be returned by addSheetZCombination
			// considering potential excluded Z-Combinations
			int zComb = exportable.getZCombinations(vcf);
			for (int i = 0; i < zComb; i++) {
				boolean excludedZComb = exportable.isExcludedZCombination(vcf, i);
				if (!excludedZComb) {
					colHeaderSizeY = addSheetZCombination(exportable, i, zComb, sp, reusableComponents, rowHeaderSizeX,
							sheet, helper, putNullsAs0, allValues, doNotAlterValues);
					// The collector is committed after each Z combination, so it receives one
					// commit per exported table.
					if (isCollectingMappings())
						getMapperDataCollector().commit();
					// -1 means a cell aborted the export (No answered to the formula prompt, a
					// formula error or a mapping error); the sheet is left without widths and its
					// next row is not updated.
					if (colHeaderSizeY == -1)
						return;
				}
			}
			row = sp.getRow();
			lastRowPerSheet.put(letter, row + 3);
			// column width

			// empty columns for row headers
			for (int i = 0; i < rowHeaderSizeX - 1; i++) {
				// Widths are in the library's 1/256-character units: the row-header columns before
				// the last get 693, the last one, holding the label text, gets 12800 (50
				// characters), and each value column gets 3840 (15 characters).
				sheet.setColumnWidth((short) i + 1, (short) 693);
			}
			// column for text of row headers
			sheet.setColumnWidth((short) (rowHeaderSizeX), (short) 12800);
			// columns for values headed by columnHeaders
			for (int i = 0; i < colHeaderSizeY; i++)
				sheet.setColumnWidth((short) (i + rowHeaderSizeX + 1), (short) (60 * 64));

			// make row/col to fit contents if text, and with merged cells
			DataFormatter dataFormatter = new DataFormatter();
			// Merged header cells do not grow to fit their text, so for each merged region whose
			// top-left cell holds a string in a measurable font, the needed number of lines is
			// estimated and the region's last row is made taller.
			if (sheet.getNumMergedRegions() > 0) {
				for (CellRangeAddress merged : sheet.getMergedRegions()) {
					XSSFCell cell0 = sheet.getRow(merged.getFirstRow()).getCell(merged.getFirstColumn());
					XSSFFont font = (XSSFFont) cell0.getCellStyle().getFont();
					if (cell0.getCellTypeEnum() == CellType.STRING && SheetUtil.canComputeColumnWidth(font)) {
						final float defaultRowHeightInPoints = sheet.getDefaultRowHeightInPoints();
						int col0 = cell0.getColumnIndex();
						float mergedWidthInPx = sheet.getColumnWidthInPixels(col0);
						for (int i = col0 + 1; i <= merged.getLastColumn(); i++)
							mergedWidthInPx += sheet.getColumnWidthInPixels(i);
						// The merged width in pixels and the rendered text width are each divided
						// by a fixed factor so that both are on the same scale before they are
						// compared.
						float mergedWidthInPoi = (float) (mergedWidthInPx / 7.5); // width of merged cell in POI units
						int row0 = cell0.getRowIndex();
						float mergedHeightInPoints = sheet.getRow(row0).getHeightInPoints();
						// A row at the default height is counted one point lower, matching the
						// per-line height used for the needed height below.
						if (mergedHeightInPoints == defaultRowHeightInPoints)
							mergedHeightInPoints -= 1;
						for (int i = row0 + 1; i <= merged.getLastRow(); i++) {
							float inc = sheet.getRow(i).getHeightInPoints();
							if (inc == defaultRowHeightInPoints)
								inc -= 1;
							mergedHeightInPoints += inc;
						}
						// get height of merged in font size
						String strContents = dataFormatter.formatCellValue(cell0);
						double valueWidthPoi = 0;
						if (strContents != null && !strContents.isEmpty()) {
							AttributedString as = new AttributedString(strContents);
							copyAttributes(font, as, 0, strContents.length());
							FontRenderContext frc = new FontRenderContext(null, true, true);
							TextLayout layout = new TextLayout(as.getIterator(), frc);
							valueWidthPoi = layout.getBounds().getWidth() / 5.89;
						}
						// Lines needed is the whole number of widths the text spans plus one; e.g.
						// text width 30 over a merged width of 12 gives 3 lines, and with a
						// default row height of 15 that is 3 × 14 = 42 points.
						float mergedCellNeededHeight = (int) (valueWidthPoi / mergedWidthInPoi) + 1;
						mergedCellNeededHeight *= (sheet.getDefaultRowHeightInPoints() - 1);
						if (mergedCellNeededHeight > mergedHeightInPoints) {
							XSSFRow row2Set = sheet.getRow(merged.getLastRow());
							float current = row2Set.getHeightInPoints();
							if(current == defaultRowHeightInPoints)
								current -= 1;
							// diff is the height of every row of the region except the last, so
							// the last row is set to make the total reach the needed height; e.g.
							// two default rows count as 28 < 42, diff is 28 − 14 = 14, and the
							// last row becomes 28, giving 14 + 28 = 42.
							float diff = mergedHeightInPoints - current;
							row2Set.setHeightInPoints(mergedCellNeededHeight - diff);
						}
					}
				}
			}
		} catch (SheetPointException e) {
			ExceptionDialog.showMessage(e);
		}
	}

	/**
	 * Selects Z combination i in the exportable, writes its Z row, asks the view to place column
	 * headers shifted right by the row-header column count and row headers shifted down by the
	 * header row count, then fills the value grid where the two header areas meet. Returns the
	 * column count, or -1 when a cell aborted the export.
	 */
	private int addSheetZCombination(ExcelExportable exportable, int i, int zCombLength,
			ExcelSheetPoint insertionSP, ExcelReusableComponents ercs, int rowHeaderSizeX, XSSFSheet sheet,
			XSSFDataValidationHelper helper, boolean putNullsAs0, boolean allValues, boolean doNotAlterValues)
			throws SheetPointException {

		exportable.setZCombination(i);
		// Z labels
		insertionSP.down();
		if (zCombLength > 1)
			insertionSP.down();
		putZAxisInfo(insertionSP, exportable);
		// column labels
		if (zCombLength == 1)
			insertionSP.down();
		// initialPoint is the top-left corner of the header area; clones are handed to the views
		// so their header placement does not move the insertion cursor.
		ExcelSheetPoint initialPoint = insertionSP.clone();
		ExcelSheetPoint left = initialPoint.clone();
		left.setCol((short) (left.getCol() + exportable.getRowHeaderColumnCount()));
		exportable.getExportableView().prepareExcelColumnsHeaderAt(left, ercs, exportable.getMapperDataCollector());

		ExcelSheetPoint up = initialPoint.clone();
		int topHeaderSizeY = exportable.getColumnHeaderRowCount();
		up.setRow(up.getRow() + topHeaderSizeY);
		exportable.getExportableView().prepareExcelRowsHeaderAt(up, ercs, exportable.getMapperDataCollector());

		// Built once per exporter from the Swing table colours, falling back to white when the
		// look and feel provides none, and shared by every later sheet.
		if (evenStyle == null) {
			Color c = UIManager.getColor("Table.background");
			if (c == null)
				c = Color.WHITE;
			Color even = UIManager.getColor("Table.alternateRowColor");
			if (even == null)
				even = Color.WHITE;
			XSSFColor xssfColorEven = new XSSFColor(even);

			evenStyle = wb.createCellStyle();

			evenStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
			evenStyle.setFillForegroundColor(xssfColorEven);
			evenStyle.setVerticalAlignment(VerticalAlignment.CENTER);
			evenStyle.setBorderLeft(BorderStyle.THIN);
			evenStyle.setBorderRight(BorderStyle.THIN);

			oddStyle = wb.createCellStyle();
			oddStyle.setBorderLeft(BorderStyle.THIN);
			oddStyle.setBorderRight(BorderStyle.THIN);
			oddStyle.setVerticalAlignment(VerticalAlignment.CENTER);

			XSSFColor xssfColorBlack = new XSSFColor(Color.BLACK);
			oddStyleX = wb.createCellStyle();
			// The hatched style is the odd style plus top and bottom borders and a black thick
			// backward-diagonal fill; the even variant is an identical clone.
			oddStyleX.cloneStyleFrom(oddStyle);
			oddStyleX.setBorderTop(BorderStyle.THIN);
			oddStyleX.setBorderBottom(BorderStyle.THIN);
			oddStyleX.setFillForegroundColor(xssfColorBlack);
			oddStyleX.setFillPattern(FillPatternType.THICK_BACKWARD_DIAG);

			evenStyleX = wb.createCellStyle();
			evenStyleX.cloneStyleFrom(oddStyleX);

			evenStyleCenter = wb.createCellStyle();
			evenStyleCenter.setBorderLeft(BorderStyle.THIN);
			evenStyleCenter.setBorderRight(BorderStyle.THIN);
			evenStyleCenter.setAlignment(HorizontalAlignment.CENTER);
			evenStyleCenter.setFillPattern(FillPatternType.SOLID_FOREGROUND);
			evenStyleCenter.setFillForegroundColor(xssfColorEven);

			oddStyleCenter = wb.createCellStyle();
			oddStyleCenter.setBorderLeft(BorderStyle.THIN);
			oddStyleCenter.setBorderRight(BorderStyle.THIN);
			oddStyleCenter.setAlignment(HorizontalAlignment.CENTER);
		}
		if (fontLink == null) {
			fontLink = wb.createFont();
			fontLink.setColor(new XSSFColor(Color.BLUE));
			fontLink.setUnderline(Font.U_SINGLE);
		}

		// values
		ExcelSheetPoint sp = initialPoint.clone().right(rowHeaderSizeX).down(topHeaderSizeY);
		short columnSp = sp.getCol();
		// calculations
		AutoCalculationProcessor calculator = null;
		// A calculator exists only in the two subtotal submodes; without one, no cell counts as a
		// calculation in addSheetCell.
		if (fg.getSubmode() == ExcelExportModeValueMode.SUBTOTAL_A
				|| fg.getSubmode() == ExcelExportModeValueMode.SUBTOTAL_B)
			calculator = AutoCalculationProcessor.create(this.ipdp.getDTS());

		TableModel tModel = exportable.getTableModel();
		int rows = tModel.getRowCount();
		int columns = tModel.getColumnCount();
		// Progress spans all combinations: a 10 × 4 table with 3 combinations gives a total of
		// 120, and combination 1 starts counting at 40.
		int total = (rows * columns) * zCombLength;
		int counter = (rows * columns) * i;
		DTSLoadingBarInterface dlbi = AppContext.getBar();

		// optimize Inline-HTML/Text/Binary
		HashMap<MapperContext, MapperContext> htreusable = new HashMap<MapperContext, MapperContext>();

		// One reuse map per Z combination, shared by every addCellMapping call for the cells of
		// this table.
		for (int row = 0; row < rows; row++) {
			// Each row restarts at the first value column, since addSheetCell moves the cursor
			// right after every cell.
			sp.setCol(columnSp);
			for (int column = 0; column < columns; column++) {
				int res = addSheetCell(tModel, row, column, calculator, exportable.getSelectedRole(), sp, sheet,
						helper, putNullsAs0, allValues, doNotAlterValues, htreusable);
				if (res == -1)
					return -1;
				counter++;
				ExportCommon.updateLoadingBar(dlbi, counter, sheet.getSheetName(), i, zCombLength, total);

			}
			sp.down();
		}
		// borders for last line
		sp.up();
		// The row loop leaves the cursor one row below the grid, so it steps back up and to the
		// first value column to give the last row a bottom border.
		sp.setCol(columnSp);
		for (int i2 = 0; i2 < columns; i2++) {
			CellStyle cs = sp.getOrCreateCell().getCellStyle();
			if (bottomStyles == null)
				bottomStyles = new HashMap<CellStyle, XSSFCellStyle>();
			// Styles are cached by the cell's current style, so every cell sharing that style in
			// the last row gets the same bordered clone.
			XSSFCellStyle astyle = bottomStyles.get(cs);
			if (astyle == null) {
				astyle = wb.createCellStyle();
				astyle.cloneStyleFrom(sp.getOrCreateCell().getCellStyle());
				astyle.setBorderBottom(BorderStyle.THIN);
				bottomStyles.put(cs, astyle);
			}
			sp.getCell().getCell().setCellStyle(astyle);

			sp.right();
		}
		// The next Z combination or the next view on this sheet continues from the last value row,
		// in column index 1.
		insertionSP.setCol((short) 1);
		insertionSP.setRow(sp.getRow());
		return columns;
	}

	/**
	 * Writes one table cell at the cursor and moves the cursor one column right; returns -1 to
	 * abort the whole export, else 0. The table value is either a fact use, another non-null
	 * object written as text, or nothing, which gets the hatched style.
	 */
	private int addSheetCell(TableModel tModel, int row, int column, AutoCalculationProcessor calculator,
			XBRLRoleType selectedRole, ExcelSheetPoint sp, XSSFSheet sheet, XSSFDataValidationHelper helper,
			boolean putNullsAs0, boolean allValues, boolean doNotAlterValues,
			Map<MapperContext, MapperContext> htreusable) throws SheetPointAccessException {

		Object value = tModel.getValueAt(row, column);
		// An empty fact use is handled as no value at all, so its cell ends up hatched.
		if (value instanceof XBRLFactUse) {
			if (((XBRLFactUse) value).isEmpty())
				value = null;
		}
		// isNullXBRLFactUse marks a use whose fact is absent; isNonNullResult marks a position
		// with something to show. Together they pick the formatted empty slot near the end of this
		// method, written content, or the hatched style.
		boolean isNullXBRLFactUse = false;
		boolean isNonNullResult = false;
		XMLElementDefinition ed = null;
		if (value instanceof XBRLFactUse) {
			XBRLFactUse factUse = (XBRLFactUse) value;
			isNonNullResult = true;
			XBRLFact f = factUse.getFact();
			String whatToDo = "cellContent"; //$NON-NLS-1$
			ed = factUse.getUse().getItem();
			XBRLItem item = ed instanceof XBRLItem ? (XBRLItem) ed : null;
			int roleCode = selectedRole.getCode();
			// For a calculable item the role code is replaced by the calculator's role code, which
			// the CalculationPolynomial below is built from.
			boolean isCalculation = item != null && calculator != null && calculator.isCalculable(item, roleCode);
			if (isCalculation)
				roleCode = calculator.getCalculationRoleCode(item, roleCode);
			XBRLContext c = null;
			XBRLUnit u = null;
			XBRLFactsList fl = null;
			if (f == null)
				isNullXBRLFactUse = true;
			else {
				if (f instanceof XBRLFactTuple) {
					XSSFRichTextString rt = new XSSFRichTextString("Tuple"); //$NON-NLS-1$
					sp.getOrCreateCell().setCellValue(rt);
					sp.getOrCreateCell().setCellStyle(sp.getRow() % 2 == 0 ? oddStyleCenter : evenStyleCenter);
				} else if (f instanceof XBRLFactItem) {
					c = ((XBRLFactItem) f).getContext();
					fl = f.getParentXBRLFactsList();
					XBRLUnit fu = null;
					if (f instanceof XBRLFactNonNumeric) {
						// Non-numeric fact
						switch (mode) {
						case VALUE:
							// The text is taken in this order: the extensible enumeration
							// processor for enumerable types, then a value-space provider claiming
							// the element, then the QName in Clark notation without prefix for
							// QName-derived types, else the fact's plain string value.
							String strValue;
							if (f.getElementDefinition().getType().isEnumerable()) {
								ExtensibleEnumerationsProcessor eep = (ExtensibleEnumerationsProcessor) f
										.getContainer().getProcessor("ExtensibleEnumerations"); //$NON-NLS-1$
								strValue = eep.getStringValueFromQNameValue(f.getQNameValue());

							} else {
								IValueSpaceProvider xbp;
								if (null != (xbp = isValueSpace(f))) {
									strValue = xbp.getStringValueFromQNameValue(f.getNodeName(), f.getQNameValue());
								} else {
									if (f.getElementDefinition().getType()
											.isDerivedFrom(XBRLXSDTypeDefinition.QNameItemType)) {
										strValue = XMLTools.jClarkNoPrefix(f.getQNameValue());
									} else {
										strValue = f.getStringValue();
									}
								}
							}

							boolean isBase64 = ((XBRLFactNonNumeric) f).isBase64();
							// Base64 values are never counted as long text; e.g. an 800-character
							// base64 value becomes a .bin file, while an 800-character plain value
							// becomes a note file.
							boolean isExternalDocument = strValue.length() >= minCharsExternalDocument && !isBase64;
							boolean isHTML = ((XBRLFactNonNumeric) f).isEncodedHTML();
							// whatToDo tells the mapper how to read the cell back: base64 stays
							// "cellContent", HTML becomes "readHTML", long plain text "readFile";
							// in every one of these cases the cell holds a link to the companion
							// file named in it.
							if (isHTML || isExternalDocument || isBase64) {
								whatToDo = "readFile"; //$NON-NLS-1$
								if (isBase64)
									whatToDo = "cellContent"; //$NON-NLS-1$
								else if (isHTML)
									whatToDo = "readHTML"; //$NON-NLS-1$
								// create link and set value
								XSSFHyperlink hL = wb.getCreationHelper().createHyperlink(HyperlinkType.FILE);
								String fileName = null;
								String aux = null;
								String aux2 = null;
								// HTML and long-text files share notesCounter; the document prefix
								// and closing tag are added only when "<html>" or "</html>" are
								// missing, checked case-insensitively, so a full document is
								// written unchanged.
								if (isHTML) {
									// built from notesCounter
									fileName = NOTE_FILE_NAME + notesCounter + ".html"; //$NON-NLS-1$
									if (!strValue.toLowerCase().contains("<html>")) //$NON-NLS-1$
										aux = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"/>"; //$NON-NLS-1$
									if (!strValue.toLowerCase().contains("</html>")) //$NON-NLS-1$
										aux2 = "</html>"; //$NON-NLS-1$
									notesCounter++;
								} else if (isExternalDocument) {
									// built from notesCounter
									fileName = NOTE_FILE_NAME + notesCounter + ".html"; //$NON-NLS-1$
									notesCounter++;
								} else if (isBase64) {
									// built from binaryCounter
									fileName = BINARY_FILE_NAME + binaryCounter + ".bin"; //$NON-NLS-1$
									binaryCounter++;
								}
								hL.setAddress(fileName);
								sp.getOrCreateCell().setHyperlink(hL);
								XSSFRichTextString rt = new XSSFRichTextString(fileName);
								rt.applyFont(fontLink);
								sp.getOrCreateCell().setCellValue(rt);
								// write file
								if (!isHTML && !isExternalDocument) {
									if (isBase64) {
										File target = new File(targetFileURI.resolve(fileName));
										try (FileOutputStream fileoutputstream = new FileOutputStream(target);) {
											Base64BinaryValue b64v = new Base64BinaryValue(strValue);
											byte[] fileContent = b64v.getBinaryValue();
											fileoutputstream.write(fileContent, 0, fileContent.length);
										} catch (IOException | XPathException e) {
										}
									}
								} else {
									// HTML or long text goes to a separate file
									File fileHandle = new File(targetFileURI.resolve(fileName));
									try (Writer wr = new BufferedWriter(new OutputStreamWriter(
											new FileOutputStream(fileHandle), StandardCharsets.UTF_8));) {
										wr.write((aux != null ? aux : "") + strValue + (aux2 != null ? aux2 : "")); //$NON-NLS-1$ //$NON-NLS-2$
									} catch (IOException e) {
									}
								}
							} else {
								XSSFRichTextString rt = new XSSFRichTextString(strValue);
								sp.getOrCreateCell().setCellValue(rt);
							}
							break;
						case FUNCTION:
							try {
								// The formula comes from XBRLFilter using the database session;
								// when none can be built the user is asked whether to go on: No
								// discards the workbook and aborts, Yes leaves this cell empty and
								// continues.
								String bigDecFormula = XBRLFilter.createExcelFunction((XBRLFactItem) f,
										db.getSession());
								if (bigDecFormula != null) {
									sp.getOrCreateCell().setCellFormula(bigDecFormula);
								} else {
									int res = JOptionPane.showConfirmDialog(
											getInstancePaneDataProvider().getFrameForDialogs(),
											"Cannot generate formula for cell " + sp.toString() //$NON-NLS-1$
													+ ".\nMake sure the XBRL report is stored in the Database.\nContinue?", //$NON-NLS-1$
											"ERROR in formula", JOptionPane.YES_NO_OPTION); //$NON-NLS-1$
									if (res == JOptionPane.NO_OPTION) {
										wb = null;
										return -1;
									}
								}
							} catch (RuntimeException e) {
								ExceptionDialog.showMessage(e);
								return -1;
							}
							break;
						default:
							break;
						}
						// Non-numeric cells take the plain row-parity style in either mode.
						sp.getOrCreateCell().setCellStyle(sp.getRow() % 2 == 0 ? oddStyle : evenStyle);
					} else if (f instanceof XBRLFactNumeric) {
						// Numeric fact
						// changes units (converting is the first that must be done)
						XBRLFactNumeric fn = (XBRLFactNumeric)f;
						// Unit conversion has to come before scaling; both follow the unit
						// editor's current settings.
						if (getInstancePaneDataProvider().getUnitEditor().isConvertUnits())
							fn = getInstancePaneDataProvider().getUnitConverter().convertUnit(fn, getInstancePaneDataProvider().getUnitEditor(), true);
						// changes scale (second)
						if (getInstancePaneDataProvider().getUnitEditor().isScaleValues())
							fn = getInstancePaneDataProvider().getUnitConverter().scaleValue(fn, getInstancePaneDataProvider().getUnitEditor());
						u = fn.getUnit();
						switch (mode) {
						case VALUE:
							// In the pure submode, calculable items get no value written; every
							// other case writes "nil", the decimal value or the fraction value.
							if (fg.getSubmode() != ExcelExportModeValueMode.PUREEXCELEXPORT || !isCalculation) {
								if (fn.isNil())
									sp.getOrCreateCell().setCellValue("nil"); //$NON-NLS-1$
								else {
									if (fn.isNumber()) {
										final double scaledValue = fn.getNonFractionValue(doNotAlterValues);
										sp.getOrCreateCell().setCellValue(scaledValue);
									} else {
										// fraction
										sp.getOrCreateCell().setCellValue(fn.getFractionValue());
									}
								}
							}
							break;
						case FUNCTION:
							try {
								String bigDecFormula = XBRLFilter.createExcelFunction((XBRLFactItem) f,
										db.getSession());
								if (bigDecFormula != null) {
									sp.getOrCreateCell().setCellFormula(bigDecFormula);
								} else {
									int res = JOptionPane.showConfirmDialog(
											getInstancePaneDataProvider().getFrameForDialogs(),
											"Cannot generate formula for cell " + sp.toString() //$NON-NLS-1$
													+ ".\nMake sure the XBRL report is stored in the Database.\nContinue?", //$NON-NLS-1$
											"ERROR in formula", JOptionPane.YES_NO_OPTION); //$NON-NLS-1$
									if (res == JOptionPane.NO_OPTION) {
										wb = null;
										return -1;
									}
								}

							} catch (RuntimeException e) {
								ExceptionDialog.showMessage(e);
								return -1;
							}
							break;
						default:
							break;
						}
						Map<Object, XSSFCellStyle> styles = sp.getRow() % 2 == 0 ? stylesOdd : stylesEven;
						// Local key with value equality on unit and percent flag, so every cell
						// with the same unit and percent kind in a row parity shares one style.
						class UnitAndPureIndicatorClass {
							XBRLUnit u;
							boolean isPure;
							public UnitAndPureIndicatorClass(XBRLUnit u, boolean isPure) {
								this.u = u;
								this.isPure = isPure;
							}
							@Override
							public int hashCode() {
								final int prime = 31;
								int result = 1;
								result = prime * result + (isPure ? 1231 : 1237);
								result = prime * result + ((u == null) ? 0 : u.hashCode());
								return result;
							}
							@Override
							public boolean equals(Object obj) {
								if (this == obj)
									return true;
								if (obj == null)
									return false;
								if (getClass() != obj.getClass())
									return false;
								UnitAndPureIndicatorClass other = (UnitAndPureIndicatorClass) obj;
								if (isPure != other.isPure)
									return false;
								if (u == null) {
									if (other.u != null)
										return false;
								} else if (!u.equals(other.u))
									return false;
								return true;
							}
							
						}
						UnitAndPureIndicatorClass	upic = new UnitAndPureIndicatorClass(u, fn.isPercent());
						XSSFCellStyle style = styles.get(upic);
						if (style == null) {
							style = wb.createCellStyle();
							style.cloneStyleFrom(sp.getRow() % 2 == 0 ? oddStyle : evenStyle);
							DataFormat fmt = wb.createDataFormat();
							// The unit text becomes a literal suffix of the number format: a unit
							// string U yields #,##0.00 "U", while percentages use 0.00% instead.
							String strUnit = UnitToString.getUnitString(u, item);
							if (fn.isPercent())
								style.setDataFormat(fmt.getFormat("0.00%")); //$NON-NLS-1$
							else
								style.setDataFormat(fmt.getFormat("#,##0.00 \"" + strUnit + "\"")); //$NON-NLS-1$ //$NON-NLS-2$
							styles.put(upic, style);
						}
						sp.getOrCreateCell().setCellStyle(style);
					}
				}

				// footnotes
				Iterator footIt = f.getFromRelationships(
						f.getContainer().getStaticArcroleTypeByURI("http://www.xbrl.org/2003/arcrole/fact-footnote")); //$NON-NLS-1$
				// Footnotes come from fact-footnote arcs of any fact, tuples included; their HTML
				// is flattened to text and shown as a cell comment anchored one column wide and
				// three rows tall.
				if (footIt.hasNext()) {
					FootnoteSet fs = new FootnoteSet();
					while (footIt.hasNext()) {
						XBRLRelationship rel = (XBRLRelationship) footIt.next();
						fs.add((XBRLResource) rel.getTo());
					}
					Drawing<?> patriarch = sheet.createDrawingPatriarch();
					ClientAnchor anchor = wb.getCreationHelper().createClientAnchor();
					anchor.setCol1(sp.getCol());
					anchor.setCol2(sp.getCol() + 1);
					anchor.setRow1(sp.getRow());
					anchor.setRow2(sp.getRow() + 3);
					Comment comment = patriarch.createCellComment(anchor);
					comment.setString(wb.getCreationHelper()
							.createRichTextString(TextTools.htmlToText(fs.toString())));
					sp.getOrCreateCell().setCellComment(comment);
				}
			}
			// Calculation formulas are registered only for calculable items, which needs the
			// subtotal calculator; context, unit and facts list missing from the fact are taken
			// from the use, and all three must exist.
			if ((fg.getSubmode() != ExcelExportModeValueMode.VALUE)
					&& (fg.getSubmode() != ExcelExportModeValueMode.PUREEXCELEXPORT) && isCalculation && item != null) {
				CalculationPolynomial cp = new CalculationPolynomial(item, roleCode);
				if (!cp.isEmpty()) {
					if (c == null)
						c = factUse.getNewContext();
					if (u == null)
						u = factUse.getUnit();
					if (fl == null)
						fl = factUse.getParent();
					if (c != null && u != null && fl != null) {
						PCUEqual pcup = new PCUEqual(fl, c, u);
						fg.addFormula(sp, pcup, cp);
					}
				}
			}
			// Only when a mapper collector was given: list and enumeration types get drop-down
			// validations before the cell is registered for mapping.
			if (isCollectingMappings()) {
				ExcelSheetPoint spmd = sp.clone();
				if (item != null && item.getType().isList()) {
					XSSFDataValidationConstraint dvc = defineOrGetListValidation(item.getType().getName(),
							item.getType().filterList(null), helper);
					if (dvc != null) {
						DataValidation dv = helper.createValidation(dvc, sp.toCellRangeAddressList());
						dv.setShowErrorBox(true);
						dv.setEmptyCellAllowed(true);
						dv.setSuppressDropDownArrow(true);
						sheet.addValidationData(dv);
					}
				}
				if (item != null && item.getType().isEnumerable()) {
					XSSFDataValidationConstraint dvc = defineOrGetListValidationExn(item.getQName(),
							item.getExtensibleEnumerationValues(), helper);
					if (dvc != null) {
						DataValidation dv = helper.createValidation(dvc, sp.toCellRangeAddressList());
						dv.setShowErrorBox(true);
						dv.setEmptyCellAllowed(true);
						dv.setSuppressDropDownArrow(true);
						sheet.addValidationData(dv);
						// For enumerations the mapping points at the VLOOKUP helper on the Lists
						// sheet, which turns the chosen label into its QName text.
						spmd = createExtensibleEnumerationFormula(item.getQName(), sp);
					}
				}
				// Value-space members are adapted to DecoratedQName; plain values are wrapped with
				// their text parsed as a QName and the item's QName as decoration.
				final IValueSpaceProvider xbp = item != null ? isValueSpace(item.getQName()) : null;
				if (xbp != null) {
					final Iterator vsi = xbp.getValueSpace(item.getQName());
					Iterator<DecoratedQName> biri = new Iterator<DecoratedQName>() {
						@Override
						public boolean hasNext() {
							return vsi.hasNext();
						}
						@Override
						public DecoratedQName next() {
							DecorableValue b = (DecorableValue) vsi.next();
							if (b instanceof DecoratedQName)
								return (DecoratedQName) b;
							else
								return new DecoratedQName(XMLTools.jClarkNoPrefix(new QName(b.getText())), item.getQName());
						}
					};
					XSSFDataValidationConstraint dvc = defineOrGetListValidationExn(item.getQName(),biri, helper);
					if (dvc != null) {
						DataValidation dv = helper.createValidation(dvc, sp.toCellRangeAddressList());
						dv.setShowErrorBox(true);
						dv.setEmptyCellAllowed(true);
						dv.setSuppressDropDownArrow(true);
						sheet.addValidationData(dv);
						spmd = createExtensibleEnumerationFormula(item.getQName(), sp);
					}

				}
				// A mapping configuration error is shown and aborts the export.
				try {
					getMapperDataCollector().addCellMapping(factUse, spmd, whatToDo, 
						allValues, htreusable);
				} catch (MapConfigurationFileException e) {
					ExceptionDialog.showMessage(e);
					return -1;
				}
			}
			// In the IGNORE and subtotal submodes every fact use with a complete context, unit and
			// facts list has its cell position recorded, so generated formulas can refer to it.
			if ((fg.getSubmode() != ExcelExportModeValueMode.VALUE)
					&& (fg.getSubmode() != ExcelExportModeValueMode.PUREEXCELEXPORT)) {
				if (c == null)
					c = factUse.getNewContext();
				if (u == null)
					u = factUse.getUnit();
				if (fl == null)
					fl = factUse.getParent();
				if (c != null && u != null && fl != null) {
					PCUEqual pcup = new PCUEqual(fl, c, u);
					fg.addCellMapping(item, pcup, sp);
				}
			}
		} else if (value != null) {
			// populate with the text of the non-null value
			isNonNullResult = true;
			// Any other table value, such as header text inside the grid, is written as its
			// toString text.
			XSSFRichTextString rt = new XSSFRichTextString(value.toString());
			sp.getOrCreateCell().setCellValue(rt);
		}

		// A slot for a fact that does not exist: numeric items get a numeric cell with #,##0.00,
		// set to 0 only when putNullsAs0; date, time and dateTime items get numeric cells with
		// ISO-style formats; other types keep the plain row style.
		if (isNullXBRLFactUse && isNonNullResult) {
			XSSFCellStyle style = sp.getRow() % 2 == 0 ? oddStyle : evenStyle;
			sp.getOrCreateCell().setCellStyle(style);
			if (ed != null) {
				XBRLXSDTypeDefinition ti = ed.getType();
				if (ti != null) {
					if (ti.isNumeric()) {
						Map<Object, XSSFCellStyle> styles = sp.getRow() % 2 == 0 ? stylesOdd : stylesEven;
						XSSFCellStyle ncs = styles.get("NumericCell"); //$NON-NLS-1$
						if (ncs == null) {
							ncs = wb.createCellStyle();
							ncs.cloneStyleFrom(sp.getRow() % 2 == 0 ? oddStyle : evenStyle);
							ncs.setDataFormat(wb.createDataFormat().getFormat("#,##0.00")); //$NON-NLS-1$
							styles.put("NumericCell", ncs); //$NON-NLS-1$
						}
						sp.getOrCreateCell().setCellType(CellType.NUMERIC);
						sp.getOrCreateCell().setCellStyle(ncs);
						if (putNullsAs0)
							sp.getOrCreateCell().setCellValue(0);
					} else {
						// date is tested before time and dateTime, so a type derived from
						// dateItemType gets the date-only format.
						if (ti.isDerivedFrom(XBRLXSDTypeDefinition.dateItemType)) {
							Cell cx = sp.getOrCreateCell();
							cx.setCellType(CellType.NUMERIC);
							Map<Object, XSSFCellStyle> styles = sp.getRow() % 2 == 0 ? stylesOdd : stylesEven;
							XSSFCellStyle ncs = styles.get(XBRLXSDTypeDefinition.dateItemType);
							if (ncs == null) {
								ncs = wb.createCellStyle();
								ncs.cloneStyleFrom(sp.getRow() % 2 == 0 ? oddStyle : evenStyle);
								DataFormat fmt = wb.createDataFormat();
								SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT); // ISO-8601
								String excelFormatPattern = DateFormatConverter.convert(Locale.ROOT, sdf);
								ncs.setDataFormat(fmt.getFormat(excelFormatPattern));
								styles.put(XBRLXSDTypeDefinition.dateItemType, ncs);
							}
							cx.setCellStyle(ncs);
						} else if (ti.isDerivedFrom(XBRLXSDTypeDefinition.timeItemType)) {
							Cell cx = sp.getOrCreateCell();
							cx.setCellType(CellType.NUMERIC);
							Map<Object, XSSFCellStyle> styles = sp.getRow() % 2 == 0 ? stylesOdd : stylesEven;
							XSSFCellStyle ncs = styles.get(XBRLXSDTypeDefinition.timeItemType);
							if (ncs == null) {
								ncs = wb.createCellStyle();
								ncs.cloneStyleFrom(sp.getRow() % 2 == 0 ? oddStyle : evenStyle);
								DataFormat fmt = wb.createDataFormat();
								SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.ROOT); // ISO-8601
								String excelFormatPattern = DateFormatConverter.convert(Locale.ROOT, sdf);
								ncs.setDataFormat(fmt.getFormat(excelFormatPattern));
								styles.put(XBRLXSDTypeDefinition.timeItemType, ncs);
							}
							cx.setCellStyle(ncs);
						} else if (ti.isDerivedFrom(XBRLXSDTypeDefinition.dateTimeItemType)) {
							Cell cx = sp.getOrCreateCell();
							cx.setCellType(CellType.NUMERIC);
							Map<Object, XSSFCellStyle> styles = sp.getRow() % 2 == 0 ? stylesOdd : stylesEven;
							XSSFCellStyle ncs = styles.get(XBRLXSDTypeDefinition.dateTimeItemType);
							if (ncs == null) {
								ncs = wb.createCellStyle();
								ncs.cloneStyleFrom(sp.getRow() % 2 == 0 ? oddStyle : evenStyle);
								DataFormat fmt = wb.createDataFormat();
								String excelFormatPattern = DateFormatConverter.convert(Locale.ROOT,
										"yyyy-MM-dd HH:mm:ss"); // just ISO date plus ISO time //$NON-NLS-1$
								ncs.setDataFormat(fmt.getFormat(excelFormatPattern));
								styles.put(XBRLXSDTypeDefinition.dateTimeItemType, ncs);
							}
							cx.setCellStyle(ncs);
						}
					}
				}
			}
		}

		// Positions with no value at all get the hatched style.
		if (!isNonNullResult) {
			XSSFCellStyle style = sp.getRow() % 2 == 0 ? oddStyleX : evenStyleX;
			sp.getOrCreateCell().setCellStyle(style);
		}
		// The cursor moves right after every cell, including empty ones, so columns stay aligned.
		sp.right();
		return 0;
	}

	/**
	 * Looks up by the fact's element name; a null fact gives null.
	 */
	private IValueSpaceProvider isValueSpace(XBRLFact f) {
		if (f != null)
			return isValueSpace(f.getNodeName());
		return null;
	}

	/**
	 * The provider list is built on the first call; the first provider claiming the element name
	 * wins, in the order the DTS lists its processors.
	 */
	private IValueSpaceProvider isValueSpace(QName nodeName) {
		if (!valueSpaceProviersComputed) {
			computeValueSpaceProviders();
			valueSpaceProviersComputed = true;
		}
		for (IValueSpaceProvider xbp : (Iterable<IValueSpaceProvider>) (Iterable) GeneralIterable
				.asIterator(valueSpaceProviders.iterator()))
			if (xbp.isValueSpace(nodeName))
				return xbp;
		return null;
	}

	/**
	 * With no DTS the list stays empty, so no element is treated as having a value space until
	 * endWorkbook resets the flag.
	 */
	private void computeValueSpaceProviders() {
		DTSContainer dts = getInstancePaneDataProvider().getDTS();
		if (dts != null) {
			for (XBRLPlugInProcessor p : (Iterable<XBRLPlugInProcessor>) (Iterable) GeneralIterable
					.asIterator(dts.getProcessors()))
				if (p instanceof IValueSpaceProvider)
					valueSpaceProviders.add((IValueSpaceProvider) p);
		}
	}

	/**
	 * Copies the cell font into AWT text attributes for measuring; SIZE is added without a range,
	 * so it covers the whole string.
	 */
	private static void copyAttributes(Font font, AttributedString as, int startIdx, int endIdx) {
		as.addAttribute(TextAttribute.FAMILY, font.getFontName(), startIdx, endIdx);
		as.addAttribute(TextAttribute.SIZE, Float.valueOf(font.getFontHeightInPoints()));
		if (font.getBold())
			as.addAttribute(TextAttribute.WEIGHT, TextAttribute.WEIGHT_BOLD, startIdx, endIdx);
		if (font.getItalic())
			as.addAttribute(TextAttribute.POSTURE, TextAttribute.POSTURE_OBLIQUE, startIdx, endIdx);
		if (font.getUnderline() == Font.U_SINGLE)
			as.addAttribute(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON, startIdx, endIdx);
	}

	/**
	 * Writes a VLOOKUP from the mapped cell into the label/QName range at the next helper cell
	 * below the list, returning a clone of that helper cell. With no list recorded for the name,
	 * the mapped cell itself is returned. The finally block moves the stored helper point down for
	 * the next cell, after the clone was taken.
	 */
	private ExcelSheetPoint createExtensibleEnumerationFormula(QName nodeName, ExcelSheetPoint mappedSp)
			throws SheetPointAccessException {

		ExcelSheetPoint sp = htFormulaRow.get(nodeName);
		if (sp == null)
			return mappedSp;
		try {
			String s = "VLOOKUP(" + mappedSp.toString() + "," + htFormulaRange.get(nodeName) + //$NON-NLS-1$ //$NON-NLS-2$
					",2,false)"; //$NON-NLS-1$
			sp.getOrCreateCell().setCellFormula(s);
			return sp.clone();
		} finally {
			htFormulaRow.put(nodeName, sp.down(1));
		}
	}

	/**
	 * Writes labels in the current list column and their QName text, or the label when there is no
	 * QName, in the next column, defines a named range over the labels and records the helper
	 * point and lookup range for createExtensibleEnumerationFormula; later calls for the same
	 * QName reuse the cached constraint.
	 */
	private XSSFDataValidationConstraint defineOrGetListValidationExn(QName nodeName, Iterator<DecoratedQName> list,
			XSSFDataValidationHelper helper) {
		XSSFDataValidationConstraint dvc = htValidations.get(nodeName);
		if (dvc != null)
			return dvc;
		XSSFSheet listSheet = getListsSheet();
		int dataRow = 2;
		// Data starts at row index 2, the third row; with 4 entries the rows used are 3 to 6,
		// dataRow ends at 6 and the range reads $3 to $6.
		for (DecoratedQName ai : (Iterable<DecoratedQName>) (Iterable) GeneralIterable.asIterator(list)) {
			XSSFRow r = listSheet.getRow(dataRow);
			if (r == null)
				r = listSheet.createRow(dataRow);
			XSSFCell c = r.createCell(currentValidationListColumn);
			XSSFCell c2 = r.createCell(currentValidationListColumn + 1);
			c.setCellValue(ai.getText());
			if (ai.getQname() != null)
				c2.setCellValue(XMLTools.jClarkNoPrefix(ai.getQname()));
			else
				c2.setCellValue(ai.getText());
			dataRow++;
		}
		XSSFName listItem = wb.createName();
		// The name is prefix, underscore, local part, with hyphens in the prefix replaced; e.g.
		// prefix "my-tax" and local "Colour" give "my_tax_Colour".
		String listNameString = nodeName.getPrefix().replace("-", "_") + "_" + nodeName.getLocalPart(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		listItem.setNameName(listNameString);
		listItem.setRefersToFormula("Lists!$" + ExcelSheetPoint.shortToChars((short) currentValidationListColumn) //$NON-NLS-1$
				+ "$3:$" + ExcelSheetPoint.shortToChars((short) currentValidationListColumn) + "$" + dataRow); //$NON-NLS-1$ //$NON-NLS-2$
		// Helper formulas start two rows past dataRow, below the list.
		htFormulaRow.put(nodeName,
				new ExcelSheetPoint("Lists", listSheet, dataRow + 2, (short) currentValidationListColumn)); //$NON-NLS-1$
		htFormulaRange.put(nodeName,
				"Lists!$" + ExcelSheetPoint.shortToChars((short) currentValidationListColumn) + "$3:$" //$NON-NLS-1$ //$NON-NLS-2$
						+ ExcelSheetPoint.shortToChars((short) (currentValidationListColumn + 1)) + "$" + dataRow); //$NON-NLS-1$
		// The drop-down refers to the named range rather than to the cells directly.
		dvc = (XSSFDataValidationConstraint) helper.createFormulaListConstraint(listNameString);
		currentValidationListColumn += 3;
		htValidations.put(nodeName, dvc);
		return dvc;
	}

	/**
	 * Single-column variant keyed by the type name: values only, no helper formula range,
	 * advancing the list column by two.
	 */
	private XSSFDataValidationConstraint defineOrGetListValidation(QName definition, Iterator<String> list,
			XSSFDataValidationHelper helper) {
		XSSFDataValidationConstraint dvc = htValidations.get(definition);
		if (dvc != null)
			return dvc;
		XSSFSheet listSheet = getListsSheet();
		int dataRow = 2;
		for (String ai : (Iterable<String>) (Iterable) GeneralIterable.asIterator(list)) {
			XSSFRow r = listSheet.getRow(dataRow);
			if (r == null)
				r = listSheet.createRow(dataRow);
			XSSFCell c = r.createCell(currentValidationListColumn);
			c.setCellValue(ai);
			dataRow++;
		}
		XSSFName listItem = wb.createName();
		String listNameString = definition.getPrefix().replace("-", "_") + "_" + definition.getLocalPart(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		listItem.setNameName(listNameString);
		listItem.setRefersToFormula("Lists!$" + ExcelSheetPoint.shortToChars((short) currentValidationListColumn) //$NON-NLS-1$
				+ "$3:$" + ExcelSheetPoint.shortToChars((short) currentValidationListColumn) + "$" + dataRow); //$NON-NLS-1$ //$NON-NLS-2$
		dvc = (XSSFDataValidationConstraint) helper.createFormulaListConstraint(listNameString);
		currentValidationListColumn += 2;
		htValidations.put(definition, dvc);
		return dvc;
	}

	/**
	 * Created on first use and hidden so validation sources stay out of view.
	 */
	private XSSFSheet getListsSheet() {
		XSSFSheet listSheet;
		listSheet = wb.getSheet("Lists"); //$NON-NLS-1$
		if (listSheet == null) {
			listSheet = wb.createSheet("Lists"); //$NON-NLS-1$
			int index = wb.getSheetIndex(listSheet);
			wb.setSheetHidden(index, true);
		}
		return listSheet;
	}

	/**
	 * Mapping collection is on only when a collector was passed to the constructor and endWorkbook
	 * has not yet nulled it.
	 */
	public boolean isCollectingMappings() {
		return mdc != null;
	}

	public MapperDataCollector getMapperDataCollector() {
		return mdc;
	}

	/**
	 * In this class PUREEXCELEXPORT and VALUE record no formulas or cell positions, and
	 * PUREEXCELEXPORT also leaves calculable values out; IGNORE records cell positions; SUBTOTAL_A
	 * and SUBTOTAL_B also create the calculator and register calculation formulas.
	 */
	public static enum ExcelExportModeValueMode {

		PUREEXCELEXPORT, IGNORE, VALUE, SUBTOTAL_A, SUBTOTAL_B
	}

	/**
	 * VALUE writes fact values into cells; FUNCTION writes formulas built by XBRLFilter from the
	 * database session.
	 */
	public static enum ExcelExportMode {

		VALUE, FUNCTION
	}

}

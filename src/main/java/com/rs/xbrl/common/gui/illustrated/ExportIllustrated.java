/*
 * Builds an Apache POI XLSX workbook that lays out a loaded XBRL DTS, with one sheet for each
 * selected arcrole. For an ordinary arcrole, doExport collects base sets by role and writes a
 * table of hyperlinks to each section. For each role it then writes a section row, a column
 * header, and rows produced by recurseShowTree and showDataRow walking each tree root. For label
 * and reference arcroles, exploreColumns first turns each distinct label role/language pair, or
 * each reference part name, into its own column. A special virtual arcrole makes doExport list
 * formula assertions instead, grouped by document and name, with their severity and message. The
 * mode flags, column table and indent style caches are instance fields that doExport sets for each
 * sheet and the helpers read, so the helpers only work inside a doExport run.
 */
package com.rs.xbrl.common.gui.illustrated;

import com.elbeno.xbrl.dts.DTSExplorer;
import com.elbeno.xbrl.dts.XBRLTreeNode;
import com.elbeno.xbrl.dts.XBRLTreeRoot;
import com.elbeno.xbrl.gui.basic.ExceptionDialog;
import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.Platform;
import com.elbeno.xbrl.om.XMLFragment;
import com.elbeno.xbrl.om.assertions.XBRLAssertion;
import com.elbeno.xbrl.om.errors.XBRLAssertionResult;
import com.elbeno.xbrl.om.exLinks.DTSBase;
import com.elbeno.xbrl.om.exLinks.DTSBaseSet;
import com.elbeno.xbrl.om.exLinks.GenericLinkbase;
import com.elbeno.xbrl.om.exLinks.LabelLinkbase;
import com.elbeno.xbrl.om.exLinks.ReferenceLinkbase;
import com.elbeno.xbrl.om.exLinks.XBRLRelationship;
import com.elbeno.xbrl.om.exLinks.XBRLResource;
import com.elbeno.xbrl.om.exLinks.XBRLlrrAndRelationshipConstraints;
import com.elbeno.xbrl.om.formula.XBRLFormulaProcessor;
import com.elbeno.xbrl.om.formula.errors.XBRLMessageContext;
import com.elbeno.xbrl.om.formula.errors.XBRLResultMessage;
import com.elbeno.xbrl.om.formula.errors.XFValidationException;
import com.elbeno.xbrl.om.taxonomy.XBRLArcroleType;
import com.elbeno.xbrl.om.taxonomy.XBRLElementDefinition;
import com.elbeno.xbrl.om.taxonomy.XBRLRoleAndArcroleTypes;
import com.elbeno.xbrl.om.taxonomy.XBRLRoleType;
import com.elbeno.xbrl.om.taxonomy.XBRLUsedOn;
import com.elbeno.xbrl.om.taxonomy.XMLElementDefinition;
import com.elbeno.xbrl.tools.excel.ExcelSheetPoint;
import com.elbeno.xbrl.uitools.TypeWrapper;
import com.elbeno.xbrl.util.GeneralIterable;
import com.elbeno.xbrl.util.XMLTools;
import com.elbeno.xbrl.util.workbooks.InvalidSheetPointException;
import com.elbeno.xbrl.util.workbooks.SheetPointAccessException;
import com.rs.lic.LicenseVerificationException;
import com.rs.xbrl.common.gui.PaneDataProvider;
import com.rs.xbrl.common.gui.XBRLRoleTypeWrapper;

import java.awt.Color;
import java.net.URI;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import javax.xml.namespace.QName;

import org.apache.poi.common.usermodel.Hyperlink;
import org.apache.poi.common.usermodel.HyperlinkType;
import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFColor;
import org.apache.poi.xssf.usermodel.XSSFCreationHelper;
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Keeps the arcrole list between calls; most other fields are rewritten for each sheet while
 * doExport runs.
 */
@SuppressWarnings("deprecation")
public class ExportIllustrated {

	/**
	 * When this value is in the arcrole list, compared by string equality, doExport writes a sheet
	 * of formula assertions for it instead of relationships.
	 */
	public final static String SPECIAL_URI_TO_EXPORT_ASSERTIONS="http://www.reportingstandard.com/virtualrole/exportillustrated/assertions";
	/**
	 * Localised description of the special URI, looked up once when the class is loaded.
	 */
	public final static String SPECIAL_URI_TO_EXPORT_ASSERTIONS_DESCRIPTION=Messages.getString("ExportIllustrated.exportAssertionsDescription");

	private static final String FONT_ARIAL_UNICODE_MS = "Arial Unicode MS"; //$NON-NLS-1$

	/**
	 * Supplies the DTS, the label languages and the parent frame for error dialogs.
	 */
	private PaneDataProvider app;
	/**
	 * Reference part names that getReference leaves out; the constructor fills in IssueDate, URI
	 * and URIDate in the 2006 reference namespace.
	 */
	private HashSet<QName> ignoreParts=new HashSet<QName>();
	/**
	 * Arcroles to export, one sheet each, in insertion order; it starts with parent-child only.
	 */
	private LinkedList<String> arcroles=new LinkedList<String>();
	/**
	 * Stays true until the first addArcrole call, which drops the default parent-child entry, so
	 * callers replace the default rather than extend it.
	 */
	private boolean resetArcroles=true;

	/**
	 * Maps a column key to its column slot on label and reference sheets; a key is a reference
	 * part QName or a label role/language string from prepareKey. Insertion order is kept, so
	 * iterating the values gives columns in the order exploreColumns found them. It is cleared at
	 * the start of each sheet.
	 */
	private LinkedHashMap<Object, ColInfo> colTable=new LinkedHashMap<>();
	/**
	 * colNumber is the 0-based slot and equals the table size at the moment the key was first
	 * added; colTitle is the header text.
	 */
	private static class ColInfo {
		int colNumber;
		String colTitle;
	}

	/**
	 * Set for each sheet, true for concept-reference or element-reference. The recursive helpers
	 * read it, and it changes both the layout and how rows are counted.
	 */
	private boolean bIsReference=false;
	/**
	 * Set for each sheet, true for concept-label or element-label; in this mode all labels of a
	 * concept share one row.
	 */
	private boolean bIsLabel=false;

	/**
	 * Numbers the sheet names when several arcroles are exported; it is incremented after every
	 * sheet is created.
	 */
	private int sheetNumber=1;

	/**
	 * Row styles keyed by indent level. doExport sets level 0, and showDataRow clones other levels
	 * on demand, so each level's style is created once and reused by later rows.
	 */
	private HashMap<Short, CellStyle> evenStylesByIndent=new HashMap<>();
	private HashMap<Short, CellStyle> oddStylesByIndent=new HashMap<>();

	/**
	 * Seeds the ignored reference parts and the default arcrole.
	 */
	public ExportIllustrated(PaneDataProvider app) {
		this.app=app;

		///////////////////////////////////////////////////////////////////////////////
		// Clean references
		///////////////////////////////////////////////////////////////////////////////
		ignoreParts.add(new QName("http://www.xbrl.org/2006/ref", "IssueDate")); //$NON-NLS-1$ //$NON-NLS-2$
		ignoreParts.add(new QName("http://www.xbrl.org/2006/ref", "URI")); //$NON-NLS-1$ //$NON-NLS-2$
		ignoreParts.add(new QName("http://www.xbrl.org/2006/ref", "URIDate")); //$NON-NLS-1$ //$NON-NLS-2$		

		arcroles.add("http://www.xbrl.org/2003/arcrole/parent-child"); //$NON-NLS-1$
	}

	/**
	 * The first call clears the default list, and duplicates are dropped. For example, calling it
	 * twice with concept-label gives a single concept-label sheet and no parent-child sheet.
	 */
	public void addArcrole(String arcrole) {
		if (resetArcroles) {
			resetArcroles=false;
			arcroles.clear();
		}
		if (!arcroles.contains(arcrole)) {
			arcroles.add(arcrole);
		}
	}

	/**
	 * Returns a new workbook with one sheet per arcrole. If a sheet point cannot be resolved or
	 * accessed, it shows an error dialog, stops the loop and returns null.
	 */
	public XSSFWorkbook doExport() {
		String title;

		XSSFWorkbook wb = new XSSFWorkbook();

		XSSFCreationHelper helper = wb.getCreationHelper();
		XSSFSheet sheet = null;
		int row;
		ExcelSheetPoint point;

		// Creator and subject come from the license verifier; if a feature can't be read, the
		// exception message is stored instead and the export goes on.
		String name="";
		try {
			name=Platform.getVerifier().getFeature("Name");
		} catch (LicenseVerificationException e) {
			name=e.getMessage();
		}

		String company="";
		try {
			company=Platform.getVerifier().getFeature("Company");
		} catch (LicenseVerificationException e) {
			company=e.getMessage();
		}

		String sheetName=Messages.getString("ExportIllustrated.SheetName");

		// Keywords mark evaluation output; if verification fails, the exception message goes into
		// the keywords instead.
		try {
			if (!Platform.getVerifier().isProductionLicense()) {
				wb.getProperties().getCoreProperties().setKeywords("(Evaluation license)"); //$NON-NLS-1$
			}
		} catch (LicenseVerificationException e) {
			wb.getProperties().getCoreProperties().setKeywords(e.getMessage());
		}
		wb.getProperties().getCoreProperties().setCreator(name);
		wb.getProperties().getCoreProperties().setSubjectProperty(company);
		wb.getProperties().getCoreProperties().setTitle(sheetName);
		wb.getProperties().getCoreProperties().setDescription(Messages.getString("ExportIllustrated.GeneratedWith")); //$NON-NLS-1$

		Cell titleCell=null;
		Cell labelCell=null;

		///////////////////////////////////////////////////////////////////////////////
		// Hyperlink style
		///////////////////////////////////////////////////////////////////////////////
		XSSFCellStyle hlinkStyle = wb.createCellStyle();
		XSSFFont hlinkFont = wb.createFont();
		hlinkFont.setUnderline(XSSFFont.U_SINGLE);
		hlinkFont.setFontName("Microsoft Sans Serif"); //$NON-NLS-1$
		hlinkFont.setFontHeightInPoints((short)11);
		hlinkFont.setColor(IndexedColors.BLUE.getIndex());
		hlinkStyle.setFont(hlinkFont);

		///////////////////////////////////////////////////////////////////////////////
		// Title style
		///////////////////////////////////////////////////////////////////////////////
		XSSFCellStyle titleStyle = wb.createCellStyle();
		XSSFFont titleFont = wb.createFont();
		titleFont.setFontName("Verdana"); //$NON-NLS-1$
		titleFont.setBold(true);
		titleFont.setFontHeightInPoints((short)24);
		titleFont.setColor(IndexedColors.GREY_40_PERCENT.getIndex());
		titleStyle.setFont(titleFont);

		///////////////////////////////////////////////////////////////////////////////
		// Section style
		///////////////////////////////////////////////////////////////////////////////
		XSSFColor sectionColor=new XSSFColor(new Color(179, 8, 56));

		// Section rows use white text on a solid dark red fill; column headers below use a darker
		// red with bold text.
		XSSFCellStyle sectionStyle = wb.createCellStyle();
		XSSFFont sectionFont = wb.createFont();
		sectionFont.setFontName("Verdana"); //$NON-NLS-1$
		sectionFont.setFontHeightInPoints((short)9);
		sectionFont.setColor(IndexedColors.WHITE.getIndex());
		sectionStyle.setFillForegroundColor(sectionColor);
		sectionStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
		sectionStyle.setFont(sectionFont);

		///////////////////////////////////////////////////////////////////////////////
		// Column header style
		///////////////////////////////////////////////////////////////////////////////
		XSSFColor headerColor=new XSSFColor(new Color(135, 3, 39));
		XSSFCellStyle columnHeaderStyle = wb.createCellStyle();
		XSSFFont columnHeaderFont = wb.createFont();
		columnHeaderFont.setFontName(FONT_ARIAL_UNICODE_MS);
		columnHeaderFont.setBold(true);
		columnHeaderFont.setFontHeightInPoints((short)8);
		columnHeaderFont.setColor(IndexedColors.WHITE.getIndex());
		columnHeaderStyle.setFillForegroundColor(headerColor);
		columnHeaderStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
		columnHeaderStyle.setFont(columnHeaderFont);


		///////////////////////////////////////////////////////////////////////////////
		// Even row style
		///////////////////////////////////////////////////////////////////////////////
		short currentIndent=0;
		// The thin white borders make cells in the grey rows look separated by gaps.
		XSSFColor white=new XSSFColor(new Color(255, 255, 255));
		XSSFColor lightGrey=new XSSFColor(new Color(238, 238, 238));
		XSSFCellStyle evenRowStyle = wb.createCellStyle();
		XSSFFont evenRowFont = wb.createFont();
		evenRowFont.setFontName(FONT_ARIAL_UNICODE_MS);
		evenRowFont.setFontHeightInPoints((short)8);
		evenRowFont.setColor(IndexedColors.BLACK.getIndex());
		evenRowStyle.setFillForegroundColor(lightGrey);
		evenRowStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
		evenRowStyle.setBottomBorderColor(white);
		evenRowStyle.setLeftBorderColor(white);
		evenRowStyle.setRightBorderColor(white);
		evenRowStyle.setTopBorderColor(white);
		evenRowStyle.setBorderRight(BorderStyle.THIN);
		evenRowStyle.setBorderBottom(BorderStyle.THIN);
		evenRowStyle.setBorderTop(BorderStyle.THIN);
		evenRowStyle.setBorderLeft(BorderStyle.THIN);
		evenRowStyle.setFont(evenRowFont);
		// Level 0 is re-seeded here with this workbook's style; showDataRow adds the indented
		// levels.
		evenStylesByIndent.put((short)0, evenRowStyle);

		///////////////////////////////////////////////////////////////////////////////
		// Odd row style
		///////////////////////////////////////////////////////////////////////////////
		XSSFColor oddLightGrey=new XSSFColor(new Color(238, 238, 238));
		XSSFCellStyle oddRowStyle = wb.createCellStyle();
		XSSFFont oddRowFont = wb.createFont();
		oddRowFont.setFontName(FONT_ARIAL_UNICODE_MS);
		oddRowFont.setFontHeightInPoints((short)8);
		oddRowFont.setColor(IndexedColors.BLACK.getIndex());
		oddRowStyle.setFillForegroundColor(oddLightGrey);
		oddRowStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
		oddRowStyle.setBottomBorderColor(white);
		oddRowStyle.setLeftBorderColor(white);
		oddRowStyle.setRightBorderColor(white);
		oddRowStyle.setTopBorderColor(white);
		oddRowStyle.setBorderRight(BorderStyle.THIN);
		oddRowStyle.setBorderBottom(BorderStyle.THIN);
		oddRowStyle.setBorderTop(BorderStyle.THIN);
		oddRowStyle.setBorderLeft(BorderStyle.THIN);
		oddRowStyle.setFont(oddRowFont);
		oddStylesByIndent.put((short)0, oddRowStyle);
		//////////////////////////////////////////////////////////////////////////
		
		for (String arcrole : arcroles) {
			///////////////////////////////////////////////////////////////////////////////
			// Sheet settings
			///////////////////////////////////////////////////////////////////////////////
			String currentSheetName=sheetName+(arcroles.size()>1 ? " "+sheetNumber : ""); //$NON-NLS-1$ //$NON-NLS-2$
			
			// With two arcroles the sheets get the base name plus " 1" and " 2"; with one arcrole
			// there is no suffix. Gridlines are hidden so that only fills and borders show.
			sheet=wb.createSheet(currentSheetName);
			sheet.setDisplayGridlines(false);
			sheetNumber++;

			// The 2008 element-label and element-reference cases are also kept in local flags
			// because they change header text and column offsets; the combined flags are the ones
			// the helpers share.
			boolean bIsArcroleReference="http://xbrl.org/arcrole/2008/element-reference".equals(arcrole); //$NON-NLS-1$
			bIsReference="http://www.xbrl.org/2003/arcrole/concept-reference".equals(arcrole) || bIsArcroleReference; //$NON-NLS-1$

			boolean bIsArcroleLabel="http://xbrl.org/arcrole/2008/element-label".equals(arcrole); //$NON-NLS-1$
			bIsLabel="http://www.xbrl.org/2003/arcrole/concept-label".equals(arcrole) || bIsArcroleLabel; //$NON-NLS-1$

			// exploreColumns rebuilds the columns for each sheet.
			colTable.clear();		

			try {
				///////////////////////////////////////////////////////////////////////////////
				// Title of content
				///////////////////////////////////////////////////////////////////////////////
				titleCell=new ExcelSheetPoint(currentSheetName+"!C3", wb).getOrCreateCell(); //$NON-NLS-1$
				// The title goes in C3; the arcrole URI is appended only when there are several
				// sheets.
				title=Messages.getString("ExportIllustrated.Content")+(arcroles.size()>1 ? " "+arcrole : ""); //$NON-NLS-1$ //$NON-NLS-2$
				titleCell.setCellValue(title);
				titleCell.setCellStyle(titleStyle);

				DTSContainer dts=app.getDTS();
				
				int linkRow;
				if (arcrole.equals(SPECIAL_URI_TO_EXPORT_ASSERTIONS)) {
					/**
					 * Export assertions
					 */
					XBRLFormulaProcessor formulaProcessor=(XBRLFormulaProcessor)dts.getProcessor("XBRLFormula"); //$NON-NLS-1$
					// Groups assertions by containing document URI, then by friendly name. The
					// TreeMap sorts names within a document; assertions with the same name share
					// one list in processor order.
					HashMap<URI,TreeMap<String,Collection<XBRLAssertion>>> assertions=new HashMap<>();
					Collection<XBRLAssertion> sections;
					TreeMap<String,Collection<XBRLAssertion>> names;
					URI documentURI;
					String friendlyName;
					for (XBRLAssertion assertion : formulaProcessor.getAssertions()) {
						documentURI=assertion.getContainerDocumentURI();
						names=assertions.get(documentURI);
						if (names==null) {
							names=new TreeMap<>();
							assertions.put(documentURI, names);
						}
						friendlyName=assertion.getFriendlyName(1024);
						sections=names.get(friendlyName);
						if (sections==null) {
							sections=new LinkedList<>();
							names.put(friendlyName, sections);
						}
						sections.add(assertion);
					}
					
					int linkTitlePos;
					// Hyperlinks go from C4 down, one per document, and sections start at row 6
					// plus the document count. For example, with 2 documents the links sit in C4
					// and C5, rows 6 and 7 stay empty, and the first section starts at row 8.
					row=6+assertions.keySet().size();
					linkRow=4;
					for (Map.Entry<URI, TreeMap<String,Collection<XBRLAssertion>>> entry : assertions.entrySet()) {
						documentURI=entry.getKey();

						// Write link
						linkTitlePos=linkRow;
						// The link points at the current row, which is where this document's first
						// section row is about to be written.
						labelCell=new ExcelSheetPoint(currentSheetName+"!C"+linkTitlePos, wb).getOrCreateCell(); //$NON-NLS-1$
						labelCell.setCellValue(documentURI.toString());
						Hyperlink link = helper.createHyperlink(HyperlinkType.DOCUMENT);
						link.setAddress("'"+currentSheetName+"'!B"+row); //$NON-NLS-1$ //$NON-NLS-2$
						labelCell.setHyperlink((org.apache.poi.ss.usermodel.Hyperlink)link);
						labelCell.setCellStyle(hlinkStyle);
						linkRow++;						

						for (Map.Entry<String, Collection<XBRLAssertion>> assertionSection : entry.getValue().entrySet()) {
							// This key is the friendly name from the grouping above.
							String targetNamespace=assertionSection.getKey();
							
							// Section row: the document URI in B, a filled empty cell in C, the
							// name in D.
							point=new ExcelSheetPoint(currentSheetName+"!B"+row, wb); //$NON-NLS-1$
							labelCell=point.getOrCreateCell();
							labelCell.setCellStyle(sectionStyle);
							labelCell.setCellValue(documentURI.toString());

							point.right();
							point.getOrCreateCell().setCellStyle(sectionStyle);
							
							point.right();
							labelCell=point.getOrCreateCell();
							labelCell.setCellStyle(sectionStyle);
							labelCell.setCellValue(targetNamespace);
							row++;

							// firstAssertion gives one column header row per name group. pos
							// restarts at 0 for each group, so the first row of a group always
							// takes the style from oddStylesByIndent.
							boolean firstAssertion=true;
							short pos=0;
							for (XBRLAssertion assertion : assertionSection.getValue()) {
								int colPos=0;

								///////////////////////////////////////////////////////////////////////////////
								// Header
								///////////////////////////////////////////////////////////////////////////////
								if (firstAssertion) {
									firstAssertion=false;
									point=new ExcelSheetPoint(currentSheetName+"!B"+row, wb);
									
									labelCell=point.getOrCreateCell();
									labelCell.setCellValue(Messages.getString("ExportIllustrated.Code"));
									labelCell.setCellStyle(columnHeaderStyle);

									colPos++;
									labelCell=point.clone().right(colPos).getOrCreateCell();
									labelCell.setCellValue(Messages.getString("ExportIllustrated.Name"));
									labelCell.setCellStyle(columnHeaderStyle);

									colPos++;
									labelCell=point.clone().right(colPos).getOrCreateCell();
									labelCell.setCellValue(Messages.getString("ExportIllustrated.Expression"));
									labelCell.setCellStyle(columnHeaderStyle);

									colPos++;
									labelCell=point.clone().right(colPos).getOrCreateCell();
									labelCell.setCellValue(Messages.getString("ExportIllustrated.Severity"));
									labelCell.setCellStyle(columnHeaderStyle);

									colPos++;
									labelCell=point.clone().right(colPos).getOrCreateCell();
									labelCell.setCellValue(Messages.getString("ExportIllustrated.Variables"));
									labelCell.setCellStyle(columnHeaderStyle);

									colPos++;
									labelCell=point.clone().right(colPos).getOrCreateCell();
									labelCell.setCellValue(Messages.getString("ExportIllustrated.ErrorMessage"));
									labelCell.setCellStyle(columnHeaderStyle);
									
									colPos=0;
									row++;
								}

								XSSFCellStyle style=null;
								// pos 0, 2, 4 take the odd map and pos 1, 3 the even map;
								// currentIndent stays 0 for assertions.
								if (pos % 2 == 0) {
									style=(XSSFCellStyle)oddStylesByIndent.get(currentIndent);
								}
								else {
									style=(XSSFCellStyle)evenStylesByIndent.get(currentIndent);
								}
								
								String label=assertion.getLabel();
								String foi=XBRLResource.getResourceIdentifier(assertion);
								String expression=assertion.getExpression();
								Collection<QName> colnames=assertion.getBindableVariableNames();
								
								// Starts as WARNING. The 2016 severity arcrole and then the 2022
								// one may override it from the first relationship's target name,
								// so the 2022 value wins when both give one. An unrecognised code
								// leaves the current value.
								String severity="WARNING";
								if (dts.isAssertionSeverityLoadedInDTS()) {
									// get(0) takes the first arcrole type listed for this URI.
									Iterator<XBRLRelationship> relSeverity=assertion.getFromRelationships((XBRLArcroleType)dts.getArcroleType("http://xbrl.org/arcrole/2016/assertion-unsatisfied-severity").get(0)); //$NON-NLS-1$
									if (relSeverity.hasNext()) {
										QName code=relSeverity.next().getTo().getNodeName();
										if (XBRLAssertionResult.SeverityError.equals(code)) {
											severity="ERROR";
										}
										if (XBRLAssertionResult.SeverityWarning.equals(code)) {
											severity="WARNING";
										}
										if (XBRLAssertionResult.SeverityOK.equals(code)) {
											severity="MESSAGE";
										}
									}
								}
								if (dts.isAssertionSeverity2_0LoadedInDTS()) {
									Iterator<XBRLRelationship> relSeverity=assertion.getFromRelationships((XBRLArcroleType)dts.getArcroleType("http://xbrl.org/arcrole/2022/assertion-unsatisfied-severity").get(0)); //$NON-NLS-1$
									if (relSeverity.hasNext()) {
										QName code=relSeverity.next().getTo().getNodeName();
										if (XBRLAssertionResult.SeverityError2_0.equals(code)) {
											severity="ERROR";
										}
										if (XBRLAssertionResult.SeverityWarning2_0.equals(code)) {
											severity="WARNING";
										}
										if (XBRLAssertionResult.SeverityOK2_0.equals(code)) {
											severity="MESSAGE";
										}
									}
								}
								
								// message
								String errorMessage=Messages.getString("ExportIllustrated.NoErrorMessageSet"); //$NON-NLS-1$
								
								// Only the first unsatisfied-message relationship is used.
								Object messageOrResource=null;
								Iterator<XBRLRelationship> rels=assertion.getFromRelationships(assertion.getProcessor().getAssertionUnsatisfiedMessageArcroleType());

								if (rels.hasNext()) {
									messageOrResource=rels.next().getTo();

									// message as a resource
									if (!(messageOrResource instanceof XBRLResultMessage) && messageOrResource instanceof XBRLResource && ((XMLFragment)messageOrResource).getXPath().evaluateBoolean("self::schema-element(_rs__msg:message)")) { //$NON-NLS-1$
										// A plain resource that passes the message element test is
										// wrapped as an XBRLResultMessage.
										try {
											messageOrResource=new XBRLResultMessage(assertion.getProcessor(), (XBRLResource)messageOrResource);
										}
										catch (XFValidationException e) { 
											// not a valid message; the default text is kept
										}
									}

									// The message text replaces the default only when the
									// assertion also implements XBRLMessageContext.
									if (messageOrResource instanceof XBRLResultMessage && (Object)assertion instanceof XBRLMessageContext) {
										errorMessage=((XBRLResultMessage)messageOrResource).getStringValue();
									}
								}

								///////////////////////////////////////////////////////////////////////////////
								// Write details
								///////////////////////////////////////////////////////////////////////////////
								point=new ExcelSheetPoint(currentSheetName+"!B"+row, wb); //$NON-NLS-1$

								// Detail columns B to G follow the header order: label, resource
								// identifier, expression, severity, variables, message. colPos was
								// reset to 0 after the header.
								labelCell=point.getOrCreateCell();
								labelCell.setCellValue(label);
								labelCell.setCellStyle(style);
								
								colPos++;
								labelCell=point.clone().right(colPos).getOrCreateCell();
								labelCell.setCellValue(foi);
								labelCell.setCellStyle(style);

								colPos++;
								labelCell=point.clone().right(colPos).getOrCreateCell();
								labelCell.setCellValue(expression);
								labelCell.setCellStyle(style);

								colPos++;
								labelCell=point.clone().right(colPos).getOrCreateCell();
								labelCell.setCellValue(severity);
								labelCell.setCellStyle(style);

								colPos++;
								labelCell=point.clone().right(colPos).getOrCreateCell();
								labelCell.setCellStyle(style);
								// Variable names are converted to javax QNames and then joined
								// into one string.
								labelCell.setCellValue(XMLTools.qnamesToString(colnames.stream().map(e -> XMLTools.javaxQName(e)).collect(Collectors.toList())));
								
								colPos++;
								labelCell=point.clone().right(colPos).getOrCreateCell();
								labelCell.setCellStyle(style);
								labelCell.setCellValue(errorMessage);
								row++;
								
								pos++;
							}
							// Four blank rows separate one name group from the next.
							row+=4;
						}
					}
					// Widths are in 1/256 of a character: 24*32 = 768 gives column 0 a
					// three-character margin, and 50*100 = 5000 gives column 1 about 19.5
					// characters.
					sheet.setColumnWidth(0, 24*32);
					sheet.setColumnWidth(1, 50*100);
					sheet.setColumnWidth(2, 16*1600);
					sheet.setColumnWidth(3, 16054);
					sheet.setColumnWidth(4, 3500);
					sheet.setColumnWidth(5, 5706);
					sheet.setColumnWidth(6, 11702);

					
					// Moves to the next arcrole without running the relationship layout.
					continue;
				}
				else {
					/**
					 * Export the relationships of the arcrole
					 */
					DTSExplorer explorer=new DTSExplorer(dts);

					// Base sets keyed by role wrapper; the TreeMap puts sections in the wrapper's
					// sort order, and a role that is found again replaces the earlier base set.
					TreeMap<XBRLRoleTypeWrapper, DTSBaseSet> roleSets=new TreeMap<>();
					Collection<XBRLArcroleType> arcs;
					DTSBase base;
					DTSBaseSet baseSet;

					// Walks every arcrole type with this URI, each of its usedOn element names,
					// and each base (link type and role) that defines a base set for the arc. The
					// set is listed only if at least one relationship's arc element name equals
					// the usedOn QName; the break stops the scan at the first match.
					if (dts!=null) {
						arcs = dts.getArcroleType(arcrole);
						for (XBRLArcroleType arc : arcs) {
							for (XBRLUsedOn usedOn : GeneralIterable.asIterator(arc.getUsedOn())) {
								QName usedOnQName = usedOn.getQName();
								for (QName baseType : GeneralIterable.asIterator(dts.getBaseTypes())) {
									for (XBRLRoleType baseRole : GeneralIterable.asIterator(dts.getBaseRoles(baseType))) {
										if (dts.isBaseDefined(baseType, baseRole)) {
											base = dts.getBase(baseType, baseRole);
											if (base.isBaseSetDefined(arc)) {
												baseSet=base.getBaseSet(arc);
												for (XBRLRelationship relationship : GeneralIterable.asIterator(baseSet.iterator())) { 
													if (relationship.getNodeName().equals(usedOnQName)) {
														roleSets.put(new XBRLRoleTypeWrapper(baseRole, 512, app), baseSet);
														break;
													}
												}	
												// Columns are taken from every base set defined for
												// the arc, whether or not it matched usedOn;
												// colTable ignores keys it has already seen.
												if (bIsReference || bIsLabel) {
													exploreColumns(baseSet);
												}
											}
										}
									}
								}
							}
						}
					}

					int linkTitlePos;
					// Same layout as the assertion sheet, with one hyperlink per role.
					row=6+roleSets.size();
					linkRow=4;
					for (Map.Entry<XBRLRoleTypeWrapper, DTSBaseSet> roleSet : roleSets.entrySet()) {

						// Write link
						linkTitlePos=linkRow;
						labelCell=new ExcelSheetPoint(currentSheetName+"!C"+linkTitlePos, wb).getOrCreateCell(); //$NON-NLS-1$
						labelCell.setCellValue(roleSet.getKey().toString());
						Hyperlink link = helper.createHyperlink(HyperlinkType.DOCUMENT);
						link.setAddress("'"+currentSheetName+"'!B"+row); //$NON-NLS-1$ //$NON-NLS-2$
						labelCell.setHyperlink((org.apache.poi.ss.usermodel.Hyperlink)link);
						labelCell.setCellStyle(hlinkStyle);
						linkRow++;

						// Section row: the wrapper text in B, a filled cell in C, the role URI in
						// D.
						point=new ExcelSheetPoint(currentSheetName+"!B"+row, wb); //$NON-NLS-1$
						labelCell=point.getOrCreateCell();
						labelCell.setCellStyle(sectionStyle);
						labelCell.setCellValue(roleSet.getKey().toString());

						point.right();
						point.getOrCreateCell().setCellStyle(sectionStyle);
						
						point.right();
						labelCell=point.getOrCreateCell();
						labelCell.setCellStyle(sectionStyle);
						labelCell.setCellValue(roleSet.getKey().getRole().getRoleAndArcroleURI());
						
						// Plain trees fill E and F too, so the band covers the Type and References
						// columns.
						if (!bIsReference && !bIsLabel) {
							point.right();
							point.getOrCreateCell().setCellStyle(sectionStyle);
	
							point.right();
							point.getOrCreateCell().setCellStyle(sectionStyle);
						}
						else {
							// Extra labelCell (fake) to give more space to the information
							int maxColumn=bIsLabel && !bIsArcroleLabel ? colTable.size()-1 : colTable.size();
							for (int pos=0; pos<maxColumn; pos++) {
								point.right();
								point.getOrCreateCell().setCellStyle(sectionStyle);
							}
						}
						row++;

						boolean firstElement=true;
						// Each root returned for the base set becomes one tree, or in
						// label/reference mode one block of rows.
						for (XBRLTreeRoot root : explorer.getRoots(roleSet.getValue())) {

							if (firstElement) {
								// references and labels get a single header; other trees get one per root
								firstElement=!bIsReference && !bIsLabel;
								// Header: Prefix in B and Name in C, or Name and URI for element
								// arcroles; Label goes in D except in label mode.
								point=new ExcelSheetPoint(currentSheetName+"!B"+row, wb); //$NON-NLS-1$
								labelCell=point.getOrCreateCell();
								if (bIsArcroleLabel || bIsArcroleReference) {
									labelCell.setCellValue(Messages.getString("ExportIllustrated.Name")); //$NON-NLS-1$
								}
								else {
									labelCell.setCellValue(Messages.getString("ExportIllustrated.Prefix")); //$NON-NLS-1$
								}
								labelCell.setCellStyle(columnHeaderStyle);

								labelCell=point.clone().right().getOrCreateCell();
								if (bIsArcroleLabel || bIsArcroleReference) {
									labelCell.setCellValue(Messages.getString("ExportIllustrated.URI")); //$NON-NLS-1$
								}
								else {
									labelCell.setCellValue(Messages.getString("ExportIllustrated.Name")); //$NON-NLS-1$
								}
								labelCell.setCellStyle(columnHeaderStyle);
								
								if (!bIsLabel) {
									labelCell=point.clone().right(2).getOrCreateCell();
									labelCell.setCellValue(Messages.getString("ExportIllustrated.Label")); //$NON-NLS-1$
									labelCell.setCellStyle(columnHeaderStyle);
								}

								if (bIsArcroleLabel) {
									point.clone().right(2).getOrCreateCell().setCellStyle(columnHeaderStyle);
								}

								// For element arcroles, D holds ID instead; in the element-label
								// case D is styled first and then given the text.
								if (bIsArcroleReference || bIsArcroleLabel) {
									labelCell=point.clone().right(2).getOrCreateCell();
									labelCell.setCellValue(Messages.getString("ExportIllustrated.ID")); //$NON-NLS-1$
								}
								
								// When the arcrole has no constraints or does not link element
								// definitions to element definitions, label/reference sheets get
								// one header per column. The offset from B is 2 for concept-label
								// and 3 otherwise, so concept-label column 0 lands in D. Only this
								// path moves row past the header. Element-to-element arcroles get
								// Type in E and References in F instead.
								XBRLlrrAndRelationshipConstraints.RelationshipConstraints constraints=dts.getLRRAndRelationshipsConstraintsChecker().getRelationshipConstraints(arcrole);
								if (constraints==null || !XBRLElementDefinition.class.isAssignableFrom(constraints.getTargetSuperClass()) || !XBRLElementDefinition.class.isAssignableFrom(constraints.getSourceSuperClass())) {
									if (bIsReference || bIsLabel) {
										for (ColInfo info : colTable.values()) {
											labelCell=point.clone().right(info.colNumber+(bIsLabel && !bIsArcroleLabel ? 2 : 3)).getOrCreateCell(); 
											labelCell.setCellValue(info.colTitle);
											labelCell.setCellStyle(columnHeaderStyle);
										}
	
										row++;
									}
								}
								else {
									labelCell=point.clone().right(3).getOrCreateCell();
									labelCell.setCellValue(Messages.getString("ExportIllustrated.Type")); //$NON-NLS-1$
									labelCell.setCellStyle(columnHeaderStyle);

									labelCell=point.clone().right(4).getOrCreateCell();
									labelCell.setCellValue(Messages.getString("ExportIllustrated.References")); //$NON-NLS-1$
									labelCell.setCellStyle(columnHeaderStyle);
								}
							}

							///////////////////////////////////////////////////////////////////////////////
							// The header has been done, now export the entire tree
							///////////////////////////////////////////////////////////////////////////////
							if (!bIsReference && !bIsLabel) {								
								// Plain trees: the header takes the current row and the tree
								// starts on the next one.
								row++;
							}
							// The root is passed with dry=true and no parent; the returned row
							// count moves row on.
							row+=recurseShowTree(root, (short)0, row, true, null, null, new FixedParams(wb, currentSheetName));
							if (!bIsReference && !bIsLabel) {
								// Four blank rows separate plain trees, while label/reference
								// roots follow each other directly.
								row+=4;
							}
						}						
					}
					// Same units as above, sized for the Prefix, Name, Label, Type and References
					// columns.
					sheet.setColumnWidth(0, 24*32);
					sheet.setColumnWidth(1, 7*230);
					sheet.setColumnWidth(2, 40*320);
					sheet.setColumnWidth(3, 16054);
					sheet.setColumnWidth(4, 18*317);
					sheet.setColumnWidth(5, 11702);
				}
			}
			catch (SheetPointAccessException | InvalidSheetPointException e) {
				// A null workbook tells the caller the export failed.
				ExceptionDialog.showMessage(e, ExceptionDialog.relativePosition(app.getFrameForDialogs()));
				wb=null;
				break;
			}
		}

		return wb;
	}

	/**
	 * Collects into colTable the reference parts and the label role/language
	 * combinations found in the base set; each one becomes a column.
	 * 
	 * @param set
	 */
	private void exploreColumns(DTSBaseSet set) {
		XBRLRelationship relationship;
		XMLFragment xtarget;
		// Looks at every relationship in the set; only targets that are reference or label
		// resources add columns.
		for (Iterator<XBRLRelationship> relationships = set.iterator() ; relationships.hasNext() ;) {
			relationship = relationships.next();
			xtarget = relationship.getTo();
			
			// references

			if ((xtarget instanceof XBRLResource)
					&& (
							ReferenceLinkbase.lbResource.equals(xtarget.getNodeName())
							|| GenericLinkbase.generic_reference_resource.equals(xtarget.getNodeName())
					)) {
				// Each child element of a reference, skipping comments, is a part keyed by QName.
				// For example, parts Name and Number, then Name and Paragraph, give columns 0, 1
				// and 2.
				for (XMLFragment part = xtarget.getFirstChildNoComment() ; part!=null ; part=part.getNextSiblingNoComment()) {
					ColInfo info=colTable.get(part.getNodeName());
					if (info==null) {
						info=new ColInfo();
						// The size before put is the next free slot.
						info.colNumber=colTable.size();
						info.colTitle=XMLTools.qnameToString2(part.getNodeName());
						colTable.put(part.getNodeName(), info);
					}
				}
			}
			else if ((xtarget instanceof XBRLResource)
					&& (
							LabelLinkbase.lbResource.equals(xtarget.getNodeName())
							|| GenericLinkbase.generic_label_resource.equals(xtarget.getNodeName())
					)) {
				
				// labels
				String n=prepareKey((XBRLResource)xtarget);
				
				// Keying by role and language makes each combination its own column; for example,
				// one role in two languages gives two columns.
				ColInfo info=colTable.get(n);
				if (info==null) {
					info=new ColInfo();
					info.colNumber=colTable.size();
					info.colTitle=n;
					colTable.put(n, info);
				}
			}
		}
	}

	/**
	 * Builds "roleURI (lang)", with localised placeholders when the role or language is missing.
	 * exploreColumns builds columns with it and showDataRow looks columns up with it, so both must
	 * produce identical keys.
	 */
	private String prepareKey(XBRLResource resource) {
		String lang=resource.getLang();
		XBRLRoleType role=resource.getRoleType();
		String label=role==null ? Messages.getString("ExportIllustrated.NoRole") : role.getRoleAndArcroleURI(); //$NON-NLS-1$
		label+=" ("+(lang==null ? Messages.getString("ExportIllustrated.NoLang") : lang)+")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		return label;
	}

	/**
	 * Writes a node and its descendants starting at row pos and returns how many rows the caller
	 * should advance. In plain mode each node takes one row, so the result is the subtree size. In
	 * reference mode the dry root writes nothing and each reference takes a row; a concept with 2
	 * references returns 2. In label mode all label children write into the same row.
	 */
	private int recurseShowTree(XBRLTreeNode node, short level, int pos, boolean dry, XMLFragment roleFragment, XBRLTreeNode parent, FixedParams params) throws InvalidSheetPointException, SheetPointAccessException {
		int count=0;

		XBRLTreeNode child;

		XMLFragment fragment=node.getNode();
		// dry is passed on as the source flag, which showDataRow uses to skip the root in
		// label/reference mode.
		showDataRow(fragment, node, roleFragment, parent, params, new ShowDataFixedParams(pos, level, dry));
		// Reads as (!bIsLabel && !bIsReference) || !dry, so a dry root in label/reference mode
		// takes no row.
		if (!bIsLabel && !bIsReference || !dry) {
			count++;
			pos++;
		}

		XBRLTreeNode[] children=node.getChildren();
		int nextCount;
		for (int pos2=0; pos2<children.length; pos2++) {
			child=children[pos2];
			// A child is one level deeper, starts at the current pos, is never dry, and gets this
			// node's fragment as its roleFragment.
			nextCount=recurseShowTree(child, (short)(level+1), pos, false, fragment, node, params);
			// In label mode, child counts are not added, so siblings share one row and fill
			// different columns.
			if (!bIsLabel) {
				count+=nextCount;
				pos+=nextCount;
			}
		}
		// In label mode the dry root always ends with count 0, so each label root advances exactly
		// one row, even when it has no labels.
		if (bIsLabel) {
			if (count==0) {
				return 1;
			}
		}
		return count;
	}

	private QName getFragmentName(XMLFragment fragment) {
		// An element definition gives its declared QName; any other fragment gives its node name.
		return fragment instanceof XMLElementDefinition ? ((XMLElementDefinition)fragment).getQName() : fragment.getNodeName();
	}

	/**
	 * pos is the sheet row, level the tree depth, and source is true only for the root of a walk.
	 */
	private static class ShowDataFixedParams {
		int pos;
		short level;
		boolean source;
		
		public ShowDataFixedParams(int pos, short level, boolean source) {
			this.pos=pos;
			this.level=level;
			this.source=source;
		}
	}

	/**
	 * The workbook and sheet name stay the same for a whole tree walk.
	 */
	private static class FixedParams {
		XSSFWorkbook wb;
		String sheetName;
		
		public FixedParams(XSSFWorkbook wb, String sheetName) {
			this.wb=wb;
			this.sheetName=sheetName;
		}
	}

	private void showDataRow(XMLFragment fragment, XBRLTreeNode node, XMLFragment roleFragment, XBRLTreeNode parent, FixedParams params, ShowDataFixedParams dataFixedParams) throws InvalidSheetPointException, SheetPointAccessException {
		// Skips the root in label/reference mode, because there the row is written by the root's
		// resources.
		if ((!bIsLabel && !bIsReference) || !dataFixedParams.source) {
			// In label/reference mode the row names the concept that owns the resource, not the
			// resource itself.
			QName name = (!bIsLabel && !bIsReference) ? getFragmentName(fragment) : getFragmentName(roleFragment);

			// An even pos uses oddStylesByIndent, the same choice as on assertion rows.
			HashMap<Short, CellStyle> stylesByIndent=dataFixedParams.pos % 2 == 0 ? oddStylesByIndent : evenStylesByIndent;
			XSSFCellStyle rowStyle=(XSSFCellStyle)stylesByIndent.get((short)0);

			// indentation
			XSSFCellStyle indentedRowStyle=(XSSFCellStyle)stylesByIndent.get((short)(!dataFixedParams.source && (bIsLabel || bIsReference) ? dataFixedParams.level-1 : dataFixedParams.level));

			// Label/reference rows look up level-1, so a resource one level below the root gets
			// the unindented level-0 style. A missing level is cloned from the base style with
			// setIndention(level) and cached under level.
			if (indentedRowStyle==null) {
				indentedRowStyle=params.wb.createCellStyle();
				indentedRowStyle.cloneStyleFrom(rowStyle);
				indentedRowStyle.setIndention(dataFixedParams.level);
				stylesByIndent.put(dataFixedParams.level, indentedRowStyle);
			}

			// Row cells start in column B.
			ExcelSheetPoint point=new ExcelSheetPoint(params.sheetName+"!B"+dataFixedParams.pos, params.wb); //$NON-NLS-1$
			Cell labelCell;
			// Role and arcrole type rows show the element name, the URI and the id in B, C and D.
			if ((XBRLRoleType.roleTypeQName.equals(name) || XBRLArcroleType.arcroleTypeQName.equals(name)) && (Object)roleFragment instanceof XBRLRoleAndArcroleTypes) {
				labelCell=point.getOrCreateCell();
				labelCell.setCellStyle(rowStyle);
				labelCell.setCellValue(XMLTools.qnameToString2(name));

				point.right();
				labelCell=point.getOrCreateCell();
				labelCell.setCellStyle(rowStyle);
				labelCell.setCellValue(((XBRLRoleAndArcroleTypes)(Object)roleFragment).getRoleAndArcroleURI());

				point.right();
				labelCell=point.getOrCreateCell();
				labelCell.setCellStyle(rowStyle);
				labelCell.setCellValue(((XBRLRoleAndArcroleTypes)(Object)roleFragment).getId());
			}
			else {
				// Otherwise B gets the prefix, C the local name indented to show depth, and D the
				// label.
				labelCell=point.getOrCreateCell();
				labelCell.setCellStyle(rowStyle);
				labelCell.setCellValue(name.getPrefix());

				point.right();
				labelCell=point.getOrCreateCell();
				labelCell.setCellStyle(indentedRowStyle);
				labelCell.setCellValue(name.getLocalPart());

				if (!bIsLabel) {
					point.right();
					labelCell=point.getOrCreateCell();
					labelCell.setCellStyle(indentedRowStyle);
					// Reference rows show the concept's (parent's) label and plain rows the node's
					// own; only the first label returned for the application's languages is
					// written.
					if (bIsReference) {								
						Collection<String> labels=parent.getLabel(app.getLangs());
						labelCell.setCellValue(labels.iterator().next());
					}
					else {
						Collection<String> labels=node.getLabel(app.getLangs());
						labelCell.setCellValue(labels.iterator().next());
					}
				}
			}

			// Element definitions on plain sheets get their type in E and a summary of their
			// references in F.
			if (((Object)fragment instanceof XBRLElementDefinition) && !bIsLabel && !bIsReference) {
				point.right();
				labelCell=point.getOrCreateCell();
				labelCell.setCellStyle(rowStyle);
				labelCell.setCellValue(getType((XMLElementDefinition)fragment));

				point.right();
				labelCell=point.getOrCreateCell();
				labelCell.setCellStyle(rowStyle);
				labelCell.setCellValue(getReference((XMLElementDefinition)fragment));
			}
			else {
				// Otherwise the constraints of the arcrole of the relationship that reached this
				// node decide whether its target is a resource.
				String arcrole2=node.getWalker().getRelationship().getArcroleType().getRoleAndArcroleURI();
				XBRLlrrAndRelationshipConstraints.RelationshipConstraints constraints=fragment.getContainer().getLRRAndRelationshipsConstraintsChecker().getRelationshipConstraints(arcrole2);
				if (constraints!=null) {									
					if (XBRLResource.class.isAssignableFrom(constraints.getTargetSuperClass())) {
						if (bIsReference) {
							if (fragment instanceof XBRLResource) {
								// For each reference part, every data cell is styled and the part
								// text goes in the part's column; parts with no column are
								// skipped.
								for (XMLFragment part = fragment.getFirstChildNoComment() ; part!=null ; part=part.getNextSiblingNoComment()) {
									for (int pos2=0, max=colTable.size(); pos2<max; pos2++) {
										point.clone().right(pos2+1).getOrCreateCell().setCellStyle(rowStyle);
									}
									
									ColInfo info=colTable.get(part.getNodeName());
									if (info!=null) {
										point.clone().right(info.colNumber+1).getOrCreateCell().setCellValue(part.getStringValue());
									}
								}
							}
						}
						else if (bIsLabel) {
							if (fragment instanceof XBRLResource) {
								// Styles all data cells, then writes the label text in the column
								// for its role and language.
								for (int pos2=0, max=colTable.size(); pos2<max; pos2++) {
									point.clone().right(pos2+1).getOrCreateCell().setCellStyle(rowStyle); 
								}
								String n=prepareKey((XBRLResource)fragment);
								ColInfo info=colTable.get(n);
								if (info!=null) {
									point.clone().right(info.colNumber+1).getOrCreateCell().setCellValue(fragment.getStringValue());
								}
							}
						}
						else {
							// On plain sheets, a resource target is written as the fragment's
							// string form in the next column.
							point.right();
							labelCell=point.getOrCreateCell();
							labelCell.setCellStyle(rowStyle);
							labelCell.setCellValue(fragment.toString());
						}
					}
				}				
			}
		}
	}

	/**
	 * The type text comes entirely from TypeWrapper.parseType.
	 */
	private String getType(XMLElementDefinition fragment) {
		StringBuilder sb=new StringBuilder();
		
		sb.append(TypeWrapper.getInstance().parseType(fragment));

		return sb.toString();
	}

	/**
	 * Summarises concept-reference resources. Kept parts are joined by spaces, and references by
	 * ", "; a reference with no kept part is skipped. For example, Name "IAS", Number "1" and a
	 * URI part give "IAS 1", and adding a reference "IFRS 7" gives "IAS 1, IFRS 7".
	 */
	private String getReference(XMLElementDefinition fragment) {
		StringBuilder sb=new StringBuilder();
		Iterator<XBRLRelationship> rels=fragment.getFromRelationships(fragment.getContainer().getStaticArcroleTypeByURI("http://www.xbrl.org/2003/arcrole/concept-reference")); //$NON-NLS-1$

		Iterator<XMLFragment> parts;
		StringBuilder sb2;
		XMLFragment part;
		while (rels.hasNext()) {
			// Each concept-reference target is cast to a resource.
			parts=((XBRLResource)rels.next().getTo()).getElements();

			sb2=new StringBuilder();
			while (parts.hasNext()) {
				part=parts.next();
				if (ignoreParts.contains(part.getNodeName())) {
					continue;
				}

				if (sb2.length()>0) {
					sb2.append(" ");
				}
				sb2.append(part.getStringValue());
			}

			if (sb2.length()==0) {
				continue;
			}

			if (sb.length()>0) {
				sb.append(", "); //$NON-NLS-1$
			}
			sb.append(sb2);
		}

		return sb.toString();
	}	
}

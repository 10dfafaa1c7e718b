/*
 * Drives File > Export of a viewer or InstanceExpress frame through JMenuFileExport and
 * DlgRequestExportMethod, then reads the written files back with POI, DOM/XPath or the Mapper.
 * viewer() or the editor test sets app and loads REPORT. open() clicks a menu item off the event
 * thread and waits for the export dialog, several() switches it to the list of views, and export()
 * presses OK, fills the AWT file dialog with a path under dir and closes the final message box
 * through answer(). Each test runs with user.home pointed at its own temporary directory, and
 * every window is disposed afterwards.
 */
package com.rs.xbrl.common.gui.export;

import static com.rs.xbrl.testing.GuiTestSupport.find;
import static com.rs.xbrl.testing.GuiTestSupport.onEdt;
import static com.rs.xbrl.testing.GuiTestSupport.showView;
import static com.rs.xbrl.testing.GuiTestSupport.waitForDialog;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elbeno.xbrl.mapper.Mapper;
import com.elbeno.xbrl.om.instance.XBRLFactItem;
import com.elbeno.xbrl.om.instance.XBRLInstance;
import com.rs.xbrl.common.gui.GuiApplication;
import com.rs.xbrl.common.gui.InstanceDocumentPane;
import com.rs.xbrl.express.gui.ExpressTestApp;
import com.rs.xbrl.instance.gui.ViewerTestApp;

import java.awt.Component;
import java.awt.FileDialog;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.math.BigDecimal;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * File &gt; Export of the report programs: the export dialog, as JMenuFileExport opens it in the
 * viewer's frame (and in the editable report pane of InstanceExpress), and the files it writes.
 */
class DlgRequestExportMethodTest {

	/**
	 * The path is relative, so it resolves against the working directory and the tests must run
	 * from the project root.
	 */
	private static final URI REPORT = new File("src/test/resources/xbrl/valid.xbrl").toURI();
	/**
	 * Indexes of the items of JMenuFileExport, passed by open() to getItem.
	 */
	private static final int EXCEL = 0, HTML = 1, IXBRL10 = 2, IXBRL11 = 3;

	/**
	 * A fresh directory per test; it receives the exported files and also serves as user.home
	 * while the test runs.
	 */
	@TempDir
	Path dir;
	/**
	 * Read when the test instance is built, before settings() overrides the property, so close()
	 * can put back the real value.
	 */
	private final String home = System.getProperty("user.home");
	/**
	 * Set by viewer() or the editor test; open() casts it to HasExportMenu, so it must be a Viewer
	 * or an Editor before any dialog is opened.
	 */
	private GuiApplication app;

	/** The viewer's frame with the export menu. */
	static class Viewer extends ViewerTestApp implements HasExportMenu {
		private static final long serialVersionUID = 1L;
	}

	/** The report editor's frame with the export menu, as InstanceExpress. */
	static class Editor extends ExpressTestApp implements HasExportMenu {
		private static final long serialVersionUID = 1L;
	}

	/**
	 * Any file the programs place under user.home during a test lands in the per-test directory
	 * rather than in the real home.
	 */
	@BeforeEach
	void settings() {
		System.setProperty("user.home", dir.toString());
	}

	@AfterEach
	void close() throws Exception {
		// Disposing every window also closes dialogs that a failing test left open, so the next
		// test's waitForDialog cannot find a stale one.
		onEdt(() -> Arrays.stream(Window.getWindows()).forEach(Window::dispose));
		System.setProperty("user.home", home);
	}

	private void viewer() throws Exception {
		// A one-element array lets the lambda run on the event thread hand back the frame it
		// created.
		Viewer[] v = new Viewer[1];
		onEdt(() -> {
			v[0] = new Viewer();
			v[0].setVisible(true);
		});
		app = v[0];
		// The report is loaded from the test thread after the frame is shown.
		v[0].load(REPORT);
	}

	/** Shows a role of the report in a view mode. */
	private void show(String role, int mode) throws Exception {
		InstanceDocumentPane pane = app.getInstanceDocumentPane();
		onEdt(() -> showView(pane, role, mode));
	}

	/** Clicks an item of File &gt; Export and gives the dialog it opens. */
	private DlgRequestExportMethod open(int item) throws Exception {
		// A new menu is built over app each time, so every call opens a fresh dialog.
		JMenuFileExport menu = new JMenuFileExport((HasExportMenu) app);
		// The click is queued with invokeLater so the test thread is not held while it runs and
		// can go on to wait for the dialog.
		SwingUtilities.invokeLater(() -> menu.getItem(item).doClick());
		return (DlgRequestExportMethod) waitForDialog(d -> d instanceof DlgRequestExportMethod);
	}

	private static JButton button(Component root, String text) {
		// Takes the first button whose text matches exactly; get() throws when there is none,
		// which fails the test.
		return find((java.awt.Container) root, JButton.class).stream().filter(b -> text.equals(b.getText())).findFirst().get();
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Polls at most 400 times with 50 ms between checks, about 20 seconds; the assert checks
		// the condition once more so a timeout fails with "timed out".
		for (int i = 0; i < 400 && !condition.getAsBoolean(); i++)
			Thread.sleep(50);
		assertTrue(condition.getAsBoolean(), "timed out");
	}

	/** Chooses "several views" and waits for the views listed. */
	private void several(DlgRequestExportMethod dlg) throws Exception {
		// The radio button is found by its label from Messages, so the test follows the resource
		// bundle rather than a fixed text.
		JRadioButton several = find(dlg.getContentPane(), JRadioButton.class).stream()
				.filter(b -> b.getText().equals(Messages.getString("DlgRequestExportMethod.rdbtnExportMultipleViews.text"))).findFirst().get();
		onEdt(several::doClick);
		JButton ok = button(dlg, Messages.getString("DlgRequestExportMethod.btnOK.text"));
		// The test report has three views; the dialog is ready once all three rows are listed and
		// both the radio button and OK are enabled again.
		waitFor(() -> dlg.getTable().getRowCount() == 3 && several.isEnabled() && ok.isEnabled());
	}

	/** Export, the file (in dir) given in the save dialog, and the message of the end (closed without opening the file). */
	private String export(DlgRequestExportMethod dlg, String file) throws Exception {
		JButton ok = button(dlg, Messages.getString("DlgRequestExportMethod.btnOK.text"));
		// OK opens a file dialog, so the click is queued rather than run through onEdt, which
		// would wait for it.
		SwingUtilities.invokeLater(ok::doClick);
		waitFor(() -> Arrays.stream(Window.getWindows()).anyMatch(w -> w instanceof FileDialog && w.isShowing()));
		FileDialog fd = (FileDialog) Arrays.stream(Window.getWindows()).filter(w -> w instanceof FileDialog && w.isShowing()).findFirst().get();
		Path path = dir.resolve(file);
		onEdt(() -> {
			// The directory is given with a trailing separator and the name on its own, as
			// FileDialog keeps them apart.
			fd.setDirectory(path.getParent() + File.separator);
			fd.setFile(path.getFileName().toString());
			// Hiding the dialog ends its show, leaving the directory and file set above as the
			// choice the export reads.
			fd.setVisible(false);
		});
		// The end message is closed with the button labelled by ExportExcelAction.cancel, that is,
		// without opening the file; its text is returned so tests can check the path it names.
		return answer(Messages.getString("ExportExcelAction.cancel"));
	}

	/** Closes the message box shown with a button and gives its message. */
	private static String answer(String button) throws Exception {
		// Waits for whichever dialog holds a JOptionPane, since the box has no known title.
		JDialog box = waitForDialog(d -> !find(d.getContentPane(), JOptionPane.class).isEmpty());
		JOptionPane p = find(box.getContentPane(), JOptionPane.class).get(0);
		onEdt(() -> button(p, button).doClick());
		// getMessage returns an Object, so String.valueOf turns it into the text shown.
		return String.valueOf(p.getMessage());
	}

	/** The cells of a sheet, a line per row with any: the texts and the numbers (as written) of its cells. */
	private List<String> rows(String file, String sheet) throws Exception {
		List<String> rows = new ArrayList<>();
		// The workbook is opened from the file and closed by try-with-resources before the rows
		// are compared.
		try (XSSFWorkbook wb = new XSSFWorkbook(dir.resolve(file).toFile())) {
			Sheet s = wb.getSheet(sheet);
			for (Row r : s) {
				List<String> cells = new ArrayList<>();
				// Numbers go through BigDecimal so 500000.0 prints as "500000": stripTrailingZeros
				// gives 5E+5 and toPlainString writes it out in full; formula, boolean and blank
				// cells and empty strings are skipped.
				for (Cell c : r)
					if (c.getCellType() == CellType.NUMERIC)
						cells.add(BigDecimal.valueOf(c.getNumericCellValue()).stripTrailingZeros().toPlainString());
					else if (c.getCellType() == CellType.STRING && !c.getStringCellValue().isEmpty())
						cells.add(c.getStringCellValue());
				// Rows with nothing kept are dropped, so a row holding only a label still appears,
				// but an empty spacer row does not.
				if (!cells.isEmpty())
					rows.add(String.join(" ", cells));
			}
		}
		return rows;
	}

	private List<String> sheets(String file) throws Exception {
		List<String> l = new ArrayList<>();
		try (XSSFWorkbook wb = new XSSFWorkbook(dir.resolve(file).toFile())) {
			// Sheet names in workbook order, which the tests compare as the order of the sheets.
			wb.forEach(s -> l.add(s.getSheetName()));
		}
		return l;
	}

	/** The texts of the nodes an XPath (prefixes h: XHTML, ix: the inline XBRL namespace) selects in a document. */
	private List<String> select(String file, String ixNamespace, String path) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		Document doc = f.newDocumentBuilder().parse(dir.resolve(file).toFile());
		XPath xp = XPathFactory.newInstance().newXPath();
		xp.setNamespaceContext(new javax.xml.namespace.NamespaceContext() {
			@Override
			public String getNamespaceURI(String prefix) {
				// Any prefix other than h and ix maps to the XBRL 2003 instance namespace, which
				// is how the inline test's x:context and x:unit resolve; for plain HTML the ix
				// namespace is passed as an empty string.
				return prefix.equals("h") ? "http://www.w3.org/1999/xhtml" : prefix.equals("ix") ? ixNamespace : "http://www.xbrl.org/2003/instance";
			}

			@Override
			public String getPrefix(String uri) {
				return null;
			}

			@Override
			public Iterator<String> getPrefixes(String uri) {
				return null;
			}
		});
		NodeList nodes = (NodeList) xp.evaluate(path, doc, XPathConstants.NODESET);
		List<String> l = new ArrayList<>();
		for (int i = 0; i < nodes.getLength(); i++)
			l.add(nodes.item(i).getTextContent().replace('\u00a0', ' ').trim());
		return l;
	}

	/** The items of a report: concept, context and value. */
	private static Set<String> items(XBRLInstance report) {
		Set<String> s = new TreeSet<>();
		for (Iterator<XBRLFactItem> it = report.getInstanceRootNode().getItems(); it.hasNext();) {
			XBRLFactItem f = it.next();
			// Each fact becomes "concept context value"; the TreeSet sorts them and counts
			// duplicates once, so two reports compare regardless of fact order.
			s.add(f.getNodeName().getLocalPart() + " " + f.getContext().getId() + " " + f.getStringValue());
		}
		return s;
	}

	@Test
	void excelExportOfSeveralViewsWritesTheContentsAndASheetPerViewWithTheReportsValues() throws Exception {
		viewer();
		DlgRequestExportMethod dlg = open(EXCEL);
		several(dlg);
		// The end message must name the path of the workbook written.
		assertTrue(export(dlg, "report.xlsx").contains(dir.resolve("report.xlsx").toString()));
		// the dimensional view of revenue (the report of all primary items is left out by default) and the table
		assertEquals(List.of("Contents", "Table1", "Table3"), sheets("report.xlsx"));
		assertEquals(List.of("Table of contents", "Income statement", "Standard extended link role"), rows("report.xlsx", "Contents"));
		List<String> revenue = rows("report.xlsx", "Table1");
		// a block per region (Z axis), the periods as columns
		String periods = "2024-01-01 - 2024-12-31 2023-01-01 - 2023-12-31";
		// The sheet is compared from the line after "Y axis: Concept", skipping the heading part;
		// the South block has a Revenue row but no values.
		assertEquals(List.of("Z axis: Region=All regions, Entity=TEST", periods, "Revenue 500000 450000", "Z axis: Region=North, Entity=TEST",
				periods, "Revenue 200000", "Z axis: Region=South, Entity=TEST", periods, "Revenue"),
				revenue.subList(revenue.indexOf("Y axis: Concept") + 1, revenue.size()));
		// the table: its rows are the regions, its columns the years
		List<String> table = rows("report.xlsx", "Table3");
		// The last three rows are compared with their first word, the row label, removed: "North
		// 200000" gives "200000" and a label with no value gives "".
		assertEquals(List.of("500000 450000", "200000", ""),
				table.subList(table.size() - 3, table.size()).stream().map(r -> r.replaceFirst("^\\S+ ?", "")).collect(Collectors.toList()));

		// a name without extension in a folder whose name has a dot: the workbook goes into that folder
		Files.createDirectories(dir.resolve("exports.2024"));
		DlgRequestExportMethod again = open(EXCEL);
		several(again);
		String done = export(again, "exports.2024/report");
		assertTrue(done.contains(dir.resolve("exports.2024/report.xlsx").toString()), done);
		assertEquals(List.of("Contents", "Table1", "Table3"), sheets("exports.2024/report.xlsx"));
	}

	@Test
	void htmlExportOfTheDimensionalViewWritesItsTable() throws Exception {
		viewer();
		// the dimensional view (mode 2)
		show("Income statement", 2);
		export(open(HTML), "report.html");
		assertEquals(List.of("Income statement"), select("report.html", "", "//h:span[@class='titletext']"));
		// The cells of the row whose first cell is Revenue, in order, including the empty one
		// between the two values.
		assertEquals(List.of("Revenue", "500,000", "", "450,000"), select("report.html", "", "//h:tr[h:td[1]='Revenue']/h:td"));
	}

	@Test
	void inlineXbrlExportsAreReportsOfTheFactsShown() throws Exception {
		viewer();
		for (String ns : new String[] { "http://www.xbrl.org/2008/inlineXBRL", "http://www.xbrl.org/2013/inlineXBRL" }) {
			// One run per inline XBRL version: the 2008 namespace goes with IXBRL10 and
			// report10.html, the 2013 one with IXBRL11 and report11.html.
			String file = ns.contains("2008") ? "report10.html" : "report11.html";
			export(open(ns.contains("2008") ? IXBRL10 : IXBRL11), file);
			assertEquals(List.of("500,000"), select(file, ns, "//ix:nonFraction[@name='t:Revenue'][@contextRef='C2024']"));
			assertEquals(List.of("Test Co", "Test Co"), select(file, ns, "//ix:nonNumeric[@name='t:CompanyName']"));
			// Contexts and units are counted under ix:header/ix:resources with the x: prefix,
			// which select() maps to the XBRL instance namespace.
			assertEquals(4, select(file, ns, "//ix:header/ix:resources/x:context").size());
			assertEquals(2, select(file, ns, "//ix:header/ix:resources/x:unit").size());
			// read back, the document is a report of the facts of the view: all the items of the report
			Viewer[] back = new Viewer[1];
			// The reading viewer is built on the event thread but never shown; it only loads the
			// written file.
			onEdt(() -> back[0] = new Viewer());
			back[0].load(dir.resolve(file).toUri());
			// The inline file read back must hold the same set of concept, context and value
			// triples as the report exported.
			assertEquals(items(app.getXBRLInstance()), items(back[0].getXBRLInstance()));
			onEdt(back[0]::dispose);
		}
	}

	@Test
	void anEditableReportWritesTheTemplateThatReadsTheWorkbookBackAsAReportWithTotalsAsFormulas() throws Exception {
		Editor[] e = new Editor[1];
		onEdt(() -> {
			e[0] = new Editor();
			e[0].setVisible(true);
		});
		app = e[0];
		// The editor opens the report through open() rather than load().
		e[0].open(REPORT);
		DlgRequestExportMethod dlg = open(EXCEL);
		several(dlg);
		// The value-mode combo box is recognised by its first item being an
		// ExcelExportModeValueMode, not by name or position.
		JComboBox<?> mode = find(dlg.getContentPane(), JComboBox.class).stream()
				.filter(c -> c.getItemAt(0) instanceof ExcelExporter.ExcelExportModeValueMode).findFirst().get();
		// SUBTOTAL_A is chosen and model row 1, the view of all primary items, is ticked too, both
		// on the event thread.
		onEdt(() -> {
			mode.setSelectedItem(ExcelExporter.ExcelExportModeValueMode.SUBTOTAL_A);
			// the view of all the primary items too
			dlg.getTable().getModel().setValueAt(true, 1, DlgRequestExportMethod.TableCol.ENABLED);
		});
		// With an editable report the end message names the .xbrlt template written next to the
		// workbook, not the workbook itself.
		assertTrue(export(dlg, "data.xlsx").contains(dir.resolve("data.xbrlt").toString()));
		// gross profit = revenue - cost of sales, cells of the same sheet (all regions, then the north)
		try (XSSFWorkbook wb = new XSSFWorkbook(dir.resolve("data.xlsx").toFile())) {
			FormulaEvaluator eval = wb.getCreationHelper().createFormulaEvaluator();
			List<String> totals = new ArrayList<>();
			// Keeps formulas whose evaluated result is not zero, with digits stripped: a formula
			// such as C12-C14 giving 200000 becomes "C-C 200000.0", so the check ignores which
			// rows the cells are on.
			for (Row r : wb.getSheet("Table2"))
				for (Cell c : r)
					if (c.getCellType() == CellType.FORMULA && !eval.evaluate(c).formatAsString().equals("0.0"))
						totals.add(c.getCellFormula().replaceAll("[0-9]", "") + " " + eval.evaluate(c).formatAsString());
			assertEquals(List.of("C-C 200000.0", "D-D 170000.0", "C-C 200000.0"), totals);
		}
		// the cells of the values, those without a fact too, are mapped: typed there they make a report
		XBRLInstance read = new Mapper(dir.resolve("data.xbrlt").toUri(), app.getDTS())
				.generateInstance(new Object[] { dir.resolve("data.xlsx").toFile() });
		// The workbook is mapped back through the template against the editor's DTS, and each fact
		// read is reduced to a comparable string.
		Set<String> facts = new TreeSet<>();
		for (Iterator<XBRLFactItem> it = read.getInstanceRootNode().getItems(); it.hasNext();) {
			XBRLFactItem f = it.next();
			// Any fact whose entity has a segment is labelled "North ", so regional and
			// whole-company values of the same period stay apart.
			facts.add(f.getNodeName().getLocalPart() + " " + f.getContext().getPeriod() + " "
					+ (f.getContext().getEntity().getSegment() == null ? "" : "North ") + f.getStringValue());
		}
		// containsAll allows the mapped report to hold further facts; only the listed ones must be
		// present.
		assertTrue(facts.containsAll(Set.of("Revenue 2024-01-01 - 2024-12-31 500000", "Revenue 2023-01-01 - 2023-12-31 450000",
				"Revenue 2024-01-01 - 2024-12-31 North 200000", "GrossProfit 2024-01-01 - 2024-12-31 200000", "Assets 2024-12-31 1200000")), facts.toString());
	}

	/** Edits the sheet name of a row as the user types it; the message of a refusal, or null. */
	private String rename(JTable table, int row, String name) throws Exception {
		// The sheet-name column is a model index, so it is converted to the view column before the
		// cell is edited.
		int col = table.convertColumnIndexToView(DlgRequestExportMethod.TableCol.SHEETNAME);
		onEdt(() -> {
			table.editCellAt(row, col);
			((JTextField) table.getEditorComponent()).setText(name);
		});
		// Stopping the edit may show a refusal message box, so it is queued instead of run and
		// waited for on the event thread.
		SwingUtilities.invokeLater(() -> table.getCellEditor().stopCellEditing());
		// For up to 40 checks of 50 ms, about 2 seconds, a message box while still editing means
		// the name was refused; its message is returned after OK. Otherwise the result is null.
		for (int i = 0; i < 40 && table.isEditing(); i++) {
			if (Arrays.stream(Window.getWindows()).anyMatch(w -> w.isShowing() && w instanceof JDialog && !find(((JDialog) w).getContentPane(), JOptionPane.class).isEmpty()))
				return answer("OK");
			Thread.sleep(50);
		}
		return null;
	}

	@Test
	void sheetNamesAreVerifiedAndTheChoicesOfTheViewsStayForTheNextExport() throws Exception {
		viewer();
		DlgRequestExportMethod dlg = open(EXCEL);
		several(dlg);
		JTable table = dlg.getTable();
		// A colon is refused as an invalid character, a name of 34 characters as longer than 31,
		// and blanks as empty.
		assertEquals(Messages.getString("ExcelSheetNameInputVerifier.invalidChars"), rename(table, 0, "Q1:Sales"));
		assertEquals(Messages.getString("ExcelSheetNameInputVerifier.tooLong"), rename(table, 0, "A sheet name of more than 31 chars"));
		assertEquals(Messages.getString("ExcelSheetNameInputVerifier.empty"), rename(table, 0, "  "));
		// After three refusals the model still holds the previous name.
		assertEquals("Table1", table.getModel().getValueAt(0, DlgRequestExportMethod.TableCol.SHEETNAME));
		assertEquals(null, rename(table, 0, "Sales"));
		onEdt(() -> {
			// Row 2 is unticked and zero filling is turned on for row 0; these choices are then
			// left by Cancel.
			table.getModel().setValueAt(false, 2, DlgRequestExportMethod.TableCol.ENABLED);
			table.getModel().setValueAt(true, 0, DlgRequestExportMethod.TableCol.FILL0S);
		});
		onEdt(() -> button(dlg, Messages.getString("DlgRequestExportMethod.btnCancel.text")).doClick());

		DlgRequestExportMethod again = open(EXCEL);
		several(again);
		TableModel m = again.getTable().getModel();
		// The reopened dialog still shows the new name, zero filling and the unticked row,
		// although the previous one was cancelled.
		assertEquals(List.of("Sales", true, false), List.of(m.getValueAt(0, DlgRequestExportMethod.TableCol.SHEETNAME),
				m.getValueAt(0, DlgRequestExportMethod.TableCol.FILL0S), m.getValueAt(2, DlgRequestExportMethod.TableCol.ENABLED)));
		export(again, "report.xlsx");
		// Only Sales follows Contents, because row 2 was unticked and row 1 is not ticked by
		// default.
		assertEquals(List.of("Contents", "Sales"), sheets("report.xlsx"));
		// the cells of revenue without a value are filled with zeros
		List<String> sales = rows("report.xlsx", "Sales");
		// Each region block has three rows, so size-1 is South's Revenue row and size-4 is
		// North's, with zeros where the report has no value.
		assertEquals(List.of("Revenue 200000 0", "Revenue 0 0"), List.of(sales.get(sales.size() - 4), sales.get(sales.size() - 1)));

		// "Auto" forgets which views were chosen, not their names
		DlgRequestExportMethod third = open(EXCEL);
		several(third);
		onEdt(() -> button(third, Messages.getString("DlgRequestExportMethod.btnAuto.text")).doClick());
		// Auto ticks row 2 again; the test waits for that before checking that the sheet name was
		// kept.
		waitFor(() -> Boolean.TRUE.equals(third.getTable().getModel().getValueAt(2, DlgRequestExportMethod.TableCol.ENABLED)));
		assertEquals("Sales", third.getTable().getModel().getValueAt(0, DlgRequestExportMethod.TableCol.SHEETNAME));
	}

	/** Drags with the mouse from a point to another of the screen. */
	private static void drag(Point from, Point to) throws Exception {
		// A real Robot is needed because the drag goes through native mouse events; it does not
		// work without a display.
		Robot r = new Robot();
		r.mouseMove(from.x, from.y);
		r.delay(200);
		r.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		// Moves in 30 steps with pauses, so Swing sees a gradual drag gesture; step i is at i/30
		// of the way, using integer division.
		for (int i = 1; i <= 30; i++) {
			r.delay(60);
			r.mouseMove(from.x + (to.x - from.x) * i / 30, from.y + (to.y - from.y) * i / 30);
		}
		r.delay(300);
		r.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		r.delay(300);
	}

	/** Clicks the button of a cell of the dialog's table (options or periods) and gives the dialog it opens. */
	private static JDialog cellButton(JTable table, int row, int column, Class<? extends JDialog> type) throws Exception {
		onEdt(() -> {
			// The centre of the cell in view coordinates, used as the position of the pretended
			// mouse press.
			Rectangle r = table.getCellRect(row, table.convertColumnIndexToView(column), true);
			// Starting the edit with a MOUSE_PRESSED event at that centre makes the table act as
			// if the cell had been clicked.
			table.editCellAt(row, table.convertColumnIndexToView(column), new MouseEvent(table, MouseEvent.MOUSE_PRESSED,
					System.currentTimeMillis(), 0, r.x + r.width / 2, r.y + r.height / 2, 1, false));
		});
		JPanelWithActionListener cell = (JPanelWithActionListener) table.getEditorComponent();
		// The options button opens a dialog, so its click is queued and the thread waits for a
		// dialog of the requested type.
		SwingUtilities.invokeLater(cell.btnOptions::doClick);
		return waitForDialog(type::isInstance);
	}

	@Test
	void dimensionsDraggedToAnotherAxisAndPeriodsLeftOutLayTheSheetOut() throws Exception {
		viewer();
		DlgRequestExportMethod dlg = open(EXCEL);
		several(dlg);
		JTable table = dlg.getTable();
		// the table sorted by sheet name, descending: Table1 is shown in the last row
		onEdt(() -> table.getRowSorter().setSortKeys(List.of(new RowSorter.SortKey(DlgRequestExportMethod.TableCol.SHEETNAME, SortOrder.DESCENDING))));
		int first = table.convertRowIndexToView(0);
		assertEquals(2, first);
		DlgEditDimensionPositions positions = (DlgEditDimensionPositions) cellButton(table, first, DlgRequestExportMethod.TableCol.PERSONALIZE,
				DlgEditDimensionPositions.class);
		// Gives the positions dialog time to lay out, since screen points are computed from the
		// panels' sizes next.
		Thread.sleep(500);
		Point[] ends = new Point[2];
		onEdt(() -> {
			PanelDimension region = find(positions, PanelDimension.class).stream()
					.filter(p -> p.getDimension(true).getName().getLocalPart().equals("RegionAxis")).findFirst().get();
			JPanelAxis rows = find(positions, JPanelAxis.class).stream().filter(a -> a.getAxis() == HasPreferredModeAndDimensionAxisResolver.Y_AXIS)
					.findFirst().get();
			// The drag starts 3 pixels inside the left edge of the region panel, halfway down, and
			// ends near the bottom of the Y axis panel.
			ends[0] = new Point(3, region.getHeight() / 2);
			SwingUtilities.convertPointToScreen(ends[0], region);
			ends[1] = new Point(rows.getWidth() / 2, rows.getHeight() - 5);
			SwingUtilities.convertPointToScreen(ends[1], rows);
		});
		drag(ends[0], ends[1]);
		onEdt(() -> button(positions, "OK").doClick());
		JDialog periods = cellButton(table, first, DlgRequestExportMethod.TableCol.PERIODS, DlgEditDimensionCombinations.class);
		onEdt(() -> {
			JTable combinations = find(periods, JTable.class).get(0);
			// Unticking row 1, column 0 of the combinations leaves 2023 out of the sheet.
			combinations.setValueAt(false, 1, 0);
			button(periods, "OK").doClick();
		});
		onEdt(() -> table.getModel().setValueAt(false, 2, DlgRequestExportMethod.TableCol.ENABLED));
		export(dlg, "report.xlsx");
		// the regions are rows under revenue (itself of the default region), 2023 is left out: one block, one column
		List<String> revenue = rows("report.xlsx", "Table1");
		// Compared from the line after the X axis heading: the region has moved to the Y axis and
		// a single 2024 column remains.
		assertEquals(List.of("Y axis: Concept, Region", "Z axis: Entity=TEST", "2024-01-01 - 2024-12-31", "Revenue 500000",
				"All regions 500000", "North 200000", "South"), revenue.subList(revenue.indexOf("X axis: Period (duration)") + 1, revenue.size()));
	}
}

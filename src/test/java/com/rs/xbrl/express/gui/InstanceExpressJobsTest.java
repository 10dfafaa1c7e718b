/*
 * End-to-end tests of the report editor frame with real windows and a Robot for the mouse and
 * keys. Copies of the test taxonomy and reports live in a temporary folder that also serves as the
 * home folder. Each test queues the work that shows a dialog with invokeLater, or runs it on its
 * own thread, then waits for the dialog on the test thread and answers it. It finally checks
 * facts, contexts, findings and files. type, edit and enter click and type into the classic view's
 * table, while facts, periods, entity, summary and findingsText read back what the model and the
 * panels hold.
 */
package com.rs.xbrl.express.gui;

import static com.rs.xbrl.testing.GuiTestSupport.chooseFile;
import static com.rs.xbrl.testing.GuiTestSupport.find;
import static com.rs.xbrl.testing.GuiTestSupport.onEdt;
import static com.rs.xbrl.testing.GuiTestSupport.showView;
import static com.rs.xbrl.testing.GuiTestSupport.waitFor;
import static com.rs.xbrl.testing.GuiTestSupport.waitForDialog;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elbeno.xbrl.om.approps.XBRLAppPropsProcessorFactory;
import com.elbeno.xbrl.om.instance.XBRLContext;
import com.elbeno.xbrl.om.instance.XBRLFact;
import com.elbeno.xbrl.om.instance.XBRLFactItem;
import com.elbeno.xbrl.om.instance.XBRLInstance;
import com.elbeno.xbrl.uitools.ComposeDTS;
import com.elbeno.xbrl.uitools.DlgValidationErrors;
import com.elbeno.xbrl.mapper.Mapper;
import com.elbeno.xbrl.mapper.MapperFileSaveInterface;
import com.elbeno.xbrl.mapper.source.ExcelDataSource;
import com.rs.lic.LicenseErrorDialog;
import com.rs.xbrl.common.gui.AutoSumAction;
import com.michaelbaranov.microba.calendar.DatePicker;
import com.elbeno.xbrl.om.instance.XBRLFactNumeric;
import com.rs.xbrl.common.actions.NumericFactOptionsAction;
import com.rs.xbrl.common.gui.DlgEditCompany;
import com.rs.xbrl.common.gui.DlgEditContext;
import com.rs.xbrl.common.gui.DlgEditUnit;
import com.rs.xbrl.common.gui.DlgRequestCompanies2;
import com.rs.xbrl.common.gui.DlgSchemes;
import com.rs.xbrl.common.gui.NewInstanceFromTemplate;
import com.rs.xbrl.common.gui.ValidateXBRLAction;

import java.awt.Container;
import java.awt.FileDialog;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.beans.PropertyVetoException;
import java.text.DateFormatSymbols;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The report editor's jobs behind its EXPRESS check, through GuiApplication and the panes,
 * dialogs and actions as InstanceExpress joins them ({@link ExpressTestApp}).
 */
class InstanceExpressJobsTest {

	/**
	 * A fresh folder for each test, so edited copies never leak from one test into another.
	 */
	@TempDir
	Path dir;

	ExpressTestApp app;
	Robot robot;

	@BeforeEach
	void setUp() throws Exception {
		// user.home points into the temporary folder so the properties the app reads and writes
		// stay per test; it is set before the frame's constructor reads them.
		System.setProperty("user.home", dir.resolve("home").toString());
		// Every file beside test.xsd on the class path is copied, so references between the
		// taxonomy and the reports still resolve and tests can edit the copies.
		Path src = Paths.get(getClass().getResource("/xbrl/test.xsd").toURI()).getParent();
		try (DirectoryStream<Path> ds = Files.newDirectoryStream(src)) {
			for (Path p : ds)
				Files.copy(p, dir.resolve(p.getFileName()));
		}
		onEdt(() -> {
			app = new ExpressTestApp();
			app.setVisible(true);
		});
		robot = new Robot();
		// A 20 ms pause after each Robot event gives the GUI time to react.
		robot.setAutoDelay(20);
	}

	@AfterEach
	void tearDown() throws Exception {
		// a cell's lock (JLock) throws while its window goes away: that does not stop the disposal
		for (Window w : Window.getWindows())
			try {
				onEdt(w::dispose);
			} catch (InvocationTargetException e) {
				// The second dispose runs on the test thread after the event-thread one threw.
				w.dispose();
			}
	}

	@Test
	void startShowsTheLicenceRefusalAndMakesNoWindow() throws Exception {
		// The real start is called through its private constructor on a side thread, because it
		// waits on the licence refusal dialog; the cause of the failure is kept so its type can be
		// checked.
		Constructor<InstanceExpress> c = InstanceExpress.class.getDeclaredConstructor();
		c.setAccessible(true);
		Throwable[] thrown = new Throwable[1];
		Thread t = new Thread(() -> {
			try {
				c.newInstance();
			} catch (InvocationTargetException e) {
				thrown[0] = e.getCause();
			} catch (ReflectiveOperationException e) {
				thrown[0] = e;
			}
		});
		t.start();
		JDialog licence = waitForDialog(d -> d instanceof LicenseErrorDialog);
		press(licence, "Close");
		// The join has a ten-second limit, so a start that never returns cannot hang the test.
		t.join(10000);
		assertEquals("LicenseVerificationException", thrown[0].getClass().getSimpleName());
	}

	@Test
	void newReportEditedSummedValidatedSavedAndLoadedBack() throws Exception {
		// the taxonomy names the file name pattern of its new reports in its application properties
		Path xsd = dir.resolve("test.xsd");
		// Inserts an InstanceFileNamePattern application property right after the first appinfo
		// start tag. The pattern builds the suggested file name from the first identifier, a dash,
		// the year and .xbrl.
		Files.writeString(xsd, Files.readString(xsd).replaceFirst("<xs:appinfo>", "<xs:appinfo><ap:property xmlns:ap=\""
				+ XBRLAppPropsProcessorFactory.NAMESPACE + "\" name=\"InstanceFileNamePattern\">xpath('string((//xbrli:identifier)[1])') + '-' + #{year} + '.xbrl'</ap:property>"));
		DlgRequestCompanies2 form = newReport("ACME");
		// the popular schemes: the second one is chosen
		press(form, "Schemes...");
		JDialog schemes = waitForDialog(d -> d instanceof DlgSchemes);
		// Index 1 picks the second scheme in the list, the one the entity check below expects.
		onEdt(() -> find(schemes, JList.class).get(0).setSelectedIndex(1));
		press(schemes, "OK");
		waitFor(() -> !schemes.isShowing());
		press(form, "Next");
		waitFor(() -> app.getXBRLInstance() != null);
		int year = Calendar.getInstance().get(Calendar.YEAR);
		// The defaults for a fiscal year ending in December: the current and the previous year as
		// durations, then their closing instants.
		assertEquals(Arrays.asList(year + "-01-01 - " + year + "-12-31", (year - 1) + "-01-01 - " + (year - 1) + "-12-31",
				year + "-12-31", (year - 1) + "-12-31"), periods());
		assertEquals("http://www.sec.gov/CIK ACME", entity());

		classicView("Income statement");
		edit("Revenue", 1, "1000");
		edit("Cost of sales", 1, "400");
		// AutoSum fills the total from its items: 1000 revenue less 400 cost of sales gives 600
		// gross profit.
		onEdt(() -> new AutoSumAction(app).actionPerformed(new ActionEvent(app, 0, "")));
		waitFor(() -> "600".equals(facts().get("GrossProfit")));
		onEdt(() -> new ValidateXBRLAction(app).actionPerformed(new ActionEvent(app, 0, "")));
		validated();
		assertEquals("Validation OK", summary());

		SwingUtilities.invokeLater(() -> app.getSaveAsAction().actionPerformed(new ActionEvent(app, 0, "")));
		waitFor(() -> Arrays.stream(Window.getWindows()).anyMatch(w -> w instanceof FileDialog && w.isShowing()));
		// Save As shows an AWT FileDialog, not a JFileChooser, so it is looked up among the
		// windows; its suggested name comes from the pattern inserted above.
		FileDialog fd = (FileDialog) Arrays.stream(Window.getWindows()).filter(w -> w instanceof FileDialog && w.isShowing()).findFirst().get();
		assertEquals("ACME-" + year + ".xbrl", fd.getFile());
		// The name is given without a suffix, and the file written is acme.xbrl, as the wait below
		// expects.
		chooseFile(dir.resolve("acme").toFile());
		waitFor(() -> Files.exists(dir.resolve("acme.xbrl")) && !app.getXBRLInstance().isContentModified());
		TreeMap<String, String> saved = facts();
		// The report is closed and the file opened again; the facts read back must equal those
		// taken before closing.
		onEdt(() -> app.setInstance(null));
		app.open(dir.resolve("acme.xbrl").toUri());
		assertEquals(saved, facts());
		assertEquals("{CostOfSales=400, GrossProfit=600, Revenue=1000}", saved.toString());
	}

	@Test
	void openedReportContextChangedAndTheUnsavedChangesPrompt() throws Exception {
		open(dir.resolve("valid.xbrl"));
		classicView("Income statement");
		// a fact's context: double click on its mark, a new period for this fact only
		type("Company name", 1, "Test Co");
		// The context mark is the first JLabel in the edited cell's editor. A double click with
		// the first button on it opens the context dialog.
		JLabel mark = find((Container) table().getEditorComponent(), JLabel.class).get(0);
		SwingUtilities.invokeLater(() -> mark.dispatchEvent(new MouseEvent(mark, MouseEvent.MOUSE_CLICKED, 0, 0, 2, 2, 2, false, MouseEvent.BUTTON1)));
		JDialog ctx = waitForDialog(d -> d instanceof DlgEditContext);
		onEdt(() -> {
			try {
				// The first date picker gets the new start of the period; a vetoed change fails
				// the test.
				find(ctx, DatePicker.class).get(0).setDate(new GregorianCalendar(2024, Calendar.JULY, 1).getTime());
			} catch (PropertyVetoException e) {
				throw new IllegalStateException(e);
			}
		});
		press(ctx, "Change this fact");
		waitFor(() -> !table().isEditing());
		// The fact edited is the first fact of the report.
		XBRLFactItem name = (XBRLFactItem) app.getXBRLInstance().getInstanceRootNode().iterator().next();
		assertTrue(String.valueOf(name.getContext().getPeriod()).startsWith("2024-07-01"), String.valueOf(name.getContext().getPeriod()));
		// the time zone box was left unchecked: the new period has no time zone
		assertFalse(name.getContext().getPeriod().isHasTimeZone(), String.valueOf(name.getContext().getPeriod()));
		// The changed context is also the one the report finds under the fact's context id.
		assertEquals(name.getContext(), app.getXBRLInstance().getInstanceRootNode().getContext(name.getContextRef()));

		// closing with unsaved changes: not saved
		String before = new String(Files.readAllBytes(dir.resolve("valid.xbrl")), "UTF-8");
		// whenSaved is queued so the test thread stays free to answer the prompt.
		SwingUtilities.invokeLater(() -> app.whenSaved(() -> app.setInstance(null)));
		assertEquals("The report has been modified. Save the changes?", answer("No"));
		waitFor(() -> app.getXBRLInstance() == null);
		assertEquals(before, new String(Files.readAllBytes(dir.resolve("valid.xbrl")), "UTF-8"));

		// saved: validated first, the inconsistency is told, then the report is written and closed
		open(dir.resolve("valid.xbrl"));
		classicView("Income statement");
		edit("Revenue", 1, "600000");
		validated();
		SwingUtilities.invokeLater(() -> app.whenSaved(() -> app.setInstance(null)));
		answer("Yes");
		assertEquals("The report contains inconsistencies. Save it anyway?", answer("OK"));
		waitFor(() -> app.getXBRLInstance() == null);
		// The written file must hold the new revenue value.
		assertTrue(new String(Files.readAllBytes(dir.resolve("valid.xbrl")), "UTF-8").contains(">600000</t:Revenue>"));
	}

	@Test
	void findingsLinkedToTheirFactsAndExportedToExcel() throws Exception {
		open(dir.resolve("valid.xbrl"));
		classicView("Income statement");
		edit("Gross profit", 1, "999");
		// A gross profit that does not match its items gives one inconsistency, whose HTML names
		// the fact and links to it.
		waitFor(() -> summary().contains("1 inconsistency"));
		String text = html(0);
		assertTrue(text.contains("GrossProfit in context C2024 is 999") && text.contains("\">Gross profit [C2024]</a>"), text);
		// The link target is cut out of the HTML so it can be followed as a click would follow it.
		// html() has already collapsed whitespace, so the text is a single line.
		String key = text.replaceAll(".*<a href=\"([^\"]+)\".*", "$1");
		// the link opens the fact in the view
		onEdt(() -> link(0, key));
		// Following the link starts editing the fact's cell, in the row labelled Gross profit.
		waitFor(() -> table().isEditing() && "Gross profit".equals(String.valueOf(table().getValueAt(table().getEditingRow(), 0))));

		press(app.errorsPanel(), "Excel report...");
		choose(dir.resolve("findings.xlsx"));
		waitFor(() -> Files.exists(dir.resolve("findings.xlsx")));
		// The export may end with a message box; if one shows within a second, its last button is
		// pressed.
		answerIfAsked();
		try (Workbook wb = WorkbookFactory.create(dir.resolve("findings.xlsx").toFile())) {
			StringBuilder sb = new StringBuilder();
			// Row 1 of the Findings sheet is the first finding, under the header row.
			for (Cell c : wb.getSheet("Findings").getRow(1))
				sb.append(c).append('|');
			assertTrue(sb.toString().contains("GrossProfit in context C2024 is 999"), sb.toString());
		}
	}

	@Test
	void editorsRefuseWrongValuesAnEmptyValueDeletesAndNewFactsTakeTheNumericDefaults() throws Exception {
		DlgRequestCompanies2 form = newReport("ACME");
		press(form, "Next");
		waitFor(() -> app.getXBRLInstance() != null);
		classicView("Income statement");
		// numeric defaults: decimals -3 for new facts
		SwingUtilities.invokeLater(() -> new NumericFactOptionsAction(app, null).actionPerformed(null));
		JDialog options = waitForDialog(d -> !find(d, JTable.class).isEmpty());
		onEdt(() -> find(options, JTable.class).get(0).setValueAt("-3", 0, 3));
		press(options, "Close");

		// a text that is not a number is told as it is typed, and Enter does not take it
		type("Revenue", 1, "12x");
		waitFor(() -> findingsText().contains("12x is not a number"));
		enter();
		// Enter is refused while the text is not a number, so the cell is still being edited.
		assertTrue(table().isEditing());
		// The rejected text is replaced inside the editor, which is still open.
		onEdt(() -> find((Container) table().getEditorComponent(), JFormattedTextField.class).get(0).setText("12000"));
		enter();
		validated();
		assertEquals("12000", facts().get("Revenue"));
		XBRLFactNumeric revenue = (XBRLFactNumeric) app.getXBRLInstance().getInstanceRootNode().iterator().next();
		// The new fact took the decimals default set in the options dialog.
		assertEquals("-3", revenue.getDecimals());
		assertEquals("Validation OK", summary());

		// a boolean
		type("Audited", 1, "maybe");
		enter();
		waitFor(() -> findingsText().contains("maybe is not a boolean value"));
		onEdt(() -> find((Container) table().getEditorComponent(), JFormattedTextField.class).get(0).setText("true"));
		enter();
		waitFor(() -> "true".equals(facts().get("Audited")));

		// emptying a cell deletes its fact
		edit("Revenue", 1, "");
		// Emptying the revenue cell deletes that fact, leaving Audited alone of the two facts
		// made.
		waitFor(() -> app.getXBRLInstance().getInstanceRootNode().size() == 1);
		assertEquals("[Audited]", facts().keySet().toString());
	}

	@Test
	void companyFormRulesItsFiscalYearAndItsOwnStart() throws Exception {
		// With an empty identifier, Next stays disabled until a key release sees some text. A
		// single space enables it, but the form then refuses it as empty.
		DlgRequestCompanies2 form = newReport("");
		JButton next = button(form, "Next");
		assertFalse(next.isEnabled());
		typed(form, " ");
		assertTrue(next.isEnabled());
		press(form, "Next");
		assertEquals("Enter the identifier of the entity", answer("OK"));
		// An identifier with an inner space is refused, and the form stays open.
		typed(form, "AC ME");
		press(form, "Next");
		assertEquals("The identifier must not contain spaces", answer("OK"));
		assertTrue(form.isShowing());
		// the fiscal year ending in June 2023
		typed(form, "ACME");
		// The first spinner takes the year and the second a month name from the default locale's
		// names. A fiscal year ending in June gives periods that start in July of the year before.
		onEdt(() -> {
			List<JSpinner> spinners = find(form, JSpinner.class);
			spinners.get(0).setValue(2023);
			spinners.get(1).setValue(new DateFormatSymbols().getMonths()[Calendar.JUNE]);
		});
		press(form, "Next");
		waitFor(() -> app.getXBRLInstance() != null);
		assertEquals(Arrays.asList("2022-07-01 - 2023-06-30", "2021-07-01 - 2022-06-30", "2023-06-30", "2022-06-30"), periods());

		// cancelled: no report
		onEdt(() -> app.setInstance(null));
		DlgRequestCompanies2 again = newReport("ACME");
		press(again, "Cancel");
		// A fixed pause, because a cancelled form leaves nothing to wait for.
		Thread.sleep(500);
		assertNull(app.getXBRLInstance());

		// the form's own start opens it with the first popular scheme
		DlgRequestCompanies2.main(new String[0]);
		// The form opened by main has no app window as its owner, which tells it apart from any
		// form the app shows.
		DlgRequestCompanies2 alone = (DlgRequestCompanies2) waitForDialog(d -> d instanceof DlgRequestCompanies2 && d.getOwner() != app);
		assertEquals("http://standards.iso.org/iso/17442", alone.getScheme());
	}

	@Test
	void unitFindingFixedInItsDialogAndCompanyIdentifierChanged() throws Exception {
		Path report = dir.resolve("unit.xbrl");
		// a total in a unit of its own whose currency is written wrong
		Files.write(report, new String(Files.readAllBytes(dir.resolve("valid.xbrl")), "UTF-8")
				.replace("<xbrli:unit id=\"pure\">", "<xbrli:unit id=\"U9\"><xbrli:measure>xbrli:eur</xbrli:measure></xbrli:unit><xbrli:unit id=\"pure\">")
				.replace("\"EUR\" decimals=\"0\">200000", "\"U9\" decimals=\"0\">200000").getBytes("UTF-8"));
		open(report);
		waitFor(() -> findingsText().contains("xbrli:eur of unit U9"));
		// The unit finding is taken as row 0 when the first line holds it, and as row 1 otherwise.
		int row = findingsText().split("\n")[0].contains("xbrli:eur of unit U9") ? 0 : 1;
		String html = html(row);
		String key = html.replaceAll("(?s).*<a href=\"([^\"]+)\".*", "$1");
		assertTrue(html.contains(">U9</a>"), html);
		// Queued, because following the unit link opens a dialog that must be answered from this
		// thread.
		SwingUtilities.invokeLater(() -> link(row, key));
		JDialog unit = waitForDialog(d -> d instanceof DlgEditUnit);
		onEdt(() -> {
			assertEquals("xbrli:eur", find(unit, JTextField.class).get(0).getText());
			find(unit, JTextField.class).get(0).setText("iso4217:EUR");
		});
		press(unit, "OK");
		waitFor(() -> summary().equals("Validation OK"));
		onEdt(() -> app.getSaveAction().actionPerformed(new ActionEvent(app, 0, "")));
		waitFor(() -> {
			try {
				// Whitespace is removed from the file before the match, so the check does not
				// depend on how the unit is laid out.
				return Files.readString(report).replaceAll("\\s+", "").contains("<xbrli:unitid=\"U9\"><xbrli:measure>iso4217:EUR</xbrli:measure>");
			} catch (java.io.IOException e) {
				return false;
			}
		});

		// Options > Change company identifier: every context of the company gets the new one
		SwingUtilities.invokeLater(() -> app.changeCompanyIdentifierItem().doClick());
		JDialog company = waitForDialog(d -> d instanceof DlgEditCompany);
		onEdt(() -> {
			// The dialog starts with the report's current identifier.
			assertEquals("TEST", find(company, JTextField.class).get(0).getText());
			find(company, JTextField.class).get(0).setText("NEWCO");
		});
		press(company, "OK");
		waitFor(() -> entity().endsWith(" NEWCO"));
		for (Iterator<XBRLContext> it = app.getXBRLInstance().getInstanceRootNode().getContexts(); it.hasNext();)
			assertEquals("NEWCO", it.next().getEntity().getIdentifier());
	}

	@Test
	void newReportFromAMapperTemplateAndItsData() throws Exception {
		// the template of valid.xbrl whose revenue comes from Data!B1 of a workbook
		app.open(dir.resolve("valid.xbrl").toUri());
		ExcelDataSource source = new ExcelDataSource();
		// The mapper template and its map file are built from the open report. The source maps the
		// key t_Revenue_1 to cell B1 of the Data sheet, and save writes all of it.
		MapperFileSaveInterface template = Mapper.createConfigFile(app.getXBRLInstance(), dir.resolve("valid.xbrlt").toUri(),
				dir.resolve("maps.xml").toUri(), "http://example.com/id", "TEST", null, source);
		source.addMap("t_Revenue_1", "Data!B1", null);
		Mapper.save(template);
		onEdt(() -> app.setInstance(null));
		try (Workbook wb = new XSSFWorkbook(); OutputStream out = Files.newOutputStream(dir.resolve("data.xlsx"))) {
			// Row 0, cell 1 is B1, the cell the map reads.
			wb.createSheet("Data").createRow(0).createCell(1).setCellValue(700000);
			wb.write(out);
		}

		// The action asks for the template first and the data workbook second, each in its own
		// file chooser.
		SwingUtilities.invokeLater(() -> new NewInstanceFromTemplate(app).actionPerformed(null));
		choose(dir.resolve("valid.xbrlt"));
		choose(dir.resolve("data.xlsx"));
		waitFor(() -> app.getXBRLInstance() != null);
		assertEquals("{Revenue=700000}", facts().toString());
		// The entity comes from the template, not from a company form.
		assertEquals("http://example.com/id TEST", entity());

		// a value that is not a number: the report opens without it and the finding is shown
		onEdt(() -> app.setInstance(null));
		try (Workbook wb = new XSSFWorkbook(); OutputStream out = Files.newOutputStream(dir.resolve("wrong.xlsx"))) {
			wb.createSheet("Data").createRow(0).createCell(1).setCellValue("64k");
			wb.write(out);
		}
		SwingUtilities.invokeLater(() -> new NewInstanceFromTemplate(app).actionPerformed(null));
		choose(dir.resolve("valid.xbrlt"));
		choose(dir.resolve("wrong.xlsx"));
		// With a value that is not a number, the validation errors dialog lists the finding. The
		// message is HTML, so the quote around the value is escaped.
		JTable shown = find(waitForDialog(d -> d instanceof DlgValidationErrors), JTable.class).get(0);
		onEdt(() -> assertTrue(String.valueOf(shown.getValueAt(0, 1)).contains("64k&quot; of t_Revenue_1 is not a number"), String.valueOf(shown.getValueAt(0, 1))));
		assertEquals("{}", facts().toString());
	}

	// ------------------------------------------------------------------ steps

	/** New report for the test taxonomy: the company form, with the identifier typed. */
	private DlgRequestCompanies2 newReport(String identifier) throws Exception {
		// newReport waits for the load and then for the company form, so it runs on its own
		// thread. Being a daemon, that thread cannot keep the JVM alive if a test ends while it
		// still waits.
		Thread t = new Thread(() -> {
			try {
				app.newReport(dir.resolve("test.xsd").toUri());
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		t.setDaemon(true);
		t.start();
		DlgRequestCompanies2 form = (DlgRequestCompanies2) waitForDialog(d -> d instanceof DlgRequestCompanies2);
		typed(form, identifier);
		return form;
	}

	/** Chooses the role in the view combo and the classic (traditional) view. */
	private void classicView(String role) throws Exception {
		onEdt(() -> showView(app.getInstanceDocumentPane(), role, 1));
	}

	/** Opens the report with the DTS composition dialog, as Open does. */
	private void open(Path report) throws Exception {
		// The dialog is built on the event thread and shown with invokeLater, because showing it
		// blocks. Its URLs are set once it shows, then OK is pressed; status 1 means accepted, and
		// the URLs it returns are the ones opened.
		ComposeDTS[] dlg = new ComposeDTS[1];
		onEdt(() -> dlg[0] = new ComposeDTS(app.getFrameForDialogs()));
		SwingUtilities.invokeLater(() -> dlg[0].setVisible(true));
		waitFor(dlg[0]::isShowing);
		onEdt(() -> dlg[0].setURLs(new URI[] { report.toUri() }));
		press(dlg[0], "OK");
		waitFor(() -> !dlg[0].isShowing());
		assertEquals(1, dlg[0].getStatus());
		app.open(dlg[0].getURLs());
		assertNotNull(app.getXBRLInstance());
	}

	private JTable findings() {
		return find(app.errorsPanel(), JTable.class).get(0);
	}

	/** Answers a message box if one shows within a second. */
	private static void answerIfAsked() throws Exception {
		// Twenty tries 50 ms apart make the one-second limit. The option pane's last button is
		// pressed, whatever its text.
		for (int i = 0; i < 20; i++) {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing() && !find(((JDialog) w).getContentPane(), JOptionPane.class).isEmpty()) {
					JOptionPane p = find(((JDialog) w).getContentPane(), JOptionPane.class).get(0);
					onEdt(() -> find(p, JButton.class).get(find(p, JButton.class).size() - 1).doClick());
					return;
				}
			Thread.sleep(50);
		}
	}

	private JTable table() {
		return app.getInstanceDocumentPane().getViewModePanel().getEditableTableComponent();
	}

	/** Types the text into the cell of the concept's row and the column, and presses Enter. */
	private void edit(String concept, int column, String text) throws Exception {
		type(concept, column, text);
		robot.keyPress(KeyEvent.VK_ENTER);
		robot.keyRelease(KeyEvent.VK_ENTER);
		onEdt(() -> {
		});
	}

	/** Clicks the cell of the concept's row and the column, as a user does, and types the text. */
	private JFormattedTextField type(String concept, int column, String text) throws Exception {
		Point[] p = new Point[1];
		// The frame is laid out first so cell rectangles and screen positions are current.
		onEdt(app::validate);
		onEdt(() -> {
			JTable t = table();
			// Rows are scanned from the bottom and each match overwrites p, so the topmost row
			// with the label is clicked; with no match p[0] stays null.
			for (int r = t.getRowCount() - 1; r >= 0; r--)
				if (concept.equals(String.valueOf(t.getValueAt(r, 0)))) {
					Rectangle cell = t.getCellRect(r, column, false);
					p[0] = t.getLocationOnScreen();
					// Moves the point from the table's screen corner to the centre of the cell.
					p[0].translate(cell.x + cell.width / 2, cell.y + cell.height / 2);
				}
		});
		robot.mouseMove(p[0].x, p[0].y);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		// Waits until the click has started editing and the formatted field has the focus, so the
		// text lands in the editor.
		waitFor(() -> table().isEditing() && find((Container) table().getEditorComponent(), JFormattedTextField.class).get(0).isFocusOwner());
		JFormattedTextField[] f = new JFormattedTextField[1];
		onEdt(() -> {
			f[0] = find((Container) table().getEditorComponent(), JFormattedTextField.class).get(0);
			f[0].setText(text);
		});
		return f[0];
	}

	/** The facts of the report by local name (the first of each name). */
	private TreeMap<String, String> facts() {
		// Sorted by local name, so toString gives stable text such as {CostOfSales=400,
		// GrossProfit=600, Revenue=1000}. Blank items are skipped, and putIfAbsent keeps only the
		// first fact of each name.
		TreeMap<String, String> m = new TreeMap<>();
		XBRLInstance i = app.getXBRLInstance();
		for (Iterator<XBRLFact> it = i.getInstanceRootNode().iterator(); it.hasNext();) {
			XBRLFact f = it.next();
			if (f instanceof XBRLFactItem && !((XBRLFactItem) f).isBlank())
				m.putIfAbsent(f.getNodeName().getLocalPart(), f.getStringValue());
		}
		return m;
	}

	private List<String> periods() {
		List<String> l = new ArrayList<>();
		for (Iterator<XBRLContext> it = app.getXBRLInstance().getInstanceRootNode().getContexts(); it.hasNext();)
			l.add(String.valueOf(it.next().getPeriod()));
		return l;
	}

	private String entity() {
		// Reads the entity of the first context only.
		XBRLContext c = app.getXBRLInstance().getInstanceRootNode().getContexts().next();
		return c.getEntity().getScheme() + " " + c.getEntity().getIdentifier();
	}

	/** Waits for the validation of the changes (a save during a validation does nothing). */
	private void validated() throws Exception {
		waitFor(() -> !app.getXBRLInstance().isContentModified());
	}

	/** Chooses the file in the file chooser that shows. */
	private static void choose(Path file) throws Exception {
		JDialog d = waitForDialog(x -> !find(x, JFileChooser.class).isEmpty());
		onEdt(() -> {
			JFileChooser fc = find(d, JFileChooser.class).get(0);
			fc.setSelectedFile(file.toFile());
			fc.approveSelection();
		});
		waitFor(() -> !d.isShowing());
	}

	/** Presses Enter in the cell being edited. */
	private void enter() throws Exception {
		robot.keyPress(KeyEvent.VK_ENTER);
		robot.keyRelease(KeyEvent.VK_ENTER);
		onEdt(() -> {
		});
	}

	/** The identifier typed into the company form (the key release checks it). */
	private static void typed(DlgRequestCompanies2 form, String identifier) throws Exception {
		onEdt(() -> {
			JFormattedTextField f = find(form, JFormattedTextField.class).get(0);
			f.setText(identifier);
			// setText alone raises no key event, so a release is dispatched to the field directly,
			// on the event thread.
			f.dispatchEvent(new KeyEvent(f, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, KeyEvent.VK_E, 'E'));
		});
	}

	/** The texts of the findings, one a line. */
	private String findingsText() {
		StringBuilder sb = new StringBuilder();
		for (int r = 0; r < findings().getRowCount(); r++)
			sb.append(String.valueOf(findings().getValueAt(r, 1)).replaceAll("\\s+", " ")).append('\n');
		return sb.toString();
	}

	/** The HTML a finding is shown with. */
	private String html(int row) throws Exception {
		String[] html = new String[1];
		// The renderer is prepared as for painting and its JEditorPane is read, which gives the
		// HTML shown rather than the model value.
		onEdt(() -> html[0] = ((JEditorPane) findings().prepareRenderer(findings().getCellRenderer(row, 1), row, 1)).getText().replaceAll("\\s+", " "));
		return html[0];
	}

	/** Follows a link of a finding, as a click on it does. */
	private void link(int row, String key) {
		// editCellAt puts the findings editor pane in place. An ACTIVATED event with the key as
		// its description then reaches the pane's hyperlink listeners, with no URL.
		findings().editCellAt(row, 1);
		JEditorPane p = (JEditorPane) findings().getEditorComponent();
		p.fireHyperlinkUpdate(new HyperlinkEvent(p, HyperlinkEvent.EventType.ACTIVATED, null, key));
	}

	/** The summary line of the errors panel. */
	private String summary() {
		// The summary is the first JLabel found in the errors panel.
		return find(app.errorsPanel(), JLabel.class).get(0).getText();
	}

	private static JButton button(Container c, String text) {
		// A missing button fails with an AssertionError that names the text.
		return find(c, JButton.class).stream().filter(b -> text.equals(b.getText())).findFirst().orElseThrow(() -> new AssertionError(text));
	}

	private static void press(Container c, String text) throws Exception {
		JButton b = button(c, text);
		// The click is queued rather than run here, because it may open a dialog that waits for an
		// answer. The empty step then returns once the queue has reached the click.
		SwingUtilities.invokeLater(b::doClick);
		onEdt(() -> {
		});
	}

	/** Waits for a message box and answers it with the button; its message. */
	private static String answer(String button) throws Exception {
		// Any dialog whose content holds a JOptionPane counts as a message box; its message is
		// read before it is answered.
		JDialog d = waitForDialog(x -> !find(x.getContentPane(), JOptionPane.class).isEmpty());
		JOptionPane p = find(d.getContentPane(), JOptionPane.class).get(0);
		String text = String.valueOf(p.getMessage());
		// The answer is picked by the button's text; get() fails the test when no button has it.
		onEdt(() -> find(p, JButton.class).stream().filter(b -> button.equals(b.getText())).findFirst().get().doClick());
		return text;
	}

}

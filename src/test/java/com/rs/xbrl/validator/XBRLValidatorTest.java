/*
 * GUI tests that open the validator window and drive it through button clicks, dialogs, drops and
 * the clipboard. They then check the log pane, the saved properties files and the Excel workbook
 * it writes. Each test points user.home at its own temporary directory, so the settings files
 * start absent and are written there. Afterwards every window is disposed and user.home is
 * restored. The helpers find buttons by their text and dialogs by type or message, and keep the
 * test in step with the event thread: click waits for a click's effects, clickLater serves buttons
 * that open modal dialogs, and waitForEnd waits for a run to finish.
 */
package com.rs.xbrl.validator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elbeno.xbrl.uitools.ComposeDTS;
import com.elbeno.xbrl.uitools.DlgMemory;
import com.elbeno.xbrl.uitools.DlgProcessorsOptions;
import com.elbeno.xbrl.uitools.DlgValidationErrors;
import com.elbeno.xbrl.uitools.JavaGUIURIResolverGUI;
import com.elbeno.xbrl.util.RSStaticAndUser;
import com.rs.lic.LicenseErrorDialog;
import com.rs.xbrl.common.gui.parameterResolvers.DlgFormulaParametersChain;
import com.rs.xbrl.testing.GuiTestSupport;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.WindowEvent;
import java.io.File;
import java.lang.reflect.Constructor;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The jobs of the validator window, driven through its buttons and the dialogs they open. */
class XBRLValidatorTest {

	/**
	 * Made absolute so the paths and URIs built from it match what the window shows, whatever the
	 * working directory is.
	 */
	private static final Path DATA = Path.of("src/test/resources/xbrl").toAbsolutePath();

	@TempDir
	Path home;

	private String oldHome;
	private XBRLValidator frame;

	@BeforeEach
	void setHome() {
		// Saved before the override so closeAll can put it back. The settings files the tests read
		// are expected under the temporary home.
		oldHome = System.getProperty("user.home");
		System.setProperty("user.home", home.toString());
	}

	@AfterEach
	void closeAll() throws Exception {
		// Disposes everything on the event thread, including dialogs a failed test left open, so
		// no window from one test is still showing in the next.
		GuiTestSupport.onEdt(() -> {
			for (Window w : Window.getWindows())
				w.dispose();
		});
		System.setProperty("user.home", oldHome);
	}

	// ------------------------------------------------------------------ jobs

	@Test
	void startShowsTheWindowAndKeepsItsSizeOnExit() throws Exception {
		// main does not return the window, so it is looked up among the showing frames for up to
		// 200 rounds of 50 ms.
		XBRLValidator.main(new String[0]);
		for (int i = 0; i < 200 && frame == null; i++) {
			for (Frame f : Frame.getFrames())
				if (f instanceof XBRLValidator && f.isShowing())
					frame = (XBRLValidator) f;
			Thread.sleep(50);
		}
		assertTrue(frame != null, "the main window opens");
		waitUntil(() -> button("Browse...").isEnabled());
		GuiTestSupport.onEdt(() -> {
			// Set so that closing only disposes the window.
			frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
			frame.setSize(900, 600);
		});
		// Waits until the resize reaches the window's properties, where the width is kept in its
		// double form, "900.0".
		waitUntil(() -> "900.0".equals(frame.getProperties().getProperty("MainWndW")));
		// Sends the close event a title-bar close button would send. The file is read right after,
		// so the save has to happen while this event is handled.
		GuiTestSupport.onEdt(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
		String saved = Files.readString(settings("XBRValidator.properties"));
		assertTrue(saved.contains("MainWndW=900.0") && saved.contains("MainWndH=600.0"), saved);
		// A fresh window reads the saved 900 × 600 back as its size.
		open();
		assertEquals(new Dimension(900, 600), frame.getSize());
	}

	@Test
	void browseAndDropsFillTheFileField() throws Exception {
		open();
		// Browse opens the modal ComposeDTS, and click would block the test inside invokeAndWait
		// until that dialog closed.
		clickLater(button("Browse..."));
		ComposeDTS compose = (ComposeDTS) GuiTestSupport.waitForDialog(d -> d instanceof ComposeDTS);
		JList<?> list = GuiTestSupport.find(compose.getContentPane(), JList.class).get(0);
		// Two files go into the list and the second is removed before a URL is added. The field
		// then gets the first file's URI and the URL, joined with ";".
		drop(list, "valid.xbrl", "test.xsd");
		GuiTestSupport.onEdt(() -> list.setSelectedIndex(1));
		click(button(compose, "Remove"));
		clickLater(button(compose, "URL..."));
		JDialog ask = messageBox("Enter the URL");
		GuiTestSupport.onEdt(() -> GuiTestSupport.find(ask.getContentPane(), JTextField.class).get(0).setText("http://example.com/other.xsd"));
		click(button(ask, "OK"));
		click(button(compose, "OK"));
		assertEquals(uri("valid.xbrl") + ";http://example.com/other.xsd", field().getText());

		// A drop on the file field or on the log pane replaces the field's text with the file's
		// plain path, not its URI.
		drop(field(), "faulty.xbrl");
		assertEquals(DATA.resolve("faulty.xbrl").toString(), field().getText());
		drop(GuiTestSupport.find(frame.getContentPane(), JTextPane.class).get(0), "valid.xbrl");
		assertEquals(DATA.resolve("valid.xbrl").toString(), field().getText());
	}

	@Test
	void validInstanceGivesNoErrorsAndStatistics() throws Exception {
		open();
		files("valid.xbrl");
		click(button("Validate"));
		// The result box is modal, so its OK must be pressed before the run can end.
		click(button(messageBox("DTS Contains no errors or warnings"), "OK"));
		waitForEnd();
		String log = log();
		assertTrue(log.contains("Validation result is OK."), log);
		assertTrue(log.contains("Taxonomy namespace: http://example.com/test Items: 16 Tuples: 1"), log);
		assertTrue(log.contains("link:calculationLink Count: 2"), log);
	}

	@Test
	void faultyInstanceListsEachFindingAndCopiesThem() throws Exception {
		open();
		// Seven findings: six errors and one calculation inconsistency. Each expected text only
		// has to be contained in some finding, so their order does not matter.
		List<String> findings = findings("faulty.xbrl");
		assertEquals(7, findings.size(), findings.toString());
		for (String f : new String[] { "[410] The element {http://example.com/test}NetIncome is not a concept",
				"[414] The contextRef \"C2025\" of {http://example.com/test}CompanyName",
				"[416] The unitRef \"USD\" of {http://example.com/test}CostOfSales",
				"[416] The numeric item {http://example.com/test}GrossMargin has no unitRef",
				"The value \"many\" of {http://example.com/test}Revenue is not a number",
				"[415] The item {http://example.com/test}Assets has periodType instant but its context C2024 has a duration period",
				"{http://example.com/test}GrossProfit in context C2024 is 150000 but its contributors add up to 200000" })
			assertTrue(findings.stream().anyMatch(l -> l.contains(f)), f + " in " + findings);
	}

	@Test
	void stopInterruptsTheLoad() throws Exception {
		open();
		clickLater(button("Browse..."));
		click(button(GuiTestSupport.waitForDialog(d -> d instanceof ComposeDTS), "Cancel"));
		files("missing-schema.xbrl");
		click(button("Validate"));
		// the missing schema makes the loading ask for another location: the load waits there
		JDialog ask = GuiTestSupport.waitForDialog(d -> d instanceof JavaGUIURIResolverGUI);
		// Stop is pressed while the load is held in the resolver dialog. Stop disables at once,
		// but the interruption is only reported after that dialog is cancelled.
		click(button("Stop"));
		assertFalse(button("Stop").isEnabled());
		click(button(ask, "Cancel"));
		click(button(messageBox("DTS loading process interrupted"), "OK"));
		waitForEnd();
		assertTrue(log().contains("Interrupted operation."), log());
	}

	@Test
	void excelReportListsTheFindingsOfTheLastRun() throws Exception {
		open();
		findings("faulty.xbrl");
		File out = home.resolve("report.xlsx").toFile();
		clickLater(button("Excel report..."));
		// The save dialog is found as the showing dialog that holds a JFileChooser.
		// approveSelection answers it as pressing Save would.
		JFileChooser chooser = GuiTestSupport.find(GuiTestSupport.waitForDialog(d -> !GuiTestSupport.find(d, JFileChooser.class).isEmpty()),
				JFileChooser.class).get(0);
		GuiTestSupport.onEdt(() -> {
			chooser.setSelectedFile(out);
			chooser.approveSelection();
		});
		click(button(messageBox("The validation report was written to " + out), "OK"));
		try (XSSFWorkbook book = new XSSFWorkbook(out)) {
			Sheet summary = book.getSheet("Summary");
			// The count is read from column B next to its label in column A. Six errors plus one
			// inconsistency match the seven findings of faulty.xbrl.
			assertEquals(6, count(summary, "Errors"));
			assertEquals(1, count(summary, "Inconsistencies"));
			Sheet findings = book.getSheet("Findings");
			// Eight rows: the header in row 0 and the seven findings, the inconsistency last in
			// row 7.
			assertEquals(8, findings.getPhysicalNumberOfRows());
			assertTrue(findings.getRow(1).getCell(3).getStringCellValue().contains("NetIncome"));
			assertEquals("Inconsistency", findings.getRow(7).getCell(1).getStringCellValue());
			assertTrue(findings.getRow(7).getCell(3).getStringCellValue().contains("GrossProfit in context C2024"));
		}
	}

	@Test
	void formulaStatusWritesTheCountsToTheLog() throws Exception {
		// Written before the window opens, so the processor sequence is read at start. The colon
		// in the key is escaped, as the Properties file format requires.
		Files.createDirectories(settings(""));
		Files.writeString(settings("XBRValidator.properties"),
				"xbrlprocessor.http\\://www.reportingstandard.com/properties/processors-sequence=XBRLDimensions,XBRLFormula\n");
		open();
		files("valid.xbrl");
		click(button("Validate"));
		JDialog result = messageBox("DTS Contains no errors or warnings");
		// pressed while the run is still open (its log still reaches the window)
		click(button("Formula status"));
		click(button(result, "OK"));
		waitForEnd();
		String log = log();
		assertTrue(log.contains("Formulas executed:1 pending: 0 total: 1"), log);
		assertTrue(log.contains("Assertions executed: 3 pending: 0 total: 3"), log);
		assertTrue(log.contains("Assertion id RevenueOverMillion evaluated 3 times"), log);
	}

	@Test
	void processorOptionsAreSavedAndUsedByTheNextRun() throws Exception {
		// The linkbase's assertion tests $rev ge $min. min defaults to 0, and here a fixed-values
		// parameter source supplies 300000.
		Path linkbase = home.resolve("minimum.xml");
		Files.writeString(linkbase, MINIMUM_LINKBASE);
		open();
		GuiTestSupport.onEdt(() -> frame.openURIs(new URI[] { DATA.resolve("valid.xbrl").toUri(), linkbase.toUri() }));
		clickLater(button("Options..."));
		JDialog options = GuiTestSupport.waitForDialog(d -> d instanceof DlgProcessorsOptions);
		// The formula checkbox is looked up by name and polled for, because it may not be there
		// yet when the dialog first shows.
		waitUntil(() -> formulaBox(options) != null);
		// Ticks the formula processor. The saved sequence checked below shows it was added after
		// XBRLDimensions.
		click(formulaBox(options));
		clickLater(button(options, "Formula parameters..."));
		JDialog chain = GuiTestSupport.waitForDialog(d -> d instanceof DlgFormulaParametersChain);
		assertEquals("Fixed values", String.valueOf(GuiTestSupport.find(chain.getContentPane(), JComboBox.class).get(0).getSelectedItem()));
		clickLater(button(chain, "Add"));
		JDialog name = messageBox("Name of the new parameter source");
		GuiTestSupport.onEdt(() -> GuiTestSupport.find(name.getContentPane(), JTextField.class).get(0).setText("limits"));
		click(button(name, "OK"));
		JTable table = GuiTestSupport.find(chain.getContentPane(), JTable.class).get(0);
		GuiTestSupport.onEdt(() -> table.setRowSelectionInterval(0, 0));
		clickLater(button(chain, "Configure..."));
		// The values editor is recognised only as the showing dialog that contains a JTextArea.
		JDialog values = GuiTestSupport.waitForDialog(d -> !GuiTestSupport.find(d, JTextArea.class).isEmpty());
		// One key=value per line, giving the parameter min the value 300000.
		GuiTestSupport.onEdt(() -> GuiTestSupport.find(values.getContentPane(), JTextArea.class).get(0).setText("min=300000\n"));
		click(button(values, "OK"));
		// Save writes the chain to fpParametersConfFile_Validation.xml. The later Cancel closes
		// the chain dialog without undoing that file.
		clickLater(button(chain, "Save"));
		click(button(messageBox("File saved!"), "OK"));
		click(button(chain, "Cancel"));
		// Only OK on the options dialog writes the processor sequence to the properties file.
		click(button(options, "OK"));

		String saved = Files.readString(settings("XBRValidator.properties"));
		assertTrue(saved.contains("xbrlprocessor.http\\://www.reportingstandard.com/properties/processors-sequence=XBRLDimensions,XBRLFormula"), saved);
		assertTrue(Files.readString(settings("fpParametersConfFile_Validation.xml")).contains("<setting key=\"min\">300000</setting>"));
		click(button("Validate"));
		click(button(messageBox("DTS Contains no errors or warnings"), "OK"));
		waitForEnd();
		// With min at 300000, the Revenue fact of 200000 fails and the one of 450000 passes.
		assertTrue(log().contains("RevenueOverMinimum not satisfied: $rev = 200000, $min = 300000"), log());
		assertTrue(log().contains("RevenueOverMinimum satisfied: $rev = 450000, $min = 300000"), log());
	}

	@Test
	void memoryLogLevelAndClear() throws Exception {
		open();
		clickLater(button("Memory..."));
		click(button(GuiTestSupport.waitForDialog(d -> d instanceof DlgMemory), "Cancel"));

		JComboBox<?> level = GuiTestSupport.find(frame.getContentPane(), JComboBox.class).get(0);
		// Choosing ERROR is saved to the properties file at once, before any run.
		GuiTestSupport.onEdt(() -> level.setSelectedItem("ERROR"));
		assertTrue(Files.readString(settings("XBRValidator.properties")).contains("log-level=ERROR"));
		findings("faulty.xbrl");
		// the errors are logged, the calculation inconsistency (a warning) is not
		assertTrue(log().contains("NetIncome") && !log().contains("Calculation inconsistency"), log());
		// A run with findings enables Excel report..., and Clear empties the log and disables it
		// again.
		assertTrue(button("Excel report...").isEnabled());
		click(button("Clear"));
		waitUntil(() -> log().isEmpty());
		assertFalse(button("Excel report...").isEnabled());
	}

	@Test
	void licenceButtonShowsTheRefusal() throws Exception {
		open();
		clickLater(button("Licence..."));
		JDialog dialog = GuiTestSupport.waitForDialog(d -> d instanceof LicenseErrorDialog);
		assertTrue(GuiTestSupport.find(dialog.getContentPane(), JTextArea.class).get(0).getText().contains("No licence"));
		click(button(dialog, "Close"));
	}

	// ------------------------------------------------------------------ rules

	@Test
	void discoveryFailuresNameTheDocument() throws Exception {
		open();
		// A missing file gives exactly one finding, code 510, naming the file by URI. The
		// malformed file's finding names a line, and the missing schema is named by its own URI.
		List<String> missing = findings("nothere.xbrl");
		assertEquals(1, missing.size(), missing.toString());
		assertTrue(missing.get(0).startsWith("[510] " + uri("nothere.xbrl") + ": the file does not exist"), missing.get(0));
		String malformed = String.join("\n", findings("malformed.xbrl"));
		assertTrue(malformed.contains(uri("malformed.xbrl") + ": line "), malformed);
		String other = String.join("\n", findings("notinstance.xml"));
		assertTrue(other.contains("is not a schema, a linkbase or an instance"), other);
		String schema = String.join("\n", findings("missing-schema.xbrl"));
		assertTrue(schema.contains(uri("no-such-schema.xsd") + ": the file does not exist"), schema);
	}

	@Test
	void instanceRulesAndCalculationRounding() throws Exception {
		// The copy lives in the temporary home, so the relative test.xsd reference is replaced
		// with the schema's absolute URI.
		Path instance = home.resolve("rules.xbrl");
		// valid.xbrl with: C2024 rounded to -3 decimals (adds up), C2023 cost of sales changed, in a second
		// unit of the same currency (does not) and facts that break the rules
		Files.writeString(instance, Files.readString(DATA.resolve("valid.xbrl"))
				.replace("\"test.xsd\"", "\"" + uri("test.xsd") + "\"")
				.replace("\"C2024\" unitRef=\"EUR\" decimals=\"0\">500000", "\"C2024\" unitRef=\"EUR\" decimals=\"-3\">500000")
				.replace(">300000<", ">300400<")
				.replace("\"C2024\" unitRef=\"EUR\" decimals=\"0\">200000", "\"C2024\" unitRef=\"EUR\" decimals=\"-3\">200400")
				.replace("<xbrli:unit id=\"pure\">", "<xbrli:unit id=\"EUR2\"><xbrli:measure>iso4217:EUR</xbrli:measure></xbrli:unit><xbrli:unit id=\"pure\">")
				.replace("\"EUR\" decimals=\"0\">280000<", "\"EUR2\" decimals=\"0\">290000<")
				.replace(">true<", ">maybe<")
				.replace("</xbrli:xbrl>", """
						<t:Revenue contextRef="I2024" unitRef="EUR" decimals="0">1</t:Revenue>
						<t:IncomeStatementAbstract contextRef="C2024">x</t:IncomeStatementAbstract>
						<t:GrossProfitCheck contextRef="C2024" unitRef="pure" decimals="0">1</t:GrossProfitCheck>
						<t:Street contextRef="C2023" xsi:nil="true" xmlns:xsi="http://www.w3.org/2001/XMLSchema-instance"/>
						</xbrli:xbrl>"""));
		open();
		GuiTestSupport.onEdt(() -> frame.openURIs(new URI[] { instance.toUri() }));
		String all = String.join("\n", runFindings());
		for (String f : new String[] { "[415] The item {http://example.com/test}Revenue has periodType duration but its context I2024 has an instant period",
				"[412] The concept {http://example.com/test}IncomeStatementAbstract is abstract",
				"[418] The monetary item {http://example.com/test}GrossProfitCheck must have a unit with a single ISO 4217 currency",
				"The value \"maybe\" of {http://example.com/test}Audited is not valid",
				"[413] The fact {http://example.com/test}Street is nil",
				"GrossProfit in context C2023 is 170000 but its contributors add up to 160000" })
			assertTrue(all.contains(f), f + " in " + all);
		// C2024 adds up once rounded to the -3 decimals of its facts
		assertFalse(all.contains("context C2024 is"), all);
	}

	// ------------------------------------------------------------------ helpers

	/** An assertion with a parameter whose value the chain of parameter sources may give. */
	private static final String MINIMUM_LINKBASE = """
			<link:linkbase xmlns:link="http://www.xbrl.org/2003/linkbase" xmlns:xlink="http://www.w3.org/1999/xlink"
			 xmlns:gen="http://xbrl.org/2008/generic" xmlns:variable="http://xbrl.org/2008/variable"
			 xmlns:cf="http://xbrl.org/2008/filter/concept" xmlns:va="http://xbrl.org/2008/assertion/value" xmlns:t="http://example.com/test">
			<gen:link xlink:type="extended" xlink:role="http://www.xbrl.org/2003/role/link">
			<va:valueAssertion xlink:type="resource" xlink:label="a" id="RevenueOverMinimum" aspectModel="dimensional" implicitFiltering="true" test="$rev ge $min"/>
			<variable:parameter xlink:type="resource" xlink:label="p" name="min" select="0" as="xs:decimal"/>
			<variable:factVariable xlink:type="resource" xlink:label="v" bindAsSequence="false"/>
			<cf:conceptName xlink:type="resource" xlink:label="c"><cf:concept><cf:qname>t:Revenue</cf:qname></cf:concept></cf:conceptName>
			<variable:variableArc xlink:type="arc" xlink:arcrole="http://xbrl.org/arcrole/2008/variable-set" xlink:from="a" xlink:to="v" name="rev"/>
			<variable:variableArc xlink:type="arc" xlink:arcrole="http://xbrl.org/arcrole/2008/variable-set" xlink:from="a" xlink:to="p" name="min"/>
			<variable:variableFilterArc xlink:type="arc" xlink:arcrole="http://xbrl.org/arcrole/2008/variable-filter" xlink:from="v" xlink:to="c" complement="false" cover="true"/>
			</gen:link></link:linkbase>""";

	/** Builds the window as its start does and shows it; ready once the options are read. */
	private void open() throws Exception {
		GuiTestSupport.onEdt(() -> {
			try {
				// The no-argument constructor is not accessible from here, so reflection builds
				// the window, on the event thread like any Swing setup.
				Constructor<XBRLValidator> c = XBRLValidator.class.getDeclaredConstructor();
				c.setAccessible(true);
				frame = c.newInstance();
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
			frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
			frame.setVisible(true);
		});
		waitUntil(() -> button("Browse...").isEnabled());
	}

	private Path settings(String name) {
		return Path.of(RSStaticAndUser.getUserPropertiesFileName(name));
	}

	private static String uri(String name) {
		// The URI of a file built through File.toURI, the form the window shows for files it was
		// given.
		return DATA.resolve(name).toFile().toURI().toString();
	}

	private void files(String name) throws Exception {
		GuiTestSupport.onEdt(() -> frame.openURIs(new URI[] { DATA.resolve(name).toUri() }));
	}

	/** Validates the file and returns the lines the errors dialog copies. */
	private List<String> findings(String name) throws Exception {
		files(name);
		return runFindings();
	}

	private List<String> runFindings() throws Exception {
		click(button("Validate"));
		// DlgValidationErrors only appears when there are findings. A clean run shows a message
		// box instead, so runFindings suits only runs that find something.
		JDialog dialog = GuiTestSupport.waitForDialog(d -> d instanceof DlgValidationErrors);
		click(button(dialog, "Copy"));
		String copied = (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
		click(button(dialog, "OK"));
		waitForEnd();
		// Splits before each line starting with "[" or "Calculation", so a finding's continuation
		// lines stay with it. For example, "[410] a\nmore\n[414] b" gives two findings.
		return Arrays.asList(copied.split("\n(?=\\[|Calculation)"));
	}

	private JTextField field() {
		return GuiTestSupport.find(frame.getContentPane(), JTextField.class).get(0);
	}

	private String log() {
		// Trimmed so that a cleared log reads as "".
		return GuiTestSupport.find(frame.getContentPane(), JTextPane.class).get(0).getText().trim();
	}

	private void waitForEnd() throws Exception {
		// A run is over once Validate is enabled and Stop is disabled again.
		waitUntil(() -> button("Validate").isEnabled() && !button("Stop").isEnabled());
	}

	private JButton button(String text) {
		return button(frame, text);
	}

	private static JButton button(Container root, String text) {
		// The first button whose text equals the given text exactly. A missing button fails the
		// test with AssertionError.
		return GuiTestSupport.find(root, JButton.class).stream().filter(b -> text.equals(b.getText())).findFirst()
				.orElseThrow(() -> new AssertionError("no button " + text));
	}

	private static JCheckBox formulaBox(JDialog options) {
		// Found by component name, not by label. Null while the box is absent, which lets
		// waitUntil poll for it.
		return GuiTestSupport.find(options, JCheckBox.class).stream().filter(b -> "XBRLFormula".equals(b.getName())).findFirst().orElse(null);
	}

	/** Clicks the button; when it closes a modal dialog, returns once the code after that dialog ran. */
	private static void click(AbstractButton b) throws Exception {
		GuiTestSupport.onEdt(b::doClick);
		// The empty second call waits for the events the click queued, such as the code after a
		// closed modal dialog's show, to run first.
		GuiTestSupport.onEdt(() -> {
		});
	}

	/** Clicks a button that opens a modal dialog, without waiting for it to close. */
	private static void clickLater(JButton b) {
		// invokeLater returns at once, so the test thread is not stuck while the dialog's modal
		// show runs on the event thread.
		SwingUtilities.invokeLater(b::doClick);
	}

	private static JDialog messageBox(String text) throws InterruptedException {
		// Matches on part of the message. String.valueOf also covers messages that are not
		// strings.
		return GuiTestSupport.waitForDialog(d -> GuiTestSupport.find(d, JOptionPane.class).stream()
				.anyMatch(p -> String.valueOf(p.getMessage()).contains(text)));
	}

	/** Drops the test files on a component, as a file list dragged from a file manager. */
	private static void drop(Component target, String... names) throws Exception {
		List<File> list = Arrays.stream(names).map(n -> DATA.resolve(n).toFile()).toList();
		Transferable t = new Transferable() {
			@Override
			public DataFlavor[] getTransferDataFlavors() {
				return new DataFlavor[] { DataFlavor.javaFileListFlavor };
			}

			@Override
			public boolean isDataFlavorSupported(DataFlavor f) {
				return DataFlavor.javaFileListFlavor.equals(f);
			}

			@Override
			public Object getTransferData(DataFlavor f) {
				return list;
			}
		};
		// canImport must accept the drop before importData runs. A refused drop leaves false, and
		// the assertion fails. The target must be a JComponent.
		AtomicReference<Boolean> done = new AtomicReference<>();
		GuiTestSupport.onEdt(() -> {
			TransferHandler.TransferSupport s = new TransferHandler.TransferSupport(target, t);
			TransferHandler h = ((javax.swing.JComponent) target).getTransferHandler();
			done.set(h.canImport(s) && h.importData(s));
		});
		assertTrue(done.get());
	}

	private static double count(Sheet sheet, String label) {
		// The first row whose column-A text equals the label wins, and its column-B cell must be
		// numeric.
		for (Row r : sheet)
			if (r.getCell(0) != null && label.equals(r.getCell(0).getStringCellValue()))
				return r.getCell(1).getNumericCellValue();
		throw new AssertionError("no row " + label);
	}

	/**
	 * Unlike the BooleanSupplier of GuiTestSupport.waitFor, a Check may throw checked exceptions.
	 */
	private interface Check {
		boolean ok() throws Exception;
	}

	private static void waitUntil(Check check) throws Exception {
		// 200 rounds of 50 ms, ten seconds in all. The check runs on the event thread, and any
		// exception it throws is wrapped so that it fails the test through invokeAndWait.
		for (int i = 0; i < 200; i++) {
			AtomicReference<Boolean> ok = new AtomicReference<>(false);
			GuiTestSupport.onEdt(() -> {
				try {
					ok.set(check.ok());
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			});
			if (ok.get())
				return;
			Thread.sleep(50);
		}
		throw new AssertionError("timed out");
	}
}

/*
 * Drives a FormulaTT frame, built by reflection on the event thread, with user.home pointed at a
 * per-test temporary folder that is put back after each test. Each test drops a report on the
 * frame through dropURI, closes the dialog the load raises, then picks resources in the first
 * combo box and clicks buttons on the event thread. It polls with waitFor until Run is enabled
 * again and the log pane has text. Assertions read the log text, the combo items and the stored
 * settings file. build must finish, waiting until Open... is enabled, before a test touches the
 * frame.
 */
package com.rs.xbrl.formula.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elbeno.xbrl.util.RSStaticAndUser;
import com.rs.xbrl.testing.GuiTestSupport;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Constructor;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The jobs of the formula tester, driven through its frame built without being shown: its
 * licence check runs only when the window opens, so it is never reached here.
 */
class FormulaTTTest {

	/**
	 * JUnit gives each test a fresh folder; it serves as user.home for the test and also holds the
	 * report that bindingFollowsTheFactsOfEachContext writes.
	 */
	@TempDir
	Path home;

	/**
	 * Kept so close can restore the real user.home; without it the temporary folder would stay the
	 * home for the rest of the JVM.
	 */
	private String oldHome;
	private FormulaTT frame;

	@BeforeEach
	void build() throws Exception {
		// Saved before the override below, so the value restored is the real home and not the
		// temporary folder.
		oldHome = System.getProperty("user.home");
		System.setProperty("user.home", home.toString());
		// Built on the event thread; the field is assigned there and read by the test thread only
		// after onEdt has returned.
		GuiTestSupport.onEdt(() -> frame = newFrame());
		// the processor options report once they are read; Open is enabled then
		waitFor(() -> button("Open...").isEnabled());
	}

	private static FormulaTT newFrame() {
		try {
			// getDeclaredConstructor with setAccessible reaches the no-argument constructor
			// whatever its access, and the checked reflection exceptions are wrapped so the call
			// fits in a lambda.
			Constructor<FormulaTT> c = FormulaTT.class.getDeclaredConstructor();
			c.setAccessible(true);
			return c.newInstance();
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	@AfterEach
	void close() throws Exception {
		GuiTestSupport.onEdt(() -> frame.dispose());
		System.setProperty("user.home", oldHome);
	}

	@SuppressWarnings("unchecked")
	private static <T> T edt(Callable<T> c) throws Exception {
		// The one-element array carries the result out of the lambda, which can only capture
		// effectively final locals; checked exceptions from c are wrapped because the onEdt body
		// cannot throw them, and the unchecked cast fails only at the caller.
		Object[] r = new Object[1];
		GuiTestSupport.onEdt(() -> {
			try {
				r[0] = c.call();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		return (T) r[0];
	}

	private static void waitFor(Callable<Boolean> c) throws Exception {
		// Up to 300 checks with 50 ms between them, about 15 seconds in all, each run on the event
		// thread so it sees settled Swing state; a null result would fail on unboxing.
		for (int i = 0; i < 300; i++) {
			if (edt(c)) {
				return;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("timed out");
	}

	private JButton button(String text) {
		// Exact text match; get throws NoSuchElementException when no button has that text.
		return GuiTestSupport.find(frame.getContentPane(), JButton.class).stream()
				.filter(b -> text.equals(b.getText())).findFirst().get();
	}

	/** The text fields in layout order: search, files, XPath. */
	private JTextField field(int i) {
		return GuiTestSupport.find(frame.getContentPane(), JTextField.class).get(i);
	}

	/** The combo boxes in layout order: the formula resources, the log level. */
	@SuppressWarnings("unchecked")
	private <T> JComboBox<T> combo(int i) {
		return GuiTestSupport.find(frame.getContentPane(), JComboBox.class).get(i);
	}

	private String logText() {
		return GuiTestSupport.find(frame.getContentPane(), JTextPane.class).get(0).getText();
	}

	private String log() throws Exception {
		return edt(this::logText);
	}

	private List<String> listedIds() throws Exception {
		return edt(() -> {
			List<String> ids = new ArrayList<>();
			JComboBox<FormulaTT.FormulaResourceWrapper> c = combo(0);
			for (int i = 0; i < c.getItemCount(); i++) {
				// The id is the item text up to its first space, e.g. "RevenueNotNegative ..."
				// gives "RevenueNotNegative"; run matches items the same way.
				ids.add(c.getItemAt(i).toString().split(" ")[0]);
			}
			return ids;
		});
	}

	private static File data(String name) throws Exception {
		// Resolved from the classpath under /xbrl/; new File(URI) accepts only file URIs, so the
		// resources must sit on disk.
		return new File(FormulaTTTest.class.getResource("/xbrl/" + name).toURI());
	}

	/** Clicks OK in a dialog and returns its message (a JOptionPane's) or its table's row count. */
	private static String closeDialog(String title) throws Exception {
		// The wait happens on the test thread; only reading the dialog and clicking OK run on the
		// event thread.
		JDialog d = GuiTestSupport.waitForDialog(w -> title.equals(w.getTitle()));
		return edt(() -> {
			List<JOptionPane> panes = GuiTestSupport.find(d.getContentPane(), JOptionPane.class);
			List<JTable> tables = GuiTestSupport.find(d.getContentPane(), JTable.class);
			// Without a JOptionPane the dialog is taken to hold a table, and its row count is
			// returned, e.g. "7 rows" for faulty.xbrl.
			String shown = panes.isEmpty() ? tables.get(0).getRowCount() + " rows" : String.valueOf(panes.get(0).getMessage());
			GuiTestSupport.find(d.getContentPane(), JButton.class).stream().filter(b -> "OK".equals(b.getText())).findFirst().get().doClick();
			return shown;
		});
	}

	/** Drops a file on the frame, as the user does; the DTS loads by itself. */
	private void drop(File f) throws Exception {
		GuiTestSupport.onEdt(() -> frame.dropURI(f.toURI()));
	}

	private void loadValid() throws Exception {
		drop(data("valid.xbrl"));
		// Any load that reports errors or warnings fails here, before the test goes on.
		assertEquals("DTS Contains no errors or warnings", closeDialog("Validation result"));
	}

	/** Selects a resource by id, runs it and returns the log it adds. */
	private String run(String id) throws Exception {
		// The trailing space in the match keeps "Revenue" from selecting "RevenueNotNegative";
		// when nothing matches, the selection stays as it was.
		GuiTestSupport.onEdt(() -> {
			JComboBox<FormulaTT.FormulaResourceWrapper> c = combo(0);
			for (int i = 0; i < c.getItemCount(); i++) {
				if (c.getItemAt(i).toString().startsWith(id + " ")) {
					c.setSelectedIndex(i);
				}
			}
			// Clear before Run, so the text returned holds only this run's log.
			button("Clear").doClick();
			button("Run").doClick();
		});
		// Both conditions must hold: a Run button still disabled or a log still blank keeps the
		// poll going.
		waitFor(() -> button("Run").isEnabled() && !logText().isBlank());
		return log();
	}

	@Test
	void everyoneAskingForTheOptionsBeforeTheyAreReadGetsThemOnceRead() throws Exception {
		// Arrays let the lambdas reach the frame assigned later; a Vector because the event thread
		// and the other thread both add to it.
		FormulaTT[] early = new FormulaTT[1];
		List<Properties> given = new Vector<>();
		Thread other = new Thread(() -> given.add(early[0].getDTSProperties()));
		GuiTestSupport.onEdt(() -> {
			// queued before the new frame's processor options can report: the second waits inside the first
			for (int i = 0; i < 2; i++)
				SwingUtilities.invokeLater(() -> given.add(early[0].getDTSProperties()));
			early[0] = newFrame();
			// displayable, as the program's window is, so the event thread stays up
			early[0].pack();
			// and a thread of its own, waiting before they report on the event thread
			other.start();
			// The event thread spins until the other thread is WAITING, so all three callers are
			// asking before the block ends and the queued tasks start.
			while (other.getState() != Thread.State.WAITING)
				Thread.onSpinWait();
		});
		// Up to 15 seconds for the thread, then up to 100 polls of 50 ms, about 5 seconds, for all
		// three results.
		other.join(15000);
		for (int i = 0; i < 100 && given.size() < 3; i++)
			Thread.sleep(50);
		assertEquals(3, given.size());
		assertEquals("true", given.get(0).getProperty("http://www.reportingstandard.com/FormulaProcessor/RetainUsedFacts"));
		GuiTestSupport.onEdt(() -> early[0].dispose());
	}

	@Test
	void droppedReportLoadsListsItsResourcesAndReloads() throws Exception {
		loadValid();
		assertEquals(List.of("CompanyNameExists", "GrossProfitCheck", "RevenueNotNegative", "RevenueOverMillion"), listedIds());
		assertTrue(edt(() -> button("Run").isEnabled()));
		GuiTestSupport.onEdt(() -> button("Reload").doClick());
		assertEquals("DTS Contains no errors or warnings", closeDialog("Validation result"));
		assertEquals(4, listedIds().size());
	}

	@Test
	void loadProblemsAreShownAndLeaveNothingToRun() throws Exception {
		drop(data("faulty.xbrl"));
		// faulty.xbrl yields a table of seven errors instead of a message, and Open... is disabled
		// afterwards.
		assertEquals("7 rows", closeDialog("Validation errors"));
		waitFor(() -> !button("Open...").isEnabled());
		assertEquals(List.of(), listedIds());
		assertFalse(edt(() -> button("Run").isEnabled()));

		drop(data("test.xsd"));
		// test.xsd is a schema, not a report, so nothing is listed.
		assertTrue(closeDialog("Unable to obtain imput").startsWith("The loaded document is not an XBRL Report"));
		assertEquals(List.of(), listedIds());
	}

	@Test
	void filterKeepsTheIdsThatContainTheText() throws Exception {
		loadValid();
		GuiTestSupport.onEdt(() -> field(0).setText("Revenue"));
		assertEquals(List.of("RevenueNotNegative", "RevenueOverMillion"), listedIds());
		// The padded " Gross " still matches, so the search text is trimmed before the contains
		// check.
		GuiTestSupport.onEdt(() -> field(0).setText(" Gross "));
		assertEquals(List.of("GrossProfitCheck"), listedIds());
		// case-sensitive; an empty list leaves nothing to run
		GuiTestSupport.onEdt(() -> field(0).setText("revenue"));
		assertEquals(List.of(), listedIds());
		assertFalse(edt(() -> button("Run").isEnabled()));
	}

	@Test
	void runningAnAssertionLogsEachEvaluation() throws Exception {
		loadValid();
		String notNegative = run("RevenueNotNegative");
		assertTrue(notNegative.contains("Assertion id RevenueNotNegative evaluated 3 times"), notNegative);
		// Limit -1 keeps trailing empty pieces, so pieces minus one counts the phrase even at the
		// log's end: three matches give four pieces.
		assertEquals(3, notNegative.split("result: satisfied", -1).length - 1);
		assertTrue(notNegative.contains("Value assertion XPath Expression: 500000 ge 0"), notNegative);
		String overMillion = run("RevenueOverMillion");
		assertEquals(3, overMillion.split("result: not satisfied", -1).length - 1);
		assertTrue(overMillion.contains("$rev = 450000"), overMillion);
		String exists = run("CompanyNameExists");
		assertTrue(exists.contains("Assertion id CompanyNameExists evaluated once"), exists);
		assertTrue(exists.contains("Evaluation number: 1 result: satisfied"), exists);
	}

	@Test
	void runningTheFormulaLogsItsOutputInstance() throws Exception {
		loadValid();
		String out = run("GrossProfitCheck");
		assertTrue(out.contains("The formula processor has generated an output instance"), out);
		assertTrue(out.contains("<t:GrossProfitCheck contextRef=\"C2024\" unitRef=\"EUR\" decimals=\"0\">200000</t:GrossProfitCheck>"), out);
		assertTrue(out.contains("<t:GrossProfitCheck contextRef=\"C2023\" unitRef=\"EUR\" decimals=\"0\">170000</t:GrossProfitCheck>"), out);
	}

	@Test
	void bindingFollowsTheFactsOfEachContext() throws Exception {
		// no CompanyName at all; Revenue in two contexts; CostOfSales only in 2023
		String valid = Files.readString(data("valid.xbrl").toPath());
		// The head keeps everything before the first CompanyName fact, with the relative schema
		// reference swapped for test.xsd's absolute URI because the new file lives in the
		// temporary folder.
		String head = valid.substring(0, valid.indexOf("<t:CompanyName")).replace("\"test.xsd\"", "\"" + data("test.xsd").toURI() + "\"");
		Path f = home.resolve("bind.xbrl");
		Files.writeString(f, head + "<t:Revenue contextRef=\"C2024\" unitRef=\"EUR\" decimals=\"0\">100</t:Revenue>\n"
				+ "<t:Revenue contextRef=\"C2023\" unitRef=\"EUR\" decimals=\"0\">-5</t:Revenue>\n"
				+ "<t:CostOfSales contextRef=\"C2023\" unitRef=\"EUR\" decimals=\"0\">40</t:CostOfSales>\n</xbrli:xbrl>\n");
		drop(f.toFile());
		closeDialog("Validation result");

		String exists = run("CompanyNameExists");
		assertTrue(exists.contains("evaluated once") && exists.contains("result: not satisfied"), exists);
		String notNegative = run("RevenueNotNegative");
		assertTrue(notNegative.contains("evaluated 2 times"), notNegative);
		assertTrue(notNegative.contains("Evaluation number: 1 result: satisfied") && notNegative.contains("$rev = 100"), notNegative);
		assertTrue(notNegative.contains("Evaluation number: 2 result: not satisfied") && notNegative.contains("-5 ge 0"), notNegative);
		String out = run("GrossProfitCheck");
		// Only C2023 has both facts, so the formula gives -5 - 40 = -45; C2024 lacks CostOfSales
		// and yields no output fact.
		assertTrue(out.contains("contextRef=\"C2023\" unitRef=\"EUR\" decimals=\"0\">-45</t:GrossProfitCheck>"), out);
		assertFalse(out.contains("contextRef=\"C2024\""), out);
	}

	@Test
	void xpathResultsAndErrorsGoToTheLog() throws Exception {
		loadValid();
		// The log is not cleared between these four runs, so every result piles up; the last
		// expression matches nothing and leaves "()" at the end.
		for (String expr : new String[] { "count(//t:Revenue)", "//t:CostOfSales/@contextRef", "count(//t:Revenue", "//t:NetIncome" }) {
			GuiTestSupport.onEdt(() -> {
				field(2).setText(expr);
				button("Run XPath").doClick();
			});
		}
		String log = log();
		assertTrue(log.contains("Return value is a sequece of 1 element\nItem[1] type[xs:integer] = 3\n"), log);
		assertTrue(log.contains("Item[1] = contextRef=\"C2024\"\nItem[2] = contextRef=\"C2023\"\n"), log);
		// the malformed expression gives its error; the empty result its value
		assertTrue(log.contains("expected \")\""), log);
		assertTrue(log.endsWith("()\n"), log);
	}

	@Test
	void showReportClearOptionsLogLevelAndExit() throws Exception {
		// nothing loaded yet: the search lists nothing and the report is told missing
		GuiTestSupport.onEdt(() -> field(0).setText("Revenue"));
		assertEquals(List.of(), listedIds());
		GuiTestSupport.onEdt(() -> button("Show report").doClick());
		assertTrue(log().contains("No instance loaded!"), log());
		GuiTestSupport.onEdt(() -> field(0).setText(""));
		loadValid();
		GuiTestSupport.onEdt(() -> button("Show report").doClick());
		assertTrue(log().contains("<t:Revenue contextRef=\"C2024N\" unitRef=\"EUR\" decimals=\"0\">200000</t:Revenue>"), log());
		GuiTestSupport.onEdt(() -> button("Clear").doClick());
		assertEquals("", log());

		// invokeLater leaves the test thread free to find and close the dialog the click opens.
		SwingUtilities.invokeLater(() -> button("Options...").doClick());
		JDialog options = GuiTestSupport.waitForDialog(d -> "Processor options".equals(d.getTitle()));
		GuiTestSupport.onEdt(() -> GuiTestSupport.find(options.getContentPane(), JButton.class).stream()
				.filter(b -> "OK".equals(b.getText())).findFirst().get().doClick());
		File settings = new File(RSStaticAndUser.getUserPropertiesFileName("XBRValidator.properties"));
		waitFor(() -> stored(settings).getProperty("xbrlprocessor.http://www.reportingstandard.com/properties/xdt-version") != null);

		// DEBUG is stored and the XPath run then logs the expression it executes
		GuiTestSupport.onEdt(() -> combo(1).setSelectedItem("DEBUG"));
		// Read at once, with no wait: selecting the level has already written the file.
		assertEquals("DEBUG", stored(settings).getProperty("logLevel"));
		GuiTestSupport.onEdt(() -> {
			field(2).setText("1");
			button("Run XPath").doClick();
		});
		assertTrue(log().contains("Executing expression: 1"), log());

		GuiTestSupport.onEdt(() -> {
			// pack makes the frame displayable, so Exit's effect shows as isDisplayable turning
			// false.
			frame.pack();
			button("Exit").doClick();
		});
		assertFalse(frame.isDisplayable());
	}

	private static Properties stored(File f) throws Exception {
		Properties p = new Properties();
		// A fresh Properties per call, so each poll sees the file's current contents.
		try (FileInputStream in = new FileInputStream(f)) {
			p.load(in);
		}
		return p;
	}
}

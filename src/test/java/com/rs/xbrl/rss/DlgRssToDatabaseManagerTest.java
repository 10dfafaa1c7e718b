/*
 * Tests the RSS bulk-load dialog with a feed file written into the temp folder and listed last in
 * the feeds file under .rs-xbrl. The dialog is shown with a stub application that only records the
 * URIs it is asked to open, and its rows are read from the first five model columns: name, CIK,
 * instance URL, stored flag and selected flag. Storing goes through DlgProcessStoreBatch and is
 * checked against the DatabaseDocumentExplorer. After each test the windows are disposed, the
 * database is cleared and user.home is put back.
 */
package com.rs.xbrl.rss;

import static com.rs.xbrl.testing.DatabaseTestSupport.copyOfReport;
import static com.rs.xbrl.testing.DatabaseTestSupport.store;
import static com.rs.xbrl.testing.DatabaseTestSupport.testFile;
import static com.rs.xbrl.testing.DatabaseTestSupport.useDatabase;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elbeno.xbrl.gui.interfaces.HasReceiveXBRLLoadingEvents;
import com.elbeno.xbrl.pojo.user.FriendlyCompanyName;
import com.elbeno.xbrl.uitools.DatabaseDocumentExplorer;
import com.rs.xbrl.common.gui.HasOpenDTS;
import com.rs.xbrl.common.gui.MostRecentFileMenuEntry;
import com.rs.xbrl.testing.GuiTestSupport;

import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;

import org.hibernate.ScrollableResults;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The RSS bulk load: a feed of our own read through the registered feeds, its rows, opening one and storing the selected ones. */
class DlgRssToDatabaseManagerTest {

	@TempDir
	Path dir;

	/**
	 * user.home is captured when the test instance is built, so restore() can undo the change made
	 * in the third test.
	 */
	private final String home = System.getProperty("user.home");
	private DatabaseDocumentExplorer db;
	private JFrame frame;
	private DlgRssToDatabaseManager dlg;
	/**
	 * Filled by the stub's openDTS, so a test can see which rows the dialog asked to open.
	 */
	private final List<URI> opened = new ArrayList<>();

	/** The application as the dialog sees it: records what it is asked to open. */
	private final HasOpenDTS app = new HasOpenDTS() {
		@Override
		public Properties getDTSProperties() {
			return new Properties();
		}

		@Override
		public HasReceiveXBRLLoadingEvents getNextStep(NextStepOperation op, MostRecentFileMenuEntry avoidThisMRU) {
			return null;
		}

		@Override
		public void openDTS(URI[] uris, String name, HasReceiveXBRLLoadingEvents next, Properties dtsProperties, boolean bAddToMru) {
			opened.addAll(Arrays.asList(uris));
		}

		@Override
		public void clearDTS() {
		}
	};

	@AfterEach
	void restore() throws Exception {
		GuiTestSupport.onEdt(() -> {
			if (dlg != null)
				dlg.dispose();
			if (frame != null)
				frame.dispose();
		});
		// db is null in a test that fails before it is created, so clearing is skipped then.
		if (db != null)
			db.clear();
		System.setProperty("user.home", home);
	}

	private static String filing(String name, String cik, String... files) {
		// A null name or CIK leaves that element out, which builds the incomplete filings that
		// must not become rows.
		return "<item><title>filing</title><edgar:xbrlFiling>" + (name == null ? "" : "<edgar:companyName>" + name + "</edgar:companyName>")
				+ (cik == null ? "" : "<edgar:cikNumber>" + cik + "</edgar:cikNumber>") + "<edgar:xbrlFiles>" + String.join("", files)
				+ "</edgar:xbrlFiles></edgar:xbrlFiling></item>";
	}

	private static String file(String type, Object url) {
		// A null type or URL leaves that attribute out.
		return "<edgar:xbrlFile" + (type == null ? "" : " edgar:type=\"" + type + "\"") + (url == null ? "" : " edgar:url=\"" + url + "\"") + "/>";
	}

	/** Writes the feed and registers it in the user's feeds file after the given lines; returns its URL. */
	private String registerFeed(String items, String otherLines) throws Exception {
		Path feed = dir.resolve("feed.xml");
		// The feed declares the edgar namespace used by the filing elements.
		Files.writeString(feed, "<?xml version=\"1.0\" encoding=\"UTF-8\"?><rss version=\"2.0\" xmlns:edgar=\"http://www.sec.gov/Archives/edgar\">"
				+ "<channel><title>Our filings</title><link>http://example.com/</link><description>test</description>" + items + "</channel></rss>");
		Files.createDirectories(dir.resolve(".rs-xbrl"));
		// The other lines come first and the feed's file URI comes last, on a line of its own.
		Files.writeString(dir.resolve(".rs-xbrl/RegisteredFeedsFileName.txt"), otherLines + feed.toUri() + "\n");
		return feed.toUri().toString();
	}

	/** Opens the dialog as the programs' bulk load menu does and waits until the feed's rows are read. */
	private void show() throws Exception {
		GuiTestSupport.onEdt(() -> {
			// The frame and dialog are made once; a second show() reuses them and only calls
			// refresh to read the feed again.
			if (frame == null) {
				frame = new JFrame();
				dlg = new DlgRssToDatabaseManager(frame, app);
				dlg.setDbExp(db);
			}
			dlg.refresh();
		});
		// setVisible is queued because a modal dialog blocks the thread that shows it.
		SwingUtilities.invokeLater(() -> dlg.setVisible(true));
		GuiTestSupport.waitForDialog(d -> d == dlg);
	}

	private JTable table() {
		return GuiTestSupport.find(dlg.getContentPane(), JTable.class).get(0);
	}

	private List<List<Object>> rows() throws Exception {
		List<List<Object>> rows = new ArrayList<>();
		GuiTestSupport.onEdt(() -> {
			for (int r = 0; r < table().getRowCount(); r++) {
				List<Object> row = new ArrayList<>();
				// Values come from the model, not the view, so sorting or column moves in the
				// table do not change the order.
				for (int c = 0; c < 5; c++)
					row.add(table().getModel().getValueAt(r, c));
				rows.add(row);
			}
		});
		return rows;
	}

	private void click(String text) throws Exception {
		JButton b = GuiTestSupport.find(dlg.getContentPane(), JButton.class).stream().filter(x -> text.equals(x.getText())).findFirst().get();
		// Queued, not clicked at once, because the click can open a modal error or batch dialog.
		SwingUtilities.invokeLater(b::doClick);
	}

	/** The message of the error dialog shown, which is then closed. */
	private static String closeError() throws Exception {
		JDialog error = GuiTestSupport.waitForDialog(d -> "Error".equals(d.getTitle()));
		JOptionPane pane = GuiTestSupport.find(error.getContentPane(), JOptionPane.class).get(0);
		// The message is an Object[], and its first element is the text. The dialog is disposed
		// rather than answered.
		String message = ((Object[]) pane.getMessage())[0].toString();
		GuiTestSupport.onEdt(error::dispose);
		return message;
	}

	private static void waitUntil(java.util.function.BooleanSupplier done) throws Exception {
		// The wait is at most 600 × 50 ms, which is 30 seconds, and the last check is asserted.
		for (int i = 0; i < 600 && !done.getAsBoolean(); i++)
			Thread.sleep(50);
		assertTrue(done.getAsBoolean());
	}

	private static boolean batchRunning() {
		return Arrays.stream(Window.getWindows()).anyMatch(w -> w instanceof DlgProcessStoreBatch && w.isShowing());
	}

	@Test
	void theSelectedRowsOfTheFeedAreStoredAndThenMarkedStored() throws Exception {
		useDatabase(dir);
		db = new DatabaseDocumentExplorer(null);
		URI alpha = copyOfReport(dir, "a"), beta = copyOfReport(dir, "b");
		store(db, alpha, null);
		registerFeed(filing("Alpha Co", "1234", file("EX-101.INS", alpha)) + filing("Beta Co", "77", file("EX-101.INS", beta)), "");
		show();
		// CIKs are zero-padded to ten digits (1234 becomes 0000001234). The stored alpha row is
		// not selected, and the unstored beta row is selected.
		assertEquals(List.of(List.of("Alpha Co", "0000001234", alpha.toString(), true, false), List.of("Beta Co", "0000000077", beta.toString(), false, true)), rows());

		// Only beta is selected, so only beta is stored; the test waits for the stored document
		// and then for the batch window to close.
		click("Store selected");
		waitUntil(() -> db.isDocumentStored(beta.toString()));
		waitUntil(() -> !batchRunning());
		ScrollableResults companies = db.getCompanyNames();
		assertTrue(companies.first());
		// The first company name row is expected to be the one stored from the feed.
		assertEquals("Beta Co", ((FriendlyCompanyName) companies.get(0)).getFriendlyName());

		show();
		// On the next read both rows count as stored, and neither is selected.
		assertEquals(List.of(true, true), List.of(rows().get(0).get(3), rows().get(1).get(3)));
		assertEquals(List.of(false, false), List.of(rows().get(0).get(4), rows().get(1).get(4)));
		GuiTestSupport.onEdt(() -> {
			// A right-button press on row 1's URL cell opens a popup in the layered pane, and its
			// showing Open item is clicked in the same task on the event thread.
			java.awt.Rectangle cell = table().getCellRect(1, 2, true);
			table().dispatchEvent(new MouseEvent(table(), MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), InputEvent.BUTTON3_DOWN_MASK,
					cell.x + 5, cell.y + 5, 1, true, MouseEvent.BUTTON3));
			for (Window w : Window.getWindows())
				if (w.isShowing() && w instanceof RootPaneContainer)
					for (JMenuItem item : GuiTestSupport.find(((RootPaneContainer) w).getLayeredPane(), JMenuItem.class))
						if ("Open".equals(item.getText()) && item.isShowing())
							item.doClick();
		});
		// Open must pass beta's URI to the application and close the dialog.
		assertEquals(List.of(beta), opened);
		assertTrue(!dlg.isShowing());
	}

	@Test
	void onlyTheInstancesOfCompleteFilingsBecomeRows() throws Exception {
		useDatabase(dir);
		db = new DatabaseDocumentExplorer(null);
		store(db, testFile("valid.xbrl"), "http://example.com/g/stored.xbrl");
		// Only Gamma's lower-case ex-101.ins file and its stored file may become rows. Filings
		// without files, name or CIK are dropped, as are files with no type, a schema type or no
		// URL, and the note item.
		String feed = registerFeed("<item><title>no files</title><edgar:xbrlFiling><edgar:companyName>Delta</edgar:companyName>"
				+ "<edgar:cikNumber>7</edgar:cikNumber></edgar:xbrlFiling></item>" + filing("Gamma", "42", file(null, "http://example.com/g/x.xbrl"), file("EX-101.SCH", "http://example.com/g/g.xsd"),
				file("ex-101.ins", "http://example.com/g/one.xbrl"), file("EX-101.INS", null), file("EX-101.INS", "http://example.com/g/stored.xbrl"))
				+ filing(null, "5", file("EX-101.INS", "http://example.com/noname.xbrl")) + filing("No CIK", null, file("EX-101.INS", "http://example.com/nocik.xbrl"))
				+ "<item><title>note</title><edgar:note>not a filing</edgar:note></item>",
				"# the user's feeds\n\nhttps://www.sec.gov/Archives/edgar/usgaap.rss.xml\n");
		show();
		JComboBox<?> feeds = GuiTestSupport.find(dlg.getContentPane(), JComboBox.class).get(0);
		assertEquals(4, feeds.getItemCount());
		assertEquals(feed, feeds.getSelectedItem());
		List<List<Object>> rows = rows();
		assertEquals(2, rows.size());
		// The feed's http URL of one.xbrl is expected back in https form, not yet stored but
		// selected.
		assertEquals(List.of("Gamma", "0000000042", "https://example.com/g/one.xbrl", false, true), rows.get(0));
		// stored under the feed's http form: stored, not selected
		assertEquals(List.of("Gamma", "0000000042", true, false), List.of(rows.get(1).get(0), rows.get(1).get(1), rows.get(1).get(3), rows.get(1).get(4)));

		// a feed typed in the box is registered once; one that cannot be read shows its error and no rows
		String missing = dir.resolve("missing.xml").toUri().toString();
		// The same typed feed is entered twice, and the feeds file must list it only once.
		for (int i = 0; i < 2; i++)
			GuiTestSupport.onEdt(() -> {
				feeds.getEditor().setItem(missing);
				((JTextField) feeds.getEditor().getEditorComponent()).postActionEvent();
			});
		assertEquals(1, Files.readAllLines(dir.resolve(".rs-xbrl/RegisteredFeedsFileName.txt")).stream().filter(missing::equals).count());
		click("Read");
		// A feed that cannot be read brings an error naming the file, and the table is emptied.
		assertTrue(closeError().contains("missing.xml"));
		assertEquals(0, rows().size());
	}

	@Test
	void aBatchReportsTheFilingsThatCannotBeStoredAndGoesOn() throws Exception {
		// Only user.home is redirected, with no database set up, so the batch is expected to
		// report that the database is not configured.
		System.setProperty("user.home", dir.toString());
		URI alpha = copyOfReport(dir, "a");
		DlgProcessStoreBatch[] batch = new DlgProcessStoreBatch[1];
		GuiTestSupport.onEdt(() -> {
			frame = new JFrame();
			batch[0] = new DlgProcessStoreBatch(frame);
			batch[0].setVisible(true);
			batch[0].setBatchData(new BatchData[] { new BatchData("Alpha Co", "1", alpha.toString()) });
		});
		assertEquals("The XBRL database is not configured", closeError());

		useDatabase(dir);
		db = new DatabaseDocumentExplorer(null);
		URI bad = testFile("notinstance.xml"), good = copyOfReport(dir, "b");
		GuiTestSupport.onEdt(() -> {
			batch[0].setVisible(true);
			batch[0].setBatchData(new BatchData[] { new BatchData("Bad Co", "2", bad.toString()), new BatchData("Beta Co", "3", good.toString()) });
		});
		// The bad file's error must name it, and the good filing after it is still stored.
		assertTrue(closeError().contains("notinstance.xml"));
		waitUntil(() -> db.isDocumentStored(good.toString()));
	}
}

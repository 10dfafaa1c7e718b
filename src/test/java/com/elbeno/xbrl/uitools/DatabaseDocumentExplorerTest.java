/*
 * Tests the database document explorer. It covers the settings dialog, whether ComposeDTS adds the
 * explorer to its resolvers, the company and report queries, and picking a stored report in
 * ComposeDTS and loading it from the database. Dialogs are driven from the test thread: anything
 * that blocks is started with invokeLater, and the test then finds the dialog, works it on the
 * event thread and waits for it to close. Every explorer made through explorer() is cleared after
 * the test, any frame is disposed and user.home is restored.
 */
package com.elbeno.xbrl.uitools;

import static com.rs.xbrl.testing.DatabaseTestSupport.otherCompanyReport;
import static com.rs.xbrl.testing.DatabaseTestSupport.store;
import static com.rs.xbrl.testing.DatabaseTestSupport.testFile;
import static com.rs.xbrl.testing.DatabaseTestSupport.useDatabase;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elbeno.xbrl.manage.DatabaseManagerBase.DatabaseConfigurationInformationStatus;
import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.instance.XBRLFact;
import com.elbeno.xbrl.om.instance.XBRLFactItem;
import com.elbeno.xbrl.om.instance.XBRLInstance;
import com.elbeno.xbrl.om.resolvers.HasCreateDTSUriResolver;
import com.elbeno.xbrl.om.resolvers.MultiDTSUriResolverFactory;
import com.elbeno.xbrl.pojo.user.FriendlyCompanyName;
import com.rs.xbrl.testing.GuiTestSupport;

import java.awt.Window;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.function.Supplier;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.hibernate.ScrollableResults;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Each test works with a database under its own temporary directory.
 */
class DatabaseDocumentExplorerTest {

	@TempDir
	Path dir;

	/**
	 * Read when the test instance is made, before any test changes user.home, so restore() can put
	 * it back.
	 */
	private final String home = System.getProperty("user.home");
	private final List<DatabaseDocumentExplorer> explorers = new ArrayList<>();
	private JFrame frame;

	@AfterEach
	void restore() throws Exception {
		// Every explorer the test created is cleared, including those whose settings failed.
		for (DatabaseDocumentExplorer db : explorers)
			db.clear();
		if (frame != null)
			GuiTestSupport.onEdt(() -> frame.dispose());
		System.setProperty("user.home", home);
	}

	private DatabaseDocumentExplorer explorer() {
		DatabaseDocumentExplorer db = new DatabaseDocumentExplorer(null);
		explorers.add(db);
		return db;
	}

	/** Opens the settings as the programs' menu does, enters the URL and presses OK; returns the warning shown, if any. */
	private String enterSettings(DatabaseDocumentExplorer db, String url) throws Exception {
		// showDbSettings does not return until its dialog is closed, so it runs on the event
		// thread; the latch shows when it has returned.
		CountDownLatch done = new CountDownLatch(1);
		SwingUtilities.invokeLater(() -> {
			db.showDbSettings(null);
			done.countDown();
		});
		JDialog dlg = GuiTestSupport.waitForDialog(d -> "XBRL database settings".equals(d.getTitle()));
		GuiTestSupport.onEdt(() -> {
			GuiTestSupport.find(dlg.getContentPane(), JTextField.class).stream().filter(f -> "url".equals(f.getName())).findFirst().get().setText(url);
			button(dlg, "OK").doClick();
		});
		String warning = null;
		// Polls for up to 400 × 50 ms, about 20 s. Any other showing dialog with the same title is
		// taken as the warning: its JOptionPane text is kept and its OK is pressed. The loop stops
		// once showDbSettings has returned.
		for (int i = 0; i < 400 && done.getCount() > 0; i++) {
			for (Window w : Window.getWindows())
				if (w != dlg && w.isShowing() && w instanceof JDialog && "XBRL database settings".equals(((JDialog) w).getTitle())) {
					warning = GuiTestSupport.find(((JDialog) w).getContentPane(), JOptionPane.class).get(0).getMessage().toString();
					GuiTestSupport.onEdt(() -> button((JDialog) w, "OK").doClick());
				}
			Thread.sleep(50);
		}
		// Fails if showDbSettings did not return in time.
		assertEquals(0, done.getCount());
		return warning;
	}

	private static JButton button(JDialog dlg, String text) {
		return GuiTestSupport.find(dlg.getContentPane(), JButton.class).stream().filter(b -> text.equals(b.getText())).findFirst().get();
	}

	/**
	 * True only if this very explorer is among the resolver factories in the properties that
	 * ComposeDTS builds.
	 */
	private static boolean usesDatabase(DatabaseDocumentExplorer db) {
		Properties p = ComposeDTS.getDTSProperties(null, db, null);
		Iterator<HasCreateDTSUriResolver> it = ((MultiDTSUriResolverFactory) p.get(DTSContainer.DTS_RESOLVER)).iterator();
		while (it.hasNext())
			if (it.next() == db)
				return true;
		return false;
	}

	private static List<Object> rows(ScrollableResults sr) {
		List<Object> l = new ArrayList<>();
		// Rewinds the cursor first, so all rows are read wherever it stands, and keeps only the
		// first column of each row.
		sr.beforeFirst();
		while (sr.next())
			l.add(sr.get(0));
		return l;
	}

	@Test
	void settingsConnectTheExplorerAndAWrongUrlShowsItsError() throws Exception {
		System.setProperty("user.home", dir.toString());
		DatabaseDocumentExplorer db = explorer();
		assertEquals(DatabaseConfigurationInformationStatus.DEFAULT_PROPERTIES, db.getStatus());
		assertFalse(usesDatabase(db));

		String url = "jdbc:h2:file:" + dir.resolve("db/reports");
		assertEquals(null, enterSettings(db, url));
		assertEquals(DatabaseConfigurationInformationStatus.PROPERTIES_READ_FROM_FILE, db.getStatus());
		// Properties files escape ':' as "\:", which is why the URL is compared in that form.
		assertTrue(Files.readString(dir.resolve(".rs-xbrl/xbrl-database.properties")).contains(url.replace(":", "\\:")));
		assertTrue(usesDatabase(db));
		assertFalse(db.isDocumentStored("http://example.com/none.xbrl"));

		// Nothing listens on port 1, so the warning must say the database does not answer and
		// carry the refused connection.
		String warning = enterSettings(explorer(), "jdbc:h2:tcp://localhost:1/reports");
		assertTrue(warning.contains("does not answer") && warning.contains("Connection refused"), warning);
		// A new explorer still reads its properties from the file but is not added to ComposeDTS's
		// resolvers.
		DatabaseDocumentExplorer again = explorer();
		assertEquals(DatabaseConfigurationInformationStatus.PROPERTIES_READ_FROM_FILE, again.getStatus());
		assertFalse(usesDatabase(again));
	}

	@Test
	void aReportChosenInTheExplorerOfComposeDtsLoadsFromTheDatabase() throws Exception {
		useDatabase(dir);
		String uri = "http://example.com/reports/2024/valid.xbrl";
		assertEquals(0, store(explorer(), testFile("valid.xbrl"), uri).getStatus());

		// A one-element array, so the lambda run on the event thread can hand the dialog back to
		// the test.
		ComposeDTS[] compose = new ComposeDTS[1];
		GuiTestSupport.onEdt(() -> {
			frame = new JFrame();
			compose[0] = new ComposeDTS(frame);
		});
		// Shown with invokeLater, so the test thread is not held while the dialog is up.
		SwingUtilities.invokeLater(() -> compose[0].setVisible(true));
		JDialog composeDlg = GuiTestSupport.waitForDialog(d -> d == compose[0]);
		JButton addDb = button(composeDlg, Messages.getString("ComposeDTS.jButtonAddDB.text"));
		// Waits up to 200 × 50 ms, about 10 s, for the database button to become enabled.
		for (int i = 0; i < 200 && !addDb.isEnabled(); i++)
			Thread.sleep(50);
		SwingUtilities.invokeLater(() -> addDb.doClick(0));
		JDialog dlg = GuiTestSupport.waitForDialog(d -> d instanceof DatabaseDocumentExplorerDlg);
		GuiTestSupport.onEdt(() -> {
			List<JTable> tables = GuiTestSupport.find(dlg.getContentPane(), JTable.class);
			// The two tables are told apart by their first column heading.
			JTable companies = tables.stream().filter(t -> t.getColumnName(0).equals("Company name")).findFirst().get();
			JTable reports = tables.stream().filter(t -> t.getColumnName(0).equals("Report URL")).findFirst().get();
			assertEquals(1, companies.getRowCount());
			assertEquals("TEST", ((FriendlyCompanyName) companies.getValueAt(0, 0)).getFriendlyName());
			// The report table is checked only after the company is selected.
			companies.setRowSelectionInterval(0, 0);
			assertEquals(1, reports.getRowCount());
			reports.setRowSelectionInterval(0, 0);
			button(dlg, "OK").doClick();
		});
		GuiTestSupport.onEdt(() -> button(composeDlg, "OK").doClick());
		assertEquals(ComposeDTS.OK, compose[0].getStatus());
		URI[] urls = compose[0].getURLs();
		assertEquals(URI.create(uri), urls[0]);

		// The chosen URI is loaded with the properties from ComposeDTS. The Revenue fact of
		// context C2024 must be "500000", as stored in the test database.
		XBRLInstance inst = (XBRLInstance) DTSContainer.newEmptyContainer(compose[0].getDTSProperties(null)).load(urls[0]);
		String revenue = null;
		for (XBRLFact f : inst.getInstanceRootNode().getAllFacts())
			if (f.getNodeName().getLocalPart().equals("Revenue") && "C2024".equals(((XBRLFactItem) f).getContextRef()))
				revenue = ((XBRLFactItem) f).getStringValue();
		assertEquals("500000", revenue);
	}

	@Test
	void theExplorerListsCompaniesByNameAndEachCompanysReports() throws Exception {
		useDatabase(dir);
		DatabaseDocumentExplorer db = explorer();
		// Stored with b before a, yet the reports are expected as a, then b, and the companies as
		// OTHER, then TEST: the lists come sorted, not in storing order.
		store(db, testFile("valid.xbrl"), "http://example.com/b/valid.xbrl");
		store(db, testFile("valid.xbrl"), "http://example.com/a/valid.xbrl");
		URI other = otherCompanyReport(dir);
		store(db, other, null);

		List<Object> companies = rows(db.getCompanyNames());
		assertEquals(2, companies.size());
		FriendlyCompanyName first = (FriendlyCompanyName) companies.get(0), second = (FriendlyCompanyName) companies.get(1);
		assertEquals("OTHER", first.getFriendlyName());
		assertEquals("TEST", second.getFriendlyName());
		assertEquals(List.of(other.toString()), rows(db.getInstances(first)));
		assertEquals(List.of("http://example.com/a/valid.xbrl", "http://example.com/b/valid.xbrl"), rows(db.getInstances(second)));
		assertEquals(3, rows(db.getInstances()).size());
		// The schema the report refers to is stored next to it under a/, while a URL never stored
		// is reported as absent.
		assertTrue(db.isDocumentStored("http://example.com/a/test.xsd"));
		assertFalse(db.isDocumentStored("http://example.com/c/valid.xbrl"));

		// when the tables are gone the queries show the error and give no cursor
		DatabaseDocumentExplorer fresh = explorer();
		// Dropping every object through one explorer also breaks the queries of the other one,
		// which uses the same database.
		fresh.getSession().doWork(c -> c.createStatement().execute("DROP ALL OBJECTS"));
		for (Supplier<ScrollableResults> query : List.<Supplier<ScrollableResults>>of(fresh::getCompanyNames, () -> db.getInstances(first))) {
			// Run asynchronously because the query shows an error dialog; the test hides that
			// dialog and then expects a null cursor.
			CompletableFuture<ScrollableResults> result = CompletableFuture.supplyAsync(query);
			JDialog error = GuiTestSupport.waitForDialog(d -> "Error".equals(d.getTitle()));
			GuiTestSupport.onEdt(() -> error.setVisible(false));
			assertEquals(null, result.get());
		}
	}
}

/*
 * Checks that a report shown in the viewer is stored in a database under a temporary directory
 * once its URL is confirmed in the dialog and the storage thread runs. show loads the report into
 * one viewer that is made on the EDT and kept across calls, then waits for its database explorer.
 * confirmAndStore drives the dialog on the EDT, gives the report the confirmed URI, rewrites its
 * XML and runs StoreXBRLThread on its own thread, returning the last storage event. count and
 * companyOf read the stored data back, and restore disposes the viewer, clears the explorer and
 * puts user.home back after each test.
 */
package com.rs.xbrl.common.gui;

import static com.rs.xbrl.testing.DatabaseTestSupport.otherCompanyReport;
import static com.rs.xbrl.testing.DatabaseTestSupport.testFile;
import static com.rs.xbrl.testing.DatabaseTestSupport.useDatabase;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.XBRLDocument;
import com.elbeno.xbrl.om.instance.XBRLFactItem;
import com.elbeno.xbrl.om.instance.XBRLInstance;
import com.elbeno.xbrl.pojo.user.FriendlyCompanyName;
import com.elbeno.xbrl.store.StorageEvent;
import com.elbeno.xbrl.store.StoreXBRLThread;
import com.elbeno.xbrl.uitools.ComposeDTS;
import com.elbeno.xbrl.uitools.DatabaseDocumentExplorer;
import com.rs.xbrl.instance.gui.ViewerTestApp;
import com.rs.xbrl.testing.GuiTestSupport;

import java.net.URI;
import java.nio.file.Path;

import javax.swing.JButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.hibernate.ScrollableResults;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Storing the report the viewer shows, as its "store in the database" does: confirm its URL, then StoreXBRLThread. */
class DlgConfirmDocumentURLTest {

	@TempDir
	Path dir;

	/**
	 * Read when the test object is made, so restore can put user.home back even if a test changes
	 * it.
	 */
	private final String home = System.getProperty("user.home");
	private ViewerTestApp app;
	private DatabaseDocumentExplorer db;

	@AfterEach
	void restore() throws Exception {
		if (app != null)
			GuiTestSupport.onEdt(app::dispose);
		if (db != null)
			db.clear();
		System.setProperty("user.home", home);
	}

	/** The viewer showing the report, with its database explorer. */
	private void show(URI report) throws Exception {
		if (app == null)
			GuiTestSupport.onEdt(() -> app = new ViewerTestApp());
		app.load(report);
		// Polls up to 200 times at 50 ms, about ten seconds, for the explorer; db is left null if
		// it never appears.
		for (int i = 0; i < 200 && (db = app.getDatabaseDocumentExplorer(null)) == null; i++)
			Thread.sleep(50);
	}

	/** The viewer's "store in the database": the URL confirmed in the dialog, the XML updated, the storage thread started. */
	private StorageEvent confirmAndStore(String url) throws Exception {
		XBRLInstance inst = app.getXBRLInstance();
		DlgConfirmDocumentURL[] dlg = new DlgConfirmDocumentURL[1];
		GuiTestSupport.onEdt(() -> {
			dlg[0] = new DlgConfirmDocumentURL(app);
			dlg[0].setDocument(inst);
		});
		// Queued with invokeLater so this thread is not held while the dialog shows; the test then
		// waits for the dialog to appear before it touches its fields.
		SwingUtilities.invokeLater(() -> dlg[0].setVisible(true));
		GuiTestSupport.waitForDialog(d -> d == dlg[0]);
		GuiTestSupport.onEdt(() -> {
			JTextField field = GuiTestSupport.find(dlg[0].getContentPane(), JTextField.class).get(0);
			assertEquals(inst.getDocumentURI().toString(), field.getText());
			field.setText(url);
			GuiTestSupport.find(dlg[0].getContentPane(), JButton.class).stream().filter(b -> "OK".equals(b.getText())).findFirst().get().doClick();
		});
		// The OK click is expected to leave the dialog with status 0.
		assertEquals(0, dlg[0].getStatus());
		// The confirmed URI is set and the XML rewritten before storing, so the stored document
		// carries the new URL.
		inst.setURI(dlg[0].getDocumentURI());
		inst.updateXML();
		StoreXBRLThread store = new StoreXBRLThread(new XBRLDocument[] { inst }, db.getSession(), app, app, null, db.getDbUtil(), true);
		StorageEvent[] event = new StorageEvent[1];
		// Only the last event is kept; it stays null if the thread sends none or has not ended
		// when the 30-second join returns.
		store.addStorageEventListener(e -> event[0] = e);
		Thread t = new Thread(store, "StoreControlledThread");
		t.start();
		t.join(30000);
		return event[0];
	}

	private long count(String hql, String uri) {
		// The query must use the named parameter u and return a single count, which Hibernate
		// gives as a Long.
		return (Long) db.getSession().createQuery(hql).setParameter("u", uri).uniqueResult();
	}

	private String companyOf(String uri) {
		// Walks every company and each of its reports, and returns the friendly name of the first
		// company with a report at this URI, or null.
		ScrollableResults sr = db.getCompanyNames();
		sr.beforeFirst();
		while (sr.next()) {
			FriendlyCompanyName fcn = (FriendlyCompanyName) sr.get(0);
			ScrollableResults reports = db.getInstances(fcn);
			while (reports.next())
				if (uri.equals(reports.get(0)))
					return fcn.getFriendlyName();
		}
		return null;
	}

	@Test
	void theConfirmedReportIsStoredWithItsContextsFactsAndCompany() throws Exception {
		useDatabase(dir);
		show(testFile("valid.xbrl"));
		String url = "http://example.com/filed/2024/report.xbrl";
		StorageEvent event = confirmAndStore(url);
		assertEquals(0, event.getStatus());
		// what makes the viewer say "Document stored into the XBRL Database"
		assertNotNull(event.getPojoInstance());
		assertTrue(db.isDocumentStored(url));
		assertEquals(4, count("select count(c.id) from XBRLContext c where c.instance.URI=:u", url));
		assertEquals(16, count("select count(f.id) from XBRLFact f where f.instance.URI=:u", url));
		assertEquals("500000", db.getSession().createQuery("select f.value from XBRLFact f where f.instance.URI=:u and f.conceptName='Revenue' and f.contextRef='C2024'")
				.setParameter("u", url).uniqueResult());
		assertEquals("TEST", companyOf(url));
		// read back from the database, the schema found where the report was read from
		XBRLInstance back = (XBRLInstance) DTSContainer.newEmptyContainer(ComposeDTS.getDTSProperties(null, db, null)).load(URI.create(url));
		assertEquals(16, back.getInstanceRootNode().getAllFacts().stream().filter(f -> f instanceof XBRLFactItem).count());
	}

	@Test
	void storingUnderAStoredUrlReplacesThatReport() throws Exception {
		useDatabase(dir);
		String url = "http://example.com/filed/report.xbrl";
		show(testFile("valid.xbrl"));
		assertNotNull(confirmAndStore(url).getPojoInstance());
		show(otherCompanyReport(dir));
		assertNotNull(confirmAndStore(url).getPojoInstance());
		// After the second store there is still one document at the URL, with the other report's
		// counts and company, so the first report was replaced and not added to.
		assertEquals(1, count("select count(d.id) from XBRLDocument d where d.URI=:u", url));
		assertEquals(4, count("select count(c.id) from XBRLContext c where c.instance.URI=:u", url));
		assertEquals(16, count("select count(f.id) from XBRLFact f where f.instance.URI=:u", url));
		assertEquals("OTHER", companyOf(url));
	}
}

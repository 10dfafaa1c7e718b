/*
 * Static helpers for database tests. useDatabase points user.home and the connection settings at
 * an H2 file database under a folder, and the other helpers make report files from the shared test
 * data. store loads a report and runs the storing thread on it synchronously.
 */
package com.rs.xbrl.testing;

import com.elbeno.xbrl.manage.DatabaseManagerBase;
import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.XBRLDocument;
import com.elbeno.xbrl.store.StorageEvent;
import com.elbeno.xbrl.store.StoreXBRLThread;
import com.elbeno.xbrl.uitools.DatabaseDocumentExplorer;

import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;

/** The report database of the tests: an H2 file database in the test's folder, set as the user's database. */
public final class DatabaseTestSupport {

	private DatabaseTestSupport() {
	}

	/** Makes the folder the user's home and stores there the settings of a database in it. */
	public static void useDatabase(Path home) throws Exception {
		System.setProperty("user.home", home.toString());
		// The database lives at db/reports under the home, with user sa and an empty password.
		new DatabaseManagerBase(null, null).setConnection("jdbc:h2:file:" + home.resolve("db/reports"), "sa", "");
	}

	/** A file of the shared test data. */
	public static URI testFile(String name) throws Exception {
		return DatabaseTestSupport.class.getResource("/xbrl/" + name).toURI();
	}

	/** A copy of the test report with its taxonomy in a new folder of dir (another URL). */
	public static URI copyOfReport(Path dir, String folder) throws Exception {
		Path to = Files.createDirectories(dir.resolve(folder));
		// Copies each entry of the folder that holds valid.xbrl, one level deep. The target folder
		// must be new, because Files.copy fails on a file that already exists.
		for (Path p : Files.newDirectoryStream(Path.of(testFile("valid.xbrl")).getParent()))
			Files.copy(p, to.resolve(p.getFileName().toString()));
		return to.resolve("valid.xbrl").toUri();
	}

	/** The test report written in dir as the report of another company (entity OTHER). */
	public static URI otherCompanyReport(Path dir) throws Exception {
		Path other = dir.resolve("other.xbrl");
		// Every ">TEST<" becomes ">OTHER<". The relative schemaRef to test.xsd is replaced by its
		// absolute URI, so the copy still finds its taxonomy from dir.
		Files.writeString(other, Files.readString(Path.of(testFile("valid.xbrl"))).replace(">TEST<", ">OTHER<")
				.replace("\"test.xsd\"", "\"" + testFile("test.xsd") + "\""));
		return other.toUri();
	}

	/** Loads a report and stores it under the URI (null: its own) as the programs do; returns the outcome. */
	public static StorageEvent store(DatabaseDocumentExplorer db, URI report, String uri) throws Exception {
		XBRLDocument doc = DTSContainer.newEmptyContainer(null).load(report);
		StoreXBRLThread store = new StoreXBRLThread(uri, new XBRLDocument[] { doc }, db.getSession(), null, null, null, db.getDbUtil(), true);
		StorageEvent[] event = new StorageEvent[1];
		store.addStorageEventListener(e -> event[0] = e);
		// run is called rather than start, so storing happens on this thread and the listener has
		// set event[0] before it is read. It stays null if no event came.
		store.run();
		return event[0];
	}
}

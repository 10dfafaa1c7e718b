/*
 * Tests loading a DTS with the URI resolvers that ComposeDTS builds, answering the dialogs the
 * resolvers open the way a user would. Each load runs on a background thread while the test thread
 * waits for the dialog, clicks one of its buttons on the event thread and then collects the
 * finished loader. Every test runs with user.home pointed at a temporary directory that is
 * restored afterwards.
 */
package com.elbeno.xbrl.uitools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elbeno.xbrl.uitools.catalog.CatalogTestData;
import com.elbeno.xbrl.util.LoadDTSInThread;
import com.rs.xbrl.testing.GuiTestSupport;

import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.concurrent.CompletableFuture;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Loading with the resolvers ComposeDTS sets up: the user's replacement and the remote catalog's packages. */
class ComposeDTSResolversTest {

	@TempDir
	Path home;

	private String oldHome;

	/**
	 * Points user.home at a fresh temporary directory for each test, so what the loading reads or
	 * writes under the user's home stays there. The old value is restored after the test.
	 */
	@BeforeEach
	void setHome() {
		oldHome = System.getProperty("user.home");
		System.setProperty("user.home", home.toString());
	}

	@AfterEach
	void restoreHome() {
		System.setProperty("user.home", oldHome);
	}

	/** Starts loading as the programs do, with ComposeDTS's resolvers. */
	private static CompletableFuture<LoadDTSInThread> load(URI uri) throws Exception {
		// The properties come from ComposeDTS.getDTSProperties, so loading uses exactly the
		// resolvers that ComposeDTS sets up.
		LoadDTSInThread load = new LoadDTSInThread(new URI[] { uri }, true, true, false, false, null, null, null, null, null,
				ComposeDTS.getDTSProperties(null, null, null), null);
		// Runs off the test thread because loading waits for the user's answer in a dialog, and
		// only the test thread can give that answer.
		return CompletableFuture.supplyAsync(() -> {
			load.run();
			return load;
		});
	}

	private static void click(JDialog dialog, String text) throws Exception {
		// Clicks on the event thread. If no button has that text, get() throws and the test fails.
		GuiTestSupport.onEdt(() -> GuiTestSupport.find(dialog.getContentPane(), JButton.class).stream()
				.filter(b -> text.equals(b.getText())).findFirst().get().doClick());
	}

	private static String firstError(LoadDTSInThread load) {
		// Throws if the report has no exception, which also fails the test.
		return load.getValidationReport().getExceptions().next().getMessage();
	}

	@Test
	void unreachableFileIsReplacedByTheOneTheUserGives() throws Exception {
		URI report = CatalogTestData.resource("missing-schema.xbrl").toUri();
		CompletableFuture<LoadDTSInThread> loading = load(report);
		JDialog ask = GuiTestSupport.waitForDialog(d -> d instanceof JavaGUIURIResolverGUI);
		GuiTestSupport.onEdt(() -> {
			// The first text field shows the unreachable URI, resolved against the report; the
			// second one receives the replacement.
			assertEquals(report.resolve("no-such-schema.xsd").toString(), GuiTestSupport.find(ask.getContentPane(), JTextField.class).get(0).getText());
			GuiTestSupport.find(ask.getContentPane(), JTextField.class).get(1).setText(CatalogTestData.resource("test.xsd").toUri().toString());
		});
		// After the replacement, the load must succeed, and the taxonomy must be registered under
		// the original, unreachable URI.
		click(ask, "OK this time");
		LoadDTSInThread load = loading.get();
		assertTrue(load.getValidationReport().isEmpty(), () -> load.getValidationReport().toString());
		assertNotNull(load.getDts().getTaxonomyByURI(report.resolve("no-such-schema.xsd")));

		// Loading again opens the dialog again, so that answer was not kept. Cancelling it must
		// leave an error that names the missing schema.
		loading = load(report);
		click(GuiTestSupport.waitForDialog(d -> d instanceof JavaGUIURIResolverGUI), "Cancel");
		LoadDTSInThread cancelled = loading.get();
		assertTrue(firstError(cancelled).contains("no-such-schema.xsd"), firstError(cancelled));
	}

	@Test
	void packageOfTheRemoteCatalogIsInstalledWhenTheUserAgrees() throws Exception {
		CatalogTestData.writeRemoteCatalog(home.resolve("remote"));
		// Appended to the remote catalog's settings file, after the catalog itself is written
		// under the temporary home.
		Files.writeString(CatalogTestData.settings().resolve("RSRemoteCatalog.properties"), "synchronizeOnStart=true\n", StandardOpenOption.APPEND);
		URI entry = URI.create(CatalogTestData.OFFICIAL + "test.xsd");
		Path installed = CatalogTestData.settings().resolve("xbrl-packages/test-package.zip");

		CompletableFuture<LoadDTSInThread> loading = load(entry);
		// The dialog is recognised by the JOptionPane inside it. Stopping must leave a "stopped by
		// the user" error and must not install the package.
		click(GuiTestSupport.waitForDialog(d -> !GuiTestSupport.find(d.getContentPane(), JOptionPane.class).isEmpty()), "Stop loading");
		LoadDTSInThread stopped = loading.get();
		assertTrue(firstError(stopped).contains("stopped by the user"), firstError(stopped));
		assertFalse(Files.exists(installed));

		loading = load(entry);
		// Agreeing installs the package zip under the settings directory, and the entry point then
		// loads without findings.
		click(GuiTestSupport.waitForDialog(d -> !GuiTestSupport.find(d.getContentPane(), JOptionPane.class).isEmpty()), "Download package");
		LoadDTSInThread load = loading.get();
		assertTrue(Files.exists(installed));
		assertTrue(load.getValidationReport().isEmpty(), () -> load.getValidationReport().toString());
		assertNotNull(load.getDts().getTaxonomyByURI(entry));
	}
}

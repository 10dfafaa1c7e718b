/*
 * Runs the taxonomy selection flow end to end. A ComposeDTS dialog is built over a temporary
 * user.home, and its Catalog... button opens SelectTaxonomyFromCatalog. The entry point chosen
 * there, by search, through the wizard or with a file chooser, ends up in ComposeDTS's list.
 * load() then presses ComposeDTS's OK and loads the chosen URIs with its resolvers on the test
 * thread, so each test can check the URIs, an empty validation report and the loaded schema.
 * Catalog files must be written to the settings folder before the catalog dialog opens.
 */
package com.elbeno.xbrl.uitools.catalog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elbeno.xbrl.uitools.ComposeDTS;
import com.elbeno.xbrl.uitools.itmm.gui.DTSComposerItmmDialog;
import com.elbeno.xbrl.util.LoadDTSInThread;
import com.rs.xbrl.testing.GuiTestSupport;

import java.awt.Container;
import java.awt.Frame;
import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SelectTaxonomyFromCatalogTest {

	@TempDir
	Path home;

	private String oldHome;
	private ComposeDTS compose;

	@BeforeEach
	void setHome() throws Exception {
		oldHome = System.getProperty("user.home");
		System.setProperty("user.home", home.toString());
		// ComposeDTS is built after user.home is switched and with no owner frame. The catalog
		// files each test writes later are read only when the catalog dialog opens.
		GuiTestSupport.onEdt(() -> compose = new ComposeDTS((Frame) null));
	}

	@AfterEach
	void restoreHome() throws Exception {
		System.setProperty("user.home", oldHome);
		GuiTestSupport.onEdt(() -> compose.dispose());
	}

	static JButton button(Container c, String text) {
		return GuiTestSupport.find(c, JButton.class).stream().filter(b -> text.equals(b.getText())).findFirst().get();
	}

	/** Opens the catalog from ComposeDTS ("Catalog..."). */
	private SelectTaxonomyFromCatalog openCatalog() throws Exception {
		// The click is posted because the catalog dialog is modal and the click would not return
		// until it closed.
		SwingUtilities.invokeLater(() -> button(compose.getContentPane(), "Catalog...").doClick());
		return (SelectTaxonomyFromCatalog) GuiTestSupport.waitForDialog(d -> d instanceof SelectTaxonomyFromCatalog);
	}

	/** The catalog dialog over a catalog of one rewriteURI entry (named, in the folder local), that entry selected. */
	private SelectTaxonomyFromCatalog openCatalogWithEntry(Path local, String name, String uriStart) throws Exception {
		// The display name of a rewrite entry comes from xbrlCacheInfo.properties in the folder it
		// rewrites to.
		Files.writeString(local.resolve("xbrlCacheInfo.properties"), "name=" + name + "\n");
		Files.createDirectories(CatalogTestData.settings());
		// This XBRLCatalog.xml holds only the one entry, so row 0 of the tree is that entry.
		Files.writeString(CatalogTestData.settings().resolve("XBRLCatalog.xml"), "<catalog xmlns=\"urn:oasis:names:tc:entity:xmlns:xml:catalog\">"
				+ "<rewriteURI uriStartString=\"" + uriStart + "\" rewritePrefix=\"" + local.toUri() + "\"/></catalog>");
		SelectTaxonomyFromCatalog dlg = openCatalog();
		GuiTestSupport.onEdt(() -> GuiTestSupport.find(dlg.getContentPane(), JTree.class).get(0).setSelectionRow(0));
		return dlg;
	}

	private static List<String> rows(JTree tree) {
		List<String> l = new ArrayList<>();
		for (int i = 0; i < tree.getRowCount(); i++)
			l.add(((javax.swing.JLabel) tree.getCellRenderer().getTreeCellRendererComponent(tree,
					tree.getPathForRow(i).getLastPathComponent(), false, false, false, i, false)).getText());
		return l;
	}

	/** ComposeDTS's OK, then the loader the programs start with ComposeDTS's resolvers. */
	private LoadDTSInThread load() throws Exception {
		GuiTestSupport.onEdt(() -> button(compose.getContentPane(), "OK").doClick());
		// The loader is run with run() on the test thread, so the load has ended and its report is
		// filled when load() returns.
		LoadDTSInThread load = new LoadDTSInThread(compose.getURLs(), true, true, false, false, null, null, null, null, null,
				compose.getDTSProperties(null), null);
		load.run();
		return load;
	}

	@Test
	void searchedEntryPointIsLoadedFromTheInstalledPackage() throws Exception {
		CatalogTestData.writePackage(CatalogTestData.settings().resolve("xbrl-packages/test-package.zip"));
		SelectTaxonomyFromCatalog dlg = openCatalog();
		GuiTestSupport.onEdt(() -> {
			JTree tree = GuiTestSupport.find(dlg.getContentPane(), JTree.class).get(0);
			// Without a search only the package row shows. Searching for taxonomy also lists its
			// entry point under it, at row 1.
			assertEquals(List.of("Test taxonomy (version: 2024)"), rows(tree));
			GuiTestSupport.find(dlg.getContentPane(), JTextField.class).get(0).setText("taxonomy");
			assertEquals(List.of("Test taxonomy (version: 2024)", "Test entry point"), rows(tree));
			tree.setSelectionRow(1);
			button(dlg.getContentPane(), "OK").doClick();
		});
		LoadDTSInThread load = load();
		URI entry = URI.create(CatalogTestData.OFFICIAL + "test.xsd");
		// The chosen entry point keeps its official URI. Its files are reached through the
		// installed package's own rewrite catalog.
		assertEquals(List.of(entry), List.of(compose.getURLs()));
		assertTrue(load.getValidationReport().isEmpty(), () -> load.getValidationReport().toString());
		assertNotNull(load.getDts().getTaxonomyByURI(entry));
	}

	@Test
	void wizardComposesTheEntryPointsToLoad() throws Exception {
		SelectTaxonomyFromCatalog dlg = openCatalogWithEntry(CatalogTestData.writeWizard(home.resolve("wiz")), "Wizard taxonomy", "http://example.com/wiz/");
		SwingUtilities.invokeLater(() -> button(dlg.getContentPane(), "Wizard...").doClick());
		JDialog wizard = GuiTestSupport.waitForDialog(d -> d instanceof DTSComposerItmmDialog);
		GuiTestSupport.onEdt(() -> {
			// Only Presentation is clicked. The schema is required and the statements module
			// requires the labels, which gives the three URIs checked below.
			CatalogTestData.clickRow(GuiTestSupport.find(wizard.getContentPane(), JTree.class).get(0), "Presentation");
			button(wizard.getContentPane(), "OK").doClick();
		});
		LoadDTSInThread load = load();
		String base = "http://example.com/wiz/2024-01-01/";
		// The URIs are compared as sets because their order is not checked.
		assertEquals(Set.of(URI.create(base + "test.xsd"), URI.create(base + "test-pre.xml"), URI.create(base + "test-lab.xml")),
				Set.of(compose.getURLs()));
		assertTrue(load.getValidationReport().isEmpty(), () -> load.getValidationReport().toString());
		assertNotNull(load.getDts().getTaxonomyByURI(URI.create(base + "test.xsd")));
	}

	@Test
	void fileChosenOutsideTheCatalogEntriesIsLoadedFromItsOwnURI() throws Exception {
		SelectTaxonomyFromCatalog dlg = openCatalogWithEntry(Files.createDirectories(home.resolve("t0")), "Other taxonomy", "http://example.com/t0/");
		SwingUtilities.invokeLater(() -> button(dlg.getContentPane(), "Files...").doClick());
		// The chooser is modal too, so the button was posted above, and the dialog is found by the
		// JFileChooser inside it.
		JDialog chooser = GuiTestSupport.waitForDialog(d -> !GuiTestSupport.find(d.getContentPane(), JFileChooser.class).isEmpty());
		File schema = CatalogTestData.resource("test.xsd").toFile();
		GuiTestSupport.onEdt(() -> {
			JFileChooser fc = GuiTestSupport.find(chooser.getContentPane(), JFileChooser.class).get(0);
			fc.setSelectedFiles(new File[] { schema });
			fc.approveSelection();
		});
		// the file is listed by its own URI
		ListModel<?> listed = GuiTestSupport.find(compose.getContentPane(), JList.class).get(0).getModel();
		// The list is filled after the chooser closes, so the test polls for its one element.
		GuiTestSupport.waitFor(() -> listed.getSize() == 1);
		// A file under no catalog entry is listed by its own file URI, and that same URI is what
		// the loader gets.
		GuiTestSupport.onEdt(() -> assertEquals(schema.toURI(), listed.getElementAt(0)));
		LoadDTSInThread load = load();
		assertEquals(List.of(schema.toURI()), List.of(compose.getURLs()));
		assertTrue(load.getValidationReport().isEmpty(), () -> load.getValidationReport().toString());
		assertNotNull(load.getDts().getTaxonomyByURI(schema.toURI()));
	}

	@Test
	void entriesOfTheThreeCatalogsAreSortedByNameAndUnnamedOnesLeftOut() throws Exception {
		// Writing the package also creates the settings folder that the two catalog files below go
		// into.
		CatalogTestData.writePackage(CatalogTestData.settings().resolve("xbrl-packages/test-package.zip"));
		StringBuilder catalog = new StringBuilder("<catalog xmlns=\"urn:oasis:names:tc:entity:xmlns:xml:catalog\">");
		String[] names = { "Zeta", "alpha", "Beta", "Beta" };
		for (int i = 0; i < names.length; i++) {
			Path folder = Files.createDirectories(home.resolve("t" + i));
			Files.writeString(folder.resolve("xbrlCacheInfo.properties"), "name=" + names[i] + "\n");
			catalog.append("<rewriteURI uriStartString=\"http://example.com/t" + i + "/\" rewritePrefix=\"" + folder.toUri() + "\"/>");
		}
		// This uri entry gets no name, so it is left out of both trees.
		catalog.append("<uri name=\"http://example.com/one.xsd\" uri=\"one.xsd\"/></catalog>");
		Files.writeString(CatalogTestData.settings().resolve("XBRLCatalog.xml"), catalog);
		// The ZIP catalog's package is shown by its name attribute, Mu.
		Files.writeString(CatalogTestData.settings().resolve("RSZIPCatalog.xml"), "<ZIPcatalog xmlns=\"http://www.reportingstandard.com/ZIPCatalogs/2011\">"
				+ "<package file=\"xbrl-packages/test-package.zip\" path=\"pkg/taxonomy/\" uriStartString=\"http://example.com/zip/\" name=\"Mu\"/></ZIPcatalog>");
		SelectTaxonomyFromCatalog dlg = openCatalog();
		// Names are ordered by character code, so every capitalized name comes before alpha.
		GuiTestSupport.onEdt(() -> {
			// one row per name (the catalog dialog keeps the first of equal names)
			assertEquals(List.of("Beta", "Mu", "Test taxonomy (version: 2024)", "Zeta", "alpha"),
					rows(GuiTestSupport.find(dlg.getContentPane(), JTree.class).get(0)));
			dlg.dispose();
			CatalogManagerPanel manager = new CatalogManagerPanel(() -> null, null, null);
			// The catalog manager lists only the named entries of XBRLCatalog.xml and keeps both
			// Betas.
			assertEquals(List.of("Beta", "Beta", "Zeta", "alpha"), rows(GuiTestSupport.find(manager, JTree.class).get(0)));
		});
	}
}

/*
 * Walks the catalog manager through the menu that CatalogMenuAndRelatedGUIComponents builds. An
 * existing entry is renamed, a new entry is made from an official taxonomy copied into a local
 * folder, two URI mappings are removed, and the catalog is saved. The test then checks the written
 * XML catalog and the renamed cache info file, deletes the official files, and loads the taxonomy
 * by its official URI to show that the catalog now sends it to the local copy. For the whole test,
 * user.home points at a temporary folder, so the catalog settings are written there.
 */
package com.rs.xbrl.common.gui.catalog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elbeno.xbrl.uitools.catalog.CatalogManagerPanel;
import com.elbeno.xbrl.uitools.catalog.CatalogTestData;
import com.elbeno.xbrl.util.LoadDTSInThread;
import com.rs.xbrl.testing.GuiTestSupport;

import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The catalog menu as the report programs add it (their start needs a licence). */
class CatalogMenuAndRelatedGUIComponentsTest {

	@TempDir
	Path home;

	private String oldHome;
	private JFrame frame;

	@BeforeEach
	void setHome() throws Exception {
		// Kept for restoreHome, since user.home is a property of the whole JVM.
		oldHome = System.getProperty("user.home");
		System.setProperty("user.home", home.toString());
		GuiTestSupport.onEdt(() -> frame = new JFrame());
	}

	@AfterEach
	void restoreHome() throws Exception {
		System.setProperty("user.home", oldHome);
		GuiTestSupport.onEdt(() -> frame.dispose());
	}

	private static JButton button(JDialog d, String text) {
		return GuiTestSupport.find(d.getContentPane(), JButton.class).stream().filter(b -> text.equals(b.getText())).findFirst().get();
	}

	/** Answers the option pane showing the message, typing the text first when it asks for one. */
	private static void answer(String message, String text) throws Exception {
		// Waits for an option pane whose message starts with the given text; a null text means OK
		// is pressed without typing anything.
		JDialog d = GuiTestSupport.waitForDialog(w -> GuiTestSupport.find(w.getContentPane(), JOptionPane.class).stream()
				.anyMatch(p -> p.getMessage().toString().startsWith(message)));
		GuiTestSupport.onEdt(() -> {
			if (text != null)
				GuiTestSupport.find(d.getContentPane(), JTextField.class).get(0).setText(text);
			button(d, "OK").doClick();
		});
	}


	@Test
	void managerEditsEntriesCopiesAnOfficialTaxonomyAndSavesTheCatalog() throws Exception {
		Path old = Files.createDirectories(home.resolve("old"));
		Files.writeString(old.resolve("xbrlCacheInfo.properties"), "name=Old name\n");
		Files.createDirectories(CatalogTestData.settings());
		Path catalog = CatalogTestData.settings().resolve("XBRLCatalog.xml");
		// One rewrite entry and three uri entries; removing rows 0 and 2 of the mapping table
		// later must leave only b.xsd.
		Files.writeString(catalog, "<catalog xmlns=\"urn:oasis:names:tc:entity:xmlns:xml:catalog\">"
				+ "<rewriteURI uriStartString=\"http://example.com/old/\" rewritePrefix=\"../old/\"/>"
				+ "<uri name=\"http://example.com/a.xsd\" uri=\"a.xsd\"/><uri name=\"http://example.com/b.xsd\" uri=\"b.xsd\"/>"
				+ "<uri name=\"http://example.com/c.xsd\" uri=\"c.xsd\"/></catalog>");
		Path official = Files.createDirectories(home.resolve("official"));
		for (String f : CatalogTestData.FILES)
			Files.copy(CatalogTestData.resource(f), official.resolve(f));
		Path local = Files.createDirectories(home.resolve("local"));

		CatalogMenuAndRelatedGUIComponents components = new CatalogMenuAndRelatedGUIComponents(() -> frame, null);
		// Item 0 opens the manager; it is clicked later, so its modal dialog does not block this
		// thread's wait.
		SwingUtilities.invokeLater(() -> components.getCatalogMenu().getItem(0).doClick());
		JDialog dlg = GuiTestSupport.waitForDialog(d -> !GuiTestSupport.find(d.getContentPane(), CatalogManagerPanel.class).isEmpty());
		JTree tree = GuiTestSupport.find(dlg.getContentPane(), JTree.class).get(0);
		GuiTestSupport.onEdt(() -> {
			// Row 0 is the old entry, the only one before the copy; its name field shows the name
			// read from the properties file.
			tree.setSelectionRow(0);
			JTextField name = GuiTestSupport.find(dlg.getContentPane(), JTextField.class).stream()
					.filter(t -> "Old name".equals(t.getText())).findFirst().get();
			name.setText("New name");
		});

		// The new entry's questions come in this order: a notice, the taxonomy name, the official
		// file's URI, then the local folder through a file chooser.
		SwingUtilities.invokeLater(() -> button(dlg, "New entry from official URI").doClick());
		answer("Before you continue", null);
		answer("Taxonomy name:", "Copied taxonomy");
		URI entry = official.resolve("test.xsd").toFile().toURI();
		answer("Official Taxonomy File:", entry.toString());
		JDialog chooser = GuiTestSupport.waitForDialog(d -> !GuiTestSupport.find(d.getContentPane(), JFileChooser.class).isEmpty());
		GuiTestSupport.onEdt(() -> {
			JFileChooser fc = GuiTestSupport.find(chooser.getContentPane(), JFileChooser.class).get(0);
			fc.setSelectedFile(local.toFile());
			fc.approveSelection();
		});
		// The copy is done once the tree shows the new entry beside the old one.
		GuiTestSupport.waitFor(() -> tree.getRowCount() == 2);
		for (String f : CatalogTestData.FILES)
			assertTrue(Files.exists(local.resolve(f)), f);
		GuiTestSupport.onEdt(() -> {
			// the first and the last URI mapping removed
			JTable mappings = GuiTestSupport.find(dlg.getContentPane(), JTable.class).get(0);
			// Selects rows 0 and 2 together, so a single Remove drops both.
			mappings.setRowSelectionInterval(0, 0);
			mappings.addRowSelectionInterval(2, 2);
			button(dlg, "Remove").doClick();
			button(dlg, "Save").doClick();
			button(dlg, "Close").doClick();
		});

		assertTrue(Files.readAllLines(old.resolve("xbrlCacheInfo.properties")).contains("name=New name"));
		String saved = Files.readString(catalog);
		assertTrue(saved.contains("uriStartString=\"" + official.toFile().toURI()), saved);
		// The new entry rewrites the official folder's URI to ../local/, which, like ../old/,
		// resolves against the catalog file's location.
		assertTrue(saved.contains("rewritePrefix=\"../local/\""), saved);
		assertTrue(saved.contains("name=\"http://example.com/b.xsd\""), saved);
		// a.xsd and c.xsd must be gone, and b.xsd may remain only as a uri entry, not as the start
		// of a rewrite.
		assertFalse(saved.contains("a.xsd") || saved.contains("c.xsd") || saved.contains("uriStartString=\"http://example.com/b.xsd"), saved);
		// the official copy is gone: the taxonomy now loads from the local folder through the catalog
		for (String f : CatalogTestData.FILES)
			Files.delete(official.resolve(f));
		// Loads the official URI after its files were deleted; an empty validation report means
		// every file was found through the saved catalog.
		LoadDTSInThread load = new LoadDTSInThread(new URI[] { entry }, true, true, false, false, null, null, null, null, null, null, null);
		load.run();
		assertTrue(load.getValidationReport().isEmpty(), () -> load.getValidationReport().toString());
		assertNotNull(load.getDts().getTaxonomyByURI(entry));
	}
}

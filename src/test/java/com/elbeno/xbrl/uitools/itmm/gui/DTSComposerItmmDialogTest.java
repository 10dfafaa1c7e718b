/*
 * Checks how the module wizard applies the requires, prohibits and choice rules of a module file
 * as rows are clicked. show() parses the file written by CatalogTestData.writeWizard, builds the
 * dialog on the event thread, shows it from a posted event and returns its tree. checked() reads
 * the check state of every row through the tree's renderer, in row order.
 */
package com.elbeno.xbrl.uitools.itmm.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.elbeno.xbrl.uitools.catalog.CatalogTestData;
import com.elbeno.xbrl.uitools.itmm.RSitmmProcessor;
import com.rs.xbrl.testing.GuiTestSupport;

import java.awt.Window;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DTSComposerItmmDialogTest {

	@TempDir
	Path dir;

	private DTSComposerItmmDialog dialog;

	@AfterEach
	void close() throws Exception {
		GuiTestSupport.onEdt(() -> dialog.dispose());
	}

	/** The texts of the checked rows. */
	private static List<String> checked(JTree tree) {
		List<String> l = new ArrayList<>();
		for (int row = 0; row < tree.getRowCount(); row++) {
			// The renderer draws each row as a JCheckBox, whose selected state and text give the
			// row's check and label.
			JCheckBox box = (JCheckBox) tree.getCellRenderer().getTreeCellRendererComponent(tree,
					tree.getPathForRow(row).getLastPathComponent(), false, false, false, row, false);
			if (box.isSelected())
				l.add(box.getText());
		}
		return l;
	}

	/** The wizard dialog shown for the given module file; its tree of modules. */
	private JTree show(Path itmmFile) throws Exception {
		// The module file is parsed before the dialog exists, off the event thread.
		RSitmmProcessor itmm = new RSitmmProcessor(itmmFile.toUri());
		GuiTestSupport.onEdt(() -> {
			dialog = new DTSComposerItmmDialog((Window) null);
			dialog.setItmmProcessor(itmm);
		});
		// The call is posted because the modal dialog blocks until it is closed.
		SwingUtilities.invokeLater(() -> dialog.setVisible(true));
		GuiTestSupport.waitForDialog(d -> d == dialog);
		JTree tree = GuiTestSupport.find(dialog.getContentPane(), JTree.class).get(0);
		return tree;
	}

	@Test
	void requiresProhibitsAndChoiceFollowTheClicks() throws Exception {
		JTree tree = show(CatalogTestData.writeWizard(dir).resolve("wizard.itmm"));
		GuiTestSupport.onEdt(() -> {
			// the required schema module is not offered
			assertEquals(List.of(), checked(tree));
			assertEquals(5, tree.getRowCount());
			CatalogTestData.clickRow(tree, "References");
			// Checking Calculation brings in its module's required labels and clears References,
			// which its module prohibits, though References was clicked just before.
			CatalogTestData.clickRow(tree, "Calculation");
			assertEquals(List.of("Calculation", "English labels"), checked(tree));
			// Presentation is not in the choice: it is not the one unchecked when Definition passes the limit
			CatalogTestData.clickRow(tree, "Presentation");
			// Calculation and Definition share a choice of at most one, so checking Definition
			// unchecks Calculation.
			CatalogTestData.clickRow(tree, "Definition");
			assertEquals(List.of("Presentation", "Definition", "English labels"), checked(tree));
			GuiTestSupport.find(dialog.getContentPane(), JButton.class).stream().filter(b -> "OK".equals(b.getText())).findFirst().get().doClick();
		});
		assertEquals(DTSComposerItmmDialog.OK, dialog.getStatus());
		String base = "http://example.com/wiz/2024-01-01/";
		// Calculation and References are left out of the URIs. The required schema is among them
		// although it had no row to check.
		assertEquals(Set.of(URI.create(base + "test.xsd"), URI.create(base + "test-pre.xml"), URI.create(base + "test-def.xml"),
				URI.create(base + "test-lab.xml")), Set.of(dialog.getURLs()));
	}

	@Test
	void aChoiceAmongModulesLeavesTheSubmodulesToggledByReport() throws Exception {
		Path wizard = CatalogTestData.writeWizard(dir).resolve("wizard.itmm");
		// The choice now spans the labels and references modules instead of cal and def.
		Files.writeString(wizard, Files.readString(wizard).replace("<moduleRef refModuleID=\"cal\"/><moduleRef refModuleID=\"def\"/>",
				"<moduleRef refModuleID=\"labels\"/><moduleRef refModuleID=\"references\"/>"));
		JTree tree = show(wizard);
		GuiTestSupport.onEdt(() -> {
			CatalogTestData.clickRow(tree, "Presentation");
			CatalogTestData.clickRow(tree, "Calculation");
			// Presentation and Calculation stay checked together because they are no longer in a
			// choice.
			assertEquals(List.of("Presentation", "Calculation", "English labels"), checked(tree));
		});
	}
}

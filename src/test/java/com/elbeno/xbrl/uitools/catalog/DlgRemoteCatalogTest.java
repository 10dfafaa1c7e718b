/*
 * Exercises the remote catalog dialog against a catalog folder on disk. user.home points at a
 * temporary folder for each test, so the settings, the downloaded index and the installed packages
 * all land there. open() shows the modal dialog from a posted event and waits for it,
 * closeMessage() answers the message box a step shows, and selectAndPress() waits for the previous
 * install or removal to end before the next click. The steps of the first test depend on one
 * another, each starting from the state the last one left.
 */
package com.elbeno.xbrl.uitools.catalog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rs.xbrl.testing.GuiTestSupport;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The remote catalog dialog, built as the catalog dialog's button builds it (the button needs a licence). */
class DlgRemoteCatalogTest {

	@TempDir
	Path home;

	private String oldHome;
	private DlgRemoteCatalog dialog;

	@BeforeEach
	void setHome() {
		oldHome = System.getProperty("user.home");
		// It is set before any dialog is built, so settings() and the dialog both see the
		// temporary home.
		System.setProperty("user.home", home.toString());
	}

	@AfterEach
	void restoreHome() throws Exception {
		// An @AfterEach method runs even when the test failed, so the real home is always put
		// back.
		System.setProperty("user.home", oldHome);
		GuiTestSupport.onEdt(() -> dialog.dispose());
	}

	private void open() throws Exception {
		GuiTestSupport.onEdt(() -> dialog = new DlgRemoteCatalog(null));
		// setVisible is posted instead of run through onEdt, because a modal dialog does not
		// return until it is closed.
		SwingUtilities.invokeLater(() -> dialog.setVisible(true));
		GuiTestSupport.waitForDialog(d -> d == dialog);
	}

	private JButton button(String text) {
		return GuiTestSupport.find(dialog.getContentPane(), JButton.class).stream().filter(b -> text.equals(b.getText())).findFirst().get();
	}

	private JTable table() {
		return GuiTestSupport.find(dialog.getContentPane(), JTable.class).get(0);
	}

	/** Closes the message the dialog shows and returns its text. */
	private String closeMessage() throws Exception {
		JDialog message = GuiTestSupport.waitForDialog(d -> !GuiTestSupport.find(d.getContentPane(), JOptionPane.class).isEmpty());
		JOptionPane pane = GuiTestSupport.find(message.getContentPane(), JOptionPane.class).get(0);
		// OK_OPTION as the value closes the message, and its text is read afterwards from the same
		// pane.
		GuiTestSupport.onEdt(() -> pane.setValue(JOptionPane.OK_OPTION));
		return pane.getMessage().toString();
	}


	/** Once the last install or removal has ended, selects the row and presses the button with the text it shows then. */
	private void selectAndPress(String text) throws Exception {
		// Polls the live threads until none is named InstallAndWaitForExit, the thread the last
		// install or removal ran on.
		GuiTestSupport.waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("InstallAndWaitForExit")));
		// its end is told on the event thread, which then posts the table's rebuild
		GuiTestSupport.onEdt(() -> {
		});
		GuiTestSupport.onEdt(() -> {
		});
		GuiTestSupport.onEdt(() -> {
			// Row 0 is the only row. The button text names the action the selected row offers now,
			// so a wrong state makes get() throw on an empty Optional.
			table().setRowSelectionInterval(0, 0);
			button(text).doClick();
		});
	}

	@Test
	void updateInstallUpdateAndUninstall() throws Exception {
		Path remote = CatalogTestData.writeRemoteCatalog(home.resolve("remote"));
		Path installed = CatalogTestData.settings().resolve("xbrl-packages/test-package.zip");
		open();
		GuiTestSupport.onEdt(() -> button("Update catalog").doClick());
		// The first update copies the index from the folder the settings' catalogURL names; the
		// second press finds nothing newer.
		assertEquals("A new copy of the catalog was downloaded.", closeMessage());
		// The table is filled after the message, so the test polls for the single row whose
		// installed column reads No.
		GuiTestSupport.waitFor(() -> table().getRowCount() == 1 && "No".equals(table().getValueAt(0, 1)));
		assertEquals("Test taxonomy", table().getValueAt(0, 0));
		GuiTestSupport.onEdt(() -> button("Update catalog").doClick());
		assertEquals("The catalog is already up to date.", closeMessage());

		selectAndPress("Install selected");
		GuiTestSupport.waitFor(() -> "Yes (2024)".equals(table().getValueAt(0, 1)));
		assertTrue(Files.exists(installed));
		// an installed package is offered for update: it is copied again
		Files.setLastModifiedTime(installed, FileTime.fromMillis(0));
		selectAndPress("Update selected");
		GuiTestSupport.waitFor(() -> installed.toFile().exists() && installed.toFile().lastModified() != 0);
		selectAndPress("Uninstall selected");
		GuiTestSupport.waitFor(() -> "No".equals(table().getValueAt(0, 1)));
		assertFalse(Files.exists(installed));

		// "update on start": the next session's first look at the catalog updates it
		GuiTestSupport.onEdt(() -> GuiTestSupport.find(dialog.getContentPane(), JCheckBox.class).get(0).doClick());
		Path index = remote.resolve("RSRemoteCatalog.xml");
		Files.writeString(index, Files.readString(index).replace("</catalog>",
				"<entry id=\"other\" name=\"Other taxonomy\" remoteZipFile=\"other.zip\" uriStartString=\"http://example.com/other/\" version=\"1\"/></catalog>"));
		Files.setLastModifiedTime(index, FileTime.fromMillis(Files.getLastModifiedTime(index).toMillis() + 10000));
		GuiTestSupport.onEdt(() -> dialog.dispose());
		open();
		// Reopening alone, with no button pressed, must bring in the second entry.
		GuiTestSupport.waitFor(() -> table().getRowCount() == 2);
		assertEquals("Other taxonomy", table().getValueAt(0, 0));
	}

	@Test
	void droppedZipIsInstalledAndOtherFilesRefused() throws Exception {
		Path zip = CatalogTestData.writePackage(home.resolve("dropped/test-package.zip"));
		open();
		JComponent target = (JComponent) dialog.getContentPane();
		// The drop goes straight to the content pane's TransferHandler and is posted as an event
		// because the import shows a modal message.
		SwingUtilities.invokeLater(() -> target.getTransferHandler().importData(new TransferHandler.TransferSupport(target, files(zip))));
		assertEquals("The package test-package.zip was installed.", closeMessage());
		assertTrue(Files.exists(CatalogTestData.settings().resolve("xbrl-packages/test-package.zip")));

		Path notAPackage = Files.writeString(home.resolve("dropped/not-a-package.zip"), "no zip");
		SwingUtilities.invokeLater(() -> target.getTransferHandler().importData(new TransferHandler.TransferSupport(target, files(notAPackage))));
		// For a file that is not a zip, the message text is not checked, only that nothing was
		// installed.
		closeMessage();
		assertFalse(Files.exists(CatalogTestData.settings().resolve("xbrl-packages/not-a-package.zip")));
		// Dropping the home folder itself is refused with the not-a-ZIP message.
		SwingUtilities.invokeLater(() -> target.getTransferHandler().importData(new TransferHandler.TransferSupport(target, files(home))));
		assertEquals("The selected file is not a ZIP file.", closeMessage());
	}

	/**
	 * Offers only the Java file list flavor and returns a one-file list whichever flavor is asked
	 * for.
	 */
	private static Transferable files(Path file) {
		return new Transferable() {
			@Override
			public DataFlavor[] getTransferDataFlavors() {
				return new DataFlavor[] { DataFlavor.javaFileListFlavor };
			}

			@Override
			public boolean isDataFlavorSupported(DataFlavor flavor) {
				return DataFlavor.javaFileListFlavor.equals(flavor);
			}

			@Override
			public Object getTransferData(DataFlavor flavor) {
				return List.of(file.toFile());
			}
		};
	}
}

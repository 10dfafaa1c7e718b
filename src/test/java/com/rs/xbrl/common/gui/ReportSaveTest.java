/*
 * Drives the editor's Storage options dialog and Save as on the app and home that EditorAppTest
 * provides. The values the dialog returns are copied into the processor properties, along with the
 * preferred extension, in the same way the editor applies them. The report is then saved through
 * SaveInstanceAction, and the file it writes is checked for encoding, indentation, XML declaration
 * and extension, then reopened. A last save into a folder that does not exist must show an error
 * and leave the window title unchanged.
 */
package com.rs.xbrl.common.gui;

import static com.rs.xbrl.testing.GuiTestSupport.find;
import static com.rs.xbrl.testing.GuiTestSupport.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import com.rs.xbrl.testing.EditorApp;
import com.rs.xbrl.testing.EditorAppTest;
import com.rs.xbrl.testing.GuiTestSupport;

/**
 * Options &gt; Storage options and File &gt; Save as of the taxonomy editor: the options the
 * dialog gives go to the processor properties (as the editor puts them), the report opened with
 * them is written as they say.
 */
class ReportSaveTest extends EditorAppTest {

	private static void press(JDialog d, String text) {
		// Presses the first button in the dialog with this text.
		find(d.getContentPane(), JButton.class).stream().filter(b -> text.equals(b.getText())).findFirst().get().doClick();
	}

	@Test
	void saveAsWritesTheReportAsTheStorageOptionsSay() throws Exception {
		DlgStorageOptions[] dlg = new DlgStorageOptions[1];
		onEdt(() -> {
			dlg[0] = new DlgStorageOptions(app);
			// Opens the dialog with the report options enabled, xbrl as the starting extension and
			// the current properties as starting values.
			dlg[0].setEnableInstance();
			dlg[0].setFileExtension("xbrl");
			dlg[0].setStorageProperties(app.getProcessorProperties());
		});
		SwingUtilities.invokeLater(() -> dlg[0].setVisible(true));
		JDialog d = GuiTestSupport.waitForDialog(x -> x == dlg[0]);
		onEdt(() -> {
			// The file checked below must have no indentation and no XML declaration, which these
			// two boxes give.
			find(d.getContentPane(), JCheckBox.class).get(0).setSelected(false);
			find(d.getContentPane(), JCheckBox.class).get(1).setSelected(true);
			// The last enabled text field takes the extension, so the saved file is named with
			// .xml.
			find(d.getContentPane(), JTextField.class).stream().filter(JTextField::isEnabled).reduce((a, b) -> b).get().setText("xml");
			JComboBox<?> enc = find(d.getContentPane(), JComboBox.class).get(0);
			// an encoding Java does not know is refused and the dialog stays
			enc.getEditor().setItem("no-such-encoding");
		});
		// Posted because OK opens the warning, which this thread then has to find and close.
		SwingUtilities.invokeLater(() -> press(d, Messages.getString("Dlg.ok")));
		// Any dialog other than the options dialog counts as the warning.
		JDialog warning = GuiTestSupport.waitForDialog(x -> x != d);
		onEdt(() -> warning.setVisible(false));
		onEdt(() -> {
			assertTrue(d.isShowing());
			find(d.getContentPane(), JComboBox.class).get(0).getEditor().setItem("ISO-8859-1");
			press(d, Messages.getString("Dlg.ok"));
			assertEquals(0, dlg[0].getStatus());
			// The dialog only returns its choices; they take effect once they are copied into the
			// processor properties.
			app.getProcessorProperties().setProperty(DlgStorageOptions.INDENT_PROPERTY, dlg[0].getIndent());
			app.getProcessorProperties().setProperty(DlgStorageOptions.OMIT_XML_DECLARATION_PROPERTY, dlg[0].getOmitXMLDecl());
			app.getProcessorProperties().setProperty(DlgStorageOptions.ENCODING_PROPERTY, dlg[0].getXMLEncoding());
			app.preferredExtension = "." + dlg[0].getFileExtension();
		});

		app.open(new File(EditorApp.DATA, "valid.xbrl"));
		SaveInstanceAction saveAs = new SaveInstanceAction(app, true);
		SwingUtilities.invokeLater(() -> saveAs.actionPerformed(null));
		// a name without extension gets the preferred one
		GuiTestSupport.chooseFile(home.resolve("copy").toFile());
		Path saved = home.resolve("copy.xml");
		String xml = "";
		// Polls for up to 10 seconds (200 rounds of 50 ms) until the file ends with the closing
		// root tag, reading it as ISO-8859-1 to match the chosen encoding.
		for (int i = 0; i < 200 && !xml.trim().endsWith("xbrl>"); i++) {
			Thread.sleep(50);
			xml = Files.exists(saved) ? new String(Files.readAllBytes(saved), StandardCharsets.ISO_8859_1) : "";
		}
		assertTrue(xml.startsWith("<xbrli:xbrl"), xml);
		assertFalse(xml.contains("\n"), "not indented");
		// Save as rebinds the report to the new file.
		assertEquals(saved.toUri(), app.getXBRLInstance().getDocumentURI());

		// the copy is a report of the same facts
		app.open(saved.toFile());
		// Reopening the copy gives the same count of items in the root node.
		assertEquals(15, app.getXBRLInstance().getInstanceRootNode().size());

		// a save that fails (into a folder that does not exist) leaves the title as it was
		onEdt(() -> app.setSize(1000, 600));
		String title = app.getTitle();
		boolean[] ended = new boolean[1];
		// The callback marks the end of the save steps, so the title is compared only after the
		// failed save is over.
		saveAs.stepStepsAfterValidation(() -> ended[0] = true);
		SwingUtilities.invokeLater(() -> saveAs.actionPerformed(null));
		GuiTestSupport.chooseFile(home.resolve("missing/copy.xml").toFile());
		// The failed write shows a dialog titled Error, which must be closed before the steps can
		// finish.
		JDialog error = GuiTestSupport.waitForDialog(x -> "Error".equals(x.getTitle()));
		onEdt(() -> error.setVisible(false));
		GuiTestSupport.waitFor(() -> ended[0]);
		assertEquals(title, app.getTitle());
	}
}

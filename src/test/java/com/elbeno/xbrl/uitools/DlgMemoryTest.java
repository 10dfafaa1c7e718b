/*
 * Drives the memory dialog against a launcher settings file in a temporary folder. launcher()
 * writes tool.rs.ini and points the rslauncher.exefile property at a tool.exe beside it, and it
 * must run before the dialog is built. Each test then builds the dialog on the event thread, types
 * into its one text field and presses OK, then reads the file back. close() clears the property so
 * no later test sees this folder.
 */
package com.elbeno.xbrl.uitools;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.rs.xbrl.testing.GuiTestSupport;

import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DlgMemoryTest {

	@TempDir
	Path dir;

	private DlgMemory dialog;

	@AfterEach
	void close() throws Exception {
		System.clearProperty("rslauncher.exefile");
		GuiTestSupport.onEdt(() -> dialog.dispose());
	}

	private Path launcher(String ini) throws Exception {
		Path file = dir.resolve("tool.rs.ini");
		Files.writeString(file, ini);
		System.setProperty("rslauncher.exefile", dir.resolve("tool.exe").toString());
		return file;
	}

	private JButton okButton() {
		return GuiTestSupport.find(dialog.getContentPane(), JButton.class).stream()
				.filter(b -> "OK".equals(b.getActionCommand())).findFirst().get();
	}

	private JTextField field() {
		return GuiTestSupport.find(dialog.getContentPane(), JTextField.class).get(0);
	}

	@Test
	void okRewritesTheXmxOption() throws Exception {
		Path ini = launcher("-Xms64m -Xmx256m -Dx=1\n-Dother=2\n");
		GuiTestSupport.onEdt(() -> {
			dialog = new DlgMemory(null);
			// The field holds everything after -Xmx on that line, yet OK replaces only the 256m
			// token, so -Dx=1 and the second line come back unchanged.
			assertEquals("256m -Dx=1", field().getText());
			field().setText("2048");
			okButton().doClick();
		});
		assertEquals("-Xms64m -Xmx2048 -Dx=1\n-Dother=2\n", Files.readString(ini));
		assertEquals(DlgMemory.OK, dialog.getStatus());
	}

	@Test
	void invalidValueIsRefusedAndNothingWritten() throws Exception {
		Path ini = launcher("-Xmx512m\n");
		GuiTestSupport.onEdt(() -> {
			dialog = new DlgMemory(null);
			field().setText("abc");
		});
		// The click is posted with invokeLater instead of run through onEdt, because the modal
		// error box would keep the event-thread call from returning until the box closed.
		SwingUtilities.invokeLater(() -> okButton().doClick());
		JDialog error = GuiTestSupport.waitForDialog(d -> "Error".equals(d.getTitle()));
		// Setting a value on the option pane closes its dialog. The empty round trip on the next
		// line lets the click's handler return before the file and the status are checked.
		GuiTestSupport.onEdt(() -> GuiTestSupport.find(error.getContentPane(), JOptionPane.class).get(0).setValue(0));
		GuiTestSupport.onEdt(() -> { });
		assertEquals("-Xmx512m\n", Files.readString(ini));
		assertEquals(DlgMemory.CANCEL, dialog.getStatus());

		// an empty entry and a bare suffix have no digits
		for (String value : new String[] { "", "m" }) {
			GuiTestSupport.onEdt(() -> field().setText(value));
			SwingUtilities.invokeLater(() -> okButton().doClick());
			JDialog refused = GuiTestSupport.waitForDialog(d -> "Error".equals(d.getTitle()));
			GuiTestSupport.onEdt(() -> GuiTestSupport.find(refused.getContentPane(), JOptionPane.class).get(0).setValue(0));
			GuiTestSupport.onEdt(() -> { });
			// The value is passed as the assertion message, so a failure names the input that was
			// let through.
			assertEquals("-Xmx512m\n", Files.readString(ini), value);
		}
	}
}

/*
 * Exercises the batch-functions dialog and the functions it keeps. Four named XPath functions are
 * entered; the dialog keeps the three that have an expression and turns on running them at save
 * time. The functions are then run against a copy of the valid report, and a save is started and
 * declined; comparing the report's text before and after shows the file stays unchanged.
 */
package com.rs.xbrl.common.gui.batch;

import static com.rs.xbrl.testing.GuiTestSupport.find;
import static com.rs.xbrl.testing.GuiTestSupport.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import com.elbeno.xbrl.om.XBRLValidationReport;
import com.elbeno.xbrl.om.errors.XBRLValidationException;
import com.elbeno.xbrl.util.GeneralIterable;
import com.rs.xbrl.common.gui.SaveInstanceAction;
import com.rs.xbrl.testing.EditorApp;
import com.rs.xbrl.testing.EditorAppTest;
import com.rs.xbrl.testing.GuiTestSupport;

/** Options &gt; Batch functions of the taxonomy editor: XPath checks kept in the settings and run when a report is saved. */
class BatchProcessorActionTest extends EditorAppTest {

	/**
	 * Clicks the first button in the dialog whose text matches; a missing button fails the test
	 * with NoSuchElementException.
	 */
	private static void press(JDialog d, String text) {
		find(d.getContentPane(), JButton.class).stream().filter(b -> text.equals(b.getText())).findFirst().get().doClick();
	}

	@Test
	void functionsAreKeptCheckedAndRunBeforeASave() throws Exception {
		// Started later, so the dialog can block the EDT while this thread finds it.
		SwingUtilities.invokeLater(() -> new BatchProcessorAction().actionPerformed(null));
		JDialog d = GuiTestSupport.waitForDialog(x -> true);
		// "three revenues" holds, "big" fails, "broken" is not a valid expression and "empty"
		// holds only a space.
		String[][] functions = { { "three revenues", "count(t:Revenue) = 3" }, { "big", "sum(t:Revenue) > 2000000" }, { "broken", "t:Revenue +" },
				{ "empty", " " } };
		onEdt(() -> {
			JTable t = find(d.getContentPane(), JTable.class).get(0);
			for (String[] f : functions) {
				press(d, Messages.getString("BatchProcessorAction.add"));
				// Add leaves the new row open for editing; cancelling it lets setValueAt write
				// both cells without an open editor writing over them.
				t.getCellEditor().cancelCellEditing();
				t.setValueAt(f[0], t.getRowCount() - 1, 0);
				t.setValueAt(f[1], t.getRowCount() - 1, 1);
			}
			// The first check box is the run-on-save option, checked below as EXECUTE_ON_SAVE.
			find(d.getContentPane(), JCheckBox.class).get(0).setSelected(true);
			press(d, Messages.getString("BatchProcessorAction.ok"));
		});
		// a function without expression is dropped
		assertEquals(3, BatchProcessorManager.SINGLETON.getFunctions().size());
		assertEquals("true", app.getProperties().getProperty(BatchProcessorManager.EXECUTE_ON_SAVE));

		// Copies all the test data, so the report's schema and linkbases resolve beside it and a
		// save cannot change the originals.
		Path dir = Files.createDirectory(home.resolve("report"));
		for (File f : EditorApp.DATA.listFiles())
			Files.copy(f.toPath(), dir.resolve(f.getName()));
		Path report = dir.resolve("valid.xbrl");
		app.open(report.toFile());
		XBRLValidationReport r = new XBRLValidationReport(app.getDTS());
		BatchProcessorManager.SINGLETON.runFunctions(app.getXBRLInstance(), r);
		List<String> found = new ArrayList<>();
		for (XBRLValidationException e : GeneralIterable.asIterator(r.getExceptions()))
			found.add(e.getMessage());
		// Only the unsatisfied and the unevaluable functions report errors; the satisfied count
		// adds none.
		assertEquals(2, found.size());
		assertTrue(found.get(0).contains("\"big\" is not satisfied") && found.get(1).contains("\"broken\" could not be evaluated"), found.toString());

		// saving runs them: the report has errors, the user is asked and declines
		String before = Files.readString(report);
		SaveInstanceAction save = new SaveInstanceAction(app, false);
		SwingUtilities.invokeLater(() -> save.actionPerformed(null));
		JDialog ask = GuiTestSupport.waitForDialog(x -> x != d && !find(x.getContentPane(), JOptionPane.class).isEmpty());
		onEdt(() -> press(ask, "Cancel"));
		// A cancelled save gives nothing to wait for, so a short pause comes before the file
		// check.
		Thread.sleep(300);
		assertEquals(before, Files.readString(report));
	}
}

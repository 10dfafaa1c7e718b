/*
 * Drives the export of an illustrated taxonomy workbook from the editor through its dialogs, then
 * reads the written .xlsx back with Apache POI. The test ticks networks in the choice dialog and
 * presses OK. It then names the file in the chooser and answers No to the closing prompt. After
 * that it counts the sheets and reads the concept names and assertion texts. A second run,
 * cancelled at the first dialog, must leave no file. The concepts and text helpers turn a sheet
 * into a list or a string that the assertions can compare.
 */
package com.rs.xbrl.common.gui.illustrated;

import static com.rs.xbrl.testing.GuiTestSupport.find;
import static com.rs.xbrl.testing.GuiTestSupport.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;

import com.rs.xbrl.testing.EditorApp;
import com.rs.xbrl.testing.EditorAppTest;
import com.rs.xbrl.testing.GuiTestSupport;

/** File &gt; Generate illustrated taxonomy of the taxonomy editor: one sheet per network chosen. */
class ExportIllustratedMenuItemTest extends EditorAppTest {

	private static void press(JDialog d, String text) throws Exception {
		// Clicks the first button whose text equals the given one; get() throws when none matches,
		// so a wrong label fails the test instead of waiting.
		onEdt(() -> find(d.getContentPane(), JButton.class).stream().filter(b -> text.equals(b.getText())).findFirst().get().doClick());
	}

	/** The texts of the columns B and C of the rows below the header row, up to the next empty one. */
	private static List<String> concepts(Sheet s) {
		List<String> l = new ArrayList<>();
		DataFormatter f = new DataFormatter();
		// in turns true at the header row, whose column B holds the localized prefix heading, and
		// stays true after that, so rows above the header are never collected.
		boolean in = false;
		for (Row r : s) {
			Cell prefix = r.getCell(1);
			// A row with no column B cell counts as an empty prefix and is skipped instead of
			// throwing.
			String p = prefix == null ? "" : f.formatCellValue(prefix);
			// Only rows whose prefix is t add their column C text. The header row itself is not
			// added, because in is updated only after this check.
			if (in && p.equals("t"))
				l.add(f.formatCellValue(r.getCell(2)));
			in |= p.equals(Messages.getString("ExportIllustrated.Prefix"));
		}
		return l;
	}

	@Test
	void theWorkbookHasOneSheetPerNetworkChosenAndTheAssertions() throws Exception {
		app.open(new File(EditorApp.DATA, "valid.xbrl"));
		ExportIllustratedMenuItem item = new ExportIllustratedMenuItem(app);
		// Queued on the event thread rather than called here, so that this thread stays free to
		// wait for and answer the dialogs the action shows.
		SwingUtilities.invokeLater(() -> item.actionPerformed(null));
		JDialog ask = GuiTestSupport.waitForDialog(d -> true);
		onEdt(() -> {
			for (JCheckBox b : find(ask.getContentPane(), JCheckBox.class)) {
				// parent-child is ticked at first
				assertEquals(b.getText().endsWith("/parent-child"), b.isSelected(), b.getText());
				// Leaves parent-child and summation-item networks and the assertions entry ticked
				// and unticks the rest, which gives the three sheets checked below.
				b.setSelected(b.getText().endsWith("/parent-child") || b.getText().endsWith("/summation-item")
						|| b.getText().equals(ExportIllustrated.SPECIAL_URI_TO_EXPORT_ASSERTIONS_DESCRIPTION));
			}
		});
		press(ask, "OK");
		Path file = home.resolve("illustrated.xlsx");
		GuiTestSupport.chooseFile(file.toFile());
		// The next dialog is any one other than the network choice; answering No to it ends the
		// export.
		JDialog done = GuiTestSupport.waitForDialog(d -> d != ask);
		press(done, "No");

		try (XSSFWorkbook wb = new XSSFWorkbook(file.toFile())) {
			assertEquals(3, wb.getNumberOfSheets());
			// The first sheet holds the parent-child tree in tree order; the second holds the
			// summation-item tree, with the total GrossProfit before its two items.
			assertEquals(List.of("IncomeStatementAbstract", "CompanyName", "Revenue", "CostOfSales", "GrossProfit", "GrossMargin",
					"Audited", "Assets", "Address", "Street", "City"), concepts(wb.getSheetAt(0)));
			assertEquals(List.of("GrossProfit", "Revenue", "CostOfSales"), concepts(wb.getSheetAt(1)));
			String assertions = text(wb.getSheetAt(2));
			assertTrue(assertions.contains("RevenueNotNegative") && assertions.contains("$rev ge 0") && assertions.contains("CompanyNameExists"),
					assertions);
			// no licence here: the refusal is written where the licence kind goes
			assertFalse(wb.getProperties().getCoreProperties().getKeywords().isEmpty());
		}

		// cancelling the choice of networks writes nothing
		Files.delete(file);
		// The file was deleted first, so its absence afterwards shows that cancelling wrote
		// nothing.
		SwingUtilities.invokeLater(() -> item.actionPerformed(null));
		JDialog again = GuiTestSupport.waitForDialog(d -> true);
		press(again, "Cancel");
		// An empty step on the event thread lets the queued cancel finish before the file is
		// checked.
		onEdt(() -> {
		});
		assertFalse(Files.exists(file));
	}

	/** All the texts of a sheet, one line per row. */
	private static String text(Sheet s) {
		// Cells are joined by a space and rows by a newline, so the assertions check can look for
		// substrings whatever column each text is in.
		StringBuilder sb = new StringBuilder();
		DataFormatter f = new DataFormatter();
		for (Row r : s) {
			for (Cell c : r)
				sb.append(f.formatCellValue(c)).append(' ');
			sb.append('\n');
		}
		return sb.toString();
	}
}

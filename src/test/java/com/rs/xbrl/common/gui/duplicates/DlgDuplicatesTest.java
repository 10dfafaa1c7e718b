/*
 * Writes a small instance document to a temporary folder, loads it, and runs the duplicates dialog
 * on it. Its facts form two pairs of duplicates and two facts that only look alike. The test
 * checks the summary and the rows the dialog lists, ticks one more row and presses remove. The
 * dialog itself leaves the instance alone: the test removes the facts from getToRemoveFacts, then
 * checks which facts remain.
 */
package com.rs.xbrl.common.gui.duplicates;

import static com.rs.xbrl.testing.GuiTestSupport.find;
import static com.rs.xbrl.testing.GuiTestSupport.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.instance.XBRLFactItem;
import com.elbeno.xbrl.om.instance.XBRLInstance;
import com.elbeno.xbrl.util.GeneralIterable;
import com.rs.xbrl.testing.GuiTestSupport;

/** File &gt; Remove duplicate facts of the taxonomy editor, as it runs the dialog. */
class DlgDuplicatesTest {

	@TempDir
	Path dir;

	@Test
	void duplicatesAreGroupedTheAgreeingOnesTickedAndTheTickedOnesRemoved() throws Exception {
		// Template filled with an id and one year for both the start and the end: A and B get
		// equal content, while C gets another year.
		String ctx = "<xbrli:context id='%s'><xbrli:entity><xbrli:identifier scheme='http://example.com/id'>TEST</xbrli:identifier>"
				+ "</xbrli:entity><xbrli:period><xbrli:startDate>%s-01-01</xbrli:startDate><xbrli:endDate>%s-12-31</xbrli:endDate>"
				+ "</xbrli:period></xbrli:context>";
		String unit = "<xbrli:unit id='%s'><xbrli:measure>%s</xbrli:measure></xbrli:unit>";
		// The schemaRef is an absolute file URI, so the document in the temporary folder still
		// finds test.xsd.
		String xml = "<xbrli:xbrl xmlns:xbrli='http://www.xbrl.org/2003/instance' xmlns:link='http://www.xbrl.org/2003/linkbase'"
				+ " xmlns:xlink='http://www.w3.org/1999/xlink' xmlns:iso4217='http://www.xbrl.org/2003/iso4217' xmlns:t='http://example.com/test'>"
				+ "<link:schemaRef xlink:type='simple' xlink:href='" + new File("src/test/resources/xbrl/test.xsd").toURI() + "'/>"
				+ String.format(ctx, "A", "2024", "2024") + String.format(ctx, "B", "2024", "2024") + String.format(ctx, "C", "2023", "2023")
				+ String.format(unit, "EUR", "iso4217:EUR") + String.format(unit, "USD", "iso4217:USD")
				// equal values in contexts of equal content: the later one is ticked
				+ "<t:Revenue contextRef='A' unitRef='EUR' decimals='0'>500</t:Revenue><t:Revenue contextRef='B' unitRef='EUR' decimals='0'>500</t:Revenue>"
				// differing values: nothing ticked
				+ "<t:CostOfSales contextRef='A' unitRef='EUR' decimals='0'>300</t:CostOfSales><t:CostOfSales contextRef='A' unitRef='EUR' decimals='0'>310</t:CostOfSales>"
				// another unit, another period: no duplicates
				+ "<t:Revenue contextRef='A' unitRef='USD' decimals='0'>600</t:Revenue><t:Revenue contextRef='C' unitRef='EUR' decimals='0'>500</t:Revenue>"
				+ "</xbrli:xbrl>";
		Path file = Files.write(dir.resolve("dups.xbrl"), xml.getBytes(StandardCharsets.UTF_8));
		XBRLInstance instance = (XBRLInstance) DTSContainer.newEmptyContainer().load(file.toUri());

		DlgDuplicates[] dlg = new DlgDuplicates[1];
		onEdt(() -> {
			// Built and filled on the EDT; it is shown later, since setVisible blocks on a modal
			// dialog until it closes.
			dlg[0] = new DlgDuplicates(null);
			dlg[0].setInstance(instance);
		});
		SwingUtilities.invokeLater(() -> dlg[0].setVisible(true));
		JDialog d = GuiTestSupport.waitForDialog(x -> x == dlg[0]);
		onEdt(() -> {
			// The expected summary fills the message's format with 2 and 2 for this data, which
			// holds two pairs of duplicates.
			assertEquals(String.format(Messages.getString("DlgDuplicates.summary"), 2, 2), find(d.getContentPane(), JLabel.class).get(0).getText());
			JTable t = find(d.getContentPane(), JTable.class).get(0);
			List<String> rows = new ArrayList<>();
			for (int r = 0; r < t.getRowCount(); r++)
				rows.add(t.getValueAt(r, 0) + " " + t.getValueAt(r, 1) + " " + t.getValueAt(r, 2) + " " + t.getValueAt(r, 4));
			assertEquals(List.of("false Revenue A 500", "true Revenue B 500", "false CostOfSales A 300", "false CostOfSales A 310"), rows);
			// the user ticks the differing value to drop
			t.setValueAt(Boolean.TRUE, 3, 0);
			find(d.getContentPane(), JButton.class).stream().filter(b -> Messages.getString("DlgDuplicates.remove").equals(b.getText()))
					.findFirst().get().doClick();
		});
		// Status 0 after Remove; the instance only changes on the next line, which drops the facts
		// from getToRemoveFacts.
		assertEquals(0, dlg[0].getStatus());
		instance.getInstanceRootNode().remove(dlg[0].getToRemoveFacts());
		List<String> left = new ArrayList<>();
		for (XBRLFactItem f : GeneralIterable.asIterator(instance.getInstanceRootNode().getItems()))
			left.add(f.getNodeName().getLocalPart() + " " + f.getContext().getId() + " " + f.getStringValue());
		// Revenue B 500 and CostOfSales A 310 are gone; the USD fact and the 2023 fact were never
		// duplicates.
		assertEquals(List.of("Revenue A 500", "CostOfSales A 300", "Revenue A 600", "Revenue C 500"), left);
	}
}

package com.rs.xbrl.common.gui;

import static com.rs.xbrl.testing.GuiTestSupport.find;
import static com.rs.xbrl.testing.GuiTestSupport.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.MenuSelectionManager;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import javax.xml.namespace.QName;

import org.junit.jupiter.api.Test;

import com.elbeno.xbrl.om.taxonomy.XMLElementDefinition;
import com.rs.xbrl.testing.EditorApp;
import com.rs.xbrl.testing.EditorAppTest;

/**
 * The taxonomy editor's browsing jobs, behind its EDIT check: a DTS opened as the editor opens it,
 * shown in the DTS list and the presentation, calculation, labels, references, dimensions, tuple
 * and DTS-graph tabs.
 */
class TaxonomyBrowsingTest extends EditorAppTest {

	private static File data(String name) {
		return new File(EditorApp.DATA, name);
	}

	private XMLElementDefinition concept(String name) {
		return app.getDTS().getConcept(new QName("http://example.com/test", name));
	}

	/** The texts of the tree's nodes, depth first (every node is opened). */
	private static List<String> texts(JTree tree) {
		List<String> l = new ArrayList<>();
		for (int i = 0; i < tree.getRowCount(); i++)
			tree.expandRow(i);
		for (int i = 0; i < tree.getRowCount(); i++)
			l.add(tree.getPathForRow(i).getLastPathComponent().toString());
		return l;
	}

	private static List<String> column(Component pane, int col) {
		JTable t = find((java.awt.Container) pane, JTable.class).get(0);
		List<String> l = new ArrayList<>();
		for (int r = 0; r < t.getRowCount(); r++)
			l.add(String.valueOf(t.getValueAt(r, col)));
		return l;
	}

	/** Shows the tab and selects the concept in the DTS list, as a user does. */
	private void select(Component tab, String concept) throws Exception {
		onEdt(() -> {
			app.setSelectedPane(tab);
			app.getDTSPanel().selectElement(null, false);
			app.getDTSPanel().selectElement(concept(concept), false);
		});
	}

	@Test
	void openATaxonomyAloneThenAReportWithItsTaxonomy() throws Exception {
		app.open(data("test.xsd"));
		assertNull(app.getXBRLInstance());
		onEdt(() -> {
			String count = find(app.getDTSPanel(), JLabel.class).stream().map(JLabel::getText)
					.filter(t -> t != null && t.contains("concepts")).findFirst().get();
			assertTrue(count.startsWith("17 concepts (16 items, 1 tuples)"), count);
			List<String> pre = texts(find(app.getPresentationPane(), JTree.class).get(0));
			assertEquals(List.of("Income statement", "Company name", "Revenue", "Cost of sales", "Gross profit", "Gross margin",
					"Audited", "Assets", "Address", "Street", "City"), pre);
			assertEquals(List.of("Gross profit", "Revenue", "Cost of sales"), texts(find(app.getCalculationPane(), JTree.class).get(0)));
		});

		app.open(data("valid.xbrl"));
		assertNotNull(app.getXBRLInstance());
		assertEquals(15, app.getXBRLInstance().getInstanceRootNode().size());

		// a report whose schema is missing: the load ends with the errors shown
		app.open(data("missing-schema.xbrl"));
		assertTrue(app.getValidationReport().getExceptionsCount() > 0);
	}

	@Test
	void aConceptSelectedInTheDTSListIsShownInEveryTab() throws Exception {
		app.open(data("valid.xbrl"));
		// the XML source view shows what the list sends, as XBRLizer's StoreLastSelectedElement does
		Object[] shown = new Object[1];
		app.getDTSPanel().addPropertyChangeListener(MainPaneList.VISIBLE_ELEMENT, e -> shown[0] = e.getNewValue());
		select(app.getLabelPane(), "Revenue");
		String xml = com.elbeno.xbrl.util.XMLTools.indentXML(shown[0].toString());
		assertTrue(xml.startsWith("<xs:element") && xml.contains("name=\"Revenue\""), xml);
		onEdt(() -> {
			assertTrue(column(app.getLabelPane(), 1).containsAll(List.of("Revenue", "Sales")), column(app.getLabelPane(), 1).toString());
			assertTrue(column(app.getConceptsPanel(), 1).containsAll(List.of("Revenue", "CREDIT", "DURATION")));
		});
		select(app.getReferencesPane(), "Revenue");
		onEdt(() -> {
			JTable parts = find(app.getReferencesPane(), JTable.class).get(0);
			List<String> l = new ArrayList<>();
			for (int r = 0; r < parts.getRowCount(); r++)
				if (parts.getValueAt(r, 3) instanceof com.elbeno.xbrl.om.XMLFragment)
					l.add(((com.elbeno.xbrl.om.XMLFragment) parts.getValueAt(r, 3)).getStringValue());
			assertEquals(List.of("IAS", "18"), l);
		});
		select(app.getDimensionsPane(), "Revenue");
		onEdt(() -> assertTrue(texts(find(app.getDimensionsPane(), JTree.class).get(0)).containsAll(
				List.of("{http://example.com/test}RegionHypercube", "{http://example.com/test}RegionAxis"))));
		select(app.getDimensionsPane(), "CompanyName");
		onEdt(() -> assertTrue(texts(find(app.getDimensionsPane(), JTree.class).get(0))
				.contains(Messages.getString("DimensionsPane.noDimensions"))));
		select(app.getTuplePane(), "Address");
		onEdt(() -> {
			List<String> tuple = column(app.getTuplePane(), 1);
			assertTrue(tuple.contains("Street ({http://example.com/test}Street)") && tuple.contains("City ({http://example.com/test}City)"),
					tuple.toString());
		});
	}

	@Test
	void theDTSGraphHidesAndShowsDocuments() throws Exception {
		JFrame shown = new JFrame();
		app.open(data("valid.xbrl"));
		onEdt(() -> {
			app.setSelectedPane(app.getDTSPane());
			app.getDTSPane().refresh();
		});
		app.getDTSPane().waitUntilUpdateEnds();
		onEdt(() -> {
			JTable files = find(app.getDTSPane(), JTable.class).get(0);
			// the report, its schema and the seven linkbases, all shown
			assertEquals(9, files.getRowCount());
			assertTrue(column(app.getDTSPane(), 2).stream().anyMatch(u -> u.endsWith("test-pre.xml")));
			files.setValueAt(Boolean.FALSE, 3, 1);
			assertEquals(Boolean.FALSE, files.getValueAt(3, 1));
			find(app.getDTSPane(), javax.swing.JButton.class).stream()
					.filter(b -> Messages.getString("DTSPane.jButtonShowAll.text").equals(b.getText())).findFirst().get().doClick();
			assertEquals(Boolean.TRUE, files.getValueAt(3, 1));
			// the Ref column dragged to the end; the fourth row's menu still acts on its own document
			shown.add(app.getDTSPane());
			shown.pack();
			files.moveColumn(0, 5);
			// made before the window shows: the first MouseEvent takes the toolkit's lock, which the
			// toolkit holds while it makes the new window's own mouse events
			MouseEvent onFourthRow = rightClick(files, 3);
			shown.setVisible(true);
			popupItem(files, onFourthRow, "Hide").doClick();
			assertEquals(Boolean.FALSE, files.getValueAt(3, 0));
			popupItem(files, rightClick(files, 3), "Copy URL").doClick();
			shown.dispose();
		});
		assertTrue(((String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor)).endsWith(".xml"));
	}

	/** The right-click of the user on the row. */
	private static MouseEvent rightClick(JTable table, int row) {
		Rectangle cell = table.getCellRect(row, 0, true);
		return new MouseEvent(table, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), InputEvent.BUTTON3_DOWN_MASK,
				cell.x + 5, cell.y + 5, 1, true, MouseEvent.BUTTON3);
	}

	/** Gives the click to the table and the item of the menu that opens. */
	private static JMenuItem popupItem(JTable table, MouseEvent click, String text) {
		table.dispatchEvent(click);
		JPopupMenu menu = (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
		return find(menu, JMenuItem.class).stream().filter(i -> text.equals(i.getText())).findFirst().get();
	}

	@Test
	void relationshipTreesFollowTheRoleAndOpenEveryNodeOnce() throws Exception {
		app.open(data("test.xsd"));
		onEdt(() -> {
			JTree pre = find(app.getPresentationPane(), JTree.class).get(0);
			TreeModel m = pre.getModel();
			Object root = m.getRoot();
			Object top = m.getChild(root, 0);
			pre.collapsePath(new TreePath(new Object[] { root, top }));
			app.getPresentationPane().expandAll(new TreePath(new Object[] { root, top }));
			assertEquals(11, pre.getRowCount());
			// leaves are leaves; the tuple holds its two members
			Object address = m.getChild(top, 7);
			assertEquals("Address", address.toString());
			assertEquals(2, m.getChildCount(address));
			assertTrue(m.isLeaf(m.getChild(address, 0)));
			// without a role the pane shows the first one it offers
			app.getCalculationPane().setSelectedRole(null);
			assertEquals(3, texts(find(app.getCalculationPane(), JTree.class).get(0)).size());
		});
		// closing the DTS empties the panes
		onEdt(() -> app.setDTS(null, null));
		onEdt(() -> {
			assertEquals(0, find(app.getPresentationPane(), JTree.class).get(0).getRowCount());
			assertFalse(find(app.getDTSPanel(), JLabel.class).stream().anyMatch(l -> l.getText() != null && l.getText().startsWith("17")));
		});
	}
}

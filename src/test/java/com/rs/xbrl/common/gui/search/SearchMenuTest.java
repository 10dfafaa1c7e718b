/*
 * Drives the menu bar's search field against the editor and reads the hits from the results tab's
 * table as "kind: text" rows. The field stays disabled until a report is open and update has been
 * called. Unticking the first two kind items leaves only facts to search, and saveSearchOptions
 * writes the ticks to the app properties. The second test reopens the same report after the tuple
 * and label panes have reacted to a selection, and checks that concepts, labels and facts are
 * still found.
 */
package com.rs.xbrl.common.gui.search;

import static com.rs.xbrl.testing.GuiTestSupport.find;
import static com.rs.xbrl.testing.GuiTestSupport.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JTable;
import javax.swing.JTextField;

import javax.xml.namespace.QName;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.rs.xbrl.testing.EditorApp;
import com.rs.xbrl.testing.EditorAppTest;

/** The search of the taxonomy editor's menu bar, over the Lucene labels provider, into the results tab. */
class SearchMenuTest extends EditorAppTest {

	private SearchMenu menu;

	@BeforeEach
	void setUp() throws Exception {
		onEdt(() -> menu = new SearchMenu(app, app));
	}

	private List<String> search(String text) throws Exception {
		List<String> rows = new ArrayList<>();
		onEdt(() -> {
			JTextField field = find(menu.getSearchMenuComponents(), JTextField.class).get(0);
			field.setText(text);
			// postActionEvent fires the field's action listeners as Enter would. The table is read
			// right after in the same event-thread step, which relies on the search filling it
			// synchronously.
			field.postActionEvent();
			JTable t = find(app.getSearchResults(), JTable.class).get(0);
			for (int r = 0; r < t.getRowCount(); r++)
				rows.add(t.getValueAt(r, 0) + ": " + t.getValueAt(r, 1));
		});
		return rows;
	}

	@Test
	void searchFindsConceptsResourcesAndFactsAsChosen() throws Exception {
		onEdt(() -> assertFalse(find(menu.getSearchMenuComponents(), JTextField.class).get(0).isEnabled()));
		app.open(new File(EditorApp.DATA, "valid.xbrl"));
		onEdt(() -> {
			menu.update();
			assertTrue(find(menu.getSearchMenuComponents(), JTextField.class).get(0).isEnabled());
		});
		// a label in another language finds the concept and its label
		assertEquals(List.of("Concept: Revenue", "Resource: Ingresos"), search("Ingresos"));
		assertEquals(List.of("Fact: {http://example.com/test}City = Madrid"), search("Madrid"));

		// only facts, then nothing to search in
		onEdt(() -> {
			List<JCheckBoxMenuItem> kinds = new ArrayList<>();
			for (int i = 0; i < menu.getItemCount(); i++)
				kinds.add((JCheckBoxMenuItem) menu.getItem(i));
			// The first two items are unticked, leaving facts only; the saved properties at the
			// end confirm that the first item is concepts and that facts stayed ticked.
			kinds.get(0).setSelected(false);
			kinds.get(1).setSelected(false);
		});
		assertEquals(List.of("Fact: {http://example.com/test}Revenue = 500000", "Fact: {http://example.com/test}Revenue = 450000",
				"Fact: {http://example.com/test}Revenue = 200000"), search("Revenue"));
		// a selected fact is the one the report views mark
		onEdt(() -> {
			find(app.getSearchResults(), JTable.class).get(0).setRowSelectionInterval(0, 0);
			assertEquals("500000", app.getSearchResults().getUserSelectedSearchFact().getStringValue());
		});
		// an empty field clears the results
		assertEquals(List.of(), search(" "));

		// Each kind's tick is stored as a "true" or "false" string property.
		onEdt(() -> menu.saveSearchOptions());
		assertEquals("false", app.getProperties().getProperty("Search.concepts"));
		assertEquals("true", app.getProperties().getProperty("Search.facts"));
	}

	@Test
	void searchFindsTheNewDTSAfterATupleWasShown() throws Exception {
		app.open(new File(EditorApp.DATA, "valid.xbrl"));
		onEdt(() -> {
			// A concept is selected while the tuple pane is in front, and another while the label
			// pane is, so both panes have reacted to a selection before the reopen.
			app.getTabs().setSelectedComponent(app.getTuplePane());
			app.getDTSPanel().selectElement(app.getDTS().getConcept(new QName("http://example.com/test", "Address")), false);
			app.getTabs().setSelectedComponent(app.getLabelPane());
			app.getDTSPanel().selectElement(app.getDTS().getConcept(new QName("http://example.com/test", "City")), false);
		});
		// the panes refreshed for the new DTS leave its index whole
		app.open(new File(EditorApp.DATA, "valid.xbrl"));
		onEdt(() -> menu.update());
		assertEquals(List.of("Concept: Revenue", "Resource: Ingresos"), search("Ingresos"));
		assertEquals(List.of("Fact: {http://example.com/test}City = Madrid"), search("Madrid"));
		// The concept selected in the tuple pane is still the first hit for its own name.
		assertEquals("Concept: Address", search("Address").get(0));
	}
}

/*
 * Checks the dimensional view of the viewer and of the report editor by driving its Swing
 * components. Each test gets a new ViewerTestApp under a temporary user.home, with valid.xbrl
 * loaded and its Income statement role shown in definition mode. Setup puts every dimension back
 * on its default axis, shows all members and clears the chosen member, because the tests share
 * these view settings. Helpers find a cell by the texts of its members, move dimension panels by
 * pasting through their transfer handlers, and open and type into a cell's editor field. newReport
 * builds a report editor whose new report is made on another thread while this one answers the
 * company dialog; close disposes both apps and restores user.home.
 */
package com.rs.xbrl.common.gui;

import static com.rs.xbrl.common.gui.export.HasPreferredModeAndDimensionAxisResolver.X_AXIS;
import static com.rs.xbrl.common.gui.export.HasPreferredModeAndDimensionAxisResolver.Y_AXIS;
import static com.rs.xbrl.common.gui.export.HasPreferredModeAndDimensionAxisResolver.Z_AXIS;
import static com.rs.xbrl.testing.GuiTestSupport.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elbeno.xbrl.dts.Dimension;
import com.elbeno.xbrl.dts.Member;
import com.elbeno.xbrl.gui.basic.AppContext;
import com.elbeno.xbrl.om.taxonomy.XBRLRoleType;
import com.rs.xbrl.express.gui.ExpressTestApp;
import com.rs.xbrl.instance.XBRLFactUse;
import com.rs.xbrl.instance.gui.ViewerTestApp;
import com.rs.xbrl.testing.GuiTestSupport;

import java.awt.datatransfer.Clipboard;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.swing.CellRendererPane;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.tree.TreePath;
import javax.xml.namespace.QName;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The dimensional view of the viewer: its axes of dimension panels, the headers and cells they make, moves and filters;
 * in the report editor, the periods of a new report and the facts typed in the cells.
 */
class DimensionalViewPanelTest {

	/**
	 * Qualified name of the region dimension, used to look up its Dimension and its
	 * DimensionPanel.
	 */
	private static final QName REGION = new QName("http://example.com/test", "RegionAxis");

	/**
	 * A new directory for each test; it becomes user.home, so whatever the apps read or write
	 * under the home directory stays apart from the real one.
	 */
	@TempDir
	Path home;

	/**
	 * Read when the test instance is made, which is before setup replaces it, so close can put it
	 * back.
	 */
	private final String oldHome = System.getProperty("user.home");
	private ViewerTestApp app;
	private DimensionalViewPanel view;

	@BeforeEach
	void showIncomeStatementDimensionally() throws Exception {
		// Set before the app is built, so the app sees the temporary home from the start.
		System.setProperty("user.home", home.toString());
		// The app is built on the event dispatch thread; the report is then loaded from the test
		// thread.
		onEdt(() -> app = new ViewerTestApp());
		app.load(new File("src/test/resources/xbrl/valid.xbrl").toURI());
		onEdt(() -> {
			// The panel shown for the Income statement role in definition mode is cast to
			// DimensionalViewPanel, and every test works on it.
			view = (DimensionalViewPanel) GuiTestSupport.showView(app.getInstanceDocumentPane(), "Income statement", InstanceDocumentPane.ExtendedLinksModel.isDefinition);
			// the view settings are shared by the tests: start from the default places, all members shown
			for (Dimension<?> d : new ArrayList<>(dimensions())) {
				// Drops the axis that an earlier test saved for this dimension under this role, so
				// the dimension goes back to its default axis.
				view.resetDimensionPreferredPosition(role(), null, d);
				for (Member<?> m : d.getMembers())
					m.setVisible(true);
				// A null member clears a choice kept from an earlier test; the first test then
				// expects the region panel to show its default, All regions.
				view.setSelectedDimensionMember(d, null);
			}
			// Rebuilds the table once after all the resets, so each test starts from the default
			// layout.
			view.updateTable();
		});
	}

	@AfterEach
	void close() throws Exception {
		onEdt(() -> app.dispose());
		// Only newReport sets express, so only the editor tests have a second app to dispose.
		if (express != null)
			onEdt(() -> express.dispose());
		System.setProperty("user.home", oldHome);
	}

	/** A new report of the test taxonomy in the report editor (company ACME), its income statement shown dimensionally. */
	private DimensionalViewPanel newReport() throws Exception {
		onEdt(() -> {
			// The editor is built and shown on the event dispatch thread before a report is
			// requested.
			express = new ExpressTestApp();
			express.setVisible(true);
		});
		// newReport runs on its own thread because it does not return until the company dialog is
		// answered, and this thread has to find and fill that dialog.
		Thread t = new Thread(() -> {
			try {
				express.newReport(new File("src/test/resources/xbrl/test.xsd").toURI());
			} catch (Exception e) {
				// Runnable cannot throw checked exceptions, so they are wrapped; they end only
				// that thread and are not passed back here.
				throw new IllegalStateException(e);
			}
		});
		t.start();
		// Waits until the other thread has opened the company dialog.
		JDialog form = GuiTestSupport.waitForDialog(d -> d instanceof DlgRequestCompanies2);
		onEdt(() -> {
			JFormattedTextField id = GuiTestSupport.find(form, JFormattedTextField.class).get(0);
			id.setText("ACME");
			// setText fires no key event, so a key release is sent as typing would send it, before
			// Next is pressed.
			id.dispatchEvent(new KeyEvent(id, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_E, 'E'));
			GuiTestSupport.find(form, JButton.class).stream().filter(b -> "Next".equals(b.getText())).findFirst().get().doClick();
		});
		// Waits up to a minute for newReport to finish; join also returns when that time runs out,
		// and the view is then looked up in whatever the editor shows.
		t.join(60000);
		// A one-element array lets the lambda run on the event dispatch thread hand the panel
		// back, because a lambda cannot assign a local variable.
		DimensionalViewPanel[] v = new DimensionalViewPanel[1];
		onEdt(() -> v[0] = (DimensionalViewPanel) GuiTestSupport.showView(express.getInstanceDocumentPane(), "Income statement", InstanceDocumentPane.ExtendedLinksModel.isDefinition));
		return v[0];
	}

	/**
	 * Returns the first row whose header text equals the concept; the concept must be in the
	 * header, because the loop has no upper bound.
	 */
	private static int row(DimensionalViewPanel v, String concept) {
		int r = 0;
		while (!concept.equals(v.getRowsHeader().getTextAtRow(r)))
			r++;
		return r;
	}

	/** Starts editing the cell in the row and the first column, as the pane opens a cell, and types the text in its field. */
	private static void type(SupportsXBRLReportEdition v, int row, String text) throws Exception {
		JFormattedTextField[] field = new JFormattedTextField[1];
		onEdt(() -> {
			// Opens the cell in the same way the pane opens one.
			v.editCellAt(new RowAndCol(row, 0), true);
			// Fails at once if the pane refuses to edit, as a read-only pane does.
			assertTrue(v.isEditing());
			// The editor component may hold the field rather than be it, so the first
			// JFormattedTextField found inside it is taken.
			field[0] = GuiTestSupport.find((JComponent) v.getEditableTableComponent().getEditorComponent(), JFormattedTextField.class).get(0);
		});
		// Swing grants focus asynchronously, so the request is repeated until the field owns the
		// focus, and only then is the text set.
		GuiTestSupport.waitFor(() -> {
			field[0].requestFocus();
			return field[0].isFocusOwner();
		});
		onEdt(() -> field[0].setText(text));
	}

	/**
	 * Null unless newReport has run; close checks for that.
	 */
	private ExpressTestApp express;

	/**
	 * The URI of the role chosen in the viewer's pane; the view saves and reads its per-role axis
	 * settings under this key.
	 */
	private String role() {
		return app.getInstanceDocumentPane().getSelectedRole().getRoleAndArcroleURI();
	}

	/**
	 * Collects the dimensions of all three axes, in the order Z, X, Y.
	 */
	private List<Dimension<?>> dimensions() {
		List<Dimension<?>> l = new ArrayList<>();
		for (int a : new int[] { Z_AXIS, X_AXIS, Y_AXIS })
			l.addAll(view.axisDimensions(a));
		return l;
	}

	/**
	 * Display names in the order of the axis, because the tests compare them as ordered lists.
	 */
	private List<String> names(int axis) {
		List<String> l = new ArrayList<>();
		for (Dimension<?> d : view.axisDimensions(axis))
			l.add(d.getDimensionName());
		return l;
	}

	/** The text of the fact of the cell whose row and column members have these texts, or null. */
	private String cell(String... memberTexts) {
		for (int r = 0; r < view.getJTable().getRowCount(); r++)
			for (int c = 0; c < view.getJTable().getColumnCount(); c++) {
				List<String> texts = new ArrayList<>();
				for (Member<?> m : view.getMembersAt(r, c))
					texts.add(m.toString());
				// A cell matches when its members include every given text and their number is
				// exactly the given texts plus one per Z-axis dimension. For example, with Region
				// on the rows, a lookup of Revenue and a period counts four members in the North
				// row (Revenue, North, the period, the entity) against an expected three, so that
				// row is not taken.
				if (texts.containsAll(List.of(memberTexts)) && texts.size() == memberTexts.length + view.axisDimensions(Z_AXIS).size()) {
					// The value is an XBRLFactUse, or null for an empty cell.
					XBRLFactUse u = (XBRLFactUse) view.getJTable().getValueAt(r, c);
					return u == null ? null : u.getFact().getStringValue();
				}
			}
		// A cell with these members that does not exist fails the test, whereas null only means an
		// existing cell is empty.
		throw new AssertionError("no cell " + List.of(memberTexts));
	}

	private DimensionPanel panel(QName dimension) {
		return panel(view, dimension);
	}

	private static DimensionPanel panel(DimensionalViewPanel v, QName dimension) {
		// The view returns a holder for each dimension, and the holder gives the DimensionPanel
		// itself.
		return v.getDimensionPanel(v.getDimension(dimension)).getDimensionPanel();
	}

	/** The panel of the dimension moved to the axis, as a drop there does (a paste: last). */
	private void move(QName dimension, int toAxis) {
		moveOnto(dimension, view.axisPanel(toAxis));
	}

	/** The panel of the dimension moved onto the component (an axis, or a panel on one). */
	private void moveOnto(QName dimension, JComponent target) {
		DimensionPanel dp = panel(dimension);
		Clipboard clipboard = new Clipboard("test");
		// Exports the panel as a MOVE into a private clipboard, so the system clipboard is not
		// touched.
		dp.getTransferHandler().exportToClipboard(dp, clipboard, TransferHandler.MOVE);
		// A TransferSupport built from a component and a Transferable is a paste, not a drop, so
		// it has no drop location; importData must accept it or the test fails.
		assertTrue(target.getTransferHandler().importData(new TransferHandler.TransferSupport(target, clipboard.getContents(null))));
	}

	@Test
	void theDimensionsOfTheRoleMakeTheAxesAndTheCellsShowTheFactsOfTheirMembers() throws Exception {
		onEdt(() -> {
			// The starting layout: Entity and Region on Z, the duration period on X, the concepts
			// on Y.
			assertEquals(List.of("Entity", "Region"), names(Z_AXIS));
			assertEquals(List.of("Period (duration)"), names(X_AXIS));
			assertEquals(List.of("Concept"), names(Y_AXIS));
			// the row header lists the concepts of the role, the column header its periods
			assertEquals("Revenue", view.getRowsHeader().getTextAtRow(2));
			assertEquals(3, view.getColumnsHeader().getColumnCount());
			assertEquals("500000", cell("Revenue", "2024-01-01 - 2024-12-31"));
			assertEquals("450000", cell("Revenue", "2023-01-01 - 2023-12-31"));
			// the default member (All regions) stands for no region
			assertEquals("All regions", panel(REGION).getSelectedMember().toString());
			// The member is chosen by its text; with North chosen, only facts in North contexts
			// are left in the cells.
			panel(REGION).setSelectedMember("North");
			assertEquals("200000", cell("Revenue", "2024-01-01 - 2024-12-31"));
			assertNull(cell("Revenue", "2023-01-01 - 2023-12-31"));
			assertNull(cell("Cost of sales", "2024-01-01 - 2024-12-31"));
		});
		// the member chosen is kept for the next time
		assertEquals("North", view.getSelectedDimensionMember(view.getDimension(REGION)));
	}

	@Test
	void aDimensionDraggedToTheRowsIsCombinedWithTheConceptsAndKeptForTheRole() throws Exception {
		onEdt(() -> {
			move(REGION, Y_AXIS);
			assertEquals(List.of("Entity"), names(Z_AXIS));
			assertEquals(List.of("Concept", "Region"), names(Y_AXIS));
			// With Region on the rows, each concept gets a row for each region member: All regions
			// holds the total and North its share, and South has no fact for 2024.
			assertEquals("500000", cell("Revenue", "All regions", "2024-01-01 - 2024-12-31"));
			assertEquals("200000", cell("Revenue", "North", "2024-01-01 - 2024-12-31"));
			assertNull(cell("Revenue", "South", "2024-01-01 - 2024-12-31"));
			// The move is saved as the role's preferred position, Y axis at index 1 after Concept,
			// so the rebuild below keeps Region where it was dropped.
			assertEquals(Y_AXIS, view.getPreferredDimensionPositionAndMember(role(), null, view.getDimension(REGION)).position);
			assertEquals(1, view.searchPreferredIndex(role(), null, view.getDimension(REGION), Y_AXIS));
			view.updateTable();
			assertEquals(List.of("Concept", "Region"), names(Y_AXIS));
		});
	}

	@Test
	void membersHiddenWithThePanelButtonLeaveTheHeadersOfTheRole() throws Exception {
		// Region is moved onto the rows first, so that its members appear as row headers.
		onEdt(() -> move(REGION, Y_AXIS));
		JLabel filter = panel(REGION).getBtnWnd();
		// The press and release are posted rather than waited for, because they open the
		// visibility editor, which this thread then has to find and drive.
		SwingUtilities.invokeLater(() -> {
			filter.dispatchEvent(new MouseEvent(filter, MouseEvent.MOUSE_PRESSED, 0, 0, 2, 2, 1, false, MouseEvent.BUTTON1));
			filter.dispatchEvent(new MouseEvent(filter, MouseEvent.MOUSE_RELEASED, 0, 0, 2, 2, 1, false, MouseEvent.BUTTON1));
		});
		JDialog editor = GuiTestSupport.waitForDialog(d -> d instanceof DimensionMemberVisibilityEditor);
		onEdt(() -> {
			JTree tree = GuiTestSupport.find(editor.getContentPane(), JTree.class).get(0);
			TreePath south = null;
			// Each row is expanded as it is reached; getRowCount is read again on every pass, so
			// rows revealed by an expansion are visited too.
			for (int r = 0; r < tree.getRowCount(); r++) {
				tree.expandRow(r);
				if ("South".equals(tree.getPathForRow(r).getLastPathComponent().toString()))
					south = tree.getPathForRow(r);
			}
			// Editing South puts the editor's own check box into the tree, and clicking it hides
			// South, since every member starts visible.
			tree.startEditingAtPath(south);
			// the check box of the editor, not the one the renderer paints with
			GuiTestSupport.find(tree, JCheckBox.class).stream().filter(b -> SwingUtilities.getAncestorOfClass(CellRendererPane.class, b) == null)
					.findFirst().get().doClick();
			// OK applies the hidden members to the view.
			GuiTestSupport.find(editor.getContentPane(), JButton.class).stream().filter(b -> "OK".equals(b.getText())).findFirst().get().doClick();
		});
		onEdt(() -> {
			List<String> rows = new ArrayList<>();
			for (int r = 0; r < view.getRowsHeader().getRowCount(); r++)
				rows.add(view.getRowsHeader().getTextAtRow(r));
			assertTrue(rows.contains("North"));
			assertFalse(rows.contains("South"));
			Member<?> south = view.getDimension(REGION).getMemberFromString("South");
			// The hidden state is kept for the role in ViewPanelDatabase, not only in the headers.
			assertFalse(ViewPanelDatabase.getInstance().isDimensionMemberVisibleInRole(role(), south));
		});
	}

	@Test
	void axesCellsAndHeadersFollowWhereTheDimensionsAre() throws Exception {
		onEdt(() -> {
			// an instant column shows the instant facts only, a duration column also the instants at its end
			assertNull(cell("Revenue", "2024-12-31"));
			assertEquals("1200000", cell("Assets", "2024-12-31"));
			assertEquals("1200000", cell("Assets", "2024-01-01 - 2024-12-31"));
			assertNull(cell("Assets", "2023-01-01 - 2023-12-31"));
			// the concepts moved to the Z axis: one row, the concept chosen in its combo box
			move(Dimension.defaultDimensionsXBRL, Z_AXIS);
			assertEquals(List.of("Entity", "Region", "Concept"), names(Z_AXIS));
			assertTrue(view.axisDimensions(Y_AXIS).isEmpty());
			// With no dimension on Y, the table keeps a single row.
			assertEquals(1, view.getJTable().getRowCount());
			panel(Dimension.defaultDimensionsXBRL).setSelectedMember("Cost of sales");
			// The single row has no member of its own, so the period plus the three Z members
			// (Entity, Region and Concept set to Cost of sales) pick the cell: All regions for
			// 2023.
			assertEquals("280000", cell("2023-01-01 - 2023-12-31"));
			// the periods put onto the panel of the entity: on its axis; the columns are gone, one column left
			moveOnto(Dimension.periodDimensionDuration, panel(Dimension.entityDimension));
			// Dropping onto the entity's panel adds the periods to the entity's axis, Z, after the
			// dimensions already there.
			assertEquals(List.of("Entity", "Region", "Concept", "Period (duration)"), names(Z_AXIS));
			assertTrue(view.axisDimensions(X_AXIS).isEmpty());
			assertEquals(1, view.getJTable().getColumnCount());
			// the all-facts role has no dimensions: nothing is laid out
			view.showRole(XBRLRoleTypeWrapper.fakeRole);
			assertTrue(dimensions().isEmpty());
			assertEquals(0, view.getJTable().getRowCount());
		});
		// the explorer of the view is handed on to the headers of the forms, for the thread that made it
		onEdt(() -> assertSame(view.getInstanceExplorer(),
				AppContext.getAppRuntimeProperty(AppContext.getThreadLocalRuntimePropertyKey("dimensionalInstanceExplorer"))));
	}

	@Test
	void aNewReportShowsThePeriodsOfItsContexts() throws Exception {
		DimensionalViewPanel v = newReport();
		// The new report's periods follow the clock, so the expected headers are built from the
		// current year and the year before it.
		int year = Calendar.getInstance().get(Calendar.YEAR);
		onEdt(() -> {
			List<String> columns = new ArrayList<>();
			for (int c = 0; c < v.getColumnsHeader().getColumnCount(); c++)
				columns.add(v.getColumnsHeader().getTextAtColumn(c));
			assertEquals(List.of(year + "-01-01 - " + year + "-12-31", year + "-12-31", (year - 1) + "-01-01 - " + (year - 1) + "-12-31",
					(year - 1) + "-12-31"), columns);
		});
	}

	@Test
	void factsAreTypedInTheCellsOfAnEditablePaneOnly() throws Exception {
		// the viewer's pane is read-only
		onEdt(() -> {
			assertFalse(view.isEditable());
			assertFalse(view.getJTable().isCellEditable(2, 0));
			// Asking a read-only pane to edit a cell starts nothing.
			view.editCellAt(new RowAndCol(2, 0), true);
			assertFalse(view.isEditing());
		});
		DimensionalViewPanel v = newReport();
		InstanceDocumentPane pane = express.getInstanceDocumentPane();
		// 1000 is typed while the default region is chosen and 400 after North is chosen, so the
		// two facts have different contexts.
		type(v, row(v, "Revenue"), "1000");
		// Ends the pane's edit so the typed text is taken before the next step.
		onEdt(pane::stopEditing);
		onEdt(() -> panel(v, REGION).setSelectedMember("North"));
		type(v, row(v, "Revenue"), "400");
		onEdt(pane::stopEditing);
		// the editor's check refuses a text that is not a number, and no fact is made
		type(v, row(v, "Cost of sales"), "8k0");
		// The refusal appears in the first row of the editor's errors table, in its second column,
		// and is polled until it shows.
		GuiTestSupport.waitFor(() -> String.valueOf(GuiTestSupport.find(express.errorsPanel(), JTable.class).get(0).getValueAt(0, 1)).contains("8k0 is not a number"));
		onEdt(pane::stopEditing);
		// Still two items, from the 1000 and the 400; the refused text added none.
		assertEquals(2, express.getXBRLInstance().getInstanceRootNode().size());

		Path saved = home.resolve("acme.xbrl");
		// Posted because Save as opens a file chooser, which this thread answers.
		SwingUtilities.invokeLater(() -> express.getSaveAsAction().actionPerformed(null));
		GuiTestSupport.chooseFile(saved.toFile());
		// The file existing and the modified flag cleared together show that the save has
		// finished.
		GuiTestSupport.waitFor(() -> Files.exists(saved) && !express.getXBRLInstance().isContentModified());
		String xml = Files.readString(saved);
		// The saved XML must hold both Revenue values and North as an explicit member of a
		// context; the whole XML is the failure message.
		assertTrue(xml.contains(">1000</t:Revenue>") && xml.contains(">400</t:Revenue>") && xml.contains(">t:North</xbrldi:explicitMember>"), xml);
		// emptied, the cell's fact is deleted
		type(v, row(v, "Revenue"), "");
		onEdt(pane::stopEditing);
		// Only the North fact is left.
		assertEquals(1, express.getXBRLInstance().getInstanceRootNode().size());
		// the form view shows a value typed in it at once too (South, the third row of its table)
		SupportsXBRLReportEdition[] form = new SupportsXBRLReportEdition[1];
		// The form view of the same pane, on the role of its table linkbase.
		onEdt(() -> form[0] = GuiTestSupport.showView(pane, "Standard extended link role", InstanceDocumentPane.ExtendedLinksModel.isFormMode));
		type(form[0], 2, "300");
		onEdt(pane::stopEditing);
		// The value is read back from the form's table model, not from the saved file.
		onEdt(() -> assertEquals("300", ((XBRLFactUse) form[0].getEditableTableComponent().getValueAt(2, 0)).getFact().getStringValue()));
	}
}

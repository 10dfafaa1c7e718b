/*
 * Drives the table pane with real mouse input. setUp opens a taxonomy and shows the DTS panel and
 * the table pane side by side in a visible frame. The test then drags a concept row from the tree
 * onto the board with a java.awt.Robot, and popup right-clicks the new vertex to copy its href and
 * to show its outgoing relationships. Screen points are computed on the event dispatch thread and
 * handed to the Robot outside it, so every step relies on the frame staying shown and unmoved
 * until tearDown disposes it.
 */
package com.rs.xbrl.common.gui;

import static com.rs.xbrl.testing.GuiTestSupport.find;
import static com.rs.xbrl.testing.GuiTestSupport.onEdt;
import static com.rs.xbrl.testing.GuiTestSupport.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.InputEvent;
import java.awt.geom.Point2D;
import java.io.File;

import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSplitPane;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.elbeno.xbrl.om.XMLFragment;
import com.elbeno.xbrl.om.exLinks.XBRLRelationship;
import com.rs.xbrl.testing.EditorApp;
import com.rs.xbrl.testing.EditorAppTest;

import edu.uci.ics.jung.visualization.VisualizationViewer;

/** The taxonomy editor's table pane: concepts dragged from the DTS list onto the board, their relationships, their href. */
class TablePaneTest extends EditorAppTest {

	/**
	 * Built on the EDT in setUp and disposed in tearDown; the Robot works in screen pixels, so the
	 * tree and the board must be showing inside it.
	 */
	private JFrame frame;

	@BeforeEach
	void setUp() throws Exception {
		app.open(new File(EditorApp.DATA, "test.xsd"));
		// the list and the board side by side, as the editor shows them
		onEdt(() -> {
			frame = new JFrame();
			JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, app.getDTSPanel(), app.getTablePane());
			// Fixes the list at 160 pixels wide, so the tree rows and the board's centre lie in
			// separate parts of the 640 by 480 frame.
			split.setDividerLocation(160);
			frame.add(split);
			frame.setBounds(0, 0, 640, 480);
			frame.setVisible(true);
		});
	}

	@AfterEach
	void tearDown() throws Exception {
		onEdt(() -> frame.dispose());
	}


	@SuppressWarnings("unchecked")
	private VisualizationViewer<XMLFragment, XBRLRelationship> board() {
		// Looked up afresh on every call: the first VisualizationViewer found under the table
		// pane.
		return find(app.getTablePane(), VisualizationViewer.class).get(0);
	}

	/** Right-clicks the vertex (again while the board still moves) and presses the popup's item. */
	private void popup(Robot r, XMLFragment vertex, String item) throws Exception {
		// A one-element array, so the EDT lambda can hand the computed screen point back to this
		// thread.
		Point[] at = new Point[1];
		// Retries the right-click up to five times while no menu is open, because the layout may
		// still be moving the vertex and a click can miss it.
		for (int i = 0; i < 5 && MenuSelectionManager.defaultManager().getSelectedPath().length == 0; i++) {
			onEdt(() -> {
				// Maps the vertex's layout position through the viewer's layer transforms to
				// component pixels, which are then converted to screen pixels.
				Point2D p = board().getRenderContext().getMultiLayerTransformer().transform(board().getGraphLayout().transform(vertex));
				at[0] = new Point((int) p.getX(), (int) p.getY());
				SwingUtilities.convertPointToScreen(at[0], board());
			});
			r.mouseMove(at[0].x, at[0].y);
			r.mousePress(InputEvent.BUTTON3_DOWN_MASK);
			r.mouseRelease(InputEvent.BUTTON3_DOWN_MASK);
			// Polls for up to 20 × 50 ms, one second, for the popup before the next attempt.
			for (int k = 0; k < 20 && MenuSelectionManager.defaultManager().getSelectedPath().length == 0; k++)
				Thread.sleep(50);
		}
		onEdt(() -> {
			// The popup is the first element of the selected menu path; if all five attempts
			// missed, the path is empty and this index fails the test.
			JPopupMenu menu = (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
			for (MenuElement e : menu.getSubElements())
				if (item.equals(((JMenuItem) e).getText()))
					((JMenuItem) e).doClick();
			// Hiding the popup empties the menu path again, so the next call to popup starts its
			// retry loop afresh.
			menu.setVisible(false);
		});
	}

	@Test
	void aConceptDroppedOnTheBoardShowsItsRelationshipsAndCopiesItsHref() throws Exception {
		Point[] ends = new Point[2];
		onEdt(() -> {
			// Only the tree that is showing has screen bounds the Robot can use.
			JTree tree = find(app.getDTSPanel(), JTree.class).stream().filter(Component::isShowing).findFirst().get();
			for (int i = 0; i < tree.getRowCount(); i++)
				tree.expandRow(i);
			int row = 0;
			// Searches the expanded rows by their label text; past the last row getPathForRow
			// returns null, so a missing Revenue ends in an exception.
			while (!"Revenue".equals(tree.getPathForRow(row).getLastPathComponent().toString()))
				row++;
			tree.scrollRowToVisible(row);
			Rectangle b = tree.getRowBounds(row);
			// Aims 10 pixels into the row and at its vertical middle, so the press lands on the
			// row's text.
			ends[0] = new Point(b.x + 10, b.y + b.height / 2);
			SwingUtilities.convertPointToScreen(ends[0], tree);
			ends[1] = new Point(board().getWidth() / 2, board().getHeight() / 2);
			SwingUtilities.convertPointToScreen(ends[1], board());
		});
		Robot r = new Robot();
		r.setAutoDelay(20);
		r.mouseMove(ends[0].x, ends[0].y);
		r.delay(200);
		r.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		// Moves in 30 steps with 40 ms pauses so the drag is recognised and reaches the board; at
		// step 15 the pointer is halfway between the row and the board's centre.
		for (int i = 1; i <= 30; i++) {
			r.delay(40);
			r.mouseMove(ends[0].x + (ends[1].x - ends[0].x) * i / 30, ends[0].y + (ends[1].y - ends[0].y) * i / 30);
		}
		r.delay(300);
		r.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		// The drop is handled asynchronously: this waits until the board holds exactly one vertex.
		waitFor(() -> board().getGraphLayout().getGraph().getVertexCount() == 1);
		XMLFragment revenue = board().getGraphLayout().getGraph().getVertices().iterator().next();
		assertEquals("Revenue", revenue.getAttributeValue(new javax.xml.namespace.QName("name")));

		// its href: the element's id
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(""), null);
		popup(r, revenue, Messages.getString("TablePane.Popup.CopyHREF"));
		assertEquals("Revenue", Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));

		// its outgoing relationships bring its labels and reference, linked by their arcs
		popup(r, revenue, Messages.getString("TablePane.Popup.ShowOutgoingRels"));
		waitFor(() -> board().getGraphLayout().getGraph().getVertices().stream().anyMatch(v -> "Sales".equals(v.getStringValue().trim())));
		// Expects one edge for each vertex added beside Revenue; for example, four vertices need
		// three edges.
		onEdt(() -> assertEquals(board().getGraphLayout().getGraph().getVertexCount() - 1, board().getGraphLayout().getGraph().getEdgeCount()));
	}
}

/*
 * Tests the taxonomy editor's export of the report's view settings as a linkbase. With no report
 * open the action asks for nothing. After valid.xbrl is opened, the action runs off the event
 * thread, the file views.xml under home is chosen, and the dialog shown afterwards is closed. The
 * written XML is then parsed with namespaces and its view, axis and dimension elements are
 * checked.
 */
package com.rs.xbrl.common.gui.exportviewsettings;

import static com.rs.xbrl.testing.GuiTestSupport.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.awt.FileDialog;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.rs.xbrl.testing.EditorApp;
import com.rs.xbrl.testing.EditorAppTest;
import com.rs.xbrl.testing.GuiTestSupport;

/**
 * Extra &gt; Export visual configuration to linkbase of the taxonomy editor: the views of the
 * report that GuiExporter gathers, written as a generic linkbase.
 */
class ExportVisualConfigurationToLinkbaseActionTest extends EditorAppTest {

	/**
	 * The namespace of the view, axis and dimension elements written.
	 */
	private static final String RH = "http://www.reportingstandard.com/renderhints";

	@Test
	void theViewsOfTheReportAreWrittenWithTheirAxesAndMembers() throws Exception {
		ExportVisualConfigurationToLinkbaseAction action = new ExportVisualConfigurationToLinkbaseAction(app);
		// no report: nothing is asked
		onEdt(() -> action.actionPerformed(null));
		assertFalse(Arrays.stream(Window.getWindows()).anyMatch(w -> w instanceof FileDialog && w.isShowing()));

		app.open(new File(EditorApp.DATA, "valid.xbrl"));
		// Queued because the action opens a file dialog that the test thread must then fill in.
		SwingUtilities.invokeLater(() -> action.actionPerformed(null));
		Path file = home.resolve("views.xml");
		GuiTestSupport.chooseFile(file.toFile());
		// Whatever dialog follows the file choice is taken as the confirmation and hidden.
		JDialog written = GuiTestSupport.waitForDialog(d -> true);
		onEdt(() -> written.setVisible(false));

		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		NodeList views = f.newDocumentBuilder().parse(Files.newInputStream(file)).getElementsByTagNameNS(RH, "view");
		List<String> kinds = new ArrayList<>();
		for (int i = 0; i < views.getLength(); i++) {
			Element v = (Element) views.item(i);
			assertEquals("http://example.com/test/role/income", v.getAttribute("role"));
			// getAttribute gives "" for an attribute that is absent, so a view with no primary
			// item reads as "1  false", with two spaces.
			kinds.add(v.getAttribute("mode") + " " + v.getAttribute("primaryItem") + " " + v.getAttribute("preferred"));
		}
		// the traditional view, the dimensional view of the primary item Revenue and of the whole role
		assertEquals(List.of("1  false", "2 {http://example.com/test}Revenue false", "2  true"), kinds);
		// the concepts are the rows (axis y), as in the dimensional view
		Element rows = (Element) ((Element) views.item(1)).getElementsByTagNameNS(RH, "axis").item(2);
		// The third axis element of the second view, index 2, is the y axis that holds the concept
		// dimension.
		assertEquals("y", rows.getAttribute("name"));
		Element dimension = (Element) rows.getElementsByTagNameNS(RH, "dimension").item(0);
		assertEquals("{urn:dts:dimension}concept", dimension.getAttribute("name"));
		// The concept dimension is at position 0 of that axis and its member is Revenue, matching
		// the view's primary item.
		assertEquals("0", dimension.getAttribute("position"));
		assertEquals("Revenue", dimension.getAttribute("member"));
	}
}

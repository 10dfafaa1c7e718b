/*
 * Tests how the new value of a typed dimension is numbered: by the algorithm the user maps to the
 * dimension through the menu item's dialog, stored in the application properties, or else by an
 * application property in the taxonomy schema. Each test runs on copies of the typed example files
 * in a temporary folder, with user.home pointed there. newValue switches the instance pane to the
 * definition view, clicks the customer axis's domain button and returns the first member that the
 * panel reports through FORM_UPDATE_REQUIRED.
 */
package com.rs.xbrl.common.gui;

import static com.rs.xbrl.testing.GuiTestSupport.find;
import static com.rs.xbrl.testing.GuiTestSupport.onEdt;
import static com.rs.xbrl.testing.GuiTestSupport.waitForDialog;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.event.MouseEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.xml.namespace.QName;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.elbeno.xbrl.dts.XMLFragmentMember;
import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.approps.XBRLAppPropsProcessorFactory;
import com.rs.xbrl.common.gui.autotyped.AutoTypedDimensionToAlgorithmMap;
import com.rs.xbrl.common.gui.autotyped.AutoTypedSequenceAlgorithm;
import com.rs.xbrl.common.gui.autotyped.MapDimensionToAlgorithmActionListener;
import com.rs.xbrl.common.gui.autotyped.MapDimensionToAlgorithmsMenuItem;
import com.rs.xbrl.express.gui.ExpressTestApp;

/**
 * Options &gt; the algorithms of the typed dimensions: the one the user chooses, else the one the
 * taxonomy names, makes the new value the domain button of a typed dimension adds.
 */
class TypedDimensionAlgorithmTest {

	private static final QName CUSTOMER = new QName("http://example.com/typed", "CustomerAxis");

	@TempDir
	Path dir;

	private ExpressTestApp app;

	@BeforeEach
	void setUp() throws Exception {
		// Points user.home into the temporary folder, so settings the application writes stay
		// inside this test.
		System.setProperty("user.home", dir.resolve("home").toString());
		// The folder of the classpath resources; the files are copied so that typed.xsd can be
		// rewritten without touching the originals.
		Path data = Paths.get(getClass().getResource("/xbrl/typed.xsd").toURI()).getParent();
		for (String f : new String[] { "typed.xsd", "typed-def.xml", "typed.xbrl" })
			Files.copy(data.resolve(f), dir.resolve(f));
		onEdt(() -> app = new ExpressTestApp());
	}

	@AfterEach
	void tearDown() throws Exception {
		onEdt(() -> app.dispose());
	}

	/** Clicks the domain button of the customer axis in the dimensional view; the value it adds. */
	private String newValue() throws Exception {
		Object[] added = new Object[1];
		onEdt(() -> {
			JComboBox<?> roles = (JComboBox<?>) app.getInstanceDocumentPane().getViewComboBox();
			for (int i = 0; i < roles.getItemCount(); i++)
				if ("Standard extended link role".equals(roles.getItemAt(i).toString()))
					roles.setSelectedIndex(i);
			// The domain buttons belong to the dimension panels of the definition view under the
			// standard role, so both are switched before the search.
			app.getInstanceDocumentPane().setViewMode(InstanceDocumentPane.ExtendedLinksModel.isDefinition);
			DimensionPanel p = find(app.getInstanceDocumentPane(), DimensionPanel.class).stream()
					.filter(d -> CUSTOMER.equals(d.getDimension(true).getName())).findFirst().get();
			p.addPropertyChangeListener(DimensionPanel.FORM_UPDATE_REQUIRED, e -> added[0] = e.getNewValue());
			// a click that asks the user instead waits for the answer: the test then fails
			SwingUtilities.invokeLater(() -> p.getBtnDomain().dispatchEvent(
					new MouseEvent(p.getBtnDomain(), MouseEvent.MOUSE_CLICKED, 0, 0, 2, 2, 1, false, MouseEvent.BUTTON1)));
		});
		// Waits up to 100 × 50 ms, five seconds, for the listener; if nothing arrives, indexing
		// the null value below fails the test.
		for (int i = 0; i < 100 && added[0] == null; i++)
			Thread.sleep(50);
		return ((XMLFragmentMember[]) added[0])[0].getMember().getStringValue().trim();
	}

	@Test
	void theChosenOrTheTaxonomysAlgorithmNumbersTheNewValue() throws Exception {
		app.open(dir.resolve("typed.xbrl").toUri());
		MapDimensionToAlgorithmsMenuItem item = new MapDimensionToAlgorithmsMenuItem(new MapDimensionToAlgorithmActionListener.HasMapDimensionToAlgorithm() {
			@Override
			public DTSContainer getDTS() {
				return app.getDTS();
			}

			@Override
			public JFrame getFrameForDialogs() {
				return app.getFrameForDialogs();
			}
		});
		// Clicked later, so the modal mapping dialog can open while this thread waits for it.
		SwingUtilities.invokeLater(item::doClick);
		JDialog d = waitForDialog(x -> !find(x.getContentPane(), JTable.class).isEmpty());
		onEdt(() -> {
			JTable t = find(d.getContentPane(), JTable.class).get(0);
			// Row 0 holds the customer axis as its QName in {namespace}local form.
			assertEquals(CUSTOMER.toString(), t.getValueAt(0, 0));
			t.editCellAt(0, 1);
			((JComboBox<?>) t.getEditorComponent()).setSelectedIndex(1);
			find(d.getContentPane(), JButton.class).stream().filter(b -> "OK".equals(b.getText())).findFirst().get().doClick();
		});
		assertEquals(AutoTypedSequenceAlgorithm.class.getName(),
				app.getProperties().getProperty(AutoTypedDimensionToAlgorithmMap.PREFIX + CUSTOMER));
		// the report uses 1 and 5
		assertEquals("6", newValue());

		// without a choice of the user's, the taxonomy's application properties name the algorithm
		AutoTypedDimensionToAlgorithmMap.SINGLETON.setClassName(CUSTOMER, null);
		Path xsd = dir.resolve("typed.xsd");
		// Inserts a property element as the first child of the schema's first appinfo, with the
		// same prefix-plus-QName key and the sequence algorithm's class name.
		Files.writeString(xsd, Files.readString(xsd).replaceFirst("<xs:appinfo>", "<xs:appinfo><ap:property xmlns:ap=\""
				+ XBRLAppPropsProcessorFactory.NAMESPACE + "\" name=\"" + AutoTypedDimensionToAlgorithmMap.PREFIX + CUSTOMER + "\">"
				+ AutoTypedSequenceAlgorithm.class.getName() + "</ap:property>"));
		// Reopens the report so the rewritten schema is read; the user's mapping was cleared just
		// before, so only the taxonomy names the algorithm.
		app.open(dir.resolve("typed.xbrl").toUri());
		// The same numbering follows: with 1 and 5 already used, the new value is 6, the highest
		// plus one.
		assertEquals("6", newValue());
	}
}

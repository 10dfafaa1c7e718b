/*
 * Checks the viewer's report pane in its view modes: traditional presentation, form, dimensional
 * and inline. Each test builds a new ViewerTestApp under a temporary user.home and loads a report.
 * The show helper then picks a role and mode on the event dispatch thread, and the assertions read
 * the table that the mode's panel exposes. The text helper turns a cell's XBRLFactUse into its
 * fact string. Further checks cover the large text field that follows the chosen cell, writing a
 * form's table model as XML, and printing the table into an image.
 */
package com.rs.xbrl.common.gui;

import static com.rs.xbrl.testing.GuiTestSupport.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elbeno.xbrl.dts.Member;
import com.rs.xbrl.instance.XBRLFactUse;
import com.rs.xbrl.instance.gui.ViewerTestApp;
import com.rs.xbrl.testing.GuiTestSupport;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JEditorPane;
import javax.swing.JTable;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The view modes of the viewer's report pane, the fact text below it and printing the view. */
class InstanceDocumentPaneTest {

	@TempDir
	Path home;

	/**
	 * Read before setup replaces it, so close can restore it.
	 */
	private final String oldHome = System.getProperty("user.home");
	private ViewerTestApp app;
	private InstanceDocumentPane pane;

	@BeforeEach
	void open() throws Exception {
		System.setProperty("user.home", home.toString());
		onEdt(() -> {
			app = new ViewerTestApp();
			pane = app.getInstanceDocumentPane();
		});
	}

	@AfterEach
	void close() throws Exception {
		onEdt(() -> app.dispose());
		System.setProperty("user.home", oldHome);
	}

	/**
	 * Switches the pane to the role and mode on the event dispatch thread.
	 */
	private void show(String role, int mode) throws Exception {
		onEdt(() -> GuiTestSupport.showView(pane, role, mode));
	}

	private static String text(Object cell) {
		XBRLFactUse u = (XBRLFactUse) cell;
		// Null for an empty cell or a use with no fact, so a missing fact can be checked with
		// assertNull.
		return u == null || u.getFact() == null ? null : u.getFact().getStringValue();
	}

	/** The texts of the first column (the row titles) of a table. */
	private static List<String> rowTitles(JTable t) {
		List<String> l = new ArrayList<>();
		for (int r = 0; r < t.getRowCount(); r++)
			l.add(String.valueOf(t.getValueAt(r, 0)));
		return l;
	}

	@Test
	void theTraditionalViewHasTheConceptsAsRowsAndTheContextsPeriodsAsColumns() throws Exception {
		app.load(new File("src/test/resources/xbrl/valid.xbrl").toURI());
		show("Income statement", InstanceDocumentPane.ExtendedLinksModel.isPresentation);
		onEdt(() -> {
			JTable t = pane.getViewModePanel().getEditableTableComponent();
			// The first column is named after the mode; the others are the periods of the report's
			// contexts.
			assertEquals(List.of("Presentation", "2024-01-01 - 2024-12-31", "2024-12-31", "2023-01-01 - 2023-12-31"),
					List.of(t.getColumnName(0), t.getColumnName(1), t.getColumnName(2), t.getColumnName(3)));
			List<String> rows = rowTitles(t);
			// The title row and the concepts follow presentation order, so Revenue appears once
			// for each set of dimension values.
			assertEquals(List.of("Income statement", "Company name", "Revenue", "Revenue", "Cost of sales"), rows.subList(0, 5));
			assertEquals("500000", text(t.getValueAt(2, 1)));
			assertEquals("450000", text(t.getValueAt(2, 3)));
			// the second Revenue row is the one of the North region
			assertEquals("200000", text(t.getValueAt(3, 1)));
			// Assets is reported at an instant, so its value is in the instant column.
			assertEquals("1200000", text(t.getValueAt(rows.indexOf("Assets"), 2)));
		});
		// all the facts of the report: one row per concept and dimension values, in label order
		show(XBRLRoleTypeWrapper.ALLFACTSININSTANCE.toString(), InstanceDocumentPane.ExtendedLinksModel.isPresentation);
		onEdt(() -> {
			JTable t = pane.getViewModePanel().getEditableTableComponent();
			List<String> rows = rowTitles(t);
			// Here the rows are sorted by label, not by presentation.
			assertEquals(List.of("Address", "Assets", "Audited", "Company name", "Cost of sales"), rows.subList(0, 5));
			assertEquals("300000", text(t.getValueAt(rows.indexOf("Cost of sales"), 1)));
			assertEquals("Test Co", text(t.getValueAt(rows.indexOf("Company name"), 3)));
		});
	}

	@Test
	void theFormViewLaysTheTableOfTheTableLinkbaseOverTheFacts() throws Exception {
		app.load(new File("src/test/resources/xbrl/valid.xbrl").toURI());
		show("Standard extended link role", InstanceDocumentPane.ExtendedLinksModel.isFormMode);
		onEdt(() -> {
			FormViewPanel form = (FormViewPanel) pane.getViewModePanel();
			JTable t = form.getJTableData();
			// The row headers are the qualified names of the region members.
			assertEquals(List.of("t:AllRegions", "t:North", "t:South"), List.of(form.getRowsHeader().getTextAtRow(0),
					form.getRowsHeader().getTextAtRow(1), form.getRowsHeader().getTextAtRow(2)));
			assertEquals(2, t.getColumnCount());
			// Row 0, All regions, holds both years; North has only 2024, and South has neither.
			assertEquals("500000", text(t.getValueAt(0, 0)));
			assertEquals("450000", text(t.getValueAt(0, 1)));
			assertEquals("200000", text(t.getValueAt(1, 0)));
			assertNull(text(t.getValueAt(1, 1)));
			assertNull(text(t.getValueAt(2, 0)));
			// the open z axis: the entity is chosen in a dimension panel
			List<String> z = new ArrayList<>();
			// Only the entity is on the open Z axis, so only one DimensionPanel is found.
			for (DimensionPanel p : GuiTestSupport.find(form, DimensionPanel.class))
				z.add(p.getDimension(true).getDimensionName() + "=" + p.getSelectedMember());
			assertEquals(List.of("Entity=TEST"), z);
		});
		// the taxonomy editor's "save the table view model": the model of the table shown, written as XML
		Path model = home.resolve("model.xml");
		onEdt(() -> {
			FormViewPanel form = (FormViewPanel) pane.getViewModePanel();
			// Only a form with a table layout has a table model to save.
			assertTrue(form.isTableLayout());
			try {
				com.elbeno.xbrl.util.XMLTools.saveDocumentFile(model.toFile(), form.getTableModel());
			} catch (java.io.IOException e) {
				throw new IllegalStateException(e);
			}
		});
		String xml = Files.readString(model);
		assertTrue(xml.contains("500000") && xml.contains("450000"), xml);
	}

	@Test
	void anInlineReportIsShownAsItsDocument() throws Exception {
		Path inline = home.resolve("report.xhtml");
		// A small inline report: a hidden ix:header with the schema reference, one context and a
		// EUR unit, and one nonFraction fact inside visible text.
		Files.writeString(inline, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<html xmlns=\"http://www.w3.org/1999/xhtml\" xmlns:ix=\"http://www.xbrl.org/2013/inlineXBRL\" xmlns:xbrli=\"http://www.xbrl.org/2003/instance\""
				+ " xmlns:link=\"http://www.xbrl.org/2003/linkbase\" xmlns:xlink=\"http://www.w3.org/1999/xlink\" xmlns:iso4217=\"http://www.xbrl.org/2003/iso4217\" xmlns:t=\"http://example.com/test\">"
				+ "<body><div style=\"display:none\"><ix:header><ix:references><link:schemaRef xlink:type=\"simple\" xlink:href=\""
				+ new File("src/test/resources/xbrl/test.xsd").toURI() + "\"/></ix:references><ix:resources>"
				+ "<xbrli:context id=\"C\"><xbrli:entity><xbrli:identifier scheme=\"http://example.com/id\">TEST</xbrli:identifier></xbrli:entity>"
				+ "<xbrli:period><xbrli:startDate>2024-01-01</xbrli:startDate><xbrli:endDate>2024-12-31</xbrli:endDate></xbrli:period></xbrli:context>"
				+ "<xbrli:unit id=\"EUR\"><xbrli:measure>iso4217:EUR</xbrli:measure></xbrli:unit></ix:resources></ix:header></div>"
				+ "<p>Sales were <ix:nonFraction name=\"t:Revenue\" contextRef=\"C\" unitRef=\"EUR\" decimals=\"0\">500000</ix:nonFraction> euros.</p></body></html>");
		app.load(inline.toUri());
		onEdt(() -> {
			// The mode is set directly; an inline report needs no role.
			pane.setViewMode(InstanceDocumentPane.ExtendedLinksModel.isIXBRL);
			assertEquals(InstanceDocumentPane.ExtendedLinksModel.isIXBRL, pane.getViewMode());
			String shown = GuiTestSupport.find((IXBRLViewPanel) pane.getViewModePanel(), JEditorPane.class).get(0).getText();
			assertTrue(shown.contains("Sales were"), shown);
			assertTrue(shown.contains("500000"), shown);
			// The unit measure is only in the hidden header, so its absence shows that the header
			// is not part of what is displayed.
			assertFalse(shown.contains("iso4217:EUR"), shown);
		});
	}

	@Test
	void theFactOfTheCellChosenIsShownWholeBelowAndTheViewPrints() throws Exception {
		app.load(new File("src/test/resources/xbrl/valid.xbrl").toURI());
		show("Income statement", InstanceDocumentPane.ExtendedLinksModel.isPresentation);
		onEdt(() -> {
			JTable t = pane.getViewModePanel().getEditableTableComponent();
			int city = rowTitles(t).indexOf("City");
			// Editing a cell of the City row makes the large text field take that cell's fact.
			t.editCellAt(city, 1);
			assertEquals("Madrid", app.getLargeTextField().getFact().getStringValue());
		});
		show("Income statement", InstanceDocumentPane.ExtendedLinksModel.isDefinition);
		onEdt(() -> {
			DimensionalViewPanel v = (DimensionalViewPanel) pane.getViewModePanel();
			JTable t = v.getEditableTableComponent();
			// In the dimensional view, selecting the row whose first cell has the Company name
			// member also updates the large text field.
			for (int r = 0; r < t.getRowCount(); r++)
				for (Member<?> m : v.getMembersAt(r, 0))
					if ("Company name".equals(m.toString()))
						t.changeSelection(r, 0, false, false);
			assertEquals("Test Co", app.getLargeTextField().getFact().getStringValue());
		});
		// printing: the table of the view, laid out in the window, on pages with the role and company as header
		onEdt(() -> app.setVisible(true));
		onEdt(() -> {
			JTable t = pane.getViewModePanel().getEditableTableComponent();
			Printable p = t.getPrintable(JTable.PrintMode.FIT_WIDTH, new MessageFormat("Income statement - TEST"), new MessageFormat("Page {0, number}"));
			// An 800-pixel-high RGB image stands in for a printer page, so printing can be checked
			// without a print service.
			Graphics2D g = new BufferedImage(600, 800, BufferedImage.TYPE_INT_RGB).createGraphics();
			try {
				// FIT_WIDTH fits the table on one page: page 0 exists and page 1 does not.
				assertEquals(Printable.PAGE_EXISTS, p.print(g, new PageFormat(), 0));
				assertEquals(Printable.NO_SUCH_PAGE, p.print(g, new PageFormat(), 1));
			} catch (java.awt.print.PrinterException e) {
				// PrinterException is checked, so it is rethrown as a test failure.
				throw new AssertionError(e);
			}
		});
	}
}

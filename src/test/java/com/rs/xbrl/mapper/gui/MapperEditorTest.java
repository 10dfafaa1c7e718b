/*
 * Drives the editor end to end the way a user would, by pressing its menu items and dialog buttons
 * and answering its modal dialogs. Each test copies the test resources into a fresh temp folder
 * and points user.home there, then builds an editor through its private constructor. Clicks that
 * can open a modal dialog are queued with invokeLater, which leaves the test thread free to find
 * that dialog with waitForDialog and fill it in or answer it. Results are read back from the
 * events tree, from files written under the temp folder, and from Mapper objects loaded from saved
 * templates. Every window is disposed after each test, so no dialog is left over for the next one.
 */
package com.rs.xbrl.mapper.gui;

import static com.rs.xbrl.testing.GuiTestSupport.find;
import static com.rs.xbrl.testing.GuiTestSupport.onEdt;
import static com.rs.xbrl.testing.GuiTestSupport.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elbeno.xbrl.mapper.Mapper;
import com.elbeno.xbrl.mapper.instance.MapperContext;
import com.elbeno.xbrl.mapper.instance.MapperFact;
import com.elbeno.xbrl.mapper.source.MapeableDataSource;
import com.elbeno.xbrl.uitools.ComposeDTS;
import com.rs.lic.LicenseErrorDialog;
import com.rs.xbrl.common.gui.AboutDialog;
import com.rs.xbrl.common.gui.DlgLanguages;
import com.rs.xbrl.common.gui.XBRLRoleTypeWrapper;
import com.rs.xbrl.testing.GuiTestSupport;

import java.awt.Component;
import java.awt.Container;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeModel;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Mapper Editor's jobs, driven through its menus and dialogs. */
class MapperEditorTest {

	/**
	 * JUnit makes a new folder for each test, so files that one test saves or creates never reach
	 * another test.
	 */
	@TempDir
	Path dir;

	@BeforeEach
	void copyTestData() throws Exception {
		// Preferences go under the temp folder's home, for example
		// home/.rs-xbrl/LoaderEditor.properties, which one test reads back; the real home of the
		// user running the tests is never touched.
		System.setProperty("user.home", dir.resolve("home").toString());
		// The resource folder is located through test.xsd, and every entry in it is copied flat
		// into the temp folder; Files.copy copies a directory without its contents.
		Path src = Paths.get(getClass().getResource("/xbrl/test.xsd").toURI()).getParent();
		try (DirectoryStream<Path> ds = Files.newDirectoryStream(src)) {
			for (Path p : ds)
				Files.copy(p, dir.resolve(p.getFileName()));
		}
	}

	@AfterEach
	void closeWindows() throws Exception {
		// Modal dialogs left open by a failing test are disposed here too; otherwise the next
		// test's waitForDialog could pick up a stale dialog.
		onEdt(() -> Arrays.stream(Window.getWindows()).forEach(Window::dispose));
	}

	@Test
	void startOpensTheWindowAndKeepsItsPlace() throws Exception {
		MapperEditor.main(new String[0]);
		// main returns before the frame is shown, so the test polls the frames until an editor is
		// showing.
		waitFor(() -> Arrays.stream(Frame.getFrames()).anyMatch(f -> f instanceof MapperEditor && f.isShowing()));
		MapperEditor ed = (MapperEditor) Arrays.stream(Frame.getFrames()).filter(f -> f instanceof MapperEditor).findFirst().get();
		assertEquals("Mapper Editor", ed.getTitle());
		onEdt(() -> ed.setBounds(130, 70, 800, 500));
		// The bounds are stored as double strings ("130.0", "500.0") and may be written after
		// setBounds returns, so the test polls instead of asserting once.
		waitFor(() -> "130.0".equals(ed.getProperties().getProperty("MainWndX")) && "500.0".equals(ed.getProperties().getProperty("MainWndH")));
		// Every listener's windowClosing is called directly, which runs the closing path without a
		// real close; the second editor must then start with the stored 130,70,800,500.
		onEdt(() -> {
			for (WindowListener l : ed.getWindowListeners())
				l.windowClosing(new WindowEvent(ed, WindowEvent.WINDOW_CLOSING));
		});
		MapperEditor again = editor();
		assertEquals(new Rectangle(130, 70, 800, 500), again.getBounds());
	}

	@Test
	void newLoaderEventsAddedEditedDeletedSavedAndOpenedAgain() throws Exception {
		MapperEditor ed = editor();
		newLoader(ed);
		assertEquals("TestDTS", find(ed, JComboBox.class).get(0).getSelectedItem());
		addEvent(ed, "Revenue", "Sheet1!B2", "concept-name-is(t:Revenue) and context-is(C2024)");
		addEvent(ed, "Name", "Sheet1!A1", "concept-name-is(t:CompanyName)");
		assertEquals(Arrays.asList("Revenue", "Name"), events(ed));

		JTree tree = tree(ed);
		Rectangle r = tree.getRowBounds(1);
		// A MOUSE_CLICKED event with a click count of 2 is a double click; row 1 is expected to be
		// the second event, Name. It is dispatched later because the edit dialog it opens is
		// modal.
		SwingUtilities.invokeLater(() -> tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_CLICKED, 0, 0, r.x + 2, r.y + 2, 2, false, MouseEvent.BUTTON1)));
		EventDialog edit = dialog(EventDialog.class);
		assertEquals("Name", find(edit, JTextField.class).get(0).getText());
		onEdt(() -> find(edit, JTextField.class).get(0).setText("CompanyName"));
		press(edit, "OK");
		waitFor(() -> events(ed).equals(Arrays.asList("Revenue", "CompanyName")));

		// Row 0 holds Revenue at this point, so deleting it leaves only CompanyName.
		popup(tree, 0);
		pressPopup("Delete event");
		waitFor(() -> events(ed).equals(Arrays.asList("CompanyName")));

		// Save writes to loader.xml, the path newLoader typed in; Clear empties the tree, and
		// opening the file must bring the single event back.
		press(item(ed, "Loader", "Save"));
		press(item(ed, "File", "Clear"));
		waitFor(() -> events(ed).isEmpty());
		press(item(ed, "Loader", "Open loader engine..."));
		chooseFile(dir.resolve("loader.xml"));
		waitFor(() -> events(ed).equals(Arrays.asList("CompanyName")));
	}

	@Test
	void loaderTestedAndRunOverAnInstance() throws Exception {
		MapperEditor ed = editor();
		newLoader(ed);
		addEvent(ed, "Revenue", "Sheet1!B2", "concept-name-is(t:Revenue) and context-is(C2024)");
		addEvent(ed, "Name", "Sheet1!A1", "concept-name-is(t:CompanyName)");
		press(item(ed, "Loader", "Open XBRL Instance..."));
		chooseFile(dir.resolve("valid.xbrl"));
		InstanceDocumentViewer viewer = find(ed, InstanceDocumentViewer.class).get(0);
		// The viewer's first tree lists the instance facts as concept, context, unit and value.
		waitFor(() -> texts(find(viewer, JTree.class).get(0).getModel()).contains("t:Revenue [C2024] [EUR] = 500000"));

		press(item(ed, "Loader", "Test loader"));
		// The viewer's second tree holds the test results: Name's filter names no context and is
		// expected to match two facts, while Revenue's matches one.
		waitFor(() -> texts(find(viewer, JTree.class).get(1).getModel()).contains("Revenue -> Sheet1!B2 = 1 entries"));
		assertTrue(texts(find(viewer, JTree.class).get(1).getModel()).contains("Name -> Sheet1!A1 = 2 entries"));

		press(item(ed, "Loader", "Run loader"));
		// The run ends with a message box, which answer(null) closes. The output is expected in
		// Salida.xlsx in the temp folder.
		assertEquals("Loading process finished without any error.", answer(null));
		try (Workbook wb = WorkbookFactory.create(dir.resolve("Salida.xlsx").toFile())) {
			Sheet s = wb.getSheet("Sheet1");
			// B2 is row index 1, column index 1. A1 is row 0, column 0; Name's second entry is
			// expected one row below it, in A2.
			assertEquals(500000, s.getRow(1).getCell(1).getNumericCellValue());
			assertEquals("Test Co", s.getRow(0).getCell(0).getStringCellValue());
			assertEquals("Test Co", s.getRow(1).getCell(0).getStringCellValue());
		}
	}

	@Test
	void newTemplatesFromAnInstanceAndFromADTS() throws Exception {
		MapperEditor ed = editor();
		// The template is expected next to the instance as valid.xbrlt, with 17 nodes whose
		// identifiers are prefix, local name and index, for example t_Revenue_1, with tuple
		// contents counted.
		newTemplateFromInstance(ed, 0);
		assertTrue(Files.exists(dir.resolve("valid.xbrlt")));
		List<String> facts = events(ed);
		assertEquals(17, facts.size());
		assertTrue(facts.containsAll(Arrays.asList("t_Revenue_1", "t_Revenue_3", "t_Address_1", "t_Street_1", "t_City_1")));

		press(item(ed, "File", "Clear"));
		press(item(ed, "Mapper", "New template from DTS..."));
		ComposeDTS compose = dialog(ComposeDTS.class);
		// The DTS is set directly, which skips the file chooser of the compose dialog.
		onEdt(() -> compose.setURLs(new java.net.URI[] { dir.resolve("test.xsd").toUri() }));
		press(compose, "OK");
		MapperFileDataDialog data = dialog(MapperFileDataDialog.class);
		onEdt(() -> {
			find(data, JTextField.class).get(0).setText(dir.resolve("dts.xbrlt").toString());
			find(data, JTextField.class).get(2).setText("TEST");
		});
		press(data, "OK");
		// The same schema without an instance is expected to give 10 nodes.
		waitFor(() -> events(ed).size() == 10);

		// The saved template is loaded back to check what it holds: one instant context at
		// eoy-P1Y, one duration from boy-P1Y to eoy-P1Y, and a EUR unit.
		Mapper m = new Mapper(dir.resolve("dts.xbrlt").toUri(), null);
		List<String> periods = new ArrayList<String>();
		for (MapperContext c : m.getContexts())
			periods.add(String.join("/", c.getPeriodExpressions()));
		assertEquals(Arrays.asList("eoy-P1Y", "boy-P1Y/eoy-P1Y"), periods);
		assertEquals("EUR", m.getUnitForKey(m.getUnitKeys().iterator().next()).getNumerator().get(0).getLocalPart());

		// an expression typed into a cell of the periods, still being edited when OK is pressed, is kept
		press(item(ed, "File", "Clear"));
		press(item(ed, "Mapper", "New template from Instance..."));
		chooseFile(dir.resolve("valid.xbrl"));
		MapperFileDataDialog typed = dialog(MapperFileDataDialog.class);
		JTable periodsTable = find(typed, JTable.class).get(0);
		onEdt(() -> {
			find(typed, JTextField.class).get(2).setText("TEST");
			find(typed, JTextField.class).get(3).setText(dir.resolve("maps.xml").toString());
			// The cell is left in edit mode with a new text; OK must keep the edited value instead
			// of dropping it.
			periodsTable.editCellAt(0, 1);
			((JTextField) periodsTable.getEditorComponent()).setText("eoy-P5Y");
		});
		press(typed, "OK");
		waitFor(() -> events(ed).size() == 17);
		List<String> starts = new ArrayList<String>();
		for (MapperContext c : new Mapper(dir.resolve("valid.xbrlt").toUri(), null).getContexts())
			starts.add(c.getPeriodExpressions()[0]);
		assertTrue(starts.contains("eoy-P5Y"), starts.toString());
	}

	@Test
	void dataObtainedMapsEditedAndTuplesAdded() throws Exception {
		MapperEditor ed = editor();
		newTemplateFromInstance(ed, 0);
		obtainData(ed, workbook());
		MapeableDataSource source = editExcelMaps(ed, "t_Revenue_1", "Data!B1");
		assertEquals("Data!B1", source.getPoint("t_Revenue_1"));

		press(item(ed, "Mapper", "Add tuples..."));
		DlgTupleToMapper tuples = dialog(DlgTupleToMapper.class);
		JTable table = find(tuples, JTable.class).get(0);
		onEdt(() -> {
			// With 2 copies and the first copy's components at Data!A2 and Data!B2, the next copy
			// is expected one row lower, at A3 and B3, and the copies are numbered _2 and _3 after
			// the template's _1.
			find(tuples, JSpinner.class).get(0).setValue(2);
			find(tuples, JTextField.class).get(1).setText("Data!A2");
			table.setValueAt("Data!A2", 0, 2);
			table.setValueAt("C2024", 0, 3);
			table.setValueAt("Data!B2", 1, 2);
			table.setValueAt("C2024", 1, 3);
		});
		press(tuples, "OK");
		waitFor(() -> events(ed).containsAll(Arrays.asList("t_Address_2", "t_Street_2", "t_Address_3", "t_City_3")));
		assertEquals("Data!A3", source.getPoint("t_Street_3"));
		assertEquals("Data!B3", source.getPoint("t_City_3"));
		assertEquals("Data!A3", source.getPoint("t_Address_3"));
		// The facts added as tuple components are expected to carry a zeroValue map property of
		// passZeroValue.
		assertEquals("passZeroValue", source.getMapProperties("t_Street_2").getProperty("zeroValue"));
	}

	@Test
	void testMapperSavesTheInstanceAndAMissingCellSavesNothing() throws Exception {
		MapperEditor ed = editor();
		newTemplateFromInstance(ed, 0);
		obtainData(ed, workbook());
		editExcelMaps(ed, "t_Revenue_1", "Data!B1");
		press(item(ed, "Mapper", "Test mapper"));
		chooseFile(dir.resolve("out"));
		// The chooser was given "out", and the instance is expected at out.xbrl, so the extension
		// is added.
		String xbrl = new String(Files.readAllBytes(dir.resolve("out.xbrl")), "UTF-8");
		assertTrue(xbrl.contains(">500000</t:Revenue>"), xbrl);

		// A cell outside the workbook's data must end in a message that names the cell, and no
		// save chooser must open.
		editExcelMaps(ed, "t_CostOfSales_1", "Data!Z99");
		press(item(ed, "Mapper", "Test mapper"));
		assertTrue(answer(null).contains("Data!Z99"));
		assertFalse(Arrays.stream(Window.getWindows()).anyMatch(w -> w instanceof FileDialog && w.isShowing()));
	}

	@Test
	void templateSavedClearedAndOptionsAboutLicence() throws Exception {
		MapperEditor ed = editor();
		newTemplateFromInstance(ed, 0);
		obtainData(ed, workbook());
		editExcelMaps(ed, "t_Revenue_1", "Data!B1");
		press(item(ed, "Mapper", "Save"));
		// Save writes the maps to maps.xml, the file chosen when the template was made. The test
		// polls because the write may land after the click.
		waitFor(() -> readable(dir.resolve("maps.xml")).contains("Data!B1"));
		assertTrue(item(ed, "Mapper", "Add tuples...").isEnabled());
		press(item(ed, "File", "Clear"));
		waitFor(() -> events(ed).isEmpty());
		// After Clear, the items that need a template are expected to be disabled.
		assertFalse(item(ed, "Mapper", "Obtain Data...").isEnabled());
		assertFalse(item(ed, "Mapper", "Add tuples...").isEnabled());
		press(item(ed, "Mapper", "Open instance template ..."));
		chooseFile(dir.resolve("valid.xbrlt"));
		waitFor(() -> events(ed).size() == 17);
		// The reopened template must read its maps back from maps.xml, which restores the cell set
		// before the Clear.
		assertEquals("Data!B1", ((MapeableDataSource) fact(ed, "t_Revenue_1").getSource()).getPoint("t_Revenue_1"));

		press(item(ed, "Options", "Languages..."));
		DlgLanguages langs = dialog(DlgLanguages.class);
		onEdt(() -> find(langs, JTextField.class).get(0).setText("es"));
		press(langs, "Add >");
		press(langs, "OK");
		// The language list is stored in the preferences file under the redirected home, so the
		// test polls that file for an es entry.
		waitFor(() -> readable(dir.resolve("home/.rs-xbrl/LoaderEditor.properties")).contains("=es"));

		press(item(ed, "Options", "Labels..."));
		assertNotNull(answer(null));
		press(item(ed, "Help", "About"));
		press(dialog(AboutDialog.class), "Close");
		// This item is reached by its position in the menu bar, the second item of the fifth menu,
		// not by its text.
		press((JMenuItem) ((JMenu) ed.getJMenuBar().getMenu(4)).getMenuComponent(1));
		LicenseErrorDialog licence = dialog(LicenseErrorDialog.class);
		assertTrue(find(licence, JTextArea.class).get(0).getText().length() > 0);
		press(licence, "Close");
	}

	@Test
	void labelsOfTheDTSInTheChosenRoleAndLanguage() throws Exception {
		MapperEditor ed = editor();
		newLoader(ed);
		assertTrue(conceptsShown(ed).contains("t:Revenue - Revenue"));

		press(item(ed, "Options", "Labels..."));
		// The labels dialog is the one that holds a combo box; its items are role wrappers, and
		// the test DTS defines only the label and terse label roles.
		JComboBox<?> roles = find(GuiTestSupport.waitForDialog(d -> !find(d, JComboBox.class).isEmpty()), JComboBox.class).get(0);
		List<String> uris = new ArrayList<String>();
		for (int i = 0; i < roles.getItemCount(); i++)
			uris.add(((XBRLRoleTypeWrapper) roles.getItemAt(i)).getRole().getRoleAndArcroleURI());
		assertEquals(Arrays.asList("http://www.xbrl.org/2003/role/label", "http://www.xbrl.org/2003/role/terseLabel"), uris);
		onEdt(() -> roles.setSelectedIndex(1));
		// Closing the message box with its first button applies the terse role chosen on the line
		// above.
		answer(null);

		// the second language, es, moved up to the first place
		press(item(ed, "Options", "Languages..."));
		DlgLanguages langs = dialog(DlgLanguages.class);
		onEdt(() -> find(langs, JTextField.class).get(0).setText("es"));
		press(langs, "Add >");
		JList<?> chosen = find(langs, JList.class).get(1);
		// The new language is selected at the end of the list and moved up once per place: with 2
		// entries the loop presses Up once, which puts es first.
		onEdt(() -> chosen.setSelectedIndex(chosen.getModel().getSize() - 1));
		for (int i = chosen.getModel().getSize(); i > 1; i--)
			press(langs, "Up");
		press(langs, "OK");
		// With es first, the concept's label is expected in Spanish.
		assertTrue(conceptsShown(ed).contains("t:Revenue - Ventas"));
	}

	@Test
	void mappingRulesCsvSourceTupleControlCellAndWrongValue() throws Exception {
		MapperEditor ed = editor();
		newTemplateFromInstance(ed, 1);
		Path csv = dir.resolve("data.csv");
		// Fields are split on semicolons, and Cost is given a text value so that it fails later as
		// a number.
		Files.write(csv, "Name;Revenue;Cost\nTest Co;500000;abc\n".getBytes("UTF-8"));
		// a workbook is not the input of a CSV source: the dialog says so and stays
		press(item(ed, "Mapper", "Obtain Data..."));
		RequestDataForMapper request = dialog(RequestDataForMapper.class);
		Path xlsx = workbook();
		onEdt(() -> find(request, JTextField.class).get(0).setText(xlsx.toString()));
		// A workbook given to a CSV source must bring a message naming the file, and the request
		// dialog must stay open for a new input.
		press(request, "OK");
		assertTrue(answer(null).contains("data.xlsx"));
		assertTrue(request.isShowing());
		onEdt(() -> find(request, JTextField.class).get(0).setText(csv.toString()));
		press(request, "OK");
		waitFor(() -> item(ed, "Mapper", "Test mapper").isEnabled());

		select(ed, "t_Revenue_1");
		press(ed, "Edit...");
		CSVMapConfigDialog maps = dialog(CSVMapConfigDialog.class);
		JTable table = find(maps, JTable.class).get(0);
		assertEquals("t_CompanyName_1", table.getValueAt(0, 0));
		onEdt(() -> {
			// Column 1 chooses the CSV column and column 2 a row number; column 3 is then expected
			// to preview the value read, 500000.
			table.setValueAt("B - Revenue", 2, 1);
			table.setValueAt(2, 2, 2);
		});
		assertEquals("500000", table.getValueAt(2, 3));
		press(maps, "OK");
		press(item(ed, "Mapper", "Test mapper"));
		chooseFile(dir.resolve("csv.xbrl"));
		assertTrue(readable(dir.resolve("csv.xbrl")).contains(">500000</t:Revenue>"));

		// a text where a number is due: the mapping fails and tells which value
		select(ed, "t_CostOfSales_1");
		// The same dialog and table objects are used again, so this relies on Edit... showing the
		// same CSVMapConfigDialog instance.
		press(ed, "Edit...");
		onEdt(() -> {
			table.setValueAt("C - Cost", 4, 1);
			table.setValueAt(2, 4, 2);
		});
		press(maps, "OK");
		press(item(ed, "Mapper", "Test mapper"));
		// The error message must quote the value that could not be read as a number.
		assertTrue(answer(null).contains("\"abc\""));

		// a tuple whose control cell is blank is left out
		press(item(ed, "File", "Clear"));
		newTemplateFromInstance(ed, 0);
		obtainData(ed, workbook());
		press(item(ed, "Mapper", "Add tuples..."));
		DlgTupleToMapper tuples = dialog(DlgTupleToMapper.class);
		JTable components = find(tuples, JTable.class).get(0);
		onEdt(() -> {
			// Three copies start at row 2, so the third copy reads row 4, which workbook() leaves
			// blank; that copy must be left out of the saved instance.
			find(tuples, JSpinner.class).get(0).setValue(3);
			find(tuples, JTextField.class).get(1).setText("Data!A2");
			components.setValueAt("Data!A2", 0, 2);
			components.setValueAt("C2024", 0, 3);
			components.setValueAt("Data!B2", 1, 2);
			components.setValueAt("C2024", 1, 3);
		});
		press(tuples, "OK");
		press(item(ed, "Mapper", "Test mapper"));
		chooseFile(dir.resolve("tuples.xbrl"));
		String xbrl = readable(dir.resolve("tuples.xbrl"));
		// split with limit -1 keeps trailing empty pieces, so the number of pieces minus one is
		// the number of opening Address tags.
		assertEquals(2, xbrl.split("<t:Address>", -1).length - 1, xbrl);
		assertTrue(xbrl.contains(">Sevilla</t:City>"));
	}

	// ------------------------------------------------------------------ the editor's jobs

	private static MapperEditor editor() throws Exception {
		// The constructor is private, so it is opened by reflection. The result comes back through
		// a one-element array because the lambda cannot assign to a local variable.
		Constructor<MapperEditor> c = MapperEditor.class.getDeclaredConstructor();
		c.setAccessible(true);
		MapperEditor[] ed = new MapperEditor[1];
		onEdt(() -> {
			try {
				ed[0] = c.newInstance();
			} catch (ReflectiveOperationException e) {
				// A lambda cannot throw a checked exception, so the reflective failure is wrapped.
				throw new IllegalStateException(e);
			}
			ed[0].setVisible(true);
		});
		return ed[0];
	}

	/** A loader engine for the test DTS, made with the new loader dialog. */
	private void newLoader(MapperEditor ed) throws Exception {
		press(item(ed, "Loader", "New loader engine..."));
		ComposeLoader cl = dialog(ComposeLoader.class);
		onEdt(() -> {
			find(cl, JTextField.class).get(0).setText(dir.resolve("loader.xml").toString());
			find(cl, JTextField.class).get(1).setText("TestDTS");
		});
		// ComposeDTS opens over ComposeLoader, and the test waits until it is gone before pressing
		// ComposeLoader's OK.
		press(cl, "Choose DTS...");
		ComposeDTS compose = dialog(ComposeDTS.class);
		onEdt(() -> compose.setURLs(new java.net.URI[] { dir.resolve("test.xsd").toUri() }));
		press(compose, "OK");
		waitFor(() -> !compose.isShowing());
		press(cl, "OK");
		// The Save item turning enabled is taken as the sign that the loader was created.
		waitFor(() -> item(ed, "Loader", "Save").isEnabled());
	}

	/** An event added with the events tree's popup menu. */
	private static void addEvent(MapperEditor ed, String key, String target, String filter) throws Exception {
		// Row -1 places the popup below the last row, so no existing event is the target.
		popup(tree(ed), -1);
		pressPopup("New event...");
		EventDialog d = dialog(EventDialog.class);
		onEdt(() -> {
			find(d, JTextField.class).get(0).setText(key);
			find(d, JTextField.class).get(1).setText(target);
			find(d, JTextArea.class).get(0).setText(filter);
		});
		press(d, "OK");
		waitFor(() -> events(ed).contains(key));
	}

	/** The concepts as the new event dialog's list shows them. */
	private static List<String> conceptsShown(MapperEditor ed) throws Exception {
		popup(tree(ed), -1);
		pressPopup("New event...");
		EventDialog d = dialog(EventDialog.class);
		JComboBox<?> concepts = find(d, JComboBox.class).get(1);
		List<String> l = new ArrayList<String>();
		onEdt(() -> {
			@SuppressWarnings("unchecked")
			ListCellRenderer<Object> r = (ListCellRenderer<Object>) concepts.getRenderer();
			for (int i = 0; i < concepts.getItemCount(); i++)
				l.add(((JLabel) r.getListCellRendererComponent(new JList<Object>(), concepts.getItemAt(i), i, false, false)).getText());
		});
		// The dialog is only read, so it is cancelled to add nothing.
		press(d, "Cancel");
		return l;
	}

	/** A template of valid.xbrl with a workbook (0) or CSV (1) source whose maps go to maps.xml. */
	private void newTemplateFromInstance(MapperEditor ed, int source) throws Exception {
		press(item(ed, "Mapper", "New template from Instance..."));
		chooseFile(dir.resolve("valid.xbrl"));
		MapperFileDataDialog d = dialog(MapperFileDataDialog.class);
		onEdt(() -> {
			find(d, JTextField.class).get(2).setText("TEST");
			// Index 0 of the first combo selects a workbook source and index 1 a CSV source, as
			// the caller passes.
			find(d, JComboBox.class).get(0).setSelectedIndex(source);
			find(d, JTextField.class).get(3).setText(dir.resolve("maps.xml").toString());
		});
		press(d, "OK");
		waitFor(() -> events(ed).size() == 17);
	}

	private static void obtainData(MapperEditor ed, Path input) throws Exception {
		press(item(ed, "Mapper", "Obtain Data..."));
		RequestDataForMapper d = dialog(RequestDataForMapper.class);
		onEdt(() -> find(d, JTextField.class).get(0).setText(input.toString()));
		press(d, "OK");
		// Test mapper turning enabled is taken as the sign that the data was loaded.
		waitFor(() -> item(ed, "Mapper", "Test mapper").isEnabled());
	}

	/** Maps an identifier to a cell in the workbook source's dialog; the source. */
	private static MapeableDataSource editExcelMaps(MapperEditor ed, String id, String cell) throws Exception {
		select(ed, id);
		press(ed, "Edit...");
		ExcelDataSourceDialog d = dialog(ExcelDataSourceDialog.class);
		// Add... opens an input box; answer(id) types the identifier and confirms, which appends a
		// row.
		press(d, "Add...");
		answer(id);
		JTable t = find(d, JTable.class).get(0);
		// The new row is the last one; its column 1 takes the cell reference.
		onEdt(() -> t.setValueAt(cell, t.getRowCount() - 1, 1));
		press(d, "OK");
		waitFor(() -> !d.isShowing());
		// The source is read from the fact's node in the tree, so the caller sees the maps as the
		// editor holds them.
		return (MapeableDataSource) fact(ed, id).getSource();
	}

	/** A workbook: Data!A1 the name, B1 the revenue; rows 2 and 3 addresses, row 4 blank. */
	private Path workbook() throws Exception {
		// The workbook is built once per test and reused; a second call only returns the path.
		Path file = dir.resolve("data.xlsx");
		if (Files.exists(file))
			return file;
		try (Workbook wb = new XSSFWorkbook(); OutputStream out = Files.newOutputStream(file)) {
			Sheet s = wb.createSheet("Data");
			String[][] rows = { { "Test Co", "500000" }, { "1 Main Street", "Madrid" }, { "2 High Street", "Sevilla" }, { "", "" } };
			for (int i = 0; i < rows.length; i++) {
				Row r = s.createRow(i);
				for (int j = 0; j < 2; j++) {
					// A string of digits becomes a numeric cell (500000 is stored as 500000.0), an
					// empty string becomes a blank cell, and any other string becomes a text cell.
					if (rows[i][j].matches("\\d+"))
						r.createCell(j).setCellValue(Double.parseDouble(rows[i][j]));
					else if (!rows[i][j].isEmpty())
						r.createCell(j).setCellValue(rows[i][j]);
					else
						r.createCell(j);
				}
			}
			wb.write(out);
		}
		return file;
	}

	// ------------------------------------------------------------------ finding and pressing

	private static JMenuItem item(MapperEditor ed, String menu, String text) {
		for (int i = 0; i < ed.getJMenuBar().getMenuCount(); i++) {
			JMenu m = ed.getJMenuBar().getMenu(i);
			if (m.getText().equals(menu))
				for (Component c : m.getMenuComponents())
					if (c instanceof JMenuItem && text.equals(((JMenuItem) c).getText()))
						return (JMenuItem) c;
		}
		// The failure names the menu path, for example "Mapper > Save".
		throw new AssertionError(menu + " > " + text);
	}

	/** Clicks later: the click may open a modal dialog. */
	private static void press(JButton b) {
		SwingUtilities.invokeLater(b::doClick);
	}

	private static void press(JMenuItem b) throws Exception {
		// A disabled item fails at once with its text instead of the click being lost.
		assertTrue(b.isEnabled(), b.getText());
		SwingUtilities.invokeLater(b::doClick);
		// The empty block is queued behind the click, so it returns only once the click has been
		// taken from the queue.
		onEdt(() -> {
		});
	}

	private static void press(Container c, String text) throws Exception {
		for (JButton b : find(c, JButton.class))
			if (text.equals(b.getText())) {
				assertTrue(b.isEnabled(), text);
				press(b);
				onEdt(() -> {
				});
				return;
			}
		throw new AssertionError(text);
	}

	private static void pressPopup(String text) throws Exception {
		// Popup items are searched in every window, and only a showing item counts, since other
		// menus may hold items with the same text.
		for (Window w : Window.getWindows())
			for (JMenuItem i : find(w, JMenuItem.class))
				if (text.equals(i.getText()) && i.isShowing()) {
					press(i);
					return;
				}
		throw new AssertionError(text);
	}

	/** A popup trigger on a row of the tree (-1: below the rows). */
	private static void popup(JTree tree, int row) throws Exception {
		onEdt(() -> {
			// For -1 a zero-size point 3 pixels in from the bottom-right corner is used, so with
			// the offset of 2 the press lands 1 pixel inside the tree. The event is flagged as a
			// popup trigger with button 3.
			Rectangle r = row < 0 ? new Rectangle(tree.getWidth() - 3, tree.getHeight() - 3, 0, 0) : tree.getRowBounds(row);
			tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON3_DOWN_MASK, r.x + 2, r.y + 2, 1, true, MouseEvent.BUTTON3));
		});
	}

	private static <T extends JDialog> T dialog(Class<T> type) throws InterruptedException {
		// Any dialog that is an instance of the type is accepted, and it is returned cast to that
		// type.
		return type.cast(GuiTestSupport.waitForDialog(type::isInstance));
	}

	/** Waits for a message box, answers it (a text for an input box, else its first button) and returns its message. */
	private static String answer(String input) throws Exception {
		// Message boxes are found by a JOptionPane in the dialog's content pane, whatever their
		// title.
		JDialog d = GuiTestSupport.waitForDialog(x -> !find(x.getContentPane(), JOptionPane.class).isEmpty());
		JOptionPane p = find(d.getContentPane(), JOptionPane.class).get(0);
		Object m = p.getMessage();
		// When the message is an array, its first element is taken as the text.
		String text = String.valueOf(m instanceof Object[] ? ((Object[]) m)[0] : m);
		onEdt(() -> {
			if (input != null)
				find(p, JTextField.class).get(0).setText(input);
			// The first button with a non-empty label is clicked, so only option panes whose first
			// labelled button is the wanted answer can be answered this way.
			find(p, JButton.class).stream().filter(b -> !b.getText().isEmpty()).findFirst().get().doClick();
		});
		return text;
	}

	/** Answers the file dialog with a file. */
	private static void chooseFile(Path file) throws Exception {
		waitFor(() -> Arrays.stream(Window.getWindows()).anyMatch(w -> w instanceof FileDialog && w.isShowing()));
		FileDialog fd = (FileDialog) Arrays.stream(Window.getWindows()).filter(w -> w instanceof FileDialog && w.isShowing()).findFirst().get();
		onEdt(() -> {
			// The folder needs a trailing separator. Hiding the AWT FileDialog returns from its
			// modal show, and the caller then reads the directory and file set here.
			fd.setDirectory(file.getParent() + File.separator);
			fd.setFile(file.getFileName().toString());
			fd.setVisible(false);
		});
		// This empty block waits until the code after the dialog has been queued and run.
		onEdt(() -> {
		});
	}

	private static JTree tree(MapperEditor ed) {
		for (JTree t : find(ed, JTree.class))
			if (!(SwingUtilities.getAncestorOfClass(InstanceDocumentViewer.class, t) instanceof InstanceDocumentViewer))
				return t;
		throw new AssertionError("no events tree");
	}

	/** The nodes of the events tree (events or facts, tuple content included). */
	private static List<String> events(MapperEditor ed) {
		List<String> l = texts(tree(ed).getModel());
		// The root is left out; the model always has a root, so an empty tree gives an empty list.
		return l.subList(1, l.size());
	}

	private static MapperFact fact(MapperEditor ed, String id) {
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree(ed).getModel().getRoot();
		// A depth-first walk visits tuple contents too, and a node matches when its user object is
		// a MapperFact and its text equals the identifier.
		for (java.util.Enumeration<?> e = root.depthFirstEnumeration(); e.hasMoreElements();) {
			DefaultMutableTreeNode n = (DefaultMutableTreeNode) e.nextElement();
			if (n.getUserObject() instanceof MapperFact && id.equals(n.toString()))
				return (MapperFact) n.getUserObject();
		}
		throw new AssertionError(id);
	}

	private static void select(MapperEditor ed, String id) throws Exception {
		onEdt(() -> {
			JTree t = tree(ed);
			// Only visible rows are searched, so a node under a collapsed parent cannot be
			// selected. When several rows match, the last one stays selected.
			for (int i = 0; i < t.getRowCount(); i++)
				if (id.equals(t.getPathForRow(i).getLastPathComponent().toString()))
					t.setSelectionRow(i);
		});
	}

	private static List<String> texts(TreeModel m) {
		List<String> l = new ArrayList<String>();
		texts(m, m.getRoot(), l);
		return l;
	}

	private static void texts(TreeModel m, Object node, List<String> l) {
		// The texts are collected in pre-order, parent before children, which is the order the
		// tests compare against.
		l.add(node.toString());
		for (int i = 0; i < m.getChildCount(node); i++)
			texts(m, m.getChild(node, i), l);
	}

	private static String readable(Path p) {
		try {
			// A missing or unreadable file reads as "", so the tests can poll with waitFor without
			// catching exceptions.
			return Files.exists(p) ? new String(Files.readAllBytes(p), "UTF-8") : "";
		} catch (Exception e) {
			return "";
		}
	}

}

/*
 * Tests ExcelExporter in FUNCTION mode, whose cells are formulas over a report stored through the
 * database explorer. showReport() sets up a database under dir, loads a copy of the test report
 * and waits for the explorer. exportTableViews() builds the export dialog directly with a
 * stand-alone HasExportMenu, ticks only the table views and runs the exporter on its own thread:
 * startWorkbook, then addSheet for each selected view between prepare() and end(), then
 * endWorkbook. The tests read the formulas of the workbook, or answer the prompt that stops the
 * export.
 */
package com.rs.xbrl.common.gui.export;

import static com.rs.xbrl.testing.DatabaseTestSupport.copyOfReport;
import static com.rs.xbrl.testing.DatabaseTestSupport.store;
import static com.rs.xbrl.testing.DatabaseTestSupport.useDatabase;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elbeno.xbrl.dts.ValidCombinationsFilter;
import com.elbeno.xbrl.mapper.source.MapeableDataSource;
import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.instance.XBRLInstance;
import com.elbeno.xbrl.om.table.layout.XBRLTableLayout;
import com.elbeno.xbrl.uitools.DatabaseDocumentExplorer;
import com.rs.xbrl.common.gui.InstanceDocumentPane;
import com.rs.xbrl.instance.gui.ViewerTestApp;
import com.rs.xbrl.testing.GuiTestSupport;

import java.net.URI;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The export to Excel with formulas (File &gt; Database): ExcelExporter in FUNCTION mode over the views chosen in the export dialog. */
class ExcelExporterTest {

	@TempDir
	Path dir;

	/**
	 * The user.home of the JVM before the test, set back in restore().
	 */
	private final String home = System.getProperty("user.home");
	private ViewerTestApp app;
	private DlgRequestExportMethod dlg;

	/**
	 * Windows are disposed on the event thread; the explorer is cleared afterwards from the test
	 * thread.
	 */
	@AfterEach
	void restore() throws Exception {
		GuiTestSupport.onEdt(() -> {
			if (dlg != null)
				dlg.dispose();
			if (app != null)
				app.dispose();
		});
		if (app != null && app.getDatabaseDocumentExplorer(null) != null)
			app.getDatabaseDocumentExplorer(null).clear();
		System.setProperty("user.home", home);
	}

	/** The viewer showing a copy of the test report, with its database explorer connected. */
	private DatabaseDocumentExplorer showReport() throws Exception {
		// The database is set up before the report is loaded, so the explorer can connect when the
		// viewer opens it.
		useDatabase(dir);
		URI report = copyOfReport(dir, "report");
		GuiTestSupport.onEdt(() -> {
			app = new ViewerTestApp();
			app.setVisible(true);
		});
		app.load(report);
		// Polls up to 200 times with 50 ms between checks, about 10 seconds; the result is still
		// null if the explorer never connects.
		for (int i = 0; i < 200 && app.getDatabaseDocumentExplorer(null) == null; i++)
			Thread.sleep(50);
		return app.getDatabaseDocumentExplorer(null);
	}

	/** The export dialog with the table views ticked, then what ExportExcel's thread does with them; null when the export stopped. */
	private FutureTask<XSSFWorkbook> exportTableViews(DatabaseDocumentExplorer db) throws Exception {
		InstanceDocumentPane pane = app.getInstanceDocumentPane();
		// Only the members the dialog and exporter use are backed by the viewer; no map data
		// source is offered.
		HasExportMenu parent = new HasExportMenu() {
			@Override
			public DTSContainer getDTS() {
				return app.getDTS();
			}

			@Override
			public JFrame getFrameForDialogs() {
				return app;
			}

			@Override
			public InstanceDocumentPane getInstanceDocumentPane() {
				return pane;
			}

			@Override
			public XBRLInstance getXBRLInstance() {
				return app.getXBRLInstance();
			}

			@Override
			public MapeableDataSource getHasAddMapDataSource(URI uri) {
				return null;
			}
		};
		GuiTestSupport.onEdt(() -> {
			// The dialog is built on the event thread, with a fresh ValidCombinationsFilter that
			// the exporter later reads back through getValidCombinations().
			dlg = new DlgRequestExportMethod(DlgRequestExportMethod.ExportFormat.EXCEL, parent, true, pane.getDimensionsPaneDataProvider());
			dlg.setValidCombinations(new ValidCombinationsFilter());
		});
		// setVisible is queued because showing the dialog may not return until it closes; the
		// thread then waits for this very dialog.
		SwingUtilities.invokeLater(() -> dlg.setVisible(true));
		GuiTestSupport.waitForDialog(d -> d == dlg);
		JRadioButton several = GuiTestSupport.find(dlg.getContentPane(), JRadioButton.class).stream()
				.filter(b -> b.getText().equals(Messages.getString("DlgRequestExportMethod.rdbtnExportMultipleViews.text"))).findFirst().get();
		GuiTestSupport.onEdt(several::doClick);
		for (int i = 0; i < 400 && (dlg.getTable().getRowCount() == 0 || !several.isEnabled()); i++)
			Thread.sleep(50);
		GuiTestSupport.onEdt(() -> {
			TableModel m = dlg.getTable().getModel();
			// Ticks exactly the rows whose view is an XBRLTableLayout and unticks every other row.
			for (int r = 0; r < m.getRowCount(); r++)
				m.setValueAt(m.getValueAt(r, DlgRequestExportMethod.TableCol.TABLE) instanceof XBRLTableLayout, r, DlgRequestExportMethod.TableCol.ENABLED);
		});
		URI source = app.getXBRLInstance().getDocumentURI();
		FutureTask<XSSFWorkbook> export = new FutureTask<>(() -> {
			// The exporter takes the dialog's Excel sub-mode and valid combinations, so it must be
			// built after the table choices above.
			ExcelExporter xe = new ExcelExporter(dir.resolve("out.xlsx").toUri(), source, ExcelExporter.ExcelExportMode.FUNCTION, db,
					pane.getInstancePaneDataProvider(), null, dlg.getExcelSubMode(), dlg.getValidCombinations());
			xe.startWorkbook();
			// Each view is prepared before its sheet is added, and end() runs in finally so the
			// view is released even if addSheet throws.
			for (ExportedView view : ExportedView.getSelectedViews(dlg, pane, null)) {
				view.prepare();
				try {
					xe.addSheet(view.sheetName, view, view.fillWithZeros, view.transferZeros, true);
				} finally {
					view.end();
				}
			}
			return xe.endWorkbook();
		});
		// A separate thread named ExportExcel lets the test thread answer any prompt the export
		// shows while it waits for the result.
		new Thread(export, "ExportExcel").start();
		return export;
	}

	@Test
	void theCellsOfAStoredReportAreFormulasGivingItsStoredValues() throws Exception {
		DatabaseDocumentExplorer db = showReport();
		// The report must be stored, with status 0, before the export so its facts exist for the
		// formulas to read.
		assertEquals(0, store(db, app.getXBRLInstance().getDocumentURI(), null).getStatus());
		XSSFWorkbook wb = exportTableViews(db).get();
		FormulaEvaluator eval = wb.getCreationHelper().createFormulaEvaluator();
		List<String> values = new ArrayList<>();
		for (Row row : wb.getSheetAt(1))
			for (Cell c : row)
				if (c.getCellType() == CellType.FORMULA) {
					// Every formula must refer to a stored fact through an xbrldb:fact: reference.
					assertTrue(c.getCellFormula().contains("xbrldb:fact:"), c.getCellFormula());
					// Each value is keyed by the text of the first cell of its row, so "t:North
					// 200000.0" pairs the row label with the evaluated formula.
					values.add(row.getCell(row.getFirstCellNum()).getStringCellValue() + " " + eval.evaluate(c).getNumberValue());
				}
		// revenue by region (the table of the report): 2024 and 2023 for all regions, 2024 for the north
		assertEquals(List.of("t:AllRegions 500000.0", "t:AllRegions 450000.0", "t:North 200000.0"), values);
	}

	@Test
	void aReportNotStoredStopsTheExportWhenTheUserSaysSo() throws Exception {
		DatabaseDocumentExplorer db = showReport();
		FutureTask<XSSFWorkbook> export = exportTableViews(db);
		// Without the report stored, the export shows a dialog titled "ERROR in formula".
		JDialog ask = GuiTestSupport.waitForDialog(d -> "ERROR in formula".equals(d.getTitle()));
		GuiTestSupport.onEdt(() -> GuiTestSupport.find(ask.getContentPane(), JButton.class).stream().filter(b -> "No".equals(b.getText())).findFirst().get().doClick());
		// Answering No stops the export, so the task must yield null within 10 seconds.
		assertNull(export.get(10, java.util.concurrent.TimeUnit.SECONDS));
	}
}

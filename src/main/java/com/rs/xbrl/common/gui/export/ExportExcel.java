/*
 * Runs the Excel export chosen in the export dialog. exportExcel works on the calling thread up to
 * the choice of the file, copying every setting from the dialog into final locals. It then builds
 * the workbook on a background thread, either from the current view's own export or from an
 * ExcelExporter filled sheet by sheet from the selected views. That thread writes the file, saves
 * the mapping template when one was collected, and reports the result.
 */
package com.rs.xbrl.common.gui.export;

import com.elbeno.xbrl.dts.DimensionalInstanceExplorer;
import com.elbeno.xbrl.gui.basic.ExceptionDialog;
import com.elbeno.xbrl.mapper.Mapper;
import com.elbeno.xbrl.om.instance.XBRLInstance;
import com.elbeno.xbrl.uitools.DTSLoadingBar;
import com.elbeno.xbrl.uitools.DatabaseDocumentExplorer;
import com.rs.xbrl.common.gui.InstanceDocumentPane;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.util.List;

import javax.swing.JOptionPane;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Exports a report to an Excel workbook, as chosen in the export dialog: the view shown, or a
 * sheet for each view ticked (with the sheet names, zero options and period combinations of the
 * dialog). In mapping mode a template (.xbrlt next to the workbook) is made too, so the values
 * typed in the workbook can be read back as a report. With the database, the cells are formulas
 * reading the report stored there.
 */
public class ExportExcel {

	/**
	 * Static methods only.
	 */
	private ExportExcel() {
	}

	/**
	 * Asks for the file and writes it in the background with a progress bar; the result is shown
	 * when done.
	 * 
	 * @param ie the explorer the dialog built its views with (null when it built none); it is
	 *        cleared when the export ends
	 * @return true to keep the dialog open (the user cancelled the choice of the file)
	 */
	public static boolean exportExcel(final DlgRequestExportMethod dlg, final InstanceDocumentPane pane, final XBRLInstance instance,
			final HasExportMenu parent, final DimensionalInstanceExplorer ie) {
		// No report: nothing is asked or written, and the dialog may close.
		if (instance == null)
			return false;
		ExportCommon.ExportFile exportFile = ExportCommon.getExportFile(dlg, parent, instance);
		String fileName = ExportCommon.getExportFileDialog(dlg, exportFile.filename);
		if (fileName == null)
			return true;
		final File file = new File(fileName);
		final URI target = file.toURI();
		final URI source = exportFile.instanceUri;
		// An explorer is fetched only for database formulas; its presence also picks the FUNCTION
		// mode below.
		final DatabaseDocumentExplorer db = dlg.bUseDatabase ? pane.getInstancePaneDataProvider().getDatabaseDocumentExplorer(null) : null;
		final boolean currentView = dlg.isExportCurrentView();
		final ExcelExporter.ExcelExportModeValueMode submode = dlg.getExcelSubMode();
		final boolean doNotAlterValues = !dlg.isRoundNumeric();
		// Resolved before the thread starts, so the background work reads a fixed list; null in
		// current-view mode, where it is not read.
		final List<ExportedView> views = currentView ? null : ExportedView.getSelectedViews(dlg, pane, ie);
		MapperDataCollector collector = null;
		// Named after the workbook with the .xbrlt extension; built every time but used only when
		// a collector exists.
		final File template = new File(ExportCommon.fixFileExtension(fileName, ".xbrlt")); //$NON-NLS-1$
		// The maps of the cells are kept in the template itself; the workbook is the data it reads.
		if (!currentView && dlg.isPrepareTemplates())
			collector = new MapperDataCollector(template.toURI(), parent.getHasAddMapDataSource(template.toURI()), instance);
		// A final copy so the anonymous Runnable can capture it.
		final MapperDataCollector mdc = collector;

		final DTSLoadingBar bar = ExportCommon.initLoadingBar(parent, Messages.getString("DlgRequestExportMethod.exporting")); //$NON-NLS-1$
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				XSSFWorkbook wb;
				if (currentView) {
					wb = pane.getViewModePanel().getExcelExport(target, source, db, submode, doNotAlterValues);
				} else {
					ExcelExporter xe = new ExcelExporter(target, source,
							db == null ? ExcelExporter.ExcelExportMode.VALUE : ExcelExporter.ExcelExportMode.FUNCTION, db,
							pane.getInstancePaneDataProvider(), mdc, submode, dlg.getValidCombinations());
					xe.startWorkbook();
					for (ExportedView view : views) {
						// Each view gets the collector before prepare, and end runs even when
						// addSheet throws.
						view.setMapperDataCollector(mdc);
						view.prepare();
						try {
							xe.addSheet(view.sheetName, view, view.fillWithZeros, view.transferZeros, doNotAlterValues);
						} finally {
							view.end();
						}
					}
					wb = xe.endWorkbook();
				}
				// No workbook means the user stopped the export.
				if (wb == null)
					return;
				try (OutputStream out = new FileOutputStream(file)) {
					wb.write(out);
				} catch (IOException e) {
					// A failed write stops here: no template is saved and no result is shown.
					ExceptionDialog.showMessage(dlg, e, dlg.getTitle(), JOptionPane.ERROR_MESSAGE);
					return;
				}
				String message = String.format(Messages.getString("ExportExcel.exportOk"), file.getPath()); //$NON-NLS-1$
				if (mdc != null) {
					try {
						// A failed template save is reported, but the workbook's success message
						// is still shown.
						Mapper.save(mdc);
						message += "\n" + String.format(Messages.getString("ExportExcel.templateOk"), template.getPath()); //$NON-NLS-1$ //$NON-NLS-2$
					} catch (Exception e) {
						ExceptionDialog.showMessage(dlg, e, dlg.getTitle(), JOptionPane.ERROR_MESSAGE);
					}
				}
				ExportCommon.showExportResult(dlg, parent, target, message);
			}
		}, "ExportExcel"); //$NON-NLS-1$
		// Started there; the bar is hidden when the thread ends.
		ExportCommon.endLoadingBar(bar, thread, ie);
		return false;
	}
}

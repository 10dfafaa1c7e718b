/*
 * Drives the HTML and inline XBRL exports from the export dialog. It asks for the target file and
 * reads the dialog's options on the calling thread, then builds the document on a named background
 * thread and saves it. A null namespace means plain HTML and a non-null one means inline XBRL;
 * that choice decides both the exporter class and whether the duplicate and scale options apply.
 * Either the view shown in the pane is exported as it stands, or each ticked view is prepared,
 * written and released in turn through one shared exporter.
 */
package com.rs.xbrl.common.gui.export;

import com.elbeno.xbrl.dts.DimensionalInstanceExplorer;
import com.elbeno.xbrl.gui.basic.ExceptionDialog;
import com.elbeno.xbrl.om.instance.XBRLInstance;
import com.elbeno.xbrl.uitools.DTSLoadingBar;
import com.rs.xbrl.common.gui.InstanceDocumentPane;
import com.rs.xbrl.common.gui.SupportsXBRLReportEdition;
import com.rs.xbrl.common.gui.export.html.HTMLExportDoc;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.List;

import javax.swing.JOptionPane;

/**
 * Exports a report to an HTML document, as chosen in the export dialog: the view shown, or a
 * table for each view ticked.
 */
public class ExportHTML {

	/**
	 * Only the static methods are used; the private constructor keeps instances from being made.
	 */
	private ExportHTML() {
	}

	/**
	 * Asks for the file and writes it in the background with a progress bar; the result is shown
	 * when done.
	 * 
	 * @param ie the explorer the dialog built its views with (null when it built none); it is
	 *        cleared when the export ends
	 * @return true to keep the dialog open (the user cancelled the choice of the file)
	 */
	public static boolean exportHTML(DlgRequestExportMethod dlg, InstanceDocumentPane pane, XBRLInstance instance,
			HasExportMenu parent, DimensionalInstanceExplorer ie) {
		return export(dlg, pane, instance, parent, ie, null);
	}

	/**
	 * The export of {@link #exportHTML} and {@link ExportIXBRL#exportIXBRL}.
	 * 
	 * @param namespace the inline XBRL namespace, or null for plain HTML
	 */
	static boolean export(final DlgRequestExportMethod dlg, final InstanceDocumentPane pane, final XBRLInstance instance,
			final HasExportMenu parent, DimensionalInstanceExplorer ie, final String namespace) {
		// With no report there is nothing to export, and returning false lets the dialog close.
		if (instance == null)
			return false;
		ExportCommon.ExportFile exportFile = ExportCommon.getExportFile(dlg, parent, instance);
		String fileName = ExportCommon.getExportFileDialog(dlg, exportFile.filename);
		// A null name means the user cancelled the file chooser, so true keeps the dialog open for
		// another try.
		if (fileName == null)
			return true;
		final File file = new File(fileName);
		final URI target = file.toURI();
		final URI source = exportFile.instanceUri;
		// The options are read here, on the calling thread, into final locals that the background
		// task captures.
		final boolean currentView = dlg.isExportCurrentView();
		final boolean roundNumeric = dlg.isRoundNumeric();
		// Duplicates and scale concern inline facts only.
		final boolean avoidDuplicates = namespace != null && dlg.isAvoidDuplicates();
		final DlgRequestExportMethod.ExportScale scale = namespace != null ? dlg.getScale() : DlgRequestExportMethod.ExportScale.UNITS;
		// The ticked views are collected now, while the dialog's table holds the user's choice;
		// they stay null when only the current view is exported.
		final List<ExportedView> views = currentView ? null : ExportedView.getSelectedViews(dlg, pane, ie);

		final DTSLoadingBar bar = ExportCommon.initLoadingBar(parent, Messages.getString("DlgRequestExportMethod.exporting")); //$NON-NLS-1$
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				HTMLExportDoc doc;
				if (currentView) {
					SupportsXBRLReportEdition view = pane.getViewModePanel();
					if (namespace == null)
						doc = view.getHTMLExport(target, source, avoidDuplicates, roundNumeric, scale);
					else
						doc = view.getIXBRLExport(instance, namespace, target, source, avoidDuplicates, roundNumeric, scale);
				} else {
					HTMLExporter exporter = namespace == null
							? new HTMLExporter(target, source, pane.getInstancePaneDataProvider(), dlg.getValidCombinations())
							: new IXBRLExporter(instance, namespace, target, source, pane.getInstancePaneDataProvider(), dlg.getValidCombinations());
					exporter.startWorkbook();
					// Each view is prepared just before it is written and ended in a finally
					// block, so its form or headers are released even when addSheet throws.
					for (ExportedView view : views) {
						view.prepare();
						try {
							exporter.addSheet(view, view.fillWithZeros, avoidDuplicates, roundNumeric, scale);
						} finally {
							view.end();
						}
					}
					doc = exporter.endWorkbook();
				}
				// With no document there is nothing to save, and no result message is shown.
				if (doc == null)
					return;
				try {
					doc.save();
				} catch (IOException e) {
					// A failed save is reported in a dialog and ends the task without the success
					// message.
					ExceptionDialog.showMessage(dlg, e, dlg.getTitle(), JOptionPane.ERROR_MESSAGE);
					return;
				}
				ExportCommon.showExportResult(dlg, parent, target, String.format(Messages.getString("ExportExcel.exportOk"), file.getPath())); //$NON-NLS-1$
			}
		}, "ExportHTML"); //$NON-NLS-1$
		// Started there; the bar is hidden when the thread ends.
		ExportCommon.endLoadingBar(bar, thread, ie);
		// False closes the dialog while the export goes on in the background.
		return false;
	}
}

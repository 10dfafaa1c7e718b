/*
 * Asks for a template and then a workbook, stopping if either chooser is cancelled. A SwingWorker
 * builds the template's master mapper between the application's preCreateDTS and postCreateDTS
 * calls. It then opens the workbook read-only and generates the report off the event thread. Back
 * on the event thread, done installs the report, shows any validation problems and shows a failure
 * in a dialog.
 */
package com.rs.xbrl.common.gui;

import com.elbeno.xbrl.gui.basic.ExceptionDialog;
import com.elbeno.xbrl.gui.interfaces.HasFrame;
import com.elbeno.xbrl.mapper.MapEngine;
import com.elbeno.xbrl.mapper.Mapper;
import com.elbeno.xbrl.om.XBRLValidationReport;
import com.elbeno.xbrl.om.instance.XBRLInstance;
import com.elbeno.xbrl.tools.excel.ExcelRSWorkbook;
import com.elbeno.xbrl.uitools.DlgValidationErrors;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Properties;
import java.util.concurrent.ExecutionException;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JFileChooser;
import javax.swing.SwingWorker;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.apache.poi.ss.usermodel.WorkbookFactory;

/**
 * Creates a new report from a mapping template (.xbrlt) and an Excel workbook holding the data:
 * the user chooses both, the template's mapper generates the report in the background and the
 * application shows it.
 */
public class NewInstanceFromTemplate extends AbstractAction {

	private static final long serialVersionUID = 1L;

	/** An application that can show a report created from a template. */
	public interface NewInstanceFromTemplateInterface extends HasSetInstance, HasFrame {

		/** A DTS is about to be created for the application: it registers its listeners on it. */
		void preCreateDTS();

		/** The DTS was created. */
		void postCreateDTS();
	}

	private final transient NewInstanceFromTemplateInterface app;
	/**
	 * Set from the last approved chooser and shared by both, so the data chooser opens where the
	 * template was found; null starts in the chooser's default folder.
	 */
	private File lastDirectory = null;

	public NewInstanceFromTemplate(NewInstanceFromTemplateInterface app) {
		super(Messages.getString("NewInstanceFromTemplate.text"));
		putValue(Action.SHORT_DESCRIPTION, Messages.getString("NewInstanceFromTemplate.toolTipText"));
		this.app = app;
	}

	private File choose(String titleKey, String description, String... extensions) {
		JFileChooser fc = new JFileChooser(lastDirectory);
		fc.setDialogTitle(Messages.getString(titleKey));
		fc.setFileFilter(new FileNameExtensionFilter(description, extensions));
		// Cancel or close returns null, and the folder is then not remembered.
		if (fc.showOpenDialog(app.getFrameForDialogs()) != JFileChooser.APPROVE_OPTION)
			return null;
		lastDirectory = fc.getCurrentDirectory();
		return fc.getSelectedFile();
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		final File template = choose("NewInstanceFromTemplate.chooseTemplate",
				Messages.getString("NewInstanceFromTemplate.templates"), "xbrlt");
		if (template == null)
			return;
		final File data = choose("NewInstanceFromTemplate.chooseData",
				Messages.getString("NewInstanceFromTemplate.workbooks"), "xlsx", "xls");
		if (data == null)
			return;
		// Disabled while the worker runs so the action cannot start twice; done enables it again.
		setEnabled(false);
		new SwingWorker<XBRLInstance, Void>() {
			/** What the mapper found in the data, such as a value that does not fit its concept. */
			private XBRLValidationReport report;

			@Override
			protected XBRLInstance doInBackground() throws Exception {
				Mapper mapper;
				app.preCreateDTS();
				try {
					mapper = new MapEngine(template.toURI()).getMasterMapper();
				} finally {
					// In a finally block so the application always hears that the DTS is finished,
					// even when the template fails to load.
					app.postCreateDTS();
				}
				// Opened with no password and read-only; the finally below closes it whether
				// generation succeeds or throws.
				ExcelRSWorkbook workbook = new ExcelRSWorkbook(WorkbookFactory.create(data, null, true));
				try {
					Object[] inputs = new Object[] { new Properties(), workbook };
					report = new XBRLValidationReport(mapper.getContainer());
					return mapper.generateInstance(inputs, report);
				} finally {
					workbook.close();
				}
			}

			@Override
			protected void done() {
				setEnabled(true);
				try {
					XBRLInstance instance = get();
					if (instance != null)
						app.setInstance(instance);
					// The report is read only after get succeeded, so doInBackground reached the
					// line that created it; problems are shown after the report is installed.
					if (report.getExceptions().hasNext() || report.getInconsistencies().hasNext())
						new DlgValidationErrors(app.getFrameForDialogs(), report).setVisible(true);
				} catch (InterruptedException ex) {
					Thread.currentThread().interrupt();
				} catch (ExecutionException ex) {
					// A failure in the background arrives wrapped, so its cause is shown, titled
					// with the action name.
					ExceptionDialog.showMessage(app.getFrameForDialogs(), ex.getCause(), getValue(Action.NAME).toString(),
							javax.swing.JOptionPane.ERROR_MESSAGE);
				}
			}
		}.execute();
	}
}

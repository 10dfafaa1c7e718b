/*
 * A test frame for the report editor: the editable report pane sits over bottom tabs for the fact
 * text, the validation findings and the references, and the frame answers the save, template,
 * validation, auto-sum and Excel-report callbacks. open and newReport load a DTS through load and
 * continue in openFinished or newFinished, which call setInstance and showErrors. setInstance
 * releases the previous report and its DTS, then fires InstanceSet; the listener on that event
 * resets the dimension, label and member-visibility state. showErrors merges the loading report
 * with the extra report before handing them to the errors panel.
 */
package com.rs.xbrl.express.gui;

import com.elbeno.xbrl.dts.MemberVisibilityService;
import com.elbeno.xbrl.gui.interfaces.HasReceiveXBRLLoadingEvents;
import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.XBRLDocument;
import com.elbeno.xbrl.om.XBRLValidationReport;
import com.elbeno.xbrl.om.errors.XBRLAssertionResult;
import com.elbeno.xbrl.om.errors.XBRLInconsistency;
import com.elbeno.xbrl.om.errors.XBRLValidationException;
import com.elbeno.xbrl.om.instance.XBRLContext;
import com.elbeno.xbrl.om.instance.XBRLEntity;
import com.elbeno.xbrl.om.instance.XBRLInstance;
import com.elbeno.xbrl.om.instance.XBRLPeriod;
import com.elbeno.xbrl.uitools.ComposeDTS;
import com.elbeno.xbrl.util.LoadDTSInThread;
import com.rs.xbrl.common.gui.AutoSumAction;
import com.rs.xbrl.common.gui.DimensionElementsHandler;
import com.rs.xbrl.common.gui.DlgRequestCompaniesInterface;
import com.rs.xbrl.common.gui.InstanceDocumentPane;
import com.rs.xbrl.common.gui.NewInstanceFromTemplate;
import com.rs.xbrl.common.gui.SaveInstanceAction;
import com.rs.xbrl.common.gui.ValidateXBRLAction;
import com.rs.xbrl.testing.TestApp;
import com.rs.xbrl.validator.GenerateExcelReportAction;

import java.awt.BorderLayout;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.apache.logging.log4j.Level;

/**
 * The report editor's frame for the tests: GuiApplication with its abstract methods filled as
 * InstanceExpress fills them (an editable report pane over the bottom tabs with the errors panel,
 * one report at a time), and the steps of its loading receivers. It checks no licence and grants
 * none.
 */
@SuppressWarnings("serial")
public class ExpressTestApp extends TestApp implements SaveInstanceAction.SaveInstanceDataProviderInterface,
		NewInstanceFromTemplate.NewInstanceFromTemplateInterface, ValidateXBRLAction.HasValidationInterface,
		AutoSumAction.HasAutoSumInterface, GenerateExcelReportAction.HasGenerateExcelReport {

	/**
	 * Built on first use by getInstanceDocumentPane, so every caller, the constructor included,
	 * gets the same pane.
	 */
	private InstanceDocumentPane idViewer;
	private final SaveInstanceAction saveAction;
	private final SaveInstanceAction saveAsAction;
	/** The files saved (InstanceExpress adds them to its recent files). */
	public final List<URI> saved = new ArrayList<>();
	/**
	 * Findings set by setExtraErrorsReport and merged into every report shown. extraReportSet
	 * makes the next showErrors redraw even when the main report is unchanged.
	 */
	private XBRLValidationReport extraReport;
	private boolean extraReportSet;
	/** What the new-report step shows for the entity and periods. */
	public volatile DlgRequestCompaniesInterface companiesDialog;

	public ExpressTestApp() {
		super("express", "XBRLInstanceExpress.properties");
		readProperties();
		JTabbedPane bottom = new JTabbedPane();
		bottom.addTab("Fact", getLargeTextField());
		bottom.addTab("Validation", getErrorsPanel(true));
		bottom.addTab("References", getReferencesPane());
		// Every new validation result brings the Validation tab to the front.
		addPropertyChangeListener("ValidationResultSet", e -> bottom.setSelectedComponent(getErrorsPanel(true)));
		JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, getInstanceDocumentPane(), bottom);
		split.setDividerLocation(370);
		// A resize weight of 1 gives all extra height to the report pane, so the bottom tabs keep
		// their size.
		split.setResizeWeight(1D);
		getContentPane().add(split, BorderLayout.CENTER);
		setSize(1000, 700);
		// Both actions use this frame as their data provider; the one built with true is the one
		// getSaveAsAction hands out.
		saveAction = new SaveInstanceAction(this, false);
		saveAsAction = new SaveInstanceAction(this, true);
		addPropertyChangeListener("InstanceSet", e -> {
			// On every report change the dimension processing state is dropped so it is rebuilt
			// later. The dimension handler and the labels then follow the new report's container,
			// or none when the new value is null.
			updateSelectedCompany();
			xdtProc = null;
			xdtInfosetConsumer = null;
			if (e.getNewValue() != null)
				findBOYMonthOnInstance();
			DimensionElementsHandler.setDTS(e.getNewValue() == null ? null : ((XBRLInstance) e.getNewValue()).getContainer());
			getLabelsProvider().setDTS(getDTS());
			MemberVisibilityService.getInstance().clear();
		});
		registerDTS_CreationEvents();
	}

	public SaveInstanceAction getSaveAction() {
		return saveAction;
	}

	public SaveInstanceAction getSaveAsAction() {
		return saveAsAction;
	}

	/** Opens the files as the Open item and the command line do, and waits for the end. */
	public void open(URI... uris) throws Exception {
		// Loads at log level OFF; openFinished receives the result.
		load(uris, Level.OFF, null, ComposeDTS.getDTSProperties(null, null, this), this::openFinished);
	}

	/** The New item after the taxonomy was chosen: loads it and asks for the entity and periods. */
	public void newReport(URI... uris) throws Exception {
		// The current report is dropped first, on the event thread and waited for, so that only
		// the taxonomy being loaded remains.
		SwingUtilities.invokeAndWait(() -> setInstance(null));
		load(uris, Level.OFF, null, ComposeDTS.getDTSProperties(null, null, this), this::newFinished);
	}

	/** InstanceExpress.ClsReceiveLoadingEventsNormal, the GUI steps. */
	private void openFinished(LoadDTSInThread ld, HasReceiveXBRLLoadingEvents.LoadingStatus status) {
		// Any failed load leaves no report open, not the previous one.
		if (status != HasReceiveXBRLLoadingEvents.LoadingStatus.LOADING_RESULT_SUCCESS) {
			setInstance(null);
			return;
		}
		XBRLDocument doc = ld.getDoc();
		// A load that yields a taxonomy and no instance opens no report.
		setInstance(doc instanceof XBRLInstance ? (XBRLInstance) doc : null);
		XBRLValidationReport errors = ld.getValidationReport();
		// When the load gave no report of its own, the DTS's report is shown instead, so discovery
		// findings still appear.
		if (errors == null && ld.getDts() != null)
			errors = ld.getDts().getValidationReport();
		showErrors(errors);
		// setInstance may add contexts, so the modified flag is cleared after it, and a report
		// just opened counts as unchanged.
		if (doc instanceof XBRLInstance)
			((XBRLInstance) doc).setModified(false);
	}

	/** InstanceExpress.ClsReceiveLoadingEventsNewInstance, the GUI steps. */
	private void newFinished(LoadDTSInThread ld, HasReceiveXBRLLoadingEvents.LoadingStatus status) {
		// Without a DTS there is nothing to build a report on.
		if (status != HasReceiveXBRLLoadingEvents.LoadingStatus.LOADING_RESULT_SUCCESS || ld.getDts() == null)
			return;
		XBRLInstance inst = null;
		XBRLValidationReport errors = null;
		try {
			XBRLDocument doc = ld.getDoc();
			errors = ld.getValidationReport();
			// When this throws XBRLValidationException, the catch below leaves inst null. The
			// steps after it then clear any report and still show the findings read above.
			errors.throwExceptions();
			if (doc instanceof XBRLInstance) {
				inst = (XBRLInstance) doc;
			} else {
				// A half-typed cell is cancelled before the company form takes over.
				cancelOrStopEdition(true);
				DlgRequestCompaniesInterface dlg = getDlgRequestCompanies(ld.getDts());
				companiesDialog = dlg;
				dlg.setVisible(true);
				// A status of -1 is the cancelled form: the method returns with no report made and
				// nothing else changed.
				if (dlg.getStatus() == -1)
					return;
				// The new report gets one context per period chosen, all sharing the entity built
				// from the scheme and identifier typed. A fiscal year gives four contexts, two
				// durations and two instants, as the tests read them back.
				inst = new XBRLInstance(ld.getDts());
				XBRLEntity entity = new XBRLEntity(ld.getDts(), dlg.getScheme(), dlg.getIdentifier(), null);
				for (XBRLPeriod period : dlg.getPeriods())
					inst.getInstanceRootNode().addContext(new XBRLContext(ld.getDts(), entity, period, null));
				getInstanceDocumentPane().setDateStep(dlg.getDateStep());
				dlg.clear();
			}
		} catch (XBRLValidationException e) {
			// the report is not made
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		// Also reached after a refused load, with inst null, so the pane empties and the findings
		// show.
		setInstance(inst);
		showErrors(errors);
		getInstanceDocumentPane().refresh();
	}

	/** InstanceExpress.setInstance. */
	@Override
	public void setInstance(XBRLInstance pInstance) {
		// Clearing the report also clears the findings shown.
		if (pInstance == null)
			showErrors(null);
		// The outgoing report and its DTS are cleared, and the pane is refreshed once with no
		// report so it lets go of its views of them. instance is then put back, so that old below
		// still names the outgoing report for the event.
		if (pInstance != instance && instance != null) {
			DTSContainer dts = instance.getContainer();
			instance.clear();
			dts.clear();
			XBRLInstance keep = instance;
			instance = null;
			getInstanceDocumentPane().refresh();
			instance = keep;
		}
		XBRLInstance old = instance;
		instance = pInstance;
		DTSContainer dts = instance == null ? null : instance.getContainer();
		getLabelsProvider().setDTS(dts);
		getColorProvider().setDTS(dts);
		if (instance != null) {
			// A report with no contexts goes to solveEmptyInstance and is dropped when that
			// returns null. Otherwise the company dialog's addMissingContexts is run on it.
			if (instance.getInstanceRootNode().getNumberOfContexts() == 0) {
				if (solveEmptyInstance(instance) == null)
					instance = null;
			} else {
				DlgRequestCompaniesInterface dlg = getDlgRequestCompanies(instance.getContainer());
				dlg.addMissingContexts(instance);
				dlg.clear();
			}
		}
		getInstanceDocumentPane().refresh();
		// The event always carries pInstance as its new value, even when an empty report was
		// dropped just above.
		firePropertyChange("InstanceSet", old, pInstance);
	}

	/** InstanceExpress.showErrors, without the message boxes of discovery failures. */
	@Override
	public void showErrors(XBRLValidationReport report) {
		XBRLValidationReport old = validationReport;
		// The same report again is ignored unless an extra report was set since the last call, and
		// two nulls in a row are ignored too.
		if (!extraReportSet && old != null && old.equals(report))
			return;
		if (old == null && report == null)
			return;
		extraReportSet = false;
		// A fresh report over the same container takes the main findings and then the extra ones,
		// so the panel shows both. validationReport keeps only the main report, which is what the
		// equality check above compares. For example, 2 main findings plus 1 extra shows 3.
		XBRLValidationReport report2 = report == null ? null : new XBRLValidationReport(report.getContainer());
		if (report2 != null)
			report2.merge(report);
		validationReport = report;
		if (report2 != null)
			report2.merge(extraReport);
		getErrorsPanel(false).updateReport(report2);
		firePropertyChange("ValidationResultSet", old, report2);
	}

	@Override
	public void setExtraErrorsReport(XBRLValidationReport report) {
		extraReport = report;
		extraReportSet = true;
	}

	/** Options &gt; Change company identifier, as InstanceExpress adds it. */
	public JMenuItem changeCompanyIdentifierItem() {
		return getOptionsChangeCompanyIdentifierMenuItem();
	}

	/** The errors panel of the bottom tabs. */
	public com.elbeno.xbrl.uitools.errors.JErrorsPanel errorsPanel() {
		return getErrorsPanel(false);
	}

	/** Asks to save unsaved changes before running the step, as Open, New, Close and Exit do. */
	public void whenSaved(Runnable step) {
		// Goes by the pane's modified flag. With changes, the save prompt decides: the tests see
		// the step run after No, and after the save on Yes.
		if (getInstanceDocumentPane().getInstanceModifiedFlag())
			askToSaveChanges(saveAction, step);
		else
			step.run();
	}

	@Override
	public InstanceDocumentPane getInstanceDocumentPane() {
		if (idViewer == null)
			idViewer = new InstanceDocumentPane(this, this, this, true, this, null);
		return idViewer;
	}

	@Override
	protected void propertiesToApplicationVariables() {
		propertiesToLangs();
		propertiesToScheme();
		propertiesToBoyMonth();
		propertiesToDefaultUnit();
	}

	@Override
	protected void updatePanesInSwingThread() {
		getInstanceDocumentPane().update();
	}

	@Override
	public void cancelOrStopEdition(boolean cancel) {
		// Only an open cell editor is touched: cancel drops the typed text, otherwise it is
		// committed.
		if (getInstanceDocumentPane().isEditing()) {
			if (cancel)
				getInstanceDocumentPane().cancelEditing();
			else
				getInstanceDocumentPane().stopEditing();
		}
	}

	@Override
	public boolean isAutoCalculationSelected() {
		return AutoSumAction.checkAppAutoSum();
	}

	/** The validation mode InstanceExpress starts with. */
	@Override
	public boolean isAutomaticValidationMode() {
		return true;
	}

	@Override
	public XBRLAssertionResult getUserSelectedAssertionResult() {
		return getErrorsPanel(false).getUserSelectedAssertionResult();
	}

	@Override
	public XBRLInconsistency getUserSelectedInconsistency() {
		return getErrorsPanel(false).getUserSelectedInconsistency();
	}

	// ---- the interfaces of the actions, as InstanceExpress answers them

	@Override
	public String getPreferredReportExtension() {
		return ".xbrl";
	}

	@Override
	public void addMRU(String name, URI[] uris) {
		for (URI u : uris)
			saved.add(u);
	}

	@Override
	public void preCreateDTS() {
		// preCreateDTS and postCreateDTS bracket the creation of a DTS by raising and then
		// lowering bRegisterDTSEventsGate.
		bRegisterDTSEventsGate = true;
	}

	@Override
	public void postCreateDTS() {
		bRegisterDTSEventsGate = false;
	}

	@Override
	public boolean getExportValidationReportMode() {
		// Exported validation reports always ask for extra information, which is the entry point
		// description of the current DTS, or null when there is none.
		return true;
	}

	@Override
	public String[] getExportValidationReportAdditionalInformation() {
		DTSContainer dts = getDTS();
		return dts == null ? null : dts.getInformationAboutEntryPoint();
	}
}

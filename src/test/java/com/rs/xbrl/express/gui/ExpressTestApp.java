package com.rs.xbrl.express.gui;

import com.elbeno.xbrl.dts.InstanceExplorer;
import com.elbeno.xbrl.dts.MemberVisibilityService;
import com.elbeno.xbrl.dts.SchemesProvider;
import com.elbeno.xbrl.dts.TypedDimensionsDomainController;
import com.elbeno.xbrl.gui.basic.AppContext;
import com.elbeno.xbrl.gui.interfaces.HasErrorsHandler;
import com.elbeno.xbrl.gui.interfaces.HasReceiveXBRLLoadingEvents;
import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.XBRLDocument;
import com.elbeno.xbrl.om.XBRLValidationReport;
import com.elbeno.xbrl.om.errors.XBRLAssertionResult;
import com.elbeno.xbrl.om.errors.XBRLInconsistency;
import com.elbeno.xbrl.om.errors.XBRLValidationException;
import com.elbeno.xbrl.om.instance.XBRLContext;
import com.elbeno.xbrl.om.instance.XBRLEntity;
import com.elbeno.xbrl.om.instance.XBRLFact;
import com.elbeno.xbrl.om.instance.XBRLInstance;
import com.elbeno.xbrl.om.instance.XBRLPeriod;
import com.elbeno.xbrl.om.taxonomy.XBRLRoleType;
import com.elbeno.xbrl.uitools.ComposeDTS;
import com.elbeno.xbrl.util.LoadDTSInThread;
import com.rs.xbrl.common.gui.AutoSumAction;
import com.rs.xbrl.common.gui.CalculationPane;
import com.rs.xbrl.common.gui.ColorProviderImplSerializable;
import com.rs.xbrl.common.gui.ConceptDataPanelInterface;
import com.rs.xbrl.common.gui.ConceptResourceInstanceListInterface;
import com.rs.xbrl.common.gui.DimensionElementsHandler;
import com.rs.xbrl.common.gui.DimensionsPane;
import com.rs.xbrl.common.gui.DlgRequestCompaniesInterface;
import com.rs.xbrl.common.gui.GuiApplication;
import com.rs.xbrl.common.gui.InstanceDocumentPane;
import com.rs.xbrl.common.gui.InstancePaneDataProvider;
import com.rs.xbrl.common.gui.LabelsPaneInterface;
import com.rs.xbrl.common.gui.LocalConceptDataPanel;
import com.rs.xbrl.common.gui.LocalConceptResourceInstanceListPanel;
import com.rs.xbrl.common.gui.LocalLabelsDataPanel;
import com.rs.xbrl.common.gui.NewInstanceFromTemplate;
import com.rs.xbrl.common.gui.PresentationPane;
import com.rs.xbrl.common.gui.ReferencesPane;
import com.rs.xbrl.common.gui.SaveInstanceAction;
import com.rs.xbrl.common.gui.TabbedPane;
import com.rs.xbrl.common.gui.TuplePane;
import com.rs.xbrl.common.gui.ValidateXBRLAction;
import com.rs.xbrl.common.gui.XBRLFactDimensionalSpaceViewerInterface;
import com.rs.xbrl.instance.XBRLFactDimensionalSpaceViewer2009;
import com.rs.xbrl.instance.XBRLLargeTextField;
import com.rs.xbrl.validator.GenerateExcelReportAction;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Image;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.Action;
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
public class ExpressTestApp extends GuiApplication implements SaveInstanceAction.SaveInstanceDataProviderInterface,
		NewInstanceFromTemplate.NewInstanceFromTemplateInterface, ValidateXBRLAction.HasValidationInterface,
		AutoSumAction.HasAutoSumInterface, GenerateExcelReportAction.HasGenerateExcelReport {

	private InstanceDocumentPane idViewer;
	private XBRLLargeTextField largeTextField;
	private ReferencesPane referencesPane;
	private TypedDimensionsDomainController typedController;
	private XBRLFactDimensionalSpaceViewer2009 spaceViewer;
	private final Properties processorProperties = new Properties();
	private static LocalConceptDataPanel cdp = new LocalConceptDataPanel();
	private static LocalLabelsDataPanel llp = new LocalLabelsDataPanel();
	private static LocalConceptResourceInstanceListPanel cli = new LocalConceptResourceInstanceListPanel();
	private final SaveInstanceAction saveAction;
	private final SaveInstanceAction saveAsAction;
	/** The files saved (InstanceExpress adds them to its recent files). */
	public final List<URI> saved = new ArrayList<>();
	private XBRLValidationReport extraReport;
	private boolean extraReportSet;
	/** What the new-report step shows for the entity and periods. */
	public volatile DlgRequestCompaniesInterface companiesDialog;

	public ExpressTestApp() {
		AppContext.setApplication(this);
		setPropertiesFileName("XBRLInstanceExpress.properties");
		readProperties();
		JTabbedPane bottom = new JTabbedPane();
		bottom.addTab("Fact", getLargeTextField());
		bottom.addTab("Validation", getErrorsPanel(true));
		bottom.addTab("References", getReferencesPane());
		addPropertyChangeListener("ValidationResultSet", e -> bottom.setSelectedComponent(getErrorsPanel(true)));
		JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, getInstanceDocumentPane(), bottom);
		split.setDividerLocation(370);
		split.setResizeWeight(1D);
		getContentPane().add(split, BorderLayout.CENTER);
		setSize(1000, 700);
		saveAction = new SaveInstanceAction(this, false);
		saveAsAction = new SaveInstanceAction(this, true);
		addPropertyChangeListener("InstanceSet", e -> {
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
		load(uris, this::openFinished);
	}

	/** The New item after the taxonomy was chosen: loads it and asks for the entity and periods. */
	public void newReport(URI... uris) throws Exception {
		SwingUtilities.invokeAndWait(() -> setInstance(null));
		load(uris, this::newFinished);
	}

	private void load(URI[] uris, java.util.function.BiConsumer<LoadDTSInThread, HasReceiveXBRLLoadingEvents.LoadingStatus> finish)
			throws Exception {
		Properties props = ComposeDTS.getDTSProperties(null, null, this);
		Object done = new Object();
		boolean[] finished = { false };
		HasReceiveXBRLLoadingEvents next = new HasReceiveXBRLLoadingEvents() {
			@Override
			public void dtsCreated(DTSContainer dts) {
			}

			@Override
			public void loadingFinished(LoadDTSInThread ld, LoadingStatus status) {
				try {
					SwingUtilities.invokeAndWait(() -> finish.accept(ld, status));
				} catch (Exception e) {
					throw new IllegalStateException(e);
				} finally {
					synchronized (done) {
						finished[0] = true;
						done.notifyAll();
					}
				}
			}
		};
		bRegisterDTSEventsGate = true;
		Thread t;
		try {
			t = new Thread(new LoadDTSInThread(uris, false, false, false, false, null, Level.OFF, null, this, next, props, null), "LoadingDTS");
		} finally {
			bRegisterDTSEventsGate = false;
		}
		t.setDaemon(true);
		t.start();
		synchronized (done) {
			while (!finished[0])
				done.wait(60000);
		}
	}

	/** InstanceExpress.ClsReceiveLoadingEventsNormal, the GUI steps. */
	private void openFinished(LoadDTSInThread ld, HasReceiveXBRLLoadingEvents.LoadingStatus status) {
		if (status != HasReceiveXBRLLoadingEvents.LoadingStatus.LOADING_RESULT_SUCCESS) {
			setInstance(null);
			return;
		}
		XBRLDocument doc = ld.getDoc();
		setInstance(doc instanceof XBRLInstance ? (XBRLInstance) doc : null);
		XBRLValidationReport errors = ld.getValidationReport();
		if (errors == null && ld.getDts() != null)
			errors = ld.getDts().getValidationReport();
		showErrors(errors);
		if (doc instanceof XBRLInstance)
			((XBRLInstance) doc).setModified(false);
	}

	/** InstanceExpress.ClsReceiveLoadingEventsNewInstance, the GUI steps. */
	private void newFinished(LoadDTSInThread ld, HasReceiveXBRLLoadingEvents.LoadingStatus status) {
		if (status != HasReceiveXBRLLoadingEvents.LoadingStatus.LOADING_RESULT_SUCCESS || ld.getDts() == null)
			return;
		XBRLInstance inst = null;
		XBRLValidationReport errors = null;
		try {
			XBRLDocument doc = ld.getDoc();
			errors = ld.getValidationReport();
			errors.throwExceptions();
			if (doc instanceof XBRLInstance) {
				inst = (XBRLInstance) doc;
			} else {
				cancelOrStopEdition(true);
				DlgRequestCompaniesInterface dlg = getDlgRequestCompanies(ld.getDts());
				companiesDialog = dlg;
				dlg.setVisible(true);
				if (dlg.getStatus() == -1)
					return;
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
		setInstance(inst);
		showErrors(errors);
		getInstanceDocumentPane().refresh();
	}

	/** InstanceExpress.setInstance. */
	@Override
	public void setInstance(XBRLInstance pInstance) {
		if (pInstance == null)
			showErrors(null);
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
		firePropertyChange("InstanceSet", old, pInstance);
	}

	/** InstanceExpress.showErrors, without the message boxes of discovery failures. */
	@Override
	public void showErrors(XBRLValidationReport report) {
		XBRLValidationReport old = validationReport;
		if (!extraReportSet && old != null && old.equals(report))
			return;
		if (old == null && report == null)
			return;
		extraReportSet = false;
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
		if (getInstanceDocumentPane().getInstanceModifiedFlag())
			askToSaveChanges(saveAction, step);
		else
			step.run();
	}

	@Override
	public XBRLValidationReport getValidationReport() {
		return validationReport;
	}

	@Override
	public DTSContainer getDTS() {
		return instance == null ? null : instance.getContainer();
	}

	@Override
	public InstanceDocumentPane getInstanceDocumentPane() {
		if (idViewer == null)
			idViewer = new InstanceDocumentPane(this, this, this, true, this, null);
		return idViewer;
	}

	@Override
	public XBRLLargeTextField getLargeTextField() {
		if (largeTextField == null)
			largeTextField = new XBRLLargeTextField();
		return largeTextField;
	}

	@Override
	public TypedDimensionsDomainController getTypedDimensionsController() {
		if (typedController == null) {
			typedController = new TypedDimensionsDomainController(getDTS());
			InstanceExplorer.addInstanceExplorerListener(typedController);
		}
		return typedController;
	}

	@Override
	public XBRLFactDimensionalSpaceViewerInterface getXBRLFactDimensionalSpaceEditor() {
		if (spaceViewer == null)
			spaceViewer = new XBRLFactDimensionalSpaceViewer2009(this, getTypedDimensionsController());
		return spaceViewer;
	}

	@Override
	protected void disableOrEnable(Boolean enable) {
	}

	@Override
	protected void createDefaultProperties() {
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
	public Properties getProcessorProperties() {
		return processorProperties;
	}

	@Override
	public boolean isNegatedLabelsHonored() {
		return true;
	}

	@Override
	public int getDefaultCellWidth() {
		return 120;
	}

	@Override
	public void cancelOrStopEdition(boolean cancel) {
		if (getInstanceDocumentPane().isEditing()) {
			if (cancel)
				getInstanceDocumentPane().cancelEditing();
			else
				getInstanceDocumentPane().stopEditing();
		}
	}

	@Override
	public TabbedPane getSelectedPane() {
		return getInstanceDocumentPane();
	}

	@Override
	public ConceptResourceInstanceListInterface getDTSPanel() {
		return cli;
	}

	@Override
	public ConceptDataPanelInterface getConceptsPanel() {
		return cdp;
	}

	@Override
	public LabelsPaneInterface getLabelPane() {
		return llp;
	}

	@Override
	public DimensionsPane getDimensionsPane() {
		return null;
	}

	@Override
	public ReferencesPane getReferencesPane() {
		if (referencesPane == null)
			referencesPane = new ReferencesPane(this);
		return referencesPane;
	}

	@Override
	public TuplePane getTuplePane() {
		return null;
	}

	@Override
	public PresentationPane getPresentationPane() {
		return null;
	}

	@Override
	public CalculationPane getCalculationPane() {
		return null;
	}

	@Override
	public SchemesProvider getSchemesProvider() {
		return this;
	}

	@Override
	public ColorProviderImplSerializable getPermanentColorProvider() {
		return new ColorProviderImplSerializable();
	}

	@Override
	public boolean isDimensionsPaneVisible() {
		return false;
	}

	@Override
	public boolean isLabelsPaneVisible() {
		return false;
	}

	@Override
	public boolean isReferencesPaneVisible() {
		return false;
	}

	@Override
	public boolean isTuplePaneVisible() {
		return false;
	}

	@Override
	public boolean isInstancePaneVisible() {
		return true;
	}

	@Override
	public boolean isUseGenericLabelsForRoles() {
		return true;
	}

	@Override
	public boolean isUseColorizedTaxonomies() {
		return false;
	}

	@Override
	public boolean isShowDefaultValues() {
		return false;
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
	public void setSelectedPane(Component component) {
	}

	@Override
	public void setSelectedRole(XBRLRoleType role) {
	}

	@Override
	public Action getCreateInstanceAction() {
		return null;
	}

	@Override
	public XBRLAssertionResult getUserSelectedAssertionResult() {
		return getErrorsPanel(false).getUserSelectedAssertionResult();
	}

	@Override
	public XBRLInconsistency getUserSelectedInconsistency() {
		return getErrorsPanel(false).getUserSelectedInconsistency();
	}

	@Override
	public XBRLFact getUserSelectedSearchFact() {
		return null;
	}

	@Override
	public String getApplicationName() {
		return "express";
	}

	@Override
	public String getApplicationNameShort() {
		return "express";
	}

	@Override
	public Image getApplicationImage() {
		return null;
	}

	// ---- the interfaces of the actions, as InstanceExpress answers them

	@Override
	public HasErrorsHandler getErrorsHandler() {
		return this;
	}

	@Override
	public InstancePaneDataProvider getInstancePanedataProvider() {
		return this;
	}

	@Override
	public String getPreferredReportExtension() {
		return ".xbrl";
	}

	@Override
	public boolean getSaveAbsoluteRelativeUserPreference() {
		return true;
	}

	@Override
	public void addMRU(String name, URI[] uris) {
		for (URI u : uris)
			saved.add(u);
	}

	@Override
	public void preCreateDTS() {
		bRegisterDTSEventsGate = true;
	}

	@Override
	public void postCreateDTS() {
		bRegisterDTSEventsGate = false;
	}

	@Override
	public boolean getExportValidationReportMode() {
		return true;
	}

	@Override
	public String[] getExportValidationReportAdditionalInformation() {
		DTSContainer dts = getDTS();
		return dts == null ? null : dts.getInformationAboutEntryPoint();
	}
}

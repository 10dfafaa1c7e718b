/*
 * A base GuiApplication for test programs that answers the application's callbacks with fixed
 * values, nulls or helpers built on first use, so the shared GUI code can run without a real
 * program's panes and settings. The constructor registers the instance with AppContext before
 * anything else happens. The large text field, the typed-dimensions controller, the space viewer
 * and the references pane are each built on the first call and then reused. load starts a DTS load
 * on its own daemon thread and blocks the caller until the finish step has run on the event
 * thread.
 */
package com.rs.xbrl.testing;

import java.awt.Component;
import java.awt.Image;
import java.net.URI;
import java.util.Properties;
import java.util.function.BiConsumer;

import javax.swing.Action;
import javax.swing.SwingUtilities;

import org.apache.logging.log4j.Level;

import com.elbeno.xbrl.dts.InstanceExplorer;
import com.elbeno.xbrl.dts.SchemesProvider;
import com.elbeno.xbrl.dts.TypedDimensionsDomainController;
import com.elbeno.xbrl.gui.basic.AppContext;
import com.elbeno.xbrl.gui.interfaces.DTSLoadingBarInterface;
import com.elbeno.xbrl.gui.interfaces.HasErrorsHandler;
import com.elbeno.xbrl.gui.interfaces.HasReceiveXBRLLoadingEvents;
import com.elbeno.xbrl.mapper.source.ExcelDataSource;
import com.elbeno.xbrl.mapper.source.MapeableDataSource;
import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.XBRLValidationReport;
import com.elbeno.xbrl.om.errors.XBRLAssertionResult;
import com.elbeno.xbrl.om.errors.XBRLInconsistency;
import com.elbeno.xbrl.om.instance.XBRLFact;
import com.elbeno.xbrl.om.taxonomy.XBRLRoleType;
import com.elbeno.xbrl.util.LoadDTSInThread;
import com.rs.xbrl.common.gui.CalculationPane;
import com.rs.xbrl.common.gui.ColorProviderImplSerializable;
import com.rs.xbrl.common.gui.ConceptDataPanelInterface;
import com.rs.xbrl.common.gui.ConceptResourceInstanceListInterface;
import com.rs.xbrl.common.gui.DimensionsPane;
import com.rs.xbrl.common.gui.GuiApplication;
import com.rs.xbrl.common.gui.InstancePaneDataProvider;
import com.rs.xbrl.common.gui.LabelsPaneInterface;
import com.rs.xbrl.common.gui.LocalConceptDataPanel;
import com.rs.xbrl.common.gui.LocalConceptResourceInstanceListPanel;
import com.rs.xbrl.common.gui.LocalLabelsDataPanel;
import com.rs.xbrl.common.gui.PresentationPane;
import com.rs.xbrl.common.gui.ReferencesPane;
import com.rs.xbrl.common.gui.TabbedPane;
import com.rs.xbrl.common.gui.TuplePane;
import com.rs.xbrl.common.gui.XBRLFactDimensionalSpaceViewerInterface;
import com.rs.xbrl.instance.XBRLFactDimensionalSpaceViewer2009;
import com.rs.xbrl.instance.XBRLLargeTextField;

/**
 * What the test apps share: GuiApplication with its abstract methods filled as InstanceViewer,
 * InstanceExpress and XBRLizer fill them alike, by default as the one-report programs do (the
 * report pane only, no concept, label or list panes shown). Each subclass fills the rest as its
 * program does. It checks no licence and grants none.
 */
@SuppressWarnings("serial")
public abstract class TestApp extends GuiApplication {

	/**
	 * The same value is returned as both the long and the short application name.
	 */
	private final String name;
	/**
	 * Starts empty. getProcessorProperties always returns this one object, so changes callers make
	 * to it last as long as the app.
	 */
	private final Properties processorProperties = new Properties();
	private XBRLLargeTextField largeTextField;
	private TypedDimensionsDomainController typedController;
	private XBRLFactDimensionalSpaceViewer2009 spaceViewer;
	private ReferencesPane referencesPane;
	/**
	 * These panels are built with the app and handed out by getConceptsPanel, getLabelPane and
	 * getDTSPanel, although the visibility answers keep them from being shown.
	 */
	private final LocalConceptDataPanel cdp = new LocalConceptDataPanel();
	private final LocalLabelsDataPanel llp = new LocalLabelsDataPanel();
	private final LocalConceptResourceInstanceListPanel cli = new LocalConceptResourceInstanceListPanel();

	/** Makes the app the application and names its properties file, as the programs start. */
	protected TestApp(String name, String propertiesFileName) {
		this.name = name;
		// The subclass constructor has not run yet at this point, so subclass fields are still
		// unset if other code reaches this app through AppContext during construction.
		AppContext.setApplication(this);
		setPropertiesFileName(propertiesFileName);
	}

	/**
	 * Loads the URIs in a "LoadingDTS" thread as the programs' open actions do (registering the
	 * events of the DTS made meanwhile), runs the finish step in the Swing thread and waits for it.
	 */
	protected void load(URI[] uris, Level level, DTSLoadingBarInterface bar, Properties props,
			BiConsumer<LoadDTSInThread, HasReceiveXBRLLoadingEvents.LoadingStatus> finish) throws Exception {
		// done is the monitor the loading thread signals. The finished flag covers a signal sent
		// before the caller starts waiting, and spurious wakeups.
		Object done = new Object();
		boolean[] finished = { false };
		HasReceiveXBRLLoadingEvents next = new HasReceiveXBRLLoadingEvents() {
			@Override
			public void dtsCreated(DTSContainer dts) {
			}

			@Override
			public void loadingFinished(LoadDTSInThread ld, LoadingStatus status) {
				// Runs finish on the event thread and waits for it, so the caller is only released
				// after the finish step is done. The finally releases the caller even when finish
				// throws. The exception is then rethrown on the loading thread and never reaches
				// the caller of load.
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
		// The gate is set only while the LoadDTSInThread is constructed. The finally clears it
		// even if that constructor throws, so it is not left set.
		bRegisterDTSEventsGate = true;
		Thread t;
		try {
			// this is passed as the application, next receives the loading events, and props and
			// level are passed through unchanged.
			t = new Thread(new LoadDTSInThread(uris, false, false, false, false, null, level, bar, this, next, props, null), "LoadingDTS");
		} finally {
			bRegisterDTSEventsGate = false;
		}
		// A daemon thread, so a load that never ends does not keep the JVM running.
		t.setDaemon(true);
		t.start();
		synchronized (done) {
			// The 60-second timeout only makes the loop recheck the flag. The caller keeps waiting
			// until loadingFinished sets it.
			while (!finished[0])
				done.wait(60000);
		}
	}

	@Override
	public XBRLValidationReport getValidationReport() {
		return validationReport;
	}

	@Override
	public DTSContainer getDTS() {
		// Null while no instance document is open; otherwise the container of that instance.
		return instance == null ? null : instance.getContainer();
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
			// Captures the DTS at the first call and is not rebuilt when the instance changes
			// later. It is registered as an InstanceExplorer listener only once, here.
			typedController = new TypedDimensionsDomainController(getDTS());
			InstanceExplorer.addInstanceExplorerListener(typedController);
		}
		return typedController;
	}

	@Override
	public XBRLFactDimensionalSpaceViewerInterface getXBRLFactDimensionalSpaceEditor() {
		// Built with the typed-dimensions controller, which it creates first if needed.
		if (spaceViewer == null)
			spaceViewer = new XBRLFactDimensionalSpaceViewer2009(this, getTypedDimensionsController());
		return spaceViewer;
	}

	/**
	 * The three no-ops mean no default properties are created and no properties are copied into
	 * application variables, so those variables keep whatever GuiApplication starts them with.
	 */
	@Override
	protected void disableOrEnable(Boolean enable) {
	}

	@Override
	protected void createDefaultProperties() {
	}

	@Override
	protected void propertiesToApplicationVariables() {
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
	}

	@Override
	public TabbedPane getSelectedPane() {
		// Always the instance document pane; setSelectedPane ignores its argument, so this never
		// changes.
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
		// This pane and the tuple, presentation and calculation panes are null. Callers have to
		// cope with null, and the matching is...Visible answers report them as hidden.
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
		// Returning this for the SchemesProvider type means GuiApplication already implements that
		// interface.
		return this;
	}

	@Override
	public ColorProviderImplSerializable getPermanentColorProvider() {
		// A new provider on each call, so no colour state carries from one call to the next.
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
		return false;
	}

	@Override
	public boolean isAutomaticValidationMode() {
		return false;
	}

	@Override
	public void setSelectedPane(Component component) {
	}

	@Override
	public void setSelectedRole(XBRLRoleType role) {
	}

	@Override
	public void setExtraErrorsReport(XBRLValidationReport report) {
	}

	@Override
	public Action getCreateInstanceAction() {
		return null;
	}

	/** The data source of a map, as InstanceViewer and InstanceExpress give it. */
	public MapeableDataSource getHasAddMapDataSource(URI uri) {
		// A new ExcelDataSource is made for each call, with the map's URI as its configuration
		// file; nothing is cached.
		ExcelDataSource source = new ExcelDataSource();
		source.setConfigFile(uri);
		return source;
	}

	@Override
	public XBRLAssertionResult getUserSelectedAssertionResult() {
		return null;
	}

	@Override
	public XBRLInconsistency getUserSelectedInconsistency() {
		return null;
	}

	@Override
	public XBRLFact getUserSelectedSearchFact() {
		return null;
	}

	@Override
	public String getApplicationName() {
		return name;
	}

	@Override
	public String getApplicationNameShort() {
		return name;
	}

	@Override
	public Image getApplicationImage() {
		return null;
	}

	// ---- the answers of the programs that save reports (SaveInstanceAction's data provider)

	public HasErrorsHandler getErrorsHandler() {
		// The app also serves as its own errors handler and instance-pane data provider, as these
		// return types require of GuiApplication.
		return this;
	}

	public InstancePaneDataProvider getInstancePanedataProvider() {
		return this;
	}

	public boolean getSaveAbsoluteRelativeUserPreference() {
		return true;
	}
}

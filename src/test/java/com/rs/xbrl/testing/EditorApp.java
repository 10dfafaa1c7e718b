/*
 * Stands in for XBRLizer's main window in tests. It builds the editor's panes, puts them in a tab
 * pane, and implements the provider interfaces the panes call back into, answering with fixed
 * values or the test's own fields. open loads files through the inherited load with a callback
 * that calls setDTS, which fires DTSSet and InstanceSet and refreshes every pane; a DTSSet
 * listener also updates the DTS list panel. Each pane is created lazily by its getter and kept in
 * a field, so every caller shares one instance of it.
 */
package com.rs.xbrl.testing;

import java.awt.Component;
import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import com.elbeno.xbrl.dts.TypedDimensionsDomainController;
import com.elbeno.xbrl.gui.interfaces.HasDateOptions;
import com.elbeno.xbrl.gui.interfaces.HasReceiveXBRLLoadingEvents;
import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.XBRLValidationReport;
import com.elbeno.xbrl.om.instance.XBRLFact;
import com.elbeno.xbrl.om.instance.XBRLInstance;
import com.rs.xbrl.common.gui.JTabbedPaneIconsLeft;
import com.rs.xbrl.common.gui.CalculationPane;
import com.rs.xbrl.common.gui.CalculationPaneDataProvider;
import com.rs.xbrl.common.gui.ColorProviderImplSerializable;
import com.rs.xbrl.common.gui.ConceptDataPanel;
import com.rs.xbrl.common.gui.DTSPane;
import com.rs.xbrl.common.gui.DimensionsPane;
import com.rs.xbrl.common.gui.InstanceDocumentPane;
import com.rs.xbrl.common.gui.LabelsProviderLucene;
import com.rs.xbrl.common.gui.ListFact;
import com.rs.xbrl.common.gui.LabelsPane;
import com.rs.xbrl.common.gui.MainPaneList;
import com.rs.xbrl.common.gui.PresentationPane;
import com.rs.xbrl.common.gui.PresentationPaneDataProvider;
import com.rs.xbrl.common.gui.SaveInstanceAction;
import com.rs.xbrl.common.gui.TabbedPane;
import com.rs.xbrl.common.gui.TablePane;
import com.rs.xbrl.common.gui.TuplePane;
import com.rs.xbrl.common.gui.search.HasSearch;
import com.rs.xbrl.common.gui.search.SearchResultsTable;

/**
 * The taxonomy editor's panes as XBRLizer builds them, in a GuiApplication that fills only what
 * the editor fills itself; it grants no licence (the editor's EDIT check is never passed). A DTS
 * is opened through LoadDTSInThread, as the editor's open action does.
 */
public class EditorApp extends TestApp implements PresentationPaneDataProvider, CalculationPaneDataProvider,
		HasDateOptions, HasSearch, SaveInstanceAction.SaveInstanceDataProviderInterface {

	private static final long serialVersionUID = 1L;

	/** The shared test data folder. */
	public static final File DATA = new File("src/test/resources/xbrl").getAbsoluteFile();

	private DTSContainer dts;
	private PresentationPane presentationPane;
	private CalculationPane calculationPane;
	private LabelsPane labelPane;
	private DimensionsPane dimensionsPane;
	private TuplePane tuplePane;
	private DTSPane dtsPane;
	private TablePane tablePane;
	private InstanceDocumentPane instancePane;
	private MainPaneList dtsPanel;
	private ConceptDataPanel conceptsPanel;
	private JTabbedPaneIconsLeft tabs;
	private TypedDimensionsDomainController typedController;
	private SearchResultsTable searchResults;
	/** The extension saved reports get, as the storage options set it. */
	public String preferredExtension = ".xbrl";
	/** The popup items the editor's presentation popup adds; a test may fill it. */
	public final List<JPopupMenu> popups = new ArrayList<>();

	public EditorApp() {
		super("EditorApp", "EditorApp.properties");
		readProperties();
		getPresentationPane();
		getCalculationPane();
		getLabelPane();
		getReferencesPane();
		getDimensionsPane();
		getTuplePane();
		// tabs is assigned only after the panes exist; until then the visibility checks below
		// answer false.
		tabs = new JTabbedPaneIconsLeft();
		// Each tab is titled with the pane's simple class name, such as "PresentationPane", and
		// holds the pane itself, so the selected component can be compared with the pane fields.
		for (TabbedPane p : new TabbedPane[] { presentationPane, calculationPane, labelPane, getReferencesPane(), dimensionsPane,
				tuplePane, getDTSPane(), getTablePane(), getInstanceDocumentPane() })
			tabs.addTab(p.getClass().getSimpleName(), p.getIcon(), (Component) p);
		addPropertyChangeListener("DTSSet", e -> getDTSPanel().update());
		getConceptsPanel();
		registerDTS_CreationEvents();
	}

	/**
	 * Opens the files as one DTS the way the editor's open action does (the processor properties
	 * go to the container), and waits for it.
	 */
	public void open(File... files) throws Exception {
		URI[] uris = new URI[files.length];
		for (int i = 0; i < files.length; i++)
			uris[i] = files[i].toURI();
		Properties props = new Properties();
		props.putAll(getProcessorProperties());
		// The callback takes the loaded DTS on success and the DTS with errors otherwise. It uses
		// the loader's validation report and falls back to the container's report when the loader
		// has none.
		load(uris, null, getLoadingBar(), props, (t, status) -> {
			DTSContainer c = status == HasReceiveXBRLLoadingEvents.LoadingStatus.LOADING_RESULT_SUCCESS ? t.getDts() : t.getDTSWithErrors();
			XBRLValidationReport report = t.getValidationReport() == null && c != null ? c.getValidationReport() : t.getValidationReport();
			// The loaded document becomes the current instance only when it is an XBRLInstance; a
			// taxonomy load leaves no instance.
			setDTS(c, t.getDoc() instanceof XBRLInstance ? (XBRLInstance) t.getDoc() : null);
			showErrors(report);
		});
		// Waits until the events queued on the event thread before this point have run.
		// invokeAndWait throws if it is called from the event thread, so open must be called from
		// the test thread.
		SwingUtilities.invokeAndWait(() -> { });
		// the DTS graph is laid out before the test goes on (a refresh while that runs races it)
		getDTSPane().waitUntilUpdateEnds();
	}

	/** Sets the DTS and its report as XBRLizer.setDTS does: DTSSet, then the instance, then the panes. */
	public void setDTS(DTSContainer c, XBRLInstance report) {
		DTSContainer old = dts;
		dts = c;
		xdtProc = null;
		xdtInfosetConsumer = null;
		// firePropertyChange sends nothing when old and new are equal and not null. So setting the
		// same container again fires no DTSSet, while the panes below are still refreshed.
		firePropertyChange("DTSSet", old, c);
		XBRLInstance oldInstance = instance;
		instance = report;
		// InstanceSet fires after DTSSet, so its listeners already see the new container.
		firePropertyChange("InstanceSet", oldInstance, report);
		updatePanesInSwingThread();
	}

	public void setInstance(XBRLInstance report) {
		// A null report keeps the current container and only clears the instance; otherwise the
		// container switches to the report's own.
		setDTS(report == null ? dts : report.getContainer(), report);
	}

	@Override
	protected void updatePanesInSwingThread() {
		// Runs on the calling thread and refreshes every tab that is a TabbedPane, not only the
		// selected one.
		getDTSPanel().update();
		for (Component c : tabs.getComponents())
			if (c instanceof TabbedPane)
				((TabbedPane) c).refresh();
	}

	public JTabbedPaneIconsLeft getTabs() {
		return tabs;
	}

	@Override
	public DTSContainer getDTS() {
		return dts;
	}

	@Override
	public MainPaneList getDTSPanel() {
		if (dtsPanel == null)
			dtsPanel = new MainPaneList(this, getLabelsProvider());
		return dtsPanel;
	}

	@Override
	public ConceptDataPanel getConceptsPanel() {
		if (conceptsPanel == null) {
			conceptsPanel = new ConceptDataPanel(this);
			// The concepts panel follows the DTS list's visibleElement: a concept or a resource is
			// shown, and anything else, including null, clears the panel.
			getDTSPanel().addPropertyChangeListener("visibleElement", e -> {
				Object o = e.getNewValue();
				if (o instanceof com.elbeno.xbrl.om.taxonomy.XMLElementDefinition)
					conceptsPanel.setItem((com.elbeno.xbrl.om.taxonomy.XMLElementDefinition) o);
				else if (o instanceof com.elbeno.xbrl.om.exLinks.XBRLResource)
					conceptsPanel.setResource((com.elbeno.xbrl.om.exLinks.XBRLResource) o);
				else
					conceptsPanel.setItem(null);
			});
		}
		return conceptsPanel;
	}

	@Override
	public PresentationPane getPresentationPane() {
		if (presentationPane == null)
			presentationPane = new PresentationPane(this, getLabelsProvider());
		return presentationPane;
	}

	@Override
	public CalculationPane getCalculationPane() {
		if (calculationPane == null)
			calculationPane = new CalculationPane(this, getLabelsProvider());
		return calculationPane;
	}

	@Override
	public LabelsPane getLabelPane() {
		if (labelPane == null)
			labelPane = new LabelsPane(this);
		return labelPane;
	}

	@Override
	public DimensionsPane getDimensionsPane() {
		if (dimensionsPane == null)
			dimensionsPane = new DimensionsPane(this);
		return dimensionsPane;
	}

	@Override
	public TuplePane getTuplePane() {
		if (tuplePane == null)
			tuplePane = new TuplePane(this);
		return tuplePane;
	}

	public DTSPane getDTSPane() {
		if (dtsPane == null)
			dtsPane = new DTSPane(this);
		return dtsPane;
	}

	public TablePane getTablePane() {
		if (tablePane == null)
			tablePane = new TablePane(this);
		return tablePane;
	}

	@Override
	public InstanceDocumentPane getInstanceDocumentPane() {
		if (instancePane == null)
			instancePane = new InstanceDocumentPane(this, this, this, true, this, this);
		return instancePane;
	}

	@Override
	public boolean isDimensionsPaneVisible() {
		// Each visibility check compares the selected tab with the pane field. It is false for a
		// pane not yet created, and false while tabs is still null.
		return tabs != null && tabs.getSelectedComponent() == dimensionsPane;
	}

	@Override
	public boolean isLabelsPaneVisible() {
		return tabs != null && tabs.getSelectedComponent() == labelPane;
	}

	@Override
	public boolean isReferencesPaneVisible() {
		return tabs != null && tabs.getSelectedComponent() == getReferencesPane();
	}

	@Override
	public boolean isTuplePaneVisible() {
		return tabs != null && tabs.getSelectedComponent() == tuplePane;
	}

	@Override
	public boolean isInstancePaneVisible() {
		return tabs != null && tabs.getSelectedComponent() == instancePane;
	}

	@Override
	public TabbedPane getSelectedPane() {
		// The cast holds because every tab added in the constructor is a TabbedPane. The result is
		// null while no tab is selected.
		return tabs == null ? null : (TabbedPane) tabs.getSelectedComponent();
	}

	@Override
	public void setSelectedPane(Component c) {
		// JTabbedPane throws IllegalArgumentException for a component that is not one of its tabs.
		tabs.setSelectedComponent(c);
	}

	@Override
	public JPopupMenu getPresentationJPopupMenu(TreePath path) {
		// Only the first popup a test adds is used, for every tree path; with none, the pane gets
		// null.
		return popups.isEmpty() ? null : popups.get(0);
	}

	@Override
	public JPopupMenu getCalculationJPopupMenu(TreePath path) {
		return null;
	}

	@Override
	public ColorProviderImplSerializable getPermanentColorProvider() {
		return null;
	}

	@Override
	public boolean isUseGenericLabelsForRoles() {
		return false;
	}

	@Override
	public boolean isNegatedLabelsHonored() {
		return false;
	}

	@Override
	public int getDefaultCellWidth() {
		return 100;
	}

	@Override
	public TypedDimensionsDomainController getTypedDimensionsController() {
		// Built once from the DTS set at that moment; a later setDTS keeps the same controller.
		if (typedController == null)
			typedController = new TypedDimensionsDomainController(getDTS());
		return typedController;
	}

	@Override
	public void showErrors(XBRLValidationReport vr) {
		// Only stores the report for the test to read; no dialog is shown.
		validationReport = vr;
	}

	public SearchResultsTable getSearchResults() {
		if (searchResults == null)
			searchResults = new SearchResultsTable(this);
		return searchResults;
	}

	/** Searches the Lucene labels provider as XBRLizer does, into the results table. */
	@Override
	public void doSearchInmediately(String text, boolean concepts, boolean resources, boolean facts, Runnable whenDone) {
		// The labels provider must be a LabelsProviderLucene, or this cast throws
		// ClassCastException.
		LabelsProviderLucene lucene = (LabelsProviderLucene) getLabelsProvider();
		// Results are listed as concepts, then resources, then facts. Concepts and resources
		// appear as their DTS list entries, and facts as ListFact wrappers.
		List<Object> found = new ArrayList<>();
		if (concepts)
			for (com.elbeno.xbrl.om.taxonomy.XMLElementDefinition n : lucene.searchElements(text))
				found.add(getDTSPanel().findListConcept(n));
		if (resources)
			for (com.elbeno.xbrl.om.exLinks.XBRLResource r : lucene.searchResources(text))
				found.add(getDTSPanel().findListResource(r));
		if (facts)
			for (XBRLFact f : lucene.searchFacts(text))
				found.add(new ListFact(f));
		getSearchResults().updateSearchResults(found);
	}

	@Override
	public void initSearch() {
		// Passing null empties the results table.
		getSearchResults().updateSearchResults(null);
	}

	@Override
	public boolean maySearch() {
		// Search is offered only once a DTS is set.
		return getDTS() != null;
	}

	@Override
	public String getPreferredReportExtension() {
		return preferredExtension;
	}

	@Override
	public void addMRU(String name, URI[] uris) {
	}

	@Override
	public boolean datesHaveTimeZone() {
		return false;
	}
}

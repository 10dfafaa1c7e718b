package com.rs.xbrl.taxonomy.gui;

import com.elbeno.xbrl.dts.InstanceExplorer;
import com.elbeno.xbrl.dts.TypedDimensionsDomainController;
import com.elbeno.xbrl.gui.interfaces.HasDateOptions;
import com.elbeno.xbrl.gui.interfaces.HasEnableDisableOpenMenus;
import com.elbeno.xbrl.gui.interfaces.HasEnableDisableSaveCloseExitMenus;
import com.elbeno.xbrl.gui.interfaces.HasLogPanel;
import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.HasCreateFormulaParameterResolver;
import com.elbeno.xbrl.om.quality.QualityProcessor;
import com.elbeno.xbrl.store.StorageEventListener;
import com.elbeno.xbrl.uitools.HasOpen;
import com.elbeno.xbrl.uitools.HasOtherDTSOptionsGUI;
import com.elbeno.xbrl.uitools.HasShowEmptyCellDetails;
import com.elbeno.xbrl.uitools.HasShowTableCellDetails;
import com.elbeno.xbrl.uitools.OtherDTSOptionsGUIImplementor;
import com.elbeno.xbrl.uitools.ProxySettingsAction;
import com.rs.xbrl.common.actions.HasNumericFactHelper;
import com.rs.xbrl.common.actions.HasScaleFactHelper;
import com.rs.xbrl.common.actions.MenuAndGuiComponents;
import com.rs.xbrl.common.actions.NumericFactOptionsAction;
import com.rs.xbrl.common.gui.AutoSumAction;
import com.rs.xbrl.common.gui.CalculationPane;
import com.rs.xbrl.common.gui.CalculationPaneDataProvider;
import com.rs.xbrl.common.gui.ColorProviderImpl;
import com.rs.xbrl.common.gui.DTSPane;
import com.rs.xbrl.common.gui.DimensionsPane;
import com.rs.xbrl.common.gui.DlgGUIOptions;
import com.rs.xbrl.common.gui.DlgOtherDTSOptions;
import com.rs.xbrl.common.gui.DlgStorageOptions;
import com.rs.xbrl.common.gui.GuiApplication;
import com.rs.xbrl.common.gui.HasExperimentalFeatures;
import com.rs.xbrl.common.gui.HasOpenDTS;
import com.rs.xbrl.common.gui.HasReportVisibleTypes;
import com.rs.xbrl.common.gui.HasSetDTS;
import com.rs.xbrl.common.gui.HasUnitConverter;
import com.rs.xbrl.common.gui.InstanceDocumentPane;
import com.rs.xbrl.common.gui.LabelsPane;
import com.rs.xbrl.common.gui.NewInstanceFromTemplate;
import com.rs.xbrl.common.gui.PresentationPane;
import com.rs.xbrl.common.gui.PresentationPaneDataProvider;
import com.rs.xbrl.common.gui.ReferencesPane;
import com.rs.xbrl.common.gui.ReportVisibleTypes;
import com.rs.xbrl.common.gui.SaveInstanceAction;
import com.rs.xbrl.common.gui.TuplePane;
import com.rs.xbrl.common.gui.ValidateXBRLAction;
import com.rs.xbrl.common.gui.autotyped.MapDimensionToAlgorithmActionListener;
import com.rs.xbrl.common.gui.autotyped.MapDimensionToAlgorithmsMenuItem;
import com.rs.xbrl.common.gui.balloons.AppBalloonManager;
import com.rs.xbrl.common.gui.export.HasExportMenu;
import com.rs.xbrl.common.gui.search.HasSearch;
import com.rs.xbrl.validator.GenerateExcelReportAction;
import java.awt.Component;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Properties;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;

/**
 * Main window of the taxonomy GUI. It implements the provider interfaces itself, so panes, dialogs
 * and actions all receive this object as their data source. Panes and menu items are created
 * lazily by their getters and cached in fields.
 */
public final class XBRLizer extends GuiApplication implements PresentationPaneDataProvider,
        CalculationPaneDataProvider,
        ClipboardOwner,
        HasLogPanel,
        MenuAndGuiComponents.JoinUnitEditorAndPaneDataProviderInterfaces,
        HasDateOptions,
        HasOtherDTSOptionsGUI,
        HasEnableDisableOpenMenus,
        HasEnableDisableSaveCloseExitMenus,
        StorageEventListener,
        HasOpenDTS,
        HasCreateFormulaParameterResolver,
        HasUnitConverter,
        HasExperimentalFeatures,
        SaveInstanceAction.SaveInstanceDataProviderInterface,
        NewInstanceFromTemplate.NewInstanceFromTemplateInterface,
        ValidateXBRLAction.HasValidationInterface,
        AutoSumAction.HasAutoSumInterface,
        HasExportMenu,
        HasOpen,
        HasShowTableCellDetails,
        HasShowEmptyCellDetails,
        MapDimensionToAlgorithmActionListener.HasMapDimensionToAlgorithm,
        HasNumericFactHelper,
        HasScaleFactHelper,
        HasReportVisibleTypes,
        GenerateExcelReportAction.HasGenerateExcelReport,
        HasSearch,
        QualityProcessor.EnableQualityProcessorInGUI,
        HasSetDTS    {

    private MemoryStatisticsAction memoryStatisticsAction = new MemoryStatisticsAction(this);
    private OtherDTSOptionsAction otherDTSOptionsAction = new OtherDTSOptionsAction(this);
    private ProxySettingsAction proxySettingsAction = new ProxySettingsAction(this);
    private NumericFactOptionsAction numericFactOptionsAction = new NumericFactOptionsAction(this, null);
    private JMenu jOptionsMenu = null;
    private PresentationPane presentationPane = null;
    private LabelsPane labelPane = null;
    private CalculationPane calculationPane = null;
    private DimensionsPane dimensionsPane = null;
    private ReferencesPane referencesPane = null;
    private TuplePane tuplePane = null;
    private boolean debug = false;
    private boolean bSaveAbsoluteRelativeUserPreference = true;
    private InstanceDocumentPane instancePane = null;
    private int defaultCellWidth = 120;
    private JMenuItem storageOptionsMenuItem = null;
    private MapDimensionToAlgorithmsMenuItem mapDimensionsToAlgorithmsMenuItem = null;
    private JMenuItem proxySettingsMenu = null;
    private JMenuItem guiOptionsMenuItem = null;
    private DlgShowMemoryStatistics dlgMemoryStatistics = null;
    private JMenuItem memoryStatisticsMenuItem = null;
    private JMenuItem otherDTSOptionsMenuItem = null;
    private boolean bSyncRoles = true;
    private boolean bUseColorizedTaxonomies = false;
    private boolean bShowDefaultValues = true;
    private boolean bShowNamespaceDeclarations = false;
    private DTSPane dtsPane = null;
	/**
	 * Delegate that supplies the other-DTS options, including the 2006 reference flag and the
	 * options dialog.
	 */
	private HasOtherDTSOptionsGUI otherDTSOptionsGUIImplementor = new OtherDTSOptionsGUIImplementor(this);
    private StoreLastSelectedElement xmlEditorRefireEvents = null;
    /**
     * Stored with a leading dot. The storage dialog strips the dot for editing and normalises the
     * value again on save.
     */
    private String preferredReportExtension = ".xbrl";
    private boolean bInitializingInstancePane = false;
    private TypedDimensionsDomainController typedDimensionsDomainController = null;
	private ReportVisibleTypes reportVisibleTypes = null;
 	private JMenuItem numericFactOptionsMenuItem = null;
	private JCheckBoxMenuItem autoCalculationMenuItem = null;

	private HasOtherDTSOptionsGUI getOtherDTSOptionsImplementor() {
		return otherDTSOptionsGUIImplementor;
	}

	@Override
	public boolean isAddRef2006Selected() {
		return getOtherDTSOptionsImplementor().isAddRef2006Selected();
	}

	@Override
	public boolean isDimensionsPaneVisible() {
		// "Visible" here means the pane is the currently selected tab, not just present in the
		// tabbed pane.
		return this.getTabbedPane().getSelectedComponent() == this.getDimensionsPane();
	}

	@Override
	public boolean isReferencesPaneVisible() {
		return this.getTabbedPane().getSelectedComponent() == this.getReferencesPane();
	}

	@Override
	public boolean isInstancePaneVisible() {
		return this.getTabbedPane().getSelectedComponent() == this.getInstanceDocumentPane();
	}

	private boolean isSaveAbsoluteRelativeSet() {
		return bSaveAbsoluteRelativeUserPreference;
	}

	private boolean isSyncRoles() {
		return bSyncRoles;
	}

	@Override
	public int getDefaultCellWidth() {
		return defaultCellWidth;
	}

	private void setDefaultCellWidth(int defaultCellWidth) {
		this.defaultCellWidth = defaultCellWidth;
	}

	private void setSyncRoles(boolean bSyncRoles) {
		this.bSyncRoles = bSyncRoles;
	}

	private void setUseColorizedTaxonomies(boolean bUseColorizedTaxonomies) {
		this.bUseColorizedTaxonomies = bUseColorizedTaxonomies;
	}

	private void setShowDefaultValues(boolean bShowDefaultValues) {
		this.bShowDefaultValues = bShowDefaultValues;
	}

	private void setShowNamespaceDeclarations(boolean bShowNamespaceDeclarations) {
		this.bShowNamespaceDeclarations = bShowNamespaceDeclarations;
		// The flag is always stored. Without a DTS there are no properties to update, so the
		// change takes effect only through the stored flag.
		DTSContainer dts = this.getDTS();
		if (dts != null) {
			Properties xmlP = dts.getProperties();
			// The property stores the inverse of the option: showing declarations writes "false"
			// to remove-namespace-declarations, and hiding them writes "true".
			xmlP.setProperty("http://www.reportingstandard.com/properties/xml-remove-namespace-declarations", Boolean.toString(!this.isShowNamespaceDeclarations()));
			// Re-sends the last selected element so the XML view is redrawn with the new namespace
			// setting. This only happens when a DTS is loaded.
			this.xmlEditorRefireEvents.resendValue();
		}
	}

	@Override
	public boolean isTuplePaneVisible() {
		return this.getTabbedPane().getSelectedComponent() == this.getTuplePane();
	}

	@Override
	public InstanceDocumentPane getInstanceDocumentPane() {
		// The pane is built only once. Its constructor receives this window several times and may
		// call back into this getter; while creation is in progress, such nested calls get null
		// rather than starting a second pane.
		if (instancePane == null) {
			// Guards against re-entrant creation while the pane is being built
			if (bInitializingInstancePane) {
				return null;
			}
			// Set before the constructor runs so that re-entrant calls made during construction
			// see the flag.
			bInitializingInstancePane = true;
			instancePane = new InstanceDocumentPane(this, this, this, true, this, this);
			// Registered only when the pane is first created, so there is a single listener. It
			// refreshes the pane every time a "DTSSet" property change fires.
			this.addPropertyChangeListener("DTSSet", e -> {
				this.instancePane.update();
			});
			// Cleared only after the listener is registered. From then on the non-null field
			// short-circuits the check.
			bInitializingInstancePane = false;
		}
		return instancePane;
	}

	@Override
	public TypedDimensionsDomainController getTypedDimensionsController() {
		// Created on first use with whatever DTS is loaded at that moment. The same instance is
		// returned afterwards.
		if (typedDimensionsDomainController == null) {
			typedDimensionsDomainController = new TypedDimensionsDomainController(this.getDTS());
			// Listener registration happens only at creation, so the controller is registered with
			// InstanceExplorer exactly once.
			InstanceExplorer.addInstanceExplorerListener(typedDimensionsDomainController);
		}
		return typedDimensionsDomainController;
	}

	@Override
	public PresentationPane getPresentationPane() {
		if (presentationPane == null) {
			presentationPane = new PresentationPane(this, this.getLabelsProvider());
		}
		return presentationPane;
	}

	@Override
	public CalculationPane getCalculationPane() {
		if (calculationPane == null) {
			calculationPane = new CalculationPane(this, this.getLabelsProvider());
		}
		return calculationPane;
	}

	private DTSPane getDTSPane() {
		if (dtsPane == null) {
			dtsPane = new DTSPane(this);
		}
		return dtsPane;
	}

	@Override
	public LabelsPane getLabelPane() {
		if (labelPane == null) {
			labelPane = new LabelsPane(this);
		}
		return labelPane;
	}

	@Override
	public DimensionsPane getDimensionsPane() {
		if (dimensionsPane == null) {
			dimensionsPane = new DimensionsPane(this);
		}
		return dimensionsPane;
	}
	
	@Override
	public ReferencesPane getReferencesPane() {
		if (referencesPane == null) {
			referencesPane = new ReferencesPane(this);
		}
		return referencesPane;
	}

    @Override
    public TuplePane getTuplePane() {
        if (tuplePane == null) {
            tuplePane = new TuplePane(this);
        }
        return tuplePane;
    }

    @Override
    public void setSelectedPane(Component comp) {
		this.getTabbedPane().setSelectedComponent(comp);
	}

	/**
	 * Built once on first call. The order of the add calls is the order shown in the menu.
	 */
	private JMenu getOptionsMenu() {
		if (jOptionsMenu == null) {
			jOptionsMenu = new JMenu();
			jOptionsMenu.setText(Messages.getString("XBRLizer.jOptionsMenu.text")); //$NON-NLS-1$
			jOptionsMenu.add(this.getOptionsMenuLangs());
			jOptionsMenu.add(this.getOptionsMenuLabels());
			jOptionsMenu.add(this.getReportVisibleTypesMenu());
			jOptionsMenu.add(this.getOptionsLog());
			jOptionsMenu.add(this.getAutoCalculationMenuItem());
			jOptionsMenu.add(this.getProxyOptionsMenu());
			jOptionsMenu.add(this.catalogComponents.getCatalogMenu());

			jOptionsMenu.add(this.getOptionsMenuShowExperimental());
			jOptionsMenu.add(new JSeparator());
			jOptionsMenu.add(this.getOptionsValidationMode());
			jOptionsMenu.add(this.getOptionsValidationOptions());
			jOptionsMenu.add(this.getOptionsGUI());
			jOptionsMenu.add(this.getNumericFactOptionsMenuItem());
			jOptionsMenu.add(this.getMemoryOptionsMenuItem());
			jOptionsMenu.add(new JSeparator());
			jOptionsMenu.add(this.getOptionsBatchProcessorMenuItem());
			jOptionsMenu.add(this.getOptionsStorage());
			jOptionsMenu.add(this.getOptionsMenuBeginningOfYear());
			jOptionsMenu.add(this.getOptionsChangeCompanyIdentifierMenuItem());

			jOptionsMenu.add(this.getMapDimensionsToAlgorithms());
			
			jOptionsMenu.add(new JSeparator());
			jOptionsMenu.add(this.getValidationMenuItem());
			// The memory statistics item and its separator are added only when debug is true.
			if (debug) {
				jOptionsMenu.add(new JSeparator());	
				jOptionsMenu.add(this.getShowMemoryStatistics());
			}
		}
		return jOptionsMenu;
	}

	@Override
	public void firePropertyChange(String prop, boolean b, boolean b1) {
		super.firePropertyChange(prop, b, b1);
	}

	private ReportVisibleTypes getReportVisibleTypes() {
		if (reportVisibleTypes == null) {
			reportVisibleTypes = new ReportVisibleTypes(this);
		}
		return reportVisibleTypes;
	}
	
	@Override
	public boolean isDimensionsActive() {
		return this.getReportVisibleTypes().isDimensionsActive();
	}

	@Override
	public boolean isTablesActive() {
		return this.getReportVisibleTypes().isTablesActive();
	}
	
	@Override
	public boolean isTraditionalActive() {
		return this.getReportVisibleTypes().isTraditionalActive();
	}

	private JMenuItem getReportVisibleTypesMenu() {
		return this.getReportVisibleTypes().getReportVisibleTypesMenu();
	}
	
	private JMenuItem getNumericFactOptionsMenuItem() {
		if (numericFactOptionsMenuItem == null) {
			numericFactOptionsMenuItem = new JMenuItem(this.numericFactOptionsAction);
		}
		return numericFactOptionsMenuItem;
	}

	private JMenuItem getAutoCalculationMenuItem() {
		if (autoCalculationMenuItem == null) {
			// The check state starts from the application-wide auto-sum setting, not from any
			// per-document value.
			autoCalculationMenuItem= new JCheckBoxMenuItem(this.getAutoSumAction());
			autoCalculationMenuItem.setSelected(AutoSumAction.checkAppAutoSum());
		}
		return autoCalculationMenuItem;
	}

	private JMenuItem getMapDimensionsToAlgorithms() {
		if (mapDimensionsToAlgorithmsMenuItem == null) {
			mapDimensionsToAlgorithmsMenuItem = new MapDimensionToAlgorithmsMenuItem(this);
		}
		return mapDimensionsToAlgorithmsMenuItem;
	}

	private JMenuItem getProxyOptionsMenu() {
		if (proxySettingsMenu == null) {
			proxySettingsMenu = new JMenuItem(proxySettingsAction);
		}
		return proxySettingsMenu;
	}

	private JMenuItem getOtherDTSOptionsMenuItem() {
		if (otherDTSOptionsMenuItem == null) {
			otherDTSOptionsMenuItem = new JMenuItem(otherDTSOptionsAction);
		}
		return otherDTSOptionsMenuItem;
	}

	private JMenuItem getShowMemoryStatistics() {
		if (memoryStatisticsMenuItem == null) {
			memoryStatisticsMenuItem = new JMenuItem(memoryStatisticsAction);
		}
		return memoryStatisticsMenuItem;
	}

	private DlgShowMemoryStatistics getDlgMemoryStatistics() {
		if (dlgMemoryStatistics == null) {
			dlgMemoryStatistics = new DlgShowMemoryStatistics(this.getFrameForDialogs());
		}
		return dlgMemoryStatistics;
	}

	@Override
	public DlgOtherDTSOptions getDlgOtherDTSOptions() {
		return getOtherDTSOptionsImplementor().getDlgOtherDTSOptions();
	}

	private JMenuItem getOptionsGUI() {
    	if (guiOptionsMenuItem == null) {
			guiOptionsMenuItem = new JMenuItem();
			guiOptionsMenuItem.setText(Messages.getString("XBRLizer.guiOptionsMenuItem.text")); //$NON-NLS-1$
			guiOptionsMenuItem.setToolTipText(Messages.getString("XBRLizer.guiOptionsMenuItem.toolTipText")); //$NON-NLS-1$
			guiOptionsMenuItem.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// The dialog is loaded with the current settings each time it opens, so it
					// always reflects the live state rather than the previous dialog session.
					DlgGUIOptions dlg = getDlgGUIOptions();
					dlg.setNegatedValuesSelected(isNegatedLabelsHonored());
					dlg.setUseGenericLabelsForRoles(isUseGenericLabelsForRoles());
					dlg.setSyncPresentationAndCalculationRoles(isSyncRoles());
					dlg.setUseColorizedTaxonomies(isUseColorizedTaxonomies());
					dlg.setDatesHaveTimeZoneOffset(datesHaveTimeZone());
					dlg.setDefaultCellWidth(getDefaultCellWidth());
					dlg.setShowAllDimensions(isShowAllDimensions());
					dlg.setShowDefaultValues(isShowDefaultValues());
					dlg.setShowNamespaceDeclarations(isShowNamespaceDeclarations());
					dlg.setShowToolTips(AppBalloonManager.isGlobalEnabled());
					dlg.setVisible(true);
					// Only status 0 applies the dialog values. Any other status discards all
					// edits, including the colours.
					if (dlg.getStatus() == 0) {
						// Each setter is followed by its matching ...ToProperties call. Skipping
						// one would change the running value without persisting it.
						boolean honorNNV = dlg.getNegatedValuesSelected();
						setNegatedLabelsHonored(honorNNV);
						negatedLabelsHonoredToProperties();
						boolean useGenricLabels = dlg.getUseGenericLabelsForRoles();
						setUseGenericLabelsForRoles(useGenricLabels);
						useGenericLabelsForRolesToProperties();
						setSyncRoles(dlg.getSyncPresentationAndCalculationRoles());
						syncPandCRolesToProperties();
						setUseColorizedTaxonomies(dlg.getUseColorizedTaxonomies());
						colorizedTaxonomiesToProperties();
						setDatesHaveTimeZone(dlg.getDatesHaveTimeZoneOffset());
						datesHaveTimeZoneToProperties();
						setDefaultCellWidth(dlg.getDefaultCellWidth());
						defaultCellWidthToProperties();
						
						setShowAllDimensions(dlg.getShowAllDimensions());
						showAllDimensionsToProperties();
						setShowDefaultValues(dlg.getShowDefaultValues());
						showDefaultValuesToProperties();
						// The setter also rewrites the DTS XML property and refreshes the editor
						// when a DTS is loaded.
						setShowNamespaceDeclarations(dlg.getShowNamespaceDeclarations());
						showNamespaceDeclarationsToProperties();

						AppBalloonManager.setEnableAll(dlg.getShowToolTips());

						ColorProviderImpl.setAppColor("COLOR1", dlg.getColor1());
						ColorProviderImpl.setAppColor("COLOR2", dlg.getColor2());
						colorsToProperties();
						// A single save runs after every option and both colours have been copied
						// into the properties, so one write persists them all.
						saveProperties();
						// Panes are redrawn last so they read the values that were just set.
						updatePanes();
					}
				}
			});
		}
		return guiOptionsMenuItem;
	}

	private JMenuItem getOptionsStorage() {
		if (storageOptionsMenuItem == null) {
			storageOptionsMenuItem = new JMenuItem();
			storageOptionsMenuItem.setText(Messages.getString("XBRLizer.storageOptionsMenuItem.text")); //$NON-NLS-1$
			storageOptionsMenuItem.setToolTipText(Messages.getString("XBRLizer.storageOptionsMenuItem.toolTipText")); //$NON-NLS-1$
			storageOptionsMenuItem.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					DlgStorageOptions dlg = getDlgStorageOptions();
					dlg.setEnableInstance();
					dlg.setAbsoluteRelative(isSaveAbsoluteRelativeSet());
					String e1 = XBRLizer.this.preferredReportExtension;
					// The dialog edits the extension without its leading dots. All of them are
					// stripped, so ".xbrl" becomes "xbrl" and "..xbrl" also becomes "xbrl".
					while (e1.startsWith(".")) {
						e1 = e1.substring(1);
					}
					dlg.setFileExtension(e1);
					dlg.setStorageProperties(getProcessorProperties());
					dlg.setVisible(true);
					// Changes apply only when the dialog returns status 0. Any other status leaves
					// every storage setting as it was.
					if (dlg.getStatus() == 0) {
						setStorageAbsoluteRelativePreference(dlg.getSaveAbsoluteRelative());
						// The dialog's text is passed through cleanAndAddDotAtEnd before it
						// replaces the stored extension.
						XBRLizer.this.preferredReportExtension = cleanAndAddDotAtEnd(dlg.getFileExtension());
						storagePreferencesToProperties();
						// These are written into the processor properties before
						// processorPropertiesToProperties copies them, so the saved file includes
						// them.
						getProcessorProperties().setProperty("http://www.reportingstandard.com/properties/serialization-output-indent", dlg.getIndent());
						getProcessorProperties().setProperty("http://www.reportingstandard.com/properties/serialization-output-omit-xml-declaration", dlg.getOmitXMLDecl());
						getProcessorProperties().setProperty("http://www.reportingstandard.com/properties/serialization-output-encoding", dlg.getXMLEncoding());
						processorPropertiesToProperties();
						saveProperties();
					}
				}
			});
		}
		return storageOptionsMenuItem;
	}
}

package com.rs.xbrl.taxonomy.gui;
import com.elbeno.xbrl.dts.XBRLTreeNode;
import com.elbeno.xbrl.gui.basic.AppContext;
import com.elbeno.xbrl.gui.interfaces.HasDateOptions;
import com.elbeno.xbrl.gui.interfaces.HasEnableDisableOpenMenus;
import com.elbeno.xbrl.gui.interfaces.HasEnableDisableSaveCloseExitMenus;
import com.elbeno.xbrl.gui.interfaces.HasLogPanel;
import com.elbeno.xbrl.gui.interfaces.HasReceiveXBRLLoadingEvents;
import com.elbeno.xbrl.gui.interfaces.JLogPanelInterface;
import com.elbeno.xbrl.manage.DatabaseManagerBase;
import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.HasCreateFormulaParameterResolver;
import com.elbeno.xbrl.om.Platform;
import com.elbeno.xbrl.om.XBRLValidationReport;
import com.elbeno.xbrl.om.instance.XBRLFact;
import com.elbeno.xbrl.om.instance.XBRLFactNumeric;
import com.elbeno.xbrl.om.instance.XBRLInstance;
import com.elbeno.xbrl.om.instance.XBRLUnit;
import com.elbeno.xbrl.om.quality.QualityProcessor;
import com.elbeno.xbrl.store.StorageEventListener;
import com.elbeno.xbrl.uitools.DatabaseDocumentExplorer;
import com.elbeno.xbrl.uitools.HasOpen;
import com.elbeno.xbrl.uitools.HasOtherDTSOptionsGUI;
import com.elbeno.xbrl.uitools.HasShowEmptyCellDetails;
import com.elbeno.xbrl.uitools.HasShowTableCellDetails;
import com.elbeno.xbrl.util.GeneralIterable;
import com.elbeno.xbrl.util.LoadDTSInThread;
import com.elbeno.xbrl.util.XMLTools;
import com.rs.lic.LicenseErrorDialog;
import com.rs.lic.LicenseVerificationException;
import com.rs.xbrl.common.actions.HasNumericFactHelper;
import com.rs.xbrl.common.actions.HasScaleFactHelper;
import com.rs.xbrl.common.actions.MenuAndGuiComponents;
import com.rs.xbrl.common.gui.AutoSumAction;
import com.rs.xbrl.common.gui.CalculationPaneDataProvider;
import com.rs.xbrl.common.gui.GuiApplication;
import com.rs.xbrl.common.gui.HasExperimentalFeatures;
import com.rs.xbrl.common.gui.HasOpenDTS;
import com.rs.xbrl.common.gui.HasReportVisibleTypes;
import com.rs.xbrl.common.gui.HasSetDTS;
import com.rs.xbrl.common.gui.HasUnitConverter;
import com.rs.xbrl.common.gui.IconsHandler;
import com.rs.xbrl.common.gui.InstanceDocumentPane;
import com.rs.xbrl.common.gui.NewInstanceFromTemplate;
import com.rs.xbrl.common.gui.PresentationPaneDataProvider;
import com.rs.xbrl.common.gui.SaveInstanceAction;
import com.rs.xbrl.common.gui.TabbedPane;
import com.rs.xbrl.common.gui.ValidateXBRLAction;
import com.rs.xbrl.common.gui.autotyped.MapDimensionToAlgorithmActionListener;
import com.rs.xbrl.common.gui.export.HasExportMenu;
import com.rs.xbrl.common.gui.jung.XMLFragmentBackgroundColorTransformer;
import com.rs.xbrl.common.gui.search.HasSearch;
import com.rs.xbrl.common.gui.search.SearchMenu;
import com.rs.xbrl.validator.GenerateExcelReportAction;
import java.awt.Component;
import java.awt.datatransfer.ClipboardOwner;
import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;
import javax.swing.Box;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.tree.TreePath;
import javax.xml.namespace.QName;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@SuppressWarnings("serial")
public final class XBRLizer extends GuiApplication implements
        PresentationPaneDataProvider, CalculationPaneDataProvider,
        ClipboardOwner, HasLogPanel, MenuAndGuiComponents.JoinUnitEditorAndPaneDataProviderInterfaces, HasDateOptions,
        HasOtherDTSOptionsGUI, HasEnableDisableOpenMenus,
        HasEnableDisableSaveCloseExitMenus, StorageEventListener, HasOpenDTS,
        HasCreateFormulaParameterResolver, HasUnitConverter, HasExperimentalFeatures,
        SaveInstanceAction.SaveInstanceDataProviderInterface,
        NewInstanceFromTemplate.NewInstanceFromTemplateInterface, ValidateXBRLAction.HasValidationInterface, AutoSumAction.HasAutoSumInterface, HasExportMenu, HasOpen, HasShowTableCellDetails, HasShowEmptyCellDetails, MapDimensionToAlgorithmActionListener.HasMapDimensionToAlgorithm, HasNumericFactHelper, HasScaleFactHelper, HasReportVisibleTypes, GenerateExcelReportAction.HasGenerateExcelReport, HasSearch, QualityProcessor.EnableQualityProcessorInGUI, HasSetDTS {

	/** logger */
    private static final Logger log = LogManager.getLogger(XBRLizer.class);
	/** The application name. */
	private final static String appName = Messages
			.getString("XBRLizer.appName"); //$NON-NLS-1$
	/** The short application name */
	private final static String appNameShort = Messages
			.getString("XBRLizer.appNameShort"); //$NON-NLS-1$

	/* Actions */
	private NewInstanceAction newInstanceActionInstance = new NewInstanceAction(
			this);

	/** The jJMenuBar property. */
	private JMenuBar jJMenuBar = null;

	/** The jExtraMenu property. */
	private JMenu jExtrafeaturesMenu = null;

	/** The current DTS container. */
	private DTSContainer dts = null;

	/**
	 * A cache of the presentation popup menus by tree path.
	 */
	private Hashtable<TreePath, JPopupMenu> jhtPresentationPopupMenu = null;
	/**
	 * The menu items in the "Build from &gt;" of the presentation explorer.
	 */
	private Hashtable<XBRLTreeNode, JMenuItem> jhtBuildFormMenuItem = null;
	/**
	 * The menu items in the "Build XForm from &gt;" of the presentation
	 * explorer.
	 */
	private Hashtable<XBRLTreeNode, JMenuItem> jhtBuildXFormMenuItem = null;
	/**
	 * The menu items in the "Build XML Instance from &gt;" of the presentation
	 * explorer.
	 */
	private Hashtable<XBRLTreeNode, JMenuItem> jhtBuildInstanceMenuItem = null;

	/** Whether the file menu holds most recently used items. */
	private boolean bFileMenuContainsMRU = false;
	private boolean bNewMRUEnabled = true;

	private XBRLValidationReport extraValidationReport = null;
	private boolean extraValidationReportSet = false;
	private boolean diableOrEnableLastAction = false;
	private SearchMenu searchMenu = null;

	/**
	 * Explore the document for monetary units (iso4217) and calls the
	 * UnitConverter to ask the user to the change.
	 */
	private void exploreMonetaryUnits() {
		XBRLInstance instance = getXBRLInstance();
		if (instance == null) {
			defaultUnit = getDefaultUnit();
		} else {
			Map<QName, Integer> map = new HashMap<>(); // tally of usage instances
			for (XBRLFact fact : GeneralIterable.asIterator(instance
					.getInstanceRootNode().iterator())) {
				// Nil facts are skipped. Both numerator and denominator measures are tallied, so a
				// ratio of two currencies counts once for each.
				if (fact instanceof XBRLFactNumeric && !fact.isNil()) {
					XBRLUnit unit = ((XBRLFactNumeric) fact).getUnit();
					for (QName name : unit.getNumerator()) {
						addUnit(map, name);
					}
					for (QName name : unit.getDenominator()) {
						addUnit(map, name);
					}
				}
			}
			if (map.size() == 0) {
				defaultUnit = getDefaultUnit();
			} else {
				// The unit converter gets the first chance. Only when exploreUnits returns false
				// is the most frequent unit picked here; otherwise defaultUnit is left as it was.
				if (!getUnitConverter().exploreUnits(getXBRLInstance(),
						getDefaultUnit())) {
					// Choose the most frequently used unit that is found
					Map.Entry<QName, Integer> bestUnit = null;
					for (Map.Entry<QName, Integer> entry : map.entrySet()) {
						// Strict greater-than keeps the first entry seen on a tie, and HashMap
						// order is unspecified. With counts 5, 5 and 2, either unit counted 5 may
						// win.
						if (bestUnit == null
								|| entry.getValue() > bestUnit.getValue()) {
							bestUnit = entry;
						}
					}
					if (bestUnit != null) {
						defaultUnit = bestUnit.getKey();
					}
				}
			}
		}
	}

	/**
	 * Tally the new unit against existing unit usages.
	 * @param map map of current usages
	 * @param name new usage
	 */
	private void addUnit(Map<QName, Integer> map, QName name) {
		// Units in other namespaces are not counted. An instance with only non-monetary units
		// leaves the tally empty and falls back to the default unit.
		if ("http://www.xbrl.org/2003/iso4217".equals(name.getNamespaceURI())) {
			// putIfAbsent returns null on the first sighting of a unit, otherwise the previous
			// count. For example, a third use of a unit finds 2 and stores 3.
			Integer xx = map.putIfAbsent(name, 1);
			if (xx != null) {
				map.put(name, xx + 1);
			}
		}
	}

    private boolean getUserLicenseHasFeature(String featureName) {
        try {
            // Any license verification failure is treated as the feature being absent.
            return Platform.getVerifier().verifyFeature(featureName, "User has no access to that default");
        } catch (LicenseVerificationException e) {
            return false;
        }
    }

	/**
	 * Load the DTS for the fileName in a Thread.
	 *
	 * @param oHrefs
	 *            the list of "href" that are taxonomies.
	 * @param oDTSName
	 *            the display name, or null to use the default display name
	 * @param oMessageTarget
	 *            the target for the loading events
	 * @param loadProperties properties passed to the load method
	 */
	private void loadURLs(URI[] oHrefs, String oDTSName, HasReceiveXBRLLoadingEvents oMessageTarget, Properties loadProperties) {
		// Prepare
		JLogPanelInterface oLogPanel = getJLogPanel();
		oLogPanel.resetLog();
		// When the caller passes its own Properties, that same object is filled with the defaults
		// and the DTS name, so the caller's instance is modified.
		loadProperties = getNewDTSProperties(loadProperties);
		if ( oDTSName != null ) {
			loadProperties.setProperty("com.elbeno.xbrl.properties.dts_name_property", oDTSName);
		}
		showErrors(null); // clear out errors

		// Prepare to load
		disableOpen();
	    // The gate is lowered in the finally as soon as the loader thread has started or the
	    // license check has failed, not when loading finishes. Only listeners created while the
	    // loader is being built see it set.
	    bRegisterDTSEventsGate = true;  // set gate, all listeners created while loading a DTS will be cleared by the DTS during clear
		try {
			// Setup the threaded loader
            LoadDTSInThread loadDTSInThread = new LoadDTSInThread(oHrefs
                            , getUserLicenseHasFeature("XBRL21")
                            , getUserLicenseHasFeature("XDT")
						    , false
						    , false
						    , oLogPanel.getLogHandler()
						    , oLogPanel.getLevel()
						    , getLoadingBar()
						    , this
						    , oMessageTarget
						    , loadProperties
						    , getDTS()
						    );

			// Load the DTS
			Thread xThread = new Thread(loadDTSInThread, "LoadingDTS");
			// As a daemon, a load still in progress does not keep the JVM alive after the
			// application exits.
			xThread.setDaemon(true);
			xThread.start();
		} catch (LicenseVerificationException ex) {
			// A license failure while building the loader shows the dialog, and no loading thread
			// is started.
			new LicenseErrorDialog(getFrameForDialogs(), ex, null).setVisible(true);
		} finally {
	        bRegisterDTSEventsGate = false;
		}
	}

	/**
	 * Create new loading properties, with defaults added
	 * @param oProperties old props or <code>null</code>
	 * @return newProps
	 */
	private Properties getNewDTSProperties(Properties oProperties) {
		if (oProperties == null) oProperties = new Properties();
		if (XBRLizer.this.isAddRef2006Selected()) {
			// Use the 2006-02-27 Ref XSD to load the DTS
			oProperties.setProperty("http://www.reportingstandard.com/properties/always_add_ref_2006_02_27_schema_to_DTS", "true");
		}

	    // inherit proxy
        for (Map.Entry ee : getProxyConfigurationManager().getProxyProperties().entrySet()) {
            oProperties.setProperty((String) ee.getKey(), (String) ee.getValue());
        }
		oProperties.put("http://www.reportingstandard.com/properties/authenticator", getAuthenticator());
		oProperties.setProperty("http://www.reportingstandard.com/properties/dts-store-cache-enable", "true");
		return oProperties;
	}

	/** @see PresentationPaneDataProvider#cancelOrStopEdition(boolean) */
	@Override
	public void cancelOrStopEdition(final boolean cancel) {
		// invokeAndWait may not be called from the event thread itself, hence the direct call
		// there.
		if (SwingUtilities.isEventDispatchThread()) {
			cancelEditingInSwingThread(cancel);
		} else { // do on GUI event thread
		    try {
                // If the wait is interrupted or the call throws, the failure is swallowed and
                // editing may still be active.
                SwingUtilities.invokeAndWait(() -> cancelEditingInSwingThread(cancel));
            } catch (InterruptedException | InvocationTargetException e) {
                // do nothing
            }
		}
	}

	/**
	 * @see PresentationPaneDataProvider#cancelOrStopEdition(boolean)
	 * Only used in Swing thread
	 *
	 * @param cancel cancel or stop edition
	 */
	private void cancelEditingInSwingThread(boolean cancel) {
		InstanceDocumentPane instancePane = getInstanceDocumentPane();
		if (instancePane != null && instancePane.isEditing()) {
			if (cancel) {
				instancePane.cancelEditing();
			}
			else {
				instancePane.stopEditing();
			}
		}
	}

	@Override
	public void clearDTS() {
		setDTS(null, null);
	}

	/**
	 * Clear the current instance, ignoring any failure.
	 */
	private void clearInstanceLogErrors() {
		if (getXBRLInstance() != null) {
			try {
				instance.clear();
			} catch (Throwable x) {
				log.info("dirty cleanup of instance");
			}
		}
	}

	// Impl
	private synchronized void setDTS(DTSContainer oDTS, XBRLInstance oInstance) {
		getLoadingBar().setMessage(Messages.getString("XBRLizer.preparingGUI"), Messages.getString("XBRLizer.processMayTakeAWhile")); //$NON-NLS-1$ $NON-NLS-2$
		// A non-null instance overrides the passed DTS with the instance's own container.
		if (oInstance != null) {
			oDTS = oInstance.getContainer();
		}

		/*
		 * Empty existing, prepare for change
		 */
		cancelOrStopEdition(true);
		DTSContainer oldContainer = dts;
		// Cleanup runs only when the container really changes and there was one before. Setting
		// the same container again keeps its instance and state.
		if ( oldContainer != oDTS && oldContainer != null) {
			try {
				getLoadingBar().setMessage(Messages.getString("XBRLizer.cleanupPreviousDTS"),
						Messages.getString("XBRLizer.cleanupPreviousDTSToolTip"));
				clearInstanceLogErrors();
				dts = null; // stop all processing
				setInstance(null); // stop instance processing
				extraValidationReport = null;
				extraValidationReportSet = false;
				updatePanes();  // clear all panels for the end effect
				showErrors(null); // clear the error node

				// release the previous DTS in the background
				SwingWorker<Void, Void> sw = new SwingWorker<Void, Void>() {
				    @Override
				    protected Void doInBackground() throws Exception {
				        try {
                            oldContainer.clear(); // stop the previous DTS processing & release hooks
                        } catch (Throwable x) {
                            log.info("dirty cleanup of dts");
                        }
				        return null;
				    }
				};
				sw.execute();
			} catch (Throwable x) {
				XMLTools.noopThrowableIgnored(x);
			}
		}
		
		/*
		 * Reset caches
		 */
		if (oldContainer != oDTS) {
			xdtInfosetConsumer = null; // Create again all the XDT caches against the new DTS 
			xdtProc = null; // Create again all the XDT caches against the new DTS 
			if (jhtPresentationPopupMenu != null) {
				jhtPresentationPopupMenu.clear();
			}
			jhtPresentationPopupMenu = null;
			if (jhtBuildFormMenuItem != null) {
				jhtBuildFormMenuItem.clear();
			}
			jhtBuildFormMenuItem = null;
			if (jhtBuildInstanceMenuItem != null) {
				jhtBuildInstanceMenuItem.clear();
			}
			jhtBuildInstanceMenuItem = null;
			if (jhtBuildXFormMenuItem != null) {
				jhtBuildXFormMenuItem.clear();
			}
			jhtBuildXFormMenuItem = null;
		}

		/*
		 * Set DTS
		 */
		getLoadingBar().setMessage(Messages.getString("XBRLizer.preparingGUI"), Messages.getString("XBRLizer.processMayTakeAWhile")); //$NON-NLS-1$ $NON-NLS-2$
		dts = oDTS;
		// Listeners on "DTSSet", such as the search menu reset, are notified before the instance
		// is set.
		firePropertyChange("DTSSet", oldContainer, oDTS);
		IconsHandler.setDTS(oDTS);
		XMLFragmentBackgroundColorTransformer.setDTS(oDTS);
		
		/*
		 * Set the instance
		 */
		setInstance(oInstance);
		
		final DTSContainer container = oDTS;
		/*
		 * GUI
		 */
		if ( SwingUtilities.isEventDispatchThread() ) {
			setDTSLastPartInSwingThread(container);
		}
		else {
			SwingUtilities.invokeLater( () -> setDTSLastPartInSwingThread(container));
		}
	}
	
	/**
	 * set DTS for all components
	 * @param container DTS container or <code>null</code>
	 */
	private void setDTSLastPartInSwingThread(DTSContainer container) {
		updatePanes();
		getFileCloseMenuItem().setEnabled(container != null);
		newInstanceActionInstance.setEnabled(container != null);
		getFileChangeDTSMenuItem().setEnabled(container != null);
		updateTitle(appName, appNameShort);
	}

	/* (non-Javadoc)
	 * @see com.rs.xbrl.common.gui.GuiApplication#updatePanesInSwingThread()
	 */
	@Override
	protected void updatePanesInSwingThread() {
		// Update the DTS panel
		getDTSPanel().update();
		// Update Search
		initSearch();
		getSearchMenu().update();
		// Update the XBRLFact Dim space editor
		getXBRLFactDimensionalSpaceEditor().update();
		// Update the history
		updateHistoryTextPane();
		for (Component xx : getTabbedPane().getComponents()) {
			if (xx instanceof TabbedPane) {
				((TabbedPane) xx).refresh();
			}
		}
	}
	
	/**
	 * Update the fact history text area.
	 */
	private void updateHistoryTextPane() {
		if (getDTS() != null) {
			InstanceDocumentPane editor = getInstanceDocumentPane();
			XBRLFact select = null;
			if (editor != null) {
				select = editor.getSelectedFact();
			}
			// select is null when there is no editor or no selected fact. instanceof is false for
			// null, so the history is cleared.
			if (select instanceof XBRLFact) {
				getHistoryTextPane().setText(select.getHistoryAsString());
			} else {
				getHistoryTextPane().setText(null);
			}
		} else {
			getHistoryTextPane().setText(null);
		}
	}

	/** @see com.elbeno.xbrl.gui.interfaces.HasEnableDisableOpenMenus#enableOpen() */
	public void enableOpen() {
		disableOrEnable(true);
	}

	/** @see com.elbeno.xbrl.gui.interfaces.HasEnableDisableOpenMenus#disableOpen() */
	public void disableOpen() {
		disableOrEnable(false);
	}

	/**
	 * Return true if the license for using a Mapper has been found
	 *
	 * @return Boolean
	 */
	private boolean userHasMap() {
		boolean is_map_enabled = false;
		try {
			is_map_enabled = Boolean.parseBoolean(Platform.getVerifier().getFeature("MAP"));
		} catch (LicenseVerificationException e) {
			getFileNewInstanceFromTemplate().setToolTipText(
					"The supplied license file does not permit the use of this feature!");
			getFileSaveAsTemplateMapperEngineMenuItem().setToolTipText(
					"The supplied license file does not permit the use of this feature!");
		}
		return is_map_enabled;
	}

	/** Enable or disable the file menu items that depend on the current state.
	 * @param enable enable, or <code>null</code> to repeat the last action
	 */
	@Override
	protected void disableOrEnable(Boolean enable) {
		// null repeats the last action. The stored value starts as false, so a first call with
		// null disables.
		if ( enable == null ) {
			enable = diableOrEnableLastAction;
		}
		diableOrEnableLastAction = enable;

		boolean bDTS = getDTS() != null;
		boolean bInstance = getXBRLInstance() != null;
		boolean bErrors = hasErrors();
		// On a license failure userHasMap also sets tooltips on the template menu items, on every
		// call.
		Boolean bMap = userHasMap();

		// Enable
		getFileNewInstanceFromTemplate().setEnabled(enable && bMap && !bInstance && !bDTS);
		DatabaseDocumentExplorer dbe = getDatabaseDocumentExplorer(null);
		// The database items need the license, properties read from file and a reachable database.
		// They are set regardless of enable, though the export item is reassigned below in both
		// branches.
		boolean bDatabase = getUserHasDatabaseLicense() && dbe != null
				&& dbe.getStatus().equals(
						DatabaseManagerBase.DatabaseConfigurationInformationStatus.PROPERTIES_READ_FROM_FILE)
				&& dbe.getDbUtil().isDatabaseAvailable();
		getBulkLoadMenuItem().setEnabled(bDatabase);
		getFileExportDynamicMenuItem().setEnabled(bDatabase);

		if (enable) {
			getFileOpenDTSMenuItem().setEnabled(!bDTS);
			getFileCloseMenuItem().setEnabled(bDTS || bErrors); // close works to remove errors
			getFilePrintMenuItem().setEnabled(bInstance);
			getFileExportMenu().setEnabled(bInstance);
			getFileExportDynamicMenuItem().setEnabled(bInstance && bDatabase);
			getFileSaveAsTemplateMapperEngineMenuItem().setEnabled(bMap && bInstance);
			getFileSaveToDbMenuItem().setEnabled(bDatabase && bInstance);
			getOptionsChangeCompanyIdentifierMenuItem().setEnabled(bInstance);

		} else {
			// The disable branch also disables change DTS, save report and add data. The enable
			// branch leaves those items as they are.
			getFileCloseMenuItem().setEnabled(false);
			getFilePrintMenuItem().setEnabled(false);
			getFileExportMenu().setEnabled(false);
			getFileExportDynamicMenuItem().setEnabled(false);
			getFileOpenDTSMenuItem().setEnabled(false);
			getFileSaveAsTemplateMapperEngineMenuItem().setEnabled(false);
			getFileSaveToDbMenuItem().setEnabled(false);
			getOptionsChangeCompanyIdentifierMenuItem().setEnabled(false);
			getFileChangeDTSMenuItem().setEnabled(false);
			getFileSaveReportMenuItem().setEnabled(false);
			getFileAddDataFromInstanceMenuItem().setEnabled(false);

		}

		// New instance only when !DTS
		bNewMRUEnabled = enable && !bDTS;
		if (!bFileMenuContainsMRU) {
			return;
		}
		int[] menus = getMenuPos(); // get location in the menu
		// The range is inclusive. When the end is below the start nothing is touched, and indexes
		// past the menu end stop the loop.
		for (int x = menus[0]; x <= menus[1]; x++) {
			if (x >= getFileMenu().getMenuComponentCount()) {
				break;
			}
			Component y = getFileMenu().getMenuComponent(x);
			if (y instanceof JMenuItem) {
				JMenuItem item = (JMenuItem) y;
				item.setEnabled(enable && !bDTS);
			}
		}
	}

	/**
	 * Disable the file and options menus.
	 */
	public void disableSaveCloseExit() {
		getFileMenu().setEnabled(false);
		getOptionsMenu().setEnabled(false);
	}

	/**
	 * Enable the file and options menus.
	 */
	public void enableSaveCloseExit() {
		getFileMenu().setEnabled(true);
		getOptionsMenu().setEnabled(true);
	}


	/*
	 * Get the positions where to place the most recently used menu items
	 */
	private int[] getMenuPos() {
		int[] iPos = new int[2];
		int iComponentCount = getFileMenu().getMenuComponentCount();

		iPos[0] = 0;
		// find the db menu in the file menu
		for (int x = 0; x < iComponentCount; x++) {
			Component cc = getFileMenu().getMenuComponent(x);
			if (cc == getDBMenu()) {
				// Recently used items start two entries after the database menu. If that menu is
				// not found, the start stays 0. With the database menu at index 5, the start is 7.
				iPos[0] = x + 2; // start 2 past the db menu
				break;
			}

		}
		// End one before start is an empty range, used when no Exit item follows.
		iPos[1] = iPos[0] - 1; // default: no items
		// There is no break, so the last Exit match wins. With Exit at index 12 the end is 10,
		// giving items 7 to 10.
		for (int x = iPos[0] + 1; x < iComponentCount; x++) { // find the "Exit" item
			// starting from the start position
			Component cc = getFileMenu().getMenuComponent(x);
			if (cc == getFileExitMenuItem()) {
				iPos[1] = x - 2; // end 2 before the "Exit" item
			}
		}
		return iPos;
	}

	private JMenuBar getJJMenuBar() {
		if (jJMenuBar == null) {
			jJMenuBar = new JMenuBar();
			jJMenuBar.add(getFileMenu());
			jJMenuBar.add(getOptionsMenu());
			jJMenuBar.add(getExtraFeaturesMenu());
			// added filler first to help put search box right justified
			jJMenuBar.add(Box.createHorizontalGlue());
			jJMenuBar.add(getSearchMenu());
			jJMenuBar.add(getSearchMenu().getSearchMenuComponents());
			jJMenuBar.add(getWikiMenu());
			jJMenuBar.add(getHelpMenu());
			// show the extra features menu only with experimental features enabled
			addPropertyChangeListener("ENABLE_EXPERIMENTAL", event -> getExtraFeaturesMenu().setVisible((Boolean) event.getNewValue()));
			addCancelEditListeners(jJMenuBar);
		}
		return jJMenuBar;
	}

	private SearchMenu getSearchMenu() {
		if (searchMenu == null) {
			searchMenu = new SearchMenu(this, this);
			Object xx = AppContext.getApplication();
			// The reset is registered only when the application implements HasSetDTS. It runs on
			// every DTS change, clearing search state from the previous DTS.
			if ( xx instanceof HasSetDTS ) {
				((HasSetDTS) xx).addPropertyChangeListener("DTSSet", event -> searchMenu.getSearchMenuComponents().reset());
			}
		}
		return searchMenu;
	}

	private JMenu getExtraFeaturesMenu() {
		if (jExtrafeaturesMenu == null) {
			jExtrafeaturesMenu = new JMenu(Messages.getString("XBRLizer.jExtraMenu.text"));
			jExtrafeaturesMenu.add(getExtraExportVisualConfigurationToLinkbaseMenuItem());
			jExtrafeaturesMenu.add(getExtraSaveTableViewModel());
			jExtrafeaturesMenu.add(getExtraShowTableCellDetailsInTooltip());
			jExtrafeaturesMenu.add(getExtraShowEmptyCellDetails());
			jExtrafeaturesMenu.add(getExtraEnableRSTableErrors());
			jExtrafeaturesMenu.add(getExtraExportToMenu());
			jExtrafeaturesMenu.add(getExportIXBRLHtmlMenuItem());
			jExtrafeaturesMenu.add(getExtraEnableDisableTableActionsMenuItem());
			// hidden until experimental features are enabled
			jExtrafeaturesMenu.setVisible(false);
		}
		return jExtrafeaturesMenu;
	}
	
}

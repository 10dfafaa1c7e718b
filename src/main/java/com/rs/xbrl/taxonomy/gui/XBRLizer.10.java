/*
 * Runs the XBRLizer desktop window and acts as the provider behind the many GUI callback
 * interfaces it implements. Construction follows a fixed order: register with AppContext, check
 * the EDIT licence feature, read XBRLizer.properties, install the authenticator and proxy,
 * initialise the GUI, then register DTS creation events. Stored properties are copied into
 * application settings by the propertiesTo* methods, and the *ToProperties methods write them back
 * under the same keys. The recent-file list is changed under a lock, saved, and then rebuilt in
 * the File menu. The bottom tab pane and the fact-properties viewer are built lazily, and the
 * viewer is chosen by the processor's XDT version property.
 */
package com.rs.xbrl.taxonomy.gui;

import com.elbeno.xbrl.gui.basic.AppContext;
import com.elbeno.xbrl.gui.basic.ExceptionDialog;
import com.elbeno.xbrl.gui.interfaces.HasDateOptions;
import com.elbeno.xbrl.gui.interfaces.HasEnableDisableOpenMenus;
import com.elbeno.xbrl.gui.interfaces.HasEnableDisableSaveCloseExitMenus;
import com.elbeno.xbrl.gui.interfaces.HasLogPanel;
import com.elbeno.xbrl.om.HasCreateFormulaParameterResolver;
import com.elbeno.xbrl.om.Platform;
import com.elbeno.xbrl.om.quality.QualityProcessor;
import com.elbeno.xbrl.store.StorageEventListener;
import com.elbeno.xbrl.uitools.HasOpen;
import com.elbeno.xbrl.uitools.HasOtherDTSOptionsGUI;
import com.elbeno.xbrl.uitools.HasShowEmptyCellDetails;
import com.elbeno.xbrl.uitools.HasShowTableCellDetails;
import com.elbeno.xbrl.uitools.RSStaticGUITools;
import com.elbeno.xbrl.uitools.Splash;
import com.elbeno.xbrl.util.RSStaticAndUser;
import com.rs.lic.LicenseErrorDialog;
import com.rs.lic.LicenseVerificationException;
import com.rs.xbrl.common.actions.HasNumericFactHelper;
import com.rs.xbrl.common.actions.HasScaleFactHelper;
import com.rs.xbrl.common.actions.MenuAndGuiComponents;
import com.rs.xbrl.common.gui.AutoSumAction;
import com.rs.xbrl.common.gui.CalculationPaneDataProvider;
import com.rs.xbrl.common.gui.ColorProviderImpl;
import com.rs.xbrl.common.gui.GuiApplication;
import com.rs.xbrl.common.gui.HasExperimentalFeatures;
import com.rs.xbrl.common.gui.HasOpenDTS;
import com.rs.xbrl.common.gui.HasReportVisibleTypes;
import com.rs.xbrl.common.gui.HasSetDTS;
import com.rs.xbrl.common.gui.HasUnitConverter;
import com.rs.xbrl.common.gui.JTabbedPaneIconsLeft;
import com.rs.xbrl.common.gui.MostRecentFileMenuEntry;
import com.rs.xbrl.common.gui.NewInstanceFromTemplate;
import com.rs.xbrl.common.gui.PresentationPaneDataProvider;
import com.rs.xbrl.common.gui.SaveInstanceAction;
import com.rs.xbrl.common.gui.ValidateXBRLAction;
import com.rs.xbrl.common.gui.XBRLFactDimensionalSpaceViewerInterface;
import com.rs.xbrl.common.gui.autotyped.MapDimensionToAlgorithmActionListener;
import com.rs.xbrl.common.gui.export.HasExportMenu;
import com.rs.xbrl.common.gui.parameterResolvers.ConfigurationFileHandler;
import com.rs.xbrl.common.gui.parameterResolvers.ConfigurationFileHandlerException;
import com.rs.xbrl.common.gui.search.HasSearch;
import com.rs.xbrl.instance.XBRLFactDimensionalSpaceViewer2006;
import com.rs.xbrl.instance.XBRLFactDimensionalSpaceViewer2009;
import com.rs.xbrl.instance.XBRLLargeTextField;
import com.rs.xbrl.validator.GenerateExcelReportAction;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.datatransfer.ClipboardOwner;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.net.Authenticator;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import org.apache.logging.log4j.Level;

/**
 * The constructor is private and the class is final, so instances are only created from inside
 * this class's own code.
 */
public final class XBRLizer extends GuiApplication
		implements
			PresentationPaneDataProvider,
			CalculationPaneDataProvider, ClipboardOwner,
			HasLogPanel, MenuAndGuiComponents.JoinUnitEditorAndPaneDataProviderInterfaces,
			HasDateOptions, HasOtherDTSOptionsGUI, HasEnableDisableOpenMenus,
			HasEnableDisableSaveCloseExitMenus, StorageEventListener,
			HasOpenDTS, HasCreateFormulaParameterResolver,
			HasUnitConverter, HasExperimentalFeatures,
			SaveInstanceAction.SaveInstanceDataProviderInterface,
			NewInstanceFromTemplate.NewInstanceFromTemplateInterface,
			ValidateXBRLAction.HasValidationInterface,
			AutoSumAction.HasAutoSumInterface, HasExportMenu, HasOpen,
			HasShowTableCellDetails, HasShowEmptyCellDetails,
			MapDimensionToAlgorithmActionListener.HasMapDimensionToAlgorithm, HasNumericFactHelper,
			HasScaleFactHelper, HasReportVisibleTypes,
			GenerateExcelReportAction.HasGenerateExcelReport, HasSearch,
			QualityProcessor.EnableQualityProcessorInGUI, HasSetDTS
{

	/**
	 * mruToGUI uses this without a null check, so it must be assigned before any MRU update runs.
	 */
	private JMenu jFileMenu = null;

	/**
	 * The largest number of recent-file entries kept; addMRUToVectorAndGUI drops entries from the
	 * end until the list is at most this size.
	 */
	private int maxMRU = 8;
	/**
	 * The lock held by addMRUToVectorAndGUI while it changes the MRU list, saves properties and
	 * rebuilds the menu.
	 */
	private Object LCK_vMRU = new Object();

	/**
	 * mruToGUI sets this true when it inserts at least one MRU entry and false when the list is
	 * empty.
	 */
	private boolean bFileMenuContainsMRU = false;

	/**
	 * Starts at ERROR, is replaced by propertiesToLogLevel, and is saved by logLevelToProperties
	 * under "logLevel".
	 */
	private Level logLevel = Level.ERROR;

	private JTabbedPaneIconsLeft jTabbedPaneBottom = null;

	/**
	 * Stays null if building the URL fails, so the next getConfHandler call tries again.
	 */
	private ConfigurationFileHandler confHandler = null;

	/**
	 * Saved under "reportPreferredExtension" by preferredExtensionToProperties.
	 */
	private String preferredReportExtension = ".xbrl";

	private XBRLLargeTextField largeTextField = null;

	/**
	 * getXBRLFactDimensionalSpaceEditor keeps at most one of this field and the 2009 field
	 * non-null, clearing the other when it switches.
	 */
	private XBRLFactDimensionalSpaceViewer2006 factDimensionalSpaceEditor2006 = null;

	private XBRLFactDimensionalSpaceViewer2009 factDimensionalSpaceEditor2009 = null;

	private JPanel historyPanel = null;

	/**
	 * The icon resource name passed to SplashMethods in main.
	 */
	private static String applicationImageSVGResource = "xbrlizerIcon.svg";

	/**
	 * Static and shared; on a failed licence check the constructor disposes it and sets it to null
	 * before showing the licence dialog.
	 */
	private static Splash splash = null;

	/**
	 * Checks that the "EDIT" feature is licensed, with a localised message for when it is not; the
	 * constructor runs it and passes it to LicenseErrorDialog.
	 */
	private LicenseErrorDialog.LicenseCheck test = new LicenseErrorDialog.LicenseCheck()
	{
		@Override
		public boolean verify() throws LicenseVerificationException 
		{
			return Platform.getVerifier().verifyFeature(
					"EDIT", Messages.getString(
							"XBRLizer.FeatureNotSupported"));
		}
	};

	/**
	 * This method initializes jTabbedPaneBottom	
	 * 	
	 * @return com.rs.xbrl.common.gui.JTabbedPaneIconsLeft	
	 */
	private JTabbedPaneIconsLeft getJTabbedPaneBottom() 
	{
		// Built only on the first call; later calls return the same pane with its listeners, so
		// tabs are never added twice.
		if (jTabbedPaneBottom == null) 
		{
			jTabbedPaneBottom = new JTabbedPaneIconsLeft();
			// Every change of the selected tab calls cancelOrStopEdition(false).
			jTabbedPaneBottom.addChangeListener(
				new javax.swing.event.ChangeListener() 
				{ 
					@Override
					public void stateChanged(javax.swing.event.ChangeEvent e)
					{
						cancelOrStopEdition(false);
					}
				});
			// Six tabs are added in order: log, validation, history, fact HTML, fact properties
			// and search results.
			jTabbedPaneBottom.addTab(
					Messages.getString("XBRLizer.jTabbedPaneBottom.log"), 
					null,
					getJLogPanel(), 
					Messages.getString("XBRLizer.jTabbedPaneBottom.log.tip"));
			jTabbedPaneBottom.addTab(
					Messages.getString(
							"XBRLizer.jTabbedPaneBottom.validation"),
							com.rs.xbrl.common.gui.GUIIcons.getIcon(
									"Validation", 16, 16),
									getErrorsPanel(true), 
									Messages.getString(
											"XBRLizer.jTabbedPaneBottom.validation.tip"));
			jTabbedPaneBottom.addTab(
					Messages.getString(
							"XBRLizer.jTabbedPaneBottom.history"),
							null,
							getHistoryPanel(), 
							Messages.getString(
									"XBRLizer.jTabbedPaneBottom.history.tip"));
			jTabbedPaneBottom.addTab(
					Messages.getString(
							"XBRLizer.jTabbedPaneBottom.factHTML"), 
							null,
							getLargeTextField(), 
							Messages.getString(
									"XBRLizer.jTabbedPaneBottom.factHTML.tip"));
			// Adds whichever viewer matches the XDT version property when the pane is first built;
			// the tab keeps that component afterwards.
			jTabbedPaneBottom.addTab(
					Messages.getString(
							"XBRLizer.jTabbedPaneBottom.factProperties"), 
							null,
							(Component) getXBRLFactDimensionalSpaceEditor(), 
							Messages.getString(
								"XBRLizer.jTabbedPaneBottom.factProperties.tip"));
			jTabbedPaneBottom.addTab(
					Messages.getString(
						"XBRLizer.jTabbedPaneBottom.searchAll"), 
						null,
						getSearchResultsTabPanel(), 
						Messages.getString(
								"XBRLizer.jTabbedPaneBottom.searchAll.tip"));
			// The validation tab starts selected, and the listener below selects it again whenever
			// a "ValidationResultSet" property change fires.
			jTabbedPaneBottom.setSelectedComponent(getErrorsPanel(true));
			addPropertyChangeListener(
					"ValidationResultSet", new PropertyChangeListener()
			{
				@Override
				public void propertyChange(PropertyChangeEvent event)
				{
					jTabbedPaneBottom.setSelectedComponent(
							getErrorsPanel(true));
				}
			});
		}
		return jTabbedPaneBottom;
	}

	@Override
	public XBRLLargeTextField getLargeTextField() 
	{
		// Created on first use; every later call returns the same instance.
		if (largeTextField == null)
		{
			largeTextField = new XBRLLargeTextField();
		}
		return largeTextField;
	}
	
	@Override
	public XBRLFactDimensionalSpaceViewerInterface
		getXBRLFactDimensionalSpaceEditor() 
	{
		// The XDT version is read from the processor properties, which
		// propertiesToProcessorProperties fills from "xbrlprocessor."-prefixed entries.
		String version = getProcessorProperties().getProperty(
				"http://www.reportingstandard.com/properties/xdt-version");
		
		// Only the exact value "XDT_18_SEP_2006" selects the 2006 viewer; any other value,
		// including null, takes the else branch.
		if ("XDT_18_SEP_2006".equals(version))
		{
			if (factDimensionalSpaceEditor2006 == null)
			{
				factDimensionalSpaceEditor2006 = 
					new XBRLFactDimensionalSpaceViewer2006(
							this, getTypedDimensionsController()); 
			}
			
			// Clears and drops the 2009 viewer so that only one viewer stays referenced.
			if (factDimensionalSpaceEditor2009 != null)
			{
				factDimensionalSpaceEditor2009.clear();
				factDimensionalSpaceEditor2009 = null;
			}
			
			return factDimensionalSpaceEditor2006;
		}
		else 
		{
			if (factDimensionalSpaceEditor2009 == null)
			{
				// The 2006 viewer is cleared only when a new 2009 viewer is about to be created in
				// its place.
				if (factDimensionalSpaceEditor2006 != null)
				{
					factDimensionalSpaceEditor2006.clear();
					factDimensionalSpaceEditor2006 = null;
				}
				
				factDimensionalSpaceEditor2009 = 
					new XBRLFactDimensionalSpaceViewer2009(
							this, getTypedDimensionsController()); 
			}
			
			// Both branches return the 2009 viewer, so "XDT_7_SEP_2009", "XDT_25_JAN_2012", an
			// unknown value or null all get the same viewer.
			if ("XDT_7_SEP_2009".equals(version) ||
				"XDT_25_JAN_2012".equals(version))
			{
				return factDimensionalSpaceEditor2009;
			}
			else
			{
				return factDimensionalSpaceEditor2009;
			}
		}
	}
	
	private JPanel getHistoryPanel() 
	{
		// Built once as a single grid cell with row and column weight 1.0, so the history text
		// pane stretches to fill the panel.
		if (historyPanel == null)
		{
			historyPanel = new JPanel();
			GridBagLayout gridBagLayout = new GridBagLayout();
			gridBagLayout.rowWeights = new double[] { 1.0 };
			gridBagLayout.columnWeights = new double[] { 1.0 };
			historyPanel.setLayout(gridBagLayout);
			
			GridBagConstraints gridBagConstraints 
				= new GridBagConstraints();
			// Leaves a 5-pixel gap on the bottom and right sides and none on the top or left.
			gridBagConstraints.insets = new Insets(0, 0, 5, 5);
			gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
			gridBagConstraints.fill = GridBagConstraints.BOTH;
			gridBagConstraints.gridx = 0;
			gridBagConstraints.gridy = 0;
			historyPanel.add(
					getHistoryTextPane(), gridBagConstraints); 
		}
		return historyPanel;
	}

	/**
	 * This is the default constructor
	 * @throws LicenseVerificationException 
	 */
	private XBRLizer() throws LicenseVerificationException 
	{
		// AppContext is set before the licence check, and properties are read only after the check
		// passes.
		super();
		
		AppContext.setApplication(this);
		
		try
		{
			test.verify();
		}
		catch (LicenseVerificationException e)
		{
			// On failure the splash is closed, the licence dialog is shown, and verify is called
			// again; if it throws a second time the exception leaves the constructor and no window
			// is built.
			if (splash != null)
			{
				splash.dispose();
				splash = null;
			}
			
			Runnable runnable = new Runnable()
            {
                @Override
				public void run()
                {
                	new LicenseErrorDialog(
                			null, e, test).setVisible(true);
                }
            };
            
            // On the event dispatch thread the dialog runs directly; otherwise invokeAndWait
            // blocks until the runnable's run method has returned.
            if (SwingUtilities.isEventDispatchThread())
            {
                runnable.run();
            }
            else
            {
                try
                {
                    SwingUtilities.invokeAndWait(runnable);
                }
                catch (InvocationTargetException ex)
                {
                    // A failure inside the dialog runnable, or an interrupted wait, is only
                    // reported; verification is still retried afterwards.
                    ExceptionDialog.showMessage(ex);
                }
                catch (InterruptedException ex)
                {
                    ExceptionDialog.showMessage(ex);
                }
            }
            
            // Try Again
            test.verify();
		}
		
		// The file name must be set before readProperties so the properties are read from
		// XBRLizer.properties.
		setPropertiesFileName("XBRLizer.properties");
		readProperties();
		
		// Authenticator.setDefault installs the authenticator for the whole JVM's java.net
		// connections, and it is done before the GUI is initialised.
		Authenticator.setDefault(getAuthenticator());
		configureJavaProxy();
		initialize();
		registerDTS_CreationEvents();
	}
	
	/**
	 * Its only effect is to load the configuration handler early through getConfHandler.
	 */
	private void afterGUIinitialize()
	{
		getConfHandler();
	}
	
	private ConfigurationFileHandler getConfHandler()
	{
		if (confHandler == null)
		{
			// The parameter configuration file name is resolved through
			// RSStaticAndUser.getUserPropertiesFileName.
			String fileName = RSStaticAndUser.getUserPropertiesFileName(
					"fpParametersConfFile_Validation.xml");
			try
			{
				// A MalformedURLException here leaves confHandler null; a
				// ConfigurationFileHandlerException from load leaves it assigned, so later calls
				// do not reload it.
				URL url = new File(fileName).toURI().toURL();
				confHandler = new ConfigurationFileHandler();
				confHandler.setURL(url);
				confHandler.load();
			}
			catch (ConfigurationFileHandlerException e)
			{
				ExceptionDialog.showMessage(
						e, ExceptionDialog.relativePosition(this));
			}
			catch (MalformedURLException e)
			{
				ExceptionDialog.showMessage(
						e, ExceptionDialog.relativePosition(this));
			}
		}
		// Can return null when the URL could not be built.
		return confHandler;
	}
	
	@Override
	protected void propertiesToApplicationVariables()
	{
		// Copies each stored property into its application setting; the processor properties read
		// here are what getXBRLFactDimensionalSpaceEditor later checks for the XDT version.
		propertiesToDebug();
		propertiesToLangs();
		propertiesToMRU();
		propertiesToScheme();
		propertiesToLogLevel();
		propertiesToBoyMonth();
		propertiesToValidationMode();
		propertiesToStoragePreferences();
		propertiesToHonorNegatedLabel();
		propertiesToShowAllDimensions();
		propertiesToUseGenericLabelsForRoles();
		propertiesToAdd2006Ref();
		propertiesToSyncPandCRoles();
		propertiesToDefaultUnit();
		propertiesToColorizedTaxonomies();
		propertiesToColors();
		propertiesToDatesHaveTimeZone();
		propertiesToDefaultCellWidth();
		propertiesToProcessorProperties();
		propertiesToPreferredExtension();
		propertiesToShowDefaultValues();
		propertiesToShowNamespaceDeclarations();
	}
	
	@Override
	protected void createDefaultProperties()
	{
		// Writes the current in-memory settings into the properties under the same keys the
		// matching propertiesTo* methods read.
		langsToProperties();
		mruToProperties();
		schemeToProperties();
		logLevelToProperties();
		boyMonthToProperties();
		validationModeToProperties();
		storagePreferencesToProperties();
		negatedLabelsHonoredToProperties();
		showAllDimensionsToProperties();
		useGenericLabelsForRolesToProperties();
		addRef2006ToProperties();
		syncPandCRolesToProperties();
		defaultUnitToProperties();
		colorizedTaxonomiesToProperties();
		datesHaveTimeZoneToProperties();
		defaultCellWidthToProperties();
		preferredExtensionToProperties();
		showDefaultValuesToProperties();
		showNamespaceDeclarationsToProperties();
	}

	private void propertiesToDefaultCellWidth()
	{
		// A missing key gives "120"; text that is not a number falls back to 120, for example
		// "abc" or an empty value, while "-5" is accepted as -5.
		String sDefaultCellWidth = getProperties().getProperty(
				"defaultCellWidth", "120");
		
		int defaultCellWidth;
		try
		{
			defaultCellWidth = Integer.parseInt(sDefaultCellWidth);
		}
		catch (NumberFormatException e)
		{
			defaultCellWidth = 120;
		}
		
		setDefaultCellWidth(defaultCellWidth);
	}
	
	private void propertiesToUseGenericLabelsForRoles()
	{
		// Boolean.valueOf is true only for "true" in any letter case, so a stored "yes" reads as
		// false.
		setUseGenericLabelsForRoles(Boolean.valueOf(
				getProperties().getProperty(
						"useGenericLabelsForRoles", "true")));
	}
	
	private void propertiesToColorizedTaxonomies()
	{
		// A missing key gives false, so colourised taxonomies stay off unless the value is "true".
		setUseColorizedTaxonomies(Boolean.valueOf(
				getProperties().getProperty(
							"UseColorizedTaxonomies", "false")));
	}
	
	private void propertiesToColors()
	{
		// Colour handling is passed to ColorProviderImpl, which reads the properties itself.
		ColorProviderImpl.propertiesToColors(getProperties());
	}
	
	private void propertiesToDebug() 
	{
		setDebug(Boolean.valueOf(
				getProperties().getProperty("debug", "false")));
	}
	
	private void propertiesToDatesHaveTimeZone() 
	{
		setDatesHaveTimeZone(Boolean.valueOf(
				getProperties().getProperty(
						"datesHaveTimeZone", "false")));
	}
	
	private void propertiesToHonorNegatedLabel()
	{
		// A missing key gives true, so negated labels are honoured by default.
		setNegatedLabelsHonored(Boolean.valueOf(
				getProperties().getProperty(
						"honorNegated", "true")));
	}
	
	private void propertiesToShowAllDimensions()
	{
		setShowAllDimensions(Boolean.valueOf(
				getProperties().getProperty(
						"showAllDimensions", "false")));
	}
	
	private void propertiesToShowDefaultValues()
	{
		setShowDefaultValues(Boolean.valueOf(
				getProperties().getProperty(
						"showDefaultValues", "true")));
	}
	
	private void propertiesToShowNamespaceDeclarations()
	{
		setShowNamespaceDeclarations(Boolean.valueOf(
				getProperties().getProperty(
						"showNamespaceDeclarations", "false")));
	}
	
	@Override
	public void propertiesToAdd2006Ref()
	{
		// Passed on to the other-DTS-options implementor, which handles the 2006 reference
		// setting.
		getOtherDTSOptionsImplementor().propertiesToAdd2006Ref();
	}
	
	private void propertiesToSyncPandCRoles()
	{
		setSyncRoles(Boolean.valueOf(
				getProperties().getProperty(
						"SyncPresentationAndCalculationRoles",
						"true")));
	}
	
	private void propertiesToStoragePreferences()
	{
		// A missing key gives false for the absolute/relative storage preference.
		setStorageAbsoluteRelativePreference(
				Boolean.valueOf(
						getProperties().getProperty(
								"saveAbsoluteRelative", "false")));
	}
	
	
	private void propertiesToProcessorProperties()
	{
		// get properties that start with "xbrlprocessor." and set them
		// into a processor properties object.
		// Make sure to get rid of the "xbrlprocessor."
		for (Map.Entry entry : getProperties().entrySet())
		{
			Object oKey = entry.getKey();
			
			if (oKey instanceof String)
			{
				String key = (String) oKey;
				if (key.startsWith("xbrlprocessor."))
				{
					Object oValue = entry.getValue();
					if (oValue instanceof String)
					{
						String value = (String) oValue;
						// Strips the prefix, so "xbrlprocessor.foo=bar" becomes processor property
						// "foo" with value "bar"; entries whose key or value is not a String are
						// skipped.
						String strippedKey = key.substring(
								"xbrlprocessor.".length());
						getProcessorProperties().setProperty(
								strippedKey, value);
					}
				}
			}
		}
	}
	
	private void processorPropertiesToProperties()
	{
		// The reverse of propertiesToProcessorProperties: processor property "foo=bar" is stored
		// as "xbrlprocessor.foo=bar".
		for (Map.Entry entry : getProcessorProperties().entrySet())
		{
			Object oKey = entry.getKey();
			
			if (oKey instanceof String)
			{
				String key = (String) oKey;
				
				Object oValue = entry.getValue();
				if (oValue instanceof String)
				{
					String value = (String) oValue;
					
					getProperties().setProperty(
							"xbrlprocessor." + key, value);
					
					// When a DTS is open, each property is also set on it under the unprefixed
					// key.
					if (getDTS() != null)
					{
						getDTS().setProperty(key, value);
					}
				}
			}
		}
	}

	
	// 
	//	MRU STUFF
	//
	private void addMRUToVectorAndGUI(MostRecentFileMenuEntry entry)
	{
		// Lookup and removal use the entry's equals, so a file that is already listed is moved to
		// the front and not duplicated; for example, adding B to [A, B, C] gives [B, A, C].
		synchronized (LCK_vMRU)
		{
			if (getVMRU().contains(entry))
			{
				getVMRU().remove(entry);
			}
			
			getVMRU().addFirst(entry);
			
			// Remove if too many in the MRU
			while (getVMRU().size() > maxMRU)
			{
				getVMRU().removeLast();
			}
			
			// The list is saved to the properties file and the menu is rebuilt while the lock is
			// still held, so the file and the menu match the list.
			mruToProperties();
			saveProperties();
			
			mruToGUI();
		}
	}
	
	private void mruToGUI()
	{
		// Remove all MRU from file menu
		int[] ints = getMenuPos();
		int pos = ints[0];
		boolean removed = false;
		for (int index = pos; index <= ints[1]; ++index)
		{
			jFileMenu.remove(pos);
			removed = true;
		}
		
		if (removed)
		{
			// When anything was removed, the item just before the range is removed too.
			jFileMenu.remove(pos - 1);
		}
		
		// add new menu entries
		if (! getVMRU().isEmpty())
		{
			bFileMenuContainsMRU = true;
			
			for (MostRecentFileMenuEntry entry : getVMRU())
			{
				// Entries are inserted in list order, so the most recent file appears first, and
				// pos ends just after the last one, where the separator goes.
				jFileMenu.insert(getFileMRUMenuItem(entry),pos++);
			}
			jFileMenu.add(new JPopupMenu.Separator(), pos);
		}
		else
		{
			bFileMenuContainsMRU = false;
		}
		
		// Menu enabled states are recomputed after the rebuild.
		disableOrEnable(null);
	}
	
	private void defaultCellWidthToProperties()
	{
		getProperties().setProperty("defaultCellWidth", 
				Integer.toString(getDefaultCellWidth()));
	}
	
	private void storagePreferencesToProperties()
	{
		getProperties().setProperty("saveAbsoluteRelative", 
				(isSaveAbsoluteRelativeSet() ? "true" : "false"));
	}
	
	private boolean validationModeToProperties()
	{
		// Returns true only when the stored value actually changes; an absent key reads as
		// "NotSet", so the first save always counts as a change.
		String vmode = (isManualValidationMode()) ? "Manual" : "Automatic" ;
		if (!getProperties().getProperty(
				"validationMode", "NotSet").equals(vmode))
		{
			getProperties().setProperty("validationMode", vmode);
			return true;
		}
		return false;
	}
	
	private void negatedLabelsHonoredToProperties()
	{
		getProperties().setProperty(
				"honorNegated", 
				(isNegatedLabelsHonored() ? "true" 
						: "false"));
	}
	
	private void showAllDimensionsToProperties()
	{
		getProperties().setProperty(
				"showAllDimensions", 
				(isShowAllDimensions() ? "true" 
						: "false"));
	}
	
	private void showDefaultValuesToProperties()
	{
		getProperties().setProperty(
				"showDefaultValues", 
				(isShowDefaultValues() ? "true" 
						: "false"));
	}
	
	private void showNamespaceDeclarationsToProperties()
	{
		getProperties().setProperty(
				"showNamespaceDeclarations", 
				(isShowNamespaceDeclarations() ? "true" 
						: "false"));
	}
	
	private void useGenericLabelsForRolesToProperties()
	{
		getProperties().setProperty(
				"useGenericLabelsForRoles", 
				(isUseGenericLabelsForRoles() ? "true" 
						: "false"));
	}
	
	@Override
	public void addRef2006ToProperties()
	{
		getOtherDTSOptionsImplementor().addRef2006ToProperties();
	}
	
	private void syncPandCRolesToProperties()
	{
		getProperties().setProperty(
				"SyncPresentationAndCalculationRoles", 
				(isSyncRoles() ? "true" : "false"));
	}
	
	private void colorizedTaxonomiesToProperties()
	{
		getProperties().setProperty(
				"UseColorizedTaxonomies", 
				(isUseColorizedTaxonomies() ? "true" 
						: "false"));
	}
	
	private void colorsToProperties()
	{
		ColorProviderImpl.colorsToProperties(getProperties());
	}
	
	private void datesHaveTimeZoneToProperties() 
	{
		getProperties().setProperty(
				"datesHaveTimeZone",
				(this.datesHaveTimeZone()) ? "true" : "false");
	}
	
	private void logLevelToProperties()
	{
		getProperties().setProperty("logLevel", logLevel.toString());
	}
	
	private void preferredExtensionToProperties()
	{
		getProperties().setProperty(
				"reportPreferredExtension", preferredReportExtension);
	}
	
	private void propertiesToValidationMode()
	{
		// A stored value other than "Automatic" or "Manual" leaves both radio items as they were.
		String sValidationMode 
			= getProperties().getProperty("validationMode", "Automatic");
		
		if ("Automatic".equals(sValidationMode))
		{
			getValidationModeAutomatic().setSelected(true);
		}
		else if ("Manual".equals(sValidationMode))
		{
			getValidationModeManual().setSelected(true);
		}
	}

	private void propertiesToLogLevel()
	{
		String l = getProperties().getProperty(
				"logLevel", Level.ERROR.toString());
		
		// Log4j's Level.toLevel(String) returns DEBUG for a name it does not recognise.
		logLevel = Level.toLevel(l);
	}

	public static void main( final String[] args )
	{
		// The arguments "-b map" at the start run the batch mapper and return without creating any
		// GUI.
		if (args.length >= 2
				&& "-b".equals(args[0]) 
				&& "map".equals(args[1]))
		{
			ClsBatchMap.process(args);
			return;
		}
		
		// All GUI work is queued on the event dispatch thread: the look and feel is configured
		// first, then the splash is shown, and any exception from building it is shown in a
		// dialog.
		SwingUtilities.invokeLater(new Runnable()
		{
			@Override
			public void run()
			{
				RSStaticGUITools.configureUI();
				
				try
				{
					new Splash(
						new SplashMethods(
								args, applicationImageSVGResource)).setVisible(true);
				}
				catch (Exception e)
				{
					ExceptionDialog.showMessage(e);
				}
			}
		});
	}
}

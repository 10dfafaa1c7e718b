/*
 * Builds the Options menu entries for validation, log level, beginning of year, batch processing
 * and experimental features, keeps the user's preference flags, and creates the validation options
 * dialog. Each getter makes its Swing component on the first call and keeps it in a field, so
 * later calls return the same object and its listeners are attached only once. A menu or dialog
 * listener stores the user's choice in a field, copies it into the application properties through
 * a sync method such as logLevelToProperties, and then calls saveProperties so the choice
 * persists. The validation options dialog shares valOptions and processorProperties with the
 * application and merges its options back into the processor properties when it fires
 * "ValidationOptions". Popup menus for the presentation tree are cached per TreePath and adjusted
 * to the experimental flag each time one is fetched.
 */
package com.rs.xbrl.taxonomy.gui;
import com.elbeno.xbrl.dts.XBRLTreeNode;
import com.elbeno.xbrl.gui.interfaces.HasDateOptions;
import com.elbeno.xbrl.gui.interfaces.HasEnableDisableOpenMenus;
import com.elbeno.xbrl.gui.interfaces.HasEnableDisableSaveCloseExitMenus;
import com.elbeno.xbrl.gui.interfaces.HasLogPanel;
import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.HasCreateFormulaParameterResolver;
import com.elbeno.xbrl.om.XBRLValidationReport;
import com.elbeno.xbrl.om.quality.QualityProcessor;
import com.elbeno.xbrl.store.StorageEventListener;
import com.elbeno.xbrl.uitools.DlgProcessorsOptions;
import com.elbeno.xbrl.uitools.HasOpen;
import com.elbeno.xbrl.uitools.HasOtherDTSOptionsGUI;
import com.elbeno.xbrl.uitools.HasShowEmptyCellDetails;
import com.elbeno.xbrl.uitools.HasShowTableCellDetails;
import com.elbeno.xbrl.uitools.ValidationOptionsData;
import com.elbeno.xbrl.uitools.ValidationOptionsSync;
import com.rs.lic.LicenseErrorDialog;
import com.rs.lic.LicenseVerificationException;
import com.rs.xbrl.common.actions.HasNumericFactHelper;
import com.rs.xbrl.common.actions.HasScaleFactHelper;
import com.rs.xbrl.common.actions.MenuAndGuiComponents;
import com.rs.xbrl.common.gui.AutoSumAction;
import com.rs.xbrl.common.gui.CalculationPaneDataProvider;
import com.rs.xbrl.common.gui.DlgGUIOptions;
import com.rs.xbrl.common.gui.DlgStorageOptions;
import com.rs.xbrl.common.gui.GuiApplication;
import com.rs.xbrl.common.gui.HasExperimentalFeatures;
import com.rs.xbrl.common.gui.HasOpenDTS;
import com.rs.xbrl.common.gui.HasReportVisibleTypes;
import com.rs.xbrl.common.gui.HasSetDTS;
import com.rs.xbrl.common.gui.HasUnitConverter;
import com.rs.xbrl.common.gui.NewInstanceFromTemplate;
import com.rs.xbrl.common.gui.PresentationPane;
import com.rs.xbrl.common.gui.PresentationPaneDataProvider;
import com.rs.xbrl.common.gui.SaveInstanceAction;
import com.rs.xbrl.common.gui.ValidateXBRLAction;
import com.rs.xbrl.common.gui.autotyped.MapDimensionToAlgorithmActionListener;
import com.rs.xbrl.common.gui.batch.BatchProcessorAction;
import com.rs.xbrl.common.gui.export.HasExportMenu;
import com.rs.xbrl.common.gui.parameterResolvers.ConfigurationFileHandler;
import com.rs.xbrl.common.gui.search.HasSearch;
import com.rs.xbrl.validator.GenerateExcelReportAction;
import java.awt.datatransfer.ClipboardOwner;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Hashtable;
import java.util.Properties;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.tree.TreePath;
import org.apache.logging.log4j.Level;

/**
 * Implements many provider and capability interfaces so that shared actions and panes can take
 * this object and call back into it, as ValidateXBRLAction does when it receives this in
 * getValidationMenuItem.
 */
public final class XBRLizer extends GuiApplication implements
		PresentationPaneDataProvider, CalculationPaneDataProvider, ClipboardOwner,
		HasLogPanel,MenuAndGuiComponents.JoinUnitEditorAndPaneDataProviderInterfaces,
		HasDateOptions, HasOtherDTSOptionsGUI, HasEnableDisableOpenMenus, HasEnableDisableSaveCloseExitMenus,
		StorageEventListener, HasOpenDTS, HasCreateFormulaParameterResolver, HasUnitConverter, HasExperimentalFeatures,
		SaveInstanceAction.SaveInstanceDataProviderInterface, NewInstanceFromTemplate.NewInstanceFromTemplateInterface,
		ValidateXBRLAction.HasValidationInterface, AutoSumAction.HasAutoSumInterface, HasExportMenu, HasOpen,
		HasShowTableCellDetails, HasShowEmptyCellDetails,
		MapDimensionToAlgorithmActionListener.HasMapDimensionToAlgorithm, HasNumericFactHelper, HasScaleFactHelper,
		HasReportVisibleTypes, GenerateExcelReportAction.HasGenerateExcelReport, HasSearch,
		QualityProcessor.EnableQualityProcessorInGUI, HasSetDTS
{
	private JMenu jOptionsMenu = null; 
	private JCheckBoxMenuItem jMenuShowEnableExperimental = null;
	/**
	 * Cache of popup menus, one per presentation tree path; created on the first call of
	 * getJPresentationPopupMenu and never emptied there.
	 */
	private Hashtable<TreePath, JPopupMenu> jhtPresentationPopupMenu = null; 
	/**
	 * Changed only through setEnableExperimental, which fires ENABLE_EXPERIMENTAL; the popup menus
	 * read it each time they are fetched.
	 */
	private boolean enableExperimental = false; 
	private boolean debug = false; 
	private boolean bSaveAbsoluteRelativeUserPreference = true; 
	
	/**
	 * Starts at ERROR, so the ERROR log checkbox is built ticked and the ALL checkbox unticked
	 * unless the level changes before they are first created.
	 */
	private Level logLevel = Level.ERROR; 
	private JMenu logMenu = null; 
	private JCheckBoxMenuItem logAll = null; 
	private JCheckBoxMenuItem logSevere = null; 
	private JMenuItem endOfYearMenuItem = null; 
	private JMenuItem batchProcessorOptionsMenuItem=null;
	
	private JMenuItem validationMenuItem = null; 
	private JMenu validationModeMenu = null; 
	private JCheckBoxMenuItem  validationModeManualMenuItem = null; 
	private JCheckBoxMenuItem  validationModeAutomaticMenuItem = null; 
	/**
	 * Cleared together with extraValidationReportSet whenever the validation action reports the
	 * "Validating" property.
	 */
	private XBRLValidationReport extraValidationReport = null; 
	private boolean extraValidationReportSet = false; 
	private JMenuItem validationOptionsMenuItem = null;  	
	/**
	 * Built once by getDlgValidationOptions; every later call reuses it.
	 */
	private DlgProcessorsOptions dlgValidationOptions = null; 
	private DlgStorageOptions dlgStorageOptions = null; 
	private DlgGUIOptions dlgGUIOptions= null; 
	private boolean bHonorNegatedLabels = true; 
	private boolean bUseGenericLabelsForRoles = true; 
	private boolean bDatesHaveTimeZone = false; 
	/**
	 * Indicator for showing all dimensions, part of the user gui preferences.
	 */
	private boolean bShowAllDimensions = false; 

	/**
	 * When not null, handed to the validation options dialog on each getDlgValidationOptions call,
	 * not only when the dialog is created.
	 */
	private ConfigurationFileHandler confHandler =null;
	private ValidationOptionsData valOptions = new ValidationOptionsData();
	private ValidationOptionsSync valOptionsSync = new ValidationOptionsSync();
	/**
	 * Replaced by the dialog's properties after a confirmed edit, or added to by putAll when the
	 * dialog fires "ValidationOptions".
	 */
	private Properties processorProperties = new Properties();

	/**
	 * Menu item that opens the validation options dialog and applies its result.
	 */
	private JMenuItem getOptionsValidationOptions()
	{
		if (validationOptionsMenuItem == null)
		{
			validationOptionsMenuItem = new JMenuItem();
			validationOptionsMenuItem.setText(Messages.getString("XBRLizer.validationOptionsMenuItem.text")); //$NON-NLS-1$
			validationOptionsMenuItem.setToolTipText(Messages.getString("XBRLizer.validationOptionsMenuItem.toolTipText")); //$NON-NLS-1$
			validationOptionsMenuItem.addActionListener(new java.awt.event.ActionListener()
			{
				public void actionPerformed(java.awt.event.ActionEvent e)
				{
					// Passing null adds no extra listener; a listener would matter only if this
					// call were the one that creates the dialog.
					DlgProcessorsOptions dlgValidationOptions = getDlgValidationOptions(null);
					dlgValidationOptions.setVisible(true);
					// Only status 0 applies the edit; any other status leaves valOptions, the
					// properties and the panes as they were.
					if (dlgValidationOptions.getStatus() == 0)
					{
						// Order matters: valOptions is replaced first, processorProperties is
						// taken from it, and the values are copied into the application properties
						// before saveProperties writes them. updatePanes then redraws with the new
						// settings.
						valOptions = dlgValidationOptions.getOptions();
						processorProperties = valOptions.getProperties();
						processorPropertiesToProperties();
						saveProperties();
						updatePanes();
					}				
				}
			});
		}
		return validationOptionsMenuItem;
	}	
	public void setNegatedLabelsHonored(boolean bHonorNegatedLabels)
	{
		this.bHonorNegatedLabels = bHonorNegatedLabels;
	}
	
	public void setShowAllDimensions(boolean bShowAllDimensions)
	{
		this.bShowAllDimensions = bShowAllDimensions;
	}
	public void setUseGenericLabelsForRoles(boolean bUseGenericLabelsForRoles)
	{
		this.bUseGenericLabelsForRoles = bUseGenericLabelsForRoles;
	}
    @Override
    public void setAddRef2006Selected(boolean b) 
    {
    	// Delegates to the object returned by getOtherDTSOptionsImplementor, which holds the other
    	// DTS options.
    	getOtherDTSOptionsImplementor().setAddRef2006Selected(b);
    } 

	/**
	 * The argument is unboxed with booleanValue, so it must not be null.
	 */
	private void setStorageAbsoluteRelativePreference(Boolean bSaveAbsoluteRelativeUserPreference)
	{
		this.bSaveAbsoluteRelativeUserPreference = bSaveAbsoluteRelativeUserPreference.booleanValue();
	}
	
	/**
	 * Returns the single validation options dialog and creates it on the first call; the listener
	 * argument is used only on that first call.
	 */
	private DlgProcessorsOptions getDlgValidationOptions(PropertyChangeListener listener)
	{
		if (dlgValidationOptions == null)
		{
			DTSContainer container = null;
			try
			{
				// The dialog needs a container, so an empty one is built from the current
				// processor properties; this step checks the license.
				container = DTSContainer.newEmptyContainer(getProcessorProperties());
			}
			catch (LicenseVerificationException e)
			{
				// On a license failure the error dialog is shown and the process ends with exit
				// code 0, so the options dialog is never built.
				new LicenseErrorDialog(getFrameForDialogs(), e, null).setVisible(true);
				container = null;
				System.exit(0); // exit immediately
			}
			// Seeds valOptions with the saved processor properties so the dialog opens with the
			// current settings.
			valOptions.setProperties(getProcessorProperties());
			dlgValidationOptions = new DlgProcessorsOptions(getFrameForDialogs(), container, this, valOptions, listener);		
		    // When the dialog reports new options, they are merged into the processor properties
		    // and the sync object is marked initialized. putAll adds and overwrites keys but never
		    // removes one, so a key missing from the new options keeps its old value.
		    dlgValidationOptions.addPropertyChangeListener("ValidationOptions", new PropertyChangeListener() { 
					public void propertyChange(java.beans.PropertyChangeEvent e) 
					{
						// getDlgValidationOptions(null) returns the cached dialog here, so no
						// second dialog or listener is created.
						valOptions = getDlgValidationOptions(null).getOptions();
						getProcessorProperties().putAll(valOptions.getProperties()); 
						valOptionsSync.setInitialized();
					} 
			});
		}
		if (confHandler!=null)
		{
			dlgValidationOptions.setFPConfhandler(confHandler);
		}
		return dlgValidationOptions;
	}
	private DlgStorageOptions getDlgStorageOptions()
	{
		if (dlgStorageOptions == null)
		{
			dlgStorageOptions = new DlgStorageOptions(getFrameForDialogs());
		}
		return dlgStorageOptions;
	}
	private DlgGUIOptions getDlgGUIOptions()
	{
		if (dlgGUIOptions == null)
		{ 
			dlgGUIOptions = new DlgGUIOptions(getFrameForDialogs());
		}
		return dlgGUIOptions;
	}
	
	/**
	 * Creates the validate menu item around a ValidateXBRLAction on the first call and links the
	 * action to this application's events.
	 */
	private JMenuItem getValidationMenuItem()
	{
		if (validationMenuItem == null)
		{
			final ValidateXBRLAction action = new ValidateXBRLAction(this);
			action.setEnabled(true);
			action.addPropertyChangeListener(new PropertyChangeListener() { 
				public void propertyChange(PropertyChangeEvent e){
					// A new validation run discards any extra report kept from the previous run.
					if ("Validating".equals(e.getPropertyName()))
					{
						extraValidationReport=null;
						extraValidationReportSet = false;
					}
				}});
			validationMenuItem = new JMenuItem(action);
			// Follows this application's "DTSSet" property: a non-null new value enables the
			// action and null disables it.
			addPropertyChangeListener("DTSSet", new PropertyChangeListener() { 
				public void propertyChange(PropertyChangeEvent e){
					boolean bEnable = e.getNewValue()!=null;
					action.setEnabled(bEnable);
				}});
			action.addPropertyChangeListener(new PropertyChangeListener() { 
				public void propertyChange(PropertyChangeEvent e){
					// Reacts only to the action's "enabled" property; other property events pass
					// through unchanged.
					boolean bEnable = "enabled".equals(e.getPropertyName());
					if (bEnable)
					{
						if (false == Boolean.parseBoolean(e.getNewValue().toString()))
						{
							// make sure the value remains enabled
							action.setEnabled(true);
						}
					}
				}});
		}
		return validationMenuItem;
	}
	/**
	 * Submenu that lists the automatic mode first and the manual mode second.
	 */
	private JMenu getOptionsValidationMode()
	{
		if (validationModeMenu == null)
		{
			validationModeMenu = new JMenu();
			validationModeMenu.setText(Messages.getString("XBRLizer.validationModeMenu.text")); //$NON-NLS-1$
			validationModeMenu.add(getValidationModeAutomatic());
			validationModeMenu.add(getValidationModeManual());
		}
		return validationModeMenu;
	}
	private JMenuItem getValidationModeManual()
	{
		if (validationModeManualMenuItem == null)
		{
			validationModeManualMenuItem = new JCheckBoxMenuItem();
			validationModeManualMenuItem.setText(Messages.getString("XBRLizer.validationModeManualMenuItem.text")); //$NON-NLS-1$
			validationModeManualMenuItem.addItemListener(new java.awt.event.ItemListener()
			{
				public void itemStateChanged(java.awt.event.ItemEvent e)
				{
					// Only selection events count: ticking one mode unticks the other, so the two
					// checkboxes act as a radio pair. Unticking a mode does nothing.
					if (e.getStateChange() == java.awt.event.ItemEvent.SELECTED)
					{
						getValidationModeAutomatic().setSelected(false);
						// saveProperties runs only when validationModeToProperties returns true.
						if (validationModeToProperties())
						{
							saveProperties();
						}
					}
				}
			});
		}
		return validationModeManualMenuItem;
	}
	private JMenuItem getValidationModeAutomatic()
	{
		if (validationModeAutomaticMenuItem == null)
		{
			validationModeAutomaticMenuItem = new JCheckBoxMenuItem();
			validationModeAutomaticMenuItem.setText(Messages.getString("XBRLizer.validationModeAutomaticMenuItem.text")); //$NON-NLS-1$
			validationModeAutomaticMenuItem.addItemListener(new java.awt.event.ItemListener()
			{
				public void itemStateChanged(java.awt.event.ItemEvent e)
				{
					if (e.getStateChange() == java.awt.event.ItemEvent.SELECTED)
					{
						// Mirror of the manual handler: ticking automatic unticks manual and saves
						// in the same way.
						getValidationModeManual().setSelected(false);
						if (validationModeToProperties())
						{
							saveProperties();
						}
					}
				}
			});
		}
		return validationModeAutomaticMenuItem;
	}

	/**
	 * Builds the beginning-of-year item once; its action comes from getSetEoyActionListener.
	 */
	private JMenuItem getOptionsMenuBeginningOfYear()
	{
		if (endOfYearMenuItem == null)
		{
			endOfYearMenuItem = new JMenuItem();
			endOfYearMenuItem.setText(Messages.getString("XBRLizer.endOfYearMenuItem.text")); //$NON-NLS-1$
			endOfYearMenuItem.addActionListener(getSetEoyActionListener());
		}
		return endOfYearMenuItem;
	}
	/**
	 * Log level submenu with ERROR listed before ALL.
	 */
	private JMenu getOptionsLog()
	{
		if (logMenu == null)
		{
			logMenu = new JMenu();
			logMenu.setText(Messages.getString("XBRLizer.logMenu.text")); //$NON-NLS-1$

			logMenu.add(getLogSevere());
			logMenu.add(getLogAll());
		}
		return logMenu;
	}
	/**
	 * Menu item whose text and behaviour come from a new BatchProcessorAction, created once.
	 */
	private JMenuItem getOptionsBatchProcessorMenuItem() {
		if (batchProcessorOptionsMenuItem == null)
			batchProcessorOptionsMenuItem = new JMenuItem(new BatchProcessorAction());
		return batchProcessorOptionsMenuItem;
	}
	private JMenuItem getLogAll()
	{
		if (logAll == null)
		{
			logAll = new JCheckBoxMenuItem();
			logAll.setText(Level.ALL.toString());
			// The initial tick reflects logLevel at the moment the item is created, not later
			// changes to it.
			logAll.setSelected(logLevel == Level.ALL);
			logAll.addItemListener(new java.awt.event.ItemListener()
			{
				public void itemStateChanged(java.awt.event.ItemEvent e)
				{
					if (e.getStateChange() == java.awt.event.ItemEvent.SELECTED)
					{
						// Order: store the level, apply it to the log panel, untick ERROR, copy
						// the level into the properties, then save. Ticking ALL while the level is
						// ERROR gives the panel Level.ALL, and the saved properties record ALL.
						logLevel = Level.ALL;
						getJLogPanel().setLevel(logLevel);
						getLogSevere().setSelected(false);
						logLevelToProperties();
						saveProperties();
					}
				}
			});
		}
		return logAll;
	}
	private JMenuItem getLogSevere()
	{
		if (logSevere == null)
		{
			logSevere = new JCheckBoxMenuItem();
			logSevere.setText(Level.ERROR.toString());
			logSevere.setSelected(logLevel == Level.ERROR);
			logSevere.addItemListener(new java.awt.event.ItemListener()
			{
				public void itemStateChanged(java.awt.event.ItemEvent e)
				{
					if (e.getStateChange() == java.awt.event.ItemEvent.SELECTED)
					{
						// Same steps as the ALL handler, with Level.ERROR, and the ALL checkbox is
						// unticked.
						logLevel = Level.ERROR;
						getJLogPanel().setLevel(logLevel);
						getLogAll().setSelected(false);
						logLevelToProperties();
						saveProperties();
					}
				}
			});
		}
		return logSevere;
	}

	/**
	 * Checkbox that starts from enableExperimental; both ticking and unticking go through
	 * setEnableExperimental.
	 */
	private JCheckBoxMenuItem getOptionsMenuShowExperimental()
	{
		if (jMenuShowEnableExperimental == null)
		{
			jMenuShowEnableExperimental = new JCheckBoxMenuItem();
			jMenuShowEnableExperimental.setText(Messages.getString("XBRLizer.jMenuShowEnableExperimental.text")); //$NON-NLS-1$
			jMenuShowEnableExperimental.setToolTipText(Messages.getString("XBRLizer.jMenuShowEnableExperimental.toolTipText")); //$NON-NLS-1$
			jMenuShowEnableExperimental.setSelected(enableExperimental);
			jMenuShowEnableExperimental.addItemListener(new java.awt.event.ItemListener()
			{
				public void itemStateChanged(java.awt.event.ItemEvent e)
				{
					setEnableExperimental(e.getStateChange() == java.awt.event.ItemEvent.SELECTED);
				}
			});
		}
		return jMenuShowEnableExperimental;
	}

	public void setEnableExperimental(boolean b)
	{
		// No event fires when the value does not change, so listeners see only real transitions,
		// for example false to true.
		if (b != enableExperimental)
		{
			boolean old = enableExperimental;
			enableExperimental = b;
			firePropertyChange("ENABLE_EXPERIMENTAL", old, b);
		}
	}
	public void setDatesHaveTimeZone(boolean bDatesHaveTimeZone)
	{
		if (this.bDatesHaveTimeZone != bDatesHaveTimeZone)
		{
			this.bDatesHaveTimeZone = bDatesHaveTimeZone;
		}
	}
	@Override
	public boolean datesHaveTimeZone()
	{
		return bDatesHaveTimeZone;
	}
	/**
	 * The argument is unboxed into debug, so null would throw. The cached options menu field is
	 * cleared at the same time.
	 */
	private void setDebug(Boolean b)
	{
		debug = b;
		jOptionsMenu = null;
	}

	private JPopupMenu getJPresentationPopupMenu(javax.swing.tree.TreePath el)
	{
		// The last path component must be a PresentationPane.PresentationTreeNode whose user
		// object is an XBRLTreeNode; any other node fails with a ClassCastException.
		XBRLTreeNode op = (XBRLTreeNode) ((PresentationPane.PresentationTreeNode) ((javax.swing.tree.TreePath) el).getLastPathComponent()).getUserObject();

		if (jhtPresentationPopupMenu == null) jhtPresentationPopupMenu = new Hashtable<TreePath, JPopupMenu>();

		// Popups are looked up by path, so each path gets its build-form and expand-all items only
		// once.
		JPopupMenu ret = jhtPresentationPopupMenu.get(el);
		if (ret == null)
		{
			ret = new JPopupMenu();
			ret.add(getJBuildFormMenuItem(op));
			ret.add(getExpanAllPresentationMenuItem(el));
			jhtPresentationPopupMenu.put(el, ret);
		}
		// the XForm item is only shown while experimental features are enabled
		if (enableExperimental && ret.getComponentIndex(getJBuildXFormMenuItem(op)) < 0)
		{
			// getComponentIndex returns -1 when the item is absent, so the item is added at most
			// once. For example, with experimental features on, the popup holds build form, expand
			// all and XForm; after they are turned off, the next fetch removes the XForm item
			// again.
			ret.add(getJBuildXFormMenuItem(op));
		}
		else if (enableExperimental == false && ret.getComponentIndex(getJBuildXFormMenuItem(op)) >= 0)
		{
			ret.remove(getJBuildXFormMenuItem(op));
		}

		return ret;
	}


}

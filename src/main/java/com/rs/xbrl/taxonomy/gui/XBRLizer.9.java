/*
 * Builds the main editing window: a vertically split pane, lazily created menu items and dialogs,
 * and the steps for opening, changing, merging and closing a DTS and its instance. Menu actions
 * gather input through ComposeDTS and then go through openDTSStep2 and openDTS, which call
 * loadURLs with a loading-event receiver and may add an MRU entry. The receiver decides what
 * follows the load: plain load, load then instance prompt, move facts to the new DTS, or merge
 * instances. Several items start disabled and are switched on by "DTSSet" or "InstanceSet"
 * property changes. The DTS properties for each load are built in getDTSProperties once the
 * validation options are initialized.
 */
package com.rs.xbrl.taxonomy.gui;

import com.elbeno.xbrl.gui.interfaces.HasDateOptions;
import com.elbeno.xbrl.gui.interfaces.HasEnableDisableOpenMenus;
import com.elbeno.xbrl.gui.interfaces.HasEnableDisableSaveCloseExitMenus;
import com.elbeno.xbrl.gui.interfaces.HasFrame;
import com.elbeno.xbrl.gui.interfaces.HasLogPanel;
import com.elbeno.xbrl.gui.interfaces.HasReceiveXBRLLoadingEvents;
import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.HasCreateFormulaParameterResolver;
import com.elbeno.xbrl.om.Platform;
import com.elbeno.xbrl.om.instance.XBRLInstance;
import com.elbeno.xbrl.om.quality.QualityProcessor;
import com.elbeno.xbrl.store.StorageEventListener;
import com.elbeno.xbrl.uitools.ComposeDTS;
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
import com.rs.xbrl.common.gui.AboutDialog;
import com.rs.xbrl.common.gui.AutoSumAction;
import com.rs.xbrl.common.gui.CalculationPaneDataProvider;
import com.rs.xbrl.common.gui.DlgLanguages;
import com.rs.xbrl.common.gui.GuiApplication;
import com.rs.xbrl.common.gui.HasExperimentalFeatures;
import com.rs.xbrl.common.gui.HasOpenDTS;
import com.rs.xbrl.common.gui.HasReportVisibleTypes;
import com.rs.xbrl.common.gui.HasSetDTS;
import com.rs.xbrl.common.gui.HasUnitConverter;
import com.rs.xbrl.common.gui.JWikiDelegate;
import com.rs.xbrl.common.gui.JWikiMenu;
import com.rs.xbrl.common.gui.LicenseAction;
import com.rs.xbrl.common.gui.MostRecentFileMenuEntry;
import com.rs.xbrl.common.gui.NewInstanceFromTemplate;
import com.rs.xbrl.common.gui.PresentationPaneDataProvider;
import com.rs.xbrl.common.gui.SaveInstanceAction;
import com.rs.xbrl.common.gui.ValidateXBRLAction;
import com.rs.xbrl.common.gui.autotyped.MapDimensionToAlgorithmActionListener;
import com.rs.xbrl.common.gui.export.HasExportMenu;
import com.rs.xbrl.common.gui.jung.SvgImage;
import com.rs.xbrl.common.gui.search.HasSearch;
import com.rs.xbrl.common.gui.search.SearchResultsTable;
import com.rs.xbrl.validator.GenerateExcelReportAction;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.net.URI;
import java.util.Collection;
import java.util.Properties;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JSplitPane;
import org.apache.logging.log4j.Level;

// Main window
public final class XBRLizer extends GuiApplication implements PresentationPaneDataProvider,
		CalculationPaneDataProvider, ClipboardOwner, HasLogPanel, MenuAndGuiComponents.JoinUnitEditorAndPaneDataProviderInterfaces,
		HasDateOptions, HasOtherDTSOptionsGUI, HasEnableDisableOpenMenus, HasEnableDisableSaveCloseExitMenus,
		StorageEventListener, HasOpenDTS, HasCreateFormulaParameterResolver, HasUnitConverter, HasExperimentalFeatures,
		SaveInstanceAction.SaveInstanceDataProviderInterface, NewInstanceFromTemplate.NewInstanceFromTemplateInterface,
		ValidateXBRLAction.HasValidationInterface, AutoSumAction.HasAutoSumInterface, HasExportMenu, HasOpen,
		HasShowTableCellDetails, HasShowEmptyCellDetails,
		MapDimensionToAlgorithmActionListener.HasMapDimensionToAlgorithm,
		HasNumericFactHelper, HasScaleFactHelper, HasReportVisibleTypes, GenerateExcelReportAction.HasGenerateExcelReport, HasSearch,
		QualityProcessor.EnableQualityProcessorInGUI, HasSetDTS {

	/**
	 * Resolved once when the class loads and passed to the About dialog as the application name.
	 */
	private static final String appName = Messages.getString("XBRLizer.appName"); //$NON-NLS-1$

	/**
	 * Shared action behind the open-DTS menu item, built with this window as its data provider.
	 */
	private OpenDTSAction openDTSActionInstance = new OpenDTSAction(this);

	private NewInstanceFromTemplate newInstanceFromTemplateAction = new NewInstanceFromTemplate(this);

	private DTSContainer dts = null;

	/**
	 * Built on first use by getJSplitPane2; stays null until then.
	 */
	private JSplitPane jSplitPane2 = null;

	private JMenuItem jLangsMenuItem = null;
	private JMenu jHelpMenu = null;
	private JWikiMenu jWikiMenu = null;
	private AboutDialog aboutDialog;

	private JMenuItem jOpenMultiDTSMenuItem = null;

	private JMenuItem jNewInstanceMenuItem = null;

	private JMenuItem jNewInstanceFromTemplateMenuItem = null;

	private JMenuItem jSaveReportMenuItem = null;

	private JMenuItem jSaveAsReportMenuItem = null;

	/**
	 * Written into every property set built by getDTSProperties as the log-level value; ERROR
	 * unless changed elsewhere.
	 */
	private Level logLevel = Level.ERROR;

	private JMenuItem jChangeDTSMenuItem = null;

	private JMenuItem jAddDataFromInstanceMenuItem = null;

	private JMenuItem jLicenseMenuItem = null;

	/**
	 * Read only inside valOptionsSync.waitInitialized in getDTSProperties, so its properties are
	 * not merged before the sync object reports them ready.
	 */
	private ValidationOptionsData valOptions = new ValidationOptionsData();
	private ValidationOptionsSync valOptionsSync = new ValidationOptionsSync();

	/**
	 * Page descriptor handed to the wiki menu built in getWikiMenu.
	 */
	private JWikiDelegate.JWikiData WIKI_XBRLIZER_MAIN_WINDOW_PAGE = new JWikiDelegate.JWikiData("XBRLizer_main_window", (HasFrame) this); //$NON-NLS-1$

	private DlgLanguages languagesDialog = null;

	/**
	 * Steps that empty the window, in this order: clear the error display, drop the DTS, reset
	 * both validation reports and the extra-report flag, then run validateXBRL again on the now
	 * empty state. The close menu item runs this directly, or passes it to askToSaveChanges as the
	 * step that follows the save prompt. It is also added to atExit.
	 */
	private transient Runnable closeSteps = () -> {
		showErrors(null);
		clearDTS();
		validationReport = null;
		extraValidationReport = null;
		extraValidationReportSet = false;
		validateXBRL();
	};

	private SearchResultsTable jSearchResultsTable = null;

	/**
	 * License check given to LicenseAction; it asks the platform verifier whether the "EDIT"
	 * feature is licensed and passes a localized message for when it is not.
	 */
	private LicenseErrorDialog.LicenseCheck test = new LicenseErrorDialog.LicenseCheck() {

		@Override
		public boolean verify() throws LicenseVerificationException {
			return Platform.getVerifier().verifyFeature("EDIT", //$NON-NLS-1$
					Messages.getString("XBRLizer.FeatureNotSupported")); //$NON-NLS-1$
		}
	};
	
	/**
	 * Loading receiver used for NextStepOperation.OPENINSTANCE: it does the normal post-load work
	 * and then asks the window to check for an instance to open.
	 */
	private static class ClsReceiveLoadingEventsAndLoadInstance extends ClsReceiveLoadingEventsNormal {
		private ClsReceiveLoadingEventsAndLoadInstance(XBRLizer theInstance, MostRecentFileMenuEntry mruEntry) {
			super(theInstance, mruEntry);
		}

		@Override
		void postProcess() {
			// The normal post-processing runs first, so the DTS is in place before the instance
			// prompt is shown.
			super.postProcess();
			theInstance.checkInstanceIsOpenAskToOpen();
		}
	}


	/**
	 * Creates the split pane on the first call and returns the same one afterwards. The divider
	 * position is read from the window properties, with 370 as the default, and a listener writes
	 * each new position back under the same key. A value that is not an integer makes
	 * Integer.valueOf throw during creation.
	 */
	private JSplitPane getJSplitPane2() {
		if (this.jSplitPane2 == null) {

			String sp2Loc = getProperties().getProperty("split2.dividerlocation", "370"); //$NON-NLS-1$ //$NON-NLS-2$

			this.jSplitPane2 = new JSplitPane();
			this.jSplitPane2.setOrientation(JSplitPane.VERTICAL_SPLIT);
			this.jSplitPane2.setDividerLocation(Integer.valueOf(sp2Loc).intValue());
			// A weight of 1.0 gives all extra height to the top tabbed pane when the window is
			// resized.
			this.jSplitPane2.setResizeWeight(1.0D);
			this.jSplitPane2.setOneTouchExpandable(true);
			this.jSplitPane2.setTopComponent(getTabbedPane());
			this.jSplitPane2.setBottomComponent(getJTabbedPaneBottom());

			this.jSplitPane2.addPropertyChangeListener(JSplitPane.DIVIDER_LOCATION_PROPERTY, evt -> {
				XBRLizer.this.getProperties().setProperty("split2.dividerlocation", //$NON-NLS-1$
						String.valueOf(evt.getNewValue()));
			});

		}
		return this.jSplitPane2;
	}

	/**
	 * Menu item that opens the shared language dialog, preselected with the current languages. The
	 * choice is applied only when the dialog ends with OK and returns a non-null locale
	 * collection.
	 */
	private JMenuItem getOptionsMenuLangs() {
		if (this.jLangsMenuItem == null) {

			this.jLangsMenuItem = new JMenuItem();
			this.jLangsMenuItem.setText(Messages.getString("XBRLizer.jLangsMenuItem.text")); //$NON-NLS-1$

			this.jLangsMenuItem.addActionListener(evt -> {
				DlgLanguages dialog = getLanguagesDialog();
				dialog.setSelectedLanguages(getLangs());
				dialog.setVisible(true);
				if (dialog.getStatus() != JOptionPane.OK_OPTION) {
					return;
				}
				Collection locales = dialog.getSelectedLocales();
				if (locales != null) {
					setLangs(locales);
				}
			});

		}
		return this.jLangsMenuItem;
	}

	/**
	 * Creates the dialog once and reuses it. Its selection is reset from getLangs each time the
	 * menu item opens it.
	 */
	private DlgLanguages getLanguagesDialog() {
		if (this.languagesDialog == null) {
			this.languagesDialog = new DlgLanguages(getFrameForDialogs());
		}
		return this.languagesDialog;
	}

	private JMenuItem jLabelsMenuItem = null;

	/**
	 * Opens the labels provider's configuration dialog and redraws the panes only when that dialog
	 * returns OK.
	 */
	private JMenuItem getOptionsMenuLabels() {
		if (this.jLabelsMenuItem == null) {

			this.jLabelsMenuItem = new JMenuItem();
			this.jLabelsMenuItem.setText(Messages.getString("XBRLizer.jLabelsMenuItem.text")); //$NON-NLS-1$
			this.jLabelsMenuItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if (getLabelsProvider().showConfigureDialog() == JOptionPane.OK_OPTION) {
						updatePanes();
					}
				}
			});

		}
		return this.jLabelsMenuItem;
	}

	/**
	 * Lock that removeMRU holds while it changes the MRU vector and rebuilds the MRU menu, so the
	 * two steps run together.
	 */
	private Object LCK_vMRU = new Object();

	private JMenuItem jCloseMenuItem = null;

	/**
	 * Close item, created disabled and enabled only while the "DTSSet" property has a non-null
	 * value. closeSteps is added to atExit inside the null check, so it is registered only on the
	 * first call.
	 */
	private JMenuItem getFileCloseMenuItem() {
		if (this.jCloseMenuItem == null) {

			this.jCloseMenuItem = new JMenuItem();
			this.jCloseMenuItem.setText(Messages.getString("XBRLizer.jCloseMenuItem.text")); //$NON-NLS-1$
			// If the SVG icon cannot be read, the IOException is caught and the item shows text
			// only.
			try {
				this.jCloseMenuItem.setIcon(
						new ImageIcon(
								new SvgImage(this.getClass().getClassLoader().getResource("recycle-symbol.svg"), 16, 16)
										.getImage()));
			} catch (IOException ex) {
			}

			this.jCloseMenuItem.setEnabled(false);

			atExit.add(this.closeSteps);

			this.jCloseMenuItem.addActionListener(evt -> {
				// Any edit in progress is ended before the modified flag is read.
				cancelOrStopEdition(true);
				if (XBRLizer.this.getInstanceDocumentPane().getInstanceModifiedFlag()) {
					// When the instance has unsaved changes, the user is asked to save with the
					// regular Save action, and closeSteps is passed along as the step that
					// follows. Otherwise the window is emptied at once.
					askToSaveChanges((SaveInstanceAction) getFileSaveReportMenuItem().getAction(),
							XBRLizer.this.closeSteps);
				} else {
					XBRLizer.this.closeSteps.run();
				}

				// Runs after either branch returns, so the company-identifier option is disabled
				// on every close request.
				getOptionsChangeCompanyIdentifierMenuItem().setEnabled(false);
			});

			addPropertyChangeListener("DTSSet", new PropertyChangeListener() { //$NON-NLS-1$

				public void propertyChange(PropertyChangeEvent e) {
					XBRLizer.this.jCloseMenuItem.setEnabled(e.getNewValue() != null);

				}
			});

		}
		return this.jCloseMenuItem;
	}

	private JWikiMenu getWikiMenu() {
		if (this.jWikiMenu == null) {
			this.jWikiMenu = new JWikiMenu(this.WIKI_XBRLIZER_MAIN_WINDOW_PAGE);
		}
		return this.jWikiMenu;
	}

	/**
	 * This method initializes jHelpMenu
	 * 
	 * @return javax.swing.JMenu
	 */
	private JMenu getHelpMenu() {
		// The About item is added before the License item; both come from their own lazy getters.
		if (this.jHelpMenu == null) {
			this.jHelpMenu = new JMenu();
			this.jHelpMenu.setText(Messages.getString("XBRLizer.jHelpMenu.text")); //$NON-NLS-1$
			this.jHelpMenu.add(getAboutMenuItem());
			this.jHelpMenu.add(getLicenseMenuItem());
		}
		return this.jHelpMenu;
	}

	private JMenuItem jAboutMenuItem = null;

	private JMenuItem getAboutMenuItem() {
		if (this.jAboutMenuItem == null) {
			this.jAboutMenuItem = new JMenuItem();
			this.jAboutMenuItem.setText(Messages.getString("XBRLizer.jAboutMenuItem.text")); //$NON-NLS-1$
			this.jAboutMenuItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					getAboutDialog().setVisible(true);
				}
			});
		}
		return this.jAboutMenuItem;
	}

	private JMenuItem getLicenseMenuItem() {
		if (jLicenseMenuItem == null) {
			// The action gets this window and the EDIT feature check defined above.
			jLicenseMenuItem = new JMenuItem(new LicenseAction(this, test));
		}
		return jLicenseMenuItem;
	}

	private JDialog getAboutDialog() {
		if (this.aboutDialog == null) {
			// Built on first request and reused. It shows the application name together with a
			// fixed API version string.
			this.aboutDialog = new AboutDialog(this, appName, "XBRL API Version 20.26.1"); //$NON-NLS-1$
		}
		return this.aboutDialog;
	}

	/**
	 * Change-DTS item, created disabled and tied to "DTSSet". It opens the compose dialog filled
	 * with the current DTS. With no instance loaded, the new DTS loads normally. With an instance
	 * loaded, a warning is shown and a receiver is used that moves the existing facts into a
	 * report for the new DTS. The result is not added to the MRU list.
	 */
	private JMenuItem getFileChangeDTSMenuItem() {
		if (this.jChangeDTSMenuItem == null) {
			this.jChangeDTSMenuItem = new JMenuItem();
			this.jChangeDTSMenuItem.setText(Messages.getString("XBRLizer.jChangeDTSMenuItem.text")); //$NON-NLS-1$
			this.jChangeDTSMenuItem.setEnabled(false);
			this.jChangeDTSMenuItem.setToolTipText(Messages.getString("XBRLizer.jChangeDTSMenuItem.toolTipText")); //$NON-NLS-1$
			this.jChangeDTSMenuItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					cancelOrStopEdition(false);
					ComposeDTS cds = new ComposeDTS(getFrameForDialogs());

					// A status other than 1 is treated as a cancelled dialog, and nothing is
					// loaded.
					if (openDlgComposeDts(cds) != 1) {
						return;
					}
					
					if (getXBRLInstance() == null) {
						openDTSStep2(cds, new ClsReceiveLoadingEventsNormal(XBRLizer.this, null), false);
					} else {
						JOptionPane
								.showMessageDialog(getFrameForDialogs(),
										"There is an instance document already loaded in the tool.\nAll fact items in the current XBRL report will be moved into a\nnew XBRL report that is compatible with the new DTS.", //$NON-NLS-1$
										"Warning", JOptionPane.WARNING_MESSAGE); //$NON-NLS-1$
						openDTSStep2(cds,
								new ClsReceiveLoadingEventsAndChangeDTSForCurrentInstance(XBRLizer.this, null), false);
					}

				}
			});

			addPropertyChangeListener("DTSSet", new PropertyChangeListener() { //$NON-NLS-1$

				public void propertyChange(PropertyChangeEvent e) {
					XBRLizer.this.jChangeDTSMenuItem.setEnabled(e.getNewValue() != null);

				}
			});

		}
		return this.jChangeDTSMenuItem;
	}

	/**
	 * Merge item, tied to "InstanceSet" rather than "DTSSet". It requires a loaded instance that
	 * has a document URI, and it stops with an information message if either is missing. It then
	 * lets the user pick a second instance, which is loaded with a receiver that merges it into
	 * the current one.
	 */
	private JMenuItem getFileAddDataFromInstanceMenuItem() {
		if (this.jAddDataFromInstanceMenuItem == null) {
			this.jAddDataFromInstanceMenuItem = new JMenuItem();
			this.jAddDataFromInstanceMenuItem.setText(Messages.getString("XBRLizer.jAddDataFromInstanceMenuItem.text")); //$NON-NLS-1$
			this.jAddDataFromInstanceMenuItem.setEnabled(false);
			this.jAddDataFromInstanceMenuItem
					.setToolTipText(Messages.getString("XBRLizer.jAddDataFromInstanceMenuItem.toolTipText")); //$NON-NLS-1$
			this.jAddDataFromInstanceMenuItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					cancelOrStopEdition(false);
					XBRLInstance anInstance = getXBRLInstance();
					if (anInstance == null) {
						JOptionPane.showMessageDialog(getFrameForDialogs(),
								"Load an instance document first and repeat this operation!", "Information", //$NON-NLS-1$ //$NON-NLS-2$
								JOptionPane.INFORMATION_MESSAGE);
						return;
					}
					
					// The merge needs the current instance to have a file location, so an instance
					// that has never been saved is refused here.
					if (anInstance.getDocumentURI() == null) {
						JOptionPane
								.showMessageDialog(getFrameForDialogs(),
										"Current instance document does not have a file name.\nSave current file first and repeat this operation.", //$NON-NLS-1$
										"Information", JOptionPane.INFORMATION_MESSAGE); //$NON-NLS-1$
						return;
					}

					ComposeDTS cds = new ComposeDTS(getFrameForDialogs());

					if (openDlgSearchInstance(cds) != 1) {
						return;
					}

					openDTSStep2(cds, new ClsReceiveLoadingEventsAndMergeTwoInstances(XBRLizer.this, null), false);

				}
			});

			addPropertyChangeListener("InstanceSet", new PropertyChangeListener() { //$NON-NLS-1$

				public void propertyChange(PropertyChangeEvent e) {
					XBRLizer.this.jAddDataFromInstanceMenuItem.setEnabled(e.getNewValue() != null);

				}
			});

		}
		return this.jAddDataFromInstanceMenuItem;
	}

	private JMenuItem getFileOpenDTSMenuItem() {
		if (this.jOpenMultiDTSMenuItem == null) {
			this.jOpenMultiDTSMenuItem = new JMenuItem(openDTSActionInstance);
		}
		return this.jOpenMultiDTSMenuItem;
	}

	/**
	 * Loads the URIs as a DTS and remembers them in the MRU list. The OPENINSTANCE receiver then
	 * offers to open the instance. The MRU entry has no name, and the properties come from
	 * ComposeDTS combining getDTSProperties with the database document explorer.
	 */
	@Override
	public void openURIs(final URI[] uris) {
		openDTS(uris, null,
				getNextStep(NextStepOperation.OPENINSTANCE, new MostRecentFileMenuEntry(null, uris)),
				ComposeDTS.getDTSProperties(getDTSProperties(), getDatabaseDocumentExplorer(null), this),
				true);
	}

	/**
	 * Shared tail of the dialog-driven opens: it takes the URIs, name and properties chosen in the
	 * dialog. With null or zero URIs it returns without loading anything or touching the MRU list.
	 */
	private void openDTSStep2(ComposeDTS cds, HasReceiveXBRLLoadingEvents nextStep, boolean rememberOnMru) {

		URI[] uris = cds.getURLs();

		if ((uris == null) || (uris.length == 0)) {
			return;
		}

		String tmpDTSNm = cds.getDTSName();

		// An empty DTS name is turned into null, so loadURLs and addMRU get the same value as when
		// no name was given.
		if ((tmpDTSNm != null) && (tmpDTSNm.isEmpty())) {
			tmpDTSNm = null;
		}

		openDTS(uris, tmpDTSNm, nextStep, cds.getDTSProperties(this.getDTSProperties()), rememberOnMru);
	}

	@Override
	public void openDTS(final URI[] uris, String dtsName, HasReceiveXBRLLoadingEvents nextStep, Properties props, boolean rememberOnMru) {

		// Loading starts before the MRU entry is added. The entry is added whether or not the load
		// later succeeds, because the outcome is reported to nextStep.
		loadURLs(uris, dtsName, nextStep, props);		

		if (!rememberOnMru)
			return;

		addMRU(dtsName, uris);
	}
	
	@Override
	public void addMRU(String documentName, URI[] uris) {
		addMRUToVectorAndGUI(new MostRecentFileMenuEntry(documentName, uris));

	}

	public void removeMRU(MostRecentFileMenuEntry o) {

		synchronized (this.LCK_vMRU) {
			getVMRU().remove(o);
			mruToGUI();
		}

	}

	@Override
	public HasReceiveXBRLLoadingEvents getNextStep(NextStepOperation nextStepOp ,MostRecentFileMenuEntry theMRUEntry) {
		HasReceiveXBRLLoadingEvents r = null;
		switch (nextStepOp) {
		case OPENDTS:
			r = new ClsReceiveLoadingEventsNormal(this, theMRUEntry);
			break;
		case OPENINSTANCE:
			r = new ClsReceiveLoadingEventsAndLoadInstance(this, theMRUEntry);
			break;
		}
		return r;
	}

	@Override
	public Properties getDTSProperties() {
		return this.valOptionsSync.waitInitialized(new ValidationOptionsSync.IValidationOptionsSync<Properties>() {
			@Override
			public Properties run() {
				Properties props = new Properties();
				props.putAll(XBRLizer.this.valOptions.getProperties());
				props.putAll(XBRLizer.this.getProcessorProperties());
				props.setProperty("http://www.reportingstandard.com/FormulaProcessor/RetainUsedFacts", "true"); //$NON-NLS-1$ //$NON-NLS-2$
				Properties propsD = getNewDTSProperties(props);
				propsD.setProperty("http://www.reportingstandard.com/properties/log-level", //$NON-NLS-1$
						XBRLizer.this.logLevel.toString());
				
				propsD.setProperty("http://www.reportingstandard.com/properties/xml-remove-namespace-declarations", //$NON-NLS-1$
						Boolean.toString(!isShowNamespaceDeclarations()));
				
				// The validation cache defaults to "true" only when no earlier source set the key,
				// so an explicit "false" is kept.
				if (propsD.get("http://www.reportingstandard.com/properties/validation_cache_enabled") == null) { //$NON-NLS-1$
					propsD.setProperty("http://www.reportingstandard.com/properties/validation_cache_enabled", "true"); //$NON-NLS-1$ //$NON-NLS-2$					
				}
				return propsD;
			}
		});
	}

	/**
	 * Prefills the compose dialog with the current DTS root URIs and name, when a DTS is loaded,
	 * and with the database explorer. It returns the dialog status read after setVisible; callers
	 * accept only 1.
	 */
	private int openDlgComposeDts(ComposeDTS cds) {

		DTSContainer tmpDts = getDTS();
		if (tmpDts != null) {
			cds.setURLs(tmpDts.getRootURIs());
			cds.setDTSName(tmpDts.getName());
		}
		cds.setDbExp(getDatabaseDocumentExplorer(null));
		cds.setVisible(true);
		return cds.getStatus();
	}

	/**
	 * Clears the URLs and name so the dialog starts empty instead of showing the current DTS.
	 * Unlike openDlgComposeDts, it does not set a database explorer.
	 */
	private int openDlgSearchInstance(ComposeDTS cds) {

		cds.setURLs(null);
		cds.setDTSName(null);

		cds.setVisible(true);
		return cds.getStatus();
	}

	private JMenuItem getFileNewInstanceMenuItem() {
		if (this.jNewInstanceMenuItem == null) {
			// Wraps the create-instance action supplied by the base application.
			this.jNewInstanceMenuItem = new JMenuItem(getCreateInstanceAction());
		}
		return this.jNewInstanceMenuItem;
	}

	private JMenuItem getFileNewInstanceFromTemplate() {
		if (this.jNewInstanceFromTemplateMenuItem == null) {
			this.jNewInstanceFromTemplateMenuItem = new JMenuItem(newInstanceFromTemplateAction);
		}
		return this.jNewInstanceFromTemplateMenuItem;
	}

	private JMenuItem getFileSaveReportMenuItem() {
		if (this.jSaveReportMenuItem == null) {
			// The false flag sets this item apart from Save As, below, which passes true. The
			// close item uses this item's action when it asks to save changes.
			SaveInstanceAction saveInstanceAction = new SaveInstanceAction(this, false);
			this.jSaveReportMenuItem = new JMenuItem(saveInstanceAction);
		}
		return this.jSaveReportMenuItem;
	}

	private JMenuItem getFileSaveAsReportMenuItem() {
		if (this.jSaveAsReportMenuItem == null) {
			SaveInstanceAction saveAsInstanceAction = new SaveInstanceAction(this, true);
			this.jSaveAsReportMenuItem = new JMenuItem(saveAsInstanceAction);
		}
		return this.jSaveAsReportMenuItem;
	}

	/**
	 * Search results table, created on first use with this window as its data source and then
	 * reused.
	 */
	private SearchResultsTable getSearchResultsTabPanel() {
		if (this.jSearchResultsTable == null) {
			this.jSearchResultsTable = new SearchResultsTable(this);
		}
		return this.jSearchResultsTable;
	}
}

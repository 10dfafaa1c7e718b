package com.rs.xbrl.taxonomy.gui;

import com.elbeno.xbrl.gui.interfaces.HasDateOptions;
import com.elbeno.xbrl.gui.interfaces.HasEnableDisableOpenMenus;
import com.elbeno.xbrl.gui.interfaces.HasEnableDisableSaveCloseExitMenus;
import com.elbeno.xbrl.gui.interfaces.HasLogPanel;
import com.elbeno.xbrl.manage.DatabaseManagerBase;
import com.elbeno.xbrl.mapper.source.CSVDataSource;
import com.elbeno.xbrl.mapper.source.ExcelDataSource;
import com.elbeno.xbrl.mapper.source.MapeableDataSource;
import com.elbeno.xbrl.om.HasCreateFormulaParameterResolver;
import com.elbeno.xbrl.om.Platform;
import com.elbeno.xbrl.om.XBRLDocument;
import com.elbeno.xbrl.om.instance.XBRLInstance;
import com.elbeno.xbrl.om.quality.QualityProcessor;
import com.elbeno.xbrl.store.StorageEventListener;
import com.elbeno.xbrl.store.StoreXBRLThread;
import com.elbeno.xbrl.uitools.DatabaseDocumentExplorer;
import com.elbeno.xbrl.uitools.HasOpen;
import com.elbeno.xbrl.uitools.HasOtherDTSOptionsGUI;
import com.elbeno.xbrl.uitools.HasShowEmptyCellDetails;
import com.elbeno.xbrl.uitools.HasShowTableCellDetails;
import com.elbeno.xbrl.util.URITools;
import com.rs.lic.LicenseVerificationException;
import com.rs.xbrl.common.actions.HasNumericFactHelper;
import com.rs.xbrl.common.actions.HasScaleFactHelper;
import com.rs.xbrl.common.actions.MenuAndGuiComponents;
import com.rs.xbrl.common.gui.AutoSumAction;
import com.rs.xbrl.common.gui.CalculationPaneDataProvider;
import com.rs.xbrl.common.gui.DlgConfirmDocumentURL;
import com.rs.xbrl.common.gui.GuiApplication;
import com.rs.xbrl.common.gui.HasExperimentalFeatures;
import com.rs.xbrl.common.gui.HasOpenDTS;
import com.rs.xbrl.common.gui.HasReportVisibleTypes;
import com.rs.xbrl.common.gui.HasSetDTS;
import com.rs.xbrl.common.gui.HasUnitConverter;
import com.rs.xbrl.common.gui.IXBRLViewPanel;
import com.rs.xbrl.common.gui.MostRecentFileMenuEntry;
import com.rs.xbrl.common.gui.NewInstanceFromTemplate;
import com.rs.xbrl.common.gui.PresentationPaneDataProvider;
import com.rs.xbrl.common.gui.SaveInstanceAction;
import com.rs.xbrl.common.gui.ValidateXBRLAction;
import com.rs.xbrl.common.gui.autotyped.MapDimensionToAlgorithmActionListener;
import com.rs.xbrl.common.gui.duplicates.DlgDuplicates;
import com.rs.xbrl.common.gui.export.HasExportMenu;
import com.rs.xbrl.common.gui.export.JMenuFileExport;
import com.rs.xbrl.common.gui.exportviewsettings.ExportVisualConfigurationToLinkbaseAction;
import com.rs.xbrl.common.gui.search.HasSearch;
import com.rs.xbrl.rss.DlgRssToDatabaseManager;
import com.rs.xbrl.validator.GenerateExcelReportAction;
import java.awt.FileDialog;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.net.URI;
import java.util.LinkedList;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

/**
 * Main window of the XBRL editor. It builds the File menu and its Export and Database submenus
 * lazily, and implements the data-provider interfaces that the shared actions and panes call back
 * into.
 */
public final class XBRLizer extends GuiApplication implements PresentationPaneDataProvider, CalculationPaneDataProvider, ClipboardOwner, HasLogPanel, MenuAndGuiComponents.JoinUnitEditorAndPaneDataProviderInterfaces, HasDateOptions, HasOtherDTSOptionsGUI, HasEnableDisableOpenMenus, HasEnableDisableSaveCloseExitMenus, StorageEventListener, HasOpenDTS, HasCreateFormulaParameterResolver, HasUnitConverter, HasExperimentalFeatures, SaveInstanceAction.SaveInstanceDataProviderInterface, NewInstanceFromTemplate.NewInstanceFromTemplateInterface, ValidateXBRLAction.HasValidationInterface, AutoSumAction.HasAutoSumInterface, HasExportMenu, HasOpen, HasShowTableCellDetails, HasShowEmptyCellDetails, MapDimensionToAlgorithmActionListener.HasMapDimensionToAlgorithm, HasNumericFactHelper, HasScaleFactHelper, HasReportVisibleTypes, GenerateExcelReportAction.HasGenerateExcelReport, HasSearch, QualityProcessor.EnableQualityProcessorInGUI, HasSetDTS {

	private JMenu jFileMenu = null;
	private JMenu jMenuTableActionsProcessor = null;// @jve:decl-index=0:visual-constraint="20,307"
	private JCheckBoxMenuItem jMenuEnableTableActionsProcessor = null;
	private JCheckBoxMenuItem jMenuDisableTableActionsProcessor = null;
	private JMenu jExportToMenu = null;
	private JMenuItem jDeduplicateMenu = null;
	private JCheckBoxMenuItem jExportToExcelMenu = null;
	private JCheckBoxMenuItem jExportToCSVMenu = null;
	private JMenuItem jExportIXBRLHTML = null;
	private ButtonGroup cbg = new ButtonGroup();
	/**
	 * Most recently used file entries, listed in the File menu above Exit. The list is transient,
	 * so it is not serialized with the frame.
	 */
	private transient LinkedList<MostRecentFileMenuEntry> vMRU = new LinkedList<MostRecentFileMenuEntry>();
	private JMenuFileExport exportMenu = null;
	private JMenu jDbMenu = null;
	private JMenuItem dbsettingsMenuItem = null;
	private JMenuItem jDbSaveMenuItem = null;
	private DlgConfirmDocumentURL dlgConfirmDocumentUrl = null;
	private JMenuItem jDbBulkLoadMenuItem = null;
	private DlgRssToDatabaseManager dlgRssToDatabaseManager = null;
	private JMenuItem jExportToLinkbaseMenuItem = null;
	private ButtonGroup tableActionsMenuItemButtonGroup = null;
	private DlgDuplicates dlgDuplicates = null;

	/**
	 * This method initializes jMenuTableActionsProcessor
	 * 
	 * @return javax.swing.JMenu
	 */
	private JMenu getExtraEnableDisableTableActionsMenuItem() {
		// Each getter in this class creates its component on first call and returns the cached one
		// afterwards, so listeners are attached only once.
		if (jMenuTableActionsProcessor == null) {
			jMenuTableActionsProcessor = new JMenu(Messages.getString("XBRLizer.jMenuTableActionsProcessor.text"));
			jMenuTableActionsProcessor.add(getEnableTableActionsMenuItem());
			jMenuTableActionsProcessor.add(getDisableTableActionsMenuItem());
		}
		return jMenuTableActionsProcessor;
	}

	/**
	 * This method initializes tableActionsMenuItemButtonGroup
	 * 
	 * @return javax.swing.ButtonGroup
	 */
	private javax.swing.ButtonGroup getTableActionsMenuButtonGroup() {
		if (tableActionsMenuItemButtonGroup == null) {
			tableActionsMenuItemButtonGroup = new javax.swing.ButtonGroup();
		}
		return tableActionsMenuItemButtonGroup;
	}

	/**
	 * This method initializes jMenuDisableTableActionsProcessor
	 * 
	 * @return javax.swing.JCheckBoxMenuItem
	 */
	private JCheckBoxMenuItem getDisableTableActionsMenuItem() {
		if (jMenuDisableTableActionsProcessor == null) {
			jMenuDisableTableActionsProcessor = new JCheckBoxMenuItem(Messages.getString("XBRLizer.jMenuDisableTableActions.text"));
			getTableActionsMenuButtonGroup().add(jMenuDisableTableActionsProcessor);
			jMenuDisableTableActionsProcessor.setSelected(false);
			jMenuDisableTableActionsProcessor.addActionListener(event -> {
				// The group already clears the Enable item; re-selecting here keeps Disable
				// checked when it is clicked while already selected. The old and new values always
				// differ, so the property change always fires.
				jMenuDisableTableActionsProcessor.setSelected(true);
				firePropertyChange("TableManagerEvent", true, false);
			});
		}
		return jMenuDisableTableActionsProcessor;
	}

	private JCheckBoxMenuItem getEnableTableActionsMenuItem() {
		if (jMenuEnableTableActionsProcessor == null) {
			jMenuEnableTableActionsProcessor = new JCheckBoxMenuItem(Messages.getString("XBRLizer.jMenuEnableTableActions.text"));
			getTableActionsMenuButtonGroup().add(jMenuEnableTableActionsProcessor);
			jMenuEnableTableActionsProcessor.setSelected(true);
			jMenuEnableTableActionsProcessor.addActionListener(event -> {
				// This assumes the Disable item already exists.
				// getExtraEnableDisableTableActionsMenuItem creates both items before any click
				// can happen.
				jMenuDisableTableActionsProcessor.setSelected(false);
				firePropertyChange("TableManagerEvent", false, true);
			});
		}
		return jMenuEnableTableActionsProcessor;
	}

	/**
	 * This method initializes jDeduplicateMenu
	 * 
	 * @return javax.swing.JMenuItem
	 */
	private JMenuItem getDeduplicateMenuItem() {
		if (jDeduplicateMenu == null) {
			jDeduplicateMenu = new JMenuItem(Messages.getString("XBRLizer.jDeduplicateMenu.text"));
			jDeduplicateMenu.setToolTipText(Messages.getString("XBRLizer.jDeduplicateMenu.toolTipText"));
			jDeduplicateMenu.setEnabled(getXBRLInstance() != null);
			// The listener is registered only once, inside the null check. It re-reads the cached
			// item through the getter, so the item follows whether an instance is loaded.
			addPropertyChangeListener("InstanceSet", event -> getDeduplicateMenuItem().setEnabled(event.getNewValue() != null));

			jDeduplicateMenu.addActionListener(event -> {
				DlgDuplicates dlgDuplicates = getDlgDuplicates();
				try {
					dlgDuplicates.setInstance(getXBRLInstance());
					dlgDuplicates.setVisible(true);
					// Selected facts are removed and the instance revalidated only when the dialog
					// closes with status 0. Any other status leaves the instance unchanged.
					if (dlgDuplicates.getStatus() == 0) {
						getXBRLInstance().getInstanceRootNode().remove(dlgDuplicates.getToRemoveFacts());
						validateXBRL();
					}
				} finally {
					// Clearing in finally empties the dialog for its next use, even if removal or
					// validation throws.
					dlgDuplicates.clear();
				}
			});
		}
		return jDeduplicateMenu;
	}

	private DlgDuplicates getDlgDuplicates() {
		if (dlgDuplicates == null) {
			dlgDuplicates = new DlgDuplicates(getFrameForDialogs());
		}
		return dlgDuplicates;
	}

	/**
	 * This method initializes jExportToMenu
	 * 
	 * @return javax.swing.JMenu
	 */
	private JMenu getExtraExportToMenu() {
		if (jExportToMenu == null) {
			jExportToMenu = new JMenu(Messages.getString("XBRLizer.jExportToMenu.text"));
			jExportToMenu.add(getJExportDriverIsExcelMenuItem());
			jExportToMenu.add(getJExportDriverIsCSVMenuItem());
		}
		return jExportToMenu;
	}

	/**
	 * This method initializes jExportIXBRLHTML
	 * 
	 * @return javax.swing.JMenuItem
	 */
	private JMenuItem getExportIXBRLHtmlMenuItem() {
		if (jExportIXBRLHTML == null) {
			jExportIXBRLHTML = new JMenuItem(Messages.getString("XBRLizer.jExportIXBRLHTML.text"));
			jExportIXBRLHTML.setEnabled(false);
			addPropertyChangeListener("IXBRLVIEWENABLEDEVENT", new PropertyChangeListener() {
				@Override
				public void propertyChange(java.beans.PropertyChangeEvent e) {
					Object newValue = e.getNewValue();
					boolean value;
					if (newValue instanceof Boolean) {
						value = ((Boolean) newValue).booleanValue();
					} else {
						// A value that is not a Boolean is parsed from its text. Only "true", in
						// any case, enables the item; anything else disables it.
						value = Boolean.parseBoolean(newValue.toString());
					}
					jExportIXBRLHTML.setEnabled(value);
				}
			});
			jExportIXBRLHTML.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(java.awt.event.ActionEvent e) {
					XBRLDocument document = getXBRLInstance();
					// Only an XBRLInstance can be exported; for any other document the click does
					// nothing.
					if (document instanceof XBRLInstance) {
						XBRLInstance inst = (XBRLInstance) document;
						String extension = ".xhtml";
						URI defaultName, documentURI = inst.getDocumentURI();
						// An unsaved instance has no URI, so the default name is built from
						// "report" in the working directory.
						if (documentURI == null) {
							documentURI = new File("report").toURI();
						}
						defaultName = URITools.removeExtension(documentURI);
						FileDialog fd;

						fd = new FileDialog(XBRLizer.this, Messages.getString("XBRLizer.FileSaveTemplateDialog.searchFileOpenTitle"), //$NON-NLS-1$
								FileDialog.SAVE);

						// For local files the dialog opens in the document's folder. For other
						// schemes only the file name is kept, turned into a local file URI.
						if (defaultName.getScheme().equals("file")) { //$NON-NLS-1$
							fd.setDirectory(new File(defaultName).getParent());
						} else {
							defaultName = new File(URITools.getFileName(defaultName)).toURI();
						}
						String defaultStr = defaultName.getPath();
						if (defaultStr != null) {
							// Keep the last path segment and drop its last extension. For example
							// "/data/q1/report.v2" becomes "report.v2", then "report", then
							// "report.xhtml". With idx > 0, a name that only starts with a dot is
							// kept whole.
							defaultStr = defaultStr.substring(defaultStr.lastIndexOf('/') + 1);
							int idx = defaultStr.lastIndexOf('.');
							if (idx > 0) {
								defaultStr = defaultStr.substring(0, idx);
							}
							fd.setFile(defaultStr + extension);
						}

						fd.setVisible(true);
						String s;
						// A null file means the dialog was cancelled.
						if ((s = fd.getFile()) != null) {
							s = fd.getDirectory() + s;
							// view mode 8 is the inline XBRL view
							IXBRLViewPanel viewModePanel = (IXBRLViewPanel) getInstanceDocumentPane().getViewModePanel(8);
							viewModePanel.saveContentToFile(s);
						}
					}
				}

			});
		}
		return jExportIXBRLHTML;
	}

	/**
	 * This method initializes jExportToCSVMenu
	 * 
	 * @return javax.swing.JMenuItem
	 */
	private JMenuItem getJExportDriverIsCSVMenuItem() {
		if (jExportToCSVMenu == null) {
			jExportToCSVMenu = new JCheckBoxMenuItem("CSV", false);
			cbg.add(jExportToCSVMenu);
		}
		return jExportToCSVMenu;
	}

	/**
	 * This method initializes jExportToExcelMenu
	 * 
	 * @return javax.swing.JMenuItem
	 */
	private JMenuItem getJExportDriverIsExcelMenuItem() {
		if (jExportToExcelMenu == null) {
			// Excel starts as the selected driver; cbg makes the Excel and CSV items mutually
			// exclusive.
			jExportToExcelMenu = new JCheckBoxMenuItem("Excel", true);
			cbg.add(jExportToExcelMenu);
		}
		return jExportToExcelMenu;
	}

	@Override
	public MapeableDataSource getHasAddMapDataSource(URI defaultFile) {
		MapeableDataSource mds;
		// CSV is used only once its menu item exists and is checked. Otherwise Excel is used,
		// including before the Export To menu has been built.
		if (jExportToCSVMenu != null && jExportToCSVMenu.isSelected()) {
			mds = new CSVDataSource();
			((CSVDataSource) mds).setConfigFile(defaultFile);
		} else {
			mds = new ExcelDataSource();
			((ExcelDataSource) mds).setConfigFile(defaultFile);
		}
		return mds;
	}

	/**
	 * Initializes the menu item that exports the visual configuration to a linkbase
	 * 
	 * @return javax.swing.JMenuItem
	 */
	private JMenuItem getExtraExportVisualConfigurationToLinkbaseMenuItem() {
		if (jExportToLinkbaseMenuItem == null) {
			jExportToLinkbaseMenuItem = new JMenuItem(new ExportVisualConfigurationToLinkbaseAction(this));
			jExportToLinkbaseMenuItem.setToolTipText(Messages.getString("XBRLizer.jExportToLinkbaseMenuItem.toolTipText"));
			jExportToLinkbaseMenuItem.setText(Messages.getString("XBRLizer.jExportToLinkbaseMenuItem.text"));
			jExportToLinkbaseMenuItem.setEnabled(getXBRLInstance() != null);
			addPropertyChangeListener("InstanceSet", event -> getExtraExportVisualConfigurationToLinkbaseMenuItem().setEnabled(event.getNewValue() != null));
		}
		return jExportToLinkbaseMenuItem;
	}

	private LinkedList<MostRecentFileMenuEntry> getVMRU() {
		return vMRU;
	}

	/**
	 * This method initializes jFileMenu
	 * 
	 * @return javax.swing.JMenu
	 */
	private JMenu getFileMenu() {
		if (jFileMenu == null) {
			jFileMenu = new JMenu();
			jFileMenu.setText(Messages.getString("XBRLizer.jFileMenu.text"));
			jFileMenu.add(getFileOpenDTSMenuItem());
			jFileMenu.add(getFileChangeDTSMenuItem());
			jFileMenu.add(getFileNewInstanceMenuItem());
			jFileMenu.add(getFileAddDataFromInstanceMenuItem());
			jFileMenu.add(getFileSaveReportMenuItem());
			jFileMenu.add(getFileSaveAsReportMenuItem());
			jFileMenu.add(getFilePrintMenuItem());
			jFileMenu.addSeparator();
			jFileMenu.add(getDeduplicateMenuItem());
			jFileMenu.add(getFileGenerateIllustrated());
			jFileMenu.addSeparator();
			jFileMenu.add(getFileNewInstanceFromTemplate());
			jFileMenu.add(getFileExportMenu());
			jFileMenu.add(getFileSaveAsTemplateMapperEngineMenuItem());
			jFileMenu.addSeparator();
			jFileMenu.add(getFileCloseMenuItem());
			jFileMenu.addSeparator();
			jFileMenu.add(getDBMenu());
			jFileMenu.addSeparator();

			// Adding MRU menu entries
			mruToGUI();

			jFileMenu.add(getFileExitMenuItem());
		}
		return jFileMenu;
	}

	private JMenu getDBMenu() {
		if (jDbMenu == null) {
			jDbMenu = new JMenu();
			jDbMenu.setText(Messages.getString("XBRLizer.jDbMenu.text")); //$NON-NLS-1$
			jDbMenu.setToolTipText(Messages.getString("XBRLizer.jDbMenu.toolTipText")); //$NON-NLS-1$
			jDbMenu.add(getDbSettingsMenuItem());
			jDbMenu.add(getFileSaveToDbMenuItem());
			jDbMenu.add(getFileExportDynamicMenuItem());
			jDbMenu.add(getBulkLoadMenuItem());
		}
		return jDbMenu;
	}

	private JMenuItem getBulkLoadMenuItem() {
		if (jDbBulkLoadMenuItem == null) {
			jDbBulkLoadMenuItem = new JMenuItem();
			jDbBulkLoadMenuItem.setText(Messages.getString("XBRLizer.jDbBulkLoadMenuItem.text")); //$NON-NLS-1$
			jDbBulkLoadMenuItem.setToolTipText(Messages.getString("XBRLizer.jDbBulkLoadMenuItem.toolTipText")); //$NON-NLS-1$
			// Bulk load starts disabled whatever the license says; without the DATABASE feature it
			// never gets a listener.
			jDbBulkLoadMenuItem.setEnabled(false);
			if (getUserHasDatabaseLicense()) {
				jDbBulkLoadMenuItem.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(java.awt.event.ActionEvent e) {
						DlgRssToDatabaseManager dlgRssToDatabaseManager = getDlgRssToDatabaseManager();
						dlgRssToDatabaseManager.refresh();
						dlgRssToDatabaseManager.setVisible(true);
					}
				});
			}
		}
		return jDbBulkLoadMenuItem;
	}

	private DlgRssToDatabaseManager getDlgRssToDatabaseManager() {
		if (dlgRssToDatabaseManager == null) {
			// The dialog is created once and reuses the shared database explorer.
			dlgRssToDatabaseManager = new DlgRssToDatabaseManager(this, this);
			dlgRssToDatabaseManager.setDbExp(getDatabaseDocumentExplorer(null));
		}
		return dlgRssToDatabaseManager;
	}

	/**
	 * This method initializes jDbSaveMenuItem
	 * 
	 * @return javax.swing.JMenuItem
	 */
	private JMenuItem getFileSaveToDbMenuItem() {
		if (jDbSaveMenuItem == null) {
			jDbSaveMenuItem = new JMenuItem();
			jDbSaveMenuItem.setText(Messages.getString("XBRLizer.jDbSaveMenuItem.text"));
			jDbSaveMenuItem.setToolTipText(Messages.getString("XBRLizer.jDbSaveMenuItem.toolTipText"));
			// The state is computed once, when the item is created. It needs an instance, the
			// DATABASE feature and a connected database.
			jDbSaveMenuItem.setEnabled(getXBRLInstance() != null && getUserHasDatabaseLicense() && isDatabaseConnected());

			jDbSaveMenuItem.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// The current edit is ended or cancelled before the instance is handed to the
					// confirmation dialog.
					cancelOrStopEdition(false);
					DlgConfirmDocumentURL dlgConfirmDocumentURL = getDlgConfirmDocumentURL();
					dlgConfirmDocumentURL.setDocument(getXBRLInstance());
					dlgConfirmDocumentURL.setVisible(true);
					// Storing happens only when the user confirms the document URL.
					if (dlgConfirmDocumentURL.getStatus() == JOptionPane.OK_OPTION) {
						try {
							StoreXBRLThread saveThread = new StoreXBRLThread(//
									dlgConfirmDocumentURL.getDocumentURI().toString(), //
									new XBRLDocument[] { getXBRLInstance() }, //
									getDatabaseDocumentExplorer(null).getSession(), //
									XBRLizer.this, //
									XBRLizer.this, //
									XBRLizer.this, //
									getDatabaseDocumentExplorer(null).getDbUtil(), true);
							// Storage runs on its own thread so the UI stays responsive.
							Thread st = new Thread(saveThread, "StoreControlledThread");

							// The listener is attached before start() so that no storage event is
							// missed.
							saveThread.addStorageEventListener(XBRLizer.this);
							st.start();
						} catch (Exception ex) {
							JOptionPane.showMessageDialog(XBRLizer.this, "Cannot update document content\n" + ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
						}
					}
				}
			});
		}
		return jDbSaveMenuItem;
	}

	private DlgConfirmDocumentURL getDlgConfirmDocumentURL() {
		if (dlgConfirmDocumentUrl == null) {
			dlgConfirmDocumentUrl = new DlgConfirmDocumentURL(this);
		}
		return dlgConfirmDocumentUrl;
	}

	private JMenuItem getDbSettingsMenuItem() {
		if (dbsettingsMenuItem == null) {
			dbsettingsMenuItem = new JMenuItem();
			dbsettingsMenuItem.setText(Messages.getString("XBRLizer.dbsettingsMenuItem.text")); //$NON-NLS-1$
			dbsettingsMenuItem.setToolTipText(Messages.getString("XBRLizer.dbsettingsMenuItem.toolTipText")); //$NON-NLS-1$
			// Without the DATABASE feature the item is disabled and gets no listener.
			dbsettingsMenuItem.setEnabled(getUserHasDatabaseLicense());
			if (getUserHasDatabaseLicense()) {
				dbsettingsMenuItem.addActionListener(new java.awt.event.ActionListener() {
					@Override
					public void actionPerformed(java.awt.event.ActionEvent e) {
						DatabaseDocumentExplorer dbExp = getDatabaseDocumentExplorer(null);
						// The explorer may be null, in which case the settings dialog is not
						// shown.
						if (dbExp != null) {
							dbExp.showDbSettings(XBRLizer.this);
						}
					}
				});
			}
		}

		return dbsettingsMenuItem;
	}

	private boolean getUserHasDatabaseLicense() {
		try {
			// The feature counts only when its value is "true" in any case; null or any other text
			// yields false. A license verification failure is treated as no license.
			return Boolean.valueOf(Platform.getVerifier().getFeature("DATABASE"));
		} catch (LicenseVerificationException e) {
			return false;
		}
	}

	private JMenu getFileExportMenu() {
		if (exportMenu == null) {
			exportMenu = new JMenuFileExport(this);
		}
		return exportMenu;
	}

	private boolean isDatabaseConnected() {
		DatabaseDocumentExplorer dbExp = getDatabaseDocumentExplorer(null);
		if (dbExp == null) {
			return false;
		}
		// Connected means the configuration was read from the properties file and the database
		// reports itself available. A missing explorer counts as not connected.
		return dbExp.getStatus().equals(DatabaseManagerBase.DatabaseConfigurationInformationStatus.PROPERTIES_READ_FROM_FILE) && dbExp.getDbUtil().isDatabaseAvailable();
	}

}

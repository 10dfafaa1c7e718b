package com.rs.xbrl.taxonomy.gui;

import com.elbeno.xbrl.gui.basic.AppContext;
import com.elbeno.xbrl.gui.basic.ExceptionDialog;
import com.elbeno.xbrl.gui.interfaces.HasDateOptions;
import com.elbeno.xbrl.gui.interfaces.HasEnableDisableOpenMenus;
import com.elbeno.xbrl.gui.interfaces.HasEnableDisableSaveCloseExitMenus;
import com.elbeno.xbrl.gui.interfaces.HasErrorsHandler;
import com.elbeno.xbrl.gui.interfaces.HasLogPanel;
import com.elbeno.xbrl.mapper.MapConfigurationFileException;
import com.elbeno.xbrl.mapper.MapEngine;
import com.elbeno.xbrl.mapper.MapException;
import com.elbeno.xbrl.mapper.Mapper;
import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.HasCreateFormulaParameterResolver;
import com.elbeno.xbrl.om.XBRLValidationReport;
import com.elbeno.xbrl.om.XMLDocumentImpl;
import com.elbeno.xbrl.om.errors.DTSDiscoveryException;
import com.elbeno.xbrl.om.errors.XBRLAssertionResult;
import com.elbeno.xbrl.om.errors.XBRLInconsistency;
import com.elbeno.xbrl.om.errors.XBRLInitializationException;
import com.elbeno.xbrl.om.errors.XBRLValidationException;
import com.elbeno.xbrl.om.exLinks.XBRLResource;
import com.elbeno.xbrl.om.instance.XBRLFact;
import com.elbeno.xbrl.om.instance.XBRLInstance;
import com.elbeno.xbrl.om.quality.QualityProcessor;
import com.elbeno.xbrl.om.rstable.RSTableProcessor;
import com.elbeno.xbrl.om.table.definition.XBRLTable;
import com.elbeno.xbrl.om.taxonomy.XMLElementDefinition;
import com.elbeno.xbrl.store.StorageEventListener;
import com.elbeno.xbrl.tools.excel.ExcelRSWorkbook;
import com.elbeno.xbrl.uitools.HasOpen;
import com.elbeno.xbrl.uitools.HasOtherDTSOptionsGUI;
import com.elbeno.xbrl.uitools.HasShowEmptyCellDetails;
import com.elbeno.xbrl.uitools.HasShowTableCellDetails;
import com.elbeno.xbrl.uitools.SplashBase;
import com.elbeno.xbrl.util.GeneralIterable;
import com.elbeno.xbrl.util.LastDirectoryManager;
import com.elbeno.xbrl.util.RSStaticAndUser;
import com.elbeno.xbrl.util.TimeUtils;
import com.elbeno.xbrl.util.XMLTools;
import com.rs.lic.LicenseVerificationException;
import com.rs.xbrl.common.actions.HasNumericFactHelper;
import com.rs.xbrl.common.actions.HasScaleFactHelper;
import com.rs.xbrl.common.actions.MenuAndGuiComponents;
import com.rs.xbrl.common.gui.AutoSumAction;
import com.rs.xbrl.common.gui.CalculationPaneDataProvider;
import com.rs.xbrl.common.gui.FormViewPanel;
import com.rs.xbrl.common.gui.GuiApplication;
import com.rs.xbrl.common.gui.HasExperimentalFeatures;
import com.rs.xbrl.common.gui.HasOpenDTS;
import com.rs.xbrl.common.gui.HasReportVisibleTypes;
import com.rs.xbrl.common.gui.HasSetDTS;
import com.rs.xbrl.common.gui.HasUnitConverter;
import com.rs.xbrl.common.gui.InstancePaneDataProvider;
import com.rs.xbrl.common.gui.LabelsProviderLucene;
import com.rs.xbrl.common.gui.LabelsProviderUI;
import com.rs.xbrl.common.gui.ListFact;
import com.rs.xbrl.common.gui.NewInstanceFromTemplate;
import com.rs.xbrl.common.gui.PresentationPaneDataProvider;
import com.rs.xbrl.common.gui.SaveInstanceAction;
import com.rs.xbrl.common.gui.ValidateXBRLAction;
import com.rs.xbrl.common.gui.autotyped.MapDimensionToAlgorithmActionListener;
import com.rs.xbrl.common.gui.export.ExportCommon;
import com.rs.xbrl.common.gui.export.HasExportMenu;
import com.rs.xbrl.common.gui.search.HasSearch;
import com.rs.xbrl.validator.GenerateExcelReportAction;
import java.awt.Component;
import java.awt.FileDialog;
import java.awt.Image;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import javax.swing.Action;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import org.apache.poi.EncryptedDocumentException;
import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.ss.usermodel.WorkbookFactory;

/**
 * Main GUI application. For several provider interfaces it returns itself, as getErrorsHandler()
 * and getInstancePanedataProvider() do. It also holds the command-line batch mapper.
 */
public final class XBRLizer extends GuiApplication
  implements PresentationPaneDataProvider, CalculationPaneDataProvider,ClipboardOwner, HasLogPanel,
  MenuAndGuiComponents.JoinUnitEditorAndPaneDataProviderInterfaces, HasDateOptions, HasOtherDTSOptionsGUI, HasEnableDisableOpenMenus,
  HasEnableDisableSaveCloseExitMenus, StorageEventListener, HasOpenDTS, HasCreateFormulaParameterResolver,
  HasUnitConverter, HasExperimentalFeatures, SaveInstanceAction.SaveInstanceDataProviderInterface,
  NewInstanceFromTemplate.NewInstanceFromTemplateInterface,ValidateXBRLAction.HasValidationInterface, AutoSumAction.HasAutoSumInterface,HasExportMenu,HasOpen, 
  HasShowTableCellDetails, HasShowEmptyCellDetails, MapDimensionToAlgorithmActionListener.HasMapDimensionToAlgorithm, HasNumericFactHelper, HasScaleFactHelper, HasReportVisibleTypes,GenerateExcelReportAction.HasGenerateExcelReport, HasSearch, QualityProcessor.EnableQualityProcessorInGUI, HasSetDTS {

  /**
   * Created during field initialisation with a reference to this instance.
   * getCreateInstanceAction() returns this same object every time.
   */
  private NewInstanceAction newInstanceActionInstance = new NewInstanceAction(this);

  private DTSContainer dts = null;
  private boolean bSaveAbsoluteRelativeUserPreference = true;
  /**
   * The default report extension is ".xbrl".
   */
  private String preferredReportExtension = ".xbrl";
    private JMenuItem jSaveTableViewModel = null;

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
    return this.preferredReportExtension;
  }

  @Override
  public boolean getSaveAbsoluteRelativeUserPreference() {
    return bSaveAbsoluteRelativeUserPreference;
  }

    private JMenuItem getExtraSaveTableViewModel() {
        if (this.jSaveTableViewModel == null) {
            // Starts disabled until a FORM_CHANGED_EVENT reports a table layout.
            this.jSaveTableViewModel = new JMenuItem(Messages.getString("XBRLizer.mntmGuardarVista.text")); //$NON-NLS-1$
            this.jSaveTableViewModel.setEnabled(false);
            this.jSaveTableViewModel.setToolTipText(Messages.getString("XBRLizer.jSaveTableViewModel.toolTipText")); //$NON-NLS-1$
            if (AppContext.getApplication() instanceof Component) {
                Component app = (Component) AppContext.getApplication();
                // Registered once, because the item is created only while the field is null. The
                // listener re-enables the item only when the form view shows a table layout. If
                // the application is not a Component, the item stays disabled.
                app.addPropertyChangeListener("FORM_CHANGED_EVENT", new PropertyChangeListener() {

                    @Override
                    public void propertyChange(final PropertyChangeEvent aArg0) {
                        // view mode 4 is the form view
                        final FormViewPanel lModel = (FormViewPanel) getInstanceDocumentPane().getViewModePanel(4);
                        getExtraSaveTableViewModel().setEnabled(lModel.isTableLayout());
                    }
                });
            }
            this.jSaveTableViewModel.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent aArg0) {
                    final FormViewPanel lModel = (FormViewPanel) getInstanceDocumentPane().getViewModePanel(4);
                    final XBRLTable lTable = lModel.getTableDefinition();
                    final XMLDocumentImpl lXmlModel = lModel.getTableModel();
                    // Without a table model there is nothing to save, so the click does nothing.
                    if (lXmlModel != null) {
                        String title = Messages.getString("DlgAskFileNames.SelectExcelFile");
                        FileDialog fileDialog = new FileDialog(getFrameForDialogs(), title, FileDialog.SAVE); //$NON-NLS-1$
                        String directory = LastDirectoryManager.INSTANCE.getLastDirectory("InstanceDocumentStoreDirectory", RSStaticAndUser.getMyXBRLDocumentsFolder());
                        // The default file name is the table's resource identifier with ".xml"
                        // appended.
                        String name = XBRLResource.getResourceIdentifier(lTable) + ".xml"; //$NON-NLS-1$
                        String myFilterPath = directory + File.separator + name;
                        // The default path is split back into a name and a directory. An empty
                        // name keeps the identifier-based default. Any failure is ignored, so the
                        // dialog still opens with the unsplit defaults.
                        try {
                            File myFilterFile = new File(myFilterPath);
                            String lFileName = myFilterFile.getName();
                            if (!lFileName.isEmpty()) {
                                name = lFileName;
                            }
                            directory = myFilterFile.getParent();
                        } catch (Exception aE) {
                        	XMLTools.noopExceptionIgnored(aE);
                        }
                        fileDialog.setDirectory(directory);
                        fileDialog.setFile(name);
                        fileDialog.setVisible(true);
                        String accededFilename = null;
                        // getFile() returns null when the user cancels. In that case nothing is
                        // saved and the last directory is left unchanged.
                        if ((accededFilename = fileDialog.getFile()) != null) {
                            LastDirectoryManager.INSTANCE.setLastDirectory("InstanceDocumentStoreDirectory", fileDialog.getDirectory());
                            String lPath = fileDialog.getDirectory() + accededFilename;
                            // The chosen path goes through fixFileExtension with ".xml" before
                            // saving.
                            lPath = ExportCommon.fixFileExtension(lPath, ".xml");
                            try {
                                XMLTools.saveDocumentFile(new File(lPath), lXmlModel);
                            } catch (IOException aE) {
                                // Only I/O failures are shown to the user. Other exceptions
                                // propagate out of the listener.
                                ExceptionDialog.showMessage(aE);
                            }
                        }
                    }
                } //actionPerformed
            });
        }
        return this.jSaveTableViewModel;
    }

    private JCheckBoxMenuItem jShowTableCellDetailsInTooltip = null;

    /**
     * There is no action listener here. The selection is read on demand through
     * isShowTableCellDetailsSelected().
     */
    private JCheckBoxMenuItem getExtraShowTableCellDetailsInTooltip() {
        if (this.jShowTableCellDetailsInTooltip == null) {
            this.jShowTableCellDetailsInTooltip = new JCheckBoxMenuItem(Messages.getString("XBRLizer.jShowTableCellDetailsInTooltip.text")); //$NON-NLS-1$
            this.jShowTableCellDetailsInTooltip.setEnabled(false);
            this.jShowTableCellDetailsInTooltip.setSelected(false);
            this.jShowTableCellDetailsInTooltip.setToolTipText(Messages.getString("XBRLizer.jShowTableCellDetailsInTooltip.toolTipText")); //$NON-NLS-1$
            if (AppContext.getApplication() instanceof Component) {
                Component app = (Component) AppContext.getApplication();
                app.addPropertyChangeListener("FORM_CHANGED_EVENT", new PropertyChangeListener() {

                    @Override
                    public void propertyChange(final PropertyChangeEvent aArg0) {
                        final FormViewPanel lModel = (FormViewPanel) getInstanceDocumentPane().getViewModePanel(4);
                        getExtraShowTableCellDetailsInTooltip().setEnabled(lModel.isTableLayout());
                    }
                });
            }

        }
        return this.jShowTableCellDetailsInTooltip;
    }

    private JCheckBoxMenuItem jShowEmptyCellDetails = null;

    private JCheckBoxMenuItem getExtraShowEmptyCellDetails() {
        if (this.jShowEmptyCellDetails == null) {
            this.jShowEmptyCellDetails = new JCheckBoxMenuItem(Messages.getString("XBRLizer.jShowEmptyCellDetails.text")); //$NON-NLS-1$
            this.jShowEmptyCellDetails.setEnabled(false);
            this.jShowEmptyCellDetails.setSelected(false);
            this.jShowEmptyCellDetails.setToolTipText(Messages.getString("XBRLizer.jShowEmptyCellDetails.toolTipText")); //$NON-NLS-1$
            this.jShowEmptyCellDetails.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent aArg0) {
                    // Repainting makes the table redraw using the new value returned by
                    // isShowEmptyCellDetailsSelected().
                    getInstanceDocumentPane().getViewModePanel().getEditableTableComponent().repaint();
                }

            });

            // Enabled only while an instance is set. A null new value means the instance was
            // cleared.
            this.addPropertyChangeListener("InstanceSet", new PropertyChangeListener() {

                @Override
                public void propertyChange(PropertyChangeEvent evt) {
                    jShowEmptyCellDetails.setEnabled(evt.getNewValue() != null);
                }
            });

        }
        return this.jShowEmptyCellDetails;
    }

    private JCheckBoxMenuItem jShowRSTableErrors = null;

    private JCheckBoxMenuItem getExtraEnableRSTableErrors() {
        if (this.jShowRSTableErrors == null) {
            this.jShowRSTableErrors = new JCheckBoxMenuItem(Messages.getString("XBRLizer.jShowRSTableErrors.text")); //$NON-NLS-1$
            this.jShowRSTableErrors.setEnabled(false);
            this.jShowRSTableErrors.setSelected(false);
            this.jShowRSTableErrors.setToolTipText(Messages.getString("XBRLizer.jShowRSTableErrors.toolTipText")); //$NON-NLS-1$
            this.jShowRSTableErrors.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent aArg0) {
                    final DTSContainer lDTS = getDTS();
                    if (lDTS != null) {
                        RSTableProcessor p = (RSTableProcessor) lDTS.getProcessor("RSTable");
                        if (p != null) {
                            // The logic is inverted: a selected item means errors are shown, so
                            // ignoreErrors is false. Without a DTS or an "RSTable" processor,
                            // toggling changes only the checkbox.
                            p.setIgnoreErrors(!jShowRSTableErrors.isSelected());
                        }
                    }
                }

            });

            // Like the empty-cell item, this is enabled only while an instance is set.
            this.addPropertyChangeListener("InstanceSet", new PropertyChangeListener() {

                @Override
                public void propertyChange(PropertyChangeEvent evt) {
                    jShowRSTableErrors.setEnabled(evt.getNewValue() != null);
                }
            });

        }
        return this.jShowRSTableErrors;
    }

  @Override
  public boolean isShowTableCellDetailsSelected() {
    return this.getExtraShowTableCellDetailsInTooltip().isSelected();
  }

  @Override
  public boolean isShowEmptyCellDetailsSelected() {
    return this.getExtraShowEmptyCellDetails().isSelected();
  }

  @Override
  public Action getCreateInstanceAction() {
    return newInstanceActionInstance;
  }

  @Override
  public XBRLAssertionResult getUserSelectedAssertionResult() {
    return getErrorsPanel(true).getUserSelectedAssertionResult();
  }

  @Override
  public XBRLInconsistency getUserSelectedInconsistency() {
    return getErrorsPanel(true).getUserSelectedInconsistency();
  }

  @Override
  public void doSearchInmediately(String aText, boolean aSearchConcepts, boolean aSearchResources, boolean aSearchFacts, Runnable aRunnable) {
    LabelsProviderUI lLabelProvider = getLabelsProvider();
    // Search runs only with a Lucene-based labels provider. Otherwise neither the results panel
    // nor the selected tab changes.
    if (lLabelProvider instanceof LabelsProviderLucene) {
      List lList = new ArrayList<>();
      if (aSearchConcepts) {
        LabelsProviderLucene lLabelsProviderLucene = ((LabelsProviderLucene) lLabelProvider);
        for (XMLElementDefinition n : lLabelsProviderLucene.searchElements(aText)) {
          lList.add(getDTSPanel().findListConcept(n));
        }
      }
      if (aSearchResources) {
        LabelsProviderLucene lLabelsProviderLucene = ((LabelsProviderLucene) lLabelProvider);
        for (XBRLResource r : lLabelsProviderLucene.searchResources(aText)) {
          lList.add(getDTSPanel().findListResource(r));
        }
      }
      if (aSearchFacts) {
        LabelsProviderLucene lLabelsProviderLucene = ((LabelsProviderLucene) lLabelProvider);
        for (XBRLFact r : lLabelsProviderLucene.searchFacts(aText)) {
          lList.add(new ListFact(r));
        }
      }
      // The panel is updated even with an empty list, which clears earlier results.
      getSearchResultsTabPanel().updateSearchResults(lList);
      // The bottom tab switches to the results only when something was found.
      if (!lList.isEmpty()) {
        getJTabbedPaneBottom().setSelectedComponent(getSearchResultsTabPanel());
      }
    }
  }

  @Override
  public boolean maySearch() {
    // Searching requires a loaded DTS.
    return getDTS() != null;
  }

  @Override
  public void initSearch() {
    // Passing null clears the previous results.
    getSearchResultsTabPanel().updateSearchResults(null);
  }

  @Override
  public XBRLFact getUserSelectedSearchFact() {
    return getSearchResultsTabPanel().getUserSelectedSearchFact();
  }

  @Override
  public boolean getExportValidationReportMode() {
    return false;
  }

  @Override
  public String[] getExportValidationReportAdditionalInformation() {
    DTSContainer lDTS = getDTS();
    // Returns null when no DTS is loaded.
    return lDTS == null ? null : lDTS.getInformationAboutEntryPoint();
  }

  @Override
  public Image getApplicationImage() {
    return SplashBase.getApplicationImageStatic();
  }

    @Override
    public void preCreateDTS() {
        // The gate stays true only between preCreateDTS() and postCreateDTS().
        bRegisterDTSEventsGate = true;
    }

    @Override
    public void postCreateDTS() {
        bRegisterDTSEventsGate = false;
    }

/**
 * Command-line conversion of an Excel workbook into an XBRL instance through an .xbrlt template.
 * The steps run in order: load the engine, get the master mapper, generate the instance,
 * optionally validate, then save.
 */
private static class ClsBatchMap {

    static void usage() {
        System.out.println("Usage: XBRLizer -b map -t <pathXbrltFile.xbrlt> -x <pathExcelFile.xlsx> -o <pathXbrlDestinationFile.xbrl> [-verbose] [-validate]");
        System.out.println("Where:");
        System.out.println("  -b: implies batch mode");
        System.out.println("  map: implies a mapper conversion from excel to xbrl");
        System.out.println("  <pathXbrltFile.xbrlt>: path to template xbrlt file");
        System.out.println("  <pathExcelFile.xlsx>: path to excel file");
        System.out.println("  <pathXbrlDestinationFile.xbrl>: path to destination xbrl file");
        System.out.println("  -verbose: optional parameter to display process details on standard output");
        System.out.println("  -validate: optional parameter to validate generated xbrl instance and display results on standard output");
        // Exits with status -1 and never returns, so callers may rely on arguments being valid
        // after usage() checks.
        System.exit(-1);
    }
    
    static void process(String[] args) {
        String lTemplate = null;
        String lExcelIn = null;
        String lInstanceOut = null;
        boolean lVerbose = false;
        boolean lValidate = false;
        // Scanning starts at index 2 because the first two entries hold the "-b map" selector
        // shown in usage(). Unrecognised arguments are skipped silently, and a repeated flag keeps
        // its last value.
        for (int i = 2; i < args.length; i++) {
            if ("-t".equals(args[i])) {
                // A flag at index i needs its value at i + 1, so i may be at most args.length - 2.
                // With 5 arguments, "-t" at index 4 fails this test and exits, while "-t" at index
                // 3 reads its value from index 4.
                if (args.length - 2 < i) {
                    usage();
                }
                // The pre-increment consumes the value, so the loop resumes after it. usage()
                // exits the JVM, so this line never runs past the end of the array.
                lTemplate = args[++i];
            } else if ("-x".equals(args[i])) {
                if (args.length - 2 < i) {
                    usage();
                }
                lExcelIn = args[++i];
            } else if ("-o".equals(args[i])) {
                if (args.length - 2 < i) {
                    usage();
                }
                lInstanceOut = args[++i];
            } else if ("-verbose".equals(args[i])) {
                lVerbose = true;
            } else if ("-validate".equals(args[i])) {
                lValidate = true;
            }
        }
        // An empty string counts as missing, just like an absent flag.
        if (lTemplate == null || lTemplate.length() == 0) {
            usage();
        }
        if (lExcelIn == null || lExcelIn.length() == 0) {
            usage();
        }
        if (lInstanceOut == null || lInstanceOut.length() == 0) {
            usage();
        }
        try {
            // The old output is removed before any work starts. If a later step fails, no output
            // file is left rather than a previous one.
            Files.deleteIfExists(Paths.get(lInstanceOut));
            final MapEngine lEngine = loadMapEngine(lVerbose, lTemplate);
            final Mapper lMapper = loadMapper(lVerbose, lEngine);
            final XBRLInstance lInstance = loadExcel(lVerbose, lExcelIn, lMapper);
            if (lValidate) {
                validateInstance(lVerbose, lMapper, lInstance);
            }
            saveInstance(lVerbose, lInstance, lInstanceOut);
        } catch (LicenseVerificationException e) {
            e.printStackTrace();
        } catch (MapConfigurationFileException e) {
            e.printStackTrace();
        } catch (EncryptedDocumentException e) {
            e.printStackTrace();
        } catch (InvalidFormatException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (MapException e) {
            e.printStackTrace();
        } catch (XBRLInitializationException e) {
            e.printStackTrace();
        } catch (DTSDiscoveryException e) {
            e.printStackTrace();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the map engine from the template path converted to a file URI. The timing is printed
     * only in verbose mode.
     */
    static MapEngine loadMapEngine(boolean aVerbose, String aTemplate)
            throws LicenseVerificationException, MapConfigurationFileException {
        if (aVerbose) {
            System.out.println("reading: " + aTemplate);
        }
        long lTime = System.currentTimeMillis();
        MapEngine lMapEngine = new MapEngine(Paths.get(aTemplate).toUri());
        if (aVerbose) {
            System.out.println("read time: " + TimeUtils.toTime(System.currentTimeMillis() - lTime));
        }
        return lMapEngine;
    }

    /**
     * Takes the engine's master mapper. This mapper supplies both instance generation and the
     * container used for validation.
     */
    static Mapper loadMapper(boolean aVerbose, MapEngine aEngine) throws MapConfigurationFileException {
        if (aVerbose) {
            System.out.println("loading");
        }
        long lTime;
        lTime = System.currentTimeMillis();
        Mapper lMapper = aEngine.getMasterMapper();
        if (aVerbose) {
            System.out.println("load time: " + TimeUtils.toTime(System.currentTimeMillis() - lTime));
        }
        return lMapper;
    }

    static XBRLInstance loadExcel(boolean aVerbose, String aExcelIn, Mapper aMapper)
            throws EncryptedDocumentException,
            InvalidFormatException,
            IOException,
            MapException,
            XBRLInitializationException
    {
        final File lFile = new File(aExcelIn);
        // The workbook is opened read-only and with no password, so the Excel input is never
        // modified.
        final ExcelRSWorkbook lWorkbook = new ExcelRSWorkbook(WorkbookFactory.create(lFile, null, true));
        // The mapper receives its inputs by position: an empty Properties first, then the
        // workbook.
        Object[] lInputs = new Object[] {
                new Properties(),
                lWorkbook
        };
        XBRLValidationReport lInfo;
        XBRLInstance lInstance;
        long lTime;
        if (aVerbose) {
            System.out.println("loading instance: " + aExcelIn);
        }
        lTime = System.currentTimeMillis();
        // The report is passed to instance generation and then discarded. Validation builds its
        // own report.
        lInfo = new XBRLValidationReport(aMapper.getContainer());
        lInstance = aMapper.generateInstance(lInputs, lInfo);
        lWorkbook.close();
        if (aVerbose) {
            System.out.println("load instance time: " + TimeUtils.toTime(System.currentTimeMillis() - lTime));
        }
        return lInstance;
    }

    /**
     * The error and inconsistency counts and their messages are always printed. Only the progress
     * line and the timing depend on aVerbose.
     */
    static XBRLValidationReport validateInstance(boolean aVerbose, Mapper aInstance, XBRLInstance lInstance) throws XBRLInitializationException {
        if (aVerbose) {
            System.out.println("validating instance: ");
        }
        long lTime;
        lTime = System.currentTimeMillis();
        XBRLValidationReport lReport = aInstance.getContainer().validate(lInstance);
        System.out.println("Errors: " + lReport.getExceptionsCount());
        if (lReport.getExceptionsCount() > 0) {
            // The report's iterator is adapted to an Iterable through a raw cast so it can drive a
            // for-each loop.
            for (XBRLValidationException lException :
                (Iterable<XBRLValidationException>) (Iterable) GeneralIterable.asIterator(
                    lReport.getExceptions()
                ))
            {
                System.out.println(lException.getMessage());
            }
        }
        System.out.println("Inconsistencies: " + lReport.getInconsistenciesCount());
        if (lReport.getInconsistenciesCount() > 0) {
            for (XBRLInconsistency lException :
                (Iterable<XBRLInconsistency>) (Iterable) GeneralIterable.asIterator(
                    lReport.getInconsistencies()
                ))
            {
                System.out.println(lException.getMessage());
            }
        }
        if (aVerbose) {
            System.out.println("validate instance time: " + TimeUtils.toTime(System.currentTimeMillis() - lTime));
        }
        return lReport;
    }

}
}

package com.rs.xbrl.taxonomy.gui;
import com.elbeno.xbrl.gui.basic.ExceptionDialog;
import com.elbeno.xbrl.gui.interfaces.HasDateOptions;
import com.elbeno.xbrl.gui.interfaces.HasEnableDisableOpenMenus;
import com.elbeno.xbrl.gui.interfaces.HasEnableDisableSaveCloseExitMenus;
import com.elbeno.xbrl.gui.interfaces.HasLogPanel;
import com.elbeno.xbrl.mapper.MapConfigurationFileException;
import com.elbeno.xbrl.mapper.MapException;
import com.elbeno.xbrl.mapper.Mapper;
import com.elbeno.xbrl.mapper.MapperFileSaveInterface;
import com.elbeno.xbrl.mapper.instance.MapperContext;
import com.elbeno.xbrl.mapper.instance.MapperDoc;
import com.elbeno.xbrl.mapper.instance.MapperFact;
import com.elbeno.xbrl.mapper.instance.MapperKey;
import com.elbeno.xbrl.mapper.instance.MapperSection;
import com.elbeno.xbrl.mapper.source.XBRLDataSource;
import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.HasCreateFormulaParameterResolver;
import com.elbeno.xbrl.om.XBRLDocument;
import com.elbeno.xbrl.om.errors.XBRLSerializationException;
import com.elbeno.xbrl.om.instance.XBRLContext;
import com.elbeno.xbrl.om.instance.XBRLInstance;
import com.elbeno.xbrl.om.instance.XBRLPeriod;
import com.elbeno.xbrl.om.instance.XBRLUnit;
import com.elbeno.xbrl.om.quality.QualityProcessor;
import com.elbeno.xbrl.om.taxonomy.XBRLRoleType;
import com.elbeno.xbrl.store.StorageEventListener;
import com.elbeno.xbrl.uitools.DTSLoadingBar;
import com.elbeno.xbrl.uitools.HasOpen;
import com.elbeno.xbrl.uitools.HasOtherDTSOptionsGUI;
import com.elbeno.xbrl.uitools.HasShowEmptyCellDetails;
import com.elbeno.xbrl.uitools.HasShowTableCellDetails;
import com.elbeno.xbrl.uitools.JLogPanel;
import com.elbeno.xbrl.util.EmptyCollection;
import com.rs.xbrl.common.actions.HasNumericFactHelper;
import com.rs.xbrl.common.actions.HasScaleFactHelper;
import com.rs.xbrl.common.actions.MenuAndGuiComponents;
import com.rs.xbrl.common.gui.AutoSumAction;
import com.rs.xbrl.common.gui.CalculationPaneDataProvider;
import com.rs.xbrl.common.gui.DimensionsPane;
import com.rs.xbrl.common.gui.GuiApplication;
import com.rs.xbrl.common.gui.HasExperimentalFeatures;
import com.rs.xbrl.common.gui.HasOpenDTS;
import com.rs.xbrl.common.gui.HasReportVisibleTypes;
import com.rs.xbrl.common.gui.HasSetDTS;
import com.rs.xbrl.common.gui.HasUnitConverter;
import com.rs.xbrl.common.gui.JTabbedPaneIconsLeft;
import com.rs.xbrl.common.gui.LabelsPaneInterface;
import com.rs.xbrl.common.gui.MostRecentFileMenuEntry;
import com.rs.xbrl.common.gui.NewInstanceFromTemplate;
import com.rs.xbrl.common.gui.PresentationPaneDataProvider;
import com.rs.xbrl.common.gui.ReferencesPane;
import com.rs.xbrl.common.gui.SaveInstanceAction;
import com.rs.xbrl.common.gui.TabbedPane;
import com.rs.xbrl.common.gui.TablePane;
import com.rs.xbrl.common.gui.TuplePane;
import com.rs.xbrl.common.gui.ValidateXBRLAction;
import com.rs.xbrl.common.gui.autotyped.MapDimensionToAlgorithmActionListener;
import com.rs.xbrl.common.gui.export.ExportExcelAsFormulasMenuItem;
import com.rs.xbrl.common.gui.export.HasExportMenu;
import com.rs.xbrl.common.gui.search.HasSearch;
import com.rs.xbrl.mapper.gui.MapperFileDataDialog;
import com.rs.xbrl.validator.GenerateExcelReportAction;
import java.awt.FileDialog;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.xml.namespace.QName;
import org.apache.logging.log4j.Level;

/**
 * This class manages the main application window
 */
public final class XBRLizer extends GuiApplication
        implements PresentationPaneDataProvider, CalculationPaneDataProvider, ClipboardOwner, HasLogPanel,
        MenuAndGuiComponents.JoinUnitEditorAndPaneDataProviderInterfaces, HasDateOptions, HasOtherDTSOptionsGUI,
        HasEnableDisableOpenMenus, HasEnableDisableSaveCloseExitMenus, StorageEventListener, HasOpenDTS,
        HasCreateFormulaParameterResolver, HasUnitConverter, HasExperimentalFeatures,
        SaveInstanceAction.SaveInstanceDataProviderInterface,
        NewInstanceFromTemplate.NewInstanceFromTemplateInterface, ValidateXBRLAction.HasValidationInterface,
        AutoSumAction.HasAutoSumInterface, HasExportMenu, HasOpen, HasShowTableCellDetails,
        HasShowEmptyCellDetails, MapDimensionToAlgorithmActionListener.HasMapDimensionToAlgorithm,
        HasNumericFactHelper, HasScaleFactHelper, HasReportVisibleTypes,
        GenerateExcelReportAction.HasGenerateExcelReport, HasSearch,
        QualityProcessor.EnableQualityProcessorInGUI, HasSetDTS {

    private PrintAction printAction = new PrintAction(this);

    private JTabbedPaneIconsLeft jTabbedPane = null;

    private JLogPanel JDTSLoadingLogPanel = null;

    private boolean bNewMRUEnabled = true;

    private Level logLevel = Level.ERROR;

    private boolean bHonorNegatedLabels = true;

    private boolean bUseGenericLabelsForRoles = true;

    private ExportExcelAsFormulasMenuItem exportDynamicMenuItem = null;

    private JMenuItem printMenuItem = null;

    private JMenuItem getFileExportDynamicMenuItem() {
        if (exportDynamicMenuItem == null) {
            exportDynamicMenuItem = new ExportExcelAsFormulasMenuItem(this);
        }
        return exportDynamicMenuItem;
    }

    private JMenuItem getFilePrintMenuItem() {
        if (printMenuItem == null) {
            printMenuItem = new JMenuItem(printAction);
        }
        return printMenuItem;
    }

    private JMenuItem jNewMapperEngineMenuItem = null;

    private JMenuItem getFileSaveAsTemplateMapperEngineMenuItem() {
        if (jNewMapperEngineMenuItem == null) {
            jNewMapperEngineMenuItem = new JMenuItem();
            jNewMapperEngineMenuItem.setText(Messages.getString("XBRLizer.jNewMapperEngineMenuItem.text"));
            jNewMapperEngineMenuItem.setToolTipText(Messages.getString("XBRLizer.jNewMapperEngineMenuItem.toolTipText"));

            // The "DTSSet" listener registered below turns this item on once a DTS is set and off
            // again when it is cleared.
            jNewMapperEngineMenuItem.setEnabled(false); // Disabled until the DTS
                                                        // is set
            jNewMapperEngineMenuItem.addActionListener(e -> {
                cancelOrStopEdition(false);
                XBRLDocument xbrlInstance = getXBRLInstance();
                // Only an XBRLInstance has contexts to collect. A null document, or any other
                // document type, does nothing.
                if (xbrlInstance instanceof XBRLInstance) {

                    // This is the template extension, dot included, appended to every suggested
                    // and chosen file name.
                    String defaultConfFileName = ".xbrlt";
                    URI uriOfTheFile = xbrlInstance.getDocumentURI();
                    // With no document URI, the suggestion falls back to newTemplate.xbrlt,
                    // resolved against the working directory by File.toURI().
                    if (uriOfTheFile == null) {
                        // no known URI for the instance
                        uriOfTheFile = (new File("newTemplate" + defaultConfFileName)).toURI();
                    }
                    FileDialog d = new FileDialog(this,
                            Messages.getString("XBRLizer.FileSaveTemplateDialog.searchFileOpenTitle"), FileDialog.SAVE);

                    // new File(URI) accepts only file URIs, so other schemes get no starting
                    // directory.
                    if (uriOfTheFile.getScheme().equals("file")) {
                        d.setDirectory((new File(uriOfTheFile)).getParent());
                    }
                    String path = uriOfTheFile.getPath();
                    if (path != null) {
                        // i > 0 skips paths whose only slash is the first character. For example,
                        // "/reports/q1.xbrl" suggests "q1.xbrlt", while "/q1.xbrl" suggests no
                        // name at all.
                        int i = path.lastIndexOf('/');
                        if (i > 0) {
                            String tmp = path.substring(i + 1);

                            // di > 0 keeps a name that starts with its only dot, so ".x" becomes
                            // ".x.xbrlt" instead of just ".xbrlt".
                            int di = tmp.lastIndexOf('.');
                            if (di > 0) {
                                tmp = tmp.substring(0, di);
                            }
                            tmp = tmp + defaultConfFileName;
                            d.setFile(tmp);
                        }
                    }
                    d.setVisible(true);
                    // This is null when the user cancels the dialog, and then nothing is saved.
                    String theFileName = d.getFile();
                    if (theFileName != null) {
                        theFileName = new StringBuilder(String.valueOf(d.getDirectory())).append(theFileName)
                                .toString();
                        StringBuilder confFileNameBuilder = new StringBuilder();
                        // Whatever extension the user typed is replaced. "/data/out.xml" becomes
                        // "/data/out.xbrlt", and a name with no dot just gets ".xbrlt" appended.
                        int lastDot = theFileName.lastIndexOf('.');
                        if (lastDot < 0) {
                            confFileNameBuilder.append(theFileName);
                        } else {
                            confFileNameBuilder.append(theFileName.substring(0, lastDot));
                        }
                        confFileNameBuilder.append(defaultConfFileName);

                        String mappedFileConfiguration = (new File(confFileNameBuilder.toString())).toString();

                        // collect periods
                        Set<XBRLPeriod> periods = new HashSet<XBRLPeriod>();
                        Iterator<XBRLContext> iterator = ((XBRLInstance) xbrlInstance).getInstanceRootNode()
                                .getContexts();
                        while (iterator.hasNext()) {
                            periods.add(iterator.next().getPeriod());
                        }
                        List<XBRLPeriod> list = new LinkedList<XBRLPeriod>();
                        list.addAll(periods);

                        // The dialog receives the periods in the order given by
                        // XBRLPeriod.TimeSorterInstance.
                        Collections.sort(list, XBRLPeriod.TimeSorterInstance);
                        MapperFileDataDialog md = new MapperFileDataDialog(this);
                        md.setPeriods(list);
                        // This is only the suggested name. The file actually written is the one
                        // the dialog returns from getConfFileName().
                        md.setConfFileName(mappedFileConfiguration);
                        md.setVisible(true);
                        // if the data is exported...
                        if (md.getStatus() == 0) {
                            try {
                                // save the configuration file

                                URI confFileName = md.getConfFileName();
                                // The generated configuration supplies units, sources, contexts,
                                // DTS URLs and facts. The wrapper passed to save keeps those but
                                // takes the file URI, scheme, company and section from the dialog,
                                // and writes no keys.
                                MapperFileSaveInterface mfsi = Mapper.createConfigFile((XBRLInstance) xbrlInstance,
                                        confFileName, md.getConfigConfigFile(), md.getScheme(), md.getCompany(),
                                        md.getPeriodMappings(), md.getDataSource());

                                Mapper.save(new MapperFileSaveInterface() {
                                    // Set by getSections() and read by getChildrenFacts(), so
                                    // Mapper.save must ask for the sections before the facts, or
                                    // every fact is tagged with a null section.
                                    MapperSection theSection = null;

                                    public URI getUriOfConfigFile() {
                                        return md.getConfFileName();
                                    }

                                    public Set<String> getUnitKeys() {
                                        return mfsi.getUnitKeys();
                                    }

                                    public XBRLUnit getUnitForKey(String key) {
                                        return mfsi.getUnitForKey(key);
                                    }

                                    public Set<String> getSourceKeys() {
                                        return mfsi.getSourceKeys();
                                    }

                                    public XBRLDataSource getSourceForKey(String key)
                                            throws MapConfigurationFileException {
                                        return mfsi.getSourceForKey(key);
                                    }

                                    // Each call builds a new MapperSection and replaces theSection
                                    // with it. When the dialog defines no section, the result is
                                    // empty and theSection is left unchanged.
                                    public Collection<MapperSection> getSections() throws MapException {
                                        if (!md.hasSection()) {
                                            return new EmptyCollection<MapperSection>();
                                        }
                                        Collection<MapperSection> result = new ArrayList<MapperSection>();
                                        theSection = new MapperSection(xbrlInstance.getContainer(), null,
                                                md.getSectionFiles());
                                        String documentation = md.getSectionDocumentation();
                                        theSection.setDocumentation(documentation);
                                        String anchorRole = md.getSectionRole();
                                        QName anchorName = md.getSectionElement();
                                        theSection.setAnchor(anchorRole, anchorName);
                                        String identifier = md.getSectionRuleIdentifier();
                                        theSection.setRuleIdentifier(identifier);
                                        result.add(theSection);
                                        return result;
                                    }

                                    public String getScheme() {
                                        return md.getScheme();
                                    }

                                    public String[] getDtsURLs() {
                                        return mfsi.getDtsURLs();
                                    }

                                    public Iterator<String> getContextsKeys() {
                                        return mfsi.getContextsKeys();
                                    }

                                    public Collection<MapperContext> getContexts() {
                                        return mfsi.getContexts();
                                    }

                                    public MapperContext getContextById(String id) {
                                        return mfsi.getContextById(id);
                                    }

                                    public DTSContainer getContainer() {
                                        return xbrlInstance.getContainer();
                                    }

                                    public String getCompany() {
                                        return md.getCompany();
                                    }

                                    // No keys are written: an empty key set here, and null for
                                    // every key lookup below.
                                    public Set<String> getKeysKeys() {
                                        return new HashSet<String>();
                                    }

                                    public MapperKey getKeyForKey(String key) throws MapConfigurationFileException {
                                        return null;
                                    }

                                    // When there is a section, the fact tree is walked first to
                                    // tag every fact with theSection. That walk uses up its
                                    // iterator, so a second iterator is fetched from mfsi for the
                                    // caller.
                                    public Iterator<MapperFact> getChildrenFacts() {
                                        if (md.hasSection()) {
                                            processFactsForSection(mfsi.getChildrenFacts());
                                        }
                                        return mfsi.getChildrenFacts();
                                    }

                                    // Recurses through nested child facts, so the call depth grows
                                    // with the nesting depth of the facts.
                                    private void processFactsForSection(Iterator<MapperFact> childrens) {
                                        while (childrens.hasNext()) {
                                            MapperFact mapperFact = childrens.next();
                                            mapperFact.setSection(theSection);
                                            processFactsForSection(mapperFact.getChildrenFacts());
                                        }
                                    }

                                    public int getChildrenFactsCount() {
                                        return mfsi.getChildrenFactsCount();
                                    }

                                    public MapperDoc getMapperDoc() {
                                        return mfsi.getMapperDoc();
                                    }
                                });

                                // notify that the file has been created
                                JOptionPane.showMessageDialog(getFrameForDialogs(),
                                        "<html><body><p>An instance document template has been generated succesfully and saved on file:<br/><b>"
                                                + mappedFileConfiguration
                                                + "</b><br/><br/>Now you can open it for mapping</p></body></html>",
                                        "Template generation successful", JOptionPane.INFORMATION_MESSAGE);
                            } catch (XBRLSerializationException ex) {
                                // All three catch blocks report the error the same way. The dialog
                                // is still disposed afterwards because no exception escapes this
                                // block.
                                ExceptionDialog.showMessage(ex);
                            } catch (MapConfigurationFileException ex) {
                                ExceptionDialog.showMessage(ex);
                            } catch (Exception ex) {
                                ExceptionDialog.showMessage(ex);
                            }

                        }
                        // Runs whether the user confirmed or cancelled the mapper dialog.
                        md.dispose();
                    }
                }

            });

            this.addPropertyChangeListener("DTSSet", new PropertyChangeListener() {
                public void propertyChange(PropertyChangeEvent evt) {
                    jNewMapperEngineMenuItem.setEnabled(evt.getNewValue() != null);
                }
            });

        }
        return jNewMapperEngineMenuItem;
    }

    private JMenuItem getFileMRUMenuItem(MostRecentFileMenuEntry entry) {
        String mruText = entry.getMruTextFromPath();
        JMenuItem result = new JMenuItem();
        result.setText(mruText);
        // The starting state comes from bNewMRUEnabled. After that, only "DTSSet" events change
        // it.
        result.setEnabled(bNewMRUEnabled);
        result.setToolTipText(entry.getMruToolTipFromPath());
        result.addActionListener(new LoadMRUActionListener(entry, this));
        // disable it once a DTS is set
        this.addPropertyChangeListener("DTSSet", new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                result.setEnabled(evt.getNewValue() == null);
            }
        });
        return result;
    }

    @Override
    public JLogPanel getJLogPanel() {
        // Created on first use. The log level is read only at that moment, so a later change to
        // logLevel does not reach an existing panel.
        if (JDTSLoadingLogPanel == null) {
            JDTSLoadingLogPanel = new JLogPanel();
            JDTSLoadingLogPanel.setLevel(getDesiredLogLevel());
        }
        return JDTSLoadingLogPanel;
    }

    public Level getDesiredLogLevel() {
        return logLevel;
    }

    /**
     * The tabs are added in a fixed order. On every tab switch, the listener below brings the
     * newly shown pane up to date.
     */
    private JTabbedPaneIconsLeft getTabbedPane() {
        if (jTabbedPane == null) {
            jTabbedPane = new JTabbedPaneIconsLeft();
            jTabbedPane.addTab(Messages.getString("XBRLizer.jTabbedPane.presentation"),
                    getPresentationPane().getIcon(), getPresentationPane(), getPresentationPane().getToolTipText());
            jTabbedPane.addTab(Messages.getString("XBRLizer.jTabbedPane.calculation"), getCalculationPane().getIcon(),
                    getCalculationPane(), getCalculationPane().getToolTipText());
            jTabbedPane.addTab(Messages.getString("XBRLizer.jTabbedPane.label"), getLabelPane().getIcon(),
                    getLabelPane(), getLabelPane().getToolTipText());
            jTabbedPane.addTab(Messages.getString("XBRLizer.jTabbedPane.references"), getReferencesPane().getIcon(),
                    getReferencesPane(), getReferencesPane().getToolTipText());
            jTabbedPane.addTab(Messages.getString("XBRLizer.jTabbedPane.dimensions"), getDimensionsPane().getIcon(),
                    getDimensionsPane(), getDimensionsPane().getToolTipText());
            jTabbedPane.addTab(Messages.getString("XBRLizer.jTabbedPane.tuple"), getTuplePane().getIcon(),
                    getTuplePane(), getTuplePane().getToolTipText());
            jTabbedPane.addTab(Messages.getString("XBRLizer.jTabbedPane.dts"), getDTSPane().getIcon(), getDTSPane(),
                    getDTSPane().getToolTipText());
            jTabbedPane.addTab(Messages.getString("XBRLizer.jTabbedPane.board"), getTablePane().getIcon(),
                    getTablePane(), getTablePane().getToolTipText());
            jTabbedPane.addTab(Messages.getString("XBRLizer.jTabbedPane.report"),
                    getInstanceDocumentPane().getIcon(), getInstanceDocumentPane(),
                    getInstanceDocumentPane().getToolTipText());
            jTabbedPane.addChangeListener(new javax.swing.event.ChangeListener() {
                public void stateChanged(javax.swing.event.ChangeEvent e) {
                    TabbedPane p = (TabbedPane) ((JTabbedPaneIconsLeft) e.getSource()).getSelectedComponent();
                    // The label, dimension, reference and tuple panes only follow the element
                    // selected in the DTS panel when they become visible.
                    if (p == getLabelPane()) {
                        ((LabelsPaneInterface) p).update(getDTSPanel().getSelectedElement());
                    } else if (p == getDimensionsPane()) {
                        ((DimensionsPane) p).update(getDTSPanel().getSelectedElement());
                    } else if (p == getReferencesPane()) {
                        ((ReferencesPane) p).update(getDTSPanel().getSelectedElement());
                    } else if (p == getTuplePane()) {
                        ((TuplePane) p).update(getDTSPanel().getSelectedElement());
                    } else if (p == getInstanceDocumentPane()) {
                        // This order matters. The user is first offered to open a DTS, then a
                        // report, because checkInstanceIsOpenAskToOpen does nothing without a DTS.
                        // The role is synchronised before update() so the report shows it.
                        checkDTSIsOpenAskToOpen();
                        checkInstanceIsOpenAskToOpen();
                        if (isSyncRoles()) {
                            getInstanceDocumentPane().setSelectedRole(getSelectedRole());
                        }
                        getInstanceDocumentPane().update();
                    } else if (p == getPresentationPane()) {
                        if (isSyncRoles()) {
                            getPresentationPane().setSelectedRole(getSelectedRole());
                        }
                    } else if (p == getCalculationPane()) {
                        if (isSyncRoles()) {
                            getCalculationPane().setSelectedRole(getSelectedRole());
                        }
                    } else if (p == getDTSPane()) {
                        getDTSPane().waitUntilUpdateEnds();
                    }
                    // Runs after every tab switch, so the print item always matches what the
                    // visible pane can print.
                    updateFilePrint();
                }

            });
            // A newly set instance brings the report tab to the front.
            addPropertyChangeListener("InstanceSet", new PropertyChangeListener() {
                public void propertyChange(PropertyChangeEvent evt) {
                    if (getXBRLInstance() != null)
                        getTabbedPane().setSelectedComponent(getInstanceDocumentPane());
                    // If the report tab is showing and the instance has just been cleared, the
                    // prompt is deferred with invokeLater so it runs after the current event has
                    // been fully handled.
                    if (getTabbedPane().getSelectedComponent() == getInstanceDocumentPane()
                            && getXBRLInstance() == null) {
                        // vamos a ver si hay que preguntar si se abre o no...
                        SwingUtilities.invokeLater(() -> checkInstanceIsOpenAskToOpen());
                    }
                }
            });
        }
        return jTabbedPane;
    }

    private TablePane tablePane = null;

    private TablePane getTablePane() {
        if (tablePane == null) {
            tablePane = new TablePane(this);
        }
        return tablePane;
    }

    private void updateFilePrint() {
        // Depends on the selected pane, so it has to be called again whenever the selection
        // changes.
        getFilePrintMenuItem().setEnabled(this.getSelectedPane().canPrint());
    }

    /**
     * The last role passed to setSelectedRole. It is pushed to the presentation, calculation and
     * report panes on tab switch only while isSyncRoles() is true.
     */
    private XBRLRoleType visibleRole = null;

    @Override
    public void setSelectedRole(XBRLRoleType role) {
        visibleRole = role;
    }

    private XBRLRoleType getSelectedRole() {
        return visibleRole;
    }

    private boolean diableOrEnableLastAction = false;

    /**
     * Does nothing when a DTS is already loaded or when diableOrEnableLastAction is false.
     * Answering yes runs the open-DTS action directly.
     */
    private void checkDTSIsOpenAskToOpen() {
        if (getDTS() != null) {
            return;
        }
        if (diableOrEnableLastAction == false)
            return;
        if (JOptionPane.showConfirmDialog(getFrameForDialogs(),
                Messages.getString("XBRLizer.noTaxonomiesLoadedOpenNowQuestion"),
                Messages.getString("XBRLizer.actionRequired"), JOptionPane.YES_NO_OPTION,
                JOptionPane.INFORMATION_MESSAGE) == JOptionPane.YES_OPTION) {
            // The action is called directly with the tab pane as the event source, so it runs
            // synchronously inside the tab-change handler.
            getFileOpenDTSMenuItem().getAction().actionPerformed(new ActionEvent(jTabbedPane, 0, null));
        }
    }

    /**
     * Needs a DTS and no instance, and also returns early when diableOrEnableLastAction is false.
     * Answering yes runs the new-report action.
     */
    private void checkInstanceIsOpenAskToOpen() {
        if (getDTS() == null) {
            return;
        }
        if (diableOrEnableLastAction == false)
            return;
        if (getXBRLInstance() == null) {
            DTSLoadingBar barr = getLoadingBar();
            // The loading bar is hidden while the question is shown. The finally block restores it
            // even if the dialog throws.
            boolean visible = barr.isVisible();
            int result = JOptionPane.CANCEL_OPTION;
            try {
                if (visible) {
                    barr.setVisible(false);
                }
                result = JOptionPane.showConfirmDialog(getFrameForDialogs(),
                        Messages.getString("XBRLizer.noReportLoadedCreateNewReportQuestion"),
                        Messages.getString("XBRLizer.actionRequired"), JOptionPane.YES_NO_OPTION,
                        JOptionPane.INFORMATION_MESSAGE);
            } finally {
                if (visible) {
                    barr.setVisible(true);
                }
            }

            if (result == JOptionPane.YES_OPTION) {
                getFileNewInstanceMenuItem().getAction().actionPerformed(new ActionEvent(getTabbedPane(), 0, null));
            } else {
                // Answering no hides the bar even if it was visible before the question.
                barr.setVisible(false);
            }
        }
    }

    @Override
    public boolean isLabelsPaneVisible() {
        // This is true only while the labels tab is the selected one.
        return (getTabbedPane().getSelectedComponent() == getLabelPane());
    }

    @Override
    public boolean isNegatedLabelsHonored() {
        return bHonorNegatedLabels;
    }

    private boolean bUseColorizedTaxonomies = false;

    @Override
    public boolean isUseColorizedTaxonomies() {
        return bUseColorizedTaxonomies;
    }

    private boolean bShowAllDimensions = false;

    public boolean isShowAllDimensions() {
        return bShowAllDimensions;
    }

    private boolean bShowDefaultValues = true;

    @Override
    public boolean isShowDefaultValues() {
        return bShowDefaultValues;
    }

    private boolean bShowNamespaceDeclarations = false;

    private boolean isShowNamespaceDeclarations() {
        return bShowNamespaceDeclarations;
    }

    @Override
    public boolean isUseGenericLabelsForRoles() {
        return bUseGenericLabelsForRoles;
    }

}

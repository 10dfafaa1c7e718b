package com.rs.xbrl.taxonomy.gui;
import com.elbeno.xbrl.dts.TypedDimensionsDomainController;
import com.elbeno.xbrl.dts.XBRLTreeNode;
import com.elbeno.xbrl.gui.interfaces.HasDateOptions;
import com.elbeno.xbrl.gui.interfaces.HasEnableDisableOpenMenus;
import com.elbeno.xbrl.gui.interfaces.HasEnableDisableSaveCloseExitMenus;
import com.elbeno.xbrl.gui.interfaces.HasFrame;
import com.elbeno.xbrl.gui.interfaces.HasLogPanel;
import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.HasCreateFormulaParameterResolver;
import com.elbeno.xbrl.om.Platform;
import com.elbeno.xbrl.om.XBRLValidationReport;
import com.elbeno.xbrl.om.XMLFragment;
import com.elbeno.xbrl.om.instance.XBRLInstance;
import com.elbeno.xbrl.om.quality.QualityProcessor;
import com.elbeno.xbrl.om.taxonomy.XBRLRoleType;
import com.elbeno.xbrl.store.StorageEventListener;
import com.elbeno.xbrl.uitools.DlgProcessorsOptions;
import com.elbeno.xbrl.uitools.HasOpen;
import com.elbeno.xbrl.uitools.HasOtherDTSOptionsGUI;
import com.elbeno.xbrl.uitools.HasShowEmptyCellDetails;
import com.elbeno.xbrl.uitools.HasShowTableCellDetails;
import com.elbeno.xbrl.uitools.JLogPanel;
import com.elbeno.xbrl.uitools.OtherDTSOptionsGUIImplementor;
import com.elbeno.xbrl.uitools.ProxySettingsAction;
import com.elbeno.xbrl.uitools.Splash;
import com.elbeno.xbrl.uitools.ValidationOptionsData;
import com.elbeno.xbrl.uitools.ValidationOptionsSync;
import com.elbeno.xbrl.util.XMLTools;
import com.rs.lic.LicenseErrorDialog;
import com.rs.lic.LicenseVerificationException;
import com.rs.xbrl.common.actions.HasNumericFactHelper;
import com.rs.xbrl.common.actions.HasScaleFactHelper;
import com.rs.xbrl.common.actions.MenuAndGuiComponents;
import com.rs.xbrl.common.actions.NumericFactOptionsAction;
import com.rs.xbrl.common.gui.AboutDialog;
import com.rs.xbrl.common.gui.AutoSumAction;
import com.rs.xbrl.common.gui.CalculationPane;
import com.rs.xbrl.common.gui.CalculationPaneDataProvider;
import com.rs.xbrl.common.gui.ColorProviderImplSerializable;
import com.rs.xbrl.common.gui.ConceptDataPanel;
import com.rs.xbrl.common.gui.DTSPane;
import com.rs.xbrl.common.gui.DimensionsPane;
import com.rs.xbrl.common.gui.DlgConfirmDocumentURL;
import com.rs.xbrl.common.gui.DlgGUIOptions;
import com.rs.xbrl.common.gui.DlgLanguages;
import com.rs.xbrl.common.gui.DlgRequestCompaniesInterface;
import com.rs.xbrl.common.gui.DlgStorageOptions;
import com.rs.xbrl.common.gui.GuiApplication;
import com.rs.xbrl.common.gui.HasExperimentalFeatures;
import com.rs.xbrl.common.gui.HasOpenDTS;
import com.rs.xbrl.common.gui.HasReportVisibleTypes;
import com.rs.xbrl.common.gui.HasSetDTS;
import com.rs.xbrl.common.gui.HasUnitConverter;
import com.rs.xbrl.common.gui.InstanceDocumentPane;
import com.rs.xbrl.common.gui.JTabbedPaneIconsLeft;
import com.rs.xbrl.common.gui.JWikiDelegate;
import com.rs.xbrl.common.gui.JWikiMenu;
import com.rs.xbrl.common.gui.LabelsPane;
import com.rs.xbrl.common.gui.MainPaneList;
import com.rs.xbrl.common.gui.MostRecentFileMenuEntry;
import com.rs.xbrl.common.gui.NewInstanceFromTemplate;
import com.rs.xbrl.common.gui.PresentationPane;
import com.rs.xbrl.common.gui.PresentationPaneDataProvider;
import com.rs.xbrl.common.gui.ReferencesPane;
import com.rs.xbrl.common.gui.ReportVisibleTypes;
import com.rs.xbrl.common.gui.SaveInstanceAction;
import com.rs.xbrl.common.gui.TablePane;
import com.rs.xbrl.common.gui.TuplePane;
import com.rs.xbrl.common.gui.ValidateXBRLAction;
import com.rs.xbrl.common.gui.autotyped.MapDimensionToAlgorithmActionListener;
import com.rs.xbrl.common.gui.autotyped.MapDimensionToAlgorithmsMenuItem;
import com.rs.xbrl.common.gui.duplicates.DlgDuplicates;
import com.rs.xbrl.common.gui.export.ExportExcelAsFormulasMenuItem;
import com.rs.xbrl.common.gui.export.HasExportMenu;
import com.rs.xbrl.common.gui.export.JMenuFileExport;
import com.rs.xbrl.common.gui.illustrated.ExportIllustratedMenuItem;
import com.rs.xbrl.common.gui.parameterResolvers.ConfigurationFileHandler;
import com.rs.xbrl.common.gui.search.HasSearch;
import com.rs.xbrl.common.gui.search.SearchMenu;
import com.rs.xbrl.common.gui.search.SearchResultsTable;
import com.rs.xbrl.instance.XBRLFactDimensionalSpaceViewer2006;
import com.rs.xbrl.instance.XBRLFactDimensionalSpaceViewer2009;
import com.rs.xbrl.instance.XBRLLargeTextField;
import com.rs.xbrl.rss.DlgRssToDatabaseManager;
import com.rs.xbrl.validator.GenerateExcelReportAction;
import java.awt.Component;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Properties;

import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextPane;
import javax.swing.tree.TreePath;

import org.apache.batik.util.gui.xmleditor.XMLTextEditor;
import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Main class of editor
 *
 */
@SuppressWarnings("serial")
public final class XBRLizer extends GuiApplication implements PresentationPaneDataProvider,
		CalculationPaneDataProvider, ClipboardOwner, HasLogPanel,
		MenuAndGuiComponents.JoinUnitEditorAndPaneDataProviderInterfaces, HasDateOptions, HasOtherDTSOptionsGUI,
		HasEnableDisableOpenMenus, HasEnableDisableSaveCloseExitMenus, StorageEventListener, HasOpenDTS,
		HasCreateFormulaParameterResolver, HasUnitConverter, HasExperimentalFeatures,
		SaveInstanceAction.SaveInstanceDataProviderInterface, NewInstanceFromTemplate.NewInstanceFromTemplateInterface,
		ValidateXBRLAction.HasValidationInterface, AutoSumAction.HasAutoSumInterface, HasExportMenu, HasOpen,
		HasShowTableCellDetails, HasShowEmptyCellDetails,
		MapDimensionToAlgorithmActionListener.HasMapDimensionToAlgorithm, HasNumericFactHelper, HasScaleFactHelper,
		HasReportVisibleTypes, GenerateExcelReportAction.HasGenerateExcelReport, HasSearch,
		QualityProcessor.EnableQualityProcessorInGUI, HasSetDTS {

	/**
	 * Mirrors the last value of one bound property of a component into the XML editor. XMLFragment
	 * values are shown as indented XML. Any other value, including null, empties the editor.
	 */
	public class StoreLastSelectedElement implements PropertyChangeListener {
		private Object newValue = null;

		/**
		 * The listener registers itself on construction and tracks only the named property, not
		 * every property change of the component.
		 */
		public StoreLastSelectedElement(Component c, String property) {
			c.addPropertyChangeListener(property, this);
		}

		public void propertyChange(PropertyChangeEvent evt) {
			newValue = evt.getNewValue();
			sendValue();
		}

		private void sendValue() {
			if (newValue instanceof XMLFragment)
				getXMLEditor().setText(XMLTools.indentXML(((XMLFragment) newValue).toString()));
			else
				getXMLEditor().setText(null);
		}

		/**
		 * Returns the last value received without writing it to the editor again.
		 */
		public Object resendValue() {
			return newValue;
		}
	}

	private static final Logger log = LogManager.getLogger(XBRLizer.class);

	private static class MemoryStatisticsAction extends AbstractAction {
		private static final long serialVersionUID = 1845835456;

		private XBRLizer parent;

		private MemoryStatisticsAction(XBRLizer parent) {
			super("Memory Statistics..."); //$NON-NLS-1$
			this.parent = parent;
			putValue(SHORT_DESCRIPTION, "Shows information about used memory");
		}

		@Override
		public void actionPerformed(ActionEvent ev) {
			// The statistics are refreshed before the dialog is shown, so each opening displays
			// current memory figures rather than those from the previous opening.
			DlgShowMemoryStatistics dlg = parent.getDlgMemoryStatistics();
			dlg.update();
			dlg.setVisible(true);
		}
	}

	private static class PrintAction extends AbstractAction {
		private static final long serialVersionUID = 184444448354556L;

		private XBRLizer parent;

		public PrintAction(XBRLizer parent) {
			super(Messages.getString("XBRLizer.printAction.text")); //$NON-NLS-1$
			this.parent = parent;
			putValue(SHORT_DESCRIPTION, Messages.getString("XBRLizer.printAction.toolTipText")); //$NON-NLS-1$
		}

		@Override
		public void actionPerformed(ActionEvent ev) {
			// Called before printing, so the selected pane is not printed while an edit is still
			// in progress.
			parent.cancelOrStopEdition(false);
			parent.getSelectedPane().print();
		}
	}

	private static final String appName = Messages.getString("XBRLizer.appName");

	private static final String appNameShort = Messages.getString("XBRLizer.appNameShort");

	/**
	 * These actions receive this while fields are still being initialised, before the constructor
	 * body runs. They must not use state that the constructor sets until later.
	 */
	private OpenDTSAction openDTSActionInstance = new OpenDTSAction(this);
	private NewInstanceAction newInstanceActionInstance = new NewInstanceAction(this);
	private MemoryStatisticsAction memoryStatisticsAction = new MemoryStatisticsAction(this);
	private OtherDTSOptionsAction otherDTSOptionsAction = new OtherDTSOptionsAction(this);
	private ProxySettingsAction proxySettingsAction = new ProxySettingsAction(this);
	private NewInstanceFromTemplate newInstanceFromTemplateAction = new NewInstanceFromTemplate(this);
	private PrintAction printAction = new PrintAction(this);
	private NumericFactOptionsAction numericFactOptionsAction = new NumericFactOptionsAction(this, null);

	private static final long serialVersionUID = 3476723578L;

	private JMenuBar jJMenuBar = null;
	private JMenu jFileMenu = null;
	private JMenu jExtrafeaturesMenu = null;
	private JMenu jMenuTableActionsProcessor = null;
	private JCheckBoxMenuItem jMenuEnableTableActionsProcessor = null;
	private JCheckBoxMenuItem jMenuDisableTableActionsProcessor = null;
	private JMenu jExportToMenu = null;
	private JMenuItem jDeduplicateMenu = null;
	private JCheckBoxMenuItem jExportToExcelMenu = null;
	private JPanel jContentPane = null;
	private JCheckBoxMenuItem jExportToCSVMenu = null;
	private JMenuItem jExportIXBRLHTML = null;
	/**
	 * Makes the items added to it mutually exclusive, so at most one is selected.
	 */
	private ButtonGroup cbg = new ButtonGroup();
	private JTabbedPaneIconsLeft jTabbedPane = null;
	private DTSContainer dts = null;
	private JMenu jOptionsMenu = null;
	private JCheckBoxMenuItem jMenuShowEnableExperimental = null;
	private JLogPanel JDTSLoadingLogPanel = null;
	private PresentationPane presentationPane = null;
	private LabelsPane labelPane = null;
	/**
	 * Hashtable rejects null keys and null values. Every entry in these maps needs a real tree
	 * path or node and a real menu.
	 */
	private Hashtable<TreePath, JPopupMenu> jhtPresentationPopupMenu = null;
	private Hashtable<XBRLTreeNode, JMenuItem> jhtBuildFormMenuItem = null;
	private Hashtable<XBRLTreeNode, JMenuItem> jhtBuildXFormMenuItem = null;
	private Hashtable<XBRLTreeNode, JMenuItem> jhtBuildInstanceMenuItem = null;
	private CalculationPane calculationPane = null;
	private JSplitPane jSplitPane = null;
	private JSplitPane jSplitPane1 = null;
	private JSplitPane jSplitPane2 = null;
	private ConceptDataPanel itemPane = null;
	private JMenuItem jFileExitMenuItem = null;
	private MainPaneList dtsPanel = null;
	private DimensionsPane dimensionsPane = null;
	private ReferencesPane referencesPane = null;
	private TuplePane tuplePane = null;
	private boolean enableExperimental = false;
	private boolean debug = false;
	private JMenuItem jLangsMenuItem = null;

	private final static String propertiesFileName = "XBRLizer.properties";

	/**
	 * Upper bound on the number of entries in the most-recent-files list.
	 */
	private int maxMRU = 8;
	/**
	 * Separate monitor object named for vMRU.
	 */
	private Object LCK_vMRU = new Object();

	/**
	 * Transient, so Java serialization leaves this list null in a deserialized copy. The same
	 * holds for closeSteps and exportIllustrated.
	 */
	private transient LinkedList<MostRecentFileMenuEntry> vMRU = new LinkedList<MostRecentFileMenuEntry>();
	private JMenuItem jLabelsMenuItem = null;
	private boolean bFileMenuContainsMRU = false;
	private boolean bNewMRUEnabled = true;
	private boolean bSaveAbsoluteRelativeUserPreference = true;
	private JMenuItem jCloseMenuItem = null;
	private JMenu jHelpMenu = null;
	private JWikiMenu jWikiMenu = null;
	private JMenuItem jAboutMenuItem = null;
	private AboutDialog aboutDialog;
	private JMenuItem jOpenMultiDTSMenuItem = null;
	private JMenuItem jNewInstanceMenuItem = null;
	private JMenuItem jNewInstanceFromTemplateMenuItem = null;
	private InstanceDocumentPane instancePane = null;
	private JMenuItem jSaveReportMenuItem = null;
	private JMenuItem jSaveAsReportMenuItem = null;

	private int defaultCellWidth = 120; // default column width in pixels
	// Keys for configurationHandler
	private static final String MAINSPLIT_DIVIDERLOCATION_PROPERTY = "MainSplit.dividerlocation";
	/**
	 * Keys under which the divider positions of the split panes are stored between sessions.
	 */
	private static final String SPLIT1_DIVIDERLOCATION_PROPERTY = "split1.dividerlocation";
	private static final String SPLIT2_DIVIDERLOCATION_PROPERTY = "split2.dividerlocation";
	private static final String DOWNSPLIT_DIVIDERLOCATION_PROPERTY = "split3.dividerlocation";
	/**
	 * Keys for the main window state and its bounds, X, Y, width and height, stored between
	 * sessions.
	 */
	private static final String WINDOW_STATE_PROPERTY = "WindowState";
	private static final String MAINWINDOW_X_PROPERTY = "MainWndX";
	private static final String MAINWINDOW_Y_PROPERTY = "MainWndY";
	private static final String MAINWINDOW_W_PROPERTY = "MainWndW";
	private static final String MAINWINDOW_H_PROPERTY = "MainWndH";
	/**
	 * Prefix for the keys of processor settings, e.g. "xbrlprocessor." followed by the processor's
	 * own key name.
	 */
	private final String PROCESSOR_PROPERTY_PREFIX = "xbrlprocessor.";

	/**
	 * Log level in effect until another is chosen, ERROR by default.
	 */
	private Level logLevel = Level.ERROR;

	private JMenu logMenu = null;
	private JCheckBoxMenuItem logAll = null;
	private JCheckBoxMenuItem logSevere = null;
	private JTabbedPaneIconsLeft jTabbedPaneBottom = null;
	private JMenuItem endOfYearMenuItem = null;
	private JMenuItem batchProcessorOptionsMenuItem = null;
	private JMenuItem validationMenuItem = null;
	private JMenu validationModeMenu = null;
	private JCheckBoxMenuItem validationModeManualMenuItem = null;
	private JCheckBoxMenuItem validationModeAutomaticMenuItem = null;
	private XBRLValidationReport extraValidationReport = null;
	private boolean extraValidationReportSet = false;
	private JMenuItem validationOptionsMenuItem = null;
	private JMenuItem storageOptionsMenuItem = null;
	private MapDimensionToAlgorithmsMenuItem mapDimensionsToAlgorithmsMenuItem = null;

	/**
	 * Dialog box used to select validation options
	 */
	private DlgProcessorsOptions dlgValidationOptions = null;
	/**
	 * Dialog box used to select options related to storage
	 */
	private DlgStorageOptions dlgStorageOptions = null;
	/**
	 * Dialog box used to select options related to the GUI
	 */
	private DlgGUIOptions dlgGUIOptions = null;
	private JMenuItem proxySettingsMenu = null;
	private boolean bHonorNegatedLabels = true;
	private boolean bUseGenericLabelsForRoles = true;
	private boolean bDatesHaveTimeZone = false;
	private JMenuItem jChangeDTSMenuItem = null;
	private JMenuItem jAddDataFromInstanceMenuItem = null;
	private JMenuFileExport exportMenu = null;
	private ExportExcelAsFormulasMenuItem exportDynamicMenuItem = null;
	private JMenuItem printMenuItem = null;
	private JMenuItem jNewMapperEngineMenuItem;
	private JMenuItem guiOptionsMenuItem = null;
	private DlgShowMemoryStatistics dlgMemoryStatistics = null;
	private JMenuItem memoryStatisticsMenuItem = null;
	private JMenuItem otherDTSOptionsMenuItem = null;
	private boolean bSyncRoles = true;
	private boolean bUseColorizedTaxonomies = false;
	private boolean bShowAllDimensions = false;
	private boolean bShowDefaultValues = true;
	private boolean bShowNamespaceDeclarations = false;
	private ConfigurationFileHandler confHandler = null;
	private XBRLRoleType visibleRole = null;
	private DTSPane dtsPane = null;
	private JMenuItem jLicenseMenuItem = null;
	private ColorProviderImplSerializable colorProvider2 = null;
	private HasOtherDTSOptionsGUI otherDTSOptionsGUIImplementor = new OtherDTSOptionsGUIImplementor(this);
	private JMenu jDbMenu = null;
	private JMenuItem dbsettingsMenuItem = null;
	private JMenuItem jDbSaveMenuItem = null;
	private DlgConfirmDocumentURL dlgConfirmDocumentUrl = null;
	private JMenuItem jDbBulkLoadMenuItem = null;
	private DlgRssToDatabaseManager dlgRssToDatabaseManager = null;
	private boolean bCreatingFp = false;
	private ValidationOptionsData valOptions = new ValidationOptionsData();
	private ValidationOptionsSync valOptionsSync = new ValidationOptionsSync();

	/**
	 * Help page data for the main window. The cast selects the HasFrame view of this frame, which
	 * is also passed during field initialisation.
	 */
	private JWikiDelegate.JWikiData WIKI_XBRLIZER_MAIN_WINDOW_PAGE = new JWikiDelegate.JWikiData("XBRLizer_main_window",
			(HasFrame) this);
	private TablePane tablePane = null;
	private Properties processorProperties = new Properties();
	private boolean diableOrEnableLastAction = false;
	private JSplitPane pnlBottom = null;
	private XMLTextEditor xmlEditor = null;
	private StoreLastSelectedElement xmlEditorRefireEvents = null;
	private JScrollPane xmlEditorPane = null;
	/**
	 * Includes the leading dot, e.g. "report" + ".xbrl".
	 */
	private String preferredReportExtension = ".xbrl";
	private boolean bInitializingInstancePane = false;
	private DlgLanguages languagesDialog = null;

	private XBRLLargeTextField largeTextField = null;
	private XBRLFactDimensionalSpaceViewer2006 factDimensionalSpaceEditor2006 = null;
	private XBRLFactDimensionalSpaceViewer2009 factDimensionalSpaceEditor2009 = null;
	private JPanel historyPanel = null;
	private TypedDimensionsDomainController typedDimensionsDomainController = null;
	private JTextPane textPane = null;
	private JMenuItem mnu_generateIllustrated;
	private JMenuItem jExportToLinkbaseMenuItem = null;
	private ButtonGroup tableActionsMenuItemButtonGroup = null;

	private DlgDuplicates dlgDuplicates = null;
	private ReportVisibleTypes reportVisibleTypes = null;
	@SuppressWarnings("unused")
	private JMenuItem numericFactOptionsMenuItem = null;

	private JCheckBoxMenuItem autoCalculationMenuItem = null;
	/**
	 * Steps run when closing, in this order. Errors are cleared first, then the DTS and both
	 * validation reports are reset. validateXBRL runs last, so it sees no DTS and no stale extra
	 * report. extraValidationReportSet is reset together with extraValidationReport so the two
	 * stay consistent.
	 */
	private transient Runnable closeSteps = () -> {
		// Clear existing errors:
		showErrors(null);
		clearDTS();
		validationReport = null;
		extraValidationReport = null;
		extraValidationReportSet = false;
		validateXBRL();
	};

	private SearchResultsTable jSearchResultsTable = null;

	/**
	 * Static, so it is shared by every XBRLizer in the same JVM.
	 */
	private static String applicationImageSVGResource = "xbrlizerIcon.svg";
	private static Splash splash = null;
	private JMenuItem jSaveTableViewModel;
	private JCheckBoxMenuItem jShowTableCellDetailsInTooltip;
	private JCheckBoxMenuItem jShowEmptyCellDetails;
	private JCheckBoxMenuItem jShowRSTableErrors;
	private SearchMenu searchMenu = null;
	/**
	 * License check for the EDIT feature. verify may throw LicenseVerificationException. The
	 * message string is passed to the verifier along with the feature name.
	 */
	private LicenseErrorDialog.LicenseCheck test = new LicenseErrorDialog.LicenseCheck() {
		@Override
		public boolean verify() throws LicenseVerificationException {
			return Platform.getVerifier().verifyFeature("EDIT", Messages.getString("XBRLizer.FeatureNotSupported"));
		}

	};
	private AutoSumAction autoSumAction = null;
	private transient ExportIllustratedMenuItem exportIllustrated = null;

	/**
	 * Sets the instance to edit. If the instance belongs to a different DTS than the open one, the
	 * change goes through setDTS. Otherwise only the instance is swapped here and listeners are
	 * told of the change.
	 */
	@Override
	public void setInstance(XBRLInstance instance) {
		// A null instance resolves to the current dts. Passing null therefore keeps the open DTS
		// and only clears the instance, instead of switching DTS.
		DTSContainer buf = instance != null ? instance.getContainer() : dts;
		if (dts != buf) {
			setDTS(buf, instance);
			// The instance's own report is preferred. When there is no instance, the new DTS's
			// report is shown. When both are null, errors are cleared.
			showErrors(instance != null ? instance.getValidationReport()
					: buf != null ? buf.getValidationReport() : null);
		} else {
			// The previous instance is kept so the change event can carry the old and new values.
			XBRLInstance oldInstance = this.instance;
			this.instance = instance;

			// An instance with zero contexts is handed to solveEmptyInstance. If that returns
			// null, no instance stays set.
			if (this.instance != null)
				if (this.instance.getInstanceRootNode().getNumberOfContexts() == 0) {
					if (solveEmptyInstance(this.instance) == null)
						this.instance = null;
				} else {
					// An instance that already has contexts gets any missing ones added through
					// the companies dialog. The dialog is then cleared so its state does not carry
					// over to the next instance.
					DlgRequestCompaniesInterface dlg = getDlgRequestCompanies(this.instance.getContainer());
					dlg.addMissingContexts(this.instance);
					dlg.clear();
				}

			// No event fires when both the old and new instance are null, or when the same
			// reference is set again.
			if (instance != null || oldInstance != null)
				if (instance != oldInstance) {
					firePropertyChange("InstanceSet", oldInstance, instance);
				}
		}
	}

}

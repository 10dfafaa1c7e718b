/*
 * Runs a desktop editor that holds one XBRL instance document at a time, with its menus, shortcut
 * bar, fact table and bottom tabs for large text, validation results and references. Opening,
 * creating and reopening documents all end in loadURLs, which starts a background LoadDTSInThread;
 * a loading callback object then hands the result to setInstance on the Swing thread. setInstance
 * fires "InstanceSet", and many listeners registered in the lazy getters react to it by enabling
 * or disabling menu items and resetting caches. Preferences live in one Properties object: window
 * geometry, options, processor settings and the most-recent-files list are written into it and
 * saved through saveProperties. Actions that would discard the current document check the modified
 * flag and pass their work to askToSaveChanges as a continuation Runnable.
 */
package com.rs.xbrl.express.gui;

import com.elbeno.xbrl.dts.CompanyKey;
import com.elbeno.xbrl.dts.InstanceExplorer;
import com.elbeno.xbrl.dts.MemberVisibilityService;
import com.elbeno.xbrl.dts.SchemesProvider;
import com.elbeno.xbrl.dts.TypedDimensionsDomainController;
import com.elbeno.xbrl.gui.basic.AppContext;
import com.elbeno.xbrl.gui.basic.ExceptionDialog;
import com.elbeno.xbrl.gui.basic.MainWindowTools;
import com.elbeno.xbrl.gui.interfaces.HasAppName;
import com.elbeno.xbrl.gui.interfaces.HasEnableDisableOpenMenus;
import com.elbeno.xbrl.gui.interfaces.HasEnableDisableSaveCloseExitMenus;
import com.elbeno.xbrl.gui.interfaces.HasErrorsHandler;
import com.elbeno.xbrl.gui.interfaces.HasLogPanel;
import com.elbeno.xbrl.gui.interfaces.HasReceiveXBRLLoadingEvents;
import com.elbeno.xbrl.gui.interfaces.JLogPanelInterface;
import com.elbeno.xbrl.manage.DatabaseManagerBase;
import com.elbeno.xbrl.mapper.source.ExcelDataSource;
import com.elbeno.xbrl.mapper.source.MapeableDataSource;
import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.HasCreateFormulaParameterResolver;
import com.elbeno.xbrl.om.Platform;
import com.elbeno.xbrl.om.XBRLDocument;
import com.elbeno.xbrl.om.XBRLValidationReport;
import com.elbeno.xbrl.om.approps.XBRLAppPropsProcessor;
import com.elbeno.xbrl.om.errors.DTSDiscoveryException;
import com.elbeno.xbrl.om.errors.XBRLAssertionResult;
import com.elbeno.xbrl.om.errors.XBRLInconsistency;
import com.elbeno.xbrl.om.errors.XBRLInconsistentDTSException;
import com.elbeno.xbrl.om.errors.XBRLSerializationException;
import com.elbeno.xbrl.om.errors.XBRLValidationException;
import com.elbeno.xbrl.om.exLinks.XBRLResource;
import com.elbeno.xbrl.om.instance.XBRLContext;
import com.elbeno.xbrl.om.instance.XBRLEntity;
import com.elbeno.xbrl.om.instance.XBRLFact;
import com.elbeno.xbrl.om.instance.XBRLFactNumeric;
import com.elbeno.xbrl.om.instance.XBRLInstance;
import com.elbeno.xbrl.om.instance.XBRLPeriod;
import com.elbeno.xbrl.om.instance.XBRLUnit;
import com.elbeno.xbrl.om.resolvers.GUIURIResolverFactory;
import com.elbeno.xbrl.om.resolvers.HasCreateDTSUriResolver;
import com.elbeno.xbrl.om.resolvers.MultiDTSUriResolverFactory;
import com.elbeno.xbrl.om.resolvers.RSRemoteCatalogResolverFactory;
import com.elbeno.xbrl.om.taxonomy.XBRLRoleType;
import com.elbeno.xbrl.om.taxonomy.XMLElementDefinition;
import com.elbeno.xbrl.om.xdt.XDTInfosetConsumer;
import com.elbeno.xbrl.om.xdt.XDTProcessor;
import com.elbeno.xbrl.store.StorageEvent;
import com.elbeno.xbrl.store.StorageEventListener;
import com.elbeno.xbrl.store.StoreXBRLThread;
import com.elbeno.xbrl.uitools.ComposeDTS;
import com.elbeno.xbrl.uitools.DTSLoadingBar;
import com.elbeno.xbrl.uitools.DatabaseDocumentExplorer;
import com.elbeno.xbrl.uitools.DlgProcessorsOptions;
import com.elbeno.xbrl.uitools.DlgValidationErrors;
import com.elbeno.xbrl.uitools.HasOpen;
import com.elbeno.xbrl.uitools.HasOtherDTSOptionsGUI;
import com.elbeno.xbrl.uitools.JavaGUIURIResolverGUI;
import com.elbeno.xbrl.uitools.JavaRSRemoteCatalogGUI;
import com.elbeno.xbrl.uitools.OtherDTSOptionsGUIImplementor;
import com.elbeno.xbrl.uitools.ProxySettingsAction;
import com.elbeno.xbrl.uitools.RSStaticGUITools;
import com.elbeno.xbrl.uitools.Splash;
import com.elbeno.xbrl.uitools.SplashBase;
import com.elbeno.xbrl.uitools.TCPopupEventQueue;
import com.elbeno.xbrl.uitools.ValidationOptionsData;
import com.elbeno.xbrl.uitools.ValidationOptionsSync;
import com.elbeno.xbrl.uitools.XBRLFileViewWithIcons;
import com.elbeno.xbrl.uitools.catalog.DlgRemoteCatalog;
import com.elbeno.xbrl.uitools.catalog.DocumentTypePanel;
import com.elbeno.xbrl.uitools.catalog.SelectTaxonomyFromCatalog;
import com.elbeno.xbrl.util.GeneralIterable;
import com.elbeno.xbrl.util.LastDirectoryManager;
import com.elbeno.xbrl.util.LoadDTSInThread;
import com.elbeno.xbrl.util.OEM;
import com.elbeno.xbrl.util.RSStaticAndUser;
import com.elbeno.xbrl.util.XBRLFileViewClass;
import com.elbeno.xbrl.util.XMLTools;
import com.rs.lic.LicenseErrorDialog;
import com.rs.lic.LicenseVerificationException;
import com.rs.xbrl.common.actions.MenuAndGuiComponents;
import com.rs.xbrl.common.actions.NumericFactOptionsAction;
import com.rs.xbrl.common.gui.AboutDialog;
import com.rs.xbrl.common.gui.AutoSumAction;
import com.rs.xbrl.common.gui.CalculationPane;
import com.rs.xbrl.common.gui.ColorProviderImpl;
import com.rs.xbrl.common.gui.ColorProviderImplSerializable;
import com.rs.xbrl.common.gui.ConceptDataPanelInterface;
import com.rs.xbrl.common.gui.ConceptResourceInstanceListInterface;
import com.rs.xbrl.common.gui.DimensionElementsHandler;
import com.rs.xbrl.common.gui.DimensionsPane;
import com.rs.xbrl.common.gui.DlgConfirmDocumentURL;
import com.rs.xbrl.common.gui.DlgGUIOptions;
import com.rs.xbrl.common.gui.DlgLanguages;
import com.rs.xbrl.common.gui.DlgOtherDTSOptions;
import com.rs.xbrl.common.gui.DlgRequestCompaniesInterface;
import com.rs.xbrl.common.gui.GUIIcons;
import com.rs.xbrl.common.gui.GuiApplication;
import com.rs.xbrl.common.gui.HasOpenDTS;
import com.rs.xbrl.common.gui.HasReportVisibleTypes;
import com.rs.xbrl.common.gui.HasSetInstance;
import com.rs.xbrl.common.gui.InstanceDocumentPane;
import com.rs.xbrl.common.gui.InstancePaneDataProvider;
import com.rs.xbrl.common.gui.JBarButton;
import com.rs.xbrl.common.gui.JBarCheckBox;
import com.rs.xbrl.common.gui.JTabbedPaneIconsLeft;
import com.rs.xbrl.common.gui.LabelsPaneInterface;
import com.rs.xbrl.common.gui.LicenseAction;
import com.rs.xbrl.common.gui.LocalConceptResourceInstanceListPanel;
import com.rs.xbrl.common.gui.LocalLabelsDataPanel;
import com.rs.xbrl.common.gui.MostRecentFileMenuEntry;
import com.rs.xbrl.common.gui.NewInstanceFromTemplate;
import com.rs.xbrl.common.gui.PresentationPane;
import com.rs.xbrl.common.gui.ReferencesPane;
import com.rs.xbrl.common.gui.SaveInstanceAction;
import com.rs.xbrl.common.gui.TabbedPane;
import com.rs.xbrl.common.gui.TuplePane;
import com.rs.xbrl.common.gui.ValidateXBRLAction;
import com.rs.xbrl.common.gui.XBRLFactDimensionalSpaceViewerInterface;
import com.rs.xbrl.common.gui.XBRLRoleTypeWrapper;
import com.rs.xbrl.common.gui.balloons.AppBalloonManager;
import com.rs.xbrl.common.gui.export.DlgRequestExportMethod;
import com.rs.xbrl.common.gui.export.ExportActionListener;
import com.rs.xbrl.common.gui.export.HasExportMenu;
import com.rs.xbrl.common.gui.export.JMenuFileExport;
import com.rs.xbrl.common.gui.jung.SvgImage;
import com.rs.xbrl.common.gui.parameterResolvers.ConfigurationFileHandler;
import com.rs.xbrl.common.gui.parameterResolvers.ConfigurationFileHandlerException;
import com.rs.xbrl.instance.XBRLFactDimensionalSpaceViewer2006;
import com.rs.xbrl.instance.XBRLFactDimensionalSpaceViewer2009;
import com.rs.xbrl.instance.XBRLLargeTextField;
import com.rs.xbrl.rss.DlgRssToDatabaseManager;
import com.rs.xbrl.validator.GenerateExcelReportAction;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.Authenticator;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import javax.print.PrintService;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.filechooser.FileSystemView;
import javax.xml.namespace.QName;

import net.sf.saxon.trans.XPathException;
import net.sf.saxon.type.SchemaException;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.xml.sax.SAXParseException;

/**
 * Implements many callback interfaces so that shared panes, actions and dialogs can use this frame
 * as their data provider, errors handler, schemes provider and DTS opener; several getters below
 * simply return this.
 */
public final class InstanceExpress extends GuiApplication implements HasOtherDTSOptionsGUI, HasAppName,
		HasEnableDisableOpenMenus, HasEnableDisableSaveCloseExitMenus, HasLogPanel, StorageEventListener, HasOpenDTS,
		HasCreateFormulaParameterResolver, HasSetInstance, SaveInstanceAction.SaveInstanceDataProviderInterface,
		NewInstanceFromTemplate.NewInstanceFromTemplateInterface, ValidateXBRLAction.HasValidationInterface,
		AutoSumAction.HasAutoSumInterface, HasExportMenu, HasOpen, GenerateExcelReportAction.HasGenerateExcelReport,
		HasReportVisibleTypes {

	private static final Logger log = LogManager.getLogger(InstanceExpress.class);
	private static final long serialVersionUID = -971879718257631679L;
	/**
	 * Full and short application names from the message bundle; the full one is the initial title
	 * and both are passed to updateTitle on resize and after each instance change.
	 */
	private static final String appName = Messages.getString("InstanceExpress.appName");
	private static final String appNameShort = Messages.getString("InstanceExpress.appNameShort");

	/**
	 * Extension reported to the save actions through getPreferredReportExtension.
	 */
	private String preferredReportExtension = ".xbrl";
	private boolean bSaveAbsoluteRelativeUserPreference = true;
	private JPanel jContentPane = null;
	private JMenuBar jJMenuBar = null;
	private JMenu jFileMenu = null;
	private JMenu helpMenu = null;
	private JMenuItem jFileExitMenuItem = null;
	private JMenuItem aboutMenuItem = null;
	private JDialog aboutDialog = null;
	private JMenuItem openMenuItem = null;
	private JMenuItem newMenuItem = null;
	/**
	 * Created lazily by getInstanceDocumentPane; the flag that follows guards that creation
	 * against re-entry.
	 */
	private InstanceDocumentPane idViewer = null;
	private boolean bInitializingInstancePane = false;
	/**
	 * Set by loadURLs while a load runs and cleared by the loading callbacks' postProcess.
	 */
	private LoadDTSInThread ldThread = null;
	private SelectTaxonomyFromCatalog dlgSelCat = null;
	private JMenuItem jNewInstanceFromMapMenuItem = null;
	private NewInstanceFromTemplate newInstanceFromTemplateAction = null;
	private JMenuItem jSaveReportMenuItem = null;
	private JMenuItem jSaveAsReportMenuItem = null;
	private DlgValidationErrors dlgValErrors = null;
	private JMenu jOptionsMenu = null;
	private JMenuItem jLanguagesMenuItem = null;
	private JMenuItem validationOptionsMenuItem = null;
	private DlgProcessorsOptions dlgValidationOptions = null;
	/**
	 * valOptions holds the processor options from the options dialog; getDTSProperties blocks on
	 * valOptionsSync until the dialog's "ValidationOptions" event marks it initialized.
	 */
	private ValidationOptionsData valOptions = new ValidationOptionsData();
	private ValidationOptionsSync valOptionsSync = new ValidationOptionsSync();
	/**
	 * Processor settings keyed without prefix; in the application properties the same entries
	 * carry the "xbrlprocessor." prefix, and the two propertiesTo/ToProperties methods convert
	 * between the forms.
	 */
	private Properties processorProperties = new Properties();
	private static String propertiesFileName = "XBRLInstanceExpress.properties";
	/**
	 * The most-recent-files list keeps at most maxMRU entries, newest at index 0; changes made in
	 * addMRUToVectorAndGUI are serialized on LCK_vMRU.
	 */
	private int maxMRU = 8;
	private Object LCK_vMRU = new Object();
	private Vector<MostRecentFileMenuEntry> vMRU = new Vector<MostRecentFileMenuEntry>(maxMRU);
	/**
	 * Initial enabled state given to newly built MRU menu items; enableOpen and disableOpen switch
	 * it.
	 */
	private boolean bNewMRUEnabled = true;
	/**
	 * True once the File menu holds an MRU block with its trailing separator; getMenuPos and
	 * disableOrEnable rely on it to know whether that block exists.
	 */
	private boolean bFileMenuContainsMRU = false;

	private JMenuItem jLabelsMenuItem = null;
	private JMenuItem jCloseMenuItem = null;
	private JMenuFileExport exportMenu = null;
	private JMenuItem printMenuItem = null;
	private JMenuItem guiOptionsMenuItem = null;
	private JMenuItem proxySettingsMenu = null;
	private JMenuItem endOfYearMenuItem = null;
	private DlgGUIOptions dlgGUIOptions = null;
	private boolean bAddRef2006 = false;
	private boolean bCreatingFp = false;
	private boolean bHonorNegatedLabels = true;
	private boolean bUseGenericLabelsForRoles = true;
	private boolean bUseColorizedTaxonomies = false;
	/**
	 * Property keys for the frame's extended state, position, size and the editor/details divider,
	 * kept current by listeners in initialize and getSplitPaneDataeditorDetails.
	 */
	private static final String WINDOW_STATE_PROPERTY = "WindowState";
	private static final String MAINWINDOW_X_PROPERTY = "MainWndX";
	private static final String MAINWINDOW_Y_PROPERTY = "MainWndY";
	private static final String MAINWINDOW_W_PROPERTY = "MainWndW";
	private static final String MAINWINDOW_H_PROPERTY = "MainWndH";
	private static final String SPLIT1_DIVIDERLOCATION_PROPERTY = "split1.dividerlocation";
	private JMenuItem jLicenseMenuItem = null;
	private ColorProviderImplSerializable colorProvider2 = null;
	private ProxySettingsAction proxySettingsAction = new ProxySettingsAction(this);
	private HasOtherDTSOptionsGUI otherDTSOptionsGUIImplementor = new OtherDTSOptionsGUIImplementor(this);
	private JMenuItem jDbSaveMenuItem = null;
	private JMenuItem exportDynamicMenuItem = null;
	private DlgConfirmDocumentURL dlgConfirmDocumentUrl = null;
	private JMenuItem jDbBulkLoadMenuItem = null;
	private DlgRssToDatabaseManager dlgRssToDatabaseManager = null;
	private ConfigurationFileHandler confHandler = null;
	/**
	 * Fact table cell width in pixels; 120 matches the fallback used by
	 * propertiesToDefaultCellWidth.
	 */
	private int defaultCellWidth = 120;

	/**
	 * Last open/disable state passed to disableOrEnable, reapplied when it is called with null.
	 */
	private boolean bLastDisableOrEnableAction = false;
	private boolean bShowAllDimensions = false;
	private boolean bDatesHaveTimeZone = false;
	private boolean bShowDefaultValues = false;
	private boolean bShowNamespaceDeclarations = false;
	private XBRLLargeTextField largeTextField = null;
	private TypedDimensionsDomainController typedDimensionsDomainController = null;
	private JTextPane textPane = null;
	private XBRLFactDimensionalSpaceViewer2006 factDimensionalSpaceEditor2006 = null;
	private XBRLFactDimensionalSpaceViewer2009 factDimensionalSpaceEditor2009 = null;
	private MenuAndGuiComponents unitMenuAndComponents = new MenuAndGuiComponents(this);
	/**
	 * Additional report merged into every shown validation report; the flag makes the next
	 * showErrors redraw even when the main report equals the previous one.
	 */
	private XBRLValidationReport extraValidationReport = null;
	private boolean extraValidationReportSet = false;
	private JMenu validationModeMenu = null;
	private JCheckBoxMenuItem validationModeManualMenuItem = null;
	private JCheckBoxMenuItem validationModeAutomaticMenuItem = null;
	private ReferencesPane referencesPane = null;
	/**
	 * License check for the "EXPRESS" feature, used by the constructor, by the license error
	 * dialog and by the license menu action.
	 */
	private com.rs.lic.LicenseErrorDialog.LicenseCheck test = new com.rs.lic.LicenseErrorDialog.LicenseCheck() {
		@Override
		public boolean verify() throws LicenseVerificationException {
			return Platform.getVerifier().verifyFeature("EXPRESS", Messages.getString("InstanceExpress.FeatureNotSupported"));
		}
	};

	private SaveInstanceAction saveAction = null;
	private SaveInstanceAction saveAsAction = null;
	private ExitAction exitAction = null;
	private NewXBRLAction newXBRLaction = null;
	private JMenuItem numericFactOptionsMenuItem = null;
	private NumericFactOptionsAction numericFactOptionsAction = new NumericFactOptionsAction(this, null);

	/**
	 * Prefix that marks processor settings inside the application properties, e.g.
	 * "xbrlprocessor.foo" maps to processor key "foo".
	 */
	private final String PROCESSOR_PROPERTY_PREFIX = "xbrlprocessor.";

	/**
	 * Concept panel adapter: a selected element is forwarded to the references pane, while
	 * resources are ignored.
	 */
	private ConceptDataPanelInterface cdp = new ConceptDataPanelInterface() {
		@Override
		public void setItem(XMLElementDefinition m) {
			getReferencesPane().update(m);
		}
		@Override
		public void setResource(XBRLResource pElem) {
		}
	};
	/**
	 * Shared static panels returned by getLabelPane and getDTSPanel, as this application shows no
	 * labels or DTS tree of its own.
	 */
	private static LocalLabelsDataPanel llp = new LocalLabelsDataPanel();
	private static LocalConceptResourceInstanceListPanel cli = new LocalConceptResourceInstanceListPanel();
	private JSplitPane splitPaneDataeditorDetails = null;
	private JSplitPane splitPaneShortcutsEditor = null;
	private JPanel shortcutsPanel = null;
	private JTabbedPaneIconsLeft jTabbedPaneBottom = null;
	private JMenuItem validationMenuItem = null;
	private Component horizontalGlue = null;
	/**
	 * SVG resource rendered at several sizes for the window icons and used by the splash.
	 */
	private static String applicationImageSVGResource = "expressIcon.svg";
	/**
	 * Static so the constructor can close the splash before showing a license error; SplashMethods
	 * sets it before building the frame and clears it afterwards.
	 */
	private static Splash splash = null;
	private JBarButton btnShcutExit;
	private JBarButton btnShcutNew;
	private JBarButton btnShcutValidate;
	private JBarButton btnShcutSave;
	private JBarCheckBox btnAutoSum;
	private ValidateXBRLAction validateAction = null;
	private AutoSumAction autoSumAction = null;

	/**
	 * This is the default constructor
	 */
	private InstanceExpress() throws LicenseVerificationException {
		// Registration in AppContext comes before the license check and before any GUI is built.
		super();
		AppContext.setApplication(this);

		// If the license check fails, the splash is closed, the license error dialog is shown on
		// the event thread (directly or through invokeAndWait) and verify runs a second time; a
		// second failure leaves the constructor, and createInstance then exits the process with
		// status -1.
		try {
			test.verify();
 		} catch (final LicenseVerificationException e) {


			if (splash != null) {
				splash.dispose();
				splash = null;
			}
			// The anonymous Runnable needs an effectively final local copy of the check object.
			final com.rs.lic.LicenseErrorDialog.LicenseCheck dummy_test = this.test;
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					LicenseErrorDialog dlgLicenseError = new LicenseErrorDialog(null, e, dummy_test);
					dlgLicenseError.setVisible(true);
				}
			};
			if (SwingUtilities.isEventDispatchThread()) {
				runnable.run();
			} else {
				try {
					SwingUtilities.invokeAndWait(runnable);
				} catch (InvocationTargetException e1) {
					ExceptionDialog.showMessage(e1);
				} catch (InterruptedException e1) {
					ExceptionDialog.showMessage(e1);
				}
			}
			test.verify();
		}
		// The properties file name has to be set before readProperties, and the properties must be
		// read before initialize because initialize restores window geometry and options from
		// them; the authenticator and proxy are configured before any document can be loaded.
		setPropertiesFileName(propertiesFileName);
		readProperties();
		Authenticator.setDefault(getAuthenticator());
		configureJavaProxy();
		initialize();
		registerDTS_CreationEvents();
	}

	/**
	 * This method initializes this
	 *
	 * @return void
	 */
	private void initialize() {
		// Position and size come from properties stored as decimal strings by the component
		// listener below, e.g. "MainWndX"="120.0", which Double.valueOf reads back; both
		// coordinates must be present or the defaults stay.
		Point pt = new Point(0, 0); // Default window position.
		String s = getProperties().getProperty(MAINWINDOW_X_PROPERTY);
		String s2 = getProperties().getProperty(MAINWINDOW_Y_PROPERTY);
		if (s != null && s2 != null)
			pt.setLocation(Double.valueOf(s).doubleValue(), Double.valueOf(s2).doubleValue());
		Dimension d = new Dimension(829, 516); // Default window size
		s = getProperties().getProperty(MAINWINDOW_W_PROPERTY);
		s2 = getProperties().getProperty(MAINWINDOW_H_PROPERTY);
		if (s != null && s2 != null)
			d.setSize(Double.valueOf(s).doubleValue(), Double.valueOf(s2).doubleValue());
		this.setLocation(MainWindowTools.checkVisible(pt));

		// Closing does nothing by default so that windowClosing can ask to save changes before the
		// process ends.
		this.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		this.setJMenuBar(getJJMenuBar());
		this.setSize(d);

		ArrayList<Image> appIcons = new ArrayList<Image>();
		URL url = getClass().getClassLoader().getResource(applicationImageSVGResource);
		// One icon is rendered per size from the same SVG; a size that fails to render is skipped,
		// so the list can hold fewer than eight images.
		for (int size : new int[]{16, 24, 32, 48, 64, 128, 256, 512}) {
			try {
				appIcons.add(new SvgImage(url, size, size).getImage());
			} catch (IOException e) {
			}
		}
		this.setIconImages(appIcons);
		this.setContentPane(getJContentPane());
		this.setTitle(appName);

		s = getProperties().getProperty(WINDOW_STATE_PROPERTY);
		// The saved extended state is an int such as Frame.MAXIMIZED_BOTH; NORMAL is used when
		// none was saved.
		setExtendedState(s == null ? Frame.NORMAL : Integer.valueOf(s).intValue());

		this.addWindowListener(new java.awt.event.WindowAdapter() {
			@Override
			public void windowOpened(java.awt.event.WindowEvent e) {
				// The formula parameter configuration file is loaded only once the frame has
				// opened, so its error dialogs are placed relative to a visible frame.
				afterGUIinitialize();
			}

			@Override
			public void windowClosing(java.awt.event.WindowEvent e) {
				// The frame does nothing on close by itself, so the process ends only here. With
				// unsaved changes, saving the properties and exiting is handed to
				// askToSaveChanges as its continuation.
				Runnable r = new Runnable() {
					public void run() {
						InstanceExpress.this.saveProperties();
						System.exit(0);
					}
				};
				if (getInstanceDocumentPane().getInstanceModifiedFlag()) {
					askToSaveChanges(getSaveAction(), r);
				} else {
					r.run();
				}

			}
		});

		// Keeps the stored window state current so it is written by the next saveProperties.
		this.addWindowStateListener(new WindowAdapter() {
			@Override
			public void windowStateChanged(WindowEvent e) {
				getProperties().setProperty(WINDOW_STATE_PROPERTY, String.valueOf(getExtendedState()));
			}
		});
		// Every move and resize rewrites the stored geometry as doubles; a resize also recomputes
		// the title from the full and short names.
		addComponentListener(new ComponentAdapter() {
			@Override
			public void componentMoved(ComponentEvent e) {
				Point p = e.getComponent().getLocation();
				getProperties().setProperty(MAINWINDOW_X_PROPERTY, String.valueOf(p.getX()));
				getProperties().setProperty(MAINWINDOW_Y_PROPERTY, String.valueOf(p.getY()));
			}

			@Override
			public void componentResized(ComponentEvent e) {
				Dimension d = e.getComponent().getSize();
				getProperties().setProperty(MAINWINDOW_W_PROPERTY, String.valueOf(d.getWidth()));
				getProperties().setProperty(MAINWINDOW_H_PROPERTY, String.valueOf(d.getHeight()));
				updateTitle(appName, appNameShort);
			}
		});

		// Initialize the processors
		valOptions.setProperties(getProcessorProperties());

		// Builds the processor options dialog now with a one-shot listener: its first property
		// change event removes the listener and calls enableOpen.
		getDlgValidationOptions(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				getDlgValidationOptions(null).removePropertyChangeListener(this);
				enableOpen();
			}
		});
		// Central reaction to a changed instance: the default unit and selected company are
		// recomputed, the cached XDT processor and infoset consumer are dropped so getXDTProc
		// rebuilds them from the new DTS, the begin-of-year month is searched only for a non-null
		// instance, and dimension, label and member visibility state is reset.
		this.addPropertyChangeListener("InstanceSet", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent e) {
				exploreMonetaryUnits();
				updateSelectedCompany();
				xdtProc = null;
				xdtInfosetConsumer = null;
				if (e.getNewValue() != null) {
					findBOYMonthOnInstance();
				}
				DimensionElementsHandler.setDTS(e.getNewValue() == null ? null : ((XBRLInstance) e.getNewValue()).getContainer());
				getLabelsProvider().setDTS(getDTS());
				MemberVisibilityService.getInstance().clear();

				// Deferred with invokeLater so the database menu item and title are updated after
				// the current event has been handled.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						getFileSaveToDbMenuItem().setEnabled(e.getNewValue() != null && getUserHasDatabaseLicense());
						updateTitle(InstanceExpress.appName, InstanceExpress.appNameShort);
					}
				});
			}
		});

		// Tooltips stay visible for 20000 ms, that is 20 seconds.
		ToolTipManager.sharedInstance().setDismissDelay(20000);
		DlgRemoteCatalog.updateStaticCatalog();
		initDbExpInThread();
	}

	/**
	 * Chooses the default monetary unit from the ISO 4217 units most used by
	 * the numeric facts of the loaded instance.
	 */
	private void exploreMonetaryUnits() {

		// With the OEM "RSFixedUnit" access, the OEM-defined unit is used and no facts are
		// examined.
		if (OEM.RSAccess("RSFixedUnit")) {
			// This enables the OEM to install a default unit
			defaultUnit = OEM.getOemDefinedUnit();
			return;
		}

		XBRLInstance instance = getXBRLInstance();
		if (instance == null) {
			defaultUnit = getDefaultUnit();
			return;
		}
		// Counts ISO 4217 measures over numerators and denominators of non-nil numeric facts; e.g.
		// three facts in EUR and one in USD give {EUR=3, USD=1}.
		Hashtable<QName, Integer> htTs = new Hashtable<QName, Integer>();
		for (XBRLFact iFact : GeneralIterable.<XBRLFact>asIterator(instance.getInstanceRootNode().iterator())) {
			if (iFact instanceof XBRLFactNumeric && !iFact.isNil()) {
				XBRLUnit iUnit = ((XBRLFactNumeric) iFact).getUnit();
				for (QName num : iUnit.getNumerator()) {
					addUnit(htTs, num);
				}
				for (QName denom : iUnit.getDenominator()) {
					addUnit(htTs, denom);
				}
			}
		}
		// An instance with no monetary measures keeps the default unit.
		if (htTs.size() == 0) {
			defaultUnit = getDefaultUnit();
			return;
		}

		// When the unit converter's exploreUnits returns true, defaultUnit is left as it is and
		// the counts are not used.
		if (getUnitConverter().exploreUnits(getXBRLInstance(), getDefaultUnit())) {
			return;
		}
		// Picks the highest count; because the comparison is strictly greater, a tie goes to
		// whichever entry the Hashtable yields first, an order Hashtable does not define.
		Map.Entry<QName, Integer> mostRepeatedUnit = null;
		for (Map.Entry<QName, Integer> iMe : htTs.entrySet()) {
			if (mostRepeatedUnit == null || iMe.getValue() > mostRepeatedUnit.getValue()) {
				mostRepeatedUnit = iMe;
			}
		}
		if (mostRepeatedUnit != null) {
			defaultUnit = mostRepeatedUnit.getKey();
		}
	}

	/**
	 * Counts only measures in the ISO 4217 namespace; the first occurrence stores 0 and is
	 * immediately overwritten with 1.
	 */
	private void addUnit(Hashtable<QName, Integer> htTs, QName qName) {
		if ("http://www.xbrl.org/2003/iso4217".equals(qName.getNamespaceURI())) {
			Integer i = htTs.get(qName);
			if (i == null) {
				i = new Integer(0);
				htTs.put(qName, i);
			}
			htTs.put(qName, new Integer(i.intValue() + 1));
		}
	}

	/**
	 * Creates the handler once from the user file fpParametersConfFile_Validation.xml. If load
	 * fails, the handler is already assigned and is kept, so later calls do not retry; if building
	 * the URL fails, the field stays null and the next call tries again.
	 */
	private ConfigurationFileHandler getConfHandler() {
		if (confHandler == null) {
			String file = RSStaticAndUser.getUserPropertiesFileName("fpParametersConfFile_Validation.xml");
			try {
				URL url = new File(file).toURI().toURL();
				confHandler = new ConfigurationFileHandler();
				confHandler.setURL(url);
				confHandler.load();
			} catch (ConfigurationFileHandlerException e) {
				ExceptionDialog.showMessage(e, ExceptionDialog.relativePosition(getFrameForDialogs()));
			} catch (MalformedURLException e) {
				ExceptionDialog.showMessage(e, ExceptionDialog.relativePosition(getFrameForDialogs()));
			}
		}
		return confHandler;
	}

	/**
	 * Called from windowOpened; loads the configuration as soon as the frame is shown.
	 */
	private void afterGUIinitialize() {
		getConfHandler();
	}

	/**
	 * This method initializes jContentPane
	 *
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane() {
		// Status bar at the bottom, and in the centre the split pane holding the shortcut bar
		// above the editor and details.
		if (jContentPane == null) {
			jContentPane = new JPanel();
			jContentPane.setLayout(new BorderLayout(0, 0));
			jContentPane.add(getStatusBar(), BorderLayout.SOUTH);
			jContentPane.add(getSplitPaneShortcutsEditor(), BorderLayout.CENTER);
		}
		return jContentPane;
	}

	@Override
	public InstanceDocumentPane getInstanceDocumentPane() {
		// While the pane's constructor runs, calls that reach back here return null instead of
		// starting a second construction.
		if (idViewer == null) {
			if (bInitializingInstancePane) {
				return null;
			}
			bInitializingInstancePane = true;
			idViewer = new InstanceDocumentPane(this, this, this, true, this, null);
			bInitializingInstancePane = false;
		}
		return idViewer;
	}

	/**
	 * This method initializes jJMenuBar
	 *
	 * @return javax.swing.JMenuBar
	 */
	private JMenuBar getJJMenuBar() {
		// The horizontal glue pushes the Help menu to the right edge of the menu bar.
		if (jJMenuBar == null) {
			jJMenuBar = new JMenuBar();
			jJMenuBar.add(getFileMenu());
			jJMenuBar.add(getOptionsMenu());
			jJMenuBar.add(getHorizontalGlue());
			jJMenuBar.add(getHelpMenu());
			addCancelEditListeners(jJMenuBar);
		}
		return jJMenuBar;
	}

	/**
	 * This method initializes jMenu
	 *
	 * @return javax.swing.JMenu
	 */
	private JMenu getFileMenu() {
		// The order matters: getMenuPos finds the MRU block as the items between the separator
		// after the export menu and the separator before Exit, so new items must not be placed
		// inside that range.
		if (jFileMenu == null) {
			jFileMenu = new JMenu();
			jFileMenu.setText(Messages.getString("InstanceExpress.jFileMenu.text"));
			jFileMenu.add(getFileOpenMenuItem());
			jFileMenu.add(getFileNewMenuItem());
			jFileMenu.add(getFileCloseMenuItem());
			jFileMenu.addSeparator();
			jFileMenu.add(getFileSaveReportMenuItem());
			if (OEM.RSAccess("SaveAs")) {
				jFileMenu.add(getFileSaveAsReportMenuItem());
			}
			jFileMenu.addSeparator();
			if (OEM.RSAccess("PrintMenu")) {
				jFileMenu.add(getFilePrintMenuItem());
				jFileMenu.addSeparator();
			}

			jFileMenu.add(getFileNewInstanceFromMap());

			jFileMenu.add(getFileExportMenu());

			jFileMenu.addSeparator();
			// The MRU block and its separator are added only when saved entries exist; otherwise
			// addMRUtoGUI creates them later.
			if (getVMRU().size() > 0) {
				bFileMenuContainsMRU = true;
				for (MostRecentFileMenuEntry mru : getVMRU()) {
					jFileMenu.add(getFileMRUMenuItem(mru));
				}
				jFileMenu.addSeparator();
			} else {
				bFileMenuContainsMRU = false;
			}
			jFileMenu.add(getFileExitMenuItem());
		}
		return jFileMenu;
	}

	private NewInstanceFromTemplate getNewInstanceFromTemplateAction() {
		if (newInstanceFromTemplateAction == null) {
			newInstanceFromTemplateAction = new NewInstanceFromTemplate(this);
		}
		return newInstanceFromTemplateAction;
	}

	private JMenuItem getFileNewInstanceFromMap() {
		if (jNewInstanceFromMapMenuItem == null) {
			jNewInstanceFromMapMenuItem = new JMenuItem(getNewInstanceFromTemplateAction());
		}
		return jNewInstanceFromMapMenuItem;
	}

	/**
	 * Both save actions are built from SaveInstanceAction; the one built with true backs Save As,
	 * and the plain one is also used as the save step before discarding changes.
	 */
	private SaveInstanceAction getSaveAction() {
		if (saveAction == null) {
			saveAction = new SaveInstanceAction(this, false);
		}
		return saveAction;
	}

	private SaveInstanceAction getSaveAsAction() {
		if (saveAsAction == null) {
			saveAsAction = new SaveInstanceAction(this, true);
		}
		return saveAsAction;
	}

	/**
	 * This method initializes jMenuItem like controller
	 *
	 * @return javax.swing.JMenuItem
	 */
	private JMenuItem getFileSaveReportMenuItem() {
		if (jSaveReportMenuItem == null) {
			jSaveReportMenuItem = new JMenuItem(getSaveAction());
		}
		return jSaveReportMenuItem;
	}

	private JMenuItem getFileSaveAsReportMenuItem() {
		if (jSaveAsReportMenuItem == null) {
			jSaveAsReportMenuItem = new JMenuItem(getSaveAsAction());
		}
		return jSaveAsReportMenuItem;
	}

	/**
	 * Created disabled; its listener is attached only with a database license, and disableOrEnable
	 * enables it when the database is reachable.
	 */
	private JMenuItem getBulkLoadMenuItem() {

		if (jDbBulkLoadMenuItem == null) {
			jDbBulkLoadMenuItem = new JMenuItem();
			jDbBulkLoadMenuItem.setText(Messages.getString("InstanceExpress.jDbBulkLoadMenuItem.text"));
			jDbBulkLoadMenuItem.setToolTipText(Messages.getString("InstanceExpress.jDbBulkLoadMenuItem.toolTipText"));
			jDbBulkLoadMenuItem.setEnabled(false);
			if (getUserHasDatabaseLicense()) {
				jDbBulkLoadMenuItem.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						DlgRssToDatabaseManager dlg = getDlgRssToDatabaseManager();
						dlg.refresh();
						dlg.setVisible(true);
					}
				});
			}
		}
		return jDbBulkLoadMenuItem;
	}

	/**
	 * The dialog is created only once the database explorer exists, so this can return null before
	 * that.
	 */
	private DlgRssToDatabaseManager getDlgRssToDatabaseManager() {
		if (dlgRssToDatabaseManager == null && getDatabaseDocumentExplorer(null) != null) {
			dlgRssToDatabaseManager = new DlgRssToDatabaseManager(getFrameForDialogs(), this);
			dlgRssToDatabaseManager.setDbExp(getDatabaseDocumentExplorer(null));
		}
		return dlgRssToDatabaseManager;
	}

	private JMenuItem getFileExportDynamicMenuItem() {
		if (exportDynamicMenuItem == null) {
			exportDynamicMenuItem = new JMenuItem(new ExportActionListener(this, true, "ExportExcelMenuItem.exportDynamicMenuItem.text", "ExportExcelMenuItem.exportDynamicMenuItem.toolTipText", DlgRequestExportMethod.ExportFormat.EXCEL));
		}
		return exportDynamicMenuItem;
	}

	/**
	 * Reads the "DATABASE" license feature as a boolean string; a verification failure counts as
	 * no license.
	 */
	private boolean getUserHasDatabaseLicense() {
		try {
			return Boolean.valueOf(Platform.getVerifier().getFeature("DATABASE"));
		} catch (LicenseVerificationException e) {

		}
		return false;
	}

	/**
	 * Enabled at creation only with an instance, a database license and a reachable database; the
	 * "InstanceSet" listener later updates it without checking the connection.
	 */
	private JMenuItem getFileSaveToDbMenuItem() {
		if (jDbSaveMenuItem == null) {
			jDbSaveMenuItem = new JMenuItem();
			jDbSaveMenuItem.setText(Messages.getString("InstanceExpress.jDbSaveMenuItem.text"));
			jDbSaveMenuItem.setToolTipText(Messages.getString("InstanceExpress.jDbSaveMenuItem.toolTipText"));
			jDbSaveMenuItem.setEnabled(getXBRLInstance() != null && getUserHasDatabaseLicense() && isDatabaseConnected());
			jDbSaveMenuItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Any cell being edited is committed first, so the stored document includes
					// the pending value.
					if (getInstanceDocumentPane().getViewModePanel().isEditing()) {
						getInstanceDocumentPane().getViewModePanel().stopEditing();
					}
					DlgConfirmDocumentURL dlg = getDlgConfirmDocumentURL();
					dlg.setDocument(getXBRLInstance());
					dlg.setVisible(true);
					// Status 0 means the URL was confirmed: the document gets the new URI, its XML
					// is regenerated, and storing runs on a separate thread whose result comes
					// back through documentStoredEvent.
					if (dlg.getStatus() == 0) {
						try {
							getXBRLInstance().setURI(dlg.getDocumentURI());
							getXBRLInstance().updateXML();
							StoreXBRLThread r = new StoreXBRLThread(new XBRLDocument[]{getXBRLInstance()}, getDatabaseDocumentExplorer(null).getSession(), InstanceExpress.this, InstanceExpress.this, InstanceExpress.this, getDatabaseDocumentExplorer(null).getDbUtil(), true);
							Thread t = new Thread(r, "StoreControlledThread");
							r.addStorageEventListener(InstanceExpress.this);
							t.start();

						} catch (DTSDiscoveryException e1) {
							JOptionPane.showMessageDialog(getFrameForDialogs(), "Invalid document URL\n" + e1.getMessage(), "URL Error", JOptionPane.ERROR_MESSAGE);
						} catch (XBRLSerializationException e1) {
							JOptionPane.showMessageDialog(getFrameForDialogs(), "Cannot update document content\n" + e1.getMessage(), "XML Generation error", JOptionPane.ERROR_MESSAGE);
						}
					}
				}
			});
		}
		return jDbSaveMenuItem;
	}

	/**
	 * Connected means the explorer read its configuration from file and reports the database as
	 * available.
	 */
	private boolean isDatabaseConnected() {
		DatabaseDocumentExplorer dexp = getDatabaseDocumentExplorer(null);
		if (dexp == null) {
			return false;
		}
		return dexp.getStatus().equals(DatabaseManagerBase.DatabaseConfigurationInformationStatus.PROPERTIES_READ_FROM_FILE) && dexp.getDbUtil().isDatabaseAvailable();
	}

	private DlgConfirmDocumentURL getDlgConfirmDocumentURL() {
		if (dlgConfirmDocumentUrl == null) {
			dlgConfirmDocumentUrl = new DlgConfirmDocumentURL(getFrameForDialogs());
		}
		return dlgConfirmDocumentUrl;
	}

	@Override
	public void cancelOrStopEdition(final boolean cancelEdit) {
		// Editing is always ended on the event thread; off that thread the caller waits through
		// invokeAndWait, and interruption or errors in the task are ignored.
		if (SwingUtilities.isEventDispatchThread()) {
			cancelEditingInSwingThread(cancelEdit);
		} else {
			try {
				SwingUtilities.invokeAndWait(new Runnable() {
					public void run() {
						cancelEditingInSwingThread(cancelEdit);
					}
				});
			} catch (InterruptedException ignore) {

			} catch (InvocationTargetException ignore) {

			}
		}
	}

	private void cancelEditingInSwingThread(boolean cancelEdit) {
		// Does nothing unless a cell is being edited; cancel discards the edited value while stop
		// commits it.
		if (getInstanceDocumentPane().isEditing()) {
			if (cancelEdit) {
				getInstanceDocumentPane().cancelEditing();
			} else {
				getInstanceDocumentPane().stopEditing();
			}
		}
	}

	private JMenu getFileExportMenu() {
		if (exportMenu == null) {
			exportMenu = new JMenuFileExport(this);
		}
		return exportMenu;
	}

	/**
	 * Starts disabled; the "InstanceSet" listener registered below enables it only while an
	 * instance is loaded.
	 */
	private JMenuItem getFilePrintMenuItem() {
		if (printMenuItem == null) {
			printMenuItem = new JMenuItem();
			printMenuItem.setText(Messages.getString("InstanceExpress.printMenuItem.text"));
			printMenuItem.setToolTipText(Messages.getString("InstanceExpress.printMenuItem.toolTipText"));
			printMenuItem.setEnabled(false);
			printMenuItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					XBRLInstance instance = getXBRLInstance();
					if (instance != null) {
						URI uri = instance.getDocumentURI();

						InstanceDocumentPane idp = getInstanceDocumentPane();
						XBRLRoleType rt = idp.getSelectedRole();
						XBRLRoleTypeWrapper roleWrapper = new XBRLRoleTypeWrapper(rt, idp.getInstancePaneDataProvider());
						CompanyKey ck = idp.getViewModePanel().getSelectedCompany();
						// The page header is the selected role's text, " - " and the company
						// identifier.
						StringBuilder docTitle = new StringBuilder();
						docTitle.append(roleWrapper.getRepresentativeText());
						docTitle.append(" - ");
						docTitle.append(ck.getIdentifier());

						StringBuilder docName = new StringBuilder();

						// The job name is the last path segment of the document URI, e.g.
						// "/reports/q1.xbrl" gives "q1.xbrl"; a path whose only slash is the first
						// character, such as "/q1.xbrl", is used whole, and without a URI the
						// header text is used.
						if (uri != null) {
							String path = uri.getPath();
							int n = path.lastIndexOf('/');
							if (n > 0) {
								path = path.substring(n + 1);
								docName.append(path);
							} else {
								docName.append(path);
							}
						} else {
							docName.append(docTitle);
						}

						PrinterJob pj = PrinterJob.getPrinterJob();
						pj.setJobName(docName.toString());
						// Prints the editable table scaled to page width, with a print dialog and
						// a "Page n" footer, on the job's default print service.
						JTable.PrintMode mode = JTable.PrintMode.FIT_WIDTH;
						MessageFormat headerFormat = new MessageFormat(docTitle.toString());
						MessageFormat pageFooterFormat = new MessageFormat("Page {0, number}");
						boolean showPrintDialog = true;
						PrintService ps = pj.getPrintService();
						try {
							getInstanceDocumentPane().getViewModePanel().getEditableTableComponent().print(mode, headerFormat, pageFooterFormat, showPrintDialog, null, true, ps);
						} catch (PrinterException e1) {
							ExceptionDialog.showMessage(e1);
						}

					}
				}
			});
			addPropertyChangeListener("InstanceSet", new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent evt) {
					printMenuItem.setEnabled(evt.getNewValue() != null);
				}
			});
		}
		return printMenuItem;
	}

	/**
	 * This method initializes jhelpMenu
	 *
	 * @return javax.swing.JMenu
	 */
	private JMenu getHelpMenu() {
		if (helpMenu == null) {
			helpMenu = new JMenu();
			helpMenu.setText(Messages.getString("InstanceExpress.helpMenu.text"));
			helpMenu.add(getAboutMenuItem());
			helpMenu.add(getLicenseMenuItem());
		}
		return helpMenu;
	}

	private JMenuItem getLicenseMenuItem() {
		if (jLicenseMenuItem == null) {
			// Shares the license check object with the license action so the same verification can
			// run again from the Help menu.
			jLicenseMenuItem = new JMenuItem(new LicenseAction(getFrameForDialogs(), test));
			jLicenseMenuItem.setText(Messages.getString("InstanceExpress.jLicenseMenuItem.text"));
		}
		return jLicenseMenuItem;
	}

	/**
	 * One exit action backs both the File menu item and the shortcut bar button.
	 */
	private Action getExitAction() {
		if (exitAction == null) {
			exitAction = new ExitAction(this);
		}
		return exitAction;
	}

	/**
	 * This method initializes jFileExitMenuItem
	 *
	 * @return javax.swing.JMenuItem
	 */
	private JMenuItem getFileExitMenuItem() {
		if (jFileExitMenuItem == null) {
			jFileExitMenuItem = new JMenuItem(getExitAction());
		}
		return jFileExitMenuItem;
	}

	/**
	 * This method initializes jMenuItem1
	 *
	 * @return javax.swing.JMenuItem
	 */
	private JMenuItem getAboutMenuItem() {
		if (aboutMenuItem == null) {
			aboutMenuItem = new JMenuItem();
			aboutMenuItem.setText(Messages.getString("InstanceExpress.aboutMenuItem.text"));
			aboutMenuItem.addActionListener(new java.awt.event.ActionListener() {
				@Override
				public void actionPerformed(java.awt.event.ActionEvent e) {
					JDialog d = getAboutDialog();
					Point p = getFrameForDialogs().getLocation();
					p.translate(20, 20);
					d.setLocation(p);
					d.setVisible(true);
				}
			});
		}
		return aboutMenuItem;
	}

	/**
	 * This method initializes aboutDialog
	 *
	 * @return javax.swing.JDialog
	 */
	private JDialog getAboutDialog() {
		if (aboutDialog == null) {
			aboutDialog = new AboutDialog(getFrameForDialogs(), Messages.getString("InstanceExpress.aboutDialog.text"), // Title
					"XBRL API Version 20.26.1"); // Version
		}
		return aboutDialog;
	}

	/**
	 * This method initializes the select taxonomy from catalog dialog
	 *
	 * @return com.elbeno.xbrl.uitools.catalog.SelectTaxonomyFromCatalog
	 */
	private SelectTaxonomyFromCatalog getSelectTaxonomyFromCatalog() {
		if (dlgSelCat == null) {
			dlgSelCat = new SelectTaxonomyFromCatalog(this);
		}
		return dlgSelCat;
	}

	/**
	 * The new-document action is enabled only while no instance is loaded.
	 */
	private NewXBRLAction getNewXBRLAction() {
		if (newXBRLaction == null) {
			newXBRLaction = new NewXBRLAction(this);
			addPropertyChangeListener("InstanceSet", new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent e) {
					newXBRLaction.setEnabled(e.getNewValue() == null);
				}
			});

		}
		return newXBRLaction;
	}

	/**
	 * This method initializes jFileNewMenuItem
	 *
	 * @return javax.swing.JMenuItem
	 */
	private JMenuItem getFileNewMenuItem() {
		if (newMenuItem == null) {
			newMenuItem = new JMenuItem(getNewXBRLAction());
		}
		return newMenuItem;
	}

	/**
	 * Builds the chain of DTS URI resolver factories in this order: the database explorer (only
	 * when configured from file and available), the GUI URI resolver and the remote catalog
	 * resolver.
	 */
	private Properties getDTSProperties(Properties prop) {
		if (prop == null) {
			prop = new Properties();
		}
		DatabaseDocumentExplorer dbDocExp = getDatabaseDocumentExplorer(null);
		if (dbDocExp != null) {
			if (!dbDocExp.getStatus().equals(DatabaseManagerBase.DatabaseConfigurationInformationStatus.PROPERTIES_READ_FROM_FILE) || !dbDocExp.getDbUtil().isDatabaseAvailable()) {
				dbDocExp = null;
			}
		}
		JavaGUIURIResolverGUI jguiGUI = new JavaGUIURIResolverGUI(this);
		JavaRSRemoteCatalogGUI jrsGUI = new JavaRSRemoteCatalogGUI(this);
		MultiDTSUriResolverFactory fact = new MultiDTSUriResolverFactory();
		if (dbDocExp != null) {
			fact.add(dbDocExp);
		}
		fact.add(new GUIURIResolverFactory(jguiGUI));
		fact.add(new RSRemoteCatalogResolverFactory(jrsGUI));

		// Merges with a resolver already in prop: an existing multi-factory gets each of these
		// factories appended unless an equal one is present; a single existing resolver is wrapped
		// in a new multi-factory with it first and these after; with none, this chain is stored.
		Object o = prop.get("http://www.reportingstandard.com/properties/dts-resolver");
		if (o != null && o instanceof HasCreateDTSUriResolver) {
			if (o instanceof MultiDTSUriResolverFactory) {
				for (Iterator<HasCreateDTSUriResolver> is = fact.iterator(); is.hasNext(); ) {
					HasCreateDTSUriResolver v1 = is.next();
					boolean b = false;
					// Stops scanning at the first existing factory equal to the candidate.
					for (Iterator<HasCreateDTSUriResolver> is2 = ((MultiDTSUriResolverFactory) o).iterator(); is2.hasNext(); ) {
						HasCreateDTSUriResolver v2 = is2.next();
						if (v2.equals(v1)) {
							b = true;
						}
						if (b) {
							break;
						}
					}
					if (!b) {
						((MultiDTSUriResolverFactory) o).add(v1);
					}
				}
			} else {
				MultiDTSUriResolverFactory multiFact = new MultiDTSUriResolverFactory();
				multiFact.add((HasCreateDTSUriResolver) o);
				for (Iterator<HasCreateDTSUriResolver> is = fact.iterator(); is.hasNext(); ) {
					HasCreateDTSUriResolver v1 = is.next();
					multiFact.add(v1);
				}
				prop.put("http://www.reportingstandard.com/properties/dts-resolver", multiFact);
			}
		} else {
			prop.put("http://www.reportingstandard.com/properties/dts-resolver", fact);
		}
		return prop;
	}

	private JMenuItem getFileOpenMenuItem() {
		if (openMenuItem == null) {
			openMenuItem = new JMenuItem();
			openMenuItem.setText(Messages.getString("InstanceExpress.openMenuItem.text"));
			openMenuItem.setToolTipText(Messages.getString("InstanceExpress.openMenuItem.toolTipText"));
			openMenuItem.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(java.awt.event.ActionEvent e) {

					// Any edit in progress is cancelled before the open dialog appears.
					cancelOrStopEdition(true);

					Runnable r = new Runnable() {
						public void run() {
							ComposeDTS dlg = new ComposeDTS(getFrameForDialogs());
							// With catalog, Internet or database access, the composed-DTS dialog
							// chooses the files; otherwise a plain multi-selection file chooser is
							// shown.
							if (OEM.RSAccess("URIFromCatalog") || OEM.RSAccess("URIFromInternet") || OEM.RSAccess("URIFromDB")) {
								// Status 1 means accepted; the DTS is then loaded and recorded in
								// the MRU list.
								if (openDlgComposeDts(dlg) == 1) {
									MostRecentFileMenuEntry mru = new MostRecentFileMenuEntry(dlg.getDTSName(), dlg.getURLs());
									openDTSStep2(dlg, new ClsReceiveLoadingEventsNormal(InstanceExpress.this, mru), true);
								}
							} else {

								// The chooser starts in the last directory used for instance
								// documents, falling back to the user's XBRL documents folder.
								String initialDir = LastDirectoryManager.INSTANCE.getLastDirectory("InstanceDocumentStoreDirectory", RSStaticAndUser.getMyXBRLDocumentsFolder());
								final JFileChooser fd = new JFileChooser(initialDir);
								fd.setFileSelectionMode(JFileChooser.FILES_ONLY);
								fd.setMultiSelectionEnabled(true);
								fd.setAcceptAllFileFilterUsed(true);
								fd.addChoosableFileFilter(XBRLFileViewClass.XBRLREPORTSFILEFILTER);
								fd.addChoosableFileFilter(XBRLFileViewClass.XMLFILEFILTER);
								fd.addChoosableFileFilter(XBRLFileViewClass.XBRLFILEFILTER);
								fd.addChoosableFileFilter(XBRLFileViewClass.IXBRLINSTANCE);
								fd.setFileFilter(XBRLFileViewClass.XBRLGENERICDOCUMENTFILEFILTER);
								fd.setDialogTitle(Messages.getString("InstanceExpress.btnFiles.dialog.title"));
								fd.setDialogType(JFileChooser.OPEN_DIALOG);
								fd.setFileView(new XBRLFileViewWithIcons());
								DocumentTypePanel accessory = new DocumentTypePanel();
								fd.addComponentListener(accessory);
								fd.addPropertyChangeListener(accessory);
								fd.setAccessory(accessory);

								fd.setLocation(ExceptionDialog.relativePosition(InstanceExpress.this));
								// Wraps the current file system view: folder creation is
								// delegated, while the home directory becomes the user's XBRL
								// documents folder when that setting is non-empty.
								fd.setFileSystemView(new FileSystemView() {
									FileSystemView currentFSV = fd.getFileSystemView();

									@Override
									public File createNewFolder(File arg0) throws IOException {
										return currentFSV.createNewFolder(arg0);
									}

									@Override
									public File getHomeDirectory() {
										String myDocuments = RSStaticAndUser.getMyXBRLDocumentsFolder();
										if (myDocuments == null || myDocuments.isEmpty()) {
											return super.getHomeDirectory();
										} else {
											return new File(myDocuments);
										}
									}
								});
								if (fd.showOpenDialog(InstanceExpress.this) == JFileChooser.APPROVE_OPTION) {
									// Each selected file becomes a file URI; the parent of the
									// last one is remembered as the next start directory.
									URI[] uris = new URI[fd.getSelectedFiles().length];
									String lastDirectory = null;
									int i = 0;
									for (File f : fd.getSelectedFiles()) {
										lastDirectory = f.getParent();
										uris[i] = f.toURI();
										i++;
									}
									if (lastDirectory != null) {
										LastDirectoryManager.INSTANCE.setLastDirectory("InstanceDocumentStoreDirectory", lastDirectory);
									}
									// The composed-DTS dialog is not shown here; it only supplies
									// the load properties.
									Properties prop = dlg.getDTSProperties(getDTSProperties());
									MostRecentFileMenuEntry mru = new MostRecentFileMenuEntry(null, uris);
									openDTSfromURIArray(uris, new ClsReceiveLoadingEventsNormal(InstanceExpress.this, mru), true, null, prop);
								}
							}
						}
					};
					// With unsaved changes, opening runs only after askToSaveChanges handles the
					// save step.
					if (getInstanceDocumentPane().getInstanceModifiedFlag()) {
						askToSaveChanges(getSaveAction(), r);
					} else {
						r.run();
					}

				}

			});
			// Open is enabled only while no instance is loaded.
			this.addPropertyChangeListener("InstanceSet", new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent e) {
					openMenuItem.setEnabled(e.getNewValue() == null);
				}
			});
		}
		return openMenuItem;
	}

	/**
	 * Loads an instance document and all its related files for being edited.
	 *
	 * @param instanceURIs the URIs to load
	 */
	@Override
	public void openURIs(URI[] instanceURIs) {
		// Opens the given URIs with the normal loading callback; nothing is added to the MRU list
		// here.
		loadURLs(instanceURIs, null, getNextStep(HasOpenDTS.NextStepOperation.OPENINSTANCE, new MostRecentFileMenuEntry(null, instanceURIs)), ComposeDTS.getDTSProperties(getDTSProperties(), getDatabaseDocumentExplorer(null), this));
	}

	private void openDTSStep2(ComposeDTS dlg, HasReceiveXBRLLoadingEvents nextStep, boolean addToMRU) {
		URI[] urls = dlg.getURLs();
		String dtsName = dlg.getDTSName();
		// An empty DTS name is treated as none, so no name property is set for the load.
		if (dtsName != null) {
			if (dtsName.isEmpty()) {
				dtsName = null;
			}
		}
		openDTSfromURIArray(urls, nextStep, addToMRU, dtsName, dlg.getDTSProperties(getDTSProperties()));
	}

	private void openDTSfromURIArray(URI[] urls, HasReceiveXBRLLoadingEvents nextStep, boolean addToMRU, String dtsName, Properties prop) {
		// A null or empty array loads nothing and records nothing.
		if (urls == null || urls.length == 0) {
			return;
		}
		loadURLs(urls, dtsName, nextStep, prop);
		if (!addToMRU) {
			return;
		}
		// The entry is recorded as soon as loading starts; if loading fails, the callback removes
		// it again through removeMRU.
		addMRU(dtsName, urls);
	}

	@Override
	public void addMRU(String name, URI[] urls) {
		MostRecentFileMenuEntry mru = new MostRecentFileMenuEntry(name, urls);
		addMRUToVectorAndGUI(mru);
	}

	private void addMRUToVectorAndGUI(MostRecentFileMenuEntry mru) {
		// Duplicates by equals are ignored; the new entry goes to index 0 and the vector is cut
		// back to maxMRU, e.g. eight entries plus one new one leave the newest eight. The list is
		// then written to the properties and saved at once.
		synchronized (LCK_vMRU) {
			if (getVMRU().contains(mru)) {
				return;
			}
			getVMRU().add(0, mru);
			getVMRU().setSize(getVMRU().size() > maxMRU ? maxMRU : getVMRU().size());
			mruToProperties();
			saveProperties();
			addMRUtoGUI(mru);
		}
	}

	private void addMRUtoGUI(MostRecentFileMenuEntry mru) {
		int[] p = getMenuPos();
		// Inserts at the start of the MRU block; the separator before Exit is added only when the
		// block is first created.
		getFileMenu().insert(getFileMRUMenuItem(mru), p[0]);
		if (!bFileMenuContainsMRU) {
			getFileMenu().insertSeparator(p[0] + 1);
			bFileMenuContainsMRU = true;
		}
		// Reapplies the last open/disable state so the new item matches the other MRU items.
		disableOrEnable(null);
	}

	/**
	 * Returns the first and last index of the MRU block: first is two past the export menu
	 * (skipping its separator), last is two before Exit. E.g. export at 10, items at 12 and 13,
	 * separator 14, Exit 15 give [12, 13]; with no block, export 10, separator 11, Exit 12 give
	 * [12, 11], an empty range whose start is where addMRUtoGUI inserts.
	 */
	private int[] getMenuPos() {
		int[] ret = new int[2];
		int nCount = getFileMenu().getMenuComponentCount();
		ret[0] = 0;
		for (int n = 0; n < nCount; n++) {
			if (getFileMenu().getMenuComponent(n) == getFileExportMenu()) {
				ret[0] = n + 2;
				break;
			}
		}
		ret[1] = ret[0] - 1;
		for (int n = ret[0] + 1; n < nCount; n++) {
			if (getFileMenu().getMenuComponent(n) == getFileExitMenuItem()) {
				ret[1] = n - 2;
			}
		}
		return ret;
	}

	private Vector<MostRecentFileMenuEntry> getVMRU() {
		return vMRU;
	}

	private int openDlgComposeDts(ComposeDTS dlg) {
		// Prefills the dialog with the loaded DTS's root URIs and name; the returned status tells
		// whether the user accepted.
		DTSContainer dts = getDTS();
		if (dts != null) {
			dlg.setURLs(dts.getRootURIs());
			dlg.setDTSName(dts.getName());
		}
		dlg.setDbExp(getDatabaseDocumentExplorer(null));
		dlg.setVisible(true);
		return dlg.getStatus();
	}

	@Override
	public void disableSaveCloseExit() {
		// Disables the whole File and Options menus and the exit and save buttons, not just single
		// items.
		getFileMenu().setEnabled(false);
		getOptionsMenu().setEnabled(false);
		getBtnShcutExit().setEnabled(false);
		getBtnShcutSave().setEnabled(false);
	}

	@Override
	public void enableSaveCloseExit() {
		getFileMenu().setEnabled(true);
		getOptionsMenu().setEnabled(true);
		getBtnShcutExit().setEnabled(true);
		getBtnShcutSave().setEnabled(true);
	}

	@Override
	public void disableOpen() {
		// Remembers the state so MRU items built later start disabled too.
		bNewMRUEnabled = false;
		disableOrEnable(bNewMRUEnabled);
	}

	@Override
	public void enableOpen() {
		bNewMRUEnabled = true;
		disableOrEnable(bNewMRUEnabled);
	}

	private XBRLInstance getRawInstanceDocument() {
		return getXBRLInstance();
	}

	@Override
	protected void disableOrEnable(Boolean aB) {
		// A null argument reapplies the last state given.
		if (aB == null) {
			aB = bLastDisableOrEnableAction;
		}
		bLastDisableOrEnableAction = aB;
		DatabaseDocumentExplorer dbExp = getDatabaseDocumentExplorer(null);
		// Database items follow database availability alone, whatever the open/disable state.
		boolean isDatabaseAccessAvailable = getUserHasDatabaseLicense() && dbExp != null && dbExp.getStatus().equals(DatabaseManagerBase.DatabaseConfigurationInformationStatus.PROPERTIES_READ_FROM_FILE) && dbExp.getDbUtil().isDatabaseAvailable();
		getBulkLoadMenuItem().setEnabled(isDatabaseAccessAvailable);
		getFileExportDynamicMenuItem().setEnabled(isDatabaseAccessAvailable);

		// When enabled, open, new and new-from-map need no instance, while export, print, save and
		// company change need one; when disabled, all of them are off.
		if (aB) {
			getFileOpenMenuItem().setEnabled(getRawInstanceDocument() == null);
			getFileNewMenuItem().setEnabled(getRawInstanceDocument() == null);
			getFileNewInstanceFromMap().setEnabled(getRawInstanceDocument() == null);
			getFileExportMenu().setEnabled(getRawInstanceDocument() != null);
			getFilePrintMenuItem().setEnabled(getRawInstanceDocument() != null);
			getSaveAction().setEnabled(getRawInstanceDocument() != null);
			getOptionsChangeCompanyIdentifierMenuItem().setEnabled(getRawInstanceDocument() != null);
		} else {
			getFileOpenMenuItem().setEnabled(false);
			getFileNewMenuItem().setEnabled(false);
			getFileNewInstanceFromMap().setEnabled(false);
			getFileExportMenu().setEnabled(false);
			getFilePrintMenuItem().setEnabled(false);
			getSaveAction().setEnabled(false);
			getOptionsChangeCompanyIdentifierMenuItem().setEnabled(false);
		}
		if (!bFileMenuContainsMRU) {
			return;
		}
		int[] p = getMenuPos();
		// MRU items are enabled only when opening is allowed and no instance is loaded.
		for (int n = p[0]; n <= p[1]; n++) {
			Component c = getFileMenu().getMenuComponent(n);
			if (c instanceof JMenuItem) {
				((JMenuItem) c).setEnabled(aB && getRawInstanceDocument() == null);
			}
		}
	}

	/**
	 * This method initializes jOptionsMenu
	 *
	 * @return javax.swing.JMenu
	 */
	private JMenu getOptionsMenu() {
		if (jOptionsMenu == null) {
			jOptionsMenu = new JMenu();
			jOptionsMenu.setText(Messages.getString("InstanceExpress.jOptionsMenu.text"));
			jOptionsMenu.add(getJLanguagesMenuItem());
			jOptionsMenu.add(getJLabelsMenuItem());
			jOptionsMenu.add(getJSetEndOfYear());
			jOptionsMenu.add(new JSeparator());
			// Validation mode, processor options, GUI options, catalog and unit conversion entries
			// appear only with the matching OEM access.
			if (OEM.RSAccess("ChangeValidationMode")) {
				jOptionsMenu.add(getOptionsValidationMode());
			}
			if (OEM.RSAccess("ChangeProcessorsOptions")) {
				jOptionsMenu.add(getOptionsValidationOptions());
			}
			if (OEM.RSAccess("ChangeGUIOptions")) {
				jOptionsMenu.add(getGUIOptionsMenuItem());
			}
			jOptionsMenu.add(getNumericFactOptionsMenuItem());

			jOptionsMenu.add(getProxyOptionsMenu());

			if (OEM.RSAccess("URIFromCatalog")) {
				jOptionsMenu.add(catalogComponents.getCatalogMenu());
			}
			jOptionsMenu.add(getMemoryOptionsMenuItem());
			jOptionsMenu.add(new JSeparator());
			jOptionsMenu.add(getValidationMenuItem());
			if (OEM.RSAccess("ChangeUnitsOptions")) {
				jOptionsMenu.add(getOptionsUnits());
			}
			jOptionsMenu.add(getOptionsChangeCompanyIdentifierMenuItem());
		}
		return jOptionsMenu;
	}

	private JMenuItem getNumericFactOptionsMenuItem() {
		if (numericFactOptionsMenuItem == null) {
			numericFactOptionsMenuItem = new JMenuItem(numericFactOptionsAction);
		}
		return numericFactOptionsMenuItem;
	}

	private JMenuItem getOptionsUnits() {
		return unitMenuAndComponents.getConversionMenu();
	}

	private JMenuItem getProxyOptionsMenu() {
		if (proxySettingsMenu == null) {
			proxySettingsMenu = new JMenuItem(proxySettingsAction);
		}
		return proxySettingsMenu;
	}

	/**
	 * This method initializes jMenuItem
	 *
	 * @return javax.swing.JMenuItem
	 */
	private JMenuItem getJSetEndOfYear() {
		if (endOfYearMenuItem == null) {
			endOfYearMenuItem = new JMenuItem();
			// An OEM-defined text replaces the default label when present; the item is enabled
			// only while no instance is loaded.
			String sMenuItem = OEM.getOEMendOfYearMenuItem();
			if (sMenuItem != null) {
				endOfYearMenuItem.setText(sMenuItem);
			} else {
				endOfYearMenuItem.setText(Messages.getString("InstanceExpress.endOfYearMenuItem.text"));
			}
			endOfYearMenuItem.setToolTipText(Messages.getString("InstanceExpress.endOfYearMenuItem.toolTipText"));
			endOfYearMenuItem.addActionListener(getSetEoyActionListener());
			addPropertyChangeListener("InstanceSet", new PropertyChangeListener() {
				@Override
				public void propertyChange(PropertyChangeEvent evt) {
					endOfYearMenuItem.setEnabled(evt.getNewValue() == null);
				}
			});
		}
		return endOfYearMenuItem;
	}

	/**
	 * This method initializes jMenuItem
	 *
	 * @return javax.swing.JMenuItem
	 */
	private JMenuItem getOptionsValidationOptions() {
		if (validationOptionsMenuItem == null) {
			validationOptionsMenuItem = new JMenuItem();
			validationOptionsMenuItem.setText(Messages.getString("InstanceExpress.validationOptionsMenuItem.text"));
			validationOptionsMenuItem.setToolTipText(Messages.getString("InstanceExpress.validationOptionsMenuItem.toolTipText"));
			validationOptionsMenuItem.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					DlgProcessorsOptions dlg = getDlgValidationOptions(null);
					dlg.setVisible(true);
					// Status 0 means accepted: the new options replace the processor properties,
					// which are mirrored to prefixed keys, saved, and the panes refreshed.
					if (dlg.getStatus() == 0) {
						valOptions = dlg.getOptions();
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

	private DlgProcessorsOptions getDlgValidationOptions(PropertyChangeListener listener) {
		// On first use an empty DTS container is built for the dialog; a license failure shows the
		// license error and ends the process with status 0.
		if (dlgValidationOptions == null) {
			DTSContainer dTS = null;
			try {
				dTS = DTSContainer.newEmptyContainer(getProcessorProperties());
			} catch (LicenseVerificationException e) {


				LicenseErrorDialog dlgLicenseError = new LicenseErrorDialog(getFrameForDialogs(), e, null);
				dlgLicenseError.setVisible(true);
				System.exit(0);
			}
			valOptions.setProperties(getProcessorProperties());
			// The listener argument reaches only this first construction; later calls pass null
			// and any listener given then is ignored.
			dlgValidationOptions = new DlgProcessorsOptions(getFrameForDialogs(), dTS, this, valOptions, listener);
			dlgValidationOptions.addPropertyChangeListener("ValidationOptions", new PropertyChangeListener() {
				@Override
				public void propertyChange(PropertyChangeEvent evt) {
					// Each "ValidationOptions" event copies the dialog's options into the
					// processor properties and releases callers waiting in getDTSProperties.
					valOptions = getDlgValidationOptions(null).getOptions();
					getProcessorProperties().putAll(valOptions.getProperties());
					valOptionsSync.setInitialized();
				}
			});
		}
		// The formula parameter configuration is attached whenever it has been loaded; at the
		// first call from initialize it is usually still null.
		if (confHandler != null) {
			dlgValidationOptions.setFPConfhandler(confHandler);
		}
		return dlgValidationOptions;
	}

	/**
	 * This method initializes jMenuItem
	 *
	 * @return javax.swing.JMenuItem
	 */
	private JMenuItem getJLanguagesMenuItem() {
		if (jLanguagesMenuItem == null) {
			jLanguagesMenuItem = new JMenuItem();
			jLanguagesMenuItem.setText(Messages.getString("InstanceExpress.jLangsMenuItem.text"));
			jLanguagesMenuItem.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(java.awt.event.ActionEvent e) {
					DlgLanguages dlgLang = new DlgLanguages(getFrameForDialogs());
					dlgLang.setSelectedLanguages(getLangs());
					dlgLang.setVisible(true);
					Collection<String> r = dlgLang.getSelectedLocales();
					// The selection is applied only when the dialog returns a non-null collection.
					if (r != null) {
						setLangs(r);
					}
				}
			});
		}
		return jLanguagesMenuItem;
	}

	@Override
	protected void updatePanesInSwingThread() {
		getInstanceDocumentPane().update();
	}

	@Override
	protected void propertiesToApplicationVariables() {
		// Runs every property-to-variable conversion; propertiesToValidationMode comes last
		// because selecting a menu item can save the properties.
		propertiesToLangs();
		propertiesToMRU();
		propertiesToScheme();
		propertiesToBoyMonth();
		propertiesToHonorNegatedLabel();
		propertiesToUseGenericLabelsForRoles();
		propertiesToColorizedTaxonomies();
		propertiesToColors();
		propertiesToDatesHaveTimeZone();
		propertiesToShowAllDimensions();
		propertiesToDefaultCellWidth();
		propertiesToAdd2006Ref();
		propertiesToProcessorProperties();
		propertiesToShowDefaultValues();
		propertiesToShowNamespaceDeclarations();
		propertiesToDefaultUnit();
		propertiesToValidationMode();
	}

	private void propertiesToProcessorProperties() {
		for (Iterator<Map.Entry<Object, Object>> iMe = getProperties().entrySet().iterator(); iMe.hasNext(); ) {
			Map.Entry<Object, Object> iEntry = iMe.next();
			Object key = iEntry.getKey();
			if (key instanceof String) {
				String sKey = (String) key;
				// Strips the prefix, e.g. "xbrlprocessor.foo"="bar" becomes processor property
				// "foo"="bar"; keys or values that are not strings are skipped.
				if (sKey.startsWith(PROCESSOR_PROPERTY_PREFIX)) {
					Object value = iEntry.getValue();
					if (value instanceof String) {
						String sValue = (String) value;
						getProcessorProperties().setProperty(sKey.substring(PROCESSOR_PROPERTY_PREFIX.length()), sValue);
					}
				}
			}
		}
	}

	private void propertiesToHonorNegatedLabel() {
		// Defaults: negated labels honored true, colorized taxonomies false, dates with time zone
		// false, all dimensions false, default values true and namespace declarations false;
		// Boolean.valueOf reads any text other than "true" as false.
		setNegatedLabelsHonored(Boolean.valueOf(getProperties().getProperty("honorNegated", "true")));
	}

	private void propertiesToColorizedTaxonomies() {
		setUseColorizedTaxonomies(Boolean.valueOf(getProperties().getProperty("UseColorizedTaxonomies", "false")));
	}

	private void propertiesToColors() {
		ColorProviderImpl.propertiesToColors(getProperties());
	}

	private void propertiesToDatesHaveTimeZone() {
		setDatesHaveTimeZone(Boolean.valueOf(getProperties().getProperty("datesHaveTimeZone", "false")));
	}

	private void propertiesToShowAllDimensions() {
		setShowAllDimensions(Boolean.valueOf(getProperties().getProperty("showAllDimensions", "false")));
	}

	private void propertiesToShowDefaultValues() {
		setShowDefaultValues(Boolean.valueOf(getProperties().getProperty("showDefaultValues", "true")));
	}

	private void propertiesToShowNamespaceDeclarations() {
		setShowNamespaceDeclarations(Boolean.valueOf(getProperties().getProperty("showNamespaceDeclarations", "false")));
	}

	private JMenuItem getFileMRUMenuItem(final MostRecentFileMenuEntry mru) {
		// Text and tooltip come from the entry's path; the item's "InstanceSet" listener enables
		// it only while no instance is loaded.
		String s = mru.getMruTextFromPath();
		final JMenuItem jMenuItem = new JMenuItem();
		jMenuItem.setText(s);
		jMenuItem.setEnabled(bNewMRUEnabled);
		jMenuItem.setToolTipText(mru.getMruToolTipFromPath());
		jMenuItem.addActionListener(new LoadMRUActionListener(mru));
		this.addPropertyChangeListener("InstanceSet", new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				jMenuItem.setEnabled(evt.getNewValue() == null);
			}
		});
		return jMenuItem;
	}

	@Override
	protected void createDefaultProperties() {
		// Seeds the properties from the current in-memory defaults.
		langsToProperties();
		mruToProperties();
		boyMonthToProperties();
		validationModeToProperties();
		negatedLabelsHonoredToProperties();
		useGenericLabelsForRolesToProperties();
		addRef2006ToProperties();
		defaultCellWidthToProperties();
		showDefaultValuesToProperties();
		defaultUnitToProperties();
	}

	private void defaultCellWidthToProperties() {
		getProperties().setProperty("defaultCellWidth", Integer.toString(getDefaultCellWidth()));
	}

	private void mruToProperties() {
		// Stores "nMRU" plus "mru0" to "mruN-1", newest first; keys beyond the count are left as
		// they are and never read back.
		getProperties().setProperty("nMRU", String.valueOf(getVMRU().size()));
		Integer num = null;
		int i = 0;
		for (MostRecentFileMenuEntry entry : getVMRU()) {
			getProperties().setProperty("mru" + i, entry.getPath());
			i++;
		}
	}

	private void processorPropertiesToProperties() {
		for (Iterator<Map.Entry<Object, Object>> iMe = getProcessorProperties().entrySet().iterator(); iMe.hasNext(); ) {
			Map.Entry<Object, Object> iEntry = iMe.next();
			Object key = iEntry.getKey();
			if (key instanceof String) {
				String sKey = (String) key;
				Object value = iEntry.getValue();
				if (value instanceof String) {
					String sValue = (String) value;
					getProperties().setProperty(PROCESSOR_PROPERTY_PREFIX + sKey, sValue);
				}
			}
		}
	}

	private void propertiesToUseGenericLabelsForRoles() {
		setUseGenericLabelsForRoles(Boolean.valueOf(getProperties().getProperty("useGenericLabelsForRoles", "true")));
	}

	private void negatedLabelsHonoredToProperties() {
		getProperties().setProperty("honorNegated", isNegatedLabelsHonored() ? "true" : "false");
	}

	/**
	 * Rebuilds the list from the stored keys, skipping duplicates: e.g. nMRU=3 with mru0=A,
	 * mru1=A, mru2=B first sizes the vector to three empty slots, fills A and then B, and trims it
	 * to [A, B]. Without "nMRU" the list stays as it is.
	 */
	private void propertiesToMRU() {
		String sNumCor = getProperties().getProperty("nMRU");
		if (sNumCor == null) {
			return;
		}
		int numCor = Integer.valueOf(sNumCor).intValue();
		getVMRU().setSize(numCor);
		int idxValidCorrespondences = 0;
		for (int i = 0; i < numCor; i++) {
			String sCor = getProperties().getProperty("mru" + i);
			MostRecentFileMenuEntry entry = new MostRecentFileMenuEntry(sCor);
			if (!getVMRU().contains(entry)) {
				getVMRU().set(idxValidCorrespondences, entry);
				idxValidCorrespondences++;
			}
		}
		getVMRU().setSize(idxValidCorrespondences);
	}

	private JMenuItem getJLabelsMenuItem() {
		if (jLabelsMenuItem == null) {
			jLabelsMenuItem = new JMenuItem();
			jLabelsMenuItem.setText(Messages.getString("InstanceExpress.jLabelsMenuItem.text"));
			jLabelsMenuItem.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// Panes are refreshed only when the labels dialog returns 0.
					if (getLabelsProvider().showConfigureDialog() == 0) {
						updatePanes();
					}
				}
			});
		}
		return jLabelsMenuItem;
	}

	private JMenuItem getFileCloseMenuItem() {
		if (jCloseMenuItem == null) {
			jCloseMenuItem = new JMenuItem();
			jCloseMenuItem.setText(Messages.getString("InstanceExpress.Clear.text"));
			jCloseMenuItem.setEnabled(false);
			try {
				jCloseMenuItem.setIcon(new ImageIcon(new SvgImage(this.getClass().getClassLoader().getResource("recycle-symbol.svg"), 16, 16).getImage()));
			} catch (IOException e) {

			}
			// The item starts disabled and is enabled only while an instance is loaded; closing
			// cancels edits and clears the instance after the optional save step.
			jCloseMenuItem.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					cancelOrStopEdition(true);
					Runnable r = new Runnable() {
						@Override
						public void run() {
							setInstance(null);
						}
					};
					if (getInstanceDocumentPane().getInstanceModifiedFlag()) {
						askToSaveChanges(getSaveAction(), r);
					} else {
						r.run();
					}
				}
			});
			this.addPropertyChangeListener("InstanceSet", new PropertyChangeListener() {
				@Override
				public void propertyChange(PropertyChangeEvent propertychangeevent) {
					jCloseMenuItem.setEnabled(propertychangeevent.getNewValue() != null);
				}
			});
		}
		return jCloseMenuItem;
	}

	/**
	 * The automatic and manual check items act as a pair: selecting one deselects the other.
	 */
	private JMenu getOptionsValidationMode() {
		if (validationModeMenu == null) {
			validationModeMenu = new JMenu();
			validationModeMenu.setText(Messages.getString("InstanceExpress.validationModeMenu.text"));
			validationModeMenu.add(getValidationModeAutomatic());
			validationModeMenu.add(getValidationModeManual());
		}
		return validationModeMenu;
	}

	private JMenuItem getValidationModeManual() {
		if (validationModeManualMenuItem == null) {
			validationModeManualMenuItem = new JCheckBoxMenuItem();
			validationModeManualMenuItem.setText(Messages.getString("InstanceExpress.validationModeManualMenuItem.text"));
			validationModeManualMenuItem.addItemListener(new ItemListener() {
				@Override
				public void itemStateChanged(ItemEvent e) {
					if (e.getStateChange() == ItemEvent.SELECTED) {
						getValidationModeAutomatic().setSelected(false);
						// The properties are saved only when the stored mode actually changed.
						if (validationModeToProperties())
							saveProperties();
					}
				}
			});
		}
		return validationModeManualMenuItem;
	}

	private JMenuItem getValidationModeAutomatic() {
		if (validationModeAutomaticMenuItem == null) {
			validationModeAutomaticMenuItem = new JCheckBoxMenuItem();
			validationModeAutomaticMenuItem.setText(Messages.getString("InstanceExpress.validationModeAutomaticMenuItem.text"));
			validationModeAutomaticMenuItem.addItemListener(new ItemListener() {
				@Override
				public void itemStateChanged(ItemEvent e) {
					if (e.getStateChange() == ItemEvent.SELECTED) {
						getValidationModeManual().setSelected(false);
						if (validationModeToProperties())
							saveProperties();
					}
				}
			});
		}
		return validationModeAutomaticMenuItem;
	}

	private boolean validationModeToProperties() {
		// Returns true when the stored value differs; the "NotSet" fallback ensures the first call
		// always writes the mode.
		String sValMode = isManualValidationMode() ? "Manual" : "Automatic";
		if (!getProperties().getProperty("validationMode", "NotSet").equals(sValMode)) {
			getProperties().setProperty("validationMode", sValMode);
			return true;
		}
		return false;
	}

	private void propertiesToValidationMode() {
		// A missing value means Automatic; an unknown value leaves both items as they are.
		String valMod = getProperties().getProperty("validationMode", "Automatic");
		if ("Automatic".equals(valMod)) {
			getValidationModeAutomatic().setSelected(true);
		} else if ("Manual".equals(valMod)) {
			getValidationModeManual().setSelected(true);
		}
	}

	@Override
	public boolean isAutomaticValidationMode() {
		// When the OEM forbids changing the mode, the fixed OEM setting decides instead of the
		// menu.
		if (!OEM.RSAccess("ChangeValidationMode")) {
			return OEM.RSAccess("IsAutomaticValidatiomMode");
		} else {
			return getValidationModeAutomatic().isSelected();
		}
	}

	@Override
	public boolean isAutoCalculationSelected() {
		return AutoSumAction.checkAppAutoSum();
	}


	/**
	 * This method initializes jMenuItem
	 *
	 * @return javax.swing.JMenuItem
	 */
	private JMenuItem getGUIOptionsMenuItem() {
		if (guiOptionsMenuItem == null) {
			guiOptionsMenuItem = new JMenuItem();
			guiOptionsMenuItem.setText(Messages.getString("InstanceExpress.guiOptionsMenuItem.text"));
			guiOptionsMenuItem.setToolTipText(Messages.getString("InstanceExpress.guiOptionsMenuItem.toolTipText"));
			guiOptionsMenuItem.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// The dialog is filled from the current settings; on status 0 each value is
					// applied, written to the properties, colors updated, everything saved and the
					// instance pane refreshed.
					DlgGUIOptions dlg = getDlgGUIOptions();
					dlg.setNegatedValuesSelected(isNegatedLabelsHonored());
					dlg.setUseGenericLabelsForRoles(isUseGenericLabelsForRoles());
					dlg.setUseColorizedTaxonomies(isUseColorizedTaxonomies());
					dlg.setDatesHaveTimeZoneOffset(datesHaveTimeZone());
					dlg.setDefaultCellWidth(getDefaultCellWidth());
					dlg.setShowAllDimensions(isShowAllDimensions());
					dlg.setShowDefaultValues(isShowDefaultValues());
					dlg.setShowNamespaceDeclarations(isShowNamespaceDeclarations());
					dlg.setShowToolTips(AppBalloonManager.isGlobalEnabled());
					dlg.setVisible(true);
					if (dlg.getStatus() == 0) {
						setNegatedLabelsHonored(dlg.getNegatedValuesSelected());
						negatedLabelsHonoredToProperties();
						setUseGenericLabelsForRoles(dlg.getUseGenericLabelsForRoles());
						useGenericLabelsForRolesToProperties();
						setDatesHaveTimeZone(dlg.getDatesHaveTimeZoneOffset());
						datesHaveTimeZoneToProperties();
						setDefaultCellWidth(dlg.getDefaultCellWidth());
						defaultCellWidthToProperties();
						setShowAllDimensions(dlg.getShowAllDimensions());
						showAllDimensionsToProperties();
						setShowDefaultValues(dlg.getShowDefaultValues());
						showDefaultValuesToProperties();
						setShowNamespaceDeclarations(dlg.getShowNamespaceDeclarations());
						showNamespaceDeclarationsToProperties();
						AppBalloonManager.setEnableAll(dlg.getShowToolTips());
						ColorProviderImpl.setAppColor("COLOR1", dlg.getColor1());
						ColorProviderImpl.setAppColor("COLOR2", dlg.getColor2());
						colorsToProperties();
						saveProperties();
						getInstanceDocumentPane().update();
					}
				}
			});
		}
		return guiOptionsMenuItem;
	}

	private DlgGUIOptions getDlgGUIOptions() {
		if (dlgGUIOptions == null) {
			dlgGUIOptions = new DlgGUIOptions(getFrameForDialogs());
		}
		return dlgGUIOptions;
	}

	/**
	 * Launches this application
	 */
	public static void main(final String[] args) {
		// Starts the application on the event dispatch thread.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				runnable(args);
			}
		});
	}

	private static void runnable(String[] args) {
		// The look and feel is configured before the splash, which builds the frame through
		// SplashMethods.
		RSStaticGUITools.configureUI();
		try {
			new Splash(new SplashMethods(args, applicationImageSVGResource)).setVisible(true);
		} catch (Exception e) {
			ExceptionDialog.showMessage(e);
		}

	}

	public void removeMRUFromGUI(MostRecentFileMenuEntry mru) {
		// Items are matched by display text, and only the first item whose text equals the entry's
		// text is removed.
		int nMenuCount = getFileMenu().getMenuComponentCount();
		String sText = mru.getMruTextFromPath();
		for (int i = 0; i < nMenuCount; i++) {
			Component c = getFileMenu().getMenuComponent(i);
			if (c instanceof JMenuItem) {
				JMenuItem mi = (JMenuItem) c;
				if (mi.getText().equals(sText)) {
					getFileMenu().remove(mi);
					break;
				}
			}
		}
	}

	private void loadURLs(URI[] pURIs, String name, HasReceiveXBRLLoadingEvents nextStep, Properties prop) {
		// The DTS name goes into the load properties so the callback can name the container.
		Properties p2 = getNewDTSProperties(prop);
		if (name != null) {
			p2.setProperty("com.elbeno.xbrl.properties.dts_name_property", name);
		}
		// Opening stays disabled until a loading callback calls enableOpen.
		disableOpen();
		// register that the next opening dts will be for us
		bRegisterDTSEventsGate = true;
		// The event gate is open while the loading thread is constructed and is closed again in
		// finally; the thread is a daemon so it does not keep the JVM alive.
		try {
			ldThread = new LoadDTSInThread(pURIs, false, false,
					false, false, null, Level.OFF, getLoadingBar(), this,
					nextStep, p2, null);
			Thread t = new Thread(ldThread, "LoadingDTS");
			t.setDaemon(true);
			t.start();
		} catch (LicenseVerificationException e) {
			// A license failure shows the license dialog and loads nothing.
			LicenseErrorDialog dlgLicenseError = new LicenseErrorDialog(getFrameForDialogs(), e, null);
			dlgLicenseError.setVisible(true);
			return;
		} finally {
			bRegisterDTSEventsGate = false;
		}
	}

	private Properties getNewDTSProperties(Properties prop) {
		if (prop == null) {
			prop = new Properties();
		}
		// Adds the 2006 reference option when selected, the proxy settings as strings and the
		// authenticator object.
		if (isAddRef2006Selected()) {
			prop.setProperty("http://www.reportingstandard.com/properties/always_add_ref_2006_02_27_schema_to_DTS", "true");
		}
		for (Map.Entry<?, ?> me : getProxyConfigurationManager().getProxyProperties().entrySet()) {
			prop.setProperty((String) me.getKey(), (String) me.getValue());
		}
		prop.put("http://www.reportingstandard.com/properties/authenticator", getAuthenticator());
		return prop;
	}

	/**
	 * Fixed answers for panes this application does not show: no dimensions, tuples, calculation
	 * or presentation panes, and labels, references and dimensions reported as hidden.
	 */
	@Override
	public ConceptResourceInstanceListInterface getDTSPanel() {
		return cli;
	}

	@Override
	public DimensionsPane getDimensionsPane() {
		return null;
	}

	@Override
	public ConceptDataPanelInterface getConceptsPanel() {
		return cdp;
	}

	@Override
	public LabelsPaneInterface getLabelPane() {
		return llp;
	}

	@Override
	public boolean isDimensionsPaneVisible() {
		return false;
	}

	@Override
	public boolean isLabelsPaneVisible() {
		return false;
	}

	public boolean datesHaveTimeZone() {
		return bDatesHaveTimeZone;
	}

	public boolean isShowAllDimensions() {
		return bShowAllDimensions;
	}

	public void setDatesHaveTimeZone(boolean b) {
		if (bDatesHaveTimeZone != b) {
			bDatesHaveTimeZone = b;
		}
	}

	private void datesHaveTimeZoneToProperties() {
		getProperties().setProperty("datesHaveTimeZone", datesHaveTimeZone() ? "true" : "false");
	}

	@Override
	public DTSContainer getDTS() {
		// No instance means no DTS.
		if (instance == null) {
			return null;
		}
		return instance.getContainer();
	}

	@Override
	public void clearDTS() {
		setInstance(null);
	}

	@Override
	public void setInstance(XBRLInstance pInstance) {
		DTSLoadingBar lb = getLoadingBar();
		// The loading bar shows a preparing message while the GUI adopts the instance.
		lb.setMessage(Messages.getString("InstanceExpress.preparingGUI"), Messages.getString("InstanceExpress.processMayTakeAWhile"));
		// Clearing the instance also drops both validation reports and clears the errors panel.
		if (pInstance == null) {
			extraValidationReport = null;
			extraValidationReportSet = false;
			showErrors(null);
		}
		// When a different instance replaces a loaded one, the old instance and its container are
		// cleared and the pane is refreshed with the field briefly null, so it shows no document;
		// the field is then restored so the event below reports the old instance. Any error during
		// this is ignored.
		if (pInstance != instance && instance != null) {
			try {
				extraValidationReport = null;
				extraValidationReportSet = false;
				DTSContainer dts = instance.getContainer();
				instance.clear();
				dts.clear();
				XBRLInstance keep = instance;
				instance = null;
				this.getInstanceDocumentPane().refresh();
				instance = keep;
			} catch (Throwable exc) {
				XMLTools.noopThrowableIgnored(exc);
			}
		}
		XBRLInstance old = instance;
		instance = pInstance;
		DTSContainer dts = null;
		if (instance != null) {
			dts = instance.getContainer();
		}
		getLabelsProvider().setDTS(dts);
		getColorProvider().setDTS(dts);
		// An instance with no contexts goes through solveEmptyInstance, and a null result discards
		// it; otherwise the company dialog adds any missing contexts.
		if (instance != null) {
			if (instance.getInstanceRootNode().getNumberOfContexts() == 0) {
				if (solveEmptyInstance(instance) == null) {
					instance = null;
				}
			} else {
				DlgRequestCompaniesInterface dlg = getDlgRequestCompanies(instance.getContainer());
				dlg.addMissingContexts(instance);
				dlg.clear();
			}
		}
		getInstanceDocumentPane().refresh();
		// PropertyChangeSupport skips the event when old and new are the same non-null object.
		// Setting the current instance again therefore notifies no listener. The event carries
		// the instance that is actually loaded.
		firePropertyChange("InstanceSet", old, instance);
	}

	@Override
	public SchemesProvider getSchemesProvider() {
		return this;
	}

	@Override
	public CalculationPane getCalculationPane() {
		return null;
	}

	@Override
	public PresentationPane getPresentationPane() {
		return null;
	}

	@Override
	public TabbedPane getSelectedPane() {
		return getInstanceDocumentPane();
	}

	@Override
	public XDTInfosetConsumer getXDTInfoset() throws LicenseVerificationException {
		// Both XDT objects are built lazily from the current DTS and reset by the "InstanceSet"
		// listener; a validation failure leaves the processor null so the next call tries again.
		if (xdtInfosetConsumer == null) {
			xdtInfosetConsumer = new XDTInfosetConsumer(getXDTProc());
		}
		return xdtInfosetConsumer;
	}

	@Override
	public XDTProcessor getXDTProc() throws LicenseVerificationException {
		if (xdtProc == null) {
			try {
				xdtProc = XDTProcessor.create(getDTS());
			} catch (XBRLValidationException e) {
				xdtProc = null;
			}
		}
		return xdtProc;
	}

	@Override
	public ReferencesPane getReferencesPane() {
		if (referencesPane == null) {
			referencesPane = new ReferencesPane(this);
		}
		return referencesPane;
	}

	@Override
	public boolean isReferencesPaneVisible() {
		return false;
	}

	@Override
	public void showErrors(XBRLValidationReport report) {
		XBRLValidationReport old = validationReport;
		// Skips the update when the same report is passed again and no extra report is pending,
		// and when both old and new are null.
		if ((!extraValidationReportSet) && old != null && old.equals(report)) {
			return;
		}
		if (old == null && report == null) {
			return;
		}
		extraValidationReportSet = false;
		// The panel receives a merged copy of the report and the extra report, while
		// validationReport keeps the report as passed; the event is fired even if updating the
		// panel throws.
		XBRLValidationReport report2 = (report == null) ? null : new XBRLValidationReport(report.getContainer());
		try {
			if (report2 != null) {
				report2.merge(report);
			}
			validationReport = report;
			if (report2 != null) {
				report2.merge(extraValidationReport);
			}
			getErrorsPanel(false).updateReport(report2);
		} finally {
			firePropertyChange("ValidationResultSet", old, report2);
		}

		// For each error caused by a DTS discovery failure, the nested chain of discovery causes
		// is walked, letting handlePossibleXPathException show a specific message; if no link is
		// handled, the errors dialog is shown later unless it is already visible.
		if (report2 != null) {
			for (Iterator<XBRLValidationException> is = report2.getExceptions(); is.hasNext(); ) {
				XBRLValidationException e = is.next();
				if (e.getCause() instanceof DTSDiscoveryException) {
					DTSDiscoveryException rootCause = ((DTSDiscoveryException) e.getCause());
					boolean handled = false;
					while (rootCause != null) {
						handled = handlePossibleXPathException(rootCause.getCause());
						if (handled) {
							break;
						}
						if (rootCause.getCause() instanceof DTSDiscoveryException) {
							rootCause = (DTSDiscoveryException) rootCause.getCause();
						} else {
							rootCause = null;
						}
					}
					if (!handled) {
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								DlgValidationErrors dlg = getDlgValidationErrors();
								if (!dlg.isVisible()) {
									dlg.setReport(report2);
									dlg.setVisible(true);
								}
							}
						});
					}
				}
			}
		}
	}

	private DlgValidationErrors getDlgValidationErrors() {
		if (dlgValErrors == null) {
			dlgValErrors = new DlgValidationErrors(getFrameForDialogs(), null);
		}
		return dlgValErrors;
	}

	/**
	 * Returns true only when a specific message was shown, which stops the generic errors dialog
	 * for that error.
	 */
	private boolean handlePossibleXPathException(Throwable except) {
		if (except instanceof XPathException) {
			XPathException xpe = (XPathException) except;
			String emsg = xpe.getMessage();
			// The file name is the text after " loading file: ", which is 15 characters long; e.g.
			// "... loading file: a.xsd" gives "a.xsd".
			int p = emsg.indexOf(" loading file: ");
			String fileName = null;
			if (p > 0) {
				fileName = emsg.substring(p + 15);
			}
			// Only an unknown host cause yields a network warning; other XPath errors return
			// false.
			if (xpe.getException() instanceof UnknownHostException) {
				UnknownHostException uhe = (UnknownHostException) xpe.getException();
				JOptionPane.showMessageDialog(getFrameForDialogs(),
						"<html><body><p><b>Network error connecting to site: " + uhe.getLocalizedMessage() + "</b><br/>"
								+ (fileName == null ? "" : ("while trying to open: <b>" + fileName + "</b><br/>"))
								+ "See validation tab or activate detailed log for more details.<br/><br/></p>"
								+ "<p>Acme Software tools can be configured to load local copies of files<br/>"
								+ "instead of having to read them from the Internet.<br/>" + "Read the documentation regarding the configuration of the Taxonomy Catalog<br/>"
								+ "and contact your local software distributor or technical support at<br/>"
								+ "<a href='mailto:support@acme-software.example'>support@acme-software.example</a></body></html>", "Connection error",
						JOptionPane.WARNING_MESSAGE);
				return true;
			}
		} else if (except instanceof SchemaException) {
			// Schema errors are unwrapped and checked again.
			return handlePossibleXPathException(((SchemaException) except).getException());
		} else if (except instanceof SAXParseException) {
			// For XML parse errors, the file name is taken from the error's system ID and inserted
			// into the localized message.
			SAXParseException se = (SAXParseException) except;
			URI uri = URI.create(se.getSystemId());
			Path path = Paths.get(uri);
			String fileName = path.getFileName().toString();
			String msg = String.format(Messages.getString("InstanceExpress.SAXParseException.userError"), fileName);
			JOptionPane.showMessageDialog(getFrameForDialogs(), "<html><body><p>" + msg + "</body></html>", Messages.getString("InstanceExpress.SAXParseException.userError.Title"), JOptionPane.ERROR_MESSAGE);
			return true;
		}
		return false;
	}

	@Override
	public void setExtraErrorsReport(XBRLValidationReport report) {
		extraValidationReport = report;
		extraValidationReportSet = true;
	}

	@Override
	public XBRLValidationReport getValidationReport() {
		return validationReport;
	}

	public void showNewLangsAddedMessage() {
		getLabelsProvider().showNewLangsAddedMessage();
	}

	@Override
	public boolean isInstancePaneVisible() {
		return true;
	}

	@Override
	public void setSelectedPane(Component comp) {

	}

	@Override
	public TuplePane getTuplePane() {
		return null;
	}

	@Override
	public boolean isTuplePaneVisible() {
		return false;
	}

	@Override
	public boolean isNegatedLabelsHonored() {
		return bHonorNegatedLabels;
	}

	public void setNegatedLabelsHonored(boolean b) {
		bHonorNegatedLabels = b;
	}

	public void setUseGenericLabelsForRoles(boolean b) {
		bUseGenericLabelsForRoles = b;
	}

	@Override
	public void setAddRef2006Selected(boolean b) {
		bAddRef2006 = b;
	}

	public void setShowAllDimensions(boolean showAllDimensions) {
		bShowAllDimensions = showAllDimensions;
	}

	private void setShowDefaultValues(boolean defaultVisible) {
		bShowDefaultValues = defaultVisible;
	}

	private void setShowNamespaceDeclarations(boolean showNamespaceDeclarations) {
		bShowNamespaceDeclarations = showNamespaceDeclarations;
	}

	private void setUseColorizedTaxonomies(boolean b) {
		bUseColorizedTaxonomies = b;
	}

	private void colorsToProperties() {
		ColorProviderImpl.colorsToProperties(getProperties());
	}

	private void useGenericLabelsForRolesToProperties() {
		getProperties().setProperty("useGenericLabelsForRoles", isUseGenericLabelsForRoles() ? "true" : "false");
	}

	@Override
	public boolean isUseGenericLabelsForRoles() {
		return bUseGenericLabelsForRoles;
	}

	@Override
	public void setSelectedRole(XBRLRoleType t) {

	}

	private void showAllDimensionsToProperties() {
		getProperties().setProperty("showAllDimensions", isShowAllDimensions() ? "true" : "false");
	}

	private void showDefaultValuesToProperties() {
		getProperties().setProperty("showDefaultValues", isShowDefaultValues() ? "true" : "false");
	}

	private void showNamespaceDeclarationsToProperties() {
		getProperties().setProperty("showNamespaceDeclarations", isShowNamespaceDeclarations() ? "true" : "false");
	}

	@Override
	public ColorProviderImplSerializable getPermanentColorProvider() {
		if (colorProvider2 == null) {
			colorProvider2 = new ColorProviderImplSerializable();
		}
		return colorProvider2;
	}

	@Override
	public boolean isUseColorizedTaxonomies() {
		return bUseColorizedTaxonomies;
	}

	private HasOtherDTSOptionsGUI getOtherDTSOptionsImplementor() {
		return otherDTSOptionsGUIImplementor;
	}

	/**
	 * The 2006 reference options are delegated to OtherDTSOptionsGUIImplementor;
	 * isAddRef2006Selected answers from there, not from bAddRef2006.
	 */
	@Override
	public boolean isAddRef2006Selected() {
		return getOtherDTSOptionsImplementor().isAddRef2006Selected();
	}

	@Override
	public void addRef2006ToProperties() {
		getOtherDTSOptionsImplementor().addRef2006ToProperties();
	}

	@Override
	public DlgOtherDTSOptions getDlgOtherDTSOptions() {
		return getOtherDTSOptionsImplementor().getDlgOtherDTSOptions();
	}

	@Override
	public void propertiesToAdd2006Ref() {
		getOtherDTSOptionsImplementor().propertiesToAdd2006Ref();
	}

	private void propertiesToDefaultCellWidth() {
		// A stored width that is not an integer falls back to 120.
		String def = getProperties().getProperty("defaultCellWidth", "120");
		int w = 120;
		try {
			w = Integer.parseInt(def);
		} catch (NumberFormatException e) {

		}
		setDefaultCellWidth(w);
	}

	@Override
	public String getApplicationName() {
		return appName;
	}

	@Override
	public String getApplicationNameShort() {
		return appNameShort;
	}

	/**
	 * Log level used by this application
	 */
	public Level getDesiredLogLevel() {
		return Level.ERROR;
	}

	@Override
	public JLogPanelInterface getJLogPanel() {
		return null;
	}

	public void documentStoredEvent(StorageEvent ev) {
		// Status 0 with neither a container nor an instance result means conversion failed; status
		// 0 with either means success; otherwise the exception is shown if present, or a generic
		// error.
		if (ev.getStatus() == 0) {
			if (ev.getPojoContainer() == null && ev.getPojoInstance() == null) {
				JOptionPane.showMessageDialog(getFrameForDialogs(), "Document cannot be converted. Storage is not possible.\n"
						+ ev.getMessage(), "Storage ERROR", JOptionPane.ERROR_MESSAGE);
			} else {
				JOptionPane.showMessageDialog(getFrameForDialogs(), "Document stored into the XBRL Database", "Storage OK", JOptionPane.INFORMATION_MESSAGE);
			}
		} else if (ev.getException() != null) {
			ExceptionDialog.showMessage(ev.getException());
		} else {
			JOptionPane.showMessageDialog(getFrameForDialogs(), "Unknown error storing document into the database", "Storage error", JOptionPane.ERROR_MESSAGE);
		}
	}

	@Override
	public Properties getDTSProperties() {
		// Waits until the validation options are initialized, then merges in order: options,
		// processor properties (which override them), retained used facts, proxy and authenticator
		// settings, namespace removal as the inverse of the show setting, and the validation cache
		// enabled unless already set.
		return valOptionsSync.waitInitialized(new ValidationOptionsSync.IValidationOptionsSync<Properties>() {
			@Override
			public Properties run() {
				Properties p = new Properties();
				p.putAll(valOptions.getProperties());
				p.putAll(getProcessorProperties());
				p.setProperty("http://www.reportingstandard.com/FormulaProcessor/RetainUsedFacts", Boolean.TRUE.toString());
				Properties p2 = getNewDTSProperties(p);
				p2.setProperty("http://www.reportingstandard.com/properties/xml-remove-namespace-declarations", Boolean.toString(!isShowNamespaceDeclarations()));
				if (p2.get("http://www.reportingstandard.com/properties/validation_cache_enabled") == null) {
					p2.setProperty("http://www.reportingstandard.com/properties/validation_cache_enabled", Boolean.TRUE.toString());
				}
				return p2;
			}
		});
	}

	@Override
	public HasReceiveXBRLLoadingEvents getNextStep(HasOpenDTS.NextStepOperation operation, MostRecentFileMenuEntry aMru) {
		// Opening a DTS and opening an instance use the same normal callback; other operations get
		// null.
		switch (operation) {
			case OPENDTS:
				return new InstanceExpress.ClsReceiveLoadingEventsNormal(this, aMru);
			case OPENINSTANCE:
				return new InstanceExpress.ClsReceiveLoadingEventsNormal(this, aMru);
			default:
				return null;
		}
	}

	@Override
	public void openDTS(URI[] uris, String aDtsName, HasReceiveXBRLLoadingEvents aNextStep, Properties aProperties, boolean addToMRU) {
		loadURLs(uris, aDtsName, aNextStep, aProperties);
		if (!addToMRU) {
			return;
		}
		MostRecentFileMenuEntry mru = new MostRecentFileMenuEntry(aDtsName, uris);
		// Already first in the list means nothing changes; otherwise an equal entry at index 1 or
		// later is removed from the vector before the new one is added at the front.
		if (getVMRU().size() > 0) {
			if (getVMRU().get(0).equals(mru)) {
				return;
			}
		}
		if (getVMRU().size() > 1) {
			for (int n = 1; n < getVMRU().size(); n++) {
				if (getVMRU().get(n).equals(mru)) {
					getVMRU().remove(n);
					break;
				}
			}
		}
		addMRUToVectorAndGUI(mru);
	}

	@Override
	public int getDefaultCellWidth() {
		return defaultCellWidth;
	}

	private void setDefaultCellWidth(int w) {
		defaultCellWidth = w;
	}

	@Override
	public Properties getProcessorProperties() {
		return processorProperties;
	}

	public void createAndRegisterFormulaParameterResolver(DTSContainer dts) {
		// Guards against re-entry while the resolver is being installed on the container.
		if (bCreatingFp) {
			return;
		}
		bCreatingFp = true;
		dts.installFormulaParameterResolver(getConfHandler().getFormulaParameterResolver(this));
		bCreatingFp = false;
	}

	@Override
	public boolean isShowDefaultValues() {
		return bShowDefaultValues;
	}

	private boolean isShowNamespaceDeclarations() {
		return bShowNamespaceDeclarations;
	}

	@Override
	public XBRLLargeTextField getLargeTextField() {
		if (largeTextField == null) {
			largeTextField = new XBRLLargeTextField();
		}
		return largeTextField;
	}

	@Override
	public XBRLFactDimensionalSpaceViewerInterface getXBRLFactDimensionalSpaceEditor() {
		// "XDT_18_SEP_2006" selects the 2006 viewer and discards any 2009 one; any other value,
		// including none, selects the 2009 viewer and discards the 2006 one when creating it, so
		// only one viewer is kept.
		String xdtVersion = getProcessorProperties().getProperty("http://www.reportingstandard.com/properties/xdt-version");
		if ("XDT_18_SEP_2006".equals(xdtVersion)) {
			if (factDimensionalSpaceEditor2006 == null) {
				factDimensionalSpaceEditor2006 = new XBRLFactDimensionalSpaceViewer2006(this, getTypedDimensionsController());
			}
			if (factDimensionalSpaceEditor2009 != null) {
				factDimensionalSpaceEditor2009.clear();
				factDimensionalSpaceEditor2009 = null;
			}
			return factDimensionalSpaceEditor2006;
		} else {
			if (factDimensionalSpaceEditor2009 == null) {
				if (factDimensionalSpaceEditor2006 != null) {
					factDimensionalSpaceEditor2006.clear();
					factDimensionalSpaceEditor2006 = null;
				}
				factDimensionalSpaceEditor2009 = new XBRLFactDimensionalSpaceViewer2009(this, getTypedDimensionsController());
			}
			if ("XDT_7_SEP_2009".equals(xdtVersion) || "XDT_25_JAN_2012".equals(xdtVersion)) {
				// 2009 version editor
			} else {
				// Undefined... most recent version chosen
			}
			return factDimensionalSpaceEditor2009;
		}
	}

	@Override
	public TypedDimensionsDomainController getTypedDimensionsController() {
		// Built once, with the DTS current at the first call, and registered for instance explorer
		// events.
		if (typedDimensionsDomainController == null) {
			typedDimensionsDomainController = new TypedDimensionsDomainController(getDTS());
			InstanceExplorer.addInstanceExplorerListener(typedDimensionsDomainController);
		}
		return typedDimensionsDomainController;
	}

	@Override
	public JTextPane getHistoryTextPane() {
		if (textPane == null) {
			textPane = new JTextPane();
			textPane.setEditable(false);
			textPane.setText(null);
		}
		return textPane;
	}

	/**
	 * This method initializes splitPaneShortcutsEditor
	 *
	 * @return javax.swing.JSplitPane
	 */
	private JSplitPane getSplitPaneShortcutsEditor() {
		if (splitPaneShortcutsEditor == null) {
			splitPaneShortcutsEditor = new JSplitPane();
			// A zero-size divider fixed at 28 pixels holds the shortcut bar above the editor.
			splitPaneShortcutsEditor.setDividerSize(0);
			splitPaneShortcutsEditor.setDividerLocation(28);
			splitPaneShortcutsEditor.setOneTouchExpandable(false);
			splitPaneShortcutsEditor.setOrientation(JSplitPane.VERTICAL_SPLIT);
			splitPaneShortcutsEditor.setLeftComponent(getShorcutsPanel());
			splitPaneShortcutsEditor.setRightComponent(getSplitPaneDataeditorDetails());
		}
		return splitPaneShortcutsEditor;
	}

	/**
	 * This method initializes shortcutsPanel
	 *
	 * @return javax.swing.JPanel
	 */
	private JPanel getShorcutsPanel() {
		if (shortcutsPanel == null) {
			shortcutsPanel = new JPanel();
			shortcutsPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
			shortcutsPanel.add(getBtnShcutExit());
			shortcutsPanel.add(getBtnShcutNew());
			shortcutsPanel.add(getBtnShcutSave());
			shortcutsPanel.add(getBtnShcutValidate());
			shortcutsPanel.add(getAutoSum());
		}
		return shortcutsPanel;
	}

	/**
	 * This method initializes splitPaneDataeditorDetails
	 *
	 * @return javax.swing.JSplitPane
	 */
	private JSplitPane getSplitPaneDataeditorDetails() {
		if (splitPaneDataeditorDetails == null) {
			splitPaneDataeditorDetails = new JSplitPane();
			// The divider location is restored from the properties with 370 as default; resize
			// weight 1 gives extra height to the instance pane, and each move is written back.
			String sLoc = getProperties().getProperty(SPLIT1_DIVIDERLOCATION_PROPERTY, "370");
			splitPaneDataeditorDetails.setOrientation(JSplitPane.VERTICAL_SPLIT);
			splitPaneDataeditorDetails.setDividerLocation(Integer.valueOf(sLoc).intValue());
			splitPaneDataeditorDetails.setResizeWeight(1D);
			splitPaneDataeditorDetails.setOneTouchExpandable(true);
			splitPaneDataeditorDetails.setLeftComponent(getInstanceDocumentPane());
			splitPaneDataeditorDetails.setRightComponent(getBottomTabPane());
			splitPaneDataeditorDetails.addPropertyChangeListener(JSplitPane.DIVIDER_LOCATION_PROPERTY, new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent evt) {
					getProperties().setProperty(SPLIT1_DIVIDERLOCATION_PROPERTY, String.valueOf(((Integer) evt.getNewValue()).intValue()));
				}
			});
		}
		return splitPaneDataeditorDetails;
	}

	/**
	 * This method initializes bottomTabPane
	 *
	 * @return JTabbedPane
	 */
	private JTabbedPaneIconsLeft getBottomTabPane() {
		if (jTabbedPaneBottom == null) {
			jTabbedPaneBottom = new JTabbedPaneIconsLeft();
			jTabbedPaneBottom.addTab(Messages.getString("InstanceExpress.jTabbedPaneBottom.factHTML"), null, getLargeTextField(), Messages.getString("InstanceExpress.jTabbedPaneBottom.factHTML.tip"));
			jTabbedPaneBottom.addTab(Messages.getString("InstanceExpress.jTabbedPaneBottom.validation"), GUIIcons.getIcon("Validation", 16, 16), getErrorsPanel(true), Messages.getString("InstanceExpress.jTabbedPaneBottom.validation.tip"));
			jTabbedPaneBottom.addTab(Messages.getString("InstanceExpress.jTabbedPane.references"), getReferencesPane().getIcon(), getReferencesPane(), getReferencesPane().getToolTipText());
			// The validation tab is selected at start and again each time a validation result is
			// set.
			jTabbedPaneBottom.setSelectedComponent(getErrorsPanel(true));
			addPropertyChangeListener("ValidationResultSet", new PropertyChangeListener() {

				@Override
				public void propertyChange(PropertyChangeEvent evt) {
					jTabbedPaneBottom.setSelectedComponent(getErrorsPanel(true));
				}
			});
		}
		return jTabbedPaneBottom;
	}

	/**
	 * This method initializes validateAction
	 *
	 * @return javax.swing.Action
	 */
	private Action getValidateAction() {
		if (validateAction == null) {
			validateAction = new ValidateXBRLAction(this);
			validateAction.addPropertyChangeListener(new PropertyChangeListener() {
				@Override
				public void propertyChange(PropertyChangeEvent evt) {
					// A new validation run drops the extra report so it is not merged into the
					// fresh results.
					if ("Validating".equals(evt.getPropertyName())) {
						extraValidationReport = null;
						extraValidationReportSet = false;
					}
				}
			});
		}
		return validateAction;
	}

	/**
	 * This method initializes autoSumAction
	 *
	 * @return javax.swing.Action
	 */
	private Action getAutoSumAction() {
		if (autoSumAction == null) {
			autoSumAction = new AutoSumAction(this);
		}
		return autoSumAction;
	}


	/**
	 * This method initializes validationMenuItem
	 *
	 * @return javax.swing.JMenuItem
	 */
	private JMenuItem getValidationMenuItem() {
		if (validationMenuItem == null) {
			validationMenuItem = new JMenuItem(getValidateAction());
		}
		return validationMenuItem;
	}

	/**
	 * This method initializes horizontalGlue
	 *
	 * @return java.awt.Component
	 */
	private Component getHorizontalGlue() {
		if (horizontalGlue == null) {
			horizontalGlue = Box.createHorizontalGlue();
		}
		return horizontalGlue;
	}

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
		return preferredReportExtension;
	}

	@Override
	public boolean getSaveAbsoluteRelativeUserPreference() {
		return bSaveAbsoluteRelativeUserPreference;
	}

	/**
	 * This method initializes btnShcutExit
	 *
	 * @return com.rs.xbrl.common.gui.JBarButton
	 */
	private JBarButton getBtnShcutExit() {
		if (btnShcutExit == null) {
			btnShcutExit = new JBarButton(getExitAction());
		}
		return btnShcutExit;
	}

	/**
	 * This method initializes btnShcutNew
	 *
	 * @return com.rs.xbrl.common.gui.JBarButton
	 */
	private JBarButton getBtnShcutNew() {
		if (btnShcutNew == null) {
			btnShcutNew = new JBarButton(getNewXBRLAction());
		}
		return btnShcutNew;
	}

	/**
	 * This method initializes btnShcutSave
	 *
	 * @return com.rs.xbrl.common.gui.JBarButton
	 */
	private JBarButton getBtnShcutSave() {
		if (btnShcutSave == null) {
			btnShcutSave = new JBarButton(getSaveAction());
		}
		return btnShcutSave;
	}

	/**
	 * This method initializes btnShcutValidate
	 *
	 * @return com.rs.xbrl.common.gui.JBarButton
	 */
	private JBarButton getBtnShcutValidate() {
		if (btnShcutValidate == null) {
			btnShcutValidate = new JBarButton(getValidateAction());
		}
		return btnShcutValidate;
	}

	/**
	 * This method initializes autoSum
	 *
	 * @return com.rs.xbrl.common.gui.JBarCheckBox
	 */
	private JBarCheckBox getAutoSum() {
		if (btnAutoSum == null) {
			// The on/off icons follow the application's auto-sum setting at creation.
			btnAutoSum = new JBarCheckBox(getAutoSumAction(), GUIIcons.getIcon("Greek_uc_sigma_on", 16, 16), GUIIcons.getIcon("Greek_uc_sigma_off", 16, 16));
			btnAutoSum.setSelected(AutoSumAction.checkAppAutoSum());
			if (AutoSumAction.checkAppAutoSum())
				btnAutoSum.setIcon(GUIIcons.getIcon("Greek_uc_sigma_on", 16, 16));
			else
				btnAutoSum.setIcon(GUIIcons.getIcon("Greek_uc_sigma_off", 16, 16));
		}
		return btnAutoSum;
	}

	@Override
	public Action getCreateInstanceAction() {
		return getNewXBRLAction();
	}

	@Override
	public MapeableDataSource getHasAddMapDataSource(URI uri) {
		// Builds an Excel data source configured from the given URI.
		ExcelDataSource xmd = new ExcelDataSource();
		xmd.setConfigFile(uri);
		return xmd;
	}

	@Override
	public XBRLAssertionResult getUserSelectedAssertionResult() {
		return getErrorsPanel(false).getUserSelectedAssertionResult();
	}

	@Override
	public XBRLInconsistency getUserSelectedInconsistency() {
		return getErrorsPanel(false).getUserSelectedInconsistency();
	}

	@Override
	public XBRLFact getUserSelectedSearchFact() {
		return null;
	}

	@Override
	public boolean getExportValidationReportMode() {
		return true;
	}

	@Override
	public String[] getExportValidationReportAdditionalInformation() {
		DTSContainer dts = getDTS();
		if (dts == null)
			return null;
		return dts.getInformationAboutEntryPoint();
	}

	@Override
	public Image getApplicationImage() {
		return SplashBase.getApplicationImageStatic();
	}

	@Override
	public void preCreateDTS() {
		// The event gate is open from preCreateDTS until postCreateDTS.
		bRegisterDTSEventsGate = true;
	}

	@Override
	public void postCreateDTS() {
		bRegisterDTSEventsGate = false;
	}

	@Override
	public void firePropertyChange(String propertyName, boolean oldValue, boolean newValue) {
		// Makes Component's protected boolean firePropertyChange public for the interfaces and
		// callbacks that call it.
		super.firePropertyChange(propertyName, oldValue, newValue);
	}

	@Override
	public boolean isDimensionsActive() {
		// No DTS means inactive; a DTS without the application properties processor is active;
		// otherwise the processor's "AllowExportDimensional" setting decides, defaulting to
		// "true". The tables and traditional checks below follow the same rule.
		DTSContainer dts = getDTS();
		if (dts != null) {
			XBRLAppPropsProcessor appProc = (XBRLAppPropsProcessor) dts.getProcessor("AppPropsProcessor");
			if (appProc != null)
				return Boolean.parseBoolean(appProc.getProperty("AllowExportDimensional", "true"));
			else
				return true;
		} else
			return false;
	}

	@Override
	public boolean isTablesActive() {
		DTSContainer dts = getDTS();
		if (dts != null) {
			XBRLAppPropsProcessor appProc = (XBRLAppPropsProcessor) dts.getProcessor("AppPropsProcessor");
			if (appProc != null)
				return Boolean.parseBoolean(appProc.getProperty("AllowExportTables", "true"));
			else
				return true;
		} else
			return false;
	}

	@Override
	public boolean isTraditionalActive() {
		DTSContainer dts = getDTS();
		if (dts != null) {
			XBRLAppPropsProcessor appProc = (XBRLAppPropsProcessor) dts.getProcessor("AppPropsProcessor");
			if (appProc != null)
				return Boolean.parseBoolean(appProc.getProperty("AllowExportTraditional", "true"));
			else
				return true;
		} else
			return false;
	}

	/**
	 * Splash hooks that create the frame and then open any files given on the command line.
	 */
	static private final class SplashMethods extends SplashBase {

		public SplashMethods(String[] args, String pImage) {
			super(args, pImage);
		}

		@Override
		public Component createInstance(Splash splash) {
			try {
				// The static splash reference is set before the frame is built so the constructor
				// can close it on a license failure; a failure is logged and the process exits
				// with status -1.
				InstanceExpress.splash = splash;
				Toolkit.getDefaultToolkit().getSystemEventQueue().push(new TCPopupEventQueue());
				InstanceExpress frame = new InstanceExpress();
				frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
				return frame;
			} catch (LicenseVerificationException e) {
				InstanceExpress.log.error(e);
				System.exit(-1);
				return null;
			}

		}

		@Override
		public void postProcess(Component splashable) {
			InstanceExpress.splash = null;
			// With arguments, the files are loaded with the normal callback and the entry is moved
			// to the front of the MRU list by removing it from vector and menu and adding it
			// again.
			if (args.length > 0) {
				try {
					InstanceExpress app = (InstanceExpress) splashable;
					URI[] uris = new URI[args.length];
					int i = 0;
					for (String uri : args) {
						// Arguments starting with "http:", "https:", "xbrl:" or "file:" are parsed as URIs.
						// Anything else is a local path, e.g. "r1.xbrl" becomes a file URI in the
						// current directory.
						if (uri.startsWith("http:") || uri.startsWith("https:") || uri.startsWith("xbrl:") || uri.startsWith("file:")) {
							uris[i] = new URI(uri);
						} else {
							uris[i] = new File(uri).toURI();
						}
						i++;
					}
					ComposeDTS dlg = new ComposeDTS(app.getFrameForDialogs());
					dlg.setDbExp(app.getDatabaseDocumentExplorer(null));
					MostRecentFileMenuEntry mru = new MostRecentFileMenuEntry(null, uris);
					app.loadURLs(uris, null, new InstanceExpress.ClsReceiveLoadingEventsNormal(app, mru), dlg.getDTSProperties(app.getDTSProperties()));
					app.getVMRU().remove(mru);
					app.removeMRUFromGUI(mru);
					app.addMRUToVectorAndGUI(mru);
				} catch (URISyntaxException e) {
					ExceptionDialog.showMessage(e);
				}
			}
		}

	}

	/**
	 * Reopens an MRU entry after the optional save step.
	 */
	private class LoadMRUActionListener implements ActionListener {
		private MostRecentFileMenuEntry mru;

		public LoadMRUActionListener(MostRecentFileMenuEntry mru) {
			this.mru = mru;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			cancelOrStopEdition(true);
			Runnable r = new Runnable() {
				public void run() {
					URI[] uris = mru.getURIs();
					// An entry whose URIs cannot be read shows an error and is removed from the
					// list and menu.
					if (uris == null) {
						JOptionPane.showMessageDialog(getFrameForDialogs(), "Invalid format in the menu item.\nLoad the DTS Files with the Open menus.", "Error", JOptionPane.ERROR_MESSAGE);
						getVMRU().remove(mru);
						removeMRUFromGUI(mru);
						return;
					}
					// After loading starts, the entry is moved to the front of the list and menu.
					loadURLs(uris, mru.getName(), new ClsReceiveLoadingEventsNormal(InstanceExpress.this, mru), LoadMRUActionListener.this.getDTSProperties());
					getVMRU().remove(mru);
					removeMRUFromGUI(mru);
					addMRUToVectorAndGUI(mru);
				}
			};
			if (getInstanceDocumentPane().getInstanceModifiedFlag()) {
				askToSaveChanges(getSaveAction(), r);
			} else {
				r.run();
			}
		}

		private Properties getDTSProperties() {
			// The composed-DTS dialog is not shown; it only adds database explorer properties to
			// the application's DTS properties.
			Properties prop = InstanceExpress.this.getDTSProperties();
			ComposeDTS dlg = new ComposeDTS(getFrameForDialogs());
			dlg.setDbExp(getDatabaseDocumentExplorer(null));
			return dlg.getDTSProperties(prop);
		}
	}

	private static class NewXBRLAction extends AbstractAction {
		private static final long serialVersionUID = 1388241389516966317L;
		private InstanceExpress app;

		protected NewXBRLAction(InstanceExpress app) {
			super(Messages.getString("InstanceExpress.newMenuItem.text"));
			this.app = app;
			putValue(SHORT_DESCRIPTION, Messages.getString("InstanceExpress.newMenuItem.toolTipText"));
			try {
				putValue(SMALL_ICON, new ImageIcon(new SvgImage(Thread.currentThread().getContextClassLoader().getResource("newxbrlfile.svg"), 16, 16).getImage()));
				putValue(LARGE_ICON_KEY, new ImageIcon(new SvgImage(Thread.currentThread().getContextClassLoader().getResource("newxbrlfile.svg"), 20, 20).getImage()));
			} catch (IOException e) {

			}
		}

		/**
		 * Chooses a taxonomy from the catalog; on OK the current instance is cleared and the DTS
		 * is loaded with the new-instance callback, without an MRU entry.
		 */
		public void actionPerformed(ActionEvent e) {
			app.cancelOrStopEdition(true);
			Runnable r = new Runnable() {
				public void run() {
					SelectTaxonomyFromCatalog dlgSTFC = app.getSelectTaxonomyFromCatalog();
					dlgSTFC.setVisible(true);
					if (dlgSTFC.getStatus() == JOptionPane.OK_OPTION) {
						app.setInstance(null);
						URI[] docURIs = dlgSTFC.getSelected();
						app.openDTSfromURIArray(docURIs, new ClsReceiveLoadingEventsNewInstance(app, new MostRecentFileMenuEntry(null, docURIs)), false, null, app.getDTSProperties(app.getDTSProperties()));
					}
				}
			};
			if (app.getInstanceDocumentPane().getInstanceModifiedFlag()) {
				app.askToSaveChanges(app.getSaveAction(), r);
			} else {
				r.run();
			}
		}
	}

	private static class ClsReceiveLoadingEventsNormal extends InstanceExpress.ClsAbstractReceiveLoadingEvents {

		/**
		 * @param theInstance the application receiving the loaded document
		 * @param mru         the most recent file entry of the loaded files
		 */
		private ClsReceiveLoadingEventsNormal(InstanceExpress theInstance, MostRecentFileMenuEntry mru) {
			super(theInstance, mru);
		}

		/**
		 * Runs when the loading thread ends; on success the work is done on the event thread and
		 * the loading bar is hidden afterwards.
		 */
		public void loadingFinished(final LoadDTSInThread loadThread, HasReceiveXBRLLoadingEvents.LoadingStatus lRes) {
			final DTSLoadingBar lb = theInstance.getLoadingBar();
			if (lRes == LoadingStatus.LOADING_RESULT_SUCCESS) {
				super.prepare(lb);
				Runnable r = new Runnable() {
					public void run() {
						{
							DTSContainer dts = loadThread.getDts();
							XBRLDocument doc = loadThread.getDoc();
							if (dts != null) {
								Properties prop = loadThread.getProperties();
								if (prop != null) {
									// The container gets the name stored in the load properties by
									// loadURLs.
									String dtsName = prop.getProperty("com.elbeno.xbrl.properties.dts_name_property");
									dts.setName(dtsName);
								}
							}
							// A loaded document that is not an instance leaves no instance set.
							theInstance.setInstance(doc instanceof XBRLInstance ? (XBRLInstance) doc : null);
							// Errors come from the loading thread or, failing that, from the
							// container; any error removes the entry from the MRU list.
							XBRLValidationReport errors = loadThread.getValidationReport();
							if (errors == null) {
								if (dts != null) {
									errors = dts.getValidationReport();
								}
							}
							theInstance.showErrors(errors);
							boolean bExistsErrors = (errors != null && errors.getExceptionsCount() > 0);
							if (bExistsErrors) removeMRU();
							// A freshly loaded instance starts unmodified, so closing it asks
							// nothing.
							if (doc instanceof XBRLInstance) {
								((XBRLInstance) doc).setModified(false);
							}
							theInstance.enableOpen();
							postProcess();
						}
					}
				};
				if (SwingUtilities.isEventDispatchThread()) {
					r.run();
				} else {
					try {
						SwingUtilities.invokeAndWait(r);
					} catch (InvocationTargetException e) {
						ExceptionDialog.showMessage(e);
					} catch (InterruptedException e) {
						ExceptionDialog.showMessage(e);
					}
				}
				Runnable ru = new Runnable() {
					public void run() {
						lb.setVisible(false);
					}
				};
				if (SwingUtilities.isEventDispatchThread()) {
					ru.run();
				} else {
					try {
						SwingUtilities.invokeAndWait(ru);
					} catch (InvocationTargetException e) {
						ExceptionDialog.showMessage(e);
					} catch (InterruptedException e) {
						ExceptionDialog.showMessage(e);
					}
				}
			} else {
				Runnable r = new Runnable() {
					public void run() {
						// On failure the MRU entry is removed unless the load may have been
						// interrupted, and the instance is cleared.
						if (lRes != LoadingStatus.LOADING_RESULT_ERROR_MAYBE_INTERRUPTED) {
							removeMRU();
						}
						theInstance.setInstance(null);
						theInstance.enableOpen();
						postProcess();
					}
				};
				if (SwingUtilities.isEventDispatchThread()) {
					r.run();
				} else {
					try {
						SwingUtilities.invokeAndWait(r);
					} catch (InvocationTargetException e) {
						ExceptionDialog.showMessage(e);
					} catch (InterruptedException e) {
					}
				}
			}

		}
	}

	private static class ClsReceiveLoadingEventsNewInstance extends InstanceExpress.ClsAbstractReceiveLoadingEvents {

		/**
		 * @param theInstance the application receiving the new instance
		 * @param mru         the most recent file entry of the loaded files
		 */
		public ClsReceiveLoadingEventsNewInstance(InstanceExpress theInstance, MostRecentFileMenuEntry mru) {
			super(theInstance, mru);
		}

		/**
		 * Turns a loaded taxonomy into a new instance, or adopts a loaded instance; the cleanup
		 * after the success branch runs for every status.
		 */
		public void loadingFinished(final LoadDTSInThread loadThread, HasReceiveXBRLLoadingEvents.LoadingStatus lRes) {
			final DTSLoadingBar lb = theInstance.getLoadingBar();
			if (lRes == LoadingStatus.LOADING_RESULT_SUCCESS) {
				super.prepare(lb);
				Runnable r = new Runnable() {
					public void run() {
						{
							XBRLInstance instance = null;
							XBRLValidationReport errors = null;
							if (loadThread.getDts() != null) {
								try {
									XBRLDocument doc = loadThread.getDoc();
									errors = loadThread.getValidationReport();
									// Any error in the report throws, so the MRU entry is removed
									// and no instance is set, though the errors are still shown.
									errors.throwExceptions();
									if (doc instanceof XBRLInstance) {
										instance = (XBRLInstance) doc;
									} else {
										lb.setVisible(false);
										theInstance.cancelOrStopEdition(true);
										// For a taxonomy, the companies dialog supplies scheme,
										// identifier and periods; status -1 ends the task without
										// setting an instance.
										DlgRequestCompaniesInterface dlg = theInstance.getDlgRequestCompanies(loadThread.getDts());
										dlg.setVisible(true);
										if (dlg.getStatus() == -1) {
											return;
										}
										instance = new XBRLInstance(loadThread.getDts());
										XBRLEntity entity = new XBRLEntity(loadThread.getDts(), dlg.getScheme(), dlg.getIdentifier(), null);
										// One context per chosen period is created, all sharing
										// one entity.
										for (XBRLPeriod period : dlg.getPeriods()) {
											XBRLContext context = new XBRLContext(loadThread.getDts(), entity, period, null);
											try {
												instance.getInstanceRootNode().addContext(context);
											} catch (XBRLInconsistentDTSException e) {
												JOptionPane.showMessageDialog(theInstance, "Internal error", "Error", JOptionPane.ERROR_MESSAGE);
											}
										}
										theInstance.getInstanceDocumentPane().setDateStep(dlg.getDateStep());
										dlg.clear();
									}
								} catch (XBRLValidationException e) {
									removeMRU();
								}
							}
							theInstance.setInstance(instance);
							theInstance.showErrors(errors);
							theInstance.getInstanceDocumentPane().refresh();
						}
					}
				};
				if (SwingUtilities.isEventDispatchThread()) {
					r.run();
				} else {
					try {
						SwingUtilities.invokeAndWait(r);
					} catch (InvocationTargetException e) {
						ExceptionDialog.showMessage(e);
					} catch (InterruptedException e) {
						ExceptionDialog.showMessage(e);
					}
				}
			}
			super.postProcess();
			Runnable ru = new Runnable() {
				public void run() {
					lb.setVisible(false);
				}
			};
			if (SwingUtilities.isEventDispatchThread()) {
				ru.run();
			} else {
				try {
					SwingUtilities.invokeAndWait(ru);
				} catch (InvocationTargetException e) {
					ExceptionDialog.showMessage(e);
				} catch (InterruptedException e) {
					ExceptionDialog.showMessage(e);
				}
			}
		}
	}

	private abstract static class ClsAbstractReceiveLoadingEvents implements HasReceiveXBRLLoadingEvents {

		protected InstanceExpress theInstance;

		protected MostRecentFileMenuEntry mru;

		/**
		 * @param theInstance the application receiving the loading events
		 * @param mru         the most recent file entry of the loaded files
		 */
		public ClsAbstractReceiveLoadingEvents(InstanceExpress theInstance, MostRecentFileMenuEntry mru) {
			super();
			this.theInstance = theInstance;
			this.mru = mru;
		}

		/**
		 * Ends a load: drops the thread reference and allows opening again.
		 */
		void postProcess() {
			theInstance.ldThread = null;
			theInstance.enableOpen();
		}

		/**
		 * Does nothing when no entry was given.
		 */
		void removeMRU() {
			if (mru == null) {
				return;
			}
			theInstance.getVMRU().remove(mru);
			theInstance.removeMRUFromGUI(mru);
		}

		/**
		 * Loading has finished, so the stop button is hidden and the bar shows the transfer-to-GUI
		 * message.
		 */
		protected void prepare(final DTSLoadingBar lb) {
			Runnable r = new Runnable() {
				public void run() {
					lb.hideStopButton();
					lb.setVisible(true);
					lb.setMessage(Messages.getString("DTSLoadingBar.TransferDTStoGUI.text"), "DTSLoadingBar.TransferDTStoGUI.toolTipText");
				}
			};
			if (SwingUtilities.isEventDispatchThread()) {
				r.run();
			} else {
				try {
					SwingUtilities.invokeAndWait(r);
				} catch (InvocationTargetException e) {
					ExceptionDialog.showMessage(e);
				} catch (InterruptedException e) {
					ExceptionDialog.showMessage(e);
				}
			}
		}

		/**
		 * Lets listeners know about a created container through the "DTSCREATED" event.
		 */
		public void dtsCreated(DTSContainer dts) {
			theInstance.firePropertyChange("DTSCREATED", null, dts);
		}

	}

	private static class ExitAction extends AbstractAction {
		private static final long serialVersionUID = -2211331148356849134L;
		InstanceExpress app;

		protected ExitAction(InstanceExpress app) {
			super(Messages.getString("InstanceExpress.exitMenuItem.text"));
			this.app = app;
			putValue(SHORT_DESCRIPTION, Messages.getString("InstanceExpress.exitMenuItem.description"));
			try {
				putValue(SMALL_ICON, new ImageIcon(new SvgImage(Thread.currentThread().getContextClassLoader().getResource("power.svg"), 16, 16).getImage()));
				putValue(LARGE_ICON_KEY, new ImageIcon(new SvgImage(Thread.currentThread().getContextClassLoader().getResource("power.svg"), 20, 20).getImage()));
			} catch (IOException e) {

			}
		}

		/**
		 * Saves properties, closes the frame, clears the instance and runs the exit hook, after
		 * the optional save step; the window close button instead saves properties and calls
		 * System.exit.
		 */
		public void actionPerformed(java.awt.event.ActionEvent e) {
			app.cancelOrStopEdition(true);
			Runnable r = new Runnable() {
				public void run() {
					app.saveProperties();
					app.getFrameForDialogs().dispose();
					app.setInstance(null);
					app.runAtExit();
				}
			};
			if (app.getInstanceDocumentPane().getInstanceModifiedFlag()) {
				app.askToSaveChanges(app.getSaveAction(), r);
			} else {
				r.run();
			}
		}
	}
}

/*
 * Main window of a desktop viewer for XBRL instance documents: it builds its menus lazily, loads a
 * document set on a daemon thread and shows the resulting instance in an instance pane above a
 * large-text field. Settings, window geometry, processor options and the most-recently-used (MRU)
 * list are kept in the inherited properties store and written back by saveProperties. A load goes
 * from loadURLs to a LoadDTSInThread worker, whose ClsReceiveLoadingEventsNormal handler hands the
 * result to setInstance on the event thread. setInstance fires an "InstanceSet" property change,
 * which many menu items listen to so that they switch on or off depending on whether an instance
 * is loaded. Processor options pass through a validation-options dialog whose first
 * "ValidationOptions" event releases valOptionsSync; getDTSProperties waits on that sync before it
 * builds loader properties.
 */
package com.rs.xbrl.instance.gui;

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
import com.elbeno.xbrl.om.errors.DTSDiscoveryException;
import com.elbeno.xbrl.om.errors.XBRLAssertionResult;
import com.elbeno.xbrl.om.errors.XBRLInconsistency;
import com.elbeno.xbrl.om.errors.XBRLSerializationException;
import com.elbeno.xbrl.om.errors.XBRLValidationException;
import com.elbeno.xbrl.om.instance.XBRLFact;
import com.elbeno.xbrl.om.instance.XBRLInstance;
import com.elbeno.xbrl.om.taxonomy.XBRLRoleType;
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
import com.elbeno.xbrl.uitools.OtherDTSOptionsGUIImplementor;
import com.elbeno.xbrl.uitools.ProxySettingsAction;
import com.elbeno.xbrl.uitools.RSStaticGUITools;
import com.elbeno.xbrl.uitools.Splash;
import com.elbeno.xbrl.uitools.SplashBase;
import com.elbeno.xbrl.uitools.TCPopupEventQueue;
import com.elbeno.xbrl.uitools.ValidationOptionsData;
import com.elbeno.xbrl.uitools.ValidationOptionsSync;
import com.elbeno.xbrl.uitools.catalog.DlgRemoteCatalog;
import com.elbeno.xbrl.util.LoadDTSInThread;
import com.elbeno.xbrl.util.RSStaticAndUser;
import com.elbeno.xbrl.util.XMLTools;
import com.rs.lic.LicenseErrorDialog;
import com.rs.lic.LicenseVerificationException;
import com.rs.xbrl.common.actions.MenuAndGuiComponents;
import com.rs.xbrl.common.gui.AboutDialog;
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
import com.rs.xbrl.common.gui.GuiApplication;
import com.rs.xbrl.common.gui.HasOpenDTS;
import com.rs.xbrl.common.gui.HasReportVisibleTypes;
import com.rs.xbrl.common.gui.InstanceDocumentPane;
import com.rs.xbrl.common.gui.LabelsPaneInterface;
import com.rs.xbrl.common.gui.LicenseAction;
import com.rs.xbrl.common.gui.LocalConceptDataPanel;
import com.rs.xbrl.common.gui.LocalConceptResourceInstanceListPanel;
import com.rs.xbrl.common.gui.LocalLabelsDataPanel;
import com.rs.xbrl.common.gui.MostRecentFileMenuEntry;
import com.rs.xbrl.common.gui.PresentationPane;
import com.rs.xbrl.common.gui.ReferencesPane;
import com.rs.xbrl.common.gui.ReportVisibleTypes;
import com.rs.xbrl.common.gui.TabbedPane;
import com.rs.xbrl.common.gui.TuplePane;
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

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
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
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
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
import javax.swing.WindowConstants;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Implements many callback interfaces so that panes, dialogs, loaders and storage threads can all
 * call back into this one window; many of those callbacks answer null or false because this viewer
 * has no such pane or feature.
 */
@SuppressWarnings("serial")
public final class InstanceViewer extends GuiApplication implements HasErrorsHandler, HasOtherDTSOptionsGUI, HasAppName, 
							HasEnableDisableOpenMenus, HasEnableDisableSaveCloseExitMenus, HasLogPanel, StorageEventListener, HasOpenDTS, HasCreateFormulaParameterResolver,
							HasExportMenu, HasOpen, HasReportVisibleTypes
{

	private static final Logger log = LogManager.getLogger(InstanceViewer.class);
	private static final long serialVersionUID = -971879718257631679L;
	/**
	 * Application names from the message bundle, passed to updateTitle on each instance change and
	 * window resize.
	 */
	private static final String appName = Messages.getString("InstanceViewer.appName");
	private static final String appNameShort = Messages.getString("InstanceViewer.appNameShort");

	private JPanel jContentPane = null;
	private JMenuBar jJMenuBar = null;
	private JMenu jFileMenu = null;
	private JMenu helpMenu = null;
	private JMenuItem exitMenuItem = null;
	private JMenuItem aboutMenuItem = null;
	private JDialog aboutDialog = null;
	private JMenuItem openMenuItem = null;
	private InstanceDocumentPane idViewer = null;
	/**
	 * Re-entrancy guard for getInstanceDocumentPane, set only while the pane's constructor runs.
	 */
	private boolean bInitializingInstancePane = false;
	/**
	 * Loader of the current or last load; the loading handler sets it back to null once it has
	 * taken an instance from it.
	 */
	private LoadDTSInThread ldThread = null;
	private JMenu jOptionsMenu = null;
	private JMenuItem jLanguagesMenuItem = null;
	private JMenuItem validationOptionsMenuItem = null;
	private DlgProcessorsOptions dlgValidationOptions = null;
	/**
	 * Current validation options; replaced by the dialog's options whenever that dialog reports a
	 * change or is confirmed.
	 */
	private ValidationOptionsData valOptions = new ValidationOptionsData();
	/**
	 * Released by the "ValidationOptions" listener; getDTSProperties builds loader properties only
	 * through this sync.
	 */
	private ValidationOptionsSync valOptionsSync = new ValidationOptionsSync();

	/**
	 * Processor options stored without prefix; in the main properties each key is stored as
	 * PROCESSOR_PROPERTY_PREFIX plus the key.
	 */
	private Properties processorProperties = new Properties();
	private static String propertiesFileName = "XBRLInstanceViewer.properties";
	
	/**
	 * Cap on stored MRU entries: when a ninth entry is pushed to the front, the vector is cut back
	 * to 8 and the oldest is dropped.
	 */
	private int maxMRU = 8;
	private Vector<MostRecentFileMenuEntry> vMRU = new Vector<MostRecentFileMenuEntry>(maxMRU);
	/**
	 * Enabled state given to MRU menu items as they are built; disableOpen and enableOpen switch
	 * it.
	 */
	private boolean bNewMRUEnabled = true;
	/**
	 * True while the File menu holds an MRU block followed by its own separator; menu index
	 * arithmetic depends on it.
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
	private boolean bAddRef2006 = false;					// This is not used for this application. It is added for generic building.
	private boolean bCreatingFp = false;
	private boolean bHonorNegatedLabels = true;
	private boolean bUseGenericLabelsForRoles = true;
	private boolean bUseColorizedTaxonomies = false;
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
	private JMenu jDbMenu = null;
	private JMenuItem dbsettingsMenuItem = null;
	private JMenuItem jDbSaveMenuItem = null;
	private JMenuItem exportDynamicMenuItem = null;
	private DlgConfirmDocumentURL dlgConfirmDocumentUrl = null;
	private JMenuItem jDbBulkLoadMenuItem = null;
	private DlgRssToDatabaseManager dlgRssToDatabaseManager = null;
	private ConfigurationFileHandler confHandler = null;
	private int defaultCellWidth = 120;
	
	/**
	 * Last value applied by disableOrEnable, reused when that method is called with null.
	 */
	private boolean bLastDisableOrEnableAction = false;
	private DlgValidationErrors dlgValReport = null;
	private boolean bShowAllDimensions = false;
	private boolean bDatesHaveTimeZone = false;
	private boolean bShowDefaultValues = false;
	private boolean bShowNamespaceDeclarations = false;
	private XBRLLargeTextField largeTextField = null;
	private TypedDimensionsDomainController typedDimensionsDomainController = null;
	private JTextPane textPane = null;
	private XBRLFactDimensionalSpaceViewer2006 factDimensionalSpaceEditor2006 = null;
	private XBRLFactDimensionalSpaceViewer2009 factDimensionalSpaceEditor2009 = null;
	/**
	 * Lock that serializes disableOrEnable, since it can be called from loader callbacks as well
	 * as from the event thread.
	 */
	private Object lckGui = new Object();
	private MenuAndGuiComponents unitMenuAndComponents = new MenuAndGuiComponents(this);
	
	/**
	 * License check for the viewing feature; used at construction, retried after the license error
	 * dialog, and handed to the license menu action.
	 */
	private LicenseErrorDialog.LicenseCheck test = new LicenseErrorDialog.LicenseCheck(){
		@Override
		public boolean verify() throws LicenseVerificationException {
			return Platform.getVerifier().verifyFeature("VIEW", Messages.getString("InstanceViewer.FeatureNotSupported"));
		}
	};
	private ExitAction exitAction = null;
	/**
	 * Prefix that separates processor options from other keys in the persisted properties, e.g.
	 * "xbrlprocessor.foo" maps to processor option "foo".
	 */
	private final String PROCESSOR_PROPERTY_PREFIX = "xbrlprocessor.";
    /**
     * Shared static panels returned by getConceptsPanel, getLabelPane and getDTSPanel; all windows
     * of this class use the same three objects.
     */
    private static LocalConceptDataPanel cdp = new LocalConceptDataPanel();
    private static LocalLabelsDataPanel llp = new LocalLabelsDataPanel();
    private static LocalConceptResourceInstanceListPanel cli = new LocalConceptResourceInstanceListPanel();
	
    private JSplitPane splitPane;
	private JMenuItem mntmValidation;
	private Component horizontalGlue;
	private static String applicationImageSVGResource = "instanceviewerIcon.svg";
	/**
	 * Splash shown during start-up; kept so the constructor can dispose it before a license
	 * dialog, and cleared once the window is built.
	 */
	private static Splash splash = null;
	private ReportVisibleTypes reportVisibleTypes = null;
    
	/**
	 * Starts the application on the event thread: configures the UI look, then shows a splash
	 * whose SplashMethods build the window and then run post-processing.
	 */
	public static void main(String[] args) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				RSStaticGUITools.configureUI();
				try {
					new Splash(new SplashMethods(args, InstanceViewer.applicationImageSVGResource)).setVisible(true);
				} catch (Exception e) {
					ExceptionDialog.showMessage(e);
				}
			}
		});
	}

	/**
	 * Splash callbacks: createInstance builds the window, postProcess opens any documents named on
	 * the command line.
	 */
	private static final class SplashMethods extends SplashBase{
		public SplashMethods(String[] args, String applicationImageSVGResource){
			super(args, applicationImageSVGResource);
		}
		public Component createInstance(Splash splash){
			try {
				// Published before the constructor runs so a license failure inside it can dispose
				// this splash.
				InstanceViewer.splash = splash;
				/// Push the tooltip popup event queue before the application window is created.
				Toolkit.getDefaultToolkit().getSystemEventQueue().push(new TCPopupEventQueue());
				InstanceViewer instanceViewer = new InstanceViewer();
				// Closing the window ends the JVM.
				instanceViewer.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
				return instanceViewer;
			} catch (LicenseVerificationException lve) {
				log.error(lve);
				System.exit(-1);
				return null;
			}
		}
		/**
		 * Command-line arguments are loaded together as one DTS. Only arguments starting with
		 * http:, https:, xbrl: or file: are parsed as URIs. Anything else is taken as a file path relative
		 * to the working directory.
		 */
		public void postProcess(Component component) {
			// The splash is finished by now, so later license failures have nothing to dispose.
			InstanceViewer.splash = null;
			try {
				InstanceViewer viewer = (InstanceViewer) component;
				// With no arguments nothing is loaded and the window starts empty.
				if(args.length > 0){
					URI uris[] = new URI[args.length];
					int i = 0;
					for(String arg : args){
						if(arg.startsWith("http:") || arg.startsWith("https:") || arg.startsWith("xbrl:") || arg.startsWith("file:"))
							uris[i] = new URI(arg);
						else
							uris[i] = new File(arg).toURI();
						i++;
					}
					// The dialog is never shown; it only supplies the database explorer and the
					// default DTS properties combined with the application's own.
					ComposeDTS dlgCompose = new ComposeDTS(viewer.getFrameForDialogs());
					dlgCompose.setDbExp(viewer.getDatabaseDocumentExplorer(null));
					MostRecentFileMenuEntry mru = new MostRecentFileMenuEntry(null, uris);
					// The handler gets the MRU entry so that a failed load removes it from the
					// list and the menu.
					viewer.loadURLs(uris, null, new ClsReceiveLoadingEventsNormal(viewer, mru), dlgCompose.getDTSProperties(viewer.getDTSProperties()));
					// Removing and re-adding moves the entry to the top of the MRU list and menu,
					// or adds it when it was not there.
					viewer.getVMRU().remove(mru);
					viewer.removeMRUFromGUI(mru);
					viewer.addMRUToVectorAndGUI(mru);
				}
			} catch (URISyntaxException e) {
				ExceptionDialog.showMessage(e);
			}
		}
	}
	
	/**
	 * Checks the license before anything else is built; a failure shows the license dialog once
	 * and then checks again, so the user can correct the license without restarting.
	 */
	private InstanceViewer() throws LicenseVerificationException{
		super();
		AppContext.setApplication(this);
		try {
			test.verify();
		} catch (LicenseVerificationException e) {
			// The splash is disposed first so it does not sit in front of the modal license
			// dialog.
			if(splash != null){
				splash.dispose();
				splash = null;
			}
			Runnable doSwingWork = new Runnable() {
				public void run() {
					new LicenseErrorDialog(null, e, test).setVisible(true);
				}
			};
			// The dialog must run on the event thread; from any other thread invokeAndWait blocks
			// until the user closes it, so the recheck sees what the user entered.
			if (SwingUtilities.isEventDispatchThread())
				doSwingWork.run();
			else
				try {
					SwingUtilities.invokeAndWait(doSwingWork);
				} catch (InvocationTargetException ex) {
					ExceptionDialog.showMessage(ex);
				} catch (InterruptedException ex) {
					ExceptionDialog.showMessage(ex);
				}
			test.verify();		// Torno a lanzar la excepcion.
		}
		// Properties must be read before proxy setup and initialize, which take window geometry,
		// divider location and options from them.
		setPropertiesFileName(propertiesFileName);
		readProperties();
		Authenticator.setDefault(getAuthenticator());
		configureJavaProxy();
		initialize();
		// Registers DTS creation events last, once menus and panes exist to react to them.
		registerDTS_CreationEvents();
	}
	
	/**
	 * Restores geometry and window state, builds menus and content, and installs listeners that
	 * write every later move, resize and state change back into the properties.
	 */
	private void initialize() {
		
		// Reading main windows position and size.
		Point mainWndPosition = new Point(0, 0);
		String xStr = getProperties().getProperty(MAINWINDOW_X_PROPERTY);
		String yStr = getProperties().getProperty(MAINWINDOW_Y_PROPERTY);
		if((xStr != null) && (yStr != null))
			mainWndPosition.setLocation(Double.valueOf(xStr), Double.valueOf(yStr));
		// Default size when width or height is missing from the properties.
		Dimension size = new Dimension(829, 516);
		xStr = getProperties().getProperty(MAINWINDOW_W_PROPERTY);
		yStr = getProperties().getProperty(MAINWINDOW_H_PROPERTY);
		if((xStr != null) && (yStr != null))
			size.setSize(Double.valueOf(xStr), Double.valueOf(yStr)); 		
		// MainWindowTools.checkVisible adjusts the stored position, so a position saved on a
		// screen that is no longer attached does not hide the window.
		setLocation(MainWindowTools.checkVisible(mainWndPosition));
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		setJMenuBar(getJJMenuBar());
		setSize(size);
		
		List<Image> imageList = new ArrayList<Image>();
		URL iconURL = getClass().getClassLoader().getResource(applicationImageSVGResource);
		// The SVG icon is rendered at each of these square sizes so the platform can choose the
		// closest.
		int resolutions[] = {16, 24, 32, 48, 64, 128, 256, 512};
		for(int res : resolutions){
			try {
				SvgImage svgImage = new SvgImage(iconURL, res, res);
				imageList.add(svgImage.getImage());
			} catch (IOException e) {}
		}
		setIconImages(imageList);
        
		setContentPane(getJContentPane());
		setTitle(appName);
		
		String extendedStateString = getProperties().getProperty(WINDOW_STATE_PROPERTY);
		// The stored value is a JFrame extended-state integer, e.g. 6 for maximized both ways;
		// with no value the window opens normal.
		int  extendedState = (extendedStateString == null ? JFrame.NORMAL : Integer.valueOf(extendedStateString));
		setExtendedState(extendedState);
	    
	    // Hooks para guardar la geometria del windows.
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowOpened(WindowEvent arg0) {
				// Loads the formula parameter configuration only once the window is on screen, so
				// its error dialogs have a visible parent.
				afterGUIinitialize();	
			}
			@Override
			public void windowClosing(WindowEvent arg0) {
	        	// Properties are saved on close; position, size and state were already written
	        	// into them by the listeners below.
	        	saveProperties();
			}
        });	
		addWindowStateListener(new WindowAdapter() {
			@Override
			public void windowStateChanged(WindowEvent arg0) {
				// Extended state is stored on each change, so the last state is what gets saved at
				// close.
				getProperties().setProperty(WINDOW_STATE_PROPERTY, String.valueOf(getExtendedState()));
			}
		});
		addComponentListener(new ComponentAdapter(){
			@Override
			public void componentMoved(ComponentEvent e) {
				final Component component = e.getComponent();
				Point pos = component.getLocation();
				// Coordinates are stored as double strings, e.g. "120.0", which Double.valueOf
				// reads back at start-up.
				getProperties().setProperty(MAINWINDOW_X_PROPERTY, String.valueOf(pos.getX()));
				getProperties().setProperty(MAINWINDOW_Y_PROPERTY, String.valueOf(pos.getY()));
			}
			@Override
			public void componentResized(ComponentEvent e) {
				final Component component = e.getComponent();
				Dimension size = component.getSize();
				getProperties().setProperty(MAINWINDOW_W_PROPERTY, String.valueOf(size.getWidth()));
				getProperties().setProperty(MAINWINDOW_H_PROPERTY, String.valueOf(size.getHeight()));
				// The title is rebuilt on resize because updateTitle receives both the full and
				// the short application name.
				updateTitle(appName, appNameShort);
			}
		});
		// Seeds the options with the processor properties loaded from the properties file before
		// the dialog is built from them.
		valOptions.setProperties(getProcessorProperties());
		// Builds the validation-options dialog up front; its first notification removes this
		// listener and enables Open, so Open stays off until the dialog has finished its setup.
		getDlgValidationOptions(new PropertyChangeListener(){
			@Override
			public void propertyChange(PropertyChangeEvent arg0) {
				getDlgValidationOptions(null).removePropertyChangeListener(this);
					enableOpen();
			}
		});
		// Central reaction to an instance change: company selection, start-of-year month,
		// dimension services and labels are reset, then menu states are refreshed on the event
		// thread.
		addPropertyChangeListener("InstanceSet", evt -> {
			updateSelectedCompany();
			// The start-of-year month is searched for only when a new instance arrived, not when
			// the instance was cleared.
			if(evt.getNewValue() != null){
				findBOYMonthOnInstance();		/// Tengo cambio de instancia tengo que revisar el mes de comienzo del ano.
			}
			// Member visibility settings belong to the previous instance and are dropped on every
			// change.
			MemberVisibilityService.getInstance().clear();
			DimensionElementsHandler.setDTS((evt.getNewValue() == null ? null : getDTS()));
			getLabelsProvider().setDTS(getDTS());
			// Menu updates are queued on the event thread because "InstanceSet" can be fired from
			// a loader callback.
			SwingUtilities.invokeLater(() -> {
				getFilePrintMenuItem().setEnabled(evt.getNewValue() != null);
				getFileExportMenu().setEnabled(evt.getNewValue() != null);
				// Dynamic export needs a loaded instance, a database license and a connected
				// database; saving to the database needs only the first two.
				getFileExportDynamicMenuItem().setEnabled(evt.getNewValue() != null && getUserHasDatabaseLicense() && isDatabaseConnected());
				getFileSaveToDbMenuItem().setEnabled(evt.getNewValue() != null && getUserHasDatabaseLicense());
				updateTitle(appName, appNameShort);
			});
		});
		// Tooltips stay up for 1000*20 = 20000 ms.
		ToolTipManager.sharedInstance().setDismissDelay(1000*20);	// Para realmente ver los mensajes...
        DlgRemoteCatalog.updateStaticCatalog();
        // Starts the database explorer setup in its own thread; the database menus check for a
        // null explorer until it exists.
        initDbExpInThread();
	}
	
	/**
	 * Lazily loads the formula parameter configuration from a file in the user's properties area;
	 * an error is shown in a dialog and the caller may receive a handler that was created but not
	 * loaded, or null if the URL could not be built.
	 */
	private ConfigurationFileHandler getConfHandler(){
		if(this.confHandler == null){
			String configFile = RSStaticAndUser.getUserPropertiesFileName("fpParametersConfFile_Validation.xml");
			URL url;
			try {
				url = new File(configFile).toURI().toURL();
				// The handler is assigned before load(), so a load failure still leaves this field
				// set and later calls do not retry.
				confHandler = new ConfigurationFileHandler();
				confHandler.setURL(url);
				confHandler.load();
			} catch (ConfigurationFileHandlerException e) {
				ExceptionDialog.showMessage(e, ExceptionDialog.relativePosition(getFrameForDialogs()));
			} catch (MalformedURLException e) {
				ExceptionDialog.showMessage(e, ExceptionDialog.relativePosition(getFrameForDialogs()));
			}

		}
		return this.confHandler;
	}
	
	private void afterGUIinitialize() {
		getConfHandler();
	}
	
	/**
	 * This method initializes jContentPane	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJContentPane() {
		if (jContentPane == null) {
			jContentPane = new JPanel();
			jContentPane.setLayout(new BorderLayout(0, 0));
			// Status bar at the bottom, split pane with the instance pane and large-text field
			// filling the centre.
			jContentPane.add(getStatusBar(), BorderLayout.SOUTH);
			jContentPane.add(getSplitPane(), BorderLayout.CENTER);
		}
		return jContentPane;
	}

	@Override
	public InstanceDocumentPane getInstanceDocumentPane() {
		// The pane's constructor receives this window and can call back here; while it is still
		// being built this returns null instead of starting a second pane.
		if(idViewer == null){
			if(bInitializingInstancePane)
				return null;
			bInitializingInstancePane = true;
			idViewer = new InstanceDocumentPane(this, this, this, false, this, null);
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
		if (jJMenuBar == null) {
			jJMenuBar = new JMenuBar();
			jJMenuBar.add(getFileMenu());
			jJMenuBar.add(getOptionsMenu());
			
			// Glue fills the spare width, pushing the Help menu to the far right of the bar.
			jJMenuBar.add(getHorizontalGlue());
			jJMenuBar.add(getHelpMenu());
		}
		return jJMenuBar;
	}

	/**
	 * This method initializes jFileMenu	
	 * 	
	 * @return javax.swing.JMenu	
	 */
	private JMenu getFileMenu() {
		if (jFileMenu == null) {
			// Fixed order Open, Print, Export, Close, separator, Database, separator matters:
			// disableOrEnable and getMenuPos find the MRU block by these positions.
			jFileMenu = new JMenu();
			jFileMenu.setText(Messages.getString("InstanceViewer.jFileMenu.text"));
			jFileMenu.add(getFileOpenMenuItem());
			jFileMenu.add(getFilePrintMenuItem());
			jFileMenu.add(getFileExportMenu());
			jFileMenu.add(getFileCloseMenuItem());
			jFileMenu.addSeparator();
			jFileMenu.add(getDBMenu());
			jFileMenu.addSeparator();
			// MRU items are followed by their own separator before Exit; with an empty list
			// neither is added and the flag records that.
			if(vMRU.size() > 0){
				bFileMenuContainsMRU = true;
				for(MostRecentFileMenuEntry mru : vMRU){
					jFileMenu.add(getFileMRUMenuItem(mru));
				}
				jFileMenu.addSeparator();
			}else
				bFileMenuContainsMRU = false;
			jFileMenu.add(getFileExitMenuItem());
		}
		return jFileMenu;
	}

	private JMenu getDBMenu() {
		if (jDbMenu == null) {
			jDbMenu = new JMenu();
			jDbMenu.setText(Messages.getString("InstanceViewer.jDbMenu.text"));
			jDbMenu.setToolTipText(Messages.getString("InstanceViewer.jDbMenu.toolTipText"));
			jDbMenu.add(getDbSettingsMenuItem());
			jDbMenu.add(getFileSaveToDbMenuItem());
			jDbMenu.add(getFileExportDynamicMenuItem());
			jDbMenu.add(getBulkLoadMenuItem());
		}
		return jDbMenu;
	}

	private JMenuItem getBulkLoadMenuItem(){
		if(jDbBulkLoadMenuItem == null){
			jDbBulkLoadMenuItem = new JMenuItem();
			jDbBulkLoadMenuItem.setText(Messages.getString("InstanceViewer.jDbBulkLoadMenuItem.text"));
			jDbBulkLoadMenuItem.setToolTipText(Messages.getString("InstanceViewer.jDbBulkLoadMenuItem.toolTipText"));
			// Starts disabled; disableOrEnable turns it on only when a licensed, configured and
			// reachable database is present.
			jDbBulkLoadMenuItem.setEnabled(false);
			// Without the database license the item has no action at all.
			if(getUserHasDatabaseLicense()){
				jDbBulkLoadMenuItem.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						DlgRssToDatabaseManager dlgRssDbManager = getDlgRssToDatabaseManager();
						dlgRssDbManager.refresh();
						dlgRssDbManager.setVisible(true);
					}
				});
			}
		}
		return jDbBulkLoadMenuItem;
	}
	
	/**
	 * Created on first use and only once a database explorer exists; until then it returns null.
	 */
	private DlgRssToDatabaseManager getDlgRssToDatabaseManager() {
		if((dlgRssToDatabaseManager == null) && (getDatabaseDocumentExplorer(null) != null)){
			dlgRssToDatabaseManager = new DlgRssToDatabaseManager(getFrameForDialogs(), this);
			dlgRssToDatabaseManager.setDbExp(getDatabaseDocumentExplorer(null));
		}
		return dlgRssToDatabaseManager;
	}
	
	private JMenuItem getFileExportDynamicMenuItem(){
		if(exportDynamicMenuItem == null){
			// Dynamic Excel export action; its enabled state is driven by the instance listener
			// and by disableOrEnable.
			exportDynamicMenuItem = new JMenuItem(new ExportActionListener(this, true, "ExportExcelMenuItem.exportDynamicMenuItem.text", "ExportExcelMenuItem.exportDynamicMenuItem.toolTipText", DlgRequestExportMethod.ExportFormat.EXCEL));
		}
		return this.exportDynamicMenuItem;
	}

	private JMenuItem getDbSettingsMenuItem(){
		if(dbsettingsMenuItem == null) {
			dbsettingsMenuItem = new JMenuItem();
			dbsettingsMenuItem.setText(Messages.getString("InstanceViewer.dbsettingsMenuItem.text"));
			dbsettingsMenuItem.setToolTipText(Messages.getString("InstanceViewer.dbsettingsMenuItem.toolTipText"));
			// Without the database license the item stays disabled and has no action.
			dbsettingsMenuItem.setEnabled(getUserHasDatabaseLicense());
			if(getUserHasDatabaseLicense()){
				dbsettingsMenuItem.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						DatabaseDocumentExplorer dbExp = getDatabaseDocumentExplorer(null);
						if(dbExp != null)
							dbExp.showDbSettings(getFrameForDialogs());
					}
				});
			}
		}
		return dbsettingsMenuItem;
	}
	
	/**
	 * Boolean.valueOf is true only for the text "true" in any case, so a missing feature or any
	 * other value means no database license; a verification exception also means none.
	 */
	private boolean getUserHasDatabaseLicense(){
		try {
			return Boolean.valueOf(Platform.getVerifier().getFeature("DATABASE"));
		} catch (LicenseVerificationException e) {
			return false;
		}
	}
	
	private JMenuItem getFileSaveToDbMenuItem(){
		if(jDbSaveMenuItem == null){
			jDbSaveMenuItem = new JMenuItem();
			jDbSaveMenuItem.setText(Messages.getString("InstanceViewer.jDbSaveMenuItem.text"));
			jDbSaveMenuItem.setToolTipText(Messages.getString("InstanceViewer.jDbSaveMenuItem.toolTipText"));
			// Enabled only with a loaded instance, a database license and a connected database.
			jDbSaveMenuItem.setEnabled((getXBRLInstance() != null) && getUserHasDatabaseLicense() && isDatabaseConnected());
			jDbSaveMenuItem.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent ae){
					// An edit in progress is committed first so the stored document holds the
					// latest cell values.
					if(getInstanceDocumentPane().getViewModePanel().isEditing())
						getInstanceDocumentPane().getViewModePanel().stopEditing();
					DlgConfirmDocumentURL dlgConfirmDocURL = getDlgConfirmDocumentURL();
					dlgConfirmDocURL.setDocument(getXBRLInstance());
					dlgConfirmDocURL.setVisible(true);
					// Status 0 means the user confirmed the URL; any other status leaves the
					// document untouched.
					if(dlgConfirmDocURL.getStatus() == 0){
						try {
							// The confirmed URI becomes the document's URI, and updateXML
							// regenerates the XML before storage, so the database receives current
							// content under that URI.
							getXBRLInstance().setURI(dlgConfirmDocURL.getDocumentURI());
							getXBRLInstance().updateXML();
							StoreXBRLThread storeXBRLThread = new StoreXBRLThread(new XBRLDocument[]{getXBRLInstance()}, getDatabaseDocumentExplorer(null).getSession(), InstanceViewer.this, InstanceViewer.this, InstanceViewer.this, getDatabaseDocumentExplorer(null).getDbUtil(), true);
							Thread storeThread = new Thread(storeXBRLThread, "StoreControlledThread");
							// The listener is added before start, so documentStoredEvent cannot
							// miss the result of a fast store.
							storeXBRLThread.addStorageEventListener(InstanceViewer.this);
							storeThread.start();
						} catch (DTSDiscoveryException e) {
							JOptionPane.showMessageDialog(getFrameForDialogs(), "Invalid document URL\n" + e.getMessage(), "URL Error", JOptionPane.ERROR_MESSAGE);
						} catch (XBRLSerializationException e) {
							JOptionPane.showMessageDialog(getFrameForDialogs(), "Cannot update document content\n" + e.getMessage(), "XML Generation error", JOptionPane.ERROR_MESSAGE);
						}
					}
				}
			});
		}
		return jDbSaveMenuItem;
	}
	/**
	 * Connected means the explorer exists, its settings were read from file and its database
	 * utility reports the database available.
	 */
	private boolean isDatabaseConnected() {
		DatabaseDocumentExplorer dbExp = getDatabaseDocumentExplorer(null);
		if(dbExp == null)
			return false;
		return dbExp.getStatus().equals(DatabaseManagerBase.DatabaseConfigurationInformationStatus.PROPERTIES_READ_FROM_FILE) && dbExp.getDbUtil().isDatabaseAvailable();
	}

	private DlgConfirmDocumentURL getDlgConfirmDocumentURL(){
		if(dlgConfirmDocumentUrl == null)
			dlgConfirmDocumentUrl = new DlgConfirmDocumentURL(getFrameForDialogs());
		return dlgConfirmDocumentUrl;
	}
	
	@Override
	public void cancelOrStopEdition(boolean cancel){
		// Editing must be changed on the event thread; from other threads this waits until it has
		// run there, and interruption or callback errors are ignored.
		if(SwingUtilities.isEventDispatchThread()){
			cancelEditingInSwingThread(cancel);
		}else{
			try {
				SwingUtilities.invokeAndWait(new Runnable(){
					public void run(){
						cancelEditingInSwingThread(cancel);
					}
				});
			} catch (InterruptedException e) {
			} catch (InvocationTargetException e) {
			}
		}
	}

	/**
	 * Does nothing unless a cell is being edited; cancel chooses cancelEditing, otherwise
	 * stopEditing.
	 */
	private void cancelEditingInSwingThread(boolean cancel) {
		if(getInstanceDocumentPane().isEditing()){
			if (cancel)
				getInstanceDocumentPane().cancelEditing();
			else
				getInstanceDocumentPane().stopEditing();
		}
	}

	/**
	 * This method initializes jExportMenu
	 * 
	 * @return javax.swing.JMenu	
	 */
	private JMenu getFileExportMenu() {
		if (exportMenu == null) {
			exportMenu = new JMenuFileExport(this);
		}
		return exportMenu;
	}
	/**
	 * Prints the editable table of the selected role, with a header naming the role and the
	 * company identifier.
	 */
	private JMenuItem getFilePrintMenuItem() {
		if (printMenuItem == null) {
			printMenuItem = new JMenuItem();
			printMenuItem.setText(Messages.getString("InstanceViewer.printMenuItem.text"));
			printMenuItem.setToolTipText(Messages.getString("InstanceViewer.printMenuItem.toolTipText"));
			printMenuItem.setEnabled(false);
			printMenuItem.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					XBRLInstance instance = getXBRLInstance();
					// With no instance loaded the print request is ignored.
					if(instance == null)
						return;
					URI uri = instance.getDocumentURI();
					InstanceDocumentPane instancePane = getInstanceDocumentPane();
					
					XBRLRoleType role = instancePane.getSelectedRole();
					XBRLRoleTypeWrapper roleWrapper = new XBRLRoleTypeWrapper(role, instancePane.getInstancePaneDataProvider());
					CompanyKey company = instancePane.getViewModePanel().getSelectedCompany();
					StringBuilder stb = new StringBuilder();
					stb.append(roleWrapper.getRepresentativeText());
					stb.append(" - ");
					// Header example: role text "Balance sheet" and company "ABC" give "Balance
					// sheet - ABC".
					stb.append(company.getIdentifier());

					StringBuilder uriSB = new StringBuilder();
					// The job name is the last path segment of the document, e.g. "/data/r.xbrl"
					// gives "r.xbrl"; without a URI the header text is used.
					if(uri == null)
						uriSB.append(stb);
					else{
						String uriStr = uri.getPath();
						int indexOfLastSlash = uriStr.lastIndexOf('/');
						// A slash at index 0 leaves the whole path, e.g. "/r.xbrl", as the job
						// name.
						if(indexOfLastSlash > 0)
							uriSB.append(uriStr.substring(indexOfLastSlash+1));
						else
							uriSB.append(uriStr);
					}
					PrinterJob printJob = PrinterJob.getPrinterJob();
					printJob.setJobName(uriSB.toString());
					
				    MessageFormat header = new MessageFormat(stb.toString());
				    // MessageFormat fills {0} with the page number, giving "Page 1", "Page 2" and
				    // so on.
				    MessageFormat footer = new MessageFormat("Page {0, number}");
				    try {
						// FIT_WIDTH scales the table to the page width; the print dialog is shown
						// and printing runs interactively.
						getInstanceDocumentPane().getViewModePanel().getEditableTableComponent().print(JTable.PrintMode.FIT_WIDTH, header, footer, true, null, true, printJob.getPrintService());
					} catch (PrinterException e1) {
						ExceptionDialog.showMessage(e1);
					}		    
				}
			});
		}
		return printMenuItem;
	}
	
	/**
	 * This method initializes helpMenu
	 * 
	 * @return javax.swing.JMenu
	 */
	private JMenu getHelpMenu() {
		if (helpMenu == null) {
			helpMenu = new JMenu();
			helpMenu.setText(Messages.getString("InstanceViewer.helpMenu.text"));
			helpMenu.add(getAboutMenuItem());
			helpMenu.add(getLicenseMenuItem());
		}
		return helpMenu;
	}

	private JMenuItem getLicenseMenuItem() {
		if (jLicenseMenuItem == null) {
			// The license action receives the same license check the constructor uses.
			jLicenseMenuItem = new JMenuItem(new LicenseAction(getFrameForDialogs(), test));
		}
		return jLicenseMenuItem;
	}

	/**
	 * This method initializes exitMenuItem
	 * 
	 * @return javax.swing.JMenuItem
	 */
	private JMenuItem getFileExitMenuItem() {
		if (exitMenuItem == null) {
			// Exit shares ExitAction, so menu and other users save properties and release the
			// instance the same way.
			exitMenuItem = new JMenuItem(getExitAction());
		}
		return exitMenuItem;
	}

	/**
	 * This method initializes aboutMenuItem
	 * 
	 * @return javax.swing.JMenuItem
	 */
	private JMenuItem getAboutMenuItem() {
		if (aboutMenuItem == null) {
			aboutMenuItem = new JMenuItem();
			aboutMenuItem.setText(Messages.getString("InstanceViewer.aboutMenuItem.text"));
			aboutMenuItem.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					JDialog dlgAbout = getAboutDialog();
					Point location = getFrameForDialogs().getLocation();
					// The About dialog opens 20 pixels right and down from the main window's
					// corner.
					location.translate(20, 20);
					dlgAbout.setLocation(location);
					dlgAbout.setVisible(true);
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
			// The dialog text comes from the message bundle; the second argument is a fixed API
			// version label.
			aboutDialog = new AboutDialog(getFrameForDialogs(), Messages.getString("InstanceViewer.aboutDialog.text"), "XBRL API Version 20.26.1");
		}
		return aboutDialog;
	}

	private Action getExitAction() {
		if(exitAction == null)
			exitAction = new ExitAction(this);
		return exitAction;
	}

	/**
	 * This method initializes openMenuItem
	 * 
	 * @return javax.swing.JMenuItem
	 */
	private JMenuItem getFileOpenMenuItem() {
		if (openMenuItem == null) {
			openMenuItem = new JMenuItem();
			openMenuItem.setText(Messages.getString("InstanceViewer.openMenuItem.text"));
			openMenuItem.setToolTipText(Messages.getString("InstanceViewer.openMenuItem.toolTipText"));
			openMenuItem.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent ae) {
					ComposeDTS dlgComposeDTS = new ComposeDTS(getFrameForDialogs());
					// Status 1 from the compose dialog means the user accepted a document set;
					// anything else cancels the open.
					if(openDlgComposeDts(dlgComposeDTS) == 1){
						MostRecentFileMenuEntry mru = new MostRecentFileMenuEntry(dlgComposeDTS.getDTSName(), dlgComposeDTS.getURLs());
						// The handler gets the MRU entry, so a failed load removes it again.
						openDTSStep2(dlgComposeDTS, getNextStep(NextStepOperation.OPENDTS, mru), true);
					}
				}
			});
			// Open is enabled only while no instance is loaded; the viewer holds one instance at a
			// time.
			addPropertyChangeListener("InstanceSet", new PropertyChangeListener(){
				public void propertyChange(PropertyChangeEvent ae){
					openMenuItem.setEnabled(ae.getNewValue() == null);
				}
			});
		}
		return openMenuItem;
	}
	
	/**
	 * Loads the URIs chosen in the compose dialog and, when asked, records them as an MRU entry;
	 * an empty selection does nothing.
	 */
	private void openDTSStep2(ComposeDTS dlg, HasReceiveXBRLLoadingEvents next, boolean bAddToMRU) {
		URI urls[] = dlg.getURLs();
		if((urls == null) || (urls.length == 0))
			return;
		String url = dlg.getDTSName();
		// An empty name becomes null so no DTS name property is set.
		if((url != null) && (url.isEmpty()))
			url = null;
		// The compose dialog combines its own settings with the application's DTS properties.
		Properties props = dlg.getDTSProperties(getDTSProperties());
		loadURLs(urls, url, next, props);
		if(!bAddToMRU)
			return;
		MostRecentFileMenuEntry mru = new MostRecentFileMenuEntry(url, urls);
		addMRUToVectorAndGUI(mru);
	}
	
	@Override
	public void openURIs(URI uris[]) {
		// Opens URIs from outside the File menu without adding an MRU entry; the entry only tells
		// the handler what to drop from the list if the load fails.
		MostRecentFileMenuEntry mruToAvoid = new MostRecentFileMenuEntry(null, uris);
		HasReceiveXBRLLoadingEvents next = getNextStep(NextStepOperation.OPENINSTANCE, mruToAvoid);
		Properties props = ComposeDTS.getDTSProperties(getDTSProperties(), getDatabaseDocumentExplorer(null), this);
		loadURLs(uris, null, next, props);
	}
	
	/**
	 * Pushes a new entry to the front of the MRU list, trims it to maxMRU, persists it and inserts
	 * its menu item; an entry already in the list is left where it is.
	 */
	private void addMRUToVectorAndGUI(MostRecentFileMenuEntry mru) {
		if(getVMRU().contains(mru))
			return;
		getVMRU().add(0, mru);
		// Example: with 8 entries, adding a ninth makes size 9 and setSize(8) drops the last,
		// oldest entry.
		getVMRU().setSize((getVMRU().size() > maxMRU ? maxMRU : getVMRU().size()));
		mruToProperties();
		// Saved at once so the list survives even if the application is killed.
		saveProperties();
		addMRUtoGUI(mru);
	}

	/**
	 * Inserts the item at the first MRU position; the first entry ever also gets the separator
	 * that closes the MRU block.
	 */
	private void addMRUtoGUI(MostRecentFileMenuEntry mru) {
		int positions[] = getMenuPos();
		getFileMenu().insert(getFileMRUMenuItem(mru), positions[0]);
		if(!bFileMenuContainsMRU){
			// Separator at the next slot, between the new item and Exit.
			getFileMenu().insertSeparator(positions[0]+1);
			bFileMenuContainsMRU = true;
		}
	}

	/// DATABASE trabaja aqui con las posiciones.
	private int[] getMenuPos() {
		int positions[] = new int[2];
		int count = getFileMenu().getMenuComponentCount();
		positions[0] = 0;
		for(int i = 0; i < count; i++){
			if(getFileMenu().getMenuComponent(i) == getDBMenu()){
				// With the fixed layout the Database menu is at index 5, so the first MRU slot is
				// 7.
				positions[0] = i+2;		// Salto el DB y el Separator que lo sigue...
				break;
			}
		}
		positions[1] = positions[0]-1;
		for(int i = positions[0]+1; i < count; i++){
			if(getFileMenu().getMenuComponent(i) == getFileExitMenuItem()){
				// Example: MRU items at 7 and 8, separator at 9, Exit at 10 gives 10-2 = 8, the
				// last MRU item.
				positions[1] = i-2;		// Salto el MRU y el separator.
			}
		}
		return positions;
	}

	private Vector<MostRecentFileMenuEntry> getVMRU() {
		return vMRU;
	}

	/**
	 * Prefills the dialog with the root URIs and name of the loaded DTS, shows it modally, and
	 * returns its status.
	 */
	private int openDlgComposeDts(ComposeDTS dlgComposeDTS) {
		DTSContainer dtsc = getDTS();
		if(dtsc != null){
			dlgComposeDTS.setURLs(dtsc.getRootURIs());
			dlgComposeDTS.setDTSName(dtsc.getName());
		}
		dlgComposeDTS.setDbExp(getDatabaseDocumentExplorer(null));
		dlgComposeDTS.setVisible(true);
		return dlgComposeDTS.getStatus();
	}
	
	@Override
	public void disableOpen(){
		bNewMRUEnabled = false;
		disableOrEnable(bNewMRUEnabled);
	}
	
	@Override
	public void enableOpen(){
		bNewMRUEnabled = true;
		disableOrEnable(bNewMRUEnabled);
	}
	
	private XBRLInstance getRawInstanceDocument(){
		return getXBRLInstance();
	}
	
	/**
	 * Applies the open/close enabled state to File menu items; null repeats the last state, so
	 * callers can refresh without knowing it.
	 */
	@Override
	protected void disableOrEnable(Boolean bEnable) {
		synchronized(lckGui){
			bEnable = bEnable != null ? bEnable : bLastDisableOrEnableAction;
			bLastDisableOrEnableAction = bEnable;
			DatabaseDocumentExplorer dbExp = getDatabaseDocumentExplorer(null);
			// Database items depend only on license and connection, not on the requested state.
			boolean bEnableA2DB = getUserHasDatabaseLicense() && dbExp != null && dbExp.getStatus().equals(DatabaseManagerBase.DatabaseConfigurationInformationStatus.PROPERTIES_READ_FROM_FILE) && dbExp.getDbUtil().isDatabaseAvailable();
			getBulkLoadMenuItem().setEnabled(bEnableA2DB);
			getFileExportDynamicMenuItem().setEnabled(bEnableA2DB);
			// Enabling still follows the instance: Open and MRU items need no instance, Export,
			// Print and Close need one.
			if(bEnable){
				getFileOpenMenuItem().setEnabled(getRawInstanceDocument() == null);
				getFileExportMenu().setEnabled(getRawInstanceDocument() != null);
				getFilePrintMenuItem().setEnabled(getRawInstanceDocument() != null);
				getFileCloseMenuItem().setEnabled(getRawInstanceDocument() != null);
			}
			else{
				getFileOpenMenuItem().setEnabled(bEnable);
				getFileExportMenu().setEnabled(bEnable);
				getFilePrintMenuItem().setEnabled(bEnable);
				getFileCloseMenuItem().setEnabled(bEnable);
			}		
			// Without an MRU block the remaining index walk is skipped.
			if(!bFileMenuContainsMRU)
				return;
			int count = getFileMenu().getMenuComponentCount();
			// The search starts at index 6, the separator after the Database menu in the fixed
			// layout, so the first MRU item is found at 7.
			int indexOfFirstMRU = 6;
			for(int i = indexOfFirstMRU; i < count; i++){
				if(getFileMenu().getMenuComponent(i) instanceof JSeparator){
					indexOfFirstMRU = i+1;		// Devuelvo la posicion del primer MRU.
					break;
				}
			}
			// Searches for the separator that closes the MRU block; with items at 7 and 8 and a
			// separator at 9 the loop below covers 7 and 8.
			int indexOfLastMRU = indexOfFirstMRU+1;
			for(int i = indexOfLastMRU; i < count; i++){
				if(getFileMenu().getMenuComponent(i) instanceof JSeparator){
					indexOfLastMRU = i;		// Devuelvo la posicion del ultimo MRU.
					break;
				}
			}
			for(int i = indexOfFirstMRU; i < indexOfLastMRU; i++){
				if(bEnable)
					getFileMenu().getItem(i).setEnabled(getRawInstanceDocument() == null);
				else
					getFileMenu().getItem(i).setEnabled(bEnable);
			}
		}
	}
	
	@Override
	public void disableSaveCloseExit() {
		// Disables the whole File and Options menus, not only Save, Close and Exit.
		getFileMenu().setEnabled(false);
		getOptionsMenu().setEnabled(false);
	}
	
	@Override
	public void enableSaveCloseExit() {
		getFileMenu().setEnabled(true);
		getOptionsMenu().setEnabled(true);
	}
	
	@Override
	public boolean isDimensionsPaneVisible() {
		return false;
	}

	@Override
	public boolean isLabelsPaneVisible() {
		return false;
	}

	private JMenu getOptionsMenu() {
		if (jOptionsMenu == null) {
			jOptionsMenu = new JMenu();
			jOptionsMenu.setText(Messages.getString("InstanceViewer.jOptionsMenu.text"));
			jOptionsMenu.add(getJLanguagesMenuItem());
			jOptionsMenu.add(getJLabelsMenuItem());
			jOptionsMenu.add(getReportVisibleTypesMenu());
			jOptionsMenu.add(getJSetEndOfYear());
			jOptionsMenu.add(new JSeparator());
			jOptionsMenu.add(getGUIOptionsMenuItem());
			jOptionsMenu.add(getProxyOptionsMenu());
			// The catalog menu and the memory options item come from the base class.
			jOptionsMenu.add(catalogComponents.getCatalogMenu());
			jOptionsMenu.add(getMemoryOptionsMenuItem());
			jOptionsMenu.add(getOptionsValidationOptions());
			jOptionsMenu.add(new JSeparator());
			jOptionsMenu.add(getMntmValidation());
			jOptionsMenu.add(getOptionsUnits());
		}
		return jOptionsMenu;
	}
	
	private JMenuItem getOptionsUnits(){
		return this.unitMenuAndComponents.getConversionMenu();
	}

	private JMenuItem getProxyOptionsMenu() {
		if (proxySettingsMenu == null) {
			proxySettingsMenu = new JMenuItem(this.proxySettingsAction);
		}
		return proxySettingsMenu;
	} 

	private JMenuItem getJSetEndOfYear() {
		if (endOfYearMenuItem == null) {
			endOfYearMenuItem = new JMenuItem();
			endOfYearMenuItem.setText(Messages.getString("InstanceViewer.endOfYearMenuItem.text"));
			endOfYearMenuItem.setToolTipText(Messages.getString("InstanceViewer.endOfYearMenuItem.toolTipText"));
			endOfYearMenuItem.addActionListener(getSetEoyActionListener());
		}
		return endOfYearMenuItem;
	} 

	private JMenuItem getOptionsValidationOptions() {
		if (validationOptionsMenuItem == null) {
			validationOptionsMenuItem = new JMenuItem();
			validationOptionsMenuItem.setText(Messages.getString("InstanceViewer.validationOptionsMenuItem.text"));
			validationOptionsMenuItem.setToolTipText(Messages.getString("InstanceViewer.validationOptionsMenuItem.toolTipText"));
			validationOptionsMenuItem.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent ae){
					DlgProcessorsOptions dlg = getDlgValidationOptions(null);
					dlg.setVisible(true);
					// Status 0 means OK: options are adopted, persisted under the processor
					// prefix, saved and the panes refreshed.
					if(dlg.getStatus() == 0){
						valOptions	= dlg.getOptions();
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

	/**
	 * Builds the dialog once; the listener is used only on that first call, later calls may pass
	 * null, and every call hands over the configuration handler if one exists.
	 */
	private DlgProcessorsOptions getDlgValidationOptions(PropertyChangeListener allDscCreatedPCL){
		if(dlgValidationOptions == null){
			DTSContainer dts = null;
			try {
				// The dialog needs an empty container built with the current processor properties;
				// a license failure there shows the dialog and ends the process with status 0.
				dts = DTSContainer.newEmptyContainer(getProcessorProperties());
			} catch (LicenseVerificationException e) {
				new LicenseErrorDialog(getFrameForDialogs(), e, null).setVisible(true);
				dts = null;
				System.exit(0);
			}
			valOptions.setProperties(getProcessorProperties());
			dlgValidationOptions = new DlgProcessorsOptions(getFrameForDialogs(), dts, this, valOptions, allDscCreatedPCL);
			// Each change from the dialog updates valOptions, merges its properties into the
			// processor properties and releases valOptionsSync for getDTSProperties.
			dlgValidationOptions.addPropertyChangeListener("ValidationOptions", new PropertyChangeListener(){
				@Override
				public void propertyChange(PropertyChangeEvent evt) {
					valOptions = getDlgValidationOptions(null).getOptions();
					getProcessorProperties().putAll(valOptions.getProperties());
					valOptionsSync.setInitialized();
				}
			});
		}
		// The configuration handler may not exist yet when the dialog is first built, so it is
		// passed in on every access.
		if(confHandler != null)
			dlgValidationOptions.setFPConfhandler(confHandler);
		return dlgValidationOptions;
	}
	
	/**
	 * This method initializes jLanguagesMenuItem	
	 * 	
	 * @return javax.swing.JMenuItem	
	 */
	private JMenuItem getJLanguagesMenuItem() {
		if (jLanguagesMenuItem == null) {
			jLanguagesMenuItem = new JMenuItem();
			jLanguagesMenuItem.setText(Messages.getString("InstanceViewer.jLangsMenuItem.text"));
			jLanguagesMenuItem.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent ae){
					DlgLanguages dlgLanguages = new DlgLanguages(getFrameForDialogs());
					dlgLanguages.setSelectedLanguages(getLangs());
					dlgLanguages.setVisible(true);
					Collection<String> aux = dlgLanguages.getSelectedLocales();
					// A null result, such as a cancelled dialog, keeps the current languages.
					if(aux != null)
						setLangs(aux);
				}
			});
		}
		return jLanguagesMenuItem;
	}

	@Override
	protected void updatePanesInSwingThread() {
		getInstanceDocumentPane().refresh();
	}
	
	/**
	 * Seeds the properties when no file exists yet; the MRU, cell width and other values are
	 * written from the defaults held in fields.
	 */
	@Override
	protected void createDefaultProperties() {
		langsToProperties();
		mruToProperties();
		boyMonthToProperties();
		negatedLabelsHonoredToProperties();
		propertiesToUseGenericLabelsForRoles();
		addRef2006ToProperties();
		defaultCellWidthToProperties();
		showDefaultValuesToProperties();
		defaultUnitToProperties();
	}
	
	/**
	 * Copies stored properties into fields at start-up; each reader supplies its own default for a
	 * missing key.
	 */
	@Override
	protected void propertiesToApplicationVariables() {
		propertiesToLangs();
		propertiesToMRU();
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
	}
	
	/**
	 * Copies every String key with the processor prefix into the processor properties, stripping
	 * the prefix; non-String keys or values are skipped.
	 */
	private void propertiesToProcessorProperties() {
		for(Map.Entry<Object, Object> property : getProperties().entrySet()){
			Object objKey = property.getKey();
			String strKey;
			if(!(objKey instanceof String))
				continue;
			strKey = (String) objKey;
			if(!strKey.startsWith(PROCESSOR_PROPERTY_PREFIX))
				continue;
			Object objValue = property.getValue();
			if(!(objValue instanceof String))
				continue;
			String strValue = (String) objValue;
			// Example: "xbrlprocessor.foo=bar" becomes processor property "foo=bar".
			getProcessorProperties().setProperty(strKey.substring(PROCESSOR_PROPERTY_PREFIX.length()), strValue);
		}
	}

	private void propertiesToHonorNegatedLabel() {
		// A missing key defaults to "true", so negated labels are honoured unless switched off.
		setNegatedLabelsHonored(Boolean.valueOf(getProperties().getProperty("honorNegated", "true")));
	}
	
	private void propertiesToColorizedTaxonomies() {
		setUseColorizedTaxonomies(Boolean.valueOf(getProperties().getProperty("UseColorizedTaxonomies", "false")));
	}
	
	/**
	 * Lee los colores de la aplicacion desde las propiedades.
	 */
	private void propertiesToColors() {
		ColorProviderImpl.propertiesToColors(getProperties());
	}
	
	private void propertiesToDatesHaveTimeZone(){
		setDatesHaveTimeZone(Boolean.valueOf(getProperties().getProperty("datesHaveTimeZone", "false")));
	}
	
	private void propertiesToShowAllDimensions(){
		setShowAllDimensions(Boolean.valueOf(getProperties().getProperty("showAllDimensions", "false")));
	}

	private void propertiesToShowDefaultValues() {
		// Default values are shown unless the key says otherwise.
		setShowDefaultValues(Boolean.valueOf(getProperties().getProperty("showDefaultValues", "true")));
	}

	private void propertiesToShowNamespaceDeclarations() {
		setShowNamespaceDeclarations(Boolean.valueOf(getProperties().getProperty("showNamespaceDeclarations", "false")));
	}

	/**
	 * Each MRU item has its own "InstanceSet" listener, so it is enabled only while no instance is
	 * loaded.
	 */
	private JMenuItem getFileMRUMenuItem(final MostRecentFileMenuEntry mru) {
		String name = mru.getMruTextFromPath();
		final JMenuItem mnMRU = new JMenuItem();
		mnMRU.setText(name);
		// Built in the current open state, so an item added during a load starts disabled.
		mnMRU.setEnabled(bNewMRUEnabled);
		mnMRU.setToolTipText(mru.getMruToolTipFromPath());
		mnMRU.addActionListener(new LoadMRUActionListener(mru));
		addPropertyChangeListener("InstanceSet", new PropertyChangeListener(){
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				mnMRU.setEnabled(evt.getNewValue() == null);
			}
		
		});
		return mnMRU;
	}
	
	private void defaultCellWidthToProperties(){
		getProperties().setProperty("defaultCellWidth", Integer.toString(getDefaultCellWidth()));
	}
	
	/**
	 * Writes the count as "nMRU" and each entry path as "mru0", "mru1" and so on, in list order
	 * with the newest first.
	 */
	private void mruToProperties() {
		getProperties().setProperty("nMRU", String.valueOf(getVMRU().size()));
		String aux = null;
		int idx = 0;

		for(MostRecentFileMenuEntry entry : getVMRU()){
			getProperties().setProperty("mru"+idx, entry.getPath());
			idx++;
		}
	}

	/**
	 * Inverse of propertiesToProcessorProperties: each String option "foo" is stored as
	 * "xbrlprocessor.foo".
	 */
	private void processorPropertiesToProperties() {
		for(Map.Entry<Object, Object> property : getProcessorProperties().entrySet()){
			Object objKey = property.getKey();
			String strKey;
			if(!(objKey instanceof String))
				continue;
			strKey = (String) objKey;
			Object objValue = property.getValue();
			if(!(objValue instanceof String))
				continue;
			String strValue = (String) objValue;
			getProperties().setProperty(PROCESSOR_PROPERTY_PREFIX + strKey, strValue);
		}
		
	}

	private void propertiesToUseGenericLabelsForRoles(){
		setUseGenericLabelsForRoles(Boolean.valueOf(getProperties().getProperty("useGenericLabelsForRoles", "true")));
	}
	
	private void negatedLabelsHonoredToProperties() {
		getProperties().setProperty("honorNegated", (isNegatedLabelsHonored() ? "true" : "false"));
	}
	
	/**
	 * Rebuilds the MRU vector from "nMRU" and "mruN", keeping the first copy of each entry;
	 * without "nMRU" the list stays empty.
	 */
	private void propertiesToMRU() {
		String aux = getProperties().getProperty("nMRU");
		if(aux == null)
			return;
		int nMRU = Integer.valueOf(aux);
		// Pre-sizes the vector with nulls so entries can be placed with set() by index.
		getVMRU().setSize(nMRU);
		int idx = 0;
		for(int i = 0; i < nMRU; i++){
			aux = getProperties().getProperty("mru"+i);
			MostRecentFileMenuEntry mruEntry = new MostRecentFileMenuEntry(aux);
			// Example: mru0=A, mru1=A, mru2=B with nMRU=3 yields [A, B], and the vector is then
			// cut to idx = 2.
			if(!getVMRU().contains(mruEntry)){
				getVMRU().set(idx, mruEntry);
				idx++;
			}
		}
		getVMRU().setSize(idx);
	}
	

	/**
	 * This method initializes jLabelsMenuItem	
	 * 	
	 * @return javax.swing.JMenuItem	
	 */
	private JMenuItem getJLabelsMenuItem() {
		if (jLabelsMenuItem == null) {
			jLabelsMenuItem = new JMenuItem();
			jLabelsMenuItem.setText(Messages.getString("InstanceViewer.jLabelsMenuItem.text"));
			jLabelsMenuItem.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// Status 0 means the label settings changed, so panes are redrawn with the new
					// labels.
					if(getLabelsProvider().showConfigureDialog() == 0)
						updatePanes();
				}
			});
		}
		return jLabelsMenuItem;
	}

	/**
	 * This method initializes jCloseMenuItem	
	 * 	
	 * @return javax.swing.JMenuItem	
	 */
	private JMenuItem getFileCloseMenuItem() {
		if (jCloseMenuItem == null) {
			jCloseMenuItem = new JMenuItem();
			jCloseMenuItem.setText(Messages.getString("InstanceViewer.Clear.text"));
			try {
				jCloseMenuItem.setIcon(new ImageIcon(new SvgImage(getClass().getClassLoader().getResource("recycle-symbol.svg"), 16, 16).getImage()));
			} catch (IOException e1) {};
			jCloseMenuItem.setEnabled(false);
			jCloseMenuItem.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent ae){
					// Clearing goes through setInstance(null), which releases the instance and its
					// DTS and fires "InstanceSet".
					setInstance(null);
				}
			});
			addPropertyChangeListener("InstanceSet", new PropertyChangeListener(){
				public void propertyChange(PropertyChangeEvent ae){
					jCloseMenuItem.setEnabled(ae.getNewValue() != null);
				}
			});
		}
		return jCloseMenuItem;
	}

	/**
	 * This method initializes guiOptionsMenuItem	
	 * 	
	 * @return javax.swing.JMenuItem	
	 */
	private JMenuItem getGUIOptionsMenuItem() {
		if (guiOptionsMenuItem == null) {
			guiOptionsMenuItem = new JMenuItem();
			guiOptionsMenuItem.setText(Messages.getString("InstanceViewer.guiOptionsMenuItem.text"));
			guiOptionsMenuItem.setToolTipText(Messages.getString("InstanceViewer.guiOptionsMenuItem.toolTipText"));
			guiOptionsMenuItem.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					DlgGUIOptions dlgGuiOptions = getDlgGUIOptions();
					dlgGuiOptions.setNegatedValuesSelected(isNegatedLabelsHonored());
					dlgGuiOptions.setUseGenericLabelsForRoles(isUseGenericLabelsForRoles());
					dlgGuiOptions.setUseColorizedTaxonomies(isUseColorizedTaxonomies());
					dlgGuiOptions.setDatesHaveTimeZoneOffset(datesHaveTimeZone());
					dlgGuiOptions.setDefaultCellWidth(getDefaultCellWidth());
					dlgGuiOptions.setShowAllDimensions(isShowAllDimensions());
					dlgGuiOptions.setShowDefaultValues(isShowDefaultValues());
					dlgGuiOptions.setShowNamespaceDeclarations(isShowNamespaceDeclarations());
					dlgGuiOptions.setShowToolTips(AppBalloonManager.isGlobalEnabled());
					dlgGuiOptions.setVisible(true);
					// Status 0 means OK: each option is set and then written to properties,
					// colours are stored, all is saved and the instance pane is redrawn.
					if(dlgGuiOptions.getStatus() == 0){
						setNegatedLabelsHonored(dlgGuiOptions.getNegatedValuesSelected());
						negatedLabelsHonoredToProperties();
						setUseGenericLabelsForRoles(dlgGuiOptions.getUseGenericLabelsForRoles());
						useGenericLabelsForRolesToProperties();
						setDatesHaveTimeZone(dlgGuiOptions.getDatesHaveTimeZoneOffset());
						datesHaveTimeZoneToProperties();
						setDefaultCellWidth(dlgGuiOptions.getDefaultCellWidth());
						defaultCellWidthToProperties();
						setShowAllDimensions(dlgGuiOptions.getShowAllDimensions());
						showAllDimensionsToProperties();
						setShowDefaultValues(dlgGuiOptions.getShowDefaultValues());
						showDefaultValuesToProperties();
						setShowNamespaceDeclarations(dlgGuiOptions.getShowNamespaceDeclarations());
						showNamespaceDeclarationsToProperties();
						AppBalloonManager.setEnableAll(dlgGuiOptions.getShowToolTips());
						ColorProviderImpl.setAppColor("COLOR1", dlgGuiOptions.getColor1());
						ColorProviderImpl.setAppColor("COLOR2", dlgGuiOptions.getColor2());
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
		if(dlgGUIOptions == null){
			dlgGUIOptions = new DlgGUIOptions(getFrameForDialogs());
		}
		return dlgGUIOptions;
	}

	/**
	 * Removes the first File menu item whose text equals the entry's display text; items are
	 * matched by text, not by entry.
	 */
	public void removeMRUFromGUI(MostRecentFileMenuEntry mru) {
		int count = getFileMenu().getMenuComponentCount();
		String name = mru.getMruTextFromPath();
		for(int i = 0; i < count; i++){
			Component comp = getFileMenu().getMenuComponent(i);
			if((comp instanceof JMenuItem) && ((JMenuItem) comp).getText().equals(name)){
				getFileMenu().remove((JMenuItem) comp);
				break;
			}
		}
	}

	/**
	 * Starts a load on a daemon thread; Open and MRU items are disabled until the handler calls
	 * enableOpen, and DTS events are gated on only while the loader thread is created and started.
	 */
	private void loadURLs(final URI urls[], String dtsName, HasReceiveXBRLLoadingEvents next, Properties dtsConstructionProperties){
		Properties props = getNewDTSProperties(dtsConstructionProperties);
		// The name travels as a DTS property the loader reads.
		if(dtsName != null)
			props.setProperty("com.elbeno.xbrl.properties.dts_name_property", dtsName);
		disableOpen();
		// Set before the worker is created and cleared in finally, so it is reset even when the
		// license check throws.
		bRegisterDTSEventsGate = true;
		try {
			ldThread = new LoadDTSInThread(urls, false, false, false, false, null, Level.OFF, getLoadingBar(), this, next, props, null);
			Thread loadThread = new Thread(ldThread, "LoadingDTS");
			loadThread.setDaemon(true);						/// Daemon para que no decida la salida de la JVM.
			loadThread.start();
		} catch (LicenseVerificationException e) {
			// A license failure means no thread starts and the dialog explains why.
			new LicenseErrorDialog(getFrameForDialogs(), e, null).setVisible(true);
		} finally{
			bRegisterDTSEventsGate = false;
		}
	}

	/**
	 * Adds common settings to the given properties, or to a new set when null; a non-null argument
	 * is changed in place and returned.
	 */
	private Properties getNewDTSProperties(Properties props) {
		Properties dtsProperties;
		if(props == null)
			dtsProperties = new Properties();
		else
			dtsProperties = props;
		if(isAddRef2006Selected())
			dtsProperties.setProperty("http://www.reportingstandard.com/properties/always_add_ref_2006_02_27_schema_to_DTS","true");
		// Proxy settings are copied as String pairs, so loads use the configured proxy.
		for(Map.Entry entry : getProxyConfigurationManager().getProxyProperties().entrySet()){
			dtsProperties.setProperty((String) entry.getKey(), (String) entry.getValue());
		}
		// The authenticator object is stored with put, not setProperty, because it is not a
		// String.
		dtsProperties.put("http://www.reportingstandard.com/properties/authenticator", getAuthenticator());
		return dtsProperties;
	}

	@Override
	public ConceptResourceInstanceListInterface getDTSPanel() {
		// The static shared panels answer the callers that expect DTS, concept and label panes.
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
	
	public boolean datesHaveTimeZone() {
		return bDatesHaveTimeZone;
	}

	public boolean isShowAllDimensions() {
		return bShowAllDimensions;
	}

	/**
	 * Overridden only to make the boolean variant public.
	 */
	@Override
	public void firePropertyChange(String propertyName, boolean oldValue, boolean newValue){
		super.firePropertyChange(propertyName, oldValue, newValue);
	}
	
	public void setDatesHaveTimeZone(boolean bDatesHaveTimeZone) {
		if(this.bDatesHaveTimeZone != bDatesHaveTimeZone){
			this.bDatesHaveTimeZone = bDatesHaveTimeZone;
		}
	}
	
	private void datesHaveTimeZoneToProperties() {
		getProperties().setProperty("datesHaveTimeZone", (datesHaveTimeZone() ? "true" : "false"));
	}

	/**
	 * The DTS is the container of the current instance; with none loaded this is null.
	 */
	@Override
	public DTSContainer getDTS(){
		if(instance == null)
			return null;
		return instance.getContainer();
	}
	
	@Override
	public void clearDTS() {
		setInstance(null);
	}

	/**
	 * Replaces the current instance: the old one and its container are cleared, cached dimension
	 * processors are reset, providers get the new DTS and "InstanceSet" is fired.
	 */
	public void setInstance(XBRLInstance i){
		// Clearing the instance also drops its validation report.
		if(i == null)
			setValidationReport(null);
		if(i != this.instance){
			// The old instance is cleared before the new one is set; errors while clearing are
			// ignored so the switch still happens.
			if(this.instance != null){
				try {
					DTSContainer ownedDTS = this.instance.getContainer();
					this.instance.clear();
					ownedDTS.clear();
					this.instance = null;
					getInstanceDocumentPane().refresh();
				} catch (Throwable e) {
					XMLTools.noopThrowableIgnored(e);
				}
			}
			// After a clean release this is null, so listeners see old value null; the event still
			// fires for null to null, since only equal non-null values are suppressed.
			XBRLInstance oldInstance2 = this.instance;
			this.instance = i;
			// Dimension processors are tied to the old DTS and are rebuilt lazily for the new one.
			xdtProc = null;
			xdtInfosetConsumer = null;
			getInstanceDocumentPane().refresh();
			DTSContainer dts = null;
			if(this.instance != null)
				dts = this.instance.getContainer();
			getLabelsProvider().setDTS(dts);
			getColorProvider().setDTS(dts);
			firePropertyChange("InstanceSet", oldInstance2, i);
		}
		// The title is updated even when the same instance is set again.
		updateTitle(appName, appNameShort);
	}
	
	@Override
	public SchemesProvider getSchemesProvider() {
		return null;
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
		// Built once per instance from getXDTProc; setInstance clears it.
		if(xdtInfosetConsumer != null)
			return xdtInfosetConsumer;
		xdtInfosetConsumer = new XDTInfosetConsumer(getXDTProc());
		return xdtInfosetConsumer;
	}

	@Override
	public XDTProcessor getXDTProc() throws LicenseVerificationException {
		// Cached per instance; if creation throws a validation exception the cache stays null and
		// the next call tries again.
		if(xdtProc != null)
			return xdtProc;
		try {
			xdtProc = XDTProcessor.create(getDTS());
		} catch (XBRLValidationException e) {
			xdtProc = null;
		}
		return xdtProc;
	}
	
	@Override
	public ReferencesPane getReferencesPane() {
		return null;
	}
	
	@Override
	public boolean isReferencesPaneVisible() {
		return false;
	}
	
	@Override
	public void showErrors(final XBRLValidationReport report) {
    	// Runs later on the event thread; the dialog is shown only when it is hidden and the
    	// report is non-empty, but "ValidationResultSet" is fired in every case, including null.
    	SwingUtilities.invokeLater(() -> {
			DlgValidationErrors dlgErrors = getDlgValReport();
			if(!dlgErrors.isVisible() && (report != null) && (!report.isEmpty())){
				dlgErrors.setReport(report);
				dlgErrors.setVisible(true);
			}
			firePropertyChange("ValidationResultSet", null, report);
		});
	}
	
	/**
	 * Plugin error reports are ignored by this viewer.
	 */
	@Override
	public void setExtraErrorsReport(XBRLValidationReport validationResultsFromPlugins) {
	}

	private DlgValidationErrors getDlgValReport() {
		if(dlgValReport  == null)
			dlgValReport = new DlgValidationErrors(getFrameForDialogs(), null);
		return dlgValReport;
	}

	@Override
	public XBRLValidationReport getValidationReport() {
		return validationReport;
	}

	public void setValidationReport(XBRLValidationReport validationReport) {
		this.validationReport = validationReport;
	}

	public void showNewLangsAddedMessage() {
		// Delegates to the labels provider.
		getLabelsProvider().showNewLangsAddedMessage();
	}
	
	@Override
	public boolean isInstancePaneVisible() {
		return true;
	}
	
	@Override
	public void setSelectedPane(Component component) {}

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

	public void setNegatedLabelsHonored(boolean negatedLabelsHonored){
		bHonorNegatedLabels = negatedLabelsHonored;
	}

	public void setUseGenericLabelsForRoles(boolean bUseGenericLabelsForRoles){
		this.bUseGenericLabelsForRoles = bUseGenericLabelsForRoles;
	}
	
	@Override
	public void setAddRef2006Selected(boolean bAddRef2006schema){
		bAddRef2006 = bAddRef2006schema;
	}

	public void setShowAllDimensions(boolean bShowAllDimensions){
		this.bShowAllDimensions = bShowAllDimensions;
	}

	private void setShowDefaultValues(boolean bShowDefaultValues){
		this.bShowDefaultValues = bShowDefaultValues;
	}
	
	private void setShowNamespaceDeclarations(boolean bShowNamespaceDeclarations){
		this.bShowNamespaceDeclarations = bShowNamespaceDeclarations;
	}
	
	private void setUseColorizedTaxonomies(boolean bUseColorizedTaxonomies){
		this.bUseColorizedTaxonomies = bUseColorizedTaxonomies;
	}

	private void colorsToProperties(){
		ColorProviderImpl.colorsToProperties(getProperties());
	}
	
	private void useGenericLabelsForRolesToProperties(){
		getProperties().setProperty("useGenericLabelsForRoles", (isUseGenericLabelsForRoles() ? "true" : "false"));		
	}

	@Override
	public boolean isUseGenericLabelsForRoles() {
		return bUseGenericLabelsForRoles;
	}
	
	@Override
	public void setSelectedRole(XBRLRoleType role) {		// Not needed...
	}

	private void showAllDimensionsToProperties(){
		getProperties().setProperty("showAllDimensions", (isShowAllDimensions() ? "true" : "false"));		
	}
	
	private void showDefaultValuesToProperties(){
		getProperties().setProperty("showDefaultValues", (isShowDefaultValues() ? "true" : "false"));		
	}

	private void showNamespaceDeclarationsToProperties(){
		getProperties().setProperty("showNamespaceDeclarations", (isShowNamespaceDeclarations() ? "true" : "false"));		
	}

	@Override
	public ColorProviderImplSerializable getPermanentColorProvider(){
		if(this.colorProvider2 == null)
			this.colorProvider2 = new ColorProviderImplSerializable();
		return colorProvider2;
	}
	
	@Override
	public boolean isUseColorizedTaxonomies(){
		return this.bUseColorizedTaxonomies;
	}

	private HasOtherDTSOptionsGUI getOtherDTSOptionsImplementor() {
		return otherDTSOptionsGUIImplementor;
	}
	
	@Override
	public boolean isAddRef2006Selected(){
		// The 2006 reference option is owned by the shared options implementor; these methods
		// delegate to it.
		return getOtherDTSOptionsImplementor().isAddRef2006Selected();
	}

	@Override
	public void addRef2006ToProperties(){
		getOtherDTSOptionsImplementor().addRef2006ToProperties();
	}

	@Override
	public DlgOtherDTSOptions getDlgOtherDTSOptions(){
		return getOtherDTSOptionsImplementor().getDlgOtherDTSOptions();
	}

	@Override
	public void propertiesToAdd2006Ref(){
		getOtherDTSOptionsImplementor().propertiesToAdd2006Ref();
	}

	private void propertiesToDefaultCellWidth() {
		// A missing or non-numeric value falls back to 120, e.g. "abc" gives 120.
		String aux =  getProperties().getProperty("defaultCellWidth", "120");
		int width = 120;
		try{
			width = Integer.parseInt(aux);
		}catch(NumberFormatException nfe){}
		setDefaultCellWidth(width);
	}

	@Override
	public String getApplicationName() {
		return appName;
	}
	
	@Override
	public String getApplicationNameShort() {
		return appNameShort;
	}

	public Level getDesiredLogLevel(){
		return Level.ERROR;	
	}

	@Override
	public JLogPanelInterface getJLogPanel() {
		return null;
	}

	public void documentStoredEvent(StorageEvent event) {
		// Status 0 means the store ran; without either stored container or instance the document
		// could not be converted and the event message is shown.
		if(event.getStatus() == 0){
			if((event.getPojoContainer() != null) || (event.getPojoInstance() != null))
				JOptionPane.showMessageDialog(getFrameForDialogs(), "Document stored into the XBRL Database", "Storage OK", JOptionPane.INFORMATION_MESSAGE);
			else
				JOptionPane.showMessageDialog(getFrameForDialogs(), "Document cannot be converted. Storage is not possible.\n" + event.getMessage(), "Storage ERROR", JOptionPane.ERROR_MESSAGE);
		}else{
			// On failure the exception is shown if present, otherwise a generic error.
			if(event.getException() != null)
				ExceptionDialog.showMessage(event.getException());
			else
				JOptionPane.showMessageDialog(getFrameForDialogs(), "Unknown error storing document into the database", "Storage error", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Builds properties for a new load only after valOptionsSync is released by the validation
	 * options dialog.
	 */
	@Override
	public Properties getDTSProperties() {
		return this.valOptionsSync.waitInitialized(new ValidationOptionsSync.IValidationOptionsSync<Properties>(){
			@Override
			public Properties run() {
				Properties props = new Properties();
				props.putAll(valOptions.getProperties());	// Clonamos para no modificar el original.
				// Processor properties are added after the options, so on a shared key the
				// processor value wins.
				props.putAll(getProcessorProperties());
				props = getNewDTSProperties(props);								// Si hay que agregar algo...
				// Facts used by the formula processor are retained for the loaded document.
				props.setProperty("http://www.reportingstandard.com/FormulaProcessor/RetainUsedFacts", "true");
				// Namespace declarations are removed unless the user chose to show them.
				props.setProperty("http://www.reportingstandard.com/properties/xml-remove-namespace-declarations", Boolean.toString(!isShowNamespaceDeclarations()));
				return props;
			}
		});
	}

	@Override
	public HasReceiveXBRLLoadingEvents getNextStep(NextStepOperation op, MostRecentFileMenuEntry avoidThisMRU) {
		// Both operations get the same handler type; any other operation gets null.
		switch(op){
		case OPENDTS:
			return new ClsReceiveLoadingEventsNormal(this, avoidThisMRU);
		case OPENINSTANCE:
			return new ClsReceiveLoadingEventsNormal(this, avoidThisMRU);
		}
		return null;
	}

	/**
	 * Loads the URIs and, when asked, moves the set to the top of the MRU list; if it is already
	 * first nothing changes.
	 */
	@Override
	public void openDTS(URI uris[], String name, HasReceiveXBRLLoadingEvents next, Properties dtsProperties, boolean bAddToMru) {
		loadURLs(uris, name, next, dtsProperties);
		if(!bAddToMru)
			return;
		MostRecentFileMenuEntry entry = new MostRecentFileMenuEntry(name, uris);
		if(getVMRU().size() > 0){
			MostRecentFileMenuEntry topEntry = getVMRU().get(0);
			if(topEntry.equals(entry))
				return;
			// A later copy of the entry is removed from the vector so addMRUToVectorAndGUI inserts
			// it at the front instead of returning early.
			if(getVMRU().size() > 1){
				for(int idx =1; idx < getVMRU().size(); idx++){
					if(getVMRU().get(idx).equals(entry)){
						getVMRU().remove(idx);
						break;
					}
				}
			}
		}
		addMRUToVectorAndGUI(entry);
	}

	@Override
	public int getDefaultCellWidth() {
		return defaultCellWidth;
	}

	private void setDefaultCellWidth(int defaultCellWidth) {
		this.defaultCellWidth = defaultCellWidth;
	}

	@Override
	public Properties getProcessorProperties() {
		return processorProperties;
	}

	private ReportVisibleTypes getReportVisibleTypes(){
		if(reportVisibleTypes == null)
			reportVisibleTypes = new ReportVisibleTypes(this);
		return reportVisibleTypes;
	}

	@Override
	public boolean isDimensionsActive() {
		return getReportVisibleTypes().isDimensionsActive();
	}

	@Override
	public boolean isTablesActive() {
		return getReportVisibleTypes().isTablesActive();
	}

	@Override
	public boolean isTraditionalActive() {
		return getReportVisibleTypes().isTraditionalActive();
	}
	
	private JMenuItem getReportVisibleTypesMenu(){
		return getReportVisibleTypes().getReportVisibleTypesMenu();
	}
	
	/**
	 * Installs the formula parameter resolver on the DTS; the flag makes a nested call during
	 * installation return at once.
	 */
	public void createAndRegisterFormulaParameterResolver(DTSContainer dts) {
		if(bCreatingFp)
			return;
		bCreatingFp = true;
		dts.installFormulaParameterResolver(getConfHandler().getFormulaParameterResolver(this));	/// Don't waste the configuration handler.
		bCreatingFp = false;
	}
	
	@Override
	public boolean isAutoCalculationSelected() {
		return false;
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
		if(this.largeTextField == null){
			this.largeTextField = new XBRLLargeTextField();
		}
		return this.largeTextField;
	}
	
	@Override
	public XBRLFactDimensionalSpaceViewerInterface getXBRLFactDimensionalSpaceEditor() {
		// The processor's dimensional spec setting picks the viewer; only one of the two viewer
		// objects is kept, and switching clears and drops the other.
		String mode = getProcessorProperties().getProperty("http://www.reportingstandard.com/properties/xdt-version");
		if("XDT_18_SEP_2006".equals(mode)){
			if(this.factDimensionalSpaceEditor2006 == null)
				this.factDimensionalSpaceEditor2006 = new XBRLFactDimensionalSpaceViewer2006(this, getTypedDimensionsController());
			if(this.factDimensionalSpaceEditor2009 != null){
				this.factDimensionalSpaceEditor2009.clear();
				this.factDimensionalSpaceEditor2009 = null;
			}
			return this.factDimensionalSpaceEditor2006;
		}else{
			// Every mode other than the first string shares the 2009 viewer.
			if(this.factDimensionalSpaceEditor2009 == null){
				if(this.factDimensionalSpaceEditor2006 != null){
					this.factDimensionalSpaceEditor2006.clear();
					this.factDimensionalSpaceEditor2006 = null;
				}				
				this.factDimensionalSpaceEditor2009 = new XBRLFactDimensionalSpaceViewer2009(this, getTypedDimensionsController());
			}
			if("XDT_7_SEP_2009".equals(mode)){
				return this.factDimensionalSpaceEditor2009;
			}
			
			if("XDT_25_JAN_2012".equals(mode)){
				return this.factDimensionalSpaceEditor2009;
			}
			return this.factDimensionalSpaceEditor2009;
		}
	}

	@Override
	public TypedDimensionsDomainController getTypedDimensionsController(){
		// Created once with the DTS current at that time and registered with InstanceExplorer for
		// its events.
		if(typedDimensionsDomainController == null){
			typedDimensionsDomainController = new TypedDimensionsDomainController(getDTS());
			InstanceExplorer.addInstanceExplorerListener(typedDimensionsDomainController);
		}
		return typedDimensionsDomainController;
	}

	@Override
	public JTextPane getHistoryTextPane() {
		if(textPane == null){
			// Read-only history text pane, created on first request.
			textPane = new JTextPane();
			textPane.setEditable(false);
			textPane.setText(null);
		}
		return textPane;
	}
	
	/**
	 * Exit sequence: save properties, dispose the frame, release the instance and its DTS, then
	 * run the base class's exit work.
	 */
	private static class ExitAction extends AbstractAction{
		private static final long serialVersionUID = 3103910611268866902L;
		InstanceViewer app = null;
		
		protected ExitAction(InstanceViewer app) {
			super(Messages.getString("InstanceViewer.exitMenuItem.text"));
			this.app = app;
			String key = Messages.getString("InstanceViewer.exitMenuItem.description");
			putValue(SHORT_DESCRIPTION, key);
			try {
				putValue(SMALL_ICON, new ImageIcon(new SvgImage(Thread.currentThread().getContextClassLoader().getResource("power.svg"), 16, 16).getImage()));
				putValue(LARGE_ICON_KEY, new ImageIcon(new SvgImage(Thread.currentThread().getContextClassLoader().getResource("power.svg"), 20, 20).getImage()));
			} catch (IOException e) {};
		}
        public void actionPerformed(ActionEvent ae) {
        	app.saveProperties();
        	app.getFrameForDialogs().dispose();
        	// Releasing through setInstance(null) clears the instance and its container before
        	// runAtExit.
        	app.setInstance(null);
        	app.runAtExit();
        }
	};

	
	/**
	 * Loading handler that moves a finished load into the window; on failure it drops the MRU
	 * entry and re-enables Open.
	 */
	private static class ClsReceiveLoadingEventsNormal extends ClsAbstracrReceiveLoadingEvents{

		private ClsReceiveLoadingEventsNormal(InstanceViewer theInstance, MostRecentFileMenuEntry mru) {
			super(theInstance, mru);
		}
		
		/**
		 * Success runs three event-thread steps in order and waits for each: show the transfer
		 * message, install the instance, hide the bar.
		 */
		public void loadingFinished(final LoadDTSInThread ldThread, final LoadingStatus status) {
			if(status == LoadingStatus.LOADING_RESULT_SUCCESS){
				final DTSLoadingBar lb = theInstance.getLoadingBar();
				Runnable doUpdate = new Runnable(){
					public void run(){
						lb.hideStopButton();
						lb.setVisible(true);
						lb.setMessage(Messages.getString("DTSLoadingBar.TransferDTStoGUI.text"), "DTSLoadingBar.TransferDTStoGUI.toolTipText");
					}
				};
				if(SwingUtilities.isEventDispatchThread())
					doUpdate.run();
				else{
					try {
						SwingUtilities.invokeAndWait(doUpdate);
					} catch (InvocationTargetException e) {
						ExceptionDialog.showMessage(e);
					} catch (InterruptedException e) {
						ExceptionDialog.showMessage(e);
					}
				}
				Runnable doUpdate2 = new Runnable(){
					@Override
					public void run() {
						XBRLInstance instance = null;
						XBRLValidationReport report = null;
						// No DTS means nothing was loaded, and setInstance(null) below clears the
						// window.
						if(ldThread.getDts() != null){
							try{
								XBRLDocument doc = ldThread.getDoc();
								report = ldThread.getValidationReport();
								// A report with exceptions throws here, which sends control to the
								// catch below and drops the load.
								report.throwExceptions();
								theInstance.setValidationReport(report);
								// Only an instance document can be shown; any other document type
								// gives an error and leaves the instance null.
								if(doc instanceof XBRLInstance){
									instance = (XBRLInstance) ldThread.getDoc();	
									// The loader is released once its instance has been taken.
									theInstance.ldThread = null;
								}else{	
									lb.setVisible(false);
									JOptionPane.showMessageDialog(theInstance.getFrameForDialogs(), Messages.getString("InstanceViewer.loadedReportIsNotInstanceError"), Messages.getString("InstanceViewer.loadedReportIsNotInstanceErrorTitle"), JOptionPane.ERROR_MESSAGE);
								}
							}catch(XBRLValidationException e){
								lb.setVisible(false);
								// A document that fails validation loses its MRU entry and the
								// errors are shown.
								removeMRU();
								theInstance.showErrors(report);
								report = null;
								instance = null;
							}
						}
						// Called even with a null instance, so a failed load still clears the
						// window and fires "InstanceSet".
						theInstance.setInstance(instance);			// Instance notification all over.
						// Reverses the disableOpen that loadURLs did at the start of the load.
						theInstance.enableOpen();
						// A loaded instance with exceptions, inconsistencies or assertion results
						// opens the error dialog.
						if((report != null) && ((report.getExceptionsCount() != 0) || (report.getInconsistenciesCount() != 0) || (report.assertionResultsAvailable()))){
							lb.setVisible(false);
							theInstance.showErrors(report);
						}
						lb.setVisible(false);
						postProcess();
					}
				};
				if(SwingUtilities.isEventDispatchThread())
					doUpdate2.run();
				else{
					try {
						SwingUtilities.invokeAndWait(doUpdate2);
					} catch (InvocationTargetException e) {
						ExceptionDialog.showMessage(e);
					} catch (InterruptedException e) {
						ExceptionDialog.showMessage(e);
					}
				}
				// Hides the bar again in case an earlier step left it visible.
				Runnable doUpdate3 = new Runnable(){
					public void run(){
						lb.setVisible(false);
					}
				};
				if(SwingUtilities.isEventDispatchThread())
					doUpdate3.run();
				else{
					try {
						SwingUtilities.invokeAndWait(doUpdate3);
					} catch (InvocationTargetException e) {
						ExceptionDialog.showMessage(e);
					} catch (InterruptedException e) {
						ExceptionDialog.showMessage(e);
					}
				}
			}else{
				// A failed load removes its MRU entry, except when the status says the load may
				// have been interrupted.
				if(status != LoadingStatus.LOADING_RESULT_ERROR_MAYBE_INTERRUPTED)
					removeMRU();
				theInstance.enableOpen();
				postProcess();
			}
		}
	}
	
	/**
	 * Common state for loading handlers: the window to update and the MRU entry to drop when a
	 * load fails.
	 */
	private static abstract class ClsAbstracrReceiveLoadingEvents implements HasReceiveXBRLLoadingEvents {
		protected InstanceViewer theInstance;
		protected MostRecentFileMenuEntry mru;
		
		public ClsAbstracrReceiveLoadingEvents(InstanceViewer theInstance, MostRecentFileMenuEntry mru) {
			super();
			this.theInstance = theInstance;
			this.mru = mru;
		}

		/**
		 * Hook run after every finished load; does nothing here.
		 */
		void postProcess() {}

		/**
		 * A null entry, as from an unnamed open, leaves the list untouched.
		 */
		void removeMRU() {
			if(this.mru == null)
				return;
			theInstance.getVMRU().remove(mru);
			theInstance.removeMRUFromGUI(mru);
		}

		/**
		 * Re-fires a new DTS as "DTSCREATED" on the window so listeners learn of it before loading
		 * ends.
		 */
		public void dtsCreated(DTSContainer dts){
			theInstance.firePropertyChange("DTSCREATED", null, dts);
		}

	}
	
	/**
	 * Reloads an MRU entry and moves it to the top of the list.
	 */
	private class LoadMRUActionListener implements ActionListener{
		private MostRecentFileMenuEntry mru = null;
		
		public LoadMRUActionListener(MostRecentFileMenuEntry mru) {
			super();
			this.mru = mru;
		}

		@Override
		public void actionPerformed(ActionEvent ae) {
			URI urls[] = mru.getURIs();
			// An entry whose stored path cannot give URIs is reported and removed from the list
			// and menu.
			if(urls == null){
				JOptionPane.showMessageDialog(getFrameForDialogs(), "Invalid format in the menu item.\nLoad the DTS Files with the Open menus.", "Error", JOptionPane.ERROR_MESSAGE);
				getVMRU().remove(mru);
				removeMRUFromGUI(mru);
				return;
			}
			// The handler holds the entry, so a failed load removes it again.
			loadURLs(urls, mru.getName(), new ClsReceiveLoadingEventsNormal(InstanceViewer.this, mru), getDTSProperties());
			// Removing then re-adding moves the entry to the front of the list and the menu.
			getVMRU().remove(mru);
			removeMRUFromGUI(mru);
			addMRUToVectorAndGUI(mru);
		}

		/**
		 * Combines the application's DTS properties with the compose dialog's defaults for the
		 * current database explorer.
		 */
		private Properties getDTSProperties() {
			Properties dtsProperties = InstanceViewer.this.getDTSProperties();
			ComposeDTS dlgComposeDTS = new ComposeDTS(InstanceViewer.this.getFrameForDialogs());
			dlgComposeDTS.setDbExp(InstanceViewer.this.getDatabaseDocumentExplorer(null));
			return dlgComposeDTS.getDTSProperties(dtsProperties);
		}
		
	};
	
	@Override
	public boolean isAutomaticValidationMode() {
		return false;
	}
	
	@Override
	public MapeableDataSource getHasAddMapDataSource(URI uri){
		ExcelDataSource dataSource = new ExcelDataSource();
		dataSource.setConfigFile(uri);
		return dataSource;
	}
	
	@Override
	public Action getCreateInstanceAction() {
		return null;
	}
	@Override
	public XBRLAssertionResult getUserSelectedAssertionResult() {
		return null;
	}
	@Override
	public XBRLInconsistency getUserSelectedInconsistency() {
		return null;
	}
	@Override
	public XBRLFact getUserSelectedSearchFact() {
		return null;
	}
	private javax.swing.JSplitPane getSplitPane() {
		if (this.splitPane == null) {
			this.splitPane = new javax.swing.JSplitPane();
			// The divider position is restored from properties, 370 pixels by default.
			String aux = getProperties().getProperty(SPLIT1_DIVIDERLOCATION_PROPERTY, "370");
			this.splitPane.setOrientation(javax.swing.JSplitPane.VERTICAL_SPLIT);
			this.splitPane.setDividerLocation(Integer.valueOf(aux));
			// Weight 1.0 gives all extra height to the top instance pane; the text field keeps its
			// size.
			this.splitPane.setResizeWeight(1.0D);
			this.splitPane.setOneTouchExpandable(true);
			this.splitPane.setLeftComponent(this.getInstanceDocumentPane());
			this.splitPane.setRightComponent(this.getLargeTextField());
			// Each divider move is stored so the next start restores it.
			splitPane.addPropertyChangeListener(JSplitPane.DIVIDER_LOCATION_PROPERTY, new PropertyChangeListener(){
				public void propertyChange(PropertyChangeEvent ae){
					getProperties().setProperty(SPLIT1_DIVIDERLOCATION_PROPERTY, String.valueOf(((Integer) ae.getNewValue()).intValue()));					
				}
			});
		}
		return this.splitPane;
	}
	private JMenuItem getMntmValidation() {
		if (mntmValidation == null) {
			mntmValidation = new JMenuItem(Messages.getString("InstanceViewer.mntmValidation.text"));
			mntmValidation.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// With nothing loaded the user is told there is nothing to validate.
					if(instance == null)
						JOptionPane.showMessageDialog(getFrameForDialogs(), Messages.getString("InstanceViewer.validationMenuItem.nothingToValidate"), Messages.getString("InstanceViewer.validationMenuItem.validationResult"), JOptionPane.INFORMATION_MESSAGE);
					else{
						XBRLValidationReport report = getValidationReport();
						// With no exceptions, inconsistencies or assertion results the report
						// counts as passed; otherwise it is shown through showErrors.
						if((report.getExceptionsCount() == 0) && (report.getInconsistenciesCount() == 0) && ( ! report.assertionResultsAvailable()))
							JOptionPane.showMessageDialog(getFrameForDialogs(), Messages.getString("InstanceViewer.validationMenuItem.validationOK"), Messages.getString("InstanceViewer.validationMenuItem.validationResult"), JOptionPane.INFORMATION_MESSAGE);
						else
							showErrors(report);
					}
				}
			});
		}
		return mntmValidation;
	}
	private Component getHorizontalGlue() {
		if (horizontalGlue == null) {
			horizontalGlue = Box.createHorizontalGlue();
		}
		return horizontalGlue;
	}
	
	@Override
	public Image getApplicationImage(){
		// Uses the static image kept by SplashBase.
		return SplashBase.getApplicationImageStatic();
	}
}

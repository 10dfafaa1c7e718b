/*
 * Runs a Swing editor frame for two kinds of XBRL configuration: loader configurations, whose
 * events (facet filters) route instance facts to drivers, and mapper templates, whose facts are
 * filled from CSV, Excel or other data sources to generate a new instance. Opening or creating
 * either engine switches off every other new/open menu item, and only Clear resets loaderEngine,
 * mapperEngine, instance and currentDTS and turns those items back on. The events tree, the DTS
 * combo box and the lower editor panel all read that shared state, and the tree is rebuilt through
 * EventsListModel after each change. Window geometry and the language list live in appProps, which
 * is loaded from and saved to a per-user properties file. Startup goes from main through a Splash
 * whose callbacks construct the frame on the event dispatch thread.
 */
package com.rs.xbrl.mapper.gui;

import com.elbeno.xbrl.dataloader.Loader;
import com.elbeno.xbrl.dataloader.LoaderConfigurationFileException;
import com.elbeno.xbrl.dataloader.LoaderContext;
import com.elbeno.xbrl.dataloader.LoaderEngine;
import com.elbeno.xbrl.dataloader.LoaderException;
import com.elbeno.xbrl.dataloader.XBRLLoaderInterface;
import com.elbeno.xbrl.dts.SchemesProvider;
import com.elbeno.xbrl.gui.basic.AppContext;
import com.elbeno.xbrl.gui.basic.ExceptionDialog;
import com.elbeno.xbrl.gui.basic.MainWindowTools;
import com.elbeno.xbrl.mapper.MapConfigurationFileException;
import com.elbeno.xbrl.mapper.MapEngine;
import com.elbeno.xbrl.mapper.MapException;
import com.elbeno.xbrl.mapper.Mapper;
import com.elbeno.xbrl.mapper.filters.XBRLFacetFilter;
import com.elbeno.xbrl.mapper.instance.MapperContext;
import com.elbeno.xbrl.mapper.instance.MapperFact;
import com.elbeno.xbrl.mapper.source.CSVDataSource;
import com.elbeno.xbrl.mapper.source.ExcelDataSource;
import com.elbeno.xbrl.mapper.source.XBRLDataSource;
import com.elbeno.xbrl.mapper.util.HasReceiveMappingLoadingEvents;
import com.elbeno.xbrl.mapper.util.LoadMapperInThread;
import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.XBRLCoreProcessor;
import com.elbeno.xbrl.om.XBRLDocument;
import com.elbeno.xbrl.om.XBRLValidationReport;
import com.elbeno.xbrl.om.errors.DTSDiscoveryException;
import com.elbeno.xbrl.om.errors.XBRLInconsistentDTSException;
import com.elbeno.xbrl.om.errors.XBRLSerializationException;
import com.elbeno.xbrl.om.errors.XBRLValidationException;
import com.elbeno.xbrl.om.instance.XBRLContext;
import com.elbeno.xbrl.om.instance.XBRLEntity;
import com.elbeno.xbrl.om.instance.XBRLInstance;
import com.elbeno.xbrl.om.instance.XBRLPeriod;
import com.elbeno.xbrl.om.instance.XBRLUnit;
import com.elbeno.xbrl.om.taxonomy.XBRLRoleType;
import com.elbeno.xbrl.om.taxonomy.XBRLTuple;
import com.elbeno.xbrl.om.taxonomy.XMLElementDefinition;
import com.elbeno.xbrl.om.xdt.XDTProcessor;
import com.elbeno.xbrl.tools.excel.ExcelSheetPointFactory;
import com.elbeno.xbrl.uitools.ComposeDTS;
import com.elbeno.xbrl.uitools.DTSLoadingBar;
import com.elbeno.xbrl.uitools.DlgProxySettings;
import com.elbeno.xbrl.uitools.DlgValidationErrors;
import com.elbeno.xbrl.uitools.HasProxyGUI;
import com.elbeno.xbrl.uitools.ProxyGUIImplementor;
import com.elbeno.xbrl.uitools.RSStaticGUITools;
import com.elbeno.xbrl.uitools.Splash;
import com.elbeno.xbrl.uitools.TCPopupEventQueue;
import com.elbeno.xbrl.util.PropertyTools;
import com.elbeno.xbrl.util.ProxyConfigurationManager;
import com.elbeno.xbrl.util.RSStaticAndUser;
import com.elbeno.xbrl.util.URITools;
import com.elbeno.xbrl.util.XMLTools;
import com.elbeno.xbrl.util.workbooks.InvalidSheetPointException;
import com.rs.lic.LicenseErrorDialog;
import com.rs.lic.LicenseVerificationException;
import com.rs.xbrl.common.gui.AboutDialog;
import com.rs.xbrl.common.gui.CalculationPane;
import com.rs.xbrl.common.gui.ColorProvider;
import com.rs.xbrl.common.gui.ColorProviderImpl;
import com.rs.xbrl.common.gui.ColorProviderImplSerializable;
import com.rs.xbrl.common.gui.ConceptDataPanelInterface;
import com.rs.xbrl.common.gui.ConceptResourceInstanceListInterface;
import com.rs.xbrl.common.gui.DimensionsPane;
import com.rs.xbrl.common.gui.DlgLanguages;
import com.rs.xbrl.common.gui.InstanceDocumentPane;
import com.rs.xbrl.common.gui.LabelsPaneInterface;
import com.rs.xbrl.common.gui.LabelsProviderImpl;
import com.rs.xbrl.common.gui.LabelsProviderUI;
import com.rs.xbrl.common.gui.LicenseAction;
import com.rs.xbrl.common.gui.LocalConceptDataPanel;
import com.rs.xbrl.common.gui.LocalConceptResourceInstanceListPanel;
import com.rs.xbrl.common.gui.LocalLabelsDataPanel;
import com.rs.xbrl.common.gui.PaneDataProvider;
import com.rs.xbrl.common.gui.PresentationPane;
import com.rs.xbrl.common.gui.ReferencesPane;
import com.rs.xbrl.common.gui.TabbedPane;
import com.rs.xbrl.common.gui.TuplePane;
import com.rs.xbrl.common.gui.jung.SvgImage;
import com.rs.xbrl.mapper.filters.gui.FactsGuiGenerator;
import com.rs.xbrl.mapper.filters.gui.FilterExpressionBuilder;
import com.rs.xbrl.mapper.filters.gui.FilterExpressionSyntaxException;
import com.rs.xbrl.mapper.filters.gui.FilterGuiGenerator;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.Authenticator;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ExecutionException;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;
import javax.xml.namespace.QName;
import javax.xml.transform.stream.StreamSource;

import net.sf.saxon.s9api.SaxonApiException;

import org.apache.poi.ss.usermodel.Workbook;

/**
 * 
 * The Mapper Editor application.
 * <p>
 * Used to create/edit the XBRL translation meta file that can be used either to parse an instance file or generate one.
 * <p>
 *
 */
public final class MapperEditor extends JFrame implements PaneDataProvider, EventsViewer, HasProxyGUI, AboutDialog.HasAboutDialogImage{

	private static final long serialVersionUID = 8349988002358275992L;

	/**
	 * The application menu bar.
	 * 
	 */
	private JMenuBar jJMenuBar = null;

	/**
	 * The application menu.
	 * 
	 */
	private JMenu jMenu = null;
	/**
	 * The open loader menu item.
	 * 
	 */
	private JMenuItem jOpenLoaderMenuItem = null;
	
	
	/**
	 * Filled with two fixed language codes at the end of initialize; the languages the user
	 * chooses are kept separately in vLangs.
	 */
	private Vector<String> languageOrder = null;
	
	/**
	 * The menu exit item.
	 * 
	 */
	private JMenuItem jMenuExit = null;
	/**
	 * The main split pane.
	 * 
	 */
	private JSplitPane jSplitPane = null;
	/**
	 * The bottom panel scroll pane.
	 * 
	 */
	private JScrollPane jScrollPane1 = null;
	/**
	 * The concrete implementation of the filter GUI component
	 * 
	 */
	private JComponent jFilterComponent = null;

	/**
	 * The concrete implementation of the mapper fact GUI component.
	 * 
	 */
	private JComponent jFactComponent = null;

	/**
	 * The filter GUI generator.
	 * 
	 */
	private FilterGuiGenerator filterGuiGenerator = new FilterGuiGenerator();

	/**
	 * The facts GUI generator.
	 * 
	 */
	private FactsGuiGenerator factsGuiGenerator = new FactsGuiGenerator();

	/**
	 * The save loader menu item.
	 * 
	 */
	private JMenuItem jMenuLoaderSave = null;
	/**
	 * The save mapper menu item.
	 * 
	 */
	private JMenuItem jMenuMapperSave = null;
	/**
	 * The top-left vertical splitter that contains the events list in the left panel and the instance document in the right panel.
	 * 
	 */
	private JSplitPane jSplitPane1 = null;

	/**
	 * Scroll pane that has the events view in it.
	 * 
	 */
	private JScrollPane jScrollPane2 = null;

	/**
	 * The events view.
	 * 
	 */
	private JTree jTreeEvents = null;

	/**
	 * The left-bottom panel.
	 * 
	 */
	private JPanel jPanel = null;

	/**
	 * The left top panel that contains the list of events.
	 * 
	 */
	private JPanel jPanel1 = null;

	/**
	 * Events title label.
	 * 
	 */
	private JLabel jLabel = null;

	/**
	 * The label that identifies the selected target.
	 * 
	 */
	private JLabel jLabel1 = null;

	/**
	 * The properties panel for the loader's target.
	 * 
	 */
	private JPanel jPanel2 = null;

	/**
	 * The identifier label.
	 * 
	 */
	private JLabel jLabel2 = null;

	/**
	 * The text field that contains the target id value.
	 * 
	 */
	private JTextField jTextField = null;

	/**
	 * The driver label.
	 * 
	 */
	private JLabel jLabel3 = null;

	/**
	 * The config label.
	 * 
	 */
	private JLabel jLabel4 = null;

	/**
	 * The text field that contains the configuration file name.
	 * 
	 */
	private JTextField jTextField1 = null;

	/**
	 * The current open loader engine.
	 * 
	 */
	private LoaderEngine loaderEngine = null;

	/**
	 * The current open mapper engine.
	 * 
	 */
	private MapEngine mapperEngine = null;
	/**
	 * The panel that contains the lower groups of the editor.
	 * 
	 */
	private JPanel jPanel3 = null;

	/**
	 * The main editor panel.
	 * 
	 */
	private JPanel jPanel4 = null;

	/**
	 * The tool bar that contains the DTS selection combo box.
	 * 
	 */
	private JToolBar jJToolBarBar = null;

	/**
	 * The DTS label.
	 * 
	 */
	private JLabel jLabel5 = null;
	/**
	 * The DTS selection combo box.
	 * 
	 */
	private JComboBox<String> jComboBoxDTSs = null;

	/**
	 * The panel that contains the DTS combo box.
	 * 
	 */
	private JPanel jPanel5 = null;

	/**
	 * The instance viewer (both input and output)
	 * 
	 */
	private InstanceDocumentViewer instanceViewer = null;
	
	/**
	 * The current active DTS.
	 * 
	 */
	private DTSContainer currentDTS = null;
	
	/**
	 * The main events pop up menu.
	 * 
	 */
	private JPopupMenu jPopupMEvents = null;

	/**
	 * A map from facet filter to popup menu.
	 * 
	 */
	private Hashtable<XBRLFacetFilter, JPopupMenu> htMenuNewEvent = new Hashtable<XBRLFacetFilter, JPopupMenu>();
	
	/**
	 * The create new event menu item. Displays the new event dialog.
	 * 
	 */
	private JMenuItem jMenuNewEvent = null;

	/**
	 * The new event dialog.
	 * 
	 */
	private EventDialog eventDialog = null;

	/**
	 * The target driver for the selected event.
	 * 
	 */
	private JTextField jTextDriver = null;

	/**
	 * The menu item to open a XBRL instance file.
	 * 
	 */
	private JMenuItem jMenuOpenInstance = null;

	/**
	 * The menu item to clear all items in the app frame.
	 * 
	 */
	private JMenuItem jMenuClear = null;
	
	/**
	 * The menu item to test the loader
	 * 
	 */
	private JMenuItem jMenuTestLoader = null;
	
	/**
	 * The loaded XBRL instance document.
	 * 
	 */
	private XBRLInstance instance = null;
	
	

	/**
	 * The Options menu.
	 * 
	 */
	private JMenu jOptionsMenu = null;

	/**
	 * The language selector item.
	 * 
	 */
	private JMenuItem jLangsMenuItem = null;

	/**
	 * The language to load vector.
	 * 
	 */
	private Vector<String> vLangs = new Vector<String>();

	/**
	 * The application properties.
	 * 
	 */
	private Properties appProps = new Properties();

	/**
	 * The name of the properties file for this app.
	 * 
	 */
	private static String propertiesFileName = "LoaderEditor.properties";

	/**
	 * The menu item to create a new loader configuration file.
	 * 
	 */
	private JMenuItem jNewLoaderEngineMenuItem = null;

	/**
	 * The Wizard dialog to compose a new loader configuration.
	 * 
	 */
	private ComposeLoader jNewLoaderWizardDialog = null;
	/**
	 * The menu item for label preferences.
	 * 
	 */
	private JMenuItem jLabelsMenuItem = null;
	/**
	 * The label provider.
	 * 
	 */
	private LabelsProviderImpl labelsProvider = null;
	/**
	 * The menu item for open a mapper configuration file.
	 * 
	 */
	private JMenuItem jOpenMapperEngineMenuItem = null;
	/**
	 * The menu item for new mapper configuration file.
	 * 
	 */
	private JMenuItem jNewMapperEngineMenuItem = null;
	/**
	 * The menu that contains the loader related items.
	 * 
	 */
	private JMenu jLoaderMenu = null;
	/**
	 * The menu that contains the mapper related items.
	 * 
	 */
	private JMenu jMapperMenu = null;
	/**
	 * The menu item to obtain the data using the mapper.
	 * 
	 */
	private JMenuItem jOpenDataMenuItem = null;
	/**
	 * The menu item to transform the data into an XBRL file.
	 * 
	 */
	private JMenuItem jTestDataMenuItem = null;

	/**
	 * These three panels are static, so every MapperEditor in the JVM hands out the same objects
	 * through getConceptsPanel, getLabelPane and getDTSPanel.
	 */
	static private LocalConceptDataPanel cdp = new LocalConceptDataPanel();
	/**
	 * Returned by getLabelPane; isLabelsPaneVisible still answers false for this frame.
	 */
	static private LocalLabelsDataPanel llp = new LocalLabelsDataPanel();
	/**
	 * Returned by getDTSPanel to components that ask this frame, as PaneDataProvider, for the DTS
	 * resource list.
	 */
	static private LocalConceptResourceInstanceListPanel cli = new LocalConceptResourceInstanceListPanel();
	/**
	 * Rows returned by the Obtain Data dialog, or null until that dialog closes with status 0.
	 * Test mapper passes it unchanged to generateInstance, and the Edit config button refuses to
	 * open unless it is non-null and non-empty.
	 */
	private Object [] data = null;
	/**
	 * The menu item for a new mapper engine from a DTS.
	 * 
	 */
	private JMenuItem jNewMapperEngineFromDTSMenuItem = null;
	/**
	 * The menu item to run the loader configuration.
	 * 
	 */
	private JMenuItem jMenuRunLoader = null;
	/**
	 * The color provider.
	 * 
	 */
	private ColorProvider cp;
	/**
	 * Property to store the main window state.
	 * 
	 */
	private static final String WINDOW_STATE_PROPERTY = "WindowState";
	/**
	 * Property to store the main window position
	 * 
	 */
	private static final String MAINWINDOW_X_PROPERTY = "MainWndX";
	/**
	 * Property to store the main window position
	 * 
	 */
	private static final String MAINWINDOW_Y_PROPERTY = "MainWndY";
	/**
	 * Property to store the main window size
	 * 
	 */
	private static final String MAINWINDOW_W_PROPERTY = "MainWndW";
	/**
	 * Property to store the main window size
	 * 
	 */
	private static final String MAINWINDOW_H_PROPERTY = "MainWndH";
	
	/**
	 * The edit configuration button.
	 * 
	 */
	private JButton btnEditConfig = null;

	/**
	 * The Configuration dialog for CSV sources.
	 * 
	 */
	private CSVMapConfigDialog csvConfigDialog = null;
	/**
	 * The root help menu.
	 * 
	 */
	private JMenu helpMenu = null;
	/**
	 * Item on the root help menu.
	 * 
	 */
	private JMenuItem aboutMenuItem = null;
	/**
	 * The about dialog for the app.
	 * 
	 */
	private AboutDialog aboutDialog = null;

	/**
	 * The MS Excel Sheet configuration dialog for Excel map files.
	 * 
	 */
	private ExcelDataSourceDialog excelConfigDialog = null;

	/**
	 * The item for a cancellable license dialog.
	 * 
	 */
	private JMenuItem jLicenseMenuItem = null;

	/**
	 * Auto serializable color provider.
	 * 
	 */
	private ColorProviderImplSerializable colorProvider2 = null;

	/**
	 * The SVG resource for the application image.
	 * 
	 */
	private static String applicationImageSVGResource = "mapperEditorIcon.svg";
	
	/**
	 * The application image.
	 * 
	 */
	private static Image applicationImage = null;

	/**
	 * The proxy GUI implementor for the current application.
	 * 
	 */
	private ProxyGUIImplementor pxGUI = null;
	
	/**
	 * The add tuples menu item.
	 * 
	 */
	private JMenuItem jAddTuples;
	
	/**
	 * The add tuples dialog.
	 * 
	 */
	DlgTupleToMapper dlgTupleToMapper = null;
	
	
	/**
	 * This is the default constructor
	 */
	private MapperEditor() {
		// Order matters: the frame registers itself with AppContext, then properties are loaded,
		// then the proxy is set up and the Authenticator installed, and only then does initialize
		// read window position and size from the loaded properties.
		super();
		AppContext.setApplication(this);
		loadProperties();
		getProxyGUIImplementor().configureJavaProxy();
		// Installing the Authenticator process-wide lets any later URL connection, such as DTS
		// discovery, ask the proxy GUI for credentials.
		Authenticator.setDefault(getAuthenticator());
		initialize();
	}

	/**
	 * Answer the Authenticator to use for the application.
	 * 
	 * @return Authenticator
	 */
	public Authenticator getAuthenticator() {
		// Each proxy getter goes through getProxyGUIImplementor, so the implementor is built on
		// first use even when that use is in the constructor.
		return getProxyGUIImplementor().getAuthenticator();
	}

	/**
	 * Answer the Proxy Settings dialog box.
	 * 
	 * @return DlgProxySettings
	 */
	public DlgProxySettings getDlgProxySettings() {
		return getProxyGUIImplementor().getDlgProxySettings();
	}

	/**
	 * Answer the proxy configuration manager for the application.
	 * 
	 * @return ProxyConfigurationManager
	 */
	public ProxyConfigurationManager getProxyConfigurationManager() {
		return getProxyGUIImplementor().getProxyConfigurationManager();
	}

	/**
	 * Answer the proxy gui implementor
	 * 
	 * @return ProxyGUIImplementor
	 */
	private ProxyGUIImplementor getProxyGUIImplementor() {
		// Created lazily with this frame as owner; later calls return the same instance, so proxy
		// settings and the Authenticator share one state.
		if (pxGUI == null) {
			pxGUI = new ProxyGUIImplementor(this);
		}
		return pxGUI;
	}

	/**
	 * This method initializes this frame window
	 */
	private void initialize() {
		// Starts at (0,0) and is replaced only when both MainWndX and MainWndY exist; the
		// listeners below store them with String.valueOf on a double, for example "120.0", which
		// Double.valueOf reads back.
		Point pXY = new Point(0, 0);

		String x = getProperties().getProperty(MAINWINDOW_X_PROPERTY);
		String y = getProperties().getProperty(MAINWINDOW_Y_PROPERTY);
		if ((x != null) && (y != null)) {
			pXY.setLocation(Double.valueOf(x), Double.valueOf(y));
		}

		// Default size 711 by 437 applies unless both MainWndW and MainWndH are present; one of
		// the two on its own is ignored.
		Dimension pWH = new Dimension(711, 437);
		String w = getProperties().getProperty(MAINWINDOW_W_PROPERTY);
		String h = getProperties().getProperty(MAINWINDOW_H_PROPERTY);
		if ((w != null) && (h != null)) {
			pWH.setSize(Double.valueOf(w), Double.valueOf(h));
		}

		// checkVisible adjusts the stored point so a position saved with a screen layout that no
		// longer exists still leaves the frame reachable.
		setLocation(MainWindowTools.checkVisible(pXY));
		setSize(pWH);
		// Renders the SVG icon at eight sizes from 16 to 512 pixels; any size that throws
		// IOException is left out, so the list handed to setIconImages may be shorter or empty.
		List<Image> images = new ArrayList<>();
		ClassLoader loader = this.getClass().getClassLoader();
		URL url = loader.getResource(applicationImageSVGResource);
		int [] sizes = new int[] {16, 24, 32, 48, 64, 128, 256, 512};
		for (int size : sizes) {
			try {
				images.add(new SvgImage(url, size, size).getImage());
			} catch (IOException e) {
				// Just don't add that size image
			}
		}
		setIconImages(images);
		// The content pane and menu bar getters build the whole component tree lazily on this
		// first call.
		setContentPane(getJPanel4());
		setJMenuBar(getJJMenuBar());
		setTitle("Mapper Editor");
		// Saving on windowClosing writes out the geometry the move and resize listeners have kept
		// up to date, together with the language keys.
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				saveProperties();
			}

		});
		// Records the extended state (normal, iconified, maximized) in the properties each time it
		// changes, so it is saved with the rest on close.
		addWindowStateListener(new WindowAdapter() {
			@Override
			public void windowStateChanged(WindowEvent e) {
				getProperties().setProperty(WINDOW_STATE_PROPERTY, String.valueOf(getExtendedState()));
			}

		});
		// Keeps the four geometry properties equal to the frame's current location and size;
		// nothing is written to disk here, only in memory until saveProperties runs.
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
			}

		});

		// Replaced wholesale on each initialize call; the order here is en before es.
		languageOrder = new Vector<String>();
		languageOrder.add("en");
		languageOrder.add("es");

	}

	/**
	 * Create default settings.
	 */
	private void createDefaultProperties() {
		// langsToProperties goes through getLangs, which fills vLangs with defaults when empty;
		// with a default locale of es_ES this yields lang0=en, lang1=es, lang2=es-ES and nLangs=3,
		// which are then written to the user file.
		langsToProperties();
		//
		// Now save the new properties
		//
		saveProperties();
	}

	/**
	 * Move language properties to vector.
	 */
	private void propertiesToLangs() {
		// With no nLangs key vLangs is left as it is, so getLangs later falls back to its
		// defaults. With nLangs=2 the vector is sized to 2 and filled from lang0 and lang1; a
		// missing langN key leaves a null entry, and a non-numeric nLangs makes Integer.valueOf
		// throw NumberFormatException.
		String sSize = getProperties().getProperty("nLangs");
		if (sSize == null) {
			return;
		}
		int nLenght = Integer.valueOf(sSize);
		vLangs.setSize(nLenght);
		for (int i = 0; i < nLenght; i++) {
			String sKey = "lang" + i;
			String sValue = getProperties().getProperty(sKey);
			vLangs.set(i, sValue);
		}
	}

	/**
	 * Load properties from the user properties file
	 * {@link #propertiesFileName propertiesFileName}.
	 * <p>
	 * Property files found in older locations are moved to the user location.
	 * If the properties file does not exist or cannot be read, a default
	 * properties file is created.
	 */
	private void loadProperties() {
		// The properties file name is resolved to a per-user location by RSStaticAndUser; the
		// plain propertiesFileName is also checked relative to the working directory for older
		// layouts.
		FileInputStream fisProps = null;
		String propName = RSStaticAndUser.getUserPropertiesFileName(propertiesFileName);

		//
		// Step 1 -- Read the file from the user location
		//
		try {
			// Step 1 succeeds only when the user-location file already exists.
			fisProps = new FileInputStream(propName);
			// When successful try to delete any old property file
			File fPropFile = new File(propertiesFileName);
			if (fPropFile.exists()) {
				fPropFile.delete();
			}
		} 
		catch (FileNotFoundException e) {
			//
			// If no property file exists in the user location then check if
			// there is a property file name
			// without the full local path and rename it to the new file format.
			//
			File fPropFileOldStatic = new File(propertiesFileName);
			File fPropFileNew = new File(propName);

			if (fPropFileOldStatic.exists()) {
				// The target directory has to exist before renameTo, because renameTo does not
				// create parent directories and answers false instead.
				RSStaticAndUser.createRSPropertiesDir();
				fPropFileOldStatic.renameTo(fPropFileNew);
			} else {
				File fPropFileVOLD = new File(
						System.getProperty("user.home") + File.separator + "ReportingStandardXBRLTools"
								+ File.separator + propertiesFileName
				);

				// updateAllProperityFilesToNewLocation receives the legacy folder and the new
				// folder, so every property file there moves, not only this application's.
				if (fPropFileVOLD.exists()) {
					File propNdFold = new File(propName);
					RSStaticAndUser.updateAllProperityFilesToNewLocation(fPropFileVOLD.getParentFile(),
							propNdFold.getParentFile());
				}

			}

			//
			// Try again to open the new position properties.
			//
			try {
				// Second attempt, after migration, at the new user location.
				fisProps = new FileInputStream(fPropFileNew);
			}
			// Properties could not be found at all, create default and return
			catch (FileNotFoundException f) {
				// When no file exists anywhere, defaults are written through
				// createDefaultProperties and the method returns before load, so the in-memory
				// properties hold only the language keys.
				fisProps = null;
				createDefaultProperties();
				return;
			}
		}

		try {
			// propertiesToLangs runs right after load so vLangs reflects the file before any menu
			// reads getLangs.
			getProperties().load(fisProps);
			propertiesToLangs();
		} catch (IOException e) {
			// On a read error the user is told and the defaults are written over the user file,
			// which replaces whatever could not be read.
			JOptionPane.showMessageDialog(this,
					e.getLocalizedMessage() + "\nA new properties file has been created.",
					"Error reading properties file", JOptionPane.ERROR_MESSAGE);
			e.printStackTrace();
			createDefaultProperties();
		} finally {
			// The stream is closed whether load succeeded or failed; a close failure is reported
			// with the file path but does not undo the loaded values.
			try {
				fisProps.close();
			} catch (IOException e) {
				JOptionPane.showMessageDialog(this,
						e.getLocalizedMessage() + "\nWhile closing the properties file." + "\n" + propName,
						"Error reading properties file", JOptionPane.ERROR_MESSAGE);
				e.printStackTrace();
			}
		}

	}

	/**
	 * Main method, starts application.
	 * 
	 * @param args
	 *            The command line arguments
	 */
	public static void main(String[] args) {
		// All startup runs on the event dispatch thread, so the frame and every Swing component
		// are created there.
		javax.swing.SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// Look and feel is configured before the splash or the frame creates any
				// component, so every component picks it up.
				RSStaticGUITools.configureUI();

				try {
					// SplashMethods keeps the command line arguments and is what Splash calls back
					// to build the frame, supply the images and answer getArgs.
					Splash.SplashCallbacksMac sc = new SplashMethods(args) ;
					Splash splash = new Splash(sc);
					splash.setVisible(true);
				} catch (Exception e) {
					// Any exception while the splash is created or shown is reported in a dialog;
					// the application then has no main frame.
					ExceptionDialog.showMessage(e);
				}

			}
		});
	}

	@Override
	public Image getApplicationImage() {
		// Uses the same static cache as the splash screen, so the about dialog and the splash
		// share one 64 pixel image.
		return getApplicationImageStatic(applicationImageSVGResource);
	}

	/**
	 * Answer the application image to use on the about dialog box.
	 * 
	 * @return Image
	 * @param srcImageResource the source resource name
	 */
	private static Image getApplicationImageStatic(String srcImageResource) {
		// Rendered once at 64 by 64 through the context class loader and kept in a static field.
		// If rendering fails the field stays null, null is returned, and the next call tries
		// again.
		if (applicationImage == null) {
			ClassLoader loader = Thread.currentThread().getContextClassLoader();
			URL url = loader.getResource(srcImageResource);
			try {
				applicationImage = new SvgImage(url, 64, 64).getImage();
			} catch (Exception e) {
				XMLTools.noopExceptionIgnored(e);
			}
		}

		return applicationImage;
	}

	/**
	 * Answer the application canonical application image to use on Dock (where applicable).
	 * 
	 * @param srcImageResource The source resource name
	 * @return Image
	 */
	private static Image getApplicationDockImageStatic(String srcImageResource) {
		// Unlike getApplicationImageStatic this renders a fresh 512 by 512 image on every call and
		// never caches it; on failure it answers null.
		Image img = null;
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		URL url = loader.getResource(srcImageResource);
		try {
			img = new SvgImage(url, 512, 512).getImage();
		} catch (Exception e) {
			XMLTools.noopExceptionIgnored(e);
		}
		return img;
	}

	/**
	 * This method initializes jJMenuBar
	 * 
	 * @return javax.swing.JMenuBar
	 */
	private JMenuBar getJJMenuBar() {
		// Menu order is File, Loader, Mapper, Options, Help; each getter builds its menu and items
		// lazily on this first call.
		if (jJMenuBar == null) {
			jJMenuBar = new JMenuBar();
			jJMenuBar.add(getJMenu());
			jJMenuBar.add(getJLoaderMenu());
			jJMenuBar.add(getJMapperMenu());
			jJMenuBar.add(getJOptionsMenu());
			jJMenuBar.add(getHelpMenu());
		}
		return jJMenuBar;
	}

	/**
	 * Answer the help menu
	 * 
	 * @return JMenu
	 */
	private JMenu getHelpMenu() {
		// The Help menu holds About, then the license item whose action is supplied by
		// LicenseAction.
		if (helpMenu == null) {
			helpMenu = new JMenu();
			helpMenu.setText("Help");
			helpMenu.add(getAboutMenuItem());
			helpMenu.add(getLicenseMenuItem());
		}
		return helpMenu;
	}

	/**
	 * Answer the license menu item to call the License action provided by the
	 * license verifier
	 * 
	 * @return JMenuItem
	 */
	private JMenuItem getLicenseMenuItem() {
		if (jLicenseMenuItem == null) {
			jLicenseMenuItem = new JMenuItem(new LicenseAction(this, null));
		}
		return jLicenseMenuItem;
	}

	/**
	 * Answer the about menu item
	 * 
	 * @return JMenuItem
	 */
	private JMenuItem getAboutMenuItem() {
		if (aboutMenuItem == null) {
			aboutMenuItem = new JMenuItem();
			aboutMenuItem.setText("About");
			aboutMenuItem.addActionListener(new java.awt.event.ActionListener() {
				@Override
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// The about dialog is packed and placed 20 pixels right of and below the
					// frame's top-left corner each time, so it follows the frame if the frame has
					// moved.
					JDialog dlg = getAboutDialog();
					dlg.pack();
					Point pMainFrame = MapperEditor.this.getLocation();
					pMainFrame.translate(20, 20);
					dlg.setLocation(pMainFrame);
					dlg.setVisible(true);
				}
			});
		}
		return aboutMenuItem;
	}

	/**
	 * Answer the About Dialog.
	 * 
	 * @return JDialog
	 */
	private JDialog getAboutDialog() {
		// Built once on first use and reused for every later About click.
		if (aboutDialog == null) {
			String verAsText = "XBRL API Version 20.26.1";
			aboutDialog = new AboutDialog(this, "Mapper Editor", verAsText);
		}
		return aboutDialog;
	}

	/**
	 * This method initializes jMenu
	 * 
	 * @return javax.swing.JMenu
	 */
	private JMenu getJMenu() {
		// Clear starts disabled and is enabled only after a loader or mapper engine has loaded.
		if (jMenu == null) {
			jMenu = new JMenu();
			jMenu.setText("File");
			jMenu.add(getJMenuClear());
			jMenu.addSeparator();
			jMenu.add(getJMenuExit());
		}
		return jMenu;
	}

	/**
	 * This method initializes jOpenLoaderMenuItem
	 * 
	 * @return javax.swing.JMenuItem
	 */
	private JMenuItem getJOpenLoaderEngineMenuItem() {
		if (jOpenLoaderMenuItem == null) {
			jOpenLoaderMenuItem = new JMenuItem();
			jOpenLoaderMenuItem.setText("Open loader engine...");
			jOpenLoaderMenuItem.setToolTipText("Open a loader engine configuration file that contains a set of DTS definitions and transformers for each set.");
			jOpenLoaderMenuItem.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// FileDialog in LOAD mode is modal, so getFile is read only after the user
					// closes it; it answers null on cancel, and nothing is loaded then.
					FileDialog fd = new FileDialog(
							MapperEditor.this,
							"Select Loader Engine Configuration file",
							FileDialog.LOAD
					);
					fd.setVisible(true);
					URI uriOfFile = null;
					String sFile = fd.getFile();
					if (sFile != null) {
						// The directory and file name are joined as strings; FileDialog returns
						// the directory with its trailing separator.
						String sFileName = fd.getDirectory() + sFile;
						File f = new File(sFileName);
						uriOfFile = f.toURI();
						loadLoaderEngine(uriOfFile);
					}

				}
			});
		}
		return jOpenLoaderMenuItem;
	}

	/**
	 * Starts the loading process, identifies if the license has some pb. If it
	 * does then, it throws a LicenseErrorDialog. After that it continues with
	 * the normal process.
	 * 
	 * @param uriOfFile The URI of the loader configuration file
	 */
	private void loadLoaderEngine(URI uriOfFile) {
		/**
		 * License check that loads the loader engine from uriOfFile.
		 * 
		 */
		LicenseErrorDialog.LicenseCheck c = new LicenseErrorDialog.LicenseCheck() {

			// The check both verifies the license and does the work: constructing the LoaderEngine
			// is what can throw LicenseVerificationException. A configuration error is wrapped in
			// RuntimeException because verify may only declare the license exception; the outer
			// catch unwraps it.
			@Override
			public boolean verify() throws LicenseVerificationException {

				try {
					loaderEngine = new LoaderEngine(uriOfFile);
				} catch (LoaderConfigurationFileException e1) {
					throw new RuntimeException(e1);
				}
				return loaderEngine != null;
			}

		};
		try {
			try {
				// Two attempts: if the first fails the license check, LicenseErrorDialog is shown
				// with the same check object, and verify runs once more afterwards; a second
				// license failure ends the JVM.
				c.verify();
			} catch (LicenseVerificationException e) {
				LicenseErrorDialog licenseError = new LicenseErrorDialog(getFrameForDialogs(), e, c);
				licenseError.setVisible(true);
				try {
					c.verify();
				} catch (LicenseVerificationException fe) {
					System.exit(0);
				}
			}

			((DTSsComboBoxModel) getJComboBoxDTSs().getModel()).update(loaderEngine);

			// The combo box is refreshed first, then the tree. Only when the tree rebuild succeeds
			// does the frame enter loader mode: save, open instance and Clear become available,
			// every new/open item for both engines is switched off so that Clear is the only way
			// back, and mapper save is disabled.
			if (((EventsListModel) getJTreeEvents().getModel()).update(loaderEngine)) {
				getJMenuLoaderSave().setEnabled(true);
				getJMenuOpenInstance().setEnabled(true);
				getJMenuClear().setEnabled(true);

				getJNewLoaderEngineMenuItem().setEnabled(false);
				getJOpenLoaderEngineMenuItem().setEnabled(false);
				getJNewMapperEngineMenuItem().setEnabled(false);
				getJNewMapperEngineFromDTSMenuItem().setEnabled(false);
				getJOpenMapperEngineMenuItem().setEnabled(false);

				getJMenuMapperSave().setEnabled(false);
				getTargetLabel().setText("Target:");
			}
		} catch (RuntimeException e) {
			// Only runtime exceptions that wrap a loader configuration error become an error
			// dialog; any other runtime exception propagates unchanged.
			if (e.getCause() instanceof LoaderConfigurationFileException) {
				JOptionPane.showMessageDialog(
						this,
						"Error loading the loader configuration file:\n" + e.getLocalizedMessage(),
						"Error",
						JOptionPane.ERROR_MESSAGE
				);
			} else {
				throw e;
			}
		}
	}

	/**
	 * Open a mapper engine from a URI of a configuration file.
	 * 
	 * @param uri
	 *            The URI to open
	 */
	private void loadMapperEngine(URI uri){
		try {
			// loadingFinished is called from the loading thread, so all UI updates are posted to
			// the event dispatch thread with invokeLater.
			HasReceiveMappingLoadingEvents hasReceiveLoadingEvents = new HasReceiveMappingLoadingEvents() {

				@Override
				public void loadingFinished(final LoadMapperInThread loadMapperInThread, final LoadingStatus status) {
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							try {
							// On success the engine is stored first, then currentDTS is set from
							// the master mapper's container. The combo update for a MapEngine
							// reads currentDTS, so that order is required.
							if (status == LoadingStatus.LOADING_RESULT_SUCCESS ) {
								mapperEngine = loadMapperInThread.getMapEngine();
								try {
									Mapper master = mapperEngine.getMasterMapper();
									setCurrentDTS(master.getContainer());
									((DTSsComboBoxModel) getJComboBoxDTSs().getModel()).update(mapperEngine);
									// Mapper mode mirrors loader mode: Obtain Data, Clear and
									// mapper save turn on, and every new/open item for both
									// engines turns off until Clear.
									if (((EventsListModel) getJTreeEvents().getModel()).update(mapperEngine)) {
										getJOpenDataMenuItem().setEnabled(true);
										getJMenuClear().setEnabled(true);
										// Test mapper starts enabled only when no source of the
										// master mapper needs an input file. For example, a single
										// CSV source that requires a file leaves it disabled until
										// Obtain Data returns data.
										boolean enableTest = true;
										Iterator<String> it = master.getSourceKeys().iterator();
										while (it.hasNext()) {
											XBRLDataSource d = master.getSourceForKey(it.next());
											if (d.isInputFileRequired()) {
												enableTest = false;
											}
										}
										getJTestDataMenuItem().setEnabled(enableTest);

										getJNewMapperEngineMenuItem().setEnabled(false);
										getJNewMapperEngineFromDTSMenuItem().setEnabled(false);
										getJNewLoaderEngineMenuItem().setEnabled(false);
										getJOpenLoaderEngineMenuItem().setEnabled(false);
										getJOpenMapperEngineMenuItem().setEnabled(false);

										getJMenuMapperSave().setEnabled(true);
										getTargetLabel().setText("Source:");
										// Runs after setCurrentDTS so the Add tuples item reflects
										// the DTS just loaded.
										checkTuples();
									}
								}
								catch (MapConfigurationFileException e) {
									// The dialog shows the exception recorded on the loading
									// thread object; the return still goes through the finally
									// block that restores the cursor.
									ExceptionDialog.showMessage(
											loadMapperInThread.getException(),
											ExceptionDialog.relativePosition(getFrameForDialogs()),
											JOptionPane.ERROR_MESSAGE
									);
									return;
								}
							} else {
								// Any status other than success is reported from the exception
								// stored by the loading thread.
								ExceptionDialog.showMessage(
										loadMapperInThread.getException(),
										ExceptionDialog.relativePosition(getFrameForDialogs()),
										JOptionPane.ERROR_MESSAGE
								);
							}
							}
							finally {
								// The default cursor is restored whether the load succeeded,
								// failed, or the rebuild threw.
								getContentPane().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
							}
						}
					});
				}
			};
			// The loading bar shows progress of the background load. ComposeDTS is used only to
			// turn the application properties into DTS loading properties and is never shown.
			DTSLoadingBar loadingBar = new DTSLoadingBar(getFrameForDialogs());
			ComposeDTS compose = new ComposeDTS(getFrameForDialogs());
			// Constructing the loader object can throw LicenseVerificationException, which the
			// outer catch reports before any thread starts.
			LoadMapperInThread loadMapperInThread = new LoadMapperInThread(
					uri,
					loadingBar,
					hasReceiveLoadingEvents,
					compose.getDTSProperties(getDTSProperties())
			);
			// A daemon thread does not keep the JVM alive, so exiting during a load is not blocked
			// by it.
			final Thread loadingMapperThread = new Thread(loadMapperInThread, "LoadingMapperThread");
			loadingMapperThread.setDaemon(true);
			loadingMapperThread.start();
		} catch (LicenseVerificationException e) {
			// On the license failure path no callback runs, so the cursor is reset here instead of
			// in the callback's finally block.
			ExceptionDialog.showMessage(e, ExceptionDialog.relativePosition(getFrameForDialogs()));
			getContentPane().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
	}
	/**
	 * Enable and show the add tuples item only when the current DTS declares tuples.
	 */
	private void checkTuples() {
		// With no current DTS, for example right after Clear, the item is both disabled and
		// hidden; otherwise it appears only when the DTS declares at least one tuple.
		boolean hasTuples = false;
		if (currentDTS != null) {
			@SuppressWarnings("rawtypes")
			Iterator it = currentDTS.getTupleDeclarations();
			hasTuples = it.hasNext();
		}
		getJAddTuples().setEnabled(hasTuples);
		getJAddTuples().setVisible(hasTuples);
	}
	/**
	 * Answer the options menu.
	 * <p>
	 * Initializes jOptionsMenu.
	 * 
	 * @return javax.swing.JMenu
	 */
	private JMenu getJOptionsMenu() {
		// Options holds the Languages and Labels items, both enabled from the start.
		if (jOptionsMenu == null) {
			jOptionsMenu = new JMenu();
			jOptionsMenu.setText("Options");
			jOptionsMenu.add(getJLangsMenuItem());
			jOptionsMenu.add(getJLabelsMenuItem());
		}
		return jOptionsMenu;
	}

	/**
	 * Answer the language item menu.
	 * <p>
	 * Initializes jLangsMenuItem.
	 * 
	 * @return javax.swing.JMenuItem
	 */
	private JMenuItem getJLangsMenuItem() {
		if (jLangsMenuItem == null) {
			jLangsMenuItem = new JMenuItem();
			jLangsMenuItem.setText("Languages...");
			jLangsMenuItem.addActionListener(new java.awt.event.ActionListener() {
				@Override
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// The dialog is modal and preloaded with the current list; a null result from
					// getSelectedLocales means cancel and leaves vLangs untouched.
					DlgLanguages dlg = new DlgLanguages(MapperEditor.this);
					dlg.setSelectedLanguages(getLangs());
					dlg.setVisible(true);
					Collection<String> language = dlg.getSelectedLocales();
					if (language == null) {
						return;
					}
					setLangs(language);
				}
			});
		}
		return jLangsMenuItem;
	}

	/**
	 * Set the currentLang list.
	 * 
	 * @param language
	 *            The Collection of language to set
	 */
	public void setLangs(Collection<String> language) {
		// Replaces the list, copies it to langN/nLangs properties, writes the file at once, and
		// then refreshes the panes, so a language change persists even if the frame is later
		// closed through Exit.
		vLangs.removeAllElements();
		vLangs.addAll(language);
		langsToProperties();
		saveProperties();
		updatePanes();
	}

	/**
	 * Update all panels on screen (only those that are visible)
	 */
	private void updatePanes() {
		// Refreshes the instance document pane only when the provider method answers one.
		InstanceDocumentPane instancePane = getInstanceDocumentPane();
		if (instancePane != null) {
			instancePane.update();
		}
	}

	/**
	 * Answer the current language iterator.
	 * 
	 * @return The iterator.
	 */
	public Iterator<String> getLangs() {
		// An empty list gets "en", then the default locale's language and language-country pair;
		// for a default locale of es_ES the list becomes en, es, es-ES. The defaults are stored in
		// vLangs, so later calls see them.
		if (vLangs.size() == 0) {
			vLangs.add("en");
			Locale loc = Locale.getDefault();
			if (!loc.getLanguage().isEmpty()) {
				vLangs.add(loc.getLanguage());
				vLangs.add(loc.getLanguage() + "-" + loc.getCountry());
			}
		}
		return vLangs.iterator();
	}

	/**
	 * Set the vector of Languages into current properties.
	 */
	private void langsToProperties() {
		// Writes keys lang0, lang1 and so on in list order and then nLangs; keys beyond the new
		// count from an earlier, longer list stay in the properties but are not read back, because
		// propertiesToLangs stops at nLangs.
		Iterator<String> itLang = getLangs();
		int nLenght = 0;
		while (itLang.hasNext()) {
			String sLan = itLang.next();
			String sKey = "lang" + nLenght;
			getProperties().setProperty(sKey, sLan);
			nLenght++;
		}
		getProperties().setProperty("nLangs", String.valueOf(nLenght));
	}

	/**
	 * This method saves the currentLang application state. It saves all
	 * properties to the user properties file
	 * <p>
	 * {@link #propertiesFileName propertiesFileName}.
	 */
	public void saveProperties() {
		// Creates the per-user directory first, so the first save on a new machine does not fail
		// for a missing folder.
		FileOutputStream fos;
		String propName = RSStaticAndUser.getUserPropertiesFileName(propertiesFileName);
		try {
			RSStaticAndUser.createRSPropertiesDir();
			fos = new FileOutputStream(propName);
			// PropertyTools.stringProperties produces the properties that are written; the file
			// gets an empty comment header.
			PropertyTools.stringProperties(getProperties()).store(fos, "");
			fos.close();
		} catch (FileNotFoundException e) {
			// Both failure kinds are reported with the same message and stack trace; the in-memory
			// properties are kept either way.
			JOptionPane.showMessageDialog(
					this,
					e.getLocalizedMessage() + "\nSaving the properties file.",
					"Error saving properties file",
					JOptionPane.ERROR_MESSAGE
			);
			e.printStackTrace();
		} catch (IOException e) {
			JOptionPane.showMessageDialog(
					this,
					e.getLocalizedMessage() + "\nSaving the properties file.",
					"Error saving properties file",
					JOptionPane.ERROR_MESSAGE
			);
			e.printStackTrace();
		}
	}

	/**
	 * This method initializes jMenuExit
	 * 
	 * @return javax.swing.JMenuItem
	 */
	private JMenuItem getJMenuExit() {
		if (jMenuExit == null) {
			jMenuExit = new JMenuItem();
			jMenuExit.setText("Exit");
			jMenuExit.addActionListener(new java.awt.event.ActionListener() {
				@Override
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// System.exit here ends the JVM without a window closing event, so the
					// windowClosing save is not run on this path.
					System.exit(0);
				}
			});
		}
		return jMenuExit;
	}

	/**
	 * This method initializes jSplitPane
	 * 
	 * @return javax.swing.JSplitPane
	 */
	private JSplitPane getJSplitPane() {
		// Vertical split: the top holds the events list and the instance viewer, the bottom the
		// filter or fact editor. Resize weight 1.0 gives every extra pixel of height to the top
		// part.
		if (jSplitPane == null) {
			jSplitPane = new JSplitPane();
			jSplitPane.setDividerLocation(320);
			jSplitPane.setResizeWeight(1.0D);
			jSplitPane.setOneTouchExpandable(true);
			jSplitPane.setTopComponent(getJSplitPane1());
			jSplitPane.setBottomComponent(getJScrollPane1());
			jSplitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
		}
		return jSplitPane;
	}

	/**
	 * This method initializes jScrollPane1
	 * 
	 * @return javax.swing.JScrollPane
	 */
	private JScrollPane getJScrollPane1() {
		if (jScrollPane1 == null) {
			jScrollPane1 = new JScrollPane();
			// Starts with the filter editor for a null filter, the same view used when nothing is
			// selected.
			jScrollPane1.setViewportView(getFilterGUI(null));
		}
		return jScrollPane1;
	}

	/**
	 * Answer the concrete implementation for the filter Gui.
	 * 
	 * @return JComponent
	 */
	private JComponent getFilterGUI(XBRLFacetFilter filter) {
		// Each call asks the generator for a component and remembers it in jFilterComponent; the
		// caller puts it in the lower scroll pane.
		jFilterComponent = filterGuiGenerator.getComponent(filter);
		return jFilterComponent;
	}

	/**
	 * Answer the concrete implementation for the fact Gui.
	 * 
	 * @param fact The MapperFact
	 * @return JComponent
	 */
	private JComponent getFactGUI(MapperFact fact) {
		// Same pattern as getFilterGUI, but for mapper facts; the last component built is kept in
		// jFactComponent.
		jFactComponent = factsGuiGenerator.getComponent(fact);
		return jFactComponent;
	}

	/**
	 * This method initializes jMenuLoaderSave
	 * 
	 * @return javax.swing.JMenuItem
	 */
	private JMenuItem getJMenuLoaderSave() {
		if (jMenuLoaderSave == null) {
			jMenuLoaderSave = new JMenuItem();
			jMenuLoaderSave.setText("Save");
			jMenuLoaderSave.setEnabled(false);
			jMenuLoaderSave.addActionListener(new java.awt.event.ActionListener() {
				@Override
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// Saves the master loader for the DTS currently selected in the combo box;
					// errors are printed and shown, and the loader state is left as it was.
					DTSContainer dts = getDTS();
					try {
						Loader l = loaderEngine.getMasterLoader(dts);
						l.writeConfigFile(dts);
					} catch (LoaderException e1) {
						e1.printStackTrace();
						ExceptionDialog.showMessage(e1);
					} catch (LoaderConfigurationFileException e1) {
						e1.printStackTrace();
						ExceptionDialog.showMessage(e1);
					}

				}
			});
		}
		return jMenuLoaderSave;
	}

	/**
	 * This method initializes jMenuItem.
	 * 
	 * @return javax.swing.JMenuItem
	 */
	private JMenuItem getJMenuMapperSave() {
		if (jMenuMapperSave == null) {
			jMenuMapperSave = new JMenuItem();
			jMenuMapperSave.setText("Save");
			jMenuMapperSave.setEnabled(false);
			jMenuMapperSave.addActionListener(new java.awt.event.ActionListener() {
				@Override
				public void actionPerformed(java.awt.event.ActionEvent e) {
					
					// A new worker is created per click because a SwingWorker can run only once;
					// saving happens off the event dispatch thread with a progress bar.
					new SaveMapperInSeparateThread().execute();
					
				}
			});
		}
		return jMenuMapperSave;
	}
	/**
	 * This method initializes jSplitPane1
	 * 
	 * @return javax.swing.JSplitPane
	 */
	private JSplitPane getJSplitPane1() {
		if (jSplitPane1 == null) {
			jSplitPane1 = new JSplitPane();
			// Left side: events list above target details; right side: the instance viewer. The
			// divider starts 200 pixels from the left.
			jSplitPane1.setDividerLocation(200);
			jSplitPane1.setLeftComponent(getJPanel3());
			jSplitPane1.setRightComponent(getInstancePaneLocal());
		}
		return jSplitPane1;
	}
	/**
	 * Answer the instance pane. Initializes instanceViewer
	 * 
	 * @return InstanceDocumentViewer
	 */
	private InstanceDocumentViewer getInstancePaneLocal() {
		// Built once with this frame as its data provider; loader and mapper outputs are both sent
		// to this single viewer.
		if (instanceViewer == null) {
			instanceViewer = new InstanceDocumentViewer(this);
		}
		return instanceViewer;
	}

	/**
	 * This method initializes jScrollPane2
	 * 
	 * @return javax.swing.JScrollPane
	 */
	private JScrollPane getJScrollPane2() {
		if (jScrollPane2 == null) {
			jScrollPane2 = new JScrollPane();
			jScrollPane2.setViewportView(getJTreeEvents());
		}
		return jScrollPane2;
	}

	/**
	 * Answer the selected fact. If no fact is selected then answer null
	 * 
	 * @return mapperFact - The MapperFact
	 */
	private MapperFact getSelectedFact() {
		// getSelectionPath answers only the first selected path, so with several nodes selected
		// the fact of that first path is used. Event nodes and an empty selection give null.
		TreePath treePath = getJTreeEvents().getSelectionPath();
		if (treePath == null) {
			return null;
		}
		Object nodeObj = treePath.getLastPathComponent();
		if ((nodeObj instanceof FactTreeNode) == false){
			return null;
		}
		
		MapperFact fact = ((MapperFact) ((FactTreeNode) nodeObj).getUserObject());
		return fact;
	}

	/**
	 * This method initializes jTreeEvents
	 * 
	 * @return javax.swing.JTree
	 */
	private JTree getJTreeEvents() {
		if (jTreeEvents == null) {
			// The hidden root is a plain node, so its children, events or top-level facts, appear
			// as the first level of the list.
			jTreeEvents = new JTree();

			jTreeEvents.setRootVisible(false);
			jTreeEvents.setModel(new EventsListModel());
			// Discontiguous selection lets Delete selection act on several fact nodes at once.
			jTreeEvents.getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
			jTreeEvents.getSelectionModel().addTreeSelectionListener(new TreeSelectionListener() {

				@Override
				public void valueChanged(TreeSelectionEvent e) {
					// getPaths lists every path added to or removed from the selection, so only a
					// change touching exactly one path updates the lower panel; a range change
					// over several nodes leaves it as it was.
					TreePath [] treePaths = e.getPaths();
					if (treePaths.length !=1) {
						return;
					}
					TreePath treePath = treePaths[0];
					if (treePath != null) {
						Object o = treePath.getLastPathComponent();
						// Event nodes show their filter and fact nodes show their fact; in mapper
						// mode updateShowFilter returns at once because there is no loader engine.
						if (o instanceof EventTreeNode) {
							String eventKey = (String) ((EventTreeNode) o).getUserObject();
							updateShowFilter(eventKey);
						}
						if (o instanceof FactTreeNode) {
							MapperFact fact = (MapperFact) ((FactTreeNode) o).getUserObject();
							updateShowFact(fact);
						}
					}
				}

			});

			jTreeEvents.addMouseListener(new MouseAdapter() {

				@Override
				public void mouseClicked(MouseEvent e) {
					// Double-click opens the edit dialog only over an event node and only when a
					// DTS is selected. If the filter lookup fails the error is printed and the
					// dialog still opens, with a null filter.
					if (e.getClickCount() == 2) {
						DTSContainer dts = getDTS();
						if (dts == null) {
							return;
						}

						TreePath tp = jTreeEvents.getPathForLocation(e.getPoint().x, e.getPoint().y);
						Object o = null;
						if (tp != null) {
							o = tp.getLastPathComponent();
						}
						if (!(o instanceof EventTreeNode)) {
							return;
						}
						XBRLFacetFilter filter = null;
						String eventKey = (String) ((EventTreeNode) o).getUserObject();
						try {
							filter = loaderEngine.getMasterLoader(dts).getEventForKey(eventKey);
						} catch (LoaderException e1) {
							e1.printStackTrace();
						} catch (LoaderConfigurationFileException e1) {
							e1.printStackTrace();
						}
						doEditTreeItem(filter, eventKey);
					}

				}

				@Override
				public void mouseReleased(MouseEvent e) {
					// The popup check runs on both press and release because platforms differ on
					// which of the two reports isPopupTrigger.
					maybeShowPopup(e);
				}

				@Override
				public void mousePressed(MouseEvent e) {
					maybeShowPopup(e);
				}

				private void maybeShowPopup(MouseEvent e) {
					if (e.isPopupTrigger()) {
						DTSContainer dts = getDTS();
						if (dts == null) {
							return;
						}

						TreePath tp = jTreeEvents.getPathForLocation(e.getPoint().x, e.getPoint().y);
						Object o = null;
						if (tp != null) {
							o = tp.getLastPathComponent();
						}

						String eventKey = null;
						XBRLFacetFilter filter = null;
						// Only event nodes get a filter. A fact node or empty space leaves filter
						// null, which selects the generic popup with New event and, when something
						// is selected, Delete selection.
						if (o instanceof EventTreeNode) {
							eventKey = (String) ((EventTreeNode) o).getUserObject();
							try {
								filter = loaderEngine.getMasterLoader(dts).getEventForKey(eventKey);
							} catch (LoaderException e1) {
								e1.printStackTrace();
							} catch (LoaderConfigurationFileException e1) {
								e1.printStackTrace();
							}
						}
						// getPopupLocation may answer null, in which case the popup opens at the
						// mouse position.
						Point pt = jTreeEvents.getPopupLocation(e);
						if (pt == null) {
							pt = new Point(e.getX(), e.getY());
						}
						getJPopupMEvents(filter, eventKey).show(e.getComponent(), pt.x, pt.y);
					}

				}

			});
		}
		return jTreeEvents;
	}

	/**
	 * Update the fact panel with the currentLang selected fact
	 * 
	 * @param fact
	 *            The fact to show
	 */
	private void updateShowFact(MapperFact fact) {
		// Works only in mapper mode. A null fact clears the lower panel and all three target
		// fields and disables the Edit button.
		if (mapperEngine == null) {
			return;
		}
		if (fact == null) {
			getJScrollPane1().setViewportView(getFilterGUI(null));
			getJTextFieldTargetID().setText("");
			getJTextDriver().setText("");
			getJTextFieldTargetConfig().setText("");
			getBtnEditConfig().setEnabled(false);
			return;
		}
		try {
			Mapper master = mapperEngine.getMasterMapper();
			getJScrollPane1().setViewportView(getFactGUI(fact));
			// The Id field shows the key the master mapper uses for the fact's source.
			getJTextFieldTargetID().setText(master.getKeyForSource(fact.getSource()));
			URI cffURI = null;
			XBRLDataSource ds = fact.getSource();
			// A fact without a source shows a fixed text instead of a driver class name, and its
			// config stays empty.
			if (ds != null) {
				getJTextDriver().setText(fact.getSource().getClass().getCanonicalName());
				cffURI = ds.getConfigFile();
			}
			else {
				getJTextDriver().setText("No source provided");
			}
			// Edit is enabled only when the source has a configuration URI and reports that it
			// requires a config file; a fact without one always leaves it disabled.
			if (cffURI != null) {
				getJTextFieldTargetConfig().setText(cffURI.toString());
				getBtnEditConfig().setEnabled(fact.getSource().isConfigfileRequired());
			}
			else {
				getJTextFieldTargetConfig().setText("");
				getBtnEditConfig().setEnabled(false);
			}
		
		}
		catch (MapConfigurationFileException e) {
			ExceptionDialog.showMessage(e);
		}

	}

	/**
	 * Update the filter panel with the currentLang selected event
	 * 
	 * @param eventKey
	 *            The event to show
	 */
	private void updateShowFilter(String eventKey) {
		// Works only in loader mode. A null key clears the panel exactly as updateShowFact does
		// for a null fact, which Clear relies on.
		if (loaderEngine == null) {
			return;
		}
		DTSContainer dts = getDTS();
		if (eventKey == null) {
			getJScrollPane1().setViewportView(getFilterGUI(null));
			getJTextFieldTargetID().setText("");
			getJTextDriver().setText("");
			getJTextFieldTargetConfig().setText("");
			getBtnEditConfig().setEnabled(false);
			return;
		}
		String driverKey;
		XBRLFacetFilter filter;
		try {
			// For the selected DTS, the event key leads to its filter, the filter to its driver
			// key, and the driver key to the driver whose class name and config URI are shown.
			Loader l = loaderEngine.getMasterLoader(dts);
			filter = l.getEventForKey(eventKey);
			getJScrollPane1().setViewportView(getFilterGUI(filter));
			driverKey = l.getDriverKeyForFilter(filter);
			getJTextFieldTargetID().setText(driverKey);
			XBRLLoaderInterface ld = l.getDriverForKey(driverKey);
			String driverName = ld.getClass().getCanonicalName();
			getJTextDriver().setText(driverName);
			URI cffURI = ld.getConfigFile();
			// For loader drivers the Edit button stays disabled in both branches; only the config
			// path text differs.
			if (cffURI != null) {
				getJTextFieldTargetConfig().setText(cffURI.toString());
				getBtnEditConfig().setEnabled(false);
			} else {
				getJTextFieldTargetConfig().setText("");
				getBtnEditConfig().setEnabled(false);
			}
		} catch (LoaderException e) {
			e.printStackTrace();
		} catch (LoaderConfigurationFileException e) {
			e.printStackTrace();
		}

	}

	/**
	 * This method initializes jPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanel() {
		// The label above reads Target: or Source: depending on which engine loaded last; the grid
		// of Id, Driver and Config sits below it.
		if (jPanel == null) {
			jPanel = new JPanel();
			jPanel.setLayout(new BorderLayout());
			jPanel.add(getTargetLabel(), BorderLayout.NORTH);
			jPanel.add(getJPanel2(), BorderLayout.CENTER);
		}
		return jPanel;
	}

	/**
	 * This method initializes jLabel1
	 * 
	 * @return javax.swing.JLabel
	 */
	private JLabel getTargetLabel() {
		// loadLoaderEngine sets the text to Target: and loadMapperEngine to Source:.
		if (jLabel1 == null) {
			jLabel1 = new JLabel();
			jLabel1.setText("Target:");
		}
		return jLabel1;
	}

	/**
	 * This method initializes jPanel1
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanel1() {
		if (jPanel1 == null) {
			// The Events: label is created together with the panel, above the scrolled tree.
			jLabel = new JLabel();
			jLabel.setText("Events:");
			jPanel1 = new JPanel();
			jPanel1.setLayout(new BorderLayout());
			jPanel1.add(jLabel, BorderLayout.NORTH);
			jPanel1.add(getJScrollPane2(), BorderLayout.CENTER);
		}
		return jPanel1;
	}

	/**
	 * This method initializes jPanel2
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanel2() {
		if (jPanel2 == null) {

			// Grid layout of the target panel: column 0 holds the three right-aligned labels,
			// column 1 the matching read-only fields with horizontal weight, rows 0, 1 and 2 are
			// Id, Driver and Config, and the Edit button sits in column 2 of the Config row.
			GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
			gridBagConstraints11.gridx = 2;
			gridBagConstraints11.gridy = 2;

			GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
			gridBagConstraints7.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints7.gridx = 1;
			gridBagConstraints7.weightx = 1.0;
			gridBagConstraints7.gridy = 1;

			GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
			gridBagConstraints6.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints6.gridx = 1;
			gridBagConstraints6.weightx = 1.0;
			gridBagConstraints6.gridy = 2;

			GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
			gridBagConstraints4.gridx = 0;
			gridBagConstraints4.ipadx = 0;
			gridBagConstraints4.ipady = 0;
			gridBagConstraints4.anchor = GridBagConstraints.EAST;
			gridBagConstraints4.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints4.gridy = 2;

			GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
			gridBagConstraints3.gridx = 0;
			gridBagConstraints3.ipadx = 0;
			gridBagConstraints3.ipady = 0;
			gridBagConstraints3.anchor = GridBagConstraints.EAST;
			gridBagConstraints3.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints3.gridy = 1;

			GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			gridBagConstraints2.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints2.gridx = 1;
			gridBagConstraints2.gridy = 0;
			gridBagConstraints2.weightx = 1.0;

			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.gridx = 0;
			gridBagConstraints1.gridy = 0;
			gridBagConstraints1.ipadx = 0;
			gridBagConstraints1.ipady = 0;
			gridBagConstraints1.anchor = GridBagConstraints.EAST;
			gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints1.gridwidth = 1;

			jLabel4 = new JLabel();
			jLabel4.setText("Config:");
			jLabel4.setHorizontalAlignment(JLabel.RIGHT);
			jLabel3 = new JLabel();
			jLabel3.setText("Driver:");
			jLabel3.setHorizontalAlignment(JLabel.RIGHT);
			jLabel2 = new JLabel();
			jLabel2.setText("Id:");
			jLabel2.setHorizontalAlignment(JLabel.RIGHT);

			jPanel2 = new JPanel();
			jPanel2.setLayout(new GridBagLayout());
			jPanel2.add(jLabel2, gridBagConstraints1);
			jPanel2.add(getJTextFieldTargetID(), gridBagConstraints2);
			jPanel2.add(jLabel3, gridBagConstraints3);
			jPanel2.add(getJTextDriver(), gridBagConstraints7);
			jPanel2.add(jLabel4, gridBagConstraints4);
			jPanel2.add(getJTextFieldTargetConfig(), gridBagConstraints6);
			jPanel2.add(getBtnEditConfig(), gridBagConstraints11);
		}
		return jPanel2;
	}

	/**
	 * This method initializes jTextField
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getJTextFieldTargetID() {
		if (jTextField == null) {
			jTextField = new JTextField();
			// Read-only: the values come from the selected event or fact and are changed only
			// through dialogs.
			jTextField.setEditable(false);
		}
		return jTextField;
	}

	/**
	 * This method initializes jTextField1
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getJTextFieldTargetConfig() {
		if (jTextField1 == null) {
			jTextField1 = new JTextField();
			jTextField1.setEditable(false);
		}
		return jTextField1;
	}

	/**
	 * This method initializes jPanel3
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanel3() {
		// The events list fills the centre and the target details are fixed at the bottom.
		if (jPanel3 == null) {
			jPanel3 = new JPanel();
			jPanel3.setLayout(new BorderLayout());
			jPanel3.setSize(new Dimension(121, 85));
			jPanel3.add(getJPanel1(), BorderLayout.CENTER);
			jPanel3.add(getJPanel(), BorderLayout.SOUTH);
		}
		return jPanel3;
	}

	/**
	 * This method initializes jPanel4.
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanel4() {
		if (jPanel4 == null) {
			// The DTS toolbar spans the width in row 0 with no vertical weight; the main split
			// pane in row 1 takes all spare height.
			GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
			gridBagConstraints6.fill = GridBagConstraints.BOTH;
			gridBagConstraints6.gridx = 0;
			gridBagConstraints6.gridy = 0;
			gridBagConstraints6.anchor = GridBagConstraints.WEST;
			gridBagConstraints6.weightx = 1.0D;
			GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
			gridBagConstraints5.fill = GridBagConstraints.BOTH;
			gridBagConstraints5.weighty = 1.0;
			gridBagConstraints5.gridx = 0;
			gridBagConstraints5.gridy = 1;
			gridBagConstraints5.weightx = 1.0D;
			jPanel4 = new JPanel();
			jPanel4.setLayout(new GridBagLayout());
			jPanel4.add(getJJToolBarBar(), gridBagConstraints6);
			jPanel4.add(getJSplitPane(), gridBagConstraints5);
		}
		return jPanel4;
	}

	/**
	 * This method initializes jJToolBar
	 * 
	 * @return javax.swing.JToolBar
	 */
	private JToolBar getJJToolBarBar() {
		if (jJToolBarBar == null) {
			jJToolBarBar = new JToolBar();
			// BorderLayout lets the DTS panel, and its combo box, stretch across the toolbar.
			jJToolBarBar.setLayout(new BorderLayout());
			jJToolBarBar.add(getJPanel5(), BorderLayout.CENTER);
		}
		return jJToolBarBar;
	}

	/**
	 * This method initializes jComboBox
	 * 
	 * @return javax.swing.JComboBox
	 */
	private JComboBox<String> getJComboBoxDTSs() {
		if (jComboBoxDTSs == null) {
			jComboBoxDTSs = new JComboBox<String>();
			// The model is created while the frame is being built, when loaderEngine is still
			// null, so it starts empty.
			jComboBoxDTSs.setModel(new DTSsComboBoxModel(loaderEngine));
			jComboBoxDTSs.addActionListener(new java.awt.event.ActionListener() {
				@Override
				public void actionPerformed(java.awt.event.ActionEvent e) {
					@SuppressWarnings("unchecked")
					JComboBox<String> jCustSource = (JComboBox<String>) e.getSource();
					// Names are matched against the loader engine's DTSs and the first with an
					// equal name becomes current. In mapper mode loaderEngine is null, so
					// selection changes here do not alter currentDTS.
					String dtsName = (String) jCustSource.getSelectedItem();
					if (loaderEngine != null) {
						Iterator<DTSContainer> itm = loaderEngine.getDTSs();
						while (itm.hasNext()) {
							DTSContainer dtsc = itm.next();
							if (dtsc.getName().equals(dtsName)) {
								setCurrentDTS(dtsc);
								return;
							}
						}
					}
				}
			});
		}
		return jComboBoxDTSs;
	}

	/**
	 * Set the current DTS container.
	 * 
	 * @param newDTS
	 *            The DTS container.
	 */
	private void setCurrentDTS(DTSContainer newDTS) {
		// Labels are switched only on a real change; setting the same container again, or null
		// twice, does nothing.
		if (newDTS != currentDTS) {
			currentDTS = newDTS;
			((LabelsProviderImpl) getLabelsProvider()).setLoadedDTS(currentDTS);
		}
	}

	/**
	 * This method initializes jPanel5
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanel5() {
		if (jPanel5 == null) {
			GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
			// The label keeps its natural size anchored left while the combo box fills the rest of
			// the row.
			gridBagConstraints9.anchor = GridBagConstraints.WEST;
			GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
			gridBagConstraints8.fill = GridBagConstraints.BOTH;
			gridBagConstraints8.weightx = 1.0D;
			jLabel5 = new JLabel();
			jLabel5.setText("DTS:");
			jLabel5.setDisplayedMnemonic(KeyEvent.VK_UNDEFINED);
			jPanel5 = new JPanel();
			jPanel5.setLayout(new GridBagLayout());
			jPanel5.add(jLabel5, gridBagConstraints9);
			jPanel5.add(getJComboBoxDTSs(), gridBagConstraints8);
		}
		return jPanel5;
	}

	/**
	 * This method initializes jPopupMenu
	 * 
	 * @param eventKey
	 *            The current event key
	 * @param filter
	 *            The selected XBRLFacetFilter
	 * @return javax.swing.JPopupMenu
	 */
	private JPopupMenu getJPopupMEvents(XBRLFacetFilter filter, String eventKey) {
		// The generic menu is rebuilt on every call, while menus for a filter are built once and
		// kept in htMenuNewEvent, so their edit and delete items keep the event key from when they
		// were first built.
		JPopupMenu menu = null;
		// The generic popup is rebuilt on each call, so its items follow the current selection.
		if (filter == null) {
			jPopupMEvents = new JPopupMenu();
			jPopupMEvents.add(getJMenuNewEvent());
			// Delete selection appears only when at least one tree node is selected.
			if (getJTreeEvents().getSelectionCount() > 0) {
				jPopupMEvents.add(getDeleteSelectionMenuEvent());
			}
			menu = jPopupMEvents;
		} else {
			menu = htMenuNewEvent.get(filter);
			if (menu == null) {
				menu = new JPopupMenu();
				menu.add(getJMenuNewEvent());
				menu.add(getJMenuEditEvent(filter, eventKey));
				menu.add(getJMenuDeleteEvent(eventKey));
				htMenuNewEvent.put(filter, menu);
			}
		}
		return menu;
	}

	private JMenuItem getDeleteSelectionMenuEvent() {
		// A new item and action are created on every popup build, so nothing is shared between
		// menus.
		return new JMenuItem(new DeleteSelectionAction());
	}

	public class DeleteSelectionAction extends AbstractAction {
		private static final long serialVersionUID = 629737256738349795L;

		DeleteSelectionAction() {
			super("Delete selection");
		}

		@Override
		public void actionPerformed(ActionEvent ae) {
			// Only selected fact nodes holding a MapperFact are removed, each through its own
			// parent; event nodes in the selection are skipped. The tree is then rebuilt from the
			// mapper engine.
			TreePath [] paths = getJTreeEvents().getSelectionPaths();
			if (paths != null) {
				for (TreePath path : paths) {
					Object lastPathComponent = path.getLastPathComponent();
					if (lastPathComponent instanceof FactTreeNode) {
						Object object = ((FactTreeNode) lastPathComponent).getUserObject();
						if (object instanceof MapperFact) {
							MapperFact fact = (MapperFact) object;
							fact.getMapperParent().delFact(fact);
						}
					}
				}
			}
			((EventsListModel) getJTreeEvents().getModel()).update(mapperEngine);
		}
	}

	/**
	 * Tells the implementor to edit the item identified by the id on the eventKey.
	 * 
	 * @param eventKey
	 *            The event to edit
	 */
	private void doEditTreeItem(XBRLFacetFilter filter, String eventKey) {
		// Opens the shared event dialog in UPDATE mode with the master loader of the current DTS;
		// it returns without a dialog when no loader engine is loaded.
		DTSContainer dts = getDTS();
		if (loaderEngine == null) {
			return;
		}
		try {
			Loader l = loaderEngine.getMasterLoader(dts);
			EventDialog ed = getNewEventDialog();
			ed.setDialogData(EventDialog.UPDATE, l, dts, filter, eventKey);
			ed.setVisible(true);
		} catch (LoaderException e) {
			e.printStackTrace();
		} catch (LoaderConfigurationFileException e) {
			e.printStackTrace();
		}

	}

	/**
	 * This method initializes jMenuItem
	 * 
	 * @param eventKey
	 *            The current Event key
	 * @param filter
	 *            The selected XBRLFacetFilter
	 * @return javax.swing.JMenuItem
	 */
	private JMenuItem getJMenuEditEvent(final XBRLFacetFilter filter, final String eventKey) {
		// A new item per filter, capturing the filter and key; it is kept inside that filter's
		// cached popup.
		JMenuItem jMenuEdit = new JMenuItem();
		jMenuEdit.setText("Edit event");
		jMenuEdit.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent e) {
				doEditTreeItem(filter, eventKey);
			}
		});
		return jMenuEdit;
	}

	/**
	 * This method initializes jMenuItem
	 * 
	 * @param eventKey
	 *            The current Event key
	 * @return javax.swing.JMenuItem
	 */
	private JMenuItem getJMenuDeleteEvent(final String eventKey) {
		// Deleting removes the filter from the current DTS's master loader and rebuilds the events
		// tree from the loader engine.
		JMenuItem jMenuItem = new JMenuItem();
		jMenuItem.setText("Delete event");
		jMenuItem.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent e) {
				DTSContainer dts = getDTS();
				if (loaderEngine == null) {
					return;
				}
				try {
					Loader l = loaderEngine.getMasterLoader(dts);
					l.removeFilter(eventKey);
					updateEventsGUI();
				} catch (LoaderException e1) {
					e1.printStackTrace();
				} catch (LoaderConfigurationFileException e1) {
					e1.printStackTrace();
				}
			}
		});
		return jMenuItem;
	}

	/**
	 * This method initializes jMenuItem
	 * 
	 * @return javax.swing.JMenuItem
	 */
	private JMenuItem getJMenuNewEvent() {
		// New event opens the shared dialog in ADD mode with no filter and no key; it does nothing
		// without a loader engine.
		if (jMenuNewEvent == null) {
			jMenuNewEvent = new JMenuItem();
			jMenuNewEvent.setText("New event...");
			jMenuNewEvent.addActionListener(new java.awt.event.ActionListener() {
				@Override
				public void actionPerformed(java.awt.event.ActionEvent e) {
					DTSContainer dts = getDTS();
					if (loaderEngine == null) {
						return;
					}
					try {
						Loader l = loaderEngine.getMasterLoader(dts);
						EventDialog ed = getNewEventDialog();
						ed.setDialogData(EventDialog.ADD, l, dts, null, null);
						ed.setVisible(true);
					} catch (LoaderException e1) {
						e1.printStackTrace();
					} catch (LoaderConfigurationFileException e1) {
						e1.printStackTrace();
					}
				}
			});
		}
		return jMenuNewEvent;
	}

	/**
	 * This method initializes EventDialog
	 * 
	 * @return EventDialog
	 */
	private EventDialog getNewEventDialog() {
		// One EventDialog is created on first use and shared by the New event and Edit event
		// paths, with setDialogData choosing the mode each time.
		if (eventDialog == null) {
			eventDialog = new EventDialog(this, this, getLabelsProvider());
		}
		return eventDialog;
	}

	/**
	 * This method initializes jTextDriver
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getJTextDriver() {
		if (jTextDriver == null) {
			jTextDriver = new JTextField();
			jTextDriver.setEditable(false);
		}
		return jTextDriver;
	}

	/**
	 * This method initializes jMenuItem
	 * 
	 * @return javax.swing.JMenuItem
	 */
	private JMenuItem getJMenuOpenInstance() {
		if (jMenuOpenInstance == null) {
			jMenuOpenInstance = new JMenuItem();
			jMenuOpenInstance.setText("Open XBRL Instance...");
			jMenuOpenInstance.setToolTipText("Open an instance document that is valid accoring to the dts in the loader");
			jMenuOpenInstance.setEnabled(false);
			jMenuOpenInstance.addActionListener(new java.awt.event.ActionListener() {
				@Override
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// The instance is parsed against the DTS currently selected in the combo box,
					// so it has to be valid for that DTS.
					FileDialog fd = new FileDialog(
							MapperEditor.this,
							"Select instance document",
							FileDialog.LOAD
					);
					fd.setVisible(true);
					String sFile = fd.getFile();
					FileInputStream fis;
					if (sFile != null) {
						String sFileName = fd.getDirectory() + sFile;
						File f = new File(sFileName);
						try {
							fis = new FileInputStream(f);
							StreamSource src = new StreamSource(fis);
					        // The system id lets relative references inside the instance resolve
					        // against the file's own location.
					        src.setSystemId(f);
							instance = new XBRLInstance(getDTS(), src, false);
							getInstancePaneLocal().setInstance(instance);
							// Test loader and Run loader need an instance, so they are enabled
							// only after a successful parse.
							getJMenuTestLoader().setEnabled(true);
							getJMenuRunLoader().setEnabled(true);
							fis.close();
							// Returning here skips the final line; every failure path falls
							// through to it instead, which empties the viewer.
							return;
						} 
						catch (FileNotFoundException e1) {
							JOptionPane.showMessageDialog(
									MapperEditor.this,
									"The instance document file cannot be oppened",
									"Error loading instance", 
									JOptionPane.ERROR_MESSAGE
							);
						} 
						catch (SaxonApiException e3) {
							JOptionPane.showMessageDialog(
									MapperEditor.this,
									"The instance document is not a valid instance of the current loaded DTS.\nChange the current DTS or load a different loader.",
									"Error loading instance", 
									JOptionPane.ERROR_MESSAGE
							);
						}
						catch (DTSDiscoveryException e3) {
							JOptionPane.showMessageDialog(
									MapperEditor.this,
									"The instance document URI cannot be set.",
									"Error loading instance", 
									JOptionPane.ERROR_MESSAGE
							);
						} 
						catch (IOException e4) {
							JOptionPane.showMessageDialog(
									MapperEditor.this,
									"The instance document file cannot be closed",
									"Error loading instance", 
									JOptionPane.ERROR_MESSAGE
							);
						}
					}
					getInstancePaneLocal().setInstance(null);
				}
			});
		}
		return jMenuOpenInstance;
	}

	/**
	 * The jMenuClear.
	 * 
	 * @return javax.swing.JMenuItem
	 */
	private JMenuItem getJMenuClear() {
		if (jMenuClear == null) {
			jMenuClear = new JMenuItem();
			jMenuClear.setText("Clear");
			jMenuClear.setEnabled(false);
			jMenuClear.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// This must run before loaderEngine is cleared, because updateShowFilter
					// returns immediately when there is no loader engine and would leave the lower
					// panel as it was.
					updateShowFilter(null);
					// All shared state is dropped here; the combo box and tree are then rebuilt
					// from the null loader engine, which leaves both empty.
					loaderEngine = null;
					mapperEngine = null;
					instance = null;
					setCurrentDTS(null);
					((DTSsComboBoxModel) getJComboBoxDTSs().getModel()).update(loaderEngine);
					((EventsListModel) getJTreeEvents().getModel()).update(loaderEngine);
					getInstancePaneLocal().setInstance(null);

					// Every menu item goes back to the start state: all new/open items enabled,
					// all items that need an engine or instance disabled.
					getJMenuLoaderSave().setEnabled(false);
					getJMenuOpenInstance().setEnabled(false);
					getJMenuTestLoader().setEnabled(false);
					getJMenuRunLoader().setEnabled(false);
					getJMenuClear().setEnabled(false);

					getJNewLoaderEngineMenuItem().setEnabled(true);
					getJNewMapperEngineMenuItem().setEnabled(true);
					getJNewMapperEngineFromDTSMenuItem().setEnabled(true);
					getJOpenMapperEngineMenuItem().setEnabled(true);
					getJOpenLoaderEngineMenuItem().setEnabled(true);
					getJOpenDataMenuItem().setEnabled(false);
					getJTestDataMenuItem().setEnabled(false);

					getJMenuMapperSave().setEnabled(false);
					// With currentDTS now null this hides and disables Add tuples.
					checkTuples();

				}
			});
		}
		return jMenuClear;
	}

	/**
	 * Answer the jMenuTestLoader items.
	 * 
	 * @return The jMenuItem
	 */
	private JMenuItem getJMenuTestLoader() {
		if (jMenuTestLoader == null) {
			jMenuTestLoader = new JMenuItem();
			jMenuTestLoader.setText("Test loader");
			jMenuTestLoader.setEnabled(false);
			jMenuTestLoader.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					try {
						// Test loader runs the master loader of the current DTS on the opened
						// instance, but with every driver swapped out as described below.
						Loader l = loaderEngine.getMasterLoader(getDTS());
						Set<String> driverKeys = l.getDriverKeys();
						Hashtable<String, XBRLLoaderInterface> htDrivers = new Hashtable<String, XBRLLoaderInterface>(
								driverKeys.size()
						);
						// For the test run every driver is replaced by a MapperEditorLoaderDriver.
						// The originals are kept by key and put back once load finishes, whether
						// or not it succeeds.
						for (String key : driverKeys) {
							XBRLLoaderInterface driver = l.getDriverForKey(key);
							htDrivers.put(key, driver);
							XBRLLoaderInterface li = new MapperEditorLoaderDriver();
							l.setDriverForKey(key, li);
						}
						Object [] loadOutput;
						try {
							LoaderContext context = loaderEngine.newLoaderContext();
							// A fresh loader context is created for each run.
							loadOutput = l.load(instance, context);
						} finally {
							for (String key : driverKeys) {
								l.setDriverForKey(key, htDrivers.get(key));
							}
						}
						// The output of the substituted drivers goes to the instance viewer; the
						// drivers were restored before this line.
						getInstancePaneLocal().setLoaderOutput(loadOutput, true);
					} catch (LoaderException e1) {
						ExceptionDialog.showMessage(e1);
					} catch (LoaderConfigurationFileException e1) {
						ExceptionDialog.showMessage(e1); 
					}

				}
			});
		}
		return jMenuTestLoader;
	}

	/**
	 * Answer the jNewLoaderEngineMenuItem.
	 * <p>
	 * Initializes jNewLoaderEngineMenuItem.
	 * 
	 * @return javax.swing.JMenuItem
	 */
	private JMenuItem getJNewLoaderEngineMenuItem() {
		if (jNewLoaderEngineMenuItem == null) {
			jNewLoaderEngineMenuItem = new JMenuItem();
			jNewLoaderEngineMenuItem.setText("New loader engine...");
			jNewLoaderEngineMenuItem.setToolTipText("Creates a new loader engine configuration file.");
			jNewLoaderEngineMenuItem.addActionListener(new java.awt.event.ActionListener() {
				
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// The wizard is reset before each use because the same dialog object is
					// reused. Status 0 after the modal dialog closes means the wizard produced a
					// configuration, whose URI is then loaded like a file opened from disk.
					getJNewLoaderWizardDialog().resetData();
					getJNewLoaderWizardDialog().setVisible(true);
					if (getJNewLoaderWizardDialog().getStatus() == 0) {
						loadLoaderEngine(getJNewLoaderWizardDialog().getLoaderURI());					
					}
				}
			});
		}
		return jNewLoaderEngineMenuItem;
	}

	/**
	 * Answer the wizard dialog to compose a new loader configuration.
	 * <p>
	 * Initializes jNewLoaderWizardDialog.
	 * 
	 * @return ComposeLoader
	 */
	private ComposeLoader getJNewLoaderWizardDialog() {
		if (jNewLoaderWizardDialog == null) {
			jNewLoaderWizardDialog = new ComposeLoader(this);
		}
		return jNewLoaderWizardDialog;
	}

	/**
	 * Answer the labels menu item. Initializes jLabelsMenuItem.
	 * 
	 * @return javax.swing.JMenuItem
	 */
	private JMenuItem getJLabelsMenuItem() {
		if (jLabelsMenuItem == null) {
			jLabelsMenuItem = new JMenuItem();
			jLabelsMenuItem.setText("Labels...");
			jLabelsMenuItem.addActionListener(new java.awt.event.ActionListener() {
				@Override
				public void actionPerformed(java.awt.event.ActionEvent e) {

					// The labels provider owns its configuration dialog; this item only asks it to
					// show.
					getLabelsProvider().showConfigureDialog();
				}
			});
		}
		return jLabelsMenuItem;
	}

	/**
	 * Answer the jOpenMapperEngineMenuItem.
	 * 
	 * @return javax.swing.JMenuItem
	 */
	private JMenuItem getJOpenMapperEngineMenuItem() {
		if (jOpenMapperEngineMenuItem == null) {
			jOpenMapperEngineMenuItem = new JMenuItem();
			jOpenMapperEngineMenuItem.setText("Open instance template ...");
			jOpenMapperEngineMenuItem.setToolTipText("Open an existing instance document template");
			jOpenMapperEngineMenuItem.addActionListener(new java.awt.event.ActionListener() {

				@Override
				public void actionPerformed(java.awt.event.ActionEvent e) {

					FileDialog fd = new FileDialog(
							MapperEditor.this,
							Messages.getString("MapperFileDataDialog.searchFileOpenTitle"),
							FileDialog.LOAD
					);
							// Accepts names ending in .xbrlt regardless of case.
							FilenameFilter fileNameFilter = new FilenameFilter() {

						@Override
						public boolean accept(File dir, String name) {
							return name.toUpperCase().endsWith(".XBRLT");
						}

					};
					
					fd.setFilenameFilter(fileNameFilter);
					// Some platforms ignore FileDialog's FilenameFilter; the wildcard file name
					// acts as the filter there.
					fd.setFile("*.xbrlt");
					fd.setVisible(true);
					URI uriOfFile = null;
					String sFile = fd.getFile();
					if (sFile != null) {
						String sFileName = fd.getDirectory() + sFile;
						File f = new File(sFileName);
						uriOfFile = f.toURI();
						// The chosen template goes through the same threaded loader as templates
						// created by the two New template items.
						loadMapperEngine(uriOfFile);
					}
				}

			});
		}
		return jOpenMapperEngineMenuItem;
	}

	/**
	 * Answer the jNewMapperEngineFromDTSMenuItem
	 * 
	 * @return JMenuItem
	 */
	private JMenuItem getJNewMapperEngineFromDTSMenuItem() {
		if (jNewMapperEngineFromDTSMenuItem == null) {
			jNewMapperEngineFromDTSMenuItem = new JMenuItem();
			jNewMapperEngineFromDTSMenuItem.setText("New template from DTS...");
			jNewMapperEngineFromDTSMenuItem.setToolTipText("Creates a new instance template from a DTS using all concepts defined in the DTS");
			jNewMapperEngineFromDTSMenuItem.addActionListener(new java.awt.event.ActionListener() {
				
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// In this dialog status 1 means the user confirmed, unlike the dialogs below,
					// where 0 does.
					ComposeDTS c = new ComposeDTS(MapperEditor.this);
					c.setVisible(true);
					if(c.getStatus() == 1) {
						String 		DTSName = c.getDTSName();
						URI[] 		uris 	= c.getURLs();
						DTSContainer dts 	= null;
						try {
							// An empty container built with the dialog's DTS properties is loaded
							// from the chosen URIs, named, and used for a new instance that still
							// has no facts.
							dts 	= DTSContainer.newEmptyContainer(c.getDTSProperties(null));
							dts.load(uris);
							dts.setName(DTSName);
							XBRLInstance localInstance = new XBRLInstance(dts); 
							// put at least 1 context to the instance
							// Choose a year for the instance
							int year = GregorianCalendar.getInstance().get(GregorianCalendar.YEAR);
							int month = GregorianCalendar.getInstance().get(GregorianCalendar.MONTH);
							// Adjust year: up to October the previous year is used
							if (month <= GregorianCalendar.OCTOBER) {
								year--;
								}
							// The year is zero-padded to four digits, so the built date strings
							// always have the four-digit year form.
							String periodDateStr 		= String.format("%1$04d", Integer.valueOf(year));
							// entity with no scheme
							XBRLEntity entity 			= new XBRLEntity(dts, "_", "_", null);
							// Period for the point in time
							XBRLPeriod period_Instant 	= new XBRLPeriod(dts, periodDateStr + "-12-31");
							XBRLPeriod period_T2Y 		= new XBRLPeriod(dts, periodDateStr + "-01-01", periodDateStr + "-12-31");
							// Create the contexts
							XBRLContext.make(localInstance, entity, period_Instant, null);
							XBRLContext.make(localInstance, entity, period_T2Y,null);
							// Put currency EUR
							QName eurQName = new QName("http://www.xbrl.org/2003/iso4217", "EUR"); 
							Vector<QName> Measures = new Vector<QName>();
							Measures.add(eurQName);
							XBRLUnit eur = new XBRLUnit(dts, Measures, null);
							localInstance.getInstanceRootNode().addUnit(eur);
							// Open mapper file data
							MapperFileDataDialog dgf = new MapperFileDataDialog(MapperEditor.this);
							dgf.setVisible(true);
							ArrayList<Mapper.PeriodMapping> periodArray = new ArrayList<Mapper.PeriodMapping>();
							
							// Create the map period
							Mapper.PeriodMapping t2y = new Mapper.PeriodMapping(period_T2Y, "boy-P1Y", "eoy-P1Y");
							Mapper.PeriodMapping bpi = new Mapper.PeriodMapping(period_Instant, "eoy-P1Y", "");
							
							periodArray.add(bpi);
							periodArray.add(t2y);

							// GetData
							if (dgf.getStatus() == 0) {
								// if data provided, then create map file
								try {
									URI 			mapFURI = dgf.getConfFileName();
									Mapper.save(Mapper.createConfigFile(localInstance, mapFURI,
														dgf.getConfigConfigFile(), dgf.getScheme(), dgf.getCompany(),
														periodArray,dgf.getDataSource()
														));
									loadMapperEngine(mapFURI);
								} catch (XBRLSerializationException e1) {
									ExceptionDialog.showMessage(e1);
								}
								  catch (Exception ex) {
									ExceptionDialog.showMessage(ex);
								}
							}

						}
						catch (DTSDiscoveryException e1) {
							ExceptionDialog.showMessage(e1);
						}
						catch (XBRLInconsistentDTSException e1) {
							ExceptionDialog.showMessage(e1);
						} catch (LicenseVerificationException e1) {
							ExceptionDialog.showMessage(e1);
						} 
					}
				}
			});
		}
		return jNewMapperEngineFromDTSMenuItem;
	}
	
	/**
	 * Answer the jNewMapperEngineMenuItem.
	 * 
	 * @return javax.swing.JMenuItem
	 */
	private JMenuItem getJNewMapperEngineMenuItem() {
		if (jNewMapperEngineMenuItem == null) {
			jNewMapperEngineMenuItem = new JMenuItem();
			jNewMapperEngineMenuItem.setText("New template from Instance...");
			jNewMapperEngineMenuItem.setToolTipText("Creates a new instance template from an existing instance document...");
			jNewMapperEngineMenuItem.addActionListener(new java.awt.event.ActionListener() {

				
				public void actionPerformed(java.awt.event.ActionEvent e) {
					FileDialog fd = new FileDialog(
							MapperEditor.this,
							"Select XBRL instance document",
							FileDialog.LOAD
					);
					fd.setVisible(true);
					URI instanceURI = null;
					String sFile = fd.getFile();
					if (sFile != null) {
						String sFileName = fd.getDirectory() + sFile;
						File f = new File(sFileName);
						instanceURI = f.toURI();
						try {
							// A fresh container discovers the DTS from the instance itself; if the
							// loaded document is not an instance, nothing further happens.
							DTSContainer dts 	= DTSContainer.newEmptyContainer();
							XBRLDocument xd = dts.load(instanceURI);
							if (xd instanceof XBRLInstance) {
								// The default template name keeps the text before the first dot
								// and adds .xbrlt: "report.v2.xml" becomes "report.xbrlt" and
								// "data" becomes "data.xbrlt". It is encoded and resolved next to
								// the instance, so names with spaces still form a valid URI.
								int ptPosition = sFile.indexOf('.');
								StringBuilder defMapsFile = new StringBuilder();
								if (ptPosition < 0) {
									defMapsFile.append(sFile.substring(0));
								}
								else {
									defMapsFile.append(sFile.substring(0, ptPosition));
									
								}
								defMapsFile.append(".xbrlt");
								URI instanceMapsFileURI = instanceURI.resolve(URITools.encodeUri(defMapsFile.toString()));
								File maptFile = new File(instanceMapsFileURI);
								String defaultMaptfileName = maptFile.toString();
								// Collecting the context periods into a set removes duplicates, so
								// each distinct period is offered once; the list is then sorted
								// with XBRLPeriod.TimeSorterInstance.
								HashSet<XBRLPeriod> ps = new HashSet<XBRLPeriod>();
								Iterator<XBRLContext> itc = 
									((XBRLInstance)xd).getInstanceRootNode().getContexts();
								while (itc.hasNext()) {
									XBRLContext c = itc.next();
									ps.add(c.getPeriod());
								}
								Vector<XBRLPeriod> pv = new Vector<XBRLPeriod>(ps.size());
								pv.addAll(ps);
								Collections.sort(pv,XBRLPeriod.TimeSorterInstance);
								// Open mapper file data
								MapperFileDataDialog dlg = new MapperFileDataDialog(MapperEditor.this);
								dlg.setPeriods(pv);
								dlg.setConfFileName(defaultMaptfileName);
								dlg.setVisible(true);
								// GetData
								if (dlg.getStatus() == 0) {
									// if data provided, then create map file
									try {
										URI 			mapFURI = dlg.getConfFileName();
										Mapper.save(Mapper.createConfigFile((XBRLInstance)xd, mapFURI,
														dlg.getConfigConfigFile(), dlg.getScheme(), dlg.getCompany(),
														dlg.getPeriodMappings(), dlg.getDataSource()
														));
										// As with the DTS path, the saved template is opened at
										// once so the editor switches to mapper mode.
										loadMapperEngine(mapFURI);
									} catch (XBRLSerializationException e1) {
										ExceptionDialog.showMessage(e1);
									}
									  catch (MapConfigurationFileException e1) {
											ExceptionDialog.showMessage(e1);
									}
									
								}
							}
						}
						catch (DTSDiscoveryException e1) {
							ExceptionDialog.showMessage(e1);
						}  
						catch (LicenseVerificationException e1) {
							ExceptionDialog.showMessage(e1);
						}
					}
				}
			});
		}
		return jNewMapperEngineMenuItem;
	}

	/**
	 * Answer the Loader Menu
	 * <p>
	 * Initializes jLoaderMenu.
	 * 
	 * @return JMenu
	 */
	private JMenu getJLoaderMenu() {
		// Loader items convert XBRL to other formats; most start disabled and are enabled by
		// loadLoaderEngine or by opening an instance.
		if (jLoaderMenu == null) {
			jLoaderMenu = new JMenu();
			jLoaderMenu.setText("Loader");
			jLoaderMenu.setToolTipText("XBRL to other formats");
			jLoaderMenu.add(getJNewLoaderEngineMenuItem());
			jLoaderMenu.add(getJOpenLoaderEngineMenuItem());
			jLoaderMenu.add(getJMenuOpenInstance());
			jLoaderMenu.add(getJMenuTestLoader());
			jLoaderMenu.add(getJMenuRunLoader());
			jLoaderMenu.add(getJMenuLoaderSave());

			
		}
		return jLoaderMenu;
	}

	/**
	 * Answer the Mapper Menu
	 * <p>
	 * Initializes jMapperMenu.
	 * 
	 * @return JMenu
	 */
	private JMenu getJMapperMenu() {
		// Mapper items convert other formats to XBRL; Add tuples is in the menu but hidden until
		// checkTuples finds tuple declarations.
		if (jMapperMenu == null) {
			jMapperMenu = new JMenu();
			jMapperMenu.setText("Mapper");
			jMapperMenu.setToolTipText("Other formats to XBRL");
			jMapperMenu.add(getJNewMapperEngineMenuItem());
			jMapperMenu.add(getJNewMapperEngineFromDTSMenuItem());
			jMapperMenu.add(getJOpenMapperEngineMenuItem());
			jMapperMenu.add(getJOpenDataMenuItem());
			jMapperMenu.add(getJTestDataMenuItem());
			jMapperMenu.add(getJAddTuples());
			jMapperMenu.add(getJMenuMapperSave());
		}
		return jMapperMenu;
	}

	/**
	 * Answer jOpenDataMenuItem
	 * 
	 * @return JMenuItem
	 */
	private JMenuItem getJOpenDataMenuItem() {
		if (jOpenDataMenuItem == null) {
			jOpenDataMenuItem = new JMenuItem();
			jOpenDataMenuItem.setText("Obtain Data...");
			jOpenDataMenuItem.setEnabled(false);
			jOpenDataMenuItem.setToolTipText("Obtain data to be transformed into XBRL format");
			jOpenDataMenuItem.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					try {
						// The dialog reads the master mapper's sources to request data. Only
						// status 0 changes anything: Test mapper is then enabled exactly when the
						// returned data is non-null; cancelling keeps the previous data and menu
						// state.
						RequestDataForMapper dialog = new RequestDataForMapper(getFrameForDialogs());
						dialog.loadMapper(mapperEngine.getMasterMapper());
						dialog.setVisible(true);
						if (dialog.getStatus() == 0) {
							data = dialog.getData();
							if (data != null) {
								getJTestDataMenuItem().setEnabled(true);
							}
							else {
								getJTestDataMenuItem().setEnabled(false);
							}
						}
					} catch (MapConfigurationFileException e1) {
						ExceptionDialog.showMessage(e1);
					}
			}
			});
		}
		return jOpenDataMenuItem;
	}

	/**
	 * Answer jTestDataMenuItem
	 * 
	 * @return JMenuItem
	 */
	private JMenuItem getJTestDataMenuItem() {
		if (jTestDataMenuItem == null) {
			jTestDataMenuItem = new JMenuItem();
			jTestDataMenuItem.setText("Test mapper");
			jTestDataMenuItem.setEnabled(false);
			jTestDataMenuItem.setToolTipText("Transforms the incoming data into an XBRL file");
			jTestDataMenuItem.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					try {
						// The instance is generated from data, which is still null when Test was
						// enabled because no source needs an input file.
						Mapper map = mapperEngine.getMasterMapper();
						XBRLInstance newInstance = map.generateInstance(data);
						// Core XBRL and dimensional validation are merged into one report; either
						// step is skipped without notice if its license check fails.
						XBRLValidationReport vr = new XBRLValidationReport(newInstance.getContainer());
						try {
							vr.merge(newInstance.validate(XBRLCoreProcessor.create(newInstance.getContainer())));
						} catch (LicenseVerificationException e1) {
							// Ignored, this validation is skipped
						}
						
						try {
							vr.merge(XDTProcessor.create(newInstance.getContainer()).validate(newInstance));
						} catch (LicenseVerificationException e1) {
							// Ignored, this validation is skipped
						}
						
						// Errors block saving: the user is told, and the save dialog further down
						// is not shown.
						if (vr.getExceptions().hasNext()) {
							JOptionPane.showMessageDialog(
									getFrameForDialogs(),
									"The generated instance contains XBRL Errors and is not a valid XBRL report\nThe report will not be saved",
									"Invalid Generated instance",
									JOptionPane.ERROR_MESSAGE
							);
							
						}
						// Warnings alone get an information message and do not block saving.
						if (vr.getInconsistencies().hasNext() && ! vr.getExceptions().hasNext()) {
							JOptionPane.showMessageDialog(
									getFrameForDialogs(),
									"The generated instance contains XBRL Warnings",
									"Generated instance with warnings",
									JOptionPane.INFORMATION_MESSAGE
							);						
						}
						// Details are listed whenever there are errors or warnings; with a clean
						// report no dialog appears before the save prompt.
						if (vr.getExceptions().hasNext() || vr.getInconsistencies().hasNext()) {
							DlgValidationErrors errors = new DlgValidationErrors(getFrameForDialogs(), vr);
							errors.setVisible(true);
						}
						
						if (! vr.getExceptions().hasNext()) {
							FileDialog fd = new FileDialog(
									MapperEditor.this,
									"Select file name for the new instance",
									FileDialog.SAVE
							);
							fd.setVisible(true);
							URI uriOfFile = null;
							String sFile = fd.getFile();
							if (sFile != null) {
								String sFileName = fd.getDirectory() + sFile;
								// The dot is searched in the whole path, not only the file name.
								// For example "out" becomes "out.xbrl", "out.txt" becomes
								// "out.txt.xbrl", "out.XML" is kept because the extension is
								// compared in lower case, and "/my.dir/out" becomes
								// "/my.dir/out.xbrl".
								int pos = sFileName.lastIndexOf('.');
								if (pos < 0) {
									sFileName = sFileName.concat(".xbrl");
								}
								else {
									String ext = sFileName.substring(pos + 1).toLowerCase();
									if (! "xbrl".equals(ext) && ! "xml".equals(ext)) {
										sFileName = sFileName.concat(".xbrl");
									}
								}
								File f = new File(sFileName);
								uriOfFile = f.toURI();
								// The instance is saved at the chosen file's URI; a cancelled save
								// dialog leaves the generated instance unsaved.
								newInstance.setURI(uriOfFile);
								newInstance.save();
							}
						}
						
					} catch (MapException e1) {
						ExceptionDialog.showMessage(e1);
					} catch (MapConfigurationFileException e1) {
						ExceptionDialog.showMessage(e1);
					} catch (XBRLSerializationException e1) {
						ExceptionDialog.showMessage(e1);
					} catch (XBRLValidationException e1) {
						ExceptionDialog.showMessage(e1);
					} catch (DTSDiscoveryException e1) {
						ExceptionDialog.showMessage(e1);
					}
				}
			});
		}
		return jTestDataMenuItem;
	}

	/**
	 * @return the jMenuRunLoader
	 */
	private JMenuItem getJMenuRunLoader() {
		if (jMenuRunLoader == null) {
			jMenuRunLoader = new JMenuItem();
			jMenuRunLoader.setText("Run loader");
			jMenuRunLoader.setEnabled(false);
			jMenuRunLoader.setToolTipText("Executes the loader to the indicated destination driver");
			jMenuRunLoader.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					
					try {
						// Run loader uses the real drivers of the current DTS's master loader,
						// unlike Test loader, which swaps them out.
						Loader l = loaderEngine.getMasterLoader(getDTS());
						LoaderContext context = loaderEngine.newLoaderContext();
						Object [] output = l.load(instance, context);
						for (Object o : output) {
						 // Each Workbook in the output is written to the same fixed file name,
						 // resolved against the folder of the opened instance document, and then
						 // closed; other output objects are ignored here.
						 if (o instanceof Workbook) {
								Workbook wb	= (Workbook)o;
								File file;
								URI fileURI = instance.getDocumentURI().resolve("Salida.xlsx");
								file = new File(fileURI);
								FileOutputStream out =new FileOutputStream(file);
								wb.write(out);
								out.close();
								wb.close();
							}
							}
						
						// The success message appears only when the load and every workbook write
						// finished without an exception.
						JOptionPane.showMessageDialog(
								getFrameForDialogs(),
								"Loading process finished without any error.",
								"Loading process result",
								JOptionPane.INFORMATION_MESSAGE
						);
					} catch (LoaderException e1) {
						ExceptionDialog.showMessage(e1);
					} catch (LoaderConfigurationFileException e1) {
						ExceptionDialog.showMessage(e1);
					} catch (FileNotFoundException e1) {
						ExceptionDialog.showMessage(e1);
					} catch (IOException e1) {
						ExceptionDialog.showMessage(e1);
					}
				}
			});
		}
		
		return jMenuRunLoader;
	}
	
	
	/**
	 * Answer the edit configuration button
	 * @return JButton
	 */
	private JButton getBtnEditConfig() {
		if (btnEditConfig == null) {
			btnEditConfig = new JButton();
			btnEditConfig.setText("Edit...");
			btnEditConfig.setEnabled(false);
			btnEditConfig.setToolTipText("Edit the configuration file for this driver and source.");
			btnEditConfig.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// Checks run in this order and stop at the first failure: a selected fact, a
					// loaded mapper engine, data present, data non-empty. The config dialogs need
					// the loaded data to offer columns or cells.
					MapperFact fact = getSelectedFact();
					if (fact == null) {
						JOptionPane.showMessageDialog(MapperEditor.this, "No fact item selected");
						return;
					}
					if (mapperEngine == null) {
						JOptionPane.showMessageDialog(MapperEditor.this, "No mapper engine initialized");
						return;
					}
					if (data == null) {
						JOptionPane.showMessageDialog(MapperEditor.this, "No data loaded");
						return;
					}
					if (data.length == 0) {
						JOptionPane.showMessageDialog(MapperEditor.this, "Empty data loaded");
						return;						
					}
					// CSV sources get the map dialog fed with engine identifiers, column names
					// taken from data and the source's current map; Excel sources get their own
					// dialog with data; every other source gets a message.
					if (fact.getSource() instanceof CSVDataSource) {
						CSVMapConfigDialog dlg = getCSVMapConfigDialog((CSVDataSource) fact.getSource());
						dlg.setIdentifiers(mapperEngine);
						dlg.setColumNames(data);
						dlg.setMap(((CSVDataSource) fact.getSource()).getMap());
						dlg.setVisible(true);
					}
					else if (fact.getSource() instanceof ExcelDataSource) {
						ExcelDataSourceDialog dlg = getExcelConfigDialog((ExcelDataSource)fact.getSource());
						dlg.setData(data);
						dlg.setVisible(true);
					}
					else {
						JOptionPane.showMessageDialog(MapperEditor.this, "Only CSV Configuration files can be edited at this time!");
					}
				}
			});
		}
		return btnEditConfig;
	}

	/**
	 * Answer the configuration dialog for MS Excel data sources.
	 * 
	 * @param excelDataSource The data source
	 * @return ExcelDataSourceDialog
	 */
	private ExcelDataSourceDialog getExcelConfigDialog(ExcelDataSource excelDataSource) {
		// One dialog is built on first use; later calls point the same dialog at the new source
		// through setSource.
		if (excelConfigDialog == null) {
			excelConfigDialog = new ExcelDataSourceDialog(this, excelDataSource);
		}
		else {
			excelConfigDialog.setSource(excelDataSource);
		}
		return excelConfigDialog;
	}


	/**
	 * Answer the configuration dialog for the CSV file type
	 * 
	 * @return CSVMapConfigDialog
	 */
	private CSVMapConfigDialog getCSVMapConfigDialog(CSVDataSource source) {
		// Same reuse pattern as the Excel dialog.
		if (csvConfigDialog == null) {
			csvConfigDialog = new CSVMapConfigDialog(this, source);
		}
		else {
			csvConfigDialog.setSource(source);
		}
		return csvConfigDialog;
	}

	@Override
	public DTSContainer getDTS() {
		// The DTS chosen in the combo box, or set by the mapper loader; loader actions, dialogs
		// and instance parsing all use this value.
		return currentDTS;
	}

	@Override
	public ConceptResourceInstanceListInterface getDTSPanel() {
		return cli;
	}

	@Override
	public DimensionsPane getDimensionsPane() {
		// Panes this frame does not contain answer null and their visibility queries answer false,
		// so callers of the provider interface must expect both.
		return null;
	}

	@Override
	public boolean isDimensionsPaneVisible() {
		return false;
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
	public boolean isLabelsPaneVisible() {
		return false;
	}

	@Override
	public void updateEventsGUI() {
		((EventsListModel)getJTreeEvents().getModel()).update(loaderEngine);
	}

	@Override
	public JFrame getFrameForDialogs() {
		return this;
	}

	/**
	 * Adds one event for a concept to the current DTS's master loader; it does nothing without a
	 * loader engine.
	 */
	public void createEventForConcept(XMLElementDefinition c) {
		 if (loaderEngine == null) {
			 return;
		 }
		 DTSContainer dts = getDTS();
		 FilterExpressionBuilder feb = new FilterExpressionBuilder(dts);
		 try {
			 Loader loader = loaderEngine.getMasterLoader(dts);
			 StringBuilder expr = new StringBuilder();
			 // The filter text has the form concept-name-is(prefix:local); a concept with prefix p
			 // and local name Assets gives concept-name-is(p:Assets), parsed by the builder into a
			 // facet filter.
			 expr.append("concept-name-is(");
			 expr.append(c.getQName().getPrefix());
			 expr.append(':');
			 expr.append(c.getQName().getLocalPart());
			 expr.append(')');
			 XBRLFacetFilter filter = feb.stringToFilter(expr.toString());
			 // The concept id becomes the event key, and the driver is the first key the loader's
			 // driver key set iterates; with no drivers next() throws NoSuchElementException.
			 String key = c.getId();
			 String dKey = (String) loader.getDriverKeys().iterator().next();
			 loader.addFilter(filter, key, dKey);
			
		} catch (LoaderException e) {
			e.printStackTrace();
		} catch (FilterExpressionSyntaxException e) {
			e.printStackTrace();
		} catch (LoaderConfigurationFileException e) {
			e.printStackTrace();
		}
		 
	}

	@Override
	public SchemesProvider getSchemesProvider() {
		return null;
	}

	@Override
	public LabelsProviderUI getLabelsProvider() {
		// Created once with this frame as owner; setCurrentDTS casts the result back to
		// LabelsProviderImpl to switch the DTS.
		if (labelsProvider == null) {
			labelsProvider = new LabelsProviderImpl(this);
		}
		return labelsProvider;
	}

	@Override
	public Properties getProperties() {
		// getProperties, getProcessorProperties and getDTSProperties all answer this same object,
		// so window and language keys are also passed to DTS loading.
		return appProps;
	}

	@Override
	public ColorProvider getColorProvider() {
		if (cp == null) {
			cp = new ColorProviderImpl();
		}
		return cp;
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
		return null;
	}

	@Override
	public ReferencesPane getReferencesPane() {
		return null;
	}

	@Override
	public boolean isReferencesPaneVisible() {
		return false;
	}

	public void showNewLangsAddedMessage() {
		getLabelsProvider().showNewLangsAddedMessage();
	}

	@Override
	public InstanceDocumentPane getInstanceDocumentPane() {
		return null;
	}

	@Override
	public boolean isInstancePaneVisible() {
		return false;
	}

	@Override
	public void setSelectedPane(Component component) {
	}

	@Override
	public int getBoyMonth() {
		// Months are 0-based here, as in GregorianCalendar: the year always starts in month 0 and
		// ends in month 11, and setEoyMonth ignores its argument.
		return 0;
	}

	public int getEoyMonth() {
		return 11;
	}

	@Override
	public void setEoyMonth(int monthOfYear) {
	}

	@Override
	public TuplePane getTuplePane() {
		return null;
	}

	@Override
	public boolean isTuplePaneVisible() {
		return false;
	}

	public int askUserNewEoyMonth() {
		// Answers -1 without asking the user.
		return -1;
	}

	@Override
	public boolean isUseGenericLabelsForRoles() {
		return false;
	}

	@Override
	public void setSelectedRole(XBRLRoleType roleDefinition) {
	}

	@Override
	public ColorProviderImplSerializable getPermanentColorProvider() {
		// Created on first request and reused afterwards.
		if (colorProvider2 == null) {
			colorProvider2 = new ColorProviderImplSerializable();
		}
		return colorProvider2;
	}

	@Override
	public boolean isUseColorizedTaxonomies() {
		return false;
	}

	@Override
	public Properties getProcessorProperties() {
		return appProps;
	}

	public Properties getDTSProperties() {
		return appProps;
	}

	@Override
	public boolean isShowDefaultValues() {
		return false;
	}

	@Override
	public Action getCreateInstanceAction() {
		return null;
	}

	/**
	 * Answer the Add Tuples menu item.
	 * 
	 * @return JMenuItem
	 */
	private JMenuItem getJAddTuples() {
		// Starts hidden and disabled; checkTuples shows it only after a mapper whose DTS declares
		// tuples has loaded.
		if (jAddTuples == null) {
			jAddTuples = new JMenuItem("Add tuples...");
			jAddTuples.setEnabled(false);
			jAddTuples.setVisible(false);
			jAddTuples.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// The shared dialog is placed relative to the frame and given the master
					// mapper before it is shown modally; status 0 means confirmed.
					DlgTupleToMapper dlg = getDlgTupleToMapper();
					dlg.setLocation(ExceptionDialog.relativePosition(MapperEditor.this));
					try {
						Mapper mapper = mapperEngine.getMasterMapper();
						dlg.setMapper(mapper);
						dlg.setVisible(true);
						if (dlg.getStatus() == 0) {
							XBRLTuple tuple = dlg.getTuple();
							int numberOf = dlg.getNumberOfRows();
							boolean isExcel = dlg.isExcelSource();
							ExcelDataSource eds = null;
							// For Excel the first ExcelDataSource among the mapper's sources
							// receives every new cell map; when there is none, eds stays null.
							if (isExcel) {
								Set<String> map = mapper.getSourceKeys();
								Iterator<String> keyList = map.iterator();
								while (keyList.hasNext()) {
									XBRLDataSource ds = mapper.getSourceForKey(keyList.next());
									if (ds instanceof ExcelDataSource) {
										eds = (ExcelDataSource) ds;
										break;
									}
								}
							}
							// The tuple components
							XMLElementDefinition [] tupleComponents = dlg.getTupleFacts();
							String [] values = null;
							String [] units = null;
							String [] contexts = null;
							Properties [] cProps = null;
							int [] minOccurs = null;
							String idCell = null;
							// Cell, context, unit, property and minimum-occurrence arrays are read
							// only for Excel; otherwise they stay null and each component gets no
							// context and no unit.
							if (isExcel) {
								values = dlg.getMappedCells();
								contexts = dlg.getContextIds();
								units = dlg.getUnitIds();
								cProps = dlg.getProperties();
								idCell = dlg.getControl();
								minOccurs = dlg.getMinOccurs();
							}
							ExcelSheetPointFactory spf = new ExcelSheetPointFactory();
							// Each of the numberOf rows adds one tuple fact with a fresh map
							// identifier and one item fact per tuple component as its children.
							for (int t =0; t < numberOf; t++) {
								// The fact itself
								String mapIdentifier = mapper.getNewMapIdentifier(tuple);
								MapperFact mapperFact = new MapperFact(mapper, MapperFact.Type.TUPLE);
								mapperFact.setMapperParent(mapper);
								mapperFact.setSource(eds);
								mapperFact.setMapIdentifier(mapIdentifier);
								mapperFact.setConcept(tuple);
								mapperFact.setMulti(-1);
								for (int f= 0; f < tupleComponents.length; f++) {
									// A component gets a context or unit only when its slot in the
									// dialog's arrays is non-null; both are looked up by id in the
									// mapper.
									MapperContext context = contexts == null ? null : 
										contexts[f] == null ? null : mapper.getContextById(contexts[f]);
									XBRLUnit unit = units == null ? null : 
										units[f] == null ? null : mapper.getUnitForKey(units[f]);
									String mapIdentifierC = mapper.getNewMapIdentifier(tupleComponents[f]);
									MapperFact mapperFactC = new MapperFact(mapper, MapperFact.Type.ITEM);
									mapperFactC.setMapperParent(mapperFact);
									mapperFactC.setSource(eds);
									mapperFactC.setContext(context);
									mapperFactC.setMapIdentifier(mapIdentifierC);
									mapperFactC.setConcept(tupleComponents[f]);
									mapperFactC.setUnit(unit);
									mapperFactC.setMulti(-2);
									mapperFact.addFact(mapperFactC);
									if (isExcel) {
										// Each component's properties come from the dialog or are
										// new; a minimum occurrence above 0 adds
										// zeroValue=passZeroValue.
										Properties properties = cProps[f];
										if(properties == null) {
											properties = new Properties();
										}
										if (minOccurs != null) {
											if (minOccurs[f] > 0) {
												properties.setProperty("zeroValue", "passZeroValue");
											}
										}
										// The component is mapped to its current cell, then the
										// cell moves one row down, so with three rows and a
										// component mapped to row 5 the tuples read rows 5, 6 and
										// 7.
										eds.addMap(mapIdentifierC, values[f], properties);
										//update values
										values[f] = spf.makeSheetPoint(values[f]).down().toString();
									}
								}
								// The tuple is attached to the mapper only after all its
								// components are added; for Excel its identifier is mapped to the
								// control cell, which also moves down one row per tuple.
								mapper.addFact(mapperFact);
								if (isExcel) {
									eds.addMap(mapIdentifier, idCell, new Properties());
									//update control cell
									idCell = spf.makeSheetPoint(idCell).down().toString();
								}
							}
							((EventsListModel)getJTreeEvents().getModel()).update(mapperEngine);

						}
					}
					catch (MapConfigurationFileException e1) {
						// A configuration or sheet point error stops the loop where it failed, so
						// tuples added before it remain in the mapper.
						ExceptionDialog.showMessage(e1, ExceptionDialog.relativePosition(MapperEditor.this));
						return;
					} catch (InvalidSheetPointException e2) {
						ExceptionDialog.showMessage(e2, ExceptionDialog.relativePosition(MapperEditor.this));
						return;
					}
				}
			});
		}
		return jAddTuples;
	}
	
	/**
	 * Answer the add tuples dialog.
	 * 
	 * @return DlgTupleToMapper
	 */
	protected DlgTupleToMapper getDlgTupleToMapper() {
		// Built once; setRequiredComponents gives it this frame as its data provider.
		if (dlgTupleToMapper == null) {
			dlgTupleToMapper = new DlgTupleToMapper(this);
			dlgTupleToMapper.setRequiredComponents(this);
		}
		return dlgTupleToMapper;
	}
/**
 * The event tree node to display on the events tree. Each event key is placed in a node.
 *
 */
private class EventTreeNode extends DefaultMutableTreeNode {
	private static final long serialVersionUID = -3142966907452117504L;

	/**
	 * The user object is the event key string, which toString returns so the tree shows the key as
	 * its label.
	 */
	private EventTreeNode(String key) {
		super();
		setUserObject(key);
	}

	/**
	 * Provide a shorter description of the event for the tree.
	 * 
	 * @return String - The event key
	 */
	public String toString() {
		return (String) getUserObject();
	}
}

	/**
	 * The fact tree node to display on the events tree. Each mapper fact is placed in a node.
	 *
	 */
private class FactTreeNode extends DefaultMutableTreeNode {
	private static final long serialVersionUID = 4287693266173058379L;

	private FactTreeNode(MapperFact fact) {
		super();
		setUserObject(fact);
	}

	/**
	 * Provide a shorter description of the fact for the tree.
	 * 
	 * @return String - The text description of the fact
	 */
	public String toString() {
		// A fact with a map identifier shows it. Otherwise the label is NOMAPID_ plus prefix_local
		// of its concept, for example NOMAPID_p_Assets, or NOMAPID_Group when there is no concept;
		// a NullPointerException during this yields NOMAPID_Error NPE.
		String mi = ((MapperFact)getUserObject()).getMapIdentifier();
		if (mi != null) {
			return mi;
		}		

		StringBuilder sb = new StringBuilder();
		sb.append("NOMAPID_");
		try {
			XMLElementDefinition xe = ((MapperFact)getUserObject()).getConceptElement();
			if (xe == null) {
				sb.append("Group");
			}
			else {
				QName qn = xe.getQName();
				sb.append(qn.getPrefix());
				sb.append("_");
				sb.append(qn.getLocalPart());
			}
		}
		catch (NullPointerException e) {
			sb.append("Error NPE");
		}
		return sb.toString();
	}
}

	/**
	 * The event list model to use on the jJTreeEvents
	 * 
	 * 
	 */
private class EventsListModel extends DefaultTreeModel {
	private static final long serialVersionUID = -6452005979940971637L;

	public EventsListModel() {
		// The root is a plain node that is never shown, because the tree hides its root.
		super(new DefaultMutableTreeNode());
	}

	/**
	 * Update the model with the events in de filter reader.
	 * 
	 * @param loaderE
	 *            The loaderEngine to get the loaders from.
	 * @return boolean - true if operation successful
	 */
	public boolean update(LoaderEngine loaderE) {
		// Clears the tree, then lists every event key of every DTS in the engine at one level. On
		// the first loader failure it returns false before reload, and loadLoaderEngine then
		// leaves the menus unchanged.
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) getRoot();
		root.removeAllChildren();
		if (loaderE != null) {
			Iterator<DTSContainer> it0 = loaderE.getDTSs();
			while (it0.hasNext()) {
				DTSContainer dts = it0.next();
				Loader loader;
				try {
					loader = loaderE.getMasterLoader(dts);
					Iterator<String> it = loader.getEventKeys().iterator();
					while (it.hasNext()) {
						String eventKey = it.next();
						EventTreeNode node = new EventTreeNode(eventKey);
						root.add(node);
					}
				} catch (LoaderException e) {
					ExceptionDialog.showMessage(e);
					return false;
				} catch (LoaderConfigurationFileException e) {
					ExceptionDialog.showMessage(e);
					return false;
				}
			}
		}
		reload();
		return true;
	}

	/**
	 * Update the model with the facts in the master mapper.
	 * 
	 * @param mapperEngine
	 *            The mapper engine to get the master mapper from.
	 * @return boolean - true if operation successful
	 */
	public boolean update(MapEngine mapperEngine) {
		// Clears the tree, then adds the master mapper's facts with their full hierarchy; a null
		// engine leaves the tree empty, which Clear and Delete selection rely on.
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) getRoot();
		root.removeAllChildren();
		if (mapperEngine != null) {
			Mapper mapper;
			try {
				mapper = mapperEngine.getMasterMapper();
				Iterator<MapperFact> it = mapper.getChildrenFacts();
				processChildrenFacts(it, root);
			} catch (MapConfigurationFileException e) {
				ExceptionDialog.showMessage(e);
				return false;
			}
		}
		reload();
		return true;
	}

	/**
	 * Recursion follows each fact's children, so tuple facts appear with their component items
	 * nested beneath them.
	 */
	private void processChildrenFacts(Iterator<MapperFact> mapperIt, DefaultMutableTreeNode root) {
		while (mapperIt.hasNext()) {
			MapperFact factX = mapperIt.next();
			FactTreeNode node = new FactTreeNode(factX);
			root.add(node);
			processChildrenFacts(factX.getChildrenFacts(), node);
		}
	}
}

	/**
	 * The model to show the DTS names.
	 * 
	 */
	private class DTSsComboBoxModel extends DefaultComboBoxModel<String> {
		private static final long serialVersionUID = 7741475261102274075L;

		/**
		 * Create a DTSsComboBoxModel initialized with the loader.
		 * 
		 * @param loader
		 *            The loader to start from.
		 */
		public DTSsComboBoxModel(LoaderEngine loader) {
			super();
			// Fills the list at once, which at construction time is empty because no engine is
			// loaded yet.
			update(loader);
		}

		/**
		 * Update the model with a new loader.
		 * 
		 * Any DTS in the DTSContainers loaded in the loader engine will be displayed.
		 * 
		 * @param loader
		 *            The loader to update the model with.
		 */
		public void update(LoaderEngine loader) {
			// Clearing the model also clears the selection; adding the first name makes the model
			// select it, which JComboBox reports as an action, so the listener sets currentDTS to
			// that DTS.
			this.removeAllElements();
			if (loader != null) {
				Iterator<DTSContainer> i0 = loader.getDTSs();
				while (i0.hasNext()) {
					DTSContainer dts = i0.next();
				
					String firstDTSInList = dts.getName();
					addElement(firstDTSInList);
				}
			}
		}
		
		/**
		 * Update the model for a mapper engine.
		 * 
		 * Only the current DTS will be displayed.
		 * 
		 * @param loader
		 *            The mapper engine to update the model with.
		 */
		public void update(MapEngine loader) {
			// The argument is not read: the list holds only currentDTS, so callers must set
			// currentDTS before calling this, as loadMapperEngine does.
			this.removeAllElements();
			if (currentDTS != null) {
				String firstDTSInList = currentDTS.getName();
				addElement(firstDTSInList);
			}
		}

	}

	
	/**
	 * Worker class that saves the master mapper in the background.
	 * 
	 *
	 */
	private class SaveMapperInSeparateThread extends SwingWorker<Void, String> {
		/**
		 * The progress bar
		 * 
		 */
		private DTSLoadingBar bar = null;
		
		/**
		 * SwingWorker delivers these events on the event dispatch thread: STARTED shows the bar at
		 * 0, DONE sets 100 and hides it, and each progress value is copied to the bar.
		 */
		private PropertyChangeListener pcl = new PropertyChangeListener() {
			
			public void propertyChange(PropertyChangeEvent evt) {
				String propName = evt.getPropertyName();
				if ("state".equals(propName)) {
					if (evt.getNewValue() == StateValue.STARTED ){
						bar.setValue(0.0F);
						bar.setVisible(true);
					}
					if (evt.getNewValue() == StateValue.DONE ){
						bar.setValue(100.0F);
						bar.setVisible(false);
					}
				}
				if ("progress".equals(propName)) {
					bar.setValue((Integer)evt.getNewValue());
				}
			}
		};

		/**
		 * Create a SaveMapperInSeparateThread.
		 * 
		 */
		public SaveMapperInSeparateThread() {
			super();
			// The bar is created per save with the frame as owner, and the listeners are
			// registered before execute so the STARTED event is not missed.
			bar = new DTSLoadingBar(getFrameForDialogs());
			bar.setValue(0.0F);
			getPropertyChangeSupport().addPropertyChangeListener("progress", pcl);
			getPropertyChangeSupport().addPropertyChangeListener("state", pcl);
		}
		
		@Override
		protected Void doInBackground() throws Exception {
			// Runs off the event dispatch thread; the master mapper is fetched here and saved
			// while reporting progress to the bar inside a section of 99.
			Mapper mapper = mapperEngine.getMasterMapper();
			bar.startProgressSection(99f);
			mapper.save(bar);
			bar.endProgressSection();
			return null;
		}
		
		@Override
		protected void done() {
			// get() rethrows any failure from doInBackground wrapped in ExecutionException, which
			// is shown to the user; an interruption is ignored.
			getPropertyChangeSupport().removePropertyChangeListener("progress", pcl);
			try {
				get();
			} catch (InterruptedException e) {
				
			} catch (ExecutionException e1) {
				ExceptionDialog.showMessage(e1);
			}
		}

		@Override
		protected void process(List<String> chunks) {
			// Only the most recent published message is shown; earlier chunks delivered in the
			// same batch are skipped.
			bar.setMessage(chunks.get(chunks.size() - 1), null);
		}
		
	}

	/**
	 * The Splash implementation class for the main application.
	 *
	 */
	private static final class SplashMethods implements Splash.SplashCallbacksMac {
		
		private String[] args;

		/**
		 * Create a SplashMethods with the command line arguments.
		 */
		public SplashMethods(String [] a) {
			this.args = a;
		}

		@Override
		public Component createInstance(Splash loading) {

			// The custom event queue is pushed before the frame exists, so it handles every event
			// the frame later receives.
			Toolkit.getDefaultToolkit().getSystemEventQueue().push(new TCPopupEventQueue());

			// The constructor is private, so this callback is the only place the frame is created.
			MapperEditor newXbrl  = new MapperEditor();
			// EXIT_ON_CLOSE runs the window listeners first, so the windowClosing save happens
			// before the JVM ends.
			newXbrl.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			return newXbrl;
		}

		@Override
		public Image getImage() {
			// Shares the static 64 pixel image cache with the about dialog.
			return getApplicationImageStatic(applicationImageSVGResource);
		}

		@Override
		public void postProcess(Component created) {
		}

		@Override
		public Image getDockImage() {
			// Renders a fresh 512 pixel image on each call for the dock where the platform uses
			// one.
			return getApplicationDockImageStatic(applicationImageSVGResource);
		}

		@Override
		public String[] getArgs() {
			return args;
		}
		
	}

}

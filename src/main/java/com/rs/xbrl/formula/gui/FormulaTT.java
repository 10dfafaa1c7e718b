/*
 * Runs a desktop window that loads an XBRL report with its taxonomy set, lists the formulas and
 * assertions it holds, and evaluates a chosen one, or a typed XPath expression, against the loaded
 * instance, writing results to a log panel. Start-up reads a user properties file, installs proxy
 * settings, creates a license-checked empty container for processor defaults, and builds the
 * widgets through lazy getters. Setting the read-only path field starts a background load; its
 * loadingFinished callback keeps the container and instance in fields, compiles the formula
 * resources and fills the selection box. Evaluation runs on its own thread, and geometry, log
 * level and processor options are saved back to the file.
 */
package com.rs.xbrl.formula.gui;

import com.elbeno.xbrl.gui.basic.AppContext;
import com.elbeno.xbrl.gui.basic.ExceptionDialog;
import com.elbeno.xbrl.gui.basic.MainWindowTools;
import com.elbeno.xbrl.gui.interfaces.HasEnableDisableOpenMenus;
import com.elbeno.xbrl.gui.interfaces.HasEnableDisableSaveCloseExitMenus;
import com.elbeno.xbrl.gui.interfaces.HasErrorsHandler;
import com.elbeno.xbrl.gui.interfaces.HasFrame;
import com.elbeno.xbrl.gui.interfaces.HasLoadingBar;
import com.elbeno.xbrl.gui.interfaces.HasProperties;
import com.elbeno.xbrl.gui.interfaces.HasReceiveXBRLLoadingEvents;
import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.HasCreateFormulaParameterResolver;
import com.elbeno.xbrl.om.Platform;
import com.elbeno.xbrl.om.XBRLDocument;
import com.elbeno.xbrl.om.XBRLProcessorFactory;
import com.elbeno.xbrl.om.XBRLValidationReport;
import com.elbeno.xbrl.om.assertions.XBRLAssertion;
import com.elbeno.xbrl.om.assertions.XBRLConsistencyAssertion;
import com.elbeno.xbrl.om.assertions.XBRLExistenceAssertion;
import com.elbeno.xbrl.om.assertions.XBRLValueAssertion;
import com.elbeno.xbrl.om.errors.DTSDiscoveryException;
import com.elbeno.xbrl.om.errors.XBRLAssertionResult;
import com.elbeno.xbrl.om.errors.XBRLInconsistency;
import com.elbeno.xbrl.om.errors.XBRLInitializationException;
import com.elbeno.xbrl.om.errors.XBRLValidationException;
import com.elbeno.xbrl.om.exLinks.XBRLResource;
import com.elbeno.xbrl.om.formula.XBRLFormula;
import com.elbeno.xbrl.om.formula.XBRLFormulaProcessor;
import com.elbeno.xbrl.om.formula.XBRLFormulaResource;
import com.elbeno.xbrl.om.instance.XBRLFact;
import com.elbeno.xbrl.om.instance.XBRLInstance;
import com.elbeno.xbrl.uitools.ComposeDTS;
import com.elbeno.xbrl.uitools.DTSLoadingBar;
import com.elbeno.xbrl.uitools.DatabaseDocumentExplorer;
import com.elbeno.xbrl.uitools.DlgProcessorsOptions;
import com.elbeno.xbrl.uitools.DlgProxySettings;
import com.elbeno.xbrl.uitools.DlgValidationErrors;
import com.elbeno.xbrl.uitools.HasOpen;
import com.elbeno.xbrl.uitools.HasProxyGUI;
import com.elbeno.xbrl.uitools.JLogPanel;
import com.elbeno.xbrl.uitools.MultipleTransferHandler;
import com.elbeno.xbrl.uitools.ProxyGUIImplementor;
import com.elbeno.xbrl.uitools.RSStaticGUITools;
import com.elbeno.xbrl.uitools.Splash;
import com.elbeno.xbrl.uitools.TCPopupEventQueue;
import com.elbeno.xbrl.uitools.ValidationOptionsData;
import com.elbeno.xbrl.uitools.ValidationOptionsSync;
import com.elbeno.xbrl.uitools.XBRLFilesTransferHandler;
import com.elbeno.xbrl.util.GeneralIterable;
import com.elbeno.xbrl.util.JoinedIterator;
import com.elbeno.xbrl.util.LoadDTSInThread;
import com.elbeno.xbrl.util.LogUtils;
import com.elbeno.xbrl.util.ProxyConfigurationManager;
import com.elbeno.xbrl.util.RSStaticAndUser;
import com.elbeno.xbrl.util.URITools;
import com.elbeno.xbrl.util.XMLTools;
import com.elbeno.xbrl.util.XmlFormater;
import com.rs.lic.LicenseErrorDialog;
import com.rs.lic.LicenseVerificationException;
import com.rs.xbrl.common.gui.AboutDialog;
import com.rs.xbrl.common.gui.jung.SvgImage;
import com.rs.xbrl.common.gui.parameterResolvers.ConfigurationFileHandler;
import com.rs.xbrl.common.gui.parameterResolvers.ConfigurationFileHandlerException;
import com.rs.xbrl.common.gui.statusbar.StatusBar;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.net.Authenticator;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.TransferHandler;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.xml.transform.OutputKeys;

import net.sf.saxon.s9api.XPathSelector;
import net.sf.saxon.s9api.XdmAtomicValue;
import net.sf.saxon.s9api.XdmItem;
import net.sf.saxon.s9api.XdmNode;
import net.sf.saxon.s9api.XdmValue;

import org.apache.logging.log4j.Level;

/**
 * Main class for the XBRL Formula Test Tool
 */
public final class FormulaTT
	extends JFrame
	implements HasFrame, HasErrorsHandler,
	HasReceiveXBRLLoadingEvents, HasProperties, HasProxyGUI,
	AboutDialog.HasAboutDialogImage, XBRLFilesTransferHandler.SupportDropURI, HasLoadingBar, HasOpen,
	HasEnableDisableOpenMenus, HasEnableDisableSaveCloseExitMenus, HasCreateFormulaParameterResolver {

	// defines the property file used by this application
	private static String propertiesFileName = "XBRValidator.properties"; 

	// will save the window state (normal, minimized, maximized
	private static final String WINDOW_STATE_PROPERTY = "WindowState";
	// will save the position of the main window
	private static final String MAINWINDOW_X_PROPERTY = "MainWndX";
	// will save the position of the main window
	private static final String MAINWINDOW_Y_PROPERTY = "MainWndY";
	// will save the size of the main window
	private static final String MAINWINDOW_W_PROPERTY = "MainWndW";
	// will save the size of the main window
	private static final String MAINWINDOW_H_PROPERTY = "MainWndH";
	
	/**
	 * Name of the formula parameter configuration file; getConfHandler and afterGUIinitialize
	 * resolve it into the user properties directory before ConfigurationFileHandler loads it.
	 */
	private static final String fpParametersConfigFileName = "fpParametersConfFile_Validation.xml";
	/*
     * - Low level debug string - Debug - Info - Error - Turn logging off string
     */
    private String[] logLevels = { Level.ALL.toString(), Level.DEBUG.toString(), Level.INFO.toString(),
            Level.ERROR.toString(), Level.OFF.toString() };
    
	private static final long serialVersionUID = -3042185544952363371L;
	private JPanel jContentPane = null;  //  @jve:decl-index=0:visual-constraint="17,0"
	private JPanel jPanelTop = null;
	private JButton btnOpen = null;
	private JComboBox<FormulaResourceWrapper> cmbFormulaOrAssertion = null;
	private JLabel jLabel = null;
	private JLabel jLabel1 = null;
	private JComboBox<String> cmbLog = null;
	private JButton btnRun = null;
	private ComposeDTS composeDTS = null;
	private DatabaseDocumentExplorer dbExp = null;
	/**
	 * In-memory copy of the user properties file: readProperties fills it, the window listeners
	 * and setLogLevel update it, and saveProperties writes the whole set back.
	 */
	private Properties appProps = new Properties(); // @jve:decl-index=0:
	private Thread thConnectDb = null;
	/**
	 * Processor settings with the "xbrlprocessor." prefix removed; they are stored prefixed in
	 * appProps and stripped when read, so "xbrlprocessor.foo=1" in the file becomes "foo=1" here.
	 */
	private Properties processorProperties = new Properties(); // @jve:decl-index=0:
	/**
	 * Re-entry guard for createAndRegisterFormulaParameterResolver; while a resolver is being
	 * installed, a nested call returns at once.
	 */
	private boolean bCreatingFp = false;
	private ValidationOptionsData valOptions = new ValidationOptionsData();
	private ValidationOptionsSync valOptionsSync = new ValidationOptionsSync();
	private JLogPanel JDTSLoadingLogPanel = null;
	/**
	 * Empty container created at start-up under the license check; it supplies default processor
	 * properties and is the log target of Show Report when nothing is loaded.
	 */
	private DTSContainer dtsForProperties = null;
	private ConfigurationFileHandler confHandler = null;
	private DTSLoadingBar lb = null;
	/**
	 * Name chosen in the compose dialog, or null when it was left empty; loadDTS passes it as the
	 * DTS name property only when it is non-null.
	 */
	private String dtsName = null;
	/**
	 * Container of the last successful load, set on the event thread in loadingFinished and
	 * cleared when its report has problems; the Run, XPath and Options actions read it.
	 */
	private DTSContainer dts = null;
	/**
	 * Instance document of the last successful load; formulas and XPath expressions are evaluated
	 * against it, and it becomes null together with dts when the load reports problems.
	 */
	private XBRLInstance instance = null;
	/**
	 * Level applied to the loaded container's logger after each load; setLogLevel and
	 * propertiesToProcessorProperties keep it in step with the log panel.
	 */
	private Level logLevel = Level.ERROR;
	private ProxyGUIImplementor pxGUI = null;
	private XBRLValidationReport report = null;
    /**
     * Extra problems set from outside through setExtraErrorsReport; they are merged into every
     * report passed to showErrors.
     */
    private XBRLValidationReport extraReport = null;
    private StatusBar statusBar = null;
    private DlgProcessorsOptions dlgValidationOptions = null;
    private static String applicationImageSVGResource = "formulaTTIcon.svg";
	private static Image applicationImage = null;
	/**
	 * Splash shown during start-up; SplashMethods sets it before the frame is constructed and
	 * clears it afterwards, so a license failure in initialize can close it before showing its own
	 * dialog.
	 */
	private static Splash splash = null;

    /**
	 * Property prefix for xbrl Processors
	 */
	final private String PROCESSOR_PROPERTY_PREFIX = "xbrlprocessor.";
	private JPanel jPanelMid = null;
	private JTextField txtFileName = null;
	private JLabel jLabel2 = null;
	private JButton btnReload = null;
	private JButton btnClear = null;
	private JTextField txtSearch;
	private JPanel jPanelExtra;
	private JLabel lblXPath;
	private JTextField txtXPath;
	private JButton btnRunXPath;
	private JButton btnShowReport;
	private JButton btnExit;
	private JButton btnOptions;

	/**
	 * Creates the main window
	 */
	private FormulaTT() {
		super();
		AppContext.setApplication(this);
		// Properties are read before initialize because the log level and window geometry used
		// there come from them.
		readProperties();
		getProxyGUIImplementor().configureJavaProxy();
		// The same authenticator is installed again in afterGUIinitialize once the window has
		// opened.
		Authenticator.setDefault(getAuthenticator());
		initialize();
	}

	public DlgProxySettings getDlgProxySettings() {
		return getProxyGUIImplementor().getDlgProxySettings();
	}

	public FormulaTT getInstance() {
		return this;
	}

	public JFrame getFrameForDialogs() {
		return this;
	}

	/**
	 * This method initializes this
	 */
	private void initialize() {
		
       	// Position defaults to the top-left corner. componentMoved stores it with String.valueOf
       	// on a double, e.g. "120.0", so Double.valueOf reads it back; a non-numeric value would
       	// throw NumberFormatException here.
       	Point position = new Point(0,0);
       	String sX = getProperties().getProperty(MAINWINDOW_X_PROPERTY); 
       	String sY = getProperties().getProperty(MAINWINDOW_Y_PROPERTY); 
       	if(sX != null && sY != null){
       		position.setLocation( 
       				Double.valueOf(sX).doubleValue(), 
       				Double.valueOf(sY).doubleValue() 
       			);
       	}
       	
       	// Default size is 800 by 480, replaced only when both a width and a height were saved.
       	Dimension size = new Dimension(800, 480);
       	String sW = getProperties().getProperty(MAINWINDOW_W_PROPERTY); 
       	String sH = getProperties().getProperty(MAINWINDOW_H_PROPERTY); 
       	if(sW != null && sH != null){
       		size.setSize( 
       				Double.valueOf(sW).doubleValue(),
       				Double.valueOf(sH).doubleValue()
       			);
       	} 		
		
		// The saved position is passed through MainWindowTools.checkVisible before it is applied.
		setLocation(MainWindowTools.checkVisible(position));

		setSize(size);
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		
        // One icon is rendered per listed size, eight in all, from the same SVG resource; a size
        // that fails to render is simply left out of the list.
        java.util.List<Image> icons = new ArrayList<Image>();
        URL url = this.getClass().getClassLoader().getResource(applicationImageSVGResource);
        for(int iconSize : new int[] {16, 24, 32, 48, 64, 128, 256, 512}){
	         try {
	         	icons.add(new SvgImage(url, iconSize, iconSize).getImage());
	         } catch (IOException e) {
	 			// That should not happen
	 		}
        }
        setIconImages(icons);
		
		
		// The licence dialog may call verify() to retry. A successful retry stores the container
		// in dtsForProperties, which the check below relies on.
		LicenseErrorDialog.LicenseCheck licenseCheck = new LicenseErrorDialog.LicenseCheck() {		
			public boolean verify() throws LicenseVerificationException {				
				dtsForProperties = DTSContainer.newEmptyContainer(getProcessorProperties());
				return dtsForProperties != null;
			}
		};		
		try {
			// First attempt at the container; on a license failure the dialog below may fix the
			// license and retry through licenseCheck, which fills the same field.
			dtsForProperties = DTSContainer.newEmptyContainer(getProcessorProperties());					
		} catch (LicenseVerificationException e) {							
			// kill the splash if still exists
			if (splash != null) {
				splash.dispose();
				splash = null;
			}
			new LicenseErrorDialog(FormulaTT.this.getFrameForDialogs(), e, licenseCheck).setVisible(true);
			// When the dialog returns without a container, the application exits; everything after
			// this point needs dtsForProperties.
			if(dtsForProperties == null) {
				System.exit(0);
			}
        }		
		// Every registered processor factory is created against dtsForProperties. Any failure
		// skips only that processor, so one missing licence or bad factory does not stop start-up.
		String[] registeredProcessorNames = DTSContainer.getRegisteredProcessorNames();
		for(String processorName : registeredProcessorNames){
			Class<?> factoryClass = 
				DTSContainer.getProcessorFactory(processorName);
			XBRLProcessorFactory factory;
			try {
				// The factory is instantiated reflectively, which needs an accessible no-argument
				// constructor; the checked exceptions this can throw are among those ignored
				// below.
				factory = (XBRLProcessorFactory) factoryClass.newInstance();
				factory.setDTSContainer(dtsForProperties);
				factory.create();
			} catch (LicenseVerificationException e) {
				//NOOP
			} catch (XBRLValidationException e) {
				//NOOP
			} catch (InstantiationException e) {
				//NOOP
			} catch (IllegalAccessException e) {
				//NOOP
			} catch (XBRLInitializationException e) {
				//NOOP
			}	
		}	
		
		// Building the content pane calls every widget getter, so all lazily created components
		// exist after this line.
		this.setContentPane(getJContentPane());
		this.setTitle(Messages.getString("FormulaTT.this.title"));
		
		

		// Registers the frame itself as a file drop target, with this object receiving the dropped
		// files.
		XBRLFilesTransferHandler.setupFilesTransferHandler(this, this);
		
		addWindowListener(new WindowAdapter() {
			
			public void windowClosing(WindowEvent e) {								
				// Saving on close keeps the last window geometry and log level for the next start.
				saveProperties();
			}
			
			public void windowOpened(WindowEvent e) {
				// Runs the license feature check and the configuration load once the window has
				// opened.
				afterGUIinitialize();
			}

			
		});
		
		addWindowStateListener(new WindowAdapter() {

			public void windowStateChanged(WindowEvent e) {
				// Stores the extended state as its integer value in text form.
				getProperties().setProperty(WINDOW_STATE_PROPERTY, String.valueOf(FormulaTT.this.getExtendedState()));
			}
			
		});

		addComponentListener(new ComponentAdapter() {

			public void componentMoved(ComponentEvent e) {
				// The window has moved save the state
				Point P = e.getComponent().getLocation();
				// String.valueOf of a double, so a location of 120 is stored as "120.0", which
				// initialize reads back.
				getProperties().setProperty(MAINWINDOW_X_PROPERTY, String.valueOf(P.getX())); 
				getProperties().setProperty(MAINWINDOW_Y_PROPERTY, String.valueOf(P.getY())); 
			}
			
			public void componentResized(ComponentEvent e) {
				// The window has been resized save the state
				Dimension size = e.getComponent().getSize();
				getProperties().setProperty(MAINWINDOW_W_PROPERTY, String.valueOf(size.getWidth())); 
				getProperties().setProperty(MAINWINDOW_H_PROPERTY, String.valueOf(size.getHeight())); 
			}
			
		});
		
		
		// valOptions first takes the empty container's defaults; getDlgValidationOptions below
		// overwrites them with the processor properties read from the file.
		valOptions.setProperties(dtsForProperties.getProperties());
		// Builds the options dialog now rather than on first use; on the dialog's first property
		// change the listener removes itself and enables Open, so later changes do not call
		// enableOpen again.
		getDlgValidationOptions(new PropertyChangeListener() {

            public void propertyChange(PropertyChangeEvent evt) {
				getDlgValidationOptions(null).removePropertyChangeListener(this);
				enableOpen();
			}
		});
		
		
		// 20 seconds.
		javax.swing.ToolTipManager.sharedInstance().setDismissDelay(20000);
		
		// The database explorer is created on a background thread named ConnectToDb, which
		// getDatabaseDocumentExplorer recognises by that name.
		initDbExpInThread();
	}

	/**
     * @param propListener may be null to initialize the properties option 
     * @return the processors options dialog
     */
    private DlgProcessorsOptions getDlgValidationOptions(PropertyChangeListener propListener) {
        // The dialog is built only once, so propListener takes effect only on that first call;
        // later callers pass null.
        if( dlgValidationOptions == null ) {
            DTSContainer dts = null;
            try {
            	// A license failure here ends the application once the dialog is closed.
            	dts = DTSContainer.newEmptyContainer(getProcessorProperties());
            } catch (LicenseVerificationException e) {
            	new LicenseErrorDialog(FormulaTT.this.getFrameForDialogs(), e, null).setVisible(true);
            	dts = null;
            	System.exit(0);
            }    
            
            // Processor properties read from the file replace the values valOptions held before
            // the dialog is built.
            valOptions.setProperties(getProcessorProperties());
            dlgValidationOptions = new DlgProcessorsOptions(getFrameForDialogs(), dts, this, valOptions, propListener);
            // When the dialog publishes new ValidationOptions, the options and processor
            // properties are updated and valOptionsSync is marked initialized, the state
            // getDTSProperties goes through with waitInitialized.
            dlgValidationOptions.addPropertyChangeListener("ValidationOptions", new PropertyChangeListener() {

                public void propertyChange(PropertyChangeEvent evt) {
                	valOptions = getDlgValidationOptions(null).getOptions();
                	getProcessorProperties().putAll(valOptions.getProperties());

                	valOptionsSync.setInitialized();
                }
            } );
        }
        // The configuration handler is handed to the dialog on every call once one exists, because
        // it may be loaded only after the dialog was first built.
        if( confHandler != null ) {
        	dlgValidationOptions.setFPConfhandler(confHandler);
        }
        return dlgValidationOptions;
    }

    public void createAndRegisterFormulaParameterResolver(DTSContainer dts) {
		// A nested call on the same object while a resolver is being installed returns without
		// doing anything.
		if(bCreatingFp) {
			return;
		}
		bCreatingFp = true;
    	dts.installFormulaParameterResolver(getConfHandler().getFormulaParameterResolver(this));
    	bCreatingFp = false;
	}
	
	private ConfigurationFileHandler getConfHandler() {
		// Created on first use. A MalformedURLException leaves confHandler null, so a later call
		// tries again, while a load failure keeps the created handler; in both cases the error is
		// shown in a dialog.
		if(confHandler == null) {
			String txt = RSStaticAndUser.getUserPropertiesFileName(fpParametersConfigFileName);
	        URL url;
            try {
                url = new File(txt).toURI().toURL();
                
                confHandler = new ConfigurationFileHandler();
                confHandler.setURL(url);
                confHandler.load();               
            } catch (ConfigurationFileHandlerException e) {           	
            	ExceptionDialog.showMessage(e, ExceptionDialog.relativePosition(this));
            } catch (MalformedURLException e) {            
            	ExceptionDialog.showMessage(e, ExceptionDialog.relativePosition(this));
            }  
               
		}
		return confHandler;
	}
	
	
	private void afterGUIinitialize(){
		Authenticator.setDefault(getAuthenticator());
		// All three license features are required; lacking any of them shows an error and exits
		// with status -1.
		boolean bCanRun = getUserLicenseHasFeature("XBRL21");		
		bCanRun = bCanRun && getUserLicenseHasFeature("XDT");
		bCanRun = bCanRun && getUserLicenseHasFeature("FP");
		if(!bCanRun){		
			JOptionPane.showMessageDialog(getInstance(), 
					"Your license is expired, invalid or does not support XBRL 2.1, Dimensions or Formula processing.\n" +
					"if you want to use this tool contact Example Vendor at info@vendor.example ", 
					"Error in the license file", JOptionPane.ERROR_MESSAGE);
			System.exit(-1);
		}
		
		// Replaces any handler made earlier by getConfHandler with a freshly loaded one from the
		// same file.
		String txt = RSStaticAndUser.getUserPropertiesFileName(fpParametersConfigFileName);
        URL url;
        try {
            url = new File(txt).toURI().toURL();            
            confHandler = new ConfigurationFileHandler();
            confHandler.setURL(url);
            confHandler.load();               
        } catch (ConfigurationFileHandlerException e) {           	
        	ExceptionDialog.showMessage(e, ExceptionDialog.relativePosition(this));
        } catch (MalformedURLException e) {            
        	ExceptionDialog.showMessage(e, ExceptionDialog.relativePosition(this));
        }  		
	}
		
	private void initDbExpInThread(){
		// The thread name "ConnectToDb" is what getDatabaseDocumentExplorer compares to decide
		// whether to create the explorer itself.
		thConnectDb = new Thread(new Runnable() {
						
			public void run() {
				getDatabaseDocumentExplorer(null);
			}
		}, "ConnectToDb");		
		thConnectDb.start();
	}
	

	/**
	 * This method initializes jContentPane
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane() {
		// Content pane rows: top buttons in row 0, the file field in row 1, the XPath row in row
		// 2, the log panel in row 3 and the status bar in row 4.
		if (jContentPane == null) {
			GridBagConstraints gbc_jPanelTop = new GridBagConstraints();
			gbc_jPanelTop.gridx = 0;
			gbc_jPanelTop.gridy = 0;
			gbc_jPanelTop.fill = GridBagConstraints.HORIZONTAL;
			gbc_jPanelTop.insets = new Insets(5, 5, 5, 5);
			gbc_jPanelTop.weightx = 1.0d;
			GridBagConstraints gbc_jPanelMid = new GridBagConstraints();
			gbc_jPanelMid.gridx = 0;
			gbc_jPanelMid.gridy = 1;
			gbc_jPanelMid.fill = GridBagConstraints.HORIZONTAL;
			gbc_jPanelMid.insets = new Insets(0, 5, 5, 5);
			GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			gridBagConstraints2.gridx = 0;
			gridBagConstraints2.gridy = 3;
			gridBagConstraints2.fill = GridBagConstraints.BOTH;
			gridBagConstraints2.insets = new Insets(0, 5, 5, 5);
			gridBagConstraints2.weightx = 1.0;
			gridBagConstraints2.weighty = 1.0;
            
            GridBagConstraints gbc_jPanelExtra = new GridBagConstraints();
            gbc_jPanelExtra.insets = new Insets(0, 5, 5, 5);
            gbc_jPanelExtra.gridx = 0;
            gbc_jPanelExtra.gridy = 2;
            gbc_jPanelExtra.fill = GridBagConstraints.HORIZONTAL;
            GridBagConstraints gbc_statusBar = new GridBagConstraints();
            gbc_statusBar.insets = new Insets(0, 5, 5, 5);
            gbc_statusBar.fill = GridBagConstraints.HORIZONTAL;
            gbc_statusBar.gridx = 0;
            gbc_statusBar.gridy = 4;
            jContentPane = new JPanel();
			GridBagLayout gbl_jContentPane = new GridBagLayout();
			// Only the row weighted 1.0, the log panel, takes extra vertical space when the window
			// grows.
			gbl_jContentPane.rowWeights = new double[]{0.0, 0.0, 0.0, 1.0};
			gbl_jContentPane.columnWeights = new double[]{1.0};
			jContentPane.setLayout(gbl_jContentPane);
			jContentPane.add(getJPanelTop(), gbc_jPanelTop);
			jContentPane.add(getJPanelMid(), gbc_jPanelMid);
            jContentPane.add(getJPanelExtra(), gbc_jPanelExtra);
			jContentPane.add(getJDTSLoadingLogPanel(), gridBagConstraints2);
            jContentPane.add(getStatusBar(), gbc_statusBar);
		}
		return jContentPane;
	}

	/**
	 * This method initializes jPanelTop	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanelTop() {
		// Top row columns: Open 0, Reload 1, Options 2, label 3, search field 4 (80 pixels wide),
		// selection box 5 (the only column with weight), log label 6, log level box 7, Run 8.
		if (jPanelTop == null) {
			GridBagConstraints gbc_btnReload = new GridBagConstraints();
			gbc_btnReload.insets = new Insets(0, 0, 0, 5);
			gbc_btnReload.gridx = 1;
			gbc_btnReload.gridy = 0;
			GridBagConstraints gbc_btnOpen = new GridBagConstraints();
			gbc_btnOpen.gridy = 0;
			gbc_btnOpen.insets = new Insets(0, 0, 0, 5);
			gbc_btnOpen.gridx = 0;
			GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
			gridBagConstraints9.gridx = 8;
			gridBagConstraints9.gridy = 0;
			GridBagConstraints gbc_cmbLog = new GridBagConstraints();
			gbc_cmbLog.insets = new Insets(0, 0, 0, 5);
			gbc_cmbLog.fill = GridBagConstraints.HORIZONTAL;
			gbc_cmbLog.gridy = 0;
			gbc_cmbLog.gridx = 7;
			GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
			gridBagConstraints7.insets = new Insets(0, 0, 0, 5);
			gridBagConstraints7.gridx = 6;
			gridBagConstraints7.gridy = 0;
			jLabel1 = new JLabel();
			jLabel1.setText(Messages.getString("FormulaTT.jLabel1.text"));
			jLabel1.setEnabled(true);
			GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
			gridBagConstraints6.anchor = GridBagConstraints.EAST;
			gridBagConstraints6.insets = new Insets(0, 0, 0, 5);
			gridBagConstraints6.gridx = 3;
			gridBagConstraints6.gridy = 0;
			jLabel = new JLabel();
			jLabel.setText(Messages.getString("FormulaTT.jLabel.text"));
			// The selection box label starts disabled and then follows setButtons.
			jLabel.setEnabled(false);
			GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
			gridBagConstraints8.insets = new Insets(0, 0, 0, 5);
			gridBagConstraints8.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints8.gridy = 0;
			gridBagConstraints8.gridwidth = 1;
			gridBagConstraints8.gridx = 5;
			GridBagConstraints gbc_jPanelTop1 = new GridBagConstraints();
			gbc_jPanelTop1.fill = GridBagConstraints.BOTH;
			gbc_jPanelTop1.gridx = 0;
			gbc_jPanelTop1.gridy = 1;
			gbc_jPanelTop1.ipady = 0;
			gbc_jPanelTop1.weightx = 1.0;
			gbc_jPanelTop1.weighty = 1.0;
			gbc_jPanelTop1.gridheight = 1;
			jPanelTop = new JPanel();
			GridBagLayout gbl_jContentPane = new GridBagLayout();
			gbl_jContentPane.columnWidths = new int[]{0, 0, 0, 0, 80, 0, 0, 0, 0};
			gbl_jContentPane.columnWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 1.0, 0.0, 0.0, 0.0};
			jPanelTop.setLayout(gbl_jContentPane);
			jPanelTop.add(getBtnOpen(), gbc_btnOpen);
			
			GridBagConstraints gbc_btnOptions = new GridBagConstraints();
			gbc_btnOptions.insets = new Insets(0, 0, 0, 5);
			gbc_btnOptions.gridx = 2;
			gbc_btnOptions.gridy = 0;
			jPanelTop.add(getBtnOptions(), gbc_btnOptions);
			
			GridBagConstraints gbc_txtSearch = new GridBagConstraints();
			gbc_txtSearch.insets = new Insets(0, 0, 0, 5);
			gbc_txtSearch.fill = GridBagConstraints.HORIZONTAL;
			gbc_txtSearch.gridx = 4;
			gbc_txtSearch.gridy = 0;
			jPanelTop.add(getTxtSearch(), gbc_txtSearch);
			jPanelTop.add(getCmbFormulaOrAssertion(), gridBagConstraints8);
			jPanelTop.add(jLabel, gridBagConstraints6);
			jPanelTop.add(jLabel1, gridBagConstraints7);
			jPanelTop.add(getCmbLog(), gbc_cmbLog);
			jPanelTop.add(getBtnRun(), gridBagConstraints9);
			jPanelTop.add(getBtnReload(), gbc_btnReload);
		}
		return jPanelTop;
	}

    private StatusBar getStatusBar() {
        if( statusBar == null ) {
            statusBar = new StatusBar(this);
        }
        
        return statusBar;
    }
    
	private Properties getProcessorProperties(){
		return processorProperties;
	}
	
	/**
	 * This method initializes btnOpen	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getBtnOpen() {
		if (btnOpen == null) {
			btnOpen = new JButton();
			// Open starts disabled; enableOpen turns it on when the options dialog first reports
			// and after each successful load.
			btnOpen.setEnabled(false);
			btnOpen.setText(Messages.getString("FormulaTT.btnOpen.text"));
			btnOpen.addActionListener(new java.awt.event.ActionListener() {

				public void actionPerformed(java.awt.event.ActionEvent e) {
					ComposeDTS dlg = getComposeDTS();
					dlg.setDbExp(getDatabaseDocumentExplorer(null));
					dlg.setVisible(true);
					// The chosen URIs are kept only when the dialog status is 1. Each is turned
					// into a file string and followed by ';', and the last separator is removed,
					// so two files give "a.xsd;b.xbrl".
					if (dlg.getStatus() == 1) {
						URI[] uris = dlg.getURLs();
						StringBuilder value = new StringBuilder();
						for( URI uri : uris){
							value.append(URITools.URItoFileString(uri.toString()));
							value.append(';');
						}
						if (value.length() > 0) {
							value.deleteCharAt(value.length() - 1);
						}
						
						String DTSName = dlg.getDTSName();
						// An empty name becomes null, so loadDTS adds no name property.
						if (DTSName != null && DTSName.isEmpty()) {
							DTSName = null;
						}
						dtsName = DTSName;
						
						// Setting the field text fires its document listener, which starts the
						// load.
						getJTextFileNameField().setText(value.toString());
					}
				}
			});
			
		}
		return btnOpen;
	}

	/**
	 * Joins the URIs with ';' without a trailing separator, so three URIs give "x;y;z"; an empty
	 * array sets empty text, which starts no load.
	 */
	public void openURIs(URI[] uris) {
		StringBuilder value = new StringBuilder();
		int i = 0;
		for (URI uri : uris) {
			if (i > 0) {
				value.append(";");
				
			}
			value.append(URITools.URItoFileString(uri.toString()));
			i++;
		}
		getJTextFileNameField().setText(value.toString());
	}

	private boolean getUserLicenseHasFeature(String feature) {		
		try {
			// Any license verification failure counts as the feature being absent.
			return Platform.getVerifier().verifyFeature(feature, "User has no access to that default");
		} catch (LicenseVerificationException e) {			
			return false;
		}		
	}
	
	
	
	public Properties getDTSProperties() {
		// Properties are built inside valOptionsSync.waitInitialized. The order sets precedence:
		// processor properties overwrite the validation options, RetainUsedFacts is forced true,
		// proxy settings and the authenticator are added, and the current log level is written
		// last so it wins.
		return valOptionsSync.waitInitialized(new ValidationOptionsSync.IValidationOptionsSync<Properties>() {
			public Properties run() {
				Properties retval = new Properties();
				retval.putAll(valOptions.getProperties());
				retval.putAll(getProcessorProperties());
				retval.setProperty("http://www.reportingstandard.com/FormulaProcessor/RetainUsedFacts", Boolean.toString(true));
				retval = getNewDTSProperties(retval);
				retval.setProperty("http://www.reportingstandard.com/properties/log-level", FormulaTT.this.logLevel.toString());
				return retval;
			}
		});
		
	}

	private void loadDTS(){

		// The path field holds ';'-separated entries. Each is tried as a URI, and one that does
		// not parse, such as a Windows path with backslashes, becomes a file URI instead.
		StringTokenizer st = new StringTokenizer(getJTextFileNameField().getText(), ";");

		ArrayList<URI> uris = new ArrayList<URI>();

		while (st.hasMoreTokens()) {
			String uriStr = st.nextToken();
			try {
				uris.add(new URI(uriStr));
			} catch (URISyntaxException e) {
				File f = new File(uriStr);
				uris.add(f.toURI());
			}
		}

		// With nothing to load, the method returns before the Clear button is touched.
		if( uris.size() == 0 ){
			return;
		}

		URI [] otherURIs = new URI [uris.size()];
		uris.toArray(otherURIs);
		// getDTSProperties already applies getNewDTSProperties; applying it again only rewrites
		// the same proxy and authenticator entries.
		Properties props = getNewDTSProperties( getDTSProperties() );
		if (dtsName != null) {
			props.setProperty("com.elbeno.xbrl.properties.dts_name_property", dtsName);
		}
		// composeDTS exists only after the Open dialog has been used once; it may then adjust the
		// properties.
		if (composeDTS != null) {
			props = composeDTS.getDTSProperties(props);
		}
		// Use appropriate processors
		props.setProperty("http://www.reportingstandard.com/properties/processors-sequence", "XBRL21Core,XBRLDimensions");
		props.setProperty("http://www.reportingstandard.com/properties/log-level", Level.INFO.toString());
		try {
			// This window is passed as the callback target, and the loader reports back through
			// loadingFinished.
			LoadDTSInThread ldt = new LoadDTSInThread(otherURIs, true, true, 
					false, false, 
					getJDTSLoadingLogPanel().getLogHandler(), Level.INFO, 
					getLoadingBar(), getInstance(), getInstance(), props, getDTS());

			Thread th = new Thread(ldt, "LoadingDTS");
			// As a daemon the loader thread does not keep the JVM running once the window has
			// gone.
			th.setDaemon(true);
			th.start();
		} catch (LicenseVerificationException e) {
			new LicenseErrorDialog(getInstance(), e, null).setVisible(true);
		}

		// Clear becomes usable after the first load attempt.
		getBtnClear().setEnabled(true);
	}

	private Properties getNewDTSProperties(Properties props){
		// A null argument starts from an empty set. Proxy entries are copied as strings, and the
		// authenticator is stored as an object value with put, because setProperty accepts only
		// strings.
		if (props == null) {
			props = new Properties();
		}
		// isAddRef2006Selected returns false, so this property is never set here.
		if (isAddRef2006Selected()) {
			props.setProperty("http://www.reportingstandard.com/properties/always_add_ref_2006_02_27_schema_to_DTS", Boolean.toString(true));
		}
		Map<?, ?> proxyProperties = getProxyConfigurationManager().getProxyProperties();
		Iterator<? extends Map.Entry<?, ?>> it = proxyProperties.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<?, ?> entry = it.next();
			props.setProperty((String) entry.getKey(), (String) entry.getValue());
		}
		props.put("http://www.reportingstandard.com/properties/authenticator", getAuthenticator());
		return props;
	}
	
	
	public ProxyConfigurationManager getProxyConfigurationManager(){
		return getProxyGUIImplementor().getProxyConfigurationManager();
	}

	private ProxyGUIImplementor getProxyGUIImplementor(){
		if( pxGUI == null ){
			pxGUI = new ProxyGUIImplementor(getInstance());
		}
		return pxGUI;
	}

	public Authenticator getAuthenticator(){
		return getProxyGUIImplementor().getAuthenticator();
	}

	public boolean isAddRef2006Selected(){
		// We just return false unconditionally.
		return false;
	}

	public DTSContainer getDTS(){
		return dts;
	}

	/**
	 * Created lazily with this window as its owner; loading and formula runs share the same bar.
	 */
	public DTSLoadingBar getLoadingBar(){
		if( lb == null ){
			lb = new DTSLoadingBar( getInstance() );
		}
		return lb;
	}

	/**
	 * Only the ConnectToDb thread creates the explorer. Any other caller, while that thread
	 * exists, waits up to ten seconds (1000 * 10 milliseconds) on the thread object and returns
	 * dbExp as it then stands; an interrupt during the wait creates it on the calling thread. With
	 * no background thread it is created directly, and the method is synchronized so only one path
	 * runs at a time.
	 */
	private synchronized DatabaseDocumentExplorer getDatabaseDocumentExplorer(Runnable onLoadRunnable){
		if( dbExp == null ){
			if( "ConnectToDb".equals(Thread.currentThread().getName()) ){
				dbExp = new DatabaseDocumentExplorer(onLoadRunnable);
			}else if( thConnectDb != null ){
				try{
					synchronized (thConnectDb) {
						thConnectDb.wait(1000 * 10);
					}
				}catch(InterruptedException e){
					if( dbExp == null ){
						dbExp = new DatabaseDocumentExplorer(onLoadRunnable);
					}
				}
				
			}else{
				dbExp = new DatabaseDocumentExplorer(onLoadRunnable);
			}
		}
		return dbExp;
	}

	private ComposeDTS getComposeDTS(){
		if( composeDTS == null ){
			composeDTS = new ComposeDTS(this);

		}
		return composeDTS;
	}

	/**
	 * This method initializes cmbFormulaOrAssertion	
	 * 	
	 * @return javax.swing.JComboBox	
	 */
	private JComboBox<FormulaResourceWrapper> getCmbFormulaOrAssertion() {
		if (cmbFormulaOrAssertion == null) {
			cmbFormulaOrAssertion = new JComboBox<FormulaResourceWrapper>();
			cmbFormulaOrAssertion.setRenderer( new FormulaResourceRenderer() );
			cmbFormulaOrAssertion.setEnabled(false);
			// Run is enabled exactly when the model has at least one entry, so filling or emptying
			// the list drives the button.
			cmbFormulaOrAssertion.getModel().addListDataListener(new ListDataListener() {
				public void intervalAdded(ListDataEvent e) {
					updateButton();
				}
				public void intervalRemoved(ListDataEvent e) {
					updateButton();
				}
				public void contentsChanged(ListDataEvent e) {
					updateButton();
				}
				
				private void updateButton(){
					boolean bButton = getCmbFormulaOrAssertion().getModel().getSize() > 0;
					getBtnRun().setEnabled(bButton);
				}
			});
		}
		return cmbFormulaOrAssertion;
	}

	/**
	 * This method initializes cmbLog	
	 * 	
	 * @return javax.swing.JComboBox	
	 */
	private JComboBox<String> getCmbLog() {
		if (cmbLog == null) {
			cmbLog = new JComboBox<String>(logLevels);
			// The saved level is selected later on the event thread; by then the item listener
			// below is registered, so a selection change made this way also runs setLogLevel,
			// which saves the properties.
			SwingUtilities.invokeLater(() -> cmbLog.setSelectedItem(valOptions.getLogLevel().toString()));
			cmbLog.setMaximumRowCount(logLevels.length);
			cmbLog.setMinimumSize(new Dimension(90, 26));
			cmbLog.setPreferredSize(new Dimension(90, 26));
			cmbLog.setEnabled(true);
			cmbLog.setVisible(true);
			cmbLog.addItemListener((evt) -> {
				// Only SELECTED events act, since a change of choice fires a DESELECTED event for
				// the old item as well.
				if (evt.getStateChange() == ItemEvent.SELECTED) {
					// item has been selected
					setLogLevel(Level.toLevel(evt.getItem().toString()));
				}
			});
		}
		return cmbLog;
	}

	/**
	 * This method initializes btnRun	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getBtnRun() {
		if (btnRun == null) {
			btnRun = new JButton();
			btnRun.setText(Messages.getString("FormulaTT.btnRun.text"));
			btnRun.setEnabled(false);
			btnRun.addActionListener((event) -> {
				// DefaultComboBoxModel selects its first element when one is added to an empty
				// model, so the list has a selection whenever Run is enabled.
				FormulaResourceWrapper final_item = (FormulaResourceWrapper) getCmbFormulaOrAssertion().getSelectedItem();

				// Run stays disabled while the formula thread works; ClsExecuteFormula enables it
				// again in its finally block.
				getBtnRun().setEnabled(false);

				Runnable execFormula = new ClsExecuteFormula(final_item.getResource());
				Thread execFormulaThread = new Thread(execFormula, "FormulaProcessor");

				execFormulaThread.start();
			});
		}
		return btnRun;
	}
	
	/**
	 * Mid row: the label, the path field that takes the extra width, and Clear.
	 */
	private JPanel getJPanelMid() {
		if (jPanelMid == null) {
			GridBagConstraints gridBagConstraints13 = new GridBagConstraints();
			gridBagConstraints13.gridx = 2;
			gridBagConstraints13.gridy = 0;
			jLabel2 = new JLabel();
			jLabel2.setText(Messages.getString("FormulaTT.jLabel2.text"));
			GridBagConstraints gridBagConstraints12 = new GridBagConstraints();
			gridBagConstraints12.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints12.gridx = 1;
			gridBagConstraints12.gridy = 0;
			gridBagConstraints12.weightx = 1.0d;
			jPanelMid = new JPanel();
			jPanelMid.setLayout(new GridBagLayout());
			jPanelMid.add(jLabel2, new GridBagConstraints());
			jPanelMid.add(getJTextFileNameField(), gridBagConstraints12);
			jPanelMid.add(getBtnClear(), gridBagConstraints13);
		}
		return jPanelMid;
	}

	/**
	 * This method initializes txtFileName	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getJTextFileNameField() {
		if (txtFileName == null) {
			txtFileName = new JTextField();
			// Users cannot type here; the field is filled by the Open dialog, openURIs and
			// dropURI.
			txtFileName.setEditable(false);
			XBRLFilesTransferHandler.setupFilesTransferHandler(txtFileName, this);
            
			txtFileName.getDocument().addDocumentListener(new DocumentListener() {
				public void removeUpdate(DocumentEvent e) {
					updateButtons();
				}
				public void insertUpdate(DocumentEvent e) {
					updateButtons();
				}
				
				public void changedUpdate(DocumentEvent e) {
					updateButtons();
				}
				
				// Each text change enables or disables Reload and the log controls, and non-empty
				// text starts loadDTS. JTextField.setText replaces the text as a removal followed
				// by an insertion, so the empty intermediate state starts nothing and the
				// insertion triggers the load.
				private void updateButtons () {
					boolean empty = getJTextFileNameField().getText().isEmpty();
					getBtnReload().setEnabled(!empty);
					jLabel1.setEnabled(!empty);
					getCmbLog().setEnabled(!empty);
					
					// reload also
					if (!empty) {
						loadDTS();
					}
				}
			});
			
		}
		return txtFileName;
	}

	/**
	 * This method initializes btnReload	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getBtnReload() {
		if (btnReload == null) {
			btnReload = new JButton();
			btnReload.setText(Messages.getString("FormulaTT.btnReload.text"));
			btnReload.setEnabled(false);
			btnReload.setToolTipText(Messages.getString("FormulaTT.btnReload.toolTipText"));
			btnReload.setMnemonic(KeyEvent.VK_UNDEFINED);
			btnReload.addActionListener(new java.awt.event.ActionListener() {

				public void actionPerformed(java.awt.event.ActionEvent e) {
					loadDTS();
				}
			});
		}
		return btnReload;
	}

	/**
	 * This method initializes btnClear	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getBtnClear() {
		if (btnClear == null) {
			btnClear = new JButton();
			btnClear.setText(Messages.getString("FormulaTT.btnClear.text"));
			btnClear.setEnabled(false);
			btnClear.addActionListener(new java.awt.event.ActionListener() {

				public void actionPerformed(java.awt.event.ActionEvent e) {
					// Clear only empties the log panel; the loaded container and instance stay.
					getJDTSLoadingLogPanel().resetLog();
				}
			});
		}
		return btnClear;
	}
	    
	
    public static void main(final String[] args) {
    	// UI setup and the splash run on the event dispatch thread; the splash builds the frame
    	// through SplashMethods.createInstance.
    	java.awt.EventQueue.invokeLater(new Runnable() {
        	public void run() {
				RSStaticGUITools.configureUI();
				try {
					new Splash(
							new SplashMethods(args)
	    			).setVisible(true);
				} catch (Exception e) {
					ExceptionDialog.showMessage(e);
				}
			}
		});
	  
    }
    
	/**
	 * Renders the 64 by 64 image once and caches it in a static field; a rendering failure is
	 * ignored and leaves the field null, so the next call tries again.
	 */
	private static Image getApplicationImageStatic(){
		if( applicationImage == null ){
			URL url = Thread.currentThread().getContextClassLoader().getResource(applicationImageSVGResource);
			try {
				applicationImage = new SvgImage(url, 64, 64).getImage();
			} catch (Exception e) {
				XMLTools.noopExceptionIgnored(e);
			}
			
		}
		return applicationImage;							
	}

	/**
	 * Renders the dock image at 512 by 512 from the named resource without caching; returns null
	 * if rendering fails.
	 */
	protected static Image getApplicationDockImageStatic(String applicationImageSVGResourceDock){
				
		Image retval = null;
		URL url = Thread.currentThread().getContextClassLoader().getResource(applicationImageSVGResourceDock);
		try {
			retval = new SvgImage(url, 512, 512).getImage();
		} catch (Exception e) {
			XMLTools.noopExceptionIgnored(e);
		}
			
		return retval;							
	}


	public Image getApplicationImage(){
		return getApplicationImageStatic();
	}

	private void readProperties(){
		FileInputStream is  = null;
		// The copy in the user directory is preferred. If it is missing, a copy in the working
		// directory is moved there; otherwise all property files from the older home-directory
		// location are migrated, and the user file is opened again. If it is still missing, the
		// outer catch writes defaults.
		String fileName = RSStaticAndUser.getUserPropertiesFileName(propertiesFileName);
		try {

			try {
				is = new FileInputStream(fileName);

				File defLocation = new File(propertiesFileName);
				if( defLocation.exists() ){
					// Once the user copy is found, any copy left in the working directory is
					// removed.
					defLocation.delete();
				}
			} catch (FileNotFoundException e) {
				// Try reading at the current location;
				File f = new File(propertiesFileName);
				File g = new File(fileName);
				if (f.exists()) {
					RSStaticAndUser.createRSPropertiesDir();
					f.renameTo(g);
				} else {
					// Previous version user file path
					File h = new File(System.getProperty("user.home")
							+ File.separator + "ReportingStandardXBRLTools"
							+ File.separator  + propertiesFileName);
					if (h.exists()) {
						RSStaticAndUser.updateAllProperityFilesToNewLocation(
								h.getParentFile(), g.getParentFile()); 
					}
				}
				is = new FileInputStream(g);
			}
			// NOW handle contents of file;
			try {
				getProperties().load(is);
				
				// Order matters: the plain logLevel key is applied first, then a prefixed
				// processor log-level key, if present, overrides it.
				propertiesToLogLevel();
				propertiesToProcessorProperties();
			} catch (IOException e) {
				JOptionPane.showMessageDialog(getInstance(), 
						e.getLocalizedMessage() + 
						"\nA new properties file has been created.",
						"Error reading properties file",
						JOptionPane.ERROR_MESSAGE);
				e.printStackTrace();
				// A file that cannot be read is replaced by one holding only the current log
				// level.
				createDefaultProperties();
			} finally {
				try {
					is.close();
				} catch (IOException e) {
					JOptionPane.showMessageDialog(getInstance(), 
							e.getLocalizedMessage() + "\n" +
							"While closing the properties file.\n" + 
							fileName,
							"Error reading properties file",
							JOptionPane.ERROR_MESSAGE);
					e.printStackTrace();
				}
			}

		} catch (FileNotFoundException e) {
			// No properties file available, create the default one
			createDefaultProperties();			
		}
		
	}

	public Properties getProperties() {
		return appProps;
	}
	
	private void createDefaultProperties(){
		// Writes only the log level into the properties, then saves the file.
		logLevelToProperties();
        saveProperties();
	}

	private void logLevelToProperties(){
		getProperties().setProperty("logLevel", valOptions.getLogLevel().toString());
	}
	
	private void propertiesToLogLevel(){
		// Falls back to the level valOptions already holds, and mirrors the result into the
		// processor log-level property.
		String logLevel = getProperties().getProperty("logLevel",
				valOptions.getLogLevel().toString());
		valOptions.setLogLevel(Level.toLevel(logLevel));
		getProcessorProperties().setProperty("http://www.reportingstandard.com/properties/log-level", logLevel); 

	}

	/**
	 * Writes the whole properties set to the user file, creating its directory first; errors are
	 * reported in a dialog and not rethrown.
	 */
	public void saveProperties(){

		try {
			String fileName = RSStaticAndUser.getUserPropertiesFileName(propertiesFileName);
			RSStaticAndUser.createRSPropertiesDir();
			FileOutputStream os = new FileOutputStream(fileName);
			getProperties().store(os, "");
			os.close();
		} catch (FileNotFoundException e) {
			JOptionPane.showMessageDialog(getInstance(), 
					e.getLocalizedMessage() + 
					"\nSaving the properties file.",
					"Error saving properties file",
					JOptionPane.ERROR_MESSAGE);
			e.printStackTrace();
		} catch (IOException e) {
			JOptionPane.showMessageDialog(getInstance(), 
					e.getLocalizedMessage() + 
					"\nSaving the properties file.",
					"Error saving properties file",
					JOptionPane.ERROR_MESSAGE);
			e.printStackTrace();
		}
	}
	
	private void propertiesToProcessorProperties(){
		// Copies every entry whose key starts with the prefix into processorProperties without the
		// prefix, skipping non-string keys or values. The log-level entry also sets the field, the
		// log panel and valOptions, so a stored value of DEBUG switches all three to DEBUG.
		for(Map.Entry<Object, Object> entry : getProperties().entrySet()){
			Object pKeyObj = entry.getKey();
			if( pKeyObj instanceof String ){
				String pKey = (String)pKeyObj;
				if( pKey.startsWith(PROCESSOR_PROPERTY_PREFIX) ){
					Object pVobj = entry.getValue();
					if( pVobj instanceof String ){
						String pV = (String)pVobj;
						getProcessorProperties().setProperty(pKey.substring(PROCESSOR_PROPERTY_PREFIX.length()), pV);
						if( "http://www.reportingstandard.com/properties/log-level".equals(pKey.substring(PROCESSOR_PROPERTY_PREFIX.length())) ){
							Level l = Level.toLevel(pV);
							logLevel = l;
							getJDTSLoadingLogPanel().setLevel(l);
							valOptions.setLogLevel(l);
						}
					}
				}
			}
		}
	}
	
	private void processorPropertiesToProperties(){
		// Inverse of propertiesToProcessorProperties: each processor property is stored with the
		// prefix added, and also pushed into the loaded container, if any, so option changes reach
		// it without reloading.
		for(Map.Entry<Object, Object> entry : getProcessorProperties().entrySet()){
			Object pKeyObj = entry.getKey();
			if( pKeyObj instanceof String ){
				String pKey = (String)pKeyObj;
				Object pVobj = entry.getValue();
				if( pVobj instanceof String ){
					String pV = (String)pVobj;
					getProperties().setProperty(PROCESSOR_PROPERTY_PREFIX + pKey, pV);
					if( getDTS() != null ){
						getDTS().setProperty(pKey, pV);
					}
				}
			}
		}
	}	
	
	/**
	 * Applies the level everywhere it is held: the field, the log panel, valOptions, the loaded
	 * container's logger, and three property keys (plain log-level, prefixed log-level, and
	 * logLevel through logLevelToProperties); every change is saved to disk.
	 */
	private void setLogLevel(Level logLevel){
		this.logLevel = logLevel;
		getJDTSLoadingLogPanel().setLevel(this.logLevel);
		valOptions.setLogLevel(logLevel);
		DTSContainer container = getDTS();
		if(container != null){
			LogUtils.setLevel(container.log, logLevel);
		}
		getProperties().setProperty("http://www.reportingstandard.com/properties/log-level", logLevel.toString()); 
		getProperties().setProperty(PROCESSOR_PROPERTY_PREFIX + "http://www.reportingstandard.com/properties/log-level", logLevel.toString()); 
		getProcessorProperties().setProperty("http://www.reportingstandard.com/properties/log-level", logLevel.toString()); 
		logLevelToProperties();
		saveProperties();
	}

	/**
	 * This method initializes JDTSLoadingLog	
	 * 	
	 * @return com.elbeno.xbrl.uitools.JLogPanel	
	 */
	private JLogPanel getJDTSLoadingLogPanel() {
		if (JDTSLoadingLogPanel == null) {
			JDTSLoadingLogPanel = new JLogPanel();
			// The panel starts at the level held in valOptions.
			JDTSLoadingLogPanel.setLevel(valOptions.getLogLevel());
			// The panel's own transfer handler is kept and combined with the file drop handler, so
			// dropped files are accepted without losing its default transfers.
			JDTSLoadingLogPanel.setTransferHandler( createHandler(getJDTSLoadingLogPanel().getTransferHandler()) );
			XBRLFilesTransferHandler.setComponentDropIcon(JDTSLoadingLogPanel);
		}
		return JDTSLoadingLogPanel;
	}

	private TransferHandler createHandler(TransferHandler defTransferHandler){
		TransferHandler hn;
		// With an existing handler, both are combined through MultipleTransferHandler; with none,
		// the file handler is used alone.
		if( defTransferHandler != null ){
			MultipleTransferHandler mth = new MultipleTransferHandler();
			mth.addTransferHandler(defTransferHandler);
			mth.addTransferHandler(new XBRLFilesTransferHandler(getInstance()));
			hn = mth;
		}else{
			hn = new XBRLFilesTransferHandler(this);
		}
		return hn;
	}

	public void showErrors(final XBRLValidationReport valReport) {
		// The previous report is kept for the property change event. The dialog, the event and the
		// disabling are queued on the event thread, so this can be called from the loader thread.
		final XBRLValidationReport oldReport = report;
		report = valReport;
		if( valReport != null ){
			// Merge the extra errors;
			valReport.merge(extraReport);
		}

		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				new DlgValidationErrors(getInstance(), valReport).setVisible(true);
				firePropertyChange("ValidationResultSet",oldReport, valReport);
				disableOpen();
			}
		});

	}

	public void setExtraErrorsReport(XBRLValidationReport extraReport) {
        this.extraReport = extraReport;
		
	}

	public void disableSaveCloseExit() {
		setButtons(false);
	}

	public void enableSaveCloseExit() {
		setButtons(true);
	}

	/**
	 * Enables or disables the search, selection and XPath controls together with Open; Run is not
	 * touched here because it follows the size of the selection list.
	 */
	private void setButtons(boolean enabled) {
        // The label of the assertion/formula selection box
        jLabel.setEnabled(enabled);
        // The assertion/formula selection box and its search field
        getCmbFormulaOrAssertion().setEnabled(enabled);
        getTxtSearch().setEnabled(enabled);

        getTxtXPath().setEnabled(enabled);
        getBtnShowReport().setEnabled(enabled);
        getBtnRunXPath().setEnabled(enabled);

        getBtnOpen().setEnabled(enabled);
	}
	
	public void disableOpen() {
        setButtons(false);
        DefaultComboBoxModel<FormulaResourceWrapper> model =
            (DefaultComboBoxModel<FormulaResourceWrapper>)getCmbFormulaOrAssertion().getModel();
        // Emptying the model also disables Run through the list data listener.
        model.removeAllElements();
	}

	public XBRLValidationReport getValidationReport() {
        
		return report;
	}

	public void loadingFinished(final LoadDTSInThread ldt, LoadingStatus loadingResult) {
		// On success the bar is first moved to 95 percent on the event thread, waiting for it; the
		// transfer of results to the window is queued with invokeLater; the finally block then
		// sets 100 and hides the bar as soon as the transfer has been queued. On failure the
		// loader's report is shown and the controls disabled.
		if (loadingResult == LoadingStatus.LOADING_RESULT_SUCCESS){
			final DTSLoadingBar lb = getLoadingBar();

			Runnable runIt = new Runnable() {				
				public void run() { 
					// Give visual feedback that the DTS is being transferred to the GUI.
					lb.setValue(95);
					lb.hideStopButton();
					lb.setVisible(true);
					lb.setMessage(
							Messages.getString("DTSLoadingBar.TransferDTStoGUI.text"), 
							"DTSLoadingBar.TransferDTStoGUI.toolTipText");
				}
			};
			// Runs directly on the event thread and otherwise through invokeAndWait, which throws
			// if called from the event thread itself.
			if( SwingUtilities.isEventDispatchThread() ){
				runIt.run();
			}else{
				try {
					SwingUtilities.invokeAndWait(runIt);
				} catch (InvocationTargetException e) {
					ExceptionDialog.showMessage(e);
				} catch (InterruptedException e) {
					ExceptionDialog.showMessage(e);
				}
			}
			try{
				SwingUtilities.invokeLater(new Runnable() {

					@Override
					public void run() {

						// dts is replaced on the event thread; a null container only disables the
						// controls.
						dts = ldt.getDts();
						
						if( dts != null ){
							report = dts.getValidationReport();
							// Problems found by the load stop processing here, after the error
							// dialog.
							if( processReport(report) ){
								return;
							};

							XBRLDocument doc = ldt.getDoc();
							if( doc instanceof XBRLInstance ){
								instance = (XBRLInstance)doc;

								try {
									// Compiling the formula resources may report problems as well,
									// which also stop processing; otherwise the selection list is
									// filled.
									XBRLFormulaProcessor fp = XBRLFormulaProcessor.create(instance.getContainer());
									if( processReport(fp.compileResources()) ){
										return;
									}
									updateComboBoxContent();
								} catch (LicenseVerificationException e) {
									// ignored
								} catch (XBRLValidationException e) {
									// ignored
								}


								// Reached after a clean compile and also when compiling throws a
								// license or validation exception, which are ignored; in both
								// cases the message is shown and the controls enabled.
								JOptionPane.showMessageDialog(getInstance(), 
										"DTS Contains no errors or warnings", 
										"Validation result", JOptionPane.INFORMATION_MESSAGE);

								enableOpen();
							}else{
								JOptionPane.showMessageDialog(getInstance(), 
										"The loaded document is not an XBRL Report.\n"
												+ "Formula validation cannot be performed", 
										"Unable to obtain imput", JOptionPane.INFORMATION_MESSAGE);
								// A loaded document that is not an instance leaves nothing to
								// evaluate formulas against, so the controls stay disabled.
								disableOpen();
							}

						}else{
							disableOpen();
						}
						// Make sure that the dts is not null before messing with it
						if (dts != null) {
							// Applies the chosen level to the new container's logger.
							LogUtils.setLevel(dts.log, logLevel);
						}

					}

					private boolean processReport(XBRLValidationReport report) {
						// Returns true when the report holds any exception or inconsistency, after
						// showing them, dropping the container and instance and disabling the
						// controls, so the caller stops.
						Iterator<?> exceptionIt = report.getExceptions();
						Iterator<?> inconsistencyIt = report.getInconsistencies();
						if (exceptionIt.hasNext() || inconsistencyIt.hasNext()) {

							new DlgValidationErrors(getInstance(), report).setVisible(true);
							dts = null;
							instance = null;
							disableOpen();

							return true;
						}

						return false;
					}
				});

			} finally {
				Runnable runIt2 = new Runnable() {
					public void run() {
						// Hide the loading bar once the transfer has finished.
						lb.setValue(100);
						lb.setVisible(false);						
					}
				};
				if( SwingUtilities.isEventDispatchThread() ){
					runIt2.run();
				}else{
					try {
						SwingUtilities.invokeAndWait(runIt2);
					} catch (InvocationTargetException e) {
						ExceptionDialog.showMessage(e);
					} catch (InterruptedException e) {
						ExceptionDialog.showMessage(e);
					}
				}
			}
		}else{
			SwingUtilities.invokeLater(new Runnable() {

				@Override
				public void run() {
					// showErrors already disables the controls in its queued task; this call
					// repeats it.
					showErrors( ldt.getValidationReport());
					disableOpen();
				}
			});
		}
	}
	
	/**
	 * Rebuilds the list from the loaded container's formula processor: assertions, then
	 * consistency assertions, then formulas. It keeps those whose identifier contains the trimmed
	 * search text, case-sensitively (empty text keeps all), and sorts them by identifier; the
	 * search "sum" keeps "sumCheck" but not "SumCheck".
	 */
	private void updateComboBoxContent(){
		DefaultComboBoxModel<FormulaResourceWrapper> model = 
				(DefaultComboBoxModel<FormulaResourceWrapper>)getCmbFormulaOrAssertion().getModel();
		// The model is emptied before the null check, so without a container the list ends up
		// empty and Run disabled.
		model.removeAllElements();
		
		ArrayList<FormulaResourceWrapper> l = new ArrayList<FormulaResourceWrapper>();

		String searchText = getTxtSearch().getText().trim();

		// Needs a loaded dts; without one the list stays empty.
		if (this.dts == null) {
			return;
		}
		// The formula processor is looked up under the name "XBRLFormula".
		XBRLFormulaProcessor fp = (XBRLFormulaProcessor)this.dts.getProcessor("XBRLFormula");

		JoinedIterator res1
			= new JoinedIterator(fp.getAssertions().iterator(), fp.getConsistencyAssertions().iterator());
		JoinedIterator res2
			= new JoinedIterator(res1, fp.getFormulas().iterator());
		
		for(XBRLResource fr : (Iterable<XBRLResource>) (Iterable) GeneralIterable.asIterator(res2) ){
			String id = XBRLResource.getResourceIdentifier(fr);

			if (!searchText.isEmpty() && !id.contains(searchText))  {
				continue;
			}
			FormulaResourceWrapper item = new FormulaResourceWrapper(fr);

			l.add(item);
		}

		Collections.sort(l);

		for (FormulaResourceWrapper frw : l) {
			model.addElement(frw);
		}
	}
	
	public void enableOpen() {
		setButtons(true);
	}

	private JTextField getTxtSearch() {
		if (txtSearch == null) {
			txtSearch = new JTextField();
            txtSearch.setToolTipText(Messages.getString("FormulaTT.txtSearch.toolTipText"));
            txtSearch.setEnabled(false);
			txtSearch.setText("");
			txtSearch.setColumns(10);
			// Every edit of the search text filters the list again.
			txtSearch.getDocument().addDocumentListener(new DocumentListener() {
				public void removeUpdate(DocumentEvent e) {
					updateComboBoxContent();
				}
				public void insertUpdate(DocumentEvent e) {
					updateComboBoxContent();
				}
				public void changedUpdate(DocumentEvent e) {
					updateComboBoxContent();
				}
			});
		}
		return txtSearch;
	}

    /**
     * Evaluates one formula resource against the loaded instance on the FormulaProcessor thread
     * and writes a text summary to the log panel.
     */
    class ClsExecuteFormula implements Runnable {

        private XBRLResource res;

        ClsExecuteFormula(XBRLResource res) {
            this.res = res;
        }

        public void run() {            
            // Uses the formula processor registered as "XBRLFormula" on the loaded container.
            final XBRLFormulaProcessor pp = (XBRLFormulaProcessor)dts.getProcessor("XBRLFormula");
            XBRLValidationReport valReport = new XBRLValidationReport(dts);
            // nlb records whether this run made the loading bar visible, so the bar is hidden at
            // the end only in that case.
            boolean nlb = true;
            if(getLoadingBar() != null) {
	            boolean isLoadingBarVisible = getLoadingBar().isVisible();
	            nlb = !isLoadingBarVisible; 
	            if(!isLoadingBarVisible) {
	            	getLoadingBar().setVisible(true);
                }
	            // config Loading bar
	            getLoadingBar().setMessage("Starting Formula validation...", null);
	            dts.registerBar(getLoadingBar());        	
            }
            
            try{
            	// The log panel's appender is attached for the run and removed in finally; the
            	// logger takes the panel's current level.
            	LogUtils.addAppender( dts.log, getJDTSLoadingLogPanel().getLogHandler() );
            	Level currentLevel = getJDTSLoadingLogPanel().getLogHandler().getLevel();
            	LogUtils.setLevel(dts.log, currentLevel);
                // Both formula processor properties are set true on the container before
                // evaluation.
                dts.getProperties().setProperty("http://www.reportingstandard.com/FormulaProcessor/RetainUsedFacts", Boolean.toString(true));
                dts.getProperties().setProperty("http://www.reportingstandard.com/FormulaProcessor/KeepAssertionResources", Boolean.toString(true));
                
                XBRLValidationReport report = pp.evaluate(res, instance);
                // The evaluation report is merged into a fresh report for the container.
                valReport.merge(report);
                StringBuilder sb = new StringBuilder();
                if( valReport != null ){
                    XBRLInstance outInstance = valReport.getFormulaProcessorGeneratedInstance();

                    if( outInstance != null ){
                        sb.append("\nThe formula processor has generated an output instance:\n");
                        // A generated output instance gets a fixed name in the temporary location
                        // before it is serialized; discovery and IO errors are ignored, leaving
                        // only the heading.
                        URI loc = DTSContainer.getTempURL().resolve("tempInstance1.xbrl");
                        try {
                            outInstance.setURI(loc);
                            sb.append( new String( XmlFormater.format(outInstance.generateDocNode()), "UTF-8") );
                        } catch (DTSDiscoveryException e) {
                            // No op
                        } catch (IOException e) {
                            // No op
                        }
                        sb.append("\n");
                    }
                    Properties props = new Properties();
                    props.setProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
                    props.setProperty(OutputKeys.ENCODING, "UTF-8");

                    if( valReport.assertionResultsAvailable() ){
                        sb.append("\nThe formula processor has generated assertion results:\n");
                        // One block per assertion id: three results read "evaluated 3 times" and
                        // one reads "evaluated once", followed by each evaluation numbered from 1.
                        for(String id : (Collection<String>) (Collection) valReport.getAssertionResultIDs()){
                            XBRLAssertionResult [] results = valReport.getAssertionResult(id);
                            sb.append(" Assertion id " + id + " evaluated " 
                                        + (results.length == 1? "once" : (results.length + " times") )+
                                        "\n");
                            int resultNmr = 1;
                            for(XBRLAssertionResult result : results){
                                sb.append("  Evaluation number: " + resultNmr + " result: " 
                                            + (result.isOK()?"satisfied" : "not satisfied") + " Message is " + result.getMessage() + "\n");
                                
                                XBRLFormulaResource evedRes = result.getEvaluatedResources();
                                if( (Object) evedRes instanceof XBRLValueAssertion ){
                                    XBRLValueAssertion xa = (XBRLValueAssertion) (Object) evedRes;
                                    
                                    
                                    sb.append("    Value assertion XPath Expression: ");
                                    // For value and existence assertions, the expression is shown
                                    // with the traced variable values substituted in.
                                    String expr = XMLTools.replaceExpressionsWithVariableValues(xa.getExpression(), result.getTraceVariables());
                                    sb.append(expr);
									sb.append("\n");
                                }
                                if( (Object) evedRes instanceof XBRLExistenceAssertion ){
                                    XBRLExistenceAssertion xa = (XBRLExistenceAssertion) (Object) evedRes;
                                    
                                    
                                    sb.append("    Existence Assertion XPath Expression: ");
                                    String expr = XMLTools.replaceExpressionsWithVariableValues(xa.getExpression(), result.getTraceVariables());
                                    sb.append(expr);
                                    sb.append("\n");
                                }
                                
                                resultNmr++;
                            }
                        }
                    }
                    
                }
                
                // The logger switches to INFO for the single summary message so it appears
                // whatever level is chosen, and is then restored.
                getJDTSLoadingLogPanel().setLevel(Level.INFO);
                LogUtils.setLevel(dts.log, Level.INFO);
                dts.log.info(sb.toString());
                getJDTSLoadingLogPanel().setLevel(currentLevel);
                LogUtils.setLevel(dts.log, currentLevel);
            }finally{
            	// Cleanup runs even when evaluation throws: the appender is removed, the bar
            	// hidden if this run showed it, the bar unregistered from the container, the stop
            	// action cleared and Run enabled again.
            	LogUtils.removeAppender( dts.log, getJDTSLoadingLogPanel().getLogHandler() );
            	if (nlb) {
                    if (getLoadingBar()  != null) {
                    	getLoadingBar().setVisible(false);
                    }
                }
            	
            	if(dts != null) {
            		dts.registerBar(null);
            	}
            	
            	if(getLoadingBar() != null) {
            		getLoadingBar().setStopable(null);
            	}
            	
                getBtnRun().setEnabled(true);
            }
        }
        

    }
    
    /**
     * Selection box entry wrapping a resource; ordering, equality and hash code all use the
     * resource identifier, so two resources with the same identifier count as equal.
     */
    static class FormulaResourceWrapper implements Comparable<FormulaResourceWrapper> {

		private XBRLResource res;
		public FormulaResourceWrapper(XBRLResource res) {
			super();
			this.res = res;
		}
		/**
		 * Used only for the prototype display value, which has no resource.
		 */
		private FormulaResourceWrapper() {
			super();
			res = null;
		}
		public XBRLResource getResource(){
			return res;
		}
		
		@Override
		public String toString() {
			// Text is the identifier followed by the cleaned expression for formulas, assertions
			// and consistency assertions, with a space between them when text comes before.
			StringBuilder sb = new StringBuilder();
			sb.append(XBRLResource.getResourceIdentifier(res));
			if( res == null ) {
				sb.append("XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX");
			}
			if( (Object) res instanceof XBRLFormula ) {
				if (sb.length() > 0) {
					sb.append(" ");
				}
				sb.append(XBRLFormulaProcessor.cleanFormulaExpression(((XBRLFormula) (Object) res).getExpression()));
			}
			if( res instanceof XBRLAssertion ) {
				if (sb.length() > 0) {
					sb.append(" ");
				}
				sb.append(XBRLFormulaProcessor.cleanFormulaExpression(((XBRLAssertion)res).getExpression()));
			}			
			if( res instanceof XBRLConsistencyAssertion ) {
				if (sb.length() > 0) {
					sb.append(" ");
				}
				sb.append(XBRLFormulaProcessor.cleanFormulaExpression(((XBRLConsistencyAssertion)res).getExpression()));
			}
			
			return sb.toString();
		}
		public int compareTo(FormulaResourceWrapper o) {
			return XBRLResource.getResourceIdentifier(res).compareTo( XBRLResource.getResourceIdentifier(o.res));
		}
		@Override
		public boolean equals(Object obj) {
			if (obj instanceof FormulaResourceWrapper) {
				return XBRLResource.getResourceIdentifier(res).equals( XBRLResource.getResourceIdentifier(((FormulaResourceWrapper)obj).res));
				
			} else {
				return false;
			}
			
		}
		@Override
		public int hashCode() { 
			return XBRLResource.getResourceIdentifier(res).hashCode();
		}
		
		
		/**
		 * Shared entry without a resource, returned by getPrototypeDisplayValue.
		 */
		private static FormulaResourceWrapper prototypeDisplayValue = new FormulaResourceWrapper();
		public static FormulaResourceWrapper getPrototypeDisplayValue() { return prototypeDisplayValue; }
	}
    
    /**
     * Renders formula resources as colored HTML in the selection box
     */
	private class FormulaResourceRenderer extends DefaultListCellRenderer {

		private static final long serialVersionUID = 3568704328978703030L;

		public Component getListCellRendererComponent(JList<?> list, Object value,
				int index, boolean isSelected, boolean cellHasFocus) {
			super.getListCellRendererComponent(list, value, index, isSelected,
					cellHasFocus);

			// Values that are not wrappers, such as the null value of an empty selection, are
			// shown as empty text.
			if (value instanceof FormulaResourceWrapper) {
				FormulaResourceWrapper frw = (FormulaResourceWrapper)value;
				String text = getHtmlFromValue( frw.getResource(), isSelected, cellHasFocus); 
				setText(text);
			} else {
				String text = "";
				setText(text);
			}

			return this;
		}

		private String getHtmlFromValue(XBRLResource res, 
				boolean isSelected, boolean cellHasFocus) {
			
			StringBuilder sb = new StringBuilder();
			// Selected rows show the identifier in white and the expression in yellow; other rows
			// use blue and green.
			String idColor = isSelected ? "white" : "blue";
			String expressionColor = isSelected ? "yellow" : "green"; 
			sb.append("<html><body >");
			
			String id = XBRLResource.getResourceIdentifier(res);
			if( id != null && ! id.isEmpty() ){
				sb.append("<font color='" + idColor + "'>Id: ");
				sb.append(id);
				sb.append("</font>");
			}
			if( res == null ) {
				sb.append("XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX");
			}
			
			if ((Object) res instanceof XBRLFormula) {
				// Puts a non-breaking space before the expression part.
				if (sb.length() > 6) {
					sb.append("&nbsp;");
				}
				sb.append("<font color='" + expressionColor + "'>Exp: ");
				sb.append(XBRLFormulaProcessor.cleanFormulaExpression(((XBRLFormula) (Object) res).getExpression()));
				sb.append("</font>");
			}
			
			if (res instanceof XBRLAssertion) {
				if (sb.length() > 6) {
					sb.append("&nbsp;");
				}
				sb.append("<font color='" + expressionColor + "'>Exp: ");
				sb.append(XBRLFormulaProcessor.cleanFormulaExpression(((XBRLAssertion)res).getExpression()));
				sb.append("</font>");
			}
			
			if (res instanceof XBRLConsistencyAssertion) {
				if (sb.length() > 6) {
					sb.append("&nbsp;");
				}
				sb.append("<font color='" + expressionColor + "'>Exp: ");
				sb.append(XBRLFormulaProcessor.cleanFormulaExpression(((XBRLConsistencyAssertion)res).getExpression()));
				sb.append("</font>");
			}
			
			sb.append("</body></html>");
			return sb.toString();
		}
	}

	public XBRLValidationReport validateDTS(XBRLInstance d) {
		// No own validation is performed here
		return null;
	}

    /**
     * Extra row: Exit, the XPath label, the XPath field that takes the width, Run XPath and Show
     * Report.
     */
    private JPanel getJPanelExtra() {
        if( jPanelExtra == null ){
            jPanelExtra = new JPanel();
            GridBagLayout gbl_jPanelExtra = new GridBagLayout();
            gbl_jPanelExtra.columnWeights = new double[]{0.0, 0.0, 1.0, 0.0, 0.0};
            jPanelExtra.setLayout(gbl_jPanelExtra);
            GridBagConstraints gbc_btnExit = new GridBagConstraints();
            gbc_btnExit.insets = new Insets(0, 0, 0, 5);
            gbc_btnExit.gridx = 0;
            gbc_btnExit.gridy = 0;
            jPanelExtra.add(getBtnExit(), gbc_btnExit);
            GridBagConstraints gbc_lblXPath = new GridBagConstraints();
            gbc_lblXPath.insets = new Insets(0, 0, 0, 5);
            gbc_lblXPath.gridx = 1;
            gbc_lblXPath.gridy = 0;
            jPanelExtra.add(getLblXPath(), gbc_lblXPath);
            GridBagConstraints gbc_txtXPath = new GridBagConstraints();
            gbc_txtXPath.insets = new Insets(0, 0, 0, 5);
            gbc_txtXPath.fill = GridBagConstraints.HORIZONTAL;
            gbc_txtXPath.gridx = 2;
            gbc_txtXPath.gridy = 0;
            jPanelExtra.add(getTxtXPath(), gbc_txtXPath);
            GridBagConstraints gbc_btnRunXPath = new GridBagConstraints();
            gbc_btnRunXPath.insets = new Insets(0, 0, 0, 5);
            gbc_btnRunXPath.gridx = 3;
            gbc_btnRunXPath.gridy = 0;
            jPanelExtra.add(getBtnRunXPath(), gbc_btnRunXPath);
            GridBagConstraints gbc_btnShowReport = new GridBagConstraints();
            gbc_btnShowReport.gridx = 4;
            gbc_btnShowReport.gridy = 0;
            jPanelExtra.add(getBtnShowReport(), gbc_btnShowReport);
        }
        return jPanelExtra;
    }
    
    private JLabel getLblXPath() {
        if( lblXPath == null ){
            lblXPath = new JLabel(Messages.getString("FormulaTT.lblNewLabel.text"));
        }
        return lblXPath;
    }
    
    private JTextField getTxtXPath() {
        if( txtXPath == null ){
            txtXPath = new JTextField();
            txtXPath.setEnabled(false);
            txtXPath.setColumns(10);
        }
        return txtXPath;
    }
    
    private JButton getBtnRunXPath() {
        if( btnRunXPath == null ){
            btnRunXPath = new JButton(Messages.getString("FormulaTT.btnNewButton.text"));
            btnRunXPath.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    if (dts == null) {
                        return;
                    }
                    // The log panel's appender is attached for this expression and removed in the
                    // finally block.
                    LogUtils.addAppender(dts.log, getJDTSLoadingLogPanel().getLogHandler());
                    
                    
                    try {
                        String compileString = getTxtXPath().getText();
                        
                        if (LogUtils.isEnabledFor(dts.log, Level.DEBUG)) {
                            dts.log.debug(("Executing expression: " + compileString));
                        }
                        
                        
                        // At least a fp must be registered.
                        final XBRLFormulaProcessor fp = (XBRLFormulaProcessor)dts.getProcessor("XBRLFormula");
                        
                        LinkedList variables     = new LinkedList<>();
                        LinkedList reqVariables     = new LinkedList<>();
                        
                        // Formula resource whose document is the loaded instance
                        class FakeFormulaResource extends XBRLFormulaResource {
							private static final long serialVersionUID = -8001378803353129953L;

							public FakeFormulaResource(XBRLFormulaProcessor processor) {
                                super(processor, null);
                            }
                            
                            /**
                             * Gives the compile step the loaded instance's document as the
                             * resource document.
                             */
                            public XdmNode getDocument() {
                                return instance.getDocument();
                            } 
                        }
                        ;
                        FakeFormulaResource fakeFormula = new FakeFormulaResource(fp);
                        // The instance becomes the one under evaluation, and the previous one is
                        // restored in the inner finally even when evaluation fails.
                        XBRLInstance prevInstance = dts.setUnderEvaluationInstance(instance);
                        XPathSelector compiled =
                                    XBRLFormulaProcessor.compileExpressionAndCollectRequiredVariables(
                                            compileString, variables, reqVariables,
                                            instance.getInstanceRootNode().getXPathNamespaceContext(),
                                            fakeFormula
                                        ).load();
                        
                        // The instance document is the context item, so relative paths start from
                        // its document node.
                        compiled.setContextItem(instance.getDocument());
                        try{
                            XdmValue xv = compiled.evaluate();
                            
                            int sz = xv.size();
                            // A non-empty result is logged item by item with a 1-based index,
                            // atomic items with their primitive type, so two items log "a sequece
                            // of 2 elements" then Item[1] and Item[2]; an empty result logs the
                            // text of its underlying value.
                            if( sz > 0 ){
                                dts.log.info("Return value is a sequece of " + sz + " element" + (sz == 1?"":"s") );
                                for(int i = 0; i < sz; i++){
                                    XdmItem xi = xv.itemAt(i);
                                    if( xi instanceof XdmAtomicValue ){
                                        XdmAtomicValue vatom = (XdmAtomicValue)xi;
                                        
                                        String vtype = getItemType(vatom);
                                                
                                        dts.log.info("Item[" + (i+1) + "] type[" + vtype + "] = " + xi.toString() );
                                    }else{
                                        dts.log.info("Item[" + (i+1) + "] = " + xi.toString() );
                                    }
                                }
                            }else{
                                dts.log.info( xv.getUnderlyingValue().toString() );
                            }
                        }finally{
                            dts.setUnderEvaluationInstance(prevInstance);
                        }
                        
                    } catch (Exception ex) {
                        // Any failure while compiling or evaluating is logged as an error with its
                        // message only.
                        dts.log.error(ex.getMessage());
                    } finally {
                        LogUtils.removeAppender(dts.log, getJDTSLoadingLogPanel().getLogHandler());
                    }
                }
            });
            btnRunXPath.setEnabled(false);
        }
        return btnRunXPath;
    }
	private static String getItemType(XdmAtomicValue vatom) {
		// The atomic value's primitive type name is converted through XMLTools into its string
		// form.
		return XMLTools.qnameToString(XMLTools.javaxQName(vatom.getPrimitiveTypeName()));
	}
    
    private JButton getBtnShowReport() {
        if( btnShowReport == null ){
            btnShowReport = new JButton(Messages.getString("FormulaTT.btnNewButton_1.text"));
            btnShowReport.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    StringBuilder sb = new StringBuilder();
                    
                    // Without an instance the text says so; otherwise the instance document is
                    // formatted and decoded as UTF-8.
                    if( instance == null ){
                        sb.append("No instance loaded!");
                    }else{

                        try {
                            sb.append( new String( XmlFormater.format(instance.getDocument()), "UTF-8") );
                        } catch (UnsupportedEncodingException e1) {
                            sb.append( "UnsupportedEncodingException: " + e1.getMessage() );
                        } catch (IOException e1) {
                            sb.append( "IOException: " + e1.getMessage() );
                        }
                    }
                    // Logs to the loaded container, or to the start-up container when none is
                    // loaded; the level is raised to INFO only for this message and then restored.
                    DTSContainer dts = FormulaTT.this.dts != null ? FormulaTT.this.dts : dtsForProperties;
                    LogUtils.addAppender(dts.log, getJDTSLoadingLogPanel().getLogHandler());
                    Level currentLevel = getJDTSLoadingLogPanel().getLogHandler().getLevel();
                    getJDTSLoadingLogPanel().setLevel(Level.INFO);
                    LogUtils.setLevel(dts.log, Level.INFO);
                    dts.log.info(sb.toString());
                    getJDTSLoadingLogPanel().setLevel(currentLevel);
                    LogUtils.setLevel(dts.log, currentLevel);
                    
                    LogUtils.removeAppender(dts.log, getJDTSLoadingLogPanel().getLogHandler());
                }
            });
            btnShowReport.setEnabled(false);
        }
        return btnShowReport;
    }

    public void dropURI(URI uri) {
    	
    	// A file URI is shown as an absolute path and any other scheme as the URI text; either
    	// change starts a load.
    	if ("file".equals(uri.getScheme())) {
            File f = new File(uri);
            getJTextFileNameField().setText(f.getAbsolutePath());
    	} else {
            getJTextFileNameField().setText(uri.toString());
    		
    	}
    }
    
    private JButton getBtnExit() {
        if( btnExit == null ){
            btnExit = new JButton(Messages.getString("FormulaTT.btnExit.text"));
            btnExit.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    dispose();
                }
            });
        }
        return btnExit;
    }

    public XBRLAssertionResult getUserSelectedAssertionResult() {
        // Returns null for each of these selections; this window has no such user selection.
        return null;
    }

    public XBRLInconsistency getUserSelectedInconsistency() {
        return null;
    }

    public XBRLFact getUserSelectedSearchFact() {

        return null;
    }

    private JButton getBtnOptions() {
        if( btnOptions == null ){
            btnOptions = new JButton(Messages.getString("FormulaTT.btnOptions.text"));
            btnOptions.addActionListener(new ActionListener() {

                 public void actionPerformed(ActionEvent e) {
                    DlgProcessorsOptions dlg = getDlgValidationOptions(null);
                    dlg.setVisible(true);
                    // On OK the dialog's properties become the processor properties, are copied
                    // back with the prefix into the file properties and into any loaded container,
                    // and saved.
                    if( dlg.getStatus() == JOptionPane.OK_OPTION ){
                        valOptions = dlg.getOptions();
                        processorProperties = valOptions.getProperties();
                        processorPropertiesToProperties();
                        saveProperties();
                    }
                }
            });
        }
        return btnOptions;
    }
    
    public void dtsCreated(DTSContainer dts){
    	// Notifies property listeners under "DTSCREATED" with the new container.
    	firePropertyChange("DTSCREATED", null, dts);
    }
	/**
	 * 
	 * Main application splash definition
	 *
	 */
    private static final class SplashMethods implements Splash.SplashCallbacksMac{
    	private String[] args;
    	
    	public SplashMethods(String[] args) {			
			this.args = args;
		}

		public Component createInstance(Splash splash){
    		// Set before construction so initialize can dispose the splash on a license failure;
    		// postProcess clears it again.
    		FormulaTT.splash = splash;
    		// Pushes the custom popup event queue before the frame is created.
    		Toolkit.getDefaultToolkit().getSystemEventQueue().push(new TCPopupEventQueue());
    		// Create The Main class
    		return new FormulaTT();
    	}
    	
		public Image getImage() {
			return getApplicationImageStatic();
		}

		public void postProcess(Component component) {	
			FormulaTT.splash = null;
		}

		public String[] getArgs() {
			return args;
		}

		public Image getDockImage() {
			return getApplicationDockImageStatic(applicationImageSVGResource);
		}
    }
}

/*
 * Runs the main window of a desktop XBRL validation tool: the user picks or drops one or more
 * document URIs, sets processor options and a log level, and starts a validation that runs on a
 * background thread while its log output streams into a log panel. Settings live in two Properties
 * sets, application properties saved to a per-user file and processor properties handed to each
 * new DTS, mirrored through a key prefix and guarded by a flag so that loading never writes back.
 * validateDTS starts a ClsFormulaExecutionThread plus a supervisor thread that joins it and then
 * calls announceStop to restore the buttons and pick up the report. Startup goes through a splash
 * screen that builds the frame, and the formula-parameter configuration loads only after the
 * window opens.
 */
package com.rs.xbrl.validator;

import com.elbeno.xbrl.gui.basic.AppContext;
import com.elbeno.xbrl.gui.basic.ExceptionDialog;
import com.elbeno.xbrl.gui.basic.MainWindowTools;
import com.elbeno.xbrl.gui.interfaces.HasErrorsHandler;
import com.elbeno.xbrl.gui.interfaces.HasFrame;
import com.elbeno.xbrl.gui.interfaces.HasProperties;
import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.HasCreateFormulaParameterResolver;
import com.elbeno.xbrl.om.XBRLValidationReport;
import com.elbeno.xbrl.om.errors.XBRLAssertionResult;
import com.elbeno.xbrl.om.errors.XBRLInconsistency;
import com.elbeno.xbrl.om.formula.FormulaProcessorStatus;
import com.elbeno.xbrl.om.formula.XBRLFormulaProcessor;
import com.elbeno.xbrl.om.instance.XBRLFact;
import com.elbeno.xbrl.om.instance.XBRLInstance;
import com.elbeno.xbrl.uitools.ComposeDTS;
import com.elbeno.xbrl.uitools.DatabaseDocumentExplorer;
import com.elbeno.xbrl.uitools.DlgMemory;
import com.elbeno.xbrl.uitools.DlgProcessorsOptions;
import com.elbeno.xbrl.uitools.DlgProxySettings;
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
import com.elbeno.xbrl.uitools.WaitImage;
import com.elbeno.xbrl.uitools.XBRLFilesTransferHandler;
import com.elbeno.xbrl.util.ProxyConfigurationManager;
import com.elbeno.xbrl.util.RSStaticAndUser;
import com.elbeno.xbrl.util.URITools;
import com.elbeno.xbrl.util.XMLTools;
import com.rs.lic.LicenseErrorDialog;
import com.rs.lic.LicenseVerificationException;
import com.rs.xbrl.common.gui.AboutDialog;
import com.rs.xbrl.common.gui.HasRunningIcon;
import com.rs.xbrl.common.gui.LicenseAction;
import com.rs.xbrl.common.gui.jung.SvgImage;
import com.rs.xbrl.common.gui.parameterResolvers.ConfigurationFileHandler;
import com.rs.xbrl.common.gui.parameterResolvers.ConfigurationFileHandlerException;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Authenticator;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.TransferHandler;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.apache.logging.log4j.Level;

/**
 * Main Window class of the XBRL Validator
 *
 */
@SuppressWarnings("serial")
public final class XBRLValidator extends JFrame implements HasCreateFormulaParameterResolver, HasFrame, HasErrorsHandler, HasRunningIcon, HasProxyGUI, HasProperties, AboutDialog.HasAboutDialogImage, XBRLFilesTransferHandler.SupportDropURI, HasOpen, GenerateExcelReportAction.HasGenerateExcelReport {

	private static final long	serialVersionUID				= 8352519963803318999L;

	/**
	 * Key under which the window's extended state is recorded each time it changes; the value is
	 * the integer from getExtendedState written as a string.
	 */
	private static final String	WINDOW_STATE_PROPERTY	= "WindowState";
	private JPanel							jContentPane									= null;
	private JPanel							topPanel											= null;
	private JPanel							secondPanel										= null;
	private JTextField					txtFileName										= null;

	private WaitImage						runBox												= null;
	private JButton							btnSearch											= null;
	private JButton							btnClear											= null;
	private JButton							btnStop												= null;

	private JButton							btnRun												= null;
	private JComboBox<String>		jlLogLevel										= null;
	private JLabel							label													= null;

	/**
	 * Choices offered in the log-level combo box, in this order; the selected string is turned
	 * back into a Level with Level.toLevel.
	 */
	private String[]						logLevels											= { Level.ALL.toString(), Level.DEBUG.toString(), Level.INFO.toString(), Level.ERROR.toString(), Level.OFF.toString() };

	/**
	 * Non-null only while a validation run is in progress: validateDTS sets it and refuses to
	 * start another, and announceStop clears it once the run has ended.
	 */
	private Thread							formulaThread									= null;
	private JLogPanel						JDTSLoadingLogPanel						= null;
	private JPanel							jPanel												= null;

	private ComposeDTS					composeDTS										= null;

	/**
	 * Application properties (window geometry, window state and prefixed processor settings),
	 * loaded by readProperties and written by saveProperties.
	 */
	private Properties					appProps											= new Properties();

	/**
	 * Bare file name; the real location is resolved per user through RSStaticAndUser, and a copy
	 * with this name in the working directory is treated as a legacy file.
	 */
	private static String				propertiesFileName						= "XBRValidator.properties";
	private ClsFormulaExecutionThread	clsFEth					= null;
	private JButton							btnOptions										= null;
	private JButton							btnMemoryOptions							= null;
	private ValidationOptionsData	valOptions =	new ValidationOptionsData();
	private ValidationOptionsSync	valOptionsSync				= new ValidationOptionsSync();
	private DlgProcessorsOptions	dlgValidationOptions			= null;
	private XBRLValidationReport	report											= null;
	private JButton							btnWriteExcelReport								= null;
	private JButton							btnLicense										= null;

	/**
	 * Re-entry guard for createAndRegisterFormulaParameterResolver, true only while a resolver is
	 * being installed.
	 */
	private boolean							bCreatingFp										= false;

	/**
	 * True while propertiesToProcessorProperties copies loaded values, so that setLogLevel called
	 * from inside that loop neither writes back into appProps nor saves the file.
	 */
	private boolean							bOnPropertiesLoop							= false;
	private ConfigurationFileHandler	confHandler = null;
	private DatabaseDocumentExplorer	dbExp											= null;
	private Thread							thConnectDb										= null;

	private JButton							btnFpStatus										= null;
	/**
	 * Settings handed to each new DTS; each key also appears in appProps with
	 * PROCESSOR_PROPERTY_PREFIX in front of it.
	 */
	private Properties					processorProperties						= new Properties();

	private DlgMemory						dlgMemoryOptions							= null;

	private ProxyGUIImplementor	pxGUI													= null;
	/**
	 * Prefix that marks processor settings inside appProps, so a processor key K is stored in the
	 * application file as the prefix followed by K.
	 */
	private final String				PROCESSOR_PROPERTY_PREFIX			= "xbrlprocessor.";
	private static final String fpParametersConfigFileName = "fpParametersConfFile_Validation.xml";
	
	private static String				applicationImageSVGResource		= "validatorIcon.svg";
	private static Image				applicationImage							= null;

	/**
	 * Builds the 64x64 window image from the SVG resource only once and caches it; if rendering
	 * throws, the field stays null and the next call tries again.
	 */
	private static Image getApplicationImageStatic() {
		if (applicationImage == null) {
			ClassLoader loader = Thread.currentThread().getContextClassLoader();
			URL imageURL = loader.getResource(applicationImageSVGResource);
			try {
				applicationImage = new SvgImage(imageURL, 64, 64).getImage();
			} catch (Exception e) {
				XMLTools.noopExceptionIgnored(e);
			}
		}
		return applicationImage;
	}

	/**
	 * Renders the given SVG resource at 512x512 for the dock image, with no caching; a failure is
	 * swallowed and null is returned.
	 */
	protected static Image getApplicationDockImageStatic(String applicationImageSVGResource) {
		Image appImage = null;
	    ClassLoader loader = Thread.currentThread().getContextClassLoader();
		URL imageURL = loader.getResource(applicationImageSVGResource);
		try {
			appImage = new SvgImage(imageURL, 512, 512).getImage();
		} catch (Exception e) {
			XMLTools.noopExceptionIgnored(e);
		}
		return appImage;
	}

	public Image getApplicationImage() {
		return getApplicationImageStatic();
	}

	/**
	 * This method initializes
	 * 
	 */
	private XBRLValidator() {
		// The order matters: the application is registered first, then properties are read, then
		// the proxy and the default authenticator are configured, and only then are the widgets
		// built, because initialize reads window geometry from the loaded properties.
		super();
		AppContext.setApplication(this);
		readProperties();
		getProxyGUIImplementor().configureJavaProxy();
		java.net.Authenticator.setDefault(getAuthenticator());
		initialize();
	}

	public Properties getProperties() {
		return appProps;
	}

	/**
	 * Loads appProps from the per-user file; if that file is missing it first migrates a legacy
	 * file, either from the working directory or from an older directory under the user's home,
	 * and if nothing can be opened it writes defaults and returns.
	 */
	private void readProperties() {
		File propertiesFile;
		FileInputStream fis = null;
		String userPropertiesFileName = RSStaticAndUser.getUserPropertiesFileName(XBRLValidator.propertiesFileName);
		try {
			// When the user file opens, a leftover copy in the working directory is deleted so it
			// cannot be migrated again later.
			fis = new FileInputStream(userPropertiesFileName);
			propertiesFile = new File(XBRLValidator.propertiesFileName);
			if (propertiesFile.exists()) {
				propertiesFile.delete();
			}
		} catch (FileNotFoundException e1) {
			File oldFile = new File(XBRLValidator.propertiesFileName);
			File newFile = new File(userPropertiesFileName);
			if (oldFile.exists()) {
				RSStaticAndUser.createRSPropertiesDir();
				// The legacy file is moved, not copied, to the per-user location, after the target
				// directory has been created.
				oldFile.renameTo(newFile);
			} else {
				File prop1File = new File(System.getProperty("user.home") + File.separator + "ReportingStandardXBRLTools" + File.separator + XBRLValidator.propertiesFileName);
				if (prop1File.exists()) {
					// This older home-directory layout is migrated as a whole directory of
					// property files, not just this application's file.
					RSStaticAndUser.updateAllProperityFilesToNewLocation(prop1File.getParentFile(), newFile.getParentFile());
				}
			}
			try {
				fis = new FileInputStream(newFile);
			} catch (FileNotFoundException e) {
				// Nothing to load: defaults are written and the method returns before the load
				// block, so the finally that closes fis never sees a null stream.
				fis = null;
				createDefaultProperties();
				return;
			}
		}
		try {
			getProperties().load(fis);
			// Order of steps: first the log level is applied from the prefixed key, then every
			// prefixed key is copied into processorProperties.
			propertiesToLogLevel();
			propertiesToProcessorProperties();
		} catch (IOException e2) {
			// A read failure is reported and then replaced with a fresh default file.
			JOptionPane.showMessageDialog(this, e2.getLocalizedMessage() + "\nA new properties file has been created.", "Error reading properties file", JOptionPane.ERROR_MESSAGE);
			e2.printStackTrace();
			createDefaultProperties();
		} finally {
			try {
				fis.close();
			} catch (IOException e) {
				JOptionPane.showMessageDialog(this, e.getLocalizedMessage() + "\nWhile closing the properties file.\n" + userPropertiesFileName, "Error reading properties file", JOptionPane.ERROR_MESSAGE);
				e.printStackTrace();
			}
		}
	}

	/**
	 * Writes the current log level into appProps under the prefixed log-level key, but is skipped
	 * while the loading loop runs, so loading never echoes values back.
	 */
	private void logLevelToProperties() {
		if (!bOnPropertiesLoop) {
			getProperties().setProperty(PROCESSOR_PROPERTY_PREFIX + "http://www.reportingstandard.com/properties/log-level", valOptions.getLogLevel().toString());
		}
	}

	private void propertiesToLogLevel() {
		// When the key is absent, the level already held in valOptions is kept as the default.
		String sLogLevel = getProperties().getProperty(PROCESSOR_PROPERTY_PREFIX + "http://www.reportingstandard.com/properties/log-level", valOptions.getLogLevel().toString());
		valOptions.setLogLevel(Level.toLevel(sLogLevel));
		getProcessorProperties().setProperty("http://www.reportingstandard.com/properties/log-level", sLogLevel);
	}

	/**
	 * Copies every string entry whose key starts with the prefix into processorProperties with the
	 * prefix stripped; for example "xbrlprocessor.K=V" becomes "K=V". The log-level key is also
	 * applied to the panel and the options through setLogLevel.
	 */
	private void propertiesToProcessorProperties() {
		// The flag makes setLogLevel's write-back and save calls do nothing until the loop is
		// finished.
		bOnPropertiesLoop = true;
		Set<Entry<Object, Object>> pe = getProperties().entrySet();
		Iterator<Entry<Object, Object>> pi = pe.iterator();
		while (pi.hasNext()) {
			Entry<Object, Object> entry = pi.next();
			Object key = entry.getKey();
			if (key instanceof String) {
				String sKey = (String) key;
				if (sKey.startsWith(PROCESSOR_PROPERTY_PREFIX)) {
					Object value = entry.getValue();
					if (value instanceof String) {
						String sValue = (String) value;
						getProcessorProperties().setProperty(sKey.substring(PROCESSOR_PROPERTY_PREFIX.length()), sValue);
						if ("http://www.reportingstandard.com/properties/log-level".equals(sKey.substring(PROCESSOR_PROPERTY_PREFIX.length()))) {
							setLogLevel(Level.toLevel(sValue));
						}
					}
				}
			}
		}
		bOnPropertiesLoop = false;
	}

	/**
	 * Reverse mirror of the loading loop: each string entry of processorProperties is written into
	 * appProps with the prefix added, overwriting any earlier value; it does nothing while loading
	 * is in progress.
	 */
	private void processorPropertiesToProperties() {
		if (!bOnPropertiesLoop) {
			Set<Entry<Object, Object>> ppe = getProcessorProperties().entrySet();
			Iterator<Entry<Object, Object>> ppi = ppe.iterator();
			while (ppi.hasNext()) {
				Entry<Object, Object> entry = ppi.next();
				Object key = entry.getKey();
				if (key instanceof String) {
					String sKey = (String) key;
					Object value = entry.getValue();
					if (value instanceof String) {
						String sValue = (String) value;
						getProperties().setProperty(PROCESSOR_PROPERTY_PREFIX + sKey, sValue);
					}
				}
			}
		}
	}

	/**
	 * Used when no properties file could be read; writes the current log level and saves, which
	 * creates the per-user file.
	 */
	private void createDefaultProperties() {
		logLevelToProperties();
		saveProperties();
	}

	@Override
	public void saveProperties() {
		// Saving during the loading loop would write a half-copied state, so it is skipped.
		if (bOnPropertiesLoop) {
			return;
		}
		FileOutputStream fos;
		String userPropertiesFileName = RSStaticAndUser.getUserPropertiesFileName(XBRLValidator.propertiesFileName);
		try {
			RSStaticAndUser.createRSPropertiesDir();
			fos = new FileOutputStream(userPropertiesFileName);
			// Writes the whole of appProps with an empty header comment, replacing the previous
			// file.
			getProperties().store(fos, "");
			fos.close();
		} catch (FileNotFoundException e) {
			JOptionPane.showMessageDialog(this, e.getLocalizedMessage() + "\nSaving the properties file.", "Error saving properties file", JOptionPane.ERROR_MESSAGE);
			e.printStackTrace();
		} catch (IOException e) {
			JOptionPane.showMessageDialog(this, e.getLocalizedMessage() + "\nSaving the properties file.", "Error saving properties file", JOptionPane.ERROR_MESSAGE);
			e.printStackTrace();
		}
	}

	/**
	 * This method initializes this
	 * 
	 */
	private void initialize() {

		// Defaults are the top-left corner and 800x480, used whenever either value of a pair is
		// missing from the properties.
		Point p = new Point(0, 0);
		Dimension d = new Dimension(800,480);

		String smainWindowX = getProperties().getProperty("MainWndX");
		String smainWindowY = getProperties().getProperty("MainWndY");
		if (smainWindowX != null && smainWindowY != null) {
			// Values are stored as double strings such as "120.0" by the component listener below,
			// so they are parsed with Double.valueOf.
			p.setLocation(Double.valueOf(smainWindowX).doubleValue(), Double.valueOf(smainWindowY).doubleValue());
		}
		String smainWindowW = getProperties().getProperty("MainWndW");
		String smainWindowH = getProperties().getProperty("MainWndH");
		if (smainWindowW != null && smainWindowH != null) {
			d.setSize(Double.valueOf(smainWindowW).doubleValue(), Double.valueOf(smainWindowH).doubleValue());
		}

		// checkVisible adjusts the saved position, so a position saved on another screen layout
		// does not leave the window out of sight.
		setLocation(MainWindowTools.checkVisible(p));
		setSize(d);
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    List<Image> icons = new ArrayList<Image>();
		URL imageURL = getClass().getClassLoader().getResource(applicationImageSVGResource);
		// Renders the icon at eight sizes; a size that fails to render is skipped, so the list may
		// be shorter than eight.
		for (int resolution: new int[]{16,24,32,48,64,128,256,512}) {
			try {
				icons.add(new SvgImage(imageURL, resolution, resolution).getImage());
			} catch (IOException ex) {
			}
		}
    setIconImages(icons);
		setContentPane(getJContentPane());
		setTitle("Example Software Ltd. - Personal XBRL Validation");
		// Lets files be dropped anywhere on the frame; dropped URIs come back through dropURI and
		// openURIs.
		XBRLFilesTransferHandler.setupFilesTransferHandler(this, this);
		addWindowListener(new java.awt.event.WindowAdapter() {
			@Override
			public void windowClosing(java.awt.event.WindowEvent e) {
				saveProperties();
			}

			@Override
			public void windowOpened(WindowEvent e) {
				// The formula-parameter configuration is loaded only after the window is visible,
				// so that its error dialogs have a shown parent.
				afterGUIinitialize();
			}
		});
		addWindowStateListener(new java.awt.event.WindowAdapter() {
			@Override
			public void windowStateChanged(java.awt.event.WindowEvent e) {
				// Records the current extended state each time it changes; the value reaches disk
				// at the next save, for example when the window closes.
				XBRLValidator.this.getProperties().setProperty(WINDOW_STATE_PROPERTY, String.valueOf(XBRLValidator.this.getExtendedState()));
			}
		});
		addComponentListener(new java.awt.event.ComponentAdapter() {
			@Override
			public void componentMoved(java.awt.event.ComponentEvent e) {
				// Position and size are recorded on every move or resize and reach disk at the
				// next save.
				Point p = e.getComponent().getLocation();
				XBRLValidator.this.getProperties().setProperty("MainWndX", String.valueOf(p.getX()));
				XBRLValidator.this.getProperties().setProperty("MainWndY", String.valueOf(p.getY()));
			}

			@Override
			public void componentResized(java.awt.event.ComponentEvent e) {
				Dimension d = e.getComponent().getSize();
				XBRLValidator.this.getProperties().setProperty("MainWndW", String.valueOf(d.getWidth()));
				XBRLValidator.this.getProperties().setProperty("MainWndH", String.valueOf(d.getHeight()));
			}
		});
		// The options object shares processorProperties, so that changes made through the options
		// are seen by the processor settings.
		valOptions.setProperties(getProcessorProperties());
		// Creates the options dialog now, with a one-shot listener: its first property change
		// removes the listener and calls enableOpen, which enables the Search button, disabled at
		// startup, when no file is chosen yet.
		getDlgValidationOptions(new PropertyChangeListener() {

			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				getDlgValidationOptions(null).removePropertyChangeListener(this);
				enableOpen();
			}

		});
		// do not dismiss ToolTips quickly
		ToolTipManager.sharedInstance().setDismissDelay(20000);
		initDbExpInThread();
	}

	/**
	 * Recomputes which buttons are enabled from the current file-name text.
	 */
	public void enableOpen() {
		updateButtons();
	}

	private Properties getProcessorProperties() {
		return processorProperties;
	}

	/**
	 * Loads the formula-parameter configuration file from the per-user directory; any failure is
	 * shown in a dialog and the window stays usable.
	 */
	private void afterGUIinitialize() {
    String fileName = RSStaticAndUser.getUserPropertiesFileName(fpParametersConfigFileName);
		URL url;
		try {
			url = new File(fileName).toURI().toURL();
			// The handler is assigned before load, so confHandler is already non-null even if
			// loading then fails.
			confHandler = new ConfigurationFileHandler();
			confHandler.setURL(url);
			confHandler.load();

		} catch (ConfigurationFileHandlerException e) {
			ExceptionDialog.showMessage(e, ExceptionDialog.relativePosition(this));
		} catch (MalformedURLException e) {
			ExceptionDialog.showMessage(e, ExceptionDialog.relativePosition(this));
		}
	}

	/**
	 * This method initializes jContentPane
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane() {
		// Two rows: row 0 holds the control panels and fills only horizontally, row 1 holds the
		// log panel, which fills both ways and takes all extra space through its weights of 1.0.
		if (jContentPane == null) {
			GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
			gridBagConstraints3.fill = GridBagConstraints.BOTH;
			gridBagConstraints3.gridy = 1;
			gridBagConstraints3.ipadx = 0;
			gridBagConstraints3.ipady = 0;
			gridBagConstraints3.weightx = 1.0;
			gridBagConstraints3.weighty = 1.0;
			gridBagConstraints3.gridx = 0;

			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.gridx = 0;
			gridBagConstraints.ipadx = 0;
			gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints.gridy = 0;

			jContentPane = new JPanel();
			jContentPane.setLayout(new GridBagLayout());
			jContentPane.add(getJPanel(), gridBagConstraints);
			jContentPane.add(getJDTSLoadingLogPanel(), gridBagConstraints3);
		}
		return jContentPane;
	}

	/**
	 * This method initializes TopPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getTopPanel() {
		// One row of four cells: the label, the file-name field, which takes almost all extra
		// width through weightx 0.95, the Search button and the License button.
		if (topPanel == null) {
			GridBagConstraints gridBagConstraints13 = new GridBagConstraints();
			gridBagConstraints13.gridx = 3;
			gridBagConstraints13.gridy = 0;
			GridBagConstraints gridBagConstraints12 = new GridBagConstraints();
			gridBagConstraints12.gridx = 2;
			GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
			gridBagConstraints11.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints11.weightx = 0.95;
			gridBagConstraints11.gridx = 1;
			GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			gridBagConstraints2.anchor = GridBagConstraints.EAST;
			gridBagConstraints2.insets = new Insets(0, 5, 0, 0);
			gridBagConstraints2.gridx = 0;
			topPanel = new JPanel();
			topPanel.setLayout(new GridBagLayout());
			topPanel.setPreferredSize(new Dimension(700, 30));
			topPanel.add(getJLabel(), gridBagConstraints2);
			topPanel.add(getJTextFileNameField(), gridBagConstraints11);
			topPanel.add(getBtnSearch(), gridBagConstraints12);
			topPanel.add(getBtnLicense(), gridBagConstraints13);
		}
		return topPanel;
	}

	/**
	 * Lazily builds the square activity indicator shown while a run is in progress.
	 */
	private WaitImage getRunBox() {
		if (runBox == null) {
			runBox = new WaitImage();
			runBox.setBackground(Color.WHITE);
			runBox.setForeground(new Color(51, 51, 51));
			runBox.setBorder(BorderFactory.createLineBorder(Color.gray, 1));
			runBox.setPreferredSize(new Dimension(28, 28));
			runBox.addComponentListener(new java.awt.event.ComponentAdapter() {
				@Override
				public void componentResized(java.awt.event.ComponentEvent e) {
					Dimension centralPanelDimension = getRunBox().getSize();
					// Keeps the indicator square by using the larger side for every size hint; for
					// example 28x40 becomes 40x40.
					Dimension minSize = new Dimension(Math.max(centralPanelDimension.height, centralPanelDimension.width), Math.max(centralPanelDimension.height, centralPanelDimension.width));
					getRunBox().setMinimumSize(minSize);
					getRunBox().setMaximumSize(minSize);
					getRunBox().setPreferredSize(minSize);
					getRunBox().setSize(minSize);
				}

				@Override
				public void componentHidden(ComponentEvent e) {
					// Stops the animation whenever the indicator is hidden.
					getRunBox().stop();
				}
			});
		}
		return runBox;
	}

	/**
	 * This method initializes jTextFileNameField
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getJTextFileNameField() {
		// Read-only field holding the chosen URIs joined by ';'; it is filled only by the Search
		// dialog, drops and openURIs, and each change updates the buttons.
		if (txtFileName == null) {
			txtFileName = new JTextField();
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

			});
		}
		return txtFileName;
	}

	/**
	 * A non-empty file list enables Run and Options and disables Search; an empty list does the
	 * opposite.
	 */
	private void updateButtons() {
		boolean enabled = !getJTextFileNameField().getText().isEmpty();
		getBtnRun().setEnabled(enabled);
		getBtnOptions().setEnabled(enabled);
		getBtnSearch().setEnabled(!enabled);
	}

	/**
	 * This method initializes jLabel
	 * 
	 * @return javax.swing.JLabel
	 */
	private JLabel getJLabel() {
		if (label == null) {
			label = new JLabel();
			label.setText(Messages.getString("XBRLValidator.label.text"));
		}
		return label;
	}

	/**
	 * This method initializes btnSearch
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getBtnSearch() {
		// Opens the DTS composition dialog with the database explorer and, only when the dialog
		// reports status 1, writes the chosen URIs joined by ';'.
		if (btnSearch == null) {
			btnSearch = new JButton(Messages.getString("XBRLValidator.btnSearch.text"));
			// disable on startup
			btnSearch.setEnabled(false);
			btnSearch.setToolTipText(Messages.getString("XBRLValidator.btnSearch.toolTipText"));
			btnSearch.addActionListener(new java.awt.event.ActionListener() {
				@Override
				public void actionPerformed(java.awt.event.ActionEvent e) {
					final ComposeDTS dts = XBRLValidator.this.getComposeDTS();
					dts.setDbExp(getDatabaseDocumentExplorer(null));
					dts.setVisible(true);
					if (dts.getStatus() == 1) {
						URI[] urls = dts.getURLs();
						StringBuilder fileList = new StringBuilder();
						for (URI url : urls) {
							fileList.append(url.toString()).append(';');
						}
						if (fileList.length() > 0)
							fileList.deleteCharAt(fileList.length() - 1);
						getJTextFileNameField().setText(fileList.toString());
					}
				}
			});
		}
		return btnSearch;
	}

	@Override
	public void openURIs(URI[] urls) {
		int counter = 0;
		StringBuilder fileList = new StringBuilder();
		for (URI url : urls) {
			if (counter > 0)
				fileList.append(";");
			fileList.append(URITools.URItoFileString(url.toString()));
			counter++;
		}
		getJTextFileNameField().setText(fileList.toString());

	}

	/**
	 * Returns the shared database explorer and creates it at most once under the object's lock.
	 * The "ConnectToDb" background thread builds it directly; any other caller waits on that
	 * thread's monitor for up to 10 seconds, builds it itself only if interrupted while it is
	 * still null, and builds it at once if no background thread was started.
	 */
	private synchronized DatabaseDocumentExplorer getDatabaseDocumentExplorer(Runnable callBack) {
		if (dbExp == null) {
			if ("ConnectToDb".equals(Thread.currentThread().getName())) {
				dbExp = new DatabaseDocumentExplorer(callBack);
			} else {
				if (thConnectDb != null) {
					try {
						synchronized (thConnectDb) {
							thConnectDb.wait(10000l);
						}
					} catch (InterruptedException e) {
						if (dbExp == null) {
							// process must continue
							dbExp = new DatabaseDocumentExplorer(callBack);
						}
					}
				} else {
					dbExp = new DatabaseDocumentExplorer(callBack);
				}
			}
		}
		return dbExp;
	}

	/**
	 * Starts building the database explorer on a named thread so that startup does not block; the
	 * name is what getDatabaseDocumentExplorer checks.
	 */
	private void initDbExpInThread() {
		thConnectDb = new Thread(new Runnable() {

			@Override
			public void run() {
				getDatabaseDocumentExplorer(null);
			}

		}, "ConnectToDb");
		thConnectDb.start();
	}

	/**
	 * This method initializes composeDTS
	 * 
	 * @return com.elbeno.xbrl.uitools.ComposeDTS
	 */
	private ComposeDTS getComposeDTS() {
		if (composeDTS == null) {
			composeDTS = new ComposeDTS(this);
		}
		return composeDTS;
	}

	/**
	 * This method initializes secondPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getSecondPanel() {
		// One row of nine columns in this order: log level (weightx 1.0, takes extra width),
		// memory, options, formula status, clear, stop, run, the Excel report button and the
		// activity indicator.
		if (secondPanel == null) {
			GridBagConstraints gridBagConstraints19 = new GridBagConstraints();
			gridBagConstraints19.gridx = 3;
			gridBagConstraints19.gridy = 0;

			GridBagConstraints gridBagConstraints15 = new GridBagConstraints();
			gridBagConstraints15.gridx = 7;
			gridBagConstraints15.insets = new Insets(0, 0, 0, 0);
			gridBagConstraints15.weightx = 0;
			gridBagConstraints15.gridy = 0;
			GridBagConstraints gridBagConstraints14 = new GridBagConstraints();
			gridBagConstraints14.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints14.gridy = 0;
			gridBagConstraints14.weightx = 0;
			gridBagConstraints14.insets = new Insets(0, 0, 0, 2);
			gridBagConstraints14.gridx = 8;

			GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
			gridBagConstraints10.insets = new Insets(0, 0, 0, 0);
			gridBagConstraints10.gridy = 0;
			gridBagConstraints10.weightx = 0;
			gridBagConstraints10.gridx = 6;

			GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
			gridBagConstraints9.insets = new Insets(0, 0, 0, 0);
			gridBagConstraints9.gridy = 0;
			gridBagConstraints9.weightx = 0;
			gridBagConstraints9.gridx = 5;

			GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
			gridBagConstraints8.insets = new Insets(0, 0, 0, 0);
			gridBagConstraints8.gridy = 0;
			gridBagConstraints8.weightx = 0;
			gridBagConstraints8.gridx = 4;

			GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
			gridBagConstraints5.gridx = 2;
			gridBagConstraints5.gridy = 0;

			GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
			gridBagConstraints6.gridx = 1;
			gridBagConstraints6.gridy = 0;

			GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
			gridBagConstraints4.gridx = 0;
			gridBagConstraints4.gridy = 0;
			gridBagConstraints4.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints4.weightx = 1.0;
			gridBagConstraints4.insets = new Insets(0, 0, 0, 0);

			secondPanel = new JPanel();
			secondPanel.setLayout(new GridBagLayout());
			secondPanel.setPreferredSize(new Dimension(700, 32));

			secondPanel.add(getJLogLevel(), gridBagConstraints4);
			secondPanel.add(getBtnMemoryOptions(), gridBagConstraints6);
			secondPanel.add(getBtnOptions(), gridBagConstraints5);
			secondPanel.add(getBtnClear(), gridBagConstraints8);
			secondPanel.add(getBtnStop(), gridBagConstraints9);
			secondPanel.add(getBtnRun(), gridBagConstraints10);

			secondPanel.add(getBtnWriteExcelReport(), gridBagConstraints15);
			secondPanel.add(getRunBox(), gridBagConstraints14);
			secondPanel.add(getBtnFpStatus(), gridBagConstraints19);
		}
		return secondPanel;
	}

	/**
	 * This method initializes btnStop
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getBtnStop() {
		// Enabled only while a run is active: validateDTS enables it and announceStop disables it.
		if (btnStop == null) {
			btnStop = new JButton("Interrupt");
			btnStop.setText(Messages.getString("XBRLValidator.btnStop.text"));
			btnStop.setToolTipText(Messages.getString("XBRLValidator.btnStop.toolTipText"));
			// Just enabled if DTS is loading
			btnStop.setEnabled(false);
			btnStop.addActionListener(new java.awt.event.ActionListener() {
				@Override
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// Nothing happens unless a run thread exists and is still alive.
					if ((formulaThread != null) && formulaThread.isAlive()) {
						PropertyChangeListener interruptListener = new PropertyChangeListener() {

							@Override
							public void propertyChange(PropertyChangeEvent evt) {
								// we are only interested once
								getFETh().getDts().removePropertyChangeListener("PROCESSOR_INTERRUPTED", this);
								SwingUtilities.invokeLater(new Runnable() {
									@Override
									public void run() {
										getBtnStop().setEnabled(true);
									}
								});
							}

						};
						// The listener is registered before stopLoading is called, so an
						// interruption reported right away is not missed.
						getFETh().getDts().addPropertyChangeListener("PROCESSOR_INTERRUPTED", interruptListener);
						getFETh().stopLoading();
						// request an interruption
						// makes no sense to press again
						getBtnStop().setEnabled(false);
					}
				}

			});
		}
		return btnStop;
	}

	public ClsFormulaExecutionThread getFETh() {
		return clsFEth;
	}

	/**
	 * This method initializes btnRun
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getBtnRun() {
		// Disabled until the file-name field is non-empty; clicking it starts a run through
		// validateDTS with no instance.
		if (btnRun == null) {
			btnRun = new JButton("Run");
			btnRun.setText(Messages.getString("XBRLValidator.btnRun.text"));
			btnRun.setToolTipText(Messages.getString("XBRLValidator.btnRun.toolTipText"));
			btnRun.setEnabled(false);
			btnRun.addActionListener(new java.awt.event.ActionListener() {
				@Override
				public void actionPerformed(java.awt.event.ActionEvent e) {
					validateDTS(null);
				}

			});
		}
		return btnRun;
	}

	/**
	 * This method initializes btnClear
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getBtnClear() {
		if (btnClear == null) {
			btnClear = new JButton();
			btnClear.setEnabled(true);
			btnClear.setText(Messages.getString("XBRLValidator.btnClear.text"));
			btnClear.setToolTipText(Messages.getString("XBRLValidator.btnClear.toolTipText"));
			btnClear.addActionListener(new java.awt.event.ActionListener() {
				@Override
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// The log is always cleared; the processor state and the report are cleared
					// only when no run is in progress.
					getJDTSLoadingLogPanel().resetLog();
					ClsFormulaExecutionThread feth = XBRLValidator.this.getFETh();
					if ((formulaThread == null) || (!formulaThread.isAlive())) {
						// clear processor
						if (feth != null) {
							feth.clear();
						}
						// Dropping the report disables the Excel and formula status buttons until
						// the next run ends.
						report = null;
						getBtnWriteExcelReport().setEnabled(false);
						getBtnFpStatus().setEnabled(false);
					}
				}

			});
		}
		return btnClear;
	}

	/**
	 * This method initializes jComboBox
	 * 
	 * @return javax.swing.JComboBox
	 */
	private JComboBox<String> getJLogLevel() {
		// Selecting a level applies it right away through setLogLevel, which also saves the
		// properties file.
		if (jlLogLevel == null) {
			jlLogLevel = new JComboBox<String>();
			for (String level : logLevels) {
				jlLogLevel.addItem(level);
			}
			jlLogLevel.setSelectedItem(valOptions.getLogLevel().toString());
			jlLogLevel.setMaximumRowCount(logLevels.length);
			jlLogLevel.setPreferredSize(new Dimension(85, 26));
			jlLogLevel.setVisible(true);
			jlLogLevel.addItemListener(new java.awt.event.ItemListener() {
				@Override
				public void itemStateChanged(java.awt.event.ItemEvent e) {
					// Only SELECTED events are handled, so each change is applied once, not once
					// for the deselected item as well.
					if (e.getStateChange() == java.awt.event.ItemEvent.SELECTED) {
						setLogLevel(Level.toLevel(e.getItem().toString()));
					}
				}
			});
		}
		return jlLogLevel;
	}

	/**
	 * Applies a level to the log panel, the options and the processor properties, then mirrors it
	 * into appProps and saves; during the loading loop the last three steps do nothing.
	 */
	private void setLogLevel(Level level) {
		getJDTSLoadingLogPanel().setLevel(level);
		valOptions.setLogLevel(level);
		getProcessorProperties().setProperty("http://www.reportingstandard.com/properties/log-level", level.toString());
		logLevelToProperties();
		processorPropertiesToProperties();
		saveProperties();
	}

	/**
	 * This method initializes JDTSLoadingLogPanel
	 * 
	 * @return com.elbeno.xbrl.uitools.JLogPanel
	 */
	private JLogPanel getJDTSLoadingLogPanel() {
		// Creates the log panel at the current level and lets it accept file drops in addition to
		// its own transfers.
		if (JDTSLoadingLogPanel == null) {
			JDTSLoadingLogPanel = new JLogPanel();
			JDTSLoadingLogPanel.setLevel(valOptions.getLogLevel());
			// enable dropping multiple files
			JDTSLoadingLogPanel.setTransferHandler(createHandler(getJDTSLoadingLogPanel().getTransferHandler()));
			XBRLFilesTransferHandler.setComponentDropIcon(JDTSLoadingLogPanel);
		}
		return JDTSLoadingLogPanel;
	}

	/**
	 * Chains the component's existing handler with a file-drop handler; when the component has
	 * none, only the file handler is used.
	 */
	private TransferHandler createHandler(TransferHandler existingHandler) {
		if (existingHandler != null) {
			MultipleTransferHandler mHandler = new MultipleTransferHandler();
			mHandler.addTransferHandler(existingHandler);
			mHandler.addTransferHandler(new XBRLFilesTransferHandler(this));
			return mHandler;
		} else {
			return new XBRLFilesTransferHandler(this); // pre: only handling files
		}

	}

	/**
	 * This method initializes jPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanel() {
		if (jPanel == null) {
			GridBagConstraints gridBagConstraints31 = new GridBagConstraints();
			gridBagConstraints31.gridx = 0;
			gridBagConstraints31.ipadx = 0;
			gridBagConstraints31.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints31.weightx = 1.0;
			gridBagConstraints31.weighty = 0.0;
			gridBagConstraints31.insets = new Insets(0, 0, 0, 0);
			gridBagConstraints31.gridy = 1;
			GridBagConstraints gridBagConstraints30 = new GridBagConstraints();
			gridBagConstraints30.gridx = 0;
			gridBagConstraints30.ipadx = 0;
			gridBagConstraints30.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints30.weightx = 1.0;
			gridBagConstraints30.gridy = 0;
			jPanel = new JPanel();
			jPanel.setLayout(new GridBagLayout());
			jPanel.add(getTopPanel(), gridBagConstraints30);
			jPanel.add(getSecondPanel(), gridBagConstraints31);
		}
		return jPanel;
	}

	/**
	 * This method initializes btnOptions
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getBtnOptions() {
		// Runs the options dialog and, only when it reports status 0, adopts its options, replaces
		// processorProperties with the options' properties, mirrors them into appProps, syncs the
		// combo box and saves.
		if (btnOptions == null) {
			btnOptions = new JButton();
			btnOptions.setText(Messages.getString("XBRLValidator.btnOptions.text"));
			btnOptions.setEnabled(false);
			btnOptions.setToolTipText(Messages.getString("XBRLValidator.btnOptions.toolTipText"));
			btnOptions.addActionListener(new java.awt.event.ActionListener() {
				@Override
				public void actionPerformed(java.awt.event.ActionEvent e) {
					final DlgProcessorsOptions dlg = getDlgValidationOptions(null);
					dlg.setVisible(true);
					if (dlg.getStatus() == 0) {
						valOptions = dlg.getOptions();
						// Attention: every change in the options must be updated 
						processorProperties = valOptions.getProperties();
						processorPropertiesToProperties();
						// Selecting the item fires the combo's item listener when the level
						// changed, which runs setLogLevel as well.
						getJLogLevel().setSelectedItem(processorProperties.getProperty("http://www.reportingstandard.com/properties/log-level"));
						saveProperties();
					}
				}

			});
		}
		return btnOptions;
	}

	/**
	 * This method initializes btnMemoryOptions
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getBtnMemoryOptions() {
		if (btnMemoryOptions == null) {
			btnMemoryOptions = new JButton();
			btnMemoryOptions.setText(Messages.getString("XBRLValidator.btnMemoryOptions.text"));
			btnMemoryOptions.addActionListener(new java.awt.event.ActionListener() {
				@Override
				public void actionPerformed(java.awt.event.ActionEvent e) {
					getDlgMemoryOptions().setVisible(true);
				}

			});
		}
		return btnMemoryOptions;
	}

	private DlgMemory getDlgMemoryOptions() {
		if (dlgMemoryOptions == null) {
			dlgMemoryOptions = new DlgMemory(this);
		}
		return dlgMemoryOptions;
	}

	/**
	 * Creates the options dialog once; the listener argument is used only on that first call. An
	 * empty DTS container is built for the dialog, and a license failure shows the license dialog
	 * and ends the process.
	 */
	private DlgProcessorsOptions getDlgValidationOptions(PropertyChangeListener initPCL) {
		if (dlgValidationOptions == null) {
			DTSContainer dts = null;
			try {
				dts = DTSContainer.newEmptyContainer(getProcessorProperties());
			} catch (LicenseVerificationException e) {
				new LicenseErrorDialog(getFrameForDialogs(), e, null).setVisible(true);
				dts = null;
				System.exit(0);
			}
			valOptions.setProperties(getProcessorProperties());
			dlgValidationOptions = new DlgProcessorsOptions(this, dts, this, valOptions, initPCL);
			// Each "ValidationOptions" change replaces valOptions with the dialog's options and
			// marks the options sync as initialized.
			dlgValidationOptions.addPropertyChangeListener("ValidationOptions", new PropertyChangeListener() {
				@Override
				public void propertyChange(PropertyChangeEvent evt) {
					// Attention: every change in the options must be updated 
					valOptions = getDlgValidationOptions(null).getOptions();
					valOptionsSync.setInitialized();
				}
			});
		}
		// Applied on every call, since confHandler is set only after the window has opened, later
		// than the dialog is first created in initialize.
		if (confHandler != null) {
			dlgValidationOptions.setFPConfhandler(confHandler);
		}
		return dlgValidationOptions;
	}
	
	/**
	 * This method initializes btnWriteExcelReport
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getBtnWriteExcelReport() {
		// The button's action builds the Excel report from getValidationReport; announceStop
		// enables it only when a report exists.
		if (btnWriteExcelReport == null) {
			btnWriteExcelReport = new JButton();
			btnWriteExcelReport.setText(Messages.getString("XBRLValidator.btnWriteExcelReport.text"));
			btnWriteExcelReport.setToolTipText(Messages.getString("XBRLValidator.btnWriteExcelReport.toolTipText"));
			GenerateExcelReportAction action;
			btnWriteExcelReport.setAction(action = new GenerateExcelReportAction());
			action.setValidator(this);
		}
		return btnWriteExcelReport;
	}

	/**
	 * This method initializes btnLicense
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getBtnLicense() {
		if (btnLicense == null) {
			btnLicense = new JButton(new LicenseAction(this, null));
		}
		return btnLicense;
	}

	/**
	 * This method initializes btnFpStatus
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getBtnFpStatus() {
		// Enabled for a run only when the formula processor is selected; clicking it writes a
		// status summary into the log at the panel's current level.
		if (btnFpStatus == null) {
			btnFpStatus = new JButton();
			btnFpStatus.setText(Messages.getString("XBRLValidator.btnFpStatus.text"));
			btnFpStatus.setToolTipText(Messages.getString("XBRLValidator.btnFpStatus.toolTipText"));
			btnFpStatus.setEnabled(false);
			btnFpStatus.addActionListener(new java.awt.event.ActionListener() {
				@Override
				public void actionPerformed(java.awt.event.ActionEvent e) {
					ClsFormulaExecutionThread feth = getFETh();
					if (feth != null) {
						DTSContainer dts = feth.getDts();
						if (dts != null) {
							XBRLFormulaProcessor fp = (XBRLFormulaProcessor) dts.getProcessor(XBRLFormulaProcessor.class.getSimpleName());
							if (fp != null) {
								FormulaProcessorStatus fps = fp.getStatus();
								dts.log.log(getJDTSLoadingLogPanel().getLevel(), "Formula Processor Status:");
								// Pending counts are total minus executed; for example 10 formulas
								// with 7 executed logs pending 3.
								dts.log.log(getJDTSLoadingLogPanel().getLevel(), "Formulas executed:" + fps.nExecutedFormulas + " pending: " + ( fps.nFormulas - fps.nExecutedFormulas) +" total: " + fps.nFormulas);
								dts.log.log(getJDTSLoadingLogPanel().getLevel(), "Assertions executed: " + fps.nExecutedAssertions + " pending: " + ( fps.nAssertions - fps.nExecutedAssertions) +" total: " + fps.nAssertions);
								dts.log.log(getJDTSLoadingLogPanel().getLevel(), "Consistency assertions executed: " + fps.nExecutedConsystencyAssertions + " pending: " + ( fps.nConsistencyAssertions - fps.nExecutedConsystencyAssertions) +" total: " + fps.nConsistencyAssertions);
								dts.log.log(getJDTSLoadingLogPanel().getLevel(), "Max elapsed time: " + longTimeToString(fps.maxElapsedTime));
								// Walks the assertion names by index and takes the time at the
								// same index from the parallel times array.
								for (int a = 0; a < fps.vExecutedAssertionNames.length; a++) {
									dts.log.log(getJDTSLoadingLogPanel().getLevel(), " Assertion: " + fps.vExecutedAssertionNames[a] + " evaluation time: " +  longTimeToString(fps.vExecutedAssertionTimes[a]));
								}
							}
						}
					}
				}
			});
		}
		return btnFpStatus;
	}

	/**
	 * Formats a nanosecond duration as hours:minutes:seconds.millis; for example 3,723,456,000,000
	 * ns gives millis 456 and seconds 3723, which is 62 minutes 3 seconds, so the result is
	 * "01:02:03.456".
	 */
	private static String longTimeToString(long nanoTime) {
		int millis = (int) (nanoTime / 1000000) % 1000;
		int seconds = (int) (nanoTime / 1000000000);
		int minutes = seconds / 60;
		seconds = seconds % 60;
		int hours = minutes / 60;
		minutes = minutes % 60;

		return String.format("%02d:%02d:%02d.%03d", hours, minutes, seconds, millis);
	}

	public static void main(String[] args) {
		// The UI is configured and the splash is shown on the event thread; the splash builds the
		// main window through the callbacks below.
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				RSStaticGUITools.configureUI();
				try {
					new Splash(new SplashMethods(args)).setVisible(true);
				} catch (Exception e) {
					ExceptionDialog.showMessage(e);
				}
			}

		});
	}

	/**
	 * Callbacks for the splash screen: they build the main window, provide the 64x64 and 512x512
	 * images and hand over the command-line arguments.
	 */
	private static final class SplashMethods implements Splash.SplashCallbacksMac {

		private String[]	args;

		public SplashMethods(String[] args) {
			this.args = args;
		}

		@Override
		public Component createInstance(Splash splash) {
			// The popup event queue is pushed before the frame exists, so it handles all events of
			// the new window.
			Toolkit.getDefaultToolkit().getSystemEventQueue().push(new TCPopupEventQueue());
			XBRLValidator main = new XBRLValidator();
			main.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			return main;
		}

		@Override
		public Image getImage() {
			return XBRLValidator.getApplicationImageStatic();
		}

		@Override
		public void postProcess(Component component) {

		}

		@Override
		public String[] getArgs() {
			return args;
		}

		@Override
		public Image getDockImage() {
			return XBRLValidator.getApplicationDockImageStatic(applicationImageSVGResource);
		}
	}

	/**
	 * Runs from the supervisor thread when a validation thread ends: it stops the indicator,
	 * clears formulaThread so a new run may start, restores the buttons and takes the report from
	 * the finished thread.
	 */
	private void announceStop() {
		// stop images
		stopRunningIcon();
		formulaThread = null;
		getBtnSearch().setEnabled(true);
		getBtnRun().setEnabled(true);
		getBtnStop().setEnabled(false);
		getBtnOptions().setEnabled(true);
		ClsFormulaExecutionThread fth = getFETh();
		if (fth != null) {
			report = fth.getReport();
			getBtnWriteExcelReport().setEnabled(report != null);
		} else {
			getBtnWriteExcelReport().setEnabled(false);
		}
	}

	@Override
	public void stopRunningIcon() {
		getRunBox().stop();
	}

	@Override
	public XBRLValidationReport getValidationReport() {
		return report;
	}

	/**
	 * Supervisor that waits for a validation thread to end and then resets the window; an
	 * interrupted wait still calls announceStop.
	 */
	private class WaitingThread implements Runnable {
		Thread				w;
		XBRLValidator	pw;

		public WaitingThread(Thread wr, XBRLValidator aprocessorWindow) {
			w = wr;
			pw = aprocessorWindow;
		}

		@Override
		public void run() {
			try {
				w.join();
			} catch (InterruptedException e) {
				;
			}
			pw.announceStop();
		}
	}

	/**
	 * Installs the formula parameter resolver from the configuration handler on the given DTS; the
	 * flag makes a nested call during resolver creation return at once.
	 */
	public void createAndRegisterFormulaParameterResolver(DTSContainer dts) {
		// prevents endless loop
		if (bCreatingFp) {
			return;
		}
		bCreatingFp = true;
		dts.installFormulaParameterResolver(confHandler.getFormulaParameterResolver(this));
		bCreatingFp = false;
	}

	/**
	 * Lazily creates the proxy helper that owns the authenticator, the proxy dialog and the proxy
	 * configuration.
	 */
	private ProxyGUIImplementor getProxyGUIImplementor() {
		if (pxGUI == null) {
			pxGUI = new ProxyGUIImplementor(getFrameForDialogs());
		}
		return pxGUI;
	}

	@Override
	public Authenticator getAuthenticator() {
		return getProxyGUIImplementor().getAuthenticator();
	}

	@Override
	public DlgProxySettings getDlgProxySettings() {
		return getProxyGUIImplementor().getDlgProxySettings();
	}

	@Override
	public ProxyConfigurationManager getProxyConfigurationManager() {
		return getProxyGUIImplementor().getProxyConfigurationManager();
	}

	/**
	 * Builds the properties for a new DTS. A non-null argument is changed in place and returned
	 * unless getDTSProperties returns another object, so in validateDTS processorProperties itself
	 * gains these entries. Options are added last and override earlier keys.
	 */
	private Properties getNewDTSProperties(Properties ldrProperties) {
		if (ldrProperties == null) {
			ldrProperties = new Properties();
		}
		// processors
		ldrProperties.setProperty("http://www.reportingstandard.com/FormulaProcessor/RetainUsedFacts", "true");
		for (Map.Entry<?, ?> pp : getProxyConfigurationManager().getProxyProperties().entrySet()) {
			ldrProperties.setProperty((String) pp.getKey(), (String) pp.getValue());
		}
		// put is used instead of setProperty because the value is an authenticator object, not a
		// string.
		ldrProperties.put("http://www.reportingstandard.com/properties/authenticator", getAuthenticator());
		if (composeDTS != null) {
			ldrProperties = composeDTS.getDTSProperties(ldrProperties);
		}
		ldrProperties.putAll(valOptions.getProperties());
		return ldrProperties;
	}

	@Override
	public JFrame getFrameForDialogs() {
		return this;
	}

	@Override
	public void dropURI(URI uri) {
		// File URIs are shown as absolute paths; any other scheme is shown as the URI text.
		if ("file".equals(uri.getScheme())) {
			File file = new File(uri);
			getJTextFileNameField().setText(file.getAbsolutePath());
		} else {
			getJTextFileNameField().setText(uri.toString());
		}
	}

	@Override
	public void showErrors(XBRLValidationReport report) {
		// Publishes the report as a "ValidationResultSet" property change with a null old value,
		// so listeners are always notified.
		firePropertyChange("ValidationResultSet", null, report);
	}

	@Override
	public void setExtraErrorsReport(XBRLValidationReport errorsToAdd) {
		// not yet implemented
	}

	@Override
	public XBRLValidationReport validateDTS(XBRLInstance xbrlInstance) {
		// Starts a run only when none is active; otherwise it only returns the current report.
		if (formulaThread == null) {
			// The execution thread reads the file list, the log handler and level, and a fresh
			// property set, with this window acting as both callback interfaces.
			clsFEth = new ClsFormulaExecutionThread(txtFileName.getText(), getJDTSLoadingLogPanel().getLogHandler(), getJDTSLoadingLogPanel().getLevel(), getNewDTSProperties(getProcessorProperties()), this, this);
			formulaThread = new Thread(getFETh(), "ValidationExecution");
			// The supervisor is created before the run thread starts but only started after it,
			// then joins it and calls announceStop.
			WaitingThread wth = new WaitingThread(formulaThread, this);
			formulaThread.start();
			getRunBox().start();
			Thread waiter = new Thread(wth, "ValidationSupervisor");
			waiter.start();
			// reset the running elements
			btnStop.setEnabled(true);
			btnRun.setEnabled(false);
			btnSearch.setEnabled(false);
			getBtnOptions().setEnabled(false);
			getBtnFpStatus().setEnabled(getDlgValidationOptions(null).isFormulaProcessorSelected());
		}
		// The run is asynchronous, so this is the report from an earlier run, or null, never the
		// result of the run just started.
		return report;
	}

	@Override
	public DTSContainer getDTS() {
		// Null until the first run has created an execution thread.
		ClsFormulaExecutionThread feth = getFETh();
		return feth != null ? feth.getDts() : null;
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

	@Override
	public boolean getExportValidationReportMode() {
		return false;
	}

	@Override
	public String[] getExportValidationReportAdditionalInformation() {
		// Null when no DTS exists yet; otherwise the entry-point information of the current DTS.
		DTSContainer dts = getDTS();
		return dts == null ? null : dts.getInformationAboutEntryPoint();
	}
}

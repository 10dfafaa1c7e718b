/*
 * Swing main window that turns an Excel workbook into XBRL files. The user chooses or drops a
 * file, a SwingWorker reads it into a GenerationContext (gContext) and fills the sheet combo, and
 * Generate runs a TaxonomyBuilder (txb) on the selected sheet on the same kind of worker. The
 * Event Dispatch Thread (EDT) and the worker threads share excelURI, txb and gContext;
 * allowGeneration keeps two generations from overlapping; LCK_worker guards the running worker so
 * Stop can cancel it. Settings live in a per-user properties file, and keys carrying the
 * "xbrlprocessor." prefix are mirrored into the processor properties. A daemon thread watches the
 * workbook's directory and clicks Generate when the file is saved and auto-generate is on.
 */
package com.rs.xbrl.builder.gui;

import com.elbeno.xbrl.dts.SchemesProvider;
import com.elbeno.xbrl.gui.basic.AppContext;
import com.elbeno.xbrl.gui.basic.ExceptionDialog;
import com.elbeno.xbrl.gui.basic.MainWindowTools;
import com.elbeno.xbrl.gui.interfaces.HasFrame;
import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.HasCreateFormulaParameterResolver;
import com.elbeno.xbrl.om.Platform;
import com.elbeno.xbrl.om.errors.XBRLInterruptedException;
import com.elbeno.xbrl.om.taxonomy.XBRLRoleType;
import com.elbeno.xbrl.uitools.DlgProcessorsOptions;
import com.elbeno.xbrl.uitools.DlgProxySettings;
import com.elbeno.xbrl.uitools.HasOpen;
import com.elbeno.xbrl.uitools.HasOtherDTSOptionsGUI;
import com.elbeno.xbrl.uitools.HasProxyGUI;
import com.elbeno.xbrl.uitools.JLogPanel;
import com.elbeno.xbrl.uitools.MultipleTransferHandler;
import com.elbeno.xbrl.uitools.OtherDTSOptionsGUIImplementor;
import com.elbeno.xbrl.uitools.ProxyGUIImplementor;
import com.elbeno.xbrl.uitools.ProxySettingsAction;
import com.elbeno.xbrl.uitools.RSStaticGUITools;
import com.elbeno.xbrl.uitools.Splash;
import com.elbeno.xbrl.uitools.TCPopupEventQueue;
import com.elbeno.xbrl.uitools.ValidationOptionsData;
import com.elbeno.xbrl.uitools.ValidationOptionsSync;
import com.elbeno.xbrl.uitools.WaitImage;
import com.elbeno.xbrl.uitools.XBRLFilesTransferHandler;
import com.elbeno.xbrl.util.EmptyIterator;
import com.elbeno.xbrl.util.LogUtils;
import com.elbeno.xbrl.util.ProxyConfigurationManager;
import com.elbeno.xbrl.util.RSStaticAndUser;
import com.elbeno.xbrl.util.SafeNullEqualsComparator;
import com.elbeno.xbrl.util.TimeUtils;
import com.elbeno.xbrl.util.URITools;
import com.elbeno.xbrl.util.XMLTools;
import com.rs.lic.LicenseErrorDialog;
import com.rs.lic.LicenseVerificationException;
import com.rs.xbrl.common.gui.AboutDialog;
import com.rs.xbrl.common.gui.CalculationPane;
import com.rs.xbrl.common.gui.ColorProvider;
import com.rs.xbrl.common.gui.ColorProviderImplSerializable;
import com.rs.xbrl.common.gui.ConceptDataPanelInterface;
import com.rs.xbrl.common.gui.ConceptResourceInstanceListInterface;
import com.rs.xbrl.common.gui.DimensionsPane;
import com.rs.xbrl.common.gui.DlgOtherDTSOptions;
import com.rs.xbrl.common.gui.DlgStorageOptions;
import com.rs.xbrl.common.gui.InstanceDocumentPane;
import com.rs.xbrl.common.gui.LabelsPaneInterface;
import com.rs.xbrl.common.gui.LabelsProviderUI;
import com.rs.xbrl.common.gui.LicenseAction;
import com.rs.xbrl.common.gui.MemoryOptionsMenuHelper;
import com.rs.xbrl.common.gui.PaneDataProvider;
import com.rs.xbrl.common.gui.PresentationPane;
import com.rs.xbrl.common.gui.ReferencesPane;
import com.rs.xbrl.common.gui.TabbedPane;
import com.rs.xbrl.common.gui.TuplePane;
import com.rs.xbrl.common.gui.jung.SvgImage;
import com.rs.xbrl.common.gui.parameterResolvers.ConfigurationFileHandler;
import com.rs.xbrl.common.gui.parameterResolvers.ConfigurationFileHandlerException;
import com.rs.xbrl.instructions.GenerationContext;
import com.rs.xbrl.instructions.TaxonomyBuilder;
import com.rs.xbrl.instructions.TaxonomyBuilderException;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FileDialog;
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
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.Authenticator;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CancellationException;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.ToolTipManager;
import javax.swing.TransferHandler;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Besides the window itself, the class answers the provider interfaces it implements; most of
 * their pane and DTS getters return null, false or fixed values because this window shows no
 * taxonomy panes.
 */
public final class ExcelToXBRLTaxonomy extends JFrame
		implements HasProxyGUI, HasFrame, HasOtherDTSOptionsGUI,
		PaneDataProvider, HasCreateFormulaParameterResolver,
		AboutDialog.HasAboutDialogImage, HasOpen {

	private static final long serialVersionUID = 3441877992915277346L;
	/**
	 * The bare name is resolved to a per-user path by RSStaticAndUser; readProperties treats a
	 * file with this name in the working directory as an older location, which it moves into the
	 * per-user path or deletes.
	 */
	private static String propertiesFileName = "XBRLTaxonomyBuilder.properties";
	private static final String appName = "Example Vendor - Taxonomy Builder";

	/**
	 * Window keys store values written with String.valueOf on doubles, such as "120.0", and
	 * initialize reads them back with Double.valueOf; the state key holds the integer from
	 * getExtendedState.
	 */
	private static final String WINDOW_STATE_PROPERTY = "WindowState";
	private static final String MAINWINDOW_X_PROPERTY = "MainWndX";
	private static final String MAINWINDOW_Y_PROPERTY = "MainWndY";
	private static final String MAINWINDOW_W_PROPERTY = "MainWndW";
	private static final String MAINWINDOW_H_PROPERTY = "MainWndH";
	
	/**
	 * The beep listener only puts this key into appProps; it reaches disk on the next
	 * saveProperties call, for example when the window closes.
	 */
	private static final String BEEP_ON_FINISH_PROPERTY = "BeepOnFinish";

	private JPanel jContentPane = null;

	private JMenuBar jJMenuBar = null;

	private JMenu fileMenu = null;

	private JMenu helpMenu = null;

	private JMenuItem exitMenuItem = null;

	private JMenuItem aboutMenuItem = null;

	private AboutDialog aboutDialog = null;

	private JPanel jToolBar = null;

	private JPanel jExcelBar = null;

	private JLabel jLabel = null;

	/**
	 * Filled by updateSheetsCombo from the workbook's sheet names; Generate stays disabled while
	 * nothing is selected here.
	 */
	private JComboBox<String> jInstructionsSheet = null;

	private JButton btnGenerate = null;

	private JButton btnStop = null;

	private JLogPanel jTaxonomyBuilderLogPanel = null;

	private JPanel jPanelBars = null;

	private JTextField jExcelFileName = null;

	private JButton buttonClear = null;

	private JMenuItem jOpenMenuItem = null;

	private JMenu jOptionsMenu = null;

	private DlgStorageOptions dlgStorageOptions = null;

	private JMenuItem jLicenseMenuItem = null;

	private JMenuItem beepOnFinishMenuItem = null;
	private JMenuItem proxySettingsMenuItem = null;
	private JMenuItem dtsOptionsMenuItem = null;
	private JMenuItem dtsStorageOptionsMenuItem = null;

	private DlgProcessorsOptions dlgValidationOptions = null;
	/**
	 * These actions are built by field initializers, so they exist before the constructor body
	 * runs readProperties or initialize; they only keep the frame reference until a menu item
	 * fires.
	 */
	private ProxySettingsAction proxySettingsAction = new ProxySettingsAction(
			this);

	private DtsOptionsAction dtsOptionsAction = new DtsOptionsAction(this);

	private DtsStorageOptionsAction dtsStorageOptionsAction = new DtsStorageOptionsAction(
			this);

	private JComboBox<Level> cmbLog = null;

	private JLabel jLabel1 = null;

	/**
	 * Used when the saved "TaxonomyBuilderLogLevel" property is missing, both for the log panel
	 * and for the level combo.
	 */
	private static Level defaultLevel = Level.ALL;

	/**
	 * Spinner started by checkFileName when a background run begins and stopped in the worker's
	 * done method; a license failure while reading also stops it.
	 */
	private WaitImage runBox = null;

	/**
	 * @uml.property name="excelURI"
	 */
	private URI excelURI = null;

	/**
	 * @uml.property name="txb"
	 * @uml.associationEnd
	 */
	private TaxonomyBuilder txb = null;

	/**
	 * @uml.property name="gContext"
	 * @uml.associationEnd
	 */
	private GenerationContext gContext = null;

	/**
	 * @uml.property name="processorProperties"
	 */
	private Properties processorProperties = new Properties();

	/**
	 * @uml.property name="valOptions"
	 */
	private ValidationOptionsData valOptions = new ValidationOptionsData();

	/**
	 * @uml.property name="valOptionsSync"
	 */
	private ValidationOptionsSync valOptionsSync = new ValidationOptionsSync();

	/**
	 * @uml.property name="appProps"
	 */
	private Properties appProps = new Properties();

	/**
	 * True while a worker runs, so caret and item events fired as the text or combo changes cannot
	 * re-enable Generate mid-run; done resets it and then re-evaluates the button.
	 */
	private boolean bDisableCheckEnableGenerate = false;

	/**
	 * @uml.property name="pxGUI"
	 * @uml.associationEnd
	 */
	private ProxyGUIImplementor pxGUI = null;

	/**
	 * Re-entrancy guard: a nested call to createAndRegisterFormulaParameterResolver made while a
	 * resolver is being installed returns at once.
	 */
	private boolean bCreatingFp = false;

	/**
	 * @uml.property name="confHandler"
	 * @uml.associationEnd
	 */
	private ConfigurationFileHandler confHandler = null;

	/**
	 * @uml.property name="otherDTSOptionsGUIImplementor"
	 * @uml.associationEnd 
	 * @uml.property name="otherDTSOptionsGUIImplementor" multiplicity="(0 1)"
	 */
	private HasOtherDTSOptionsGUI otherDTSOptionsGUIImplementor = new OtherDTSOptionsGUIImplementor(
			this);

	/**
	 * Static so the constructor, called from SplashMethods.createInstance, can close the splash
	 * before showing a license error; postProcess clears it once the window exists.
	 */
	private static Splash splash = null;

	/**
	 * True while no generation runs; ClsBuilderThread swaps it to false with compareAndSet and
	 * restores it in a finally block, and the file watcher refuses to auto-click Generate while it
	 * is false.
	 */
	private AtomicBoolean allowGeneration = new AtomicBoolean(true);

	/**
	 * License check shared by the constructor and the License menu action; verify returns false
	 * when the feature is not licensed and can also throw LicenseVerificationException.
	 */
	private LicenseErrorDialog.LicenseCheck test = new LicenseErrorDialog.LicenseCheck() {

		@Override
		public boolean verify() throws LicenseVerificationException {
			boolean bTest = Platform.getVerifier().verifyFeature("TX",
					"The supplied license does not support XBRL Taxonomy creation. Contact Example Vendor S.L. sales at http://www.vendor.example");

			if (!bTest)
				return false;
			else
				return true;
		}
	};

	/**
	 * Levels offered in the log combo, in display order; a saved level outside this list is not
	 * one of the combo's entries.
	 */
	private Level[] logLevels = { Level.ALL, Level.TRACE, Level.INFO,
			Level.WARN, Level.ERROR, Level.OFF };

	private boolean bBeepOnFinish = false;

	/**
	 * Monitor for the worker field, taken by checkFileName when it creates a worker, by done when
	 * it clears it, and by Stop when it cancels it.
	 */
	private transient Object LCK_worker = new Object();

	/**
	 * Current background run, or null when idle; Stop checks for null before cancelling.
	 */
	private transient SwingWorker<Void, Void> worker = null;
	private static String applicationImageSVGResource = "taxonomybuilderIcon.svg"; //$NON-NLS-1$

	private static Image applicationImage = null;
	/**
	 * Example: the file entry "xbrlprocessor.abc=1" becomes the processor property "abc=1", and
	 * processorPropertiesToProperties adds the prefix back when saving.
	 */
	private final String PROCESSOR_PROPERTY_PREFIX = "xbrlprocessor.";
	private MemoryOptionsMenuHelper memoryOptionsMenuHelper = null;
	private JCheckBox chckbxAutoGenerateOn;
	/**
	 * Created lazily by getWatchService; one service holds the registrations of every watched
	 * directory, and the monitor thread takes keys from it.
	 */
	private WatchService wc = null;

	/**
	 * Order matters: license first, then the application is registered and properties are read, so
	 * that initialize and the lazily created widgets can read saved bounds, log level and options
	 * from appProps.
	 */
	private ExcelToXBRLTaxonomy() throws LicenseVerificationException {
		super();

		try {
			// Verify license, report and exit on failure.
			test.verify();
		} catch (LicenseVerificationException ex) {
			// The splash is closed and forgotten before the license dialog opens, so the dialog is
			// not shown together with it.
			if (splash != null) {
				splash.dispose();
				splash = null;
			}
			Runnable showDialog = () -> {
				LicenseErrorDialog licDialog = new LicenseErrorDialog(
						null,
						ex, test);
				licDialog.setVisible(true);
			};
			// The dialog is created on the EDT; from another thread, invokeAndWait runs it there
			// and blocks until the runnable returns, and a second verify after it decides whether
			// construction goes on or throws.
			if (SwingUtilities.isEventDispatchThread())
				showDialog.run();
			else {
				try {
					SwingUtilities.invokeAndWait(showDialog);
				} catch (InvocationTargetException e) {
					ExceptionDialog.showMessage(e);
				} catch (InterruptedException e) {
					ExceptionDialog.showMessage(e);
				}
			}
			// Give a second chance
			test.verify();
		}

		// Registers this frame with AppContext as the running application before any other setup.
		AppContext.setApplication(this);

		// Read properties
		readProperties();

		getProxyGUIImplementor().configureJavaProxy();
		// The proxy authenticator is installed as the JVM default here and again in
		// afterGUIinitialize once the window opens.
		Authenticator.setDefault(getAuthenticator());

		this.initialize();
	}

	/**
	 * This method initializes jLog
	 * 
	 * @return com.elbeno.xbrl.uitools.JLogPanel
	 */
	private JLogPanel getLog() {
		// On first use the panel gets the saved level, and the named builder logger gets the same
		// level plus the panel's appender, so builder messages appear in the window.
		if (jTaxonomyBuilderLogPanel == null) {
			jTaxonomyBuilderLogPanel = new JLogPanel();
			Level level = Level.toLevel(getProperties().getProperty(
					"TaxonomyBuilderLogLevel", defaultLevel.toString()));
			jTaxonomyBuilderLogPanel.setLevel(level);

			Logger logger = LogManager
					.getLogger("com.elbeno.xbrl.instructions.taxonomyBuilder");

			LogUtils.setLevel(logger, level);
			LogUtils.addAppender(logger, jTaxonomyBuilderLogPanel
					.getLogHandler());
			// Wraps the panel's own transfer handler so a file dropped on the log area also
			// becomes the selected workbook.
			jTaxonomyBuilderLogPanel
					.setTransferHandler(createHandler(jTaxonomyBuilderLogPanel
							.getTransferHandler()));
		}
		return jTaxonomyBuilderLogPanel;
	}

	/**
	 * This method initializes runBox
	 * 
	 * @return com.elbeno.xbrl.uitools.WaitImage
	 */
	private WaitImage getRunBox() {
		if (runBox == null) {
			runBox = new WaitImage();
			runBox.setBackground(Color.WHITE);
			runBox.setForeground(new Color(0x33, 0x33, 0x33));
			runBox.setBorder(BorderFactory.createLineBorder(Color.gray, 1));
			runBox.setPreferredSize(new Dimension(28, 28));
			// Keeps the spinner square: a resize to 28x40 sets minimum, maximum, preferred and
			// actual size to 40x40, the larger side.
			runBox.addComponentListener(new java.awt.event.ComponentAdapter() {
				@Override
				public void componentResized(java.awt.event.ComponentEvent e) {
					Dimension d = getRunBox().getSize();
					Dimension d2 = new Dimension(Math.max(d.height, d.width),
							Math.max(d.height, d.width));
					getRunBox().setMinimumSize(d2);
					getRunBox().setMaximumSize(d2);
					getRunBox().setPreferredSize(d2);
					getRunBox().setSize(d2);
				}

			});
		}
		return runBox;
	}

	/**
	 * This method initializes jToolBar
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJToolBar() {
		// One row of grid columns: 0 sheet label, 1 sheet combo taking all spare width, 2 "Log:"
		// label, 3 level combo with a small weight, 4 Generate, 5 Stop, 6 Clear, 7 spinner; every
		// column after the first has a 5-pixel left inset.
		if (jToolBar == null) {
			GridBagConstraints gridBagConstraints13 = new GridBagConstraints();
			gridBagConstraints13.gridx = 7;
			gridBagConstraints13.fill = GridBagConstraints.BOTH;
			gridBagConstraints13.weightx = 0.0D;
			gridBagConstraints13.insets = new Insets(0, 5, 0, 0);
			gridBagConstraints13.gridy = 0;
			GridBagConstraints gridBagConstraints31 = new GridBagConstraints();
			gridBagConstraints31.gridx = 2;
			gridBagConstraints31.insets = new Insets(0, 5, 0, 0);
			gridBagConstraints31.gridy = 0;
			jLabel1 = new JLabel();
			jLabel1.setText("Log:");
			GridBagConstraints gridBagConstraints30 = new GridBagConstraints();
			gridBagConstraints30.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints30.gridy = 0;
			gridBagConstraints30.weightx = 0.1D;
			gridBagConstraints30.insets = new Insets(0, 5, 0, 0);
			gridBagConstraints30.gridx = 3;
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.insets = new Insets(0, 5, 0, 0);
			gridBagConstraints1.gridy = 0;
			gridBagConstraints1.gridx = 6;
			GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
			gridBagConstraints8.gridx = 4;
			gridBagConstraints8.insets = new Insets(0, 5, 0, 0);
			gridBagConstraints8.gridy = 0;
			GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
			gridBagConstraints3.insets = new Insets(0, 5, 0, 0);
			gridBagConstraints3.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints3.gridy = 0;
			gridBagConstraints3.weightx = 1.0D;
			gridBagConstraints3.gridx = 1;
			GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			gridBagConstraints2.gridy = 0;
			gridBagConstraints2.anchor = GridBagConstraints.EAST;
			gridBagConstraints2.gridx = 0;
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.insets = new Insets(0, 5, 0, 0);
			gridBagConstraints.gridy = 0;
			gridBagConstraints.anchor = GridBagConstraints.EAST;
			gridBagConstraints.gridx = 5;
			// jLabel is also reassigned in getJExcelBar, so the field ends up holding whichever of
			// the two labels was created last.
			jLabel = new JLabel();
			jLabel.setText(Messages
					.getString("ExcelToXBRLTaxonomy.jLabelInstructionsSheet.text")); //$NON-NLS-1$
			jToolBar = new JPanel();
			jToolBar.setLayout(new GridBagLayout());
			jToolBar.add(jLabel, gridBagConstraints2);
			jToolBar.add(getJInstructionsSheet(), gridBagConstraints3);
			jToolBar.add(jLabel1, gridBagConstraints31);
			jToolBar.add(getCmbLog(), gridBagConstraints30);
			jToolBar.add(getBtnGenerate(), gridBagConstraints8);
			jToolBar.add(getBtnStop(), gridBagConstraints);
			jToolBar.add(getButtonClear(), gridBagConstraints1);
			jToolBar.add(getRunBox(), gridBagConstraints13);
		}
		return jToolBar;
	}

	/**
	 * This method initializes jExcelBar
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJExcelBar() {
		if (jExcelBar == null) {
			GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
			gridBagConstraints5.insets = new Insets(0, 5, 0, 0);
			gridBagConstraints5.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints5.gridy = 0;
			gridBagConstraints5.weightx = 1.0D;
			gridBagConstraints5.gridx = 1;
			GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
			gridBagConstraints4.gridy = 0;
			gridBagConstraints4.anchor = GridBagConstraints.EAST;
			gridBagConstraints4.gridx = 0;
			// Columns: 0 label, 1 file name field taking spare width, 2 auto-generate checkbox.
			jLabel = new JLabel();
			jLabel.setText(Messages
					.getString("ExcelToXBRLTaxonomy.jLabel.text")); //$NON-NLS-1$
			jExcelBar = new JPanel();
			jExcelBar.setLayout(new GridBagLayout());
			jExcelBar.add(jLabel, gridBagConstraints4);
			jExcelBar.add(getJFileName(), gridBagConstraints5);
			
			GridBagConstraints gbc_chckbxAutoGenerateOn = new GridBagConstraints();
			gbc_chckbxAutoGenerateOn.insets = new Insets(0, 5, 0, 0);
			gbc_chckbxAutoGenerateOn.gridx = 2;
			gbc_chckbxAutoGenerateOn.gridy = 0;
			jExcelBar.add(getChckbxAutoGenerateOn(), gbc_chckbxAutoGenerateOn);
		}
		return jExcelBar;
	}

	/**
	 * This method initializes jExcelFileName
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getJFileName() {
		if (jExcelFileName == null) {
			jExcelFileName = new JTextField();
			// Read-only for typing; the text changes only through the Open dialog, drag and drop,
			// or openURIs.
			jExcelFileName.setEditable(false);
			// Caret moves, including those caused by setText, re-evaluate whether Generate can be
			// enabled.
			jExcelFileName.addCaretListener(new CaretListener() {
				public void caretUpdate(CaretEvent e) {
					checkEnableGenerate();
				}
			});
			jExcelFileName.setTransferHandler(createHandler(jExcelFileName
					.getTransferHandler()));
			// Only insertions start work: setText on a filled field fires a removal and then an
			// insertion, so each new name schedules one read, while clearing the field fires just
			// a removal and reads nothing.
			jExcelFileName.getDocument().addDocumentListener(
					new DocumentListener() {

						@Override
						public void removeUpdate(DocumentEvent e) {
						}

						@Override
						public void insertUpdate(DocumentEvent e) {
							// Read-only task list: the workbook is parsed and the sheet combo
							// refreshed, but nothing is generated.
							List<Runnable> tasks = new LinkedList<Runnable>();
							tasks.add(new ClsReadExcel());
							checkFileName(tasks);
						}

						@Override
						public void changedUpdate(DocumentEvent e) {
						}

					});
		}
		return jExcelFileName;
	}

	/**
	 * Rebuilds the sheet list, keeping the earlier choice when that sheet still exists, else
	 * choosing the first sheet named "X", "XBRL" or "DTS" in workbook order. Example: sheets
	 * [Data, XBRL, X] with no earlier choice gives index 1; earlier choice "Data" with [XBRL,
	 * Data] gives index 1, because a matching earlier name overrides a default found before it.
	 */
	private void updateSheetsCombo(GenerationContext tgctx) {
		JComboBox<String> sheets = getJInstructionsSheet();
		DefaultComboBoxModel<String> dcbm = (DefaultComboBoxModel<String>) sheets
				.getModel();

		String currentSheet = null;
		if (dcbm.getSize() > 0)
			currentSheet = dcbm.getSelectedItem().toString();

		dcbm.removeAllElements();
		// A null context leaves the combo empty, so checkEnableGenerate keeps Generate disabled.
		if (tgctx == null)
			return;

		int xbrlIndex = -1;
		for (int i = 0; i < tgctx.wb.getNumberOfSheets(); i++) {
			String sheet = tgctx.wb.getSheetName(i);

			if (currentSheet != null && currentSheet.equals(sheet))
				xbrlIndex = i;

			if ("X".equals(sheet) && xbrlIndex < 0)
				xbrlIndex = i;

			if ("XBRL".equals(sheet) && xbrlIndex < 0)
				xbrlIndex = i;

			if ("DTS".equals(sheet) && xbrlIndex < 0)
				xbrlIndex = i;

			dcbm.addElement(sheet);
		}
		// With no preferred match, the model keeps its own selection, which DefaultComboBoxModel
		// sets to the first sheet added.
		if (xbrlIndex >= 0)
			getJInstructionsSheet().setSelectedIndex(xbrlIndex);
	}

	/**
	 * This method initializes jInstructionsSheet
	 * 
	 * @return javax.swing.JComboBox
	 */
	private JComboBox<String> getJInstructionsSheet() {
		if (jInstructionsSheet == null) {
			jInstructionsSheet = new JComboBox<String>();
			// The prototype fixes the combo's preferred width to this string's width, whatever the
			// sheet names are.
			jInstructionsSheet.setPrototypeDisplayValue("XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX");
			jInstructionsSheet.setTransferHandler(createHandler(jInstructionsSheet
					.getTransferHandler()));
			jInstructionsSheet.addItemListener(new ItemListener() {
				@Override
				public void itemStateChanged(ItemEvent e) {
					checkEnableGenerate();
				};
			});
		}
		return jInstructionsSheet;
	}

	/**
	 * This method initializes btnGenerate
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getBtnGenerate() {
		if (btnGenerate == null) {
			btnGenerate = new JButton();
			// Disabled until checkEnableGenerate sees both a file name and a selected sheet.
			btnGenerate.setEnabled(false);
			btnGenerate.setText(Messages
					.getString("ExcelToXBRLTaxonomy.btnGenerate.text")); //$NON-NLS-1$
			// Each click clears the log, applies the chosen level to the panel and the builder
			// logger, and queues a read only when no context exists yet, followed by the build;
			// checkFileName runs the tasks in that order on one worker.
			btnGenerate.addActionListener((ActionEvent ev) -> {
				Level level = Level.toLevel(getCmbLog().getSelectedItem()
						.toString());
				getLog().resetLog();
				getLog().setLevel(level);

				Logger logger = LogManager
						.getLogger("com.elbeno.xbrl.instructions.taxonomyBuilder");

				LogUtils.setLevel(logger, level);
				getLog().setLevel(level);

				List<Runnable> tasks = new LinkedList<Runnable>();
				if (gContext == null)
					tasks.add(new ClsReadExcel());
				tasks.add(new ClsBuilderThread());

				checkFileName(tasks);
			});
		}
		return btnGenerate;
	}

	/**
	 * This method initializes btnStop
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getBtnStop() {
		if (btnStop == null) {
			btnStop = new JButton();
			btnStop.setEnabled(false);
			btnStop.setText(Messages
					.getString("ExcelToXBRLTaxonomy.btnStop.text")); //$NON-NLS-1$
			// cancel(true) interrupts the worker thread; a task that stops with
			// XBRLInterruptedException ends quietly, and done sees a CancellationException that it
			// does not log.
			btnStop.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					synchronized (LCK_worker) {
						if (worker != null) {
							worker.cancel(true);
						}
					}
				}
			});
		}
		return btnStop;
	}

	/**
	 * This method sets excelURI
	 * 
	 * @param eURI
	 *            java.net.URI
	 * @uml.property name="excelURI"
	 */
	private void setExcelURI(URI eURI) {
		// Fires "excelURI" only on a real change, compared null-safely; the watcher listener
		// registered in initialize reacts to these events.
		if (!SafeNullEqualsComparator.Equals(this.excelURI, eURI)) {
			URI oldexcelURI = this.excelURI;
			this.excelURI = eURI;
			this.firePropertyChange("excelURI", oldexcelURI, this.excelURI);
		}
	}

	/**
	 * Must be called on the EDT. It locks the controls, resolves the file name to excelURI and
	 * runs the given tasks in order on a new SwingWorker whose done method restores the controls.
	 */
	private void checkFileName(final Collection<Runnable> tasks) {
		// Prevent multiple clicks on the enabled button
		synchronized (ExcelToXBRLTaxonomy.class) {
			getFileOpenMenuItem().setEnabled(false);
			getRunBox().start();
			getJInstructionsSheet().setEnabled(false);

			getBtnGenerate().setEnabled(false);
			getBtnStop().setEnabled(true);

			File f = new File(getJFileName().getText());
			boolean fExist = f.exists();
			// True only when the file exists and can be read; otherwise excelURI stays null and
			// ClsReadExcel returns without reading.
			boolean fCanRead = fExist ? f.canRead() ? true : false : false;

			// Clearing first means that even choosing the same file again fires two changes, so
			// the watcher drops its old registration and registers the directory again.
			setExcelURI(null);

			if (fCanRead)
				setExcelURI(f.toURI());

			bDisableCheckEnableGenerate = true;

			synchronized (LCK_worker) {
				worker = new SwingWorker<Void, Void>() {

					@Override
					protected Void doInBackground() throws Exception {
						try {
							// Tasks run one after another; an XBRLInterruptedException ends the
							// run silently, while other exceptions leave the loop and reach done
							// through get().
							for (Runnable task : tasks) {
								task.run();
							}
						} catch (XBRLInterruptedException e) {
						}
						return null;
					}

					@Override
					protected void done() {
						// done runs on the EDT; the worker field is cleared under the lock before
						// the controls are re-enabled, so Stop cannot cancel a finished worker.
						synchronized (LCK_worker) {
							worker = null;
						}

						getFileOpenMenuItem().setEnabled(true);
						getJInstructionsSheet().setEnabled(true);

						bDisableCheckEnableGenerate = false;
						checkEnableGenerate();

						getBtnStop().setEnabled(false);
						getRunBox().stop();

						if (bBeepOnFinish)
							Toolkit.getDefaultToolkit().beep();

						// get() rethrows a failure from doInBackground wrapped in an
						// ExecutionException; its message is logged at FATAL, and a cancellation
						// by Stop is skipped.
						try {
							get();
						} catch (Exception ex) {
							if (!(ex instanceof CancellationException)) {
								String docException = ex.getMessage();

								Logger logger = LogManager
										.getLogger("com.elbeno.xbrl.instructions.taxonomyBuilder");
								logger.log(Level.FATAL, docException);
							}
						}
					}
				};
				worker.execute();
			}
		}
	}

	/**
	 * This method initializes jPanelBars
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanelBars() {
		// Stacks the file bar over the toolbar; both rows stretch horizontally and keep their
		// natural height.
		if (jPanelBars == null) {
			jPanelBars = new JPanel();
			GridBagLayout gridBagLayout4 = new GridBagLayout();
			gridBagLayout4.columnWeights = new double[] { 1.0D };
			gridBagLayout4.rowWeights = new double[] { 0.0D, 0.0D };
			jPanelBars.setLayout(gridBagLayout4);
			GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
			gridBagConstraints7.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints7.insets = new Insets(5, 5, 5, 5);
			gridBagConstraints7.gridx = 0;
			gridBagConstraints7.gridy = 0;
			jPanelBars.add(getJExcelBar(), gridBagConstraints7);
			GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
			gridBagConstraints10.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints10.insets = new Insets(0, 5, 5, 5);
			gridBagConstraints10.gridx = 0;
			gridBagConstraints10.gridy = 1;
			jPanelBars.add(getJToolBar(), gridBagConstraints10);
		}
		return jPanelBars;
	}

	/**
	 * This method initializes buttonClear
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getButtonClear() {
		if (buttonClear == null) {
			buttonClear = new JButton();
			buttonClear.setText(Messages
					.getString("ExcelToXBRLTaxonomy.buttonClear.text")); //$NON-NLS-1$
			buttonClear.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					getLog().resetLog();
				}
			});
		}
		return buttonClear;
	}

	/**
	 * This method initializes jOpenMenuItem
	 * 
	 * @return javax.swing.JMenuItem
	 */
	private JMenuItem getFileOpenMenuItem() {
		if (jOpenMenuItem == null) {
			jOpenMenuItem = new JMenuItem();
			jOpenMenuItem.setText(Messages
					.getString("ExcelToXBRLTaxonomy.jOpenMenuItem.text")); //$NON-NLS-1$
			jOpenMenuItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// An AWT FileDialog returns a null file name when cancelled; otherwise
					// directory and file are concatenated, and setText triggers the read through
					// the document listener.
					JFrame thisJFrame = getFrameForDialogs();
					FileDialog fd = new FileDialog(thisJFrame,
							"Select Excel Document", FileDialog.LOAD);
					fd.setVisible(true);
					String filename = fd.getFile();
					if (filename != null) {
						String fname = fd.getDirectory();
						fname = fname + filename;
						getJFileName().setText(fname);
						checkEnableGenerate();
					}
				}
			});
		}
		return jOpenMenuItem;
	}

	/**
	 * Joins the files of all given URIs with ";" into the file name field; a single URI simply
	 * becomes its file path, which then starts a read.
	 */
	@Override
	public void openURIs(URI[] uris) {
		StringBuilder list = new StringBuilder();
		int i = 0;
		for (URI uri : uris) {
			if (i > 0)
				list.append(";");
			list.append(URITools.URItoFileString(uri.toString()));
			i++;
		}
		getJFileName().setText(list.toString());
	}

	/**
	 * This method initializes cmbLog
	 * 
	 * @return javax.swing.JComboBox
	 */
	private JComboBox<Level> getCmbLog() {
		// Items come from logLevels and the selection from the saved property; every selection
		// change updates the panel, the builder logger and the saved property at once.
		if (cmbLog == null) {
			cmbLog = new JComboBox<Level>();
			cmbLog.setPrototypeDisplayValue(Level.ERROR);

			for (Level l : logLevels) {
				cmbLog.addItem(l);
			}

			Level level = Level.toLevel(getProperties().getProperty(
					"TaxonomyBuilderLogLevel", defaultLevel.toString()));

			cmbLog.setSelectedItem(level);

			// Item listeners receive a deselect and a select event for each change, so this block
			// runs twice per change and saves the file twice.
			cmbLog.addItemListener(event -> {
				Level l = Level.toLevel(getCmbLog().getSelectedItem()
						.toString());
				getLog().setLevel(l);

				Logger logger = LogManager
						.getLogger("com.elbeno.xbrl.instructions.taxonomyBuilder");

				LogUtils.setLevel(logger, l);

				getProperties().setProperty("TaxonomyBuilderLogLevel",
						l.toString());
				saveProperties();
			});
		}
		return cmbLog;
	}

	/**
	 * Launches this application
	 */
	public static void main(String args[]) {
		Runnable runner = () -> {
			RSStaticGUITools.configureUI();
			try {
				Splash splash = new Splash(new SplashMethods(args));
				splash.setVisible(true);
			} catch (Exception e) {
				ExceptionDialog.showMessage(e);
			}
		};
		SwingUtilities.invokeLater(runner);
	}

	/**
	 * Cached 64x64 icon from the SVG resource; a load failure is ignored and leaves null, so the
	 * next call tries again.
	 */
	private static Image getApplicationImageStatic() {
		if (applicationImage == null) {
			URL u = Thread.currentThread().getContextClassLoader()
					.getResource(applicationImageSVGResource); //$NON-NLS-1$
			try {
				SvgImage img = new SvgImage(u, 64, 64);
				applicationImage = img.getImage();
			} catch (Exception t) {
				XMLTools.noopExceptionIgnored(t);
			}
		}
		return applicationImage;
	}

	/**
	 * Not cached: each call renders the given resource at 512x512, returning null on any failure.
	 */
	protected static Image getApplicationDockImageStatic(String imagePath) {
		Image image = null;
		URL u = Thread.currentThread().getContextClassLoader()
				.getResource(imagePath); //$NON-NLS-1$
		try {
			SvgImage img = new SvgImage(u, 512, 512);
			image = img.getImage();
		} catch (Exception t) {
			XMLTools.noopExceptionIgnored(t);
		}
		return image;
	}

	@Override
	public Image getApplicationImage() {
		return getApplicationImageStatic();
	}

	/**
	 * The dialog is created only once, so the listener passed in is used only on that first call
	 * and later arguments are ignored. It needs an empty DTS container built from the processor
	 * properties, and the application exits if the license rejects it.
	 */
	private DlgProcessorsOptions getDlgValidationOptions(
			PropertyChangeListener pcl) {
		if (dlgValidationOptions == null) {
			DTSContainer tempDTS = null;
			try {
				tempDTS = DTSContainer.newEmptyContainer(this
						.getProcessorProperties());
			} catch (LicenseVerificationException ex) {

				LicenseErrorDialog licDialog = new LicenseErrorDialog(
						getFrameForDialogs(), ex, null);
				licDialog.setVisible(true);
				tempDTS = null;
				System.exit(0);
			}
			valOptions.setProperties(this.getProcessorProperties());
			dlgValidationOptions = new DlgProcessorsOptions(
					getFrameForDialogs(), tempDTS, this, valOptions, pcl);

			// When the dialog reports "ValidationOptions", its current options replace valOptions
			// and the sync object is marked initialized.
			dlgValidationOptions.addPropertyChangeListener("ValidationOptions",
					new PropertyChangeListener() {

						@Override
						public void propertyChange(PropertyChangeEvent arg0) {
							valOptions = getDlgValidationOptions(null)
									.getOptions();
							valOptionsSync.setInitialized();
						}

					});
		}

		// The formula-parameter configuration handler, once loaded, is attached again on every
		// call.
		if (this.confHandler != null)
			dlgValidationOptions.setFPConfhandler(this.confHandler);

		return dlgValidationOptions;
	}

	/**
	 * @uml.property name="dlgStorageOptions"
	 */
	private DlgStorageOptions getDlgStorageOptions() {
		if (dlgStorageOptions == null) {
			dlgStorageOptions = new DlgStorageOptions(getFrameForDialogs());
		}
		return dlgStorageOptions;
	}

	/**
	 * Reads properties from file.
	 * 
	 */
	private void readProperties() {

		// Looks for the per-user file first and, when it is found, deletes the file of the same
		// name in the working directory. When it is missing, the working-directory file is moved
		// there, or else files from an older folder under the user's home are moved, and the
		// per-user file is opened again.
		FileInputStream fis = null;
		String fileName = RSStaticAndUser
				.getUserPropertiesFileName(propertiesFileName);
		try {
			try {
				fis = new FileInputStream(fileName);
				File f = new File(propertiesFileName);
				if (f.exists())
					f.delete();
			} catch (FileNotFoundException ex) {
				File oldLocation = new File(propertiesFileName);
				File newLocation = new File(fileName);

				if (oldLocation.exists()) {
					RSStaticAndUser.createRSPropertiesDir();
					oldLocation.renameTo(newLocation);
				} else {
					oldLocation = new File(System.getProperty("user.home")
							+ File.separator + "ReportingStandardXBRLTools"
							+ File.separator + propertiesFileName);
					if (oldLocation.exists())
						RSStaticAndUser.updateAllProperityFilesToNewLocation(
								oldLocation.getParentFile(),
								newLocation.getParentFile());
				}
				// If nothing was moved this open fails too, and the outer catch falls back to
				// default properties, which are written to disk.
				fis = new FileInputStream(newLocation);
			}
		} catch (FileNotFoundException ex1) {
			fis = null;
			createDefaultProperties();
			return;
		}

		try {

			try {

				// After loading, the 2006-reference option and the processor properties are both
				// derived from the loaded keys.
				getProperties().load(fis);
				propertiesToAdd2006Ref();
				propertiesToProcessorProperties();

			} catch (IOException ide) {
				// After a read error the keys loaded so far stay in appProps, and the defaults are
				// added on top and saved with them.
				JOptionPane.showMessageDialog(getFrameForDialogs(),
						ide.getLocalizedMessage()
								+ "\nA new properties file has been created.",
						"Error reading properties file",
						JOptionPane.ERROR_MESSAGE);
				ide.printStackTrace();
				createDefaultProperties();
			}

		} finally {
			if (fis != null)
				try {
					fis.close();
				} catch (IOException ex1) {
					JOptionPane
							.showMessageDialog(
									getFrameForDialogs(),
									ex1.getLocalizedMessage()
											+ "\nWhile closing the properties file.\n"
											+ fileName,
									"Error reading properties file",
									JOptionPane.ERROR_MESSAGE);
					ex1.printStackTrace();
				}
		}
	}

	/**
	 * Copies every String key with the prefix into the processor properties with the prefix
	 * removed; keys and values that are not Strings are skipped.
	 */
	private void propertiesToProcessorProperties() {
		for (Iterator<Object> it = (getProperties().keySet().iterator()); it
				.hasNext();) {
			Object k = it.next();
			if (k instanceof String) {
				String key = (String) k;
				if (key.startsWith(PROCESSOR_PROPERTY_PREFIX)) {
					Object vk = getProperties().get(k);
					if (vk instanceof String) {
						String value = (String) vk;
						getProcessorProperties().setProperty(
								key.substring(PROCESSOR_PROPERTY_PREFIX
										.length()), value);
					}
				}
			}
		}
	}

	/**
	 * Adds or overwrites prefixed copies only; a key removed from the processor properties keeps
	 * its old entry in appProps and in the saved file.
	 */
	private void processorPropertiesToProperties() {
		for (Iterator<Object> it = (getProcessorProperties().keySet()
				.iterator()); it.hasNext();) {
			Object k = it.next();
			if (k instanceof String) {
				String key = (String) k;
				Object vk = getProcessorProperties().get(k);
				if (vk instanceof String) {
					String value = (String) vk;
					getProperties().setProperty(
							PROCESSOR_PROPERTY_PREFIX + key, value);
				}
			}
		}
	}

	/**
	 * Creates the default properties and saves them to file.
	 * 
	 */
	private void createDefaultProperties() {
		// Delegates the 2006-reference default to the DTS options implementor, then writes the
		// file.
		addRef2006ToProperties();
		// Save properties
		saveProperties();
	}

	/**
	 * Writes all of appProps to the per-user file, creating its directory first; any I/O failure
	 * is silently ignored.
	 */
	@Override
	public void saveProperties() {
		String fileName = RSStaticAndUser
				.getUserPropertiesFileName(propertiesFileName);
		try {
			FileOutputStream fos = null;
			try {
				RSStaticAndUser.createRSPropertiesDir();
				fos = new FileOutputStream(fileName);

				getProperties().store(fos, "");

			} catch (FileNotFoundException ide) {

			} catch (IOException ide) {

			} finally {
				if (fos != null)
					fos.close();
			}
		} catch (IOException ex1) {
		}
	}

	/**
	 * @uml.property name="otherDTSOptionsGUIImplementor"
	 */
	private HasOtherDTSOptionsGUI getOtherDTSOptionsImplementor() {
		return otherDTSOptionsGUIImplementor;
	}

	@Override
	public void addRef2006ToProperties() {
		getOtherDTSOptionsImplementor().addRef2006ToProperties();
	}

	@Override
	public void propertiesToAdd2006Ref() {
		getOtherDTSOptionsImplementor().propertiesToAdd2006Ref();
	}

	/**
	 * @uml.property name="processorProperties"
	 */
	@Override
	public Properties getProcessorProperties() {
		return processorProperties;
	}

	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	public void initialize() {
		// Bounds to position and size of main window
		Point winp = new Point(0, 0);
		// The saved position is used only when both coordinates exist, otherwise (0,0); either way
		// MainWindowTools.checkVisible decides the final location.
		String winpx = getProperties().getProperty(MAINWINDOW_X_PROPERTY);
		String winpy = getProperties().getProperty(MAINWINDOW_Y_PROPERTY);
		if (winpx != null && winpy != null)
			winp.setLocation(Double.valueOf(winpx), Double.valueOf(winpy));

		// Default size 673x401 unless both a saved width and a saved height exist.
		Dimension aS = new Dimension(673, 401);
		String winsx = getProperties().getProperty(MAINWINDOW_W_PROPERTY);
		String winsy = getProperties().getProperty(MAINWINDOW_H_PROPERTY);
		if (winsx != null && winsy != null)
			aS.setSize(Double.valueOf(winsx), Double.valueOf(winsy));

		this.setLocation(MainWindowTools.checkVisible(winp));
		// With EXIT_ON_CLOSE the window listeners run before the exit, so windowClosing below
		// still saves properties.
		this.setDefaultCloseOperation(javax.swing.JFrame.EXIT_ON_CLOSE);
		this.setJMenuBar(getJJMenuBar());

		this.setSize(aS);

		ArrayList<Image> icons = new ArrayList<Image>(8);
		URL u = this.getClass().getClassLoader()
				.getResource(applicationImageSVGResource); //$NON-NLS-1$
		// Icons are rendered at eight sizes; a size that fails to render is skipped rather than
		// aborting the list.
		for (int i : new int[] { 16, 24, 32, 48, 64, 128, 256, 512 }) {
			try {
				SvgImage img = new SvgImage(u, i, i);
				icons.add((Image) img.getImage());
			} catch (IOException ex) {
			}
		}
		this.setIconImages(icons);

		this.setContentPane(getJContentPane());
		this.setTitle(appName);
		// Lets a file dropped anywhere on the frame select the workbook.
		this.setTransferHandler(createHandler(getTransferHandler()));

		String ess = getProperties().getProperty(WINDOW_STATE_PROPERTY);
		// Restores the saved extended state, or NORMAL when none is stored.
		this.setExtendedState(ess == null ? JFrame.NORMAL : Integer
				.valueOf(ess));

		this.addWindowListener(new WindowAdapter() {

			// Runs once, when the window is first opened.
			public void windowOpened(WindowEvent e) {
				afterGUIinitialize();
			}

			public void windowClosing(WindowEvent e) {
				saveProperties();

			}
		});

		this.addWindowStateListener(new WindowAdapter() {
			@Override
			public void windowStateChanged(WindowEvent e) {
				// The state, position and size listeners only update appProps; the values are
				// written on the next save.
				getProperties().setProperty(WINDOW_STATE_PROPERTY,
						String.valueOf(getExtendedState()));
			}
		});

		this.addComponentListener(new java.awt.event.ComponentAdapter() {

			public void componentMoved(ComponentEvent e) {
				Point p = e.getComponent().getLocation();
				getProperties().setProperty(MAINWINDOW_X_PROPERTY,
						String.valueOf(p.getX()));
				getProperties().setProperty(MAINWINDOW_Y_PROPERTY,
						String.valueOf(p.getY()));
			}

			public void componentResized(ComponentEvent e) {
				Dimension s = e.getComponent().getSize();
				getProperties().setProperty(MAINWINDOW_W_PROPERTY,
						String.valueOf(s.getWidth()));
				getProperties().setProperty(MAINWINDOW_H_PROPERTY,
						String.valueOf(s.getHeight()));
			}

		});
		// Creates the options dialog eagerly, with a listener that removes itself on its first
		// property change.
		valOptions.setProperties(this.getProcessorProperties());
		this.getDlgValidationOptions(
			new PropertyChangeListener() {
				
				@Override
				public void propertyChange(PropertyChangeEvent evt) {
					getDlgValidationOptions(null).removePropertyChangeListener(this);
				}
			});
		
		// Watches the selected Excel file and regenerates on save when enabled
		this.addPropertyChangeListener("excelURI", new PropertyChangeListener() {
			
			// Each URI change handled by this single listener instance replaces these two fields,
			// so only one watched directory and one monitor thread are tracked at a time.
			Thread monitorThread = null;
			WatchKey wk = null;
			
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				Object newVal = evt.getNewValue();
				// A new URI registers its parent directory for modification events and starts a
				// daemon thread; checkFileName always sets null before a new URI, so the else
				// branch below stops any earlier watcher first.
				if (newVal instanceof URI) {
					 Path excelPath = Paths.get((URI) newVal).toAbsolutePath();          
					 final Path excelDir = excelPath.getParent();

			        try {
			        	wk = excelDir.register(getWatchService(),
			                StandardWatchEventKinds.ENTRY_MODIFY);
			        	
			        	monitorThread = new Thread(new Runnable() {

							@Override
							public void run() {
							       boolean poll = true;
							       while (poll) {
							            try {
											// take() blocks until any key registered with the
											// shared service is signalled; an interrupt from the
											// stop branch ends the loop.
											WatchKey key = getWatchService().take();
											
											for (WatchEvent<?> event: key.pollEvents()) {
									            // OVERFLOW events carry no file name and are
									            // skipped.
									            if (event.kind() == StandardWatchEventKinds.OVERFLOW) {
									                continue;
									            }
									            
									            Path fileName = (Path) event.context();
									            Path newPath = excelDir.resolve(fileName);
									            // Reacts only to the chosen workbook, only while no
									            // generation runs and auto-generate is checked; the
									            // click is posted to the EDT because Swing
									            // components must be used there.
									            if (newPath.equals(excelPath) &&
									            	allowGeneration.get() &&
									            	getChckbxAutoGenerateOn().isSelected()) {
									            	
									            	SwingUtilities.invokeLater(new Runnable() {
														
														@Override
														public void run() {
															getBtnGenerate().doClick();
														}
													});
									            }
									        }
									        // reset() returns false once the key is cancelled or
									        // the directory is no longer accessible, which ends
									        // the loop.
									        poll = key.reset();
										} catch (InterruptedException e) {
											break;
										}

							        }
							}}, "MonitorExcelChanges");
			        	monitorThread.setDaemon(true);
			        	monitorThread.start();
			        	
			        } catch (IOException x) {
			            x.printStackTrace();
			        }            		
				} else if (wk != null && monitorThread != null) {
					monitorThread.interrupt();
					monitorThread = null;
					wk.cancel();
					wk = null;
				}
			}
		});
		
		/* 20 seconds of tooltip dismiss delay */
		ToolTipManager.sharedInstance().setDismissDelay(20000);
	}

	/**
	 * Installs the authenticator again and loads the formula-parameter configuration once the
	 * window is showing, so load errors can use the frame for their dialogs.
	 */
	private void afterGUIinitialize() {
		Authenticator.setDefault(getAuthenticator());
		this.getConfHandler();
	}

	@Override
	public JFrame getFrameForDialogs() {
		return this;
	}

	/**
	 * A dropped URI becomes the file name text and so starts a read; an existing handler is kept
	 * first in a combined handler so normal transfers on the component still work.
	 */
	private TransferHandler createHandler(TransferHandler existingHandler) {
		XBRLFilesTransferHandler fth = new XBRLFilesTransferHandler(
				new XBRLFilesTransferHandler.SupportDropURI() {

					@Override
					public void dropURI(URI u) {
						getJFileName().setText(
								URITools.URItoFileString(u.toString()));
					}
				});

		if (existingHandler != null) {

			MultipleTransferHandler mth = new MultipleTransferHandler();

			mth.addTransferHandler(existingHandler);
			mth.addTransferHandler(fth);
			return mth;
		}

		return fth;
	}

	/**
	 * This method initializes jContentPane
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane() {
		// The log fills the centre and the two bars sit on top.
		if (jContentPane == null) {
			jContentPane = new JPanel();
			jContentPane.setLayout(new BorderLayout());
			jContentPane.add(getLog(), java.awt.BorderLayout.CENTER);
			jContentPane.add(getJPanelBars(), java.awt.BorderLayout.NORTH);
		}
		return jContentPane;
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
			// Glue pushes the Help menu to the right end of the bar.
			jJMenuBar.add(Box.createHorizontalGlue());
			jJMenuBar.add(getHelpMenu());
		}
		return jJMenuBar;
	}

	/**
	 * This method initializes fileMenu
	 * 
	 * @return javax.swing.JMenu
	 */
	private JMenu getFileMenu() {
		if (fileMenu == null) {
			fileMenu = new JMenu();
			fileMenu.setText(Messages
					.getString("ExcelToXBRLTaxonomy.fileMenu.text")); //$NON-NLS-1$
			fileMenu.add(getFileOpenMenuItem());
			fileMenu.add(getFileExitMenuItem());
		}
		return fileMenu;
	}

	/**
	 * This method initializes helpMenu
	 * 
	 * @return javax.swing.JMenu
	 */
	private JMenu getHelpMenu() {
		if (helpMenu == null) {
			helpMenu = new JMenu();
			helpMenu.setText(Messages
					.getString("ExcelToXBRLTaxonomy.helpMenu.text")); //$NON-NLS-1$
			helpMenu.add(getAboutMenuItem());
			helpMenu.add(getLicenseMenuItem());
		}
		return helpMenu;
	}

	private JMenuItem getLicenseMenuItem() {
		if (jLicenseMenuItem == null) {
			jLicenseMenuItem = new JMenuItem(new LicenseAction(
					getFrameForDialogs(), test));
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
			exitMenuItem = new JMenuItem();
			exitMenuItem.setText(Messages
					.getString("ExcelToXBRLTaxonomy.exitMenuItem.text")); //$NON-NLS-1$
			exitMenuItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Exits immediately without the windowClosing listener, so unsaved window
					// state is not written by this item.
					System.exit(0);
				}
			});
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
			aboutMenuItem.setText(Messages
					.getString("ExcelToXBRLTaxonomy.aboutMenuItem.text")); //$NON-NLS-1$
			aboutMenuItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					JDialog aboutDialog = getAboutDialog();
					aboutDialog.pack();
					// The About dialog opens 20 pixels right of and below the frame's top-left
					// corner.
					Point loc = getFrameForDialogs().getLocation();
					loc.translate(20, 20);
					aboutDialog.setLocation(loc);
					aboutDialog.setVisible(true);
				}
			});
		}
		return aboutMenuItem;
	}

	private JMenu getOptionsMenu() {
		if (jOptionsMenu == null) {
			jOptionsMenu = new JMenu();
			jOptionsMenu.setText(Messages
					.getString("ExcelToXBRLTaxonomy.jOptionsMenu.text")); //$NON-NLS-1$
			jOptionsMenu.add(getProxyOptionsMenuItem());
			jOptionsMenu.add(getDTSOptionsMenuItem());
			jOptionsMenu.add(getDTSStorageOptionsMenuItem());
			jOptionsMenu.add(getMemoryOptionsMenuItem());
			jOptionsMenu.add(getBeepOnFinishMenuItem());
		}
		return jOptionsMenu;
	}

	/**
	 * This method initializes aboutDialog
	 * 
	 * @return javax.swing.JDialog
	 */
	private JDialog getAboutDialog() {
		if (aboutDialog == null) {
			aboutDialog = new AboutDialog(getFrameForDialogs(),
					"Taxonomy Builder",
					"XBRL API Version 20.26.1");
		}
		return aboutDialog;
	}

	/**
	 * Generate is enabled exactly when the file name is non-empty and a sheet is selected, unless
	 * a run is in progress.
	 */
	private void checkEnableGenerate() {
		if (bDisableCheckEnableGenerate)
			return;

		if (getJFileName().getText().length() > 0
				&& getJInstructionsSheet().getSelectedIndex() >= 0)
			getBtnGenerate().setEnabled(true);
		else
			getBtnGenerate().setEnabled(false);
	}

	/**
	 * Modifies and returns the map it is given: proxy settings are copied in as Strings and the
	 * authenticator object is stored under a URI key; since callers pass the live processor
	 * properties, these entries stay there afterwards.
	 */
	private Properties getNewDTSProperties(Properties processorProperties) {
		if (processorProperties == null)
			processorProperties = new Properties();

		for (Map.Entry pe : getProxyConfigurationManager()
				.getProxyProperties().entrySet()) {
			processorProperties.setProperty((String) pe.getKey(), (String) pe.getValue());
		}
		processorProperties.put("http://www.reportingstandard.com/properties/authenticator",
				getAuthenticator());
		return processorProperties;
	}

	/**
	 * @uml.property name="pxGUI"
	 */
	private ProxyGUIImplementor getProxyGUIImplementor() {
		if (pxGUI == null) {
			pxGUI = new ProxyGUIImplementor(getFrameForDialogs());
		}
		return pxGUI;
	}

	@Override
	public DlgProxySettings getDlgProxySettings() {
		return getProxyGUIImplementor().getDlgProxySettings();
	}

	@Override
	public ProxyConfigurationManager getProxyConfigurationManager() {
		return getProxyGUIImplementor().getProxyConfigurationManager();
	}

	@Override
	public Authenticator getAuthenticator() {
		return getProxyGUIImplementor().getAuthenticator();
	}

	private JMenuItem getProxyOptionsMenuItem() {
		if (proxySettingsMenuItem == null) {
			proxySettingsMenuItem = new JMenuItem(proxySettingsAction);
		}
		return proxySettingsMenuItem;
	}

	private JMenuItem getDTSOptionsMenuItem() {
		if (dtsOptionsMenuItem == null) {
			dtsOptionsMenuItem = new JMenuItem(dtsOptionsAction);
		}
		return dtsOptionsMenuItem;
	}

	private JMenuItem getDTSStorageOptionsMenuItem() {
		if (dtsStorageOptionsMenuItem == null) {
			dtsStorageOptionsMenuItem = new JMenuItem(dtsStorageOptionsAction);
		}
		return dtsStorageOptionsMenuItem;
	}

	/**
	 * From here on, the provider methods mostly return empty, null, false or fixed values; this
	 * window has no language, pane or color data of its own.
	 */
	@Override
	public Iterator<String> getLangs() {
		return EmptyIterator.newInstance();
	}

	public void setLangs(Collection<String> langs) {
		// Not used
	}

	public void showNewLangsAddedMessage() {
		// Not used
	}

	/**
	 * Fixed values 0 and 11 with no stored state; setEoyMonth ignores its argument.
	 */
	@Override
	public int getBoyMonth() {
		return 0;
	}

	public int getEoyMonth() {
		return 11;
	}

	@Override
	public void setEoyMonth(int eoyMonth) {
		// Not used
	}

	public int askUserNewEoyMonth() {
		return 11;
	}

	@Override
	public DTSContainer getDTS() {
		return null;
	}

	@Override
	public ConceptDataPanelInterface getConceptsPanel() {
		return null;
	}

	@Override
	public ConceptResourceInstanceListInterface getDTSPanel() {
		return null;
	}

	@Override
	public boolean isLabelsPaneVisible() {
		return false;
	}

	@Override
	public LabelsPaneInterface getLabelPane() {
		return null;
	}

	@Override
	public PresentationPane getPresentationPane() {
		return null;
	}

	@Override
	public CalculationPane getCalculationPane() {
		return null;
	}

	@Override
	public TabbedPane getSelectedPane() {
		return null;
	}

	@Override
	public boolean isDimensionsPaneVisible() {
		return false;
	}

	@Override
	public DimensionsPane getDimensionsPane() {
		return null;
	}

	@Override
	public SchemesProvider getSchemesProvider() {
		return null;
	}

	@Override
	public LabelsProviderUI getLabelsProvider() {
		return null;
	}

	/**
	 * @uml.property name="appProps"
	 */
	@Override
	public Properties getProperties() {
		return appProps;
	}

	@Override
	public ColorProvider getColorProvider() {
		return null;
	}

	@Override
	public boolean isReferencesPaneVisible() {
		return false;
	}

	@Override
	public ReferencesPane getReferencesPane() {
		return null;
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
		// Not used
	}

	@Override
	public boolean isTuplePaneVisible() {
		return false;
	}

	@Override
	public TuplePane getTuplePane() {
		return null;
	}

	@Override
	public boolean isUseGenericLabelsForRoles() {
		return false;
	}

	@Override
	public boolean isUseColorizedTaxonomies() {
		return false;
	}

	@Override
	public void setSelectedRole(XBRLRoleType roleType) {
		// not used
	}

	@Override
	public ColorProviderImplSerializable getPermanentColorProvider() {
		return null;
	}

	@Override
	public boolean isShowDefaultValues() {
		return false;
	}

	@Override
	public DlgOtherDTSOptions getDlgOtherDTSOptions() {
		return getOtherDTSOptionsImplementor().getDlgOtherDTSOptions();
	}

	@Override
	public boolean isAddRef2006Selected() {
		return getOtherDTSOptionsImplementor().isAddRef2006Selected();
	}

	@Override
	public void setAddRef2006Selected(boolean b) {
		getOtherDTSOptionsImplementor().setAddRef2006Selected(b);
	}

	/**
	 * Installs on the given DTS the resolver made by the configuration handler; the flag turns a
	 * nested call made during installation into a no-op.
	 */
	public void createAndRegisterFormulaParameterResolver(DTSContainer dts) {
		if (bCreatingFp)
			return;
		bCreatingFp = true;
		dts.installFormulaParameterResolver(this.getConfHandler()
				.getFormulaParameterResolver(this));
		bCreatingFp = false;
	}

	/**
	 * @return the confHandler
	 * @uml.property name="confHandler"
	 */
	private ConfigurationFileHandler getConfHandler() {
		// The configuration file sits in the per-user properties directory; load errors are shown
		// in a dialog, and a bad URL leaves the handler null so the next call retries.
		if (this.confHandler == null) {
			URL confURL = null;
			String confFileName = "fpParametersConfFile_Validation.xml";
			String userFileName = RSStaticAndUser
					.getUserPropertiesFileName(confFileName);

			try {
				confURL = new File(userFileName).toURI().toURL();

				// setup the configuration file handler
				this.confHandler = new ConfigurationFileHandler();
				this.confHandler.setURL(confURL);
				this.confHandler.load();
			} catch (ConfigurationFileHandlerException e) {
				ExceptionDialog.showMessage(e, ExceptionDialog
						.relativePosition(this.getFrameForDialogs()));
			} catch (MalformedURLException e) {
				ExceptionDialog.showMessage(e, ExceptionDialog
						.relativePosition(this.getFrameForDialogs()));
			}
		}
		return this.confHandler;
	}

	private MemoryOptionsMenuHelper getMemoryOptionsMenuItem() {
		if (memoryOptionsMenuHelper == null) {
			memoryOptionsMenuHelper = new MemoryOptionsMenuHelper(this);
		}
		return memoryOptionsMenuHelper;
	}

	/**
	 * The checkbox starts from the saved flag; toggling it updates bBeepOnFinish, which the
	 * worker's done method reads, and the property, which is written on the next save.
	 */
	private JMenuItem getBeepOnFinishMenuItem() {
		if (beepOnFinishMenuItem == null) {
			beepOnFinishMenuItem = new JCheckBoxMenuItem(Messages.getString("ExcelToXBRLTaxonomy.beepOnFinishMenuItem.text"));
			beepOnFinishMenuItem.setToolTipText(Messages.getString("ExcelToXBRLTaxonomy.beepOnFinishMenuItem.tooltip.text")); //$NON-NLS-1$
			bBeepOnFinish = Boolean.parseBoolean(getProperties().getProperty(
					BEEP_ON_FINISH_PROPERTY, "false"));
			beepOnFinishMenuItem.setSelected(bBeepOnFinish);
			beepOnFinishMenuItem.addItemListener(new ItemListener() {
				
				@Override
				public void itemStateChanged(ItemEvent e) {
					bBeepOnFinish = getBeepOnFinishMenuItem().isSelected();
					getProperties().setProperty(BEEP_ON_FINISH_PROPERTY, Boolean.toString(bBeepOnFinish));	
				}
			});		
		}
		return beepOnFinishMenuItem;
	}

	@Override
	public Action getCreateInstanceAction() {
		return null;
	}

	/**
	 * Build task run on the worker thread after the context exists. The flag makes a second,
	 * overlapping run log an error and return; otherwise the builder is reused or created, the
	 * context is reset, and generation runs with the flag restored in a finally block.
	 */
	private class ClsBuilderThread implements Runnable {

		@Override
		public void run() {
			Logger logger = LogManager
					.getLogger("com.elbeno.xbrl.instructions.taxonomyBuilder");
			try {
				if (!allowGeneration.compareAndSet(true, false)) {
					logger.error("Another process is reading the Excel, please wait and repeat again later");
					txb = null;
					gContext.reset();
					return;
				}
				try {
					String selSheet = getJInstructionsSheet().getSelectedItem()
							.toString();
					if (logger.isWarnEnabled())
						logger.warn(
								"Generating XBRL files from instructions on sheet {} started at {}",
								selSheet,
								TimeUtils.formatDateDefaultLocaleLong(new Date()));
					// txb is normally left by ClsReadExcel; after an earlier build it is null, and
					// a new builder is pointed at the URI stored in the context.
					if (txb == null) {
						txb = new TaxonomyBuilder();
						txb.setExcelURI(gContext.excelURI);
					}
					txb.setSheetInstructions(selSheet);
					gContext.reset();
					txb.generate(gContext);
					if (logger.isWarnEnabled())
						logger.warn(
								"Generating XBRL files from instructions on sheet {} - finished at {}",
								selSheet,
								TimeUtils.formatDateDefaultLocaleLong(new Date()));
				} finally {
					allowGeneration.compareAndSet(false, true);
				}

			} catch (TaxonomyBuilderException ex) {
				// Builder and other exceptions are logged at FATAL in the same format, so they
				// appear in the log panel rather than in dialogs.
				String docException = documentException(ex);
				Logger exLogger = LogManager
						.getLogger("com.elbeno.xbrl.instructions.taxonomyBuilder");
				exLogger.log(Level.FATAL, docException);
			} catch (Exception e) {
				String docException = documentException(e);
				Logger exLogger = LogManager
						.getLogger("com.elbeno.xbrl.instructions.taxonomyBuilder");
				exLogger.log(Level.FATAL, docException);
			}
			// Clearing the builder and resetting the context means the next Generate skips
			// re-reading the workbook but always creates a fresh builder.
			txb = null;
			gContext.reset();
		}

		/**
		 * Builds "Exception <class>" followed by the message and each cause's message on its own
		 * line; causes are walked only when the top message is non-null. Example: an IOException
		 * "a" caused by one with "b" gives "Exception java.io.IOException\na\nb".
		 */
		private String documentException(Exception ex) {
			StringBuilder exDocString = new StringBuilder("Exception ")
					.append(ex.getClass().getCanonicalName()).append("\n");
			String msg = ex.getLocalizedMessage();
			if (msg != null) {
				exDocString.append(msg);
				Throwable c = ex.getCause();
				while (c != null) {
					msg = c.getLocalizedMessage();
					if (msg != null) {
						exDocString.append("\n");
						exDocString.append(msg);
					}
					c = c.getCause();
				}
			}
			return exDocString.toString();
		}
	}

	/**
	 * Read task: clears txb and gContext, returns at once when excelURI is null, and otherwise
	 * builds a context from the workbook using the processor properties with proxy and
	 * authenticator added.
	 */
	private class ClsReadExcel implements Runnable {
		@Override
		public void run() {
			readExcel();
		}

		private void readExcel() {
			Logger logger = LogManager
					.getLogger("com.elbeno.xbrl.instructions.taxonomyBuilder");
			logger.warn("Reading excel");
			txb = null;
			gContext = null;
			if (excelURI == null)
				return;
			try {

				txb = new TaxonomyBuilder();
				txb.setExcelURI(excelURI);
				try {
					gContext = txb
							.getGenerationContext(getNewDTSProperties(ExcelToXBRLTaxonomy.this
									.getProcessorProperties()));
					// The lambda reads the gContext field when it runs on the EDT, not the value
					// it had when it was posted.
					SwingUtilities.invokeLater(() -> {
						updateSheetsCombo(gContext);
					});
				} catch (TaxonomyBuilderException ex) {
					txb = null;
					gContext = null;
					// On a read error the builder and context stay null, so the combo keeps its
					// old list and the next Generate queues another read.
					SwingUtilities.invokeLater(() -> {
						ExceptionDialog.showMessage(ex, ExceptionDialog
								.relativePosition(getFrameForDialogs()));
					});
				}
				logger.warn("Reading excel - done");
			} catch (LicenseVerificationException ex2) {
				// License failures skip the done message and stop the spinner before the dialog is
				// shown on the EDT.
				SwingUtilities.invokeLater(() -> {
					getRunBox().stop();
					LicenseErrorDialog licDialog = new LicenseErrorDialog(null, ex2,
							null);
					licDialog.setVisible(true);
				});
			}
		}
	}

	/**
	 * Options menu action: after OK, the dialog's options replace valOptions and the whole
	 * processor properties object, which is then mirrored into appProps and saved.
	 */
	private static class DtsOptionsAction extends AbstractAction {

		private static final long serialVersionUID = -8212455128253013163L;
		/**
		 * @uml.property name="app"
		 * @uml.associationEnd
		 */
		private ExcelToXBRLTaxonomy app = null;

		/**
		 * @param app
		 * @uml.property name="app"
		 */
		public DtsOptionsAction(ExcelToXBRLTaxonomy app) {
			super(Messages.getString("DtsOptionsAction.menu"));
			this.app = app;
			putValue(SHORT_DESCRIPTION, Messages.getString("DtsOptionsAction.tooltip"));
		}

		public void actionPerformed(ActionEvent t) {
			DlgProcessorsOptions dlg = this.app
					.getDlgValidationOptions(null);

			dlg.setVisible(true);

			int status = dlg.getStatus();
			if (status == JOptionPane.OK_OPTION) {
				app.valOptions = dlg.getOptions();
				app.processorProperties = app.valOptions.getProperties();
				app.processorPropertiesToProperties();
				app.saveProperties();
			}
		}
	}

	/**
	 * Storage options action: the dialog starts from the current processor properties; on OK the
	 * indent, XML declaration and encoding settings are written back under their URI keys,
	 * mirrored and saved.
	 */
	private static class DtsStorageOptionsAction extends AbstractAction {

		private static final long serialVersionUID = 3358829250659569715L;
		/**
		 * @uml.property name="app"
		 * @uml.associationEnd
		 */
		private ExcelToXBRLTaxonomy app = null;

		/**
		 * @uml.property name="app"
		 */
		public DtsStorageOptionsAction(ExcelToXBRLTaxonomy app) {
			super(Messages.getString("DtsStorageOptionsAction.menu"));
			this.app = app;
			putValue(SHORT_DESCRIPTION, Messages.getString("DtsStorageOptionsAction.tooltip"));
		}

		public void actionPerformed(ActionEvent t) {
			DlgStorageOptions dlg = this.app.getDlgStorageOptions();

			dlg.setDisableInstance();

			/*
			 * properties before dialog open
			 */
			dlg.setAbsoluteRelative(false);
			dlg.setFileExtension("xbrl");

			dlg.setStorageProperties(this.app.getProcessorProperties());

			dlg.setVisible(true);

			int status = dlg.getStatus();
			if (status == JOptionPane.OK_OPTION) {
				this.app.getProcessorProperties().setProperty(
						"http://www.reportingstandard.com/properties/serialization-output-indent",
						dlg.getIndent());
				this.app.getProcessorProperties().setProperty(
						"http://www.reportingstandard.com/properties/serialization-output-omit-xml-declaration",
						dlg.getOmitXMLDecl());
				this.app.getProcessorProperties().setProperty(
						"http://www.reportingstandard.com/properties/serialization-output-encoding",
						dlg.getXMLEncoding());
				this.app.processorPropertiesToProperties();
				this.app.saveProperties();
			}
		}
	}

	/**
	 * Splash callbacks: createInstance builds the window while the splash shows, and postProcess
	 * runs once it has been handed over.
	 */
	private static class SplashMethods implements Splash.SplashCallbacksMac {

		/**
		 * @uml.property name="args"
		 */
		private String[] args = null;

		/**
		 * @param args
		 * @uml.property name="args"
		 */
		public SplashMethods(String[] args) {
			this.args = args;
		}

		@Override
		public Component createInstance(Splash splash) {
			// Published before construction so the constructor can close the splash if the license
			// check fails.
			ExcelToXBRLTaxonomy.splash = splash;
			// A TCPopupEventQueue is pushed onto the system event queue before the window is
			// created.
			Toolkit.getDefaultToolkit().getSystemEventQueue()
					.push(new TCPopupEventQueue());

			try {
				// A license failure that survives the second check ends the process with status
				// -1.
				return new ExcelToXBRLTaxonomy().getFrameForDialogs();
			} catch (LicenseVerificationException ex) {
				System.exit(-1);
				return null;
			}
		}

		@Override
		public Image getImage() {
			return getApplicationImageStatic();
		}

		@Override
		public void postProcess(Component targetInstance) {
			splash = null;
		}

		@Override
		public String[] getArgs() {
			return args;
		}

		@Override
		public Image getDockImage() {
			return getApplicationDockImageStatic(applicationImageSVGResource);
		}
	}

	/**
	 * This method initializes chckbxAutoGenerateOn	
	 * 	
	 * @return javax.swing.JCheckBox	
	 */
	private JCheckBox getChckbxAutoGenerateOn() {
		// The state is saved at once under "AutoGenerateOnExcelSave"; the monitor thread reads
		// isSelected from its own thread before each automatic Generate.
		if (chckbxAutoGenerateOn == null) {
			chckbxAutoGenerateOn = new JCheckBox(Messages.getString("ExcelToXBRLTaxonomy.chckbxAutoGenerateOn.text")); //$NON-NLS-1$
			chckbxAutoGenerateOn.setToolTipText(Messages.getString("ExcelToXBRLTaxonomy.chckbxAutoGenerateOn.toolTipText")); //$NON-NLS-1$
			chckbxAutoGenerateOn.setSelected(Boolean.parseBoolean(getProperties().getProperty(
					"AutoGenerateOnExcelSave", "false")));
			chckbxAutoGenerateOn.addItemListener(new ItemListener() {
				
				@Override
				public void itemStateChanged(ItemEvent e) {
					getProperties().setProperty(
							"AutoGenerateOnExcelSave", 
							new Boolean(e.getStateChange()==ItemEvent.SELECTED).toString());
					saveProperties();
				}
			});
		}
		return chckbxAutoGenerateOn;
	}

	/**
	 * Shared by every registration; if creation fails the trace is printed and null is returned,
	 * and the next call tries again.
	 */
	private WatchService getWatchService() {
		if (wc == null) {
			try {
				wc = FileSystems.getDefault().newWatchService();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return wc;
	}

}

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
import com.elbeno.xbrl.gui.basic.AppContext;
import com.elbeno.xbrl.gui.interfaces.HasReceiveXBRLLoadingEvents;
import com.elbeno.xbrl.gui.interfaces.JLogPanelInterface;
import com.elbeno.xbrl.manage.DatabaseManagerBase;
import com.elbeno.xbrl.om.instance.XBRLFact;
import com.elbeno.xbrl.om.instance.XBRLFactNumeric;
import com.elbeno.xbrl.om.instance.XBRLUnit;
import com.elbeno.xbrl.uitools.DatabaseDocumentExplorer;
import com.elbeno.xbrl.util.GeneralIterable;
import com.elbeno.xbrl.util.LoadDTSInThread;
import com.rs.xbrl.common.gui.IconsHandler;
import com.rs.xbrl.common.gui.TabbedPane;
import com.rs.xbrl.common.gui.jung.XMLFragmentBackgroundColorTransformer;
import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;
import javax.swing.Box;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.xml.namespace.QName;
import com.elbeno.xbrl.mapper.source.CSVDataSource;
import com.elbeno.xbrl.mapper.source.ExcelDataSource;
import com.elbeno.xbrl.mapper.source.MapeableDataSource;
import com.elbeno.xbrl.om.XBRLDocument;
import com.elbeno.xbrl.store.StoreXBRLThread;
import com.elbeno.xbrl.util.URITools;
import com.rs.xbrl.common.gui.IXBRLViewPanel;
import com.rs.xbrl.common.gui.exportviewsettings.ExportVisualConfigurationToLinkbaseAction;
import java.awt.FileDialog;
import java.awt.event.ActionListener;
import java.io.File;
import javax.swing.JOptionPane;
import com.elbeno.xbrl.gui.basic.ExceptionDialog;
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
import com.elbeno.xbrl.om.errors.XBRLSerializationException;
import com.elbeno.xbrl.om.instance.XBRLContext;
import com.elbeno.xbrl.om.instance.XBRLPeriod;
import com.elbeno.xbrl.uitools.DTSLoadingBar;
import com.elbeno.xbrl.util.EmptyCollection;
import com.rs.xbrl.common.gui.LabelsPaneInterface;
import com.rs.xbrl.mapper.gui.MapperFileDataDialog;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import com.elbeno.xbrl.dts.InstanceExplorer;
import com.rs.xbrl.common.gui.ColorProviderImpl;
import com.rs.xbrl.common.gui.DlgOtherDTSOptions;
import com.rs.xbrl.common.gui.balloons.AppBalloonManager;
import javax.swing.JSeparator;
import com.rs.xbrl.common.gui.batch.BatchProcessorAction;
import com.elbeno.xbrl.om.errors.DTSDiscoveryException;
import com.elbeno.xbrl.om.errors.XBRLDuplicateException;
import com.elbeno.xbrl.om.errors.XBRLInconsistentDTSException;
import com.elbeno.xbrl.om.errors.XBRLValidationException;
import com.elbeno.xbrl.om.exLinks.GenericLinkbase;
import com.elbeno.xbrl.om.exLinks.XBRLLinkbase;
import com.elbeno.xbrl.om.exLinks.XBRLRelationship;
import com.elbeno.xbrl.om.exLinks.XBRLResource;
import com.elbeno.xbrl.om.instance.XBRLEntity;
import com.elbeno.xbrl.om.instance.XBRLFactNonNumeric;
import com.elbeno.xbrl.om.instance.XBRLFactTuple;
import com.elbeno.xbrl.om.instance.XBRLFactsList;
import com.elbeno.xbrl.om.instance.XBRLNumber;
import com.elbeno.xbrl.om.taxonomy.XBRLArcroleType;
import com.elbeno.xbrl.om.taxonomy.XBRLItem;
import com.elbeno.xbrl.om.taxonomy.XBRLTaxonomy;
import com.elbeno.xbrl.om.taxonomy.XBRLTuple;
import com.elbeno.xbrl.om.taxonomy.XMLElementDefinition;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Vector;
import net.sf.saxon.om.NamespaceBinding;
import net.sf.saxon.value.StringValue;
import com.elbeno.xbrl.mapper.source.WebFormDataSource;
import com.elbeno.xbrl.om.xhtml.HTMLDocumentImpl;
import com.elbeno.xbrl.om.xhtml.elements.ElemBody;
import com.elbeno.xbrl.om.xhtml.elements.ElemForm;
import com.elbeno.xbrl.om.xhtml.elements.ElemInput;
import com.elbeno.xbrl.om.xhtml.elements.ElemLabel;
import com.elbeno.xbrl.om.xhtml.elements.ElemP;
import com.elbeno.xbrl.om.xhtml.elements.ElemTable;
import com.elbeno.xbrl.om.xhtml.elements.ElemTbody;
import com.elbeno.xbrl.om.xhtml.elements.ElemTd;
import com.elbeno.xbrl.om.xhtml.elements.ElemTr;
import com.rs.xbrl.common.gui.jung.SvgImage;
import java.awt.Font;
import javax.swing.ImageIcon;
import com.elbeno.xbrl.uitools.ComposeDTS;
import com.rs.xbrl.common.gui.LicenseAction;
import javax.swing.JDialog;
import com.elbeno.xbrl.uitools.RSStaticGUITools;
import com.elbeno.xbrl.util.RSStaticAndUser;
import com.rs.xbrl.common.gui.XBRLFactDimensionalSpaceViewerInterface;
import com.rs.xbrl.common.gui.parameterResolvers.ConfigurationFileHandlerException;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.net.Authenticator;
import java.net.MalformedURLException;
import java.net.URL;
import com.elbeno.xbrl.dts.MemberVisibilityService;
import com.elbeno.xbrl.dts.SchemesProvider;
import com.elbeno.xbrl.gui.basic.MainWindowTools;
import com.elbeno.xbrl.store.StorageEvent;
import com.elbeno.xbrl.uitools.catalog.DlgRemoteCatalog;
import com.rs.xbrl.common.gui.balloons.AppBalloon;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Point;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.Transferable;
import java.net.UnknownHostException;
import java.nio.file.Paths;
import javax.swing.Action;
import javax.swing.ToolTipManager;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.type.SchemaException;
import org.xml.sax.SAXParseException;
import com.elbeno.xbrl.gui.interfaces.HasErrorsHandler;
import com.elbeno.xbrl.mapper.MapEngine;
import com.elbeno.xbrl.om.XMLDocumentImpl;
import com.elbeno.xbrl.om.errors.XBRLAssertionResult;
import com.elbeno.xbrl.om.errors.XBRLInconsistency;
import com.elbeno.xbrl.om.errors.XBRLInitializationException;
import com.elbeno.xbrl.om.rstable.RSTableProcessor;
import com.elbeno.xbrl.om.table.definition.XBRLTable;
import com.elbeno.xbrl.tools.excel.ExcelRSWorkbook;
import com.elbeno.xbrl.uitools.SplashBase;
import com.elbeno.xbrl.util.LastDirectoryManager;
import com.elbeno.xbrl.util.TimeUtils;
import com.rs.xbrl.common.gui.FormViewPanel;
import com.rs.xbrl.common.gui.InstancePaneDataProvider;
import com.rs.xbrl.common.gui.LabelsProviderLucene;
import com.rs.xbrl.common.gui.LabelsProviderUI;
import com.rs.xbrl.common.gui.ListFact;
import com.rs.xbrl.common.gui.export.ExportCommon;
import java.net.URISyntaxException;
import java.nio.file.Files;
import org.apache.poi.EncryptedDocumentException;
import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import com.elbeno.xbrl.uitools.TCPopupEventQueue;
import java.awt.EventQueue;
import java.awt.Toolkit;
import javax.swing.WindowConstants;
import com.elbeno.xbrl.om.instance.XBRLFactItem;

// Main window
/**
 * Main class of editor
 *
 * <p>
 * Main window of the XBRL editor. It builds the File menu and its Export and Database submenus
 * lazily, and implements the data-provider interfaces that the shared actions and panes call back
 * into.
 *
 * <p>
 * This class manages the main application window
 *
 * <p>
 * Main window of the taxonomy GUI. It implements the provider interfaces itself, so panes, dialogs
 * and actions all receive this object as their data source. Panes and menu items are created
 * lazily by their getters and cached in fields.
 *
 * <p>
 *   This application XBRLize taxonomies into a tree or list like structure
 *
 * <p>
 * Main GUI application. For several provider interfaces it returns itself, as getErrorsHandler()
 * and getInstancePanedataProvider() do. It also holds the command-line batch mapper.
 *
 * <p>
 * The GUI Application model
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
	 * Tracks one bound property of a component and mirrors its newest value into the read-only XML
	 * editor below the concept details: an XMLFragment is shown indented through
	 * XMLTools.indentXML, and any other value, null included, empties the editor.
	 */
	public class StoreLastSelectedElement implements PropertyChangeListener {
		private Object newValue = null;

		/**
		 * Registration happens in the constructor, so creating the object is all it takes to start
		 * following the named property of c.
		 */
		public StoreLastSelectedElement(Component c, String property) {
			c.addPropertyChangeListener(property, this);
		}

		/**
		 * The value is stored before it is displayed, so resendValue reports what is currently on
		 * screen.
		 */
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
		 * Returns the last value received, or null before the first event; the editor is not
		 * touched here.
		 */
		public Object resendValue() {
			return newValue;
		}
	}

	/** logger */
	private static final Logger log = LogManager.getLogger(XBRLizer.class);

	/**
	 * Menu action that opens the memory statistics dialog; its menu item is added to Options only
	 * when the debug property is true.
	 */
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
			// The dialog is created once by getDlgMemoryStatistics and reused; update() refreshes
			// its figures before each showing.
			DlgShowMemoryStatistics dlg = parent.getDlgMemoryStatistics();
			dlg.update();
			dlg.setVisible(true);
		}
	}

	/**
	 * Prints the selected main tab; the Print menu item built from this action is enabled by
	 * updateFilePrint and disableOrEnable.
	 */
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
			// false means stopEditing rather than cancelEditing, so a cell being edited in the
			// report pane is committed first and appears in the printout.
			parent.cancelOrStopEdition(false);
			parent.getSelectedPane().print();
		}
	}

	/** The application name. */
	private static final String appName = Messages.getString("XBRLizer.appName"); //$NON-NLS-1$

	/** The short application name */
	private static final String appNameShort = Messages.getString("XBRLizer.appNameShort"); //$NON-NLS-1$

	/* Actions */
	private OpenDTSAction openDTSActionInstance = new OpenDTSAction(this);
	/**
	 * These actions are built while the fields initialize, before the constructor body runs;
	 * NewInstanceAction and OpenDTSAction register their DTSSet and InstanceSet listeners on this
	 * window at that moment, so they hear every later change.
	 */
	private NewInstanceAction newInstanceActionInstance = new NewInstanceAction(this);
	private MemoryStatisticsAction memoryStatisticsAction = new MemoryStatisticsAction(this);
	private OtherDTSOptionsAction otherDTSOptionsAction = new OtherDTSOptionsAction(this);
	private ProxySettingsAction proxySettingsAction = new ProxySettingsAction(this);
	private NewInstanceFromTemplate newInstanceFromTemplateAction = new NewInstanceFromTemplate(this);
	private PrintAction printAction = new PrintAction(this);
	private NumericFactOptionsAction numericFactOptionsAction = new NumericFactOptionsAction(this, null);

	private static final long serialVersionUID = 3476723578L;

	/** The jJMenuBar property. */
	private JMenuBar jJMenuBar = null;
	/**
	 * Holds the fixed items plus the recent-file entries that mruToGUI inserts between the
	 * database submenu and Exit.
	 */
	private JMenu jFileMenu = null;
	/** The jExtraMenu property. */
	private JMenu jExtrafeaturesMenu = null;
	private JMenu jMenuTableActionsProcessor = null;// @jve:decl-index=0:visual-constraint="20,307"
	/**
	 * The enable and disable items share tableActionsMenuItemButtonGroup; choosing one fires
	 * TableManagerEvent with true or false as the new value.
	 */
	private JCheckBoxMenuItem jMenuEnableTableActionsProcessor = null;
	private JCheckBoxMenuItem jMenuDisableTableActionsProcessor = null;
	private JMenu jExportToMenu = null;
	private JMenuItem jDeduplicateMenu = null;
	/**
	 * The Excel and CSV driver items share cbg; getHasAddMapDataSource checks only the CSV item,
	 * so Excel is the fallback.
	 */
	private JCheckBoxMenuItem jExportToExcelMenu = null;
	private JPanel jContentPane = null;
	private JCheckBoxMenuItem jExportToCSVMenu = null;
	private JMenuItem jExportIXBRLHTML = null;
	/**
	 * Keeps the Excel and CSV export driver items mutually exclusive; Excel starts selected.
	 */
	private ButtonGroup cbg = new ButtonGroup();
	/**
	 * Upper right tab set with the nine taxonomy and report panes; its change listener updates the
	 * pane being brought forward.
	 */
	private JTabbedPaneIconsLeft jTabbedPane = null;
	/**
	 * The current DTS Container (with all the taxonomy, or instance, etc.
	 * loaded).
	 *
	 * Unique XBRL Entry Point in an XBRL Document
	 */
	private DTSContainer dts = null;
	private JMenu jOptionsMenu = null;
	/**
	 * Check item whose changes go through setEnableExperimental.
	 */
	private JCheckBoxMenuItem jMenuShowEnableExperimental = null;
	/**
	 * Created lazily by getJLogPanel at the level held in logLevel; the loader thread writes to
	 * its handler and the bottom Log tab shows it.
	 */
	private JLogPanel JDTSLoadingLogPanel = null;
	private PresentationPane presentationPane = null;
	private LabelsPane labelPane = null;
	/**
	 * Hashtable rejects null keys and null values. Every entry in these maps needs a real tree
	 * path or node and a real menu.
	 *
	 * A cache of the presentation popup menus by tree path.
	 */
	private Hashtable<TreePath, JPopupMenu> jhtPresentationPopupMenu = null;
	/**
	 * The menu items in the "Build from &gt;" of the presentation explorer.
	 */
	private Hashtable<XBRLTreeNode, JMenuItem> jhtBuildFormMenuItem = null;
	/**
	 * The menu items in the "Build XForm from &gt;" of the presentation
	 * explorer.
	 *
	 * Caches one menu item per tree node so repeated requests return the same item with a single
	 * listener; Hashtable rejects a null node.
	 */
	private Hashtable<XBRLTreeNode, JMenuItem> jhtBuildXFormMenuItem = null;
	/**
	 * The menu items in the "Build XML Instance from &gt;" of the presentation
	 * explorer.
	 */
	private Hashtable<XBRLTreeNode, JMenuItem> jhtBuildInstanceMenuItem = null;
	/**
	 * Calculation tab, built lazily with the shared labels provider.
	 */
	private CalculationPane calculationPane = null;
	/** JSplitPane include two others. It is the container for all the application */
	private JSplitPane jSplitPane = null;
	/** JSplitPane that includes the treeview representing the items in the XBRL,
	 *  and the bottom panel allowing you to see details about a concept.
	 */
	private JSplitPane jSplitPane1 = null;
	/**
	 * Right side of the main split: the main tabs on top, the bottom tab set (log, validation,
	 * history, fact HTML, fact properties, search) below.
	 */
	private JSplitPane jSplitPane2 = null;
	/** Pane to show details of a Concept in a generic pane */
	private ConceptDataPanel itemPane = null;
	/** Menu item "exit" */
	private JMenuItem jFileExitMenuItem = null;
	/** Component showing the content of a XBRL entry point or DTS */
	private MainPaneList dtsPanel = null;
	private DimensionsPane dimensionsPane = null;
	private ReferencesPane referencesPane = null;
	private TuplePane tuplePane = null;
	/**
	 * Changed only through setEnableExperimental, which fires ENABLE_EXPERIMENTAL; the extra
	 * features menu and the XForm popup item follow it.
	 */
	private boolean enableExperimental = false;
	/**
	 * Read from the debug property; when true, getOptionsMenu appends the memory statistics item.
	 */
	private boolean debug = false;
	private JMenuItem jLangsMenuItem = null;

	/**
	 * The same literal is passed to setPropertiesFileName in the constructor.
	 */
	private final static String propertiesFileName = "XBRLizer.properties";

	/**
	 * Upper bound on the number of entries in the most-recent-files list.
	 *
	 * Upper bound on the recent-files list; addMRUToVectorAndGUI trims to it.
	 */
	private int maxMRU = 8;
	/**
	 * Separate monitor object named for vMRU.
	 *
	 * Guards each update of the recent-files list together with the menu rebuild that follows it.
	 */
	private Object LCK_vMRU = new Object();

	/**
	 * Transient, so Java serialization leaves this list null in a deserialized copy. The same
	 * holds for closeSteps and exportIllustrated.
	 *
	 * Most recently used file entries, listed in the File menu above Exit. The list is transient,
	 * so it is not serialized with the frame.
	 */
	private transient LinkedList<MostRecentFileMenuEntry> vMRU = new LinkedList<MostRecentFileMenuEntry>();
	private JMenuItem jLabelsMenuItem = null;
	/**
	 * True while recent-file items are in the File menu; disableOrEnable walks the recent range
	 * only then.
	 */
	private boolean bFileMenuContainsMRU = false;
	/**
	 * Enabled state given to newly built recent-file items; disableOrEnable sets it to true only
	 * while opening is allowed and no DTS is loaded.
	 */
	private boolean bNewMRUEnabled = true;
	/**
	 * Starts true here, but propertiesToStoragePreferences uses false as its default for a missing
	 * key.
	 */
	private boolean bSaveAbsoluteRelativeUserPreference = true;
	/**
	 * Close item; its listener runs closeSteps directly or hands it to the save prompt.
	 */
	private JMenuItem jCloseMenuItem = null;
	private JMenu jHelpMenu = null;
	private JWikiMenu jWikiMenu = null;
	private JMenuItem jAboutMenuItem = null;
	private AboutDialog aboutDialog;
	private JMenuItem jOpenMultiDTSMenuItem = null;
	/**
	 * Built from newInstanceActionInstance, so its enabled state follows that action.
	 */
	private JMenuItem jNewInstanceMenuItem = null;
	private JMenuItem jNewInstanceFromTemplateMenuItem = null;
	private InstanceDocumentPane instancePane = null;
	private JMenuItem jSaveReportMenuItem = null;
	private JMenuItem jSaveAsReportMenuItem = null;

	// default column width in pixels
	private int defaultCellWidth = 120;
	// Keys for configurationHandler
	private static final String MAINSPLIT_DIVIDERLOCATION_PROPERTY = "MainSplit.dividerlocation";
	private static final String SPLIT1_DIVIDERLOCATION_PROPERTY = "split1.dividerlocation";
	private static final String SPLIT2_DIVIDERLOCATION_PROPERTY = "split2.dividerlocation";
	private static final String DOWNSPLIT_DIVIDERLOCATION_PROPERTY = "split3.dividerlocation";
	/**
	 * Key for the frame's extended state stored as an integer; initialize restores it and a window
	 * state listener rewrites it.
	 */
	private static final String WINDOW_STATE_PROPERTY = "WindowState";
	private static final String MAINWINDOW_X_PROPERTY = "MainWndX";
	private static final String MAINWINDOW_Y_PROPERTY = "MainWndY";
	private static final String MAINWINDOW_W_PROPERTY = "MainWndW";
	private static final String MAINWINDOW_H_PROPERTY = "MainWndH";
	/**
	 * Prefix marking processor options inside the application properties;
	 * propertiesToProcessorProperties strips it and processorPropertiesToProperties adds it back.
	 */
	private final String PROCESSOR_PROPERTY_PREFIX = "xbrlprocessor.";

	/**
	 * Log level in effect until another is chosen, ERROR by default.
	 *
	 * The default of ERROR matches the ERROR item being the one ticked when the log menu is first
	 * built.
	 */
	private Level logLevel = Level.ERROR;

	private JMenu logMenu = null;
	/**
	 * logAll and logSevere act as a pair of radio items without a button group: each item's
	 * listener deselects the other when it becomes selected.
	 */
	private JCheckBoxMenuItem logAll = null;
	private JCheckBoxMenuItem logSevere = null;
	private JTabbedPaneIconsLeft jTabbedPaneBottom = null;
	private JMenuItem endOfYearMenuItem = null;
	private JMenuItem batchProcessorOptionsMenuItem = null;
	private JMenuItem validationMenuItem = null;
	private JMenu validationModeMenu = null;
	/**
	 * The manual and automatic validation mode items exclude each other through their item
	 * listeners; isAutomaticValidationMode reads the automatic one.
	 */
	private JCheckBoxMenuItem validationModeManualMenuItem = null;
	private JCheckBoxMenuItem validationModeAutomaticMenuItem = null;
	/**
	 * Report supplied through setExtraErrorsReport and merged with validationReport when the
	 * validation tab is refreshed; reset on close, on DTS change and when validation starts.
	 */
	private XBRLValidationReport extraValidationReport = null;
	/**
	 * Set by setExtraErrorsReport when a different extra report arrives; it forces the next
	 * showErrors call to refresh the panel even if the main report is unchanged, and is cleared
	 * there.
	 */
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
	/**
	 * Starts true, and the honorNegated property also defaults to true when read.
	 */
	private boolean bHonorNegatedLabels = true;
	private boolean bUseGenericLabelsForRoles = true;
	/**
	 * Changed only by setDatesHaveTimeZone; datesHaveTimeZone exposes it to the date options
	 * interface.
	 */
	private boolean bDatesHaveTimeZone = false;
	private JMenuItem jChangeDTSMenuItem = null;
	private JMenuItem jAddDataFromInstanceMenuItem = null;
	/**
	 * Export submenu, enabled while a report is loaded.
	 */
	private JMenuFileExport exportMenu = null;
	private ExportExcelAsFormulasMenuItem exportDynamicMenuItem = null;
	private JMenuItem printMenuItem = null;
	private JMenuItem jNewMapperEngineMenuItem = null;
	private JMenuItem guiOptionsMenuItem = null;
	private DlgShowMemoryStatistics dlgMemoryStatistics = null;
	private JMenuItem memoryStatisticsMenuItem = null;
	private JMenuItem otherDTSOptionsMenuItem = null;
	/**
	 * When true, switching to the report, presentation or calculation tab passes visibleRole to
	 * that pane, so the three open on the same role.
	 */
	private boolean bSyncRoles = true;
	private boolean bUseColorizedTaxonomies = false;
	/**
	 * Indicator for showing all dimensions, part of the user gui preferences.
	 */
	private boolean bShowAllDimensions = false;
	private boolean bShowDefaultValues = true;
	/**
	 * Written inverted into the DTS property that removes namespace declarations: false here means
	 * declarations are removed from shown XML.
	 */
	private boolean bShowNamespaceDeclarations = false;
	/**
	 * Loaded once by getConfHandler after the window opens; it supplies the formula parameter
	 * resolver and is handed to the validation options dialog.
	 */
	private ConfigurationFileHandler confHandler = null;
	/**
	 * Last role reported through setSelectedRole; the tab listener reads it back when role sync is
	 * on.
	 */
	private XBRLRoleType visibleRole = null;
	private DTSPane dtsPane = null;
	private JMenuItem jLicenseMenuItem = null;
	private ColorProviderImplSerializable colorProvider2 = null;
	/**
	 * Delegate for the other-DTS options; isAddRef2006Selected and the matching property reader
	 * and writer forward to it.
	 */
	private HasOtherDTSOptionsGUI otherDTSOptionsGUIImplementor = new OtherDTSOptionsGUIImplementor(this);
	private JMenu jDbMenu = null;
	private JMenuItem dbsettingsMenuItem = null;
	private JMenuItem jDbSaveMenuItem = null;
	private DlgConfirmDocumentURL dlgConfirmDocumentUrl = null;
	private JMenuItem jDbBulkLoadMenuItem = null;
	private DlgRssToDatabaseManager dlgRssToDatabaseManager = null;
	/**
	 * Re-entry guard for createAndRegisterFormulaParameterResolver, so installing a resolver that
	 * triggers the same call does not recurse.
	 */
	private boolean bCreatingFp = false;
	/**
	 * Current validation options; getDTSProperties copies their properties first, so processor
	 * properties applied afterwards override them.
	 */
	private ValidationOptionsData valOptions = new ValidationOptionsData();
	/**
	 * getDTSProperties blocks on this until the validation options dialog fires ValidationOptions
	 * and calls setInitialized.
	 */
	private ValidationOptionsSync valOptionsSync = new ValidationOptionsSync();

	/**
	 * Help page descriptor handed to the wiki menu, with this window as its frame.
	 */
	private JWikiDelegate.JWikiData WIKI_XBRLIZER_MAIN_WINDOW_PAGE = new JWikiDelegate.JWikiData("XBRLizer_main_window", //$NON-NLS-1$
			(HasFrame) this);
	private TablePane tablePane = null;
	/**
	 * Object with configuration properties for the processors.
	 */
	private Properties processorProperties = new Properties();
	/**
	 * Last value given to disableOrEnable; a null argument repeats it, and the open prompts in
	 * checkDTSIsOpenAskToOpen and checkInstanceIsOpenAskToOpen stay silent while it is false.
	 */
	private boolean diableOrEnableLastAction = false;
	/** Bottom panel containing the XML source for a given concept */
	private JSplitPane pnlBottom = null;
	/** Text viewer showing the XML source for a concept */
	private XMLTextEditor xmlEditor = null;
	/** "Simple JavaBean Listener to store XML fragments selected in the tree" */
	private StoreLastSelectedElement xmlEditorRefireEvents = null;
	/** Scroll pane for XMLViewer */
	private JScrollPane xmlEditorPane = null;
	/**
	 * Includes the leading dot, e.g. "report" + ".xbrl".
	 *
	 * Stored with a leading dot. The storage dialog strips the dot for editing and normalises the
	 * value again on save.
	 *
	 * The default report extension is ".xbrl".
	 */
	private String preferredReportExtension = ".xbrl";
	/**
	 * Set while InstanceDocumentPane is being constructed, so nested calls to
	 * getInstanceDocumentPane return null instead of building a second pane.
	 */
	private boolean bInitializingInstancePane = false;
	private DlgLanguages languagesDialog = null;

	private XBRLLargeTextField largeTextField = null;
	/**
	 * At most one of the two viewers is kept; getXBRLFactDimensionalSpaceEditor clears and drops
	 * the other when the xdt-version processor property changes the choice.
	 */
	private XBRLFactDimensionalSpaceViewer2006 factDimensionalSpaceEditor2006 = null;
	private XBRLFactDimensionalSpaceViewer2009 factDimensionalSpaceEditor2009 = null;
	private JPanel historyPanel = null;
	/**
	 * Created on first request with the DTS loaded at that moment and registered as an
	 * InstanceExplorer listener.
	 */
	private TypedDimensionsDomainController typedDimensionsDomainController = null;
	private JTextPane textPane = null;
	private JMenuItem mnu_generateIllustrated;
	private JMenuItem jExportToLinkbaseMenuItem = null;
	/**
	 * Group for the table actions enable and disable items, created on first use.
	 */
	private ButtonGroup tableActionsMenuItemButtonGroup = null;

	private DlgDuplicates dlgDuplicates = null;
	private ReportVisibleTypes reportVisibleTypes = null;
	@SuppressWarnings("unused")
	private JMenuItem numericFactOptionsMenuItem = null;

	/**
	 * Check item bound to AutoSumAction; its initial state comes from
	 * AutoSumAction.checkAppAutoSum.
	 */
	private JCheckBoxMenuItem autoCalculationMenuItem = null;
	/**
	 * Steps run when closing, in this order. Errors are cleared first, then the DTS and both
	 * validation reports are reset. validateXBRL runs last, so it sees no DTS and no stale extra
	 * report. extraValidationReportSet is reset together with extraValidationReport so the two
	 * stay consistent.
	 *
	 * Shared by the Close menu item and the exit hooks. Validation runs last so that it sees the
	 * DTS already cleared and all three report fields reset.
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
	 * Resource name handed to SplashMethods; initialize loads the window icons from the same name.
	 */
	private static String applicationImageSVGResource = "xbrlizerIcon.svg";
	/**
	 * Set by SplashMethods.createInstance just before the constructor runs, so a failed license
	 * check there can dispose the splash; postProcess clears it.
	 */
	private static Splash splash = null;
	private JMenuItem jSaveTableViewModel = null;
	private JCheckBoxMenuItem jShowTableCellDetailsInTooltip = null;
	private JCheckBoxMenuItem jShowEmptyCellDetails = null;
	private JCheckBoxMenuItem jShowRSTableErrors = null;
	/**
	 * Search menu plus its search box components; its components are reset on each DTSSet event.
	 */
	private SearchMenu searchMenu = null;
	/**
	 * License check for the EDIT feature. verify may throw LicenseVerificationException. The
	 * message string is passed to the verifier along with the feature name.
	 *
	 * The license check behind the License menu item verifies the "EDIT" feature, with the message
	 * to show when it is not supported.
	 *
	 * Checks the "EDIT" feature. The same object is passed to LicenseErrorDialog so the dialog can
	 * run the check again itself.
	 */
	private LicenseErrorDialog.LicenseCheck test = new LicenseErrorDialog.LicenseCheck() {
		@Override
		public boolean verify() throws LicenseVerificationException {
			return Platform.getVerifier().verifyFeature("EDIT", Messages.getString("XBRLizer.FeatureNotSupported"));
		}

	};
	/**
	 * Created by getAutoSumAction and shared with the auto-calculation check item.
	 */
	private AutoSumAction autoSumAction = null;
	private transient ExportIllustratedMenuItem exportIllustrated = null;

	/**
	 * Stores the report being edited. When the instance belongs to another container than dts, the
	 * work is passed to setDTS, which sets dts first and calls back here so this method then takes
	 * the second branch. A null instance keeps the current container in buf, so clearing the
	 * report never clears the DTS.
	 */
	@Override
	public void setInstance(XBRLInstance instance) {
		// buf is the container the instance needs: a null instance gives buf == dts and goes
		// straight to the else branch.
		DTSContainer buf = instance != null ? instance.getContainer() : dts;
		if (dts != buf) {
			setDTS(buf, instance);
			// The report shown is the instance's own, else the container's, else nothing.
			showErrors(instance != null ? instance.getValidationReport()
					: buf != null ? buf.getValidationReport() : null);
		} else {
			XBRLInstance oldInstance = this.instance;
			this.instance = instance;

			// An instance with no contexts is handed to solveEmptyInstance and dropped when that
			// returns null; otherwise the company request dialog adds the contexts it considers
			// missing and is cleared for its next use.
			if (this.instance != null)
				if (this.instance.getInstanceRootNode().getNumberOfContexts() == 0) {
					if (solveEmptyInstance(this.instance) == null)
						this.instance = null;
				} else {
					DlgRequestCompaniesInterface dlg = getDlgRequestCompanies(this.instance.getContainer());
					dlg.addMissingContexts(this.instance);
					dlg.clear();
				}

			// Fires only when the reference changes and at least one side is non-null, so setting
			// null over null or the same instance again stays silent.
			if (this.instance != null || oldInstance != null)
				if (this.instance != oldInstance) {
					firePropertyChange("InstanceSet", oldInstance, this.instance);
				}
		}
	}

	/**
	 * Explore the document for monetary units (iso4217) and calls the
	 * UnitConverter to ask the user to the change.
	 */
	private void exploreMonetaryUnits() {
		// The default unit comes from getDefaultUnit when there is no instance or no ISO 4217
		// measure; otherwise the unit converter is asked first and, if it returns false, the most
		// used measure wins. Example: measures EUR, EUR, USD give counts EUR=2 and USD=1, so EUR
		// becomes defaultUnit.
		XBRLInstance instance = getXBRLInstance();
		if (instance == null) {
			defaultUnit = getDefaultUnit();
		} else {
			Map<QName, Integer> map = new HashMap<>(); // tally of usage instances
			for (XBRLFact fact : GeneralIterable.asIterator(instance
					.getInstanceRootNode().iterator())) {
				// Nil numeric facts are skipped; numerator and denominator measures are both
				// counted, so a fact in EUR per USD adds one to each.
				if (fact instanceof XBRLFactNumeric && !fact.isNil()) {
					XBRLUnit unit = ((XBRLFactNumeric) fact).getUnit();
					for (QName name : unit.getNumerator()) {
						addUnit(map, name);
					}
					for (QName name : unit.getDenominator()) {
						addUnit(map, name);
					}
				}
			}
			if (map.size() == 0) {
				defaultUnit = getDefaultUnit();
			} else {
				if (!getUnitConverter().exploreUnits(getXBRLInstance(),
						getDefaultUnit())) {
					// Choose the most frequently used unit that is found
					Map.Entry<QName, Integer> bestUnit = null;
					// Strict greater-than keeps the first of equal counts in HashMap iteration
					// order, which is unspecified, so a tie has no fixed winner.
					for (Map.Entry<QName, Integer> entry : map.entrySet()) {
						if (bestUnit == null
								|| entry.getValue() > bestUnit.getValue()) {
							bestUnit = entry;
						}
					}
					if (bestUnit != null) {
						defaultUnit = bestUnit.getKey();
					}
				}
			}
		}
	}

	/**
	 * Tally the new unit against existing unit usages.
	 * @param map map of current usages
	 * @param name new usage
	 */
	private void addUnit(Map<QName, Integer> map, QName name) {
		// Measures outside the ISO 4217 namespace are not counted.
		if ("http://www.xbrl.org/2003/iso4217".equals(name.getNamespaceURI())) {
			// putIfAbsent returns the old count: null on the first sighting, which leaves 1
			// stored; later sightings store the old count plus one.
			Integer xx = map.putIfAbsent(name, 1);
			if (xx != null) {
				map.put(name, xx + 1);
			}
		}
	}

    /**
     * A LicenseVerificationException is read as the feature being absent, so a load still starts
     * with the flag false instead of failing.
     */
    private boolean getUserLicenseHasFeature(String featureName) {
        try {
            return Platform.getVerifier().verifyFeature(featureName, "User has no access to that default");
        } catch (LicenseVerificationException e) {
            return false;
        }
    }

	/**
	 * Load the DTS for the fileName in a Thread.
	 *
	 * @param oHrefs
	 *            the list of "href" that are taxonomies.
	 * @param oDTSName
	 *            the display name, or null to use the default display name
	 * @param oMessageTarget
	 *            the target for the loading events
	 * @param loadProperties properties passed to the load method
	 */
	private void loadURLs(URI[] oHrefs, String oDTSName, HasReceiveXBRLLoadingEvents oMessageTarget, Properties loadProperties) {
		// Prepare
		JLogPanelInterface oLogPanel = getJLogPanel();
		// The shared log panel is emptied so it shows only messages from this load.
		oLogPanel.resetLog();
		// getNewDTSProperties adds defaults into the given object itself when it is not null, so
		// the caller's Properties also gain the proxy, authenticator and cache keys.
		loadProperties = getNewDTSProperties(loadProperties);
		// The display name travels in the properties; the loading receivers read it back from
		// loadThread.getProperties() and pass it to setName.
		if ( oDTSName != null ) {
			loadProperties.setProperty("com.elbeno.xbrl.properties.dts_name_property", oDTSName);
		}
		showErrors(null); // clear out errors

		// Prepare to load
		disableOpen();
	    bRegisterDTSEventsGate = true;  // set gate, all listeners created while loading a DTS will be cleared by the DTS during clear
		// The feature checks catch their own license errors, so the LicenseVerificationException
		// handled below can only come from the LoadDTSInThread constructor; the load itself runs
		// later on the new thread.
		try {
			// Setup the threaded loader
            LoadDTSInThread loadDTSInThread = new LoadDTSInThread(oHrefs
                            , getUserLicenseHasFeature("XBRL21")
                            , getUserLicenseHasFeature("XDT")
						    , false
						    , false
						    , oLogPanel.getLogHandler()
						    , oLogPanel.getLevel()
						    , getLoadingBar()
						    , this
						    , oMessageTarget
						    , loadProperties
						    , getDTS()
						    );

			// Load the DTS
			Thread xThread = new Thread(loadDTSInThread, "LoadingDTS");
			// A daemon thread does not keep the JVM alive, so exiting is not held up by a load in
			// progress.
			xThread.setDaemon(true);
			xThread.start();
		} catch (LicenseVerificationException ex) {
			new LicenseErrorDialog(getFrameForDialogs(), ex, null).setVisible(true);
		} finally {
	        // The gate closes again as soon as the thread has started; preCreateDTS and
	        // postCreateDTS open and close the same flag around DTS creation itself.
	        bRegisterDTSEventsGate = false;
		}
	}

	/**
	 * Create new loading properties, with defaults added
	 * @param oProperties old props or <code>null</code>
	 * @return newProps
	 */
	private Properties getNewDTSProperties(Properties oProperties) {
		// A null argument yields a fresh object; otherwise the caller's own Properties is changed
		// and returned.
		if (oProperties == null) oProperties = new Properties();
		// With the add-2006-reference option chosen, a flag property tells the loader to add that
		// reference schema to the DTS.
		if (XBRLizer.this.isAddRef2006Selected()) {
			// Use the 2006-02-27 Ref XSD to load the DTS
			oProperties.setProperty("http://www.reportingstandard.com/properties/always_add_ref_2006_02_27_schema_to_DTS", "true");
		}

	    // inherit proxy
        for (Map.Entry ee : getProxyConfigurationManager().getProxyProperties().entrySet()) {
            oProperties.setProperty((String) ee.getKey(), (String) ee.getValue());
        }
		// put rather than setProperty: the authenticator is an object value, which
		// Properties.getProperty reports as null, so readers must fetch it with get.
		oProperties.put("http://www.reportingstandard.com/properties/authenticator", getAuthenticator());
		// The store cache is switched on for every load made with these properties.
		oProperties.setProperty("http://www.reportingstandard.com/properties/dts-store-cache-enable", "true");
		return oProperties;
	}

	/** @see PresentationPaneDataProvider#cancelOrStopEdition(boolean) */
	@Override
	public void cancelOrStopEdition(final boolean cancel) {
		// Editing is touched only on the event dispatch thread; from another thread the caller
		// waits through invokeAndWait. An interruption or an exception inside is swallowed, so the
		// caller continues as if the edit had ended.
		if (SwingUtilities.isEventDispatchThread()) {
			cancelEditingInSwingThread(cancel);
		} else { // do on GUI event thread
		    try {
                SwingUtilities.invokeAndWait(() -> cancelEditingInSwingThread(cancel));
            } catch (InterruptedException | InvocationTargetException e) {
                // do nothing
            }
		}
	}

	/**
	 * @see PresentationPaneDataProvider#cancelOrStopEdition(boolean)
	 * Only used in Swing thread
	 *
	 * @param cancel cancel or stop edition
	 */
	private void cancelEditingInSwingThread(boolean cancel) {
		// getInstanceDocumentPane returns null while the pane is still being constructed, hence
		// the null check.
		InstanceDocumentPane instancePane = getInstanceDocumentPane();
		if (instancePane != null && instancePane.isEditing()) {
			// cancel discards the edited value; stop commits it to the report.
			if (cancel) {
				instancePane.cancelEditing();
			}
			else {
				instancePane.stopEditing();
			}
		}
	}

	@Override
	public void clearDTS() {
		// Goes through setDTS, so DTSSet fires with null and the listening menu items disable
		// themselves.
		setDTS(null, null);
	}

	/**
	 * Clear the current instance, ignoring any failure.
	 */
	private void clearInstanceLogErrors() {
		// Any Throwable from clear() is logged at info level and ignored, so a DTS switch goes on
		// even when the old report cannot be cleaned.
		if (getXBRLInstance() != null) {
			try {
				// Uses the field directly after the null check made through getXBRLInstance.
				instance.clear();
			} catch (Throwable x) {
				log.info("dirty cleanup of instance");
			}
		}
	}

	// Impl
	private synchronized void setDTS(DTSContainer oDTS, XBRLInstance oInstance) {
		// synchronized, so two loads finishing close together perform their switches one after the
		// other.
		getLoadingBar().setMessage(Messages.getString("XBRLizer.preparingGUI"), Messages.getString("XBRLizer.processMayTakeAWhile")); //$NON-NLS-1$ $NON-NLS-2$
		// With an instance given, its container replaces oDTS, keeping dts and the instance
		// consistent; the edit cancel that follows discards a pending cell edit rather than
		// writing it into a report about to be replaced.
		if (oInstance != null) {
			oDTS = oInstance.getContainer();
		}

		/*
		 * Empty existing, prepare for change
		 */
		cancelOrStopEdition(true);
		DTSContainer oldContainer = dts;
		// Cleanup runs only when switching away from a real container; setting the same container
		// again skips it.
		if ( oldContainer != oDTS && oldContainer != null) {
			try {
				getLoadingBar().setMessage(Messages.getString("XBRLizer.cleanupPreviousDTS"),
						Messages.getString("XBRLizer.cleanupPreviousDTSToolTip"));
				clearInstanceLogErrors();
				// dts is nulled before setInstance(null), so setInstance computes buf == dts ==
				// null, takes its plain branch and fires InstanceSet instead of calling back into
				// setDTS.
				dts = null; // stop all processing
				setInstance(null); // stop instance processing
				extraValidationReport = null;
				extraValidationReportSet = false;
				// Panes are refreshed while dts is null, emptying them before the new container
				// appears.
				updatePanes();  // clear all panels for the end effect
				showErrors(null); // clear the error node

				// release the previous DTS in the background
				SwingWorker<Void, Void> sw = new SwingWorker<Void, Void>() {
				    @Override
				    protected Void doInBackground() throws Exception {
				        try {
                            oldContainer.clear(); // stop the previous DTS processing & release hooks
                        } catch (Throwable x) {
                            log.info("dirty cleanup of dts");
                        }
				        return null;
				    }
				};
				// The old container is cleared on a SwingWorker background thread so a large DTS
				// does not freeze the window; failures there are only logged.
				sw.execute();
			} catch (Throwable x) {
				XMLTools.noopThrowableIgnored(x);
			}
		}
		
		/*
		 * Reset caches
		 */
		if (oldContainer != oDTS) {
			xdtInfosetConsumer = null; // Create again all the XDT caches against the new DTS 
			xdtProc = null; // Create again all the XDT caches against the new DTS 
			// The popup and build-menu caches are keyed by tree paths and nodes of the old DTS, so
			// they are emptied and dropped; their getters recreate them on demand.
			if (jhtPresentationPopupMenu != null) {
				jhtPresentationPopupMenu.clear();
			}
			jhtPresentationPopupMenu = null;
			if (jhtBuildFormMenuItem != null) {
				jhtBuildFormMenuItem.clear();
			}
			jhtBuildFormMenuItem = null;
			if (jhtBuildInstanceMenuItem != null) {
				jhtBuildInstanceMenuItem.clear();
			}
			jhtBuildInstanceMenuItem = null;
			if (jhtBuildXFormMenuItem != null) {
				jhtBuildXFormMenuItem.clear();
			}
			jhtBuildXFormMenuItem = null;
		}

		/*
		 * Set DTS
		 */
		getLoadingBar().setMessage(Messages.getString("XBRLizer.preparingGUI"), Messages.getString("XBRLizer.processMayTakeAWhile")); //$NON-NLS-1$ $NON-NLS-2$
		// dts is assigned before DTSSet fires, so listeners that call getDTS see the new
		// container.
		dts = oDTS;
		// DTSSet goes out first and setInstance then fires InstanceSet, so listeners of the second
		// event already find the new DTS.
		firePropertyChange("DTSSet", oldContainer, oDTS);
		// Static helpers keep their own reference to the current container for icons and
		// background colors.
		IconsHandler.setDTS(oDTS);
		XMLFragmentBackgroundColorTransformer.setDTS(oDTS);
		
		/*
		 * Set the instance
		 */
		setInstance(oInstance);
		
		// Captured for the lambda. The last GUI step runs at once on the event thread, otherwise
		// it is queued with invokeLater and setDTS returns without waiting for it.
		final DTSContainer container = oDTS;
		/*
		 * GUI
		 */
		if ( SwingUtilities.isEventDispatchThread() ) {
			setDTSLastPartInSwingThread(container);
		}
		else {
			SwingUtilities.invokeLater( () -> setDTSLastPartInSwingThread(container));
		}
	}
	
	/**
	 * set DTS for all components
	 * @param container DTS container or <code>null</code>
	 */
	private void setDTSLastPartInSwingThread(DTSContainer container) {
		// Runs after DTSSet: panes are updated, Close, New instance and Change DTS follow whether
		// a container is present, and the title is rebuilt.
		updatePanes();
		getFileCloseMenuItem().setEnabled(container != null);
		newInstanceActionInstance.setEnabled(container != null);
		getFileChangeDTSMenuItem().setEnabled(container != null);
		updateTitle(appName, appNameShort);
	}

	/* (non-Javadoc)
	 * @see com.rs.xbrl.common.gui.GuiApplication#updatePanesInSwingThread()
	 */
	@Override
	protected void updatePanesInSwingThread() {
		// Update the DTS panel
		getDTSPanel().update();
		// Update Search
		initSearch();
		// Search results are emptied by initSearch before the search menu refreshes for the new
		// state.
		getSearchMenu().update();
		// Update the XBRLFact Dim space editor
		getXBRLFactDimensionalSpaceEditor().update();
		// Update the history
		updateHistoryTextPane();
		// Components of the main tab set that are TabbedPane instances are refreshed; anything
		// else is left alone.
		for (Component xx : getTabbedPane().getComponents()) {
			if (xx instanceof TabbedPane) {
				((TabbedPane) xx).refresh();
			}
		}
	}
	
	/**
	 * Update the fact history text area.
	 */
	private void updateHistoryTextPane() {
		// Shows the change history of the fact selected in the report pane as HTML text, and
		// empties the pane when there is no DTS, no report pane or no selected fact.
		if (getDTS() != null) {
			InstanceDocumentPane editor = getInstanceDocumentPane();
			XBRLFact select = null;
			if (editor != null) {
				select = editor.getSelectedFact();
			}
			// instanceof also rejects a null selection.
			if (select instanceof XBRLFact) {
				getHistoryTextPane().setText(select.getHistoryAsString());
			} else {
				getHistoryTextPane().setText(null);
			}
		} else {
			getHistoryTextPane().setText(null);
		}
	}

	/** @see com.elbeno.xbrl.gui.interfaces.HasEnableDisableOpenMenus#enableOpen() */
	public void enableOpen() {
		// Both methods forward to disableOrEnable, which records the choice for later calls with
		// null.
		disableOrEnable(true);
	}

	/** @see com.elbeno.xbrl.gui.interfaces.HasEnableDisableOpenMenus#disableOpen() */
	public void disableOpen() {
		disableOrEnable(false);
	}

	/**
	 * Return true if the license for using a Mapper has been found
	 *
	 * @return Boolean
	 */
	private boolean userHasMap() {
		// The MAP feature string is parsed as a boolean, so only "true" in any letter case enables
		// mapping. On a license error the two mapping items get an explanatory tooltip and false
		// is returned.
		boolean is_map_enabled = false;
		try {
			is_map_enabled = Boolean.parseBoolean(Platform.getVerifier().getFeature("MAP"));
		} catch (LicenseVerificationException e) {
			getFileNewInstanceFromTemplate().setToolTipText(
					"The supplied license file does not permit the use of this feature!");
			getFileSaveAsTemplateMapperEngineMenuItem().setToolTipText(
					"The supplied license file does not permit the use of this feature!");
		}
		return is_map_enabled;
	}

	/** Enable or disable the file menu items that depend on the current state.
	 * @param enable enable, or <code>null</code> to repeat the last action
	 */
	@Override
	protected void disableOrEnable(Boolean enable) {
		// null means the same as last time; mruToGUI calls it that way after rebuilding the recent
		// list.
		if ( enable == null ) {
			enable = diableOrEnableLastAction;
		}
		diableOrEnableLastAction = enable;

		// State flags are computed once per call; the items below are set from them.
		boolean bDTS = getDTS() != null;
		boolean bInstance = getXBRLInstance() != null;
		boolean bErrors = hasErrors();
		// The template item just below needs the MAP feature with no DTS and no report loaded, and
		// is set whatever enable is.
		Boolean bMap = userHasMap();

		// Enable
		getFileNewInstanceFromTemplate().setEnabled(enable && bMap && !bInstance && !bDTS);
		DatabaseDocumentExplorer dbe = getDatabaseDocumentExplorer(null);
		// Database actions need the license, an explorer whose settings were read from file, and a
		// database that answers.
		boolean bDatabase = getUserHasDatabaseLicense() && dbe != null
				&& dbe.getStatus().equals(
						DatabaseManagerBase.DatabaseConfigurationInformationStatus.PROPERTIES_READ_FROM_FILE)
				&& dbe.getDbUtil().isDatabaseAvailable();
		// Bulk load and dynamic export are set from bDatabase first; the branch below then
		// overrides dynamic export with the report condition.
		getBulkLoadMenuItem().setEnabled(bDatabase);
		getFileExportDynamicMenuItem().setEnabled(bDatabase);

		// When enabling, items follow the state: Open only without a DTS, and print, export and
		// the mapping template only with a report.
		if (enable) {
			getFileOpenDTSMenuItem().setEnabled(!bDTS);
			getFileCloseMenuItem().setEnabled(bDTS || bErrors); // close works to remove errors
			getFilePrintMenuItem().setEnabled(bInstance);
			getFileExportMenu().setEnabled(bInstance);
			getFileExportDynamicMenuItem().setEnabled(bInstance && bDatabase);
			getFileSaveAsTemplateMapperEngineMenuItem().setEnabled(bMap && bInstance);
			getFileSaveToDbMenuItem().setEnabled(bDatabase && bInstance);
			getOptionsChangeCompanyIdentifierMenuItem().setEnabled(bInstance);

		} else {
			// Disabling also switches off Change DTS, Save and Add data, which the enabling branch
			// leaves to their DTSSet and InstanceSet listeners.
			getFileCloseMenuItem().setEnabled(false);
			getFilePrintMenuItem().setEnabled(false);
			getFileExportMenu().setEnabled(false);
			getFileExportDynamicMenuItem().setEnabled(false);
			getFileOpenDTSMenuItem().setEnabled(false);
			getFileSaveAsTemplateMapperEngineMenuItem().setEnabled(false);
			getFileSaveToDbMenuItem().setEnabled(false);
			getOptionsChangeCompanyIdentifierMenuItem().setEnabled(false);
			getFileChangeDTSMenuItem().setEnabled(false);
			getFileSaveReportMenuItem().setEnabled(false);
			getFileAddDataFromInstanceMenuItem().setEnabled(false);

		}

		// New instance only when !DTS
		bNewMRUEnabled = enable && !bDTS;
		// Without recent items there is nothing more to switch.
		if (!bFileMenuContainsMRU) {
			return;
		}
		// The recent entries are the menu items between the two positions from getMenuPos, both
		// inclusive; the loop also stops at the menu's component count.
		int[] menus = getMenuPos(); // get location in the menu
		for (int x = menus[0]; x <= menus[1]; x++) {
			if (x >= getFileMenu().getMenuComponentCount()) {
				break;
			}
			Component y = getFileMenu().getMenuComponent(x);
			if (y instanceof JMenuItem) {
				JMenuItem item = (JMenuItem) y;
				// Recent entries can be opened only while opening is allowed and no DTS is loaded.
				item.setEnabled(enable && !bDTS);
			}
		}
	}

	/**
	 * Disable the file and options menus.
	 */
	public void disableSaveCloseExit() {
		// Disables the whole File and Options menus, Exit included; enableSaveCloseExit turns both
		// back on.
		getFileMenu().setEnabled(false);
		getOptionsMenu().setEnabled(false);
	}

	/**
	 * Enable the file and options menus.
	 */
	public void enableSaveCloseExit() {
		getFileMenu().setEnabled(true);
		getOptionsMenu().setEnabled(true);
	}


	/*
	 * Get the positions where to place the most recently used menu items
	 */
	private int[] getMenuPos() {
		// Returns the first and last index of the recent-file items, with last equal to first
		// minus one when there are none. With the layout from getFileMenu the database submenu
		// sits at 17, so first is 19; with two entries at 19 and 20, a separator at 21 and Exit at
		// 22, last is 22 - 2 = 20.
		int[] iPos = new int[2];
		int iComponentCount = getFileMenu().getMenuComponentCount();

		iPos[0] = 0;
		// find the db menu in the file menu
		for (int x = 0; x < iComponentCount; x++) {
			Component cc = getFileMenu().getMenuComponent(x);
			if (cc == getDBMenu()) {
				// Two past the submenu skips the separator that follows it.
				iPos[0] = x + 2; // start 2 past the db menu
				break;
			}

		}
		iPos[1] = iPos[0] - 1; // default: no items
		// The search starts one past the first slot, so with an empty list, where Exit sits right
		// at the first slot, last stays at first minus one.
		for (int x = iPos[0] + 1; x < iComponentCount; x++) { // find the "Exit" item
			// starting from the start position
			Component cc = getFileMenu().getMenuComponent(x);
			if (cc == getFileExitMenuItem()) {
				// Two before Exit skips the separator that closes the list.
				iPos[1] = x - 2; // end 2 before the "Exit" item
			}
		}
		return iPos;
	}

	private JMenuBar getJJMenuBar() {
		// Built once; menus are added left to right in this order.
		if (jJMenuBar == null) {
			jJMenuBar = new JMenuBar();
			jJMenuBar.add(getFileMenu());
			jJMenuBar.add(getOptionsMenu());
			jJMenuBar.add(getExtraFeaturesMenu());
			// added filler first to help put search box right justified
			jJMenuBar.add(Box.createHorizontalGlue());
			// The search menu and its search box components are separate entries of the bar.
			jJMenuBar.add(getSearchMenu());
			jJMenuBar.add(getSearchMenu().getSearchMenuComponents());
			jJMenuBar.add(getWikiMenu());
			jJMenuBar.add(getHelpMenu());
			// show the extra features menu only with experimental features enabled
			addPropertyChangeListener("ENABLE_EXPERIMENTAL", event -> getExtraFeaturesMenu().setVisible((Boolean) event.getNewValue()));
			addCancelEditListeners(jJMenuBar);
		}
		return jJMenuBar;
	}

	private SearchMenu getSearchMenu() {
		if (searchMenu == null) {
			searchMenu = new SearchMenu(this, this);
			// The reset listener is attached only when the AppContext application is a HasSetDTS;
			// the constructor sets this window as that application before menus are built.
			Object xx = AppContext.getApplication();
			if ( xx instanceof HasSetDTS ) {
				((HasSetDTS) xx).addPropertyChangeListener("DTSSet", event -> searchMenu.getSearchMenuComponents().reset());
			}
		}
		return searchMenu;
	}

	/**
	 * Built once and hidden; getJJMenuBar shows or hides it on ENABLE_EXPERIMENTAL.
	 */
	private JMenu getExtraFeaturesMenu() {
		if (jExtrafeaturesMenu == null) {
			jExtrafeaturesMenu = new JMenu(Messages.getString("XBRLizer.jExtraMenu.text"));
			jExtrafeaturesMenu.add(getExtraExportVisualConfigurationToLinkbaseMenuItem());
			jExtrafeaturesMenu.add(getExtraSaveTableViewModel());
			jExtrafeaturesMenu.add(getExtraShowTableCellDetailsInTooltip());
			jExtrafeaturesMenu.add(getExtraShowEmptyCellDetails());
			jExtrafeaturesMenu.add(getExtraEnableRSTableErrors());
			jExtrafeaturesMenu.add(getExtraExportToMenu());
			jExtrafeaturesMenu.add(getExportIXBRLHtmlMenuItem());
			jExtrafeaturesMenu.add(getExtraEnableDisableTableActionsMenuItem());
			// hidden until experimental features are enabled
			jExtrafeaturesMenu.setVisible(false);
		}
		return jExtrafeaturesMenu;
	}

	/**
	 * This method initializes jMenuTableActionsProcessor
	 * 
	 * @return javax.swing.JMenu
	 */
	private JMenu getExtraEnableDisableTableActionsMenuItem() {
		// Submenu holding the enable and disable table actions items.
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
		// Created once and shared by both items, so selecting one deselects the other.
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
			// The disable item starts unselected, while the enable item starts selected.
			jMenuDisableTableActionsProcessor.setSelected(false);
			// Re-selects this item and fires TableManagerEvent with false; a boolean change is
			// delivered only when old and new values differ, as here.
			jMenuDisableTableActionsProcessor.addActionListener(event -> {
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
			// Clears the disable item and fires TableManagerEvent with true as the new value.
			jMenuEnableTableActionsProcessor.addActionListener(event -> {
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
			// Starts from the current report and then follows InstanceSet; the listener fetches
			// this same cached item.
			jDeduplicateMenu.setEnabled(getXBRLInstance() != null);
			addPropertyChangeListener("InstanceSet", event -> getDeduplicateMenuItem().setEnabled(event.getNewValue() != null));

			jDeduplicateMenu.addActionListener(event -> {
				DlgDuplicates dlgDuplicates = getDlgDuplicates();
				try {
					dlgDuplicates.setInstance(getXBRLInstance());
					dlgDuplicates.setVisible(true);
					// Status 0 means the user confirmed; the chosen duplicate facts are removed
					// from the report and validation runs again.
					if (dlgDuplicates.getStatus() == 0) {
						getXBRLInstance().getInstanceRootNode().remove(dlgDuplicates.getToRemoveFacts());
						validateXBRL();
					}
				} finally {
					// The dialog is cleared in finally, also when removal throws.
					dlgDuplicates.clear();
				}
			});
		}
		return jDeduplicateMenu;
	}

	private DlgDuplicates getDlgDuplicates() {
		if (dlgDuplicates == null) {
			// Created once with the dialog frame and reused for each run.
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
			// The Excel driver is listed first and starts selected.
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
			// Disabled until some component fires IXBRLVIEWENABLEDEVENT on this window.
			jExportIXBRLHTML.setEnabled(false);
			addPropertyChangeListener("IXBRLVIEWENABLEDEVENT", new PropertyChangeListener() {
				@Override
				public void propertyChange(java.beans.PropertyChangeEvent e) {
					Object newValue = e.getNewValue();
					boolean value;
					if (newValue instanceof Boolean) {
						value = ((Boolean) newValue).booleanValue();
					} else {
						// Non-Boolean values are read through toString, so the string "true" in
						// any letter case also enables the item.
						value = Boolean.parseBoolean(newValue.toString());
					}
					jExportIXBRLHTML.setEnabled(value);
				}
			});
			jExportIXBRLHTML.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// instanceof also rejects null, so without a report the click does nothing.
					XBRLDocument document = getXBRLInstance();
					if (document instanceof XBRLInstance) {
						XBRLInstance inst = (XBRLInstance) document;
						String extension = ".xhtml";
						URI defaultName, documentURI = inst.getDocumentURI();
						// An unsaved report suggests "report" in the working directory.
						if (documentURI == null) {
							documentURI = new File("report").toURI();
						}
						defaultName = URITools.removeExtension(documentURI);
						FileDialog fd;

						fd = new FileDialog(XBRLizer.this, Messages.getString("XBRLizer.FileSaveTemplateDialog.searchFileOpenTitle"), //$NON-NLS-1$
								FileDialog.SAVE);

						// Only file URIs can give the dialog a folder; other schemes keep just the
						// file name.
						if (defaultName.getScheme().equals("file")) { //$NON-NLS-1$
							fd.setDirectory(new File(defaultName).getParent());
						} else {
							defaultName = new File(URITools.getFileName(defaultName)).toURI();
						}
						String defaultStr = defaultName.getPath();
						if (defaultStr != null) {
							// The name is cut after the last '/' and before the last dot past
							// position 0: a path "/data/q1" gives "q1" and the suggested file
							// "q1.xhtml"; a name like ".x" keeps its dot.
							defaultStr = defaultStr.substring(defaultStr.lastIndexOf('/') + 1);
							int idx = defaultStr.lastIndexOf('.');
							if (idx > 0) {
								defaultStr = defaultStr.substring(0, idx);
							}
							fd.setFile(defaultStr + extension);
						}

						fd.setVisible(true);
						String s;
						if ((s = fd.getFile()) != null) {
							// Folder and file name are joined as the dialog returns them.
							s = fd.getDirectory() + s;
							// view mode 8 is the inline XBRL view
							IXBRLViewPanel viewModePanel = (IXBRLViewPanel) getInstanceDocumentPane().getViewModePanel(8);
							// The inline view panel writes its current content to the chosen path.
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
		// CSV driver item, unselected at start.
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
			jExportToExcelMenu = new JCheckBoxMenuItem("Excel", true);
			cbg.add(jExportToExcelMenu);
		}
		return jExportToExcelMenu;
	}

	@Override
	public MapeableDataSource getHasAddMapDataSource(URI defaultFile) {
		MapeableDataSource mds;
		// CSV is used only when its item has been built and is selected; otherwise Excel, also
		// before the extra menu exists. Either source gets defaultFile as its configuration file.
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
			// The action supplies the behavior; text and tooltip are replaced from the message
			// bundle, and enabling follows InstanceSet.
			jExportToLinkbaseMenuItem = new JMenuItem(new ExportVisualConfigurationToLinkbaseAction(this));
			jExportToLinkbaseMenuItem.setToolTipText(Messages.getString("XBRLizer.jExportToLinkbaseMenuItem.toolTipText"));
			jExportToLinkbaseMenuItem.setText(Messages.getString("XBRLizer.jExportToLinkbaseMenuItem.text"));
			jExportToLinkbaseMenuItem.setEnabled(getXBRLInstance() != null);
			addPropertyChangeListener("InstanceSet", event -> getExtraExportVisualConfigurationToLinkbaseMenuItem().setEnabled(event.getNewValue() != null));
		}
		return jExportToLinkbaseMenuItem;
	}

	/**
	 * Callers that change or walk the list lock LCK_vMRU first, as removeMRU,
	 * addMRUToVectorAndGUI, mruToProperties and propertiesToMRU do.
	 */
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
			// The field is assigned before items are added, so the nested getFileMenu calls from
			// mruToGUI and getMenuPos reach this partly built menu instead of recursing.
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
			// The database submenu is the anchor getMenuPos searches for; the separator after it
			// precedes the recent entries.
			jFileMenu.add(getDBMenu());
			jFileMenu.addSeparator();

			// Adding MRU menu entries
			mruToGUI();

			// Exit goes last, after mruToGUI placed any recent entries; getMenuPos measures the
			// recent range from the database submenu to this item, so both anchors must stay in
			// place.
			jFileMenu.add(getFileExitMenuItem());
		}
		return jFileMenu;
	}

	private JMenu getDBMenu() {
		// Database submenu with settings, save, dynamic export and bulk load.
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
			// Starts disabled; disableOrEnable turns it on only when the database is licensed and
			// reachable.
			jDbBulkLoadMenuItem.setEnabled(false);
			// Without the database license no listener is attached, so the item does nothing even
			// if enabled.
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
			// The explorer is bound once, when the dialog is first created.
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
			// Initial state only; later it follows disableOrEnable and the InstanceSet listener in
			// initialize.
			jDbSaveMenuItem.setEnabled(getXBRLInstance() != null && getUserHasDatabaseLicense() && isDatabaseConnected());

			jDbSaveMenuItem.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// Commits a pending edit so the stored document contains it.
					cancelOrStopEdition(false);
					DlgConfirmDocumentURL dlgConfirmDocumentURL = getDlgConfirmDocumentURL();
					dlgConfirmDocumentURL.setDocument(getXBRLInstance());
					dlgConfirmDocumentURL.setVisible(true);
					if (dlgConfirmDocumentURL.getStatus() == JOptionPane.OK_OPTION) {
						try {
							// Storing runs on its own thread, with this window passed for the
							// three callback roles the thread takes.
							StoreXBRLThread saveThread = new StoreXBRLThread(//
									dlgConfirmDocumentURL.getDocumentURI().toString(), //
									new XBRLDocument[] { getXBRLInstance() }, //
									getDatabaseDocumentExplorer(null).getSession(), //
									XBRLizer.this, //
									XBRLizer.this, //
									XBRLizer.this, //
									getDatabaseDocumentExplorer(null).getDbUtil(), true);
							Thread st = new Thread(saveThread, "StoreControlledThread");

							// The listener is added before start, so documentStoredEvent receives
							// the result however fast the thread ends.
							saveThread.addStorageEventListener(XBRLizer.this);
							st.start();
						} catch (Exception ex) {
							// Only failures while preparing the thread land here; storage failures
							// arrive later through documentStoredEvent.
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
			// Enabled and wired only when the database feature is licensed.
			dbsettingsMenuItem.setEnabled(getUserHasDatabaseLicense());
			if (getUserHasDatabaseLicense()) {
				dbsettingsMenuItem.addActionListener(new java.awt.event.ActionListener() {
					@Override
					public void actionPerformed(java.awt.event.ActionEvent e) {
						DatabaseDocumentExplorer dbExp = getDatabaseDocumentExplorer(null);
						// The explorer can be null, in which case the click does nothing.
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
			// Boolean.valueOf gives false for null or any text other than "true" in any letter
			// case, and a license error also gives false.
			return Boolean.valueOf(Platform.getVerifier().getFeature("DATABASE"));
		} catch (LicenseVerificationException e) {
			return false;
		}
	}

	private JMenu getFileExportMenu() {
		if (exportMenu == null) {
			// The export submenu builds its own items and gets this window as its data source.
			exportMenu = new JMenuFileExport(this);
		}
		return exportMenu;
	}

	private boolean isDatabaseConnected() {
		DatabaseDocumentExplorer dbExp = getDatabaseDocumentExplorer(null);
		if (dbExp == null) {
			return false;
		}
		// Connected means the settings were read from file and the database answers.
		return dbExp.getStatus().equals(DatabaseManagerBase.DatabaseConfigurationInformationStatus.PROPERTIES_READ_FROM_FILE) && dbExp.getDbUtil().isDatabaseAvailable();
	}

    private JMenuItem getFileExportDynamicMenuItem() {
        if (exportDynamicMenuItem == null) {
            // Created once with this window as provider; disableOrEnable gates it on database and
            // report.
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

    private JMenuItem getFileSaveAsTemplateMapperEngineMenuItem() {
        if (jNewMapperEngineMenuItem == null) {
            jNewMapperEngineMenuItem = new JMenuItem();
            jNewMapperEngineMenuItem.setText(Messages.getString("XBRLizer.jNewMapperEngineMenuItem.text"));
            jNewMapperEngineMenuItem.setToolTipText(Messages.getString("XBRLizer.jNewMapperEngineMenuItem.toolTipText"));

            jNewMapperEngineMenuItem.setEnabled(false); // Disabled until the DTS
                                                        // is set
            jNewMapperEngineMenuItem.addActionListener(e -> {
                // Commits edits, asks for a template file, collects the report's periods, lets
                // MapperFileDataDialog configure the mapping and then writes the configuration
                // through Mapper.createConfigFile and Mapper.save.
                cancelOrStopEdition(false);
                XBRLDocument xbrlInstance = getXBRLInstance();
                if (xbrlInstance instanceof XBRLInstance) {

                    String defaultConfFileName = ".xbrlt";
                    URI uriOfTheFile = xbrlInstance.getDocumentURI();
                    // An unsaved report suggests "newTemplate.xbrlt" in the working directory.
                    if (uriOfTheFile == null) {
                        // no known URI for the instance
                        uriOfTheFile = (new File("newTemplate" + defaultConfFileName)).toURI();
                    }
                    FileDialog d = new FileDialog(this,
                            Messages.getString("XBRLizer.FileSaveTemplateDialog.searchFileOpenTitle"), FileDialog.SAVE);

                    if (uriOfTheFile.getScheme().equals("file")) {
                        d.setDirectory((new File(uriOfTheFile)).getParent());
                    }
                    String path = uriOfTheFile.getPath();
                    if (path != null) {
                        // A slash is needed after the first character: "/data/q1.xbrl" suggests
                        // "q1.xbrlt", while a path like "/q1" gives no suggestion.
                        int i = path.lastIndexOf('/');
                        if (i > 0) {
                            String tmp = path.substring(i + 1);

                            int di = tmp.lastIndexOf('.');
                            if (di > 0) {
                                tmp = tmp.substring(0, di);
                            }
                            tmp = tmp + defaultConfFileName;
                            d.setFile(tmp);
                        }
                    }
                    d.setVisible(true);
                    String theFileName = d.getFile();
                    if (theFileName != null) {
                        theFileName = new StringBuilder(String.valueOf(d.getDirectory())).append(theFileName)
                                .toString();
                        StringBuilder confFileNameBuilder = new StringBuilder();
                        // The extension is replaced only when the last dot comes after the last
                        // separator: "/data/a.xbrl" becomes "/data/a.xbrlt", while "/v1.2/report"
                        // keeps its name and becomes "/v1.2/report.xbrlt".
                        int lastDot = theFileName.lastIndexOf('.');
                        if (lastDot < 0 || lastDot < Math.max(theFileName.lastIndexOf('/'), theFileName.lastIndexOf(File.separatorChar))) {
                            confFileNameBuilder.append(theFileName);
                        } else {
                            confFileNameBuilder.append(theFileName.substring(0, lastDot));
                        }
                        confFileNameBuilder.append(defaultConfFileName);

                        // Passing through File normalizes separators for the message shown after
                        // saving.
                        String mappedFileConfiguration = (new File(confFileNameBuilder.toString())).toString();

                        // collect periods
                        Set<XBRLPeriod> periods = new HashSet<XBRLPeriod>();
                        // A set drops periods shared by several contexts; the list is then sorted
                        // with TimeSorterInstance for the dialog.
                        Iterator<XBRLContext> iterator = ((XBRLInstance) xbrlInstance).getInstanceRootNode()
                                .getContexts();
                        while (iterator.hasNext()) {
                            periods.add(iterator.next().getPeriod());
                        }
                        List<XBRLPeriod> list = new LinkedList<XBRLPeriod>();
                        list.addAll(periods);

                        Collections.sort(list, XBRLPeriod.TimeSorterInstance);
                        MapperFileDataDialog md = new MapperFileDataDialog(this);
                        md.setPeriods(list);
                        md.setConfFileName(mappedFileConfiguration);
                        md.setVisible(true);
                        // if the data is exported...
                        if (md.getStatus() == 0) {
                            // Reached only for status 0, taken as accepted; any other status skips
                            // saving but still disposes the dialog.
                            try {
                                // save the configuration file

                                URI confFileName = md.getConfFileName();
                                // mfsi is the generated configuration; the wrapper below forwards
                                // most calls to it and replaces the file URI, scheme, company,
                                // sections and keys with dialog values.
                                MapperFileSaveInterface mfsi = Mapper.createConfigFile((XBRLInstance) xbrlInstance,
                                        confFileName, md.getConfigConfigFile(), md.getScheme(), md.getCompany(),
                                        md.getPeriodMappings(), md.getDataSource());

                                Mapper.save(new MapperFileSaveInterface() {
                                    // Filled by getSections and read by getChildrenFacts; it stays
                                    // null until getSections has run with a section defined.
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

                                    public Collection<MapperSection> getSections() throws MapException {
                                        // Without a section in the dialog an empty collection is
                                        // returned.
                                        if (!md.hasSection()) {
                                            return new EmptyCollection<MapperSection>();
                                        }
                                        Collection<MapperSection> result = new ArrayList<MapperSection>();
                                        // A new MapperSection is built on each call from the
                                        // dialog's files, documentation, anchor role and element,
                                        // and rule identifier.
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

                                    // The template defines no keys: an empty set here and null
                                    // lookups below.
                                    public Set<String> getKeysKeys() {
                                        return new HashSet<String>();
                                    }

                                    public MapperKey getKeyForKey(String key) throws MapConfigurationFileException {
                                        return null;
                                    }

                                    // With a section, one pass over mfsi's facts assigns
                                    // theSection to each fact and its descendants; a second
                                    // getChildrenFacts call then supplies the iterator returned.
                                    public Iterator<MapperFact> getChildrenFacts() {
                                        if (md.hasSection()) {
                                            processFactsForSection(mfsi.getChildrenFacts());
                                        }
                                        return mfsi.getChildrenFacts();
                                    }

                                    // Depth first: each fact is tagged before its children.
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
                                // The three catches show the error the same way through
                                // ExceptionDialog.
                                ExceptionDialog.showMessage(ex);
                            } catch (MapConfigurationFileException ex) {
                                ExceptionDialog.showMessage(ex);
                            } catch (Exception ex) {
                                ExceptionDialog.showMessage(ex);
                            }

                        }
                        // Disposed whether saving happened, succeeded or failed.
                        md.dispose();
                    }
                }

            });

            // Enabled by any non-null DTSSet; disableOrEnable and the InstanceSet listener in
            // initialize also set it, so the last of these to run decides.
            this.addPropertyChangeListener("DTSSet", new PropertyChangeListener() {
                public void propertyChange(PropertyChangeEvent evt) {
                    jNewMapperEngineMenuItem.setEnabled(evt.getNewValue() != null);
                }
            });

        }
        return jNewMapperEngineMenuItem;
    }

    private JMenuItem getFileMRUMenuItem(MostRecentFileMenuEntry entry) {
        // Text and tooltip come from the entry's path.
        String mruText = entry.getMruTextFromPath();
        JMenuItem result = new JMenuItem();
        result.setText(mruText);
        // Starts from bNewMRUEnabled; the DTSSet listener below then disables it while a DTS is
        // loaded and enables it once the DTS is cleared.
        result.setEnabled(bNewMRUEnabled);
        result.setToolTipText(entry.getMruToolTipFromPath());
        // The listener reloads the entry and moves it to the top of the list.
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
        if (JDTSLoadingLogPanel == null) {
            JDTSLoadingLogPanel = new JLogPanel();
            // The level is copied at creation; the log level items call setLevel on later changes.
            JDTSLoadingLogPanel.setLevel(getDesiredLogLevel());
        }
        return JDTSLoadingLogPanel;
    }

    /**
     * Used for the log panel's initial level.
     */
    public Level getDesiredLogLevel() {
        return logLevel;
    }

    private JTabbedPaneIconsLeft getTabbedPane() {
        // Nine tabs in this order; the change listener and the InstanceSet listener below are
        // attached once with it.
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
                    // Each selection change lands here; the selected component is cast to
                    // TabbedPane.
                    TabbedPane p = (TabbedPane) ((JTabbedPaneIconsLeft) e.getSource()).getSelectedComponent();
                    // Detail tabs (labels, dimensions, references, tuples) are refreshed for the
                    // concept selected in the DTS list only when they are brought forward.
                    if (p == getLabelPane()) {
                        ((LabelsPaneInterface) p).update(getDTSPanel().getSelectedElement());
                    } else if (p == getDimensionsPane()) {
                        ((DimensionsPane) p).update(getDTSPanel().getSelectedElement());
                    } else if (p == getReferencesPane()) {
                        ((ReferencesPane) p).update(getDTSPanel().getSelectedElement());
                    } else if (p == getTuplePane()) {
                        ((TuplePane) p).update(getDTSPanel().getSelectedElement());
                    } else if (p == getInstanceDocumentPane()) {
                        // Bringing up the report tab may prompt for a DTS and then for a new
                        // report, before the role is synced and the pane updated.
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
                        // The DTS tab waits for a running update to end before it is shown.
                        getDTSPane().waitUntilUpdateEnds();
                    }
                    // Print availability follows the pane just selected.
                    updateFilePrint();
                }

            });
            addPropertyChangeListener("InstanceSet", new PropertyChangeListener() {
                public void propertyChange(PropertyChangeEvent evt) {
                    // A newly set report brings the report tab to the front.
                    if (getXBRLInstance() != null)
                        getTabbedPane().setSelectedComponent(getInstanceDocumentPane());
                    // With the report tab shown and no report, the prompt is queued with
                    // invokeLater so it runs after the current event finishes.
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

    private TablePane getTablePane() {
        if (tablePane == null) {
            tablePane = new TablePane(this);
        }
        return tablePane;
    }

    private void updateFilePrint() {
        // The selected pane's canPrint sets the Print item.
        getFilePrintMenuItem().setEnabled(this.getSelectedPane().canPrint());
    }

    @Override
    public void setSelectedRole(XBRLRoleType role) {
        // Only stored; the tab listener hands it to panes when role sync is on.
        visibleRole = role;
    }

    private XBRLRoleType getSelectedRole() {
        return visibleRole;
    }

    /**
     * Prompts only when no DTS is loaded and the last disableOrEnable call allowed opening, so no
     * question appears during a load. On yes it runs the Open action with the tabbed pane as
     * source, which OpenDTSAction takes as a request to ask for a report after loading.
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
            getFileOpenDTSMenuItem().getAction().actionPerformed(new ActionEvent(jTabbedPane, 0, null));
        }
    }

    /**
     * Prompts only with a DTS, with opening allowed and no report. The loading bar is hidden
     * during the question and restored after it; yes runs the New instance action, no hides the
     * bar.
     */
    private void checkInstanceIsOpenAskToOpen() {
        if (getDTS() == null) {
            return;
        }
        if (diableOrEnableLastAction == false)
            return;
        if (getXBRLInstance() == null) {
            DTSLoadingBar barr = getLoadingBar();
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
                barr.setVisible(false);
            }
        }
    }

    @Override
    public boolean isLabelsPaneVisible() {
        // The visibility checks below compare the selected main tab with the cached pane.
        return (getTabbedPane().getSelectedComponent() == getLabelPane());
    }

    @Override
    public boolean isNegatedLabelsHonored() {
        return bHonorNegatedLabels;
    }

    @Override
    public boolean isUseColorizedTaxonomies() {
        return bUseColorizedTaxonomies;
    }

    public boolean isShowAllDimensions() {
        return bShowAllDimensions;
    }

    @Override
    public boolean isShowDefaultValues() {
        return bShowDefaultValues;
    }

    private boolean isShowNamespaceDeclarations() {
        return bShowNamespaceDeclarations;
    }

    @Override
    public boolean isUseGenericLabelsForRoles() {
        return bUseGenericLabelsForRoles;
    }

	/**
	 * The 2006 reference option and its property reading and writing belong to this delegate.
	 */
	private HasOtherDTSOptionsGUI getOtherDTSOptionsImplementor() {
		return otherDTSOptionsGUIImplementor;
	}

	@Override
	public boolean isAddRef2006Selected() {
		return getOtherDTSOptionsImplementor().isAddRef2006Selected();
	}

	@Override
	public boolean isDimensionsPaneVisible() {
		return this.getTabbedPane().getSelectedComponent() == this.getDimensionsPane();
	}

	@Override
	public boolean isReferencesPaneVisible() {
		return this.getTabbedPane().getSelectedComponent() == this.getReferencesPane();
	}

	@Override
	public boolean isInstancePaneVisible() {
		return this.getTabbedPane().getSelectedComponent() == this.getInstanceDocumentPane();
	}

	private boolean isSaveAbsoluteRelativeSet() {
		return bSaveAbsoluteRelativeUserPreference;
	}

	private boolean isSyncRoles() {
		return bSyncRoles;
	}

	@Override
	public int getDefaultCellWidth() {
		return defaultCellWidth;
	}

	private void setDefaultCellWidth(int defaultCellWidth) {
		this.defaultCellWidth = defaultCellWidth;
	}

	private void setSyncRoles(boolean bSyncRoles) {
		this.bSyncRoles = bSyncRoles;
	}

	private void setUseColorizedTaxonomies(boolean bUseColorizedTaxonomies) {
		this.bUseColorizedTaxonomies = bUseColorizedTaxonomies;
	}

	private void setShowDefaultValues(boolean bShowDefaultValues) {
		this.bShowDefaultValues = bShowDefaultValues;
	}

	/**
	 * Besides the flag, the open DTS gets the inverted value in its remove-namespace-declarations
	 * property, so XML shown later follows the new choice.
	 */
	private void setShowNamespaceDeclarations(boolean bShowNamespaceDeclarations) {
		this.bShowNamespaceDeclarations = bShowNamespaceDeclarations;
		DTSContainer dts = this.getDTS();
		if (dts != null) {
			Properties xmlP = dts.getProperties();
			xmlP.setProperty("http://www.reportingstandard.com/properties/xml-remove-namespace-declarations", Boolean.toString(!this.isShowNamespaceDeclarations()));
			this.xmlEditorRefireEvents.resendValue();
		}
	}

	@Override
	public boolean isTuplePaneVisible() {
		return this.getTabbedPane().getSelectedComponent() == this.getTuplePane();
	}

	@Override
	public InstanceDocumentPane getInstanceDocumentPane() {
		// The pane's constructor receives this window and may call back here; the flag makes such
		// calls return null.
		if (instancePane == null) {
			// Guards against re-entrant creation while the pane is being built
			if (bInitializingInstancePane) {
				return null;
			}
			bInitializingInstancePane = true;
			instancePane = new InstanceDocumentPane(this, this, this, true, this, this);
			// Each DTSSet event refreshes the report pane.
			this.addPropertyChangeListener("DTSSet", e -> {
				this.instancePane.update();
			});
			bInitializingInstancePane = false;
		}
		return instancePane;
	}

	@Override
	public TypedDimensionsDomainController getTypedDimensionsController() {
		// Created once with the DTS current at that moment.
		if (typedDimensionsDomainController == null) {
			typedDimensionsDomainController = new TypedDimensionsDomainController(this.getDTS());
			// Registered once as a static InstanceExplorer listener.
			InstanceExplorer.addInstanceExplorerListener(typedDimensionsDomainController);
		}
		return typedDimensionsDomainController;
	}

	@Override
	public PresentationPane getPresentationPane() {
		if (presentationPane == null) {
			// Presentation, calculation and the DTS list are given the same labels provider.
			presentationPane = new PresentationPane(this, this.getLabelsProvider());
		}
		return presentationPane;
	}

	@Override
	public CalculationPane getCalculationPane() {
		if (calculationPane == null) {
			calculationPane = new CalculationPane(this, this.getLabelsProvider());
		}
		return calculationPane;
	}

	private DTSPane getDTSPane() {
		if (dtsPane == null) {
			dtsPane = new DTSPane(this);
		}
		return dtsPane;
	}

	@Override
	public LabelsPane getLabelPane() {
		if (labelPane == null) {
			labelPane = new LabelsPane(this);
		}
		return labelPane;
	}

	@Override
	public DimensionsPane getDimensionsPane() {
		if (dimensionsPane == null) {
			dimensionsPane = new DimensionsPane(this);
		}
		return dimensionsPane;
	}
	
	@Override
	public ReferencesPane getReferencesPane() {
		if (referencesPane == null) {
			referencesPane = new ReferencesPane(this);
		}
		return referencesPane;
	}

    @Override
    public TuplePane getTuplePane() {
        if (tuplePane == null) {
            tuplePane = new TuplePane(this);
        }
        return tuplePane;
    }

    @Override
    public void setSelectedPane(Component comp) {
		// Selecting programmatically triggers the tab change listener just as a click does.
		this.getTabbedPane().setSelectedComponent(comp);
	}

	private JMenu getOptionsMenu() {
		if (jOptionsMenu == null) {
			jOptionsMenu = new JMenu();
			jOptionsMenu.setText(Messages.getString("XBRLizer.jOptionsMenu.text")); //$NON-NLS-1$
			// Menu order is fixed here; the debug block below appends memory statistics last.
			jOptionsMenu.add(this.getOptionsMenuLangs());
			jOptionsMenu.add(this.getOptionsMenuLabels());
			jOptionsMenu.add(this.getReportVisibleTypesMenu());
			jOptionsMenu.add(this.getOptionsLog());
			jOptionsMenu.add(this.getAutoCalculationMenuItem());
			jOptionsMenu.add(this.getProxyOptionsMenu());
			// The catalog menu comes from catalogComponents rather than a getter of this class.
			jOptionsMenu.add(this.catalogComponents.getCatalogMenu());

			jOptionsMenu.add(this.getOptionsMenuShowExperimental());
			jOptionsMenu.add(new JSeparator());
			jOptionsMenu.add(this.getOptionsValidationMode());
			jOptionsMenu.add(this.getOptionsValidationOptions());
			jOptionsMenu.add(this.getOptionsGUI());
			jOptionsMenu.add(this.getNumericFactOptionsMenuItem());
			jOptionsMenu.add(this.getMemoryOptionsMenuItem());
			jOptionsMenu.add(new JSeparator());
			jOptionsMenu.add(this.getOptionsBatchProcessorMenuItem());
			jOptionsMenu.add(this.getOptionsStorage());
			jOptionsMenu.add(this.getOptionsMenuBeginningOfYear());
			jOptionsMenu.add(this.getOptionsChangeCompanyIdentifierMenuItem());

			jOptionsMenu.add(this.getMapDimensionsToAlgorithms());
			
			jOptionsMenu.add(new JSeparator());
			jOptionsMenu.add(this.getValidationMenuItem());
			// debug comes from properties; setDebug drops jOptionsMenu so the next call rebuilds
			// it with or without the item.
			if (debug) {
				jOptionsMenu.add(new JSeparator());	
				jOptionsMenu.add(this.getShowMemoryStatistics());
			}
		}
		return jOptionsMenu;
	}

	/**
	 * Component declares this boolean overload protected; overriding it public lets actions and
	 * panes fire boolean events such as ENABLE_EXPERIMENTAL on this window. A change is delivered
	 * only when the two values differ.
	 */
	@Override
	public void firePropertyChange(String prop, boolean b, boolean b1) {
		super.firePropertyChange(prop, b, b1);
	}

	private ReportVisibleTypes getReportVisibleTypes() {
		if (reportVisibleTypes == null) {
			// Built once; the three isXActive checks and its menu come from it.
			reportVisibleTypes = new ReportVisibleTypes(this);
		}
		return reportVisibleTypes;
	}
	
	@Override
	public boolean isDimensionsActive() {
		return this.getReportVisibleTypes().isDimensionsActive();
	}

	@Override
	public boolean isTablesActive() {
		return this.getReportVisibleTypes().isTablesActive();
	}
	
	@Override
	public boolean isTraditionalActive() {
		return this.getReportVisibleTypes().isTraditionalActive();
	}

	private JMenuItem getReportVisibleTypesMenu() {
		return this.getReportVisibleTypes().getReportVisibleTypesMenu();
	}
	
	private JMenuItem getNumericFactOptionsMenuItem() {
		if (numericFactOptionsMenuItem == null) {
			// Uses numericFactOptionsAction, built with this window during field setup.
			numericFactOptionsMenuItem = new JMenuItem(this.numericFactOptionsAction);
		}
		return numericFactOptionsMenuItem;
	}

	private JMenuItem getAutoCalculationMenuItem() {
		if (autoCalculationMenuItem == null) {
			autoCalculationMenuItem= new JCheckBoxMenuItem(this.getAutoSumAction());
			// Selection starts from the application auto-sum flag; isAutoCalculationSelected reads
			// the same flag.
			autoCalculationMenuItem.setSelected(AutoSumAction.checkAppAutoSum());
		}
		return autoCalculationMenuItem;
	}

	private JMenuItem getMapDimensionsToAlgorithms() {
		if (mapDimensionsToAlgorithmsMenuItem == null) {
			mapDimensionsToAlgorithmsMenuItem = new MapDimensionToAlgorithmsMenuItem(this);
		}
		return mapDimensionsToAlgorithmsMenuItem;
	}

	private JMenuItem getProxyOptionsMenu() {
		if (proxySettingsMenu == null) {
			proxySettingsMenu = new JMenuItem(proxySettingsAction);
		}
		return proxySettingsMenu;
	}

	private JMenuItem getOtherDTSOptionsMenuItem() {
		if (otherDTSOptionsMenuItem == null) {
			otherDTSOptionsMenuItem = new JMenuItem(otherDTSOptionsAction);
		}
		return otherDTSOptionsMenuItem;
	}

	private JMenuItem getShowMemoryStatistics() {
		if (memoryStatisticsMenuItem == null) {
			memoryStatisticsMenuItem = new JMenuItem(memoryStatisticsAction);
		}
		return memoryStatisticsMenuItem;
	}

	private DlgShowMemoryStatistics getDlgMemoryStatistics() {
		if (dlgMemoryStatistics == null) {
			dlgMemoryStatistics = new DlgShowMemoryStatistics(this.getFrameForDialogs());
		}
		return dlgMemoryStatistics;
	}

	@Override
	public DlgOtherDTSOptions getDlgOtherDTSOptions() {
		return getOtherDTSOptionsImplementor().getDlgOtherDTSOptions();
	}

	private JMenuItem getOptionsGUI() {
    	if (guiOptionsMenuItem == null) {
			guiOptionsMenuItem = new JMenuItem();
			guiOptionsMenuItem.setText(Messages.getString("XBRLizer.guiOptionsMenuItem.text")); //$NON-NLS-1$
			guiOptionsMenuItem.setToolTipText(Messages.getString("XBRLizer.guiOptionsMenuItem.toolTipText")); //$NON-NLS-1$
			guiOptionsMenuItem.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// The dialog is refilled from current settings before each showing, so
					// cancelling leaves them unchanged.
					DlgGUIOptions dlg = getDlgGUIOptions();
					dlg.setNegatedValuesSelected(isNegatedLabelsHonored());
					dlg.setUseGenericLabelsForRoles(isUseGenericLabelsForRoles());
					dlg.setSyncPresentationAndCalculationRoles(isSyncRoles());
					dlg.setUseColorizedTaxonomies(isUseColorizedTaxonomies());
					dlg.setDatesHaveTimeZoneOffset(datesHaveTimeZone());
					dlg.setDefaultCellWidth(getDefaultCellWidth());
					dlg.setShowAllDimensions(isShowAllDimensions());
					dlg.setShowDefaultValues(isShowDefaultValues());
					dlg.setShowNamespaceDeclarations(isShowNamespaceDeclarations());
					dlg.setShowToolTips(AppBalloonManager.isGlobalEnabled());
					dlg.setVisible(true);
					// Status 0 means accepted. Each setter is followed by its matching property
					// writer, then one save and a pane refresh.
					if (dlg.getStatus() == 0) {
						boolean honorNNV = dlg.getNegatedValuesSelected();
						setNegatedLabelsHonored(honorNNV);
						negatedLabelsHonoredToProperties();
						boolean useGenricLabels = dlg.getUseGenericLabelsForRoles();
						setUseGenericLabelsForRoles(useGenricLabels);
						useGenericLabelsForRolesToProperties();
						setSyncRoles(dlg.getSyncPresentationAndCalculationRoles());
						syncPandCRolesToProperties();
						setUseColorizedTaxonomies(dlg.getUseColorizedTaxonomies());
						colorizedTaxonomiesToProperties();
						setDatesHaveTimeZone(dlg.getDatesHaveTimeZoneOffset());
						datesHaveTimeZoneToProperties();
						setDefaultCellWidth(dlg.getDefaultCellWidth());
						defaultCellWidthToProperties();
						
						setShowAllDimensions(dlg.getShowAllDimensions());
						showAllDimensionsToProperties();
						setShowDefaultValues(dlg.getShowDefaultValues());
						showDefaultValuesToProperties();
						// The setter also pushes the inverted flag into the open DTS properties.
						setShowNamespaceDeclarations(dlg.getShowNamespaceDeclarations());
						showNamespaceDeclarationsToProperties();

						// Balloon tooltips are switched globally.
						AppBalloonManager.setEnableAll(dlg.getShowToolTips());

						// Two application colors are stored under COLOR1 and COLOR2 and written
						// out with colorsToProperties.
						ColorProviderImpl.setAppColor("COLOR1", dlg.getColor1());
						ColorProviderImpl.setAppColor("COLOR2", dlg.getColor2());
						colorsToProperties();
						saveProperties();
						updatePanes();
					}
				}
			});
		}
		return guiOptionsMenuItem;
	}

	private JMenuItem getOptionsStorage() {
		if (storageOptionsMenuItem == null) {
			storageOptionsMenuItem = new JMenuItem();
			storageOptionsMenuItem.setText(Messages.getString("XBRLizer.storageOptionsMenuItem.text")); //$NON-NLS-1$
			storageOptionsMenuItem.setToolTipText(Messages.getString("XBRLizer.storageOptionsMenuItem.toolTipText")); //$NON-NLS-1$
			storageOptionsMenuItem.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					DlgStorageOptions dlg = getDlgStorageOptions();
					dlg.setEnableInstance();
					dlg.setAbsoluteRelative(isSaveAbsoluteRelativeSet());
					// The dialog edits the extension without leading dots: ".xbrl" is shown as
					// "xbrl".
					String e1 = XBRLizer.this.preferredReportExtension;
					while (e1.startsWith(".")) {
						e1 = e1.substring(1);
					}
					dlg.setFileExtension(e1);
					dlg.setStorageProperties(getProcessorProperties());
					dlg.setVisible(true);
					if (dlg.getStatus() == 0) {
						setStorageAbsoluteRelativePreference(dlg.getSaveAbsoluteRelative());
						// cleanAndAddDotAtEnd restores exactly one leading dot: "xbrl" and
						// "..xbrl" both become ".xbrl".
						XBRLizer.this.preferredReportExtension = cleanAndAddDotAtEnd(dlg.getFileExtension());
						storagePreferencesToProperties();
						// Indent, XML declaration and encoding choices go into processor
						// properties; processorPropertiesToProperties then copies them into the
						// application properties with the prefix and into the open DTS.
						getProcessorProperties().setProperty("http://www.reportingstandard.com/properties/serialization-output-indent", dlg.getIndent());
						getProcessorProperties().setProperty("http://www.reportingstandard.com/properties/serialization-output-omit-xml-declaration", dlg.getOmitXMLDecl());
						getProcessorProperties().setProperty("http://www.reportingstandard.com/properties/serialization-output-encoding", dlg.getXMLEncoding());
						processorPropertiesToProperties();
						saveProperties();
					}
				}
			});
		}
		return storageOptionsMenuItem;
	}

	private JMenuItem getOptionsValidationOptions()
	{
		if (validationOptionsMenuItem == null)
		{
			validationOptionsMenuItem = new JMenuItem();
			validationOptionsMenuItem.setText(Messages.getString("XBRLizer.validationOptionsMenuItem.text")); //$NON-NLS-1$
			validationOptionsMenuItem.setToolTipText(Messages.getString("XBRLizer.validationOptionsMenuItem.toolTipText")); //$NON-NLS-1$
			validationOptionsMenuItem.addActionListener(new java.awt.event.ActionListener()
			{
				public void actionPerformed(java.awt.event.ActionEvent e)
				{
					// The dialog is created once; its listener argument is used only at that first
					// creation.
					DlgProcessorsOptions dlgValidationOptions = getDlgValidationOptions(null);
					dlgValidationOptions.setVisible(true);
					if (dlgValidationOptions.getStatus() == 0)
					{
						// processorProperties is replaced by whatever valOptions.getProperties()
						// returns, so later getProcessorProperties calls return that object.
						valOptions = dlgValidationOptions.getOptions();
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
	public void setNegatedLabelsHonored(boolean bHonorNegatedLabels)
	{
		this.bHonorNegatedLabels = bHonorNegatedLabels;
	}
	
	public void setShowAllDimensions(boolean bShowAllDimensions)
	{
		this.bShowAllDimensions = bShowAllDimensions;
	}
	public void setUseGenericLabelsForRoles(boolean bUseGenericLabelsForRoles)
	{
		this.bUseGenericLabelsForRoles = bUseGenericLabelsForRoles;
	}
    @Override
    public void setAddRef2006Selected(boolean b) 
    {
    	getOtherDTSOptionsImplementor().setAddRef2006Selected(b);
    } 

	/**
	 * Unboxes the argument, so it must not be null.
	 */
	private void setStorageAbsoluteRelativePreference(Boolean bSaveAbsoluteRelativeUserPreference)
	{
		this.bSaveAbsoluteRelativeUserPreference = bSaveAbsoluteRelativeUserPreference.booleanValue();
	}
	
	private DlgProcessorsOptions getDlgValidationOptions(PropertyChangeListener listener)
	{
		if (dlgValidationOptions == null)
		{
			// The dialog needs a container, so an empty one is built from the processor
			// properties; a license failure shows the license dialog and ends the process with
			// status 0.
			DTSContainer container = null;
			try
			{
				container = DTSContainer.newEmptyContainer(getProcessorProperties());
			}
			catch (LicenseVerificationException e)
			{
				new LicenseErrorDialog(getFrameForDialogs(), e, null).setVisible(true);
				container = null;
				System.exit(0); // exit immediately
			}
			valOptions.setProperties(getProcessorProperties());
			// The listener reaches the dialog only here, on first creation; initialize passes one
			// that removes itself and enables Open.
			dlgValidationOptions = new DlgProcessorsOptions(getFrameForDialogs(), container, this, valOptions, listener);		
		    // Each ValidationOptions event copies the chosen options into the processor properties
		    // with putAll, keeping keys the dialog does not set, and releases getDTSProperties
		    // callers waiting on valOptionsSync.
		    dlgValidationOptions.addPropertyChangeListener("ValidationOptions", new PropertyChangeListener() { 
					public void propertyChange(java.beans.PropertyChangeEvent e) 
					{
						valOptions = getDlgValidationOptions(null).getOptions();
						getProcessorProperties().putAll(valOptions.getProperties()); 
						valOptionsSync.setInitialized();
					} 
			});
		}
		// The configuration handler is loaded after the window opens, so it is passed on each call
		// once it exists.
		if (confHandler!=null)
		{
			dlgValidationOptions.setFPConfhandler(confHandler);
		}
		return dlgValidationOptions;
	}
	private DlgStorageOptions getDlgStorageOptions()
	{
		if (dlgStorageOptions == null)
		{
			dlgStorageOptions = new DlgStorageOptions(getFrameForDialogs());
		}
		return dlgStorageOptions;
	}
	private DlgGUIOptions getDlgGUIOptions()
	{
		if (dlgGUIOptions == null)
		{ 
			dlgGUIOptions = new DlgGUIOptions(getFrameForDialogs());
		}
		return dlgGUIOptions;
	}
	
	private JMenuItem getValidationMenuItem()
	{
		if (validationMenuItem == null)
		{
			// One action backs the menu item; the listeners below manage its state.
			final ValidateXBRLAction action = new ValidateXBRLAction(this);
			action.setEnabled(true);
			// When validation starts the extra report is dropped, so the next panel refresh shows
			// only the new result.
			action.addPropertyChangeListener(new PropertyChangeListener() { 
				public void propertyChange(PropertyChangeEvent e){
					if ("Validating".equals(e.getPropertyName()))
					{
						extraValidationReport=null;
						extraValidationReportSet = false;
					}
				}});
			validationMenuItem = new JMenuItem(action);
			// DTSSet enables the action only with a container, but the next listener reverses any
			// change to false.
			addPropertyChangeListener("DTSSet", new PropertyChangeListener() { 
				public void propertyChange(PropertyChangeEvent e){
					boolean bEnable = e.getNewValue()!=null;
					action.setEnabled(bEnable);
				}});
			action.addPropertyChangeListener(new PropertyChangeListener() { 
				public void propertyChange(PropertyChangeEvent e){
					// Any switch of enabled to false is undone at once, so the item stays enabled
					// with or without a DTS.
					boolean bEnable = "enabled".equals(e.getPropertyName());
					if (bEnable)
					{
						if (false == Boolean.parseBoolean(e.getNewValue().toString()))
						{
							// make sure the value remains enabled
							action.setEnabled(true);
						}
					}
				}});
		}
		return validationMenuItem;
	}
	private JMenu getOptionsValidationMode()
	{
		if (validationModeMenu == null)
		{
			validationModeMenu = new JMenu();
			validationModeMenu.setText(Messages.getString("XBRLizer.validationModeMenu.text")); //$NON-NLS-1$
			validationModeMenu.add(getValidationModeAutomatic());
			validationModeMenu.add(getValidationModeManual());
		}
		return validationModeMenu;
	}
	private JMenuItem getValidationModeManual()
	{
		if (validationModeManualMenuItem == null)
		{
			validationModeManualMenuItem = new JCheckBoxMenuItem();
			validationModeManualMenuItem.setText(Messages.getString("XBRLizer.validationModeManualMenuItem.text")); //$NON-NLS-1$
			// Selecting manual deselects automatic and stores the mode; the file is written only
			// when the stored mode actually changed.
			validationModeManualMenuItem.addItemListener(new java.awt.event.ItemListener()
			{
				public void itemStateChanged(java.awt.event.ItemEvent e)
				{
					if (e.getStateChange() == java.awt.event.ItemEvent.SELECTED)
					{
						getValidationModeAutomatic().setSelected(false);
						if (validationModeToProperties())
						{
							saveProperties();
						}
					}
				}
			});
		}
		return validationModeManualMenuItem;
	}
	private JMenuItem getValidationModeAutomatic()
	{
		if (validationModeAutomaticMenuItem == null)
		{
			validationModeAutomaticMenuItem = new JCheckBoxMenuItem();
			validationModeAutomaticMenuItem.setText(Messages.getString("XBRLizer.validationModeAutomaticMenuItem.text")); //$NON-NLS-1$
			// Mirror of the manual item's listener.
			validationModeAutomaticMenuItem.addItemListener(new java.awt.event.ItemListener()
			{
				public void itemStateChanged(java.awt.event.ItemEvent e)
				{
					if (e.getStateChange() == java.awt.event.ItemEvent.SELECTED)
					{
						getValidationModeManual().setSelected(false);
						if (validationModeToProperties())
						{
							saveProperties();
						}
					}
				}
			});
		}
		return validationModeAutomaticMenuItem;
	}

	private JMenuItem getOptionsMenuBeginningOfYear()
	{
		if (endOfYearMenuItem == null)
		{
			endOfYearMenuItem = new JMenuItem();
			endOfYearMenuItem.setText(Messages.getString("XBRLizer.endOfYearMenuItem.text")); //$NON-NLS-1$
			// The year-start listener comes from getSetEoyActionListener.
			endOfYearMenuItem.addActionListener(getSetEoyActionListener());
		}
		return endOfYearMenuItem;
	}
	private JMenu getOptionsLog()
	{
		if (logMenu == null)
		{
			logMenu = new JMenu();
			logMenu.setText(Messages.getString("XBRLizer.logMenu.text")); //$NON-NLS-1$

			logMenu.add(getLogSevere());
			logMenu.add(getLogAll());
		}
		return logMenu;
	}
	private JMenuItem getOptionsBatchProcessorMenuItem() {
		if (batchProcessorOptionsMenuItem == null)
			batchProcessorOptionsMenuItem = new JMenuItem(new BatchProcessorAction());
		return batchProcessorOptionsMenuItem;
	}
	private JMenuItem getLogAll()
	{
		if (logAll == null)
		{
			logAll = new JCheckBoxMenuItem();
			logAll.setText(Level.ALL.toString());
			// Ticked only when the current level is exactly ALL.
			logAll.setSelected(logLevel == Level.ALL);
			logAll.addItemListener(new java.awt.event.ItemListener()
			{
				public void itemStateChanged(java.awt.event.ItemEvent e)
				{
					if (e.getStateChange() == java.awt.event.ItemEvent.SELECTED)
					{
						// The chosen level is applied to the log panel, the other item unticked,
						// and the choice saved at once.
						logLevel = Level.ALL;
						getJLogPanel().setLevel(logLevel);
						getLogSevere().setSelected(false);
						logLevelToProperties();
						saveProperties();
					}
				}
			});
		}
		return logAll;
	}
	private JMenuItem getLogSevere()
	{
		if (logSevere == null)
		{
			logSevere = new JCheckBoxMenuItem();
			logSevere.setText(Level.ERROR.toString());
			// Ticked when the current level is ERROR, which is the field default.
			logSevere.setSelected(logLevel == Level.ERROR);
			logSevere.addItemListener(new java.awt.event.ItemListener()
			{
				public void itemStateChanged(java.awt.event.ItemEvent e)
				{
					if (e.getStateChange() == java.awt.event.ItemEvent.SELECTED)
					{
						logLevel = Level.ERROR;
						getJLogPanel().setLevel(logLevel);
						getLogAll().setSelected(false);
						logLevelToProperties();
						saveProperties();
					}
				}
			});
		}
		return logSevere;
	}

	private JCheckBoxMenuItem getOptionsMenuShowExperimental()
	{
		if (jMenuShowEnableExperimental == null)
		{
			jMenuShowEnableExperimental = new JCheckBoxMenuItem();
			jMenuShowEnableExperimental.setText(Messages.getString("XBRLizer.jMenuShowEnableExperimental.text")); //$NON-NLS-1$
			jMenuShowEnableExperimental.setToolTipText(Messages.getString("XBRLizer.jMenuShowEnableExperimental.toolTipText")); //$NON-NLS-1$
			// Starts from enableExperimental; the listener passes each new state to
			// setEnableExperimental.
			jMenuShowEnableExperimental.setSelected(enableExperimental);
			jMenuShowEnableExperimental.addItemListener(new java.awt.event.ItemListener()
			{
				public void itemStateChanged(java.awt.event.ItemEvent e)
				{
					setEnableExperimental(e.getStateChange() == java.awt.event.ItemEvent.SELECTED);
				}
			});
		}
		return jMenuShowEnableExperimental;
	}

	public void setEnableExperimental(boolean b)
	{
		// Fires ENABLE_EXPERIMENTAL only on an actual change.
		if (b != enableExperimental)
		{
			boolean old = enableExperimental;
			enableExperimental = b;
			firePropertyChange("ENABLE_EXPERIMENTAL", old, b);
		}
	}
	public void setDatesHaveTimeZone(boolean bDatesHaveTimeZone)
	{
		if (this.bDatesHaveTimeZone != bDatesHaveTimeZone)
		{
			this.bDatesHaveTimeZone = bDatesHaveTimeZone;
		}
	}
	@Override
	public boolean datesHaveTimeZone()
	{
		return bDatesHaveTimeZone;
	}
	private void setDebug(Boolean b)
	{
		// Called from propertiesToDebug; dropping jOptionsMenu makes getOptionsMenu rebuild it
		// with the new flag.
		debug = b;
		jOptionsMenu = null;
	}

	private JPopupMenu getJPresentationPopupMenu(javax.swing.tree.TreePath el)
	{
		// The last path component is a PresentationTreeNode whose user object is the XBRLTreeNode
		// used to key the build items.
		XBRLTreeNode op = (XBRLTreeNode) ((PresentationPane.PresentationTreeNode) ((javax.swing.tree.TreePath) el).getLastPathComponent()).getUserObject();

		// Popups are cached per TreePath; TreePath equality compares the path components, so the
		// same node reached along the same path reuses its popup.
		if (jhtPresentationPopupMenu == null) jhtPresentationPopupMenu = new Hashtable<TreePath, JPopupMenu>();

		JPopupMenu ret = jhtPresentationPopupMenu.get(el);
		if (ret == null)
		{
			ret = new JPopupMenu();
			ret.add(getJBuildFormMenuItem(op));
			ret.add(getExpanAllPresentationMenuItem(el));
			jhtPresentationPopupMenu.put(el, ret);
		}
		// the XForm item is only shown while experimental features are enabled
		if (enableExperimental && ret.getComponentIndex(getJBuildXFormMenuItem(op)) < 0)
		{
			ret.add(getJBuildXFormMenuItem(op));
		}
		else if (enableExperimental == false && ret.getComponentIndex(getJBuildXFormMenuItem(op)) >= 0)
		{
			ret.remove(getJBuildXFormMenuItem(op));
		}

		// The returned popup carries the XForm item exactly when experimental features are on at
		// the time of the request, so a cached popup adapts after toggling.
		return ret;
	}

	// one menu item per tree node, created on first request
	private JMenuItem getJBuildXFormMenuItem(final XBRLTreeNode rootNode) {
		if (jhtBuildXFormMenuItem == null) {
			jhtBuildXFormMenuItem = new Hashtable<XBRLTreeNode,JMenuItem>();
		}

		JMenuItem jmBuild = jhtBuildXFormMenuItem.get(rootNode);

		if (jmBuild == null) {
			jmBuild = new JMenuItem();
			jmBuild.setText("Build XHTML 1.0 Form linkbase");
			jmBuild.addActionListener(new ActionListener() {
				
				// Namespace binding for the xf prefix, reused for each generated XForms element.
				private NamespaceBinding xformsNS = new NamespaceBinding("xf", "http://www.w3.org/2002/xforms");

				// Builds an XForms generic linkbase for the chosen node: picks a target file,
				// makes sure the XForms taxonomy is in the DTS, links an xform resource to the
				// root taxonomy, embeds a sample instance and adds one input per non-abstract
				// concept, then writes the linkbase.
				public void actionPerformed(ActionEvent ae) {
					FileDialog fd = new FileDialog(XBRLizer.this, "Save an XFORMS 1.0 linkbase", FileDialog.SAVE);
					fd.setVisible(true);
			        
					String fileNameWithoutPath;
			        // Cancelling the file dialog ends the action with nothing written.
			        if ((fileNameWithoutPath = fd.getFile()) == null) return;
			        File fFile = new File(fd.getDirectory()+fileNameWithoutPath);

			        Iterator<XBRLTaxonomy> it = getDTS().getTaxonomyByNamespace("http://www.xbrltools.example/2008/xbrl-xforms1.0");
			        XBRLTaxonomy taxonomy = null;
			        boolean xfTaxonomyAlreadyInDTS = false;
			        
			        // A taxonomy already in the DTS with that namespace is reused.
			        if (it.hasNext()) {
			        	taxonomy = it.next();
			        	xfTaxonomyAlreadyInDTS = true;
			        } else {
			        	try {
							// Otherwise it is loaded through a compatible container and added to
							// the current DTS; load errors show a dialog and stop.
							taxonomy = (XBRLTaxonomy) DTSContainer.newCompatibleContainer(getDTS(), getDTS().getProperties()).load(URI.create("http://www.xbrltools.example/schemas/xforms/xbrl-xforms-2008.xsd"));
							(getDTS()).addDocumentToDTS(taxonomy);
						} catch (DTSDiscoveryException e) {
							e.printStackTrace();
							JOptionPane.showMessageDialog(XBRLizer.this, "DTS Discovery Exception. Cannot access to the xbrl-xforms-2008.xsd schema", "Error", JOptionPane.ERROR_MESSAGE);
							return;
						} catch (LicenseVerificationException e) {
							e.printStackTrace();
							JOptionPane.showMessageDialog(XBRLizer.this, "License Verification Exception. Cannot access to the xbrl-xforms-2008.xsd schema", "Error", JOptionPane.ERROR_MESSAGE);
							return;
						}
			        }
			        
        			// New generic linkbase on the current DTS, with one extended link using the
        			// standard link role.
        			XBRLLinkbase genericLinkbase = new XBRLLinkbase(getDTS(), false);
        			GenericLinkbase sLinkbase = new GenericLinkbase(genericLinkbase, getDTS().getStaticRoleTypeByURI("http://www.xbrl.org/2003/role/link"));
			        
			        // the DTS root URI is taken to be the root taxonomy
			        URI rootTaxonomyURI = getDTS().getRootURI();
			        XBRLTaxonomy rootTaxonomy = getDTS().getTaxonomyByURI(rootTaxonomyURI);
			        
			        // The root URI must name a taxonomy; an instance entry point stops here.
			        if (rootTaxonomy == null) {
			        	JOptionPane.showConfirmDialog(getFrameForDialogs(), "The DTS entry point is not a Taxonomy!");
			        	return;
			        }
			        
			        // The xform resource sits in the generic link and is marked complex-typed so
			        // it can hold child elements.
			        XBRLResource xforms = new XBRLResource(sLinkbase, new QName("http://www.xbrltools.example/2008/xbrl-xforms1.0", "xform", "xbrlxforms"), false);
			        xforms.setComplexType();
			        
			        XBRLArcroleType xbrlxfArcrole = taxonomy.getArcroleTypeByURI("http://www.xbrltools.example/2008/arcrole/dts-form");
			        // A freshly loaded arcrole type still belongs to the loader's container; it is
			        // removed there, registered in the current DTS to get a code, and attached to
			        // the taxonomy.
			        if (!xfTaxonomyAlreadyInDTS) {
			        	(xbrlxfArcrole.getContainer()).delArcroleType(xbrlxfArcrole);
			        	xbrlxfArcrole.setCode((getDTS()).addArcroleType(xbrlxfArcrole));
			        	taxonomy.addArcroleType(xbrlxfArcrole);
			        }
			        
			        try {
			        	// The arc runs from the root taxonomy node to the xform resource; a
			        	// validation error is printed and the build goes on.
			        	XBRLRelationship.make(sLinkbase, GenericLinkbase.standard_arc, rootTaxonomy.getTaxonomyRootNode(), xforms, xbrlxfArcrole, null, false);
			        } catch (XBRLValidationException e1) {
			        	e1.printStackTrace();
			        }

			        // Structure: xform, then xf:model, then xf:instance holding the sample
			        // instance root.
			        XMLFragment model = new XMLFragment(dts, "model", xformsNS);
	        		xforms.addChild(model); 

	        		XMLFragment instance = new XMLFragment(dts, "instance", xformsNS);
	        		model.addChild(instance); 

	        		// A placeholder entity "_" and two fixed periods, one instant and one
	        		// duration, give each generated item fact a context.
	        		XBRLInstance xbrlInstance = new XBRLInstance(dts);

	        		XBRLEntity entity = new XBRLEntity(dts, "_", "_", null);
	        		XBRLPeriod instant = new XBRLPeriod(dts, "2008-04-01");
	        		XBRLPeriod duration = new XBRLPeriod(dts, "2008-04-01", "2008-04-01");

	        		XBRLContext instantContext = new XBRLContext(xbrlInstance, entity, instant, null);
	        		XBRLContext durationContext = new XBRLContext(xbrlInstance, entity, duration, null);
	        		
	        		QName namespaceId = new QName("http://www.xbrl.org/2003/iso4217", "EUR");
	        		Vector<QName> unitWeight = new Vector<QName>();
	        		unitWeight.add(namespaceId);

	        		// One monetary unit for numeric facts; a failure to add it ends the action
	        		// with an error dialog.
	        		XBRLUnit unit = new XBRLUnit(dts, unitWeight, null);
	        		try {
						xbrlInstance.getInstanceRootNode().addUnit(unit);
					} catch (XBRLInconsistentDTSException e) {
						e.printStackTrace();
			        	JOptionPane.showMessageDialog(XBRLizer.this, "Internal error", "Error", JOptionPane.ERROR_MESSAGE);
			        	return;
					}

					// Facts are generated for rootNode and its descendants before the instance is
					// attached.
					buildNodes(xbrlInstance.getInstanceRootNode(),
							rootNode, unit, durationContext, instantContext);
					
	        		try {
	        			// The instance takes the linkbase file's URI before its root node is
	        			// placed under xf:instance.
	        			xbrlInstance.setURI(fFile.toURI());
	        			instance.addChild(xbrlInstance.getInstanceRootNode());
	        		} catch (DTSDiscoveryException e1) {
	        			e1.printStackTrace();
	        			JOptionPane.showMessageDialog(XBRLizer.this, "DTS Discovery Exception while creating the instance document for the xf:model", "Error", JOptionPane.ERROR_MESSAGE);
	        			return;
	        		}

					// Inputs are added after the model, so they follow it inside the xform
					// element.
					buildInputFields(xforms, rootNode);
					
					try {
						// A duplicate parent is ignored.
						xforms.setRawParentXBRL(sLinkbase);
					} catch (XBRLDuplicateException e) {
						// ignored
					}
					
					try {
						// The linkbase URI is the chosen file; each write error shows its own
						// dialog.
						genericLinkbase.setURI(fFile.toURI());
						XMLTools.saveDocumentFile(fFile, genericLinkbase.generateDocNode());
					} catch (FileNotFoundException e1) {
						e1.printStackTrace();
			        	JOptionPane.showMessageDialog(XBRLizer.this, "File Not Found Exception", "Error", JOptionPane.ERROR_MESSAGE);
					} catch (XBRLSerializationException e1) {
						e1.printStackTrace();
			        	JOptionPane.showMessageDialog(XBRLizer.this, "XBRL Serialization Exception", "Error", JOptionPane.ERROR_MESSAGE);
					} catch (IOException e1) {
						e1.printStackTrace();
			        	JOptionPane.showMessageDialog(XBRLizer.this, "IO Exception", "Error", JOptionPane.ERROR_MESSAGE);
					} catch (DTSDiscoveryException e) {
						e.printStackTrace();
			        	JOptionPane.showMessageDialog(XBRLizer.this, "DTS Discovery Exception", "Error", JOptionPane.ERROR_MESSAGE);
					}
				}

				private void buildInputFields(XBRLResource xforms,
						XBRLTreeNode rootNode2) {
					// Non-abstract concepts get an xf:input whose ref is the concept's
					// prefix:local name, with the namespace declared on the input; abstract nodes
					// add nothing but are still descended into.
					XMLElementDefinition xbrlNode = (XMLElementDefinition) rootNode2.getNode();
					
					if (!xbrlNode.isAbstract()) {
						XMLFragment input = new XMLFragment(dts, "input", xformsNS);
						input.addNamespace(xbrlNode.getQName().getPrefix(), xbrlNode.getQName().getNamespaceURI());
						input.addAttribute("ref", xbrlNode.getQName().getPrefix()+":"+xbrlNode.getQName().getLocalPart());
						
						XMLFragment label = new XMLFragment(dts, "label", xformsNS);
						input.addChild(label);
						// Takes the first label for the current languages, so the concept needs at
						// least one.
						label.setValue(rootNode2.getLabel(getLangs()).iterator().next());
						
						xforms.addChild(input);
					}

					XBRLTreeNode[] kids = rootNode2.getChildren();
					for(XBRLTreeNode kid : kids) {
						buildInputFields(xforms, kid);
					}
				}

				private void buildNodes(XBRLFactsList rootNode2, XBRLTreeNode node, XBRLUnit unit, XBRLContext durationContext, XBRLContext instantContext) {
					// Creates one placeholder fact per non-abstract node in the subtree.
					XMLElementDefinition xbrlNode = (XMLElementDefinition) node.getNode();

					if (!xbrlNode.isAbstract()) {
						if (xbrlNode instanceof XBRLItem) {
							// Numeric items get the unit; others get none.
							XBRLUnit xbrlUnit = unit;
							if (!((XBRLItem)xbrlNode).isNumeric()) {
								xbrlUnit = null;
							}

							XBRLContext context = null;
							// Instant items use the instant context, duration items the duration
							// one.
							if (XBRLItem.PeriodType.INSTANT.equals(((XBRLItem)xbrlNode).getPeriodType())) {
								context = instantContext;
							} else if (XBRLItem.PeriodType.DURATION.equals(((XBRLItem)xbrlNode).getPeriodType())) {
								context = durationContext;
							}

							if (((XBRLItem)xbrlNode).isNumeric()) {
								// Nillable items are created nil; non-nillable numeric items get
								// value 1 with infinite decimals, and non-nillable text items a
								// fixed placeholder string.
								if (((XBRLItem)xbrlNode).getNillable()) {
									XBRLFactNumeric.make(rootNode2, context, (XBRLItem)xbrlNode, xbrlUnit, true);
								} else {
									XBRLFactNumeric.make(rootNode2, context, (XBRLItem)xbrlNode, xbrlUnit, Integer.valueOf(1), XBRLFactNumeric.INF, XBRLNumber.ExactitudeMode.DECIMALS, null, true);									
								}
							} else {
								if (((XBRLItem)xbrlNode).getNillable()) {
									XBRLFactNonNumeric.make(rootNode2, context, (XBRLItem)xbrlNode, true);
								} else {
									XBRLFactNonNumeric id = new XBRLFactNonNumeric(rootNode2, context, (XBRLItem)xbrlNode, true);
									id.setValue(new StringValue("void value"));
								}
							}
						} else if (xbrlNode instanceof XBRLTuple) {
							// Tuples are created empty; their children come from the recursion.
							XBRLFactTuple.make(rootNode2, (XBRLTuple)xbrlNode, true);
						}
					}

					XBRLTreeNode[] kids = node.getChildren();
					for(XBRLTreeNode kid : kids) {
						buildNodes(rootNode2, kid, unit, durationContext, instantContext);
					}
				}
			});
			// Cached so later popups reuse this item and its single listener.
			jhtBuildXFormMenuItem.put(rootNode, jmBuild);
		}
		return jmBuild;
	}
	
	/**
	 * Build a submenu item to create forms <br> 
	 * @return Menu Item JBuild form to create forms
	 */
	private JMenuItem getJBuildFormMenuItem(final XBRLTreeNode el) {
		
		// Created lazily and dropped by setDTS when the DTS changes.
		if (jhtBuildFormMenuItem == null)  jhtBuildFormMenuItem = new Hashtable<XBRLTreeNode, JMenuItem> ();
		
		JMenuItem thisJBuildFormMenuItem = jhtBuildFormMenuItem.get(el);
		if (thisJBuildFormMenuItem == null) {
			thisJBuildFormMenuItem = new JMenuItem();
			thisJBuildFormMenuItem.setText(Messages.getString("XBRLizer.jBuildFormMenuItem.text")); //$NON-NLS-1$
			thisJBuildFormMenuItem.addActionListener(new ActionListener() {
				// Asks for two output files, the HTML form and the mapper configuration;
				// cancelling either ends the action.
				public void actionPerformed(final ActionEvent e) {
					// Ask for the web form file
					final FileDialog fileDialog = new FileDialog(XBRLizer.this, "Save web form", FileDialog.SAVE);
					fileDialog.setVisible(true);
					String strWebForm = null;
					if ( (strWebForm = fileDialog.getFile())==null ) return; 
					strWebForm = fileDialog.getDirectory()+strWebForm;
					
					// Ask for the mapper config file
					final FileDialog mapperDialog = new FileDialog(XBRLizer.this, "Save mapper config file", FileDialog.SAVE);
					mapperDialog.setVisible(true);
					String strMapperFile = null;
					if ( (strMapperFile = mapperDialog.getFile())==null ) return; 
					strMapperFile = mapperDialog.getDirectory()+strMapperFile;

					
					// Make up some XBRL simple facts pointing to the elements received
					final DTSContainer dts = getDTS();
					final XBRLInstance instance = new XBRLInstance(dts);
					
					final XBRLEntity entity = new XBRLEntity(dts, "_", "_", null); //$NON-NLS-1$ //$NON-NLS-2$
					final XBRLPeriod period = new XBRLPeriod(dts, "2008-04-01");//$NON-NLS-1$
					final XBRLPeriod period2 = new XBRLPeriod(dts, "2008-04-01", "2008-04-01");//$NON-NLS-1$
					final XBRLContext context = new XBRLContext(instance, entity, period, null); 
					final XBRLContext context2 = new XBRLContext(instance, entity, period2, null);
					
					// Create period mappings
					final ArrayList<Mapper.PeriodMapping> periodMappings = new ArrayList<Mapper.PeriodMapping>();
					// Each sample period gets a period mapping; the strings are stored as given.
					final Mapper.PeriodMapping p1 = new Mapper.PeriodMapping(period, "eoy-P1Y", "");//$NON-NLS-1$ //$NON-NLS-2$
					final Mapper.PeriodMapping p2 = new Mapper.PeriodMapping(period2, "boy-P1Y", "eoy-P1Y"); //$NON-NLS-1$ //$NON-NLS-2$
					periodMappings.add(p1);
					periodMappings.add(p2);
					
					try {
						// Both contexts must be in the instance before createConfigFile reads it.
						instance.getInstanceRootNode().addContext(context);
						instance.getInstanceRootNode().addContext(context2);
					} catch (XBRLInconsistentDTSException _e) {
						_e.printStackTrace();
						JOptionPane.showMessageDialog(XBRLizer.this, "Internal error", "Error", JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$ //$NON-NLS-2$
						return;
					}
					
					final QName measure = new QName("http://www.xbrl.org/2003/iso4217", "EUR");//$NON-NLS-1$ //$NON-NLS-2$
					final Vector<QName> numerator = new Vector<QName>();
					numerator.add(measure);
					final XBRLUnit unit = new XBRLUnit(dts, numerator, null);
					try {
						instance.getInstanceRootNode().addUnit(unit);
					} catch (XBRLInconsistentDTSException _e1) {
						_e1.printStackTrace();
						JOptionPane.showMessageDialog(XBRLizer.this, "Internal error", "Error", JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$ //$NON-NLS-2$
						return;
					}
					Mapper mapper = null;
					try {
						// The config file is written with Mapper.save. When the returned object is
						// not itself a Mapper, the mapper is reloaded from the URI of the saved
						// config file, so saving has to happen first. On either exception the
						// build stops.
						final MapperFileSaveInterface mfsi = Mapper.createConfigFile(instance, new File(strMapperFile).toURI() , null, "http://www.xbrl.org/scheme", "Sample Company", periodMappings, new WebFormDataSource());//$NON-NLS-1$ //$NON-NLS-2$
						// Save the generated mapper
						Mapper.save(mfsi);
						
						// Assign new mapper if possible
						if (mfsi instanceof Mapper) mapper = (Mapper)mfsi ;
						else mapper = new Mapper(mfsi.getUriOfConfigFile(),null);
					} catch (XBRLSerializationException _e) {
						_e.printStackTrace();
						JOptionPane.showMessageDialog(XBRLizer.this, "XBRL Serialization Exception", "Error", JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$ //$NON-NLS-2$
						return;
					} catch (MapConfigurationFileException _e) {
						_e.printStackTrace();
						JOptionPane.showMessageDialog(XBRLizer.this, "XBRL Serialization Exception", "Error", JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$ //$NON-NLS-2$
						return;
					}
					
					
					// Create HTML Form
					final HTMLDocumentImpl df = new HTMLDocumentImpl(getDTS());
					df.getElemHtml().getElemHead().getElemTitle().setText("Sample form generated automatically");//$NON-NLS-1$
					final ElemBody elemBody = df.getElemHtml().getElemBody();
					elemBody.addElem(new ElemP(df, "Sample form generated automatically"));//$NON-NLS-1$
					final StringBuilder entryPoints = new StringBuilder();
					// Entry points are joined with ';': roots a and b give "a;b".
					for (final URI uri:getDTS().getRootURIs()) {
						if (entryPoints.length()>0)entryPoints.append(";");//$NON-NLS-1$
						entryPoints.append(uri.toString());
					}
					elemBody.addElem(new ElemP(df, "Taxonomy entry point: "+entryPoints.toString()));//$NON-NLS-1$
					elemBody.addElem(new ElemP(df, "Presentation link role: "+el.getWalker().getDTSBase().getRole().getRoleAndArcroleURI()));//$NON-NLS-1$
					elemBody.addElem(new ElemP(df, "Starting node: "+el.getNodeName()));//$NON-NLS-1$
					final ElemForm elemForm = new ElemForm(df);
					elemForm.setAttribute("action", "GenerateXBRL");
					elemForm.setAttribute("method", "post");//$NON-NLS-1$ //$NON-NLS-2$
					elemBody.addElem(elemForm);
					final ElemTable thisTable = new ElemTable(df);
					elemForm.addElem(thisTable);
					final ElemTbody tbody = new ElemTbody(df);
					thisTable.addElem(tbody);
					// Call function to add elements recursively
					for (final XBRLTreeNode element:el.getChildren()){
						// Rows start at the children of the chosen node; the node itself gets
						// none.
						this.createTableRow(df, element, tbody, mapper);
					}
					// The last row spans two columns and holds the submit button.
					final ElemTr lastTr = new ElemTr(df);
					tbody.addElem(lastTr);
					final ElemTd lastTd = new ElemTd(df);
					lastTd.setAttributeColspan(2);
					lastTr.addElem(lastTd);
					final ElemInput lastInput = new ElemInput(df);
					lastInput.setAttribute("type", "submit");//$NON-NLS-1$ //$NON-NLS-2$
					lastTd.addElem(lastInput);
					
					try {
						// The base URI is the chosen path, so save() writes there.
						df.setBaseURI(strWebForm);
						df.save();
					} catch (FileNotFoundException _e) {
						_e.printStackTrace();
						JOptionPane.showMessageDialog(XBRLizer.this, "File Not Found Exception", "Error", JOptionPane.ERROR_MESSAGE);//$NON-NLS-1$ //$NON-NLS-2$
					} catch (IOException _e) {
						_e.printStackTrace();
						JOptionPane.showMessageDialog(XBRLizer.this, "IO Exception", "Error", JOptionPane.ERROR_MESSAGE);//$NON-NLS-1$ //$NON-NLS-2$
					}
				}
										
				/**
				 * Create a table row element for the node and, recursively, for its children
				 * @param df HTML document being built
				 * @param el node to add
				 * @param tbody table body receiving the rows
				 * @param mapper mapper giving the identifiers of the concepts
				 */
				private void createTableRow(final HTMLDocumentImpl df, final XBRLTreeNode el, final ElemTbody tbody, final Mapper mapper) {
					// Abstract nodes become a heading row with one label cell spanning two
					// columns; other nodes get a label and a text input named by the mapper's
					// identifier for the concept.
					final ElemTr _tr = new ElemTr(df);
					// Check if abstract
					if (((XMLElementDefinition) el.getNode()).isAbstract()) {
						final ElemTd _td = new ElemTd(df);
						_td.setText((String) el.getLabel(getLangs()).iterator().next());
						_td.setAttributeColspan(2);
						_tr.addElem(_td);
					} else {
						final ElemTd td2 = new ElemTd(df);
						_tr.addElem(td2);
						// get ID of element to construct
						final String idInNode = mapper.getMapIdentifierForElement(((XMLElementDefinition) el.getNode()).getQName());
						if (idInNode!=null) {
							final ElemLabel label = new ElemLabel(df);
							label.setAttribute("for", idInNode);//$NON-NLS-1$
							label.setText((String) el.getLabel(getLangs()).iterator().next());
							td2.addElem(label);
							final ElemTd td3 = new ElemTd(df);
							_tr.addElem(td3);
							final ElemInput input = new ElemInput(df);
							input.setAttribute("type", "text");//$NON-NLS-1$ //$NON-NLS-2$
							input.setAttribute("name", idInNode);//$NON-NLS-1$
							input.setAttribute("id", idInNode);//$NON-NLS-1$
							td3.addElem(input);
						} else {
							// A concept the mapper does not know shows an error dialog, one per
							// such concept, and its row keeps a single empty cell.
							JOptionPane.showMessageDialog(XBRLizer.this, "Concept not found in mapper: "+el.getNodeName(), "Error", JOptionPane.ERROR_MESSAGE);//$NON-NLS-1$ //$NON-NLS-2$
						}
					}
					// The row is appended before the children's rows, so rows follow the tree's
					// pre-order.
					tbody.addElem(_tr);
					for (final XBRLTreeNode element:el.getChildren()) {
						this.createTableRow(df, element, tbody, mapper);
					}
				}
			});
			jhtBuildFormMenuItem.put(el, thisJBuildFormMenuItem);
		}
		return thisJBuildFormMenuItem;
	}
	
	/**
	 * Builds a menu item expanding all the nodes under el in the presentation pane <br>
	 * @return Menu item to expand all concepts
	 */
	private JMenuItem getExpanAllPresentationMenuItem(final TreePath el) {
		// A new item is built on each call; getJPresentationPopupMenu caches the popup that holds
		// it.
		final JMenuItem jExpandAllMenuItem = new JMenuItem();
		jExpandAllMenuItem.setText(Messages.getString("XBRLizer.expandAllMenuItem.text")); //$NON-NLS-1$
		jExpandAllMenuItem.addActionListener(new ActionListener() {

			public void actionPerformed(final ActionEvent e) {
				getPresentationPane().expandAll(el);
			}
		});
		return jExpandAllMenuItem;
	}

	/**
	 * Builds a menu item expanding all the nodes under el in the calculation pane <br>
	 * @return Menu item to expand all concepts
	 */
	private JMenuItem getExpanAllCalculationMenuItem(final TreePath el) {
		// The calculation popup is rebuilt per request, so this item is as well.
		final JMenuItem jExpandAllMenuItem = new JMenuItem();
		jExpandAllMenuItem.setText(Messages.getString("XBRLizer.expandAllMenuItem.text")); //$NON-NLS-1$
		jExpandAllMenuItem.addActionListener(new ActionListener() {

			public void actionPerformed(final ActionEvent e) {
				// Each expansion starts with a new empty set.
				getCalculationPane().expandAll(el, new HashSet<>());
			}
		});
		return jExpandAllMenuItem;
	}

	/**
	 * Main split pane of the application, having two panes inside: the left one
	 * holds the DTS list and concept details, the right one the other panes.
	 * 
	 */
	private JSplitPane getJSplitPane() {
		if (jSplitPane == null) {
			// A stored divider location must parse as an int; 303 pixels when missing.
			final String dividerlocation = getProperties().getProperty("MainSplit.dividerlocation"); //$NON-NLS-1$
			final int dividerLocation = dividerlocation==null?303:Integer.valueOf(dividerlocation).intValue();
			jSplitPane = new JSplitPane();
			jSplitPane.setDividerLocation(dividerLocation);
			jSplitPane.setOneTouchExpandable(true);
			// Right: main tabs above bottom tabs. Left: DTS list above concept details and XML
			// source.
			jSplitPane.setRightComponent(getJSplitPane2());
			jSplitPane.setLeftComponent(getJSplitPane1());
			// Dragging the divider updates the property in memory; it reaches the file at the next
			// saveProperties.
			jSplitPane.addPropertyChangeListener("dividerLocation", 
					  ev -> getProperties().setProperty("MainSplit.dividerlocation", String.valueOf(ev.getNewValue())));
		}
		return jSplitPane;
	}
	
	/**
	 * Lower side of the left part of the application, having two panes inside:
	 * the concept details on top and the XML source of the selected element below.
	 * 
	 */
	private JSplitPane getBottomPanel() {
		if (pnlBottom == null) {
			final String dividerlocation = getProperties().getProperty(
					"split3.dividerlocation"); //$NON-NLS-1$
			// Default 100 pixels when no location is stored.
			final int dividerLocation = dividerlocation == null ? 100 : Integer
					.valueOf(dividerlocation).intValue();
			pnlBottom = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
			pnlBottom.setDividerLocation(dividerLocation);
			pnlBottom.setOneTouchExpandable(true);
			pnlBottom.setTopComponent(getConceptsPanel());
			pnlBottom.setBottomComponent(getXMLEditorPane());
			// The XML view is read-only.
			getXMLEditor().setEditable(false);
			pnlBottom.addPropertyChangeListener("dividerLocation",
					ev -> getProperties().setProperty("split3.dividerlocation", String
							.valueOf(ev.getNewValue())));
		}
		return pnlBottom;
	}	
	
	/**
	 * @return the scroll pane for the text viewer
	 */
	private JScrollPane getXMLEditorPane() {
		if (xmlEditorPane==null) {
			xmlEditorPane = new JScrollPane();
			xmlEditorPane.setViewportView(getXMLEditor());
			xmlEditorPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
			
		}
		return xmlEditorPane;
	}
	
	
	/**
	 * XML source viewer showing the element selected in the DTS panel
	 * 
	 * @return the xmlEditor
	 */
	public XMLTextEditor getXMLEditor() {
		if (xmlEditor==null) {
			xmlEditor = new XMLTextEditor();
			xmlEditor.setFont(new Font("monospaced", Font.PLAIN, 11));//$NON-NLS-1$
			// Building the editor also creates the listener that mirrors the DTS list's
			// visibleElement into it.
			xmlEditorRefireEvents = new StoreLastSelectedElement(getDTSPanel(), "visibleElement"); 
			getDTSPanel().addPropertyChangeListener("visibleElement", xmlEditorRefireEvents);//$NON-NLS-1$
		}
		return xmlEditor;
	}
	
	/**
	 * If you want to see details about a Concept and report generated from the DTS
	 * you can use this panel.
	 * This ConceptDataPanel listens to "visibleElement" property changes and is
	 * cleared when the DTS is removed
	 *  
	 */
	@Override
	public ConceptDataPanel getConceptsPanel() {
		if (itemPane==null) {
			itemPane = new ConceptDataPanel(this);
			getDTSPanel().addPropertyChangeListener("visibleElement", new PropertyChangeListener() {//$NON-NLS-1$
				public void propertyChange(final PropertyChangeEvent propertyChangeEvent) {
					final Object source = propertyChangeEvent.getNewValue();
					// Element definitions and resources are shown; any other value empties the
					// panel.
					if (source instanceof XMLElementDefinition) {
						getConceptsPanel().setItem((XMLElementDefinition)source);
					} else if (source instanceof XBRLResource) {
						getConceptsPanel().setResource((XBRLResource)source);
					} else {
						getConceptsPanel().setItem(null);
					}
				}
			});
			// Clear the concept panel when the DTS is removed
			addPropertyChangeListener("DTSSet", new PropertyChangeListener() {
				@Override
				public void propertyChange(PropertyChangeEvent evt) {
					// Only a null DTS clears the panel; a new DTS keeps the old content until the
					// next selection.
					if (getDTS() ==null) XBRLizer.this.itemPane.setItem(null);
				}
			});
		}
		return itemPane;
	}
	
	/**
	 * @return jFileExitMenuItem Item Exit
	 */
	private JMenuItem getFileExitMenuItem() {
		if (jFileExitMenuItem==null) {
			jFileExitMenuItem = new JMenuItem();
			jFileExitMenuItem.setText(Messages.getString("XBRLizer.jFileExitMenuItem.text"));//$NON-NLS-1$ 
			// A missing or unreadable icon leaves the item without one.
			try {
				jFileExitMenuItem.setIcon(new ImageIcon(new SvgImage(this.getClass().getClassLoader()
						.getResource("power.svg"), 16, 16).getImage()));
			} catch (IOException e1) {
			}
			jFileExitMenuItem.addActionListener(e -> {
				// Stop any edition in progress
				cancelOrStopEdition(true);
				// Steps in order: search options and properties saved, window disposed, closeSteps
				// clearing the DTS, then runAtExit.
				final Runnable runIt = () -> {
					getSearchMenu().saveSearchOptions();
					saveProperties();
					getFrameForDialogs().dispose();
					closeSteps.run();
					runAtExit();
				};
				// With unsaved changes, askToSaveChanges receives runIt and decides whether and
				// when it runs.
				if (getInstanceDocumentPane().getInstanceModifiedFlag()==true) {
					askToSaveChanges((SaveInstanceAction)getFileSaveReportMenuItem().getAction(), runIt);
					return;
				}
				runIt.run();
			}
			);
		}
		return jFileExitMenuItem;
	}
	
	/**
	 * @return jSplitPane1 (DTS panel on top, concept details and XML source below)
	 */
	private JSplitPane getJSplitPane1() {
		if (jSplitPane1 == null) {
			final String dividerlocation = getProperties().getProperty("split1.dividerlocation"); //$NON-NLS-1$
			// 280 pixels when no location is stored.
			final int dividerLocation = dividerlocation==null?280:Integer.valueOf(dividerlocation).intValue();
			jSplitPane1 = new JSplitPane();
			jSplitPane1.setOrientation(JSplitPane.VERTICAL_SPLIT);
			jSplitPane1.setDividerLocation(dividerLocation);
			// Extra space goes to the top component
			jSplitPane1.setResizeWeight(1.0);
			jSplitPane1.setTopComponent(getDTSPanel());
			jSplitPane1.setBottomComponent(getBottomPanel());
			jSplitPane1.addPropertyChangeListener(
					"dividerLocation", 
					ev -> {
						getProperties().setProperty("split1.dividerlocation", String.valueOf(ev.getNewValue()));
						});
		}
		return jSplitPane1;
	}
	
	/**
	 * Panel listing the content of the DTS, updated when the DTS is set.<br>
	 * @return the DTS panel
	 */
	@Override
	public MainPaneList getDTSPanel() {
		if (dtsPanel==null) {
			dtsPanel = new MainPaneList(this, this.getLabelsProvider());
			// The list updates on each DTSSet event.
			addPropertyChangeListener("DTSSet", ev -> dtsPanel.update());//$NON-NLS-1$
		}
		return dtsPanel;
	}
	
	/**
	 * Used for OPENINSTANCE: after the normal handling it asks whether to create a report when a
	 * DTS came in without one.
	 */
	private static class ClsReceiveLoadingEventsAndLoadInstance extends ClsReceiveLoadingEventsNormal {
		private ClsReceiveLoadingEventsAndLoadInstance(XBRLizer theInstance, MostRecentFileMenuEntry mruEntry) {
			super(theInstance, mruEntry);
		}

		@Override
		void postProcess() {
			super.postProcess();
			theInstance.checkInstanceIsOpenAskToOpen();
		}
	}


	private JSplitPane getJSplitPane2() {
		if (this.jSplitPane2 == null) {

			// Default "370" when no location is stored.
			String sp2Loc = getProperties().getProperty("split2.dividerlocation", "370"); //$NON-NLS-1$ //$NON-NLS-2$

			this.jSplitPane2 = new JSplitPane();
			this.jSplitPane2.setOrientation(JSplitPane.VERTICAL_SPLIT);
			this.jSplitPane2.setDividerLocation(Integer.valueOf(sp2Loc).intValue());
			// Weight 1.0 gives extra height to the main tabs and keeps the bottom tabs' size.
			this.jSplitPane2.setResizeWeight(1.0D);
			this.jSplitPane2.setOneTouchExpandable(true);
			this.jSplitPane2.setTopComponent(getTabbedPane());
			this.jSplitPane2.setBottomComponent(getJTabbedPaneBottom());

			this.jSplitPane2.addPropertyChangeListener(JSplitPane.DIVIDER_LOCATION_PROPERTY, evt -> {
				XBRLizer.this.getProperties().setProperty("split2.dividerlocation", //$NON-NLS-1$
						String.valueOf(evt.getNewValue()));
			});

		}
		return this.jSplitPane2;
	}

	private JMenuItem getOptionsMenuLangs() {
		if (this.jLangsMenuItem == null) {

			this.jLangsMenuItem = new JMenuItem();
			this.jLangsMenuItem.setText(Messages.getString("XBRLizer.jLangsMenuItem.text")); //$NON-NLS-1$

			this.jLangsMenuItem.addActionListener(evt -> {
				DlgLanguages dialog = getLanguagesDialog();
				dialog.setSelectedLanguages(getLangs());
				dialog.setVisible(true);
				// Anything but OK leaves the languages unchanged, and so does a null selection.
				if (dialog.getStatus() != JOptionPane.OK_OPTION) {
					return;
				}
				Collection locales = dialog.getSelectedLocales();
				if (locales != null) {
					setLangs(locales);
				}
			});

		}
		return this.jLangsMenuItem;
	}

	private DlgLanguages getLanguagesDialog() {
		if (this.languagesDialog == null) {
			this.languagesDialog = new DlgLanguages(getFrameForDialogs());
		}
		return this.languagesDialog;
	}

	private JMenuItem getOptionsMenuLabels() {
		if (this.jLabelsMenuItem == null) {

			this.jLabelsMenuItem = new JMenuItem();
			this.jLabelsMenuItem.setText(Messages.getString("XBRLizer.jLabelsMenuItem.text")); //$NON-NLS-1$
			this.jLabelsMenuItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Panes refresh only when the label configuration dialog returns OK.
					if (getLabelsProvider().showConfigureDialog() == JOptionPane.OK_OPTION) {
						updatePanes();
					}
				}
			});

		}
		return this.jLabelsMenuItem;
	}

	private JMenuItem getFileCloseMenuItem() {
		if (this.jCloseMenuItem == null) {

			this.jCloseMenuItem = new JMenuItem();
			this.jCloseMenuItem.setText(Messages.getString("XBRLizer.jCloseMenuItem.text")); //$NON-NLS-1$
			try {
				this.jCloseMenuItem.setIcon(
						new ImageIcon(
								new SvgImage(this.getClass().getClassLoader().getResource("recycle-symbol.svg"), 16, 16)
										.getImage()));
			} catch (IOException ex) {
			}

			// Disabled at start; the DTSSet listener, disableOrEnable and
			// setDTSLastPartInSwingThread enable it.
			this.jCloseMenuItem.setEnabled(false);

			// closeSteps joins the exit hooks when this item is first built, at the latest while
			// the File menu is assembled.
			atExit.add(this.closeSteps);

			this.jCloseMenuItem.addActionListener(evt -> {
				// A pending edit is discarded before closing.
				cancelOrStopEdition(true);
				// With unsaved changes the save prompt decides whether closeSteps runs.
				if (XBRLizer.this.getInstanceDocumentPane().getInstanceModifiedFlag()) {
					askToSaveChanges((SaveInstanceAction) getFileSaveReportMenuItem().getAction(),
							XBRLizer.this.closeSteps);
				} else {
					XBRLizer.this.closeSteps.run();
				}

				// Disabled at once, even before the save prompt has run closeSteps.
				getOptionsChangeCompanyIdentifierMenuItem().setEnabled(false);
			});

			addPropertyChangeListener("DTSSet", new PropertyChangeListener() { //$NON-NLS-1$

				public void propertyChange(PropertyChangeEvent e) {
					XBRLizer.this.jCloseMenuItem.setEnabled(e.getNewValue() != null);

				}
			});

		}
		return this.jCloseMenuItem;
	}

	private JWikiMenu getWikiMenu() {
		if (this.jWikiMenu == null) {
			this.jWikiMenu = new JWikiMenu(this.WIKI_XBRLIZER_MAIN_WINDOW_PAGE);
		}
		return this.jWikiMenu;
	}

	/**
	 * This method initializes jHelpMenu
	 * 
	 * @return javax.swing.JMenu
	 */
	private JMenu getHelpMenu() {
		if (this.jHelpMenu == null) {
			this.jHelpMenu = new JMenu();
			this.jHelpMenu.setText(Messages.getString("XBRLizer.jHelpMenu.text")); //$NON-NLS-1$
			this.jHelpMenu.add(getAboutMenuItem());
			this.jHelpMenu.add(getLicenseMenuItem());
		}
		return this.jHelpMenu;
	}

	private JMenuItem getAboutMenuItem() {
		if (this.jAboutMenuItem == null) {
			this.jAboutMenuItem = new JMenuItem();
			this.jAboutMenuItem.setText(Messages.getString("XBRLizer.jAboutMenuItem.text")); //$NON-NLS-1$
			this.jAboutMenuItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					getAboutDialog().setVisible(true);
				}
			});
		}
		return this.jAboutMenuItem;
	}

	private JMenuItem getLicenseMenuItem() {
		if (jLicenseMenuItem == null) {
			// The EDIT check object is passed so the license action can run it again.
			jLicenseMenuItem = new JMenuItem(new LicenseAction(this, test));
		}
		return jLicenseMenuItem;
	}

	private JDialog getAboutDialog() {
		if (this.aboutDialog == null) {
			// The About dialog gets the application name and a fixed API version label.
			this.aboutDialog = new AboutDialog(this, appName, "XBRL API Version 20.26.1"); //$NON-NLS-1$
		}
		return this.aboutDialog;
	}

	private JMenuItem getFileChangeDTSMenuItem() {
		if (this.jChangeDTSMenuItem == null) {
			this.jChangeDTSMenuItem = new JMenuItem();
			this.jChangeDTSMenuItem.setText(Messages.getString("XBRLizer.jChangeDTSMenuItem.text")); //$NON-NLS-1$
			this.jChangeDTSMenuItem.setEnabled(false);
			this.jChangeDTSMenuItem.setToolTipText(Messages.getString("XBRLizer.jChangeDTSMenuItem.toolTipText")); //$NON-NLS-1$
			this.jChangeDTSMenuItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					cancelOrStopEdition(false);
					// A new ComposeDTS dialog per click, prefilled with the current root URIs and
					// name by openDlgComposeDts; status 1 means accepted.
					ComposeDTS cds = new ComposeDTS(getFrameForDialogs());

					if (openDlgComposeDts(cds) != 1) {
						return;
					}
					
					// Without a report the new DTS simply replaces the old; with one, the user is
					// warned and a receiver copies the facts into a new report on the new DTS.
					// Neither path adds to the recent list.
					if (getXBRLInstance() == null) {
						openDTSStep2(cds, new ClsReceiveLoadingEventsNormal(XBRLizer.this, null), false);
					} else {
						JOptionPane
								.showMessageDialog(getFrameForDialogs(),
										"There is an instance document already loaded in the tool.\nAll fact items in the current XBRL report will be moved into a\nnew XBRL report that is compatible with the new DTS.", //$NON-NLS-1$
										"Warning", JOptionPane.WARNING_MESSAGE); //$NON-NLS-1$
						openDTSStep2(cds,
								new ClsReceiveLoadingEventsAndChangeDTSForCurrentInstance(XBRLizer.this, null), false);
					}

				}
			});

			addPropertyChangeListener("DTSSet", new PropertyChangeListener() { //$NON-NLS-1$

				public void propertyChange(PropertyChangeEvent e) {
					XBRLizer.this.jChangeDTSMenuItem.setEnabled(e.getNewValue() != null);

				}
			});

		}
		return this.jChangeDTSMenuItem;
	}

	private JMenuItem getFileAddDataFromInstanceMenuItem() {
		if (this.jAddDataFromInstanceMenuItem == null) {
			this.jAddDataFromInstanceMenuItem = new JMenuItem();
			this.jAddDataFromInstanceMenuItem.setText(Messages.getString("XBRLizer.jAddDataFromInstanceMenuItem.text")); //$NON-NLS-1$
			this.jAddDataFromInstanceMenuItem.setEnabled(false);
			this.jAddDataFromInstanceMenuItem
					.setToolTipText(Messages.getString("XBRLizer.jAddDataFromInstanceMenuItem.toolTipText")); //$NON-NLS-1$
			this.jAddDataFromInstanceMenuItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					cancelOrStopEdition(false);
					XBRLInstance anInstance = getXBRLInstance();
					// The merge needs a report with a file URI, because the merged result is saved
					// under that URI and reloaded from it.
					if (anInstance == null) {
						JOptionPane.showMessageDialog(getFrameForDialogs(),
								"Load an instance document first and repeat this operation!", "Information", //$NON-NLS-1$ //$NON-NLS-2$
								JOptionPane.INFORMATION_MESSAGE);
						return;
					}
					
					if (anInstance.getDocumentURI() == null) {
						JOptionPane
								.showMessageDialog(getFrameForDialogs(),
										"Current instance document does not have a file name.\nSave current file first and repeat this operation.", //$NON-NLS-1$
										"Information", JOptionPane.INFORMATION_MESSAGE); //$NON-NLS-1$
						return;
					}

					ComposeDTS cds = new ComposeDTS(getFrameForDialogs());

					// The search dialog starts empty; status 1 means a file was chosen.
					if (openDlgSearchInstance(cds) != 1) {
						return;
					}

					// The loaded instance is merged by
					// ClsReceiveLoadingEventsAndMergeTwoInstances.
					openDTSStep2(cds, new ClsReceiveLoadingEventsAndMergeTwoInstances(XBRLizer.this, null), false);

				}
			});

			addPropertyChangeListener("InstanceSet", new PropertyChangeListener() { //$NON-NLS-1$

				public void propertyChange(PropertyChangeEvent e) {
					XBRLizer.this.jAddDataFromInstanceMenuItem.setEnabled(e.getNewValue() != null);

				}
			});

		}
		return this.jAddDataFromInstanceMenuItem;
	}

	private JMenuItem getFileOpenDTSMenuItem() {
		if (this.jOpenMultiDTSMenuItem == null) {
			this.jOpenMultiDTSMenuItem = new JMenuItem(openDTSActionInstance);
		}
		return this.jOpenMultiDTSMenuItem;
	}

	@Override
	public void openURIs(final URI[] uris) {
		// Opens external URIs: after loading the user is asked for a report, the load properties
		// are composed with the database explorer, and the entry is remembered.
		openDTS(uris, null,
				getNextStep(NextStepOperation.OPENINSTANCE, new MostRecentFileMenuEntry(null, uris)),
				ComposeDTS.getDTSProperties(getDTSProperties(), getDatabaseDocumentExplorer(null), this),
				true);
	}

	private void openDTSStep2(ComposeDTS cds, HasReceiveXBRLLoadingEvents nextStep, boolean rememberOnMru) {

		URI[] uris = cds.getURLs();

		// A null or empty URI list does nothing.
		if ((uris == null) || (uris.length == 0)) {
			return;
		}

		String tmpDTSNm = cds.getDTSName();

		// An empty name becomes null, so loadURLs leaves the name property unset.
		if ((tmpDTSNm != null) && (tmpDTSNm.isEmpty())) {
			tmpDTSNm = null;
		}

		openDTS(uris, tmpDTSNm, nextStep, cds.getDTSProperties(this.getDTSProperties()), rememberOnMru);
	}

	@Override
	public void openDTS(final URI[] uris, String dtsName, HasReceiveXBRLLoadingEvents nextStep, Properties props, boolean rememberOnMru) {

		// The load runs on its own thread; the recent list is updated right away, and a failed
		// load later removes the entry through removeMRU in the receiver.
		loadURLs(uris, dtsName, nextStep, props);		

		if (!rememberOnMru)
			return;

		addMRU(dtsName, uris);
	}
	
	@Override
	public void addMRU(String documentName, URI[] uris) {
		// Wraps the name and URIs in an entry and moves it to the top.
		addMRUToVectorAndGUI(new MostRecentFileMenuEntry(documentName, uris));

	}

	public void removeMRU(MostRecentFileMenuEntry o) {

		// Removal and menu rebuild happen under one lock.
		synchronized (this.LCK_vMRU) {
			getVMRU().remove(o);
			mruToGUI();
		}

	}

	@Override
	public HasReceiveXBRLLoadingEvents getNextStep(NextStepOperation nextStepOp ,MostRecentFileMenuEntry theMRUEntry) {
		HasReceiveXBRLLoadingEvents r = null;
		// Only OPENDTS and OPENINSTANCE map to receivers; other values return null.
		switch (nextStepOp) {
		case OPENDTS:
			r = new ClsReceiveLoadingEventsNormal(this, theMRUEntry);
			break;
		case OPENINSTANCE:
			r = new ClsReceiveLoadingEventsAndLoadInstance(this, theMRUEntry);
			break;
		}
		return r;
	}

	@Override
	public Properties getDTSProperties() {
		// Blocks until the validation options are initialized through valOptionsSync.
		return this.valOptionsSync.waitInitialized(new ValidationOptionsSync.IValidationOptionsSync<Properties>() {
			@Override
			public Properties run() {
				Properties props = new Properties();
				// Precedence: validation options first, processor properties on top, then the
				// fixed keys below; if both first sources set a key, the processor value wins.
				props.putAll(XBRLizer.this.valOptions.getProperties());
				props.putAll(XBRLizer.this.getProcessorProperties());
				props.setProperty("http://www.reportingstandard.com/FormulaProcessor/RetainUsedFacts", "true"); //$NON-NLS-1$ //$NON-NLS-2$
				Properties propsD = getNewDTSProperties(props);
				// The log level name and the inverted namespace flag are written last and override
				// earlier values.
				propsD.setProperty("http://www.reportingstandard.com/properties/log-level", //$NON-NLS-1$
						XBRLizer.this.logLevel.toString());
				
				propsD.setProperty("http://www.reportingstandard.com/properties/xml-remove-namespace-declarations", //$NON-NLS-1$
						Boolean.toString(!isShowNamespaceDeclarations()));
				
				// The validation cache defaults to on unless a source already set it.
				if (propsD.get("http://www.reportingstandard.com/properties/validation_cache_enabled") == null) { //$NON-NLS-1$
					propsD.setProperty("http://www.reportingstandard.com/properties/validation_cache_enabled", "true"); //$NON-NLS-1$ //$NON-NLS-2$					
				}
				return propsD;
			}
		});
	}

	private int openDlgComposeDts(ComposeDTS cds) {

		DTSContainer tmpDts = getDTS();
		// With a DTS loaded, the dialog opens with its root URIs and name.
		if (tmpDts != null) {
			cds.setURLs(tmpDts.getRootURIs());
			cds.setDTSName(tmpDts.getName());
		}
		cds.setDbExp(getDatabaseDocumentExplorer(null));
		cds.setVisible(true);
		return cds.getStatus();
	}

	private int openDlgSearchInstance(ComposeDTS cds) {

		// Cleared so the dialog does not offer the open DTS.
		cds.setURLs(null);
		cds.setDTSName(null);

		cds.setVisible(true);
		return cds.getStatus();
	}

	private JMenuItem getFileNewInstanceMenuItem() {
		if (this.jNewInstanceMenuItem == null) {
			// Uses the same action returned by getCreateInstanceAction.
			this.jNewInstanceMenuItem = new JMenuItem(getCreateInstanceAction());
		}
		return this.jNewInstanceMenuItem;
	}

	private JMenuItem getFileNewInstanceFromTemplate() {
		if (this.jNewInstanceFromTemplateMenuItem == null) {
			this.jNewInstanceFromTemplateMenuItem = new JMenuItem(newInstanceFromTemplateAction);
		}
		return this.jNewInstanceFromTemplateMenuItem;
	}

	private JMenuItem getFileSaveReportMenuItem() {
		if (this.jSaveReportMenuItem == null) {
			// false is the save variant and true below the save-as one; the exit, close and open
			// handlers take their save action from this item.
			SaveInstanceAction saveInstanceAction = new SaveInstanceAction(this, false);
			this.jSaveReportMenuItem = new JMenuItem(saveInstanceAction);
		}
		return this.jSaveReportMenuItem;
	}

	private JMenuItem getFileSaveAsReportMenuItem() {
		if (this.jSaveAsReportMenuItem == null) {
			SaveInstanceAction saveAsInstanceAction = new SaveInstanceAction(this, true);
			this.jSaveAsReportMenuItem = new JMenuItem(saveAsInstanceAction);
		}
		return this.jSaveAsReportMenuItem;
	}

	private SearchResultsTable getSearchResultsTabPanel() {
		if (this.jSearchResultsTable == null) {
			this.jSearchResultsTable = new SearchResultsTable(this);
		}
		return this.jSearchResultsTable;
	}

	/**
	 * This method initializes jTabbedPaneBottom	
	 * 	
	 * @return com.rs.xbrl.common.gui.JTabbedPaneIconsLeft	
	 */
	private JTabbedPaneIconsLeft getJTabbedPaneBottom() 
	{
		if (jTabbedPaneBottom == null) 
		{
			// Switching bottom tabs commits any pending edit.
			jTabbedPaneBottom = new JTabbedPaneIconsLeft();
			jTabbedPaneBottom.addChangeListener(
				new javax.swing.event.ChangeListener() 
				{ 
					@Override
					public void stateChanged(javax.swing.event.ChangeEvent e)
					{
						cancelOrStopEdition(false);
					}
				});
			// Tabs in order: log, validation, history, fact HTML, fact properties, search results.
			jTabbedPaneBottom.addTab(
					Messages.getString("XBRLizer.jTabbedPaneBottom.log"), 
					null,
					getJLogPanel(), 
					Messages.getString("XBRLizer.jTabbedPaneBottom.log.tip"));
			jTabbedPaneBottom.addTab(
					Messages.getString(
							"XBRLizer.jTabbedPaneBottom.validation"),
							com.rs.xbrl.common.gui.GUIIcons.getIcon(
									"Validation", 16, 16),
									getErrorsPanel(true), 
									Messages.getString(
											"XBRLizer.jTabbedPaneBottom.validation.tip"));
			jTabbedPaneBottom.addTab(
					Messages.getString(
							"XBRLizer.jTabbedPaneBottom.history"),
							null,
							getHistoryPanel(), 
							Messages.getString(
									"XBRLizer.jTabbedPaneBottom.history.tip"));
			jTabbedPaneBottom.addTab(
					Messages.getString(
							"XBRLizer.jTabbedPaneBottom.factHTML"), 
							null,
							getLargeTextField(), 
							Messages.getString(
									"XBRLizer.jTabbedPaneBottom.factHTML.tip"));
			// The viewer is chosen by the processor properties at this moment; the cast is needed
			// because the getter returns an interface.
			jTabbedPaneBottom.addTab(
					Messages.getString(
							"XBRLizer.jTabbedPaneBottom.factProperties"), 
							null,
							(Component) getXBRLFactDimensionalSpaceEditor(), 
							Messages.getString(
								"XBRLizer.jTabbedPaneBottom.factProperties.tip"));
			jTabbedPaneBottom.addTab(
					Messages.getString(
						"XBRLizer.jTabbedPaneBottom.searchAll"), 
						null,
						getSearchResultsTabPanel(), 
						Messages.getString(
								"XBRLizer.jTabbedPaneBottom.searchAll.tip"));
			// The validation tab is shown first and again on each ValidationResultSet event.
			jTabbedPaneBottom.setSelectedComponent(getErrorsPanel(true));
			addPropertyChangeListener(
					"ValidationResultSet", new PropertyChangeListener()
			{
				@Override
				public void propertyChange(PropertyChangeEvent event)
				{
					jTabbedPaneBottom.setSelectedComponent(
							getErrorsPanel(true));
				}
			});
		}
		return jTabbedPaneBottom;
	}

	@Override
	public XBRLLargeTextField getLargeTextField() 
	{
		if (largeTextField == null)
		{
			largeTextField = new XBRLLargeTextField();
		}
		return largeTextField;
	}
	
	@Override
	public XBRLFactDimensionalSpaceViewerInterface
		getXBRLFactDimensionalSpaceEditor() 
	{
		// One specific xdt-version value selects the 2006 viewer; any other value, unset included,
		// gets the 2009 viewer, and switching clears and drops the other viewer.
		String version = getProcessorProperties().getProperty(
				"http://www.reportingstandard.com/properties/xdt-version");
		
		if ("XDT_18_SEP_2006".equals(version))
		{
			if (factDimensionalSpaceEditor2006 == null)
			{
				factDimensionalSpaceEditor2006 = 
					new XBRLFactDimensionalSpaceViewer2006(
							this, getTypedDimensionsController()); 
			}
			
			if (factDimensionalSpaceEditor2009 != null)
			{
				// The 2009 viewer is cleared whenever it exists while the 2006 one is chosen.
				factDimensionalSpaceEditor2009.clear();
				factDimensionalSpaceEditor2009 = null;
			}
			
			return factDimensionalSpaceEditor2006;
		}
		else 
		{
			if (factDimensionalSpaceEditor2009 == null)
			{
				if (factDimensionalSpaceEditor2006 != null)
				{
					factDimensionalSpaceEditor2006.clear();
					factDimensionalSpaceEditor2006 = null;
				}
				
				factDimensionalSpaceEditor2009 = 
					new XBRLFactDimensionalSpaceViewer2009(
							this, getTypedDimensionsController()); 
			}
			
			if ("XDT_7_SEP_2009".equals(version) ||
				"XDT_25_JAN_2012".equals(version))
			{
				return factDimensionalSpaceEditor2009;
			}
			else
			{
				return factDimensionalSpaceEditor2009;
			}
		}
	}
	
	private JPanel getHistoryPanel() 
	{
		if (historyPanel == null)
		{
			historyPanel = new JPanel();
			GridBagLayout gridBagLayout = new GridBagLayout();
			// One weighted cell, so the history text fills the panel.
			gridBagLayout.rowWeights = new double[] { 1.0 };
			gridBagLayout.columnWeights = new double[] { 1.0 };
			historyPanel.setLayout(gridBagLayout);
			
			GridBagConstraints gridBagConstraints 
				= new GridBagConstraints();
			gridBagConstraints.insets = new Insets(0, 0, 5, 5);
			gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
			gridBagConstraints.fill = GridBagConstraints.BOTH;
			gridBagConstraints.gridx = 0;
			gridBagConstraints.gridy = 0;
			historyPanel.add(
					getHistoryTextPane(), gridBagConstraints); 
		}
		return historyPanel;
	}

	/**
	 * This is the default constructor
	 * @throws LicenseVerificationException 
	 */
	private XBRLizer() throws LicenseVerificationException 
	{
		super();
		
		// Registered first, so components built later can reach this window through AppContext.
		AppContext.setApplication(this);
		
		try
		{
			// License check for EDIT. On failure the splash is closed, the license dialog is shown
			// on the event thread and the check runs once more; a second failure leaves the
			// constructor, and SplashMethods then exits.
			test.verify();
		}
		catch (LicenseVerificationException e)
		{
			if (splash != null)
			{
				splash.dispose();
				splash = null;
			}
			
			Runnable runnable = new Runnable()
            {
                @Override
				public void run()
                {
                	new LicenseErrorDialog(
                			null, e, test).setVisible(true);
                }
            };
            
            // The dialog must be shown on the event thread; from another thread the constructor
            // waits for it.
            if (SwingUtilities.isEventDispatchThread())
            {
                runnable.run();
            }
            else
            {
                try
                {
                    SwingUtilities.invokeAndWait(runnable);
                }
                catch (InvocationTargetException ex)
                {
                    ExceptionDialog.showMessage(ex);
                }
                catch (InterruptedException ex)
                {
                    ExceptionDialog.showMessage(ex);
                }
            }
            
            // Try Again
            test.verify();
		}
		
		setPropertiesFileName("XBRLizer.properties");
		// Properties are read before initialize builds the window, so the getters find stored
		// values.
		readProperties();
		
		// The authenticator becomes the JVM-wide default for URL connections.
		Authenticator.setDefault(getAuthenticator());
		configureJavaProxy();
		// initialize builds the window; registerDTS_CreationEvents runs after it.
		initialize();
		registerDTS_CreationEvents();
	}
	
	private void afterGUIinitialize()
	{
		// The configuration handler is loaded once the window is open.
		getConfHandler();
	}
	
	private ConfigurationFileHandler getConfHandler()
	{
		if (confHandler == null)
		{
			// The file lives in the user's properties folder.
			String fileName = RSStaticAndUser.getUserPropertiesFileName(
					"fpParametersConfFile_Validation.xml");
			try
			{
				URL url = new File(fileName).toURI().toURL();
				// The handler is stored before load(), so after a load error the field still holds
				// it and no second load is tried.
				confHandler = new ConfigurationFileHandler();
				confHandler.setURL(url);
				confHandler.load();
			}
			catch (ConfigurationFileHandlerException e)
			{
				ExceptionDialog.showMessage(
						e, ExceptionDialog.relativePosition(this));
			}
			catch (MalformedURLException e)
			{
				ExceptionDialog.showMessage(
						e, ExceptionDialog.relativePosition(this));
			}
		}
		return confHandler;
	}
	
	@Override
	protected void propertiesToApplicationVariables()
	{
		// Readers run in this order at startup; propertiesToValidationMode selects a mode item,
		// which builds the validation mode items early.
		propertiesToDebug();
		propertiesToLangs();
		propertiesToMRU();
		propertiesToScheme();
		propertiesToLogLevel();
		propertiesToBoyMonth();
		propertiesToValidationMode();
		propertiesToStoragePreferences();
		propertiesToHonorNegatedLabel();
		propertiesToShowAllDimensions();
		propertiesToUseGenericLabelsForRoles();
		propertiesToAdd2006Ref();
		propertiesToSyncPandCRoles();
		propertiesToDefaultUnit();
		propertiesToColorizedTaxonomies();
		propertiesToColors();
		propertiesToDatesHaveTimeZone();
		propertiesToDefaultCellWidth();
		propertiesToProcessorProperties();
		propertiesToPreferredExtension();
		propertiesToShowDefaultValues();
		propertiesToShowNamespaceDeclarations();
	}
	
	@Override
	protected void createDefaultProperties()
	{
		// Writers for first-run defaults; colors and processor properties have readers above but
		// no writer here.
		langsToProperties();
		mruToProperties();
		schemeToProperties();
		logLevelToProperties();
		boyMonthToProperties();
		validationModeToProperties();
		storagePreferencesToProperties();
		negatedLabelsHonoredToProperties();
		showAllDimensionsToProperties();
		useGenericLabelsForRolesToProperties();
		addRef2006ToProperties();
		syncPandCRolesToProperties();
		defaultUnitToProperties();
		colorizedTaxonomiesToProperties();
		datesHaveTimeZoneToProperties();
		defaultCellWidthToProperties();
		preferredExtensionToProperties();
		showDefaultValuesToProperties();
		showNamespaceDeclarationsToProperties();
	}

	private void propertiesToDefaultCellWidth()
	{
		// Unparsable text falls back to 120, the field's default: "abc" gives 120.
		String sDefaultCellWidth = getProperties().getProperty(
				"defaultCellWidth", "120");
		
		int defaultCellWidth;
		try
		{
			defaultCellWidth = Integer.parseInt(sDefaultCellWidth);
		}
		catch (NumberFormatException e)
		{
			defaultCellWidth = 120;
		}
		
		setDefaultCellWidth(defaultCellWidth);
	}
	
	private void propertiesToUseGenericLabelsForRoles()
	{
		// Boolean.valueOf is true only for "true" in any letter case; each reader below supplies
		// its own default text.
		setUseGenericLabelsForRoles(Boolean.valueOf(
				getProperties().getProperty(
						"useGenericLabelsForRoles", "true")));
	}
	
	private void propertiesToColorizedTaxonomies()
	{
		setUseColorizedTaxonomies(Boolean.valueOf(
				getProperties().getProperty(
							"UseColorizedTaxonomies", "false")));
	}
	
	private void propertiesToColors()
	{
		ColorProviderImpl.propertiesToColors(getProperties());
	}
	
	private void propertiesToDebug() 
	{
		// Going through setDebug also drops the cached Options menu.
		setDebug(Boolean.valueOf(
				getProperties().getProperty("debug", "false")));
	}
	
	private void propertiesToDatesHaveTimeZone() 
	{
		setDatesHaveTimeZone(Boolean.valueOf(
				getProperties().getProperty(
						"datesHaveTimeZone", "false")));
	}
	
	private void propertiesToHonorNegatedLabel()
	{
		setNegatedLabelsHonored(Boolean.valueOf(
				getProperties().getProperty(
						"honorNegated", "true")));
	}
	
	private void propertiesToShowAllDimensions()
	{
		setShowAllDimensions(Boolean.valueOf(
				getProperties().getProperty(
						"showAllDimensions", "false")));
	}
	
	private void propertiesToShowDefaultValues()
	{
		setShowDefaultValues(Boolean.valueOf(
				getProperties().getProperty(
						"showDefaultValues", "true")));
	}
	
	private void propertiesToShowNamespaceDeclarations()
	{
		// Goes through the setter, which also updates the open DTS when there is one.
		setShowNamespaceDeclarations(Boolean.valueOf(
				getProperties().getProperty(
						"showNamespaceDeclarations", "false")));
	}
	
	@Override
	public void propertiesToAdd2006Ref()
	{
		// Handled by the other-DTS options delegate.
		getOtherDTSOptionsImplementor().propertiesToAdd2006Ref();
	}
	
	private void propertiesToSyncPandCRoles()
	{
		setSyncRoles(Boolean.valueOf(
				getProperties().getProperty(
						"SyncPresentationAndCalculationRoles",
						"true")));
	}
	
	private void propertiesToStoragePreferences()
	{
		setStorageAbsoluteRelativePreference(
				Boolean.valueOf(
						getProperties().getProperty(
								"saveAbsoluteRelative", "false")));
	}
	
	
	private void propertiesToProcessorProperties()
	{
		// get properties that start with "xbrlprocessor." and set them
		// into a processor properties object.
		// Make sure to get rid of the "xbrlprocessor."
		for (Map.Entry entry : getProperties().entrySet())
		{
			// Copies entries whose key starts with "xbrlprocessor." into processor properties
			// without the prefix: "xbrlprocessor.foo=bar" becomes "foo=bar". Non-String keys or
			// values are skipped.
			Object oKey = entry.getKey();
			
			if (oKey instanceof String)
			{
				String key = (String) oKey;
				if (key.startsWith("xbrlprocessor."))
				{
					Object oValue = entry.getValue();
					if (oValue instanceof String)
					{
						String value = (String) oValue;
						String strippedKey = key.substring(
								"xbrlprocessor.".length());
						getProcessorProperties().setProperty(
								strippedKey, value);
					}
				}
			}
		}
	}
	
	private void processorPropertiesToProperties()
	{
		// Reverse direction: "foo=bar" is stored as "xbrlprocessor.foo=bar" and also set on the
		// open DTS.
		for (Map.Entry entry : getProcessorProperties().entrySet())
		{
			Object oKey = entry.getKey();
			
			if (oKey instanceof String)
			{
				String key = (String) oKey;
				
				Object oValue = entry.getValue();
				if (oValue instanceof String)
				{
					String value = (String) oValue;
					
					getProperties().setProperty(
							"xbrlprocessor." + key, value);
					
					if (getDTS() != null)
					{
						getDTS().setProperty(key, value);
					}
				}
			}
		}
	}

	
	// 
	//	MRU STUFF
	//
	private void addMRUToVectorAndGUI(MostRecentFileMenuEntry entry)
	{
		// Under the lock, an equal entry is removed and the new one put first, so reopening moves
		// it to the top; the list is cut to maxMRU, so with eight entries a ninth distinct file
		// drops the oldest. Properties are then saved and the menu rebuilt.
		synchronized (LCK_vMRU)
		{
			if (getVMRU().contains(entry))
			{
				getVMRU().remove(entry);
			}
			
			getVMRU().addFirst(entry);
			
			// Remove if too many in the MRU
			while (getVMRU().size() > maxMRU)
			{
				getVMRU().removeLast();
			}
			
			mruToProperties();
			saveProperties();
			
			mruToGUI();
		}
	}
	
	private void mruToGUI()
	{
		// Remove all MRU from file menu
		int[] ints = getMenuPos();
		// Rebuilds the recent entries in the File menu; jFileMenu is used directly, so getFileMenu
		// must already have assigned it.
		int pos = ints[0];
		boolean removed = false;
		// Removing at pos repeatedly deletes the whole range, since later items move down each
		// time.
		for (int index = pos; index <= ints[1]; ++index)
		{
			jFileMenu.remove(pos);
			removed = true;
		}
		
		if (removed)
		{
			// One separator beside the old range is removed too, because a new one is added after
			// the new entries; separators thus do not pile up: one before the list, and one after
			// it when there are entries.
			jFileMenu.remove(pos - 1);
		}
		
		// add new menu entries
		if (! getVMRU().isEmpty())
		{
			bFileMenuContainsMRU = true;
			
			for (MostRecentFileMenuEntry entry : getVMRU())
			{
				jFileMenu.insert(getFileMRUMenuItem(entry),pos++);
			}
			// The separator after the last entry sits between the list and Exit, where getMenuPos
			// expects it.
			jFileMenu.add(new JPopupMenu.Separator(), pos);
		}
		else
		{
			bFileMenuContainsMRU = false;
		}
		
		// Repeats the last enable choice so the new items match the rest of the menu.
		disableOrEnable(null);
	}
	
	private void defaultCellWidthToProperties()
	{
		getProperties().setProperty("defaultCellWidth", 
				Integer.toString(getDefaultCellWidth()));
	}
	
	private void storagePreferencesToProperties()
	{
		getProperties().setProperty("saveAbsoluteRelative", 
				(isSaveAbsoluteRelativeSet() ? "true" : "false"));
	}
	
	private boolean validationModeToProperties()
	{
		// "NotSet" as default means the first call writes the mode; the result tells callers
		// whether the stored value changed, so they save only then.
		String vmode = (isManualValidationMode()) ? "Manual" : "Automatic" ;
		if (!getProperties().getProperty(
				"validationMode", "NotSet").equals(vmode))
		{
			getProperties().setProperty("validationMode", vmode);
			return true;
		}
		return false;
	}
	
	private void negatedLabelsHonoredToProperties()
	{
		getProperties().setProperty(
				"honorNegated", 
				(isNegatedLabelsHonored() ? "true" 
						: "false"));
	}
	
	private void showAllDimensionsToProperties()
	{
		getProperties().setProperty(
				"showAllDimensions", 
				(isShowAllDimensions() ? "true" 
						: "false"));
	}
	
	private void showDefaultValuesToProperties()
	{
		getProperties().setProperty(
				"showDefaultValues", 
				(isShowDefaultValues() ? "true" 
						: "false"));
	}
	
	private void showNamespaceDeclarationsToProperties()
	{
		getProperties().setProperty(
				"showNamespaceDeclarations", 
				(isShowNamespaceDeclarations() ? "true" 
						: "false"));
	}
	
	private void useGenericLabelsForRolesToProperties()
	{
		getProperties().setProperty(
				"useGenericLabelsForRoles", 
				(isUseGenericLabelsForRoles() ? "true" 
						: "false"));
	}
	
	@Override
	public void addRef2006ToProperties()
	{
		getOtherDTSOptionsImplementor().addRef2006ToProperties();
	}
	
	private void syncPandCRolesToProperties()
	{
		getProperties().setProperty(
				"SyncPresentationAndCalculationRoles", 
				(isSyncRoles() ? "true" : "false"));
	}
	
	private void colorizedTaxonomiesToProperties()
	{
		getProperties().setProperty(
				"UseColorizedTaxonomies", 
				(isUseColorizedTaxonomies() ? "true" 
						: "false"));
	}
	
	private void colorsToProperties()
	{
		ColorProviderImpl.colorsToProperties(getProperties());
	}
	
	private void datesHaveTimeZoneToProperties() 
	{
		getProperties().setProperty(
				"datesHaveTimeZone",
				(this.datesHaveTimeZone()) ? "true" : "false");
	}
	
	private void logLevelToProperties()
	{
		getProperties().setProperty("logLevel", logLevel.toString());
	}
	
	private void preferredExtensionToProperties()
	{
		getProperties().setProperty(
				"reportPreferredExtension", preferredReportExtension);
	}
	
	private void propertiesToValidationMode()
	{
		String sValidationMode 
			= getProperties().getProperty("validationMode", "Automatic");
		
		// Any other stored text leaves both items as they are.
		if ("Automatic".equals(sValidationMode))
		{
			getValidationModeAutomatic().setSelected(true);
		}
		else if ("Manual".equals(sValidationMode))
		{
			getValidationModeManual().setSelected(true);
		}
	}

	private void propertiesToLogLevel()
	{
		String l = getProperties().getProperty(
				"logLevel", Level.ERROR.toString());
		
		// Level.toLevel returns DEBUG for unknown text, in which case neither log item is ticked.
		logLevel = Level.toLevel(l);
	}

	public static void main( final String[] args )
	{
		// "-b map" runs the headless batch mapper and returns without building the GUI.
		if (args.length >= 2
				&& "-b".equals(args[0]) 
				&& "map".equals(args[1]))
		{
			ClsBatchMap.process(args);
			return;
		}
		
		// UI setup and splash run on the event thread; the splash's SplashMethods builds the
		// window.
		SwingUtilities.invokeLater(new Runnable()
		{
			@Override
			public void run()
			{
				RSStaticGUITools.configureUI();
				
				try
				{
					new Splash(
						new SplashMethods(
								args, applicationImageSVGResource)).setVisible(true);
				}
				catch (Exception e)
				{
					ExceptionDialog.showMessage(e);
				}
			}
		});
	}

	private void mruToProperties() {
		synchronized (LCK_vMRU) {
			// Writes nMRU and mru0 to mruN-1; keys above the new count stay in the file but nMRU
			// tells readers to ignore them: a list cut from 3 to 2 leaves mru2 behind, unused.
			getProperties().setProperty("nMRU", String.valueOf(getVMRU().size())); //$NON-NLS-1$
			LinkedList<MostRecentFileMenuEntry> vmru = getVMRU();
			MostRecentFileMenuEntry el = null;
			int z = 0;
			for (Iterator<MostRecentFileMenuEntry> it = vmru.iterator(); it.hasNext();) {
				el = it.next();
				getProperties().setProperty("mru" + z, el.getPath()); //$NON-NLS-1$
				z++;
			}
		}
	}

	private void propertiesToPreferredExtension() {
		String prefExt = getProperties().getProperty("reportPreferredExtension"); //$NON-NLS-1$
		if (prefExt == null) {
			return;
		}
		// Normalized to one leading dot.
		preferredReportExtension = cleanAndAddDotAtEnd(prefExt);
	}

	/**
	 * Strips all leading dots and adds one back: "..xbrl" and "xbrl" give ".xbrl", and an empty
	 * string gives ".".
	 */
	private String cleanAndAddDotAtEnd(String ext) {
		while (ext.startsWith(".")) { //$NON-NLS-1$
			ext = ext.substring(1);
		}
		return "." + ext; //$NON-NLS-1$
	}

	private void propertiesToMRU() {
		synchronized (LCK_vMRU) {
			// A missing count means no list was saved; duplicate paths are skipped, keeping the
			// first.
			String nmru = getProperties().getProperty("nMRU"); //$NON-NLS-1$
			if (nmru == null) {
				return;
			}
			// The stored count must be an integer string.
			int n = Integer.parseInt(nmru);
			MostRecentFileMenuEntry el = null;
			for (int z = 0; z < n; z++) {
				String s = getProperties().getProperty("mru" + z); //$NON-NLS-1$
				el = new MostRecentFileMenuEntry(s);
				if (!this.getVMRU().contains(el)) {
					this.getVMRU().addLast(el);
				}
			}
		}
	}

	public MostRecentFileMenuEntry getFirstMRU() {
		final LinkedList<MostRecentFileMenuEntry> mru = getVMRU();
		// A null or empty list gives null.
		if (mru == null || mru.isEmpty()) {
			return null;
		}
		return getVMRU().getFirst();
	}



	/**
	 * This method initializes this
	 */
	private void initialize() {
		// Position and size come from properties, defaulting to (0,0) and 829 by 516 pixels;
		// checkVisible adjusts the position before use.
		Point pt = new Point(0, 0);
		String x = getProperties().getProperty("MainWndX"); //$NON-NLS-1$
		String y = getProperties().getProperty("MainWndY"); //$NON-NLS-1$
		if (x != null && y != null) {
			pt.setLocation(Double.valueOf(x).doubleValue(), Double.valueOf(y).doubleValue());
		}

		Dimension sz = new Dimension(829, 516);
		String w = getProperties().getProperty("MainWndW"); //$NON-NLS-1$
		String h = getProperties().getProperty("MainWndH"); //$NON-NLS-1$
		if (w != null && h != null) {
			sz.setSize(Double.valueOf(w).doubleValue(), Double.valueOf(h).doubleValue());
		}
		this.setLocation(MainWindowTools.checkVisible(pt));
		this.setJMenuBar(getJJMenuBar());

		final List<Image> icons;
		{
			icons = new ArrayList<>(8);
			URL urlIcon = getClass().getClassLoader().getResource("xbrlizerIcon.svg"); //$NON-NLS-1$
			// Eight icon sizes are rendered from one SVG; a size that fails to render is left out.
			for (final int iconSize : new int[] { 16, 24, 32, 48, 64, 128, 256, 512 }) {
				try {
					Image img = new SvgImage(urlIcon, iconSize, iconSize).getImage();
					icons.add(img);
				} catch (IOException e) {
					// Ignore - icon not added
				}

			}
		}
		this.setIconImages(icons);
		this.setTitle(appName);
		this.setSize(sz);
		this.setContentPane(getJContentPane());

		{
			String ws = getProperties().getProperty("WindowState"); //$NON-NLS-1$
			// Window state defaults to 0, the normal state.
			this.setExtendedState(ws == null ? 0 : Integer.valueOf(ws).intValue());
		}

		this.addWindowListener(new java.awt.event.WindowAdapter() {
			@Override
			public void windowOpened(final java.awt.event.WindowEvent e) {
				// Loads the configuration handler once the window is on screen.
				afterGUIinitialize();
			}

			@Override
			public void windowClosing(final java.awt.event.WindowEvent e) {

				// Search options and properties are saved only on close, and then the process
				// ends. askToSaveChanges receives this runnable and decides when to run it.
				Runnable saveConf = new Runnable() {
					@Override
					public void run() {
						getSearchMenu().saveSearchOptions();

						saveProperties();
						System.exit(0);

					}
				};

				// Check for save report;
				//
				final InstanceDocumentPane pane =  getInstanceDocumentPane();
				// With unsaved changes the prompt decides; saveConf ends the process with
				// System.exit(0).
				if (pane!= null && pane.getInstanceModifiedFlag()) {
					final SaveInstanceAction saveAction = (SaveInstanceAction) getFileSaveReportMenuItem().getAction();
					askToSaveChanges(saveAction, saveConf);
				} else {
					// if nothing to save.. just store the properties...
					saveConf.run();
				}

			}
		});
		this.addWindowStateListener(new java.awt.event.WindowAdapter() {
			@Override
			public void windowStateChanged(final java.awt.event.WindowEvent e) {
				// The extended state is recorded on each change.
				getProperties().setProperty("WindowState", String.valueOf(getExtendedState())); //$NON-NLS-1$
			}
		});
		this.addComponentListener(new java.awt.event.ComponentAdapter() {
			@Override
			public void componentMoved(final java.awt.event.ComponentEvent e) {
				// Location and size are written to properties as they change and saved later.
				Point p = e.getComponent().getLocation();
				getProperties().setProperty("MainWndX", String.valueOf(p.getX())); //$NON-NLS-1$
				getProperties().setProperty("MainWndY", String.valueOf(p.getY())); //$NON-NLS-1$
			}

			@Override
			public void componentResized(final java.awt.event.ComponentEvent e) {
				Dimension s = e.getComponent().getSize();
				getProperties().setProperty("MainWndW", String.valueOf(s.getWidth())); //$NON-NLS-1$
				getProperties().setProperty("MainWndH", String.valueOf(s.getHeight())); //$NON-NLS-1$
				updateTitle(appName, appNameShort);
			}
		});

		// Open is enabled once the validation options dialog reports a change
		{
			// The validation options dialog is built here if not yet built, with a listener that
			// removes itself on the first event and then enables the Open actions.
			valOptions.setProperties(getProcessorProperties());
			getDlgValidationOptions(new PropertyChangeListener() {
				@Override
				public void propertyChange(PropertyChangeEvent evt) {
					getDlgValidationOptions(null).removePropertyChangeListener(this);
					enableOpen();
				}
			});
		}

		this.addPropertyChangeListener("InstanceSet", e -> {
			// Each InstanceSet refreshes default unit and company; the year-start month is
			// searched only for a non-null report, and member visibility is reset.
			exploreMonetaryUnits();
			updateSelectedCompany();
			if (e.getNewValue()!=null) {
				findBOYMonthOnInstance();
			}
			MemberVisibilityService.getInstance().clear();
			// Menu enabling is queued on the event thread and runs after this event's other
			// listeners.
			SwingUtilities.invokeLater(() -> {
				getFileSaveReportMenuItem().setEnabled(e.getNewValue()!= null);
				getFileAddDataFromInstanceMenuItem().setEnabled(e.getNewValue()!=null);
				getFilePrintMenuItem().setEnabled(e.getNewValue()!=null);
				getFileExportMenu().setEnabled(e.getNewValue()!=null);
				getFileExportDynamicMenuItem().setEnabled(e.getNewValue()!=null && getUserHasDatabaseLicense() && isDatabaseConnected());
				getFileSaveAsTemplateMapperEngineMenuItem().setEnabled(e.getNewValue()!=null && userHasMap());
				getFileSaveToDbMenuItem().setEnabled(e.getNewValue()!= null && getUserHasDatabaseLicense());
			});
		});

		// Tooltips stay up for 20 seconds.
		ToolTipManager.sharedInstance().setDismissDelay(20 * 1000);

		// Welcome balloon anchored on the main split.
		AppBalloon.BalloonFactory("XBRLizer.Wellcome", getJSplitPane(), Messages.getString("XBRLizer.Wellcome")); //$NON-NLS-1$

		DlgRemoteCatalog.updateStaticCatalog();

		initDbExpInThread();
	}

	/**
	 * This method initializes jContentPane
	 *
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane() {
		if (jContentPane == null) {
			jContentPane = new JPanel();
			jContentPane.setLayout(new BorderLayout());
			// Status bar at the bottom, split panes in the center.
			jContentPane.add(getStatusBar(), BorderLayout.SOUTH);
			jContentPane.add(getJSplitPane(), BorderLayout.CENTER);
		}
		return jContentPane;
	}

	@Override
	public Properties getProcessorProperties() {
		return processorProperties;
	}


	@Override
	public DTSContainer getDTS() {
		return dts;
	}


	@Override
	public JPopupMenu getPresentationJPopupMenu(TreePath path) {
		return getJPresentationPopupMenu(path);
	}

	/**
	 * Nothing to do when clipboard ownership is lost.
	 */
	@Override
	public void lostOwnership(Clipboard clipboard, Transferable contents) {
	}

	@Override
	public JPopupMenu getCalculationJPopupMenu(TreePath el) {
		// A new popup on each request, holding only the expand-all item.
		JPopupMenu result = new JPopupMenu();
		result.add(getExpanAllCalculationMenuItem(el));
		return result;
	}

	@Override
	public SchemesProvider getSchemesProvider() {
		// The window serves as its own schemes provider.
		return this;
	}

	@Override
	public TabbedPane getSelectedPane() {
		final Component selectedComp = getTabbedPane().getSelectedComponent();
		if (selectedComp instanceof TabbedPane) {
			return (TabbedPane) selectedComp;
		}
		return null;
	}

	private boolean hasErrors() {
		// Errors exist only when a report is set and has at least one exception.
		if (validationReport == null) {
			return false;
		}
		return validationReport.getExceptionsCount() > 0;
	}


	@Override
	public void showErrors(final XBRLValidationReport vr) {
		// Runs on the event thread; other threads wait via invokeAndWait, and failures there are
		// printed.
		if (SwingUtilities.isEventDispatchThread()) {
			showErrorsInSwingThread(vr);
		} else {
			try {
				SwingUtilities.invokeAndWait(() -> showErrorsInSwingThread(vr));
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

	}

	private void showErrorsInSwingThread(XBRLValidationReport vr) {
		// Skips work when the same report comes again with no extra report pending, or when old
		// and new are both null.
		XBRLValidationReport oldVr = validationReport;
		if (!extraValidationReportSet && oldVr != null && oldVr.equals(vr)) {
			return;
		}
		if (oldVr == null && vr == null) {
			return;
		}
		this.validationReport = vr;

		// The pending flag is consumed here.
		boolean extraValidationReportSetLocal = extraValidationReportSet;
		extraValidationReportSet = false;

		// The merged report uses the container of vr, or of the extra report when vr is null; with
		// neither, null goes to the panel. Example: vr null with an extra report set gives a
		// merged report holding only the extra entries.
		XBRLValidationReport finalVr = (vr == null && extraValidationReport == null)
				? null
				: new XBRLValidationReport(vr != null ? vr.getContainer() : extraValidationReport.getContainer());
		if (finalVr != null) {
			finalVr.merge(vr);
			finalVr.merge(extraValidationReport);
			// An unchanged merge with nothing pending stops here, leaving validationReport updated
			// but the panel as it was.
			if (finalVr.equals(oldVr) && !extraValidationReportSetLocal) {
				return;
			}
		}
		getErrorsPanel(true).updateReport(finalVr);

		// Firing ValidationResultSet brings the validation tab forward.
		firePropertyChange("ValidationResultSet", oldVr, finalVr); //$NON-NLS-1$

		if (finalVr == null) {
			return;
		}

		// Looks in each exception for a DTSDiscoveryException cause and follows nested ones until
		// a network, schema or parse cause gets a dialog; the first handled one ends the method,
		// so a call shows at most one dialog.
		for (Iterator<?> i0 = finalVr.getExceptions(); i0.hasNext();) {
			XBRLValidationException e = (XBRLValidationException) i0.next();
			if (e.getCause() instanceof DTSDiscoveryException) {
				DTSDiscoveryException e2 = (DTSDiscoveryException) e.getCause();
				boolean handled = false;
				while (e2 != null && !handled) {
					handled = handlePossibleXPathException(e2.getCause());
					if (!handled) {
						if (e2.getCause() instanceof DTSDiscoveryException) {
							e2 = (DTSDiscoveryException) e2.getCause();
						} else {
							e2 = null;
						}
					}
				}
				if (handled) {
					return;
				}
			}
		}
	}

	@Override
	public void setExtraErrorsReport(XBRLValidationReport vr) {
		// Ignored when old and new are both empty or null, or equal; otherwise stored and flagged
		// for the next showErrors.
		if (((this.extraValidationReport == null || this.extraValidationReport.isEmpty())&& (vr == null || vr.isEmpty()))
			|| (this.extraValidationReport != null && this.extraValidationReport.equals(vr))
			|| (vr!=null && vr.equals(this.extraValidationReport))) {
			return;
		}

		this.extraValidationReport = vr;
		extraValidationReportSet = true;
	}

	private boolean handlePossibleXPathException(final Throwable cause) {
		if (cause instanceof XPathException) {
			XPathException xpe = (XPathException) cause;
			String s = xpe.getMessage();
			String s2 = null;
			// The file name follows the " loading file: " marker, whose length is 15: "x loading
			// file: a.xsd" yields "a.xsd".
			int p = s.indexOf(" loading file: "); //$NON-NLS-1$
			if (p > 0) {
				s2 = s.substring(p + 15);
			}
			final Throwable e = xpe.getException();
			// Only unknown-host errors get a dialog here; other XPath causes return false.
			if (e instanceof UnknownHostException) {
				UnknownHostException uhe = (UnknownHostException) e;
				JOptionPane
						.showMessageDialog(
								getFrameForDialogs(),
								"<html>" + //$NON-NLS-1$
								"<body>" + //$NON-NLS-1$
								"<p>" + //$NON-NLS-1$
								"<b>Network error connecting to site: " + uhe.getLocalizedMessage() + "</b><br/>" + //$NON-NLS-1$ //$NON-NLS-2$
								(s2 == null ? "" : "while trying to open: <b>" + s2 + "</b><br/>") + //$NON-NLS-1$ //$NON-NLS-2$
								"See validation tab or activate detailed log for more details.<br/><br/>" + //$NON-NLS-1$
								"</p>" + //$NON-NLS-1$
								"<p>" + //$NON-NLS-1$
								"Acme Labs tools can be configured to load local copies of files" + //$NON-NLS-1$
								"<br/>" + //$NON-NLS-1$
								"instead of having to read them from the Internet.<br/>" + //$NON-NLS-1$
								"Read the documentation regarding the configuration of the Taxonomy Catalog" +
								"<br/>" + //$NON-NLS-1$
								"and contact your local software distributor or technical support at" + //$NON-NLS-1$
								"<br/>" + //$NON-NLS-1$
								"<a href='mailto:support@vendor.example'>support@vendor.example</a>" + //$NON-NLS-1$
								"</body>" + //$NON-NLS-1$
								"</html>", //$NON-NLS-1$
								"Connection error", //$NON-NLS-1$
								JOptionPane.WARNING_MESSAGE);
				return true;
			}
		} else if (cause instanceof SchemaException) {
			// Schema exceptions are unwrapped and checked again.
			return handlePossibleXPathException(((SchemaException) cause).getException());
		} else if (cause instanceof SAXParseException) {
			SAXParseException x = (SAXParseException) cause;
			String sid = x.getSystemId();
			// The dialog names the file by the last path segment of the system id, or by an empty
			// name when that is null.
			String name = sid == null ? "" : sid.substring(sid.lastIndexOf('/') + 1);


			String s = String.format(Messages.getString("XBRLizer.SAXParseException.userError"),name); //$NON-NLS-1$

			JOptionPane
			.showMessageDialog(
					getFrameForDialogs(),
					"<html>" + //$NON-NLS-1$
					"<body>" + //$NON-NLS-1$
					"<p>" + //$NON-NLS-1$
					s +
					"</body>" + //$NON-NLS-1$
					"</html>", //$NON-NLS-1$
					Messages.getString("XBRLizer.SAXParseException.userError.Title"), //$NON-NLS-1$
					JOptionPane.ERROR_MESSAGE);
			return true;
		}
		// false means no dialog was shown and the caller keeps looking.
		return false;
	}


	/**
	 * Returns the last validation report.
	 *
	 * @return The last validation report (if any) or null.
	 */
	@Override
	public XBRLValidationReport getValidationReport() {
		return validationReport;
	}

	public void showNewLangsAddedMessage() {
		// Runs on the event thread, queued with invokeLater from others.
		if (SwingUtilities.isEventDispatchThread()) {
			getLabelsProvider().showNewLangsAddedMessage();
		} else {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					getLabelsProvider().showNewLangsAddedMessage();
				}
			});
		}
	}

	@Override
	public boolean isAutomaticValidationMode() {
		// The mode is read from the automatic item's selection.
		return this.getValidationModeAutomatic().isSelected();
	}

	private Action getAutoSumAction() {
		if (autoSumAction == null) {
			autoSumAction = new AutoSumAction(this);
		}
		return autoSumAction;
	}

	@Override
	public boolean isAutoCalculationSelected() {
		return AutoSumAction.checkAppAutoSum();
	}

	@Override
	public ColorProviderImplSerializable getPermanentColorProvider() {
		// Created once and kept.
		if (colorProvider2 == null) {
			colorProvider2 = new ColorProviderImplSerializable();
		}
		return colorProvider2;
	}

	@Override
	public String getApplicationName() {
		return appName;
	}

	@Override
	public String getApplicationNameShort() {
		return appNameShort;
	}

	public void documentStoredEvent(StorageEvent e) {
		// Status 0 is success unless the store produced neither a container nor an instance, which
		// is shown as a conversion error.
		if (e.getStatus() == 0) {
			if (
					e.getPojoContainer() == null &&
					e.getPojoInstance() == null
				) {
				JOptionPane.showMessageDialog(this,
						"Document cannot be converted. Storage is not possible.\n" +
						e.getMessage(),
						"Storage ERROR",
						JOptionPane.ERROR_MESSAGE);
			} else {
				JOptionPane.showMessageDialog(this,
						"Document stored into the XBRL Database",
						"Storage OK",
						JOptionPane.INFORMATION_MESSAGE);
			}
		} else {
			// A carried exception is shown in full; otherwise a generic message appears.
			if (e.getException() != null) {
				ExceptionDialog.showMessage(e.getException());
			} else {
				JOptionPane.showMessageDialog(this,
						"Unknown error storing document into the database",
						"Storage error",
						JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	public void createAndRegisterFormulaParameterResolver(final DTSContainer container) {
		// Guard against re-entry while installing; the resolver comes from the configuration
		// handler, which is loaded here if not yet loaded.
		if (bCreatingFp) {
			return;
		}
		bCreatingFp = true;
		container.installFormulaParameterResolver(this.getConfHandler().getFormulaParameterResolver(this));
		bCreatingFp = false;
	}

	@Override
	public JTextPane  getHistoryTextPane() {
		if (textPane== null) {
			textPane = new JTextPane();
			textPane.setEditable(false);
			// HTML content, read-only, starting empty.
			textPane.setContentType("text/html"); //$NON-NLS-1$
			textPane.setText(null);
		}
		return textPane;
	}

	private ExportIllustratedMenuItem getFileGenerateIllustratedActionListener() {
		if (exportIllustrated == null) {
			exportIllustrated = new ExportIllustratedMenuItem(this);
		}
		return exportIllustrated;
	}

	private JMenuItem getFileGenerateIllustrated() {
		if (mnu_generateIllustrated == null) {
			mnu_generateIllustrated = new JMenuItem(
					Messages.getString("XBRLizer.mntmGenerateIllustratedTaxonomy.text")); //$NON-NLS-1$
			mnu_generateIllustrated.setToolTipText(Messages.getString("XBRLizer.mnu_generateIllustrated.toolTipText")); //$NON-NLS-1$
			mnu_generateIllustrated.setEnabled(false);
			mnu_generateIllustrated.addActionListener(getFileGenerateIllustratedActionListener());
			// Enabled only when the new DTS has at least one arcrole type.
			addPropertyChangeListener("DTSSet", (e) ->  { //$NON-NLS-1$
				final DTSContainer dts = (DTSContainer) e.getNewValue();
				mnu_generateIllustrated.setEnabled(dts!=null && dts.getArcroleTypes().hasNext());
			});
		}
		return mnu_generateIllustrated;
	}

  @Override
  public HasErrorsHandler getErrorsHandler() {
    // These providers are this window itself.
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
            this.jSaveTableViewModel = new JMenuItem(Messages.getString("XBRLizer.mntmGuardarVista.text")); //$NON-NLS-1$
            this.jSaveTableViewModel.setEnabled(false);
            this.jSaveTableViewModel.setToolTipText(Messages.getString("XBRLizer.jSaveTableViewModel.toolTipText")); //$NON-NLS-1$
            // Enabling follows FORM_CHANGED_EVENT: only a form view in table layout can be saved.
            if (AppContext.getApplication() instanceof Component) {
                Component app = (Component) AppContext.getApplication();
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
                    // Exports the form view's table model as an XML file; without a model nothing
                    // happens.
                    final FormViewPanel lModel = (FormViewPanel) getInstanceDocumentPane().getViewModePanel(4);
                    final XBRLTable lTable = lModel.getTableDefinition();
                    final XMLDocumentImpl lXmlModel = lModel.getTableModel();
                    if (lXmlModel != null) {
                        String title = Messages.getString("DlgAskFileNames.SelectExcelFile");
                        FileDialog fileDialog = new FileDialog(getFrameForDialogs(), title, FileDialog.SAVE); //$NON-NLS-1$
                        // Starts in the folder last used for instance documents, defaulting to the
                        // user's documents folder.
                        String directory = LastDirectoryManager.INSTANCE.getLastDirectory("InstanceDocumentStoreDirectory", RSStaticAndUser.getMyXBRLDocumentsFolder());
                        // The suggested name is the table's resource identifier plus ".xml".
                        String name = XBRLResource.getResourceIdentifier(lTable) + ".xml"; //$NON-NLS-1$
                        String myFilterPath = directory + File.separator + name;
                        try {
                            // A File is built only to split the suggestion into name and folder;
                            // any error keeps the earlier values.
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
                        if ((accededFilename = fileDialog.getFile()) != null) {
                            // The chosen folder becomes the new last folder.
                            LastDirectoryManager.INSTANCE.setLastDirectory("InstanceDocumentStoreDirectory", fileDialog.getDirectory());
                            String lPath = fileDialog.getDirectory() + accededFilename;
                            // fixFileExtension makes the path end in ".xml".
                            lPath = ExportCommon.fixFileExtension(lPath, ".xml");
                            try {
                                XMLTools.saveDocumentFile(new File(lPath), lXmlModel);
                            } catch (IOException aE) {
                                ExceptionDialog.showMessage(aE);
                            }
                        }
                    }
                } //actionPerformed
            });
        }
        return this.jSaveTableViewModel;
    }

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
                        // Same rule as the save item: enabled only for a form view in table
                        // layout.
                        getExtraShowTableCellDetailsInTooltip().setEnabled(lModel.isTableLayout());
                    }
                });
            }

        }
        return this.jShowTableCellDetailsInTooltip;
    }

    private JCheckBoxMenuItem getExtraShowEmptyCellDetails() {
        if (this.jShowEmptyCellDetails == null) {
            this.jShowEmptyCellDetails = new JCheckBoxMenuItem(Messages.getString("XBRLizer.jShowEmptyCellDetails.text")); //$NON-NLS-1$
            this.jShowEmptyCellDetails.setEnabled(false);
            this.jShowEmptyCellDetails.setSelected(false);
            this.jShowEmptyCellDetails.setToolTipText(Messages.getString("XBRLizer.jShowEmptyCellDetails.toolTipText")); //$NON-NLS-1$
            this.jShowEmptyCellDetails.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent aArg0) {
                    // Repainting the editable table applies the new choice at once.
                    getInstanceDocumentPane().getViewModePanel().getEditableTableComponent().repaint();
                }

            });

            this.addPropertyChangeListener("InstanceSet", new PropertyChangeListener() {

                @Override
                public void propertyChange(PropertyChangeEvent evt) {
                    // Enabled only while a report is loaded.
                    jShowEmptyCellDetails.setEnabled(evt.getNewValue() != null);
                }
            });

        }
        return this.jShowEmptyCellDetails;
    }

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
                        // Unchecked means the table processor ignores its errors; without a DTS or
                        // that processor nothing happens.
                        RSTableProcessor p = (RSTableProcessor) lDTS.getProcessor("RSTable");
                        if (p != null) {
                            p.setIgnoreErrors(!jShowRSTableErrors.isSelected());
                        }
                    }
                }

            });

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
    // The getter builds the item if needed, so it reports false before the extra menu exists.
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
    // Search runs only with the LabelsProviderLucene provider; with another provider nothing
    // happens.
    if (lLabelProvider instanceof LabelsProviderLucene) {
      // Results mix DTS list entries for concepts and resources with ListFact wrappers for facts,
      // in that order.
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
      getSearchResultsTabPanel().updateSearchResults(lList);
      // The search tab is brought forward only when something was found.
      if (!lList.isEmpty()) {
        getJTabbedPaneBottom().setSelectedComponent(getSearchResultsTabPanel());
      }
    }
  }

  @Override
  public boolean maySearch() {
    // Search is offered only with a DTS.
    return getDTS() != null;
  }

  @Override
  public void initSearch() {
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
    // Entry point information of the DTS, or null without one.
    return lDTS == null ? null : lDTS.getInformationAboutEntryPoint();
  }

  @Override
  public Image getApplicationImage() {
    return SplashBase.getApplicationImageStatic();
  }

    @Override
    public void preCreateDTS() {
        // Opens the gate for DTS creation; postCreateDTS closes it.
        bRegisterDTSEventsGate = true;
    }

    @Override
    public void postCreateDTS() {
        bRegisterDTSEventsGate = false;
    }

/**
 * Headless conversion: reads a .xbrlt template, takes the master mapper, generates an instance
 * from an Excel workbook, optionally validates it and saves it.
 */
private static class ClsBatchMap {

    static void usage() {
        // Prints usage and ends the JVM with status -1.
        System.out.println("Usage: XBRLizer -b map -t <pathXbrltFile.xbrlt> -x <pathExcelFile.xlsx> -o <pathXbrlDestinationFile.xbrl> [-verbose] [-validate]");
        System.out.println("Where:");
        System.out.println("  -b: implies batch mode");
        System.out.println("  map: implies a mapper conversion from excel to xbrl");
        System.out.println("  <pathXbrltFile.xbrlt>: path to template xbrlt file");
        System.out.println("  <pathExcelFile.xlsx>: path to excel file");
        System.out.println("  <pathXbrlDestinationFile.xbrl>: path to destination xbrl file");
        System.out.println("  -verbose: optional parameter to display process details on standard output");
        System.out.println("  -validate: optional parameter to validate generated xbrl instance and display results on standard output");
        System.exit(-1);
    }
    
    static void process(String[] args) {
        String lTemplate = null;
        String lExcelIn = null;
        String lInstanceOut = null;
        boolean lVerbose = false;
        boolean lValidate = false;
        // Options start after "-b map"; -t, -x and -o take the next argument as their value.
        for (int i = 2; i < args.length; i++) {
            if ("-t".equals(args[i])) {
                // A value must follow: with args -b map -t x, i is 2 and 4 - 2 < 2 is false, so x
                // is read; with -b map -t alone, 3 - 2 < 2 calls usage.
                if (args.length - 2 < i) {
                    usage();
                }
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
        // Each of the three paths is required; usage() exits.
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
            // The output is deleted first, so a failed run leaves no old file behind.
            Files.deleteIfExists(Paths.get(lInstanceOut));
            final MapEngine lEngine = loadMapEngine(lVerbose, lTemplate);
            final Mapper lMapper = loadMapper(lVerbose, lEngine);
            final XBRLInstance lInstance = loadExcel(lVerbose, lExcelIn, lMapper);
            if (lValidate) {
                validateInstance(lVerbose, lMapper, lInstance);
            }
            saveInstance(lVerbose, lInstance, lInstanceOut);
        } catch (LicenseVerificationException e) {
            // Errors are printed and process returns.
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

    static MapEngine loadMapEngine(boolean aVerbose, String aTemplate)
            throws LicenseVerificationException, MapConfigurationFileException {
        if (aVerbose) {
            System.out.println("reading: " + aTemplate);
        }
        long lTime = System.currentTimeMillis();
        // The template path becomes a file URI for the engine.
        MapEngine lMapEngine = new MapEngine(Paths.get(aTemplate).toUri());
        if (aVerbose) {
            System.out.println("read time: " + TimeUtils.toTime(System.currentTimeMillis() - lTime));
        }
        return lMapEngine;
    }

    static Mapper loadMapper(boolean aVerbose, MapEngine aEngine) throws MapConfigurationFileException {
        if (aVerbose) {
            System.out.println("loading");
        }
        long lTime;
        lTime = System.currentTimeMillis();
        // The engine's master mapper does the conversion.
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
        // Opened read-only, with no password.
        final ExcelRSWorkbook lWorkbook = new ExcelRSWorkbook(WorkbookFactory.create(lFile, null, true));
        // The input array holds empty Properties followed by the workbook.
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
        lInfo = new XBRLValidationReport(aMapper.getContainer());
        // Generation problems are collected in lInfo.
        lInstance = aMapper.generateInstance(lInputs, lInfo);
        // Closed once generation has finished.
        lWorkbook.close();
        if (aVerbose) {
            System.out.println("load instance time: " + TimeUtils.toTime(System.currentTimeMillis() - lTime));
        }
        return lInstance;
    }

    static XBRLValidationReport validateInstance(boolean aVerbose, Mapper aInstance, XBRLInstance lInstance) throws XBRLInitializationException {
        if (aVerbose) {
            System.out.println("validating instance: ");
        }
        long lTime;
        lTime = System.currentTimeMillis();
        XBRLValidationReport lReport = aInstance.getContainer().validate(lInstance);
        // Counts and messages are printed regardless of -verbose, which adds only the timing.
        System.out.println("Errors: " + lReport.getExceptionsCount());
        if (lReport.getExceptionsCount() > 0) {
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

		/**
		 * Saves the instance to the given file path, optionally printing timing
		 * information.
		 */
		static void saveInstance(boolean verbose, XBRLInstance instance, String fileName) throws IOException,
				XBRLSerializationException, DTSDiscoveryException, URISyntaxException {
			if (verbose) {
				System.out.println("saving instance: ");
			}
			long start = System.currentTimeMillis();
			// The instance takes the output path's URI and save() writes there.
			instance.setURI(Paths.get(fileName).toUri());
			instance.save();
			if (verbose) {
				System.out.println("save instance time: " + TimeUtils.toTime(System.currentTimeMillis() - start));
			}
		}

}

	/**
	 * Splash callbacks: createInstance builds the window behind the splash, and postProcess opens
	 * any command-line files.
	 */
	private static final class SplashMethods extends SplashBase {

		public SplashMethods(final String[] args, final String splashFile) {
			super(args, splashFile);
		}

		/**
		 * The {@link Component} returned by this method is usually a swing
		 * main window. The swing main window usually contains menus, nested
		 * windows, and other elements known from desktop applications. It is
		 * usually a {@link JFrame}, a {@link JApplet}, or a
		 * {@link JInternalFrame}.
		 * 
		 * @return the {@link Component} to display after the splash screen
		 */
		@Override
		public Component createInstance(Splash splash) {
			try {
				// Stored before the constructor so a failed license check can close the splash.
				XBRLizer.splash = splash;

				Toolkit tk = Toolkit.getDefaultToolkit();
				EventQueue eq = tk.getSystemEventQueue();
				TCPopupEventQueue tc = new TCPopupEventQueue();
				// Pushes TCPopupEventQueue onto the system event queue before the window exists,
				// so later events pass through it.
				eq.push(tc);

				XBRLizer it = new XBRLizer();
				// Closing is handled by the windowClosing listener from initialize, which saves
				// and exits.
				it.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

				return it;
			} catch (LicenseVerificationException exc) {
				// A second license failure ends the process with status -1.
				System.exit(-1);
				return null;
			}
		}

		/**
		 * After the GUI gets displayed, the given {@link Component} may
		 * perform additional actions.
		 * 
		 * @param win
		 *            the {@link Component} that may perform additional
		 *            actions
		 */
		@Override
		public void postProcess(Component win) {
			XBRLizer.splash = null;

			// Arguments starting with http:, https:, xbrl: or file: are parsed as URIs. Anything else is
			// treated as a file path relative to the working directory. For example, "a.xbrl" run
			// in /data becomes file:/data/a.xbrl. One malformed URI aborts loading all arguments.
			if (args.length > 0) {
				try {
					XBRLizer appl = (XBRLizer) win;
					URI[] uris = new URI[args.length];

					int i = 0;
					for (String f : args) {
						if (f.startsWith("http:") || f.startsWith("https:") || f.startsWith("xbrl:")
								|| f.startsWith("file:")) {
							uris[i] = new URI(f);
						} else {
							uris[i] = new File(f).toURI();
						}
						i++;
					}

					// ComposeDTS is not shown; it only composes the load properties with the
					// database explorer.
					ComposeDTS dts = new ComposeDTS(appl.getFrameForDialogs());
					dts.setDbExp(appl.getDatabaseDocumentExplorer(null));
					MostRecentFileMenuEntry mru = new MostRecentFileMenuEntry(null, uris);
                    // Loads with the normal receiver and puts the entry at the top of the recent
                    // list.
                    appl.loadURLs(uris, null,
                            new ClsReceiveLoadingEventsNormal(appl, mru), dts.getDTSProperties(appl.getDTSProperties()));
                    appl.addMRUToVectorAndGUI(mru);
				} catch (URISyntaxException e2) {
					ExceptionDialog.showMessage(e2);
				}
			}
		}
	}

	/**
	 * Creates an empty report for the loaded DTS from the company and periods chosen in the
	 * company request dialog.
	 */
	private static class NewInstanceAction extends AbstractAction {
		private static final long serialVersionUID = -88823475556L;

		private XBRLizer parent;

		private NewInstanceAction(final XBRLizer parent) {
			super(Messages.getString("XBRLizer.jFileCreateXBRL.text")); //$NON-NLS-1$
			this.parent = parent;
			putValue(SHORT_DESCRIPTION, Messages.getString("XBRLizer.jFileCreateXBRL.toolTipText")); //$NON-NLS-1$
			// Enabled when a DTS is loaded and no report is; both listeners apply the rule on the
			// event thread.
			setEnabled(false);

			parent.addPropertyChangeListener("InstanceSet", new PropertyChangeListener() {
				@Override
				public void propertyChange(PropertyChangeEvent evt) {
					final PropertyChangeEvent event = evt;
					Runnable r = new Runnable() {
						@Override
						public void run() {
							setEnabled(event.getNewValue() == null && NewInstanceAction.this.parent.getDTS() != null);
						}
					};
					if (SwingUtilities.isEventDispatchThread())
						r.run();
					else
						SwingUtilities.invokeLater(r);

				}
			});

			parent.addPropertyChangeListener("DTSSet", new PropertyChangeListener() {
				@Override
				public void propertyChange(PropertyChangeEvent evt) {
					final PropertyChangeEvent event = evt;
					Runnable r = new Runnable() {
						@Override
						public void run() {
							setEnabled(event.getNewValue() != null
									&& NewInstanceAction.this.parent.getXBRLInstance() == null);
						}
					};
					if (SwingUtilities.isEventDispatchThread())
						r.run();
					else
						SwingUtilities.invokeLater(r);
				}
			});

		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// A pending edit is discarded first.
			parent.cancelOrStopEdition(true);

			Runnable r = new Runnable() {
				@Override
				public void run() {
					DTSLoadingBar loadingBar = parent.getLoadingBar();
					DlgRequestCompaniesInterface dlg = parent.getDlgRequestCompanies(parent.getDTS());
					boolean wasVisible = loadingBar.isVisible();

					// The loading bar is hidden while the modal dialog is up and shown again
					// afterwards.
					if (wasVisible) {
						loadingBar.setVisible(false);
					}
					try {
						dlg.setVisible(true);
					} finally {
						if (wasVisible) {
							loadingBar.setVisible(true);
						}
					}

					// -1: the dialog was cancelled
					if (dlg.getStatus() == -1) {
						if (wasVisible) {
							loadingBar.setVisible(false);
						}
						return;
					}

					// Locked while contexts are added and released in finally.
					XBRLInstance inst = new XBRLInstance(parent.getDTS(), null);

					inst.lock();
					try {
						// One entity from the dialog's scheme and identifier, one context per
						// chosen period.
						XBRLEntity entity = new XBRLEntity(parent.getDTS(), dlg.getScheme(), dlg.getIdentifier(),
								null);
						for (XBRLPeriod per : dlg.getPeriods()) {
							XBRLContext con = new XBRLContext(parent.getDTS(), entity, per, null);
							try {
								inst.getInstanceRootNode().addContext(con);
							} catch (XBRLInconsistentDTSException exc) {
								JOptionPane.showMessageDialog(parent, "Internal error", "Error", //$NON-NLS-1$ //$NON-NLS-2$
										JOptionPane.ERROR_MESSAGE);
							}
						}
					} finally {
						inst.release();
					}
					// setInstance fires InstanceSet, which brings the report tab forward.
					parent.setInstance(inst);
					parent.getInstanceDocumentPane().setDateStep(dlg.getDateStep());
					dlg.clear();
					parent.getInstanceDocumentPane().refresh();

					if (wasVisible) {
						loadingBar.setVisible(false);
					}
				}
			};

			// With unsaved changes the save prompt decides whether r runs.
			if (parent.getInstanceDocumentPane().getInstanceModifiedFlag())
				parent.askToSaveChanges((SaveInstanceAction) parent.getFileSaveReportMenuItem().getAction(), r);
			else
				r.run();
		}
	}

	private static class OpenDTSAction extends AbstractAction {
		private static final long serialVersionUID = -888234756L;
		private XBRLizer parent;

		private OpenDTSAction(final XBRLizer parent) {
			super(Messages.getString("XBRLizer.jFileOpenMenu.text")); //$NON-NLS-1$	

			this.parent = parent;
			putValue(SHORT_DESCRIPTION, Messages.getString("XBRLizer.jFileOpenMenu.toolTipText")); //$NON-NLS-1$			
			// Enabled only while no DTS is loaded.
			parent.addPropertyChangeListener("DTSSet", new PropertyChangeListener() {
				@Override
				public void propertyChange(PropertyChangeEvent evt) {
					setEnabled(evt.getNewValue() == null);
				}
			});
		}

		@Override
		public void actionPerformed(final ActionEvent e) {
			parent.cancelOrStopEdition(true);

			Runnable r = new Runnable() {
				@Override
				public void run() {
					ComposeDTS dts = new ComposeDTS(parent.getFrameForDialogs());
					if (parent.openDlgComposeDts(dts) == 1) {
						URI[] uris = dts.getURLs();

						HasReceiveXBRLLoadingEvents nextStep;
						final MostRecentFileMenuEntry mru = new MostRecentFileMenuEntry(dts.getDTSName(), uris);
						// When the source is the main tabbed pane, as from
						// checkDTSIsOpenAskToOpen, the user is asked for a report after loading.
						if (e.getSource() == parent.getTabbedPane()) {
							nextStep = parent.getNextStep(NextStepOperation.OPENINSTANCE, mru);
						} else {
							nextStep = parent.getNextStep(NextStepOperation.OPENDTS, mru);
						}
						// The load is remembered in the recent list.
						parent.openDTSStep2(dts, nextStep, true);
					}
				}
			};

			if (parent.getInstanceDocumentPane().getInstanceModifiedFlag())
				parent.askToSaveChanges((SaveInstanceAction) parent.getFileSaveReportMenuItem().getAction(), r);
			else
				r.run();
		}
	}

	/**
	 * Merges a newly loaded instance into the open one. The result is built on the old DTS, saved
	 * under the old instance's URI, and then reloaded from that file on a new thread. On any
	 * status other than success, the loading bar is only hidden.
	 *
	 * <p>
	 * This receiver also provides a helper that merges the facts of one instance into another.
	 */
	private static class ClsReceiveLoadingEventsAndMergeTwoInstances extends ClsAbstracrReceiveLoadingEvents {

		private ClsReceiveLoadingEventsAndMergeTwoInstances(final XBRLizer theInstance, final MostRecentFileMenuEntry mru) {
			super(theInstance, mru);
		}

		@Override
		public void loadingFinished(final LoadDTSInThread loadThread, final LoadingStatus finalStatus) {
			boolean lfSuccess = finalStatus == LoadingStatus.LOADING_RESULT_SUCCESS;

			DTSLoadingBar lb = theInstance.getLoadingBar();
			// The stop button loses its target once loading has ended.
			lb.setStopable(null);
			if (lfSuccess) {
				lb.setVisible(true);
				lb.setMessage(Messages.getString("DTSLoadingBar.TransferDTStoGUI.text"),
						"DTSLoadingBar.TransferDTStoGUI.toolTipText");
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						try {
							DTSContainer dts = loadThread.getDts();
							XBRLDocument doc = loadThread.getDoc();

							// Without a loaded instance nothing is merged; finally still hides the
							// bar.
							if (doc == null || dts == null || !(doc instanceof XBRLInstance))
								return;

							Properties properties = loadThread.getProperties();
							if (properties != null) {
								// The name property set by loadURLs names the new DTS.
								dts.setName(properties.getProperty("com.elbeno.xbrl.properties.dts_name_property"));
							}

							DTSContainer oldDts = theInstance.getDTS();
							XBRLInstance oldInstance = theInstance.getXBRLInstance();

							// The merged report lives on the old DTS.
							XBRLInstance instance = new XBRLInstance(oldDts, null);

							// References of the old report come first, then taxonomy references of
							// the new one that the DTS lacks; linkbase references of the new one
							// are added only when an old report exists.
							if (oldInstance != null) {
								for (Iterator<URI> it = oldInstance.getInstanceRootNode().getXBRLDocuments(
										XBRLDocument.XBRLDocumentType.TAXONOMY); it.hasNext();) {
									XBRLDocument doc1 = (XBRLDocument) oldDts.cacheGet(it.next());
									instance.getInstanceRootNode().addXBRLDocument(doc1, null);
								}
								for (Iterator<URI> it = oldInstance.getInstanceRootNode().getXBRLDocuments(
										XBRLDocument.XBRLDocumentType.LINKBASE); it.hasNext();) {
									XBRLDocument doc1 = (XBRLDocument) oldDts.cacheGet(it.next());
									instance.getInstanceRootNode().addXBRLDocument(doc1, null);
								}
							}
							for (Iterator<URI> it = ((XBRLInstance) doc).getInstanceRootNode()
									.getXBRLDocuments(XBRLDocument.XBRLDocumentType.TAXONOMY); it.hasNext();) {
								XBRLDocument doc1 = (XBRLDocument) dts.cacheGet(it.next());
								instance.getInstanceRootNode().addXBRLDocumentIfNotInDTS(doc1, null);
							}

							if (oldInstance != null) {
								for (Iterator<URI> it = ((XBRLInstance) doc).getInstanceRootNode().getXBRLDocuments(
										XBRLDocument.XBRLDocumentType.LINKBASE); it.hasNext();) {
									XBRLDocument doc1 = (XBRLDocument) dts.cacheGet(it.next());
									instance.getInstanceRootNode().addXBRLDocumentIfNotInDTS(doc1, null);
								}
								// Old facts are copied first, then the new ones.
								importFactsFromInstance(oldInstance, instance);
							}

							importFactsFromInstance((XBRLInstance) doc, instance);

							// Keeps the old report's URI; with no old report it stays unset.
							try {
								if (oldInstance != null)
									instance.setURI(oldInstance.getDocumentURI());
							} catch (DTSDiscoveryException e) {
								JOptionPane.showMessageDialog(theInstance,
										"While setting the file name of the the merged document an error occurred.\n"
												+ "The error is:\n" + e.getMessage(),
										"ERROR", JOptionPane.ERROR_MESSAGE);
								return;
							}

							URI oldURI = instance.getDocumentURI();
							Properties oldProps = oldDts.getProperties();

							try {
								// Saved, then the window is cleared and the file reloaded on a new
								// thread with the old properties and container, so the merged file
								// appears through the normal receiver.
								instance.save();
							} catch (XBRLSerializationException e) {
								JOptionPane.showMessageDialog(theInstance,
										"While saving the merged document to a file an error occurred.\n"
												+ "The error is:\n" + e.getMessage(),
										"ERROR", JOptionPane.ERROR_MESSAGE);
								return;
							}
							// close old instance
							theInstance.setDTS(null, null);
							final JLogPanelInterface log = theInstance.getJLogPanel();
							log.resetLog();
							theInstance.showErrors(null);

							// Without a URI nothing is reloaded and the window stays empty.
							if (oldURI != null) {
								try {
									LoadDTSInThread loadThread = new LoadDTSInThread(oldURI.toString(), false, false,
											false, false, log.getLogHandler(), log.getLevel(),
											theInstance.getLoadingBar(), theInstance,
											new ClsReceiveLoadingEventsNormal(theInstance, mru), oldProps, oldDts);
									Thread th = new Thread(loadThread, "LoadingDTS");
									th.start();
								} catch (LicenseVerificationException exc) {
									new LicenseErrorDialog(theInstance.getFrameForDialogs(), exc, null)
											.setVisible(true);
								}
							}
						} catch (XBRLInconsistentDTSException e) {
							JOptionPane.showMessageDialog(theInstance,
									"While merging information from the new instance an error was raised.\n"
											+ "The error is:\n" + e.getMessage(),
									"ERROR", JOptionPane.ERROR_MESSAGE);
						} finally {
							lb.setVisible(false);
						}
					}
				});
			} else
				lb.setVisible(false);
		}

		// copies every fact of instance2 into instance, reusing or adding compatible contexts and units
		private void importFactsFromInstance(XBRLInstance instance2, XBRLInstance instance)
				throws XBRLInconsistentDTSException {

			// Target container for the cloned contexts, units and facts.
			DTSContainer aCdts = instance.getContainer();

			for (Iterator lXBRLFactIter = instance2.getInstanceRootNode().iterator(); lXBRLFactIter.hasNext();) {
				XBRLFact lXBRLFact = (XBRLFact) lXBRLFactIter.next();
				XBRLContext lXBRLContOld = null;
				XBRLUnit lXBRLUnitOld = null;
				// Check for context and unit
				if (lXBRLFact instanceof XBRLFactItem) {
					XBRLContext lXBRLContNew = ((XBRLFactItem) lXBRLFact).getContext();
					// A compatible context already in the target is reused. If none exists, or the
					// lookup returned the fact's own context, a clone is added; an id clash makes
					// the loop pick a new id and try again.
					lXBRLContOld = instance.getInstanceRootNode().getContextCompatible(lXBRLContNew);
					if (lXBRLContOld == null || lXBRLContOld == lXBRLContNew) {
						lXBRLContOld = lXBRLContNew.clone(aCdts);
						boolean lTryAgain = true;
						while (lTryAgain) {
							try {
								instance.getInstanceRootNode().addContext(lXBRLContOld);
								lTryAgain = false;
							} catch (XBRLInconsistentDTSException iDTSe) {
								// change id and try again
								lXBRLContOld.setId(instance.generateId());
							}
						}
					}
					if (lXBRLFact instanceof XBRLFactNumeric) {
						XBRLUnit lXBRLUnitNew = ((XBRLFactNumeric) lXBRLFact).getUnit();
						// Units follow the same reuse-or-clone rule.
						lXBRLUnitOld = instance.getInstanceRootNode().getUnitCompatible(lXBRLUnitNew);
						if (lXBRLUnitOld == null || lXBRLUnitOld == lXBRLUnitNew) {
							lXBRLUnitOld = lXBRLUnitNew.clone(aCdts);
							boolean lTryAgain = true;
							while (lTryAgain) {
								try {
									instance.getInstanceRootNode().addUnit(lXBRLUnitOld);
									lTryAgain = false;
								} catch (XBRLInconsistentDTSException iDTSe) {
									// change id and try again
									lXBRLUnitOld.setId(instance.generateId());
								}
							}
						}
					}
				}
				// fact
				XBRLFact lXBRLFactNew = lXBRLFact.clone(aCdts);
				// The fact clone is pointed at the chosen context and, for numeric facts, the
				// chosen unit before it is added.
				if (lXBRLContOld != null) {
					((XBRLFactItem) lXBRLFactNew).setContext(lXBRLContOld);
				}
				if (lXBRLUnitOld != null) {
					((XBRLFactNumeric) lXBRLFactNew).setUnit(lXBRLUnitOld);
				}
				instance.getInstanceRootNode().add(lXBRLFactNew);
			}
		}
	}

	private static class ClsReceiveLoadingEventsAndChangeDTSForCurrentInstance extends ClsAbstracrReceiveLoadingEvents {
		private ClsReceiveLoadingEventsAndChangeDTSForCurrentInstance(XBRLizer theInstance,
				MostRecentFileMenuEntry mru) {
			super(theInstance, mru);
		}

		/**
		 * The status is not checked; a null DTS from the loader reenables Open and ends.
		 */
		public void loadingFinished(final LoadDTSInThread loadThread, LoadingStatus status) {

			final DTSLoadingBar lb = theInstance.getLoadingBar();
			lb.setStopable(null);
			lb.setVisible(true);
			lb.setMessage(Messages.getString("DTSLoadingBar.TransferDTStoGUI.text"),
					"DTSLoadingBar.TransferDTStoGUI.toolTipText");

			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					// Set DTS Name
					DTSContainer aCdts = loadThread.getDts();
					if (aCdts == null) {
						theInstance.enableOpen();
						lb.setVisible(false);
						lb.dispose();
						return;
					}

					Properties db = loadThread.getProperties();
					if (db != null) {
						aCdts.setName(db.getProperty("com.elbeno.xbrl.properties.dts_name_property"));
					}
					// First keep current Instance active Instance
					XBRLInstance aCaCinstance = null;
					XBRLInstance aCinstance = theInstance.getXBRLInstance();
					if (aCinstance != null) {
						// Facts of the current report are cloned into a new report on the new DTS.
						aCaCinstance = new XBRLInstance(aCdts, null);

						for (Iterator lXBRLFactIter = aCinstance.getInstanceRootNode().iterator(); lXBRLFactIter
								.hasNext();) {
							XBRLFact lXBRLFact = (XBRLFact) lXBRLFactIter.next();
							XBRLFact lXBRLFactNew = lXBRLFact.clone(aCdts);
							aCaCinstance.getInstanceRootNode().add(lXBRLFactNew);
						}
					}
					// set also Instance
					theInstance.setDTS(aCdts, aCaCinstance);

					// The DTS and the new report were set together just above; the loader's report
					// is preferred for display.
					XBRLValidationReport aCreport = loadThread.getValidationReport();
					// fall back to the DTS validation report
					if (aCreport == null) {
						aCreport = aCdts.getValidationReport();
					}

					// show Errors
					theInstance.showErrors(aCreport);

					boolean lErrorFound = false;
					if (aCreport != null && aCreport.getExceptionsCount() > 0) {
						lErrorFound = true;
					}
					if (lErrorFound) {
						// A DTS with errors is dropped from the recent list unless
						// removeInvalidFilesFromMRU says otherwise.
						removeMRU();
					}

					// instanceof also rejects null.
					if (aCaCinstance instanceof XBRLInstance) {
						theInstance.getTabbedPane().setSelectedComponent(theInstance.getInstanceDocumentPane());
					}

					theInstance.enableOpen();
					postProcess();
					lb.setVisible(false);
					lb.dispose();
				}
			});
		}
	}

	private static class ClsReceiveLoadingEventsNormal extends ClsAbstracrReceiveLoadingEvents {
		private ClsReceiveLoadingEventsNormal(XBRLizer theInstance, MostRecentFileMenuEntry mru) {
			super(theInstance, mru);
		}

		public void loadingFinished(final LoadDTSInThread loadThread, final LoadingStatus status) {
			// Success path: the bar is prepared, the GUI is updated on the event thread and waited
			// for with invokeAndWait, then the bar is hidden.
			if (status == HasReceiveXBRLLoadingEvents.LoadingStatus.LOADING_RESULT_SUCCESS) {
				// loaded
				final DTSLoadingBar lb = theInstance.getLoadingBar();
				prepare(lb);

				// AWT thread to update GUI no errors found
				Runnable aDAWT = new Runnable() {
					public void run() {
						DTSContainer cdts = loadThread.getDts();
						XBRLDocument cdoc = loadThread.getDoc();
						if (cdts != null) {
							Properties db = loadThread.getProperties();
							if (db != null) {
								cdts.setName(db.getProperty("com.elbeno.xbrl.properties.dts_name_property"));
							}
						}

						// set also XBRLInstance
						theInstance.setDTS(cdts, cdoc instanceof XBRLInstance ? (XBRLInstance) cdoc : null);
						// After setDTS, errors are shown, the entry leaves the recent list when
						// the report has exceptions, and the report tab is selected only for an
						// error-free instance.
						boolean lErrorFound = false;
						XBRLValidationReport aCreport = loadThread.getValidationReport();
						if (aCreport == null && cdts != null) {
							aCreport = cdts.getValidationReport();
						}
						theInstance.showErrors(aCreport);
						if (aCreport!=null && aCreport.getExceptionsCount() > 0) {
							lErrorFound = true;
						}
						if (lErrorFound) {
							removeMRU();
						}

						if (cdoc instanceof XBRLInstance) {
							if (lErrorFound == false) {
								theInstance.getTabbedPane().setSelectedComponent(theInstance.getInstanceDocumentPane());
							}
							// freshly loaded instance is not modified
							((XBRLInstance) cdoc).setModified(false);
						}
						// Open is reenabled, then the subclass hook runs.
						theInstance.enableOpen();

						postProcess();
					}
				};

				if (SwingUtilities.isEventDispatchThread()) {
					aDAWT.run();
				} else {
					try {
						SwingUtilities.invokeAndWait(aDAWT);
					} catch (InvocationTargetException aIte) {
						ExceptionDialog.showMessage(aIte);
					} catch (InterruptedException aIe) {
						ExceptionDialog.showMessage(aIe);
					}
				}
				Runnable aDAWT1 = new Runnable() {
					public void run() {
						lb.setVisible(false);
					}
				};

				if (SwingUtilities.isEventDispatchThread()) {
					aDAWT1.run();
				} else {
					try {
						SwingUtilities.invokeAndWait(aDAWT1);
					} catch (InvocationTargetException aIte) {
						ExceptionDialog.showMessage(aIte);
					} catch (InterruptedException aIe) {
						ExceptionDialog.showMessage(aIe);
					}
				}
			} else // error found loading
			{
				// AWT thread to update GUI errors found
				Runnable aDAWT = new Runnable() {
					public void run() {
						// Failure path: the entry is kept when the load may have been interrupted
						// and removed otherwise; the DTS with errors is set so its log and errors
						// can be inspected.
						if (status != HasReceiveXBRLLoadingEvents.LoadingStatus.LOADING_RESULT_ERROR_MAYBE_INTERRUPTED) {
							removeMRU();
						}
						// load DTS, Log , etc.
						theInstance.setDTS(loadThread.getDTSWithErrors(), null);
						theInstance.enableOpen();
						postProcess();

					}
				};

				if (SwingUtilities.isEventDispatchThread()) {
					aDAWT.run();
				} else {
					try {
						SwingUtilities.invokeAndWait(aDAWT);
					} catch (InvocationTargetException aIte) {

						ExceptionDialog.showMessage(aIte);
					} catch (InterruptedException aIe) {
						// okay return
					}
				}
			}
		}

	}

	private abstract static class ClsAbstracrReceiveLoadingEvents implements HasReceiveXBRLLoadingEvents {
		/**
		 * the instance parent
		 */
		protected XBRLizer theInstance = null;
		/**
		 * the MRU
		 */
		protected MostRecentFileMenuEntry mru = null;

		/**
		 * the constructor.
		 */
		public ClsAbstracrReceiveLoadingEvents(XBRLizer theInstance, final MostRecentFileMenuEntry mru) {
			super();
			this.theInstance = theInstance;
			this.mru = mru;
		}

		// for instance loader
		void postProcess() {
			// default nothing, this is for loading instance;
		}

		/**
		 * Loads started without an entry have nothing to remove.
		 */
		void removeMRU() {
			// check it is not null
			if (mru == null) {
				return;
			}
			Properties props = theInstance.getProperties();
			// Removal happens unless the removeInvalidFilesFromMRU property holds something other
			// than "true".
			if (Boolean.parseBoolean(props.getProperty("removeInvalidFilesFromMRU", "true"))) {
				theInstance.removeMRU(mru);
			}
		}

		protected void prepare(final DTSLoadingBar lb) {
			// Shows the loading bar without its stop button and with the transfer message, on the
			// event thread.
			Runnable aDAWT = new Runnable() {
				public void run() {
					lb.hideStopButton();
					lb.setVisible(true);
					lb.setMessage(Messages.getString("DTSLoadingBar.TransferDTStoGUI.text"),
							"DTSLoadingBar.TransferDTStoGUI.toolTipText");

				}
			};

			if (SwingUtilities.isEventDispatchThread()) {
				aDAWT.run();
			} else {
				try {
					SwingUtilities.invokeAndWait(aDAWT);
				} catch (InvocationTargetException aIte) {
					ExceptionDialog.showMessage(aIte);
				} catch (InterruptedException aIe) {
					ExceptionDialog.showMessage(aIe);
				}
			}
		}

		/**
		 * DTSCREATED listeners receive the new container.
		 */
		public void dtsCreated(DTSContainer aCdts) {
			// notify listeners that the DTS has been created
			theInstance.firePropertyChange("DTSCREATED", null, aCdts);
		}

	}

	private static class LoadMRUActionListener implements ActionListener {
		private MostRecentFileMenuEntry mru;
		private final XBRLizer parent;

		public LoadMRUActionListener(MostRecentFileMenuEntry mru, XBRLizer parent) {
			this.mru = mru;
			this.parent = parent;
		}

		public void actionPerformed(ActionEvent e) {

			// Ensure to Finish edition
			parent.cancelOrStopEdition(true);
			// A pending edit was discarded just above; the load then runs directly or after the
			// save prompt.
			Runnable runnable = new Runnable() {
				public void run() {

					URI ulist[] = mru.getURIs();
					// An entry that yields no URIs is reported and removed.
					if (ulist == null) {
						// error
						JOptionPane.showMessageDialog(parent.getFrameForDialogs(),
								"Invalid format in the menu item.\nLoad the DTS Files with the Open menus.", "Error",
								JOptionPane.ERROR_MESSAGE);
						parent.removeMRU(mru);
					} else {
						// Reloads and moves the entry to the top.
						parent.loadURLs(ulist, mru.getName(), new ClsReceiveLoadingEventsNormal(parent, mru),
								getDTSProperties());
						// add url
						parent.addMRUToVectorAndGUI(mru);
					}

				}
			};

			if (parent.getInstanceDocumentPane().getInstanceModifiedFlag()) {
				parent.askToSaveChanges((SaveInstanceAction) parent.getFileSaveReportMenuItem().getAction(), runnable);
			} else {
				runnable.run();
			}
		}

		private Properties getDTSProperties() {
			// ComposeDTS is used only to compose the properties with the database explorer and is
			// not shown.
			ComposeDTS lComposeDTS = new ComposeDTS(parent.getFrameForDialogs());
			lComposeDTS.setDbExp(parent.getDatabaseDocumentExplorer(null));
			return lComposeDTS.getDTSProperties(parent.getDTSProperties());
		}
	}

}

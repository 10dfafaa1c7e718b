/*
 * Builds a form view of an XBRL table: a Swing panel with a forms selector, a z-axis toolbar of
 * selector panels, custom row and column header components, and a JTable backed by
 * FormTableDataModel that shows and edits the instance's facts. Picking a form in the combo goes
 * through showForm, which turns the chosen object into a Table and installs it via
 * internalSetTableAndRefresh and FormTableDataModel.setTable; that resets the headers, rebuilds
 * the z-axis selectors through setTableZAxis and may start an RSTableManager. Z selections are
 * kept per dimension and mapped back to layout objects through htTableObjectByKey and
 * htTableObjectByMember to compute the layout's z level. Cell values are computed on pool threads
 * by a DataGrabber and cached per UI cell until a z change, fact change, lock toggle or edit
 * clears them.
 */
package com.rs.xbrl.common.gui;
import com.elbeno.xbrl.dts.CompanyKey;
import com.elbeno.xbrl.dts.DefaultUnitProviderInterface;
import com.elbeno.xbrl.dts.Dimension;
import com.elbeno.xbrl.dts.DimensionalInstanceExplorer;
import com.elbeno.xbrl.dts.EDimension;
import com.elbeno.xbrl.dts.HandleInstantMode;
import com.elbeno.xbrl.dts.HasDimensionsTableHeaderItem;
import com.elbeno.xbrl.dts.IdentifierDimension;
import com.elbeno.xbrl.dts.InstanceExplorerInterface;
import com.elbeno.xbrl.dts.InstanceExplorerListener;
import com.elbeno.xbrl.dts.Member;
import com.elbeno.xbrl.dts.MemberVisibilityListener;
import com.elbeno.xbrl.dts.PeriodDimension;
import com.elbeno.xbrl.dts.PeriodDimensionDuration;
import com.elbeno.xbrl.dts.PeriodDimensionInstant;
import com.elbeno.xbrl.dts.VirtualDimension;
import com.elbeno.xbrl.dts.XMLFragmentMember;
import com.elbeno.xbrl.gui.basic.AppContext;
import com.elbeno.xbrl.gui.interfaces.HasDateOptions;
import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.XBRLAttribute;
import com.elbeno.xbrl.om.exLinks.XBRLRelationship;
import com.elbeno.xbrl.om.instance.XBRLEntity;
import com.elbeno.xbrl.om.instance.XBRLFact;
import com.elbeno.xbrl.om.instance.XBRLPeriod;
import com.elbeno.xbrl.om.table.layout.AxisSlice;
import com.elbeno.xbrl.om.table.layout.FactsListClassifier;
import com.elbeno.xbrl.om.table.layout.OpenAspectValueResolver;
import com.elbeno.xbrl.om.table.layout.XBRLTableLayout;
import com.elbeno.xbrl.om.taxonomy.XBRLItem;
import com.elbeno.xbrl.om.taxonomy.XBRLRoleType;
import com.elbeno.xbrl.om.taxonomy.XMLElementDefinition;
import com.elbeno.xbrl.om.xdt.DimensionAndFragmentMemberPair;
import com.elbeno.xbrl.om.xdt.DimensionAndMemberQNamesPair;
import com.elbeno.xbrl.uitools.HasFirePropertyChange;
import com.elbeno.xbrl.uitools.ToolbarScrollablePanel;
import com.michaelbaranov.microba.calendar.DatePicker;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.math.BigDecimal;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.TreeSet;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.xml.namespace.QName;
import net.sf.saxon.value.DecimalValue;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import com.elbeno.xbrl.dts.EditorSourceImpl;
import com.elbeno.xbrl.dts.IdentifierMember;
import com.elbeno.xbrl.dts.MemberQName;
import com.elbeno.xbrl.dts.PeriodMember;
import com.elbeno.xbrl.om.formula.filters.XBRLExplicitDimensionFilter;
import com.elbeno.xbrl.om.formula.filters.XBRLFormulaFilter;
import com.elbeno.xbrl.om.formula.filters.XBRLTypedDimensionFilter;
import com.elbeno.xbrl.om.table.XBRLFilterUse;
import com.elbeno.xbrl.om.table.definition.EntityIdentifierAspectNode;
import com.elbeno.xbrl.om.table.definition.ExplicitDimensionAspectNode;
import com.elbeno.xbrl.om.table.definition.PeriodAspectNode;
import com.elbeno.xbrl.om.table.definition.TypedDimensionAspectNode;
import com.elbeno.xbrl.om.table.layout.EditorSource;
import com.elbeno.xbrl.util.GeneralIterable;
import java.util.Set;
import com.elbeno.xbrl.gui.interfaces.HasBoySupport;
import com.elbeno.xbrl.om.XMLFragment;
import com.elbeno.xbrl.om.rstable.RSTableActionException;
import com.elbeno.xbrl.om.table.PackStringAndFragment;
import com.elbeno.xbrl.om.table.XBRLDefinitionNodeUse;
import com.elbeno.xbrl.om.table.definition.DimensionAspectNode;
import com.elbeno.xbrl.om.table.definition.XBRLAspectNode;
import com.elbeno.xbrl.om.table.definition.XBRLDefinitionNode;
import com.elbeno.xbrl.om.table.errors.XTValidationException;
import com.elbeno.xbrl.om.table.layout.CellHeader;
import com.elbeno.xbrl.om.table.layout.OpenCellHeader;
import com.elbeno.xbrl.om.table.structural.Aspect;
import com.elbeno.xbrl.om.table.structural.XBRLStructuralNode;
import com.rs.xbrl.common.gui.autotyped.AutoTypedAlgorithmInterface;
import com.rs.xbrl.common.gui.autotyped.AutoTypedDimensionToAlgorithmMap;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.Iterator;
import java.util.Map.Entry;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;
import com.elbeno.xbrl.gui.interfaces.HasErrorsHandler;
import com.elbeno.xbrl.gui.interfaces.HasXBRLValidation;
import com.elbeno.xbrl.om.instance.XBRLFactItem;
import com.elbeno.xbrl.uitools.CellRendererResolver;
import com.elbeno.xbrl.uitools.HasShowTableCellDetails;
import com.elbeno.xbrl.util.TextTools;
import com.elbeno.xbrl.util.TimeUtils;
import com.rs.xbrl.instance.ICreateFacts;
import com.rs.xbrl.instance.JButtonCellRenderer;
import com.rs.xbrl.instance.OpenExplicitDimensionEditor;
import com.rs.xbrl.instance.OpenExplicitDimensionValueCellRenderer;
import com.rs.xbrl.instance.OpenTypedDimensionEditor;
import com.rs.xbrl.instance.OpenTypedDimensionValueCellRenderer;
import com.rs.xbrl.instance.XBRLConceptCellEditor;
import com.rs.xbrl.instance.XBRLConceptCellRenderer;
import com.rs.xbrl.instance.XBRLFactUse;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.text.SimpleDateFormat;
import javax.swing.Action;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;
import com.elbeno.xbrl.dts.ColumnPeriod;
import com.elbeno.xbrl.dts.InstanceExplorerAbstract;
import com.elbeno.xbrl.dts.InstanceExplorerEvent;
import com.elbeno.xbrl.dts.MemberVisibilityService;
import com.elbeno.xbrl.dts.ValidCombinationsFilter;
import com.elbeno.xbrl.om.exLinks.GenericLinkbase;
import com.elbeno.xbrl.om.formula.functions.errors.XFException;
import com.elbeno.xbrl.om.instance.XBRLInstance;
import com.elbeno.xbrl.om.table.XBRLTableProcessor;
import com.elbeno.xbrl.om.table.definition.XBRLTable;
import com.elbeno.xbrl.om.table.structural.XBRLStructuralTable;
import com.elbeno.xbrl.om.taxonomy.XBRLArcroleType;
import com.elbeno.xbrl.uitools.DatabaseDocumentExplorer;
import com.rs.lic.LicenseVerificationException;
import com.rs.xbrl.common.gui.export.ExcelExportable;
import com.rs.xbrl.common.gui.export.ExcelExporter;
import com.rs.xbrl.common.gui.export.MapperDataCollector;
import java.awt.CardLayout;
import java.awt.Insets;
import java.net.URI;
import java.util.HashSet;
import javax.swing.JOptionPane;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import com.elbeno.xbrl.dts.HandleDateStep;
import com.elbeno.xbrl.dts.InstanceExplorer;
import com.elbeno.xbrl.dts.LabelsProviderBasic;
import com.elbeno.xbrl.gui.basic.ExceptionDialog;
import com.elbeno.xbrl.om.XMLDocumentImpl;
import com.elbeno.xbrl.om.errors.XBRLSerializationException;
import com.elbeno.xbrl.om.exLinks.XBRLResource;
import com.elbeno.xbrl.om.instance.XBRLContext;
import com.elbeno.xbrl.tools.excel.ExcelSheetPoint;
import com.elbeno.xbrl.util.workbooks.SheetPointException;
import com.rs.xbrl.common.gui.export.DimensionAndMemberPair;
import com.rs.xbrl.common.gui.export.ExcelReusableComponents;
import com.rs.xbrl.common.gui.export.ExportCommon;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.lang.reflect.Field;
import java.util.LinkedList;
import java.util.List;
import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.JPanelExt;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import com.elbeno.xbrl.dts.FactUse;
import com.elbeno.xbrl.dts.MemberInfo;
import com.elbeno.xbrl.om.exLinks.CalculationLinkbase;
import com.elbeno.xbrl.om.exLinks.DTSBase;
import com.elbeno.xbrl.om.instance.PCUEqual;
import com.elbeno.xbrl.om.instance.XBRLFactNumeric;
import com.elbeno.xbrl.om.instance.XBRLFactsList;
import com.elbeno.xbrl.om.instance.XBRLUnit;
import com.rs.xbrl.common.gui.export.DlgRequestExportMethod;
import com.rs.xbrl.common.gui.export.HTMLExportable;
import com.rs.xbrl.common.gui.export.HTMLExporter;
import com.rs.xbrl.common.gui.export.IXBRLExporter;
import com.rs.xbrl.common.gui.export.html.HTMLExportDoc;
import com.rs.xbrl.common.gui.export.html.HTMLIXBRLExportTableView;
import com.rs.xbrl.common.gui.export.ixbrl.IXBRLExportDoc;
import java.awt.event.ContainerAdapter;
import java.awt.event.ContainerEvent;
import javax.swing.JComponent;
import com.elbeno.xbrl.dts.LabelsProviderInstance;
import com.elbeno.xbrl.dts.MemberVisibilityEvent;
import com.elbeno.xbrl.gui.interfaces.HasFrame;
import com.elbeno.xbrl.om.XBRLValidationReport;
import com.elbeno.xbrl.om.rstable.IRSTableTableModel;
import com.elbeno.xbrl.om.rstable.RSTableManager;
import com.rs.xbrl.instance.JButtonCellEditor;
import java.awt.Rectangle;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import javax.swing.DefaultCellEditor;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.DefaultTableModel;
import com.elbeno.xbrl.dts.FactUseItem;
import com.elbeno.xbrl.dts.PMember;
import com.elbeno.xbrl.dts.RowKey;
import com.elbeno.xbrl.om.instance.XBRLFactsListImpl;
import com.elbeno.xbrl.om.table.definition.ConceptAspectRule;
import com.elbeno.xbrl.om.table.layout.OpenCell;
import com.elbeno.xbrl.om.table.structural.OCCAspectData;
import java.util.GregorianCalendar;
import com.elbeno.xbrl.dts.InstantModeMember;
import com.elbeno.xbrl.dts.OpenTableRowKeyMember;
import com.elbeno.xbrl.om.xdt.XDTFact;
import java.awt.event.ActionEvent;
import java.util.Calendar;
import javax.swing.AbstractAction;
import com.elbeno.xbrl.om.formula.FContext;
import com.elbeno.xbrl.om.instance.XBRLScenario;
import com.elbeno.xbrl.om.instance.XBRLSegment;
import com.elbeno.xbrl.om.xdt.XDTProcessor;
import net.sf.saxon.s9api.XdmValue;
import com.elbeno.xbrl.om.table.Axis;
import com.elbeno.xbrl.om.table.HasParentChildAttribute;
import com.elbeno.xbrl.om.table.XBRLBreakdownUse;
import com.elbeno.xbrl.util.EmptyCollection;
import java.util.Collections;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Form view that turns the table's period, entity identifier and dimension aspects into z-axis
 * selector panels, and keeps their selections in step with panel events.
 *
 * <p>
 * The Form View rendering pane.
 * 
 * <p>Once set the renderer for the form view, this component listens to the changes of the table set
 *    and of the dimension selections and updates its content accordingly.
 * 
 */
@SuppressWarnings({ "javadoc", "serial" })
public class FormViewPanel extends CommonDimViewPanel
		implements SupportsXBRLReportEdition, HasDimensionsTableHeaderItem, InstanceExplorerListener,
		HasInstanceDocumentPane, HasDimensionsPaneDataProvider, HandleInstantMode, TablePanel,
		OpenAspectValueResolver, HasCellFocusEvents, MemberVisibilityListener {

	// Property name that the forms combo fires on the application component, with old value 0L and
	// new value 1L, each time a form is selected or deselected. The combo passes the same text as
	// a literal rather than this constant, so both must be changed together.
	public static final String FORM_CHANGED_EVENT = "FORM_CHANGED_EVENT";
	// Orders relationships by their order attribute, trying the attribute in the extension
	// rendering namespace first and then the standard order attribute. A relationship with neither
	// attribute sorts before one that has it, and two without it compare equal. The Table
	// constructor that reads axis relationships uses this to fix the order of axes and of
	// unreportable cells.
	static final Comparator<XBRLRelationship> FormOrderComparator = (xrel1, xrel2) -> {
		XBRLAttribute att1 = xrel1.getAttribute(FormViewPanel.order);
		if (att1 == null) {
			att1 = xrel1.getAttribute(XBRLRelationship.orderQName);
		}
		XBRLAttribute att2 = xrel2.getAttribute(FormViewPanel.order);
		if (att2 == null) {
			att2 = xrel2.getAttribute(XBRLRelationship.orderQName);
		}
		if (att1 == null) {
			if (att2 == null) {
				return 0;
			} else {
				return -1;
			}
		} else if (att2 == null) {
			return 1;
		}
		// Values are parsed as BigDecimal and compared as decimals, not as strings, so "10" sorts
		// after "9" and "1.50" equals "1.5"; a value that is not a decimal number makes new
		// BigDecimal throw NumberFormatException out of the sort.
		String attv1 = att1.getStringValue();
		DecimalValue orderAttval1 = new DecimalValue(new BigDecimal(attv1));
		String attv2 = att2.getStringValue();
		DecimalValue orderAttval2 = new DecimalValue(new BigDecimal(attv2));
		return orderAttval1.compareTo(orderAttval2);
	};
	private static final Logger log = LogManager.getLogger(FormViewPanel.class);

	// Arcrole and namespace constants of the older rendering linkbase. showRole and the Table
	// constructor for axis relationships write the same arcrole URIs as literals instead of using
	// these constants, so a change here does not reach them.
	public static final String table_axis_arcroleURI = "http://www.eurofiling.info/arcrole/2010/table-axis";
	public static final String axis_member_arcroleURI = "http://www.eurofiling.info/arcrole/2010/axis-member";
	private static final String unreportable_combination_arcroleURI = "http://www.xbrl4.org/arcrole/2011/unreportable-combination";

	public static final String REND_NS = "http://www.eurofiling.info/2010/rendering";
	public static final String RS_REND_NS = "http://www.xbrl4.org/2011/rendering";
	// Unqualified attribute names. Of these, axisType is the one this class reads: it tells the
	// Table constructor which axis list an axis relationship fills.
	public static final QName axisType = new QName("axisType");
	public static final QName qAbstract = new QName("abstract");
	public static final QName dimension = new QName("dimension");
	/** Name of the key value column. */
	public static final QName key = new QName("key");
	public static final QName value = new QName("value");
	/** Name of the name value column. */
	public static final QName name = new QName("name");
	// Qualified attributes in the extension rendering namespace: order drives FormOrderComparator,
	// and position is copied to each LineTitle, with the value "right" turned into null.
	public static final QName order = new QName(RS_REND_NS, "order", "xr");
	public static final QName position = new QName(RS_REND_NS, "position", "xr");
	public static final QName title = new QName(RS_REND_NS, "title", "xr");
	public static final QName primaryItem = new QName(REND_NS, "primaryItem", "rend");
	public static final QName timeReference = new QName(REND_NS, "timeReference", "rend");
	public static final QName axisCoord = new QName(REND_NS, "axisCoord", "rend");
	public static final QName explicitDimCoord = new QName(REND_NS, "explicitDimCoord", "rend");
	public static final QName typedDimCoord = new QName(REND_NS, "typedDimCoord", "rend");
	public static final QName instant = new QName("instant");
	public static final QName offset = new QName("offset");
	public static final QName openAxisCoord = new QName(RS_REND_NS, "openAxisCoord", "xr");
	public static final QName xRexplicitDimCoord = new QName(RS_REND_NS, "explicitDimCoord", "xr");
	public static final QName xRtypedDimCoord = new QName(RS_REND_NS, "typedDimCoord", "xr");

	// Date pattern parts; getNewDTF uses only the first, so the date pickers show and parse dates
	// without a time.
	private static final String[] dtf = { "yyyy-MMM-dd", " HH:mm" };
	private static final long serialVersionUID = -5532695605313874234L;

	private JScrollPane jScrollPane = null;
	private DimJTable jViewTable = null;
	private JDimColumns pColumnsHeaders = null;
	private JDimRows pRowsHeaders = null;
	// Unit converter, also used as the owner frame for dialogs and handed to the concept renderer
	// and the editor resolver.
	private transient HasUnitConverter hf;
	// When true, FormTableDataModel.setTable starts an RSTableManager through fireTableInit for
	// tables that have a layout.
	private boolean processTableAction;
	private transient DimensionsPaneDataProvider dp;
	private transient DefaultUnitProviderInterface defaultUnitProvider;
	// Guards registerListeners so listeners are added only once; unregisterListeners resets it.
	private boolean eventsRegistered = false;

	// Hash of the last instance passed to setInstance; -1 is also what a null instance yields. A
	// different hash makes setInstance rebuild the explorer state.
	private int instanceHashcode = -1;

	// Explorer over the current instance, created on the first setInstance and cleared on later
	// changes. instanceEvent ignores events whose explorer is not this object.
	private transient InstanceExplorerInterface ie = null;
	
	private JLabel jLabel = null;
	private JPanel pnlTop = null;
	private JLabel jLabel1 = null;
	private JComboBox<Object> cmbForms = null;
	//Transient state objects
	/** The table under process. */
	private transient Table tb = null;
	// Date options handed to the cell editor resolver.
	private transient HasDateOptions dOptions;

	private JPanel pnlOld = null;

	private JLabel jLabel2 = null;
	private JComboBox<CompanyKey> cmbCompany = null;
	private DatePicker dStart = null;
	private DatePicker dEnd = null;
	
	private JLabel jLabel3 = null;
	private JLabel jLabel4 = null;
	// Period dimension most recently reported by the explorer; getValueAtPriv creates a duration
	// dimension here when none was reported yet and builds its computed period members on it.
	private PeriodDimension pd = null;
	// Nesting counter raised by disableGUIUpdates and lowered by enableGUIUpdates. While it is
	// above zero, showRole returns at once and the z toolbar's resize hook does nothing.
	private int bGUIUpdates = 0;
	/**
	 * The last selected role
	 */
	private XBRLRoleType lastSelectedRole = null;
	// Date step returned by getDateStep; it is passed to the throwaway XBRLFactUse built in
	// createOrGetContext.
	private int dateStep = 1;

	// True only while updateTable runs, so showRole rebuilds the forms combo even when the role
	// did not change.
	private boolean forzeUpdate = false;
	// Row-key index over the instance for open tables; setTable creates it for an open table and
	// sets it to null for any other.
	private transient OpenTableInstanceExplorer openTableKeyExplorer = null;
	private DlgTypedDimensionEditor dlgTypedDimensionEditor = null;
	private DlgFormNewRowKey dlgFormNewRowKey = null;
	// Card panel that switches between the legacy company and date pickers and the flexible z
	// toolbar.
	private JPanel zAxisCardPanel;
	private JPanel panel;
	private JPanel pnlForLabel;
	// zAxisPanel is the toolbar inside tBarZaxis. Selector panels are inserted there in front of
	// the filler JPanelExt that confPanel adds, and the filler is resized to take the space they
	// leave.
	private JPanel zAxisMotherPanel = null;
	private JPanel zAxisPanel = null;
	private ToolbarScrollablePanel tBarZaxis = null;
	// Maps each z-axis dimension built here to the layout key it came from: an aspect number or a
	// dimension QName. getZLevelValue and getDimension read it, and every table change clears it.
	private transient HashMap<Dimension<?>, Object> htTableObjectByKey = new HashMap<>();
	// Maps each selector member to the raw layout value it wraps (a period, entity, QName or
	// fragment) so getZLevelValue can rebuild the layout's AxisSlice from the current selection.
	private transient HashMap<Member<?>, Object> htTableObjectByMember = new HashMap<>();
	// Nesting counter; isUserSelecting is true only at zero, so selection events raised while
	// showForm, setTable or clear rebuild the selectors are recorded but do not trigger refreshes.
	private int storeDimensionPositionsEnabled = 0;

	// Last object shown by showForm. A repeat call with an equal object is skipped, so every
	// handler that needs a forced rebuild sets this to null first.
	private transient Object lastTableOrRelationship = null;
	// Whether fireTableInit may create a table manager. It starts from the pane's editable flag
	// and then follows the application's table manager event.
	private boolean bEnableTableManager = true;
	public static final String USE_TABLE_MANAGER_EVENT = "TableManagerEvent";

	// Registered on the DTS for fact add and delete events. It drops the cached cells whose fact
	// use's item has the same name as the changed fact, so they are computed again on the next
	// repaint.
	private PropertyChangeListener thePpch = new PropertyChangeListener() {
		@Override
		public void propertyChange(PropertyChangeEvent pe) {
			log.debug("en property change por fact en formulario");
			((FormTableDataModel) getJTableData().getModel()).removeChachedValues((XBRLFact) pe.getNewValue());
		}
	};

	// Periods reported by the explorer, sorted by time; setTableZAxis offers them in the period
	// selector ahead of the periods found in the facts.
	private TreeSet<XBRLPeriod> columnPeriods = new TreeSet<>(XBRLPeriod.TimeSorterInstance);

	// Entities reported by the explorer, kept sorted by EntityComparatorInstance; setTableZAxis
	// offers them in the entity selector ahead of the entities found in the facts.
	private TreeSet<XBRLEntity> companys = new TreeSet<>(XBRLEntity.EntityComparatorInstance);

	// Set during updateFacts so that showRole calls triggered by the explorer reload return at
	// once.
	private boolean bInUpdateFacts = false;

	// Stores the collaborators and builds the layout. If the application fires property changes,
	// the panel subscribes to error-selection changes, which repaint the table while it is
	// visible, and, for an editable pane only, to the table manager toggle. For a read-only pane
	// bEnableTableManager stays false, so fireTableInit never creates a manager.
	public FormViewPanel(HasInstanceDocumentPane poInstanceDocumentPane, InstancePaneDataProvider dtspv,
			DimensionsPaneDataProvider dp, HasUnitConverter hf, DefaultUnitProviderInterface defaultUnitProvider,
			HasDateOptions dOptionsIn, boolean processTableAction) {
		super(poInstanceDocumentPane, dtspv);
		this.hf = hf;
		this.dp = dp;
		this.defaultUnitProvider = defaultUnitProvider;
		this.dOptions = dOptionsIn;
		this.processTableAction = processTableAction;
		initialize();

		Object app = AppContext.getApplication();
		if (app instanceof HasFirePropertyChange) {
			((HasFirePropertyChange) app).addPropertyChangeListener("SELECTED_ERROR_CHANGED_EVENT",
					(PropertyChangeEvent pe) -> {
						if (isVisible()) {
							((FormTableDataModel) getJTableData().getModel()).fireTableDataChanged();
						}
					});
			bEnableTableManager = getInstanceDocumentPane().isEditable();
			if (bEnableTableManager) {
				((HasFirePropertyChange) app).addPropertyChangeListener(USE_TABLE_MANAGER_EVENT,
						(PropertyChangeEvent pe) -> {
							if (USE_TABLE_MANAGER_EVENT.equals(pe.getPropertyName())) {
								// Turning the manager on creates a fresh one for the current
								// table; turning it off ends the running manager's action and
								// drops it, so cells are no longer disabled or marked as value
								// targets by it.
								bEnableTableManager = Boolean.parseBoolean(pe.getNewValue().toString());
								FormTableDataModel ftm = (FormTableDataModel) getJTableData().getModel();
								if (bEnableTableManager) {
									ftm.fireTableInit();
								} else if (ftm.tbManager != null) {
									ftm.tbManager.endTableAction();
									ftm.tbManager = null;
								}

								if (isVisible()) {
									ftm.fireTableDataChanged();
								}
							}
						});
			}
		}
	}

	// Walks a LineTitleMember and its domain depth-first and records the member under every
	// dimension its line title defines. A later visit for the same dimension replaces the earlier
	// one, so a descendant's member overwrites its ancestor's. Members that are not
	// LineTitleMember are ignored together with anything below them.
	private void recursiveCollect(Member<?> par, Map<QName, Member<?>> memsaux) {
		if (par instanceof LineTitleMember) {
			LineTitleMember ltm = (LineTitleMember) par;
			for (DimensionAndValuePair dimensionAndValuePair : ltm.getMember().getvDimsAndValues()) {
				memsaux.put(dimensionAndValuePair.getDimension(), par);
			}
			Collection domain = ltm.getDomain();
			if (domain != null) {
				for (Object object : domain) {
					recursiveCollect((Member<?>) object, memsaux);
				}
			}
		}
	}

	// Rebuilds the z-axis toolbar for the current table layout. It empties the toolbar, re-adds a
	// filler through confPanel, and stops when there is no table or no layout. When updateTable is
	// true, a combined selector for the layout's z slices is added first; the layout's z level is
	// then set from the current selection, and separate selectors are added for the concept,
	// period and entity aspects the layout leaves open. Those aspect selectors are built with
	// registerPeriod false, so they do not feed getZLevelValue.
	public void setTableZAxis(boolean updateTable) {
		getZAxisPanel().removeAll();
		confPanel(getZAxisPanel(), getTbarZAxis().getViewport());
		if (tb == null) {
			return;
		}

		XBRLTableLayout tableLayout = tb.getTableLayout();
		if (tableLayout == null) {
			return;
		}
		// Panel positions start at 1 and advance only when a selector was actually added, so the
		// selectors end up in the order built here.
		int nzds = 1;
		if (updateTable) {
			this.prepareDimensionPanel(tableLayout.getZLevelContent(), nzds++);
		}
		tableLayout.setZlevel(this.getZLevelValue());
		{// Process aspects
			// getMissingAspects returns a bit set; bit 1 is the concept, 16 the period and 8 the
			// entity, as the branch comments below state.
			int aspects = tableLayout.getMissingAspects();
			FactsListClassifier factsListClassifier = tableLayout.getFactsSelector();
			if ((aspects & 1) == 1) {
				//Concept
				LinkedHashSet<Object> ddv = new LinkedHashSet<>();
				// Distinct concept values found in the facts; the editor source gets the set next
				// and may add values before the selector is built.
				ddv.addAll(factsListClassifier.getAspectDistinctValues(1, null));
				this.getInstancePaneDataProvider().getEditorSource().processAspect(1, null, ddv, null);
				if (this.prepareDimensionPanel(1, ddv, nzds, false)) {
					nzds++;
				}
			}
			if ((aspects & 16) == 16) {
				// Period
				boolean bLimitInstant = false;
				boolean bLimitDuration = false;
				DTSContainer dts = this.getInstancePaneDataProvider().getDTS();
				for (Object z : tableLayout.getConcepts()) {
					XMLElementDefinition cpt = dts.getConcept((QName) z);
					if (cpt instanceof XBRLItem) {
						if (cpt.isAbstract()) {
							continue;
						}
						XBRLItem it = (XBRLItem) cpt;
						bLimitInstant |= (it.getPeriodType() == XBRLItem.PeriodType.INSTANT);
						bLimitDuration |= (it.getPeriodType() == XBRLItem.PeriodType.DURATION);
					}
				}
				LinkedHashSet<Object> ddv = new LinkedHashSet<>();
				// Explorer periods come first and fact periods follow; the LinkedHashSet drops
				// duplicates while keeping that order.
				ddv.addAll(columnPeriods);
				ddv.addAll(factsListClassifier.getAspectDistinctValues(16, null));
				this.getInstancePaneDataProvider().getEditorSource().processAspect(16, null, ddv, null);
				LinkedHashSet<XBRLPeriod> periodDefs = new LinkedHashSet<>();
				for (Object object : ddv) {
					if (bLimitInstant && object instanceof XBRLPeriod && ((XBRLPeriod) object).isInstant()) {
						periodDefs.add((XBRLPeriod) object);
					} else if (bLimitDuration && object instanceof XBRLPeriod && ((XBRLPeriod) object).isDuration()) {
						periodDefs.add((XBRLPeriod) object);
					}
				}
				if (this.prepareDimensionPanel(16, periodDefs, nzds, false)) {
					nzds++;
				}
			}
			if ((aspects & 8) == 8) {
				// Entity
				LinkedHashSet<Object> ddv = new LinkedHashSet<>();
				// Explorer entities first, then entities from the facts; duplicates collapse in
				// the set before the editor source sees it.
				ddv.addAll(companys);
				ddv.addAll(factsListClassifier.getAspectDistinctValues(8, null));
				this.getInstancePaneDataProvider().getEditorSource().processAspect(8, null, ddv, null);
				if (this.prepareDimensionPanel(8, ddv, nzds, false)) {
					nzds++;
				}
			}
		}
	}

	/**
	 * Maps an aspect key (16 = period, 8 = entity, or a dimension QName) to the dimension that represents it.
	 */
	public static Dimension<?> keyToDimension(DimensionalInstanceExplorer explorer, DimensionsPaneDataProvider provider,
			Object aspectKey, Object aspectValue) {
		// Example: key 16 with an instant period gives a new PeriodDimensionInstant, key 16 with a
		// duration a PeriodDimensionDuration, key 8 an IdentifierDimension, a QName an EDimension
		// over the explorer. Key 16 with a value that is not a period, and any other key, give
		// null. A new dimension object is built on every call.
		if (aspectKey.equals(16)) {
			if (aspectValue instanceof XBRLPeriod) {
				XBRLPeriod period = (XBRLPeriod) aspectValue;
				if (period.isInstant()) {
					return new PeriodDimensionInstant(provider);
				}
				if (period.isDuration()) {
					return new PeriodDimensionDuration(provider);
				}
			}
		} else {
			if (aspectKey.equals(8)) {
				return new IdentifierDimension();
			}
			if (aspectKey instanceof QName) {
				return new EDimension(explorer, (QName) aspectKey);
			}
		}
		return null;
	}

	// Drops every per-cell cache of the model and stops its value grabber; use it after a change
	// of the z selection so no cell keeps a value computed for the old level.
	public void clearZDependants() {
		((FormTableDataModel) getJTableData().getModel()).clearZDependants();
	}

	// Builds one combined selector for the layout's z slices: each closed AxisSlice becomes a
	// MemberGroup with one member per aspect of the slice, and all groups hang under a
	// VirtualDimension named "dim" plus the panel number. The earlier selection is looked up in
	// ViewPanelDatabase: a still-known member is kept, a known label selects the group with that
	// label, and otherwise the first group is used. The panel's listeners push every member of the
	// chosen group into the per-dimension selection and refresh the table when a user change
	// alters the z level.
	private void prepareDimensionPanel(Map<AxisSlice, Integer> zlevelContent, int nzds) {
		boolean hasValue = false;
		boolean hasCts = false;
		// a stored selection exists but its member must be found among the groups
		boolean matchKey = false;
		// The localized label becomes the virtual dimension's name; isKey is then reused to hold
		// the label of the selected group.
		String isKey = prepareLabel();
		VirtualDimension dimension = new VirtualDimension(new QName("http://www.reportingstandard.com/virtualDimension/tableSelector", "dim" + nzds),
				isKey);
		// A null stored label means nothing was selected before for this dimension, so the first
		// closed group will be taken (hasCts).
		isKey = this.getSelectedDimensionMember(dimension);
		if (isKey == null) {
			hasCts = true;
		} else {
			Member selectedMember = this.getSelectedDimensionMemberMember(dimension);
			if (selectedMember != null) {
				this.setSelectedDimensionMemberMember(dimension, selectedMember);
				hasValue = true;
			} else {
				matchKey = true;
			}
		}
		MemberGroup isValue = null;
		for (Map.Entry<AxisSlice, Integer> dsl : zlevelContent.entrySet()) {
			AxisSlice ds = dsl.getKey();
			Integer integer = dsl.getValue();
			MemberGroup memGroup = new MemberGroup(dimension, ds.getLabel(), integer);

			for (Map.Entry<?, ?> en : ds.entrySet()) {
				Object idm = en.getKey();
				Object xbrlObject = en.getValue();
				Dimension<?> idmN = keyToDimension(getInstanceExplorer(), this.getDimensionsPaneDataProvider(),
						idm, xbrlObject);
				// Open dimensions are noted on the virtual dimension even inside open slices;
				// those slices are then skipped and yield no group.
				if (idmN instanceof EDimension) {
					if (((EDimension) idmN).isOpen()) {
						dimension.addOpenDimension((QName) idm);
					}
				}
				if (ds.isOpen()) {
					continue;
				}
				// Records the layout key and the raw value of each member so getZLevelValue can
				// turn the selection back into an AxisSlice.
				htTableObjectByKey.put(idmN, idm);
				// Pairs are unwrapped to the bare member QName or fragment; getZLevelValue wraps
				// them again with the dimension key when building the slice.
				if (xbrlObject instanceof DimensionAndMemberQNamesPair) {
					xbrlObject = ((DimensionAndMemberQNamesPair) xbrlObject).getMember();
				}
				if (xbrlObject instanceof DimensionAndFragmentMemberPair) {
					xbrlObject = ((DimensionAndFragmentMemberPair) xbrlObject).getMember();
				}
				Member<?> pr = prepareValue(getDimensionsPaneDataProvider(), xbrlObject, idmN);
				htTableObjectByMember.put(pr, xbrlObject);
				memGroup.add(pr);
			}
			if (ds.isOpen()) {
				continue;
			}

			dimension.addMember(memGroup);
			// The first closed group is kept as fallback in case no stored selection matches any
			// group.
			if (isValue == null) {
				isValue = memGroup;
			}
			// No stored label: the first closed group becomes the selection and its label is
			// stored; hasCts is cleared so later groups are not selected again.
			if (hasCts) {
				for (Member<?> dimensionAndValuePair : memGroup.getMember()) {
					if (dimensionAndValuePair != null) {
						this.setSelectedDimensionMemberMember(dimensionAndValuePair.getDimension(),
								dimensionAndValuePair);
					}
				}
				hasValue = true;
				this.setSelectedDimensionMember(dimension, memGroup.toString());
				hasCts = false;
				isKey = memGroup.toString();
			}
			// A stored label without a stored member: the group whose label equals it is selected.
			// Labels come from MemberGroup.toString, so when two groups print the same, the first
			// one wins.
			if (matchKey && (isKey != null) && isKey.equals(memGroup.toString())) {
				for (Member<?> dimensionAndValuePair : memGroup.getMember()) {
					if (dimensionAndValuePair != null) {
						this.setSelectedDimensionMemberMember(dimensionAndValuePair.getDimension(),
								dimensionAndValuePair);
					}
				}
				hasValue = true;
				matchKey = false;
			}
		}
		// Nothing matched: the first group's members are selected and its label goes to the panel,
		// but the label is not written to the stored selection.
		if (!hasValue && (isValue != null)) {
			for (Member<?> dimensionAndValuePair : isValue) {
				if (dimensionAndValuePair != null) {
					this.setSelectedDimensionMemberMember(dimensionAndValuePair.getDimension(), dimensionAndValuePair);
				}
			}
			isKey = isValue.toString();
		}
		DimensionPanel dp = new DimensionPanel(new FilteredDimensionVisibility<>(dimension, lastSelectedRole),
				FormViewPanel.this.getJTableData(), this);
		if (isKey != null) {
			dp.setSelectedMember(isKey);
		}
		dp.addPropertyChangeListener("SelectedMemberChanged", (PropertyChangeEvent pce) -> {
			if ("SelectedMemberChanged".equals(pce.getPropertyName())) {
				// The old group's members are cleared from the selection before the new group's
				// are set, so a dimension present only in the old group does not keep a stale
				// member.
				Member<?> oMost = (Member<?>) pce.getOldValue();
				if (oMost instanceof MemberGroup) {
					MemberGroup most = (MemberGroup) oMost;
					for (Member<?> dimensionAndValuePair : most.getMember()) {
						if (dimensionAndValuePair != null) {
							this.setSelectedDimensionMemberMember(dimensionAndValuePair.getDimension(), null);
						}
					}
				}

				Member<?> oNewValue = (Member<?>) pce.getNewValue();
				if (oNewValue instanceof MemberGroup) {
					MemberGroup newValue = (MemberGroup) oNewValue;
					for (Member<?> dimensionAndValuePair : newValue.getMember()) {
						if (dimensionAndValuePair != null) {
							this.setSelectedDimensionMemberMember(dimensionAndValuePair.getDimension(),
									dimensionAndValuePair);
						}
					}
					this.setSelectedDimensionMember(dimension, newValue.toString());
					// Only user-driven changes refresh; changes raised while panels are being
					// built just record the selection.
					if (this.isUserSelecting()) {
						if (tb.isTableLayout()) {
							int zl = this.getZLevelValue();
							// When setZlevel returns a value different from the level just
							// computed, the cell caches are cleared, the table manager is
							// restarted and the view repainted; when the values are equal nothing
							// else happens. Tables without a layout always repaint.
							if (zl != tb.getTableLayout().setZlevel(zl)) {
								((FormTableDataModel) getJTableData().getModel()).clearZDependants();
								((FormTableDataModel) getJTableData().getModel()).fireTableInit();
								updateView();
							}
						} else {
							updateView();
						}
					}
				}
			}
		});
		// FormUpdateRequired carries either a group, applied like a selection and followed by
		// updateTable for user changes, or an array of typed fragment members, of which only the
		// first is selected.
		dp.addPropertyChangeListener("FormUpdateRequired", (PropertyChangeEvent pce) -> {
			if ("FormUpdateRequired".equals(pce.getPropertyName())) {
				Object oNewValue = pce.getNewValue();
				if (oNewValue instanceof MemberGroup) {
					MemberGroup newValue = (MemberGroup) oNewValue;
					for (Member<?> dimensionAndValuePair : newValue.getMember()) {
						if (dimensionAndValuePair != null) {
							this.setSelectedDimensionMemberMember(dimensionAndValuePair.getDimension(),
									dimensionAndValuePair);
						}
					}
					this.setSelectedDimensionMember(dimension, ((Member<?>) pce.getNewValue()).toString());
					if (this.isUserSelecting()) {
						if (tb.getTableLayout() != null) {
							tb.getTableLayout().setZlevel(this.getZLevelValue());
						}
						this.updateTable();
					}
				} else if (oNewValue instanceof XMLFragmentMember[]) {
					XMLFragmentMember[] newValue = (XMLFragmentMember[]) oNewValue;
					if (newValue.length > 0) {
						XMLFragmentMember xMLFragmentMember = newValue[0];
						this.setSelectedDimensionMemberMember(xMLFragmentMember.getDimension(), xMLFragmentMember);
					}
					if (this.isUserSelecting()) {
						if (tb.isTableLayout()) {
							int zl = this.getZLevelValue();
							if (zl != tb.getTableLayout().setZlevel(zl)) {
								((FormTableDataModel) getJTableData().getModel()).fireTableInit();
								updateView();
							}
						} else {
							this.updateTable();
						}
					}
				}
			}
		});
		this.addDimensionZAxisPanel(new DimensionPanelExt(dp), nzds);
	}

	private String prepareLabel() {
		StringBuilder builder = new StringBuilder();
		builder.append(Messages.getString("FormViewPanel.MembersCombinationLabel"));
		return builder.toString();
	}

	// Stores the member and its label for the dimension and, for a user change, pushes the new z
	// level into the layout and repaints. Unlike the combined selector, it repaints whether or not
	// the z level changed.
	private void setSelectedMember(Dimension<?> dimension, Member<?> member) {
		this.setSelectedDimensionMemberMember(dimension, member);
		this.setSelectedDimensionMember(dimension, member.toString());
		if (this.isUserSelecting()) {
			if (tb.getTableLayout() != null) {
				tb.getTableLayout().setZlevel(this.getZLevelValue());
			}
			updateView();
		}
	}
	
	// Builds selector panels for one aspect key: 16 yields up to two period panels, one for
	// instants and one for durations; 8 an entity panel; a QName a dimension panel. vals may hold
	// raw values (periods, entities, member pairs) or aspect nodes; when any element is an Aspect,
	// raw values are ignored and only the aspect nodes supply members. Each branch keeps a
	// still-known stored member, else matches the stored label, else selects the first raw value,
	// else falls back to the first member built. Returns true when at least one panel was added,
	// which tells the caller to advance the panel position.
	private boolean	prepareDimensionPanel(Object obj, Set<?> vals, int id, boolean registerPeriod)
	{
		boolean status = false;
		// If any element of vals is an Aspect, every branch below skips the raw values.
		boolean hasAspect = checkSetHasAspect(vals);
		// period aspect
		if(obj.equals(16))
		{
			// Instants and durations go to separate sets because each kind gets its own dimension
			// and panel; a period that is neither is dropped. Both sets are walked in reverse
			// TimeSorterInstance order, so with no stored selection the period sorting last is
			// selected.
			TreeSet<XBRLPeriod> instant = new TreeSet<XBRLPeriod>(XBRLPeriod.TimeSorterInstance);
			TreeSet<XBRLPeriod> interval = new TreeSet<XBRLPeriod>(XBRLPeriod.TimeSorterInstance);
			for(Object o : vals)
			{
				if(!hasAspect && o instanceof XBRLPeriod)
				{
					XBRLPeriod 	p = (XBRLPeriod)o;
					if(p.isInstant()) 		instant.add(p);
					if(p.isDuration()) 	interval.add(p);
				}					
				if(o instanceof PeriodAspectNode)
				{
					for(XBRLPeriod p : ((PeriodAspectNode)o).getPeriods())
					{
						if(p.isInstant()) 		instant.add(p);
						if(p.isDuration()) 	interval.add(p);
					}
				}
			}
			
			if(!instant.isEmpty())
			{
				PeriodDimensionInstant dimension = new PeriodDimensionInstant(getDimensionsPaneDataProvider());
				// registerPeriod decides whether the dimension and its members are recorded for
				// getZLevelValue; setTableZAxis passes false for every call.
				if(registerPeriod)
				{
					htTableObjectByKey.put(dimension, obj);
				}
				
				String selected = getSelectedDimensionMember((Dimension<?>)dimension);
				boolean selectFirst = selected == null;
				boolean validateSelection = false;
				boolean selected_exists_in_new_set = false;
				// Stored member still known: keep it. Only a stored label: validateSelection asks
				// the loop below to match it by label.
				if(!selectFirst)
				{
					Member<?> mem = getSelectedDimensionMemberMember((Dimension<?>)dimension);
					if(mem != null)
					{
						setSelectedDimensionMemberMember((Dimension<?>)dimension, mem);
						selected_exists_in_new_set = true;
					}
					else
						validateSelection = true;
				}
								
				Member<?> last = null;
				for(XBRLPeriod p : instant.descendingSet())
				{
					PeriodMember m = (PeriodMember)prepareValue(getDimensionsPaneDataProvider(), p, (Dimension<?>)dimension);
										
					if(registerPeriod)
					{
						htTableObjectByMember.put(m, p);
					}
					dimension.addMember((Member<?>)m);
					
					// last holds the first member built, despite its name; it is the fallback
					// selection when nothing stored matches.
					if(last == null) last = m;
					if(selectFirst)
					{
						setSelectedDimensionMemberMember((Dimension<?>)dimension, (Member<?>)m);
						selected_exists_in_new_set = true;
						setSelectedDimensionMember((Dimension<?>)dimension, m.toString());
						selectFirst = false;
						selected = m.toString();
					}
					if(validateSelection && selected != null && selected.equals(m.toString()))
					{
						setSelectedDimensionMemberMember((Dimension<?>)dimension, (Member<?>)m);
						selected_exists_in_new_set = true;
						validateSelection = false;
					}
				}
				// No stored or matching selection: fall back to the first member built. Its label
				// is shown in the panel but not written to the stored selection.
				if(!selected_exists_in_new_set && last != null)
				{
					setSelectedDimensionMemberMember((Dimension<?>)dimension, (Member<?>)last);
					selected = last.toString();
				}
				
				DimensionPanelPeriod pnl = new DimensionPanelPeriod(new FilteredDimensionVisibility<>((Dimension<?>)dimension, lastSelectedRole), getJTableData(), getInstanceDocumentPane(), this);
				if(selected != null)
				{
					pnl.setSelectedMember(selected);
				}					
				// Panel selection changes go through setSelectedMember, which refreshes the view
				// for user changes.
				pnl.addPropertyChangeListener("SelectedMemberChanged", p->{
					if("SelectedMemberChanged".equals(p.getPropertyName()))
					{
						setSelectedMember((Dimension<?>)dimension, (Member<?>)p.getNewValue());
					}
				});
				// A member created in the panel is added to the dimension, selected, stored, and
				// the panel redrawn; no table refresh follows from here.
				pnl.addPropertyChangeListener("FormUpdateRequired", p->{
					if("FormUpdateRequired".equals(p.getPropertyName()))
					{
						Object newVal = p.getNewValue();
						Member<?> m = (Member<?>)newVal;
						dimension.addMember( (Member<?>) m);
						setSelectedDimensionMemberMember((Dimension<?>)dimension, m);
						setSelectedDimensionMember((Dimension<?>)dimension, m.toString());
						pnl.update();						
					}
				});
				addDimensionZAxisPanel(new DimensionPanelExt(pnl), id);
				status = true;
			}
			if(!interval.isEmpty())
			{
				PeriodDimensionDuration dimension = new PeriodDimensionDuration(getDimensionsPaneDataProvider());
				if(registerPeriod)
				{
					htTableObjectByKey.put(dimension, obj);
				}
				String selected = getSelectedDimensionMember((Dimension<?>)dimension);
				boolean selectFirst = selected == null;
				boolean validateSelection = false;
				boolean selected_exists_in_new_set = false;
				
				if(!selectFirst)
				{
					Member<?> mem = getSelectedDimensionMemberMember((Dimension<?>)dimension);
					if(mem != null)
					{
						setSelectedDimensionMemberMember((Dimension<?>)dimension, mem);
						selected_exists_in_new_set = true;
					}
					else
						validateSelection = true;
				}
								
				Member<?> last = null;
				for(XBRLPeriod p : interval.descendingSet())
				{
					PeriodMember m = (PeriodMember)prepareValue(getDimensionsPaneDataProvider(), p, (Dimension<?>)dimension);
					String strM = m == null ? "" : m.toString(); 
					
					if(registerPeriod)
					{
						htTableObjectByMember.put(m, p);
					}
					dimension.addMember((Member<?>)m);
					
					if(last == null) last = m;
					if(selectFirst)
					{
						setSelectedDimensionMemberMember((Dimension<?>)dimension, (Member<?>)m);
						selected_exists_in_new_set = true;
						setSelectedDimensionMember((Dimension<?>)dimension, strM);
						selectFirst = false;
						selected = strM;
					}
					if(validateSelection && selected != null && selected.equals(strM))
					{
						setSelectedDimensionMemberMember((Dimension<?>)dimension, (Member<?>)m);
						selected_exists_in_new_set = true;
						validateSelection = false;
					}
				}
				if(!selected_exists_in_new_set && last != null)
				{
					setSelectedDimensionMemberMember((Dimension<?>)dimension, (Member<?>)last);
					selected = last.toString();
				}
					
				DimensionPanelPeriod pnl = new DimensionPanelPeriod(new FilteredDimensionVisibility<>((Dimension<?>)dimension, lastSelectedRole), getJTableData(), getInstanceDocumentPane(), this);
				if(selected != null)
				{
					pnl.setSelectedMember(selected);
				}
				pnl.addPropertyChangeListener("SelectedMemberChanged", p->{
					if("SelectedMemberChanged".equals(p.getPropertyName()))
					{
						setSelectedMember((Dimension<?>)dimension, (Member<?>)p.getNewValue());
					}
				});
				pnl.addPropertyChangeListener("FormUpdateRequired", p->{
					if("FormUpdateRequired".equals(p.getPropertyName()))
					{
						Object newVal = p.getNewValue();
						Member<?> m = (Member<?>)newVal;
						dimension.addMember( (Member<?>) m);
						setSelectedDimensionMemberMember((Dimension<?>)dimension, m);
						setSelectedDimensionMember((Dimension<?>)dimension, m.toString());
						pnl.update();						
					}
				});

				addDimensionZAxisPanel(new DimensionPanelExt(pnl), id);
				status = true;
			}
		}
		// entity identifier aspect
		else if(obj.equals(8))
		{
			// Raw entities are taken in the iteration order of vals. Entities from an
			// EntityIdentifierAspectNode are added too and may become the first selection, but
			// they never become the fallback and never match a stored label.
			IdentifierDimension dimension = new IdentifierDimension();
			if(registerPeriod)
			{
				htTableObjectByKey.put(dimension, obj);
			}
			String selected = getSelectedDimensionMember((Dimension<?>)dimension);
			boolean selectFirst = selected == null;
			boolean validateSelection = false;
			boolean selected_exists_in_new_set = false;
			if(!selectFirst)
			{
				Member<?> mem = getSelectedDimensionMemberMember((Dimension<?>)dimension);
				if(mem != null)
				{
					setSelectedDimensionMemberMember((Dimension<?>)dimension, mem);
					selected_exists_in_new_set = true;
				}
				else
					validateSelection = true;
			}
									
			Member<?> last = null;
			for(Object o : vals)
			{
				if(!hasAspect && o instanceof XBRLEntity)
				{
					IdentifierMember m = (IdentifierMember)prepareValue(getDimensionsPaneDataProvider(), o, (Dimension<?>)dimension);
					
					if(registerPeriod)
					{
						htTableObjectByMember.put(m,  o);
					}
					dimension.addMember((Member<?>)m);
					
					if(last == null) last = m;
					if(selectFirst)
					{
						setSelectedDimensionMemberMember((Dimension<?>)dimension, (Member<?>)m);
						selected_exists_in_new_set = true;
						setSelectedDimensionMember((Dimension<?>)dimension, m.toString());
						selectFirst = false;
						selected = m.toString();
					}
					if(validateSelection && selected != null && selected.equals(m.toString()))
					{
						setSelectedDimensionMemberMember((Dimension<?>)dimension, (Member<?>)m);
						selected_exists_in_new_set = true;
						validateSelection = false;
					}
				}
				
				if(o instanceof EntityIdentifierAspectNode)
				{
					for(XBRLEntity e : ((EntityIdentifierAspectNode)o).getEntities())
					{
						IdentifierMember m = (IdentifierMember)prepareValue(getDimensionsPaneDataProvider(), e, (Dimension<?>)dimension);
						if(registerPeriod)
						{
							htTableObjectByMember.put(m,  e);
						}
						
						dimension.addMember((Member<?>)m);
						if(selectFirst)
						{
							setSelectedDimensionMemberMember((Dimension<?>)dimension, (Member<?>)m);
							selected_exists_in_new_set = true;
							selected = m.toString();
							setSelectedDimensionMember((Dimension<?>)dimension, m.toString());
							selectFirst = false;
						}
					}
				}
			}
			if(!selected_exists_in_new_set && last != null)
			{
				setSelectedDimensionMemberMember((Dimension<?>)dimension, (Member<?>)last);
				selected = last.toString();
			}
				
			DimensionPanelIdentifier pnl = new DimensionPanelIdentifier(new FilteredDimensionVisibility<>((Dimension<?>)dimension, lastSelectedRole), getJTableData(), getInstanceDocumentPane(), this);
			if(selected != null)
			{
				pnl.setSelectedMember(selected);
			}
			pnl.addPropertyChangeListener("SelectedMemberChanged", p->{
				if("SelectedMemberChanged".equals(p.getPropertyName()))
				{
					setSelectedMember((Dimension<?>)dimension, (Member<?>)p.getNewValue());
				}
			});
			pnl.addPropertyChangeListener("FormUpdateRequired", p->{
				if("FormUpdateRequired".equals(p.getPropertyName()))
				{
					Object newVal = p.getNewValue();
					Member<?> m = (Member<?>)newVal;
					dimension.addMember( (Member<?>) m);
					setSelectedDimensionMemberMember((Dimension<?>)dimension, m);
					setSelectedDimensionMember((Dimension<?>)dimension, m.toString());
					pnl.update();						
				}
			});

			addDimensionZAxisPanel(new DimensionPanelExt(pnl), id);
			status = true;
		}
		else if(obj instanceof QName)
		{
			// The members depend on the dimension type: type 1 (explicit) takes raw member-QName
			// pairs and explicit aspect nodes, any other type takes typed fragment pairs and typed
			// aspect nodes.
			EDimension dimension = new EDimension(getInstanceExplorer(),(QName)obj);
			if(registerPeriod)
			{
				htTableObjectByKey.put(dimension, obj);
			}
			String selected = getSelectedDimensionMember((Dimension<?>)dimension);
			boolean selectFirst = selected == null;
			boolean validateSelection = false;
			
			boolean selected_exists_in_new_set = false;
			if(!selectFirst)
			{
				Member<?> mem = getSelectedDimensionMemberMember((Dimension<?>)dimension);
				if(mem != null)
				{
					setSelectedDimensionMemberMember((Dimension<?>)dimension, mem);
					selected_exists_in_new_set = true;
				}
				else
					validateSelection = true;
			}
									
			Member<?> last_explicit = null;
			Member<?> last_typed = null;
			// explicit dimension
			if(dimension.getDimension().getDimensionType() == 1)
			{
				// Raw explicit pairs are unwrapped to their member QName; their wrapper pair, not
				// the QName, is recorded for getZLevelValue when registerPeriod is set.
				for(Object o: vals)
				{
					if(!hasAspect && o instanceof DimensionAndMemberQNamesPair)
					{
						MemberQName m = (MemberQName)prepareValue(getDimensionsPaneDataProvider(), ((DimensionAndMemberQNamesPair)o).getMember(), (Dimension<?>)dimension);				
			
						if(registerPeriod)
						{
							htTableObjectByMember.put(m,  o);
						}
						
						if(last_explicit == null) last_explicit = m;
						dimension.addMember((Member<?>) m);
						if(selectFirst)
						{
							setSelectedDimensionMemberMember((Dimension<?>)dimension, (Member<?>)m);
							selected_exists_in_new_set = true;
							setSelectedDimensionMember((Dimension<?>)dimension, m.toString());
							selectFirst = false;
							selected = m.toString();
						}
						if(validateSelection && selected != null && selected.equals(m.toString()))
						{
							setSelectedDimensionMemberMember((Dimension<?>)dimension, (Member<?>)m);
							selected_exists_in_new_set = true;
							validateSelection = false;
						}
					}
					
					if(o instanceof ExplicitDimensionAspectNode)
					{
						ExplicitDimensionAspectNode node = (ExplicitDimensionAspectNode)o;
						
						// If any non-complement explicit filter of the node depends only on the
						// DTS, its DTS values become members and are also registered with the
						// editor source; otherwise the dimension's whole domain is added. Members
						// from aspect nodes are never selected by default and never become the
						// fallback.
						boolean dtsDependantOnly = false;
						for(XBRLFilterUse u : GeneralIterable.asIterator(node.getAspectNode().getFilters()))
						{
							if(!u.isComplement())
							{
								XBRLFormulaFilter filter = u.getFilter();
								if(filter instanceof XBRLExplicitDimensionFilter)
								{
									XBRLExplicitDimensionFilter f = (XBRLExplicitDimensionFilter)filter;
									if(f.isDTSDependantOnly())
									{
										dtsDependantOnly = true;
										for(Object qname : f.getAspectDistinctValuesFromDTS())
										{
											dimension.addMember((Member<QName>)(MemberQName)prepareValue(getDimensionsPaneDataProvider(), qname, (Dimension<?>)dimension));
											EditorSource source =  getInstancePaneDataProvider().getEditorSource();
											
											if(source instanceof EditorSourceImpl)
											{
												if(qname instanceof QName)
												{
													((EditorSourceImpl)source).addExplicitDimensionMemberValue(dimension.getName(), (QName)qname);
												}
											}										
										}
										
									}
								}
							}
						}
						
						if(!dtsDependantOnly)
						{
							for(QName q : GeneralIterable.asIterator(dimension.getDimension().getDomain()))
							{
								dimension.addMember((Member<QName>)(MemberQName)prepareValue(getDimensionsPaneDataProvider(), q, (Dimension<?>)dimension));
							}
						}
					}
				}
			}
			else
			{
				// Typed pairs are unwrapped to their fragment; the first one built is the
				// fallback, as with explicit members.
				for(Object o: vals)
				{
					if(!hasAspect && o instanceof DimensionAndFragmentMemberPair)
					{
						XMLFragmentMember m = (XMLFragmentMember)prepareValue(getDimensionsPaneDataProvider(), ((DimensionAndFragmentMemberPair)o).getMember(), (Dimension<?>)dimension);				
			
						if(registerPeriod)
						{
							htTableObjectByMember.put(m,  o);
						}
						
						if(last_typed == null) last_typed = m;
						dimension.addMember((Member<?>) m);
						if(selectFirst)
						{
							setSelectedDimensionMemberMember((Dimension<?>)dimension, (Member<?>)m);
							selected_exists_in_new_set = true;
							setSelectedDimensionMember((Dimension<?>)dimension, m.toString());
							selectFirst = false;
						}
						if(validateSelection && selected != null && selected.equals(m.toString()))
						{
							setSelectedDimensionMemberMember((Dimension<?>)dimension, (Member<?>)m);
							selected_exists_in_new_set = true;
							validateSelection = false;
						}
					}
					
					if(o instanceof TypedDimensionAspectNode)
					{
						TypedDimensionAspectNode node = (TypedDimensionAspectNode)o;
						
						boolean dtsDependantOnly = false;
						for(XBRLFilterUse u : GeneralIterable.asIterator(node.getAspectNode().getFilters()))
						{
							if(!u.isComplement())
							{
								XBRLFormulaFilter filter = u.getFilter();
								if(filter instanceof XBRLTypedDimensionFilter)
								{
									XBRLTypedDimensionFilter f = (XBRLTypedDimensionFilter)filter;
									if(f.isDTSDependantOnly())
									{
										dtsDependantOnly = true;
									}
								}
							}
						}
						
						// Unless a DTS-only typed filter applies, the members come from the
						// typed-dimension controller's set for this dimension; with such a filter,
						// the node adds no members here.
						if(!dtsDependantOnly)
						{
							for(XMLFragmentMember s : (LinkedHashSet<XMLFragmentMember>)getInstancePaneDataProvider().getTypedDimensionsController().get(dimension))
							{
								dimension.addMember((Member<?>)s);
							}
						}
					}					
				}
				
			}
			
			// Only one of the two fallbacks can be set, since the type branch above runs either
			// the explicit or the typed loop.
			if(!selected_exists_in_new_set)
			{
				if(last_explicit != null)
				{
					setSelectedDimensionMemberMember((Dimension<?>)dimension, (Member<?>)last_explicit);
					selected = last_explicit.toString();
				}
				if(last_typed != null)
				{
					setSelectedDimensionMemberMember((Dimension<?>)dimension, (Member<?>)last_typed);
					selected = last_typed.toString();
				}
			}

			DimensionPanel pnl = new DimensionPanel(new FilteredDimensionVisibility<>((Dimension<?>)dimension, lastSelectedRole), getJTableData(), this);
			if(selected != null)
			{
				pnl.setSelectedMember(selected);
			}
			pnl.addPropertyChangeListener("SelectedMemberChanged", p->{
				if("SelectedMemberChanged".equals(p.getPropertyName()))
				{
					setSelectedMember((Dimension<?>)dimension, (Member<?>)p.getNewValue());
				}
			});
			// The panel may report a group, a single member or an array. Every member is added to
			// the dimension; the first non-null member of a group, the single member, or the first
			// element of an array becomes the stored selection.
			pnl.addPropertyChangeListener("FormUpdateRequired", p->{
				if("FormUpdateRequired".equals(p.getPropertyName()))
				{
					Object newVal = p.getNewValue();
					if(newVal instanceof MemberGroup)
					{
						Member<?> last = null;
						for(Member<?> m :  ((MemberGroup) newVal).getMember())
						{
							if(m != null)
							{
								dimension.addMember( (Member<?>) m);
								if(last == null) last = m;
							}
						}
						if(last != null)
						{
							setSelectedDimensionMemberMember((Dimension<?>)dimension, last);
							setSelectedDimensionMember((Dimension<?>)dimension, last.toString());
						}
						pnl.update();
					}
					else
					if(newVal instanceof Member)
					{
						Member<?> m = (Member<?>)newVal;
						dimension.addMember( (Member<?>) m);
						setSelectedDimensionMemberMember((Dimension<?>)dimension, m);
						setSelectedDimensionMember((Dimension<?>)dimension, m.toString());
						pnl.update();
					}
					else
						if(newVal instanceof Member[])
						{
							Member<?> last = null;
							for(Member<?> m :  ((Member<?>[]) newVal))
							{
								if(last == null) last = m;
								dimension.addMember( (Member<?>) m);
							}
							if(last != null)
							{
								setSelectedDimensionMemberMember((Dimension<?>)dimension, last);
								setSelectedDimensionMember((Dimension<?>)dimension, last.toString());
							}
							pnl.update();
						}
				}
			});

			addDimensionZAxisPanel(new DimensionPanelExt(pnl), id);
			status = true;
		}
		return status;
	}

	// Turns the current selections into an AxisSlice and asks the layout for the matching z level.
	// Only selections whose dimension and member both appear in htTableObjectByKey and
	// htTableObjectByMember take part, so the aspect selectors built with registerPeriod false
	// never do. Requires tb to hold a table layout.
	private int getZLevelValue() {
		AxisSlice axSlice = new AxisSlice("__foo", false);
		Iterator<Entry<Dimension<?>, Member<?>>> it = htDimSelectedMember.entrySet().iterator();
		while (it.hasNext()) {
			Entry<Dimension<?>, Member<?>> entry = it.next();
			Object dimOnCell = htTableObjectByKey.get(entry.getKey());
			Object memberOnCell = htTableObjectByMember.get(entry.getValue());
			if (dimOnCell != null && memberOnCell != null) {
				// Example: a dimension key QName d with member value QName m becomes
				// DimensionAndMemberQNamesPair(d, m), the same shape prepareDimensionPanel
				// unwrapped, so the layout can match it against its slices.
				if (memberOnCell instanceof QName && dimOnCell instanceof QName) {
					memberOnCell = new DimensionAndMemberQNamesPair((QName) dimOnCell, (QName) memberOnCell);
				}
				if (memberOnCell instanceof XMLFragment && dimOnCell instanceof QName) {
					memberOnCell = new DimensionAndFragmentMemberPair((QName) dimOnCell, (XMLFragment) memberOnCell);
				}
				axSlice.put(dimOnCell, memberOnCell);
			}
		}
		return tb.getTableLayout().getZLevel(axSlice);
	}

	// Wraps a raw aspect value in the member type the selectors use: periods, entities and company
	// keys, QNames and fragments; any other value gives null. For periods, src is cast to
	// HasBoySupport. dim may be null, as the delete handlers pass when recording eliminated
	// members.
	public static Member<?> prepareValue(DimensionsPaneDataProvider src, Object memberQName, Dimension<?> dim) {
		if (memberQName instanceof XBRLPeriod) {
			return new PeriodMember((XBRLPeriod) memberQName, (HasBoySupport) src, (Dimension) dim);
		} else if (memberQName instanceof XBRLEntity) {
			return new IdentifierMember(new CompanyKey(((XBRLEntity) memberQName)), (Dimension) dim);
		} else if (memberQName instanceof CompanyKey) {
			return new IdentifierMember(((CompanyKey) memberQName), (Dimension) dim);
		} else if (memberQName instanceof QName) {
			return new MemberQName(((QName) memberQName), (Dimension) dim);
		} else if (memberQName instanceof XMLFragment) {
			return new XMLFragmentMember(((XMLFragment) memberQName), (Dimension) dim, (String) null);
		}
		return null;
	}

	// True as soon as any element is an Aspect; an empty set gives false.
	private boolean checkSetHasAspect(Set<?> htCells) {
		Iterator<?> it = htCells.iterator();
		while (it.hasNext()) {
			Object o = it.next();
			if (o instanceof Aspect) {
				return true;
			}
		}
		return false;
	}

	// Lays out one column of three rows: the forms selector, the z-axis card panel, and the
	// data/message card panel. Only the third row has vertical weight, so it takes all extra
	// height.
	private void initialize() {
		GridBagConstraints g = new GridBagConstraints();
		g.insets = new java.awt.Insets(0, 0, 5, 0);
		g.gridx = 0;
		g.gridy = 0;
		g.weightx = 1.0;
		g.fill = GridBagConstraints.HORIZONTAL;
		GridBagConstraints g1 = new GridBagConstraints();
		g1.insets = new java.awt.Insets(0, 0, 5, 0);
		g1.fill = GridBagConstraints.BOTH;
		g1.gridx = 0;
		g1.gridy = 1;
		GridBagLayout g2 = new GridBagLayout();
		g2.rowWeights = new double[] { 0.0, 0.0, 1.0 };
		g2.columnWeights = new double[] { 1.0 };
		this.setLayout(g2);
		this.setSize(new java.awt.Dimension(571, 215));
		this.add(getPnlTop(), g);
		this.add(getZAxisCardPanel(), g1);
		GridBagConstraints g3 = new GridBagConstraints();
		g3.fill = GridBagConstraints.BOTH;
		g3.gridx = 0;
		g3.gridy = 2;
		this.add(getPanel(), g3);
	}

	// Message label shown on the "label" card while no role is selected.
	private JLabel getMessageLabel() {
		if (jLabel == null) {
			jLabel = new JLabel();
			jLabel.setOpaque(true);
			jLabel.setBackground(java.awt.Color.YELLOW);
			jLabel.setText(Messages.getString("FormViewPanel.jLabel.text"));
			jLabel.setMinimumSize(new java.awt.Dimension(300, 40));
		}
		return jLabel;
	}

	// The table sits in the viewport with custom column and row header components. Simple scroll
	// mode on the header viewports and a repaint of both headers on every scrollbar move keep the
	// headers drawn in step with the body.
	private JScrollPane getJScrollPane() {
		if (jScrollPane == null) {
			jScrollPane = new JScrollPane();
			jScrollPane.setAutoscrolls(true);
			jScrollPane.setViewportView(getJTableData());
			jScrollPane.setColumnHeaderView(getColumnsHeader());
			jScrollPane.getColumnHeader().setScrollMode(JViewport.SIMPLE_SCROLL_MODE);
			jScrollPane.setRowHeaderView(getRowsHeader());
			jScrollPane.getRowHeader().setScrollMode(JViewport.SIMPLE_SCROLL_MODE);
			jScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			jScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
			jScrollPane.getHorizontalScrollBar().addAdjustmentListener(new java.awt.event.AdjustmentListener() {

				@Override
				public void adjustmentValueChanged(java.awt.event.AdjustmentEvent e) {
					getColumnsHeader().repaint();
					getRowsHeader().repaint();
				}
			});
			jScrollPane.getVerticalScrollBar().addAdjustmentListener(new java.awt.event.AdjustmentListener() {

				@Override
				public void adjustmentValueChanged(java.awt.event.AdjustmentEvent e) {
					getRowsHeader().repaint();
					getColumnsHeader().repaint();
				}
			});
			// On resize the row header is limited to half of the whole form panel's width, e.g.
			// 400 px for an 800 px wide panel.
			jScrollPane.addComponentListener(new ComponentAdapter() {

				@Override
				public void componentResized(ComponentEvent e) {
					int length = getSize().width;
					int halfLength = length / 2;
					getRowsHeader().setMaxWidth(halfLength);
				}
			});
		}
		return jScrollPane;
	}

	// Creates the row header with the table's row height and zero sizes, and wires its create and
	// delete requests for open cells. A create request on an open typed dimension asks the
	// dimension's generator for new values, registers them with the editor source and rebuilds the
	// form; on an explicit dimension it restores the members deleted earlier. A delete request
	// deletes the facts of that header's row, records its member as eliminated and rebuilds the
	// form with the selection emptied.
	public JDimRows getRowsHeader() {
		if (pRowsHeaders == null) {
			pRowsHeaders = new JDimRows(getInstancePaneDataProvider());
			int cellHeight = getJTableData().getRowHeight();
			pRowsHeaders.setCellHeight(cellHeight);
			java.awt.Dimension d = new java.awt.Dimension(0, 0);
			pRowsHeaders.setPreferredSize(d);
			pRowsHeaders.setSize(d);
			pRowsHeaders.setMaximumSize(d);
			pRowsHeaders.setMinimumSize(d);
			pRowsHeaders.addPropertyChangeListener("CreateValueEvent", evt -> {
				if ("CreateValueEvent".equals(evt.getPropertyName())) {
					// Any running edit is committed, or cancelled if it cannot be committed,
					// before the table is rebuilt.
					if (!stopEditing()) {
						cancelEditing();
					}
					Object o = evt.getNewValue();
					if (o instanceof OpenCellHeader) {
						OpenCellHeader oc = (OpenCellHeader) o;
						XBRLStructuralNode sn = oc.getTableStructuralNode();
						QName dim = null;
						if (sn != null) {
							XBRLDefinitionNodeUse nu = sn.getBase();
							if (nu != null) {
								XBRLDefinitionNode dn = nu.getDefinitionNode();
								if (dn instanceof XBRLAspectNode) {
									// 0x20 marks the dimension aspect
									if ((((XBRLAspectNode) dn).getAspects() & 0x20) == 0x20) {
										dim = ((XBRLAspectNode) dn).getDimension();
									}
								}
							}

						}
						Aspect a = null;
						if (dim != null) {
							a = tb.getTableLayout().getAspectOnCell(dim, oc);
						}
						if (a instanceof TypedDimensionAspectNode) {
							QName dimQName = ((TypedDimensionAspectNode) a).getDimension();
							AutoTypedAlgorithmInterface algo = AutoTypedDimensionToAlgorithmMap.SINGLETON.get(dimQName);
							// The default algorithm means nothing was registered for this
							// dimension, so the algorithm defined in the aspect node's DTS
							// container is used instead.
							if (algo.equals(AutoTypedDimensionToAlgorithmMap.getDefault())) {
								algo = AutoTypedDimensionToAlgorithmMap.getDTSAlgorithm(((TypedDimensionAspectNode) a).getAspectNode().getContainer(), dimQName);
							}

							XMLFragmentMember fragments[] = algo.getNewValues(getInstancePaneDataProvider(), dimQName);
							if (fragments != null) {
								EditorSource edSrc = getInstancePaneDataProvider().getEditorSource();
								if (edSrc instanceof EditorSourceImpl) {
									for (XMLFragmentMember fragment : fragments) {
										PackStringAndFragment pack = new PackStringAndFragment(fragment.getMember());
										((EditorSourceImpl) edSrc).addTypedDimensionMemberValue(dimQName, pack);
									}
								}
								// The rebuild runs later on the event thread; clearing
								// lastTableOrRelationship makes showForm rebuild although the same
								// layout is passed.
								SwingUtilities.invokeLater(() -> {
									lastTableOrRelationship = null;
									showForm(tb.getTableLayout());
								});
							}
						} else if (a instanceof ExplicitDimensionAspectNode) {
							QName dimQName = ((ExplicitDimensionAspectNode) a).getDimension();
							// Restoring only drops the dimension's eliminated set; eliminateMarked
							// then stops filtering those members out on the next layout.
							MemberGroup mg = htDimEliminatedMember.get(dimQName);
							if (mg != null) {
								htDimEliminatedMember.remove(dimQName);
								SwingUtilities.invokeLater(() -> {
									lastTableOrRelationship = null;
									showForm(tb.getTableLayout());
								});
							}
						} else {
							log.warn("Use click on an open cell for wich the aspect could not be found!");
						}
					}
				}
			});
			pRowsHeaders.addPropertyChangeListener("DeleteValueEvent", evt -> {
				if ("DeleteValueEvent".equals(evt.getPropertyName())) {
					if (!stopEditing()) {
						cancelEditing();
					}
					Object o = evt.getNewValue();
					if (o instanceof CellHeader) {
						CellHeader ch = (CellHeader) o;
						int row = ch.getColNumber();
						// Table columns are walked from 1 up to the column count; a failure on one
						// cell is ignored so the others are still processed, and focus-lost is
						// fired for each deleted fact, which lets the table manager recompute
						// under auto-sum.
						int colCount = getJTableData().getColumnCount();
						TableModel tm = getJTableData().getModel();
						// for all column that are impacted
						for (int i = 1; i <= colCount; i++) {
							try {
								boolean res = ((FormTableDataModel) tm).deleteFactAt(row, i);
								if (res) {
									fireFocusLost(pRowsHeaders.transformTblRowToUIRow(row), pColumnsHeaders.transformTblColumnToUIColumn(i));
								}
							} catch (RSTableActionException rsE) {
							}
						}
						XBRLStructuralNode sn = ch.getTableStructuralNode();
						QName dim = null;
						Object member = null;
						if (sn != null) {
							XBRLDefinitionNodeUse nu = sn.getBase();
							if (nu != null) {
								XBRLDefinitionNode dn = nu.getDefinitionNode();
								if (dn instanceof XBRLAspectNode) {
									// 0x20 marks the dimension aspect
									if ((((XBRLAspectNode) dn).getAspects() & 0x20) == 0x20) {
										dim = ((XBRLAspectNode) dn).getDimension();
										try {
											Object m = ((XBRLAspectNode) dn).getDimensionAspectResolver().getMember(
													tb.getTableLayout().getStructuralTable(), new CellHeader[] { ch });
											if (m instanceof DimensionAndMemberQNamesPair) {
												member = ((DimensionAndMemberQNamesPair) m).getMember();
											} else if (m instanceof DimensionAndFragmentMemberPair) {
												member = ((DimensionAndFragmentMemberPair) m).getMember();
											}
										} catch (XTValidationException errorNoResolved) {
										}
									}
								}
							}
						}
						Aspect a = null;
						if (dim != null) {
							a = tb.getTableLayout().getAspectOnCell(dim, ch);
						}
						if (a instanceof DimensionAspectNode && member != null) {
							QName dimQName = ((DimensionAspectNode) a).getDimension();
							MemberGroup mg = htDimEliminatedMember.get(dimQName);
							if (mg == null) {
								// The group has no dimension; it only collects the deleted members
								// for eliminateMarked.
								mg = new MemberGroup(null);
								htDimEliminatedMember.put(dimQName, mg);
							}
							mg.add(prepareValue(getDimensionsPaneDataProvider(), member, null));
						}
						// we call a show table
						SwingUtilities.invokeLater(() -> {
							// The selection is emptied for the rebuild, so selectors start from
							// their defaults, and the saved copy is put back afterwards even if
							// showForm throws, replacing whatever the rebuild stored.
							HashMap<Dimension<?>, Member<?>> hSelection = new HashMap<>(htDimSelectedMember);
							htDimSelectedMember.clear();
							try {
								// We want to get the selection cleared
								lastTableOrRelationship = null;
								showForm(tb.getTableLayout());
							} finally {
								htDimSelectedMember = hSelection;
							}

						});
					}
				}
			});
		}
		return pRowsHeaders;
	}

	// Creates the column header with the default cell width and zero sizes. It mirrors
	// getRowsHeader's create and delete handling for open cells, but a delete walks the rows of
	// the header's column, and it also pushes column widths into the table's column model when the
	// user resizes a column.
	public JDimColumns getColumnsHeader() {
		if (pColumnsHeaders == null) { // Identifies the columns (names & numbers)
			pColumnsHeaders = new JDimColumns(this.getInstancePaneDataProvider());
			pColumnsHeaders.setPrefColumnWidth(this.getInstancePaneDataProvider().getDefaultCellWidth());
			java.awt.Dimension d = new java.awt.Dimension(0, 0);
			pColumnsHeaders.setPreferredSize(d);
			pColumnsHeaders.setSize(d);
			pColumnsHeaders.setMaximumSize(d);
			pColumnsHeaders.setMinimumSize(d);

			// When the user resize a column we need to repaint everything
			pColumnsHeaders.addPropertyChangeListener("ColumnWidthChangedEvent", new PropertyChangeListener() {
				@Override
				public void propertyChange(PropertyChangeEvent evt) {
					// The table's column model is updated from the header and the table
					// revalidated so body cells follow the new widths.
					TableColumnModel tcm = getJTableData().getColumnModel();
					pColumnsHeaders.updateTableColumnModel(tcm);
					getJTableData().invalidate(); //not sure if all this is required...
					getJTableData().validate();
				}
			});

			pColumnsHeaders.addPropertyChangeListener("CreateValueEvent", new PropertyChangeListener() {
				@Override
				public void propertyChange(PropertyChangeEvent evt) {
					if ("CreateValueEvent".equals(evt.getPropertyName())) {
						if (! stopEditing()) {
							cancelEditing();
						}
						Object eventValue = evt.getNewValue();
						if (eventValue instanceof OpenCellHeader) {
							OpenCellHeader openCellHeader = (OpenCellHeader)eventValue;
							
							//1. find (if possible) the dimension we are working on
							Aspect aspectOnCell = null;
							XBRLStructuralNode tableStructuralNode = openCellHeader.getTableStructuralNode();
							QName dim = null;
							if (tableStructuralNode != null) {
								XBRLDefinitionNodeUse base = tableStructuralNode.getBase();
								if (base != null) {
									XBRLDefinitionNode dfn = base.getDefinitionNode();
									if (dfn instanceof XBRLAspectNode) {
										XBRLAspectNode an = (XBRLAspectNode)dfn;
										long aspects = an.getAspects();
										// 0x20: the node carries a dimension aspect
										if ((aspects & 0x20) == 0x20) {
											dim = an.getDimension();
										}
									}
								}
							}
							if (dim != null) {
								aspectOnCell = tb.getTableLayout().getAspectOnCell(dim, openCellHeader);
							}
							
							//2. is it typed or explicit ?
							if (aspectOnCell instanceof TypedDimensionAspectNode) {
								QName d = ((TypedDimensionAspectNode)aspectOnCell).getDimension();
								//3a. find a generator & use it
								AutoTypedAlgorithmInterface ai = AutoTypedDimensionToAlgorithmMap.SINGLETON.get(d);
								if (ai.equals(AutoTypedDimensionToAlgorithmMap.getDefault())) {
									//i.e. not overloaded
									ai = AutoTypedDimensionToAlgorithmMap.getDTSAlgorithm(((TypedDimensionAspectNode)aspectOnCell).
											getAspectNode().getContainer(), d);
								}
								XMLFragmentMember[] newValues = ai.getNewValues(getInstancePaneDataProvider(), d);
								if (newValues != null) {
									EditorSource editorSource = getInstancePaneDataProvider().getEditorSource();
									if (editorSource instanceof EditorSourceImpl) {
										for (XMLFragmentMember xmlFragment : newValues) {
											PackStringAndFragment psaf = new PackStringAndFragment(xmlFragment.getMember());
											((EditorSourceImpl)editorSource).addTypedDimensionMemberValue(d, psaf);
										}
									}
									//3. refresh the screen
									SwingUtilities.invokeLater(new Runnable() {
										public void run() {
											//we have to "trick" to screen so it decides to recompute everything
											lastTableOrRelationship = null;
											showForm(tb.getTableLayout());
										}
									}); 
								}
							}
							else if (aspectOnCell instanceof ExplicitDimensionAspectNode) {
								QName d = ((ExplicitDimensionAspectNode)aspectOnCell).getDimension();
								MemberGroup mg = htDimEliminatedMember.get(d);
								if (mg != null) {
									htDimEliminatedMember.remove(d);
									//3. refresh the screen
									SwingUtilities.invokeLater(new Runnable() {
										public void run() {
											//we have to "trick" to screen so it decides to recompute everything
											lastTableOrRelationship = null;
											showForm(tb.getTableLayout());
										}
									}); 
								}
							}
							else {
								log.warn("Use click on an open cell for wich the aspect could not be found!");
							}
						}
					}
				}
			});
			
			pColumnsHeaders.addPropertyChangeListener("DeleteValueEvent", new PropertyChangeListener() {
				@Override
				public void propertyChange(PropertyChangeEvent evt) {
					if ("DeleteValueEvent".equals(evt.getPropertyName())) {
						if (! stopEditing()) {
							cancelEditing();
						}
						Object eventValue = evt.getNewValue();
						if (eventValue instanceof CellHeader) {
							CellHeader cellHeader = (CellHeader)eventValue;
							
							//0. we delete everything on the colum
							int colTbl = cellHeader.getColNumber();
							int rows = getJTableData().getRowCount();
							TableModel m = getJTableData().getModel();
							// Rows are walked from 1 up to the row count in table coordinates;
							// deleteFactAt converts each to UI coordinates before reading the
							// cell.
							for (int rowTbl = 1; rowTbl <= rows; rowTbl++) {
								try {
									if (((FormViewPanel.FormTableDataModel)m).deleteFactAt(rowTbl, colTbl)) {
										fireFocusLost(pRowsHeaders.transformTblRowToUIRow(rowTbl), 
												pColumnsHeaders.transformTblColumnToUIColumn(colTbl));
									}
								} catch (RSTableActionException e) {
								}
							}
							
							
							//2. find (if possible) the dimension we are working on
							Aspect aspectOnCell = null;
							
							XBRLStructuralNode tableStructuralNode = cellHeader.getTableStructuralNode();
							QName dim = null;
							Object oMember = null;
							if (tableStructuralNode != null) {
								XBRLDefinitionNodeUse base = tableStructuralNode.getBase();
								if (base != null) {
									XBRLDefinitionNode dfn = base.getDefinitionNode();
									if (dfn instanceof XBRLAspectNode) {
										XBRLAspectNode an = (XBRLAspectNode)dfn;
										long aspects = an.getAspects();
										// 0x20: the node carries a dimension aspect
										if ((aspects & 0x20) == 0x20) {
											dim = an.getDimension();
											try {
												Object member = an.
														getDimensionAspectResolver().
														getMember(FormViewPanel.this.tb.getTableLayout().getStructuralTable(), 
														new CellHeader[] {cellHeader});
												if (member instanceof DimensionAndMemberQNamesPair) {
													oMember = ((DimensionAndMemberQNamesPair)member).getMember();
												} else if (member instanceof DimensionAndFragmentMemberPair) {
													oMember = ((DimensionAndFragmentMemberPair)member).getMember();
												}
											} catch (XTValidationException e) {
											}
										}
									}
								}
							}
							if (dim != null) {
								aspectOnCell = tb.getTableLayout().getAspectOnCell(dim, cellHeader);
							}
							
							//3. record the member as eliminated for its dimension
							if (aspectOnCell instanceof DimensionAspectNode && oMember != null) {
								QName d = ((DimensionAspectNode)aspectOnCell).getDimension();
								MemberGroup mg = htDimEliminatedMember.get(d);
								if (mg == null) {
									// The new group has no dimension; it only collects the deleted
									// members for eliminateMarked.
									mg = new MemberGroup((Member <?>[])null);
									htDimEliminatedMember.put(d, mg);
								}
								mg.add(FormViewPanel.prepareValue(getDimensionsPaneDataProvider(), oMember, null));
							}
							//4. refresh the screen
							SwingUtilities.invokeLater(new Runnable() {
								public void run() {
									//still a trick...
									HashMap htDimSelectedMember_save = new HashMap<>(htDimSelectedMember);
									// The saved selection is restored in finally, replacing
									// whatever the rebuild stored.
									htDimSelectedMember.clear();
									try {
										//we have to "trick" to screen so it decides to recompute everything
										lastTableOrRelationship = null;
										showForm(tb.getTableLayout());
									} finally {
										htDimSelectedMember = htDimSelectedMember_save;
									}
								}
							}); 
						}
					}
				}
			});
		}
		return pColumnsHeaders;
	}


	@Override
	public DimensionsPaneDataProvider getDimensionsPaneDataProvider() {
		return dp;
	}

	// Creates the table with FormTableDataModel, a column model tied to the column header, no
	// built-in header (the custom header replaces it) and no auto resize. Renderers and editors
	// are chosen per cell by value type through resolvers. It also installs the focus policy and
	// cell locking, and a listener that keeps the concept, DTS, dimensional-space and references
	// panels in step with the cell being edited.
	public DimJTable getJTableData() {
		if (jViewTable == null) {
			jViewTable = new DimJTable(this) {
				private static final long serialVersionUID = -3036158530799762236L;

				public Class<?> getColumnClass(int row, int col) {
					return super.getColumnClass(row, col);
				}

				// Cell details appear only when the application supports them, the option is
				// selected and Ctrl is held. Any runtime error while looking up the cell comment
				// falls back to the default tooltip; a found comment is converted to HTML.
				public String getToolTipText(MouseEvent event) {
					Object application = AppContext.getApplication();
					if (! (application instanceof HasShowTableCellDetails)) return super.getToolTipText(event);
					if (! ((HasShowTableCellDetails)application).isShowTableCellDetailsSelected()) return super.getToolTipText(event);
					if (! event.isControlDown()) return super.getToolTipText(event);
					String display = null;
					Point point = event.getPoint();
					int uiRow = this.rowAtPoint(point);
					int uiColumn = this.columnAtPoint(point);

					try {
						display = ((FormTableDataModel) getModel()).getToolTipTextAt(uiRow, uiColumn);
					} catch (RuntimeException e) {
						display = null;
					}
					return display == null ? super.getToolTipText(event) : "<html><body><p>"
							+ TextTools.textToHTML(display) + "</p></body></html>";
				}
			};
			FormViewPanel.FormTableDataModel fctDataModel = new FormTableDataModel(this);
			jViewTable.setModel(fctDataModel);
			jViewTable.setColumnModel(new DimJTableColumnModel(getColumnsHeader(), getInstancePaneDataProvider()));
			jViewTable.setAutoCreateColumnsFromModel(true);
			jViewTable.setTableHeader(null);
			jViewTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
			jViewTable.setCellRendererResolver(
					new CellRendererResolver() {
						private XBRLConceptCellRenderer conceptsCellRenderer = new XBRLConceptCellRenderer(hf, 
								hasInstanceDocumentPane, FormViewPanel.this);
						private OpenTypedDimensionValueCellRenderer openTypedCellRenderer = new OpenTypedDimensionValueCellRenderer(FormViewPanel.this,
								FormViewPanel.this);
						private OpenExplicitDimensionValueCellRenderer openExplicitCellRenderer = new OpenExplicitDimensionValueCellRenderer(FormViewPanel.this);
						private JButtonCellRenderer fjButtonCellRenderer = new JButtonCellRenderer();
						
						// Fact uses, open typed editors, open explicit editors and actions each
						// have a renderer; any other value, null included, uses the concept
						// renderer.
						@Override
						public TableCellRenderer getCellRenderer(int row, int column, Object valueAt) {
							if (valueAt instanceof XBRLFactUse) {
								return conceptsCellRenderer;
							} else if (valueAt instanceof OpenTypedDimensionEditor) { 
								return openTypedCellRenderer;
							} else if (valueAt instanceof OpenExplicitDimensionEditor) { 
								return openExplicitCellRenderer;
							} else if (valueAt instanceof Action) {
								return fjButtonCellRenderer;
							}
							return conceptsCellRenderer;
						}

						@Override
						public void clear() {
							conceptsCellRenderer.clear();
						}
					}
			);

            InstancePaneDataProvider ipdp = getInstancePaneDataProvider();
            HasXBRLValidation hasXBRLValidation = ipdp instanceof HasXBRLValidation ? (HasXBRLValidation)ipdp : null;
            HasErrorsHandler hasErrorsHandler = ipdp instanceof HasErrorsHandler ? (HasErrorsHandler)ipdp : null;
			jViewTable.setCellEditorResolver(new FormsConceptCellEditorResolver(
					jViewTable, hasXBRLValidation, hasErrorsHandler, FormViewPanel.this, FormViewPanel.this,
					hf, dOptions));

			jViewTable.setColumnSelectionAllowed(false);
			jViewTable.setRowSelectionAllowed(false);
			jViewTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			jViewTable.getColumnModel().getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			
			
			jViewTable.addPropertyChangeListener("tableCellEditor", new PropertyChangeListener() {
				@Override
				public void propertyChange(PropertyChangeEvent evt) {
					Object eventValue = evt.getNewValue();
					// When a concept editor starts, the side panels are pointed at its fact's
					// item. Any other editor change, including the end of editing, drops the
					// cached value of the edited cell so it is computed again; JTable still holds
					// the editing row and column when it fires this change.
					if (eventValue instanceof XBRLConceptCellEditor) {
						XBRLFactItem item = ((XBRLConceptCellEditor)eventValue).getFactItem();
						if (item instanceof XBRLFactItem) {
							getInstancePaneDataProvider().getConceptsPanel().setItem(((XBRLFactItem)item).getElementDefinition());
							getInstancePaneDataProvider().getDTSPanel().
							selectElement(((XBRLFactItem)item).getElementDefinition(), false);
							getInstancePaneDataProvider().getXBRLFactDimensionalSpaceEditor().setFact((XBRLFactItem)item);
							ReferencesPane referencesPane = getInstancePaneDataProvider().getReferencesPane();
							if (referencesPane != null) {
							    referencesPane.update(((XBRLFactItem)item).getElementDefinition());
							}
						}
					}
					else {
						// editing ended: drop the cached value of the edited cell
						((FormTableDataModel)jViewTable.getModel()).resetCache(
								jViewTable.getEditingRow(), 
								jViewTable.getEditingColumn());
						ReferencesPane referencesPane = getInstancePaneDataProvider().getReferencesPane();
						if (referencesPane != null) {
						    InstancePaneDataProvider instancePaneDataProvider = getInstancePaneDataProvider();
						    ConceptResourceInstanceListInterface dtsPanel = instancePaneDataProvider.getDTSPanel();
						    if (dtsPanel != null) {
						    	referencesPane.update(dtsPanel.getSelectedElement());
						    }
						    else {
						    	referencesPane.update((XMLElementDefinition)null);
						    }
						}
					}
				}
			});

			// Installs the focus policy tied to this panel and the pane's view combo, then the
			// cell locking behaviour.
			TableFocusPolicy.make(jViewTable, this, this.getInstanceDocumentPane().getViewComboBox());

			LockableCellTable.make(jViewTable);
		}
		return jViewTable;
	}


	// Returns the cell's editor when it can create facts, otherwise null.
	@Override
	public ICreateFacts getFactsCreator(int row, int column, XBRLFactUse use) {
		TableCellEditor cellEditor = getJTableData().getCellEditorResolver().getCellEditor(row, column, use);
		if (cellEditor instanceof ICreateFacts) {
			return (ICreateFacts)cellEditor;
		}
		return null;
	}
	
	// The pickers start disabled, show dates without a time in the no-time-zone zone, and are read
	// by the model to build default periods when no period is selected.
	private DatePicker getDStart() {
		if (dStart == null) {
			SimpleDateFormat sdf = new SimpleDateFormat(getNewDTF());
			sdf.setTimeZone(TimeUtils.getNoTimeZoneTimeZone());
			dStart = new DatePicker();
			dStart.setEnabled(false);
			dStart.setDateFormat(sdf);
			dStart.setKeepTime(false);
			dStart.setShowNoneButton(false);
		}
		return dStart;
	}

	private DatePicker getDEnd() {
		if (dEnd == null) {
			SimpleDateFormat sdf = new SimpleDateFormat(getNewDTF());
			sdf.setTimeZone(TimeUtils.getNoTimeZoneTimeZone());
			dEnd = new DatePicker();
			dEnd.setEnabled(false);
			dEnd.setDateFormat(sdf);
			dEnd.setKeepTime(false);
			dEnd.setShowNoneButton(false);
		}
		return dEnd;
	}
	
	// Returns only the first pattern part, so dates show without a time.
	private String getNewDTF() {
		StringBuilder dt = new StringBuilder();
		dt.append(dtf[0]);
		return dt.toString();
	}

	// Rebuilds the explorer state only when the instance hash differs from the last one or no
	// explorer exists yet. The explorer is created once and cleared on later changes, its XDT
	// processors are set or cleared, and a licence failure shows an error dialog and returns
	// before touching anything else. A null instance also clears renderer state, unregisters
	// listeners and forgets all selections; otherwise listeners are registered before the explorer
	// reads the instance, so its events reach this panel.
	@Override
	public void setInstance(XBRLInstance instance) {
		// Example: a null instance gives -1, equal to the initial value, so a first call with null
		// only proceeds because ie is still null.
		int instanceHash = -1;

		if (instance != null)
			instanceHash = instance.hashCode();

		if ((instanceHash != instanceHashcode) || (ie == null)) {
			instanceHashcode = instanceHash;

			try {
				if (ie == null) {
					ie = new DimensionalInstanceExplorer(getInstancePaneDataProvider(), getInstancePaneDataProvider(),
							this, getInstanceDocumentPane(), defaultUnitProvider);
				} else
					ie.clear();

				if (instance != null) {
					((DimensionalInstanceExplorer) ie).setXDTProcessors(dp.getXDTProc(),
							dp.getXDTInfoset());
				} else {
					((DimensionalInstanceExplorer) ie).setXDTProcessors(null, null);
				}

				((DimensionalInstanceExplorer) ie).setTypedDimensionsDomainController(getInstancePaneDataProvider().getTypedDimensionsController());

			} catch (LicenseVerificationException e) {
				JOptionPane.showMessageDialog(getInstancePaneDataProvider().getFrameForDialogs(),
						"Cannot access to the Dimensional Processor due to a problem with the license.\n" + //$NON-NLS-1$
								"This Pane cannot be used", //$NON-NLS-1$
						"Error", JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
				return;
			}

			if (instance == null) {
				getJTableData().getCellRendererResolver().clear();
				unregisterListeners();

				htDimSelectedMember.clear();
				htDimEliminatedMember.clear();
				htTableObjectByKey.clear();
				htTableObjectByMember.clear();

				lastSelectedRole = null;
			} else {
				registerListeners();
			}

			ie.setInstance(instance);

			if (instance != null) {
				getColumnsHeader().setPrefColumnWidth(getInstancePaneDataProvider().getDefaultCellWidth());
			}
		}
	}

	private void registerListeners() {
		if (eventsRegistered)
			return;

		eventsRegistered = true;

		// The explorer itself is added as a global listener only when no table layout is current;
		// the panel is always added.
		if (tb == null || !tb.isTableLayout()) {
			InstanceExplorerAbstract.addInstanceExplorerListener(ie);
		}

		InstanceExplorerAbstract.addInstanceExplorerListener(this);

		MemberVisibilityService.addMemberVisibilityListener(this);

		DTSContainer dts = getInstancePaneDataProvider().getDTS();
		if (dts != null) {
			dts.addPropertyChangeListener("FactAdd", thePpch); //$NON-NLS-1$
			dts.addPropertyChangeListener("FactDel", thePpch); //$NON-NLS-1$
			dts.addPropertyChangeListener("FactDel", thePpch); //$NON-NLS-1$

		}
	}

	// Undoes registerListeners with the same layout test, so the explorer is removed only if no
	// table layout is current now.
	private void unregisterListeners() {
		if (tb == null || !tb.isTableLayout()) {
			InstanceExplorerAbstract.removeInstanceExplorerListener(ie);
		}

		InstanceExplorerAbstract.removeInstanceExplorerListener(this);

		MemberVisibilityService.removeMemberVisibilityListener(this);

		DTSContainer dts = getInstancePaneDataProvider().getDTS();
		if (dts != null) {
			dts.removePropertyChangeListener("FactAdd", thePpch); //$NON-NLS-1$
			dts.removePropertyChangeListener("FactDel", thePpch); //$NON-NLS-1$
			dts.removePropertyChangeListener("FactDel", thePpch); //$NON-NLS-1$

		}
		eventsRegistered = false;
	}

	// Refills the forms combo for a role. It returns at once while GUI updates are disabled,
	// during updateFacts, for a null role when none was shown before, or for the same role unless
	// an update is forced. A null role shows the message card and forgets all selections;
	// otherwise the data card is shown and the combo gets one entry per distinct source of
	// table-axis relationships, or, when that arcrole is not used, one entry per layout of each
	// table defined for the role.
	@Override
	public void showRole(XBRLRoleType selectedRole) {
		if (bGUIUpdates > 0) {
			if (log.isDebugEnabled())
				log.debug("GUI Updates disabled"); //$NON-NLS-1$
			return;
		}

		if (bInUpdateFacts)
			return;

		if (selectedRole == null) {
			if (this.lastSelectedRole == null)
				return;
		} else if (forzeUpdate == false && selectedRole.equals(this.lastSelectedRole))
			return;

		DTSContainer dts = getInstancePaneDataProvider().getDTS();

		// Without a DTS, or for a null role, the all-facts pseudo role is recorded as the last
		// role.
		if ((dts != null) && (selectedRole != null)) {
			this.lastSelectedRole = selectedRole;
		} else {
			this.lastSelectedRole = XBRLRoleTypeWrapper.ALLFACTSININSTANCE.getRole();
		}
		// Clearing the model and combo here also resets the structural tables of the previous
		// layouts through FormsComboBoxModel.
		MemberVisibilityService.getInstance().clear();
		((FormTableDataModel) getJTableData().getModel()).clear();
		getCmbForms().removeAllItems();

		if (selectedRole == null) {
			((CardLayout) getPanel().getLayout()).show(getPanel(), "label"); //$NON-NLS-1$

			htDimSelectedMember.clear();
			htDimEliminatedMember.clear();
			htTableObjectByKey.clear();
			htTableObjectByMember.clear();

			lastTableOrRelationship = null;
			return;
		}

		((CardLayout) getPanel().getLayout()).show(getPanel(), "data"); //$NON-NLS-1$

		if (dts == null) {
			this.lastSelectedRole = XBRLRoleTypeWrapper.ALLFACTSININSTANCE.getRole();
			getCmbForms().removeAllItems();
			return;
		}

		XBRLArcroleType arcroleUsedInExplorer = null;

		try {
			if (dts.isArcroleTypeUsed("http://www.eurofiling.info/arcrole/2010/table-axis")) { //$NON-NLS-1$
				arcroleUsedInExplorer = dts.getArcroleType("http://www.eurofiling.info/arcrole/2010/table-axis").get(0); //$NON-NLS-1$
			}
		} catch (IndexOutOfBoundsException e) {
			arcroleUsedInExplorer = null;
		}

		// Table-axis relationships: one form entry per distinct source
		if (arcroleUsedInExplorer != null) {

			// ClsUniqueParts compares only the relationship's source, so the several axes of one
			// table give a single entry: the first relationship met.
			HashSet<ClsUniqueParts> aristas = new HashSet<ClsUniqueParts>();

			for (XBRLRelationship rel : dts.getBase(GenericLinkbase.lbType, selectedRole).getBaseSet(arcroleUsedInExplorer)) {

				ClsUniqueParts unique = new ClsUniqueParts(rel);

				if (!aristas.contains(unique)) {
					aristas.add(unique);
					getCmbForms().addItem(rel);
				}
			}
		} else {
			// Otherwise list the layouts of the tables defined for the role
			XBRLTableProcessor xtp = (XBRLTableProcessor) dts.getProcessor("XBRLTable"); //$NON-NLS-1$
			if (xtp == null)
				return;

			// Tables are evaluated against the pane's instance; the value returned here is put
			// back in finally even if building a table set fails.
			XBRLInstance oldRunning = dts.setUnderEvaluationInstance(getInstanceDocumentPane().getInstancePaneDataProvider().getXBRLInstance());

			try {

				for (Object listed : GeneralIterable.asIterator(xtp.getTables(selectedRole))) {
					XBRLTable t = (XBRLTable) listed;

					// A table whose table set fails to build is skipped; the remaining tables
					// still reach the combo.
					try {

						Iterator<?> tables = t.getTableSet().iterator();

						while (tables.hasNext()) {
							XBRLStructuralTable st = (XBRLStructuralTable) tables.next();
							XBRLTableLayout lt = st.getLayoutTable();

							getCmbForms().addItem(lt);
						}
					} catch (XFException e) {

					} catch (XTValidationException e) {

					}
				}
			} finally {
				dts.setUnderEvaluationInstance(oldRunning);
			}
		}

	}

	// Key for de-duplicating relationships by their from fragment; rel is kept but takes no part
	// in equality or hashing. Two keys with null sources are equal.
	private static class ClsUniqueParts {
		XMLFragment from;
		XBRLRelationship rel;

		public ClsUniqueParts(XBRLRelationship r) {
			rel = r;
			from = r.getFrom();
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((from == null) ? 0 : from.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (!(obj instanceof ClsUniqueParts))
				return false;
			ClsUniqueParts other = (ClsUniqueParts) obj;
			if (from == null) {
				if (other.from != null)
					return false;
			} else if (!from.equals(other.from))
				return false;
			return true;
		}
	}

	@Override
	public JTable getEditableTableComponent() {
		return getJTableData();
	}

	@Override
	public CompanyKey getSelectedCompany() {
		return getInstanceDocumentPane().getSelectedCompany();
	}

	// Selects the key in the company combo when the explorer has data for it, else the explorer's
	// first company, else nothing. The combo's listener may set the pane's company to the shown
	// item first; the last line then sets the requested key, so the pane always ends with it.
	@Override
	public void setSelectedCompany(CompanyKey key) {
		if (ie != null && ie.hasDataForCompany(key)) {
			getCmbCompany().setSelectedItem(key);
		} else if (ie != null && ie.getCompanyKeys().hasNext()) {
			getCmbCompany().setSelectedItem(ie.getCompanyKeys().next());
		} else {
			getCmbCompany().setSelectedItem(null);
		}
		getInstanceDocumentPane().setSelectedCompany(key);
	}

	@Override
	public boolean isEditable() {
		return getInstanceDocumentPane().isEditable();
	}

	@Override
	public boolean isEditing() {
		return getJTableData().isEditing();
	}

	@Override
	public void cancelEditing() {
		TableCellEditor edit = getJTableData().getCellEditor();
		if (edit != null)
			edit.cancelCellEditing();
	}

	// A null log document selects value mode, otherwise function mode.
	@Override
	public XSSFWorkbook getExcelExport(URI xlsxFilePath, URI schemaFilePath, DatabaseDocumentExplorer logFilePath,
			ExcelExporter.ExcelExportModeValueMode mode, boolean hardValuesConditionalColors) {
		return getExcel(xlsxFilePath, schemaFilePath, (logFilePath == null ? ExcelExporter.ExcelExportMode.VALUE : ExcelExporter.ExcelExportMode.FUNCTION), logFilePath, mode, hardValuesConditionalColors);
	}

	// Exports the form as one sheet. The exportable reports a single z combination and ignores
	// requests to change it, so only the current z selection is written. Axis 1 composition uses
	// labels; axes 2 and 3 get "N/A", since getAxisComposition only composes axis 1.
	private XSSFWorkbook getExcel(URI excelFileExport, URI xsdFileExport, ExcelExporter.ExcelExportMode mode, DatabaseDocumentExplorer paneDocument,
			ExcelExporter.ExcelExportModeValueMode mode1, boolean hardValuesConditionalColors) {
		final ExcelExporter xe = new ExcelExporter(excelFileExport, xsdFileExport, mode, paneDocument, getInstancePaneDataProvider(), null, mode1, null);
		xe.startWorkbook();
		xe.addSheet("XBRLForm", new ExcelExportable() { //$NON-NLS-1$

			// The model is captured when the exportable is created.
			TableModel tm = getJTableData().getModel();

			@Override
			public XBRLRoleType getSelectedRole() {
				return getInstanceDocumentPane().getSelectedRole();
			}

			@Override
			public RequiredMethodInViewToExportToExcel getExportableView() {
				return FormViewPanel.this;
			}

			@Override
			public CompanyKey getSelectedCompany() {
				return FormViewPanel.this.getSelectedCompany();
			}

			@Override
			public String getAxisComposition(int axis) {
				switch (axis) {
				case 1:
					return FormViewPanel.this.getAxisComposition(axis, true, false);
				case 2:
					return FormViewPanel.this.getAxisComposition(axis, false, false);
				case 3:
					return FormViewPanel.this.getAxisComposition(axis, false, false);
				default:
					return ""; //$NON-NLS-1$
				}
			}

			@Override
			public TableModel getTableModel() {
				return tm;
			}

			@Override
			public int getRowHeaderColumnCount() {
				return getRowsHeader().getColumnCount();
			}

			@Override
			public int getColumnHeaderRowCount() {
				return getColumnsHeader().getRowCount();
			}

			@Override
			public boolean getPrepareAxisInformation() {
				return true;
			}

			@Override
			public int getZCombinations(ValidCombinationsFilter filter) {
				return 1;
			}

			@Override
			public void setZCombination(int index) {

			}

			@Override
			public boolean isExcludedZCombination(ValidCombinationsFilter filter, int index) {
				return false;
			}

			@Override
			public MapperDataCollector getMapperDataCollector() {
				return xe.getMapperDataCollector();
			}

		}, false, false, hardValuesConditionalColors);
		return xe.endWorkbook();
	}

	// Only concept editors are asked to commit; for any other editor, or none, it returns true
	// without stopping anything.
	@Override
	public boolean stopEditing() {
		TableCellEditor edit = getEditableTableComponent().getCellEditor();
		if (edit instanceof XBRLConceptCellEditor)
			return ((XBRLConceptCellEditor) edit).stopCellEditing();
		return true;
	}

	// Created once, owned by the converter's frame, with this panel as both the pane and the
	// dimensions provider.
	private DlgFormNewRowKey getDlgFormNewRowKey() {
		if (dlgFormNewRowKey == null) {
			dlgFormNewRowKey = new DlgFormNewRowKey(hf.getFrameForDialogs(), hf, this, this);
		}
		return dlgFormNewRowKey;
	}

	@Override
	public XBRLItem getSelectedPrimaryItem() {
		return null;
	}

	// Keeps the entity set in step with explorer events; the key is converted to an entity of the
	// DTS so the set's EntityComparatorInstance can detect duplicates and find the one to remove.
	private void informCompanyKey(CompanyKey event, boolean add) {
		if (add)
			companys.add(event.toEntity(getDTSContainer()));
		else
			companys.remove(event.toEntity(getDTSContainer()));
	}

	// Same as informCompanyKey, for column periods converted to periods of the DTS.
	private void informColumnPeriod(ColumnPeriod event, boolean add) {
		if (add) {
			columnPeriods.add(event.toPeriod(getDTSContainer()));
		} else {
			columnPeriods.remove(event.toPeriod(getDTSContainer()));
		}
	}

	// Reacts only to events from this panel's own explorer. 600 and 601 bracket a batch by
	// disabling and re-enabling GUI updates, and the 601 that brings the counter back to zero
	// redisplays the selected role. 300 and 301 add or remove a company; 100, 101 and 503 add or
	// remove column periods; 500 and 503 record the period dimension in pd; 400 re-sets the
	// current table on the model, which rebuilds headers and caches.
	@Override
	public void instanceEvent(InstanceExplorerEvent event) {
		if (event.getInstanceExplorer() != ie)
			return;

		Object source;
		int id = event.getEvent();
		if (id == 600) {
			disableGUIUpdates();
		} else if (id == 300) {
			source = event.getObject();
			if (source instanceof CompanyKey) {
				informCompanyKey((CompanyKey) source, true);
			}
		} else if (id == 301) {
			source = event.getObject();
			if (source instanceof CompanyKey) {
				informCompanyKey((CompanyKey) source, false);
			}
		} else if (id == 100) {
			source = event.getNewValue();
			if (source instanceof ColumnPeriod) {
				informColumnPeriod(((ColumnPeriod) source), true);
			}
		} else if (id == 101) {
			source = event.getNewValue();
			if (source instanceof ColumnPeriod) {
				informColumnPeriod(((ColumnPeriod) source), false);
			}
		} else if (id == 601) {
			if (enableGUIUpdates())
				showRole(getInstanceDocumentPane().getSelectedRole());
		} else if (id == 500) {
			Dimension<?> dim = (Dimension<?>) event.getObject();
			if (dim instanceof PeriodDimension)
				pd = (PeriodDimension) dim;
		} else if (id == 503) {
			Member<?> m = (Member<?>) event.getObject();
			Dimension<?> dim = m.getDimension();
			if (dim instanceof PeriodDimension) {
				pd = (PeriodDimension) dim;
				if (m instanceof PeriodMember)
					informColumnPeriod(((PeriodMember) m).getMember(), true);
			}
		} else if (id == 400) {
			((FormTableDataModel) getJTableData().getModel()).setTable(tb);
		}
	}

	// Linear search over the registered z-axis dimensions by name; null when none matches,
	// including after a table change emptied the map.
	@Override
	public Dimension<?> getDimension(QName name) {
		for (Dimension<?> axis : htTableObjectByKey.keySet()) {
			if (name.equals(axis.getName()))
				return axis;
		}

		return null;
	}

	/**
	 * This method initializes pnlTop
	 * 
	 * @return the panel with the forms selector
	 */
	private JPanel getPnlTop() {
		if (pnlTop == null) {
			GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.gridx = 1;
			gridBagConstraints.gridy = -1;
			gridBagConstraints1.insets = new Insets(0, 3, 0, 0);
			gridBagConstraints2.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints2.gridy = 0;
			gridBagConstraints2.weightx = 1.0D;
			gridBagConstraints2.gridx = 1;
			jLabel1 = new JLabel();
			jLabel1.setText(Messages.getString("FormViewPanel.jLabel1.text")); //$NON-NLS-1$
			pnlTop = new JPanel();
			pnlTop.setLayout(new GridBagLayout());
			pnlTop.add(jLabel1, gridBagConstraints1);
			pnlTop.add(getCmbForms(), gridBagConstraints2);
		}
		return pnlTop;
	}


	// Before emptying the list, resets the structural table of every layout it holds, so the
	// layouts of the previous role release their computed state. It reads DefaultComboBoxModel's
	// private objects list by reflection; if that read fails, the reset is skipped and only the
	// elements are removed.
	public class FormsComboBoxModel extends DefaultComboBoxModel<Object> {

		private static final long serialVersionUID = 876543456L;

		public FormsComboBoxModel() {
			super();
		}

		@Override
		public void removeAllElements() {

			Field f;
			try {
				f = DefaultComboBoxModel.class.getDeclaredField("objects");
				f.setAccessible(true);
				for (Object o : (List<Object>) f.get(this)) {
					if (o instanceof XBRLTableLayout) {
						((XBRLTableLayout) o).getStructuralTable().resetLayout();
					}
				}
			} catch (NoSuchFieldException e) {
			} catch (SecurityException e) {
			} catch (IllegalArgumentException e) {
			} catch (IllegalAccessException e) {
			}

			super.removeAllElements();

		}
	}

    // Shows a label in place of the object: the label of a relationship's source resource, of a
    // table resource, or the first label of a layout's table definition. Other values, null
    // included, are rendered as they are.
    public class FormsCellRenderer extends DefaultListCellRenderer
    {
        private static final long serialVersionUID = 74356256567543L;

        @Override
        public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus)
        {
            if (value instanceof XBRLRelationship) {
                XBRLResource from = (XBRLResource) ((XBRLRelationship) value).getFrom();
                value = getInstancePaneDataProvider().getLabelsProvider().getLabel(from);
            }
            else if (value instanceof XBRLTable) {
                value = getInstancePaneDataProvider().getLabelsProvider().getLabel((XBRLResource) value);
            }
            else if (value instanceof XBRLTableLayout) {
                value = LabelsProviderBasic.getLabels(((XBRLTableLayout) value).getStructuralTable().getTableDefinition()).iterator().next();
            }

            return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        }

    }

	// Selecting an item shows that form and deselecting clears the table; both notify the
	// application with the form-changed event. Switching items fires a deselect and then a select,
	// so the old table is cleared before the new one is built.
	private JComboBox<Object> getCmbForms() {
		if (cmbForms == null) {
			cmbForms = new JComboBox<Object>();
			cmbForms.setModel(new FormsComboBoxModel());
			cmbForms.setRenderer(new FormsCellRenderer());
			cmbForms.addItemListener(new ItemListener() {
				@Override
				public void itemStateChanged(ItemEvent e) {
					if (e.getStateChange() == ItemEvent.SELECTED) {
						showForm(e.getItem());
						if (AppContext.getApplication() instanceof Component) {
							((Component) AppContext.getApplication())
									.firePropertyChange("FORM_CHANGED_EVENT", 0L, 1L);
						}
					} else if (e.getStateChange() == ItemEvent.DESELECTED) {
						internalSetTableAndRefresh(null);
						if (AppContext.getApplication() instanceof Component) {
							((Component) AppContext.getApplication())
									.firePropertyChange("FORM_CHANGED_EVENT", 0L, 1L);
						}
					}
				}
			});
		}
		return cmbForms;
	}


	// Builds a Table from a table definition, an axis relationship or a table layout and installs
	// it; a call with an object equal to the last one is skipped. For a layout, the table
	// definition is reset, the instance is serialized, and the layout is computed against the
	// instance root with this panel answering open aspect values. A time-limit overrun schedules
	// the same call again on the event thread; the partial table is still installed, and
	// internalSetTableAndRefresh resets lastTableOrRelationship so the retry is not skipped.
	// Formula and table errors show a dialog.
	public void showForm(Object table) {
		if (lastTableOrRelationship != null && lastTableOrRelationship.equals(table)) {
			return;
		}
		lastTableOrRelationship = table;
		// The counter makes selection events raised during the rebuild count as non-user changes;
		// finally lowers it again.
		storeDimensionPositionsEnabled++;
		try {
			Table tbl = null;
			if (table != null) {
				getColumnsHeader().setPrefColumnWidth(getInstancePaneDataProvider().getDefaultCellWidth());
				if (table instanceof XBRLTable) {
					tbl = new Table((XBRLTable) table);
				} else if (table instanceof XBRLRelationship) {
					XBRLRelationship rel = (XBRLRelationship) table;
					XBRLResource xer = (XBRLResource) rel.getFrom();
					tbl = new Table(xer, rel.getDTSBase());
				} else if (table instanceof XBRLTableLayout) {
					XBRLTableLayout tl = (XBRLTableLayout) table;
					tl.getStructuralTable().getTableDefinition().resetTable();
					XBRLInstance originalInstance = getInstancePaneDataProvider().getXBRLInstance();
					XBRLInstance instance = null;
					DTSContainer container = tl.getStructuralTable().getTableDefinition().getContainer();
					// The container evaluates against the pane's instance while the layout runs;
					// the value returned here is put back in finally.
					instance = container.setUnderEvaluationInstance(originalInstance);

					try {
						tl.getFactsSelector().setOpenAspectValueResolver(this);
						try {
							// A serialization failure is ignored; the layout then runs on whatever
							// XML the instance already has.
							getInstancePaneDataProvider().getXBRLInstance().updateXML();
						} catch (XBRLSerializationException e1) {

						}

						tl.layout(getInstancePaneDataProvider().getXBRLInstance().getInstanceRootNode(),
								getInstancePaneDataProvider().getEditorSource(), this);
					} catch (TimeLimitExceededException e) {
						SwingUtilities.invokeLater(new Runnable() {
							@Override
							public void run() {
								showForm(table);
							}
						});
					} catch (XFException e) {
						ExceptionDialog.showMessage(e);
					} catch (XTValidationException e) {
						ExceptionDialog.showMessage(e);
					} finally {
						container.setUnderEvaluationInstance(instance);
					}
					tbl = new Table(tl);
				}
			}
			internalSetTableAndRefresh(tbl);
		} finally {
			storeDimensionPositionsEnabled--;
		}
	}

	// Installs a table. The old table is cleared only when the new one is null; the explorer is
	// registered as a global listener, selections and lookup maps are emptied, and the model
	// rebuilds headers and z selectors. lastTableOrRelationship is reset last so the next showForm
	// always rebuilds.
	private void internalSetTableAndRefresh(Table tbl) {
		if (tb != null && tbl == null)
			tb.clear();
		tb = tbl;
		InstanceExplorer.addInstanceExplorerListener(ie);
		htDimSelectedMember.clear();
		htTableObjectByKey.clear();
		htTableObjectByMember.clear();
		((FormTableDataModel) getJTableData().getModel()).setTable(tbl);
		lastTableOrRelationship = null;
	}

	// Company combo and date range pickers on the card shown for tables without a layout; the
	// pickers stay disabled.
	private JPanel getPnlOld() {
		if (pnlOld == null) {
			GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
			gridBagConstraints7.gridx = 6;
			gridBagConstraints7.insets = new Insets(0, 0, 0, 5);
			gridBagConstraints7.gridy = 0;
			GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
			gridBagConstraints5.gridx = 5;
			gridBagConstraints5.insets = new Insets(0, 3, 0, 0);
			gridBagConstraints5.gridy = 0;
			jLabel4 = new JLabel();
			jLabel4.setText(Messages.getString("FormViewPanel.jLabel4.text"));
			GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
			gridBagConstraints3.gridx = 4;
			gridBagConstraints3.gridy = 0;
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.gridx = 3;
			gridBagConstraints1.insets = new Insets(0, 3, 0, 0);
			gridBagConstraints1.gridy = 0;
			jLabel3 = new JLabel();
			jLabel3.setText(Messages.getString("FormViewPanel.jLabel3.text"));
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints.gridy = 0;
			gridBagConstraints.weightx = 1.0;
			gridBagConstraints.gridx = 1;
			GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
			gridBagConstraints6.insets = new Insets(0, 5, 0, 0);
			jLabel2 = new JLabel();
			jLabel2.setText(Messages.getString("FormViewPanel.jLabel2.text"));
			pnlOld = new JPanel();
			pnlOld.setLayout(new GridBagLayout());
			pnlOld.add(jLabel2, gridBagConstraints6);
			pnlOld.add(getCmbCompany(), gridBagConstraints);
			pnlOld.add(jLabel3, gridBagConstraints1);
			pnlOld.add(getDStart(), gridBagConstraints3);
			pnlOld.add(jLabel4, gridBagConstraints5);
			pnlOld.add(getDEnd(), gridBagConstraints7);
		}
		return pnlOld;
	}

	// Forwards the selected company to the pane; a deselect sets it to null before the following
	// select sets the new one.
	private JComboBox<CompanyKey> getCmbCompany() {
		if (cmbCompany == null) {
			cmbCompany = new JComboBox<CompanyKey>();
			cmbCompany.setModel(new CompaniesModel());
			cmbCompany.setRenderer(new CompaniesRenderer());
			cmbCompany.addItemListener(new ItemListener() {
				@Override
				public void itemStateChanged(ItemEvent e) {
					if (e.getStateChange() == ItemEvent.SELECTED) {
						CompanyKey ck = (CompanyKey) e.getItem();
						getInstanceDocumentPane().setSelectedCompany(ck);
					} else if (e.getStateChange() == ItemEvent.DESELECTED) {
						getInstanceDocumentPane().setSelectedCompany(null);
					}
				}
			});
		}
		return cmbCompany;
	}

	// Each call must be matched by an enableGUIUpdates call.
	@Override
	public void disableGUIUpdates() {
		bGUIUpdates++;
	}

	// Returns true only when the count drops back to zero, that is when the outermost of nested
	// calls ends. Example: two disables then two enables return false, then true.
	@Override
	public boolean enableGUIUpdates() {
		bGUIUpdates--;
		return (bGUIUpdates == 0);
	}

	// Ends any edit, then empties the table selection, companies and periods with GUI updates and
	// user-selection handling suspended. showRole(null) runs only when this was the outermost
	// disable; it clears the combo and maps and shows the message card.
	@Override
	public void clear() {
		if (isEditing()) {
			if (!stopEditing())
				cancelEditing();
		}
		storeDimensionPositionsEnabled++;
		try {
			disableGUIUpdates();
			getJTableData().clearSelection();
			getCmbCompany().removeAllItems();
			companys.clear();
			columnPeriods.clear();
			if (enableGUIUpdates()) {
				showRole(null);
			}
		} finally {
			storeDimensionPositionsEnabled--;
		}
	}

	@Override
	public int getDateStep() {
		return dateStep;
	}

	@Override
	public com.elbeno.xbrl.dts.HandleDateStep.InstantMode getInstantMode() {
		return HandleDateStep.InstantMode.ANY;
	}

	// Builds a throwaway XBRLFactUse with no fact and no cell position only to reuse its context
	// lookup or creation for the given members.
	@Override
	public XBRLContext createOrGetContext(List<Member<?>> dimensionPropertyValues, DTSContainer dts, boolean isVirtual) {

		return new XBRLFactUse(null, -1, -1, false, false, null, getInstanceDocumentPane(),
				getDimensionsPaneDataProvider(), null, null, null,
				this.getInstanceExplorer(), this.getDateStep(), null, dimensionPropertyValues).createOrGetContext(
				dimensionPropertyValues, dts, isVirtual);
	}

	@Override
	public DimensionalInstanceExplorer getInstanceExplorer() {
		if (ie instanceof DimensionalInstanceExplorer)
			return (DimensionalInstanceExplorer) ie;
		return null;
	}

	// Null unless a cell is selected and holds a fact use; the returned fact may still be null for
	// an empty cell.
	@Override
	public XBRLFact getSelectedFact() {
		int r = getJTableData().getSelectedRow();
		if (r < 0)
			return null;
		int c = getJTableData().getSelectedColumn();
		if (c < 0)
			return null;
		Object obj = getJTableData().getValueAt(r, c);
		if (!(obj instanceof XBRLFactUse)) {
			return null;
		}
		return ((XBRLFactUse) obj).getFact();
	}

	// Only axis 1 is composed, from the dimension and selected member of each selector panel in
	// the z toolbar, in display order; any other axis returns "N/A".
	public String getAxisComposition(int iAxis, boolean bLabels, boolean bNames) {
		String sToret = "N/A";
		// only the Z axis (1) is composed from the dimension panels
		if (iAxis == 1) {
			LinkedList<DimensionAndMemberPair> li = new LinkedList<DimensionAndMemberPair>();
			JPanel currentZPanel = getZAxisPanel();
			for (int i = 0, n = currentZPanel.getComponentCount(); i < n; i++) {
				Component c = currentZPanel.getComponent(i);
				if (c instanceof DimensionPanelExt) {
					DimensionPanelExt dpe = (DimensionPanelExt) c;
					DimensionPanel dp = dpe.getDimensionPanel();
					if (dp != null) {
						Dimension<?> dim = dp.getDimension(true);
						Member<?> mem = dp.getSelectedMember();
						li.add(new DimensionAndMemberPair(dim, mem, null));
					}
				}
			}
			sToret = ExportCommon.getAxisComposition(li, bLabels, bNames);
		}
		return sToret;
	}

	@Override
	public void prepareExcelColumnsHeaderAt(ExcelSheetPoint esp, ExcelReusableComponents erc, MapperDataCollector mdc)
			throws SheetPointException {
		getColumnsHeader().exportExcel(esp, erc, mdc);
	}

	@Override
	public void prepareExcelRowsHeaderAt(ExcelSheetPoint esp, ExcelReusableComponents erc, MapperDataCollector mdc)
			throws SheetPointException {
		getRowsHeader().exportExcel(esp, erc, mdc);
	}

	// Reloads the explorer from the instance and repaints without losing the user's place. The
	// editing cell, or else the selected cell, is remembered; after the reload it is selected
	// again and, if it was being edited, edited again with focus. bInUpdateFacts keeps showRole
	// from rebuilding while the explorer sends its events.
	@Override
	public void updateFacts() {
		bInUpdateFacts = true;
		try {
			// A local holder class lets the later runnables read the saved coordinates.
			class ClsSaveEdCell {
				int edRow;
				int edCol;
			}
			final ClsSaveEdCell saveCell = new ClsSaveEdCell();
			saveCell.edRow = -1;
			saveCell.edCol = -1;

			boolean isEditing = getJTableData().isEditing();
			if (isEditing) {
				saveCell.edRow = getJTableData().getEditingRow();
				saveCell.edCol = getJTableData().getEditingColumn();
			} else {
				saveCell.edRow = getJTableData().getSelectedRow();
				saveCell.edCol = getJTableData().getSelectedColumn();
			}

			try {
				// On a time-limit overrun the whole update is scheduled again and this call
				// returns; finally still clears the flag.
				getInstanceExplorer().setInstance(getInstancePaneDataProvider().getXBRLInstance());
			} catch (TimeLimitExceededException e) {
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						updateFacts();
					}
				});
				return;
			}
			((FormTableDataModel) getJTableData().getModel()).fireTableDataChanged();

			if (isEditing && saveCell.edRow >= 0 && saveCell.edCol >= 0) {
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						getJTableData().changeSelection(saveCell.edRow, saveCell.edCol, false, false);
						if (getJTableData().editCellAt(saveCell.edRow, saveCell.edCol)) {
							getJTableData().getEditorComponent().requestFocus();
						}
						getJTableData().repaint();
					}
				});
			} else if (saveCell.edRow >= 0 && saveCell.edCol >= 0) {
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						getJTableData().changeSelection(saveCell.edRow, saveCell.edCol, false, false);
						getJTableData().repaint();
					}
				});
			}
		} finally {
			bInUpdateFacts = false;
		}
	}

	// Clears the explorer and the company list, then reloads from the instance; nothing happens
	// before setInstance has created the explorer.
	@Override
	public void reparseInstanceAndUpdate() {
		if (ie != null) {
			ie.clear();
			getCmbCompany().removeAllItems();
			ie.setInstance(getInstancePaneDataProvider().getXBRLInstance());
			((FormTableDataModel) getJTableData().getModel()).fireTableDataChanged();
		}
	}

	// Forces showRole to rebuild the combo for the current role; the flag is reset in finally even
	// if the rebuild throws.
	@Override
	public void updateTable() {
		forzeUpdate = true;
		try {
			showRole(getInstanceDocumentPane().getSelectedRole());
		} finally {
			forzeUpdate = false;
		}
	}

	public boolean isTableLayout() {
		return tb != null && tb.isTableLayout();
	}

	// Builds the table model document for the current layout's table definition; null without a
	// layout or when evaluation fails, in which case the error is shown in a dialog.
	public XMLDocumentImpl getTableModel() {
		XBRLTable ttb = getTableDefinition();
		if (ttb == null)
			return null;
		XBRLTableProcessor tp = ttb.getProcessor();
		try {
			return tp.createModel(ttb);
		} catch (XFException e) {
			ExceptionDialog.showMessage(e);
			return null;
		} catch (XTValidationException e) {
			ExceptionDialog.showMessage(e);
			return null;
		}
	}

	public XBRLTable getTableDefinition() {
		if (!isTableLayout())
			return null;
		XBRLTable table = tb.getTableLayout().getStructuralTable().getTableDefinition();
		return table;
	}

	// Two cards: the legacy company and date pickers, and the flexible z toolbar. setTable shows
	// the toolbar card only for tables with a layout.
	private JPanel getZAxisCardPanel() {
		if (zAxisCardPanel == null) {
			zAxisCardPanel = new JPanel();
			zAxisCardPanel.setLayout(new CardLayout());
			zAxisCardPanel.add(getPnlOld(), "oldDateAndCompanyOnly");
			zAxisCardPanel.add(getZAxisMotherPanel(), "newFlexZAxis");
		}
		return zAxisCardPanel;
	}

	// Inserts a selector panel into the z toolbar in front of the filler JPanelExt, at the
	// requested position when that lies before the filler. Example: with only the filler at index
	// 0, a requested position 1 becomes 0 and the panel goes before the filler. With no filler,
	// extPosition stays -1 and the panel goes at component count minus 1, or minus 2 when it is
	// already in the toolbar.
	void addDimensionZAxisPanel(DimensionPanelExt dp, int position) {
		int UNDO_ITEM_NEGATIVE_OFFSET = 1;
		if (getZAxisPanel().isAncestorOf(dp)) {
			UNDO_ITEM_NEGATIVE_OFFSET = 2;
		}
		int extPosition = -1;
		for (int i = 0; i < getZAxisPanel().getComponentCount() && extPosition < 0; i++) {
			Component c = getZAxisPanel().getComponent(i);
			if (c instanceof JPanelExt) {
				extPosition = i;
			}
		}
		if (position > extPosition) {
			position = extPosition;
		}
		getZAxisPanel().add(dp, position < 0 ? getZAxisPanel().getComponentCount() - UNDO_ITEM_NEGATIVE_OFFSET
				: position);
		getZAxisPanel().validate();
	}

	// Titled, etched frame around the scrollable z toolbar; resizing it recomputes the filler.
	private JPanel getZAxisMotherPanel() {
		if (zAxisMotherPanel == null) {
			zAxisMotherPanel = new JPanel();
			zAxisMotherPanel.setBorder(BorderFactory.createTitledBorder(
					BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), Messages.getString("zAxisName"),
					TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", Font.PLAIN, 11),
					Color.black));
			zAxisMotherPanel.setLayout(new GridBagLayout());
			GridBagConstraints c = new GridBagConstraints();
			c.fill = GridBagConstraints.HORIZONTAL;
			c.weightx = 1.0d;
			c.weighty = 1.0d;
			zAxisMotherPanel.add(getTbarZAxis(), c);
			zAxisMotherPanel.addComponentListener(new ComponentAdapter() {
				@Override
				public void componentResized(ComponentEvent e) {
					computeExtraSpaceOnZAxis();
				}
			});
		}
		return zAxisMotherPanel;
	}

	// Resizes the filler so selectors and filler together fill the viewport. It runs only on the
	// event thread and only in view mode 4; if the toolbar is not yet valid the work is repeated
	// later on the event thread. Nothing happens when the toolbar has no filler.
	private void computeExtraSpaceOnZAxis() {
		if (!SwingUtilities.isEventDispatchThread()) {
			return;
		}
		if (getInstanceDocumentPane().getViewMode() != 4) {
			return;
		}
		JPanelExt bigLargePanel = null;
		JPanel panForDims = getZAxisPanel();
		if (!panForDims.isValid()) {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					computeExtraSpaceOnZAxis();
				}
			});
			return;
		}
		for (Component c : panForDims.getComponents()) {
			if (c instanceof JPanelExt) {
				bigLargePanel = (JPanelExt) c;
				break;
			}
		}
		if (bigLargePanel == null) {
			return;
		}
		computeLargePanelNewSize(bigLargePanel, panForDims, getTbarZAxis().getViewport());
	}

    // Recomputes the filler size whenever the component it is attached to changes size.
    private class ClsSizeComponentAdapter extends ComponentAdapter
    {
        private JPanel     panel;
        private JViewport          container;
        private JPanelExt largePanel;
        private FormViewPanel dpv;

        ClsSizeComponentAdapter(JPanel panel, JViewport container, JPanelExt largePanel, FormViewPanel dpv)
        {
            this.panel = panel;
            this.container = container;
            this.largePanel = largePanel;
            this.dpv = dpv;
        }

        @Override
        public void componentResized(ComponentEvent e)
        {
            dpv.computeLargePanelNewSize(largePanel, panel, container);
        }
    }

  // The toolbar of the scrollable z panel, set up once with a filler, a resize hook that does
  // nothing while GUI updates are disabled, and two container listeners. One switches each added
  // selector to minimum width with its combo and spacer enabled; the other revalidates the toolbar
  // whenever a selector changes size and detaches that hook when the selector is removed.
  private JPanel getZAxisPanel() {
    if (zAxisPanel == null) {
      zAxisPanel = (JPanel) getTbarZAxis().getToolbar();
      confPanel(zAxisPanel, getTbarZAxis().getViewport());
      zAxisPanel.addComponentListener(new ComponentAdapter() {
        @Override
        public void componentResized(ComponentEvent e) {
          if (bGUIUpdates > 0) {
            if (log.isDebugEnabled())
              log.debug("update view can't proceed until all operations are finished"); //$NON-NLS-1$
            return;
          }
          computeExtraSpaceOnZAxis();
        }
      });
      zAxisPanel.addContainerListener(new ContainerAdapter() {
        @Override
        public void componentAdded(ContainerEvent e) {
          if (e.getChild() instanceof DimensionPanelExt) {
            ((DimensionPanelExt) e.getChild()).setWidthMode(DimensionPanelExt.WidthMode.MIN_WIDTH);
            ((DimensionPanelExt) e.getChild()).getDimensionPanel().enableCombo();
            ((DimensionPanelExt) e.getChild()).enableSpacer();
          }
        }
      });

      zAxisPanel.addContainerListener(new ContainerAdapter() {
        private ComponentAdapter sizeHandler = new ComponentAdapter() {
          @Override
          public void componentResized(ComponentEvent e) {
            zAxisPanel.revalidate();
          }
        };

        @Override
        public void componentAdded(ContainerEvent e) {
          if (e.getChild() instanceof DimensionPanelExt) {
            ((DimensionPanelExt) e.getChild()).addComponentListener(sizeHandler);
          }
        }

        @Override
        public void componentRemoved(ContainerEvent e) {
          if (e.getChild() instanceof DimensionPanelExt) {
            ((DimensionPanelExt) e.getChild()).removeComponentListener(sizeHandler);
          }
        }
      });
    }

    return zAxisPanel;
  }

  // Adds a new filler sized to the viewport height and a container listener that, for each child
  // added later, recomputes the filler and attaches a size listener to the child. When the filler
  // itself is removed, as removeAll in setTableZAxis does, the listener removes itself, so each
  // rebuild leaves just the listener of its own filler.
  private void confPanel(final JPanel panel, final JViewport container) {
    final JPanelExt largePanel = new JPanelExt();
    // The filler's width may grow from 10 px to any size; its height is fixed to the viewport's
    // height at this moment.
    largePanel.setMinimumSize(new java.awt.Dimension(10, container.getHeight()));
    largePanel.setMaximumSize(new java.awt.Dimension(Short.MAX_VALUE, container.getHeight()));

    panel.add(largePanel);

    panel.addContainerListener(new ContainerAdapter() {
      private ClsSizeComponentAdapter listener = null;

      @Override
      public void componentAdded(ContainerEvent e) {
        computeLargePanelNewSize(largePanel, panel, container);
        FormViewPanel dpv = FormViewPanel.this;
        listener = new ClsSizeComponentAdapter(panel, container, largePanel, dpv);
        e.getChild().addComponentListener(listener);
        container.revalidate();
      }

      @Override
      public void componentRemoved(ContainerEvent e) {
        if (e.getChild() == largePanel) {
          panel.removeContainerListener(this);
        } else if (listener != null) {
          panel.removeComponentListener(listener);
          listener = null;
        }
        container.revalidate();
      }
    });

    computeLargePanelNewSize(largePanel, panel, container);
  }

  // Sets the filler to the viewport width minus the widths of all other components, at least 10
  // px, and to the tallest of viewport and components in height. It runs only on the event thread
  // and in view mode 2; if the viewport or any component is not yet valid it revalidates and
  // retries later instead of measuring stale sizes. Example: a 600 px wide viewport with selectors
  // 200 and 150 px wide gives a 250 px filler; selectors totalling 620 px give 10 px.
  private void computeLargePanelNewSize(final JPanelExt largePanel, final JPanel panel, final JViewport container) {
    if (!SwingUtilities.isEventDispatchThread())
      return;

    if (FormViewPanel.this.getInstanceDocumentPane().getViewMode() != 2)
      return;
    if (!container.isValid()) {
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          container.validate();
          computeLargePanelNewSize(largePanel, panel, container);
        }
      });
      return;
    }
    java.awt.Dimension currentSize = container.getSize();

    for (Component c : panel.getComponents()) {
      if (!(c instanceof JPanelExt)) {
        if (!c.isValid()) {
          SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
              computeLargePanelNewSize(largePanel, panel, container);
            }
          });
          if (c instanceof JComponent)
            ((JComponent) c).revalidate();
          return;
        }
        currentSize.width -= c.getWidth();
        currentSize.height = Math.max(currentSize.height, c.getHeight());
      }
    }

    if (currentSize.width < 10)
      currentSize.width = 10;

    // The sizes are set only when they differ, so an unchanged filler causes no new layout or
    // resize events.
    if (!largePanel.getSize().equals(currentSize)) {
      largePanel.setPreferredSize(currentSize);
      largePanel.setMinimumSize(currentSize);
      largePanel.setMaximumSize(currentSize);
      largePanel.setSize(currentSize);
    }
  }

  /**
   * This method initializes tBarZaxis
   *
   * @return the scrollable Z axis toolbar
   */
  public ToolbarScrollablePanel getTbarZAxis() {
    if (tBarZaxis == null) {
      tBarZaxis = new ToolbarScrollablePanel(new JPanelMinComponents(0));
      // Recomputes the filler whenever the toolbar reports a button status change or is resized.
      tBarZaxis.addPropertyChangeListener("buttonsStatus", new PropertyChangeListener() { //$NON-NLS-1$
        public void propertyChange(PropertyChangeEvent evt) {
          computeExtraSpaceOnZAxis();
        }
      });
      tBarZaxis.addComponentListener(new ComponentAdapter() {

        @Override
        public void componentResized(ComponentEvent e) {
          computeExtraSpaceOnZAxis();
        }

      });
    }
    return tBarZaxis;
  }

  /**
   * This method initializes panel
   */
  private JPanel getPanel() {
    // Card panel holding the table ("data") and the message ("label"); it starts on the message
    // until showRole shows a role.
    if (panel == null) {
      panel = new JPanel();
      panel.setLayout(new CardLayout(0, 0));
      panel.add(getJScrollPane(), "data");
      panel.add(getPnlForLabel(), "label");
      ((CardLayout) panel.getLayout()).show(panel, "label"); //$NON-NLS-1$
    }
    return panel;
  }

  /**
   * This method initializes pnlForLabel
   */
  private JPanel getPnlForLabel() {
    if (pnlForLabel == null) {
      pnlForLabel = new JPanel();
      GridBagLayout gridBagLayout = new GridBagLayout();
      pnlForLabel.setLayout(gridBagLayout);
      GridBagConstraints lblMsgConstraints = new GridBagConstraints();
      lblMsgConstraints.anchor = GridBagConstraints.NORTHWEST;

      lblMsgConstraints.gridx = 1;
      lblMsgConstraints.gridy = 0;
      pnlForLabel.add(getMessageLabel(), lblMsgConstraints);
    }
    return pnlForLabel;
  }

  // Stored selection label for the dimension, kept in the shared ViewPanelDatabase rather than in
  // this panel's maps, so it survives the clearing of those maps on a table change; null when none
  // was stored.
  public String getSelectedDimensionMember(Dimension<?> dimension) {
    return ViewPanelDatabase.getInstance().getSelectedDimensionMember(dimension);
  }

  @Override
  public boolean isUserSelecting() {
    return storeDimensionPositionsEnabled == 0;
  }

  // Answers the layout's open-aspect queries from the current selection. Aspect 8 maps to the
  // entity dimension, 1 to the default dimension, 16 to the instant or duration period dimension
  // according to the period type of the concept named in onSelect, and 32 to the dimension QName
  // in onSelect; any other case gives null. The stored value is converted to layout terms: column
  // periods become periods, company keys entities, and member info the item's QName.
  public Object getSelectedAspectValue(int aspect, Object onSelect) {

    QName dimensionSelected = null;
    if (aspect == 8) {
      dimensionSelected = Dimension.entityDimension;
    } else if (aspect == 1) {
      dimensionSelected = Dimension.defaultDimensionsXBRL;
    } else if (aspect == 16) {
      if (onSelect instanceof QName) {
        XMLElementDefinition concept = getDTSContainer().getConcept((QName) onSelect);
        if (concept instanceof XBRLItem) {
          XBRLItem i = (XBRLItem) concept;
          if (i.getPeriodType() == XBRLItem.PeriodType.DURATION) {
            dimensionSelected = Dimension.periodDimensionDuration;
          } else if (i.getPeriodType() == XBRLItem.PeriodType.INSTANT) {
            dimensionSelected = Dimension.periodDimensionInstant;
          }
        }
      }
    } else if (aspect == 32) { // this is a dimension
      if (onSelect instanceof QName)
        dimensionSelected = (QName) onSelect;
    }

    Object ret = null;
    if (dimensionSelected != null) {
      ret = getSelectedDimensionMemberValue(dimensionSelected);
      if (ret instanceof ColumnPeriod) {
        ret = ((ColumnPeriod) ret).toPeriod(getDTSContainer());
      } else if (ret instanceof CompanyKey) {
        ret = ((CompanyKey) ret).toEntity(getDTSContainer());
      } else if (ret instanceof MemberInfo) {
        ret = ((MemberInfo) ret).getItem().getQName();
      }
    }
    return ret;
  }

  // Removes from set the members the user deleted for the aspect's dimension, with the same
  // aspect-to-dimension mapping as getSelectedAspectValue. Fragments are wrapped in
  // PackStringAndFragment first, the form the delete and create handlers use for typed values in
  // the editor source; other members are removed as they are. Unknown aspects and dimensions
  // without deleted members leave set unchanged.
  public void eliminateMarked(int aspect, Object onSelect, Set<?> set) {
    QName dimensionSelected = null;
    if (aspect == 8) {
      dimensionSelected = Dimension.entityDimension;
    } else if (aspect == 1) {
      dimensionSelected = Dimension.defaultDimensionsXBRL;
    } else if (aspect == 16) {
      if (onSelect instanceof QName) {
        XMLElementDefinition concept = getDTSContainer().getConcept((QName) onSelect);
        if (concept instanceof XBRLItem) {
          XBRLItem i = (XBRLItem) concept;
          if (i.getPeriodType() == XBRLItem.PeriodType.DURATION) {
            dimensionSelected = Dimension.periodDimensionDuration;
          } else if (i.getPeriodType() == XBRLItem.PeriodType.INSTANT) {
            dimensionSelected = Dimension.periodDimensionInstant;
          }
        }
      }
    } else if (aspect == 32) { // this is a dimension
      if (onSelect instanceof QName)
        dimensionSelected = (QName) onSelect;
    }
    if (dimensionSelected == null)
      return;

    MemberGroup mg = htDimEliminatedMember.get(dimensionSelected);
    if (mg != null) { // this dimension has eliminated members: drop them from the set
      for (Iterator<Member> iter = mg.iterator(); iter.hasNext();) {
        Member m = iter.next();
        Object mim = m.getMember();
        if (mim instanceof XMLFragment) {
          set.remove(new PackStringAndFragment((XMLFragment) mim));
        } else {
          set.remove(mim);
        }
      }
    }
  }

  // Tries to commit any edit, forgets the last set cell and repaints every cell; cached values are
  // kept.
  public void updateView() {
    if (isEditing())
      stopEditing();
    ((FormTableDataModel) getJTableData().getModel()).resetLastCellSet();
    ((FormTableDataModel) getJTableData().getModel()).fireTableDataChanged();
  }

  // Created once, owned by the converter's frame when there is one, and bound to the pane's
  // typed-dimension controller and editor source.
  public DlgTypedDimensionEditor getTypedDimensionEditor() {
    if (dlgTypedDimensionEditor == null) {
      dlgTypedDimensionEditor = new DlgTypedDimensionEditor(hf == null ? null : hf.getFrameForDialogs());
      dlgTypedDimensionEditor.setTypedDimensionsDomainController(getInstancePaneDataProvider().getTypedDimensionsController(), getInstancePaneDataProvider().getEditorSource());
    }
    return dlgTypedDimensionEditor;
  }

  public void setDisableNewDimensions(boolean disable) {
  }

  public void setShowDropTargets(boolean show) {
  }

  // Collects the parent list, context and unit of the facts shown in the table whose items take
  // part in a summation in calculation base lbIndex. When isC11 is false, an item qualifies if it
  // has incoming or outgoing summation-item relationships of the standard arcrole; when it is
  // true, only relationships of the newer arcrole count. Only non-empty fact uses with a fact,
  // context, unit and parent list contribute. An undefined base gives an empty set.
  public Set<PCUEqual> getRepresentablePCUEqualSet(int lbIndex) {
    final Set<PCUEqual> ret = new HashSet<>();
    DimJTable table = getJTableData();
    DTSContainer dtsCont = getDTSContainer();

    final XBRLArcroleType sItem = dtsCont.getStaticArcroleTypeByURI("http://www.xbrl.org/2003/arcrole/summation-item"); //$NON-NLS-1$
    boolean isC11 = dtsCont.isC11LoadedInDTS();
    XBRLArcroleType c11SumItem = null;
    if (isC11) {
      List<XBRLArcroleType> lc11SumItem = dtsCont.getArcroleType("https://xbrl.org/2023/arcrole/summation-item"); //$NON-NLS-1$
      // If the newer arcrole is not defined in the DTS, isC11 is turned off and the standard
      // arcrole test applies.
      if (lc11SumItem.size() > 0)
        c11SumItem = lc11SumItem.iterator().next();
      else
        isC11 = false;
    }

    if (dtsCont.isBaseDefined(CalculationLinkbase.lbType, Integer.valueOf(lbIndex))) {
      DTSBase base = dtsCont.getBase(CalculationLinkbase.lbType, Integer.valueOf(lbIndex));
      for (int i = 0; i < table.getRowCount(); i++) {
        for (int j = 0; j < table.getColumnCount(); j++) {
          Object value = table.getModel().getValueAt(i, j);
          if (value instanceof XBRLFactUse) {
            XBRLFactUse fu = (XBRLFactUse) value;
            if (fu.isEmpty())
              continue;
            // Empty cells and cells without a use were skipped above; the use's item is the
            // primary item tested for summation relationships.
            FactUse use = fu.getUse(); // this is the fact use for the primary
            if (use == null)
              continue;
            XMLElementDefinition primaryItem = use.getItem();
            if (primaryItem != null && primaryItem instanceof XBRLItem) { // we have a primary
              // now we have the primary item and we must find its context and unit
              if ((isC11 || primaryItem.getToRelationships(sItem, base).hasNext() || primaryItem.getFromRelationships(sItem, base).hasNext())
                  && (!isC11 || primaryItem.getToRelationships(c11SumItem, base).hasNext() || primaryItem.getFromRelationships(c11SumItem, base).hasNext())) {
                // the item is part of a summation or it is a summation
                XBRLFactNumeric f = (XBRLFactNumeric) fu.getFact();
                if (f != null) {
                  XBRLContext context = f.getContext();
                  XBRLUnit unit = f.getUnit();
                  XBRLFactsList owner = f.getParentXBRLFactsList();
                  if (context != null && unit != null && owner != null)
                    ret.add(new PCUEqual(owner, context, unit));
                }
              }
            }
          }
        }
      }
    }
    return ret;
  }

  // Scans column by column and returns the first cell's fact use whose fact equals the given fact,
  // or null. Only cells whose primary item has the fact's element name are computed, and their
  // values are computed directly, bypassing the cache. Requires a table layout, since the item is
  // read from it.
  public XBRLFactUse findFact(XBRLFact fact) {
    JTable table = getEditableTableComponent();
    if (table != null) {
      final FormTableDataModel model = (FormTableDataModel) table.getModel();
      final int colNum = table.getColumnCount();
      final int rowNum = table.getRowCount();
      for (int j = 0; j < colNum; j++) {
        for (int i = 0; i < rowNum; i++) {
          XBRLItem primaryItem = model.getPrimaryItem(model.getTable().getTableLayout(), i, j);
          if (primaryItem != null && primaryItem.getQName().equals(fact.getNodeName())) {
            Object v = model.getValueAtPriv(i, j, primaryItem);
            if (v instanceof XBRLFactUse) {
              XBRLFactUse fu = (XBRLFactUse) v;
              XBRLFact f = fu.getFact();
              if (f != null && f.equals(fact))
                return fu;
            }
          }
        }
      }
    }
    return null;
  }

  // Same single-z-combination view as the workbook export, but compositions include names as well
  // as labels, and facts creators come from this panel's editor resolver.
  private HTMLExportable getHTMLExportable() {
    return new HTMLExportable() {
      TableModel tm = getJTableData().getModel();

      public XBRLRoleType getSelectedRole() {
        return FormViewPanel.this.getInstanceDocumentPane().getSelectedRole();
      }

      public RequiredMethodInViewToExportToHTML getExportableView() {
        return FormViewPanel.this;
      }

      public CompanyKey getSelectedCompany() {
        return FormViewPanel.this.getSelectedCompany();
      }

      public String getAxisComposition(int axis) {
        switch (axis) {
        case 1:
          return FormViewPanel.this.getAxisComposition(axis, true, true);
        case 2:
          return FormViewPanel.this.getAxisComposition(axis, false, true);
        case 3:
          return FormViewPanel.this.getAxisComposition(axis, false, true);
        }
        return ""; //$NON-NLS-1$
      }

      public TableModel getTableModel() {
        return tm;
      }

      public int getRowHeaderColumnCount() {
        return FormViewPanel.this.getRowsHeader().getColumnCount();
      }

      public int getColumnHeaderRowCount() {
        return FormViewPanel.this.getColumnsHeader().getRowCount();
      }

      public boolean getPrepareAxisInformation() {
        return true;
      }

      public int getZCombinations(ValidCombinationsFilter validCombinationsFilter) {
        return 1;
      }

      public void setZCombination(int currentZCombination) {
      }

      public boolean isExcludedZCombination(ValidCombinationsFilter validCombinationsFilter, int combination) {
        return false;
      }

      public ICreateFacts getFactsCreator(int row, int col, XBRLFactUse fu) {
        return FormViewPanel.this.getFactsCreator(row, col, fu);
      }
    };
  }

  // Exports the current view as a single sheet; header, footer and scale options pass through.
  public HTMLExportDoc getHTMLExport(URI fileURI, URI targetFileURI, boolean printHeaders, boolean printFooters, DlgRequestExportMethod.ExportScale exportScale) {
    final HTMLExporter exporter = new HTMLExporter(fileURI, targetFileURI, getInstancePaneDataProvider(), null);
    exporter.startWorkbook();
    exporter.addSheet(getHTMLExportable(), false, printHeaders, printFooters, exportScale);
    return exporter.endWorkbook();
  }

  @Override
  public int prepareHTMLColumnsHeaderAt(HTMLIXBRLExportTableView tableView, int firstColumnIndex) {
    return getColumnsHeader().exportHTML(tableView, firstColumnIndex);
  }

  @Override
  public void prepareHTMLRowsHeaderAt(HTMLIXBRLExportTableView tableView, int firstRowIndex) {
    getRowsHeader().exportHTML(tableView, firstRowIndex);
  }

  // Exports the current view as one inline XBRL sheet of the given instance; options pass through
  // as for HTML.
  @Override
  public IXBRLExportDoc getIXBRLExport(XBRLInstance instance, String value, URI fileURI, URI targetFileURI, boolean printHeaders, boolean printFooters, DlgRequestExportMethod.ExportScale exportScale) {
    final IXBRLExporter exporter = new IXBRLExporter(instance, value, fileURI, targetFileURI, getInstancePaneDataProvider(), null);
    exporter.startWorkbook();
    exporter.addSheet(getHTMLExportable(), false, printHeaders, printFooters, exportScale);
    return exporter.endWorkbook();
  }

  // Takes UI coordinates; the model converts them to table coordinates before telling the table
  // manager.
  public void fireFocusGain(int row, int col, XBRLFact f) {
    ((FormTableDataModel) getJTableData().getModel()).tableActionFocusGain(row, col, f);
  }

  public void fireFocusLost(int row, int col) {
    ((FormTableDataModel) getJTableData().getModel()).tableActionFocusLost(row, col);
  }
	
	// Finds the cell for an item with the given context and unit, scanning column by column and
	// returning the first exact match; without one it returns the first cell of the item that has
	// a context at all, or null when no such cell exists.
	@Override
	public RowAndCol findRowColumn(XBRLFactsList list, XBRLItem item, XBRLContext context, XBRLUnit unit)
	{
		// First cell holding the item with a context; returned if no exact context/unit match is found
		RowAndCol fallback = null;
		// Only cells whose fact use has a context can match or serve as fallback; cells without
		// one are passed over.
		JTable editableTableComponent = getEditableTableComponent();
		if (editableTableComponent != null)
		{
			FormTableDataModel model = (FormTableDataModel) editableTableComponent.getModel();
			int columnCount = editableTableComponent.getColumnCount();
			int rowCount = editableTableComponent.getRowCount();
			for (int colIdx = 0; colIdx < columnCount; colIdx++)
			{
				for (int rowIdx = 0; rowIdx < rowCount; rowIdx++)
				{
					XBRLItem cellItem = model.getPrimaryItem(model.getTable().getTableLayout(), rowIdx, colIdx);
					if (cellItem != null && cellItem.getQName().equals(item.getQName()))
					{
						Object value = model.getValueAtPriv(rowIdx, colIdx, cellItem);
						if (value instanceof XBRLFactUse)
						{
							XBRLFactUse use = (XBRLFactUse) value;
							XBRLContext newContext = use.getNewContext();
							if (newContext != null)
							{
								if (TextTools.equalsNullSafe(newContext, context)
										&& TextTools.equalsNullSafe(use.getUnit(), unit))
								{
									return new RowAndCol(rowIdx, colIdx);
								}
								if (fallback == null)
								{
									fallback = new RowAndCol(rowIdx, colIdx);
								}
							}
						}
					}
				}
			}
		}
		return fallback;
	}
	
	// Starts editing the cell and scrolls it into view; flag is ignored.
	@Override
	public void editCellAt(RowAndCol rowAndCol, boolean flag)
	{
		getJTableData().editCellAt(rowAndCol.getRow(), rowAndCol.getCol());
		Rectangle cellRect = getJTableData().getCellRect(rowAndCol.getRow(), rowAndCol.getCol(), false);
		getJTableData().scrollRectToVisible(cellRect);
	}
	
	// Stores the member's visibility under the last role's role-and-arcrole key; events before any
	// role is shown are dropped.
	public void visibilityEvent(MemberVisibilityEvent event)
	{
		if (lastSelectedRole != null)
		{
			ViewPanelDatabase.getInstance()
					.setDimensionMemberVisibilityInRole(lastSelectedRole.getRoleAndArcroleURI(), event.getMember(),
					event.getState() == MemberVisibilityEvent.VisibilityState.VISIBLE);
		}
	}
	
	//GUI Specific-Objects
	public class FormsConceptCellEditorResolver
		extends ConceptCellEditorResolver
	{
		/**
		 * Editors added on top of the concept editor resolver: a combo of member QNames for open
		 * explicit dimensions, a typed-dimension editor, and a button editor for row actions.
		 * Every other value goes to the superclass. The resolver remembers the last editor it
		 * handed out so the parameterless getCellEditor can return it, and a shared listener
		 * forgets it when that editor stops or cancels.
		 */
		private WithDimensionTableCellEditor explicitOpenDimensionEditor;
		private TableCellEditor comboBoxEditor;
		private JComboBox<QName> comboBox;
		private JButtonCellEditor buttonCellEditor;
		private TypedDimensionCellEditor typedDimensionCellEditor;
		
		// the type of the current 'lastEditorCache' member variable
		private boolean editorCacheLocal = false;
		// the last editor created by getCellEditor (might be used by 'getCellEditor()' without parameters)
		private TableCellEditor lastEditorCache = null;
		
				/*
				 *' keepLastEditorCacheUpdatedListener' -> make sure the local cached editor
				 * is set to null when no variant of the editor is used
				 */
		private CellEditorListener keepLastEditorCacheUpdatedListener = new CellEditorListener()
		{

			@Override
			public void editingStopped(ChangeEvent e)
			{
				//'Nulling' lastEditorCache since stopped editing
				lastEditorCache = null;
			}
			
			@Override
			public void editingCanceled(ChangeEvent e)
			{
				//'Nulling' lastEditorCache since cancelled editing
				lastEditorCache = null; 
			}
			
		};
		
		public FormsConceptCellEditorResolver( JTable table,
		        	HasXBRLValidation xbrlValidation,
		        	HasErrorsHandler errorsHandler,
		        	HasInstanceDocumentPane hasInstanceDocumentPane,
		        	HasDimensionsPaneDataProvider hasDimensionsPaneDataProvider,
		        	HasFrame owner,
		        	HasDateOptions dateOptions)
		{
			super(table, xbrlValidation, errorsHandler, hasInstanceDocumentPane, 
					hasDimensionsPaneDataProvider, owner, dateOptions);
			
			// The explicit editor wraps a combo editor; the combo is shared by every open explicit
			// cell and refilled per request.
			comboBoxEditor = new DefaultCellEditor(getJComboBox());
			explicitOpenDimensionEditor = new WithDimensionTableCellEditor(comboBoxEditor);
			typedDimensionCellEditor = new TypedDimensionCellEditor(owner,
					hasInstanceDocumentPane.getInstanceDocumentPane().getInstancePaneDataProvider().getTypedDimensionsController(),
					hasInstanceDocumentPane.getInstanceDocumentPane().getInstancePaneDataProvider().getEditorSource());
			buttonCellEditor = new JButtonCellEditor();
			
			/*
			 *' keepLastEditorCacheUpdatedListener' -> make sure the local cached editor
			 * is set to null when no variant of the editor is used
			 */
			comboBoxEditor.addCellEditorListener(keepLastEditorCacheUpdatedListener);
			explicitOpenDimensionEditor.addCellEditorListener(keepLastEditorCacheUpdatedListener);
			typedDimensionCellEditor.addCellEditorListener(keepLastEditorCacheUpdatedListener);
			buttonCellEditor.addCellEditorListener(keepLastEditorCacheUpdatedListener);
		}
		
		@Override
		public TableCellEditor getCellEditor(int row, int col, Object value)
		{
			// The shared combo is refilled with the cell's candidate members on every request and
			// then set to the cell's current member if it has one.
			if (value instanceof OpenExplicitDimensionEditor)
			{
				comboBox.removeAllItems();
				for (QName q : ((OpenExplicitDimensionEditor)value).getMembers()) 
					comboBox.addItem(q);
				if (((OpenExplicitDimensionEditor)value).getSelectedMember()!=null)
					comboBox.setSelectedItem(((OpenExplicitDimensionEditor)value).getSelectedMember());
				explicitOpenDimensionEditor.setDimension(
						((OpenExplicitDimensionEditor)value).getDimension());
				
				//Notifying the last editor was explicitOpenDimensionEditor
				lastEditorCache = explicitOpenDimensionEditor; editorCacheLocal = true;
				return explicitOpenDimensionEditor;
			}
			else if (value instanceof OpenTypedDimensionEditor)
			{
				typedDimensionCellEditor.setOpenTypedDimensionEditor(
						(OpenTypedDimensionEditor)value);
				
				//Notifying the last editor was typedDimensionCellEditor
				lastEditorCache = typedDimensionCellEditor; editorCacheLocal = true;
				return typedDimensionCellEditor;
			}
			else if (value instanceof Action)
			{
				//Notifying the last editor was buttonCellEditor
				lastEditorCache = buttonCellEditor; editorCacheLocal = true;
				return buttonCellEditor;
			}
			else
			{
				/*
				 *' editorCacheLocal' becomes 'false'
				 * And 'lastEditorCache' become the super's resolved editor
				 */
				lastEditorCache = super.getCellEditor(row, col, value);
				editorCacheLocal = false; return lastEditorCache;
			}
		}
		
		/**
		 * editorCacheLocal tells whether the remembered editor came from this class; if not, the
		 * superclass's own current editor is returned.
		 */
		@Override
		public TableCellEditor getCellEditor()
		{
			/*
			 *' editorCacheLocal' indicates whether 'lastEditorCache' is local
			 * or resolved by the super.
			 * This flag used here to decide which editor to return
			 */
			if (editorCacheLocal) return lastEditorCache;
			else return super.getCellEditor();
		}
		
		/**
		 * Forgets the remembered editor before the superclass removes the active one.
		 */
		@Override
		public void removeEditor()
		{
			//Just nulling 'lastEditorCache'
			lastEditorCache = null;
			super.removeEditor();
		}
		
		private JComboBox<QName> getJComboBox()
		{
			if (comboBox==null)
			{
				comboBox = new JComboBox<QName>();
				comboBox.setRenderer(new ListCellRenderer<QName>()
				{
					private JLabel component = new JLabel();
					
					@Override
					public Component getListCellRendererComponent(
							JList<? extends QName> list, QName item, int index, boolean isSelected, boolean cellHasFocus)
					{
						// The concept's label is shown for a QName; a null item keeps the fallback
						// text.
						String labelText = "Unknown value";
						
						//Resolving the text to display by instance type
						if (item instanceof QName)
						{
							//The concept
							XMLElementDefinition concept = FormViewPanel.this.getInstanceDocumentPane().
									getInstancePaneDataProvider().getDTS().getConcept((QName)item);

							//The label
							labelText = LabelsProviderInstance.getLabelsProvider().getLabel(concept);
						}
						else if (item != null) labelText = item.toString();
						
						//Setting the text to display to this 'component' and returning it
						component.setText(labelText);
						return component;
					}
				});
				((JTextField)comboBox.getEditor().getEditorComponent()).
						setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.black));
			}
			return comboBox;
		}
	}
	
    /** Contains the factUse of a cell.
     * 
     * <p>Each cell is based on a specific aspect node. 
     * 
     * <p>Each point of the cube is associated with a final fact (or fact inheritance deduction) 
     * that contains the value of the fact.
     * 
     * <p>From the former it is easy to identify the specific aspect node that has an assigned value. 
     * Then the FactUse object is located that has the assigned value.
     * 
     * <p>Then a XBRLFactUse is created that will contain the XBRLFact and 
     * the FactUse object. Empty cells are stored using a null as the value.
     */
	/**
	 * The concrete table data model
	 *
	 * <p>
	 * Table model of the form view. It caches per UI cell whether the cell is editable and its
	 * dimensional validation result.
	 */
	static class FormTableDataModel
		extends DefaultTableModel 
		implements TableFocusPolicy.FocusableTableModel, LockableCellTable.ILockableCellModel, IRSTableTableModel 
	{
	    /** The parent component */
	    private FormViewPanel parent;
	    /**
	     * The model holds a back reference to its panel for headers, selections and providers; the
	     * panel must not be null for any computation.
	     */
	    FormTableDataModel(FormViewPanel parent)
	    {
	    	this.parent = parent;
	    }
	    
	    //Our business objects
	    /** The used Table layout. */
	    private transient Table tb;
	    /** Manage the actions on the Table cells */
	    private transient RSTableManager tbManager;	/// manager of an RS table
	    
		/** Used to keep track of the last cell which recorded a set for the table.
		 *
		 * <p>This is used to focus set the focus to the edited cell.
		 */
		private int lastSetRow = -1;
		/**
		 * -1 in either field means no cell has been set since the last reset.
		 */
		private int lastSetCol = -1;
		
		/**
		 * Cleared when a computation hits the time limit, so every cell returns null until a
		 * repaint scheduled for after the DTS has loaded sets it again; only one retry is pending
		 * at a time.
		 */
		private boolean bAddRefireLater = true;

		/** Maintains the information related if a cell is editable or not. */
		private transient Map<RowAndCol, Boolean> isEditable = new ConcurrentHashMap<>();
		/** Maintains the information related with the instant mode */
		private transient Map<RowAndCol, HandleDateStep.InstantMode> theInstantMode = new ConcurrentHashMap<>();
		/** [dimensional validity] Maintain the dimensional validity of the result cache.
		 *
		 * <p>The string contains the dimensional validity of a cell.
		 */
		private transient Map<RowAndCol/*row and col of rt table*/, String/*dima validation message*/> isDimensionallyValid = new ConcurrentHashMap<>();
		
		// we populate the cacheCellValues in a very opportunistic way... whenever one of the cells is
		// requested to render, we make a concurrent thread to grab the value and store.
		/** Maintains the cache values of the table */
		private transient Map<RowAndCol, Object> cacheCellValues = new ConcurrentHashMap<>();
		
		// these locks are used to make sure we dont go looping over the same queries over and over again!
		/** Contains an entry for each key currently being computed */
		private transient Map<RowAndCol, RowAndCol> computingKeys = new ConcurrentHashMap<>();
		
	    /**
	     * Besides the fields above, isEditable and the other cell maps are filled as a side effect
	     * of computing values, so they are only known for cells already computed; computingKeys
	     * values also serve as the lock objects getValueAt waits on.
	     */
	    private static final long serialVersionUID = 11234124124L;

		/** Computes the data asynchronically
		 *
		 */
		private transient DataGrabber dataGrabber = null;
		
		/** Is not null if the last touched/locked cell is a cell that have just been unlocked */
		private RowAndCol lockedUnlocked = null; 	/// the row and col of the unlocked cell or null if all locked
		
	    /**
	     * @param row The UI row that lost the focus
	     * @param column The UI column that lost the focus
	     */
		void tableActionFocusLost(int row, int column)
		{
			//If auto sum is enabled
			if (AutoSumAction.checkAppAutoSum() && 
					tbManager != null)
			{
				// Runs only with auto-sum on and a manager present. The manager works in table
				// coordinates at the current z level, and any problems it reports are passed to
				// the pane's error display when it has one.
				final DTSContainer dtsContainer = parent.getInstancePaneDataProvider().getDTS();
				final XBRLValidationReport report = new XBRLValidationReport(dtsContainer);
				
	            tbManager.fireTableActionEvent(
	        			"focusLost",
	        			parent.getRowsHeader().transformUIRowToTblRow(row),
	        			parent.getColumnsHeader().transformUIColumnToTblColumn(column),
	        			parent.getZLevelValue(),
	        			null, report);
	            
	            //if report created as not empty and UI implements HasErrorsHandler
	            if (!report.isEmpty())
	            {
	            	final InstancePaneDataProvider instancePaneDataProvider = parent.getInstancePaneDataProvider();
		            if (instancePaneDataProvider instanceof HasErrorsHandler)
		            {
		            	//Updating here
		            	((HasErrorsHandler)instancePaneDataProvider).showErrors(report);
		            }
	            }
			}
		}
		
		/**
	     * @param row The UI row that gained the focus
	     * @param column The UI column that gained the focus
	     * @param fact The fact, if the cell is enabled
	     */
		void tableActionFocusGain(int row, int column, XBRLFact fact)
		{
			//If auto sum is enabled
			if (AutoSumAction.checkAppAutoSum() && 
					tbManager != null)
			{
	            // On focus gain no report is collected; fact may be null for an empty cell.
	            tbManager.fireTableActionEvent(
	        			"focusGain",
	        			parent.getRowsHeader().transformUIRowToTblRow(row),
	        			parent.getColumnsHeader().transformUIColumnToTblColumn(column),
	        			parent.getZLevelValue(),
	        			fact, null);
			}
		}
		
		/**
		 * For a layout table the row header decides. For other tables an open table adds one row
		 * for the Add Row action; without a parent the count is 0.
		 */
		@Override
		public int getRowCount()
		{
			if (tb!=null && tb.isTableLayout())
				return parent.getRowsHeader().getRowCount();
			
			return parent == null? 0 : parent.getRowsHeader().getRowCount() + (tb == null ? 0 : tb.isOpen()?1:0);
		}

		/**
		 * An open table without a layout adds one column for the Delete Row action; with no table
		 * the count is 0.
		 */
		@Override
		public int getColumnCount()
		{
			if (tb!=null && tb.isTableLayout())
				return parent.getColumnsHeader().getColumnCount();
			
			return parent == null || tb == null ? 0 : parent.getColumnsHeader().getColumnCount() + 
					(tb == null ? 0 : tb.isOpen()?1:0);
		}

		/**
		 * The extra column of an open table is named Delete Row; other columns keep the default
		 * names.
		 */
		@Override
		public String getColumnName(int column)
		{
			if (tb != null && tb.isOpen() && column == getColumnCount()-1)
			{
				return "Delete Row";
			}
			else
			{
				return super.getColumnName(column);
			}
		} 
		
    	/**
    	 * Created on first use and asked at once to precompute every cell; clearZDependants
    	 * terminates it, so the next request starts a new full grab.
    	 */
    	private DataGrabber getDataGrabber()
    	{
    		if (dataGrabber == null)
    		{
    			dataGrabber = new DataGrabber();
    			dataGrabber.grab(this);
    		}
    		
    		return dataGrabber;
    	}
    	
		/**
		 * Returns the cached value if there is one; otherwise the value is computed on a grabber
		 * thread while this thread waits. computeIfAbsent installs this cell's RowAndCol as its
		 * lock and posts a job; the poster waits on the job until it starts, and the job already
		 * holds the cell lock then, so the synchronized block below enters only after the value is
		 * stored. Threads asking for the same cell meanwhile get the same lock object and wait on
		 * it too. Null results are not cached, so they are computed again on each request.
		 */
		@Override
		public Object getValueAt(int row, int column)
		{
			
			RowAndCol tempRc = new RowAndCol(row, column);
			{
				// OK, if we have already cached the value... we return it.
				if (cacheCellValues.containsKey(tempRc))
				{
					return cacheCellValues.get(tempRc);
				}
			}
			
			Object value;
			// If two threads want to "compute" the same key at the same time, they share
			// the same lock object, so the second one just waits.
			synchronized (computingKeys.computeIfAbsent(tempRc, key ->
			{
				// The value is not computed here, the job is delegated to the data grabber
				Callable job = new Callable<Object>()
				{
					@Override
					public Object call() throws Exception
					{
						Object result;

						// The cell lock is taken before the poster is woken, so the poster cannot
						// read the cache before the value is stored and the key removed.
						synchronized (tempRc)
						{
							synchronized (this)
							{
								// wake up the thread that posted this job
								notifyAll();
							}

							result = getValueAtPriv(row, column, null);
							if (result != null)
							{
								cacheCellValues.put(key, result);
							}
							// The key leaves computingKeys when done, so a later request for a
							// cell that was not cached posts a new job.
							computingKeys.remove(key);
						}

						return result;
					}
				};

				// The poster holds the job's monitor while posting, so the job's notifyAll cannot
				// run before the poster is waiting.
				synchronized (job)
				{
					getDataGrabber().postJob(job);

					boolean getOut = false;
					while (!getOut)
					{
						getOut = true;
						try
						{
							// The loop runs a single wait that ends on the job's notification or
							// on an interrupt.
							job.wait();
						} catch (InterruptedException e)
						{
							e.printStackTrace();
						}
					}
				}
				// The key object itself is the lock shared by all threads asking for this cell
				return key;
			}))
			{
				// The lock is released once the job holds it, so the cached value is read here
				value = cacheCellValues.get(tempRc);
			}
			return value;
		}
		
        /**
         * Converts UI coordinates to table coordinates before asking the layout for the cell's
         * item.
         */
        private XBRLItem getPrimaryItem(XBRLTableLayout table, int rowIdx, int colIdx) 
	    {
	        return table.getItemAt(parent.getRowsHeader().transformUIRowToTblRow(rowIdx), 
	        		parent.getColumnsHeader().transformUIColumnToTblColumn(colIdx));
	    }

		/**
		 * Computes a layout cell in UI coordinates. It is marked not editable until
		 * processValueAtTableLayout decides otherwise. Empty cells come back as an XBRLFactUse
		 * carrying the reason. Otherwise it gathers the cell's members (item, explicit and typed
		 * members, period, entity, and the selected members of open dimension aspects), adds the
		 * selected company and a default period where the cell lacks them, takes the first
		 * matching fact among the layout's facts for the cell, validates dimensions when none was
		 * found, and builds the cell's fact use.
		 */
		private Object getValueAtPrivTableLayout(
				int row, 
				int col,
				XBRLItem item
				) {
			RowAndCol rc = new RowAndCol(row, col);
			
			isEditable.put(rc, false);

			if (!this.parent.getRowsHeader().isTableDataRow(row)) {
				return new XBRLFactUse("No data cell");
			}

			XBRLTableLayout l = tb.getTableLayout();
			// the given item, otherwise the primary item of the cell
			XBRLItem ii;
			if (item != null) {
				ii = item;
			} else {
				ii = this.parent.getPrimaryItem(l, row, col);
				if (
						ii == null 
						||
						ii.isAbstract()) {
					return new XBRLFactUse("No item or abstract item");
				}
			}

			CompanyKey entity = null;
			ColumnPeriod period = null;

			// dima members
			List<Member<?>> members = new LinkedList<Member<?>>();
			// The item member always comes first in the member list.
			PMember pm = new PMember(ii, null); members.add(pm);

			XBRLFactItem fact = null;

			// row ui -> table real
			int rowTbl = this.parent.getRowsHeader().transformUIRowToTblRow(row);
			int colTbl = this.parent.getColumnsHeader().transformUIColumnToTblColumn(col);

			if (!l.isCellAt(rowTbl, colTbl)) {
				return new XBRLFactUse("No cell at coordinates");
			}
			com.elbeno.xbrl.om.table.layout.Cell c = l.getCellAt(rowTbl, colTbl);

			// check for open use
			if ((Object) c instanceof OpenCell) {
				return new XBRLFactUse("Open cell");
			}

			int use = c.getUse();

			// get the taxonomy cell members categories
			boolean measurePresent = false;
			boolean entityPresent = false;
			// QNames, concept rules, units and OCC data add no members here. A period or entity on
			// the cell marks that aspect as present, so no default is added for it below.
			for (Object m : c.getMembers()) {

				if (m instanceof QName) {
					// ignore
					continue;
				} else 	if (m instanceof ConceptAspectRule) {
					// ignore
					continue;
				} else 	if (m instanceof DimensionAndMemberQNamesPair) {
					// specific member def
					DimensionAndMemberQNamesPair fm = (DimensionAndMemberQNamesPair)m;
					if (fm.getMember() != null) {
						// create member
						Member mem = new MemberQName(fm.getMember(),
								new EDimension((DimensionalInstanceExplorer)this.parent.ie, fm.getDimension()));
						members.add(mem);
					}
				} else if (m instanceof DimensionAndFragmentMemberPair) {
					// specific member def
					DimensionAndFragmentMemberPair fm = (DimensionAndFragmentMemberPair)m;
					if (fm.getMember() != null) {
						// create member
						XMLFragmentMember mem = new XMLFragmentMember(fm.getMember(),
								new EDimension((DimensionalInstanceExplorer)this.parent.ie, fm.getDimension()), null);
						// notify
						InstanceExplorer.sendEvent(new InstanceExplorerEvent(this.parent.ie, 
								503, mem, ii));
						// add
						members.add(mem);
					}
				} else if (m instanceof XBRLPeriod) {
					XBRLPeriod period2 = (XBRLPeriod)m;

					measurePresent = true;
					Dimension d = period2.isDuration() ? 
							(Dimension)new PeriodDimensionDuration(parent.dp) :(Dimension)new PeriodDimensionInstant(parent.dp) ;
							// Each period on the cell replaces period, so with several the last
							// one counts for the lookup.
							PeriodMember pm2 = new PeriodMember((XBRLPeriod)m, parent.dp, d);
							members.add(pm2); 	
							period = pm2.getMember();
				} else if (m instanceof XBRLUnit) {
					// ignore
				} else if (m instanceof OCCAspectData) {
					// ignore
				} else if (m instanceof XBRLEntity) {
					entityPresent = true;
					entity = new CompanyKey((XBRLEntity)m);
					// add
					Dimension d = new IdentifierDimension();
					Member mem = new IdentifierMember(entity, d);
					members.add(mem);
				} else if (m instanceof TypedDimensionAspectNode) {
					// get the dim name and check if selected
					TypedDimensionAspectNode tdan = (TypedDimensionAspectNode)m;
					QName dimName = tdan.getDimension();
					Dimension d = new EDimension((DimensionalInstanceExplorer)parent.ie, 
							dimName);
					// An open dimension aspect contributes the member currently selected for that
					// dimension; with none selected the dimension is left out.
					Member mmm = parent.getSelectedDimensionMemberMember(d);
					if (mmm != null) {
						members.add(mmm);
					}
				} else if (m instanceof ExplicitDimensionAspectNode) {
					// get the dim name and check if selected
					ExplicitDimensionAspectNode edan = (ExplicitDimensionAspectNode)m;
					QName dimName = edan.getDimension();
					Dimension d = new EDimension((DimensionalInstanceExplorer)parent.ie, 
							dimName);
					Member mmm = parent.getSelectedDimensionMemberMember(d);
					if (mmm != null) {
						members.add(mmm);
					}
				}
			}

			// Without a cell entity the selected company is used; without that too, the value is
			// null, which is not cached.
			if (entity == null) {
				// get entity from the pane selection
				entity = this.parent.getSelectedCompany();
			}
			// no entity at all
			if (entity == null) {
				return null;
			}

			// ensure entity
			if (!entityPresent) {
				Dimension d = new IdentifierDimension();
				// At this point entity came from the selected company, so the same company becomes
				// the entity member.
				Member mem = new IdentifierMember(this.parent.getSelectedCompany(), d);
				members.add(mem);
			}

			// period
			if (!measurePresent) {
				// ensure period
				Dimension d = null;
				XBRLPeriod p = null;
				PeriodMember sel = null;
				// The default period follows the item's period type: for an instant item the
				// selected instant member, or else an instant at the end picker's date; for any
				// other type the selected duration member, or else the range from the start
				// picker's date to the end picker's date.
				switch (ii.getPeriodType()) {
				case INSTANT:					

					d = (Dimension)new PeriodDimensionInstant(parent.dp);
					Member mmm = parent.getSelectedDimensionMemberMember(d);
					if (mmm instanceof PeriodMember) {
						sel = (PeriodMember)mmm; p = ((PeriodMember)mmm).getPeriod();
					} else {
						GregorianCalendar calendar = new GregorianCalendar();
						calendar.setTime(this.parent.getDEnd().getDate());
						GregorianCalendar nCalendar = TimeUtils.normalizeTimeZone(calendar);
						p = new XBRLPeriod(ii.getContainer(), nCalendar, false, false);
					}

					break;
				default:
					d = (Dimension)new PeriodDimensionDuration(parent.dp);	

					// check it
					Member mmm2 = parent.getSelectedDimensionMemberMember(d);
					if (mmm2 instanceof PeriodMember) {
						sel = (PeriodMember)mmm2; p = ((PeriodMember)mmm2).getPeriod();
					} else {
						GregorianCalendar calendar = new GregorianCalendar();
						calendar.setTime(this.parent.getDStart().getDate());
						GregorianCalendar nCalendar = TimeUtils.normalizeTimeZone(calendar);
						GregorianCalendar calendar2 = new GregorianCalendar();
						calendar2.setTime(this.parent.getDEnd().getDate());
						GregorianCalendar nCalendar2 = TimeUtils.normalizeTimeZone(calendar2);
						p = new XBRLPeriod(ii.getContainer(), nCalendar, nCalendar2, false, false);
					}
					break;
				}

				if (sel == null) {
					sel = new PeriodMember(p, parent.dp, d);			
				} 

				members.add(sel);			

				period = sel.getMember();
			}

			// facts held by the layout at the cell
			Collection cellVal = l.getValueAt(this.parent.getRowsHeader().transformUIRowToTblRow(row), this.parent.getColumnsHeader().transformUIColumnToTblColumn(col));
			// convert to fact list (naive)
			DTSContainer tblContainer = l.getStructuralTable().getTableDefinition().getContainer();
			// The layout's facts for the cell are copied into a facts list of the table's
			// container so they can be classified by the aspects the layout leaves open.
			XBRLFactsListImpl candidates = new XBRLFactsListImpl(
					tblContainer, null);
			for (Object o : (Collection<XBRLFact>)cellVal) {
				candidates.add((XBRLFact)o);
			}
			//
			int missingAspects = l.getMissingAspects();
			FactsListClassifier classifier = new FactsListClassifier(candidates, missingAspects, tblContainer);
			Collection matches;
			// search by the aspects missing in the layout: concept (1), period (0x10), entity (8)
			try {
				// The search key holds, in this order, the item QName when the concept is open,
				// the period when the period is open, and the entity when the entity is open.
				List<Object> aspectsM = new LinkedList<Object>();
				if ((missingAspects & 1) == 1) aspectsM.add(ii.getQName()); 			
				if ((missingAspects & 0x10) == 0x10) aspectsM.add(period.toPeriod(tblContainer)); 
				if ((missingAspects & 8) == 8) aspectsM.add(entity.toEntity(tblContainer));
				matches = classifier.search(aspectsM);
			} finally {
				// clear
				classifier.clear();
			}

			// any
			if (matches != null && !matches.isEmpty()) { 
				if (matches.size() > 1) {
					// incongruent table: we use only one as deterministic execution is fuzzy by dimensions
					log.warn(matches.size()+" values matches for cell("+row+","+col+")");
				}
				// get the item (first)
				XBRLFact xf = (XBRLFact)matches.iterator().next();
				if (xf instanceof XBRLFactItem) {
					fact = (XBRLFactItem)xf;
				}
			}

			/*
			 *
			 *	DIMA validation
			 *
			 * */
			if (fact == null) {
				// Dimensional checks run only for empty cells and their result is cached per cell:
				// an empty string means valid, any other text is the reason returned.
				String dimaMessage = isDimensionallyValid.get(rc);
				if (dimaMessage == null) {
					// not done yet: make a final cell dimensional validation
					//
					if (ii.getPeriodType() == XBRLItem.PeriodType.DURATION && (period == null || period.isInstant())) {
						dimaMessage = "Column period is instant and item is duration";
						isDimensionallyValid.put(rc, dimaMessage);
						return new XBRLFactUse(dimaMessage);
					}
					//
					boolean bop = period != null && !period.isInstant() && (pm.getInstantMode() == HandleDateStep.InstantMode.BOP || pm.getInstantMode() == HandleDateStep.InstantMode.EOP);
					// An instant item is rejected for a non-instant period unless bop is set,
					// which holds for a non-instant period whose instant mode is BOP or EOP.
					if (ii.getPeriodType() == XBRLItem.PeriodType.INSTANT && !bop && !period.isInstant()) {
						dimaMessage = "Column period is instant and item is duration";
						isDimensionallyValid.put(rc, dimaMessage);
						return new XBRLFactUse(dimaMessage);
					}
					//
					// cell
					DimensionsPreValidator dp = new DimensionsPreValidator(this.parent.dp, this.parent);
					//
					if (!dp.isValidCombination(ii.getQName(), members)) {
						dimaMessage = "Invalid dimension:\n"+ dp.getValidationLog();
						if (log.isTraceEnabled()) {
							log.trace("FormView: Row="+row+" Col="+col+" "+dimaMessage);
						}
						isDimensionallyValid.put(rc, dimaMessage);
						return new XBRLFactUse(dimaMessage);
					} else {
						isDimensionallyValid.put(rc, "");
					}
				} else if (dimaMessage != null && dimaMessage.length() > 0) {				
					return new XBRLFactUse(dimaMessage);
				}
			}

			// get the context if available
			RowKey rk = ((fact == null) ? null : new RowKey(fact.getContext()));

			/*
			 *
			 *	FORMAT
			 *
			 * */
			InstancePaneDataProvider ip = (parent.getInstancePaneDataProvider());

			// A found fact keeps its own parent list; an empty cell uses the instance root as its
			// list.
			return processValueAtTableLayout(
					ii, 
					fact, rc, (fact == null) ? ip.getXBRLInstance().getInstanceRootNode() : fact.getParentXBRLFactsList(), use, rk, 
					entity,
					members);
		}

		/**
		 * Builds the cell value; a disabled cell loses its fact.
		 * 
		 * @param primaryItem Item of the cell.
		 * @param factItem Fact found for the cell or null.
		 * @param col UI row and column of the cell.
		 * @param parentList List holding the fact.
		 * @param inheritFrom Use of the cell.
		 * @param rk Context key of the fact or null.
		 * @param entity Entity of the cell.
		 * @param dimensionMembers Members of the cell.
		 * @return The cell value.
		 */
		private XBRLFactUse processValueAtTableLayout(
				XBRLItem primaryItem,
				XBRLFactItem factItem,
				RowAndCol col, 
				XBRLFactsList parentList,
				int inheritFrom,
				RowKey rk, 
				CompanyKey entity,
				List<Member<?>> dimensionMembers
				) {

			// A cell counts as enabled unless the table manager reports it disabled at the current
			// z level; with no manager every cell is enabled.
			Boolean b = this.tbManager == null ? false 
					: this.tbManager.isDisabled(
							this.parent.getRowsHeader().transformUIRowToTblRow(col.getRow()), 
							this.parent.getColumnsHeader().transformUIColumnToTblColumn(col.getCol()),
							this.parent.getZLevelValue());

			// setup cell
			Boolean temp = (b == null || !b);

			try {
				// clean
				if (temp == false) {
					if (factItem != null) {						
						// The removal event goes to the pane only when the list actually held the
						// fact.
						if (parentList.remove(factItem)) {
							this.parent.getInstanceDocumentPane().instanceEvent(
									new InstanceExplorerEvent(this.parent.ie, 
											201, 
											factItem, 
											(Object)null, parentList));					
						}
					}
					// invalid
					return new XBRLFactUse("Disabled cell");
				}

				FactUseItem fui = new FactUseItem(
						parentList,					
						primaryItem,
						inheritFrom, 
						0, 
						false, 
						rk
						);
				
				// The cell is flagged computed when auto-sum applies to the item or the manager
				// marks it a value target, and locked unless it is the cell just unlocked.
				return new XBRLFactUse(factItem,
						col.getRow(), col.getCol(), 
						AutoSumAction.checkAppAutoSum() && XBRLConceptCellRenderer.isAutoCalculableItem(primaryItem) 
						|| 
						(this.tbManager != null) && this.tbManager.isValueTarget(
								this.parent.getRowsHeader().transformUIRowToTblRow(col.getRow()), 
								this.parent.getColumnsHeader().transformUIColumnToTblColumn(col.getCol()),
								this.parent.getZLevelValue()), 
						(this.lockedUnlocked != null) ? !(lockedUnlocked.equals(col)) : true, 
						fui, 						
						this.parent.getInstanceDocumentPane(), 
						this.parent.dp,
						this.parent.getInstancePaneDataProvider().getColorProvider(), 
						null,
						entity, 
						this.parent.ie, 
						this.parent.getInstanceDocumentPane().getDateStep(),
						parentList,
						dimensionMembers);
			} finally {
				// Editability is written in finally, so it is recorded also for the early return
				// of a disabled cell.
				this.isEditable.put(col, temp);
			}
		}

		/**
		 * Computes a cell value without the cache. Layout tables go to getValueAtPrivTableLayout.
		 * Other tables are driven by LineTitles: an open table puts an Add Row action in column 0
		 * of the last row and a Delete Row action in the last column, and data cells gather
		 * members from the z axis, the row key or row titles and the column titles, resolve the
		 * primary concept, skip hidden and title cells, add company, concept, period and instant
		 * mode, and look up the fact. A time-limit overrun returns null and schedules one repaint
		 * for when the DTS has loaded.
		 */
		private Object getValueAtPriv(int row, int column, XBRLItem xbrlItem) {
			if (tb == null)
				return null;
			// While a retry is pending every cell returns null.
			if (!bAddRefireLater)
				return null;
			try {
				if (tb.isTableLayout()) {
					return getValueAtPrivTableLayout(row, column, xbrlItem);
				} else if (tb.isOpen()) {
					if (row == getRowCount() - 1) {
						if (column == 0)
							return new AbstractAction("Add Row...") {
								private static final long serialVersionUID = 3537495852703420260L;

								@Override
								public void actionPerformed(ActionEvent e) {
									if (tb.isOpen()) {
										DlgFormNewRowKey key = parent.getDlgFormNewRowKey();
										key.setTable(parent.openTableKeyExplorer, (DimensionalInstanceExplorer) parent.ie);
										key.setVisible(true);
										// The table is reloaded only when the dialog's status is
										// 0; the reload rebuilds the row keys including the new
										// one.
										if (key.getStatus() == 0) {
											setTable(tb);
										}
									}
								}

								@Override
								public String toString() {
									return getValue(Action.NAME).toString();
								}
							};
						else
							return null;
					} else if (column == this.getColumnCount() - 1) {
						return new AbstractAction("Delete Row") {
							private static final long serialVersionUID = 5560243098132416966L;

							@Override
							public void actionPerformed(ActionEvent e) {
								if (tb == null || !tb.isOpen())
									return;
								// Deletes every fact of the row's key, sending a removal event for
								// each fact its list actually held, then reloads the table.
								// Nothing happens unless the row has exactly one member and it is
								// a row key.
								Collection<Member<?>> colPrs = parent.getRowsHeader().getMembersAt(row);
								if (colPrs.size() == 1) {
									Member<?> oldRow = colPrs.iterator().next();
									if (oldRow instanceof OpenTableRowKeyMember) {
										OpenTableRowKeyMember vRow = (OpenTableRowKeyMember) oldRow;
										for (XBRLFactItem f : parent.openTableKeyExplorer.getRowFactValues(vRow)) {
											XBRLFactsList parentNode = f.getParentXBRLFactsList();
											if (parentNode != null && parentNode.remove(f)) {
												if (tb == null || !tb.isTableLayout())
													InstanceExplorer.sendEvent(new InstanceExplorerEvent(parent.ie,
															201, f, null, parentNode));
											}
										}
										setTable(tb);
									}
								}
							}

							@Override
							public String toString() {
								return getValue(Action.NAME).toString();
							}
						};
					}
				}
				RowAndCol raC = new RowAndCol(row, column);
				isEditable.put(raC, false);
				if (parent == null)
					return null;

				List<Member<?>> leafNodes = new LinkedList<>();
				QName primaryConcept = null;

				// Only the last z-axis title's primary item survives this loop; column and row
				// titles may replace it below.
				for (LineTitle t : tb.vZAxis) {
					primaryConcept = explorePrimaryItemOnLineTitle(t);
				}

				// The z-axis members are merged first; later merges of column and row members
				// replace those of the same dimension.
				addLeafNodesResolvePriorities(leafNodes, collectToLeafNodesDistinctDimensionsAndValuePairs(tb.getZAxis()),
						null);

				if (tb.isOpen()) {
					Collection<Member<?>> colPrs = parent.getRowsHeader().getMembersAt(row);
					if (colPrs.size() != 1)
						return null;
					// An open-table row must consist of exactly one row key member; otherwise the
					// cell is null.
					Member<?> oldRow = colPrs.iterator().next();
					if (!(oldRow instanceof OpenTableRowKeyMember))
						return null;
					OpenTableRowKeyMember vRow = (OpenTableRowKeyMember) oldRow;
					Map<QName, Object> newRow = new HashMap<>();
					// For each open column, the row's value for its dimension comes from the row's
					// facts, then from the row key, then from extra dimensions added by the user.
					for (LineTitle t : parent.openTableKeyExplorer.getOpenColumns()) {
						DimensionAndValueListWithKey compo = t.getvDimAndValuesWithKeys();
						List<XBRLFactItem> existingCell = parent.openTableKeyExplorer.getRowFactValues(vRow);
						Object table = null;
						for (XBRLFactItem f : existingCell) {
							try {
								XDTFact xdtFact = new XDTFact(f, parent.dp.getXDTProc(), false);
								table = xdtFact.getDimensionValue(compo.getDimension());
								if (table != null) {
									switch (compo.getdType()) {
									case TYPED:
										table = ((XMLFragment) table).getNthElement(0);
										break;
									default:
										break;
									}
									break;
								}
							} catch (LicenseVerificationException e) {
								continue;
							}
						}

						if (table == null) {
							table = vRow.getHashTable().get(compo.getDimension());
						}

						if (table == null) {
							table = vRow.getExtraDimensions().get(compo.getDimension());
						}
						switch (compo.getdType()) {
						case EXPLICIT:
							if (table instanceof QName) {
								QName vMember = (QName) table;
								newRow.put(compo.getDimension(),
										new OpenExplicitDimensionEditor(compo.getDimension(), compo.getValues(), vMember));
								leafNodes.add(new MemberQName(vMember,
										new EDimension((DimensionalInstanceExplorer) parent.ie, compo.getDimension())));
							} else {
								newRow.put(compo.getDimension(),
										new OpenExplicitDimensionEditor(compo.getDimension(), compo.getValues(), null));
								leafNodes.add(new MemberQName((QName) null,
										new EDimension((DimensionalInstanceExplorer) parent.ie, compo.getDimension())));
							}
							break;
						case TYPED:
							XMLFragmentMember vMember;
							if (table instanceof XMLFragment) {
								XMLFragment vXMLElement = (XMLFragment) table;
								vMember = new XMLFragmentMember(vXMLElement,
										new EDimension((DimensionalInstanceExplorer) parent.ie, compo.getDimension()), null);
							} else
								vMember = new XMLFragmentMember((XMLFragment) null,
										new EDimension((DimensionalInstanceExplorer) parent.ie, compo.getDimension()), null);

							newRow.put(compo.getDimension(), new OpenTypedDimensionEditor(vMember));
							leafNodes.add(vMember);
							break;
						default:
							break;
						}
					}
					for (Member<?> b : parent.getColumnsHeader().getMembersAt(column)) {
						if (b instanceof LineTitleMember) {
							LineTitle t = ((LineTitleMember) b).getMember();
							if (t.isOpen()) {
								// Open columns are the only editable cells of an open table; the
								// cell shows the editor built for its dimension.
								isEditable.put(raC, true);
								return newRow.get(t.getvDimAndValuesWithKeys().getDimension());
							} else if (t.isTitle() && t.getSubTitles().isEmpty()) {
								return null;
							} else if (t.getAbstract() && t.getSubTitles().isEmpty()) {
								return null;
							} else {
								QName tempConcept = explorePrimaryItemOnLineTitle(t);
								if (tempConcept != null)
									primaryConcept = tempConcept;
							}
						}
					}
					addLeafNodesResolvePriorities(leafNodes, parent.getColumnsHeader().getMembersAt(column), null);
				} else {
					// A column made only of abstract line titles holds no value, and neither does
					// a last title or abstract last title.
					boolean bIsAbstract = true;
					boolean bIsLineTitleFound = false;

					for (Member<?> b : parent.getColumnsHeader().getMembersAt(column)) {
						if (b instanceof LineTitleMember) {
							bIsLineTitleFound = true;
							LineTitle t = ((LineTitleMember) b).getMember();
							if (t.isTitle() && t.isLast()) {
								return null;
							} else if (t.getAbstract() && t.isLast()) {
								return null;
							} else {
								if (!t.getAbstract())
									bIsAbstract = false;
								QName tempConcept = explorePrimaryItemOnLineTitle(t);
								if (tempConcept != null)
									primaryConcept = tempConcept;
							}
						}
					}
					if (bIsLineTitleFound && bIsAbstract)
						return null;
					addLeafNodesResolvePriorities(leafNodes, parent.getColumnsHeader().getMembersAt(column), null);
					LineTitleMember lastOne = null;
					// The last line title of the row decides whether the row is a title or
					// abstract row; the primary item is taken from the deepest row title that
					// defines one.
					for (Member<?> b : parent.getRowsHeader().getMembersAt(row)) {
						if (b instanceof LineTitleMember) {
							lastOne = (LineTitleMember) b;
							QName tempConcept = explorePrimaryItemOnLineTitle(lastOne.getMember());
							if (tempConcept != null)
								primaryConcept = tempConcept;
						}
					}
					if (lastOne != null) {
						LineTitle t = lastOne.getMember();
						if (t.isTitle() && t.isLast()) {
							return null;
						}
						if (t.getAbstract()) {
							return null;
						}
					}
					addLeafNodesResolvePriorities(leafNodes, parent.getRowsHeader().getMembersAt(row), null);

				}
				if (primaryConcept == null)
					return null;

				// A hidden cell is skipped when the leaf members include both its row and its
				// column line title.
				for (FormCell g : tb.hiddenCells) {
					boolean bR = false, bC = false;
					for (Member<?> m : leafNodes) {
						if (m.getMember() instanceof LineTitle) {
							if (!bR && g.getRow().equals(m.getMember()))
								bR = true;
							if (!bC && g.getColumn().equals(m.getMember()))
								bC = true;

							if (bR && bC)
								return null;
						}
					}
				}

				CompanyKey company = parent.getSelectedCompany();
				if (company == null)
					return null;
				leafNodes.add(new IdentifierMember(company, new IdentifierDimension()));

				final DTSContainer dts = parent.getDimensionsPaneDataProvider().getDTS();
				if (dts == null) {
					clear();
					return null;
				}
				XMLElementDefinition itemAtMainConcept = dts.getConcept(primaryConcept);
				if (itemAtMainConcept != null && !itemAtMainConcept.isDead()) {
					leafNodes.add(new PMember(itemAtMainConcept, new LineTitleDimension(LineTitleDimension.primary)));
					LineTitle timeRef = null;
					// The time reference comes from the deepest title that has one, searching z
					// axis, then columns, then rows; a later find replaces an earlier one, so rows
					// win.
					for (Member<?> m : tb.getZAxis()) {
						if (m instanceof LineTitleMember) {
							LineTitle l = findTimeReferenceWithHighestPriority(((LineTitleMember) m).getMember());
							if (l != null)
								timeRef = l;
						}
					}
					for (Member<?> m : parent.getColumnsHeader().getMembersAt(column)) {
						if (m instanceof LineTitleMember) {
							LineTitle l = findTimeReferenceWithHighestPriority(((LineTitleMember) m).getMember());
							if (l != null)
								timeRef = l;
						}
					}
					for (Member<?> m : parent.getRowsHeader().getMembersAt(row)) {
						if (m instanceof LineTitleMember) {
							LineTitle l = findTimeReferenceWithHighestPriority(((LineTitleMember) m).getMember());
							if (l != null)
								timeRef = l;
						}
					}
					if (parent.pd == null)
						parent.pd = new PeriodDimensionDuration(parent.getInstancePaneDataProvider());
					PeriodMember pm;
					int pType = 0;
					HandleDateStep.InstantMode im = HandleDateStep.InstantMode.ANY;

					// START and END both take the date range shifted by the offset in days, with
					// BOP and EOP mode respectively; a missing offset counts as 0. Without any
					// time reference the EOP period at offset 0 is used.
					if (timeRef != null) {
						Integer offSet = timeRef.getOffset();
						if (offSet == null)
							offSet = 0;
						switch (timeRef.getInstant()) {
						case START:
							pType = 1;
							im = HandleDateStep.InstantMode.BOP;
							pm = getPeriodMember(offSet + 0);
							leafNodes.add(pm);
							break;
						case END:
							pType = 2;
							im = HandleDateStep.InstantMode.EOP;
							pm = getPeriodMember(offSet + 0);
							leafNodes.add(pm);
							break;
						default:
							break;
						}
					} else {
						pType = 2;
						im = HandleDateStep.InstantMode.EOP;
						pm = getPeriodMember(0);
						leafNodes.add(pm);
					}

					theInstantMode.put(raC, im);
					InstantModeMember imm;
					Dimension<String> dmm = new VirtualDimension(Dimension.instantModeDimension, "Instant Mode");
					// The instant mode member is part of the members used to look up the fact.
					leafNodes.add(imm = new InstantModeMember(im, dmm));

					XBRLFactItem existingCell = parent.ie.findFact(leafNodes);

					leafNodes.add(imm);

					if (itemAtMainConcept instanceof XBRLItem) {
						RowKey rowKey = existingCell == null ? null : new RowKey(existingCell.getContext());
						if (existingCell == null) {
							// Dimensions are validated only when no fact exists, so an existing
							// fact is always shown.
							DimensionsPreValidator validator = new DimensionsPreValidator(parent.dp);
							if (!validator.isValidCombination(itemAtMainConcept.getQName(), leafNodes)) {
								if (log.isTraceEnabled()) {
									log.trace("FormView: Row=" + row + " Col=" + column + " DimInvalid:"
											+ validator.getValidationLog());
								}
								return new XBRLFactUse("Invalid dimension:\n" + validator.getValidationLog());
							}
						}
						InstancePaneDataProvider db = parent.getInstancePaneDataProvider();
						XBRLFactsList cachedInstanceRootNode = existingCell != null
								? existingCell.getParentXBRLFactsList()
								: db.getXBRLInstance().getInstanceRootNode();
						FactUseItem chosenFactUse = new FactUseItem(cachedInstanceRootNode,
								(XBRLItem) itemAtMainConcept, pType, 0, false, rowKey);

						// Auto-calculated items are read-only while auto-sum is on.
						isEditable.put(raC,
								!AutoSumAction.checkAppAutoSum() || !XBRLConceptCellRenderer.isAutoCalculableItem((XBRLItem) itemAtMainConcept));

						return new XBRLFactUse(existingCell, row, column,
								(AutoSumAction.checkAppAutoSum()
										&& XBRLConceptCellRenderer.isAutoCalculableItem((XBRLItem) itemAtMainConcept))
										|| (tbManager != null && tbManager.isValueTarget(
												parent.getRowsHeader().transformUIRowToTblRow(row),
												parent.getColumnsHeader().transformUIColumnToTblColumn(column), parent.getZLevelValue())),
								(lockedUnlocked == null
										|| !lockedUnlocked.equals(new RowAndCol(row, column))),
								chosenFactUse, parent.getInstanceDocumentPane(), parent.dp,
								db.getColorProvider(), null, company, parent.ie, parent.getInstanceDocumentPane().getDateStep(),
								cachedInstanceRootNode, leafNodes);
					} else
						return null;
				}
			} catch (TimeLimitExceededException e) {
				// retry the repaint once the DTS has finished loading
				if (bAddRefireLater) {
					DTSContainer dts = parent.getDTSContainer();
					if (dts == null)
						return null;
					// Only the first overrun schedules a retry; the runnable sets the flag back
					// and repaints, which computes the cells again.
					bAddRefireLater = false;

					final Runnable r = new Runnable() {
						public void run() {
							bAddRefireLater = true;
							parent.getJTableData().repaint();
						}
					};

					DTSContainer.Status status = dts.getStatus();
					if (status == DTSContainer.Status.LOADED || status == DTSContainer.Status.ERROR) {
						SwingUtilities.invokeLater(r);
					} else {
						// The listener removes itself once the DTS reaches a loaded or error
						// status.
						dts.addPropertyChangeListener("STATUS_CHANGED", new PropertyChangeListener() {

							@Override
							public void propertyChange(PropertyChangeEvent evt) {
								DTSContainer.Status status = dts.getStatus();
								if (status == DTSContainer.Status.LOADED || status == DTSContainer.Status.ERROR) {
									dts.removePropertyChangeListener("STATUS_CHANGED", this);
									SwingUtilities.invokeLater(r);
								}
							}
						});
					}
				}
			}

			return null;
		}

		/**
		 * Collapses all z-axis titles to one member per dimension through recursiveCollect, the
		 * later one winning.
		 */
		private Collection<? extends Member<?>> collectToLeafNodesDistinctDimensionsAndValuePairs(
				Collection<? extends Member<?>> zAxis) {
			Map<QName, Member<?>> leafNodes = new HashMap<>();
			for (Member<?> z : zAxis) {
				parent.recursiveCollect(z, leafNodes);
			}
			return leafNodes.values();
		}

		/**
		 * Builds a column period from the start picker's date shifted by offsetDays, with the date
		 * step that best fits the start and end dates, also shifted; for example, an offset of 1
		 * moves both dates one day later. The member uses the panel's current period dimension pd.
		 */
		private PeriodMember getPeriodMember(int offsetDays) {
			GregorianCalendar startDate = TimeUtils.normalizeTimeZone(new GregorianCalendar());
			startDate.setTimeInMillis(0);
			startDate.setTime(parent.getDStart().getDate());
			startDate.add(Calendar.DATE, offsetDays);
			GregorianCalendar endDate = TimeUtils.normalizeTimeZone(new GregorianCalendar());
			endDate.setTimeInMillis(0);
			endDate.setTime(parent.getDEnd().getDate());
			endDate.add(Calendar.DATE, offsetDays);
			ColumnPeriod cp = new ColumnPeriod(parent.getInstancePaneDataProvider(), startDate,
					ColumnPeriod.getBestFitDateStepOfTwoDates(startDate, endDate));
			PeriodMember pm = new PeriodMember(cp, parent.pd);
			return pm;
		}

		/**
		 * Searches subtitles before the title itself, so the deepest title with a time reference
		 * is returned; null when no title in the subtree has one.
		 */
		private LineTitle findTimeReferenceWithHighestPriority(LineTitle lineTitle) {
			for (LineTitle sub : lineTitle.getSubTitles()) {
				LineTitle res = findTimeReferenceWithHighestPriority(sub);
				if (res != null)
					return res;
			}
			if (!lineTitle.hasTimeReference())
				return null;
			return lineTitle;
		}

		/**
		 * Merges mList into leafNodes by dimension, later members replacing earlier ones. A
		 * LineTitleMember contributes each dimension/value pair of its title as an explicit
		 * member, and a pair with a null value removes that dimension. When passBy is null, a map
		 * is built from leafNodes and leafNodes is rewritten from it at the end, in the map's
		 * order; a caller-supplied map is updated without touching leafNodes.
		 */
		private void addLeafNodesResolvePriorities(List<Member<?>> leafNodes, Collection<? extends Member<?>> mList,
				Map<Dimension<?>, Member<?>> passBy) {
			boolean isOriginal = false;
			if (passBy == null) {
				passBy = new HashMap<Dimension<?>, Member<?>>();
				for (Member<?> me : leafNodes) {
					passBy.put(me.getDimension(), me);
				}
				isOriginal = true;
			}

			for (Member<?> me : mList) {
				if (me instanceof LineTitleMember) {
					for (DimensionAndValuePair dp : ((LineTitleMember) me).getMember().getvDimsAndValues()) {
						Dimension<?> d = new EDimension((DimensionalInstanceExplorer) parent.ie, dp.getDimension());
						if (dp.getValue() != null)
							passBy.put(d, new MemberQName(dp.getValue(), d));
						else
							passBy.remove(d);
					}
				} else
					passBy.put(me.getDimension(), me);
			}
			if (isOriginal) {
				leafNodes.clear();
				leafNodes.addAll(passBy.values());
			}
		}

        /**
         * Manage a cell update.
         */
        @Override 
        public void setValueAt(Object aValue, int row, int column) {
                        
            // The edited cell is remembered for focus handling, and any unlocked cell is locked
            // again.
            lastSetCol=column;
            lastSetRow=row;
            lockedUnlocked=null;
                        
            // not attached to a panel
            if (parent==null) return;
            
            // no DTS loaded: clear and return
            DTSContainer dts=parent.getDimensionsPaneDataProvider().getDTS();
            // Without a DTS the model is cleared and the edit dropped.
            if (dts==null) {
                clear();
                return;
            }
            
            if ((aValue instanceof XBRLFactItem) && !((XBRLFactItem)aValue).isBlank()) {
                // update of the fact value
                InstanceExplorer.sendEvent(new InstanceExplorerEvent(parent.ie, 200, (XBRLFactItem)aValue, null, null));
            }
            else if (aValue==null || ((aValue instanceof XBRLFactItem) && ((XBRLFactItem)aValue).isBlank())) {
                // A null value removes nothing; a blank fact is removed from its list, and the
                // removal event is sent only when the list held it.
                if (aValue!=null) {
                    XBRLFactsList factsList = ((XBRLFactItem)aValue).getParentXBRLFactsList();
                    if (factsList!=null) {
                        if (factsList.remove((XBRLFactItem)aValue)) {
                            // removal of the fact
                            InstanceExplorer.sendEvent(new InstanceExplorerEvent(parent.ie, 201, (XBRLFactItem)aValue, null, factsList));
                        }
                    }
                }
            }
            else if (aValue instanceof QName || aValue instanceof XMLFragmentMember) {
                // Dimension edits apply only to an open-table row that has exactly one row key
                // member and to a column that has exactly one open line title member.
                Collection aRow = parent.getRowsHeader().getMembersAt(row);
                if (aRow.size()==1) {
                    Member firstMember = (Member)aRow.iterator().next();
                    if (firstMember instanceof OpenTableRowKeyMember) {
                        OpenTableRowKeyMember openTableRowKey = (OpenTableRowKeyMember)firstMember;
                        Collection aCol = parent.getColumnsHeader().getMembersAt(column);
                        if (aCol.size()==1) {
                            Member firstColumnMember = (Member)aCol.iterator().next();
                            if (firstColumnMember instanceof LineTitleMember) {
                                LineTitleMember ltMember = ((LineTitleMember)firstColumnMember);
                                LineTitle lineTitle = ltMember.getMember();
                                if (lineTitle.isOpen()) {
                                    DimensionAndValueListWithKey key = lineTitle.getvDimAndValuesWithKeys();
                                    // The row key is rebuilt with the new value so a clash with
                                    // another existing row is found before any fact changes; on a
                                    // clash a warning is shown and nothing changes.
                                    Map htClone = new HashMap<>(((OpenTableRowKeyMember)firstMember).getHashTable());
                                    boolean dimensionFound=false;
                                    // check if the dimension is one of the row keys
                                    for (DimensionAndValueListWithKey aKey : parent.openTableKeyExplorer.getKeys()) {
                                        if (aKey.getDimension().equals(key.getDimension())) {
                                            dimensionFound=true;
                                            htClone.remove(aKey.getDimension());
                                            switch (key.getdType()) {
                                                case EXPLICIT:
                                                    htClone.put(key.getDimension(), aValue);
                                                    break;
                                                case TYPED:
                                                    htClone.put(key.getDimension(), ((XMLFragmentMember)aValue).getMember());
                                                    break;
                                            }
                                        }
                                    }
                                    if (dimensionFound) {
                                        // check for any duplicates
                                        OpenTableRowKeyMember newRowKey = new OpenTableRowKeyMember(htClone);
                                        if (!newRowKey.equals(openTableRowKey)) {
                                            List hmFacts = parent.openTableKeyExplorer.getRowFactValues(newRowKey);
                                            if (hmFacts!=null && !hmFacts.isEmpty()) {
                                                 JOptionPane.showMessageDialog(parent, "A change in that value will generate a duplicate row key.", "Duplicate row key", JOptionPane.WARNING_MESSAGE);
                                                 return;
                                            }
                                        }
                                    }
                                    // Each fact of the row that already has this dimension gets a
                                    // new value fragment, written to the segment or scenario the
                                    // fact used for it, and an event announces the changed
                                    // context.
                                    List rowFacts = parent.openTableKeyExplorer.getRowFactValues(openTableRowKey);
                                    for (XBRLFactItem af : (List<XBRLFactItem>)rowFacts) {
                                        try {
                                            FContext cxt = null;
                                            XDTFact xdtFact = new XDTFact(af, parent.dp.getXDTProc(), false);
                                            if (xdtFact.getDimensionValue(key.getDimension())!=null) {
                                                XMLFragment newExplicitFragment = null;
                                                int prefCont = xdtFact.getDimensionPreferredContainer(key.getDimension());
                                                switch (key.getdType()) {
                                                    case EXPLICIT:
                                                        newExplicitFragment = XDTProcessor.getExplicitDimFragment(dts, key.getDimension(), ((QName)aValue));
                                                        break;
                                                    case TYPED:
                                                        newExplicitFragment = XDTProcessor.getTypedDimFragment(dts, key.getDimension(), ((XMLFragmentMember)aValue).getMember());
                                                        break;
                                                }
                                                cxt = new FContext(af.getElementDefinition(), af.getContext());
                                                cxt.setDimension(key.getDimension(), newExplicitFragment, prefCont);
                                                cxt.getXBRLContext(prefCont);
                                                XBRLContext tContext = af.getContext();
                                                switch (prefCont) {
                                                    case 3: // segment
                                                        tContext.getEntity().setSegment((XBRLSegment)cxt.getXBRLContext(3));
                                                        break;
                                                    case 4: // scenario
                                                        tContext.setScenario((XBRLScenario)cxt.getXBRLContext(4));
                                                        break;
                                                }
                                                // update of the fact context
                                                InstanceExplorer.sendEvent(new InstanceExplorerEvent(parent.ie, 400, af, null, tContext));                                                    
                                                fireTableRowsUpdated(lastSetRow, lastSetRow); // try to keep the active cell active
                                            }
                                        }
                                        catch (LicenseVerificationException e) {
                                        }
                                    }
                                    // A row with no facts keeps a non-key dimension's value in the
                                    // row key's extra dimensions until facts exist.
                                    if (rowFacts.isEmpty() && !dimensionFound) {
                                        // Add a dimension value
                                        switch (key.getdType()) {
                                            case EXPLICIT:
                                                openTableRowKey.getExtraDimensions().put(key.getDimension(), aValue);
                                                break;
                                            case TYPED:
                                                openTableRowKey.getExtraDimensions().put(key.getDimension(), ((XMLFragmentMember)aValue).getMember());
                                                break;
                                        }
                                        fireTableRowsUpdated(lastSetRow, lastSetRow); // try to keep the active cell active
                                    }                                        
                                }                                
                            }                            
                        }
                    }
                }
            }            
            
            // The cell's cached value is dropped after every edit so the next paint recomputes it.
            cacheCellValues.remove(new RowAndCol(row, column));
        }
            
        // Return the name of the primary item of a point.
        private QName explorePrimaryItemOnLineTitle(LineTitle lt) {
            
            // Walks up parents until a title defines a primary item; the Table root is neither a
            // LineTitle nor a LineTitleMember, so the search ends there with null.
            QName primaryItem=lt.getPrimaryItem();
            if (primaryItem!=null) return primaryItem;
            
            TreeMember p=lt.getParent();
            if (p instanceof LineTitleMember) {
                primaryItem=explorePrimaryItemOnLineTitle(((LineTitleMember)p).getMember());
                if (primaryItem!=null) return primaryItem;
            }
            else if (p instanceof LineTitle) {
                primaryItem=explorePrimaryItemOnLineTitle((LineTitle)p);
                if (primaryItem!=null) return primaryItem;
            }
            
            return null;
            
        }
        
        /**
         * Checks whether the current cell is editable.
         * 
         * @param   aRow
         *          The current row (base 0).
         * @param   aCol
         *          The current column (base 0).
         *          
         * @return  <em>True</em> if the cell is editable.
         */
        @Override
        public boolean isCellEditable(int aRow, int aCol) {
            
            // In an open table without a layout, the Add Row row is editable only in column 0 and
            // the Delete Row column always.
            if (!tb.isTableLayout() && tb.isOpen()) {
                // the last row is just for adding new rows to the table, so all of the enabled
                // cells should be available to allow generate an input.
                if (aRow==getRowCount()-1) return aCol==0; 
                if (aCol==getColumnCount()-1) return true;
            }
            
            // Editability is known only once the value has been computed, so an unknown cell is
            // computed first; the table manager can still veto an editable cell.
            RowAndCol rc = new RowAndCol(aRow, aCol);
            Boolean b = isEditable.get(rc);
            if (b==null) {
                getValueAt(aRow, aCol);
                b = isEditable.get(rc);
            }
            
            if (b!=null && b) {
                Boolean b1 = tbManager == null ? false : tbManager.isDisabled(parent.getRowsHeader().transformUIRowToTblRow(aRow), parent.getColumnsHeader().transformUIColumnToTblColumn(aCol), parent.getZLevelValue());
                if (b1!=null && b1) b=false; // disabled by the table manager
            }

            return b==null ? false : b;
        }
        
        /**
         * Returns the table currently set in the panel.
         * 
         * @return  The table currently set in the panel.
         */
        public Table getTable() {
            return tb;
        }
        
        /**
         * Sets the table in the panel.
         * 
         * @param   xt
         *          The table.
         * 
         */
        public void setTable(Table xt) {
            // Selection events raised while headers and z selectors are rebuilt are not treated as
            // user changes.
            parent.storeDimensionPositionsEnabled++;
            try {
                // Clearing ends any running manager and empties the cell caches before the new
                // table is set.
                clear();
                tb=xt;
                if (xt!=null && xt.isOpen()) {
                    if (parent.openTableKeyExplorer==null) {
                        parent.openTableKeyExplorer = new OpenTableInstanceExplorer(parent);
                    }
                    parent.openTableKeyExplorer.setTable(xt);
                }
                else {
                    parent.openTableKeyExplorer=null;
                }
                parent.getRowsHeader().setDomain(tb==null ? null : tb.getYAxis());
                parent.getColumnsHeader().setDomain(tb==null ? null : tb.getXAxis(), false);
                if (parent.isTableLayout()) {
                    ((CardLayout)parent.getZAxisCardPanel().getLayout()).show(parent.getZAxisCardPanel(), "newFlexZAxis");
                }
                else {
                    ((CardLayout)parent.getZAxisCardPanel().getLayout()).show(parent.getZAxisCardPanel(), "oldDateAndCompanyOnly");
                }
                // The combined z selector is built only when the table has a z axis.
                parent.setTableZAxis(tb==null ? false : !tb.getZAxis().isEmpty());
                fireTableStructureChanged();
                // The manager starts only for layout tables, and only when the panel was created
                // with processTableAction.
                if (parent.processTableAction && tb!=null && tb.isTableLayout()) {
                    fireTableInit(); // init the table manager
                }
            }
            finally {
                parent.storeDimensionPositionsEnabled--;
            }
        }
        
        /**
         * Returns the column class.
         * 
         * <p>Normally, the column class of a column should be the same for all
         *    the elements of a column and it should be a standard object. For our
         *    table, instead, it could be that the user sets different methods of
         *    visualization for different cells in the same column. We decide to
         *    let the class out of the ordinary: this will permit to the different
         *    views to use the most appropriate visualization for what it is shown
         *    in a cell.
         * 
         * @return  The editor class of an open dimension column, otherwise XBRLFactUse;
         *          null if no table is set.
         */
        @Override
        public Class<?> getColumnClass(int columnIndex) {
            if (tb==null) return null;
            
            // Closed tables always use XBRLFactUse; in open tables an open column's editor class
            // depends on the dimension type.
            if (!tb.isOpen()) return XBRLFactUse.class;
            
            Collection columnMembers = parent.getColumnsHeader().getMembersAt(columnIndex);
            for (Object columnMember : columnMembers){
                if (columnMember instanceof LineTitleMember) {
                    LineTitle columnTitle = ((LineTitleMember)columnMember).getMember();
                    if (columnTitle.isOpen()) {
                        DimensionAndValueListWithKey keyAndDimension = columnTitle.getvDimAndValuesWithKeys();
                        if (keyAndDimension != null) {
                            switch (keyAndDimension.getdType()) {
                                case EXPLICIT:
                                    return OpenExplicitDimensionEditor.class;
                                case TYPED:
                                    return OpenTypedDimensionEditor.class;
                            }
                        }
                    }
                }
            }
            return XBRLFactUse.class;
        }
        
        /**
         * Clear the table model.
         */
        public void clear() {
            // The manager's action is ended before it is dropped.
            if (tbManager!=null) {
                tbManager.endTableAction();
                tbManager=null;
            }
            clearZDependants();
            TableColumnModel tcm = parent.getJTableData().getColumnModel();
            if (tcm instanceof DimJTableColumnModel) {
                ((DimJTableColumnModel)tcm).clear();
            }
        }
        
        /**
         * Clears the internal table model. Call this method if any of the cells of the table model have
         * been affected by a change in the z-axis value or in the set of facts.
         * The method clears the cached results.
         */
        public void clearZDependants() {
            isEditable.clear();
            theInstantMode.clear();
            isDimensionallyValid.clear();
            cacheCellValues.clear();
            computingKeys.clear();
            // The grabber is stopped so no worker keeps computing cells for the old state.
            if (dataGrabber!=null) {
                dataGrabber.terminate();
                dataGrabber=null;
            }
            resetLastCellSet();
        }
        
        /**
         * Return the Tool Tip Text installed on a cell.
         * 
         * @param   row The row of the cell (UI world)
         * @param   col The column of the cell (UI world)
         * 
         * @return  null if there is no tool tip text set for the cell or the string
         *          to show in the table.
         */
        public String getToolTipTextAt(int row, int col) {
            // Tooltips come only from layout tables and data rows, as the comments of the cell at
            // table coordinates.
            if (tb==null || !tb.isTableLayout()) return null;
            if (!parent.getRowsHeader().isTableDataRow(row)) return null; // not a data row
            return tb.getTableLayout().getCellAt(parent.getRowsHeader().transformUIRowToTblRow(row),parent.getColumnsHeader().transformUIColumnToTblColumn(col)).getCellComments();
        }
        
        /**
         * @return  -1 if the set has never been initialized, the last row set
         */
        @Override
        public int getLastSetRow() {
            return lastSetRow;
        }
        
        /**
         * @return  -1 if the set has never been initialized, the last column set
         */
        @Override
        public int getLastSetCol() {
            return lastSetCol;
        }
        
        /**
         * Resets the last cell set.
         */
        @Override
        public void resetLastCellSet() {
            lastSetRow=-1;
            lastSetCol=-1;
        }

        /**
         * Set the "Lock/Unlock" flag.
         * 
         * @param row
         * @param col
         */
        @Override
        public void setLockUnlock(int row, int col) {
            // Only one cell is unlocked at a time; setValueAt relocks it by clearing the flag.
            lockedUnlocked = new RowAndCol(row,col);
            cacheCellValues.remove(lockedUnlocked); // remove the cached value if any
            fireTableCellUpdated(row, col); // redraw
        }

        /**
         * Reset the "Lock/Unlock" flag.
         * 
         * @param row
         * @param col
         */
        @Override
        public void resetLock(int row, int col) {
            lockedUnlocked = null;
            cacheCellValues.remove(new RowAndCol(row,col)); // remove the cached value if any
            fireTableCellUpdated(row, col); // redraw
        }
        
        /**
         * Removes from the cache values the cache value associated with (row,col)
         * @param row
         * @param col 
         */
        void resetCache(int row, int col) {
            cacheCellValues.remove(new RowAndCol(row,col));
        }            

        /**
         * Create a fact
         * 
         * @param row
         * @param col
         * @param newValue the value
         * 
         * @return the created fact
         * 
         * @throws com.elbeno.xbrl.om.rstable.RSTableActionException
         */
        public XBRLFactItem createFactAt(int row, int col, XdmValue newValue) throws RSTableActionException {

            // row and col arrive in table coordinates and are converted to UI coordinates to read
            // the cell. Empty cells are rejected unless their reason is Disabled cell; an existing
            // item fact gets the new value only if it differs, and a tuple raises an error;
            // otherwise the cell's editor creates a fact, sets the value and adds it, and the
            // cell's fact use takes it.
            RowAndCol RAC = new RowAndCol(parent.getRowsHeader().transformTblRowToUIRow(row), parent.getColumnsHeader().transformTblColumnToUIColumn(col));            
            XBRLFactItem retVal=null;
            
            Object cell = getValueAt(RAC.getRow(), RAC.getCol());
            if (cell instanceof XBRLFactUse) {
                XBRLFactUse xfu = (XBRLFactUse)cell;
                if (xfu.isEmpty() && !"Disabled cell".equals(xfu.getEmptyReason()))
                    throw new RSTableActionException("Trying to create a fact in the cell '" + new RowAndCol(row-1, col-1) + "' that is: " + xfu.getEmptyReason());
                
                XBRLFact f = xfu.getFact();
                if (f!=null) {
                    if (f instanceof XBRLFactItem) {
                        XBRLFactItem fi = (XBRLFactItem)f;
                        if (!XMLFragment.s_equal2(fi.getValue().getUnderlyingValue(), newValue.getUnderlyingValue())) 
                            fi.setValue(newValue);
                    }
                    else
                        throw new RSTableActionException("Trying to create or modify a tuple fact in the cell '" + new RowAndCol(row-1, col-1) + "' don't really know how to continue!");
                }
                else {
                    TableCellEditor cellEditor = parent.getJTableData().getCellEditorResolver().getCellEditor(RAC.getRow(), RAC.getCol(), xfu);
                    if (cellEditor instanceof ICreateFacts) {
                        retVal = ((ICreateFacts)cellEditor).createFact(xfu);
                        retVal.setValue(newValue);
                        ((ICreateFacts)cellEditor).addFact(retVal);
                        ((XBRLFactUse)cell).setFact(retVal);
                    }
                }                
            }
            
            return retVal;
        }
        
        /**
         * Delete a fact
         * 
         * @param row
         * @param col
         * 
         * @return true if a fact has been deleted
         * 
         * @throws com.elbeno.xbrl.om.rstable.RSTableActionException
         */
        public boolean deleteFactAt(int row, int col) throws RSTableActionException {

            // The cell is read in UI coordinates; when it holds a fact, the editor deletes it if
            // it is a facts creator, and the fact use loses the fact in any case. Returns true
            // whenever a fact was present.
            RowAndCol RAC = new RowAndCol(parent.getRowsHeader().transformTblRowToUIRow(row), parent.getColumnsHeader().transformTblColumnToUIColumn(col));
            
            boolean factDeleted=false;
            
            Object cell = getValueAt(RAC.getRow(), RAC.getCol());
            if (cell instanceof XBRLFactUse) {
                XBRLFactUse xfu = (XBRLFactUse)cell;
                if (!xfu.isEmpty()) {

                    XBRLFact f = xfu.getFact();
                    if (f!=null) {
                        factDeleted=true;
                        TableCellEditor cellEditor = parent.getJTableData().getCellEditorResolver().getCellEditor(RAC.getRow(), RAC.getCol(), xfu);
                        if (cellEditor instanceof ICreateFacts) {
                            ((ICreateFacts)cellEditor).delFact(f);
                        }
                        ((XBRLFactUse)cell).setFact(null);
                    }
                }                
            }
            
            return factDeleted;
        }
        
        /** 
         * Remove the cache value in order to force a re-computation
         * @param row
         * @param col
         */
        public void disableFactAt(int row, int col) {
            RowAndCol RAC = new RowAndCol(parent.getRowsHeader().transformTblRowToUIRow(row), parent.getColumnsHeader().transformTblColumnToUIColumn(col));
            cacheCellValues.remove(RAC);  // turn off and force disabled cell recalculation
        }
        
        /**
         * Remove the cache value in order to force a re-computation
         * @param row
         * @param col
         */
        public void enableFactAt(int row, int col) {
            RowAndCol RAC = new RowAndCol(parent.getRowsHeader().transformTblRowToUIRow(row), parent.getColumnsHeader().transformTblColumnToUIColumn(col));            
            cacheCellValues.remove(RAC);
        }
        
        /**
         * Notifies the update of a cell given in table coordinates.
         * @param row
         * @param col
         */
        public void fireFormTableCellUpdated(int row, int col) {
            fireTableCellUpdated(parent.getRowsHeader().transformTblRowToUIRow(row), parent.getColumnsHeader().transformTblColumnToUIColumn(col));
        }
        
        /**
         * Notifies a data change; on the "init" event the report is validated in automatic validation mode.
         */
        public void fireTableDataChangedOnEvent(String event, int firstEditedRow, int firstTableRow, int lastTableRow){
            
            // On the init event, and only in automatic validation mode, the report is validated
            // before the repaint.
            if ("init".equals(event)) {
                // when processing rows for the first time, validate the report
                // in automatic validation mode
                InstancePaneDataProvider dp = parent.getInstancePaneDataProvider();
                HasXBRLValidation hv = (dp instanceof HasXBRLValidation) ? (HasXBRLValidation)dp : null;
                if (hv!=null && hv.isAutomaticValidationMode()) {
                    hv.validateXBRL();
                }
            }
            
            fireTableDataChanged();
            
        }
        
        /**
         * Init the table manager
         */
        public void fireTableInit() {
            // Any previous manager's action is ended first; a new manager is made only when
            // enabled and a table is set, and problems from its first pass go to the pane's error
            // display.
            if (tbManager!=null) tbManager.endTableAction();
            if (!parent.bEnableTableManager) return;
            if (tb==null) return;
            tbManager = new RSTableManager(this, tb.getTableLayout(), parent.getInstancePaneDataProvider().getXBRLInstance(), parent.getInstancePaneDataProvider().getEditorSource(), parent);
            XBRLValidationReport report = tbManager.initTableAction();
            if (!report.isEmpty()) {
                InstancePaneDataProvider dp = parent.getInstancePaneDataProvider();
                if (dp instanceof HasErrorsHandler) {
                    ((HasErrorsHandler)dp).showErrors(report);
                }
            }
        }

        /**
         * Visits every cell of the current size and matches the fact by element name against the
         * item of each cached fact use.
         */
        public void removeChachedValues(XBRLFact f) {
            int r = this.getRowCount();
            int c = this.getColumnCount();
            final List<RowAndCol> toBeRemoved = new LinkedList<>();
            for (int i=0; i<r; i++) {
                for (int j=0; j<c; j++) {
                    cacheCellValues.computeIfPresent(new RowAndCol(i, j), (RowAndCol rac, Object cv) -> {
                        if (cv instanceof XBRLFactUse) {
                            FactUse u = ((XBRLFactUse)cv).getUse();
                            if (u!=null) {
                                XMLElementDefinition item = u.getItem();
                                if (item!=null) {
                                    if (f.getNodeName().equals(item.getQName())) {
                                        toBeRemoved.add(rac);
                                    }
                                }
                            }
                        }
                        return null;
                    });
                }
            }
            for (RowAndCol RAC : toBeRemoved) {
                cacheCellValues.remove(RAC);
            }
        }
        /**
         * Runs cell computations on two daemon pools: pool A precomputes every cell when a grab
         * starts, pool B runs the jobs posted by getValueAt. Pool A tasks call getValueAt and wait
         * for B jobs, so the two pools are kept apart. A watcher thread tears everything down once
         * all submitted futures are done, and the next grab or post builds new pools.
         */
        private static class DataGrabber
        {
            private ExecutorService executorA = null;
            private ExecutorService executorB = null;

            private final List<Future<?>> futures = new LinkedList<Future<?>>();
            private ThreadGroup     tg      = null;

            int     nThreads;
            boolean hookInstalled = false;

            DataGrabber()
            {
                int nProcessors = Runtime.getRuntime().availableProcessors();
                // One thread per processor, at least one. Example: 4 processors give pool A 3
                // threads and pool B 4.
                nThreads = Math.min(nProcessors > 1 ? nProcessors : 1, Integer.MAX_VALUE);
            }

            private void initialize()
            {
                synchronized (this) {
                    // Threads of both pools belong to one group so terminate can interrupt and
                    // destroy them together.
                    tg = new ThreadGroup("RS-XBRL-Table-Thread-Group");
                    tg.setMaxPriority(Thread.MAX_PRIORITY);
                    // a fixed thread pool needs at least one thread
                    executorA = Executors.newFixedThreadPool(Math.max(1, nThreads - 1), new ThreadFactory()
                    {
                        private int thCount = 1;
    
                        @Override
                        public Thread newThread(Runnable r)
                        {
                            Thread th = new Thread(tg, r, "RS-Table-value-A-accelerator-" + thCount);
                            thCount++;
                            th.setDaemon(true);
                            th.setPriority(Thread.MAX_PRIORITY);
                            return th;
                        }
                    });
    
                    executorB = Executors.newFixedThreadPool(nThreads, new ThreadFactory()
                    {
                        private int thCount = 1;
    
                        @Override
                        public Thread newThread(Runnable r)
                        {
                            Thread th = new Thread(tg, r, "RS-Table-value-B-accelerator-" + thCount);
                            thCount++;
                            th.setDaemon(true);
                            th.setPriority(Thread.MAX_PRIORITY);
                            return th;
                        }
                    });
                }
            }

            /**
             * Run on a background daemon thread by installHook(). It polls until every future is
             * done, or until terminate() has already run, and then calls terminate(), which clears
             * all state so the next grab or postJob builds new pools.
             */
            private Runnable checkEnd = () -> {
                synchronized (DataGrabber.this) {
                    // Loops until every future is done or terminate has already run elsewhere.
                    boolean terminated = isTerminated();
                    while (!terminated) {
                        terminated = true; 
                        for (Iterator<Future<?>> it = futures.iterator(); it.hasNext(); ) {
                            Future<?> future = it.next();
                            terminated &= future.isDone();
                            if (!terminated) {
                                break;
                            }
                        }
                        try {
                            // wait releases this object's monitor, so grab and postJob can add
                            // futures between polls and the loop then waits for them too.
                            DataGrabber.this.wait(100);
                        }
                        catch (InterruptedException e) {
                            // ignore
                        }
                    }
                    terminate();
                }
            };

            public void terminate()
            {
                // shutdownNow interrupts running tasks; each pool then gets up to 500 ms to stop,
                // and the thread group is destroyed only if neither wait was interrupted and no
                // thread remains. The fields are reset in every case, so isTerminated reports true
                // and the next use starts over.
                synchronized (this) {
                    if (executorA != null) {
                        executorA.shutdownNow();
                    }

                    if (executorB != null) {
                        executorB.shutdownNow();
                    }

                    boolean allOK = true;
                    if (tg != null) {
                        allOK = !tg.isDestroyed();
                        if (allOK) {
                            tg.interrupt();
                        }
                        if (executorA != null) {
                            try {
                                executorA.awaitTermination(500, TimeUnit.MILLISECONDS);
                            }
                            catch (InterruptedException e) {
                                allOK = false;
                            }
                        }
                        if (executorB != null) {
                            try {
                                executorB.awaitTermination(500, TimeUnit.MILLISECONDS);
                            }
                            catch (InterruptedException e) {
                                allOK = false;
                            }
                        }
                        if (allOK) {
                            try {
                                tg.destroy();
                            }
                            catch (IllegalThreadStateException e) {
                                // some threads are still running => no destroy
                            }
                        }
                    }

                    executorA = null;
                    executorB = null;
                    tg = null;
                    hookInstalled = false;
                    futures.clear();
                }
            }

            /**
             * True when either pool is missing, which is the state after construction and after
             * terminate.
             */
            private boolean isTerminated()
            {
                synchronized (this) {
                    return executorA == null || executorB == null;
                }
            }

            /**
             * Submits one precompute task per cell of the model's current size, row by row; each
             * calls getValueAt, which fills the cache. Example: a 10 by 5 model queues 50 tasks.
             */
            public void grab(final FormTableDataModel form)
            {
                synchronized (this) {
                    if (isTerminated()) {
                        initialize();
                    }
                    int lr = form.getRowCount();
                    int lc = form.getColumnCount();
                    for (int row = 0; row < lr; row++) {
                        final int theRow = row;
    
                        for (int c = 0; c < lc; c++) {
                            // protect loop values
                            final int theCol = c;
                            futures.add(executorA.submit(new Callable<Void>()
                            {
                                @Override
                                public Void call() throws Exception
                                {
                                    form.getValueAt(theRow, theCol);
                                    return null;
                                }
                            }));
                        }
                    }

                    installHook();
                }
            }

            /**
             * Starts the watcher at most once per pool generation, and only when there is work to
             * watch.
             */
            private void installHook()
            {
                synchronized (this) {
                    if (!hookInstalled && !futures.isEmpty()) {
                        hookInstalled = true;
                        Thread th = new Thread(checkEnd, "RS-Table-value-end-check");
                        th.setDaemon(true);
                        th.start();
                    }
                }
            }

            public <T> void postJob(Callable<T> job)
            {
                synchronized (this) {
                    if (isTerminated()) {
                        initialize();
                    }
                    // The job goes to pool B, separate from the precompute tasks in pool A.
                    futures.add(executorB.submit(job));
                    installHook();
                }
            }
        }
	}

    // Groups the instance's item facts into open-table rows. Key dimensions come from open line
    // titles flagged as keys on all three axes; each fact with a value for every key dimension
    // lands in the row whose key is that value map, and facts missing any key are left out. Rows
    // added by the user without facts are kept in privilegeRows and re-added as empty rows on each
    // rebuild until a fact for them appears.
    static class OpenTableInstanceExplorer
    {
        private FormViewPanel form;
        private List<DimensionAndValueListWithKey> keys = new LinkedList<DimensionAndValueListWithKey>();
        private Map<OpenTableRowKeyMember, List<XBRLFactItem>> values = new HashMap<OpenTableRowKeyMember, List<XBRLFactItem>>();
        private List<LineTitle> openColumns = new LinkedList<LineTitle>();
        private List<OpenTableRowKeyMember> privilegeRows = new LinkedList<>();

        OpenTableInstanceExplorer(FormViewPanel form)
        {
            this.form = form;
        }

        public List<? extends Member<?>> getRowNumbers()
        {
            LinkedList<OpenTableRowKeyMember> rowNumbers = new LinkedList<OpenTableRowKeyMember>(values.keySet());
            // Row keys are sorted by their natural order before being returned.
            Collections.sort(rowNumbers);
            return rowNumbers;
        }

        public List<DimensionAndValueListWithKey> getKeys()
        {
            return keys;
        }

        /**
         * Null for a row key not in the table.
         */
        public List<XBRLFactItem> getRowFactValues(OpenTableRowKeyMember rowNumber)
        {
            return values.get(rowNumber);
        }

        /**
         * @return the openColumns
         */
        public List<LineTitle> getOpenColumns()
        {
            return openColumns;
        }

        public void setTable(Table table)
        {
            // reset
            keys.clear();
            values.clear();
            openColumns.clear();

            // The row key counter is reset before any row key of this table is built.
            OpenTableRowKeyMember.resetCounter();

            for (Member<?> member : table.getXAxis()) {
                if (member instanceof LineTitleMember) {
                    LineTitleMember ltm = (LineTitleMember) member;
                    processLtForKeys(ltm.getMember());
                }
            }

            for (Member<?> member : table.getYAxis()) {
                if (member instanceof LineTitleMember) {
                    LineTitleMember ltm = (LineTitleMember) member;
                    processLtForKeys(ltm.getMember());
                }
            }

            for (Member<?> member : table.getZAxis()) {
                if (member instanceof LineTitleMember) {
                    LineTitleMember ltm = (LineTitleMember) member;
                    processLtForKeys(ltm.getMember());
                }
            }

            for (Iterator<?> it = form.getInstancePaneDataProvider().getXBRLInstance().getInstanceRootNode().iterator(); it.hasNext();) {
                XBRLFact xf = (XBRLFact) it.next();
                if (xf instanceof XBRLFactItem) {
                    XBRLFactItem xfi = (XBRLFactItem) xf;

                    XDTProcessor proc = (XDTProcessor) xfi.getContainer().getProcessor("XBRLDimensions");
                    XDTFact xdtf = new XDTFact(xfi, proc, false);
                    Map<QName, Object> dimValues = new HashMap<QName, Object>();
                    boolean nullKey = false;
                    for (DimensionAndValueListWithKey key : keys) {
                        Object dimValue = xdtf.getDimensionValue(key.getDimension());
                        if (dimValue != null) {
                            switch (key.getdType()) {
                                case TYPED:
                                    // A typed value is reduced to the first element of its
                                    // fragment before it enters the row key.
                                    dimValue = ((XMLFragment) dimValue).getNthElement(0);
                                    dimValues.put(key.getDimension(), dimValue);
                                    break;
                                case EXPLICIT:
                                    dimValues.put(key.getDimension(), dimValue);
                                    break;
                                default:
                            }
                        }
                        else {
                            nullKey = true;
                            break;
                        }
                    }

                    if (!nullKey) {
                        OpenTableRowKeyMember row = new OpenTableRowKeyMember(dimValues);
                        List<XBRLFactItem> vFact = values.get(row);
                        if (vFact == null) {
                            vFact = new LinkedList<XBRLFactItem>();
                            values.put(row, vFact);
                        }
                        vFact.add(xfi);
                        // A row that now has facts is no longer kept as a user-added row.
                        privilegeRows.remove(row);
                    }
                }
            }

            // User-added rows without facts are put back as empty rows.
            for (OpenTableRowKeyMember priRow : privilegeRows) {
                values.put(priRow, new LinkedList<>());
            }
        }

        /**
         * Returns the value of dim from the first fact of the row that has one: a QName as is, a
         * fragment reduced to its first element; null for an unknown row or when no fact has it.
         */
        public Object getDimensionValue(OpenTableRowKeyMember row, QName dim)
        {
            List<XBRLFactItem> vFact = values.get(row);
            if (vFact == null) {
                return null;
            }

            for (XBRLFactItem xfi : vFact) {
                XDTProcessor proc = (XDTProcessor) xfi.getContainer().getProcessor("XBRLDimensions");
                XDTFact xdtf = new XDTFact(xfi, proc, false);
                Object dimValue = xdtf.getDimensionValue(dim);
                if (dimValue instanceof QName) {
                    return dimValue;
                }
                if (dimValue instanceof XMLFragment) {
                    return ((XMLFragment) dimValue).getNthElement(0);
                }
            }

            return null;
        }

        /**
         * Collects open titles depth-first; all open titles with dimension data become open
         * columns, and only those flagged as keys become row keys.
         */
        private void processLtForKeys(LineTitle lt)
        {
            if (lt.isOpen()) {
                DimensionAndValueListWithKey vdv = lt.getvDimAndValuesWithKeys();
                if (vdv != null) {
                    if (vdv.isKey()) {
                        keys.add(vdv);
                    }
                    openColumns.add(lt);
                }
            }

            for (LineTitle lti : lt.getSubTitles()) {
                processLtForKeys(lti);
            }
        }

        /**
         * A new key gets an empty fact list and is remembered so setTable keeps it; adding an
         * existing key only stops treating it as user-added.
         */
        public void addRow(OpenTableRowKeyMember row)
        {
            List<XBRLFactItem> li = values.get(row);
            if (li == null) {
                values.put(row, new LinkedList<XBRLFactItem>());
                privilegeRows.add(row);
            }
            else {
                privilegeRows.remove(row);
            }
        }
    }

    // Holds a form's three axes as lists of LineTitle roots, built from a table definition's
    // breakdowns, from a computed layout, or from table-axis relationships of a resource; the last
    // also reads hidden cells from unreportable-combination relationships. The axis getters wrap
    // each root in a new LineTitleMember on every call. The table is its own parent, so upward
    // walks stop at it.
    public static class Table implements TreeMember
    {
        private XBRLTableLayout  tableLayout  = null;
        List<LineTitle> vXAxis       = new LinkedList<LineTitle>();
        List<LineTitle> vYAxis       = new LinkedList<LineTitle>();
        List<LineTitle> vZAxis       = new LinkedList<LineTitle>();
        List<FormCell>  hiddenCells  = new LinkedList<FormCell>();

        /**
         * For the first breakdown on an axis, each tree node becomes a root; for a later one,
         * every node is chained under the leaves of the existing titles, which are marked as
         * titles. Position is left for parent-first order and right otherwise.
         */
        public Table(XBRLTable xbrlTable)
        {
            for (Axis tableAxis : (Iterable<Axis>) (Iterable) GeneralIterable.asIterator(xbrlTable.getAxis())) {
                for (XBRLBreakdownUse xbu : (Iterable<XBRLBreakdownUse>) (Iterable) GeneralIterable.asIterator(xbrlTable.getBreakdowns(tableAxis))) {
                    switch (xbu.getAxis()) {
                        case x:
                            processMembers(vXAxis, xbu, xbu.getBreakdown().getParentChildOrder());
                            break;
                        case y:
                            processMembers(vYAxis, xbu, xbu.getBreakdown().getParentChildOrder());
                            break;
                        case z:
                            processMembers(vZAxis, xbu, xbu.getBreakdown().getParentChildOrder());
                            break;
                        default:
                    }
                }
            }
        }

        /**
         * Axes named by the layout are filled from its header roots; x and y are filled even when
         * the layout does not name them, so each gets at least a blank header, while z is filled
         * only when named.
         */
        public Table(final XBRLTableLayout tableLayout)
        {
            this.tableLayout = tableLayout;

            boolean autoX = true;
            boolean autoY = true;
            for (Axis axis : (Iterable<Axis>) (Iterable) GeneralIterable.asIterator(tableLayout.getAxis())) {
                switch (axis) {
                    case x:
                        autoX = false;
                        processTableLayoutMembers(vXAxis, tableLayout.getTableHeadersRoots(axis), false);
                        break;
                    case y:
                        autoY = false;
                        processTableLayoutMembers(vYAxis, tableLayout.getTableHeadersRoots(axis), true);
                        break;
                    case z:
                        processTableLayoutMembers(vZAxis, tableLayout.getTableHeadersRoots(axis), true);
                        break;
                    default:
                }
            }

            if (autoX) {
                processTableLayoutMembers(vXAxis, tableLayout.getTableHeadersRoots(Axis.x), false);
            }
            if (autoY) {
                processTableLayoutMembers(vYAxis, tableLayout.getTableHeadersRoots(Axis.y), true);
            }
        }

        /**
         * Walks table-axis relationships in FormOrderComparator order and adds one title per
         * relationship to the axis named by its axisType attribute; a position of right is stored
         * as null, and relationships without axisType are skipped.
         */
        public Table(XBRLResource tableRoot, DTSBase relDts)
        {
            XBRLArcroleType tableAxisArcrole;
            try {
                tableAxisArcrole = (XBRLArcroleType) tableRoot.getContainer().getArcroleType("http://www.eurofiling.info/arcrole/2010/table-axis").get(0);
            }
            catch (IndexOutOfBoundsException e) {
                tableAxisArcrole = null;
            }
            for (XBRLRelationship axisRel : (Collection<XBRLRelationship>) (Collection) tableRoot.getFromRelationships(tableAxisArcrole, relDts, FormViewPanel.FormOrderComparator)) {
                XBRLAttribute attr = axisRel.getAttribute(FormViewPanel.position);
                String position = null;
                if (attr != null) {
                    position = attr.getStringValue();
                    if ("right".equals(position)) {
                        position = null;
                    }
                }
                attr = axisRel.getAttribute(axisType);
                if (attr != null) {
                    String axis = attr.getStringValue();
                    if ("xAxis".equals(axis)) {
                        processMembers(vXAxis, axisRel.getTo(), relDts, position);
                    }
                    else if ("yAxis".equals(axis)) {
                        processMembers(vYAxis, axisRel.getTo(), relDts, position);
                    }
                    else if ("zAxis".equals(axis)) {
                        processMembers(vZAxis, axisRel.getTo(), relDts, position);
                    }
                }
            }

            XBRLArcroleType ucArcrole;
            try {
                ucArcrole = (XBRLArcroleType) tableRoot.getContainer().getArcroleType("http://www.xbrl4.org/arcrole/2011/unreportable-combination").get(0);
            }
            catch (IndexOutOfBoundsException e) {
                ucArcrole = null;
            }
            for (XBRLRelationship ucRel : (Collection<XBRLRelationship>) (Collection) tableRoot.getFromRelationships(ucArcrole, relDts, FormViewPanel.FormOrderComparator)) {
                XMLFragment member = ucRel.getTo();
                if (member instanceof XBRLResource) {
                    try {
                        // A resource that cannot form a cell is logged and skipped; the other
                        // hidden cells are kept.
                        FormCell ruc = new FormCell(this, (XBRLResource) member);
                        hiddenCells.add(ruc);
                    }
                    catch (FormCellException e) {
                        log.error(e);
                    }
                }
            }
        }

        private void processMembers(final List<LineTitle> vAxis, XBRLBreakdownUse xbu, final HasParentChildAttribute.ParentChildEnum parentChild)
        {
            // Emptiness is checked once per breakdown, so all nodes of the first breakdown become
            // roots rather than chaining under each other.
            boolean axisIsEmpty = vAxis.size() == 0;
            for (XBRLDefinitionNodeUse xdnuChild : (Iterable<XBRLDefinitionNodeUse>) (Iterable) GeneralIterable.asIterator(xbu.getBreakdown().getBreakdownTree())) {
                LineTitle lt = new LineTitle(this, xdnuChild.getDefinitionNode(), null);
                lt.setPosition(parentChild == HasParentChildAttribute.ParentChildEnum.PARENT_FIRST ? "left" : "right");
                if (axisIsEmpty) {
                    vAxis.add(lt);
                    continue;
                }
                for (LineTitle ltParent : vAxis) {
                    ltParent.setIsTitle(true);
                    chainDimensions(ltParent, lt);
                }
            }
        }

        private void processMembers(final List<LineTitle> vAxis, XMLFragment member, DTSBase relDts, String position)
        {
            LineTitle lt = new LineTitle(this, member, relDts);
            lt.setPosition(position);
            vAxis.add(lt);
        }

        /**
         * Open headers that are currently closed are skipped; if no header remains, one blank
         * header is added so the axis is never empty.
         */
        private void processTableLayoutMembers(List<LineTitle> vAxis, Collection<CellHeader> vHeaders, boolean isTitle)
        {
            XBRLStructuralTable st = tableLayout.getStructuralTable();
            boolean blankCellHeader = true;
            for (CellHeader header : vHeaders) {
                if (header instanceof OpenCellHeader) {
                    OpenCellHeader och = (OpenCellHeader) header;
                    if (och.asClosed()) {
                        continue;
                    }
                }
                blankCellHeader = false;
                vAxis.add(new LineTitle(header, isTitle, st));
            }

            if (blankCellHeader) {
                vAxis.add(new LineTitle(CellHeader.blankCellHeader, isTitle, st));
            }

        }

        @Override
        public TreeMember getParent()
        {
            // root node
            return this;
        }

        public Collection<? extends Member<?>> getXAxis()
        {
            return getAxis(vXAxis);
        }

        public Collection<? extends Member<?>> getYAxis()
        {
            return getAxis(vYAxis);
        }

        public Collection<? extends Member<?>> getZAxis()
        {
            return getAxis(vZAxis);
        }

        /**
         * A null or empty list gives an empty collection; otherwise a new list of fresh member
         * wrappers.
         */
        private Collection<? extends Member<?>> getAxis(List<LineTitle> vAxis)
        {
            if (vAxis != null && vAxis.isEmpty() == false) {
                List<LineTitleMember> vRet = new LinkedList<LineTitleMember>();
                for (LineTitle lt : vAxis) {
                    vRet.add(new LineTitleMember(lt));
                }
                return vRet;
            }

            return EmptyCollection.newInstance();
        }

        /**
         * Appends lt under every leaf of the subtree, so one LineTitle object is shared by all
         * those leaves.
         */
        private void chainDimensions(final LineTitle ltParent, LineTitle lt)
        {
            if (ltParent.isLast()) {
                ltParent.getSubTitles().add(lt);
            }
            else {
                for (LineTitle ltChild : ltParent.getSubTitles()) {
                    chainDimensions(ltChild, lt);
                }
            }
        }

        /**
         * True when any root title on any axis reports itself open.
         */
        public boolean isOpen()
        {
            if (vXAxis != null) {
                for (LineTitle lt : vXAxis) {
                    if (lt.isOpen()) {
                        return true;
                    }
                }
            }

            if (vYAxis != null) {
                for (LineTitle lt : vYAxis) {
                    if (lt.isOpen()) {
                        return true;
                    }
                }
            }

            if (vZAxis != null) {
                for (LineTitle lt : vZAxis) {
                    if (lt.isOpen()) {
                        return true;
                    }
                }
            }

            return false;
        }

        public boolean isTableLayout()
        {
            return tableLayout != null;
        }

        public XBRLTableLayout getTableLayout()
        {
            return tableLayout;
        }

        /**
         * Clears hidden cells and all titles, resets a layout's table definition and drops the
         * layout, after which isTableLayout returns false.
         */
        public void clear()
        {
            hiddenCells.clear();
            for (LineTitle lt : vXAxis) {
                lt.clear();
            }
            vXAxis.clear();
            for (LineTitle lt : vYAxis) {
                lt.clear();
            }
            vYAxis.clear();
            for (LineTitle lt : vZAxis) {
                lt.clear();
            }
            vZAxis.clear();
            if (tableLayout != null) {
                tableLayout.getStructuralTable().getTableDefinition().resetTable();
            }
            tableLayout = null;
        }
    }

}

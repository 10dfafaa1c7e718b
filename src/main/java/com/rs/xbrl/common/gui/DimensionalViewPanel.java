/*
 * Builds and keeps the dimensional table view of one report role. rebuild runs a
 * DimensionalInstanceExplorer while collecting is on, gathers the announced dimensions, periods
 * and companies, and adds period and entity dimensions. layoutView then puts a DimensionPanelExt
 * for each dimension on the X, Y or Z axis panel, following the per-role positions kept in
 * ViewPanelDatabase. The headers get the member combinations of their axes. DimFactsTableModel
 * asks getCell for each cell, which finds the fact of the row, column and Z selections, or an
 * editable empty cell. Dragging panels stores new positions and lays the view out again; fact
 * changes only refresh the cells.
 */
package com.rs.xbrl.common.gui;

import com.elbeno.xbrl.dts.ColumnPeriod;
import com.elbeno.xbrl.dts.CompanyKey;
import com.elbeno.xbrl.dts.DefaultUnitProviderInterface;
import com.elbeno.xbrl.dts.Dimension;
import com.elbeno.xbrl.dts.DimensionCartesianProducts;
import com.elbeno.xbrl.dts.DimensionalInstanceExplorer;
import com.elbeno.xbrl.dts.FactUseItem;
import com.elbeno.xbrl.dts.HandleDateStep;
import com.elbeno.xbrl.dts.IdentifierDimension;
import com.elbeno.xbrl.dts.IdentifierMember;
import com.elbeno.xbrl.dts.InstanceExplorerEvent;
import com.elbeno.xbrl.dts.InstanceExplorerListener;
import com.elbeno.xbrl.dts.Member;
import com.elbeno.xbrl.dts.MemberVisibilityEvent;
import com.elbeno.xbrl.dts.MemberVisibilityListener;
import com.elbeno.xbrl.dts.MemberVisibilityService;
import com.elbeno.xbrl.dts.NullMember;
import com.elbeno.xbrl.dts.PDimension;
import com.elbeno.xbrl.dts.PMember;
import com.elbeno.xbrl.dts.PeriodDimensionDuration;
import com.elbeno.xbrl.dts.PeriodMember;
import com.elbeno.xbrl.dts.RowKey;
import com.elbeno.xbrl.dts.ValidCombinationsFilter;
import com.elbeno.xbrl.dts.XDimension;
import com.elbeno.xbrl.gui.basic.AppContext;
import com.elbeno.xbrl.gui.interfaces.HasDateOptions;
import com.elbeno.xbrl.gui.interfaces.HasErrorsHandler;
import com.elbeno.xbrl.gui.interfaces.HasXBRLValidation;
import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.instance.PCUEqual;
import com.elbeno.xbrl.om.instance.XBRLContext;
import com.elbeno.xbrl.om.instance.XBRLFact;
import com.elbeno.xbrl.om.instance.XBRLFactItem;
import com.elbeno.xbrl.om.instance.XBRLFactNumeric;
import com.elbeno.xbrl.om.instance.XBRLFactsList;
import com.elbeno.xbrl.om.instance.XBRLInstance;
import com.elbeno.xbrl.om.instance.XBRLPeriod;
import com.elbeno.xbrl.om.instance.XBRLUnit;
import com.elbeno.xbrl.om.taxonomy.XBRLItem;
import com.elbeno.xbrl.om.taxonomy.XBRLRoleType;
import com.elbeno.xbrl.om.taxonomy.XMLElementDefinition;
import com.elbeno.xbrl.tools.excel.ExcelSheetPoint;
import com.elbeno.xbrl.uitools.CellRendererResolver;
import com.elbeno.xbrl.uitools.DatabaseDocumentExplorer;
import com.elbeno.xbrl.util.workbooks.SheetPointException;
import com.rs.lic.LicenseVerificationException;
import com.rs.xbrl.common.gui.export.DlgRequestExportMethod;
import com.rs.xbrl.common.gui.export.ExcelExportable;
import com.rs.xbrl.common.gui.export.ExcelExporter;
import com.rs.xbrl.common.gui.export.ExcelReusableComponents;
import com.rs.xbrl.common.gui.export.HTMLExportable;
import com.rs.xbrl.common.gui.export.HTMLExporter;
import com.rs.xbrl.common.gui.export.HasPreferredModeAndDimensionAxisResolver;
import com.rs.xbrl.common.gui.export.IXBRLExporter;
import com.rs.xbrl.common.gui.export.MapperDataCollector;
import com.rs.xbrl.common.gui.export.html.HTMLExportDoc;
import com.rs.xbrl.common.gui.export.html.HTMLIXBRLExportTableView;
import com.rs.xbrl.common.gui.export.ixbrl.IXBRLExportDoc;
import com.rs.xbrl.instance.ICreateFacts;
import com.rs.xbrl.instance.XBRLConceptCellEditor;
import com.rs.xbrl.instance.XBRLConceptCellRenderer;
import com.rs.xbrl.instance.XBRLFactUse;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.URI;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableModel;
import javax.swing.table.TableCellRenderer;
import javax.xml.namespace.QName;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * The dimensional view of a report. The dimensions of the role selected (its concepts, the
 * periods, the entity and the XDT dimensions of its hypercubes, as the dimensional instance
 * explorer announces them) are placed on three axes, each shown as a row of dimension panels:
 * the columns (X), the rows (Y) and the Z axis, where each dimension has a combo box that selects
 * one member. The row and column headers ({@link JDimRows}, {@link JDimColumns}) show the
 * cartesian product of the visible members of the dimensions of their axis, and each cell shows
 * the fact of the members of its row, its column and those selected on the Z axis. The user drags
 * a dimension panel to another axis or place (kept per role, see
 * {@link HasPreferredModeAndDimensionAxisResolver}) and hides members with the button of its
 * panel (kept per role in the {@link ViewPanelDatabase}).
 */
public class DimensionalViewPanel extends CommonDimViewPanel implements SupportsXBRLReportEdition, TablePanel,
		HasDimensionsPaneDataProvider, HasPreferredModeAndDimensionAxisResolver, InstanceExplorerListener,
		MemberVisibilityListener {

	private static final long serialVersionUID = 1L;

	/** The key prefix of the preferred positions that older versions kept in the application properties. */
	public static final String PREFERRED_POSITION_PROPERTY_PREFIX = "DimensionPreferredPosition:";

	/**
	 * The key prefix for the primary item chosen in each role, kept in the same settings store as
	 * the positions; the role URI follows the prefix.
	 */
	private static final String PRIMARY_ITEM_KEY = "primaryItem|";

	/** What a dragged dimension panel carries: the name of its dimension. */
	static final DataFlavor DIMENSION_FLAVOR;

	static {
		// The flavor is a JVM-local reference to a QName, so a drag carries only the dimension
		// name, within this JVM. If the constructor threw, the flavor would stay null.
		DataFlavor f = null;
		try {
			f = new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType + ";class=javax.xml.namespace.QName");
		} catch (ClassNotFoundException e) {
		}
		DIMENSION_FLAVOR = f;
	}

	/** Updates the view when the facts of the report change, and lays it out again when a period panel adds a period. */
	public class PropertyChangeListenerLocal implements PropertyChangeListener {
		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			// Both branches are deferred with invokeLater, so the view changes on the event thread
			// after the notifying code has returned. A FORM_UPDATE_REQUIRED from a dimension panel
			// means a new member, so the whole view is rebuilt through updateTable. Any other
			// event, such as the instance container's fact add, delete and modify events, only
			// refreshes the cell data.
			SwingUtilities.invokeLater(DimensionPanel.FORM_UPDATE_REQUIRED.equals(evt.getPropertyName())
					? DimensionalViewPanel.this::updateTable : DimensionalViewPanel.this::updateFacts);
		}
	}

	/**
	 * The cells of the view: a row per row of the row headers, a column per column of the column
	 * headers (one of each when the axis has no dimension).
	 */
	public static class DimFactsTableModel extends AbstractTableModel {

		private static final long serialVersionUID = 1L;

		private final DimensionalViewPanel parent;

		public DimFactsTableModel(DimensionalViewPanel parent) {
			this.parent = parent;
		}

		/** True when an item of the period type can take a value in the column. */
		public static boolean isItemEditable(XBRLItem item, ColumnPeriod column, HandleDateStep.InstantMode mode) {
			// Returns false without an item or a column. Duration items fit only duration columns.
			// Instant items fit instant columns, or any column when the instant mode is BOP or
			// EOP. Items of any other period type fit every column.
			if (item == null || column == null)
				return false;
			if (item.getPeriodType() == XBRLItem.PeriodType.DURATION)
				return column.isDuration();
			if (item.getPeriodType() == XBRLItem.PeriodType.INSTANT)
				return column.isInstant() || mode == HandleDateStep.InstantMode.BOP
						|| mode == HandleDateStep.InstantMode.EOP;
			return true;
		}

		public DimensionalViewPanel getParent() {
			return parent;
		}

		/** Shows the cells again for the members selected on the Z axis. */
		public void update() {
			fireTableDataChanged();
		}

		@Override
		public int getRowCount() {
			// Until layoutView has placed at least one dimension, the table has no rows or columns
			// at all.
			if (!parent.isLaidOut())
				return 0;
			// An axis with no dimensions still yields one row or column, so a view with every
			// dimension on Z shows a single cell.
			return parent.axisDimensions(Y_AXIS).isEmpty() ? 1 : parent.getRowsHeader().getRowCount();
		}

		@Override
		public int getColumnCount() {
			if (!parent.isLaidOut())
				return 0;
			return parent.axisDimensions(X_AXIS).isEmpty() ? 1 : parent.getColumnsHeader().getColumnCount();
		}

		@Override
		public String getColumnName(int column) {
			return parent.getColumnsHeader().getTextAtColumn(column);
		}

		@Override
		public Object getValueAt(int row, int column) {
			// Cells are computed on demand from the headers and the Z selections; the model stores
			// nothing.
			return parent.getCell(row, column);
		}

		/** In an editable pane, a cell takes a value when its concept is an item that its period suits. */
		@Override
		public boolean isCellEditable(int row, int column) {
			// editableItem returns null unless the pane is editable, so the whole table is
			// read-only in a read-only pane.
			return parent.editableItem(parent.getMembersAt(row, column)) != null;
		}
	}

	/** The moves of dimension panels: dragged from an axis and dropped on an axis. */
	private class AxisTransferHandler extends TransferHandler {
		private static final long serialVersionUID = 1L;

		@Override
		public int getSourceActions(JComponent c) {
			// Only MOVE: a dimension leaves its old place and is never copied.
			return MOVE;
		}

		@Override
		protected Transferable createTransferable(JComponent c) {
			// Only dimension panels can be dragged; from any other component no drag starts.
			if (!(c instanceof DimensionPanel))
				return null;
			// Only the QName travels; importData looks the dimension up again by name in this
			// view.
			final QName name = ((DimensionPanel) c).getDimension(true).getName();
			return new Transferable() {
				@Override
				public DataFlavor[] getTransferDataFlavors() {
					return new DataFlavor[] { DIMENSION_FLAVOR };
				}

				@Override
				public boolean isDataFlavorSupported(DataFlavor flavor) {
					return DIMENSION_FLAVOR.equals(flavor);
				}

				@Override
				public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
					if (!isDataFlavorSupported(flavor))
						throw new UnsupportedFlavorException(flavor);
					return name;
				}
			};
		}

		/** A dimension can go to any axis; while it is dragged, the panel it would go before is marked. */
		@Override
		public boolean canImport(TransferSupport support) {
			// Refuses when the component is not inside an axis panel or the data is not a
			// dimension.
			Container axis = axisFor(support);
			if (axis == null || !support.isDataFlavorSupported(DIMENSION_FLAVOR))
				return false;
			// canImport runs again and again while the drag moves. Each time it marks only the
			// panel at the computed drop index and clears all the others, so an index past the
			// last panel marks none.
			if (support.isDrop()) {
				int index = dropIndex(axis, dropPoint(support, axis));
				int i = 0;
				for (Component c : axis.getComponents())
					if (c instanceof DimensionPanelExt)
						((DimensionPanelExt) c).getDropLocationPanel().setShowDropIndication(i++ == index);
			}
			return true;
		}

		/** A dimension dropped on an axis goes before the panel nearest to the drop point; pasted, after the others. */
		@Override
		public boolean importData(TransferSupport support) {
			// Checked again here, which also refreshes the drop marks.
			if (!canImport(support))
				return false;
			QName name;
			try {
				name = (QName) support.getTransferable().getTransferData(DIMENSION_FLAVOR);
			} catch (UnsupportedFlavorException | java.io.IOException e) {
				return false;
			}
			Container axis = axisFor(support);
			// A paste, unlike a drop, has no point, so it passes MAX_VALUE, which moveDimension
			// clamps to the end of the axis.
			int index = support.isDrop() ? dropIndex(axis, dropPoint(support, axis)) : Integer.MAX_VALUE;
			moveDimension(name, axisOf(axis), index);
			return true;
		}

		/** The axis panel dropped on: the component of the drop, or the axis of the dimension panel dropped on. */
		private Container axisFor(TransferSupport support) {
			// Walks up the parents from the drop component, so a drop on a dimension panel inside
			// an axis finds that axis; outside any axis the walk ends at null.
			for (Container c = (Container) support.getComponent(); c != null; c = c.getParent())
				if (DimensionalViewPanel.this.axisOf(c) != 0)
					return c;
			return null;
		}

		private Point dropPoint(TransferSupport support, Container axis) {
			// The drop point is in the coordinates of the component dropped on. Converting it to
			// the axis makes it comparable with the panels' bounds in dropIndex.
			return SwingUtilities.convertPoint(support.getComponent(), support.getDropLocation().getDropPoint(), axis);
		}

		@Override
		protected void exportDone(JComponent source, Transferable data, int action) {
			// After any drag, whether it succeeded or not, every drop mark is cleared.
			for (DimensionPanelExt p : panels.values())
				p.getDropLocationPanel().setShowDropIndication(false);
		}
	}

	private final transient InstanceDocumentPane pane;
	private final transient DimensionsPaneDataProvider dimensionsProvider;
	private final transient HasUnitConverter unitConverter;
	private final transient DefaultUnitProviderInterface defaultUnitProvider;
	private final transient HasDateOptions dateOptions;
	private transient XBRLInstance instance = null;
	private transient XBRLRoleType role = null;
	private transient CompanyKey selectedCompany = null;
	private transient DimensionalInstanceExplorer explorer = null;
	/** The dimensions of the role, as the explorer announced them, the concepts first. */
	private final transient List<Dimension<?>> dimensions = new ArrayList<>();
	/** The panel of each dimension. */
	private final transient Map<Dimension<?>, DimensionPanelExt> panels = new LinkedHashMap<>();
	/**
	 * True only while rebuild runs the explorer; instanceEvent ignores events outside that window.
	 */
	private transient boolean collecting = false;
	/**
	 * True while layoutView creates panels. isUserSelecting then reports false, so the combo
	 * selections made while panels are built are not taken as the user's.
	 */
	private transient boolean building = false;
	/**
	 * True when the last layout had at least one dimension; otherwise the model reports no cells
	 * and getCell returns null.
	 */
	private boolean laidOut = false;
	private final DimFactsTableModel model = new DimFactsTableModel(this);
	private final transient AxisTransferHandler transferHandler = new AxisTransferHandler();
	private final JPanel xAxis = new JPanel();
	private final JPanel yAxis = new JPanel();
	private final JPanel zAxis = new JPanel();
	private DimJTable table = null;
	private JDimRows rowsHeader = null;
	private JDimColumns columnsHeader = null;
	/**
	 * A nesting counter: each disableGUIUpdates adds one and each enableGUIUpdates takes one away.
	 * While it is above zero, setInstance and showRole skip rebuilding, updateFacts does nothing
	 * and getCell returns null.
	 */
	private int guiUpdatesDisabled = 0;
	private boolean disableNewDimensions = false;
	private final transient PropertyChangeListenerLocal factsListener = new PropertyChangeListenerLocal();
	/**
	 * Dragging any dimension panel starts a MOVE export through the shared transfer handler.
	 */
	private final transient MouseMotionAdapter dragStarter = new MouseMotionAdapter() {
		@Override
		public void mouseDragged(MouseEvent e) {
			transferHandler.exportAsDrag((JComponent) e.getSource(), e, TransferHandler.MOVE);
		}
	};

	public DimensionalViewPanel(InstanceDocumentPane pane, InstancePaneDataProvider instancePaneDataProvider,
			DimensionsPaneDataProvider dimensionsProvider, HasUnitConverter unitConverter,
			DefaultUnitProviderInterface defaultUnitProvider, HasDateOptions dateOptions) {
		super(pane, instancePaneDataProvider);
		this.pane = pane;
		this.dimensionsProvider = dimensionsProvider;
		this.unitConverter = unitConverter;
		this.defaultUnitProvider = defaultUnitProvider;
		this.dateOptions = dateOptions;
		setLayout(new BorderLayout());
		// The axis rows are stacked top to bottom in the order Z, X, Y, each taking a third of the
		// height.
		JPanel axes = new JPanel(new GridLayout(3, 1));
		axes.add(prepareAxis(zAxis, Messages.getString("zAxisName")));
		axes.add(prepareAxis(xAxis, Messages.getString("DimensionalViewPanel.xAxis")));
		axes.add(prepareAxis(yAxis, Messages.getString("DimensionalViewPanel.yAxis")));
		add(axes, BorderLayout.NORTH);
		// getJTable runs first and also creates the column header, because the table's column
		// model needs the header for the column widths.
		JScrollPane scroll = new JScrollPane(getJTable());
		scroll.setColumnHeaderView(getColumnsHeader());
		// SIMPLE_SCROLL_MODE repaints the whole viewport on every scroll instead of copying
		// pixels, for both the custom column header and the custom row header.
		scroll.getColumnHeader().setScrollMode(JViewport.SIMPLE_SCROLL_MODE);
		scroll.setRowHeaderView(getRowsHeader());
		scroll.getRowHeader().setScrollMode(JViewport.SIMPLE_SCROLL_MODE);
		add(scroll, BorderLayout.CENTER);
		// The explorer and visibility services are static, so they notify this view of events from
		// every explorer; instanceEvent filters them by explorer.
		DimensionalInstanceExplorer.addInstanceExplorerListener(this);
		MemberVisibilityService.addMemberVisibilityListener(this);
	}

	private JPanel prepareAxis(JPanel axis, String title) {
		axis.setLayout(new FlowLayout(FlowLayout.LEFT, 2, 2));
		axis.setBorder(BorderFactory.createTitledBorder(title));
		// Every axis accepts dropped dimensions through the same handler.
		axis.setTransferHandler(transferHandler);
		return axis;
	}

	DimJTable getJTable() {
		// The table is created on the first call. The field is assigned before the column model
		// asks for the column header, whose width listener calls back into getJTable later.
		if (table == null) {
			table = new DimJTable(this) {
				private static final long serialVersionUID = 1L;
			};
			table.setModel(model);
			table.setColumnModel(new DimJTableColumnModel(getColumnsHeader(), getInstancePaneDataProvider()));
			// Auto-created columns mean that each fireTableStructureChanged rebuilds the columns
			// through DimJTableColumnModel.addColumn, which sizes them from the header.
			table.setAutoCreateColumnsFromModel(true);
			// With auto-resize off, the column widths stay equal to the header's and the table
			// scrolls sideways instead of squeezing.
			table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
			table.setCellSelectionEnabled(true);
			table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			table.setCellRendererResolver(new CellRendererResolver() {
				private final XBRLConceptCellRenderer renderer = new XBRLConceptCellRenderer(unitConverter, pane,
						DimensionalViewPanel.this);

				@Override
				public TableCellRenderer getCellRenderer(int row, int column, Object value) {
					// Only fact cells (XBRLFactUse) get the concept renderer; null cells fall back
					// to the table's default renderer.
					return value instanceof XBRLFactUse ? renderer : null;
				}

				@Override
				public void clear() {
				}
			});
			InstancePaneDataProvider p = getInstancePaneDataProvider();
			// Validation and error handling are passed on only when the data provider implements
			// those interfaces; otherwise they are null.
			table.setCellEditorResolver(new ConceptCellEditorResolver(table, p instanceof HasXBRLValidation ? (HasXBRLValidation) p : null,
					p instanceof HasErrorsHandler ? (HasErrorsHandler) p : null, pane, this, unitConverter, dateOptions));
			// The text of the fact of the cell selected goes to the application's large text view.
			table.getSelectionModel().addListSelectionListener(e -> showSelectedFact());
			// Both selection models are listened to because, with cell selection, moving to
			// another column of the same row changes only the column selection.
			table.getColumnModel().getSelectionModel().addListSelectionListener(e -> showSelectedFact());
		}
		return table;
	}

	private void showSelectedFact() {
		InstancePaneDataProvider p = getInstancePaneDataProvider();
		// Nothing happens when the provider has no large text field; no selection sends a null
		// fact.
		if (p != null && p.getLargeTextField() != null)
			p.getLargeTextField().setFact(getSelectedFact());
	}

	public JDimRows getRowsHeader() {
		if (rowsHeader == null) {
			rowsHeader = new JDimRows(getInstancePaneDataProvider());
			// The row header cells are as tall as the table rows, so the two stay aligned.
			rowsHeader.setCellHeight(getJTable().getRowHeight());
		}
		return rowsHeader;
	}

	public JDimColumns getColumnsHeader() {
		if (columnsHeader == null) {
			columnsHeader = new JDimColumns(getInstancePaneDataProvider());
			if (getInstancePaneDataProvider() != null)
				columnsHeader.setPrefColumnWidth(getInstancePaneDataProvider().getDefaultCellWidth());
			// When the user resizes a header column, the table's column widths follow it.
			columnsHeader.addPropertyChangeListener(JDimColumns.COLUMN_WIDTH_CHANGED_EVENT,
					evt -> columnsHeader.updateTableColumnModel(getJTable().getColumnModel()));
		}
		return columnsHeader;
	}

	/**
	 * Moves the preferred positions that older versions kept in the application properties to the
	 * view settings, and saves the properties when something moved.
	 */
	public static void migratePropertiesToDatabase(GuiApplication application) {
		Properties p = application.getProperties();
		boolean moved = false;
		// Iterates over a copy of the entries, because the loop removes keys from the Properties.
		for (Map.Entry<Object, Object> e : new HashSet<>(p.entrySet())) {
			String key = e.getKey().toString();
			if (key.startsWith(PREFERRED_POSITION_PROPERTY_PREFIX)) {
				// The rest of the key after the prefix becomes the settings key, and the value is
				// stored as text. For example, the property prefix+K with value V becomes position
				// V under key K.
				ViewPanelDatabase.getInstance().setDimensionPosition(key.substring(PREFERRED_POSITION_PROPERTY_PREFIX.length()),
						String.valueOf(e.getValue()));
				p.remove(key);
				moved = true;
			}
		}
		// The properties are saved only when at least one key moved.
		if (moved)
			application.saveProperties();
	}

	/** The text of a period: its date, or its start and end dates. */
	static String periodText(XBRLPeriod p) {
		// Empty for null. A forever period gives the localized word, an instant its raw date, and
		// a duration "start - end".
		if (p == null)
			return "";
		if (p.isForever())
			return Messages.getString("DimensionalViewPanel.forever");
		if (p.isInstant())
			return p.getRawDate(XBRLPeriod.INSTANT);
		return p.getRawDate(XBRLPeriod.START) + " - " + p.getRawDate(XBRLPeriod.END);
	}

	boolean isLaidOut() {
		return laidOut;
	}

	/** The axis (X_AXIS, Y_AXIS, Z_AXIS) of an axis panel; 0 for any other component. */
	private int axisOf(Component c) {
		// 0 marks a component that is not one of the three axis panels; axisFor depends on it to
		// keep walking up the parents.
		return c == xAxis ? X_AXIS : c == yAxis ? Y_AXIS : c == zAxis ? Z_AXIS : 0;
	}

	JPanel axisPanel(int axis) {
		// Any value other than X_AXIS or Y_AXIS, including 0, gives the Z axis panel.
		return axis == X_AXIS ? xAxis : axis == Y_AXIS ? yAxis : zAxis;
	}

	/** The dimensions on the axis, in their order. */
	List<Dimension<?>> axisDimensions(int axis) {
		List<Dimension<?>> l = new ArrayList<>();
		// The order comes from the components actually on the panel, and anything that is not a
		// DimensionPanelExt is skipped.
		for (Component c : axisPanel(axis).getComponents())
			if (c instanceof DimensionPanelExt)
				l.add(((DimensionPanelExt) c).getDimensionPanel().getDimension(true));
		return l;
	}

	/** The place on the axis before the panel whose middle is past the point. */
	private static int dropIndex(Container axis, Point p) {
		// Only dimension panels are counted. The first panel whose horizontal middle lies right of
		// the point, and whose bottom lies below the point, gives the index; past all of them, the
		// index is their count. For example, with panels at x 0–100 and 104–204, a point at x 120
		// passes the first panel (middle 50) and stops at the second (middle 154), giving index 1.
		int i = 0;
		for (Component c : axis.getComponents()) {
			if (!(c instanceof DimensionPanelExt))
				continue;
			if (p.x < c.getX() + c.getWidth() / 2 && p.y < c.getY() + c.getHeight())
				return i;
			i++;
		}
		return i;
	}

	private String roleURI() {
		return role == null ? null : role.getRoleAndArcroleURI();
	}

	/**
	 * Puts the dimension on the axis at the place (past the end: last), keeps the positions of the
	 * dimensions of all axes for the role and lays the view out again.
	 */
	void moveDimension(QName name, int axis, int index) {
		// A name that is not among this view's dimensions is ignored.
		Dimension<?> moved = getDimension(name);
		if (moved == null)
			return;
		Map<Integer, List<Dimension<?>>> layout = new LinkedHashMap<>();
		// The current order of all three axes is read with the moved dimension taken out, so it is
		// neither counted twice nor left on its old axis.
		for (int a : new int[] { Z_AXIS, X_AXIS, Y_AXIS }) {
			List<Dimension<?>> l = axisDimensions(a);
			l.remove(moved);
			layout.put(a, l);
		}
		List<Dimension<?>> target = layout.get(axis);
		// The index is clamped to 0..size. For example, MAX_VALUE on an axis holding two
		// dimensions inserts at 2, the end.
		target.add(Math.max(0, Math.min(index, target.size())), moved);
		// Every dimension on every axis gets its axis:index written for the role, not only the
		// moved one, so the stored order matches the new layout exactly.
		for (Map.Entry<Integer, List<Dimension<?>>> e : layout.entrySet())
			for (int i = 0; i < e.getValue().size(); i++)
				setPreferredDimensionPosition(roleURI(), null, e.getValue().get(i), e.getKey(), i);
		// layoutView builds the panels again from the positions just stored.
		layoutView();
	}

	/** Reads the dimensions of the role from the report again and lays the view out. */
	private void rebuild() {
		// Starts empty. With no instance, no role or the all-facts role, the view ends with no
		// dimensions and layoutView shows nothing.
		dimensions.clear();
		if (instance != null && role != null && !XBRLRoleTypeWrapper.ALL_FACTS_ROLE_URI.equals(roleURI())) {
			DimensionalInstanceExplorer ie = getInstanceExplorer();
			try {
				ie.setXDTProcessors(dimensionsProvider == null ? null : dimensionsProvider.getXDTProc(),
						dimensionsProvider == null ? null : dimensionsProvider.getXDTInfoset());
			} catch (LicenseVerificationException e) {
				// If license verification fails, the explorer runs without XDT processors instead
				// of aborting the rebuild.
				ie.setXDTProcessors(null, null);
			}
			ie.setTypedDimensionsDomainController(getInstancePaneDataProvider().getTypedDimensionsController());
			PeriodDimensionDuration periods = new PeriodDimensionDuration(getInstancePaneDataProvider());
			IdentifierDimension entities = new IdentifierDimension();
			// collecting is reset in finally, so an exception from the explorer cannot leave
			// instanceEvent accepting later events.
			collecting = true;
			try {
				// the companies and periods of the report's contexts, as the explorer reads them for the other views
				ie.setInstance(instance);
				ie.update();
			} finally {
				collecting = false;
			}
			// Periods and entities are added only when the explorer announced at least one
			// dimension, and each collected period or company becomes a member.
			if (!dimensions.isEmpty()) {
				for (ColumnPeriod c : collectedPeriods)
					periods.addMember(new PeriodMember(c, periods));
				for (CompanyKey k : collectedCompanies)
					entities.addMember(new IdentifierMember(k, entities));
				// They are inserted at positions 1 and 2, right after the first dimension, so the
				// list runs: first dimension, periods, entities, then the rest. The isEmpty check
				// above makes index 1 valid.
				dimensions.add(1, periods);
				dimensions.add(2, entities);
			}
		}
		// The collected lists are cleared on every path, so the next rebuild starts from nothing.
		collectedPeriods.clear();
		collectedCompanies.clear();
		layoutView();
	}

	private final transient List<ColumnPeriod> collectedPeriods = new ArrayList<>();
	private final transient List<CompanyKey> collectedCompanies = new ArrayList<>();

	/** Collects what the explorer announces while the view reads the report and asks for the role's dimensions. */
	@Override
	public void instanceEvent(InstanceExplorerEvent event) {
		// Only events from this view's own explorer during rebuild count; the explorers of other
		// views notify the same static listener list.
		if (!collecting || event.getInstanceExplorer() != explorer)
			return;
		Object o = event.getObject();
		// Each event code keeps its object only when it has the type the case checks for (a
		// Dimension, a CompanyKey or a ColumnPeriod), and only once, in the order first announced.
		// Other codes, other types and repeats are ignored.
		switch (event.getEvent()) {
		case 500:
			if (o instanceof Dimension && !dimensions.contains(o))
				dimensions.add((Dimension<?>) o);
			break;
		case 300:
			if (o instanceof CompanyKey && !collectedCompanies.contains(o))
				collectedCompanies.add((CompanyKey) o);
			break;
		case 100:
			if (o instanceof ColumnPeriod && !collectedPeriods.contains(o))
				collectedPeriods.add((ColumnPeriod) o);
			break;
		default:
			break;
		}
	}

	/** Keeps the members hidden or shown with the panels' buttons, for the role shown. */
	@Override
	public void visibilityEvent(MemberVisibilityEvent event) {
		// The visibility is stored only while a role is shown and the member's dimension has a
		// panel here, so events about the dimensions of other views are not saved under this role.
		if (roleURI() != null && panels.keySet().contains(event.getMember().getDimension()))
			ViewPanelDatabase.getInstance().setDimensionMemberVisibilityInRole(roleURI(), event.getMember(),
					event.getState() == MemberVisibilityEvent.VisibilityState.VISIBLE);
	}

	/** The axis the user keeps for the dimension in the role: concepts on the rows, periods on the columns, the others on the Z axis by default. */
	private int preferredAxis(Dimension<?> d) {
		// A stored position wins. Without one, the name-based default of
		// getPreferredDimensionPositionAndMember is discarded and the class decides: PDimension
		// goes to the rows, PeriodDimensionDuration to the columns, everything else to Z.
		int axis = getPreferredDimensionPositionAndMember(roleURI(), null, d).position;
		if (ViewPanelDatabase.getInstance().getDimensionPosition(positionKey(roleURI(), null, d)) != null)
			return axis;
		if (d instanceof PDimension)
			return Y_AXIS;
		if (d instanceof PeriodDimensionDuration)
			return X_AXIS;
		return Z_AXIS;
	}

	/** Places a panel of each dimension on its axis and shows the headers and cells for them. */
	private void layoutView() {
		building = true;
		try {
			// The old panels are cleared before they are dropped, and all three axes are emptied,
			// so each layout recreates the whole view.
			for (DimensionPanelExt p : panels.values())
				p.getDimensionPanel().clear();
			panels.clear();
			xAxis.removeAll();
			yAxis.removeAll();
			zAxis.removeAll();
			// laidOut is set before updateView, so the headers and the model already see the new
			// state.
			laidOut = !dimensions.isEmpty();
			Map<Integer, List<Dimension<?>>> placed = new LinkedHashMap<>();
			for (int a : new int[] { Z_AXIS, X_AXIS, Y_AXIS })
				placed.put(a, new ArrayList<>());
			for (Dimension<?> d : dimensions)
				placed.get(preferredAxis(d)).add(d);
			// Within an axis, the stored indexes order the dimensions. Those without an index for
			// this axis sort last, and List.sort is stable, so they keep their order. For example,
			// stored indexes 1, none and 0 give the order: third, first, second.
			for (Map.Entry<Integer, List<Dimension<?>>> e : placed.entrySet())
				e.getValue().sort(Comparator.comparingInt((Dimension<?> d) -> {
					int index = searchPreferredIndex(roleURI(), null, d, e.getKey());
					return index < 0 ? Integer.MAX_VALUE : index;
				}));
			for (Map.Entry<Integer, List<Dimension<?>>> e : placed.entrySet()) {
				for (Dimension<?> d : e.getValue()) {
					// Period dimensions get the period panel, which can add periods. Each
					// dimension is wrapped in FilteredDimensionVisibility with the role, as
					// axisMembers does for the headers.
					DimensionPanel dp = d instanceof PeriodDimensionDuration
							? new DimensionPanelPeriod(new FilteredDimensionVisibility<>(d, role), getJTable(), pane, this)
							: new DimensionPanel(new FilteredDimensionVisibility<>(d, role), getJTable(), this);
					// The panel's FORM_UPDATE_REQUIRED goes to factsListener, which rebuilds the
					// view.
					dp.addPropertyChangeListener(DimensionPanel.FORM_UPDATE_REQUIRED, factsListener);
					dp.setTransferHandler(transferHandler);
					dp.addMouseMotionListener(dragStarter);
					DimensionPanelExt ext = new DimensionPanelExt(dp);
					panels.put(d, ext);
					axisPanel(e.getKey()).add(ext);
					// Only Z dimensions get an enabled combo box to pick their one member, and
					// they are laid out narrow; X and Y dimensions span all their members in the
					// headers.
					if (e.getKey() == Z_AXIS) {
						ext.setWidthMode(DimensionPanelExt.WidthMode.MIN_WIDTH);
						dp.enableCombo();
					} else
						dp.disableCombo();
				}
			}
			updateView();
		} finally {
			// building is reset in finally, so isUserSelecting reports true again even if a panel
			// fails to build.
			building = false;
		}
		revalidate();
		repaint();
	}

	/** The members of the dimensions on the axis: the tree of their combinations. */
	private Collection<Member<?>> axisMembers(int axis) {
		List<Dimension<?>> l = new ArrayList<>();
		for (Dimension<?> d : axisDimensions(axis))
			l.add(new FilteredDimensionVisibility<>(d, role));
		// The cartesian product of the members of the axis's dimensions, in their axis order, as
		// the member collection the header components lay out.
		return DimensionCartesianProducts.computeMembers(l, getInstancePaneDataProvider(), null);
	}

	/** Shows the headers of the dimensions on the X and Y axes and the cells for them. */
	@Override
	public void updateView() {
		if (getInstancePaneDataProvider() != null)
			getColumnsHeader().setPrefColumnWidth(getInstancePaneDataProvider().getDefaultCellWidth());
		// Without a layout, both headers get a null domain.
		getRowsHeader().setDomain(laidOut ? axisMembers(Y_AXIS) : null);
		getColumnsHeader().setDomain(laidOut ? axisMembers(X_AXIS) : null, false);
		// The structure change makes the table recreate its columns, and then the header's widths
		// are copied onto them.
		model.fireTableStructureChanged();
		getColumnsHeader().updateTableColumnModel(getJTable().getColumnModel());
		revalidate();
		repaint();
	}

	/** The members of the cell: those of its row, of its column and those selected on the Z axis. */
	List<Member<?>> getMembersAt(int row, int column) {
		List<Member<?>> members = new ArrayList<>();
		// An empty Y or X axis has a single row or column without header members, so it adds
		// nothing.
		if (!axisDimensions(Y_AXIS).isEmpty())
			members.addAll(getRowsHeader().getMembersAt(row));
		if (!axisDimensions(X_AXIS).isEmpty())
			members.addAll(getColumnsHeader().getMembersAt(column));
		for (Component c : zAxis.getComponents()) {
			if (c instanceof DimensionPanelExt) {
				Member<?> m = ((DimensionPanelExt) c).getDimensionPanel().getSelectedMember();
				// A Z dimension whose selected member is a NullMember adds nothing to the list.
				if (!(m instanceof NullMember))
					members.add(m);
			}
		}
		return members;
	}

	/** The item a value typed in the cell of the members is for (in an editable pane), or null when it takes none. */
	XBRLItem editableItem(List<Member<?>> members) {
		XBRLItem item = null;
		ColumnPeriod period = null;
		for (Member<?> m : members) {
			// The item comes from a concept member whose dimension is not an XDimension, and the
			// period from a period member. When several members match, the last one wins.
			if (m instanceof PMember && !(m.getDimension() instanceof XDimension) && ((PMember) m).getItem() instanceof XBRLItem)
				item = (XBRLItem) ((PMember) m).getItem();
			else if (m instanceof PeriodMember)
				period = ((PeriodMember) m).getMember();
		}
		// Null unless the pane is editable and the item is concrete and suits the period; with no
		// period member, isItemEditable returns false.
		return isEditable() && item != null && !item.isAbstract() && DimFactsTableModel.isItemEditable(item, period, getInstantMode())
				? item : null;
	}

	/**
	 * The fact of the cell, as the cell renderer shows it; without a fact, the place of a new one
	 * when the cell takes a value, else null.
	 */
	XBRLFactUse getCell(int row, int column) {
		// Null while the view is not laid out, before the explorer exists, or while GUI updates
		// are disabled.
		if (!laidOut || explorer == null || guiUpdatesDisabled > 0)
			return null;
		List<Member<?>> members = getMembersAt(row, column);
		// The explorer looks up the fact that matches all the members of the cell.
		XBRLFactItem fact = explorer.findFact(members);
		if (fact == null) {
			XBRLItem item = editableItem(members);
			// An empty cell that can take a value gets a fact use without a fact, rooted at the
			// instance root and carrying the cell's members, which the cell editor (see
			// getFactsCreator) uses to make the fact.
			return item == null ? null : new XBRLFactUse(null, row, column, false, false,
					new FactUseItem(instance.getInstanceRootNode(), item, 0, 0, false, null), pane, dimensionsProvider,
					getInstancePaneDataProvider().getColorProvider(), null, selectedCompany, explorer, getDateStep(),
					instance.getInstanceRootNode(), members);
		}
		// For an existing fact, the company comes from the fact itself rather than from the
		// selected company, and the row key from its context.
		CompanyKey company = new CompanyKey(fact);
		FactUseItem use = new FactUseItem(fact.getParentXBRLFactsList(), fact.getElementDefinition(), 0, 0, false,
				new RowKey(fact.getContext()));
		return new XBRLFactUse(fact, row, column, false, true, use, pane, dimensionsProvider,
				getInstancePaneDataProvider().getColorProvider(), null, company, explorer, getDateStep(),
				fact.getParentXBRLFactsList(), members);
	}

	@Override
	public void setInstance(XBRLInstance instance) {
		// The fact listeners move from the old instance's container to the new one, so only
		// changes to the facts of the shown report refresh the cells.
		if (this.instance != null && this.instance.getContainer() != null) {
			for (String ev : new String[] { "FactAdd", "FactDel", "FactModified" })
				this.instance.getContainer().removePropertyChangeListener(ev, factsListener);
		}
		this.instance = instance;
		if (instance != null && instance.getContainer() != null) {
			for (String ev : new String[] { "FactAdd", "FactDel", "FactModified" })
				instance.getContainer().addPropertyChangeListener(ev, factsListener);
		}
		// While GUI updates are disabled the rebuild is skipped, and enableGUIUpdates does not
		// make up for it; the caller must call updateTable or reparseInstanceAndUpdate afterwards.
		if (guiUpdatesDisabled == 0)
			rebuild();
	}

	@Override
	public void showRole(XBRLRoleType role) {
		this.role = role;
		if (guiUpdatesDisabled == 0)
			rebuild();
	}

	@Override
	public void updateTable() {
		// Unlike setInstance and showRole, this rebuilds even while GUI updates are disabled.
		rebuild();
	}

	@Override
	public void updateFacts() {
		if (guiUpdatesDisabled == 0)
			model.fireTableDataChanged();
	}

	@Override
	public void reparseInstanceAndUpdate() {
		rebuild();
	}

	@Override
	public void disableGUIUpdates() {
		guiUpdatesDisabled++;
	}

	@Override
	public boolean enableGUIUpdates() {
		// The counter never goes below zero; the result is true once the last disable has been
		// undone.
		if (guiUpdatesDisabled > 0)
			guiUpdatesDisabled--;
		return guiUpdatesDisabled == 0;
	}

	@Override
	public void clear() {
		// setInstance(null) also rebuilds to an empty view when updates are enabled.
		setInstance(null);
		htDimSelectedMember.clear();
		htDimEliminatedMember.clear();
		selectedCompany = null;
	}

	@Override
	public boolean isEditable() {
		return getInstanceDocumentPane().isEditable();
	}

	@Override
	public boolean isEditing() {
		return getJTable().isEditing();
	}

	/** Commits the edit in progress; false when the fact editor refuses the value. */
	@Override
	public boolean stopEditing() {
		TableCellEditor ed = getJTable().getCellEditor();
		// Any other editor, or no editor, counts as committed without being stopped.
		return !(ed instanceof XBRLConceptCellEditor) || ((XBRLConceptCellEditor) ed).stopCellEditing();
	}

	@Override
	public void cancelEditing() {
		TableCellEditor ed = getJTable().getCellEditor();
		if (ed != null)
			ed.cancelCellEditing();
	}

	@Override
	public void editCellAt(RowAndCol loc, boolean editing) {
		// Locations outside the current model are ignored.
		if (loc == null || loc.getRow() < 0 || loc.getRow() >= model.getRowCount() || loc.getCol() < 0
				|| loc.getCol() >= model.getColumnCount())
			return;
		// The cell is selected first, so the large text view follows it; then editing starts and
		// the cell is scrolled into view.
		getJTable().changeSelection(loc.getRow(), loc.getCol(), false, false);
		getJTable().editCellAt(loc.getRow(), loc.getCol());
		getJTable().scrollRectToVisible(getJTable().getCellRect(loc.getRow(), loc.getCol(), true));
	}

	@Override
	public JTable getEditableTableComponent() {
		return getJTable();
	}

	@Override
	public RowAndCol findRowColumn(XBRLFactsList factList, XBRLItem item, XBRLContext context, XBRLUnit unit) {
		// Scans every cell row by row, building each one's fact use, so the cost grows with rows
		// times columns. The first fact that meets all the non-null criteria wins; a null
		// criterion matches anything.
		for (int r = 0; r < model.getRowCount(); r++) {
			for (int c = 0; c < model.getColumnCount(); c++) {
				XBRLFactUse u = getCell(r, c);
				XBRLFact f = u == null ? null : u.getFact();
				// Skips cells without an item fact, and facts whose element name differs from the
				// item's QName.
				if (!(f instanceof XBRLFactItem) || item != null && !item.getQName().equals(f.getNodeName()))
					continue;
				// Context and unit are compared by identity, not by equality.
				if (context != null && ((XBRLFactItem) f).getContext() != context)
					continue;
				if (unit != null && !(f instanceof XBRLFactNumeric && ((XBRLFactNumeric) f).getUnit() == unit))
					continue;
				return new RowAndCol(r, c);
			}
		}
		return null;
	}

	/** The editor of the cell, which makes the facts of its empty cells. */
	@Override
	public ICreateFacts getFactsCreator(int row, int column, XBRLFactUse use) {
		// Asks the resolver directly for the editor it would give this cell, without starting an
		// edit.
		TableCellEditor ed = getJTable().getCellEditorResolver().getCellEditor(row, column, use);
		return ed instanceof ICreateFacts ? (ICreateFacts) ed : null;
	}

	@Override
	public XBRLFactUse findFact(XBRLFact f) {
		for (int r = 0; r < model.getRowCount(); r++)
			for (int c = 0; c < model.getColumnCount(); c++) {
				XBRLFactUse u = getCell(r, c);
				// Matches the fact object by identity and returns the first cell that shows it.
				if (u != null && u.getFact() == f)
					return u;
			}
		return null;
	}

	@Override
	public XBRLFact getSelectedFact() {
		int r = getJTable().getSelectedRow();
		int c = getJTable().getSelectedColumn();
		// Null when no cell is selected or the selected cell shows no fact.
		XBRLFactUse u = r < 0 || c < 0 ? null : getCell(r, c);
		return u == null ? null : u.getFact();
	}

	@Override
	public CompanyKey getSelectedCompany() {
		return selectedCompany;
	}

	@Override
	public void setSelectedCompany(CompanyKey company) {
		selectedCompany = company;
	}

	@Override
	public int getDateStep() {
		// This view always steps by years.
		return Calendar.YEAR;
	}

	@Override
	public HandleDateStep.InstantMode getInstantMode() {
		// ANY means instant items are editable only in instant columns (see isItemEditable).
		return HandleDateStep.InstantMode.ANY;
	}

	/**
	 * The explorer of the view, made on first use. It is also handed on, for the thread that made
	 * it, to the row and column headers (JDimRows, JDimColumns), which build the members of the
	 * titles of forms with it ("dimensionalInstanceExplorer", "pDatos").
	 */
	@Override
	public DimensionalInstanceExplorer getInstanceExplorer() {
		// Created once, on first use; every later call returns the same explorer.
		if (explorer == null) {
			explorer = new DimensionalInstanceExplorer(getInstancePaneDataProvider(), getInstancePaneDataProvider(),
					() -> null, getInstanceDocumentPane(), defaultUnitProvider);
			// The keys come from getThreadLocalRuntimePropertyKey, so the headers find the
			// explorer and the provider only on the thread that created them.
			AppContext.setAppRuntimeProperty(AppContext.getThreadLocalRuntimePropertyKey("dimensionalInstanceExplorer"), explorer);
			AppContext.setAppRuntimeProperty(AppContext.getThreadLocalRuntimePropertyKey("pDatos"), getInstancePaneDataProvider());
		}
		return explorer;
	}

	/** The contexts of new facts are made by the fact uses of the cells (XBRLFactUse): null. */
	@Override
	public XBRLContext createOrGetContext(List<Member<?>> memberList, DTSContainer dts, boolean includeEntityInformation) {
		return null;
	}

	@Override
	public Set<PCUEqual> getRepresentablePCUEqualSet(int summationRequiresWeight) {
		return Collections.emptySet();
	}

	/** False while the view builds its panels (their combo boxes then select members by themselves). */
	@Override
	public boolean isUserSelecting() {
		return !building;
	}

	@Override
	public String getSelectedDimensionMember(Dimension<?> dimension) {
		return ViewPanelDatabase.getInstance().getSelectedDimensionMember(dimension);
	}

	/** The dimension of the name in the view, or null. */
	@Override
	public Dimension<?> getDimension(QName name) {
		for (Dimension<?> d : dimensions)
			if (d.getName().equals(name))
				return d;
		return null;
	}

	/** The panel of the dimension, or null when the view does not show it. */
	public DimensionPanelExt getDimensionPanel(Dimension<?> dimension) {
		// The lookup goes by name first, so another Dimension object with the same name still
		// finds this view's panel.
		Dimension<?> d = dimension == null ? null : getDimension(dimension.getName());
		return d == null ? null : panels.get(d);
	}

	@Override
	public DimensionsPaneDataProvider getDimensionsPaneDataProvider() {
		return dimensionsProvider;
	}

	@Override
	public void setDisableNewDimensions(boolean disableNewDimensions) {
		this.disableNewDimensions = disableNewDimensions;
	}

	/** The view settings key of the position of a dimension for a role and primary item. */
	private static String positionKey(String linkrole, XBRLItem primaryItem, Dimension<?> dimension) {
		// The key is "role|primary item QName|dimension name", with an empty part for each null.
		// For example, role R and dimension D without a primary item give "R||" followed by D's
		// QName.
		return linkrole + "|" + (primaryItem == null ? "" : primaryItem.getQName()) + "|"
				+ (dimension == null ? "" : dimension.getName());
	}

	@Override
	public ClsDimensionPosAndMember getPreferredDimensionPositionAndMember(String linkrole, XBRLItem primaryItem,
			Dimension<?> dimension) {
		String v = ViewPanelDatabase.getInstance().getDimensionPosition(positionKey(linkrole, primaryItem, dimension));
		// Unless the user placed it: concepts on the rows, duration periods on the columns, the
		// others on the Z axis (as the view does; the export dialog lays its views out with it).
		QName name = dimension == null ? null : dimension.getName();
		// These name-based defaults apply only when nothing is stored.
		int axis = Dimension.defaultDimensionsXBRL.equals(name) ? Y_AXIS
				: Dimension.periodDimensionDuration.equals(name) ? X_AXIS : Z_AXIS;
		// The stored value is axis:index, and only the integer before the colon is read here. A
		// value without a colon makes substring throw, and a non-numeric axis makes parseInt
		// throw; both fall back to Z.
		if (v != null) {
			try {
				axis = Integer.parseInt(v.substring(0, v.indexOf(':')));
			} catch (RuntimeException e) {
				axis = Z_AXIS;
			}
		}
		return new ClsDimensionPosAndMember(axis);
	}

	@Override
	public int searchPreferredPosition(String linkrole, XBRLItem primaryItem, Dimension<?> dimension, int position) {
		// Returns the given position when it is one of the three axes, and Z otherwise; the stored
		// settings are not read.
		return position == X_AXIS || position == Y_AXIS || position == Z_AXIS ? position : Z_AXIS;
	}

	@Override
	public int searchPreferredIndex(String linkrole, XBRLItem primaryItem, Dimension<?> dimension, int position) {
		// -1 means there is no usable index for this axis: nothing is stored, it is stored for
		// another axis, or it is malformed. For example, a value stored for this axis with index 3
		// returns 3, and the same value asked for another axis returns -1.
		String v = ViewPanelDatabase.getInstance().getDimensionPosition(positionKey(linkrole, primaryItem, dimension));
		if (v == null)
			return -1;
		try {
			int axis = Integer.parseInt(v.substring(0, v.indexOf(':')));
			return axis == position ? Integer.parseInt(v.substring(v.indexOf(':') + 1)) : -1;
		} catch (RuntimeException e) {
			return -1;
		}
	}

	@Override
	public void resetDimensionPreferredPosition(String linkrole, XBRLItem primaryItem, Dimension<?> dimension) {
		ViewPanelDatabase.getInstance().setDimensionPosition(positionKey(linkrole, primaryItem, dimension), null);
	}

	@Override
	public void setPreferredDimensionPosition(String linkrole, XBRLItem primaryItem, Dimension<?> dimension, int axis,
			int index) {
		// Stored as axis:index text, the format that getPreferredDimensionPositionAndMember and
		// searchPreferredIndex parse.
		ViewPanelDatabase.getInstance().setDimensionPosition(positionKey(linkrole, primaryItem, dimension), axis + ":" + index);
	}

	/**
	 * The primary item the user chose last in the role, or null when none was chosen
	 * ({@link VoidPrimaryItemForTable#SINGLETON} when it is no longer in the DTS).
	 */
	public Object searchPreferredPrimaryItem(XBRLRoleType role) {
		if (role == null)
			return null;
		// The stored text is parsed with QName.valueOf, so it must be in the {namespace}local form
		// that QName.toString produces.
		String v = ViewPanelDatabase.getInstance().getDimensionPosition(PRIMARY_ITEM_KEY + role.getRoleAndArcroleURI());
		if (v == null)
			return null;
		DTSContainer dts = getDTSContainer();
		XMLElementDefinition c = dts == null ? null : dts.getConcept(QName.valueOf(v));
		// A stored name that the DTS cannot resolve, or a missing DTS, gives SINGLETON, which
		// tells "chosen but gone" apart from "never chosen".
		return c != null ? c : VoidPrimaryItemForTable.SINGLETON;
	}

	/**
	 * The view as shown (the members selected on its Z axis) as the exporters write it: its
	 * headers and the facts of its cells, one sheet or table.
	 */
	private class CurrentView implements ExcelExportable, HTMLExportable {

		@Override
		public XBRLRoleType getSelectedRole() {
			return pane.getSelectedRole();
		}

		@Override
		public DimensionalViewPanel getExportableView() {
			return DimensionalViewPanel.this;
		}

		@Override
		public CompanyKey getSelectedCompany() {
			return DimensionalViewPanel.this.getSelectedCompany();
		}

		/** The dimensions of the axis, those of the Z axis with the member selected. */
		@Override
		public String getAxisComposition(int axis) {
			// Names the axis's dimensions in order, separated by commas; Z entries add "=" and the
			// selected member, as in "A=m1, B=m2".
			StringBuilder sb = new StringBuilder();
			for (Component c : axisPanel(axis).getComponents()) {
				if (!(c instanceof DimensionPanelExt))
					continue;
				DimensionPanel dp = ((DimensionPanelExt) c).getDimensionPanel();
				if (sb.length() > 0)
					sb.append(", ");
				sb.append(dp.getDimension(true).getDimensionName());
				if (axis == Z_AXIS)
					sb.append('=').append(dp.getSelectedMember());
			}
			return sb.toString();
		}

		@Override
		public TableModel getTableModel() {
			// The exporters read cells through the same model as the table, so they get exactly
			// what is shown.
			return model;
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
			// A single Z combination: the export covers only the members selected now, so
			// setZCombination has nothing to switch.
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
			// No mapper data is collected for this view.
			return null;
		}
	}

	/** The view written to Excel as one sheet: its headers and the values of its cells. */
	@Override
	public XSSFWorkbook getExcelExport(URI namespaceURI, URI fileName, DatabaseDocumentExplorer documentExplorer,
			ExcelExporter.ExcelExportModeValueMode valuesMode, boolean nonFractionFlag) {
		// With a document explorer the cells are written in FUNCTION mode; without one, as plain
		// values.
		ExcelExporter xe = new ExcelExporter(namespaceURI, fileName, documentExplorer == null ? ExcelExporter.ExcelExportMode.VALUE
				: ExcelExporter.ExcelExportMode.FUNCTION, documentExplorer, getInstancePaneDataProvider(), null, valuesMode, null);
		xe.startWorkbook();
		// One sheet named XBRLData holds the whole view.
		xe.addSheet("XBRLData", new CurrentView(), false, false, nonFractionFlag); //$NON-NLS-1$
		return xe.endWorkbook();
	}

	@Override
	public void prepareExcelColumnsHeaderAt(ExcelSheetPoint pointer, ExcelReusableComponents excelResources,
			MapperDataCollector dataCollector) throws SheetPointException {
		getColumnsHeader().exportExcel(pointer, excelResources, dataCollector);
	}

	@Override
	public void prepareExcelRowsHeaderAt(ExcelSheetPoint pointer, ExcelReusableComponents excelResources,
			MapperDataCollector dataCollector) throws SheetPointException {
		getRowsHeader().exportExcel(pointer, excelResources, dataCollector);
	}

	@Override
	public int prepareHTMLColumnsHeaderAt(HTMLIXBRLExportTableView view, int firstColumnIndex) {
		return getColumnsHeader().exportHTML(view, firstColumnIndex);
	}

	@Override
	public void prepareHTMLRowsHeaderAt(HTMLIXBRLExportTableView view, int firstRowIndex) {
		getRowsHeader().exportHTML(view, firstRowIndex);
	}

	/** The view written to HTML as one table. */
	@Override
	public HTMLExportDoc getHTMLExport(URI namespaceURI, URI namespaceSubtitle, boolean exportLabelDescription,
			boolean exportAuthoritativeReference, DlgRequestExportMethod.ExportScale exportScale) {
		// Like the Excel and inline XBRL exports, this starts a workbook, adds the current view as
		// its only table and returns the finished document.
		HTMLExporter exporter = new HTMLExporter(namespaceURI, namespaceSubtitle, getInstancePaneDataProvider(), null);
		exporter.startWorkbook();
		exporter.addSheet(new CurrentView(), false, exportLabelDescription, exportAuthoritativeReference, exportScale);
		return exporter.endWorkbook();
	}

	/** The view written to inline XBRL as one table. */
	@Override
	public IXBRLExportDoc getIXBRLExport(XBRLInstance instance, String authorRef, URI namespaceURI,
			URI namespaceSubtitle, boolean exportLabelDescription, boolean exportAuthoritativeReference,
			DlgRequestExportMethod.ExportScale exportScale) {
		IXBRLExporter exporter = new IXBRLExporter(instance, authorRef, namespaceURI, namespaceSubtitle, getInstancePaneDataProvider(), null);
		exporter.startWorkbook();
		exporter.addSheet(new CurrentView(), false, exportLabelDescription, exportAuthoritativeReference, exportScale);
		return exporter.endWorkbook();
	}
}

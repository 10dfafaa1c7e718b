package com.rs.xbrl.common.gui;

import com.elbeno.xbrl.dts.ColumnPeriod;
import com.elbeno.xbrl.dts.CompanyKey;
import com.elbeno.xbrl.dts.DefaultUnitProviderInterface;
import com.elbeno.xbrl.dts.Dimension;
import com.elbeno.xbrl.dts.HandleDateStep;
import com.elbeno.xbrl.dts.InstanceExplorerInterface;
import com.elbeno.xbrl.dts.LabelsProvider;
import com.elbeno.xbrl.dts.LabelsProviderInstance;
import com.elbeno.xbrl.dts.Member;
import com.elbeno.xbrl.gui.interfaces.HasDateOptions;
import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.XMLFragment;
import com.elbeno.xbrl.om.exLinks.DTSBase;
import com.elbeno.xbrl.om.instance.PCUEqual;
import com.elbeno.xbrl.om.instance.XBRLContext;
import com.elbeno.xbrl.om.instance.XBRLEntity;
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
import com.elbeno.xbrl.om.xdt.XDTPrimaryItem;
import com.elbeno.xbrl.om.xdt.XDTProcessor;
import com.elbeno.xbrl.tools.excel.ExcelSheetPoint;
import com.elbeno.xbrl.uitools.DatabaseDocumentExplorer;
import com.rs.lic.LicenseVerificationException;
import com.rs.xbrl.common.gui.export.DlgRequestExportMethod;
import com.rs.xbrl.common.gui.export.ExcelExporter;
import com.rs.xbrl.common.gui.export.ExcelReusableComponents;
import com.rs.xbrl.common.gui.export.HasPreferredModeAndDimensionAxisResolver;
import com.rs.xbrl.common.gui.export.MapperDataCollector;
import com.rs.xbrl.common.gui.export.html.HTMLExportDoc;
import com.rs.xbrl.common.gui.export.html.HTMLIXBRLExportTableView;
import com.rs.xbrl.common.gui.export.ixbrl.IXBRLExportDoc;
import com.rs.xbrl.instance.ICreateFacts;
import com.rs.xbrl.instance.XBRLFactUse;

import java.awt.BorderLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.URI;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;
import javax.xml.namespace.QName;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * The dimensional view of a report: the facts of the role selected (the facts of its primary
 * items; all facts for "all facts") in a table with a column for the concept, the entity, the
 * period, each dimension the facts use, the unit and the value. The view keeps where the user
 * wants each dimension when the view is exported (see {@link HasPreferredModeAndDimensionAxisResolver}).
 */
public class DimensionalViewPanel extends CommonDimViewPanel implements SupportsXBRLReportEdition, TablePanel,
		HasDimensionsPaneDataProvider, HasPreferredModeAndDimensionAxisResolver {

	private static final long serialVersionUID = 1L;

	/** The key prefix of the preferred positions that older versions kept in the application properties. */
	public static final String PREFERRED_POSITION_PROPERTY_PREFIX = "DimensionPreferredPosition:";

	private static final String PRIMARY_ITEM_KEY = "primaryItem|";

	/** Updates the view when the facts of the report change. */
	public class PropertyChangeListenerLocal implements PropertyChangeListener {
		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			SwingUtilities.invokeLater(DimensionalViewPanel.this::updateFacts);
		}
	}

	/** The rows (facts) and columns of the view. */
	public static class DimFactsTableModel extends AbstractTableModel {

		private static final long serialVersionUID = 1L;

		private final DimensionalViewPanel parent;
		private final List<XBRLFactItem> facts = new ArrayList<>();
		private final List<QName> dimensions = new ArrayList<>();

		public DimFactsTableModel(DimensionalViewPanel parent) {
			this.parent = parent;
		}

		/** True when an item of the period type can take a value in the column. */
		public static boolean isItemEditable(XBRLItem item, ColumnPeriod column, HandleDateStep.InstantMode mode) {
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

		/** Reads the facts of the role from the report again. */
		public void update() {
			facts.clear();
			dimensions.clear();
			XBRLInstance instance = parent.instance;
			if (instance != null) {
				Set<QName> dims = new LinkedHashSet<>();
				for (Iterator<XBRLFactItem> it = instance.getInstanceRootNode().getItems(); it.hasNext();) {
					XBRLFactItem f = it.next();
					if (!parent.isInRole(f))
						continue;
					facts.add(f);
					dims.addAll(dimensionValues(f).keySet());
				}
				dimensions.addAll(dims);
			}
			fireTableStructureChanged();
		}

		XBRLFactItem getFact(int row) {
			return row >= 0 && row < facts.size() ? facts.get(row) : null;
		}

		int indexOf(XBRLFact f) {
			return facts.indexOf(f);
		}

		List<QName> getDimensions() {
			return dimensions;
		}

		@Override
		public int getRowCount() {
			return facts.size();
		}

		@Override
		public int getColumnCount() {
			return 5 + dimensions.size();
		}

		@Override
		public String getColumnName(int column) {
			if (column == 0)
				return Messages.getString("DimensionalViewPanel.concept");
			if (column == 1)
				return Messages.getString("DimensionalViewPanel.entity");
			if (column == 2)
				return Messages.getString("DimensionalViewPanel.period");
			int d = column - 3;
			if (d < dimensions.size())
				return parent.label(dimensions.get(d));
			return Messages.getString(d == dimensions.size() ? "DimensionalViewPanel.unit" : "DimensionalViewPanel.value");
		}

		@Override
		public Object getValueAt(int row, int column) {
			XBRLFactItem f = facts.get(row);
			XBRLContext ctx = f.getContext();
			switch (column) {
			case 0:
				return parent.label(f.getNodeName());
			case 1:
				XBRLEntity e = ctx == null ? null : ctx.getEntity();
				return e == null ? "" : e.getIdentifier();
			case 2:
				return periodText(ctx == null ? null : ctx.getPeriod());
			default:
				int d = column - 3;
				if (d < dimensions.size()) {
					Object v = dimensionValues(f).get(dimensions.get(d));
					return v instanceof QName ? parent.label((QName) v) : v == null ? "" : v.toString();
				}
				if (d == dimensions.size())
					return f instanceof XBRLFactNumeric ? unitText(((XBRLFactNumeric) f).getUnit()) : "";
				return f.isNil() ? "(nil)" : f.getStringValue();
			}
		}
	}

	/** The dimension values of the context of the fact: a QName for explicit members, the text of typed ones. */
	static Map<QName, Object> dimensionValues(XBRLFactItem f) {
		Map<QName, Object> ret = new java.util.LinkedHashMap<>();
		XBRLContext ctx = f.getContext();
		if (ctx == null)
			return ret;
		if (ctx.getEntity() != null)
			readDimensions(ctx.getEntity().getSegment(), ret);
		readDimensions(ctx.getScenario(), ret);
		return ret;
	}

	private static void readDimensions(XMLFragment container, Map<QName, Object> into) {
		if (container == null)
			return;
		for (int i = 0; i < container.getNumberOfElements(); i++) {
			XMLFragment m = container.getNthElement(i);
			String dim = m.getAttributeValue(XDTProcessor.dimensionQName);
			if (dim == null)
				continue;
			QName d = m.resolveQName(dim.trim());
			if (d == null)
				continue;
			if (XDTProcessor.explicitMemberContainerQName.equals(m.getNodeName())) {
				QName v = m.getQNameValue();
				into.put(d, v != null ? v : m.getStringValue());
			} else {
				into.put(d, XMLFragmentCellRenderer.text(m));
			}
		}
	}

	static String periodText(XBRLPeriod p) {
		if (p == null)
			return "";
		if (p.isForever())
			return Messages.getString("DimensionalViewPanel.forever");
		if (p.isInstant())
			return p.getRawDate(XBRLPeriod.INSTANT);
		return p.getRawDate(XBRLPeriod.START) + " - " + p.getRawDate(XBRLPeriod.END);
	}

	static String unitText(XBRLUnit u) {
		if (u == null)
			return "";
		StringBuilder sb = new StringBuilder();
		for (QName q : u.getNumerator()) {
			if (sb.length() > 0)
				sb.append('*');
			sb.append(q.getLocalPart());
		}
		if (u.isDivide()) {
			sb.append('/');
			boolean first = true;
			for (QName q : u.getDenominator()) {
				if (!first)
					sb.append('*');
				sb.append(q.getLocalPart());
				first = false;
			}
		}
		return sb.toString();
	}

	private final transient InstanceDocumentPane pane;
	private final transient DimensionsPaneDataProvider dimensionsProvider;
	private final transient HasUnitConverter unitConverter;
	private final transient DefaultUnitProviderInterface defaultUnitProvider;
	private final transient HasDateOptions dateOptions;
	private transient XBRLInstance instance = null;
	private transient XBRLRoleType role = null;
	private transient CompanyKey selectedCompany = null;
	private final DimFactsTableModel model = new DimFactsTableModel(this);
	private final JLabel lblRole = new JLabel();
	private DimJTable table = null;
	private int guiUpdatesDisabled = 0;
	private boolean disableNewDimensions = false;
	private final transient PropertyChangeListenerLocal factsListener = new PropertyChangeListenerLocal();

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
		add(lblRole, BorderLayout.NORTH);
		add(new JScrollPane(getJTable()), BorderLayout.CENTER);
	}

	private DimJTable getJTable() {
		if (table == null) {
			table = new DimJTable(this) {
				private static final long serialVersionUID = 1L;

				@Override
				public boolean isCellEditable(int row, int column) {
					return false;
				}
			};
			table.setModel(model);
			table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			table.getSelectionModel().addListSelectionListener(e -> {
				if (e.getValueIsAdjusting())
					return;
				XBRLFactItem f = model.getFact(table.getSelectedRow());
				if (f != null && role != null && f.getNodeName() != null)
					ViewPanelDatabase.getInstance().setDimensionPosition(PRIMARY_ITEM_KEY + role.getRoleAndArcroleURI(),
							f.getNodeName().toString());
			});
		}
		return table;
	}

	/**
	 * Moves the preferred positions that older versions kept in the application properties to the
	 * view settings, and saves the properties when something moved.
	 */
	public static void migratePropertiesToDatabase(GuiApplication application) {
		Properties p = application.getProperties();
		boolean moved = false;
		for (Map.Entry<Object, Object> e : new HashSet<>(p.entrySet())) {
			String key = e.getKey().toString();
			if (key.startsWith(PREFERRED_POSITION_PROPERTY_PREFIX)) {
				ViewPanelDatabase.getInstance().setDimensionPosition(key.substring(PREFERRED_POSITION_PROPERTY_PREFIX.length()),
						String.valueOf(e.getValue()));
				p.remove(key);
				moved = true;
			}
		}
		if (moved)
			application.saveProperties();
	}

	String label(QName q) {
		if (q == null)
			return "";
		DTSContainer dts = getDTSContainer();
		XMLElementDefinition c = dts == null ? null : dts.getConcept(q);
		LabelsProvider lp = LabelsProviderInstance.getLabelsProvider();
		String l = c == null || lp == null ? null : lp.getLabel(c);
		return l == null || l.isEmpty() ? q.getLocalPart() : l;
	}

	/** True when the fact belongs to the role shown: its concept is a primary item of the role. */
	boolean isInRole(XBRLFactItem f) {
		if (role == null || XBRLRoleTypeWrapper.ALL_FACTS_ROLE_URI.equals(role.getRoleAndArcroleURI()))
			return true;
		XDTProcessor xdt;
		try {
			xdt = dimensionsProvider == null ? null : dimensionsProvider.getXDTProc();
		} catch (LicenseVerificationException e) {
			xdt = null;
		}
		if (xdt == null || f.getNodeName() == null)
			return true;
		XDTPrimaryItem pi = xdt.getPrimaryItem(f.getNodeName());
		if (pi == null)
			return false;
		for (Iterator<DTSBase> it = pi.getBases(); it.hasNext();) {
			XBRLRoleType r = it.next().getRole();
			if (r != null && role.getRoleAndArcroleURI() != null
					&& role.getRoleAndArcroleURI().equals(r.getRoleAndArcroleURI()))
				return true;
		}
		return false;
	}

	@Override
	public void setInstance(XBRLInstance instance) {
		if (this.instance != null && this.instance.getContainer() != null) {
			for (String ev : new String[] { "FactAdd", "FactDel", "FactModified" })
				this.instance.getContainer().removePropertyChangeListener(ev, factsListener);
		}
		this.instance = instance;
		if (instance != null && instance.getContainer() != null) {
			for (String ev : new String[] { "FactAdd", "FactDel", "FactModified" })
				instance.getContainer().addPropertyChangeListener(ev, factsListener);
		}
		updateFacts();
	}

	@Override
	public void showRole(XBRLRoleType role) {
		this.role = role;
		lblRole.setText(role == null ? "" : new XBRLRoleTypeWrapper(role, getInstancePaneDataProvider()).getRepresentativeText());
		updateFacts();
	}

	@Override
	public void updateTable() {
		updateFacts();
	}

	@Override
	public void updateFacts() {
		if (guiUpdatesDisabled == 0)
			model.update();
	}

	@Override
	public void reparseInstanceAndUpdate() {
		updateFacts();
	}

	@Override
	public void updateView() {
		updateFacts();
	}

	@Override
	public void disableGUIUpdates() {
		guiUpdatesDisabled++;
	}

	@Override
	public boolean enableGUIUpdates() {
		if (guiUpdatesDisabled > 0)
			guiUpdatesDisabled--;
		if (guiUpdatesDisabled == 0) {
			model.update();
			return true;
		}
		return false;
	}

	@Override
	public void clear() {
		setInstance(null);
		htDimSelectedMember.clear();
		htDimEliminatedMember.clear();
		selectedCompany = null;
	}

	/** The view shows the facts; they are edited in the other views. */
	@Override
	public boolean isEditable() {
		return false;
	}

	@Override
	public boolean isEditing() {
		return false;
	}

	@Override
	public boolean stopEditing() {
		return true;
	}

	@Override
	public void cancelEditing() {
	}

	@Override
	public void editCellAt(RowAndCol loc, boolean editing) {
		if (loc == null || loc.getRow() < 0 || loc.getRow() >= model.getRowCount())
			return;
		getJTable().changeSelection(loc.getRow(), Math.max(0, loc.getCol()), false, false);
		getJTable().scrollRectToVisible(getJTable().getCellRect(loc.getRow(), Math.max(0, loc.getCol()), true));
	}

	@Override
	public JTable getEditableTableComponent() {
		return getJTable();
	}

	@Override
	public RowAndCol findRowColumn(XBRLFactsList factList, XBRLItem item, XBRLContext context, XBRLUnit unit) {
		for (int r = 0; r < model.getRowCount(); r++) {
			XBRLFactItem f = model.getFact(r);
			if (item != null && !item.getQName().equals(f.getNodeName()))
				continue;
			if (context != null && f.getContext() != context)
				continue;
			if (unit != null && !(f instanceof XBRLFactNumeric && ((XBRLFactNumeric) f).getUnit() == unit))
				continue;
			return new RowAndCol(r, model.getColumnCount() - 1);
		}
		return null;
	}

	/** Facts are not created in this view: null. */
	@Override
	public ICreateFacts getFactsCreator(int row, int column, XBRLFactUse use) {
		return null;
	}

	/** The view has no cells of fact uses: null. */
	@Override
	public XBRLFactUse findFact(XBRLFact f) {
		return null;
	}

	@Override
	public XBRLFact getSelectedFact() {
		return model.getFact(getJTable().getSelectedRow());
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
		return Calendar.YEAR;
	}

	@Override
	public HandleDateStep.InstantMode getInstantMode() {
		return HandleDateStep.InstantMode.ANY;
	}

	@Override
	public InstanceExplorerInterface getInstanceExplorer() {
		return null;
	}

	/** The view creates no facts, so it creates no contexts: null. */
	@Override
	public XBRLContext createOrGetContext(List<Member<?>> memberList, DTSContainer dts, boolean includeEntityInformation) {
		return null;
	}

	@Override
	public Set<PCUEqual> getRepresentablePCUEqualSet(int summationRequiresWeight) {
		return Collections.emptySet();
	}

	@Override
	public boolean isUserSelecting() {
		return true;
	}

	@Override
	public String getSelectedDimensionMember(Dimension<?> dimension) {
		return ViewPanelDatabase.getInstance().getSelectedDimensionMember(dimension);
	}

	/** The dimension of the name among the columns of the view, or null. */
	@Override
	public Dimension<?> getDimension(QName name) {
		return model.getDimensions().contains(name) ? new LineTitleDimension(name) : null;
	}

	/** The panel of the dimension: the view shows its dimensions as columns, so none. */
	public DimensionPanelExt getDimensionPanel(Dimension<?> dimension) {
		return null;
	}

	@Override
	public DimensionsPaneDataProvider getDimensionsPaneDataProvider() {
		return dimensionsProvider;
	}

	@Override
	public void setDisableNewDimensions(boolean disableNewDimensions) {
		this.disableNewDimensions = disableNewDimensions;
	}

	/** The application parts that convert units, give the default unit and the date options. */
	public HasUnitConverter getUnitConverterHolder() {
		return unitConverter;
	}

	public DefaultUnitProviderInterface getDefaultUnitProvider() {
		return defaultUnitProvider;
	}

	public HasDateOptions getDateOptions() {
		return dateOptions;
	}

	public boolean isDisableNewDimensions() {
		return disableNewDimensions;
	}

	/** The view settings key of the position of a dimension for a role and primary item. */
	private static String positionKey(String linkrole, XBRLItem primaryItem, Dimension<?> dimension) {
		return linkrole + "|" + (primaryItem == null ? "" : primaryItem.getQName()) + "|"
				+ (dimension == null ? "" : dimension.getName());
	}

	@Override
	public ClsDimensionPosAndMember getPreferredDimensionPositionAndMember(String linkrole, XBRLItem primaryItem,
			Dimension<?> dimension) {
		String v = ViewPanelDatabase.getInstance().getDimensionPosition(positionKey(linkrole, primaryItem, dimension));
		int axis = Z_AXIS;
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
		return position == X_AXIS || position == Y_AXIS || position == Z_AXIS ? position : Z_AXIS;
	}

	@Override
	public int searchPreferredIndex(String linkrole, XBRLItem primaryItem, Dimension<?> dimension, int position) {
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
		ViewPanelDatabase.getInstance().setDimensionPosition(positionKey(linkrole, primaryItem, dimension), axis + ":" + index);
	}

	/**
	 * The primary item the user chose last in the role (the concept of the fact selected), or null
	 * when none was chosen.
	 */
	public Object searchPreferredPrimaryItem(XBRLRoleType role) {
		if (role == null)
			return null;
		String v = ViewPanelDatabase.getInstance().getDimensionPosition(PRIMARY_ITEM_KEY + role.getRoleAndArcroleURI());
		if (v == null)
			return null;
		DTSContainer dts = getDTSContainer();
		XMLElementDefinition c = dts == null ? null : dts.getConcept(QName.valueOf(v));
		return c != null ? c : VoidPrimaryItemForTable.SINGLETON;
	}

	/** The view is written to Excel as one sheet with the table shown; its headers go with it. */
	@Override
	public XSSFWorkbook getExcelExport(URI namespaceURI, URI fileName, DatabaseDocumentExplorer documentExplorer,
			ExcelExporter.ExcelExportModeValueMode valuesMode, boolean nonFractionFlag) {
		XSSFWorkbook book = new XSSFWorkbook();
		Sheet sheet = book.createSheet(lblRole.getText().isEmpty() ? "Facts"
				: lblRole.getText().replaceAll("[\\\\/?*\\[\\]:]", " ").substring(0, Math.min(31, lblRole.getText().length())));
		Row header = sheet.createRow(0);
		for (int c = 0; c < model.getColumnCount(); c++)
			header.createCell(c).setCellValue(model.getColumnName(c));
		for (int r = 0; r < model.getRowCount(); r++) {
			Row row = sheet.createRow(r + 1);
			for (int c = 0; c < model.getColumnCount(); c++)
				row.createCell(c).setCellValue(String.valueOf(model.getValueAt(r, c)));
		}
		return book;
	}

	/** The headers of the view are its column names, written with the table by {@link #getExcelExport}. */
	@Override
	public void prepareExcelColumnsHeaderAt(ExcelSheetPoint pointer, ExcelReusableComponents excelResources,
			MapperDataCollector dataCollector) {
	}

	@Override
	public void prepareExcelRowsHeaderAt(ExcelSheetPoint pointer, ExcelReusableComponents excelResources,
			MapperDataCollector dataCollector) {
	}

	@Override
	public int prepareHTMLColumnsHeaderAt(HTMLIXBRLExportTableView view, int firstColumnIndex) {
		return 0;
	}

	@Override
	public void prepareHTMLRowsHeaderAt(HTMLIXBRLExportTableView view, int firstRowIndex) {
	}

	/** The view is not exported to HTML: null. */
	@Override
	public HTMLExportDoc getHTMLExport(URI namespaceURI, URI namespaceSubtitle, boolean exportLabelDescription,
			boolean exportAuthoritativeReference, DlgRequestExportMethod.ExportScale exportScale) {
		return null;
	}

	@Override
	public IXBRLExportDoc getIXBRLExport(XBRLInstance instance, String authorRef, URI namespaceURI,
			URI namespaceSubtitle, boolean exportLabelDescription, boolean exportAuthoritativeReference,
			DlgRequestExportMethod.ExportScale exportScale) {
		return null;
	}
}

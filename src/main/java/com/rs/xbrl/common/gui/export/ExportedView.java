/*
 * Adapts one ticked row of the export dialog to both the Excel and the HTML exporter. The
 * constructor copies the row's cells once. prepare() then builds either a form view, when the
 * row's fragment is a table layout, or row and column headers plus a values model for a
 * dimensional view; end() releases them. Between these two calls every accessor branches on
 * whether form is set, so the accessors are meaningful only after prepare(). The exporters walk
 * the Z combinations through setZCombination, which moves the form or the role parameters to the
 * chosen members before headers and values are read.
 */
package com.rs.xbrl.common.gui.export;

import com.elbeno.xbrl.dts.CompanyKey;
import com.elbeno.xbrl.dts.DimensionalInstanceExplorer;
import com.elbeno.xbrl.dts.FactUseItem;
import com.elbeno.xbrl.dts.IdentifierMember;
import com.elbeno.xbrl.dts.Member;
import com.elbeno.xbrl.dts.PMember;
import com.elbeno.xbrl.dts.PeriodMember;
import com.elbeno.xbrl.dts.ValidCombinationsFilter;
import com.elbeno.xbrl.dts.ValidCombinationsFilter.PeriodCombination;
import com.elbeno.xbrl.dts.XDimension;
import com.elbeno.xbrl.om.instance.XBRLFactItem;
import com.elbeno.xbrl.om.instance.XBRLFactsList;
import com.elbeno.xbrl.om.instance.XBRLInstance;
import com.elbeno.xbrl.om.table.layout.AxisSlice;
import com.elbeno.xbrl.om.table.layout.XBRLTableLayout;
import com.elbeno.xbrl.om.taxonomy.XBRLItem;
import com.elbeno.xbrl.om.taxonomy.XBRLRoleType;
import com.elbeno.xbrl.tools.excel.ExcelSheetPoint;
import com.elbeno.xbrl.uitools.DatabaseDocumentExplorer;
import com.elbeno.xbrl.util.workbooks.SheetPointException;
import com.rs.xbrl.common.gui.FormViewPanel;
import com.rs.xbrl.common.gui.InstanceDocumentPane;
import com.rs.xbrl.common.gui.JDimColumns;
import com.rs.xbrl.common.gui.JDimRows;
import com.rs.xbrl.common.gui.RequiredMethodInViewToExportToExcel;
import com.rs.xbrl.common.gui.RequiredMethodInViewToExportToHTML;
import com.rs.xbrl.common.gui.XBRLRoleTypeWrapper;
import com.rs.xbrl.common.gui.export.html.HTMLExportDoc;
import com.rs.xbrl.common.gui.export.html.HTMLIXBRLExportTableView;
import com.rs.xbrl.common.gui.export.ixbrl.IXBRLExportDoc;
import com.rs.xbrl.instance.XBRLFactUse;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * One row of the export dialog (a view chosen for export) as the exporters write it. A table of
 * the table linkbase is shown in a form view made for it; a dimensional view gets its headers
 * from the axes the user chose and its values from the report, fact by fact. Each combination of
 * the members of the Z axis is a block of the sheet or a table of the document.
 */
class ExportedView implements ExcelExportable, HTMLExportable {

	/**
	 * The name the sheet or table is written under: the dialog's sheet-name cell, or the
	 * fragment's name when that cell is null.
	 */
	final String sheetName;
	final boolean fillWithZeros;
	final boolean transferZeros;

	private final DlgRequestExportMethod dlg;
	private final InstanceDocumentPane pane;
	private final DimensionalInstanceExplorer ie;
	private final int modelRow;
	private final RoleRepresentationParameters rrp;
	private final XBRLRoleType role;
	private final int itemKind;
	private final String itemName;
	private final Set<PeriodCombination> excludedPeriods;
	/**
	 * Non-null only when the fragment is a table layout; this selects the form-view path in
	 * prepare().
	 */
	private final XBRLTableLayout layout;
	/**
	 * Null until setMapperDataCollector is called, and passed on as null in that case.
	 */
	private MapperDataCollector mdc = null;

	/**
	 * Made by prepare() for a table layout and cleared by end(); while it is null every accessor
	 * takes the dimensional path.
	 */
	private FormViewPanel form;
	/**
	 * Number of Z levels of the layout, at least 1; each combination of the open aspects is
	 * repeated this many times.
	 */
	private int zLevels;
	/**
	 * Z axis text of the current combination of a table, returned for axis 1; it stays empty until
	 * setZCombination runs.
	 */
	private String zLabel = ""; //$NON-NLS-1$
	private JDimColumns columns;
	private JDimRows rows;
	/**
	 * Z combinations by index as built in prepare(); its size drives getZCombinations.
	 */
	private Map<Integer, AxisSlice> zMap;
	private TableModel values;

	@SuppressWarnings("unchecked")
	private ExportedView(DlgRequestExportMethod dlg, InstanceDocumentPane pane, DimensionalInstanceExplorer ie, int modelRow) {
		this.dlg = dlg;
		this.pane = pane;
		this.ie = ie;
		this.modelRow = modelRow;
		// The row's cells are read once here into final fields.
		TableModel model = dlg.getTable().getModel();
		Object fragment = model.getValueAt(modelRow, DlgRequestExportMethod.TableCol.TABLE);
		rrp = (RoleRepresentationParameters) model.getValueAt(modelRow, DlgRequestExportMethod.TableCol.PERSONALIZE);
		role = ((XBRLRoleTypeWrapper) model.getValueAt(modelRow, DlgRequestExportMethod.TableCol.VIEW)).getRole();
		// The fragment cell is turned both into a kind number and into a name; both are passed to
		// the Z-map builders and to the exclusion check.
		itemKind = DlgRequestExportMethod.convertObjectToInt(fragment);
		itemName = DlgRequestExportMethod.convertObjectToString(fragment);
		layout = fragment instanceof XBRLTableLayout ? (XBRLTableLayout) fragment : null;
		Object periods = model.getValueAt(modelRow, DlgRequestExportMethod.TableCol.PERIODS);
		// A PERIODS cell that is not a Set means no period combination is excluded.
		excludedPeriods = periods instanceof Set ? (Set<PeriodCombination>) periods : Collections.<PeriodCombination> emptySet();
		Object name = model.getValueAt(modelRow, DlgRequestExportMethod.TableCol.SHEETNAME);
		sheetName = name == null ? itemName : name.toString();
		// Only an explicit TRUE turns the option on, so a null cell counts as false.
		fillWithZeros = Boolean.TRUE.equals(model.getValueAt(modelRow, DlgRequestExportMethod.TableCol.FILL0S));
		// The TRANSFER0S column may be absent from the model; the column count check keeps
		// getValueAt off a missing column, and the option is then false.
		transferZeros = model.getColumnCount() > DlgRequestExportMethod.TableCol.TRANSFER0S
				&& Boolean.TRUE.equals(model.getValueAt(modelRow, DlgRequestExportMethod.TableCol.TRANSFER0S));
	}

	/** The views ticked in the dialog, in the order of its rows. */
	static List<ExportedView> getSelectedViews(DlgRequestExportMethod dlg, InstanceDocumentPane pane, DimensionalInstanceExplorer ie) {
		List<ExportedView> views = new ArrayList<ExportedView>();
		TableModel model = dlg.getTable().getModel();
		// A row is exported only when ENABLED is TRUE and it has personalization parameters;
		// ticked rows without parameters are skipped.
		for (int row = 0; row < model.getRowCount(); row++)
			if (Boolean.TRUE.equals(model.getValueAt(row, DlgRequestExportMethod.TableCol.ENABLED))
					&& model.getValueAt(row, DlgRequestExportMethod.TableCol.PERSONALIZE) != null)
				views.add(new ExportedView(dlg, pane, ie, row));
		return views;
	}

	void setMapperDataCollector(MapperDataCollector mdc) {
		this.mdc = mdc;
	}

	/** Makes the headers and the combinations of the Z axis of the view; call before writing it. */
	void prepare() {
		ValidCombinationsFilter vcf = dlg.getValidCombinations();
		if (layout != null) {
			form = ExportCommon.getFormViewPanel(rrp, pane, layout);
			// Math.max keeps at least one level, so a layout reporting 0 Z levels still yields
			// each combination once.
			zLevels = Math.max(1, layout.getZLevels());
			zMap = ExportCommon.buildZMapTableLayout(dlg, form, rrp, layout, vcf, role, itemKind, itemName);
		} else {
			columns = ExportCommon.getJDimColumns(rrp, pane, excludedPeriods);
			rows = ExportCommon.getJDimRows(rrp, pane, excludedPeriods);
			zMap = ExportCommon.buildZMapDimensional(rrp, vcf, role, itemKind, itemName, excludedPeriods);
			// The values model reads rows, columns and the role parameters on every cell, so it
			// follows later Z combinations.
			values = new ValuesModel();
		}
	}

	/** Releases what {@link #prepare()} made. */
	void end() {
		// Only a table layout form has to be handed back through the dialog's model for this row.
		if (form != null)
			ExportCommon.endSheetTableLayout(form, layout, modelRow, (DlgRequestExportMethod.TaxonomyRolesAvailableToExportModel) dlg.getTable().getModel(), rrp);
		// zMap and zLabel are kept; the other fields are cleared, so accessors that need them
		// require another prepare().
		form = null;
		columns = null;
		rows = null;
		values = null;
	}

	@Override
	public XBRLRoleType getSelectedRole() {
		return role;
	}

	@Override
	public Headers getExportableView() {
		// A new Headers on each call; it reads the outer fields when used, so it reflects the
		// current prepare() state.
		return new Headers();
	}

	@Override
	public CompanyKey getSelectedCompany() {
		// A table's form knows its own company; a dimensional view uses the company chosen in the
		// role parameters, else the pane's.
		if (form != null)
			return form.getSelectedCompany();
		CompanyKey company = ExportCommon.getSelectedCompany(rrp);
		return company != null ? company : pane.getSelectedCompany();
	}

	@Override
	public String getAxisComposition(int axis) {
		if (form != null)
			return axis == 1 ? zLabel : form.getAxisComposition(axis, false, false);
		return ExportCommon.getAxisComposition(rrp, axis, false);
	}

	@Override
	public TableModel getTableModel() {
		// For a dimensional view this is null before prepare() and after end().
		return form != null ? form.getJTableData().getModel() : values;
	}

	@Override
	public int getRowHeaderColumnCount() {
		return form != null ? form.getRowsHeader().getColumnCount() : rows.getColumnCount();
	}

	@Override
	public int getColumnHeaderRowCount() {
		return form != null ? form.getColumnsHeader().getRowCount() : columns.getRowCount();
	}

	@Override
	public boolean getPrepareAxisInformation() {
		// Every exported view gets the X and Y axis line with its table.
		return true;
	}

	/** For a table, each combination of the open aspects is repeated for each Z level. */
	@Override
	public int getZCombinations(ValidCombinationsFilter filter) {
		// Example: a zMap of 4 with 2 Z levels gives 8 combinations; a dimensional view returns
		// the map size as it is.
		return form != null ? zMap.size() * zLevels : zMap.size();
	}

	@Override
	public void setZCombination(int index) {
		if (form != null) {
			// The form is moved to the combination, its Z-dependent state is dropped and its view
			// is rebuilt, so the next header and model reads reflect the new combination.
			zLabel = ExportCommon.setZCombinationTableLayout(form, zMap, rrp, zLevels, layout, index, false);
			form.clearZDependants();
			form.updateView();
		} else {
			// For a dimensional view the combination goes into the role parameters, which
			// ValuesModel reads through rrp.getZ() on each cell.
			ExportCommon.setZCombinationDimensional(zMap, rrp, index);
		}
	}

	@Override
	public boolean isExcludedZCombination(ValidCombinationsFilter filter, int index) {
		// The combinations of a dimensional view were filtered when they were made.
		if (form == null)
			return false;
		return ExportCommon.isExcludedZCombinationTableLayout(zLevels, filter, layout, index, role, itemKind, itemName);
	}

	@Override
	public MapperDataCollector getMapperDataCollector() {
		return mdc;
	}

	/**
	 * The headers of the view, written by the form of a table or by the headers made for a
	 * dimensional view; the whole view exported alone, for the interfaces of a view.
	 */
	class Headers implements RequiredMethodInViewToExportToExcel, RequiredMethodInViewToExportToHTML {

		@Override
		public void prepareExcelColumnsHeaderAt(ExcelSheetPoint pointer, ExcelReusableComponents excelResources,
				MapperDataCollector dataCollector) throws SheetPointException {
			if (form != null)
				form.prepareExcelColumnsHeaderAt(pointer, excelResources, dataCollector);
			else
				columns.exportExcel(pointer, excelResources, dataCollector);
		}

		@Override
		public void prepareExcelRowsHeaderAt(ExcelSheetPoint pointer, ExcelReusableComponents excelResources,
				MapperDataCollector dataCollector) throws SheetPointException {
			if (form != null)
				form.prepareExcelRowsHeaderAt(pointer, excelResources, dataCollector);
			else
				rows.exportExcel(pointer, excelResources, dataCollector);
		}

		@Override
		public int prepareHTMLColumnsHeaderAt(HTMLIXBRLExportTableView view, int firstColumnIndex) {
			return form != null ? form.prepareHTMLColumnsHeaderAt(view, firstColumnIndex) : columns.exportHTML(view, firstColumnIndex);
		}

		@Override
		public void prepareHTMLRowsHeaderAt(HTMLIXBRLExportTableView view, int firstRowIndex) {
			if (form != null)
				form.prepareHTMLRowsHeaderAt(view, firstRowIndex);
			else
				rows.exportHTML(view, firstRowIndex);
		}

		@Override
		public XSSFWorkbook getExcelExport(URI namespaceURI, URI fileName, DatabaseDocumentExplorer documentExplorer,
				ExcelExporter.ExcelExportModeValueMode valuesMode, boolean nonFractionFlag) {
			// Without a document explorer the workbook holds plain values; with one it holds
			// functions.
			ExcelExporter xe = new ExcelExporter(namespaceURI, fileName,
					documentExplorer == null ? ExcelExporter.ExcelExportMode.VALUE : ExcelExporter.ExcelExportMode.FUNCTION,
					documentExplorer, pane.getInstancePaneDataProvider(), mdc, valuesMode, dlg.getValidCombinations());
			xe.startWorkbook();
			// The whole view is written as its own one-sheet workbook with this view's zero
			// options.
			xe.addSheet(sheetName, ExportedView.this, fillWithZeros, transferZeros, nonFractionFlag);
			return xe.endWorkbook();
		}

		@Override
		public HTMLExportDoc getHTMLExport(URI namespaceURI, URI namespaceSubtitle, boolean exportLabelDescription,
				boolean exportAuthoritativeReference, DlgRequestExportMethod.ExportScale exportScale) {
			HTMLExporter exporter = new HTMLExporter(namespaceURI, namespaceSubtitle, pane.getInstancePaneDataProvider(), dlg.getValidCombinations());
			exporter.startWorkbook();
			exporter.addSheet(ExportedView.this, fillWithZeros, exportLabelDescription, exportAuthoritativeReference, exportScale);
			return exporter.endWorkbook();
		}

		@Override
		public IXBRLExportDoc getIXBRLExport(XBRLInstance instance, String authorRef, URI namespaceURI, URI namespaceSubtitle,
				boolean exportLabelDescription, boolean exportAuthoritativeReference, DlgRequestExportMethod.ExportScale exportScale) {
			IXBRLExporter exporter = new IXBRLExporter(instance, authorRef, namespaceURI, namespaceSubtitle,
					pane.getInstancePaneDataProvider(), dlg.getValidCombinations());
			exporter.startWorkbook();
			exporter.addSheet(ExportedView.this, fillWithZeros, exportLabelDescription, exportAuthoritativeReference, exportScale);
			return exporter.endWorkbook();
		}
	}

	/**
	 * The values of a dimensional view: for each data row and column, the fact of the report
	 * whose aspects are the members of the row, of the column and of the Z combination selected.
	 * A cell of a concept without a fact holds an empty use of the concept, so the exporters can
	 * fill it (zeros, templates); a cell with no concept holds nothing.
	 */
	private class ValuesModel extends AbstractTableModel {

		private static final long serialVersionUID = -6052047302845227393L;

		@Override
		public int getRowCount() {
			return rows.getRowCount();
		}

		@Override
		public int getColumnCount() {
			return columns.getColumnCount();
		}

		@Override
		public Object getValueAt(int row, int col) {
			// The aspects of the cell are those of its row, its column and each Z pair that has a
			// member; pairs without a member add nothing.
			List<Member<?>> members = new ArrayList<Member<?>>(rows.getMembersAt(row));
			members.addAll(columns.getMembersAt(col));
			for (DimensionAndMemberPair pair : rrp.getZ()) {
				Member<?> m = pair.getMember();
				if (m != null)
					members.add(m);
			}
			XBRLItem item = null;
			CompanyKey company = null;
			// The concept is the first primary member, not on an explicit dimension, whose item is
			// an XBRLItem; the company is the last identifier member met.
			for (Member<?> m : members) {
				if (item == null && m instanceof PMember && !(m.getDimension() instanceof XDimension)
						&& ((PMember) m).getItem() instanceof XBRLItem)
					item = (XBRLItem) ((PMember) m).getItem();
				if (m instanceof IdentifierMember)
					company = ((IdentifierMember) m).getMember();
			}
			// Without a concept the cell holds nothing, for example in a row made only of headers.
			if (item == null)
				return null;
			// With periods of both kinds on the axes, the concept takes those of its own kind (an
			// instant concept takes the end of a duration when no instant is there).
			boolean instant = item.getPeriodType() == XBRLItem.PeriodType.INSTANT;
			// Example: an instant concept with both a duration and an instant member keeps the
			// instant and drops the duration; with only a duration, nothing is removed and the
			// lookup runs with the duration.
			if (members.stream().anyMatch(m -> m instanceof PeriodMember && ((PeriodMember) m).getMember().isInstant() == instant))
				members.removeIf(m -> m instanceof PeriodMember && ((PeriodMember) m).getMember().isInstant() != instant);
			XBRLFactItem fact = ie.findFact(members);
			// An instant concept accepts any period member, while a duration concept needs a
			// duration member.
			boolean hasPeriod = members.stream().anyMatch(m -> m instanceof PeriodMember && (instant || !((PeriodMember) m).getMember().isInstant()));
			// With no fact, abstract concepts and cells lacking a suitable period give null; any
			// other cell gets an empty use that the exporters can fill.
			if (fact == null && (item.isAbstract() || !hasPeriod))
				return null;
			XBRLInstance instance = pane.getInstancePaneDataProvider().getXBRLInstance();
			// An existing fact keeps its own parent list; a missing one is placed under the
			// instance root.
			XBRLFactsList parent = fact != null ? fact.getParentXBRLFactsList() : instance.getInstanceRootNode();
			return new XBRLFactUse(fact, row, col, false, false, new FactUseItem(parent, item, 0, 0, false, null), pane,
					pane.getDimensionsPaneDataProvider(), pane.getInstancePaneDataProvider().getColorProvider(), null,
					company != null ? company : getSelectedCompany(), ie, 0, parent, members);
		}
	}
}

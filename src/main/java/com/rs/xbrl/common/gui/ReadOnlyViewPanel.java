/*
 * Base for report views that only display. Subclasses supply updateFacts, and showRole,
 * updateTable and reparseInstanceAndUpdate all lead into it. The editing, fact lookup and export
 * members answer with false, null, nothing or an empty set, so callers see no editable cells and
 * nothing to export. The only state is the pane, a nesting count of disabled updates and the
 * selected company.
 */
package com.rs.xbrl.common.gui;

import com.elbeno.xbrl.dts.CompanyKey;
import com.elbeno.xbrl.dts.HandleDateStep;
import com.elbeno.xbrl.dts.InstanceExplorerInterface;
import com.elbeno.xbrl.dts.Member;
import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.instance.PCUEqual;
import com.elbeno.xbrl.om.instance.XBRLContext;
import com.elbeno.xbrl.om.instance.XBRLFact;
import com.elbeno.xbrl.om.instance.XBRLFactsList;
import com.elbeno.xbrl.om.instance.XBRLInstance;
import com.elbeno.xbrl.om.instance.XBRLUnit;
import com.elbeno.xbrl.om.taxonomy.XBRLItem;
import com.elbeno.xbrl.om.taxonomy.XBRLRoleType;
import com.elbeno.xbrl.tools.excel.ExcelSheetPoint;
import com.elbeno.xbrl.uitools.DatabaseDocumentExplorer;
import com.rs.xbrl.common.gui.export.DlgRequestExportMethod;
import com.rs.xbrl.common.gui.export.ExcelExporter;
import com.rs.xbrl.common.gui.export.ExcelReusableComponents;
import com.rs.xbrl.common.gui.export.MapperDataCollector;
import com.rs.xbrl.common.gui.export.html.HTMLExportDoc;
import com.rs.xbrl.common.gui.export.html.HTMLIXBRLExportTableView;
import com.rs.xbrl.common.gui.export.ixbrl.IXBRLExportDoc;
import com.rs.xbrl.instance.ICreateFacts;
import com.rs.xbrl.instance.XBRLFactUse;

import java.awt.BorderLayout;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.swing.JPanel;
import javax.swing.JTable;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * A view of a report that shows it without editing or exporting it: it keeps the selected company
 * and the count of disabled updates, and answers the editing and export calls with nothing.
 */
abstract class ReadOnlyViewPanel extends JPanel implements SupportsXBRLReportEdition {

	private static final long serialVersionUID = 1L;

	/**
	 * May be null; getDTSContainer checks it and its data provider before use.
	 */
	protected final transient InstanceDocumentPane pane;
	/**
	 * Depth of disableGUIUpdates calls not yet matched by enableGUIUpdates; it never goes below
	 * zero.
	 */
	protected int guiUpdatesDisabled = 0;
	private transient CompanyKey selectedCompany = null;

	protected ReadOnlyViewPanel(InstanceDocumentPane pane) {
		super(new BorderLayout());
		this.pane = pane;
	}

	@Override
	public void showRole(XBRLRoleType role) {
		// The role is not used here; the view just recomputes its content.
		updateFacts();
	}

	@Override
	public void clear() {
		// Clearing forgets only the selected company; a subclass that shows more calls super and
		// refreshes its own content, as NoInstanceViewPanel does.
		selectedCompany = null;
	}

	@Override
	public void updateTable() {
		updateFacts();
	}

	@Override
	public void reparseInstanceAndUpdate() {
		updateFacts();
	}

	@Override
	public void disableGUIUpdates() {
		guiUpdatesDisabled++;
	}

	@Override
	public boolean enableGUIUpdates() {
		// Extra enable calls do nothing, so the count stays at zero or more. True means every
		// disable has been matched. Example: after two disables, the first enable returns false
		// and the second returns true.
		if (guiUpdatesDisabled > 0)
			guiUpdatesDisabled--;
		return guiUpdatesDisabled == 0;
	}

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
		// True, since there is never an edit to stop.
		return true;
	}

	@Override
	public void cancelEditing() {
	}

	@Override
	public void editCellAt(RowAndCol loc, boolean editing) {
	}

	@Override
	public JTable getEditableTableComponent() {
		return null;
	}

	@Override
	public RowAndCol findRowColumn(XBRLFactsList factList, XBRLItem item, XBRLContext context, XBRLUnit unit) {
		// No fact is shown in cells here, so no location is found.
		return null;
	}

	/** Facts are not created in this view: null. */
	@Override
	public ICreateFacts getFactsCreator(int row, int column, XBRLFactUse use) {
		return null;
	}

	@Override
	public XBRLFactUse findFact(XBRLFact f) {
		return null;
	}

	@Override
	public XBRLFact getSelectedFact() {
		return null;
	}

	@Override
	public CompanyKey getSelectedCompany() {
		// The company is only stored here; clear resets it to null.
		return selectedCompany;
	}

	@Override
	public void setSelectedCompany(CompanyKey company) {
		selectedCompany = company;
	}

	/** The view has no columns of periods: the default step, a year. */
	@Override
	public int getDateStep() {
		return java.util.Calendar.YEAR;
	}

	@Override
	public HandleDateStep.InstantMode getInstantMode() {
		return HandleDateStep.InstantMode.ANY;
	}

	@Override
	public InstanceExplorerInterface getInstanceExplorer() {
		return null;
	}

	@Override
	public DTSContainer getDTSContainer() {
		// Null when the pane or its data provider is missing, otherwise whatever DTS the provider
		// holds.
		return pane == null || pane.getInstancePaneDataProvider() == null ? null : pane.getInstancePaneDataProvider().getDTS();
	}

	/** The view creates no facts, so it creates no contexts: null. */
	@Override
	public XBRLContext createOrGetContext(List<Member<?>> memberList, DTSContainer dts, boolean includeEntityInformation) {
		return null;
	}

	/** The view shows no calculation sets. */
	@Override
	public Set<PCUEqual> getRepresentablePCUEqualSet(int summationRequiresWeight) {
		// An empty, immutable set, whatever weight rule is asked for.
		return Collections.emptySet();
	}

	/** The view has no headers to export. */
	@Override
	public void prepareExcelColumnsHeaderAt(ExcelSheetPoint pointer, ExcelReusableComponents excelResources,
			MapperDataCollector dataCollector) {
	}

	@Override
	public void prepareExcelRowsHeaderAt(ExcelSheetPoint pointer, ExcelReusableComponents excelResources,
			MapperDataCollector dataCollector) {
	}

	/** The view is not exported to Excel: null. */
	@Override
	public XSSFWorkbook getExcelExport(URI namespaceURI, URI fileName, DatabaseDocumentExplorer documentExplorer,
			ExcelExporter.ExcelExportModeValueMode valuesMode, boolean nonFractionFlag) {
		return null;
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

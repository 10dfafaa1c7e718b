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
import com.elbeno.xbrl.om.ixbrl.IXBRLProcessorBase;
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
import com.elbeno.xbrl.om.instance.XBRLFactItem;

import java.awt.BorderLayout;
import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * The inline XBRL view of a report: a report read from an HTML document is shown as that
 * document; any other report as an HTML table of its facts. The content can be saved to a file.
 * Nothing is edited here.
 */
public class IXBRLViewPanel extends JPanel implements SupportsXBRLReportEdition {

	private static final long serialVersionUID = 1L;

	private final transient InstanceDocumentPane pane;
	private final JEditorPane html = new JEditorPane("text/html", "");
	private transient XBRLInstance instance = null;
	private transient CompanyKey selectedCompany = null;
	private int guiUpdatesDisabled = 0;
	private String content = "";

	public IXBRLViewPanel(InstanceDocumentPane pane) {
		super(new BorderLayout());
		this.pane = pane;
		html.setEditable(false);
		add(new JScrollPane(html), BorderLayout.CENTER);
	}

	/** Shows the report; null shows nothing. */
	public void setInstance(XBRLInstance instance) {
		this.instance = instance;
		updateFacts();
	}

	/** Writes the HTML shown to the file. */
	public void saveContentToFile(String fileName) {
		try (Writer w = new OutputStreamWriter(Files.newOutputStream(new File(fileName).toPath()), StandardCharsets.UTF_8)) {
			w.write(content);
		} catch (IOException e) {
			com.elbeno.xbrl.gui.basic.ExceptionDialog.showMessage(this, e, Messages.getString("IXBRLViewPanel.saveError"),
					javax.swing.JOptionPane.ERROR_MESSAGE);
		}
	}

	private static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/**
	 * The inline document the report was read from (the first one the DTS's inline XBRL processor
	 * read) when it is a file on this computer, or null. Its XML declaration and its hidden inline
	 * header (contexts, units) are left out, as a browser would not show them.
	 */
	private String readSource() {
		DTSContainer dts = instance.getContainer();
		IXBRLProcessorBase ixbrl = dts == null ? null : (IXBRLProcessorBase) dts.getProcessor(IXBRLProcessorBase.NAME);
		if (ixbrl == null || ixbrl.getInlineDocumentURIs().isEmpty())
			return null;
		URI u = ixbrl.getInlineDocumentURIs().get(0);
		if (!"file".equals(u.getScheme()))
			return null;
		try {
			return new String(Files.readAllBytes(new File(u).toPath()), StandardCharsets.UTF_8)
					.replaceFirst("^\\s*<\\?xml[^>]*\\?>", "").replaceAll("(?s)<(\\w+):header\\b.*?</\\1:header>", "");
		} catch (IOException | IllegalArgumentException e) {
			return null;
		}
	}

	/** The facts of the report as an HTML table. */
	private String factsTable() {
		StringBuilder sb = new StringBuilder("<html><body><table border='1' cellspacing='0' cellpadding='2'>");
		sb.append("<tr><th>").append(esc(Messages.getString("IXBRLViewPanel.concept"))).append("</th><th>")
				.append(esc(Messages.getString("IXBRLViewPanel.context"))).append("</th><th>")
				.append(esc(Messages.getString("IXBRLViewPanel.value"))).append("</th></tr>");
		for (Iterator<XBRLFact> it = instance.getInstanceRootNode().iterator(); it.hasNext();) {
			XBRLFact f = it.next();
			String ctx = f instanceof XBRLFactItem && ((XBRLFactItem) f).getContext() != null
					? ((XBRLFactItem) f).getContext().getId()
					: "";
			sb.append("<tr><td>").append(esc(String.valueOf(f.getNodeName()))).append("</td><td>").append(esc(ctx))
					.append("</td><td>").append(esc(f.getStringValue())).append("</td></tr>");
		}
		return sb.append("</table></body></html>").toString();
	}

	@Override
	public void showRole(XBRLRoleType role) {
		updateFacts();
	}

	@Override
	public void updateFacts() {
		if (guiUpdatesDisabled > 0)
			return;
		if (instance == null) {
			content = "";
		} else {
			String src = readSource();
			content = src != null ? src : factsTable();
		}
		html.setText(content);
		html.setCaretPosition(0);
	}

	@Override
	public void clear() {
		instance = null;
		selectedCompany = null;
		content = "";
		html.setText("");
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

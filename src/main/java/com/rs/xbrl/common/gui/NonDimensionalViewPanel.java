/*
 * Shows the facts of an XBRL instance in a tree table for one selected company and one selected
 * role, and exports that same table to an Excel workbook, an HTML document and an inline XBRL
 * document. The company combo, the role selected in the InstanceDocumentPane and the
 * InstanceExplorer behind the tree-table model are kept in step: choosing a company calls
 * showRole, which calls setInstance and then updates the model for that role. A card layout
 * switches between a no-facts panel and the scrolling table. Reentry flags and a nesting counter
 * that suppresses GUI updates stop the combo listener, explorer events and fact reloads from
 * recursing into one another. Lookups such as findFact, findRowColumn and
 * getRepresentablePCUEqualSet scan the visible table cells rather than the instance.
 */
package com.rs.xbrl.common.gui;

import com.elbeno.xbrl.dts.CompanyKey;
import com.elbeno.xbrl.dts.DefaultUnitProviderInterface;
import com.elbeno.xbrl.dts.FactUse;
import com.elbeno.xbrl.dts.FactUseItem;
import com.elbeno.xbrl.dts.HandleDateStep;
import com.elbeno.xbrl.dts.InstanceExplorer;
import com.elbeno.xbrl.dts.InstanceExplorerEvent;
import com.elbeno.xbrl.dts.InstanceExplorerInterface;
import com.elbeno.xbrl.dts.InstanceExplorerListener;
import com.elbeno.xbrl.dts.Member;
import com.elbeno.xbrl.dts.XBRLTreeNode;
import com.elbeno.xbrl.filters.XBRLFilter;
import com.elbeno.xbrl.gui.basic.AppContext;
import com.elbeno.xbrl.gui.basic.ExceptionDialog;
import com.elbeno.xbrl.gui.interfaces.DTSLoadingBarInterface;
import com.elbeno.xbrl.gui.interfaces.HasDateOptions;
import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.exLinks.CalculationLinkbase;
import com.elbeno.xbrl.om.exLinks.DTSBase;
import com.elbeno.xbrl.om.exLinks.XBRLRelationship;
import com.elbeno.xbrl.om.exLinks.XBRLResource;
import com.elbeno.xbrl.om.instance.PCUEqual;
import com.elbeno.xbrl.om.instance.XBRLContext;
import com.elbeno.xbrl.om.instance.XBRLFact;
import com.elbeno.xbrl.om.instance.XBRLFactItem;
import com.elbeno.xbrl.om.instance.XBRLFactNonNumeric;
import com.elbeno.xbrl.om.instance.XBRLFactNumeric;
import com.elbeno.xbrl.om.instance.XBRLFactTuple;
import com.elbeno.xbrl.om.instance.XBRLFactsList;
import com.elbeno.xbrl.om.instance.XBRLInstance;
import com.elbeno.xbrl.om.instance.XBRLUnit;
import com.elbeno.xbrl.om.instance.unit.UnitToString;
import com.elbeno.xbrl.om.taxonomy.XBRLArcroleType;
import com.elbeno.xbrl.om.taxonomy.XBRLItem;
import com.elbeno.xbrl.om.taxonomy.XBRLRoleType;
import com.elbeno.xbrl.om.taxonomy.XBRLXSDTypeDefinition;
import com.elbeno.xbrl.om.taxonomy.XMLElementDefinition;
import com.elbeno.xbrl.tools.excel.ExcelSheetPoint;
import com.elbeno.xbrl.uitools.DatabaseDocumentExplorer;
import com.elbeno.xbrl.uitools.HasFirePropertyChange;
import com.elbeno.xbrl.uitools.JTreeTable;
import com.elbeno.xbrl.uitools.TreeTableModelAdapter;
import com.elbeno.xbrl.util.TextTools;
import com.elbeno.xbrl.util.XMLTools;
import com.elbeno.xbrl.util.workbooks.SheetPointException;
import com.rs.xbrl.common.gui.export.DlgRequestExportMethod;
import com.rs.xbrl.common.gui.export.ExcelExporter;
import com.rs.xbrl.common.gui.export.ExcelReusableComponents;
import com.rs.xbrl.common.gui.export.HTMLExporter;
import com.rs.xbrl.common.gui.export.IXBRLExporter;
import com.rs.xbrl.common.gui.export.MapperDataCollector;
import com.rs.xbrl.common.gui.export.html.HTMLExportDoc;
import com.rs.xbrl.common.gui.export.html.HTMLIXBRLExportTableView;
import com.rs.xbrl.common.gui.export.ixbrl.IXBRLExportDoc;
import com.rs.xbrl.instance.CompositionContentRowTreeNode;
import com.rs.xbrl.instance.FootnoteSet;
import com.rs.xbrl.instance.ICreateFacts;
import com.rs.xbrl.instance.ItemFactRowTreeNode;
import com.rs.xbrl.instance.ItemInTupleFactRowTreeNode;
import com.rs.xbrl.instance.TupleFactRowTreeNode;
import com.rs.xbrl.instance.XBRLConceptCellEditor;
import com.rs.xbrl.instance.XBRLFactUse;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.URI;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellEditor;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.ClientAnchor;
import org.apache.poi.ss.usermodel.Comment;
import org.apache.poi.ss.usermodel.DataFormat;
import org.apache.poi.ss.usermodel.Drawing;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.RichTextString;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFColor;
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.apache.poi.xssf.usermodel.XSSFRichTextString;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class NonDimensionalViewPanel extends JPanel implements
		InstanceExplorerListener, SupportsXBRLReportEdition,
		HasDimensionsPaneDataProvider, PropertyChangeListener {

	private static final long serialVersionUID = -2056531575498848049L;
	private static final Logger log = LogManager.getLogger(DimensionalViewPanel.class);

	private InstanceDocumentPane panel;
	private InstancePaneDataProvider p;
	private DimensionsPaneDataProvider dp;
	private HasUnitConverter hf;
	private NonDimensionalViewTreeTable jTable = null;
	private JPanel jPanelHeader = null;
	private JLabel jLabel1 = null;
	private JComboBox<CompanyKey> jComboBoxCompanies = null;
	private JButton btnColumns = null;
	private JScrollPane jScrollPane = null;
	private HasDateOptions dOptions;
	private DefaultUnitProviderInterface defaultUnitProvider;
	/**
	 * Hash code of the instance last loaded by setInstance, or -1 for none; a different hash, or a
	 * model with no explorer yet, triggers a full reload of the table and the company list.
	 */
	private int instanceHashcode = -1;
	/**
	 * Nesting counter, not a flag: each disableGUIUpdates adds one and each enableGUIUpdates
	 * removes one, and showRole does nothing while it is above zero.
	 */
	private int bGUIUpdates = 0;
	/**
	 * Role last drawn by showRole, or null before the first draw; showRole(null) is ignored while
	 * this is still null.
	 */
	private XBRLRoleTypeWrapper lastSelectedRole = null;
	/**
	 * Set while setInstance runs so that the combo events it fires, which reach showRole and then
	 * setInstance, return at once instead of recursing.
	 */
	private boolean bOnSetInstance = false;
	/**
	 * Set while showRole runs; setInstance then skips its own card switch, because showRole
	 * chooses the card itself after the model update.
	 */
	private boolean bOnShowRole = false;
	private JPanel layeredPane;
	private NoFactsInInstancePanel noFactsPanel;
	/**
	 * Set while updateFacts reloads the explorer so that showRole does nothing until the reload
	 * and the table refresh are done.
	 */
	private boolean bInUpdateFacts = false;

	/**
	 * The collaborators are stored before initialize runs, because building the table inside
	 * initialize passes them on to NonDimensionalViewTreeTable.
	 */
	public NonDimensionalViewPanel(InstanceDocumentPane panel,
			InstancePaneDataProvider p, DimensionsPaneDataProvider dp,
			HasUnitConverter hasUnitConverterInterface,
			DefaultUnitProviderInterface defaultUnitProviderInterface,
			HasDateOptions dOptions) {
		super();
		this.panel = panel;
		this.p = p;
		this.dp = dp;
		this.hf = hasUnitConverterInterface;
		this.dOptions = dOptions;
		this.defaultUnitProvider = defaultUnitProviderInterface;
		initialize();
		Object app = AppContext.getApplication();

		// Only an application that can fire property changes is subscribed to; otherwise the panel
		// works without error-selection refreshes.
		if (app instanceof HasFirePropertyChange) {
			HasFirePropertyChange ab;
			ab = (HasFirePropertyChange) app;

			ab.addPropertyChangeListener("SELECTED_ERROR_CHANGED_EVENT", new PropertyChangeListener() {

				public void propertyChange(PropertyChangeEvent arg0) {
					// When the selected error changes, only a visible panel re-reads its cell
					// data, so a hidden view costs nothing and is refreshed when it is drawn
					// again.
					if (NonDimensionalViewPanel.this.isVisible()) {
						((TreeTableModelAdapter) getJTableData().getModel()).fireTableDataChanged();
					}

				}

			});
		}
	}

	/**
	 * Lays out two grid rows: the header with the company combo in row 0, filling horizontally
	 * only, and the card area in row 1, which takes all extra width and height.
	 */
	private void initialize() {
		java.awt.GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
		java.awt.GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
		gridBagConstraints2.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints2.gridy = 0;
		gridBagConstraints2.insets = new Insets(2, 0, 2, 0);
		gridBagConstraints2.gridx = 0;
		gridBagConstraints3.fill = GridBagConstraints.BOTH;
		gridBagConstraints3.weighty = 1.0;
		gridBagConstraints3.weightx = 1.0;
		gridBagConstraints3.gridy = 1;
		this.setSize(654, 200);
		this.setLayout(new GridBagLayout());
		this.add(getJPanelHeader(), gridBagConstraints2);
		this.add(getLayeredPane(), gridBagConstraints3);
	}

	/**
	 * This method initializes jScrollPane
	 * 
	 * @return javax.swing.JScrollPane
	 */
	private JScrollPane getJScrollPane() {
		if (jScrollPane == null) {
			jScrollPane = new JScrollPane();
			jScrollPane.setBounds(0, 0, 654, 168);
			jScrollPane.setViewportView(getJTableData());
		}
		return jScrollPane;
	}

	/**
	 * Builds the card stack lazily and shows "NoFacts" first; the card names added here must match
	 * the strings passed to CardLayout.show in setInstance, instanceEvent and showRole.
	 */
	private JPanel getLayeredPane() {
		if (this.layeredPane == null) {
			layeredPane = new JPanel();
			CardLayout cl = new CardLayout(0, 0);
			layeredPane.setLayout(cl);
			layeredPane.add(this.getLblNoFactsChangeViewMessage(), "NoFacts");
			layeredPane.add(this.getJScrollPane(), "ShowFacts");
			cl.show(layeredPane, "NoFacts");
		}
		return layeredPane;
	}

	private NoFactsInInstancePanel getLblNoFactsChangeViewMessage() {
		if (noFactsPanel == null) {
			noFactsPanel = new NoFactsInInstancePanel();
			noFactsPanel.setBounds(0, 0, 654, 168);
		}

		return noFactsPanel;
	}

	/**
	 * This method initializes jTable
	 * 
	 * @return the tree table showing the facts
	 */
	public NonDimensionalViewTreeTable getJTableData() {
		if (jTable == null) {
			jTable = new NonDimensionalViewTreeTable(panel, this, p, dp, hf, defaultUnitProvider, dOptions);
		}
		return jTable;
	}

	/**
	 * Asks the table's editor resolver which editor serves the cell and its fact use, and returns
	 * it only if that editor can also create facts; otherwise null.
	 */
	public ICreateFacts getFactsCreator(int row, int col, XBRLFactUse factUse) {
		TableCellEditor ed = getJTableData().getCellEditorResolver().getCellEditor(row, col, factUse);
		if (ed instanceof ICreateFacts)
			return (ICreateFacts) ed;
		return null;
	}

	@Override
	public CompanyKey getSelectedCompany() {
		return getInstanceDocumentPane().getSelectedCompany();
	}

	@Override
	public void setSelectedCompany(CompanyKey company) {
		InstanceExplorer rs = ((InstanceTableTreeModel) getJTableData().
				getTree().getModel()).getInstanceExplorer();
		if (rs != null && rs.hasDataForCompany(company))
			getJComboBoxCompanies().setSelectedItem(company);
		else if (rs != null && rs.getCompanyKeys().hasNext())
			getJComboBoxCompanies().setSelectedItem(rs.getCompanyKeys().next());
		else
			getJComboBoxCompanies().setSelectedItem(null);
		getInstanceDocumentPane().setSelectedCompany(company);
	}

	/**
	 * This method initializes jPanelHeader
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanelHeader() {
		if (jPanelHeader == null) {
			java.awt.GridBagConstraints constraints = new GridBagConstraints();
			constraints.fill = GridBagConstraints.HORIZONTAL;
			constraints.gridx = 3;
			constraints.gridy = 0;
			constraints.insets = new Insets(0, 3, 0, 0);
			constraints.weightx = 0.0D;
			java.awt.GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.insets = new Insets(0, 5, 0, 0);
			java.awt.GridBagConstraints constraints1 = new GridBagConstraints();
			constraints1.fill = GridBagConstraints.HORIZONTAL;
			constraints1.gridy = 0;
			constraints1.weightx = 1.0D;
			constraints1.gridx = 1;
			jLabel1 = new JLabel();
			jLabel1.setText(Messages.getString("NonDimensionalViewPanel.jLabel1.text"));
			jPanelHeader = new JPanel();
			jPanelHeader.setLayout(new GridBagLayout());
			jPanelHeader.add(jLabel1, gridBagConstraints1);
			jPanelHeader.add(getJComboBoxCompanies(), constraints1);
			jPanelHeader.add(getBtnColumns(), constraints);
		}
		return jPanelHeader;
	}

	/**
	 * This method initializes jComboBoxCompanies
	 * 
	 * @return javax.swing.JComboBox
	 */
	private JComboBox<CompanyKey> getJComboBoxCompanies() {
		if (jComboBoxCompanies == null) {
			jComboBoxCompanies = new JComboBox<CompanyKey>();
			jComboBoxCompanies.setModel(new CompaniesModel());
			jComboBoxCompanies.setRenderer(new CompaniesRenderer());
			jComboBoxCompanies.addItemListener(new java.awt.event.ItemListener() {
				public void itemStateChanged(java.awt.event.ItemEvent e) {
					// Swing fires DESELECTED for the old item before SELECTED for the new one, so
					// a company change first calls showRole(null) and then showRole with the
					// pane's role.
					if (e.getStateChange() == java.awt.event.ItemEvent.SELECTED) {
						if (log.isDebugEnabled())
							log.debug("Company Selected");
						CompanyKey company = (CompanyKey) e.getItem();
						getInstanceDocumentPane().setSelectedCompany(company);
						showRole(getInstanceDocumentPane().getSelectedRole());
						if (company != null)
							getJComboBoxCompanies().setToolTipText(company.getScheme());
						if (log.isDebugEnabled())
							log.debug("End of Company Selected");
					} else if (e.getStateChange() == java.awt.event.ItemEvent.DESELECTED) {
						if (log.isDebugEnabled())
							log.debug("Company Deselected");
						showRole(null);
						if (log.isDebugEnabled())
							log.debug("End of Company Deselected");
					}
				}
			});
		}
		return jComboBoxCompanies;
	}

	/**
	 * This method initializes btnColumns
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getBtnColumns() {
		if (btnColumns == null) {
			btnColumns = new JButton();
			btnColumns.setText(Messages.getString("NonDimensionalViewPanel.btnColumns.text"));
			btnColumns.setEnabled(false);
			btnColumns.setToolTipText(Messages.getString("NonDimensionalViewPanel.btnColumns.toolTipText"));
			btnColumns.addActionListener(new java.awt.event.ActionListener() {

				public void actionPerformed(java.awt.event.ActionEvent e) {
					// The dialog works on the current pane and is told whether the pane is
					// editable, so a read-only pane opens it read-only.
					DlgEditColumnsContexts dlg = new DlgEditColumnsContexts(p.getFrameForDialogs(), p, dp, getInstanceDocumentPane(), getInstanceDocumentPane().isEditable());
					{
						// update columns contexts
						dlg.update();
					}
					dlg.setVisible(true);

				}
			});

		}
		return btnColumns;
	}

	public InstancePaneDataProvider getInstancePaneDataProvider() {
		return p;
	}

	public InstanceDocumentPane getInstanceDocumentPane() {
		return panel;
	}

	public DimensionsPaneDataProvider getDimensionsPaneDataProvider() {
		return dp;
	}

	/**
	 * Reloads the table and the company list only when the instance changed, detected by hash
	 * code, or when the model has no explorer yet; it always re-selects the card unless showRole
	 * is running.
	 */
	public void setInstance(XBRLInstance instance) {
		if (bOnSetInstance)
			return;
		bOnSetInstance = true;
		try {
			InstanceTableTreeModel model = (InstanceTableTreeModel) this
					.getJTableData().getTree().getModel();
			int instanceHashcode = -1;
			if (instance != null) {
				instanceHashcode = instance.hashCode();
			}
			if ((instanceHashcode != this.instanceHashcode)
					|| model.getInstanceExplorer() == null) {
				this.instanceHashcode = instanceHashcode;
				// select the company in the combo
				CompanyKey toSelect = getSelectedCompany();
				((CompaniesModel) getJComboBoxCompanies().getModel()).removeAllElements();
				this.getJTableData().setInstance(instance);
				model.setInstance(instance);
				CompanyKey newSelectCompany = null;
				// Example: the old company has data in the new explorer, so it is kept. The new
				// explorer has no companies, so the selection becomes null. Otherwise the
				// explorer's first company is chosen.
				if (((toSelect != null) && model.getInstanceExplorer()
								.hasDataForCompany(toSelect))
						|| !model.getInstanceExplorer().getCompanyKeys()
								.hasNext()) {
					newSelectCompany = toSelect;
					if (!model.getInstanceExplorer()
									.hasDataForCompany(newSelectCompany)) {
						newSelectCompany = null;
					}
				} else {
					newSelectCompany = (CompanyKey) model.getInstanceExplorer()
							.getCompanyKeys().next();
				}
				((CompaniesModel) getJComboBoxCompanies().getModel()).setSelectedItem(newSelectCompany);
				this.getBtnColumns().setEnabled(instance != null);
			}
			if (!bOnShowRole) {
				XBRLRoleType toSet = this.getInstanceDocumentPane()
						.getSelectedRole();
				// With no selected role, the check below treats the view as showing all facts in
				// the instance.
				if (toSet == null)
					toSet = com.rs.xbrl.common.gui.XBRLRoleTypeWrapper.ALLFACTSININSTANCE
							.getRole();
				((CardLayout) this.getLayeredPane().getLayout()).show(
						this.getLayeredPane(),
						(toSet.equals(com.rs.xbrl.common.gui.XBRLRoleTypeWrapper.ALLFACTSININSTANCE.getRole()) && (instance == null || instance.getInstanceRootNode()
								.size() == 0)) ? "NoFacts" : "ShowFacts");
			}
		} finally {
			bOnSetInstance = false;
		}

	}

	/**
	 * The new provider is stored here and also passed to the tree model, which keeps its own
	 * reference.
	 */
	public void setPaneDataProvider(InstancePaneDataProvider paneDataProvider) {
		this.p = paneDataProvider;
		InstanceTableTreeModel model = (InstanceTableTreeModel) this
				.getJTableData().getTree().getModel();
		model.setPaneDataProvider(paneDataProvider);

	}

	/**
	 * Events from any explorer other than the one behind this table's model are ignored.
	 */
	public void instanceEvent(InstanceExplorerEvent event) {
		InstanceTableTreeModel model = (InstanceTableTreeModel) this
				.getJTableData().getTree().getModel();
		if (event.getInstanceExplorer() == model.getInstanceExplorer()) {
			int eventType = event.getEvent();
			switch (eventType) {
			// Each of these events adds one level of update suppression; a matching event handled
			// below removes it.
			case 600:
				disableGUIUpdates();
				break;
			case 300:
				// a company was added
				Object object = event.getObject();
				if (object instanceof CompanyKey) {
					getJComboBoxCompanies().addItem((CompanyKey) object);
				}
				break;
			case 301:
				// a company was removed
				getJComboBoxCompanies().removeItem(event.getObject());
				break;
			case 601:
				// The role is redrawn only when the last pending suppression is lifted, so nested
				// events produce a single redraw.
				if (enableGUIUpdates()) {
					showRole(panel.getSelectedRole());
				}
				break;
			case 200:
			case 503:
				// Re-selects the card with the same rule as setInstance, reading the instance from
				// the provider because the event carries none.
				XBRLInstance xbrl = this.getInstancePaneDataProvider().getXBRLInstance();
				XBRLRoleType toSet = this.getInstanceDocumentPane().getSelectedRole();
				if (toSet == null)
					toSet = com.rs.xbrl.common.gui.XBRLRoleTypeWrapper.ALLFACTSININSTANCE.getRole();
				((CardLayout) this.getLayeredPane().getLayout()).show(this.getLayeredPane(),
						(toSet.equals(com.rs.xbrl.common.gui.XBRLRoleTypeWrapper.ALLFACTSININSTANCE.getRole())
								&& (xbrl == null || xbrl.getInstanceRootNode().size() == 0)) ? "NoFacts"
										: "ShowFacts");
				break;
			case 100:
			case 101:
				// The structure change is posted to the event thread so that columns are rebuilt
				// after the explorer has finished its own processing of the event.
				SwingUtilities.invokeLater(new Runnable() {
					
					@Override
					public void run() {
						((TreeTableModelAdapter) NonDimensionalViewPanel.this.getJTableData().getModel()).fireTableStructureChanged();
					}
				});
				
			// The column-change events reach this case by falling through after the invokeLater,
			// and nothing more is done for them.
			default:
				break;
			}
		}
	}

	public boolean isEditing() {
		return this.getJTableData().isEditing();
	}

	public TableCellEditor getCellEditor() {
		return this.getJTableData().getCellEditor();
	}

	/**
	 * Discards any edit in progress without saving its value; a table that is not editing is left
	 * untouched.
	 */
	public void cancelEditing() {
		TableCellEditor ed = this.getCellEditor();
		if (ed != null) {
			ed.cancelCellEditing();
		}
	}

	/**
	 * Redraws the table for a role: it reloads the instance through setInstance, stores the role
	 * as lastSelectedRole, updates the model and then picks the card.
	 */
	public void showRole(XBRLRoleType role) {
		if (bOnShowRole)
			return;
		if (bInUpdateFacts)
			return;
		bOnShowRole = true;
		try {

			// Returning here still runs the finally block, so bOnShowRole is cleared even when
			// updates are suppressed.
			if (this.bGUIUpdates > 0) {
				if (log.isDebugEnabled())
					log.debug("GUI Updates disabled");
				return;
			}
			// A null role before anything has been drawn is ignored; once a role has been drawn,
			// null is redrawn as the all-facts view.
			if (role == null && lastSelectedRole == null)
				return;
			if (log.isDebugEnabled())
				log.debug("Show Role");
			XBRLInstance xbrlInstance = this.p.getXBRLInstance();
			setInstance(xbrlInstance);
			// Without a DTS or a role, the wrapper for all facts is remembered; otherwise the role
			// is wrapped together with the provider.
			if (this.p.getDTS() == null || role == null)
				lastSelectedRole = com.rs.xbrl.common.gui.XBRLRoleTypeWrapper.ALLFACTSININSTANCE;
			else
				lastSelectedRole = new XBRLRoleTypeWrapper(role, this.getInstancePaneDataProvider());
			((InstanceTableTreeModel) getJTableData().getTree().getModel()).update(role);
			((CardLayout) this.getLayeredPane().getLayout()).show(this.getLayeredPane(), (com.rs.xbrl.common.gui.XBRLRoleTypeWrapper.ALLFACTSININSTANCE.getRole().equals(role)
					&& (xbrlInstance == null || xbrlInstance.getInstanceRootNode().size() == 0)) ? "NoFacts" : "ShowFacts");
			if (log.isDebugEnabled())
				log.debug("End of Show Role");
		} finally {
			bOnShowRole = false;
		}
	}

	public JTable getEditableTableComponent() {
		return getJTableData();
	}

	/**
	 * A document explorer selects FUNCTION mode, which writes database formulas; without one,
	 * VALUE mode writes plain values, so the later getSession calls only run when an explorer
	 * exists.
	 */
	@Override
	public XSSFWorkbook getExcelExport(URI namespaceURI, URI fileName,
			DatabaseDocumentExplorer documentExplorer, ExcelExporter.ExcelExportModeValueMode valuesMode,
			boolean nonFractionFlag) {
		return getExcel(namespaceURI, fileName, documentExplorer==null?ExcelExporter.ExcelExportMode.VALUE:ExcelExporter.ExcelExportMode.FUNCTION, documentExplorer, valuesMode, nonFractionFlag);
	}

	/**
	 * Builds an "XBRLData" sheet: three metadata rows from B2 (file, company identifier, view
	 * title), a blank row, a blue header row with white text, then one sheet row per table row,
	 * with fills, indents and unit number formats.
	 */
	private XSSFWorkbook getExcel(URI namespaceURI,
			URI fileName, ExcelExporter.ExcelExportMode mode, DatabaseDocumentExplorer documentExplorer,
			ExcelExporter.ExcelExportModeValueMode valuesMode, boolean nonFractionFlag) {
		ExcelExporter exporter = new ExcelExporter(namespaceURI, fileName, mode, documentExplorer, this.getInstancePaneDataProvider(), null, valuesMode, null);
		XSSFWorkbook book = new XSSFWorkbook();
		exporter.addPropertiesToExcelWorkbook(book);
		// add a sheet
		Sheet sheet = (Sheet) book.createSheet("XBRLData");
		// do not show the grid lines
		sheet.setDisplayGridlines(false);
		// create a pointer in sheet
		XSSFCellStyle s3 = book.createCellStyle();
		// Right-aligned style shared by the "File:", "Company:" and "View:" labels.
		s3.setAlignment(HorizontalAlignment.RIGHT);
		
		try {
			ExcelSheetPoint pointer = new ExcelSheetPoint("XBRLData!B2", book);
			// paint the metadata about the display
			XSSFRichTextString rt = new XSSFRichTextString("File:");
			pointer.getOrCreateCell().setCellValue(rt);
			pointer.getOrCreateCell().setCellStyle(s3);
			pointer.right();
			XSSFRichTextString fileRichText = new XSSFRichTextString(fileName.toString());
			pointer.getOrCreateCell().setCellValue(fileRichText);
			// After each label and value pair the pointer goes back to column B and down one row:
			// B2 and C2 for the file, B3 and C3 for the company, B4 and C4 for the view.
			pointer.left().down();
			rt = new XSSFRichTextString("Company:");
			pointer.getOrCreateCell().setCellStyle(s3);
			pointer.getOrCreateCell().setCellValue(rt);
			pointer.right();
			CompanyKey selectedCompany = this.getSelectedCompany();
			// The selected company must not be null here; its identifier becomes the company cell
			// text.
			XSSFRichTextString companySelectedRichText = new XSSFRichTextString(selectedCompany.getIdentifier());
			pointer.getOrCreateCell().setCellValue(companySelectedRichText);
			pointer.left().down();
			rt = new XSSFRichTextString("View:");
			pointer.getOrCreateCell().setCellValue(rt);
			pointer.getOrCreateCell().setCellStyle(s3);
			pointer.right();
			XBRLRoleType selectedRole = this.getInstanceDocumentPane().getSelectedRole();
			XBRLRoleTypeWrapper w = new XBRLRoleTypeWrapper(selectedRole, this.getInstancePaneDataProvider());
			String representativeText = w.getRepresentativeText();
			XSSFRichTextString roleRichText = new XSSFRichTextString(representativeText);
			pointer.getOrCreateCell().setCellValue(roleRichText);
			// jump two rows down, and go to the left
			pointer.left().down().down();
			JTreeTable t = this.getJTableData();
			InstanceTableTreeModel m = (InstanceTableTreeModel) t.getTree().getModel();
			int columnCount = t.getColumnCount();
			int rowCount = t.getRowCount();
			Hashtable<Object, Short> h = new Hashtable<>();
			// Builds an indentation level for every tree node, starting at -1 for the root so that
			// its direct children get level 0.
			recurseLoadTable((TreeNode)m.getRoot(), Integer.valueOf(-1).shortValue(), h);
			// Style caches, one per indent level and one per unit, kept separately for even and
			// odd rows, so that each distinct style is created only once for the workbook.
			Hashtable<Short, XSSFCellStyle> hashedColorsEvenRow = new Hashtable<>();
			Hashtable<Short, XSSFCellStyle> hashedColorsOddRow = new Hashtable<>();
			Hashtable<XBRLUnit, XSSFCellStyle> hashedColorsEvenRowUnits = new Hashtable<>();
			Hashtable<XBRLUnit, XSSFCellStyle> hashedColorsOddRowUnits = new Hashtable<>();
			Color c1 = this.getInstancePaneDataProvider().getColorProvider().getColor("COLOR1");
			Color c2 = this.getInstancePaneDataProvider().getColorProvider().getColor("COLOR2");
			XSSFColor c3 = new XSSFColor(new Color(79, 129, 189));
			XSSFFont f = book.createFont();
			f.setColor(new XSSFColor(new Color(255, 255, 255)));
			XSSFCellStyle ch = book.createCellStyle();
			ch.setFont(f);
			ch.setFillPattern(FillPatternType.SOLID_FOREGROUND);
			ch.setFillForegroundColor(c3);
			// Remembered so that each new row can go back to the first table column, B.
			short initialCol = pointer.getCol();
			for (int i = 0; i < columnCount; i++) {
				String headerText = t.getColumnModel().getColumn(i).getHeaderValue().toString();
				XSSFRichTextString header = new XSSFRichTextString(headerText);
				pointer.getOrCreateCell().setCellValue(header);
				pointer.getOrCreateCell().setCellStyle(ch);
				pointer.right();
			}
			pointer.down();
			// send pointer back to initial column
			pointer.setCol(initialCol);
			
			XSSFColor c1X = new XSSFColor(c1);
			XSSFColor c2X = new XSSFColor(c2);

			// The even-row fill uses COLOR2 from the color provider; the filled style is applied
			// to odd rows and the unfilled "Standard" style to even rows, as the parity tests
			// below show.
			XSSFCellStyle rgEven = book.createCellStyle();
			rgEven.setBorderLeft(BorderStyle.THIN);
			rgEven.setBorderRight(BorderStyle.THIN);
			rgEven.setFillPattern(FillPatternType.SOLID_FOREGROUND);
			rgEven.setFillForegroundColor(c2X);
			
			XSSFCellStyle rgEvenStandard = book.createCellStyle();
			rgEvenStandard.setBorderLeft(BorderStyle.THIN);
			rgEvenStandard.setBorderRight(BorderStyle.THIN);
			
			// Style for cells that take no margin, such as empty cells and empty abstract items:
			// thin borders all round, with a hatched pattern in COLOR1.
			XSSFCellStyle rgOdd = book.createCellStyle();
			rgOdd.cloneStyleFrom(rgEvenStandard);
			XSSFCellStyle rgOddLast = book.createCellStyle();
			rgOddLast.cloneStyleFrom(rgEvenStandard);
			
			rgOdd.setBorderTop(BorderStyle.THIN);
			rgOdd.setBorderBottom(BorderStyle.THIN);
			rgOdd.setFillForegroundColor(c1X);
			rgOdd.setFillPattern(FillPatternType.THICK_BACKWARD_DIAG);
			
			// rgOddLast is cloned again from the finished rgOdd, so it carries the same hatch,
			// fill and borders as rgOdd.
			rgOddLast.cloneStyleFrom(rgOdd);
			
			XSSFCellStyle rgEvenCenteredStandard = book.createCellStyle();
			rgEvenCenteredStandard.setBorderLeft(BorderStyle.THIN);
			rgEvenCenteredStandard.setBorderRight(BorderStyle.THIN);
			rgEvenCenteredStandard.setAlignment(HorizontalAlignment.CENTER);

			XSSFCellStyle rgEvenCentered = book.createCellStyle();
			rgEvenCentered.setBorderLeft(BorderStyle.THIN);
			rgEvenCentered.setBorderRight(BorderStyle.THIN);
			rgEvenCentered.setAlignment(HorizontalAlignment.CENTER);
			rgEvenCentered.setFillPattern(FillPatternType.SOLID_FOREGROUND);
			rgEvenCentered.setFillForegroundColor(c2X);

			// Progress counts cells rather than rows: 40 rows by 5 columns gives 200 cells, and
			// after 50 cells the bar is at 100*50/200 = 25.
			DTSLoadingBarInterface ld=AppContext.getBar();
			int rowsBefore = rowCount * columnCount;
			int rowsRendered = 0;
			if (ld!=null) {
				ld.setMessage(String.format(Messages.getString("NonDimensionalViewPanel.exportExcelProgress"), rowsRendered, rowsBefore), null); //$NON-NLS-1$
				// A table with no cells reports 100 at once instead of dividing by zero.
				ld.setValue(rowsBefore == 0 ? 100.0f
						: ((100 * rowsRendered) / (rowsBefore)));
			}
			for (int i = 0; i < rowCount; i++) {
				for (int j = 0; j < columnCount; j++) {
					Object fact = t.getValueAt(i, j);
					// An empty fact use is styled like a cell with no value at all.
					if (fact instanceof XBRLFactUse && ((XBRLFactUse) fact).isEmpty())
						fact = null;
					boolean doMargin = false;
					boolean isFact = false;
					if (fact instanceof XBRLFactUse) {
						isFact = true;
						doMargin=true;
						XBRLFactUse factUse = (XBRLFactUse) fact;
						XBRLFact xbrlFact = ((XBRLFactUse) fact).getFact();
						// A fact use with no fact is a cell with no value: it is treated as not a
						// fact, and if its concept is abstract it also gets no margin, so it takes
						// the hatched style below.
						if (xbrlFact == null) {
							isFact=false;
							if (factUse.getUse().getItem().isAbstract()){
								doMargin=false;
							}
						} else {
							// A tuple gets only the centered text "Tuple", filled on odd rows.
							if (xbrlFact instanceof XBRLFactTuple) {
								XSSFRichTextString cellText = new XSSFRichTextString("Tuple");
								pointer.getOrCreateCell().setCellValue(cellText);
								pointer.getOrCreateCell().setCellStyle(
										(pointer.getRow() % 2 == 0) ? rgEvenCenteredStandard
												: rgEvenCentered);
							} else if (xbrlFact instanceof XBRLFactItem) {
								if (xbrlFact instanceof XBRLFactNonNumeric) {
									switch (mode) {
									case VALUE:
										String valueTxt=null;
										// QName-typed values are written in Clark notation without
										// a prefix; other non-numeric values use their string
										// value.
										if (xbrlFact.getElementDefinition().getType().isDerivedFrom(XBRLXSDTypeDefinition.QNameItemType)){
											valueTxt=XMLTools.jClarkNoPrefix(xbrlFact.getQNameValue());
										} else {
											valueTxt = xbrlFact.getStringValue();
										}
										XSSFRichTextString cellText = new XSSFRichTextString(valueTxt);
										pointer.getOrCreateCell().setCellValue(cellText);
										break;
									case FUNCTION:
										try {
											// A formula that reads the value back from the
											// database session; the instance must be stored in the
											// database for one to be produced.
											String formula = XBRLFilter.createExcelFunction((XBRLFactItem) xbrlFact, documentExplorer.getSession());
											if (formula==null){
												// Answering No to the confirmation abandons the
												// whole export and returns null to the caller;
												// answering Yes leaves the cell without a formula
												// and continues.
												if (JOptionPane.showConfirmDialog(this.getInstancePaneDataProvider().getFrameForDialogs(), 
														"Cannot generate formula for cell "+pointer.toString()+".\nMake sure the XBRL report is stored in the Database.\nContinue?", 
														"ERROR in formula",
														JOptionPane.YES_NO_OPTION)
													==JOptionPane.NO_OPTION)
													return null;
											} else {
												pointer.getOrCreateCell().setCellFormula(formula);
											}
										}catch (RuntimeException ex){
											// A runtime error while building a formula is shown to
											// the user, and the workbook is returned with the
											// cells written so far.
											ExceptionDialog.showMessage(ex);
											return book;
										}
										break;
									}
									
									pointer.getOrCreateCell().setCellStyle(
											(pointer.getRow() % 2 == 0) ? rgEvenStandard
													: rgEven);
								} else if (xbrlFact instanceof XBRLFactNumeric) {
									// Unit conversion runs before scaling, each only if the unit
									// editor enables it, so the number written is the converted
									// value, then scaled.
									XBRLFactNumeric n = (XBRLFactNumeric) xbrlFact;
									if (this.getInstancePaneDataProvider().getUnitEditor().isConvertUnits()) {
										n = this.getInstancePaneDataProvider().getUnitConverter()
												.convertUnit(n, this.getInstancePaneDataProvider().getUnitEditor(),
														true);
									}
									if (this.getInstancePaneDataProvider().getUnitEditor().isScaleValues()) {
										n = this.getInstancePaneDataProvider().getUnitConverter()
												.scaleValue(n, this.getInstancePaneDataProvider().getUnitEditor());
									}
									switch (mode) {
									case VALUE:
										// Plain numbers are written as non-fraction values, using
										// nonFractionFlag; other numeric facts are written as
										// fraction values.
										if (n.isNumber()) {
											pointer.getOrCreateCell().setCellValue(n.getNonFractionValue(nonFractionFlag));
										} else {
											pointer.getOrCreateCell().setCellValue(n.getFractionValue());
										}
										break;
									case FUNCTION:
										try {
											String formula = XBRLFilter.createExcelFunction((XBRLFactItem) xbrlFact, documentExplorer.getSession());
											if (formula==null) {
												if (JOptionPane.showConfirmDialog(this.getInstancePaneDataProvider().getFrameForDialogs(), 
														"Cannot generate formula for cell "+pointer.toString()+".\nMake sure the XBRL report is stored in the Database.\nContinue?", 
														"ERROR in formula",
														JOptionPane.YES_NO_OPTION)
													==JOptionPane.NO_OPTION)
												return null;
											} else {
												pointer.getOrCreateCell().setCellFormula(formula);
											}
										} catch (RuntimeException ex){
											ExceptionDialog.showMessage(ex);
											return book;
										}
										break;
									}
									// number format showing the unit, one style per unit
									XBRLUnit unit = n.getUnit();
									// One cell style per unit and row parity, cloned from the base
									// style of that parity; the same unit on an even and an odd
									// row yields two cached styles.
									Hashtable<XBRLUnit, XSSFCellStyle> unitsMap = (pointer
											.getRow() % 2 == 0) ? hashedColorsEvenRowUnits
											: hashedColorsOddRowUnits;
									XSSFCellStyle style = unitsMap.get(unit);
									if (style == null) {
										style = book.createCellStyle();
										style.cloneStyleFrom((pointer.getRow() % 2 == 0) ? rgEvenStandard
												: rgEven);
										DataFormat currencyFormat = book.createDataFormat();
										String unitTxt = UnitToString
												.getUnitString(unit);
										// The unit text is shown after the number in the cell's
										// number format; for a unit text of EUR, 1234.5 displays
										// as "1,234.50 EUR".
										style.setDataFormat(currencyFormat
												.getFormat("#,##0.00 "
														+ '"' + unitTxt + '"'));
										unitsMap.put(unit, style);
									}
									pointer.getOrCreateCell().setCellStyle(style);
								}
							}
							// Footnotes linked from the fact by fact-footnote relationships are
							// gathered into one FootnoteSet and attached as a single cell comment.
							Iterator footnotesStateIterator = xbrlFact.getFromRelationships(xbrlFact.getContainer().getStaticArcroleTypeByURI("http://www.xbrl.org/2003/arcrole/fact-footnote"));
							if (footnotesStateIterator.hasNext()) {
								FootnoteSet footnotes = new FootnoteSet();
								while(footnotesStateIterator.hasNext()) {
									XBRLRelationship next = (XBRLRelationship) footnotesStateIterator.next();
									footnotes.add((XBRLResource)next.getTo());
								}
								Drawing drawing = sheet.createDrawingPatriarch();
								ClientAnchor anchor = book.getCreationHelper().createClientAnchor();
								// The comment box is anchored one column wide and three rows tall,
								// starting at the fact's own cell.
								anchor.setCol1(pointer.getCol());
								anchor.setCol2(pointer.getCol() + 1);
								anchor.setRow1(pointer.getRow());
								anchor.setRow2(pointer.getRow() + 3);
								Comment cellComment = drawing.createCellComment(anchor);
								// Footnote content is converted from HTML to plain text, since a
								// cell comment holds only rich text.
								RichTextString str = book.getCreationHelper().createRichTextString(
										TextTools.htmlToText(footnotes.
												toString()));

								cellComment.setString(str);

								pointer.getOrCreateCell().setCellComment(cellComment);
							}
						}
					} else if (fact == null) {
						isFact=false;
						doMargin = false;
					} else {
						isFact = true;
						doMargin = true;
						// Any other value is a row node from the tree; its level from
						// recurseLoadTable becomes the Excel indent of its style.
						short margin = h.get(fact);
						Hashtable<Short, XSSFCellStyle> marginsHash = (pointer
								.getRow() % 2 == 0) ? hashedColorsEvenRow
								: hashedColorsOddRow;
						XSSFCellStyle style = marginsHash.get(margin);
						if (style == null) {
							style = book.createCellStyle();
							style.cloneStyleFrom((pointer.getRow() % 2 == 0) ? rgEvenStandard : rgEven);
							style.setIndention(margin);
							marginsHash.put(margin, style);
						}
						// A composition content row moves the pointer up one row, so its remaining
						// cells land on the sheet row above, and the down at the end of the row
						// returns to the same sheet row; such a table row therefore takes no sheet
						// row of its own.
						if (fact instanceof CompositionContentRowTreeNode) {
							pointer.up();
							isFact=true;
						} else if (fact instanceof ItemInTupleFactRowTreeNode) {
							XSSFRichTextString value = new XSSFRichTextString(fact.toString());
							pointer.getOrCreateCell().setCellValue(value);
							pointer.getOrCreateCell().setCellStyle(style);
						} else if (fact instanceof TupleFactRowTreeNode) {
							XSSFRichTextString value = new XSSFRichTextString(fact.toString());
							pointer.getOrCreateCell().setCellValue(value);
							pointer.getOrCreateCell().setCellStyle(style);
						} else if (fact instanceof ItemFactRowTreeNode) {
							XSSFRichTextString value = new XSSFRichTextString(fact.toString());
							pointer.getOrCreateCell().setCellValue(value);
							pointer.getOrCreateCell().setCellStyle(style);
						} else {
							XSSFRichTextString value = new XSSFRichTextString(fact.toString());
							pointer.getOrCreateCell().setCellValue(value);
							pointer.getOrCreateCell().setCellStyle(style);
						}
					}
					// Cells with a margin but no fact, such as empty non-abstract cells, get the
					// plain border style for their row parity.
					if (doMargin & !isFact){
						XSSFCellStyle style = (pointer
								.getRow() % 2 == 0)? rgEvenStandard : rgEven;
						pointer.getOrCreateCell().setCellStyle(style);	
					}
					// Cells with no margin, such as empty cells and empty abstract items, get the
					// hatched style.
					if (!doMargin) {
						XSSFCellStyle style = (pointer.getRow() % 2 == 0)? rgOdd : rgOddLast;
						pointer.getOrCreateCell().setCellStyle(style);		
					}
					pointer.right();
					rowsRendered++;
					if (ld!=null) {
						// The progress bar is refreshed every 25 cells to limit repaint cost on
						// large tables.
						if ((rowsRendered % 25)==0){
							ld.setMessage(String.format(Messages.getString("NonDimensionalViewPanel.exportExcelProgress"), rowsRendered, rowsBefore), null); 
							ld.setValue(rowsBefore == 0 ? 100.0f
									: ((100 * rowsRendered) / (rowsBefore)));
						}
					}
				}
				// Each table row ends by moving down one sheet row and back to the first table
				// column.
				pointer.down();
				pointer.setCol(initialCol);
			}

			// close the last row with a bottom border
			pointer.up();
			for (short i=0;i<columnCount;i++){
				CellStyle cellStyle = pointer.getOrCreateCell().getCellStyle();
				XSSFCellStyle newStyle = book.createCellStyle();
				newStyle.cloneStyleFrom(cellStyle);
				newStyle.setBorderBottom(BorderStyle.THIN);
				pointer.getOrCreateCell().setCellStyle(newStyle);
				pointer.right();
			}
			// set size
			for (short i = 0; i < columnCount+1; i++) {
				// Widths are in 1/256ths of a character: column A is a 625-unit margin, column B,
				// which holds the row labels, is 15000, and the other table columns are 5000 each;
				// columnCount+1 covers column A plus the table's columns.
				sheet.setColumnWidth(i,
						i == 1 ? 150 * 100 : (i == 0) ? 25 * 25 : 200 * 25);
			}
		} catch (SheetPointException e) {
			// A pointer error is shown to the user and the partly filled workbook is still
			// returned.
			ExceptionDialog.showMessage(e);
			return book;
		}
		return book;
	}

	/**
	 * Depth-first walk that records each node's indent level in h: children are one level deeper
	 * than their parent, except composition content nodes, which keep the parent's level. Example:
	 * root -1, item 0, tuple under the item 1, composition node under the item 0.
	 */
	private void recurseLoadTable(TreeNode root2, Short short1,
			Hashtable<Object, Short> h) {
		int childCount = root2.getChildCount();
		h.put(root2, short1);
		for (int i = 0; i < childCount; i++) {
			TreeNode childAt = root2.getChildAt(i);
			recurseLoadTable(
					childAt,
					Integer.valueOf(
							((short1) + (childAt instanceof CompositionContentRowTreeNode ? 0
									: 1))).shortValue(), h);
		}

	}

	public boolean isEditable() {
		return getInstanceDocumentPane().isEditable();
	}

	public void propertyChange(PropertyChangeEvent evt) {

	}

	@Override
	public boolean stopEditing() {
		TableCellEditor cellEditor = this.getEditableTableComponent()
				.getCellEditor();
		if (cellEditor instanceof XBRLConceptCellEditor) {
			return ((XBRLConceptCellEditor) cellEditor).stopCellEditing();
		}
		return true;
	}

	@Override
	public void disableGUIUpdates() {
		bGUIUpdates++;
	}

	@Override
	public boolean enableGUIUpdates() {
		// Returns true only when the count falls to zero, so only the outermost enable triggers a
		// redraw: two disables need two enables, and only the second returns true.
		bGUIUpdates--;
		return bGUIUpdates == 0;
	}

	@Override
	public void clear() {
		// An edit that cannot be committed is discarded, so clearing never leaves a live editor on
		// rows that are about to go.
		if (this.isEditing()) {
			if (!this.stopEditing()) {
				this.cancelEditing();
			}
		}
		// removeAllItems fires DESELECTED, which would call showRole(null); the suppression
		// counter blocks that, and the single redraw happens after it is lifted.
		disableGUIUpdates();
		getJTableData().clearSelection();
		getJComboBoxCompanies().removeAllItems();
		if (enableGUIUpdates()) {
			showRole(null);
		}
	}

	@Override
	public int getDateStep() {
		return getInstanceDocumentPane().getPreferredDateStep();
	}

	@Override
	public HandleDateStep.InstantMode getInstantMode() {
		return getInstanceDocumentPane().getPreferredInstantMode();
	}

	@Override
	public XBRLContext createOrGetContext(List<Member<?>> memberList,
			DTSContainer dts, boolean includeEntityInformation) {
		// i need to create a new factUse
		// and then create the context
		XBRLFactUse use = new XBRLFactUse(null, -1,
				-1, false, false, null, getInstanceDocumentPane(),
				getDimensionsPaneDataProvider(), null, null, null,
				getInstanceExplorer(), getDateStep(), null, memberList);
		return use.createOrGetContext(memberList, dts, includeEntityInformation);
	}

	@Override
	public InstanceExplorerInterface getInstanceExplorer() {
		return ((InstanceTableTreeModel) getJTableData().getTree().getModel()).getInstanceExplorer();
	}

	@Override
	public XBRLFact getSelectedFact() {
		// Returns null unless a single cell is selected and it holds a fact use, which may itself
		// have no fact.
		int row = getJTableData().getSelectedRow();
		if (row<0)
			return null;
		int col = getJTableData().getSelectedColumn();
		if (col<0)
			return null;
		Object o = getJTableData().getValueAt(row, col);
		if (o instanceof XBRLFactUse){
			XBRLFactUse fu = (XBRLFactUse)o;
			return fu.getFact();
		}
		return null;
	}

	@Override
	public DTSContainer getDTSContainer() {
		return getInstancePaneDataProvider().getDTS();
	}

	@Override
	public void prepareExcelColumnsHeaderAt(ExcelSheetPoint pointer,
			ExcelReusableComponents excelResources,
			MapperDataCollector dataCollector)
			throws SheetPointException {
		// nothing to prepare
	}

	@Override
	public void prepareExcelRowsHeaderAt(ExcelSheetPoint pointer,
			ExcelReusableComponents excelResources,
			MapperDataCollector dataCollector)
			throws SheetPointException {
		// nothing to prepare
	}

	@Override
	public void updateFacts() {
		bInUpdateFacts=true;
		try {
			// Local holder so the invokeLater callback below can read the saved editing cell; -1
			// means nothing was being edited.
			class ClsSaveEdCell {
				int edRow = -1;
				int edCol = -1;
			}
			;
			final ClsSaveEdCell saveCell = new ClsSaveEdCell();
			if (this.getJTableData().isEditing()) {
				saveCell.edRow = this.getJTableData().getEditingRow();
				saveCell.edCol = this.getJTableData().getEditingColumn();
			}
			// get the instance explorer
			this.getInstanceExplorer().setNewColumns(false);
			try {
				this.getInstanceExplorer().setInstance(this.getInstancePaneDataProvider().getXBRLInstance());
			} finally {
				this.getInstanceExplorer().setNewColumns(true);
			}
			((TreeTableModelAdapter) this.getJTableData().getModel()).fireTableDataChanged();
			if (saveCell.edRow >= 0 && saveCell.edCol >= 0) {
				// Editing restarts later on the event thread, after the data change has been
				// processed, and only if no editor has started in the meantime.
				SwingUtilities.invokeLater(new Runnable() {

					@Override
					public void run() {
						// finally re-start edition
						if (NonDimensionalViewPanel.this.getJTableData().isEditing())
							return;
						NonDimensionalViewPanel.this.getJTableData().changeSelection(saveCell.edRow,
								saveCell.edCol, false, false);
						// Focus moves to the editor component only when editCellAt actually
						// started an edit.
						if (NonDimensionalViewPanel.this.getJTableData().editCellAt(saveCell.edRow,
								saveCell.edCol)) {
							NonDimensionalViewPanel.this.getJTableData().getEditorComponent().requestFocus();
						}

					}
				});

			}
		} finally {
			bInUpdateFacts=false;
		}
	}

	@Override
	public void reparseInstanceAndUpdate() {
		((InstanceTableTreeModel) getJTableData().getTree().getModel()).reparseInstanceAndUpdate();
	}

	@Override
	public void updateTable() {
		((InstanceTableTreeModel) getJTableData().getTree().getModel()).update();
	}

	/**
	 * Collects the distinct (facts list, context, unit) triples of numeric facts in the table
	 * whose concepts take part in summation-item calculations, using the base chosen by
	 * summationRequiresWeight; the set is empty when that base is not defined.
	 */
	@Override
	public Set<PCUEqual> getRepresentablePCUEqualSet(int summationRequiresWeight) {
		// ask the table for all the items, and enter them to collect unique
		// PCUEqual objects.
		Set<PCUEqual> s = new HashSet<>();
		JTable table = this.getJTableData();
		DTSContainer dts = this.getDTSContainer();
		XBRLArcroleType sumItemType = dts.getStaticArcroleTypeByURI("http://www.xbrl.org/2003/arcrole/summation-item");
		XBRLArcroleType sumItemType11 = null;
		// The newer summation-item arcrole is used only if it is actually registered in the DTS;
		// if it is missing, the check falls back to the 2003 arcrole.
		boolean C11Loaded = dts.isC11LoadedInDTS();
		if (C11Loaded) {
			List<?> reg = dts.getArcroleType("https://xbrl.org/2023/arcrole/summation-item");
			if (reg.size() > 0)
				sumItemType11 = (XBRLArcroleType) reg.iterator().next();
			else
				C11Loaded = false;
		}

		if (dts.isBaseDefined(CalculationLinkbase.lbType, summationRequiresWeight)) {
			DTSBase cBase = dts.getBase(CalculationLinkbase.lbType, summationRequiresWeight);
			for (int i = 0; i < table.getRowCount(); i++) {
				// Column 0 holds the row tree nodes, so the scan starts at column 1.
				for (int j = 1; j < table.getColumnCount(); j++) {
					Object value = table.getModel().getValueAt(i, j);
					if (value instanceof XBRLFactUse) {
						XBRLFactUse factUse = (XBRLFactUse) value;
						if (!factUse.isEmpty()) {
							FactUse use = factUse.getUse();
							if (use != null) {
								XMLElementDefinition item = use.getItem();
								if (item != null && item instanceof XBRLItem) {
									// must be part of the summation item
									// linkbase
									// at least
									if (C11Loaded
											|| item.getToRelationships(
													sumItemType, // use the 10
																	// type if
																	// loaded 11
																	// not
																	// loaded
													cBase).hasNext()
											|| item.getFromRelationships(sumItemType, cBase)
													.hasNext()) {
										// if eleven is loaded, we must find if
										// this item has a relationship as to,
										// or from, up or down, with level 11
										if (!C11Loaded || item.getToRelationships(
												sumItemType11, cBase).hasNext()
												|| item.getFromRelationships(sumItemType11, cBase)
														.hasNext()) {
											XBRLFactNumeric f = (XBRLFactNumeric) factUse
													.getFact();
											if (f != null) {
												XBRLContext c = f.getContext();
												XBRLUnit u = f.getUnit();
												XBRLFactsList fl = f
														.getParentXBRLFactsList();
												// A triple is added only when the fact has a
												// context, a unit and a parent facts list; the
												// HashSet drops duplicates through PCUEqual's
												// equality.
												if (c != null && u != null && fl != null) {
													s.add(new PCUEqual(fl, c, u));
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
		return s;
	}

	@Override
	public XBRLFactUse findFact(XBRLFact f) {
		JTable t = getEditableTableComponent();
		XBRLFactUse r = null;
		if (t != null) {
			int rowCount = t.getRowCount();
			int columnCount = t.getColumnCount();
			for (int i = 0; i < rowCount; i++) {
				// Column 0 holds the row's tree node, whose user object carries the concept
				// definition.
				Object tn = t.getValueAt(i, 0);
				if (tn instanceof DefaultMutableTreeNode) {
					Object userObject = ((DefaultMutableTreeNode) tn).getUserObject();
					if (userObject instanceof XBRLTreeNode) {
						XMLElementDefinition ne = 
								(XMLElementDefinition) 
								((XBRLTreeNode) userObject).getNode();
						if (f.getNodeName().equals(ne.getQName())) {
							// ok, continue
							for (int j = 0; j < columnCount; j++) {
								Object ovX = t.getValueAt(i, j);
								if (ovX instanceof XBRLFactUse) {
									XBRLFactUse fu = (XBRLFactUse) ovX;
									XBRLFact switchFact = fu.getFact();
									if (switchFact != null
											&& switchFact.equals(f)) {
										FactUse use = fu.getUse();
										boolean mainUse = false;
										if (use instanceof FactUseItem) {
											// Use 0 marks the main use of a concept; a fact shown
											// in several cells is reported at that cell when there
											// is one.
											mainUse= ((FactUseItem) use).getUse()==0;
										}
										if (mainUse)
											return fu; 
										else
											r = fu;
									}
								}
							}

						}
					}
				}
			}

		}
		return r;
	}

	/**
	 * Builds an HTML document with one view titled with the selected role's text and URI, then
	 * passes every table cell, including the column-0 row nodes, to the exporter at its row and
	 * column; a selected role is required.
	 */
	@Override
	public HTMLExportDoc getHTMLExport(URI namespaceURI,
			URI namespaceSubtitle, boolean exportLabelDescription, boolean exportAuthoritativeReference,
			DlgRequestExportMethod.ExportScale exportScale) {
		HTMLExporter exporter = new HTMLExporter(namespaceURI, namespaceSubtitle,  getInstancePaneDataProvider(), null);
		exporter.startWorkbook();
		TreeTableModelAdapter model = (TreeTableModelAdapter) this
				.getJTableData().getModel();
		XBRLRoleType selectedRole = this.getInstanceDocumentPane()
				.getSelectedRole();
		XBRLRoleTypeWrapper w = new XBRLRoleTypeWrapper(selectedRole,
				this.getInstancePaneDataProvider());
		String representativeText = w.getRepresentativeText();
		HTMLIXBRLExportTableView view = exporter.getWorkbook().
				addView(getInstanceDocumentPane().getSelectedCompany(), 
						null, "XBRLData");
		view.setViewTitle(representativeText, selectedRole.
				getRoleAndArcroleURI());
		int row = model.getRowCount();
		int cols = model.getColumnCount();
		view.addHeaderRows(cols, model);
		// The data rows are laid out before any cell is added, so addSheetCell can place each
		// value at its row and column.
		view.addDataRows(cols, row, 0, null);
		// add every cell of the table
		for (int i = 0; i < row; i++) {
			for (int j = 0; j < cols; j++) {
				Object currentValue = model.getValueAt(i, j);
				exporter.addSheetCell(view, currentValue, i, j, selectedRole,
						false, exportLabelDescription, exportAuthoritativeReference,
						exportScale);
			}
		}
		// The subtitle comes from the exporter after all cells are added, based on the chosen
		// export scale.
		view.setSubTitle(exporter.getSuggestedSubtitle(exportScale));
		return exporter.endWorkbook();
	}
	
	@Override
	public int prepareHTMLColumnsHeaderAt(HTMLIXBRLExportTableView view,
			int col) {
		return 0;
	}

	@Override
	public void prepareHTMLRowsHeaderAt(HTMLIXBRLExportTableView view, int row) {
		
	}
	
	@Override
	public IXBRLExportDoc getIXBRLExport(XBRLInstance instance,
			String authorRef, URI namespaceURI, URI namespaceSubtitle,
			boolean exportLabelDescription, boolean exportAuthoritativeReference,
			DlgRequestExportMethod.ExportScale exportScale) {
		IXBRLExporter exporter = new IXBRLExporter(instance, authorRef, namespaceURI, namespaceSubtitle,  getInstancePaneDataProvider(), null);
		exporter.startWorkbook();
		TreeTableModelAdapter model = (TreeTableModelAdapter) this
				.getJTableData().getModel();
		XBRLRoleType selectedRole = this.getInstanceDocumentPane()
				.getSelectedRole();
		XBRLRoleTypeWrapper w = new XBRLRoleTypeWrapper(selectedRole,
				this.getInstancePaneDataProvider());
		String representativeText = w.getRepresentativeText();
		HTMLIXBRLExportTableView view = exporter.getWorkbook().
				addView(getInstanceDocumentPane().getSelectedCompany(), 
						null, "XBRLData");
		view.setViewTitle(representativeText, selectedRole.
				getRoleAndArcroleURI());
		int row = model.getRowCount();
		int cols = model.getColumnCount();
		view.addHeaderRows(cols, model);
		view.addDataRows(cols, row, 0, null);
		// add every cell of the table
		for (int i = 0; i < row; i++) {
			for (int j = 0; j < cols; j++) {
				Object currentValue = model.getValueAt(i, j);
				exporter.addSheetCell(view, currentValue, i, j, selectedRole,
						false, exportLabelDescription, exportAuthoritativeReference,
						exportScale);
			}
		}
		view.setSubTitle(exporter.getSuggestedSubtitle(exportScale));
		return exporter.endWorkbook();
	}


	@Override
	public void setDisableNewDimensions(boolean disableNewDimensions) {

	}
	@Override
	public RowAndCol findRowColumn(XBRLFactsList factList, XBRLItem item, XBRLContext context, XBRLUnit unit) {
		JTable t = getEditableTableComponent();
		RowAndCol r = null;
		if (t != null) {
			int rowCount = t.getRowCount();
			int columnCount = t.getColumnCount();
			for (int r1 = 0; r1 < rowCount; r1++) {
				Object tn = t.getValueAt(r1, 0);
				if (tn instanceof DefaultMutableTreeNode) {
					Object userObject = ((DefaultMutableTreeNode) tn).getUserObject();
					if (userObject instanceof XBRLTreeNode) {
						XMLElementDefinition ne =
								(XMLElementDefinition)
								((XBRLTreeNode) userObject).getNode();
						if (item.getQName().equals(ne.getQName())) {
							// ok, continue
							for (int c1 = 0; c1 < columnCount; c1++) {
								Object ovX = t.getValueAt(r1, c1);
								if (ovX instanceof XBRLFactUse) {
									XBRLFactUse fu = (XBRLFactUse) ovX;
									XBRLContext factUseNewContext = fu.getNewContext();
									// Cells without a new context are skipped entirely and cannot
									// become the fallback.
									if (factUseNewContext == null)
										continue;
									if (TextTools.equalsNullSafe(factUseNewContext, context) &&
											(TextTools.equalsNullSafe(fu.getUnit(), unit)
											)) {
										return new RowAndCol(r1, c1);
									} else if (r==null) {
										r= new RowAndCol(r1, c1);
									}
								}
							}

						}
					}
				}
			}

		}
		return r;
	}

	@Override
	public void editCellAt(RowAndCol loc, boolean editing) {
		// Starts editing at the cell and scrolls its rectangle into view.
		this.getJTableData().editCellAt(loc.getRow(), loc.getCol());
		Rectangle r = this.getJTableData().getCellRect(loc.getRow(), loc.getCol(), false);
		this.getJTableData().scrollRectToVisible(r);
	}
}

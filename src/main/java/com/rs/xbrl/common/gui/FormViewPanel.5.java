/*
 * Shows an XBRL instance as an editable form grid and keeps that grid in step with the instance
 * and the selected role. setInstance builds or resets a DimensionalInstanceExplorer and registers
 * this panel as its listener. instanceEvent then receives that explorer's notifications, which
 * track companies and column periods, remember the period dimension and pause or resume GUI
 * updates. showRole turns the selected role into entries in the forms combo, either one per
 * distinct table-axis source or one per table layout. Fact add and delete notifications from the
 * DTS drop cached grid values, and getExcelExportable writes the grid to a single workbook sheet.
 */
package com.rs.xbrl.common.gui;

import com.elbeno.xbrl.dts.ColumnPeriod;
import com.elbeno.xbrl.dts.CompanyKey;
import com.elbeno.xbrl.dts.DefaultUnitProviderInterface;
import com.elbeno.xbrl.dts.Dimension;
import com.elbeno.xbrl.dts.DimensionalInstanceExplorer;
import com.elbeno.xbrl.dts.HandleInstantMode;
import com.elbeno.xbrl.dts.HasDimensionsTableHeaderItem;
import com.elbeno.xbrl.dts.InstanceExplorerAbstract;
import com.elbeno.xbrl.dts.InstanceExplorerEvent;
import com.elbeno.xbrl.dts.InstanceExplorerInterface;
import com.elbeno.xbrl.dts.InstanceExplorerListener;
import com.elbeno.xbrl.dts.Member;
import com.elbeno.xbrl.dts.MemberVisibilityListener;
import com.elbeno.xbrl.dts.MemberVisibilityService;
import com.elbeno.xbrl.dts.PeriodDimension;
import com.elbeno.xbrl.dts.PeriodMember;
import com.elbeno.xbrl.dts.ValidCombinationsFilter;
import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.XMLFragment;
import com.elbeno.xbrl.om.exLinks.GenericLinkbase;
import com.elbeno.xbrl.om.exLinks.XBRLRelationship;
import com.elbeno.xbrl.om.formula.functions.errors.XFException;
import com.elbeno.xbrl.om.instance.XBRLEntity;
import com.elbeno.xbrl.om.instance.XBRLFact;
import com.elbeno.xbrl.om.instance.XBRLInstance;
import com.elbeno.xbrl.om.instance.XBRLPeriod;
import com.elbeno.xbrl.om.table.XBRLTableProcessor;
import com.elbeno.xbrl.om.table.definition.XBRLTable;
import com.elbeno.xbrl.om.table.errors.XTValidationException;
import com.elbeno.xbrl.om.table.layout.OpenAspectValueResolver;
import com.elbeno.xbrl.om.table.layout.XBRLTableLayout;
import com.elbeno.xbrl.om.table.structural.XBRLStructuralTable;
import com.elbeno.xbrl.om.taxonomy.XBRLArcroleType;
import com.elbeno.xbrl.om.taxonomy.XBRLItem;
import com.elbeno.xbrl.om.taxonomy.XBRLRoleType;
import com.elbeno.xbrl.uitools.DatabaseDocumentExplorer;
import com.elbeno.xbrl.util.GeneralIterable;
import com.rs.lic.LicenseVerificationException;
import com.rs.xbrl.common.gui.export.ExcelExportable;
import com.rs.xbrl.common.gui.export.ExcelExporter;
import com.rs.xbrl.common.gui.export.MapperDataCollector;
import com.rs.xbrl.instance.XBRLConceptCellEditor;

import java.awt.CardLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.URI;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.TreeSet;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableModel;
import javax.xml.namespace.QName;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class FormViewPanel extends CommonDimViewPanel implements SupportsXBRLReportEdition, HasDimensionsTableHeaderItem,
		InstanceExplorerListener, HasInstanceDocumentPane, HasDimensionsPaneDataProvider, HandleInstantMode, TablePanel, OpenAspectValueResolver, HasCellFocusEvents, MemberVisibilityListener {

	private static final Logger log = LogManager.getLogger(FormViewPanel.class);

	/**
	 * Shared QName whose local name is "dimension" and which has no namespace.
	 */
	public static final QName dimension = new QName("dimension"); //$NON-NLS-1$

	private transient HasUnitConverter hf;
	private transient DimensionsPaneDataProvider dp;
	private transient DefaultUnitProviderInterface defaultUnitProvider;

	/**
	 * Guards registerListeners so that repeated calls register nothing twice; unregisterListeners
	 * resets it to false.
	 */
	private boolean eventsRegistered = false;
	/**
	 * Hash of the instance last passed to setInstance, or -1 for a null instance; an unchanged
	 * hash skips the rebuild.
	 */
	private int instanceHashcode = -1;
	private transient InstanceExplorerInterface ie = null;

	private JPanel pnlTop = null;
	private JLabel jLabel1 = null;

	private transient Table tb = null;
	private PeriodDimension pd = null;

	/**
	 * Counter of GUI-update suspensions; showRole does nothing while it is above zero.
	 */
	private int bGUIUpdates = 0;
	private XBRLRoleType lastSelectedRole = null;
	/**
	 * When true, showRole rebuilds even if the same role is selected again.
	 */
	private boolean forzeUpdate = false;

	private DlgFormNewRowKey dlgFormNewRowKey = null;

	/**
	 * Keyed by the table's dimensions; getDimension scans these keys by name, and all are cleared
	 * when the instance or role becomes null.
	 */
	private transient HashMap<Dimension<?>, Object> htTableObjectByKey = new HashMap<Dimension<?>, Object>();
	private transient HashMap<Member<?>, Object> htTableObjectByMember = new HashMap<Member<?>, Object>();

	private transient Object lastTableOrRelationship = null;

	/**
	 * Listens to the DTS "FactAdd" and "FactDel" properties and evicts only the changed fact's
	 * cached values from the grid model, so the next paint reads fresh data.
	 */
	private PropertyChangeListener thePpch = new PropertyChangeListener() {

		@Override
		public void propertyChange(PropertyChangeEvent event) {
			log.debug("en property change por fact en formulario"); //$NON-NLS-1$
			((FormTableDataModel) getJTableData().getModel()).removeChachedValues((XBRLFact) event.getNewValue());
		}
	};

	/**
	 * Column periods kept ordered by XBRLPeriod.TimeSorterInstance, so equal periods collapse into
	 * one entry and the set stays in time order.
	 */
	private TreeSet<XBRLPeriod> columnPeriods = new TreeSet<XBRLPeriod>(XBRLPeriod.TimeSorterInstance);
	/**
	 * Entities kept ordered and de-duplicated by XBRLEntity.EntityComparatorInstance.
	 */
	private TreeSet<XBRLEntity> companys = new TreeSet<XBRLEntity>(XBRLEntity.EntityComparatorInstance);

	private boolean bInUpdateFacts = false;

	@Override
	public void setInstance(XBRLInstance instance) {
		int instanceHash = -1;

		if (instance != null)
			instanceHash = instance.hashCode();

		// Rebuilds only when the instance identity changes, or when no explorer exists yet; a null
		// instance hashes to -1.
		if ((instanceHash != instanceHashcode) || (ie == null)) {
			// The new hash is recorded before the explorer work, so a later call with the same
			// instance is skipped whenever the explorer already exists.
			instanceHashcode = instanceHash;

			try {
				// The explorer is created once and reused afterwards; later instances only clear
				// its previous content.
				if (ie == null) {
					ie = new DimensionalInstanceExplorer(getInstancePaneDataProvider(), getInstancePaneDataProvider(),
							this, getInstanceDocumentPane(), defaultUnitProvider);
				} else
					ie.clear();

				// With an instance, the XDT processor and infoset come from the dimensions data
				// provider; a null instance detaches both.
				if (instance != null) {
					((DimensionalInstanceExplorer) ie).setXDTProcessors(dp.getXDTProc(),
							dp.getXDTInfoset());
				} else {
					((DimensionalInstanceExplorer) ie).setXDTProcessors(null, null);
				}

				((DimensionalInstanceExplorer) ie).setTypedDimensionsDomainController(getInstancePaneDataProvider().getTypedDimensionsController());

			} catch (LicenseVerificationException e) {
				// A license failure shows an error dialog and leaves without registering listeners
				// or passing the instance to the explorer.
				JOptionPane.showMessageDialog(getInstancePaneDataProvider().getFrameForDialogs(),
						"Cannot access to the Dimensional Processor due to a problem with the license.\n" + //$NON-NLS-1$
								"This Pane cannot be used", //$NON-NLS-1$
						"Error", JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
				return;
			}

			// Unloading clears the renderers, listeners, member selections and table-object maps,
			// and forgets the last role, so the next role is always shown afresh.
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

			// Listeners are registered before this call, so this panel receives the explorer
			// events that loading the instance produces.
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

		// The explorer itself is registered globally only when there is no table or the table is
		// not a table layout; unregisterListeners applies the same test.
		if (tb == null || !tb.isTableLayout()) {
			InstanceExplorerAbstract.addInstanceExplorerListener(ie);
		}

		InstanceExplorerAbstract.addInstanceExplorerListener(this);

		MemberVisibilityService.addMemberVisibilityListener(this);

		// Without a DTS no fact-change listener is attached, and grid caches are then not evicted
		// on fact changes.
		DTSContainer dts = getInstancePaneDataProvider().getDTS();
		if (dts != null) {
			dts.addPropertyChangeListener("FactAdd", thePpch); //$NON-NLS-1$
			dts.addPropertyChangeListener("FactDel", thePpch); //$NON-NLS-1$
			dts.addPropertyChangeListener("FactDel", thePpch); //$NON-NLS-1$

		}
	}

	/**
	 * Removes the same listeners that registerListeners adds, without checking eventsRegistered
	 * first.
	 */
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

	@Override
	public void showRole(XBRLRoleType selectedRole) {
		// Suspended while the explorer is loading (event 600); event 601 calls showRole again once
		// the counter allows it.
		if (bGUIUpdates > 0) {
			if (log.isDebugEnabled())
				log.debug("GUI Updates disabled"); //$NON-NLS-1$
			return;
		}

		if (bInUpdateFacts)
			return;

		// A null role is processed only when a role was shown before, so that the form can be
		// hidden once; the same non-null role is ignored unless forzeUpdate is set.
		if (selectedRole == null) {
			if (this.lastSelectedRole == null)
				return;
		} else if (forzeUpdate == false && selectedRole.equals(this.lastSelectedRole))
			return;

		DTSContainer dts = getInstancePaneDataProvider().getDTS();

		// With no DTS or no role, the all-facts pseudo-role becomes the last role.
		if ((dts != null) && (selectedRole != null)) {
			this.lastSelectedRole = selectedRole;
		} else {
			this.lastSelectedRole = XBRLRoleTypeWrapper.ALLFACTSININSTANCE.getRole();
		}
		// Visibility state, grid content and form entries are reset before the new role is loaded,
		// so no rows from the earlier role stay.
		MemberVisibilityService.getInstance().clear();
		((FormTableDataModel) getJTableData().getModel()).clear();
		getCmbForms().removeAllItems();

		// A null role shows the "label" card and empties the selection and table-object maps.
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

		// Without a DTS the "data" card is shown but no form entries can be listed.
		if (dts == null) {
			this.lastSelectedRole = XBRLRoleTypeWrapper.ALLFACTSININSTANCE.getRole();
			getCmbForms().removeAllItems();
			return;
		}

		XBRLArcroleType arcroleUsedInExplorer = null;

		// An IndexOutOfBoundsException from get(0), raised when the arcrole is reported as used
		// but no type is returned, is treated as the arcrole being absent.
		try {
			if (dts.isArcroleTypeUsed("http://www.eurofiling.info/arcrole/2010/table-axis")) { //$NON-NLS-1$
				arcroleUsedInExplorer = dts.getArcroleType("http://www.eurofiling.info/arcrole/2010/table-axis").get(0); //$NON-NLS-1$
			}
		} catch (IndexOutOfBoundsException e) {
			arcroleUsedInExplorer = null;
		}

		// Table-axis relationships: one form entry per distinct source
		if (arcroleUsedInExplorer != null) {

			// Relationships are de-duplicated by their source only, so three arcs from one axis
			// source and one from another give two combo entries.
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

			// Table resolution is evaluated against the pane's current instance; the previous
			// instance under evaluation is restored in the finally block even if the loop fails.
			XBRLInstance oldRunning = dts.setUnderEvaluationInstance(getInstanceDocumentPane().getInstancePaneDataProvider().getXBRLInstance());

			try {

				for (Object listed : GeneralIterable.asIterator(xtp.getTables(selectedRole))) {
					XBRLTable t = (XBRLTable) listed;

					try {

						// Each XBRLTable can expand into several structural tables, and each one
						// adds its layout as a separate combo entry.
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

	/**
	 * Wraps a relationship so that HashSet equality depends only on its source fragment; the rel
	 * field plays no part in equality or hashing.
	 */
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
			// The hash comes from the source fragment alone, matching equals; a null source hashes
			// as 0.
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

	@Override
	public void setSelectedCompany(CompanyKey key) {
		// Falls back to the explorer's first company key when the requested one has no data, and
		// to no selection when there are no companies; the document pane still receives the
		// requested key.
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

	@Override
	public XSSFWorkbook getExcelExport(URI xlsxFilePath, URI schemaFilePath, DatabaseDocumentExplorer logFilePath,
			ExcelExporter.ExcelExportModeValueMode mode, boolean hardValuesConditionalColors) {
		// A null log pane gives VALUE export mode; any log pane gives FUNCTION mode.
		return getExcel(xlsxFilePath, schemaFilePath, (logFilePath == null ? ExcelExporter.ExcelExportMode.VALUE : ExcelExporter.ExcelExportMode.FUNCTION), logFilePath, mode, hardValuesConditionalColors);
	}

	private XSSFWorkbook getExcel(URI excelFileExport, URI xsdFileExport, ExcelExporter.ExcelExportMode mode, DatabaseDocumentExplorer paneDocument,
			ExcelExporter.ExcelExportModeValueMode mode1, boolean hardValuesConditionalColors) {
		// The workbook is built in a fixed order: startWorkbook, then addSheet, then endWorkbook,
		// which returns the result.
		final ExcelExporter xe = new ExcelExporter(excelFileExport, xsdFileExport, mode, paneDocument, getInstancePaneDataProvider(), null, mode1, null);
		xe.startWorkbook();
		xe.addSheet("XBRLForm", new ExcelExportable() { //$NON-NLS-1$

			// The model is captured when the exportable is created, so the export reads the model
			// that is set at that moment.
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
				// Axis 1 passes true as the first flag and axes 2 and 3 pass false; any other axis
				// number yields an empty string.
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

			// The form exposes exactly one Z combination and excludes none of them, so the
			// exporter writes a single slice.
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

	@Override
	public boolean stopEditing() {
		// Only an XBRLConceptCellEditor is asked to commit its value and may refuse; any other
		// editor, or no editor at all, counts as stopped.
		TableCellEditor edit = getEditableTableComponent().getCellEditor();
		if (edit instanceof XBRLConceptCellEditor)
			return ((XBRLConceptCellEditor) edit).stopCellEditing();
		return true;
	}

	/**
	 * Created on first use with the unit-converter frame as the dialog owner; this requires hf to
	 * be set by then.
	 */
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

	/**
	 * Converts the key to an entity against the DTS; removal relies on the entity comparator to
	 * find the equal entity.
	 */
	private void informCompanyKey(CompanyKey event, boolean add) {
		if (add)
			companys.add(event.toEntity(getDTSContainer()));
		else
			companys.remove(event.toEntity(getDTSContainer()));
	}

	/**
	 * Like informCompanyKey, but for periods, which are converted through the DTS and compared
	 * with the time sorter.
	 */
	private void informColumnPeriod(ColumnPeriod event, boolean add) {
		if (add) {
			columnPeriods.add(event.toPeriod(getDTSContainer()));
		} else {
			columnPeriods.remove(event.toPeriod(getDTSContainer()));
		}
	}

	@Override
	public void instanceEvent(InstanceExplorerEvent event) {
		// Events from other explorers are ignored, since all listeners are registered globally.
		if (event.getInstanceExplorer() != ie)
			return;

		Object source;
		int id = event.getEvent();
		// Each event code triggers one branch: 600 suspends GUI updates, 300 and 301 add or remove
		// a company from the event object, and 100 and 101 add or remove a column period from the
		// event's new value.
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
			// Resumes updates and reshows the pane's current role only when enableGUIUpdates
			// reports true.
			if (enableGUIUpdates())
				showRole(getInstanceDocumentPane().getSelectedRole());
		} else if (id == 500) {
			// A dimension event only updates pd, and only when the dimension is the period
			// dimension; other dimensions are ignored here.
			Dimension<?> dim = (Dimension<?>) event.getObject();
			if (dim instanceof PeriodDimension)
				pd = (PeriodDimension) dim;
		} else if (id == 503) {
			// A member of the period dimension both records pd and, when it is a PeriodMember,
			// adds its period as a column.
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

	@Override
	public Dimension<?> getDimension(QName name) {
		// A linear scan over the known table dimensions that returns the first whose name equals
		// the given QName, or null when none match.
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
		// Built lazily on first call: the label keeps its default cell with a 3-pixel left inset,
		// and the forms combo sits in column 1 of row 0, filling horizontally with weight 1 so it
		// takes the spare width.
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

}

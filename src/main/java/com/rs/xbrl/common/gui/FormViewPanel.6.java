/*
 * Shows one XBRL form at a time: a combo box lists forms (table definitions, relationships whose
 * source is a resource, or table layouts), and selecting one runs showForm, which turns it into a
 * Table and installs it in the data table's model. A table layout is first laid out against the
 * current instance, while its definition's container temporarily evaluates that instance. A
 * nesting counter gates GUI refreshes, another counter is raised around showForm and clear, and a
 * flag marks fact updates in progress. The Z-axis area is a card panel holding either a
 * company-and-dates bar or a flexible area of dimension panels, whose selected members make up the
 * Z-axis composition used for export. After a fact refresh, the previously edited or selected cell
 * is restored on the event thread.
 */
package com.rs.xbrl.common.gui;
import com.elbeno.xbrl.dts.CompanyKey;
import com.elbeno.xbrl.dts.Dimension;
import com.elbeno.xbrl.dts.DimensionalInstanceExplorer;
import com.elbeno.xbrl.dts.HandleDateStep;
import com.elbeno.xbrl.dts.HandleInstantMode;
import com.elbeno.xbrl.dts.HasDimensionsTableHeaderItem;
import com.elbeno.xbrl.dts.InstanceExplorer;
import com.elbeno.xbrl.dts.InstanceExplorerInterface;
import com.elbeno.xbrl.dts.InstanceExplorerListener;
import com.elbeno.xbrl.dts.LabelsProviderBasic;
import com.elbeno.xbrl.dts.Member;
import com.elbeno.xbrl.dts.MemberVisibilityListener;
import com.elbeno.xbrl.gui.basic.AppContext;
import com.elbeno.xbrl.gui.basic.ExceptionDialog;
import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.XMLDocumentImpl;
import com.elbeno.xbrl.om.errors.XBRLSerializationException;
import com.elbeno.xbrl.om.exLinks.XBRLRelationship;
import com.elbeno.xbrl.om.exLinks.XBRLResource;
import com.elbeno.xbrl.om.formula.functions.errors.XFException;
import com.elbeno.xbrl.om.instance.XBRLContext;
import com.elbeno.xbrl.om.instance.XBRLEntity;
import com.elbeno.xbrl.om.instance.XBRLFact;
import com.elbeno.xbrl.om.instance.XBRLInstance;
import com.elbeno.xbrl.om.instance.XBRLPeriod;
import com.elbeno.xbrl.om.table.XBRLTableProcessor;
import com.elbeno.xbrl.om.table.definition.XBRLTable;
import com.elbeno.xbrl.om.table.errors.XTValidationException;
import com.elbeno.xbrl.om.table.layout.OpenAspectValueResolver;
import com.elbeno.xbrl.om.table.layout.XBRLTableLayout;
import com.elbeno.xbrl.tools.excel.ExcelSheetPoint;
import com.elbeno.xbrl.util.workbooks.SheetPointException;
import com.rs.xbrl.common.gui.export.DimensionAndMemberPair;
import com.rs.xbrl.common.gui.export.ExcelReusableComponents;
import com.rs.xbrl.common.gui.export.ExportCommon;
import com.rs.xbrl.common.gui.export.MapperDataCollector;
import com.rs.xbrl.instance.XBRLFactUse;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.TreeSet;
import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPanelExt;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.xml.namespace.QName;

public class FormViewPanel extends CommonDimViewPanel implements SupportsXBRLReportEdition, HasDimensionsTableHeaderItem, InstanceExplorerListener, HasInstanceDocumentPane, HasDimensionsPaneDataProvider, HandleInstantMode, TablePanel, OpenAspectValueResolver, HasCellFocusEvents, MemberVisibilityListener {
	public static final QName dimension = new QName("dimension");

	private transient InstanceExplorerInterface ie = null;


	/**
	 * Combo model for the forms list that resets each table layout's structural layout before the
	 * entries are dropped, so a removed layout keeps no computed state.
	 */
	public class FormsComboBoxModel extends DefaultComboBoxModel<Object> {

		private static final long serialVersionUID = 876543456L;

		public FormsComboBoxModel() {
			super();
		}

		@Override
		public void removeAllElements() {

			Field f;
			try {
				// Reads the superclass's private backing list by reflection to visit every entry;
				// if the field cannot be found or opened, the catches fall through, no layout is
				// reset, and the entries are still removed below.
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

			// Runs after the loop, because the entries must still be present while they are
			// walked.
			super.removeAllElements();

		}
	}

	/**
	 * Shows each form by its label: a relationship by the label of its source resource, a table
	 * definition by its own label, and a layout by the first label of its table definition; any
	 * other value is rendered as is.
	 */
	public class FormsCellRenderer extends DefaultListCellRenderer {

		private static final long serialVersionUID = 74356256567543L;

		@Override
		public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected,
				boolean cellHasFocus) {
			if (value instanceof XBRLRelationship) {
				XBRLResource xer = (XBRLResource) ((XBRLRelationship) value).getFrom();
				value = getInstancePaneDataProvider().getLabelsProvider().getLabel(xer);
			} else if (value instanceof XBRLTable) {
				value = getInstancePaneDataProvider().getLabelsProvider().getLabel((XBRLResource) value);
			} else if (value instanceof XBRLTableLayout) {
				value = LabelsProviderBasic.getLabels(((XBRLTableLayout) value).getStructuralTable().getTableDefinition())
						.iterator().next();
			}
			Component c = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			return c;
		}
	}

	private JComboBox<Object> cmbForms = null;
	private transient Table tb = null;

	private JPanel pnlOld = null;

	private JLabel jLabel2 = null;
	private JComboBox<CompanyKey> cmbCompany = null;
	private JLabel jLabel3 = null;
	private JLabel jLabel4 = null;
	/**
	 * Nesting depth of disableGUIUpdates calls; refreshes resume only when it returns to zero.
	 */
	private int bGUIUpdates = 0;
	private int dateStep = 1;
	/**
	 * True only while updateTable runs showRole.
	 */
	private boolean forzeUpdate = false;

	private JPanel zAxisCardPanel;
	private JPanel zAxisMotherPanel = null;
	private JPanel zAxisPanel = null;



	/**
	 * Both maps are emptied every time a table is installed.
	 */
	private transient HashMap<Dimension<?>, Object> htTableObjectByKey = new HashMap<Dimension<?>, Object>();
	private transient HashMap<Member<?>, Object> htTableObjectByMember = new HashMap<Member<?>, Object>();
	/**
	 * Raised during showForm and clear and lowered in finally blocks, so it returns to its earlier
	 * value even when an exception escapes.
	 */
	private int storeDimensionPositionsEnabled = 0;
	/**
	 * The form currently being shown; internalSetTableAndRefresh resets it to null, so the
	 * equality guard in showForm only stops a nested request for the same form while that form is
	 * still being built.
	 */
	private transient Object lastTableOrRelationship = null;

	/**
	 * Periods sorted by time and entities by the entity comparator; both sets are emptied by
	 * clear.
	 */
	private TreeSet<XBRLPeriod> columnPeriods = new TreeSet<XBRLPeriod>(XBRLPeriod.TimeSorterInstance);
	private TreeSet<XBRLEntity> companys = new TreeSet<XBRLEntity>(XBRLEntity.EntityComparatorInstance);
	private boolean bInUpdateFacts = false;

	/**
	 * Built lazily. Selecting an item shows that form and deselecting clears the table; both
	 * notify the application component. The old and new values 0 and 1 differ because
	 * firePropertyChange sends nothing when they are equal. When the user switches forms, Swing
	 * delivers DESELECTED and then SELECTED, so the table is cleared, rebuilt, and the event fires
	 * twice.
	 */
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


	public void showForm(Object table) {
		if (lastTableOrRelationship != null && lastTableOrRelationship.equals(table)) {
			return;
		}
		lastTableOrRelationship = table;
		storeDimensionPositionsEnabled++;
		try {
			Table tbl = null;
			if (table != null) {
				// Sets the preferred column width before the new Table is built, so its columns
				// start from the provider's default width.
				getColumnsHeader().setPrefColumnWidth(getInstancePaneDataProvider().getDefaultCellWidth());
				if (table instanceof XBRLTable) {
					tbl = new Table((XBRLTable) table);
				} else if (table instanceof XBRLRelationship) {
					XBRLRelationship rel = (XBRLRelationship) table;
					XBRLResource xer = (XBRLResource) rel.getFrom();
					tbl = new Table(xer, rel.getDTSBase());
				} else if (table instanceof XBRLTableLayout) {
					XBRLTableLayout tl = (XBRLTableLayout) table;
					// Clears any state left in the definition from an earlier showing before it is
					// laid out again.
					tl.getStructuralTable().getTableDefinition().resetTable();
					XBRLInstance originalInstance = getInstancePaneDataProvider().getXBRLInstance();
					XBRLInstance instance = null;
					DTSContainer container = tl.getStructuralTable().getTableDefinition().getContainer();
					// setUnderEvaluationInstance returns the container's previous instance; the
					// finally block puts it back even when the layout fails.
					instance = container.setUnderEvaluationInstance(originalInstance);

					try {
						// Lets the facts selector ask this panel for open aspect values during
						// layout.
						tl.getFactsSelector().setOpenAspectValueResolver(this);
						try {
							// Brings the instance XML in line with the object model before the
							// layout reads its root node; on a serialization error the layout runs
							// on the XML as it stands.
							getInstancePaneDataProvider().getXBRLInstance().updateXML();
						} catch (XBRLSerializationException e1) {

						}

						tl.layout(getInstancePaneDataProvider().getXBRLInstance().getInstanceRootNode(),
								getInstancePaneDataProvider().getEditorSource(), this);
					} catch (TimeLimitExceededException e) {
						// On a time-limit error the same form is requested again from the event
						// queue. By then internalSetTableAndRefresh has reset
						// lastTableOrRelationship, so the guard does not block the retry.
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
			// A null argument reaches here unchanged and empties the view.
			internalSetTableAndRefresh(tbl);
		} finally {
			storeDimensionPositionsEnabled--;
		}
	}

	/**
	 * Only a switch to no table clears the old one; replacing one table with another does not call
	 * clear. The selected-member and lookup maps are emptied so no entries from the previous form
	 * survive, and the form marker is reset so the same form can be shown again later.
	 */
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

	/**
	 * Lazily lays out a single row: company label in the first column, then the company combo in
	 * column 1, which takes all spare width through horizontal fill and weight 1, then the start
	 * label and date in columns 3 and 4 and the end label and date in columns 5 and 6.
	 */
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

	private JComboBox<CompanyKey> getCmbCompany() {
		if (cmbCompany == null) {
			cmbCompany = new JComboBox<CompanyKey>();
			cmbCompany.setModel(new CompaniesModel());
			cmbCompany.setRenderer(new CompaniesRenderer());
			// A deselect sends null before the next select sends the new key, so the pane holds no
			// stale company between the two events.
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

	@Override
	public void disableGUIUpdates() {
		// Each call must be paired with enableGUIUpdates.
		bGUIUpdates++;
	}

	@Override
	public boolean enableGUIUpdates() {
		bGUIUpdates--;
		return (bGUIUpdates == 0);
	}

	@Override
	public void clear() {
		// Commits any open edit first and cancels it if the commit fails, so no editor value is
		// written into the cleared table.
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
			// showRole(null) runs only when clear was not called inside another disable/enable
			// pair.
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

	/**
	 * Builds a temporary XBRLFactUse with no fact and row and column -1, only to reuse its context
	 * creation with this panel's panes, explorer and date step.
	 */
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

	public String getAxisComposition(int iAxis, boolean bLabels, boolean bNames) {
		String sToret = "N/A";
		// only the Z axis (1) is composed from the dimension panels
		if (iAxis == 1) {
			// Walks the Z panel in component order and records the dimension and selected member
			// of each DimensionPanelExt that holds a panel, so the composition follows the
			// on-screen order.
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

	@Override
	public void updateFacts() {
		bInUpdateFacts = true;
		try {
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

	@Override
	public void reparseInstanceAndUpdate() {
		// The explorer and the company combo are emptied before the instance is read again, so
		// companies are rebuilt from scratch rather than merged.
		if (ie != null) {
			ie.clear();
			getCmbCompany().removeAllItems();
			ie.setInstance(getInstancePaneDataProvider().getXBRLInstance());
			((FormTableDataModel) getJTableData().getModel()).fireTableDataChanged();
		}
	}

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

	/**
	 * Returns null when no layout is shown or when the processor raises an error, which is shown
	 * in a dialog.
	 */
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

	/**
	 * The two names are the CardLayout keys used to switch between the company-and-dates bar and
	 * the flexible Z-axis area.
	 */
	private JPanel getZAxisCardPanel() {
		if (zAxisCardPanel == null) {
			zAxisCardPanel = new JPanel();
			zAxisCardPanel.setLayout(new CardLayout());
			zAxisCardPanel.add(getPnlOld(), "oldDateAndCompanyOnly");
			zAxisCardPanel.add(getZAxisMotherPanel(), "newFlexZAxis");
		}
		return zAxisCardPanel;
	}

	/**
	 * Inserts dp before the first JPanelExt in the Z panel by capping position at that index. For
	 * example, with [A, B, Ext, C] a position of 5 becomes 2. With no JPanelExt the index is -1,
	 * so dp goes in at count minus the offset. When dp is already inside the panel, add removes it
	 * first, so the offset is 2 instead of 1, which keeps the same slot counted from the end.
	 */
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

	/**
	 * Titled, bordered holder whose toolbar fills the width; every resize recomputes the spare
	 * space on the Z axis.
	 */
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

	private void computeExtraSpaceOnZAxis() {
		// Acts only on the event dispatch thread and only when the view mode equals 4.
		if (!SwingUtilities.isEventDispatchThread()) {
			return;
		}
		if (getInstanceDocumentPane().getViewMode() != 4) {
			return;
		}
		JPanelExt bigLargePanel = null;
		JPanel panForDims = getZAxisPanel();
		// While the dimension panel still awaits layout, its sizes are not final, so the
		// computation is queued again until the panel is valid.
		if (!panForDims.isValid()) {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					computeExtraSpaceOnZAxis();
				}
			});
			return;
		}
		// Only the first JPanelExt found is resized to the toolbar's viewport; with none, nothing
		// changes.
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

}

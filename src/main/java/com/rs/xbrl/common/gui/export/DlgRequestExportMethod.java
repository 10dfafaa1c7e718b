/*
 * Runs a modal dialog that lets the user export either the current view or a chosen set of views
 * to Excel, HTML or inline XBRL, and then hands the work to the matching exporter. Choosing
 * multiple views fires EXPORT_METHOD_PROPERTY on the dialog, which starts
 * PrepareMultipleViewsWorker. That worker builds a DimensionalInstanceExplorer, walks the
 * dimensional and table roles, and publishes one RowInfo per view; process() turns each RowInfo
 * into a table row seeded from ExportExcelDatabase preferences. Every table-layout row also starts
 * a ComputeTableCombinationsWorker, which counts z levels and missing period combinations and
 * caches a per-row warning flag in rowIsWarning. OK stays disabled while any worker is running.
 * The customize and period cell editors open sub-dialogs and write their results back into the
 * model and into the shared ValidCombinationsFilter, which setValidCombinations must supply before
 * rows are built.
 */
package com.rs.xbrl.common.gui.export;

import com.elbeno.xbrl.adins.eba.EBAProcessor;
import com.elbeno.xbrl.dts.ColumnPeriod;
import com.elbeno.xbrl.dts.CompanyKey;
import com.elbeno.xbrl.dts.DTSExplorer;
import com.elbeno.xbrl.dts.Dimension;
import com.elbeno.xbrl.dts.DimensionalInstanceExplorer;
import com.elbeno.xbrl.dts.HasAccessSelectedRole;
import com.elbeno.xbrl.dts.HasDimensionsTableHeaderItem;
import com.elbeno.xbrl.dts.IdentifierDimension;
import com.elbeno.xbrl.dts.IdentifierMember;
import com.elbeno.xbrl.dts.InstanceExplorerAbstract;
import com.elbeno.xbrl.dts.InstanceExplorerEvent;
import com.elbeno.xbrl.dts.InstanceExplorerListener;
import com.elbeno.xbrl.dts.LabelsProviderBasic;
import com.elbeno.xbrl.dts.Member;
import com.elbeno.xbrl.dts.PeriodDimension;
import com.elbeno.xbrl.dts.PeriodDimensionDuration;
import com.elbeno.xbrl.dts.PeriodDimensionInstant;
import com.elbeno.xbrl.dts.PeriodMember;
import com.elbeno.xbrl.dts.ValidCombinationsFilter;
import com.elbeno.xbrl.dts.ValidCombinationsFilter.PeriodCombination;
import com.elbeno.xbrl.dts.XBRLTreeRoot;
import com.elbeno.xbrl.dts.XBRLTreeWalker;
import com.elbeno.xbrl.gui.basic.AppContext;
import com.elbeno.xbrl.gui.basic.ExceptionDialog;
import com.elbeno.xbrl.gui.interfaces.DTSLoadingBarInterface;
import com.elbeno.xbrl.gui.interfaces.HasProperties;
import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.XMLFragment;
import com.elbeno.xbrl.om.exLinks.DefinitionLinkbase;
import com.elbeno.xbrl.om.formula.functions.errors.XFException;
import com.elbeno.xbrl.om.instance.XBRLInstance;
import com.elbeno.xbrl.om.instance.XBRLPeriod;
import com.elbeno.xbrl.om.table.XBRLTableProcessor;
import com.elbeno.xbrl.om.table.definition.XBRLTable;
import com.elbeno.xbrl.om.table.errors.XTValidationException;
import com.elbeno.xbrl.om.table.layout.AxisSlice;
import com.elbeno.xbrl.om.table.layout.CellHeader;
import com.elbeno.xbrl.om.table.layout.EditorSource;
import com.elbeno.xbrl.om.table.layout.XBRLTableLayout;
import com.elbeno.xbrl.om.table.structural.XBRLStructuralTable;
import com.elbeno.xbrl.om.taxonomy.XBRLArcroleType;
import com.elbeno.xbrl.om.taxonomy.XBRLItem;
import com.elbeno.xbrl.om.taxonomy.XBRLRoleType;
import com.elbeno.xbrl.om.taxonomy.XMLElementDefinition;
import com.elbeno.xbrl.uitools.DTSLoadingBar;
import com.elbeno.xbrl.uitools.UIUtils;
import com.elbeno.xbrl.util.GeneralIterable;
import com.elbeno.xbrl.util.TextTools;
import com.elbeno.xbrl.util.XMLTools;
import com.rs.lic.LicenseVerificationException;
import com.rs.xbrl.common.actions.HasNumericFactHelper;
import com.rs.xbrl.common.actions.HasScaleFactHelper;
import com.rs.xbrl.common.actions.NumericFactOptionsAction;
import com.rs.xbrl.common.actions.ScaleFactOptionsAction;
import com.rs.xbrl.common.gui.DimensionsPaneDataProvider;
import com.rs.xbrl.common.gui.FilteredDimensionVisibility;
import com.rs.xbrl.common.gui.GuiApplication;
import com.rs.xbrl.common.gui.HasReportVisibleTypes;
import com.rs.xbrl.common.gui.InstanceDocumentPane;
import com.rs.xbrl.common.gui.InstancePaneDataProvider;
import com.rs.xbrl.common.gui.PaneDataProvider;
import com.rs.xbrl.common.gui.VoidPrimaryItemForTable;
import com.rs.xbrl.common.gui.XBRLRoleTypeWrapper;
import com.rs.xbrl.common.gui.export.ExcelExporter.ExcelExportModeValueMode;
import com.rs.xbrl.common.gui.export.ExportExcelDatabase.ClsUserPreferences;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.ParseException;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

import javax.swing.AbstractCellEditor;
import javax.swing.AbstractListModel;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListSelectionModel;
import javax.swing.InputVerifier;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;
import javax.xml.namespace.QName;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The dialog also listens to instance explorer events, so that the explorer's ie.update() calls in
 * addRow can fill the RoleRepresentationParameters of the row being built through instanceEvent.
 */
@SuppressWarnings("serial")
public class DlgRequestExportMethod extends JDialog implements InstanceExplorerListener
{
	private static final long serialVersionUID = -4895798890797702856L;

	/**
	 * The format chooses the title, the instruction texts, which columns and bottom controls are
	 * shown, and which exporter doExport calls; IXBRL10 and IXBRL11 differ only in the namespace
	 * handed to the inline exporter.
	 */
	public static enum ExportFormat { EXCEL, HTML, IXBRL10, IXBRL11 };

	/**
	 * These key prefixes are read only by migratePropertiesToDatabase, to recognise old Properties
	 * entries of the form prefix + role URI + "$$$" + item code.
	 */
	private final static String HEADER_PROPERTY_STORE_ROLE_SELECTED = "RoleExportUserChoice:";
	private final static String HEADER_PROPERTY_STORE_ROLE_SHEET_NAME = "RoleExportUserSheetName:";
	private final static String HEADER_PROPERTY_FILL_WITH_ZEROS = "RoleExportUserFillWithZeros";
	private final static String HEADER_PROPERTY_TRANSFER_ZEROS = "RoleExportUserTransferZeros";

	/**
	 * Bound property fired on the dialog itself by the radio buttons and the two view-kind
	 * checkboxes; the listener added in initialize rebuilds the rows for MULTIPLEVIEWS and empties
	 * the table for anything else.
	 */
	private final static String EXPORT_METHOD_PROPERTY = "EXPORTMETHODPROPERTY";
	private final static String EXPORT_METHOD_PROPERTY_CURRENT = "CURRENTVIEW";
	private final static String EXPORT_METHOD_PROPERTY_MULTIPLE = "MULTIPLEVIEWS";
	ExportFormat format;


	private static Logger log = LogManager.getLogger(DlgRequestExportMethod.class);
	/**
	 * Action behind the period-combinations button (used by PeriodButtonCellEditor).
	 * actionPerformed opens DlgEditDimensionCombinations for the row being edited and, on OK,
	 * rewrites that row's exclusions in vcf. updateValue, called afterwards, copies the edited
	 * sets back into the model row and its period dimensions.
	 */
	private transient JPanelWithActionListener.ActionListenerWithValue editDimensionCombination = new JPanelWithActionListener.ActionListenerWithValue()
	{
		// Current PERIODS cell value, meaning the set of excluded combinations. setEditorValue
		// loads it before the click, and it is replaced by the dialog's result on OK.
		@SuppressWarnings("unchecked")
		private Set<PeriodCombination> editorExcludedValues = null;
		// Combinations the user kept in the dialog; updateValue adds their instant and duration
		// parts as members of the row's period dimensions.
		private Set<PeriodCombination> editorIncludedValues = null;
		// Reset before the dialog is shown, so that a cancelled dialog makes updateValue do
		// nothing.
		private boolean bWasOk = false;
		@SuppressWarnings("unchecked")
		@Override
		public void actionPerformed(ActionEvent arg0)
		{
			// The editing row is a view row, and table.getValueAt takes view coordinates, so the
			// TABLE column index is converted to view too; the item name and kind computed here
			// form the vcf key for this row.
			JTable table = getTable();
			int row = table.getEditingRow();
			int col = table.convertColumnIndexToView(TableCol.TABLE);
			Object objElement = table.getValueAt(row, col);
					String itemName = convertObjectToString(objElement);
					int itemKind = convertObjectToInt(objElement);
			String editorTooltip;
			// editingRoleType is set by PeriodButtonCellEditor when the editor opens; without it
			// the all-facts role is used as the vcf key.
			XBRLRoleType role = editingRoleType;
			if (role == null)
				role = XBRLRoleTypeWrapper.ALLFACTSININSTANCE.getRole();
					// The sub-dialog gets a header tooltip built from the row's item type; other
					// roots get an empty text.
					if (objElement instanceof XMLElementDefinition)
				editorTooltip = prepareToolTipText((XMLElementDefinition)objElement);
			else if (objElement instanceof VoidPrimaryItemForTable)
				editorTooltip = prepareToolTipText((VoidPrimaryItemForTable)objElement);
			else
				editorTooltip = "";
					// Without RoleRepresentationParameters the row has no periods to edit, so no
					// dialog opens.
					col = table.convertColumnIndexToView(TableCol.PERSONALIZE);
					RoleRepresentationParameters rpp = (RoleRepresentationParameters)table.getValueAt(row, col);
					if (rpp==null)
						return;
			DimensionsPaneDataProvider dp = getInstanceDocumentPane().getDimensionsPaneDataProvider();
			// The dialog starts from the currently excluded set and the row's own instant and
			// duration period lists.
			DlgEditDimensionCombinations cdc = new DlgEditDimensionCombinations(DlgRequestExportMethod.this, dp, rpp, vcf, editorExcludedValues, rpp.instantPeriods(), rpp.durationPeriods(), role, itemKind, itemName, editorTooltip);
					bWasOk = false;
			cdc.setVisible(true);
					// Results are applied only when the user pressed OK and a filter has been
					// supplied.
					if (cdc.getStatus() == JOptionPane.OK_OPTION)
				if (vcf != null)
				{
					// The exclusions are replaced wholesale: everything for this role, kind and
					// name is removed first, then each combination left excluded by the dialog is
					// added again.
					Set<PeriodCombination> periods = cdc.getEditedCombinations(false);
					vcf.removeAllExcludedPeriods(role, itemKind, itemName);
					for (PeriodCombination excludedPeriod: periods)
					{
						vcf.addExcludedPeriod(excludedPeriod, role, itemKind, itemName);
					}
							editorExcludedValues = periods;
					editorIncludedValues = cdc.getEditedCombinations(true);
					Set<PeriodCombination> newPeriods = new HashSet<PeriodCombination>();
					if (!newPeriods.isEmpty())
					{
						String message = Messages.getString("DlgRequestExportMethod.askCheckNewPeriods");
						if (JOptionPane.showConfirmDialog(DlgRequestExportMethod.this, message, getTitle(), JOptionPane.YES_NO_OPTION) == JOptionPane.NO_OPTION)
						{
							TaxonomyRolesAvailableToExportModel tablemodel = (TaxonomyRolesAvailableToExportModel)table.getModel();
							for (PeriodCombination excludedPeriod: newPeriods)
							{
								for (int nrows = 0; nrows < table.getRowCount(); ++nrows)
								{
									if (nrows != row)
									{
										RoleRepresentationParameters rrp = (RoleRepresentationParameters)table.getValueAt(nrows, table.convertColumnIndexToView(TableCol.PERSONALIZE));
										Object objElement2 = table.getValueAt(nrows, table.convertColumnIndexToView(TableCol.TABLE));
								String itemName2 = convertObjectToString(objElement2);
								int itemKind2 = convertObjectToInt(objElement2);
										XBRLRoleType role2 = rrp.getRole().getRole();
										vcf.addExcludedPeriod(excludedPeriod, role2, itemKind2, itemName2);
										Set<PeriodCombination> removedCombos = getExcludedPeriods(role2, itemKind2, itemName2, rrp);
										tablemodel.setValueAt(removedCombos, nrows, TableCol.PERIODS);
									}
								}
							}
						}
					}
					// Marks the edit as accepted, so that updateValue, called after the editor
					// stops, writes editorExcludedValues and editorIncludedValues into the model.
					bWasOk = true;
				}
			cdc.clear();
		}
		@Override
		public Object getEditorValue()
		{
			// PeriodButtonCellEditor.getCellEditorValue returns this value, so the excluded set
			// becomes the new PERIODS cell.
			return editorExcludedValues;
		}
		@SuppressWarnings("unchecked")
		@Override
		public void setEditorValue(Object value)
		{
			// Any non-Set value, including null, clears the excluded set.
			if (value instanceof Set<?>)
				editorExcludedValues = (Set<PeriodCombination>)value;
			else
				editorExcludedValues = null;
		}
		@Override
		public void updateValue()
		{
			// The model is written directly, so the editing view row is converted to a model row;
			// once the sorter reorders rows, the two indices differ.
			if (bWasOk)
			{
				JTable table = getTable();
				int row = table.convertRowIndexToModel(table.getEditingRow());
				TableModel tablemodel = table.getModel();
				tablemodel.setValueAt(getEditorValue(), row, TableCol.PERIODS);
				RoleRepresentationParameters rrp = (RoleRepresentationParameters)tablemodel.getValueAt(row, TableCol.PERSONALIZE);
				// Each kept combination may hold an instant part, a duration part or both. Each
				// present part becomes a PeriodMember of the row's matching period dimension, and
				// only when the row has a pair for that dimension.
				for (PeriodCombination includedPeriod: editorIncludedValues)
				{
					ColumnPeriod pi = includedPeriod.getInstantPart();
					if (pi != null)
					{
						DimensionAndMemberPair dmp = rrp.getDimensionAndMemberPair(Dimension.periodDimensionInstant);
						if (dmp != null)
							dmp.getDimension(true).addMember(new PeriodMember(pi, dmp.getDimension(true)));
					}
					ColumnPeriod pd = includedPeriod.getDurationPart();
					if (pd != null)
					{
						DimensionAndMemberPair dmp = rrp.getDimensionAndMemberPair(Dimension.periodDimensionDuration);
						if (dmp != null)
							dmp.getDimension(true).addMember(new PeriodMember(pd, dmp.getDimension(true)));
					}
				}
			}
		}
	};
	/**
	 * Row under construction in addRow. instanceEvent adds dimensions and members to it only while
	 * it is non-null, which is during ie.update(); addRow then publishes it and sets the field
	 * back to null.
	 */
	private transient RoleRepresentationParameters currentRoleRepresentationParameters = null;
	/**
	 * Shared valid-combinations filter supplied by setValidCombinations. getExcludedPeriods throws
	 * IllegalStateException when it is null, so rows cannot be built without it.
	 */
	private transient ValidCombinationsFilter vcf = null;
	private JRadioButton rdbtnExportCurrentView;
	private JRadioButton rdbtnExportMultipleViews;
	private final ButtonGroup buttonGroup = new ButtonGroup();
	private JPanel pnlTop;
	private JPanel pnlBottom;
	private JPanel pnlBottomChecks;
	private JButton btnOK;
	private JButton btnCancel;
	private JPanel pnlExportViews;
	private JTextPane lblInstructionsTopLeft;
	private JTextPane lblInstructionsTopRight;
	/**
	 * The combo is placed in the layout only for Excel exports with mapping, but checkEnable and
	 * the accessors create it lazily in any case.
	 */
	private JComboBox<ExcelExportModeValueMode> cmbGenerateMode = null;
	/**
	 * Progress bar shown while PrepareMultipleViewsWorker runs; prepareMultipeViews creates it and
	 * the worker's done() hides it and sets the field back to null.
	 */
	private transient DTSLoadingBarInterface bar = null;
	private JPanel pnlTopExportViews;
	private Component horizontalGlue;
	private JCheckBox chkDimensions;
	private JCheckBox chkRoundNumeric;
	private JPanel pnlTopRight;
	private JCheckBox chkTables;
	private JTextPane lblModeExplanations;
	private JTable table;
	private JScrollPane scrollPane;
	/**
	 * Sheet names already in use. It is cleared when rows are rebuilt and by Rename, passed to
	 * ExportExcelDatabase.getUserPreferences for each new row, and updated by sheet-name edits;
	 * the linked set keeps insertion order.
	 */
	private HashSet<String> sheetNames = new LinkedHashSet<>();
	private transient HasExportMenu exportMenu;
	private InstanceDocumentPane instanceDocumentPane = null;
	/**
	 * Fetches the instance document pane from exportMenu on first use and caches it for the rest
	 * of the dialog's life.
	 */
	private InstanceDocumentPane getInstanceDocumentPane()
	{
		if (instanceDocumentPane == null)
			instanceDocumentPane = exportMenu.getInstanceDocumentPane();
		return instanceDocumentPane;
	}
	private String editDimensionPositionButtonText = Messages.getString("JPanelWithActionListener.Options"); //$NON-NLS-1$
	/**
	 * Text shown on a customize button while that row's warning flag has not been computed yet.
	 */
	private String editDimensionPositionWaitButtonText = Messages.getString("DlgRequestExportMethod.wait.text"); //$NON-NLS-1$
	/**
	 * Role of the row whose period cell is being edited. PeriodButtonCellEditor sets it and clears
	 * it in stopCellEditing, and editDimensionCombination reads it.
	 */
	private XBRLRoleType editingRoleType = null;
	/**
	 * Set while the user clicks or types in a sheet-name editor, so that the mouse-driven editor
	 * switching in getTable does not end that edit; cleared when a new sheet-name edit starts.
	 */
	private boolean tableIsBlockUntilEditingEnds = false;
	boolean bUseDatabase;
	/**
	 * Explorer built by PrepareMultipleViewsWorker, and also passed to the exporters and to the
	 * table-axis dialog. It is discarded before each rebuild and by clear(false).
	 */
	private transient DimensionalInstanceExplorer ie = null;
	/**
	 * Dimensions data provider from the constructor. ComputeTableCombinationsWorker reads the DTS
	 * from it and casts it to InstancePaneDataProvider to get the editor source.
	 */
	private transient DimensionsPaneDataProvider dp;
	/**
	 * These holders are handed to the explorer and to each RoleRepresentationParameters; the
	 * preparation worker sets the role and primary item before building each row, so both see the
	 * view being processed.
	 */
	private transient LocalHasAccessSelectedRole localHasAccessSelectedRole = new LocalHasAccessSelectedRole();
	private transient LocalHasDimensionsTableHeaderItem localHasAccessSelectedPrimaryItem = new LocalHasDimensionsTableHeaderItem();
	private JButton btnAuto;
	private JButton btnRename;
	private JButton btnResetTimeCombinations;
	private JPanel pnlBottomUp;
	private JButton btnExactitude;
	private JButton btnScale;
	/**
	 * Model column indices, numbered 0 to 7 in this order. TRANSFER0S exists in the model only
	 * when isExportWithMapping() holds, and view code converts these indices with
	 * convertColumnIndexToView.
	 */
	static final class TableCol
	{
		private TableCol() {}
		final static int ENABLED = 0;
		final static int SHEETNAME = ENABLED + 1;
		final static int VIEW = SHEETNAME  + 1;
		final static int TABLE = VIEW + 1;
		final static int PERSONALIZE = TABLE + 1;
		final static int PERIODS = PERSONALIZE + 1;
		final static int FILL0S = PERIODS + 1;
		final static int TRANSFER0S = FILL0S + 1;
	}

	/**
	 * Takes a view row, since renderers and editors pass view rows, and reads that row's excluded
	 * set from the PERIODS column before building the label.
	 */
	private String getPeriodButtonText(int row, RoleRepresentationParameters rrp)
	{
		@SuppressWarnings("unchecked")
		Set<PeriodCombination> excluded = (Set<PeriodCombination>)table.getValueAt(row, table.convertColumnIndexToView(TableCol.PERIODS));
		return getPeriodButtonText(excluded, rrp);
	}

	/**
	 * Decides from the axis positions whether the row uses instants, durations or both. When
	 * exactly one axis equals 1, that period type alone is used; equal axes defer to the row's
	 * isInstant and isDuration flags; otherwise isDuration picks durations and anything else picks
	 * instants.
	 */
	private int getNumPeriods(RoleRepresentationParameters rrp)
	{
		int instantAxis = rrp.getInstantAxis();
		int durationAxis = rrp.getDurationAxis();
		boolean useInstants, useDurations;
		useInstants = useDurations = false;
		if (instantAxis == 1 && durationAxis != 1)
			useInstants = true;
		else if (durationAxis == 1 && instantAxis != 1)
			useDurations = true;
		else if (instantAxis == durationAxis)
		{
			useInstants = rrp.isInstant();
			useDurations = rrp.isDuration();
		}
		else if (rrp.isDuration())
			useDurations = true;
		else
			useInstants = true;
				// With both types, only the pairs where the duration contains the instant's end
				// date are counted. For example, two durations that each contain one of three
				// instant end dates give 2. Neither type gives 0.
				int numPeriods = 0;
				if (useDurations && useInstants)
				{
					numPeriods = 0;
					for (ColumnPeriod cp : rrp.durationPeriods())
						for (ColumnPeriod ci: rrp.instantPeriods())
							if (cp.containsDate(ci.getEnd()))
								numPeriods++;
				}
				if (useInstants && !useDurations)
					numPeriods = rrp.instantPeriods().size();
				if (useDurations && !useInstants)
					numPeriods = rrp.durationPeriods().size();
		return numPeriods;
	}

	/**
	 * Builds the period button label. With 4 periods and 1 excluded it reads "some (3)"; when none
	 * are selected it reads "none"; a count equal to the total reads "all (n)". With zero periods
	 * and zero selected, the first branch gives "all (0)".
	 */
	private String getPeriodButtonText(Set<?> excluded, RoleRepresentationParameters rrp)
	{
		int numPeriods = getNumPeriods(rrp);
		int numSelected = getSelectedPeriodsFromExcluded(excluded, rrp).size();
		String retv;
		if (numPeriods == numSelected)
			retv = Messages.getString("TaxonomyRolesAvailableToExportModel.columnHeader.combinations.all") + " (" + numPeriods + ")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		else if (numSelected == 0)
			retv = Messages.getString("TaxonomyRolesAvailableToExportModel.columnHeader.combinations.none"); //$NON-NLS-1$
		else
			retv = Messages.getString("TaxonomyRolesAvailableToExportModel.columnHeader.combinations.some") + " (" + numSelected + ")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		return retv;
	}

	/**
	 * Recomputes the warning flag of model row r. Only table layouts can warn, and for them the
	 * row is also repainted; other roots are cached as false. The flag is returned.
	 */
	private Boolean updateWarningRow(TaxonomyRolesAvailableToExportModel tablemodel, int r)
	{
		Boolean bRet;
		Object rootNode = ((RoleRepresentationParameters)tablemodel.getValueAt(r, TableCol.PERSONALIZE)).getRoot(); 
		if (rootNode instanceof XBRLTableLayout)
		{
					bRet = isTableWarning((XBRLTableLayout)rootNode);
			setWarningRowCache(r, bRet);
			tablemodel.fireTableRowsUpdated(r, r);
		}
		else
		{
					bRet = false;
			setWarningRowCache(r, bRet);
		}
				return bRet;
	}

	/**
	 * Guards rowIsWarning, which the table workers' done(), the renderers and the editors all
	 * touch.
	 */
	private transient Object lckRowIsWarning = new Object();
	private void setWarningRowCache(int r, boolean val)
	{
		synchronized(lckRowIsWarning)
		{
			rowIsWarning.put(r, val);
		}
	}

	/**
	 * A null result means the flag has not been computed yet. It is computed here on demand only
	 * when no table worker is active, so rows still being processed keep showing the wait state.
	 */
	private Boolean getWarningRowCache(int r)
	{
		Boolean ret;
		synchronized(lckRowIsWarning)
		{
			ret = rowIsWarning.get(r);
		}
		if (ret==null && getCountActiveWorkers()==0)
			ret = updateWarningRow((TaxonomyRolesAvailableToExportModel)table.getModel(), r);
		return ret;
	}
	/**
	 * A row with no cached flag yet shows the wait text; a computed row shows the normal options
	 * text.
	 */
	private String getWarningRowButtonText(int r)
	{
		synchronized(lckRowIsWarning)
		{
			if (rowIsWarning.get(r)==null)
				return editDimensionPositionWaitButtonText;
			else
				return editDimensionPositionButtonText;
		}
	}

	/**
	 * Warning flags keyed by model row index; the model's clear() empties it.
	 */
	private Map<Integer, Boolean> rowIsWarning = new HashMap<Integer, Boolean>();

	/**
	 * Builds the action behind the customize button. Table layouts open
	 * DlgEditTableAxisCombinations; other roots open DlgEditDimensionPositions and take back its
	 * edited RoleRepresentationParameters. On OK, updateValue writes the row back, refreshes its
	 * warning flag and the OK colour, and resets the row's period exclusions.
	 */
	private JPanelWithActionListener.ActionListenerWithValue getActionListenerWithValue()
	{
		return new JPanelWithActionListener.ActionListenerWithValue()
		{
			private RoleRepresentationParameters editingRpp = null;
			private boolean bWasOk = false;
			@Override
			public void actionPerformed(ActionEvent arg0)
			{
				// editingRpp was loaded by setEditorValue when PersonalizeButtonCellEditor opened
				// this cell.
				Object root = editingRpp.getRoot();
				if (root instanceof XBRLTableLayout)
				{
					JTable table = getTable();
					int r = table.getEditingRow();
					int col = table.convertColumnIndexToView(TableCol.VIEW);
					XBRLRoleTypeWrapper role = (XBRLRoleTypeWrapper)table.getValueAt(r, col);
					col = table.convertColumnIndexToView(TableCol.TABLE);
					Object objElement = table.getValueAt(r, col);
					String itemName = convertObjectToString(objElement);
					int itemKind = convertObjectToInt(objElement);
					XBRLRoleType roleType = role.getRole();
					DlgEditTableAxisCombinations dec = new DlgEditTableAxisCombinations(DlgRequestExportMethod.this, ie, dp, getValidCombinations(), roleType, itemKind, itemName, editingRpp.instantPeriods(), editingRpp.durationPeriods());
					String tooltip = prepareToolTipText((XBRLTableLayout)root);
					dec.setEditingRole(editingRpp, (XBRLTableLayout)root, tooltip);
					dec.setVisible(true);
					// For table layouts only the dialog status is kept; the editing object itself
					// is not replaced.
					bWasOk = false;
					if (dec.getStatus() == JOptionPane.OK_OPTION)
						bWasOk = true;
				}
				else
				{
					DlgEditDimensionPositions dec1 = new DlgEditDimensionPositions(DlgRequestExportMethod.this);
					String tooltip;
					if (root instanceof XMLElementDefinition)
						tooltip = prepareToolTipText((XMLElementDefinition)root);
					else if (root instanceof VoidPrimaryItemForTable)
						tooltip = prepareToolTipText((VoidPrimaryItemForTable)root);
					else
						tooltip = "";
					dec1.setEditingRole(editingRpp, tooltip);
					dec1.setVisible(true);
					bWasOk = false;
					if (dec1.getStatus() == JOptionPane.OK_OPTION)
					{
						// The edited copy replaces the row's parameters, and its axis positions
						// are stored before the model is updated.
						editingRpp = dec1.getEditingRole();
						editingRpp.storePositions();
						bWasOk = true;
					}
				}
			}
			@Override
			public Object getEditorValue()
			{
				return editingRpp;
			}
			@Override
			public void setEditorValue(Object value)
			{
				// Values that are not RoleRepresentationParameters leave the previous editing
				// object in place.
				if (value instanceof RoleRepresentationParameters)
					editingRpp = (RoleRepresentationParameters)value;
			}

			@Override
			public void updateValue()
			{
				if (bWasOk)
				{
					JTable table = getTable();
					// The model is indexed by model rows, so the view's editing row is converted
					// first.
					int r = table.convertRowIndexToModel(table.getEditingRow());
							RoleRepresentationParameters rrp = (RoleRepresentationParameters)getEditorValue();
					TaxonomyRolesAvailableToExportModel tablemodel = (TaxonomyRolesAvailableToExportModel)table.getModel();
					tablemodel.setValueAt(rrp, r, TableCol.PERSONALIZE);
					updateWarningRow(tablemodel, r);
					// OK turns red whenever any enabled row still warns after this change.
					if (DlgRequestExportMethod.this.getAnyWarningRow())
						DlgRequestExportMethod.this.getBtnOK().setForeground(Color.RED);
					else
						DlgRequestExportMethod.this.getBtnOK().setForeground(UIManager.getColor("Button.foreground"));
							XBRLRoleType role = ((XBRLRoleTypeWrapper)tablemodel.getValueAt(r, TableCol.VIEW)).getRole();
					Object objElement = tablemodel.getValueAt(r, TableCol.TABLE);
					String itemName = convertObjectToString(objElement);
					int itemKind = convertObjectToInt(objElement);
							// Customizing a row clears all of its excluded periods in vcf; the
							// PERIODS cell is then recomputed from the filter through
							// getExcludedPeriods.
							vcf.removeAllExcludedPeriods(role, itemKind, itemName);
					Set<PeriodCombination> removedCombos = getExcludedPeriods(role, itemKind, itemName, rrp);
					tablemodel.setValueAt(removedCombos, r, TableCol.PERIODS);
				}
			}
		};
	}

	/**
	 * Builds the item-name part of the vcf and preference keys. Items use their QName in Clark
	 * form without prefix, table layouts use the first label of their table definition, the void
	 * primary item uses "Default", and anything else uses "Table".
	 */
	static String convertObjectToString(Object objElement)
	{
		String itemName;
		if (objElement instanceof XBRLItem)
			itemName = XMLTools.jClarkNoPrefix(((XBRLItem)objElement).getQName());
		else if (objElement instanceof XBRLTableLayout)
			itemName = (String)LabelsProviderBasic.getLabels(((XBRLTableLayout)objElement).getStructuralTable().getTableDefinition()).iterator().next();
		else if (objElement instanceof VoidPrimaryItemForTable)
			itemName = "Default";
		else
			itemName = "Table";
		return itemName;
	}

	/**
	 * Builds the item-kind part of the same keys: 2 for items, 4 for table layouts, 1 for the void
	 * primary item, 0 otherwise. The table worker passes the RoleAndMode mode, 4 for table roles,
	 * in this position.
	 */
	static int convertObjectToInt(Object objElement)
	{
		int itemKind;
		if (objElement instanceof XBRLItem)
			itemKind = 2;
		else if (objElement instanceof XBRLTableLayout)
			itemKind = 4;
		else if (objElement instanceof VoidPrimaryItemForTable)
			itemKind = 1;
		else
			itemKind = 0;
		return itemKind;
	}

	/**
	 * Create the dialog.
	 */
	public DlgRequestExportMethod(ExportFormat format, HasExportMenu exportMenu, boolean bUseDatabase, DimensionsPaneDataProvider dp)
	{
		// The dialog is modal and is parented to the export menu's frame when one is given.
		super((exportMenu==null) ? null : exportMenu.getFrameForDialogs(), true);
		this.format = format;
		this.exportMenu = exportMenu;
		this.dp = dp;
		this.bUseDatabase = bUseDatabase;
		initialize();
	}

	/**
	 * Warns when rows × columns × effective z count exceeds 100000. The two lines below reduce to
	 * (z - numZExcluded) × (totMissing - missingExcluded). For example, z=10 with 2 excluded and 5
	 * combinations with 1 excluded give 8×4=32; a 40×100 layout then gives 128000, which warns.
	 */
	private boolean isTableWarning(XBRLTableLayout tablelayout)
	{
		long z = tablelayout.getZLevels();
		long numZExcluded = tablelayout.getNumZExcluded();
		long numZMissingCellsNotExcluded = tablelayout.getTotZMissingCombinations();
		long numZTimesMissingExcludedCombinations = tablelayout.getNumZMissingCombinationsExcluded();
				long totZMissingCombinations = z * tablelayout.getTotZMissingCombinations();
				totZMissingCombinations -= totZMissingCombinations - (z - numZExcluded)*(numZMissingCellsNotExcluded - numZTimesMissingExcludedCombinations);
				// The product is taken in long, so that large row and column counts do not
				// overflow int.
				long retVal = (long)tablelayout.getRowCount() * tablelayout.getColumnCount();
				retVal *= totZMissingCombinations;
		return (retVal > 100000L);
	}

	/**
	 * Counts how many of the layout's z-level headers, 1 through z, vcf reports as excluded for
	 * this role, kind and name, skipping null headers. The count is stored on the layout for
	 * isTableWarning and the tooltip.
	 */
	public void updateZNumExcluded(XBRLTableLayout layout, XBRLRoleType role, int itemKind, String itemName)
	{
		int z = layout.getZLevels();
		int numZexcluded = 0;
		for (int i = 1; i <= z; ++i)
		{
			CellHeader ch = layout.getZLevelCell(i);
			if (ch != null)
			{
				if (vcf.isExcludedDimMemberCellHeader(role, itemKind, itemName, 1, ch))
				numZexcluded++;
			}
		}
		layout.setNumZExcluded(numZexcluded);
	}

	/**
	 * Sets the title from the format and stacks three areas: instructions and mode radios on top,
	 * the views table in the middle (the only row with weight, so it takes extra height), and
	 * checks plus buttons at the bottom.
	 */
	private void initialize()
	{	
		if (format == ExportFormat.EXCEL)
			setTitle(Messages.getString("DlgRequestExportMethod.this.title.excel"));
		else if (format == ExportFormat.HTML)
			setTitle(Messages.getString("DlgRequestExportMethod.this.title.html"));
		else if (format == ExportFormat.IXBRL10)
			setTitle(Messages.getString("DlgRequestExportMethod.this.title.ixbrl10"));
		else if (format == ExportFormat.IXBRL11)
			setTitle(Messages.getString("DlgRequestExportMethod.this.title.ixbrl11"));
		
		// Sizes the dialog to 1000×540, positioned relative to the parent frame.
		UIUtils.setDlgBounds(this, ExceptionDialog.relativePosition(exportMenu.getFrameForDialogs()), 1000, 540);
		GridBagLayout gridBagLayout_2 = new GridBagLayout();
		gridBagLayout_2.columnWeights = new double[]{1.0};
		gridBagLayout_2.rowWeights = new double[]{0.0, 1.0, 0.0};
		getContentPane().setLayout(gridBagLayout_2);
		GridBagConstraints gbc_pnlTop = new GridBagConstraints();
		gbc_pnlTop.anchor = GridBagConstraints.NORTH;
		gbc_pnlTop.fill = GridBagConstraints.HORIZONTAL;
		gbc_pnlTop.insets = new Insets(5, 5, 5, 5);
		gbc_pnlTop.gridx = 0;
		gbc_pnlTop.gridy = 0;
		getContentPane().add(getPnlTop(), gbc_pnlTop);
		GridBagConstraints gbc_scrollPane = new GridBagConstraints();
		gbc_scrollPane.fill = GridBagConstraints.BOTH;
		gbc_scrollPane.insets = new Insets(0, 5, 5, 5);
		gbc_scrollPane.gridx = 0;
		gbc_scrollPane.gridy = 1;
		getContentPane().add(getPnlExportViews(), gbc_scrollPane);
		GridBagConstraints gbc_pnlBottom = new GridBagConstraints();
		gbc_pnlBottom.insets = new Insets(0, 5, 5, 5);
		gbc_pnlBottom.anchor = GridBagConstraints.SOUTH;
		gbc_pnlBottom.fill = GridBagConstraints.HORIZONTAL;
		gbc_pnlBottom.gridx = 0;
		gbc_pnlBottom.gridy = 2;
		getContentPane().add(getPnlBottom(), gbc_pnlBottom);
		// The mode checkboxes fire this property with a null old value, so toggling either one
		// also rebuilds the rows; the current-view value empties the table instead.
		addPropertyChangeListener(EXPORT_METHOD_PROPERTY, new PropertyChangeListener()
		{
			@Override
			public void propertyChange(PropertyChangeEvent e)
			{
				if (e.getNewValue().equals(EXPORT_METHOD_PROPERTY_MULTIPLE))
					prepareMultipeViews();
				else
				{
					((TaxonomyRolesAvailableToExportModel)DlgRequestExportMethod.this.getTable().getModel()).clear();
					updateComponents(multipleViewsPreparer.getState() == SwingWorker.StateValue.STARTED);
				}
			}
		});

		// Each activation refreshes the enabled state, passing whether the preparation worker is
		// still running.
		addWindowListener(new WindowAdapter()
		{
			@Override
			public void windowActivated(WindowEvent e)
			{
				updateComponents(multipleViewsPreparer.getState() == SwingWorker.StateValue.STARTED);
			}

			@Override
			public void windowClosing(WindowEvent e)
			{
				// Closing through the window frame also discards the explorer.
				clear(false);
			}
		});

		updateComponents(multipleViewsPreparer.getState() == SwingWorker.StateValue.STARTED);
	}

	/**
	 * Cancels row preparation and all table workers, unregisters the table's tooltips and the
	 * explorer listener, and discards the explorer unless bRetainIE is set. The OK handler passes
	 * true when doExport returns false, keeping ie.
	 */
	private void clear(boolean bRetainIE)
	{
		multipleViewsPreparer.cancel(true);
		clearWorkers();
		if (table != null)
			ToolTipManager.sharedInstance().unregisterComponent(table);
		InstanceExplorerAbstract.removeInstanceExplorerListener(this);
		if (!bRetainIE && ie != null)
		{
			ie.clear();
			ie = null;
		}
	}

	/**
	 * Cancels every active table worker under the lock, iterating over a copy, then empties the
	 * set. A failed cancel is logged only when the worker has not already finished.
	 */
	private void clearWorkers()
	{
		synchronized(lckActiveCTCWorwers)
		{
			for (ComputeTableCombinationsWorker w : activeCTCWorkers.toArray(new ComputeTableCombinationsWorker[0]))
			{
				if (!w.cancel(true) && w.getState()!=SwingWorker.StateValue.DONE)
						log.error("Cannot cancel task");
			}
			activeCTCWorkers.clear();
		}
	}

	/**
	 * Counts enabled rows whose cached flag is true, computing missing flags on demand through
	 * getWarningRowCache; the OK handler uses this count to ask for confirmation.
	 */
	private int getNumWarningRows()
	{
		int numWarningRows = 0;
		TaxonomyRolesAvailableToExportModel tablemodel = (TaxonomyRolesAvailableToExportModel)getTable().getModel();
		int rows = tablemodel.getRowCount();
		for (int row = 0; row < rows; ++row)
		{
			Object objSelected = tablemodel.getValueAt(row, TableCol.ENABLED);
			if (objSelected instanceof Boolean && (Boolean)objSelected)
			{
						Boolean isWarning = getWarningRowCache(row);
						if (isWarning != null && isWarning)
							numWarningRows++;
					}
				}
		return numWarningRows;
			}

	/**
	 * Same scan as getNumWarningRows, but it stops at the first enabled warning row; it drives the
	 * red colour of OK.
	 */
	private boolean getAnyWarningRow()
	{
		boolean bRet = false;
		TaxonomyRolesAvailableToExportModel tablemodel = (TaxonomyRolesAvailableToExportModel)getTable().getModel();
		int rows = tablemodel.getRowCount();
		for (int row = 0; !bRet && row < rows; ++row)
		{
			Object objSelected = tablemodel.getValueAt(row, TableCol.ENABLED);
			if (objSelected instanceof Boolean && (Boolean)objSelected)
			{
						Boolean isWarning = getWarningRowCache(row);
						if (isWarning != null && isWarning)
							bRet = true;
					}
				}
		return bRet;
			}

	/**
	 * Reads the size under the same lock that the workers use when adding and removing themselves.
	 */
	private int getCountActiveWorkers()
	{
		int ret;
		synchronized(lckActiveCTCWorwers)
		{
			ret = activeCTCWorkers.size();
		}
				return ret;
	}

	/**
	 * Recomputes the enabled state of all controls. Row options work only in multiple-view mode
	 * and only when no preparation is running. Rename is hidden outside Excel, and the
	 * generate-mode combo is touched only with mapping. The final data-changed event repaints the
	 * cells.
	 */
	private void updateComponents(boolean working)
	{
		boolean options = getRdbtnExportMultipleViews().isSelected() && !working;
		getCheckDimensions().setEnabled(options);
		getCheckTable().setEnabled(options);
		getBtnAuto().setEnabled(options);
		if (format == ExportFormat.EXCEL)
			getBtnRename().setEnabled(options);
		else
			getBtnRename().setVisible(false);
		getBtnResetTimeCombinations().setEnabled(options);
		getTable().setEnabled(options);
		if (isExportWithMapping())
		{
			getCmbGenerateMode().setEnabled(options);
		}
		// OK is enabled only when no table worker remains and no preparation is running; its text
		// is reset only in that case, otherwise updateAllDone's pending text stays.
		boolean bCanDoIt;
		synchronized(lckActiveCTCWorwers)
		{
			bCanDoIt = activeCTCWorkers.isEmpty();
					bCanDoIt = !working && bCanDoIt;
		}
				getBtnOK().setEnabled(bCanDoIt);
				if (bCanDoIt)
					getBtnOK().setText(Messages.getString("DlgRequestExportMethod.btnOK.text")); //$NON-NLS-1$
		((TaxonomyRolesAvailableToExportModel)getTable().getModel()).fireTableDataChanged();
	}

	/**
	 * Rebuilds the rows for multiple views. Running workers are cancelled and the old explorer is
	 * discarded, then every control, including Cancel and both radios, is disabled and a
	 * non-stoppable progress bar is shown. The worker's done() restores the controls.
	 */
	private void prepareMultipeViews()
	{
		// A preparation already in progress is left alone instead of being restarted.
		if (multipleViewsPreparer.getState() == SwingWorker.StateValue.STARTED)
			return;
		clearWorkers();
		if (ie != null)
		{
			ie.clear();
			ie = null;
		}
		updateComponents(true);
		getBtnOK().setEnabled(false);
		getBtnCancel().setEnabled(false);

		getRdbtnExportCurrentView().setEnabled(false);
		getRdbtnExportMultipleViews().setEnabled(false);
		bar = new DTSLoadingBar(DlgRequestExportMethod.this);
		bar.setMessage(Messages.getString("DlgRequestExportMethod.preparingMultipleViews"), null);
		bar.setStopable(null);
		bar.setValue(0.0f);
		bar.setVisible(true);
		((TaxonomyRolesAvailableToExportModel)getTable().getModel()).clear();
		// A SwingWorker runs only once, so a finished or cancelled worker is replaced before
		// execute.
		if (multipleViewsPreparer.getState() == SwingWorker.StateValue.DONE)
			multipleViewsPreparer = new PrepareMultipleViewsWorker();
		multipleViewsPreparer.execute();
	}

	private transient PrepareMultipleViewsWorker multipleViewsPreparer = new PrepareMultipleViewsWorker();

	/**
	 * True only when the application object is a PaneDataProvider whose instance pane is editable.
	 * It is evaluated on every call, and it controls the transfer column, the generate-mode combo
	 * and template preparation.
	 */
	static boolean isExportWithMapping()
	{
		boolean bRet = false;
		Object obj = AppContext.getApplication();
		if (obj instanceof PaneDataProvider)
			bRet = (((PaneDataProvider)obj).getInstanceDocumentPane().isEditable());
		return bRet;
	}

	private JRadioButton getRdbtnExportCurrentView()
	{
		if (rdbtnExportCurrentView == null)
		{
			rdbtnExportCurrentView = new JRadioButton(Messages.getString("DlgRequestExportMethod.rdbtnExportCurrentView.text")); //$NON-NLS-1$
			rdbtnExportCurrentView.setFocusable(false);
			// Old and new values always differ, so every click fires the property, even on a
			// button that is already selected.
			rdbtnExportCurrentView.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent arg0)
				{
					firePropertyChange(DlgRequestExportMethod.EXPORT_METHOD_PROPERTY, DlgRequestExportMethod.EXPORT_METHOD_PROPERTY_MULTIPLE, DlgRequestExportMethod.EXPORT_METHOD_PROPERTY_CURRENT);
				}
			});
					// The current view is the initial choice; the multiple-views button below
					// starts unselected.
					rdbtnExportCurrentView.setSelected(true);
			buttonGroup.add(rdbtnExportCurrentView);
		}
		return rdbtnExportCurrentView;
	}

	private JRadioButton getRdbtnExportMultipleViews()
	{
		if (rdbtnExportMultipleViews == null)
		{
			rdbtnExportMultipleViews = new JRadioButton(Messages.getString("DlgRequestExportMethod.rdbtnExportMultipleViews.text")); //$NON-NLS-1$
			rdbtnExportMultipleViews.setFocusable(false);
			rdbtnExportMultipleViews.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent arg0)
				{
					firePropertyChange(DlgRequestExportMethod.EXPORT_METHOD_PROPERTY, DlgRequestExportMethod.EXPORT_METHOD_PROPERTY_CURRENT, DlgRequestExportMethod.EXPORT_METHOD_PROPERTY_MULTIPLE);
				}
			});
					rdbtnExportMultipleViews.setSelected(false);
			buttonGroup.add(rdbtnExportMultipleViews);
		}
		return rdbtnExportMultipleViews;
	}

	/**
	 * These two read the fields directly, so they require getPnlTop, which initialize calls, to
	 * have created the buttons.
	 */
	public boolean isExportCurrentView()
	{
		return rdbtnExportCurrentView.isSelected();
	}

	public boolean isExportMultipleViews()
	{
		return rdbtnExportMultipleViews.isSelected();
	}

	/**
	 * Templates are prepared only with mapping and only when the chosen mode is neither IGNORE nor
	 * PUREEXCELEXPORT.
	 */
	public boolean isPrepareTemplates()
	{
		boolean bRet = false;
		if (isExportWithMapping())
		{
			ExcelExportModeValueMode emode = (ExcelExportModeValueMode)getCmbGenerateMode().getSelectedItem();
			bRet = (emode != ExcelExportModeValueMode.IGNORE && emode != ExcelExportModeValueMode.PUREEXCELEXPORT);
		}
		return bRet;
	}
	
	public boolean isAvoidDuplicates()
	{
		return getChkAvoidDuplicates().isSelected();
	}
	
	public boolean isRoundNumeric()
	{
		return getCheckRoundNumeric().isSelected();
	}

	/**
	 * Without mapping the combo is ignored and pure Excel export is reported.
	 */
	public ExcelExportModeValueMode getExcelSubMode()
	{
		ExcelExportModeValueMode emode = ExcelExportModeValueMode.PUREEXCELEXPORT;
		if (isExportWithMapping())
			emode = (ExcelExportModeValueMode)getCmbGenerateMode().getSelectedItem();
		return emode;
	}

	/**
	 * Places both instruction texts in row 0 and the two radios under them in row 1; the view-kind
	 * checkboxes span both rows in column 2.
	 */
	private JPanel getPnlTop()
	{
		if (pnlTop == null)
		{
			pnlTop = new JPanel();
			GridBagLayout gbl_pnlTop = new GridBagLayout();
			gbl_pnlTop.rowWeights = new double[]{0.0, 1.0};
			gbl_pnlTop.columnWeights = new double[]{1.0, 1.0, 0.0};
			pnlTop.setLayout(gbl_pnlTop);
			GridBagConstraints gbc_lblInstructionsTopLeft = new GridBagConstraints();
			gbc_lblInstructionsTopLeft.fill = GridBagConstraints.BOTH;
			gbc_lblInstructionsTopLeft.gridwidth = 1;
			gbc_lblInstructionsTopLeft.insets = new Insets(0, 0, 5, 5);
			gbc_lblInstructionsTopLeft.gridx = 0;
			gbc_lblInstructionsTopLeft.gridy = 0;
			pnlTop.add(getLblInstructionsTopLeft(), gbc_lblInstructionsTopLeft);
			GridBagConstraints gbc_lblInstructionsTopRight = new GridBagConstraints();
			gbc_lblInstructionsTopRight.fill = GridBagConstraints.BOTH;
			gbc_lblInstructionsTopRight.gridwidth = 1;
			gbc_lblInstructionsTopRight.insets = new Insets(0, 0, 5, 5);
			gbc_lblInstructionsTopRight.gridx = 1;
			gbc_lblInstructionsTopRight.gridy = 0;
			pnlTop.add(getLblInstructionsTopRight(), gbc_lblInstructionsTopRight);
			GridBagConstraints gbc_rdbtnExportCurrentView = new GridBagConstraints();
			gbc_rdbtnExportCurrentView.insets = new Insets(0, 0, 0, 5);
			gbc_rdbtnExportCurrentView.gridx = 0;
			gbc_rdbtnExportCurrentView.gridy = 1;
			pnlTop.add(getRdbtnExportCurrentView(), gbc_rdbtnExportCurrentView);
			GridBagConstraints gbc_rdbtnExportMultipleViews = new GridBagConstraints();
			gbc_rdbtnExportMultipleViews.insets = new Insets(0, 0, 0, 5);
			gbc_rdbtnExportMultipleViews.gridx = 1;
			gbc_rdbtnExportMultipleViews.gridy = 1;
			pnlTop.add(getRdbtnExportMultipleViews(), gbc_rdbtnExportMultipleViews);
			GridBagConstraints gbc_pnlTopRight = new GridBagConstraints();
			gbc_pnlTopRight.gridheight = 2;
			gbc_pnlTopRight.fill = GridBagConstraints.BOTH;
			gbc_pnlTopRight.gridx = 2;
			gbc_pnlTopRight.gridy = 0;
			pnlTop.add(getPnlTopRight(), gbc_pnlTopRight);
		}
		return pnlTop;
	}

	/**
	 * These helpers forward to the ExportExcelDatabase singleton. The sheet-name setter stores the
	 * value's text, or null for a null value.
	 */
	private void removeUserChoicesExportRole(String uri)
	{
		ExportExcelDatabase.getInstance().removeUserChoicesExportRole(uri);
	}

	private static void setUserchoiceExportRole(String uri, String name, boolean bExported)
	{
		ExportExcelDatabase.getInstance().setUserChoiceExportRole(uri, name, bExported);
	}

	private static void setUserDefinedSheetName(String uri, String name, Object val)
	{
		ExportExcelDatabase.getInstance().setUserDefinedSheetName(uri, name, val == null ? null : val.toString());
	}

	private static void setUserDefinedFillWithZeros(String uri, String name, boolean bFillWithZeros)
	{
		ExportExcelDatabase.getInstance().setUserDefinedFillWithZeros(uri, name, bFillWithZeros);
	}

	private static void setUserDefinedTransferZeros(String uri, String name, boolean bTransferZeros)
	{
		ExportExcelDatabase.getInstance().setUserDefinedTransferZeros(uri, name, bTransferZeros);
	}

	/**
	 * Lays the bottom controls out left to right with a running gridx. Round-numeric always comes
	 * first; avoid-duplicates, the scale label and the scale combo follow only for the inline XBRL
	 * formats. A glue cell then absorbs the remaining width.
	 */
	private JPanel getPnlBottomChecks()
	{
		if (pnlBottomChecks == null)
		{
			pnlBottomChecks = new JPanel();
			int gridx = 0;
			GridBagLayout gbl_pnlBottomChecks = new GridBagLayout();
			pnlBottomChecks.setLayout(gbl_pnlBottomChecks);
			{
						GridBagConstraints gbc_chkRoundNumeric = new GridBagConstraints();
						gbc_chkRoundNumeric.anchor = GridBagConstraints.WEST;
						gbc_chkRoundNumeric.insets = new Insets(0, 0, 0, 5);
						gbc_chkRoundNumeric.gridx = gridx++;
						gbc_chkRoundNumeric.gridy = 0;
				pnlBottomChecks.add(getCheckRoundNumeric(), gbc_chkRoundNumeric);
			}
			if (format == ExportFormat.IXBRL10 || format == ExportFormat.IXBRL11)
			{
						GridBagConstraints gbc_chckbxNewCheckBox = new GridBagConstraints();
						gbc_chckbxNewCheckBox.insets = new Insets(0, 0, 0, 5);
						gbc_chckbxNewCheckBox.anchor = GridBagConstraints.WEST;
						gbc_chckbxNewCheckBox.weighty = 1.0;
						gbc_chckbxNewCheckBox.gridx = gridx;
						gridx++;
						gbc_chckbxNewCheckBox.gridy = 0;
				pnlBottomChecks.add(getChkAvoidDuplicates(), gbc_chckbxNewCheckBox);
			}
			if (format == ExportFormat.IXBRL10 || format == ExportFormat.IXBRL11)
			{
						GridBagConstraints gbc_lblNewLabel = new GridBagConstraints();
						gbc_lblNewLabel.insets = new Insets(0, 0, 0, 5);
						gbc_lblNewLabel.anchor = GridBagConstraints.EAST;
						gbc_lblNewLabel.gridx =gridx;
						gridx++;
						gbc_lblNewLabel.gridy = 0;
				pnlBottomChecks.add(getLblScale(), gbc_lblNewLabel);				
			}
			if (format == ExportFormat.IXBRL10 || format == ExportFormat.IXBRL11)
			{
						GridBagConstraints gbc_cmbScale = new GridBagConstraints();
						gbc_cmbScale.insets = new Insets(0, 0, 0, 5);
						gbc_cmbScale.anchor = GridBagConstraints.WEST;
						gbc_cmbScale.weighty = 1.0;
						gbc_cmbScale.gridx = gridx;
						gridx++;
						gbc_cmbScale.gridy = 0;
				pnlBottomChecks.add(getCmbScale(), gbc_cmbScale);
			}
					{
						// The glue has the only horizontal weight, so the check controls stay
						// packed to the left.
						GridBagConstraints gbc_horizontalGlue1 = new GridBagConstraints();
						gbc_horizontalGlue1.weightx = 1.0;
						gbc_horizontalGlue1.gridx = gridx;
						gridx++;
						gbc_horizontalGlue1.gridy = 0;
						pnlBottomChecks.add(getHorizontalGlue1(), gbc_horizontalGlue1);
					}
		}
		return pnlBottomChecks;
	}

	/**
	 * The checks panel occupies row 0. For Excel with mapping, the generate-mode row and its
	 * explanation text are added in rows 1 and 2. OK and Cancel sit in columns 1 and 2 of row 2.
	 */
	private JPanel getPnlBottom()
	{
		if (pnlBottom == null)
		{
			pnlBottom = new JPanel();
			GridBagLayout gbl_buttonPane = new GridBagLayout();
			gbl_buttonPane.rowWeights = new double[]{0.0, 1.0};
			gbl_buttonPane.columnWeights = new double[]{1.0, 0.0};
			pnlBottom.setLayout(gbl_buttonPane);
			GridBagConstraints gbc_pnlBottomChecks = new GridBagConstraints();
			gbc_pnlBottomChecks.gridwidth = 3;
			gbc_pnlBottomChecks.fill = GridBagConstraints.HORIZONTAL;
			gbc_pnlBottomChecks.insets = new Insets(0, 5, 5, 5);
			gbc_pnlBottomChecks.gridx = 0;
			gbc_pnlBottomChecks.gridy = 0;
			pnlBottom.add(getPnlBottomChecks(), gbc_pnlBottomChecks);
			if (format == ExportFormat.EXCEL && isExportWithMapping())
			{
						GridBagConstraints gbc_pnlBottomUp = new GridBagConstraints();
						gbc_pnlBottomUp.fill = GridBagConstraints.BOTH;
						gbc_pnlBottomUp.gridwidth = 3;
						gbc_pnlBottomUp.gridx = 0;
						gbc_pnlBottomUp.gridy = 1;
				pnlBottom.add(getPnlBottomUp(), gbc_pnlBottomUp);

						GridBagConstraints gbc_lblModeExplanations = new GridBagConstraints();
						gbc_lblModeExplanations.insets = new Insets(0, 5, 5, 5);
						gbc_lblModeExplanations.fill = GridBagConstraints.BOTH;
						gbc_lblModeExplanations.gridx = 0;
						gbc_lblModeExplanations.gridy = 2;
				pnlBottom.add(getLblModeExplanations(), gbc_lblModeExplanations);
			}
			GridBagConstraints gbc_btnOK = new GridBagConstraints();
			gbc_btnOK.fill = GridBagConstraints.HORIZONTAL;
			gbc_btnOK.insets = new Insets(0, 0, 0, 5);
			gbc_btnOK.gridx = 1;
			gbc_btnOK.gridy = 2;
			pnlBottom.add(getBtnOK(), gbc_btnOK);
			GridBagConstraints gbc_btnCancel = new GridBagConstraints();
			gbc_btnCancel.fill = GridBagConstraints.HORIZONTAL;
			gbc_btnCancel.gridx = 2;
			gbc_btnCancel.gridy = 2;
			pnlBottom.add(getBtnCancel(), gbc_btnCancel);
		}
		return pnlBottom;
	}

	/**
	 * Climbs the parent chain recursively until it reaches a JOptionPane and returns it.
	 */
	final static JOptionPane getOptionPane(JComponent parent)
	{
		JOptionPane optionPane = null;
		if (!(parent instanceof JOptionPane))
		{
			optionPane = getOptionPane((JComponent) parent.getParent());
		}
		else
		{
			optionPane = (JOptionPane) parent;
		}
		return optionPane;
	}

	/**
	 * OK starts disabled and is enabled once preparation and table workers are done. A click first
	 * counts enabled warning rows and asks for confirmation when there are any, then runs
	 * doExport.
	 */
	private JButton getBtnOK()
	{
		if (btnOK == null)
		{
			btnOK = new JButton(Messages.getString("DlgRequestExportMethod.btnOK.text")); //$NON-NLS-1$
			btnOK.setMinimumSize(new java.awt.Dimension(100, 27));
			btnOK.setPreferredSize(new java.awt.Dimension(100, 27));
			btnOK.setEnabled(false);
			btnOK.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent arg0)
				{
							boolean bAcceptExport = true;
					int warningRows = getNumWarningRows();
					if (warningRows > 0 )
					{
							if (JOptionPane.showConfirmDialog(DlgRequestExportMethod.this, String.format(Messages.getString("DlgRequestExportMethod.askWarningRows"), warningRows), getTitle(), JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
								bAcceptExport = false;
							}
							if (bAcceptExport)
					{
						// When doExport returns false, the dialog is cleared while the explorer is
						// kept, and then disposed; a true result leaves the dialog open.
						if (!doExport(exportMenu.getXBRLInstance()))
						{
							clear(true);
							dispose();
						}
					}
				}
			});
		}
		return btnOK;
	}

	private boolean doExport(XBRLInstance instance)
	{
		// Dispatches on the format; the two inline XBRL formats share one exporter and differ only
		// in the namespace URI passed.
		if (format == ExportFormat.EXCEL)
			return ExportExcel.exportExcel(this, getInstanceDocumentPane(), instance, exportMenu, ie);
		else if (format == ExportFormat.HTML)
			return ExportHTML.exportHTML(this, getInstanceDocumentPane(), instance, exportMenu, ie);
		else if (format == ExportFormat.IXBRL10)
			return ExportIXBRL.exportIXBRL(this, getInstanceDocumentPane(), instance, exportMenu, ie, "http://www.xbrl.org/2008/inlineXBRL");
		else if (format == ExportFormat.IXBRL11)
			return ExportIXBRL.exportIXBRL(this, getInstanceDocumentPane(), instance, exportMenu, ie, "http://www.xbrl.org/2013/inlineXBRL");
		return false;
	}

	/**
	 * Cancel cancels all workers, discards the explorer and closes the dialog.
	 */
	private JButton getBtnCancel()
	{
		if (btnCancel == null)
		{
			btnCancel = new JButton(Messages.getString("DlgRequestExportMethod.btnCancel.text")); //$NON-NLS-1$
			btnCancel.setMinimumSize(new java.awt.Dimension(100, 27));
			btnCancel.setPreferredSize(new java.awt.Dimension(100, 27));
			btnCancel.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent arg0)
				{
					clear(false);
					dispose();
				}
			});
		}
		return btnCancel;
	}

	/**
	 * The initial state comes from the application property RoundNumericValuesOnExport, false by
	 * default, and every toggle writes that property back and saves it.
	 */
	private JCheckBox getCheckRoundNumeric()
	{
		if (chkRoundNumeric == null)
		{
			chkRoundNumeric = new JCheckBox(Messages.getString("DlgRequestExportMethod.chkRoundNumeric.text"));
			chkRoundNumeric.setHorizontalTextPosition(SwingConstants.LEADING);
			chkRoundNumeric.setToolTipText(TextTools.toHTMLTooltip(Messages.getString("DlgRequestExportMethod.chkRoundNumeric.toolTipText")));
			boolean bRoundNumeric = false;
			Object obj = AppContext.getApplication();
			if (obj instanceof HasProperties)
				bRoundNumeric = Boolean.parseBoolean(((HasProperties) obj).getProperties().getProperty("RoundNumericValuesOnExport", "false"));
			chkRoundNumeric.setSelected(bRoundNumeric);
			// The listener reuses the application object captured when the box was created.
			chkRoundNumeric.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					if (obj instanceof HasProperties)
					{
							HasProperties app = (HasProperties) obj;
						Properties r = app.getProperties();
						r.setProperty("RoundNumericValuesOnExport", Boolean.toString(chkRoundNumeric.isSelected()));
						app.saveProperties();
					}
				}
			});
		}
		return chkRoundNumeric;
	}

	private JPanel getPnlExportViews()
	{
		if (pnlExportViews == null)
		{
			pnlExportViews = new JPanel();
			pnlExportViews.setLayout(new BorderLayout(0, 0));
			pnlExportViews.add(getPnlTopExportViews(), BorderLayout.NORTH);
			pnlExportViews.add(getScrollPane(), BorderLayout.CENTER);
		}
		return pnlExportViews;
	}

	/**
	 * Shows a read-only, transparent text pane whose instruction text depends on the format.
	 */
	private JTextPane getLblInstructionsTopLeft()
	{
		if (lblInstructionsTopLeft == null)
		{
			lblInstructionsTopLeft = new JTextPane();
			lblInstructionsTopLeft.setBorder(null);
			lblInstructionsTopLeft.setEditable(false);
			lblInstructionsTopLeft.setOpaque(false);
			lblInstructionsTopLeft.setBackground(new Color(0, 0, 0, 0));
			if (format == ExportFormat.EXCEL)
				lblInstructionsTopLeft.setText(Messages.getString("DlgRequestExportMethod.lblNewLabelLeft.text.excel"));
			else if (format == ExportFormat.HTML)
				lblInstructionsTopLeft.setText(Messages.getString("DlgRequestExportMethod.lblNewLabelLeft.text.html"));
			else if (format == ExportFormat.IXBRL10 || format == ExportFormat.IXBRL11)
				lblInstructionsTopLeft.setText(Messages.getString("DlgRequestExportMethod.lblNewLabelLeft.text.ixbrl"));
		}
		return lblInstructionsTopLeft;
	}

	private JTextPane getLblInstructionsTopRight()
	{
		if (lblInstructionsTopRight == null)
		{
			lblInstructionsTopRight = new JTextPane();
			lblInstructionsTopRight.setBorder(null);
			lblInstructionsTopRight.setEditable(false);
			lblInstructionsTopRight.setOpaque(false);
			lblInstructionsTopRight.setBackground(new Color(0, 0, 0, 0));
			if (format == ExportFormat.EXCEL)
				lblInstructionsTopRight.setText(Messages.getString("DlgRequestExportMethod.lblNewLabelRight.text.excel"));
			else if (format == ExportFormat.HTML)
				lblInstructionsTopRight.setText(Messages.getString("DlgRequestExportMethod.lblNewLabelRight.text.html"));
			else if (format == ExportFormat.IXBRL10 || format == ExportFormat.IXBRL11)
				lblInstructionsTopRight.setText(Messages.getString("DlgRequestExportMethod.lblNewLabelRight.text.ixbrl"));
		}
		return lblInstructionsTopRight;
	}

	/**
	 * Lists every ExcelExportModeValueMode and starts disabled. Selecting a mode shows the
	 * explanation whose message key ends with the mode's name. Enabling, disabling or choosing a
	 * mode re-runs chk.checkEnable, which toggles the values and scale buttons.
	 */
	private JComboBox<ExcelExportModeValueMode> getCmbGenerateMode()
	{
		if (cmbGenerateMode == null)
		{
			cmbGenerateMode = new JComboBox<ExcelExportModeValueMode>(new DefaultComboBoxModel<ExcelExportModeValueMode>(ExcelExportModeValueMode.values()));
			cmbGenerateMode.setRenderer(new ListCellRendererSubMode());
			cmbGenerateMode.setEnabled(false);
			cmbGenerateMode.addItemListener(new ItemListener()
			{
				@Override
				public void itemStateChanged(ItemEvent e)
				{
					if (e.getStateChange() == ItemEvent.SELECTED)
					{
							getLblModeExplanations().setText(Messages.getString(
								"DlgRequestExportMethod.lblModeExplanations." + cmbGenerateMode.getSelectedItem().toString()));
					}
				}
			});
			cmbGenerateMode.addPropertyChangeListener("enabled", new PropertyChangeListener()
			{
				@Override
				public void propertyChange(PropertyChangeEvent arg0)
				{
							chk.checkEnable();
				}
			});
			cmbGenerateMode.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent arg0)
				{
							chk.checkEnable();
				}
			});
		}
		return cmbGenerateMode;
	}

	/**
	 * The explanation starts with the pure Excel text, matching the combo's first entry.
	 */
	private JTextPane getLblModeExplanations()
	{
		if (lblModeExplanations == null)
		{
			lblModeExplanations = new JTextPane();
			lblModeExplanations.setEditable(false);
			lblModeExplanations.setOpaque(false);
			lblModeExplanations.setBackground(new Color(0, 0, 0, 0));
			lblModeExplanations.setText(Messages.getString("DlgRequestExportMethod.lblModeExplanations.PUREEXCELEXPORT")); //$NON-NLS-1$
		}
		return lblModeExplanations;
	}

	/**
	 * Selection is switched off: the setters do nothing and the model always reports empty, so
	 * rows never highlight and prepareComponent's striping always applies.
	 */
	private DefaultListSelectionModel getDefaultListSelecionModel()
	{
		/*
		 * IMPORTANT: Uses this model to prevent selection
		 */
		return new DefaultListSelectionModel()
			{
			private static final long serialVersionUID = -3308127606190994683L;
			@Override
			public void setSelectionInterval(int index0, int index1)
			{
				}
			@Override
			public void addSelectionInterval(int index0, int index1)
			{
				}
			@Override
			public boolean isSelectionEmpty()
			{
				return true;
			}
			@Override
			public boolean isSelectedIndex(int index)
			{
				return false;
			}
			};
	}

	/**
	 * Shows items by their label from the labels provider and table layouts by their first label.
	 */
	private DefaultTableCellRenderer getTableNameCellRenderer()
	{
		return new DefaultTableCellRenderer()
			{
			private static final long serialVersionUID = 5483465850406039071L;
			@Override
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
					int row, int column)
			{
				if (value instanceof XMLElementDefinition)
					value = getInstanceDocumentPane().getDimensionsPaneDataProvider().getLabelsProvider().getLabel((XMLElementDefinition)value);
				else if (value instanceof XBRLTableLayout)
					value = LabelsProviderBasic.getLabels(((XBRLTableLayout)value).getStructuralTable().getTableDefinition()).iterator().next();
						Component retVal = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
				// The name stays enabled even when the table is disabled, so it remains readable.
				retVal.setEnabled(true);
						return retVal;
					}
				};
			}

	/**
	 * For cells that are not editable, for example in an unchecked row, a blank label with the
	 * same colours replaces the checkbox.
	 */
	private CheckBoxTableCellRenderer getCheckBoxTableCellRenderer()
	{
		return new CheckBoxTableCellRenderer()
			{
			private static final long serialVersionUID = -6848087545652839649L;
			private JLabel lbl = new JLabel();
				@Override
				public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
						int row, int column)
				{
				Component r = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
					if (!table.isCellEditable(row, column))
					{
						lbl.setOpaque(true);
						lbl.setBackground(r.getBackground());
						lbl.setForeground(r.getForeground());
						return lbl;
					}
					return r;
				}
			};
		}

	/**
	 * Creates the views table lazily: a JTable subclass with striping and column-specific
	 * tooltips, the export model, column widths, per-column renderers and editors, hidden columns
	 * that do not apply, hover-driven editing, no selection and a partial row sorter.
	 */
	public JTable getTable()
	{
		if (table == null)
		{
			// Greys out role text whenever the whole table is disabled.
			DefaultTableCellRenderer enabledRenderer = new DefaultTableCellRenderer()
			{
				private static final long serialVersionUID = -5082036485817362264L;
				@Override
				public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
						int row, int column)
				{
					Component retVal = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
					retVal.setEnabled(table.isEnabled());
					return retVal;
				}
			};
			table = new JTable()
			{
				private static final long serialVersionUID = 1614362700075669765L;

				@Override
				public Component prepareRenderer(TableCellRenderer renderer, int row, int column)
				{
					return prepareComponent(super.prepareRenderer(renderer, row, column), row);
				}

				@Override
				public Component prepareEditor(TableCellEditor editor, int row, int column)
				{
					return prepareComponent(super.prepareEditor(editor, row, column), row);
				}

				private Component prepareComponent(Component c, int row)
				{
					if (c == null)
						return null;
					// alternate row colors for unselected rows
					if (!isRowSelected(row))
						c.setBackground(row % 2 == 0 ? Color.WHITE : UIManager.getColor("Table.alternateRowColor"));
					// A cell looks enabled only when both the table and the component are enabled.
					c.setEnabled(DlgRequestExportMethod.this.table.isEnabled() && c.isEnabled());
					return c;
				}

				// Tooltips appear only for the role, table, customize and periods columns. Names
				// are shown for any row; customize and period tooltips are withheld for unchecked
				// rows, and the customize tooltip also waits until the row's warning flag exists.
				@Override
				public String getToolTipText(MouseEvent e)
				{
					Point p = e.getPoint();
					JTable tbl = DlgRequestExportMethod.this.table;
					int col = tbl.columnAtPoint(p);
					if (col == tbl.convertColumnIndexToView(TableCol.VIEW)
							|| col == tbl.convertColumnIndexToView(TableCol.PERSONALIZE)
							|| col == tbl.convertColumnIndexToView(TableCol.TABLE)
							|| col == tbl.convertColumnIndexToView(TableCol.PERIODS))
					{
						int row = tbl.rowAtPoint(p);
						Object value = tbl.getValueAt(row, col);
						if (value instanceof XBRLRoleTypeWrapper)
							return prepareToolTipText((XBRLRoleTypeWrapper)value);
						if (value instanceof XBRLTableLayout)
							return prepareToolTipText((XBRLTableLayout)value);
						if (value instanceof XMLElementDefinition)
							return prepareToolTipText((XMLElementDefinition)value);
						if (value instanceof VoidPrimaryItemForTable)
							return prepareToolTipText((VoidPrimaryItemForTable)value);
						Object objSelected = tbl.getValueAt(row, tbl.convertColumnIndexToView(TableCol.ENABLED));
						if (objSelected instanceof Boolean && !(Boolean)objSelected)
							return null;
						if (value instanceof RoleRepresentationParameters && getWarningRowCache(tbl.convertRowIndexToModel(row)) != null)
							return prepareToolTipText((RoleRepresentationParameters)value);
						if (value instanceof Set<?>)
						{
							RoleRepresentationParameters rrp = (RoleRepresentationParameters)tbl.getValueAt(row, tbl.convertColumnIndexToView(TableCol.PERSONALIZE));
							return prepareToolTipText((Set<?>)value, rrp);
						}
					}
					return null;
				}
			};
			// Registration is needed for the overridden getToolTipText to be asked; clear()
			// unregisters the table.
			ToolTipManager.sharedInstance().registerComponent(table);
			table.setModel(new TaxonomyRolesAvailableToExportModel());
			table.setOpaque(false);
			// The table starts disabled; updateComponents enables it once multiple views are
			// ready.
			table.setEnabled(false);
			table.getColumnModel().getColumn(TableCol.ENABLED).setMinWidth(32);
			table.getColumnModel().getColumn(TableCol.ENABLED).setPreferredWidth(86);
			table.getColumnModel().getColumn(TableCol.SHEETNAME).setMinWidth(38);
			table.getColumnModel().getColumn(TableCol.SHEETNAME).setPreferredWidth(91);
			table.getColumnModel().getColumn(TableCol.VIEW).setMinWidth(70);
			table.getColumnModel().getColumn(TableCol.VIEW).setPreferredWidth(230);
			table.getColumnModel().getColumn(TableCol.TABLE).setMinWidth(70);
			table.getColumnModel().getColumn(TableCol.TABLE).setPreferredWidth(230);
			table.getColumnModel().getColumn(TableCol.PERSONALIZE).setMinWidth(51);
			table.getColumnModel().getColumn(TableCol.PERSONALIZE).setPreferredWidth(91);
			table.getColumnModel().getColumn(TableCol.PERIODS).setMinWidth(51);
			table.getColumnModel().getColumn(TableCol.PERIODS).setPreferredWidth(91);
			table.getColumnModel().getColumn(TableCol.FILL0S).setMinWidth(32);
			table.getColumnModel().getColumn(TableCol.FILL0S).setPreferredWidth(91);
			// The transfer column exists in the model only with mapping, so its column-model entry
			// is configured only then.
			if (isExportWithMapping())
			{
				table.getColumnModel().getColumn(TableCol.TRANSFER0S).setMinWidth(32);
				table.getColumnModel().getColumn(TableCol.TRANSFER0S).setPreferredWidth(91);
			}
			table.getColumnModel().getColumn(TableCol.ENABLED).setCellRenderer(new CheckBoxTableCellRenderer());
			table.getColumnModel().getColumn(TableCol.ENABLED).setCellEditor(new CheckBoxTableCellEditor());
			// The header of the include column uses a select-all renderer bound to that column.
			table.getColumnModel().getColumn(TableCol.ENABLED).setHeaderRenderer(new SelectAllHeaderRenderer(table, TableCol.ENABLED, null));
			table.getColumnModel().getColumn(TableCol.SHEETNAME).setCellRenderer(new SheetNameTableCellEditorRenderer(false));
			table.getColumnModel().getColumn(TableCol.SHEETNAME).setCellEditor(new SheetNameTableCellEditorRenderer(true));
			table.getColumnModel().getColumn(TableCol.VIEW).setCellRenderer(enabledRenderer);
			table.getColumnModel().getColumn(TableCol.TABLE).setCellRenderer(getTableNameCellRenderer());
			table.getColumnModel().getColumn(TableCol.PERSONALIZE).setCellRenderer(new PersonalizeButtonCellRenderer());
			table.getColumnModel().getColumn(TableCol.PERSONALIZE).setCellEditor(new PersonalizeButtonCellEditor(getActionListenerWithValue()));
			table.getColumnModel().getColumn(TableCol.PERIODS).setCellRenderer(new PeriodButtonCellRenderer());
			table.getColumnModel().getColumn(TableCol.PERIODS).setCellEditor(new PeriodButtonCellEditor());
			table.getColumnModel().getColumn(TableCol.FILL0S).setCellRenderer(getCheckBoxTableCellRenderer());
			table.getColumnModel().getColumn(TableCol.FILL0S).setCellEditor(new CheckBoxTableCellEditor());
			if (isExportWithMapping())
			{
				if (format == ExportFormat.EXCEL)
				{
					table.getColumnModel().getColumn(TableCol.TRANSFER0S).setCellRenderer(getCheckBoxTableCellRenderer());
					table.getColumnModel().getColumn(TableCol.TRANSFER0S).setCellEditor(new CheckBoxTableCellEditor());
				}
				else
				{
					// Outside Excel the transfer column is kept in the model but collapsed to zero
					// width.
					table.getColumnModel().getColumn(TableCol.TRANSFER0S).setMinWidth(0);
					table.getColumnModel().getColumn(TableCol.TRANSFER0S).setMaxWidth(0);
					table.getColumnModel().getColumn(TableCol.TRANSFER0S).setPreferredWidth(0);
				}
			}
			// Sheet names matter only for Excel, so other formats collapse that column too.
			if (format != ExportFormat.EXCEL)
			{
				table.getColumnModel().getColumn(TableCol.SHEETNAME).setMinWidth(0);
				table.getColumnModel().getColumn(TableCol.SHEETNAME).setMaxWidth(0);
				table.getColumnModel().getColumn(TableCol.SHEETNAME).setPreferredWidth(0);
			}
			// Enabling or disabling the table repaints every cell, since renderers read
			// table.isEnabled().
			table.addPropertyChangeListener("enabled", new PropertyChangeListener()
			{
				@Override
				public void propertyChange(PropertyChangeEvent arg0)
				{
					((TaxonomyRolesAvailableToExportModel)table.getModel()).fireTableDataChanged();
				}
			});
			// Button cells only react while they are editors, so hovering or clicking moves
			// editing to the cell under the mouse.
			MouseAdapter editorSwitcher = new MouseAdapter()
			{
				@Override
				public void mouseMoved(MouseEvent e)
				{
					possiblySwitchEditors(e);
				}

				@Override
				public void mouseEntered(MouseEvent e)
				{
					possiblySwitchEditors(e);
				}

				@Override
				public void mouseExited(MouseEvent e)
				{
					possiblySwitchEditors(e);
				}

				@Override
				public void mouseClicked(MouseEvent e)
				{
					possiblySwitchEditors(e);
				}

				// start editing the cell under the mouse so that its buttons react at once
				private void possiblySwitchEditors(MouseEvent e)
				{
					Point p = e.getPoint();
					if (p != null)
					{
						int row = table.rowAtPoint(p);
						int col = table.columnAtPoint(p);
						int editingRow = table.getEditingRow();
						int editingCol = table.getEditingColumn();
						// A different cell under the mouse ends the current edit, and a stop that
						// fails is cancelled. A sheet-name edit in progress blocks this through
						// tableIsBlockUntilEditingEnds.
						if ((row != editingRow || col != editingCol) && table.isEditing() && !tableIsBlockUntilEditingEnds)
						{
							TableCellEditor editor = table.getCellEditor();
							if (!editor.stopCellEditing())
								editor.cancelCellEditing();
						}
						// Editing starts only when the point is on a row and the model allows the
						// cell.
						if (!table.isEditing() && row != -1 && table.isCellEditable(row, col))
							table.editCellAt(row, col, e);
					}
				}
			};
			table.addMouseListener(editorSwitcher);
			table.addMouseMotionListener(editorSwitcher);
			table.setSelectionModel(getDefaultListSelecionModel());
			table.setSurrendersFocusOnKeystroke(true);
			// Makes Swing end the edit when the table loses focus, so typed sheet names are not
			// left pending.
			table.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
			// Include, customize and periods cannot be sorted. Sorting any other column makes view
			// rows differ from model rows, which is why the code converts indices everywhere.
			TableRowSorter<TableModel> sorter = new TableRowSorter<TableModel>(table.getModel())
			{
				@Override
				public boolean isSortable(int column)
				{
					return column == TableCol.SHEETNAME || column == TableCol.VIEW || column == TableCol.TABLE
							|| column == TableCol.FILL0S || column == TableCol.TRANSFER0S;
				}
			};
			table.setRowSorter(sorter);
		}
		return table;
	}

	/**
	 * Table workers still running. Their count gates OK and the on-demand warning computation, and
	 * the set is guarded by lckActiveCTCWorwers.
	 */
	private transient Set<ComputeTableCombinationsWorker> activeCTCWorkers = new HashSet<ComputeTableCombinationsWorker>();
	private transient Object lckActiveCTCWorwers = new Object();

	/**
	 * Background job for one table-layout row. It lays the table out if needed, counts excluded z
	 * levels and missing period combinations, and returns isTableWarning. done() caches the result
	 * for the row, and the state listener then refreshes the OK button.
	 */
	private class ComputeTableCombinationsWorker extends SwingWorker<Boolean, Void>
	{
		private XBRLTableLayout tablelayout;
		private int row;
		private RoleAndMode ram;

		ComputeTableCombinationsWorker(int row, XBRLTableLayout tablelayout, RoleAndMode ram)
		{
			this.row = row;
			this.tablelayout = tablelayout;
			this.ram = ram;
			// On the DONE state, updateAllDone reads how many workers remain in activeCTCWorkers,
			// from which done() removes this one.
			this.addPropertyChangeListener(new PropertyChangeListener()
			{
				@Override
				public void propertyChange(PropertyChangeEvent evt)
				{
					if ("state".equals(evt.getPropertyName()))
					{
						if (evt.getNewValue() == SwingWorker.StateValue.DONE)
							updateAllDone();
					}
				}
			});
		}

		/**
		 * With no workers left, OK is re-enabled with its normal text; otherwise its text shows
		 * the pending count after a space. Its colour follows getAnyWarningRow.
		 */
		private void updateAllDone()
		{
					int countActiveWorkers = getCountActiveWorkers();
					if (countActiveWorkers == 0)
					{
						getBtnOK().setText(Messages.getString("DlgRequestExportMethod.btnOK.text")); //$NON-NLS-1$
						getBtnOK().setEnabled(true);
					}
					else
						getBtnOK().setText(Messages.getString("DlgRequestExportMethod.btnOK.text.pending") + " " + countActiveWorkers); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			if (DlgRequestExportMethod.this.getAnyWarningRow())
				DlgRequestExportMethod.this.getBtnOK().setForeground(Color.RED);
			else
				DlgRequestExportMethod.this.getBtnOK().setForeground(UIManager.getColor("Button.foreground"));
				}

		/**
		 * Lays the table out and counts its combinations. The DTS's under-evaluation instance is
		 * switched to the current instance for the duration and restored in finally. Any exception
		 * is logged, and the warning is still computed from whatever counts the layout holds.
		 */
		@Override
		protected Boolean doInBackground() throws Exception
		{
			try
			{
				XBRLInstance currentInstance = getInstanceDocumentPane().getInstancePaneDataProvider().getXBRLInstance();
				DTSContainer dts = getInstanceDocumentPane().getInstancePaneDataProvider().getDTS();
				XBRLInstance inst = dts.setUnderEvaluationInstance(currentInstance);
				try
				{
					// Layout runs only for a table that has no columns, rows or z levels yet, so a
					// table already laid out is not laid out again.
					if (tablelayout.getColumnCount() == 0 && tablelayout.getRowCount() == 0 && tablelayout.getZLevels() == 0)
					{
						EditorSource es = getInstanceDocumentPane().getInstancePaneDataProvider().getEditorSource();
						tablelayout.layout(currentInstance == null? null : currentInstance.getInstanceRootNode(), es, null);
					}
							String itemName = DlgRequestExportMethod.convertObjectToString(tablelayout);
					// ram.mode is passed as the item kind; for table roles it is 4, the same value
					// convertObjectToInt gives for layouts.
					updateZNumExcluded(tablelayout, ram.role.getRole(), ram.mode, itemName);
						updateTableLayoutNumMissingCombinations(tablelayout, ram.role.getRole(), ram.mode, itemName);
				}
				finally
				{
						dts.setUnderEvaluationInstance(inst);
				}
			}
			catch (Exception e)
			{
				log.error(e);
			}
			return isTableWarning(tablelayout);
		}

		/**
		 * Counts missing period combinations when the layout reports the period aspect as missing.
		 * Non-abstract concepts decide whether instants and/or durations apply, candidate periods
		 * come from the facts selector and the editor source, and only periods of an applicable
		 * type are kept. When the aspect is not missing, both stored counts become 0.
		 */
		private void updateTableLayoutNumMissingCombinations(XBRLTableLayout tablelayout, XBRLRoleType role, int itemKind, String itemName)
		{
					int numMissingCombinations = 0;
					int numExcludedMissingCombinations = 0;
					// aspect 16: period
					if ( (tablelayout.getMissingAspects() & 16) == 16)
					{
						DTSContainer dts = dp.getDTS();
						// These sets are ordered by ColumnPeriod.COLUMN_PERIOD_END_COMPARATOR, so
						// periods that the comparator treats as equal count once.
						TreeSet<ColumnPeriod> instantCols = new TreeSet<ColumnPeriod>(ColumnPeriod.COLUMN_PERIOD_END_COMPARATOR);
						TreeSet<ColumnPeriod> durationCols = new TreeSet<ColumnPeriod>(ColumnPeriod.COLUMN_PERIOD_END_COMPARATOR);
				boolean bInstants = false;
				boolean bDurations = false;
				for (QName cQName: tablelayout.getConcepts())
				{
						XMLElementDefinition eldef = dts.getConcept(cQName);
					if (eldef instanceof XBRLItem && !eldef.isAbstract())
						{
						XBRLItem item = (XBRLItem)eldef;
							bInstants |= (item.getPeriodType() == XBRLItem.PeriodType.INSTANT);
							bDurations |= (item.getPeriodType() == XBRLItem.PeriodType.DURATION);
						}
				}
				// The linked set keeps distinct period values in order; the editor source then
				// adds its own values for the same aspect.
				LinkedHashSet<Object> periods = new LinkedHashSet<>();
				periods.addAll(tablelayout.getFactsSelector().getAspectDistinctValues(16, null));
				{
					EditorSource es = ((InstancePaneDataProvider)dp).getEditorSource();
					es.processAspect(16, null, periods, null);
				}
						LinkedHashSet<XBRLPeriod> validPeriods = new LinkedHashSet<XBRLPeriod>();
				for (Object obj: periods)
					if (obj instanceof XBRLPeriod)
					{
								if (bInstants && ((XBRLPeriod)obj).isInstant() || bDurations && ((XBRLPeriod)obj).isDuration())
							validPeriods.add((XBRLPeriod)obj);
					}
				for (XBRLPeriod p: validPeriods)
				{
					if (p.isInstant())
								instantCols.add(new ColumnPeriod(null, p));
					if (p.isDuration())
								durationCols.add(new ColumnPeriod(null, p));
						}
						int numMissingCombinations1 = 0;
						int numExcludedMissingCombinations1 = 0;
					// Every combination adds to the total, and excluded ones also add to the
					// excluded count. For example, 2 durations and 3 instants give 6 pairs; if vcf
					// excludes 2, the totals are 6 and 2, and isTableWarning uses 4.
					if (bInstants && bDurations)
					{
							for (ColumnPeriod d: durationCols)
						{
							for (ColumnPeriod i: instantCols)
							{
								if (vcf.isExcludedPeriod(i, d, role, itemKind, itemName))
										numExcludedMissingCombinations1++;
										numMissingCombinations1++;
									}
								}
							}
							if (bInstants && !bDurations)
							{
							for (ColumnPeriod i: instantCols)
							{
									if (vcf.isExcludedPeriod(i, null, role, itemKind, itemName))
										numExcludedMissingCombinations1++;
										numMissingCombinations1++;
									}
								}
					if (bDurations && !bInstants)
							{
						for (ColumnPeriod d: durationCols)
								{
									if (vcf.isExcludedPeriod(null, d, role, itemKind, itemName))
										numExcludedMissingCombinations1++;
										numMissingCombinations1++;
									}
								}

						numMissingCombinations += numMissingCombinations1;
						numExcludedMissingCombinations += numExcludedMissingCombinations1;
					}
					// These totals feed isTableWarning and the customize tooltip.
					tablelayout.setTotZMissingCombinations(numMissingCombinations);
					tablelayout.setNumZMissingCombinationsExcluded(numExcludedMissingCombinations);
		}

		@Override
		protected void done()
		{
			try
			{
				synchronized (lckActiveCTCWorwers)
				{
					// The worker leaves the active set first, so later counts no longer include
					// it.
					activeCTCWorkers.remove(this);
				}
				if (!isCancelled())
				{
					// Cancelled workers store nothing; otherwise get() supplies the doInBackground
					// result, and the row's customize cell is repainted to show it.
					setWarningRowCache(row, get());
					TableModel tm = getTable().getModel();
					int rows = tm.getRowCount();
					if (rows > 0 && rows >= row)
							((TaxonomyRolesAvailableToExportModel)tm).fireTableCellUpdated(row, TableCol.PERSONALIZE);
						}
			}
			catch (InterruptedException | ExecutionException | CancellationException e)
			{
				log.error(e);
			}
		}
	};

	/**
	 * Carries one row from the preparation worker to process() on the event thread: default
	 * selection, 1-based row number, the view's parameters, its root object (item, void primary
	 * item or table layout) and its role wrapper.
	 */
	private static class RowInfo
	{
		private boolean bDefaultSelected;
		private RoleRepresentationParameters rrp;
		private XBRLRoleTypeWrapper rtw;
		private int number;
		private Object fragment;

		public RowInfo(boolean defaultSelected, int number, RoleRepresentationParameters rrp, Object fragment, XBRLRoleTypeWrapper rtw)
		{
			this.bDefaultSelected = defaultSelected;
			this.rrp = rrp;
			this.rtw = rtw;
			this.number = number;
			this.fragment = fragment;
		}

		public RoleRepresentationParameters getRoleRepresentationParameters()
		{
			return rrp;
		}

		public XBRLRoleTypeWrapper getRtw()
		{
			return rtw;
		}

		public int getNumber()
		{
			return number;
		}

		public Object getFragment()
		{
			return fragment;
		}

		public boolean isDefaultSelected()
		{
			return bDefaultSelected;
		}
	};

	/**
	 * Builds the rows for multiple views in the background: creates the explorer, collects the
	 * roles for the checked view kinds, and for each role publishes a row per primary item or
	 * structural table while updating the progress bar. process() appends the rows and done()
	 * restores the controls.
	 */
	private class PrepareMultipleViewsWorker extends SwingWorker<Void, RowInfo>
	{
		@Override
		protected Void doInBackground() throws Exception
		{
			ie = new DimensionalInstanceExplorer(getInstanceDocumentPane().getInstancePaneDataProvider(), getInstanceDocumentPane().getInstancePaneDataProvider(), localHasAccessSelectedPrimaryItem, localHasAccessSelectedRole, getInstanceDocumentPane().getDefaultUnitProvider());
			XBRLArcroleType at;
			try
			{
				ie.setXDTProcessors(getInstanceDocumentPane().getDimensionsPaneDataProvider().getXDTProc(), getInstanceDocumentPane().getDimensionsPaneDataProvider().getXDTInfoset());
				ie.setTypedDimensionsDomainController(getInstanceDocumentPane().getInstancePaneDataProvider().getTypedDimensionsController());
				// Arcrole against which each tree walker's arcrole is compared when looking for
				// primary items.
				at = getInstanceDocumentPane().getDimensionsPaneDataProvider().getXDTProc().getArcroleTypeAll();
			}
			catch (LicenseVerificationException e1)
			{
				log.error(e1);
				// A license failure ends the worker with an exception; done() still runs and
				// restores the controls.
				throw new RuntimeException(e1);
			}
			// Progress reaches 5 after setup and 10 after the instance is loaded, and the
			// remaining 90 is split evenly over the roles. For example, 18 roles advance the bar
			// by 5 each.
			bar.setValue(5);
			// Registered so that explorer events raised by ie.update() in addRow reach
			// instanceEvent; finally removes the registration.
			InstanceExplorerAbstract.addInstanceExplorerListener(DlgRequestExportMethod.this);
			try
			{
				ie.setInstance(getInstanceDocumentPane().getInstancePaneDataProvider().getXBRLInstance());
				bar.setValue(10);
						sheetNames.clear();
				// Ordered by mode, then by role, so all dimensional roles (mode 2) come before
				// table roles (mode 4); entries that compare equal collapse.
				TreeSet<RoleAndMode> tree = new TreeSet<RoleAndMode>();
				if (getCheckDimensions().isSelected())
				{
					for (XBRLRoleType rt: getInstanceDocumentPane().getRolesForView(2))
						tree.add(new RoleAndMode(new XBRLRoleTypeWrapper(rt, 256, getInstanceDocumentPane().getInstancePaneDataProvider()), 2));
				}
				if (getCheckTable().isSelected())
				{
					for (XBRLRoleType rt: getInstanceDocumentPane().getRolesForView(4))
						tree.add(new RoleAndMode(new XBRLRoleTypeWrapper(rt, 256, getInstanceDocumentPane().getInstancePaneDataProvider()), 4));
							}
				float incrValue = (100.f - bar.getValue())/tree.size();
				float thresholdValue = 0.f;
				if (bar != null)
					thresholdValue = bar.getValue();
				// Numbering starts at 1 and advances on every addRow call, including calls that
				// produce no row.
				int rowNum = 1;
				for (RoleAndMode ram: tree)
				{
					// Cancellation is checked once per role.
					if (isCancelled())
						return null;
						// The selected role is set before the role's rows are built, so the
						// explorer and the row parameters see it.
						localHasAccessSelectedRole.setSelectedRole(ram.getRole());
					if (ram.mode == 2)
					{
							String filter = ram.getRole().getRoleAndArcroleURI();
							if (bar != null && bar.isVisible())
								bar.setMessage(Messages.getString("DlgRequestExportMethod.ProcesingRole") + ": " + ram.toString(), filter);
							DTSContainer dts1 = ram.getRole().getContainer();
							// Finds the definition-linkbase trees of this role.
							List<XBRLTreeRoot> roots = new DTSExplorer(dts1).getRoots(filter, DefinitionLinkbase.lbType);
							boolean bAdded = false;
							for (XBRLTreeRoot root: roots)
							{
								Iterator<XBRLTreeWalker> iter = root.getWalkers();
								while (iter.hasNext())
								{
									XBRLTreeWalker walker = iter.next();
									if (walker.getArcrole().equals(at))
									{
										XMLFragment fragment = root.getNode();
										if (fragment instanceof XBRLItem)
										{	
											// Each root item with a walker whose arcrole matches
											// the all arcrole becomes a default-selected row, with
											// that item marked as the selected primary item.
											localHasAccessSelectedPrimaryItem.setSelectedPrimary((XBRLItem)fragment);
											addRow(true, rowNum, fragment, ram);
											rowNum++;
											bAdded = true;
									}
								}
							}
							}
							// A void-primary row is always added after the items; it is selected
							// by default only when the role produced no item row.
							localHasAccessSelectedPrimaryItem.setSelectedPrimary(null);
							addRow(!bAdded, rowNum, VoidPrimaryItemForTable.SINGLETON, ram);
							rowNum++;
						}
						else
						{
							XBRLRoleType role = ram.getRole();
							DTSContainer dts1 = role.getContainer();
							// A container without the table processor contributes no rows for this
							// role.
							XBRLTableProcessor proc = (XBRLTableProcessor)dts1.getProcessor("XBRLTable"); //$NON-NLS-1$
							if (proc != null)
							{
								String filter = ram.getRole().getRoleAndArcroleURI();
								if (bar != null && bar.isVisible())
									bar.setMessage(Messages.getString("DlgRequestExportMethod.ProcesingRole") + ": " + ram.toString(), filter);
								EBAProcessor ebaProc = (EBAProcessor)dts1.getProcessor("EBA");
								for (Object objTable: GeneralIterable.asIterator(proc.getTables(role)))
								{
									// Tables are selected by default unless an EBA processor is
									// present and reports the table as not selected.
									boolean bAdded = true;
									XBRLTable table = (XBRLTable)objTable;
								if (ebaProc != null)
									bAdded = ebaProc.isTableSelected(table);
								try
								{
									// A table whose set fails with these exceptions is skipped,
									// keeping any rows it already added.
									for (Iterator<XBRLStructuralTable> iter1 = table.getTableSet().iterator(); iter1.hasNext();)
									{
										XBRLStructuralTable st = iter1.next();
										localHasAccessSelectedPrimaryItem.setSelectedPrimary(null);
										addRow(bAdded, rowNum, st.getLayoutTable(), ram);
											rowNum++;
										}
								}
								catch (XFException | XTValidationException e)
								{
								}
								}
							}
					}
					// The bar advances only while it is visible.
					if (bar != null && bar.isVisible())
					{
							thresholdValue += incrValue;
							bar.setValue(thresholdValue);
					}
				}
			}
			finally
			{
				InstanceExplorerAbstract.removeInstanceExplorerListener(DlgRequestExportMethod.this);
			}
			return null;
		}

		/**
		 * Number of addRow calls that produced no row; subtracting it maps rowNum to the model
		 * index.
		 */
		private int skippedRows = 0;

		/**
		 * Table layouts get parameters without a resolver, start a combination worker and are
		 * published. Other roots get parameters tied to the dimensions view panel; ie.update()
		 * then fires the events that fill them through instanceEvent.
		 */
		private void addRow(boolean defaultSelected, int rowNum, Object fragment, RoleAndMode ram)
		{
			// For example, rowNum 5 after one skipped call maps to model row 5 - 1 - 1 = 3.
			final int modelRow = rowNum - 1 - skippedRows;
				if (fragment instanceof XBRLTableLayout)
				{
					RoleRepresentationParameters rrp1 = new RoleRepresentationParameters(ram.role, fragment, null, localHasAccessSelectedPrimaryItem);
					// The worker keys its result by the model row, which assumes rows are appended to
					// the model in the same order they are numbered here.
					ComputeTableCombinationsWorker worker = new ComputeTableCombinationsWorker(modelRow, (XBRLTableLayout) fragment, ram);
					// The worker joins the active set before execute, so the count includes it
					// before it can finish.
					synchronized (lckActiveCTCWorwers)
					{
						activeCTCWorkers.add(worker);
					}					worker.execute();
					publish(new RowInfo(defaultSelected, rowNum, rrp1, fragment, ram.role));
				}
				else
				{
					// Filling this field opens the window in which instanceEvent adds dimensions
					// and members; ie.update() then replays the instance into it.
					currentRoleRepresentationParameters = new RoleRepresentationParameters(ram.role, fragment, (HasPreferredModeAndDimensionAxisResolver)getInstanceDocumentPane().getViewModePanel(2), localHasAccessSelectedPrimaryItem);
					ie.update();
					// A fragment that gives no dimension on any axis produces no row, although the
					// caller still advances rowNum; the later rows' model index skips it.
					if (currentRoleRepresentationParameters.getX().isEmpty() && currentRoleRepresentationParameters.getY().isEmpty() && currentRoleRepresentationParameters.getZ().isEmpty())
					{
						currentRoleRepresentationParameters = null;
						skippedRows++;
						return;
					}
					// Non-table rows never warn, so their flag is cached as false and their
					// customize button is active at once.
					setWarningRowCache(modelRow, false);
					publish(new RowInfo(defaultSelected, rowNum, currentRoleRepresentationParameters, fragment, ram.role));
					currentRoleRepresentationParameters.fixupPositions();
					// The field is nulled again so that later explorer events cannot alter the
					// published row.
					currentRoleRepresentationParameters = null;
					}
		}

		/**
		 * Runs on the event thread. Each row looks up its stored preferences by role URI and item
		 * name, passing the default selection, row number and used sheet names, then appends 8
		 * cells with mapping or 7 without.
		 */
		@Override
		protected void process(List<RowInfo> result)
		{
			// Chunks that arrive after a cancel are dropped, so a cleared table is not refilled.
			if (isCancelled())
				return;
						TaxonomyRolesAvailableToExportModel tablemodel = (TaxonomyRolesAvailableToExportModel)getTable().getModel();
			for (RowInfo ri : result)
			{
					XBRLRoleTypeWrapper rtw = ri.getRtw();
						XBRLRoleType role = rtw.getRole();
				String filter = role.getRoleAndArcroleURI();
						String itemName = DlgRequestExportMethod.convertObjectToString(ri.getFragment());
					int itemKind = DlgRequestExportMethod.convertObjectToInt(ri.getFragment());

				RoleRepresentationParameters rrp = ri.getRoleRepresentationParameters();
				int rowNum = ri.getNumber();
						ClsUserPreferences userPrefs = ExportExcelDatabase.getInstance().getUserPreferences(filter, itemName, ri.isDefaultSelected(), rowNum, sheetNames);

						if (isExportWithMapping())
						{
							tablemodel.addRow(new Object[]{
							userPrefs.bExportRole,
						userPrefs.sheetName, rtw, ri.getFragment(), rrp,
								getExcludedPeriods(role, itemKind, itemName, rrp),
						userPrefs.bFillWithZeros,
						userPrefs.bZerosTransfer
					});
						}
						else
						{
							tablemodel.addRow(new Object[]{
							userPrefs.bExportRole,
						userPrefs.sheetName, rtw, ri.getFragment(), rrp,
								getExcludedPeriods(role, itemKind, itemName, rrp),
						userPrefs.bFillWithZeros
					});
				}
			}
		}

		/**
		 * Re-enables Cancel and both radios, removes the progress bar and recomputes the controls
		 * with nothing running.
		 */
		@Override
		protected void done()
		{
			getBtnCancel().setEnabled(true);
			getRdbtnExportCurrentView().setEnabled(true);
			getRdbtnExportMultipleViews().setEnabled(true);
			if (bar != null)
			{
				bar.setVisible(false);
				bar = null;
			}
			updateComponents(false);
		}
	};

	/**
	 * Lists the combinations not excluded, using the same instant/duration choice as
	 * getNumPeriods: only instants give (null, instant), only durations give (duration, null).
	 * Otherwise, including when neither flag is set, every duration is paired with every instant.
	 * For example, 2 durations × 3 instants with 1 excluded give 5.
	 */
	private Set<PeriodCombination> getSelectedPeriodsFromExcluded(Set<?> excluded, RoleRepresentationParameters rrp)
	{
		Set<PeriodCombination> lShow = new LinkedHashSet<PeriodCombination>();
				int instantAxis = rrp.getInstantAxis();
				int durationAxis = rrp.getDurationAxis();
				boolean useInstants, useDurations;
				useInstants = useDurations = false;
				if (instantAxis == 1 && durationAxis != 1)
					useInstants = true;
				else if (durationAxis == 1 && instantAxis != 1)
					useDurations = true;
				else if (instantAxis == durationAxis)
				{
					useInstants = rrp.isInstant();
					useDurations = rrp.isDuration();
				}
				else if (rrp.isDuration())
					useDurations = true;
				else
					useInstants = true;
				if (useInstants && !useDurations)
					for (ColumnPeriod ci: rrp.instantPeriods())
					{
						PeriodCombination pc = new PeriodCombination(null, ci);
						if (!excluded.contains(pc))
							lShow.add(pc);
					}
		else if (useDurations && !useInstants)
					for (ColumnPeriod cd: rrp.durationPeriods())
					{
						PeriodCombination pc = new PeriodCombination(cd, null);
						if (!excluded.contains(pc))
							lShow.add(pc);
					}
				else
		{
							// Unlike getNumPeriods, this cross product does not check whether the
							// duration contains the instant.
							for (ColumnPeriod cd: rrp.durationPeriods())
				for (ColumnPeriod ci: rrp.instantPeriods())
				{
						PeriodCombination pc = new PeriodCombination(cd, ci);
								if (!excluded.contains(pc))
										lShow.add(pc);
								}
							}
		return lShow;
	}

	/**
	 * Builds the periods tooltip: the button text in bold, then one line per selected combination
	 * as duration, arrow, instant. Table layouts and rows without parameters have no period
	 * tooltip.
	 */
	private String prepareToolTipText(Set<?> excluded, RoleRepresentationParameters rrp)
	{
		if (rrp == null)
			return null;
		if (rrp.getRoot() instanceof XBRLTableLayout)
			return null;
			StringBuilder retVal = new StringBuilder();
		retVal.append("<html><body><p><b>");
		retVal.append(getPeriodButtonText(excluded, rrp));
		retVal.append("</b>");
		Set<PeriodCombination> selectedCombos = getSelectedPeriodsFromExcluded(excluded, rrp);
		for (PeriodCombination pc: selectedCombos)
		{
			ColumnPeriod cd = pc.getDurationPart();
			ColumnPeriod ci = pc.getInstantPart();
			retVal.append("<br/>");
			if (cd != null)
				retVal.append(cd.getStringColumnPeriod());
			if (ci != null)
			{
				if (cd != null)
					retVal.append(" &rarr; ");
				retVal.append(ci.getStringColumnPeriod());
			}
		}
		retVal.append("</p></body></html>");
		return retVal.toString();
	}

	private String prepareToolTipText(XBRLRoleTypeWrapper rtw)
	{
		return rtw.getRepresentativeText();
	}

	private String prepareToolTipText(XBRLTableLayout xbrlLayoutTable)
	{
		return (String)LabelsProviderBasic.getLabels(xbrlLayoutTable.getStructuralTable().getTableDefinition()).iterator().next();
	}
	
	private String prepareToolTipText(VoidPrimaryItemForTable voidpi)
	{
		return voidpi.toString();
	}

	private String prepareToolTipText(XMLElementDefinition xmled)
	{
		return getInstanceDocumentPane().getDimensionsPaneDataProvider().getLabelsProvider().getLabel(xmled);
	}

	/**
	 * Builds the customize tooltip. Table layouts show the Z total, the excluded count, X columns,
	 * Y rows and a size warning. Other views list their Z dimensions with selected members, their
	 * X dimensions comma-separated and their Y dimensions one per line.
	 */
	private String prepareToolTipText(RoleRepresentationParameters rrp)
	{
		StringBuilder retVal = new StringBuilder();
		Object node = rrp.getRoot();
		if (node instanceof XBRLTableLayout)
		{
			XBRLTableLayout tlayout = (XBRLTableLayout)node;
			int cols = tlayout.getColumnCount();
			int rows = tlayout.getRowCount();
					int z = tlayout.getZLevels();
					int numZExcluded = tlayout.getNumZExcluded();
					int totZMissingCombinations = tlayout.getTotZMissingCombinations();
					int numZMissingCombinationsExcluded = tlayout.getNumZMissingCombinationsExcluded();
					// Z total = z × missing combinations, and excluded = total − remaining. For
					// example, z=4, 3 combinations with 1 excluded and 1 z level excluded give 12
					// and 12 − 2×3 = 6, shown as "Z: 12 … (6 …)".
					int totZ = z * totZMissingCombinations;
					int totZMissingCombinationsExcluded = totZ - (totZMissingCombinations - numZMissingCombinationsExcluded)*(z - numZExcluded);
			retVal.append("<html><body><p><b>");
			retVal.append(rrp.getRole().getRepresentativeText());
			retVal.append("</b></p><br>");
			retVal.append("<p>Z: ");
			retVal.append(totZ);
			retVal.append(" ");
					if (totZ > 1)
				retVal.append(Messages.getString("DlgRequestExportMethod.tooltipNTable"));
					else
				retVal.append(Messages.getString("DlgRequestExportMethod.tooltip1Table"));
					if (totZMissingCombinationsExcluded > 0)
					{
						retVal.append(" (");
						retVal.append(totZMissingCombinationsExcluded);
						retVal.append(" ");
				if (totZMissingCombinationsExcluded > 1)
					retVal.append(Messages.getString("DlgRequestExportMethod.tooltipNExcluded"));
				else
					retVal.append(Messages.getString("DlgRequestExportMethod.tooltip1Excluded"));
				retVal.append(")");
			}
			retVal.append("</p>");
			retVal.append("<table cellspacing=\"0\" border=\"0\" width=\"100%\">");
			retVal.append("<tr>");
			retVal.append("<td border=\"0\"/>");
			retVal.append("<td><b>X: ");
			retVal.append(cols);
			retVal.append(" ");
					if (cols > 1)
				retVal.append(Messages.getString("DlgRequestExportMethod.tooltipNColumn"));
					else
				retVal.append(Messages.getString("DlgRequestExportMethod.tooltip1Column"));
			retVal.append("</b></td>");
			retVal.append("</tr>");
			retVal.append("<tr>");
			retVal.append("<td border=\"1\" width=\"100px\"><b>Y: ");
			retVal.append(rows);
			retVal.append(" ");
					if (rows > 1)
				retVal.append(Messages.getString("DlgRequestExportMethod.tooltipNRow"));
					else
				retVal.append(Messages.getString("DlgRequestExportMethod.tooltip1Row"));
			retVal.append("</b></td>");
			retVal.append("<td border=\"1\"/>");
			retVal.append("</tr>");
			retVal.append("</table>");
					// The size note uses the same test that colours the button red.
					if (isTableWarning(tlayout))
					{
						retVal.append("<br><p><b>");
						retVal.append(Messages.getString("DlgRequestExportMethod.viewTooLarge"));
						retVal.append("</b></p>");
					}
			retVal.append("</body></html>");
		}
		else
		{
			Dimension d;
			retVal.append("<html><body><p><b>");
			retVal.append(rrp.getRole().getRepresentativeText());
			retVal.append("</b></p><br>");
			boolean hasZ = false;
			for (DimensionAndMemberPair pair: rrp.getZ())
			{
				if (!hasZ)
				{
					retVal.append("<p>Z:<br/>");
				}
				else
				{
					retVal.append(",&nbsp;");
				}
				hasZ = true;
				d = pair.getDimension(true);
				retVal.append(d.getDimensionName());
						QName dname = d.getName();
						// Period and entity dimensions are listed without a member value; other Z
						// dimensions show "=member".
						if (!dname.equals(Dimension.periodDimensionDuration) && !dname.equals(Dimension.periodDimensionInstant) && !dname.equals(Dimension.entityDimension))
						{
				retVal.append("=");
				retVal.append(pair.getSelectedMemberStringRepresentation());
						}
			}
			if (hasZ)
				retVal.append("</p>");
			retVal.append("<table cellspacing=\"0\" border=\"0\" width=\"100%\">");
			retVal.append("<tr>");
			retVal.append("<td border=\"0\"/>");
			retVal.append("<td><b>X:<br/>");
			boolean added = false;
			for (DimensionAndMemberPair pair: rrp.getX())
			{
				if (added)
				{
					retVal.append(",&nbsp;");
				}
				d = pair.getDimension(true);
				retVal.append(d.getDimensionName());
				added = true;
			}
			retVal.append("</b></td>");
			retVal.append("</tr>");
			retVal.append("<tr>");
			retVal.append("<td border=\"1\" width=\"100px\"><b>Y:<br/>");
			added = false;
			for (DimensionAndMemberPair pair: rrp.getY())
			{
				if (added)
				{
					retVal.append("<br/>");
				}
				d = pair.getDimension(true);
				retVal.append(d.getDimensionName());
				added = true;
			}
			retVal.append("</b></td>");
			retVal.append("<td border=\"1\"/>");
			retVal.append("</tr>");
			retVal.append("</table>");
			retVal.append("</body></html>");
		}
		return retVal.toString();
	}

	/**
	 * Sort key for the preparation worker: mode first, then the role wrapper's own ordering. A
	 * pair that compares as 0 is treated as a duplicate by the TreeSet.
	 */
	private static class RoleAndMode implements Comparable<RoleAndMode>
	{
		XBRLRoleTypeWrapper role;
		int mode;
		public RoleAndMode(XBRLRoleTypeWrapper role, int mode)
		{
			this.role = role;
			this.mode = mode;
		}

		@Override
		public int compareTo(RoleAndMode arg0)
		{
					if (this.mode == arg0.mode)
				return this.role.compareTo(arg0.role);
					else
				return Integer.compare(this.mode, arg0.mode);
		}

		public XBRLRoleType getRole()
		{
			return role.getRole();
		}

		@Override
		public String toString()
		{
			return role.toString();
		}
	}

	private JScrollPane getScrollPane()
	{
		if (scrollPane == null)
		{
			scrollPane = new JScrollPane();
			scrollPane.setViewportView(getTable());
		}
		return scrollPane;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.elbeno.xbrl.dts.InstanceExplorerListener#instanceEvent(com.elbeno.xbrl
	 * .dts.InstanceExplorerEvent)
	 */
	@Override
	public void instanceEvent(InstanceExplorerEvent e)
	{
		// Only events from this dialog's own explorer are handled, and each case changes
		// currentRoleRepresentationParameters only while addRow has it set.
		if (e.getInstanceExplorer() == ie)
		{
			int code = e.getEvent();
			switch (code)
			{
			case 500:
				{
					// An event carrying a Dimension adds it to the row, wrapped in a visibility
					// filter for the row's role.
					Dimension d = (Dimension)e.getObject();
					if (currentRoleRepresentationParameters != null)
					{
						@SuppressWarnings({"rawtypes","unchecked"})
						FilteredDimensionVisibility fd = new FilteredDimensionVisibility(d, currentRoleRepresentationParameters.getRole().getRole());
						currentRoleRepresentationParameters.addDimension(fd);
					}
				}
				break;

			case 100:
				{
					Object objColumnPeriod = e.getObject();
					ColumnPeriod cp = null;
					if (objColumnPeriod instanceof ColumnPeriod)
						cp = (ColumnPeriod)objColumnPeriod;
					// A column period adds an instant or a duration period dimension to the row,
					// then adds the period as a member.
					if (cp != null)
					{
						Dimension d = null;
						if (cp.isInstant())
							d = new PeriodDimensionInstant(getInstanceDocumentPane().getDimensionsPaneDataProvider());
						if (cp.isDuration())
							d = new PeriodDimensionDuration(getInstanceDocumentPane().getDimensionsPaneDataProvider());
						if (currentRoleRepresentationParameters != null && d != null)
						{
							currentRoleRepresentationParameters.addDimension(d);
							DimensionAndMemberPair dmp = currentRoleRepresentationParameters.getDimensionAndMemberPair(((PeriodDimension)d).getName());
							if (dmp == null)
								break;
							Dimension dp = dmp.getDimension(true);
							if (!(dp instanceof PeriodDimension))
								break;
							PeriodDimension pDim = ((PeriodDimension)dp);
							Member period = new PeriodMember(cp, dp);
							// The new member also becomes the selected member when addMember
							// returns true and the pair has no member or member text yet, so the
							// first period seen is selected.
							if (pDim.addMember(period) && dmp.getMember() == null && dmp.getSelectedMemberStringRepresentation() == null)
								dmp.setSelectecMember(period);
						}
					}
				}
				break;

			case 300:
				{
					if (currentRoleRepresentationParameters != null)
					{
						// A CompanyKey event adds an identifier dimension and member, and the
						// first identifier becomes the selected one in the same way as periods.
						currentRoleRepresentationParameters.addDimension(new IdentifierDimension());
						DimensionAndMemberPair dmp = currentRoleRepresentationParameters.getDimensionAndMemberPair(IdentifierDimension.getName(null));
						if (dmp == null)
							break;
						Dimension dp = dmp.getDimension(true);
						if (!(dp instanceof IdentifierDimension))
							break;
						IdentifierDimension pDim = ((IdentifierDimension)dp);
						CompanyKey ck = (CompanyKey)e.getObject();
						Member identifier = new IdentifierMember(ck, dp);
						if (pDim.addMember(identifier) && dmp.getMember() == null && dmp.getSelectedMemberStringRepresentation() == null)
							dmp.setSelectecMember(identifier);
					}
				}
				break;

			case 503:
				{
					if (currentRoleRepresentationParameters != null)
					{
						// Member events add the member to the row's dimensions.
						Object obj = e.getObject();
						if (obj instanceof Member)
						{
							currentRoleRepresentationParameters.addMember((Member)obj);
						}
					}
				}
				break;
			}
		}
	}

	/**
	 * Places Auto and Rename on the left, glue in the growing column and the reset button on the
	 * right.
	 */
	private JPanel getPnlTopExportViews()
	{
		if (pnlTopExportViews == null)
		{
			pnlTopExportViews = new JPanel();
			GridBagLayout gbl_pnlTopExportViews = new GridBagLayout();
			gbl_pnlTopExportViews.columnWeights = new double[]{0.0, 0.0, 1.0, 0.0};
			gbl_pnlTopExportViews.rowWeights = new double[]{0.0};
			pnlTopExportViews.setLayout(gbl_pnlTopExportViews);
			GridBagConstraints gbc_btnAuto = new GridBagConstraints();
			gbc_btnAuto.insets = new Insets(0, 0, 0, 5);
			gbc_btnAuto.gridx = 0;
			pnlTopExportViews.add(getBtnAuto(), gbc_btnAuto);
			GridBagConstraints gbc_btnRename = new GridBagConstraints();
			gbc_btnRename.insets = new Insets(0, 0, 0, 5);
			gbc_btnRename.gridx = 1;
			pnlTopExportViews.add(getBtnRename(), gbc_btnRename);
			GridBagConstraints gbc_horizontalGlue = new GridBagConstraints();
			gbc_horizontalGlue.insets = new Insets(0, 0, 0, 5);
			gbc_horizontalGlue.gridx = 2;
			pnlTopExportViews.add(getHorizontalGlue(), gbc_horizontalGlue);
			GridBagConstraints gbc_btnResetTimeCombinations = new GridBagConstraints();
			gbc_btnResetTimeCombinations.gridx = 3;
			pnlTopExportViews.add(getBtnResetTimeCombinations(), gbc_btnResetTimeCombinations);
		}
		return pnlTopExportViews;
	}

	private JButton getBtnAuto()
	{
		if (btnAuto == null)
		{
			btnAuto = new JButton(Messages.getString("DlgRequestExportMethod.btnAuto.text")); // $NON-NLS-1$
			btnAuto.setToolTipText(Messages.getString("DlgRequestExportMethod.btnAuto.tooltip.text"));
			btnAuto.setFocusable(false);
			btnAuto.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent arg0)
				{
							// Auto forgets the stored export choices for every row's role URI, for
							// all items of that role, then rebuilds the rows so defaults apply
							// again.
							TaxonomyRolesAvailableToExportModel tablemodel = (TaxonomyRolesAvailableToExportModel)DlgRequestExportMethod.this.getTable().getModel();
					for (int row = 0; row < tablemodel.getRowCount(); ++row)
					{
								Object obj = tablemodel.getValueAt(row, TableCol.VIEW);
								if (obj instanceof XBRLRoleTypeWrapper)
									removeUserChoicesExportRole(((XBRLRoleTypeWrapper)obj).getRole().getRoleAndArcroleURI());
								}
							prepareMultipeViews();
						}
					});
			btnAuto.setEnabled(false);
				}
		return btnAuto;
	}

	/**
	 * Rename renumbers every row in current view order, so the sequence follows any sorting in
	 * effect.
	 */
	private JButton getBtnRename()
	{
		if (btnRename == null)
		{
			btnRename = new JButton(Messages.getString("DlgRequestExportMethod.btnRename.text")); //$NON-NLS-1$
			btnRename.setToolTipText(Messages.getString("DlgRequestExportMethod.btnRename.tooltip.text.excel"));
			btnRename.setFocusable(false);
			btnRename.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent arg0)
				{
					sheetNames.clear();
					int seqNbr = 1;
					// The zero-padding width is the digit count of the row count. For example, 120
					// rows give base + "001" to base + "120".
					int modelCount = getTable().getRowCount();
					int digits = String.valueOf(modelCount).length();
					String baseName = Messages.getString("DlgRequestExportMethod.baseSheetName");
					// Each name is written through the table into the model's sheet-name branch,
					// which records it in sheetNames and stores it as a preference.
					String format = baseName + "%0" + digits + "d";
					for (int r = 0; r < modelCount; ++r)
					{
						String seq = String.format(format, seqNbr);
						getTable().setValueAt(seq, r, getTable().convertColumnIndexToView(TableCol.SHEETNAME));
						seqNbr++;
					}
				}
			});
			btnRename.setEnabled(false);
		}
		return btnRename;
	}

	/**
	 * Table layouts handle periods through their axis dialog, so they get an empty set. Other rows
	 * use the same instant/duration choice as getNumPeriods and pass vcf only the period lists in
	 * use, with null for the others.
	 */
	private Set<PeriodCombination> getExcludedPeriods(XBRLRoleType role, int itemKind, String itemName, RoleRepresentationParameters rrp)
	{
		if (rrp.getRoot() instanceof XBRLTableLayout)
			return new HashSet<PeriodCombination>();
			boolean useInstants, useDurations;
			useInstants = useDurations = false;
			int instantAxis = rrp.getInstantAxis();
			int durationAxis = rrp.getDurationAxis();
			if (instantAxis == 1 && durationAxis != 1)
				useInstants = true;
			else if (durationAxis == 1 && instantAxis != 1)
				useDurations = true;
			else if (instantAxis == durationAxis)
			{
				useInstants = rrp.isInstant();
				useDurations = rrp.isDuration();
			}
			else if (rrp.isDuration())
				useDurations = true;
			else
				useInstants = true;
			Set<PeriodCombination> excluded;
			// Without a filter there is nothing to compute exclusions from, so an
			// IllegalStateException is thrown.
			if (vcf != null)
			{
				if (useInstants && useDurations)
					excluded = vcf.prepareExcludedPeriods(rrp.instantPeriods(), rrp.durationPeriods(), role, itemKind, itemName);
				else if (useDurations)
					excluded = vcf.prepareExcludedPeriods(null, rrp.durationPeriods(), role, itemKind, itemName);
				else if (useInstants)
					excluded = vcf.prepareExcludedPeriods(rrp.instantPeriods(), null, role, itemKind, itemName);
				else
					excluded = vcf.prepareExcludedPeriods(null, null, role, itemKind, itemName);
			}
		else
			throw new IllegalStateException("Internal error: No Valid Combinations");
				return excluded;
			}

	/**
	 * Tells whether an axis slice's period combination is excluded. An empty excluded set never
	 * excludes, and a slice carrying no period member counts as excluded. Otherwise the duration
	 * and instant members found form the key looked up; for example, a slice with only duration D
	 * matches (D, null).
	 */
	static boolean isExcludedPeriodAxisCombination(AxisSlice dimAsp, Set<PeriodCombination> excluded)
	{
		if (excluded.isEmpty())
			return false;
		ColumnPeriod instantPeriod = null;
		ColumnPeriod durationPeriod = null;
		for (Map.Entry<?, ?> entry: dimAsp.entrySet())
		{
			Object key = entry.getKey();
			if (key instanceof Dimension)
			{
				QName dname = ((Dimension)key).getName();
				if (dname.equals(Dimension.periodDimensionDuration))
				{
					Object obj = entry.getValue();
					if (obj instanceof PeriodMember)
						durationPeriod = ((PeriodMember)obj).getMember();
				}
				else if (dname.equals(Dimension.periodDimensionInstant))
				{
					Object obj = entry.getValue();
					if (obj instanceof PeriodMember)
						instantPeriod = ((PeriodMember)obj).getMember();
				}
			}
		}
		if (durationPeriod == null && instantPeriod == null)
			return true;
		return excluded.contains(new PeriodCombination(durationPeriod, instantPeriod));
	}

	/**
	 * Enables the values and scale buttons from the generate-mode combo's state.
	 */
	private final transient ClsCheckEnable chk = new ClsCheckEnable();

	/**
	 * The buttons are enabled only when the combo is enabled and its mode is neither IGNORE nor
	 * PUREEXCELEXPORT.
	 */
	class ClsCheckEnable
	{
		void checkEnable()
		{
			ExcelExportModeValueMode exportMode = (ExcelExportModeValueMode)DlgRequestExportMethod.this.getCmbGenerateMode().getSelectedItem();
			boolean enable = DlgRequestExportMethod.this.getCmbGenerateMode().isEnabled() && exportMode != ExcelExportModeValueMode.IGNORE
					&& exportMode != ExcelExportModeValueMode.PUREEXCELEXPORT;
			DlgRequestExportMethod.this.getBtnExactitude().setEnabled(enable);
			DlgRequestExportMethod.this.getBtnScale().setEnabled(enable);
			}
	};

	/**
	 * Shows each mode by the message whose key is "ExcelExportModeValueMode." followed by the
	 * mode's name.
	 */
	private static class ListCellRendererSubMode extends DefaultListCellRenderer
	{
		private static final long serialVersionUID = 2105730564652507365L;

		@Override
		public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected,
				boolean cellHasFocus)
		{
			return super.getListCellRendererComponent(list,
					Messages.getString("ExcelExportModeValueMode." + value.toString()), index, isSelected, cellHasFocus);
		}
	}

	/**
	 * Row model of the views table, with 8 columns under mapping and 7 otherwise; setValueAt
	 * persists user choices as the cells change.
	 */
	class TaxonomyRolesAvailableToExportModel extends DefaultTableModel
	{
		private static final long serialVersionUID = -6363496589831502606L;

		public TaxonomyRolesAvailableToExportModel()
		{
			super(isExportWithMapping() ?
					new String[]
					{
							Messages.getString("TaxonomyRolesAvailableToExportModel.columnHeader.include"), //$NON-NLS-1$,
							Messages.getString("TaxonomyRolesAvailableToExportModel.columnHeader.sheetName"), //$NON-NLS-1$
							Messages.getString("TaxonomyRolesAvailableToExportModel.columnHeader.role"), //$NON-NLS-1$
							Messages.getString("TaxonomyRolesAvailableToExportModel.columnHeader.cube"), //$NON-NLS-1$
							Messages.getString("TaxonomyRolesAvailableToExportModel.columnHeader.customize"), //$NON-NLS-1$
							Messages.getString("TaxonomyRolesAvailableToExportModel.columnHeader.combinations"), //$NON-NLS-1$
							Messages.getString("DlgRequestExportMethod.chckbxFillWiths.text"), //$NON-NLS-1$
							Messages.getString("DlgRequestExportMethod.chckbxTransfersTo.text")}	//$NON-NLS-1$
			:
				new String[]
					{
							Messages.getString("TaxonomyRolesAvailableToExportModel.columnHeader.include"), //$NON-NLS-1$,
							Messages.getString("TaxonomyRolesAvailableToExportModel.columnHeader.sheetName"), //$NON-NLS-1$
							Messages.getString("TaxonomyRolesAvailableToExportModel.columnHeader.role"), //$NON-NLS-1$
							Messages.getString("TaxonomyRolesAvailableToExportModel.columnHeader.cube"), //$NON-NLS-1$
							Messages.getString("TaxonomyRolesAvailableToExportModel.columnHeader.customize"), //$NON-NLS-1$
							Messages.getString("TaxonomyRolesAvailableToExportModel.columnHeader.combinations"), //$NON-NLS-1$
							Messages.getString("DlgRequestExportMethod.chckbxFillWiths.text"), //$NON-NLS-1$
					}, 0);
		}

		@Override
		public boolean isCellEditable(int row, int column)
		{
					// Rows past the end, non-include cells of unchecked rows and any cell of a
					// disabled table are read-only.
					if (getRowCount() <= row)
						return false;
					if (column != TableCol.ENABLED)
					{
						Object objSelected = this.getValueAt(row, TableCol.ENABLED);
						if (objSelected instanceof Boolean && !(Boolean)objSelected)
							return false;
					}
					if (!table.isEnabled())
						return false;
			// Period cells ask the period editor, which requires a period dimension on some axis;
			// customize cells open only once the warning flag exists.
			if (column == TableCol.PERIODS)
				return ((PeriodButtonCellEditor)table.getCellEditor(table.convertRowIndexToView(row), table.convertColumnIndexToView(TableCol.PERIODS))).isCellEditable(row); 
			else if (column == TableCol.PERSONALIZE)
						return DlgRequestExportMethod.this.getWarningRowCache(row) != null;
			else if (column == TableCol.ENABLED || column == TableCol.SHEETNAME || column == TableCol.PERSONALIZE
					|| column == TableCol.FILL0S || column == TableCol.TRANSFER0S)
				return true;
			return false;
						}

		public void clear()
		{
			// An open edit is stopped, or cancelled if stopping fails, before rows are dropped, so
			// the editor cannot write into a row that is gone.
			if (table.isEditing())
			{
				TableCellEditor editor = table.getCellEditor();
				if (!editor.stopCellEditing())
					editor.cancelCellEditing();
			}

			dataVector.clear();
			clearWorkers();
			synchronized (lckRowIsWarning)
			{
				rowIsWarning.clear();
			}
			// The table repaint is queued for later on the event thread.
			SwingUtilities.invokeLater(new Runnable()
			{
				@Override
				public void run()
				{
					fireTableDataChanged();
				}
			});
		}

		/**
		 * Rows at or past the end return null instead of throwing, so renderers and tooltips
		 * survive a clear.
		 */
		@Override
		public Object getValueAt(int row, int column)
		{
			if (row >= getRowCount())
			{
				return null;
			}
			return super.getValueAt(row, column);
		}

		@Override
		public void setValueAt(Object aValue, int row, int column)
		{
						// The old include value is read before the write, so the row is repainted
						// only when it actually changes.
						Object oldSelected = getValueAt(row, TableCol.ENABLED);
			super.setValueAt(aValue, row, column);
			if (column == TableCol.ENABLED)
						{
						XBRLRoleTypeWrapper rtwrapper = (XBRLRoleTypeWrapper)getValueAt(row, TableCol.VIEW);
						if (rtwrapper != null)
					setUserchoiceExportRole(rtwrapper.getRole().getRoleAndArcroleURI(), DlgRequestExportMethod.convertObjectToString(getValueAt(row, TableCol.TABLE)), Boolean.parseBoolean(aValue.toString()));
						// Repainting the whole row refreshes the other cells, whose editability
						// and rendering depend on the include box.
						if (!aValue.equals(oldSelected))
							fireTableRowsUpdated(row, row);
					}
			else if (column == TableCol.SHEETNAME)
					{
						XBRLRoleTypeWrapper rtwrapper = (XBRLRoleTypeWrapper)getValueAt(row, TableCol.VIEW);
						// The new name is recorded as in use; getCellEditorValue has already
						// removed the name it replaced.
						sheetNames.add(aValue.toString());
						setUserDefinedSheetName(rtwrapper.getRole().getRoleAndArcroleURI(), DlgRequestExportMethod.convertObjectToString(getValueAt(row, TableCol.TABLE)), aValue);
					}
			else if (column == TableCol.PERSONALIZE)
						fireTableCellUpdated(row, TableCol.PERIODS);
			else if (column == TableCol.FILL0S)
			{
							setUserDefinedFillWithZeros(((XBRLRoleTypeWrapper)getValueAt(row, TableCol.VIEW)).getRole().getRoleAndArcroleURI(), DlgRequestExportMethod.convertObjectToString(getValueAt(row, TableCol.TABLE)), Boolean.parseBoolean(aValue.toString()));
						}
			else if (column == TableCol.TRANSFER0S)
						{
							setUserDefinedTransferZeros(((XBRLRoleTypeWrapper)getValueAt(row, TableCol.VIEW)).getRole().getRoleAndArcroleURI(), DlgRequestExportMethod.convertObjectToString(getValueAt(row, TableCol.TABLE)), Boolean.parseBoolean(aValue.toString()));
						}
		}
	}

	/**
	 * Mutable role holder handed to the explorer; the preparation worker sets it before each role.
	 */
	private static class LocalHasAccessSelectedRole implements HasAccessSelectedRole
	{
		private XBRLRoleType selectedRole = null;
		@Override
		public XBRLRoleType getSelectedRole()
		{
			return selectedRole;
		}
		public void setSelectedRole(XBRLRoleType selectedRole)
		{
			this.selectedRole = selectedRole;
		}
	}

	/**
	 * Mutable primary-item holder handed to the explorer and the row parameters; the worker sets
	 * it per root item, or to null for void and table rows.
	 */
	private static class LocalHasDimensionsTableHeaderItem implements HasDimensionsTableHeaderItem
	{
		private XBRLItem selectedPrimary = null;
		@Override
		public XBRLItem getSelectedPrimaryItem()
		{
			return selectedPrimary;
		}
		public void setSelectedPrimary(XBRLItem selectedPrimary)
		{
			this.selectedPrimary = selectedPrimary;
		}
	}

	/**
	 * Shows the period button only for checked rows whose parameters use instants or durations;
	 * other rows get a blank default cell. The button uses an 8-point font.
	 */
	private class PeriodButtonCellRenderer extends JPanelWithActionListener implements TableCellRenderer
	{
		private static final long serialVersionUID = -9068040420407354564L;
		private DefaultTableCellRenderer dtcr = new DefaultTableCellRenderer();

		public PeriodButtonCellRenderer()
		{
			super(Messages.getString("TaxonomyRolesAvailableToExportModel.columnHeader.combinations"), null);
			Font f = btnOptions.getFont();
			btnOptions.setFont(f.deriveFont(f.getStyle(), 8.0f));
		}

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
		{
				Component sup = dtcr.getTableCellRendererComponent(table, "", isSelected, hasFocus, row, column);
			Object obj = table.getValueAt(row, table.convertColumnIndexToView(TableCol.ENABLED));
			// The cell background comes from the default renderer, so striping carries through.
			if (obj instanceof Boolean && (Boolean)obj)
				{
					RoleRepresentationParameters rrp = (RoleRepresentationParameters)table.getValueAt(row, table.convertColumnIndexToView(TableCol.PERSONALIZE));
					if (rrp != null && (rrp.isInstant() || rrp.isDuration()))
					{
							btnOptions.setText(getPeriodButtonText(row, rrp));
							setBackground(sup.getBackground());
							btnOptions.setEnabled(table.isEnabled());
							return this;
						}
					}
			return sup;
		}
	}

	/**
	 * Period-cell editor whose button runs editDimensionCombination; the cell value it returns is
	 * that action's excluded set.
	 */
	private class PeriodButtonCellEditor extends AbstractCellEditor implements TableCellEditor
	{
		private static final long serialVersionUID = 7118704498888168460L;
		private JPanelWithActionListener panel;

		public PeriodButtonCellEditor()
		{
			super();
			panel = new JPanelWithActionListener(Messages.getString("TaxonomyRolesAvailableToExportModel.columnHeader.combinations"), editDimensionCombination);
			panel.setRequestFocusEnabled(false);
			Font f = panel.btnOptions.getFont();
			panel.btnOptions.setFont(f.deriveFont(f.getStyle(), 8.0f));
		}

		@Override
		public Object getCellEditorValue()
		{
			return panel.getEditorValue();
		}

		@Override
		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
		{
					RoleRepresentationParameters rrp = (RoleRepresentationParameters)table.getValueAt(row, table.convertColumnIndexToView(TableCol.PERSONALIZE));
			panel.setEditorValue(value);
					if (value instanceof Set<?>)
						panel.setToolTipText(prepareToolTipText((Set<?>)value, rrp));
					if (rrp != null)
					{
								// Records the editing row's role so the action can build the vcf
								// key.
								editingRoleType = rrp.getRole().getRole();
						panel.btnOptions.setText(getPeriodButtonText(row, rrp));
						panel.btnOptions.setEnabled(table.isEnabled());
					}
			return panel;
		}

		@Override
		public void cancelCellEditing()
		{
			fireEditingCanceled();
		}

		/**
		 * Ends editing without any commit step of its own and clears the editing role.
		 */
		@Override
		public boolean stopCellEditing()
		{
			fireEditingStopped();
					editingRoleType = null;
			return true;
		}

		/**
		 * Only mouse events start editing. For a row index above 0 the include flag decides; other
		 * cases fall back to the period-axis check.
		 */
		@Override
		public boolean isCellEditable(EventObject arg0)
		{
			if (!super.isCellEditable(arg0))
				return false;
			if (arg0 instanceof MouseEvent)
			{
				Point point = ((MouseEvent)arg0).getPoint();
						JTable table = getTable();
				int row = table.rowAtPoint(point);
				if (row > 0)
				{
					Object obj = table.getValueAt(row, table.convertColumnIndexToView(TableCol.ENABLED));
					if (obj instanceof Boolean)
						return (Boolean)obj;
						}
				return isCellEditable(row);
					}
					else
						return false;
				}

		/**
		 * Takes a model row and returns true when any X, Y or Z pair of its parameters is a
		 * duration or instant period dimension.
		 */
		private boolean isCellEditable(int row)
				{
			RoleRepresentationParameters rrp;
			rrp = (RoleRepresentationParameters)table.getValueAt(table.convertRowIndexToView(row), table.convertColumnIndexToView(TableCol.PERSONALIZE));
			if (rrp == null)
				return false;
			for (DimensionAndMemberPair dim: rrp.getX())
			{
				if (dim.getDimension(true).getName().equals(Dimension.periodDimensionDuration))
					return true;
				if (dim.getDimension(true).getName().equals(Dimension.periodDimensionInstant))
					return true;
			}
			for (DimensionAndMemberPair dim: rrp.getY())
			{
				if (dim.getDimension(true).getName().equals(Dimension.periodDimensionDuration))
					return true;
				if (dim.getDimension(true).getName().equals(Dimension.periodDimensionInstant))
					return true;
			}
			for (DimensionAndMemberPair dim: rrp.getZ())
			{
				if (dim.getDimension(true).getName().equals(Dimension.periodDimensionDuration))
					return true;
				if (dim.getDimension(true).getName().equals(Dimension.periodDimensionInstant))
					return true;
			}
			return false;
			}
		}

	/**
	 * Customize button renderer. A row still computing shows a disabled button with the wait text,
	 * a warning row shows red text, and other rows use the normal colour, or the disabled colour
	 * when the table is disabled.
	 */
	private class PersonalizeButtonCellRenderer extends JPanelWithActionListener implements TableCellRenderer
	{
		private static final long serialVersionUID = -9035690883873884866L;
		private DefaultTableCellRenderer dtcr = new DefaultTableCellRenderer();

		private PersonalizeButtonCellRenderer()
		{
			super(editDimensionPositionButtonText, null);
					Font f = btnOptions.getFont();
					btnOptions.setFont(f.deriveFont(f.getStyle(), 8.0f));
		}

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
		{
				Component component = dtcr.getTableCellRendererComponent(table, "", isSelected, hasFocus, row, column);
					Object obj = table.getValueAt(row, table.convertColumnIndexToView(TableCol.ENABLED));
					// Rows without parameters and unchecked rows get a blank cell.
					if (value == null || obj instanceof Boolean && !(Boolean)obj)
						return component;
					setBackground(dtcr.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column).getBackground());
			setForeground(defaultForeground);
			Boolean isWarning = getWarningRowCache(table.convertRowIndexToModel(row));
			if (isWarning == null)
			{
				btnOptions.setEnabled(false);
				btnOptions.setForeground(UIManager.getColor("Button.disabledText"));
			}
			else
			{
				btnOptions.setEnabled(table.isEnabled());
				if (isWarning)
					btnOptions.setForeground(Color.RED);
				else
					btnOptions.setForeground(table.isEnabled() ? UIManager.getColor("Button.foreground") : UIManager.getColor("Button.disabledText"));
			}
			btnOptions.setText(getWarningRowButtonText(table.convertRowIndexToModel(row)));
			return this;
				}
		}

	/**
	 * Customize editor that mirrors the renderer's colour and wait states and loads the row's
	 * parameters into the action; any other value yields no editor.
	 */
	private class PersonalizeButtonCellEditor extends AbstractCellEditor implements TableCellEditor
	{
		private static final long serialVersionUID = -9191141832868932056L;
		private JPanelWithActionListener panel;

		public PersonalizeButtonCellEditor(JPanelWithActionListener.ActionListenerWithValue alwv)
		{
					panel = new JPanelWithActionListener(editDimensionPositionButtonText, alwv);
			panel.setRequestFocusEnabled(false);
					Font f = panel.btnOptions.getFont();
					panel.btnOptions.setFont(f.deriveFont(f.getStyle(), 8.0f));
		}

		@Override
		public Object getCellEditorValue()
		{
			return panel.getEditorValue();
		}

		@Override
		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
		{
					if (value instanceof RoleRepresentationParameters)
					{
						panel.setEditorValue(value);
						panel.setToolTipText(prepareToolTipText((RoleRepresentationParameters)value));
						panel.setForeground(panel.defaultForeground);
						Boolean isWarning = getWarningRowCache(table.convertRowIndexToModel(row));
						if (isWarning == null)
						{
							panel.btnOptions.setEnabled(false);
							panel.btnOptions.setForeground(UIManager.getColor("Button.disabledText"));
						}
						else
						{
							panel.btnOptions.setEnabled(table.isEnabled());
							if (isWarning)
								panel.btnOptions.setForeground(Color.RED);
							else
								panel.btnOptions.setForeground(table.isEnabled() ? UIManager.getColor("Button.foreground") : UIManager.getColor("Button.disabledText"));
						}
						panel.btnOptions.setText(getWarningRowButtonText(table.convertRowIndexToModel(row)));
						return panel;
					}
			return null;
		}

		@Override
		public void cancelCellEditing()
		{
			fireEditingCanceled();
		}

		@Override
		public boolean stopCellEditing()
		{
			fireEditingStopped();
			return true;
		}

		/**
		 * Non-mouse events are always accepted; mouse events on a row above 0 take the include
		 * flag.
		 */
		@Override
		public boolean isCellEditable(EventObject arg0)
		{
			if (!super.isCellEditable(arg0))
				return false;
			if (arg0 instanceof MouseEvent)
			{
						JTable table = getTable();
						if (table.getModel() instanceof TaxonomyRolesAvailableToExportModel)
						{
							int row = table.rowAtPoint(((MouseEvent)arg0).getPoint());
					if (row > 0)
					{
							Object obj = table.getValueAt(row, table.convertColumnIndexToView(TableCol.ENABLED));
							if (obj instanceof Boolean)
								return (Boolean)obj;
						}
					}
				}
			return true;
		}
	}

	/**
	 * One class serves as both renderer (isEditor false) and editor of sheet names. The editor
	 * blocks hover switching once the user clicks or types, and Enter ends the edit.
	 */
	private class SheetNameTableCellEditorRenderer extends AbstractCellEditor implements TableCellRenderer, TableCellEditor
	{
		private AcceptsUnusedSheetNamesTextField control = new AcceptsUnusedSheetNamesTextField();
		private JPanel panel = new JPanel();
		private String acceptedSheetName = null;
		private boolean isEditor = false;

		/*
		 * If the session changes the sheet name, the change should be removed
		 * from the sheet names list
		 */
		private String sheetNameUnderEdition = null;

		private static final long serialVersionUID = -8886271931724067609L;

		public SheetNameTableCellEditorRenderer(boolean isEditor)
		{
			initialize();
			this.isEditor = isEditor;
			if (isEditor)
			{
				control.addMouseListener(new MouseAdapter()
				{
					@Override
					public void mousePressed(MouseEvent arg0)
					{
						// A click in the text field holds the edit open against hover switching.
						tableIsBlockUntilEditingEnds = true;
					}
				});
				control.getDocument().addDocumentListener(new DocumentListener()
				{
					@Override
					public void removeUpdate(DocumentEvent arg0)
					{
						if (control.getCaret().isVisible())
							tableIsBlockUntilEditingEnds = true;
					}					
					@Override
					public void insertUpdate(DocumentEvent arg0)
					{
						if (control.getCaret().isVisible())
							tableIsBlockUntilEditingEnds = true;
					}					
					@Override
					public void changedUpdate(DocumentEvent arg0)
					{
						if (control.getCaret().isVisible())
										tableIsBlockUntilEditingEnds = true;
									}
								});
				// Enter commits the edit through the table's editor.
				control.addActionListener(new ActionListener()
				{
						@Override
					public void actionPerformed(ActionEvent e)
					{
						if (getTable().isEditing())
							getTable().getCellEditor().stopCellEditing();
					}
				});
			}
		}

		/**
		 * The wrapper panel forwards background, foreground, font, enabled and tooltip changes to
		 * the text field.
		 */
		private void initialize()
		{
			panel.setOpaque(true);
			panel.setBackground(new Color(0, 0, 0, 0));
			GridBagLayout gbl_panel2 = new GridBagLayout();
			panel.setLayout(gbl_panel2);
			GridBagConstraints gbc = new GridBagConstraints();
			gbc.fill = GridBagConstraints.BOTH;
			gbc.gridx = 0;
			gbc.gridy = 0;
			gbc.weightx = 1.0;
			gbc.weighty = 1.0;
			gbc.anchor = GridBagConstraints.CENTER;
			panel.add(control, gbc);
			panel.addPropertyChangeListener("background", new PropertyChangeListener()
			{
				@Override
				public void propertyChange(PropertyChangeEvent arg0)
				{
					control.setBackground((Color)arg0.getNewValue());
				}
			});
			panel.addPropertyChangeListener("foreground", new PropertyChangeListener()
			{
				@Override
				public void propertyChange(PropertyChangeEvent arg0)
				{
					control.setForeground((Color)arg0.getNewValue());
				}
			});
			panel.addPropertyChangeListener("font", new PropertyChangeListener()
			{
				@Override
				public void propertyChange(PropertyChangeEvent arg0)
				{
					control.setFont((Font)arg0.getNewValue());
				}
			});
			panel.addPropertyChangeListener("enabled", new PropertyChangeListener()
			{
				@Override
				public void propertyChange(PropertyChangeEvent arg0)
				{
					control.setEnabled(Boolean.parseBoolean(arg0.getNewValue().toString()));
				}
			});
			panel.addPropertyChangeListener("ToolTipText", new PropertyChangeListener()
			{
				@Override
				public void propertyChange(PropertyChangeEvent arg0)
				{
					control.setToolTipText(arg0.getNewValue() == null ? null : arg0.getNewValue().toString());
				}
			});
		}

		@Override
		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
		{
			// The renderer instance returns no editor.
			if (!isEditor)
				return null;
					// The original name is kept, so a rejected or changed edit can be mapped back
					// to it.
					sheetNameUnderEdition = value.toString();
					acceptedSheetName = null;
					control.setText(value.toString());
			control.setEnabled(table.isEnabled());
			tableIsBlockUntilEditingEnds = false;
					return control;
				}

		/**
		 * Cancelling forgets the original name, so nothing is removed from sheetNames.
		 */
		@Override
		public void cancelCellEditing()
		{
			super.cancelCellEditing();
			sheetNameUnderEdition = null;
			}

		@Override
		public Object getCellEditorValue()
		{
			try
			{
		    // commitEdit runs the verifier and throws ParseException on invalid text.
		    control.commitEdit();
		    acceptedSheetName = control.getText();
		    // A changed name frees the old one in sheetNames; the model's setValueAt then adds the
		    // new one.
		    if (sheetNameUnderEdition != null && !sheetNameUnderEdition.equals(acceptedSheetName))
		    	sheetNames.remove(sheetNameUnderEdition);
		    sheetNameUnderEdition = null;
				return acceptedSheetName;
				}
			catch (ParseException e)
				{
				// On invalid text the original name is returned, so the cell keeps its previous
				// value.
				return sheetNameUnderEdition;
			}
		}

		/**
		 * The renderer shows empty text for a null value and follows the table's enabled state.
		 */
		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
				int row, int column)
		{
			control.setText(value == null ? "" : value.toString());
			control.setEnabled(table.isEnabled());
			return control;
		}
	}

	/**
	 * Text field used for sheet names; its verifier checks emptiness, length and characters, and
	 * caches the result until the text changes.
	 */
	private class AcceptsUnusedSheetNamesTextField extends JFormattedTextField
	{
		private static final long serialVersionUID = -3269918828399852877L;

		public AcceptsUnusedSheetNamesTextField()
		{
			super();
			setOpaque(true);
			setBackground(new Color(0, 0, 0, 0));
			ExcelSheetNameInputVerifier cv = new ExcelSheetNameInputVerifier();
			setInputVerifier(cv);
			addActionListener(cv);
		}

		/**
		 * A failed verification after the normal commit is reported as a ParseException.
		 */
		@Override
		public void commitEdit() throws ParseException
		{
			super.commitEdit();
			if (!getInputVerifier().verify(this))
				throw new ParseException("invalid input value", 0);
		}

		/**
		 * Left empty, so a border set on the field is ignored.
		 */
		@Override
		public void setBorder(Border newBorder)
		{
			/*
			 * The Borders are presented in renderer/editor override mode
			 */
		}

		/**
		 * New text clears the cached verification, so that text is checked afresh.
		 */
		@Override
		public void setText(String newText)
		{
			super.setText(newText);
			((ExcelSheetNameInputVerifier)getInputVerifier()).resetVerification();
		}
	}

	/**
	 * Validates sheet names: non-blank after trimming, at most 31 characters, and none of / \ [ ]
	 * * ? :. For example, "Q1:Y" fails on ':'. Each failure shows an error dialog.
	 */
	private class ExcelSheetNameInputVerifier extends InputVerifier implements ActionListener
	{
		/**
		 * Caches the last result so repeated checks of unchanged text, such as a focus check
		 * followed by commitEdit, show the error only once.
		 */
		private Boolean lastVerificationStatus = null;

		public void resetVerification()
		{
			lastVerificationStatus = null;
		}

		@Override
		public boolean verify(JComponent arg0)
		{
			if (lastVerificationStatus != null)
				return lastVerificationStatus;
			lastVerificationStatus = false;
			if (arg0 instanceof AcceptsUnusedSheetNamesTextField)
			{
				AcceptsUnusedSheetNamesTextField control = (AcceptsUnusedSheetNamesTextField)arg0;
				String name;
				try
				{
					// Null text is treated as empty.
					name = control.getText().trim();
				}
				catch (NullPointerException e)
				{
					name = "";
				}
				if (name.isEmpty())
				{
					JOptionPane.showMessageDialog(DlgRequestExportMethod.this,
							Messages.getString("ExcelSheetNameInputVerifier.empty"),
							Messages.getString("ExcelSheetNameInputVerifier.error"), JOptionPane.ERROR_MESSAGE);
					return lastVerificationStatus;
				}
				if (name.length() > 31)
				{
					JOptionPane.showMessageDialog(DlgRequestExportMethod.this,
							Messages.getString("ExcelSheetNameInputVerifier.tooLong"),
							Messages.getString("ExcelSheetNameInputVerifier.error"), JOptionPane.ERROR_MESSAGE);
					return lastVerificationStatus;
				}
				char[] invalidChars = new char[]
				{ '/', '\\', '[', ']', '*', '?', ':' };
				for (char invalid : invalidChars)
					if (name.contains(String.valueOf(invalid)))
					{
						JOptionPane.showMessageDialog(DlgRequestExportMethod.this,
								Messages.getString("ExcelSheetNameInputVerifier.invalidChars"),
								Messages.getString("ExcelSheetNameInputVerifier.error"), JOptionPane.ERROR_MESSAGE);
						return lastVerificationStatus;
					}
				lastVerificationStatus = true;
				return true;	
			}
			return lastVerificationStatus;
		}

		/**
		 * Enter triggers verification through shouldYieldFocus and then selects all text, ready
		 * for retyping.
		 */
		@Override
		public void actionPerformed(ActionEvent arg0)
		{
			JTextField sender = (JTextField)arg0.getSource();
			shouldYieldFocus(sender);
			sender.selectAll();
		}
	}

	private Component getHorizontalGlue()
	{
		if (horizontalGlue == null)
		{
			horizontalGlue = Box.createHorizontalGlue();
		}
		return horizontalGlue;
	}

	/**
	 * Stacks the dimensions checkbox above the tables checkbox.
	 */
	private JPanel getPnlTopRight()
	{
		if (pnlTopRight == null)
		{
			pnlTopRight = new JPanel();
			GridBagLayout gbl_pnlTopRight = new GridBagLayout();
			gbl_pnlTopRight.columnWeights = new double[]{0.0};
			gbl_pnlTopRight.rowWeights = new double[]{1.0, 1.0};
			pnlTopRight.setLayout(gbl_pnlTopRight);
			GridBagConstraints gbc_chkDimensions = new GridBagConstraints();
			gbc_chkDimensions.fill = GridBagConstraints.HORIZONTAL;
			gbc_chkDimensions.insets = new Insets(0, 0, 5, 0);
			gbc_chkDimensions.gridx = 0;
			gbc_chkDimensions.gridy = 0;
			pnlTopRight.add(getCheckDimensions(), gbc_chkDimensions);
			GridBagConstraints gbc_chkTables = new GridBagConstraints();
			gbc_chkTables.fill = GridBagConstraints.HORIZONTAL;
			gbc_chkTables.gridx = 0;
			gbc_chkTables.gridy = 1;
			pnlTopRight.add(getCheckTable(), gbc_chkTables);
		}
		return pnlTopRight;
	}

	/**
	 * Initially checked according to the application's tables setting when it offers one,
	 * otherwise checked. Toggling the box fires the multiple-views property, which rebuilds the
	 * rows, and the box is enabled only while that mode is chosen.
	 */
	private JCheckBox getCheckTable()
	{
		if (chkTables == null)
		{
			chkTables = new JCheckBox(Messages.getString("DlgRequestExportMethod.chkTables.text")); //$NON-NLS-1$
			chkTables.setFocusable(false);
			chkTables.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent arg0)
				{
					firePropertyChange(DlgRequestExportMethod.EXPORT_METHOD_PROPERTY, null, DlgRequestExportMethod.EXPORT_METHOD_PROPERTY_MULTIPLE);
				}
			});
			chkTables.setEnabled(false);
					boolean bTables = true;
					Object app = AppContext.getApplication();
					if (app instanceof HasReportVisibleTypes)
						bTables = ((HasReportVisibleTypes) app).isTablesActive();
					chkTables.setSelected(bTables);
			chkTables.setToolTipText(Messages.getString("DlgRequestExportMethod.chkTables.toolTipText"));
			addPropertyChangeListener(DlgRequestExportMethod.EXPORT_METHOD_PROPERTY, new PropertyChangeListener()
			{
				@Override
				public void propertyChange(PropertyChangeEvent arg0)
				{
							getCheckTable().setEnabled((arg0.getNewValue().equals(EXPORT_METHOD_PROPERTY_MULTIPLE)));
				}
			});
		}
		return chkTables;
	}

	/**
	 * Same behaviour as the tables checkbox, driven by the application's dimensions setting.
	 */
	private JCheckBox getCheckDimensions()
	{
		if (chkDimensions == null)
		{
			chkDimensions = new JCheckBox(Messages.getString("DlgRequestExportMethod.chkDimensions.text")); //$NON-NLS-1$
			chkDimensions.setFocusable(false);
			chkDimensions.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent arg0)
				{
					firePropertyChange(DlgRequestExportMethod.EXPORT_METHOD_PROPERTY, null, DlgRequestExportMethod.EXPORT_METHOD_PROPERTY_MULTIPLE);
				}
			});
			chkDimensions.setEnabled(false);
					boolean bDimensions = true;
					Object app = AppContext.getApplication();
					if (app instanceof HasReportVisibleTypes)
						bDimensions = ((HasReportVisibleTypes) app).isDimensionsActive();
					chkDimensions.setSelected(bDimensions);
			chkDimensions.setToolTipText(Messages.getString("DlgRequestExportMethod.chkDimensions.toolTipText"));
			addPropertyChangeListener(DlgRequestExportMethod.EXPORT_METHOD_PROPERTY, new PropertyChangeListener()
			{
				@Override
				public void propertyChange(PropertyChangeEvent arg0)
				{
							getCheckDimensions().setEnabled((arg0.getNewValue().equals(EXPORT_METHOD_PROPERTY_MULTIPLE)));
				}
			});
		}
		return chkDimensions;
	}

	/**
	 * Must be called before rows are built, since process() and every period recomputation need
	 * the filter.
	 */
	public void setValidCombinations(ValidCombinationsFilter vcf)
	{
		this.vcf = vcf;
	}

	public ValidCombinationsFilter getValidCombinations()
	{
		return this.vcf;
	}

	/**
	 * After confirmation, and only when the application has properties, clears every row's period
	 * exclusions in vcf and recomputes its PERIODS cell.
	 */
	private JButton getBtnResetTimeCombinations()
	{
		if (btnResetTimeCombinations == null)
		{
			btnResetTimeCombinations = new JButton(
					Messages.getString("DlgRequestExportMethod.btnResetTimeCombinations.text"));
			btnResetTimeCombinations.setEnabled(false);
			btnResetTimeCombinations.setToolTipText(
					Messages.getString("DlgRequestExportMethod.btnResetTimeCombinations.toolTipText"));
			btnResetTimeCombinations.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent arg0)
				{
					if (JOptionPane.showConfirmDialog(DlgRequestExportMethod.this,
							Messages.getString("DlgRequestExportMethod.confirmBeforeDeletePeriods"),
							Messages.getString("DlgRequestExportMethod.confirmBeforeDeletePeriodsTitle"),
							JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
					{
							if (AppContext.getApplication()instanceof HasProperties)
							{
													TaxonomyRolesAvailableToExportModel taxexportmodel = (TaxonomyRolesAvailableToExportModel)getTable().getModel();
							for (int rows = 0; rows < taxexportmodel.getRowCount(); ++rows)
							{
									RoleRepresentationParameters rrp = (RoleRepresentationParameters)taxexportmodel.getValueAt(rows, TableCol.PERSONALIZE);
									XBRLRoleType role = rrp.getRole().getRole();
									Object objElement = taxexportmodel.getValueAt(rows, TableCol.TABLE);
									int itemKind = convertObjectToInt(objElement);
									String itemName = convertObjectToString(objElement);
										vcf.removeAllExcludedPeriods(role, itemKind, itemName);
												Set<PeriodCombination> excluded = getExcludedPeriods(role, itemKind, itemName, rrp);
												taxexportmodel.setValueAt(excluded, rows, TableCol.PERIODS);
						}
					}
				}
				}
			});
		}
		return btnResetTimeCombinations;
	}

	/**
	 * Places the generate-mode combo in column 0; the values and scale buttons appear only when
	 * the application provides the matching helper.
	 */
	private JPanel getPnlBottomUp() {
		if (pnlBottomUp == null) {
			pnlBottomUp = new JPanel();
			GridBagLayout gbl_pnlBottomUp = new GridBagLayout();
			gbl_pnlBottomUp.columnWeights = new double[]{1.0};
			pnlBottomUp.setLayout(gbl_pnlBottomUp);
			GridBagConstraints gbc_cmbGenerateMode = new GridBagConstraints();
			gbc_cmbGenerateMode.insets = new Insets(0, 0, 5, 5);
			gbc_cmbGenerateMode.fill = GridBagConstraints.HORIZONTAL;
			gbc_cmbGenerateMode.gridx = 0;
			gbc_cmbGenerateMode.gridy = 0;
			pnlBottomUp.add(getCmbGenerateMode(), gbc_cmbGenerateMode);
			Object obj = AppContext.getApplication();
			if (obj instanceof HasNumericFactHelper)
			{
						GridBagConstraints gbc_btnExactitude = new GridBagConstraints();
						gbc_btnExactitude.insets = new Insets(0, 0, 5, 0);
						gbc_btnExactitude.gridx = 3;
						gbc_btnExactitude.gridy = 0;
				pnlBottomUp.add(getBtnExactitude(), gbc_btnExactitude);
			}
			if (obj instanceof HasScaleFactHelper)
			{
						GridBagConstraints gbc_btnScale = new GridBagConstraints();
						gbc_btnScale.insets = new Insets(0, 0, 5, 0);
						gbc_btnScale.gridx = 4;
						gbc_btnScale.gridy = 0;
				pnlBottomUp.add(getBtnScale(), gbc_btnScale);
			}
		}
		return pnlBottomUp;
	}

	/**
	 * The action is set first because setAction copies the action's name and tooltip into the
	 * button; the text and tooltip set afterwards replace them.
	 */
	private JButton getBtnExactitude()
	{
		if (btnExactitude == null)
		{
			btnExactitude = new JButton();
			btnExactitude.setEnabled(false);
			Object obj = AppContext.getApplication();
			if (obj instanceof HasNumericFactHelper)
			{
				btnExactitude.setAction(new NumericFactOptionsAction((HasNumericFactHelper)obj, this));
			}
			btnExactitude.setToolTipText(Messages.getString("DlgRequestExportMethod.btnValues.toolTipText"));
			btnExactitude.setText(Messages.getString("DlgRequestExportMethod.btnValues.text"));
		}
		return btnExactitude;
	}

	private JButton getBtnScale()
	{
		if (btnScale == null)
		{
			btnScale = new JButton();
			btnScale.setEnabled(false);
			Object obj = AppContext.getApplication();
			if (obj instanceof HasScaleFactHelper)
			{
				btnScale.setAction(new ScaleFactOptionsAction((HasScaleFactHelper)obj, this));
			}
			btnScale.setToolTipText(Messages.getString("DlgRequestExportMethod.btnScale.toolTipText"));
			btnScale.setText(Messages.getString("DlgRequestExportMethod.btnScale.text"));
		}
		return btnScale;
	}

	/**
	 * Moves old per-role settings from application properties into the database. Entries are
	 * iterated over a copy so removal is safe; each recognised key is written and removed,
	 * valid-combination keys go to ValidCombinationsFilter, period-combination keys are just
	 * dropped, and properties are saved only if something changed.
	 */
	public static void migratePropertiesToDatabase(GuiApplication application)
	{
		Properties properties = application.getProperties();
		Set<Map.Entry<Object, Object>> entries = new HashSet<>(properties.entrySet());
		boolean bProperties = false;
		for (Iterator<Map.Entry<Object, Object>> iter = entries.iterator(); iter.hasNext();)
		{
			Map.Entry<Object, Object> entry = iter.next();
			String key = entry.getKey().toString();
			if (key.startsWith(HEADER_PROPERTY_STORE_ROLE_SHEET_NAME))
			{
				String roleUri = getRoleUriFromPropertyKey(HEADER_PROPERTY_STORE_ROLE_SHEET_NAME.length(), key);
				String elemCode = getItemCodeFromPropertyKey(key);
				setUserDefinedSheetName(roleUri, elemCode, entry.getValue().toString());
				properties.remove(key);
					bProperties = true;
			}
			else if (key.startsWith(HEADER_PROPERTY_STORE_ROLE_SELECTED))
			{
				String roleUri = getRoleUriFromPropertyKey(HEADER_PROPERTY_STORE_ROLE_SELECTED.length(), key);
				String elemCode = getItemCodeFromPropertyKey(key);
				setUserchoiceExportRole(roleUri, elemCode, Boolean.parseBoolean(entry.getValue().toString()));
				properties.remove(key);
					bProperties = true;
			}
			else if (key.startsWith(HEADER_PROPERTY_FILL_WITH_ZEROS))
			{
				String roleUri = getRoleUriFromPropertyKey(HEADER_PROPERTY_FILL_WITH_ZEROS.length(), key);
				String elemCode = getItemCodeFromPropertyKey(key);
				setUserDefinedFillWithZeros(roleUri, elemCode, Boolean.parseBoolean(entry.getValue().toString()));
				properties.remove(key);
					bProperties = true;
			}
			else if (key.startsWith(HEADER_PROPERTY_TRANSFER_ZEROS))
			{
				String roleUri = getRoleUriFromPropertyKey(HEADER_PROPERTY_TRANSFER_ZEROS.length(), key);
				String elemCode = getItemCodeFromPropertyKey(key);
				setUserDefinedTransferZeros(roleUri, elemCode, Boolean.parseBoolean(entry.getValue().toString()));
				properties.remove(key);
					bProperties= true;
			}
			else if (key.startsWith("ValidCombinationKey"))
			{
				ValidCombinationsFilter.migratePropertyToDatabase(key, entry.getValue().toString());
				properties.remove(key);
					bProperties = true;
			}
			else if (key.startsWith("PeriodCombination"))
			{
				properties.remove(key);
					bProperties = true;
			}
		}
		if  (bProperties)
			application.saveProperties();
	}

	/**
	 * Returns the text after the first "$$$". For example, "RoleExportUserChoice:R1$$$A1" gives
	 * "A1".
	 */
	private static String getItemCodeFromPropertyKey(String sPropKey)
	{
		int k = sPropKey.indexOf("$$$");
		String itemCode = sPropKey.substring(k + 3);
			return itemCode;
		}

	/**
	 * Returns the text between the header and "$$$". With the 21-character header
	 * "RoleExportUserChoice:", the same key gives "R1".
	 */
	private static String getRoleUriFromPropertyKey(int headerLen, String sPropKey)
		{
			int k = sPropKey.indexOf("$$$");
		String roleUri = sPropKey.substring(headerLen, k);
		return roleUri;
	}

	private JCheckBox chkAvoidDuplicates;
	private Component horizontalGlue1;
	private JComboBox<ExportScale> cmbScale;
	private JLabel lblScale;
	/**
	 * The box is laid out only for the inline XBRL formats. Its state starts from the
	 * AvoidDuplicates property, false by default, and every toggle saves it.
	 */
	private JCheckBox getChkAvoidDuplicates()
	{
		if (chkAvoidDuplicates == null)
		{
			chkAvoidDuplicates = new JCheckBox(Messages.getString("DlgRequestExportMethod.chckbxNewCheckBox.text")); //$NON-NLS-1$
			chkAvoidDuplicates.setHorizontalTextPosition(SwingConstants.LEADING);
			chkAvoidDuplicates.setToolTipText(TextTools.toHTMLTooltip(Messages.getString("DlgRequestExportMethod.chckbxNewCheckBox.toolTipText")));
			boolean bAvoidDuplicates = false;
			Object obj = AppContext.getApplication();
			if (obj instanceof HasProperties)
				bAvoidDuplicates = Boolean.parseBoolean(((HasProperties)obj).getProperties().getProperty("AvoidDuplicates", "false"));
			chkAvoidDuplicates.setSelected(bAvoidDuplicates);
			chkAvoidDuplicates.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					Object obj = AppContext.getApplication();
					if (obj instanceof HasProperties)
					{
						HasProperties app = (HasProperties)obj;
						Properties r = app.getProperties();
						r.setProperty("AvoidDuplicates", Boolean.toString(chkAvoidDuplicates.isSelected()));
						app.saveProperties();
					}
				}
			});
		}
		return chkAvoidDuplicates;
	}
	private Component getHorizontalGlue1()
	{
		if (horizontalGlue1 == null)
		{
			horizontalGlue1 = Box.createHorizontalGlue();
		}
		return horizontalGlue1;
	}
	public static enum ExportScale {UNITS, THOUSANDS, MILLIONS};
	/**
	 * Shows the three scales by their messages; any other value, such as null, is shown as
	 * "Unscaled".
	 */
	private JComboBox<ExportScale> getCmbScale()
	{
		if (cmbScale == null)
		{
			cmbScale = new JComboBox<ExportScale>();
			cmbScale.setModel(new ScaleComboBoxModel());
			cmbScale.setRenderer(new DefaultListCellRenderer()
			{
				private static final long serialVersionUID = 756844332825658682L;
				@Override
				public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus)
				{
					String sVal = "Unscaled";
					if (ExportScale.UNITS.equals(value))
						sVal = Messages.getString("DlgRequestExportMethod.cmbScale.Units");
					if (ExportScale.THOUSANDS.equals(value))
						sVal = Messages.getString("DlgRequestExportMethod.cmbScale.Thousands");
					if (ExportScale.MILLIONS.equals(value))
						sVal = Messages.getString("DlgRequestExportMethod.cmbScale.Millions");
					return super.getListCellRendererComponent(list, sVal, index, isSelected, cellHasFocus);
				}
			});
		}
		return cmbScale;
	}
	
	/**
	 * Fixed three-value model with UNITS selected at the start; values that are not ExportScale
	 * are ignored when selecting.
	 */
	private class ScaleComboBoxModel extends AbstractListModel<ExportScale> implements ComboBoxModel<ExportScale>
	{
		private static final long serialVersionUID = -8419483135862282738L;
		private ExportScale[] values = new ExportScale[]{ExportScale.UNITS, ExportScale.THOUSANDS, ExportScale.MILLIONS};
		private ExportScale selected = ExportScale.UNITS;

		@Override
		public int getSize()
		{
			return values.length;
		}

		@Override
		public ExportScale getElementAt(int index)
		{
			return values[index];
		}

		@Override
		public void setSelectedItem(Object anItem)
		{
			if (anItem instanceof ExportScale)
				selected = (ExportScale)anItem;
		}

		@Override
		public Object getSelectedItem()
		{
			return selected;
		}
	}
	/**
	 * Reads the field directly; the combo exists only after getPnlBottomChecks has built it for
	 * the inline XBRL formats.
	 */
	public ExportScale getScale()
	{
		return cmbScale.getSelectedItem() == null ? null : (ExportScale)cmbScale.getSelectedItem();
	}
	private JLabel getLblScale()
	{
		if (lblScale == null)
		{
			lblScale = new JLabel(Messages.getString("DlgRequestExportMethod.lblNewLabel.text"));
		}
		return lblScale;
	}
}

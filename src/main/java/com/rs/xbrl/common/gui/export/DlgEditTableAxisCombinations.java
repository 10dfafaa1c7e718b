package com.rs.xbrl.common.gui.export;

import com.elbeno.xbrl.dts.ColumnPeriod;
import com.elbeno.xbrl.dts.DimensionalInstanceExplorer;
import com.elbeno.xbrl.dts.ValidCombinationsFilter;
import com.elbeno.xbrl.dts.ValidCombinationsFilter.PeriodCombination;
import com.elbeno.xbrl.gui.basic.ExceptionDialog;
import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.instance.XBRLPeriod;
import com.elbeno.xbrl.om.table.layout.XBRLTableLayout;
import com.elbeno.xbrl.om.taxonomy.XBRLItem;
import com.elbeno.xbrl.om.taxonomy.XBRLRoleType;
import com.elbeno.xbrl.om.taxonomy.XMLElementDefinition;
import com.elbeno.xbrl.uitools.UIUtils;
import com.rs.xbrl.common.gui.DimensionsPaneDataProvider;
import com.rs.xbrl.common.gui.InstancePaneDataProvider;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.TitledBorder;
import javax.xml.namespace.QName;

/**
 * Shows how a table (table linkbase layout) of the export dialog will be exported: its sheets (Z
 * levels) and, when the table leaves the period open, the period combinations each sheet is
 * repeated for. The user chooses the combinations; the ones left unticked are excluded, and the
 * counts the dialog shows for the table are updated.
 */
public class DlgEditTableAxisCombinations extends JDialog {

	private static final long serialVersionUID = 8101219893001839405L;

	/** The period aspect of a table layout. */
	private static final int PERIOD_ASPECT = 16;

	private final DimensionsPaneDataProvider dp;
	private final ValidCombinationsFilter vcf;
	private final XBRLRoleType role;
	private final int itemKind;
	private final String itemName;
	private final List<ColumnPeriod> instantPeriods;
	private final List<ColumnPeriod> durationPeriods;
	private int status = JOptionPane.CANCEL_OPTION;
	private XBRLTableLayout layout;
	private DlgEditDimensionCombinations.CombinationsPanel combinations;
	private int numCombinations;

	/**
	 * @param ie the explorer of the report the export dialog uses
	 * @param instantPeriods, durationPeriods periods of the view, added to those of the table
	 */
	public DlgEditTableAxisCombinations(DlgRequestExportMethod parent, DimensionalInstanceExplorer ie,
			DimensionsPaneDataProvider dp, ValidCombinationsFilter vcf, XBRLRoleType role, int itemKind, String itemName,
			List<ColumnPeriod> instantPeriods, List<ColumnPeriod> durationPeriods) {
		super(parent, true);
		this.dp = dp;
		this.vcf = vcf;
		this.role = role;
		this.itemKind = itemKind;
		this.itemName = itemName;
		this.instantPeriods = instantPeriods;
		this.durationPeriods = durationPeriods;
		setTitle(parent.getTitle() + ": " + Messages.getString("DlgEditTableAxisCombinations.title")); //$NON-NLS-1$ //$NON-NLS-2$
		UIUtils.setDlgBounds(this, ExceptionDialog.relativePosition(parent), 600, 480);
	}

	/** JOptionPane.OK_OPTION after OK, JOptionPane.CANCEL_OPTION otherwise. */
	public int getStatus() {
		return status;
	}

	/**
	 * Fills the dialog for a table; the table must have been laid out.
	 * 
	 * @param tooltip the name of the table
	 */
	public void setEditingRole(RoleRepresentationParameters rrp, XBRLTableLayout layout, String tooltip) {
		this.layout = layout;
		getContentPane().removeAll();
		getContentPane().setLayout(new BorderLayout(5, 5));
		getContentPane().add(new JLabel("<html><b>" + rrp.getRole().getRepresentativeText() + "</b><br/>" + tooltip //$NON-NLS-1$ //$NON-NLS-2$
				+ "<br/>X: " + layout.getColumnCount() + " &nbsp; Y: " + layout.getRowCount() + " &nbsp; Z: " //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				+ layout.getZLevels() + "</html>"), BorderLayout.NORTH); //$NON-NLS-1$

		DefaultListModel<String> levels = new DefaultListModel<String>();
		for (int z = 1; z <= layout.getZLevels(); z++)
			levels.addElement(z + ". " + layout.getZLevelLabel(z)); //$NON-NLS-1$
		JScrollPane levelsPane = new JScrollPane(new JList<String>(levels));
		levelsPane.setBorder(new TitledBorder(Messages.getString("DlgEditTableAxisCombinations.zLevels"))); //$NON-NLS-1$

		List<PeriodCombination> periodCombinations = periodCombinations();
		numCombinations = periodCombinations.size();
		Set<PeriodCombination> excluded = new LinkedHashSet<PeriodCombination>();
		for (PeriodCombination pc : periodCombinations)
			if (vcf.isExcludedPeriod(pc.getInstantPart(), pc.getDurationPart(), role, itemKind, itemName))
				excluded.add(pc);
		combinations = new DlgEditDimensionCombinations.CombinationsPanel(periodCombinations, excluded);
		combinations.setBorder(new TitledBorder(Messages.getString("TaxonomyRolesAvailableToExportModel.columnHeader.combinations"))); //$NON-NLS-1$

		JPanel center = new JPanel(new GridLayout(1, 2, 5, 5));
		center.add(levelsPane);
		center.add(combinations);
		getContentPane().add(center, BorderLayout.CENTER);

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JButton btnOk = new JButton(Messages.getString("DlgEditDimensionPositions.btnNewButton.text")); //$NON-NLS-1$
		btnOk.addActionListener(e -> {
			storeExclusions();
			status = JOptionPane.OK_OPTION;
			dispose();
		});
		JButton btnCancel = new JButton(Messages.getString("DlgEditDimensionPositions.btnNewButton.text_1")); //$NON-NLS-1$
		btnCancel.addActionListener(e -> {
			status = JOptionPane.CANCEL_OPTION;
			dispose();
		});
		buttons.add(btnOk);
		buttons.add(btnCancel);
		getContentPane().add(buttons, BorderLayout.SOUTH);
	}

	/**
	 * The period combinations of the table: none when the table fixes the period; otherwise the
	 * periods of its facts and of the editor and those of the view, of the kinds its concepts use.
	 */
	private List<PeriodCombination> periodCombinations() {
		Set<ColumnPeriod> instants = new TreeSet<ColumnPeriod>(ColumnPeriod.COLUMN_PERIOD_END_COMPARATOR);
		Set<ColumnPeriod> durations = new TreeSet<ColumnPeriod>(ColumnPeriod.COLUMN_PERIOD_END_COMPARATOR);
		if ((layout.getMissingAspects() & PERIOD_ASPECT) != PERIOD_ASPECT)
			return DlgEditDimensionCombinations.combinationsOf(false, false, instants, durations);
		boolean bInstants = false;
		boolean bDurations = false;
		DTSContainer dts = dp.getDTS();
		for (QName concept : layout.getConcepts()) {
			XMLElementDefinition eldef = dts.getConcept(concept);
			if (eldef instanceof XBRLItem && !eldef.isAbstract()) {
				bInstants |= ((XBRLItem) eldef).getPeriodType() == XBRLItem.PeriodType.INSTANT;
				bDurations |= ((XBRLItem) eldef).getPeriodType() == XBRLItem.PeriodType.DURATION;
			}
		}
		Set<Object> periods = new LinkedHashSet<Object>(layout.getFactsSelector().getAspectDistinctValues(PERIOD_ASPECT, null));
		if (dp instanceof InstancePaneDataProvider)
			((InstancePaneDataProvider) dp).getEditorSource().processAspect(PERIOD_ASPECT, null, periods, null);
		for (Object obj : periods) {
			if (obj instanceof XBRLPeriod) {
				XBRLPeriod p = (XBRLPeriod) obj;
				if (bInstants && p.isInstant())
					instants.add(new ColumnPeriod(null, p));
				if (bDurations && p.isDuration())
					durations.add(new ColumnPeriod(null, p));
			}
		}
		if (bInstants)
			instants.addAll(instantPeriods);
		if (bDurations)
			durations.addAll(durationPeriods);
		return DlgEditDimensionCombinations.combinationsOf(bInstants, bDurations, instants, durations);
	}

	/** Keeps the combinations left unticked as excluded, and the counts of the table. */
	private void storeExclusions() {
		vcf.removeAllExcludedPeriods(role, itemKind, itemName);
		Set<PeriodCombination> excluded = combinations.getCombinations(false);
		for (PeriodCombination pc : excluded)
			vcf.addExcludedPeriod(pc, role, itemKind, itemName);
		layout.setTotZMissingCombinations(numCombinations);
		layout.setNumZMissingCombinationsExcluded(excluded.size());
	}
}

/*
 * Modal dialog over the export dialog that lists the period combinations of one view as a table of
 * tick boxes. The constructor builds the combinations from the view's axes through combinationsOf
 * and sets each tick from the excluded set. OK and Cancel only hide the window, so after the modal
 * setVisible call returns the ticks can still be read through getStatus and getEditedCombinations,
 * until clear empties the lists and disposes the window.
 */
package com.rs.xbrl.common.gui.export;

import com.elbeno.xbrl.dts.ColumnPeriod;
import com.elbeno.xbrl.dts.ValidCombinationsFilter;
import com.elbeno.xbrl.dts.ValidCombinationsFilter.PeriodCombination;
import com.elbeno.xbrl.gui.basic.ExceptionDialog;
import com.elbeno.xbrl.om.taxonomy.XBRLRoleType;
import com.elbeno.xbrl.uitools.UIUtils;
import com.rs.xbrl.common.gui.DimensionsPaneDataProvider;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * Lets the user choose the period combinations a view of the export dialog is exported with.
 * The combinations are those of its periods: instants, durations, or each duration with each
 * instant, as the axes of the view use them. The ones left unticked are excluded.
 */
public class DlgEditDimensionCombinations extends JDialog {

	private static final long serialVersionUID = -6183347302913315545L;

	/**
	 * Stays CANCEL_OPTION when the window is closed from its frame, since only the OK listener
	 * sets OK_OPTION.
	 */
	private int status = JOptionPane.CANCEL_OPTION;
	private CombinationsPanel combinations;

	/**
	 * @param excluded the combinations excluded so far; null for none
	 * @param tooltip the text of the primary item or table of the view
	 */
	public DlgEditDimensionCombinations(DlgRequestExportMethod parent, DimensionsPaneDataProvider dp,
			RoleRepresentationParameters rrp, ValidCombinationsFilter vcf, Set<PeriodCombination> excluded,
			List<ColumnPeriod> instantPeriods, List<ColumnPeriod> durationPeriods, XBRLRoleType role, int itemKind,
			String itemName, String tooltip) {
		// Modal: setVisible(true) blocks the caller until a button hides the window.
		super(parent, true);
		setTitle(parent.getTitle() + ": " + Messages.getString("DlgEditDimensionCombinations.title")); //$NON-NLS-1$ //$NON-NLS-2$
		UIUtils.setDlgBounds(this, ExceptionDialog.relativePosition(parent), 500, 400);
		// A combination found in excluded starts unticked; every other one starts ticked.
		combinations = new CombinationsPanel(combinationsOf(rrp, instantPeriods, durationPeriods), excluded);
		getContentPane().setLayout(new BorderLayout(5, 5));
		getContentPane().add(new JLabel("<html><b>" + rrp.getRole().getRepresentativeText() + "</b><br/>" //$NON-NLS-1$ //$NON-NLS-2$
				+ (tooltip == null ? "" : tooltip) + "</html>"), BorderLayout.NORTH); //$NON-NLS-1$ //$NON-NLS-2$
		getContentPane().add(combinations, BorderLayout.CENTER);
		getContentPane().add(makeButtons(), BorderLayout.SOUTH);
	}

	/** JOptionPane.OK_OPTION after OK, JOptionPane.CANCEL_OPTION otherwise. */
	public int getStatus() {
		return status;
	}

	/** The combinations ticked (included true) or left unticked (false). */
	public Set<PeriodCombination> getEditedCombinations(boolean included) {
		return combinations.getCombinations(included);
	}

	/** Drops the combinations and the window. */
	public void clear() {
		combinations.clear();
		dispose();
	}

	private JPanel makeButtons() {
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JButton btnOk = new JButton(Messages.getString("DlgEditDimensionPositions.btnNewButton.text")); //$NON-NLS-1$
		btnOk.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				status = JOptionPane.OK_OPTION;
				// Hiding rather than disposing keeps the panel's lists readable through
				// getEditedCombinations.
				setVisible(false);
			}
		});
		JButton btnCancel = new JButton(Messages.getString("DlgEditDimensionPositions.btnNewButton.text_1")); //$NON-NLS-1$
		btnCancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				status = JOptionPane.CANCEL_OPTION;
				setVisible(false);
			}
		});
		buttons.add(btnOk);
		buttons.add(btnCancel);
		return buttons;
	}

	/**
	 * The combinations of a view: when only one kind of period sits on the Z axis (or only one
	 * kind is used) its periods alone; otherwise each duration with each instant.
	 */
	private static List<PeriodCombination> combinationsOf(RoleRepresentationParameters rrp, List<ColumnPeriod> instants,
			List<ColumnPeriod> durations) {
		int instantAxis = rrp.getInstantAxis();
		int durationAxis = rrp.getDurationAxis();
		boolean useInstants, useDurations;
		// Example: instants on Z and durations on X give the instants alone. Both kinds on Z, or
		// neither, fall back to the kinds the view uses, so a view using both gives each duration
		// with each instant.
		if (instantAxis == HasPreferredModeAndDimensionAxisResolver.Z_AXIS && durationAxis != HasPreferredModeAndDimensionAxisResolver.Z_AXIS) {
			useInstants = true;
			useDurations = false;
		} else if (durationAxis == HasPreferredModeAndDimensionAxisResolver.Z_AXIS && instantAxis != HasPreferredModeAndDimensionAxisResolver.Z_AXIS) {
			useInstants = false;
			useDurations = true;
		} else {
			useInstants = rrp.isInstant();
			useDurations = rrp.isDuration();
		}
		return combinationsOf(useInstants, useDurations, instants, durations);
	}

	/** Instants alone, durations alone, or each duration with each instant. */
	static List<PeriodCombination> combinationsOf(boolean useInstants, boolean useDurations, Collection<ColumnPeriod> instants,
			Collection<ColumnPeriod> durations) {
		// Example: 2 durations and 3 instants in the last branch give 6 combinations, ordered by
		// duration, then instant; an empty list on either side gives none. The last branch also
		// runs when neither kind is used.
		List<PeriodCombination> result = new ArrayList<PeriodCombination>();
		if (useInstants && !useDurations) {
			for (ColumnPeriod ci : instants)
				result.add(new PeriodCombination(null, ci));
		} else if (useDurations && !useInstants) {
			for (ColumnPeriod cd : durations)
				result.add(new PeriodCombination(cd, null));
		} else {
			for (ColumnPeriod cd : durations)
				for (ColumnPeriod ci : instants)
					result.add(new PeriodCombination(cd, ci));
		}
		return result;
	}

	/**
	 * A list of period combinations, each with a tick box, and buttons to tick or clear them all.
	 */
	static class CombinationsPanel extends JPanel {

		private static final long serialVersionUID = 3024582707151416962L;

		private final List<PeriodCombination> combinations;
		/**
		 * Parallel to combinations: index i holds the tick of combination i, so the two lists must
		 * change together, as clear does.
		 */
		private final List<Boolean> included = new ArrayList<Boolean>();
		private final CombinationsModel model = new CombinationsModel();

		CombinationsPanel(List<PeriodCombination> combinations, Set<PeriodCombination> excluded) {
			super(new BorderLayout());
			this.combinations = combinations;
			for (PeriodCombination pc : combinations)
				included.add(excluded == null || !excluded.contains(pc));
			JTable table = new JTable(model);
			// Keeps the tick column narrow; the combination text takes the rest of the width.
			table.getColumnModel().getColumn(0).setMaxWidth(60);
			add(new JScrollPane(table), BorderLayout.CENTER);
			JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
			JButton btnAll = new JButton(Messages.getString("DlgEditDimensionCombinations.all")); //$NON-NLS-1$
			btnAll.addActionListener(e -> setAll(true));
			JButton btnNone = new JButton(Messages.getString("DlgEditDimensionCombinations.none")); //$NON-NLS-1$
			btnNone.addActionListener(e -> setAll(false));
			buttons.add(btnAll);
			buttons.add(btnNone);
			add(buttons, BorderLayout.SOUTH);
		}

		private void setAll(boolean value) {
			for (int i = 0; i < included.size(); i++)
				included.set(i, value);
			// The tick boxes are drawn from included, so the table must be told to repaint after
			// the whole list changes.
			model.fireTableDataChanged();
		}

		Set<PeriodCombination> getCombinations(boolean isIncluded) {
			// LinkedHashSet keeps table order; duplicate combinations in the list collapse to one.
			Set<PeriodCombination> result = new LinkedHashSet<PeriodCombination>();
			for (int i = 0; i < combinations.size(); i++)
				if (included.get(i) == isIncluded)
					result.add(combinations.get(i));
			return result;
		}

		void clear() {
			// combinations is the list built by combinationsOf for this panel, so clearing it
			// leaves the table with zero rows.
			combinations.clear();
			included.clear();
		}

		/** The text of a combination: the duration, an arrow and the instant. */
		private static String text(PeriodCombination pc) {
			StringBuilder sb = new StringBuilder();
			if (pc.getDurationPart() != null)
				sb.append(pc.getDurationPart().getStringColumnPeriod());
			if (pc.getInstantPart() != null) {
				if (sb.length() > 0)
					sb.append(" \u2192 "); //$NON-NLS-1$
				sb.append(pc.getInstantPart().getStringColumnPeriod());
			}
			return sb.toString();
		}

		private class CombinationsModel extends AbstractTableModel {
			private static final long serialVersionUID = -1452541916637373186L;

			@Override
			public int getRowCount() {
				return combinations.size();
			}

			@Override
			public int getColumnCount() {
				// Column 0 holds the tick, column 1 the combination text.
				return 2;
			}

			@Override
			public String getColumnName(int column) {
				return column == 0 ? Messages.getString("TaxonomyRolesAvailableToExportModel.columnHeader.include") //$NON-NLS-1$
						: Messages.getString("TaxonomyRolesAvailableToExportModel.columnHeader.combinations"); //$NON-NLS-1$
			}

			@Override
			public Class<?> getColumnClass(int column) {
				return column == 0 ? Boolean.class : String.class;
			}

			@Override
			public boolean isCellEditable(int row, int column) {
				// Only the tick column is editable; setValueAt ignores every other column.
				return column == 0;
			}

			@Override
			public Object getValueAt(int row, int column) {
				return column == 0 ? included.get(row) : text(combinations.get(row));
			}

			@Override
			public void setValueAt(Object value, int row, int column) {
				// Any value other than Boolean.TRUE, null included, stores false.
				if (column == 0)
					included.set(row, Boolean.TRUE.equals(value));
			}
		}
	}
}

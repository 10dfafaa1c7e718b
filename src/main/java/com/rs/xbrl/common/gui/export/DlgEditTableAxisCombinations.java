/*
 * Modal dialog that lists the Z levels (sheets) of a laid-out table, each with a tick, and writes
 * the unticked ones into the ValidCombinationsFilter as excluded Z-axis cell headers. The
 * constructor only stores the context and places the window. setEditingRole must be called before
 * the window is shown, as it builds the whole content from the layout and the filter's current
 * exclusions. On OK, storeExclusions replaces the view's exclusions and has the parent recount
 * them; Cancel leaves the filter untouched.
 */
package com.rs.xbrl.common.gui.export;

import com.elbeno.xbrl.dts.ColumnPeriod;
import com.elbeno.xbrl.dts.DimensionalInstanceExplorer;
import com.elbeno.xbrl.dts.ValidCombinationsFilter;
import com.elbeno.xbrl.gui.basic.ExceptionDialog;
import com.elbeno.xbrl.om.table.layout.XBRLTableLayout;
import com.elbeno.xbrl.om.taxonomy.XBRLRoleType;
import com.elbeno.xbrl.uitools.UIUtils;
import com.rs.xbrl.common.gui.DimensionsPaneDataProvider;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;

/**
 * Shows how a table (table linkbase layout) of the export dialog will be exported: its size and
 * its sheets (Z levels). The user chooses the sheets; the ones left unticked are not exported
 * (they are kept in the filter of the dialog as excluded headers of the Z axis) and the counts
 * the dialog shows for the table are updated. The period combinations of the view are not
 * edited here: the dialog clears them after OK, as the layout edited may no longer match them.
 */
public class DlgEditTableAxisCombinations extends JDialog {

	private static final long serialVersionUID = 8101219893001839405L;

	/** The Z axis, as the filter numbers the axes of a table. */
	private static final int Z_AXIS = 1;

	private final DlgRequestExportMethod parent;
	private final ValidCombinationsFilter vcf;
	private final XBRLRoleType role;
	private final int itemKind;
	private final String itemName;
	/**
	 * Stays CANCEL_OPTION when the window is closed from its frame.
	 */
	private int status = JOptionPane.CANCEL_OPTION;
	private XBRLTableLayout layout;
	private DefaultTableModel levels;

	/**
	 * @param ie the explorer of the report the export dialog uses
	 * @param instantPeriods, durationPeriods periods of the view (not edited here)
	 */
	public DlgEditTableAxisCombinations(DlgRequestExportMethod parent, DimensionalInstanceExplorer ie,
			DimensionsPaneDataProvider dp, ValidCombinationsFilter vcf, XBRLRoleType role, int itemKind, String itemName,
			List<ColumnPeriod> instantPeriods, List<ColumnPeriod> durationPeriods) {
		super(parent, true);
		this.parent = parent;
		this.vcf = vcf;
		this.role = role;
		this.itemKind = itemKind;
		this.itemName = itemName;
		setTitle(parent.getTitle() + ": " + Messages.getString("DlgEditTableAxisCombinations.title")); //$NON-NLS-1$ //$NON-NLS-2$
		UIUtils.setDlgBounds(this, ExceptionDialog.relativePosition(parent), 500, 400);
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
		// Clearing first lets setEditingRole run again for another table without stacking
		// components.
		getContentPane().removeAll();
		getContentPane().setLayout(new BorderLayout(5, 5));
		getContentPane().add(new JLabel("<html><b>" + rrp.getRole().getRepresentativeText() + "</b><br/>" + tooltip //$NON-NLS-1$ //$NON-NLS-2$
				+ "<br/>X: " + layout.getColumnCount() + " &nbsp; Y: " + layout.getRowCount() + " &nbsp; Z: " //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				+ layout.getZLevels() + "</html>"), BorderLayout.NORTH); //$NON-NLS-1$

		levels = new DefaultTableModel(new Object[] { Messages.getString("TaxonomyRolesAvailableToExportModel.columnHeader.include"), //$NON-NLS-1$
				Messages.getString("DlgEditTableAxisCombinations.zLevels") }, 0) { //$NON-NLS-1$
			private static final long serialVersionUID = 1L;

			@Override
			public Class<?> getColumnClass(int column) {
				return column == 0 ? Boolean.class : String.class;
			}

			@Override
			public boolean isCellEditable(int row, int column) {
				return column == 0;
			}
		};
		// Z levels are numbered from 1 while model rows start at 0, so level z sits in row z-1. A
		// tick starts cleared when the filter already excludes that level's cell.
		for (int z = 1; z <= layout.getZLevels(); z++)
			levels.addRow(new Object[] { !vcf.isExcludedDimMemberCellHeader(role, itemKind, itemName, Z_AXIS, layout.getZLevelCell(z)),
					z + ". " + layout.getZLevelLabel(z) }); //$NON-NLS-1$
		JTable table = new JTable(levels);
		table.getColumnModel().getColumn(0).setMaxWidth(60);
		JScrollPane levelsPane = new JScrollPane(table);
		levelsPane.setBorder(new TitledBorder(Messages.getString("DlgEditTableAxisCombinations.zLevels"))); //$NON-NLS-1$
		getContentPane().add(levelsPane, BorderLayout.CENTER);

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JButton btnOk = new JButton(Messages.getString("DlgEditDimensionPositions.btnNewButton.text")); //$NON-NLS-1$
		btnOk.addActionListener(e -> {
			// Commits a tick still being edited, so the last click reaches the model before
			// storeExclusions reads it.
			if (table.isEditing())
				table.getCellEditor().stopCellEditing();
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

	/** Keeps the sheets left unticked as excluded, and the count of them in the table. */
	private void storeExclusions() {
		// Every excluded header of the view is dropped first, so ticking a level again removes its
		// exclusion; only the rows now unticked are added back.
		vcf.removeAllExcludedDimMemberCellHeaders(role, itemKind, itemName);
		// Example: with three levels and row 1 unticked, only the cell of level 2 is added.
		for (int z = 1; z <= levels.getRowCount(); z++)
			if (!Boolean.TRUE.equals(levels.getValueAt(z - 1, 0)))
				vcf.addExcludedDimMemberCellHeader(role, itemKind, itemName, Z_AXIS, layout.getZLevelCell(z));
		parent.updateZNumExcluded(layout, role, itemKind, itemName);
	}
}

/*
 * A modal dialog that keeps a list of FilingIndicatorRow and shows it through RowsModel. The code
 * column is read-only, and the mode column is edited with a combo box holding every
 * FilingSerializationMode. setEBAProcessor fills the rows from the processor's filing-indicators
 * tuple, and addCode appends a code or resets an existing one. Both go through findRow, so each
 * trimmed code appears only once. OK commits any open edit, sets the status and disposes the
 * dialog; the caller then reads getStatus and getRows.
 */
package com.rs.xbrl.common.gui.eba.find;

import com.elbeno.xbrl.adins.eba.EBAProcessor;
import com.elbeno.xbrl.om.instance.XBRLFact;
import com.elbeno.xbrl.om.instance.XBRLFactTuple;
import com.elbeno.xbrl.util.GeneralIterable;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;

/**
 * Edits the filing indicators of an EBA report: one row per indicator code with its mode
 * (filed, filed with filed="true", not filed with filed="false", or left out). The rows start
 * from the indicators of the report the EBA processor holds; new codes can be added. The
 * caller reads the rows when the status is OK.
 */
public class DlgFilingIndicators extends JDialog {

	private static final long serialVersionUID = 4312846650357640120L;

	/** One indicator code and how it is to be written. */
	public static class FilingIndicatorRow {

		private final String code;

		/**
		 * Mutable so that both the table and addCode can change it, while the code stays fixed.
		 */
		private EBAProcessor.FilingSerializationMode mode;

		public FilingIndicatorRow(String code, EBAProcessor.FilingSerializationMode mode) {
			this.code = code;
			this.mode = mode;
		}

		public String getCode() {
			return code;
		}

		public EBAProcessor.FilingSerializationMode getMode() {
			return mode;
		}

		public void setMode(EBAProcessor.FilingSerializationMode mode) {
			this.mode = mode;
		}
	}

	private final List<FilingIndicatorRow> rows = new ArrayList<FilingIndicatorRow>();

	private int status = JOptionPane.CANCEL_OPTION;

	private final RowsModel model = new RowsModel();

	private JTable table = null;

	public DlgFilingIndicators(JFrame parent) {
		super(parent, Messages.getString("DlgFilingIndicators.title"), true); //$NON-NLS-1$
		// Closing the window disposes the dialog and leaves the status at CANCEL_OPTION.
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		// Calling getTable here creates the table field before the button listeners can use it.
		getContentPane().add(new JScrollPane(getTable()), BorderLayout.CENTER);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JButton add = new JButton(Messages.getString("DlgFilingIndicators.add")); //$NON-NLS-1$
		add.addActionListener(e -> addCode());
		JButton ok = new JButton(Messages.getString("DlgFilingIndicators.ok")); //$NON-NLS-1$
		ok.addActionListener(e -> {
			// A combo-box choice still being edited is committed before the status becomes OK.
			if (table.isEditing())
				table.getCellEditor().stopCellEditing();
			status = JOptionPane.OK_OPTION;
			dispose();
		});
		JButton cancel = new JButton(Messages.getString("DlgFilingIndicators.cancel")); //$NON-NLS-1$
		cancel.addActionListener(e -> {
			status = JOptionPane.CANCEL_OPTION;
			dispose();
		});
		buttons.add(add);
		buttons.add(ok);
		buttons.add(cancel);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		// Pressing Enter confirms, as the OK button does.
		getRootPane().setDefaultButton(ok);
		setSize(460, 400);
		setLocationRelativeTo(parent);
	}

	private JTable getTable() {
		if (table == null) {
			table = new JTable(model);
			table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			JComboBox<EBAProcessor.FilingSerializationMode> modes = new JComboBox<EBAProcessor.FilingSerializationMode>(
					EBAProcessor.FilingSerializationMode.values());
			// Only the mode column gets the combo-box editor.
			table.getColumnModel().getColumn(1).setCellEditor(new DefaultCellEditor(modes));
		}
		return table;
	}

	/**
	 * Reads the indicators of the report held by the processor: an indicator with filed="false"
	 * is EXCLUDEFORCE, with filed="true" INCLUDEFORCE, without the attribute INCLUDE.
	 */
	public void setEBAProcessor(EBAProcessor eba) {
		// The rows are cleared even when no processor or instance is given, which leaves an empty
		// table.
		rows.clear();
		// The tuple is looked up only when the processor holds an instance.
		XBRLFactTuple tuple = eba == null || eba.getInstance() == null ? null : eba.getFilingIndicatorsTuple();
		if (tuple != null) {
			for (XBRLFact fi : GeneralIterable.asIterator(tuple.iterator())) {
				String code = fi.getStringValue();
				// A null code is skipped. A repeated code keeps the mode of its first occurrence.
				if (code == null || findRow(code) != null)
					continue;
				String filed = fi.getAttributeValue(EBAProcessor.filed);
				EBAProcessor.FilingSerializationMode mode = EBAProcessor.FilingSerializationMode.INCLUDE;
				if (filed != null) {
					filed = filed.trim();
					// The attribute is trimmed before the test. For example, " 0 " becomes "0" and
					// gives EXCLUDEFORCE, while "true", "1" or any other text gives INCLUDEFORCE.
					mode = "false".equals(filed) || "0".equals(filed) ? EBAProcessor.FilingSerializationMode.EXCLUDEFORCE //$NON-NLS-1$ //$NON-NLS-2$
							: EBAProcessor.FilingSerializationMode.INCLUDEFORCE;
				}
				rows.add(new FilingIndicatorRow(code.trim(), mode));
			}
		}
		model.fireTableDataChanged();
	}

	private FilingIndicatorRow findRow(String code) {
		for (FilingIndicatorRow r : rows) {
			// Only the argument is trimmed here, because stored codes were trimmed when their rows
			// were made.
			if (r.getCode().equals(code.trim()))
				return r;
		}
		return null;
	}

	private void addCode() {
		String code = JOptionPane.showInputDialog(this, Messages.getString("DlgFilingIndicators.newCode")); //$NON-NLS-1$
		// Cancelling the input box or entering blank text changes nothing.
		if (code == null || code.trim().isEmpty())
			return;
		FilingIndicatorRow row = findRow(code);
		if (row == null) {
			row = new FilingIndicatorRow(code.trim(), EBAProcessor.FilingSerializationMode.INCLUDE);
			rows.add(row);
		} else {
			// Entering a code that already exists switches its row back to INCLUDE instead of
			// adding a second row.
			row.setMode(EBAProcessor.FilingSerializationMode.INCLUDE);
		}
		model.fireTableDataChanged();
		int i = rows.indexOf(row);
		// The added or reset row is selected so the user sees it; its index is valid because the
		// row is always in the list.
		table.getSelectionModel().setSelectionInterval(i, i);
	}

	/** The rows as the user left them. */
	public List<FilingIndicatorRow> getRows() {
		// Returns the dialog's own list, not a copy, so the caller and the dialog share changes.
		return rows;
	}

	/** JOptionPane.OK_OPTION when confirmed, JOptionPane.CANCEL_OPTION otherwise. */
	public int getStatus() {
		return status;
	}

	private class RowsModel extends AbstractTableModel {

		private static final long serialVersionUID = 7105398526120916725L;

		@Override
		public int getRowCount() {
			return rows.size();
		}

		@Override
		public int getColumnCount() {
			return 2;
		}

		@Override
		public String getColumnName(int column) {
			return column == 0 ? Messages.getString("DlgFilingIndicators.colCode") //$NON-NLS-1$
					: Messages.getString("DlgFilingIndicators.colMode"); //$NON-NLS-1$
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			FilingIndicatorRow r = rows.get(rowIndex);
			return columnIndex == 0 ? r.getCode() : r.getMode();
		}

		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return columnIndex == 1;
		}

		@Override
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			// Values other than a FilingSerializationMode, or edits to the code column, are
			// ignored.
			if (columnIndex == 1 && aValue instanceof EBAProcessor.FilingSerializationMode)
				rows.get(rowIndex).setMode((EBAProcessor.FilingSerializationMode) aValue);
		}
	}
}

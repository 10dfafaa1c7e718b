/*
 * Opens a modal dialog that edits the list of named XPath batch functions and the run-on-save flag
 * kept by BatchProcessorManager. The dialog copies each function's name and expression into string
 * pairs, the table reads and writes those pairs, and Add and Remove change the copy. Only OK
 * builds new functions from the pairs and hands them, with the check box state, back to the
 * manager, so Cancel or closing the window leaves the manager unchanged.
 */
package com.rs.xbrl.common.gui.batch;

import com.elbeno.xbrl.gui.basic.AppContext;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

/**
 * Opens the batch functions dialog: the list of named XPath checks run over a report and whether
 * they run each time a report is saved.
 */
public class BatchProcessorAction extends AbstractAction {

	private static final long serialVersionUID = -7264380122046474587L;

	public BatchProcessorAction() {
		super(Messages.getString("BatchProcessorAction.name")); //$NON-NLS-1$
		putValue(SHORT_DESCRIPTION, Messages.getString("BatchProcessorAction.tooltip")); //$NON-NLS-1$
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// The owner is the window that holds the component that fired the event, else the
		// application when it is a window, else none.
		Window owner = null;
		if (e != null && e.getSource() instanceof Component)
			owner = SwingUtilities.getWindowAncestor((Component) e.getSource());
		if (owner == null && AppContext.getApplication() instanceof Window)
			owner = (Window) AppContext.getApplication();
		// The dialog is application-modal, so this call blocks until the dialog is disposed.
		new DlgBatchFunctions(owner).setVisible(true);
	}

	private static class DlgBatchFunctions extends JDialog {

		private static final long serialVersionUID = 2467145014392838004L;

		/**
		 * Working copy as {name, expression} pairs, filled from the manager when the dialog is
		 * made; edits change only this copy.
		 */
		private final List<String[]> rows = new ArrayList<String[]>();

		DlgBatchFunctions(Window owner) {
			super(owner, Messages.getString("BatchProcessorAction.title"), ModalityType.APPLICATION_MODAL); //$NON-NLS-1$
			setDefaultCloseOperation(DISPOSE_ON_CLOSE);
			for (BatchProcessorManager.BatchFunction f : BatchProcessorManager.SINGLETON.getFunctions())
				rows.add(new String[] { f.getName(), f.getExpression() });
			final AbstractTableModel model = new AbstractTableModel() {

				private static final long serialVersionUID = 1L;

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
					return column == 0 ? Messages.getString("BatchProcessorAction.colName") //$NON-NLS-1$
							: Messages.getString("BatchProcessorAction.colExpression"); //$NON-NLS-1$
				}

				@Override
				public Object getValueAt(int row, int column) {
					return rows.get(row)[column];
				}

				@Override
				public boolean isCellEditable(int row, int column) {
					return true;
				}

				@Override
				public void setValueAt(Object value, int row, int column) {
					// A null edit is stored as an empty string, so edits never put null into a
					// pair.
					rows.get(row)[column] = value == null ? "" : value.toString(); //$NON-NLS-1$
				}
			};
			final JTable table = new JTable(model);
			table.getColumnModel().getColumn(0).setPreferredWidth(150);
			table.getColumnModel().getColumn(1).setPreferredWidth(400);
			final JCheckBox onSave = new JCheckBox(Messages.getString("BatchProcessorAction.onSave"), //$NON-NLS-1$
					BatchProcessorManager.SINGLETON.isExecuteOnSave());
			onSave.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

			JButton add = new JButton(Messages.getString("BatchProcessorAction.add")); //$NON-NLS-1$
			add.addActionListener(ev -> {
				rows.add(new String[] { "", "" }); //$NON-NLS-1$ //$NON-NLS-2$
				model.fireTableDataChanged();
				// The new row goes straight into editing on its name cell.
				table.editCellAt(rows.size() - 1, 0);
			});
			JButton remove = new JButton(Messages.getString("BatchProcessorAction.remove")); //$NON-NLS-1$
			remove.addActionListener(ev -> {
				// Editing is cancelled first so an open editor does not write its value into a row
				// that is removed or has moved; with no row selected nothing is removed.
				if (table.isEditing())
					table.getCellEditor().cancelCellEditing();
				int r = table.getSelectedRow();
				if (r >= 0) {
					rows.remove(r);
					model.fireTableDataChanged();
				}
			});
			JButton ok = new JButton(Messages.getString("BatchProcessorAction.ok")); //$NON-NLS-1$
			ok.addActionListener(ev -> {
				// Commits an edit still in progress so that it is saved too.
				if (table.isEditing())
					table.getCellEditor().stopCellEditing();
				List<BatchProcessorManager.BatchFunction> l = new ArrayList<BatchProcessorManager.BatchFunction>();
				for (String[] r : rows)
					l.add(new BatchProcessorManager.BatchFunction(r[0], r[1]));
				// The manager gets a new list built from every pair, which replaces its functions.
				BatchProcessorManager.SINGLETON.setFunctions(l);
				BatchProcessorManager.SINGLETON.setExecuteOnSave(onSave.isSelected());
				dispose();
			});
			JButton cancel = new JButton(Messages.getString("BatchProcessorAction.cancel")); //$NON-NLS-1$
			cancel.addActionListener(ev -> dispose());
			JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
			buttons.add(add);
			buttons.add(remove);
			buttons.add(ok);
			buttons.add(cancel);

			getContentPane().add(onSave, BorderLayout.NORTH);
			getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);
			getContentPane().add(buttons, BorderLayout.SOUTH);
			setSize(620, 360);
			setLocationRelativeTo(owner);
		}
	}
}

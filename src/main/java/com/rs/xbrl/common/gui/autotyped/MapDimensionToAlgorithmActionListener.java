/*
 * Lets the user choose, in a modal table dialog, which algorithm makes the new values of each
 * typed dimension of the current DTS. The typed dimensions are read from the DTS dimensions
 * processor. Each row starts from the stored choice or the default class, and the table model
 * writes edits into the chosen array. OK writes every row back through the shared
 * dimension-to-algorithm map, while Cancel or closing the window drops all edits.
 */
package com.rs.xbrl.common.gui.autotyped;

import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.xdt.XDTDimension;
import com.elbeno.xbrl.om.xdt.XDTProcessor;
import com.elbeno.xbrl.util.GeneralIterable;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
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
import javax.swing.table.AbstractTableModel;
import javax.xml.namespace.QName;

/**
 * Opens the dialog that chooses, for each typed dimension of the DTS, the algorithm that makes
 * its new values.
 */
public class MapDimensionToAlgorithmActionListener implements ActionListener {

	/** The application whose DTS is mapped. */
	public interface HasMapDimensionToAlgorithm {

		DTSContainer getDTS();

		JFrame getFrameForDialogs();
	}

	private final HasMapDimensionToAlgorithm app;

	public MapDimensionToAlgorithmActionListener(HasMapDimensionToAlgorithm app) {
		this.app = app;
	}

	/** The label of an algorithm class: its text in the bundle, else the class name. */
	static String label(String className) {
		// Messages marks a missing key with a leading '!', and then the class name is shown; for
		// example, AutoTypedSequenceAlgorithm looks up the key
		// Algorithm.AutoTypedSequenceAlgorithm.
		String s = Messages.getString("Algorithm." + className.substring(className.lastIndexOf('.') + 1)); //$NON-NLS-1$
		return s.startsWith("!") ? className : s; //$NON-NLS-1$
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		DTSContainer dts = app.getDTS();
		List<QName> dims = new ArrayList<QName>();
		// Without a DTS or a dimensions processor the list stays empty, and the user is told there
		// is nothing to map.
		Object p = dts == null ? null : dts.getProcessor("XBRLDimensions"); //$NON-NLS-1$
		if (p instanceof XDTProcessor) {
			for (XDTDimension d : GeneralIterable.asIterator(((XDTProcessor) p).getDimensions())) {
				if (d.getDimensionType() == XDTDimension.TYPED)
					dims.add(d.getItem().getQName());
			}
		}
		if (dims.isEmpty()) {
			JOptionPane.showMessageDialog(app.getFrameForDialogs(), Messages.getString("MapDimensionToAlgorithm.noTyped"), //$NON-NLS-1$
					Messages.getString("MapDimensionToAlgorithm.title"), JOptionPane.INFORMATION_MESSAGE); //$NON-NLS-1$
			return;
		}
		final String[] chosen = new String[dims.size()];
		for (int i = 0; i < dims.size(); i++) {
			String c = AutoTypedDimensionToAlgorithmMap.SINGLETON.getClassName(dims.get(i));
			// A dimension with no stored choice shows the default class, which setClassName
			// removes again rather than storing it.
			chosen[i] = c == null ? AutoTypedDimensionToAlgorithmMap.getDefault().getClass().getName() : c;
		}
		final JDialog dlg = new JDialog(app.getFrameForDialogs(), Messages.getString("MapDimensionToAlgorithm.title"), true); //$NON-NLS-1$
		final JTable table = new JTable(new AbstractTableModel() {

			private static final long serialVersionUID = 1L;

			@Override
			public int getRowCount() {
				return dims.size();
			}

			@Override
			public int getColumnCount() {
				return 2;
			}

			@Override
			public String getColumnName(int column) {
				return Messages.getString("MapDimensionToAlgorithm.col" + column); //$NON-NLS-1$
			}

			@Override
			public Object getValueAt(int row, int column) {
				// Each read makes a new AlgorithmChoice; because its equals goes by class name,
				// the combo box editor can still select the matching entry.
				return column == 0 ? dims.get(row).toString() : new AlgorithmChoice(chosen[row]);
			}

			@Override
			public boolean isCellEditable(int row, int column) {
				return column == 1;
			}

			@Override
			public void setValueAt(Object value, int row, int column) {
				if (value instanceof AlgorithmChoice)
					chosen[row] = ((AlgorithmChoice) value).className;
			}
		});
		JComboBox<AlgorithmChoice> combo = new JComboBox<AlgorithmChoice>();
		for (String c : AutoTypedDimensionToAlgorithmMap.KNOWN_ALGORITHMS)
			combo.addItem(new AlgorithmChoice(c));
		// The editor offers only the known algorithms.
		table.getColumnModel().getColumn(1).setCellEditor(new DefaultCellEditor(combo));
		JButton ok = new JButton(Messages.getString("MapDimensionToAlgorithm.ok")); //$NON-NLS-1$
		ok.addActionListener(ev -> {
			// Commits a choice still being edited; otherwise the last change would not reach
			// chosen before saving.
			if (table.isEditing())
				table.getCellEditor().stopCellEditing();
			// Every row is written, changed or not, and each call saves the properties.
			for (int i = 0; i < dims.size(); i++)
				AutoTypedDimensionToAlgorithmMap.SINGLETON.setClassName(dims.get(i), chosen[i]);
			dlg.dispose();
		});
		JButton cancel = new JButton(Messages.getString("MapDimensionToAlgorithm.cancel")); //$NON-NLS-1$
		cancel.addActionListener(ev -> dlg.dispose());
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(ok);
		buttons.add(cancel);
		dlg.getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);
		dlg.getContentPane().add(buttons, BorderLayout.SOUTH);
		dlg.setSize(620, 320);
		dlg.setLocationRelativeTo(app.getFrameForDialogs());
		// The dialog is modal, so this call returns only after the dialog is closed.
		dlg.setVisible(true);
	}

	/** An algorithm class shown by its label. */
	private static class AlgorithmChoice {
		final String className;

		AlgorithmChoice(String className) {
			this.className = className;
		}

		@Override
		public String toString() {
			return label(className);
		}

		/**
		 * Matching by class name lets a fresh choice equal the combo entry for the same class.
		 */
		@Override
		public boolean equals(Object o) {
			return o instanceof AlgorithmChoice && ((AlgorithmChoice) o).className.equals(className);
		}

		@Override
		public int hashCode() {
			return className.hashCode();
		}
	}
}

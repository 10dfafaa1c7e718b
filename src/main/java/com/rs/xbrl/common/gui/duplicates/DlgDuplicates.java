/*
 * A modal dialog that, in setInstance, groups items by node name plus a PCUEqual of parent list,
 * context and unit, and shows only groups of two or more as table rows. Rows of one group sit next
 * to each other and share a group number, which GroupRenderer uses to alternate backgrounds. The
 * first column edits each row's remove flag in place. The caller shows the dialog, then reads
 * getStatus and, on OK, getToRemoveFacts. The dialog only hides when closed, so it can be filled
 * again with setInstance or emptied with clear.
 */
package com.rs.xbrl.common.gui.duplicates;

import com.elbeno.xbrl.om.instance.PCUEqual;
import com.elbeno.xbrl.om.instance.XBRLFact;
import com.elbeno.xbrl.om.instance.XBRLFactItem;
import com.elbeno.xbrl.om.instance.XBRLFactNumeric;
import com.elbeno.xbrl.om.instance.XBRLInstance;
import com.elbeno.xbrl.om.instance.XBRLUnit;
import com.elbeno.xbrl.util.GeneralIterable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Lists the duplicate items of a report: items of the same concept with the same parent, an
 * equal context and an equal unit. Each group is shown together; the user ticks the facts to
 * remove. Ticked at the start are the later facts of each group whose values all agree, so the
 * first one is kept; groups with differing values start unticked.
 */
public class DlgDuplicates extends JDialog {

	private static final long serialVersionUID = -1949474417613716386L;

	private static class Row {
		final XBRLFactItem fact;

		/**
		 * The zero-based index of the group, counted only over groups that have duplicates.
		 */
		final int group;

		/**
		 * Set at the start by setInstance and afterwards by the tick column through setValueAt.
		 */
		boolean remove;

		Row(XBRLFactItem fact, int group, boolean remove) {
			this.fact = fact;
			this.group = group;
			this.remove = remove;
		}
	}

	private final List<Row> rows = new ArrayList<Row>();

	/**
	 * Stays CANCEL_OPTION unless the remove button is pressed, so closing the window counts as
	 * cancel.
	 */
	private int status = JOptionPane.CANCEL_OPTION;

	private final DuplicatesModel model = new DuplicatesModel();

	private final JLabel summary = new JLabel();

	private JTable table;

	public DlgDuplicates(JFrame parent) {
		super(parent, Messages.getString("DlgDuplicates.title"), true); //$NON-NLS-1$
		// Hiding rather than disposing keeps the rows and the status readable after the dialog
		// closes.
		setDefaultCloseOperation(HIDE_ON_CLOSE);
		table = new JTable(model);
		table.getColumnModel().getColumn(0).setMaxWidth(70);
		// This renderer covers the Object columns only. The Boolean tick column keeps JTable's own
		// check-box renderer and is not tinted.
		table.setDefaultRenderer(Object.class, new GroupRenderer());
		summary.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		getContentPane().add(summary, BorderLayout.NORTH);
		getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JButton ok = new JButton(Messages.getString("DlgDuplicates.remove")); //$NON-NLS-1$
		ok.addActionListener(e -> {
			// A tick still being edited is committed first, so getToRemoveFacts sees it.
			if (table.isEditing())
				table.getCellEditor().stopCellEditing();
			status = JOptionPane.OK_OPTION;
			setVisible(false);
		});
		JButton cancel = new JButton(Messages.getString("DlgDuplicates.cancel")); //$NON-NLS-1$
		cancel.addActionListener(e -> {
			status = JOptionPane.CANCEL_OPTION;
			setVisible(false);
		});
		buttons.add(ok);
		buttons.add(cancel);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		setSize(760, 420);
		setLocationRelativeTo(parent);
	}

	/** Finds the duplicate groups of the instance. */
	public void setInstance(XBRLInstance instance) {
		rows.clear();
		// Resetting the status stops an OK from an earlier use from carrying over.
		status = JOptionPane.CANCEL_OPTION;
		// The LinkedHashMap keeps groups in the order their first fact was met, so the table
		// follows the order of the item iteration.
		Map<List<Object>, List<XBRLFactItem>> groups = new LinkedHashMap<List<Object>, List<XBRLFactItem>>();
		if (instance != null) {
			for (XBRLFactItem fi : GeneralIterable.asIterator(instance.getInstanceRootNode().getItems())) {
				// Blank, deleted and context-less items never take part in grouping.
				if (fi.isBlank() || fi.isDeleted() || fi.getContext() == null)
					continue;
				XBRLUnit unit = fi instanceof XBRLFactNumeric ? ((XBRLFactNumeric) fi).getUnit() : null;
				// A list key is equal to another when its elements are equal, so grouping depends
				// on node-name equality and on PCUEqual's own equals and hashCode. Non-numeric
				// items use a null unit.
				List<Object> key = Arrays.asList(fi.getNodeName(), new PCUEqual(fi.getParentXBRLFactsList(), fi.getContext(), unit));
				groups.computeIfAbsent(key, k -> new ArrayList<XBRLFactItem>()).add(fi);
			}
		}
		int g = 0;
		int dups = 0;
		for (List<XBRLFactItem> l : groups.values()) {
			// A group of one is not a duplicate and uses up no group number.
			if (l.size() < 2)
				continue;
			boolean consistent = true;
			// A nil fact compares as null, so two nils agree while a nil and an empty string
			// differ.
			String first = l.get(0).isNil() ? null : l.get(0).getStringValue();
			for (XBRLFactItem fi : l)
				consistent &= Objects.equals(first, fi.isNil() ? null : fi.getStringValue());
			for (int i = 0; i < l.size(); i++)
				rows.add(new Row(l.get(i), g, consistent && i > 0));
			// Counts the extra facts of each group. For example, groups of 2 and 3 give g = 2 and
			// dups = 3 in the summary.
			dups += l.size() - 1;
			g++;
		}
		summary.setText(String.format(Messages.getString("DlgDuplicates.summary"), g, dups)); //$NON-NLS-1$
		model.fireTableDataChanged();
	}

	/** JOptionPane.OK_OPTION when the user asked to remove the ticked facts. */
	public int getStatus() {
		return status;
	}

	/** The facts ticked for removal. */
	public Collection<XBRLFact> getToRemoveFacts() {
		// The facts come back in table order, that is, group by group.
		List<XBRLFact> l = new ArrayList<XBRLFact>();
		for (Row r : rows) {
			if (r.remove)
				l.add(r.fact);
		}
		return l;
	}

	/** Forgets the instance and its facts. */
	public void clear() {
		rows.clear();
		summary.setText(""); //$NON-NLS-1$
		model.fireTableDataChanged();
	}

	private class DuplicatesModel extends AbstractTableModel {

		private static final long serialVersionUID = 1L;

		@Override
		public int getRowCount() {
			return rows.size();
		}

		@Override
		public int getColumnCount() {
			// The columns are the remove tick, local name, context id, unit id and value; their
			// titles come from the keys DlgDuplicates.col0 to col4.
			return 5;
		}

		@Override
		public String getColumnName(int column) {
			return Messages.getString("DlgDuplicates.col" + column); //$NON-NLS-1$
		}

		@Override
		public Class<?> getColumnClass(int columnIndex) {
			return columnIndex == 0 ? Boolean.class : Object.class;
		}

		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return columnIndex == 0;
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			Row r = rows.get(rowIndex);
			XBRLFactItem fi = r.fact;
			switch (columnIndex) {
			case 0:
				return r.remove;
			case 1:
				return fi.getNodeName() == null ? "" : fi.getNodeName().getLocalPart(); //$NON-NLS-1$
			case 2:
				// Never null here, because setInstance skipped facts without a context.
				return fi.getContext().getId();
			case 3:
				XBRLUnit u = fi instanceof XBRLFactNumeric ? ((XBRLFactNumeric) fi).getUnit() : null;
				return u == null ? "" : u.getId(); //$NON-NLS-1$
			default:
				return fi.isNil() ? "nil" : fi.getStringValue(); //$NON-NLS-1$
			}
		}

		@Override
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			// Only Boolean values in the tick column are stored; anything else is ignored.
			if (columnIndex == 0 && aValue instanceof Boolean)
				rows.get(rowIndex).remove = (Boolean) aValue;
		}
	}

	/** Alternates the background per group, so the facts of one group stand together. */
	private class GroupRenderer extends DefaultTableCellRenderer {

		private static final long serialVersionUID = 1L;

		@Override
		public Component getTableCellRendererComponent(JTable t, Object value, boolean isSelected, boolean hasFocus,
				int row, int column) {
			Component c = super.getTableCellRendererComponent(t, value, isSelected, hasFocus, row, column);
			if (!isSelected) {
				Color alt = UIManager.getColor("Table.alternateRowColor"); //$NON-NLS-1$
				// Even groups use the table background, and odd groups use the look and feel's
				// alternate row colour or a light fallback. Selected rows keep the selection
				// colour from the superclass.
				c.setBackground(rows.get(row).group % 2 == 0 ? t.getBackground() : (alt != null ? alt : new Color(235, 235, 245)));
			}
			return c;
		}
	}
}

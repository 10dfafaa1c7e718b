/*
 * Holds a table whose first two columns, what a row applies to and its name, are fixed and are
 * followed by one column per given value header. Every edit, add, delete and reset goes straight
 * to the abstract methods. After each of these reload rebuilds the row list in a fixed order from
 * the subclass, so the list is only a view and never holds the settings. The constructor does not
 * fill the rows: a subclass must first set up what its abstract methods use and then call reload
 * itself.
 */
package com.rs.xbrl.common.actions;

import com.elbeno.xbrl.gui.basic.AppContext;
import com.elbeno.xbrl.gui.interfaces.HasFrame;
import com.elbeno.xbrl.util.XMLTools;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;
import javax.xml.namespace.QName;

/**
 * The dialog the two fact options actions share: one row per setting (the default, then the
 * data types, then the concepts) with editable value columns; a change is given to the helper at
 * once, which keeps it in the application properties.
 */
abstract class FactOptionsDialog extends JDialog {

	private static final long serialVersionUID = -5206587407813442151L;

	/** A row: the QName it applies to and whether it names a concept. */
	protected static class Entry {
		final QName qname;

		final boolean concept;

		Entry(QName qname, boolean concept) {
			this.qname = qname;
			this.concept = concept;
		}
	}

	/**
	 * Rows in table order; table row indexes are used directly against this list.
	 */
	protected final List<Entry> entries = new ArrayList<Entry>();

	protected final AbstractTableModel model;

	protected final JTable table;

	/**
	 * Empty panel above the table where subclasses add their own controls.
	 */
	protected final JPanel north = new JPanel(new BorderLayout());

	/** The owner: the given component's window, else the application's frame. */
	static Window owner(Component parent) {
		// A window is used as it is; any other component gives its enclosing window, which may be
		// null when it is in none.
		if (parent instanceof Window)
			return (Window) parent;
		if (parent != null)
			return SwingUtilities.getWindowAncestor(parent);
		Object app = AppContext.getApplication();
		if (app instanceof HasFrame)
			return ((HasFrame) app).getFrameForDialogs();
		// With no usable window the dialog has no owner.
		return app instanceof Window ? (Window) app : null;
	}

	FactOptionsDialog(Component parent, String title, final String[] valueColumns) {
		// The owner is worked out by a static method because it is needed before super returns;
		// application modality makes setVisible block until the dialog closes.
		super(owner(parent), title, ModalityType.APPLICATION_MODAL);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		model = new AbstractTableModel() {

			private static final long serialVersionUID = 1L;

			@Override
			public int getRowCount() {
				return entries.size();
			}

			@Override
			public int getColumnCount() {
				// Two value headers give four columns.
				return 2 + valueColumns.length;
			}

			@Override
			public String getColumnName(int column) {
				if (column == 0)
					return Messages.getString("FactOptions.colAppliesTo"); //$NON-NLS-1$
				if (column == 1)
					return Messages.getString("FactOptions.colName"); //$NON-NLS-1$
				// Table column 2 takes the first value header, column 3 the second.
				return valueColumns[column - 2];
			}

			@Override
			public Object getValueAt(int row, int column) {
				Entry e = entries.get(row);
				if (column == 0)
					return isDefault(e.qname) ? Messages.getString("FactOptions.default") //$NON-NLS-1$
							: e.concept ? Messages.getString("FactOptions.concept") : Messages.getString("FactOptions.dataType"); //$NON-NLS-1$ //$NON-NLS-2$
				if (column == 1)
					return isDefault(e.qname) ? "" : e.qname.toString(); //$NON-NLS-1$
				// Subclasses count value columns from zero: table column 3 is value column 1.
				return getValue(e, column - 2);
			}

			@Override
			public boolean isCellEditable(int row, int column) {
				// Only the value columns can be edited.
				return column >= 2;
			}

			@Override
			public void setValueAt(Object value, int row, int column) {
				try {
					setValue(entries.get(row), column - 2, value);
				} catch (RuntimeException ex) {
					JOptionPane.showMessageDialog(FactOptionsDialog.this, ex.getMessage(), getTitle(), JOptionPane.ERROR_MESSAGE);
				}
				// Runs even after a refusal, so the cell shows the stored value again instead of
				// the rejected input.
				fireTableRowsUpdated(row, row);
			}
		};
		table = new JTable(model);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// The name column is widened for full namespace names.
		table.getColumnModel().getColumn(1).setPreferredWidth(300);

		JButton addType = new JButton(Messages.getString("FactOptions.addDataType")); //$NON-NLS-1$
		addType.addActionListener(e -> addEntry(false));
		JButton addConcept = new JButton(Messages.getString("FactOptions.addConcept")); //$NON-NLS-1$
		addConcept.addActionListener(e -> addEntry(true));
		JButton delete = new JButton(Messages.getString("FactOptions.delete")); //$NON-NLS-1$
		delete.addActionListener(e -> {
			stopEditing();
			int r = table.getSelectedRow();
			// With no row selected the index is -1 and nothing is deleted.
			if (r >= 0) {
				deleteValue(entries.get(r).qname);
				reload();
			}
		});
		JButton reset = new JButton(Messages.getString("FactOptions.reset")); //$NON-NLS-1$
		reset.addActionListener(e -> {
			stopEditing();
			// Values are reset only after the user answers Yes.
			if (JOptionPane.showConfirmDialog(this, Messages.getString("FactOptions.resetQuestion"), getTitle(), //$NON-NLS-1$
					JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
				resetValues();
				reload();
			}
		});
		JButton close = new JButton(Messages.getString("FactOptions.close")); //$NON-NLS-1$
		close.addActionListener(e -> {
			stopEditing();
			dispose();
		});
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(addType);
		buttons.add(addConcept);
		buttons.add(delete);
		buttons.add(reset);
		buttons.add(close);
		getContentPane().add(north, BorderLayout.NORTH);
		getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		setSize(720, 380);
		setLocationRelativeTo(getOwner());
	}

	/**
	 * Commits the value being typed through setValueAt before rows change or the dialog goes away.
	 */
	private void stopEditing() {
		if (table.isEditing())
			table.getCellEditor().stopCellEditing();
	}

	/** Reads the rows again from the helper. */
	protected void reload() {
		// Rows are rebuilt from scratch: the default row, then the other data types in iterator
		// order, then the concepts.
		entries.clear();
		List<Entry> types = new ArrayList<Entry>();
		for (Iterator<QName> it = getDataTypeQNames(); it.hasNext();) {
			QName q = it.next();
			// The default row goes first wherever the iterator returns it.
			if (isDefault(q))
				entries.add(new Entry(q, false));
			else
				types.add(new Entry(q, false));
		}
		entries.addAll(types);
		for (Iterator<QName> it = getConceptQNames(); it.hasNext();)
			entries.add(new Entry(it.next(), true));
		model.fireTableDataChanged();
	}

	/**
	 * Asks for the name of a data type or concept, written {namespace}name or prefix:name with a
	 * prefix known to the standard XBRL namespaces (xbrli, iso4217, num, dtr-types).
	 */
	private void addEntry(boolean concept) {
		stopEditing();
		String text = JOptionPane.showInputDialog(this, concept ? Messages.getString("FactOptions.askConcept") //$NON-NLS-1$
				: Messages.getString("FactOptions.askDataType")); //$NON-NLS-1$
		// Cancelling or entering only blanks adds nothing, without a message.
		if (text == null || text.trim().isEmpty())
			return;
		QName q = parseQName(text.trim());
		if (q == null) {
			// The error message quotes the text as typed, before trimming.
			JOptionPane.showMessageDialog(this, String.format(Messages.getString("FactOptions.badName"), text), getTitle(), //$NON-NLS-1$
					JOptionPane.ERROR_MESSAGE);
			return;
		}
		addValue(q, concept);
		reload();
	}

	/**
	 * The only prefixes accepted in prefix:name form; any other prefix is refused.
	 */
	private static final String[][] KNOWN_PREFIXES = { { "xbrli", "http://www.xbrl.org/2003/instance" }, //$NON-NLS-1$ //$NON-NLS-2$
			{ "num", "http://www.xbrl.org/dtr/type/numeric" }, //$NON-NLS-1$ //$NON-NLS-2$
			{ "dtr-types", "http://www.xbrl.org/dtr/type/2020-01-21" }, //$NON-NLS-1$ //$NON-NLS-2$
			{ "iso4217", "http://www.xbrl.org/2003/iso4217" } }; //$NON-NLS-1$ //$NON-NLS-2$

	static QName parseQName(String text) {
		if (text.startsWith("{")) //$NON-NLS-1$
			return text.indexOf('}') > 1 && text.indexOf('}') < text.length() - 1 ? XMLTools.qnameFromJClark(text) : null;
		int colon = text.indexOf(':');
		// For example, xbrli:monetaryItemType gives local name monetaryItemType in the xbrli
		// namespace with prefix xbrli; a name without a colon, or starting with one, gives null.
		if (colon > 0) {
			String prefix = text.substring(0, colon);
			for (String[] p : KNOWN_PREFIXES) {
				if (p[0].equals(prefix))
					return new QName(p[1], text.substring(colon + 1), prefix);
			}
		}
		return null;
	}

	/**
	 * True for the key of the default setting, whose row is put first, labelled default and shown
	 * without a name.
	 */
	protected abstract boolean isDefault(QName q);

	protected abstract Iterator<QName> getDataTypeQNames();

	protected abstract Iterator<QName> getConceptQNames();

	/**
	 * The column is counted from the first value column.
	 */
	protected abstract Object getValue(Entry e, int column);

	/**
	 * Any RuntimeException thrown here is shown to the user and the row is redrawn from the stored
	 * values.
	 */
	protected abstract void setValue(Entry e, int column, Object value);

	protected abstract void addValue(QName q, boolean concept);

	/**
	 * Called with the selected row's QName; the rows are reloaded afterwards.
	 */
	protected abstract void deleteValue(QName q);

	protected abstract void resetValues();
}

/*
 * Modal dialog listing the report's contexts in a table backed by the contexts list. update()
 * reloads the list from the instance and notifies the table, so it must be called before the
 * dialog is shown. Editing opens DlgEditContext on the selected row. On OK the instance is marked
 * modified, the list is reloaded and the report pane is updated. When the dialog is not editable,
 * the Edit button is disabled and double clicks do nothing.
 */
package com.rs.xbrl.common.gui;

import com.elbeno.xbrl.gui.basic.ExceptionDialog;
import com.elbeno.xbrl.gui.interfaces.HasBoySupport;
import com.elbeno.xbrl.om.instance.XBRLContext;
import com.elbeno.xbrl.om.instance.XBRLEntity;
import com.elbeno.xbrl.om.instance.XBRLInstance;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;

/**
 * Lists the contexts of the report (the columns of the classic view): id, entity, period and
 * whether they have a segment or scenario. When the report can be edited, a context is changed in
 * the context editor (double click or the Edit button) and the report pane is updated.
 */
public class DlgEditColumnsContexts extends JDialog {

	private static final long serialVersionUID = 1L;

	private final transient InstancePaneDataProvider instanceProvider;
	private final transient DimensionsPaneDataProvider dimensionsProvider;
	private final transient InstanceDocumentPane pane;
	private final boolean editable;
	/**
	 * A snapshot of the contexts, filled only by update.
	 */
	private final List<XBRLContext> contexts = new ArrayList<>();
	private final ContextsModel model = new ContextsModel();
	private final JTable table = new JTable(model);

	/**
	 * The model reads the outer contexts list directly. No sorter is installed, so a table row
	 * index equals a list index, which editSelected relies on.
	 */
	private class ContextsModel extends AbstractTableModel {
		private static final long serialVersionUID = 1L;
		private final String[] names = { Messages.getString("ContextTableRenderer.id"),
				Messages.getString("ContextTableRenderer.entity"), Messages.getString("ContextTableRenderer.period"),
				Messages.getString("ContextTableRenderer.segment"), Messages.getString("ContextTableRenderer.scenario") };

		@Override
		public int getRowCount() {
			return contexts.size();
		}

		@Override
		public int getColumnCount() {
			return names.length;
		}

		@Override
		public String getColumnName(int column) {
			return names[column];
		}

		@Override
		public Object getValueAt(int row, int column) {
			XBRLContext c = contexts.get(row);
			XBRLEntity e = c.getEntity();
			switch (column) {
			case 0:
				return c.getId();
			case 1:
				// The entity is shown as "identifier (scheme)".
				return e == null ? "" : e.getIdentifier() + " (" + e.getScheme() + ")";
			case 2:
				return DimensionalViewPanel.periodText(c.getPeriod());
			case 3:
				// The segment is read from the entity and the scenario from the context itself, so
				// an empty entity also gives an empty segment cell.
				return e == null || e.getSegment() == null ? "" : XMLFragmentCellRenderer.text(e.getSegment());
			default:
				return c.getScenario() == null ? "" : XMLFragmentCellRenderer.text(c.getScenario());
			}
		}
	}

	public DlgEditColumnsContexts(Frame owner, InstancePaneDataProvider instanceProvider,
			DimensionsPaneDataProvider dimensionsProvider, InstanceDocumentPane pane, boolean editable) {
		super(owner, Messages.getString("DlgEditColumnsContexts.title"), true);
		this.instanceProvider = instanceProvider;
		this.dimensionsProvider = dimensionsProvider;
		this.pane = pane;
		this.editable = editable;
		// Unlike the other dialogs here, this one is disposed rather than hidden, both on closing
		// the window and by the Close button.
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// Double clicks are forwarded whether or not the dialog is editable; editSelected
				// does the check.
				if (e.getClickCount() == 2)
					editSelected();
			}
		});
		JScrollPane sp = new JScrollPane(table);
		sp.setPreferredSize(new Dimension(640, 300));
		sp.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		JButton edit = new JButton(Messages.getString("DlgEditColumnsContexts.edit"));
		edit.setEnabled(editable);
		edit.addActionListener(e -> editSelected());
		JButton close = new JButton(Messages.getString("DlgEditColumnsContexts.close"));
		close.addActionListener(e -> dispose());
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.TRAILING));
		buttons.add(edit);
		buttons.add(close);
		getContentPane().add(sp, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		pack();
		setLocation(ExceptionDialog.relativePosition(owner));
	}

	/** Reads the contexts of the report again. */
	public void update() {
		contexts.clear();
		XBRLInstance instance = instanceProvider == null ? null : instanceProvider.getXBRLInstance();
		if (instance != null) {
			for (Iterator<XBRLContext> it = instance.getInstanceRootNode().getContexts(); it.hasNext();)
				contexts.add(it.next());
		}
		model.fireTableDataChanged();
	}

	private void editSelected() {
		int row = table.getSelectedRow();
		// Returns without action when editing is off or no row is selected.
		if (!editable || row < 0)
			return;
		HasBoySupport boy = instanceProvider instanceof HasBoySupport ? (HasBoySupport) instanceProvider : null;
		DlgEditContext dlg = new DlgEditContext(this, dimensionsProvider, boy);
		dlg.setContext(contexts.get(row));
		dlg.setVisible(true);
		// Status 0 is the OK value; only then is anything marked or redrawn.
		if (dlg.getStatus() == 0) {
			XBRLInstance instance = instanceProvider.getXBRLInstance();
			if (instance != null)
				instance.setModified(true);
			// Reloading the list shows the edited context, and pane.update brings the report view
			// in line with it.
			update();
			if (pane != null)
				pane.update();
		}
	}
}

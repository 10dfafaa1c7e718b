package com.rs.xbrl.common.gui;

import com.elbeno.xbrl.om.taxonomy.XBRLTuple;
import com.elbeno.xbrl.om.taxonomy.XMLElementDefinition;

import java.awt.BorderLayout;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * The tuple pane: whether the concept selected is a tuple or an item, and its definition.
 */
public class TuplePane extends JPanel implements TabbedPane {

	private static final long serialVersionUID = 1L;

	private final transient PaneDataProvider provider;
	private final JLabel lblKind = new JLabel();
	private final DefaultTableModel model = new DefaultTableModel(
			new Object[] { Messages.getString("ConceptDataPanel.property"), Messages.getString("ConceptDataPanel.value") }, 0) {
		private static final long serialVersionUID = 1L;

		@Override
		public boolean isCellEditable(int row, int column) {
			return false;
		}
	};
	private transient XMLElementDefinition element = null;

	public TuplePane(PaneDataProvider provider) {
		super(new BorderLayout());
		this.provider = provider;
		setToolTipText(Messages.getString("TuplePane.toolTipText"));
		add(lblKind, BorderLayout.NORTH);
		add(new JScrollPane(new JTable(model)), BorderLayout.CENTER);
	}

	/** Shows the concept. */
	public void update(XMLElementDefinition element) {
		this.element = element;
		model.setRowCount(0);
		if (element == null) {
			lblKind.setText("");
			return;
		}
		lblKind.setText(Messages.getString(element instanceof XBRLTuple ? "TuplePane.tuple" : "TuplePane.notTuple"));
		for (String[] p : ConceptDataPanel.properties(element, provider == null ? null : provider.getLabelsProvider()))
			model.addRow(p);
	}

	@Override
	public Icon getIcon() {
		return GUIIcons.getIcon(GUIIcons.ICON_TUPLE_PANE, 16, 16);
	}

	@Override
	public void refresh() {
		update(element);
	}

	@Override
	public boolean canPrint() {
		return false;
	}

	@Override
	public void print() {
	}
}

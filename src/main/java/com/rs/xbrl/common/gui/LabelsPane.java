/*
 * Read-only table of role and label rows for one concept, rebuilt on every update from the
 * provider's labels provider. With a LabelsProviderLucene there is one row per label role whose
 * label is not empty. Otherwise, or when no role gives a label, there is a single row with the
 * default label and a blank role. refresh re-reads the element selected in the DTS panel, and
 * nothing is printed.
 */
package com.rs.xbrl.common.gui;

import com.elbeno.xbrl.om.taxonomy.XBRLRoleType;
import com.elbeno.xbrl.om.taxonomy.XMLElementDefinition;

import java.awt.BorderLayout;
import java.util.Iterator;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * The labels pane: the labels of the concept selected, one for each label role of the DTS, in the
 * languages the user prefers.
 */
public class LabelsPane extends JPanel implements LabelsPaneInterface, TabbedPane {

	private static final long serialVersionUID = 1L;

	private final transient PaneDataProvider provider;
	private final JLabel lblConcept = new JLabel();
	/**
	 * No cell can be edited, so the table only displays.
	 */
	private final DefaultTableModel model = new DefaultTableModel(
			new Object[] { Messages.getString("LabelsPane.role"), Messages.getString("LabelsPane.label") }, 0) {
		private static final long serialVersionUID = 1L;

		@Override
		public boolean isCellEditable(int row, int column) {
			return false;
		}
	};

	public LabelsPane(PaneDataProvider provider) {
		super(new BorderLayout());
		this.provider = provider;
		setToolTipText(Messages.getString("LabelsPane.toolTipText"));
		add(lblConcept, BorderLayout.NORTH);
		add(new JScrollPane(new JTable(model)), BorderLayout.CENTER);
	}

	@Override
	public void update(XMLElementDefinition element) {
		// Rows and the concept name are reset first, so a null element or a missing labels
		// provider leaves an empty table.
		model.setRowCount(0);
		lblConcept.setText(element == null || element.getQName() == null ? "" : element.getQName().toString());
		LabelsProviderUI labels = provider == null ? null : provider.getLabelsProvider();
		if (element == null || labels == null)
			return;
		if (labels instanceof LabelsProviderLucene) {
			for (Iterator<XBRLRoleType> it = ((LabelsProviderLucene) labels).getLabelRoles(); it.hasNext();) {
				XBRLRoleType r = it.next();
				String text = labels.getLabel(element, r);
				// Roles with an empty or missing label get no row.
				if (text != null && !text.isEmpty())
					model.addRow(new Object[] { new XBRLRoleTypeWrapper(r, provider), text });
			}
		}
		// Fallback row with a blank role cell.
		if (model.getRowCount() == 0)
			model.addRow(new Object[] { "", labels.getLabel(element) });
	}

	@Override
	public Icon getIcon() {
		// 16×16 icon for the pane's tab.
		return GUIIcons.getIcon(GUIIcons.ICON_LABELS_PANE, 16, 16);
	}

	@Override
	public void refresh() {
		update(provider.getDTSPanel().getSelectedElement());
	}

	@Override
	public boolean canPrint() {
		return false;
	}

	/** The labels are not printed. */
	@Override
	public void print() {
	}
}

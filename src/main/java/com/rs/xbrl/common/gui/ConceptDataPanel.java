/*
 * A read-only, two-column property and value table that shows either one concept declaration or
 * one linkbase resource. setItem and setResource both empty the one shared table model before
 * filling it, so the panel only ever shows the object of the last call. The static properties
 * method builds the concept rows on its own, so they can be computed without a panel. The label
 * row is added only when the provider hands out a labels provider.
 */
package com.rs.xbrl.common.gui;

import com.elbeno.xbrl.om.exLinks.XBRLResource;
import com.elbeno.xbrl.om.taxonomy.XBRLItem;
import com.elbeno.xbrl.om.taxonomy.XMLElementDefinition;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * Shows the definition of the concept selected (name, namespace, type, substitution group, period
 * type, balance, abstract, nillable) or the data of the resource selected (role, language, text).
 */
public class ConceptDataPanel extends JPanel implements ConceptDataPanelInterface {

	private static final long serialVersionUID = 1L;

	private final transient PaneDataProvider provider;
	private final DefaultTableModel model = new DefaultTableModel(
			new Object[] { Messages.getString("ConceptDataPanel.property"), Messages.getString("ConceptDataPanel.value") }, 0) {
		private static final long serialVersionUID = 1L;

		@Override
		public boolean isCellEditable(int row, int column) {
			// Every cell refuses editing, so the table only displays; rows change only through
			// setItem and setResource.
			return false;
		}
	};

	public ConceptDataPanel(PaneDataProvider provider) {
		super(new BorderLayout());
		this.provider = provider;
		add(new JScrollPane(new JTable(model)), BorderLayout.CENTER);
	}

	/** The properties of a concept, as pairs of name and value. */
	static List<String[]> properties(XMLElementDefinition item, LabelsProviderUI labels) {
		List<String[]> l = new ArrayList<>();
		// A null concept yields an empty list, which setItem turns into an empty table.
		if (item == null)
			return l;
		// Without a labels provider the label row is left out and the list starts with the name.
		if (labels != null)
			l.add(new String[] { Messages.getString("ConceptDataPanel.label"), labels.getLabel(item) });
		l.add(new String[] { Messages.getString("ConceptDataPanel.name"), item.getName() });
		// A missing QName or type gives an empty string rather than a null cell.
		l.add(new String[] { Messages.getString("ConceptDataPanel.namespace"),
				item.getQName() == null ? "" : item.getQName().getNamespaceURI() });
		l.add(new String[] { Messages.getString("ConceptDataPanel.type"),
				item.getType() == null ? "" : String.valueOf(item.getType().getName()) });
		l.add(new String[] { Messages.getString("ConceptDataPanel.substitutionGroup"), String.valueOf(item.getSubstitutionGroup()) });
		// The period type and balance rows appear only for XBRLItem declarations; other element
		// definitions skip them.
		if (item instanceof XBRLItem) {
			XBRLItem i = (XBRLItem) item;
			l.add(new String[] { Messages.getString("ConceptDataPanel.periodType"), String.valueOf(i.getPeriodType()) });
			l.add(new String[] { Messages.getString("ConceptDataPanel.balance"),
					i.getBalance() == null ? "" : String.valueOf(i.getBalance()) });
		}
		l.add(new String[] { Messages.getString("ConceptDataPanel.abstract"), Boolean.toString(item.isAbstract()) });
		l.add(new String[] { Messages.getString("ConceptDataPanel.nillable"), Boolean.toString(item.getNillable()) });
		return l;
	}

	@Override
	public void setItem(XMLElementDefinition item) {
		// Clearing first means a null or shorter concept leaves no rows behind from the previous
		// one.
		model.setRowCount(0);
		// A null provider passes null labels, which leaves out the label row.
		for (String[] p : properties(item, provider == null ? null : provider.getLabelsProvider()))
			model.addRow(p);
	}

	@Override
	public void setResource(XBRLResource resource) {
		model.setRowCount(0);
		// A null resource leaves the table empty after the clear above.
		if (resource == null)
			return;
		model.addRow(new String[] { Messages.getString("ConceptDataPanel.element"), String.valueOf(resource.getNodeName()) });
		model.addRow(new String[] { Messages.getString("ConceptDataPanel.role"),
				resource.getRoleType() == null ? "" : resource.getRoleType().getRoleAndArcroleURI() });
		model.addRow(new String[] { Messages.getString("ConceptDataPanel.lang"), resource.getLang() });
		// The text is trimmed, so whitespace around the resource content does not show in the
		// cell.
		model.addRow(new String[] { Messages.getString("ConceptDataPanel.text"),
				resource.getStringValue() == null ? "" : resource.getStringValue().trim() });
	}
}

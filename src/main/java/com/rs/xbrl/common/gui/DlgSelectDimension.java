/*
 * Modal list from which the user picks one dimension QName. setDimensionsSet fills the list and
 * selects the first entry, so OK works straight away. Each entry is shown by its label, looked up
 * through the concept the DTS holds for that name. OK with no selection is ignored; getStatus
 * tells whether a choice was accepted.
 */
package com.rs.xbrl.common.gui;

import com.elbeno.xbrl.dts.LabelsProvider;
import com.elbeno.xbrl.dts.LabelsProviderInstance;
import com.elbeno.xbrl.gui.basic.ExceptionDialog;
import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.taxonomy.XMLElementDefinition;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.xml.namespace.QName;

/**
 * Chooses one of a set of dimensions, shown by their labels.
 */
public class DlgSelectDimension extends JDialog {

	private static final long serialVersionUID = 1L;

	private int status = JOptionPane.CANCEL_OPTION;
	/**
	 * Used only to find the concept for a label; may be null, and then the raw names are shown.
	 */
	private final transient DTSContainer dts;
	private final DefaultListModel<QName> model = new DefaultListModel<>();
	private final JList<QName> list = new JList<>(model);

	public DlgSelectDimension(Frame owner, DTSContainer dts) {
		super(owner, Messages.getString("DlgSelectDimension.title"), true);
		this.dts = dts;
		setDefaultCloseOperation(HIDE_ON_CLOSE);
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		list.setCellRenderer(new DefaultListCellRenderer() {
			private static final long serialVersionUID = 1L;

			@Override
			public Component getListCellRendererComponent(JList<?> l, Object value, int index, boolean isSelected,
					boolean cellHasFocus) {
				return super.getListCellRendererComponent(l, label((QName) value), index, isSelected, cellHasFocus);
			}
		});
		JScrollPane sp = new JScrollPane(list);
		sp.setPreferredSize(new Dimension(360, 200));
		sp.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		DialogButtons.add(this, sp, e -> {
			if (list.getSelectedValue() == null)
				return;
			status = JOptionPane.OK_OPTION;
			setVisible(false);
		}, e -> {
			status = JOptionPane.CANCEL_OPTION;
			setVisible(false);
		});
		pack();
		setLocation(ExceptionDialog.relativePosition(owner));
	}

	/**
	 * Example: a name with prefix "ex", local part "Region" and label "Region axis" shows "Region
	 * axis (ex:Region)". With no concept, no provider or an empty label, it falls back to
	 * QName.toString(), which is "{namespace}local" or just the local part when there is no
	 * namespace.
	 */
	private String label(QName q) {
		if (q == null)
			return "";
		XMLElementDefinition c = dts == null ? null : dts.getConcept(q);
		LabelsProvider lp = LabelsProviderInstance.getLabelsProvider();
		String l = c == null || lp == null ? null : lp.getLabel(c);
		return l == null || l.isEmpty() ? q.toString() : l + " (" + q.getPrefix() + ":" + q.getLocalPart() + ")";
	}

	/** The dimensions offered. */
	public void setDimensionsSet(Set<QName> dimensions) {
		// Replaces the entries offered; the list follows the set's own iteration order.
		model.clear();
		for (QName q : dimensions)
			model.addElement(q);
		// Selecting the first entry means getSelectedDimension is not null when the set has
		// entries.
		if (!model.isEmpty())
			list.setSelectedIndex(0);
	}

	/** The dimension chosen, or null. */
	public QName getSelectedDimension() {
		return list.getSelectedValue();
	}

	@Override
	public void setVisible(boolean b) {
		// The reset keeps an OK from an earlier showing from counting.
		if (b)
			status = JOptionPane.CANCEL_OPTION;
		super.setVisible(b);
	}

	/** 0 (OK) when a dimension was chosen. */
	public int getStatus() {
		return status;
	}
}

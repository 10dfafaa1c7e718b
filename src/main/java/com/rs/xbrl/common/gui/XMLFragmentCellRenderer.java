/*
 * Renders XML fragments in table cells as one line of text, and repeats that text as tool tip so
 * cut-off values can still be read.
 */
package com.rs.xbrl.common.gui;

import com.elbeno.xbrl.om.XMLFragment;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Shows an XML fragment in a table cell by its text; a fragment with child elements shows each
 * child as "name: text".
 */
public class XMLFragmentCellRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = 1L;

	static String text(XMLFragment f) {
		if (f == null)
			return "";
		// A fragment without child elements shows its trimmed value, or an empty text when it has
		// none.
		if (f.getNumberOfElements() == 0)
			return f.getStringValue() == null ? "" : f.getStringValue().trim();
		// Example: children a holding " x " and b holding "y" give "a: x; b: y"; a child without a
		// node name adds only its text.
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < f.getNumberOfElements(); i++) {
			XMLFragment c = f.getNthElement(i);
			if (sb.length() > 0)
				sb.append("; ");
			if (c.getNodeName() != null)
				sb.append(c.getNodeName().getLocalPart()).append(": ");
			sb.append(c.getStringValue() == null ? "" : c.getStringValue().trim());
		}
		return sb.toString();
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		Object v = value instanceof XMLFragment ? text((XMLFragment) value) : value;
		super.getTableCellRendererComponent(table, v, isSelected, hasFocus, row, column);
		setToolTipText(v == null ? null : v.toString());
		return this;
	}
}

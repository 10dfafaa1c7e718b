/*
 * Renders role wrappers in table cells as their representative text, with the role URI as tool
 * tip; any other value is rendered as given, with no tip.
 */
package com.rs.xbrl.common.gui;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Shows a role in a table cell by its definition, with its URI as tool tip.
 */
public class XBRLRoleTypeTableCellRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = 1L;

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		Object text = value;
		String tip = null;
		if (value instanceof XBRLRoleTypeWrapper) {
			XBRLRoleTypeWrapper w = (XBRLRoleTypeWrapper) value;
			text = w.getRepresentativeText();
			tip = w.getRole() == null ? null : w.getRole().getRoleAndArcroleURI();
		}
		super.getTableCellRendererComponent(table, text, isSelected, hasFocus, row, column);
		// The tip is set on every call, so a null tip clears one left on this shared renderer
		// component by an earlier cell.
		setToolTipText(tip);
		return this;
	}
}

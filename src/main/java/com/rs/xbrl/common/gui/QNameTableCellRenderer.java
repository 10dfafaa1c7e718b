/*
 * Replaces a QName value by its prefixed name before the default rendering and puts its namespace
 * in the tool tip; other values render as usual.
 */
package com.rs.xbrl.common.gui;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.xml.namespace.QName;

/**
 * Shows a QName in a table cell as prefix:local name, with the namespace as tool tip.
 */
public class QNameTableCellRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = 1L;

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		Object text = value;
		String tip = null;
		if (value instanceof QName) {
			QName q = (QName) value;
			// Without a prefix only the local name shows, with no leading colon.
			text = q.getPrefix() == null || q.getPrefix().isEmpty() ? q.getLocalPart() : q.getPrefix() + ":" + q.getLocalPart();
			tip = q.getNamespaceURI();
		}
		super.getTableCellRendererComponent(table, text, isSelected, hasFocus, row, column);
		// Set on every call, null for values that are not QNames, because the one renderer is
		// reused and must not keep a previous cell's tip.
		setToolTipText(tip);
		return this;
	}
}

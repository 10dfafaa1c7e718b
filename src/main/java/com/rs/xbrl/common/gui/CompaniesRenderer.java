/*
 * Renders CompanyKey list items by their identifier with the scheme as tool tip, and leaves other
 * values to the default rendering.
 */
package com.rs.xbrl.common.gui;

import com.elbeno.xbrl.dts.CompanyKey;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Shows an entity as its identifier, with its scheme in the tool tip.
 */
public class CompaniesRenderer extends DefaultListCellRenderer {

	private static final long serialVersionUID = 1L;

	@Override
	public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected,
			boolean cellHasFocus) {
		Object text = value;
		String tip = null;
		if (value instanceof CompanyKey) {
			CompanyKey c = (CompanyKey) value;
			text = c.getIdentifier();
			tip = c.getScheme();
		}
		Component comp = super.getListCellRendererComponent(list, text, index, isSelected, cellHasFocus);
		// Set on every call because the renderer component is reused, so a null tip clears the
		// scheme left by a previous entity cell.
		setToolTipText(tip);
		return comp;
	}
}

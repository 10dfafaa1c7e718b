/*
 * Combo box renderer that shows XBRLRoleTypeWrapper entries by their representative text, with the
 * role URI as tool tip; any other value is drawn as the default renderer draws it.
 */
package com.rs.xbrl.common.gui;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Shows the roles of a report in the role combo box by their definitions, with their URIs as tool
 * tips.
 */
public class RoleComboBoxCellRendererExtended extends DefaultListCellRenderer {

	private static final long serialVersionUID = 1L;

	@Override
	public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected,
			boolean cellHasFocus) {
		Object text = value;
		String tip = null;
		if (value instanceof XBRLRoleTypeWrapper) {
			XBRLRoleTypeWrapper w = (XBRLRoleTypeWrapper) value;
			text = w.getRepresentativeText();
			// A wrapper without a role gets a null tip, which clears any tip left over from an
			// earlier cell.
			tip = w.getRole() == null ? null : w.getRole().getRoleAndArcroleURI();
		}
		Component c = super.getListCellRendererComponent(list, text, index, isSelected, cellHasFocus);
		// The tip is set on every call because the same renderer component draws every cell.
		setToolTipText(tip);
		// Index -1 is the combo box's own display cell, so only the selected entry of the popup
		// list also sets its tip on the list.
		if (isSelected && index >= 0 && list != null)
			list.setToolTipText(tip);
		return c;
	}
}

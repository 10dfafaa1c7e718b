/*
 * Turns a QName into display text before the default list rendering: the local name, or for the
 * ISO 4217 namespace the code followed by the currency's name in the default locale.
 */
package com.rs.xbrl.common.gui;

import java.awt.Component;
import java.util.Currency;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.xml.namespace.QName;

/**
 * Shows a unit (a QName) in a list: a currency code with the name of the currency, any other unit
 * by its local name.
 */
public class QNameUnitCellRenderer extends DefaultListCellRenderer {

	private static final long serialVersionUID = 1L;

	private static final String ISO4217 = "http://www.xbrl.org/2003/iso4217";

	@Override
	public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected,
			boolean cellHasFocus) {
		Object text = value;
		if (value instanceof QName) {
			QName q = (QName) value;
			text = q.getLocalPart();
			if (ISO4217.equals(q.getNamespaceURI())) {
				try {
					// A code that Currency does not know throws IllegalArgumentException, and then
					// the plain code is shown.
					text = q.getLocalPart() + " - " + Currency.getInstance(q.getLocalPart()).getDisplayName();
				} catch (IllegalArgumentException e) {
					text = q.getLocalPart();
				}
			}
		}
		return super.getListCellRendererComponent(list, text, index, isSelected, cellHasFocus);
	}
}

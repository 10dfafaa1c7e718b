/*
 * Renders open table key cells for typed dimensions. It shows the value text or, when that text is
 * empty and the report can be edited, an italic grey hint taken from the messages. The tooltip is
 * the dimension's label, found through the explicit dimension renderer's label helper.
 */
package com.rs.xbrl.instance;

import com.rs.xbrl.common.gui.HasInstanceDocumentPane;
import com.rs.xbrl.common.gui.SupportsXBRLReportEdition;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Draws a key cell of an open table whose key is a typed dimension: the value, or, while the
 * view is editable and no value is given, a grey hint that a double click enters it.
 */
public class OpenTypedDimensionValueCellRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = -3262413883624154227L;

	private final transient HasInstanceDocumentPane hidp;

	private final transient SupportsXBRLReportEdition edition;

	public OpenTypedDimensionValueCellRenderer(HasInstanceDocumentPane hidp, SupportsXBRLReportEdition edition) {
		this.hidp = hidp;
		this.edition = edition;
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		String text = value == null ? "" : value.toString(); //$NON-NLS-1$
		// The hint depends only on the text, so any value with empty text gets it; a null edition
		// never shows it.
		boolean hint = text.isEmpty() && edition != null && edition.isEditable();
		if (hint)
			text = Messages.getString("OpenTypedDimensionValueCellRenderer.hint"); //$NON-NLS-1$
		Component c = super.getTableCellRendererComponent(table, text, isSelected, hasFocus, row, column);
		Font f = table.getFont();
		// Reset on every call because the component is reused across cells; otherwise italic would
		// stay on the cells drawn after a hint.
		setFont(hint ? f.deriveFont(Font.ITALIC) : f);
		// Selected cells keep the selection foreground set by the superclass. Other cells get grey
		// for the hint or the table's color, which undoes grey left over from an earlier cell.
		if (hint && !isSelected)
			setForeground(Color.GRAY);
		else if (!isSelected)
			setForeground(table.getForeground());
		String dim = null;
		if (value instanceof OpenTypedDimensionEditor && ((OpenTypedDimensionEditor) value).getMember() != null
				&& ((OpenTypedDimensionEditor) value).getMember().getDimension() != null)
			dim = OpenExplicitDimensionValueCellRenderer.label(hidp, ((OpenTypedDimensionEditor) value).getMember().getDimension().getName());
		// Set even when null, so a reused component does not keep a previous cell's tooltip.
		setToolTipText(dim);
		return c;
	}
}

/*
 * A single JCheckBox serves as the renderer for every cell, so each call sets it up again with
 * that cell's value and the table's colours before returning it.
 */
package com.rs.xbrl.common.gui.export;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

/**
 * Shows a Boolean cell as a centred check box.
 */
public class CheckBoxTableCellRenderer extends JCheckBox implements TableCellRenderer {

	private static final long serialVersionUID = 4313786312542787301L;

	public CheckBoxTableCellRenderer() {
		setHorizontalAlignment(SwingConstants.CENTER);
		setBorderPainted(false);
		// Opaque so that the background chosen for each cell is actually painted.
		setOpaque(true);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		// Anything other than Boolean.TRUE, including null, shows as unticked.
		setSelected(Boolean.TRUE.equals(value));
		setEnabled(table.isEnabled());
		// Selection colours are applied for selected cells and plain table colours for the rest,
		// replacing whatever the previous cell left on the shared component.
		setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
		setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
		if (hasFocus)
			setBorder(UIManager.getBorder("Table.focusCellHighlightBorder")); //$NON-NLS-1$
		return this;
	}
}

/*
 * Renders open table key cells whose value is an explicit dimension value: the chosen member's
 * label, with a tooltip giving the dimension's label and the member's qualified name. Labels come
 * from the static label helper. It looks the concept up in the taxonomy set of the report shown by
 * the pane and falls back to the local name. The typed dimension renderer reuses the same helper.
 */
package com.rs.xbrl.instance;

import com.elbeno.xbrl.dts.LabelsProvider;
import com.elbeno.xbrl.dts.LabelsProviderInstance;
import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.taxonomy.XMLElementDefinition;
import com.rs.xbrl.common.gui.HasInstanceDocumentPane;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.xml.namespace.QName;

/**
 * Draws a key cell of an open table whose key is an explicit dimension: the label of the member
 * chosen, or "..." when none is chosen yet; the tooltip names the dimension and the member.
 */
public class OpenExplicitDimensionValueCellRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = 5129858125513233414L;

	private final transient HasInstanceDocumentPane hidp;

	public OpenExplicitDimensionValueCellRenderer(HasInstanceDocumentPane hidp) {
		this.hidp = hidp;
	}

	/** The label of the concept named, else its local name. */
	static String label(HasInstanceDocumentPane hidp, QName name) {
		if (name == null)
			return ""; //$NON-NLS-1$
		// With no pane or no document pane there is no taxonomy set to search, so the local name
		// fallback below is taken.
		DTSContainer dts = hidp == null || hidp.getInstanceDocumentPane() == null ? null
				: hidp.getInstanceDocumentPane().getInstancePaneDataProvider().getDTS();
		XMLElementDefinition concept = dts == null ? null : dts.getConcept(name);
		LabelsProvider lp = LabelsProviderInstance.getLabelsProvider();
		if (concept != null && lp != null) {
			String l = lp.getLabel(concept);
			// An empty label counts as none, so a concept without a label shows its local name.
			if (l != null && !l.isEmpty())
				return l;
		}
		return name.getLocalPart();
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		// Stays as the text for any value that is not an explicit dimension value, or that has no
		// member chosen.
		String text = "..."; //$NON-NLS-1$
		String tip = null;
		if (value instanceof OpenExplicitDimensionEditor) {
			OpenExplicitDimensionEditor ed = (OpenExplicitDimensionEditor) value;
			if (ed.getSelectedMember() != null)
				text = label(hidp, ed.getSelectedMember());
			// The dimension label is escaped for HTML, and the member line is added only when a
			// member is chosen.
			tip = "<html>" + com.elbeno.xbrl.util.TextTools.textToHTML(label(hidp, ed.getDimension())) //$NON-NLS-1$
					+ (ed.getSelectedMember() == null ? "" : "<br>" + ed.getSelectedMember()) + "</html>"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		// The superclass sets colors, font and focus border for the text. The tooltip is set
		// afterwards on every call, null included, because the same component draws every cell and
		// would otherwise keep the previous cell's tooltip.
		Component c = super.getTableCellRendererComponent(table, text, isSelected, hasFocus, row, column);
		setToolTipText(tip);
		return c;
	}
}

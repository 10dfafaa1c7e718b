/*
 * Shows calculation links as trees through LinkbaseTreePane. It adds the calculation linkbase
 * type, a context menu taken from the provider, and icons that mark totals, subtotals and summed
 * items.
 */
package com.rs.xbrl.common.gui;

import com.elbeno.xbrl.om.exLinks.CalculationLinkbase;

import javax.swing.Icon;
import javax.swing.JPopupMenu;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;
import javax.xml.namespace.QName;

/**
 * The calculation pane: the summation trees of the calculation links of a role (a total and the
 * items it sums).
 */
public class CalculationPane extends LinkbaseTreePane {

	private static final long serialVersionUID = 1L;

	private final CalculationPaneDataProvider calculationProvider;

	public CalculationPane(CalculationPaneDataProvider provider, LabelsProviderUI labelsProvider) {
		super(provider, labelsProvider);
		this.calculationProvider = provider;
		setToolTipText(Messages.getString("CalculationPane.toolTipText"));
	}

	@Override
	protected QName getLinkbaseType() {
		return CalculationLinkbase.lbType;
	}

	@Override
	protected JPopupMenu getPopupMenu(TreePath path) {
		// Without a provider, no context menu is shown.
		return calculationProvider == null ? null : calculationProvider.getCalculationJPopupMenu(path);
	}

	@Override
	protected Icon iconFor(DefaultMutableTreeNode node, boolean leaf) {
		if (leaf)
			return GUIIcons.getIcon(GUIIcons.ICON_CALC_SUMAND, 16, 16);
		// A node whose parent is the root is a top total, and deeper branches are subtotals. In
		// root → A → B → C, A is a total, B a subtotal and C, a leaf, a summand.
		boolean top = node.getParent() != null && node.getParent().getParent() == null;
		return GUIIcons.getIcon(top ? GUIIcons.ICON_CALC_TOTAL : GUIIcons.ICON_CALC_SUBTOTAL, 16, 16);
	}

	@Override
	public Icon getIcon() {
		return GUIIcons.getIcon(GUIIcons.ICON_CALCULATION_PANE, 16, 16);
	}
}

package com.rs.xbrl.common.gui;

import javax.swing.JPopupMenu;
import javax.swing.tree.TreePath;

/**
 * What the calculation pane asks of the application besides the common pane data.
 */
public interface CalculationPaneDataProvider extends PaneDataProvider {

	/** The context menu for the node of the calculation tree. */
	JPopupMenu getCalculationJPopupMenu(TreePath path);
}

package com.rs.xbrl.common.gui;

import javax.swing.JPopupMenu;
import javax.swing.tree.TreePath;

/**
 * What the presentation pane asks of the application besides the common pane data.
 */
public interface PresentationPaneDataProvider extends PaneDataProvider {

	/** The context menu for the node of the presentation tree. */
	JPopupMenu getPresentationJPopupMenu(TreePath path);

	/** Ends an edit of the report in progress (cancel or commit) before the tree changes. */
	void cancelOrStopEdition(boolean cancel);
}

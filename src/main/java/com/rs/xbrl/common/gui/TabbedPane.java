package com.rs.xbrl.common.gui;

import javax.swing.Icon;

/**
 * A pane shown in a tab of the application window.
 */
public interface TabbedPane {

	/** The icon of the tab. */
	Icon getIcon();

	/** Shows the DTS or report again as it is now. */
	void refresh();

	/** True when the pane can print its content now. */
	boolean canPrint();

	/** Prints the content of the pane. */
	void print();
}

package com.elbeno.xbrl.gui.interfaces;

import javax.swing.JTextPane;

/**
 * Gives the panel where the processing log is shown.
 */
public interface HasLogPanel {

	/** The log panel, or null when the application shows none. */
	public JLogPanelInterface getJLogPanel();

	/** The pane where the history of the report's changes is shown. */
	public JTextPane getHistoryTextPane();
}

package com.elbeno.xbrl.gui.interfaces;

/**
 * Gives the panel where the processing log is shown.
 */
public interface HasLogPanel {

	/** The log panel, or null when the application shows none. */
	public JLogPanelInterface getJLogPanel();
}

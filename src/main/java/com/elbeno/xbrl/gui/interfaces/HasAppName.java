package com.elbeno.xbrl.gui.interfaces;

/**
 * An application that tells its name.
 */
public interface HasAppName {

	/** The full name of the application. */
	public String getApplicationName();

	/** The short name of the application. */
	public String getApplicationNameShort();
}

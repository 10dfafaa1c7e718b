/*
 * Declares access to the persistent settings object and a call that writes it out.
 */
package com.elbeno.xbrl.gui.interfaces;

import java.util.Properties;

/**
 * The user's settings of the application, kept between sessions.
 */
public interface HasProperties {

	public Properties getProperties();

	/** Writes the settings to the user's settings file. */
	public void saveProperties();
}

/* Stand-in for the processing library's dialog contract for the report database settings. */
package com.elbeno.xbrl.database.common;

import java.awt.Component;

/** Lets the user edit and store the database connection settings. */
public interface DatabaseManagerGUI {

	/**
	 * Shows the settings over the parent (modal).
	 * @return true when new settings were stored
	 */
	boolean showSettings(Component parent);
}

/*
 * Looks up the texts of this package in one resource bundle, loaded once when the class is first
 * used.
 */
package com.rs.xbrl.mapper.filters.gui;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The user interface texts of this package, from its messages.properties.
 */
class Messages {
	private static final String BUNDLE_NAME = "com.rs.xbrl.mapper.filters.gui.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	/** The text of the key, or "!key!" when the bundle has none. */
	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key gives "!key!" rather than an exception, so a missing text shows up in
			// the screen instead of breaking it.
			return '!' + key + '!';
		}
	}
}

/*
 * Lets listeners register by property name to learn of DTS replacements.
 */
package com.rs.xbrl.common.gui;

import java.beans.PropertyChangeListener;

/**
 * An application whose DTS can be replaced. It fires the property {@link #DTS_SET} with the new
 * DTS when it does.
 */
public interface HasSetDTS {

	/**
	 * Register under this name through addPropertyChangeListener to receive the new DTS.
	 */
	String DTS_SET = "DTSSet";

	void addPropertyChangeListener(String propertyName, PropertyChangeListener listener);
}

/*
 * Holds only the name of the property that carries the Boolean setting.
 */
package com.rs.xbrl.common.gui;

/**
 * An application that can switch experimental features on and off. It fires the property
 * {@link #ENABLE_EXPERIMENTAL} (a Boolean) when the user changes the setting.
 */
public interface HasExperimentalFeatures {

	String ENABLE_EXPERIMENTAL = "ENABLE_EXPERIMENTAL";
}

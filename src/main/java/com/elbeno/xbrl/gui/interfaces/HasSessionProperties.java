/*
 * Declares the getter of settings that live only for the session.
 */
package com.elbeno.xbrl.gui.interfaces;

import java.util.Properties;

/**
 * Settings that last until the application ends.
 */
public interface HasSessionProperties {

	public Properties getSessionProperties();
}

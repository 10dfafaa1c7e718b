package com.elbeno.xbrl.gui.interfaces;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.core.Appender;

/**
 * A panel that shows log messages of a chosen level and above.
 */
public interface JLogPanelInterface {

	/** The appender that writes into the panel. */
	public Appender getLogHandler();

	/** The lowest level shown. */
	public Level getLevel();

	/** Clears the messages shown. */
	public void resetLog();
}

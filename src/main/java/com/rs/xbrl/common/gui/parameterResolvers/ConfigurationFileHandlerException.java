/*
 * A checked exception that wraps the parse, I/O, XML or URI failure that stopped load or save,
 * with the URL in its message.
 */
package com.rs.xbrl.common.gui.parameterResolvers;

/**
 * The configuration file of the formula parameter sources cannot be read or written.
 */
public class ConfigurationFileHandlerException extends Exception {

	private static final long serialVersionUID = -2208478624131355095L;

	public ConfigurationFileHandlerException(String message, Throwable cause) {
		super(message, cause);
	}
}

/* Stand-in for the processing library's error for a processor that cannot be created. */
package com.elbeno.xbrl.om.errors;

/** A plug-in processor could not be created or initialised. */
public class XBRLInitializationException extends Exception {

	private static final long serialVersionUID = 1L;

	public XBRLInitializationException(String message) {
		super(message);
	}

	public XBRLInitializationException(String message, Throwable cause) {
		super(message, cause);
	}
}

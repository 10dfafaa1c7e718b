/* Stand-in for the processing library's mapper: an error in a mapper template (.xbrlt) or its source files. */
package com.elbeno.xbrl.mapper;

/** A template cannot be read or written, or it refers to what it does not define. */
public class MapConfigurationFileException extends Exception {

	private static final long serialVersionUID = 1L;

	public MapConfigurationFileException(String message) {
		super(message);
	}

	public MapConfigurationFileException(String message, Throwable cause) {
		super(message, cause);
	}
}

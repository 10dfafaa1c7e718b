/* Stand-in for the processing library's mapper: an error while mapping data into an instance. */
package com.elbeno.xbrl.mapper;

/** The data could not be mapped: a missing input, a point that does not exist, a value that does not fit. */
public class MapException extends Exception {

	private static final long serialVersionUID = 1L;

	public MapException(String message) {
		super(message);
	}

	public MapException(String message, Throwable cause) {
		super(message, cause);
	}
}

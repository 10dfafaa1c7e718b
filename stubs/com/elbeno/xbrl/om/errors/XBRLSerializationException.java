/* Stand-in for the processing library's error while writing a document. */
package com.elbeno.xbrl.om.errors;

/** A document could not be written. */
public class XBRLSerializationException extends java.io.IOException {

	private static final long serialVersionUID = 1L;

	public XBRLSerializationException(String message) {
		super(message);
	}

	public XBRLSerializationException(String message, Throwable cause) {
		super(message, cause);
	}
}

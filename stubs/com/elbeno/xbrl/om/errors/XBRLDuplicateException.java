/* Stand-in for the processing library's error for a duplicate identifier or parent. */
package com.elbeno.xbrl.om.errors;

/** An identifier or object is already present where it must be unique (unchecked). */
public class XBRLDuplicateException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public XBRLDuplicateException(String message) {
		super(message);
	}
}

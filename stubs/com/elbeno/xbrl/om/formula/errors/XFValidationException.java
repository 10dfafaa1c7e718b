/* Stand-in for the processing library's formula part: a formula resource that is not valid. */
package com.elbeno.xbrl.om.formula.errors;

/** A formula linkbase resource that cannot be used (bad expression, missing part, ...). */
public class XFValidationException extends Exception {

	private static final long serialVersionUID = 1L;

	public XFValidationException(String message) {
		super(message);
	}

	public XFValidationException(String message, Throwable cause) {
		super(message, cause);
	}
}

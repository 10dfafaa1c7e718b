/* Stand-in for the processing library's formula part: error raised while evaluating a formula XPath function. */
package com.elbeno.xbrl.om.formula.functions.errors;

/** An error raised by a formula or table XPath evaluation. */
public class XFException extends Exception {

	private static final long serialVersionUID = 1L;

	public XFException(String message) {
		super(message);
	}

	public XFException(String message, Throwable cause) {
		super(message, cause);
	}
}

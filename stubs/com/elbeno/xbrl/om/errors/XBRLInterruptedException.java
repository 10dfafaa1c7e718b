/* Stand-in for the processing library's error for a stopped process. */
package com.elbeno.xbrl.om.errors;

/** Thrown when a running load or validation is stopped by the user. */
public class XBRLInterruptedException extends XBRLRuntimeException {

	private static final long serialVersionUID = 1L;

	public XBRLInterruptedException(String message) {
		super(599, message);
	}
}

/* Stand-in for the processing library's error for an edit that would make the model inconsistent. */
package com.elbeno.xbrl.om.errors;

/** An operation would leave the DTS or instance model inconsistent. */
public class XBRLInconsistentDTSException extends Exception {

	private static final long serialVersionUID = 1L;

	public XBRLInconsistentDTSException(String message) {
		super(message);
	}

	public XBRLInconsistentDTSException(String message, Throwable cause) {
		super(message, cause);
	}
}

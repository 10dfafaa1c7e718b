/* Stand-in for the processing library's inconsistency finding (calculation and other non-fatal checks). */
package com.elbeno.xbrl.om.errors;

/**
 * An inconsistency found while validating (a calculation that does not add up, for instance).
 * It is reported, not thrown.
 */
public class XBRLInconsistency extends Exception {

	private static final long serialVersionUID = 1L;

	private final int code;
	private final Object subject;

	public XBRLInconsistency(int code, String message, Object subject) {
		super(message);
		this.code = code;
		this.subject = subject;
	}

	public int getCode() {
		return code;
	}

	/** The fact, element or document this inconsistency concerns. */
	public Object getSubject() {
		return subject;
	}
}

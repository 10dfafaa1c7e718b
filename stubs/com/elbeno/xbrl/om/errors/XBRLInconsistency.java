/* Stand-in for the processing library's inconsistency finding (calculation and other non-fatal checks). */
package com.elbeno.xbrl.om.errors;

/**
 * An inconsistency found while validating (a calculation that does not add up, for instance).
 * It is reported, not thrown.
 */
public class XBRLInconsistency extends Exception implements LinkableErrorMessage {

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

	/** The message, with a link to the subject. */
	@Override
	public String getLinkableMessage(com.elbeno.xbrl.dts.KeysForFactsProvider keys, com.elbeno.xbrl.dts.LabelsProvider labels, Object[] args) {
		return FindingLinks.html(getMessage(), subject, keys, labels);
	}
}

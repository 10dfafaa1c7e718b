/* Stand-in for the processing library's validation finding: an error with a code, a message and the element or document it concerns. */
package com.elbeno.xbrl.om.errors;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URI;

/**
 * A validation error. The code groups findings (5xx: discovery and loading, 4xx: instance
 * checks, 3xx: DTS checks); the subject is the element, document or URI it is about.
 */
public class XBRLValidationException extends Exception implements LinkableErrorMessage {

	private static final long serialVersionUID = 1L;

	private final int code;
	private final Object subject;

	public XBRLValidationException(int code, Throwable cause) {
		super(cause == null ? null : cause.getMessage(), cause);
		this.code = code;
		this.subject = cause instanceof DTSDiscoveryException ? ((DTSDiscoveryException) cause).getURI() : null;
	}

	public XBRLValidationException(int code, String message) {
		this(code, message, null);
	}

	/** @param subject the element (an XMLFragment), the document or the URI the finding is about */
	public XBRLValidationException(int code, String message, Object subject) {
		super(message);
		this.code = code;
		this.subject = subject;
	}

	public int getCode() {
		return code;
	}

	/** The element, document or URI this finding concerns, or null. */
	public Object getSubject() {
		return subject;
	}

	/** The URI of the document this finding concerns, when known. */
	public URI getDocumentURI() {
		if (subject instanceof URI)
			return (URI) subject;
		if (subject instanceof com.elbeno.xbrl.om.XMLDocumentURI)
			return ((com.elbeno.xbrl.om.XMLDocumentURI) subject).getDocumentURI();
		if (subject instanceof com.elbeno.xbrl.om.XMLFragment)
			return ((com.elbeno.xbrl.om.XMLFragment) subject).getDocumentURI();
		return null;
	}

	@Override
	public String getMessage() {
		String m = super.getMessage();
		if (m == null && getCause() != null)
			m = getCause().toString();
		return m;
	}

	/** The text of {@link #documentException(Throwable)}, with a link to the subject. */
	@Override
	public String getLinkableMessage(com.elbeno.xbrl.dts.KeysForFactsProvider keys, com.elbeno.xbrl.dts.LabelsProvider labels, Object[] args) {
		return FindingLinks.html(documentException(this), subject, keys, labels);
	}

	/** The simple class name of the error, without the package. */
	public static String cleanErrorClassName(Throwable t) {
		return t.getClass().getSimpleName();
	}

	/** A readable text for an error: code, class, message, the document, and the causes. */
	public static String documentException(Throwable t) {
		StringBuilder sb = new StringBuilder();
		if (t instanceof XBRLValidationException) {
			XBRLValidationException v = (XBRLValidationException) t;
			sb.append("[").append(v.getCode()).append("] ");
			String m = v.getMessage();
			sb.append(m);
			if (v.getDocumentURI() != null && (m == null || !m.contains(v.getDocumentURI().toString())))
				sb.append(" (").append(v.getDocumentURI()).append(")");
		} else if (t instanceof XBRLRuntimeException) {
			sb.append("[").append(((XBRLRuntimeException) t).getCode()).append("] ");
			sb.append(cleanErrorClassName(t)).append(": ").append(t.getMessage());
		} else if (t != null) {
			sb.append(cleanErrorClassName(t)).append(": ").append(t.getMessage());
		}
		Throwable c = t == null ? null : t.getCause();
		while (c != null && c != t) {
			sb.append("\nCaused by ").append(cleanErrorClassName(c)).append(": ").append(c.getMessage());
			t = c;
			c = c.getCause();
		}
		return sb.toString();
	}

	/** The stack trace as text. */
	public static String stackTrace(Throwable t) {
		StringWriter sw = new StringWriter();
		t.printStackTrace(new PrintWriter(sw));
		return sw.toString();
	}
}

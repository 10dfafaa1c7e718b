/* Stand-in for the processing library's finding for a fact whose value does not fit its type. */
package com.elbeno.xbrl.om.errors;

import com.elbeno.xbrl.om.instance.XBRLFactItem;

/** A fact value that is not valid for the fact's type. */
public class XBRLValidationExceptionInvalidElementValueException extends XBRLValidationException {

	private static final long serialVersionUID = 1L;

	public XBRLValidationExceptionInvalidElementValueException(XBRLFactItem fact, String message) {
		super(420, message, fact);
	}

	public XBRLFactItem getFact() {
		return (XBRLFactItem) getSubject();
	}
}

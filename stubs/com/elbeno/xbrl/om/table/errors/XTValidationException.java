/* Stand-in for the processing library's table linkbase part: an error in a table definition or its layout. */
package com.elbeno.xbrl.om.table.errors;

import com.elbeno.xbrl.om.errors.XBRLValidationException;

/** A table linkbase error (an invalid table definition, or an aspect value that cannot be resolved). */
public class XTValidationException extends XBRLValidationException {

	private static final long serialVersionUID = 1L;

	public XTValidationException(String message, Object subject) {
		super(360, message, subject);
	}
}

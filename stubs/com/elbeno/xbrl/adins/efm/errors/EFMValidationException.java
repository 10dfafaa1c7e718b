/* Stand-in for the processing library's EDGAR Filer Manual add-in: a finding of its checks. */
package com.elbeno.xbrl.adins.efm.errors;

import com.elbeno.xbrl.om.errors.XBRLValidationException;

/** A validation error found by the EDGAR Filer Manual (EFM) rules. */
public class EFMValidationException extends XBRLValidationException {

	private static final long serialVersionUID = 1L;

	public EFMValidationException(int code, String message, Object subject) {
		super(code, message, subject);
	}
}

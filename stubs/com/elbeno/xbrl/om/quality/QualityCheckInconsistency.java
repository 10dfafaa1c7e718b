/* Stand-in for the processing library's data-quality finding. */
package com.elbeno.xbrl.om.quality;

import com.elbeno.xbrl.om.errors.XBRLInconsistency;

/** An inconsistency found by a data-quality rule rather than by the XBRL specifications. */
public class QualityCheckInconsistency extends XBRLInconsistency {

	private static final long serialVersionUID = 1L;

	public QualityCheckInconsistency(int code, String message, Object subject) {
		super(code, message, subject);
	}
}

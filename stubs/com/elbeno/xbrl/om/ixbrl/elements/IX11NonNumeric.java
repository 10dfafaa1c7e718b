/* Stand-in for the processing library's inline XBRL model: ix:nonNumeric of inline XBRL 1.1. */
package com.elbeno.xbrl.om.ixbrl.elements;

import com.elbeno.xbrl.om.instance.XBRLFactNonNumeric;
import com.elbeno.xbrl.om.xhtml.HTMLDocumentImpl;

/** ix:nonNumeric of inline XBRL 1.1 (see {@link BaseIXNonNumeric}). */
public class IX11NonNumeric extends BaseIXNonNumeric {

	public IX11NonNumeric(HTMLDocumentImpl doc, XBRLFactNonNumeric fact, int idCounter) {
		super(doc, IX11, fact, idCounter);
	}
}

/* Stand-in for the processing library's inline XBRL model: ix:nonNumeric of inline XBRL 1.0. */
package com.elbeno.xbrl.om.ixbrl.elements;

import com.elbeno.xbrl.om.instance.XBRLFactNonNumeric;
import com.elbeno.xbrl.om.xhtml.HTMLDocumentImpl;

/** ix:nonNumeric of inline XBRL 1.0 (see {@link BaseIXNonNumeric}). */
public class IX10NonNumeric extends BaseIXNonNumeric {

	public IX10NonNumeric(HTMLDocumentImpl doc, XBRLFactNonNumeric fact, int idCounter) {
		super(doc, IX10, fact, idCounter);
	}
}

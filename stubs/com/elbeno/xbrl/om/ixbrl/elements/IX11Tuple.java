/* Stand-in for the processing library's inline XBRL model: ix:tuple of inline XBRL 1.1. */
package com.elbeno.xbrl.om.ixbrl.elements;

import com.elbeno.xbrl.om.instance.XBRLFactTuple;
import com.elbeno.xbrl.om.xhtml.HTMLDocumentImpl;

/** ix:tuple of inline XBRL 1.1 (see {@link BaseIXTuple}). */
public class IX11Tuple extends BaseIXTuple {

	public IX11Tuple(HTMLDocumentImpl doc, XBRLFactTuple fact, int idCounter) {
		super(doc, IX11, fact, idCounter);
	}
}

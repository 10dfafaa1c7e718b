/* Stand-in for the processing library's inline XBRL model: ix:tuple of inline XBRL 1.0. */
package com.elbeno.xbrl.om.ixbrl.elements;

import com.elbeno.xbrl.om.instance.XBRLFactTuple;
import com.elbeno.xbrl.om.xhtml.HTMLDocumentImpl;

/** ix:tuple of inline XBRL 1.0 (see {@link BaseIXTuple}). */
public class IX10Tuple extends BaseIXTuple {

	public IX10Tuple(HTMLDocumentImpl doc, XBRLFactTuple fact, int idCounter) {
		super(doc, IX10, fact, idCounter);
	}
}

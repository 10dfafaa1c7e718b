/* Stand-in for the processing library's inline XBRL model: ix:fraction of inline XBRL 1.1. */
package com.elbeno.xbrl.om.ixbrl.elements;

import com.elbeno.xbrl.om.instance.XBRLFactNumeric;
import com.elbeno.xbrl.om.xhtml.HTMLDocumentImpl;

/** ix:fraction of inline XBRL 1.1 (see {@link BaseIXFraction}). */
public class IX11Fraction extends BaseIXFraction {

	public IX11Fraction(HTMLDocumentImpl doc, XBRLFactNumeric fact, int idCounter, boolean negated) {
		super(doc, IX11, fact, idCounter, negated);
	}
}

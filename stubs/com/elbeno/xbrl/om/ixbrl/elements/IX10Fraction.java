/* Stand-in for the processing library's inline XBRL model: ix:fraction of inline XBRL 1.0. */
package com.elbeno.xbrl.om.ixbrl.elements;

import com.elbeno.xbrl.om.instance.XBRLFactNumeric;
import com.elbeno.xbrl.om.xhtml.HTMLDocumentImpl;

/** ix:fraction of inline XBRL 1.0 (see {@link BaseIXFraction}). */
public class IX10Fraction extends BaseIXFraction {

	public IX10Fraction(HTMLDocumentImpl doc, XBRLFactNumeric fact, int idCounter, boolean negated) {
		super(doc, IX10, fact, idCounter, negated);
	}
}

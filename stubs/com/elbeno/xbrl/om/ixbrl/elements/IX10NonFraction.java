/* Stand-in for the processing library's inline XBRL model: ix:nonFraction of inline XBRL 1.0. */
package com.elbeno.xbrl.om.ixbrl.elements;

import javax.xml.namespace.QName;

import com.elbeno.xbrl.om.instance.XBRLFactNumeric;
import com.elbeno.xbrl.om.xhtml.HTMLDocumentImpl;

/** ix:nonFraction of inline XBRL 1.0 (see {@link BaseIXNonFraction}). */
public class IX10NonFraction extends BaseIXNonFraction {

	/**
	 * @param scale the power of ten the value is shown in (3: thousands)
	 * @param format the format of the shown value (null: the default of the version)
	 */
	public IX10NonFraction(HTMLDocumentImpl doc, XBRLFactNumeric fact, int idCounter, boolean negated, int scale, QName format) {
		super(doc, IX10, fact, idCounter, negated, scale, format);
	}
}

/* Stand-in for the processing library's inline XBRL model: ix:nonNumeric. */
package com.elbeno.xbrl.om.ixbrl.elements;

import com.elbeno.xbrl.om.instance.XBRLFactNonNumeric;
import com.elbeno.xbrl.om.xhtml.HTMLDocumentImpl;

/**
 * ix:nonNumeric: the text of the fact; escaped HTML values are written as XHTML content with
 * escape="true". A QName value gets its prefix declared on the element. A nil fact gets
 * xsi:nil and no content.
 */
public abstract class BaseIXNonNumeric extends BaseIXFact implements IXHiddenContent {

	protected BaseIXNonNumeric(HTMLDocumentImpl doc, String ixNamespace, XBRLFactNonNumeric fact, int idCounter) {
		super(doc, ixNamespace, "nonNumeric", fact, idCounter);
		boolean html = !fact.isNil() && fact.isEncodedHTML();
		setAttribute("escape", String.valueOf(html));
		if (fact.isNil()) {
			setNil(true);
		} else if (html) {
			addHTMLText(getNonNumericText(fact), true);
		} else if (fact.isQName() && fact.getQNameValue() != null) {
			setText(prefixed(fact.getQNameValue()));
		} else {
			setText(getNonNumericText(fact));
		}
	}

	/** The text of a non-numeric fact as shown: its value, "" when nil. */
	public static String getNonNumericText(XBRLFactNonNumeric fact) {
		if (fact == null || fact.isNil())
			return "";
		return fact.getStringValue();
	}
}

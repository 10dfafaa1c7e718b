/* Stand-in for the processing library's inline XBRL model: ix:fraction. */
package com.elbeno.xbrl.om.ixbrl.elements;

import java.math.BigDecimal;

import javax.xml.namespace.QName;

import com.elbeno.xbrl.om.instance.XBRLFactNumeric;
import com.elbeno.xbrl.om.xhtml.HTMLDocumentImpl;
import com.elbeno.xbrl.om.xhtml.elements.BaseElem;

/**
 * ix:fraction: an ix:numerator and an ix:denominator, each shown without sign in the default
 * number format (sign="-" on a negative one). A nil fact gets xsi:nil and no content.
 */
public abstract class BaseIXFraction extends BaseIXFactNumeric {

	protected BaseIXFraction(HTMLDocumentImpl doc, String ixNamespace, XBRLFactNumeric fact, int idCounter, boolean negated) {
		super(doc, ixNamespace, "fraction", fact, idCounter);
		if (fact.isNil()) {
			setNil(true);
			return;
		}
		BigDecimal num = fact.getNumerator();
		BigDecimal den = fact.getDenominator();
		if (num == null && fact.getNumericValue() != null) {
			num = fact.getNumericValue().getBigDecimal();
			den = BigDecimal.ONE;
		}
		if (num == null || den == null)
			return;
		addElem(part(ixNamespace, "numerator", num));
		addElem(part(ixNamespace, "denominator", den));
	}

	private BaseElem part(String ixNamespace, String localName, BigDecimal v) {
		BaseElem e = new BaseElem(doc, new QName(ixNamespace, localName, IX_PREFIX));
		QName format = defaultFormat();
		e.setAttribute("format", prefixed(format));
		if (v.signum() < 0)
			e.setAttribute("sign", "-");
		e.setText(formatDisplay(v, format));
		return e;
	}
}

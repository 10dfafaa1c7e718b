/* Stand-in for the processing library's inline XBRL model: ix:nonFraction. */
package com.elbeno.xbrl.om.ixbrl.elements;

import java.math.BigDecimal;

import javax.xml.namespace.QName;

import com.elbeno.xbrl.om.instance.XBRLFactNumeric;
import com.elbeno.xbrl.om.instance.XBRLNumber;
import com.elbeno.xbrl.om.xhtml.HTMLDocumentImpl;

/**
 * ix:nonFraction: the value shown scaled down by 10^scale, without sign, in the format given
 * (null: the default of the version); sign="-" marks a negative fact. The element always
 * reports the fact's exact value and sign, whatever the view's flag for how it shows the number
 * (negated / as reported). A nil fact gets xsi:nil and no content.
 */
public abstract class BaseIXNonFraction extends BaseIXFactNumeric {

	protected BaseIXNonFraction(HTMLDocumentImpl doc, String ixNamespace, XBRLFactNumeric fact, int idCounter, boolean negated, int scale, QName format) {
		super(doc, ixNamespace, "nonFraction", fact, idCounter);
		if (fact.isNil()) {
			setNil(true);
			return;
		}
		XBRLNumber n = fact.getNumericValue();
		if (fact.getPrecision() != null)
			setAttribute("precision", fact.getPrecision());
		else
			setAttribute("decimals", fact.getDecimals() != null ? fact.getDecimals() : "INF");
		if (n == null) {
			setText(fact.getStringValue());
			return;
		}
		BigDecimal v = n.getBigDecimal();
		if (format == null)
			format = defaultFormat();
		setAttribute("format", prefixed(format));
		setAttribute("scale", String.valueOf(scale));
		if (v.signum() < 0)
			setAttribute("sign", "-");
		setText(formatDisplay(scaleDown(v, scale), format));
	}
}

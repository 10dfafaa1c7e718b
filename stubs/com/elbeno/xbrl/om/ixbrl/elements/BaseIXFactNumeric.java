/* Stand-in for the processing library's inline XBRL model: the numeric inline facts and number formatting. */
package com.elbeno.xbrl.om.ixbrl.elements;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import javax.xml.namespace.QName;

import com.elbeno.xbrl.om.instance.XBRLFactNumeric;
import com.elbeno.xbrl.om.xhtml.HTMLDocumentImpl;

/** A numeric inline fact: it also has a unit. */
public abstract class BaseIXFactNumeric extends BaseIXFact {

	protected BaseIXFactNumeric(HTMLDocumentImpl doc, String ixNamespace, String localName, XBRLFactNumeric fact, int idCounter) {
		super(doc, ixNamespace, localName, fact, idCounter);
		String unitRef = fact.getUnit() != null ? fact.getUnit().getOrGenerateId() : fact.getUnitRef();
		setAttribute("unitRef", unitRef);
	}

	/**
	 * A number as a spreadsheet shows it with "#,##0.##########": thousands grouped with commas,
	 * up to ten decimals, a leading minus when negative. Null for NaN and infinities.
	 */
	public static String formatNumericAsExcel(double value) {
		if (Double.isNaN(value) || Double.isInfinite(value))
			return null;
		return new DecimalFormat("#,##0.##########", DecimalFormatSymbols.getInstance(Locale.US)).format(value);
	}

	/** The default number format of the version: ixt:numcommadot (1.0) or ixt:num-dot-decimal (1.1). */
	protected QName defaultFormat() {
		return isIX11() ? new QName(IXT11, "num-dot-decimal", "ixt") : new QName(IXT10, "numcommadot", "ixt");
	}

	/**
	 * A value shown scaled down by 10^scale: the decimals it had, and more only where the
	 * scaling needs them (500000 in thousands: 500; 0.40: 0.40).
	 */
	protected static BigDecimal scaleDown(BigDecimal value, int scale) {
		BigDecimal r = value.movePointLeft(scale);
		int keep = Math.max(r.stripTrailingZeros().scale(), Math.max(0, value.scale() - scale));
		return r.setScale(keep);
	}

	/**
	 * A number written without sign as the format reads it: digits grouped by thousands and the
	 * decimal separator of the format (comma for the comma-decimal formats, else dot).
	 */
	protected static String formatDisplay(BigDecimal value, QName format) {
		String f = format == null ? "" : format.getLocalPart();
		char decimal = f.contains("comma-decimal") || f.equals("numdotcomma") || f.equals("numspacecomma") ? ',' : '.';
		char group = f.startsWith("numspace") ? ' ' : decimal == ',' ? '.' : ',';
		String plain = value.abs().toPlainString();
		int dot = plain.indexOf('.');
		String intPart = dot < 0 ? plain : plain.substring(0, dot);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < intPart.length(); i++) {
			if (i > 0 && (intPart.length() - i) % 3 == 0)
				sb.append(group);
			sb.append(intPart.charAt(i));
		}
		if (dot >= 0)
			sb.append(decimal).append(plain.substring(dot + 1));
		return sb.toString();
	}
}

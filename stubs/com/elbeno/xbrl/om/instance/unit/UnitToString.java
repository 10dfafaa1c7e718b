/* Stand-in for the processing library's unit text: a unit written as its measures. */
package com.elbeno.xbrl.om.instance.unit;

import java.util.List;

import javax.xml.namespace.QName;

import com.elbeno.xbrl.om.instance.XBRLInstance;
import com.elbeno.xbrl.om.instance.XBRLUnit;
import com.elbeno.xbrl.om.taxonomy.XBRLItem;

/** Writes a unit as text: "EUR", "EUR/shares", "m*m"; xbrli:pure of a percent item as "%". */
public class UnitToString {

	private static final QName PERCENT = new QName("http://www.xbrl.org/dtr/type/numeric", "percentItemType");
	private static final QName PERCENT_2020 = new QName("http://www.xbrl.org/dtr/type/2020-01-21", "percentItemType");

	private UnitToString() {
	}

	public static String getUnitString(XBRLUnit unit) {
		if (unit == null)
			return "";
		String s = measures(unit.getNumerator());
		if (!unit.getDenominator().isEmpty())
			s += "/" + measures(unit.getDenominator());
		return s;
	}

	/** The unit as text for a fact of the item. */
	public static String getUnitString(XBRLUnit unit, XBRLItem item) {
		if (unit != null && item != null && !unit.isDivide() && unit.getNumerator().size() == 1 && XBRLUnit.PURE.equals(unit.getNumerator().get(0))
				&& (item.getType().isDerivedFrom(PERCENT) || item.getType().isDerivedFrom(PERCENT_2020)))
			return "%";
		return getUnitString(unit);
	}

	private static String measures(List<QName> l) {
		StringBuilder sb = new StringBuilder();
		for (QName q : l) {
			if (sb.length() > 0)
				sb.append('*');
			// ISO 4217 currencies and xbrli measures are shown without prefix
			if (XBRLUnit.ISO4217.equals(q.getNamespaceURI()) || XBRLInstance.XBRLI.equals(q.getNamespaceURI()) || q.getPrefix().isEmpty())
				sb.append(q.getLocalPart());
			else
				sb.append(q.getPrefix()).append(':').append(q.getLocalPart());
		}
		return sb.toString();
	}
}

/* Stand-in for Saxon-EE's enumeration facet (Saxon-EE is not on Maven Central): one xs:enumeration value. */
package com.saxonica.ee.schema;

import java.math.BigDecimal;
import java.util.List;

/**
 * One xs:enumeration value. A restriction's enumeration facets together allow the values
 * that equal one of them ({@link #anyMatches}).
 */
public class EnumerationFacet extends Facet {

	private final boolean numeric;

	public EnumerationFacet(String value, boolean numeric) {
		super("enumeration", value);
		this.numeric = numeric;
	}

	@Override
	public boolean test(String value) {
		if (numeric) {
			try {
				return new BigDecimal(value.trim()).compareTo(new BigDecimal(getValue().trim())) == 0;
			} catch (NumberFormatException e) {
				// compare as written
			}
		}
		return getValue().equals(value);
	}

	/** Whether the value equals one of the enumeration facets of the list (true when there are none). */
	public static boolean anyMatches(List<Facet> facets, String value) {
		boolean any = false;
		for (Facet f : facets) {
			if (f instanceof EnumerationFacet) {
				any = true;
				if (f.test(value))
					return true;
			}
		}
		return !any;
	}
}

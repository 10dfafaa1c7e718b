/* Stand-in for Saxon-EE's range facets (Saxon-EE is not on Maven Central): xs:minInclusive, xs:maxInclusive, xs:minExclusive, xs:maxExclusive. */
package com.saxonica.ee.schema;

import java.math.BigDecimal;

/** A bound on the value: numbers compare numerically, other values (dates) by their text. */
public class ValueRangeFacet extends Facet {

	private final boolean numeric;

	public ValueRangeFacet(String name, String value, boolean numeric) {
		super(name, value);
		this.numeric = numeric;
	}

	@Override
	public boolean test(String value) {
		int c;
		if (numeric) {
			try {
				c = new BigDecimal(value.trim()).compareTo(new BigDecimal(getValue().trim()));
			} catch (NumberFormatException e) {
				return true;
			}
		} else {
			// Non-numeric bounds such as dates compare as plain text here, unlike Saxon-EE, which
			// compares typed values.
			c = value.compareTo(getValue().trim());
		}
		switch (getName()) {
		case "minInclusive":
			return c >= 0;
		case "maxInclusive":
			return c <= 0;
		case "minExclusive":
			return c > 0;
		default:
			return c < 0;
		}
	}
}

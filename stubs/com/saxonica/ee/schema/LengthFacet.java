/* Stand-in for Saxon-EE's length facets (Saxon-EE is not on Maven Central): xs:length, xs:minLength, xs:maxLength. */
package com.saxonica.ee.schema;

/** A length facet; the length of a string value is its number of characters. */
public class LengthFacet extends Facet {

	private final int length;

	public LengthFacet(String name, String value) {
		super(name, value);
		int l;
		try {
			l = Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			l = -1;
		}
		this.length = l;
	}

	@Override
	public boolean test(String value) {
		if (length < 0)
			return true;
		int n = value.codePointCount(0, value.length());
		switch (getName()) {
		case "minLength":
			return n >= length;
		case "maxLength":
			return n <= length;
		default:
			return n == length;
		}
	}
}

/* Stand-in for Saxon-EE's schema facet (Saxon-EE is not on Maven Central): a constraining facet of a user-defined simple type. */
package com.saxonica.ee.schema;

/**
 * A constraining facet of a simple type restriction (xs:pattern, xs:enumeration, xs:length,
 * xs:minLength, xs:maxLength, xs:minInclusive ...). {@link #test(String)} checks a value
 * (whitespace already normalised) against the facet.
 */
public abstract class Facet {

	private final String name;
	private final String value;

	protected Facet(String name, String value) {
		this.name = name;
		this.value = value;
	}

	/** The local name of the facet element ("pattern", "enumeration", ...). */
	public String getName() {
		return name;
	}

	/** The facet's value as written. */
	public String getValue() {
		return value;
	}

	/** Whether the value satisfies the facet. */
	public abstract boolean test(String value);

	/** Why a value fails the facet. */
	public String getMessage(String value) {
		return "the value \"" + value + "\" does not satisfy the " + name + " facet \"" + this.value + "\"";
	}

	/**
	 * The facet for a facet element, or null for facets this stand-in does not check
	 * (totalDigits, fractionDigits, whiteSpace, assertion ...).
	 * @param numeric whether the bounds compare numbers (else they compare the strings)
	 */
	public static Facet makeFacet(String name, String value, boolean numeric) {
		switch (name) {
		case "pattern":
			return new PatternFacet(value);
		case "enumeration":
			return new EnumerationFacet(value, numeric);
		case "length":
		case "minLength":
		case "maxLength":
			return new LengthFacet(name, value);
		case "minInclusive":
		case "maxInclusive":
		case "minExclusive":
		case "maxExclusive":
			return new ValueRangeFacet(name, value, numeric);
		default:
			return null;
		}
	}

	@Override
	public String toString() {
		return name + "=\"" + value + "\"";
	}
}

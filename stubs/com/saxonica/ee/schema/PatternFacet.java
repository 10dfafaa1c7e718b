/* Stand-in for Saxon-EE's pattern facet (Saxon-EE is not on Maven Central): an xs:pattern restriction. */
package com.saxonica.ee.schema;

import java.util.ArrayList;

import net.sf.saxon.regex.ARegularExpression;
import net.sf.saxon.regex.RegularExpression;
import net.sf.saxon.trans.XPathException;

/** An xs:pattern facet: the whole value must match the XML Schema regular expression. */
public class PatternFacet extends Facet {

	private RegularExpression regex;
	private boolean invalid;

	public PatternFacet(String pattern) {
		super("pattern", pattern);
	}

	private RegularExpression regex() {
		if (regex == null && !invalid) {
			try {
				regex = new ARegularExpression(getValue(), "", "XSD11", new ArrayList<String>());
			} catch (XPathException e) {
				invalid = true;
			}
		}
		return regex;
	}

	@Override
	public boolean test(String value) {
		RegularExpression r = regex();
		return r == null || r.matches(value);
	}
}

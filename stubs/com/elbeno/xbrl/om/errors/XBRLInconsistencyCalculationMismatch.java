/* Stand-in for the processing library's calculation inconsistency: a summation total that differs from its contributors. */
package com.elbeno.xbrl.om.errors;

import com.elbeno.xbrl.om.instance.XBRLFact;

/**
 * A summation-item total whose value differs from the weighted sum of its contributors.
 * The contributors are added with {@link #addContributor}.
 */
public class XBRLInconsistencyCalculationMismatch extends XBRLInconsistencyWithContributors {

	private static final long serialVersionUID = 1L;

	private final XBRLFact factTotal;
	private final double expected;
	private final double found;

	/**
	 * @param total the total fact
	 * @param found the total's (rounded) value
	 * @param expected the weighted (rounded) sum of the contributors
	 */
	public XBRLInconsistencyCalculationMismatch(XBRLFact total, double found, double expected, String message) {
		super(410, message, total);
		this.factTotal = total;
		this.found = found;
		this.expected = expected;
	}

	public XBRLFact getFactTotal() {
		return factTotal;
	}

	public double getExpected() {
		return expected;
	}

	public double getFound() {
		return found;
	}
}

/* Stand-in for the processing library's label roles: which label roles invert the sign. */
package com.elbeno.xbrl.dts;

/** Tells the label roles that show values with the sign inverted (the negated label roles). */
public class RoleChecker {

	private RoleChecker() {
	}

	/** True for the negated label roles (negatedLabel, negatedTotalLabel, negatedPeriodStartLabel...). */
	public static boolean isNegated(String labelRole) {
		if (labelRole == null)
			return false;
		int i = labelRole.lastIndexOf('/');
		return labelRole.substring(i + 1).startsWith("negated");
	}

	/** The use of a row with this preferred label: 1 period start, 2 period end, 0 otherwise. */
	public static int getUse(String labelRole) {
		if (labelRole == null)
			return 0;
		String r = labelRole.substring(labelRole.lastIndexOf('/') + 1);
		if (r.endsWith("PeriodStartLabel") || r.equals("periodStartLabel"))
			return 1;
		if (r.endsWith("PeriodEndLabel") || r.equals("periodEndLabel"))
			return 2;
		return 0;
	}
}

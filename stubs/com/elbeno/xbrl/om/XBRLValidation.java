/* Stand-in for the processing library's validation constants. */
package com.elbeno.xbrl.om;

/** Constants of validation. */
public class XBRLValidation {

	/** Which way an invalidation of cached results goes: to the parts (DOWN) or to the owners (UP). */
	public enum Direction {
		UP, DOWN
	}

	private XBRLValidation() {
	}
}

/* Stand-in for the processing library's fact history model: one recorded change of a fact. */
package com.elbeno.xbrl.dts.history;

/** One change in the history of a fact. */
public interface HistoricalEventInterface {

	/** True when the change was made by a person, false for changes made by the program. */
	boolean isHuman();

	/** A short text describing the change, or null. */
	String getToolTipText();
}

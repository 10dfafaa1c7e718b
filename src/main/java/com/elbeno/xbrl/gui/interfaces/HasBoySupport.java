package com.elbeno.xbrl.gui.interfaces;

/**
 * Knows the month the financial year begins, used to name the periods of a report.
 */
public interface HasBoySupport {

	/** The month the financial year begins (0 = January). */
	public int getBoyMonth();

	/** Sets the month the financial year ends (0 = January). */
	public void setEoyMonth(int month);
}

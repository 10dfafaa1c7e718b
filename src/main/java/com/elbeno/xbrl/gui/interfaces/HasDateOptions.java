package com.elbeno.xbrl.gui.interfaces;

/**
 * The user's options about the dates of new contexts.
 */
public interface HasDateOptions {

	/** True when dates are written with a time zone. */
	public boolean datesHaveTimeZone();
}

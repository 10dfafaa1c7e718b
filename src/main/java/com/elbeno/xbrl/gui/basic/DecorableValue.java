package com.elbeno.xbrl.gui.basic;

/**
 * A value offered to the user as a choice, shown by its text.
 */
public interface DecorableValue {

	/** The text shown for the value. */
	public String getText();
}

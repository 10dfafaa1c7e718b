/*
 * Declares the progress display that long tasks drive: a task opens nested sections with
 * startProgressSection, sets percentages inside the innermost one and closes it with
 * endProgressSection, while getValue reports the progress of the whole task.
 */
package com.elbeno.xbrl.gui.interfaces;

/**
 * A progress display for long tasks: a message, a percentage that can be split into nested
 * sections, and a stop button for a task that can be stopped.
 */
public interface DTSLoadingBarInterface {

	/** Shows a message with its tool tip. */
	public void setMessage(String txt, String toolTip);

	/** Sets the progress in percent of the current section. */
	public void setValue(float percent);

	/** The progress in percent of the whole task. */
	public float getValue();

	/** Starts a section worth range percent of the enclosing one. */
	public void startProgressSection(float range);

	/** Ends the current section. */
	public void endProgressSection();

	/** The task the stop button stops; null hides the button. */
	public void setStopable(Stopable s);

	/**
	 * Hides the stop button, as setStopable with null also does.
	 */
	public void hideStopButton();

	public void setVisible(boolean visible);

	public boolean isVisible();
}

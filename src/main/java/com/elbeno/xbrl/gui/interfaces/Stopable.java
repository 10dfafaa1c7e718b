package com.elbeno.xbrl.gui.interfaces;

/**
 * A task that a loading bar can stop.
 */
public interface Stopable {

	/** Tells the task which bar shows its progress. */
	public void registerBar(DTSLoadingBarInterface bar);

	/** Asks the task to stop. */
	public void stop();
}

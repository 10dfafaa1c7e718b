/*
 * Declares the getter of the application's progress bar for long tasks.
 */
package com.elbeno.xbrl.gui.interfaces;

/**
 * Gives the bar that shows the progress of long tasks.
 */
public interface HasLoadingBar {

	public DTSLoadingBarInterface getLoadingBar();
}

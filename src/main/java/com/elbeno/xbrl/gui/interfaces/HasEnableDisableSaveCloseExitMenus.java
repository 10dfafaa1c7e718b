/*
 * Declares paired calls that switch the save, close and exit menus off during a save and back on
 * afterwards.
 */
package com.elbeno.xbrl.gui.interfaces;

/**
 * An application whose save, close and exit menus can be switched off while a document is saved.
 */
public interface HasEnableDisableSaveCloseExitMenus {

	public void disableSaveCloseExit();

	public void enableSaveCloseExit();
}

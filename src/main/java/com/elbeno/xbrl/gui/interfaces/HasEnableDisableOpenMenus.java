/*
 * Declares the pair of calls that switch the open menus off and on.
 */
package com.elbeno.xbrl.gui.interfaces;

/**
 * An application whose open menus can be switched off while a document loads.
 */
public interface HasEnableDisableOpenMenus {

	public void disableOpen();

	public void enableOpen();
}

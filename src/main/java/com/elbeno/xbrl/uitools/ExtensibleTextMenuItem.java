package com.elbeno.xbrl.uitools;

import javax.swing.JPopupMenu;

/**
 * Implementations add their text transformation items to a popup menu supplied by the caller.
 */
public interface ExtensibleTextMenuItem {
	/**
	 * Build a popupmenu with text transformation items
	 * @param popup the popup menu to fill
	 */
	public abstract void createPopupMenu( JPopupMenu popup );
}

/*
 * Lets other code ask whether the pointer is currently over a component.
 */
package com.rs.xbrl.common.gui.statusbar;

/**
 * A component that says whether the mouse is over it.
 */
public interface HasIsMouseOver {

	boolean isMouseOver();
}

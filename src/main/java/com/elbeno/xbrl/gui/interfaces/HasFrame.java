/*
 * Declares the getter of the frame that owns the application's dialogs.
 */
package com.elbeno.xbrl.gui.interfaces;

import javax.swing.JFrame;

/**
 * Gives the window that owns the dialogs.
 */
public interface HasFrame {

	public JFrame getFrameForDialogs();
}

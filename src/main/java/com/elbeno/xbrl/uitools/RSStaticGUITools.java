/*
 * Applies user interface settings held in static Swing managers, so they affect every window of
 * the program.
 */
package com.elbeno.xbrl.uitools;

import javax.swing.ToolTipManager;
import javax.swing.UIManager;

/**
 * Settings shared by every program's user interface, applied before the first window opens.
 */
public class RSStaticGUITools {

	private RSStaticGUITools() {
	}

	/** The system look and feel, and tooltips that stay long enough to be read. */
	public static void configureUI() {
		try {
			// Any failure leaves the default look and feel.
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception e) {
			// the default look and feel stays
		}
		// Tooltips stay 30000 ms, that is 30 seconds, before they close.
		ToolTipManager.sharedInstance().setDismissDelay(30000);
	}
}

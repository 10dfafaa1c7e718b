/*
 * Static helpers for window placement and sizing: one checks a stored point against the screens
 * present now, and the other merges component sizes into one that fits them all.
 */
package com.elbeno.xbrl.gui.basic;

import java.awt.Dimension;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * Helpers for placing and sizing the programs' windows and buttons.
 */
public class MainWindowTools {

	private MainWindowTools() {
	}

	/**
	 * A saved window position, kept when it lies on one of the screens present now; otherwise the
	 * top-left corner of the usable area of the main screen, so the window does not open out of
	 * sight after the screens changed.
	 */
	public static Point checkVisible(Point p) {
		if (GraphicsEnvironment.isHeadless()) {
			return p;
		}
		GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
		// Only the point itself is tested; a null point, or one on no screen, falls through to the
		// corner of the usable area.
		if (p != null) {
			for (GraphicsDevice gd : ge.getScreenDevices()) {
				if (gd.getDefaultConfiguration().getBounds().contains(p)) {
					return p;
				}
			}
		}
		Rectangle usable = ge.getMaximumWindowBounds();
		return new Point(usable.x, usable.y);
	}

	/** The smallest size that holds each of the given sizes: the largest width and height. */
	public static Dimension maxDimension(Dimension[] sizes) {
		Dimension max = new Dimension(0, 0);
		// Sizes 80x20 and 60x30 give 80x30; an empty array gives 0x0.
		for (Dimension d : sizes) {
			max.width = Math.max(max.width, d.width);
			max.height = Math.max(max.height, d.height);
		}
		return max;
	}
}

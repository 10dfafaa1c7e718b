/*
 * Holds one shared empty border with a one pixel inset on every side, for the fact cells to reuse.
 */
package com.rs.xbrl.instance;

import javax.swing.BorderFactory;
import javax.swing.border.Border;

/**
 * The border of the fact cells: an empty one pixel margin, so a cell with and without focus keep
 * the same size.
 */
public final class NoBorder {

	/** The shared empty border. */
	public static final Border wb = BorderFactory.createEmptyBorder(1, 1, 1, 1);

	private NoBorder() {
	}
}

/*
 * Menu item with a localized text and tool tip that opens the algorithm choice dialog for the
 * typed dimensions of the given application.
 */
package com.rs.xbrl.common.gui.autotyped;

import javax.swing.JMenuItem;

/**
 * The menu item that opens the choice of algorithms for the typed dimensions.
 */
public class MapDimensionToAlgorithmsMenuItem extends JMenuItem {

	private static final long serialVersionUID = 4650447618223587090L;

	public MapDimensionToAlgorithmsMenuItem(MapDimensionToAlgorithmActionListener.HasMapDimensionToAlgorithm app) {
		super(Messages.getString("MapDimensionToAlgorithmsMenuItem.text")); //$NON-NLS-1$
		setToolTipText(Messages.getString("MapDimensionToAlgorithmsMenuItem.tooltip")); //$NON-NLS-1$
		// Each item gets its own listener, bound to the given application.
		addActionListener(new MapDimensionToAlgorithmActionListener(app));
	}
}

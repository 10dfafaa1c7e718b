/*
 * Wraps a DimensionPanel in a BorderLayout with a narrow drop mark on the west and an optional
 * spacer on the east, so that an axis row can show where a dragged dimension would land. The drop
 * mark stays transparent until setShowDropIndication paints it blue. The width mode is only
 * stored; changing it asks for a new layout.
 */
package com.rs.xbrl.common.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JPanel;

/**
 * A dimension panel as placed on an axis: a mark on its left that shows where a dragged dimension
 * would drop, the panel, and a spacer on its right.
 */
public class DimensionPanelExt extends JPanel {

	private static final long serialVersionUID = 1L;

	/** The height of the dimension panels. */
	public static final int DIMENSION_PANEL_HEIGHT = 44;

	/** How wide the panel is laid out. */
	public enum WidthMode {
		/** As wide as its content wants. */
		NORMAL,
		/** As narrow as it can be. */
		MIN_WIDTH
	}

	/** The mark that shows where a dragged dimension would drop. */
	public static class DropLocationPanel extends JPanel {
		private static final long serialVersionUID = 1L;

		public DropLocationPanel() {
			// The mark is 3 pixels wide and as tall as the dimension panels. It is transparent, so
			// it takes its space without showing.
			setPreferredSize(new Dimension(3, DIMENSION_PANEL_HEIGHT));
			setOpaque(false);
		}

		/** Shows or hides the mark. */
		public void setShowDropIndication(boolean show) {
			// Opacity switches the mark on and off: opaque with a blue background shows it,
			// transparent with no background hides it and keeps its space.
			setOpaque(show);
			setBackground(show ? Color.BLUE : null);
			repaint();
		}
	}

	private final DimensionPanel dimensionPanel;
	private final DropLocationPanel dropLocationPanel = new DropLocationPanel();
	private final JPanel spacer = new JPanel();
	private WidthMode widthMode = WidthMode.NORMAL;

	public DimensionPanelExt(DimensionPanel dimensionPanel) {
		super(new BorderLayout());
		this.dimensionPanel = dimensionPanel;
		spacer.setPreferredSize(new Dimension(4, DIMENSION_PANEL_HEIGHT));
		// The hidden spacer takes no room in the BorderLayout until enableSpacer shows it.
		spacer.setVisible(false);
		add(dropLocationPanel, BorderLayout.WEST);
		add(dimensionPanel, BorderLayout.CENTER);
		add(spacer, BorderLayout.EAST);
	}

	public DimensionPanel getDimensionPanel() {
		return dimensionPanel;
	}

	public DropLocationPanel getDropLocationPanel() {
		return dropLocationPanel;
	}

	/** Shows the spacer on the right of the panel. */
	public void enableSpacer() {
		spacer.setVisible(true);
	}

	public WidthMode getWidthMode() {
		return widthMode;
	}

	public void setWidthMode(WidthMode widthMode) {
		// revalidate lays the container out again, so a change of mode takes effect.
		this.widthMode = widthMode;
		revalidate();
	}
}

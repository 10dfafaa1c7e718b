/*
 * Sizes a thin strip to its parent: 8 pixels wide and as high as the parent for LEFT, or as wide
 * as the parent and 8 high for TOP. It resizes whenever the position changes or the parent reports
 * a resize through the listener handed out by getParentSizeChanged.
 */
package com.rs.xbrl.common.gui.export;

import java.awt.Dimension;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.JPanel;

/**
 * The strip in front of a dimension where another dimension can be dropped: a narrow strip to
 * the left of it, or above it when the dimension sits on the rows axis. It follows the size of
 * its parent.
 */
public class PanelDropTarget extends JPanel {

	private static final long serialVersionUID = -1049302342712962066L;

	/** The thickness of the strip, in pixels. */
	private static final int THICKNESS = 8;

	public enum Position {
		LEFT, TOP
	}

	private Position position = Position.LEFT;

	/**
	 * Kept in a field, so every call to getParentSizeChanged returns the same listener instance.
	 */
	private final ComponentListener parentSizeChanged = new ComponentAdapter() {
		@Override
		public void componentResized(ComponentEvent e) {
			resetSize();
		}
	};

	public Position getPosition() {
		return position;
	}

	public void setPosition(Position position) {
		this.position = position;
		// Resizes at once, since the long side of the strip switches between height and width.
		resetSize();
	}

	/** To be added to the parent, so the strip follows its size. */
	public ComponentListener getParentSizeChanged() {
		return parentSizeChanged;
	}

	/** A strip as high as the parent (LEFT) or as wide as it (TOP). */
	public void resetSize() {
		// Without a parent both sizes are 0, and the Math.max below still yields an 8 by 8 strip.
		int parentWidth = getParent() == null ? 0 : getParent().getWidth();
		int parentHeight = getParent() == null ? 0 : getParent().getHeight();
		// Example: a parent 200 wide and 30 high gives 8 by 30 for LEFT and 200 by 8 for TOP.
		Dimension d = position == Position.LEFT ? new Dimension(THICKNESS, Math.max(parentHeight, THICKNESS))
				: new Dimension(Math.max(parentWidth, THICKNESS), THICKNESS);
		// Actual, preferred, minimum and maximum sizes are all set, so the strip keeps this size
		// whichever of them a layout manager reads.
		setSize(d);
		setPreferredSize(d);
		setMinimumSize(d);
		setMaximumSize(d);
	}
}

package com.rs.xbrl.common.gui.export;

import com.rs.xbrl.common.gui.JPanelMinComponents;

/**
 * The panel of one axis in the dimension positions dialog; it holds the dimensions placed on the
 * axis and keeps at least minComponents of them when dimensions are dragged away.
 */
public class JPanelAxis extends JPanelMinComponents {

	private static final long serialVersionUID = -2287233233346458766L;

	private final int axis;

	/**
	 * @param axis HasPreferredModeAndDimensionAxisResolver.X_AXIS, Y_AXIS or Z_AXIS
	 */
	public JPanelAxis(int minComponents, int axis) {
		super(minComponents);
		this.axis = axis;
	}

	public int getAxis() {
		return axis;
	}
}

/*
 * Panel that lays its children out left to right and stores a minimum count; nothing here enforces
 * that minimum.
 */
package com.rs.xbrl.common.gui;

import javax.swing.BoxLayout;
import javax.swing.JPanel;

/**
 * An axis of dimension panels, laid out in a row, that must keep at least a number of panels
 * (dragging a dimension away is refused below it).
 */
public class JPanelMinComponents extends JPanel {

	private static final long serialVersionUID = 1L;

	private final int minComponents;

	public JPanelMinComponents(int minComponents) {
		this.minComponents = minComponents;
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
	}

	/** The number of panels the axis keeps at least. */
	public int getMinComponents() {
		return minComponents;
	}
}

/*
 * Makes the vertex and edge that the JUNG picking plugin stores on a mouse press readable from
 * outside, through two getters over its inherited protected fields.
 */
package com.rs.xbrl.common.gui.jung;

import edu.uci.ics.jung.visualization.control.PickingGraphMousePlugin;

/**
 * The picking plugin of the graphs, with the vertex and edge under the last press readable from
 * outside (the menus of the graphs act on them).
 */
public class RSpublicPickingGraphMousePlugin<V, E> extends PickingGraphMousePlugin<V, E> {

	/** The vertex picked by the last press, or null. */
	public V getPickedVertex() {
		return vertex;
	}

	/** The edge picked by the last press, or null. */
	public E getPickedEdge() {
		return edge;
	}
}

/*
 * A static JUNG layout with a 600 by 600 starting size, whose initializer places each vertex
 * without a recorded position at the centre of the layout.
 */
package com.rs.xbrl.common.gui.jung;

import edu.uci.ics.jung.algorithms.layout.StaticLayout;
import edu.uci.ics.jung.graph.Graph;

import java.awt.Dimension;
import java.awt.geom.Point2D;

import org.apache.commons.collections15.Transformer;

/**
 * A layout that keeps the vertices where they were put; a vertex without a place starts at the
 * centre of the layout instead of at a random point. {@link #clear()} forgets every place.
 */
public class StaticLayout2<V, E> extends StaticLayout<V, E> {

	public StaticLayout2(Graph<V, E> graph) {
		super(graph, new Dimension(600, 600));
		final StaticLayout2<V, E> self = this;
		setInitializer(new Transformer<V, Point2D>() {
			@Override
			public Point2D transform(V v) {
				// The size is read each time a vertex is placed, so after a resize new vertices go
				// to the new centre; at 600 by 600 that is (300, 300).
				Dimension d = self.getSize();
				return new Point2D.Double(d.getWidth() / 2, d.getHeight() / 2);
			}
		});
	}

	/** Forgets the places of all vertices. */
	public void clear() {
		// Clears the inherited location map, so every vertex goes back to the centre the next time
		// it is placed.
		locations.clear();
	}
}

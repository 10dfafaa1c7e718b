/*
 * Gives the JUNG renderer an outline stroke for each vertex: the heavy stroke when the vertex is
 * in the highlighted set, the normal one otherwise.
 */
package com.rs.xbrl.common.gui.jung;

import java.awt.Stroke;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

import org.apache.commons.collections15.Transformer;

/**
 * The outline of vertices: a heavier one for the vertices highlighted (any number of them), the
 * normal one for the others.
 */
public class MultiHighlightedVertexStrokeTransformer<V> implements Transformer<V, Stroke> {

	private final Stroke normal;

	private final Stroke highlighted;

	/**
	 * The set compares vertices by identity and is synchronized, so renderer and event threads can
	 * share it, and a vertex equal to a highlighted one but not the same object gets the normal
	 * stroke.
	 */
	private final Set<V> highlightedVertices = Collections.synchronizedSet(Collections.newSetFromMap(new IdentityHashMap<V, Boolean>()));

	public MultiHighlightedVertexStrokeTransformer(Stroke normal, Stroke highlighted) {
		this.normal = normal;
		this.highlighted = highlighted;
	}

	public void add(V vertex) {
		// Null is ignored, so add can be called with no vertex picked.
		if (vertex != null)
			highlightedVertices.add(vertex);
	}

	public void clear() {
		highlightedVertices.clear();
	}

	@Override
	public Stroke transform(V vertex) {
		return highlightedVertices.contains(vertex) ? highlighted : normal;
	}
}

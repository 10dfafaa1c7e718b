/*
 * Derives one pale color per namespace from the hash of its text and caches it.
 */
package com.rs.xbrl.common.gui;

import java.awt.Color;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A color for each namespace that stays the same from one session to the next: it is computed
 * from the namespace text.
 */
public class ColorProviderImplSerializable implements Serializable {

	private static final long serialVersionUID = 1L;

	private final Map<String, Color> colors = new HashMap<>();

	/** The color of the namespace. */
	public synchronized Color getColor(String namespace) {
		Color c = colors.get(namespace);
		if (c == null) {
			// String.hashCode is fixed by the Java platform, so the hue is the same in every run.
			// The mask makes the hash non-negative before it is reduced to one of 360 degrees, and
			// null takes hue 0.
			int h = namespace == null ? 0 : namespace.hashCode();
			float hue = ((h & 0x7FFFFFFF) % 360) / 360f;
			c = Color.getHSBColor(hue, 0.18f, 1.0f);
			colors.put(namespace, c);
		}
		return c;
	}
}

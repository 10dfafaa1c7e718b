/*
 * Assigns pale hues to contexts on first request and keeps them per context object until setDTS
 * clears them. The application colors are one static map shared by all instances, guarded by
 * locking on the map, and read from or written to Properties.
 */
package com.rs.xbrl.common.gui;

import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.instance.XBRLContext;

import java.awt.Color;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Colors of the contexts of a report, spread evenly over the color circle, and the application
 * colors (the two background colors of alternating rows) kept in the application properties.
 */
public class ColorProviderImpl implements ColorProvider {

	private static final Map<String, Color> appColors = new HashMap<>();

	static {
		appColors.put("COLOR1", new Color(0xFF, 0xFF, 0xFF));
		appColors.put("COLOR2", new Color(0xEE, 0xF3, 0xFA));
	}

	/**
	 * Keyed by identity, so two equal contexts that are different objects get separate colors.
	 */
	private final Map<XBRLContext, Color> contextColors = new IdentityHashMap<>();
	private int maxColors = 16;
	private int nextColor = 0;

	/** The application color of the key, or null. */
	public static Color getAppColor(String key) {
		synchronized (appColors) {
			return appColors.get(key);
		}
	}

	public static void setAppColor(String key, Color color) {
		synchronized (appColors) {
			appColors.put(key, color);
		}
	}

	/** Writes the application colors as "color.KEY"=RGB. */
	public static void colorsToProperties(Properties props) {
		synchronized (appColors) {
			for (Map.Entry<String, Color> e : appColors.entrySet()) {
				// The mask drops the alpha byte, so white is written as 16777215.
				props.setProperty("color." + e.getKey(), Integer.toString(e.getValue().getRGB() & 0xFFFFFF));
			}
		}
	}

	/** Reads the application colors written by {@link #colorsToProperties(Properties)}. */
	public static void propertiesToColors(Properties props) {
		synchronized (appColors) {
			for (String key : props.stringPropertyNames()) {
				if (key.startsWith("color.")) {
					try {
						// substring(6) removes "color.", and the color made is opaque whatever the
						// number.
						appColors.put(key.substring(6), new Color(Integer.parseInt(props.getProperty(key))));
					} catch (NumberFormatException e) {
						// a damaged entry keeps the default color
					}
				}
			}
		}
	}

	@Override
	public synchronized Color getColor(XBRLContext context) {
		Color c = contextColors.get(context);
		if (c == null) {
			c = getUnusedColor();
			contextColors.put(context, c);
		}
		return c;
	}

	@Override
	public synchronized void setColor(XBRLContext context, Color color) {
		contextColors.put(context, color);
	}

	@Override
	public synchronized Color getUnusedColor() {
		// The search starts at nextColor and takes the first hue that no context has. With 16
		// colors and none used, the first call gives index 0 and moves nextColor to 1. If index 1
		// was set by hand, the next call skips to 2 and moves nextColor to 3.
		Set<Color> used = new HashSet<>(contextColors.values());
		for (int i = 0; i < maxColors; i++) {
			Color c = colorAt(nextColor + i);
			if (!used.contains(c)) {
				nextColor = nextColor + i + 1;
				return c;
			}
		}
		// all colors of the circle are used: go round again
		return colorAt(nextColor++);
	}

	private Color colorAt(int index) {
		// Indices past maxColors wrap: with 16 colors, index 17 gives hue 1/16.
		float hue = (index % maxColors) / (float) maxColors;
		return Color.getHSBColor(hue, 0.25f, 1.0f);
	}

	@Override
	public synchronized void setMaxColors(int maxColors) {
		// At least 1, since colorAt divides by it.
		this.maxColors = Math.max(1, maxColors);
	}

	@Override
	public Color getColor(String key) {
		return getAppColor(key);
	}

	@Override
	public synchronized void setDTS(DTSContainer dts) {
		// The argument is not used; all assignments are dropped and the hue sequence starts over.
		contextColors.clear();
		nextColor = 0;
	}
}

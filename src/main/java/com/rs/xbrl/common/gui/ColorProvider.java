package com.rs.xbrl.common.gui;

import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.instance.XBRLContext;

import java.awt.Color;

/**
 * Gives each context of a report a color of its own, and the two colors of the application.
 */
public interface ColorProvider {

	/** The color of the context. */
	Color getColor(XBRLContext context);

	/** Gives the context the color. */
	void setColor(XBRLContext context, Color color);

	/** A color that no context has yet. */
	Color getUnusedColor();

	/** The number of colors to spread over the color circle. */
	void setMaxColors(int maxColors);

	/** The application color of the key ("COLOR1", "COLOR2"). */
	Color getColor(String key);

	/** Forgets the colors of the contexts of the DTS before. */
	void setDTS(DTSContainer dts);
}

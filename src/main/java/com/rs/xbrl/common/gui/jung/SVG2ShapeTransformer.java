/*
 * Gives every vertex of the table board the same hit box, whatever the fragment.
 */
package com.rs.xbrl.common.gui.jung;

import com.elbeno.xbrl.om.XMLFragment;

import java.awt.Shape;
import java.awt.geom.Rectangle2D;

import org.apache.commons.collections15.Transformer;

/**
 * The shape of the vertices of the table board: the box of the 95 by 45 icons of
 * {@link SVG2IconTransformer}, centred on the vertex, so a click anywhere on the icon picks it.
 */
public class SVG2ShapeTransformer implements Transformer<XMLFragment, Shape> {

	/**
	 * The 95 by 45 box is offset by half its size, -47.5 and -22.5, so it is centred on the vertex
	 * position.
	 */
	private static final Shape BOX = new Rectangle2D.Double(-47.5, -22.5, 95, 45);

	@Override
	public Shape transform(XMLFragment fragment) {
		return BOX;
	}
}

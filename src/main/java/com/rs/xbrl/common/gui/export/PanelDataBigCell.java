/*
 * Paints a white area with light grey grid lines, one line every cell width and cell height.
 */
package com.rs.xbrl.common.gui.export;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JPanel;

/**
 * The data area of the dimension positions dialog: an empty grid of cells standing for the
 * values the table will hold.
 */
public class PanelDataBigCell extends JPanel {

	private static final long serialVersionUID = 5127043950245893414L;

	private static final int CELL_WIDTH = 80;
	private static final int CELL_HEIGHT = 20;

	public PanelDataBigCell() {
		setBackground(Color.WHITE);
		// A preferred size of 4 by 6 cells, which is 320 by 120 pixels.
		setPreferredSize(new Dimension(4 * CELL_WIDTH, 6 * CELL_HEIGHT));
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		g.setColor(new Color(225, 225, 225));
		// Lines start one cell in, so none is drawn on the left or top edge. At a width of 320,
		// vertical lines fall at x = 80, 160 and 240.
		for (int x = CELL_WIDTH; x < getWidth(); x += CELL_WIDTH)
			g.drawLine(x, 0, x, getHeight());
		for (int y = CELL_HEIGHT; y < getHeight(); y += CELL_HEIGHT)
			g.drawLine(0, y, getWidth(), y);
	}
}

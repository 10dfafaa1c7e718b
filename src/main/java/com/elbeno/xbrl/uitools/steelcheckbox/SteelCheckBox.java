/*
 * Paints the check box itself while keeping the selection, enabled and focus state of JCheckBox.
 * The colored and rised flags only change what paintComponent draws, and each setter repaints at
 * once. Its preferred and minimum size is the fixed track plus the border insets, and the track is
 * centred in whatever area the layout gives it.
 */
package com.elbeno.xbrl.uitools.steelcheckbox;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;

import javax.swing.JCheckBox;

/**
 * A check box drawn as a sliding switch: a steel knob on a track, at the right when selected.
 * Coloured, the track is green when selected and red when not; raised, the knob is shaded as if
 * it stood out of the track.
 */
public class SteelCheckBox extends JCheckBox {

	private static final long serialVersionUID = 1L;

	private static final int TRACK_WIDTH = 44;
	private static final int TRACK_HEIGHT = 22;

	private boolean colored = false;
	private boolean rised = false;

	public SteelCheckBox() {
		// Not opaque, so the parent's background shows around the rounded track, which is the only
		// area filled.
		setOpaque(false);
		setBorderPainted(false);
		setFocusPainted(false);
	}

	public void setColored(boolean colored) {
		this.colored = colored;
		repaint();
	}

	public void setRised(boolean rised) {
		this.rised = rised;
		repaint();
	}

	@Override
	public Dimension getPreferredSize() {
		Insets in = getInsets();
		return new Dimension(TRACK_WIDTH + in.left + in.right, TRACK_HEIGHT + in.top + in.bottom);
	}

	@Override
	public Dimension getMinimumSize() {
		// Equal to the preferred size, so layouts never shrink it below the track.
		return getPreferredSize();
	}

	@Override
	protected void paintComponent(Graphics g) {
		// Works on a copy, so the hints and colours set here do not leak into the caller's
		// Graphics; the copy is disposed at the end.
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		// The track is centred: a width of 60 gives x = (60 - 44) / 2 = 8.
		int x = (getWidth() - TRACK_WIDTH) / 2;
		int y = (getHeight() - TRACK_HEIGHT) / 2;
		boolean on = isSelected();

		Color track;
		// A disabled box gets the same track whatever its state or colour flag.
		if (!isEnabled()) {
			track = new Color(0xDDDDDD);
		} else if (colored) {
			track = on ? new Color(0x3CB043) : new Color(0xD9534F);
		} else {
			track = on ? new Color(0x8A8A8A) : new Color(0xC8C8C8);
		}
		g2.setColor(track);
		// An arc equal to the height makes both ends half circles.
		g2.fillRoundRect(x, y, TRACK_WIDTH, TRACK_HEIGHT, TRACK_HEIGHT, TRACK_HEIGHT);
		g2.setColor(track.darker());
		// One pixel less in each direction keeps the outline inside the filled shape.
		g2.drawRoundRect(x, y, TRACK_WIDTH - 1, TRACK_HEIGHT - 1, TRACK_HEIGHT, TRACK_HEIGHT);

		int knob = TRACK_HEIGHT - 4;
		// The knob is 22 - 4 = 18 pixels wide with a 2-pixel margin: x + 2 when off, x + 44 - 18 -
		// 2 = x + 24 when on.
		int kx = on ? x + TRACK_WIDTH - knob - 2 : x + 2;
		int ky = y + 2;
		if (rised) {
			// A translucent shadow, drawn first and offset by 1 and 2 pixels, makes the knob look
			// lifted; the gradient then runs from light at its top to dark at its bottom.
			g2.setColor(new Color(0, 0, 0, 60));
			g2.fillOval(kx + 1, ky + 2, knob, knob);
			g2.setPaint(new GradientPaint(kx, ky, new Color(0xF4F4F4), kx, ky + knob, new Color(0x9A9A9A)));
		} else {
			g2.setColor(new Color(0xD0D0D0));
		}
		g2.fillOval(kx, ky, knob, knob);
		g2.setColor(new Color(0x707070));
		g2.drawOval(kx, ky, knob - 1, knob - 1);
		// The focus ring sits one pixel outside the track, in the foreground colour.
		if (hasFocus() && isFocusable()) {
			g2.setColor(getForeground());
			g2.drawRoundRect(x - 1, y - 1, TRACK_WIDTH + 1, TRACK_HEIGHT + 1, TRACK_HEIGHT + 2, TRACK_HEIGHT + 2);
		}
		g2.dispose();
	}
}

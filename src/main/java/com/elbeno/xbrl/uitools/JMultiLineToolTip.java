/*
 * Replaces the tooltip's own painting with a non-editable, transparent text area placed inside it,
 * so newlines in the tip text give separate lines. The custom UI, installed on every look-and-feel
 * update, paints nothing and takes its preferred size from textSize, which wraps the text only
 * when a fixed width is set and the longest line exceeds it.
 */
package com.elbeno.xbrl.uitools;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JTextArea;
import javax.swing.JToolTip;
import javax.swing.plaf.basic.BasicToolTipUI;

/**
 * A tooltip that keeps the line breaks of its text and, when a fixed width is set, wraps longer
 * lines at word boundaries to that width.
 */
public class JMultiLineToolTip extends JToolTip {

	private static final long serialVersionUID = 1L;

	private final JTextArea area = new JTextArea();
	private int fixedWidth = 0;

	public JMultiLineToolTip() {
		setLayout(new BorderLayout());
		area.setEditable(false);
		area.setOpaque(false);
		area.setWrapStyleWord(true);
		area.setFont(getFont());
		area.setForeground(getForeground());
		add(area, BorderLayout.CENTER);
	}

	/** The width, in pixels, beyond which the lines are wrapped; 0 keeps every line whole. */
	public void setFixedWidth(int width) {
		fixedWidth = width;
	}

	@Override
	public void setTipText(String tipText) {
		super.setTipText(tipText);
		// The area holds the text actually shown; the copy kept by the superclass is what
		// getTipText returns.
		area.setText(tipText);
	}

	@Override
	public void updateUI() {
		setUI(new MultiLineToolTipUI());
	}

	private Dimension textSize() {
		// The text is measured unwrapped first; with fixedWidth 300 and a widest line of 500
		// pixels, wrapping is turned on and the area is sized 300 wide, so its preferred height
		// counts the wrapped lines.
		area.setLineWrap(false);
		Dimension d = area.getPreferredSize();
		if (fixedWidth > 0 && d.width > fixedWidth) {
			area.setLineWrap(true);
			area.setSize(fixedWidth, Short.MAX_VALUE);
			d = new Dimension(fixedWidth, area.getPreferredSize().height);
		}
		Insets in = getInsets();
		return new Dimension(d.width + in.left + in.right, d.height + in.top + in.bottom);
	}

	/** Leaves the text to the text area inside the tooltip and sizes the tooltip around it. */
	private static class MultiLineToolTipUI extends BasicToolTipUI {

		@Override
		public void paint(Graphics g, JComponent c) {
		}

		@Override
		public Dimension getPreferredSize(JComponent c) {
			return ((JMultiLineToolTip) c).textSize();
		}
	}
}

/*
 * Shows a centred, opaque, borderless label for cells without a fact. The three-argument
 * constructor builds on the plain one and adds text, tooltip and the red error colour.
 */
package com.rs.xbrl.instance;

import java.awt.Color;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * A cell with nothing to show. It may carry a short label (such as "..." when the reason of the
 * emptiness is offered in the tooltip), or an error text shown in red.
 */
public class EmptyCell extends JLabel {

	private static final long serialVersionUID = -2861393318713853575L;

	public EmptyCell() {
		super("", SwingConstants.CENTER); //$NON-NLS-1$
		setOpaque(true);
		setBorder(NoBorder.wb);
	}

	/**
	 * @param error whether the label is an error (shown in red)
	 * @param label the text of the cell
	 * @param tooltip the tooltip, or null
	 */
	public EmptyCell(boolean error, String label, String tooltip) {
		this();
		setLabel(label);
		setToolTipText(tooltip);
		// Only an error changes the colour; otherwise the look-and-feel foreground stays.
		if (error)
			setForeground(Color.RED);
	}

	/** The text of the cell; null leaves it empty. */
	public void setLabel(String label) {
		setText(label == null ? "" : label); //$NON-NLS-1$
	}
}

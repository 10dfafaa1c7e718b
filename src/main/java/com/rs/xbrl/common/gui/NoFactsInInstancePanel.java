/*
 * Fills the panel with a single label holding the no-facts text. The label is centred in the
 * panel, and the HTML div keeps each line of the message centred as well.
 */
package com.rs.xbrl.common.gui;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Shown instead of the table when the role selected has no facts in the report: it tells the user
 * to choose another role or view.
 */
public class NoFactsInInstancePanel extends JPanel {

	private static final long serialVersionUID = 1L;

	public NoFactsInInstancePanel() {
		super(new BorderLayout());
		JLabel l = new JLabel("<html><div style='text-align:center'>" + Messages.getString("NoFactsInInstancePanel.text")
				+ "</div></html>", SwingConstants.CENTER);
		add(l, BorderLayout.CENTER);
	}
}

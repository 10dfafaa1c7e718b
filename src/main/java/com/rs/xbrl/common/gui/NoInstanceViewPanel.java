/*
 * Shows a single label that says either that there is no report or that no view fits. The text is
 * chosen again on every update and after clear.
 */
package com.rs.xbrl.common.gui;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * The view shown when there is no report, or no view mode fits the role selected: it only says
 * so. Nothing can be edited or exported.
 */
public class NoInstanceViewPanel extends ReadOnlyViewPanel {

	private static final long serialVersionUID = 1L;

	private final JLabel label = new JLabel("", SwingConstants.CENTER);

	public NoInstanceViewPanel(InstanceDocumentPane pane) {
		super(pane);
		add(label, BorderLayout.CENTER);
		// The label field is already set up here, so the first text can be chosen at once.
		updateFacts();
	}

	@Override
	public void updateFacts() {
		// A missing pane, data provider or report all count as no report.
		boolean noReport = pane == null || pane.getInstancePaneDataProvider() == null
				|| pane.getInstancePaneDataProvider().getXBRLInstance() == null;
		label.setText(Messages.getString(noReport ? "NoInstanceViewPanel.noReport" : "NoInstanceViewPanel.noView"));
	}

	@Override
	public void clear() {
		super.clear();
		updateFacts();
	}
}

/*
 * Button labelled from the message bundle; a click passes its JWikiData to JWikiDelegate.showPage.
 */
package com.rs.xbrl.common.gui;

import javax.swing.JButton;

/**
 * A button that opens the help page of its window.
 */
public class JWikiButton extends JButton {

	private static final long serialVersionUID = 1L;

	public JWikiButton(final JWikiDelegate.JWikiData data) {
		super(Messages.getString("JWikiButton.text"));
		setToolTipText(Messages.getString("JWikiButton.toolTipText"));
		addActionListener(e -> JWikiDelegate.showPage(data));
	}
}

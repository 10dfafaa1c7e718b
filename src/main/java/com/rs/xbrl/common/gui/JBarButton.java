/*
 * Tool bar button built from an Action: the text is hidden when the action supplies an icon, and
 * clicking it leaves the focus where it was.
 */
package com.rs.xbrl.common.gui;

import javax.swing.Action;
import javax.swing.JButton;

/**
 * A button of a tool bar: it shows the icon of its action (its text only when it has no icon) and
 * does not take the focus.
 */
public class JBarButton extends JButton {

	private static final long serialVersionUID = 1L;

	public JBarButton(Action action) {
		super(action);
		setFocusable(false);
		if (getIcon() != null)
			setHideActionText(true);
	}
}

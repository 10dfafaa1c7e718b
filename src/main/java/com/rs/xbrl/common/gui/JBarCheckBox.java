/*
 * Tool bar toggle built from an Action that swaps between two icons as its selection changes. The
 * text is hidden only when an on icon is given, and clicking it leaves the focus where it was.
 */
package com.rs.xbrl.common.gui;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JToggleButton;

/**
 * A switch of a tool bar: it shows one icon when on and another when off, and does not take the
 * focus.
 */
public class JBarCheckBox extends JToggleButton {

	private static final long serialVersionUID = 1L;

	private final transient Icon onIcon;
	private final transient Icon offIcon;

	public JBarCheckBox(Action action, Icon onIcon, Icon offIcon) {
		super(action);
		this.onIcon = onIcon;
		this.offIcon = offIcon;
		setFocusable(false);
		setHideActionText(onIcon != null);
		setIcon(isSelected() ? onIcon : offIcon);
		// Fires on every selection change, including one made through setSelected, so the icon
		// never falls out of step.
		addItemListener(e -> setIcon(isSelected() ? this.onIcon : this.offIcon));
	}
}

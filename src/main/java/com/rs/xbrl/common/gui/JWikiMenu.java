/*
 * Help menu with one item that passes its JWikiData to JWikiDelegate.showPage; its texts come from
 * the message bundle.
 */
package com.rs.xbrl.common.gui;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * The help menu of a window: opens the help page of the window.
 */
public class JWikiMenu extends JMenu {

	private static final long serialVersionUID = 1L;

	public JWikiMenu(final JWikiDelegate.JWikiData data) {
		super(Messages.getString("JWikiMenu.text"));
		JMenuItem item = new JMenuItem(Messages.getString("JWikiMenu.page"));
		item.addActionListener(e -> JWikiDelegate.showPage(data));
		add(item);
	}
}

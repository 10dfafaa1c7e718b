/*
 * Each inserted tab gets a JLabel as its tab component, with the icon left of the title. The title
 * and icon setters also update that label; without this, the label would keep showing the old text
 * or icon after a change. Since addTab goes through insertTab, every tab gets the label.
 */
package com.rs.xbrl.common.gui;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;

/**
 * A tabbed pane whose tabs show their icon on the left of their title; the tabs scroll when they
 * do not fit.
 */
public class JTabbedPaneIconsLeft extends JTabbedPane {

	private static final long serialVersionUID = 1L;

	public JTabbedPaneIconsLeft() {
		super(TOP, SCROLL_TAB_LAYOUT);
	}

	@Override
	public void insertTab(String title, Icon icon, Component component, String tip, int index) {
		// The tab must exist at the index before setTabComponentAt, which rejects an index out of
		// range.
		super.insertTab(title, icon, component, tip, index);
		JLabel tab = new JLabel(title, icon, SwingConstants.LEFT);
		tab.setHorizontalTextPosition(SwingConstants.RIGHT);
		tab.setIconTextGap(4);
		setTabComponentAt(index, tab);
	}

	@Override
	public void setTitleAt(int index, String title) {
		super.setTitleAt(index, title);
		Component c = getTabComponentAt(index);
		// Only a JLabel tab component is updated; any other component put there is left alone.
		if (c instanceof JLabel)
			((JLabel) c).setText(title);
	}

	@Override
	public void setIconAt(int index, Icon icon) {
		super.setIconAt(index, icon);
		Component c = getTabComponentAt(index);
		if (c instanceof JLabel)
			((JLabel) c).setIcon(icon);
	}
}

/*
 * Reads three on/off settings from the application properties, missing ones counting as on, and
 * builds a menu with one check box for each. Ticking a box writes the property, saves the
 * properties and makes the instance pane rebuild its roles. Each box is also reset from the
 * properties whenever the menu opens.
 */
package com.rs.xbrl.common.gui;

import java.util.Properties;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * Which kinds of views of a report the application offers (classic, dimensional, table), chosen
 * in a menu and kept in the application properties. A change shows the roles of the report again.
 */
public class ReportVisibleTypes {

	public static final String TRADITIONAL_PROPERTY = "reportVisibleTypes.traditional";
	public static final String DIMENSIONS_PROPERTY = "reportVisibleTypes.dimensions";
	public static final String TABLES_PROPERTY = "reportVisibleTypes.tables";

	private final GuiApplication app;
	private JMenu menu = null;

	public ReportVisibleTypes(GuiApplication app) {
		this.app = app;
	}

	private boolean get(String property) {
		Properties p = app.getProperties();
		// With no properties or no value the kind counts as active, so every view is offered by
		// default.
		return p == null || Boolean.parseBoolean(p.getProperty(property, "true"));
	}

	private void set(String property, boolean value) {
		app.getProperties().setProperty(property, Boolean.toString(value));
		app.saveProperties();
		InstanceDocumentPane pane = app.getInstanceDocumentPane();
		if (pane != null) {
			// the role list is made again from the DTS, for the kinds of views now offered
			pane.setDTSOnExtLinkComboBox(null);
			pane.refresh();
		}
	}

	public boolean isTraditionalActive() {
		return get(TRADITIONAL_PROPERTY);
	}

	public boolean isDimensionsActive() {
		return get(DIMENSIONS_PROPERTY);
	}

	public boolean isTablesActive() {
		return get(TABLES_PROPERTY);
	}

	/** The menu with a check box for each kind of view. */
	public JMenuItem getReportVisibleTypesMenu() {
		// Built once and reused; the items must be made after the menu exists, because makeItem
		// registers a listener on it.
		if (menu == null) {
			menu = new JMenu(Messages.getString("ReportVisibleTypes.menu"));
			menu.add(makeItem("ReportVisibleTypes.traditional", TRADITIONAL_PROPERTY));
			menu.add(makeItem("ReportVisibleTypes.dimensions", DIMENSIONS_PROPERTY));
			menu.add(makeItem("ReportVisibleTypes.tables", TABLES_PROPERTY));
		}
		return menu;
	}

	private JCheckBoxMenuItem makeItem(String key, final String property) {
		final JCheckBoxMenuItem item = new JCheckBoxMenuItem(Messages.getString(key), get(property));
		// isSelected already holds the new state when the action fires, so it is written as is.
		item.addActionListener(e -> set(property, item.isSelected()));
		menu.addMenuListener(new javax.swing.event.MenuListener() {
			@Override
			public void menuSelected(javax.swing.event.MenuEvent e) {
				// Re-reads the property each time the menu opens, so a value changed elsewhere
				// shows correctly.
				item.setSelected(get(property));
			}

			@Override
			public void menuDeselected(javax.swing.event.MenuEvent e) {
			}

			@Override
			public void menuCanceled(javax.swing.event.MenuEvent e) {
			}
		});
		return item;
	}
}

package com.rs.xbrl.mapper.gui;

/**
 * A window that shows the events of a loader; told to show them again when they change (an
 * event added, edited or removed).
 */
public interface EventsViewer {

	/** Shows the events of the loader again. */
	void updateEventsGUI();
}

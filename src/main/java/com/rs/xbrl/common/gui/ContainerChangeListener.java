/*
 * Callback through which segment or scenario editors deliver a ContainerEvent.
 */
package com.rs.xbrl.common.gui;

/**
 * Told when an editor of a segment or scenario has a new content for it.
 */
public interface ContainerChangeListener {

	void containerChanged(ContainerEvent e);
}

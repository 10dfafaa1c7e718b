package com.rs.xbrl.common.gui;

/**
 * An application that shows a running icon while a long task works.
 */
public interface HasRunningIcon {

	/** The task ended: stop the running icon. */
	void stopRunningIcon();
}

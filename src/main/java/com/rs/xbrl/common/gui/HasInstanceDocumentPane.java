/*
 * Gives code that needs it access to the report pane.
 */
package com.rs.xbrl.common.gui;

/**
 * Gives access to the pane that shows the report.
 */
public interface HasInstanceDocumentPane {

	InstanceDocumentPane getInstanceDocumentPane();
}

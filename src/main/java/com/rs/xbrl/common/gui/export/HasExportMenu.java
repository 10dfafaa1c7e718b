/*
 * Supplies what the File > Export menu and its dialogs read from the host application: the DTS,
 * the report and the pane showing it, a frame to open dialogs over, and a data source for each
 * template URI.
 */
package com.rs.xbrl.common.gui.export;

import com.elbeno.xbrl.mapper.source.MapeableDataSource;
import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.instance.XBRLInstance;
import com.rs.xbrl.common.gui.InstanceDocumentPane;

import java.net.URI;

import javax.swing.JFrame;

/**
 * An application with the File &gt; Export menu: what the export dialogs ask of it.
 */
public interface HasExportMenu {

	DTSContainer getDTS();

	JFrame getFrameForDialogs();

	InstanceDocumentPane getInstanceDocumentPane();

	/** The report exported. */
	XBRLInstance getXBRLInstance();

	/**
	 * The data source that a template made while exporting (mapping mode) reads its values from;
	 * the argument is the URI of the template.
	 */
	MapeableDataSource getHasAddMapDataSource(URI uri);
}

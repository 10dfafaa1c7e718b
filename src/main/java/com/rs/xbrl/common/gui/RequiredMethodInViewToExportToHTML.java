/*
 * Interface a report view implements so the HTML and inline XBRL exporters can build output from
 * it without knowing its kind. The exporter hands an HTMLIXBRLExportTableView to the two header
 * methods and places the body after the rows and columns they take. Alternatively it asks the view
 * for a complete document: HTMLExportDoc for plain HTML, or IXBRLExportDoc when the facts of an
 * XBRLInstance are also to be tagged.
 */
package com.rs.xbrl.common.gui;

import com.elbeno.xbrl.om.instance.XBRLInstance;
import com.rs.xbrl.common.gui.export.DlgRequestExportMethod;
import com.rs.xbrl.common.gui.export.html.HTMLExportDoc;
import com.rs.xbrl.common.gui.export.html.HTMLIXBRLExportTableView;
import com.rs.xbrl.common.gui.export.ixbrl.IXBRLExportDoc;

import java.net.URI;

/**
 * What a report view offers the HTML and inline XBRL exporters: its headers written into an HTML
 * table, and the whole view as a document.
 */
public interface RequiredMethodInViewToExportToHTML {

	/** Writes the column headers from the column given; returns the number of header rows. */
	int prepareHTMLColumnsHeaderAt(HTMLIXBRLExportTableView view, int firstColumnIndex);

	/** Writes the row headers from the row given. */
	void prepareHTMLRowsHeaderAt(HTMLIXBRLExportTableView view, int firstRowIndex);

	/**
	 * The two booleans choose whether label descriptions and authoritative references are written;
	 * exportScale is passed through unchanged.
	 */
	HTMLExportDoc getHTMLExport(URI namespaceURI, URI namespaceSubtitle, boolean exportLabelDescription,
			boolean exportAuthoritativeReference, DlgRequestExportMethod.ExportScale exportScale);

	/**
	 * Takes the same options as getHTMLExport, plus the instance whose facts the document carries
	 * and authorRef.
	 */
	IXBRLExportDoc getIXBRLExport(XBRLInstance instance, String authorRef, URI namespaceURI, URI namespaceSubtitle,
			boolean exportLabelDescription, boolean exportAuthoritativeReference,
			DlgRequestExportMethod.ExportScale exportScale);
}

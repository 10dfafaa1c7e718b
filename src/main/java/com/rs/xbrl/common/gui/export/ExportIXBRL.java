/*
 * Entry point for the inline XBRL export. It hands over to the shared HTML export with a
 * namespace, and that namespace switches the export to inline facts, duplicate avoidance and
 * scaling.
 */
package com.rs.xbrl.common.gui.export;

import com.elbeno.xbrl.dts.DimensionalInstanceExplorer;
import com.elbeno.xbrl.om.instance.XBRLInstance;
import com.rs.xbrl.common.gui.InstanceDocumentPane;

/**
 * Exports a report to an inline XBRL document, as chosen in the export dialog: the HTML of
 * {@link ExportHTML} with the facts as inline XBRL elements, so the document is a report itself.
 */
public class ExportIXBRL {

	/**
	 * Only the static entry point is used, so no instances are made.
	 */
	private ExportIXBRL() {
	}

	/**
	 * @param namespace the inline XBRL namespace: http://www.xbrl.org/2008/inlineXBRL (1.0) or
	 *        http://www.xbrl.org/2013/inlineXBRL (1.1)
	 * @return true to keep the dialog open (the user cancelled the choice of the file)
	 * @see ExportHTML#exportHTML
	 */
	public static boolean exportIXBRL(DlgRequestExportMethod dlg, InstanceDocumentPane pane, XBRLInstance instance,
			HasExportMenu parent, DimensionalInstanceExplorer ie, String namespace) {
		return ExportHTML.export(dlg, pane, instance, parent, ie, namespace);
	}
}

/*
 * Builds the File > Export menu with one item per export format. Each item runs an
 * ExportActionListener for the host application with its format and its text and tooltip keys.
 */
package com.rs.xbrl.common.gui.export;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * File &gt; Export: the report to Excel, HTML, inline XBRL 1.0 and inline XBRL 1.1.
 */
public class JMenuFileExport extends JMenu {

	private static final long serialVersionUID = 1953026853434117003L;

	public JMenuFileExport(HasExportMenu parent) {
		// Menu label and tooltip come from Messages; a missing key shows as !key! instead of
		// failing.
		super(Messages.getString("JMenuFileExport.text")); //$NON-NLS-1$
		setToolTipText(Messages.getString("JMenuFileExport.toolTipText")); //$NON-NLS-1$
		// JMenuItem takes the listener as its Action, so the item's label, tooltip and click
		// handling come from it. The four items differ only in their keys and ExportFormat.
		add(new JMenuItem(new ExportActionListener(parent, false, "JMenuFileExport.excel.text", //$NON-NLS-1$
				"JMenuFileExport.excel.toolTipText", DlgRequestExportMethod.ExportFormat.EXCEL))); //$NON-NLS-1$
		add(new JMenuItem(new ExportActionListener(parent, false, "JMenuFileExport.html.text", //$NON-NLS-1$
				"JMenuFileExport.html.toolTipText", DlgRequestExportMethod.ExportFormat.HTML))); //$NON-NLS-1$
		add(new JMenuItem(new ExportActionListener(parent, false, "JMenuFileExport.ixbrl10.text", //$NON-NLS-1$
				"JMenuFileExport.ixbrl10.toolTipText", DlgRequestExportMethod.ExportFormat.IXBRL10))); //$NON-NLS-1$
		add(new JMenuItem(new ExportActionListener(parent, false, "JMenuFileExport.ixbrl11.text", //$NON-NLS-1$
				"JMenuFileExport.ixbrl11.toolTipText", DlgRequestExportMethod.ExportFormat.IXBRL11))); //$NON-NLS-1$
	}
}

/*
 * Lets the user build an illustrated workbook of the DTS in three steps, each of which can be
 * cancelled. The first dialog lists the arcroles the DTS uses, plus an entry for the assertions.
 * The second asks for the target file. Then the chosen arcroles go to ExportIllustrated, its
 * workbook is written to that file, and the user is offered to open it. Nothing happens when no
 * DTS is loaded, no arcrole is ticked or either dialog is cancelled.
 */
package com.rs.xbrl.common.gui.illustrated;

import com.elbeno.xbrl.gui.basic.ExceptionDialog;
import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.taxonomy.XBRLArcroleType;
import com.elbeno.xbrl.util.LastDirectoryManager;
import com.elbeno.xbrl.util.RSStaticAndUser;
import com.rs.xbrl.common.gui.PaneDataProvider;

import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.FileDialog;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * The action of File &gt; Generate illustrated taxonomy: asks which networks (arcroles of the DTS,
 * and the assertions) to illustrate and where, then writes the workbook of
 * {@link ExportIllustrated} and offers to open it.
 */
public class ExportIllustratedMenuItem implements ActionListener {

	/**
	 * Ticked at first in the arcrole dialog, so accepting the dialog as it stands exports the
	 * presentation network.
	 */
	private static final String PARENT_CHILD = "http://www.xbrl.org/2003/arcrole/parent-child"; //$NON-NLS-1$
	/**
	 * The key under which LastDirectoryManager keeps the folder of the last saved workbook; it is
	 * read in askFile and updated after a successful write.
	 */
	private static final String LAST_DIRECTORY_KEY = "IllustratedTaxonomyDirectory"; //$NON-NLS-1$

	private final PaneDataProvider app;

	public ExportIllustratedMenuItem(PaneDataProvider app) {
		this.app = app;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		DTSContainer dts = app.getDTS();
		if (dts == null)
			return;
		// Arcroles are asked before the file, so cancelling or ticking nothing returns before any
		// file dialog is shown.
		List<String> arcroles = askArcroles(dts);
		if (arcroles == null || arcroles.isEmpty())
			return;
		File file = askFile(dts);
		if (file == null)
			return;
		ExportIllustrated export = new ExportIllustrated(app);
		for (String arcrole : arcroles)
			export.addArcrole(arcrole);
		XSSFWorkbook wb;
		// The wait cursor is put back in the finally block, so an exception from doExport can't
		// leave the frame stuck with it.
		app.getFrameForDialogs().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		try {
			wb = export.doExport();
		} finally {
			app.getFrameForDialogs().setCursor(Cursor.getDefaultCursor());
		}
		// doExport has shown the error when it gives no workbook.
		if (wb == null)
			return;
		// FileOutputStream replaces an existing file, and try-with-resources closes the stream
		// even when write fails.
		try (OutputStream out = new FileOutputStream(file)) {
			wb.write(out);
		} catch (IOException ex) {
			ExceptionDialog.showMessage(app.getFrameForDialogs(), ex, Messages.getString("ExportIllustratedMenuItem.title"), //$NON-NLS-1$
					JOptionPane.ERROR_MESSAGE);
			return;
		}
		// The folder is remembered only after the workbook was written; a failed write returns
		// above and leaves the previous folder in place.
		LastDirectoryManager.INSTANCE.setLastDirectory(LAST_DIRECTORY_KEY, file.getParent());
		// The file is opened only when the user answers yes and the platform supports opening
		// files; otherwise the method just ends.
		if (JOptionPane.showConfirmDialog(app.getFrameForDialogs(),
				String.format(Messages.getString("ExportIllustratedMenuItem.written"), file.getPath()), //$NON-NLS-1$
				Messages.getString("ExportIllustratedMenuItem.title"), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION //$NON-NLS-1$
				&& Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.OPEN)) {
			try {
				Desktop.getDesktop().open(file);
			} catch (IOException ex) {
				ExceptionDialog.showMessage(app.getFrameForDialogs(), ex, Messages.getString("ExportIllustratedMenuItem.title"), //$NON-NLS-1$
						JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	/**
	 * The arcroles the user ticks among those the DTS uses; parent-child is ticked at first. Null
	 * when the user cancels.
	 */
	private List<String> askArcroles(DTSContainer dts) {
		// TreeSet drops duplicate URIs and sorts them, so the check boxes appear in alphabetical
		// order.
		Set<String> uris = new TreeSet<String>();
		for (Iterator<XBRLArcroleType> it = dts.getArcroleTypes(); it.hasNext();) {
			String uri = it.next().getRoleAndArcroleURI();
			// Arcroles that are declared but used by no relationship are left out of the dialog.
			if (uri != null && dts.isArcroleTypeUsed(uri))
				uris.add(uri);
		}
		JPanel panel = new JPanel(new GridLayout(0, 1));
		List<JCheckBox> boxes = new ArrayList<JCheckBox>();
		for (String uri : uris) {
			// The box text is the URI itself, and the loop after the dialog reads it back as the
			// chosen arcrole.
			JCheckBox box = new JCheckBox(uri, PARENT_CHILD.equals(uri));
			boxes.add(box);
			panel.add(box);
		}
		// A pseudo-arcrole with its own description; when ticked it is added as
		// SPECIAL_URI_TO_EXPORT_ASSERTIONS after the real arcroles.
		JCheckBox assertions = new JCheckBox(ExportIllustrated.SPECIAL_URI_TO_EXPORT_ASSERTIONS_DESCRIPTION, false);
		panel.add(assertions);
		JScrollPane scroll = new JScrollPane(panel);
		// The height allows 24 pixels per box, the assertions box included, plus 30. Three
		// arcroles give 30 + 24 * 4 = 126, and from twelve arcroles on (30 + 24 * 13 = 342) the
		// height is capped at 320 and the pane scrolls.
		scroll.setPreferredSize(new java.awt.Dimension(480, Math.min(320, 30 + 24 * (boxes.size() + 1))));
		if (JOptionPane.showConfirmDialog(app.getFrameForDialogs(), scroll, Messages.getString("ExportIllustratedMenuItem.chooseArcroles"), //$NON-NLS-1$
				JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION)
			return null;
		List<String> chosen = new ArrayList<String>();
		for (JCheckBox box : boxes)
			if (box.isSelected())
				chosen.add(box.getText());
		if (assertions.isSelected())
			chosen.add(ExportIllustrated.SPECIAL_URI_TO_EXPORT_ASSERTIONS);
		return chosen;
	}

	/** The .xlsx file chosen, named after the DTS at first; null when the user cancels. */
	private File askFile(DTSContainer dts) {
		FileDialog fd = new FileDialog(app.getFrameForDialogs(), Messages.getString("ExportIllustratedMenuItem.title"), FileDialog.SAVE); //$NON-NLS-1$
		fd.setDirectory(LastDirectoryManager.INSTANCE.getLastDirectory(LAST_DIRECTORY_KEY, RSStaticAndUser.getMyXBRLDocumentsFolder()));
		// A DTS without a root URI suggests "taxonomy-illustrated.xlsx".
		String root = dts.getRootURI() == null ? "taxonomy" : dts.getRootURI().getPath(); //$NON-NLS-1$
		// The last path segment with its extension cut: "/a/b/entry.xsd" becomes
		// "entry-illustrated.xlsx". Because the test is dot > 0, a name such as ".xsd" keeps its
		// leading dot.
		String name = root.substring(root.lastIndexOf('/') + 1);
		int dot = name.lastIndexOf('.');
		fd.setFile((dot > 0 ? name.substring(0, dot) : name) + "-illustrated.xlsx"); //$NON-NLS-1$
		fd.setVisible(true);
		if (fd.getFile() == null)
			return null;
		String fileName = fd.getFile();
		// The test ignores case, so "Report.XLSX" is kept as typed while "report" becomes
		// "report.xlsx".
		if (!fileName.toLowerCase().endsWith(".xlsx")) //$NON-NLS-1$
			fileName += ".xlsx"; //$NON-NLS-1$
		return new File(fd.getDirectory(), fileName);
	}
}

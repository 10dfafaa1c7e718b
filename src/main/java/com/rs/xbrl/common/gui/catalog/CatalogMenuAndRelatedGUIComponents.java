/*
 * Builds a menu once, with two items: one opens a modal dialog holding a CatalogManagerPanel, the
 * other opens DlgRemoteCatalog. This object is passed to the panel as its
 * HasFlagSaveCatalogBeforeExit, so the panel reports edits through setFlagValue and calls
 * handleModifications before its catalog is replaced. The bModified flag and the
 * catalogManagerPanel field are shared between these paths. The panel field is non-null only while
 * the dialog is open, and that is how handleModifications knows whether there is anything to save.
 */
package com.rs.xbrl.common.gui.catalog;

import com.elbeno.xbrl.gui.interfaces.HasErrorsHandler;
import com.elbeno.xbrl.gui.interfaces.HasFrame;
import com.elbeno.xbrl.uitools.catalog.CatalogManagerPanel;
import com.elbeno.xbrl.uitools.catalog.DlgRemoteCatalog;
import com.elbeno.xbrl.uitools.catalog.HasFlagSaveCatalogBeforeExit;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

/**
 * The catalog menu of the report programs: it opens the local catalog manager (the catalog
 * entries that map official taxonomy locations to local copies) and the taxonomy package
 * dialog (remote catalog, install and remove packages). Unsaved changes of the catalog manager
 * are offered for saving when its window closes or another catalog file is chosen.
 */
public class CatalogMenuAndRelatedGUIComponents implements HasFlagSaveCatalogBeforeExit {

	/**
	 * Gives the parent frame for every dialog, and is also passed on to the panel.
	 */
	private final HasFrame frameProvider;

	private final HasErrorsHandler errorsHandler;

	private JMenu catalogMenu = null;

	private CatalogManagerPanel catalogManagerPanel = null;

	/**
	 * Set by the panel through setFlagValue; cleared when a dialog opens and after each save
	 * question.
	 */
	private boolean bModified = false;

	public CatalogMenuAndRelatedGUIComponents(HasFrame frameProvider, HasErrorsHandler errorsHandler) {
		this.frameProvider = frameProvider;
		this.errorsHandler = errorsHandler;
	}

	/** The menu, built once. */
	public JMenu getCatalogMenu() {
		// Building the menu only once means repeated calls return the same menu and never add
		// listeners twice.
		if (catalogMenu == null) {
			catalogMenu = new JMenu(Messages.getString("CatalogMenu.text")); //$NON-NLS-1$
			JMenuItem manager = new JMenuItem(Messages.getString("CatalogMenu.manager")); //$NON-NLS-1$
			manager.setToolTipText(Messages.getString("CatalogMenu.manager.tooltip")); //$NON-NLS-1$
			manager.addActionListener(e -> showCatalogManager());
			catalogMenu.add(manager);
			JMenuItem packages = new JMenuItem(Messages.getString("CatalogMenu.packages")); //$NON-NLS-1$
			packages.setToolTipText(Messages.getString("CatalogMenu.packages.tooltip")); //$NON-NLS-1$
			packages.addActionListener(e -> new DlgRemoteCatalog(frameProvider.getFrameForDialogs()).setVisible(true));
			catalogMenu.add(packages);
		}
		return catalogMenu;
	}

	/** Shows the catalog manager in a modal dialog; closing it offers to save the changes. */
	private void showCatalogManager() {
		final JDialog dlg = new JDialog(frameProvider.getFrameForDialogs(), Messages.getString("CatalogManager.title"), true); //$NON-NLS-1$
		dlg.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		// A fresh panel for each opening. The flag is reset right after so that a change left from
		// an earlier dialog does not raise a question.
		catalogManagerPanel = new CatalogManagerPanel(frameProvider, errorsHandler, this);
		bModified = false;
		dlg.getContentPane().add(catalogManagerPanel, BorderLayout.CENTER);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JButton close = new JButton(Messages.getString("CatalogManager.close")); //$NON-NLS-1$
		// The Close button asks before disposing. Closing the window asks in windowClosing, and
		// DISPOSE_ON_CLOSE then disposes the dialog.
		close.addActionListener(e -> {
			handleModifications();
			dlg.dispose();
		});
		buttons.add(close);
		dlg.getContentPane().add(buttons, BorderLayout.SOUTH);
		dlg.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				handleModifications();
			}
		});
		dlg.setSize(800, 500);
		dlg.setLocationRelativeTo(frameProvider.getFrameForDialogs());
		// The dialog is modal, so this call blocks until it closes. Only then is the panel field
		// cleared, which makes any later handleModifications call do nothing.
		dlg.setVisible(true);
		catalogManagerPanel = null;
	}

	@Override
	public void setFlagValue(boolean b) {
		bModified = b;
	}

	/** Asks whether the changed catalog is saved; saving clears the flag, declining drops the changes. */
	@Override
	public void handleModifications() {
		// No question is asked when nothing changed or when no manager dialog is open.
		if (!bModified || catalogManagerPanel == null)
			return;
		int answer = JOptionPane.showConfirmDialog(catalogManagerPanel, Messages.getString("CatalogManager.saveQuestion"), //$NON-NLS-1$
				Messages.getString("CatalogManager.title"), JOptionPane.YES_NO_OPTION); //$NON-NLS-1$
		// Any answer other than Yes, including closing the question box, leaves the changes
		// unsaved.
		if (answer == JOptionPane.YES_OPTION)
			catalogManagerPanel.save();
		// Clearing the flag on either answer means the question is asked at most once for the same
		// changes.
		bModified = false;
	}
}

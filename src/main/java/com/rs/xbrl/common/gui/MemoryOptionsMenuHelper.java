/*
 * Opens DlgMemory over the given frame and, only when the dialog ends with OK, tells the user to
 * restart, using the item's own text as the title of the notice.
 */
package com.rs.xbrl.common.gui;

import com.elbeno.xbrl.uitools.DlgMemory;

import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

/**
 * The menu item that opens the memory options (the maximum memory of the program). The new
 * setting takes effect at the next start, which the user is told after a change.
 */
public class MemoryOptionsMenuHelper extends JMenuItem {

	private static final long serialVersionUID = 1L;

	public MemoryOptionsMenuHelper(final JFrame frame) {
		super(Messages.getString("MemoryOptionsMenuHelper.text"));
		setToolTipText(Messages.getString("MemoryOptionsMenuHelper.toolTipText"));
		addActionListener(e -> {
			DlgMemory dlg = new DlgMemory(frame);
			dlg.setVisible(true);
			// Any status other than OK, such as a cancel, shows nothing.
			if (dlg.getStatus() == DlgMemory.OK) {
				JOptionPane.showMessageDialog(frame, Messages.getString("MemoryOptionsMenuHelper.restart"),
						getText(), JOptionPane.INFORMATION_MESSAGE);
			}
		});
	}
}

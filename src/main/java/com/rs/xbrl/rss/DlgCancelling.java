/*
 * Builds a small non-modal dialog that shows a label and an indeterminate progress bar while the
 * batch is being cancelled. It is centred on the batch dialog that owns it. It has no buttons;
 * closing it only disposes it and does not affect the cancellation.
 */
package com.rs.xbrl.rss;

import java.awt.BorderLayout;
import java.awt.Cursor;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;

/**
 * Tells the user that the batch is being cancelled: the report being stored is finished first.
 * It is not modal, so the batch dialog can go on; it is owned by the batch dialog and goes away
 * when that dialog is disposed at the end of the batch.
 */
public class DlgCancelling extends JDialog {

	private static final long serialVersionUID = -6302944806914237617L;

	public DlgCancelling(DlgProcessStoreBatch owner) {
		super(owner, "Cancelling", false);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		JLabel label = new JLabel("Cancelling: the report being stored is finished first...");
		label.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		JProgressBar bar = new JProgressBar();
		bar.setIndeterminate(true);
		bar.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 10));
		getContentPane().add(label, BorderLayout.CENTER);
		getContentPane().add(bar, BorderLayout.SOUTH);
		// The wait cursor shows only while the pointer is over this dialog; the owner's cursor is
		// not changed.
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		pack();
		setLocationRelativeTo(owner);
	}
}

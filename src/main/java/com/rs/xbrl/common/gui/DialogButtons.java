/*
 * A static helper that lays out a dialog's content pane. The given component goes in the center,
 * and an OK and a Cancel button, right-aligned by FlowLayout.TRAILING, go at the bottom. Each
 * button only calls the listener passed in, so closing the dialog is left to those listeners.
 */
package com.rs.xbrl.common.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * The OK and Cancel buttons the small dialogs of this package put at their foot.
 */
final class DialogButtons {

	private DialogButtons() {
	}

	/**
	 * Puts center in the middle of the dialog and, below it on the right, an OK and a Cancel button
	 * calling the listeners; returns the OK button (for callers that make it the default button).
	 */
	static JButton add(JDialog dialog, Component center, ActionListener onOk, ActionListener onCancel) {
		JButton ok = new JButton(Messages.getString("Dlg.ok"));
		ok.addActionListener(onOk);
		JButton cancel = new JButton(Messages.getString("Dlg.cancel"));
		cancel.addActionListener(onCancel);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.TRAILING));
		buttons.add(ok);
		buttons.add(cancel);
		// Both components go into BorderLayout slots, so the content pane must still have
		// JDialog's default BorderLayout.
		dialog.getContentPane().add(center, BorderLayout.CENTER);
		dialog.getContentPane().add(buttons, BorderLayout.SOUTH);
		return ok;
	}
}

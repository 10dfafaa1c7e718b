/*
 * Stand-in for the licence module's error dialog: a modal dialog that shows why the licence was
 * refused and, when a check is given, lets the user run it again before closing.
 */
package com.rs.lic;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;

public class LicenseErrorDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	/** A licence test that the dialog can run again. */
	public interface LicenseCheck {
		boolean verify() throws LicenseVerificationException;
	}

	private final JTextArea message = new JTextArea();

	public LicenseErrorDialog(Frame owner, LicenseVerificationException exception, final LicenseCheck check) {
		super(owner, "Licence", true);
		message.setText(exception.getMessage());
		message.setEditable(false);
		message.setLineWrap(true);
		message.setWrapStyleWord(true);
		message.setOpaque(false);
		message.setBorder(new EmptyBorder(10, 10, 10, 10));
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.TRAILING));
		if (check != null) {
			JButton retry = new JButton("Retry");
			retry.addActionListener(e -> {
				try {
					check.verify();
					dispose();
				} catch (LicenseVerificationException ex) {
					message.setText(ex.getMessage());
				}
			});
			buttons.add(retry);
		}
		JButton close = new JButton("Close");
		close.addActionListener(e -> dispose());
		buttons.add(close);
		getContentPane().add(message, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setSize(420, 180);
		setLocationRelativeTo(owner);
	}
}

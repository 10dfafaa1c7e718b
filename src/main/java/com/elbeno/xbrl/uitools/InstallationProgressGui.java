/*
 * Shows a borderless window with an indeterminate bar and a one-line label while a package
 * installs; creating it shows it at once over the owner. Both callbacks may arrive off the event
 * dispatch thread, so they queue their work onto it.
 */
package com.elbeno.xbrl.uitools;

import com.elbeno.xbrl.gui.interfaces.InstallCallBack;

import java.awt.BorderLayout;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;

/**
 * Small window shown while the remote catalog installs a package, with the step being done.
 */
public class InstallationProgressGui extends JWindow implements InstallCallBack {

	private static final long serialVersionUID = 1L;
	/**
	 * Starts as a space so the label has the height of a line of text before the first message.
	 */
	private final JLabel label = new JLabel(" ");

	public InstallationProgressGui(Window owner) {
		super(owner);
		JProgressBar bar = new JProgressBar();
		bar.setIndeterminate(true);
		getContentPane().add(label, BorderLayout.CENTER);
		getContentPane().add(bar, BorderLayout.SOUTH);
		getRootPane().setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		setSize(400, 70);
		setLocationRelativeTo(owner);
		setVisible(true);
	}

	@Override
	public void setMessage(final String message) {
		SwingUtilities.invokeLater(() -> label.setText(message));
	}

	@Override
	public void close() {
		SwingUtilities.invokeLater(() -> setVisible(false));
	}
}

/* Stand-in for the processing library's dialog for the report database settings. */
package com.elbeno.xbrl.manage;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.IOException;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import com.elbeno.xbrl.database.common.DatabaseManagerGUI;

/**
 * Edits the connection of a {@link DatabaseManagerBase} (JDBC URL, user, password) and stores it
 * in the settings file; then tells whether the database answers.
 */
public class DatabaseManager implements DatabaseManagerGUI {

	public static final String TITLE = "XBRL database settings";

	private final DatabaseManagerBase base;

	/** @param ext the classes mapped in the database (the base already holds them) */
	public DatabaseManager(RegisterExtraClasses[] ext, DatabaseManagerBase base) {
		this.base = base;
	}

	@Override
	public boolean showSettings(Component parent) {
		JTextField url = new JTextField(base.getURL(), 40);
		url.setName("url");
		JTextField user = new JTextField(base.getUser(), 20);
		user.setName("user");
		JPasswordField password = new JPasswordField(base.getPassword(), 20);
		password.setName("password");
		JPanel p = new JPanel(new GridBagLayout());
		add(p, 0, "JDBC URL:", url);
		add(p, 1, "User:", user);
		add(p, 2, "Password:", password);
		int r = JOptionPane.showConfirmDialog(parent, p, TITLE, JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
		if (r != JOptionPane.OK_OPTION || url.getText().trim().isEmpty())
			return false;
		try {
			base.setConnection(url.getText().trim(), user.getText(), new String(password.getPassword()));
		} catch (IOException e) {
			JOptionPane.showMessageDialog(parent, "The settings cannot be stored:\n" + e.getMessage(), TITLE, JOptionPane.ERROR_MESSAGE);
			return false;
		}
		String error = base.getConnectionError();
		if (error != null)
			JOptionPane.showMessageDialog(parent, "The settings are stored, but the database " + base.getURL() + " does not answer:\n" + error, TITLE,
					JOptionPane.WARNING_MESSAGE);
		return true;
	}

	private static void add(JPanel p, int row, String label, Component field) {
		GridBagConstraints c = new GridBagConstraints();
		c.gridy = row;
		c.insets = new Insets(3, 3, 3, 3);
		c.anchor = GridBagConstraints.WEST;
		p.add(new JLabel(label), c);
		c.gridx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1;
		p.add(field, c);
	}
}

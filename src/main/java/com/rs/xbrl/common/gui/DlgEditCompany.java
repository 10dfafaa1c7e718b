/*
 * Modal dialog for a report's entity. Callers set the identifier and scheme, show the dialog, then
 * read getStatus and the getters. Each showing reloads the offered schemes from the provider but
 * keeps the scheme text already present. OK is accepted only when both fields are non-empty after
 * trimming. The getters read the fields themselves, so they return the current text even after a
 * cancel.
 */
package com.rs.xbrl.common.gui;

import com.elbeno.xbrl.dts.Scheme;
import com.elbeno.xbrl.dts.SchemesProvider;
import com.elbeno.xbrl.gui.basic.ExceptionDialog;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Asks for the entity of a report: its identifier and identifier scheme. The schemes known to the
 * schemes provider are offered; any other scheme can be typed. "Do not ask again" makes
 * {@link #getAskAgain()} false for the rest of the session.
 */
public class DlgEditCompany extends JDialog {

	private static final long serialVersionUID = 1L;

	private int status = JOptionPane.CANCEL_OPTION;
	private final transient SchemesProvider schemesProvider;
	private final JTextField txtIdentifier = new JTextField(30);
	private final JComboBox<String> cmbScheme = new JComboBox<>();
	/**
	 * Nothing resets the checkbox, so once ticked it stays ticked across later showings of the
	 * same dialog, which is what keeps getAskAgain false.
	 */
	private final JCheckBox chkDoNotAsk = new JCheckBox(Messages.getString("DlgEditCompany.doNotAsk"));

	public DlgEditCompany(JFrame owner, SchemesProvider schemesProvider) {
		super(owner, Messages.getString("DlgEditCompany.title"), true);
		this.schemesProvider = schemesProvider;
		setDefaultCloseOperation(HIDE_ON_CLOSE);
		cmbScheme.setEditable(true);
		JPanel center = new JPanel(new GridBagLayout());
		center.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);
		c.anchor = GridBagConstraints.WEST;
		c.gridx = 0;
		c.gridy = 0;
		center.add(new JLabel(Messages.getString("DlgEditCompany.identifier")), c);
		c.gridx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1;
		center.add(txtIdentifier, c);
		c.gridx = 0;
		c.gridy = 1;
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0;
		center.add(new JLabel(Messages.getString("DlgEditCompany.scheme")), c);
		c.gridx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1;
		center.add(cmbScheme, c);
		c.gridx = 0;
		c.gridy = 2;
		c.gridwidth = 2;
		center.add(chkDoNotAsk, c);

		// Empty or blank fields leave the dialog open with a warning, and status is not changed.
		getRootPane().setDefaultButton(DialogButtons.add(this, center, e -> {
			if (getIdentifier().isEmpty() || getScheme().isEmpty()) {
				JOptionPane.showMessageDialog(this, Messages.getString("DlgEditCompany.empty"), getTitle(),
						JOptionPane.WARNING_MESSAGE);
				return;
			}
			status = JOptionPane.OK_OPTION;
			setVisible(false);
		}, e -> {
			status = JOptionPane.CANCEL_OPTION;
			setVisible(false);
		}));
		pack();
		setLocation(ExceptionDialog.relativePosition(owner));
	}

	/** Fills the schemes offered from the schemes provider. */
	private void fillSchemes() {
		// The editor text is saved before removeAllItems, because clearing the items changes the
		// selection. It is restored afterwards even when it is not among the offered schemes,
		// since the combo is editable.
		Object current = cmbScheme.getEditor().getItem();
		cmbScheme.removeAllItems();
		if (schemesProvider != null) {
			// A provider that returns a null iterator gives an empty list; schemes that are null
			// or lack a scheme value are skipped.
			for (Iterator<Scheme> it = schemesProvider.getSchemes(); it != null && it.hasNext();) {
				Scheme s = it.next();
				if (s != null && s.getScheme() != null)
					cmbScheme.addItem(s.getScheme().toString());
			}
		}
		cmbScheme.setSelectedItem(current);
	}

	@Override
	public void setVisible(boolean b) {
		if (b) {
			status = JOptionPane.CANCEL_OPTION;
			// The work is done before super.setVisible because, for a modal dialog, that call
			// blocks until the dialog is hidden.
			fillSchemes();
		}
		super.setVisible(b);
	}

	public void setIdentifier(String identifier) {
		txtIdentifier.setText(identifier == null ? "" : identifier);
	}

	public String getIdentifier() {
		return txtIdentifier.getText().trim();
	}

	public void setScheme(String scheme) {
		// A null scheme clears the combo text.
		cmbScheme.setSelectedItem(scheme == null ? "" : scheme);
	}

	public String getScheme() {
		// The editor item holds the text as currently typed, so a scheme not yet committed to the
		// selection is still read.
		Object o = cmbScheme.getEditor().getItem();
		return o == null ? "" : o.toString().trim();
	}

	/** False once the user asked not to be asked again. */
	public boolean getAskAgain() {
		return !chkDoNotAsk.isSelected();
	}

	/** 0 (OK) when the user accepted the entity. */
	public int getStatus() {
		return status;
	}
}

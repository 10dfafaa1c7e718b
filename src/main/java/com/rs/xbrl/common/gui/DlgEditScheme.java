/*
 * Lets the user pick an identifier scheme from the provider's list or type a new one, copying the
 * description of a known scheme when it is selected. setScheme fills the list and the current
 * values and should be called before the dialog is shown; onOk checks that the typed text parses
 * as a URI, stores a new Scheme and sets the status to OK. After a cancel, getScheme still returns
 * what setScheme received.
 */
package com.rs.xbrl.common.gui;

import com.elbeno.xbrl.dts.Scheme;
import com.elbeno.xbrl.dts.SchemesProvider;
import com.elbeno.xbrl.gui.basic.ExceptionDialog;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Chooses or types the identifier scheme of an entity (a URI) and its description.
 */
public class DlgEditScheme extends JDialog {

	private static final long serialVersionUID = 1L;

	private int status = JOptionPane.CANCEL_OPTION;
	private final transient SchemesProvider schemesProvider;
	private final JComboBox<String> cmbScheme = new JComboBox<>();
	private final JTextField txtDescription = new JTextField(30);
	/**
	 * Holds the scheme passed to setScheme until onOk replaces it with a new object; the passed
	 * scheme is never modified.
	 */
	private transient Scheme scheme = null;

	public DlgEditScheme(Window owner, SchemesProvider schemesProvider) {
		super(owner, Messages.getString("DlgEditScheme.title"), ModalityType.APPLICATION_MODAL);
		this.schemesProvider = schemesProvider;
		setDefaultCloseOperation(HIDE_ON_CLOSE);
		cmbScheme.setEditable(true);
		// Overwrites the description only when the provider knows the text and has a description
		// for it, so typing an unknown scheme keeps whatever description is already there.
		cmbScheme.addActionListener(e -> {
			Object o = cmbScheme.getSelectedItem();
			Scheme known = o == null || this.schemesProvider == null ? null : this.schemesProvider.getScheme(o.toString());
			if (known != null && known.getDescription() != null)
				txtDescription.setText(known.getDescription());
		});
		JPanel center = new JPanel(new GridBagLayout());
		center.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);
		c.anchor = GridBagConstraints.WEST;
		c.gridx = 0;
		c.gridy = 0;
		center.add(new JLabel(Messages.getString("DlgEditScheme.scheme")), c);
		c.gridx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		center.add(cmbScheme, c);
		c.gridx = 0;
		c.gridy = 1;
		c.fill = GridBagConstraints.NONE;
		center.add(new JLabel(Messages.getString("DlgEditScheme.description")), c);
		c.gridx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		center.add(txtDescription, c);
		getRootPane().setDefaultButton(DialogButtons.add(this, center, e -> onOk(), e -> {
			status = JOptionPane.CANCEL_OPTION;
			setVisible(false);
		}));
		pack();
		setLocation(ExceptionDialog.relativePosition(owner));
	}

	private void onOk() {
		// Reads the editor, not the selected item, so text typed but not yet committed with Enter
		// is what counts.
		Object o = cmbScheme.getEditor().getItem();
		String text = o == null ? "" : o.toString().trim();
		URI uri;
		try {
			uri = new URI(text);
		} catch (URISyntaxException e) {
			uri = null;
		}
		// new URI("") succeeds, so empty text needs its own check; text such as "a b" fails to
		// parse and also shows the warning, leaving the dialog open.
		if (text.isEmpty() || uri == null) {
			JOptionPane.showMessageDialog(this, Messages.getString("DlgEditScheme.invalid"), getTitle(), JOptionPane.WARNING_MESSAGE);
			return;
		}
		Scheme s = new Scheme();
		s.setScheme(uri);
		s.setDescription(txtDescription.getText().trim());
		scheme = s;
		status = JOptionPane.OK_OPTION;
		setVisible(false);
	}

	/** The scheme shown when the dialog opens (null for none). */
	public void setScheme(Scheme scheme) {
		this.scheme = scheme;
		cmbScheme.removeAllItems();
		if (schemesProvider != null) {
			// The list is rebuilt on every call; a null iterator yields an empty list, and schemes
			// without a URI are skipped.
			for (Iterator<Scheme> it = schemesProvider.getSchemes(); it != null && it.hasNext();) {
				Scheme s = it.next();
				if (s != null && s.getScheme() != null)
					cmbScheme.addItem(s.getScheme().toString());
			}
		}
		// The combo is editable, so a scheme missing from the list is still shown as text; this
		// selection can fire the action listener, and the description is set afterwards so the
		// scheme's own description wins.
		cmbScheme.setSelectedItem(scheme == null || scheme.getScheme() == null ? "" : scheme.getScheme().toString());
		txtDescription.setText(scheme == null || scheme.getDescription() == null ? "" : scheme.getDescription());
	}

	/** The scheme chosen. */
	public Scheme getScheme() {
		return scheme;
	}

	@Override
	public void setVisible(boolean b) {
		if (b)
			status = JOptionPane.CANCEL_OPTION;
		super.setVisible(b);
	}

	/** 0 (OK) when a scheme was chosen. */
	public int getStatus() {
		return status;
	}
}

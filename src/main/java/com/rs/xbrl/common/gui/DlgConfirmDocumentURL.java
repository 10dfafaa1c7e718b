/*
 * Modal dialog for the URL of a report. setDocument prefills the field and documentURI from the
 * report. OK turns the text into an absolute URI and closes only if it gets one. Callers then read
 * getStatus and getDocumentURI.
 */
package com.rs.xbrl.common.gui;

import com.elbeno.xbrl.gui.basic.ExceptionDialog;
import com.elbeno.xbrl.om.instance.XBRLInstance;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Asks the user to confirm (or change) the URL under which a report is stored.
 */
public class DlgConfirmDocumentURL extends JDialog {

	private static final long serialVersionUID = 1L;

	private int status = JOptionPane.CANCEL_OPTION;
	private final JTextField txtURL = new JTextField(50);
	/**
	 * Set by setDocument even before the dialog is shown, so after a cancel getDocumentURI still
	 * returns the prefilled URI.
	 */
	private URI documentURI = null;

	public DlgConfirmDocumentURL(Frame owner) {
		super(owner, Messages.getString("DlgConfirmDocumentURL.title"), true);
		setDefaultCloseOperation(HIDE_ON_CLOSE);
		JPanel center = new JPanel(new BorderLayout(4, 4));
		center.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		center.add(new JLabel(Messages.getString("DlgConfirmDocumentURL.label")), BorderLayout.NORTH);
		center.add(txtURL, BorderLayout.CENTER);
		getRootPane().setDefaultButton(DialogButtons.add(this, center, e -> {
			URI u = toURI(txtURL.getText().trim());
			// toURI falls back to a file path for any non-empty text, so this rejects only empty
			// input; the dialog stays open for correction.
			if (u == null) {
				JOptionPane.showMessageDialog(this, Messages.getString("DlgConfirmDocumentURL.invalid"), getTitle(),
						JOptionPane.ERROR_MESSAGE);
				return;
			}
			documentURI = u;
			status = JOptionPane.OK_OPTION;
			setVisible(false);
		}, e -> {
			status = JOptionPane.CANCEL_OPTION;
			setVisible(false);
		}));
		pack();
		setLocation(ExceptionDialog.relativePosition(owner));
	}

	/** An absolute URI for the text: a URI with a scheme, or else a file path. */
	private static URI toURI(String text) {
		if (text.isEmpty())
			return null;
		try {
			URI u = new URI(text);
			// Text such as file:/tmp/a.xbrl has a scheme and is returned as is. A relative
			// reference such as a.xbrl is not absolute and falls through to the file path below.
			if (u.isAbsolute())
				return u;
		} catch (URISyntaxException e) {
			// not a URI: read as a file path
		}
		// A file path is resolved against the working directory, so a.xbrl becomes a file: URI in
		// that directory.
		return new File(text).getAbsoluteFile().toURI();
	}

	/** Shows the URL of the report. */
	public void setDocument(XBRLInstance instance) {
		URI u = instance == null ? null : instance.getDocumentURI();
		documentURI = u;
		txtURL.setText(u == null ? "" : u.toString());
	}

	/** The URL the user confirmed. */
	public URI getDocumentURI() {
		return documentURI;
	}

	@Override
	public void setVisible(boolean b) {
		if (b)
			status = JOptionPane.CANCEL_OPTION;
		super.setVisible(b);
	}

	/** 0 (OK) when the user confirmed the URL. */
	public int getStatus() {
		return status;
	}
}

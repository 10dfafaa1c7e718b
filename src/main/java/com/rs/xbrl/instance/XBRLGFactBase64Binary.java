/*
 * Shows a base64 fact as the size of its decoded data instead of its text, with the value field
 * read-only. A button on the east side opens a menu that loads a file into the fact (only while
 * editing) or saves the decoded data to a file. Loading encodes the file, writes it into the fact,
 * refreshes the field and fires a CommitEvent property change. Typed text never changes the data,
 * since checkText returns null.
 */
package com.rs.xbrl.instance;

import com.elbeno.xbrl.gui.basic.ExceptionDialog;
import com.elbeno.xbrl.om.instance.XBRLFactItem;
import com.rs.xbrl.common.gui.HasInstanceDocumentPane;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Base64;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import net.sf.saxon.s9api.XdmAtomicValue;

/**
 * The cell of a binary (base64) fact: it shows the size of the data; its button loads the data
 * from a file (while editing) or saves it to a file.
 */
public class XBRLGFactBase64Binary extends XBRLGFactText {

	private static final long serialVersionUID = 5917423000812474493L;

	private JButton button;

	public XBRLGFactBase64Binary(HasInstanceDocumentPane hidp) {
		super(hidp);
		// The field holds only a size description, so typing into it is blocked.
		getJTValue().setEditable(false);
	}

	@Override
	protected JComponent getEastComponent() {
		// Created on the first call and returned on later ones.
		if (button == null) {
			button = new JButton("..."); //$NON-NLS-1$
			button.setMargin(new java.awt.Insets(0, 2, 0, 2));
			button.setToolTipText(Messages.getString("XBRLGFactBase64Binary.button")); //$NON-NLS-1$
			button.addActionListener(e -> {
				JPopupMenu menu = new JPopupMenu();
				JMenuItem load = new JMenuItem(Messages.getString("XBRLGFactBase64Binary.load")); //$NON-NLS-1$
				// Loading needs edit mode and a fact; saving needs a fact that holds data, not
				// blank and not nil.
				load.setEnabled(isEditor() && getFact() != null);
				load.addActionListener(ev -> load());
				JMenuItem save = new JMenuItem(Messages.getString("XBRLGFactBase64Binary.save")); //$NON-NLS-1$
				save.setEnabled(getFact() != null && !getFact().isBlank() && !getFact().isNil());
				save.addActionListener(ev -> save());
				menu.add(load);
				menu.add(save);
				// The menu opens just below the button.
				menu.show(button, 0, button.getHeight());
			});
		}
		return button;
	}

	/** The size of the data, not the data. */
	@Override
	protected String toText(XBRLFactItem f) {
		try {
			// The MIME decoder accepts line breaks in the stored text. For example, 8 base64
			// characters without padding decode to 6 bytes. Characters outside base64 end in the
			// invalid text.
			byte[] data = Base64.getMimeDecoder().decode(f.getStringValue().trim());
			return String.format(Messages.getString("XBRLGFactBase64Binary.size"), data.length); //$NON-NLS-1$
		} catch (IllegalArgumentException e) {
			return Messages.getString("XBRLGFactBase64Binary.invalid"); //$NON-NLS-1$
		}
	}

	/** The text is only a description, so committing leaves the data as it is. */
	@Override
	protected String checkText(XBRLFactItem f, String text) {
		return null;
	}

	private void load() {
		JFileChooser chooser = new JFileChooser();
		if (chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION)
			return;
		try {
			byte[] data = Files.readAllBytes(chooser.getSelectedFile().toPath());
			// The whole file is read into memory and stored as a single base64 line.
			getFact().setValue(new XdmAtomicValue(Base64.getEncoder().encodeToString(data)));
			getJTValue().setValue(getFact());
			// Lets listeners of the CommitEvent property learn that the fact changed.
			firePropertyChange("CommitEvent", Boolean.FALSE, Boolean.TRUE); //$NON-NLS-1$
		} catch (IOException | RuntimeException ex) {
			ExceptionDialog.showMessage(ex);
		}
	}

	private void save() {
		JFileChooser chooser = new JFileChooser();
		if (chooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION)
			return;
		File file = chooser.getSelectedFile();
		try {
			// Decoded with the same MIME decoder as toText, so the size shown matches the bytes
			// written; an existing file is overwritten.
			Files.write(file.toPath(), Base64.getMimeDecoder().decode(getFact().getStringValue().trim()));
		} catch (IOException | IllegalArgumentException ex) {
			ExceptionDialog.showMessage(ex);
		}
	}
}

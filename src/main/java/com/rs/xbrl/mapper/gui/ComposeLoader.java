/*
 * Composes and writes a new loader configuration through a modal dialog that is hidden, not
 * disposed, so it can be reused after resetData. The Browse button fills the file path, and the
 * DTS button passes the current name and entry points to ComposeDTS and takes back its result. OK
 * runs create, which checks the input, writes the file with LoaderEngine.createConfigFile and
 * records its URI. The dialog closes only when the write succeeds. Callers read getStatus and then
 * getLoaderURI once setVisible returns.
 */
package com.rs.xbrl.mapper.gui;

import com.elbeno.xbrl.dataloader.LoaderConfigurationFileException;
import com.elbeno.xbrl.dataloader.LoaderEngine;
import com.elbeno.xbrl.gui.basic.ExceptionDialog;
import com.elbeno.xbrl.uitools.ComposeDTS;

import java.awt.BorderLayout;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.net.URI;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * Composes a new loader configuration: the file it is written to and the DTS it loads (a name and
 * its entry points, chosen with the DTS dialog). OK writes the configuration, with a workbook
 * driver and no events yet; {@link #getLoaderURI()} is then its file.
 */
public class ComposeLoader extends JDialog {

	private static final long serialVersionUID = 1L;

	/**
	 * Stays CANCEL unless create succeeds, so closing the window counts as cancel.
	 */
	private int status = JOptionPane.CANCEL_OPTION;
	private final JTextField txtFile = new JTextField(40);
	private final JTextField txtDTSName = new JTextField(40);
	private final DefaultListModel<URI> entries = new DefaultListModel<URI>();
	private URI loaderURI;

	public ComposeLoader(MapperEditor owner) {
		super(owner, Messages.getString("ComposeLoader.title"), true);
		// Hiding keeps the fields, so the caller can read the result after the modal setVisible
		// returns and can reuse the dialog.
		setDefaultCloseOperation(HIDE_ON_CLOSE);
		JPanel center = new JPanel(new GridBagLayout());
		center.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);
		c.gridx = 0;
		c.gridy = 0;
		c.anchor = GridBagConstraints.NORTHEAST;
		center.add(new JLabel(Messages.getString("ComposeLoader.file")), c);
		c.gridy = 1;
		center.add(new JLabel(Messages.getString("ComposeLoader.dtsName")), c);
		c.gridy = 2;
		center.add(new JLabel(Messages.getString("ComposeLoader.entries")), c);
		c.gridx = 1;
		c.gridy = 0;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1;
		center.add(txtFile, c);
		c.gridy = 1;
		center.add(txtDTSName, c);
		c.gridy = 2;
		c.fill = GridBagConstraints.BOTH;
		c.weighty = 1;
		JList<URI> list = new JList<URI>(entries);
		list.setVisibleRowCount(5);
		center.add(new JScrollPane(list), c);
		c.gridx = 2;
		c.gridy = 0;
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0;
		c.weighty = 0;
		c.anchor = GridBagConstraints.NORTHWEST;
		JButton browse = new JButton("...");
		browse.addActionListener(e -> browse());
		center.add(browse, c);
		c.gridy = 2;
		JButton dts = new JButton(Messages.getString("ComposeLoader.chooseDTS"));
		dts.addActionListener(e -> chooseDTS());
		center.add(dts, c);

		JButton ok = new JButton(Messages.getString("Dlg.ok"));
		// A failed create keeps the dialog open, so the user can correct the input.
		ok.addActionListener(e -> {
			if (create()) {
				status = JOptionPane.OK_OPTION;
				setVisible(false);
			}
		});
		JButton cancel = new JButton(Messages.getString("Dlg.cancel"));
		cancel.addActionListener(e -> {
			status = JOptionPane.CANCEL_OPTION;
			setVisible(false);
		});
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.TRAILING));
		buttons.add(ok);
		buttons.add(cancel);
		getRootPane().setDefaultButton(ok);
		getContentPane().add(center, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		pack();
		setLocation(ExceptionDialog.relativePosition(owner));
	}

	/** Clears the data of a previous composition. */
	public void resetData() {
		txtFile.setText("");
		txtDTSName.setText("");
		entries.clear();
		loaderURI = null;
		status = JOptionPane.CANCEL_OPTION;
	}

	/** 0 (OK) when the configuration was written. */
	public int getStatus() {
		return status;
	}

	/** The file of the configuration written, or null. */
	public URI getLoaderURI() {
		return loaderURI;
	}

	private void browse() {
		// The save mode lets the user name a file that does not exist yet.
		FileDialog fd = new FileDialog(this, Messages.getString("ComposeLoader.file"), FileDialog.SAVE);
		fd.setVisible(true);
		if (fd.getFile() != null) {
			String f = new File(fd.getDirectory(), fd.getFile()).getPath();
			// Adds ".xml" unless the name already ends with it, ignoring case, so "loader" becomes
			// "loader.xml".
			if (!f.toLowerCase().endsWith(".xml"))
				f = f + ".xml";
			txtFile.setText(f);
		}
	}

	private void chooseDTS() {
		ComposeDTS c = new ComposeDTS(this);
		// Passes on the current name and entries, so the DTS dialog opens on what was chosen
		// before.
		if (!txtDTSName.getText().trim().isEmpty())
			c.setDTSName(txtDTSName.getText().trim());
		if (!entries.isEmpty()) {
			URI[] uris = new URI[entries.size()];
			entries.copyInto(uris);
			c.setURLs(uris);
		}
		c.setVisible(true);
		// On cancel the earlier choice stays. On OK the list is replaced, and a null name becomes
		// empty.
		if (c.getStatus() == ComposeDTS.OK) {
			txtDTSName.setText(c.getDTSName() == null ? "" : c.getDTSName());
			entries.clear();
			if (c.getURLs() != null)
				for (URI u : c.getURLs())
					entries.addElement(u);
		}
	}

	/** Writes the configuration; tells the user what is missing or wrong otherwise. */
	private boolean create() {
		String msg = null;
		if (txtFile.getText().trim().isEmpty())
			msg = Messages.getString("ComposeLoader.noFile");
		else if (entries.isEmpty())
			msg = Messages.getString("ComposeLoader.noDTS");
		if (msg != null) {
			JOptionPane.showMessageDialog(this, msg, getTitle(), JOptionPane.WARNING_MESSAGE);
			return false;
		}
		// A relative path is resolved against the working directory before it becomes a file URI.
		URI file = new File(txtFile.getText().trim()).getAbsoluteFile().toURI();
		String name = txtDTSName.getText().trim();
		URI[] uris = new URI[entries.size()];
		entries.copyInto(uris);
		try {
			// With no DTS name, the file's name is used, as in "loader.xml".
			LoaderEngine.createConfigFile(file, name.isEmpty() ? new File(file).getName() : name, uris);
		} catch (LoaderConfigurationFileException e) {
			ExceptionDialog.showMessage(e, ExceptionDialog.relativePosition(this));
			return false;
		}
		// Set only after a successful write, so getLoaderURI stays null on failure.
		loaderURI = file;
		return true;
	}
}

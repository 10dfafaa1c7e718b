/*
 * Modal form for serialisation settings. Two check boxes and an editable encoding box cover the
 * XML output; an extension field and a relative-references check box apply only to reports.
 * setStorageProperties loads the XML settings through the three key constants, the report fields
 * have their own setters, and setEnableInstance or setDisableInstance switches the report fields
 * on or off. OK is refused while the typed encoding is not a charset this JVM supports. After OK
 * the caller reads the choices through the getters.
 */
package com.rs.xbrl.common.gui;

import com.elbeno.xbrl.gui.basic.ExceptionDialog;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.nio.charset.Charset;
import java.util.Properties;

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
 * The options of how documents are written: indentation, XML declaration and encoding of the XML
 * and, for reports, the file extension and whether references to the DTS are written relative to
 * the report. The caller reads the choices back when {@link #getStatus()} is 0 (OK).
 */
public class DlgStorageOptions extends JDialog {

	private static final long serialVersionUID = 1L;

	/**
	 * Keys of the settings in the properties; the first two hold "yes" or "no", the third a
	 * charset name.
	 */
	public static final String INDENT_PROPERTY = "http://www.reportingstandard.com/properties/serialization-output-indent";
	public static final String OMIT_XML_DECLARATION_PROPERTY = "http://www.reportingstandard.com/properties/serialization-output-omit-xml-declaration";
	public static final String ENCODING_PROPERTY = "http://www.reportingstandard.com/properties/serialization-output-encoding";

	/**
	 * Reset to cancel on every showing; only OK with a supported encoding sets OK.
	 */
	private int status = JOptionPane.CANCEL_OPTION;
	private final JCheckBox chkIndent = new JCheckBox(Messages.getString("DlgStorageOptions.indent"));
	private final JCheckBox chkOmitDecl = new JCheckBox(Messages.getString("DlgStorageOptions.omitXMLDecl"));
	/**
	 * Editable so encodings not listed can be typed in; they are checked when OK is pressed.
	 */
	private final JComboBox<String> cmbEncoding = new JComboBox<>(new String[] { "UTF-8", "UTF-16", "ISO-8859-1", "windows-1252" });
	private final JTextField txtExtension = new JTextField(8);
	private final JCheckBox chkRelative = new JCheckBox(Messages.getString("DlgStorageOptions.relative"));
	private final JLabel lblExtension = new JLabel(Messages.getString("DlgStorageOptions.extension"));

	public DlgStorageOptions(JFrame owner) {
		super(owner, Messages.getString("DlgStorageOptions.title"), true);
		setDefaultCloseOperation(HIDE_ON_CLOSE);
		cmbEncoding.setEditable(true);
		JPanel center = new JPanel(new GridBagLayout());
		center.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		// One constraints object is reused for every row: gridy moves down a row each time, check
		// boxes span both columns, and labels go in column 0 with fields in column 1.
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);
		c.anchor = GridBagConstraints.WEST;
		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = 2;
		center.add(chkIndent, c);
		c.gridy++;
		center.add(chkOmitDecl, c);
		c.gridy++;
		c.gridwidth = 1;
		center.add(new JLabel(Messages.getString("DlgStorageOptions.encoding")), c);
		c.gridx = 1;
		center.add(cmbEncoding, c);
		c.gridy++;
		c.gridx = 0;
		center.add(lblExtension, c);
		c.gridx = 1;
		center.add(txtExtension, c);
		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 2;
		center.add(chkRelative, c);
		getRootPane().setDefaultButton(DialogButtons.add(this, center, e -> {
			// The encoding is read from the editor text, so a name typed but not yet committed is
			// what gets checked; a misspelt name keeps the dialog open with a warning that names
			// it.
			String enc = getXMLEncoding();
			if (!Charset.isSupported(enc)) {
				JOptionPane.showMessageDialog(this, String.format(Messages.getString("DlgStorageOptions.badEncoding"), enc),
						getTitle(), JOptionPane.WARNING_MESSAGE);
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

	/** Shows the XML settings of the properties (the processor properties of the application). */
	public void setStorageProperties(Properties props) {
		// Indenting is on unless the value is exactly "no", so a missing key or "false" both leave
		// it checked; the declaration is omitted only for exactly "yes". A missing encoding shows
		// UTF-8, and an encoding not in the list still appears because the box is editable.
		chkIndent.setSelected(!"no".equals(props.getProperty(INDENT_PROPERTY, "yes")));
		chkOmitDecl.setSelected("yes".equals(props.getProperty(OMIT_XML_DECLARATION_PROPERTY, "no")));
		cmbEncoding.setSelectedItem(props.getProperty(ENCODING_PROPERTY, "UTF-8"));
	}

	/** "yes" or "no". */
	public String getIndent() {
		return chkIndent.isSelected() ? "yes" : "no";
	}

	/** "yes" or "no". */
	public String getOmitXMLDecl() {
		return chkOmitDecl.isSelected() ? "yes" : "no";
	}

	public String getXMLEncoding() {
		// Blank text gives UTF-8; anything else is returned trimmed.
		Object o = cmbEncoding.getEditor().getItem();
		return o == null || o.toString().trim().isEmpty() ? "UTF-8" : o.toString().trim();
	}

	/** The extension of report files, without the dot. */
	public String getFileExtension() {
		// Returned trimmed; an empty field gives an empty string.
		return txtExtension.getText().trim();
	}

	public void setFileExtension(String extension) {
		txtExtension.setText(extension == null ? "" : extension);
	}

	/** True when references to the DTS are written relative to the report. */
	public Boolean getSaveAbsoluteRelative() {
		// Boxed from the check box state, so it is never null.
		return chkRelative.isSelected();
	}

	public void setAbsoluteRelative(boolean relative) {
		chkRelative.setSelected(relative);
	}

	/** Offers the options of reports. */
	public void setEnableInstance() {
		setInstanceOptionsEnabled(true);
	}

	/** Offers the XML options only. */
	public void setDisableInstance() {
		setInstanceOptionsEnabled(false);
	}

	/**
	 * Only enables or disables the fields; their values stay and the getters still return them.
	 */
	private void setInstanceOptionsEnabled(boolean b) {
		lblExtension.setEnabled(b);
		txtExtension.setEnabled(b);
		chkRelative.setEnabled(b);
	}

	@Override
	public void setVisible(boolean b) {
		// The reset keeps an OK from an earlier showing from counting.
		if (b)
			status = JOptionPane.CANCEL_OPTION;
		super.setVisible(b);
	}

	/** 0 (OK) when the user accepted the options. */
	public int getStatus() {
		return status;
	}
}

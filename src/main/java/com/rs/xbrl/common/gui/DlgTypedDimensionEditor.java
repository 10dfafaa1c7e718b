/*
 * Modal dialog that shows a dimension label above a 30-column text field and records whether the
 * user accepted or cancelled. The caller fills the field with setValue, shows the dialog, then
 * reads getStatus and getValue once it closes; the call that shows it blocks until then because
 * the dialog is modal. The controller and editor source are only stored and handed back, for the
 * caller's use. Every showing resets the status to cancel, so closing the window without a button
 * counts as a cancel.
 */
package com.rs.xbrl.common.gui;

import com.elbeno.xbrl.dts.TypedDimensionsDomainController;
import com.elbeno.xbrl.gui.basic.ExceptionDialog;
import com.elbeno.xbrl.om.table.layout.EditorSource;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Asks for the value of a typed dimension (as text). The controller of the typed dimension
 * domains and the source of the editor are those of the application.
 */
public class DlgTypedDimensionEditor extends JDialog {

	private static final long serialVersionUID = 1L;

	/**
	 * Only the accept handler sets OK_OPTION; every other way of closing leaves CANCEL_OPTION.
	 */
	private int status = JOptionPane.CANCEL_OPTION;
	private final JTextField txtValue = new JTextField(30);
	private final JLabel lblDimension = new JLabel();
	private transient TypedDimensionsDomainController controller = null;
	private transient EditorSource editorSource = null;

	public DlgTypedDimensionEditor(Frame owner) {
		super(owner, Messages.getString("DlgTypedDimensionEditor.title"), true);
		// The dialog is hidden, not disposed, so it can be shown again; closing it leaves status
		// untouched.
		setDefaultCloseOperation(HIDE_ON_CLOSE);
		JPanel center = new JPanel(new BorderLayout(4, 4));
		center.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		center.add(lblDimension, BorderLayout.NORTH);
		center.add(txtValue, BorderLayout.CENTER);
		// The first handler accepts and the second cancels; the button DialogButtons.add returns
		// becomes the default button, so Enter in the text field presses it.
		getRootPane().setDefaultButton(DialogButtons.add(this, center, e -> {
			status = JOptionPane.OK_OPTION;
			setVisible(false);
		}, e -> {
			status = JOptionPane.CANCEL_OPTION;
			setVisible(false);
		}));
		pack();
		setLocation(ExceptionDialog.relativePosition(owner));
	}

	public void setTypedDimensionsDomainController(TypedDimensionsDomainController controller,
			EditorSource editorSource) {
		this.controller = controller;
		this.editorSource = editorSource;
	}

	public TypedDimensionsDomainController getTypedDimensionsDomainController() {
		return controller;
	}

	public EditorSource getEditorSource() {
		return editorSource;
	}

	/** The dimension (its label) and the value shown when the dialog opens. */
	public void setValue(String dimensionLabel, String value) {
		lblDimension.setText(dimensionLabel == null ? "" : dimensionLabel);
		txtValue.setText(value == null ? "" : value);
	}

	/** The value typed. */
	public String getValue() {
		// Surrounding blanks are dropped, e.g. "  12 " gives "12".
		return txtValue.getText().trim();
	}

	@Override
	public void setVisible(boolean b) {
		// The reset must come before super.setVisible(true), because that call blocks until a
		// handler has set the status and hidden the dialog.
		if (b)
			status = JOptionPane.CANCEL_OPTION;
		super.setVisible(b);
	}

	/** 0 (OK) when the user accepted the value. */
	public int getStatus() {
		// Any other value (CANCEL_OPTION) means cancelled or closed.
		return status;
	}
}

/*
 * A modal dialog with one check box that edits a flag of the given options object. Each showing
 * copies the flag into the box. OK writes the box back, asks the object to put the flag into its
 * properties, and saves them before the dialog hides. Cancel, or closing the window, leaves the
 * options object untouched.
 */
package com.rs.xbrl.common.gui;

import com.elbeno.xbrl.gui.basic.ExceptionDialog;
import com.elbeno.xbrl.uitools.HasOtherDTSOptionsGUI;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * The further options of DTSs: whether the reference part schema of 2006 is added to the DTSs
 * created. On OK the choice is given to the application, which keeps it in its properties.
 */
public class DlgOtherDTSOptions extends JDialog {

	private static final long serialVersionUID = 1L;

	/**
	 * Reset to cancel on every showing; only the OK listener sets OK.
	 */
	private int status = JOptionPane.CANCEL_OPTION;
	private final transient HasOtherDTSOptionsGUI options;
	private final JCheckBox chkRef2006 = new JCheckBox(Messages.getString("DlgOtherDTSOptions.ref2006"));

	public DlgOtherDTSOptions(Frame owner, HasOtherDTSOptionsGUI options) {
		super(owner, Messages.getString("DlgOtherDTSOptions.title"), true);
		this.options = options;
		setDefaultCloseOperation(HIDE_ON_CLOSE);
		JPanel center = new JPanel(new BorderLayout());
		center.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		center.add(chkRef2006, BorderLayout.CENTER);
		// The three calls run in this order so the saved properties carry the new value; with null
		// options, OK only changes the status.
		getRootPane().setDefaultButton(DialogButtons.add(this, center, e -> {
			status = JOptionPane.OK_OPTION;
			if (this.options != null) {
				this.options.setAddRef2006Selected(chkRef2006.isSelected());
				this.options.addRef2006ToProperties();
				this.options.saveProperties();
			}
			setVisible(false);
		}, e -> {
			status = JOptionPane.CANCEL_OPTION;
			setVisible(false);
		}));
		pack();
		setLocation(ExceptionDialog.relativePosition(owner));
	}

	@Override
	public void setVisible(boolean b) {
		if (b) {
			// The box is reloaded from the options object each time, so an edit that was cancelled
			// is not shown the next time.
			status = JOptionPane.CANCEL_OPTION;
			if (options != null)
				chkRef2006.setSelected(options.isAddRef2006Selected());
		}
		super.setVisible(b);
	}

	/** 0 (OK) when the user accepted the options. */
	public int getStatus() {
		return status;
	}
}

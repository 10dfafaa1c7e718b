/*
 * Modal dialog that picks a month by index (0 = January) from a combo box of the default locale's
 * month names. The caller may preset the month with setEoyMonth, shows the dialog, and reads
 * getEoyMonth only when getStatus is 0. The status is reset to -1 on every showing, so only OK
 * during that showing makes it 0.
 */
package com.rs.xbrl.common.gui;

import com.elbeno.xbrl.gui.basic.ExceptionDialog;

import java.awt.FlowLayout;
import java.text.DateFormatSymbols;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Asks for the month the fiscal year ends with (0 = January). Its status is 0 when the user
 * accepted a month, -1 when the dialog was cancelled.
 */
public class DlgPeriodEndDate extends JDialog {

	private static final long serialVersionUID = 1L;

	private int status = -1;
	/**
	 * getMonths returns thirteen entries to cover calendars with a thirteenth month; the copy
	 * keeps the first twelve, so indexes 0 to 11 are January to December.
	 */
	private final JComboBox<String> cmbMonth = new JComboBox<>(
			Arrays.copyOf(new DateFormatSymbols().getMonths(), 12));

	public DlgPeriodEndDate(JFrame owner) {
		super(owner, Messages.getString("DlgPeriodEndDate.title"), true);
		setDefaultCloseOperation(HIDE_ON_CLOSE);
		JPanel center = new JPanel(new FlowLayout(FlowLayout.LEADING));
		center.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		center.add(new JLabel(Messages.getString("DlgPeriodEndDate.label")));
		center.add(cmbMonth);
		// December is the default until setEoyMonth says otherwise.
		cmbMonth.setSelectedIndex(11);
		getRootPane().setDefaultButton(DialogButtons.add(this, center, e -> {
			status = JOptionPane.OK_OPTION;
			setVisible(false);
		}, e -> {
			status = -1;
			setVisible(false);
		}));
		pack();
		setLocation(ExceptionDialog.relativePosition(owner));
	}

	/** The month chosen (0 = January). */
	public int getEoyMonth() {
		return cmbMonth.getSelectedIndex();
	}

	/** Shows the month (0 = January); a value out of range shows December. */
	public void setEoyMonth(int month) {
		// Example: 12 and -1 both fall outside 0..11, so both show December (11).
		cmbMonth.setSelectedIndex(month >= 0 && month < 12 ? month : 11);
	}

	@Override
	public void setVisible(boolean b) {
		if (b)
			status = -1;
		super.setVisible(b);
	}

	/** 0 when the user accepted the month, -1 when the dialog was cancelled. */
	public int getStatus() {
		return status;
	}
}

/*
 * Modal dialog that turns a date and a length into a ColumnPeriod. Callers prefill it with reset,
 * setInstantDuration, setColumn and setDateStep, call setVisible(true), which blocks until the
 * dialog is hidden, then read getStatus and, on OK, getColumn. status is set back to cancel on
 * every showing, so closing the window counts as cancelling.
 */
package com.rs.xbrl.common.gui;

import com.elbeno.xbrl.dts.ColumnPeriod;
import com.elbeno.xbrl.dts.HandleDateStep;
import com.elbeno.xbrl.gui.basic.ExceptionDialog;
import com.elbeno.xbrl.gui.interfaces.HasBoySupport;
import com.elbeno.xbrl.om.taxonomy.XBRLItem;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;

/**
 * Asks for a new period column: the start date and, for durations, the length (a year, a
 * semester, a quarter, a month, a week or a day); for instants the date.
 */
public class DlgColumn extends JDialog {

	private static final long serialVersionUID = 1L;

	/**
	 * STEPS and STEP_KEYS are parallel arrays: combo index i stands for STEPS[i], so a new length
	 * must be added at the same position in both.
	 */
	private static final int[] STEPS = { Calendar.YEAR, HandleDateStep.SEMESTER, HandleDateStep.QUARTER, Calendar.MONTH,
			Calendar.WEEK_OF_YEAR, Calendar.DAY_OF_MONTH };
	private static final String[] STEP_KEYS = { "DlgColumn.year", "DlgColumn.semester", "DlgColumn.quarter",
			"DlgColumn.month", "DlgColumn.week", "DlgColumn.day" };

	private int status = JOptionPane.CANCEL_OPTION;
	private final transient InstancePaneDataProvider dataProvider;
	private final JSpinner spnDate = new JSpinner(new SpinnerDateModel());
	private final JComboBox<String> cmbStep = new JComboBox<>();
	private final JLabel lblDate = new JLabel();
	private XBRLItem.PeriodType periodType = XBRLItem.PeriodType.DURATION;

	public DlgColumn(Frame owner, InstancePaneDataProvider dataProvider) {
		super(owner, Messages.getString("DlgColumn.title"), true);
		this.dataProvider = dataProvider;
		setDefaultCloseOperation(HIDE_ON_CLOSE);
		for (String k : STEP_KEYS)
			cmbStep.addItem(Messages.getString(k));
		spnDate.setEditor(new JSpinner.DateEditor(spnDate, "yyyy-MM-dd"));
		JPanel center = new JPanel(new GridBagLayout());
		center.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);
		c.anchor = GridBagConstraints.WEST;
		c.gridx = 0;
		c.gridy = 0;
		center.add(lblDate, c);
		c.gridx = 1;
		center.add(spnDate, c);
		c.gridx = 0;
		c.gridy = 1;
		center.add(new JLabel(Messages.getString("DlgColumn.length")), c);
		c.gridx = 1;
		center.add(cmbStep, c);
		// The button that DialogButtons.add returns becomes the default button, so Enter triggers
		// the OK listener.
		getRootPane().setDefaultButton(DialogButtons.add(this, center, e -> {
			status = JOptionPane.OK_OPTION;
			setVisible(false);
		}, e -> {
			status = JOptionPane.CANCEL_OPTION;
			setVisible(false);
		}));
		// reset runs before pack so that the date label already has its text when the size is
		// computed.
		reset();
		pack();
		setLocation(ExceptionDialog.relativePosition(owner));
	}

	/** Back to a one-year duration starting today. */
	public void reset() {
		status = JOptionPane.CANCEL_OPTION;
		spnDate.setValue(new Date());
		// Index 0 is the one-year length.
		cmbStep.setSelectedIndex(0);
		setInstantDuration(XBRLItem.PeriodType.DURATION);
	}

	/** Instants ask for a date only; durations for a start date and a length. */
	public void setInstantDuration(XBRLItem.PeriodType type) {
		periodType = type;
		boolean instant = type == XBRLItem.PeriodType.INSTANT;
		cmbStep.setEnabled(!instant);
		lblDate.setText(Messages.getString(instant ? "DlgColumn.date" : "DlgColumn.start"));
	}

	/** The start date proposed. */
	public void setColumn(GregorianCalendar start) {
		if (start != null)
			spnDate.setValue(start.getTime());
	}

	/** The length proposed (a Calendar field, or a semester or quarter step). */
	public void setDateStep(int dateStep) {
		// A step not in STEPS leaves the selection unchanged. The values are distinct, so at most
		// one index matches.
		for (int i = 0; i < STEPS.length; i++) {
			if (STEPS[i] == dateStep)
				cmbStep.setSelectedIndex(i);
		}
	}

	/** The column the user asked for. */
	public ColumnPeriod getColumn() {
		GregorianCalendar start = new GregorianCalendar();
		start.setTime((Date) spnDate.getValue());
		// The time of day is cleared, so a value of 10:42 becomes 00:00 and the period starts at
		// midnight.
		start.set(Calendar.HOUR_OF_DAY, 0);
		start.set(Calendar.MINUTE, 0);
		start.set(Calendar.SECOND, 0);
		start.set(Calendar.MILLISECOND, 0);
		// The provider is passed to ColumnPeriod only when it implements HasBoySupport; otherwise
		// null is passed.
		Object boy = dataProvider instanceof HasBoySupport ? dataProvider : null;
		// An instant column uses the same calendar as both start and end, and the length is
		// ignored.
		if (periodType == XBRLItem.PeriodType.INSTANT)
			return new ColumnPeriod(boy, start, start);
		// Math.max maps a selection index of -1 (nothing selected) to 0, the year.
		return new ColumnPeriod(boy, start, STEPS[Math.max(0, cmbStep.getSelectedIndex())]);
	}

	@Override
	public void setVisible(boolean b) {
		// Resetting status on show means only an explicit OK during this showing gives OK_OPTION.
		if (b)
			status = JOptionPane.CANCEL_OPTION;
		super.setVisible(b);
	}

	/** 0 (OK) when the user accepted the column. */
	public int getStatus() {
		return status;
	}
}

/*
 * Modal dialog collecting the period and, for numeric items, the unit of a new fact. Callers call
 * setItem, which decides the fields shown, and setContext, which prefills the dates and supplies
 * the entity, then show the dialog. On status 0 they read getContext and getUnit. OK builds a new
 * context from the chosen dates and either the proposed context's entity or a new entity; the
 * proposed context is only replaced in the field, not changed. The DTS used is the item's
 * container, else the dimensions provider's, else the instance provider's.
 */
package com.rs.xbrl.common.gui;

import com.elbeno.xbrl.dts.SchemesProvider;
import com.elbeno.xbrl.gui.basic.ExceptionDialog;
import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.instance.XBRLContext;
import com.elbeno.xbrl.om.instance.XBRLEntity;
import com.elbeno.xbrl.om.instance.XBRLPeriod;
import com.elbeno.xbrl.om.instance.XBRLUnit;
import com.elbeno.xbrl.om.taxonomy.XBRLItem;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;
import javax.xml.namespace.QName;

/**
 * Asks for what a new fact of an item needs besides its cell: the period (a date for instant
 * items, a start and an end for duration items) and, for numeric items, the unit.
 * {@link #getStatus()} is -1 when the user cancelled.
 */
public class DlgEditContextSimplifiedForFactCreation extends JDialog {

	private static final long serialVersionUID = 1L;

	/**
	 * -1 means cancelled and 0 means accepted.
	 */
	private int status = -1;
	private final transient InstancePaneDataProvider instanceProvider;
	private final transient DimensionsPaneDataProvider dimensionsProvider;
	private final JSpinner spnStart = new JSpinner(new SpinnerDateModel());
	private final JSpinner spnEnd = new JSpinner(new SpinnerDateModel());
	private final JLabel lblStart = new JLabel();
	private final JLabel lblEnd = new JLabel(Messages.getString("DlgColumn.end"));
	private final JLabel lblUnit = new JLabel(Messages.getString("DimensionalViewPanel.unit"));
	private final JUnitComboBox cmbUnit = new JUnitComboBox();
	private transient XBRLItem item = null;
	/**
	 * Holds the proposed context until OK, after which it holds the newly built one.
	 */
	private transient XBRLContext context = null;

	public DlgEditContextSimplifiedForFactCreation(Frame owner, InstancePaneDataProvider instanceProvider,
			DimensionsPaneDataProvider dimensionsProvider) {
		super(owner, Messages.getString("DlgEditContextSimplifiedForFactCreation.title"), true);
		this.instanceProvider = instanceProvider;
		this.dimensionsProvider = dimensionsProvider;
		setDefaultCloseOperation(HIDE_ON_CLOSE);
		spnStart.setEditor(new JSpinner.DateEditor(spnStart, "yyyy-MM-dd"));
		spnEnd.setEditor(new JSpinner.DateEditor(spnEnd, "yyyy-MM-dd"));
		JPanel center = new JPanel(new GridBagLayout());
		center.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);
		c.anchor = GridBagConstraints.WEST;
		c.gridx = 0;
		c.gridy = 0;
		center.add(lblStart, c);
		c.gridx = 1;
		center.add(spnStart, c);
		c.gridx = 0;
		c.gridy = 1;
		center.add(lblEnd, c);
		c.gridx = 1;
		center.add(spnEnd, c);
		c.gridx = 0;
		c.gridy = 2;
		center.add(lblUnit, c);
		c.gridx = 1;
		center.add(cmbUnit, c);
		getRootPane().setDefaultButton(DialogButtons.add(this, center, e -> onOk(), e -> {
			status = -1;
			setVisible(false);
		}));
		// A null item sets the dialog up as for a non-numeric duration item, with start and end
		// shown and the unit hidden, before the first pack.
		setItem(null);
		pack();
		setLocation(ExceptionDialog.relativePosition(owner));
	}

	private DTSContainer dts() {
		if (item != null && item.getContainer() != null)
			return item.getContainer();
		// When both providers are present the dimensions provider wins; with neither the result is
		// null.
		return dimensionsProvider != null ? dimensionsProvider.getDTS() : instanceProvider == null ? null : instanceProvider.getDTS();
	}

	/**
	 * Truncates to midnight of the chosen day, so times in the spinner never reach the period.
	 */
	private static GregorianCalendar day(Object value) {
		GregorianCalendar gc = new GregorianCalendar();
		gc.setTime((Date) value);
		gc.set(Calendar.HOUR_OF_DAY, 0);
		gc.set(Calendar.MINUTE, 0);
		gc.set(Calendar.SECOND, 0);
		gc.set(Calendar.MILLISECOND, 0);
		return gc;
	}

	private void onOk() {
		// A null item is treated as a duration.
		boolean instant = item != null && item.getPeriodType() == XBRLItem.PeriodType.INSTANT;
		GregorianCalendar start = day(spnStart.getValue());
		GregorianCalendar end = day(spnEnd.getValue());
		// Only durations are checked. before is strict, so an end equal to the start is accepted,
		// while an end one day earlier keeps the dialog open with a warning.
		if (!instant && end.before(start)) {
			JOptionPane.showMessageDialog(this, Messages.getString("DlgEditContextSimplifiedForFactCreation.endBeforeStart"),
					getTitle(), JOptionPane.WARNING_MESSAGE);
			return;
		}
		DTSContainer dts = dts();
		XBRLPeriod period = instant ? new XBRLPeriod(dts, start, false, false) : new XBRLPeriod(dts, start, end, false, false);
		// The new context reuses the proposed context's entity. Without one, the entity gets the
		// default scheme and an empty identifier.
		XBRLEntity entity = context != null ? context.getEntity() : new XBRLEntity(dts, defaultScheme(), "", null);
		context = new XBRLContext(dts, entity, period, null);
		// status is set before hiding, because setVisible(false) releases the caller blocked in
		// setVisible(true), which then reads it.
		status = 0;
		setVisible(false);
	}

	private String defaultScheme() {
		SchemesProvider sp = instanceProvider == null ? null : instanceProvider.getSchemesProvider();
		// Falls back to an empty string when there is no provider, no schemes provider, no default
		// scheme or no scheme value.
		return sp == null || sp.getDefaultScheme() == null || sp.getDefaultScheme().getScheme() == null ? ""
				: sp.getDefaultScheme().getScheme().toString();
	}

	/** The context whose period is proposed; null proposes the current year. */
	public void setContext(XBRLContext context) {
		this.context = context;
		GregorianCalendar now = new GregorianCalendar();
		// With no usable period the proposal is the current calendar year, from 1 January to 31
		// December.
		GregorianCalendar start = new GregorianCalendar(now.get(Calendar.YEAR), Calendar.JANUARY, 1);
		GregorianCalendar end = new GregorianCalendar(now.get(Calendar.YEAR), Calendar.DECEMBER, 31);
		XBRLPeriod p = context == null ? null : context.getPeriod();
		// An instant context fills both spinners with its date; a duration fills them with its
		// start and end.
		if (p != null && p.isInstant() && p.getRawGregorianCalendarDate(XBRLPeriod.INSTANT) != null) {
			start = p.getRawGregorianCalendarDate(XBRLPeriod.INSTANT);
			end = start;
		} else if (p != null && p.isDuration() && p.getRawGregorianCalendarDate(XBRLPeriod.START) != null) {
			start = p.getRawGregorianCalendarDate(XBRLPeriod.START);
			end = p.getRawGregorianCalendarDate(XBRLPeriod.END);
		}
		spnStart.setValue(start.getTime());
		spnEnd.setValue(end.getTime());
	}

	/** The item of the new fact: its period type decides the dates asked, its type whether a unit is. */
	public void setItem(XBRLItem item) {
		this.item = item;
		boolean instant = item != null && item.getPeriodType() == XBRLItem.PeriodType.INSTANT;
		lblStart.setText(Messages.getString(instant ? "DlgColumn.date" : "DlgColumn.start"));
		lblEnd.setVisible(!instant);
		spnEnd.setVisible(!instant);
		boolean numeric = item != null && item.isNumeric();
		lblUnit.setVisible(numeric);
		cmbUnit.setVisible(numeric);
		// pack again because hiding or showing the end and unit rows changes the preferred size.
		pack();
	}

	/** The context of the new fact (its period is what the caller uses). */
	public XBRLContext getContext() {
		return context;
	}

	/** The unit chosen for a numeric item. */
	public XBRLUnit getUnit() {
		// The selected item is cast to QName, so the combo must hold QNames. Each call builds a
		// new single-measure unit, or returns null when nothing is selected.
		QName measure = (QName) cmbUnit.getSelectedItem();
		return measure == null ? null : new XBRLUnit(dts(), Collections.singletonList(measure), null);
	}

	@Override
	public void setVisible(boolean b) {
		// Resetting on show means closing the window without pressing a button reads as -1.
		if (b)
			status = -1;
		super.setVisible(b);
	}

	/** 0 when the user accepted, -1 when cancelled. */
	public int getStatus() {
		return status;
	}
}

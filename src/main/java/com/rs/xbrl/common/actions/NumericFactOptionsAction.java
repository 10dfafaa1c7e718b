/*
 * Each run of the action creates a new modal dialog over the helper the application gives at that
 * moment, so the rows always show its current options. The dialog fills the two value columns of
 * FactOptionsDialog with the exactitude mode and its value. The mode is chosen from the
 * ExactitudeMode constants and the value is typed or picked from suggestions. Every cell edit
 * reads both stored values, replaces the edited one and writes the pair back through the concept
 * or the data type setter. The lock check box above the table writes its state to the helper on
 * each click.
 */
package com.rs.xbrl.common.actions;

import com.elbeno.xbrl.om.instance.XBRLFactNumeric;
import com.elbeno.xbrl.om.instance.XBRLNumber.ExactitudeMode;
import com.rs.xbrl.common.gui.numericfactsoptions.NumericFactHelper;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.xml.namespace.QName;

/**
 * Opens the options of new numeric facts: whether they get decimals or precision and its value,
 * by default, per data type and per concept, and whether the exactitude of a fact may be changed
 * with the mouse in the cells.
 */
public class NumericFactOptionsAction extends AbstractAction {

	private static final long serialVersionUID = 1838457043802542587L;

	private final HasNumericFactHelper app;

	private final Component parent;

	/**
	 * @param app the application holding the options
	 * @param parent the component the dialog belongs to; null for the application's frame
	 */
	public NumericFactOptionsAction(HasNumericFactHelper app, Component parent) {
		super(Messages.getString("NumericFactOptionsAction.name")); //$NON-NLS-1$
		putValue(SHORT_DESCRIPTION, Messages.getString("NumericFactOptionsAction.tooltip")); //$NON-NLS-1$
		this.app = app;
		this.parent = parent;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// The dialog is modal, so this returns only after it is closed.
		new Dlg(parent, app.getNewNumericFactsHelper()).setVisible(true);
	}

	private static class Dlg extends FactOptionsDialog {

		private static final long serialVersionUID = 1L;

		private final NumericFactHelper helper;

		Dlg(Component parent, final NumericFactHelper helper) {
			super(parent, Messages.getString("NumericFactOptionsAction.title"), //$NON-NLS-1$
					new String[] { Messages.getString("NumericFactOptionsAction.colMode"), //$NON-NLS-1$
							Messages.getString("NumericFactOptionsAction.colValue") }); //$NON-NLS-1$
			this.helper = helper;
			final JCheckBox lock = new JCheckBox(Messages.getString("NumericFactOptionsAction.lock"), helper.isLockEditExactitude()); //$NON-NLS-1$
			lock.addActionListener(e -> helper.setLockEditExactitude(lock.isSelected()));
			north.add(lock);
			// Table column 2 is value column 0, the mode.
			table.getColumnModel().getColumn(2).setCellEditor(new DefaultCellEditor(new JComboBox<ExactitudeMode>(ExactitudeMode.values())));
			// Suggested values only; the combo box is editable, so any text can be typed and
			// setValue checks it.
			JComboBox<String> values = new JComboBox<String>(new String[] { "INF", "0", "2", "-3", "-6" }); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
			values.setEditable(true);
			table.getColumnModel().getColumn(3).setCellEditor(new DefaultCellEditor(values));
			// Called here rather than in the base constructor, because the row methods need
			// helper, which is only set after super returns.
			reload();
		}

		@Override
		protected boolean isDefault(QName q) {
			return NumericFactHelper.defaultValueKey.equals(q);
		}

		@Override
		protected Iterator<QName> getDataTypeQNames() {
			return helper.getDataTypeQNames();
		}

		@Override
		protected Iterator<QName> getConceptQNames() {
			return helper.getConceptQNames();
		}

		@Override
		protected Object getValue(Entry e, int column) {
			if (column == 0)
				return helper.getFormat(e.qname);
			return XBRLFactNumeric.parseExactitudeValue(helper.getFormatValue(e.qname));
		}

		/** The value is INF or a whole number; anything else is refused. */
		@Override
		protected void setValue(Entry e, int column, Object value) {
			// Starts from the stored pair, so editing one column keeps the other as it was.
			ExactitudeMode mode = helper.getFormat(e.qname);
			String modeValue = XBRLFactNumeric.parseExactitudeValue(helper.getFormatValue(e.qname));
			if (column == 0 && value instanceof ExactitudeMode) {
				mode = (ExactitudeMode) value;
			} else if (column == 1 && value != null) {
				String v = value.toString().trim();
				// inf is stored as INF; -3 is accepted; 1.5, or a number outside the int range,
				// fails parseInt and is refused with the message shown by the base dialog.
				if (!"INF".equalsIgnoreCase(v)) { //$NON-NLS-1$
					try {
						Integer.parseInt(v);
					} catch (NumberFormatException ex) {
						throw new IllegalArgumentException(String.format(Messages.getString("NumericFactOptionsAction.badValue"), v)); //$NON-NLS-1$
					}
				} else {
					v = "INF"; //$NON-NLS-1$
				}
				modeValue = v;
			}
			// The same pair goes to the concept setter or the data type setter, depending on the
			// row.
			if (e.concept)
				helper.setConceptNameValue(e.qname, mode, modeValue);
			else
				helper.setDataTypeValue(e.qname, mode, modeValue);
		}

		@Override
		protected void addValue(QName q, boolean concept) {
			// New rows start from the default pair: with a default of DECIMALS 2, a new data type
			// gets PRECISION 2 and a new concept DECIMALS 2.
			ExactitudeMode mode = helper.getFormat(NumericFactHelper.defaultValueKey);
			String value = XBRLFactNumeric.parseExactitudeValue(helper.getFormatValue(NumericFactHelper.defaultValueKey));
			// A value equal to the default is not kept for a data type, so a new row starts
			// with the other mode until the user changes it.
			if (!concept)
				mode = mode == ExactitudeMode.DECIMALS ? ExactitudeMode.PRECISION : ExactitudeMode.DECIMALS;
			if (concept)
				helper.setConceptNameValue(q, mode, value);
			else
				helper.setDataTypeValue(q, mode, value);
		}

		@Override
		protected void deleteValue(QName q) {
			helper.deleteValue(q);
		}

		@Override
		protected void resetValues() {
			helper.reset();
			// Saved right after resetting, so the reset also reaches the application properties.
			helper.saveToApplicationProperties();
		}
	}
}

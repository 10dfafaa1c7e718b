/*
 * Lets the user edit, per data type and per concept, the scale that new numeric facts get. Each
 * run of the action asks the application for its ScaleFactHelper and opens a new Dlg on it. The
 * dialog's overrides read rows from the helper and write edits back to it. The default row is told
 * apart by ScaleFactHelper.defaultValueKey, and only a reset is written to the application
 * properties here.
 */
package com.rs.xbrl.common.actions;

import com.rs.xbrl.common.gui.numericfactsoptions.ScaleFactHelper;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.xml.namespace.QName;

/**
 * Opens the options of the scale of new numeric facts: the number a value typed by the user is
 * multiplied by (1, 1000, ...), by default, per data type and per concept.
 */
public class ScaleFactOptionsAction extends AbstractAction {

	private static final long serialVersionUID = -2512432981286683398L;

	private final HasScaleFactHelper app;

	private final Component parent;

	/**
	 * @param app the application holding the options
	 * @param parent the component the dialog belongs to; null for the application's frame
	 */
	public ScaleFactOptionsAction(HasScaleFactHelper app, Component parent) {
		super(Messages.getString("ScaleFactOptionsAction.name")); //$NON-NLS-1$
		putValue(SHORT_DESCRIPTION, Messages.getString("ScaleFactOptionsAction.tooltip")); //$NON-NLS-1$
		this.app = app;
		this.parent = parent;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// A new dialog is made on each run, so it shows the helper's values as they are at that
		// moment.
		new Dlg(parent, app.getNewScaleFactsHelper()).setVisible(true);
	}

	private static class Dlg extends FactOptionsDialog {

		private static final long serialVersionUID = 1L;

		private final ScaleFactHelper helper;

		Dlg(Component parent, ScaleFactHelper helper) {
			super(parent, Messages.getString("ScaleFactOptionsAction.title"), //$NON-NLS-1$
					new String[] { Messages.getString("ScaleFactOptionsAction.colScale") }); //$NON-NLS-1$
			this.helper = helper;
			// The list only offers common scales; because the combo box is editable it also takes
			// any typed text, which setValue then checks.
			JComboBox<String> values = new JComboBox<String>(new String[] { "1", "1000", "1000000", "1000000000" }); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			values.setEditable(true);
			table.getColumnModel().getColumn(2).setCellEditor(new DefaultCellEditor(values));
			reload();
		}

		@Override
		protected boolean isDefault(QName q) {
			return ScaleFactHelper.defaultValueKey.equals(q);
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
			// The column is not looked at, because each row holds just its scale.
			return Integer.toString(helper.getScale(e.qname));
		}

		/** The scale is a whole number greater than zero; anything else is refused. */
		@Override
		protected void setValue(Entry e, int column, Object value) {
			int scale;
			try {
				// Null becomes an empty string so that it fails like other bad input, and spaces
				// are trimmed, so " 1000 " gives 1000. Input such as "1 000", "1e3" or
				// "3000000000" (beyond int) throws and ends as 0.
				scale = Integer.parseInt(value == null ? "" : value.toString().trim()); //$NON-NLS-1$
			} catch (NumberFormatException ex) {
				scale = 0;
			}
			// Failed parses were set to 0 above, so this one test refuses them together with zero
			// and negative numbers such as "-5".
			if (scale <= 0)
				throw new IllegalArgumentException(String.format(Messages.getString("ScaleFactOptionsAction.badValue"), value)); //$NON-NLS-1$
			if (e.concept)
				helper.setConceptNameValue(e.qname, scale);
			else
				helper.setDataTypeValue(e.qname, scale);
		}

		@Override
		protected void addValue(QName q, boolean concept) {
			// With a default scale of 1, a new concept row starts at 1 and a new data type row at
			// 1000.
			int def = helper.getScale(ScaleFactHelper.defaultValueKey);
			// A data type value equal to the default is not kept, so a new row starts at a
			// thousand times the default until the user changes it.
			if (concept)
				helper.setConceptNameValue(q, def);
			else
				helper.setDataTypeValue(q, def * 1000);
		}

		@Override
		protected void deleteValue(QName q) {
			helper.deleteValue(q);
		}

		@Override
		protected void resetValues() {
			helper.reset();
			// Unlike the edits above, a reset is written to the application properties at once.
			helper.saveToApplicationProperties();
		}
	}
}

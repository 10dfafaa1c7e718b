/*
 * Asks for the key of a new open-table row. setTable creates one labelled input per key dimension:
 * a combo of the allowed members for explicit dimensions, a text field otherwise. It keeps those
 * dimensions and inputs in two parallel lists. onOk walks the lists pairwise and requires a value
 * for every key. It turns typed text into an XML fragment through typedValue and adds the finished
 * key to the table. setTable must run before the dialog is shown, since it creates the rows and
 * sizes the dialog.
 */
package com.rs.xbrl.common.gui;

import com.elbeno.xbrl.dts.Dimension.DimensionType;
import com.elbeno.xbrl.dts.DimensionalInstanceExplorer;
import com.elbeno.xbrl.dts.LabelsProvider;
import com.elbeno.xbrl.dts.LabelsProviderInstance;
import com.elbeno.xbrl.dts.OpenTableRowKeyMember;
import com.elbeno.xbrl.gui.basic.ExceptionDialog;
import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.XMLFragment;
import com.elbeno.xbrl.om.taxonomy.XMLElementDefinition;
import com.elbeno.xbrl.om.xdt.XDTDimension;
import com.elbeno.xbrl.om.xdt.XDTProcessor;

import java.awt.Component;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.xml.namespace.QName;

/**
 * Asks for the key of a new row of an open table: a member for each explicit key dimension and a
 * value for each typed key dimension. On OK the row is added to the open table.
 */
public class DlgFormNewRowKey extends JDialog {

	private static final long serialVersionUID = 1L;

	private int status = JOptionPane.CANCEL_OPTION;
	private final JPanel fields = new JPanel(new GridBagLayout());
	/**
	 * Parallel to inputs: the input at index i belongs to the key at index i, which onOk relies
	 * on.
	 */
	private final List<DimensionAndValueListWithKey> keys = new ArrayList<>();
	private final List<JComponent> inputs = new ArrayList<>();
	private transient FormViewPanel.OpenTableInstanceExplorer table = null;
	/**
	 * Source of the XDT processor that typedValue uses to find a typed dimension's element; may be
	 * null.
	 */
	private transient DimensionalInstanceExplorer explorer = null;
	private final transient HasUnitConverter owner;
	/**
	 * Supplies the DTS used for labels and for building typed fragments.
	 */
	private final transient FormViewPanel form;

	public DlgFormNewRowKey(Frame frame, HasUnitConverter owner, FormViewPanel form, TablePanel tablePanel) {
		super(frame, Messages.getString("DlgFormNewRowKey.title"), true);
		this.owner = owner;
		this.form = form;
		setDefaultCloseOperation(HIDE_ON_CLOSE);
		fields.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		getRootPane().setDefaultButton(DialogButtons.add(this, fields, e -> onOk(), e -> {
			status = JOptionPane.CANCEL_OPTION;
			setVisible(false);
		}));
		// The dialog is not packed here; setTable packs it once the rows exist.
		setLocation(ExceptionDialog.relativePosition(frame));
	}

	/** The application the form belongs to. */
	public HasUnitConverter getOwnerApplication() {
		return owner;
	}

	private static String label(DTSContainer dts, QName q) {
		if (q == null)
			return "";
		XMLElementDefinition c = dts == null ? null : dts.getConcept(q);
		LabelsProvider lp = LabelsProviderInstance.getLabelsProvider();
		String l = c == null || lp == null ? null : lp.getLabel(c);
		// Falls back to the local part when there is no concept or no label.
		return l == null || l.isEmpty() ? q.getLocalPart() : l;
	}

	/** The open table to add a row to; one input for each of its key dimensions. */
	public void setTable(FormViewPanel.OpenTableInstanceExplorer table, DimensionalInstanceExplorer explorer) {
		this.table = table;
		this.explorer = explorer;
		final DTSContainer dts = form.getDTSContainer();
		fields.removeAll();
		keys.clear();
		inputs.clear();
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);
		c.anchor = GridBagConstraints.WEST;
		c.gridy = 0;
		// Entries that are not keys get neither a row nor a place in keys, which keeps the two
		// lists aligned.
		for (DimensionAndValueListWithKey k : table.getKeys()) {
			if (!k.isKey())
				continue;
			keys.add(k);
			c.gridx = 0;
			c.fill = GridBagConstraints.NONE;
			c.weightx = 0;
			fields.add(new JLabel(label(dts, k.getDimension())), c);
			JComponent input;
			// Any dimension type other than EXPLICIT gets a free text field.
			if (k.getdType() == DimensionType.EXPLICIT) {
				JComboBox<QName> cmb = new JComboBox<>();
				for (QName q : k.getValues())
					cmb.addItem(q);
				cmb.setRenderer(new DefaultListCellRenderer() {
					private static final long serialVersionUID = 1L;

					@Override
					public Component getListCellRendererComponent(JList<?> list, Object value, int index,
							boolean isSelected, boolean cellHasFocus) {
						// The combo holds only QNames; a null value, when nothing is selected, is
						// shown as "" by label.
						return super.getListCellRendererComponent(list, label(dts, (QName) value), index, isSelected,
								cellHasFocus);
					}
				});
				input = cmb;
			} else {
				input = new JTextField(20);
			}
			inputs.add(input);
			c.gridx = 1;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.weightx = 1;
			fields.add(input, c);
			c.gridy++;
		}
		pack();
	}

	/** The value of a typed key: an element of the typed domain of the dimension holding the text. */
	private XMLFragment typedValue(QName dimension, String text) {
		DTSContainer dts = form.getDTSContainer();
		// Starts with the dimension's own name and switches to the typed-domain element only when
		// the processor knows the dimension and it has one.
		QName element = dimension;
		XDTProcessor xdt = explorer == null ? null : explorer.getXDTProc();
		if (xdt != null) {
			XDTDimension d = xdt.getDimension(dimension);
			if (d != null && d.getTypedElement() != null)
				element = d.getTypedElement().getQName();
		}
		XMLFragment f = new XMLFragment(dts, element);
		f.setValue(text);
		return f;
	}

	private void onOk() {
		Map<QName, Object> values = new LinkedHashMap<>();
		for (int i = 0; i < keys.size(); i++) {
			DimensionAndValueListWithKey k = keys.get(i);
			JComponent input = inputs.get(i);
			if (input instanceof JComboBox) {
				Object v = ((JComboBox<?>) input).getSelectedItem();
				// Null when the explicit dimension offered no members; a warning is shown, the
				// dialog stays open and no row is added.
				if (v == null) {
					JOptionPane.showMessageDialog(this, Messages.getString("DlgFormNewRowKey.missing"), getTitle(),
							JOptionPane.WARNING_MESSAGE);
					return;
				}
				// Explicit keys map to a member QName and typed keys to an XMLFragment, so the map
				// holds both kinds of value.
				values.put(k.getDimension(), v);
			} else {
				String text = ((JTextField) input).getText().trim();
				if (text.isEmpty()) {
					JOptionPane.showMessageDialog(this, Messages.getString("DlgFormNewRowKey.missing"), getTitle(),
							JOptionPane.WARNING_MESSAGE);
					return;
				}
				values.put(k.getDimension(), typedValue(k.getDimension(), text));
			}
		}
		// The LinkedHashMap keeps the key dimensions in the order of the table's keys.
		table.addRow(new OpenTableRowKeyMember(values));
		status = JOptionPane.OK_OPTION;
		setVisible(false);
	}

	@Override
	public void setVisible(boolean b) {
		if (b)
			status = JOptionPane.CANCEL_OPTION;
		super.setVisible(b);
	}

	/** 0 (OK) when a row was added. */
	public int getStatus() {
		return status;
	}
}

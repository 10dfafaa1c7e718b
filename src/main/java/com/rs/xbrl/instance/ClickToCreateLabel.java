/*
 * Fills an empty fact cell with two things: a grey italic hint, which has text only in editable
 * views, and a calculator for the concept. The calculator is hidden at construction, after clear
 * and after a null item; whether it shows for a concept is up to its own setItem. Call setEditable
 * before setItem, because setItem picks the tooltip form from the editable flag at the moment it
 * runs. clear hides the calculator and drops the tooltip but leaves the hint text as it is.
 */
package com.rs.xbrl.instance;

import com.elbeno.xbrl.dts.LabelsProvider;
import com.elbeno.xbrl.dts.LabelsProviderInstance;
import com.elbeno.xbrl.om.instance.XBRLContext;
import com.elbeno.xbrl.om.instance.XBRLFactsList;
import com.elbeno.xbrl.om.instance.XBRLUnit;
import com.elbeno.xbrl.om.taxonomy.XBRLItem;
import com.rs.xbrl.common.gui.HasInstanceDocumentPane;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * An empty cell where a fact can be created: in an editable view a grey hint says a click enters
 * a value; the calculator of the concept is shown when it takes part in summations.
 */
public class ClickToCreateLabel extends JPanel {

	private static final long serialVersionUID = -2975606521573302612L;

	private final JCalculator calculator;

	private final JLabel hint = new JLabel("", SwingConstants.CENTER); //$NON-NLS-1$

	private boolean editable = false;

	public ClickToCreateLabel(HasInstanceDocumentPane hidp) {
		super(new BorderLayout(0, 0));
		setOpaque(true);
		setBorder(NoBorder.wb);
		calculator = new JCalculator(hidp);
		calculator.setVisible(false);
		hint.setForeground(Color.GRAY);
		hint.setFont(hint.getFont().deriveFont(Font.ITALIC));
		add(calculator, BorderLayout.WEST);
		add(hint, BorderLayout.CENTER);
	}

	/** Whether the view lets the user create facts; only then is the hint shown. */
	public void setEditable(boolean editable) {
		this.editable = editable;
		hint.setText(editable ? Messages.getString("ClickToCreateLabel.hint") : ""); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public boolean isEditable() {
		return editable;
	}

	/**
	 * The concept of the cell, and the facts list, context and unit a new fact would take (any of
	 * them may be null).
	 */
	public void setItem(XBRLItem item, XBRLFactsList factsList, XBRLContext context, XBRLUnit unit) {
		// A null item hides the calculator and removes the tooltip, but does not clear the item
		// the calculator last held.
		if (item == null) {
			calculator.setVisible(false);
			setToolTipText(null);
			return;
		}
		calculator.setItem(item, factsList, context, unit);
		LabelsProvider lp = LabelsProviderInstance.getLabelsProvider();
		// The tooltip falls back to the concept name when no labels provider is installed or the
		// provider has no label, or an empty one, for the item.
		String label = lp == null ? null : lp.getLabel(item);
		if (label == null || label.isEmpty())
			label = item.getName();
		// A read-only view shows the bare label; an editable one puts the label into the bundle's
		// format text.
		setToolTipText(editable ? String.format(Messages.getString("ClickToCreateLabel.tooltip"), label) : label); //$NON-NLS-1$
	}

	@Override
	public void setBackground(Color bg) {
		super.setBackground(bg);
		// The superclass constructor may call this before the calculator field is assigned, so it
		// can still be null here.
		if (calculator != null)
			calculator.setBackground(bg);
	}

	public void clear() {
		calculator.clear();
		calculator.setVisible(false);
		setToolTipText(null);
	}
}

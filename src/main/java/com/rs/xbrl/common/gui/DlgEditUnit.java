/*
 * Shows a unit's numerator and denominator measures as space-separated prefixed names, and on OK
 * parses both fields back into QNames, replacing the unit's measure lists and marking its instance
 * modified. Prefixes are resolved first through the unit's own namespace context, then by the
 * fixed iso4217 and xbrli fallbacks. setUnit must be called before showing, because parse resolves
 * through the unit; without a unit, OK acts like cancel.
 */
package com.rs.xbrl.common.gui;

import com.elbeno.xbrl.gui.basic.ExceptionDialog;
import com.elbeno.xbrl.om.instance.XBRLInstance;
import com.elbeno.xbrl.om.instance.XBRLUnit;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.xml.namespace.QName;

/**
 * Edits the measures of a unit of a report: the measures (the numerator of a divide) and the
 * denominator measures, as prefixed names separated by spaces (iso4217:EUR, xbrli:pure...). On OK
 * the unit is changed in place.
 */
public class DlgEditUnit extends JDialog {

	private static final long serialVersionUID = 1L;

	/**
	 * Namespace used for the xbrli prefix both when writing measures out and when reading them
	 * back.
	 */
	private static final String XBRLI = "http://www.xbrl.org/2003/instance";

	private int status = JOptionPane.CANCEL_OPTION;
	private transient XBRLUnit unit = null;
	private final JLabel lblId = new JLabel();
	private final JTextField txtNumerator = new JTextField(30);
	private final JTextField txtDenominator = new JTextField(30);

	public DlgEditUnit(Frame owner) {
		super(owner, Messages.getString("DlgEditUnit.title"), true);
		setDefaultCloseOperation(HIDE_ON_CLOSE);
		JPanel center = new JPanel(new GridBagLayout());
		center.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);
		c.anchor = GridBagConstraints.WEST;
		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = 2;
		center.add(lblId, c);
		c.gridwidth = 1;
		c.gridy = 1;
		center.add(new JLabel(Messages.getString("DlgEditUnit.measures")), c);
		c.gridx = 1;
		center.add(txtNumerator, c);
		c.gridx = 0;
		c.gridy = 2;
		center.add(new JLabel(Messages.getString("DlgEditUnit.denominator")), c);
		c.gridx = 1;
		center.add(txtDenominator, c);
		getRootPane().setDefaultButton(DialogButtons.add(this, center, e -> onOk(), e -> {
			status = JOptionPane.CANCEL_OPTION;
			setVisible(false);
		}));
		pack();
		setLocation(ExceptionDialog.relativePosition(owner));
	}

	/**
	 * Joins the measures with single spaces; a QName without a prefix gets iso4217 or xbrli from
	 * its namespace, otherwise only its local part, so {xbrli namespace}pure with no prefix
	 * becomes "xbrli:pure".
	 */
	private static String text(List<QName> measures) {
		StringBuilder sb = new StringBuilder();
		for (QName q : measures) {
			if (sb.length() > 0)
				sb.append(' ');
			String p = q.getPrefix();
			if (p == null || p.isEmpty())
				p = XBRLUnit.ISO4217.equals(q.getNamespaceURI()) ? "iso4217" : XBRLI.equals(q.getNamespaceURI()) ? "xbrli" : "";
			sb.append(p.isEmpty() ? q.getLocalPart() : p + ":" + q.getLocalPart());
		}
		return sb.toString();
	}

	/** The measures of the text, or null when one cannot be read. */
	private List<QName> parse(String text) {
		List<QName> ret = new ArrayList<>();
		// An empty field splits to one empty string, which is skipped, so it yields an empty list
		// rather than null.
		for (String s : text.trim().split("\\s+")) {
			if (s.isEmpty())
				continue;
			QName q = unit.resolveQName(s);
			if (q == null) {
				int i = s.indexOf(':');
				// Without a colon, i is -1, so the prefix is empty and the local part is the whole
				// token: "shares" becomes xbrli:shares, but "EUR" makes the whole parse return
				// null.
				String prefix = i < 0 ? "" : s.substring(0, i);
				String local = s.substring(i + 1);
				if ("iso4217".equals(prefix))
					q = new QName(XBRLUnit.ISO4217, local, prefix);
				else if ("xbrli".equals(prefix) || prefix.isEmpty() && ("pure".equals(local) || "shares".equals(local)))
					q = new QName(XBRLI, local, "xbrli");
				else
					return null;
			}
			ret.add(q);
		}
		return ret;
	}

	private void onOk() {
		if (unit == null) {
			status = JOptionPane.CANCEL_OPTION;
			setVisible(false);
			return;
		}
		List<QName> num = parse(txtNumerator.getText());
		List<QName> den = parse(txtDenominator.getText());
		// The numerator needs at least one measure, while an empty denominator is allowed; on
		// failure the dialog stays open.
		if (num == null || den == null || num.isEmpty()) {
			JOptionPane.showMessageDialog(this, Messages.getString("DlgEditUnit.invalid"), getTitle(), JOptionPane.WARNING_MESSAGE);
			return;
		}
		// Both fields are parsed before anything is changed, so invalid text leaves the unit
		// untouched; the lists returned by the getters are then changed in place.
		unit.getNumerator().clear();
		unit.getNumerator().addAll(num);
		unit.getDenominator().clear();
		unit.getDenominator().addAll(den);
		XBRLInstance instance = unit.getParentDocument();
		if (instance != null)
			instance.setModified(true);
		status = JOptionPane.OK_OPTION;
		setVisible(false);
	}

	/** The unit to edit. */
	public void setUnit(XBRLUnit unit) {
		this.unit = unit;
		lblId.setText(unit == null ? "" : String.format(Messages.getString("DlgEditUnit.unit"), unit.getId()));
		txtNumerator.setText(unit == null ? "" : text(unit.getNumerator()));
		txtDenominator.setText(unit == null ? "" : text(unit.getDenominator()));
	}

	@Override
	public void setVisible(boolean b) {
		if (b)
			status = JOptionPane.CANCEL_OPTION;
		super.setVisible(b);
	}

	/** 0 (OK) when the unit was changed. */
	public int getStatus() {
		return status;
	}
}

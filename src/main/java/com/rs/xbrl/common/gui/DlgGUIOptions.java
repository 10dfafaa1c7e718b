/*
 * Holds nine option check boxes, a cell-width spinner and two row-color buttons in one grid, with
 * getters and setters that read and write the widgets directly, so no other copy of the values
 * exists. The caller's setters must run before setVisible(true), and the getters are read after it
 * returns. The two colors are held in fields, set from the application colors on every show, and
 * changed only through the color choosers. The roles check box stays hidden until its setter is
 * called.
 */
package com.rs.xbrl.common.gui;

import com.elbeno.xbrl.gui.basic.ExceptionDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * The options of how reports and taxonomies are shown. The caller fills the dialog with the
 * current values, shows it and reads the values back when {@link #getStatus()} is 0 (OK). The two
 * row colors start with the application colors of {@link ColorProviderImpl}.
 */
public class DlgGUIOptions extends JDialog {

	private static final long serialVersionUID = 1L;

	/**
	 * OK only after the OK button; reset to cancel on each show.
	 */
	private int status = JOptionPane.CANCEL_OPTION;

	private final JCheckBox chkNegated = new JCheckBox(Messages.getString("DlgGUIOptions.negated"));
	private final JCheckBox chkGenericLabels = new JCheckBox(Messages.getString("DlgGUIOptions.genericLabels"));
	private final JCheckBox chkColorized = new JCheckBox(Messages.getString("DlgGUIOptions.colorized"));
	private final JCheckBox chkSyncRoles = new JCheckBox(Messages.getString("DlgGUIOptions.syncRoles"));
	private final JCheckBox chkTimeZone = new JCheckBox(Messages.getString("DlgGUIOptions.timeZone"));
	private final JCheckBox chkAllDimensions = new JCheckBox(Messages.getString("DlgGUIOptions.allDimensions"));
	private final JCheckBox chkDefaultValues = new JCheckBox(Messages.getString("DlgGUIOptions.defaultValues"));
	private final JCheckBox chkNamespaces = new JCheckBox(Messages.getString("DlgGUIOptions.namespaces"));
	private final JCheckBox chkToolTips = new JCheckBox(Messages.getString("DlgGUIOptions.toolTips"));
	/**
	 * Starts at 100 and is limited to 20 through 1000 in steps of 5.
	 */
	private final JSpinner spnCellWidth = new JSpinner(new SpinnerNumberModel(100, 20, 1000, 5));
	private final JButton btnColor1 = new JButton(Messages.getString("DlgGUIOptions.color1"));
	private final JButton btnColor2 = new JButton(Messages.getString("DlgGUIOptions.color2"));
	/**
	 * Null until the first show; the getters fall back to the application colors meanwhile.
	 */
	private Color color1 = null;
	private Color color2 = null;

	public DlgGUIOptions(JFrame owner) {
		super(owner, Messages.getString("DlgGUIOptions.title"), true);
		setDefaultCloseOperation(HIDE_ON_CLOSE);
		JPanel options = new JPanel(new GridBagLayout());
		options.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridwidth = 2;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(2, 2, 2, 2);
		c.gridy = 0;
		// One row per box in this order, spanning both columns; the loop leaves gridy at 9 for the
		// width row, and the color buttons follow on row 10.
		for (JCheckBox chk : new JCheckBox[] { chkNegated, chkGenericLabels, chkColorized, chkSyncRoles, chkTimeZone,
				chkAllDimensions, chkDefaultValues, chkNamespaces, chkToolTips }) {
			options.add(chk, c);
			c.gridy++;
		}
		c.gridwidth = 1;
		options.add(new JLabel(Messages.getString("DlgGUIOptions.cellWidth")), c);
		c.gridx = 1;
		options.add(spnCellWidth, c);
		c.gridy++;
		c.gridx = 0;
		options.add(btnColor1, c);
		c.gridx = 1;
		options.add(btnColor2, c);
		btnColor1.addActionListener(e -> {
			// The chooser starts from the current color and returns null on cancel, which leaves
			// the color unchanged.
			Color chosen = JColorChooser.showDialog(this, btnColor1.getText(), getColor1());
			if (chosen != null)
				setColor1(chosen);
		});
		btnColor2.addActionListener(e -> {
			Color chosen = JColorChooser.showDialog(this, btnColor2.getText(), getColor2());
			if (chosen != null)
				setColor2(chosen);
		});
		// only the editor of taxonomies offers these two
		chkSyncRoles.setVisible(false);

		getContentPane().setLayout(new BorderLayout());
		// OK does no checking; it records the status and hides, and the caller reads the widgets.
		getRootPane().setDefaultButton(DialogButtons.add(this, options, e -> {
			status = JOptionPane.OK_OPTION;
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
			status = JOptionPane.CANCEL_OPTION;
			// Reloaded from the application on each show, so a color picked before a cancel does
			// not carry over to the next opening.
			setColor1(ColorProviderImpl.getAppColor("COLOR1"));
			setColor2(ColorProviderImpl.getAppColor("COLOR2"));
		}
		super.setVisible(b);
	}

	/** 0 (OK) when the user accepted the values. */
	public int getStatus() {
		return status;
	}

	private void setColor1(Color c) {
		// A null color is shown and kept as white.
		color1 = c == null ? Color.WHITE : c;
		btnColor1.setBackground(color1);
	}

	private void setColor2(Color c) {
		color2 = c == null ? Color.WHITE : c;
		btnColor2.setBackground(color2);
	}

	/** The background of odd rows. */
	public Color getColor1() {
		return color1 == null ? ColorProviderImpl.getAppColor("COLOR1") : color1;
	}

	/** The background of even rows. */
	public Color getColor2() {
		return color2 == null ? ColorProviderImpl.getAppColor("COLOR2") : color2;
	}

	public boolean getNegatedValuesSelected() {
		return chkNegated.isSelected();
	}

	public void setNegatedValuesSelected(boolean b) {
		chkNegated.setSelected(b);
	}

	public boolean getUseGenericLabelsForRoles() {
		return chkGenericLabels.isSelected();
	}

	public void setUseGenericLabelsForRoles(boolean b) {
		chkGenericLabels.setSelected(b);
	}

	public boolean getUseColorizedTaxonomies() {
		return chkColorized.isSelected();
	}

	public void setUseColorizedTaxonomies(boolean b) {
		chkColorized.setSelected(b);
	}

	public boolean getSyncPresentationAndCalculationRoles() {
		return chkSyncRoles.isSelected();
	}

	/** Sets the option and shows it (only the editor of taxonomies calls this). */
	public void setSyncPresentationAndCalculationRoles(boolean b) {
		// The box is made visible and the dialog packed again so that it grows to fit the extra
		// row.
		chkSyncRoles.setVisible(true);
		chkSyncRoles.setSelected(b);
		pack();
	}

	public boolean getDatesHaveTimeZoneOffset() {
		return chkTimeZone.isSelected();
	}

	public void setDatesHaveTimeZoneOffset(boolean b) {
		chkTimeZone.setSelected(b);
	}

	public int getDefaultCellWidth() {
		// The spinner holds a Number; it is narrowed to int.
		return ((Number) spnCellWidth.getValue()).intValue();
	}

	public void setDefaultCellWidth(int width) {
		SpinnerNumberModel m = (SpinnerNumberModel) spnCellWidth.getModel();
		int min = ((Number) m.getMinimum()).intValue();
		int max = ((Number) m.getMaximum()).intValue();
		// Clamped into the model's range before being set, so 5 becomes 20 and 2000 becomes 1000.
		spnCellWidth.setValue(Math.max(min, Math.min(max, width)));
	}

	public boolean getShowAllDimensions() {
		return chkAllDimensions.isSelected();
	}

	public void setShowAllDimensions(boolean b) {
		chkAllDimensions.setSelected(b);
	}

	public boolean getShowDefaultValues() {
		return chkDefaultValues.isSelected();
	}

	public void setShowDefaultValues(boolean b) {
		chkDefaultValues.setSelected(b);
	}

	public boolean getShowNamespaceDeclarations() {
		return chkNamespaces.isSelected();
	}

	public void setShowNamespaceDeclarations(boolean b) {
		chkNamespaces.setSelected(b);
	}

	public boolean getShowToolTips() {
		return chkToolTips.isSelected();
	}

	public void setShowToolTips(boolean b) {
		chkToolTips.setSelected(b);
	}
}

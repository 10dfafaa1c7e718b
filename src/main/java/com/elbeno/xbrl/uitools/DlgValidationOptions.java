/*
 * A modal Swing dialog for editing the validation settings carried by a ValidationOptionsData:
 * catalog use, duplicate-fact and zero-precision warnings, parallel formula execution, forcing the
 * 2006 reference schema, the file-name mismatch policy and the XDT version. Each control is built
 * lazily by its getter, and getJContentPane pulls in the tabbed pane, its four panels and their
 * controls. The caller runs setOptions, shows the dialog, reads getStatus and, on OK, calls
 * getOptions. The checkbox states are copied out in getOptions, while the parallel,
 * reference-schema and mismatch controls write into the shared props object as soon as they
 * change. For that reason setOptions must assign props before the user touches those controls.
 */
package com.elbeno.xbrl.uitools;

import com.elbeno.xbrl.gui.basic.ExceptionDialog;
import com.rs.xbrl.common.gui.parameterResolvers.ConfigurationFileHandler;
import com.rs.xbrl.common.gui.parameterResolvers.DlgFormulaParametersChain;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Properties;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;

import org.apache.logging.log4j.Level;

/**
 * Dialog class; its constructor builds the whole component tree, so setOptions and getOptions can
 * be called right after construction.
 */
@Deprecated
public class DlgValidationOptions extends JDialog {
	private static final long serialVersionUID = 3542808817966851472L;
	public static final int OK = 0;
	public static final int CANCEL = -1;
	/**
	 * Starts as CANCEL, and only the OK button changes it, so closing the window from its frame
	 * also reads as a cancel.
	 */
	private int status = CANCEL;

	private JPanel jContentPane = null;
	/**
	 * Passed through unchanged: setOptions stores it and getOptions hands it back, and no control
	 * edits it.
	 */
	private Level  logLevel = null;
	private JCheckBox chkUseCatalogs = null;
	private JCheckBox chkDuplesAreWarnings = null;
	private JCheckBox chkWarnZeroComp = null;
	private JPanel btnPanel = null;
	private JButton btnOk = null;
	private JButton btnCancel = null;
	private JRadioButton radioXDT_7_SEP_2009 = null;
	private JRadioButton radioXDT_18_SEP_2006 = null;
	private JRadioButton radioXDT_25_JAN_2012 = null;
	private  ButtonGroup xdtBtnGrp = null;
	/**
	 * Property set shared with the item and action listeners, which write their keys into it
	 * directly; setOptions assigns it.
	 */
	private Properties props = null;
	private JButton btnFormulaParameters = null;
	/**
	 * Handed to the formula parameters sub-dialog each time that dialog is opened; it is set only
	 * through setFPConfhandler.
	 */
	private ConfigurationFileHandler confHandler = null;
	private JTabbedPane jTabbedPane = null;
	private JPanel jPanelGeneral = null;
	private JPanel jPanelDimensions = null;
	private JPanel jPanelFormula = null;
	private JPanel jPanelXBRL21 = null;
	private JLabel jLabel = null;
	private JCheckBox chkEnableParallel = null;
	private JCheckBox chkForceReferences2006Schema = null;
	private JPanel jPanel = null;
	private JLabel jLabel1 = null;
	private JComboBox<String> cmbFileNameMismatch = null;

	/**
	 * This is the default constructor
	 */
	public DlgValidationOptions(Frame owner) {
		// Modal, so a setVisible(true) call on this dialog blocks until OK or Cancel disposes it.
		super(owner, true);
		initialize();
		// Placed after initialize so the position is applied to a dialog whose size and content
		// are already set.
		this.setLocation(ExceptionDialog.relativePosition(owner));
	}

	/**
	 * This method initializes this
	 */
	private void initialize() {
		// Fixed starting size; the layout below stretches the tabs to fill whatever space remains.
		this.setSize(335, 167);
		this.setTitle(Messages.getString("DlgValidationOptions.this.title"));
		this.setContentPane(getJContentPane());
	}

	/**
	 * This method initializes jContentPane
	 *
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane() {
		if (jContentPane == null) {
			GridBagConstraints gridBagConstraints12 = new GridBagConstraints();
			// The tabbed pane fills both directions with full weight and spans three columns, so
			// it takes up all extra space when the dialog grows.
			gridBagConstraints12.fill = GridBagConstraints.BOTH;
			gridBagConstraints12.weighty = 1.0;
			gridBagConstraints12.gridwidth = 3;
			gridBagConstraints12.weightx = 1.0;
			GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
			gridBagConstraints4.gridx = -1;
			gridBagConstraints4.gridy = -1;
			GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
			gridBagConstraints3.gridx = 1;
			gridBagConstraints3.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints3.weightx = 1.0D;
			gridBagConstraints3.insets = new Insets(0, 5, 0, 5);
			// The button panel sits on a later row (10) than the tabs, so it always lies below
			// them and stretches horizontally with 5-pixel side insets.
			gridBagConstraints3.gridy = 10;
			GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			gridBagConstraints2.gridx = 1;
			gridBagConstraints2.anchor = GridBagConstraints.WEST;
			gridBagConstraints2.insets = new Insets(0, 5, 0, 5);
			gridBagConstraints2.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints2.gridy = 1;
			GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
			gridBagConstraints11.fill = GridBagConstraints.VERTICAL;
			gridBagConstraints11.gridx = -1;
			gridBagConstraints11.gridy = -1;
			gridBagConstraints11.weightx = 0.0;
			gridBagConstraints11.insets = new Insets(0, 0, 0, 0);
			jContentPane = new JPanel();
			jContentPane.setLayout(new GridBagLayout());
			jContentPane.add(getJTabbedPane(), gridBagConstraints12);
			jContentPane.add(getBtnPanel(), gridBagConstraints3);
		}
		return jContentPane;
	}


	/**
	 * Returns the level stored by setOptions, or null if setOptions was never called.
	 */
	private Level getLogLevel() { return logLevel; }

	/**
	 * This method initializes chkUseCatalogs
	 *
	 * @return javax.swing.JCheckBox
	 */
	private JCheckBox getChkUseCatalogs() {
		if (chkUseCatalogs == null) {
			chkUseCatalogs = new JCheckBox();
			// Catalogs are on by default until setOptions overrides the state.
			chkUseCatalogs.setSelected(true);
			chkUseCatalogs.setText("Use catalogs");
			chkUseCatalogs.setToolTipText("<html><body><p>Catalogs are local copies of taxonomies in the taxonomy-cache folder and configured in the XBRLCatalog.xml file.</p><p>It may happen that some relative URI resolutions becomes in unexpected DTSDicoveryExceptions.</p><p>If this happens just turn off the usage of Catalogs.</p></body></html>");
		}
		return chkUseCatalogs;
	}


	/**
	 * This method initializes chkDuplesAreWarnings
	 *
	 * @return javax.swing.JCheckBox
	 */
	private JCheckBox getChkDuplesAreWarnings() {
		if (chkDuplesAreWarnings == null) {
			chkDuplesAreWarnings = new JCheckBox();
			// Off by default, so duplicate facts are not reported as warnings unless setOptions or
			// the user turns this on.
			chkDuplesAreWarnings.setSelected(false);
			chkDuplesAreWarnings.setText("Warn dupes");
			chkDuplesAreWarnings.setToolTipText("<html><body><p>If marked, the existence of duplicate facts that causes skip of validation rules will be considered as a warning</p></body></html>");
		}
		return chkDuplesAreWarnings;
	}

	/**
	 * This method initializes chkWarnZeroComp
	 *
	 * @return javax.swing.JCheckBox
	 */
	private JCheckBox getChkWarnZeroComp() {
		if (chkWarnZeroComp == null) {
			chkWarnZeroComp = new JCheckBox();
			chkWarnZeroComp.setText("Warn c. with Np(0)");
			chkWarnZeroComp.setToolTipText("<html><body><p>If set, the processor raises a warning message if there is an attempt to compare the result of a calculation with a number with precision 0.</p><p>According to the XBRL 2.1 specification the result of the comparison will be always true.</p><p>This warning message may detect the attempt to avoid a calculation check.</p></body></html>");
		}
		return chkWarnZeroComp;
	}

	/**
	 * This method initializes btnPanel
	 *
	 * @return javax.swing.JPanel
	 */
	private JPanel getBtnPanel() {
		if (btnPanel == null) {
			// Both constraints are defaults with relative placement, so the components fall into
			// one row in the order they are added.
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			btnPanel = new JPanel();
			btnPanel.setLayout(new GridBagLayout());
			// Cancel is added first, so it appears to the left of OK.
			btnPanel.add(getBtnCancel(), gridBagConstraints1);
			btnPanel.add(getBtnOk(), gridBagConstraints);
		}
		return btnPanel;
	}

	/**
	 * This method initializes btnOk
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getBtnOk() {
		if (btnOk == null) {
			btnOk = new JButton();
			btnOk.setText("OK");
			// Calls getBtnCancel (building it if needed) and copies its preferred size, so both
			// buttons get the same size.
			btnOk.setPreferredSize(getBtnCancel().getPreferredSize());
			btnOk.addActionListener(new java.awt.event.ActionListener() {
				@Override
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// Marks acceptance before disposing, so a caller blocked on the modal
					// setVisible sees OK once the dialog returns.
					status = OK;
					DlgValidationOptions.this.dispose();
				}
			});
		}
		return btnOk;
	}

	/**
	 * This method initializes btnCancel
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getBtnCancel() {
		if (btnCancel == null) {
			btnCancel = new JButton();
			btnCancel.setText("Cancel");
			btnCancel.addActionListener(new java.awt.event.ActionListener() {
				@Override
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// Sets CANCEL explicitly, even though it is already the default, so Cancel
					// wins even after an earlier OK.
					status = CANCEL;
					DlgValidationOptions.this.dispose();
				}
			});
		}
		return btnCancel;
	}

	/**
	 * This method initializes radioXDT_7_SEP_2009
	 *
	 * @return javax.swing.JRadioButton
	 */
	private JRadioButton getRadioXDT_7_SEP_2009() {
		if (radioXDT_7_SEP_2009 == null) {
			radioXDT_7_SEP_2009 = new JRadioButton();
			radioXDT_7_SEP_2009.setText("07-09-2009");
			radioXDT_7_SEP_2009.setToolTipText("This is the latest errata correction. This is the default option.");
			// Not the initial choice; the 25-01-2012 button starts selected, and setOptions picks
			// the real version.
			radioXDT_7_SEP_2009.setSelected(false);
			// All three XDT buttons share one ButtonGroup, so selecting one clears the other two.
			getButtonGroup().add(radioXDT_7_SEP_2009);
		}
		return radioXDT_7_SEP_2009;
	}


	/**
	 * This method initializes xdtBtnGrp
	 *
	 * @return javax.swing.ButtonGroup
	 */

	private ButtonGroup getButtonGroup() {
		// Created on first use by whichever radio getter runs first; every radio getter goes
		// through here so all three share the same group.
		if ( xdtBtnGrp == null) {
			xdtBtnGrp = new ButtonGroup();
		}
		return xdtBtnGrp;
	}

	/**
	 * This method initializes radioXDT_18_SEP_2006
	 *
	 * @return javax.swing.JRadioButton
	 */
	private JRadioButton getRadioXDT_18_SEP_2006() {
		if (radioXDT_18_SEP_2006 == null) {
			radioXDT_18_SEP_2006 = new JRadioButton();
			radioXDT_18_SEP_2006.setText("18-09-2006");
			radioXDT_18_SEP_2006.setToolTipText("This is the original specification without any errata correction.");
			getButtonGroup().add(radioXDT_18_SEP_2006);
		}
		return radioXDT_18_SEP_2006;
	}


	/**
	 * This method initializes radioXDT_25_JAN_2012
	 *
	 * @return javax.swing.JRadioButton
	 */
	private JRadioButton getRadioXDT_25_JAN_2012() {
		if (radioXDT_25_JAN_2012 == null) {
			radioXDT_25_JAN_2012 = new JRadioButton();
			radioXDT_25_JAN_2012.setText("25-01-2012");
			radioXDT_25_JAN_2012.setToolTipText("This is the original specification without any errata correction.");
			// Initial selection before setOptions runs; it stays selected if the stored version
			// matches none of the three known values.
			radioXDT_25_JAN_2012.setSelected(true);
			getButtonGroup().add(radioXDT_25_JAN_2012);
		}
		return radioXDT_25_JAN_2012;
	}


	/**
	 * Read this after the modal dialog returns; it is OK (0) only if the OK button was pressed,
	 * otherwise CANCEL (-1).
	 */
	public int getStatus() { return status; }

	public void setOptions(ValidationOptionsData validationOptionsData) {
		// Must run before the dialog is shown: it assigns props, which the change listeners write
		// into.
		logLevel = validationOptionsData.getLogLevel();
		props = validationOptionsData.getProperties();
		getChkUseCatalogs().setSelected(validationOptionsData.isUseCatalogs());
		getChkDuplesAreWarnings().setSelected( validationOptionsData.isWarnDupes());
		getChkWarnZeroComp().setSelected(validationOptionsData.isWarnZeroComp());
		// parseBoolean yields false for a missing key, so an absent property leaves the box
		// cleared; a state change here also fires the item listener, which writes the value back
		// into props.
		getChkEnableParallel().setSelected(Boolean.parseBoolean(props.getProperty("http://www.reportingstandard.com/ParallelProcessing")));
		getChkForceReferences2006Schema().setSelected(Boolean.parseBoolean(props.getProperty("http://www.reportingstandard.com/properties/always_add_ref_2006_02_27_schema_to_DTS")));
		String mismatch = props.getProperty("http://www.reportingstandard.com/properties/dts-discovery-on-different-file-names");
		// A null property skips the loop, so the default Warning stays selected. For a value such
		// as "error", the case-insensitive match selects index 2 and fires the combo listener,
		// which writes "error" back.
		for (int i = 0; mismatch != null && i < getCmbFileNameMismatch().getItemCount(); i++) {
			if (mismatch.equalsIgnoreCase(getCmbFileNameMismatch().getItemAt(i))) {
				getCmbFileNameMismatch().setSelectedIndex(i);
			}
		}
		// A missing key defaults to XDT_7_SEP_2009; an unknown value matches no branch and keeps
		// the current radio selection.
		String aux = props.getProperty("http://www.reportingstandard.com/properties/xdt-version", "XDT_7_SEP_2009");
		if ("XDT_7_SEP_2009".equals(aux)) {
			getRadioXDT_7_SEP_2009().setSelected(true);
		}
		else if ("XDT_18_SEP_2006".equals(aux)) {
			getRadioXDT_18_SEP_2006().setSelected(true);
		}
		else if ("XDT_25_JAN_2012".equals(aux)) {
			getRadioXDT_25_JAN_2012().setSelected(true);
		}
	}


	/**
	 * Builds a new data object from the controls and props; callers normally use it only after
	 * getStatus returns OK.
	 */
	public ValidationOptionsData getOptions() {
		ValidationOptionsData validationOptionsData = new ValidationOptionsData();
		// Log level comes back exactly as setOptions received it.
		validationOptionsData.setLogLevel(getLogLevel());
		validationOptionsData.setUseCatalogs(getChkUseCatalogs().isSelected());
		validationOptionsData.setWarnDupes(getChkDuplesAreWarnings().isSelected());
		validationOptionsData.setWarnZeroComp(getChkWarnZeroComp().isSelected());
		// Copies every property, including the keys written by the listeners, before the XDT
		// version is set on top of the copy.
		validationOptionsData.getProperties().putAll(props);
		// Checks 07-09-2009 first, then 25-01-2012, and falls back to XDT_18_SEP_2006 when neither
		// is selected.
		validationOptionsData.getProperties().setProperty( "http://www.reportingstandard.com/properties/xdt-version",
				getRadioXDT_7_SEP_2009().isSelected() ? "XDT_7_SEP_2009":
					getRadioXDT_25_JAN_2012().isSelected() ? "XDT_25_JAN_2012" : "XDT_18_SEP_2006");
		return validationOptionsData;
	}


	/**
	 * This method initializes btnFormulaParameters
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getBtnFormulaParameters() {
		if (btnFormulaParameters == null) {
			btnFormulaParameters = new JButton();
			btnFormulaParameters.setText("Configure Formula Parameters...");
			btnFormulaParameters.setToolTipText("The formula processor allows for using external parameters. This class configures the chain of formula parameter resolvers for the formula processor.");
			btnFormulaParameters.addActionListener(new java.awt.event.ActionListener() {
				@Override
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// Owned by this dialog and given the handler set through setFPConfhandler; a
					// new sub-dialog is built on each click.
					DlgFormulaParametersChain dlg = new DlgFormulaParametersChain(DlgValidationOptions.this);
					dlg.setConfHandler(confHandler);
					dlg.setVisible(true);
				}
			});
		}
		return btnFormulaParameters;
	}


	/**
	 * @param confHandler the confHandler to set
	 */
	public void setFPConfhandler(ConfigurationFileHandler confHandler) {
		this.confHandler = confHandler;
	}


	/**
	 * This method initializes jTabbedPane
	 *
	 * @return javax.swing.JTabbedPane
	 */
	private JTabbedPane getJTabbedPane() {
		if (jTabbedPane == null) {
			jTabbedPane = new JTabbedPane();
			// Tab order is General, XBRL 2.1, Dimensions, Formulas; the first tab added is the one
			// shown first.
			jTabbedPane.addTab("General", null, getJPanelGeneral(), "General parameters");
			jTabbedPane.addTab("XBRL 2.1", null, getJPanelXBRL21(), "XBRL 2.1 validation parameters");
			jTabbedPane.addTab("Dimensions", null, getJPanelDimensions(), "Dimensions Processor Parameters");
			jTabbedPane.addTab("Formulas", null, getJPanelFormula(), "Formulas Processor parameters");
		}
		return jTabbedPane;
	}


	/**
	 * This method initializes jPanelGeneral
	 *
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanelGeneral() {
		if (jPanelGeneral == null) {
			GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
			gridBagConstraints8.gridx = 1;
			gridBagConstraints8.anchor = GridBagConstraints.WEST;
			gridBagConstraints8.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints8.gridy = 2;
			GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
			gridBagConstraints7.gridx = 1;
			gridBagConstraints7.anchor = GridBagConstraints.WEST;
			gridBagConstraints7.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints7.gridy = 1;
			GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
			gridBagConstraints6.anchor = GridBagConstraints.WEST;
			gridBagConstraints6.insets = new Insets(0, 0, 0, 0);
			gridBagConstraints6.gridx = 1;
			// Relative row: the catalogs box goes into column 1 below anything already placed,
			// ahead of the rows fixed at 1 and 2.
			gridBagConstraints6.gridy = -1;
			gridBagConstraints6.fill = GridBagConstraints.HORIZONTAL;
			jPanelGeneral = new JPanel();
			jPanelGeneral.setLayout(new GridBagLayout());
			jPanelGeneral.add(getChkUseCatalogs(), gridBagConstraints6);
			jPanelGeneral.add(getChkForceReferences2006Schema(), gridBagConstraints7);
			// The nested panel holds the mismatch label and combo, placed on row 2 under the
			// reference-schema checkbox.
			jPanelGeneral.add(getJPanel(), gridBagConstraints8);
		}
		return jPanelGeneral;
	}


	/**
	 * This method initializes jPanelDimensions
	 *
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanelDimensions() {
		if (jPanelDimensions == null) {
			GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
			gridBagConstraints10.gridx = 0;
			gridBagConstraints10.gridy = 0;
			jLabel = new JLabel();
			// The label sits at column 0 row 0, above the radio buttons laid out on rows 1 and 2.
			jLabel.setText("Specification errata correction date:");
			GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
			gridBagConstraints9.gridx = 0;
			gridBagConstraints9.gridy = 2;
			GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
			gridBagConstraints6.gridx = -1;
			gridBagConstraints6.gridy = 1;
			GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
			gridBagConstraints5.gridx = -1;
			gridBagConstraints5.gridy = 1;
			jPanelDimensions = new JPanel();
			jPanelDimensions.setLayout(new GridBagLayout());
			// The two buttons with relative column on row 1 (07-09-2009, then 25-01-2012) sit side
			// by side; 18-09-2006 goes alone on row 2, column 0.
			jPanelDimensions.add(getRadioXDT_7_SEP_2009(), gridBagConstraints6);
			jPanelDimensions.add(getRadioXDT_18_SEP_2006(), gridBagConstraints9);
			jPanelDimensions.add(getRadioXDT_25_JAN_2012(), gridBagConstraints5);
			jPanelDimensions.add(jLabel, gridBagConstraints10);
		}
		return jPanelDimensions;
	}


	/**
	 * This method initializes jPanelFormula
	 *
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanelFormula() {
		if (jPanelFormula == null) {
			GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
			gridBagConstraints9.gridx = 0;
			gridBagConstraints9.gridy = 0;
			GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
			gridBagConstraints8.gridx = -1;
			gridBagConstraints8.gridy = 1;
			jPanelFormula = new JPanel();
			jPanelFormula.setLayout(new GridBagLayout());
			// The parameters button is placed on row 1 with a relative column, so it sits below
			// the parallel checkbox at row 0.
			jPanelFormula.add(getBtnFormulaParameters(), gridBagConstraints8);
			jPanelFormula.add(getChkEnableParallel(), gridBagConstraints9);
		}
		return jPanelFormula;
	}


	/**
	 * This method initializes jPanelXBRL21
	 *
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanelXBRL21() {
		if (jPanelXBRL21 == null) {
			GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
			gridBagConstraints11.anchor = GridBagConstraints.WEST;
			gridBagConstraints11.fill = GridBagConstraints.HORIZONTAL;
			GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
			gridBagConstraints10.gridx = 0;
			gridBagConstraints10.anchor = GridBagConstraints.WEST;
			gridBagConstraints10.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints10.gridy = 1;
			jPanelXBRL21 = new JPanel();
			jPanelXBRL21.setLayout(new GridBagLayout());
			// Uses default row and column, so the duplicates box lands at the first position,
			// above the zero-precision box fixed at row 1.
			jPanelXBRL21.add(getChkDuplesAreWarnings(), gridBagConstraints11);
			jPanelXBRL21.add(getChkWarnZeroComp(), gridBagConstraints10);
		}
		return jPanelXBRL21;
	}


	/**
	 * This method initializes chkEnableParallel
	 *
	 * @return javax.swing.JCheckBox
	 */
	private JCheckBox getChkEnableParallel() {
		if (chkEnableParallel == null) {
			chkEnableParallel = new JCheckBox();
			chkEnableParallel.setText("Enable Parallel execution (EXPERIMENTAL)");
			chkEnableParallel.setToolTipText("Activating this option may cause errors during XBRL Validation.");
			chkEnableParallel.addItemListener(new java.awt.event.ItemListener() {
				@Override
				public void itemStateChanged(java.awt.event.ItemEvent e) {
					// A state change of 1 is ItemEvent.SELECTED, so checking writes "true" and
					// unchecking writes "false"; the key matches the one setOptions reads.
					props.setProperty("http://www.reportingstandard.com/ParallelProcessing", e.getStateChange() == 1 ? "true" : "false");
				}
			});
		}
		return chkEnableParallel;
	}


	/**
	 * This method initializes chkForceReferences2006Schema
	 *
	 * @return javax.swing.JCheckBox
	 */
	private JCheckBox getChkForceReferences2006Schema() {
		if (chkForceReferences2006Schema == null) {
			chkForceReferences2006Schema = new JCheckBox();
			chkForceReferences2006Schema.setText("Force add URL of ref_2006_02_27.xsd");
			chkForceReferences2006Schema.setToolTipText("<html><body><p>Some taxonomies may not incorporate the URL of the reference schema <br/>http://www.xbrl.org/2006/ref-2006-02-27.xsd to the DTS but may use its namespace <br/>or elements in its namespace in reference linkbases. <br/>If this happens, the document will not be XML Schema valid. <br/>For this reason, this option will force the DTS Discovery to include <br/>that schema if the namespace is found.<br/><br/>WARNING if you have to enable this option, the <br/>taxonomy is not well defined.<br/>Contact the Taxonomy owners and Reporting Standard <br/>if this optionis required to execute XBRL 2.1 validation</p></body></html>");
			chkForceReferences2006Schema.addItemListener(new java.awt.event.ItemListener() {
				@Override
				public void itemStateChanged(java.awt.event.ItemEvent e) {
					// Same rule as the parallel checkbox: a selected state stores "true", anything
					// else "false", under the key setOptions reads for this box.
					props.setProperty("http://www.reportingstandard.com/properties/always_add_ref_2006_02_27_schema_to_DTS", e.getStateChange() == 1 ? "true" : "false");
				}
			});
		}
		return chkForceReferences2006Schema;
	}


	/**
	 * This method initializes jPanel
	 *
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanel() {
		if (jPanel == null) {
			GridBagConstraints gridBagConstraints15 = new GridBagConstraints();
			gridBagConstraints15.fill = GridBagConstraints.VERTICAL;
			// The combo sits in column 1 of the same row as the label and takes the extra
			// horizontal weight.
			gridBagConstraints15.gridy = 0;
			gridBagConstraints15.weightx = 1.0;
			gridBagConstraints15.gridx = 1;
			jLabel1 = new JLabel();
			jLabel1.setText("DTS Discovery and file name mismatch");
			jPanel = new JPanel();
			jPanel.setLayout(new GridBagLayout());
			jPanel.add(jLabel1, new GridBagConstraints());
			jPanel.add(getCmbFileNameMismatch(), gridBagConstraints15);
		}
		return jPanel;
	}


	/**
	 * This method initializes cmbFileNameMismatch
	 *
	 * @return javax.swing.JComboBox
	 */
	private JComboBox<String> getCmbFileNameMismatch() {
		if (cmbFileNameMismatch == null) {
			cmbFileNameMismatch = new JComboBox<String>();
			// Three visible rows, matching the three items, so the popup never needs to scroll.
			cmbFileNameMismatch.setMaximumRowCount(3);
			cmbFileNameMismatch.setToolTipText("<html><body><p>This problem may happen if a file name is TAXONOMY.XSD and it is referenced as taxonomy.xsd.<br/>Some operating systems will discover the target file some will not.<br/><br/>If this option is set to Error, then, an error will be raised if a file named taxonomy.xsd should be discovered using a name that is not exactly taxonomy.xsd</p></body></html>");
			cmbFileNameMismatch.addItem("Ignore");
			cmbFileNameMismatch.addItem("Warning");
			cmbFileNameMismatch.addItem("Error");
			// Warning is preselected before the listener is attached, so this initial choice
			// writes nothing into props.
			cmbFileNameMismatch.setSelectedIndex(1);
			cmbFileNameMismatch.addActionListener(new java.awt.event.ActionListener() {
				@Override
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// Stores the item in lower case, for example "Warning" becomes "warning";
					// setOptions compares ignoring case, so the stored value maps back to the same
					// item.
					props.setProperty("http://www.reportingstandard.com/properties/dts-discovery-on-different-file-names", ((String) getCmbFileNameMismatch().getSelectedItem()).toLowerCase());
				}
			});
		}
		return cmbFileNameMismatch;
	}

}

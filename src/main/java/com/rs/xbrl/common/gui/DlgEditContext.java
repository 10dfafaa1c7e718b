/*
 * A modal Swing dialog that edits an XBRL context or builds a new one: the entity identifier and
 * scheme, an instant, duration or forever period, a segment, a scenario, a swatch colour and the
 * context id. Widgets are built lazily by getters on first call, and the constructor's layout pass
 * builds nearly all of them while no context is set, so the first dates come from the year
 * spinner. setItem and setContext then load a fact's context into the widgets. The two OK buttons
 * call doUserClickOnOK, which either updates the loaded context in place or builds a new one. The
 * caller reads the outcome through getStatus and getContext once the modal dialog returns.
 */
package com.rs.xbrl.common.gui;

import com.elbeno.xbrl.dts.CompanyKey;
import com.elbeno.xbrl.dts.InstanceExplorer;
import com.elbeno.xbrl.dts.Scheme;
import com.elbeno.xbrl.gui.basic.ExceptionDialog;
import com.elbeno.xbrl.gui.interfaces.HasBoySupport;
import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.errors.XBRLDuplicateException;
import com.elbeno.xbrl.om.errors.XBRLInconsistentDTSException;
import com.elbeno.xbrl.om.errors.XBRLValidationException;
import com.elbeno.xbrl.om.instance.XBRLContext;
import com.elbeno.xbrl.om.instance.XBRLEntity;
import com.elbeno.xbrl.om.instance.XBRLFactItem;
import com.elbeno.xbrl.om.instance.XBRLInstance;
import com.elbeno.xbrl.om.instance.XBRLPeriod;
import com.elbeno.xbrl.om.instance.XBRLScenario;
import com.elbeno.xbrl.om.instance.XBRLSegment;
import com.elbeno.xbrl.om.taxonomy.XBRLItem;
import com.elbeno.xbrl.util.GeneralIterable;
import com.elbeno.xbrl.util.OEM;
import com.elbeno.xbrl.util.TimeUtils;
import com.michaelbaranov.microba.calendar.DatePicker;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.border.SoftBevelBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Listens to DlgEditDimensions so that segment or scenario edits made in the child dialog come
 * back into this dialog's cached segment and scenario fields.
 */
public class DlgEditContext extends JDialog implements ContainerChangeListener {

	private static final long serialVersionUID = 1L;

	private JPanel jContentPane = null;

	private DatePicker dStart = null;
	private JLabel jLabelCompName = null;
	private JTextField jTextFieldCompanyName = null;
	private JLabel jLabelScheme = null;
	private JTextField jTextFieldScheme = null;
	private DatePicker dEnd = null;
	private JPanel jPanelLine5 = null;
	private JButton btnOkOneFact = null;
	private JButton jButtonCancel = null;
	private JPanel jPanelLine2_5 = null;
	/**
	 * btnG makes the date-only and date-and-time radios exclusive. btnGPeriod does the same for
	 * the instant and duration radios.
	 */
	private ButtonGroup btnG = null, btnGPeriod = null;
	/**
	 * Supplies the DTS, the schemes, the colours, the beginning-of-year support and the parent
	 * frame used by the child dialogs and message boxes.
	 */
	private DimensionsPaneDataProvider dataProvider;

	/** yyyy-MMM-dd HH:mm */
	private final static String[] dtf = { "yyyy-MMM-dd", " HH:mm" };
	/**
	 * Values of status after the dialog closes: OK_ALL when "change all facts" was used, OK_ONE
	 * for "change this fact only", and CANCEL otherwise.
	 */
	public final static int OK_ALL = 0;
	public final static int OK_ONE = 1;
	public static final int CANCEL = -1;

	/**
	 * Starts as CANCEL, so closing the window any other way than through an OK button leaves the
	 * dialog reporting a cancel.
	 */
	private int status = CANCEL;
	private JRadioButton jRadioButtonShowDateOnly = null;
	private JRadioButton jRadioButtonShowDateAndTime = null;
	private JPanel jPanelLine3_5 = null;
	private JRadioButton jRadioButtonInstant = null;
	private JRadioButton jRadioButtonDuration = null;
	/**
	 * The context being edited. After a successful OK that does not update in place, this field
	 * holds the newly built context.
	 */
	private XBRLContext context = null;
	private JPanel jPanel1 = null;
	private JCheckBox jRadioButtonForever = null;
	private JButton btnScenario = null;
	private JButton btnSegment = null;
	private JButton btnScheme = null;
	private JPanel jPanel = null;
	/**
	 * The element definition of the fact being edited. When it is set without a specific fact, the
	 * "change all facts" button is disabled on show.
	 */
	private XBRLItem item = null;
	/**
	 * Working copies of the segment and scenario. They are reloaded lazily from the context and
	 * replaced by containerChanged, and doUserClickOnOK writes them back.
	 */
	private XBRLSegment segment = null;
	private XBRLScenario scenario = null;
	private JPanel jPanel3 = null;
	private JButton btnColor = null;
	private JLabel voidLabel;
	private JPanel jPanel5 = null;
	private JPanel jPanel2 = null;
	private JButton btnYear = null;
	private JLabel jLabel = null;
	private JButton btnS1 = null;
	private JLabel jLabel1 = null;
	private JButton btnS2 = null;
	private JButton btnQ1 = null;
	private JButton btnQ2 = null;
	private JButton btnQ3 = null;
	private JButton btnQ4 = null;
	private JLabel jLabel2 = null;
	private JLabel lblMonth = null;
	private JButton btnM1 = null;
	private JButton btnM2 = null;
	private JButton btnM3 = null;
	private JButton btnM4 = null;
	private JButton btnM5 = null;
	private JButton btnM6 = null;
	private JButton btnM7 = null;
	private JButton btnM8 = null;
	private JButton btnM9 = null;
	private JButton btnM10 = null;
	private JButton btnM11 = null;
	private JButton btnM12 = null;
	private JPanel jPanel6 = null;
	private JLabel jLabel3 = null;
	private JSpinner jSpinnerYears = null;
	private JLabel jLabel4 = null;
	private JLabel jLabel5 = null;
	private ButtonGroup tButtonGroup = null;
	private JRadioButton chkBeg = null;
	private JRadioButton chkEnd = null;
	private ButtonGroup tBegEndGroup = null;
	private HasBoySupport boySupport = null;
	private JLabel jLabel6 = null;
	private JTextField txtIdentifier = null;
	private Component horizontalGlue;
	private JButton btnOkAllFacts;
	private JLabel lblNumberOfFactsReported;

	/** if not null we are editing a specific fact */
	private XBRLFactItem editingFact = null;

	/**
	 * The id the context had when setContext loaded it. The identifier listener compares the typed
	 * text against it to decide whether a single-fact change is still allowed.
	 */
	private String initialContextId = null;
	private JCheckBox chkTimezone;

	/**
	 * Mirrors the AllowEditPeriodType bound property. The instant, duration and forever controls
	 * listen to it to hide or show themselves.
	 */
	private boolean bAllowEditPeriodType = true;

	/**
	 * Builds a modal dialog owned by a frame. The data provider and boySupport must be stored
	 * before initialize runs, because the lazy getters it triggers read both of them, for colours
	 * and for the month tooltips.
	 */
	public DlgEditContext(Frame owner, DimensionsPaneDataProvider provider, HasBoySupport boySupport) {
		super(owner, true);
		this.dataProvider = provider;
		this.boySupport = boySupport;
		initialize();
		setLocation(ExceptionDialog.relativePosition(owner));
	}

	/**
	 * Same as the frame constructor, but owned by another dialog and placed relative to it.
	 */
	public DlgEditContext(Dialog dialog, DimensionsPaneDataProvider provider, HasBoySupport boySupport) {
		super(dialog, true);
		this.dataProvider = provider;
		this.boySupport = boySupport;
		initialize();
		setLocation(ExceptionDialog.relativePosition(dialog));
	}

	/**
	 * Same as the other constructors, but owned by any window with application-wide modality.
	 */
	public DlgEditContext(Window window, DimensionsPaneDataProvider provider, HasBoySupport boySupport) {
		super(window, Dialog.ModalityType.APPLICATION_MODAL);
		this.dataProvider = provider;
		this.boySupport = boySupport;
		initialize();
		setLocation(ExceptionDialog.relativePosition(window));
	}

	/**
	 * Get the end date, or null if there is no context.
	 * 
	 * @return XBRL date format
	 */
	public String getEndDate() {
		// With no context there is no period to read, so the method returns null rather than a
		// default.
		if (context == null) {
			return null;
		}
		return context.getPeriod().getRawDate(XBRLPeriod.END);
	}

	/**
	 * Get the start date
	 * 
	 * @return XBRL date format
	 */
	public String getStartDate() {
		if (context == null) {
			return null;
		}
		XBRLPeriod period = context.getPeriod();
		// An instant period stores its single date under INSTANT, so that date is reported as the
		// start as well.
		if (period.isInstant()) {
			return period.getRawDate(XBRLPeriod.INSTANT);
		}
		return period.getRawDate(XBRLPeriod.START);
	}

	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize() {
		// setContentPane(getJPanel1()) builds the whole widget tree at this point, while context
		// is still null, so every lazily built picker and radio takes its no-context defaults.
		this.setSize(new Dimension(639, 265));
		this.setContentPane(getJPanel1());
		this.setTitle(Messages.getString("EditContext.this.title"));
		// Enables "change all facts" when a specific fact is being edited, or when no item is set.
		// The button stays disabled for an item with no fact. editingFact is cleared whenever the
		// dialog hides or closes, so setItem(XBRLFactItem) must be called again before each
		// showing.
		addComponentListener(new ComponentAdapter() {
			@Override
			public void componentShown(ComponentEvent e) {
				getBtnOkAllFacts()
						.setEnabled(editingFact != null || item == null);
			}

			@Override
			public void componentHidden(ComponentEvent e) {
				editingFact = null;
			}
		});
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosed(WindowEvent e) {
				editingFact = null;
			}
		});
	}

	/**
	 * This method initializes jContentPane
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane() {
		// Lays out company name (row 0, two columns wide), scheme (row 1), period type radios (row
		// 2) and the date/range block (row 3, taking the spare space) in column 0. The side panel
		// with colour, id, segment and scenario spans rows 1 to 3 in column 1.
		if (jContentPane == null) {
			GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
			gridBagConstraints11.gridx = 0;
			gridBagConstraints11.fill = GridBagConstraints.BOTH;
			gridBagConstraints11.weightx = 1.0;
			gridBagConstraints11.weighty = 1.0;
			gridBagConstraints11.insets = new Insets(0, 0, 0, 5);
			gridBagConstraints11.gridy = 3;
			GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
			gridBagConstraints10.insets = new Insets(0, 0, 5, 0);
			gridBagConstraints10.gridx = 0;
			gridBagConstraints10.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints10.gridy = 2;
			GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
			gridBagConstraints5.gridx = 0;
			gridBagConstraints5.gridwidth = 2;
			gridBagConstraints5.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints5.insets = new Insets(5, 0, 5, 0);
			gridBagConstraints5.weighty = 0.0D;
			gridBagConstraints5.gridy = 0;
			GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
			gridBagConstraints4.gridx = 0;
			gridBagConstraints4.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints4.insets = new Insets(0, 0, 5, 0);
			gridBagConstraints4.gridy = 1;
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.gridheight = 3;
			gridBagConstraints.gridy = 1;
			gridBagConstraints.weightx = 0.0D;
			gridBagConstraints.fill = GridBagConstraints.VERTICAL;
			gridBagConstraints.gridx = 1;
			// getJPanel5 adds this label field directly, without a getter, so the label must be
			// created before getJPanel5 is called below.
			jLabelCompName = new JLabel();
			jLabelCompName.setText(Messages.getString("EditContext.jLabelCompName.text"));
			jContentPane = new JPanel();
			jContentPane.setLayout(new GridBagLayout());
			jContentPane.add(getJPanel5(), gridBagConstraints5);
			jContentPane.add(getJPanel(), gridBagConstraints4);
			jContentPane.add(getJPanelLine3_5(), gridBagConstraints10);
			jContentPane.add(getJPanel2(), gridBagConstraints11);
			jContentPane.add(getJPanelLine2_5(), gridBagConstraints);
		}
		return jContentPane;
	}

	/**
	 * This method initializes dStart
	 * 
	 * @return DatePicker
	 */
	private DatePicker getDStart() {
		// Picks the initial start date. A forever context disables the picker and keeps the
		// current time as a placeholder. An instant uses its instant date and a duration uses its
		// start date. With no context the date is 1 January of the spinner's year at 00:00:00.000.
		if (dStart == null) {
			Date date = new Date();
			boolean enableStart = true;
			if (context != null) {
				XBRLPeriod period = context.getPeriod();
				if (period.isForever()) {
					enableStart = false;
				} else if (period.isInstant()) {
					date = context.getPeriod().getRawDateUtil(XBRLPeriod.INSTANT);
				} else {
					date = context.getPeriod().getRawDateUtil(XBRLPeriod.START);
				}
			} else {
				// Calendar months are zero-based, so month 0 with day 1 is 1 January. If the
				// spinner holds 2023, the picker starts at 2023-01-01 00:00.
				int year = (Integer) getJSpinnerYears().getValue();
				int month = 0;
				int day = 1;
				int hour = 0;
				int min = 0;
				int sec = 0;
				GregorianCalendar gc = TimeUtils.normalizeTimeZone(new GregorianCalendar());
				// Clears milliseconds, which set(year, month, ...) would otherwise leave at the
				// current clock value, so the date is exactly midnight.
				gc.set(Calendar.MILLISECOND, 0);
				gc.set(year, month, day, hour, min, sec);
				date = gc.getTime();
			}
			// The display format follows the date-only or date-and-time radio. Both the format and
			// the picker use the no-time-zone zone, so the shown text matches the stored fields
			// without a local offset shift.
			SimpleDateFormat frmt = new SimpleDateFormat(getNewDTF());
			frmt.setTimeZone(TimeUtils.getNoTimeZoneTimeZone());
			dStart = new DatePicker(date, frmt, Locale.getDefault(),
					TimeUtils.getNoTimeZoneTimeZone());
			dStart.setKeepTime(true);
			dStart.setShowNoneButton(false);
			dStart.setEnabled(enableStart);
		}
		return dStart;
	}

	/**
	 * @return the date picker format, with the time when it is shown
	 */
	private String getNewDTF() {
		// Builds the picker pattern from the two dtf parts, for example "yyyy-MMM-dd" alone or
		// "yyyy-MMM-dd HH:mm" when time is shown. Calling the radio getter here creates that radio
		// if it does not exist yet.
		StringBuilder frmtsb = new StringBuilder();

		frmtsb.append(dtf[0]);
		if (getJRadioButtonShowDateAndTime().isSelected()) {
			frmtsb.append(dtf[1]);
		}
		return frmtsb.toString();
	}

	/**
	 * This method initializes a jTextFieldCompanyName
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getJTextFieldCompanyName() {
		if (jTextFieldCompanyName == null) {
			jTextFieldCompanyName = new JTextField();
			jTextFieldCompanyName.setText(getCompanyName());
		}
		return jTextFieldCompanyName;
	}

	/**
	 * This method initializes jLabelScheme
	 * 
	 * @return javax.swing.JLabel
	 */
	private JLabel getJPanelLine2() {
		if (jLabelScheme == null) {
			jLabelScheme = new JLabel();
			jLabelScheme.setText(Messages.getString("EditContext.jLabelScheme.text"));
		}
		return jLabelScheme;
	}

	/**
	 * This method initializes a jTextFieldScheme
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getJTextFieldScheme() {
		if (jTextFieldScheme == null) {
			jTextFieldScheme = new JTextField();
			jTextFieldScheme.setText(getScheme());
			jTextFieldScheme.setEditable(false);
		}
		return jTextFieldScheme;
	}

	/**
	 * This method initializes dEnd
	 * 
	 * @return DatePicker
	 */
	private DatePicker getDEnd() {
		// Mirrors getDStart for the end picker. An instant or forever context disables it, and an
		// instant fills it from the period's START raw date. With no context it takes 1 January of
		// the spinner's year and moves it with two gcCloneAndAdd steps, first on the YEAR field
		// with true, then on DAY_OF_MONTH with false.
		if (dEnd == null) {
			Date date = new Date();
			boolean enableEnd = true;
			if (context != null) {
				XBRLPeriod period = context.getPeriod();
				if (period.isForever()) {
					enableEnd = false;
				} else if (period.isInstant()) {
					enableEnd = false;
					date = context.getPeriod().getRawDateUtil(XBRLPeriod.START);
				} else {
					date = context.getPeriod().getRawDateUtil(XBRLPeriod.END);
				}
			} else {
				int year = (Integer) getJSpinnerYears().getValue();
				int month = 0;
				int day = 1;
				int hour = 0;
				int min = 0;
				int sec = 0;
				GregorianCalendar gc = TimeUtils.normalizeTimeZone(new GregorianCalendar());
				gc.set(Calendar.MILLISECOND, 0);
				gc.set(year, month, day, hour, min, sec);
				date = InstanceExplorer.gcCloneAndAdd(
						InstanceExplorer.gcCloneAndAdd(gc, Calendar.YEAR, true),
						Calendar.DAY_OF_MONTH, false).getTime();
			}
			final SimpleDateFormat frmt = new SimpleDateFormat(getNewDTF());
			frmt.setTimeZone(TimeUtils.getNoTimeZoneTimeZone());
			dEnd = new DatePicker(date, frmt, Locale.getDefault(),
					TimeUtils.getNoTimeZoneTimeZone());
			dEnd.setKeepTime(true);
			dEnd.setShowNoneButton(false);
			dEnd.setEnabled(enableEnd);
		}
		return dEnd;
	}

	/**
	 * This method initializes jPanelLine5
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanelLine5() {
		// A horizontal glue with weight 1 in column 0 takes all spare width, pushing the fact
		// count label and the three buttons to the right edge in the order OK-all, OK-one, Cancel.
		if (jPanelLine5 == null) {
			jPanelLine5 = new JPanel();
			GridBagLayout gridBagLayout = new GridBagLayout();
			gridBagLayout.columnWeights = new double[] { 0.0d, 0.0d, 0.0d, 0.0d,
					0.0d };
			gridBagLayout.rowWeights = new double[] { 0.0d };
			jPanelLine5.setLayout(gridBagLayout);
			GridBagConstraints gridBagConstraints17 = new GridBagConstraints();
			gridBagConstraints17.weightx = 1.0D;
			gridBagConstraints17.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints17.anchor = GridBagConstraints.WEST;
			gridBagConstraints17.gridx = 0;
			gridBagConstraints17.gridy = 0;
			jPanelLine5.add(getHorizontalGlue(), gridBagConstraints17);
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints1.insets = new Insets(0, 0, 0, 5);
			gridBagConstraints1.gridx = 1;
			gridBagConstraints1.gridy = 0;
			jPanelLine5.add(getLblNumberOfFactsReported(), gridBagConstraints1);
			GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
			gridBagConstraints3.insets = new Insets(0, 0, 0, 5);
			gridBagConstraints3.gridx = 2;
			gridBagConstraints3.gridy = 0;
			jPanelLine5.add(getBtnOkAllFacts(), gridBagConstraints3);
			GridBagConstraints gridBagConstraints16 = new GridBagConstraints();
			gridBagConstraints16.anchor = GridBagConstraints.NORTHWEST;
			gridBagConstraints16.insets = new Insets(0, 0, 0, 5);
			gridBagConstraints16.gridx = 3;
			gridBagConstraints16.gridy = 0;
			jPanelLine5.add(getBtnOkOneFact(), gridBagConstraints16);
			GridBagConstraints gridBagConstraints15 = new GridBagConstraints();
			gridBagConstraints15.anchor = GridBagConstraints.NORTHWEST;
			gridBagConstraints15.gridx = 4;
			gridBagConstraints15.gridy = 0;
			jPanelLine5.add(getJButtonCancel(), gridBagConstraints15);
		}
		return jPanelLine5;
	}

	/**
	 * This method initializes btnOkOneFact
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getBtnOkOneFact() {
		if (btnOkOneFact == null) {
			btnOkOneFact = new JButton();
			btnOkOneFact.setToolTipText(Messages.getString("DlgEditContext.btnChangeOneFact.toolTipText"));
			btnOkOneFact.setText(Messages.getString("DlgEditContext.btnChangeOneFact.text"));
			// Passes false, so doUserClickOnOK always builds a separate context instead of
			// changing the shared one.
			btnOkOneFact.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					doUserClickOnOK(false);
				}
			});
		}
		return btnOkOneFact;
	}

	/**
	 * Builds a period from the widgets for a new context. For an instant with the "end" radio
	 * selected, the start picker date is used as is. With "beginning" selected, the date is first
	 * moved by gcCloneAndAdd on DAY_OF_MONTH with false. A duration is either forever or
	 * start-to-end from the two pickers. Both dated kinds carry the time zone and date-and-time
	 * flags.
	 */
	private XBRLPeriod getPeriodFromGUI() {
		XBRLPeriod period = null;
		if (getJRadioButtonInstant().isSelected()) {
			GregorianCalendar gc = TimeUtils.normalizeTimeZone(new GregorianCalendar());
			gc.setTime(getDStart().getDate());
			if (enteringEnd()) {
				period = new XBRLPeriod(dataProvider.getDTS(), gc, getChkTimezone().isSelected(), getJRadioButtonShowDateAndTime().isSelected());
			} else {
				GregorianCalendar gcEnd = InstanceExplorer.gcCloneAndAdd(gc, Calendar.DAY_OF_MONTH, false);
				period = new XBRLPeriod(dataProvider.getDTS(), gcEnd, getChkTimezone().isSelected(), getJRadioButtonShowDateAndTime().isSelected());
			}
		} else {
			if (getJCheckBoxForever().isSelected()) {
				period = new XBRLPeriod(dataProvider.getDTS(), true);
			} else {

				GregorianCalendar gc = TimeUtils.normalizeTimeZone(new GregorianCalendar());
				gc.setTime(getDStart().getDate());

				GregorianCalendar gcEnd = TimeUtils.normalizeTimeZone(new GregorianCalendar());
				gcEnd.setTime(getDEnd().getDate());

				period = new XBRLPeriod(dataProvider.getDTS(), gc, gcEnd, getChkTimezone().isSelected(), getJRadioButtonShowDateAndTime().isSelected());
			}
		}
		return period;
	}

	/**
	 * Formats a picker date for XBRLPeriod.setDate. The pattern is "yyyy-MM-dd", plus
	 * "'T'HH:mm:ss.S" when time is shown, plus the "XXX" offset when the time zone box is ticked.
	 * Date-only output looks like "2023-12-31". A single S prints the milliseconds without
	 * padding, so 0 ms gives ".0".
	 */
	private String iso8601(Date date) {

		StringBuilder frmt = new StringBuilder("yyyy-MM-dd");
		if (getJRadioButtonShowDateAndTime().isSelected()) {
			frmt.append("'T'HH:mm:ss.S");
		}
		if (getChkTimezone().isSelected()) {
			frmt.append("XXX");
		}

		// Locale.ROOT keeps digits and separators in plain ASCII whatever the user's locale is.
		SimpleDateFormat sdf = new SimpleDateFormat(frmt.toString(), Locale.ROOT);

		sdf.setTimeZone(TimeUtils.getNoTimeZoneTimeZone());

		return sdf.format(date);
	}

	/**
	 * This method initializes jButtonCancel
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getJButtonCancel() {
		if (jButtonCancel == null) {
			jButtonCancel = new JButton();
			jButtonCancel.setText(Messages.getString("EditContext.jButtonCancel.text"));
			// Sets CANCEL explicitly before disposing. Disposing fires windowClosed, which clears
			// editingFact.
			jButtonCancel.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					status = CANCEL;
					dispose();
				}
			});
		}
		return jButtonCancel;
	}

	/**
	 * This method initializes jPanelLine2_5
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanelLine2_5() {
		// Side panel layout: row 0 has the colour swatch and the colour button, row 1 the "Id:"
		// label and the identifier field, and rows 2 and 3 the segment and scenario buttons at
		// full width.
		if (jPanelLine2_5 == null) {

			GridBagConstraints gbc_txtIdentifier = new GridBagConstraints();
			gbc_txtIdentifier.fill = GridBagConstraints.HORIZONTAL;
			gbc_txtIdentifier.gridy = 1;
			gbc_txtIdentifier.weightx = 1;
			gbc_txtIdentifier.insets = new Insets(0, 3, 5, 3);
			gbc_txtIdentifier.gridx = 1;
			GridBagConstraints gbc_jLabel6 = new GridBagConstraints();
			gbc_jLabel6.insets = new Insets(0, 0, 5, 5);
			gbc_jLabel6.gridx = 0;
			gbc_jLabel6.gridy = 1;
			jLabel6 = new JLabel();
			jLabel6.setText("Id:");
			GridBagConstraints gridBagConstraints14 = new GridBagConstraints();
			gridBagConstraints14.insets = new Insets(0, 3, 0, 3);
			gridBagConstraints14.gridy = 3;
			gridBagConstraints14.gridwidth = 2;
			gridBagConstraints14.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints14.gridx = 0;
			GridBagConstraints gridBagConstraints13 = new GridBagConstraints();
			gridBagConstraints13.insets = new Insets(0, 3, 5, 3);
			gridBagConstraints13.gridy = 2;
			gridBagConstraints13.gridwidth = 2;
			gridBagConstraints13.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints13.gridx = 0;
			GridBagConstraints gridBagConstraints12 = new GridBagConstraints();
			gridBagConstraints12.fill = GridBagConstraints.BOTH;
			gridBagConstraints12.gridx = 0;
			gridBagConstraints12.gridy = 0;
			gridBagConstraints12.weightx = 1.0D;
			gridBagConstraints12.insets = new Insets(1, 3, 5, 5);
			GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			gridBagConstraints2.fill = GridBagConstraints.BOTH;
			gridBagConstraints2.gridx = 1;
			gridBagConstraints2.gridy = 0;
			gridBagConstraints2.weightx = 0D;
			gridBagConstraints2.insets = new Insets(0, 3, 5, 3);
			jPanelLine2_5 = new JPanel();
			jPanelLine2_5.setBorder(new SoftBevelBorder(SoftBevelBorder.RAISED));
			jPanelLine2_5.setLayout(new GridBagLayout());
			jPanelLine2_5.add(getJPanel3(), gridBagConstraints12);
			jPanelLine2_5.add(getBtnColor(), gridBagConstraints2);
			jPanelLine2_5.add(getBtnSegment(), gridBagConstraints13);
			jPanelLine2_5.add(getBtnScenario(), gridBagConstraints14);
			jPanelLine2_5.add(jLabel6, gbc_jLabel6);
			jPanelLine2_5.add(getJTextIdentifier(), gbc_txtIdentifier);
			// The date display radios are grouped here, whether or not getJPanelLine3_5 actually
			// placed them on screen, so getNewDTF and iso8601 always see exactly one of them
			// selected.
			createDateAndDateTimeButtonGroup();
		}
		return jPanelLine2_5;
	}

	/**
	 * Guarded by the null check, so repeated layout passes never add the radios to a second group.
	 */
	private void createDateAndDateTimeButtonGroup() {
		if (btnG == null) {
			btnG = new ButtonGroup();

			btnG.add(getJRadioButtonShowDateOnly());
			btnG.add(getJRadioButtonShowDateAndTime());
		}

	}

	private void createContextTypeBtnGroup() {
		if (btnGPeriod == null) {
			btnGPeriod = new ButtonGroup();

			btnGPeriod.add(getJRadioButtonInstant());
			btnGPeriod.add(getJRadioButtonDuration());
		}

	}

	/**
	 * Reads the dStart and dEnd fields directly, without their getters. It relies on both pickers
	 * already existing, which the constructor's layout pass ensures before any radio event can
	 * fire.
	 */
	private void updateDatePickers() {
		SimpleDateFormat frmt = new SimpleDateFormat(getNewDTF());
		frmt.setTimeZone(TimeUtils.getNoTimeZoneTimeZone());
		dStart.setDateFormat(frmt);
		dEnd.setDateFormat(frmt);
	}

	/**
	 * This method initializes jRadioButtonShowDateOnly
	 * 
	 * @return javax.swing.JRadioButton
	 */
	private JRadioButton getJRadioButtonShowDateOnly() {
		if (jRadioButtonShowDateOnly == null) {
			jRadioButtonShowDateOnly = new JRadioButton();
			jRadioButtonShowDateOnly.setText(Messages.getString("EditContext.jRadioButtonShowDateOnly.text"));
			// Selected here, before any listener is attached, so date-only is the default without
			// triggering updateDatePickers on unbuilt pickers.
			jRadioButtonShowDateOnly.setSelected(true);
			// Either radio of the pair changing re-applies the picker format, so switching to
			// date-and-time immediately shows the HH:mm part.
			jRadioButtonShowDateOnly.addItemListener(new ItemListener() {
				@Override
				public void itemStateChanged(ItemEvent e) {
					updateDatePickers();
				}
			});
		}
		return jRadioButtonShowDateOnly;
	}

	/**
	 * This method initializes jRadioButtonShowDateAndTime
	 * 
	 * @return javax.swing.JRadioButton
	 */
	private JRadioButton getJRadioButtonShowDateAndTime() {
		if (jRadioButtonShowDateAndTime == null) {
			jRadioButtonShowDateAndTime = new JRadioButton();
			jRadioButtonShowDateAndTime.setToolTipText(Messages.getString("DlgEditContext.jRadioButtonShowDateAndTime.toolTipText"));
			jRadioButtonShowDateAndTime.setText(Messages.getString("EditContext.jRadioButtonShowDateAndTime.text"));
			jRadioButtonShowDateAndTime.addItemListener(new ItemListener() {
				@Override
				public void itemStateChanged(ItemEvent e) {
					updateDatePickers();
				}
			});
		}
		return jRadioButtonShowDateAndTime;
	}

	/**
	 * This method initializes jPanelLine3_5
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanelLine3_5() {
		// One row of period controls: instant, beginning, end and duration always appear. The
		// forever box, the date-only and date-and-time radios and the time zone box are added only
		// when OEM.isUserAllowedToSetTimeZone() returns true, but the code still creates and reads
		// them otherwise.
		if (jPanelLine3_5 == null) {
			GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
			gridBagConstraints10.insets = new Insets(0, 0, 0, 5);
			gridBagConstraints10.gridx = 0;
			gridBagConstraints10.gridy = 0;
			GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
			gridBagConstraints6.insets = new Insets(0, 0, 0, 5);
			gridBagConstraints6.gridx = 1;
			gridBagConstraints6.gridy = 0;
			GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
			gridBagConstraints7.insets = new Insets(0, 0, 0, 5);
			gridBagConstraints7.gridx = 2;
			gridBagConstraints7.gridy = 0;
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.insets = new Insets(0, 0, 0, 5);
			gridBagConstraints.gridy = 0;
			gridBagConstraints.gridx = 3;
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.insets = new Insets(0, 0, 0, 5);
			gridBagConstraints1.gridx = 4;
			gridBagConstraints1.gridy = 0;
			GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			gridBagConstraints2.insets = new Insets(0, 0, 0, 5);
			gridBagConstraints2.anchor = GridBagConstraints.WEST;
			gridBagConstraints2.gridx = 5;
			gridBagConstraints2.gridy = 0;
			gridBagConstraints2.fill = GridBagConstraints.HORIZONTAL;
			GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
			gridBagConstraints3.insets = new Insets(0, 0, 0, 5);
			gridBagConstraints3.anchor = GridBagConstraints.WEST;
			gridBagConstraints3.gridx = 6;
			gridBagConstraints3.gridy = 0;
			gridBagConstraints3.fill = GridBagConstraints.HORIZONTAL;
			jPanelLine3_5 = new JPanel();
			jPanelLine3_5.setLayout(new GridBagLayout());
			jPanelLine3_5.add(getJRadioButtonInstant(), gridBagConstraints10);
			jPanelLine3_5.add(getChkBeg(), gridBagConstraints6);
			jPanelLine3_5.add(getChkEnd(), gridBagConstraints7);
			jPanelLine3_5.add(getJRadioButtonDuration(), gridBagConstraints);
			if (OEM.isUserAllowedToSetTimeZone()) {
				jPanelLine3_5.add(getJCheckBoxForever(), gridBagConstraints1);
				jPanelLine3_5.add(getJRadioButtonShowDateOnly(),
						gridBagConstraints2);
				jPanelLine3_5.add(getJRadioButtonShowDateAndTime(),
						gridBagConstraints3);
				GridBagConstraints gbc_chkTimezone = new GridBagConstraints();
				gbc_chkTimezone.gridx = 7;
				gbc_chkTimezone.gridy = 0;
				jPanelLine3_5.add(getChkTimezone(), gbc_chkTimezone);
			}
			createContextTypeBtnGroup();
		}
		return jPanelLine3_5;
	}

	/**
	 * This method initializes jRadioButtonInstant
	 * 
	 * @return javax.swing.JRadioButton
	 */
	private JRadioButton getJRadioButtonInstant() {
		// With a context, instant is selected for instant periods and forever is enabled only for
		// non-instants. Without one, the dialog starts in duration mode, so instant is off,
		// forever is enabled and the beginning/end choice is disabled.
		if (jRadioButtonInstant == null) {
			jRadioButtonInstant = new JRadioButton();
			jRadioButtonInstant.setText(Messages.getString("EditContext.jRadioButtonInstant.text"));
			if (context != null) {
				jRadioButtonInstant.setSelected(context.getPeriod().isInstant());
				getJCheckBoxForever().setEnabled(
						!context.getPeriod().isInstant());
			} else {
				jRadioButtonInstant.setSelected(false);
				getJCheckBoxForever().setEnabled(true);
				getChkBeg().setEnabled(false);
				getChkEnd().setEnabled(false);
			}
			// Entering an instant with "end" selected copies the end picker's date into the start
			// picker, because in instant mode only the start picker is read. Any period-type
			// change resets the colour swatch through updateColor.
			jRadioButtonInstant.addItemListener(new ItemListener() {
				@Override
				public void itemStateChanged(ItemEvent e) {
					updateInstantDuration(e.getStateChange() == ItemEvent.SELECTED);
					if (e.getStateChange() == ItemEvent.SELECTED) {
						if (enteringEnd()) {
							Date date = getDEnd().getDate();
							try {
								getDStart().setDate(date);
							} catch (PropertyVetoException ex) {
							}
						}
						updateColor();
					}
				}
			});

			// setEditPeriodType fires this property, and each period control hides itself when
			// editing the period type is disallowed.
			addPropertyChangeListener("AllowEditPeriodType",
					new PropertyChangeListener() {
						@Override
						public void propertyChange(PropertyChangeEvent e) {
							jRadioButtonInstant.setVisible((Boolean) e.getNewValue());
						}
					});
		}
		return jRadioButtonInstant;
	}

	/**
	 * This method initializes jRadioButtonDuration
	 * 
	 * @return javax.swing.JRadioButton
	 */
	private JRadioButton getJRadioButtonDuration() {
		if (jRadioButtonDuration == null) {
			jRadioButtonDuration = new JRadioButton();
			jRadioButtonDuration.setText(Messages.getString("EditContext.jRadioButtonDuration.text"));
			if (context != null) {
				// A forever period counts as a duration here, because forever is offered as an
				// option of the duration mode.
				jRadioButtonDuration.setSelected(context.getPeriod().isDuration() || context.getPeriod().isForever());
				getJCheckBoxForever().setEnabled(true);
			} else {
				jRadioButtonDuration.setSelected(true);
				getJCheckBoxForever().setEnabled(true);
			}
			jRadioButtonDuration.addItemListener(new ItemListener() {
				@Override
				public void itemStateChanged(ItemEvent e) {
					// The argument is inverted, so deselecting duration switches the controls to
					// instant mode. It matches the instant radio's own call when the group moves
					// the selection.
					updateInstantDuration(e.getStateChange() != ItemEvent.SELECTED);
					if (e.getStateChange() == ItemEvent.SELECTED) {
						updateColor();
					}
				}
			});


			addPropertyChangeListener("AllowEditPeriodType",
					new PropertyChangeListener() {
						@Override
						public void propertyChange(PropertyChangeEvent e) {
							jRadioButtonDuration.setVisible((Boolean) e.getNewValue());
						}
					});
		}
		return jRadioButtonDuration;
	}

	/**
	 * @param b
	 *            true when an instant is being entered, false for a duration
	 */
	private void updateInstantDuration(boolean b) {
		// Instant mode: only the start picker and its label are active, forever is unavailable,
		// and beginning/end become choosable.
		if (b) {
			getJLabelOldDTSDate().setEnabled(false);
			getDEnd().setEnabled(false);
			getDStart().setEnabled(true);
			getJLabelNewDTSDate().setText(Messages.getString("EditContext.LabelNewDTSDate_Instant.text"));
			getJLabelNewDTSDate().setEnabled(true);
			getJCheckBoxForever().setEnabled(false);
			getChkBeg().setEnabled(true);
			getChkEnd().setEnabled(true);
		} else {
			// Duration mode: both pickers follow the forever box, being disabled together when it
			// is ticked. Forever becomes available and beginning/end are disabled, since they only
			// apply to instants.
			getJLabelNewDTSDate().setText(Messages.getString("EditContext.LabelNewDTSDate_Start.text"));
			if (getJCheckBoxForever().isSelected()) {
				getJLabelNewDTSDate().setEnabled(false);
				getDStart().setEnabled(false);
				getJLabelOldDTSDate().setEnabled(false);
				getDEnd().setEnabled(false);
			} else {
				getJLabelNewDTSDate().setEnabled(true);
				getDStart().setEnabled(true);
				getJLabelOldDTSDate().setEnabled(true);
				getDEnd().setEnabled(true);
			}
			getJCheckBoxForever().setEnabled(true);
			getChkBeg().setEnabled(false);
			getChkEnd().setEnabled(false);
		}
	}

	/**
	 * Returns null with no context. getJTextFieldCompanyName relies on that null when it is built
	 * during construction.
	 */
	public String getCompanyName() {
		if (context == null) {
			return null;
		}
		return context.getEntity().getIdentifier();
	}

	public String getScheme() {
		if (context == null) {
			// With no context, the scheme field shows the provider's default scheme.
			return dataProvider.getSchemesProvider().getDefaultScheme().getScheme().toString();
		}
		return context.getEntity().getScheme();
	}

	/**
	 * @return Returns the status.
	 * 
	 * @uml.property name="status"
	 */
	public int getStatus() {
		return status;
	}

	/**
	 * @return Returns the context.
	 * 
	 * @uml.property name="context"
	 */
	public XBRLContext getContext() {
		return context;
	}

	public void setEditPeriodType(boolean bEdit) {
		// Fires only on a real change, so listeners registered by the period controls never see a
		// redundant event. The old value is the negation of the new one because the field is
		// boolean.
		if (bEdit != bAllowEditPeriodType) {
			bAllowEditPeriodType = bEdit;
			firePropertyChange("AllowEditPeriodType", !bEdit, bEdit);
		}
	}

	/**
	 * @param bEdit
	 */
	public void setEditCompanyIdentifier(boolean bEdit) {
		// Controls both the company identifier and the scheme, including the button that opens the
		// scheme editor.
		getJTextFieldCompanyName().setEditable(bEdit);
		getJTextFieldScheme().setEditable(bEdit);
		getBtnScheme().setEnabled(bEdit);
	}

	/**
	 * This method initializes jPanel1
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanel1() {
		// The top level of the dialog: the main content fills row 0 (row weight 1) and the button
		// row sits below it at its natural height.
		if (jPanel1 == null) {

			GridBagConstraints gridBagConstraintsBottom1 = new GridBagConstraints();
			gridBagConstraintsBottom1.gridy = 0;
			gridBagConstraintsBottom1.gridx = 0;
			gridBagConstraintsBottom1.insets = new Insets(5, 5, 5, 5);
			gridBagConstraintsBottom1.weightx = 1;
			gridBagConstraintsBottom1.weighty = 1;
			gridBagConstraintsBottom1.fill = GridBagConstraints.BOTH;

			GridBagConstraints gridBagConstraintsBottom2 = new GridBagConstraints();
			gridBagConstraintsBottom2.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraintsBottom2.gridx = 0;
			gridBagConstraintsBottom2.gridy = 1;
			gridBagConstraintsBottom2.ipadx = 0;
			gridBagConstraintsBottom2.ipady = 0;
			gridBagConstraintsBottom2.weightx = 1.0;

			gridBagConstraintsBottom2.insets = new Insets(0, 5, 5, 5);

			jPanel1 = new JPanel();
			GridBagLayout gbl_jPanel1 = new GridBagLayout();
			gbl_jPanel1.rowWeights = new double[] { 1, 0.0D };
			jPanel1.setLayout(gbl_jPanel1);
			jPanel1.add(getJContentPane(), gridBagConstraintsBottom1);
			jPanel1.add(getJPanelLine5(), gridBagConstraintsBottom2);

		}
		return jPanel1;
	}

	/**
	 * @param context
	 *            The context to set.
	 * 
	 * @uml.property name="context"
	 */
	public void setContext(XBRLContext context) {
		// Clears the cached segment and scenario, so that getSegment and getScenario reload them
		// from the new context instead of keeping the previous one's.
		this.context = context;
		this.segment = null;
		this.scenario = null;
		if (this.context != null) {
			XBRLEntity entity = this.context.getEntity();
			getJTextFieldCompanyName().setText(entity.getIdentifier());
			getJTextFieldScheme().setText(entity.getScheme());

			XBRLPeriod period = this.context.getPeriod();
			// Setting the radios fires their listeners, which reset the swatch colour and may copy
			// dates between pickers. The explicit date and colour assignments below come after
			// them so they win.
			getJRadioButtonInstant().setSelected(period.isInstant());
			getJRadioButtonDuration().setSelected(period.isDuration() || period.isForever());
			getJRadioButtonShowDateOnly().setSelected(!period.isHasDateAndTime());
			getJRadioButtonShowDateAndTime().setSelected(period.isHasDateAndTime());
			getChkTimezone().setSelected(period.isHasTimeZone());
			getJCheckBoxForever().setSelected(period.isForever());
			getJCheckBoxForever().setEnabled(getJRadioButtonDuration().isSelected());
			if (!this.context.getPeriod().isForever()) {
				try {
					// Loads the start picker from the instant or the start date, using raw date
					// index 0 for an instant and 1 otherwise. The end picker is loaded only for
					// durations.
					getDStart().setDate(
							this.context.getPeriod().getRawDateUtil(
									this.context.getPeriod().isInstant() ? 0
											: 1));
				} catch (PropertyVetoException e) {
				}
				try {
					if (this.context.getPeriod().isDuration()) {
						getDEnd().setDate(
								this.context.getPeriod().getRawDateUtil(XBRLPeriod.END));
					}
				} catch (PropertyVetoException e) {
				}
			}
			// Shows the colour stored for this context. This has to come after the radio updates
			// above, whose listeners overwrite the swatch with the unused colour.
			getVoidLabel().setBackground(dataProvider.getColorProvider().getColor(this.context));
			String id = this.context.getId();
			this.initialContextId = id;
			// The identifier field is editable only when the loaded context already has a
			// non-empty id. Contexts without one, and new contexts, leave it disabled.
			if (id != null && !id.isEmpty()) {
				getJTextIdentifier().setText(id);
				getJTextIdentifier().setEnabled(true);
			} else {
				getJTextIdentifier().setText("");
				getJTextIdentifier().setEnabled(false);
			}
		} else {
			// No context: empty fields, no id editing, and the swatch shows the unused colour.
			getJTextFieldCompanyName().setText("");
			getJTextFieldScheme().setText("");
			getJTextIdentifier().setEnabled(false);
			updateColor();
		}
		updateLabelText();
		updateFactsUsingContextLabel();
	}

	/**
	 * Enables functionality of change ONLY this fact and show how many more
	 * facts would be affected
	 * 
	 * @param fact
	 */
	public void setItem(XBRLFactItem fact) {
		// The order matters: editingFact and the item are stored first, then setContext loads the
		// widgets. A null fact clears all three. componentShown then uses editingFact to enable
		// "change all facts".
		this.editingFact = fact;
		setItem(fact == null ? null : fact.getElementDefinition());
		setContext(fact == null ? null : fact.getContext());
	}

	/**
	 * @param item
	 */
	public void setItem(XBRLItem item) {
		this.item = item;
	}

	public XBRLItem getItem() {
		return item;
	}

	/**
	 * This method initializes jRadioButtonForever
	 * 
	 * @return javax.swing.JCheckBox
	 */
	private JCheckBox getJCheckBoxForever() {
		// Disabled until a period-type radio decides whether forever applies. Its listener
		// switches the controls to duration mode, and enables the quick range buttons, the year
		// spinner and the date/time radios only while forever is unticked, since a forever period
		// has no dates.
		if (jRadioButtonForever == null) {
			jRadioButtonForever = new JCheckBox();
			jRadioButtonForever.setText(Messages.getString("EditContext.jRadioButtonForever.text"));
			jRadioButtonForever.setEnabled(false);
			jRadioButtonForever.addItemListener(new ItemListener() {
				@Override
				public void itemStateChanged(ItemEvent e) {
					updateInstantDuration(false);
					getJRadioButtonShowDateAndTime().setEnabled(e.getStateChange() == ItemEvent.DESELECTED);
					getJRadioButtonShowDateOnly().setEnabled(e.getStateChange() == ItemEvent.DESELECTED);
					getBtnYear().setEnabled(e.getStateChange() == ItemEvent.DESELECTED);
					getBtnS1().setEnabled(e.getStateChange() == ItemEvent.DESELECTED);
					getBtnS2().setEnabled(e.getStateChange() == ItemEvent.DESELECTED);
					getBtnQ1().setEnabled(e.getStateChange() == ItemEvent.DESELECTED);
					getBtnQ2().setEnabled(e.getStateChange() == ItemEvent.DESELECTED);
					getBtnQ3().setEnabled(e.getStateChange() == ItemEvent.DESELECTED);
					getBtnQ4().setEnabled(e.getStateChange() == ItemEvent.DESELECTED);
					getBtnM1().setEnabled(e.getStateChange() == ItemEvent.DESELECTED);
					getBtnM2().setEnabled(e.getStateChange() == ItemEvent.DESELECTED);
					getBtnM3().setEnabled(e.getStateChange() == ItemEvent.DESELECTED);
					getBtnM4().setEnabled(e.getStateChange() == ItemEvent.DESELECTED);
					getBtnM5().setEnabled(e.getStateChange() == ItemEvent.DESELECTED);
					getBtnM6().setEnabled(e.getStateChange() == ItemEvent.DESELECTED);
					getBtnM7().setEnabled(e.getStateChange() == ItemEvent.DESELECTED);
					getBtnM8().setEnabled(e.getStateChange() == ItemEvent.DESELECTED);
					getBtnM9().setEnabled(e.getStateChange() == ItemEvent.DESELECTED);
					getBtnM10().setEnabled(e.getStateChange() == ItemEvent.DESELECTED);
					getBtnM11().setEnabled(e.getStateChange() == ItemEvent.DESELECTED);
					getBtnM12().setEnabled(e.getStateChange() == ItemEvent.DESELECTED);
					getJSpinnerYears().setEnabled(e.getStateChange() == ItemEvent.DESELECTED);
					if (e.getStateChange() == ItemEvent.SELECTED) {
						updateColor();
					}
				}
			});


			addPropertyChangeListener("AllowEditPeriodType",
					new PropertyChangeListener() {
						@Override
						public void propertyChange(PropertyChangeEvent e) {
							jRadioButtonForever.setVisible((Boolean) e.getNewValue());
						}
					});

		}
		return jRadioButtonForever;
	}

	/**
	 * This method initializes btnScenario
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getBtnScenario() {
		if (btnScenario == null) {
			btnScenario = new JButton();
			btnScenario.setText(Messages.getString("EditContext.btnScenario.text"));
			btnScenario.setToolTipText(Messages.getString("EditContext.btnScenario.toolTipText"));
			btnScenario.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// Opens a fresh dimensions editor on the current scenario. Edits come back
					// through containerChanged because this dialog registers itself as a listener
					// first.
					DlgEditDimensions dlgDimensions = new DlgEditDimensions(DlgEditContext.this,
							dataProvider);
					dlgDimensions.setLabel(Messages.getString("EditContext.editDimensionsLabel1.text")); //$NON-NLS-1$
					dlgDimensions.addContainerChangeListener(DlgEditContext.this);
					// 4: scenario container
					dlgDimensions.setDimensionsContainer(getScenario(), 4);
					dlgDimensions.setItem(getItem());
					dlgDimensions.setVisible(true);
				}
			});
		}
		return btnScenario;
	}

	/**
	 * This method initializes btnSegment
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getBtnSegment() {
		if (btnSegment == null) {
			btnSegment = new JButton();
			btnSegment.setText(Messages.getString("EditContext.btnSegment.text"));
			btnSegment.setToolTipText(Messages.getString("EditContext.btnSegment.toolTipText"));
			btnSegment.addActionListener(e -> {
				// Same flow as the scenario button, but for the entity's segment.
				final DlgEditDimensions dlgDimensions = new DlgEditDimensions(DlgEditContext.this, dataProvider);
				dlgDimensions.addContainerChangeListener(DlgEditContext.this);
				dlgDimensions.setLabel(Messages.getString("EditContext.editDimensionsLabel2.text")); //$NON-NLS-1$
				// 3: segment container
				dlgDimensions.setDimensionsContainer(getSegment(), 3);
				dlgDimensions.setItem(getItem());
				dlgDimensions.setVisible(true);
			});
		}
		return btnSegment;
	}

	/**
	 * Caches the context's segment on first call. A value stored by containerChanged wins over the
	 * context's own until setContext clears it. With no context or no segment the result is null.
	 */
	private XBRLSegment getSegment() {
		if (segment == null) {
			if (context != null) {
				segment = context.getEntity().getSegment();
			}
		}
		return segment;
	}

	/**
	 * Scenario counterpart of getSegment, with the same caching and reset rules.
	 */
	private XBRLScenario getScenario() {
		if (scenario == null) {
			if (context != null) {
				scenario = context.getScenario();
			}
		}
		return scenario;
	}

	/**
	 * This method initializes btnScheme
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getBtnScheme() {
		if (btnScheme == null) {
			btnScheme = new JButton();
			btnScheme.setText("..."); //$NON-NLS-1$
			// The listener keeps one DlgEditScheme and reuses it on later clicks, seeding it each
			// time from the scheme named in the text field.
			btnScheme.addActionListener(new java.awt.event.ActionListener() {
				private DlgEditScheme dlgEditScheme = null;

				@Override
				public void actionPerformed(java.awt.event.ActionEvent e) {
					DlgEditScheme dlgEditScheme = getDlgEditScheme();
					dlgEditScheme.setScheme(dataProvider.getSchemesProvider().getScheme(getJTextFieldScheme().getText()));
					dlgEditScheme.setVisible(true);
					// Status 0 from DlgEditScheme is treated as acceptance, and the field is
					// updated only then. The swatch is reset to the unused colour even when the
					// scheme dialog was cancelled.
					if (dlgEditScheme.getStatus() == 0) {
						Scheme newSch = dlgEditScheme.getScheme();
						getJTextFieldScheme().setText(
								newSch.getScheme().toString());
					}
					updateColor();

				}

				private DlgEditScheme getDlgEditScheme() {
					if (dlgEditScheme == null) {
						dlgEditScheme = new DlgEditScheme(
								DlgEditContext.this, dataProvider.getSchemesProvider());
					}
					return dlgEditScheme;
				}
			});
		}
		return btnScheme;
	}

	/**
	 * This method initializes jPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanel() {
		// Scheme row: right-aligned label, a text field spanning two columns and taking the spare
		// width, then the "..." button.
		if (jPanel == null) {
			GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
			gridBagConstraints9.anchor = GridBagConstraints.EAST;
			gridBagConstraints9.gridx = 0;
			gridBagConstraints9.gridy = 0;
			gridBagConstraints9.insets = new Insets(0, 5, 0, 0);
			GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
			gridBagConstraints8.anchor = GridBagConstraints.CENTER;
			gridBagConstraints8.gridx = GridBagConstraints.RELATIVE;
			gridBagConstraints8.gridy = GridBagConstraints.RELATIVE;
			gridBagConstraints8.insets = new Insets(0, 0, 0, 5);
			GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
			gridBagConstraints7.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints7.gridwidth = 2;
			gridBagConstraints7.gridx = GridBagConstraints.RELATIVE;
			gridBagConstraints7.gridy = GridBagConstraints.RELATIVE;
			gridBagConstraints7.weightx = 1.0D;
			gridBagConstraints7.weighty = 0.2D;
			gridBagConstraints7.insets = new Insets(0, 0, 0, 5);
			jPanel = new JPanel();
			jPanel.setLayout(new GridBagLayout());
			jPanel.add(getJPanelLine2(), gridBagConstraints9);
			jPanel.add(getJTextFieldScheme(), gridBagConstraints7);
			jPanel.add(getBtnScheme(), gridBagConstraints8);
		}
		return jPanel;
	}

	@Override
	public void containerChanged(ContainerEvent e) {
		// Stores the edited container according to its type, then resets the swatch to the unused
		// colour. Events of any other type still reset the colour.
		if (e.getContainerType() == ContainerEvent.SCENARIO) {
			scenario = (XBRLScenario) e.getNewContent();
		} else if (e.getContainerType() == ContainerEvent.SEGMENT) {
			segment = (XBRLSegment) e.getNewContent();
		}
		updateColor();
	}

	/**
	 * Any change to the period, scheme or dimensions marks the swatch with the provider's unused
	 * colour. doUserClickOnOK later saves whatever colour the swatch holds.
	 */
	private void updateColor() {
		getVoidLabel().setBackground(dataProvider.getColorProvider().getUnusedColor());
	}

	/**
	 * This method initializes jPanel3
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanel3() {
		// Wraps the swatch in a panel with a small preferred size so the label, which has no text,
		// still takes up visible space.
		if (jPanel3 == null) {
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.fill = GridBagConstraints.BOTH;
			gridBagConstraints.weightx = 1.0;
			gridBagConstraints.weighty = 1.0;
			jPanel3 = new JPanel();
			jPanel3.setLayout(new GridBagLayout());
			jPanel3.setPreferredSize(new Dimension(29, 16));
			jPanel3.add(getVoidLabel(), gridBagConstraints);
		}
		return jPanel3;
	}

	/**
	 * This method initializes voidLabel
	 * 
	 * @return javax.swing.JLabel
	 */
	private JLabel getVoidLabel() {
		// Opaque with a black border so the background colour shows as a filled box. The swatch
		// also stores the colour that doUserClickOnOK saves.
		if (voidLabel == null) {
			voidLabel = new JLabel();
			voidLabel.setOpaque(true);
			voidLabel.setBorder(BorderFactory.createLineBorder(Color.black, 1));
			voidLabel.setBackground(dataProvider.getColorProvider().getUnusedColor());
		}
		return voidLabel;
	}

	/**
	 * This method initializes btnColor
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getBtnColor() {
		if (btnColor == null) {
			btnColor = new JButton();
			btnColor.setText(Messages.getString("EditContext.btnColor.text"));
			btnColor.addActionListener(new java.awt.event.ActionListener() {
				@Override
				public void actionPerformed(java.awt.event.ActionEvent e) {
					java.awt.Color c;
					XBRLContext cont = getContext();
					// The chooser starts at the context's stored colour, or orange when there is
					// no context. A null return means the chooser was cancelled, and the swatch is
					// left as it was.
					if (cont != null) {
						c = JColorChooser.showDialog(dataProvider.getFrameForDialogs(),
								Messages.getString("EditContext.DlgColor.title"), dataProvider.getColorProvider().getColor(cont));
						if (c != null) {
							getVoidLabel().setBackground(c);
						}
					} else {
						c = JColorChooser.showDialog(dataProvider.getFrameForDialogs(),
								Messages.getString("EditContext.DlgColor.title"), Color.ORANGE);
						if (c != null) {
							getVoidLabel().setBackground(c);
						}

					}
				}
			});
		}
		return btnColor;
	}

	/**
	 * @param key
	 */
	public void setCompanyKey(CompanyKey key) {
		// Replaces the identifier and scheme text only. The loaded context is not touched until
		// OK.
		getJTextFieldCompanyName().setText(key.getIdentifier());
		getJTextFieldScheme().setText(key.getScheme());
	}

	/**
	 * This method initializes jPanel5
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanel5() {
		if (jPanel5 == null) {
			GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
			gridBagConstraints4.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints4.gridheight = 1;
			gridBagConstraints4.gridx = GridBagConstraints.RELATIVE;
			gridBagConstraints4.gridy = GridBagConstraints.RELATIVE;
			gridBagConstraints4.weightx = 1.0;
			gridBagConstraints4.weighty = 0.2;
			GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
			gridBagConstraints3.anchor = GridBagConstraints.EAST;
			gridBagConstraints3.gridx = GridBagConstraints.RELATIVE;
			gridBagConstraints3.gridy = GridBagConstraints.RELATIVE;
			gridBagConstraints3.insets = new Insets(0, 5, 0, 5);
			jPanel5 = new JPanel();
			jPanel5.setLayout(new GridBagLayout());
			jPanel5.add(jLabelCompName, gridBagConstraints3);
			jPanel5.add(getJTextFieldCompanyName(),
					gridBagConstraints4);
		}
		return jPanel5;
	}

	/**
	 * This method initializes jPanel2
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanel2() {
		// Range block: row 0 has the year spinner and both pickers; row 1 a full-width year
		// button; row 2 two half-year buttons of six columns each; row 3 four quarter buttons of
		// three columns each; row 4 twelve month buttons, each weighted 1/12 (0.0833) so the
		// twelve columns share the width evenly.
		if (jPanel2 == null) {
			GridBagConstraints gridBagConstraints45 = new GridBagConstraints();
			gridBagConstraints45.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints45.gridx = 0;
			gridBagConstraints45.gridy = 0;
			gridBagConstraints45.weightx = 0.5;
			gridBagConstraints45.weighty = 0.0;
			gridBagConstraints45.gridwidth = 14;
			GridBagConstraints gridBagConstraints44 = new GridBagConstraints();
			gridBagConstraints44.insets = new Insets(0, 0, 2, 0);
			gridBagConstraints44.gridx = 0;
			gridBagConstraints44.gridwidth = 13;
			gridBagConstraints44.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints44.weighty = 0.0D;
			gridBagConstraints44.gridy = 0;
			GridBagConstraints gridBagConstraints141 = new GridBagConstraints();
			gridBagConstraints141.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints141.gridy = 4;
			gridBagConstraints141.weightx = 0.08333333333333333;
			gridBagConstraints141.gridx = 12;
			GridBagConstraints gridBagConstraints19 = new GridBagConstraints();
			gridBagConstraints19.insets = new Insets(0, 0, 0, 5);
			gridBagConstraints19.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints19.gridy = 4;
			gridBagConstraints19.weightx = 0.08333333333333333;
			gridBagConstraints19.gridx = 11;
			GridBagConstraints gridBagConstraints18 = new GridBagConstraints();
			gridBagConstraints18.insets = new Insets(0, 0, 0, 5);
			gridBagConstraints18.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints18.gridy = 4;
			gridBagConstraints18.weightx = 0.08333333333333333;
			gridBagConstraints18.gridx = 10;
			GridBagConstraints gridBagConstraints17 = new GridBagConstraints();
			gridBagConstraints17.insets = new Insets(0, 0, 0, 5);
			gridBagConstraints17.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints17.gridy = 4;
			gridBagConstraints17.weightx = 0.08333333333333333;
			gridBagConstraints17.gridx = 9;
			GridBagConstraints gridBagConstraints16 = new GridBagConstraints();
			gridBagConstraints16.insets = new Insets(0, 0, 0, 5);
			gridBagConstraints16.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints16.gridy = 4;
			gridBagConstraints16.weightx = 0.08333333333333333;
			gridBagConstraints16.gridx = 8;
			GridBagConstraints gridBagConstraints15 = new GridBagConstraints();
			gridBagConstraints15.insets = new Insets(0, 0, 0, 5);
			gridBagConstraints15.weightx = 0.08333333333333333;
			gridBagConstraints15.gridx = 7;
			gridBagConstraints15.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints15.gridy = 4;
			GridBagConstraints gridBagConstraints14 = new GridBagConstraints();
			gridBagConstraints14.insets = new Insets(0, 0, 0, 5);
			gridBagConstraints14.gridy = 4;
			gridBagConstraints14.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints14.weightx = 0.08333333333333333;
			gridBagConstraints14.gridx = 6;
			GridBagConstraints gridBagConstraints131 = new GridBagConstraints();
			gridBagConstraints131.insets = new Insets(0, 0, 0, 5);
			gridBagConstraints131.gridy = 4;
			gridBagConstraints131.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints131.weightx = 0.08333333333333333;
			gridBagConstraints131.gridx = 5;
			GridBagConstraints gridBagConstraints12 = new GridBagConstraints();
			gridBagConstraints12.insets = new Insets(0, 0, 0, 5);
			gridBagConstraints12.gridx = 4;
			gridBagConstraints12.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints12.weighty = 0D;
			gridBagConstraints12.weightx = 0.08333333333333333;
			gridBagConstraints12.gridy = 4;
			GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
			gridBagConstraints11.insets = new Insets(0, 0, 0, 5);
			gridBagConstraints11.gridx = 3;
			gridBagConstraints11.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints11.weightx = 0.08333333333333333;
			gridBagConstraints11.gridy = 4;
			GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
			gridBagConstraints10.insets = new Insets(0, 0, 0, 5);
			gridBagConstraints10.gridx = 2;
			gridBagConstraints10.weightx = 0.08333333333333333;
			gridBagConstraints10.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints10.gridy = 4;
			GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
			gridBagConstraints9.gridx = 1;
			gridBagConstraints9.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints9.insets = new Insets(0, 2, 0, 5);
			gridBagConstraints9.weightx = 0.08333333333333333;
			gridBagConstraints9.gridy = 4;
			GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
			gridBagConstraints8.insets = new Insets(0, 0, 0, 5);
			gridBagConstraints8.gridx = 0;
			gridBagConstraints8.weighty = 0.25;
			gridBagConstraints8.anchor = GridBagConstraints.EAST;
			gridBagConstraints8.gridy = 4;
			lblMonth = new JLabel();
			lblMonth.setText(Messages.getString("EditContext.lblMonth.text"));
			GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
			gridBagConstraints5.insets = new Insets(0, 0, 5, 5);
			gridBagConstraints5.gridx = 0;
			gridBagConstraints5.weighty = 0.25;
			gridBagConstraints5.anchor = GridBagConstraints.EAST;
			gridBagConstraints5.gridy = 3;
			jLabel2 = new JLabel();
			jLabel2.setText(Messages.getString("EditContext.jLabel2.text"));
			GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
			gridBagConstraints4.insets = new Insets(0, 0, 2, 0);
			gridBagConstraints4.gridx = 10;
			gridBagConstraints4.weightx = 0.25;
			gridBagConstraints4.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints4.gridwidth = 3;
			gridBagConstraints4.gridy = 3;
			GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
			gridBagConstraints3.insets = new Insets(0, 0, 2, 5);
			gridBagConstraints3.gridx = 7;
			gridBagConstraints3.weightx = 0.25;
			gridBagConstraints3.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints3.gridwidth = 3;
			gridBagConstraints3.gridy = 3;
			GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			gridBagConstraints2.insets = new Insets(0, 0, 2, 5);
			gridBagConstraints2.gridx = 4;
			gridBagConstraints2.weightx = 0.25;
			gridBagConstraints2.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints2.gridwidth = 3;
			gridBagConstraints2.gridy = 3;
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.gridx = 1;
			gridBagConstraints1.insets = new Insets(0, 2, 2, 5);
			gridBagConstraints1.weightx = 0.25;
			gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints1.gridwidth = 3;
			gridBagConstraints1.gridy = 3;
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.insets = new Insets(0, 0, 2, 0);
			gridBagConstraints.gridx = 7;
			gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints.weightx = 0.5;
			gridBagConstraints.gridy = 2;
			gridBagConstraints.gridwidth = 6;
			GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
			gridBagConstraints6.gridx = 0;
			gridBagConstraints6.weighty = 0.25;
			gridBagConstraints6.anchor = GridBagConstraints.EAST;
			gridBagConstraints6.insets = new Insets(0, 5, 5, 5);
			gridBagConstraints6.gridy = 2;
			jLabel1 = new JLabel();
			jLabel1.setText(Messages.getString("EditContext.jLabel1.text"));
			GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
			gridBagConstraints7.gridx = 1;
			gridBagConstraints7.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints7.insets = new Insets(0, 2, 2, 5);
			gridBagConstraints7.weightx = 0.5;
			gridBagConstraints7.gridy = 2;
			gridBagConstraints7.gridwidth = 6;
			GridBagConstraints gridBagConstraints24 = new GridBagConstraints();
			gridBagConstraints24.insets = new Insets(0, 0, 5, 5);
			gridBagConstraints24.gridx = 0;
			gridBagConstraints24.weighty = 0.25;
			gridBagConstraints24.anchor = GridBagConstraints.EAST;
			gridBagConstraints24.gridy = 1;
			jLabel = new JLabel();
			jLabel.setText(Messages.getString("EditContext.jLabel.text"));
			GridBagConstraints gridBagConstraints23 = new GridBagConstraints();
			gridBagConstraints23.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints23.insets = new Insets(0, 2, 2, 0);
			gridBagConstraints23.gridx = 1;
			gridBagConstraints23.gridwidth = 12;
			gridBagConstraints23.gridy = 1;
			gridBagConstraints23.weightx = 1.0;
			jPanel2 = new JPanel();
			jPanel2.setLayout(new GridBagLayout());
			jPanel2.add(getJPanel6(), gridBagConstraints44);
			jPanel2.add(jLabel, gridBagConstraints24);
			jPanel2.add(getBtnYear(), gridBagConstraints23);
			jPanel2.add(jLabel1, gridBagConstraints6);
			jPanel2.add(getBtnS1(), gridBagConstraints7);
			jPanel2.add(getBtnS2(), gridBagConstraints);
			jPanel2.add(jLabel2, gridBagConstraints5);
			jPanel2.add(getBtnQ1(), gridBagConstraints1);
			jPanel2.add(getBtnQ2(), gridBagConstraints2);
			jPanel2.add(getBtnQ3(), gridBagConstraints3);
			jPanel2.add(getBtnQ4(), gridBagConstraints4);
			jPanel2.add(lblMonth, gridBagConstraints8);
			jPanel2.add(getBtnM1(), gridBagConstraints9);
			jPanel2.add(getBtnM2(), gridBagConstraints10);
			jPanel2.add(getBtnM3(), gridBagConstraints11);
			jPanel2.add(getBtnM4(), gridBagConstraints12);
			jPanel2.add(getBtnM5(), gridBagConstraints131);
			jPanel2.add(getBtnM6(), gridBagConstraints14);
			jPanel2.add(getBtnM7(), gridBagConstraints15);
			jPanel2.add(getBtnM8(), gridBagConstraints16);
			jPanel2.add(getBtnM9(), gridBagConstraints17);
			jPanel2.add(getBtnM10(), gridBagConstraints18);
			jPanel2.add(getBtnM11(), gridBagConstraints19);
			jPanel2.add(getBtnM12(), gridBagConstraints141);
		}
		return jPanel2;
	}

	/**
	 * Sets the date pickers to a period of the year shown in the spinner.
	 * 
	 * @param months
	 *            months after the beginning-of-year month
	 * @param iters
	 *            length of the period, as understood by gcCloneAndAdd
	 */
	private void actionPerformedBtnRange(int months, int iters) {
		// Fills the pickers from a quick range button. The start is the first day of the
		// beginning-of-year month plus months, in the spinner's year. GregorianCalendar is
		// lenient, so a month past 11 rolls into the next year: with the year starting in month 6
		// and months 9, month 15 becomes month 3 of the following year.
		int years = (Integer) getJSpinnerYears().getValue();
		int month = boySupport.getBoyMonth() + months;
		int day = 1;
		int hour = 0;
		int min = 0;
		int sec = 0;
		// In instant mode only the start picker is set. With "end" selected, the date is moved by
		// the period and then by one DAY_OF_MONTH step (flag false) through gcCloneAndAdd. With
		// "beginning" it stays the first day.
		if (enteringInstant()) {
			GregorianCalendar gc = TimeUtils.normalizeTimeZone(new GregorianCalendar());
			gc.set(Calendar.MILLISECOND, 0);
			gc.set(years, month, day, hour, min, sec);
			if (enteringEnd()) {
				gc = InstanceExplorer.gcCloneAndAdd(InstanceExplorer.gcCloneAndAdd(gc, iters,
						true), Calendar.DAY_OF_MONTH, false);
			}

			try {
				getDStart().setDate(gc.getTime());
			} catch (PropertyVetoException e) {
				JOptionPane.showMessageDialog(dataProvider.getFrameForDialogs(),
						"Date out of range", //$NON-NLS-1$
						"Error", JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
			}
		} else if (enteringDuration()) {
			GregorianCalendar gc = TimeUtils.normalizeTimeZone(new GregorianCalendar());
			gc.set(Calendar.MILLISECOND, 0);
			// In duration mode, a veto on the start date shows an error, but the end is still
			// derived from the same calendar and set.
			try {
				gc.set(years, month, day, hour, min, sec);
				getDStart().setDate(gc.getTime());
			} catch (PropertyVetoException e) {
				JOptionPane.showMessageDialog(dataProvider.getFrameForDialogs(),
						"Date out of range", "Error", JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$ //$NON-NLS-2$
			}
			GregorianCalendar gcB = InstanceExplorer.gcCloneAndAdd(InstanceExplorer.gcCloneAndAdd(gc, iters,
					true), Calendar.DAY_OF_MONTH, false);
			try {
				getDEnd().setDate(gcB.getTime());
			} catch (PropertyVetoException e) {
				JOptionPane.showMessageDialog(dataProvider.getFrameForDialogs(),
						"Date out of range", "Error", JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
	}

	/**
	 * This method initializes btnYear
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getBtnYear() {
		if (btnYear == null) {
			btnYear = new JButton(IconsHandler.getEmptyImage());
			btnYear.setPreferredSize(new Dimension(57, 17));
			btnYear.setMaximumSize(new Dimension(Integer.MAX_VALUE, 17));
			btnYear.setToolTipText(String.format(
					Messages.getString("EditContext.btnYear.toolTipText"), getJSpinnerYears().getValue())); //$NON-NLS-1$
			btnYear.addActionListener(new java.awt.event.ActionListener() {

				@Override
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// iters 1 equals Calendar.YEAR, so the whole-year button passes a standard
					// calendar field to gcCloneAndAdd.
					actionPerformedBtnRange(0, 1);
				}
			});
			getBtnGroup().add(btnYear);
		}
		return btnYear;
	}

	/**
	 * The three mode tests read the radios directly, so they are correct whichever control
	 * triggered the change.
	 */
	private boolean enteringInstant() {
		return getJRadioButtonInstant().isSelected();
	}

	private boolean enteringDuration() {
		return getJRadioButtonDuration().isSelected();
	}

	private boolean enteringEnd() {
		return getChkEnd().isSelected();
	}

	/**
	 * This method initializes btnS1
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getBtnS1() {
		if (btnS1 == null) {
			btnS1 = new JButton(IconsHandler.getEmptyImage());
			btnS1.setMaximumSize(new Dimension(Integer.MAX_VALUE, 17));
			btnS1.setPreferredSize(new Dimension(28, 17));
			btnS1.setToolTipText(String.format(
					Messages.getString("EditContext.btnS1.toolTipText"), getJSpinnerYears().getValue())); //$NON-NLS-1$
			btnS1.addActionListener(new java.awt.event.ActionListener() {

				@Override
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// Both half-year buttons pass 18, which is not a standard Calendar field
					// number. Its meaning comes from gcCloneAndAdd. The second half starts 6
					// months after the beginning of the year.
					actionPerformedBtnRange(0, 6 * 3);
				}
			});
			getBtnGroup().add(btnS1);
		}
		return btnS1;
	}

	/**
	 * This method initializes btnS2
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getBtnS2() {
		if (btnS2 == null) {
			btnS2 = new JButton(IconsHandler.getEmptyImage());
			btnS2.setPreferredSize(new Dimension(28, 17));
			btnS2.setMaximumSize(new Dimension(Integer.MAX_VALUE, 17));
			btnS2.setToolTipText(String.format(
					Messages.getString("EditContext.btnS2.toolTipText"), getJSpinnerYears().getValue())); //$NON-NLS-1$
			btnS2.addActionListener(new java.awt.event.ActionListener() {

				@Override
				public void actionPerformed(java.awt.event.ActionEvent e) {
					actionPerformedBtnRange(6, 6 * 3);
				}
			});
			getBtnGroup().add(btnS2);
		}
		return btnS2;
	}

	/**
	 * This method initializes btnQ1
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getBtnQ1() {
		if (btnQ1 == null) {
			btnQ1 = new JButton(IconsHandler.getEmptyImage());
			btnQ1.setMaximumSize(new Dimension(Integer.MAX_VALUE, 17));
			btnQ1.setPreferredSize(new Dimension(28, 17));
			btnQ1.setToolTipText(String.format(
					Messages.getString("EditContext.btnQ1.toolTipText"), getJSpinnerYears().getValue()));
			btnQ1.addActionListener(new java.awt.event.ActionListener() {

				@Override
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// Quarter buttons pass 19, again interpreted by gcCloneAndAdd. Q1 to Q4 start
					// 0, 3, 6 and 9 months after the beginning-of-year month.
					actionPerformedBtnRange(0, 19);
				}
			});
			getBtnGroup().add(btnQ1);
		}
		return btnQ1;
	}

	/**
	 * This method initializes btnQ2
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getBtnQ2() {
		if (btnQ2 == null) {
			btnQ2 = new JButton(IconsHandler.getEmptyImage());
			btnQ2.setMaximumSize(new Dimension(Integer.MAX_VALUE, 17));
			btnQ2.setPreferredSize(new Dimension(28, 17));
			btnQ2.setToolTipText(String.format(
					Messages.getString("EditContext.btnQ2.toolTipText"), getJSpinnerYears().getValue()));
			btnQ2.addActionListener(new java.awt.event.ActionListener() {

				@Override
				public void actionPerformed(java.awt.event.ActionEvent e) {
					actionPerformedBtnRange(3, 19);
				}
			});
			getBtnGroup().add(btnQ2);
		}
		return btnQ2;
	}

	/**
	 * This method initializes btnQ3
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getBtnQ3() {
		if (btnQ3 == null) {
			btnQ3 = new JButton(IconsHandler.getEmptyImage());
			btnQ3.setMaximumSize(new Dimension(Integer.MAX_VALUE, 17));
			btnQ3.setPreferredSize(new Dimension(28, 17));
			btnQ3.setToolTipText(String.format(
					Messages.getString("EditContext.btnQ3.toolTipText"), getJSpinnerYears().getValue()));
			btnQ3.addActionListener(new java.awt.event.ActionListener() {

				@Override
				public void actionPerformed(java.awt.event.ActionEvent e) {
					actionPerformedBtnRange(6, 19);
				}
			});
			getBtnGroup().add(btnQ3);
		}
		return btnQ3;
	}

	/**
	 * This method initializes btnQ4
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getBtnQ4() {
		if (btnQ4 == null) {
			btnQ4 = new JButton(IconsHandler.getEmptyImage());
			btnQ4.setMaximumSize(new Dimension(Integer.MAX_VALUE, 17));
			btnQ4.setPreferredSize(new Dimension(28, 17));
			btnQ4.setToolTipText(String.format(
					Messages.getString("EditContext.btnQ4.toolTipText"), getJSpinnerYears().getValue()));
			btnQ4.addActionListener(new java.awt.event.ActionListener() {

				@Override
				public void actionPerformed(java.awt.event.ActionEvent e) {
					actionPerformedBtnRange(9, 19);
				}
			});
			getBtnGroup().add(btnQ4);
		}
		return btnQ4;
	}

	/**
	 * This method initializes btnM1
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getBtnM1() {
		if (btnM1 == null) {
			btnM1 = new JButton(IconsHandler.getEmptyImage());
			btnM1.setPreferredSize(new Dimension(28, 17));
			btnM1.setMaximumSize(new Dimension(Integer.MAX_VALUE, 17));
			// Calendar.MONDAY has the value 2, the same as Calendar.MONTH, so getDisplayName
			// returns the long name of the month set on the line above, for this button's offset
			// from the beginning of the year.
			Calendar cal = Calendar.getInstance();
			cal.set(cal.get(Calendar.YEAR), boySupport.getBoyMonth() + 0, 1);
			btnM1.setToolTipText(cal.getDisplayName(Calendar.MONDAY,
					Calendar.LONG, Locale.getDefault()));
			btnM1.addActionListener(new java.awt.event.ActionListener() {

				@Override
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// iters 2 equals Calendar.MONTH, so each month button asks gcCloneAndAdd for a
					// one-month period starting at its own offset.
					actionPerformedBtnRange(0, 2);
				}
			});
			getBtnGroup().add(btnM1);
		}
		return btnM1;
	}

	/**
	 * This method initializes btnM2
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getBtnM2() {
		if (btnM2 == null) {
			btnM2 = new JButton(IconsHandler.getEmptyImage());
			btnM2.setPreferredSize(new Dimension(28, 17));
			btnM2.setMaximumSize(new Dimension(Integer.MAX_VALUE, 17));
			Calendar cal = Calendar.getInstance();
			cal.set(cal.get(Calendar.YEAR), boySupport.getBoyMonth() + 1, 1);
			btnM2.setToolTipText(cal.getDisplayName(Calendar.MONDAY,
					Calendar.LONG, Locale.getDefault()));
			btnM2.addActionListener(new java.awt.event.ActionListener() {

				@Override
				public void actionPerformed(java.awt.event.ActionEvent e) {
					actionPerformedBtnRange(1, 2);
				}
			});
			getBtnGroup().add(btnM2);
		}
		return btnM2;
	}

	/**
	 * This method initializes btnM3
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getBtnM3() {
		if (btnM3 == null) {
			btnM3 = new JButton(IconsHandler.getEmptyImage());
			btnM3.setPreferredSize(new Dimension(28, 17));
			btnM3.setMaximumSize(new Dimension(Integer.MAX_VALUE, 17));
			Calendar cal = Calendar.getInstance();
			cal.set(cal.get(Calendar.YEAR), boySupport.getBoyMonth() + 2, 1);
			btnM3.setToolTipText(cal.getDisplayName(Calendar.MONDAY,
					Calendar.LONG, Locale.getDefault()));
			btnM3.addActionListener(new java.awt.event.ActionListener() {

				@Override
				public void actionPerformed(java.awt.event.ActionEvent e) {
					actionPerformedBtnRange(2, 2);
				}
			});
			getBtnGroup().add(btnM3);
		}
		return btnM3;
	}

	/**
	 * This method initializes btnM4
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getBtnM4() {
		if (btnM4 == null) {
			btnM4 = new JButton(IconsHandler.getEmptyImage());
			btnM4.setPreferredSize(new Dimension(28, 17));
			btnM4.setMaximumSize(new Dimension(Integer.MAX_VALUE, 17));
			Calendar cal = Calendar.getInstance();
			cal.set(cal.get(Calendar.YEAR), boySupport.getBoyMonth() + 3, 1);
			btnM4.setToolTipText(cal.getDisplayName(Calendar.MONDAY,
					Calendar.LONG, Locale.getDefault()));
			btnM4.addActionListener(new java.awt.event.ActionListener() {

				@Override
				public void actionPerformed(java.awt.event.ActionEvent e) {
					actionPerformedBtnRange(3, 2);
				}
			});
			getBtnGroup().add(btnM4);
		}
		return btnM4;
	}

	/**
	 * This method initializes btnM5
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getBtnM5() {
		if (btnM5 == null) {
			btnM5 = new JButton(IconsHandler.getEmptyImage());
			btnM5.setPreferredSize(new Dimension(28, 17));
			btnM5.setMaximumSize(new Dimension(Integer.MAX_VALUE, 17));
			Calendar cal = Calendar.getInstance();
			cal.set(cal.get(Calendar.YEAR), boySupport.getBoyMonth() + 4, 1);
			btnM5.setToolTipText(cal.getDisplayName(Calendar.MONDAY,
					Calendar.LONG, Locale.getDefault()));
			btnM5.addActionListener(new java.awt.event.ActionListener() {

				@Override
				public void actionPerformed(java.awt.event.ActionEvent e) {
					actionPerformedBtnRange(4, 2);
				}
			});
			getBtnGroup().add(btnM5);
		}
		return btnM5;
	}

	/**
	 * This method initializes btnM6
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getBtnM6() {
		if (btnM6 == null) {
			btnM6 = new JButton(IconsHandler.getEmptyImage());
			btnM6.setPreferredSize(new Dimension(28, 17));
			btnM6.setMaximumSize(new Dimension(Integer.MAX_VALUE, 17));
			Calendar cal = Calendar.getInstance();
			cal.set(cal.get(Calendar.YEAR), boySupport.getBoyMonth() + 5, 1);
			btnM6.setToolTipText(cal.getDisplayName(Calendar.MONDAY,
					Calendar.LONG, Locale.getDefault()));
			btnM6.addActionListener(new java.awt.event.ActionListener() {

				@Override
				public void actionPerformed(java.awt.event.ActionEvent e) {
					actionPerformedBtnRange(5, 2);
				}
			});
			getBtnGroup().add(btnM6);
		}
		return btnM6;
	}

	/**
	 * This method initializes btnM7
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getBtnM7() {
		if (btnM7 == null) {
			btnM7 = new JButton(IconsHandler.getEmptyImage());
			btnM7.setPreferredSize(new Dimension(28, 17));
			btnM7.setMaximumSize(new Dimension(Integer.MAX_VALUE, 17));
			Calendar cal = Calendar.getInstance();
			cal.set(cal.get(Calendar.YEAR), boySupport.getBoyMonth() + 6, 1);
			btnM7.setToolTipText(cal.getDisplayName(Calendar.MONDAY,
					Calendar.LONG, Locale.getDefault()));
			btnM7.addActionListener(new java.awt.event.ActionListener() {

				@Override
				public void actionPerformed(java.awt.event.ActionEvent e) {
					actionPerformedBtnRange(6, 2);
				}
			});
			getBtnGroup().add(btnM7);
		}
		return btnM7;
	}

	/**
	 * This method initializes btnM8
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getBtnM8() {
		if (btnM8 == null) {
			btnM8 = new JButton(IconsHandler.getEmptyImage());
			btnM8.setPreferredSize(new Dimension(28, 17));
			btnM8.setMaximumSize(new Dimension(Integer.MAX_VALUE, 17));
			Calendar cal = Calendar.getInstance();
			cal.set(cal.get(Calendar.YEAR), boySupport.getBoyMonth() + 7, 1);
			btnM8.setToolTipText(cal.getDisplayName(Calendar.MONDAY,
					Calendar.LONG, Locale.getDefault()));
			btnM8.addActionListener(new java.awt.event.ActionListener() {

				@Override
				public void actionPerformed(java.awt.event.ActionEvent e) {
					actionPerformedBtnRange(7, 2);
				}
			});
			getBtnGroup().add(btnM8);
		}
		return btnM8;
	}

	/**
	 * This method initializes btnM9
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getBtnM9() {
		if (btnM9 == null) {
			btnM9 = new JButton(IconsHandler.getEmptyImage());
			btnM9.setPreferredSize(new Dimension(28, 17));
			btnM9.setMaximumSize(new Dimension(Integer.MAX_VALUE, 17));
			Calendar cal = Calendar.getInstance();
			cal.set(cal.get(Calendar.YEAR), boySupport.getBoyMonth() + 8, 1);
			btnM9.setToolTipText(cal.getDisplayName(Calendar.MONDAY,
					Calendar.LONG, Locale.getDefault()));
			btnM9.addActionListener(new java.awt.event.ActionListener() {

				@Override
				public void actionPerformed(java.awt.event.ActionEvent e) {
					actionPerformedBtnRange(8, 2);
				}
			});
			getBtnGroup().add(btnM9);
		}
		return btnM9;
	}

	/**
	 * This method initializes btnM10
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getBtnM10() {
		if (btnM10 == null) {
			btnM10 = new JButton(IconsHandler.getEmptyImage());
			btnM10.setPreferredSize(new Dimension(28, 17));
			btnM10.setMaximumSize(new Dimension(Integer.MAX_VALUE, 17));
			Calendar cal = Calendar.getInstance();
			cal.set(cal.get(Calendar.YEAR), boySupport.getBoyMonth() + 9, 1);
			btnM10.setToolTipText(cal.getDisplayName(Calendar.MONDAY,
					Calendar.LONG, Locale.getDefault()));
			btnM10.addActionListener(new java.awt.event.ActionListener() {

				@Override
				public void actionPerformed(java.awt.event.ActionEvent e) {
					actionPerformedBtnRange(9, 2);
				}
			});
			getBtnGroup().add(btnM10);
		}
		return btnM10;
	}

	/**
	 * This method initializes btnM11
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getBtnM11() {
		if (btnM11 == null) {
			btnM11 = new JButton(IconsHandler.getEmptyImage());
			btnM11.setPreferredSize(new Dimension(28, 17));
			btnM11.setMaximumSize(new Dimension(Integer.MAX_VALUE, 17));
			Calendar cal = Calendar.getInstance();
			cal.set(cal.get(Calendar.YEAR), boySupport.getBoyMonth() + 10, 1);
			btnM11.setToolTipText(cal.getDisplayName(Calendar.MONDAY,
					Calendar.LONG, Locale.getDefault()));
			btnM11.addActionListener(new java.awt.event.ActionListener() {

				@Override
				public void actionPerformed(java.awt.event.ActionEvent e) {
					actionPerformedBtnRange(10, 2);
				}
			});
			getBtnGroup().add(btnM11);
		}
		return btnM11;
	}

	/**
	 * This method initializes btnM12
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getBtnM12() {
		if (btnM12 == null) {
			btnM12 = new JButton(IconsHandler.getEmptyImage());
			btnM12.setPreferredSize(new Dimension(28, 17));
			btnM12.setMaximumSize(new Dimension(Integer.MAX_VALUE, 17));
			Calendar cal = Calendar.getInstance();
			cal.set(cal.get(Calendar.YEAR), boySupport.getBoyMonth() + 11, 1);
			btnM12.setToolTipText(cal.getDisplayName(Calendar.MONDAY,
					Calendar.LONG, Locale.getDefault()));
			btnM12.addActionListener(new java.awt.event.ActionListener() {

				@Override
				public void actionPerformed(java.awt.event.ActionEvent e) {
					actionPerformedBtnRange(11, 2);
				}
			});
			getBtnGroup().add(btnM12);
		}
		return btnM12;
	}

	/**
	 * Holds all the quick range buttons. Each getter adds its button exactly once, when the button
	 * is first created.
	 */
	private ButtonGroup getBtnGroup() {
		if (tButtonGroup == null) {
			tButtonGroup = new ButtonGroup();
		}
		return tButtonGroup;
	}

	/**
	 * This method initializes jPanel6
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanel6() {
		// Row of year label, year spinner, start label and picker, end label and picker. The two
		// pickers carry horizontal weight 1 and take most of the width.
		if (jPanel6 == null) {
			GridBagConstraints gbc_jLabelOldDTSDate = new GridBagConstraints();
			gbc_jLabelOldDTSDate.anchor = GridBagConstraints.CENTER;
			gbc_jLabelOldDTSDate.insets = new Insets(0, 0, 0, 5);
			gbc_jLabelOldDTSDate.gridx = GridBagConstraints.RELATIVE;
			gbc_jLabelOldDTSDate.gridy = GridBagConstraints.RELATIVE;
			gbc_jLabelOldDTSDate.weightx = 1;
			gbc_jLabelOldDTSDate.weighty = 0.2;
			gbc_jLabelOldDTSDate.fill = GridBagConstraints.HORIZONTAL;
			GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
			gridBagConstraints3.anchor = GridBagConstraints.CENTER;
			gridBagConstraints3.insets = new Insets(0, 0, 0, 5);
			gridBagConstraints3.gridx = GridBagConstraints.RELATIVE;
			gridBagConstraints3.gridy = GridBagConstraints.RELATIVE;
			gridBagConstraints3.weightx = 1;
			gridBagConstraints3.weighty = 0.2;
			gridBagConstraints3.fill = GridBagConstraints.HORIZONTAL;
			GridBagConstraints gbc_spinnerYears = new GridBagConstraints();
			gbc_spinnerYears.weightx = 0.1;
			gbc_spinnerYears.fill = GridBagConstraints.HORIZONTAL;
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.insets = new Insets(0, 5, 0, 0);
			GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
			gridBagConstraints4.gridx = 4;
			gridBagConstraints4.insets = new Insets(0, 10, 0, 0);
			gridBagConstraints4.gridy = 0;
			GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			gridBagConstraints2.gridx = 2;
			gridBagConstraints2.insets = new Insets(0, 10, 0, 0);
			gridBagConstraints2.gridy = 0;
			jLabel3 = new JLabel();
			jLabel3.setText(Messages.getString("EditContext.jLabel3.text"));
			jPanel6 = new JPanel();
			jPanel6.setLayout(new GridBagLayout());
			jPanel6.add(jLabel3, gridBagConstraints);
			jPanel6.add(getJSpinnerYears(), gbc_spinnerYears);
			jPanel6.add(getJLabelNewDTSDate(), gridBagConstraints2);
			jPanel6.add(getDStart(), gridBagConstraints3);
			jPanel6.add(getJLabelOldDTSDate(), gridBagConstraints4);
			jPanel6.add(getDEnd(), gbc_jLabelOldDTSDate);
		}
		return jPanel6;
	}

	/**
	 * This method initializes jLabel5
	 * 
	 * @return javax.swing.JLabel
	 */
	private JLabel getJLabelOldDTSDate() {
		if (jLabel5 == null) {
			jLabel5 = new JLabel();
			jLabel5.setText(Messages.getString("EditContext.jLabel5.text"));
		}
		return jLabel5;
	}

	/**
	 * This method initializes jLabel4
	 * 
	 * @return javax.swing.JLabel
	 */
	private JLabel getJLabelNewDTSDate() {
		// The field is assigned before updateLabelText runs, because that method writes the
		// jLabel4 field directly.
		if (jLabel4 == null) {
			jLabel4 = new JLabel();
			updateLabelText();
		}
		return jLabel4;
	}

	/**
	 * The label reads as the instant wording when there is no context or the period is an instant,
	 * and as the start wording otherwise.
	 */
	private void updateLabelText() {
		if (context == null) {
			jLabel4.setText(Messages.getString("EditContext.jLabel4_instant.text"));
		} else if (context.getPeriod().isInstant()) {
			jLabel4.setText(Messages.getString("EditContext.jLabel4_instant.text"));
		} else {
			jLabel4.setText(Messages.getString("EditContext.jLabel4_start.text"));
		}
	}

	private void updateFactsUsingContextLabel() {
		// Counts the facts in the context's parent instance whose context equals this one. A
		// context with no parent document, or no context at all, counts as 0. Totals of 0 and 1
		// have their own messages, and anything larger is formatted in, for example 3.
		int total = 0;
		if (this.context != null) {
			XBRLInstance document = (XBRLInstance) this.context.getParentDocument();
			if (document != null) {
				Iterable<XBRLFactItem> items = GeneralIterable.asIterator(document.getInstanceRootNode()
						.getItems());
				for (XBRLFactItem item : items) {
					if (item.getContext().equals(this.context)) {
						++total;
					}
				}
			}
		}
		if (total == 0) {
			getLblNumberOfFactsReported()
					.setText(Messages.getString("DlgEditContext.lblNumberOfFactsUsingContextNoFacts.text"));
		} else if (total == 1) {
			getLblNumberOfFactsReported()
					.setText(Messages.getString("DlgEditContext.lblNumberOfFactsUsingContextOneFact.text"));
		} else {
			getLblNumberOfFactsReported()
					.setText(String.format(
							Messages.getString("DlgEditContext.lblNumberOfFactsUsingContext.text"), total));
		}
	}

	/**
	 * This method initializes jSpinnerYears
	 * 
	 * @return javax.swing.JSpinner
	 */
	private JSpinner getJSpinnerYears() {
		if (jSpinnerYears == null) {
			// The default year is last year, and the model allows 100 years either side in steps
			// of 1. The "#" pattern shows the year without grouping, for example 2023 rather than
			// 2,023.
			int defaultYear = Calendar.getInstance().get(Calendar.YEAR) - 1;
			jSpinnerYears = new JSpinner();
			jSpinnerYears.setModel(new javax.swing.SpinnerNumberModel(
					defaultYear, defaultYear - 100, defaultYear + 100, 1));
			jSpinnerYears.setEditor(new javax.swing.JSpinner.NumberEditor(
					jSpinnerYears, "#")); //$NON-NLS-1$
			jSpinnerYears.getModel().addChangeListener(
					new javax.swing.event.ChangeListener() {
						@Override
						public void stateChanged(javax.swing.event.ChangeEvent e) {
							// Moving the spinner keeps each picker's day and month and replaces
							// only the year. Vetoed dates are ignored. The year-bearing tooltips
							// are then refreshed.
							Number num = (Number) jSpinnerYears.getValue();

							GregorianCalendar gc = TimeUtils.normalizeTimeZone(new GregorianCalendar());
							gc.setTime(getDStart().getDate());
							gc.set(Calendar.YEAR, num.intValue());
							try {
								getDStart().setDate(gc.getTime());
							} catch (PropertyVetoException e1) {
							}

							gc.setTime(getDEnd().getDate());
							gc.set(Calendar.YEAR, num.intValue());
							try {
								getDEnd().setDate(gc.getTime());
							} catch (PropertyVetoException e1) {
							}
							getBtnYear().setToolTipText(
									String.format(
											Messages.getString("EditContext.btnYear.toolTipText"),
											num.intValue())); //$NON-NLS-1$
							getBtnS1().setToolTipText(
									String.format(
											Messages.getString("EditContext.btnS1.toolTipText"),
											getJSpinnerYears().getValue())); //$NON-NLS-1$
							getBtnS2().setToolTipText(
									String.format(
											Messages.getString("EditContext.btnS2.toolTipText"),
											getJSpinnerYears().getValue())); //$NON-NLS-1$
							getBtnQ1().setToolTipText(
									String.format(
											Messages.getString("EditContext.btnQ1.toolTipText"),
											getJSpinnerYears().getValue()));
							getBtnQ2().setToolTipText(
									String.format(
											Messages.getString("EditContext.btnQ2.toolTipText"),
											getJSpinnerYears().getValue()));
							getBtnQ3().setToolTipText(
									String.format(
											Messages.getString("EditContext.btnQ3.toolTipText"),
											getJSpinnerYears().getValue()));
							getBtnQ4().setToolTipText(
									String.format(
											Messages.getString("EditContext.btnQ4.toolTipText"),
											getJSpinnerYears().getValue()));
							JButton btns[] = new JButton[] { getBtnM1(),
									getBtnM2(), getBtnM3(), getBtnM4(),
									getBtnM5(), getBtnM6(), getBtnM7(),
									getBtnM8(), getBtnM9(), getBtnM10(),
									getBtnM11(), getBtnM12() };
							// Renames the month buttons from the start date's calendar, taking
							// month index n in order from 0 to 11, with the same MONDAY/MONTH
							// constant as the getters.
							gc.setTime(getDStart().getDate());
							int n = 0;
							for (JButton btn : btns) {
								gc.set(Calendar.MONTH, n);
								btn.setToolTipText(
										gc.getDisplayName(Calendar.MONDAY, Calendar.LONG, Locale.getDefault()));
								++n;
							}
						}
					});
		}
		return jSpinnerYears;
	}

	/**
	 * This method initializes chkBeg
	 * 
	 * @return javax.swing.JRadioButton
	 */
	private JRadioButton getChkBeg() {
		// Beginning and end are exclusive through their own group. Both start disabled because
		// they only apply to instants.
		if (chkBeg == null) {
			chkBeg = new JRadioButton();
			chkBeg.setText(Messages.getString("EditContext.chkBeg.text"));
			chkBeg.setEnabled(false);
			getBegEndBtgGroup().add(chkBeg);
		}
		return chkBeg;
	}

	/**
	 * This method initializes chkEnd
	 * 
	 * @return javax.swing.JRadioButton
	 */
	private JRadioButton getChkEnd() {
		if (chkEnd == null) {
			chkEnd = new JRadioButton();
			chkEnd.setText(Messages.getString("EditContext.chkEnd.text"));
			// "End" is the default, so an instant is taken as the closing date unless the user
			// picks "beginning".
			chkEnd.setSelected(true);
			chkEnd.setEnabled(false);
			getBegEndBtgGroup().add(chkEnd);
		}
		return chkEnd;
	}

	private ButtonGroup getBegEndBtgGroup() {
		if (tBegEndGroup == null) {
			tBegEndGroup = new ButtonGroup();
		}
		return tBegEndGroup;
	}

	/**
	 * This method initializes txtIdentifier
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getJTextIdentifier() {
		if (txtIdentifier == null) {
			txtIdentifier = new JTextField();
			txtIdentifier.setEnabled(false);
			txtIdentifier.setToolTipText(Messages.getString("DlgEditContext.txtIdentifier.toolTipText"));
			DocumentListener docListener = new DocumentListener() {

				// Runs only once a context has been loaded. "Change this fact only" stays enabled
				// while an item is set and the typed id still equals the id it was loaded with.
				// Typing a different id disables it.
				private void updateBtnOkOneFact() {
					if (initialContextId != null) {
						getBtnOkOneFact()
								.setEnabled(
										(item != null)
												&& initialContextId
														.equals(txtIdentifier.getText()));
					}
				}

				@Override
				public void removeUpdate(DocumentEvent e) {
					updateBtnOkOneFact();
				}

				@Override
				public void insertUpdate(DocumentEvent e) {
					updateBtnOkOneFact();
				}

				// Plain text fields do not report attribute changes that affect the id, so nothing
				// is needed here.
				@Override
				public void changedUpdate(DocumentEvent e) {
				}
			};
			txtIdentifier.getDocument().addDocumentListener(docListener);
		}
		return txtIdentifier;
	}

	private Component getHorizontalGlue() {
		if (horizontalGlue == null) {
			horizontalGlue = Box.createHorizontalGlue();
		}
		return horizontalGlue;
	}

	/**
	 * @param changeAll
	 *            true to change the context for all facts using it
	 */
	private void doUserClickOnOK(boolean changeAll) {
		try {
			// Updates the loaded context in place only for "change all facts", and only when the
			// selected period type matches the context's kind, instant to instant or duration to
			// duration. Otherwise, including every single-fact change, a new context is built.
			if (context != null && changeAll
					&& (!getJRadioButtonInstant().isSelected() || context.getPeriod().isInstant())
					&& (!getJRadioButtonDuration().isSelected() || context.getPeriod().isDuration())) {
				XBRLEntity ent = context.getEntity();
				ent.setIdentifier(getJTextFieldCompanyName().getText());
				ent.setScheme(getJTextFieldScheme().getText());
				XBRLSegment segment = getSegment();
				// A segment or scenario is replaced only when the working copy is a different
				// object, so an untouched one is left as it is.
				if (ent.getSegment() != segment) {
					ent.setSegment(segment);
				}
				XBRLScenario scenario = getScenario();
				if (context.getScenario() != scenario) {
					context.setScenario(scenario);
				}

				XBRLPeriod pr = context.getPeriod();
				// Ticking forever converts the period. Otherwise the period is written as ISO text
				// in place, as the instant date or as both start and end.
				if (getJCheckBoxForever().isSelected()) {
					if (!pr.isForever()) {
						pr.setForever();
					}
				} else {
					Date date = getDStart().getDate();
					if (getJRadioButtonInstant().isSelected()) {
						pr.setDate(XBRLPeriod.INSTANT, iso8601(date));
					} else {
						pr.setDate(XBRLPeriod.START, iso8601(date));
						pr.setDate(XBRLPeriod.END, iso8601(getDEnd().getDate()));
					}
				}

				// Saves the swatch colour against the context. This may be the unused colour if
				// period or dimensions changed after the colour was chosen.
				dataProvider.getColorProvider().setColor(context, getVoidLabel().getBackground());
				String id = getJTextIdentifier().getText();
				// An empty id field leaves the id unchanged. A rejected id, whether inconsistent
				// with the DTS or a duplicate, is reported and then cleared to null.
				if (id != null && !id.isEmpty()) {
					try {
						context.setId(id);
					} catch (XBRLInconsistentDTSException e) {
						JOptionPane
								.showMessageDialog(this,
										"The context identifier cannot be set to \"" + id + "\". The error message is\n" + e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
						try {
							context.setId(null);
						} catch (XBRLInconsistentDTSException e1) {
						}
					} catch (XBRLDuplicateException e) {
						JOptionPane
								.showMessageDialog(this,
										"The context identifier cannot be set to \"" + id + "\". The error message is\n" + e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
						try {
							context.setId(null);
						} catch (XBRLInconsistentDTSException e1) {
						}
					}
				}
			} else {
				// Builds a fresh entity, period and context from the widgets. The swatch colour
				// and the typed id are not applied on this path.
				DTSContainer container = dataProvider.getDTS();
				XBRLSegment newSegment = getSegment();
				XBRLEntity entity = new XBRLEntity(container, getJTextFieldScheme().getText(),
						getJTextFieldCompanyName().getText(), newSegment);
				XBRLPeriod period = getPeriodFromGUI();
				XBRLScenario newScenario = getScenario();
				context = new XBRLContext(container, entity, period, newScenario);
			}
			// The status reports which button was pressed, even when a period type change forced a
			// new context for "change all facts".
			status = changeAll ? OK_ALL : OK_ONE;
		} catch (XBRLValidationException e) {
			JOptionPane.showMessageDialog(
					DlgEditContext.this,
					"Invalid date value", "Error", JOptionPane.ERROR_MESSAGE);
			status = CANCEL;
			return;
		} finally {
			// Runs on success and on failure, so the dialog always hides after an OK click. Hiding
			// also clears editingFact through the component listener.
			setVisible(false);
		}
	}

	/**
	 * This method initializes btnOkAllFacts
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getBtnOkAllFacts() {
		if (btnOkAllFacts == null) {
			btnOkAllFacts = new JButton();
			btnOkAllFacts.setText(Messages.getString("DlgEditContext.btnChangeAllFacts.text"));
			btnOkAllFacts.setToolTipText(Messages.getString("DlgEditContext.btnChangeAllFacts.toolTipText"));
			// Passes true, so doUserClickOnOK edits the shared context when the period kind is
			// unchanged.
			btnOkAllFacts.addActionListener(e -> doUserClickOnOK(true));
		}
		return btnOkAllFacts;
	}

	/**
	 * This method initializes lblNumberOfFactsReported
	 * 
	 * @return javax.swing.JLabel
	 */
	private JLabel getLblNumberOfFactsReported() {
		// The field is assigned before the update runs, so the nested getLblNumberOfFactsReported
		// call inside updateFactsUsingContextLabel returns this label instead of creating another.
		if (lblNumberOfFactsReported == null) {
			lblNumberOfFactsReported = new JLabel();
			updateFactsUsingContextLabel();
		}
		return lblNumberOfFactsReported;
	}

	/**
	 * This method initializes chkTimezone
	 * 
	 * @return javax.swing.JCheckBox
	 */
	private JCheckBox getChkTimezone() {
		// Created even when the OEM check keeps it off screen. getPeriodFromGUI and iso8601 then
		// read it as unticked unless setContext ticked it.
		if (chkTimezone == null) {
			chkTimezone = new JCheckBox(Messages.getString("DlgEditContext.chckbxTimezone.text"));
			chkTimezone.setToolTipText(Messages.getString("DlgEditContext.chkTimezone.toolTipText"));
		}
		return chkTimezone;
	}
}

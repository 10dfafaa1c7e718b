/*
 * Modal Swing dialog that asks for a company identifier, an identifier scheme and the year and
 * month in which a fiscal year ends, and turns them into XBRL reporting periods. Components are
 * built lazily by their getters, and most are assembled from getJContentPane during initialize.
 * Next validates the identifier, then calls createPeriods for the chosen fiscal year and the one
 * before it. It passes identifier, scheme and periods to the shared static setVariablesManager and
 * disposes the dialog. addMissingContexts reuses createPeriods to infer a fiscal year from an
 * existing instance's contexts and add any contexts missing for it.
 */
package com.rs.xbrl.common.gui;

import com.elbeno.xbrl.dts.HandleDateStep;
import com.elbeno.xbrl.dts.Scheme;
import com.elbeno.xbrl.dts.SchemesProvider;
import com.elbeno.xbrl.dts.SchemesProviderImpl;
import com.elbeno.xbrl.gui.basic.AppContext;
import com.elbeno.xbrl.gui.basic.ExceptionDialog;
import com.elbeno.xbrl.gui.interfaces.HasBoySupport;
import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.instance.XBRLContext;
import com.elbeno.xbrl.om.instance.XBRLInstance;
import com.elbeno.xbrl.om.instance.XBRLPeriod;
import com.elbeno.xbrl.uitools.RSStaticGUITools;
import com.elbeno.xbrl.util.OEM;
import com.elbeno.xbrl.util.TimeUtils;

import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.DateFormatSymbols;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JButton;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerListModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeListener;
import javax.swing.text.Document;
import javax.xml.datatype.Duration;

/**
 * Dialog asking for a company identifier, its scheme and the end of the
 * fiscal year (year and month), from which the reporting periods are created.
 */
public class DlgRequestCompanies2 extends DlgRequestCompaniesCommon {
	
	private static final long serialVersionUID = 1668272986847218929L;
	/**
	 * -1 until Next passes validation, then 0. Cancel sets it back to -1, so a caller reads 0 only
	 * after a successful Next.
	 */
	private int status = -1;
	private JPanel jContentPane = null;
	private JLabel lblCompName = null;
	private JFormattedTextField txtCompanyName = null;
	private JLabel lblScheme = null;
	private JTextField txtScheme = null;
	private JButton btnPopularSchemes = null;
	private JPanel btnPanel = null;
	private JButton btnNext = null;
	private JButton btnCancel = null;
	private JSpinner jSpinnerYears = null;
	private DlgSchemes dlgSchemes = null;
	private JPanel jPanel = null;
	private JSpinner jSpinnerMonths = null;
	/**
	 * Filled only by createPeriods, which clears it first. clear() and addMissingContexts also
	 * empty it, so getPeriods reflects only the latest Next.
	 */
	private List<XBRLPeriod> vPeriods = new LinkedList<XBRLPeriod>();
	private transient SchemesProvider schemesP = null;
	/**
	 * May be preset by setDts or fetched lazily in createPeriods. It is dropped when the window
	 * closes and by clear(), so the next use asks the data provider again.
	 */
	private DTSContainer dts = null;
	private transient PaneDataProvider dataProvider = null;
	/**
	 * getMonths uses the default locale and returns a 13th entry, so only the first 12 are used.
	 * Their indices 0 to 11 match the Calendar month constants that createPeriods expects.
	 */
	private String[] monthNames = new DateFormatSymbols().getMonths();

	private int dateStep;

	/**
	 * Usage example.
	 * @param args ignored.
	 */
	public static void main(String[] args) {
		// Runs on the event dispatch thread with no owner and no data provider, so it only
		// demonstrates layout and input.
		SwingUtilities.invokeLater(() -> {
			RSStaticGUITools.configureUI();
			try {
					DlgRequestCompanies2 dlg;
					dlg = new DlgRequestCompanies2(null, new SchemesProviderImpl(), null);
					dlg.setVisible(true);
			} catch (Exception e) {
					ExceptionDialog.showMessage(e);
			}
		});
	}

	/**
	 * @param owner
	 */
	public DlgRequestCompanies2(Frame owner, SchemesProvider schemesP, PaneDataProvider dataProvider) {
		super(owner, true);
		this.schemesP = schemesP;
		this.dataProvider = dataProvider;
		// The providers must be stored before initialize, because the company-name and scheme
		// field factories receive them while the content pane is built.
		initialize();
		setLocation(ExceptionDialog.relativePosition(owner));
	}

	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize() {
		// The base height of 336 drops by 139 to 197 when the scheme row is hidden. This is the
		// same condition under which getJContentPane leaves out the scheme components.
		int y = 336;
		if (AppContext.isExpress() && !OEM.isSchemeVisible()){
			y -= 139;
		}
		setSize(460, y);
		setTitle(Messages.getString("DlgRequestCompanies.this.title")); //$NON-NLS-1$
		setModal(true);
		setContentPane(getJContentPane());

		// Fires on every activation, including a reopen after dispose, so Next's enabled state
		// always matches the current identifier text.
		this.addWindowListener(new WindowAdapter() {
			@Override
			public void windowActivated(WindowEvent e) {
				setVariablesManager(null, null, null);
				chkEnable();
			}
		});
		// Forgetting the DTS on close makes the next Next press fetch a current one from the data
		// provider.
		this.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosed(WindowEvent e) {
				dts = null;
			}
		});

	}

	/**
	 * This method initializes jContentPane
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane() {
		if (jContentPane == null) {
			GridBagConstraints gridBagConstraints7;

			GridBagConstraints gridBagConstraints6;
			GridBagConstraints gridBagConstraints5;
			GridBagConstraints gridBagConstraints4;
			GridBagConstraints gridBagConstraints3;
			GridBagConstraints gridBagConstraints2;
			GridBagConstraints gridBagConstraints11;
			GridBagConstraints gridBagConstraints1;
			gridBagConstraints6 = new GridBagConstraints();
			gridBagConstraints6.gridx = 0;
			gridBagConstraints6.insets = new Insets(5, 5, 0, 5);
			gridBagConstraints6.anchor = GridBagConstraints.WEST;
			gridBagConstraints6.gridy = 0;
            gridBagConstraints1 = new GridBagConstraints();
            gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints1.weightx = 1.0D;
            gridBagConstraints1.insets = new Insets(0, 5, 5, 5);
			gridBagConstraints1.gridwidth = 2;
            gridBagConstraints1.gridx = 0;
            gridBagConstraints1.gridy = 1;
			gridBagConstraints7 = new GridBagConstraints();
			gridBagConstraints7.gridx = 0;
			gridBagConstraints7.insets = new Insets(0, 5, 0, 5);
			gridBagConstraints7.anchor = GridBagConstraints.WEST;
			gridBagConstraints7.gridy = 2;
			gridBagConstraints2 = new GridBagConstraints();
			gridBagConstraints2.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints2.weightx = 1.0D;
			gridBagConstraints2.insets = new Insets(0, 5, 5, 5);
			gridBagConstraints2.gridx = 0;
			gridBagConstraints2.gridy = 3;
			gridBagConstraints3 = new GridBagConstraints();
			gridBagConstraints3.gridx = 1;
			gridBagConstraints3.insets = new Insets(0, 0, 5, 5);
			gridBagConstraints3.gridy = 3;
			// without the scheme row the following rows move up
			int years = 0;
			if (AppContext.isExpress()) {
				if (!OEM.isSchemeVisible()){
					years += -2;
				}
			}
			
			gridBagConstraints4 = new GridBagConstraints();
			gridBagConstraints4.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints4.insets = new Insets(0, 5, 5, 5);
			gridBagConstraints4.gridx = 0;
			gridBagConstraints4.gridwidth = 2;
			gridBagConstraints4.anchor = GridBagConstraints.WEST;
			// With the scheme row hidden, the year and month panel moves from row 4 to row 2,
			// directly under the company field on row 1.
			gridBagConstraints4.gridy = 4+years;
			// The button panel uses a separate offset of -3, so it moves from row 6 to row 3, just
			// below the year and month panel.
			years = 0;
			if (AppContext.isExpress()) {
				if (!OEM.isSchemeVisible()){
					years += -3;
				}
			}
			gridBagConstraints11 = new GridBagConstraints();
			gridBagConstraints11.gridx = 0;
			gridBagConstraints11.fill = GridBagConstraints.BOTH;
			gridBagConstraints11.weightx = 1.0D;
			gridBagConstraints11.weighty = 1.0D;
			gridBagConstraints11.gridwidth = 2;
			gridBagConstraints11.insets = new Insets(0, 10, 5, 10);
			gridBagConstraints11.gridy = 5+years;
			gridBagConstraints5 = new GridBagConstraints();
			gridBagConstraints5.gridx = 0;
			gridBagConstraints5.gridwidth = 2;
			gridBagConstraints5.insets = new Insets(0, 5, 5, 5);
			gridBagConstraints5.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints5.gridy = 6+years;

			jContentPane = new JPanel();
			jContentPane.setLayout(new GridBagLayout());
			jContentPane.add(getLabelCompanyName(), gridBagConstraints6);
			jContentPane.add(getTxtCompanyName(), gridBagConstraints1);
			// This is the exact negation of the height-reduction test in initialize, so the scheme
			// label, field and button appear only in the taller dialog.
			if (!AppContext.isExpress()||OEM.isSchemeVisible()){
				jContentPane.add(getLabelScheme(), gridBagConstraints7);
				jContentPane.add(getTxtScheme(), gridBagConstraints2);
				jContentPane.add(getBtnPopularSchemes(), gridBagConstraints3);
			}
			jContentPane.add(getJPanel(), gridBagConstraints4);
			jContentPane.add(getBtnPanel(), gridBagConstraints5);
		}
		return jContentPane;
	}

	/**
	 * This method initializes lblScheme
	 * 
	 * @return javax.swing.JLabel
	 */
	private JLabel getLabelScheme() {
		if (lblScheme == null) {
			lblScheme = new JLabel();
			lblScheme.setText(Messages.getString("DlgRequestCompanies.lblScheme.text")); //$NON-NLS-1$
		}
		return lblScheme;
	}

	/**
	 * This method initializes lblCompName
	 * 
	 * @return javax.swing.JLabel
	 */
	private JLabel getLabelCompanyName() {
		if (lblCompName == null) {
			lblCompName = makeLabelCompanyName();
		}
		return lblCompName;
	}

	/**
	 * This method initializes txtCompanyName
	 * 
	 * @return javax.swing.JFormattedTextField
	 */
	private JFormattedTextField getTxtCompanyName() {
		if (txtCompanyName == null) {
			txtCompanyName = makeTxtCompanyName(dataProvider);
			txtCompanyName.addFocusListener(new java.awt.event.FocusListener() {
				
				@Override
				public void focusLost(java.awt.event.FocusEvent e) {
				}
				
				@Override
				public void focusGained(java.awt.event.FocusEvent e) {
					// Caret placement is queued so it runs after the current focus event has been
					// handled. It puts the caret after the last character of the prefilled text.
					SwingUtilities.invokeLater(() -> {
						Document doc = txtCompanyName.getDocument();
						if (doc != null) {
							txtCompanyName.setCaretPosition(doc.getLength());
						}
					});
				}
			});
			txtCompanyName.addKeyListener(new KeyListener() {
				
				@Override
				public void keyTyped(KeyEvent e) {
				}
				
				// Key release is used because the document already holds the typed or deleted
				// character by then, so chkEnable sees the new length.
				@Override
				public void keyReleased(KeyEvent e) {
					chkEnable();
				}
				
				@Override
				public void keyPressed(KeyEvent e) {
				}
			});
		}
		return txtCompanyName;
	}
	
	/**
	 * Next is enabled for any non-empty text, including whitespace only. For example, " " has
	 * length 1 and enables it.
	 */
	private void chkEnable(){
		getBtnNext().setEnabled(getTxtCompanyName().getText().length()>0);
	}

	/**
	 * This method initializes txtScheme
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getTxtScheme() {
		if (txtScheme == null) {
			txtScheme = makeTxtScheme(schemesP);
		}
		return txtScheme;
	}

	/**
	 * This method initializes btnPopularSchemes
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getBtnPopularSchemes() {
		if (btnPopularSchemes == null) {
			btnPopularSchemes = new JButton();
			btnPopularSchemes.setText(Messages.getString("DlgRequestCompanies.btnPopularSchemes.text")); //$NON-NLS-1$
			btnPopularSchemes.setToolTipText(Messages.getString("DlgRequestCompanies.btnPopularSchemes.toolTipText")); //$NON-NLS-1$
			// A status of 0 from the schemes dialog means a scheme was picked. Its scheme value's
			// string replaces the scheme text, and chkEnable re-evaluates the buttons.
			btnPopularSchemes.addActionListener(e -> {
				DlgSchemes dlgSchemes = getDlgSchemes();
				dlgSchemes.setVisible(true);
				if (dlgSchemes.getStatus()==0){
					Scheme scheme = dlgSchemes.getScheme();
					getTxtScheme().setText(scheme.getScheme().toString());
					chkEnable();
				}
			});
		}
		return btnPopularSchemes;
	}
	/**
	 * One schemes dialog is created on first use, owned by this dialog, and reused on every later
	 * click.
	 */
	private DlgSchemes getDlgSchemes() {
		if (dlgSchemes == null) {
			dlgSchemes = new DlgSchemes(this, schemesP);
		}
		return dlgSchemes;
	}

	/**
	 * This method initializes btnPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getBtnPanel() {
		if (btnPanel == null) {
			FlowLayout flowLayout5 = new FlowLayout();
			flowLayout5.setAlignment(FlowLayout.TRAILING);
			flowLayout5.setVgap(0);
			flowLayout5.setHgap(5);
			btnPanel = new JPanel();
			btnPanel.setLayout(flowLayout5);
			btnPanel.add(getBtnNext(), null);
			btnPanel.add(getBtnCancel(), null);
		}
		return btnPanel;
	}

	/**
	 * This method initializes btnNext
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getBtnNext() {
		if (btnNext == null) {
			btnNext = new JButton();
			btnNext.setText(Messages.getString("DlgRequestCompanies.btnNext.text")); //$NON-NLS-1$
			// Calling getBtnCancel here creates Cancel first if needed, so both buttons share
			// Cancel's preferred size.
			btnNext.setPreferredSize(getBtnCancel().getPreferredSize());
			btnNext.setToolTipText(Messages.getString("DlgRequestCompanies.btnNext.toolTipText")); //$NON-NLS-1$
			// Starts disabled. chkEnable turns it on once the identifier has text, on key release
			// or window activation.
			btnNext.setEnabled(false);
			btnNext.addActionListener(
					e -> {
						String compName = getIdentifier();						
						// On failed validation nothing changes and the dialog stays open. The
						// check receives the current dts, which may still be null at this point.
						if (isValidIdentifier(this, dts, compName)) {
							status = 0;							
							saveLastUsedCompanyName(dataProvider, compName);
							// The month index is the selected name's position in the list model,
							// for example "December" gives 11. The year is the spinner's numeric
							// value.
							createPeriods(((Number) getJSpinnerYears().getValue()).intValue(), ((SpinnerListModel) getJSpinnerMonths().getModel()).getList().indexOf(getJSpinnerMonths().getValue()));
							DlgRequestCompaniesCommon.setVariablesManager(compName, getScheme(), vPeriods);
							dispose();
						}
					});
		}
		return btnNext;
	}

	/**
	 * Builds up to four periods in a fixed order: current-year duration, previous-year duration,
	 * current-year instant, previous-year instant. For example, nYear 2023 with month 5 (June)
	 * gives 2022-07-01 to 2023-06-30 and 2021-07-01 to 2022-06-30. The instants fall on those end
	 * dates. When no DTS is available the list stays empty.
	 */
	private void createPeriods(int nYear, int nEndOfYearMonth) {
		vPeriods.clear();
		
		if (dts==null){
			dts = dataProvider.getDTS();
		}
	
		if(dts != null){
			// The flags from this info decide whether duration periods, instant periods, both or
			// neither are added.
			ClsCreatePeriodsInfo cInfo = getCreatePeriodsInfo(dts);
			int nPrevYr = nYear - 1;
	
			// current year
			GregorianCalendar startDate = TimeUtils.normalizeTimeZone(new GregorianCalendar());
			GregorianCalendar endDate = TimeUtils.normalizeTimeZone(new GregorianCalendar());
			// A start month of nEndOfYearMonth-11 can be negative, for example -6 for June. The
			// lenient calendar rolls it into the previous year, giving July of nYear-1.
			resetTime(startDate, nYear, nEndOfYearMonth-11, false);
			resetTime(endDate, nYear, nEndOfYearMonth, true);
			
			// previous year
			GregorianCalendar startDatePrevYr = TimeUtils.normalizeTimeZone(new GregorianCalendar());
			GregorianCalendar endDatePrevYr = TimeUtils.normalizeTimeZone(new GregorianCalendar());
			resetTime(startDatePrevYr, nPrevYr, nEndOfYearMonth-11, false);
			resetTime(endDatePrevYr, nPrevYr, nEndOfYearMonth, true);
			
			if (cInfo.bCreateDurationPeriods) {
				vPeriods.add(new XBRLPeriod(dts, startDate, endDate, false, false));
				vPeriods.add(new XBRLPeriod(dts, startDatePrevYr, endDatePrevYr, false, false));
			}
			if (cInfo.bCreateInstantPeriods) {
				vPeriods.add(new XBRLPeriod(dts, endDate, false, false));
				vPeriods.add(new XBRLPeriod(dts, endDatePrevYr, false, false));
			}
			// The chosen end-of-year month, 0-based, is handed to the application when it
			// implements HasBoySupport.
			Object app = AppContext.getApplication();
			if (app instanceof HasBoySupport){
				((HasBoySupport) app).setEoyMonth(nEndOfYearMonth);
			}
		}
	}
	
	/**
	 * Sets midnight on the first of the month. For an end date it moves to the next month's first
	 * and steps back one day. For example, month 11 becomes 12, which the lenient calendar reads
	 * as January of the next year, and the result is 31 December of nYear. The final getTime
	 * forces the calendar to recompute its fields after the set and add calls.
	 */
	private void resetTime(GregorianCalendar gc, int nYear, int nMonth, boolean bIsEnd) {
		gc.setLenient(true);
		// For an end date: first day of the following month, minus one day
		if (bIsEnd) nMonth++;
		gc.set(nYear, nMonth, 1, 0, 0, 0);
		gc.set(Calendar.MILLISECOND, 0);
		if (bIsEnd) gc.add(Calendar.DATE, -1);
		gc.getTime();
	}

	@Override
	public XBRLPeriod[] getPeriods() {
		XBRLPeriod[] periods = new XBRLPeriod[vPeriods.size()];
		return vPeriods.toArray(periods);
	}
	
	/**
	 * This method initializes btnCancel
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getBtnCancel() {
		if (btnCancel == null) {
			btnCancel = new JButton();
			btnCancel.setText(Messages.getString("DlgRequestCompanies.btnCancel.text")); //$NON-NLS-1$
			btnCancel.addActionListener(
					e -> {
						// Cancel leaves any previously built periods untouched. Only the status
						// marks the dialog as aborted.
						status = -1;
						dispose();
					});
		}
		return btnCancel;
	}

	@Override
	public int getStatus() {
		return status;
	}

	@Override
	public String getScheme() {
		return getTxtScheme().getText();
	}

	@Override
	public String getIdentifier(){
		return getTxtCompanyName().getText();
	}

	public void setScheme(String scheme) {
		getTxtScheme().setText(scheme);
	}

	/**
	 * Setting text here does not call chkEnable. The Next button is refreshed on the next window
	 * activation instead.
	 */
	public void setIdentifier(String txt){
		getTxtCompanyName().setText(txt);
	}

	private JSpinner getJSpinnerYears() {
		if (jSpinnerYears == null) {
			jSpinnerYears = makeJSpinnerYears();
			ChangeListener cl = e -> updateTooltips();
			// The listener is attached to the model, so it also fires for programmatic value
			// changes.
			jSpinnerYears.getModel().addChangeListener(cl);
		}
		return jSpinnerYears;
	}

	private void updateTooltips(){
		GregorianCalendar startDate = TimeUtils.normalizeTimeZone(new GregorianCalendar());
		startDate.set(Calendar.YEAR, ((Number) getJSpinnerYears().getValue()).intValue());
		startDate.set(Calendar.DATE, 1);
		startDate.set(Calendar.HOUR_OF_DAY, 0);
		startDate.set(Calendar.MINUTE, 0);
		startDate.set(Calendar.SECOND, 0);
		startDate.set(Calendar.MILLISECOND, 0);
	}
	
	/**
	 * Lays out a single row: year label, year spinner, month label, month spinner. Both spinners
	 * have weightx 1 and share any extra width.
	 */
	private JPanel getJPanel() {
		if (jPanel == null) {
			GridBagConstraints gridBagConstraints14;

			GridBagConstraints gridBagConstraints16;
			JLabel jLabelMonth = null;
			GridBagConstraints gridBagConstraints12;
			GridBagConstraints gridBagConstraints31;
			JLabel jLabel = null;
			gridBagConstraints16 = new GridBagConstraints();
			gridBagConstraints16.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints16.gridy = 0;
			gridBagConstraints16.weightx = 1.0;
			gridBagConstraints16.insets = new Insets(0, 3, 5, 0);
			gridBagConstraints16.gridx = 3;
			gridBagConstraints12 = new GridBagConstraints();
			gridBagConstraints12.gridx = 2;
			gridBagConstraints12.insets = new Insets(0, 5, 5, 5);
			gridBagConstraints12.gridy = 0;
			jLabelMonth = new JLabel();
			jLabelMonth.setText(Messages.getString("DlgRequestCompanies2.jLabelMonth.text")); //$NON-NLS-1$
			gridBagConstraints31 = new GridBagConstraints();
			gridBagConstraints31.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints31.gridx = 1;
			gridBagConstraints31.gridy = 0;
			gridBagConstraints31.weightx = 1.0;
			gridBagConstraints31.insets = new Insets(0, 3, 5, 5);
			gridBagConstraints31.anchor = GridBagConstraints.WEST;
			gridBagConstraints14 = new GridBagConstraints();
			gridBagConstraints14.gridx = 0;
			gridBagConstraints14.gridy = 0;
			gridBagConstraints14.insets = new Insets(0, 5, 5, 5);

			jLabel = new JLabel();
			jLabel.setText(Messages.getString("DlgRequestCompanies.jLabel.text")); //$NON-NLS-1$
			jPanel = new JPanel();
			jPanel.setLayout(new GridBagLayout());
			jPanel.add(jLabel, gridBagConstraints14);
			jPanel.add(getJSpinnerYears(), gridBagConstraints31);
			jPanel.add(jLabelMonth, gridBagConstraints12);
			jPanel.add(getJSpinnerMonths(), gridBagConstraints16);

		}
		return jPanel;
	}
	
	/**
	 * Only the year spinner is toggled. The month spinner stays enabled.
	 */
	public void setAskPeriods(boolean b) {
		getJSpinnerYears().setEnabled(b);
	}

	private JSpinner getJSpinnerMonths() {
		if (jSpinnerMonths == null) {
			jSpinnerMonths = new JSpinner(new SpinnerListModel(Arrays.asList(monthNames).subList(0, 12)));
			// Calendar.DECEMBER is 11, so the default is the twelfth name, giving a calendar-year
			// fiscal year.
			jSpinnerMonths.getModel().setValue(monthNames[Calendar.DECEMBER]);
		}
		return jSpinnerMonths;
	}

	@Override
	public int getDateStep() {
		return dateStep;
	}

	@Override
	public void setDateStep(int btnIdx) {
		this.dateStep = btnIdx;
	}
	
	public HandleDateStep.InstantMode getInstantMode(){
		// Always reports ANY, whatever was passed to setInstantMode.
		return HandleDateStep.InstantMode.ANY;
	}

	public void setInstantMode(HandleDateStep.InstantMode dsiIdx) {
	}

	@Override
	public void setDts(DTSContainer dts) {
		// A preset DTS lets createPeriods skip asking the data provider.
		this.dts = dts;
	}

	@Override
	public void clear() {
		this.dts = null;
		this.vPeriods.clear();
	}

	@Override
	public void addMissingContexts(XBRLInstance instance) {
		Set<XBRLPeriod> instantPeriods = new TreeSet<XBRLPeriod>(XBRLPeriod.TimeSorterInstance);
		Set<XBRLPeriod> durationPeriods = new TreeSet<XBRLPeriod>(XBRLPeriod.TimeSorterInstance);
		Set<Duration> durationTypes = new HashSet<Duration>();
		
		classifyContexts(instance, instantPeriods, durationPeriods);
		
		// get a view of the durations we have: calculate durations for all duration period, add them to a set of durations (so,un-duplicated)
		// date index 1 is the start date, 2 the end date
		durationPeriods.forEach(p -> durationTypes.add(TimeUtils.calculateDuration(p.getGregorianCalendarDate(XBRLPeriod.START), p.getGregorianCalendarDate(XBRLPeriod.END))));
		
		// use the duration only if all duration periods share it and it is one year
		boolean haveDuration = !durationTypes.isEmpty();
		boolean haveExactlyOneDuration = haveDuration && durationTypes.size()==1;
		Duration eoyDuration = null;
		if (haveExactlyOneDuration && durationTypes.iterator().next().getYears()==1){
			eoyDuration = durationTypes.iterator().next();
		}
		boolean haveInstant = !instantPeriods.isEmpty();

		int startYR=-1;
		int startMO=-1;
		if (eoyDuration!=null){
			// base year and month on the end date of the last duration period
			XBRLPeriod[] durArr = new XBRLPeriod[durationPeriods.size()];
			durArr = durationPeriods.toArray(durArr);
			startYR = durArr[durArr.length-1].getRawGregorianCalendarDate(XBRLPeriod.END).get(Calendar.YEAR);
			startMO = durArr[durArr.length-1].getRawGregorianCalendarDate(XBRLPeriod.END).get(Calendar.MONTH);
		} else if (haveInstant && !haveDuration){
			// if no duration but instant, base on the last instant (date index 0)
			XBRLPeriod[] insArr = new XBRLPeriod[instantPeriods.size()];
			insArr = instantPeriods.toArray(insArr);
			startYR = insArr[insArr.length-1].getRawGregorianCalendarDate(XBRLPeriod.INSTANT).get(Calendar.YEAR);
			startMO = insArr[insArr.length-1].getRawGregorianCalendarDate(XBRLPeriod.INSTANT).get(Calendar.MONTH);
		}

		// Both must be non-negative. The -1 sentinel cannot clash, because January is month 0.
		if(startYR > -1 && startMO > -1) {
			// If no DTS is available, createPeriods leaves the list empty and the loop adds
			// nothing.
			createPeriods(startYR, startMO);
			
			for(XBRLPeriod period: vPeriods) {
				addMissingContext(instance, period);
			}
			// Clearing keeps these generated periods from being returned later by getPeriods.
			vPeriods.clear();
		}
		
		
	}

	/**
	 * Forever periods are skipped. The duration and instant tests are independent, so each
	 * remaining period is placed by its own flags.
	 */
	private void classifyContexts(XBRLInstance instance, Set<XBRLPeriod> instantPeriods, Set<XBRLPeriod> durationPeriods) {
		Iterator<XBRLContext> contexts = instance.getInstanceRootNode().getContexts();
		while(contexts.hasNext()){
			XBRLPeriod p = contexts.next().getPeriod();
			if (p.isForever()) {continue;}
			if (p.isDuration()){
				durationPeriods.add(p);
			}
			if (p.isInstant()){
				instantPeriods.add(p);
			}
		}
	}

	@Override
	public void setAllInstant(boolean enable) {
	}
	
}

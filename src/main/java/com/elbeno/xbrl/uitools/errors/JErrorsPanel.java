/*
 * Swing panel that shows a validation report in a JLinkableErrorsTable and summarizes it in a
 * colored label. updateReport is the entry point: it hands the report to the table, rebuilds the
 * summary, enables the filter field only for a non-empty report, and shows a balloon once more
 * than 25 EFM exceptions appear. The header row with summary, filter field and Excel export button
 * is built only when requested and the data provider supports Excel reports; otherwise the table
 * fills the panel alone. Each edit of the filter field re-filters the table.
 */
package com.elbeno.xbrl.uitools.errors;

import com.elbeno.xbrl.adins.efm.errors.EFMValidationException;
import com.elbeno.xbrl.gui.basic.AppContext;
import com.elbeno.xbrl.om.XBRLValidationReport;
import com.elbeno.xbrl.om.errors.XBRLAssertionResult;
import com.elbeno.xbrl.om.errors.XBRLInconsistency;
import com.elbeno.xbrl.om.errors.XBRLValidationException;
import com.elbeno.xbrl.util.GeneralIterable;
import com.rs.xbrl.common.gui.DimensionsPaneDataProvider;
import com.rs.xbrl.common.gui.HasSetDTS;
import com.rs.xbrl.common.gui.balloons.AppBalloon;
import com.rs.xbrl.validator.GenerateExcelReportAction;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.util.Iterator;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class JErrorsPanel extends JPanel 
{

	private JButton btnExportToExcel = null;
	private JScrollPane errorsScroll = null;
	private JLinkableErrorsTable jErrorsTable = null;
	/**
	 * This is the provider given to the constructor. The table always receives it, and in the full
	 * layout the Excel export action also uses it as its validator.
	 */
	private transient DimensionsPaneDataProvider pdp = null;
	private static final long serialVersionUID = -4447833485035310743L;
	private JLabel lblSummary;
	private JLabel lblFilter;
	private JTextField txtFilter;
	private Component horizontalGlue;


	public JErrorsPanel(boolean bGenerateExcelReport, DimensionsPaneDataProvider validator) 
	{
		this.pdp = validator;
		
		initialize(bGenerateExcelReport);
	}

	private void initialize(boolean bGenerateExcelReport) 
	{
		// Both conditions are needed, because building the export button casts pdp to
		// HasGenerateExcelReport.
		if (bGenerateExcelReport && pdp instanceof GenerateExcelReportAction.HasGenerateExcelReport)
		{
			GridBagLayout gridBagLayout = new GridBagLayout();
		    // There are five columns: summary, glue, filter label, filter field and export button.
		    // Columns 0, 1 and 3 share the spare width, and row 1 takes all the spare height for
		    // the table.
		    gridBagLayout.columnWeights = new double[]{1.0, 1.0, 0.0, 1.0, 0.0};
		    gridBagLayout.rowWeights = new double[]{0.0, 1.0};
		    setLayout(gridBagLayout);
		    GridBagConstraints gbc_lblSummary = new GridBagConstraints();
		    gbc_lblSummary.fill = GridBagConstraints.BOTH;
		    gbc_lblSummary.insets = new Insets(0, 5, 0, 5);
		    gbc_lblSummary.gridx = 0;
		    gbc_lblSummary.gridy = 0;
		    add(getLblSummary(), gbc_lblSummary);
		    GridBagConstraints gbc_horizontalGlue = new GridBagConstraints();
		    gbc_horizontalGlue.fill = GridBagConstraints.HORIZONTAL;
		    gbc_horizontalGlue.gridx = 1;
		    gbc_horizontalGlue.gridy = 0;
		    add(getHorizontalGlue(), gbc_horizontalGlue);
		    GridBagConstraints gbc_lblFilter = new GridBagConstraints();
		    gbc_lblFilter.anchor = GridBagConstraints.EAST;
		    gbc_lblFilter.insets = new Insets(0, 0, 0, 5);
		    gbc_lblFilter.gridx = 2;
		    gbc_lblFilter.gridy = 0;
		    add(getLblFilter(), gbc_lblFilter);
		    GridBagConstraints gbc_txtFilter = new GridBagConstraints();
		    gbc_txtFilter.insets = new Insets(0, 0, 0, 5);
		    gbc_txtFilter.fill = GridBagConstraints.HORIZONTAL;
		    gbc_txtFilter.gridx = 3;
		    gbc_txtFilter.gridy = 0;
		    add(getTxtFilter(), gbc_txtFilter);
		    GridBagConstraints gbc_btnExport = new GridBagConstraints();
		    gbc_btnExport.gridx = 4;
		    gbc_btnExport.gridy = 0;
		    add(getBtnExportToExcel(), gbc_btnExport);
		    GridBagConstraints gbc_scrollErrorTable = new GridBagConstraints();
		    // The table spans all five header columns below them.
		    gbc_scrollErrorTable.gridwidth = 5;
		    gbc_scrollErrorTable.fill = GridBagConstraints.BOTH;
		    gbc_scrollErrorTable.gridx = 0;
		    gbc_scrollErrorTable.gridy = 1;
		    add(getJScrollErrorsTable(), gbc_scrollErrorTable);
		}
		else
		{
			// In this layout the summary label and filter field are never added, yet updateReport
			// still creates and updates them through their lazy getters.
			setLayout(new BorderLayout());
			add(getJScrollErrorsTable(), BorderLayout.CENTER);
		}
	}

	/**
	 * The button is built on first use. It is only reached from the full layout, where pdp is
	 * known to implement HasGenerateExcelReport.
	 */
	private JButton getBtnExportToExcel() 
	{
		if(btnExportToExcel == null) 
		{
			final GenerateExcelReportAction action = new GenerateExcelReportAction();
			btnExportToExcel = new JButton(action);
			btnExportToExcel.setAlignmentX(Component.CENTER_ALIGNMENT);
			
			action.setValidator((GenerateExcelReportAction.HasGenerateExcelReport)pdp);
			
			btnExportToExcel.setAction(action);
		}
		return btnExportToExcel;
	}

	private JScrollPane getJScrollErrorsTable() 
	{
		if(errorsScroll == null) 
		{
			errorsScroll = new JScrollPane();
			errorsScroll.setViewportView(getJErrorsTable());
		}
		return errorsScroll;
	}
	private JLinkableErrorsTable getJErrorsTable() 
	{
		if(jErrorsTable == null)
		{
			jErrorsTable = new JLinkableErrorsTable(pdp);			
		}
		return jErrorsTable;
	}
	
	/**
	 * With a null report, the summary shows the OK text with zero counts, the filter is disabled
	 * and no balloon is shown.
	 */
	public void updateReport(XBRLValidationReport newReport) 
	{
		getJErrorsTable().updateReport(newReport);

		updateSummaryLabel(newReport);
		
		enableDisableFilter(newReport);
		
		chkPopupEFM(newReport);
	}
	
	/**
	 * Only EFMValidationException entries are counted. The balloon is attempted on the 26th and
	 * the loop then stops, so it appears at most once per report. If creating it throws, the loop
	 * continues and retries at each further EFM exception.
	 */
	private void chkPopupEFM(XBRLValidationReport newReport)
	{
		if (newReport == null)
			return;
		
		int eCount = 0;
		
		//Compute error count.
		for(XBRLValidationException e : GeneralIterable.asIterator(newReport.getExceptions()))
		{
			if (e instanceof EFMValidationException)
				if (++eCount > 25)
				{
					try
					{
						// The balloon is anchored to the scroll pane, and its HTML text comes from
						// a resource loaded by FileMessages.
						AppBalloon.BalloonFactory("JErrorsPanelEFM",  errorsScroll, FileMessages.getString("JErrorsPanelEFM.BallonText.html"));
						break;
					}
					catch (Exception e1)
					{
					}
				}
		}
	}

	private void updateSummaryLabel(XBRLValidationReport newReport) 
	{
		// Report exceptions count as errors and inconsistencies as warnings. Assertion results add
		// to these by severity, and OK results are counted as messages.
		int errorCount = newReport == null ? 0 : newReport.getExceptionsCount();
		
		int warningCount = newReport == null ? 0 : newReport.getInconsistenciesCount();
		
		int errors = 0;
		int warnings = 0;
		int msg = 0;
		if (newReport != null && newReport.assertionResultsAvailable())
		{
			for(String type : newReport.getAssertionResultIDs())
			{
				for(XBRLAssertionResult r : newReport.getAssertionResult(type))
				{
					switch (r.getSeverity())
					{
						case OK:
							msg++;
							break;
							
						case WARNING:
							warnings++;
							break;
							
						case ERROR:
							errors++;
							break;
							
						default:
							break;
					}
				}
			}
		}
		
		StringBuilder sb = new StringBuilder();
		
		// Example: 2 exceptions, 1 inconsistency and 3 OK assertion results give red text. It
		// shows the error heading, then "; " and the two-errors text, "; " and the
		// one-inconsistency text, and "; " and the three-messages text.
		if (errorCount + errors == 0)
		{
			if (warningCount + warnings == 0)
			{
				//OK!
				getLblSummary().setForeground(Color.BLUE);
				sb.append(com.elbeno.xbrl.uitools.errors.Messages.getString("JErrorsPanel.lblSummary.OK"));
				
				if (msg > 0)
				{
					processMessages(msg, sb);
				}
			}
			else
			{
				//Just warnings?...
				getLblSummary().setForeground(new Color(128,64,0));
				sb.append(com.elbeno.xbrl.uitools.errors.Messages.getString("JErrorsPanel.lblSummary.Warning"));
				
				// The warning total is at least 1 in this branch, so the zero case of
				// processInconsistencies is not reached from here.
				processInconsistencies(warningCount+warnings, sb);
				
				if (msg > 0)
				{
					processMessages(msg, sb);
				}
			}
		}
		else
		{
			//And yes, errors is a superset of warnings...
			getLblSummary().setForeground(Color.RED);
			sb.append(com.elbeno.xbrl.uitools.errors.Messages.getString("JErrorsPanel.lblSummary.Error"));
			
			// The error total is at least 1 in this branch, so the fixed single-error text or the
			// formatted plural text is used.
			processErrors(errorCount+errors, sb);
			
			if (warningCount+warnings>0)
				processInconsistencies(warningCount+warnings, sb);
			
			if (msg > 0)
			{
				processMessages(msg, sb);
			}
		}

		getLblSummary().setText(sb.toString());
	}
	
	/**
	 * Each process method starts its part with a "; " separator, so the heading must already be in
	 * sb. A count of 1 uses a fixed string, and larger counts are put into a pattern through
	 * String.format.
	 */
	private void processErrors(int errorCount, StringBuilder sb)
	{
		sb.append("; "); //$NON-NLS-1$

		if (errorCount == 0)
		{
			sb.append(com.elbeno.xbrl.uitools.errors.Messages.getString("JErrorPanel.lblSummary.NoErrors"));
		}
		else if (errorCount == 1)
		{
			sb.append(com.elbeno.xbrl.uitools.errors.Messages.getString("JErrorPanel.lblSummary.OneError"));
		}
		else
		{
			sb.append(String.format(com.elbeno.xbrl.uitools.errors.Messages.getString("JErrorPanel.lblSummary.Errors"), errorCount)); //$NON-NLS-1$
		}
	}	
	
	private void processInconsistencies(int inconsistencyCount, StringBuilder sb)
	{
		sb.append("; "); //$NON-NLS-1$

		if (inconsistencyCount == 0)
		{
			sb.append(com.elbeno.xbrl.uitools.errors.Messages.getString("JErrorPanel.lblSummary.NoInconsistencies"));
		}
		else if (inconsistencyCount == 1)
		{
			sb.append(com.elbeno.xbrl.uitools.errors.Messages.getString("JErrorPanel.lblSummary.OneInconsistency"));
		}
		else
		{
			sb.append(String.format(com.elbeno.xbrl.uitools.errors.Messages.getString("JErrorPanel.lblSummary.Inconsistencies"), inconsistencyCount)); //$NON-NLS-1$
		}
	}

	/**
	 * Unlike the other two, a zero count adds nothing here, not even the separator.
	 */
	private void processMessages(int messageCount, StringBuilder sb)
	{
		if (messageCount == 0)
			return;
		
		sb.append("; "); //$NON-NLS-1$

		if (messageCount == 1)
		{
			sb.append(com.elbeno.xbrl.uitools.errors.Messages.getString("JErrorPanel.lblSummary.OneMessage"));
		}
		else
		{
			sb.append(String.format(com.elbeno.xbrl.uitools.errors.Messages.getString("JErrorPanel.lblSummary.Messages"), messageCount)); //$NON-NLS-1$
		}
	}
	
	public XBRLAssertionResult getUserSelectedAssertionResult() 
	{
		return getJErrorsTable().getUserSelectedAssertionResult();
	}

	public XBRLInconsistency getUserSelectedInconsistency() 
	{
		return getJErrorsTable().getUserSelectedInconsistency();
	}
	
	/**
	 * The label is created lazily so the summary can be set even in the layout that never adds it.
	 */
	private JLabel getLblSummary() 
	{
		if(lblSummary == null) 
			lblSummary = new JLabel(com.elbeno.xbrl.uitools.errors.Messages.getString("JErrorsPanel.lblSummary.OK")); //$NON-NLS-1$
		
		return lblSummary;
	}
	private JLabel getLblFilter()
	{
		if(lblFilter == null)
			lblFilter = new JLabel(com.elbeno.xbrl.uitools.errors.Messages.getString("JErrorsPanel.lblLblfilter.text")); //$NON-NLS-1$
		
		return lblFilter;
	}
	/**
	 * The field starts disabled until enableDisableFilter sees a non-empty report. A DTSSet
	 * property change on the application clears the text, which fires the document listener once
	 * more if there was text, refiltering with an empty string.
	 */
	private JTextField getTxtFilter() 
	{
		if(txtFilter == null)
		{
			txtFilter = new JTextField();
			txtFilter.setText(""); //$NON-NLS-1$
			txtFilter.setColumns(10);
			txtFilter.setEnabled(false);
			
			txtFilter.getDocument().addDocumentListener(new DocumentListener()
			{
				@Override
				public void removeUpdate(DocumentEvent e) { filterResult(); }
				
				@Override
				public void insertUpdate(DocumentEvent e) { filterResult(); }
				
				@Override
				public void changedUpdate(DocumentEvent e) { filterResult(); }
			});
			
			Object ctx = AppContext.getApplication();
			if (ctx instanceof HasSetDTS)
				((HasSetDTS)ctx).addPropertyChangeListener("DTSSet", (PropertyChangeEvent p)->txtFilter.setText("")); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return txtFilter;
	}
	
	private void enableDisableFilter(XBRLValidationReport newReport)
	{
		getTxtFilter().setEnabled(newReport != null && !newReport.isEmpty());
	}
	
	/**
	 * The whole field text goes to the table, which decides what matches.
	 */
	private void filterResult()
	{
		getJErrorsTable().filterReport(getTxtFilter().getText());
	}
	private Component getHorizontalGlue() 
	{
		if (horizontalGlue == null)
		{
			horizontalGlue = Box.createHorizontalGlue();
		}
		return horizontalGlue;
	}
}

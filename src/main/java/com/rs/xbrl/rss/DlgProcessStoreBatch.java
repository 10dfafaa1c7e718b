/*
 * Shows the progress of storing a batch of reports and keeps a background worker running while the
 * dialog is open. setBatchData starts a thread running ProcessBatch. For each BatchData entry,
 * that thread posts the entry's fields and position to the dialog on the Swing event thread, then
 * calls RSS_Storage_SEC.processAddFile. A log appender on the storage logger copies each formatted
 * message into the log field. The Cancel button sets a flag shared with the worker, and the worker
 * checks it before each entry; the isVisible checks stop the worker from updating a dialog that
 * has already been dismissed.
 */
package com.rs.xbrl.rss;

import com.elbeno.xbrl.gui.basic.ExceptionDialog;
import com.elbeno.xbrl.store.StorageEvent;
import com.elbeno.xbrl.store.StorageEventListener;
import com.elbeno.xbrl.store.services.RSS_Storage_SEC;
import com.elbeno.xbrl.util.LogUtils;

import java.awt.Cursor;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.Filter;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.filter.ThresholdFilter;

public class DlgProcessStoreBatch extends JDialog {

	private static final long serialVersionUID = 3489963213265743063L;

	private JPanel jContentPane = null;

	private JLabel jLabel = null;

	private JTextField txtCompanyName = null;

	private JLabel jLabel1 = null;

	private JTextField txtCik = null;

	private JLabel jLabel2 = null;

	private JTextField txtUrl = null;

	private JPanel jPanel = null;

	private JButton btnBackground = null;

	private JButton btnCancel = null;

	private JProgressBar jProgressBar = null;

	private JTextField txtLog = null;

	/**
	 * Written by the Cancel button on the event thread and read by the worker thread before each
	 * entry; setBatchData resets it to false.
	 */
	private boolean bCancel = false;

	/**
	 * Holds the cursor in effect before initialize switched to the wait cursor. It is restored on
	 * window close, by the background button and by the worker when it finishes.
	 */
	private Cursor cur = null;

	private DlgCancelling dlgCancelling = null;

	public DlgProcessStoreBatch(final Frame parent) {
		super(parent);
		initialize();
		setLocation(ExceptionDialog.relativePosition(parent));
	}

	/**
	 * This method initializes this
	 *
	 */
	private void initialize() {
		this.setSize(540, 204);
		this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		this.setTitle("Batch storage of XBRL reports");
		// The original cursor is captured before it is replaced, so every exit path can put it
		// back.
		cur = this.getCursor();
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		this.setContentPane(getJContentPane());
		// Closing from the title bar only restores the cursor, and DISPOSE_ON_CLOSE then disposes
		// the dialog. The cancel flag is not set, so a running worker carries on.
		this.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(final WindowEvent e) {
				if (cur != null)
					setCursor(cur);
			}
		});
	}

	/**
	 * This method initializes jContentPane
	 *
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane() {
		// Built once and cached. Column 1 holds labels anchored east and column 2 holds the fields
		// that take the extra width: rows 0 to 2 are name, CIK and URL, row 3 is the progress bar,
		// row 4 the log field and row 5 the button panel. The last three rows span both columns.
		if (jContentPane == null) {
			final GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			gridBagConstraints2.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints2.gridy = 4;
			gridBagConstraints2.weightx = 1.0;
			gridBagConstraints2.gridwidth = 2;
			gridBagConstraints2.gridx = 1;
			final GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.gridx = 1;
			gridBagConstraints1.gridwidth = 2;
			gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints1.gridy = 3;
			final GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.gridx = 1;
			gridBagConstraints.gridwidth = 2;
			gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints.gridy = 5;
			final GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
			gridBagConstraints6.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints6.gridy = 2;
			gridBagConstraints6.weightx = 1.0;
			gridBagConstraints6.gridx = 2;
			final GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
			gridBagConstraints5.gridx = 1;
			gridBagConstraints5.anchor = GridBagConstraints.EAST;
			gridBagConstraints5.gridy = 2;
			jLabel2 = new JLabel();
			jLabel2.setText("URL:");
			final GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
			gridBagConstraints4.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints4.gridy = 1;
			gridBagConstraints4.weightx = 1.0;
			gridBagConstraints4.gridx = 2;
			final GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
			gridBagConstraints3.gridx = 1;
			gridBagConstraints3.anchor = GridBagConstraints.EAST;
			gridBagConstraints3.gridy = 1;
			jLabel1 = new JLabel();
			jLabel1.setText("CIK:");
			final GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
			gridBagConstraints11.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints11.gridy = 0;
			gridBagConstraints11.weightx = 1.0;
			gridBagConstraints11.gridx = 2;
			final GridBagConstraints gridBagConstraints41 = new GridBagConstraints();
			gridBagConstraints41.gridx = 1;
			gridBagConstraints41.anchor = GridBagConstraints.EAST;
			gridBagConstraints41.gridy = 0;
			jLabel = new JLabel();
			jLabel.setText("Company name:");
			jContentPane = new JPanel();
			jContentPane.setLayout(new GridBagLayout());
			jContentPane.add(jLabel, gridBagConstraints41);
			jContentPane.add(getTxtCompanyName(), gridBagConstraints11);
			jContentPane.add(jLabel1, gridBagConstraints3);
			jContentPane.add(getTxtCik(), gridBagConstraints4);
			jContentPane.add(jLabel2, gridBagConstraints5);
			jContentPane.add(getTxtUrl(), gridBagConstraints6);
			jContentPane.add(getJPanel(), gridBagConstraints);
			jContentPane.add(getJProgressBar(), gridBagConstraints1);
			jContentPane.add(getTxtLog(), gridBagConstraints2);
		}
		return jContentPane;
	}

	/**
	 * Each call starts a new worker thread. The flag is cleared first so that a cancel from an
	 * earlier batch does not stop this one at its first check.
	 */
	public void setBatchData(BatchData[] bData) {
		bCancel = false;
		new Thread(new ProcessBatch(this, bData), "BathLoad").start();
	}

	protected boolean isCancel() {
		return bCancel;
	}

	private JTextField getTxtCompanyName() {
		if (txtCompanyName == null) {
			txtCompanyName = new JTextField();
			txtCompanyName.setEditable(false);
		}
		return txtCompanyName;
	}

	private JTextField getTxtCik() {
		if (txtCik == null) {
			txtCik = new JTextField();
			txtCik.setEditable(false);
		}
		return txtCik;
	}

	private JTextField getTxtUrl() {
		if (txtUrl == null) {
			txtUrl = new JTextField();
			txtUrl.setEditable(false);
		}
		return txtUrl;
	}

	private JPanel getJPanel() {
		if (jPanel == null) {
			final GridBagConstraints gridBagConstraints21 = new GridBagConstraints();
			gridBagConstraints21.gridx = 1;
			gridBagConstraints21.gridy = 0;
			jPanel = new JPanel();
			jPanel.setLayout(new GridBagLayout());
			jPanel.add(getBtnBackground(), new GridBagConstraints());
			jPanel.add(getBtnCancel(), gridBagConstraints21);
		}
		return jPanel;
	}

	private JButton getBtnBackground() {
		if (btnBackground == null) {
			btnBackground = new JButton();
			btnBackground.setText("Keep running in background");
			btnBackground.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			// Disposes the dialog without setting the cancel flag, so the worker keeps storing.
			// Its isVisible checks then skip the field updates and the final dispose.
			btnBackground.addActionListener(new ActionListener() {
				public void actionPerformed(final ActionEvent e) {
					if (cur != null)
						setCursor(cur);
					dispose();
				}
			});
		}
		return btnBackground;
	}

	private JButton getBtnCancel() {
		if (btnCancel == null) {
			btnCancel = new JButton();
			btnCancel.setText("Cancel...");
			btnCancel.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			// Disables both buttons so cancel cannot be requested twice and the dialog cannot be
			// sent to the background meanwhile. It then shows the cancelling dialog before setting
			// the flag. The worker only sees the flag before the next entry, so the processAddFile
			// call already under way completes first.
			btnCancel.addActionListener(new ActionListener() {
				public void actionPerformed(final ActionEvent e) {

					getBtnCancel().setEnabled(false);
					getBtnBackground().setEnabled(false);

					getBtnCancel().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					getBtnBackground().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

					getDlgCancelling().setVisible(true);

					setCancelFlag(true);
				}
			});
		}
		return btnCancel;
	}

	private DlgProcessStoreBatch getInstance() {
		return this;
	}

	/**
	 * Created lazily with this dialog as its owner and reused on later calls.
	 */
	protected DlgCancelling getDlgCancelling() {
		if (dlgCancelling == null)
			dlgCancelling = new DlgCancelling(getInstance());
		return dlgCancelling;
	}

	protected void setCancelFlag(boolean bCancel) {
		this.bCancel = true;
	}

	private JProgressBar getJProgressBar() {
		if (jProgressBar == null)
			jProgressBar = new JProgressBar();
		return jProgressBar;
	}

	private JTextField getTxtLog() {
		if (txtLog == null) {
			txtLog = new JTextField();
			txtLog.setEditable(false);
		}
		return txtLog;
	}

	/**
	 * Runs on the worker thread and reaches the dialog only through the package's accessors. Every
	 * Swing field update is posted with invokeLater.
	 */
	private static class ProcessBatch implements Runnable {

		private DlgProcessStoreBatch parentDlg = null;
		private BatchData[] bData = null;

		public ProcessBatch(final DlgProcessStoreBatch parent, final BatchData[] bData) {
			super();
			parentDlg = parent;
			this.bData = bData;
		}

		@Override
		public void run() {

			// One storage service instance serves every entry in the batch.
			RSS_Storage_SEC sec = new RSS_Storage_SEC();

			final Logger log4jLogger = LogManager.getLogger(RSS_Storage_SEC.class);

			// Setting the storage logger to ALL and adding an appender whose filter accepts every
			// level lets each message from RSS_Storage_SEC reach the log field.
			LogUtils.setLevel(log4jLogger, Level.ALL);

			final ThresholdFilter filter = ThresholdFilter.createFilter(Level.ALL, Filter.Result.ACCEPT, Filter.Result.DENY);

			LogUtils.addAppender(log4jLogger, new AbstractAppender("local", filter, null, false, null) {

				{
					start();
				}

				@Override
				public void append(final LogEvent event) {
					// append runs on whichever thread logs, so the text change is posted to the
					// event thread. Each message replaces the previous one rather than
					// accumulating.
					SwingUtilities.invokeLater(new Runnable() {

						@Override
						public void run() {
							if (parentDlg.isVisible())
								parentDlg.getTxtLog().setText(event.getMessage().getFormattedMessage());
						}
					});
				}
			});

			int iCur = 0;

			// The maximum is one more than the entry count. With 3 entries the maximum is 4, and
			// the posted values are 1, 2 and 3.
			parentDlg.getJProgressBar().setMaximum(bData.length + 1);

			for (BatchData b : bData) {

				// Check if we are cancelled
				if (parentDlg.isCancel())
					break;

				iCur++;

				// Copied into an effectively final local so the anonymous Runnable can capture the
				// value current for this entry.
				final int iCur1 = iCur;

				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						if (parentDlg.isVisible()) {

							parentDlg.getTxtCompanyName().setText(b.getCompanyName());
							parentDlg.getTxtCik().setText(b.getCik());
							parentDlg.getTxtUrl().setText(b.getURL());

							parentDlg.getJProgressBar().setValue(iCur1);
						}
					}
				});

				// The options "-l DEBUG" are rebuilt for each entry and passed to processAddFile.
				List<String> logOptions = new ArrayList<>();

				logOptions.add("-l");
				logOptions.add("DEBUG");

				// The listener shows the event's exception in an ExceptionDialog only when the
				// event reports status -1; other statuses are ignored.
				sec.processAddFile(b.getCompanyName(), b.getCik(), b.getURL(), logOptions, false, false, new StorageEventListener[] { new StorageEventListener() {

					@Override
					public void documentStoredEvent(StorageEvent se) {

						if (se.getStatus() == -1)
							ExceptionDialog.showMessage(se.getException());
					}
				} });
			}

			// Reached whether the loop finished or stopped on the cancel flag. The cursor is
			// restored and the dialog disposed only if it is still visible; if the user chose
			// background or closed it, it is already gone.
			if ((parentDlg.cur != null) && parentDlg.isVisible())
				parentDlg.setCursor(parentDlg.cur);

			if (parentDlg.isVisible())
				parentDlg.dispose();
		}
	}
}

/*
 * Modal Swing dialog that lets the user pick one document URI from a DatabaseDocumentExplorer,
 * either by browsing companies and their reports or from a flat list of all instances. Each widget
 * is built lazily by its getter on first call, starting from initialize through getJContentPane,
 * and later calls reuse it. Two table models wrap Hibernate ScrollableResults: the company table's
 * selection feeds the reports table, and a selection in the files or reports table stores
 * lastSelectedURI and enables OK. After the modal dialog returns, callers read getStatus and then
 * getSelectedURI; status stays CANCEL unless OK was pressed.
 */
package com.elbeno.xbrl.uitools;

import com.elbeno.xbrl.gui.basic.ExceptionDialog;
import com.elbeno.xbrl.pojo.user.FriendlyCompanyName;
import com.rs.xbrl.common.gui.JWikiButton;
import com.rs.xbrl.common.gui.JWikiDelegate;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.net.URI;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.hibernate.HibernateException;
import org.hibernate.ScrollableResults;

public class DatabaseDocumentExplorerDlg extends JDialog {

	private static final long serialVersionUID = 2949974906293262976L;
	public static final int OK = 0;
	public static final int CANCEL = -1;
	/**
	 * Starts as CANCEL (-1), so closing the window or pressing Cancel both leave the caller with
	 * CANCEL.
	 */
	private int status = -1;
	private JPanel jContentPane = null;
	private JScrollPane jScrollPane = null;
	private JScrollPane jScrollPane2 = null;
	private JScrollPane jScrollPane3 = null;
	private JPanel jPanel = null;
	private JPanel jPanel1 = null;
	private JButton btnOk = null;
	private JButton btnCancel = null;
	private JTable jTable = null;
	private JTable jTable2 = null;
	private JTable jTable3 = null;
	private DatabaseDocumentExplorer dbExp = null;
	private JTabbedPane jTabbedPane = null;
	private JSplitPane jSplitPane = null;
	/**
	 * Shared by the files-table and reports-table listeners; whichever listener fired last decides
	 * the value, and it becomes null when that table's selection empties.
	 */
	private URI lastSelectedURI = null;
	private JWikiButton jWikiBtn = null;
	/**
	 * Field initializers run before the constructor body, so getInstance hands JWikiData the
	 * dialog before its components exist.
	 */
	private JWikiDelegate.JWikiData WIKI_ADD_DB_DIALOG_PAGE = new JWikiDelegate.JWikiData("Add_DB",
			getInstance()); //$NON-NLS-1$
	private JPanel jPanel2 = null;
	private JButton btnRefresh = null;

	/**
	 * Creates a modal dialog over the given parent dialog
	 */
	public DatabaseDocumentExplorerDlg(JDialog parent,
			DatabaseDocumentExplorer dbExp) {
		super(parent, true);
		this.dbExp = dbExp;
		// Must run after dbExp is assigned, because building the files and company tables
		// immediately queries dbExp through doRefreshTable and doRefreshTable2.
		initialize();
		// Placed after initialize so the dialog already has its fixed size when it is positioned
		// against the parent.
		setLocation(ExceptionDialog.relativePosition(parent));
	}

	/**
	 * This method initializes this
	 * 
	 */
	private void initialize() {
		this.setSize(821, 321);
		// Disposing on close leaves status untouched, so a window-close counts as CANCEL.
		this.setDefaultCloseOperation(javax.swing.JDialog.DISPOSE_ON_CLOSE);
		this.setTitle(Messages.getString("DatabaseDocumentExplorerDlg.this.title")); //$NON-NLS-1$
		this.setContentPane(getJContentPane());
	}

	private DatabaseDocumentExplorerDlg getInstance() {
		return this;
	}

	/**
	 * This method initializes jContentPane
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane() {
		// Stacks three rows in one column: the wiki row at gridy 0, the tabbed pane at gridy 1,
		// and the button row at gridy 2. Only the tabbed pane has weighty 1.0, so it takes all
		// extra height when the dialog is resized.
		if (jContentPane == null) {
			GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			gridBagConstraints2.insets = new Insets(5, 5, 0, 5);
			gridBagConstraints2.gridx = 0;
			gridBagConstraints2.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints2.weightx = 1.0D;
			gridBagConstraints2.gridy = 0;

			GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
			gridBagConstraints3.insets = new Insets(5, 5, 5, 5);
			gridBagConstraints3.gridx = 0;
			gridBagConstraints3.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints3.weightx = 1.0D;
			gridBagConstraints3.gridy = 2;
			GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
			gridBagConstraints4.insets = new Insets(5, 5, 0, 5);
			gridBagConstraints4.fill = GridBagConstraints.BOTH;
			gridBagConstraints4.gridy = 1;
			gridBagConstraints4.weightx = 1.0D;
			gridBagConstraints4.weighty = 1.0D;
			gridBagConstraints4.gridx = 0;
			jContentPane = new JPanel();
			jContentPane.setLayout(new GridBagLayout());
			jContentPane.add(getJPanelUp(), gridBagConstraints2);
			jContentPane.add(getJTabbedPane(), gridBagConstraints4);
			jContentPane.add(getJPanelDown(), gridBagConstraints3);
		}
		return jContentPane;
	}

	/**
	 * This method initializes jScrollPane
	 * 
	 * @return javax.swing.JScrollPane
	 */
	private JScrollPane getJScrollPane() {
		if (jScrollPane == null) {
			jScrollPane = new JScrollPane();
			jScrollPane.setViewportView(getJTable());
		}
		return jScrollPane;
	}

	/**
	 * This method initializes jScrollPane2 *
	 * 
	 * @return javax.swing.JScrollPane
	 */
	private JScrollPane getJScrollPane2() {
		if (jScrollPane2 == null) {
			jScrollPane2 = new JScrollPane();
			jScrollPane2.setViewportView(getJTable2());
		}
		return jScrollPane2;
	}

	/**
	 * This method initializes jScrollPane3 *
	 * 
	 * @return javax.swing.JScrollPane
	 */
	private JScrollPane getJScrollPane3() {
		if (jScrollPane3 == null) {
			jScrollPane3 = new JScrollPane();
			jScrollPane3.setViewportView(getJTable3());
		}
		return jScrollPane3;
	}

	/**
	 * This method initializes jPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanelDown() {
		// The refresh panel in column 0 takes all horizontal weight, which pushes OK and Cancel to
		// the right edge in columns 1 and 2.
		if (jPanel == null) {
			GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
			gridBagConstraints5.gridx = 3;
			gridBagConstraints5.weightx = 1.0D;
			gridBagConstraints5.fill = GridBagConstraints.HORIZONTAL;
			GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
			gridBagConstraints6.gridx = 0;
			gridBagConstraints6.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints6.weightx = 1.0D;
			gridBagConstraints6.gridy = 0;
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.gridx = 1;
			gridBagConstraints.gridy = 0;
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.gridx = 2;
			gridBagConstraints1.gridy = 0;
			jPanel = new JPanel();
			jPanel.setLayout(new GridBagLayout());
			jPanel.add(getJPanel2(), gridBagConstraints6);
			jPanel.add(getBtnOk(), gridBagConstraints);
			jPanel.add(getBtnCancel(), gridBagConstraints1);
		}
		return jPanel;
	}

	/**
	 * This method initializes jPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanelUp() {
		// Only the wiki button is added. It sits in column 1 with weight 1.0 and an EAST anchor,
		// so it ends up at the right end of the top row.
		if (jPanel1 == null) {
			GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
			gridBagConstraints11.anchor = GridBagConstraints.EAST;
			gridBagConstraints11.gridy = 0;
			gridBagConstraints11.gridx = 1;
			gridBagConstraints11.weightx = 1.0D;
			GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
			gridBagConstraints7.gridx = 0;
			gridBagConstraints7.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints7.weightx = 1.0D;
			gridBagConstraints7.gridy = 0;
			GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
			gridBagConstraints8.gridx = 1;
			gridBagConstraints8.gridy = 0;
			GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
			gridBagConstraints9.gridx = 2;
			gridBagConstraints9.gridy = 0;

			jPanel1 = new JPanel();
			GridBagLayout gbl_jPanel1 = new GridBagLayout();
			gbl_jPanel1.columnWeights = new double[] { 1.0, 0.0 };
			jPanel1.setLayout(gbl_jPanel1);
			jPanel1.add(getJWikiBtn(), gridBagConstraints11);
		}
		return jPanel1;
	}

	/**
	 * This method initializes button ok
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getBtnOk() {
		if (btnOk == null) {
			btnOk = new JButton();
			btnOk.setText(Messages.getString("DatabaseDocumentExplorerDlg.btnOk.text")); //$NON-NLS-1$
			// Stays disabled until a row in the files or reports table is selected.
			btnOk.setEnabled(false);
			// Calling getBtnCancel here may create the Cancel button early; OK copies its
			// preferred size so both buttons match.
			btnOk.setPreferredSize(getBtnCancel().getPreferredSize());
			btnOk.addActionListener(new java.awt.event.ActionListener() {
				@Override
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// The status is set before dispose, because dispose ends the modal wait and
					// the caller reads getStatus right after.
					status = OK;
					dispose();
				}
			});
		}
		return btnOk;
	}

	/**
	 * This method initializes button cancel button
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getBtnCancel() {
		if (btnCancel == null) {
			btnCancel = new JButton();
			btnCancel.setText(Messages.getString("DatabaseDocumentExplorerDlg.btnCancel.text")); //$NON-NLS-1$
			btnCancel.addActionListener(new java.awt.event.ActionListener() {
				@Override
				public void actionPerformed(java.awt.event.ActionEvent e) {
					status = CANCEL;
					dispose();
				}
			});
		}
		return btnCancel;
	}

	/**
	 * This method initializes jTable
	 * 
	 * @return javax.swing.JTable
	 */
	private JTable getJTable() {
		if (jTable == null) {
			jTable = new JTable();
			Vector<String> colNames = new Vector<String>();
			colNames.add(Messages.getString("DatabaseDocumentExplorerDlg.column.URI")); //$NON-NLS-1$
			// The model must be installed before doRefreshTable, which casts jTable.getModel().
			// The jTable field is already assigned above, so the refresh works even though this
			// getter has not returned yet.
			jTable.setModel(new ScrollableQueryTableModel(colNames));
			doRefreshTable();
			jTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			jTable.getSelectionModel().addListSelectionListener(
					new ListSelectionListener() {
						@Override
						public void valueChanged(ListSelectionEvent e) {
							// The value in column 0 of the selected row is turned into a URI with
							// URI.create, which throws IllegalArgumentException if the text is not
							// valid URI syntax.
							if (getJTable().getSelectedRowCount() > 0) {
								lastSelectedURI = URI.create(getJTable()
										.getModel()
										.getValueAt(
												getJTable().getSelectedRow(), 0)
										.toString());
							} else {
								lastSelectedURI = null;
							}
							getBtnOk().setEnabled(
									getJTable().getSelectedRowCount() > 0);
						}
					});
		}
		return jTable;
	}

	private void doRefreshTable() {
		// Replacing the data fires tableDataChanged. JTable clears its selection on that event, so
		// the listener resets lastSelectedURI to null and disables OK.
		ScrollableResults sr = dbExp.getInstances();
		((ScrollableQueryTableModel) jTable.getModel()).setData(sr);
	}

	/**
	 * This method initializes jTable2
	 * 
	 * @return javax.swing.JTable
	 */
	private JTable getJTable2() {
		if (jTable2 == null) {
			jTable2 = new JTable();
			Vector<String> colNames = new Vector<String>();
			colNames.add(Messages.getString("DatabaseDocumentExplorerDlg.column.CompanyName")); //$NON-NLS-1$
			jTable2.setModel(new ScrollableQueryTableModel(colNames));
			doRefreshTable2();
			jTable2.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			// Column 0 holds the objects returned by getCompanyNames. This renderer shows a
			// FriendlyCompanyName by its friendly name instead of its toString.
			jTable2.getColumnModel().getColumn(0)
					.setCellRenderer(new FriendlyCompanyNameTableCellRenderer());
			jTable2.getSelectionModel().addListSelectionListener(
					new ListSelectionListener() {
						@Override
						public void valueChanged(ListSelectionEvent e) {
							// Acts only once the selection settles. A cleared selection gives row
							// -1, which passes null and empties the reports table.
							if (!e.getValueIsAdjusting()) {
								// update reports in right column
								int row = getJTable2().getSelectedRow();
								((DatabaseCompanyReportsTableModel) getJTable3()
										.getModel())
										.updateData(row < 0 ? null : getJTable2().getModel()
												.getValueAt(
														row,
														0));
							}
						}
					});
		}
		return jTable2;
	}

	private void doRefreshTable2() {
		ScrollableResults sr = dbExp.getCompanyNames();
		((ScrollableQueryTableModel) jTable2.getModel()).setData(sr);
	}

	/**
	 * This method initializes jTable3
	 * 
	 * @return javax.swing.JTable
	 */
	private JTable getJTable3() {
		if (jTable3 == null) {
			jTable3 = new JTable();
			Vector<String> colNames = new Vector<String>();
			colNames.add(Messages.getString("DatabaseDocumentExplorerDlg.column.ReportURL")); //$NON-NLS-1$
			// No data is loaded here; the reports table stays empty until a company is selected in
			// jTable2.
			jTable3.setModel(new DatabaseCompanyReportsTableModel(colNames));
			jTable3.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			jTable3.getSelectionModel().addListSelectionListener(
					new ListSelectionListener() {
						@Override
						public void valueChanged(ListSelectionEvent e) {
							// Mirrors the files-table listener: column 0 of the selected report
							// row becomes the URI returned by getSelectedURI.
							if (getJTable3().getSelectedRowCount() > 0) {
								lastSelectedURI = URI.create(getJTable3()
										.getModel()
										.getValueAt(
												getJTable3().getSelectedRow(), 0)
										.toString());
							} else {
								lastSelectedURI = null;
							}
							getBtnOk().setEnabled(
									getJTable3().getSelectedRowCount() > 0);
						}
					});
		}
		return jTable3;
	}

	/**
	 * Returns OK (0) only if the OK button was pressed; otherwise returns CANCEL (-1).
	 */
	public int getStatus() {
		return status;
	}

	/**
	 * Holds the last row picked in whichever table fired most recently. It is only meaningful when
	 * getStatus returns OK.
	 */
	public URI getSelectedURI() {
		return this.lastSelectedURI;
	}

	/**
	 * This method initializes jTabbedPane
	 * 
	 * @return javax.swing.JTabbedPane
	 */
	private JTabbedPane getJTabbedPane() {
		if (jTabbedPane == null) {
			jTabbedPane = new JTabbedPane();
			jTabbedPane.addTab(
					Messages.getString("DatabaseDocumentExplorerDlg.jTabbedPane.company"), null, getJSplitPane(), null); //$NON-NLS-1$
			jTabbedPane
					.addTab(Messages.getString("DatabaseDocumentExplorerDlg.jTabbedPane.files"), null, getJScrollPane(), Messages.getString("DatabaseDocumentExplorerDlg.jTabbedPane.files.tip")); //$NON-NLS-1$ //$NON-NLS-2$
			// Any tab switch disables OK; only a later selection event in the files or reports
			// table enables it again.
			jTabbedPane.addChangeListener(new ChangeListener() {
				@Override
				public void stateChanged(ChangeEvent e) {
					getBtnOk().setEnabled(false);
				}
			});
		}
		return jTabbedPane;
	}

	/**
	 * This method initializes jSplitPane
	 * 
	 * @return javax.swing.JSplitPane
	 */
	private JSplitPane getJSplitPane() {
		if (jSplitPane == null) {
			jSplitPane = new JSplitPane();
			// Puts the company list in a 250-pixel left pane, with the reports list on the right.
			jSplitPane.setDividerLocation(250);
			jSplitPane.setLeftComponent(getJScrollPane2());
			jSplitPane.setRightComponent(getJScrollPane3());
		}
		return jSplitPane;
	}

	private JWikiButton getJWikiBtn() {
		if (jWikiBtn == null) {
			jWikiBtn = new JWikiButton(WIKI_ADD_DB_DIALOG_PAGE);
			jWikiBtn.setHorizontalAlignment(SwingConstants.LEADING);
		}
		return jWikiBtn;
	}

	/** implements table model to work with a scrollable result set */
	private static class ScrollableQueryTableModel extends AbstractTableModel {
		/**
		 * Static because, unlike the reports model, it needs nothing from the dialog.
		 */
		private static Logger log = LogManager
				.getLogger(ScrollableQueryTableModel.class);
		private static final long serialVersionUID = 1L;

		/** Scrollable result set containing data to display */
		private ScrollableResults sr;
		/** column names by position */
		private Vector<String> colNames;

		public ScrollableQueryTableModel(Vector<String> colNames) {
			this.colNames = colNames;
		}

		/** Update data with another ScrollableResult set */
		public void setData(ScrollableResults sr) {
			// A null result set is allowed and shows as zero rows.
			this.sr = sr;
			fireTableDataChanged();
		}

		public String getColumnName(int column) {
			return colNames.elementAt(column);
		}

		/**
		 * Counts rows by scrolling the cursor to the last row. Hibernate row numbers start at 0,
		 * so three rows put the cursor at 2 and the method returns 3. Hibernate errors are logged
		 * and reported as an empty table.
		 */
		public int getRowCount() {
			try {
				if (sr == null)
					return 0;
				sr.last();
				return sr.getRowNumber() + 1;
			} catch (HibernateException e) {
				log.error(e);
				return 0;
			}
		}

		public int getColumnCount() {
			return colNames.size();
		}

		public Object getValueAt(int rowIndex, int columnIndex) {
			// Every cell read repositions the one shared cursor before reading the column. The
			// cursor is therefore left wherever the last call put it, including after getRowCount
			// moved it to the end.
			sr.setRowNumber(rowIndex);
			return sr.get(columnIndex);
		}
	}

	/** Class to render FriendlyCompanyName to make display more pretty */
	public class FriendlyCompanyNameTableCellRenderer extends DefaultTableCellRenderer {

		private static final long serialVersionUID = 1L;

		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {
			// Any other value, including null, goes to the default renderer unchanged.
			if( value instanceof FriendlyCompanyName )
			{
				// lets be pretty with the data
				value = ((FriendlyCompanyName)value).getFriendlyName();
			}
			return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		}
	}

	/**
	 * This class provides a table model that lists the reports of the
	 * selected company
	 */
	public class DatabaseCompanyReportsTableModel extends AbstractTableModel {

		private static final long serialVersionUID = 2949974906293262972L;
		/** Scrollable result set containing data to display */
		private ScrollableResults sr = null;
		/** column names by position */
		private Vector<String> colNames = null;

		public DatabaseCompanyReportsTableModel(Vector<String> colNames) {
			this.colNames = colNames;
		}

		/** Update data with another ScrollableResult set */
		public void updateData(Object dirUri) {
			// Resets first, so null or a value that is not a FriendlyCompanyName leaves the table
			// empty.
			sr = null;
			if (dirUri != null) {
				if (dirUri instanceof FriendlyCompanyName) {
					FriendlyCompanyName fcn = (FriendlyCompanyName) dirUri;
					// Inner (non-static) class so it can query the enclosing dialog's dbExp for
					// that company's instances.
					this.sr = dbExp.getInstances(fcn);
				}
			} 
			this.fireTableDataChanged();
		}

		public String getColumnName(int column) {
			return colNames.elementAt(column);
		}

		public int getRowCount() {
			// Unlike ScrollableQueryTableModel, a HibernateException thrown while counting here is
			// not caught and reaches the caller.
			return (sr == null)? 0: getRowsInResulset();
		}

		private int getRowsInResulset() {
			// Same count as the other model: the zero-based number of the last row, plus one.
			sr.last();
			return sr.getRowNumber()+1;
		}

		public int getColumnCount() {
			return colNames.size();
		}

		public Object getValueAt(int row, int col) {
			// Positions the cursor at the requested row, then reads the column. JTable only asks
			// for rows below getRowCount, so sr is non-null whenever this runs.
			sr.setRowNumber(row);
			return sr.get(col);
		}

	}

	/**
	 * This class provides a non-editable table model of instance URIs
	 */
	public class DatabaseInstanceTableModel extends DefaultTableModel {

		private static final long serialVersionUID = 2949974906293262978L;

		public DatabaseInstanceTableModel(Vector<Vector<URI>> rows,
				Vector<String> cols) {
			super(rows, cols);
		}

		/**
		 * Every cell is read-only regardless of row or column.
		 */
		public boolean isCellEditable(int arg0, int arg1) {
			return false;
		}

	}

	/**
	 * This method initializes jPanel2	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanel2() {
		if (jPanel2 == null) {
			jPanel2 = new JPanel();
			// A left-aligned flow with zero gaps keeps the refresh button flush with the left edge
			// of the button row.
			FlowLayout flowLayout = new FlowLayout(FlowLayout.LEFT);
			flowLayout.setVgap(0);
			flowLayout.setHgap(0);
			jPanel2.setLayout(flowLayout);
			jPanel2.add(getBtnRefresh());
		}
		return jPanel2;
	}

	/**
	 * This method initializes button Refresh Button
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getBtnRefresh() {
		if (btnRefresh == null) {
			btnRefresh = new JButton(Messages.getString("DatabaseDocumentExplorerDlg.btnRefresh.text")); //$NON-NLS-1$
			btnRefresh.setHorizontalAlignment(SwingConstants.TRAILING);
			btnRefresh.addActionListener(new java.awt.event.ActionListener() {
				@Override
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// Reloads the files list and the company list. Reloading the companies clears
					// their selection, so the company listener receives row -1 and empties the
					// reports table.
					doRefreshTable();
					doRefreshTable2();
				}
			});
		}
		return btnRefresh;
	}
}

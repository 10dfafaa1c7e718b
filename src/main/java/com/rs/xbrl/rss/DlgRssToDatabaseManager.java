package com.rs.xbrl.rss;

import com.elbeno.xbrl.gui.basic.ExceptionDialog;
import com.elbeno.xbrl.uitools.DatabaseDocumentExplorer;
import com.elbeno.xbrl.util.RSStaticAndUser;
import com.elbeno.xbrl.util.URITools;
import com.rs.xbrl.common.gui.HasOpenDTS;
import com.rs.xbrl.common.gui.MostRecentFileMenuEntry;
import com.sun.syndication.feed.synd.SyndEntryImpl;
import com.sun.syndication.feed.synd.SyndFeed;
import com.sun.syndication.io.FeedException;
import com.sun.syndication.io.SyndFeedInput;
import com.sun.syndication.io.XmlReader;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashSet;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.jdom.Content;
import org.jdom.Element;
import org.jdom.Namespace;

/**
 * This class manages RSS feeds and adds XBRL files to database
 *
 */
public class DlgRssToDatabaseManager extends JDialog {
	/**
	 * RSS XML namespace
	 */
	public static final String edgarNS = "http://www.sec.gov/Archives/edgar";
	private static final Namespace jeNS = Namespace.getNamespace("e",edgarNS); 
	private static final String feedsFileName = "RegisteredFeedsFileName.txt";
	private HasOpenDTS hasOpen = null;
	private static final long serialVersionUID = -5492115677779545190L;
	private JPanel jContentPane = null;
	private JLabel lblFeed = null;
	private JComboBox<String> cmbFeeds = null;
	private JButton btnRead = null;
	private JScrollPane jScrollPane = null;
	private JTable jTable = null;
	private JPanel jPanel = null;
	private JButton btnCancel = null;
	private JButton btnStore = null;
	private HashSet<String> hsComboElements = new HashSet<String>();
	private DatabaseDocumentExplorer dbExpl = null;
	private DlgProcessStoreBatch dlgProcessStoreBatch = null;
	private JButton btnUnselect = null;
	private JButton btnSelectFirst5 = null;
	private JButton btnSelectAll = null;
	/**
	 * Constructor
	 * @param f the parent frame
	 * @param hasOpen DTS opener
	 */
	public DlgRssToDatabaseManager(Frame f, HasOpenDTS hasOpen) {
		// Modal: the caller is blocked until this dialog is closed.
		super(f, true);
		this.hasOpen = hasOpen;
		this.initialize();
		this.setLocation(ExceptionDialog.relativePosition(f));
	}
	/**
	 * Set the document explorer
	 * @param dbExp database explorer
	 */
	public void setDbExp(DatabaseDocumentExplorer dbExp) {
		this.dbExpl = dbExp;
	}
	/**
	 * Initialization
	 */
	private void initialize() {
		this.setSize(608, 320);
		this.setTitle("RSS reader and data collector manager");
		this.setContentPane(getJContentPane());
	}

	private JPanel getJContentPane() {
		if (jContentPane == null) {
			GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
			gridBagConstraints4.insets = new Insets(0, 5, 5, 5);
			gridBagConstraints4.gridx = 0;
			gridBagConstraints4.gridwidth = 3;
			gridBagConstraints4.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints4.gridy = 2;
			GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
			gridBagConstraints3.insets = new Insets(0, 5, 5, 5);
			gridBagConstraints3.fill = GridBagConstraints.BOTH;
			gridBagConstraints3.gridy = 1;
			gridBagConstraints3.weightx = 1.0;
			gridBagConstraints3.weighty = 1.0;
			gridBagConstraints3.gridwidth = 3;
			gridBagConstraints3.gridx = 0;
			GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			gridBagConstraints2.insets = new Insets(5, 0, 5, 5);
			gridBagConstraints2.gridx = 2;
			gridBagConstraints2.gridy = 0;
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.insets = new Insets(5, 0, 5, 5);
			gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints1.gridy = 0;
			gridBagConstraints1.weightx = 1.0;
			gridBagConstraints1.gridx = 1;
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.insets = new Insets(5, 5, 5, 5);
			gridBagConstraints.gridx = 0;
			gridBagConstraints.gridy = 0;
			lblFeed = new JLabel();
			lblFeed.setText("Feed:");
			jContentPane = new JPanel();
			jContentPane.setLayout(new GridBagLayout());
			jContentPane.add(lblFeed, gridBagConstraints);
			jContentPane.add(getCmbFeeds(), gridBagConstraints1);
			jContentPane.add(getBtnRead(), gridBagConstraints2);
			jContentPane.add(getJScrollPane(), gridBagConstraints3);
			jContentPane.add(getJPanel(), gridBagConstraints4);
		}
		return jContentPane;
	}

	/**
	 * This method initializes the combo box with the feeds 
	 *
	 * @return The combo box with all feeds.
	 */
	private JComboBox<String> getCmbFeeds() {
		if (cmbFeeds == null) {
			cmbFeeds = new JComboBox<String>();
			this.loadRegisteredFeeds((DefaultComboBoxModel<String>) cmbFeeds.getModel());
			cmbFeeds.setEditable(true);
			cmbFeeds.setToolTipText("If the regulator publishes the XBRL files using RSS, put here the URL of the RSS feed.");
			cmbFeeds.addActionListener(new ActionListener() {  
				public void actionPerformed(ActionEvent e) {
					// "comboBoxEdited" fires when the user confirms text typed into the editable
					// combo. The feed is written to disk only if addToCombo reports it as new, so
					// defaults and already known feeds are never appended again.
					if ("comboBoxEdited".equals(e.getActionCommand())) {
						DefaultComboBoxModel<String> model = (DefaultComboBoxModel<String>)getCmbFeeds().getModel(); 
						if (DlgRssToDatabaseManager.this.addToCombo(model, (String)cmbFeeds.getSelectedItem()))
							DlgRssToDatabaseManager.this.saveOnDisk((String)cmbFeeds.getSelectedItem());
					}
				}
			});
		}
		return cmbFeeds;
	}
	/**
	 * Load the default feeds and the feeds registered by the user in previous runs,
	 * then select the last one.
	 * @param model the combo box model
	 */
	private void loadRegisteredFeeds(DefaultComboBoxModel<String> model) {
		// start with the default ones
		String[] regFeeds = {"https://www.sec.gov/Archives/edgar/usgaap.rss.xml",
				"https://www.sec.gov/Archives/edgar/xbrl-rr.rss.xml",
				"https://www.sec.gov/Archives/edgar/xbrlrss.all.xml"};
		for (String f : regFeeds)
			this.addToCombo(model, f);
		// read previous feeds added by user
		String fileName = RSStaticAndUser.getUserPropertiesFileName(DlgRssToDatabaseManager.feedsFileName);
		File f = new File(fileName);
		try {
			BufferedReader fin = new BufferedReader(new FileReader(f));
			try {
				String line;
				while ((line= fin.readLine()) != null) {
					// The "#" test is made on the untrimmed line, so only lines whose very first
					// character is "#" are treated as comments.
					if (line.startsWith("#") || line.trim().isEmpty())
						continue;
					this.addToCombo(model, line.trim());
				}
				fin.close();
			} catch (IOException e) {
			}
		} catch (FileNotFoundException e) {
		}
		// Selects the last feed added: the last user feed, or the last default one if the file
		// added none.
		int count = model.getSize();
		if (count > 0)
			model.setSelectedItem(model.getElementAt(count - 1));
	}
	/**
	 * Append the feed to the file of registered feeds.
	 * @param selectedFeed url of the selected feed
	 */
	private void saveOnDisk(String selectedFeed) {
		String fileName = RSStaticAndUser.getUserPropertiesFileName(DlgRssToDatabaseManager.feedsFileName);
		File f = new File(fileName);
		try {
			// Opens in append mode, one URL per line, which is the format loadRegisteredFeeds
			// reads back.
			BufferedWriter fout = new BufferedWriter(new FileWriter(f, true));
			fout.write(selectedFeed);
			fout.newLine();
			fout.flush();
			fout.close();
		} catch (IOException e) {
		}
	}
	/**
	 * Add to the combo if not already existent.
	 * @param model the model of the combo
	 * @param selectedFeed the feed url
	 * @return true if added properly, false otherwise
	 */
	private boolean addToCombo(DefaultComboBoxModel<String> model, String selectedFeed) {
		// hsComboElements mirrors the combo model so duplicates can be rejected quickly.
		// Comparison is by exact string, so URLs that differ only in case or a trailing slash are
		// treated as different feeds.
		if (this.hsComboElements.contains(selectedFeed))
			return false;
		this.hsComboElements.add(selectedFeed);
		model.addElement(selectedFeed);
		return true;
	}
	/**
	 * This method initializes the read button
	 *
	 * @return the  button.
	 */
	private JButton getBtnRead() {
		if (btnRead == null) {
			btnRead = new JButton(new ReadAction());
		}
		return btnRead;
	}
	// the inner class associated with Read action
	private class ReadAction extends AbstractAction {
		private static final long serialVersionUID = 38975362L;

		public ReadAction() {
			super("Read");
		}

		public void actionPerformed(ActionEvent e) {
			Cursor currentCursor = DlgRssToDatabaseManager.this.getCursor();
			DlgRssToDatabaseManager.this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			RssTableModel model = (RssTableModel) getJTable().getModel();
			// The table is emptied before reading, so a failed read leaves it empty instead of
			// showing rows from the previous feed.
			model.setRowCount(0); // empty the table
			DlgRssToDatabaseManager.this.processURL((String) getCmbFeeds().getSelectedItem());
			DlgRssToDatabaseManager.this.setCursor(currentCursor);
		}
	}
	/**
	 * This method initializes the scroll panel that contains the table
	 *
	 * @return The scroll panel.
	 */
	private JScrollPane getJScrollPane() {
		if (jScrollPane == null) {
			jScrollPane = new JScrollPane();
			jScrollPane.setViewportView(getJTable());
		}
		return jScrollPane;
	}

	/**
	 * This method initializes the table
	 *
	 * @return the table that contain the collected info.
	 */
	private JTable getJTable() {
		if (jTable == null) {
			jTable = new JTable();
			jTable.setModel(new RssTableModel());
			// These arrays are indexed by column and must have one entry for each of the five
			// names in RssTableModel.colNames.
			int[] widthInfo = {200, 100, 500, 50, 75};
			// Column 3 reports String as its class, so without this renderer it would show "true"
			// or "false". Column 4 reports Boolean and gets the table's check box instead.
			TableCellRenderer[] renders = {null, null, null, new YesNoRenderer(), null};
			TableCellEditor[] editors = {null, null, null, null, null};
			TableColumnModel tcm = jTable.getColumnModel(); 
			int size = tcm.getColumnCount();
			for (int i = 0; i < size; i++){				 
				TableColumn tc = tcm.getColumn(i);			
				tc.setPreferredWidth(widthInfo[i]);
				if (renders[i] != null)
					tc.setCellRenderer(renders[i]);
				if (editors[i] != null)
					tc.setCellEditor(editors[i]);
			}
			jTable.addMouseListener(new MouseAdapter() {
				// The popup trigger is checked on both press and release because platforms differ
				// on which of the two events reports it.
				public void mousePressed(MouseEvent e) {if (e.isPopupTrigger()) showPopup(e);}
				public void mouseReleased(MouseEvent e) {if (e.isPopupTrigger()) showPopup(e);}
				private void showPopup(MouseEvent e) {
					int row = DlgRssToDatabaseManager.this.jTable.rowAtPoint(e.getPoint());
					if (row != -1) {
						JPopupMenu popup = new JPopupMenu();
						popup.add(getOpenMenuItem(row));
						popup.show(e.getComponent(), e.getX(), e.getY());
					}
				}
				private JMenuItem getOpenMenuItem(final int row) {
					JMenuItem menuItem = new JMenuItem("Open");
					menuItem.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							// Column 2 holds the instance URL chosen in processAddFile.
							String uriStr = (String) getJTable().getValueAt(row, 2);
							URI[] uris = new URI[1];
							try {
								uris[0] = new URI(uriStr);
								if (hasOpen != null) {
									// This dialog is closed before the instance is opened. If
									// hasOpen is null the menu item does nothing.
									DlgRssToDatabaseManager.this.dispose();
									MostRecentFileMenuEntry mrfme = new MostRecentFileMenuEntry(null, uris);
									hasOpen.openDTS(uris, 
											null, 
											hasOpen.getNextStep(HasOpenDTS.NextStepOperation.OPENINSTANCE,mrfme),
											hasOpen.getDTSProperties(), true);
								}
							} catch (URISyntaxException e1) {
								ExceptionDialog.showMessage(e1);
							}
						}
					});
					return menuItem;
				}
			});
		}
		return jTable;
	}
	/**
	 * This method initialize the yes-no renderer
	 */
	private static class YesNoRenderer extends DefaultTableCellRenderer {
		private static final long serialVersionUID = 86756453L;

		public Component getTableCellRendererComponent(JTable table,
				Object value,
				boolean isSelected,
				boolean hasFocus,
				int row,
				int column) {
			JLabel c = (JLabel)super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			if (value instanceof Boolean) {
				if ((Boolean)value)
					c.setText("Yes");
				else
					c.setText("No");
			}
			return c;
		}
	}
	/**
	 * This class provide the table model for RSS table. Besides the value, the table model provide 
	 * information about editability of the table cell and the class of the content of a column.
	 */
	private static class RssTableModel extends DefaultTableModel {
		private static final long serialVersionUID = 8568764L;
		static String[] colNames = 
			{"Company name", "CIK", "Instance document official URL", "Stored", "Op."};

		private RssTableModel() {
			super(RssTableModel.colNames, 0);
		}
		public boolean isCellEditable(int row, int column) {
			return column == 4;
		}
		public Class<?> getColumnClass(int columnIndex) {
			 if (columnIndex == 4)
				 return Boolean.class;
			 else 
				 return String.class;
		}
		/**
		 * Get the data that are selected (the Op column is set to TRUE).
		 * @return the information about each selected instance
		 */
		public BatchData[] getDataToProcess() {
			// Two passes: the first counts the rows whose Op cell is true so that the result array
			// has exactly that length. Every row must hold a Boolean in column 4, which
			// processAddFile always supplies.
			int counter = 0;
			int size = getRowCount();
			// compute size
			for (int i = 0; i < size; i++) {
				if ((Boolean)this.getValueAt(i, 4))
					counter++;
			}
			// get data
			BatchData[] result = new BatchData[counter];
			int index = 0;
			for (int i = 0; i < size; i++) {
				if ((Boolean)this.getValueAt(i, 4)) {
					String companyName = (String)this.getValueAt(i, 0);
					String cik = (String)this.getValueAt(i, 1);
					String url = (String) this.getValueAt(i, 2);
					result[index] = new BatchData(companyName, cik, url);
					index++;
				}
			}
			return result;
		}
	}
	/**
	 * This method initializes the panel with the Exit, Store and selection buttons
	 *
	 * @return the panel.
	 */
	private JPanel getJPanel() {
		if (jPanel == null) {
			GridBagConstraints gridBagConstraintsOk = new GridBagConstraints();
			gridBagConstraintsOk.gridx = 4;
			GridBagConstraints gridBagConstraintsStore = new GridBagConstraints();
			gridBagConstraintsStore.gridx = 3;
			gridBagConstraintsStore.gridy = 0;
			GridBagConstraints gridBagConstraintsSelectFirst5 = new GridBagConstraints();
			gridBagConstraintsSelectFirst5.gridx = 1;
			gridBagConstraintsSelectFirst5.gridy = 0;
			GridBagConstraints gridBagConstraintsUnselect = new GridBagConstraints();
			gridBagConstraintsUnselect.gridx = 0;
			gridBagConstraintsUnselect.gridy = 0;
			GridBagConstraints gridBagConstraintsSelectAll = new GridBagConstraints();
			gridBagConstraintsSelectAll.gridx = 2;
			gridBagConstraintsSelectAll.gridy = 0;
			jPanel = new JPanel();
			jPanel.setLayout(new GridBagLayout());
			jPanel.add(getBtnOk(), gridBagConstraintsOk);
			jPanel.add(getBtnStore(), gridBagConstraintsStore);
			jPanel.add(getBtnUnselect(), gridBagConstraintsUnselect);
			jPanel.add(getBtnSelectFirst5(), gridBagConstraintsSelectFirst5);
			jPanel.add(getBtnSelectAll(), gridBagConstraintsSelectAll);
		}
		return jPanel;
	}

	/**
	 * This method initializes the Exit button.
	 *
	 * @return the Exit button.
	 */
	private JButton getBtnOk() {
		if (btnCancel == null) {
			btnCancel = new JButton();
			btnCancel.setText("Exit");
			btnCancel.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					DlgRssToDatabaseManager.this.dispose();
				}
			});
		}
		return btnCancel;
	}
	/**
	 * This method initialize the STORE button
	 * @return the button
	 */
	private JButton getBtnStore() {
		if (btnStore == null) {
			btnStore = new JButton();
			btnStore.setText("Store selected");
			btnStore.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// The table model can still be read after dispose. The batch dialog is shown
					// only when at least one row has Op ticked.
					DlgRssToDatabaseManager.this.dispose();
					RssTableModel model = (RssTableModel)getJTable().getModel();
					BatchData[] data = model.getDataToProcess();
					if (data.length > 0) {
						DlgProcessStoreBatch dlg = getDlgProcessStoreBatch();
						dlg.setBatchData(data);
						dlg.setVisible(true);
					}
				}
			});
		}
		return btnStore;
	}
	/**
	 * This method initialize the dialog to process and update the table
	 *
	 * @return the dialog.
	 */
	private DlgProcessStoreBatch getDlgProcessStoreBatch() {
		// Created once and reused, owned by this dialog's owner. The cast holds because the
		// constructor receives a Frame as owner.
		if (dlgProcessStoreBatch == null) {
			Frame owner = (Frame)this.getOwner();
			dlgProcessStoreBatch = new DlgProcessStoreBatch(owner);
		}
		return dlgProcessStoreBatch;
	}
	/**
	 * Read the RSS feed and add the XBRL instances of its filings to the table.
	 * @param surl the URL of the RSS feed
	 */
	private void processURL(String surl) {
		try {
			URL url = URITools.getURLAfterRedirects(new URL(surl));
			URLConnection urlConnx = url.openConnection();
			URITools.configureURLConnection(urlConnx);
			SyndFeedInput input = new SyndFeedInput();
			XmlReader r = new XmlReader(urlConnx);
			SyndFeed feed = input.build(r);
			List<SyndEntryImpl> lst = feed.getEntries();
			for (SyndEntryImpl item: lst) {
				// Foreign markup holds the entry's children outside the RSS namespace, such as the
				// edgar filing element. Each one is handed to processFiling as a JDOM Element.
				List<?> content = (List<?>) item.getForeignMarkup();
				if (content != null) {
					for (Object ob: content) {
						this.processFiling((Element)ob);
					}
				}
			}
			r.close();
		} catch (IllegalArgumentException e) {
			ExceptionDialog.showMessage(e);
		} catch (FeedException e) {
			ExceptionDialog.showMessage(e);
		} catch (IOException e) {
			ExceptionDialog.showMessage(e);
		}
	}
	/**
	 * Process a filing that may contain one or more XBRL instances
	 * @param elm the filing element
	 */
	private void processFiling(Element elm) {
		// A filing is skipped unless it has both companyName and cikNumber in the edgar namespace.
		// Matching goes by namespace URI, so the "e" prefix in jeNS does not have to match the
		// prefix used in the feed.
		Element ecn = elm.getChild("companyName", jeNS);
		if (ecn == null)
			return;
		Element ecik = elm.getChild("cikNumber", jeNS);
		if (ecik == null)
			return;
		String cik = this.normalizeCIK(ecik.getText());
		Element xbrf = elm.getChild("xbrlFiles", jeNS);
		if (xbrf == null)
			return;
		List<?> lst = xbrf.getChildren();
		for (Object ob: lst) {
			if (ob instanceof Element) {
				Element current = (Element) ob;
				String type = current.getAttributeValue("type", jeNS);
				if (type != null) {
					// Upper-casing before the suffix test accepts ".ins", ".INS" or any mix. A
					// single filing can add several rows, one per instance file.
					type = type.toUpperCase(); // ignore the case
					if (type.endsWith(".INS")) {
						String url = current.getAttributeValue("url", jeNS);
						if (url != null)
							this.processAddFile(ecn.getText(), cik, url);
					}
				}
			}
		}
	}
	/**
	 * Add a row for the instance, checking both the original and the https form of its URL
	 * against the database.
	 */
	private void processAddFile(String companyName, String cik, String surlOrigin) {
		String surl = surlOrigin; // may need to change http to https
		if (surlOrigin != null && surlOrigin.startsWith("http:"))
			surl = "https:" + surlOrigin.substring(5);
		// dbExpl must have been set through setDbExp before Read is used. Both spellings of the
		// URL are checked, so a document stored under either one counts as stored.
		boolean flStored = this.dbExpl.isDocumentStored(surl);
		boolean flStoredOrigin = flStored;
		if (surl.equals(surlOrigin) == false) {
			flStoredOrigin = this.dbExpl.isDocumentStored(surlOrigin);
		}
		String toStore = null;
		if (flStored) toStore = surlOrigin;
		else if (flStoredOrigin) toStore = surl;
		else toStore = surl;
		RssTableModel model = (RssTableModel) this.getJTable().getModel();
		// Column 3 is true when either form is in the database. Column 4 (Op) starts true only for
		// documents stored under neither form, so a fresh read preselects everything new.
		model.addRow(new Object[] {companyName, cik, toStore, flStored || flStoredOrigin, !flStored && !flStoredOrigin});
	}
	/**
	 * Normalize the CIK number
	 * @param cik the CIK number
	 * @return the CIK padded with zeros to 10 digits
	 */
	private String normalizeCIK(String cik) {
		// Example: "1234" becomes "0000001234". A value that is not a number throws
		// NumberFormatException.
		Long cikv = Long.valueOf(cik);
		return String.format("%010d", cikv);
	}
	/**
	 * Refresh the content
	 */
	public void refresh() {
		// Deferred to the event thread. Order matters: read the feed, clear every Op box, then
		// tick the first five unstored rows. getAction() is non-null only because these three
		// buttons are built from an Action; the Select all button is not.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				getBtnRead().getAction().actionPerformed(new ActionEvent(this, 1, "Refresh"));
				getBtnUnselect().getAction().actionPerformed(new ActionEvent(this, 1, "Refresh"));
				getBtnSelectFirst5().getAction().actionPerformed(new ActionEvent(this, 1, "Refresh"));
			}
		});
		
	}
	/**
	 * This method initializes the unselect button
	 *
	 * @return the unselect button.
	 */
	private JButton getBtnUnselect() {
		if (btnUnselect == null) {
			btnUnselect = new JButton(new UnselectAction());
		}
		return btnUnselect;
	}

	// the inner class of the action associated with unselect
	private class UnselectAction extends AbstractAction {
		private static final long serialVersionUID = 845673454L;
		
		public UnselectAction() {
			super("Clear selected");
		}

		public void actionPerformed(ActionEvent e) {
			RssTableModel model = (RssTableModel) getJTable().getModel();
			for (int i = 0; i < model.getRowCount(); i++) {
				model.setValueAt(false, i, 4);
			}
		}
	}
	/**
	 * This method initializes the SelectFirst5 button
	 *
	 * @return the SelectFirst5 button.
	 */
	private JButton getBtnSelectFirst5() {
		if (btnSelectFirst5 == null) {
			btnSelectFirst5 = new JButton(new SelectFirst5Action());
		}
		return btnSelectFirst5;
	}

	// the inner class of the action associated with select first 5
	private class SelectFirst5Action extends AbstractAction {
		private static final long serialVersionUID = 8456734534654L;

		public SelectFirst5Action() {
			super("Select first 5");
		}

		public void actionPerformed(ActionEvent e) {
			RssTableModel model = (RssTableModel) getJTable().getModel();
			int counter = 0;
			for (int i = 0; i < model.getRowCount(); i++) {
				// Only rows not yet stored count toward the five. Rows that are already ticked
				// stay ticked and still count.
				if ((Boolean)model.getValueAt(i, 3) == false) {
					model.setValueAt(true, i, 4);
					counter++;
					if (counter == 5)
						break;
				}
			}
		}
	}
	/**
	 * This method initializes the btnSelectAll button
	 *
	 * @return the btnSelectAll button.
	 */
	private JButton getBtnSelectAll() {
		if (btnSelectAll == null) {
			btnSelectAll = new JButton();
			btnSelectAll.setText("Select all");
			btnSelectAll.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					RssTableModel model = (RssTableModel) getJTable().getModel();
					for (int i = 0; i < model.getRowCount(); i++) {
						if ((Boolean)model.getValueAt(i, 3) == false) {
							model.setValueAt(true, i, 4);
						}
					}
				}
			});
		}
		return btnSelectAll;
	}
}

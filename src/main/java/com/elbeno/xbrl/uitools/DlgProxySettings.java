/*
 * Shows a modal dialog for editing a list of network proxies, each a host, a port and an HTTP or
 * SOCKS type, plus a free-text exclusion list and a button that opens a login credentials dialog.
 * Each widget is built lazily by its own getter, so initialize builds the whole tree through
 * getJContentPane. Entries typed in the address row are checked and turned into java.net.Proxy
 * objects by addProxyToTable, then stored in ProxiesTableModel, which refuses duplicate socket
 * addresses. Callers load state with setProxyProperties, show the dialog, read getStatus once it
 * closes, and collect the edited list with getProxyProperties as indexed property keys.
 */
package com.elbeno.xbrl.uitools;

import com.elbeno.xbrl.gui.basic.ExceptionDialog;
import com.elbeno.xbrl.util.PasswordsVaultConfigurationManager;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.SocketAddress;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableModel;

public class DlgProxySettings extends JDialog {

	private static final long serialVersionUID = 5948675202678257386L;
	private JPanel jContentPane = null;
	private JPanel jPanel = null;
	private JTextField txtAddress = null;
	private JTextField txtPort = null;
	private JComboBox<String> cmbType = null;
	private JPanel jPanel1 = null;
	private JCheckBox chkNoProxies = null;
	private JScrollPane jScrollPane = null;
	private JTable jTable = null;
	private JPanel jPanel2 = null;
	private JButton okButton = null;
	private JButton cancelButton = null;
	private JLabel jLabel1 = null;
	private JButton addBtn = null;
	private JButton delBtn = null;
	private JPanel jPanel3 = null;
	private JPanel jPanel4 = null;
	private JButton btnUp = null;
	private JButton btnDown = null;
	private JPanel jPanel5 = null;
	private JTextArea txtNoProxyFor = null;
	/**
	 * Optional vault used to drop a stored proxy password when its row is deleted and handed to
	 * the credentials dialog; it stays null until setPasswordVaultConfManager is called.
	 */
	private transient PasswordsVaultConfigurationManager pwdVaultManager = null;
	private JButton btnLoginCred = null;
	private JPanel jPanel6 = null;
	private DlgEditLoginCredentials dlgEditLoginCred = null;
	private JPanel panel;

	/**
	 * @param jf the owner frame
	 */
	public DlgProxySettings(JFrame jf) {
		// The second argument makes the dialog modal, so setVisible(true) blocks the caller until
		// OK or Cancel disposes it.
		super(jf, true);
		initialize();
		//position the dialog relative to the owner frame
		setLocation(ExceptionDialog.relativePosition(jf));
	}
	
	public static final int OK = 0;
	public static final int CANCEL = -1;
	/**
	 * Result read by the caller through getStatus; it starts as CANCEL and only the OK button
	 * changes it to OK, so closing the window with its close control keeps the value it had.
	 */
	private int status = CANCEL;

	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize() {
		
		// Fixed starting size; the layout weights below decide how extra height and width are
		// shared when the user resizes.
		this.setSize(536, 279);        
		this.setDefaultCloseOperation(
		DISPOSE_ON_CLOSE);
		
		this.setTitle(Messages.getString("DlgProxySettings.this.title")); //$NON-NLS-1$
		// Calling getJContentPane builds every child panel, field and button through their lazy
		// getters in one pass.
		this.setContentPane(getJContentPane());
		
		
		
	}

	/**
	 * This method initializes jContentPane
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane() {
		// The content pane stacks five rows in one column: use-proxies check box (row 0), entry
		// row (1), table with its buttons (2), no-proxy-for text (3) and the OK/Cancel bar (4).
		if (jContentPane == null) {
			GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
			gridBagConstraints5.insets = new Insets(5, 5, 0, 5);
			gridBagConstraints5.gridx = 0;
			gridBagConstraints5.fill =
				GridBagConstraints.BOTH;
			gridBagConstraints5.weightx = 1.0D;
			gridBagConstraints5.weighty = 1.0D;
			gridBagConstraints5.gridy = 3;
			GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
			gridBagConstraints4.insets = new Insets(5, 5, 5, 5);
			gridBagConstraints4.gridx = 0;
			gridBagConstraints4.fill =
				GridBagConstraints.HORIZONTAL;
			gridBagConstraints4.ipadx = 0;
			gridBagConstraints4.gridy = 4;
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.insets = new Insets(5, 5, 0, 5);
			gridBagConstraints.gridx = 0;
			gridBagConstraints.fill =
				GridBagConstraints.HORIZONTAL;
			gridBagConstraints.gridy = 0;
			GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
			gridBagConstraints3.insets = new Insets(5, 5, 0, 5);
			gridBagConstraints3.gridx = 0;
			gridBagConstraints3.fill =
				GridBagConstraints.HORIZONTAL;
			gridBagConstraints3.weightx = 1.0D;
			gridBagConstraints3.ipadx = 0;
			gridBagConstraints3.gridy = 1;
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.insets = new Insets(5, 5, 0, 5);
			gridBagConstraints1.weightx = 1.0D;
			gridBagConstraints1.ipadx = 0;
			gridBagConstraints1.gridx = 0;
			gridBagConstraints1.fill = GridBagConstraints.BOTH;
			gridBagConstraints1.weighty = 1.0D;
			gridBagConstraints1.gridy = 2;
			jContentPane = new JPanel();
			GridBagLayout layoutContentPane = new GridBagLayout();
			// Only rows 2 and 3 have non-zero weight, so extra height is split equally between the
			// proxy table and the no-proxy-for text area.
			layoutContentPane.rowWeights = new double[] { 0.0D, 0.0D, 1.0D, 1.0D, 0.0D };
			layoutContentPane.columnWeights = new double[] { 1.0D };
			jContentPane.setLayout(layoutContentPane);
			jContentPane.add(getJPanel1(), gridBagConstraints);
			jContentPane.add(getJPanel(), gridBagConstraints3);
			jContentPane.add(getJPanel3(), gridBagConstraints1);
			jContentPane.add(getJPanel5(), gridBagConstraints5);
			jContentPane.add(getJPanel2(), gridBagConstraints4);
		}
		return jContentPane;
	}

	/**
	 * This method initializes jPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanel() {
		// Entry row: address label and field, port label and field, type label and combo, and the
		// Add button, laid out left to right.
		if (jPanel == null) {
			GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
			gridBagConstraints9.gridx = 6;
			gridBagConstraints9.gridy = 0;
			GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
			gridBagConstraints8.gridx = 4;
			gridBagConstraints8.insets = new Insets(0, 5, 0, 0);
			gridBagConstraints8.gridy = 0;
			JLabel lblType = new JLabel();
			lblType.setText(Messages.getString("DlgProxySettings.lblType.text"));
		

			GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
			gridBagConstraints7.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints7.gridy = 0;
			gridBagConstraints7.weightx = 1.0D;
			gridBagConstraints7.insets = new Insets(0, 5, 0, 5);
			gridBagConstraints7.gridx = 5;
			GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
			gridBagConstraints5.insets = new Insets(0, 5, 0, 0);
			GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
			gridBagConstraints4.insets = new Insets(0, 5, 0, 0);
			GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
			gridBagConstraints3.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints3.insets = new Insets(0, 5, 0, 0);
			gridBagConstraints3.weightx = 1.0D;
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
			// A gridx and gridy of -1 equal GridBagConstraints.RELATIVE, so the address field goes
			// right after the previously added label; constraints left at their defaults are
			// placed the same way.
			gridBagConstraints.gridy = -1;
			// Weight 5 against the port field's 1 gives the address field five times as much of
			// the spare width, e.g. 60 spare pixels become 50 for the address and 10 for the port.
			gridBagConstraints.weightx = 5.0D;
			gridBagConstraints.insets = new Insets(0, 5, 0, 0);
			gridBagConstraints.gridx = -1;
			JLabel lblPort = new JLabel();
			lblPort.setText(Messages.getString("DlgProxySettings.lblPort.text"));
			JLabel jLabelAddress = new JLabel();
			jLabelAddress.setText(Messages.getString("DlgProxySettings.jLabel.text"));
			jPanel = new JPanel();
			jPanel.setLayout(new GridBagLayout());
			jPanel.add(jLabelAddress, gridBagConstraints4);
			jPanel.add(getTxtAddress(), gridBagConstraints);
			jPanel.add(lblPort, gridBagConstraints5);
			jPanel.add(getTxtPort(), gridBagConstraints3);
			jPanel.add(lblType, gridBagConstraints8);
			jPanel.add(getCmbType(), gridBagConstraints7);
			jPanel.add(getBtnAdd(), gridBagConstraints9);
		}
		return jPanel;
	}

	/**
	 * This method initializes txtAddress	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getTxtAddress() {
		if (txtAddress == null) {
			txtAddress = new JTextField();
			// Disabled until the use-proxies check box is selected; its item listener turns it on.
			txtAddress.setEnabled(false);
		}
		return txtAddress;
	}

	/**
	 * This method initializes txtPort	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getTxtPort() {
		if (txtPort == null) {
			txtPort = new JTextField();
			txtPort.setEnabled(false);
		}
		return txtPort;
	}

	/**
	 * This method initializes cmbType	
	 * 	
	 * @return javax.swing.JComboBox	
	 */
	private JComboBox<String> getCmbType() {
		if (cmbType == null) {
			cmbType = new JComboBox<String>();
			cmbType.setEnabled(false);
			// HTTP is added first, so index 0 is HTTP, which setProxyProperties relies on when it
			// resets the combo with setSelectedIndex(0).
			cmbType.setModel(new DefaultComboBoxModel<String>());
	
			((DefaultComboBoxModel<String>)cmbType.getModel()).addElement(PROXY_HTTP);
			((DefaultComboBoxModel<String>)cmbType.getModel()).addElement(PROXY_SOCKS);
			
		}
		return cmbType;
	}

	/**
	 * This method initializes jPanel1	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanel1() {
		// Top row: the use-proxies check box stretches across the width and the proxy count label
		// sits at its right.
		if (jPanel1 == null) {
			GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			gridBagConstraints2.gridx = -1;
			gridBagConstraints2.gridy = -1;
			GridBagConstraints gridBagConstraints23 = new GridBagConstraints();
			gridBagConstraints23.gridx = 1;
			gridBagConstraints23.insets = new Insets(0, 0, 0, 5);
			gridBagConstraints23.gridy = 0;
			GridBagConstraints gridBagConstraints21 = new GridBagConstraints();
			gridBagConstraints21.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints21.insets = new Insets(0, 5, 0, 0);
			gridBagConstraints21.weightx = 1.0D;
			jPanel1 = new JPanel();
			jPanel1.setLayout(new GridBagLayout());
			jPanel1.add(getChkUseProxies(), gridBagConstraints21);
			jPanel1.add(getProxyCountLabel(), gridBagConstraints23);
		}
		return jPanel1;
	}

	/**
	 * This method initializes jLabel1	
	 * 	
	 * @return javax.swing.JLabel	
	 */
	private JLabel getProxyCountLabel() {
		// jLabel1 is assigned before updateProxyCountLabel runs, so that method's own call back
		// into this getter finds it non-null and returns it instead of recursing.
		if (jLabel1 == null) {
			jLabel1 = new JLabel();
			updateProxyCountLabel();
		}
		return jLabel1;
	}
	
	/**
	 * Rebuilds the count text from the table's row count; it must be called after every add,
	 * delete or clear because the label does not listen to the model.
	 */
	private void updateProxyCountLabel() {
		
		int proxiesCount = getJTable().getModel().getRowCount();
		
		// The singular message keys are used only for exactly one row; zero and any larger count
		// take the plural keys, e.g. 3 rows give "3" followed by the plural proxy and plural
		// configured texts.
		String pxy = proxiesCount == 1 ? Messages.getString("DlgProxySettings.Proxy") : Messages.getString("DlgProxySettings.Proxies"); //$NON-NLS-1$
		String conf = proxiesCount == 1 ? Messages.getString("DlgProxySettings.configured") : Messages.getString("DlgProxySettings.configureds");		 //$NON-NLS-1$
		
		getProxyCountLabel().setText(proxiesCount + " " + pxy + " " + conf); //$NON-NLS-1$ //$NON-NLS-2$

	}

	/**
	 * This method initializes chkNoProxies	
	 * 	
	 * @return javax.swing.JCheckBox	
	 */
	private JCheckBox getChkUseProxies() {
		// The field is named chkNoProxies, but selecting this box is what enables proxy entry, and
		// getProxyProperties writes proxies only while it is selected.
		if (chkNoProxies == null) {
			chkNoProxies = new JCheckBox();
			chkNoProxies.setText(Messages.getString("DlgProxySettings.chkNoProxies.text"));
			chkNoProxies.setToolTipText(Messages.getString("DlgProxySettings.chkNoProxies.toolTipText"));
			// Fires on every check or uncheck, including calls to setSelected from
			// setProxyProperties, so loading a proxy list also enables the entry controls.
			chkNoProxies.addItemListener(e -> {
				boolean enabled = e.getStateChange() == ItemEvent.SELECTED;
				getTxtAddress().setEnabled(enabled);
				getTxtPort().setEnabled(enabled);
				getCmbType().setEnabled(enabled);
				getBtnAdd().setEnabled(enabled);
				getJTable().setEnabled(enabled);
				// The up, down and delete buttons also depend on the current selection, so they
				// are recomputed instead of being set straight to the check box state.
				checkEnableOrDisableRightButtons(enabled);
			});
		}
		return chkNoProxies;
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
	 * This method initializes jTable	
	 * 	
	 * @return javax.swing.JTable	
	 */
	private JTable getJTable() {
		// The table starts disabled like the other entry controls and is enabled by the check box
		// listener.
		if (jTable == null) {
			jTable = new JTable();
			jTable.setEnabled(false);
			// The model has to be in place before the column widths are set, because the columns
			// come from its three column names.
			jTable.setModel(new ProxiesTableModel());
			jTable.getColumnModel().getColumn(0).setPreferredWidth(330);
			jTable.getColumnModel().getColumn(1).setPreferredWidth(66);
			jTable.getColumnModel().getColumn(2).setPreferredWidth(66);
			jTable.setCellSelectionEnabled(false);
			jTable.setColumnSelectionAllowed(false);
			jTable.setRowSelectionAllowed(true);
			// Single selection makes getMaxSelectionIndex the index of the one selected row, or -1
			// when nothing is selected, which every button handler relies on.
			jTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			
			jTable.getSelectionModel().addListSelectionListener(e -> {
				// Waits for the final event of a selection change and then recomputes the side
				// buttons with the table treated as enabled.
				if (!e.getValueIsAdjusting()) {			
					checkEnableOrDisableRightButtons(true);
				}
			});
		
		}
		return jTable;
	}

	/**
	 * Derives the state of the Up, Down and Delete buttons from the selected row and row count;
	 * with 3 rows and row 2 selected, Up and Delete are enabled and Down is not, and with no
	 * selection (-1) all three are disabled.
	 */
	private void checkEnableOrDisableRightButtons(boolean isEnableTableIsEnabled) {
			
		int selectedRow = getJTable().getSelectionModel().getMaxSelectionIndex();
		int rowCount = getJTable().getModel().getRowCount();
	
		boolean enableUp =  isEnableTableIsEnabled && selectedRow > 0;
		// The selectedRow >= 0 test is needed because -1 would otherwise pass the
		// less-than-last-row test whenever any row exists.
		boolean enableDown = isEnableTableIsEnabled && selectedRow < rowCount - 1  && selectedRow >= 0;
		boolean enableDel = isEnableTableIsEnabled && selectedRow >= 0;
			
		getBtnUp().setEnabled(enableUp);
		getBtnDown().setEnabled(enableDown);
		getBtnDel().setEnabled(enableDel);

	}

	/**
	 * This method initializes jPanel2	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanel2() {
		// Bottom bar: the credentials button panel takes the spare width on the left, followed by
		// OK, Cancel and a small filler panel.
		if (jPanel2 == null) {
			GridBagConstraints jPanel6Constraints = new GridBagConstraints();
			jPanel6Constraints.insets = new Insets(0, 0, 0, 5);
			jPanel6Constraints.gridx = 0;
			jPanel6Constraints.weightx = 1.0D;
			jPanel6Constraints.fill = GridBagConstraints.HORIZONTAL;
			jPanel6Constraints.gridy = 0;
			GridBagConstraints gridBagConstraints12 = new GridBagConstraints();
			gridBagConstraints12.gridy = 0;
			gridBagConstraints12.insets = new Insets(0, 0, 0, 10);
			gridBagConstraints12.gridx = 1;
			gridBagConstraints12.weightx = 0.0D;
			GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
			gridBagConstraints11.gridx = 2;
			gridBagConstraints11.insets = new Insets(0, 10, 0, 0);
			gridBagConstraints11.weightx = 0D;
			gridBagConstraints11.gridy = 0;
			jPanel2 = new JPanel();
			GridBagLayout GridBagLayoutJPanel2 = new GridBagLayout();
			GridBagLayoutJPanel2.rowWeights = new double[] { 0.0D };
			GridBagLayoutJPanel2.columnWeights = new double[] { 1.0D, 0.0D, 0.0D, 0.0D};
			jPanel2.setLayout(GridBagLayoutJPanel2);
			jPanel2.add(getJPanel6(), jPanel6Constraints);
			jPanel2.add(getOkButton(), gridBagConstraints12);
			jPanel2.add(getCancelButton(), gridBagConstraints11);
			
			GridBagConstraints gbc_panel = new GridBagConstraints();
			gbc_panel.weightx = 0.3;
			gbc_panel.insets = new Insets(0, 0, 0, 5);
			gbc_panel.fill = GridBagConstraints.BOTH;
			gbc_panel.gridx = 3;
			gbc_panel.gridy = 0;
			jPanel2.add(getPanel(), gbc_panel);
		}
		return jPanel2;
	}

	/**
	 * This method initializes okButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getOkButton() {
		if (okButton == null) {
			okButton = new JButton();
			okButton.setText(Messages.getString("DlgProxySettings.okButton.text"));
			// Copies the Cancel button's preferred size so both buttons are the same width; this
			// call also creates the Cancel button if it does not exist yet.
			okButton.setPreferredSize(getCancelButton().getPreferredSize());
			okButton.addActionListener(e -> {
				// Sets the status before dispose so the caller, released from the modal setVisible
				// call, reads OK.
				status = OK;
				dispose();
			});
		}
		return okButton;
	}

	/**
	 * This method initializes cancelButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getCancelButton() {
		if (cancelButton == null) {
			cancelButton = new JButton();
			cancelButton.setText(Messages.getString("DlgProxySettings.cancelButton.text"));
			cancelButton.addActionListener(e -> {
				status = CANCEL;
				dispose();
			});
		}
		return cancelButton;
	}

	/**
	 * This method initializes addBtn	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getBtnAdd() {
		if (addBtn == null) {
			addBtn = new JButton();
			addBtn.setText(Messages.getString("DlgProxySettings.addBtn.text"));
			addBtn.setEnabled(false);
			addBtn.setToolTipText(Messages.getString("DlgProxySettings.addBtn.toolTipText"));
			addBtn.addActionListener(e -> {
				// Reads the current address, port and type fields and shows an error box on bad
				// input; on success the new row is the last one, so it is selected, which also
				// updates the side buttons through the selection listener.
				if (addProxyToTable(getTxtAddress().getText(), getTxtPort().getText(), getCmbType().getSelectedItem().toString(), true)) {
					
					int lastRow = getJTable().getRowCount();
					getJTable().getSelectionModel().setSelectionInterval(lastRow - 1, lastRow - 1);
				}
			});
		}
		return addBtn;
	}
	private static final String PROXY_SOCKS = "SOCKS"; //$NON-NLS-1$
	private static final String PROXY_HTTP = "HTTP"; //$NON-NLS-1$
	private static final String PROXY_DIRECT = "DIRECT"; //$NON-NLS-1$
	private static final String ERROR = "Error"; //$NON-NLS-1$
	
	/**
	 * Checks one proxy entry and appends it to the table, returning false on an unknown type,
	 * empty address or bad port; with showErrors false it fails silently, which setProxyProperties
	 * uses to detect the end of the stored list.
	 */
	private boolean addProxyToTable(String txtProxy, String txtPort, String txtProxyType, boolean showErrors) {
		Proxy.Type ptype = null;
		// The type match ignores case, so "http" or "Socks" in stored properties are accepted; any
		// other text, including null, leaves ptype null.
		if (PROXY_HTTP.equalsIgnoreCase(txtProxyType)) ptype = Proxy.Type.HTTP;
		if (PROXY_SOCKS.equalsIgnoreCase(txtProxyType)) ptype = Proxy.Type.SOCKS;
		
		if (ptype == null) {
			if (showErrors) {
				JOptionPane.showMessageDialog(getInstance(), "Unrecognized proxy type '" + txtProxyType + "'", ERROR, JOptionPane.ERROR_MESSAGE);
			}
			return false;
		}
		
		if (txtProxy != null && txtProxy.startsWith("http://")) { //$NON-NLS-1$
			txtProxy = txtProxy.substring("http://".length()); //$NON-NLS-1$
		}
		if (txtProxy != null && txtProxy.startsWith("https://")) { //$NON-NLS-1$
			txtProxy = txtProxy.substring("https://".length()); //$NON-NLS-1$
		}
		if (txtProxy != null && txtProxy.startsWith("ftp://")) { //$NON-NLS-1$
			txtProxy = txtProxy.substring("ftp://".length()); //$NON-NLS-1$
		}
		if (txtProxy != null && txtProxy.startsWith("socks://")) { //$NON-NLS-1$
			txtProxy = txtProxy.substring("socks://".length()); //$NON-NLS-1$
		}

		// Null and all-blank addresses are rejected; the blank test trims only for checking and
		// does not change the stored text.
		if (txtProxy == null || txtProxy.trim().length() == 0) {
			if (showErrors) {
				JOptionPane.showMessageDialog(getInstance(), "Unrecognized proxy address '" + txtProxy + "'", ERROR, JOptionPane.ERROR_MESSAGE);
			}
			return false;
		}

		Integer port = null;
		// The port text is parsed as typed, so "8080" gives 8080 while "abc" or " 8080" with a
		// space make parseInt throw and leave port null.
		if (txtPort != null && txtPort.trim().length() != 0) {
			try {
				port = Integer.parseInt(txtPort);
			}
			catch (NumberFormatException e) {
				port = null;
			}
		}
		else {
			// An empty port falls back to the type's usual port: 80 for HTTP and 1080 for SOCKS.
			if (ptype == Proxy.Type.HTTP) port = 80;
			if (ptype == Proxy.Type.SOCKS) port = 1080;
		}
		
		//ports outside the valid range are rejected like unparsable ones
		if (port != null && (port < 0 || port > 65535)) {
			port = null;
		}
		
		if (port == null) {
			if (showErrors) {
				JOptionPane.showMessageDialog(getInstance(), "Invalid port number '" + txtPort + "'", ERROR, JOptionPane.ERROR_MESSAGE);
			}
			return false;
		}
		
		//address considered as ip or host
		InetSocketAddress addr = new InetSocketAddress(txtProxy, port);
		Proxy px =  new Proxy(ptype, addr);
		
		// The model's addRow(Object[]) is turned into a call to the overridden addRow(Vector),
		// which drops the row when its socket address is already present; in that case the table
		// stays unchanged but this method still returns true.
		ProxyOnTable pot = new ProxyOnTable(px);
		((ProxiesTableModel) getJTable().getModel()).addRow(new ProxyOnTable[] {pot});
			
		
		updateProxyCountLabel();
		return true;
	
	}

	/**
	 * Returns the dialog itself so the lambdas and message boxes can use it as their parent
	 * component.
	 */
	private DlgProxySettings getInstance() {
		return this;
	}

	/**
	 * This method initializes delBtn	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getBtnDel() {
		if (delBtn == null) {
			delBtn = new JButton();
			delBtn.setText(Messages.getString("DlgProxySettings.delBtn.text"));
			delBtn.setToolTipText(Messages.getString("DlgProxySettings.delBtn.toolTipText"));
			delBtn.setEnabled(false);
			// Matches the Add button's preferred size so the side buttons line up with it.
			delBtn.setPreferredSize(getBtnAdd().getPreferredSize());
			delBtn.addActionListener(e -> {
				// The button is enabled only while a row is selected, so this index is expected to
				// be a valid row.
				int selectedRow = getJTable().getSelectionModel().getMaxSelectionIndex();
				ProxiesTableModel model = (ProxiesTableModel) getJTable().getModel();
				
				// Host and type are read before removeRow, because the row and its proxy are gone
				// afterwards; any type other than SOCKS is treated as HTTP for the vault lookup.
				String hostname = ((InetSocketAddress)model.getProxyAtRow(selectedRow).px.address()).getHostString();
				String proxyType = (model.getValueAt(selectedRow, 2).equals(PROXY_SOCKS) ? PROXY_SOCKS :  PROXY_HTTP);
				
				model.removeRow(selectedRow);
				updateProxyCountLabel();
				
				//compute next for selection
				int rowCount = getJTable().getRowCount();
				int nextToSelect;
							
				// Chooses the row that takes the deleted one's place: deleting row 1 of 3 selects
				// the old row 2, now at index 1; deleting the last row 2 of 3 selects row 1;
				// deleting the only row gives -1.
				if (selectedRow == 0) {
					if (rowCount == 0) nextToSelect = -1; else nextToSelect = 0;
				}
				else { //selectedRow > 0
					//we deleted from the end
					if (selectedRow >= rowCount) nextToSelect = rowCount - 1;
					else nextToSelect = selectedRow;
				}
				
				getJTable().getSelectionModel().setSelectionInterval(nextToSelect, nextToSelect);
				
					
				//remove associated password, if any
				if (getPasswordVaultConfigurationManager() != null) {				
					// The stored password is removed by host name and proxy type, so it is looked
					// up without the port.
					getPasswordVaultConfigurationManager().delPassword(hostname, proxyType);
					
				}
				
			});
		}
		return delBtn;
	}
	
	

	/**
	 * This method initializes jPanel3	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanel3() {
		// Middle row: the scrolling table takes all spare space and the column of Up, Down and
		// Delete buttons sits at its right.
		if (jPanel3 == null) {
			GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
			gridBagConstraints10.fill = GridBagConstraints.BOTH;
			gridBagConstraints10.gridy = -1;
			gridBagConstraints10.weightx = 1.0;
			gridBagConstraints10.weighty = 1.0;
			gridBagConstraints10.gridx = -1;
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.fill = GridBagConstraints.VERTICAL;
			jPanel3 = new JPanel();
			jPanel3.setLayout(new GridBagLayout());
			jPanel3.add(getJScrollPane(), gridBagConstraints10);
			jPanel3.add(getJPanel4(), gridBagConstraints1);
		}
		return jPanel3;
	}

	/**
	 * This method initializes jPanel4	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanel4() {
		// Stacks Up, Down and Delete vertically in rows 0, 1 and 2 with equal widths.
		if (jPanel4 == null) {
			GridBagConstraints gridBagConstraints32 = new GridBagConstraints();
			gridBagConstraints32.gridx = 0;
			gridBagConstraints32.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints32.gridy = 2;
			GridBagConstraints gridBagConstraints31 = new GridBagConstraints();
			gridBagConstraints31.gridy = 1;
			gridBagConstraints31.fill = GridBagConstraints.HORIZONTAL;
			GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
			gridBagConstraints3.gridx = 0;
			gridBagConstraints3.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints3.gridy = 0;
			jPanel4 = new JPanel();
			jPanel4.setLayout(new GridBagLayout());
			jPanel4.add(getBtnUp(), gridBagConstraints3);
			jPanel4.add(getBtnDown(), gridBagConstraints31);
			jPanel4.add(getBtnDel(), gridBagConstraints32);
		}
		return jPanel4;
	}

	/**
	 * This method initializes btnUp	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getBtnUp() {
		if (btnUp == null) {
			btnUp = new JButton();
			btnUp.setText(Messages.getString("DlgProxySettings.btnUp.text"));
			btnUp.setEnabled(false);
			btnUp.setToolTipText(Messages.getString("DlgProxySettings.btnUp.toolTipText"));
			btnUp.addActionListener(e -> {				
				int selectedRow = getJTable().getSelectionModel().getMaxSelectionIndex();
								
				((ProxiesTableModel)getJTable().getModel()).moveRow(selectedRow, selectedRow, selectedRow - 1);
				// Moves the selection with the row so repeated clicks keep moving the same proxy.
				getJTable().getSelectionModel().setSelectionInterval(selectedRow - 1, selectedRow - 1);
				
			});
		}
		return btnUp;
	}

	/**
	 * This method initializes btnDown	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getBtnDown() {
		if (btnDown == null) {
			btnDown = new JButton();
			btnDown.setText(Messages.getString("DlgProxySettings.btnDown.text"));
			btnDown.setEnabled(false);
			btnDown.setToolTipText(Messages.getString("DlgProxySettings.btnDown.toolTipText"));
			
			btnDown.addActionListener(e -> {				
				int selectedRow = getJTable().getSelectionModel().getMaxSelectionIndex();
				
				((ProxiesTableModel)getJTable().getModel()).moveRow(selectedRow, selectedRow, selectedRow + 1);
				getJTable().getSelectionModel().setSelectionInterval(selectedRow + 1, selectedRow + 1);
				
			});
		}
		return btnDown;
	}
	
	/**
	 * Wrapper stored as the only element of each row vector; the model's getValueAt reads the
	 * three shown columns from the Proxy it holds.
	 */
	private class ProxyOnTable {
		Proxy px;
		public ProxyOnTable(Proxy px){
			this.px = px;
		}
	}
	
	/**
	 * Table model that shows each stored Proxy as address, port and type, with no cell editing,
	 * and keeps a set of the socket addresses in use.
	 */
	public class ProxiesTableModel extends DefaultTableModel {


		/**
		 * Mirror of the addresses in the rows, kept in step by addRow, removeRow and removeAll;
		 * rows should be added and removed only through those methods so the set and the rows
		 * agree.
		 */
		private Set<SocketAddress> addresses = new HashSet<SocketAddress>();

		private static final long serialVersionUID = 23623634233L;
		
		public ProxiesTableModel() {
			super (new String[] { "Address", "Port", "Type" }, 0); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		@Override
		public int getColumnCount() {
			// Reports 3 columns even though each row vector holds a single ProxyOnTable;
			// getValueAt below derives all three values from that one element.
			return 3;
		}

		@Override
		public boolean isCellEditable(int row, int column) {
			return false;
		}

		@Override
		public Object getValueAt(int row, int column) {
			ProxyOnTable pot = getProxyAtRow(row);
			if (column == 0) return ((InetSocketAddress)pot.px.address()).getHostString();
			if (column == 1) return ((InetSocketAddress)pot.px.address()).getPort();
			if (column == 2) {
				// Turns the proxy type into the same strings the type combo and the stored
				// properties use, so getProxyProperties output can be read back by
				// addProxyToTable.
				switch (pot.px.type()) {
				case SOCKS: 
					return PROXY_SOCKS;
				case HTTP: 
					return PROXY_HTTP;
				case DIRECT:
					return PROXY_DIRECT;
				}
			}
			return null;
		}
		
		public ProxyOnTable getProxyAtRow(int row) {
			// Reads the raw element 0 of the row through the superclass, bypassing the overridden
			// getValueAt that would return the host string.
			ProxyOnTable pot = (ProxyOnTable) super.getValueAt(row, 0);
			return pot;
		}

		@Override
		public Class<?> getColumnClass(int column) {
			if (column == 0) return String.class;
			if (column == 1) return Integer.class;
			if (column == 2) return String.class;
			
			return null;
		}

		@Override
		public void addRow(Vector rowData) {
			if (rowData == null) return;
			if (rowData.isEmpty()) return;
			if (!(rowData.get(0) instanceof ProxyOnTable)) return;
			
			ProxyOnTable pot = (ProxyOnTable) rowData.get(0); 
			if (addresses.contains(pot.px.address())) return; //no duplicate addresses

			addresses.add(pot.px.address());
			super.addRow(rowData);
		}

		@Override
		public void removeRow(int row) {
			// The wrapper is read from the protected dataVector before deleting so its address can
			// also be removed from the set.
			ProxyOnTable pot = (ProxyOnTable) ((Vector) dataVector.get(row)).get(0);
			addresses.remove(pot.px.address());
			super.removeRow(row);
		}

		/**
		 * Clears the address set together with the rows; setRowCount alone would leave old
		 * addresses in the set and block them from being added again.
		 */
		public void removeAll() {
			this.addresses.clear();
			setRowCount(0);
		}


		
	}
	
	public int getStatus() {
		return status;
	}
	

	
	/**
	 * Replaces the dialog's contents with the proxies in the given properties; all fields are
	 * reset first, and null properties leave an empty list with the check box cleared.
	 */
	public void setProxyProperties(Properties properties) {

		ProxiesTableModel model = ((ProxiesTableModel) getJTable().getModel());
		model.removeAll();
		
		getTxtAddress().setText("");
		getTxtPort().setText("");
		getCmbType().setSelectedIndex(0);
		getTxtNoProxyFor().setText("");
		
		if (properties == null) {
			getChkUseProxies().setSelected(false);
			updateProxyCountLabel();
			return;
		}
	
		//read indexed proxies until the first one that cannot be added
		int i = 0; boolean success;
		do {
			success = addProxyToTable(properties.getProperty(NAMESPACE_PROXY_ADDRESS + "/" + i), //$NON-NLS-1$
					 properties.getProperty(NAMESPACE_PROXY_PORT + "/" + i), //$NON-NLS-1$
					 properties.getProperty(NAMESPACE_PROXY_TYPE + "/" + i),  //$NON-NLS-1$
					 false);
			
			// The check box is selected only when entry 0 loads, and its item listener then
			// enables the entry controls and table.
			if (i == 0 && success) {//the first proxy was loaded
				getChkUseProxies().setSelected(true);
			}

			i++;
		} while (success);

		if (i > 0) {
			String proxyFor = properties.getProperty(NAMESPACE_NO_PROXY_FOR);
			getTxtNoProxyFor().setText(proxyFor);
		}

		updateProxyCountLabel();
	}
	
	
	/**
	 * Builds a new Properties object from the table in its current row order, in the same indexed
	 * key layout that setProxyProperties reads, so an OK result can be saved and loaded back.
	 */
	public Properties getProxyProperties(){
		
		Properties properties = new Properties();
		
		// With the check box cleared the result is empty, even if the table still holds rows.
		if (getChkUseProxies().isSelected()) {
			
			int indx = 0;
			ProxiesTableModel pt = (ProxiesTableModel) getJTable().getModel();
			for (; indx < pt.getRowCount(); indx++) {

				properties.put(NAMESPACE_PROXY_ADDRESS + "/" + indx, (String) pt.getValueAt(indx, 0)); //$NON-NLS-1$
				// Ports are written as decimal text, for example "1080", which addProxyToTable
				// parses back on load.
				properties.put(NAMESPACE_PROXY_PORT + "/" + indx, String.valueOf(pt.getValueAt(indx, 1))); //$NON-NLS-1$
				properties.put(NAMESPACE_PROXY_TYPE + "/" + indx, (String) pt.getValueAt(indx, 2)); //$NON-NLS-1$
			}
			
			// The exclusion text is written only when at least one proxy row was written.
			if (indx > 0) { //there were proxies 
				properties.put(NAMESPACE_NO_PROXY_FOR, getTxtNoProxyFor().getText());
			}		
		}
		return properties;
		
	}

	/**
	 * This method initializes jPanel5	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanel5() {
		// Label above a text area for the free-form no-proxy-for list; the area fills the
		// remaining space of its row.
		if (jPanel5 == null) {
			GridBagConstraints gridBagConstraints82 = new GridBagConstraints();
			gridBagConstraints82.gridx = 0;
			gridBagConstraints82.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints82.insets = new Insets(0, 5, 0, 0);
			gridBagConstraints82.gridy = 0;
			GridBagConstraints gridBagConstraints61 = new GridBagConstraints();
			gridBagConstraints61.fill = GridBagConstraints.BOTH;
			gridBagConstraints61.gridy = 1;
			gridBagConstraints61.weightx = 1.0;
			gridBagConstraints61.weighty = 1.0;
			gridBagConstraints61.gridx = 0;
			JLabel jLabel2 = new JLabel();
			jLabel2.setText(Messages.getString("DlgProxySettings.jLabel2.text")); //$NON-NLS-1$
			jPanel5 = new JPanel();
			jPanel5.setLayout(new GridBagLayout());
			jPanel5.add(jLabel2, gridBagConstraints82);
			jPanel5.add(getTxtNoProxyFor(), gridBagConstraints61);
		}
		return jPanel5;
	}

	/**
	 * This method initializes txtNoProxyFor	
	 * 	
	 * @return javax.swing.JTextArea	
	 */
	private JTextArea getTxtNoProxyFor() {
		if (txtNoProxyFor == null) {
			txtNoProxyFor = new JTextArea();
		}
		return txtNoProxyFor;
	}
	
	public void setPasswordVaultConfManager(PasswordsVaultConfigurationManager pwdVaultManager) {
		// An instanceof test is false for null, so passing null leaves the current manager
		// unchanged.
		if (pwdVaultManager instanceof PasswordsVaultConfigurationManager) 
			this.pwdVaultManager = pwdVaultManager;
	}
	
	private PasswordsVaultConfigurationManager getPasswordVaultConfigurationManager() {
		return this.pwdVaultManager;
	}

	/**
	 * This method initializes btnLoginCred	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getBtnLoginCred() {
		if (btnLoginCred == null) {
			btnLoginCred = new JButton();
			btnLoginCred.setText(Messages.getString("DlgProxySettings.btnLoginCred.text"));
			btnLoginCred.setHorizontalAlignment(SwingConstants.CENTER);
			// The credentials dialog is created once and reused, but the current vault manager is
			// handed to it on each click, so a later setPasswordVaultConfManager call is seen.
			btnLoginCred.addActionListener(e -> {
				DlgEditLoginCredentials dlg = getDlgEditLoginCred();
				dlg.setPasswordVault(pwdVaultManager);
				dlg.setVisible(true);
			});
		}
		return btnLoginCred;
	}

	/**
	 * This method initializes dlgEditLoginCred	
	 * 	
	 * @return com.elbeno.xbrl.uitools.DlgEditLoginCredentials	
	 */
	private DlgEditLoginCredentials getDlgEditLoginCred() {
		if (dlgEditLoginCred == null) {
			// Created with this dialog as owner, so it is stacked above the proxy dialog.
			dlgEditLoginCred = new DlgEditLoginCredentials(this);
		}
		return dlgEditLoginCred;
	}

	/**
	 * This method initializes jPanel6	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanel6() {
		if (jPanel6 == null) {
			GridBagConstraints gridBagConstraints14 = new GridBagConstraints();
			gridBagConstraints14.gridx = -1;
			gridBagConstraints14.gridy = -1;
			// Weight 1 with fill NONE keeps the button at its preferred size, centred in whatever
			// width the bottom bar gives this panel.
			gridBagConstraints14.weightx = 1.0;
			gridBagConstraints14.fill = GridBagConstraints.NONE;
			jPanel6 = new JPanel();
			jPanel6.setLayout(new GridBagLayout());
			jPanel6.add(getBtnLoginCred(), gridBagConstraints14);
		}
		return jPanel6;
	}
	
	/**
	 * Base keys for the stored proxy list; address, port and type get "/" and a row index
	 * appended, while noProxyFor is used as is.
	 */
	private static final String NAMESPACE_PROXY_TYPE = "http://www.reportingstandard.com/properties/proxy/type"; //$NON-NLS-1$
	private static final String NAMESPACE_PROXY_PORT = "http://www.reportingstandard.com/properties/proxy/port"; //$NON-NLS-1$
	private static final String NAMESPACE_PROXY_ADDRESS = "http://www.reportingstandard.com/properties/proxy/address"; //$NON-NLS-1$
	private static final String NAMESPACE_NO_PROXY_FOR = "http://www.reportingstandard.com/properties/proxy/noProxyFor"; //$NON-NLS-1$

	/**
	 * Empty filler panel at the right end of the bottom bar; its tiny column and row sizes let it
	 * take part of the spare width (weight 0.3) without showing anything.
	 */
	private JPanel getPanel() {
		if (panel == null) {
			panel = new JPanel();
			GridBagLayout gbl_panel = new GridBagLayout();
			gbl_panel.columnWidths = new int[]{1, 0};
			gbl_panel.rowHeights = new int[]{1, 0};
			gbl_panel.columnWeights = new double[]{0.0, Double.MIN_VALUE};
			gbl_panel.rowWeights = new double[]{0.0, Double.MIN_VALUE};
			panel.setLayout(gbl_panel);
		}
		return panel;
	}
}

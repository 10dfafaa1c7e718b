package com.elbeno.xbrl.uitools;

import com.elbeno.xbrl.gui.basic.AppContext;
import com.elbeno.xbrl.gui.basic.ExceptionDialog;
import com.elbeno.xbrl.gui.interfaces.DTSLoadingBarInterface;
import com.elbeno.xbrl.util.PasswordsVaultConfigurationManager;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.PasswordAuthentication;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * Modal dialog that asks for a user name and password. After it closes, the caller reads
 * getStatus() and then getPasswordAuthentication().
 */
public class DlgAuthentication extends JDialog
{
	public static final int  OK     				= 0;	  // user pressed OK
	public static final int  CANCEL 				= -1;	  // user pressed cancel	

	/**
	 * Starts as CANCEL. Only the OK action sets OK, so closing the window any other way leaves
	 * CANCEL.
	 */
	private int     					status 		= CANCEL; // the current status 
	
	private static final long serialVersionUID 		= 7821631762301036796L;
	private JPanel 						jContentPane 			= null;
	private JPanel 						jPanel 					= null;
	private JTextField 					txtUser 				= null;
	private JPasswordField 				txtPassword 			= null;
	private JLabel 						jLabel3 				= null;
	private JPanel 						jPanel1 				= null;
	private JButton 					okBtn 					= null;
	private JButton 					cancelBtn 				= null;
	private JLabel 						jLabel4 				= null;
	private JCheckBox 					chkSavePassword 		= null;
	
	private transient					PasswordsVaultConfigurationManager	
														passwordVaultManager	= null;
	private String                      host 		    = null;
	private String                      protocol        = null;

	
	
	/**
	 * Constructor
	 * @param owner The owning frame
	 */
	public DlgAuthentication(Frame owner)
	{
		// Modal, so setVisible(true) blocks the caller until dispose() runs in the OK or Cancel
		// handler.
		super(owner, true);
		initialize();
		// Runs after initialize(), so the dialog already has its 308x228 size when it is
		// positioned.
		ExceptionDialog.centerWithin(this, owner);
	}
	
	/**
	 * Constructor
	 * @param owner The owning dialog
	 */
	public DlgAuthentication(Dialog owner)
	{
		super(owner, true);
		initialize();
		ExceptionDialog.centerWithin(this, owner);
	}
	
	/**
	 * Initialize the dialog
	 * @return void
	 */
	private void initialize()
	{
		this.setSize(308, 228);
		// Closing from the window frame disposes the dialog without touching status, so it stays
		// CANCEL; windowClosed still fires and shows the bar again.
		this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		this.setTitle(Messages.getString("DlgAuthentication.wndtitle")); 
		this.setContentPane(getJContentPane());
		
		// Keeps the loading progress bar out of the way while this prompt is in front. It is
		// hidden on open or activation and shown again when focus leaves or the dialog closes.
		this.addWindowListener(new WindowAdapter() { 
	    	  public void windowOpened(WindowEvent e) {
	    		  barShowHide(false);
	        }
	    	  public void windowActivated(WindowEvent e) {
	    		  barShowHide(false);
	        }
	    	  public void windowClosed(WindowEvent e) {
	    		  barShowHide(true);
	        }
	    	  public void windowDeactivated(WindowEvent arg0) {
	    		  barShowHide(true);
	    	  }
	    }); 
	}
	
	/**
	 * Handles the show/hide of the loading progress bar 
	 * @param show True to show, False to hide
	 * @return void
	 */
	private void barShowHide(boolean show)
	{
		
		// No bar registered, so there is nothing to show or hide.
		DTSLoadingBarInterface bar = AppContext.getBar();
		if (bar == null)
			return;
		
		// Opened and activated both fire on first display. These two checks call setVisible only
		// when the visibility actually changes.
		if (show && bar.isVisible())
			return;
		
		if (!show && !bar.isVisible())
			return;
		
		bar.setVisible(show);
	}
	
	/**
	 * Construct the JContentPane
	 * @return JPanel The content pane
	 */
	private JPanel getJContentPane()
	{
		// Built once. Row 0 holds the header panel across both columns, rows 1 and 2 hold the user
		// and password label/field pairs, row 3 the save checkbox, and row 4 the buttons. Only the
		// fields in column 1 take extra width.
		if (jContentPane == null)
		{
			GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
			gridBagConstraints6.insets = new Insets(0, 0, 5, 0);
			gridBagConstraints6.gridx = 0;
			gridBagConstraints6.gridwidth = 2;
			gridBagConstraints6.gridy = 3;
			GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
			gridBagConstraints5.gridx = 0;
			gridBagConstraints5.gridwidth = 2;
			gridBagConstraints5.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints5.gridy = 4;
			GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
			gridBagConstraints3.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints3.gridy = 2;
			gridBagConstraints3.weightx = 1.0;
			gridBagConstraints3.insets = new Insets(0, 0, 5, 0);
			gridBagConstraints3.gridx = 1;
			GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			gridBagConstraints2.gridx = 0;
			gridBagConstraints2.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints2.insets = new Insets(0, 5, 5, 5);
			gridBagConstraints2.gridy = 2;
			JLabel jLabelPassword = new JLabel();
			jLabelPassword.setText(Messages.getString("DlgAuthentication.password") +':');
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints1.gridy = 1;
			gridBagConstraints1.weightx = 1.0;
			gridBagConstraints1.insets = new Insets(0, 0, 5, 0);
			gridBagConstraints1.gridx = 1;
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.gridx = 0;
			gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints.insets = new Insets(0, 5, 5, 5);
			gridBagConstraints.gridy = 1;
			JLabel jLabelUser = new JLabel();
			jLabelUser.setText(Messages.getString("DlgAuthentication.user") +':');
			GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
			gridBagConstraints4.insets = new Insets(0, 0, 5, 0);
			gridBagConstraints4.gridx = 0;
			gridBagConstraints4.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints4.weightx = 1.0;
			gridBagConstraints4.gridwidth = 2;
			gridBagConstraints4.gridy = 0;
			jContentPane = new JPanel();
			jContentPane.setLayout(new GridBagLayout());
			jContentPane.add(getJPanel(), gridBagConstraints4);
			jContentPane.add(jLabelUser, gridBagConstraints);
			jContentPane.add(getTxtUser(), gridBagConstraints1);
			jContentPane.add(jLabelPassword, gridBagConstraints2);
			jContentPane.add(getTxtPassword(), gridBagConstraints3);
			jContentPane.add(getChkSavePassword(), gridBagConstraints6);
			jContentPane.add(getJPanel1(), gridBagConstraints5);
		}
		return jContentPane;
	}
	
	/**
	 * Set the host and the port (optional) of the host
	 * @param hostAndPort The host and the port
	 * @return void
	 */
	public void setHostAndPort(String hostAndPort)
	{
		// Replaces the initial label text. For "example.org:8080" the label shows the connectingto
		// message followed by ": [example.org:8080]".
		this.getLabel3().setText(Messages.getString("DlgAuthentication.connectingto") +": [" + hostAndPort + "]"); 
	}
	
	/**
	 * Set the prompt to show to the user aside the password Textfield
	 * @param prompt The prompt
	 * @return void
	 */
	public void setPrompt(String prompt)
	{
		// A colon is always appended, so a null prompt shows as "null:".
		this.getLabel4().setText(prompt + ':');
	}

	/**
	 * Sets the host and protocol for use in password vault (optional) 
	 * @param host
	 * @param protocol
	 */
	public void setHostAndProtocol(String host, String protocol)
	{
	   // Host and protocol are used only as keys when saving to the vault. If this is never
	   // called, savePassword receives nulls.
	   this.host = host;
	   this.protocol = protocol;
	   this.getLabel4().setToolTipText(protocol);
	}
	
	/**
	 * Return the status of this dialog: ok, cancel, etc
	 * @return int The current status
	 */
	public int getStatus()
	{
		return this.status;
	}
	
	/**
	 * Return the PasswordAuthentication object filled in with the user and password
	 * @return PasswordAuthentication The object with the user and password
	 */
	public PasswordAuthentication getPasswordAuthentication()
	{
		// Reads the fields whenever it is called, even after dispose() or Cancel, so the result
		// only means something when getStatus() is OK.
		String user = getTxtUser().getText();
		// JPasswordField returns a new array on each call.
		char[] password = getTxtPassword().getPassword();
		PasswordAuthentication pa = new PasswordAuthentication(user, password);
		
		return pa;
	}
	
	/**
	 * Construct the JPanel which holds the Title, the host name and info description
	 * @return JPanel The panel previously constructed
	 */
	private JPanel getJPanel()
	{
		if (jPanel == null)
		{
			GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
			gridBagConstraints10.gridx = 0;
			gridBagConstraints10.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints10.weightx = 1.0;
			gridBagConstraints10.insets = new Insets(0, 5, 0, 0);
			gridBagConstraints10.gridy = 2;
			GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
			gridBagConstraints9.gridx = 0;
			gridBagConstraints9.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints9.weightx = 1.0;
			gridBagConstraints9.insets = new Insets(0, 5, 5, 0);
			gridBagConstraints9.gridy = 1;
			GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
			gridBagConstraints7.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints7.gridx = 0;
			gridBagConstraints7.gridy = 0;
			gridBagConstraints7.insets = new Insets(0, 5, 5, 0);
			gridBagConstraints7.weightx = 1.0;
			JLabel jLabel6 = new JLabel();
			jLabel6.setText(Messages.getString("DlgAuthentication.title")); 
			jLabel6.setFont(new Font("SansSerif", Font.PLAIN, 18)); 
			jPanel = new JPanel();
			jPanel.setLayout(new GridBagLayout());
			jPanel.setBackground(new Color(255, 204, 51));
			jPanel.add(jLabel6, gridBagConstraints7);
			jPanel.add(getLabel3(), gridBagConstraints9);
			jPanel.add(getLabel4(), gridBagConstraints10);
		}
		return jPanel;
	}
	
	/**
	 * Construct the JLabel which will display the port and the host
	 * @return JLabel The label previously constructed
	 */
	private JLabel getLabel3()
	{
		if (jLabel3 == null)
		{
			jLabel3 = new JLabel();
			jLabel3.setText(Messages.getString("DlgAuthentication.connectingto") +':'); 
		}
		return jLabel3;
	}
	
	/**
	 * Construct the JLabel which will display the prompt
	 * @return JLabel The label previously constructed
	 */
	private JLabel getLabel4()
	{
		if (jLabel4 == null)
		{
			jLabel4 = new JLabel();
			jLabel4.setText(Messages.getString("DlgAuthentication.prompt") + ':'); 
		}
		return jLabel4;
	}
	
	/**
	 * Construct the JTextField which will be used to input the user name
	 * @return JTextField The textfield previously constructed
	 */
	private JTextField getTxtUser()
	{
		if (txtUser == null)
		{
			txtUser = new JTextField();
		}
		return txtUser;
	}
	
	/**
	 * Construct the JPasswrodField which will be used to input the password
	 * @return JPasswordField The password field previously constructed
	 */
	private JPasswordField getTxtPassword()
	{
		if (txtPassword == null)
		{
			txtPassword = new JPasswordField();
			// Enter with no modifier key runs the OK action directly. It passes a null event,
			// which the OK action never reads.
			txtPassword.addKeyListener(new KeyAdapter() {
				public void keyTyped(KeyEvent e) {
					if (e.getKeyChar() == '\n')
					{
						//Enter was pressed
						if (!e.isControlDown() &&
							!e.isShiftDown() &&
							!e.isAltDown() &&
							!e.isAltGraphDown())
							getOkBtn().getAction().actionPerformed(null);
							
					}
				}
			});
		}
		return txtPassword;
	}
	
	/**
	 * Construct the JPanel1 which will contain our buttons
	 * @return JPanel The panel previously constructed 
	 */
	private JPanel getJPanel1()
	{
		if (jPanel1 == null)
		{
			jPanel1 = new JPanel();
			jPanel1.setLayout(new GridBagLayout());
			jPanel1.add(getOkBtn(), new GridBagConstraints());
			jPanel1.add(getCancelBtn(), new GridBagConstraints());
		}
		return jPanel1;
	}
	
	/**
	 * Construct the JButton which will be used as the OK button
	 * @return JButton The button previously constructed
	 */
	private JButton getOkBtn()
	{
		if (okBtn == null)
		{
			// Order: status becomes OK first, then the credentials are saved only if the checkbox
			// is ticked and a vault manager was set, then the dialog closes.
			okBtn = new JButton(new AbstractAction() { 
				private static final long serialVersionUID = 2553976850525112227L;
				public void actionPerformed(ActionEvent e) {
					status = OK;
					if (getChkSavePassword().isSelected() && passwordVaultManager != null) {
					   passwordVaultManager.savePassword(getTxtUser().getText(), getTxtPassword().getPassword(), getHost(),getProtocol());
					}
					dispose();
				}
			});
			okBtn.setText("OK"); 
			// Gives OK the same preferred size as Cancel so both buttons match. This builds the
			// Cancel button if it does not exist yet.
			okBtn.setPreferredSize(this.getCancelBtn().getPreferredSize());
		}
		return okBtn;
	}
	
	

	private String getHost() {
		return this.host;
	}
	
	private String getProtocol() {
		return protocol;
	}

	/**
	 * Construct the JButton which will be used as the cancel button
	 * @return JButton The button previously constructed
	 */
	private JButton getCancelBtn()
	{
		if (cancelBtn == null)
		{
			cancelBtn = new JButton();
			cancelBtn.setText(Messages.getString("DlgAuthentication.cancelButton.text")); 
			cancelBtn.addActionListener(e -> 
			{
				status = CANCEL;
				dispose();
			});
		}
		return cancelBtn;
	}

	/**
	 * Optional. Without a manager, the save checkbox has no effect.
	 */
	public void setPasswordValutManager(PasswordsVaultConfigurationManager manager) {
		this.passwordVaultManager = manager;
	}
	
	/**
	 * Returns the "Save credentials" checkbox.
	 */
	private JCheckBox getChkSavePassword()
	{
		if (chkSavePassword == null)
		{
			chkSavePassword = new JCheckBox();
			chkSavePassword.setText(Messages.getString("DlgAuthentication.saveCredentials")); 
		}
		return chkSavePassword;
	}
	 
}

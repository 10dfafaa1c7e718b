/*
 * Builds a modal about box that shows the application name, version, build string, two icons, a
 * message-bundle text with clickable links, and a button that hides the dialog. The constructor
 * stores its arguments, then initialize builds the content pane through lazy getters, which read
 * those fields. The GridBag layout uses three columns: the name sits in row 0 and the version in
 * row 1, each spanning all three columns. Row 2 holds the left icon, the text pane and the
 * application image, and row 3 holds the build label and the button.
 */
package com.rs.xbrl.common.gui;

import com.elbeno.xbrl.gui.basic.AppContext;
import com.elbeno.xbrl.gui.basic.ExceptionDialog;
import com.rs.xbrl.common.gui.jung.SvgImage;

import java.awt.Color;
import java.awt.Desktop;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.GregorianCalendar;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class AboutDialog extends JDialog {

	private static final long serialVersionUID = 6393997054730727443L;

  /**
   * Used only to record a failure to load the left icon.
   */
  private static Logger log = LogManager.getLogger(AboutDialog.class);
	
	private JPanel jContentPane = null;

	private JLabel jLabel = null;

	private JTextPane jTextPane = null;

	private JLabel jLabel1 = null;

	private JButton jButton = null;

	private String appName;
	
	private String version;
	
	private String buildnumber;

	private JLabel jLabel2 = null;

	private JLabel jLabel3 = null;

	private JLabel lblBuild;

	//-------------------------------------------------------------------------
	
	public interface HasAboutDialogImage {
		
		/**
		 * Implemented by the AppContext application object to supply the right-hand image in row
		 * 2. The dialog tests for it with instanceof, so an application without it leaves that
		 * label empty.
		 */
		Image getApplicationImage();
	}
	
	//-------------------------------------------------------------------------
	
	/**
	 * Creates the dialog with the default build number
	 */
	public AboutDialog(Frame fatherFrame, String appName, String version) {
		// Delegates with a fixed build string, which the lower-left label shows verbatim.
		this(fatherFrame, appName, version, "1488");
	}
	
	public AboutDialog(Frame fatherFrame, String appName, String version, String buildnumber) {
		// Modal, so setVisible(true) blocks the caller until the button or the window close hides
		// the dialog.
		super(fatherFrame, true);
		this.appName = appName;
		this.version = version;
		this.buildnumber = buildnumber;
		// Must follow the field assignments, because the labels built here read appName, version
		// and buildnumber.
		initialize();
		setLocation(ExceptionDialog.relativePosition(fatherFrame));
	}

	//-------------------------------------------------------------------------
	
	/**
	 * This method initializes this
	 */
	private void initialize() {
		this.setSize(400, 250);
		// The dialog is only hidden, not disposed, on close, so the same instance can be shown
		// again.
		this.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
		this.setTitle(Messages.getString("AboutDialog.this.title"));
		this.setContentPane(getJContentPane());
	}

	//-------------------------------------------------------------------------

	/**
	 * This method initializes jContentPane
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane() {
		// Guard so the pane and its labels are built once per dialog; later calls return the same
		// panel.
		if (jContentPane == null) {
			
			// Row 1: the version label spans all three columns and fills horizontally so its
			// centred text centres in the dialog.
			GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
			gridBagConstraints7.insets = new Insets(0, 10, 5, 10);
			gridBagConstraints7.gridx = 0;
			gridBagConstraints7.gridwidth = 3;
			gridBagConstraints7.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints7.gridy = 1;
			jLabel2 = new JLabel();
			jLabel2.setText(version);
			jLabel2.setHorizontalAlignment(SwingConstants.CENTER);
			
			// Row 3, middle column: the button sits under the text pane.
			GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
			gridBagConstraints6.gridx = 1;
			gridBagConstraints6.insets = new Insets(0, 0, 10, 0);
			gridBagConstraints6.gridy = 3;
			
			GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
			gridBagConstraints5.gridx = 0;
			gridBagConstraints5.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints5.insets = new Insets(10, 10, 5, 10);
			gridBagConstraints5.gridwidth = 3;
			gridBagConstraints5.gridy = 0;
			jLabel1 = new JLabel();
			jLabel1.setText("<html><b>" + appName + "</b></html>");
			jLabel1.setHorizontalAlignment(SwingConstants.CENTER);
			
			// Row 2, middle column: weight 1.0 on both axes gives the text pane all extra space on
			// resize, while the icons keep their size.
			GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
			gridBagConstraints4.fill = GridBagConstraints.BOTH;
			gridBagConstraints4.gridy = 2;
			gridBagConstraints4.weightx = 1.0;
			gridBagConstraints4.weighty = 1.0;
			gridBagConstraints4.insets = new Insets(0, 0, 5, 0);
			gridBagConstraints4.gridx = 1;
			
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.gridx = 0;
			gridBagConstraints.insets = new Insets(0, 10, 5, 5);
			gridBagConstraints.gridy = 2;	
			
			GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
			gridBagConstraints3.gridx = 2;
			gridBagConstraints3.insets = new Insets(0, 5, 5, 10);
			gridBagConstraints3.gridy = 2;
			
			jLabel = new JLabel();
			jLabel.setText("");
			try {
				// Renders the SVG from the context class loader at 64 by 64 pixels; on IOException
				// the error is logged and the left label shows no icon.
				SvgImage xbrl_large = new SvgImage(
						Thread.currentThread().getContextClassLoader().getResource("RS.svg"),
						64,
						64);
				jLabel.setIcon(new ImageIcon(xbrl_large.getImage()));
			} catch (IOException e) {
				log.error("IOException on resource RS.svg", e);
			}
			
			jLabel3 = new JLabel();
			jLabel3.setText(""); // $NON-NLS-1$
			Object application = AppContext.getApplication();
			if (application instanceof HasAboutDialogImage) {
				jLabel3.setIcon(new ImageIcon(((HasAboutDialogImage)application).getApplicationImage()));
			}
			
			jContentPane = new JPanel();
			jContentPane.setLayout(new GridBagLayout());
			jContentPane.setBackground(Color.white);
			jContentPane.add(jLabel1, gridBagConstraints5);
			jContentPane.add(jLabel2, gridBagConstraints7);
			jContentPane.add(jLabel, gridBagConstraints);
			jContentPane.add(jLabel3, gridBagConstraints3);
			jContentPane.add(getJTextPane(), gridBagConstraints4);
			
			// The build label sits in row 3, left column, anchored to the bottom of its cell.
			GridBagConstraints gbc_lblBuild = new GridBagConstraints();
			gbc_lblBuild.anchor = GridBagConstraints.SOUTH;
			gbc_lblBuild.insets = new Insets(0, 10, 10, 5);
			gbc_lblBuild.gridx = 0;
			gbc_lblBuild.gridy = 3;
			jContentPane.add(getLblBuild(), gbc_lblBuild);
			jContentPane.add(getJButton(), gridBagConstraints6);
		}
		return jContentPane;
	}

	//-------------------------------------------------------------------------
	
	/**
	 * This method initializes jTextPane
	 * 
	 * @return javax.swing.JTextPane
	 */
	private JTextPane getJTextPane() {
		if (jTextPane == null) {
			jTextPane = new JTextPane();
			// The content type and the text both come from the message bundle. The text is a
			// format string given the current GregorianCalendar, so its date conversions, such as
			// the year, show the time the pane is built.
			jTextPane.setContentType(Messages.getString("AboutDialog.jTextPane.contentType")); // $NON-NLS-1$
			jTextPane.setEditable(false);
			jTextPane.setText(String.format(Messages.getString("AboutDialog.jTextPane.text"), new GregorianCalendar())); // $NON-NLS-1$
			jTextPane.addHyperlinkListener(new HyperlinkListener() {
				public void hyperlinkUpdate(HyperlinkEvent event) {
					// Only clicks (ACTIVATED) open the link in the system browser; hover events
					// are ignored, and a failure to launch the browser is swallowed.
					if (event.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
						try {
            							Desktop.getDesktop().browse(event.getURL().toURI());
						} catch (IOException | URISyntaxException e) {
							// cannot launch browser, do nothing
						}
					}
				}
			});
		}
		return jTextPane;
	}

	//-------------------------------------------------------------------------

	/**
	 * This method initializes jButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJButton() {
		if (jButton == null) {
			jButton = new JButton();
			jButton.setText(Messages.getString("AboutDialog.jButton.text")); // $NON-NLS-1$
			jButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Hides rather than disposes, matching HIDE_ON_CLOSE, so the dialog can be
					// reshown.
					AboutDialog.this.setVisible(false);
				}
			});
		}
		return jButton;
	}

	//-------------------------------------------------------------------------

	private JLabel getLblBuild() {
		if (lblBuild == null) {
			// The build string is shown in a plain 9-point font, smaller than the other labels.
			lblBuild = new JLabel(buildnumber);
			lblBuild.setFont(new Font("Tahoma", Font.PLAIN, 9));
		}
		return lblBuild;
	}

	//-------------------------------------------------------------------------
	
}  //  @jve:decl-index=0:visual-constraint="10,10"

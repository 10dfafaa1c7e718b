package com.elbeno.xbrl.uitools;

import com.elbeno.xbrl.gui.interfaces.DlgValidationErrorsInterface;
import com.elbeno.xbrl.om.XBRLValidationReport;
import com.elbeno.xbrl.uitools.errors.JLinkableErrorsTable;
import com.rs.xbrl.common.gui.DimensionsPaneDataProvider;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Modal dialog that lists validation inconsistencies and lets the user continue or cancel. Read
 * getStatus after the dialog closes to learn which button was pressed.
 */
public class DlgMapValidationErrors extends JDialog implements DlgValidationErrorsInterface{

	private static final long serialVersionUID = -4790451458545019491L;
	public static final int CONTINUE = 0;
	public static final int CANCEL = -1;
	/**
	 * Starts as CANCEL, so closing the window without pressing a button reads as a cancel.
	 */
	private int status = CANCEL;
	private JPanel jPanelContent = null;
	private JPanel jPanelBottom = null;
	private JButton jButtonContinue = null;
	private JButton jButtonCancel = null;
	private JScrollPane jScrollPaneErrors = null;
	private JLinkableErrorsTable jLinkableErrorsTable = null;
	private JLabel jLabelIcon = null;
	private JLabel jLabelTitle = null;
	private JPanel jPanelIcon = null;
	private JPanel jPanelData = null;
	private JPanel jPanelTop = null;
	private JLabel jLabelMessage = null;
	private DimensionsPaneDataProvider pp=null;

	/**
	 * Default Constructor
	 */
	public DlgMapValidationErrors() {
		// Modal with no owner. pp is never set here, so the errors table is built with a null
		// provider.
		super((java.awt.Frame) null,true);
		initialize(null);
		setReport((XBRLValidationReport)null);
	}


	/**
	 * Constructor that is used to use this graphical interface faster
	 * @param parent The parent Component
	 * @param pp Provider of the items containt information to validate the needed by the linkable errors table panel
	 * @param report The validation report to be displayed, already computed. If null must be added later
	 */
	public DlgMapValidationErrors(Frame parent, DimensionsPaneDataProvider pp, XBRLValidationReport report) {
		super(parent,true);
		// Must be assigned before initialize, because initialize builds the errors table lazily
		// and passes pp to its constructor.
		this.pp = pp;
		initialize(parent);
		setReport(report);
		// Offsets the dialog 20 pixels right and down from the parent's top-left corner, e.g. a
		// parent at (100, 50) places it at (120, 70).
		Point p = parent.getLocation();
		this.setLocation(p.x + 20, p.y + 20);
	}

	/**
	 * It has been called to update the validation report which is contained in a separate class called JlinkableErrorsTable.
	 * It is me mandatory to call this method even when the dialog class object has been built.
	 * The message is constructed in terms of the result in the update report.
	 * @param report The updated report
	 */
	public void setReport(XBRLValidationReport report){
		// The table must receive the report first, because the message below reads the count back
		// through getReport.
		getJLinkableErrorsTable().updateReport(report);
		if(report!=null){
			int num = getReport().getInconsistenciesCount();
			// Counts above one use the formatted plural message. Any other count, zero included,
			// shows the singular text.
			if(num>1){
				this.setMessage(String.format(Messages.getString("DlgMapValidationErrors.CannotLoadCells"),num));
			}else{
				this.setMessage(Messages.getString("DlgMapValidationErrors.CannotLoadCell"));
			}
		}else{
			// A null report hides the top message panel.
			setMessage(null);
		}
	}


	/**
	 * The method returns the status of the dialog box. It is useful to know which is the operation the user just made:
	 * continue the cell mapping even with some errors, or cancel it
	 * @return 0: continue, -1: cancel
	 */
	public int getStatus(){
		return this.status;
	}


	/**
	 * Returns the validation report held by the errors table
	 * @return The XBRLValidationReport instance
	 */
	public XBRLValidationReport getReport(){
		return this.getJLinkableErrorsTable().getReport();
	}


	/**
	 * It is private and it is called by the constructors
	 * @param parent The parent frame of this dialog. It can be passed as null
	 */
	private void initialize(Frame parent) {
		// With a parent titled "Editor" the title becomes "Editor: " followed by the localized
		// title. Without a parent only the localized title is used.
		this.setSize(760,360);
		StringBuilder b = new StringBuilder();
		if(parent!=null){
			b.append(parent.getTitle());
			b.append(": ");
		}
		b.append(Messages.getString("DlgMapValidationErrors.title"));
		this.setTitle(b.toString());
		// Building the content pane creates every lazily built child, the errors table included.
		this.setContentPane(getJPanelContent());
	}

	/**
	 * Panel containing the main content of the dialog box
	 * It is private
	 * @return The content panel
	 */
	private JPanel getJPanelContent() {
		if (jPanelContent == null) {
			jPanelContent = new JPanel();
			jPanelContent.setLayout(new BorderLayout());
			jPanelContent.add(getJPanelTop(), BorderLayout.NORTH);
			jPanelContent.add(getJPanelIcon(), BorderLayout.WEST);
			jPanelContent.add(getJPanelData(), BorderLayout.CENTER);
			jPanelContent.add(getJPanelBottom(), BorderLayout.SOUTH);
		}
		return jPanelContent;
	}


	/**
	 * The image label which appears
	 * It is private
	 * @return JLabel
	 */
	private JLabel getJLabelIcon() {
		if (jLabelIcon == null) {
			jLabelIcon = new JLabel();
			// The leading slash makes the path absolute from the classpath root, not relative to
			// this class's package.
			String path = "/icon_warning.gif";
			jLabelIcon.setIcon(createImageIcon(path,""));
		}
		return jLabelIcon;
	}

	/**
	 * Auxiliary private label
	 * @return the label created or just retrieved
	 */
	private JLabel getJLabelTitle() {
		if (jLabelTitle == null) {
			jLabelTitle = new JLabel();
			jLabelTitle.setText("");
		}
		return jLabelTitle;
	}

	/**
	 * Returns an ImageIcon, or null if the path was invalid.
	 * It is protected
	 * @param path the resource of the image in the JAR file which contains the application, and from where the image is taken
	 * @param description the description of the image
	 */
	protected ImageIcon createImageIcon(String path,String description) {
		URL imgURL = getClass().getResource(path);
		// A missing resource yields null, so the label shows no icon. The miss is only logged to
		// standard error.
		if (imgURL != null) {
			return new ImageIcon(imgURL, description);
		}
		else {
			System.err.println("Couldn't find file: " + path);
			return null;
		}
	}

	/**
	 * Bottom panel containing the buttons, continue and cancel
	 * It is private
	 * @return JPanel
	 */
	private JPanel getJPanelBottom() {
		if (jPanelBottom == null) {
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			// Continue sits in column 1 and Cancel in column 0, so Cancel appears to the left of
			// Continue. Both end up in row 0.
			gridBagConstraints1.gridx = 1;
			gridBagConstraints1.insets = new Insets(3, 3, 3, 3);
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.gridx = 0;
			gridBagConstraints.insets = new Insets(3, 3, 3, 3);
			gridBagConstraints.gridy = 0;
			jPanelBottom = new JPanel();
			jPanelBottom.setLayout(new GridBagLayout());
			jPanelBottom.add(getJButtonContinue(), gridBagConstraints1);
			jPanelBottom.add(getJButtonCancel(), gridBagConstraints);
		}
		return jPanelBottom;
	}

	/**
	 * Continue button at the bottom panel. Once the Button is pressed
	 * the status flag is set to CONTINUE and the dialog box is disposed
	 * @return JButton
	 * @see getJPanelBottom
	 */
	private JButton getJButtonContinue() {
		if (jButtonContinue == null) {
			jButtonContinue = new JButton();
			jButtonContinue.setText(Messages.getString("DlgMapValidationErrors.btnContinue.title"));
			jButtonContinue.setToolTipText(Messages.getString("DlgMapValidationErrors.btnContinue.tooltip"));
			jButtonContinue.setDefaultCapable(true);
			// Copies Cancel's fixed 85 by 25 size so both buttons match. This call also creates
			// the Cancel button first.
			jButtonContinue.setPreferredSize(getJButtonCancel().getPreferredSize());
			jButtonContinue.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					status=CONTINUE;
					dispose();
				}
			});
		}
		return jButtonContinue;
	}


	/**
	 * Scroll pane containing the error messages being the main part of this dialog box
	 * @return JScrollPane
	 */
	private JScrollPane getJScrollPaneErrors() {
		if (jScrollPaneErrors == null) {
			jScrollPaneErrors = new JScrollPane();
			jScrollPaneErrors.setViewportView(getJLinkableErrorsTable());
		}
		return jScrollPaneErrors;
	}


	/**
	 * Table containing the errors in detail
	 * In detail means each row describes one error containing the XBRL context, unit, item and dates which
	 * cause the problem, or inconsistency
	 * It is private
	 * @return JLinkableErrorsTable
	 */
	private JLinkableErrorsTable getJLinkableErrorsTable() {
		if (jLinkableErrorsTable == null) {
			// Built with whatever pp holds at the first call. Later changes to pp do not reach the
			// table.
			jLinkableErrorsTable = new JLinkableErrorsTable(this.pp);
		}
		return jLinkableErrorsTable;
	}

	/**
	 * Panel containing the graphic icon
	 * It is private
	 * @return JPanel
	 */
	private JPanel getJPanelIcon() {
		if (jPanelIcon == null) {
			BorderLayout borderLayout = new BorderLayout();
			// The empty east and west labels, with the 10-pixel gap, pad the icon horizontally on
			// both sides.
			borderLayout.setHgap(10);
			borderLayout.setVgap(5);
			jPanelIcon = new JPanel();
			jPanelIcon.setLayout(borderLayout);
			jPanelIcon.add(new JLabel(), BorderLayout.EAST);
			jPanelIcon.add(new JLabel(), BorderLayout.WEST);
			jPanelIcon.add(getJLabelIcon(), BorderLayout.CENTER);
		}
		return jPanelIcon;
	}

	/**
	 * Calls sub-methods to construct the label and in addition to the scroll pane
	 * It is private
	 * 
	 * @see getJLabelTitle
	 * @see getJScrollPaneErrors
	 * @return JPanel containing sub components
	 */
	private JPanel getJPanelData() {
		if (jPanelData == null) {
			jPanelData = new JPanel();
			jPanelData.setLayout(new BoxLayout(jPanelData, BoxLayout.Y_AXIS));
			jPanelData.add(getJLabelTitle());
			jPanelData.add(getJScrollPaneErrors());
		}
		return jPanelData;
	}

	/**
	 * Top panel containing the message label which is hidden by default,
	 * but it can be shown by using the corresponding method.
	 * It is private
	 * 
	 * @see getJLabelMessage
	 * @see setMessage
	 * @return JPanel containing sub components
	 */
	private JPanel getJPanelTop() {
		if (jPanelTop == null) {
			GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			gridBagConstraints2.insets = new Insets(5, 5, 5, 5);
			gridBagConstraints2.fill = GridBagConstraints.BOTH;
			jPanelTop = new JPanel();
			jPanelTop.setLayout(new GridBagLayout());
			jPanelTop.setEnabled(true);
			// Stays hidden until setMessage receives a non-null text.
			jPanelTop.setVisible(false);
			jPanelTop.add(getJLabelMessage(), gridBagConstraints2);
		}
		return jPanelTop;
	}

	/**
	 * Label containing an explicit message. By default this is hidden, but it can be updated with the adequate
	 * message and shown, in order that an explicit message is displayed
	 * 
	 * @return JLabel
	 * @see getJPanelTop
	 * @see setMessage
	 */
	private JLabel getJLabelMessage() {
		if (jLabelMessage == null) {
			jLabelMessage = new JLabel();
			jLabelMessage.setFont(new Font("Tahoma", Font.BOLD, 12));
			jLabelMessage.setText("");
		}
		return jLabelMessage;
	}

	/**
	 * This method can be used to set the sentence shown by the JLabel located at the top position.
	 * In this way the JLabel is shown; a null sentence hides it
	 * 
	 * @param title The string shown in the JLabel
	 * @see getJLabelMessage
	 * @see getJPanelTop
	 */
	public void setMessage(String title){
		if(title!=null){
			getJPanelTop().setVisible(true);
			getJLabelMessage().setText(title);
		}else{
			// Only the panel is hidden. The label keeps its last text until the next non-null
			// message.
			getJPanelTop().setVisible(false);
		}
	}


	/**
	 * Cancel button situated in the bottom panel.
	 * Once pressed, the status flag is set to CANCEL and the dialog box is disposed
	 * 
	 * @see getJPanelBottom
	 * @return JButton
	 */
	private JButton getJButtonCancel() {
		if (jButtonCancel == null) {
			jButtonCancel = new JButton();
			jButtonCancel.setText(Messages.getString("DlgMapValidationErrors.btnCancel.title"));
			// Not focusable, so keyboard focus never lands on Cancel.
			jButtonCancel.setFocusable(false);
			jButtonCancel.setPreferredSize(new Dimension(85, 25));
			jButtonCancel.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					status = CANCEL;
					dispose();
				}
			});
		}
		return jButtonCancel;
	}

}

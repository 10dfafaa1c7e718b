/*
 * Builds a modal dialog that shows a validation report in an errors table, with an icon on the
 * left, an optional message strip at the top and OK and Copy buttons at the bottom. The
 * constructors call initialize, which builds the content pane through lazy getters; each getter
 * creates its component once, caches it in a field and returns the same instance afterwards. After
 * the layout exists, setReport hands the report to the table, and setMessage shows or hides the
 * top strip. The Copy button triggers the table's own Ctrl+C action. The two boolean flags are
 * read only when their getters first run, so they must hold their final values before initialize.
 */
package com.elbeno.xbrl.uitools;

import com.elbeno.xbrl.gui.interfaces.DlgValidationErrorsInterface;
import com.elbeno.xbrl.om.XBRLValidationReport;

import java.awt.BorderLayout;
import java.awt.Component;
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

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;

/**
 * Display of a report with the errors and validation messages if it is
 *  not standard valid.
 */
public class DlgValidationErrors extends JDialog implements DlgValidationErrorsInterface
{
	private static final long serialVersionUID = -5703536419790685987L;
	private JPanel jContentPane = null;
	private JPanel jBottomPanel = null;
	private JButton jButtonOk = null;
	private JScrollPane jScrollPaneErrors = null;
	private JErrorsTable jTableErrors = null;
	private JLabel jLabelIcon = null;
	private JLabel jLabelTitle = null;
	private JPanel jPanel = null;
	private JPanel jPanelData = null;
	private JPanel jPanel1 = null;
	private JLabel lblMessage = null;
	private JButton copyButton = null;

	/**
	 * Read only when the icon label is first built, so it picks the warning image over the error
	 * image only if set before initialize runs.
	 */
	private boolean bIconIsWarning = false;
	/**
	 * Decides whether the bottom panel gets a Copy button; it is read once, when that panel is
	 * first built.
	 */
	private boolean bClipboardOptions = true;
	/**
	 * This is the default constructor
	 */
	public DlgValidationErrors() {
		// A null owner frame with modal set to true; the table is then given a null report so it
		// starts from the same state that setReport(null) produces.
		super((Frame)null, true);
		initialize(null);
		setReport(null);
	}
	/**
	 * Creates the dialog for a report, placed relative to the parent frame
	 */
	public DlgValidationErrors(Frame parent, XBRLValidationReport report) {
		super(parent, true);
		initialize(null);
		setReport(report);
		
        // Offsets the dialog 20 pixels right and down from the parent's corner, e.g. a parent at
        // (100, 50) puts the dialog at (120, 70).
        if (parent != null)
        {
            Point oLocation = parent.getLocation();
            setLocation(oLocation.x + 20, oLocation.y + 20);
        }		
	}	
	/**
	 * This method allows to change the error report
	 */
	@Override
	public void setReport(XBRLValidationReport report)
	{
		// The getter creates the table if it does not exist yet, so this works whether or not the
		// layout has been built.
		JErrorsTable table = getJTableErrors();
		table.updateReport(report);
	}
	/**
	 * This method initializes this
	 */
	private void initialize(String title) {
		this.setSize(760, 360);
		// The constructors always pass null here, so the title comes from the message resources.
		this.setTitle(title!=null? title : Messages.getString("DlgValidationErrors.this.title"));
		this.setContentPane(getJContentPane());
	}
	/**
	 * This method initializes jContentPane	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJContentPane() {
		// Built once. The message strip goes north, the title and table in the centre, the icon
		// west and the buttons south.
		if (jContentPane == null) {
			jContentPane = new JPanel();
			jContentPane.setLayout(new BorderLayout());
			jContentPane.add(getJPanel1(), BorderLayout.NORTH);
			jContentPane.add(getJPanelData(), java.awt.BorderLayout.CENTER);
			jContentPane.add(getJPanel(), java.awt.BorderLayout.WEST);
			jContentPane.add(getJBottomPanel(), java.awt.BorderLayout.SOUTH);
		}
		return jContentPane;
	}
	/**
	 * This method initializes jLabelIcon	
	 * 	
	 * @return javax.swing.JLabel	
	 */
	private JLabel getJLabelIcon() {
		if (jLabelIcon == null) {
			jLabelIcon = new JLabel();
			// Either call can return null when the image resource is missing, leaving the label
			// without an icon rather than failing.
			ImageIcon icon = bIconIsWarning?
				createImageIcon("/icon_warning.gif", ""):
				createImageIcon("/icon_error.gif", "");
			jLabelIcon.setIcon(icon);
		}
		return jLabelIcon;
	}
	/**
	 * This method initializes jLabelTitle	
	 * 	
	 * @return javax.swing.JLabel	
	 */
	private JLabel getJLabelTitle() {
		if (jLabelTitle == null) {
			jLabelTitle = new JLabel();
			jLabelTitle.setFont(new Font("Tahoma", Font.BOLD, 12));
			jLabelTitle.setText(Messages.getString("DlgValidationErrors.this.labelTitle"));
		}
		return jLabelTitle;
	}
	/** Create an icon.
	 * 
	 * @param path the path of the images (e.g. /icon_warning.gif)	
	 */
    protected ImageIcon createImageIcon(String path,
                                               String description) {
        // The leading slash in paths such as /icon_warning.gif makes the lookup start at the
        // classpath root instead of this class's package.
        URL imgURL = this.getClass().getResource(path);
        if (imgURL != null) {
            return new ImageIcon(imgURL, description);
        } else {
            System.err.println("Couldn't find file: " + path);
            return null;
        }
    }	
	/**
	 * This method initializes jBottomPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJBottomPanel() {
		if (jBottomPanel == null) {
			jBottomPanel = new JPanel();
			jBottomPanel.setLayout(new GridBagLayout());
			
			// Glue in column 0 with weightx 1 takes all spare width, which pushes the buttons to
			// the right edge.
			GridBagConstraints c = new GridBagConstraints();
			c.weightx = 1;
			c.insets = new Insets(3, 0, 5, 5);
			c.gridx = 0;
			c.gridy = 0;
			jBottomPanel.add(getHorizontalGlue(), c);
			
			c = new GridBagConstraints();
			c.gridy = 0;
			// With clipboard options, Copy sits in column 1 and OK in column 2, so OK stays
			// rightmost; without them, OK moves to column 1.
			c.gridx = bClipboardOptions? 2 : 1;
			c.insets = new Insets(3, 0, 5, 5);
			jBottomPanel.add(getJButtonOk(), c);
			
			if (bClipboardOptions)
			{
				c = new GridBagConstraints();
				c.gridy = 0;
				c.gridx = 1;
				c.insets = new Insets(3, 0, 5, 5);
				jBottomPanel.add(getCopyButton(), c);
			}
		}
		return jBottomPanel;
	}
	/**
	 * This method initializes jButtonOk	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJButtonOk() {
		if (jButtonOk == null) {
			jButtonOk = new JButton();
			jButtonOk.setText("OK");
			jButtonOk.setPreferredSize(new Dimension(85, 25));
			jButtonOk.addActionListener(new ActionListener(){
				@Override
				public void actionPerformed(ActionEvent e) {
					// Closes the modal dialog, which returns control to the code that made it
					// visible.
					DlgValidationErrors.this.dispose();
				}});
		}
		return jButtonOk;
	}
	/**
	 * This method initializes jScrollPaneErrors	
	 * 	
	 * @return javax.swing.JScrollPane	
	 */
	private JScrollPane getJScrollPaneErrors() {
		if (jScrollPaneErrors == null) {
			jScrollPaneErrors = new JScrollPane();
			jScrollPaneErrors.setViewportView(getJTableErrors());
		}
		return jScrollPaneErrors;
	}
	/**
	 * This method initializes jTableErrors	
	 * 	
	 * @return JErrorsTable	
	 */
	private JErrorsTable getJTableErrors() {
		if (jTableErrors == null) {
			jTableErrors = new JErrorsTable(true, true);
		}
		return jTableErrors;
	}
	/**
	 * This method initializes jPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanel() {
		if (jPanel == null) {
			BorderLayout borderLayout = new BorderLayout();
			borderLayout.setHgap(10);
			borderLayout.setVgap(5);
			jPanel = new JPanel();
			jPanel.setLayout(borderLayout);
			// Empty labels on both sides, together with the 10-pixel horizontal gap, leave padding
			// around the icon.
			jPanel.add(new JLabel(), java.awt.BorderLayout.EAST);
			jPanel.add(new JLabel(), java.awt.BorderLayout.WEST);
			jPanel.add(getJLabelIcon(), java.awt.BorderLayout.CENTER);
		}
		return jPanel;
	}
	/**
	 * This method initializes jPanelData	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanelData() {
		if (jPanelData == null) {
			jPanelData = new JPanel();
			// A vertical box stacks the bold title above the scrolling table.
			jPanelData.setLayout(new BoxLayout(jPanelData, BoxLayout.Y_AXIS));
			jPanelData.add(getJLabelTitle(), null);
			jPanelData.add(getJScrollPaneErrors(), null);
		}
		return jPanelData;
	}
	/**
	 * This method initializes jPanel1	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanel1() {
		if (jPanel1 == null) {
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.insets = new Insets(5, 5, 5, 5);
			gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
			jPanel1 = new JPanel();
			jPanel1.setLayout(new GridBagLayout());
			jPanel1.setEnabled(true);
			// Kept hidden until setMessage receives non-null text.
			jPanel1.setVisible(false);
			jPanel1.add(getLblMessage(), gridBagConstraints);
		}
		return jPanel1;
	}
	/**
	 * This method initializes lblMessage	
	 * 	
	 * @return javax.swing.JLabel	
	 */
	private JLabel getLblMessage() {
		if (lblMessage == null) {
			lblMessage = new JLabel();
			lblMessage.setText("");
		}
		return lblMessage;
	}
	
	/*
	 * Add a message label to the dialog
	 * 
	 * @see com.elbeno.xbrl.gui.interfaces.DlgValidationErrorsInterface#setMessage(java.lang.String)
	 */
	@Override
	public void setMessage(String message)
	{
		// Only null hides the strip; an empty string still shows it, with a blank label.
		if (message != null) {
			getJPanel1().setVisible(true);
			getLblMessage().setText(message);
		} else {
			getJPanel1().setVisible(false);
		}

	}
	/**
	 * This method initializes copyButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getCopyButton() {
		if (copyButton == null) {
			copyButton = new JButton();
			copyButton.setText(Messages.getString("DlgValidationErrors.btnCopy.text"));
			copyButton.setToolTipText(Messages.getString("JLinkableErrorsTable.PopupMenu.CopyTable"));
			// Not focusable, so clicking it leaves keyboard focus where it was.
			copyButton.setFocusable(false);
			copyButton.setPreferredSize(new Dimension(85, 25));
			copyButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// Looks up whatever action the table has bound to Ctrl+C. If no binding
					// exists, action is null and the click does nothing.
					final KeyStroke stkCopy = KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_C, java.awt.event.InputEvent.CTRL_MASK, false);
					final ActionListener action = getJTableErrors().getActionForKeyStroke(stkCopy);

					if(action != null) {
						// The table is passed as the event source so the bound action acts on this
						// table, as if the user had pressed Ctrl+C in it.
						action.actionPerformed(new ActionEvent(DlgValidationErrors.this.getJTableErrors(), 0, "copy"));
					}
				}
			});
		}
		return copyButton;
	}
	
	/**
	 * This method initializes horizontalGlue	
	 * 	
	 * @return java.awt.Component	
	 */
	private Component horizontalGlue = null;
	private Component getHorizontalGlue() {
		// Created once and reused, like the other cached components.
		if (horizontalGlue == null) {
			horizontalGlue = Box.createHorizontalGlue();
		}
		return horizontalGlue;
	}

}

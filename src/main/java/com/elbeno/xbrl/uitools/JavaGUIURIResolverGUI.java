/*
 * A modal Swing dialog asks the user where a URI should be mapped and returns the chosen target
 * URI to the caller of resolve. resolve fills the read-only source field with the URI, clears the
 * target field, and shows the dialog on the event dispatch thread. Each of the four buttons
 * records a ResultValues value in the shared status field and disposes the dialog, which ends the
 * blocking setVisible call. The Search button fills the target field from a file chooser. Callers
 * read getStatus after resolve to tell the store, do-not-store and retry choices apart.
 */
package com.elbeno.xbrl.uitools;

import com.elbeno.xbrl.gui.basic.ExceptionDialog;
import com.elbeno.xbrl.gui.basic.MainWindowTools;
import com.elbeno.xbrl.gui.interfaces.URIResolverGUI;
import com.elbeno.xbrl.uitools.catalog.DocumentTypePanel;
import com.elbeno.xbrl.util.LastDirectoryManager;
import com.elbeno.xbrl.util.RSStaticAndUser;
import com.elbeno.xbrl.util.XBRLFileViewClass;
import com.rs.xbrl.common.gui.jung.SvgImage;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * This dialog is used to present a GUI for the user to provide the mapping for
 * a given URI. The user is presented with the original URI, the target URI, a
 * search button, two OK buttons (store the mapping or not), a retry button and
 * a cancel button.
 * If the user accepts, the target URI is returned; if the user presses cancel,
 * null is returned.
 */
public class JavaGUIURIResolverGUI extends JDialog implements URIResolverGUI {

	private static final long serialVersionUID = 2738609286687789967L;
	private JPanel jContentPane = null;
	private JLabel jLabel = null;
	private JTextField txtSourceFile = null;
	private JLabel jLabel1 = null;
	private JLabel jLabel2 = null;
	private JLabel jLabel3 = null;
	private JTextField txtTargetFile = null;
	private JButton btnSearch = null;
	private JPanel jPanel = null;
	private JButton okButton = null;
	private JButton cancelButton = null;
	private JLabel jLabel4 = null;
	/**
	 * Static, so it is shared by every dialog instance; it stays null if loading failed, and the
	 * load is then tried again on the next call.
	 */
	private static Icon warningIcon = null;
	private JButton okButton2 = null;
	/**
	 * Starts at CANCEL and is reset to CANCEL by each resolve call, so closing the window without
	 * pressing a button counts as cancel.
	 */
	private ResultValues status = ResultValues.CANCEL;
	private JButton retryButton = null;

	/**
	 * Creates a modal dialog positioned relative to the given frame.
	 */
	public JavaGUIURIResolverGUI(Frame parent) {
		// The Frame constructor of JDialog takes the modal flag directly; the Window variant below
		// has to call setModal instead.
		super(parent, true);
		initialize();
		this.setLocation(ExceptionDialog.relativePosition(parent));
	}

	/**
	 * Creates a modal dialog positioned relative to the given window.
	 */
	public JavaGUIURIResolverGUI(Window parent) {
		super(parent);
		this.setModal(true);
		initialize();
		this.setLocation(ExceptionDialog.relativePosition(parent));
	}

	/**
	 * This method initializes this
	 */
	private void initialize() {
		this.setSize(923, 247);
		this.setTitle(Messages.getString("JavaGUIURIResolverGUI.this.title")); //$NON-NLS-1$
		this.setContentPane(getJContentPane());
	}

	/**
	 * This method initializes jContentPane
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane() {
		// Lazily built: the warning icon spans rows 0 to 3 of column 0; rows 0 to 3 hold the
		// labels, the source field (row 1) and the target field with the Search button (row 3);
		// row 4 holds the button panel across all five columns.
		if (jContentPane == null) {
			GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
			gridBagConstraints8.insets = new Insets(0, 0, 0, 5);
			gridBagConstraints8.gridx = 0;
			gridBagConstraints8.gridheight = 4;
			gridBagConstraints8.gridy = 0;
			jLabel4 = new JLabel();
			jLabel4.setIcon(getWarningTriangle());
			GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
			gridBagConstraints7.gridx = 0;
			gridBagConstraints7.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints7.weightx = 1.0D;
			gridBagConstraints7.gridwidth = 5;
			gridBagConstraints7.gridy = 4;
			GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
			gridBagConstraints6.insets = new Insets(0, 0, 5, 5);
			gridBagConstraints6.gridx = 3;
			gridBagConstraints6.gridy = 3;
			GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
			gridBagConstraints5.insets = new Insets(0, 0, 5, 5);
			gridBagConstraints5.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints5.gridy = 3;
			gridBagConstraints5.weightx = 1.0D;
			gridBagConstraints5.gridx = 2;
			GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
			gridBagConstraints4.gridx = 1;
			gridBagConstraints4.anchor = GridBagConstraints.EAST;
			gridBagConstraints4.insets = new Insets(0, 5, 5, 5);
			gridBagConstraints4.gridy = 3;
			jLabel3 = new JLabel();
			jLabel3.setText(Messages.getString("JavaGUIURIResolverGUI.jLabel3.text")); //$NON-NLS-1$
			GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
			gridBagConstraints3.gridx = 1;
			gridBagConstraints3.gridwidth = 4;
			gridBagConstraints3.weightx = 1.0D;
			gridBagConstraints3.anchor = GridBagConstraints.WEST;
			gridBagConstraints3.insets = new Insets(0, 5, 5, 5);
			gridBagConstraints3.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints3.gridy = 2;
			jLabel2 = new JLabel();
			jLabel2.setText(Messages.getString("JavaGUIURIResolverGUI.jLabel2.text")); //$NON-NLS-1$
			GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			gridBagConstraints2.gridx = 1;
			gridBagConstraints2.insets = new Insets(0, 5, 5, 5);
			gridBagConstraints2.anchor = GridBagConstraints.EAST;
			gridBagConstraints2.gridy = 1;
			jLabel1 = new JLabel();
			jLabel1.setText(Messages.getString("JavaGUIURIResolverGUI.jLabel1.text")); //$NON-NLS-1$
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.insets = new Insets(0, 0, 5, 5);
			gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints1.gridy = 1;
			gridBagConstraints1.weightx = 1.0D;
			gridBagConstraints1.gridwidth = 2;
			gridBagConstraints1.gridx = 2;
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.gridx = 1;
			gridBagConstraints.gridwidth = 4;
			gridBagConstraints.weightx = 1.0D;
			gridBagConstraints.anchor = GridBagConstraints.WEST;
			gridBagConstraints.insets = new Insets(0, 5, 5, 5);
			gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints.gridy = 0;
			jLabel = new JLabel();
			jLabel.setText(Messages.getString("JavaGUIURIResolverGUI.jLabel.text")); //$NON-NLS-1$
			jContentPane = new JPanel();
			jContentPane.setLayout(new GridBagLayout());
			jContentPane.add(jLabel, gridBagConstraints);
			jContentPane.add(getTxtSourceFile(), gridBagConstraints1);
			jContentPane.add(jLabel1, gridBagConstraints2);
			jContentPane.add(jLabel2, gridBagConstraints3);
			jContentPane.add(jLabel3, gridBagConstraints4);
			jContentPane.add(getTxtTargetFile(), gridBagConstraints5);
			jContentPane.add(getBtnSearch(), gridBagConstraints6);
			jContentPane.add(getJPanel(), gridBagConstraints7);
			jContentPane.add(jLabel4, gridBagConstraints8);
		}
		return jContentPane;
	}

	/**
	 * @return the warning icon, loaded once; null if it could not be read
	 */
	private static Icon getWarningTriangle() {
		// Loaded through the context class loader the first time it is needed; an IOException is
		// swallowed, so the label simply shows no icon.
		if (warningIcon == null) {
			URL url = Thread.currentThread().getContextClassLoader()
					.getResource("tcwa94.svg");
			try {
				warningIcon = new ImageIcon(new SvgImage(url, 100, 100)
						.getImage());
			} catch (IOException e) {
				// let it be.
			}
		}
		return warningIcon;
	}

	/**
	 * This method initializes txtSourceFile
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getTxtSourceFile() {
		if (txtSourceFile == null) {
			txtSourceFile = new JTextField();
			// Read-only because it only displays the URI passed to resolve; only the target field
			// is edited.
			txtSourceFile.setEditable(false);
			txtSourceFile
					.setToolTipText(Messages
							.getString("JavaGUIURIResolverGUI.txtSourceFile.toolTipText")); //$NON-NLS-1$
		}
		return txtSourceFile;
	}

	/**
	 * This method initializes txtTargetFile
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getTxtTargetFile() {
		if (txtTargetFile == null) {
			txtTargetFile = new JTextField();
			txtTargetFile
					.setToolTipText(Messages
							.getString("JavaGUIURIResolverGUI.txtTargetFile.toolTipText")); //$NON-NLS-1$
		}
		return txtTargetFile;
	}

	/**
	 * Inside the anonymous listeners below, this refers to the listener, so this method gives them
	 * the dialog itself for positioning the chooser and as its parent.
	 */
	private JavaGUIURIResolverGUI getInstance() {
		return this;
	}

	/**
	 * This method initializes btnSearch
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getBtnSearch() {
		if (btnSearch == null) {
			btnSearch = new JButton();
			btnSearch.setText(Messages
					.getString("JavaGUIURIResolverGUI.btnSearch.text")); //$NON-NLS-1$
			btnSearch.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					String dirname = "LastDirectorySearchFilesForMapping";
					// The remembered directory for this key is used, with the user's XBRL
					// documents folder as the fallback.
					String lastDir = LastDirectoryManager.INSTANCE
							.getLastDirectory(dirname, RSStaticAndUser
									.getMyXBRLDocumentsFolder());
					// The source text is a URI string, but File.getName still yields its last path
					// segment, so the chooser starts with a file of that name preselected in the
					// remembered directory.
					File previous = new File(getTxtSourceFile().getText());
					JFileChooser fileChooser = new JFileChooser(lastDir);
					fileChooser.setSelectedFile(new File(lastDir
							+ File.separator + previous.getName()));
					fileChooser
							.setFileSelectionMode(JFileChooser.FILES_ONLY);
					fileChooser.setMultiSelectionEnabled(false);
					fileChooser.setAcceptAllFileFilterUsed(true);
					fileChooser
							.addChoosableFileFilter(XBRLFileViewClass.XBRLDOCUMENTFILEFILTER);
					fileChooser.addChoosableFileFilter(XBRLFileViewClass.XMLFILEFILTER);
					fileChooser.addChoosableFileFilter(XBRLFileViewClass.XSDFILEFILTER);
					fileChooser
							.setFileFilter(XBRLFileViewClass.XBRLDOCUMENTFILEFILTER);
					fileChooser
							.setDialogTitle("Select the target file.");
					fileChooser.setDialogType(JFileChooser.OPEN_DIALOG);
					fileChooser.setFileView(new XBRLFileViewWithIcons());
					DocumentTypePanel centralPanel = new DocumentTypePanel();
					fileChooser.addComponentListener(centralPanel);
					fileChooser.addPropertyChangeListener(centralPanel);
					fileChooser.setAccessory(centralPanel);
					fileChooser.setLocation(ExceptionDialog
							.relativePosition(getInstance()));
					// Only on approval is anything changed; a cancelled chooser leaves the target
					// field and the remembered directory untouched.
					if (fileChooser.showOpenDialog(getInstance()) == JFileChooser.APPROVE_OPTION) {
						File f = fileChooser.getSelectedFile();
						String selectedDirectory = f.getParent();
						// The selected file is written as a file URI so that resolve can parse it
						// with new URI.
						URI uri = f.toURI();
						getTxtTargetFile().setText(uri.toString());
						// getParent is null for a file with no parent path, and then the
						// remembered directory is kept as it was.
						if (selectedDirectory != null) {
							LastDirectoryManager.INSTANCE.setLastDirectory(
									dirname, selectedDirectory);
						}
					}
				}
			});
		}
		return btnSearch;
	}

	/**
	 * This method initializes jPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanel() {
		if (jPanel == null) {
			GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
			gridBagConstraints11.gridx = 2;
			gridBagConstraints11.gridy = 0;
			GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
			gridBagConstraints10.gridx = 3;
			gridBagConstraints10.gridy = 0;
			GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
			gridBagConstraints9.gridx = 1;
			gridBagConstraints9.gridy = 0;
			GridBagConstraints gridBagConstraints71 = new GridBagConstraints();
			gridBagConstraints71.gridx = 0;
			gridBagConstraints71.gridy = 0;
			jPanel = new JPanel();
			GridBagLayout gridBagLayout = new GridBagLayout();
			jPanel.setLayout(gridBagLayout);
			// The buttons sit in one row in the order: store, do not store, retry, cancel.
			jPanel.add(getOkButton(), gridBagConstraints71);
			jPanel.add(getOkButton2(), gridBagConstraints9);
			jPanel.add(getRetryButton(), gridBagConstraints11);
			jPanel.add(getCancelButton(), gridBagConstraints10);
		}
		return jPanel;
	}

	/**
	 * This method initializes okButton
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getOkButton() {
		if (okButton == null) {
			okButton = new JButton();
			okButton.setText(Messages
					.getString("JavaGUIURIResolverGUI.okButton.text")); //$NON-NLS-1$
			// okButton must be assigned before this line: the calls to getOkButton here and in the
			// other getters then return it instead of creating it again, so there is no endless
			// recursion. Building okButton first creates cancel, retry and okButton2 in a chain,
			// and each sizes itself from the dimension MainWindowTools.maxDimension gives for all
			// four preferred sizes.
			okButton.setPreferredSize(MainWindowTools.maxDimension(new Dimension[]{getOkButton().getPreferredSize(),getCancelButton().getPreferredSize(),getRetryButton().getPreferredSize(),getOkButton2().getPreferredSize()}));
			okButton.setToolTipText(Messages
					.getString("JavaGUIURIResolverGUI.okButton.toolTipText")); //$NON-NLS-1$
			okButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// Both OK buttons only set the status; the target text is parsed later by
					// resolve, not here.
					status = ResultValues.OK_STORE;
					// dispose ends the modal setVisible call in resolve, which then reads status.
					dispose();
				}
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
			cancelButton.setText(Messages
					.getString("JavaGUIURIResolverGUI.cancelButton.text")); //$NON-NLS-1$
			cancelButton.setPreferredSize(MainWindowTools.maxDimension(new Dimension[]{getCancelButton().getPreferredSize(),getRetryButton().getPreferredSize(),getOkButton().getPreferredSize(),getOkButton2().getPreferredSize()}));
			cancelButton
					.setToolTipText(Messages
							.getString("JavaGUIURIResolverGUI.cancelButton.toolTipText")); //$NON-NLS-1$
			cancelButton
					.addActionListener(new java.awt.event.ActionListener() {
						public void actionPerformed(java.awt.event.ActionEvent e) {
							// Setting CANCEL makes resolve return null no matter what the target
							// field holds.
							status = ResultValues.CANCEL;
							dispose();
						}
					});
		}
		return cancelButton;
	}

	/**
	 * This method initializes okButton2
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getOkButton2() {
		if (okButton2 == null) {
			okButton2 = new JButton();
			okButton2.setText(Messages
					.getString("JavaGUIURIResolverGUI.okButton2.text")); //$NON-NLS-1$
			okButton2.setPreferredSize(MainWindowTools.maxDimension(new Dimension[]{getOkButton2().getPreferredSize(),getRetryButton().getPreferredSize(),getOkButton().getPreferredSize(),getCancelButton().getPreferredSize()}));
			okButton2
					.setToolTipText(Messages
							.getString("JavaGUIURIResolverGUI.okButton2.toolTipText")); //$NON-NLS-1$
			okButton2.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// Same effect as okButton for resolve itself; only the status the caller reads
					// differs.
					status = ResultValues.OK_DO_NOT_STORE;
					dispose();
				}
			});
		}
		return okButton2;
	}

	/**
	 * @return the status
	 */
	public ResultValues getStatus() {
		return status;
	}

	/**
	 * This method initializes retryButton
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getRetryButton() {
		if (retryButton == null) {
			retryButton = new JButton();
			retryButton.setText(Messages
					.getString("JavaGUIURIResolverGUI.retryButton.text")); //$NON-NLS-1$
			retryButton.setPreferredSize(MainWindowTools.maxDimension(new Dimension[]{getRetryButton().getPreferredSize(),getCancelButton().getPreferredSize(),getOkButton().getPreferredSize(),getOkButton2().getPreferredSize()}));
			retryButton
					.setToolTipText(Messages
							.getString("JavaGUIURIResolverGUI.retryButton.toolTipText")); //$NON-NLS-1$
			retryButton
					.addActionListener(new java.awt.event.ActionListener() {
						public void actionPerformed(java.awt.event.ActionEvent e) {
							// The target text is set before dispose so that resolve parses the
							// original URI and returns it, and the caller sees RETRY from
							// getStatus.
							status = ResultValues.RETRY;
							// retry with the original URI as the target
							getTxtTargetFile().setText(getTxtSourceFile().getText());
							dispose();
						}
					});
		}
		return retryButton;
	}

	/**
	 * Returns null when the user cancels or when the run on the event dispatch thread fails;
	 * otherwise it returns the parsed target URI, and the status of that choice stays readable
	 * through getStatus.
	 */
	public URI resolve(final URI uri) {
		// The anonymous Runnable can only capture final locals, so this mutable holder carries the
		// result back out of it.
		class Params {
			URI returnURI;
			JavaGUIURIResolverGUI dialogParent;
		}
		final Params p = new Params();
		p.dialogParent = this;
		Runnable body = new Runnable() {
			public void run() {
				// Reset for each call because the same dialog may be reused; a previous OK would
				// otherwise be kept if the window is just closed.
				status = ResultValues.CANCEL;
				getTxtSourceFile().setText(uri.toString());
				getTxtTargetFile().setText("");
				do {
					// Blocks, because the dialog is modal, until a button disposes it or the
					// window is closed.
					setVisible(true);
					if (getStatus() == ResultValues.CANCEL) {
						p.returnURI = null;
						break;
					} else {
						try {
							// Any non-cancel status ends the loop only when the target text parses
							// as a URI; otherwise an error message is shown and the dialog opens
							// again with the invalid text still in place for correction.
							URI u = new URI(getTxtTargetFile().getText());
							p.returnURI = u;
							break;
						} catch (URISyntaxException e1) {
							// the user URL is invalid.
							JOptionPane.showMessageDialog(p.dialogParent, "The URI:\n"+getTxtTargetFile().getText()+
									"\nIs invalid!. The error is\n"+e1.getLocalizedMessage(), "Invalid file", JOptionPane.ERROR_MESSAGE);
						}
					}
				} while (true);
			}
		};
		// invokeAndWait cannot be called from the event dispatch thread itself, so the body runs
		// directly there and is handed over from any other thread.
		if (SwingUtilities.isEventDispatchThread()) {
			body.run();
		} else {
			try {
				SwingUtilities.invokeAndWait(body);
			} catch (InvocationTargetException ex) {
				// After either failure the exception is shown and whatever returnURI holds at that
				// point, null if nothing was set, is returned.
				ExceptionDialog.showMessage(ex);
			} catch (InterruptedException ex) {
				ExceptionDialog.showMessage(ex);
			}
		}
		return p.returnURI;
	}

}

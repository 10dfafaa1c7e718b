/*
 * Shows a modal dialog in which the user gathers a list of document URIs, together with a name for
 * the set. The URIs can come from local files, typed addresses, the taxonomy catalog, drag and
 * drop or a database explorer. The list model holds the live state. Pressing OK copies it into the
 * dtsURLs array, sets status to OK and disposes the dialog; the caller then reads getStatus,
 * getURLs and getDTSName. Two static helpers serve other callers too: getDTSProperties puts a
 * merged MultiDTSUriResolverFactory into a Properties object, and readCatalog parses catalog XML
 * files and package directories into CatalogEntry collections. A nested renderer draws each URI as
 * a file string with a local or remote icon.
 */
package com.elbeno.xbrl.uitools;

import com.elbeno.xbrl.gui.basic.AppContext;
import com.elbeno.xbrl.gui.basic.ExceptionDialog;
import com.elbeno.xbrl.manage.DatabaseManagerBase;
import com.elbeno.xbrl.om.resolvers.DTSCatalogURIResolver;
import com.elbeno.xbrl.om.resolvers.GUIURIResolverFactory;
import com.elbeno.xbrl.om.resolvers.HasCreateDTSUriResolver;
import com.elbeno.xbrl.om.resolvers.MultiDTSUriResolverFactory;
import com.elbeno.xbrl.om.resolvers.RSRemoteCatalogResolver;
import com.elbeno.xbrl.om.resolvers.RSRemoteCatalogResolverFactory;
import com.elbeno.xbrl.om.resolvers.TaxonomyPackageURIResolver;
import com.elbeno.xbrl.om.resolvers.ZipCascadeURIResolver;
import com.elbeno.xbrl.uitools.catalog.CatalogEntry;
import com.elbeno.xbrl.uitools.catalog.DTSPathCatalogEntry;
import com.elbeno.xbrl.uitools.catalog.DocumentTypePanel;
import com.elbeno.xbrl.uitools.catalog.NamedCatalogEntry;
import com.elbeno.xbrl.uitools.catalog.SelectTaxonomyFromCatalog;
import com.elbeno.xbrl.uitools.catalog.TaxonomyCatalogCatalogEntry;
import com.elbeno.xbrl.uitools.catalog.URIMapCatalogEntry;
import com.elbeno.xbrl.uitools.catalog.ZipCatalogEntry;
import com.elbeno.xbrl.util.LastDirectoryManager;
import com.elbeno.xbrl.util.OEM;
import com.elbeno.xbrl.util.RSStaticAndUser;
import com.elbeno.xbrl.util.URITools;
import com.elbeno.xbrl.util.XBRLFileViewClass;
import com.elbeno.xbrl.util.XMLTools;
import com.rs.xbrl.common.gui.JWikiButton;
import com.rs.xbrl.common.gui.JWikiDelegate;
import com.rs.xbrl.common.gui.balloons.AppBalloon;
import com.rs.xbrl.common.gui.jung.SvgImage;
import com.rs.xbrl.express.gui.InstanceExpress;
import com.rs.xbrl.instance.gui.InstanceViewer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.Box;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileSystemView;

import net.sf.saxon.om.NodeInfo;
import net.sf.saxon.om.TreeModel;
import net.sf.saxon.s9api.Axis;
import net.sf.saxon.s9api.Processor;
import net.sf.saxon.s9api.QName;
import net.sf.saxon.s9api.SaxonApiException;
import net.sf.saxon.s9api.XPathCompiler;
import net.sf.saxon.s9api.XPathSelector;
import net.sf.saxon.s9api.XdmItem;
import net.sf.saxon.s9api.XdmNode;
import net.sf.saxon.s9api.XdmSequenceIterator;
import net.sf.saxon.tree.linked.DocumentImpl;

/**
 * Every widget is built lazily by its getter, which creates it on the first call and caches it in
 * a field. Layout code and listeners can therefore call the same getter in any order without
 * building a second copy.
 */
public class ComposeDTS extends JDialog {
	private static final long serialVersionUID = 4337090854492750794L;
	private JPanel jContentPane = null;
	private JLabel jLabel = null;
	private JScrollPane jScrollPane = null;
	private JList<URI> jList = null;
	private JButton jButtonAddURL = null;
	private JPanel jPanelRight = null;
	private JButton jButtonRemoveURL = null;
	private JPanel jPanelBottom = null;
	private JButton jButtonOk = null;
	private JButton jButtonCancel = null;
	private JLabel jLabel1 = null;
	private JPanel jPanelName = null;
	private JTextField jTextField = null;
	
	/**
	 * Starts as CANCEL and changes only in the OK and Cancel handlers, so closing the window any
	 * other way reports CANCEL.
	 */
	private int status = CANCEL;
	
	public static final int OK = 1;
	public static final int CANCEL = 2;

	/**
	 * Snapshot of the list model taken by updateDTSURLs. It is null until the OK or catalog button
	 * first runs that method, and later edits to the list do not reach it until one of them runs
	 * again.
	 */
	private URI[] dtsURLs = null;
	private JButton jButtonAddFile = null;
	private JButton jButtonAddCatalog = null;
	private SelectTaxonomyFromCatalog dlgSelCat = null;
	private JButton jButtonAddDB = null;
	/**
	 * When the database button is shown, this is created during construction, because
	 * getJButtonAddDB calls getDbExp; setDbExp can replace it later.
	 */
	private DatabaseDocumentExplorer dbExp = null;
	private DatabaseDocumentExplorerDlg dbDlg = null;
	private JPanel jPanelTop = null;
	private JWikiButton btnWiki = null;
	private JWikiDelegate.JWikiData WIKI_COMPOSE_DTS_DIALOG_PAGE = new JWikiDelegate.JWikiData("Compose_DTS", this);
	private Component horizontalGlue;
	private Component verticalGlue;

	/**
	 * Construct dialog to either create or modify a DTS.
	 * 
	 * @param frame
	 */
	public ComposeDTS(Frame frame) {
		// Modal, so setVisible(true) blocks the caller until OK or Cancel disposes the dialog. The
		// whole widget tree is built by initialize before the dialog is placed next to its owner.
		super(frame, true);
		initialize();
		setLocation(ExceptionDialog.relativePosition(frame));
	}

	/**
	 * Construct dialog to either create or modify a DTS.
	 * 
	 * @param dialog
	 */
	public ComposeDTS(Dialog dialog) {
		super(dialog, true);
		initialize();
		setLocation(ExceptionDialog.relativePosition(dialog));
	}

	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize() {
		// Fixed starting size in pixels; the GridBag weights decide how extra space is shared when
		// the user resizes.
		this.setSize(719, 222);
		this.setTitle(Messages.getString("ComposeDTS.this.title")); //$NON-NLS-1$
		this.setContentPane(getJContentPane());
	}

	/**
	 * This method initializes jContentPane
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane() {
		// Content pane grid: row 0 holds the top label panel, row 1 the scrolling URI list, which
		// takes all extra width and height, row 2 the name field and row 3 the OK and Cancel
		// buttons. Column 1 holds the button column, spanning rows 0 to 3.
		if (jContentPane == null) {
			java.awt.GridBagConstraints gridBagConstraints5 = new java.awt.GridBagConstraints();
			gridBagConstraints5.gridx = 0;
			gridBagConstraints5.fill = java.awt.GridBagConstraints.HORIZONTAL;
			gridBagConstraints5.gridwidth = 1;
			gridBagConstraints5.insets = new java.awt.Insets(5, 5, 5, 5);
			gridBagConstraints5.gridy = 0;
			java.awt.GridBagConstraints gridBagConstraints4 = new java.awt.GridBagConstraints();
			gridBagConstraints4.gridx = 0;
			gridBagConstraints4.fill = java.awt.GridBagConstraints.HORIZONTAL;
			gridBagConstraints4.insets = new java.awt.Insets(0, 5, 5, 5);
			gridBagConstraints4.gridy = 2;
			jLabel1 = new JLabel();
			jLabel1.setText(Messages.getString("ComposeDTS.jLabel1.text")); //$NON-NLS-1$
			java.awt.GridBagConstraints gridBagConstraints3 = new java.awt.GridBagConstraints();
			gridBagConstraints3.gridx = 0;
			gridBagConstraints3.ipadx = 2;
			gridBagConstraints3.weightx = 0.0;
			gridBagConstraints3.insets = new java.awt.Insets(0, 5, 5, 5);
			gridBagConstraints3.ipady = 0;
			gridBagConstraints3.gridy = 3;
			gridBagConstraints3.fill = java.awt.GridBagConstraints.HORIZONTAL;
			java.awt.GridBagConstraints gridBagConstraints2 = new java.awt.GridBagConstraints();
			gridBagConstraints2.gridx = 1;
			gridBagConstraints2.gridheight = 4;
			gridBagConstraints2.fill = java.awt.GridBagConstraints.VERTICAL;
			gridBagConstraints2.ipady = 0;
			gridBagConstraints2.insets = new java.awt.Insets(5, 0, 5, 5);
			gridBagConstraints2.gridy = 0;
			java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
			gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
			gridBagConstraints.gridy = 1;
			gridBagConstraints.weightx = 1.0;
			gridBagConstraints.weighty = 1.0;
			gridBagConstraints.insets = new java.awt.Insets(0, 5, 5, 5);
			gridBagConstraints.gridx = 0;
			java.awt.GridBagConstraints gridBagConstraints1 = new java.awt.GridBagConstraints();
			gridBagConstraints1.gridy = 1;
			gridBagConstraints1.weightx = 1.0;
			gridBagConstraints1.weighty = 1.0;
			gridBagConstraints1.insets = new java.awt.Insets(0, 5, 5, 5);
			gridBagConstraints1.gridx = 0;
			jLabel = new JLabel();
			jLabel.setBorder(null);
			jLabel.setOpaque(true);
			jLabel.setBackground(UIManager.getColor("background"));
			// When the running application is an InstanceExpress or an InstanceViewer, the label
			// gets a different explanatory text.
			if (AppContext.getApplication() instanceof InstanceExpress || AppContext.getApplication() instanceof InstanceViewer) { //$NON-NLS-1$
				jLabel.setText(Messages.getString("ComposeDTS.jLabelOnlyInstances.text")); //$NON-NLS-1$
			} else {
				jLabel.setText(Messages.getString("ComposeDTS.jLabel.text")); //$NON-NLS-1$
			}
			jContentPane = new JPanel();
			jContentPane.setLayout(new java.awt.GridBagLayout());
			jContentPane.add(getJPanelTop(), gridBagConstraints5);
			jContentPane.add(getJPanelButtonsRight(), gridBagConstraints2);
			jContentPane.add(getJScrollPane(), gridBagConstraints);
			jContentPane.add(getJPanelName(), gridBagConstraints4);
			jContentPane.add(getJPanelBottom(), gridBagConstraints3);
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
			jScrollPane.setViewportView(getJList());
			// Any failure while attaching the help balloon is swallowed, so the dialog still opens
			// without it.
			try {
				AppBalloon.BalloonFactory("ComposeDTS", jScrollPane, FileMessages.getString("ComposeDTS.BallonText.html"));
			} catch (Exception ex) {

			}
		}
		return jScrollPane;
	}

	/**
	 * This method initializes jList
	 * 
	 * @return javax.swing.JList
	 */
	private JList<URI> getJList() {
		if (jList == null) {
			jList = new JList<URI>();
			// Code throughout the class casts this model to DefaultListModel<URI>, so it must stay
			// that type.
			jList.setModel(new DefaultListModel<URI>());
			jList.setCellRenderer(new AddressListCellRenderrer());
			jList.setToolTipText(Messages.getString("ComposeDTS.jList.toolTipText")); //$NON-NLS-1$
			jList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			// Remove is enabled only while a row is selected. Events flagged as still adjusting
			// are ignored, so the state is set once per finished selection change.
			jList.addListSelectionListener(new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent e) {
					if (!e.getValueIsAdjusting()) {
						int idx = getJList().getSelectedIndex();
						if (idx >= 0) {
							getJButtonRemoveURL().setEnabled(true);
						} else {
							getJButtonRemoveURL().setEnabled(false);
						}
					}
				}
			});
			// Dropped files or links are appended as URIs to the end of the list.
			XBRLFilesTransferHandler.setupFilesTransferHandler(jList, (URI uri) -> {
						((DefaultListModel<URI>) getJList().getModel()).addElement(uri);
					});
		}
		return jList;
	}

	/**
	 * This method initializes jButtonAddURL
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getJButtonAddURL() {
		if (jButtonAddURL == null) {
			jButtonAddURL = new JButton();
			jButtonAddURL.setText(Messages.getString("ComposeDTS.jButtonAddURL.text")); //$NON-NLS-1$
			jButtonAddURL.setToolTipText(Messages.getString("ComposeDTS.jButtonAddURL.toolTipText")); //$NON-NLS-1$
			jButtonAddURL.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					JOptionPane optionPane = new JOptionPane(Messages.getString("ComposeDTS.DlgAddURL.Text"), JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION); //$NON-NLS-1$
					optionPane.setWantsInput(true);
					JDialog dialog = optionPane.createDialog(ComposeDTS.this, Messages.getString("ComposeDTS.DlgAddURL.Title")); //$NON-NLS-1$
					// A Rectangle built from width and height only sets the size; the location it
					// implies is replaced by the next line.
					dialog.setBounds(new Rectangle(620, 145));
					dialog.setLocation(ExceptionDialog.relativePosition(ComposeDTS.this));
					dialog.setVisible(true);
					dialog.dispose();
					// The input value stays UNINITIALIZED_VALUE unless the user confirms the
					// prompt, so Cancel or closing the prompt adds nothing.
					Object o = optionPane.getInputValue();
					if (o != null && o != JOptionPane.UNINITIALIZED_VALUE) {
						// The text is trimmed before parsing; a string that java.net.URI rejects
						// shows an error and leaves the list unchanged.
						String s = o.toString().trim();
						URI uri = null;
						try {
							uri = new URI(s);
							((DefaultListModel<URI>) getJList().getModel()).addElement(uri);
						} catch (URISyntaxException e1) {
							JOptionPane.showMessageDialog(ComposeDTS.this, "Invalid URL", "Error", JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
						}
					}
				}
			});
		}
		return jButtonAddURL;
	}

	/**
	 * This method initializes jPanelButtons
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanelButtonsRight() {
		if (jPanelRight == null) {

			// idx is the next free grid row, and each optional button takes a row only when it
			// will be shown. Traced with every button shown: glue 0, help 1, catalog 2, file 3,
			// URL 4, database 5, remove 6. In express mode with none of the three optional buttons
			// allowed: glue 0, help 1, file 2, remove 3.
			int idx = 0;

			java.awt.GridBagConstraints gridBagConstraintsVerticalGlue = new java.awt.GridBagConstraints();
			gridBagConstraintsVerticalGlue.gridx = 0;
			gridBagConstraintsVerticalGlue.gridy = idx;
			gridBagConstraintsVerticalGlue.fill = java.awt.GridBagConstraints.BOTH;
			// The glue row takes all spare height, which pushes the buttons to the bottom of the
			// column.
			gridBagConstraintsVerticalGlue.weighty = 1.0;
			gridBagConstraintsVerticalGlue.insets = new java.awt.Insets(0, 0, 0, 0);
			idx++;

			java.awt.GridBagConstraints gridBagConstraints1 = new java.awt.GridBagConstraints();
			gridBagConstraints1.gridx = 0;
			gridBagConstraints1.gridy = idx;
			gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
			gridBagConstraints1.weighty = 0.0;
			gridBagConstraints1.insets = new java.awt.Insets(0, 0, 0, 0);

			// This increment decides whether the catalog button gets its own row after the help
			// button; the two lines after the file button do the same for the URL and database
			// buttons.
			idx += AppContext.isExpress() && ! OEM.RSAccess("URIFromCatalog") ? 0 : 1;
			java.awt.GridBagConstraints gridBagConstraintsAddCatalog = new java.awt.GridBagConstraints();
			gridBagConstraintsAddCatalog.gridx = 0;
			gridBagConstraintsAddCatalog.gridy = idx;
			gridBagConstraintsAddCatalog.fill = java.awt.GridBagConstraints.HORIZONTAL;
			gridBagConstraintsAddCatalog.weighty = 0.0;
			gridBagConstraintsAddCatalog.insets = new java.awt.Insets(0, 0, 0, 0);
			idx++;

			java.awt.GridBagConstraints gridBagConstraintsAddFile = new java.awt.GridBagConstraints();
			gridBagConstraintsAddFile.gridx = 0;
			gridBagConstraintsAddFile.gridy = idx;
			gridBagConstraintsAddFile.fill = java.awt.GridBagConstraints.HORIZONTAL;
			gridBagConstraintsAddFile.weighty = 0.0;
			gridBagConstraintsAddFile.insets = new java.awt.Insets(0, 0, 0, 0);

			idx += AppContext.isExpress() && ! OEM.RSAccess("URIFromInternet") ? 0 : 1;
			java.awt.GridBagConstraints gridBagConstraints2 = new java.awt.GridBagConstraints();
			gridBagConstraints2.gridx = 0;
			gridBagConstraints2.gridy = idx;
			gridBagConstraints2.fill = java.awt.GridBagConstraints.HORIZONTAL;
			gridBagConstraints2.weighty = 0.0;
			gridBagConstraints2.insets = new java.awt.Insets(0, 0, 0, 0);

			idx += AppContext.isExpress() && ! OEM.RSAccess("URIFromDB") ? 0 : 1;
			java.awt.GridBagConstraints gridBagConstraints3 = new java.awt.GridBagConstraints();
			gridBagConstraints3.gridx = 0;
			gridBagConstraints3.gridy = idx;
			gridBagConstraints3.fill = java.awt.GridBagConstraints.HORIZONTAL;
			gridBagConstraints3.weighty = 0.0;
			gridBagConstraints3.insets = new java.awt.Insets(0, 0, 0, 0);
			idx++;

			java.awt.GridBagConstraints gridBagConstraints4 = new java.awt.GridBagConstraints();
			gridBagConstraints4.gridx = 0;
			gridBagConstraints4.gridy = idx;
			gridBagConstraints4.fill = java.awt.GridBagConstraints.HORIZONTAL;
			gridBagConstraints4.weighty = 0.0;
			gridBagConstraints4.insets = new java.awt.Insets(0, 0, 0, 0);

			jPanelRight = new JPanel();
			jPanelRight.setLayout(new GridBagLayout());
			jPanelRight.add(getVerticalGlue(), gridBagConstraintsVerticalGlue);
			jPanelRight.add(getBtnWiki(), gridBagConstraints1);
			// These tests repeat the row increments above. Changing one without the other leaves
			// empty rows or stacks two buttons in the same cell.
			if (! AppContext.isExpress() || OEM.RSAccess("URIFromCatalog"))
				jPanelRight.add(getJButtonAddCatalog(), gridBagConstraintsAddCatalog);
			jPanelRight.add(getJButtonAddFile(), gridBagConstraintsAddFile);
			if (! AppContext.isExpress() || OEM.RSAccess("URIFromInternet"))
				jPanelRight.add(getJButtonAddURL(), gridBagConstraints2);
			if (! AppContext.isExpress() || OEM.RSAccess("URIFromDB")) 
				jPanelRight.add(getJButtonAddDB(), gridBagConstraints3);
			jPanelRight.add(getJButtonRemoveURL(), gridBagConstraints4);
		}
		return jPanelRight;
	}

	/**
	 * This method initializes jButtonRemoveURL
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getJButtonRemoveURL() {
		if (jButtonRemoveURL == null) {
			jButtonRemoveURL = new JButton();
			jButtonRemoveURL.setText(Messages.getString("ComposeDTS.jButtonRemoveURL.text")); //$NON-NLS-1$
			// Starts disabled; the list selection listener turns it on.
			jButtonRemoveURL.setEnabled(false);
			jButtonRemoveURL.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Removes only the selected row; single selection mode means at most one row
					// is selected.
					int idx = getJList().getSelectedIndex();
					if (idx >= 0) {
						((DefaultListModel<URI>) getJList().getModel()).remove(idx);
					}
				}
			});
		}
		return jButtonRemoveURL;
	}

	/**
	 * This method initializes jPanelBottom
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanelBottom() {
		if (jPanelBottom == null) {
			// Bottom row layout: a glue cell with weightx 1 absorbs the spare width, so OK
			// (anchored east) and Cancel (anchored west) sit together at the right edge.
			java.awt.GridBagConstraints gridBagConstraints7 = new java.awt.GridBagConstraints();
			gridBagConstraints7.gridx = 1;
			gridBagConstraints7.gridy = 0;
			gridBagConstraints7.anchor = java.awt.GridBagConstraints.EAST;
			gridBagConstraints7.insets = new java.awt.Insets(0, 0, 0, 5);
			java.awt.GridBagConstraints gridBagConstraints6 = new java.awt.GridBagConstraints();
			gridBagConstraints6.gridx = 2;
			gridBagConstraints6.gridy = 0;
			gridBagConstraints6.anchor = java.awt.GridBagConstraints.WEST;
			jPanelBottom = new JPanel();
			jPanelBottom.setLayout(new GridBagLayout());

			java.awt.GridBagConstraints gridBagConstraintsHorizontalGlue = new java.awt.GridBagConstraints();
			gridBagConstraintsHorizontalGlue.weightx = 1.0;
			gridBagConstraintsHorizontalGlue.insets = new java.awt.Insets(0, 0, 0, 5);
			gridBagConstraintsHorizontalGlue.gridx = 0;
			gridBagConstraintsHorizontalGlue.gridy = 0;
			jPanelBottom.add(getHorizontalGlue(), gridBagConstraintsHorizontalGlue);
			jPanelBottom.add(getJButtonOk(), gridBagConstraints7);
			jPanelBottom.add(getJButtonCancel(), gridBagConstraints6);
		}
		return jPanelBottom;
	}

	/**
	 * This method initializes jButtonOk
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getJButtonOk() {
		if (jButtonOk == null) {
			jButtonOk = new JButton();
			jButtonOk.setText(Messages.getString("ComposeDTS.jButtonOk.text")); //$NON-NLS-1$
			// Copies Cancel's preferred size so the two buttons match; this call also builds the
			// Cancel button if it does not exist yet.
			jButtonOk.setPreferredSize(getJButtonCancel().getPreferredSize());
			jButtonOk.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// The snapshot must be taken before dispose, so that getURLs reflects the list
					// as confirmed.
					updateDTSURLs();
					status = OK;
					dispose();
				}
			});
		}
		return jButtonOk;
	}
	
	/**
	 * Rebuilds dtsURLs as a new array with one slot per list row, in list order; an empty list
	 * gives a zero-length array, not null. Rows that are not URI objects are parsed from their
	 * trimmed text. A row that fails to parse shows an error dialog and leaves its slot null.
	 */
	private void updateDTSURLs() {
		DefaultListModel<URI> mdl = (DefaultListModel<URI>) getJList().getModel();
		int N = mdl.getSize();
		dtsURLs = new URI[N];
		for (int i = 0; i < N; i++) {
			Object o = mdl.get(i);
			if (o instanceof URI) {
				dtsURLs[i] = (URI) o;
			} else {
				try {
					dtsURLs[i] = new URI(o.toString().trim());
				} catch (URISyntaxException e) {
					ExceptionDialog.showMessage(e);
				}
			}
		}
	}

	/**
	 * This method initializes jButtonCancel
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getJButtonCancel() {
		if (jButtonCancel == null) {
			jButtonCancel = new JButton();
			jButtonCancel.setText(Messages.getString("ComposeDTS.jButtonCancel.text")); //$NON-NLS-1$
			jButtonCancel.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Only the status changes; dtsURLs keeps any earlier snapshot, so callers
					// check getStatus before trusting getURLs.
					status = CANCEL;
					dispose();
				}
			});
		}
		return jButtonCancel;
	}

	public int getStatus() {
		return status;
	}

	/**
	 * Clears the name and the list and disables Remove, but leaves dtsURLs and status as they
	 * were.
	 */
	public void resetData() {
		getJTextField().setText(""); //$NON-NLS-1$
		DefaultListModel<URI> mdl = (DefaultListModel<URI>) getJList().getModel();
		mdl.removeAllElements();
		getJButtonRemoveURL().setEnabled(false);
	}

	public String getDTSName() {
		return getJTextField().getText();
	}

	/**
	 * Returns the snapshot array itself, not a copy, and not the live list.
	 */
	public URI[] getURLs() {
		return dtsURLs;
	}
	
	/**
	 * Uses this dialog's database explorer, creating one if none exists, and uses its owner window
	 * as the parent for resolver dialogs.
	 */
	public Properties getDTSProperties(Properties props) {
		return getDTSProperties(props, getDbExp(), this.getOwner());
	}

	/**
	 * Create the work-up of DTS resolvers that communicate with the current user.
	 * 
	 * This method sets the property
	 * "http://www.reportingstandard.com/properties/dts-resolver"
	 * to an instance of {@link MultiDTSUriResolverFactory} that
	 * includes the currently available resolver factories.
	 * 
	 * If a resolver factory already exists in the map, that factory will be used
	 * to construct the {@link MultiDTSUriResolverFactory}.
	 * 
	 * @param props
	 *            Existing properties that will be returned by this method through
	 *            the parameter once tweaked.
	 * @param dbExp
	 *            An instance of a configured database. The global various
	 *            applications may or may not have one of these depending on if a
	 *            database was installed by the user.
	 * @param window
	 *            A reference to an application GUI that can be parent to 
	 *            dialogs displayed by the resolver factories.
	 * @return Existing or updated properties that may be passed to construct
	 *         various engine classes.
	 */
	@SuppressWarnings("unchecked")
	public static Properties getDTSProperties(Properties props, DatabaseDocumentExplorer dbExp, Window window) {
		// construct default properties if they don't exist.
		if (props == null) {
			// A null argument yields a new Properties object, which is returned. Otherwise the
			// given object is changed in place and returned.
			props = new Properties();
		}

		// The explorer is dropped unless its configuration was read from file and the database is
		// reachable, the same test as getDbStatus. A null dbExp passes straight through.
		if (dbExp != null && (!dbExp.getStatus().equals(DatabaseManagerBase.DatabaseConfigurationInformationStatus.PROPERTIES_READ_FROM_FILE) || !dbExp.getDbUtil().isDatabaseAvailable())) {
			// the user for one reason or another does not have a defined database.
			dbExp = null;
		}
		/*
		 * Set up the DTS resolver configuration, this defines a cascading
		 * methodology of how DTSs are loaded.
		 * 
		 * If the property has already been set, the resolvers of the new
		 * factory are merged with the existing one.
		 */
		JavaGUIURIResolverGUI guiResolverFactoryFactoryGUI = new JavaGUIURIResolverGUI(window);
		JavaRSRemoteCatalogGUI remoteCatalogResolverFactoryFactoryGUI = new JavaRSRemoteCatalogGUI(window);
		// Factories are added in this order: the database explorer when usable, then the GUI
		// resolver, then the remote catalog resolver.
		MultiDTSUriResolverFactory multiFactory = new MultiDTSUriResolverFactory();

		if (dbExp != null) {
			multiFactory.add(dbExp);
		}
		
		// add the GUI resolver and the remote catalog resolver.
		multiFactory.add(new GUIURIResolverFactory(guiResolverFactoryFactoryGUI));
		multiFactory.add(new RSRemoteCatalogResolverFactory(remoteCatalogResolverFactoryFactoryGUI));
		
		Object currentFactoryProperty = props.get("http://www.reportingstandard.com/properties/dts-resolver");

		if (currentFactoryProperty != null && currentFactoryProperty instanceof HasCreateDTSUriResolver) {
			// An existing MultiDTSUriResolverFactory is changed in place, so the property is not
			// put again. Each new factory is appended unless an equal one, by equals, is already
			// present. Example: existing [A, G], where G equals the new GUI factory and there is
			// no database, becomes [A, G, R], with R the remote catalog factory.
			if (currentFactoryProperty instanceof MultiDTSUriResolverFactory) {
				for (Iterator<HasCreateDTSUriResolver> factories = multiFactory.iterator(); factories.hasNext();) {
					HasCreateDTSUriResolver created = factories.next();
					boolean found = false;
					Iterator<HasCreateDTSUriResolver> i = ((MultiDTSUriResolverFactory) currentFactoryProperty).iterator();
					for (; i.hasNext();) {
						HasCreateDTSUriResolver existing = i.next();
						if (existing.equals(created))
							found = true;
						if (found)
							break;
					}
					if (!found)
						((MultiDTSUriResolverFactory) currentFactoryProperty).add(created);
				}
			} else {
				// The current factory property is not an instance of
				// MultiDTSUriResolverFactory, replace with a new instance of
				// MultiDTSUriResolverFactory
				// and add in the existing factory
				MultiDTSUriResolverFactory replacement = new MultiDTSUriResolverFactory();
				// A single existing factory keeps first place in the replacement, ahead of all new
				// factories, and no equality check is made.
				replacement.add((HasCreateDTSUriResolver) currentFactoryProperty);
				for (Iterator<HasCreateDTSUriResolver> factories = multiFactory.iterator(); factories.hasNext();) {
					HasCreateDTSUriResolver created = factories.next();
					replacement.add(created);
				}
				props.put("http://www.reportingstandard.com/properties/dts-resolver", replacement);
			}
		} else {
			// When there is no value, or the value is not a HasCreateDTSUriResolver, it is
			// overwritten by the new factory.
			props.put("http://www.reportingstandard.com/properties/dts-resolver", multiFactory);
		}
		return props;
	}

	/**
	 * This method initializes jPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanelName() {
		// The label goes in the first cell and the text field fills all remaining width in the
		// second.
		if (jPanelName == null) {
			java.awt.GridBagConstraints gridBagConstraints9 = new java.awt.GridBagConstraints();
			gridBagConstraints9.fill = java.awt.GridBagConstraints.BOTH;
			gridBagConstraints9.gridy = 0;
			gridBagConstraints9.weightx = 1.0;
			gridBagConstraints9.gridx = 1;
			java.awt.GridBagConstraints gridBagConstraints8 = new java.awt.GridBagConstraints();
			gridBagConstraints8.gridx = GridBagConstraints.RELATIVE;
			gridBagConstraints8.insets = new java.awt.Insets(0, 5, 0, 0);
			gridBagConstraints8.gridy = GridBagConstraints.RELATIVE;
			jPanelName = new JPanel();
			jPanelName.setLayout(new java.awt.GridBagLayout());
			jPanelName.add(jLabel1, gridBagConstraints8);
			jPanelName.add(getJTextField(), gridBagConstraints9);
		}
		return jPanelName;
	}

	/**
	 * This method initializes jTextField	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getJTextField() {
		if (jTextField == null) {
			jTextField = new JTextField();
			jTextField.setToolTipText(Messages.getString("ComposeDTS.jTextField.toolTipText")); //$NON-NLS-1$
		}
		return jTextField;
	}

	/**
	 * This method initializes jButtonAddFile	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJButtonAddFile() {
		if (jButtonAddFile == null) {
			jButtonAddFile = new JButton();
			jButtonAddFile.setText(Messages.getString("ComposeDTS.jButtonAddFile.text")); //$NON-NLS-1$
			jButtonAddFile.setToolTipText(Messages.getString("ComposeDTS.jButtonAddFile.toolTipText")); //$NON-NLS-1$
			jButtonAddFile.addActionListener(new ActionListener() { 
				public void actionPerformed(ActionEvent e) {  
					// The chooser starts in the last directory remembered under this key, falling
					// back to the user's XBRL documents folder.
					String pathToDir = LastDirectoryManager.INSTANCE.getLastDirectory("InstanceDocumentStoreDirectory", RSStaticAndUser.getMyXBRLDocumentsFolder());
					JFileChooser fd = new JFileChooser(pathToDir);
					fd.setFileSelectionMode(JFileChooser.FILES_ONLY);
					// Several files may be picked at once. The generic XBRL filter is preselected,
					// while the all-files filter stays available.
					fd.setMultiSelectionEnabled(true);
					fd.setAcceptAllFileFilterUsed(true);
					fd.addChoosableFileFilter(XBRLFileViewClass.XBRLGENERICDOCUMENTFILEFILTER);
					fd.addChoosableFileFilter(XBRLFileViewClass.XBRLDOCUMENTFILEFILTER);
					fd.addChoosableFileFilter(XBRLFileViewClass.XBRLREPORTSFILEFILTER);
					fd.addChoosableFileFilter(XBRLFileViewClass.XMLFILEFILTER);
					fd.addChoosableFileFilter(XBRLFileViewClass.XBRLFILEFILTER);
					fd.addChoosableFileFilter(XBRLFileViewClass.XSDFILEFILTER);
					fd.addChoosableFileFilter(XBRLFileViewClass.IXBRLINSTANCE);
					fd.setFileFilter(XBRLFileViewClass.XBRLGENERICDOCUMENTFILEFILTER);
					fd.setDialogTitle(Messages.getString("ComposeDTS.btnFiles.dialog.title")); //$NON-NLS-1$
					fd.setDialogType(JFileChooser.OPEN_DIALOG);
					fd.setFileView(new XBRLFileViewWithIcons());
					// The accessory panel listens to the chooser's component and property events.
					DocumentTypePanel docTypePanel = new DocumentTypePanel();
					fd.addComponentListener(docTypePanel);
					fd.addPropertyChangeListener(docTypePanel);
					fd.setAccessory(docTypePanel);
					fd.setLocation(ExceptionDialog.relativePosition(ComposeDTS.this));
					// Wraps the chooser's own view: new folders are still created by it. The home
					// directory points at the XBRL documents folder when that setting is
					// non-empty, and otherwise at the default home.
					fd.setFileSystemView(new FileSystemView() {
						FileSystemView currentFSV = fd.getFileSystemView();
						public File createNewFolder(File containingDir) throws IOException {
							return currentFSV.createNewFolder(containingDir);
						}
						@Override
						public File getHomeDirectory() {
							String myDocumentsDir = RSStaticAndUser.getMyXBRLDocumentsFolder();
							if (myDocumentsDir != null && ! myDocumentsDir.isEmpty()) {
								return new File(myDocumentsDir);
							}
							return super.getHomeDirectory();
						}
					});  
					int returnVal = fd.showOpenDialog(ComposeDTS.this);
					if (returnVal == JFileChooser.APPROVE_OPTION) {
						String pathToSelectedFile = null;
						// Each chosen file is appended in the order the chooser returns them.
						for (File selectedFile : fd.getSelectedFiles()) {
							pathToSelectedFile = selectedFile.getParent();
							URI uri = selectedFile.toURI();
							((DefaultListModel<URI>) getJList().getModel()).addElement(uri);
						}
						// The parent of the last file in that order is remembered for the next
						// chooser; nothing is stored when no file is returned.
						if (pathToSelectedFile != null) {
							LastDirectoryManager.INSTANCE.setLastDirectory("InstanceDocumentStoreDirectory", pathToSelectedFile);
						}
					}
				}
			});
		}
		return jButtonAddFile;
	}
	
	public void setDTSName(String name) {
		getJTextField().setText(name);
	}

	/**
	 * Appends to the current rows rather than replacing them, so calling it twice with the same
	 * array lists every URI twice; null instead clears the list. Call resetData first for a fresh
	 * list.
	 */
	public void setURLs(URI[] uris) {
		if (uris != null) {
			for (URI uri:uris) {
				((DefaultListModel<URI>) getJList().getModel()).addElement(uri);
			}
		} else {
			DefaultListModel<URI> mdl = (DefaultListModel<URI>) getJList().getModel();
			mdl.removeAllElements();
		}
	}

	/**
	 * This method initializes jButtonAddCatalog	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJButtonAddCatalog() {
		if (jButtonAddCatalog == null) {
			jButtonAddCatalog = new JButton();
			jButtonAddCatalog.setText(Messages.getString("ComposeDTS.jButtonAddCatalog.text")); //$NON-NLS-1$
			jButtonAddCatalog.setToolTipText(Messages.getString("ComposeDTS.jButtonAddCatalog.toolTipText")); //$NON-NLS-1$
			// In the viewer application the button is shown disabled and gets no listener.
			boolean isEnabled = ! AppContext.isViewer(); // disabled in the viewer
			if (! isEnabled) {
				jButtonAddCatalog.setEnabled(false);
			} else {
				jButtonAddCatalog.addActionListener((ActionEvent e) -> {
							SelectTaxonomyFromCatalog dlg = getSelectTaxonomyFromCatalog();
							// Refreshing the snapshot lets the catalog dialog preselect what is
							// already listed. As a side effect, getURLs changes even if this
							// dialog is later cancelled.
							updateDTSURLs(); // init for prior selected URLs
							dlg.setSelected(getURLs());
							dlg.setVisible(true);
							// Status 0 is the accepted result. Only URIs not already in the list,
							// by equals, are appended, so confirming the same selection again adds
							// nothing.
							if (dlg.getStatus() == 0) {
								for (URI selected: dlg.getSelected()) {
									DefaultListModel<URI> elements = (DefaultListModel<URI>) getJList().getModel();
									if (! elements.contains(selected)) {
										elements.addElement(selected);
									}
								}
							}
						});
			}
		}
		return jButtonAddCatalog;
	}

	/**
	 * Built once and reused, so the catalog dialog keeps its state between openings.
	 */
	private SelectTaxonomyFromCatalog getSelectTaxonomyFromCatalog() {
		if (dlgSelCat == null) {
			dlgSelCat = new SelectTaxonomyFromCatalog(this);
		}
		return dlgSelCat;
	}

	/**
	 * The first three calls make sure the remote catalog, the taxonomy packages and the installed
	 * zip packages are loaded. Three catalog settings are then read in order (package directories,
	 * the zip catalog, the XBRL catalog), and each is appended to entries.
	 */
	public static void readCatalog(Collection<CatalogEntry> entries) {
		RSRemoteCatalogResolver.getEntries(); // loads the catalog entries
		TaxonomyPackageURIResolver.checkIsLoaded(null); // ensures taxonomy packages are loaded
		ZipCascadeURIResolver.installedPackages(); // loads the installed zip packages

		addThem(RSStaticAndUser.getCatalogPath("xbrl-packages"), entries);
		addThem(RSStaticAndUser.getCatalogPath("RSZIPCatalog.xml"), entries);
		addThem(RSStaticAndUser.getCatalogPath("XBRLCatalog.xml"), entries);
	}

	/**
	 * Each setting may hold several paths separated by semicolons; StringTokenizer skips empty
	 * segments, so "a;;b" reads a and then b. Every path is read into the cleared scratch set and
	 * then appended, so the name check in addNoDuplicates only sees entries from the same path.
	 */
	private static void addThem(String paths, Collection<CatalogEntry> entries) {
		StringTokenizer stPaths = new StringTokenizer(paths, ";"); //$NON-NLS-1$
		HashSet<CatalogEntry> e = new HashSet<CatalogEntry>(entries);
		while (stPaths.hasMoreTokens()) {
			String path = stPaths.nextToken();
			File file = new File(path);
			URI uri = file.toURI();
			e.clear();
			readCatalog(e, uri);
			entries.addAll(e);
		}
	}

	/**
	 * Kind of catalog that readCatalog recognised, returned so callers can tell how a location was
	 * read.
	 */
	public enum CatalogFileType {
		ZIP,
		DIRECTORY,
		XBRL_TC
	}

	/**
	 * Reads the catalog at the given location into the entries.
	 * 
	 * @param entries
	 * @param uri A reference to either a catalog file or a directory of taxonomy packages
	 * @return the kind of catalog that was read, or null if none was recognised
	 */
	public static CatalogFileType readCatalog(Collection<CatalogEntry> entries, URI uri) {
		// Builds a File from the URI, so it needs a file-scheme URI. A location that does not
		// exist returns null and adds nothing.
		CatalogFileType result = null;
		File catalog = new File(uri);
		if (catalog.exists()) {
			if (catalog.isFile()) {
				try {
					Processor proc = XMLTools.newProcessor(false);
					XdmNode catalogDocument = XMLTools.newDocumentBuilder(proc, TreeModel.TINY_TREE, null).build(catalog);
					NodeInfo n = catalogDocument.getUnderlyingNode();
					if (n instanceof DocumentImpl) {
						XMLTools.removeLineNumbering((DocumentImpl) n);
					}
					// The root element chooses the parser: the DTS catalog root means an
					// OASIS-style catalog, reported as DIRECTORY, and the zip cascade root means a
					// zip catalog. Any other root returns null.
					XdmSequenceIterator catalogElements = catalogDocument.axisIterator(Axis.CHILD, DTSCatalogURIResolver.rootNode);
					if (catalogElements.hasNext()) {
						// The type is set before parsing. If a SaxonApiException is thrown part
						// way through, it is swallowed, the type is still returned and entries
						// keeps whatever was added before the failure.
						result = CatalogFileType.DIRECTORY;
						readOasisFileFromNode(catalogDocument, entries, proc);
					} else if ((catalogElements = catalogDocument.axisIterator(Axis.CHILD, ZipCascadeURIResolver.rootNode)).hasNext()) {
						result = CatalogFileType.ZIP;
						readZipFileFromNode(catalogDocument, entries, proc);
					}
				} catch (SaxonApiException e) {
				}
			} else if (catalog.isDirectory()) {
				// A directory is treated as a folder of taxonomy packages.
				result = CatalogFileType.XBRL_TC;
				readTaxonomyCatalogDirectory(catalog, entries);
			}
		}
		return result;
	}

	@SuppressWarnings("unchecked")
	private static void readTaxonomyCatalogDirectory(File directory, Collection<CatalogEntry> entries) {
		// The double cast changes the element type of the collection returned by getPackages
		// without building a new collection.
		Collection<TaxonomyPackageURIResolver.TaxonomyPackage> packages = (Collection<TaxonomyPackageURIResolver.TaxonomyPackage>) (Collection<?>) TaxonomyPackageURIResolver.getPackages(directory);
		for (TaxonomyPackageURIResolver.TaxonomyPackage tp:packages) {
			RSRemoteCatalogResolver.StaticCatalogEntry sce = TaxonomyPackageURIResolver.getStaticCatalogEntry(tp);
			// Packages marked hidden in the static catalog are skipped; packages with no static
			// entry are kept.
			if (sce != null && sce.isHidden()) {
				// the taxonomy package entry is hidden on the static catalog
				continue;
			}
			TaxonomyCatalogCatalogEntry tcce = new TaxonomyCatalogCatalogEntry(tp);
			addNoDuplicates(tcce, entries);
		}
	}

	/**
	 * Add the taxonomy package if it is not already in the catalog based on catalog name.
	 * 
	 * @param tcce
	 */
	private static void addNoDuplicates(TaxonomyCatalogCatalogEntry tcce, Collection<CatalogEntry> entries) {
		// Only entries implementing NamedCatalogEntry are compared, by exact name. The first match
		// stops the scan, and nothing is added.
		String name = tcce.getName();
		for (CatalogEntry ce:entries) {
			if (ce instanceof NamedCatalogEntry) {
				String n = ((NamedCatalogEntry) ce).getName();
				if (name.equals(n)) {
					return;
				}
			}
		}
		entries.add(tcce);
	}

	/**
	 * Walks every package element of the zip catalog namespace, anywhere in the document, and adds
	 * one ZipCatalogEntry per usable package. For each field, an attribute on the element wins
	 * over the xbrlCacheInfo.properties file inside the archive. A URI error shows a dialog and
	 * moves on to the next package.
	 */
	private static void readZipFileFromNode(XdmNode catalogDocument, Collection<CatalogEntry> entries, Processor proc)
	throws SaxonApiException {
		XdmItem p;
		XPathCompiler xpc = proc.newXPathCompiler();
		xpc.declareNamespace("c", "http://www.reportingstandard.com/ZIPCatalogs/2011"); //$NON-NLS-1$
		// Selectors are compiled once and pointed at each package node in turn with
		// setContextItem.
		XPathSelector caseSelector = xpc.compile("@case").load(); //$NON-NLS-1$
		XPathSelector pathSelector = xpc.compile("@path").load(); //$NON-NLS-1$
		XPathSelector nameSelector = xpc.compile("@name").load(); //$NON-NLS-1$
		// The file attribute is resolved against the element's base URI, so a relative archive
		// path is taken relative to the catalog file.
		XPathSelector rewriteSelector = xpc.compile("resolve-uri(@file,base-uri(.))").load(); //$NON-NLS-1$
		XPathSelector fromURISelector = xpc.compile("@uriStartString").load(); //$NON-NLS-1$
		XPathSelector rewriteURISelector = xpc.compile("//c:package").load(); //$NON-NLS-1$
		rewriteURISelector.setContextItem(catalogDocument);
		XdmSequenceIterator nodes = rewriteURISelector.evaluate().iterator();
		while(nodes.hasNext()) {
			XdmNode n = (XdmNode) nodes.next();
			String name = null;
			String path = null;

			ZipCatalogEntry.Case searchDiscriminator = ZipCatalogEntry.Case.SENSITIVE;
			try {
				URI fromURI = null;
				rewriteSelector.setContextItem(n);
				URI zipArchiveURI = new URI(rewriteSelector.evaluateSingle().getStringValue());
				// a wizard file in the package path indicates that the zip 
				// archive includes wizard data
				boolean hasWizard = false;
				Properties properties = new Properties();
				try {
					ZipFile zipFile = new ZipFile(new File(zipArchiveURI));
					try {
						pathSelector.setContextItem(n);
						p = pathSelector.evaluateSingle();
						if (p != null) {
							path = p.getStringValue();
						}
						if (path == null) { 
							path = ""; //$NON-NLS-1$
						}
						// The path is a prefix inside the archive, joined by plain concatenation.
						// With path "tax/" the properties file is looked up at
						// "tax/xbrlCacheInfo.properties", so a folder path needs its trailing
						// slash.
						ZipEntry properties_zipEntry = zipFile.getEntry(path + "xbrlCacheInfo.properties"); //$NON-NLS-1$
						if (properties_zipEntry != null) {
							try {
								InputStream propertyStream = zipFile.getInputStream(properties_zipEntry);
								// A read error on the properties is swallowed, which leaves them
								// partly or wholly empty without a message.
								properties.load(propertyStream);
								propertyStream.close();
							} catch (IOException e) {}
						}
						hasWizard = null != zipFile.getEntry(path + "wizard.itmm"); //$NON-NLS-1$
						RSRemoteCatalogResolver.StaticCatalogEntry sce = null;
						{
							// When the properties carry an id, the static catalog entry for that
							// id decides whether the package is hidden or obsolete and skipped.
							// Skipping via continue still runs the finally block, so the archive
							// is closed.
							String id = properties.getProperty("id"); //$NON-NLS-1$
							if (id != null) {
								sce = RSRemoteCatalogResolver.getEntry(id);
								if (sce != null && (sce.isHidden() || sce.isObsolete()) ) {
									continue;
								}
							}
						}
						{
							fromURISelector.setContextItem(n);
							p = fromURISelector.evaluateSingle();
							if (p != null) {
								fromURI = new URI(p.getStringValue());
							} else {
								String fromURIString = properties.getProperty("uriStartString"); //$NON-NLS-1$
								if (fromURIString != null) {
									fromURI = new URI(fromURIString);
								}
							}
						}
						// A package with no start URI from either the attribute or the properties
						// is skipped, again closing the archive.
						if (fromURI == null) {
							continue;
						}
						{
							nameSelector.setContextItem(n);
							p = nameSelector.evaluateSingle();
							if (p != null) {
								name = p.getStringValue();
							} else {
								name = properties.getProperty("name"); //$NON-NLS-1$
							}
							// The name falls back from the attribute to the properties, and then
							// to the fixed text "Unknown name".
							if (name == null) {
								name = "Unknown name"; //$NON-NLS-1$
							}
						}
						{
							// Case mode defaults to SENSITIVE. Only the words sensitive or
							// insensitive, in any letter case, change it; any other value keeps
							// the default.
							caseSelector.setContextItem(n);
							p = caseSelector.evaluateSingle();
							if (p!=null) {
								if ("sensitive".equalsIgnoreCase( p.getStringValue() )) { //$NON-NLS-1$
									searchDiscriminator = ZipCatalogEntry.Case.SENSITIVE;
								}
								if ("insensitive".equalsIgnoreCase( p.getStringValue() )) { //$NON-NLS-1$
									searchDiscriminator = ZipCatalogEntry.Case.INSENSITIVE;
								}
							} else {
								String caseS = properties.getProperty("case"); //$NON-NLS-1$
								if (caseS != null) {
									if ("sensitive".equals(caseS.toLowerCase())) { //$NON-NLS-1$
										searchDiscriminator = ZipCatalogEntry.Case.SENSITIVE;
									}
									if ("insensitive".equals(caseS.toLowerCase())) { //$NON-NLS-1$
										searchDiscriminator = ZipCatalogEntry.Case.INSENSITIVE;
									}
								}
							}
						}
						// The entry keeps the archive URI, the inner path prefix and whether
						// wizard.itmm was found under that prefix.
						entries.add(new ZipCatalogEntry(name, fromURI, zipArchiveURI, hasWizard, path, searchDiscriminator));
					} finally {
						zipFile.close();
					}
				} catch (FileNotFoundException e) {
				} catch (IOException e) {
					// A missing archive raises FileNotFoundException, which the catch above
					// swallows without a message; only other I/O errors reach this dialog.
					ExceptionDialog.showMessage(e);
				}
			} catch (URISyntaxException e) {
				ExceptionDialog.showMessage(e);
			}
		}
	}

	/**
	 * Reads an OASIS XML catalog in two passes. Every rewriteURI element becomes a
	 * DTSPathCatalogEntry, then every uri element becomes a URIMapCatalogEntry, each appended in
	 * document order. A URI that fails to parse shows a dialog, and that element is skipped.
	 */
	private static void readOasisFileFromNode(XdmNode catalogDocument, Collection<CatalogEntry> entries, Processor proc)
			throws SaxonApiException {
		XPathSelector rewriteSelector;
		XPathCompiler xpc = proc.newXPathCompiler();
		xpc.declareNamespace("c", "urn:oasis:names:tc:entity:xmlns:xml:catalog"); //$NON-NLS-1$
		// rewritePrefix is resolved against the element's base URI, so a relative prefix is
		// relative to the catalog file.
		rewriteSelector = xpc.compile("resolve-uri(@rewritePrefix,base-uri(.))").load(); //$NON-NLS-1$
		XPathSelector rewriteURISelector = xpc.compile("//c:rewriteURI").load(); //$NON-NLS-1$
		rewriteURISelector.setContextItem(catalogDocument);
		XdmSequenceIterator nodes = rewriteURISelector.evaluate().iterator();
		while (nodes.hasNext()) {
			XdmNode n = (XdmNode) nodes.next();
			URI fromURI;
			String name = "Unknown name"; //$NON-NLS-1$
			try {
				fromURI = new URI(n.getAttributeValue(new QName("uriStartString"))); //$NON-NLS-1$
				rewriteSelector.setContextItem(n);
				URI toURI = new URI(rewriteSelector.evaluateSingle().getStringValue());
				{
					// URI.resolve drops the last segment of a prefix that has no trailing slash:
					// file:/a/b/ gives file:/a/b/xbrlCacheInfo.properties, but file:/a/b gives
					// file:/a/xbrlCacheInfo.properties.
					URI cacheInfoURI = toURI.resolve("xbrlCacheInfo.properties"); //$NON-NLS-1$
					Properties properties = new Properties();
					try {
						FileInputStream infoStream = new FileInputStream(new File(cacheInfoURI));
						properties.load(infoStream);
						infoStream.close();
						// A missing properties file keeps "Unknown name"; a file without a name
						// property sets the name to null.
						name = properties.getProperty("name"); //$NON-NLS-1$
					} catch (FileNotFoundException e) {
					} catch (IOException e) {
						ExceptionDialog.showMessage(e);
					}
				}
				// The wizard flag depends on a wizard.itmm file next to the properties file,
				// resolved the same way.
				boolean hasWizard = new File(toURI.resolve("wizard.itmm")).exists(); //$NON-NLS-1$
				entries.add(new DTSPathCatalogEntry(name, fromURI, toURI, hasWizard));
			} catch (URISyntaxException e) {
				ExceptionDialog.showMessage(e);
			}
		}
		XPathSelector uriSelector = xpc.compile("//c:uri").load(); //$NON-NLS-1$
		uriSelector.setContextItem(catalogDocument);
		nodes = uriSelector.evaluate().iterator();
		while (nodes.hasNext()) {
			XdmNode n = (XdmNode) nodes.next();
			URI fromURI;
			try {
				fromURI = new URI(n.getAttributeValue(new QName("name"))); //$NON-NLS-1$
				// Unlike rewritePrefix, the uri attribute is used as written and is not resolved
				// against the base URI.
				URI toURI = new URI(n.getAttributeValue(new QName("uri"))); //$NON-NLS-1$
				entries.add(new URIMapCatalogEntry(fromURI, toURI));
			} catch (URISyntaxException e) {
				ExceptionDialog.showMessage(e);
			}
		}
	}


	/**
	 * This method initializes jButtonAddDB	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJButtonAddDB() {
		// The button starts disabled. If no explorer exists yet, getDbExp creates one whose
		// callback sets the state and attaches the handler. If an explorer was supplied
		// beforehand, the state is read from getDbStatus at once.
		if (jButtonAddDB == null) {
			jButtonAddDB = new JButton();
			jButtonAddDB.setText(Messages.getString("ComposeDTS.jButtonAddDB.text")); //$NON-NLS-1$
			jButtonAddDB.setEnabled(false);
			jButtonAddDB.setToolTipText(Messages.getString("ComposeDTS.jButtonAddDB.toolTipText")); //$NON-NLS-1$
			if (dbExp == null) {
				getDbExp();
			} else {
				jButtonAddDB.setEnabled(getDbStatus());
			}
		}
		return jButtonAddDB;
	}

	/**
	 * The callback given to the explorer reads the status, then passes the button work to
	 * invokeLater so the Swing changes happen on the event dispatch thread. When the database is
	 * usable, it attaches the handler that opens the database dialog.
	 */
	private DatabaseDocumentExplorer getDbExp() {
		if (dbExp == null) {
			dbExp = new DatabaseDocumentExplorer(new Runnable() {
				public void run() {
					final boolean enabled = getDbStatus();
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							getJButtonAddDB().setEnabled(enabled);
							if (enabled) {
								getJButtonAddDB().addActionListener(new ActionListener() {
									public void actionPerformed(ActionEvent e) {
										DatabaseDocumentExplorerDlg dlg = getDatabaseDocumentExplorerDialog(); 
										dlg.setVisible(true);
										// Status 0 is the accepted result; the chosen URI is
										// appended without a duplicate check.
										if (dlg.getStatus() == 0) {
											URI selectedUri = dlg.getSelectedURI();
											DefaultListModel<URI> data = (DefaultListModel<URI>) getJList().getModel();
											data.addElement(selectedUri);
										}
									}
								});
							}
						}
					});
				}
			});
		}
		return dbExp;
	}
	
	/**
	 * When the database button is shown, construction has already created an explorer through
	 * getDbExp. Calling this afterwards changes the explorer used by getDTSProperties and by a
	 * database dialog not yet built, but it does not change the button state.
	 */
	public void setDbExp(DatabaseDocumentExplorer dbExp) {
		this.dbExp = dbExp;
	}

	private DatabaseDocumentExplorerDlg getDatabaseDocumentExplorerDialog() {
		if (dbDlg == null) {
			// Built once with the explorer current at that moment, then reused as is.
			dbDlg = new DatabaseDocumentExplorerDlg(this, getDbExp());
		}
		return dbDlg;
	}

	private boolean getDbStatus() {
		// Requires dbExp to be non-null. True only when the configuration came from file and the
		// database is available.
		return dbExp.getStatus().equals(DatabaseManagerBase.DatabaseConfigurationInformationStatus.PROPERTIES_READ_FROM_FILE) && dbExp.getDbUtil().isDatabaseAvailable();
	}

	/**
	 * This method initializes jPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanelTop() {
		// Holds only the explanatory label, stretched across the width and anchored to the left.
		if (jPanelTop == null) {
			GridBagConstraints gbc_btnWiki = new GridBagConstraints();
			gbc_btnWiki.anchor = GridBagConstraints.WEST;
			gbc_btnWiki.gridwidth = 2;
			gbc_btnWiki.gridx = GridBagConstraints.RELATIVE;
			gbc_btnWiki.gridy = GridBagConstraints.RELATIVE;
			gbc_btnWiki.fill = GridBagConstraints.HORIZONTAL;
			gbc_btnWiki.weightx = 1.0;
			
			gbc_btnWiki.insets = new Insets(3, 5, 0, 0);
			jPanelTop = new JPanel();
			jPanelTop.setLayout(new GridBagLayout());
			jPanelTop.add(jLabel, gbc_btnWiki);
		}
		return jPanelTop;
	}

	private JWikiButton getBtnWiki() {
		if (btnWiki == null) {
			btnWiki = new JWikiButton(WIKI_COMPOSE_DTS_DIALOG_PAGE);
		}
		return btnWiki;
	}

	/**
	 * A basic list cell renderer for constructing an editable list of
	 * {@link URI}s either locally or referencing the network.
	 */
	public static class AddressListCellRenderrer extends DefaultListCellRenderer {
		/**
		 * Draws each URI as DefaultListCellRenderer would, but with the text converted by URITools
		 * and an icon chosen by scheme. One component is reused for every cell, so each call
		 * resets colours, text, font and border.
		 */
		private static final long serialVersionUID = -175134586535040265L;
		private static final Border SAFE_NO_FOCUS_BORDER = new EmptyBorder(1, 1, 1, 1);
		private static final Border DEFAULT_NO_FOCUS_BORDER = new EmptyBorder(1, 1, 1, 1);
        protected static Border noFocusBorder = DEFAULT_NO_FOCUS_BORDER; 

        private static ImageIcon localFileIcon = null;
        private static ImageIcon remoteFileIcon = null;
        
        static {
        	// The icons are loaded once per class from SVG resources on the context class loader.
        	// An IOException leaves an icon null, so those cells show no icon.
        	URL iconURL = Thread.currentThread().getContextClassLoader().getResource("externalFile.svg");
            try {
				remoteFileIcon = new ImageIcon(new SvgImage(iconURL, 16, 16).getImage());
			} catch (IOException e) {
				
			}
            iconURL = Thread.currentThread().getContextClassLoader().getResource("localFile.svg");
            try {
				localFileIcon = new ImageIcon(new SvgImage(iconURL, 12, 16).getImage());
			} catch (IOException e) {
				
			}
        }

		/**
		 * Fills this shared component for one cell and returns it. Drop and selection state choose
		 * the colours, the URI text and scheme choose text and icon, and focus chooses the border.
		 */
		@Override
		public Component getListCellRendererComponent(JList<?> list, Object value,  int index, boolean isSelected, boolean cellHasFocus) {
			setComponentOrientation(list.getComponentOrientation());
			Color bg = null;
			Color fg = null;
			JList.DropLocation dropLocation = list.getDropLocation();
			// While a drag hovers over an existing row, rather than between rows, that row is
			// painted in the drop colours as if it were selected.
			if (dropLocation != null && !dropLocation.isInsert() && dropLocation.getIndex() == index) {
				bg = UIManager.getColor("List.dropCellBackground");
				fg = UIManager.getColor("List.dropCellForeground");
				isSelected = true;
			}

			if (isSelected) {
				// The drop colours win when the look and feel defines them; otherwise the list's
				// selection colours are used.
				setBackground(bg == null ? list.getSelectionBackground() : bg);
				setForeground(fg == null ? list.getSelectionForeground() : fg);
			} else {
				setBackground(list.getBackground());
				setForeground(list.getForeground());
			}

			setText(value == null ? "" : URITools.URItoFileString(value.toString()));

			if (value == null) {
				setIcon(null);
			} else {
				// The prefix test is case-insensitive, so a FILE:/ address also gets the local
				// icon.
				if (value.toString().toLowerCase().startsWith("http://")) {
					setIcon(remoteFileIcon);
				} else if (value.toString().toLowerCase().startsWith("file:/")) {
					setIcon(localFileIcon);
				}
			}
			setEnabled(list.isEnabled());
			setFont(list.getFont());
			Border border = null;
			// A focused cell uses the selected-focus border when it is selected, falling back to
			// the plain focus border if the look and feel has none.
			if (cellHasFocus) {
				if (isSelected) {
					border = UIManager.getBorder("List.focusSelectedCellHighlightBorder");
				}
				if (border == null) {
					border = UIManager.getBorder("List.focusCellHighlightBorder");
				}
			} else {
				border = getNoFocusBorder();
			}
			setBorder(border);
			return this;
		}

		/**
		 * With a security manager installed, the look-and-feel border is used when present,
		 * otherwise a one-pixel empty border. Without a security manager, the look-and-feel border
		 * wins only while noFocusBorder still holds its default; a value assigned to that
		 * protected static field otherwise takes precedence.
		 */
		private Border getNoFocusBorder() {
            Border border = UIManager.getBorder("List.cellNoFocusBorder");
            if (System.getSecurityManager() != null) {
                if (border != null) return border;
                return SAFE_NO_FOCUS_BORDER;
            } else if (border != null) {
                if (noFocusBorder == null || noFocusBorder == DEFAULT_NO_FOCUS_BORDER) {
                    return border;
                }
            }
            return noFocusBorder;
		}
	}
	
	private Component getHorizontalGlue() {
		if (horizontalGlue == null) {
			// Spacer that takes the spare width in the bottom row, to the left of OK and Cancel.
			horizontalGlue = Box.createHorizontalGlue();
		}
		return horizontalGlue;
	}
	private Component getVerticalGlue() {
		if (verticalGlue == null) {
			// Spacer that takes the spare height at the top of the button column.
			verticalGlue = Box.createVerticalGlue();
		}
		return verticalGlue;
	}
}

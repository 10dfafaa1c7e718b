/*
 * Edits the catalog files that map official taxonomy URIs to local copies, inside a Swing panel. A
 * combo box lists catalog files gathered from two semicolon-separated path lists, and each file is
 * tagged as a directory (OASIS) or ZIP catalog. Selecting a file reads its entries into the shared
 * vector vEntries, and both the tree of named entries and the table of plain URI mappings are
 * rebuilt from it. The detail fields beside the tree write edits back into the selected entry, and
 * updateEntry pushes all of them at once when the tree selection or the tab changes. New entries
 * come from a blank template, from a zip unpacked by a SwingWorker, or from a DTS loaded in a
 * thread whose documents are copied to disk; save() rebuilds the catalog XML from vEntries and
 * clears the unsaved-changes flag that adds and deletes set.
 */
package com.elbeno.xbrl.uitools.catalog;

import com.elbeno.xbrl.gui.basic.ExceptionDialog;
import com.elbeno.xbrl.gui.interfaces.HasErrorsHandler;
import com.elbeno.xbrl.gui.interfaces.HasFrame;
import com.elbeno.xbrl.gui.interfaces.HasReceiveXBRLLoadingEvents;
import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.XBRL;
import com.elbeno.xbrl.om.XBRLDocument;
import com.elbeno.xbrl.om.XMLDocumentImpl;
import com.elbeno.xbrl.om.XMLFragment;
import com.elbeno.xbrl.om.errors.XBRLValidationException;
import com.elbeno.xbrl.om.exLinks.XBRLLinkbase;
import com.elbeno.xbrl.om.taxonomy.XBRLTaxonomy;
import com.elbeno.xbrl.uitools.ComposeDTS;
import com.elbeno.xbrl.uitools.ComposeDTS.CatalogFileType;
import com.elbeno.xbrl.uitools.DTSLoadingBar;
import com.elbeno.xbrl.util.LoadDTSInThread;
import com.elbeno.xbrl.util.RSStaticAndUser;
import com.elbeno.xbrl.util.URITools;
import com.elbeno.xbrl.util.XBRLFileViewClass;
import com.elbeno.xbrl.util.XMLTools;
import com.rs.lic.LicenseErrorDialog;
import com.rs.lic.LicenseVerificationException;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipInputStream;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.ProgressMonitor;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.DefaultTableModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import net.sf.saxon.om.NamespaceBinding;

import org.apache.logging.log4j.Level;

public class CatalogManagerPanel extends JPanel implements PropertyChangeListener {

	/**
	 * Shared comparator that CatalogCacheModel.update uses to order the tree nodes by entry name
	 * before rebuilding the tree.
	 */
	public static CatalogEntrySorter CATALOGENTRYSINGLETON = new CatalogEntrySorter(); 

	private static final long serialVersionUID = 8456743525474L;

	/**
	 * Entries of the catalog file under edition. The combo listener clears and refills this vector
	 * on each selection, the tree and table models rebuild only from it, and save() walks it in
	 * its stored order to write the XML, so the sorting done for the tree does not change the
	 * order in the file.
	 */
	private Vector<CatalogEntry> vEntries = new Vector<CatalogEntry>();
	private JPanel pnlTop = null;
	private JLabel lblRoot = null;
	private JComboBox<File> txtRootFolder = null;
	private JButton btnSave = null;
	private JTabbedPane jTabbedPane = null;
	/**
	 * Holds the tab that was selected when the tabbed pane was built, which is the taxonomies tab
	 * because it is added first. It is assigned nowhere else, so the change listener's test passes
	 * on every tab switch.
	 */
	private Component prevSelected = null;
	private JTextField txtOfficialPart = null;
	private JTextField txtTaxonomyName = null;
	private JTextField txtTaxonomyLocation = null;
	private JTree jTreeCache = null;
	private JButton btnDelete = null;
	private JButton btnSearch = null;
	private JButton btnNew = null;
	private JButton btnNewEntry = null;
	private JButton btnNewEntryFromOfficial = null;
	private JPanel jTaxonomiesPanel = null;
	private JSplitPane jSplitPane = null;
	private JPanel jPanel1 = null;
	private JTable jTable = null;
	private JScrollPane jScrollPane = null;

	/**
	 * Progress monitor and worker of the zip import are set together just before the worker
	 * starts; propertyChange reads both fields, so they must be assigned before execute() is
	 * called.
	 */
	private ProgressMonitor pm = null;
	ClsUncompressInThread clsUncompress = null;
	private JPanel jPanel = null;
	private JLabel jLabel1 = null;
	private JLabel jLabel2 = null;
	private JLabel jLabel = null;
	private JPanel jUriMappingsPanel = null;
	private JScrollPane jScrollPane1 = null;
	private JPanel jPanel2 = null;
	private JButton jButton = null;
	private JButton btnSelectAll = null;

	private HasFrame frameProvider;
	private HasErrorsHandler errorsHandler;
	private HasFlagSaveCatalogBeforeExit saveCatalogFlagHandler;

	private JLabel jLabel3 = null;

	private JTextField txtExtraPath = null;

	/**
	 * Kind of the catalog under edition, or null when it could not be learned. It decides which
	 * buttons are enabled, which entry class New Entry creates, and which XML layout save()
	 * writes.
	 */
	private ComposeDTS.CatalogFileType catalogFileType = null;

	/**
	 * URI of the selected catalog file. Local paths typed by the user are resolved against it, and
	 * stored paths are relativized against it for display and for saving, so entries move with the
	 * catalog's folder.
	 */
	private URI underEditionCatalogFile = null;

	/**
	 * Type under which each listed catalog file was found, keyed by the file's URI; filled by
	 * addUris and read when a file is selected to compare against the type found in the file.
	 */
	private Hashtable<URI, ComposeDTS.CatalogFileType> hsFileToType = new Hashtable<URI, ComposeDTS.CatalogFileType>(); 
	
	/**
	 * Delegates to the no-argument constructor first, so every component already exists when the
	 * handlers are stored. Adding the first file to the empty combo box selects it and loads its
	 * entries during that construction, before these handlers are set; the load itself does not
	 * touch them.
	 */
	public CatalogManagerPanel(HasFrame frameProvider, HasErrorsHandler errorsHandler, HasFlagSaveCatalogBeforeExit saveCatalogFlagHandler) {
		this();
		this.frameProvider = frameProvider;
		this.errorsHandler = errorsHandler;
		this.saveCatalogFlagHandler = saveCatalogFlagHandler;
	}
	
	/**
	 * Parent frame for every dialog the panel opens, taken from the frame provider on each call.
	 */
	protected JFrame getJFrame() {
		return this.frameProvider.getFrameForDialogs();
	}

	protected HasErrorsHandler getErrorsHandler() {
		return this.errorsHandler;
	}
	
	protected HasFlagSaveCatalogBeforeExit getFlagSaveCatalogBeforeExitHandler() {
		return this.saveCatalogFlagHandler;
	}
	
	/**
	 * This is the default constructor
	 */
	public CatalogManagerPanel() {
		super();
		initialize();
	}

	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize() {
		// Lays out two rows: the catalog selector row stretches horizontally, and the tabbed pane
		// below takes both weights of 1.0, so it absorbs all extra space when the panel is
		// resized.
		this.setSize(642, 309);
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.gridy = 0;
		gbc.insets = new Insets(5, 5, 5, 5);
		gbc.gridx = 0;
		GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
		gridBagConstraints11.fill = GridBagConstraints.BOTH;
		gridBagConstraints11.weighty = 1.0;
		gridBagConstraints11.weightx = 1.0;
		GridBagConstraints gridBagConstraints21 = new GridBagConstraints();
		gridBagConstraints21.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints21.gridwidth = 3;
		gridBagConstraints21.gridx = 0;
		gridBagConstraints21.gridy = 2;
		gridBagConstraints21.insets = new Insets(5, 5, 5, 5);
		GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.fill = GridBagConstraints.BOTH;
		gridBagConstraints1.weighty = 1.0;
		gridBagConstraints1.gridy = 1;
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.insets = new Insets(0, 5, 0, 5);
		gridBagConstraints1.weightx = 1.0;
		this.setLayout(new GridBagLayout());
		this.add(getPnlTop(), gbc);
		this.add(getJTabPane(), gridBagConstraints1);
	}

	/**
	 * This method initializes pnlTop	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getPnlTop() {
		// Like the other getX methods here, builds the component only on first call and then
		// returns the same instance, which is why listeners can call these getters freely without
		// creating duplicates.
		if (pnlTop == null) {
			GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
			gridBagConstraints3.insets = new Insets(0, 2, 0, 2);
			gridBagConstraints3.gridy = 0;
			gridBagConstraints3.gridx = 3;
			GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			gridBagConstraints2.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints2.gridwidth = 2;
			gridBagConstraints2.gridx = -1;
			gridBagConstraints2.gridy = -1;
			gridBagConstraints2.weightx = 1.0;
			gridBagConstraints2.insets = new Insets(0, 3, 0, 3);
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.anchor = GridBagConstraints.WEST;
			gridBagConstraints.gridx = -1;
			gridBagConstraints.gridy = -1;
			gridBagConstraints.insets = new Insets(0, 3, 0, 0);
			lblRoot = new JLabel();
			lblRoot.setText(Messages.getString("CatalogManagerPanel.lblRoot.text")); //$NON-NLS-1$
			lblRoot.setVerticalAlignment(SwingConstants.CENTER);
			pnlTop = new JPanel();
			pnlTop.setLayout(new GridBagLayout());
			pnlTop.add(lblRoot, gridBagConstraints);
			// The combo box gets weightx 1.0 and spans two cells, so it takes the row's spare
			// width while the label and the save button keep their preferred sizes.
			pnlTop.add(getTxtRootFolder(), gridBagConstraints2);
			pnlTop.add(getBtnSave(), gridBagConstraints3);
		}
		return pnlTop;
	}

	/**
	 * This method initializes txtRootFolder	
	 * 	
	 * @return javax.swing.JComboBox	
	 */
	private JComboBox<File> getTxtRootFolder() {
		if (txtRootFolder == null) {
			txtRootFolder = new JComboBox<File>();
			txtRootFolder.setToolTipText(Messages.getString("CatalogManagerPanel.txtRootFolder.toolTipText")); //$NON-NLS-1$
			txtRootFolder.addItemListener(new ItemListener() {

				@Override
				public void itemStateChanged(ItemEvent arg0) {
					// On a new selection, the vector is emptied and refilled from the file by
					// ComposeDTS.readCatalog, which also returns the catalog type it found in the
					// file, or null.
					if(arg0.getStateChange() == ItemEvent.SELECTED) {
						vEntries.clear();
						underEditionCatalogFile = getSelectedCatalogFile();
						catalogFileType = hsFileToType.get(underEditionCatalogFile);
						ComposeDTS.CatalogFileType readType = ComposeDTS.readCatalog(vEntries, underEditionCatalogFile);
						// Reconciles the type the file was listed under with the type read from
						// it. For example, a file listed from the ZIP list but read as DIRECTORY
						// shows a warning and the read type wins; a null read type keeps the
						// listed type; a file with no listed type takes the read type.
						if(catalogFileType == null) {
							// This is the way we learn about the supported file types
							catalogFileType = readType;
						} else {
							if(readType == null ||  catalogFileType == readType) {
								// expected
							} else {
								if(catalogFileType != null) {
									JOptionPane.showMessageDialog(getRootPane(), "The file type for:\n" + underEditionCatalogFile
											+ "is a" + (readType.equals(ComposeDTS.CatalogFileType.DIRECTORY) ? "n OASIS" : " ZIP") + " catalog file.\nBut the expected type was a" + (catalogFileType.equals(ComposeDTS.CatalogFileType.DIRECTORY) ? "n OASIS" : " ZIP") + " catalog file.\n\nThis might be OK. but make sure about what you are doing.", "File type mistmatch", JOptionPane.WARNING_MESSAGE);
								}
								catalogFileType = readType;
							}
						}
						((CatalogCacheModel)getJTreeCache().getModel()).update();
						((URIMapTableModel)getJTable().getModel()).update();
						
						// Button states follow the catalog type. A directory catalog enables all
						// five actions; a ZIP catalog allows only save and a blank new entry,
						// because extraction and official loading create directory entries; an
						// unknown type disables them all.
						if(catalogFileType == CatalogFileType.DIRECTORY) {
							getBtnSave().setEnabled(true);
							getBtnNewEntry().setEnabled(true);
							getBtnNewEntryFromOfficial().setEnabled(true);
							getBtnNewFromZip().setEnabled(true);
							getBtnSearch().setEnabled(true);
						}

						if(catalogFileType == CatalogFileType.ZIP) {
							getBtnSave().setEnabled(true);
							getBtnNewEntry().setEnabled(true);
							getBtnNewEntryFromOfficial().setEnabled(false);
							getBtnNewFromZip().setEnabled(false);
							getBtnSearch().setEnabled(false);
						}
						
						if(catalogFileType == null) {
							getBtnSave().setEnabled(false);
							getBtnNewEntry().setEnabled(false);
							getBtnNewEntryFromOfficial().setEnabled(false);
							getBtnNewFromZip().setEnabled(false);
							getBtnSearch().setEnabled(false);
						}
					}
					// Swing fires DESELECTED for the old item before SELECTED for the new one, so
					// the handler sees the previous file's entries still in vEntries and can deal
					// with unsaved changes before they are cleared.
					if(arg0.getStateChange() == ItemEvent.DESELECTED) {
						saveCatalogFlagHandler.handleModifications();
					}
				}
			});
			// One set is shared across both path lists, so a file named in both lists appears
			// once, under the type of the first list, DIRECTORY.
			HashSet<File> uriSet = new HashSet<File>();
			// 1. OASIS Catalogs
			String fileURIs = RSStaticAndUser.getCatalogPath("XBRLCatalog.xml");
			addUris(fileURIs, uriSet, txtRootFolder, ComposeDTS.CatalogFileType.DIRECTORY);
			// 2. ZIP Catalogs
			fileURIs = RSStaticAndUser.getCatalogPath("RSZIPCatalog.xml");
			addUris(fileURIs, uriSet, txtRootFolder, ComposeDTS.CatalogFileType.ZIP);
			
		}
		return txtRootFolder;
	}

	/**
	 * Splits the list on ';' (StringTokenizer skips empty tokens) and adds each not-yet-seen file
	 * to the combo box with its type. For example, "a.xml;b.xml;a.xml" adds two items and records
	 * both under the given type.
	 */
	private void addUris(String fileURIs, HashSet<File> uriSet, JComboBox<File> target, CatalogFileType type) {
		StringTokenizer st = new StringTokenizer(fileURIs, ";");
		while(st.hasMoreTokens()) {
			String uriPart = st.nextToken();
			File aFile = new File(uriPart);
			if(!uriSet.contains(aFile)) {
				txtRootFolder.addItem(aFile);
				hsFileToType.put(aFile.toURI(), type);
				uriSet.add(aFile);
			}
		}
	}

	/**
	 * This method initializes jTable	
	 * 	
	 * @return javax.swing.JTable	
	 */
	private JTable getJTable() {
		// The table shows the URI mapping entries only; its model is read-only and is rebuilt from
		// vEntries by URIMapTableModel.update.
		if (jTable == null) {
			jTable = new JTable();
			jTable.setModel(new URIMapTableModel());
		}
		return jTable;
	}

	/**
	 * This method initializes jTabPane	
	 * 	
	 * @return javax.swing.JTabbedPane	
	 */
	private Component getJTabPane() {
		// Builds the two tabs and a listener that flushes the detail fields into the selected
		// entry when the user switches tabs, so edits made there are not lost when leaving the
		// taxonomies tab.
		if (jTabbedPane == null) {
			jTabbedPane = new JTabbedPane();
			jTabbedPane.addTab(Messages.getString("CatalogManagerPanel.TabTaxonomies.text"), null, getTaxonomiesPanel(), Messages.getString("CatalogManagerPanel.TabTaxonomies.toolTipText")); //$NON-NLS-1$ //$NON-NLS-2$
			jTabbedPane.addTab(Messages.getString("CatalogManagerPanel.TabURIMappings.text"), null, getTableURIMappings(), Messages.getString("CatalogManagerPanel.TabURIMappings.toolTipText")); //$NON-NLS-1$ //$NON-NLS-2$
			jTabbedPane.addChangeListener(new ChangeListener() {

				@Override
				public void stateChanged(ChangeEvent arg0) {
					// The flush applies only to named entries, the only kind the tree holds.
					if(prevSelected.equals(getTaxonomiesPanel())) {
						TreePath tp = getJTreeCache().getSelectionPath();
						if(tp != null) {
							DefaultMutableTreeNode node = (DefaultMutableTreeNode)tp.getLastPathComponent();
							if(node != null) {
								if(node.getUserObject() instanceof NamedCatalogEntry) {
									updateEntry((NamedCatalogEntry)node.getUserObject(), node);
								}
							}
						}
					}
				}
			});
			prevSelected = jTabbedPane.getSelectedComponent();
		}
		return jTabbedPane;
	}

	/**
	 * Copies the three detail fields into the entry and refreshes its node. A bad official URI
	 * shows an error and leaves the entry's previous official path. The location text is first
	 * parsed as a URI; if that fails, for example on a space in a folder name, it falls back to
	 * File.toURI, which gives an absolute file URI.
	 */
	private void updateEntry(NamedCatalogEntry me, TreeNode n) {
		me.setName(getTxtTaxonomyName().getText());
		try {
			me.setOfficialPath(new URI(getTxtOfficialPart().getText()));
		} catch (URISyntaxException e) {
			ExceptionDialog.showMessage(e);
		}
		URI locPath = null;
		String inputUri = getTxtTaxonomyLocation().getText();
		try {
			locPath = new URI(inputUri);
		} catch (URISyntaxException e) {
			// This may happen when the folder contains special characters
			locPath = new File(inputUri).toURI();
		}
		// Relative text is resolved against the catalog file's folder, while absolute URIs pass
		// through unchanged; with catalog file:/c/cat/XBRLCatalog.xml, the text "tax/us/" becomes
		// file:/c/cat/tax/us/.
		locPath = underEditionCatalogFile.resolve(locPath);
		me.setLocalPath(locPath);
		((CatalogCacheModel)getJTreeCache().getModel()).reload(n);
	}

	/**
	 * Expects a File to be selected in the combo box; the result is the file's absolute URI.
	 */
	private URI getSelectedCatalogFile() {
		return ((File)getTxtRootFolder().getSelectedItem()).toURI();
	}
	
	/**
	 * This method initializes txtOfficialPart	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	@SuppressWarnings("synthetic-access")
	private JTextField getTxtOfficialPart() {
		// On focus loss, parses the text and stores it as the selected entry's official path; if
		// it does not parse, an error is shown and the field is reset to the path the entry still
		// holds, so the field and the entry stay equal.
		if (txtOfficialPart == null) {
			txtOfficialPart = new JTextField();
			txtOfficialPart.addFocusListener(new FocusAdapter() {
				
				public void focusLost(FocusEvent e) {
					TreePath tp = getJTreeCache().getSelectionPath();
					if(tp != null) {
						DefaultMutableTreeNode node = (DefaultMutableTreeNode)tp.getLastPathComponent();
						if(node != null) {
							URI oldURI = ((BaseCatalogEntry)node.getUserObject()).getOfficialPath();
							URI newURI = null;
							if(node.getUserObject() instanceof CatalogEntry) {
								try {
									newURI = new URI(getTxtOfficialPart().getText());
									((CatalogEntry)node.getUserObject()).setOfficialPath(newURI);
								} catch (URISyntaxException e1) {
									ExceptionDialog.showMessage(e1);
									getTxtOfficialPart().setText(oldURI.toString());
								}
							}
						}
					}
				}
				
			});
			txtOfficialPart.setToolTipText(Messages.getString("CatalogManagerPanel.txtOfficialPart.toolTipText")); //$NON-NLS-1$
		}
		return txtOfficialPart;
	}

	/**
	 * This method initializes txtTaxonomyName	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getTxtTaxonomyName() {
		// On focus loss, stores the name in the selected named entry and calls nodeChanged, so the
		// tree label, which the renderer takes from the name, updates at once.
		if (txtTaxonomyName == null) {
			txtTaxonomyName = new JTextField();
			txtTaxonomyName.addFocusListener(new FocusAdapter() {
				
				public void focusLost(FocusEvent e) {
					TreePath tp = getJTreeCache().getSelectionPath();
					if(tp != null) {
						DefaultMutableTreeNode node = (DefaultMutableTreeNode)tp.getLastPathComponent();
						if(node != null) {
							if(node.getUserObject() instanceof NamedCatalogEntry) {
								((NamedCatalogEntry)node.getUserObject()).setName(getTxtTaxonomyName().getText());
								((CatalogCacheModel)getJTreeCache().getModel()).nodeChanged(node);
							}
						}
					}
				}
				
			});
			txtTaxonomyName.setToolTipText(Messages.getString("CatalogManagerPanel.txtTaxonomyName.toolTipText")); //$NON-NLS-1$
		}
		return txtTaxonomyName;
	}

	/**
	 * This method initializes txtTaxonomyLocation	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	@SuppressWarnings("synthetic-access")
	private JTextField getTxtTaxonomyLocation() {
		// KeepUpdate applies the same parse, fallback and resolve steps as updateEntry. It runs on
		// each document change and on focus loss, so the entry's local path follows every
		// keystroke. setText calls in showNode and in the search button also fire these events and
		// write the shown path into the selected entry.
		if (txtTaxonomyLocation == null) {
			txtTaxonomyLocation = new JTextField();
			final class KeepUpdate {
				void update() {
					TreePath tp = getJTreeCache().getSelectionPath();
					if(tp != null) {
						DefaultMutableTreeNode node = (DefaultMutableTreeNode)tp.getLastPathComponent();
						if(node != null) {
							if(node.getUserObject() instanceof CatalogEntry) {
								URI locPath;
								String inputUri = getTxtTaxonomyLocation().getText();
								try {
									locPath = new URI(inputUri);
								} catch (URISyntaxException e) {
									// This may happen when the folder contains special characters
									locPath = new File(inputUri).toURI();
								} 
								locPath = underEditionCatalogFile.resolve(locPath);
								((CatalogEntry)node.getUserObject()).setLocalPath(locPath);
							}
						}
					}
				}
			}
			final KeepUpdate ku = new KeepUpdate();
			txtTaxonomyLocation.getDocument().addDocumentListener(new DocumentListener() {
				
				@Override
				public void insertUpdate(DocumentEvent arg0) {
					ku.update();
				}
				
				@Override
				public void removeUpdate(DocumentEvent arg0) {
					ku.update();
				}
				
				@Override
				public void changedUpdate(DocumentEvent arg0) {
					ku.update();
				}
				
			});
			txtTaxonomyLocation.addFocusListener(new FocusAdapter() {
				
				public void focusLost(FocusEvent e) {
					ku.update();
				}
				
			});
			txtTaxonomyLocation.setToolTipText(Messages.getString("CatalogManagerPanel.txtTaxonomyLocation.toolTipText")); //$NON-NLS-1$
		}
		return txtTaxonomyLocation;
	}

	/**
	 * This method initializes jTree	
	 * 	
	 * @return javax.swing.JTree	
	 */
	private JTree getJTreeCache() {
		// The tree hides its root, whose children are the entries, and allows one selection at a
		// time, so the detail fields always describe at most one entry.
		if (jTreeCache == null) {
			jTreeCache = new JTree();
			jTreeCache.setRootVisible(false);
			jTreeCache.setCellRenderer(new CatalogCellRenderer());
			jTreeCache.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
			jTreeCache.addTreeSelectionListener(new TreeSelectionListener() {

				@Override
				public void valueChanged(TreeSelectionEvent evt) {
					if(evt != null) {
						// The entry being left is updated before the fields are overwritten with
						// the new selection; reversing this order would copy the new entry's
						// values into the old one.
						TreePath oldPath = evt.getOldLeadSelectionPath();
						if(oldPath != null) {
							DefaultMutableTreeNode dmtn = (DefaultMutableTreeNode) oldPath.getLastPathComponent();
							if(dmtn != null) {
								if(dmtn.getUserObject() instanceof NamedCatalogEntry) {
									updateEntry((NamedCatalogEntry)dmtn.getUserObject(), dmtn);
								}
							}
						}
						TreePath tp = evt.getNewLeadSelectionPath();
						if(tp != null) {
							DefaultMutableTreeNode node = (DefaultMutableTreeNode)tp.getLastPathComponent();
							if(node != null) {
								showNode(node.getUserObject());
							}
							// Delete is enabled only while a catalog type is known and a node is
							// selected; clearing the selection blanks the fields and disables it.
							getBtnDelete().setEnabled(catalogFileType == CatalogFileType.DIRECTORY || catalogFileType == CatalogFileType.ZIP);
						} else {
							showNode(null);
							getBtnDelete().setEnabled(false);
						}
					}
				}
				
			});
			// The model is installed after the listener and filled from vEntries right away.
			jTreeCache.setModel(new CatalogCacheModel());
			((CatalogCacheModel)jTreeCache.getModel()).update();
		}
		return jTreeCache;
	}

	@SuppressWarnings("synthetic-access")
	private void showNode(Object userObject) {
		// Null blanks the three text fields. Named entries fill the name; any catalog entry fills
		// the official URI and its local path shown relative to the catalog file, with a slash
		// appended when the stored path ends with one, so directory entries keep their trailing
		// slash.
		if(userObject == null) {
			getTxtTaxonomyName().setText("");
			getTxtOfficialPart().setText("");
			getTxtTaxonomyLocation().setText("");
		}
		if(userObject instanceof NamedCatalogEntry ) {
			getTxtTaxonomyName().setText(((NamedCatalogEntry)userObject).getName());
		}
		if(userObject instanceof CatalogEntry ) {
			getTxtOfficialPart().setText(((CatalogEntry)userObject).getOfficialPath().toString());
			URI localPathRelative = ((CatalogEntry)userObject).getLocalPath();
			URI fixBaseURI = URITools.relativizeMore(underEditionCatalogFile, localPathRelative);
			getTxtTaxonomyLocation().setText(fixBaseURI.toString() + (localPathRelative.getPath().endsWith("/")?"/":""));
		}
		// The extra path field is editable only for zip entries; for any other selection it is
		// cleared and disabled.
		if(userObject instanceof ZipCatalogEntry ) {
			getTxtExtraPath().setText(((ZipCatalogEntry)userObject).getLocalZipPath());
			getTxtExtraPath().setEnabled(true);
		} else {
			getTxtExtraPath().setText("");
			getTxtExtraPath().setEnabled(false);
		}
		// Search is enabled whenever an entry is shown, overriding the state set by the combo
		// listener for the catalog type.
		this.getBtnSearch().setEnabled(userObject != null);
	}
	
	/**
	 * This method initializes btnSearch	
	 * 	
	 * @return javax.swing.JButton	
	 */
	@SuppressWarnings("synthetic-access")
	private JButton getBtnSearch() {
		// Opens a chooser suited to the entry type. The start folder comes from the location text
		// resolved against the catalog file; new File(URI) rejects URIs that are not absolute file
		// URIs with IllegalArgumentException, and URI.resolve rejects bad syntax the same way, and
		// in both cases the raw text is used as a path instead.
		if (btnSearch == null) {
			btnSearch = new JButton();
			btnSearch.setText(Messages.getString("CatalogManagerPanel.btnSearch.text")); //$NON-NLS-1$
			btnSearch.setEnabled(false);
			btnSearch.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent arg0) {
					String startPos = getTxtTaxonomyLocation().getText();
					File startFile = null;
					try {
						URI startUri = underEditionCatalogFile.resolve(startPos);
						startFile = new File(startUri);
					} catch (IllegalArgumentException e) {
						startFile = new File(startPos);
					}
					
					TreePath tp = getJTreeCache().getSelectionPath();
					if(tp != null) {
						DefaultMutableTreeNode node = (DefaultMutableTreeNode)tp.getLastPathComponent();
						// Directory entries get a directory chooser; the chosen folder is stored
						// relative to the catalog with a trailing '/', because it is written as a
						// rewrite prefix.
						if(node.getUserObject() instanceof DTSPathCatalogEntry) {
							JFileChooser jfc = new JFileChooser(startFile);
							jfc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
							jfc.setDialogTitle("Select the local directory where the taxonomy has been expanded");
							jfc.setDialogType(JFileChooser.OPEN_DIALOG);
							jfc.setMultiSelectionEnabled(false);
							if(jfc.showDialog(getJFrame(), "Select Directory") == JFileChooser.APPROVE_OPTION) {
								File dirFile = jfc.getSelectedFile();
								if(dirFile != null && dirFile.isDirectory()) {
									URI newPathAbs = dirFile.toURI();
									URI newPathRel = URITools.relativizeMore(underEditionCatalogFile, newPathAbs);
									getTxtTaxonomyLocation().setText(newPathRel.toString() + "/");
								}
							}
						} else if (node.getUserObject() instanceof ZipCatalogEntry) {
							JFileChooser jfc = new JFileChooser(startFile);
							jfc.setFileSelectionMode(JFileChooser.FILES_ONLY);
							jfc.setAcceptAllFileFilterUsed(true);
							jfc.addChoosableFileFilter(XBRLFileViewClass.ZIPFILEFILTER);
							jfc.setFileFilter(XBRLFileViewClass.ZIPFILEFILTER);
							jfc.setDialogTitle("Explore Taxonomy package (zip file)");
							jfc.setDialogType(JFileChooser.OPEN_DIALOG);
							jfc.setMultiSelectionEnabled(false);
							// Needs to add and manage the document type panel
				            DocumentTypePanel dtp = new DocumentTypePanel();
				            jfc.addPropertyChangeListener(dtp);
				            jfc.setAccessory(dtp);
				            Point newPos = getInstance().getLocation();
				            newPos.x += 20;
				            newPos.y += 20;
				            jfc.setLocation(newPos);
							jfc.setApproveButtonToolTipText("Select a file before pressing on this button");
							if(jfc.showDialog(getJFrame(), "Close") == JFileChooser.APPROVE_OPTION) {
								File dirFile = jfc.getSelectedFile();
								if(dirFile != null && !dirFile.isDirectory()) {
									URI newPathAbs = dirFile.toURI();
									URI newPathRel = URITools.relativizeMore(underEditionCatalogFile, newPathAbs);
									getTxtTaxonomyLocation().setText(newPathRel.toString());
								}
							}
						} else {
							JOptionPane.showMessageDialog(getJFrame(), "Entries in ZIP Catalogs cannot be modified!", "Operation not allowed", JOptionPane.WARNING_MESSAGE);
						}
					}
				}

			});
		}
		return btnSearch;
	}

	/**
	 * This method initializes jTaxonomiesPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getTaxonomiesPanel() {
		// The taxonomies tab puts the split pane (tree plus details) in the cell that takes all
		// spare space and the entry buttons in a row below it.
		if (jTaxonomiesPanel == null) {
			GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
			gridBagConstraints10.weightx = 1.0;
			gridBagConstraints10.gridx = 0;
			gridBagConstraints10.gridy = 0;
			gridBagConstraints10.weighty = 1.0;
			gridBagConstraints10.fill = java.awt.GridBagConstraints.BOTH;
			GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
			gridBagConstraints6.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints6.gridx = 0;
			gridBagConstraints6.gridy = 1;
			gridBagConstraints6.weightx = 1.0;
			jTaxonomiesPanel = new JPanel();
			jTaxonomiesPanel.setLayout(new GridBagLayout());
			jTaxonomiesPanel.add(getJSplitPane(), gridBagConstraints10);
			jTaxonomiesPanel.add(getJPanel1(), gridBagConstraints6);
		}
		return jTaxonomiesPanel;
	}

	/**
	 * This method initializes jPanel1	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	@SuppressWarnings("synthetic-access")
	private JPanel getJPanel1() {
		// Places delete, new entry, new from zip and new from official left to right; the delete
		// button's constraints keep the default relative position, so it lands in the first cell.
		if (jPanel1 == null) {
			GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
			gridBagConstraints8.gridx = 1;
			gridBagConstraints8.insets = new Insets(0, 2, 0, 2);
			gridBagConstraints8.gridy = 0;
			GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
			gridBagConstraints7.gridx = 3;
			gridBagConstraints7.insets = new Insets(0, 2, 0, 2);
			gridBagConstraints7.gridy = 0;
			GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
			gridBagConstraints4.ipadx = 0;
			gridBagConstraints4.insets = new Insets(0, 2, 0, 2);
			GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
			gridBagConstraints5.gridx = 2;
			gridBagConstraints5.insets = new Insets(0, 2, 0, 2);
			gridBagConstraints5.gridy = 0;
			jPanel1 = new JPanel();
			jPanel1.setLayout(new GridBagLayout());
			jPanel1.add(getBtnDelete(), gridBagConstraints4);
			jPanel1.add(getBtnNewEntry(), gridBagConstraints8);
			jPanel1.add(getBtnNewFromZip(), gridBagConstraints5);
			jPanel1.add(getBtnNewEntryFromOfficial(), gridBagConstraints7);
		}
		return jPanel1;
	}

	/**
	 * This method initializes btnNewEntry	
	 * 	
	 * @return javax.swing.JButton	
	 */
	@SuppressWarnings("synthetic-access")
	private JButton getBtnNewEntry() {
		// Adds a blank entry of the kind that matches the catalog: a directory entry for
		// DIRECTORY, a case-sensitive zip entry for ZIP, and nothing when the type is unknown. The
		// entry is named "New Entry", has an empty official URI and starts at the catalog's own
		// folder.
		if (btnNewEntry == null) {
			btnNewEntry = new JButton();
			btnNewEntry.setText(Messages.getString("CatalogManagerPanel.btnNewEntry.text")); //$NON-NLS-1$
			btnNewEntry.setToolTipText(Messages.getString("CatalogManagerPanel.btnNewEntry.toolTipText")); //$NON-NLS-1$
			btnNewEntry.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					try {
						// Resolving "." against the catalog file yields its folder, e.g.
						// file:/c/cat/XBRLCatalog.xml gives file:/c/cat/.
						URI baseCacheUri = underEditionCatalogFile.resolve(".");

						CatalogEntry dtpc = null;
						if(catalogFileType == CatalogFileType.DIRECTORY) {
							dtpc = new DTSPathCatalogEntry("New Entry", new URI(""), baseCacheUri, false);
						}
						if(catalogFileType == CatalogFileType.ZIP) {
							dtpc = new ZipCatalogEntry("New Entry", new URI(""), baseCacheUri, false, null, ZipCatalogEntry.Case.SENSITIVE);
						}
						if(dtpc != null) {
							addCatalogEntry(dtpc);
						}
					} catch (URISyntaxException e1) {
						// can be ignored
					}
				}

			});

		}
		return btnNewEntry;
	}

	/**
	 * This method initializes btnNewEntryFromOfficial	
	 * 	
	 * @return javax.swing.JButton	
	 */
	@SuppressWarnings("synthetic-access")
	private JButton getBtnNewEntryFromOfficial() {
		if (btnNewEntryFromOfficial == null) {
			btnNewEntryFromOfficial = new JButton();
			btnNewEntryFromOfficial.setText(Messages.getString("CatalogManagerPanel.btnNewEntryFromOfficial.text")); //$NON-NLS-1$
			btnNewEntryFromOfficial.setToolTipText(Messages.getString("CatalogManagerPanel.btnNewEntryFromOfficial.toolTipText")); //$NON-NLS-1$
			btnNewEntryFromOfficial.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					// Runs a chain of dialogs: a warning, then the taxonomy name (cancel aborts,
					// an empty name is accepted), then the official entry-point file, then a local
					// folder. The entry's official path is the entry point's folder, and the DTS
					// is loaded in the background so its documents can be copied under the local
					// folder.
					JOptionPane.showMessageDialog(getJFrame(), "Before you continue you should read and understand this message.\n\n!!WARNING!! You are about to change the taxonomy cache structure of your system.\nIf you just want to update one of the taxonomies on the left you need to\nREMOVE THAT TAXONOMY form the catalog and click on the SAVE button.\nExit the Catalog Manager and start again. If you don't see that\ntaxonomy on the list you can use this button to reload the content from the Internet.", "Important message", JOptionPane.INFORMATION_MESSAGE);
					String taxonomyName = (String)JOptionPane.showInputDialog(getJFrame(), "Taxonomy name:", "Information required", JOptionPane.PLAIN_MESSAGE, null, null, "");
					if(taxonomyName == null) return;
					URI officialTaxonomyFileURI = null;
					// Asks again until a text parses as a URI and does not end in '/', since the
					// DTS starting point must be a file; cancelling returns without changes.
					while(officialTaxonomyFileURI == null) {
						String fileName = "";
						try {
							fileName = (String)JOptionPane.showInputDialog(getJFrame(), "Official Taxonomy File:", "Information required", JOptionPane.PLAIN_MESSAGE, null, null, "http://");
							if(fileName == null) {
								return; // Cancelled
							}
							if(fileName.endsWith("/")) {
								JOptionPane.showMessageDialog(getJFrame(), "A Official Taxonomy File (DTS discovery starting point) is a file and not a directory.\nThe indicated URI '" + fileName + "'\ndoes not contain a file name.", "Official Taxonomy File ERROR", JOptionPane.ERROR_MESSAGE);
							} else {
								officialTaxonomyFileURI = new URI(fileName);
							}
						} catch (URISyntaxException e2) {
							JOptionPane.showMessageDialog(getJFrame(), fileName + " is a invalid URI\nTry again!", "ERROR", JOptionPane.ERROR_MESSAGE);
							officialTaxonomyFileURI = null;
						}
					}
					JFileChooser jfc = new JFileChooser();
					jfc.setDialogTitle("Select local directory to save files");
					jfc.setSelectedFile((File)getTxtRootFolder().getSelectedItem());
					jfc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
					jfc.setMultiSelectionEnabled(false);
					if(jfc.showDialog(getJFrame(), "Select Directory") == JFileChooser.APPROVE_OPTION) {
						URI officialDirURI = officialTaxonomyFileURI.resolve(".").normalize();
						URI localDirURI = jfc.getSelectedFile().toURI();
						final DTSPathCatalogEntry ce = new DTSPathCatalogEntry(taxonomyName, officialDirURI, localDirURI, false);
						final URI [] uris = new URI [] {officialTaxonomyFileURI};
						// Editing buttons are disabled while the DTS loads; WaitingLoadingThread
						// re-enables them when the load produced a DTS.
						disableOpen();
						// The one-element array lets the anonymous license check store the loader
						// it builds. If verify throws, the license dialog is shown with the same
						// check object, and the thread starts only when a loader ended up in the
						// array.
						final LoadDTSInThread [] ldts = new LoadDTSInThread[1];  
						LicenseErrorDialog.LicenseCheck lc = new LicenseErrorDialog.LicenseCheck() {
							
							@Override
							public boolean verify() throws LicenseVerificationException {
								ldts[0] = new LoadDTSInThread(uris, true, true, true, false, null, Level.OFF, new DTSLoadingBar(getJFrame()), getErrorsHandler(), new WaitingLoadingThread(ce), null, null);
								return ldts[0] != null;
							}
						};
						try {
							lc.verify();
						} catch (LicenseVerificationException e1) {
							LicenseErrorDialog msg = new LicenseErrorDialog(getJFrame(), e1, lc);
							msg.setVisible(true);
						} 
						// Start the thread if the license allows it.
						if(ldts[0] != null) {
							Thread th = new Thread(ldts[0], "LoadingThread");
							// Runs as a daemon thread, so a load still in progress does not keep
							// the application alive at exit.
							th.setDaemon(true);
							th.start();
						}
					}

				}

			});

		}
		return btnNewEntryFromOfficial;
	}

	/**
	 * Appends the entry to vEntries, marks the catalog as modified, and inserts a node at the end
	 * of the root, so the new node sits unsorted until the next model update. Selecting the node
	 * fires the tree listener, which shows the entry in the detail fields.
	 */
	private void addCatalogEntry(CatalogEntry ce) {
		vEntries.add(ce);
		getFlagSaveCatalogBeforeExitHandler().setFlagValue(true);
		DefaultMutableTreeNode dmt = ((DefaultMutableTreeNode)getJTreeCache().getModel().getRoot());
		DefaultMutableTreeNode newNode = new DefaultMutableTreeNode(ce);
		((CatalogCacheModel)getJTreeCache().getModel()).insertNodeInto(newNode, dmt, dmt.getChildCount());
		TreePath tp = new TreePath(dmt).pathByAddingChild(newNode);
		getJTreeCache().setSelectionPath(tp);
	}

	/**
	 * This method initializes jScrollPane	
	 * 	
	 * @return javax.swing.JScrollPane	
	 */
	private JScrollPane getJScrollPane() {
		if (jScrollPane == null) {
			jScrollPane = new JScrollPane();
			jScrollPane.setViewportView(getJTreeCache());
		}
		return jScrollPane;
	}

	/**
	 * This method initializes btnDelete	
	 * 	
	 * @return javax.swing.JButton	
	 */
	@SuppressWarnings("synthetic-access")
	private JButton getBtnDelete() {
		// Removes the selected node's entry from vEntries and its node from the tree, then marks
		// the catalog as modified; removal from the vector relies on the entry object held by the
		// node.
		if (btnDelete == null) {
			btnDelete = new JButton();
			btnDelete.setEnabled(false);
			btnDelete.setText(Messages.getString("CatalogManagerPanel.btnDelete.text")); //$NON-NLS-1$
			btnDelete.setToolTipText(Messages.getString("CatalogManagerPanel.btnDelete.toolTipText")); //$NON-NLS-1$
			btnDelete.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					TreePath tp = getJTreeCache().getSelectionPath();
					if(tp != null) {
						DefaultMutableTreeNode node = (DefaultMutableTreeNode)tp.getLastPathComponent();
						CatalogEntry me = (CatalogEntry)node.getUserObject();
						vEntries.remove(me);
						getFlagSaveCatalogBeforeExitHandler().setFlagValue(true);
						((CatalogCacheModel)getJTreeCache().getModel()).removeNodeFromParent(node);
					}
				}

			});
		}
		return btnDelete;
	}

	/**
	 * This method initializes btnNew	
	 * 	
	 * @return javax.swing.JButton	
	 */
	@SuppressWarnings("synthetic-access")
	private JButton getBtnNewFromZip() {
		// Imports a taxonomy from a zip in two passes over the file: this one counts the entries
		// and collects their top-level names, and the worker then extracts. The filter shows
		// folders and names ending in ".zip" in any case, and it is the only filter offered.
		if (btnNew == null) {
			btnNew = new JButton();
			btnNew.setText(Messages.getString("CatalogManagerPanel.btnNew.text")); //$NON-NLS-1$
			btnNew.setToolTipText(Messages.getString("CatalogManagerPanel.btnNew.toolTipText")); //$NON-NLS-1$
			btnNew.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					FileFilter ff = new FileFilter() {
						
						@Override
						public boolean accept(File f) {
							if(f.isDirectory())return true;
							return f.getName().toLowerCase().endsWith(".zip");
						}
						
						@Override
						public String getDescription() {
							return "Taxonomies compressed in .zip files";
						}
					}; 
					JFileChooser fileChooser = new JFileChooser();
					fileChooser.setDialogTitle("Select a zip file with a taxonomy");
					fileChooser.setAcceptAllFileFilterUsed(false);
					fileChooser.addChoosableFileFilter(ff);
					fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
					fileChooser.setMultiSelectionEnabled(false);
					if(fileChooser.showDialog(getJFrame(), "Open ZIP") == JFileChooser.APPROVE_OPTION) {
						File zipLoc = fileChooser.getSelectedFile();
						try {
							FileInputStream fis = new FileInputStream(zipLoc);
							ZipInputStream zif = new ZipInputStream(fis);
							ZipEntry ze = null;
							int entriesCount = 0;
							HashSet<String> hsRoots = new HashSet<String>(); 
							String zipRoot = "";
							// A top-level name is the text before the first '/', or the whole name
							// when there is none; for "us-gaap/a.xsd" and "us-gaap/b/" the set is
							// {"us-gaap"}.
							while( ( ze = zif.getNextEntry() ) != null ) {
								entriesCount++;
								zipRoot = ze.getName();
								int posSlash = zipRoot.indexOf("/");
								if(posSlash >= 0) {
									zipRoot = zipRoot.substring(0, posSlash);
								}
								hsRoots.add(zipRoot);
							}
							zif.close();
							StringBuilder cacheDirectory = new StringBuilder();
							cacheDirectory.append("taxonomy-cache/");
							// With several roots the zip gets its own folder, named by the user
							// with the zip name minus its extension as the default ("pkg.zip"
							// proposes "pkg"); a slash is added, so files go to
							// taxonomy-cache/pkg/. A single root uses that root's name; an empty
							// zip aborts.
							if(hsRoots.size() > 1) {
								String newRootName = zipLoc.getName();
								int pointLocation = newRootName.toLowerCase().lastIndexOf(".");
								if(pointLocation > 0) {
									newRootName = newRootName.substring(0, pointLocation);
								}
								newRootName = (String)JOptionPane.showInputDialog(getJFrame(), "Name for the taxonomy folder under the taxonomy catalog where files will be extracted:", "Information required", JOptionPane.PLAIN_MESSAGE, null, null, newRootName);
								if(newRootName == null || newRootName.isEmpty()) {
									return;
								} else {
									if(!newRootName.endsWith("/")) {
										newRootName += "/";
									}
									cacheDirectory.append(newRootName);
								}
							} else if(hsRoots.size() == 1) {
								// With one root, zipRoot still holds the last entry's root, which
								// is that same single root.
								cacheDirectory.append(zipRoot);
							} else {
								return;
							}
							String taxonomyName = (String) JOptionPane.showInputDialog(getJFrame(), "Taxonomy name:", "Information required", JOptionPane.PLAIN_MESSAGE, null, null, "");
							if(taxonomyName == null) return;
							URI officialTaxonomyLocation = null;
							// Re-asks until the text parses as a URI; a location without a
							// trailing '/' triggers an offer to add one, and cancelling aborts the
							// whole import.
							while(officialTaxonomyLocation == null) {
								String sUri = "";
								try {
									sUri = (String)JOptionPane.showInputDialog(getJFrame(), "Official Taxonomy location:", "Information required", JOptionPane.PLAIN_MESSAGE, null, null, "http://");
									if(sUri == null) {
										return; // Cancelled
									}
									if(!sUri.endsWith("/")) {
										if(JOptionPane.showConfirmDialog(getJFrame(), "Normally official URLs ends with a / character.\nThis URL is not ending with a / character\n\nAdd a / character at the end of the URL for you?", "Official URL does not end with /", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
											sUri += "/";
										}
									}
									officialTaxonomyLocation = new URI(sUri);
								} catch (URISyntaxException e2) {
									JOptionPane.showMessageDialog(getJFrame(), sUri + " is a invalid URI\nTry again!", "ERROR", JOptionPane.ERROR_MESSAGE);
									officialTaxonomyLocation = null;
								}
							}
							// The cache folder is encoded so names with special characters form a
							// valid URI, then resolved against the catalog file, so the taxonomy
							// lands beside it, e.g. file:/c/cat/taxonomy-cache/pkg/.
							URI aURI = underEditionCatalogFile.resolve(URITools.encodeUri(cacheDirectory.toString()));
							DTSPathCatalogEntry ce = new DTSPathCatalogEntry(taxonomyName, officialTaxonomyLocation, aURI, false);
							// The monitor's range 0 to 100 matches the percent the worker reports,
							// and the panel is registered for property changes before execute(),
							// so no progress event is missed.
							pm = new ProgressMonitor(getJFrame(), "Extracting taxonomy files in package", "", 0, 100);
							pm.setProgress(0);
							clsUncompress = new ClsUncompressInThread(zipLoc, ce, entriesCount);
							clsUncompress.addPropertyChangeListener(getInstance());
							clsUncompress.execute();
							disableOpen();
						} catch (ZipException e1) {
							ExceptionDialog.showMessage(e1);
						} catch (IOException e1) {
							ExceptionDialog.showMessage(e1);
						} catch (IllegalArgumentException e1) {
							ExceptionDialog.showMessage(new ZipException("There is a JAVA problem in the implementation of Zip.\nThe zip file contains file names whose character set is not UTF-8 compatible.\nJava cannot uncompress the file content automatically.\nThe taxonomy cannot be installed using this method.\nPlease proceed with manual installation."));
						}
					}
				}

			});
		}
		return btnNew;
	}

	/**
	 * Gives the anonymous listeners a reference to the panel itself, since inside them "this"
	 * would be the listener object.
	 */
	private CatalogManagerPanel getInstance() {
		return this;
	}

	/**
	 * Enables or disables the five editing buttons together; search is not among them, so its
	 * state follows the detail fields alone.
	 */
	private void doOpen(boolean open) {
		getBtnNewEntry().setEnabled(open);
		getBtnDelete().setEnabled(open);
		getBtnNewEntryFromOfficial().setEnabled(open);
		getBtnNewFromZip().setEnabled(open);
		getBtnSave().setEnabled(open);
	}
	
	private void enableOpen() {
		doOpen(true);
	}

	private void disableOpen() {
		doOpen(false);
	}
	
	/**
	 * Deletes depth first, children before their folder, because File.delete does not remove a
	 * non-empty folder. When listFiles returns null the children are skipped; delete results are
	 * not checked.
	 */
	private void recurseDelete(File f) {
		if(f.isDirectory()) {
			File members[] = f.listFiles();
			if(members != null) {
				for(File badObj: members) {
					recurseDelete(badObj);
				}
			}
		}
		f.delete();
	}

	/**
	 * Re-enables the same five buttons through their fields; the zip import path calls it when the
	 * worker finishes or is cancelled.
	 */
	private void enableButtons() {
		btnDelete.setEnabled(true);
		btnNew.setEnabled(true);
		btnNewEntry.setEnabled(true);
		btnNewEntryFromOfficial.setEnabled(true);
		btnSave.setEnabled(true);
	}
	
	/**
	 * Receives the worker's bound-property events on the Swing thread. Each "progress" value moves
	 * the monitor; once the user cancels, the worker is cancelled with interruption, and once it
	 * is cancelled or done the buttons are re-enabled.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		if ("progress".equals(evt.getPropertyName())) {
			int progress = (Integer) evt.getNewValue();
			pm.setProgress(progress);
			if (pm.isCanceled() || clsUncompress.isDone()) {
				if (pm.isCanceled()) {
					clsUncompress.cancel(true);
				}
				enableButtons();
			}
		}
	}

	/**
	 * Second pass over the zip: extracts every entry under the new entry's local folder, publishes
	 * each entry name for the monitor's note, and reports progress as a percent of the entry count
	 * from the first pass.
	 */
	private class ClsUncompressInThread extends SwingWorker<Void, String> {

		private ZipInputStream zf;
		private DTSPathCatalogEntry ce = null;
		private int entries = 0;

		public ClsUncompressInThread(File f, DTSPathCatalogEntry ces, int nFiles) throws FileNotFoundException {
			zf = new ZipInputStream(new FileInputStream(f));
			ce = ces;
			entries = nFiles;
		}

		@Override
		protected Void doInBackground() throws Exception {
			int count = 0;
			ZipEntry ze;
			// Containment base: the canonical form of the local folder, with any last segment
			// dropped by resolving "."; file:/c/cat/taxonomy-cache/pkg/ gives
			// /c/cat/taxonomy-cache/pkg.
			File baseDir = new File(ce.getLocalPath().resolve(".")).getCanonicalFile();
			while( ( ze = zf.getNextEntry() ) != null ) {
				// Cancellation is checked before each entry and after each buffer write; stopping
				// mid-file leaves that file partly written.
				if(isCancelled())break;
				String zeName = ze.getName();
				publish(zeName);
				// The entry name may contain characters that are illegal in a URI
				URI fileURI = ce.getLocalPath().resolve(URITools.encodeUri(zeName));
				File fileOut = new File(fileURI);
				// An entry that resolves outside the base, such as "../../x.xml", stops the
				// extraction with an IOException; done() then reports it through the
				// ExecutionException from get().
				if(!isInsideDirectory(baseDir, fileOut)) {
					throw new IOException("The zip entry '" + zeName + "' resolves to a location outside of " + baseDir);
				}
				if(ze.isDirectory()) {
					fileOut.mkdirs();
				} else {
					// Parent folders are created for each file, because a zip may list files
					// before, or without, directory entries for their folders.
					fileOut.getParentFile().mkdirs();
					// UNCOMPRESS THE FILE
					try (FileOutputStream fos = new FileOutputStream(fileOut)) {
						byte buffer[] = new byte[8192];
						int nBytes = 0;
						while( (nBytes = zf.read(buffer, 0, buffer.length) ) != -1 ) {
							fos.write(buffer, 0, nBytes);
							if(isCancelled()) {
								break;
							}
						}
					}
				}
				count++;
				// Percent of entries handled, e.g. 3 of 12 gives 25; the first pass counted the
				// same entries, so the last one reports 100, and an empty zip never reaches this
				// worker because the import returns earlier.
				setProgress((int)( ( (float)count * 100.0f ) / (float)(entries)));
			}
			zf.close();
			zf = null;
			return null;
		}

		/**
		 * Compares canonical paths, which resolves ".." and links, and appends a separator before
		 * the prefix test, so /c/pkg2/a.xsd is rejected for base /c/pkg while /c/pkg/a.xsd and
		 * /c/pkg itself are accepted.
		 */
		private boolean isInsideDirectory(File baseDir, File target) throws IOException {
			String basePath = baseDir.getCanonicalPath();
			String targetPath = target.getCanonicalPath();
			if(targetPath.equals(basePath)) {
				return true;
			}
			String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
			return targetPath.startsWith(prefix);
		}

		@Override
		protected void done() {
			try {  
				get(); //check for exceptions  
			} catch (InterruptedException e) {
				ExceptionDialog.showMessage(e);
			} catch (ExecutionException e) {
				ExceptionDialog.showMessage(e);
			} catch (CancellationException e) {
				// Ignore messages about cancellation
			}
			if(isCancelled()) {
				if(JOptionPane.showConfirmDialog(getJFrame(), "Operation cancelled\nDelete extracted files?", "Input required", JOptionPane.YES_NO_OPTION) == JOptionPane.OK_OPTION) {
					File baseDir = new File(ce.getLocalPath());
					recurseDelete(baseDir);
				}
			} else {
				addCatalogEntry(ce);
			}
			enableButtons();
		}
		
		@Override
		protected void process(List<String> messages) {
			//Here we receive the values that we publish().
			//They may come grouped in chunks.
			String txt = messages.get(messages.size() - 1);
			pm.setNote(txt);
		}
	}

	
	@SuppressWarnings("synthetic-access")
	public void save() {
		TreePath tp = getJTreeCache().getSelectionPath();
		if(tp != null) {
			DefaultMutableTreeNode dmtn = (DefaultMutableTreeNode) tp.getLastPathComponent();
			if(dmtn != null) {
				Object o = dmtn.getUserObject();
				if(o instanceof NamedCatalogEntry) {
					NamedCatalogEntry me = (NamedCatalogEntry)o; // Force update of the node
					if(me != null) {
						updateEntry(me, dmtn);
					}
				}
			}
		}
		XMLDocumentImpl newCatalog = new XMLDocumentImpl();
		// Directory catalog: each non-mapping entry becomes a rewriteURI element whose prefix is
		// the local folder relative to the catalog, always ending in '/'. Named entries also get
		// an xbrlCacheInfo.properties file in that folder holding the name, e.g.
		// taxonomy-cache/pkg/xbrlCacheInfo.properties beside the catalog.
		if(catalogFileType == CatalogFileType.DIRECTORY) {
			NamespaceBinding nb = new NamespaceBinding("", "urn:oasis:names:tc:entity:xmlns:xml:catalog");
			newCatalog.addComment(" Acme Catalogs Inc. Software. Custom catalog for URI mappings ");
			XMLFragment root = new XMLFragment(null, "catalog", nb);
			newCatalog.setDocumentElement(root);
			for(CatalogEntry ce: vEntries) {
				if(!(ce instanceof URIMapCatalogEntry)) {
					XMLFragment rewriteRule = new XMLFragment(null, "rewriteURI", nb);
					rewriteRule.addAttribute("uriStartString", ce.getOfficialPath().toString());

					String newPathLocal = null;
						URI uriPath = ce.getLocalPath();
						uriPath = URITools.relativizeMore(underEditionCatalogFile, uriPath);
						newPathLocal = uriPath.toString();
					if(!newPathLocal.endsWith("/")) {
						newPathLocal = newPathLocal + "/";
					}
					rewriteRule.addAttribute("rewritePrefix", newPathLocal);
					root.addChild(rewriteRule);
					if(ce instanceof NamedCatalogEntry) {
						Properties props = new Properties();
						props.setProperty("name", ((NamedCatalogEntry)ce).getName());
						File aFile = new File(underEditionCatalogFile.resolve(newPathLocal + "xbrlCacheInfo.properties"));
						try {
							FileOutputStream dirOutputStream = new FileOutputStream(aFile);
							props.store(dirOutputStream, "Acme Catalogs Metadata about the taxonomy in the chache");
							dirOutputStream.close();
						} catch (FileNotFoundException e) {
							ExceptionDialog.showMessage(e);
						} catch (IOException e) {
							ExceptionDialog.showMessage(e);
						}
					}
				}
				// Plain URI mappings become uri elements; a mapping with an empty source or target
				// is left out of the file.
				if(ce instanceof URIMapCatalogEntry) {
					String uri = ce.getOfficialPath().toString();
					String file = ce.getLocalPath().toString();
					if(!uri.isEmpty() && !file.isEmpty()) {
						XMLFragment uriEntry = new XMLFragment(null, "uri", nb);
						uriEntry.addAttribute("name", ce.getOfficialPath().toString());
						uriEntry.addAttribute("uri", ce.getLocalPath().toString());
						root.addChild(uriEntry);
					}
				}
			}
		}
		// ZIP catalog: each non-mapping entry becomes a package element. uriStartString is omitted
		// when empty, the zip file path is stored relative to the catalog, the inner path gets a
		// trailing '/', and the name is added only when non-empty.
		if(catalogFileType == CatalogFileType.ZIP) {
			NamespaceBinding nb = new NamespaceBinding("", "http://www.reportingstandard.com/ZIPCatalogs/2011");
			newCatalog.addComment(" Acme Catalogs Inc. Software. Custom catalog for URI mappings on zip files ");
			XMLFragment root = new XMLFragment(null, "ZIPcatalog", nb);
			newCatalog.setDocumentElement(root);
			for(CatalogEntry ce: vEntries) {
				if(!(ce instanceof URIMapCatalogEntry)) {
					XMLFragment zipInfo = new XMLFragment(null, "package", nb);

					String uri = ce.getOfficialPath().toString();
					if(!uri.isEmpty()) {
						zipInfo.addAttribute("uriStartString", ce.getOfficialPath().toString());
					}
					URI uriPath = ce.getLocalPath();
					uriPath = URITools.relativizeMore(underEditionCatalogFile, uriPath);
					String newPathLocal = uriPath.toString();
					zipInfo.addAttribute("file", newPathLocal);
					root.addChild(zipInfo);
					if(ce instanceof ZipCatalogEntry) {
						String path = ((ZipCatalogEntry)ce).getLocalZipPath();
						if(path != null && ! path.isEmpty()) {
							if(!path.endsWith("/")) {
								path = path + "/";
							}
							zipInfo.addAttribute("path", path);
						}
						// Maps the case setting to "sensitive", "insensitive" or null; only
						// "insensitive" is written, since sensitivity is the default when the
						// attribute is absent.
						String caseVal = ((ZipCatalogEntry)ce).getCase() == ZipCatalogEntry.Case.SENSITIVE ? "sensitive" :
										(((ZipCatalogEntry)ce).getCase() == ZipCatalogEntry.Case.INSENSITIVE ? "insensitive" : null);
						if(caseVal != null && !"sensitive".equals(caseVal)) {
							// Case sensitive is assumed by default. No need to write it on the output file
							zipInfo.addAttribute("case", caseVal);
						}
					}
					if(ce instanceof NamedCatalogEntry) {
						// If a name is included, it will be used.
						String name = ((NamedCatalogEntry)ce).getName();
						if(name != null && !name.isEmpty()) {
							zipInfo.addAttribute("name", name);
						}
					}
				}
				// URI mappings cannot be written to a ZIP catalog; each one shows an error and is
				// left out of the saved file.
				if(ce instanceof URIMapCatalogEntry) {
					JOptionPane.showMessageDialog(getJFrame(), "URI mapping on ZIP files is not supported.\nUse OASIS mappings instead.", "ERROR", JOptionPane.ERROR_MESSAGE);
				}
			}
		}
		try {
			XMLTools.saveDocumentFile(new File(underEditionCatalogFile), newCatalog);
		} catch (FileNotFoundException e) {
			ExceptionDialog.showMessage(e);
		} catch (IOException e) {
			ExceptionDialog.showMessage(e);
		}
		// The flag is cleared after the write attempt, so leaving the panel no longer asks to
		// save.
		getFlagSaveCatalogBeforeExitHandler().setFlagValue(false);
	}
	
	/**
	 * This method initializes btnSave	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getBtnSave() {
		if (btnSave == null) {
			btnSave = new JButton();
			btnSave.setText(Messages.getString("CatalogManagerPanel.btnSave.text")); //$NON-NLS-1$
			btnSave.setToolTipText(Messages.getString("CatalogManagerPanel.btnSave.toolTipText")); //$NON-NLS-1$
			btnSave.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					save();
				}

			});
		}
		return btnSave;
	}
	
	/**
	 * This method initializes jSplitPane	
	 * 	
	 * @return javax.swing.JSplitPane	
	 */
	private JSplitPane getJSplitPane() {
		// The tree sits left of the detail form, with the divider starting 250 pixels in and
		// one-touch arrows to collapse either side.
		if (jSplitPane == null) {
			jSplitPane = new JSplitPane();
			jSplitPane.setOneTouchExpandable(true);
			jSplitPane.setDividerLocation(250);
			jSplitPane.setLeftComponent(getJScrollPane());
			jSplitPane.setRightComponent(getJPanel());
		}
		return jSplitPane;
	}

	/**
	 * This method initializes jPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanel() {
		// Detail form in rows: name label and field (rows 0 and 1), official URI (2 and 3), local
		// location with the search button beside it (4 and 5), and the zip inner path (6 and 7).
		if (jPanel == null) {
			GridBagConstraints gridBagConstraints20 = new GridBagConstraints();
			gridBagConstraints20.insets = new Insets(0, 3, 0, 3);
			gridBagConstraints20.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints20.gridy = 7;
			gridBagConstraints20.weightx = 1.0;
			gridBagConstraints20.gridwidth = 2;
			gridBagConstraints20.gridx = 0;
			GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
			gridBagConstraints9.gridx = 0;
			gridBagConstraints9.anchor = GridBagConstraints.WEST;
			gridBagConstraints9.insets = new Insets(10, 3, 0, 0);
			gridBagConstraints9.gridy = 6;
			jLabel3 = new JLabel();
			jLabel3.setText(Messages.getString("CatalogManagerPanel.jLabel3.text")); //$NON-NLS-1$
			GridBagConstraints gridBagConstraints19 = new GridBagConstraints();
			gridBagConstraints19.gridx = 0;
			gridBagConstraints19.anchor = GridBagConstraints.WEST;
			gridBagConstraints19.gridy = 10;
			GridBagConstraints gridBagConstraints13 = new GridBagConstraints();
			gridBagConstraints13.gridx = 1;
			gridBagConstraints13.insets = new Insets(0, 0, 0, 3);
			gridBagConstraints13.gridy = 5;
			GridBagConstraints gridBagConstraints12 = new GridBagConstraints();
			gridBagConstraints12.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints12.gridy = 5;
			gridBagConstraints12.weightx = 1.0;
			gridBagConstraints12.insets = new Insets(0, 3, 0, 3);
			gridBagConstraints12.gridx = 0;
			GridBagConstraints gridBagConstraints18 = new GridBagConstraints();
			gridBagConstraints18.gridx = 0;
			gridBagConstraints18.anchor = GridBagConstraints.WEST;
			gridBagConstraints18.insets = new Insets(10, 3, 0, 0);
			gridBagConstraints18.gridy = 4;
			jLabel2 = new JLabel();
			jLabel2.setText(Messages.getString("CatalogManagerPanel.jLabel2.text")); //$NON-NLS-1$
			jLabel2.setToolTipText(Messages.getString("CatalogManagerPanel.jLabel2.toolTipText")); //$NON-NLS-1$
			GridBagConstraints gridBagConstraints17 = new GridBagConstraints();
			gridBagConstraints17.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints17.gridy = 1;
			gridBagConstraints17.weightx = 1.0;
			gridBagConstraints17.insets = new Insets(0, 3, 0, 3);
			gridBagConstraints17.gridwidth = 2;
			gridBagConstraints17.gridx = 0;
			GridBagConstraints gridBagConstraints16 = new GridBagConstraints();
			gridBagConstraints16.gridx = 0;
			gridBagConstraints16.anchor = GridBagConstraints.WEST;
			gridBagConstraints16.insets = new Insets(3, 3, 0, 0);
			gridBagConstraints16.gridy = 0;
			jLabel1 = new JLabel();
			jLabel1.setText(Messages.getString("CatalogManagerPanel.jLabel1.text")); //$NON-NLS-1$
			jLabel1.setToolTipText(Messages.getString("CatalogManagerPanel.jLabel1.toolTipText")); //$NON-NLS-1$
			GridBagConstraints gridBagConstraints15 = new GridBagConstraints();
			gridBagConstraints15.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints15.gridy = 3;
			gridBagConstraints15.weightx = 1.0;
			gridBagConstraints15.insets = new Insets(0, 3, 0, 3);
			gridBagConstraints15.gridwidth = 2;
			gridBagConstraints15.gridx = 0;
			GridBagConstraints gridBagConstraints14 = new GridBagConstraints();
			gridBagConstraints14.gridx = 0;
			gridBagConstraints14.anchor = GridBagConstraints.WEST;
			gridBagConstraints14.insets = new Insets(10, 3, 0, 0);
			gridBagConstraints14.gridy = 2;
			jLabel = new JLabel();
			jLabel.setText(Messages.getString("CatalogManagerPanel.jLabel.text")); //$NON-NLS-1$
			jLabel.setToolTipText(Messages.getString("CatalogManagerPanel.jLabel.toolTipText")); //$NON-NLS-1$
			jPanel = new JPanel();
			jPanel.setLayout(new GridBagLayout());
			jPanel.add(jLabel, gridBagConstraints14);
			jPanel.add(getTxtOfficialPart(), gridBagConstraints15);
			jPanel.add(jLabel1, gridBagConstraints16);
			jPanel.add(getTxtTaxonomyName(), gridBagConstraints17);
			jPanel.add(jLabel2, gridBagConstraints18);
			jPanel.add(getTxtTaxonomyLocation(), gridBagConstraints12);
			jPanel.add(getBtnSearch(), gridBagConstraints13);
			jPanel.add(jLabel3, gridBagConstraints9);
			jPanel.add(getTxtExtraPath(), gridBagConstraints20);
		}
		return jPanel;
	}

	/**
	 * This method initializes jUriMappingsPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getTableURIMappings() {
		// The URI mappings tab puts the table in the cell that takes all spare space and the two
		// buttons in a row beneath it.
		if (jUriMappingsPanel == null) {
			GridBagConstraints gridBagConstraints23 = new GridBagConstraints();
			gridBagConstraints23.gridx = 0;
			gridBagConstraints23.fill = java.awt.GridBagConstraints.HORIZONTAL;
			gridBagConstraints23.gridy = 1;
			GridBagConstraints gridBagConstraints22 = new GridBagConstraints();
			gridBagConstraints22.fill = java.awt.GridBagConstraints.BOTH;
			gridBagConstraints22.weighty = 1.0;
			gridBagConstraints22.gridx = 0;
			gridBagConstraints22.gridy = 0;
			gridBagConstraints22.weightx = 1.0;
			jUriMappingsPanel = new JPanel();
			jUriMappingsPanel.setLayout(new GridBagLayout());
			jUriMappingsPanel.add(getJScrollPane1(), gridBagConstraints22);
			jUriMappingsPanel.add(getJPanel2(), gridBagConstraints23);
		}
		return jUriMappingsPanel;
	}

	/**
	 * This method initializes jScrollPane1	
	 * 	
	 * @return javax.swing.JScrollPane	
	 */
	private JScrollPane getJScrollPane1() {
		if (jScrollPane1 == null) {
			jScrollPane1 = new JScrollPane();
			jScrollPane1.setViewportView(getJTable());
		}
		return jScrollPane1;
	}

	/**
	 * This method initializes jPanel2	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanel2() {
		// Select-all goes in column 0 and the delete-mappings button in column 1.
		if (jPanel2 == null) {
			GridBagConstraints gridBagConstraints25 = new GridBagConstraints();
			gridBagConstraints25.gridx = 0;
			gridBagConstraints25.insets = new Insets(0, 2, 0, 2);
			gridBagConstraints25.gridy = 0;
			GridBagConstraints gridBagConstraints24 = new GridBagConstraints();
			gridBagConstraints24.insets = new Insets(0, 2, 0, 2);
			gridBagConstraints24.gridx = 1;
			jPanel2 = new JPanel();
			jPanel2.setLayout(new GridBagLayout());
			jPanel2.add(getJButton(), gridBagConstraints24);
			jPanel2.add(getBtnSelectAll(), gridBagConstraints25);
		}
		return jPanel2;
	}

	/**
	 * This method initializes jButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJButton() {
		if (jButton == null) {
			jButton = new JButton();
			jButton.setText(Messages.getString("CatalogManagerPanel.jButton.text")); //$NON-NLS-1$
			jButton.setToolTipText(Messages.getString("CatalogManagerPanel.jButton.toolTipText")); //$NON-NLS-1$
			jButton.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					// The loop covers the rows from the lowest to the highest selected index and
					// skips unselected rows in between. Removal relies on URIMapCatalogEntry
					// equality with the entry rebuilt from the row.
					int minRow = getJTable().getSelectionModel().getMinSelectionIndex();
					int maxRow = getJTable().getSelectionModel().getMaxSelectionIndex();
					// With no selection both indexes are -1 and the loop is skipped
					for(int i = Math.max(minRow, 0); i <= maxRow; i++) {
						if(!getJTable().isRowSelected(i)) continue;
						URI source =  (URI) getJTable().getModel().getValueAt(i, 0);
						URI target =  (URI) getJTable().getModel().getValueAt(i, 1);
						URIMapCatalogEntry ce = new URIMapCatalogEntry(source, target);
						// The flag is set only when an entry was actually found and removed; the
						// table is rebuilt afterwards whether or not anything matched.
						if(vEntries.remove(ce)) {
							getFlagSaveCatalogBeforeExitHandler().setFlagValue(true);
						}
					}
					((URIMapTableModel)getJTable().getModel()).update();
				}
			});
		}
		return jButton;
	}

	/**
	 * This method initializes btnSelectAll	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getBtnSelectAll() {
		if (btnSelectAll == null) {
			btnSelectAll = new JButton();
			btnSelectAll.setText(Messages.getString("CatalogManagerPanel.btnSelectAll.text")); //$NON-NLS-1$
			btnSelectAll.setToolTipText(Messages.getString("CatalogManagerPanel.btnSelectAll.toolTipText")); //$NON-NLS-1$
			btnSelectAll.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					// Selects rows 0 through the last row index.
					getJTable().getSelectionModel().setSelectionInterval(0, getJTable().getRowCount()-1);
				}

			});
		}
		return btnSelectAll;
	}

	/**
	 * Two read-only columns, source then target; update clears all rows and adds one for each URI
	 * mapping entry in vEntries, in vector order.
	 */
	private class URIMapTableModel extends DefaultTableModel {
		private static final long serialVersionUID = 19879786L;

		public URIMapTableModel() {
			super(new String []{"File", "Maps to"}, 0);
		}
		
		@Override
		public boolean isCellEditable(int row, int col) {
			return false;
		}

		public void update() {
			Iterator<CatalogEntry> iUri = vEntries.iterator();
			setRowCount(0);
			while(iUri.hasNext()) {
				CatalogEntry ce = iUri.next();
				if(ce instanceof URIMapCatalogEntry) {
					addRow(new Object[] {ce.getOfficialPath(), ce.getLocalPath()});
				}
			}
		}
		
	}

	/**
	 * update copies vEntries before sorting so the vector's own order, used by save(), is
	 * untouched. It then rebuilds the root's children from named entries only and fires a
	 * structure change, which reloads the whole tree and drops its selection.
	 */
	private class CatalogCacheModel extends DefaultTreeModel {
		private static final long serialVersionUID = -7879462951442490621L;

		public CatalogCacheModel() {
			super(new DefaultMutableTreeNode("root"));
		}
		
		public void update() {
			Vector<CatalogEntry> vNew = new Vector<CatalogEntry>(vEntries);
			Collections.sort(vNew, CATALOGENTRYSINGLETON);
			Iterator<CatalogEntry> iUri = vNew.iterator();
			DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode)getRoot();
			rootNode.removeAllChildren();
			while(iUri.hasNext()) {
				CatalogEntry ce = iUri.next();
				if(ce instanceof NamedCatalogEntry) {
					rootNode.add(new DefaultMutableTreeNode(ce));
				}
			}
			this.fireTreeStructureChanged(rootNode, new TreePath[] {new TreePath(rootNode)}, null, null);
		}
	}
	
	/**
	 * Draws nodes without icons and with 5 pixels of side padding, and shows a named entry by its
	 * name instead of the entry's toString.
	 */
	private class CatalogCellRenderer extends DefaultTreeCellRenderer {
		private static final long serialVersionUID = -1093341213107377011L;
		
		private CatalogCellRenderer() {
			this.setIcon(null);
			this.setLeafIcon(null);
			this.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
		}

		@Override
		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean exp, boolean leaf, int row, boolean hasFocus) {
			if(value instanceof DefaultMutableTreeNode) {
				Object obMe = ((DefaultMutableTreeNode)value).getUserObject();
				if(obMe instanceof NamedCatalogEntry) {
					value = ((NamedCatalogEntry)obMe).getName();
				}
			}
			return super.getTreeCellRendererComponent(tree, value, sel, exp, leaf, row, hasFocus);
		}
		
	}

	/**
	 * Orders named entries by String.compareTo on the names, which is case-sensitive, so "Zeta"
	 * sorts before "alpha"; any pair that is not two named entries compares equal, and
	 * Collections.sort keeps such entries in their input order because it is stable.
	 */
	private static class CatalogEntrySorter implements Comparator<CatalogEntry>{

		@Override
		public int compare(CatalogEntry o1, CatalogEntry o2) {
			if(o1 instanceof NamedCatalogEntry && o2 instanceof NamedCatalogEntry) {
				return ((NamedCatalogEntry) o1).getName().compareTo(((NamedCatalogEntry)o2).getName());
			}
			return 0;
		}
		
	}
	
	/**
	 * Loader callback for the from-official flow. When loading finishes, its work is queued on the
	 * Swing thread. Given a DTS, validation errors are thrown first, so a failing DTS adds no
	 * entry; otherwise every taxonomy and linkbase document is copied under the entry's local
	 * folder and the entry is added.
	 */
	private class WaitingLoadingThread implements HasReceiveXBRLLoadingEvents {

		private DTSPathCatalogEntry ce;
	
		public WaitingLoadingThread(DTSPathCatalogEntry ce) {
			this.ce = ce;
		}
		
		@Override
		public void loadingFinished(final LoadDTSInThread ldThread, @SuppressWarnings("unused") LoadingStatus status) {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					if(ldThread.getDts() !=  null) {
						try {
							DTSContainer dtsc = ldThread.getDts();
							ldThread.getValidationReport().throwExceptions();
							URI baseURI = dtsc.getRootURI().resolve(".").normalize();
							Iterator<URI> itTxanomyURIs = dtsc.getTaxonomyURIs();
							while(itTxanomyURIs.hasNext()) {
								URI taxonomyURI = itTxanomyURIs.next();
								// Only documents for which XBRL.getDocumentSource returns null are
								// copied; the rest are skipped.
								if(XBRL.getDocumentSource(taxonomyURI) == null) {
									XBRLTaxonomy xbrld = dtsc.getTaxonomyByURI(taxonomyURI);
									processDocument(ce.getLocalPath(), baseURI, xbrld);
								}
							}
							Iterator<URI> itLinkbasesURIs = dtsc.getLinkbaseURIs();
							while(itLinkbasesURIs.hasNext()) {
								URI linkbaseURI = itLinkbasesURIs.next();
								if(XBRL.getDocumentSource(linkbaseURI) == null) {
									XBRLLinkbase xbrld = dtsc.getLinkbaseByURI(linkbaseURI);
									processDocument(ce.getLocalPath(), baseURI, xbrld);
								}
							}
							addCatalogEntry(ce);
						} catch (XBRLValidationException e) {
							ExceptionDialog.showMessage(e);
						} finally {
							// Buttons are re-enabled in finally, so a validation failure also
							// restores them; this is reached only when the loader produced a DTS.
							enableOpen();
						}
					}
				}
				private void processDocument(URI localPath, URI baseURI, XBRLDocument xbrld) {
					URI absDocURI = xbrld.getDocumentURI();
					URI relDocURI = URITools.relativizeMore(baseURI, absDocURI);
					if(!relDocURI.isAbsolute()) {
						// Store the file on disk (relDocURI is relative);
						URI targetURI = localPath.resolve(relDocURI);
						boolean goOn = true;
						if(relDocURI.getPath().startsWith("..")) {
							goOn = JOptionPane.showConfirmDialog(getJFrame(), "The file at " + absDocURI.toString() + "\nResolves to local file " + targetURI.toString()  + " Which is not under " + localPath.toString() +
									" directory.\nProceed with copy to local destination?\n\nNote: Directories will be created as they are needed.", "Information:", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
						}
						if(goOn) {
							// The document's folder, with the file name stripped, is created
							// before the save, since nested paths like dim/ may not exist yet.
							URI destFileDir = targetURI.resolve(".").normalize();
							new File(destFileDir).mkdirs();
							try {
								XMLTools.saveDocumentFile(new File(targetURI), xbrld.getDocument());
							} catch (IOException e) {
								ExceptionDialog.showMessage(e);
							}
						}
					} else {
						// The file is outside the taxonomy; it is not stored, only reported.
						JOptionPane.showMessageDialog(getJFrame(), "The file at " + absDocURI.toString() + "\nis not local to the loaded taxonomy and will not be stored in the local cache.\nYou may be interested in creating a new entry using this file later.", "Information:", JOptionPane.INFORMATION_MESSAGE);
					}
				}
			});
		}

		@Override
		public void dtsCreated(DTSContainer dtsc) {
			firePropertyChange("DTSCREATED", null, dtsc);
		}
		
	}

	/**
	 * This method initializes txtExtraPath	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getTxtExtraPath() {
		// On focus loss, stores the text as the selected zip entry's inner path; save() later
		// appends '/' to it and leaves it out when empty.
		if (txtExtraPath == null) {
			txtExtraPath = new JTextField();
			txtExtraPath.addFocusListener(new FocusAdapter() {
				
				public void focusLost(FocusEvent e) {
					TreePath tp = getJTreeCache().getSelectionPath();
					DefaultMutableTreeNode node = (DefaultMutableTreeNode)tp.getLastPathComponent();
					if(node != null) {
						if(node.getUserObject() instanceof ZipCatalogEntry) {
							((ZipCatalogEntry)node.getUserObject()).setLocalZipPath(getTxtExtraPath().getText());
						}
					}
				}
				
			});
			txtExtraPath.setToolTipText(Messages.getString("CatalogManagerPanel.txtExtraPath.toolTipText")); //$NON-NLS-1$
		}
		return txtExtraPath;
	}

}

/*
 * Shows a modal dialog in which the user picks taxonomy files, or a taxonomy entry point, from the
 * configured catalog. The model's update reads the catalog entries into vEntries, sorts the named
 * ones into top-level tree nodes, and writes each node's label into an in-memory Lucene index so
 * the search field can jump to a match. Selecting an entry that has entry points adds them as
 * child nodes, and those children are removed again when the selection moves on. OK, double-click
 * and the files button all run doSelectTaxonomyFile, which fills uFinal and status and then
 * disposes the dialog. The wizard button instead hands over to the itmm composer dialog, and the
 * result is read through getStatus, getSelected and getSelectedName.
 */
package com.elbeno.xbrl.uitools.catalog;

import com.elbeno.xbrl.gui.basic.AppContext;
import com.elbeno.xbrl.gui.basic.ExceptionDialog;
import com.elbeno.xbrl.om.Platform;
import com.elbeno.xbrl.om.resolvers.TaxonomyPackageURIResolver;
import com.elbeno.xbrl.om.resolvers.TaxonomyPackageURIResolver.EntryPointHRefs;
import com.elbeno.xbrl.om.resolvers.TaxonomyPackageURIResolver.EntryPointLangInfo;
import com.elbeno.xbrl.uitools.ComposeDTS;
import com.elbeno.xbrl.uitools.XBRLFileViewWithIcons;
import com.elbeno.xbrl.uitools.itmm.RSitmmException;
import com.elbeno.xbrl.uitools.itmm.RSitmmProcessor;
import com.elbeno.xbrl.uitools.itmm.gui.DTSComposerItmmDialog;
import com.elbeno.xbrl.util.OEM;
import com.elbeno.xbrl.util.URITools;
import com.elbeno.xbrl.util.XBRLFileViewClass;
import com.elbeno.xbrl.util.zip.TaxonomyCatalogFileSystemView;
import com.elbeno.xbrl.util.zip.ZipFileSystemView;
import com.rs.lic.LicenseVerificationException;
import com.rs.xbrl.common.gui.GUIIcons;
import com.rs.xbrl.common.gui.JWikiButton;
import com.rs.xbrl.common.gui.JWikiDelegate;
import com.rs.xbrl.common.gui.LabelsProviderLucene;
import com.rs.xbrl.common.gui.balloons.AppBalloon;
import com.rs.xbrl.common.gui.balloons.AppBalloonManager;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.StoredField;
import org.apache.lucene.document.TextField;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.index.IndexableField;
import org.apache.lucene.queryparser.classic.QueryParser;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.RAMDirectory;

public class SelectTaxonomyFromCatalog extends JDialog
{

	private static final long serialVersionUID = 47926041935834596L;
	/**
	 * Shared root of the tree model, created lazily by getTRoot. Its child at position n is the
	 * catalog entry whose Lucene document has key n.
	 */
	private DefaultMutableTreeNode root = null;

	/*
	 * GUI part
	 */
	private JPanel jContentPane = null;
	private JLabel jLabel = null;
	private JScrollPane jScrollPane = null;
	private JTree jTreeCatalog = null;
	private JPanel jPanel = null;
	private JButton btnCancel = null;
	private JButton btnFiles = null;
	/**
	 * Filled by ComposeDTS.readCatalog during update. The linked set keeps the read order, which
	 * doSelectTaxonomyFile relies on because the first matching entry wins when mapping files.
	 */
	private HashSet<CatalogEntry> vEntries = new LinkedHashSet<CatalogEntry>();
	public static final int OK = 0;
	public static final int CANCEL = -1;
	/**
	 * Starts as CANCEL, so closing the window without a button reports CANCEL.
	 */
	private int status = CANCEL;
	private URI[] uFinal = null;
	private JButton btnWizard = null;
	private DTSComposerItmmDialog itmmDialog = null;
	/**
	 * URLs given through setSelected. They are only forwarded to the wizard composer dialog.
	 */
	private URI[] selectedURLs = null;
	private JPanel jPanelTop = null;
	private JWikiButton jWikiButton = null;
	/**
	 * Set only when an entry point is chosen, and reset to null at the start of every
	 * doSelectTaxonomyFile.
	 */
	private String entryPointName = null;
	private JWikiDelegate.JWikiData WIKI_SELECT_FROM_CATALOG_DIALOG_PAGE = new JWikiDelegate.JWikiData("Select_Taxonomy_From_Catalog", this);
	private JButton btnRemoteCatalog;
	private JButton btnOk;
	private Component horizontalGlue;
	private JTextField txtSearch;
	private Component horizontalGlue_1;
	/**
	 * Lucene search state: the directory persists across updates, while reader, searcher and
	 * qParser are rebuilt at the end of each update and used by searchAndSelect.
	 */
	private Directory directory = null;
	private DirectoryReader reader = null;
	private IndexSearcher searcher = null;
	private QueryParser qParser = null;

	/**
	 * Builds the visible label, unwrapping a tree node first. Named entries show their name,
	 * others use toString, and versioned entries get a suffix, so name X with version 1.0 becomes
	 * "X (<localized version word>: 1.0)". Both the renderer and the index use it, so searches
	 * match the text the user sees.
	 */
	private String entryToString(Object cEntry)
	{
		StringBuilder sb = new StringBuilder();
		if (cEntry instanceof DefaultMutableTreeNode)
			cEntry = ((DefaultMutableTreeNode) cEntry).getUserObject();
		if (cEntry instanceof NamedCatalogEntry)
			sb.append(((NamedCatalogEntry) cEntry).getName());
		else
			sb.append(cEntry.toString());
		if (cEntry instanceof VersionCatalogEntry)
		{
			sb.append(" (");
			sb.append(Messages.getString("SelectTaxonomyFromCatalog.CatalogCellRenderer.version"));
			sb.append(": ");
			sb.append(((VersionCatalogEntry) cEntry).getVersion());
			sb.append(")");
		}
		return sb.toString();
	}

	/**
	 * This method initializes root
	 */
	private DefaultMutableTreeNode getTRoot()
	{
		if (root == null)
		{
			root = new DefaultMutableTreeNode("root");
		}
		return root;
	}

	/**
	 * @param owner
	 */
	public SelectTaxonomyFromCatalog(Window owner)
	{
		super(owner, Dialog.ModalityType.APPLICATION_MODAL);
		initialize();
		setLocation(ExceptionDialog.relativePosition(owner));
	}

	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize()
	{
		setSize(640, 364);
		setTitle(Messages.getString("SelectTaxonomyFromCatalog.this.title")); //$NON-NLS-1$
		setContentPane(getJContentPane());
	}

	/**
	 * This method initializes jContentPane
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane()
	{
		// Three stacked rows: the search bar, then the tree scroll pane, which takes all extra
		// space (weights 1.0), then the button row at gridy 2.
		if (jContentPane == null)
		{
			GridBagConstraints gbc_jPanelTop = new GridBagConstraints();
			gbc_jPanelTop.insets = new Insets(5, 5, 5, 5);
			gbc_jPanelTop.fill = GridBagConstraints.HORIZONTAL;
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.gridx = 0;
			gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints1.insets = new Insets(5, 5, 5, 5);
			gridBagConstraints1.gridy = 2;
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.fill = GridBagConstraints.BOTH;
			gridBagConstraints.gridy = 1;
			gridBagConstraints.weightx = 1.0;
			gridBagConstraints.weighty = 1.0;
			gridBagConstraints.insets = new Insets(0, 5, 0, 5);
			gridBagConstraints.gridx = 0;
			jContentPane = new JPanel();
			jContentPane.setLayout(new GridBagLayout());
			jContentPane.add(getJPanelTop(), gbc_jPanelTop);
			jContentPane.add(getJScrollPane(), gridBagConstraints);
			jContentPane.add(getJPanel(), gridBagConstraints1);
		}
		return jContentPane;
	}

	/**
	 * This method initializes jScrollPane
	 * 
	 * @return javax.swing.JScrollPane
	 */
	private JScrollPane getJScrollPane()
	{
		// Besides wrapping the tree, attaches a help balloon. When updateDaysLeft is negative it
		// shows the license-expired text; otherwise it shows the catalog text, and only when OEM
		// access "URIFromCatalog" is granted. Balloon and license exceptions are swallowed so the
		// dialog still builds.
		if (jScrollPane == null)
		{
			jScrollPane = new JScrollPane();
			jScrollPane.setViewportView(getJTree());
			try
			{
				if (Platform.getVerifier().updateDaysLeft() < 0)
				{
					try
					{
						AppBalloonManager.setVisible("SelectTaxonomyFromCatalogWhenLicenseExpired");
						AppBalloon.BalloonFactory(
								"SelectTaxonomyFromCatalogWhenLicenseExpired",
								jScrollPane,
								FileMessages.getString("SelectTaxonomyFromCatalogWhenLicenseExpired.BallonText.html"));
					}
					catch (Exception ex)
					{
					}
				}
				else
				{
					if (OEM.RSAccess("URIFromCatalog"))
					{
						try
						{
							AppBalloon.BalloonFactory(
									"SelectTaxonomyFromCatalog",
									jScrollPane,
									FileMessages.getString("SelectTaxonomyFromCatalog.BallonText.html"));
						}
						catch (Exception ex)
						{
						}
					}
				}
			}
			catch (LicenseVerificationException lEx)
			{
			}
		}
		return jScrollPane;
	}

	/**
	 * This method initializes jTree
	 * 
	 * @return javax.swing.JTree
	 */
	private JTree getJTree()
	{
		if (jTreeCatalog == null)
		{
			jTreeCatalog = new JTree()
			{
				private static final long serialVersionUID = -6559689478760499603L;

				// Walks the hovered path from the root down and returns the last segment of the
				// first CatalogEntry's local path. For /a/b/cat.zip that is "cat.zip", so an
				// entry-point child shows its parent catalog's file name.
				@Override
				public String getToolTipText(MouseEvent evt)
				{
					TreePath tp = jTreeCatalog.getPathForLocation(evt.getX(), evt.getY());
					if (tp != null)
					{
						for (Object o : tp.getPath())
						{
							if (o instanceof DefaultMutableTreeNode)
							{
								Object uo = ((DefaultMutableTreeNode) o).getUserObject();
								if (uo instanceof CatalogEntry)
								{
									String tooltTip = ((CatalogEntry) uo).getLocalPath().getPath();
									return tooltTip.substring(tooltTip.lastIndexOf('/') + 1);
								}
							}
						}
					}
					return super.getToolTipText(evt);
				}
			};
			// JTree tooltips only appear once the tree is registered with the shared
			// ToolTipManager.
			ToolTipManager.sharedInstance().registerComponent(jTreeCatalog);
			// Constructing the model runs update immediately, so the catalog is loaded while the
			// dialog is being built.
			jTreeCatalog.setModel(new CatalogListModel());
			jTreeCatalog.setRootVisible(false);
			jTreeCatalog.setCellRenderer(new CatalogCellRenderer());
			jTreeCatalog.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

			// In express mode double-click selection is left out unless the OEM option enables it.
			if (AppContext.isExpress() && !OEM.isTaxonomyDoubleClickOpenFileContent())
			{
				// Do not allow double click on express
			}
			else
			{
				jTreeCatalog.addMouseListener(new MouseAdapter()
				{
					@Override
					public void mouseClicked(MouseEvent e)
					{
						if (e.getClickCount() == 2)
						{
							doSelectTaxonomyFile();
						}
					}
				});
			}
			// Keeps at most one catalog entry expanded with its entry points as children, and
			// enables the buttons that fit the new selection.
			jTreeCatalog.addTreeSelectionListener(new TreeSelectionListener()
			{
				// Node of the catalog entry that last received entry-point children.
				private DefaultMutableTreeNode lastCatalogEntry = null;

				@Override
				public void valueChanged(TreeSelectionEvent ev)
				{
					// Three path components mean root, catalog entry and entry point; in that case
					// the previous entry's children are kept.
					boolean justNewCatalogEntry = ev.getPath().getPathCount() == 3;
					TreePath nls = ev.getNewLeadSelectionPath();
					Object newCp = null;
					Object realNew = null;
					if (nls != null)
					{
						newCp = nls.getLastPathComponent();
						if (newCp instanceof DefaultMutableTreeNode)
							realNew = ((DefaultMutableTreeNode) newCp).getUserObject();
					}
					// Collapses the previous entry and drops its children. nodesWereRemoved needs
					// both the indices and the removed nodes, so they are collected before
					// removeAllChildren.
					if (lastCatalogEntry != null && !justNewCatalogEntry)
					{
						TreePath lastCP = new TreePath(lastCatalogEntry.getPath());
						getJTree().collapsePath(lastCP);
						int nc = lastCatalogEntry.getChildCount();

						int[] childIndices = new int[nc];
						Object[] removedChildren = new Object[nc];
						for (int i = 0; i < nc; i++)
						{
							childIndices[i] = i;
							removedChildren[i] = lastCatalogEntry.getChildAt(i);
						}
						lastCatalogEntry.removeAllChildren();
						((CatalogListModel) getJTree().getModel()).nodesWereRemoved(lastCatalogEntry, childIndices, removedChildren);
					}

					if (realNew != null)
					{
						// Only a CatalogEntry becomes the parent for entry-point children that are
						// added later.
						if (realNew instanceof CatalogEntry)
							lastCatalogEntry = (DefaultMutableTreeNode) newCp;
						if (realNew instanceof WithEntryPoints)
						{
							WithEntryPoints cEntry = (WithEntryPoints) realNew;

							// Adds one child per entry point, reports indices 0 to n-1 to the
							// model and then expands the entry so they become visible.
							int[] childIndices = new int[cEntry.getEntryPoints().size()];
							int x = 0;
							for (TaxonomyPackageURIResolver.EntryPointLangInfo cInfo : cEntry.getEntryPoints())
							{
								lastCatalogEntry.add(new DefaultMutableTreeNode(cInfo));
								childIndices[x] = x;
								x++;
							}
							((CatalogListModel) getJTree().getModel()).nodesWereInserted(lastCatalogEntry, childIndices);
							TreePath lastCP = new TreePath(lastCatalogEntry.getPath());
							getJTree().expandPath(lastCP);
						}
						// Wizard is enabled only for entries that allow it, files only for ZIP,
						// DTS path or taxonomy-package entries, and OK only for an entry point.
						if (realNew instanceof WizardCatalogEntry)
							getBtnWizard().setEnabled(((WizardCatalogEntry) realNew).isWizardAllowed());
						else
							getBtnWizard().setEnabled(false);
						if (realNew instanceof ZipCatalogEntry || realNew instanceof DTSPathCatalogEntry
								|| realNew instanceof TaxonomyCatalogCatalogEntry)
							getBtnFiles().setEnabled(true);
						else
							getBtnFiles().setEnabled(false);
						if (realNew instanceof EntryPointLangInfo)
							getBtnOk().setEnabled(true);
						else
							getBtnOk().setEnabled(false);
					}
					else
					{
						// With nothing selected, all three action buttons are disabled.
						getBtnFiles().setEnabled(false);
						getBtnWizard().setEnabled(false);
						getBtnOk().setEnabled(false);
					}
				}
			});
		}
		return jTreeCatalog;
	}

	/**
	 * This method initializes jPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanel()
	{
		if (jPanel == null)
		{
			jPanel = new JPanel();
			jPanel.setLayout(new GridBagLayout());
			// Running column index, so the optional remote-catalog button leaves no empty column
			// when absent.
			int gx = 0;
			GridBagConstraints gbc_btnFiles = new GridBagConstraints();
			gbc_btnFiles.gridx = gx;
			gbc_btnFiles.gridy = 0;
			gbc_btnFiles.insets = new Insets(0, 5, 0, 5);
			jPanel.add(getBtnFiles(), gbc_btnFiles);
			gx++;
			GridBagConstraints gbc_btnWizard = new GridBagConstraints();
			gbc_btnWizard.insets = new Insets(0, 0, 0, 5);
			gbc_btnWizard.gridx = gx;
			gbc_btnWizard.gridy = 0;
			jPanel.add(getBtnWizard(), gbc_btnWizard);

			if (OEM.RSAccess("URIFromCatalog"))
			{
				gx++;
				GridBagConstraints gbc_btnRemoteCatalog = new GridBagConstraints();
				gbc_btnRemoteCatalog.insets = new Insets(0, 0, 0, 5);
				gbc_btnRemoteCatalog.gridx = gx;
				gbc_btnRemoteCatalog.gridy = 0;
				jPanel.add(getBtnRemoteCatalog(), gbc_btnRemoteCatalog);
			}

			// The glue takes all spare width (weightx 1.0), pushing OK and Cancel to the right
			// end.
			gx++;
			GridBagConstraints gbc_horizontalGlue = new GridBagConstraints();
			gbc_horizontalGlue.weightx = 1.0;
			gbc_horizontalGlue.gridx = gx;
			gbc_horizontalGlue.gridy = 0;
			jPanel.add(getHorizontalGlue(), gbc_horizontalGlue);
			gx++;
			GridBagConstraints gbc_btnOk = new GridBagConstraints();
			gbc_btnOk.insets = new Insets(0, 0, 0, 5);
			gbc_btnOk.gridx = gx;
			gbc_btnOk.gridy = 0;
			jPanel.add(getBtnOk(), gbc_btnOk);
			gx++;
			GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			gridBagConstraints2.gridx = gx;
			gridBagConstraints2.gridy = 0;
			jPanel.add(getBtnCancel(), gridBagConstraints2);
		}
		return jPanel;
	}

	/**
	 * This method initializes btnCancel
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getBtnCancel()
	{
		if (btnCancel == null)
		{
			btnCancel = new JButton();
			btnCancel.setText(Messages.getString("SelectTaxonomyFromCatalog.btnCancel.text")); //$NON-NLS-1$
			btnCancel.addActionListener(new ActionListener()
			{

				@Override
				public void actionPerformed(ActionEvent e)
				{
					status = CANCEL;
					dispose();
				}
			});
			// Focus is requested later on the event thread, after the button has been placed in
			// the dialog.
			SwingUtilities.invokeLater(new Runnable()
			{
				@Override
				public void run()
				{
					btnCancel.requestFocusInWindow();
				}
			});
		}
		return btnCancel;
	}

	/**
	 * This method initializes btnFiles
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getBtnFiles()
	{
		if (btnFiles == null)
		{
			btnFiles = new JButton();
			btnFiles.setText(Messages.getString("SelectTaxonomyFromCatalog.btnOk.text")); //$NON-NLS-1$
			btnFiles.setEnabled(false);
			// Sized like the wizard button so the buttons line up.
			btnFiles.setPreferredSize(getBtnWizard().getPreferredSize());
			btnFiles.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					doSelectTaxonomyFile();
				}
			});
		}
		return btnFiles;
	}

	/**
	 * Sets up multi-file selection with the XBRL filters, XBRL document files preselected, and an
	 * accessory panel that follows the chooser's property changes.
	 */
	private void configureFileChooser(JFileChooser jFileChooser)
	{
		jFileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		jFileChooser.setMultiSelectionEnabled(true);
		jFileChooser.setAcceptAllFileFilterUsed(true);
		jFileChooser.addChoosableFileFilter(XBRLFileViewClass.XBRLGENERICDOCUMENTFILEFILTER);
		jFileChooser.addChoosableFileFilter(XBRLFileViewClass.XBRLDOCUMENTFILEFILTER);
		jFileChooser.addChoosableFileFilter(XBRLFileViewClass.XBRLREPORTSFILEFILTER);
		jFileChooser.addChoosableFileFilter(XBRLFileViewClass.XMLFILEFILTER);
		jFileChooser.addChoosableFileFilter(XBRLFileViewClass.XBRLFILEFILTER);
		jFileChooser.addChoosableFileFilter(XBRLFileViewClass.XSDFILEFILTER);
		jFileChooser.setFileFilter(XBRLFileViewClass.XBRLDOCUMENTFILEFILTER);
		jFileChooser.setDialogTitle(Messages.getString("SelectTaxonomyFromCatalog.btnFiles.dialog.title"));
		jFileChooser.setDialogType(JFileChooser.OPEN_DIALOG);
		jFileChooser.setFileView(new XBRLFileViewWithIcons());
		DocumentTypePanel dtAccessory = new DocumentTypePanel();
		jFileChooser.addPropertyChangeListener(dtAccessory);
		jFileChooser.setAccessory(dtAccessory);
		jFileChooser.setLocation(ExceptionDialog.relativePosition(this));

	}

	/**
	 * Dispatches on the selected node's user object. Each successful branch fills uFinal, sets
	 * status to OK and disposes. If the chooser is cancelled, the dialog stays open and status
	 * keeps its previous value.
	 */
	private void doSelectTaxonomyFile()
	{
		entryPointName = null;
		Object sel = getJTree().getLastSelectedPathComponent();
		if (sel instanceof DefaultMutableTreeNode)
			sel = ((DefaultMutableTreeNode) sel).getUserObject();
		if (sel instanceof DTSPathCatalogEntry)
		{
			DTSPathCatalogEntry cCE = (DTSPathCatalogEntry) sel;
			// The chooser starts in the entry's local directory.
			JFileChooser jFileChooser = new JFileChooser(new File(cCE.getLocalPath()).toString());
			configureFileChooser(jFileChooser);

			if (jFileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
			{
				// One result URI per chosen file, in selection order.
				uFinal = new URI[jFileChooser.getSelectedFiles().length];
				int i = 0;
				for (File cf : jFileChooser.getSelectedFiles())
				{
					URI cfu = cf.toURI();
					String cfus = cfu.toString();
					int before = i;
					// For each file, entries are tried in vEntries order. A file under a package
					// remapping keeps its file URI. A file whose URI starts with an entry's local
					// path is rewritten onto that entry's official path, so local base L plus
					// "a/b.xsd" becomes the official base resolved with the relative part that
					// relativizeMore returns.
					Outer:
					for (CatalogEntry ce : vEntries)
					{
						if (ce instanceof TaxonomyCatalogCatalogEntry)
						{
							for (URI cu : ((TaxonomyCatalogCatalogEntry) ce).getTaxonomyPackage().getRemappings())
							{
								if (cfus.startsWith(cu.toString()))
								{
									uFinal[i++] = cfu;
									break Outer;
								}
							}
						}
						else
						{
							if (cfus.startsWith(ce.getLocalPath().toString()))
							{
								URI tURI = URITools.relativizeMore(ce.getLocalPath(), cfu);
								uFinal[i++] = ce.getOfficialPath().resolve(tURI);
								break;
							}
						}
					}
					// A file outside every catalog entry keeps its own file URI.
					if (i == before)
						uFinal[i++] = cfu;
				}
				status = OK;
				dispose();
			}
		}
		else if (sel instanceof ZipCatalogEntry)
		{
			ZipCatalogEntry cCE = (ZipCatalogEntry) sel;
			try
			{
				// Lets the user browse inside the ZIP. The view is built from the archive, its
				// official path and its local ZIP path, and the chosen File objects are turned
				// into URIs as they are.
				ZipFileSystemView zipFileSystemView = new ZipFileSystemView(new File(cCE.getLocalPath()), cCE.getOfficialPath(),
						cCE.getLocalZipPath());
				JFileChooser jFileChooser = new JFileChooser(zipFileSystemView.getHomeDirectory(), zipFileSystemView);
				configureFileChooser(jFileChooser);

				if (jFileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
				{
					uFinal = new URI[jFileChooser.getSelectedFiles().length];
					int i = 0;
					for (File cf : jFileChooser.getSelectedFiles())
					{
						URI cfu = cf.toURI();
						uFinal[i++] = cfu;
					}
					status = OK;
					dispose();
				}
			}
			catch (IOException e)
			{
				// I/O failures are only printed, and the dialog stays open.
				e.printStackTrace();
			}
		}
		else if (sel instanceof TaxonomyCatalogCatalogEntry)
		{
			TaxonomyCatalogCatalogEntry cCE = (TaxonomyCatalogCatalogEntry) sel;
			// Browses the taxonomy package through its own file-system view, and the chosen files'
			// URIs are returned as they are.
			TaxonomyCatalogFileSystemView zipFileSystemView = new TaxonomyCatalogFileSystemView(cCE.getTaxonomyPackage());
			JFileChooser jFileChooser = new JFileChooser(zipFileSystemView.getHomeDirectory(), zipFileSystemView);
			configureFileChooser(jFileChooser);

			if (jFileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
			{
				uFinal = new URI[jFileChooser.getSelectedFiles().length];
				int i = 0;
				for (File cf : jFileChooser.getSelectedFiles())
				{
					URI cfu = cf.toURI();
					uFinal[i++] = cfu;
				}
				status = OK;
				dispose();
			}
		}
		else if (sel instanceof EntryPointLangInfo)
		{
			// An entry point returns all its hrefs and keeps its name for getSelectedName.
			EntryPointLangInfo cInfo = (EntryPointLangInfo) sel;

			EntryPointHRefs hrefs = cInfo.getHrefs();
			entryPointName = cInfo.getName();
			uFinal = hrefs.toArray(new URI[hrefs.size()]);
			status = OK;
			dispose();
		}
	}

	/**
	 * After the wizard this holds the composer's status. JOptionPane.OK_OPTION is 0, the same
	 * value as OK.
	 */
	public int getStatus()
	{
		return status;
	}

	/**
	 * Null until some selection has succeeded.
	 */
	public URI[] getSelected()
	{
		return uFinal;
	}

	/**
	 * This method initializes btnWizard
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getBtnWizard()
	{
		if (btnWizard == null)
		{
			btnWizard = new JButton();
			btnWizard.setText(Messages.getString("SelectTaxonomyFromCatalog.btnWizard.text"));
			btnWizard.setEnabled(false);
			btnWizard.addActionListener(new ActionListener()
			{

				@Override
				public void actionPerformed(ActionEvent e)
				{
					// Looks for "wizard.itmm" in the entry's local directory, or at the root of
					// the ZIP.
					Object sel = getJTree().getLastSelectedPathComponent();
					if (sel instanceof DefaultMutableTreeNode)
						sel = ((DefaultMutableTreeNode) sel).getUserObject();
					if (sel instanceof DTSPathCatalogEntry)
					{
						// Standard URI resolution: a local path ending in "/" gets the file inside
						// that directory; otherwise the last path segment is replaced.
						URI aURI = ((DTSPathCatalogEntry) sel).getLocalPath().resolve("wizard.itmm");
						try
						{
							RSitmmProcessor p = new RSitmmProcessor(aURI);
							editUsingProcessor(p);
						}
						catch (RSitmmException e2)
						{
							ExceptionDialog.showMessage(e2);
						}
					}
					else if (sel instanceof ZipCatalogEntry)
					{
						ZipCatalogEntry zcE = (ZipCatalogEntry) sel;
						URI localPath = zcE.getLocalPath();
						try
						{
							// The archive is closed in the finally block, which also runs on the
							// early return when the entry is missing.
							ZipFile zipFileSystemView = new ZipFile(new File(localPath));
							try
							{
								ZipEntry zipEntry = zipFileSystemView.getEntry("wizard.itmm");
								if (zipEntry != null)
								{
									InputStream inputStream = zipFileSystemView.getInputStream(zipEntry);
									try
									{
										// The processor reads from the ZIP stream and gets
										// "XBRLCatalog.xml" resolved against the official path as
										// its catalog location.
										URI ccatalogURI = zcE.getOfficialPath().resolve("XBRLCatalog.xml");
										RSitmmProcessor p = new RSitmmProcessor(inputStream, ccatalogURI.toString());

										editUsingProcessor(p);
									}
									catch (RSitmmException e1)
									{
										ExceptionDialog.showMessage(e1);
									}
									inputStream.close();
								}
								else
								{
									// Without a wizard.itmm there is nothing to process, so the
									// user is warned and the dialog stays open.
									JOptionPane.showMessageDialog(
											SelectTaxonomyFromCatalog.this,
											"There should be a file called wizard.itmm at the root level of the ZIP file.\nBut that file does not exists!\n\nCannot continue.",
											"Operation cancelled",
											JOptionPane.WARNING_MESSAGE);
									return;
								}
							}
							finally
							{
								zipFileSystemView.close();
							}
						}
						catch (ZipException e1)
						{
							ExceptionDialog.showMessage(e1);
						}
						catch (IOException e1)
						{
							ExceptionDialog.showMessage(e1);
						}
					}
				}

				// Reuses one composer dialog, cleared and seeded with the processor, this dialog's
				// location and the URLs from setSelected. This dialog is disposed before the
				// composer is shown. Status is read once setVisible returns, and uFinal is
				// replaced only on OK_OPTION.
				private void editUsingProcessor(RSitmmProcessor p)
				{
					DTSComposerItmmDialog itmmDialog = getItmmComposerDialog();
					itmmDialog.clear();
					itmmDialog.setItmmProcessor(p);
					itmmDialog.setLocation(getLocation());
					itmmDialog.setURLs(selectedURLs);
					dispose();
					itmmDialog.setVisible(true);
					status = itmmDialog.getStatus();
					if (status == JOptionPane.OK_OPTION)
					{
						uFinal = itmmDialog.getURLs();
					}
				}
			});
		}
		return btnWizard;
	}

	/**
	 * Created once and owned by this dialog's owner, not by this dialog.
	 */
	private DTSComposerItmmDialog getItmmComposerDialog()
	{
		if (itmmDialog == null)
		{
			Window owner = getOwner();
			itmmDialog = new DTSComposerItmmDialog(owner);
		}
		return itmmDialog;
	}

	/**
	 * Only forwarded to the wizard composer by editUsingProcessor.
	 */
	public void setSelected(URI[] selectedURLs2)
	{
		this.selectedURLs = selectedURLs2;
	}

	/**
	 * This method initializes jPanelTop
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanelTop()
	{
		// Search icon, then the search field (the column with weight 1.0), then glue, then the
		// wiki button at the right.
		if (jPanelTop == null)
		{
			GridBagConstraints gbc_jLabel = new GridBagConstraints();
			gbc_jLabel.insets = new Insets(0, 0, 0, 5);
			gbc_jLabel.anchor = GridBagConstraints.WEST;
			gbc_jLabel.gridx = 0;
			gbc_jLabel.gridy = 0;
			GridBagConstraints gbc_jWikiButton = new GridBagConstraints();
			gbc_jWikiButton.anchor = GridBagConstraints.WEST;
			gbc_jWikiButton.gridx = 3;
			gbc_jWikiButton.gridy = 0;
			gbc_jWikiButton.fill = GridBagConstraints.HORIZONTAL;
			jPanelTop = new JPanel();
			GridBagLayout gbl_jPanelTop = new GridBagLayout();
			gbl_jPanelTop.columnWeights = new double[] { 0.0, 1.0, 0.0, 0.0 };
			jPanelTop.setLayout(gbl_jPanelTop);
			jLabel = new JLabel();
			jLabel.setRequestFocusEnabled(false);
			jLabel.setText("");
			jLabel.setIcon(GUIIcons.getIcon("search", 16, 16));
			jPanelTop.add(jLabel, gbc_jLabel);
			GridBagConstraints gbc_txtSearch = new GridBagConstraints();
			gbc_txtSearch.insets = new Insets(0, 0, 0, 5);
			gbc_txtSearch.fill = GridBagConstraints.HORIZONTAL;
			gbc_txtSearch.gridx = 1;
			gbc_txtSearch.gridy = 0;
			jPanelTop.add(getTxtSearch(), gbc_txtSearch);
			GridBagConstraints gbc_horizontalGlue_1 = new GridBagConstraints();
			gbc_horizontalGlue_1.weightx = 1.0;
			gbc_horizontalGlue_1.insets = new Insets(0, 0, 0, 5);
			gbc_horizontalGlue_1.gridx = 2;
			gbc_horizontalGlue_1.gridy = 0;
			jPanelTop.add(getHorizontalGlue_1(), gbc_horizontalGlue_1);
			jPanelTop.add(getJWikiButton(), gbc_jWikiButton);
		}
		return jPanelTop;
	}

	/**
	 * This method initializes jWikiButton
	 * 
	 * @return com.rs.xbrl.common.gui.JWikiButton
	 */
	private JWikiButton getJWikiButton()
	{
		if (jWikiButton == null)
		{
			jWikiButton = new JWikiButton(WIKI_SELECT_FROM_CATALOG_DIALOG_PAGE);
		}
		return jWikiButton;
	}

	private JButton getBtnRemoteCatalog()
	{
		if (btnRemoteCatalog == null)
		{
			btnRemoteCatalog = new JButton(Messages.getString("SelectTaxonomyFromCatalog.btnRemoteCatalog.text"));
			btnRemoteCatalog.setToolTipText(Messages.getString("SelectTaxonomyFromCatalog.jList.toolTipText"));
			btnRemoteCatalog.setPreferredSize(getBtnWizard().getPreferredSize());
			// Once the remote-catalog dialog's setVisible returns, the model is rebuilt so the
			// tree and the search index reflect the current catalog.
			btnRemoteCatalog.addActionListener((ae) ->
				{
					new DlgRemoteCatalog(SelectTaxonomyFromCatalog.this).setVisible(true);
					((CatalogListModel) getJTree().getModel()).update();
				});
			// Stays disabled when the license cannot be verified
			boolean btnRemoteCatalogDisabled = true;
			try
			{
				// A negative number of days left keeps the button disabled and swaps in the
				// license-expired tooltip.
				btnRemoteCatalogDisabled = Platform.getVerifier().updateDaysLeft() < 0;
			}
			catch (LicenseVerificationException lEx)
			{
			}
			btnRemoteCatalog.setEnabled(!btnRemoteCatalogDisabled);
			if (btnRemoteCatalogDisabled)
				btnRemoteCatalog.setToolTipText(Messages.getString("SelectTaxonomyFromCatalog.btnRemoteCatalog.licenseExpired.toolTipText"));
		}
		return btnRemoteCatalog;
	}

	private JButton getBtnOk()
	{
		if (btnOk == null)
		{
			btnOk = new JButton(Messages.getString("SelectTaxonomyFromCatalog.btnOk_1.text"));
			btnOk.setEnabled(false);
			// Sized like Cancel so the two right-hand buttons match.
			btnOk.setPreferredSize(getBtnCancel().getPreferredSize());
			btnOk.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					doSelectTaxonomyFile();
				}
			});
		}
		return btnOk;
	}

	/**
	 * Null unless the last successful choice was an entry point.
	 */
	public String getSelectedName()
	{
		return entryPointName;
	}

	/**
	 * Renders each node as entryToString text with no icon, for catalog entries and entry points
	 * alike.
	 */
	public class CatalogCellRenderer extends DefaultTreeCellRenderer
	{

		private static final long serialVersionUID = 2279299246115833438L;

		private CatalogCellRenderer()
		{
		}

		@Override
		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf,
				int row, boolean hasFocus)
		{
			JLabel jlRet;
			jlRet = (JLabel) super.getTreeCellRendererComponent(tree, entryToString(value), sel, expanded, leaf, row, hasFocus);
			jlRet.setIcon(null);
			return jlRet;
		}

	}

	/**
	 * Tree model on the shared root. Its update rebuilds both the nodes and the search index.
	 */
	public class CatalogListModel extends DefaultTreeModel
	{
		private static final long serialVersionUID = 5489692114501752412L;

		public CatalogListModel()
		{
			super(getTRoot());
			update();
		}

		/**
		 * Clears entries, nodes and index, rereads the catalog, adds each sorted named entry as a
		 * node and as a document whose key is its child position, then reopens the searcher and
		 * tells the tree that the whole structure changed. If the writer cannot open, the nodes
		 * are still built, just not indexed.
		 */
		public void update()
		{
			vEntries.clear();
			getTRoot().removeAllChildren();
			Analyzer analyzer = LabelsProviderLucene.getSystemLocaleAnalyzer();
			IndexWriterConfig iwc = new IndexWriterConfig(analyzer);
			IndexWriter w = null;
			try
			{
				w = new IndexWriter(getDirectory(), iwc);
				// Removes and commits the old documents so keys from the previous load cannot
				// point at wrong children.
				w.deleteAll();
				w.commit();
			}
			catch (IOException e1)
			{
			}
			ComposeDTS.readCatalog(vEntries);
			int x = 0;
			Iterator<CatalogEntry> i = vEntries.iterator();
			// Only named entries are shown. The TreeSet keeps just one of any entries its
			// comparator ranks equal.
			TreeSet<CatalogEntry> cETS = new TreeSet<CatalogEntry>(CatalogManagerPanel.CATALOGENTRYSINGLETON);
			while (i.hasNext())
			{
				CatalogEntry ce = i.next();
				if (ce instanceof NamedCatalogEntry)
				{
					cETS.add(ce);
				}
			}
			for (CatalogEntry ce : cETS)
			{
				getTRoot().add(new DefaultMutableTreeNode(ce));
				// x matches the child position just added, which is what lets searchAndSelect use
				// a key as a child index.
				addToIndex(ce, w, x++);
			}
			if (w != null)
			{
				try
				{
					// Closing the writer commits the new documents, so the reader opened next sees
					// them.
					w.close();
				}
				catch (IOException e1)
				{

				}
			}
			try
			{
				reader = DirectoryReader.open(getDirectory());
				searcher = new IndexSearcher(reader);
				// Queries hit the "label" field with AND as the default, so every word typed must
				// match. Leading wildcards are allowed and whitespace splits terms.
				qParser = new QueryParser("label", analyzer);
				qParser.setAllowLeadingWildcard(true);
				qParser.setAnalyzeRangeTerms(false);
				qParser.setAutoGenerateMultiTermSynonymsPhraseQuery(true);
				qParser.setDefaultOperator(QueryParser.Operator.AND);
				qParser.setAutoGeneratePhraseQueries(true);
				qParser.setSplitOnWhitespace(true);
			}
			catch (IOException e)
			{
			}
			nodeStructureChanged(getTRoot());
		}

		/**
		 * Stores the label as analyzed, stored text and the child index as a stored "key" value. A
		 * null writer means indexing is skipped.
		 */
		private void addToIndex(CatalogEntry ce, IndexWriter w, int idx)
		{
			if (w == null)
			{
				return;
			}
			Document doc = new Document();
			String label = entryToString(ce);
			doc.add(new TextField("label", label, Field.Store.YES));
			doc.add(new StoredField("key", idx));
			try
			{
				w.addDocument(doc);
			}
			catch (IOException e)
			{
				try
				{
					w.close();
				}
				catch (IOException e1)
				{
				}
				w = null;
			}
		}
	}

	private Component getHorizontalGlue()
	{
		if (horizontalGlue == null)
		{
			horizontalGlue = Box.createHorizontalGlue();
		}
		return horizontalGlue;
	}

	private JTextField getTxtSearch()
	{
		if (txtSearch == null)
		{
			txtSearch = new JTextField();
			// Placeholder text shown in grey while the field is empty and unfocused. Because it is
			// real document text, the listeners must tell it apart from a query.
			String emptyText = Messages.getString("SelectTaxonomyFromCatalog.textField.text");
			txtSearch.setForeground(Color.LIGHT_GRAY);
			txtSearch.setText(emptyText);
			txtSearch.setColumns(10);

			txtSearch.getDocument().addDocumentListener(new DocumentListener()
			{

				@Override
				public void insertUpdate(DocumentEvent e)
				{
					localDocumentAction(txtSearch.getText());
				}

				@Override
				public void removeUpdate(DocumentEvent e)
				{
					localDocumentAction(txtSearch.getText());
				}

				@Override
				public void changedUpdate(DocumentEvent e)
				{
					localDocumentAction(txtSearch.getText());
				}

				private void localDocumentAction(String text)
				{
					// Setting the placeholder fires document events, so that exact text is not
					// searched.
					if (emptyText.equals(text))
						return;
					searchAndSelect(text);
				}
			});
			txtSearch.addFocusListener(new FocusListener()
			{

				@Override
				public void focusLost(FocusEvent e)
				{
					if (txtSearch.getText().isEmpty())
					{
						txtSearch.setText(emptyText);
						txtSearch.setForeground(Color.LIGHT_GRAY);
					}
				}

				@Override
				public void focusGained(FocusEvent e)
				{
					// On focus the placeholder is cleared and the text turns black for typing.
					if (txtSearch.getText().startsWith(emptyText))
					{
						txtSearch.setText("");
					}
					txtSearch.setForeground(Color.BLACK);
				}
			});
			txtSearch.addCaretListener(new CaretListener()
			{

				@Override
				public void caretUpdate(CaretEvent evt)
				{
					// When the field becomes empty while unfocused, the placeholder is restored
					// later on the event thread. Swing does not allow a document to be changed
					// from inside its own notification.
					if (txtSearch.getText().isEmpty() && !txtSearch.isFocusOwner())
					{
						SwingUtilities.invokeLater(new Runnable()
						{
							@Override
							public void run()
							{
								txtSearch.setText(emptyText);
								txtSearch.setForeground(Color.LIGHT_GRAY);
							}
						});
					}
					else
					{
						txtSearch.setForeground(Color.BLACK);
					}
				}

			});
		}
		return txtSearch;
	}

	/**
	 * Trims the text, asks the index for the single best hit and selects the root child at its
	 * key. Null, empty and all-blank text do nothing, and selecting the node fires the listener,
	 * which expands the entry's entry points.
	 */
	private void searchAndSelect(String text)
	{
		if (text == null)
			return;
		text = text.trim();
		if (text.isEmpty())
			return;
		ScoreDoc[] hits;
		try
		{
			// A limit of 1 means at most one node is selected per keystroke.
			hits = LabelsProviderLucene.search(text, qParser, searcher, 1);
			if (hits != null)
			{
				for (int i = 0; i < hits.length; ++i)
				{
					int docId = hits[i].doc;
					Document d = searcher.doc(docId);
					IndexableField[] iFs = d.getFields("key");
					if (iFs.length > 0)
					{
						int v = iFs[0].numericValue().intValue();
						TreeNode node = getTRoot().getChildAt(v);
						TreePath tp = new TreePath(new Object[] { getTRoot(), node });
						getJTree().setSelectionPath(tp);
						getJTree().scrollPathToVisible(tp);
					}

				}
			}
		}
		catch (IOException e)
		{
		}
	}

	private Component getHorizontalGlue_1()
	{
		if (horizontalGlue_1 == null)
		{
			horizontalGlue_1 = Box.createHorizontalGlue();
		}
		return horizontalGlue_1;
	}

	/**
	 * In-memory directory created once and reused by every update. The index is rebuilt from the
	 * catalog each time and never written to disk.
	 */
	private Directory getDirectory()
	{
		if (directory == null)
		{
			directory = new RAMDirectory();
		}
		return directory;
	}
}

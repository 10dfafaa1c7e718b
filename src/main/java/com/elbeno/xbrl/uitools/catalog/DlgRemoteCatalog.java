/*
 * A modal Swing dialog lists the entries of a remote taxonomy catalog, shows which are installed
 * and lets the user install, update or remove them, refresh the catalog, or add a local zip
 * package by file chooser or drag and drop. The dialog builds its panels, buttons and actions
 * lazily on first access, and construction starts from getJContentPane. updateTable rebuilds the
 * table model on the event thread and fills htIdAtRow, which maps each model row to its catalog
 * id. The install, uninstall and manual install paths then read that map to find the ids for the
 * selected rows. Slow work runs on a SwingWorker or a plain thread, and each path ends by calling
 * updateTable again or by reporting through a dialog queued on the event thread.
 */
package com.elbeno.xbrl.uitools.catalog;

import com.elbeno.xbrl.gui.basic.ExceptionDialog;
import com.elbeno.xbrl.gui.interfaces.InstallCallBack;
import com.elbeno.xbrl.gui.interfaces.RSRemoteCatalogGUI;
import com.elbeno.xbrl.om.errors.XBRLValidationException;
import com.elbeno.xbrl.om.resolvers.RSRemoteCatalogResolver;
import com.elbeno.xbrl.om.resolvers.RSRemoteCatalogResolver.StaticCatalogEntry;
import com.elbeno.xbrl.om.resolvers.TaxonomyPackageURIResolver;
import com.elbeno.xbrl.om.resolvers.ZipCascadeURIResolver;
import com.elbeno.xbrl.uitools.FireEventsOnExit;
import com.elbeno.xbrl.uitools.FireEventsOnExit.EventThreadFinalized;
import com.elbeno.xbrl.uitools.JavaRSRemoteCatalogGUI;
import com.elbeno.xbrl.uitools.XBRLFilesTransferHandler;
import com.elbeno.xbrl.util.LastDirectoryManager;
import com.elbeno.xbrl.util.RSStaticAndUser;
import com.elbeno.xbrl.util.XBRLFileViewClass;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.FileDialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

public class DlgRemoteCatalog extends JDialog {

	private static final long serialVersionUID = -7531511187323647249L;
	private JPanel panelBottom;
	private JScrollPane scrollPane;
	private JPanel panelTop;
	private JButton btnUpdateRemoteCatalog;
	private JTable table;
	private JButton btnInstallSelected;
	private JButton btnUninstallSelected;
	private JButton btnCancel;
	private JPanel jContentPane;
	private JCheckBox chkUpdateOnStart;
	private JPanel panel;
	private JPanel panel_1;
	private Action closeAction;
	private Action updateAction;
	private Action installAction;
	private Action uninstallAction;
	private JLabel lblLocalFileLastUpdated;
	private JLabel lblRemoteFileLastUpdated;
	/**
	 * Is true only while updateTable's event-thread runnable rebuilds the model, so the selection
	 * listener ignores the events fired by removing and adding rows.
	 */
	private boolean runningUpdateTable = false;
	/**
	 * Maps a zero-based model row index to the catalog entry id shown in that row; it is cleared
	 * and refilled in step with the model on every updateTable run.
	 */
	private HashMap<Integer, String> htIdAtRow = new HashMap<Integer, String>();
	private JPanel pnlVersions;
	private JPanel pnlDrop;
	private JButton btnAddLocalTaxonomy;

	/**
	 * Application-modal, so other windows of the application are blocked until this dialog is
	 * disposed by CloseAction.
	 */
	public DlgRemoteCatalog(Window parent) {
		super(parent, Dialog.ModalityType.APPLICATION_MODAL);
		setTitle(Messages.getString("DlgRemoteCatalog.this.title")); //$NON-NLS-1$
		setSize(840, 464);
		initialize();
		setLocation(ExceptionDialog.relativePosition(parent));
	}

	private void initialize() {
		this.setContentPane(getJContentPane());
	}

	/**
	 * Copies the given zip into package storage, then checks it as a taxonomy package, and reports
	 * the outcome in a message dialog. It is called from SwingWorker background threads, so every
	 * dialog is queued with invokeLater rather than shown directly.
	 */
	private void installNewZip(File file) {
		Path path;
		try {
			path = TaxonomyPackageURIResolver.copyFile(file);
		} catch (IOException ex) {
			// A failed copy leaves nothing installed, so only the exception message is shown and
			// the method returns before validation.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					JOptionPane.showMessageDialog(getInstance(), ex.getMessage(),
							Messages.getString("DlgRemoteCatalog.error.title"), JOptionPane.ERROR_MESSAGE);
				}
			});
			return;
		}
		// Validation runs after the copy. A file that is not a readable taxonomy package has its
		// copied file deleted, so no invalid package stays behind, and the resolver's package
		// error text is shown instead.
		if (TaxonomyPackageURIResolver.getPackage(file) == null) {
			path.toFile().delete();
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					JOptionPane.showMessageDialog(getInstance(),
							TaxonomyPackageURIResolver.getTaxonomyPackageError(file).getMessage(),
							Messages.getString("DlgRemoteCatalog.error.title"), JOptionPane.ERROR_MESSAGE);
				}
			});
			return;
		}
		// Reached only when both the copy and the package check succeed; the success text is
		// formatted with the file name, such as "pkg.zip".
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JOptionPane.showMessageDialog(getInstance(),
						String.format(Messages.getString("DlgRemoteCatalog.zipInstalled"), file.getName()),
						Messages.getString("DlgRemoteCatalog.ok.title"), JOptionPane.PLAIN_MESSAGE);
			}
		});
	}

	/**
	 * Returns this dialog, for use from anonymous inner classes where a bare this would refer to
	 * the inner object.
	 */
	private DlgRemoteCatalog getInstance() {
		return this;
	}

	/**
	 * This method initializes jContentPane
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane() {
		if (jContentPane == null) {
			jContentPane = new JPanel();
			GridBagLayout gbl_jContentPane = new GridBagLayout();
			// One column filling the width. The row weights give all spare height to row 1, the
			// table, while the top controls and bottom buttons keep their preferred height.
			gbl_jContentPane.columnWeights = new double[] { 1.0 };
			gbl_jContentPane.rowWeights = new double[] { 0.0, 1.0, 0.0 };
			jContentPane.setLayout(gbl_jContentPane);
			GridBagConstraints gbc_panelTop = new GridBagConstraints();
			gbc_panelTop.fill = GridBagConstraints.HORIZONTAL;
			gbc_panelTop.insets = new Insets(5, 5, 5, 5);
			gbc_panelTop.gridx = 0;
			gbc_panelTop.gridy = 0;
			jContentPane.add(getPanelTop(), gbc_panelTop);
			GridBagConstraints gbc_scrollPane = new GridBagConstraints();
			gbc_scrollPane.fill = GridBagConstraints.BOTH;
			gbc_scrollPane.insets = new Insets(0, 5, 5, 5);
			gbc_scrollPane.gridx = 0;
			gbc_scrollPane.gridy = 1;
			jContentPane.add(getJScrollPane(), gbc_scrollPane);
			GridBagConstraints gbc_panelBottom = new GridBagConstraints();
			gbc_panelBottom.insets = new Insets(0, 5, 5, 5);
			gbc_panelBottom.anchor = GridBagConstraints.NORTH;
			gbc_panelBottom.fill = GridBagConstraints.HORIZONTAL;
			gbc_panelBottom.gridx = 0;
			gbc_panelBottom.gridy = 2;
			jContentPane.add(getPanelBottom(), gbc_panelBottom);
			// Registers drag and drop on the whole content pane. Each dropped URI is checked here,
			// and only local zip files go on to installNewZip.
			XBRLFilesTransferHandler.setupFilesTransferHandler(jContentPane, new XBRLFilesTransferHandler.SupportDropURI() {
				@Override
				public void dropURI(final URI uri) {
					// The lower-cased copy makes the extension test case-insensitive, so
					// "file:/tmp/Pkg.ZIP" is accepted, while an http URI or a ".tar" file gets the
					// error dialog.
					String lcuri = uri.toString().toLowerCase();
					if ("file".equals(uri.getScheme()) && lcuri.endsWith(".zip")) {
						final Path la = Paths.get(uri);
						// Shows a wait cursor while the background install runs, and done()
						// restores the default cursor whether or not the install succeeded.
						getContentPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
						new SwingWorker<Void, Void>() {

							@Override
							protected Void doInBackground() throws Exception {
								installNewZip(la.toFile());
								return null;
							}

							protected void done() {
								getContentPane().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
							};
						}.execute();
					} else {
						JOptionPane.showMessageDialog(DlgRemoteCatalog.this,
								Messages.getString("DlgRemoteCatalog.noZipFileError"),
								Messages.getString("DlgRemoteCatalog.error.title"), JOptionPane.ERROR_MESSAGE);
					}
				}
			});
		}
		return jContentPane;
	}

	/**
	 * This method initializes panelBottom
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getPanelBottom() {
		if (panelBottom == null) {
			panelBottom = new JPanel();
			panelBottom.setBorder(null);
			GridBagLayout gbl_panelBottom = new GridBagLayout();
			// The chooser panel in column 0 takes weightx 1.0 and is anchored west, so the
			// checkbox stays left and the action buttons in column 1 stay packed at the right.
			gbl_panelBottom.columnWeights = new double[] { 0.0, 0.0 };
			gbl_panelBottom.rowWeights = new double[] { 0.0 };
			panelBottom.setLayout(gbl_panelBottom);
			GridBagConstraints gbc_panel_1 = new GridBagConstraints();
			gbc_panel_1.weightx = 1.0;
			gbc_panel_1.anchor = GridBagConstraints.WEST;
			gbc_panel_1.insets = new Insets(0, 5, 0, 5);
			gbc_panel_1.gridx = 0;
			gbc_panel_1.gridy = 0;
			panelBottom.add(getPanel_1(), gbc_panel_1);
			GridBagConstraints gbc_panel = new GridBagConstraints();
			gbc_panel.anchor = GridBagConstraints.NORTHWEST;
			gbc_panel.gridx = 1;
			gbc_panel.gridy = 0;
			panelBottom.add(getPanel(), gbc_panel);
		}
		return panelBottom;
	}

	private JButton getInstallButton() {
		if (btnInstallSelected == null) {
			btnInstallSelected = new JButton(Messages.getString("DlgRemoteCatalog.btnInstallSelected.text")); //$NON-NLS-1$
			btnInstallSelected.setAction(getInstallAction());
			// Install and uninstall start disabled and are enabled only by the table selection
			// listener once a row is selected.
			btnInstallSelected.setEnabled(false);
		}
		return btnInstallSelected;
	}

	private JButton getUninstallButton() {
		if (btnUninstallSelected == null) {
			btnUninstallSelected = new JButton(Messages.getString("DlgRemoteCatalog.btnUninstallSelected.text")); //$NON-NLS-1$
			btnUninstallSelected.setAction(getUninstallAction());
			btnUninstallSelected.setEnabled(false);
		}
		return btnUninstallSelected;
	}

	private JButton getCancelButton() {
		if (btnCancel == null) {
			btnCancel = new JButton(Messages.getString("DlgRemoteCatalog.btnCancel.text")); //$NON-NLS-1$
			btnCancel.setAction(getCloseAction());
		}
		return btnCancel;
	}

	/**
	 * This method initializes panelTop
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getPanelTop() {
		if (panelTop == null) {
			panelTop = new JPanel();
			panelTop.setBorder(null);
			GridBagLayout gbl_panelTop = new GridBagLayout();
			// Columns 1 and 2, the add-local-package button and the date labels, share the extra
			// width, while column 3 keeps the update button at its preferred size and column 0 is
			// left empty.
			gbl_panelTop.columnWeights = new double[] { 0.0, 1.0, 1.0, 0.0 };
			gbl_panelTop.rowWeights = new double[] { 0.0 };
			panelTop.setLayout(gbl_panelTop);
			GridBagConstraints gbc_pnlDrop = new GridBagConstraints();
			gbc_pnlDrop.fill = GridBagConstraints.HORIZONTAL;
			gbc_pnlDrop.insets = new Insets(0, 0, 0, 5);
			gbc_pnlDrop.gridx = 1;
			gbc_pnlDrop.gridy = 0;
			panelTop.add(getPnlDropControl(), gbc_pnlDrop);
			GridBagConstraints gbc_pnlVersions = new GridBagConstraints();
			gbc_pnlVersions.fill = GridBagConstraints.BOTH;
			gbc_pnlVersions.insets = new Insets(0, 0, 0, 5);
			gbc_pnlVersions.gridx = 2;
			gbc_pnlVersions.gridy = 0;
			panelTop.add(getPnlVersions(), gbc_pnlVersions);
			GridBagConstraints gbc_panel_3 = new GridBagConstraints();
			gbc_panel_3.gridx = 3;
			gbc_panel_3.gridy = 0;
			panelTop.add(getUpgradeButton(), gbc_panel_3);
		}
		return panelTop;
	}

	/**
	 * Builds the remote-catalog date label text from the localized prefix and the resolver's
	 * remote timestamp. The 12-hour pattern gives for example "2020-03-04 02:05 PM" for a time of
	 * 14:05.
	 */
	private String txtRemoteLastUpdated() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm a");
		StringBuilder sb = new StringBuilder();
		sb.append(Messages.getString("DlgRemoteCatalog.lblRemoteLastUpdated.text"));
		sb.append(" ");
		sb.append(sdf.format(RSRemoteCatalogResolver.getRemoteFileLastTimeUpdated()));
		return sb.toString();
	}

	/**
	 * Same format as txtRemoteLastUpdated but for the local catalog file's timestamp; UpdateAction
	 * calls it after a refresh.
	 */
	private String txtLocalLastUpdated() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm a");
		StringBuilder sb = new StringBuilder();
		sb.append(Messages.getString("DlgRemoteCatalog.lblLocalLastUpdated.text"));
		sb.append(" ");
		sb.append(sdf.format(RSRemoteCatalogResolver.getLocalFileLastTimeUpdated()));
		return sb.toString();
	}

	private JButton getUpgradeButton() {
		if (btnUpdateRemoteCatalog == null) {
			btnUpdateRemoteCatalog = new JButton(Messages.getString("DlgRemoteCatalog.btnUpdateRemoteCatalog.text"));
			btnUpdateRemoteCatalog.setAction(getUpdateAction());
		}
		return btnUpdateRemoteCatalog;
	}

	private JScrollPane getJScrollPane() {
		if (scrollPane == null) {
			scrollPane = new JScrollPane();
			scrollPane.setViewportBorder(null);
			scrollPane.setBorder(new TitledBorder(new LineBorder(new Color(0, 0, 0)), Messages
					.getString("DlgRemoteCatalog.lblNewLabel.text"), TitledBorder.LEADING, TitledBorder.ABOVE_TOP, null,
					null));
			scrollPane.setViewportView(getJTable());
		}
		return scrollPane;
	}

	private JTable getJTable() {
		if (table == null) {
			// Column order matters: index 1 holds the installed text that the selection listener
			// parses, and updateTable adds rows with the same four values in this order.
			final String hdrs[] = { Messages.getString("DlgRemoteCatalog.Table.HeaderColName"),
					Messages.getString("DlgRemoteCatalog.Table.HeaderColInstalled"),
					Messages.getString("DlgRemoteCatalog.Table.HeaderColOfficialURL"),
					Messages.getString("DlgRemoteCatalog.Table.HeaderColVersion") };
			Vector<String> columns = new Vector<String>();
			for (String t : hdrs)
				columns.add(t);
			// Every cell is read-only, so the table only displays catalog data and is used for
			// selection.
			table = new JTable(new Vector(), columns) {
				private static final long serialVersionUID = 285225897506309305L;

				public boolean isCellEditable(int row, int column) {
					return false;
				};
			};
			table.setBorder(null);
			// Widths are set while auto resize is off, then subsequent-columns resizing is turned
			// on so later user resizes redistribute space to the columns to the right.
			table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
			TableColumn col = table.getColumnModel().getColumn(0);
			col.setPreferredWidth(75);
			table.getColumnModel().getColumn(1).setPreferredWidth(50);
			table.getColumnModel().getColumn(1).setWidth(70);
			table.getColumnModel().getColumn(1).setMaxWidth(300);
			table.getColumnModel().getColumn(2).setPreferredWidth(150);
			table.getColumnModel().getColumn(3).setWidth(70);
			table.getColumnModel().getColumn(3).setMaxWidth(300);
			table.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
			table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			// Fills the table as soon as it exists. updateTable defers its work with invokeLater,
			// so the model is filled after this getter has stored the table and added the listener
			// below.
			updateTable();
			
			// selection listener
			table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

				@Override
				public void valueChanged(ListSelectionEvent e) {
					if(e.getValueIsAdjusting()) {
						//ignore until final selection is set
						return;
					}
					if(runningUpdateTable) {
						//ignore while the table is updating
						return;
					}
					getInstallButton().setEnabled(table.getSelectedColumnCount() > 0);
					boolean isSelectedInstalled = false;
					boolean isSelectedNonInstalled = false;
					boolean isSelectedInstalledAndNewerVersionAvaliable = false;
					// With single selection mode the anchor and lead index normally point at the
					// one selected row, so the loop below usually visits one row. Obsolescence is
					// read from the entry of the anchor row through htIdAtRow.
					int anchor = table.getSelectionModel().getAnchorSelectionIndex();
					int lead = table.getSelectionModel().getLeadSelectionIndex();
					StaticCatalogEntry entry = RSRemoteCatalogResolver.getEntry(htIdAtRow.get(anchor));
					
					String yesString = Messages.getString("Yes"); //$NON-NLS-1$
					String noString = Messages.getString("No"); //$NON-NLS-1$
					for(int i = anchor; i <= lead; i++) {
						// The installed column holds either the localized "Yes" plus the installed
						// version in parentheses, for example "Yes (1.2)", or plain "No", so only
						// the prefix is tested.
						String installedValue = table.getValueAt(i, 1).toString();
						isSelectedInstalled |= installedValue.startsWith(yesString);
						isSelectedNonInstalled |= installedValue.startsWith(noString) && ! entry.isObsolete();
						isSelectedInstalledAndNewerVersionAvaliable |= installedValue.startsWith(yesString) && ! entry.isObsolete();
					}
					
					String text = Messages.getString("DlgRemoteCatalog.btnInstallSelected.text");
					// Picks the label: not-installed and installed rows together give "install or
					// update", installed non-obsolete rows alone give "update", and everything
					// else keeps the plain install text.
					if(isSelectedNonInstalled && isSelectedInstalledAndNewerVersionAvaliable) {
						text = Messages.getString("DlgRemoteCatalog.btnInstallOrUpdateSelected.text");
					} else if(isSelectedInstalledAndNewerVersionAvaliable && ! isSelectedNonInstalled) {
						text = Messages.getString("DlgRemoteCatalog.btnUpdateSelected.text");
					}
					getInstallButton().setText(text);
					// Install is allowed when some row is missing or upgradable, and uninstall
					// whenever some selected row is installed, even an obsolete one.
					getInstallButton().setEnabled(isSelectedNonInstalled || isSelectedInstalledAndNewerVersionAvaliable);
					getUninstallButton().setEnabled(isSelectedInstalled);
					
				}
			});
		}
		return table;
	}

	/**
	 * Takes a sorted snapshot of the resolver's entries on the calling thread, which may be a
	 * background thread, and then rebuilds the model on the event thread.
	 */
	private void updateTable() {
		final Vector<StaticCatalogEntry> vscl = new Vector<StaticCatalogEntry>(RSRemoteCatalogResolver.getEntries());
		Collections.sort(vscl);
		SwingUtilities.invokeLater(new Runnable() { // update UI later to be able to run the update from other thread
			public void run() {
				runningUpdateTable = true;
				try {
					DefaultTableModel dtm = (DefaultTableModel) getJTable().getModel();
					// Removes rows one at a time from the top until none remain, then clears the
					// id map so that stale row indexes cannot point at old ids.
					while (dtm.getRowCount() > 0)
						dtm.removeRow(0);
					htIdAtRow.clear();
					// Counts only the rows actually added, so that keys in htIdAtRow always equal
					// model row indexes even when an entry of another format is skipped.
					int rows = 0;
					HashSet<URI> existingURIs = new HashSet<URI>();
					for (StaticCatalogEntry scl : vscl) {
						URI remoteZipFile = scl.getRemoteZipFile();
						// The set tracks remote zip URIs already shown. A later entry with the
						// same zip gets an empty name cell, so a package that has several catalog
						// entries shows its name once.
						boolean exists = existingURIs.contains(remoteZipFile);
						existingURIs.add(remoteZipFile);
						// Only the two known catalog formats produce a row. Each format asks its
						// own resolver whether the id is installed and which version is present,
						// and an entry of any other format gets no row and no map entry.
						if (scl.getFormat() == RSRemoteCatalogResolver.CatalogFormat.rsziptc) {
							dtm.addRow(new Object[] { exists ? "" : scl.getName(),
									ZipCascadeURIResolver.installedPackagesIDs().contains(scl.getId())
											? (Messages.getString("Yes") + " ("
													+ ZipCascadeURIResolver.getVersion(scl.getId()) + ")")
											: Messages.getString("No"),
									scl.getUriStartString(), scl.getVersion() });
							htIdAtRow.put(rows++, scl.getId());
						} else if (scl.getFormat() == RSRemoteCatalogResolver.CatalogFormat.xbrltc) {
							dtm.addRow(new Object[] { exists ? "" : scl.getName(),
									TaxonomyPackageURIResolver.installedPackagesIDs().contains(scl.getId())
											? (Messages.getString("Yes") + " ("
													+ TaxonomyPackageURIResolver.getVersion(scl.getId()) + ")")
											: Messages.getString("No"),
									scl.getUriStartString(), scl.getVersion() });
							htIdAtRow.put(rows++, scl.getId());
						}
					}
				} finally {
					runningUpdateTable = false;
				}
			}
		});
	}

	private JCheckBox getChkUpdateOnStart() {
		if (chkUpdateOnStart == null) {
			chkUpdateOnStart = new JCheckBox(Messages.getString("DlgRemoteCatalog.chkUpdateOnStart.text")); //$NON-NLS-1$
			chkUpdateOnStart.setSelected(RSRemoteCatalogResolver.getSynchronizeRemoteCatalog());
			chkUpdateOnStart.setToolTipText(Messages.getString("DlgRemoteCatalog.chkUpdateOnStart.toolTipText"));
			// Writes the checkbox state back to the resolver on every toggle, so the setting takes
			// effect without needing a save step.
			chkUpdateOnStart.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					RSRemoteCatalogResolver.setSynchronizeRemoteCatalog(getChkUpdateOnStart().isSelected());
				}
			});
		}
		return chkUpdateOnStart;
	}

	/**
	 * This method initializes panel
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getPanel() {
		if (panel == null) {
			panel = new JPanel();
			// Panel order sets the on-screen order from left to right: uninstall, install, cancel.
			panel.add(getUninstallButton());
			panel.add(getInstallButton());
			panel.add(getCancelButton());
		}
		return panel;
	}

	/**
	 * This method initializes panel_1
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getPanel_1() {
		if (panel_1 == null) {
			panel_1 = new JPanel();
			panel_1.add(getChkUpdateOnStart());
		}
		return panel_1;
	}

	private Action getCloseAction() {
		if (closeAction == null) {
			closeAction = new CloseAction();
		}
		return closeAction;
	}

	private Action getUpdateAction() {
		if (updateAction == null) {
			updateAction = new UpdateAction();
		}
		return updateAction;
	}

	private Action getInstallAction() {
		if (installAction == null) {
			installAction = new InstallAction();
		}
		return installAction;
	}

	private Action getUninstallAction() {
		if (uninstallAction == null) {
			uninstallAction = new UninstallAction();
		}
		return uninstallAction;
	}

	public static void updateStaticCatalog() {
		if (RSRemoteCatalogResolver.getSynchronizeRemoteCatalog()) {
		}

	}

	private JPanel getPnlVersions() {
		if (pnlVersions == null) {
			pnlVersions = new JPanel();
			GridBagLayout gbl_pnlVersions = new GridBagLayout();
			gbl_pnlVersions.columnWidths = new int[]{0, 0};
			gbl_pnlVersions.rowHeights = new int[]{0, 0, 0};
			// The trailing Double.MIN_VALUE weights are placed after the real columns and rows, so
			// that the two labels stack in rows 0 and 1 and stay right-aligned by their east
			// anchor.
			gbl_pnlVersions.columnWeights = new double[]{1.0, Double.MIN_VALUE};
			gbl_pnlVersions.rowWeights = new double[]{0.0, 0.0, Double.MIN_VALUE};
			pnlVersions.setLayout(gbl_pnlVersions);
			GridBagConstraints gbc_lblLocalLastUpdated = new GridBagConstraints();
			gbc_lblLocalLastUpdated.insets = new Insets(0, 0, 1, 0);
			gbc_lblLocalLastUpdated.anchor = GridBagConstraints.EAST;
			gbc_lblLocalLastUpdated.gridx = 0;
			gbc_lblLocalLastUpdated.gridy = 0;
			pnlVersions.add(getLblLocalLastUpdated(), gbc_lblLocalLastUpdated);
			GridBagConstraints gbc_lblRemoteLastUpdated = new GridBagConstraints();
			gbc_lblRemoteLastUpdated.anchor = GridBagConstraints.EAST;
			gbc_lblRemoteLastUpdated.gridx = 0;
			gbc_lblRemoteLastUpdated.gridy = 1;
			pnlVersions.add(getLblRemoteLastUpdated(), gbc_lblRemoteLastUpdated);
		}
		return pnlVersions;
	}

	private JPanel getPnlDropControl() {
		if (pnlDrop == null) {
			pnlDrop = new JPanel();
			GridBagLayout gbl_pnlDrop = new GridBagLayout();
			gbl_pnlDrop.columnWidths = new int[]{0, 0};
			gbl_pnlDrop.rowHeights = new int[]{0, 0};
			gbl_pnlDrop.columnWeights = new double[]{1.0, Double.MIN_VALUE};
			gbl_pnlDrop.rowWeights = new double[]{0.0, Double.MIN_VALUE};
			pnlDrop.setLayout(gbl_pnlDrop);
			GridBagConstraints gbc_btnAddLocalTaxonomy = new GridBagConstraints();
			gbc_btnAddLocalTaxonomy.gridx = 0;
			gbc_btnAddLocalTaxonomy.gridy = 0;
			pnlDrop.add(getBtnAddLocalTaxonomy(), gbc_btnAddLocalTaxonomy);
		}
		return pnlDrop;
	}

	private class CloseAction extends AbstractAction {
		private static final long serialVersionUID = -6913786696141897557L;

		public CloseAction() {
			putValue(Action.NAME, Messages.getString("DlgRemoteCatalog.btnCancel.text")); //$NON-NLS-1$
			putValue(Action.SHORT_DESCRIPTION, Messages.getString("DlgRemoteCatalog.btnCancel.toolTipText")); //$NON-NLS-1$
		}

		public void actionPerformed(ActionEvent e) {
			// Disposing releases the modal dialog and returns control to whatever opened it.
			dispose();
		}
	}

	private class UpdateAction extends AbstractAction {
		private static final long serialVersionUID = -3682501565190227725L;

		public UpdateAction() {
			putValue(Action.NAME, Messages.getString("DlgRemoteCatalog.btnUpdateRemoteCatalog.text")); //$NON-NLS-1$
			putValue(Action.SHORT_DESCRIPTION, Messages.getString("DlgRemoteCatalog.btnUpdateRemoteCatalog.toolTipText")); //$NON-NLS-1$
		}

		public void actionPerformed(ActionEvent e) {
			// Remembers the cursor type in use before the wait cursor, so that done() can restore
			// that cursor rather than a fixed default.
			final int currentCursor = getInstance().getCursor().getType();
			getInstance().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			(new SwingWorker<String, Void>() {

				// The background result is a string with a status prefix, so that done() can
				// choose a warning or information dialog and strip the prefix before showing the
				// text.
				private static final String OK = "OK:";
				private static final String ERROR = "ERROR:";

				@Override
				protected String doInBackground() throws Exception {
					// The remote timestamp is taken before the update, so that a later timestamp
					// afterwards means a new copy was downloaded; for example a value of 10:00
					// before and 11:30 after gives the "new copy" message.
					Date rfiletime = RSRemoteCatalogResolver.getRemoteFileLastTimeUpdated();
					try {
						RSRemoteCatalogResolver.updateRemoteCatalog();
					} catch (IOException ex) {
						// An IOException from the download becomes an ERROR-prefixed message built
						// from the cleaned exception class name and its message. Other exceptions
						// escape doInBackground and come back through get() in done().
						return ERROR + String.format(Messages.getString("DlgRemoteCatalog.btnUpdateRemoteCatalog.messageInstallationError"), XBRLValidationException.cleanErrorClassName(ex), ex.getMessage());
					}
					lblLocalFileLastUpdated.setText(txtLocalLastUpdated());
					updateTable();
					RSRemoteCatalogGUI gui = new JavaRSRemoteCatalogGUI(getInstance());
					// The install window stays open for the whole of processNewFile.
					// Try-with-resources closes the callback and the finally block removes the
					// window, even when processing throws.
					try (InstallCallBack cb = gui.createInstallWindow()) {
						RSRemoteCatalogResolver.processNewFile(cb);
					} finally {
						gui.removeInstallWindow();
					}
					if (rfiletime.before(RSRemoteCatalogResolver.getRemoteFileLastTimeUpdated()))
						return OK + Messages.getString("DlgRemoteCatalog.btnUpdateRemoteCatalog.messageInstallationSuccessNewCopyDownloaded");
					else
						return OK + Messages.getString("DlgRemoteCatalog.btnUpdateRemoteCatalog.messageInstallationSuccessSameCopy");
				}

				// Runs on the event thread after the background work, whatever the result. It
				// refreshes the remote date label and the cursor first, so both are updated even
				// when get() throws.
				protected void done() {
					getLblRemoteLastUpdated().setText(txtRemoteLastUpdated());
					getInstance().setCursor(Cursor.getPredefinedCursor(currentCursor));
					try {
						String backgroundGroundRc = this.get();
						if (backgroundGroundRc.startsWith(ERROR)) {
							JOptionPane.showMessageDialog(getInstance(), backgroundGroundRc.substring(ERROR.length()), Messages
									.getString("DlgRemoteCatalog.btnUpdateRemoteCatalog.titleInstallationError"), JOptionPane.WARNING_MESSAGE);
						} else if (backgroundGroundRc.startsWith(OK)) {
							JOptionPane.showMessageDialog(getInstance(), backgroundGroundRc.substring(OK.length()), Messages
									.getString("DlgRemoteCatalog.btnUpdateRemoteCatalog.titleInstallationSuccess"), JOptionPane.INFORMATION_MESSAGE);
						} else {
							JOptionPane.showMessageDialog(getInstance(), backgroundGroundRc, Messages
									.getString("DlgRemoteCatalog.btnUpdateRemoteCatalog.titleInstallationSuccess"), JOptionPane.INFORMATION_MESSAGE);
						}
					} catch (Exception e) {
						// An exception thrown in doInBackground arrives here wrapped by get() and
						// is shown in the application's exception dialog.
						ExceptionDialog.showMessage(e, ExceptionDialog.relativePosition(getInstance()));
					}
				};
			}).execute();
		}
	}

	private class InstallAction extends AbstractAction {
		private static final long serialVersionUID = -3682501565190227725L;

		public InstallAction() {
			putValue(Action.NAME, Messages.getString("DlgRemoteCatalog.btnInstallSelected.text")); //$NON-NLS-1$
			putValue(Action.SHORT_DESCRIPTION, Messages.getString("DlgRemoteCatalog.btnInstallSelected.toolTipText")); //$NON-NLS-1$
		}

		/**
		 * Opens the progress window on the event thread, then installs each selected row's entry
		 * on a worker thread, passing the same callback to every install. Rows with no id in the
		 * map are skipped.
		 */
		public void actionPerformed(ActionEvent e) {
			RSRemoteCatalogGUI gui = new JavaRSRemoteCatalogGUI(getInstance());
			final InstallCallBack cb = gui.createInstallWindow();

			Thread t = new Thread(new Runnable() {
				public void run() {
					for(int row : getJTable().getSelectedRows()) {
						String id = htIdAtRow.get(row);
						if (id != null)
							RSRemoteCatalogResolver.installEntry(id, cb);
					}
				}
			});

			// Wraps the worker thread so that the registered callback can close the progress
			// callback and window and refresh the table once the worker has finished. The wrapper
			// itself runs on a second thread, so the click handler returns at once.
			FireEventsOnExit eev = new FireEventsOnExit(t, FireEventsOnExit.OtherThreadStartMethod.AtStart);
			eev.addEvent(new EventThreadFinalized() {
				public void informThreadFinalized() {
					cb.close();
					gui.removeInstallWindow();
					updateTable();
				}
			});
			Thread t2 = new Thread(eev, "InstallAndWaitForExit");
			t2.start();
		}
	}

	private class UninstallAction extends AbstractAction {
		private static final long serialVersionUID = -3682501565190227725L;

		public UninstallAction() {
			putValue(Action.NAME, Messages.getString("DlgRemoteCatalog.btnUninstallSelected.text")); //$NON-NLS-1$
			putValue(Action.SHORT_DESCRIPTION, Messages.getString("DlgRemoteCatalog.btnUninstallSelected.toolTipText")); //$NON-NLS-1$
		}

		/**
		 * Same threading as InstallAction, but each selected id is removed through the resolver
		 * that matches its catalog format.
		 */
		public void actionPerformed(ActionEvent e) {
			RSRemoteCatalogGUI gui = new JavaRSRemoteCatalogGUI(getInstance());
			final InstallCallBack cb = gui.createInstallWindow();

			Thread t = new Thread(new Runnable() {
				public void run() {
					for(int row : getJTable().getSelectedRows()) {
						String id = htIdAtRow.get(row);
						if (id != null) {
							try {
								StaticCatalogEntry sce = RSRemoteCatalogResolver.getEntry(id);
								// Ids that no longer resolve to a catalog entry, and entries of
								// any other format, are left untouched.
								if(sce != null) {
									switch(sce.getFormat()) {
									case rsziptc:
										ZipCascadeURIResolver.removePackage(id);
										break;
									case xbrltc:
										TaxonomyPackageURIResolver.removePackage(id);
										break;
									default:
										break;
									}
								}
							} catch (IOException e1) {
								// An IOException on one package is reported and the loop goes on
								// with the remaining selected rows.
								ExceptionDialog.showMessage(e1);
							}
						}
					}
				}
			});

			// After all removals the registered callback closes the progress window and rebuilds
			// the table, so the installed column and the button states reflect the removals.
			FireEventsOnExit eev = new FireEventsOnExit(t, FireEventsOnExit.OtherThreadStartMethod.AtStart);
			eev.addEvent(new EventThreadFinalized() {
				public void informThreadFinalized() {
					cb.close();
					gui.removeInstallWindow();
					updateTable();
				}
			});
			Thread t2 = new Thread(eev, "InstallAndWaitForExit");
			t2.start();
		}
	}
	/**
	 * The label starts with the current remote timestamp, and UpdateAction's done() rewrites it
	 * after each refresh.
	 */
	private JLabel getLblRemoteLastUpdated() {
		if (lblRemoteFileLastUpdated == null) {
			lblRemoteFileLastUpdated = new JLabel(txtRemoteLastUpdated());
		}
		return lblRemoteFileLastUpdated;
	}
	private JLabel getLblLocalLastUpdated() {
		if (lblLocalFileLastUpdated == null) {
			lblLocalFileLastUpdated = new JLabel(txtLocalLastUpdated());
		}
		return lblLocalFileLastUpdated;
	}
	
	private class ManualInstallAction extends AbstractAction {

		private static final long serialVersionUID = -8409566922218376635L;

		public ManualInstallAction() {
			putValue(Action.NAME, Messages.getString("DlgRemoteCatalog.btnAddLocalTaxonomy.text"));
			putValue(Action.SHORT_DESCRIPTION, Messages.getString("DlgRemoteCatalog.btnAddLocalTaxonomy.toolTipText"));
		}

		@Override
		public void actionPerformed(ActionEvent e) {
				// Asks the user for a local package zip and installs it in the background through
				// the same installNewZip path as drag and drop.
				FileDialog fdlg = new java.awt.FileDialog(DlgRemoteCatalog.this, Messages.getString("DlgRemoteCatalog.btnAddLocalTaxonomy.searchFileOpenTitle"), FileDialog.LOAD);
				String id = "InstanceDocumentStoreDirectory";
				// Starts in the directory last stored under this key, falling back to the user's
				// documents folder when none is stored.
				String fname = LastDirectoryManager.INSTANCE.getLastDirectory(id, RSStaticAndUser.getMyXBRLDocumentsFolder());
				File tent = new File(fname);
				if (tent.isDirectory())
					fdlg.setDirectory(fname);//$NON-NLS-1$
				// If the stored path names a file rather than a directory, its parent directory is
				// used as the starting folder.
				if (tent.isFile()) {
					fdlg.setDirectory(tent.getParent());//$NON-NLS-1$
				}
				fdlg.setFilenameFilter(XBRLFileViewClass.FilenameFilter(XBRLFileViewClass.ZIPFILEFILTER));
				fdlg.setFile("*.zip");//$NON-NLS-1$
				fdlg.setLocation(ExceptionDialog.relativePosition(DlgRemoteCatalog.this));
				fdlg.setVisible(true);
				File la = null;
				String filename;
				// getFile returns null when the dialog is cancelled, so nothing happens. A null
				// directory also aborts before any install begins.
				if ((filename = fdlg.getFile()) != null) {
					String fullPath = fdlg.getDirectory();
					if (fullPath == null)
						return;
					// Stores the chosen directory for the next open, but only when it still exists
					// as a directory.
					if ((new File(fullPath)).isDirectory())
						LastDirectoryManager.INSTANCE.setLastDirectory(id, fullPath);
					fullPath = fullPath + filename;
					final File f = new File(fullPath);
					getContentPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					new SwingWorker<Void, Void>() {

						@Override
						protected Void doInBackground() throws Exception {
							installNewZip(f);
							return null;
						}

						protected void done() {
							getContentPane().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
						};
					}.execute();
				}
		}
		
	}
	private JButton getBtnAddLocalTaxonomy() {
		if (btnAddLocalTaxonomy == null) {
			btnAddLocalTaxonomy = new JButton(new ManualInstallAction());
		}
		return btnAddLocalTaxonomy;
	}
}

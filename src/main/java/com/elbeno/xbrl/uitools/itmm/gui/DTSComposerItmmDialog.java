/*
 * Lets the user tick which modules, submodules and files to load from an RSitmmProcessor, and
 * hands the chosen paths back as URIs. ITMMTreeModel rebuilds the tree from the processor whenever
 * the processor, the mode combo or the show-hidden box changes. In mode 0 the submodules sit
 * directly under the hidden root; in mode 1 the modules sit there, with their submodules and files
 * below. ITMMNodeRenderer draws each row as a checkbox or a label. ITMMNodeEditor toggles a node's
 * flag, cascades it to the node's children and applies the requires, prohibits and choice rules of
 * the edited submodule's module. Pressing OK walks the tree and the processor's modules to fill
 * the URI set, sets status to OK and disposes the dialog, after which callers read getStatus and
 * getURLs.
 */
package com.elbeno.xbrl.uitools.itmm.gui;

import com.elbeno.xbrl.uitools.itmm.ChoiceDep;
import com.elbeno.xbrl.uitools.itmm.Dependency;
import com.elbeno.xbrl.uitools.itmm.HasDescription;
import com.elbeno.xbrl.uitools.itmm.HasId;
import com.elbeno.xbrl.uitools.itmm.HasPath;
import com.elbeno.xbrl.uitools.itmm.HasStatus;
import com.elbeno.xbrl.uitools.itmm.Module;
import com.elbeno.xbrl.uitools.itmm.ModuleRef;
import com.elbeno.xbrl.uitools.itmm.ProhibitsDep;
import com.elbeno.xbrl.uitools.itmm.RSitmmProcessor;
import com.elbeno.xbrl.uitools.itmm.RequiresDep;
import com.elbeno.xbrl.uitools.itmm.SubModule;
import com.elbeno.xbrl.uitools.itmm.SubModuleDependencies;
import com.elbeno.xbrl.uitools.itmm.SubModuleFile;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.net.URI;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellEditor;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

/**
 * This is a modal dialog box that allows to choose the DTS components to load.
 */
public class DTSComposerItmmDialog extends JDialog {

	/**
	 * Returned by getStatus once the OK handler has filled the URI set.
	 */
	public static final int OK = 0;

	public static final int CANCEL = -1;

	/**
	 * Starts at CANCEL and is changed only by the two button handlers, so closing the window
	 * before OK was ever pressed reports CANCEL. It is not reset between showings.
	 */
	private int status = CANCEL;

	/**
	 * Tree paths the user has expanded. The expansion listener adds and removes them, update
	 * re-expands them after every rebuild, and clear() empties the set.
	 */
	private HashSet<TreePath> visiblePaths = new HashSet<TreePath>();

	private static final long serialVersionUID = 1L;

	private JPanel jContentPane = null;

	private JPanel jPanel = null;

	private JButton okButton = null;

	private JButton cancelButton = null;

	private JScrollPane jScrollPane = null;

	private JTree jTree = null;

	/**
	 * Result of the dialog. setURLs fills it (the OK handler calls setURLs too), getURLs reads it,
	 * and each new ITMMTreeNode reads it to seed its checked flag. Because it is a set, duplicate
	 * URIs collapse into one.
	 */
	private HashSet<URI> uris = new HashSet<URI>();

	/**
	 * Source of the modules and submodules. When it is null the tree is empty, but the OK handler
	 * dereferences it, so it must be set before OK is pressed.
	 */
	private RSitmmProcessor itmm = null;

	private JCheckBox jCBShowHidden = null;

	private JPanel jPanelUp = null;

	/**
	 * Index 0 is the by-report view with submodules at top level, and index 1 the by-standard view
	 * with modules at top level. The model, the editor and the renderer all branch on this index,
	 * not on the item text.
	 */
	private JComboBox<String> cmbMode = null;

	private JLabel jLabel1 = null;

	/**
	 * @param owner
	 */
	public DTSComposerItmmDialog(Frame owner) {
		super(owner);
		// Builds the whole component tree once. The tree stays empty until setItmmProcessor is
		// called.
		initialize();
	}

	/**
	 * @param owner
	 */
	public DTSComposerItmmDialog(Window owner) {
		super(owner);
		initialize();
	}

	/**
	 * This method initializes this
	 * 
	 */
	private void initialize() {
		this.setSize(534, 433);
		this.setTitle(Messages.getString("DTSComposerItmmDialog.this.title")); //$NON-NLS-1$
		// Because the dialog is modal, setVisible(true) blocks its caller until a button handler
		// calls dispose; only then are getStatus and getURLs meaningful.
		this.setModal(true);
		this.setContentPane(getJContentPane());
	}

	/**
	 * Stores the processor and rebuilds the tree from it at once, using the current mode and
	 * show-hidden setting.
	 */
	public void setItmmProcessor(RSitmmProcessor itmm) {
		this.itmm = itmm;
		((ITMMTreeModel) getJTree().getModel()).update(getItmmProcessor());
	}

	/**
	 * @return RSitmmProcessor
	 */
	public RSitmmProcessor getItmmProcessor() {
		return itmm;
	}

	/**
	 * This method initializes jContentPane
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane() {
		// Built lazily. Row 0 holds the mode and show-hidden controls, row 1 the tree's scroll
		// pane (the only row that takes extra height), and row 2 the buttons.
		if (jContentPane == null) {
			GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			gridBagConstraints2.gridx = 0;
			gridBagConstraints2.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints2.gridy = 0;
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.fill = GridBagConstraints.BOTH;
			gridBagConstraints1.gridy = 1;
			gridBagConstraints1.weightx = 1.0;
			gridBagConstraints1.weighty = 1.0;
			gridBagConstraints1.gridx = 0;
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.gridx = 0;
			gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints.insets = new Insets(5, 0, 5, 0);
			gridBagConstraints.anchor = GridBagConstraints.SOUTH;
			gridBagConstraints.weightx = 1.0;
			gridBagConstraints.gridy = 2;
			jContentPane = new JPanel();
			jContentPane.setLayout(new GridBagLayout());
			jContentPane.add(getJPanelUp(), gridBagConstraints2);
			jContentPane.add(getJScrollPane(), gridBagConstraints1);
			jContentPane.add(getJPanel(), gridBagConstraints);
		}
		return jContentPane;
	}

	/**
	 * This method initializes jPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanel() {
		// OK goes in column 0 and Cancel in column 1. Neither takes extra width, so GridBagLayout
		// keeps the pair centred.
		if (jPanel == null) {
			GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
			gridBagConstraints3.insets = new Insets(0, 3, 0, 3);
			gridBagConstraints3.weightx = 0.0;
			gridBagConstraints3.gridx = 0;
			GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			gridBagConstraints2.insets = new Insets(0, 3, 0, 5);
			gridBagConstraints2.weightx = 0.0;
			gridBagConstraints2.gridx = 1;
			jPanel = new JPanel();
			jPanel.setLayout(new GridBagLayout());
			jPanel.add(getOkButton(), gridBagConstraints3);
			jPanel.add(getCancelButton(), gridBagConstraints2);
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
			okButton.setText(Messages.getString("DTSComposerItmmDialog.okButton.text")); //$NON-NLS-1$
			// Copies Cancel's preferred size so both buttons match. This call also creates the
			// Cancel button if it does not exist yet.
			okButton.setPreferredSize(getCancelButton().getPreferredSize());
			okButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// A local list that shadows the uris field. Duplicates may pile up here,
					// because setURLs later places them into a HashSet.
					ArrayList<URI> uris = new ArrayList<URI>();
					DefaultMutableTreeNode root = (DefaultMutableTreeNode) getJTree().getModel().getRoot();
					// The root itself is not an ITMMTreeNode, so the walk starts at each top-level
					// node and recurses from there.
					int no = root.getChildCount();
					for (int i = 0; i < no; i++) {
						collectURIs((ITMMTreeNode) root.getChildAt(i), uris);
					}

					// Status values 3 and 2 mark components that are in use.
					Iterator<Module> modules = itmm.getModules();
					// Second pass over every module of the processor, including modules left out
					// of the tree. In by-report mode there are no module nodes, so modNode is null
					// and only a hidden or required status lets a module's submodules in.
					while (modules.hasNext()) {
						Module mod = modules.next();
						Iterator<SubModule> submodules = mod.getSubmodules();
						int modStatus = mod.getStatus();

						// The lookup also finds modules that were left out of the root, since
						// update registers every module in mode 1 before testing visibility.
						ITMMTreeNode modNode = ((ITMMTreeModel) getJTree().getModel()).getITMMNode(mod);
						boolean selected = false;
						if (modNode != null) {
							selected = modNode.isSelected();
						}
						// A module without submodules contributes its own path, but only when it
						// is hidden or required; its checkbox plays no part here.
						if (!submodules.hasNext()) {
							if (modStatus == HasStatus.HIDDEN || modStatus == HasStatus.REQUIRED) {
								uris.add(mod.getPath());
							}
							continue;
						}
						// A module that has submodules is passed over unless its node is checked
						// or the module is hidden or required.
						if (!selected && modStatus != HasStatus.HIDDEN && modStatus != HasStatus.REQUIRED) {
							continue;
						}
						while (submodules.hasNext()) {
							SubModule submod = submodules.next();
							// Only hidden or required submodules are added in this pass. Other
							// submodules reach the result only through checked file nodes found by
							// collectURIs.
							if (submod.getStatus() != HasStatus.HIDDEN && submod.getStatus() != HasStatus.REQUIRED) {
								continue;
							}
							Iterator<SubModuleFile> files = submod.getFiles();
							// A submodule without files contributes its own path; one with files
							// contributes each file's path instead.
							if (!files.hasNext()) {
								uris.add(submod.getPath());
							} else {
								while (files.hasNext()) {
									SubModuleFile smf = files.next();
									uris.add(smf.getPath());
								}
							}
						}
					}
					// Replaces the previous result set completely; the list's order does not
					// survive the HashSet.
					URI[] uriArray = new URI[uris.size()];
					setURLs(uris.toArray(uriArray));
					// Records success before closing. Closing ends the caller's modal wait.
					status = OK;
					dispose();
				}

				// Depth-first walk that adds the URIs for one node and then for its children. The
				// ITMMTreeNode cast assumes every node below the root is an ITMMTreeNode.
				private void collectURIs(ITMMTreeNode node, ArrayList<URI> uris) {
					Object userObj = node.getUserObject();
					// The value -1 marks user objects without a status, so for those only the
					// checked flag counts. This local name shadows the dialog's status field.
					int status = -1;
					if (userObj instanceof HasStatus) {
						status = ((HasStatus) userObj).getStatus();
					}
					if (node.isSelected() || status == HasStatus.HIDDEN || status == HasStatus.REQUIRED) {
						// A checked file always gives its path. Submodules and modules add their
						// content only when they are hidden or required, so a checked normal
						// submodule adds nothing itself and relies on its checked file children.
						if (userObj instanceof SubModuleFile) {
							uris.add(((SubModuleFile) userObj).getPath());
						}
						if (userObj instanceof SubModule) {
							if (status == HasStatus.HIDDEN || status == HasStatus.REQUIRED) {
								Iterator<SubModuleFile> files = ((SubModule) userObj).getFiles();
								if (!files.hasNext()) {
									uris.add(((SubModule) userObj).getPath());
								} else {
									while (files.hasNext()) {
										SubModuleFile smf = files.next();
										uris.add(smf.getPath());
									}
								}
							}
						}
						// A hidden or required module adds every submodule's files. A submodule
						// with no files adds its own path, and a module with no submodules adds
						// the module path.
						if (userObj instanceof Module) {
							if (status == HasStatus.HIDDEN || status == HasStatus.REQUIRED) {
								Iterator<SubModule> submodules = ((Module) userObj).getSubmodules();

								if (!submodules.hasNext()) {
									uris.add(((Module) userObj).getPath());
								} else {
									while (submodules.hasNext()) {
										SubModule submod = submodules.next();
										Iterator<SubModuleFile> files = submod.getFiles();
										if (!files.hasNext()) {
											uris.add(submod.getPath());
										} else {
											while (files.hasNext()) {
												SubModuleFile smf = files.next();
												uris.add(smf.getPath());
											}
										}
									}
								}
							}
						}
					}
					// Children are visited whether or not this node counted, so a checked file
					// under an unchecked submodule is still collected.
					int no = node.getChildCount();
					for (int i = 0; i < no; i++) {
						collectURIs((ITMMTreeNode) node.getChildAt(i), uris);
					}
				}

			});
		}
		return okButton;
	}

	/**
	 * Replaces the result set. A null array just empties it, and duplicates in the array collapse.
	 */
	public void setURLs(URI[] uris) {
		this.uris.clear();
		if (uris != null) {
			for (URI url : uris) {
				this.uris.add(url);
			}
		}
	}

	/**
	 * This method initializes cancelButton
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getCancelButton() {
		if (cancelButton == null) {
			cancelButton = new JButton();
			cancelButton.setText(Messages.getString("DTSComposerItmmDialog.cancelButton.text")); //$NON-NLS-1$
			cancelButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// Cancel only records the outcome. The result set from any earlier OK stays as
					// it was, so callers must check getStatus before using getURLs.
					status = CANCEL;
					dispose();
				}
			});
		}
		return cancelButton;
	}

	/**
	 * This method initializes jScrollPane
	 * 
	 * @return javax.swing.JScrollPane
	 */
	private JScrollPane getJScrollPane() {
		if (jScrollPane == null) {
			jScrollPane = new JScrollPane();
			jScrollPane.setViewportView(getJTree());
		}
		return jScrollPane;
	}

	/**
	 * This method initializes jTree
	 * 
	 * @return javax.swing.JTree
	 */
	private JTree getJTree() {
		if (jTree == null) {
			jTree = new JTree();
			// update reads the mode combo and the show-hidden box; both are created lazily the
			// first time they are used.
			jTree.setModel(new ITMMTreeModel());
			// The string root only holds the top-level nodes and is never drawn. Root handles let
			// those top-level nodes expand.
			jTree.setRootVisible(false);
			jTree.setShowsRootHandles(true);
			jTree.setCellRenderer(new ITMMNodeRenderer());
			// Toggling happens through editing: the editor hands out a live checkbox for the
			// clicked row.
			jTree.setCellEditor(new ITMMNodeEditor());
			jTree.setEditable(true);
			// Remembers expansions so that update can reopen them after it rebuilds the nodes.
			jTree.addTreeExpansionListener(new TreeExpansionListener() {
				public void treeExpanded(TreeExpansionEvent e) {
					getHsPaths().add(e.getPath());
				}

				public void treeCollapsed(TreeExpansionEvent e) {
					getHsPaths().remove(e.getPath());
				}
			});

		}
		return jTree;
	}

	private HashSet<TreePath> getHsPaths() {
		return visiblePaths;
	}

	/**
	 * This method provides the status obtained while the user operates with the
	 * dialog.
	 * 
	 * @return int. Either OK or CANCEL
	 */
	public int getStatus() {
		// Meaningful once the modal showing has ended.
		return status;
	}

	/**
	 * Allows to obtain the URLs selected by the user before pressing the OK
	 * button.
	 * 
	 * @return URI[]
	 */
	public URI[] getURLs() {
		// Returns a fresh array in the HashSet's iteration order, not in tree order. The array is
		// empty if nothing was chosen.
		return uris.toArray(new URI[uris.size()]);
	}

	/**
	 * This method initializes jCBShowHidden
	 * 
	 * @return javax.swing.JCheckBox
	 */
	private JCheckBox getJCBShowHidden() {
		if (jCBShowHidden == null) {
			jCBShowHidden = new JCheckBox();
			jCBShowHidden.setHorizontalAlignment(SwingConstants.LEADING);
			jCBShowHidden.setToolTipText(Messages.getString("DTSComposerItmmDialog.jCBShowHidden.toolTipText")); //$NON-NLS-1$
			jCBShowHidden.setText(Messages.getString("DTSComposerItmmDialog.jCBShowHidden.text")); //$NON-NLS-1$
			// Both states rebuild the tree, because the flag decides whether hidden and required
			// items are attached. The new nodes take their checked states from the statuses again,
			// so ticks the user made in the tree are not carried over.
			jCBShowHidden.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					if (e.getStateChange() == ItemEvent.SELECTED) {
						((ITMMTreeModel) getJTree().getModel()).update(getItmmProcessor());
					} else if (e.getStateChange() == ItemEvent.DESELECTED) {
						((ITMMTreeModel) getJTree().getModel()).update(getItmmProcessor());
					}
				}
			});
		}
		return jCBShowHidden;
	}

	/**
	 * Resets the dialog for reuse: it drops the result set, the remembered expansions and the
	 * processor, then empties the tree. status is left untouched.
	 */
	public void clear() {
		uris.clear();
		visiblePaths.clear();
		itmm = null;
		((ITMMTreeModel) getJTree().getModel()).update(itmm);
	}

	/**
	 * This method initializes jPanelUp
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanelUp() {
		// One row: the label in column 0, the mode combo in column 1, and the show-hidden box in
		// column 2 taking the remaining width.
		if (jPanelUp == null) {
			GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
			gridBagConstraints4.gridx = 0;
			gridBagConstraints4.insets = new Insets(0, 3, 5, 5);
			gridBagConstraints4.gridy = 0;
			jLabel1 = new JLabel();
			jLabel1.setText(Messages.getString("DTSComposerItmmDialog.jLabel1.text")); //$NON-NLS-1$
			GridBagConstraints gridBagConstraints22 = new GridBagConstraints();
			gridBagConstraints22.insets = new Insets(0, 0, 5, 5);
			gridBagConstraints22.anchor = GridBagConstraints.WEST;
			gridBagConstraints22.gridx = 2;
			gridBagConstraints22.gridy = 0;
			gridBagConstraints22.weightx = 1.0;
			gridBagConstraints22.fill = GridBagConstraints.HORIZONTAL;
			GridBagConstraints gridBagConstraints21 = new GridBagConstraints();
			gridBagConstraints21.insets = new Insets(0, 0, 5, 5);
			gridBagConstraints21.gridy = 0;
			gridBagConstraints21.fill = GridBagConstraints.VERTICAL;
			gridBagConstraints21.anchor = GridBagConstraints.WEST;
			gridBagConstraints21.gridx = 1;
			gridBagConstraints21.weightx = 0.0;
			jPanelUp = new JPanel();
			jPanelUp.setLayout(new GridBagLayout());
			jPanelUp.add(getCmbMode(), gridBagConstraints21);
			jPanelUp.add(getJCBShowHidden(), gridBagConstraints22);
			jPanelUp.add(jLabel1, gridBagConstraints4);
		}
		return jPanelUp;
	}

	/**
	 * This method initializes cmbMode
	 * 
	 * @return javax.swing.JComboBox
	 */
	private JComboBox<String> getCmbMode() {
		if (cmbMode == null) {
			cmbMode = new JComboBox<String>();
			// Item order matters, because the rest of the class tests selectedIndex 0 and 1, not
			// the text.
			cmbMode.addItem("By report");
			cmbMode.addItem("By standard"); 
			// Changing the selection fires a deselect event for the old item and a select event
			// for the new one. The tree is therefore rebuilt twice per change, and both rebuilds
			// give the same result.
			cmbMode.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					((ITMMTreeModel) getJTree().getModel()).update(getItmmProcessor());
				}
			});
		}
		return cmbMode;
	}

	/**
	 * This class is a model which gets the information from the RSitmmProcessor
	 * and builds the corresponding tree.
	 */
	private class ITMMTreeModel extends DefaultTreeModel {

		private static final long serialVersionUID = 2627978619009953776L;

		/**
		 * Maps each module, submodule and file object to a node. It is cleared at the start of
		 * every update, and both the OK handler and the editor's dependency checks look nodes up
		 * in it. In mode 1 a module is registered even when it is not attached to the root.
		 */
		private Hashtable<Object, ITMMTreeNode> htTreeNodes = new Hashtable<Object, ITMMTreeNode>();

		public ITMMTreeModel() {
			// The root is a plain DefaultMutableTreeNode holding a string, unlike every node below
			// it.
			super(new DefaultMutableTreeNode("root")); //$NON-NLS-1$
		}

		/**
		 * Gets the ITMMTreeNode corresponding to a module, a submodule or a file.
		 * 
		 * @param hasId
		 * @return ITMMTreeNode corresponding to HasId.
		 */
		public ITMMTreeNode getITMMNode(HasId hasId) {
			// Returns null for any object not built in the current mode. In mode 0, for example,
			// every module gives null.
			return htTreeNodes.get(hasId);
		}

		/**
		 * Updates the model for a given RSitmmProcessor
		 * 
		 * @param itmmProc
		 *            RSitmmProcessor.
		 */
		public void update(RSitmmProcessor itmmProc) {
			DefaultMutableTreeNode root = (DefaultMutableTreeNode) this.getRoot();
			// Every update starts from an empty tree and an empty table. All nodes are therefore
			// new objects, and their checked states are recomputed from the statuses.
			root.removeAllChildren();
			htTreeNodes.clear();
			if (itmmProc == null) {
				return;
			}
			// Mode 0 puts every submodule of the processor straight under the root; mode 1 groups
			// submodules under their modules.
			if (getCmbMode().getSelectedIndex() == 0) {
				Iterator<SubModule> smIt = itmmProc.getSubModules();
				while (smIt.hasNext()) {
					addSubModule(smIt.next(), root);
				}
			} else if (getCmbMode().getSelectedIndex() == 1) {
				Iterator<Module> modIt = itmmProc.getModules();
				while (modIt.hasNext()) {
					Module mod = modIt.next();
					ITMMTreeNode node = htTreeNodes.get(mod);
					boolean isNew = (node == null);
					if (isNew) {
						node = new ITMMTreeNode(mod);
						htTreeNodes.put(mod, node);
					}
					// Worked case: with show-hidden off, a REQUIRED module is kept off the root
					// and its submodules are not built at all. With show-hidden on, the same
					// module is attached and filled.
					if ((mod.getStatus() != HasStatus.HIDDEN && mod.getStatus() != HasStatus.REQUIRED) || getJCBShowHidden().isSelected()) {
						if (root.getIndex(node) == -1 && getCmbMode().getSelectedIndex() == 1) {
							root.add(node);
						}
						processSubModules(mod, node, isNew);
					} else { // We don't show the module
						if (root.getIndex(node) != -1) { // We have to remove
															// it
							root.remove(node);
						}
					}
				}
			}
			// Tells the JTree that everything below the root changed, so it drops its cached rows,
			// then reopens the remembered paths.
			this.fireTreeStructureChanged(root, new DefaultMutableTreeNode[] { root }, null, null);
			Iterator<TreePath> it = getHsPaths().iterator();
			while (it.hasNext()) {
				TreePath path = it.next();
				getJTree().expandPath(path);
			}
		}

		// Used to add the submodules and files of a module to the tree. It should not be called externally.
		private void processSubModules(Module mod, DefaultMutableTreeNode modN, boolean isNew) {
			// A new module node is checked exactly when the module is hidden or required; an
			// existing node keeps its flag. The flag is set before the children are built.
			if (isNew) {
				boolean selected;
				selected = (mod.getStatus() == HasStatus.HIDDEN || mod.getStatus() == HasStatus.REQUIRED);
				if (modN instanceof ITMMTreeNode) {
					((ITMMTreeNode) modN).setSelected(selected);
				}
			} else {
				if (modN instanceof ITMMTreeNode) {
					boolean selected = ((ITMMTreeNode) modN).isSelected();
					((ITMMTreeNode) modN).setSelected(selected);
				}
			}
			// Each submodule goes under the module node, subject to the visibility test in
			// addSubModule.
			Iterator<SubModule> smIt = mod.getSubmodules();
			while (smIt.hasNext()) {
				addSubModule(smIt.next(), modN);
			}
		}

		// Used to add a submodule to the model.
		private void addSubModule(SubModule submod, DefaultMutableTreeNode modN) {
			// Reuses a node already in the table, or builds and registers a new one.
			ITMMTreeNode node = htTreeNodes.get(submod);
			boolean fileIsNew = node == null;
			if (fileIsNew) {
				node = new ITMMTreeNode(submod);
				htTreeNodes.put(submod, node);
			}
			boolean isNew = false;
			// By operator precedence this reads (submodule shown and parent shown) or show-hidden.
			// So with show-hidden off in mode 0, even a normal submodule of a hidden module is
			// detached.
			if ((submod.getStatus() != HasStatus.HIDDEN && submod.getStatus() != HasStatus.REQUIRED)
					&& (submod.getParent().getStatus() != HasStatus.HIDDEN && submod.getParent().getStatus() != HasStatus.REQUIRED)
					|| getJCBShowHidden().isSelected()) {
				if (modN.getIndex(node) == -1) {
					modN.add(node);
				}
			} else {
				if (modN.getIndex(node) != -1) { // We have to remove it
					modN.remove(node);
				}
				// Marks a detached submodule so that processFiles builds its files checked.
				isNew = true;
			}
			// Files are built whether or not the submodule node was attached.
			processFiles(node, fileIsNew, isNew);
		}

		// Used to add the files of a submodule into the tree. It should not be
		// used externally.
		private void processFiles(ITMMTreeNode nodeSubM, boolean fileIsNew, boolean isNew) {
			// allSelected ends true only if every file was checked, or if the submodule has no
			// files.
			SubModule submod = (SubModule) nodeSubM.getUserObject();
			boolean allSelected = true;
			Iterator<SubModuleFile> fIt = submod.getFiles();
			while (fIt.hasNext()) {
				SubModuleFile fil = fIt.next();
				ITMMTreeNode fNode = htTreeNodes.get(fil);
				if (fNode == null) {
					fNode = new ITMMTreeNode(fil);
					nodeSubM.add(fNode);
					htTreeNodes.put(fil, nodeSubM);
				}
				// Only a newly built submodule node has its file flags set. Each file takes the
				// value of isNew, so files of an attached submodule start unchecked and files of a
				// detached one start checked.
				if (fileIsNew) {
					fNode.setSelected(isNew);
					allSelected &= isNew;
				}

			}
			// Worked case: an attached submodule with two files ends with both files and itself
			// unchecked. A detached one ends with all three checked.
			if (fileIsNew) {
				nodeSubM.setSelected(allSelected);
			}

		}

	}

	/**
	 * This is a tree node that has all the functionality of a
	 * DefaultMutableTreeNode, but also stores a selected flag.
	 */
	private class ITMMTreeNode extends DefaultMutableTreeNode {
		private static final long serialVersionUID = 5336050708843975186L;

		/**
		 * The row's checkbox state, kept apart from JTree's own row selection.
		 */
		private boolean selected = false;

		public ITMMTreeNode(Object userObject) {
			super(userObject);
			// Starts checked when the object's path is already in the dialog's result set; update
			// may overwrite this flag afterwards.
			if (userObject instanceof HasPath) {
				setSelected(uris.contains(((HasPath) userObject).getPath()));
			}

		}

		public void setSelected(boolean selected) {
			this.selected = selected;
		}

		public boolean isSelected() {
			return selected;
		}

	}

	/**
	 * This is the cell editor whose functionality is to allow to modify the
	 * selected flag of DTS components.
	 */
	private class ITMMNodeEditor extends AbstractCellEditor implements TreeCellEditor {

		private static final long serialVersionUID = 642395714746478904L;

		/**
		 * A renderer of its own, so the checkbox handed out for editing is not the one the tree
		 * uses to paint other rows.
		 */
		private ITMMNodeRenderer renderer = null;

		/**
		 * User object of the last toggled node, returned as the edit result. When the tree writes
		 * it back, the node's object stays as it was.
		 */
		private Object editorValue = null;

		/**
		 * The listener the current edit attached to the shared checkbox, kept so that the next
		 * edit can detach it.
		 */
		private ItemListener activeListener = null;

		public ITMMNodeEditor() {
			renderer = new ITMMNodeRenderer();
		}

		public Object getCellEditorValue() {
			return editorValue;
		}

		/**
		 * Only a mouse event over an ITMMTreeNode makes a cell editable.
		 */
		@Override
		public boolean isCellEditable(EventObject event) {
			boolean isEditable = false;
			if (event instanceof MouseEvent) {
				MouseEvent mev = (MouseEvent) event;
				Object source = event.getSource();
				if (source instanceof JTree) {
					JTree tree = (JTree) source;
					TreePath path = tree.getPathForLocation(mev.getX(), mev.getY());
					if (path != null) {
						Object obj = path.getLastPathComponent();
						if (obj != null && obj instanceof ITMMTreeNode) {
							// A path count of 2 means the root plus a top-level node. A file row
							// (count 3 in mode 0, 4 in mode 1) is always editable. A top-level
							// module with submodules in mode 1 is not, matching the label the
							// renderer draws for it.
							if (path.getPathCount() > 2) { // Below the top level
								isEditable = true;
							} else { // We have a node at top level
								ITMMTreeNode node = (ITMMTreeNode) obj;
								if (node.getChildCount() == 0) {
									isEditable = true;
								}
								if (getCmbMode().getSelectedIndex() == 0) { // mode
																			// by
																			// submodule
									isEditable = true;
								}
							}
						}
					}
				}
			}
			return isEditable;
		}

		@Override
		public Component getTreeCellEditorComponent(final JTree tree, final Object object, final boolean selected, final boolean expanded, final boolean leaf,
				final int row) {
			// The listener of an earlier edit that ended without a toggle is dropped before the
			// renderer updates the shared checkbox.
			if (activeListener != null) {
				renderer.leafRenderer.removeItemListener(activeListener);
				activeListener = null;
			}
			// Asks the renderer for the component drawn as selected with focus. For a checkbox
			// this also sets its checked state from the node before the new listener exists, so
			// that change fires nothing.
			final Component component = renderer.getTreeCellRendererComponent(tree, object, true, expanded, leaf, row, true);
			ItemListener listener = new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					boolean selecto = (e.getStateChange() == ItemEvent.SELECTED);
					if (object instanceof ITMMTreeNode) {
						((ITMMTreeNode) object).setSelected(selecto);
						editorValue = ((ITMMTreeNode) object).getUserObject();
						// Only a submodule toggle cascades to its children and runs the dependency
						// checks. Toggling a file or a childless top-level node changes that node
						// alone.
						if (editorValue instanceof SubModule) {
							propagate((ITMMTreeNode) object, selecto);
						}
						// AbstractCellEditor.stopCellEditing notifies the editor's listeners and
						// returns true, which ends the edit. The listener then detaches itself,
						// and the node is redrawn together with its subtree.
						if (stopCellEditing()) {
							fireEditingStopped();
							((JCheckBox) component).removeItemListener(this);
						}
						((ITMMTreeModel) tree.getModel()).nodeStructureChanged((ITMMTreeNode) object);
					}
				}

				// Recursive. For a submodule node it first runs every dependency group of the
				// parent module, not only the groups naming this submodule, and then gives each
				// child the flag. The checks run whether the submodule was checked or unchecked.
				private void propagate(ITMMTreeNode node, boolean selected) {
					Object userObj = node.getUserObject();
					if (userObj instanceof SubModule) {
						SubModule submod = (SubModule) userObj;
						Module mod = submod.getParent();
						Iterator<SubModuleDependencies> sdIt = mod.getDependencies();
						while (sdIt.hasNext()) {
							checkDependencies(sdIt.next());
						}
					}
					int noChildren = node.getChildCount();
					// Children get the flag one level at a time. A child that is itself a
					// submodule, as under a module node, runs its module's checks again.
					for (int i = 0; i < noChildren; i++) {
						ITMMTreeNode child = (ITMMTreeNode) node.getChildAt(i);
						child.setSelected(selected);
						propagate(child, selected);
					}
				}

				private void checkDependencies(SubModuleDependencies sdeps) {
					Iterator<Dependency> dIt = sdeps.getDependencies();
					while (dIt.hasNext()) {
						checkDependency(dIt.next());
					}
				}

				// Dispatches on the kind of dependency; any kind other than these three has no
				// effect.
				private void checkDependency(Dependency dep) {
					if (dep instanceof ProhibitsDep) {
						ProhibitsDep pDep = (ProhibitsDep) dep;
						HasId prohib = pDep.getProhibited();
						boolean firstWarning = true;
						// A prohibited module is handled one submodule at a time, threading
						// firstWarning through so its description is shown at most once for the
						// whole module.
						if (prohib instanceof SubModule) {
							checkProbibitedSubmodule(pDep, prohib, firstWarning);
						} else if (prohib instanceof Module) {
							Iterator<SubModule> subModIt = ((Module) prohib).getSubmodules();
							while (subModIt.hasNext()) {
								firstWarning = checkProbibitedSubmodule(pDep, subModIt.next(), firstWarning);
							}
						}
					} else if (dep instanceof RequiresDep) {
						RequiresDep rDep = (RequiresDep) dep;
						HasId required = rDep.getRequired();
						boolean firstWarning = true;
						// Worked case: a required module with three unchecked submodules shows the
						// description once, for the first submodule, and checks all three.
						if (required instanceof SubModule) {
							checkRequiredSubmodule(rDep, required, firstWarning);
						} else if (required instanceof Module) {
							Iterator<SubModule> subModIt = ((Module) required).getSubmodules();
							while (subModIt.hasNext()) {
								firstWarning = checkRequiredSubmodule(rDep, subModIt.next(), firstWarning);
							}
						}
					} else if (dep instanceof ChoiceDep) {
						ChoiceDep cDep = (ChoiceDep) dep;
						Iterator<ModuleRef> modRefIt = cDep.getModuleRefs();
						// Counts the referenced modules whose tree nodes are checked. With a
						// maximum of 1 and two checked, the module recorded as last selected is
						// unchecked with its subtree, and the referenced module holding the edited
						// node becomes the new last.
						int modRefSel = 0;
						HasId edited = null;
						while (modRefIt.hasNext()) {
							ModuleRef modRef = modRefIt.next();
							// Referenced modules have no node in mode 0, so they are skipped there
							// and the count stays 0.
							ITMMTreeNode refNode = ((ITMMTreeModel) tree.getModel()).getITMMNode(modRef.getModule());
							if (refNode == null) {
								continue;
							}
							if (refNode.isSelected()) {
								modRefSel++;
							}
							// isNodeDescendant also holds for the module node itself, not only for
							// nodes below it.
							if (refNode.isNodeDescendant((ITMMTreeNode) object)) {
								edited = modRef.getModule();
							}
						}
						if (modRefSel > cDep.getMaxSelected()) { // More
																	// selected
																	// than
																	// allowed.
							HasId last = cDep.getLastSelected();
							// With no recorded last selection nothing is unchecked. The edited
							// module is not recorded either, because the method returns first.
							if (last == null) {
								return;
							}
							if (cDep.getDescription() != null) {
								JOptionPane.showMessageDialog(tree, cDep.getDescription());
							}
							ITMMTreeNode node = ((ITMMTreeModel) tree.getModel()).getITMMNode(last);
							node.setSelected(false);
							propagate(node, false);
							((ITMMTreeModel) tree.getModel()).nodeStructureChanged(node);
						}
						// Unless the early return fired, this runs whether or not the limit was
						// exceeded, so the next overflow unchecks the module edited now.
						if (edited != null) {
							cDep.setLastSelected(edited);
						}
					}
				}

				// Acts only when the required item has a node that is unchecked: it checks the
				// node, cascades the check and redraws. It returns false once a description has
				// been shown, and callers pass that value back in to suppress repeats.
				private boolean checkRequiredSubmodule(RequiresDep rDep, HasId required, boolean firstWarning) {
					boolean hasShownBefore = !firstWarning; // We show only
															// one warning per
															// checking in order
															// not to be too
															// intrusive with
															// the users.
					ITMMTreeNode node = ((ITMMTreeModel) tree.getModel()).getITMMNode(required);
					if (node != null && !node.isSelected()) {
						if (rDep.getDescription() != null) {
							if (!hasShownBefore) {
								JOptionPane.showMessageDialog(tree, rDep.getDescription());
								firstWarning = !firstWarning;
							}
						}
						node.setSelected(true);
						propagate(node, true);
						((ITMMTreeModel) tree.getModel()).nodeStructureChanged(node);
					}
					return firstWarning;
				}

				// Mirror of checkRequiredSubmodule: it acts on a checked node, unchecking it and
				// its subtree.
				private boolean checkProbibitedSubmodule(ProhibitsDep pDep, HasId prohib, boolean firstWarning) {
					boolean hasShownBefore = !firstWarning; // We show only one
															// warning per
															// checking in order
															// not to be too
															// intrusive with
															// the users.
					ITMMTreeNode node = ((ITMMTreeModel) tree.getModel()).getITMMNode(prohib);
					if (node != null && node.isSelected()) {
						if (pDep.getDescription() != null) {
							if (!hasShownBefore) {
								JOptionPane.showMessageDialog(tree, pDep.getDescription());
								firstWarning = !firstWarning;
							}
						}
						node.setSelected(false);
						propagate(node, false);
						((ITMMTreeModel) tree.getModel()).nodeStructureChanged(node);
					}
					return firstWarning;
				}

			};
			// Only a checkbox gets the listener; a label has nothing to toggle.
			if (component instanceof JCheckBox) {
				((JCheckBox) component).addItemListener(listener);
				activeListener = listener;
			}
			return component;
		}
	}

	/**
	 * This is a tree cell renderer that draws the nodes correctly. Selectable
	 * nodes are drawn as checkboxes, modules with children in the by-standard
	 * mode as labels.
	 */
	private class ITMMNodeRenderer implements TreeCellRenderer {

		/**
		 * One checkbox reused for every checkbox row this renderer draws. Each call resets its
		 * text, checked state and colours.
		 */
		private JCheckBox leafRenderer = null;

		/**
		 * Used only for top-level modules with children in mode 1.
		 */
		private JLabel nonLeafRenderer = null;

		protected Color textSelectionColor;

		protected Color textNonSelectionColor;

		protected Color backgroundSelectionColor;

		protected Color backgroundNonSelectionColor;

		protected Color borderSelectionColor;

		public ITMMNodeRenderer() {
			leafRenderer = new CheckBoxForCellRenderer();
			nonLeafRenderer = new JLabel();
			// Colours, margins, font and focus painting come from the look and feel's Tree
			// defaults, so rows look like those of a standard tree.
			setTextSelectionColor(UIManager.getColor("Tree.selectionForeground"));
			setTextNonSelectionColor(UIManager.getColor("Tree.textForeground"));
			setBackgroundSelectionColor(UIManager.getColor("Tree.selectionBackground"));
			setBackgroundNonSelectionColor(UIManager.getColor("Tree.textBackground"));
			setBorderSelectionColor(UIManager.getColor("Tree.selectionBorderColor"));
			Insets margins = UIManager.getInsets("Tree.rendererMargins");
			if (margins != null) {
				leafRenderer.setBorder(new EmptyBorder(margins.top, margins.left, margins.bottom, margins.right));
				nonLeafRenderer.setBorder(new EmptyBorder(margins.top, margins.left, margins.bottom, margins.right));
			}
			leafRenderer.setName("Tree.cellRenderer");
			nonLeafRenderer.setName("Tree.cellRenderer");
			Font defaultFont = UIManager.getFont("Tree.font");
			if (defaultFont != null) {
				leafRenderer.setFont(defaultFont);
				nonLeafRenderer.setFont(defaultFont);
			}
			// A missing default turns focus painting off.
			Boolean drawsFocusBorderAroundIconFromTree = (Boolean) UIManager.get("Tree.drawsFocusBorderAroundIcon");
			leafRenderer.setFocusPainted((drawsFocusBorderAroundIconFromTree != null) && (drawsFocusBorderAroundIconFromTree));
			nonLeafRenderer.setOpaque(true);
		}

		/**
		 * Returns the checkbox or label used to draw the given node.
		 */
		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
			String dataString = null;
			Boolean isSelected = Boolean.FALSE;
			// The text is the object's description when it has one, otherwise its toString. The
			// checked state comes only from an ITMMTreeNode.
			if (value != null && value instanceof DefaultMutableTreeNode) {
				Object obj = ((DefaultMutableTreeNode) value).getUserObject();
				if (value instanceof ITMMTreeNode) {
					isSelected = Boolean.valueOf(((ITMMTreeNode) value).isSelected());
				}
				if (obj instanceof HasDescription) {
					dataString = ((HasDescription) obj).getDescription();
				} else {
					dataString = obj.toString();
				}
			}
			TreePath path = null;
			boolean isLeaf = false;
			if (value instanceof ITMMTreeNode) {
				ITMMTreeNode node = (ITMMTreeNode) value;
				path = new TreePath(node.getPath());
				// Derived from the node's child count, not from the leaf argument.
				isLeaf = (node.getChildCount() > 0 ? false : true);
			}
			Component component = null;
			// Any row below the top level is a checkbox. A top-level node is a label only in mode
			// 1 and only when it has children; otherwise it is a checkbox.
			if (path != null && path.getPathCount() > 2) {
				leafRenderer.setText(dataString);
				leafRenderer.setSelected(isSelected);
				component = leafRenderer;
			} else {
				if (!isLeaf && getCmbMode().getSelectedIndex() == 1) { // Module
																		// with
																		// children
					nonLeafRenderer.setText(dataString);
					component = nonLeafRenderer;
				} else {
					leafRenderer.setText(dataString);
					leafRenderer.setSelected(isSelected);
					component = leafRenderer;
				}
			}

			// Pins the preferred size to the minimum size, computed after the new text was set.
			component.setPreferredSize(component.getMinimumSize());
			Color background = null;
			if (selected) {
				background = getBackgroundSelectionColor();
			} else {
				background = getBackgroundNonSelectionColor();
			}
			component.setBackground(background);

			Color color = null;
			Object currentNode = null;
			JTree.DropLocation dropLocation = tree.getDropLocation();
			// A row that is the target of a drop onto a node (child index -1) gets the drop
			// foreground, or the selection foreground when the look and feel defines none.
			if (dropLocation != null && dropLocation.getChildIndex() == -1 && tree.getRowForPath(dropLocation.getPath()) == row) {
				Color dropCellFG = UIManager.getColor("Tree.dropCellForeground");
				if (dropCellFG != null) {
					color = dropCellFG;
				} else {
					color = getTextSelectionColor();
				}
			} else if (selected) {
				color = getTextSelectionColor();
			} else {
				color = getTextNonSelectionColor();
			}
			component.setForeground(color);

			if (!tree.isEnabled()) {
				component.setEnabled(false);
			} else {
				component.setEnabled(true);
			}
			component.setComponentOrientation(tree.getComponentOrientation());
			return component;
		}

		public void setTextSelectionColor(Color newColor) {
			textSelectionColor = newColor;
		}

		public Color getTextSelectionColor() {
			return textSelectionColor;
		}

		public void setTextNonSelectionColor(Color newColor) {
			textNonSelectionColor = newColor;
		}

		public Color getTextNonSelectionColor() {
			return textNonSelectionColor;
		}

		public void setBackgroundSelectionColor(Color newColor) {
			backgroundSelectionColor = newColor;
		}

		public Color getBackgroundSelectionColor() {
			return backgroundSelectionColor;
		}

		public void setBackgroundNonSelectionColor(Color newColor) {
			backgroundNonSelectionColor = newColor;
		}

		public Color getBackgroundNonSelectionColor() {
			return backgroundNonSelectionColor;
		}

		public void setBorderSelectionColor(Color newColor) {
			borderSelectionColor = newColor;
		}

		public Color getBorderSelectionColor() {
			return borderSelectionColor;
		}

		/**
		 * A JCheckBox used to draw tree cells.
		 */
		private class CheckBoxForCellRenderer extends JCheckBox {

			private static final long serialVersionUID = -8186769750399204080L;

			/**
			 * Both overrides only defer to JCheckBox.
			 */
			@Override
			public void paint(Graphics g) {
				super.paint(g);
			}

			@Override
			public Dimension getPreferredSize() {
				return super.getPreferredSize();
			}
		}

	}

}

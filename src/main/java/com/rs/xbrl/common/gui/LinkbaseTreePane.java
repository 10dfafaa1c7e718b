/*
 * Builds a lazily loaded JTree of the relationships of one extended link role; subclasses fix the
 * linkbase type, the icons and the context menu. Choosing a role in the combo box rebuilds the
 * tree through showRole and tells the provider. setSelectedRole and refresh refill the roles
 * first, under the fillingRoles guard, so the listener stays quiet during changes made by code.
 * Each tree node loads its children from its linkbase node only when asked for its child count.
 * Clicks push the concept or resource to the DTS and concept panels.
 */
package com.rs.xbrl.common.gui;

import com.elbeno.xbrl.dts.DTSExplorer;
import com.elbeno.xbrl.dts.XBRLTreeNode;
import com.elbeno.xbrl.dts.XBRLTreeRoot;
import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.XMLFragment;
import com.elbeno.xbrl.om.exLinks.XBRLResource;
import com.elbeno.xbrl.om.taxonomy.XBRLRoleType;
import com.elbeno.xbrl.om.taxonomy.XMLElementDefinition;
import com.elbeno.xbrl.util.GeneralIterable;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Iterator;

import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.xml.namespace.QName;

/**
 * The common part of the panes that show the relationships of a linkbase of the DTS as a tree,
 * one extended link role at a time: the role is chosen in a combo box, the nodes are read when
 * they are opened, a click selects the concept in the other panes and the context menu is the
 * application's.
 */
abstract class LinkbaseTreePane extends JPanel implements TabbedPane {

	private static final long serialVersionUID = 1L;

	/** A node of the tree: its user object is the node of the linkbase. */
	class LinkbaseTreeNode extends DefaultMutableTreeNode {
		private static final long serialVersionUID = 1L;
		/**
		 * Set once the children have been added; until then, isLeaf asks the linkbase node instead
		 * of loading.
		 */
		private boolean loaded = false;

		LinkbaseTreeNode(Object userObject) {
			super(userObject);
		}

		@Override
		public boolean isLeaf() {
			Object o = getUserObject();
			// Before loading, leaf status comes from the linkbase node's own children, so the tree
			// can show an expand handle without creating child nodes. Any user object that is not
			// a linkbase node is a leaf.
			return !(o instanceof XBRLTreeNode) || (loaded ? getChildCount() == 0 : ((XBRLTreeNode) o).getChildren().length == 0);
		}

		@Override
		public int getChildCount() {
			load();
			return super.getChildCount();
		}

		void load() {
			if (loaded)
				return;
			// loaded is set before adding because add itself calls getChildCount, which would
			// otherwise call load again without end.
			loaded = true;
			Object o = getUserObject();
			if (o instanceof XBRLTreeNode) {
				for (XBRLTreeNode c : ((XBRLTreeNode) o).getChildren())
					add(createNode(c));
			}
		}

		@Override
		public String toString() {
			Object o = getUserObject();
			if (o instanceof XBRLTreeNode)
				return labelOf((XBRLTreeNode) o);
			return o instanceof XBRLRoleType ? new XBRLRoleTypeWrapper((XBRLRoleType) o, provider).getRepresentativeText()
					: String.valueOf(o);
		}
	}

	protected final PaneDataProvider provider;
	protected final LabelsProviderUI labelsProvider;
	private final JComboBox<XBRLRoleTypeWrapper> cmbRoles = new JComboBox<>();
	private final JTree tree = new JTree(new DefaultTreeModel(new DefaultMutableTreeNode()));
	/**
	 * Compared by identity with each node's fragment when a cell is rendered.
	 */
	private XMLElementDefinition highlighted = null;
	/**
	 * True while the roles or the selection are changed by code, so the item listener ignores the
	 * events this causes.
	 */
	private boolean fillingRoles = false;

	protected LinkbaseTreePane(PaneDataProvider provider, LabelsProviderUI labelsProvider) {
		super(new BorderLayout());
		this.provider = provider;
		this.labelsProvider = labelsProvider;
		cmbRoles.setRenderer(new RoleComboBoxCellRendererExtended());
		cmbRoles.addItemListener(e -> {
			// Only SELECTED is handled, so a change of role acts once and not also on the
			// DESELECTED event of the old item.
			if (!fillingRoles && e.getStateChange() == java.awt.event.ItemEvent.SELECTED) {
				showRole(((XBRLRoleTypeWrapper) e.getItem()).getRole());
				if (provider != null)
					provider.setSelectedRole(((XBRLRoleTypeWrapper) e.getItem()).getRole());
			}
		});
		tree.setRootVisible(false);
		tree.setShowsRootHandles(true);
		tree.setCellRenderer(new DefaultTreeCellRenderer() {
			private static final long serialVersionUID = 1L;

			@Override
			public Component getTreeCellRendererComponent(JTree t, Object value, boolean sel, boolean expanded,
					boolean leaf, int row, boolean hasFocus) {
				super.getTreeCellRendererComponent(t, value, sel, expanded, leaf, row, hasFocus);
				Object o = ((DefaultMutableTreeNode) value).getUserObject();
				XMLFragment f = o instanceof XBRLTreeNode ? ((XBRLTreeNode) o).getNode() : null;
				Icon icon = iconFor((DefaultMutableTreeNode) value, leaf);
				if (icon != null)
					setIcon(icon);
				// Bold or plain is set for every cell because the one renderer component is reused
				// for all rows; setting only bold would carry over to later rows.
				setFont(getFont().deriveFont(f != null && f == highlighted ? Font.BOLD : Font.PLAIN));
				if (f instanceof XMLElementDefinition)
					setToolTipText(String.valueOf(((XMLElementDefinition) f).getQName()));
				return this;
			}
		});
		// A JTree shows renderer tooltips only after it has been registered with the tooltip
		// manager.
		javax.swing.ToolTipManager.sharedInstance().registerComponent(tree);
		tree.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				// Checked on both press and release because platforms raise the popup trigger on
				// different events.
				popup(e);
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				popup(e);
			}

			@Override
			public void mouseClicked(MouseEvent e) {
				TreePath p = tree.getPathForLocation(e.getX(), e.getY());
				if (p != null && e.getButton() == MouseEvent.BUTTON1)
					select(p);
			}
		});
		add(cmbRoles, BorderLayout.NORTH);
		add(new JScrollPane(tree), BorderLayout.CENTER);
	}

	/** The type of the links shown (presentation or calculation). */
	protected abstract QName getLinkbaseType();

	/** The context menu of the node, or null. */
	protected abstract JPopupMenu getPopupMenu(TreePath path);

	/** The icon of a node of the tree, or null for the default one. */
	protected abstract Icon iconFor(DefaultMutableTreeNode node, boolean leaf);

	/** A node of the tree for a node of the linkbase. */
	protected DefaultMutableTreeNode createNode(XBRLTreeNode node) {
		return new LinkbaseTreeNode(node);
	}

	private String labelOf(XBRLTreeNode n) {
		XMLFragment f = n.getNode();
		// The labels provider is used only for concepts whose node has no preferred label role.
		// Otherwise, or when the provider gives nothing, the node's own label in the provider's
		// languages is used, and only its first entry is taken.
		if (f instanceof XMLElementDefinition && labelsProvider != null && n.getPreferredLabelRole() == null) {
			String l = labelsProvider.getLabel((XMLElementDefinition) f);
			if (l != null && !l.isEmpty())
				return l;
		}
		Iterator<String> langs = provider == null ? null : provider.getLangs();
		return n.getLabel(langs).iterator().next();
	}

	private void popup(MouseEvent e) {
		if (!e.isPopupTrigger())
			return;
		TreePath p = tree.getPathForLocation(e.getX(), e.getY());
		if (p == null)
			return;
		// The node under the pointer is selected before the subclass builds the menu for that
		// path.
		tree.setSelectionPath(p);
		JPopupMenu m = getPopupMenu(p);
		if (m != null)
			m.show(tree, e.getX(), e.getY());
	}

	/** Shows the concept (or resource) of the node in the other panes. */
	private void select(TreePath p) {
		Object o = ((DefaultMutableTreeNode) p.getLastPathComponent()).getUserObject();
		if (!(o instanceof XBRLTreeNode) || provider == null)
			return;
		XMLFragment f = ((XBRLTreeNode) o).getNode();
		// Nodes that are neither concepts nor resources select nothing.
		if (f instanceof XMLElementDefinition) {
			provider.getDTSPanel().selectElement((XMLElementDefinition) f, false);
			provider.getConceptsPanel().setItem((XMLElementDefinition) f);
		} else if (f instanceof XBRLResource) {
			provider.getDTSPanel().selectResource((XBRLResource) f, false);
			provider.getConceptsPanel().setResource((XBRLResource) f);
		}
	}

	/** The tree shown. */
	protected JTree getTree() {
		return tree;
	}

	/** Fills the roles of the DTS that have links of the type. */
	private void fillRoles() {
		fillingRoles = true;
		try {
			// The old selection is restored if an equal wrapper is still among the roles. A new
			// DefaultComboBoxModel selects its first element as it is added, so otherwise the
			// first role is selected.
			Object selected = cmbRoles.getSelectedItem();
			DefaultComboBoxModel<XBRLRoleTypeWrapper> m = new DefaultComboBoxModel<>();
			DTSContainer dts = provider == null ? null : provider.getDTS();
			if (dts != null) {
				java.util.TreeSet<XBRLRoleTypeWrapper> roles = new java.util.TreeSet<>();
				for (XBRLRoleType r : GeneralIterable.asIterator(dts.getBaseRoles(getLinkbaseType())))
					roles.add(new XBRLRoleTypeWrapper(r, provider));
				for (XBRLRoleTypeWrapper w : roles)
					m.addElement(w);
			}
			cmbRoles.setModel(m);
			if (selected != null && m.getIndexOf(selected) >= 0)
				m.setSelectedItem(selected);
		} finally {
			// Cleared in finally so that a failure while reading the roles does not leave the
			// listener switched off.
			fillingRoles = false;
		}
	}

	/** Shows the links of the role. */
	public void setSelectedRole(XBRLRoleType role) {
		// The roles are refilled first so that a role of a newly loaded DTS can be found.
		fillRoles();
		if (role != null) {
			XBRLRoleTypeWrapper w = new XBRLRoleTypeWrapper(role, provider);
			fillingRoles = true;
			try {
				// If no wrapper equals the role, the selection left by fillRoles stays and that
				// role is shown instead.
				cmbRoles.setSelectedItem(w);
			} finally {
				fillingRoles = false;
			}
		}
		// without a role, the one the combo box holds (the first of the DTS)
		XBRLRoleTypeWrapper shown = (XBRLRoleTypeWrapper) cmbRoles.getSelectedItem();
		showRole(shown == null ? null : shown.getRole());
	}

	private void showRole(XBRLRoleType role) {
		DefaultMutableTreeNode root = new DefaultMutableTreeNode(role);
		DTSContainer dts = provider == null ? null : provider.getDTS();
		if (dts != null && role != null) {
			// Each root of the role's relationships of this linkbase type becomes a top node. With
			// no DTS or no role, the tree is empty.
			for (XBRLTreeRoot r : new DTSExplorer(dts).getRoots(role.getRoleAndArcroleURI(), getLinkbaseType()))
				root.add(createNode(r));
		}
		tree.setModel(new DefaultTreeModel(root));
		// getRowCount is read on every turn, so rows revealed by expanding are expanded too, down
		// the tree, until 50 rows have been visited. For example, with 3 top nodes of 30 leaves
		// each, rows 0 and 31 open and the third top node stays closed.
		for (int i = 0; i < tree.getRowCount() && i < 50; i++)
			tree.expandRow(i);
	}

	/** Writes the nodes of the concept in bold. */
	public void setHighlightedElement(XMLElementDefinition element) {
		highlighted = element;
		tree.repaint();
	}

	/** Opens every node below the path. */
	public void expandAll(TreePath path) {
		expandAll(path, new java.util.HashSet<>());
	}

	/** Opens every node below the path; nodes of the visited set are not opened again. */
	public void expandAll(TreePath path, java.util.HashSet<Object> visited) {
		Object last = path.getLastPathComponent();
		if (!(last instanceof DefaultMutableTreeNode))
			return;
		DefaultMutableTreeNode n = (DefaultMutableTreeNode) last;
		// Visited nodes are keyed by their linkbase node, so a concept met again on another
		// branch, or in a cycle, is not opened twice and the recursion ends.
		Object key = n.getUserObject() instanceof XBRLTreeNode ? ((XBRLTreeNode) n.getUserObject()).getNode() : n;
		if (!visited.add(key))
			return;
		// Expanding first makes the tree ask the node for its children, which loads them before
		// children() is read.
		tree.expandPath(path);
		for (Enumeration<?> e = n.children(); e.hasMoreElements();)
			expandAll(path.pathByAddingChild(e.nextElement()), visited);
	}

	@Override
	public void refresh() {
		XBRLRoleTypeWrapper w = (XBRLRoleTypeWrapper) cmbRoles.getSelectedItem();
		setSelectedRole(w == null ? null : w.getRole());
	}

	@Override
	public boolean canPrint() {
		return false;
	}

	/** The tree is not printed. */
	@Override
	public void print() {
	}
}

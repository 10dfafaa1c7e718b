/*
 * Supplies the presentation-specific parts of a linkbase tree pane: the node class it builds, the
 * presentation linkbase type it reads, the context menu from its provider, and icons by the node's
 * depth in the tree.
 */
package com.rs.xbrl.common.gui;

import com.elbeno.xbrl.dts.XBRLTreeNode;
import com.elbeno.xbrl.om.exLinks.PresentationLinkbase;

import javax.swing.Icon;
import javax.swing.JPopupMenu;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;
import javax.xml.namespace.QName;

/**
 * The presentation pane: the parent-child tree of the presentation links of a role.
 */
public class PresentationPane extends LinkbaseTreePane {

	private static final long serialVersionUID = 1L;

	/** A node of the presentation tree; its user object is the node of the linkbase. */
	public class PresentationTreeNode extends LinkbaseTreeNode {
		private static final long serialVersionUID = 1L;

		public PresentationTreeNode(XBRLTreeNode node) {
			super(node);
		}
	}

	private final PresentationPaneDataProvider presentationProvider;

	public PresentationPane(PresentationPaneDataProvider provider, LabelsProviderUI labelsProvider) {
		super(provider, labelsProvider);
		// Kept with its narrower type so the presentation context menu can be asked for.
		this.presentationProvider = provider;
		setToolTipText(Messages.getString("PresentationPane.toolTipText"));
	}

	@Override
	protected DefaultMutableTreeNode createNode(XBRLTreeNode node) {
		return new PresentationTreeNode(node);
	}

	@Override
	protected QName getLinkbaseType() {
		return PresentationLinkbase.lbType;
	}

	@Override
	protected JPopupMenu getPopupMenu(TreePath path) {
		// Without a provider there is no context menu.
		return presentationProvider == null ? null : presentationProvider.getPresentationJPopupMenu(path);
	}

	@Override
	protected Icon iconFor(DefaultMutableTreeNode node, boolean leaf) {
		// A node whose parent is the tree's root, that is the first level under it, gets the root
		// icon; deeper nodes get the leaf or branch icon.
		if (node.getParent() != null && node.getParent().getParent() == null)
			return GUIIcons.getIcon(GUIIcons.ICON_PRES_ROOT, 16, 16);
		return GUIIcons.getIcon(leaf ? GUIIcons.ICON_PRES_LEAF : GUIIcons.ICON_PRES_BRANCH, 16, 16);
	}

	@Override
	public Icon getIcon() {
		return GUIIcons.getIcon(GUIIcons.ICON_PRESENTATION_PANE, 16, 16);
	}
}

/*
 * Shows the selected concept as a tree. Under it come the base sets (roles) in which it is a
 * primary item, under each of those the hypercubes used there, and under each hypercube its
 * dimensions, with typed ones marked. The dimensions processor is built lazily from the provider's
 * DTS and cached together with the DTS object it was built from, so it is rebuilt only when that
 * object changes. refresh drops the cached DTS to force a rebuild, then redraws for the element
 * selected in the DTS panel.
 */
package com.rs.xbrl.common.gui;

import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.exLinks.DTSBase;
import com.elbeno.xbrl.om.errors.XBRLValidationException;
import com.elbeno.xbrl.om.taxonomy.XMLElementDefinition;
import com.elbeno.xbrl.om.xdt.XDTDimension;
import com.elbeno.xbrl.om.xdt.XDTHypercubeUse;
import com.elbeno.xbrl.om.xdt.XDTPrimaryItem;
import com.elbeno.xbrl.om.xdt.XDTProcessor;
import com.rs.lic.LicenseVerificationException;

import java.awt.BorderLayout;
import java.util.Iterator;

import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
 * The dimensions pane: the hypercubes and dimensions the concept selected is reported with, by
 * role (base set).
 */
public class DimensionsPane extends JPanel implements TabbedPane {

	private static final long serialVersionUID = 1L;

	private final transient PaneDataProvider provider;
	private final JTree tree = new JTree(new DefaultTreeModel(new DefaultMutableTreeNode()));
	/**
	 * xdt is valid only for xdtDts. A null xdt with a non-null xdtDts means building failed for
	 * that DTS, and it is not tried again until the DTS object changes or refresh clears xdtDts.
	 */
	private transient XDTProcessor xdt = null;
	private transient DTSContainer xdtDts = null;

	public DimensionsPane(PaneDataProvider provider) {
		super(new BorderLayout());
		this.provider = provider;
		setToolTipText(Messages.getString("DimensionsPane.toolTipText"));
		add(new JScrollPane(tree), BorderLayout.CENTER);
	}

	private XDTProcessor getXDT() {
		DTSContainer dts = provider == null ? null : provider.getDTS();
		// The test compares references, so a different DTS object that holds equal content still
		// causes a rebuild.
		if (dts != xdtDts) {
			xdtDts = dts;
			xdt = null;
			if (dts != null) {
				try {
					xdt = XDTProcessor.create(dts);
				} catch (LicenseVerificationException | XBRLValidationException e) {
					// A processor that cannot be built leaves xdt null, and update then shows the
					// no-dimensions message instead of a tree of roles.
					xdt = null;
				}
			}
		}
		return xdt;
	}

	/** Shows the dimensions of the concept. */
	public void update(XMLElementDefinition element) {
		// A null element gives a root with an empty label and no children.
		DefaultMutableTreeNode root = new DefaultMutableTreeNode(element == null ? "" : String.valueOf(element.getQName()));
		XDTProcessor p = element == null ? null : getXDT();
		// element is known to be non-null here, because p is only fetched for a non-null element;
		// a null QName is treated as a concept with no dimensions.
		XDTPrimaryItem pi = p == null || element.getQName() == null ? null : p.getPrimaryItem(element.getQName());
		if (pi == null) {
			if (element != null)
				root.add(new DefaultMutableTreeNode(Messages.getString("DimensionsPane.noDimensions")));
		} else {
			for (Iterator<DTSBase> bases = pi.getBases(); bases.hasNext();) {
				DTSBase base = bases.next();
				// Roles are labelled through XBRLRoleTypeWrapper; a base set without a role gets
				// an empty label.
				DefaultMutableTreeNode b = new DefaultMutableTreeNode(base.getRole() == null ? ""
						: new XBRLRoleTypeWrapper(base.getRole(), provider).getRepresentativeText());
				for (Iterator<XDTHypercubeUse> hc = pi.getHypercubes(base); hc.hasNext();) {
					XDTHypercubeUse use = hc.next();
					DefaultMutableTreeNode h = new DefaultMutableTreeNode(use.getHypercube() == null ? ""
							: String.valueOf(use.getHypercube().getQName()));
					// Each dimension node is its QName, with " (typed)" appended for typed
					// dimensions, e.g. a typed dimension d:Id reads "d:Id (typed)".
					for (XDTDimension d : use.getDimensions())
						h.add(new DefaultMutableTreeNode(String.valueOf(d.getQName())
								+ (d.getDimensionType() == XDTDimension.TYPED ? " (typed)" : "")));
					b.add(h);
				}
				root.add(b);
			}
		}
		// The model is replaced rather than edited. The loop expands every level because
		// getRowCount is read again each pass, and expanding row i inserts its children after i.
		tree.setModel(new DefaultTreeModel(root));
		for (int i = 0; i < tree.getRowCount(); i++)
			tree.expandRow(i);
	}

	@Override
	public Icon getIcon() {
		return GUIIcons.getIcon(GUIIcons.ICON_DIMENSIONS_PANE, 16, 16);
	}

	@Override
	public void refresh() {
		// Clearing xdtDts makes the next getXDT rebuild the processor even when the provider
		// returns the same DTS object. refresh expects a non-null provider.
		xdtDts = null;
		update(provider.getDTSPanel().getSelectedElement());
	}

	@Override
	public boolean canPrint() {
		// Printing is not offered for this tab, and print does nothing.
		return false;
	}

	@Override
	public void print() {
	}
}

/*
 * Serves as the root node of a Swing tree of report rows, shown with a localized label and allowed
 * to have children.
 */
package com.rs.xbrl.common.gui;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * The root of the tree of the rows of a report in the classic view.
 */
public class XBRLReportTreeNode extends DefaultMutableTreeNode {

	private static final long serialVersionUID = 1L;

	public XBRLReportTreeNode() {
		super(Messages.getString("XBRLReportTreeNode.text"), true);
	}
}

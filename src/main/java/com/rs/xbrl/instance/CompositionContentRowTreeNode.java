/*
 * Marks, by its type alone, a grouping row whose user object is just the label string given; it
 * carries no fact, row key or row number.
 */
package com.rs.xbrl.instance;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A row that groups the rows of part of a tuple's content (such as the alternatives of a choice)
 * without a fact of its own. Its rows stand at the level of the rows around it, so exports do not
 * indent them further nor give the group a line of its own.
 */
public class CompositionContentRowTreeNode extends DefaultMutableTreeNode {

	private static final long serialVersionUID = 7815926049154407245L;

	public CompositionContentRowTreeNode(String label) {
		super(label);
	}
}

package com.rs.xbrl.common.gui;

/**
 * A node of the tree of a form: a table or one of its titles.
 */
public interface TreeMember {

	/** The node above this one, or null at the top. */
	TreeMember getParent();
}

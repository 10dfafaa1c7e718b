/*
 * Gives tree table models their shared plumbing: the root, a listener list and the two event
 * firers, while leaf status and child positions are derived from the subclass's getChildCount and
 * getChild. Columns default to type Object and to read-only, and edits and path changes are
 * ignored, so a subclass overrides only what it supports.
 */
package com.elbeno.xbrl.uitools;

import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreePath;

/**
 * Base of the tree table models: keeps the root and the listeners and fires the tree events.
 * Subclasses give the children and the column values; cells are read-only unless they say
 * otherwise.
 */
public abstract class AbstractTreeTableModel implements TreeTableModel {

	protected Object root;
	protected EventListenerList listenerList = new EventListenerList();

	public AbstractTreeTableModel(Object root) {
		this.root = root;
	}

	@Override
	public Object getRoot() {
		return root;
	}

	@Override
	public boolean isLeaf(Object node) {
		// A node that currently has no children counts as a leaf, even if children could be added
		// later.
		return getChildCount(node) == 0;
	}

	@Override
	public void valueForPathChanged(TreePath path, Object newValue) {
	}

	/** The position of child under parent, or -1 when it is not one of its children. */
	@Override
	public int getIndexOfChild(Object parent, Object child) {
		// A linear search that compares with equals and calls getChildCount and getChild once per
		// step.
		for (int i = 0; i < getChildCount(parent); i++) {
			if (getChild(parent, i).equals(child)) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public void addTreeModelListener(TreeModelListener l) {
		listenerList.add(TreeModelListener.class, l);
	}

	@Override
	public void removeTreeModelListener(TreeModelListener l) {
		listenerList.remove(TreeModelListener.class, l);
	}

	protected void fireTreeNodesChanged(Object source, Object[] path, int[] childIndices, Object[] children) {
		TreeModelEvent e = null;
		Object[] listeners = listenerList.getListenerList();
		// Listeners are stored as class-listener pairs and walked from the end, so the last one
		// added is told first; the event is built once, and only if a listener exists.
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == TreeModelListener.class) {
				if (e == null) {
					e = new TreeModelEvent(source, path, childIndices, children);
				}
				((TreeModelListener) listeners[i + 1]).treeNodesChanged(e);
			}
		}
	}

	protected void fireTreeStructureChanged(Object source, Object[] path, int[] childIndices, Object[] children) {
		TreeModelEvent e = null;
		Object[] listeners = listenerList.getListenerList();
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == TreeModelListener.class) {
				if (e == null) {
					e = new TreeModelEvent(source, path, childIndices, children);
				}
				((TreeModelListener) listeners[i + 1]).treeStructureChanged(e);
			}
		}
	}

	@Override
	public Class<?> getColumnClass(int column) {
		// JTreeTable draws any column whose class is TreeTableModel with the tree, so subclasses
		// must return that class for their tree column.
		return Object.class;
	}

	@Override
	public boolean isCellEditable(Object node, int column) {
		return false;
	}

	@Override
	public void setValueAt(Object value, Object node, int column) {
	}
}

package com.elbeno.xbrl.uitools;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import javax.swing.tree.TreeNode;

/**
 * A simple extension of the AbstractTreeTableModel that allows column names
 * to be applied at runtime.
 *
 * Simply iterates through a list of strings to call a nodes method at runtime.
 * eg: methodNames[0]="getPrice", methodNames[1] = "getUrl"
 * will call the method getPrice and getUrl on node to fill in column 0
 * and column 1 respectively.
 *
 */
public class DynamicTreeTableModel extends AbstractTreeTableModel {
	/**
	 * All arrays are indexed by column, so methodNames and any setter names need an entry for each
	 * of columnNames.
	 */
	private String[] columnNames;
	private String[] methodNames;
	private String[] setterMethodNames;
	private Class<?>[] cTypes;


	/**
	 * Construct the model.
	 * @param crootNode node to act as root node of model.
	 * @param cColumnNames array of column names
	 * @param cMethodNames name of methods to call that fill out column data
	 * @param cSetterMethodNames name of methods to call that writes data
	 *                         (can be null if not editable)
	 * @param cTypes column classes
	 */
	public DynamicTreeTableModel(TreeNode crootNode,
			String[] cColumnNames, String[] cMethodNames,
			String[] cSetterMethodNames, Class<?>[] cTypes) {
		super(crootNode);
		columnNames = cColumnNames;
		methodNames = cMethodNames;
		setterMethodNames = cSetterMethodNames;
		this.cTypes = cTypes;
	}

	/**
	 * Calls the getChildCount method on node.
	 */
	@Override
	public int getChildCount(Object pnode) {
		// Nodes must be TreeNode instances; anything else fails with ClassCastException here and
		// in getChild and isLeaf.
		return ((TreeNode)pnode).getChildCount();
	}

	// Gets the child of node at index.
	@Override
	public Object getChild(Object pnode, int index) {
		return ((TreeNode)pnode).getChildAt(index);
	}

	// A leaf node is any node with no children.
	@Override
	public boolean isLeaf(Object pnode) {
		return ((TreeNode)pnode).isLeaf();
	}

	// Returns the column count - number of column names passed in on
	// construction.
	@Override
	public int getColumnCount() {
		return columnNames.length;
	}

	@Override
	public String getColumnName(int column) {
		// Bounds are checked against cTypes, so a null cTypes yields null for every column name.
		if (cTypes == null || column < 0 || column >= cTypes.length) return null;
		return columnNames[column];
	}

	@Override
	public Class<?> getColumnClass(int column) {
		if (cTypes == null || column < 0 || column >= cTypes.length) return null;
		return cTypes[column];
	}

	// The value held by the node - use reflection to call method corresponding
	// to node column index (will be 0,1,2 etc..), notice we pass no arguments to
	// invoke, the compiler requires a null. Lastly we invoke the method we
	// created on object pnode.
	@Override
	public Object getValueAt(Object pnode, int column) {
		try {

			// A null parameter-type array means a public no-argument getter. Any failure,
			// including a missing method, a column past methodNames or an exception inside the
			// getter, shows null in the cell.
			Method method = pnode.getClass().getMethod(methodNames[column], (Class<?>[])null);
			if (method == null) {
				return null;
			}
			else {
				return method.invoke(pnode, (Class<?>[])null);
			}
		} catch (Throwable t) {
			return null;
		}
	}

	@Override
	public boolean isCellEditable(Object pnode, int column) {
		// A null setter array makes every column read-only. A null entry makes just that column
		// read-only.
		return ((setterMethodNames != null) &&
				(setterMethodNames[column] != null));
	}

	@Override
	public void setValueAt(Object pvalue, Object pnode, int column) {
		boolean updated = false;
		try {
			Method[] methods = pnode.getClass().getMethods();
			// Takes the first public one-argument method with the setter's name, scanning
			// getMethods from the end. With overloads, the one that wins depends on that order.
			for(int i = methods.length-1; i >= 0; i--) {
				if (methods[i].getName().equals(setterMethodNames[column]) &&
						(methods[i].getParameterTypes() != null) &&
						(methods[i].getParameterTypes().length == 1)) {

					// convert the value to the setter's parameter type through
					// its String constructor if it is not already an instance
					Class<?> class1 = methods[i].getParameterTypes()[0];
					if (!class1.isInstance(pvalue)) {
						// An empty string clears the value instead of being converted.
						if ((pvalue instanceof String) &&
								(((String)pvalue).length() == 0)) {
							pvalue = null;
						} else {
							// Other values go through the parameter type's String constructor. For
							// example, "42" becomes new Integer("42") for an Integer setter.
							Constructor<?> constructor = class1.getConstructor(
									new Class<?>[] {String.class});
							if (constructor != null) {
								pvalue = constructor.newInstance(
										new Object[] {pvalue});
							} else {
								pvalue = null;
							}
						}
					}

					methods[i].invoke(pnode, pvalue);
					updated = true;
					break;
				}
			}
		} catch (Throwable t) {
			// Any failure to find, convert or invoke is only printed. The node keeps its value and
			// no event is fired.
			System.out.println("exception: " + t);
		}

		// The change event is fired only after a setter actually ran. It carries the parent's path
		// and the node's index under that parent.
		if (updated) {
			TreeNode parent = ((TreeNode) pnode).getParent();

			//Must fire the correct event to allow the table to be updated dynamically.
			this.fireTreeNodesChanged(this, this.getPathToRoot(parent),
					new int[] {this.getIndexOfChild(parent, pnode)}, new Object[] {pnode});
		}
	}

	public TreeNode[] getPathToRoot(TreeNode aNode) {
		return getPathToRoot(aNode, 0);
	}


	/**
	 * Builds the parents of node up to and including the root node,
	 * where the original node is the last element in the returned array.
	 * The length of the returned array gives the node's depth in the
	 * tree.
	 *
	 * @param aNode  the TreeNode to get the path for
	 * @param depth  an int giving the number of steps already taken towards
	 *        the root (on recursive calls), used to size the returned array
	 * @return an array of TreeNodes giving the path from the root to the
	 *         specified node
	 */

	private TreeNode[] getPathToRoot(TreeNode aNode, int depth) {
		// The array is sized on the way up and filled on the way back down. Example: root A, child
		// B, grandchild C. Depth reaches 3 at A, so the array has length 3, and A, B and C land at
		// 3-3=0, 3-2=1 and 3-1=2.
		TreeNode[] retNodes;
		// This method recurses, traversing towards the root in order
		// size the array. On the way back, it fills in the nodes,
		// starting from the root and working back to the original node.

		/* Check for null, in case someone passed in a null node, or
            they passed in an element that isn't rooted at root. */
		if(aNode == null) {
			// A null node at depth 0 gives null. A null reached after one or more steps means the
			// node is not under root, and the path then starts at its topmost ancestor instead of
			// root.
			if(depth == 0)
				return null;
			else
				retNodes = new TreeNode[depth];
		}
		else {
			depth++;
			// Root is matched by identity, not equals.
			if(aNode == root)
				retNodes = new TreeNode[depth];
			else
				retNodes = getPathToRoot(aNode.getParent(), depth);
			retNodes[retNodes.length - depth] = aNode;
		}
		return retNodes;
	}

}

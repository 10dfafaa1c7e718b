/*
 * Builds the tree rows under a tuple row by walking the tuple concept's presentation children
 * within the given bounds. Nested tuple rows and item rows are made from the tuple's own facts.
 * The superclass keeps the model, facts list, fact, keys and providers, and the constructor only
 * fills in the children. Nested rows get the current tuple as their facts list, so their menus add
 * and remove within it. The popup menu adds a new tuple after this one, or deletes this one, and
 * then calls reportChanged.
 */
package com.rs.xbrl.instance;

import com.elbeno.xbrl.dts.CompanyKey;
import com.elbeno.xbrl.dts.RowKey;
import com.elbeno.xbrl.dts.XBRLTreeNode;
import com.elbeno.xbrl.om.XMLFragment;
import com.elbeno.xbrl.om.instance.XBRLFactItem;
import com.elbeno.xbrl.om.instance.XBRLFactTuple;
import com.elbeno.xbrl.om.instance.XBRLFactsList;
import com.elbeno.xbrl.om.taxonomy.XBRLItem;
import com.elbeno.xbrl.om.taxonomy.XBRLTuple;
import com.elbeno.xbrl.om.taxonomy.XMLElementDefinition;
import com.elbeno.xbrl.util.GeneralIterable;
import com.rs.xbrl.common.gui.DimensionsPaneDataProvider;
import com.rs.xbrl.common.gui.InstancePaneDataProvider;
import com.rs.xbrl.common.gui.InstanceTableTreeModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.tree.TreeNode;

/**
 * A row of the traditional view for a tuple. Its children are the rows of the tuple's content,
 * following the presentation tree of the tuple concept: a row per fact of each item (an empty row
 * when the tuple has none of it) and a row per nested tuple. A row without a tuple fact has no
 * children. Its facts list is the list the tuple is in, so its menu can add a tuple next to it or
 * delete it.
 */
public class TupleFactRowTreeNode extends HasMenuMutableTreeNode {

	private static final long serialVersionUID = 4590145718322780406L;

	/**
	 * @param model the model of the view
	 * @param factsList the list the tuple is in
	 * @param tuple the tuple of the row, or null
	 * @param rowKey the row key, or null
	 * @param index the position of the tuple among the tuples of its concept (-1 without one)
	 * @param conceptNode the presentation node of the tuple concept
	 * @param companyKey the company shown
	 * @param idp the provider of the report
	 * @param dp the provider of dimensional data
	 * @param fromChild the first child of the presentation node shown
	 * @param toChild the child of the presentation node after the last one shown
	 */
	public TupleFactRowTreeNode(InstanceTableTreeModel model, XBRLFactsList factsList, XBRLFactTuple tuple, RowKey rowKey,
			int index, XBRLTreeNode conceptNode, CompanyKey companyKey, InstancePaneDataProvider idp,
			DimensionsPaneDataProvider dp, int fromChild, int toChild) {
		super(model, factsList, tuple, rowKey, conceptNode, companyKey, idp, dp, index);
		// A row without a tuple fact or without a presentation node stays a leaf, so a placeholder
		// row does not expand.
		if (tuple == null || conceptNode == null)
			return;
		XBRLTreeNode[] childNodes = conceptNode.getChildren();
		if (childNodes == null || childNodes.length == 0)
			return;
		// Sized to the number of presentation children before any range or company filtering; add
		// fills it.
		this.children = new Vector<TreeNode>(childNodes.length);
		// The start is clamped at zero, so fromChild -3 and toChild 2 show children 0 and 1.
		// Nested rows pass 0 and Integer.MAX_VALUE, so they show all their children.
		for (int i = Math.max(0, fromChild); i < childNodes.length && i < toChild; i++) {
			XBRLTreeNode childRN = childNodes[i];
			XMLFragment fr = childRN.getNode();
			if (fr instanceof XBRLTuple) {
				int pos = 0;
				for (XBRLFactTuple ft : GeneralIterable.asIterator(tuple.getTuplesSg((XBRLTuple) fr))) {
					// pos numbers the nested tuples of this concept, so each row knows its
					// position among them.
					add(new TupleFactRowTreeNode(model, tuple, ft, rowKey, pos++, childRN, companyKey, idp, dp, 0, Integer.MAX_VALUE));
				}
				// When the tuple holds none of this nested tuple, one row without a fact and with
				// index -1 keeps the concept in the tree.
				if (pos == 0)
					add(new TupleFactRowTreeNode(model, tuple, null, rowKey, -1, childRN, companyKey, idp, dp, 0, Integer.MAX_VALUE));
			} else if (fr instanceof XBRLItem) {
				int pos = 0;
				for (XBRLFactItem fi : GeneralIterable.asIterator(tuple.getItemsSg((XBRLItem) fr))) {
					// Facts of another company are skipped and take no position; a fact without a
					// context is always kept.
					if (companyKey != null && fi.getContext() != null && !companyKey.equals(new CompanyKey(fi)))
						continue;
					add(new ItemInTupleFactRowTreeNode(model, tuple, fi, rowKey, pos++, childRN, companyKey, idp, dp));
				}
				// When no item fact is shown for the concept, a row without a fact and with index
				// 0 keeps the concept in the tree.
				if (pos == 0)
					add(new ItemInTupleFactRowTreeNode(model, tuple, null, rowKey, 0, childRN, companyKey, idp, dp));
			}
		}
	}

	/** Adds a tuple of the concept of the row, or deletes the tuple of the row. */
	@Override
	protected void addMenuItems(JPopupMenu menu) {
		XMLElementDefinition c = getConcept();
		// Only rows whose concept is a tuple and that know their facts list get these menu items.
		if (!(c instanceof XBRLTuple) || factsList == null)
			return;
		final XBRLTuple concept = (XBRLTuple) c;
		String name = toString();
		JMenuItem add = new JMenuItem(String.format(Messages.getString("TupleFactRowTreeNode.add"), name)); //$NON-NLS-1$
		add.addActionListener(e -> {
			XBRLFactTuple t = XBRLFactTuple.make(factsList, concept, false);
			// The facts are copied into a list only to find the index of this row's tuple.
			List<Object> before = new ArrayList<Object>();
			for (Object o : GeneralIterable.asIterator(factsList.iterator()))
				before.add(o);
			// The new tuple goes right after this one: for example, at index 3 when this tuple is
			// at 2. With no tuple, or when it is not in the list, the new tuple goes at the end.
			int at = fact == null ? -1 : before.indexOf(fact);
			if (at >= 0)
				factsList.add(at + 1, t);
			else
				factsList.add(t);
			reportChanged();
		});
		menu.add(add);
		// Deleting is offered only when the row has a tuple.
		if (fact != null) {
			JMenuItem delete = new JMenuItem(String.format(Messages.getString("TupleFactRowTreeNode.delete"), name)); //$NON-NLS-1$
			delete.addActionListener(e -> {
				factsList.remove(fact);
				reportChanged();
			});
			menu.add(delete);
		}
	}
}

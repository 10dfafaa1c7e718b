/*
 * Builds the row of an item nested in a tuple by passing the tuple to HasMenuMutableTreeNode as
 * the row's facts list, with the index moved to the end of the argument list; all behaviour is
 * inherited.
 */
package com.rs.xbrl.instance;

import com.elbeno.xbrl.dts.CompanyKey;
import com.elbeno.xbrl.dts.RowKey;
import com.elbeno.xbrl.dts.XBRLTreeNode;
import com.elbeno.xbrl.om.instance.XBRLFactItem;
import com.elbeno.xbrl.om.instance.XBRLFactTuple;
import com.rs.xbrl.common.gui.DimensionsPaneDataProvider;
import com.rs.xbrl.common.gui.InstancePaneDataProvider;
import com.rs.xbrl.common.gui.InstanceTableTreeModel;

/**
 * A row of the traditional view for an item inside a tuple: its facts list is the tuple, and its
 * index tells which of the tuple's facts of the concept it shows.
 *
 * @see TupleFactRowTreeNode
 */
public class ItemInTupleFactRowTreeNode extends HasMenuMutableTreeNode {

	private static final long serialVersionUID = -2212596226155018612L;

	/**
	 * @param model the model of the view
	 * @param tuple the tuple the item is in
	 * @param fact the fact of the row, or null
	 * @param rowKey the row key, or null
	 * @param index the position of the fact among the tuple's facts of the concept
	 * @param conceptNode the presentation node of the item
	 * @param companyKey the company shown
	 * @param idp the provider of the report
	 * @param dp the provider of dimensional data
	 */
	public ItemInTupleFactRowTreeNode(InstanceTableTreeModel model, XBRLFactTuple tuple, XBRLFactItem fact, RowKey rowKey,
			int index, XBRLTreeNode conceptNode, CompanyKey companyKey, InstancePaneDataProvider idp,
			DimensionsPaneDataProvider dp) {
		// With the tuple as the facts list, getRowFacts and the menu's delete entry act only on
		// this tuple's items, and reportChanged reaches the instance through the tuple.
		super(model, tuple, fact, rowKey, conceptNode, companyKey, idp, dp, index);
	}
}

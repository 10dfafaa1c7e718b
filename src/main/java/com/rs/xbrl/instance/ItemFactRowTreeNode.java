/*
 * Builds one row of the instance table tree for an item concept and, inside the constructor,
 * creates the child rows for every sub-concept of that concept. A tuple sub-concept gets one
 * TupleFactRowTreeNode per tuple fact. An item sub-concept gets one ItemFactRowTreeNode per
 * distinct row found among its facts. Either kind gets a single placeholder row with a null fact
 * when the facts list holds none for it. Item facts are filtered by company, by the use of this
 * row and by the parent row's key, and each accepted column period is reported to the table model.
 */
package com.rs.xbrl.instance;

import com.elbeno.xbrl.dts.ColumnPeriod;
import com.elbeno.xbrl.dts.CompanyKey;
import com.elbeno.xbrl.dts.FactUseItem;
import com.elbeno.xbrl.dts.FactsColumn;
import com.elbeno.xbrl.dts.RowKey;
import com.elbeno.xbrl.dts.XBRLTreeNode;
import com.elbeno.xbrl.om.XMLFragment;
import com.elbeno.xbrl.om.instance.XBRLContext;
import com.elbeno.xbrl.om.instance.XBRLFactItem;
import com.elbeno.xbrl.om.instance.XBRLFactTuple;
import com.elbeno.xbrl.om.instance.XBRLFactsList;
import com.elbeno.xbrl.om.instance.XBRLPeriod;
import com.elbeno.xbrl.om.taxonomy.XBRLItem;
import com.elbeno.xbrl.om.taxonomy.XBRLTuple;
import com.rs.xbrl.common.gui.DimensionsPaneDataProvider;
import com.rs.xbrl.common.gui.InstancePaneDataProvider;
import com.rs.xbrl.common.gui.InstanceTableTreeModel;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.tree.TreeNode;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class acts as a wrapper to a row concept which is an item. It creates the child rows for the tuples and items
 * below the concept. <br>
 * 
 * @see TupleFactRowTreeNode
 */
public class ItemFactRowTreeNode extends HasMenuMutableTreeNode {

    /** logger */
    private static final Logger log = LogManager.getLogger(ItemFactRowTreeNode.class);

    /** java ID */
    private static final long serialVersionUID = 5117524400610480132L;

    /**
     * Creates a fact row for an item
     * 
     * @param model         Table model
     * @param factsList     list of facts
     * @param fact          the item's fact
     * @param rowNum        row number
     * @param conceptNode   The item's concept instance
     * @param companyKey    the company instance
     * @param idp           instance pane data provider
     * @param dp            dimensions pane data provider
     * @param lastEvaluated previously evaluated row key
     */
    public ItemFactRowTreeNode(final InstanceTableTreeModel model, final XBRLFactsList factsList, final XBRLFactItem fact, final int rowNum,
            final XBRLTreeNode conceptNode, final CompanyKey companyKey, final InstancePaneDataProvider idp, final DimensionsPaneDataProvider dp,
            final RowKey lastEvaluated) {
        super(model, factsList, fact, lastEvaluated, conceptNode, companyKey, idp, dp, rowNum);

        // build the child rows for the sub concepts
        XBRLTreeNode[] children = conceptNode.getChildren();
        // A concept without sub-concepts leaves children untouched, so its row has no child rows.
        if ((children != null) && (children.length > 0)) {
            // The capacity is the number of sub-concepts; an item sub-concept can add several
            // rows, and the Vector then grows.
            this.children = new Vector<TreeNode>(children.length);
            for (XBRLTreeNode childRN : children) {
                XMLFragment fr = childRN.getNode();
                if (fr instanceof XBRLTuple) {
                    XBRLTuple concept = (XBRLTuple) fr;
                    Iterator<XBRLFactTuple> iter = factsList.getTuplesSg(concept);
                    if (!iter.hasNext()) {
                        // With no tuple facts, a placeholder row with a null fact and position -1
                        // is added so the tuple concept still appears; the trailing 0 and
                        // Integer.MAX_VALUE are passed the same for every tuple row.
                        TreeNode node = new TupleFactRowTreeNode(model, factsList, null, lastEvaluated, -1, childRN, companyKey, idp, dp, 0,
                                Integer.MAX_VALUE);
                        this.children.add(node);
                    } else {
                        // pos numbers the tuple facts in iteration order, so three tuples get 0, 1
                        // and 2.
                        int pos = 0;
                        while (iter.hasNext()) {
                            XBRLFactTuple ft = iter.next();
                            TreeNode node = new TupleFactRowTreeNode(model, factsList, ft, lastEvaluated, pos, childRN, companyKey, idp, dp, 0,
                                    Integer.MAX_VALUE);
                            this.children.add(node);
                            pos++;
                        }
                    }
                } else if (fr instanceof XBRLItem) {
                    XBRLItem concept = (XBRLItem) fr;
                    Iterator<XBRLFactItem> iter = factsList.getItemsSg(concept);
                    if (!iter.hasNext()) {
                        // Placeholder item row with a null fact and row number -1; it carries the
                        // parent's row key unchanged.
                        TreeNode node = new ItemFactRowTreeNode(model, factsList, null, -1, childRN, companyKey, idp, dp, lastEvaluated);
                        this.children.add(node);
                    } else {
                        // existingFacts maps each FactUseItem already given a row to its RowKey,
                        // and existingCols records the column periods already claimed per RowKey.
                        // Together they decide whether a fact opens a new row or shares one, and
                        // both are reset for each sub-concept.
                        Hashtable<FactUseItem, RowKey> existingFacts = new Hashtable<FactUseItem, RowKey>();
                        Hashtable<RowKey, HashSet<ColumnPeriod>> existingCols = new Hashtable<RowKey, HashSet<ColumnPeriod>>();

                        while (iter.hasNext()) {
                            XBRLFactItem fi = iter.next();
                            // Facts whose CompanyKey differs from this row's company are dropped.
                            if (!companyKey.equals(new CompanyKey(fi))) {
                                continue;
                            }

                            XBRLContext context = fi.getContext();

                            // find out row key
                            RowKey rk = new RowKey(context);
                            // Every row key seen gets an entry here, even if none of its columns
                            // is accepted later.
                            HashSet<ColumnPeriod> rowCols = existingCols.get(rk);
                            if (rowCols == null) {
                                rowCols = new HashSet<ColumnPeriod>();
                                existingCols.put(rk, rowCols);
                            }

                            // all columns derived from this context
                            XBRLPeriod p = context.getPeriod();
                            ColumnPeriod fcp = new ColumnPeriod(idp, p);
                            // An empty column list is only logged; the loop below then does
                            // nothing for this fact.
                            FactsColumn[] cols = model.getInstanceExplorer().getFactsColumn(companyKey, fcp, true);

                            if (cols.length == 0) {
                                log.debug("No column exists for column period");
                            }

                            for (FactsColumn col : cols) {
                                // A column that gives no FactUseItem for the fact, or one whose
                                // use differs from this row's use, cannot hold the fact under this
                                // row.
                                FactUseItem fui = col.getRowKey(fi);
                                if (fui == null) {
                                    continue;
                                }

                                if ((fui != null) && (fui.getUse() != getUse())) {
                                    continue;
                                }

                                // With no parent key every context passes; otherwise only contexts
                                // accepted by passFilter of the parent row's key are placed.
                                if ((lastEvaluated == null) || (lastEvaluated.passFilter(context))) {
                                    int rn = col.getRowNumber(fi);
                                    // A negative row number from the column falls back to the
                                    // count of FactUseItems recorded so far, for example 2 after
                                    // two have been recorded.
                                    if (rn < 0) {
                                        rn = existingFacts.size();
                                    }
                                    // Hashtable.contains tests values, so this asks whether any
                                    // row was already made for this row key. The first fact for a
                                    // key creates a row, unless its FactUseItem is already a key,
                                    // and claims its column period.
                                    if (!existingFacts.contains(rk)) {
                                        RowKey prev = existingFacts.put(fui, rk);
                                        if (prev == null) {
                                            // The child gets rk as its own lastEvaluated, so its
                                            // sub-concepts are filtered by this row's key.
                                            TreeNode node = new ItemFactRowTreeNode(model, factsList, fi, rn, childRN, companyKey, idp, dp, rk);
                                            this.children.add(node);
                                        }
                                        rowCols.add(col.getPeriod());
                                        model.columnDefined(col.getPeriod());
                                    } else if (rowCols.contains(col.getPeriod())) {
                                        RowKey prev = existingFacts.put(fui, rk);
                                        if (prev == null) {
                                            TreeNode node = new ItemFactRowTreeNode(model, factsList, fi, rn, childRN, companyKey, idp, dp, rk);
                                            this.children.add(node);
                                        }
                                    } else {
                                        // The key already has a row but the period is new: no row
                                        // is added, and the period is only claimed and reported to
                                        // the model.
                                        rowCols.add(col.getPeriod());
                                        model.columnDefined(col.getPeriod());
                                    }
                                }
                            }
                        }
                    }

                } else {
                    // A sub-concept that is neither a tuple nor an item aborts building the whole
                    // row.
                    throw new RuntimeException("fr is neither an item or a tuple");
                }
            }
        }
    }

}

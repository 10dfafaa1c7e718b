/*
 * Swing tree-table model that shows the facts of an XBRL instance for the company selected in the
 * panel. Column 0 holds the row tree and the other columns hold one explorer period each.
 * setInstance creates the InstanceExplorer and registers listeners. update and updateTable then
 * rebuild the rows with loadRole, either from a role's presentation roots or from every top-level
 * fact. Next, expandAll expands the JTree and collects a FactUse key per row, which the explorer
 * turns into dataColumns. fireTableChanged then rebuilds the JTable columns, dropping hidden
 * periods. getValueAt wraps facts as XBRLFactUse cells, and setValueAt sends edits to the
 * explorer; instanceEvent rebuilds on explorer events unless they are being held back.
 */
package com.rs.xbrl.common.gui;

import com.elbeno.xbrl.dts.ColumnPeriod;
import com.elbeno.xbrl.dts.CompanyKey;
import com.elbeno.xbrl.dts.DTSExplorer;
import com.elbeno.xbrl.dts.DefaultUnitProviderInterface;
import com.elbeno.xbrl.dts.Dimension;
import com.elbeno.xbrl.dts.FactUse;
import com.elbeno.xbrl.dts.FactUseItem;
import com.elbeno.xbrl.dts.FactUseTuple;
import com.elbeno.xbrl.dts.FactsColumn;
import com.elbeno.xbrl.dts.HandleDateStep;
import com.elbeno.xbrl.dts.InstanceExplorer;
import com.elbeno.xbrl.dts.InstanceExplorerEvent;
import com.elbeno.xbrl.dts.InstanceExplorerListener;
import com.elbeno.xbrl.dts.InstantModeMember;
import com.elbeno.xbrl.dts.NegatedSupport;
import com.elbeno.xbrl.dts.RoleChecker;
import com.elbeno.xbrl.dts.RowKey;
import com.elbeno.xbrl.dts.VirtualDimension;
import com.elbeno.xbrl.dts.XBRLTreeNode;
import com.elbeno.xbrl.dts.XBRLTreeRoot;
import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.exLinks.PresentationLinkbase;
import com.elbeno.xbrl.om.instance.XBRLContext;
import com.elbeno.xbrl.om.instance.XBRLFact;
import com.elbeno.xbrl.om.instance.XBRLFactItem;
import com.elbeno.xbrl.om.instance.XBRLFactTuple;
import com.elbeno.xbrl.om.instance.XBRLFactsList;
import com.elbeno.xbrl.om.instance.XBRLInstance;
import com.elbeno.xbrl.om.instance.XBRLInstanceRootNode;
import com.elbeno.xbrl.om.instance.XBRLPeriod;
import com.elbeno.xbrl.om.taxonomy.XBRLItem;
import com.elbeno.xbrl.om.taxonomy.XBRLRoleType;
import com.elbeno.xbrl.om.taxonomy.XBRLTuple;
import com.elbeno.xbrl.om.taxonomy.XMLElementDefinition;
import com.elbeno.xbrl.uitools.AbstractTreeTableModel;
import com.elbeno.xbrl.uitools.TreeTableModel;
import com.elbeno.xbrl.uitools.TreeTableModelAdapter;
import com.elbeno.xbrl.util.GeneralIterable;
import com.rs.xbrl.instance.HasMenuMutableTreeNode;
import com.rs.xbrl.instance.HasRowNumberTreeNode;
import com.rs.xbrl.instance.IndexableFactRowTreeNode;
import com.rs.xbrl.instance.ItemFactRowTreeNode;
import com.rs.xbrl.instance.ItemInTupleFactRowTreeNode;
import com.rs.xbrl.instance.TupleFactRowTreeNode;
import com.rs.xbrl.instance.XBRLFactUse;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.table.TableColumn;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Model of the tree table in the instance pane.
 */

public class InstanceTableTreeModel extends AbstractTreeTableModel implements InstanceExplorerListener, HandleDateStep,
		NegatedSupport, PropertyChangeListener {
	private static final Logger log = LogManager
			.getLogger(InstanceTableTreeModel.class);
	private final InstanceDocumentPane	instanceDocumentPane;
	private DimensionsPaneDataProvider dp;
	private NonDimensionalViewPanel nonDimensionalViewPanel;
	/**
	 * Listeners handed to rememberRemoveListener; loadRole and unregisterListeners remove them
	 * from InstanceExplorer's listener registry and empty this list.
	 */
	private Vector<InstanceExplorerListener> locallyRegisteredListeners = new Vector<InstanceExplorerListener>();
	private static final long serialVersionUID = -6243759267855033966L;
	/**
	 * Supplies the instance, the DTS and the color provider; it can be swapped later through
	 * setPaneDataProvider.
	 */
	private InstancePaneDataProvider pp = null;
	/**
	 * Maps each table column after the tree column to an explorer column index: table column c
	 * reads dataColumns[c-1]. It stays empty until updateTable runs, so getColumnCount is 1 until
	 * then.
	 */
	private int[] dataColumns = new int[0];
	/**
	 * Hash code of the instance last given to setInstance, or -1 for none; setInstance compares
	 * against it to skip a repeated instance.
	 */
	private int instanceHashcode = -1;
	private InstanceExplorer ie = null;
	/**
	 * Periods the user hid; fireTableChanged removes their TableColumns from the view after each
	 * structure change.
	 */
	private HashSet<ColumnPeriod> hiddenColumns = new HashSet<ColumnPeriod>();
	/**
	 * Contexts whose top-level items loadRoleAllFactsInInstance skips.
	 */
	private HashSet<XBRLContext> hiddenContexts = new HashSet<XBRLContext>();
	/**
	 * Periods gathered through columnDefined while rows load; updateTable clears it before each
	 * reload.
	 */
	private HashSet<ColumnPeriod> allColumns = new HashSet<ColumnPeriod>();
	/**
	 * Set by setEventsIgnoreUpdate around edits and by explorer event 600, cleared by event 601;
	 * while set, instanceEvent queues events instead of rebuilding.
	 */
	private boolean bInstanceExplorerEventsIgnoreTreeUpdate = false;
	/**
	 * Set by explorer event 604 and cleared by event 605, which then triggers one rebuild if
	 * events were queued meanwhile.
	 */
	private boolean bInstanceExplorerEventsIgnoreTreeUpdate2 = false;
	private DefaultUnitProviderInterface defaultUnitProvider;
	/**
	 * Makes registerListeners and unregisterListeners act once each, so repeated calls add or
	 * remove nothing twice.
	 */
	private boolean listenersRegistered = false;
	// cleared while waiting for the DTS to finish loading after a time limit was exceeded
	private boolean bAddRefireLater = true;
	/**
	 * Events received while either ignore flag is set; only its size is read, and it is cleared
	 * after an event-605 rebuild or by setEventsIgnoreUpdate(false).
	 */
	private Vector<InstanceExplorerEvent> ignoredEvents = new Vector<InstanceExplorerEvent>();

	/**
	 * Starts with an empty XBRLReportTreeNode root; ie stays null until setInstance runs, so
	 * methods that dereference ie need that call first.
	 */
	public InstanceTableTreeModel(InstanceDocumentPane instanceDocumentPane, NonDimensionalViewPanel nonDim, InstancePaneDataProvider pp, DimensionsPaneDataProvider dp, DefaultUnitProviderInterface defaultUnitProvider) {
		super(new XBRLReportTreeNode());
		this.instanceDocumentPane = instanceDocumentPane;
		this.pp = pp;
		this.dp = dp;
		this.nonDimensionalViewPanel = nonDim;
		this.defaultUnitProvider = defaultUnitProvider;
	}
	
	public void setPaneDataProvider(InstancePaneDataProvider pp) {
		this.pp = pp;
	}

	/**
	 * Replaces every child of the root with rows for the given role and fires a structure change
	 * from the root. On a missing instance or company it returns after clearing, without firing.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void loadRole(XBRLRoleType roleAndArcRole) {
		// GUI updates are paused and re-enabled at once; a false result from enableGUIUpdates
		// aborts the reload and leaves the current rows untouched.
		nonDimensionalViewPanel.disableGUIUpdates();
		if (!nonDimensionalViewPanel.enableGUIUpdates()) {
			return;
		}

		// Listeners remembered during the previous load are dropped before its rows are discarded.
		unregisterRegisteredMenuListeners();
		((DefaultMutableTreeNode) this.getRoot()).removeAllChildren();
        XBRLInstance xbrl = this.pp.getXBRLInstance();
		if (xbrl == null) {
			return;
		}
		CompanyKey selected = this.nonDimensionalViewPanel.getSelectedCompany();
		if (selected == null) {
			return;
		}
		// Compared by identity: only the fakeRole object selects the all-facts view; every other
		// role is loaded from its presentation tree.
		if (roleAndArcRole==XBRLRoleTypeWrapper.fakeRole) {
			loadRoleAllFactsInInstance(xbrl, selected);
	        // sort role children by node name
	        Vector<TreeNode> children = new Vector<TreeNode>();
	        {
				// The children are copied out first because the live child list is emptied below
				// before re-adding.
				Enumeration children2 = ((DefaultMutableTreeNode) this.getRoot()).children();
				while (children2.hasMoreElements()) {
					TreeNode ch = (TreeNode) children2.nextElement();
					children.add(ch);
				}
	        }

	        // String.compareTo is case-sensitive, so "Cash" sorts before "assets" because 'C'
	        // precedes 'a'.
	        Collections.sort(children,new Comparator<TreeNode>() {
				@Override
				public int compare(TreeNode o1, TreeNode o2) {
					return o1.toString().compareTo(o2.toString());
				}
	        }); // place in order by node label.
			((DefaultMutableTreeNode) this.getRoot()).removeAllChildren();
	        // re-add the sorted children and renumber their rows.
	        int i=0;
			for (MutableTreeNode ch : (Vector<MutableTreeNode>)(Vector)children) {
				// The counter also advances for children without row numbers, so each number
				// equals the child's position under the root; for A, B (no row number) and C, A
				// gets 0 and C gets 2.
				if (ch instanceof HasRowNumberTreeNode) {
					HasRowNumberTreeNode rowch = (HasRowNumberTreeNode)ch;
					rowch.setRowNumber(i);
				}
				i++;
				((DefaultMutableTreeNode) this.getRoot()).add(ch);
			}
		} else {
			loadRolePresentationTree(roleAndArcRole, xbrl, selected);
		}
		fireTreeStructureChanged(this, new Object[] { root }, null, null);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
    private void loadRoleAllFactsInInstance(XBRLInstance instance, CompanyKey selected) {
    	// Per context row key, the column periods already assigned to that row.
    	Hashtable<RowKey,HashSet<ColumnPeriod>> contextsDefinedInRow = new Hashtable<RowKey,HashSet<ColumnPeriod>>();
    	// Maps each row identity to the context row key it is bound to; its size also supplies
    	// fallback row numbers.
    	Hashtable<FactUseItem,RowKey> tableItemsDefined2 = new Hashtable<FactUseItem,RowKey>();

    	// Tuple rows are numbered 0, 1, 2 in the order the root node returns its tuples.
    	int tupleRowNumber=0;

    	XBRLInstanceRootNode node = instance.getInstanceRootNode();

    	for (XBRLFactItem item : (Iterable<XBRLFactItem>) (Iterable) GeneralIterable.asIterator(node.getItems())) {
    		// A parent other than the root node means the item is nested and belongs to a tuple
    		// row instead.
    		if (!item.getParentXBRL().equals(node))  {
    			// must be inside a tuple
    			continue;
    		}
    		// Hidden contexts are checked here for items only; the tuple pass below has no such
    		// check.
    		if (isContextHidden(item.getContext())) {
    			continue;
    		}
    		XBRLItem dfnItem = (XBRLItem)item.getElementDefinition();
    		// A tree node without parent or label data wraps the concept, so these rows carry the
    		// same kind of user object as presentation rows.
    		XBRLTreeNode xTreeNode = new XBRLTreeNode(null,dfnItem,null,null,null);
    		addFactItem(item, node, selected, contextsDefinedInRow, tableItemsDefined2, xTreeNode, true);
    	}
    	// tuple
    	for (XBRLFactTuple tuple : (Iterable<XBRLFactTuple>) (Iterable) GeneralIterable.asIterator(node.getTuples())) {
    		if (!tuple.getParentXBRL().equals(node))  {
    			// must be inside a tuple
    			continue;
    		}
    		XBRLTuple dfnItem = (XBRLTuple)tuple.getElementDefinition();
    		XBRLTreeNode xTreeNode = new XBRLTreeNode(null,dfnItem,null,null,null);
    		// Tuples are not filtered by company here; the selected company only goes into the row
    		// node.
    		addFactTuple(tuple,node,tupleRowNumber, xTreeNode, selected);
    		tupleRowNumber++;
    	}
	}

	/**
	 * Appends one TupleFactRowTreeNode for the fact directly under the root, with the given row
	 * number.
	 */
	private void addFactTuple(XBRLFactTuple fact, XBRLInstanceRootNode node, int rownumber, XBRLTreeNode xTreeNode, CompanyKey agenda) {
		TupleFactRowTreeNode rowNode = new TupleFactRowTreeNode(this, node, fact, null, rownumber, xTreeNode, agenda, pp, dp, 0, Integer.MAX_VALUE);
		((DefaultMutableTreeNode) getRoot()).add(rowNode);
	}


	/**
	 * Places one item fact for company agenda. If its period fails containsExcl for its own
	 * ColumnPeriod, at most one empty-key placeholder row is added. Otherwise, for every explorer
	 * column of that period, the column's row key for the fact decides whether a new
	 * ItemFactRowTreeNode is added or only the period is recorded for the row.
	 */
	private void addFactItem(XBRLFactItem fact, XBRLInstanceRootNode node, CompanyKey agenda, Hashtable<RowKey,HashSet<ColumnPeriod>> contextsDefinedInRow, Hashtable<FactUseItem,RowKey> tableItemsDefined2, XBRLTreeNode xTreeNode, boolean isInstant) {
		// Facts of any other company add nothing, not even a placeholder.
		if (!agenda.equals(new CompanyKey(fact))) {
			return;
		}
		XBRLContext context = fact.getContext();
		RowKey rowKey = new RowKey(context);

		// The period set for this context row is created on first use and shared by later facts
		// with an equal RowKey.
		HashSet<ColumnPeriod> map = contextsDefinedInRow.get(rowKey);
		if (map==null) {
			map = new HashSet<ColumnPeriod>();
			contextsDefinedInRow.put(rowKey, map);
		}
		XBRLPeriod period = context.getPeriod();
		ColumnPeriod colPeriod = new ColumnPeriod(this.pp, period);

		// Hashtable.contains tests values, not keys. The placeholder is added only while the table
		// is still empty, so it appears at most once, as row 0, and only before any regular row.
		if (!colPeriod.containsExcl(period)) {
			if (!tableItemsDefined2.contains(RowKey.EMPTYROWKEY)) {
				// special row key for "no row assigned"
				int rownumber = tableItemsDefined2.size();
				if (rownumber==0) {
					tableItemsDefined2.put(new FactUseItem(node,null,0,rownumber,false,RowKey.EMPTYROWKEY), RowKey.EMPTYROWKEY);
					((DefaultMutableTreeNode) getRoot()).add(new ItemFactRowTreeNode(this, node, null, rownumber, xTreeNode, agenda, this.pp, this.dp, RowKey.EMPTYROWKEY));
				}
			}
			return;
		}

		// Every column the explorer reports for this company and period is offered the fact; a
		// column that yields no key for it is skipped.
		for (FactsColumn use : getInstanceExplorer().getFactsColumn(agenda, colPeriod, true)) {
			FactUseItem itemKey = use.getRowKey(fact);
			if (itemKey==null) {
				continue;
			}
			if (itemKey.getUse()!=0) {
				continue;
			}
			if (!isInstant || (itemKey.getUse()==0 || itemKey.getUse()==2)) {
				// First sighting of this key: the column's row number is used, or the table size
				// when it is negative. For example, with three keys stored and -1 returned, the
				// row is numbered 3.
				if (!tableItemsDefined2.containsKey(itemKey)) {
					int rownumber=use.getRowNumber(fact);
					if (rownumber<0) rownumber = tableItemsDefined2.size();
					RowKey foundRow = tableItemsDefined2.put(itemKey,rowKey); // add to row data
					if (foundRow==null) {
						((DefaultMutableTreeNode) getRoot()).add(new ItemFactRowTreeNode(this, node, fact, rownumber, xTreeNode, agenda, this.pp, this.dp, rowKey));
					}
					// The column's period is recorded for this context row and in allColumns.
					map.add(use.getPeriod());
					this.columnDefined(use.getPeriod());
				} else {
					// Key already placed: if this row already holds the fact's period, the key is
					// rebound to this fact's row key; otherwise only the column's period is
					// recorded.
					if (map.contains(colPeriod)) {
						int rownumber=use.getRowNumber(fact);
						if (rownumber<0) rownumber = tableItemsDefined2.size();
						RowKey foundRow = tableItemsDefined2.put(itemKey, rowKey);
						if (foundRow==null) {
							((DefaultMutableTreeNode) getRoot()).add(new ItemFactRowTreeNode(this, node, fact, rownumber, xTreeNode, agenda, this.pp, this.dp, rowKey));
						}
					} else {
						map.add(use.getPeriod());
						this.columnDefined(use.getPeriod());
					}
				}
			}
		}
	}

	/**
	 * Builds rows from the presentation roots of the role's URI. A tuple root gets one row per
	 * tuple fact from getTuplesSg, numbered 0 upward per root. An item root runs each matching
	 * fact of the company through the same placement as addFactItem. A root with no facts gets a
	 * single error row with row number -1 and no fact.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void loadRolePresentationTree(XBRLRoleType roleAndArcRole, XBRLInstance instance, CompanyKey selected) {
		// Roots are looked up in the presentation linkbase of the DTS the provider currently
		// holds; an empty result leaves the root with no children.
		Collection roots = new DTSExplorer(this.pp.getDTS()).getRoots(roleAndArcRole.getRoleAndArcroleURI(), PresentationLinkbase.lbType);
		if (roots.size()>0) {
			XBRLInstanceRootNode node = instance.getInstanceRootNode();
			for (XBRLTreeRoot treeRoot : (Collection<XBRLTreeRoot>) roots) {
				XMLElementDefinition root = (XMLElementDefinition)treeRoot.getNode();
				// Any root that is not a tuple is treated as an item concept and cast to XBRLItem.
				if (root instanceof XBRLTuple) {
					XBRLTuple tuple = (XBRLTuple)root;
					Iterator ts = node.getTuplesSg(tuple);
					if (!ts.hasNext()) {
						// make error row.
						((DefaultMutableTreeNode) getRoot()).add(new TupleFactRowTreeNode(this, node, null, null, -1, treeRoot, selected, this.pp, this.dp, 0, Integer.MAX_VALUE));
						continue;
					} else {
						int i=0;
						while (ts.hasNext()) {
							XBRLFactTuple fact = (XBRLFactTuple) ts.next();
							((DefaultMutableTreeNode) getRoot()).add(new TupleFactRowTreeNode(this, node, fact, null, i, treeRoot, selected, this.pp, this.dp, 0, Integer.MAX_VALUE));
							i++;
						}
					}
				} else {
					XBRLItem dfnItem = (XBRLItem)root;
					Iterator so = node.getItemsSg(dfnItem);
					if (!so.hasNext()) {
						// make error row.
						((DefaultMutableTreeNode) getRoot()).add(new ItemFactRowTreeNode(this, node, null, -1, treeRoot, selected, this.pp, this.dp, null));
						continue;
					} else {
						// These tables are created per item root, unlike the all-facts mode, so
						// duplicate keys are only merged among facts of the same concept.
						Hashtable<RowKey,HashSet<ColumnPeriod>> contextsDefinedInRow = new Hashtable<RowKey,HashSet<ColumnPeriod>>();
				    	Hashtable<FactUseItem,RowKey> tableItemsDefined2 = new Hashtable<FactUseItem,RowKey>();
						while (so.hasNext()) {
							XBRLFactItem item = (XBRLFactItem) so.next();
							if (!selected.equals(new CompanyKey(item))) {
								// skip
								continue;
							}
				    		XBRLContext context = item.getContext();
				    		RowKey rowKey = new RowKey(context);
				    		HashSet<ColumnPeriod> map = contextsDefinedInRow.get(rowKey);
				    		if (map==null) {
				    			map = new HashSet<ColumnPeriod>();
				    			contextsDefinedInRow.put(rowKey, map);
				    		}
				    		XBRLPeriod period = context.getPeriod();
				    		ColumnPeriod colPeriod = new ColumnPeriod(this.pp, period);
				    		// Same single placeholder rule as in addFactItem: added only while no
				    		// row has yet been recorded for this concept.
				    		if (!colPeriod.containsExcl(period)) {
								if (!tableItemsDefined2.contains(RowKey.EMPTYROWKEY)) {
									// special row key for "no row assigned"
									int rownumber = tableItemsDefined2.size();
									if (rownumber==0) {
										tableItemsDefined2.put(new FactUseItem(node,null,0,rownumber,false,RowKey.EMPTYROWKEY), RowKey.EMPTYROWKEY);
										((DefaultMutableTreeNode) getRoot()).add(new ItemFactRowTreeNode(this, node, null, rownumber, treeRoot, selected, this.pp, this.dp, RowKey.EMPTYROWKEY));
									}
								}
								continue;
				    		}
				    		for (FactsColumn use : getInstanceExplorer().getFactsColumn(selected, colPeriod, true)) {
				    			FactUseItem itemKey = use.getRowKey(item);
				    			if (itemKey==null) {
				    				continue;
				    			}
				    			// contains looks among the row keys already bound, so the first
				    			// fact seen for a context creates its row. Unlike addFactItem,
				    			// keys of any use are accepted here.
				    			if (!tableItemsDefined2.contains(rowKey)) {
				    				int rownumber=use.getRowNumber(item);
				    				if (rownumber<0) rownumber = tableItemsDefined2.size();
				    				RowKey foundRow = tableItemsDefined2.put(itemKey,rowKey); // add to row data
				    				if (foundRow==null) {
				    					((DefaultMutableTreeNode) getRoot()).add(new ItemFactRowTreeNode(this, node, item, rownumber, treeRoot, selected, this.pp, this.dp, rowKey));
				    				}
				    				map.add(use.getPeriod());
				    				this.columnDefined(use.getPeriod());
				    			} else if (map.contains(colPeriod)) {
				    				int rownumber=use.getRowNumber(item);
				    				if (rownumber<0) rownumber = tableItemsDefined2.size();
				    				RowKey foundRow = tableItemsDefined2.put(itemKey, rowKey);
				    				if (foundRow==null) {
				    					((DefaultMutableTreeNode) getRoot()).add(new ItemFactRowTreeNode(this, node, item, rownumber, treeRoot, selected, this.pp, this.dp, rowKey));
				    				}
				    			} else {
				    				map.add(use.getPeriod());
				    				this.columnDefined(use.getPeriod());
				    			}
				    		}
						}
					}
				}
			}
		}
	}

	/**
	 * Expands or collapses every path from the JTree's model root and collects one FactUse key per
	 * item, tuple or item-in-tuple row into treeItems; updateTable passes that collection to the
	 * explorer to size the columns.
	 */
	public void expandAll(JTree tree, boolean expand, Collection<FactUse> treeItems) {
		TreeNode root = (TreeNode) tree.getModel().getRoot();
		// Traverse tree from root
		expandAll(tree, new TreePath(root), expand, treeItems);
	}

	/**
	 * Depth-first: all descendants are visited and expanded before the parent itself.
	 */
	private void expandAll(JTree tree, TreePath parent, boolean expand, Collection<FactUse> treeItems) {
		// Traverse children
		TreeNode node = (TreeNode) parent.getLastPathComponent();
		if (node.getChildCount() >= 0) {
			for (@SuppressWarnings("unchecked")
			Enumeration<? extends TreeNode> e = node.children(); e.hasMoreElements();) {
				TreeNode n = e.nextElement();
				// Item keys take use and row key from the row and index 0, and are negated when
				// the preferred label role counts as negated for RoleChecker.
				if (n instanceof ItemFactRowTreeNode) {
					ItemFactRowTreeNode xItem = (ItemFactRowTreeNode) n;
					XBRLTreeNode xTreeNode = (XBRLTreeNode) xItem.getUserObject();
					boolean isNegated = RoleChecker.isNegated(xTreeNode.getPreferredLabelRole());
					treeItems.add(new FactUseItem(null, (XBRLItem)xTreeNode.getNode(), xItem.getUse(),0, isNegated, xItem.getRowKey()));
				} else if (n instanceof TupleFactRowTreeNode) {
					TupleFactRowTreeNode tuTreeNode = (TupleFactRowTreeNode) n;
					XBRLTreeNode xTreeNode = (XBRLTreeNode) tuTreeNode.getUserObject();
					treeItems.add(new FactUseTuple(null, (XBRLTuple)xTreeNode.getNode(), tuTreeNode.getRowKey()));
				} else if (n instanceof ItemInTupleFactRowTreeNode) {
					ItemInTupleFactRowTreeNode uDTreeNode = (ItemInTupleFactRowTreeNode) n;
					XBRLTreeNode xTreeNode = (XBRLTreeNode) uDTreeNode.getUserObject();
					boolean isNegated = RoleChecker.isNegated(xTreeNode.getPreferredLabelRole());
					treeItems.add(new FactUseItem(null, (XBRLItem)xTreeNode.getNode(), uDTreeNode.getUse(), 0, isNegated, uDTreeNode.getRowKey()));
				}
				TreePath path = parent.pathByAddingChild(n);
				expandAll(tree, path, expand, treeItems);
			}
		}

		// Expansion or collapse must be done bottom-up
		if (expand) {
			tree.expandPath(parent);
		} else {
			tree.collapsePath(parent);
		}
	}

	/**
	 * Looks through the top-level rows depth-first for the first row whose concept equals the
	 * fact's element definition and returns that row's negated flag. Matching is by concept only,
	 * so with two rows of the same concept the first decides; without a match the result is false.
	 */
	public boolean isNegated(XBRLFactItem fact) {
		Object upRoot = this.getRoot();
		if (upRoot instanceof DefaultMutableTreeNode) {
			for (int i=0; i<((DefaultMutableTreeNode) upRoot).getChildCount(); i++) {
				TreeNode item = ((DefaultMutableTreeNode) upRoot).getChildAt(i);
				if (item instanceof HasMenuMutableTreeNode) {
					HasMenuMutableTreeNode node = recurseFindFact((HasMenuMutableTreeNode) item, fact);
					if (node!=null) {
						return node.isNegated() ;
					}
				}
		    }
		}
		return false;
	}

	/**
	 * Pre-order search: a node is tested before its children, and a node with a null user object
	 * ends that branch without searching below it.
	 */
	private HasMenuMutableTreeNode recurseFindFact(HasMenuMutableTreeNode upRoot, XBRLFact upFact) {
		XBRLTreeNode xTreeNode = (XBRLTreeNode) upRoot.getUserObject();
		if (xTreeNode==null) {
			return null;
		} else if (xTreeNode!=null && (
					( xTreeNode.getNode() instanceof XBRLItem && ((XBRLItem)xTreeNode.getNode()).equals(upFact.getElementDefinition()) )
					||
					( xTreeNode.getNode() instanceof XBRLTuple && ((XBRLTuple)xTreeNode.getNode()).equals(upFact.getElementDefinition()) )	)
				) {
			return upRoot;
		}

		for (int i=0; i<((DefaultMutableTreeNode) upRoot).getChildCount(); i++) {
			TreeNode item = ((DefaultMutableTreeNode) upRoot).getChildAt(i);
			if (item instanceof HasMenuMutableTreeNode) {
				HasMenuMutableTreeNode node = recurseFindFact((HasMenuMutableTreeNode) item, upFact);
				if (node!=null) {
					return node;
				}
			}

		}
		return null;
	}

	/**
	 * Null until the first setInstance call.
	 */
	public InstanceExplorer getInstanceExplorer() {
		return ie;
	}
	
	/**
	 * Acts only when the instance's hash code differs from the stored one, when no explorer exists
	 * yet, or when null is passed while one exists. Passing the same instance again does nothing.
	 * Passing null stores -1, unregisters the listeners and hands null to the explorer.
	 */
	public void setInstance(XBRLInstance xbrl) {
		int hashCode = -1;
		if (xbrl!=null) hashCode = xbrl.hashCode();
		if (hashCode!=instanceHashcode || ie==null ||  ie!=null && xbrl==null) {
			this.instanceHashcode = hashCode;
			if (ie==null) {
				// The explorer is created once and reused for every later instance; this model is
				// passed in as one of its collaborators.
				this.ie = new InstanceExplorer(nonDimensionalViewPanel.getInstancePaneDataProvider(), pp, this, this.defaultUnitProvider);
			}
			if (xbrl==null) {
				unregisterListeners();
			} else {
				// Listeners are registered before the explorer receives the instance.
				registerListeners();
			}
			ie.setInstance(xbrl);
			if (xbrl!=null) {
				// The color provider gets one color slot per context in the instance.
				pp.getColorProvider().setMaxColors(xbrl.getInstanceRootNode().getNumberOfContexts());
			}
		}
	}

	public void update() {
		if (log.isDebugEnabled()) {
			log.debug("On update");
		}
		XBRLRoleType role = this.instanceDocumentPane.getSelectedRole();
		update(role);
		if (log.isDebugEnabled()) {
			log.debug("End of On update");
		}
	}
	
	/**
	 * The add and remove methods for hidden columns and contexts refresh only when the set
	 * actually changed, so hiding an already hidden period does nothing.
	 */
	public void addHideColumn(ColumnPeriod colPeriod) {
		if (hiddenColumns.add(colPeriod)) {
			update();
		}
	}

	public void removeHideColumn(ColumnPeriod colPeriod) {
		if (hiddenColumns.remove(colPeriod)) {
			update();
		}
		
	}
	public boolean isColumnHidden(ColumnPeriod colPeriod) {
		return hiddenColumns.contains(colPeriod);
	}

	public void addHideContext(XBRLContext context) {
		if (hiddenContexts.add(context)) {
			update();
		}
	}

	public void removeHideContext(XBRLContext context) {
		if (hiddenContexts.remove(context)) {
			update();
		}
	}
	public boolean isContextHidden(XBRLContext context) {
		return hiddenContexts.contains(context);
	}
	
	/**
	 * With a role and an instance, rows are rebuilt only if the explorer has data for the selected
	 * company. If it has none and the instance hash changed, the instance is handed to the
	 * explorer again without rebuilding. Otherwise the rows and data columns are cleared. The
	 * table columns are refreshed in every case.
	 */
	public void update(XBRLRoleType role) {
		if (log.isDebugEnabled()) log.debug("Update (role)");
		boolean clearModel = true;
		if (role!=null) {
			XBRLInstance xbrl = this.pp.getXBRLInstance();
			if (xbrl!=null) {
				CompanyKey selectedCompany = this.nonDimensionalViewPanel.getSelectedCompany();
				// ie is dereferenced here, so setInstance must have run before a role and instance
				// are present.
				boolean hasDataForCompany = ie.hasDataForCompany(selectedCompany);
				if (hasDataForCompany) {
					updateTable(role, false);
				} else if (instanceHashcode != xbrl.hashCode()) {
					ie.setInstance(xbrl);
				}
				clearModel = false;
			}
		} 
		if (clearModel) {
			((DefaultMutableTreeNode) getRoot()).removeAllChildren();
			fireTreeStructureChanged(this, new Object[] { root }, null, null);
			this.dataColumns = new int[0];
		}
		fireTableChanged();
		if (log.isDebugEnabled()) log.debug("End of Update (role)");
	}
	
	/**
	 * Adds the explorer, this model, the pane and the panel to InstanceExplorer's static listener
	 * registry, and listens for DateStep changes on the pane.
	 */
	public void registerListeners() {
		if (listenersRegistered) {
			return;
		}
		listenersRegistered  = true;
		InstanceExplorer.addInstanceExplorerListener(ie);
		InstanceExplorer.addInstanceExplorerListener(this);
		InstanceExplorer.addInstanceExplorerListener(this.instanceDocumentPane);
		InstanceExplorer.addInstanceExplorerListener(this.nonDimensionalViewPanel);
		this.instanceDocumentPane.addPropertyChangeListener("DateStep",this);
	}

	public void unregisterListeners() {
		if (!listenersRegistered) {
			return;
		}
		listenersRegistered  = false;
		unregisterRegisteredMenuListeners();
		InstanceExplorer.removeInstanceExplorerListener(ie);
		InstanceExplorer.removeInstanceExplorerListener(this);
		InstanceExplorer.removeInstanceExplorerListener(this.instanceDocumentPane);
		InstanceExplorer.removeInstanceExplorerListener(this.nonDimensionalViewPanel);
		this.instanceDocumentPane.removePropertyChangeListener("DateStep",this);
	}

	/**
	 * Removal and clearing happen under the class-wide lock.
	 */
	private void unregisterRegisteredMenuListeners() {
		synchronized (InstanceTableTreeModel.class) {
			for (InstanceExplorerListener listener : this.locallyRegisteredListeners) {
				InstanceExplorer.removeInstanceExplorerListener(listener);
			}
			this.locallyRegisteredListeners.clear();
		}
	}

	/**
	 * The order matters: allColumns is cleared first, loadRole records columns while it rebuilds
	 * rows, expandAll must see the new rows in the panel's tree, and only then are dataColumns
	 * computed from the collected keys.
	 */
	private void updateTable(XBRLRoleType role, boolean initFullTableMode) {
		allColumns.clear();
		loadRole(role);
		// update starting columns
		HashSet<FactUse> factUse = new HashSet<FactUse>();
		expandAll(this.nonDimensionalViewPanel.getJTableData().getTree(), true, factUse);
		this.dataColumns = ie.getColumnsCount(this.nonDimensionalViewPanel.getSelectedCompany(), factUse, initFullTableMode);
	}

	@Override
	public Class<?> getColumnClass(int column) {
		if (column>0) {
			return XBRLFactUse.class;
		} else {
			return TreeTableModel.class;	
		}
	}

	/**
	 * Only data cells of item rows, plain or inside a tuple, whose concept is an XBRLItem can be
	 * edited, and then only if isItemEditable agrees.
	 */
	@Override
	public boolean isCellEditable(Object uDTreeNode0, int colindex) {

		boolean editable=false;
		if (colindex>0) {
			if (uDTreeNode0 instanceof ItemFactRowTreeNode) {
				ItemFactRowTreeNode uDTreeNode = (ItemFactRowTreeNode) uDTreeNode0;
				XBRLTreeNode xTreeNode = (XBRLTreeNode) uDTreeNode.getUserObject();
				if ((xTreeNode.getNode()) instanceof XBRLItem) {
					XBRLItem item = (XBRLItem) (xTreeNode.getNode());
					if (isItemEditable(item, colindex, getFactUseItemKey(uDTreeNode))) {
						editable = true;
					}
				}
			} else if (uDTreeNode0 instanceof ItemInTupleFactRowTreeNode) {
				ItemInTupleFactRowTreeNode uDTreeNode = (ItemInTupleFactRowTreeNode) uDTreeNode0;
				XBRLTreeNode xTreeNode = (XBRLTreeNode) uDTreeNode.getUserObject();
				if ((xTreeNode.getNode()) instanceof XBRLItem) {
					XBRLItem item = (XBRLItem) (xTreeNode.getNode());
					if (isItemEditable(item, colindex, getFactUseItemKey(uDTreeNode))) {
						editable = true;
					}
				}
			}
		}
		return editable;
	}
	
	/**
	 * An instant concept in a non-instant column is refused when the row's use is 0; every other
	 * case is decided by the dimensional table model using the pane's instant mode.
	 */
	private boolean isItemEditable(XBRLItem item, int colindex, FactUseItem fuItemKey) {
		CompanyKey agenda = this.nonDimensionalViewPanel.getSelectedCompany();
		ColumnPeriod colPeriod = ie.getColumn(agenda, this.dataColumns[colindex-1]);
		if (item.getPeriodType()==XBRLItem.PeriodType.INSTANT && !colPeriod.isInstant() && fuItemKey.getUse()==0) {
			return false;
		}
		return DimensionalViewPanel.DimFactsTableModel.isItemEditable(item, colPeriod, this.getInstantMode());
	}

	public void removeColumn(int colindex) {
		
	}

	@Override
	public int getColumnCount() {
		return dataColumns.length+1;
	}

	@Override
	public String getColumnName(int column) {
		if (column==0) {
			return Messages.getString("InstanceTableTreeModel.PresentationView.text");
		} else {
			if (ie==null) return null;
			return ie.getColumn(this.nonDimensionalViewPanel.getSelectedCompany(), this.dataColumns[column-1]).getStringColumnPeriod();
		}
	}

	
	/**
	 * Column 0 returns the node itself for the tree renderer. Data columns return an XBRLFactUse
	 * built from the first explorer column whose period equals this column's period, or a message
	 * cell or null. While the DTS is still loading after a time limit was hit, every cell returns
	 * null.
	 */
	@Override
	public Object getValueAt(Object node, int column) {
		try {
		if ((nonDimensionalViewPanel==null)) return null;
		if (!bAddRefireLater) return null;
		CompanyKey agenda = this.nonDimensionalViewPanel.getSelectedCompany();
		// The tree column is still served without a selected company; data cells are not.
		if (agenda==null && (column>0)) return null;
		if (node instanceof ItemFactRowTreeNode && column>0) {
			if (((ItemFactRowTreeNode)node).getXBRLFactsList().getInstance().getInstanceRootNode().isDead()) {
				return null;
			}
			// The table column maps through dataColumns to an explorer column index, and from
			// there to its period.
			ColumnPeriod period = ie.getColumn(agenda, this.dataColumns[column-1]);
			if (period==null) return null; // no period for this column
			for (FactsColumn use : getInstanceExplorer().getFactsColumn(agenda, period, true)) {
				if (use.getPeriod().equals(period)) {
					FactUseItem key = getFactUseItemKey((ItemFactRowTreeNode)node);
					if (key.getItem().getPeriodType()==XBRLItem.PeriodType.DURATION && period.isInstant()) {
						continue; // item could not be an instant, skip over it.
					}
					// A row without a row key adopts the key of the column's context for its
					// period type and use and keeps it for later calls.
					if (((ItemFactRowTreeNode)node).getRowKey()==null) {
						XBRLContext context = use.getContexts(key.getItem().getPeriodType(),key.getUse());
						if (context!=null) {
							RowKey rowKey = new RowKey(context);
							((ItemFactRowTreeNode)node).setRowKey(rowKey);
						}
					}
					// When no use-0 fact exists, the same key with use 2 is tried, and if it finds
					// a fact the cell uses that key.
					XBRLFactItem data = use.get(key);
					if (data==null && key.getUse()==0) {
						FactUseItem blankKey = new FactUseItem(key.getParentXBRL(), key.getItem(), 2,key.getIndex(),key.isNegated(), key.getRowKey());
						data = use.get(blankKey);
						if (data!=null) {
							key = blankKey;
						}
					}
					// An instant concept in a non-instant column gets no cell for use 0; otherwise
					// a cell is built for use 0 in any column, or for any use in a duration
					// column.
					if (key.getItem().getPeriodType()!=XBRLItem.PeriodType.INSTANT || period.isInstant() || key.getUse()!=0) {
						if ((key.getUse()==0 || period.isDuration())) {
							if (data!=null && data.isDeleted()) {
								data = null;
							}
							// The fifth argument is true unless this cell is the row and column
							// the adapter reports as unlocked.
							RowAndCol rowCol = new RowAndCol(getRowForNode((ItemFactRowTreeNode)node), column);
							TreeTableModelAdapter tmAdapter = (TreeTableModelAdapter)this.nonDimensionalViewPanel.getJTableData().getModel();
							RowAndCol rowColSelected = tmAdapter.getUnlockedRowCol();
							XBRLFactUse factUse = new XBRLFactUse(data, rowCol.getRow(), column, false, rowColSelected==null?true:!(rowColSelected.equals(rowCol)), key, instanceDocumentPane, dp, pp.getColorProvider(), use,agenda,ie,getDateStep(), ((ItemFactRowTreeNode) node).getXBRLFactsList(), null);
							// Each cell carries an instant-mode dimension member derived from the
							// row's use.
							VirtualDimension t = new VirtualDimension(Dimension.instantModeDimension,"Instant Mode");
							InstantMode mode = InstantMode.valueOf(((ItemFactRowTreeNode) node).getUse());
							InstantModeMember member = new InstantModeMember(mode, t);
							factUse.addMember(member);
							return factUse;
						}
					}
				}
			}
			// No cell was built: a non-abstract row gets a message cell, worded according to
			// whether the column period is instant; an abstract row stays empty.
			if (!((ItemFactRowTreeNode) node).isAbstract()) {
				if (period.isInstant()) return new XBRLFactUse("Column period is instant and item is duration");
				return new XBRLFactUse("Column period is duration and item is instant");
			}
			return null;
		} else 	if (node instanceof ItemInTupleFactRowTreeNode && column>0) {
			if (((ItemInTupleFactRowTreeNode)node).getXBRLFactsList().getInstance().getInstanceRootNode().isDead()) {
				return null;
			}
			ColumnPeriod period = ie.getColumn(agenda, this.dataColumns[column-1]);
			if (period==null) return null; // no period for this column
			for (FactsColumn use : ie.getFactsColumn(agenda, period, true)) {
				if (use.getPeriod().equals(period)) {
					FactUseItem key = getFactUseItemKey((ItemInTupleFactRowTreeNode)node);
					if (key.getItem().getPeriodType()==XBRLItem.PeriodType.DURATION && period.isInstant()) {
						continue; // item could not be an instant, skip over it.
					}
					if (key.getItem().getPeriodType()==XBRLItem.PeriodType.INSTANT && !period.isInstant() && key.getUse()==0) {
						continue;
					}
					if (((ItemInTupleFactRowTreeNode)node).getRowKey()==null) {
						XBRLContext context = use.getContexts(key.getItem().getPeriodType(),key.getUse());
						if (context!=null) {
							RowKey rowKey = new RowKey(context);
							((ItemInTupleFactRowTreeNode)node).setRowKey(rowKey);
						}
					}
					XBRLFactItem data = use.get(key);
					if (data==null && key.getUse()==0) {
						FactUseItem blankKey = new FactUseItem(key.getParentXBRL(), key.getItem(), 2,key.getIndex(),key.isNegated(),key.getRowKey());
						data = use.get(blankKey);
						if (data!=null) {
							key = blankKey;
						}
					}
					RowAndCol rowCol = new RowAndCol(getRowForNode((ItemInTupleFactRowTreeNode)node), column);
					TreeTableModelAdapter tmAdapter = (TreeTableModelAdapter)this.nonDimensionalViewPanel.getJTableData().getModel();
					RowAndCol rowColSelected = tmAdapter.getUnlockedRowCol();
					XBRLFactUse factUse = new XBRLFactUse(data, rowCol.getRow(), column, false, rowColSelected==null?true:!(rowColSelected.equals(rowCol)), key, instanceDocumentPane, dp, pp.getColorProvider(), use,agenda,ie, getDateStep(),((ItemInTupleFactRowTreeNode) node).getXBRLFactsList(), null);
					VirtualDimension t = new VirtualDimension(Dimension.instantModeDimension,"Instant Mode");
					InstantMode mode = InstantMode.valueOf(((ItemInTupleFactRowTreeNode) node).getUse());
					InstantModeMember member = new InstantModeMember(mode, t);
					factUse.addMember(member);
					return factUse;
				}
			}
			if (!((ItemInTupleFactRowTreeNode) node).isAbstract()) {
				if (period.isInstant()) return new XBRLFactUse("Column period is instant and item is duration");
				return new XBRLFactUse("Column period is duration and item is instant");
			}
			return null;
		} else if (node instanceof TupleFactRowTreeNode && column>0) {
			FactUseTuple key = null;
			Object umsg = ((TupleFactRowTreeNode)node).getUserObject();
			if (umsg instanceof XBRLTreeNode) {
				XBRLTreeNode xTreeNode = (XBRLTreeNode) umsg;
				Object obj = xTreeNode.getNode();
				if (obj instanceof XBRLTuple) {
					key = new FactUseTuple(((TupleFactRowTreeNode)node).getXBRLFactsList(),(XBRLTuple)obj,((TupleFactRowTreeNode)node).getRowKey());
				}
			}
			RowAndCol rowCol = new RowAndCol(getRowForNode((TupleFactRowTreeNode)node), column);
			TreeTableModelAdapter tmAdapter = (TreeTableModelAdapter)this.nonDimensionalViewPanel.getJTableData().getModel();
			RowAndCol rowColSelected = tmAdapter.getUnlockedRowCol();

			XBRLFactTuple data = (XBRLFactTuple) ((TupleFactRowTreeNode)node).getFact();
			XBRLFactUse factUse;
			if (data!=null) {
				factUse = new XBRLFactUse(data, rowCol.getRow(), column, false, rowColSelected==null?true:!(rowColSelected.equals(rowCol)), 0, ((TupleFactRowTreeNode) node).isNegated(), ((IndexableFactRowTreeNode) node).getIndex(), instanceDocumentPane, dp, pp.getColorProvider(), null, agenda, ie, getDateStep(),data.getParentXBRLFactsList(),((TupleFactRowTreeNode)node).getRowKey());
				return factUse;
			} else if (key!=null) {
				factUse = new XBRLFactUse(data, rowCol.getRow(), column, false, rowColSelected==null?true:!(rowColSelected.equals(rowCol)), key, instanceDocumentPane, dp, pp.getColorProvider(), null, agenda, ie, getDateStep(),((TupleFactRowTreeNode) node).getXBRLFactsList(), null);
				return factUse;
			} else {
				return null;
			}
		} else if ((node instanceof TreeNode) && (column==0)) {
			return node;
		} else {
			return null;
		}
		} catch (TimeLimitExceededException qq) {
			if (bAddRefireLater) {
				final DTSContainer dts = this.pp.getDTS();
				if (dts!=null) {
					bAddRefireLater = false;
					final Runnable code = new Runnable() {
						@Override
						public void run() {
							bAddRefireLater = true;
					    	nonDimensionalViewPanel.repaint();								
						}
					};
					final DTSContainer.Status status = dts.getStatus();
					if (status==DTSContainer.Status.LOADED || status==DTSContainer.Status.ERROR) {
						SwingUtilities.invokeLater(code);
					} else {
						// The status listener removes itself once the DTS reaches a final state,
						// so the repaint is scheduled only once.
						dts.addPropertyChangeListener("STATUS_CHANGED", new PropertyChangeListener() {
							@Override
							public void propertyChange(final PropertyChangeEvent evt) {
								DTSContainer.Status status = dts.getStatus();
								if (status==DTSContainer.Status.LOADED || status==DTSContainer.Status.ERROR) {
									dts.removePropertyChangeListener("STATUS_CHANGED", this);
									SwingUtilities.invokeLater(code);										
								}
							}
						});
					}
				}
			}
			return null;
		}
	}

	/**
	 * Uses the node's stored row number when it is 0 or more; otherwise it scans the table's tree
	 * column for the same node object and returns -1 if the node is not shown.
	 */
	private int getRowForNode(TreeNode node) {
		if (node instanceof HasRowNumberTreeNode) {
			HasRowNumberTreeNode hasRowReturn = (HasRowNumberTreeNode) node;
			int rowNumber = hasRowReturn.getRowNumber();
			if (rowNumber>=0) {
				return rowNumber;
			}
		}
		JTable table = nonDimensionalViewPanel.getJTableData();
		for (int i=0; i<table.getRowCount(); i++) {
			Object obj = nonDimensionalViewPanel.getJTableData().getValueAt(i, table.convertColumnIndexToView(0));
			if (obj==node) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * A negative row index becomes 0 in the key, so -1 and 0 address the same fact; negation comes
	 * from the node.
	 */
	private FactUseItem getFactUseItemKey(ItemInTupleFactRowTreeNode node) {
		XBRLTreeNode xTreeNode = (XBRLTreeNode) node.getUserObject();
		int index = node.getIndex();
		return new FactUseItem(node.getXBRLFactsList(), (XBRLItem) xTreeNode.getNode(), node.getUse(), index<0?0:index, node.isNegated(), node.getRowKey());
	}

	/**
	 * Keys for plain item rows are never negated, whatever the row's label role.
	 */
	private FactUseItem getFactUseItemKey(ItemFactRowTreeNode node) {
		XBRLTreeNode xTreeNode = (XBRLTreeNode) node.getUserObject();
		int index = node.getIndex();
		return new FactUseItem(node.getXBRLFactsList(), (XBRLItem) xTreeNode.getNode(), node.getUse(), index<0?0:index,false, node.getRowKey());
	}

	/**
	 * A non-blank fact is sent to the explorer as event 200. A non-null blank fact is first
	 * removed from its list and then sent as event 201. Either way, a row key taken from the
	 * fact's context is bound if the row had none. The superclass call runs at the end for every
	 * input.
	 */
	@Override
	public void setValueAt(Object arg0, Object uDTreeNode0, int colindex) {
		CompanyKey agenda = this.nonDimensionalViewPanel.getSelectedCompany();
		if (uDTreeNode0 instanceof ItemFactRowTreeNode && colindex>0) {
			ColumnPeriod period = ie.getColumn(agenda, this.dataColumns[colindex-1]);
			if (period==null) return;
			if (((XBRLTreeNode) ((ItemFactRowTreeNode)uDTreeNode0).getUserObject()).getNode() instanceof XBRLItem){
				if (arg0 instanceof XBRLFactItem && !((XBRLFactItem)arg0).isBlank()) {
		    		if (((ItemFactRowTreeNode)uDTreeNode0).getRowKey()==null) {
		    			RowKey rowKey = new RowKey(((XBRLFactItem) arg0).getContext());
		    			((ItemFactRowTreeNode)uDTreeNode0).setRowKey(rowKey);
		    		}
					FactUseItem factKey = getFactUseItemKey((ItemFactRowTreeNode)uDTreeNode0);
					// While the flag is set, events caused by this edit are queued rather than
					// rebuilding rows mid-edit; the finally block clears the flag and queue even
					// if sendEvent throws.
					setEventsIgnoreUpdate(true);
					try  {
						InstanceExplorerEvent e = new InstanceExplorerEvent(this.ie,200,(XBRLFactItem)arg0, null, factKey);
						ie.sendEvent(e);
						if (((ItemFactRowTreeNode)uDTreeNode0).getUse()!=0) {
							TreeTableModelAdapter model = (TreeTableModelAdapter) nonDimensionalViewPanel.getJTableData().getModel();
				    		model.fireTableDataChanged();
						}
					} finally {
						setEventsIgnoreUpdate(false);
					}
				} else if ((arg0==null || ((XBRLFactItem)arg0).isBlank()) && arg0!=null) {
					XBRLFactsList list = ((XBRLFactItem)arg0).getParentXBRLFactsList();
					if (list!=null) {
						list.remove((XBRLFactItem)arg0); // remove blanks from past
					}

					FactUseItem factKey = getFactUseItemKey((ItemFactRowTreeNode)uDTreeNode0);
					setEventsIgnoreUpdate(true);
					try  {
						InstanceExplorerEvent e = new InstanceExplorerEvent(this.ie,201,(XBRLFactItem)arg0, factKey, list);
						ie.sendEvent(e);
						// Rows with a non-zero use are refreshed through the adapter's
						// data-changed event; the item-in-tuple branch below refreshes the whole
						// column structure instead.
						if (((ItemFactRowTreeNode)uDTreeNode0).getUse()!=0) {
							TreeTableModelAdapter model = (TreeTableModelAdapter) nonDimensionalViewPanel.getJTableData().getModel();
				    		model.fireTableDataChanged();
						}
					} finally {
						setEventsIgnoreUpdate(false);
					}
				}
			}
		} else 	if ((uDTreeNode0 instanceof TreeNode) && colindex==0) {
		} else 	if (uDTreeNode0 instanceof ItemInTupleFactRowTreeNode && colindex>0) {
			ColumnPeriod period = ie.getColumn(agenda, this.dataColumns[colindex-1]);
			if (period==null) return;
			if (((XBRLTreeNode) ((ItemInTupleFactRowTreeNode)uDTreeNode0).getUserObject()).getNode() instanceof XBRLItem){
				if (arg0 instanceof XBRLFactItem && !((XBRLFactItem)arg0).isBlank()) {
		    		if (((ItemInTupleFactRowTreeNode)uDTreeNode0).getRowKey()==null) {
		    			RowKey rowKey = new RowKey(((XBRLFactItem) arg0).getContext());
		    			((ItemInTupleFactRowTreeNode)uDTreeNode0).setRowKey(rowKey);
		    		}
					FactUseItem factKey = getFactUseItemKey((ItemInTupleFactRowTreeNode)uDTreeNode0);
					setEventsIgnoreUpdate(true);
					try  {
						InstanceExplorerEvent e = new InstanceExplorerEvent(this.ie,200,(XBRLFactItem)arg0, factKey, null);
						ie.sendEvent(e);
						if (((ItemInTupleFactRowTreeNode)uDTreeNode0).getUse()!=0) {
				    		fireTableChanged();
						}
					} finally {
						setEventsIgnoreUpdate(false);
					}
				} else if ((arg0==null || ((XBRLFactItem)arg0).isBlank()) && arg0!=null) {
					XBRLFactsList list = ((XBRLFactItem)arg0).getParentXBRLFactsList();
					if (list!=null) {
						list.remove((XBRLFactItem)arg0); // remove blanks from past
					}

					FactUseItem factKey = getFactUseItemKey((ItemInTupleFactRowTreeNode)uDTreeNode0);
					setEventsIgnoreUpdate(true);
					try  {
						InstanceExplorerEvent e = new InstanceExplorerEvent(this.ie,201,(XBRLFactItem)arg0, factKey, list);
						ie.sendEvent(e);
						if (((ItemInTupleFactRowTreeNode)uDTreeNode0).getUse()!=0) {
				    		fireTableChanged();
						}
					} finally {
						setEventsIgnoreUpdate(false);
					}
				}
			}
		}
		super.setValueAt(arg0, uDTreeNode0, colindex);
	}

	@Override
	public Object getChild(Object parent, int index) {
		if (parent instanceof TreeNode) {
			TreeNode node = (TreeNode)parent;
			return node.getChildAt(index);
		} else {
			return null;
		}
	}

	@Override
	public int getChildCount(Object parent) {
		if (parent instanceof TreeNode) {
			TreeNode node  = (TreeNode)parent;
			return node.getChildCount();
		} else {
			return 0;
		}
	}

	/**
	 * Handles only events from this model's own explorer. Events 601 and 605 clear their flags
	 * first, and events arriving while a flag is still set are queued. Events 600 and 604 set the
	 * flags. The listed types rebuild the rows and columns. For example, 604, then 200 (queued),
	 * then 605 causes one rebuild, while 604 followed directly by 605 causes none.
	 */
	public void instanceEvent(InstanceExplorerEvent iee) {
		if (log.isDebugEnabled()) log.debug("Instance Event");
		if (iee.getInstanceExplorer()==this.ie) {
			int type = iee.getEvent();
			if (type==601) {
				this.bInstanceExplorerEventsIgnoreTreeUpdate = false;
			}
			if (type==605) {
				this.bInstanceExplorerEventsIgnoreTreeUpdate2 = false;
			}
			if (this.bInstanceExplorerEventsIgnoreTreeUpdate || this.bInstanceExplorerEventsIgnoreTreeUpdate2) {
				if (log.isDebugEnabled()) log.debug("Ignored Instance Event");
				ignoredEvents.add(iee);
				return;
			} else if (type==600) {
				this.bInstanceExplorerEventsIgnoreTreeUpdate = true;
				return;
			} else if (type==604) {
				this.bInstanceExplorerEventsIgnoreTreeUpdate2 = true;
				return;
			} else if (type==101 
						|| type == 100 
						|| type == 200 || type == 400 || type == 201
						|| (type == 605 && ignoredEvents.size()>0)) {
				if (log.isDebugEnabled()) log.debug("Call fireTableChanged");
				updateTable(this.instanceDocumentPane.getSelectedRole(), false);
				fireTableChanged();
				if (type == 605) {
					// the ignored events have been processed now
					ignoredEvents.clear();
				}
			}
		}
		if (log.isDebugEnabled()) log.debug("End of Instance Event");

	}
	
	
	/**
	 * Touches only the first ignore flag; clearing it also drops every queued event, including
	 * ones queued under the second flag.
	 */
	public void setEventsIgnoreUpdate(boolean ignore) {
		this.bInstanceExplorerEventsIgnoreTreeUpdate = ignore;
		if (!ignore) {
			ignoredEvents.clear();
		}
	}
	
	/**
	 * Rebuilds the JTable columns, sets the tree column to 400 and removes hidden periods. Removal
	 * uses the model index minus the number already removed, since each removal shifts later
	 * columns left: hidden columns 2 and 4 remove index 2, then 3. The visible data columns share
	 * 300, so 5 columns with 2 hidden get 100 each; the divisor becomes 1 when none remain.
	 */
	private void fireTableChanged() {
		TreeTableModelAdapter model = (TreeTableModelAdapter) this.nonDimensionalViewPanel.getJTableData().getModel();
		model.fireTableStructureChanged();

		nonDimensionalViewPanel.getJTableData().getColumnModel().getColumn(0).setPreferredWidth(400);
		CompanyKey agenda = this.nonDimensionalViewPanel.getSelectedCompany();
		int totalColumns = 1 + dataColumns.length;
		int[] hiddenColumnList = new int[totalColumns];
		int hiddenColumnItr = 0;
		if (agenda!=null) {
			for (int col = 1; col<totalColumns; col++) {
				ColumnPeriod columnPeriod = ie.getColumn(agenda, dataColumns[col-1]);
				if (isColumnHidden(columnPeriod)) {
					hiddenColumnList[hiddenColumnItr] = nonDimensionalViewPanel.getJTableData().convertColumnIndexToModel(col);
					hiddenColumnItr++;
				}
			}
		}
		for (int col=0; col<hiddenColumnItr; col++) {
			TableColumn tableColumn = nonDimensionalViewPanel.getJTableData().getColumnModel().getColumn(hiddenColumnList[col]-col);
			nonDimensionalViewPanel.getJTableData().getColumnModel().removeColumn(tableColumn);
		}
		int columnWidth = 300/(dataColumns.length-hiddenColumnItr==0?1:dataColumns.length-hiddenColumnItr);
		for (int col=1; col<1+dataColumns.length-hiddenColumnItr; col++) {
			nonDimensionalViewPanel.getJTableData().getColumnModel().getColumn(col).setPreferredWidth(columnWidth);
		}
	}

	public int getDateStep() {
		return this.instanceDocumentPane.getDateStep();
	}

	@Override
	public void setDateStep(int df) {
	}

	/**
	 * Expects a model column index; the tree column and a model without an explorer give null.
	 */
	public ColumnPeriod getColumnPeriod(int modelColumnIndex) {
		if (modelColumnIndex==0) { return null; }
		if (ie==null) return null;
		CompanyKey agenda = this.nonDimensionalViewPanel.getSelectedCompany();
		ColumnPeriod period = ie.getColumn(agenda, this.dataColumns[modelColumnIndex-1]);
		return period;		
	}

	public int hiddenColumnsCount() {		
		return this.hiddenColumns.size();
	}

	public void removeAllHiddenColumns() {
		this.hiddenColumns.clear();
		update();
	}

	public void removeAllHiddenContexts() {
		this.hiddenContexts.clear();
		update();
	}


	/**
	 * Only records the listener for later removal; registering it with InstanceExplorer is left to
	 * the caller.
	 */
	public void rememberRemoveListener(InstanceExplorerListener explorerListener) {
		this.locallyRegisteredListeners.add(explorerListener);
	}
	
	public InstantMode getInstantMode() {
		return instanceDocumentPane.getInstantMode();
	}

	public void setInstantMode(InstantMode mode) {
	}
	
	/**
	 * Only the DateStep property, which registerListeners subscribes to, triggers a full update.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		if ("DateStep".equals(evt.getPropertyName())) {
			update();
		}
	}
	
	public void columnDefined(ColumnPeriod period) {
		allColumns.add(period);
	}
	
	/**
	 * Empties the explorer and feeds it the pane's current instance; it does nothing before an
	 * explorer exists, leaves instanceHashcode unchanged and neither rebuilds rows nor fires table
	 * changes itself.
	 */
	public void reparseInstanceAndUpdate() {
		if (ie!=null) {
			this.ie.clear();
			ie.setInstance(instanceDocumentPane.getInstancePaneDataProvider().getXBRLInstance());
		}
	}


}

/*
 * Represents one row of the presentation view as a Swing tree node. Its user object is the
 * concept's presentation tree node, and it keeps the facts list, fact, row key, company key and
 * providers the row was built with. The preferred label role of that node decides the row's label,
 * its period use and its negated, total and net flags. getContextsMenu builds a popup from
 * toString and addMenuItems. For item rows, that popup lists the facts that getRowFacts finds and
 * offers their removal, after which reportChanged marks the instance modified and refreshes the
 * explorer and the model.
 */
package com.rs.xbrl.instance;

import com.elbeno.xbrl.dts.CompanyKey;
import com.elbeno.xbrl.dts.InstanceExplorer;
import com.elbeno.xbrl.dts.RoleChecker;
import com.elbeno.xbrl.dts.RowKey;
import com.elbeno.xbrl.dts.XBRLTreeNode;
import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.XMLFragment;
import com.elbeno.xbrl.om.instance.XBRLContext;
import com.elbeno.xbrl.om.instance.XBRLFact;
import com.elbeno.xbrl.om.instance.XBRLFactItem;
import com.elbeno.xbrl.om.instance.XBRLFactsList;
import com.elbeno.xbrl.om.instance.XBRLInstance;
import com.elbeno.xbrl.om.taxonomy.XBRLItem;
import com.elbeno.xbrl.om.taxonomy.XBRLRoleType;
import com.elbeno.xbrl.om.taxonomy.XMLElementDefinition;
import com.elbeno.xbrl.util.GeneralIterable;
import com.rs.xbrl.common.gui.ContextTableRenderer;
import com.rs.xbrl.common.gui.DimensionsPaneDataProvider;
import com.rs.xbrl.common.gui.InstancePaneDataProvider;
import com.rs.xbrl.common.gui.InstanceTableTreeModel;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A row of the traditional (presentation) view: its user object is the node of the presentation
 * tree ({@link XBRLTreeNode}) of the concept. The row knows its facts list, its fact (null for an
 * empty row), the row key (the dimensions its facts share), the company shown and the position of
 * its fact among the facts of its concept. The preferred label of the presentation arc tells the
 * use of the row (period start or end), whether values are negated, and whether it is a total or
 * a net row. Its menu lists what the row holds and offers the changes it allows.
 */
public class HasMenuMutableTreeNode extends DefaultMutableTreeNode implements HasRowNumberTreeNode, IndexableFactRowTreeNode {

	private static final long serialVersionUID = -5398405357930575102L;

	/**
	 * Marked transient, so serializing the node drops these references and a deserialized node has
	 * them null.
	 */
	protected final transient InstanceTableTreeModel model;

	protected final transient XBRLFactsList factsList;

	protected final transient XBRLFact fact;

	/**
	 * Not final: setRowKey may replace it after construction, which changes which facts
	 * getRowFacts selects.
	 */
	protected transient RowKey rowKey;

	protected final transient CompanyKey companyKey;

	protected final transient InstancePaneDataProvider idp;

	protected final transient DimensionsPaneDataProvider dp;

	private final int index;

	/**
	 * Stays -1 until the table assigns a number through setRowNumber.
	 */
	private int rowNumber = -1;

	/**
	 * @param model the model of the view
	 * @param factsList the list the facts of the row are in
	 * @param fact the fact of the row, or null
	 * @param rowKey the dimensions the facts of the row share, or null
	 * @param conceptNode the presentation node of the concept
	 * @param companyKey the company shown
	 * @param idp the provider of the report
	 * @param dp the provider of dimensional data
	 * @param index the position of the fact among those of its concept (-1 without a fact)
	 */
	public HasMenuMutableTreeNode(InstanceTableTreeModel model, XBRLFactsList factsList, XBRLFact fact, RowKey rowKey,
			XBRLTreeNode conceptNode, CompanyKey companyKey, InstancePaneDataProvider idp, DimensionsPaneDataProvider dp,
			int index) {
		super(conceptNode);
		this.model = model;
		this.factsList = factsList;
		this.fact = fact;
		this.rowKey = rowKey;
		this.companyKey = companyKey;
		this.idp = idp;
		this.dp = dp;
		this.index = index;
	}

	public XBRLFactsList getXBRLFactsList() {
		return factsList;
	}

	/** The fact of the row, or null. */
	public XBRLFact getFact() {
		return fact;
	}

	public RowKey getRowKey() {
		return rowKey;
	}

	public void setRowKey(RowKey rowKey) {
		this.rowKey = rowKey;
	}

	@Override
	public int getIndex() {
		return index;
	}

	@Override
	public int getRowNumber() {
		return rowNumber;
	}

	@Override
	public void setRowNumber(int rowNumber) {
		this.rowNumber = rowNumber;
	}

	protected XBRLTreeNode getConceptNode() {
		return (XBRLTreeNode) getUserObject();
	}

	protected XMLElementDefinition getConcept() {
		// Null when there is no presentation node or its fragment is not an element definition;
		// every caller below checks for that null.
		XMLFragment f = getConceptNode() == null ? null : getConceptNode().getNode();
		return f instanceof XMLElementDefinition ? (XMLElementDefinition) f : null;
	}

	private String getLabelRole() {
		return getConceptNode() == null ? null : getConceptNode().getPreferredLabelRole();
	}

	/** 1 for a period start row, 2 for a period end row, 0 otherwise. */
	public int getUse() {
		return RoleChecker.getUse(getLabelRole());
	}

	/** True when the preferred label is a negated one (values shown with the sign inverted). */
	public boolean isNegated() {
		return RoleChecker.isNegated(getLabelRole());
	}

	/** True when the preferred label is a total label. */
	public boolean isTotal() {
		String r = getLabelRole();
		// A standard role ending "/totalLabel" and a custom one ending "SubTotalLabel" both count;
		// the test is case-sensitive, so "totallabel" does not.
		return r != null && (r.endsWith("/totalLabel") || r.endsWith("TotalLabel")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** True when the preferred label is a net label. */
	public boolean isNet() {
		String r = getLabelRole();
		// Same suffix test as isTotal, with "/netLabel" or "NetLabel".
		return r != null && (r.endsWith("/netLabel") || r.endsWith("NetLabel")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public boolean isAbstract() {
		XMLElementDefinition c = getConcept();
		return c != null && c.isAbstract();
	}

	/** The label of the concept in the preferred label role, as the labels provider gives it. */
	@Override
	public String toString() {
		XMLElementDefinition c = getConcept();
		// Tries the label in the preferred role first, found as a role type of the concept's DTS,
		// then the concept's standard label, then the presentation node's own text; an empty label
		// counts as missing at each step.
		if (c != null && dp != null && dp.getLabelsProvider() != null) {
			String l = null;
			String role = getLabelRole();
			DTSContainer dts = c.getContainer();
			if (role != null && dts != null) {
				XBRLRoleType rt = dts.getStaticRoleTypeByURI(role);
				if (rt != null)
					l = dp.getLabelsProvider().getLabel(c, rt);
			}
			if (l == null || l.isEmpty())
				l = dp.getLabelsProvider().getLabel(c);
			if (l != null && !l.isEmpty())
				return l;
		}
		// Also reached without a labels provider, so a row always has some text; it is empty only
		// when there is no presentation node.
		return getConceptNode() == null ? "" : getConceptNode().toString(); //$NON-NLS-1$
	}

	/** The menu of the row: its concept, then what the row offers. */
	public JPopupMenu getContextsMenu() {
		JPopupMenu menu = new JPopupMenu();
		JMenuItem title = new JMenuItem(toString());
		// Disabled so clicking the title does nothing, while its tooltip still gives the qualified
		// name.
		title.setEnabled(false);
		XMLElementDefinition c = getConcept();
		if (c != null && c.getQName() != null)
			title.setToolTipText(c.getQName().toString());
		menu.add(title);
		menu.addSeparator();
		addMenuItems(menu);
		return menu;
	}

	/** The facts of an item row: the facts of its concept in its list, of its company and row key. */
	protected List<XBRLFactItem> getRowFacts() {
		List<XBRLFactItem> l = new ArrayList<XBRLFactItem>();
		XMLElementDefinition c = getConcept();
		// Tuples and other non-item concepts, and rows without a list, get an empty list, so their
		// menu has neither fact entries nor a delete entry.
		if (!(c instanceof XBRLItem) || factsList == null)
			return l;
		for (XBRLFactItem fi : GeneralIterable.asIterator(factsList.getItems((XBRLItem) c))) {
			// Facts without a context, or marked deleted, never appear in the menu and are not
			// removed again.
			if (fi.getContext() == null || fi.isDeleted())
				continue;
			// A null company key accepts every company; otherwise the company key built from the
			// fact must equal it.
			if (companyKey != null && !companyKey.equals(new CompanyKey(fi)))
				continue;
			// A null or empty row key accepts every context; otherwise the row key built from the
			// fact's context must equal it, so a row keyed on one dimension member keeps only
			// facts whose context has that same member.
			if (rowKey != null && !rowKey.isEmpty() && !rowKey.equals(new RowKey(fi.getContext())))
				continue;
			l.add(fi);
		}
		return l;
	}

	/**
	 * For an item row: one entry per context of its facts (the context id and period, the
	 * context in the tooltip), and the removal of the facts of the row.
	 */
	protected void addMenuItems(JPopupMenu menu) {
		// The list is taken once, so the delete entry removes exactly the facts listed, even if
		// the report changes while the menu is open.
		final List<XBRLFactItem> facts = getRowFacts();
		for (XBRLFactItem fi : facts) {
			XBRLContext cx = fi.getContext();
			// Each entry is the context id, two spaces, then the period's friendly name for the
			// row's use (0, 1 or 2 from getUse).
			JMenuItem item = new JMenuItem(cx.getId() + "  " + cx.getPeriod().getFriendlyName(getUse())); //$NON-NLS-1$
			item.setToolTipText(ContextTableRenderer.getXBRLContextHTMLToolTipText(cx));
			item.setEnabled(false);
			menu.add(item);
		}
		if (!facts.isEmpty()) {
			menu.addSeparator();
			JMenuItem delete = new JMenuItem(Messages.getString("HasMenuMutableTreeNode.deleteFacts")); //$NON-NLS-1$
			delete.addActionListener(e -> {
				for (XBRLFactItem fi : facts)
					factsList.remove(fi);
				reportChanged();
			});
			menu.add(delete);
		}
	}

	/** Makes the view read the report again after a change made from the menu. */
	protected void reportChanged() {
		// Without an instance, the view is neither marked modified nor refreshed.
		XBRLInstance instance = factsList == null ? null : factsList.getInstance();
		if (instance == null)
			return;
		instance.setModified(true);
		InstanceExplorer ie = model.getInstanceExplorer();
		if (ie != null)
			ie.setInstance(instance);
		model.update();
	}
}

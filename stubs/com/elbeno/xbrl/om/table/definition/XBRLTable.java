/* Stand-in for the processing library's table linkbase part: a table (table:table) and its breakdowns. */
package com.elbeno.xbrl.om.table.definition;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.exLinks.XBRLRelationship;
import com.elbeno.xbrl.om.exLinks.XBRLResource;
import com.elbeno.xbrl.om.formula.functions.errors.XFException;
import com.elbeno.xbrl.om.table.Axis;
import com.elbeno.xbrl.om.table.HasParentChildAttribute;
import com.elbeno.xbrl.om.table.XBRLBreakdownUse;
import com.elbeno.xbrl.om.table.XBRLDefinitionNodeUse;
import com.elbeno.xbrl.om.table.XBRLTableProcessor;
import com.elbeno.xbrl.om.table.errors.XTValidationException;
import com.elbeno.xbrl.om.table.structural.XBRLStructuralTable;

/**
 * A table: its breakdowns are the targets of its table-breakdown relationships, each placed on
 * the x, y or z axis. The table set is the one structural table of the table (the table has no
 * parameters that would give more).
 */
public class XBRLTable extends XBRLResource implements HasParentChildAttribute {

	private List<XBRLStructuralTable> tableSet;

	public XBRLTable(DTSContainer container) {
		super(container);
	}

	/** The table's parentChildOrder; parent-first when absent. */
	@Override
	public ParentChildEnum getParentChildOrder() {
		ParentChildEnum p = ParentChildEnum.fromAttribute(getAttributeValue(parentChildOrder));
		return p == null ? ParentChildEnum.PARENT_FIRST : p;
	}

	/** All table-breakdown relationships of the table, by order. */
	public List<XBRLBreakdownUse> getBreakdownUses() {
		List<XBRLBreakdownUse> l = new ArrayList<XBRLBreakdownUse>();
		for (XBRLRelationship r : getFromRelationships(getContainer().getStaticArcroleTypeByURI(XBRLTableProcessor.ARCROLE_TABLE_BREAKDOWN), null,
				XBRLRelationship.OrderComparator2))
			if (r.getTo() instanceof XBRLBreakdown)
				l.add(new XBRLBreakdownUse(r));
		return l;
	}

	/** The breakdowns placed on an axis, by order. */
	public Iterator<XBRLBreakdownUse> getBreakdowns(Axis axis) {
		List<XBRLBreakdownUse> l = new ArrayList<XBRLBreakdownUse>();
		for (XBRLBreakdownUse u : getBreakdownUses())
			if (u.getAxis() == axis)
				l.add(u);
		return l.iterator();
	}

	/** The axes that have breakdowns, in x, y, z order. */
	public Iterator<Axis> getAxis() {
		Set<Axis> s = new LinkedHashSet<Axis>();
		List<XBRLBreakdownUse> uses = getBreakdownUses();
		for (Axis a : Axis.values())
			for (XBRLBreakdownUse u : uses)
				if (u.getAxis() == a)
					s.add(a);
		return s.iterator();
	}

	public XBRLTableProcessor getProcessor() {
		return (XBRLTableProcessor) getContainer().getProcessor("XBRLTable");
	}

	/** The structural tables of the table (one). Fails when a table-breakdown arc names no valid axis. */
	public synchronized List<XBRLStructuralTable> getTableSet() throws XFException, XTValidationException {
		if (tableSet == null) {
			for (XBRLBreakdownUse u : getBreakdownUses()) {
				if (u.getAxis() == null)
					throw new XTValidationException("The table-breakdown arc to " + getResourceIdentifier(u.getBreakdown()) + " has the axis \""
							+ u.getRelationship().getAttributeValue(XBRLBreakdownUse.axis) + "\"; it must be x, y or z", this);
			}
			tableSet = new ArrayList<XBRLStructuralTable>();
			tableSet.add(new XBRLStructuralTable(this));
		}
		return tableSet;
	}

	/** Forgets the values computed from the expressions of the table's nodes, so they are evaluated again. */
	public void resetTable() {
		for (XBRLBreakdownUse u : getBreakdownUses())
			for (Iterator<XBRLDefinitionNodeUse> it = u.getBreakdown().getBreakdownTree(); it.hasNext();)
				reset(it.next().getDefinitionNode());
	}

	private void reset(XBRLDefinitionNode n) {
		n.reset();
		for (XBRLDefinitionNodeUse u : n.getSubtree())
			reset(u.getDefinitionNode());
	}
}

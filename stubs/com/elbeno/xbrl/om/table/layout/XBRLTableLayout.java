/* Stand-in for the processing library's table linkbase part: the layout of a table (headers and cells) over the facts of a report. */
package com.elbeno.xbrl.om.table.layout;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.namespace.QName;

import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.XMLFragment;
import com.elbeno.xbrl.om.exLinks.XBRLResource;
import com.elbeno.xbrl.om.formula.functions.errors.XFException;
import com.elbeno.xbrl.om.instance.XBRLEntity;
import com.elbeno.xbrl.om.instance.XBRLFact;
import com.elbeno.xbrl.om.instance.XBRLFactsList;
import com.elbeno.xbrl.om.table.Axis;
import com.elbeno.xbrl.om.table.XBRLBreakdownUse;
import com.elbeno.xbrl.om.table.XBRLDefinitionNodeUse;
import com.elbeno.xbrl.om.table.XBRLTableProcessor;
import com.elbeno.xbrl.om.table.definition.AspectRule;
import com.elbeno.xbrl.om.table.definition.DimensionAspectNode;
import com.elbeno.xbrl.om.table.definition.XBRLAspectNode;
import com.elbeno.xbrl.om.table.definition.XBRLDefinitionNode;
import com.elbeno.xbrl.om.table.definition.XBRLRuleNode;
import com.elbeno.xbrl.om.table.errors.XTValidationException;
import com.elbeno.xbrl.om.table.structural.Aspect;
import com.elbeno.xbrl.om.table.structural.XBRLStructuralNode;
import com.elbeno.xbrl.om.table.structural.XBRLStructuralTable;
import com.elbeno.xbrl.om.taxonomy.XBRLItem;
import com.elbeno.xbrl.om.taxonomy.XMLElementDefinition;
import com.elbeno.xbrl.om.xdt.DimensionAndFragmentMemberPair;
import com.elbeno.xbrl.om.xdt.DimensionAndMemberQNamesPair;

/**
 * The layout of a structural table over a list of facts. Rows are the leaves of the y axis,
 * columns the leaves of the x axis and z levels the leaves of the z axis, all numbered from 1;
 * an axis without headers has one row, column or level. A cell holds the facts whose aspects
 * match every constraint of its row, column and current z level (concept, period, entity
 * identifier, dimension values, a dimension default meaning no value in the context); a fact
 * with a value for a dimension the cell does not constrain is not in the cell. The aspects no
 * node constrains (concept, entity, period) are the missing aspects the view chooses.
 */
public class XBRLTableLayout {

	private final XBRLStructuralTable table;
	private final Map<Axis, List<CellHeader>> roots = new EnumMap<Axis, List<CellHeader>>(Axis.class);
	private final Map<Axis, List<CellHeader>> leaves = new EnumMap<Axis, List<CellHeader>>(Axis.class);
	private final Map<QName, QName> defaults = new HashMap<QName, QName>();
	private final FactsListClassifier selector;
	private OpenAspectValueResolver resolver;
	private boolean laidOut;
	/** The facts laid out over, and the concepts of the table (none: all); read again once a fact is added, removed or changed. */
	private XBRLFactsList facts;
	private final Set<QName> concepts = new LinkedHashSet<QName>();
	private volatile boolean factsChanged;
	private final PropertyChangeListener factsListener = e -> factsChanged = true;
	private int zLevel = 1;
	private int numZExcluded;
	private int totZMissingCombinations;
	private int numZMissingCombinationsExcluded;

	public XBRLTableLayout(XBRLStructuralTable table) {
		this.table = table;
		this.selector = new FactsListClassifier(null, 0, table.getTableDefinition().getContainer());
	}

	public XBRLStructuralTable getStructuralTable() {
		return table;
	}

	private DTSContainer dts() {
		return table.getTableDefinition().getContainer();
	}

	/**
	 * Lays the table out over the facts (null: no facts). Aspect nodes take the values of the
	 * facts and of the editor source, less those the resolver marks as removed.
	 */
	public synchronized void layout(XBRLFactsList facts, final EditorSource editorSource, OpenAspectValueResolver resolver) throws XFException, XTValidationException {
		reset();
		if (resolver != null)
			selector.setOpenAspectValueResolver(resolver);
		this.resolver = selector.getOpenAspectValueResolver();
		this.facts = facts;
		if (facts != null && facts.getContainer() != null)
			for (String event : new String[] { "FactAdd", "FactDel", "FactModified" }) {
				facts.getContainer().removePropertyChangeListener(event, factsListener);
				facts.getContainer().addPropertyChangeListener(event, factsListener);
			}
		concepts.clear();
		boolean openConcept = false;
		for (XBRLBreakdownUse u : table.getTableDefinition().getBreakdownUses())
			for (Iterator<XBRLDefinitionNodeUse> it = u.getBreakdown().getBreakdownTree(); it.hasNext();)
				openConcept |= collectConcepts(it.next().getDefinitionNode(), concepts);
		if (openConcept)
			concepts.clear();
		readFacts();
		table.build(an -> aspectValues(an, editorSource));
		for (Axis a : Axis.values()) {
			List<CellHeader> r = new ArrayList<CellHeader>();
			List<CellHeader> l = new ArrayList<CellHeader>();
			for (XBRLStructuralNode n : table.getRoots(a))
				r.add(header(n, null, 1, l));
			roots.put(a, r);
			leaves.put(a, l);
		}
		laidOut = true;
	}

	/** Gives the selector the facts of the table's concepts. */
	private void readFacts() {
		factsChanged = false;
		List<FactAspects> relevant = new ArrayList<FactAspects>();
		for (FactAspects f : FactAspects.of(facts))
			if (concepts.isEmpty() || concepts.contains(f.concept))
				relevant.add(f);
		selector.setFacts(relevant);
	}

	/** Collects the concepts of the rule nodes of a tree; true when the tree has a concept aspect node. */
	private static boolean collectConcepts(XBRLDefinitionNode n, Set<QName> concepts) throws XFException {
		boolean open = n.getAspects() == Aspect.CONCEPT && n instanceof XBRLAspectNode;
		if (n instanceof XBRLRuleNode)
			for (AspectRule r : ((XBRLRuleNode) n).getRules())
				if (r.getAspect() == Aspect.CONCEPT)
					concepts.add((QName) r.getValue());
		for (XBRLDefinitionNodeUse u : n.getSubtree())
			open |= collectConcepts(u.getDefinitionNode(), concepts);
		return open;
	}

	/** The values of an aspect node: from the facts, then from the editor source, less the removed ones. */
	private List<Object> aspectValues(XBRLAspectNode an, EditorSource editorSource) {
		int aspect = (int) an.getAspects();
		QName dim = an.getDimension();
		Set<Object> s = new LinkedHashSet<Object>();
		if (aspect == Aspect.CONCEPT || aspect == Aspect.ENTITY || aspect == Aspect.PERIOD || aspect == Aspect.DIMENSION)
			s.addAll(selector.getAspectDistinctValues(aspect, dim));
		if (aspect == Aspect.DIMENSION)
			s.remove(defaultMember(dim));
		if (editorSource != null && aspect != Aspect.UNIT)
			editorSource.processAspect(aspect, dim, s, null);
		if (resolver != null)
			resolver.eliminateMarked(aspect, dim, s);
		List<Object> l = new ArrayList<Object>();
		if (aspect == Aspect.DIMENSION && an.isIncludeUnreportedValue())
			l.add(null);
		l.addAll(s);
		return l;
	}

	private CellHeader header(XBRLStructuralNode n, CellHeader parent, int depth, List<CellHeader> axisLeaves) {
		String label = HeaderLabels.label(n, dts());
		CellHeader h = n.isAddingValues() ? new OpenCellHeader(n, parent, label) : new CellHeader(n, parent, label);
		if (n.getChildren().isEmpty()) {
			axisLeaves.add(h);
			h.place(axisLeaves.size(), depth, 1);
		} else {
			int first = axisLeaves.size() + 1;
			for (XBRLStructuralNode c : n.getChildren())
				h.getChildren().add(header(c, h, depth + 1, axisLeaves));
			h.place(first, depth, axisLeaves.size() - first + 1);
		}
		return h;
	}

	/** Drops the headers and cells; the counts are 0 until the next layout. */
	public synchronized void reset() {
		roots.clear();
		leaves.clear();
		defaults.clear();
		selector.clear();
		laidOut = false;
		zLevel = 1;
	}

	/** The axes that have breakdowns. */
	public Iterator<Axis> getAxis() {
		return table.getTableDefinition().getAxis();
	}

	/** The root headers of an axis (empty for an axis without headers). */
	public Collection<CellHeader> getTableHeadersRoots(Axis axis) {
		List<CellHeader> l = roots.get(axis);
		return l == null ? Collections.<CellHeader>emptyList() : l;
	}

	private int count(Axis a) {
		if (!laidOut)
			return 0;
		List<CellHeader> l = leaves.get(a);
		return l == null || l.isEmpty() ? 1 : l.size();
	}

	private CellHeader leaf(Axis a, int n) {
		List<CellHeader> l = leaves.get(a);
		return l == null || n < 1 || n > l.size() ? null : l.get(n - 1);
	}

	public int getRowCount() {
		return count(Axis.y);
	}

	public int getColumnCount() {
		return count(Axis.x);
	}

	public int getZLevels() {
		return count(Axis.z);
	}

	/** The constraints of a cell: those of its z level, then its row, then its column. */
	private Map<Object, Object> constraints(int z, int row, int col) {
		Map<Object, Object> m = new LinkedHashMap<Object, Object>();
		for (CellHeader h : new CellHeader[] { leaf(Axis.z, z), leaf(Axis.y, row), leaf(Axis.x, col) })
			if (h != null)
				m.putAll(h.getTableStructuralNode().getAllConstraints());
		return m;
	}

	private boolean isAbstract(Axis a, int n) {
		CellHeader h = leaf(a, n);
		return h != null && h.getTableStructuralNode().isAbstract();
	}

	/** Whether there is a cell at a row and column (from 1): in the table and not under an abstract header. */
	public boolean isCellAt(int row, int col) {
		return row >= 1 && row <= getRowCount() && col >= 1 && col <= getColumnCount() && !isAbstract(Axis.y, row) && !isAbstract(Axis.x, col)
				&& !isAbstract(Axis.z, zLevel);
	}

	/** The cell at a row and column of the current z level; an OpenCell where an aspect node adds values. */
	public Cell getCellAt(int row, int col) {
		List<Object> members = new ArrayList<Object>();
		boolean open = false;
		for (Object v : constraints(zLevel, row, col).values()) {
			if (v instanceof DimensionAndMemberQNamesPair) {
				DimensionAndMemberQNamesPair p = (DimensionAndMemberQNamesPair) v;
				if (p.getMember() != null && p.getMember().equals(defaultMember(p.getDimension())))
					v = new DimensionAndMemberQNamesPair(p.getDimension(), null);
			}
			open |= v instanceof Aspect;
			members.add(v);
		}
		return open ? new OpenCell(members) : new Cell(members);
	}

	/** The facts in the cell at a row and column of the current z level. */
	public Collection<XBRLFact> getValueAt(int row, int col) {
		return factsAt(zLevel, row, col);
	}

	private List<XBRLFact> factsAt(int z, int row, int col) {
		List<XBRLFact> l = new ArrayList<XBRLFact>();
		if (!laidOut)
			return l;
		if (factsChanged)
			readFacts();
		Map<Object, Object> c = constraints(z, row, col);
		for (FactAspects f : selector.getFacts())
			if (matches(f, c))
				l.add(f.item);
		return l;
	}

	private boolean matches(FactAspects f, Map<Object, Object> constraints) {
		for (Map.Entry<Object, Object> e : constraints.entrySet()) {
			Object k = e.getKey();
			Object v = e.getValue();
			if (v instanceof Aspect)
				return false;
			if (k instanceof QName) {
				Object fv = dimensionValue(f, (QName) k);
				if (v instanceof DimensionAndMemberQNamesPair) {
					QName m = ((DimensionAndMemberQNamesPair) v).getMember();
					if (m != null && m.equals(defaultMember((QName) k)))
						m = null;
					if (m == null ? fv != null : !m.equals(fv))
						return false;
				} else if (v instanceof DimensionAndFragmentMemberPair) {
					XMLFragment m = ((DimensionAndFragmentMemberPair) v).getMember();
					if (m == null ? fv != null : !(fv instanceof XMLFragment && m.s_equal((XMLFragment) fv)))
						return false;
				}
			} else if (Integer.valueOf(Aspect.ENTITY).equals(k)) {
				if (!FactAspects.sameEntity((XBRLEntity) v, f.entity))
					return false;
			} else if (Integer.valueOf(Aspect.CONCEPT).equals(k) || Integer.valueOf(Aspect.PERIOD).equals(k)) {
				if (!v.equals(f.get((Integer) k)))
					return false;
			}
		}
		for (QName d : f.dimensions.keySet())
			if (!constraints.containsKey(d) && dimensionValue(f, d) != null)
				return false;
		return true;
	}

	/** The fact's value for a dimension; null when it has none or has the default. */
	private Object dimensionValue(FactAspects f, QName dim) {
		Object v = f.dimensions.get(dim);
		return v != null && v.equals(defaultMember(dim)) ? null : v;
	}

	/** The default member of a dimension, or null. */
	private QName defaultMember(QName dim) {
		if (dim == null)
			return null;
		if (!defaults.containsKey(dim))
			defaults.put(dim, HeaderLabels.defaultMember(dim, dts()));
		return defaults.get(dim);
	}

	/** The concept of a cell: the one its headers fix, else the one the view chose; null when it is not an item. */
	public XBRLItem getItemAt(int row, int col) {
		Object c = constraints(zLevel, row, col).get(Integer.valueOf(Aspect.CONCEPT));
		if (!(c instanceof QName) && resolver != null)
			c = resolver.getSelectedAspectValue(Aspect.CONCEPT, null);
		XMLElementDefinition d = c instanceof QName ? dts().getConcept((QName) c) : null;
		return d instanceof XBRLItem ? (XBRLItem) d : null;
	}

	/** The aspects among concept (1), entity (8) and period (16) that no node of the table constrains or opens. */
	public int getMissingAspects() {
		long covered = 0;
		for (XBRLBreakdownUse u : table.getTableDefinition().getBreakdownUses())
			for (Iterator<XBRLDefinitionNodeUse> it = u.getBreakdown().getBreakdownTree(); it.hasNext();)
				covered |= aspects(it.next().getDefinitionNode());
		return (int) ((Aspect.CONCEPT | Aspect.ENTITY | Aspect.PERIOD) & ~covered);
	}

	private static long aspects(XBRLDefinitionNode n) {
		long a = n.getAspects();
		for (XBRLDefinitionNodeUse u : n.getSubtree())
			a |= aspects(u.getDefinitionNode());
		return a;
	}

	/** The concepts of the table's headers; when no header fixes the concept, those of the facts. */
	public List<QName> getConcepts() {
		Set<QName> s = new LinkedHashSet<QName>();
		for (Axis a : Axis.values())
			for (XBRLStructuralNode n : table.getRoots(a))
				collectConcepts(n, s);
		if ((getMissingAspects() & Aspect.CONCEPT) == Aspect.CONCEPT)
			for (Object o : selector.getAspectDistinctValues(Aspect.CONCEPT, null))
				s.add((QName) o);
		return new ArrayList<QName>(s);
	}

	private static void collectConcepts(XBRLStructuralNode n, Set<QName> s) {
		Object c = n.getAllConstraints().get(Integer.valueOf(Aspect.CONCEPT));
		if (c instanceof QName)
			s.add((QName) c);
		for (XBRLStructuralNode k : n.getChildren())
			collectConcepts(k, s);
	}

	/** The facts of the table's concepts (all facts when the table fixes no concept). */
	public FactsListClassifier getFactsSelector() {
		return selector;
	}

	/** The open aspect of a dimension on a header: the aspect node of the header or of one of its ancestors. */
	public Aspect getAspectOnCell(QName dimension, CellHeader header) {
		for (XBRLStructuralNode n = header.getTableStructuralNode(); n != null; n = n.getParent())
			if (n.getAspect() instanceof DimensionAspectNode && dimension.equals(((DimensionAspectNode) n.getAspect()).getDimension()))
				return n.getAspect();
		return null;
	}

	/** Sets the current z level (from 1); returns the previous one. */
	public synchronized int setZlevel(int level) {
		int old = zLevel;
		zLevel = level;
		return old;
	}

	/** The aspect values of a z level. */
	private AxisSlice slice(int z) {
		CellHeader h = leaf(Axis.z, z);
		AxisSlice s = new AxisSlice(getZLevelLabel(z), h != null && h.getTableStructuralNode().isAddingValues());
		if (h != null)
			for (Map.Entry<Object, Object> e : h.getTableStructuralNode().getAllConstraints().entrySet())
				s.put(e.getKey(), e.getValue());
		return s;
	}

	/** The z levels with their aspect values (empty for a table without z headers). */
	public Map<AxisSlice, Integer> getZLevelContent() {
		Map<AxisSlice, Integer> m = new LinkedHashMap<AxisSlice, Integer>();
		List<CellHeader> l = leaves.get(Axis.z);
		if (l != null)
			for (int z = 1; z <= l.size(); z++)
				m.put(slice(z), Integer.valueOf(z));
		return m;
	}

	/**
	 * The first z level whose aspect values are all in a selection (a default member or no member
	 * matches a selection without the dimension); 1 when none is.
	 */
	public int getZLevel(AxisSlice selection) {
		List<CellHeader> l = leaves.get(Axis.z);
		for (int z = 1; l != null && z <= l.size(); z++) {
			boolean ok = true;
			for (Map.Entry<Object, Object> e : slice(z).entrySet()) {
				Object v = e.getValue();
				Object sv = selection.get(e.getKey());
				if (v instanceof DimensionAndMemberQNamesPair) {
					QName m = ((DimensionAndMemberQNamesPair) v).getMember();
					QName sm = sv instanceof DimensionAndMemberQNamesPair ? ((DimensionAndMemberQNamesPair) sv).getMember() : sv instanceof QName ? (QName) sv : null;
					if (m != null && m.equals(defaultMember((QName) e.getKey())))
						m = null;
					if (sm != null && sm.equals(defaultMember((QName) e.getKey())))
						sm = null;
					ok &= m == null ? sm == null : m.equals(sm);
				} else if (v instanceof DimensionAndFragmentMemberPair) {
					XMLFragment m = ((DimensionAndFragmentMemberPair) v).getMember();
					XMLFragment sm = sv instanceof DimensionAndFragmentMemberPair ? ((DimensionAndFragmentMemberPair) sv).getMember() : sv instanceof XMLFragment ? (XMLFragment) sv : null;
					ok &= m == null ? sm == null : sm != null && m.s_equal(sm);
				} else if (v instanceof XBRLEntity)
					ok &= sv instanceof XBRLEntity && FactAspects.sameEntity((XBRLEntity) v, (XBRLEntity) sv);
				else if (!(v instanceof Aspect))
					ok &= v.equals(sv);
			}
			if (ok)
				return z;
		}
		return 1;
	}

	/** The leaf header of a z level, or null for a table without z headers. */
	public CellHeader getZLevelCell(int level) {
		return leaf(Axis.z, level);
	}

	/** The labels of the headers down to a z level, joined by " / "; empty for a table without z headers. */
	public String getZLevelLabel(int level) {
		StringBuilder sb = new StringBuilder();
		for (CellHeader h = leaf(Axis.z, level); h != null; h = h.getParent())
			if (!h.isRollUp() && !h.getLabel().isEmpty())
				sb.insert(0, sb.length() > 0 ? h.getLabel() + " / " : h.getLabel());
		return sb.toString();
	}

	public int getNumZExcluded() {
		return numZExcluded;
	}

	public void setNumZExcluded(int n) {
		numZExcluded = n;
	}

	public int getTotZMissingCombinations() {
		return totZMissingCombinations;
	}

	public void setTotZMissingCombinations(int n) {
		totZMissingCombinations = n;
	}

	public int getNumZMissingCombinationsExcluded() {
		return numZMissingCombinationsExcluded;
	}

	public void setNumZMissingCombinationsExcluded(int n) {
		numZMissingCombinationsExcluded = n;
	}

	/** The layout as a table model table element: the headers of each axis by depth, then the cells by z level, row and column. */
	public XMLFragment toModel() {
		DTSContainer dts = dts();
		XMLFragment t = element(dts, "table");
		t.setAttribute(new QName("id"), XBRLResource.getResourceIdentifier(table.getTableDefinition()));
		for (Axis a : Axis.values()) {
			XMLFragment hs = element(dts, "headers");
			hs.setAttribute(new QName("axis"), a.name());
			XMLFragment g = element(dts, "group");
			hs.addChild(g);
			List<CellHeader> level = new ArrayList<CellHeader>(getTableHeadersRoots(a));
			while (!level.isEmpty()) {
				XMLFragment hr = element(dts, "header");
				List<CellHeader> next = new ArrayList<CellHeader>();
				for (CellHeader h : level) {
					XMLFragment c = element(dts, "cell");
					c.setAttribute(new QName("span"), String.valueOf(h.getSpan()));
					if (h.isRollUp())
						c.setAttribute(new QName("rollup"), "true");
					XMLFragment lb = element(dts, "label");
					lb.setValue(h.getLabel());
					c.addChild(lb);
					for (Map.Entry<Object, Object> e : h.getTableStructuralNode().getConstraints().entrySet()) {
						XMLFragment k = element(dts, "constraint");
						k.setAttribute(new QName("aspect"), String.valueOf(e.getKey()));
						k.setValue(HeaderLabels.valueLabel(e.getValue(), dts));
						c.addChild(k);
					}
					hr.addChild(c);
					next.addAll(h.getChildren());
				}
				g.addChild(hr);
				level = next;
			}
			t.addChild(hs);
		}
		XMLFragment zs = element(dts, "cells");
		zs.setAttribute(new QName("axis"), "z");
		for (int z = 1; z <= getZLevels(); z++) {
			XMLFragment ys = element(dts, "cells");
			ys.setAttribute(new QName("axis"), "y");
			for (int r = 1; r <= getRowCount(); r++) {
				XMLFragment xs = element(dts, "cells");
				xs.setAttribute(new QName("axis"), "x");
				for (int c = 1; c <= getColumnCount(); c++) {
					XMLFragment cell = element(dts, "cell");
					for (XBRLFact f : factsAt(z, r, c)) {
						XMLFragment fe = element(dts, "fact");
						QName q = f.getNodeName();
						fe.setAttribute(new QName("concept"), q.getPrefix().isEmpty() ? q.getLocalPart() : q.getPrefix() + ":" + q.getLocalPart());
						fe.setValue(f.getStringValue().trim());
						cell.addChild(fe);
					}
					xs.addChild(cell);
				}
				ys.addChild(xs);
			}
			zs.addChild(ys);
		}
		t.addChild(zs);
		return t;
	}

	private static XMLFragment element(DTSContainer dts, String name) {
		return new XMLFragment(dts, new QName(XBRLTableProcessor.MODEL_NS, name, ""));
	}
}

/*
 * Builds a tree of row or column titles for a form from one of three sources and records the
 * coordinates each title sets. The rendering and definition constructor reads coordinates through
 * readCoordinate, then recurses into definition subtrees or axis-member relationships. The header
 * constructor recurses into child headers through a private constructor that fixes the parent. The
 * copy constructor makes a title that carries a single dimension pair. Subtitle lists are live,
 * and toString resolves and caches the display text on first use.
 */
package com.rs.xbrl.common.gui;

import com.elbeno.xbrl.dts.Dimension.DimensionType;
import com.elbeno.xbrl.dts.LabelsProvider;
import com.elbeno.xbrl.dts.LabelsProviderInstance;
import com.elbeno.xbrl.om.XMLFragment;
import com.elbeno.xbrl.om.exLinks.DTSBase;
import com.elbeno.xbrl.om.exLinks.XBRLRelationship;
import com.elbeno.xbrl.om.exLinks.XBRLResource;
import com.elbeno.xbrl.om.instance.XBRLPeriod;
import com.elbeno.xbrl.om.table.XBRLDefinitionNodeUse;
import com.elbeno.xbrl.om.table.definition.XBRLDefinitionNode;
import com.elbeno.xbrl.om.table.layout.CellHeader;
import com.elbeno.xbrl.om.table.structural.XBRLStructuralTable;
import com.elbeno.xbrl.om.taxonomy.XBRLArcroleType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import javax.xml.namespace.QName;

/**
 * A title of a row or column of a form, and the titles below it. A title comes from a member of a
 * rendering linkbase (its dimension coordinates, primary item and time reference are read from
 * the member), from a node of a table definition, or from a header of a laid-out table.
 */
public class LineTitle implements TreeMember {

	/** Where a title sits relative to the titles below it. */
	public enum Position {
		LEFT, RIGHT
	}

	/** The moment of a duration an instant title refers to. */
	public enum Instant {
		NONE, START, END
	}

	private TreeMember parent;
	private XMLFragment node = null;
	private CellHeader cellHeader = null;
	private XBRLStructuralTable structuralTable = null;
	private String text = null;
	private boolean isTitle = false;
	private boolean isAbstract = false;
	private boolean open = false;
	private Position position = Position.LEFT;
	private QName primaryItem = null;
	private boolean timeReference = false;
	private Instant instant = Instant.NONE;
	private Integer offset = null;
	private XBRLPeriod period = null;
	/**
	 * Kept in the order the source gives them. isLast and LineTitleMember.hasDomain both depend on
	 * whether this list is empty.
	 */
	private final List<LineTitle> subTitles = new LinkedList<LineTitle>();
	/**
	 * Holds the primary item under LineTitleDimension.primary and every explicit or typed
	 * coordinate, in document order.
	 */
	private final List<DimensionAndValuePair> vDimsAndValues = new ArrayList<DimensionAndValuePair>();
	/**
	 * When several openAxisCoord children exist, only the last one read is kept here.
	 */
	private DimensionAndValueListWithKey vDimAndValuesWithKeys = null;

	/** A title that gives one dimension pair of the title it comes from. */
	public LineTitle(LineTitle from, DimensionAndValuePair pair) {
		// Only node, the resolved text, position, abstractness and period are copied. Primary
		// item, time reference, open state and subtitles are not. The new title's only pair is the
		// one given, or none when it is null.
		this.parent = from;
		this.node = from.node;
		// Copying the resolved text fixes the label, because toString returns text as soon as it
		// is set.
		this.text = from.toString();
		this.position = from.position;
		this.isAbstract = from.isAbstract;
		this.period = from.period;
		if (pair != null)
			vDimsAndValues.add(pair);
	}

	/**
	 * A title read from a member of a rendering linkbase or a node of a table definition; the
	 * titles below it are read too (relDts is the base set of the relationships, or null).
	 */
	public LineTitle(TreeMember parent, XMLFragment node, DTSBase relDts) {
		this.parent = parent;
		this.node = node;
		// With no node, the title keeps only its parent: no coordinates and no subtitles.
		if (node == null)
			return;
		// Only the exact string "true" marks the title abstract.
		isAbstract = "true".equals(node.getAttributeValue(FormViewPanel.qAbstract));
		for (XMLFragment child : node.getChildren())
			readCoordinate(child);
		// Definition nodes list their children directly. Any other node finds them through
		// relationships of the first axis-member arcrole type of its container, within relDts and
		// ordered by FormOrderComparator.
		if (node instanceof XBRLDefinitionNode) {
			for (XBRLDefinitionNodeUse use : ((XBRLDefinitionNode) node).getSubtree())
				subTitles.add(new LineTitle(this, use.getDefinitionNode(), relDts));
		} else if (node.getContainer() != null) {
			List<XBRLArcroleType> arcroles = node.getContainer().getArcroleType(FormViewPanel.axis_member_arcroleURI);
			if (arcroles != null && !arcroles.isEmpty()) {
				Collection<XBRLRelationship> rels = node.getFromRelationships(arcroles.get(0), relDts,
						FormViewPanel.FormOrderComparator);
				for (XBRLRelationship rel : rels) {
					if (rel.getTo() != null)
						subTitles.add(new LineTitle(this, rel.getTo(), relDts));
				}
			}
		}
	}

	/** A title from a header of a laid-out table. */
	public LineTitle(CellHeader header, boolean isTitle, XBRLStructuralTable st) {
		this.parent = null;
		this.cellHeader = header;
		this.structuralTable = st;
		this.isTitle = isTitle;
		if (header == null)
			return;
		open = header.isOpen() && !header.isAsClosed();
		isAbstract = header.isRollUp();
		// When the structural node or its base is missing, node stays null and getResource returns
		// null.
		if (header.getTableStructuralNode() != null && header.getTableStructuralNode().getBase() != null)
			node = header.getTableStructuralNode().getBase().getDefinitionNode();
		if (header.getChildren() != null) {
			for (Object child : header.getChildren()) {
				// Children that are not CellHeader are ignored. Each subtitle is built through the
				// private constructor so that it gets this title as its parent.
				if (child instanceof CellHeader)
					subTitles.add(new LineTitle((CellHeader) child, isTitle, st, this));
			}
		}
	}

	private LineTitle(CellHeader header, boolean isTitle, XBRLStructuralTable st, LineTitle parentTitle) {
		// The public constructor sets parent to null, so it is overwritten here after the subtree
		// below has been built.
		this(header, isTitle, st);
		this.parent = parentTitle;
	}

	/** Reads a coordinate (primary item, time reference, dimension) of a rendering member. */
	private void readCoordinate(XMLFragment child) {
		QName n = child.getNodeName();
		if (n == null)
			return;
		String ns = n.getNamespaceURI();
		// Nodes without a name, and elements outside the two rendering namespaces, are ignored.
		if (!FormViewPanel.REND_NS.equals(ns) && !FormViewPanel.RS_REND_NS.equals(ns))
			return;
		String local = n.getLocalPart();
		if ("primaryItem".equals(local)) {
			primaryItem = child.getQNameValue();
			// The primary item is also stored as a DEFAULT-typed pair of
			// LineTitleDimension.primary, so it appears among the title's dimensions.
			if (primaryItem != null)
				vDimsAndValues.add(new DimensionAndValuePair(LineTitleDimension.primary, primaryItem, DimensionType.DEFAULT));
		} else if ("timeReference".equals(local)) {
			timeReference = true;
			String i = child.getAttributeValue(FormViewPanel.instant);
			// instant="begin" or "start" gives START, and instant="end" or "true" gives END. A
			// missing attribute or "false" leaves NONE.
			if ("start".equals(i) || "begin".equals(i))
				instant = Instant.START;
			else if (i != null && !"false".equals(i))
				instant = Instant.END;
			String o = child.getAttributeValue(FormViewPanel.offset);
			if (o != null) {
				// The offset is trimmed before parsing, so " -1 " gives -1. Text that is not an
				// integer leaves offset null instead of failing.
				try {
					offset = Integer.valueOf(o.trim());
				} catch (NumberFormatException e) {
					offset = null;
				}
			}
		} else if ("explicitDimCoord".equals(local)) {
			QName dim = child.getAttributeQNameValue(FormViewPanel.dimension);
			QName val = child.getAttributeQNameValue(FormViewPanel.value);
			// The member comes from the value attribute or, without it, from the element's own
			// QName content. A pair is added whenever there is a dimension, even if the value is
			// null.
			if (val == null)
				val = child.getQNameValue();
			if (dim != null)
				vDimsAndValues.add(new DimensionAndValuePair(dim, val, DimensionType.EXPLICIT));
		} else if ("typedDimCoord".equals(local)) {
			QName dim = child.getAttributeQNameValue(FormViewPanel.dimension);
			// The typed value is the first child that is not a comment, kept as a fragment.
			XMLFragment val = child.getFirstChildNoComment();
			if (dim != null)
				vDimsAndValues.add(new DimensionAndValuePair(dim, val));
		} else if ("openAxisCoord".equals(local)) {
			// The title counts as open even when the dimension attribute is missing and no list is
			// stored.
			open = true;
			QName dim = child.getAttributeQNameValue(FormViewPanel.dimension);
			// Only the exact string "true" makes the dimension a key.
			boolean key = "true".equals(child.getAttributeValue(FormViewPanel.key));
			List<QName> values = new ArrayList<QName>();
			// The axis stays TYPED unless some child holds a QName value or the name attribute is
			// "explicit". For example, two children with QName values give EXPLICIT with both as
			// values.
			DimensionType type = DimensionType.TYPED;
			for (XMLFragment v : child.getChildren()) {
				QName q = v.getQNameValue();
				if (q != null) {
					values.add(q);
					type = DimensionType.EXPLICIT;
				}
			}
			if ("explicit".equals(child.getAttributeValue(FormViewPanel.name)))
				type = DimensionType.EXPLICIT;
			if (dim != null)
				vDimAndValuesWithKeys = new DimensionAndValueListWithKey(dim, values, type, key);
		} else if ("title".equals(local)) {
			isTitle = true;
		}
	}

	@Override
	public TreeMember getParent() {
		return parent;
	}

	/** The rendering resource the title comes from, or null. */
	public XBRLResource getResource() {
		return node instanceof XBRLResource ? (XBRLResource) node : null;
	}

	/** The table header the title comes from, or null. */
	public CellHeader getCellHeader() {
		return cellHeader;
	}

	/** The laid-out table the title belongs to, or null. */
	public XBRLStructuralTable getStructuralTable() {
		return structuralTable;
	}

	/** The titles below this one; callers may add to it. */
	public List<LineTitle> getSubTitles() {
		// Returns the live list, not a copy, so additions show up in isLast and in the members
		// built from this title.
		return subTitles;
	}

	/** The dimensions (and the concept) the title sets. */
	public List<DimensionAndValuePair> getvDimsAndValues() {
		return vDimsAndValues;
	}

	/** The open dimension of the title, or null when the title is not open. */
	public DimensionAndValueListWithKey getvDimAndValuesWithKeys() {
		return vDimAndValuesWithKeys;
	}

	public QName getPrimaryItem() {
		return primaryItem;
	}

	public boolean getAbstract() {
		return isAbstract;
	}

	public boolean hasTimeReference() {
		return timeReference;
	}

	public Instant getInstant() {
		return instant;
	}

	/** The offset of the time reference in days, or null. */
	public Integer getOffset() {
		return offset;
	}

	/** The period the title sets, or null. */
	public XBRLPeriod getPeriod() {
		return period;
	}

	/** True when the rows (or columns) of this title are added by the user. */
	public boolean isOpen() {
		return open;
	}

	/** True when the title has no titles below it. */
	public boolean isLast() {
		return subTitles.isEmpty();
	}

	public boolean isTitle() {
		return isTitle;
	}

	public void setIsTitle(boolean isTitle) {
		this.isTitle = isTitle;
	}

	public Position getPosition() {
		return position;
	}

	/** "right" puts the title after the titles below it; anything else (or null) before them. */
	public void setPosition(String position) {
		this.position = "right".equals(position) ? Position.RIGHT : Position.LEFT;
	}

	/** Drops the titles below this one. */
	public void clear() {
		// Only the subtitles are dropped; coordinates and the open dimension stay.
		subTitles.clear();
	}

	@Override
	public String toString() {
		// Text set by the copy constructor or by an earlier call wins, so a label is not looked up
		// again.
		if (text != null)
			return text;
		XBRLResource r = getResource();
		if (r != null) {
			// Fallbacks in order: the application-wide labels provider, the resource's own label,
			// its id, then the empty string. The result is cached.
			LabelsProvider lp = LabelsProviderInstance.getLabelsProvider();
			String l = lp == null ? null : lp.getLabel(r);
			if (l == null || l.isEmpty())
				l = r.getLabel();
			if (l == null || l.isEmpty())
				l = r.getId();
			text = l == null ? "" : l;
			return text;
		}
		// A title without a resource shows the local part of its primary item, so {ns}Assets shows
		// Assets. This value is not cached.
		if (primaryItem != null)
			return primaryItem.getLocalPart();
		return "";
	}
}

/* Stand-in for the processing library's table linkbase part: a header of a laid-out table. */
package com.elbeno.xbrl.om.table.layout;

import java.util.ArrayList;
import java.util.List;

import com.elbeno.xbrl.om.table.definition.DimensionAspectNode;
import com.elbeno.xbrl.om.table.structural.XBRLStructuralNode;

/**
 * A header of an axis. The column number is the position (from 1) along the axis of the first
 * leaf under the header (for a leaf: its row or column in the table, or its z level); the row
 * number is the depth of the header (1 for the roots); the span is the number of leaves under it.
 */
public class CellHeader {

	/** The header of an axis without headers. */
	public static final CellHeader blankCellHeader = new CellHeader(null, null, "");

	private final XBRLStructuralNode node;
	private final CellHeader parent;
	private final String label;
	private final List<CellHeader> children = new ArrayList<CellHeader>();
	private int colNumber = 1;
	private int rowNumber = 1;
	private int span = 1;

	public CellHeader(XBRLStructuralNode node, CellHeader parent, String label) {
		this.node = node;
		this.parent = parent;
		this.label = label;
	}

	void place(int colNumber, int rowNumber, int span) {
		this.colNumber = colNumber;
		this.rowNumber = rowNumber;
		this.span = span;
	}

	public XBRLStructuralNode getTableStructuralNode() {
		return node;
	}

	public CellHeader getParent() {
		return parent;
	}

	public List<CellHeader> getChildren() {
		return children;
	}

	/** The label shown: the definition node's label, else the aspect values the header fixes. */
	public String getLabel() {
		return label;
	}

	public int getColNumber() {
		return colNumber;
	}

	public int getRowNumber() {
		return rowNumber;
	}

	public int getSpan() {
		return span;
	}

	public boolean isLeaf() {
		return children.isEmpty();
	}

	/** Whether the header is the roll-up of its parent (its parent's own row or column). */
	public boolean isRollUp() {
		return node != null && node.isRollUp();
	}

	/** Whether the header is one value of an aspect node (a value the user may remove). */
	public boolean isOpen() {
		return node != null && node.isOpen();
	}

	/** Whether the header is shown as closed: a fixed header, or a value of an aspect node other than a dimension. */
	public boolean isAsClosed() {
		return node == null || !(node.getAspect() instanceof DimensionAspectNode);
	}

	@Override
	public String toString() {
		return label;
	}
}

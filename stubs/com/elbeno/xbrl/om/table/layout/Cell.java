/* Stand-in for the processing library's table linkbase part: a cell of a laid-out table. */
package com.elbeno.xbrl.om.table.layout;

import java.util.Collection;
import java.util.List;

/**
 * A cell: the aspect values its row, column and z level fix. The members are concept QNames,
 * XBRLPeriods, XBRLEntities, DimensionAndMemberQNamesPair / DimensionAndFragmentMemberPair
 * (a null member: the dimension has no value in the context, i.e. the dimension default) and,
 * for a dimension an aspect node leaves open, its Aspect.
 */
public class Cell {

	private final List<Object> members;

	public Cell(List<Object> members) {
		this.members = members;
	}

	public Collection<Object> getMembers() {
		return members;
	}

	/** How the cell is used: 0, a plain data cell. */
	public int getUse() {
		return 0;
	}

	/** The comment shown for the cell, or null (table linkbase cells have none). */
	public String getCellComments() {
		return null;
	}
}

/* Stand-in for the processing library's table linkbase part: a cell in the row or column that adds values to an aspect node. */
package com.elbeno.xbrl.om.table.layout;

import java.util.List;

/** A cell with an open aspect: it holds no facts. */
public class OpenCell extends Cell {

	public OpenCell(List<Object> members) {
		super(members);
	}
}

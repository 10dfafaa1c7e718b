/* Stand-in for the processing library's table linkbase part: the axes of a table. */
package com.elbeno.xbrl.om.table;

/** The axis a breakdown is placed on (the axis attribute of a table-breakdown arc). */
public enum Axis {
	x, y, z;

	/** The axis of an attribute value ("x", "y" or "z"), or null for any other value. */
	public static Axis getValueFromString(String value) {
		if (value == null)
			return null;
		for (Axis a : values())
			if (a.name().equals(value.trim()))
				return a;
		return null;
	}
}

/*
 * A mostly immutable description of one open column: the dimension name, the member names it
 * offers, the dimension type and whether the column is part of the row key.
 */
package com.rs.xbrl.common.gui;

import com.elbeno.xbrl.dts.Dimension.DimensionType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.namespace.QName;

/**
 * The dimension of an open column of a form: the values it may take (empty for typed dimensions
 * and for any member) and whether the column is part of the key of the rows.
 */
public class DimensionAndValueListWithKey {

	private final QName dimension;
	private final List<QName> values;
	private final DimensionType dType;
	private final boolean key;

	public DimensionAndValueListWithKey(QName dimension, List<QName> values, DimensionType dType, boolean key) {
		this.dimension = dimension;
		// A private copy keeps later changes to the caller's list from reaching the column; a null
		// list becomes an empty one.
		this.values = values == null ? new ArrayList<QName>() : new ArrayList<QName>(values);
		this.dType = dType;
		this.key = key;
	}

	public QName getDimension() {
		return dimension;
	}

	/** The members the column offers. */
	public List<QName> getValues() {
		// A read-only view: callers cannot change the private copy through it.
		return Collections.unmodifiableList(values);
	}

	public DimensionType getdType() {
		return dType;
	}

	/** True when the value of the column identifies a row. */
	public boolean isKey() {
		return key;
	}

	@Override
	public String toString() {
		// The text form is the dimension QName, or "null" when there is none.
		return String.valueOf(dimension);
	}
}

/*
 * Makes title dimensions sortable by the string form of their names. Only the primary-item name
 * reports the DEFAULT type; every other name reports UNKNOWN.
 */
package com.rs.xbrl.common.gui;

import com.elbeno.xbrl.dts.AbstractDimension;
import com.elbeno.xbrl.dts.Dimension;

import javax.xml.namespace.QName;

/**
 * A dimension of the titles of a form, named by the dimension it stands for; {@link #primary}
 * names the concepts (primary items). Dimensions of titles are ordered by name so they can key
 * sorted maps.
 */
public class LineTitleDimension extends AbstractDimension<Object> implements Comparable<Dimension<?>> {

	/** The name of the dimension of the primary items. */
	public static final QName primary = Dimension.defaultDimensionsXBRL;

	public LineTitleDimension(QName name) {
		super(name, null);
	}

	@Override
	public DimensionType getType() {
		return primary.equals(name) ? DimensionType.DEFAULT : DimensionType.UNKNOWN;
	}

	@Override
	public int compareTo(Dimension<?> o) {
		// A null name or a null argument compares as the empty string. Equal names fall back to
		// the class names, so a title dimension and another dimension class with the same name are
		// not treated as equal.
		String a = name == null ? "" : name.toString();
		String b = o == null || o.getName() == null ? "" : o.getName().toString();
		int c = a.compareTo(b);
		return c != 0 ? c : getClass().getName().compareTo(o == null ? "" : o.getClass().getName());
	}
}

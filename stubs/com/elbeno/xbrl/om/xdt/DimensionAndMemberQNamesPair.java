/* Stand-in for the processing library's dimensions processor: an explicit dimension and its member. */
package com.elbeno.xbrl.om.xdt;

import javax.xml.namespace.QName;

/** An explicit dimension and one of its members, by name. */
public class DimensionAndMemberQNamesPair {

	private final QName dimension;
	private final QName member;

	public DimensionAndMemberQNamesPair(QName dimension, QName member) {
		this.dimension = dimension;
		this.member = member;
	}

	public QName getDimension() {
		return dimension;
	}

	/** The member, or null. */
	public QName getMember() {
		return member;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof DimensionAndMemberQNamesPair && dimension.equals(((DimensionAndMemberQNamesPair) o).dimension)
				&& java.util.Objects.equals(member, ((DimensionAndMemberQNamesPair) o).member);
	}

	@Override
	public int hashCode() {
		return java.util.Objects.hash(dimension, member);
	}

	@Override
	public String toString() {
		return dimension + "=" + member;
	}
}

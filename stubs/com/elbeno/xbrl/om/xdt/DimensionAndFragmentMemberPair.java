/* Stand-in for the processing library's dimensions processor: a typed dimension and its value. */
package com.elbeno.xbrl.om.xdt;

import javax.xml.namespace.QName;

import com.elbeno.xbrl.om.XMLFragment;

/** A typed dimension and one of its values (the element inside xbrldi:typedMember). */
public class DimensionAndFragmentMemberPair {

	private final QName dimension;
	private final XMLFragment member;

	public DimensionAndFragmentMemberPair(QName dimension, XMLFragment member) {
		this.dimension = dimension;
		this.member = member;
	}

	public QName getDimension() {
		return dimension;
	}

	/** The value, or null. */
	public XMLFragment getMember() {
		return member;
	}

	@Override
	public String toString() {
		return dimension + "=" + (member == null ? null : member.getStringValue());
	}
}

/* Stand-in for the processing library's dimension model: an aspect along which facts vary. */
package com.elbeno.xbrl.dts;

import java.util.Collection;

import javax.xml.namespace.QName;

/**
 * An aspect along which facts vary: a period, the entity, an XDT explicit or typed dimension,
 * the concepts of a role, or a virtual dimension made by a view. A dimension has a name, a
 * display name and members; {@link #getDomain()} gives the members at the top of the member
 * hierarchy and {@link #getMembers()} all of them.
 */
public interface Dimension<T> {

	String NS = "urn:dts:dimension";
	/** Name of the dimension of the concepts (primary items). */
	QName defaultDimensionsXBRL = new QName(NS, "concept", "dts");
	/** Name of the entity (identifier) dimension. */
	QName entityDimension = new QName(NS, "entity", "dts");
	/** Name of the virtual dimension that tells where instants go (see {@link HandleDateStep.InstantMode}). */
	QName instantModeDimension = new QName(NS, "instantMode", "dts");
	/** Name of the dimension of duration periods. */
	QName periodDimensionDuration = new QName(NS, "periodDuration", "dts");
	/** Name of the dimension of instant periods. */
	QName periodDimensionInstant = new QName(NS, "periodInstant", "dts");

	enum DimensionType {
		DEFAULT, EXPLICIT, IDENTIFIER, PERIOD, TYPED, UNKNOWN
	}

	QName getName();

	/** The text shown for the dimension. */
	String getDimensionName();

	DimensionType getType();

	/** All members, in the order they were added. */
	Collection<Member<?>> getMembers();

	/** The members at the top of the hierarchy. */
	Collection<Member<Object>> getDomain();

	/** Adds a member; false when an equal member is already there. */
	boolean addMember(Member<?> member);

	/** The member of this dimension equal to the given one, or null. */
	Member<Object> findMember(Member<?> member);

	/** The member whose text is the given one, or null. */
	Member<Object> getMemberFromString(String text);

	/** The default member, or null. */
	Member<Object> getDefault();

	/** True when the members are not a closed list (typed dimensions, open virtual dimensions). */
	boolean isOpen();
}

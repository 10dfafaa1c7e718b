/* Stand-in for the processing library's dimension model: a member of a dimension. */
package com.elbeno.xbrl.dts;

import java.util.Collection;

/**
 * A member (a value) of a {@link Dimension}: a period, an entity, an explicit dimension member,
 * a typed dimension value, a concept... {@link #getMember()} is the value itself. A member may
 * have a domain: the members below it, either its children in a hierarchy or, in a cartesian
 * product of dimensions ({@link DimensionCartesianProducts}), the members of the next dimension.
 * Its {@code toString()} is the text shown for it.
 */
public interface Member<T> {

	Dimension<?> getDimension();

	T getMember();

	/** The members below this one; empty when there are none. */
	Collection<Member<Object>> getDomain();

	boolean hasDomain();

	/** True for members that carry no value of their own (abstract concepts, headings). */
	boolean isAbstract();

	/** True when values of this member are shown with the sign inverted. */
	boolean isNegated();

	/** True when this member is the total of the members below it. */
	boolean isTotal();

	/** True when facts may take this member (XDT usable attribute). */
	boolean isUsable();

	boolean isVisible();

	void setVisible(boolean visible);
}

/* Stand-in for the processing library's instance model: the parent, context and unit shared by the facts of a calculation. */
package com.elbeno.xbrl.om.instance;

import java.util.Objects;

/**
 * A key of facts that can take part in one calculation binding: the same parent (the instance
 * root or a tuple), an s-equal context and a u-equal unit (XBRL 2.1 section 5.2.5.2).
 */
public class PCUEqual {

	private final XBRLFactsList parent;
	private final XBRLContext context;
	private final XBRLUnit unit;

	public PCUEqual(XBRLFactsList parent, XBRLContext context, XBRLUnit unit) {
		this.parent = parent;
		this.context = context;
		this.unit = unit;
	}

	public XBRLFactsList getParent() {
		return parent;
	}

	public XBRLContext getContext() {
		return context;
	}

	public XBRLUnit getUnit() {
		return unit;
	}

	/** Whether a fact is in the parent, with a c-equal context and a u-equal unit. */
	public boolean matches(XBRLFactNumeric f) {
		return f.getParentXBRLFactsList() == parent && sameContext(f.getContext(), context) && sameUnit(f.getUnit(), unit);
	}

	private static boolean sameContext(XBRLContext a, XBRLContext b) {
		return a == b || (a != null && a.isSEqual(b));
	}

	private static boolean sameUnit(XBRLUnit a, XBRLUnit b) {
		return a == b || (a != null && a.isUEqual(b));
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof PCUEqual))
			return false;
		PCUEqual p = (PCUEqual) o;
		return parent == p.parent && sameContext(context, p.context) && sameUnit(unit, p.unit);
	}

	@Override
	public int hashCode() {
		return Objects.hash(System.identityHashCode(parent), context == null ? 0 : Objects.hash(context.getEntity(), context.getPeriod()),
				unit == null ? 0 : unit.getNumerator().size() + 31 * unit.getDenominator().size());
	}

	@Override
	public String toString() {
		return context + " / " + unit;
	}
}

/* Stand-in for the processing library's dimension model: the dimensions of periods. */
package com.elbeno.xbrl.dts;

import javax.xml.namespace.QName;

/** A dimension whose members are periods ({@link PeriodMember}). */
public abstract class PeriodDimension extends AbstractDimension<ColumnPeriod> {

	/** The beginning-of-year source given by the view, usually a HasBoySupport. */
	protected final Object boySupport;

	protected PeriodDimension(QName name, String label, Object boySupport) {
		super(name, label);
		this.boySupport = boySupport;
	}

	public Object getBoySupport() {
		return boySupport;
	}

	@Override
	public DimensionType getType() {
		return DimensionType.PERIOD;
	}
}

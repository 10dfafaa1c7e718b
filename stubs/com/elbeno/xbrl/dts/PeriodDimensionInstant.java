/* Stand-in for the processing library's dimension model: the dimension of instant periods. */
package com.elbeno.xbrl.dts;

import javax.xml.namespace.QName;

public class PeriodDimensionInstant extends PeriodDimension {

	public PeriodDimensionInstant(Object boySupport) {
		super(periodDimensionInstant, "Period (instant)", boySupport);
	}

	/** The name of this dimension; the argument is not used. */
	public static QName getName(Object unused) {
		return periodDimensionInstant;
	}
}

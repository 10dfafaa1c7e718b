/* Stand-in for the processing library's dimension model: the dimension of duration periods. */
package com.elbeno.xbrl.dts;

import javax.xml.namespace.QName;

public class PeriodDimensionDuration extends PeriodDimension {

	public PeriodDimensionDuration(Object boySupport) {
		super(periodDimensionDuration, "Period (duration)", boySupport);
	}

	/** The name of this dimension; the argument is not used. */
	public static QName getName(Object unused) {
		return periodDimensionDuration;
	}
}

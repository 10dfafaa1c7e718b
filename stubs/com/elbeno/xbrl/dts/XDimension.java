/* Stand-in for the processing library's dimension model: a dimension of the DTS (XDT). */
package com.elbeno.xbrl.dts;

import com.elbeno.xbrl.om.xdt.XDTDimension;

/** A dimension declared in the DTS, with the context element its values go in. */
public interface XDimension extends Dimension<Object> {

	/** 3 segment, 4 scenario, 5 depends on the primary item. */
	int getContainer();

	/** The XDT dimension, or null when the DTS does not declare it. */
	XDTDimension getDimension();
}

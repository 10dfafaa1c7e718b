/* Stand-in for the processing library's instance explorer: views that show negated labels. */
package com.elbeno.xbrl.dts;

import com.elbeno.xbrl.om.instance.XBRLFactItem;

/** A view whose rows may show facts with their sign inverted (negated label roles). */
public interface NegatedSupport {

	/** True when the row that shows this fact uses a negated label. */
	boolean isNegated(XBRLFactItem fact);
}

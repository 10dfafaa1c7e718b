package com.rs.xbrl.common.gui;

import com.elbeno.xbrl.om.instance.XBRLFactItem;
import com.elbeno.xbrl.om.instance.XBRLInstance;

/**
 * A viewer of the dimensional space (the dimensions and members) of a fact.
 */
public interface XBRLFactDimensionalSpaceViewerInterface {

	/** The report the facts belong to; null clears the viewer. */
	void setInstance(XBRLInstance instance);

	/** Shows the dimensional space of the fact. */
	void setFact(XBRLFactItem fact);

	/** Shows again the fact as it is now. */
	void update();
}

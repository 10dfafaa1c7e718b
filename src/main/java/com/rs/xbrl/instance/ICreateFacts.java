package com.rs.xbrl.instance;

import com.elbeno.xbrl.om.instance.XBRLFact;
import com.elbeno.xbrl.om.instance.XBRLFactItem;

/**
 * An editor of fact cells that can make, add and remove facts for the views (for example when a
 * value is pasted into an empty cell).
 */
public interface ICreateFacts {

	/** A new, blank fact for the cell, not yet in its facts list; null when none can be made. */
	XBRLFactItem createFact(XBRLFactUse factUse);

	/** Adds the fact to its facts list. */
	void addFact(XBRLFactItem factItem);

	/** Removes the fact from its facts list. */
	void delFact(XBRLFact fact);
}

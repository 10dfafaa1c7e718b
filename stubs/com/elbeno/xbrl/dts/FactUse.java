/* Stand-in for the processing library's instance explorer: the key of a row of a view. */
package com.elbeno.xbrl.dts;

import com.elbeno.xbrl.om.taxonomy.XMLElementDefinition;

/** What a row of a view shows: a concept, and the dimensional part of the contexts of its facts. */
public interface FactUse {

	XMLElementDefinition getItem();

	/** The segment and scenario of the row, or null when the row has none yet. */
	RowKey getRowKey();
}

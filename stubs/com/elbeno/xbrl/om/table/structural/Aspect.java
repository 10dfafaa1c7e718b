/* Stand-in for the processing library's table linkbase part: an open aspect of a table (the aspect of an aspect node). */
package com.elbeno.xbrl.om.table.structural;

/**
 * An aspect left open by an aspect node; a cell or header carrying one has no fixed value for
 * it. The constants are the aspect bits used by the table part (getMissingAspects, getAspects,
 * FactsListClassifier).
 */
public interface Aspect {

	int CONCEPT = 1;
	int UNIT = 2;
	int ENTITY = 8;
	int PERIOD = 16;
	int DIMENSION = 32;
}

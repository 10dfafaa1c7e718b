/* Stand-in for the processing library's table linkbase part: the view that chooses values for the aspects a table leaves open. */
package com.elbeno.xbrl.om.table.layout;

import java.util.Set;

/** Gives the value chosen by the user for an aspect the table does not fix (the form view implements it). */
public interface OpenAspectValueResolver {

	/**
	 * The value chosen for an aspect: 1 concept (a QName), 8 entity (XBRLEntity), 16 period
	 * (XBRLPeriod; onSelect is the concept QName), 32 dimension (onSelect is the dimension QName).
	 */
	Object getSelectedAspectValue(int aspect, Object onSelect);

	/** Removes from the set the values the user removed from the table for the aspect. */
	void eliminateMarked(int aspect, Object onSelect, Set<?> set);
}

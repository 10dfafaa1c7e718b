/* Stand-in for the processing library's table linkbase part: the source of aspect values entered by the user (not yet in facts). */
package com.elbeno.xbrl.om.table.layout;

import java.util.Set;

import javax.xml.namespace.QName;

import com.elbeno.xbrl.om.DTSContainer;

/**
 * Aspect values the user can choose besides those of the facts (periods, entities and dimension
 * members entered in the editor). The layout adds them to the values of open aspects.
 */
public interface EditorSource {

	void setDTSContainer(DTSContainer dts);

	/**
	 * Adds the source's values of an aspect to a set.
	 *
	 * @param aspect 1 concept (QName), 8 entity (XBRLEntity), 16 period (XBRLPeriod), 32 dimension
	 * @param dimension the dimension for aspect 32 (its values: QName members of an explicit
	 *     dimension, PackStringAndFragment values of a typed one), else null
	 * @param values the set the values are added to
	 * @param filter restricts the values (unused: may be null)
	 */
	void processAspect(int aspect, QName dimension, Set<?> values, Object filter);
}

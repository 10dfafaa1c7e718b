/* Stand-in for the processing library's dimension model: a member value that stands for a concept. */
package com.elbeno.xbrl.dts;

import com.elbeno.xbrl.om.taxonomy.XMLElementDefinition;

/** A member value that stands for a concept of the taxonomy (a primary item or a domain member). */
public interface MemberInfo<T> {

	XMLElementDefinition getItem();
}

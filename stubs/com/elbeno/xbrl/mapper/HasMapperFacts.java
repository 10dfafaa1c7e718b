/* Stand-in for the processing library's mapper: what holds mapper facts (the template, a tuple fact). */
package com.elbeno.xbrl.mapper;

import java.util.Iterator;

import com.elbeno.xbrl.mapper.instance.MapperFact;

/** A holder of mapper facts, in order. */
public interface HasMapperFacts {

	/** Adds the fact at the end and makes this its parent. */
	void addFact(MapperFact fact);

	/** Removes the fact. */
	void delFact(MapperFact fact);

	Iterator<MapperFact> getChildrenFacts();

	int getChildrenFactsCount();
}

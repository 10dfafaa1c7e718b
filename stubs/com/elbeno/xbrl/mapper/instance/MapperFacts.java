/* Stand-in for the processing library's mapper: the top facts of a template. */
package com.elbeno.xbrl.mapper.instance;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.elbeno.xbrl.mapper.HasMapperFacts;

/** The list of the top facts of a mapper document, in order. */
public class MapperFacts implements HasMapperFacts {

	private final List<MapperFact> facts = new ArrayList<MapperFact>();

	@Override
	public void addFact(MapperFact fact) {
		facts.add(fact);
		if (fact.getMapperParent() == null)
			fact.setMapperParent(this);
	}

	@Override
	public void delFact(MapperFact fact) {
		facts.remove(fact);
	}

	@Override
	public Iterator<MapperFact> getChildrenFacts() {
		return new ArrayList<MapperFact>(facts).iterator();
	}

	@Override
	public int getChildrenFactsCount() {
		return facts.size();
	}
}

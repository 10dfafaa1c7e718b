/* Stand-in for the processing library's instance model: the fact list operations of an element whose child elements are facts. */
package com.elbeno.xbrl.om.instance;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import com.elbeno.xbrl.om.XMLFragment;
import com.elbeno.xbrl.om.taxonomy.XBRLItem;
import com.elbeno.xbrl.om.taxonomy.XBRLTuple;

/**
 * A list of facts kept as the child elements of an element: the instance root or a tuple. Only
 * an XMLFragment implements it.
 */
interface FactsListElement extends XBRLFactsList {

	private XMLFragment element() {
		return (XMLFragment) this;
	}

	private List<XBRLFact> facts() {
		return FactsListSupport.facts(element());
	}

	@Override
	default Iterator<XBRLFact> iterator() {
		return facts().iterator();
	}

	@Override
	default int size() {
		return facts().size();
	}

	@Override
	default boolean add(XBRLFact fact) {
		return FactsListSupport.add(element(), this, fact);
	}

	@Override
	default void add(int index, XBRLFact fact) {
		FactsListSupport.add(element(), this, index, fact);
	}

	@Override
	default boolean remove(XBRLFact fact) {
		return FactsListSupport.remove(element(), this, fact);
	}

	@Override
	default boolean remove(Collection<? extends XBRLFact> facts) {
		return FactsListSupport.remove(element(), this, facts);
	}

	@Override
	default Iterator<XBRLFactItem> getItems() {
		return FactsListSupport.items(facts(), null, false);
	}

	@Override
	default Iterator<XBRLFactItem> getItems(XBRLItem concept) {
		return FactsListSupport.items(facts(), concept, false);
	}

	@Override
	default Iterator<XBRLFactItem> getItemsSg(XBRLItem concept) {
		return FactsListSupport.items(facts(), concept, true);
	}

	@Override
	default Iterator<XBRLFactTuple> getTuples() {
		return FactsListSupport.tuples(facts(), null, false);
	}

	@Override
	default Iterator<XBRLFactTuple> getTuplesSg(XBRLTuple concept) {
		return FactsListSupport.tuples(facts(), concept, true);
	}
}

/* Stand-in for the processing library's instance model: a free list of facts (a selection). */
package com.elbeno.xbrl.om.instance;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.errors.XBRLInconsistentDTSException;
import com.elbeno.xbrl.om.taxonomy.XBRLItem;
import com.elbeno.xbrl.om.taxonomy.XBRLTuple;

/**
 * A list of facts that stay where they are (adding a fact here does not move it). Its contexts
 * and units are those of the instance when one is given, else those the facts use.
 */
public class XBRLFactsListImpl implements XBRLFactsList {

	private final DTSContainer container;
	private final XBRLInstance instance;
	private final List<XBRLFact> facts = new ArrayList<XBRLFact>();

	/** @param instance the instance the facts come from, or null */
	public XBRLFactsListImpl(DTSContainer container, XBRLInstance instance) {
		this.container = container;
		this.instance = instance;
	}

	@Override
	public DTSContainer getContainer() {
		return container;
	}

	@Override
	public XBRLInstance getInstance() {
		return instance;
	}

	@Override
	public Iterator<XBRLFact> iterator() {
		return new ArrayList<XBRLFact>(facts).iterator();
	}

	@Override
	public int size() {
		return facts.size();
	}

	@Override
	public boolean add(XBRLFact fact) {
		return facts.add(fact);
	}

	@Override
	public void add(int index, XBRLFact fact) {
		facts.add(index, fact);
	}

	@Override
	public boolean remove(XBRLFact fact) {
		return facts.remove(fact);
	}

	@Override
	public boolean remove(Collection<? extends XBRLFact> c) {
		return facts.removeAll(c);
	}

	@Override
	public Iterator<XBRLFactItem> getItems() {
		return FactsListSupport.items(facts, null, false);
	}

	@Override
	public Iterator<XBRLFactItem> getItems(XBRLItem concept) {
		return FactsListSupport.items(facts, concept, false);
	}

	@Override
	public Iterator<XBRLFactItem> getItemsSg(XBRLItem concept) {
		return FactsListSupport.items(facts, concept, true);
	}

	@Override
	public Iterator<XBRLFactTuple> getTuples() {
		return FactsListSupport.tuples(facts, null, false);
	}

	@Override
	public Iterator<XBRLFactTuple> getTuplesSg(XBRLTuple concept) {
		return FactsListSupport.tuples(facts, concept, true);
	}

	private Set<XBRLContext> usedContexts() {
		Set<XBRLContext> s = new LinkedHashSet<XBRLContext>();
		for (XBRLFact f : facts)
			if (f instanceof XBRLFactItem && ((XBRLFactItem) f).getContext() != null)
				s.add(((XBRLFactItem) f).getContext());
		return s;
	}

	private Set<XBRLUnit> usedUnits() {
		Set<XBRLUnit> s = new LinkedHashSet<XBRLUnit>();
		for (XBRLFact f : facts)
			if (f instanceof XBRLFactNumeric && ((XBRLFactNumeric) f).getUnit() != null)
				s.add(((XBRLFactNumeric) f).getUnit());
		return s;
	}

	@Override
	public Iterator<XBRLContext> getContexts() {
		return instance != null ? instance.getInstanceRootNode().getContexts() : usedContexts().iterator();
	}

	@Override
	public int getNumberOfContexts() {
		return instance != null ? instance.getInstanceRootNode().getNumberOfContexts() : usedContexts().size();
	}

	@Override
	public void addContext(XBRLContext context) throws XBRLInconsistentDTSException {
		if (instance == null)
			throw new XBRLInconsistentDTSException("The list of facts belongs to no instance");
		instance.getInstanceRootNode().addContext(context);
	}

	@Override
	public XBRLContext getContextCompatible(XBRLContext context) {
		if (instance != null)
			return instance.getInstanceRootNode().getContextCompatible(context);
		for (XBRLContext c : usedContexts())
			if (c == context || c.isSEqual(context))
				return c;
		return null;
	}

	@Override
	public Iterator<XBRLUnit> getUnits() {
		return instance != null ? instance.getInstanceRootNode().getUnits() : usedUnits().iterator();
	}

	@Override
	public void addUnit(XBRLUnit unit) throws XBRLInconsistentDTSException {
		if (instance == null)
			throw new XBRLInconsistentDTSException("The list of facts belongs to no instance");
		instance.getInstanceRootNode().addUnit(unit);
	}

	@Override
	public XBRLUnit getUnitCompatible(XBRLUnit unit) {
		if (instance != null)
			return instance.getInstanceRootNode().getUnitCompatible(unit);
		for (XBRLUnit u : usedUnits())
			if (u == unit || u.isUEqual(unit))
				return u;
		return null;
	}
}

/* Stand-in for the processing library's instance model: the list operations shared by the instance root and tuples. */
package com.elbeno.xbrl.om.instance;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import com.elbeno.xbrl.om.XMLFragment;
import com.elbeno.xbrl.om.errors.XBRLInconsistentDTSException;
import com.elbeno.xbrl.om.taxonomy.XMLElementDefinition;

/** Facts kept as the child elements of an element (the instance root or a tuple). */
final class FactsListSupport {

	private FactsListSupport() {
	}

	static List<XBRLFact> facts(XMLFragment owner) {
		List<XBRLFact> l = new ArrayList<XBRLFact>();
		for (XMLFragment c : owner.getChildren())
			if (c instanceof XBRLFact)
				l.add((XBRLFact) c);
		return l;
	}

	static boolean add(XMLFragment owner, XBRLFactsList list, XBRLFact fact) {
		detach(fact, list);
		owner.addChild(fact);
		fact.parentList = list;
		fact.inList = true;
		fact.removed = false;
		adopt(list, fact);
		changed(list);
		fire(list, "FactAdd", fact);
		return true;
	}

	static void add(XMLFragment owner, XBRLFactsList list, int index, XBRLFact fact) {
		detach(fact, list);
		owner.addChild(fact);
		List<XMLFragment> children = owner.getChildren();
		children.remove(fact);
		// index counts facts only
		int pos = children.size();
		int n = 0;
		for (int i = 0; i < children.size(); i++) {
			if (children.get(i) instanceof XBRLFact) {
				if (n == index) {
					pos = i;
					break;
				}
				n++;
			}
		}
		children.add(pos, fact);
		fact.parentList = list;
		fact.inList = true;
		fact.removed = false;
		adopt(list, fact);
		changed(list);
		fire(list, "FactAdd", fact);
	}

	/**
	 * Puts the context and unit of an item added to an instance (and those of the items of an
	 * added tuple) into the instance: an equal one already there is used, else it is added.
	 */
	static void adopt(XBRLFactsList list, XBRLFact fact) {
		XBRLInstance i = list.getInstance();
		if (i == null)
			return;
		XBRLInstanceRootNode root = i.getInstanceRootNode();
		if (fact instanceof XBRLFactTuple) {
			for (XBRLFact f : facts((XBRLFactTuple) fact))
				adopt(list, f);
			return;
		}
		if (!(fact instanceof XBRLFactItem))
			return;
		XBRLFactItem item = (XBRLFactItem) fact;
		try {
			XBRLContext c = item.getContext();
			XBRLContext have = root.getContextCompatible(c);
			if (c != null && have == null)
				root.addContext(c);
			else if (have != c)
				item.setContext(have);
			if (fact instanceof XBRLFactNumeric) {
				XBRLFactNumeric n = (XBRLFactNumeric) fact;
				XBRLUnit u = n.getUnit();
				XBRLUnit haveUnit = root.getUnitCompatible(u);
				if (u != null && haveUnit == null)
					root.addUnit(u);
				else if (haveUnit != u)
					n.setUnit(haveUnit);
			}
		} catch (XBRLInconsistentDTSException e) {
			// the fact keeps a context or unit whose id another one has
		}
	}

	private static void detach(XBRLFact fact, XBRLFactsList list) {
		if (fact.inList && fact.parentList != null && fact.parentList != list)
			fact.parentList.remove(fact);
	}

	static boolean remove(XMLFragment owner, XBRLFactsList list, XBRLFact fact) {
		if (fact == null || !owner.getChildren().contains(fact))
			return false;
		owner.removeChild(fact);
		fact.inList = false;
		fact.removed = true;
		changed(list);
		fire(list, "FactDel", fact);
		return true;
	}

	static boolean remove(XMLFragment owner, XBRLFactsList list, Collection<? extends XBRLFact> facts) {
		boolean any = false;
		for (XBRLFact f : new ArrayList<XBRLFact>(facts))
			any |= remove(owner, list, f);
		return any;
	}

	static Iterator<XBRLFactItem> items(List<XBRLFact> facts, XMLElementDefinition concept, boolean substitutionGroup) {
		List<XBRLFactItem> l = new ArrayList<XBRLFactItem>();
		List<XMLElementDefinition> accepted = concept == null ? null
				: substitutionGroup ? concept.getInSubstitutionGroup() : Collections.singletonList(concept);
		for (XBRLFact f : facts)
			if (f instanceof XBRLFactItem && (accepted == null || matches(f, accepted)))
				l.add((XBRLFactItem) f);
		return l.iterator();
	}

	static Iterator<XBRLFactTuple> tuples(List<XBRLFact> facts, XMLElementDefinition concept, boolean substitutionGroup) {
		List<XBRLFactTuple> l = new ArrayList<XBRLFactTuple>();
		List<XMLElementDefinition> accepted = concept == null ? null
				: substitutionGroup ? concept.getInSubstitutionGroup() : Collections.singletonList(concept);
		for (XBRLFact f : facts)
			if (f instanceof XBRLFactTuple && (accepted == null || matches(f, accepted)))
				l.add((XBRLFactTuple) f);
		return l.iterator();
	}

	private static boolean matches(XBRLFact f, List<XMLElementDefinition> accepted) {
		for (XMLElementDefinition d : accepted)
			if (d == f.getElementDefinition() || d.getQName().equals(f.getNodeName()))
				return true;
		return false;
	}

	/** Tells the container's listeners (the new value is the fact). */
	private static void fire(XBRLFactsList list, String event, XBRLFact fact) {
		if (list.getInstance() != null && list.getContainer() != null)
			list.getContainer().firePropertyChange(event, null, fact);
	}

	private static void changed(XBRLFactsList list) {
		XBRLInstance i = list.getInstance();
		if (i != null)
			i.setModified(true);
	}
}

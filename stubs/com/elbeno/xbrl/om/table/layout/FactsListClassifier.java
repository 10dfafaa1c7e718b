/* Stand-in for the processing library's table linkbase part: classifies facts by the aspects a table leaves open. */
package com.elbeno.xbrl.om.table.layout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.xml.namespace.QName;

import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.XMLFragment;
import com.elbeno.xbrl.om.instance.XBRLEntity;
import com.elbeno.xbrl.om.instance.XBRLFact;
import com.elbeno.xbrl.om.instance.XBRLFactsList;
import com.elbeno.xbrl.om.table.PackStringAndFragment;
import com.elbeno.xbrl.om.table.structural.Aspect;

/**
 * The fact items of a list (and of its tuples) classified by aspects: the distinct values of an
 * aspect, and the facts with given values of the classifier's aspects (concept 1, period 16,
 * entity 8).
 */
public class FactsListClassifier {

	private final int aspects;
	private List<FactAspects> facts;
	private OpenAspectValueResolver resolver;

	/**
	 * @param aspects the aspects {@link #search} matches (bits 1, 16, 8)
	 */
	public FactsListClassifier(XBRLFactsList facts, int aspects, DTSContainer dts) {
		this.aspects = aspects;
		this.facts = FactAspects.of(facts);
	}

	void setFacts(List<FactAspects> facts) {
		this.facts = facts;
	}

	List<FactAspects> getFacts() {
		return facts;
	}

	/** Forgets the facts. */
	public void clear() {
		facts = new ArrayList<FactAspects>();
	}

	public void setOpenAspectValueResolver(OpenAspectValueResolver resolver) {
		this.resolver = resolver;
	}

	public OpenAspectValueResolver getOpenAspectValueResolver() {
		return resolver;
	}

	/**
	 * The distinct values of an aspect in the facts, in document order: concept QNames (1),
	 * XBRLEntity identifiers (8), XBRLPeriods (16), or for a dimension (32, filter = the
	 * dimension QName) its QName members or PackStringAndFragment typed values.
	 */
	public Collection<Object> getAspectDistinctValues(int aspect, Object filter) {
		Set<Object> s = new LinkedHashSet<Object>();
		for (FactAspects f : facts) {
			if (aspect == Aspect.DIMENSION) {
				Object v = f.dimensions.get(filter);
				if (v instanceof QName)
					s.add(v);
				else if (v != null)
					s.add(new PackStringAndFragment((XMLFragment) v));
			} else if (aspect == Aspect.ENTITY) {
				boolean known = false;
				for (Object e : s)
					known |= FactAspects.sameEntity((XBRLEntity) e, f.entity);
				if (!known)
					s.add(f.entity);
			} else {
				Object v = f.get(aspect);
				if (v != null)
					s.add(v);
			}
		}
		return new ArrayList<Object>(s);
	}

	/**
	 * The facts whose values of the classifier's aspects are the given ones; the values come in the
	 * order concept, period, entity (one for each aspect of the classifier).
	 */
	public Collection<XBRLFact> search(List<Object> values) {
		int[] order = { Aspect.CONCEPT, Aspect.PERIOD, Aspect.ENTITY };
		List<XBRLFact> l = new ArrayList<XBRLFact>();
		for (FactAspects f : facts) {
			boolean ok = true;
			Iterator<Object> v = values.iterator();
			for (int a : order) {
				if ((aspects & a) != a)
					continue;
				Object value = v.hasNext() ? v.next() : null;
				if (a == Aspect.ENTITY)
					ok &= FactAspects.sameEntity((XBRLEntity) value, f.entity);
				else
					ok &= value != null && value.equals(f.get(a));
			}
			if (ok)
				l.add(f.item);
		}
		return l;
	}
}

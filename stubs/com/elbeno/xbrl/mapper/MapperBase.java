/* Stand-in for the processing library's mapper: the template content shared by the mapper and the collectors that build templates. */
package com.elbeno.xbrl.mapper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import com.elbeno.xbrl.mapper.instance.MapperContext;
import com.elbeno.xbrl.mapper.instance.MapperDoc;
import com.elbeno.xbrl.mapper.instance.MapperFact;
import com.elbeno.xbrl.mapper.instance.MapperFacts;
import com.elbeno.xbrl.mapper.instance.MapperKey;
import com.elbeno.xbrl.mapper.instance.MapperSection;
import com.elbeno.xbrl.mapper.source.XBRLDataSource;
import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.instance.XBRLUnit;
import com.elbeno.xbrl.om.taxonomy.XMLElementDefinition;
import com.elbeno.xbrl.util.EmptyIterator;

/**
 * A template being built or read: its {@link MapperDoc} (sources, contexts, units, facts) and the
 * map identifiers in use.
 */
public abstract class MapperBase {

	private MapperDoc doc;
	private final Set<String> usedIdentifiers = new HashSet<String>();

	/** The DTS of the template. */
	public abstract DTSContainer getContainer();

	/** Starts an empty document whose "_" entities stand for the scheme and identifier. */
	protected void createEmptyMapperDoc(String scheme, String identifier) {
		doc = new MapperDoc(scheme, identifier);
		usedIdentifiers.clear();
	}

	public MapperDoc getMapperDoc() {
		return doc;
	}

	public String getScheme() {
		return doc.getScheme();
	}

	public String getCompany() {
		return doc.getCompany();
	}

	/** Adds a data source (once) and returns its key. */
	public String addSource(XBRLDataSource source) {
		return doc.addSource(source);
	}

	public Set<String> getSourceKeys() {
		return doc.getSources().keySet();
	}

	/** The source of the key, or null. */
	public XBRLDataSource getSourceForKey(String key) {
		return doc.getSources().get(key);
	}

	/** The key of a source of the template, or null. */
	public String getKeyForSource(XBRLDataSource source) {
		for (Map.Entry<String, XBRLDataSource> e : doc.getSources().entrySet())
			if (e.getValue() == source)
				return e.getKey();
		return null;
	}

	/**
	 * Adds a context unless an equal one is there (in the document, or in the map of contexts
	 * already unified) and returns the id of the context kept.
	 * @param unified equal contexts met so far (to the one kept), or null
	 */
	public String addContext(MapperContext context, Map<MapperContext, MapperContext> unified) {
		MapperContext kept = unified == null ? null : unified.get(context);
		if (kept == null) {
			for (MapperContext c : doc.getContexts().values())
				if (c.equals(context)) {
					kept = c;
					break;
				}
		}
		if (kept == null) {
			doc.addContext(context);
			kept = context;
		}
		if (unified != null)
			unified.put(context, kept);
		return kept.getId();
	}

	/** The context of the id, or null. */
	public MapperContext getContextById(String id) {
		return id == null ? null : doc.getContexts().get(id);
	}

	public Iterator<String> getContextsKeys() {
		return new ArrayList<String>(doc.getContexts().keySet()).iterator();
	}

	public Collection<MapperContext> getContexts() {
		return doc.getContexts().values();
	}

	/**
	 * Adds a unit unless a u-equal one is there and returns the key of the unit kept.
	 * @param unified equal units met so far (to the one kept), or null
	 */
	public String addUnit(XBRLUnit unit, Map<XBRLUnit, XBRLUnit> unified) {
		XBRLUnit kept = unified == null ? null : unified.get(unit);
		if (kept == null) {
			for (XBRLUnit u : doc.getUnits().values())
				if (u.isUEqual(unit)) {
					kept = u;
					break;
				}
		}
		if (kept == null) {
			doc.addUnit(unit);
			kept = unit;
		}
		if (unified != null)
			unified.put(unit, kept);
		return kept.getId();
	}

	public Set<String> getUnitKeys() {
		return doc.getUnits().keySet();
	}

	/** The unit of the key, or null. */
	public XBRLUnit getUnitForKey(String key) {
		return key == null ? null : doc.getUnits().get(key);
	}

	public Set<String> getKeysKeys() {
		return doc.getKeys().keySet();
	}

	public MapperKey getKeyForKey(String key) {
		return doc.getKeys().get(key);
	}

	public Collection<MapperSection> getSections() {
		return doc.getSections();
	}

	/**
	 * Adds a fact to its parent (the document's facts when it has none), first replacing its
	 * context by the one kept for it in the map of unified contexts.
	 */
	public void addFact(MapperFact fact, Map<MapperContext, MapperContext> unified) {
		if (unified != null && fact.getContext() != null && unified.get(fact.getContext()) != null)
			fact.setContext(unified.get(fact.getContext()));
		HasMapperFacts parent = fact.getMapperParent();
		if (parent == null || parent == this)
			parent = doc.getOrCreateMapperFacts();
		parent.addFact(fact);
		useIdentifiers(fact);
	}

	private void useIdentifiers(MapperFact fact) {
		if (fact.getMapIdentifier() != null)
			usedIdentifiers.add(fact.getMapIdentifier());
		for (Iterator<MapperFact> it = fact.getChildrenFacts(); it.hasNext();)
			useIdentifiers(it.next());
	}

	/** A map identifier no fact uses: the concept's prefix and name and a number ("t_Revenue_1"). */
	public String getNewMapIdentifier(XMLElementDefinition concept) {
		String stem = concept == null || concept.getQName() == null ? "fact"
				: (concept.getQName().getPrefix().isEmpty() ? "" : concept.getQName().getPrefix() + "_") + concept.getQName().getLocalPart();
		int i = 1;
		while (usedIdentifiers.contains(stem + "_" + i))
			i++;
		String id = stem + "_" + i;
		usedIdentifiers.add(id);
		return id;
	}

	public Iterator<MapperFact> getChildrenFacts() {
		MapperFacts f = doc == null ? null : doc.getFacts();
		return f == null ? EmptyIterator.<MapperFact>newInstance() : f.getChildrenFacts();
	}

	public int getChildrenFactsCount() {
		MapperFacts f = doc == null ? null : doc.getFacts();
		return f == null ? 0 : f.getChildrenFactsCount();
	}

	/** Drops the document. */
	public void clear() {
		doc = null;
		usedIdentifiers.clear();
	}
}

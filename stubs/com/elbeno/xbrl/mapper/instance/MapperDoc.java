/* Stand-in for the processing library's mapper: the content of a template (entity, DTS, sources, contexts, units, sections, facts). */
package com.elbeno.xbrl.mapper.instance;

import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.elbeno.xbrl.mapper.source.XBRLDataSource;
import com.elbeno.xbrl.om.instance.XBRLUnit;

/**
 * What a mapper template holds: the default scheme and company of its contexts, the URIs of its
 * DTS, its data sources, contexts and units (by key), keys, sections and facts.
 */
public class MapperDoc {

	private String scheme;
	private String company;
	private URI uriOfConfigFile;
	private String[] dtsURLs = new String[0];
	private final Map<String, XBRLDataSource> sources = new LinkedHashMap<String, XBRLDataSource>();
	private final Map<String, MapperContext> contexts = new LinkedHashMap<String, MapperContext>();
	private final Map<String, XBRLUnit> units = new LinkedHashMap<String, XBRLUnit>();
	private final Map<String, MapperKey> keys = new LinkedHashMap<String, MapperKey>();
	private final List<MapperSection> sections = new ArrayList<MapperSection>();
	private MapperFacts facts;

	public MapperDoc(String scheme, String company) {
		this.scheme = scheme;
		this.company = company;
	}

	public String getScheme() {
		return scheme;
	}

	public void setScheme(String scheme) {
		this.scheme = scheme;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public URI getUriOfConfigFile() {
		return uriOfConfigFile;
	}

	public void setUriOfConfigFile(URI uri) {
		this.uriOfConfigFile = uri;
	}

	/** The DTS entry points, as written in the template (relative to it when possible). */
	public String[] getDtsURLs() {
		return dtsURLs.clone();
	}

	public void setDtsURLs(String[] urls) {
		this.dtsURLs = urls == null ? new String[0] : urls.clone();
	}

	/** The facts, or null when none were added yet. */
	public MapperFacts getFacts() {
		return facts;
	}

	public MapperFacts getOrCreateMapperFacts() {
		if (facts == null)
			facts = new MapperFacts();
		return facts;
	}

	public Map<String, XBRLDataSource> getSources() {
		return sources;
	}

	public Map<String, MapperContext> getContexts() {
		return contexts;
	}

	public Map<String, XBRLUnit> getUnits() {
		return units;
	}

	public Map<String, MapperKey> getKeys() {
		return keys;
	}

	public List<MapperSection> getSections() {
		return sections;
	}

	/** Adds the source (once) and returns its key. */
	public String addSource(XBRLDataSource source) {
		for (Map.Entry<String, XBRLDataSource> e : sources.entrySet())
			if (e.getValue() == source)
				return e.getKey();
		String key = freeKey(sources, "source", null);
		sources.put(key, source);
		return key;
	}

	/** Adds the context under its id (a new id when it has none or the id is taken) and returns the id. */
	public String addContext(MapperContext context) {
		for (Map.Entry<String, MapperContext> e : contexts.entrySet())
			if (e.getValue() == context)
				return e.getKey();
		String id = freeKey(contexts, "c", context.getId());
		context.setAttribute(MapperContext.ID, id);
		contexts.put(id, context);
		return id;
	}

	/** Adds the unit under its id (a new id when it has none or the id is taken) and returns the id. */
	public String addUnit(XBRLUnit unit) {
		for (Map.Entry<String, XBRLUnit> e : units.entrySet())
			if (e.getValue() == unit)
				return e.getKey();
		String id = freeKey(units, "u", unit.getId());
		unit.setAttribute(XBRLUnit.ID, id);
		units.put(id, unit);
		return id;
	}

	private static String freeKey(Map<String, ?> map, String stem, String wanted) {
		if (wanted != null && !wanted.isEmpty() && !map.containsKey(wanted))
			return wanted;
		int i = map.size() + 1;
		while (map.containsKey(stem + i))
			i++;
		return stem + i;
	}

	/** Registers the contexts, units and sources the facts use but the document does not hold yet. */
	public void commit() {
		if (facts != null)
			commit(facts.getChildrenFacts());
	}

	private void commit(Iterator<MapperFact> it) {
		while (it.hasNext()) {
			MapperFact f = it.next();
			if (f.getContext() != null && !contexts.containsValue(f.getContext()))
				addContext(f.getContext());
			if (f.getUnit() != null && !units.containsValue(f.getUnit()))
				addUnit(f.getUnit());
			if (f.getSource() != null)
				addSource(f.getSource());
			commit(f.getChildrenFacts());
		}
	}
}

/* Stand-in for the processing library's data loader: the events and drivers of one DTS of a loader engine. */
package com.elbeno.xbrl.dataloader;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.elbeno.xbrl.mapper.filters.XBRLFacetFilter;
import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.instance.XBRLFact;
import com.elbeno.xbrl.om.instance.XBRLInstance;

/**
 * The loader of a DTS: its drivers (by key) and its events (by key), each event a filter of facts,
 * the driver its facts go to and an optional target there.
 */
public class Loader {

	private final LoaderEngine engine;
	private final DTSContainer container;
	private final Map<String, XBRLLoaderInterface> drivers = new LinkedHashMap<String, XBRLLoaderInterface>();
	private final Map<String, XBRLFacetFilter> events = new LinkedHashMap<String, XBRLFacetFilter>();
	private final Map<String, String> eventDrivers = new LinkedHashMap<String, String>();
	private final Map<String, String> targets = new LinkedHashMap<String, String>();

	Loader(LoaderEngine engine, DTSContainer container) {
		this.engine = engine;
		this.container = container;
	}

	public DTSContainer getContainer() {
		return container;
	}

	public Set<String> getDriverKeys() {
		return drivers.keySet();
	}

	/** The driver of the key, or null. */
	public XBRLLoaderInterface getDriverForKey(String key) {
		return drivers.get(key);
	}

	/** Sets (or replaces) the driver of a key. */
	public void setDriverForKey(String key, XBRLLoaderInterface driver) {
		drivers.put(key, driver);
	}

	public Set<String> getEventKeys() {
		return events.keySet();
	}

	/**
	 * The filter of an event.
	 * @throws LoaderException the loader has no event of that key
	 */
	public XBRLFacetFilter getEventForKey(String key) throws LoaderException {
		XBRLFacetFilter f = events.get(key);
		if (f == null)
			throw new LoaderException("The loader has no event " + key);
		return f;
	}

	/** The driver key of the event holding the filter (that one, or else an equal one), or null. */
	public String getDriverKeyForFilter(XBRLFacetFilter filter) {
		for (Map.Entry<String, XBRLFacetFilter> e : events.entrySet())
			if (e.getValue() == filter)
				return eventDrivers.get(e.getKey());
		for (Map.Entry<String, XBRLFacetFilter> e : events.entrySet())
			if (e.getValue().equals(filter))
				return eventDrivers.get(e.getKey());
		return null;
	}

	/** Adds an event (or replaces the filter and driver of the event of that key; its target stays). */
	public void addFilter(XBRLFacetFilter filter, String key, String driverKey) {
		events.put(key, filter);
		eventDrivers.put(key, driverKey);
	}

	/** Removes an event. */
	public void removeFilter(String key) {
		events.remove(key);
		eventDrivers.remove(key);
		targets.remove(key);
	}

	/** Where the facts of an event go in its driver (a cell such as "Sheet1!B2"), or null. */
	public String getTargetForKey(String key) {
		return targets.get(key);
	}

	public void setTargetForKey(String key, String target) {
		if (target == null)
			targets.remove(key);
		else
			targets.put(key, target);
	}

	/**
	 * Gives each driver the facts of its events: every fact of the instance (tuple content
	 * included) that passes the event's filter, in document order.
	 * @return the outputs of the drivers, in the order of their keys
	 */
	public Object[] load(XBRLInstance instance, LoaderContext context) throws LoaderException {
		if (instance == null)
			throw new LoaderException("No instance to load");
		context.setInstance(instance);
		List<XBRLFact> all = new ArrayList<XBRLFact>();
		for (XBRLFact f : instance.getInstanceRootNode().getAllFacts())
			if (!f.isBlank())
				all.add(f);
		for (XBRLLoaderInterface d : drivers.values())
			d.start(context);
		for (Map.Entry<String, XBRLFacetFilter> e : events.entrySet()) {
			XBRLLoaderInterface d = drivers.get(eventDrivers.get(e.getKey()));
			if (d == null)
				throw new LoaderException("The event " + e.getKey() + " names the driver " + eventDrivers.get(e.getKey()) + ", which the loader does not have");
			List<XBRLFact> facts = new ArrayList<XBRLFact>();
			for (XBRLFact f : all)
				if (e.getValue().accept(f))
					facts.add(f);
			d.load(e.getKey(), targets.get(e.getKey()), facts, context);
		}
		Object[] out = new Object[drivers.size()];
		int i = 0;
		for (XBRLLoaderInterface d : drivers.values())
			out[i++] = d.finish(context);
		return out;
	}

	/** Writes the configuration file of the engine the loader belongs to (with every DTS). */
	public void writeConfigFile(DTSContainer dts) throws LoaderConfigurationFileException {
		engine.writeConfigFile();
	}

	XBRLFacetFilter getFilterForEvent(String key) {
		return events.get(key);
	}

	String getDriverKeyForEvent(String key) {
		return eventDrivers.get(key);
	}
}

/*
 * Stands in for a loader's drivers during a test run. Instead of writing anything, it records a
 * copy of the facts each event selected and hands the whole map back from finish. start must come
 * first in each run, because it replaces the map with an empty one.
 */
package com.rs.xbrl.mapper.gui;

import com.elbeno.xbrl.dataloader.LoaderContext;
import com.elbeno.xbrl.dataloader.XBRLLoaderInterface;
import com.elbeno.xbrl.om.instance.XBRLFact;

import java.net.URI;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The driver the Mapper Editor puts in place of a loader's drivers to test the loader: it writes
 * nothing, it keeps the facts each event selected. Its output is a map from the event (its key,
 * and the target when it has one) to those facts, which the instance viewer shows.
 */
public class MapperEditorLoaderDriver implements XBRLLoaderInterface {

	private URI configFile;
	private Map<String, List<XBRLFact>> output = new LinkedHashMap<String, List<XBRLFact>>();

	@Override
	public URI getConfigFile() {
		return configFile;
	}

	@Override
	public void setConfigFile(URI configFile) {
		this.configFile = configFile;
	}

	@Override
	public void start(LoaderContext context) {
		output = new LinkedHashMap<String, List<XBRLFact>>();
	}

	@Override
	public void load(String eventKey, String target, List<XBRLFact> facts, LoaderContext context) {
		// The key is "eventKey -> target", or the bare eventKey when there is no target. A later
		// event with the same key replaces the earlier facts but keeps the key's original
		// position.
		output.put(target == null ? eventKey : eventKey + " -> " + target, new ArrayList<XBRLFact>(facts));
	}

	/** The facts of each event of the run. */
	@Override
	public Object finish(LoaderContext context) {
		return output;
	}
}

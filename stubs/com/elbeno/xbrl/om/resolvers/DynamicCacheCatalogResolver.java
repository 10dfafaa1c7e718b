/* Stand-in for the processing library's cache of resolved document locations. */
package com.elbeno.xbrl.om.resolvers;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

/** Remembers where documents were found; reset forgets it. */
public class DynamicCacheCatalogResolver {

	private static final Map<URI, URI> CACHE = new HashMap<URI, URI>();

	private DynamicCacheCatalogResolver() {
	}

	public static synchronized void put(URI official, URI local) {
		CACHE.put(official, local);
	}

	public static synchronized URI get(URI official) {
		return CACHE.get(official);
	}

	public static synchronized void reset() {
		CACHE.clear();
	}
}

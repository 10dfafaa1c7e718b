/*
 * Stand-in for the processing library's remote catalog resolver (only the members this code calls).
 */
package com.elbeno.xbrl.om.resolvers;

import java.net.URI;

public class RSRemoteCatalogResolver {

	/** One taxonomy package of the remote catalog. */
	public static class StaticCatalogEntry {
		private final String id;
		private final String name;
		private final URI remoteZipFile;
		private final URI uriStart;
		private final String version;
		private final String date;
		private final String caseSensitivity;
		private final String group;
		private final String format;
		private final boolean hidden;
		private final boolean obsolete;
		private final boolean deprecated;

		public StaticCatalogEntry(String id, String name, URI remoteZipFile, URI uriStart, String version, String date,
				String caseSensitivity, String group, String format, String hidden, String obsolete, String deprecated) {
			this.id = id;
			this.name = name;
			this.remoteZipFile = remoteZipFile;
			this.uriStart = uriStart;
			this.version = version;
			this.date = date;
			this.caseSensitivity = caseSensitivity;
			this.group = group;
			this.format = format;
			this.hidden = Boolean.parseBoolean(hidden);
			this.obsolete = Boolean.parseBoolean(obsolete);
			this.deprecated = Boolean.parseBoolean(deprecated);
		}

		public String getName() {
			return name;
		}
	}
}

/* Stand-in for the processing library's mapper: a named value of a template read from a source. */
package com.elbeno.xbrl.mapper.instance;

/** A key of a template: a name whose value is read from a source at a map identifier. */
public class MapperKey {

	private final String name;
	private final String sourceKey;
	private final String mapIdentifier;

	public MapperKey(String name, String sourceKey, String mapIdentifier) {
		this.name = name;
		this.sourceKey = sourceKey;
		this.mapIdentifier = mapIdentifier;
	}

	public String getName() {
		return name;
	}

	public String getSourceKey() {
		return sourceKey;
	}

	public String getMapIdentifier() {
		return mapIdentifier;
	}
}

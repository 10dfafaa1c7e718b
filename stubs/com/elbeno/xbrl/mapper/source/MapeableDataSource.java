/* Stand-in for the processing library's mapper: a data source whose map identifiers point at places of its input. */
package com.elbeno.xbrl.mapper.source;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * A data source with maps: each map identifier points at a place of the input (a cell such as
 * "Sheet1!B2") and has properties: "mult" (the value is multiplied by it), "zeroValue"
 * ("passZeroValue": an empty place gives 0; "blankCell": it gives no fact), "exactMode" and
 * "exactModeValue" (DECIMALS or PRECISION and its value), "method" ("cellContent").
 */
public abstract class MapeableDataSource extends XBRLDataSource {

	private final Map<String, String> points = new LinkedHashMap<String, String>();
	private final Map<String, Properties> properties = new LinkedHashMap<String, Properties>();

	/** Maps the identifier to a place; a map already there for the identifier is replaced. */
	public void addMap(String mapIdentifier, String point, Properties props) {
		points.put(mapIdentifier, point);
		properties.put(mapIdentifier, props == null ? new Properties() : props);
	}

	public void removeMap(String mapIdentifier) {
		points.remove(mapIdentifier);
		properties.remove(mapIdentifier);
	}

	/** The place of an identifier, or null. */
	public String getPoint(String mapIdentifier) {
		return points.get(mapIdentifier);
	}

	/** The properties of an identifier's map, or null when it is not mapped. */
	public Properties getMapProperties(String mapIdentifier) {
		return properties.get(mapIdentifier);
	}

	/** The mapped identifiers, in the order they were added. */
	public Set<String> getMapIdentifiers() {
		return points.keySet();
	}

	/** The maps: identifier to place, in order. */
	public Map<String, String> getMap() {
		return points;
	}

	@Override
	public boolean isConfigfileRequired() {
		return true;
	}

	@Override
	public boolean isInputFileRequired() {
		return true;
	}
}

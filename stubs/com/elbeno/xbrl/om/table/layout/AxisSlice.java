/* Stand-in for the processing library's table linkbase part: a slice of an axis (the aspect values of one z level, or a selection). */
package com.elbeno.xbrl.om.table.layout;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Aspect values keyed by aspect (the aspect bit 1, 8, 16 or a dimension QName; callers also
 * key by their own dimension objects), with a label. An open slice is the z position that adds
 * values to an aspect node.
 */
public class AxisSlice {

	private final String label;
	private final boolean open;
	private final Map<Object, Object> values = new LinkedHashMap<Object, Object>();

	public AxisSlice(String label, boolean open) {
		this.label = label;
		this.open = open;
	}

	public String getLabel() {
		return label;
	}

	public boolean isOpen() {
		return open;
	}

	public void put(Object key, Object value) {
		values.put(key, value);
	}

	public Object get(Object key) {
		return values.get(key);
	}

	public Set<Map.Entry<Object, Object>> entrySet() {
		return values.entrySet();
	}

	@Override
	public String toString() {
		return label;
	}
}

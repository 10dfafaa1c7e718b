/*
 * Stand-in for the processing library's properties helper.
 */
package com.elbeno.xbrl.util;

import java.util.Map;
import java.util.Properties;

public class PropertyTools {

	private PropertyTools() {
	}

	/**
	 * A copy holding only the entries whose key and value are both strings, so that it can be
	 * stored (application properties may also hold objects such as an Authenticator).
	 */
	public static Properties stringProperties(Properties properties) {
		Properties ret = new Properties();
		for (Map.Entry<Object, Object> e : properties.entrySet()) {
			if (e.getKey() instanceof String && e.getValue() instanceof String) {
				ret.put(e.getKey(), e.getValue());
			}
		}
		return ret;
	}
}

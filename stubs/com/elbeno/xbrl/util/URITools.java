/*
 * Stand-in for the processing library's URI helpers (only the members this code calls).
 */
package com.elbeno.xbrl.util;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class URITools {

	private URITools() {
	}

	/** Percent-encodes text for a URI component, spaces as %20 (as mailto: needs). */
	public static String encodeUri(String text) {
		return URLEncoder.encode(text, StandardCharsets.UTF_8).replace("+", "%20");
	}
}

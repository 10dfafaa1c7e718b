/*
 * Stand-in for the processing library's OEM branding switches. Branding comes from an OEM licence,
 * which can't be had here (the licence stand-in refuses), so only the plain product is known.
 */
package com.elbeno.xbrl.util;

public class OEM {

	private OEM() {
	}

	/** Resource name of the OEM logo with the given extension (".svg" or ".png"). */
	public static String getOEMLogoURL(String extension) {
		return "OEMLogo" + extension;
	}
}

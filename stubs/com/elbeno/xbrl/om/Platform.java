/*
 * Stand-in for the processing library's platform facts: the operating system and the licence
 * verifier, which here always refuses (see com.rs.lic.LicenseVerifier).
 */
package com.elbeno.xbrl.om;

import com.rs.lic.LicenseVerificationException;
import com.rs.lic.LicenseVerifier;

public class Platform {

	public static final boolean MAC_OS = System.getProperty("os.name", "").toLowerCase().startsWith("mac");

	private static final LicenseVerifier VERIFIER = new LicenseVerifier();

	private Platform() {
	}

	public static LicenseVerifier getVerifier() throws LicenseVerificationException {
		return VERIFIER;
	}
}

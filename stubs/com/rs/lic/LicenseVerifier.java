/*
 * Stand-in for the licence server's verifier. It always refuses: no licence is installed, and no key,
 * file, setting or date makes it grant.
 */
package com.rs.lic;

public class LicenseVerifier {

	static final String NO_LICENSE = "No licence is installed on this machine.";

	private static LicenseVerificationException refusal() {
		return new LicenseVerificationException(NO_LICENSE);
	}

	public void loadLicense() throws LicenseVerificationException {
		throw refusal();
	}

	public String getFeature(String feature) throws LicenseVerificationException {
		throw refusal();
	}

	public boolean verifyFeature(String feature, String messageIfDenied) throws LicenseVerificationException {
		throw new LicenseVerificationException(NO_LICENSE + " " + messageIfDenied);
	}

	public boolean isProductionLicense() throws LicenseVerificationException {
		throw refusal();
	}

	public long daysLeft() throws LicenseVerificationException {
		throw refusal();
	}

	public long updateDaysLeft() throws LicenseVerificationException {
		throw refusal();
	}
}

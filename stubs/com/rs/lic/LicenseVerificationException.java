/*
 * Stand-in for the licence module, which is not part of this code base: no licence can be installed
 * here, so every check refuses with this exception.
 */
package com.rs.lic;

public class LicenseVerificationException extends Exception {

	private static final long serialVersionUID = 1L;

	public LicenseVerificationException(String message) {
		super(message);
	}
}

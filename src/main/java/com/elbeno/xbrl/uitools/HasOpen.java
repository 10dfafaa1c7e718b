package com.elbeno.xbrl.uitools;

import java.net.URI;

/**
 * Interface, um auf den eigentlichen Lade-Mechanismus zu verweisen
 */
public interface HasOpen {

	/**
	 * Oeffnen von URIs im Host-System
	 * @param uri Liste der URIs
	 */
	public void openURIs(URI[] uri);
}

/* Stand-in for the processing library's discovery error: a document of the DTS could not be read or parsed. */
package com.elbeno.xbrl.om.errors;

import java.net.URI;

/** A document of the DTS that is missing or malformed; carries its URI and the parser's message. */
public class DTSDiscoveryException extends Exception {

	private static final long serialVersionUID = 1L;

	private final URI uri;

	public DTSDiscoveryException(URI uri, String message) {
		this(uri, message, null);
	}

	public DTSDiscoveryException(URI uri, String message, Throwable cause) {
		super(uri == null ? message : uri + ": " + message, cause);
		this.uri = uri;
	}

	/** The document that could not be discovered. */
	public URI getURI() {
		return uri;
	}
}

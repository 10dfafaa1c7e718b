package com.elbeno.xbrl.gui.interfaces;

import java.net.URI;

/**
 * Asks the user where to find a document that could not be read.
 */
public interface URIResolverGUI {

	/** The user's answer. */
	public enum ResultValues {
		/** Use the given location and remember it. */
		OK_STORE,
		/** Use the given location this time only. */
		OK_DO_NOT_STORE,
		/** Try the original location again. */
		RETRY,
		/** Give up. */
		CANCEL
	}

	/** The location to use instead of the given one, or null when the user cancelled. */
	public URI resolve(URI uri);

	/** The answer to the last question. */
	public ResultValues getStatus();
}

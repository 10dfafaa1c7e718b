/* Stand-in for the processing library's data loader: an error while loading an instance into the drivers. */
package com.elbeno.xbrl.dataloader;

/** The loader cannot run: an unknown DTS, a driver that fails. */
public class LoaderException extends Exception {

	private static final long serialVersionUID = 1L;

	public LoaderException(String message) {
		super(message);
	}

	public LoaderException(String message, Throwable cause) {
		super(message, cause);
	}
}

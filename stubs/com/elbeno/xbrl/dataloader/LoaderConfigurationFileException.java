/* Stand-in for the processing library's data loader: an error in a loader engine configuration file. */
package com.elbeno.xbrl.dataloader;

/** A loader engine configuration cannot be read or written, or is not consistent. */
public class LoaderConfigurationFileException extends Exception {

	private static final long serialVersionUID = 1L;

	public LoaderConfigurationFileException(String message) {
		super(message);
	}

	public LoaderConfigurationFileException(String message, Throwable cause) {
		super(message, cause);
	}
}

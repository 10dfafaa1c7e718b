/*
 * Unchecked exception, so it can travel out of painting and lookup code that declares no
 * exceptions, up to the code that repaints later.
 */
package com.rs.xbrl.common.gui;

/**
 * A view could not get at the DTS or report in time (it is being loaded or changed by another
 * thread); the view is painted again later.
 */
public class TimeLimitExceededException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public TimeLimitExceededException() {
		super();
	}

	public TimeLimitExceededException(String message) {
		super(message);
	}
}

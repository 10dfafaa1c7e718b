/*
 * Wraps a parse failure of a filter expression and keeps the offset of the error for the user
 * interface.
 */
package com.rs.xbrl.mapper.filters.gui;

/** A filter expression that is not valid; the offset tells where it fails. */
public class FilterExpressionSyntaxException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * This is the offset taken from the ParseException.
	 */
	private final int errorOffset;

	public FilterExpressionSyntaxException(String message, int errorOffset, Throwable cause) {
		super(message, cause);
		this.errorOffset = errorOffset;
	}

	/** Where in the expression it fails (from 0). */
	public int getErrorOffset() {
		return errorOffset;
	}
}

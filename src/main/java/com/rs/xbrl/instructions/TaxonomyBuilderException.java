/*
 * Signals, as a checked exception, that a workbook could not be read or a sheet could not become a
 * taxonomy, and can carry the underlying cause.
 */
package com.rs.xbrl.instructions;

/**
 * Thrown when a workbook cannot be read or an instruction sheet cannot be turned into a taxonomy.
 * The message names the sheet row at fault.
 */
public class TaxonomyBuilderException extends Exception {

	private static final long serialVersionUID = 1L;

	public TaxonomyBuilderException(String message) {
		super(message);
	}

	public TaxonomyBuilderException(String message, Throwable cause) {
		super(message, cause);
	}
}

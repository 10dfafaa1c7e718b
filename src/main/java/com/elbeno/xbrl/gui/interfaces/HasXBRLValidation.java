package com.elbeno.xbrl.gui.interfaces;

/**
 * An application that validates the open report.
 */
public interface HasXBRLValidation {

	/** Validates the open report; returns true when a validation was started. */
	public boolean validateXBRL();

	/** True when the report is validated after every change. */
	public boolean isAutomaticValidationMode();
}

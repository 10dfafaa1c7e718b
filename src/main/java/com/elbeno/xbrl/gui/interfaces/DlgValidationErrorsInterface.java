package com.elbeno.xbrl.gui.interfaces;

import com.elbeno.xbrl.om.XBRLValidationReport;

/**
 * A window that shows the findings of a validation report with a message above them.
 */
public interface DlgValidationErrorsInterface {

	/** Shows the findings of the report; null shows none. */
	public void setReport(XBRLValidationReport report);

	/** The message shown above the findings. */
	public void setMessage(String message);
}

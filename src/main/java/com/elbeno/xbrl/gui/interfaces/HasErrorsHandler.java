package com.elbeno.xbrl.gui.interfaces;

import com.elbeno.xbrl.om.XBRLValidationReport;
import com.elbeno.xbrl.om.errors.XBRLAssertionResult;
import com.elbeno.xbrl.om.errors.XBRLInconsistency;
import com.elbeno.xbrl.om.instance.XBRLFact;
import com.elbeno.xbrl.om.instance.XBRLInstance;

/**
 * An application that validates reports and shows the findings; the finding the user selected
 * in the list is marked in the report views.
 */
public interface HasErrorsHandler {

	/** Validates the report and returns the findings. */
	public XBRLValidationReport validateDTS(XBRLInstance instance);

	/** The findings of the last validation, with any extra findings added. */
	public XBRLValidationReport getValidationReport();

	/** Findings added to those of the validation, such as the ones of an edit; null removes them. */
	public void setExtraErrorsReport(XBRLValidationReport report);

	/** Shows the findings to the user; null clears the list. */
	public void showErrors(XBRLValidationReport report);

	/** The assertion result selected in the findings list, or null. */
	public XBRLAssertionResult getUserSelectedAssertionResult();

	/** The inconsistency selected in the findings list, or null. */
	public XBRLInconsistency getUserSelectedInconsistency();

	/** The fact selected in the search results, or null. */
	public XBRLFact getUserSelectedSearchFact();
}

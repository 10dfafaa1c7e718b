/* Stand-in for the processing library's RS table part: the processor of the table actions (registered as "RSTable"). */
package com.elbeno.xbrl.om.rstable;

import com.elbeno.xbrl.om.XBRLPlugInProcessor;

/** Holds the options of the table actions of a DTS: whether their errors are reported. */
public class RSTableProcessor implements XBRLPlugInProcessor {

	private boolean ignoreErrors = true;

	@Override
	public String getName() {
		return "RSTable";
	}

	@Override
	public boolean isHidden() {
		return true;
	}

	/** Whether errors raised by table actions are left out of the reports. */
	public boolean isIgnoreErrors() {
		return ignoreErrors;
	}

	public void setIgnoreErrors(boolean ignoreErrors) {
		this.ignoreErrors = ignoreErrors;
	}
}

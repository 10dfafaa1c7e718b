/* Stand-in for the processing library's error listener that collects schema validation errors. */
package com.elbeno.xbrl.om;

import java.util.ArrayList;
import java.util.List;

import javax.xml.transform.TransformerException;

import net.sf.saxon.lib.UnfailingErrorListener;

/** Collects warnings, errors and fatal errors instead of failing. */
public class XBRLSchemaErrorListener implements UnfailingErrorListener {

	private final List<TransformerException> warnings = new ArrayList<TransformerException>();
	private final List<TransformerException> errors = new ArrayList<TransformerException>();
	private final List<TransformerException> fatalErrors = new ArrayList<TransformerException>();
	private boolean ignoreFatalErrors;

	/** When set, fatal errors are not collected. */
	public void setIgnoreFatalErrors(boolean ignore) {
		ignoreFatalErrors = ignore;
	}

	public List<TransformerException> getWarnings() {
		return warnings;
	}

	public List<TransformerException> getErrors() {
		return errors;
	}

	public List<TransformerException> getFatalErrors() {
		return fatalErrors;
	}

	@Override
	public void warning(TransformerException exception) {
		warnings.add(exception);
	}

	@Override
	public void error(TransformerException exception) {
		errors.add(exception);
	}

	@Override
	public void fatalError(TransformerException exception) {
		if (!ignoreFatalErrors)
			fatalErrors.add(exception);
	}
}

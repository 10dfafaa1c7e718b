/* Stand-in for the processing library's validation report: the errors, inconsistencies and assertion results of a load or validation. */
package com.elbeno.xbrl.om;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.elbeno.xbrl.om.errors.XBRLAssertionResult;
import com.elbeno.xbrl.om.errors.XBRLInconsistency;
import com.elbeno.xbrl.om.errors.XBRLValidationException;
import com.elbeno.xbrl.om.instance.XBRLInstance;

/**
 * The findings of a validation: errors (XBRLValidationException), inconsistencies
 * (XBRLInconsistency, e.g. calculations that do not add up) and assertion results by
 * assertion id. Safe to fill from several threads.
 */
public class XBRLValidationReport {

	private DTSContainer container;
	private final List<XBRLValidationException> exceptions = new ArrayList<XBRLValidationException>();
	private final List<XBRLInconsistency> inconsistencies = new ArrayList<XBRLInconsistency>();
	private final Map<String, List<XBRLAssertionResult>> assertionResults = new LinkedHashMap<String, List<XBRLAssertionResult>>();
	private XBRLInstance formulaInstance;

	public XBRLValidationReport(DTSContainer container) {
		this.container = container;
	}

	public DTSContainer getContainer() {
		return container;
	}

	public void setContainer(DTSContainer container) {
		this.container = container;
	}

	public synchronized void addException(XBRLValidationException e) {
		if (!exceptions.contains(e))
			exceptions.add(e);
	}

	public synchronized void removeException(XBRLValidationException e) {
		exceptions.remove(e);
	}

	public synchronized Iterator<XBRLValidationException> getExceptions() {
		return new ArrayList<XBRLValidationException>(exceptions).iterator();
	}

	public synchronized int getExceptionsCount() {
		return exceptions.size();
	}

	public synchronized void addInconsistency(XBRLInconsistency i) {
		if (!inconsistencies.contains(i))
			inconsistencies.add(i);
	}

	public synchronized Iterator<XBRLInconsistency> getInconsistencies() {
		return new ArrayList<XBRLInconsistency>(inconsistencies).iterator();
	}

	public synchronized int getInconsistenciesCount() {
		return inconsistencies.size();
	}

	public synchronized void addAssertionResult(XBRLAssertionResult r) {
		List<XBRLAssertionResult> l = assertionResults.get(r.getAssertionID());
		if (l == null)
			assertionResults.put(r.getAssertionID(), l = new ArrayList<XBRLAssertionResult>());
		l.add(r);
	}

	public synchronized boolean assertionResultsAvailable() {
		return !assertionResults.isEmpty();
	}

	/** The ids of the assertions with results, in the order of their first result. */
	public synchronized List<String> getAssertionResultIDs() {
		return new ArrayList<String>(assertionResults.keySet());
	}

	/** The results of an assertion, in the order they were added. */
	public synchronized XBRLAssertionResult[] getAssertionResult(String id) {
		List<XBRLAssertionResult> l = assertionResults.get(id);
		return l == null ? new XBRLAssertionResult[0] : l.toArray(new XBRLAssertionResult[0]);
	}

	public synchronized int getCountAssertionsSatisfied(String id) {
		int n = 0;
		for (XBRLAssertionResult r : getAssertionResult(id))
			if (r.isOK())
				n++;
		return n;
	}

	public synchronized int getCountAssertionsNotSatisfied(String id) {
		int n = 0;
		for (XBRLAssertionResult r : getAssertionResult(id))
			if (r.isNotOk())
				n++;
		return n;
	}

	/** The instance the formula processor produced, or null. */
	public XBRLInstance getFormulaProcessorGeneratedInstance() {
		return formulaInstance;
	}

	public void setFormulaInstance(XBRLInstance instance) {
		this.formulaInstance = instance;
	}

	/** No errors, no inconsistencies and no assertion results. */
	public synchronized boolean isEmpty() {
		return exceptions.isEmpty() && inconsistencies.isEmpty() && assertionResults.isEmpty();
	}

	public synchronized void clear() {
		exceptions.clear();
		inconsistencies.clear();
		assertionResults.clear();
		formulaInstance = null;
	}

	/** Adds the findings of another report. */
	public void merge(XBRLValidationReport other) {
		if (other == null || other == this)
			return;
		for (Iterator<XBRLValidationException> it = other.getExceptions(); it.hasNext();)
			addException(it.next());
		for (Iterator<XBRLInconsistency> it = other.getInconsistencies(); it.hasNext();)
			addInconsistency(it.next());
		for (String id : other.getAssertionResultIDs())
			for (XBRLAssertionResult r : other.getAssertionResult(id))
				addAssertionResult(r);
		if (formulaInstance == null)
			formulaInstance = other.getFormulaProcessorGeneratedInstance();
	}

	/** Throws the first error, if there is one. */
	public synchronized void throwExceptions() throws XBRLValidationException {
		if (!exceptions.isEmpty())
			throw exceptions.get(0);
	}

	@Override
	public synchronized String toString() {
		return exceptions.size() + " errors, " + inconsistencies.size() + " inconsistencies, " + assertionResults.size() + " assertions with results";
	}
}

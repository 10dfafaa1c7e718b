/*
 * Stores named XPath checks as numbered pairs of application properties and runs them against a
 * report instance. getFunctions reads indices 0, 1, 2 and so on until the first index with no
 * expression. setFunctions rewrites the whole numbered set and saves it. runFunctions evaluates
 * each expression with one XPathFunctionEval rooted at the instance's root node, and turns each
 * false result or failure into a validation exception on the report. Settings exist only when the
 * current application implements HasProperties; otherwise reads give an empty list or false and
 * writes do nothing.
 */
package com.rs.xbrl.common.gui.batch;

import com.elbeno.xbrl.gui.basic.AppContext;
import com.elbeno.xbrl.gui.interfaces.HasProperties;
import com.elbeno.xbrl.om.XBRLValidationReport;
import com.elbeno.xbrl.om.errors.XBRLValidationException;
import com.elbeno.xbrl.om.instance.XBRLInstance;
import com.rs.xbrl.common.evaluator.XPathFunctionEval;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import net.sf.saxon.s9api.SaxonApiException;
import net.sf.saxon.s9api.XdmValue;

/**
 * The batch functions of the application: named XPath 2.0 checks run over a report, with the
 * root element of the report as context item. A function whose expression is false (by its
 * effective boolean value) or cannot be evaluated adds an error to the report. The functions are
 * kept in the application properties (BatchFunction.N.name and BatchFunction.N.expression).
 */
public enum BatchProcessorManager {

	/**
	 * The only instance; it keeps no fields, since every setting lives in the application
	 * properties.
	 */
	SINGLETON;

	/** The property that asks for the functions to run whenever a report is saved. */
	public static final String EXECUTE_ON_SAVE = "ExecuteBatchOnSave"; //$NON-NLS-1$

	/**
	 * Shared by reading and writing. setFunctions removes every key that starts with this prefix,
	 * so no other setting may use it.
	 */
	private static final String PREFIX = "BatchFunction."; //$NON-NLS-1$

	/** One named check. */
	public static class BatchFunction {

		private final String name;

		private final String expression;

		public BatchFunction(String name, String expression) {
			this.name = name;
			this.expression = expression;
		}

		public String getName() {
			return name;
		}

		public String getExpression() {
			return expression;
		}
	}

	/**
	 * Null means the application is absent or has no properties, and callers treat that as nothing
	 * stored.
	 */
	private static Properties getProperties() {
		Object app = AppContext.getApplication();
		return app instanceof HasProperties ? ((HasProperties) app).getProperties() : null;
	}

	/** The functions stored in the application properties, in their order. */
	public List<BatchFunction> getFunctions() {
		List<BatchFunction> l = new ArrayList<BatchFunction>();
		Properties props = getProperties();
		if (props == null)
			return l;
		// The scan stops at the first index without an expression, so stored entries 0, 1 and 3
		// would yield only 0 and 1. setFunctions always writes consecutive indices, so what it
		// saves reads back whole.
		for (int i = 0;; i++) {
			String expr = props.getProperty(PREFIX + i + ".expression"); //$NON-NLS-1$
			if (expr == null)
				break;
			// A missing name reads as the empty string, and runFunctions then labels the check by
			// its expression.
			l.add(new BatchFunction(props.getProperty(PREFIX + i + ".name", ""), expr)); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return l;
	}

	/** Replaces the stored functions and saves the application properties. */
	public void setFunctions(List<BatchFunction> functions) {
		Object app = AppContext.getApplication();
		if (!(app instanceof HasProperties))
			return;
		Properties props = ((HasProperties) app).getProperties();
		// Matching keys are collected first and removed afterwards, because removing from the
		// Properties while iterating its key set would break the iteration.
		List<Object> old = new ArrayList<Object>();
		for (Object k : props.keySet()) {
			if (k.toString().startsWith(PREFIX))
				old.add(k);
		}
		for (Object k : old)
			props.remove(k);
		int i = 0;
		for (BatchFunction f : functions) {
			// A blank expression is skipped without using up an index. For example, expressions
			// "a", " " and "b" are stored as indices 0 and 1.
			if (f.getExpression() == null || f.getExpression().trim().isEmpty())
				continue;
			props.setProperty(PREFIX + i + ".name", f.getName() == null ? "" : f.getName()); //$NON-NLS-1$ //$NON-NLS-2$
			// The expression is stored trimmed; the name is stored as given, with null written as
			// the empty string.
			props.setProperty(PREFIX + i + ".expression", f.getExpression().trim()); //$NON-NLS-1$
			i++;
		}
		((HasProperties) app).saveProperties();
	}

	public boolean isExecuteOnSave() {
		Properties props = getProperties();
		// An absent property reads as false, and so does any text other than "true" in any letter
		// case.
		return props != null && Boolean.parseBoolean(props.getProperty(EXECUTE_ON_SAVE, "false")); //$NON-NLS-1$
	}

	public void setExecuteOnSave(boolean b) {
		Object app = AppContext.getApplication();
		if (app instanceof HasProperties) {
			((HasProperties) app).getProperties().setProperty(EXECUTE_ON_SAVE, Boolean.toString(b));
			((HasProperties) app).saveProperties();
		}
	}

	/**
	 * Runs every stored function over the instance and adds one error to the report for each
	 * function that is not satisfied.
	 */
	public void runFunctions(XBRLInstance instance, XBRLValidationReport report) {
		// With no instance or no report there is nothing to check or nowhere to record results, so
		// the method returns silently.
		if (instance == null || report == null)
			return;
		// One evaluator serves every function, and the instance root is the context item for each
		// expression.
		XPathFunctionEval eval = new XPathFunctionEval(instance.getInstanceRootNode());
		for (BatchFunction f : getFunctions()) {
			// A null or empty name falls back to the expression, so every error message names its
			// check.
			String label = f.getName() == null || f.getName().isEmpty() ? f.getExpression() : f.getName();
			try {
				XdmValue v = eval.evaluate(f.getExpression());
				if (!effectiveBooleanValue(v)) {
					// Error code 0 for every check; the message text gets the label and the
					// expression as its two format arguments.
					report.addException(new XBRLValidationException(0,
							String.format(Messages.getString("BatchProcessorManager.notSatisfied"), label, f.getExpression()))); //$NON-NLS-1$
				}
			} catch (SaxonApiException | RuntimeException e) {
				// A parse or evaluation failure, including a runtime exception from the evaluator,
				// becomes an error for that function only, and the loop goes on with the next one.
				report.addException(new XBRLValidationException(0,
						String.format(Messages.getString("BatchProcessorManager.failed"), label, e.getMessage()))); //$NON-NLS-1$
			}
		}
	}

	/**
	 * XPath's effective boolean value of a result: empty is false, a node first is true, a single
	 * boolean, string or number as XPath says.
	 */
	static boolean effectiveBooleanValue(XdmValue v) {
		if (v.size() == 0)
			return false;
		// Any sequence whose first item is a node counts as true, whatever follows it.
		if (v.itemAt(0) instanceof net.sf.saxon.s9api.XdmNode)
			return true;
		// More than one item with an atomic first item also gives true here.
		if (v.size() > 1)
			return true;
		// Only a single atomic value reaches this line, because nodes and longer sequences were
		// handled above. Its Java value decides the result.
		Object o = ((net.sf.saxon.s9api.XdmAtomicValue) v.itemAt(0)).getValue();
		if (o instanceof Boolean)
			return (Boolean) o;
		if (o instanceof Number)
			return ((Number) o).doubleValue() != 0 && !Double.isNaN(((Number) o).doubleValue());
		// Strings and any other atomic values are false only when their string value is empty, so
		// the string "false" counts as true.
		return !v.itemAt(0).getStringValue().isEmpty();
	}
}

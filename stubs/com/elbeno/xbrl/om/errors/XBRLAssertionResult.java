/* Stand-in for the processing library's result of evaluating one assertion. */
package com.elbeno.xbrl.om.errors;

import javax.xml.namespace.QName;

import com.elbeno.xbrl.om.formula.TraceVariablesBind;
import com.elbeno.xbrl.om.formula.XBRLFormulaResource;

/** The result of one assertion evaluation: satisfied or not, with its severity and message. */
public class XBRLAssertionResult {

	/** Severity of an assertion result. */
	public enum Severity {
		OK, WARNING, ERROR
	}

	private static final String SEV = "http://xbrl.org/2016/assertion-severity";
	private static final String SEV2 = "http://xbrl.org/2022/assertion-severity";

	/** The severity resources of the assertion-severity 1.0 and 2.0 specifications. */
	public static final QName SeverityOK = new QName(SEV, "OK", "sev");
	public static final QName SeverityWarning = new QName(SEV, "WARNING", "sev");
	public static final QName SeverityError = new QName(SEV, "ERROR", "sev");
	public static final QName SeverityOK2_0 = new QName(SEV2, "OK", "sev");
	public static final QName SeverityWarning2_0 = new QName(SEV2, "WARNING", "sev");
	public static final QName SeverityError2_0 = new QName(SEV2, "ERROR", "sev");

	private final String assertionID;
	private final boolean ok;
	private final Severity severity;
	private final String message;
	private final String expression;
	private final XBRLFormulaResource evaluatedResources;
	private final TraceVariablesBind traceVariables;

	public XBRLAssertionResult(String assertionID, boolean ok, Severity severity, String message, String expression,
			XBRLFormulaResource evaluatedResources, TraceVariablesBind traceVariables) {
		this.assertionID = assertionID;
		this.ok = ok;
		this.severity = severity;
		this.message = message;
		this.expression = expression;
		this.evaluatedResources = evaluatedResources;
		this.traceVariables = traceVariables;
	}

	public String getAssertionID() {
		return assertionID;
	}

	public boolean isOK() {
		return ok;
	}

	public boolean isNotOk() {
		return !ok;
	}

	public Severity getSeverity() {
		return severity;
	}

	public String getMessage() {
		return message;
	}

	public String getExpression() {
		return expression;
	}

	public XBRLFormulaResource getEvaluatedResources() {
		return evaluatedResources;
	}

	public TraceVariablesBind getTraceVariables() {
		return traceVariables;
	}

	@Override
	public String toString() {
		return assertionID + (ok ? " satisfied" : " not satisfied") + (message == null ? "" : ": " + message);
	}
}

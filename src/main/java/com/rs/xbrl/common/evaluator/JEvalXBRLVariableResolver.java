/*
 * Supplies JEval with the values of the date, time and user variables, each as a quoted literal
 * made by EvaluatorCommon.quote.
 */
package com.rs.xbrl.common.evaluator;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import net.sourceforge.jeval.VariableResolver;
import net.sourceforge.jeval.function.FunctionException;

/**
 * Resolves the variables that JEval expressions of the applications may use, written
 * #{name}: today (yyyy-MM-dd), now (yyyy-MM-dd'T'HH:mm:ss), time (HHmmss), year (yyyy), month
 * (MM), day (dd) and user (the name of the system user). All come as quoted texts, so they join
 * other texts with +, as file name patterns do; any other name is left to the evaluator's own
 * variables.
 */
public class JEvalXBRLVariableResolver implements VariableResolver {

	@Override
	public String resolveVariable(String variableName) throws FunctionException {
		// A null name resolves to null, as an unknown name does.
		if (variableName == null)
			return null;
		// One Date is read and used by every case, in the default time zone, so all the parts
		// describe the same instant.
		Date now = new Date();
		Calendar cal = Calendar.getInstance();
		cal.setTime(now);
		switch (variableName) {
		case "today": //$NON-NLS-1$
			return EvaluatorCommon.quote(new SimpleDateFormat("yyyy-MM-dd").format(now)); //$NON-NLS-1$
		case "now": //$NON-NLS-1$
			return EvaluatorCommon.quote(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(now)); //$NON-NLS-1$
		case "time": //$NON-NLS-1$
			return EvaluatorCommon.quote(new SimpleDateFormat("HHmmss").format(now)); //$NON-NLS-1$
		case "year": //$NON-NLS-1$
			return EvaluatorCommon.quote(String.format("%04d", cal.get(Calendar.YEAR))); //$NON-NLS-1$
		case "month": //$NON-NLS-1$
			// Calendar months count from 0, so March, which is 2, is shown as "03".
			return EvaluatorCommon.quote(String.format("%02d", cal.get(Calendar.MONTH) + 1)); //$NON-NLS-1$
		case "day": //$NON-NLS-1$
			return EvaluatorCommon.quote(String.format("%02d", cal.get(Calendar.DAY_OF_MONTH))); //$NON-NLS-1$
		case "user": //$NON-NLS-1$
			// Without a user.name property the result is the empty literal "''".
			return EvaluatorCommon.quote(System.getProperty("user.name", "")); //$NON-NLS-1$ //$NON-NLS-2$
		default:
			// Null tells JEval that this resolver has no value for the name.
			return null;
		}
	}
}

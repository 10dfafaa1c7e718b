/* Stand-in for the processing library's mapper: evaluates the period expressions of a template's contexts. */
package com.elbeno.xbrl.mapper;

import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeParseException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A period expression is a base followed by signed ISO durations: a date ("2024-12-31", a
 * dateTime is taken as written when no duration follows), "today", "boy"/"eoy" (begin or end of
 * the year of the run date), "bom"/"eom" (of its month). For an end base the durations move the
 * following unit's first day, and the day before it is taken: "eom-P1M" is the last day of the
 * previous month.
 */
final class PeriodExpressions {

	private static final Pattern EXPR = Pattern.compile("(\\d{4}-\\d{2}-\\d{2}\\S*?|today|boy|eoy|bom|eom)((?:[+-]P[0-9YMWD]+)*)");
	private static final Pattern OFFSET = Pattern.compile("([+-])(P[0-9YMWD]+)");

	private PeriodExpressions() {
	}

	/** Whether the text is an expression. */
	static boolean isValid(String expression) {
		return expression != null && EXPR.matcher(expression.trim()).matches();
	}

	/**
	 * The date of an expression on the run date.
	 * @throws MapException the text is not an expression
	 */
	static String evaluate(String expression, LocalDate runDate) throws MapException {
		String e = expression == null ? "" : expression.trim();
		Matcher m = EXPR.matcher(e);
		if (!m.matches())
			throw new MapException("\"" + expression + "\" is not a period expression (a date, today, boy, eoy, bom or eom, followed by durations such as -P1Y)");
		String base = m.group(1);
		String offsets = m.group(2);
		if (Character.isDigit(base.charAt(0)) && offsets.isEmpty())
			return base;
		try {
			LocalDate d;
			boolean end = false;
			switch (base) {
			case "today":
				d = runDate;
				break;
			case "boy":
				d = runDate.withDayOfYear(1);
				break;
			case "eoy":
				d = runDate.withDayOfYear(1).plusYears(1);
				end = true;
				break;
			case "bom":
				d = runDate.withDayOfMonth(1);
				break;
			case "eom":
				d = runDate.withDayOfMonth(1).plusMonths(1);
				end = true;
				break;
			default:
				d = LocalDate.parse(base.substring(0, 10));
			}
			Matcher o = OFFSET.matcher(offsets);
			while (o.find()) {
				Period p = Period.parse(o.group(2));
				d = "-".equals(o.group(1)) ? d.minus(p) : d.plus(p);
			}
			if (end)
				d = d.minusDays(1);
			return d.toString();
		} catch (DateTimeParseException ex) {
			throw new MapException("\"" + expression + "\" is not a period expression: " + ex.getMessage(), ex);
		}
	}
}

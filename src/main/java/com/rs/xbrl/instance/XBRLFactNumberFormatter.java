/*
 * Formats a numeric fact for a formatted text field and parses typed text back into that same fact
 * object, so parsing also changes the fact. valueToString picks the text from the fact's state in
 * the order blank, nil, fraction, then value. stringToValue reads empty text, nil, a fraction or a
 * plain number. Parsing tries the given format first and then the plain decimal form, and
 * parseNumber accepts a result only when the whole text was used. isValidText checks text without
 * any fact, using default locale forms.
 */
package com.rs.xbrl.instance;

import com.elbeno.xbrl.om.instance.XBRLFactNumeric;
import com.elbeno.xbrl.om.instance.XBRLNumber;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.ParsePosition;

import javax.swing.text.DefaultFormatter;

/**
 * Turns a numeric fact into text and back. The text is the value written with the given format
 * (grouped with negatives in parentheses for display, plain for editing), "nil" for a nil fact,
 * the numerator and denominator for a fraction, and nothing for a blank fact. Reading the text
 * writes the value into the fact: empty text makes it blank, "nil" nil, a number its value.
 */
public class XBRLFactNumberFormatter extends DefaultFormatter {

	private static final long serialVersionUID = -3707458155307776221L;

	/** What the text is for. */
	public enum Role {
		/** The text shown. */
		VIEW,
		/** The text edited. */
		EDIT
	}

	private final DecimalFormat format;

	private final transient XBRLFactNumeric fact;

	private final Role role;

	public XBRLFactNumberFormatter(DecimalFormat format, XBRLFactNumeric fact, Role role) {
		// Cloned, so switching on BigDecimal parsing leaves the caller's format unchanged;
		// BigDecimal parsing keeps every digit typed.
		this.format = (DecimalFormat) format.clone();
		this.format.setParseBigDecimal(true);
		this.fact = fact;
		this.role = role;
		// While editing, each valid text is written into the fact at once; the field reports a
		// text that is not a number as it is typed.
		setCommitsOnValidEdit(role == Role.EDIT);
		setOverwriteMode(false);
		setValueClass(XBRLFactNumeric.class);
	}

	public Role getRole() {
		return role;
	}

	@Override
	public String valueToString(Object value) throws ParseException {
		if (!(value instanceof XBRLFactNumeric))
			return value == null ? "" : value.toString(); //$NON-NLS-1$
		XBRLFactNumeric f = (XBRLFactNumeric) value;
		// Blank is tested before nil, so a fact marked both ways shows as empty.
		if (f.isBlank())
			return ""; //$NON-NLS-1$
		if (f.isNil())
			return "nil"; //$NON-NLS-1$
		if (f.isFraction()) {
			BigDecimal n = f.getNumerator();
			BigDecimal d = f.getDenominator();
			return (n == null ? "" : n.toPlainString()) + '/' + (d == null ? "" : d.toPlainString()); //$NON-NLS-1$ //$NON-NLS-2$
		}
		XBRLNumber n = f.getNumericValue();
		// A value that did not convert to a number is shown as its raw text.
		if (n == null || n.getBigDecimal() == null)
			return f.getStringValue() == null ? "" : f.getStringValue(); //$NON-NLS-1$
		return format.format(n.getBigDecimal());
	}

	/**
	 * @throws ParseException the text is neither empty, nor nil, nor a number (nor, for a
	 *             fraction, two numbers separated by a slash)
	 */
	@Override
	public Object stringToValue(String text) throws ParseException {
		// Without a fact there is nothing to write into, so the field gets null.
		if (fact == null)
			return null;
		String t = text == null ? "" : text.trim(); //$NON-NLS-1$
		// Empty or all-space text makes the fact blank.
		if (t.isEmpty()) {
			fact.setBlank(true);
			return fact;
		}
		// Only the exact lowercase word nil, after trimming, means nil; Nil goes on to number
		// parsing and fails there.
		if ("nil".equals(t)) { //$NON-NLS-1$
			fact.setNil(true);
			fact.setBlank(false);
			return fact;
		}
		// A fraction fact always takes this branch; any other fact takes it when a slash comes
		// after the first character. For example, 3/4 gives numerator 3 and denominator 4.
		if (fact.isFraction() || t.indexOf('/') > 0) {
			int slash = t.indexOf('/');
			// A leading slash, or no slash in the text for a fraction fact, cannot be split into
			// two numbers.
			if (slash <= 0)
				throw new ParseException(String.format(Messages.getString("XBRLFactNumberFormatter.notFraction"), t), 0); //$NON-NLS-1$
			BigDecimal n = parse(t.substring(0, slash).trim());
			BigDecimal d = parse(t.substring(slash + 1).trim());
			// Both parts must parse before the denominator is checked; a zero denominator is
			// refused, with the error placed at the slash.
			if (d.signum() == 0)
				throw new ParseException(Messages.getString("XBRLFactNumberFormatter.zeroDenominator"), slash); //$NON-NLS-1$
			fact.setFraction(n, d);
			return fact;
		}
		BigDecimal v = parse(t);
		// The value and its plain text are written together. For example, 1,234.5 read with a
		// grouping format is written as 1234.5.
		fact.setValue(v, v.toPlainString());
		return fact;
	}

	/** The number written with this format, the other usual forms, or plainly. */
	private BigDecimal parse(String t) throws ParseException {
		// The given format comes first, so (1,200) reads as -1200 when the format writes negatives
		// in parentheses. Then plain BigDecimal text such as 1.2E3 is tried.
		BigDecimal v = parseNumber(t, format);
		if (v == null) {
			try {
				v = new BigDecimal(t);
			} catch (NumberFormatException e) {
				throw new ParseException(String.format(Messages.getString("XBRLFactNumberFormatter.notNumber"), t), 0); //$NON-NLS-1$
			}
		}
		return v;
	}

	private static BigDecimal parseNumber(String t, DecimalFormat f) {
		ParsePosition pos = new ParsePosition(0);
		Object o = f.parse(t, pos);
		// Text left over after the number counts as a failure, so 12abc is not read as 12.
		if (o == null || pos.getIndex() != t.length())
			return null;
		return o instanceof BigDecimal ? (BigDecimal) o : new BigDecimal(o.toString());
	}

	/**
	 * True when the text is a number, written plainly, with grouping separators or with a
	 * negative in parentheses, in the default locale.
	 */
	public static boolean isValidText(String text) {
		if (text == null || text.trim().isEmpty())
			return false;
		String t = text.trim();
		try {
			new BigDecimal(t);
			return true;
		} catch (NumberFormatException e) {
			// other forms below
		}
		// First tried with parentheses for negatives, then with a leading minus, both with
		// grouping: (1,000) passes the first and -1,000 passes the second.
		DecimalFormat f = new DecimalFormat("#,##0.#####;(#,##0.#####)"); //$NON-NLS-1$
		f.setParseBigDecimal(true);
		if (parseNumber(t, f) != null)
			return true;
		f = new DecimalFormat("#,##0.#####;-#,##0.#####"); //$NON-NLS-1$
		f.setParseBigDecimal(true);
		return parseNumber(t, f) != null;
	}
}

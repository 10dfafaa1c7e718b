/*
 * Converts between plain text and JEval string literals, which are written in single quotes.
 */
package com.rs.xbrl.common.evaluator;

/**
 * Helpers shared by the JEval expressions the applications evaluate (file name patterns,
 * autofill expressions).
 */
public final class EvaluatorCommon {

	/** The quote character of JEval string values. */
	public static final char QUOTE = '\'';

	private EvaluatorCommon() {
	}

	/**
	 * The text of a JEval result without the quotes JEval puts around string values: "'a.xbrl'"
	 * gives "a.xbrl". Numbers and unquoted texts are returned as they are; null stays null.
	 */
	public static String unquote(String value) {
		if (value == null)
			return null;
		String v = value.trim();
		// The test runs on the trimmed text, so "  'a'  " gives "a". A lone "'" is too short to
		// strip, and unquoted input comes back untrimmed.
		if (v.length() >= 2 && v.charAt(0) == QUOTE && v.charAt(v.length() - 1) == QUOTE)
			return v.substring(1, v.length() - 1);
		return value;
	}

	/** The text as a JEval string literal: "a" gives "'a'". */
	public static String quote(String value) {
		// Null becomes the empty literal "''".
		return QUOTE + (value == null ? "" : value) + QUOTE;
	}
}

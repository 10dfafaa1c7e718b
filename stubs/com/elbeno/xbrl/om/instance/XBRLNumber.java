/* Stand-in for the processing library's instance model: a numeric fact value with its decimals or precision. */
package com.elbeno.xbrl.om.instance;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * A number as reported in an instance: the value and its exactitude, given either as decimals or
 * as precision (XBRL 2.1 section 4.6.5). The other one is inferred (section 4.6.6).
 */
public class XBRLNumber {

	/** How the exactitude of a numeric fact is written: decimals or precision attribute. */
	public enum ExactitudeMode {
		DECIMALS(0), PRECISION(1);

		private final int oldIntValue;

		ExactitudeMode(int oldIntValue) {
			this.oldIntValue = oldIntValue;
		}

		/** The integer code kept in older settings files (0 decimals, 1 precision). */
		public int getOldIntValue() {
			return oldIntValue;
		}

		/** The mode for an integer code; unknown codes give DECIMALS. */
		public static ExactitudeMode parse(int code) {
			return code == 1 ? PRECISION : DECIMALS;
		}
	}

	private final BigDecimal value;
	private final ExactitudeMode mode;
	private final int exactitude;

	/**
	 * @param value the reported value
	 * @param mode whether exactitude is a decimals or a precision value
	 * @param exactitude the decimals or precision, {@link XBRLFactNumeric#INF} for INF
	 */
	public XBRLNumber(BigDecimal value, ExactitudeMode mode, int exactitude) {
		this.value = value;
		this.mode = mode == null ? ExactitudeMode.DECIMALS : mode;
		this.exactitude = exactitude;
	}

	public BigDecimal getBigDecimal() {
		return value;
	}

	public double getValue() {
		return value.doubleValue();
	}

	/** The decimals, inferred from the precision when the number has one; INF as {@link XBRLFactNumeric#INF}. */
	public int getDecimalsRealOrInferred() {
		if (mode == ExactitudeMode.DECIMALS || exactitude == XBRLFactNumeric.INF)
			return exactitude;
		return inferDecimals(value, exactitude);
	}

	/** The precision, inferred from the decimals when the number has them; INF as {@link XBRLFactNumeric#INF}. */
	public int getPrecisionRealOrInferred() {
		if (mode == ExactitudeMode.PRECISION || exactitude == XBRLFactNumeric.INF)
			return exactitude;
		return inferPrecision(value, exactitude);
	}

	/** The value rounded to its (inferred) decimals, half up as in XBRL 2.1 section 4.6.7.2. */
	public XBRLNumber round() {
		int d = getDecimalsRealOrInferred();
		if (d == XBRLFactNumeric.INF)
			return this;
		return new XBRLNumber(round(value, d), ExactitudeMode.DECIMALS, d);
	}

	/**
	 * Value equality of two numbers as XBRL 2.1 compares c-equal numeric items: both are rounded
	 * to the lower of their decimals and compared.
	 */
	public boolean eq(XBRLNumber other) {
		if (other == null)
			return false;
		int d = minDecimals(getDecimalsRealOrInferred(), other.getDecimalsRealOrInferred());
		if (d == XBRLFactNumeric.INF)
			return value.compareTo(other.value) == 0;
		return round(value, d).compareTo(round(other.value, d)) == 0;
	}

	/** The lower of two decimals values, INF being the highest. */
	static int minDecimals(int a, int b) {
		if (a == XBRLFactNumeric.INF)
			return b;
		if (b == XBRLFactNumeric.INF)
			return a;
		return Math.min(a, b);
	}

	/** Rounds to a number of decimals (negative: to tens, hundreds ...), half away from zero. */
	static BigDecimal round(BigDecimal v, int decimals) {
		if (decimals < -400)
			return BigDecimal.ZERO;
		return v.setScale(decimals, RoundingMode.HALF_UP);
	}

	/** Precision 0 means nothing is known; otherwise decimals = precision - (exponent of the first digit) - 1. */
	static int inferDecimals(BigDecimal v, int precision) {
		if (precision == 0)
			return Integer.MIN_VALUE / 2;
		if (v.signum() == 0)
			return XBRLFactNumeric.INF;
		return precision - magnitude(v) - 1;
	}

	/** XBRL 2.1 section 4.6.6: precision = decimals + (exponent of the first significant digit) + 1, at least 0. */
	static int inferPrecision(BigDecimal v, int decimals) {
		if (v.signum() == 0)
			return 0;
		return Math.max(0, decimals + magnitude(v) + 1);
	}

	/** floor(log10(|v|)) of a non-zero value. */
	static int magnitude(BigDecimal v) {
		BigDecimal a = v.abs().stripTrailingZeros();
		return a.precision() - a.scale() - 1;
	}

	@Override
	public String toString() {
		return value.toPlainString();
	}
}

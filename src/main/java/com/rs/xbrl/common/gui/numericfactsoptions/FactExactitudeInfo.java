/*
 * The exactitude, decimals or precision, with its value, given to new numeric facts, and its
 * stored "mode:value" form. The text constructor reads what toString writes, and equality ignores
 * the case of the value, so stored and typed values compare alike.
 */
package com.rs.xbrl.common.gui.numericfactsoptions;

import com.elbeno.xbrl.om.instance.XBRLNumber.ExactitudeMode;

/**
 * The exactitude given to new numeric facts of a data type or a concept: decimals or precision,
 * and its value ("INF" or a number). Stored in the properties as "mode:value", for example
 * "0:2" for two decimals.
 */
public class FactExactitudeInfo {

	private ExactitudeMode mode;
	private String modeValue;

	public FactExactitudeInfo(ExactitudeMode mode, String modeValue) {
		this.mode = mode;
		this.modeValue = modeValue;
	}

	/**
	 * Reads the text written by {@link #toString()}. A text without ':' is taken as a decimals
	 * value.
	 */
	public FactExactitudeInfo(String stored) {
		// "INF" without a colon becomes decimals "INF", and " 1 : 3 " becomes mode 1 with value
		// "3". A non-integer mode part throws NumberFormatException.
		int i = stored.indexOf(':');
		if (i < 0) {
			mode = ExactitudeMode.DECIMALS;
			modeValue = stored.trim();
		} else {
			mode = ExactitudeMode.parse(Integer.parseInt(stored.substring(0, i).trim()));
			modeValue = stored.substring(i + 1).trim();
		}
	}

	public ExactitudeMode getMode() {
		return mode;
	}

	/** "INF" or the number of decimals or digits of precision. */
	public String getModeValue() {
		return modeValue;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof FactExactitudeInfo))
			return false;
		FactExactitudeInfo o = (FactExactitudeInfo) obj;
		// The value is compared ignoring case, so "inf" equals "INF"; hashCode upper-cases it to
		// stay consistent with this.
		return mode == o.mode && modeValue.equalsIgnoreCase(o.modeValue);
	}

	@Override
	public int hashCode() {
		return mode.hashCode() * 31 + modeValue.toUpperCase().hashCode();
	}

	@Override
	public String toString() {
		// The mode is written as its old integer value, which ExactitudeMode.parse reads back in
		// the text constructor.
		return mode.getOldIntValue() + ":" + modeValue;
	}
}

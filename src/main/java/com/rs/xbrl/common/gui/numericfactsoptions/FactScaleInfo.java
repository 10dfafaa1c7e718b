/*
 * The scale factor given to new numeric facts, stored as the factor's decimal text and read back
 * by the text constructor.
 */
package com.rs.xbrl.common.gui.numericfactsoptions;

/**
 * The scale given to new numeric facts of a data type or a concept: the factor typed values are
 * multiplied by (1, 1000, ...). Stored in the properties as the factor.
 */
public class FactScaleInfo {

	private int scale;

	public FactScaleInfo(int scale) {
		this.scale = scale;
	}

	/** Reads the text written by {@link #toString()}. */
	public FactScaleInfo(String stored) {
		// Surrounding spaces are trimmed, so " 1000 " gives 1000; text that is not an integer
		// throws NumberFormatException.
		this.scale = Integer.parseInt(stored.trim());
	}

	public int getScale() {
		return scale;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof FactScaleInfo && ((FactScaleInfo) obj).scale == scale;
	}

	@Override
	public int hashCode() {
		// The factor itself serves as the hash, consistent with equals comparing only the factor.
		return scale;
	}

	@Override
	public String toString() {
		return Integer.toString(scale);
	}
}

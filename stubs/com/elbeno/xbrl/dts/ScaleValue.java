/* Stand-in for the processing library's unit model: the scale numeric values are shown in. */
package com.elbeno.xbrl.dts;

/** A power of ten that numeric values are divided by for display. */
public enum ScaleValue {
	UnitsOfMeasure("1"), Thousands("1000"), Millions("1000000"), Billions("1000000000");

	private final String text;

	ScaleValue(String text) {
		this.text = text;
	}

	/** The factor, as stored in the properties. */
	public String toUnlocalizedString() {
		return text;
	}

	public double getFactor() {
		return Double.parseDouble(text);
	}

	/** The scale of a stored factor; unknown texts give UnitsOfMeasure. */
	public static ScaleValue fromUnlocalizedString(String text) {
		for (ScaleValue v : values())
			if (v.text.equals(text == null ? null : text.trim()))
				return v;
		return UnitsOfMeasure;
	}
}

/* Stand-in for iText 7's com.itextpdf.layout.property.UnitValue (not available here). */
package com.itextpdf.layout.property;

/** Размер в проценти от наличното място. */
public class UnitValue {

	private final float value;

	private UnitValue(float value) {
		this.value = value;
	}

	/**
	 * Only percent values here; iText also has point values.
	 */
	public static UnitValue createPercentValue(float value) {
		return new UnitValue(value);
	}

	/** Процентите. */
	public float getValue() {
		return value;
	}
}

/* Stand-in for iText 7's com.itextpdf.kernel.colors.DeviceRgb (not available here). */
package com.itextpdf.kernel.colors;

/** RGB цвят. */
public class DeviceRgb extends Color {

	/** Компонентите са от 0 до 255. */
	public DeviceRgb(int r, int g, int b) {
		// Components outside 0 to 255 throw here, unlike iText, which clamps them.
		super(new java.awt.Color(r, g, b));
	}
}

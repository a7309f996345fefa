/* Stand-in for iText 7's com.itextpdf.kernel.colors.Color (not available here). */
package com.itextpdf.kernel.colors;

/** Цвят. */
public class Color {

	private final java.awt.Color color;

	protected Color(java.awt.Color color) {
		this.color = color;
	}

	/** Цветът за OpenPDF. */
	public java.awt.Color toOpenPdf() {
		return color;
	}
}

/* Stand-in for iText 7's com.itextpdf.kernel.geom.Rectangle (not available here). */
package com.itextpdf.kernel.geom;

/** Размер на страница в точки (1/72 инча). */
public class Rectangle {

	final float	width;
	final float	height;

	Rectangle(float width, float height) {
		this.width = width;
		this.height = height;
	}

	public float getWidth() {
		return width;
	}

	/** Размерът за OpenPDF - без завъртане. */
	public com.lowagie.text.Rectangle toOpenPdf() {
		return new com.lowagie.text.Rectangle(width, height);
	}
}

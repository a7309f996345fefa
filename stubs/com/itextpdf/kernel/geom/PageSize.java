/* Stand-in for iText 7's com.itextpdf.kernel.geom.PageSize (not available here). */
package com.itextpdf.kernel.geom;

/** Размер на страница. */
public class PageSize extends Rectangle {

	/** Letter, 8.5 x 11 инча. */
	public static final PageSize LETTER = new PageSize(612, 792);

	public PageSize(float width, float height) {
		super(width, height);
	}

	public PageSize(Rectangle rectangle) {
		super(rectangle.width, rectangle.height);
	}

	/** Същият размер с разменени ширина и височина (без /Rotate в страницата). */
	public PageSize rotate() {
		return new PageSize(height, width);
	}
}

/* Stand-in for iText 7's com.itextpdf.layout.property.HorizontalAlignment (not available here). */
package com.itextpdf.layout.property;

import com.lowagie.text.Element;

/** Хоризонтално място на блоков елемент. */
public enum HorizontalAlignment {

	/**
	 * There is no CENTER here, unlike iText.
	 */
	LEFT(Element.ALIGN_LEFT), RIGHT(Element.ALIGN_RIGHT);

	private final int openPdf;

	HorizontalAlignment(int openPdf) {
		this.openPdf = openPdf;
	}

	/** Стойността в OpenPDF (Element.ALIGN_*). */
	public int toOpenPdf() {
		return openPdf;
	}
}

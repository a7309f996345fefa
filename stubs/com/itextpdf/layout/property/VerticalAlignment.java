/* Stand-in for iText 7's com.itextpdf.layout.property.VerticalAlignment (not available here). */
package com.itextpdf.layout.property;

import com.lowagie.text.Element;

/** Вертикално място на съдържанието в клетка. */
public enum VerticalAlignment {

	/**
	 * There is no TOP here, unlike iText.
	 */
	MIDDLE(Element.ALIGN_MIDDLE), BOTTOM(Element.ALIGN_BOTTOM);

	private final int openPdf;

	VerticalAlignment(int openPdf) {
		this.openPdf = openPdf;
	}

	/** Стойността в OpenPDF (Element.ALIGN_*). */
	public int toOpenPdf() {
		return openPdf;
	}
}

/* Stand-in for iText 7's com.itextpdf.layout.property.TextAlignment (not available here). */
package com.itextpdf.layout.property;

import com.lowagie.text.Element;

/** Подравняване на текста в абзац. */
public enum TextAlignment {

	/**
	 * Only CENTER here; iText has more values.
	 */
	CENTER(Element.ALIGN_CENTER);

	private final int openPdf;

	TextAlignment(int openPdf) {
		this.openPdf = openPdf;
	}

	/** Стойността в OpenPDF (Element.ALIGN_*). */
	public int toOpenPdf() {
		return openPdf;
	}
}

/* Stand-in for iText 7's com.itextpdf.kernel.font.PdfFont (not available here): holds an OpenPDF BaseFont. */
package com.itextpdf.kernel.font;

import com.lowagie.text.pdf.BaseFont;

/** Шрифт за документа. */
public class PdfFont {

	private final BaseFont font;

	PdfFont(BaseFont font) {
		this.font = font;
	}

	/** Шрифтът в OpenPDF. */
	public BaseFont toOpenPdf() {
		return font;
	}
}

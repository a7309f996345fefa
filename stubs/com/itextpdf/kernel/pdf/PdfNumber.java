/* Stand-in for iText 7's com.itextpdf.kernel.pdf.PdfNumber (not available here). */
package com.itextpdf.kernel.pdf;

/** Число в речник на PDF. */
public class PdfNumber extends PdfObject {

	private final int value;

	/**
	 * Takes only int here; iText also accepts double.
	 */
	public PdfNumber(int value) {
		this.value = value;
	}

	@Override
	com.lowagie.text.pdf.PdfNumber toOpenPdf() {
		return new com.lowagie.text.pdf.PdfNumber(value);
	}
}

/* Stand-in for iText 7's com.itextpdf.kernel.pdf.PdfName (not available here). */
package com.itextpdf.kernel.pdf;

/** Име (ключ) в речник на PDF. */
public class PdfName extends PdfObject {

	/** Завъртане на страницата по часовниковата стрелка, кратно на 90 градуса. */
	public static final PdfName Rotate = new PdfName("Rotate");

	private final String name;

	/**
	 * Private here, while iText's PdfName(String) constructor is public.
	 */
	private PdfName(String name) {
		this.name = name;
	}

	@Override
	com.lowagie.text.pdf.PdfName toOpenPdf() {
		return new com.lowagie.text.pdf.PdfName(name);
	}
}

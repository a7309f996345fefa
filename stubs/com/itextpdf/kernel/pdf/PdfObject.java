/* Stand-in for iText 7's com.itextpdf.kernel.pdf.PdfObject (not available here). */
package com.itextpdf.kernel.pdf;

/** Обект от речник на PDF. */
public abstract class PdfObject {

	/** Обектът в OpenPDF. */
	abstract com.lowagie.text.pdf.PdfObject toOpenPdf();
}

/* Stand-in for iText 7's com.itextpdf.kernel.events.PdfDocumentEvent (not available here). */
package com.itextpdf.kernel.events;

import com.itextpdf.kernel.pdf.PdfPage;

/** Събитие за страница на документа. */
public class PdfDocumentEvent extends Event {

	/** Започва нова страница - и първата, и всяка следваща. */
	public static final String START_PAGE = "StartPdfPage";

	private final PdfPage page;

	public PdfDocumentEvent(PdfPage page) {
		this.page = page;
	}

	/** Страницата, за която е събитието. */
	public PdfPage getPage() {
		return page;
	}
}

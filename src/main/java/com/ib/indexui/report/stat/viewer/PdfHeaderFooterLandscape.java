/*
 * Page-start event handler that writes a Rotate entry of 90 into each page it receives, so viewers
 * show that page turned a quarter turn from its stored size.
 */
package com.ib.indexui.report.stat.viewer;

import com.itextpdf.kernel.events.Event;
import com.itextpdf.kernel.events.IEventHandler;
import com.itextpdf.kernel.events.PdfDocumentEvent;
import com.itextpdf.kernel.pdf.PdfName;
import com.itextpdf.kernel.pdf.PdfNumber;

/**
 *
 * Sets the landscape rotation on each page of the pdf.
 *
 */
public class PdfHeaderFooterLandscape extends PdfHeaderFooterBase implements IEventHandler {
	public static final PdfNumber LANDSCAPE = new PdfNumber(90);
	private PdfNumber rotation = LANDSCAPE;

	@Override
	public void handleEvent(Event event) {

		// The cast expects a document event such as START_PAGE; any other Event fails here.
		PdfDocumentEvent pdfEvent = (PdfDocumentEvent) event;
		pdfEvent.getPage().put(PdfName.Rotate, rotation);

	}

}

/*
 * Page-start event handler that writes Rotate 0 into each page it receives, keeping it upright in
 * its stored size; PdfResultRender registers it for both portrait and rotated landscape pages.
 */
package com.ib.indexui.report.stat.viewer;

import com.itextpdf.kernel.events.Event;
import com.itextpdf.kernel.events.IEventHandler;
import com.itextpdf.kernel.events.PdfDocumentEvent;
import com.itextpdf.kernel.pdf.PdfName;
import com.itextpdf.kernel.pdf.PdfNumber;

/**
 *
 * Sets the portrait rotation on each page of the pdf.
 *
 */
public class PdfHeaderFooterPortrait extends PdfHeaderFooterBase implements IEventHandler {

	public static final PdfNumber PORTRAIT = new PdfNumber(0);
	private PdfNumber rotation = PORTRAIT;

	@Override
	public void handleEvent(Event event) {

		PdfDocumentEvent pdfEvent = (PdfDocumentEvent) event;
		pdfEvent.getPage().put(PdfName.Rotate, rotation);
	}

}

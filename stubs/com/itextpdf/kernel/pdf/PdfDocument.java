/* Stand-in for iText 7's com.itextpdf.kernel.pdf.PdfDocument (not available here): writes with OpenPDF. */
package com.itextpdf.kernel.pdf;

import com.itextpdf.kernel.events.IEventHandler;
import com.itextpdf.kernel.events.PdfDocumentEvent;
import com.itextpdf.kernel.geom.PageSize;
import com.lowagie.text.DocumentException;
import com.lowagie.text.ExceptionConverter;
import com.lowagie.text.pdf.PdfPageEventHelper;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * PDF документ. Съдържанието се подрежда от OpenPDF в буфер; при {@link #close()} в страниците се добавят
 * записите от {@link PdfPage#put} и резултатът отива в потока на {@link PdfWriter}.
 */
public class PdfDocument {

	private final PdfWriter								writer;
	private final ByteArrayOutputStream					buffer				= new ByteArrayOutputStream();
	private final com.lowagie.text.Document				document			= new com.lowagie.text.Document();
	private final com.lowagie.text.pdf.PdfWriter		pdfWriter;
	private final List<IEventHandler>					startPageHandlers	= new ArrayList<>();
	private final List<PdfPage>							pages				= new ArrayList<>();
	/** Колко страници е започнал OpenPDF. */
	private int											startedPages;
	private PageSize									defaultPageSize;
	private boolean										closed;

	public PdfDocument(PdfWriter writer) {
		this.writer = writer;
		try {
			pdfWriter = com.lowagie.text.pdf.PdfWriter.getInstance(document, buffer);
		}
		catch (DocumentException e) {
			throw new ExceptionConverter(e);
		}
		pdfWriter.setPageEvent(new PdfPageEventHelper() {

			@Override
			public void onStartPage(com.lowagie.text.pdf.PdfWriter w, com.lowagie.text.Document d) {
				startedPages++;
				if (startedPages > pages.size()) { // съдържанието препълва последната страница
					addNewPage();
				}
			}
		});
		setDefaultPageSize(new PageSize(595, 842)); // A4
	}

	/** Размерът на страниците, които започват оттук нататък. */
	public void setDefaultPageSize(PageSize pageSize) {
		defaultPageSize = pageSize;
		document.setPageSize(pageSize.toOpenPdf());
	}

	/** Поддържа се само {@link PdfDocumentEvent#START_PAGE}. */
	public void addEventHandler(String type, IEventHandler handler) {
		// Any other event type throws here, unlike iText, which also dispatches end-page,
		// insert-page and remove-page events.
		if (!PdfDocumentEvent.START_PAGE.equals(type)) {
			throw new UnsupportedOperationException("Неподдържано събитие: " + type);
		}
		startPageHandlers.add(handler);
	}

	/**
	 * Добавя страница с текущия размер в края на документа; обработчиците на START_PAGE се извикват веднага.
	 * Съдържанието не минава веднага на нея, а стига до нея, когато запълни предишните; недостигнатите
	 * страници остават празни.
	 */
	public PdfPage addNewPage() {
		PdfPage page = new PdfPage(defaultPageSize);
		pages.add(page);
		for (IEventHandler handler : startPageHandlers) {
			handler.handleEvent(new PdfDocumentEvent(page));
		}
		return page;
	}

	public int getNumberOfPages() {
		return pages.size();
	}

	/** Страница по номер, от 1. */
	public PdfPage getPage(int pageNum) {
		return pages.get(pageNum - 1);
	}

	/** Документът на OpenPDF, в който {@link com.itextpdf.layout.Document} подрежда съдържанието. */
	public com.lowagie.text.Document toOpenPdf() {
		return document;
	}

	/** Отваря документа на OpenPDF при първото съдържание - след като полетата вече са зададени. */
	public void ensureOpen() {
		if (!document.isOpen()) {
			document.open();
		}
	}

	/** Завършва документа и го записва в потока на PdfWriter; повторно извикване не прави нищо. */
	public void close() {
		if (closed) {
			return;
		}
		closed = true;
		ensureOpen();
		while (startedPages < pages.size()) { // страници от addNewPage, до които съдържанието не е стигнало
			pdfWriter.setPageEmpty(false);
			document.newPage();
		}
		// An empty last page is kept, so a document with no content still closes here; iText
		// refuses to close one that has no pages.
		pdfWriter.setPageEmpty(false); // последната страница остава и когато е празна
		document.close();
		try {
			PdfReader reader = new PdfReader(buffer.toByteArray());
			for (int i = 1; i <= reader.getNumberOfPages(); i++) {
				for (Map.Entry<PdfName, PdfObject> e : pages.get(i - 1).entries.entrySet()) {
					reader.getPageN(i).put(e.getKey().toOpenPdf(), e.getValue().toOpenPdf());
				}
			}
			new PdfStamper(reader, writer.out).close();
		}
		catch (IOException | DocumentException e) {
			throw new ExceptionConverter(e);
		}
	}
}

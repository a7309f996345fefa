/* Stand-in for iText 7's com.itextpdf.layout.Document (not available here): lays out with OpenPDF. */
package com.itextpdf.layout;

import com.itextpdf.kernel.geom.PageSize;
import com.itextpdf.kernel.pdf.PdfDocument;
import com.itextpdf.layout.element.IBlockElement;
import com.lowagie.text.DocumentException;
import com.lowagie.text.ExceptionConverter;

/** Подрежда съдържанието по страниците на {@link PdfDocument}. */
public class Document {

	private final PdfDocument pdfDocument;

	/** Страниците на документа са с размер <code>pageSize</code>. */
	public Document(PdfDocument pdfDoc, PageSize pageSize) {
		this.pdfDocument = pdfDoc;
		pdfDoc.setDefaultPageSize(pageSize);
	}

	public PdfDocument getPdfDocument() {
		return pdfDocument;
	}

	/** Полета в точки, в реда на iText: горе, дясно, долу, ляво. Важат за страниците, които още не са подредени. */
	public void setMargins(float topMargin, float rightMargin, float bottomMargin, float leftMargin) {
		pdfDocument.toOpenPdf().setMargins(leftMargin, rightMargin, topMargin, bottomMargin);
	}

	public Document add(IBlockElement element) {
		pdfDocument.ensureOpen();
		try {
			pdfDocument.toOpenPdf().add(element.toOpenPdf());
		}
		catch (DocumentException e) {
			throw new ExceptionConverter(e);
		}
		return this;
	}

	/** Затваря и PdfDocument (ако още не е затворен). */
	public void close() {
		pdfDocument.close();
	}
}

/* Stand-in for iText 7's com.itextpdf.kernel.pdf.PdfPage (not available here). */
package com.itextpdf.kernel.pdf;

import com.itextpdf.kernel.geom.Rectangle;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Страница на документа. Записите в речника й се пазят тук и {@link PdfDocument#close()} ги слага в
 * страниците на готовия PDF (OpenPDF няма начин да ги добави, докато пише).
 */
public class PdfPage {

	private final Rectangle			pageSize;
	final Map<PdfName, PdfObject>	entries	= new LinkedHashMap<>();

	PdfPage(Rectangle pageSize) {
		this.pageSize = pageSize;
	}

	/** Задава запис в речника на страницата, напр. /Rotate. */
	public PdfPage put(PdfName key, PdfObject value) {
		entries.put(key, value);
		return this;
	}

	/** Размерът на страницата (MediaBox), без да се отчита /Rotate. */
	public Rectangle getPageSize() {
		return pageSize;
	}
}

/* Stand-in for iText 7's com.itextpdf.kernel.pdf.PdfWriter (not available here). */
package com.itextpdf.kernel.pdf;

import java.io.OutputStream;

/** Накъде се записва готовият PDF; записът е в {@link PdfDocument#close()}. */
public class PdfWriter {

	final OutputStream out;

	public PdfWriter(OutputStream out) {
		this.out = out;
	}
}

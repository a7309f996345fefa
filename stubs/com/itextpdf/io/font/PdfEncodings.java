/* Stand-in for iText 7's com.itextpdf.io.font.PdfEncodings (not available here). */
package com.itextpdf.io.font;

/** Имена на кодировки на шрифтове. */
public final class PdfEncodings {

	/** Unicode кодировка с идентификатори на глифове - за кирилица и всички други знаци на шрифта. */
	public static final String IDENTITY_H = "Identity-H";

	private PdfEncodings() {
	}
}

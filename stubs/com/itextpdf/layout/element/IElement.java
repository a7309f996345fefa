/* Stand-in for iText 7's com.itextpdf.layout.element.IElement (not available here). */
package com.itextpdf.layout.element;

/** Елемент на съдържанието. */
public interface IElement {

	/** Елементът в OpenPDF, с наследените от родителите шрифт, размер и подравняване. */
	com.lowagie.text.Element toOpenPdf();
}

/* Stand-in for iText 7's com.itextpdf.io.image.ImageData (not available here): holds an OpenPDF image. */
package com.itextpdf.io.image;

/** Прочетено изображение. */
public class ImageData {

	private final com.lowagie.text.Image image;

	ImageData(com.lowagie.text.Image image) {
		this.image = image;
	}

	/** Изображението в OpenPDF. */
	public com.lowagie.text.Image toOpenPdf() {
		return image;
	}
}

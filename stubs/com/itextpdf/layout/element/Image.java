/* Stand-in for iText 7's com.itextpdf.layout.element.Image (not available here). */
package com.itextpdf.layout.element;

import com.itextpdf.io.image.ImageData;
import com.lowagie.text.Chunk;

/** Изображение в ред на абзац. */
public class Image extends AbstractElement<Image> implements ILeafElement {

	private final ImageData imageData;

	public Image(ImageData imageData) {
		this.imageData = imageData;
	}

	@Override
	public Chunk toOpenPdf() {
		return new Chunk(imageData.toOpenPdf(), 0, 0, true);
	}
}

/* Stand-in for iText 7's com.itextpdf.io.image.ImageDataFactory (not available here): reads images with OpenPDF. */
package com.itextpdf.io.image;

import com.lowagie.text.DocumentException;
import com.lowagie.text.ExceptionConverter;
import com.lowagie.text.Image;

import java.io.IOException;
import java.net.MalformedURLException;

/** Четене на изображения. */
public final class ImageDataFactory {

	private ImageDataFactory() {
	}

	/** Чете изображение от файл (или URL); грешка при четенето е непроверимо изключение. */
	public static ImageData create(String filename) throws MalformedURLException {
		try {
			return new ImageData(Image.getInstance(filename));
		}
		catch (MalformedURLException e) {
			throw e;
		}
		catch (IOException | DocumentException e) {
			throw new ExceptionConverter(e);
		}
	}
}

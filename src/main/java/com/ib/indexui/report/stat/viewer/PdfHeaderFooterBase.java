package com.ib.indexui.report.stat.viewer;

import com.itextpdf.io.image.ImageData;
import com.itextpdf.io.image.ImageDataFactory;
import com.itextpdf.layout.element.Image;
import com.itextpdf.layout.property.TextAlignment;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;

/**
 * Common methods for both {@link PdfHeaderFooterPortrait} and {@link PdfHeaderFooterLandscape} classes.
 *
 */
public class PdfHeaderFooterBase {

	/**
	 * Path to footer image
	 */
	protected static final String FOOTER_IMAGE = "/images/footerReport.png";
	/**
	 * Path to header image
	 */
	protected static final String HEADER_IMAGE = "/images/headerReport.png";

	protected static final String NEW_LINE = "\n";

	/**
	 * Retrieve an image from given path and create a {@link Image} instance.
	 *
	 * @param name - absolute path (classpath) to the image
	 * @return
	 * @throws MalformedURLException
	 * @throws UnsupportedEncodingException
	 * @throws IOException
	 */
	protected Image createImage(String name) throws MalformedURLException, UnsupportedEncodingException, IOException {

		// getResource returns null for a missing resource, and the next line would then throw
		// NullPointerException.
		URL urlImg = Thread.currentThread().getContextClassLoader().getResource(name);
		// Replace %20 with white spaces
		String path = URLDecoder.decode(urlImg.getPath(), "UTF-8");
		ImageData imageData = ImageDataFactory.create(path);
		return new Image(imageData).setTextAlignment(TextAlignment.CENTER);
	}

}

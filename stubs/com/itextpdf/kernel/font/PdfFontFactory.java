/* Stand-in for iText 7's com.itextpdf.kernel.font.PdfFontFactory (not available here): fonts through OpenPDF. */
package com.itextpdf.kernel.font;

import com.lowagie.text.DocumentException;
import com.lowagie.text.pdf.BaseFont;

import java.io.IOException;
import java.util.Arrays;

/** Създаване на шрифтове. */
public final class PdfFontFactory {

	/**
	 * Последният създаден шрифт. Справките създават шрифт за всяка клетка от едни и същи байтове; така файлът се
	 * чете веднъж и в PDF-а има един вграден шрифт вместо по един за всяка клетка.
	 */
	private static byte[]	lastProgram;
	private static String	lastKey;
	private static BaseFont	lastFont;

	private PdfFontFactory() {
	}

	/**
	 * Шрифт от съдържанието на TrueType файл.
	 *
	 * @param fontProgram байтовете на .ttf файла
	 * @param encoding    кодировка, напр. {@link com.itextpdf.io.font.PdfEncodings#IDENTITY_H}
	 * @param embedded    дали шрифтът (използваните глифове) се вгражда в PDF-а
	 * @throws IOException при липсващи или негодни байтове
	 */
	public static synchronized PdfFont createFont(byte[] fontProgram, String encoding, boolean embedded) throws IOException {
		if (fontProgram == null) {
			throw new IOException("Липсва съдържанието на шрифта");
		}
		String key = encoding + "/" + embedded;
		// Unlike iText, which builds a font per call, equal bytes and settings share one BaseFont.
		if (!key.equals(lastKey) || !Arrays.equals(fontProgram, lastProgram)) {
			try {
				// OpenPDF разпознава TrueType по окончанието на името; самото име няма значение
				lastFont = BaseFont.createFont("font.ttf", encoding, embedded, false, fontProgram, null);
			}
			catch (DocumentException e) {
				throw new IOException(e);
			}
			lastProgram = fontProgram;
			lastKey = key;
		}
		return new PdfFont(lastFont);
	}
}

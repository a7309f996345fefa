/* Stand-in for iText 7's com.itextpdf.layout.element.AbstractElement (not available here). */
package com.itextpdf.layout.element;

import com.itextpdf.kernel.font.PdfFont;
import com.itextpdf.layout.property.TextAlignment;
import com.lowagie.text.Font;

/**
 * Общото на елементите: шрифт, размер и подравняване на текста. Незададените се наследяват от елемента, в
 * който е добавен този, а най-горе са Helvetica, 12 и ляво.
 *
 * @param <T> самият елемент - методите за задаване го връщат
 */
public abstract class AbstractElement<T extends AbstractElement<T>> implements IElement {

	private static final float	DEFAULT_FONT_SIZE	= 12;

	private AbstractElement<?>	parent;
	private PdfFont				font;
	private Float				fontSize;
	private TextAlignment		textAlignment;

	public T setFont(PdfFont font) {
		this.font = font;
		return self();
	}

	public T setFontSize(float fontSize) {
		this.fontSize = fontSize;
		return self();
	}

	public T setTextAlignment(TextAlignment textAlignment) {
		this.textAlignment = textAlignment;
		return self();
	}

	@SuppressWarnings("unchecked")
	T self() {
		return (T) this;
	}

	/** Записва този елемент като родител на <code>child</code>, за да наследи той шрифта и т.н. */
	<E extends IElement> E adopt(E child) {
		((AbstractElement<?>) child).parent = this;
		return child;
	}

	/** Шрифтът на OpenPDF за текст в този елемент; <code>style</code> е от {@link Font} (BOLD, ITALIC). */
	Font openPdfFont(int style) {
		PdfFont f = null;
		Float size = null;
		for (AbstractElement<?> e = this; e != null; e = e.parent) {
			f = f != null ? f : e.font;
			size = size != null ? size : e.fontSize;
		}
		float s = size != null ? size : DEFAULT_FONT_SIZE;
		// при шрифт от байтове OpenPDF симулира удебеляването и курсива
		return f != null ? new Font(f.toOpenPdf(), s, style) : new Font(Font.HELVETICA, s, style);
	}

	TextAlignment textAlignment() {
		for (AbstractElement<?> e = this; e != null; e = e.parent) {
			if (e.textAlignment != null) {
				return e.textAlignment;
			}
		}
		return null;
	}
}

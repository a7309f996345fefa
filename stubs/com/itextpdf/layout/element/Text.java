/* Stand-in for iText 7's com.itextpdf.layout.element.Text (not available here). */
package com.itextpdf.layout.element;

import com.itextpdf.kernel.colors.Color;
import com.lowagie.text.Chunk;
import com.lowagie.text.Font;

/** Текст в ред на абзац. */
public class Text extends AbstractElement<Text> implements ILeafElement {

	private final String	text;
	private int				style	= Font.NORMAL;
	private Color			backgroundColor;

	public Text(String text) {
		this.text = text;
	}

	public Text setBold() {
		style |= Font.BOLD;
		return this;
	}

	public Text setItalic() {
		style |= Font.ITALIC;
		return this;
	}

	/** Фон зад текста; <code>null</code> - без фон. */
	public Text setBackgroundColor(Color backgroundColor) {
		this.backgroundColor = backgroundColor;
		return this;
	}

	@Override
	public Chunk toOpenPdf() {
		Chunk chunk = new Chunk(text, openPdfFont(style));
		if (backgroundColor != null) {
			chunk.setBackground(backgroundColor.toOpenPdf());
		}
		return chunk;
	}
}

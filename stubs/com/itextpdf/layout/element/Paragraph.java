/* Stand-in for iText 7's com.itextpdf.layout.element.Paragraph (not available here). */
package com.itextpdf.layout.element;

import com.itextpdf.layout.property.TextAlignment;

import java.util.ArrayList;
import java.util.List;

/** Абзац. Вложен абзац се подрежда в реда на външния и след него редът свършва. */
public class Paragraph extends AbstractElement<Paragraph> implements IBlockElement {

	private final List<IElement> children = new ArrayList<>();

	public Paragraph() {
	}

	public Paragraph(String text) {
		add(text);
	}

	public Paragraph(Text text) {
		add(text);
	}

	public Paragraph add(String text) {
		return add(new Text(text));
	}

	public Paragraph add(ILeafElement element) {
		children.add(adopt(element));
		return this;
	}

	public Paragraph add(IBlockElement element) {
		children.add(adopt(element));
		return this;
	}

	@Override
	public com.lowagie.text.Paragraph toOpenPdf() {
		com.lowagie.text.Paragraph paragraph = new com.lowagie.text.Paragraph();
		TextAlignment alignment = textAlignment();
		if (alignment != null) {
			paragraph.setAlignment(alignment.toOpenPdf());
		}
		for (IElement child : children) {
			paragraph.add(child.toOpenPdf());
		}
		return paragraph;
	}
}

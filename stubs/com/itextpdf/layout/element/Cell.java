/* Stand-in for iText 7's com.itextpdf.layout.element.Cell (not available here). */
package com.itextpdf.layout.element;

import com.itextpdf.layout.property.HorizontalAlignment;
import com.itextpdf.layout.property.VerticalAlignment;
import com.lowagie.text.pdf.PdfPCell;

import java.util.ArrayList;
import java.util.List;

/** Клетка на {@link Table}; рамка 0.5 и отстъп 2 точки. */
public class Cell extends AbstractElement<Cell> implements IBlockElement {

	private final int					rowspan;
	private final int					colspan;
	private final List<IBlockElement>	children	= new ArrayList<>();
	private HorizontalAlignment			horizontalAlignment;
	private VerticalAlignment			verticalAlignment;

	public Cell() {
		this(1, 1);
	}

	/** Стойности под 1 се броят за 1. */
	public Cell(int rowspan, int colspan) {
		this.rowspan = Math.max(1, rowspan);
		this.colspan = Math.max(1, colspan);
	}

	public Cell add(IBlockElement element) {
		children.add(adopt(element));
		return this;
	}

	/** Мястото на клетката, а не на текста в нея - текстът се подравнява с setTextAlignment на абзаца. */
	public Cell setHorizontalAlignment(HorizontalAlignment horizontalAlignment) {
		this.horizontalAlignment = horizontalAlignment;
		return this;
	}

	public Cell setVerticalAlignment(VerticalAlignment verticalAlignment) {
		this.verticalAlignment = verticalAlignment;
		return this;
	}

	@Override
	public PdfPCell toOpenPdf() {
		PdfPCell cell = new PdfPCell();
		cell.setRowspan(rowspan);
		cell.setColspan(colspan);
		if (horizontalAlignment != null) {
			// в клетка с елементи OpenPDF не мести текста по него - както и iText
			cell.setHorizontalAlignment(horizontalAlignment.toOpenPdf());
		}
		if (verticalAlignment != null) {
			cell.setVerticalAlignment(verticalAlignment.toOpenPdf());
		}
		for (IBlockElement child : children) {
			cell.addElement(child.toOpenPdf());
		}
		return cell;
	}
}

/* Stand-in for iText 7's com.itextpdf.layout.element.Table (not available here). */
package com.itextpdf.layout.element;

import com.itextpdf.layout.property.HorizontalAlignment;
import com.itextpdf.layout.property.UnitValue;
import com.lowagie.text.Element;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfPTable;

import java.util.ArrayList;
import java.util.List;

/** Таблица с колони с еднаква ширина; клетките се нареждат по редове, като се прескачат заетите от rowspan. */
public class Table extends AbstractElement<Table> implements IBlockElement {

	private final int			numColumns;
	private final List<Cell>	cells	= new ArrayList<>();
	private HorizontalAlignment	horizontalAlignment;
	private UnitValue			width;

	public Table(int numColumns) {
		this.numColumns = numColumns;
	}

	/** Мястото на таблицата в страницата, когато е по-тясна от нея; по подразбиране вляво. */
	public Table setHorizontalAlignment(HorizontalAlignment horizontalAlignment) {
		this.horizontalAlignment = horizontalAlignment;
		return this;
	}

	/** Засяга само двустранно подравнен текст, а в таблиците няма такъв - не се пази. */
	public Table setSpacingRatio(float spacingRatio) {
		return this;
	}

	/** Ширините на колоните не зависят от съдържанието - така подрежда таблиците OpenPDF винаги. */
	public Table setFixedLayout() {
		return this;
	}

	public Table setWidth(UnitValue width) {
		this.width = width;
		return this;
	}

	public Table addCell(Cell cell) {
		cells.add(adopt(cell));
		return this;
	}

	@Override
	public PdfPTable toOpenPdf() {
		PdfPTable table = new PdfPTable(numColumns);
		// Without a width the table gets OpenPDF's default 80%, not a content-fitted width as in
		// iText.
		if (width != null) {
			table.setWidthPercentage(width.getValue());
		}
		table.setHorizontalAlignment(horizontalAlignment != null ? horizontalAlignment.toOpenPdf() : Element.ALIGN_LEFT);
		for (Cell cell : cells) {
			table.addCell(cell.toOpenPdf());
		}
		// OpenPDF изпуска недовършен последен ред, а iText го показва: допълва се с клетки без рамка
		table.getDefaultCell().setBorder(Rectangle.NO_BORDER);
		table.completeRow();
		return table;
	}
}

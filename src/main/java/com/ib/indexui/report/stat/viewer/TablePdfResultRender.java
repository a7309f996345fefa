package com.ib.indexui.report.stat.viewer;

import com.ib.indexui.report.stat.InfoCellHeader;
import com.ib.indexui.report.stat.LayoutElement;
import com.ib.system.exceptions.UnexpectedResultException;
import com.itextpdf.io.font.PdfEncodings;
import com.itextpdf.kernel.colors.Color;
import com.itextpdf.kernel.font.PdfFont;
import com.itextpdf.kernel.font.PdfFontFactory;
import com.itextpdf.layout.Document;
import com.itextpdf.layout.element.Cell;
import com.itextpdf.layout.element.Paragraph;
import com.itextpdf.layout.element.Table;
import com.itextpdf.layout.element.Text;
import com.itextpdf.layout.property.HorizontalAlignment;
import com.itextpdf.layout.property.UnitValue;
import com.itextpdf.layout.property.VerticalAlignment;
import com.lowagie.text.DocumentException;

import java.io.IOException;
import java.util.List;
import java.util.SortedSet;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Модел за PDF съдържание за статистически справки от тип Таблица.
 */
public class TablePdfResultRender extends PdfResultRender<TableModel> {
	
	private static final long	serialVersionUID	= -1702499386934187019L;
	private static final Logger	LOGGER				= LoggerFactory.getLogger(TablePdfResultRender.class);
	
	public TablePdfResultRender(TableModel model) throws UnexpectedResultException {
		super(model);
		
		LOGGER.info(" >> TablePdfResultRender 2!!!"); // log

		setExportResult(buildExportedObject()); // build the resulted object
	}
	
	/**
	 * Подготвя легендата за колоните и редовете .
	 */
	@Override
	protected void writeLegend(Document document) throws DocumentException, IOException {
		
		String legendTitle = getMessageResourceString(UI_LABELS, "statReport.legend");
		String legendColumns = getMessageResourceString(UI_LABELS, "statReport.legendColumns");
		String legendRows = getMessageResourceString(UI_LABELS, "statReport.legendRows");
		PdfFont FONT = PdfFontFactory.createFont(bytes, PdfEncodings.IDENTITY_H, true);
		
		Paragraph ph = new Paragraph("");
		ph.add(new Text(legendTitle).setBold().setFontSize(9f).setFont(FONT));
		ph.add(new Text(NEW_LINE));
		String label = null;
		Color color = null;
		
		if (!getModel().getyHeaderLabels().isEmpty()) {
			ph.add(new Text(legendColumns).setFontSize(9f).setFont(FONT));
			for (LayoutElement e : getModel().getyHeaderLabels()) {
				ph.add(new Text(NEW_LINE));
				
				label = getModel().getLayoutElements().get(e.getId()).getTekst();
				writeLegendLine(ph, color, label);
			}
			ph.add(new Text(NEW_LINE));
		}
		
		if (!getModel().getxHeaderLabels().isEmpty()) {
			ph.add(new Text(legendRows).setFontSize(9f).setFont(FONT));
			for (LayoutElement e : getModel().getxHeaderLabels()) {
				ph.add(new Text(NEW_LINE));
				
				label = getModel().getLayoutElements().get(e.getId()).getTekst();
				writeLegendLine(ph, color, label);
			}
		}
		
		document.add(ph);
	}
	
	/**
	 * Добавя ред в легенда
	 */
	private void writeLegendLine(Paragraph paragraph, Color color, String text) throws IOException {
		
		Text legendBox = new Text(" ").setBackgroundColor(color);
		paragraph.add(legendBox);
		addSpacing(paragraph);
		PdfFont FONT = PdfFontFactory.createFont(bytes, PdfEncodings.IDENTITY_H, true);
		Text legendLabel = new Text(text).setFontSize(9f).setFont(FONT);
		paragraph.add(legendLabel);
	}
	
	/**
	 * Подготвя печатните части на таблицата. Всяка част съдържа най-много 10 колони (заедно със заглавните отляво)
	 * и се отпечатва като самостоятелна таблица, последователно, една след друга.
	 */
	@Override
	protected void writeTables(Document document) throws DocumentException, IOException {
		
		List<TableRow> rows = getModel().getRows();
		int leftHeaderColumns = getModel().getRowHeadersCount();
		int startContentColumn = 0; // next (first) column of Y-header (not row)
		// Each printed part holds at most 10 columns including the left row headers; with 3 header
		// columns, 7 content columns go into each part. With 10 or more header columns each part
		// still takes one content column, so the loop always advances.
		int contentColumnsToProceed = Math.max(MAX_COLUMNS_PER_TABLE - leftHeaderColumns, 1);
		// The number of parts comes from the Y headers; with 23 content columns and 7 per part,
		// parts start at 0, 7, 14 and 21, giving 4 tables.
		int contentColumns = getModel().getAllYHeaders().size();
		int tableNum = 1;
		// loop Y table parts
		while (startContentColumn < contentColumns) {
			// write one part
			startContentColumn = writeTable(
					tableNum,
					document,
					rows,
					leftHeaderColumns,
					startContentColumn,
					contentColumnsToProceed,
					contentColumns);
			tableNum++;
		}
		
		LOGGER.debug("Total number of tables : {}", tableNum - 1);
	}
	
	/**
	 * Записва една част от таблицата (заглавия и съдържание) и връща първата колона на следващата част.
	 */
	private int writeTable(int tableNum, Document document, List<TableRow> rows, int leftHeaderColumns, int startColumn, int contentColumnsToProceed, int totalContentColumns) throws DocumentException, IOException {
		
		SortedSet<Header> headerColumns = getModel().getAllYHeaders();
		// With no Y headers the start column is returned unchanged; the caller's loop is already
		// skipped in that case because contentColumns is zero.
		if (headerColumns.size() == 0) {
			// nothing to write
			return startColumn;
		}
		
		int totalTableColumns = contentColumnsToProceed;
		// The last part holds only the columns that remain, e.g. 23 - 21 = 2, so it is narrower
		// than the others.
		int columnsToTheEnd = totalContentColumns - startColumn;
		if (totalTableColumns > columnsToTheEnd) {
			totalTableColumns = columnsToTheEnd;
		}
		int allColumns = leftHeaderColumns + totalTableColumns;
		int rowsCount = rows.size();
		
		// calculate columns relative widths
		if (tableNum == 1) {
			// Widths are computed only once, from the first part's column count, and later parts
			// reuse them.
			calculateColumnWidths(document, allColumns);
		}
		
		// columns = 1 + x, rows = y
		if (tableNum == 1) {
			// The left header layout is the same for every part, so its span model is built only
			// once; the top header model is rebuilt for each part because its columns change.
			getSpanModel().initLeftHeader(rowsCount, leftHeaderColumns);
			// calculate model - left headers
			prepareLeftHeaderModel(rows);
		}
		
		// calculate model - top headers
		int headerRowsCount = getModel().getTopHeaderRowsCount();
		getSpanModel().initTopHeader(headerRowsCount, allColumns);
		
		Table table = new Table(allColumns).setHorizontalAlignment(HorizontalAlignment.LEFT).setSpacingRatio(5f).setFixedLayout()
				.setWidth(UnitValue.createPercentValue(100));
		
		// calculate model - top headers
		prepareTopHeaderModel(leftHeaderColumns, startColumn, headerColumns, totalTableColumns, headerRowsCount);
		
		// write top headers - colspan
		writeTopHeader(leftHeaderColumns, startColumn, headerColumns, totalTableColumns, headerRowsCount, table);
		
		// write content
		writeContent(rows, startColumn, totalTableColumns, rowsCount, table);
		document.add(table);
		// This returns the start plus the full step rather than the number of columns actually
		// written; on the last part that overshoots the total, which is what ends the caller's
		// loop.
		return startColumn + contentColumnsToProceed;
	}
	
	/**
	 * Подготвя данните за горната показваема част на таблиците.
	 */
	private void prepareTopHeaderModel(int leftHeaderColumns, int startColumn, SortedSet<Header> headerColumns, int totalTableColumns, int headerRowsCount) {
		// loop rows
		for (int rowIdx = 0; rowIdx < headerRowsCount; rowIdx++) {
			int headerCounter = 0;
			int currColumn = 0;
			int currContentColumn = startColumn;
			// empty left top headers
			for (int cellIdx = 0; cellIdx < leftHeaderColumns; cellIdx++) {
				// These empty keys fill the top-left corner above the row headers, so top keys for
				// content start at index leftHeaderColumns.
				getSpanModel().addTopKey(rowIdx, headerCounter++, Header.buildHKey(null));
			}
			// Y headers
			for (Header h : headerColumns) {
				// check if columns should be writed
				if (writeCol(totalTableColumns, startColumn, currContentColumn, currColumn)) {
					// Each Y header needs at least headerRowsCount levels, or this index is out of
					// range.
					InfoCellHeader hCell = h.getHeaders()[rowIdx];
					getSpanModel().addTopKey(rowIdx, headerCounter++, Header.buildHKey(hCell));
					currContentColumn++;
				}
				currColumn++;
			} // Y headers
		} // rows
		
		// Spans must be calculated after every key for the part has been added.
		getSpanModel().calculateTopSpans();
	}
	
	/**
	 * Подготвя данните за лявата показваема част от таблиците.
	 */
	private void prepareLeftHeaderModel(List<TableRow> rows) {
		TableRow row = null;
		int headerCounter = 0;
		// loop rows
		for (int rowIdx = 0; rowIdx < rows.size(); rowIdx++) {
			headerCounter = 0;
			row = rows.get(rowIdx);
			if (row != null) {
				for (InfoCellHeader h : row.getHeader().getHeaders()) {
					getSpanModel().addLeftKey(rowIdx, headerCounter++, Header.buildHKey(h));
				}
			}
		}
		
		getSpanModel().calculateLeftSpans();
	}
	
	/**
	 * Записва в таблицата горната й части.
	 */
	private void writeTopHeader(int leftHeaderColumns, int startColumn, SortedSet<Header> headerColumns, int totalTableColumns, int headerRowsCount, Table table) throws IOException {
		
		int span = 0;
		// loop rows
		for (int rowIdx = 0; rowIdx < headerRowsCount; rowIdx++) {
			int headerCounter = 0;
			int currColumn = 0;
			int currContentColumn = startColumn;
			// empty left top headers
			for (int cellIdx = 0; cellIdx < leftHeaderColumns; cellIdx++) {
				// The key indexes here must follow prepareTopHeaderModel exactly, or spans are
				// looked up for the wrong cells.
				span = getSpanModel().topSpan(rowIdx, headerCounter);
				createTopHeaderCell(table, null, rowIdx, span);
				headerCounter++;
			}
			// Y headers
			for (Header h : headerColumns) {
				// check if columns should be writed
				if (writeCol(totalTableColumns, startColumn, currContentColumn, currColumn)) {
					span = getSpanModel().topSpan(rowIdx, headerCounter);
					InfoCellHeader hCell = h.getHeaders()[rowIdx];
					createTopHeaderCell(table, hCell, rowIdx, span);
					currContentColumn++;
					headerCounter++;
				}
				currColumn++;
			} // Y headers
		} // rows
	}
	
	/**
	 * Създава и записва едно поле от горна част на таблицата.
	 */
	private void createTopHeaderCell(Table table, InfoCellHeader hCell, int rowIdx, int span) throws IOException {
		// skip span = 0
		if (span < 1) {
			return;
		}
		boolean styleAsUnit = false;
		
		Cell cell = new Cell(0, span);
		Paragraph p = null;
		
		PdfFont FONT = PdfFontFactory.createFont(bytes, PdfEncodings.IDENTITY_H, true);
		
		if (hCell != null) {
			String text = wrap(hCell.getTekst(), styleAsUnit);
			p = new Paragraph().add(text != null ? text : "");
			cell.add(p);
		} else {
			p = new Paragraph().add("");
			cell.add(p);
		}
		
		cell.setVerticalAlignment(VerticalAlignment.MIDDLE).setHorizontalAlignment(HorizontalAlignment.LEFT).setFont(FONT).setFontSize(9f);
		table.addCell(cell);
	}
	
	/**
	 * Огражда текста в скоби, ако wrap е true и текстът не е празен.
	 */
	private static String wrap(String s, boolean wrap) {
		
		// With s null or empty, or wrap false, s is returned as is, so the result can still be
		// null.
		return (wrap && StringUtils.isNotEmpty(s) ? "(".concat(s).concat(")") : s);
	}
	
	/**
	 * Записва тялото на таблицата: левите заглавия на редовете и стойностите.
	 */
	private void writeContent(List<TableRow> rows, int startColumn, int totalTableColumns, int rowsCount, Table table) throws IOException {
		TableRow row = null;
		int headerCounter = 0;
		int span = 0;
		// loop rows
		for (int rowIdx = 0; rowIdx < rowsCount; rowIdx++) {
			headerCounter = 0;
			int currColumn = 0;
			int currContentColumn = startColumn;
			row = rows.get(rowIdx);
			if (row != null) {
				for (InfoCellHeader h : row.getHeader().getHeaders()) {
					span = getSpanModel().leftSpan(rowIdx, headerCounter);
					// Left spans come from the model built for the first part, and the same rows
					// are written again in every part.
					createLeftHeaderCell(table, h, span);
					headerCounter++;
				}
				// loop columns
				for (TableCell c : row.getCells().values()) {
					if (writeCol(totalTableColumns, startColumn, currContentColumn, currColumn)) {
						// write params
						createContentCell(table, c, (rowIdx % 2 == 0 ? CONTENT_COLOR_EVEN : CONTENT_COLOR_ODD));
						currContentColumn++;
					}
					currColumn++;
				}
			}
		}
	}
	
	/**
	 * Създава и записва едно поле от лява част на таблицата.
	 */
	private void createLeftHeaderCell(Table table, InfoCellHeader hCell, int span) throws IOException {
		// skip span = 0
		if (span < 1) {
			return;
		}

		Cell cell = new Cell(span, 0);
		Paragraph p = null;
		float indent = 0;
		
		PdfFont FONT = PdfFontFactory.createFont(bytes, PdfEncodings.IDENTITY_H, true);
		if (hCell != null) {
			String textContent = hCell.getTekst();
			p = new Paragraph().add(textContent != null ? textContent : "");
			cell.add(p);
			indent = indent(hCell);
		} else {
			p = new Paragraph().add("");
			cell.add(p);
		}
		cell.setVerticalAlignment(VerticalAlignment.MIDDLE).setHorizontalAlignment(HorizontalAlignment.LEFT).setFont(FONT).setFontSize(9f);
		table.addCell(cell);
	}
	
	/**
	 * Създава и записва едно поле от самата таблица (числото).
	 */
	private void createContentCell(Table table, TableCell tCell, Color color) throws IOException {
		// A null cell or an empty value prints as an empty string.
		String value = (tCell != null && StringUtils.isNotEmpty(tCell.getValue()) ? tCell.getValue() : "");
		
		PdfFont FONT = PdfFontFactory.createFont(bytes, PdfEncodings.IDENTITY_H, true);
		Paragraph p = new Paragraph()
				.add(value);
		Cell cell = new Cell().add(p).setHorizontalAlignment(HorizontalAlignment.RIGHT).setVerticalAlignment(VerticalAlignment.BOTTOM).setFont(FONT).setFontSize(9f);
		table.addCell(cell);
	}
	
	/**
	 * Изчислява отстъпа на дадения хедър според нивото му.
	 */
	private float indent(InfoCellHeader hCell) {
		int level = getModel().getIndentLevel(hCell);
		// Each level adds 10 points, so level 2 gives 20; zero or negative levels give no indent.
		if (level > 0) {
			return level * 10f; // 10f customize indent value
		}
		return 0f;
	}

}

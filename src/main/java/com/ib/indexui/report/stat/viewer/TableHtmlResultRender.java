package com.ib.indexui.report.stat.viewer;

import com.ib.indexui.report.stat.InfoCellHeader;
import com.ib.indexui.report.stat.LayoutElement;
import com.ib.system.exceptions.UnexpectedResultException;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;

import javax.faces.component.UIComponent;
import javax.faces.component.html.HtmlInputHidden;
import javax.faces.component.html.HtmlOutputText;
import javax.faces.component.html.HtmlPanelGrid;

import org.apache.commons.lang3.StringUtils;
import org.primefaces.component.column.Column;
import org.primefaces.component.panelgrid.PanelGrid;
import org.primefaces.component.row.Row;
import org.primefaces.component.spacer.Spacer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Рендерира резултата като HTML таблица.
 * Използва <b>PanelGrid, Row и Column</b> от библиотеката Primefaces.
 */
public class TableHtmlResultRender extends BaseResultRender<TableModel, PanelGrid> {

	private static final long	serialVersionUID	= 6278520795933134982L;
	/** Max count of result cells that can be rendered as HTML - 100 000. */
	private static final int					MAX_HTML_INFOCELLS								= 100000;
	/** Max count of rows that can be rendered as HTML - 10 000. */
	private static final int					MAX_HTML_ROWS									= 10000;
	/** maksimalen broj kolonki - 1000. */
	private static final int					MAX_HTML_COLS									= 1000;
	// Start of the background style of the cells, e.g.
	// style="background-color: rgb(246, 210, 0) !important; border-color: white !important;"
	private static final String				BACKGROUND_COLOR_RGB							= "background-color: rgb(";
	private static final String				COMMA											= ",";
	/**
	 * Индекс, където в node-a на header на HTML таблица се съхранява LayoutId.
	 */
	private static final int				HEADER_HIDDEN_LAYOUT_ID_IDX					= 1;
	/**
	 * Индекс, където в node-a на header на html таблица седи текстът на header-a.
	 */
	private static final int				HEADER_TEXT_IDX								= 0;
	// end of the background style
	private static final String				IMPORTANT_BORDER_COLOR_WHITE_IMPORTANT		= ") !important; border-color: white !important;";
	// start of the indent style of the row headers
	private static final String				PADDING_LEFT								= "display: inline-block !important; padding-left: ";
	/**
	 * край на стила за отстъп
	 */
	private static final String				PX_IMPORTANT								= "px !important;";

	private static final Logger				LOGGER											= LoggerFactory.getLogger(TableHtmlResultRender.class);
	private static final String				SQUARE_SIZE										= "20px";
	private static final String				STYLE_COL_HEADER								= "col-header";
	private static final String				STYLE_COL_HEADER_UNIT							= "col-header-unit";

	private static final String				STYLE_CONTENT_EVEN								= "row-even";
	private static final String				STYLE_CONTENT_ODD								= "row-odd";

	// Notification style for maximum result limit exceeded:
	private static final String				STYLE_MAX_RESULT_LIMIT_EXCEEDED					= "max_result_limit_exceeded";
	private static final String				STYLE_RESULT_LEGEND								= "result-legend";
	private static final String				STYLE_ROW_HEADER								= "row-header";
	/** whether the built result has content */
	private boolean							resultAvailable									= true;

	/**
	 * Creates the legend components of one axis: the label, followed by a color
	 * square and text for each layout element.
	 */
	private static List<UIComponent> createAxeLegendComponents(TableModel model, List<LayoutElement> headerLabels, String text) {

		List<UIComponent> components = new ArrayList<>();
		if (headerLabels.isEmpty()) {
			return components;
		}

		components.add(createHtmlOutput(text, null));
		// Each legend is made of text, a blank square, and then a colored square, a caption and a
		// blank square for each element. So n elements give 2 + 3n components, and an empty label
		// list gives nothing, not even the axis text.
		components.add(createLegendSquare(null));
		Color background = null;
		for (LayoutElement e : headerLabels) {
			background = model.findLayoutColor(e);
			components.add(createLegendSquare(background));
			components.add(createHtmlOutput(e.getTekst(), null));
			components.add(createLegendSquare(null));
		}

		return components;
	}

	private static String createBackgroundStyle(Color color) {

		// For example, Color(246, 210, 0) produces "background-color: rgb(246,210,0) !important;
		// border-color: white !important;". The color must not be null.
		return BACKGROUND_COLOR_RGB.concat(String.valueOf(color.getRed())).concat(COMMA).concat(String.valueOf(color.getGreen())).concat(COMMA)
				.concat(String.valueOf(color.getBlue())).concat(IMPORTANT_BORDER_COLOR_WHITE_IMPORTANT);
	}

	/**
	 * Create cell in content row.
	 * 
	 * @param rowNum
	 *            number of the row, used for row striping
	 * @param tableCell
	 *            cell data
	 * @return column - cell component
	 */
	private static UIComponent createContentCell(int rowNum, TableCell tableCell) {

		Column cell = new Column();
		// Row numbers start at 1, so the first content row gets the odd style.
		cell.setStyleClass(rowNum % 2 == 0 ? STYLE_CONTENT_EVEN : STYLE_CONTENT_ODD);
		cell.getChildren().add(createHtmlOutput(tableCell.getValue(), null));
		return cell;
	}

	private static HtmlOutputText createHtmlOutput(String value, String styleClass) {

		HtmlOutputText output = new HtmlOutputText();
		if (value != null) {
			output.setValue(value);
		} else {
			output.setValue("");
		}

		if (styleClass != null) {
			output.setStyleClass(styleClass);
		}

		return output;
	}

	// Panel with the color legend of both axes.
	private static HtmlPanelGrid createLegends(TableModel model) {

		HtmlPanelGrid legendGrid = new HtmlPanelGrid();
		legendGrid.setStyleClass(STYLE_RESULT_LEGEND);

		// The y header labels make up the column legend and the x labels make up the row legend,
		// following the message keys used here.
		List<UIComponent> yComponents = createAxeLegendComponents(model, model.getyHeaderLabels(),
				getMessageResourceString(UI_LABELS, "statReport.legendColumns"));

		List<UIComponent> xComponents = createAxeLegendComponents(model, model.getxHeaderLabels(),
				getMessageResourceString(UI_LABELS, "statReport.legendRows"));
		// how many columns (in a grid) we need.
		int diff = yComponents.size() - xComponents.size();
		// The grid is as wide as the longer axis list. When the column-axis list is shorter,
		// spacers are appended so the row-axis legend starts on a new grid line. When the row-axis
		// list is shorter, its last line is simply left partly filled.
		legendGrid.setColumns(diff > 0 ? yComponents.size() : xComponents.size());
		if (yComponents.size() > 0) {
			if (diff < 0) {
				for (int i = diff; i < 0; i++) {
					yComponents.add(new Spacer());
				}
			}
			legendGrid.getChildren().addAll(yComponents);
		}

		if (xComponents.size() > 0) {
			legendGrid.getChildren().addAll(xComponents);
		}

		return legendGrid;
	}

	private static Spacer createLegendSquare(Color background) {

		Spacer square = new Spacer();
		square.setWidth(SQUARE_SIZE);
		square.setHeight(SQUARE_SIZE);
		if (background != null) {
			square.setStyle(createBackgroundStyle(background));
		}

		return square;
	}

	/** Indicates is it prepare result table with legend. */
	private boolean											viewLegend;

	/**
	 * Constructor of the <code>TableHtmlResultRender</code>. Builds the result
	 * components from the model.
	 * 
	 * @param model
	 *            to prepare result components from
	 * @param vLegend
	 *            whether to add the color legend
	 * @throws UnexpectedResultException
	 */
	public TableHtmlResultRender(TableModel model, boolean vLegend) throws UnexpectedResultException {

		super(model);
		viewLegend = vLegend;
		// The grid is built during construction, so the viewLegend field must be set before this
		// call.
		setExportResult(buildExportedObject());
	}

	/** {@inheritDoc} */
	@Override
	public PanelGrid buildExportedObject() {

		boolean limitExceeded = false;
		PanelGrid grid = new PanelGrid();
		if (MAX_HTML_ROWS < getModel().getRowsCount()) {
			limitExceeded = true;
		}
		if (MAX_HTML_COLS < getModel().getColumnsCount()) {
			limitExceeded = true;
		}
		if (MAX_HTML_INFOCELLS < getModel().getResultCellsCount()) {
			limitExceeded = true;
		}

		if (limitExceeded) {
			HtmlOutputText message = createHtmlOutput(
					"Резултатът не може да бъде визуализиран.  Моля, ограничете размера!",
					STYLE_MAX_RESULT_LIMIT_EXCEEDED);
			grid.getChildren().add(new Spacer());
			grid.getChildren().add(message);
			grid.getChildren().add(new Spacer());
			return grid;
		}

		long start = System.currentTimeMillis();
		PanelGrid resultGrid = new PanelGrid();
		List<Row> headerRows = createHeaderRows();
		// Colspan runs before the corner cell is added. If it ran after, the corner cell would sit
		// at index 0 of the first header row and be compared with the first column header.
		colspan(headerRows, null);
		Column emptyCell = createCornerCell(headerRows);
		if (emptyCell != null) {
			// add it as the first node in the header rows
			headerRows.get(0).getChildren().add(0, emptyCell);
		}

		resultGrid.getChildren().addAll(headerRows);

		List<Row> contentRows = createContentRows();

		if (contentRows.size() > 0) {
			// taking as count of the content header cells count of the first row
			int rowHeaderCells = getModel().getRows().get(0).getHeader().getHeaders().length;
			rowspan(contentRows, rowHeaderCells);
			resultGrid.getChildren().addAll(contentRows);
			// add the legend of the result colors
			if (viewLegend) {
				grid.getChildren().add(createLegends(getModel()));
			}

			grid.getChildren().add(resultGrid);

		} else {
			// mark that the result is empty
			resultAvailable = false;
		}

		// This log line is also written when the result is empty, but it is skipped when the limit
		// notice is returned.
		LOGGER.info("DefID=" + getModel().getName() + ": HTML Table is prepared for "
				+ (System.currentTimeMillis() - start) + "ms.");

		return grid;
	}

	public boolean isResultAvailable() {

		return resultAvailable;
	}

	/**
	 * Merges equal adjacent header cells in a row by setting their colspan.
	 * 
	 * @param headerRows
	 *            rows to manage
	 * @param colsToProceed
	 *            the cols to proceed - otherwise all of the row children
	 */
	private void colspan(List<Row> headerRows, Integer colsToProceed) {

		if (headerRows == null || headerRows.isEmpty()) {
			return;
		}

		int colspan = 1;
		Column prevCell = null;
		Column prevParentCell = null;
		int prevParentSpan = 1;
		Column currCell = null;
		Column colToSpan = null;
		int columnsCount = 0;
		// the map should hold lists of col numbers in order, so that we can
		// remove the cells backwards
		Map<Integer, List<Integer>> colCellsToBeRemoved = new HashMap<>();
		List<UIComponent> parentColumns = new ArrayList<>();
		boolean merge = false;

		for (int rowIdx = 0; rowIdx < headerRows.size(); rowIdx++) {

			List<UIComponent> currColumns = headerRows.get(rowIdx).getChildren();

			columnsCount = colsToProceed == null ? currColumns.size() : colsToProceed;

			// A row with fewer children than the requested column count is skipped whole. A
			// single-column row is also skipped, and its cells keep their default span.
			if (columnsCount > 1 && columnsCount <= currColumns.size()) {

				for (int colIdx = 1; colIdx < columnsCount; colIdx++) {

					// A parent span of 2 or more means this column is still covered by the cell
					// that started the span, so the counter is only decremented here. When it
					// falls below 2, the parent cell at colIdx - 1 is read again. Parent indexes
					// are counted before any removal, because removals only happen after the loop.
					if (parentColumns.isEmpty() || prevParentSpan >= 2) {
					} else {
						prevParentCell = (Column) parentColumns.get(colIdx - 1);
						prevParentSpan = prevParentCell != null ? prevParentCell.getColspan() : 1;
					}
					// true when we are on the first row OR the cell on the
					// parent row still spans over this column
					merge = rowIdx == 0 || prevParentSpan > 1;
					prevCell = (Column) currColumns.get(colIdx - 1);
					currCell = (Column) currColumns.get(colIdx);

					// both cells are to be merged only if both are found
					// mergeable and they have same value
					if (merge && same(prevCell, currCell)) {
						colspan++;
						// register the col to be removed later on, do not
						// remove now
						if (colCellsToBeRemoved.get(rowIdx) == null) {
							colCellsToBeRemoved.put(rowIdx, new ArrayList<>());
						}

						colCellsToBeRemoved.get(rowIdx).add(colIdx);

					} else {
						// look back on the row for cell to apply the span
						colToSpan = (Column) currColumns.get(colIdx - colspan);
						colToSpan.setColspan(colspan);
						colspan = 1;
					}
					prevParentSpan--;

					// we have proceed till the end of the last column to be
					// checked, the cell that we looked back now is to be set
					// span or setting directly to the last one in the row to
					// span
					if (colIdx == columnsCount - 1) {
						// do not forget to apply prev col
						// if span is one, we apply on the actual. remember that
						// the iteration cell is not with span - must look back
						colToSpan = (Column) currColumns.get(colIdx - (colspan - 1));
						colToSpan.setColspan(colspan);
						// set colspan to 1 because we have already set it
						colspan = 1;
					}
				}

			}

			// The children of this row, with their spans set but before anything is removed,
			// become the parent reference for the next row.
			parentColumns.clear();
			parentColumns.addAll(currColumns);
		}

		// reverse loop to remove the columns from a row thats needs to be
		// removed. the reverse loop is needed because of the list, used as col
		// holder
		for (Integer rowNum : colCellsToBeRemoved.keySet()) {
			List<Integer> colsToRemoveFromRow = colCellsToBeRemoved.get(rowNum);
			// Indexes were added in ascending order, so they are removed from the highest down.
			// Removing a lower index first would shift the cells that come after it.
			for (int colIdx = colsToRemoveFromRow.size() - 1; colIdx >= 0; colIdx--) {
				headerRows.get(rowNum).getChildren().remove(colsToRemoveFromRow.get(colIdx).intValue());
			}
		}
	}

	/**
	 * Обхожда сет с редове на резултата и изгражда за всеки ред необходимите
	 * <code>Column</code> възли.
	 * 
	 * @return "tree" of rows with columns
	 */
	private List<Row> createContentRows() {

		List<Row> content = new ArrayList<>();

		List<TableRow> contentRows = getModel().getRows();
		int rowNum = 1;
		// build the content rows from Model
		for (TableRow t : contentRows) {
			content.add(createRow(rowNum++, t));
		}

		return content;
	}

	/**
	 * Create empty cell in column (corner cell) on left top of the result table..
	 * 
	 * @param headerRows
	 *            tree with the header rows in result table (i.e. excluding content
	 *            rows)
	 * @return <code>Column</code> to be the corner cell (top left) or null if
	 *         there are no header rows or no row header cells.
	 */
	private Column createCornerCell(List<Row> headerRows) {

		int emptyCellRowSpan = headerRows.size();
		int emptyCellColSpan = 0;
		List<TableRow> rows = getModel().getRows();
		if (rows.size() > 0 && rows.get(0) != null && rows.get(0).getHeader() != null
				&& rows.get(0).getHeader().getHeaders() != null) {
			emptyCellColSpan = rows.get(0).getHeader().getHeaders().length;
		}

		if (emptyCellRowSpan > 0 && emptyCellColSpan > 0) {
			Column emptyCell = (Column) createHeaderCell(getLanguage(), null, emptyCellRowSpan, emptyCellColSpan,
					getModel().getCornerCellColor(), true);

			emptyCell.setStyleClass(STYLE_ROW_HEADER);
			emptyCell.setResizable(true);
			return emptyCell;
		} else {
			return null;
		}
	}

	/**
	 * Creates header cell. The cell is <b>Primefaces</b> style component.
	 * 
	 * @param language
	 *            header language
	 * @param header
	 *            element if any to get cells info
	 * @param rowspan
	 *            the count of row space the cell must span
	 * @param colspan
	 *            the count of column space the cell must span
	 * @param backgroundColor
	 *            color of the background
	 * @param isTopHeader
	 *            whenever currently to create top header
	 * @return header column
	 */
	private UIComponent createHeaderCell(String language, InfoCellHeader header, Integer rowspan, Integer colspan,
			Color backgroundColor, boolean isTopHeader) {

		return createHeaderCell(language, header, rowspan, colspan, backgroundColor, isTopHeader, false);
	}

	// styleAsUnit - stilizirai kato klasa za edinica
	private UIComponent createHeaderCell(String language, InfoCellHeader header, Integer rowspan, Integer colspan,
			Color backgroundColor, boolean isTopHeader, boolean styleAsUnit) {

		Column column = new Column();

		if (rowspan != null) {
			column.setRowspan(rowspan);
		}
		if (colspan != null) {
			column.setColspan(colspan);
		}
		if (isTopHeader) {
			if (styleAsUnit) {
				column.setStyleClass(STYLE_COL_HEADER_UNIT);
			} else {
				column.setStyleClass(STYLE_COL_HEADER);
			}
		} else {
			column.setStyleClass(STYLE_ROW_HEADER);
		}

		if (backgroundColor != null) {
			column.setStyle(createBackgroundStyle(backgroundColor));
		}

		int level = getModel().getIndentLevel(header);

		String textStr = header != null ? TableModel.wrap(styleAsUnit, header.getTekst()) : null;
		HtmlOutputText text = createHtmlOutput(textStr, null);

		// Column headers are never indented. Row headers are indented only when the level is 0 or
		// more, at 15px per level, so level 2 gives a padding-left of 30px.
		if (!isTopHeader && level > -1) {
			// 15px indent per level
			int indent = level * 15;
			text.setStyle(PADDING_LEFT + indent + PX_IMPORTANT);
		}

		column.getChildren().add(HEADER_TEXT_IDX, text);
		// add layout id hidden input
		String layoutId = header != null && header.getElement() != null && header.getElement().getId() != null
				? String.valueOf(header.getElement().getId()) + header.getOrdering()
				: "";

		HtmlInputHidden hiddenLayoutId = new HtmlInputHidden();
		hiddenLayoutId.setValue(layoutId);

		// The text must be at index 0 and the hidden id at index 1. same() reads both by these
		// fixed indexes.
		column.getChildren().add(HEADER_HIDDEN_LAYOUT_ID_IDX, hiddenLayoutId);

		return column;
	}

	/**
	 * Builds the column header rows from the headers of the table model.
	 * 
	 * @return <code>List</code> with header rows
	 */
	private List<Row> createHeaderRows() {

		List<Row> headerRows = new ArrayList<>();
		SortedSet<Header> headerColumns = getModel().getAllYHeaders();
		// rows = colums in the headerColumns model. the result array of a
		// header contains rows for each column in result
		if (headerColumns.size() > 0) {
			int headerRowsCount = headerColumns.first().getHeaders().length;
			Row curr = null;
			InfoCellHeader icHeader = null;

			for (int rowIdx = 0; rowIdx < headerRowsCount; rowIdx++) {
				curr = new Row();
				for (Header h : headerColumns) {
					icHeader = h.getHeaders()[rowIdx];

					curr.getChildren().add(createHeaderCell(getLanguage(), icHeader, null, null,
							getModel().findLayoutColor(icHeader != null ? icHeader.getElement() : null), true));
				}

				headerRows.add(curr);
			}
		}

		return headerRows;
	}

	/**
	 * Creates content row component.
	 * 
	 * @param rowNum
	 *            number of row. it is used for row striping
	 * @param tableRow
	 *            <code>TableRow</code> with data and header
	 * @return <code>Row</code> built, the row is rich tag with column tags, cells
	 *         children correspondingly
	 */
	private Row createRow(int rowNum, TableRow tableRow) {

		Row r = new Row();

		Header header = tableRow.getHeader();
		// head cells
		LayoutElement layoutEl = null;
		for (InfoCellHeader h : header.getHeaders()) {
			layoutEl = h != null ? h.getElement() : null;

			r.getChildren().add(createHeaderCell(header.getLanguage(), h, null, null,
					getModel().findLayoutColor(layoutEl), false));
		}

		// data cells
		for (TableCell cell : tableRow.getCells().values()) {
			r.getChildren().add(createContentCell(rowNum, cell));
		}

		return r;
	}

	/**
	 * Checks if both columns, containing cells, contain equal value.
	 * 
	 * @param prev
	 *            <code>Column</code> previous cell
	 * @param curr
	 *            <code>Column</code> current cell
	 * @return true if both cells have the same non-empty text and the same
	 *         layout id
	 */
	private boolean same(Column prev, Column curr) {

		int size = prev.getChildren().size();
		if (size != curr.getChildren().size()) {
			return false;
		}

		boolean equalText = true;
		if (size > 0) {
			HtmlOutputText prevText = (HtmlOutputText) prev.getChildren().get(HEADER_TEXT_IDX);
			HtmlOutputText currText = (HtmlOutputText) curr.getChildren().get(HEADER_TEXT_IDX);
			// Empty text never counts as equal, so blank header cells, such as missing levels, are
			// never merged. A null value becomes "null" through valueOf and is not treated as
			// empty. It is compared with equals, though, and that call would fail on a null value.
			equalText = StringUtils.isNotEmpty(String.valueOf(prevText.getValue())) && prevText.getValue().equals(currText.getValue());
		}

		if (!equalText) {
			return false;
		}

		boolean equalNom = true;
		// Equal text alone is not enough. The hidden layout ids must also be equal, so that
		// different elements with the same caption stay separate.
		if (size > HEADER_HIDDEN_LAYOUT_ID_IDX) {
			Object prevNomObj = prev.getChildren().get(HEADER_HIDDEN_LAYOUT_ID_IDX);
			Object currNomObj = curr.getChildren().get(HEADER_HIDDEN_LAYOUT_ID_IDX);
			if (prevNomObj != null && currNomObj != null && prevNomObj instanceof HtmlInputHidden && currNomObj instanceof HtmlInputHidden) {
				HtmlInputHidden prevNom = (HtmlInputHidden) prevNomObj;
				HtmlInputHidden currNom = (HtmlInputHidden) currNomObj;
				equalNom = (prevNom.getValue() == null && currNom.getValue() == null)
						|| (prevNom.getValue() != null && prevNom.getValue().equals(currNom.getValue()));
			}
		}

		return equalNom && equalText;
	}

	/**
	 * Merges equal cells in adjacent rows by setting their rowspan.
	 * 
	 * @param rows
	 *            rows to manage
	 * @param colsToProceed
	 *            the cols to proceed - otherwise all of the first row children
	 */
	private void rowspan(List<Row> rows, Integer colsToProceed) {

		if (rows == null || rows.isEmpty()) {
			return;
		}

		int colsCount = colsToProceed == null ? rows.get(0).getChildren().size() : colsToProceed;

		// the map should hold lists of col numbers in row, so that we can
		// remove the cells backwards
		Map<Integer, List<Integer>> rowCellsToBeRemoved = new HashMap<>();
		// spanning assumptions
		int rowspan = 1;
		int prevParentSpan = 1;
		Column prevParentCell = null;
		Column prevCell = null;
		Column currCell = null;
		Column colToSpan = null;
		int rowsCount = rows.size();

		boolean merge = false;

		if (rowsCount > 1) {

			for (int colIdx = 0; colIdx < colsCount; colIdx++) {

				for (int rowIdx = 1; rowIdx < rowsCount; rowIdx++) {

					// if we are not on first col in current exercise, then we
					// must check the previous cell on parent cell (if any)
					// span. if set to none = 1, then we need to check..
					if (colIdx <= 0 || prevParentSpan >= 2) {
					} else {
						// The rowspan mirrors colspan with the axes swapped. A later column merges
						// rows only while the cell to its left still spans them. The left cell is
						// read at the original index, because cells are only removed after both
						// loops finish.
						prevParentCell = (Column) rows.get(rowIdx - 1).getChildren().get(colIdx - 1);
						// refresh prevParentSpan value of actual span
						prevParentSpan = prevParentCell != null ? prevParentCell.getRowspan() : 1;
					}
					// true when we are on the first column OR the cell on the
					// parent column still spans over this row
					merge = colIdx == 0 || prevParentSpan > 1;
					prevCell = (Column) rows.get(rowIdx - 1).getChildren().get(colIdx);
					currCell = (Column) rows.get(rowIdx).getChildren().get(colIdx);

					// both cells are to be merged only if both are found
					// mergeable and they have same value
					if (merge && same(prevCell, currCell)) {
						rowspan++;
						// register the row to be removed later on, do not
						// remove now
						if (rowCellsToBeRemoved.get(rowIdx) == null) {
							rowCellsToBeRemoved.put(rowIdx, new ArrayList<>());
						}

						rowCellsToBeRemoved.get(rowIdx).add(colIdx);

					} else {
						// look back on the row for cell to apply the span
						colToSpan = (Column) rows.get(rowIdx - rowspan).getChildren().get(colIdx);
						colToSpan.setRowspan(rowspan);
						rowspan = 1;
					}
					prevParentSpan--;

					// we have proceed till the end of the last rows to be
					// checked, the cell that we looked back now is to be set
					// span or setting directly to the last one in the row to
					// span
					if (rowIdx != rowsCount - 1) {
						continue;
					}

					// do not forget to apply prev col.
					// if span is one, we apply on the actual. remember that the
					// iteration cell is not with span - must look back
					colToSpan = (Column) rows.get(rowIdx - (rowspan - 1)).getChildren().get(colIdx);
					colToSpan.setRowspan(rowspan);
					// set rowspan to 1 because we have already set it
					rowspan = 1;
				}

			}
		}
		// reverse loop to remove the cells from a row thats needs to be removed.
		// the reverse loop is needed because of the list, used as col holder
		for (Integer rowNum : rowCellsToBeRemoved.keySet()) {
			List<Integer> colsToRemoveFromRow = rowCellsToBeRemoved.get(rowNum);
			for (int colIdx = colsToRemoveFromRow.size() - 1; colIdx >= 0; colIdx--) {
				rows.get(rowNum).getChildren().remove(colsToRemoveFromRow.get(colIdx).intValue());
			}
		}

	}

}

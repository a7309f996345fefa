/*
 * Turns a flat statistical-report result, a list of rows of InfoCell values, into a pivot-style
 * table. Each cell gets an X header and a Y header, and cells are grouped by X header into a
 * sorted map, so each distinct X header becomes one TableRow. The sorted set of all Y headers
 * supplies the columns and the top header rows. A layout, when given, decides which of a cell's
 * headers go on each axis and in what order, and gives each layout element a color by its
 * position. Both constructors and applyLayout call createTableRows and then calculateCellsCount,
 * and each rebuild with a non-null result first clears the previous rows, map and header sets.
 */
package com.ib.indexui.report.stat.viewer;

import com.ib.indexui.report.stat.InfoCell;
import com.ib.indexui.report.stat.InfoCellHeader;
import com.ib.indexui.report.stat.Layout;
import com.ib.indexui.report.stat.LayoutElement;
import com.ib.indexui.report.stat.StatisticalReport;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Нов модел данни, базиран на Statistical report.
 * Изпанзва концепция за табличен резултат.
 */
public class TableModel implements ResultModel {
	public static final String BG = "bg";
	public static final Color CORNER_COLOR = new Color(0xf3, 0xf3, 0xf3);
	private static final String ROW_DELIMITER = "\n";
	private static final Logger logger = LoggerFactory.getLogger(TableModel.class);
	private static final String BRACKET_OPENING = "(", BRACKET_CLOSING = ")";
	/**
	 * Обгражда с (), ако е необходимо.
	 */
	public static String wrap(boolean wrap, String s) {
		// Null or empty text is returned unchanged, so no bare "()" appears; for example
		// wrap(true, "kg") gives "(kg)" and wrap(false, "kg") gives "kg".
		if(wrap && StringUtils.isNotEmpty(s)) {
			return BRACKET_OPENING.concat(s).concat(BRACKET_CLOSING);
		}
		return s;
	}
	/**
	 * Cells keyed by their X header; each entry becomes one row, and the TreeMap ordering of
	 * Header fixes the row order.
	 */
	private SortedMap<Header, List<TableCell>> map = new TreeMap<Header, List<TableCell>>();
	private SortedSet<Header> allXHeaders = new TreeSet<Header>();
	/**
	 * Every distinct Y header seen in the result: these are the table's columns in sorted order,
	 * and the length of the first one sets the number of top header rows.
	 */
	private SortedSet<Header> allYHeaders = new TreeSet<Header>();
	private List<TableRow> rows = new ArrayList<TableRow>();
	/** Резултат от справката.	 */
	private List<List<InfoCell>> result;
	/**  Заглавие на справката.	 */
	private String name;
	/**
	 * Layout elements and their display colors, keyed by element id.
	 */
	private Map<Integer, LayoutElement> layoutElements = new HashMap<Integer, LayoutElement>();
	private Map<Integer, java.awt.Color> layoutElementColors = new HashMap<Integer, java.awt.Color>();
	/**
	 * For each element id, the levels it can take; getIndentLevel uses a level's position in this
	 * list.
	 */
	private Map<Integer, List<Integer>> resultLevels = new HashMap<Integer, List<Integer>>();
	
	/** Всички заглавия.	 */
	private List<LayoutElement> allHeaderLabels = new ArrayList<LayoutElement>();
	/** Избрани елементи за редове	. */
	private List<LayoutElement> yHeaderLabels = new ArrayList<LayoutElement>();
	/** Избрани елементи за колони. */
	private List<LayoutElement> xHeaderLabels = new ArrayList<LayoutElement>();
	/** Общ брой клетки резултат.	 */
	private int resultCellsCount = 0;
	/** Мерни единици. */
	private Set<InfoCellHeader> units = new HashSet<>();
	/**
	 * Създава таблица, базирана на резултат от стат. справка.
	 */
	public TableModel(StatisticalReport r, Layout layout) {
		long start = System.currentTimeMillis();
		this.name = r.getTitle();
		this.resultLevels = r.getLevels();
		this.result = r.getResult();
		this.yHeaderLabels = layout.getYElements();
		this.xHeaderLabels = layout.getXElements();
		// Подготовка на хедърите.
		this.allHeaderLabels.addAll(xHeaderLabels);
		this.allHeaderLabels.addAll(yHeaderLabels);
		
		// The layout is passed on, so each cell's headers are split between the axes by the layout
		// rather than by the cell's own X and Y lists.
		createTableRows(layout);
		calculateCellsCount();
		logger.debug("TableModel for defID=" + getName() + " is generated for " + (System.currentTimeMillis() - start) + "ms. Original rows: " + (this.result != null ? this.result.size() : 0));
	}
	/**
	 * Constructor.
	 */
	public TableModel(String name, Layout layout, List<List<InfoCell>> result, Map<Integer, List<Integer>> resultLevels, Integer definitionId, String language) {
		long start = System.currentTimeMillis();
		this.name = name;
		this.result = result;
		this.resultLevels = resultLevels;
		
		this.yHeaderLabels = layout.getYElements();
		// Y elements are mapped before X, so an id present on both axes keeps the X entry and its
		// color.
		addLayoutsToMap(layout.getYElements(), false);
		this.xHeaderLabels = layout.getXElements();
		addLayoutsToMap(layout.getXElements(), true);
		// Подготовка на хедърите.
		this.allHeaderLabels.addAll(xHeaderLabels);
		this.allHeaderLabels.addAll(yHeaderLabels);
		
		// With no layout, createTableRows keeps the maps filled above and uses each cell's own X
		// and Y header lists unchanged.
		createTableRows(null);
		calculateCellsCount();
		logger.debug("TableModel for defID=" + getName() + " is generated for " + (System.currentTimeMillis() - start) + "ms. Original rows: " + (this.result != null ? this.result.size() : 0));
	}

	public void applyLayout(List<LayoutElement> xElements, List<LayoutElement> yElements) {
		long start = System.currentTimeMillis();
		// Both label lists are rebuilt in the order of the given elements, taking the instances
		// from allHeaderLabels by id; ids not found there are dropped.
		orderLayoutElements(allHeaderLabels, xElements, xHeaderLabels);
		orderLayoutElements(allHeaderLabels, yElements, yHeaderLabels);
		// The new layout recolors the elements by their new positions and regroups every cell.
		createTableRows(new Layout(xHeaderLabels, yHeaderLabels));
		calculateCellsCount();
		logger.debug("TableModel for defID=" + getName() + " is REgenerated successfully in " + (System.currentTimeMillis() - start) + "ms.");
	}
	
	public void applyPresentation(List<LayoutElement> presentations) {
	}
	
	
	
	
	/**
	 * Инициализира и създава редовете.	 
	 */
	public void createTableRows(Layout layout) {
		// A null result leaves the rows, headers and maps from any earlier build as they were.
		if(result != null) {
			if(layout != null) {
				// The maps are cleared so elements dropped from the layout lose their entries; X
				// is added before Y here, so an id on both axes keeps the Y entry.
				layoutElements.clear();
				layoutElementColors.clear();
				addLayoutsToMap(layout.getXElements(), true);
				addLayoutsToMap(layout.getYElements(), false);
			}
			init();
			fillRowsMap(layout);
			createTableRowsFromMap();
		}
	}
	
	/**
	 * Add all used headers to map.
	 */
	private void addLayoutsToMap(List<LayoutElement> elements, boolean xAxe) {
		if(elements != null && ! elements.isEmpty()) {
			Integer id = null;
			int idx = 0;
			for(LayoutElement e : elements) {
				id = e.getId();
				layoutElements.put(id, e);
				// The color depends only on the position within the axis list, so reordering
				// elements changes their colors.
				layoutElementColors.put(id, getNextColor(idx, xAxe));
				idx++;
			}
		}
	}
	/**
	 * Цвета при начално зареждане.
	 */
	private Color getNextColor(int idx, boolean xAxe) {
		java.util.List<java.awt.Color> currentColors = xAxe ? TableModelColors.COLORS_X : TableModelColors.COLORS_Y; 
		// When idx is past the end of the shared palette, one random light color is appended, with
		// each channel in 200..254. One is enough because idx counts up from 0. The new color
		// stays in the static list, so later models reuse it.
		if(currentColors.size() - 1 < idx) {
			int r = 200 + (int)(Math.random() * 55);
			int g = 200 + (int)(Math.random() * 55);
			int b = 200 + (int)(Math.random() * 55);
			currentColors.add(new java.awt.Color(r, g, b));
		}
		return currentColors.get(idx);
	}
	
	private void init(){
		rows.clear();
		map.clear();
		allXHeaders.clear();
		allYHeaders.clear();
	}

	
	private void fillRowsMap(Layout layout) {
		Header xH = null; Header yH = null;
		TableCell tCell = null;
		List<TableCell> rowCells = null;
		// A cell's row is chosen only by its X header, so cells from different result rows with
		// equal X headers merge into one table row.
		for(List<InfoCell> row : result) {
			for(InfoCell cell : row) {
				xH = buildHeader(cell, layout, true);
				allXHeaders.add(xH);
				yH = buildHeader(cell, layout, false);
				allYHeaders.add(yH);
				tCell = new TableCell(cell, xH, yH);
				rowCells = map.get(xH);
				if(rowCells == null) {
					rowCells = new ArrayList<TableCell>();
					map.put(xH, rowCells);
				}
				rowCells.add(tCell);
			}
		}
	}
	
	private Header buildHeader(InfoCell cell, Layout layout, boolean xHeader) {
		if(layout != null) {
			// Headers from both of the cell's lists are pooled, so a layout can move an element
			// from one axis to the other.
			Set<InfoCellHeader> cellHeaders = new HashSet<>();
			cellHeaders.addAll(cell.getXHeaders());
			cellHeaders.addAll(cell.getYHeaders());
			List<LayoutElement> lElements = xHeader ? layout.getXElements() : layout.getYElements();
			List<InfoCellHeader> realHeaders = new ArrayList<>();
			// The outer loop over layout elements makes the header parts follow layout order; a
			// cell header whose element is not on this axis is left out.
			for(LayoutElement element : lElements) {
				for(InfoCellHeader curr : cellHeaders) {
					if(element.equals(curr.getElement())) {
						realHeaders.add(curr);
					}
				}
			}
			return new Header(realHeaders, "");
		} 
		List<InfoCellHeader> headers = (xHeader) ? cell.getXHeaders() : cell.getYHeaders(); 
		return new Header(headers, "");
	}

	
	
	private void createTableRowsFromMap() {
		List<TableCell> rowCells = null;
		for(Map.Entry<Header, List<TableCell>> entry : map.entrySet()) {
			rowCells = entry.getValue();
			// Sorting by Y header puts each row's cells in the same order as allYHeaders, which
			// uses the same compareTo.
			Collections.sort(rowCells, new Comparator<TableCell>() {
				@Override
				public int compare(TableCell arg0, TableCell arg1) {
					return arg0.getYHeader().compareTo(arg1.getYHeader());
				}
				
			});
			rows.add(new TableRow(rowCells));
		}
		addEmptyCells();
	}

	private void addEmptyCells() {
		for(TableRow r : rows) {
			// Runs only after all rows are built, when allYHeaders holds every column.
			r.addEmptyCells(allYHeaders);
		}
	}

	private void calculateCellsCount() {
		// An empty or missing result gives 0 even though top header rows may exist.
		if(getResult() != null && getResult().size() > 0) {
			// Both counts include header areas; e.g. 3 rows, top headers of 2 levels, row headers
			// of length 1 and 4 columns give (3 + 2) * (1 + 4) = 25.
			this.resultCellsCount = getRowsCount() * getColumnsCount();
		} else {
			resultCellsCount = 0;
		}
		logger.debug("Total cells count:{}", resultCellsCount);
	}
	@Override
	public int getColumnsCount() {	// ! Освен заглавията в лявата част, разбира се !
		// The row header width comes from the first row only, so all X headers are taken to have
		// the same length.
		return getRowHeadersCount() + getAllYHeaders().size();
	}

	public int getRowsCount() {
		return getRows().size() + getTopHeaderRowsCount();
	}
	
	public int getRowHeadersCount() {
		return (getRows().size() > 0) ? getRows().get(0).getHeader().getHeaders().length : 0;
	}
	
	public int getTopHeaderRowsCount() {
		// Taken from the first Y header; with no columns there are no header rows.
		return getAllYHeaders().size() > 0 ? getAllYHeaders().first().getHeaders().length : 0;
	}
	
	public int getInfoColumnsCount() {	// ! Реалният брой колони за дата !
		if(!rows.isEmpty()) {
			// Counts the first row's cells, as they stand after addEmptyCells.
			return rows.get(0).getCells().size();
		}
		
		return 0;
	}

	public Color getCornerCellColor() {
		return CORNER_COLOR;
	}

	public List<TableRow> getRows() {
		return rows;
	}
	public SortedSet<Header> getAllXHeaders() {
		return allXHeaders;
	}
	public SortedSet<Header> getAllYHeaders() {
		return allYHeaders;
	}

	/** {@inheritDoc} */
	@Override
	public List<LayoutElement> getAllHeaderLabels() {
		return allHeaderLabels;
	}
	
	public List<List<InfoCell>> getResult() {
		return result;
	}
	@Override
	public String toString() {
		StringBuilder b = new StringBuilder();
		// Past this check some Y header exists, and each one came from a cell that also created a
		// row, so rows.get(0) below has an element.
		if(allYHeaders.size() < 1) {
			return "";
		}
		Header firstLeftHeader = rows.get(0).getHeader();
		int emptyCellsCount = firstLeftHeader == null ? 0 : firstLeftHeader.getHeaders().length;
		int headerRows = allYHeaders.first().getHeaders().length;
//Отпечататва хедърите...
		String value = null;
		for(int rowNum = 0; rowNum < headerRows; rowNum++) {
			// Blank cells fill the corner above the row header columns so each header line lines
			// up with the data columns.
			for(int i = 0; i < emptyCellsCount; i++) {
				b.append("");
				b.append(TableRow.CELL_SEPARATOR);
			}
			for(Header headerCell : allYHeaders) {
				// Level rowNum of each column header; null text prints as empty.
				value = headerCell.getHeaders()[rowNum].getTekst();
				b.append((null != value) ? value : "");
				b.append(TableRow.CELL_SEPARATOR);
			}
			b.append(ROW_DELIMITER);
		}
//и самите данни..
		for(TableRow row : rows) {
			b.append(row.toString());
			b.append(ROW_DELIMITER);
		}
		return b.toString();
	}
	public Map<Integer, LayoutElement> getLayoutElements() {
		if(layoutElements == null)
			layoutElements = new HashMap<Integer, LayoutElement>();
		return layoutElements;
	}
	public Color findLayoutColor(Integer layoutId) {
		if(layoutId != null) {
			return getLayoutElementColors().get(layoutId);
		}
		return null;
	}
	public Color findLayoutColor(LayoutElement e) {
		if(e == null || e.getId() == null)
			return null;
		return getLayoutElementColors().get(e.getId());
	}
	private Map<Integer, Color> getLayoutElementColors() {
		return layoutElementColors;
	}
	public int getResultCellsCount() {
		return resultCellsCount;
	}
	public Map<Integer, List<Integer>> getResultLevels() {
		if(resultLevels == null) {
			resultLevels = new HashMap<Integer, List<Integer>>();
		}
		return resultLevels;
	}
	public int getIndentLevel(InfoCellHeader cell) {
		int level = -1;
		if(cell != null) {
			Map<Integer, List<Integer>> resLevels = getResultLevels();
			Integer layoutElId = cell.getElement() != null ? cell.getElement().getId() : null;
			if(layoutElId != null && resLevels.containsKey(layoutElId)) {
				// indexOf gives the position of the cell's level in its element's level list, or
				// -1 if absent; e.g. levels [2, 4, 7] and level 4 give 1.
				level = resLevels.get(layoutElId).indexOf(cell.getLevel());
			}
		}
		return level;
	}
	/**
	 * @return the units
	 */
	public Set<InfoCellHeader> getUnits() {
		return units;
	}
	/**
	 * @return the xHeaderLabels
	 */
	public List<LayoutElement> getxHeaderLabels() {
		if(xHeaderLabels == null) {
			xHeaderLabels = new ArrayList<LayoutElement>();
		}
		return xHeaderLabels;
	}
	/**
	 * @return the yHeaderLabels
	 */
	public List<LayoutElement> getyHeaderLabels() {
		if(yHeaderLabels == null) {
			yHeaderLabels = new ArrayList<LayoutElement>();
		}
		return yHeaderLabels;
	}
	/**
	 * @return the name
	 */
	@Override
	public String getName() {
		return name;
	}
	/**
	 * Актуализира реда на избрани полета (както главни, така и подтаблични).
	 */
	private void orderLayoutElements(List<LayoutElement> all, List<LayoutElement> ordered, List<LayoutElement> real) {
		// real is the current label list, emptied so it can be refilled in place.
		real.clear();
		// The order comes from ordered and the instances from all; every element of all with a
		// matching id is added, so a duplicate id in all is added twice.
		for(LayoutElement x : ordered) {
			for(LayoutElement el : all) {
				if(x.getId().equals(el.getId())) {
					real.add(el);
				}
			}
		}
	}	
}

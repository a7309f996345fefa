package com.ib.indexui.report.stat.viewer;

import com.ib.indexui.report.stat.InfoCellHeader;
import com.ib.indexui.report.stat.LayoutElement;
import com.ib.system.exceptions.UnexpectedResultException;
import com.ib.system.utils.DateUtils;

import java.awt.Color;
import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.SortedSet;

import org.apache.commons.lang3.StringUtils;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DataFormat;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFColor;
import org.apache.poi.xssf.usermodel.XSSFRichTextString;

/**
 * Рендер на таблица в .xlsx.
 * Основният лист съдържа табличния резултат.
 * Системният лист има същите клетки, но в тях се пишат "системни" ключове.
 * По тези ключове се определя кои съседни клетки от хедърите да се обединят.
 * За елементите с режим CODE_TEXT в левия хедър се използват 2 колони - за кода и за текста.
 */
public class TableXlsResultRender extends XlsResultRender<TableModel> {

    
	private static final String EMPTY_STR = "";
	private static final String SEMICOLON = ";";
	private static final String COL_CODE = "c";
	private static final String COL_TXT = "t";
	private static final int COL_WIDTH = 2816;
	private static final int COL_WIDTH_FIRST = 6400;
	private static final String KEY_SPLITTER = ":";
	private static final String ZERO = "0";
	private static final String ZERO_DOT = "0.";
	private static final long serialVersionUID = -1300993636196221610L;
	
    public static final Color CONTENT_COLOR_EVEN = new Color(251, 251, 251);
    public static final Color CONTENT_COLOR_ODD = new Color(238, 249, 254);
    
    private Map<Integer, XSSFCellStyle> contentStylesEven = new HashMap<Integer, XSSFCellStyle>();
    private Map<Integer, XSSFCellStyle> contentStylesOdd = new HashMap<Integer, XSSFCellStyle>();
    private Map<Integer, Map<Integer, XSSFCellStyle>> headerStyles = new HashMap<Integer, Map<Integer,XSSFCellStyle>>();
    private Map<Integer, String> topHeaderKeys = new HashMap<>();
    
    private boolean viewLegend;
    
    /**
     * The export is built here, so every field assigned before this call, including viewLegend, is
     * visible to the create* hooks; fields of this class with initializers are also set before
     * this line runs.
     */
    public TableXlsResultRender(TableModel model, boolean vLegend) throws UnexpectedResultException {
		super(model);
		
		this.viewLegend = vLegend;
		this.setExportResult(buildExportedObject());
	}
	
   
    /**
	 * Създава редовете с данни, заедно с левия хедър на всеки ред.<br>
	 * За InfoCellHeader с режим CODE_TEXT се създават 2 клетки - с кода и с текста.<br>
	 * Накрая се обединяват еднаквите съседни клетки от левия хедър.
	 * 
	 * @param rowCounter
	 *            - номер на първия ред
	 * @return номер на следващия свободен ред
	 */
	@Override
	protected int createContentRows(int rowCounter) {

		int rowCnt = rowCounter;
		
		SortedMap<Header, TableCell> rowCells = null;
		InfoCellHeader[] rowHeaders = null;
		
		Row row = null;
		Row systemRow = null;
		InfoCellHeader hCell = null;
		int lastHeaderCol = 0;
		List<TableRow> contentRows = getModel().getRows();
		String systemKey = null;

		XSSFCellStyle style = null;
		
		for (TableRow t : contentRows) {
			systemKey = EMPTY_STR;
			row = getTable().createRow(rowCnt);
			systemRow = getSystem().createRow(rowCnt);
			rowCnt++;
			int colCounter = 0;
			rowHeaders = t.getHeader() != null ? t.getHeader().getHeaders() : null;
			if (rowHeaders != null) {
				lastHeaderCol = rowHeaders.length;
				for (int cellIdx = 0; cellIdx < lastHeaderCol; cellIdx++) {
					hCell = rowHeaders[cellIdx];
					
					style = findLeftHeaderStyle(hCell, false);
					
					// The key accumulates along the row, so a left-header cell merges vertically
					// only when it and every header cell to its left match the row above.
					systemKey = systemKey.concat(createSystemKey(hCell));
					
					if(hCell.getElement().getDisplayMode() == DisplayMode.CODE_TEXT.getMode()) {
						
						// The code cell uses indent 0 so the code stays flush left while only the
						// text column is indented by level.
						createRegularCell(row, colCounter, CellType.STRING, hCell.getCode(), null, findLeftHeaderStyle(hCell, true), true);
						// The "c" and "t" suffixes keep the code column and the text column of one
						// element from sharing a key.
						systemKey = systemKey.concat(COL_CODE);
						createRegularCell(systemRow, colCounter, CellType.STRING, systemKey, null, null, true);
						//text cell in the next column
						colCounter++;
						createRegularCell(row, colCounter, CellType.STRING, hCell.getTekst(), EMPTY_STR, style, true);
						systemKey = systemKey.concat(COL_TXT);
						createRegularCell(systemRow, colCounter, CellType.STRING, systemKey, null, null, true);
						colCounter++;
						
					} else {
						//create only text cell
						createRegularCell(row, colCounter, CellType.STRING, hCell.getTekst(), EMPTY_STR, style, true);
						createRegularCell(systemRow, colCounter, CellType.STRING, systemKey, null, null, true);
						colCounter++;
					}
					
				}
				lastHeaderCol = colCounter;
			}
			rowCells = t.getCells();
			if (rowCells != null) {
				for (TableCell tCell : rowCells.values()) {
					// Data cells follow the header columns in the order of the sorted map, so
					// column positions depend on Header ordering matching the top header order.
					createCell(row, colCounter++, CellType.STRING, tCell.getValue(), null, EMPTY_STR, null, false, true);
				}
			}

		}

		// Runs once after all rows, so merged runs may span any number of data rows; lastHeaderCol
		// holds the column count of the last row that had a header, counting two columns per
		// CODE_TEXT element.
		mergeLeftHeaderRows(rowCounter, rowCnt, 0, lastHeaderCol);

		return rowCnt;
	}

    @Override
    protected int createDateRow(int startRowNum) {
		String date = getLabel(UI_LABELS, "statReport.dateRep").concat(SPACE).concat(DateUtils.printDate(new Date()));
	    int rowNum = startRowNum;
	    Row row = getTable().createRow(rowNum++);
	    createRegularCell(row, 0, CellType.STRING, date, null, notesStyle, true);
		return rowNum;
    }
    
    @Override
	protected int createHeaderRows(int rowCounter) {
		
    	int rowCnt = rowCounter;

		SortedSet<Header> headerColumns = getModel().getAllYHeaders();
		// With no columns, no header rows are written and the merge step is skipped entirely.
		if (headerColumns.size() == 0) { // няма никакъв резултат, с който да бъде попълнена таблицата
			return rowCnt;
		}
		
		int startRow = rowCounter;
		// Every top header is assumed to have as many levels as the first one; a shorter array
		// would fail with an index error below.
		int headerRowsCount = headerColumns.first().getHeaders().length;

		// The blank corner must span the same width as the left header: each CODE_TEXT element
		// takes two columns, any other takes one.
		int emptyCellColSpan = 0;
		for (LayoutElement e : this.getModel().getxHeaderLabels()) {
			if (e.getDisplayMode() == DisplayMode.CODE_TEXT.getMode()) {
				emptyCellColSpan = emptyCellColSpan + 2;
				continue;
			}
			emptyCellColSpan ++;
		}
		
		Row row = null;
		Row systemRow = null;
		InfoCellHeader hCell = null;
		int colCounter = 0;
		int firstCol = 0;
		CellStyle style = null;
		
		for (int rowIdx = 0; rowIdx < headerRowsCount; rowIdx++) {
			
			row = getTable().createRow(rowCnt);
			systemRow = getSystem().createRow(rowCnt);
			rowCnt++;
			
			colCounter = 0;
			
			//празни клетки над колоните на левия хедър
			for (int cellIdx = 0; cellIdx < emptyCellColSpan; cellIdx++) {
				style = findTopHeaderStyle(null, false);
				createRegularCell(row, colCounter++, CellType.BLANK, EMPTY_STR, EMPTY_STR, style, true);
			}
			
			//от тази колона започват колоните с данни
			firstCol = colCounter;
			for (Header h : headerColumns) {
				
				hCell = h.getHeaders()[rowIdx];
				LayoutElement currentEl = hCell.getElement();
				
				style = findTopHeaderStyle(currentEl, false);
                createRegularCell(
						row, colCounter, 
						CellType.STRING, TableModel.wrap(false, hCell.getTekst()), 
						EMPTY_STR, 
						style, true);

                // Keys are accumulated per column across header rows, so a cell merges
                // horizontally only when its whole chain of parent headers also matches.
                String systemKey = keepSystemKey(colCounter, createSystemKey(hCell));
				createRegularCell(systemRow, colCounter, CellType.STRING, systemKey, null, null, true);
				
				colCounter++;
				
			}
			
		}

		// Called only after all header rows exist, since merging reads the finished system sheet.
		mergeTopHeaderCols(startRow, rowCnt, firstCol, colCounter);
		
		return rowCnt;
	}
    
    @Override
	protected int createLegendRows(int startRowNum) {
		int rowNum = startRowNum;
		
        if (viewLegend) {
        	
            Row row = getTable().createRow(rowNum++);
            
            createRegularCell(row, 0, CellType.STRING, getLabel(UI_LABELS, "statReport.legend"), null, subtitleStyle, true);
            
            if(getModel().getyHeaderLabels().size() > 0) {         
            	row = getTable().createRow(rowNum++);
            	createRegularCell(row, 0, CellType.STRING, getLabel(UI_LABELS, "statReport.legendColumns"), null,  notesStyle, true);
            	// The row index from the label row is passed in and the post-increment is
            	// discarded; the result of createLegend decides the next row.
            	rowNum = createLegend(rowNum++ , getModel().getyHeaderLabels());
            }
            
            if(getModel().getxHeaderLabels().size() > 0) {
            	row = getTable().createRow(rowNum++);
            	createRegularCell(row, 0, CellType.STRING, getLabel(UI_LABELS, "statReport.legendRows"), null,  notesStyle, true);
                rowNum = createLegend(rowNum++, getModel().getxHeaderLabels());
            }
            
        }
        return rowNum;
	}
    
    
    /**
	 * Връща стил за стойностите със съответния scale.<br>
	 * Стиловете се кешират отделно за четните и нечетните редове.<br>
	 * Ако scale е null, не се задава числов формат.
	 * 
	 * @param scale
	 * @param isEven
	 * @return
	 */
    protected CellStyle findContentStyle(Integer scale, boolean isEven) {

    	Map<Integer, XSSFCellStyle> stylesMap = isEven ? contentStylesEven : contentStylesOdd;
    	
        XSSFCellStyle style = stylesMap.get(scale);
        
        if (style == null) {
        
        	style = initContentStyle();
            
            // A null scale is a cache key of its own, giving a style with no number format.
            if (scale != null) {

            	// числов формат с толкова знака след десетичната точка, колкото е scale
		        int ourScale = scale;
		        StringBuilder fmt = new StringBuilder();
		        // Example: scale 2 gives the format "0.00"; scale 0 gives "0".
		        fmt.append(ourScale > 0 ? ZERO_DOT : ZERO);
		        for(;ourScale > 0;) {
		            fmt.append(ZERO);
		            ourScale--;
		        }
		        DataFormat dataFormat = getWorkbook().createDataFormat();
		        style.setDataFormat(dataFormat.getFormat(fmt.toString()));
            }
            
            if (isEven) {
            	style.setFillForegroundColor(new XSSFColor(CONTENT_COLOR_EVEN));
            } else {
            	style.setFillForegroundColor(new XSSFColor(CONTENT_COLOR_ODD));
            }            
            style.setFillPattern(FillPatternType.SOLID_FOREGROUND);
            
            addBorder(style, IndexedColors.WHITE.getIndex());
            
            // Styles are cached because a workbook has a limited number of cell styles; creating
            // one per cell would exhaust it on large tables.
            stylesMap.put(scale, style);
            
        }
        
        return style;
    }
    
    @Override
	protected void resizeColumns() {
	    int columns = getModel().getColumnsCount();
	    for (int col = 0; col < columns; col++) {
	    	if (col == 0) {
	    		getTable().setColumnWidth(col, COL_WIDTH_FIRST);
	    	} else {
	    		getTable().setColumnWidth(col, COL_WIDTH);
	    	}
	    }
    }
    
    protected String getLabel(String bundleName, String key, Object... params) {
        return getMessageResourceString(bundleName, key, params);
    }

    /**
	 * Създава клетка.
	 * 
	 * @param row
	 *            - ред, в който се създава
	 * @param column
	 *            - колона, в която се създава
	 * @param defaultCellType
	 *            - тип
	 * @param value
	 *            - стойност
	 * @param scale
	 *            - скала
	 * @param comment
	 *            - текст, добавян след стойността с шрифта за бележки
	 * @param style
	 *            - стил
	 * @param formatAsText
	 *            - форматирай като текст
	 * @param isInfoCell
	 *            - клетка с данни
	 * @return
	 */
	private Cell createCell(Row row, int column, CellType defaultCellType, String value, Integer scale, String comment,
			CellStyle style, boolean formatAsText, boolean isInfoCell) {

		CellStyle customStyle = style;

		Cell cell = row.createCell(column);
		cell.setCellType(defaultCellType);

		boolean isNumber = scale != null;
		// Stripe colour follows the absolute sheet row number, not the index within the data.
		boolean isEven = row.getRowNum() % 2 == 0;

		if (customStyle == null && isInfoCell) {
			customStyle = findContentStyle(scale, isEven);
		}

		if (value != null) {
    		if (StringUtils.isNotEmpty(comment)) {
    			// The comment is appended to the value and shown in the notes font, so a non-empty
    			// comment always makes the cell text, even for numbers.
    			String fullText = value.concat(comment);
    			XSSFRichTextString richValue = new XSSFRichTextString(fullText); 
    			richValue.applyFont(value.length(), fullText.length(), fontResultNotes);
    			cell.setCellValue(richValue);
    		} else if (formatAsText) {
    			cell.setCellValue(value);
            } else {
            	createNumberCell(cell, value, isNumber);
            }
		} else { 
			cell.setCellValue(EMPTY_STR);
		}
		
		if (customStyle != null) {
			cell.setCellStyle(customStyle);
		}
		return cell;
	}
    
    private int createDescription(int rowCounter) {
	    int rowCnt = rowCounter;
	
	    Row row = getTable().createRow(rowCnt++);
	
	    createRegularCell(row, 1, CellType.STRING, EMPTY_STR, EMPTY_STR, null, true);
	    
	    return rowCnt;
	}

	/**
	 * Създава header style. 
	 * @param background
	 * @param isTopHeader
	 * @param indent
	 * @return
	 */
	private XSSFCellStyle createHeaderStyle(Color background, boolean isTopHeader, int indent) {
		
		XSSFCellStyle style = getWorkbook().createCellStyle();		

		if (background != null) {
			style.setFillForegroundColor(new XSSFColor(background));
		}
		style.setFillPattern(FillPatternType.SOLID_FOREGROUND);
		style.setWrapText(true);
		style.setVerticalAlignment(VerticalAlignment.CENTER);
		
		if (isTopHeader) {
			style.setAlignment(HorizontalAlignment.CENTER);
		} else {
			style.setAlignment(HorizontalAlignment.LEFT);
			if (indent > 0) {
				style.setIndention((short) (indent * 3));
			}
		}

		addBorder(style, IndexedColors.WHITE.getIndex());
		
		return style;
	}
    
    /**
	 * Създава легендата - за всеки елемент клетка с цвета му и клетка с текста му.
	 * @param rowNum
	 * @param elements
	 * @return
	 */
	private int createLegend(int rowNum, List<LayoutElement> elements) {
		int colNum = 0;
		Row row = null;
		int cnt = rowNum;
		for (LayoutElement e : elements) {
			colNum = 0;
			row = getTable().createRow(cnt++);
			createRegularCell(row, colNum++, CellType.STRING, EMPTY_STR, null, findStyle(e, false, false, 0), true);
			// gets full element definition from maps
		    createRegularCell(row, colNum++, CellType.STRING, getModel().getLayoutElements().get(e.getId()).getTekst(), null, notesStyle, true);
		}
		return cnt;
	}
	
	/**
	 * Създава Numeric cell, ако е числов елемента
	 * @param targetCell
	 * @param value
	 * @param isNumber
	 */
	private void createNumberCell(Cell targetCell, String value, boolean isNumber) {
		try {
            if (isNumber) {
            	// The value goes through BigDecimal to parse decimal strings strictly; a string
            	// that does not parse falls back to text.
            	targetCell.setCellValue(new BigDecimal(value).doubleValue());
            	targetCell.setCellType(CellType.NUMERIC);
            } else {
            	targetCell.setCellValue(value);
            }
        } catch (Exception e) {
        	targetCell.setCellValue(value);
        }
	}
    
    /**
	 * Добавя клетка.
	 * 
	 * @param row
	 *            ред
	 * @param column
	 *            колона
	 * @param defaultCellType
	 *            тип
	 * @param value
	 *            стойност
	 * @param comment
	 *            текст, добавян след стойността с шрифта за бележки
	 * @param style
	 *            стил
	 * @param formatAsText
	 *            Дали да се форматира като текст, при някои от типовете на клетката
	 * @return Cell
	 */
	private Cell createRegularCell(Row row, int column, CellType defaultCellType, String value, String comment, CellStyle style, boolean formatAsText) {
		return createCell(row, column, defaultCellType, value, null, comment, style, formatAsText, false);
	}
	
	/**
	 * Създава "системен" ключ.<br>
	 * Ключът е съставен от id на елемента, текста и ordering-a.<br>
	 * Клетки с еднакви ключове се обединяват.
	 * @param hCell
	 * @return
	 */
	private String createSystemKey(InfoCellHeader hCell) {
		String txt = hCell.getTekst();
		// A null text gives an empty label, so the key is just the element id and separator; cells
		// with different null-text elements still differ by id.
		String lbl = txt != null ? txt.concat(KEY_SPLITTER) + hCell.getOrdering() : EMPTY_STR;		
		return hCell.getElement() != null ? hCell.getElement().getId() + KEY_SPLITTER.concat(lbl) : lbl;
	}
    

	/**
	 * метод за намиране на стил за лявата част на таблицата.
	 * @param hCell
	 * @param isCode
	 * @return
	 */
    private XSSFCellStyle findLeftHeaderStyle(InfoCellHeader hCell, boolean isCode) {
    	return findStyle(hCell.getElement(), false, false, isCode ? 0 : getModel().getIndentLevel(hCell));
    }
    
    /**
	 * Връща стил. Стилът се определя от LayoutElement-а (цвета му) и отстъпа.
	 * 
	 * @param el
	 * @param isTopHeader
	 * @param addUnitStyle
	 * @param indent
	 * @return
	 */
	private XSSFCellStyle findStyle(LayoutElement el, boolean isTopHeader, boolean addUnitStyle, int indent) {
		
		// -1 stands for "no element": the corner cells use the corner colour and share one cached
		// style set.
		Integer elId = -1;
				
		if (el != null) {
			elId = el.getId();
		}
		
		/*
		 * Стиловете се кешират по id на елемента и отстъп; липсващ стил се създава и добавя в мапа.
		 */
		if (!headerStyles.containsKey(elId)) {
			headerStyles.put(elId, new HashMap<>());
		}
		
		Color color = null;
		// The cache key is element id and indent only; isTopHeader affects only the first style
		// created for a key, so the same element and indent reuse that alignment in both headers.
		if (!headerStyles.get(elId).containsKey(indent)) {
			color = !elId.equals(-1) ? getModel().findLayoutColor(elId) : getModel().getCornerCellColor();
			headerStyles.get(elId).put(indent, createHeaderStyle(color, isTopHeader, indent));
		}
		
		return headerStyles.get(elId).get(indent);
	}
	
	private XSSFCellStyle findTopHeaderStyle(LayoutElement el, boolean addUnitStyle) {
		return findStyle(el, true, addUnitStyle, 0);
	}

	private XSSFCellStyle initContentStyle() {

		XSSFCellStyle s = getWorkbook().createCellStyle();
        s.setAlignment(HorizontalAlignment.RIGHT);
        
        addBorder(s, IndexedColors.WHITE.getIndex());
        
        return s;
	}
	
	/**
	 * Дали стойностите на двете клетки съвпадат.
	 * 
	 * @param prevCell
	 * @param nextCell
	 * @return
	 */
	private boolean isEqual(Cell prevCell, Cell nextCell) {
		
		String prevVal = XlsUtils.getStringValue(prevCell);
		String nextVal = XlsUtils.getStringValue(nextCell);
		
		// A null value never equals anything, so empty system cells are never merged.
		return prevVal != null && prevVal.equals(nextVal);
	}

	/**
	 * Ако вече има ключ за тази колона, добавя новия към него чрез ';', в противен случай новият ключ става първи.
	 * @param colIdx
	 * @param currentKey
	 * @return натрупаният ключ за колоната
	 */
	private String keepSystemKey(Integer colIdx, String currentKey) {
		
		String key;
		if(topHeaderKeys.containsKey(colIdx)) {
			key = topHeaderKeys.get(colIdx).concat(SEMICOLON).concat(currentKey);
		} else {
			key = currentKey;
		}
		
		topHeaderKeys.put(colIdx, key);
		
		return key;
	}

	 /**
	 * Обединява на реда колоните от currCol - 1 до currCol - 1 + colsToMerge.
	 */
	private int mergeColumns(int rowNum, int currCol, int colsToMerge) {
		
		int lastCol = currCol + colsToMerge;
		
		// The run is shifted left by one: from currCol-1 through currCol-1+colsToMerge inclusive.
		CellRangeAddress reg = new CellRangeAddress(rowNum, rowNum, (currCol - 1), (lastCol - 1));
		getTable().addMergedRegion(reg);
		
		return lastCol;
	}
	
	private void mergeLeftHeaderRows(int firstRow, int lastRow, int firstCol, int lastCol) {
		
		if (firstRow == lastRow) {
			return;
		}
		
		Row prevRow = null;
		Row nextRow = null;
		Cell prevCell = null;
		Cell nextCell = null;
		int equalCells = 1;
		
		for (int colIdx = firstCol; colIdx < lastCol; colIdx++) {
			// The loop goes one row past the last data row, where the system row is missing, so a
			// run ending on the last row is still closed and merged.
			for (int rowIdx = firstRow + 1; rowIdx <= lastRow; rowIdx++) {
				
				prevRow = getSystem().getRow(rowIdx - 1);
				nextRow = getSystem().getRow(rowIdx);
				
				if (prevRow != null) {			
					prevCell = prevRow.getCell(colIdx);
					nextCell = nextRow != null ? nextRow.getCell(colIdx) : null;
					if (isEqual(prevCell, nextCell)) {
						equalCells++;
					} else if (equalCells > 1) {
						// Example: rows 5,6,7 equal and row 8 different gives rowIdx 8, equalCells
						// 3, so mergeRows(col, 6, 2) merges rows 5 to 7.
						mergeRows(colIdx, rowIdx - equalCells + 1, equalCells - 1);
						equalCells = 1;
					}
				}
			
			}
			// The counter is reset per column so runs never carry over between columns.
			equalCells = 1;
		}
	}
	
	 /**
	 * Обединява в колоната редовете от currRow - 1 до currRow - 1 + rowsToMerge.
	 */
	private int mergeRows(int colNum, int currRow, int rowsToMerge) {
		
		int lastRow = currRow + rowsToMerge;
		
		CellRangeAddress region = new CellRangeAddress((currRow -1), (lastRow -1), colNum, colNum);
		
		getTable().addMergedRegion(region);
		
		return lastRow;
	}
	
	private void mergeTopHeaderCols(int firstRow, int lastRow, int firstCol, int lastCol) {
			
			if (firstCol == lastCol) {
				return;
			}
			
			Row systemRow = null;
			Row row = null;
			Cell prevCell = null;
			Cell nextCell = null;
			int equalCells = 1;
			for (int rowIdx = firstRow; rowIdx < lastRow; rowIdx++) {
		
				systemRow = getSystem().getRow(rowIdx);
				
				if(systemRow != null) {
							
					row = getTable().getRow(rowIdx);
					
					// Goes up to lastCol, one past the last header column, where the cell is
					// missing, so the final run is closed.
					for (int colIdx = firstCol + 1; colIdx <= lastCol; colIdx++) {
								
						prevCell = systemRow.getCell(colIdx - 1);
						nextCell = systemRow.getCell(colIdx);
						if (isEqual(prevCell, nextCell)) {
							equalCells++;
						} else if (equalCells > 1) {
							// Example: columns 3,4 equal and 5 different gives colIdx 5,
							// equalCells 2, so mergeColumns(row, 4, 1) merges columns 3 and 4.
							mergeColumns(row.getRowNum(), colIdx - equalCells + 1, equalCells-1);
							equalCells = 1;
						}
			
					}
					
					equalCells = 1;
				}
			}
		}
}

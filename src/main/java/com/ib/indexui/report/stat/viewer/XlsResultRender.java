/*
 * Builds an .xlsx workbook from a result model and returns it as a byte array. buildExportedObject
 * creates a visible sheet and a helper sheet, prepares the shared styles and fonts, then runs the
 * steps in a fixed order: title, subtitle, header rows, content rows, legend and date, each
 * separated as needed by one blank row. Each step takes the first free row number and returns the
 * next free one, which lets subclasses decide how many rows they use. Subclasses fill the abstract
 * steps, may write keys to the helper sheet through getSystem, and set the column widths, and the
 * helper sheet is dropped just before writing.
 */
package com.ib.indexui.report.stat.viewer;

import com.ib.system.exceptions.UnexpectedResultException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFRichTextString;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Базов клас за рендиране в XLS формат.
 *
 * Създава работна книга със заглавие, хедъри, редове с данни, легенда и дата.
 * Помощният "system" лист се премахва преди записа.
 */
abstract class XlsResultRender <M extends ResultModel> extends BaseResultRender<M, byte[]> {
	
	protected static final String EMPTY = "";
	protected static final String SPACE = " ";
	private static final int EMPTY_ROWS = 1;
	private static final Logger LOGGER = LoggerFactory.getLogger(XlsResultRender.class);
	
	private static final long serialVersionUID = 6588171461482263022L;

	private static final String SHEET_NAME_SYSTEM = "system";
    
    protected Font fontReportNotes = null;
    protected Font fontResultNotes = null;
    protected Font notesFont = null;

    protected CellStyle notesStyle = null;
    protected CellStyle subtitleStyle = null;
    protected CellStyle titleStyle = null;
    
    private XSSFSheet system;
    private XSSFSheet table = null;
    private XSSFWorkbook workbook = null;
    
    /**
     * Only stores the model; the workbook is built in buildExportedObject.
     */
    public XlsResultRender(M model) throws UnexpectedResultException {
		super(model);
		LOGGER.info("XlsResultRenderer>>>>>>");
	}
	
    @Override
	public byte[] buildExportedObject() throws UnexpectedResultException {
    	
        // Each call makes a new workbook, so the sheet, style and font fields always belong to the
        // latest build.
        workbook = new XSSFWorkbook();
        // The table sheet is created first and gets index 0, and the helper sheet gets index 1;
        // removeSheetAt(1) depends on this order.
        table = workbook.createSheet();
        
        //helper "system" sheet with keys used for merging cells; removed before writing
        system = workbook.createSheet(SHEET_NAME_SYSTEM);
        
        // Styles and fonts must exist before any step runs, because createTitle and the subclass
        // steps read these fields.
        initStyles();
        
        fontReportNotes = initSsFont(IndexedColors.ORANGE.getIndex());
        fontResultNotes = initSsFont(IndexedColors.BLUE.getIndex());

        long start = System.currentTimeMillis();
        
        int rowsCount = 0;
        
        // Row numbers chain through the steps: the title uses row 0 and returns 1, the default
        // subtitle returns 1 unchanged, and with two header rows the content starts at row 3.
        rowsCount = createTitle(rowsCount);
        rowsCount = createSubTitle(rowsCount);
        
        rowsCount = createHeaderRows(rowsCount);
        rowsCount = createContentRows(rowsCount);
        
        // Skipping one number leaves an empty row between the content and the legend, because the
        // next step starts writing at the new number.
        rowsCount += EMPTY_ROWS;
        rowsCount = createLegendRows(rowsCount);
        
        rowsCount += EMPTY_ROWS;
        rowsCount = createDateRow(rowsCount);
        
        resizeColumns();
        
        // Removed only after every step is done, since steps that merge cells read their keys from
        // this sheet.
        workbook.removeSheetAt(1);
        
        // Any IOException from writing is rethrown as UnexpectedResultException carrying only its
        // message, and the stream is closed either way.
        try (ByteArrayOutputStream bos = new ByteArrayOutputStream();) {        	
        	workbook.write(bos);
        	LOGGER.info("DefID=" + getModel().getName() + ": XLS is exported for " + (System.currentTimeMillis() - start) + "ms.");
        	return bos.toByteArray();
		} catch (IOException e) {
			throw new UnexpectedResultException(e.getLocalizedMessage());
		}
    }
    
    //thin borders on all sides
    protected static void addBorder(CellStyle style, short color) {
		
		//border style
    	style.setBorderBottom(BorderStyle.HAIR);
		style.setBorderTop(BorderStyle.HAIR);
		style.setBorderRight(BorderStyle.HAIR);
		style.setBorderLeft(BorderStyle.HAIR);

		//color
		style.setBottomBorderColor(color);
		style.setTopBorderColor(color);
		style.setLeftBorderColor(color);
		style.setRightBorderColor(color);
		
	}
    
    //implemented by the concrete renderers
    protected abstract int createContentRows(int rowCounter);
	protected abstract int createDateRow(int startRowNum);
	protected abstract int createHeaderRows(int rowCounter);
	protected abstract int createLegendRows(int startRowNum);
	
	/**
	 * The default writes nothing and returns the same row, so the header rows start right after
	 * the title.
	 */
	protected int createSubTitle(int rowCounter) {
		return rowCounter;
	}
	
	protected XSSFSheet getSystem() {
		return system;
	}
	
    protected XSSFSheet getTable() {
		return table;
	}
	
    protected XSSFWorkbook getWorkbook() {
		return workbook;
	}
	
    //////// initialize styles... //////////
    
    protected void initStyles() {		
		initTitleStyle();
        initSubtitleStyle();
        initNotesStyle();  
	}
    
	/**
	 * Title text is 11 pt bold italic and not wrapped.
	 */
	protected void initTitleStyle() {

	    titleStyle = workbook.createCellStyle();
	    titleStyle.setWrapText(false);
	    
	    Font font = workbook.createFont();
	    font.setFontHeightInPoints((short) 11);
	    font.setItalic(true);
	    font.setBold(true);
	    titleStyle.setFont(font);
	}
	
	protected abstract void resizeColumns();
		
	/**
	 * Създава заглавие.
	 * 
	 * @param rowCounter
	 * @return
	 */
    private int createTitle(int rowCounter) {

	    int rowCnt = rowCounter;
	    
	    // The title always occupies column 0 of the first free row, which is row 0 in
	    // buildExportedObject.
	    Row row = table.createRow(rowCnt++);
		
	    Cell cell = row.createCell(0);
	    cell.setCellType(CellType.STRING);

	    
	    String fullText = getModel().getName();
	    XSSFRichTextString richValue = new XSSFRichTextString(fullText); 
	    richValue.applyFont(getModel().getName().length(), fullText.length(), fontReportNotes);
	    
	    cell.setCellValue(richValue);
	    cell.setCellStyle(titleStyle);
	    
	    return rowCnt;
	}
    
    /**
     * Notes use a 9 pt font with wrapping, shared by the date, legend and other note cells.
     */
    private void initNotesStyle() {

	    notesFont = workbook.createFont();
        notesFont.setFontHeightInPoints((short) 9);
        notesStyle = workbook.createCellStyle();
        
        //Wrap text
        notesStyle.setWrapText(true);
        notesStyle.setFont(notesFont);
	}
    
    /**
     * Bold superscript font in the given color, used for text appended after a cell value in rich
     * text.
     */
    private Font initSsFont(short color) {
	    Font font = workbook.createFont();
        font.setTypeOffset(Font.SS_SUPER);
        font.setBold(true);
        font.setColor(color);
        return font;
	}
	

    private void initSubtitleStyle() {

	    subtitleStyle = workbook.createCellStyle();
	    subtitleStyle.setWrapText(false);
	    
	    Font font = workbook.createFont();
	    font.setFontHeightInPoints((short) 9);
	    font.setBold(true);
	    subtitleStyle.setFont(font);
	}
}

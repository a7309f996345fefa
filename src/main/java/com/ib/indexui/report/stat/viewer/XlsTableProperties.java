package com.ib.indexui.report.stat.viewer;

import java.util.ArrayList;
import java.util.List;

import org.apache.poi.ss.usermodel.Workbook;

/**
 * Помощен клас с данни за XLS файл 
 * 
 *
 */
public class XlsTableProperties {

    /** Началото на таблицата */
    private Integer tableStartRow;

    /** Краят на таблицата */
    private Integer tableEndRow;

    /** Началната колона на таблицата.*/
    private String tableStartCol;
 
    /** Крайната колона на таблицата.*/
    private String tableEndCol;
    
    /** Началният ред на допълнителната метаинформация.*/
    private Integer infoCellStartRow;
	
	/** Колоната с номер началото на допълнителната метаинформация.*/
    private String infoCellStartCol;
    
    /** Листове във файла. */
    private List<String> sheetNames = new ArrayList<>();
    
    /** Инстанция към XLS документа. */
    private Workbook workbook;
    
	/** Флаг за наличие на допълнителни колони в заданието.*/
    private boolean hasAdditionalConfColumns;

    /**
     * Column positions are held as strings; readSheetSize stores the zero-based cell index in
     * decimal form, for example "0" for the first column.
     */
    public String getInfoCellStartCol() {
		return infoCellStartCol;
	}

	public Integer getInfoCellStartRow() {
		return infoCellStartRow;
	}

	/**
	 * Starts as an empty list, but setSheetNames can replace it with null or with a list the
	 * caller keeps changing.
	 */
	public List<String> getSheetNames() {
        return sheetNames;
    }

    /**
     * Holds Row.getLastCellNum as a string, which is one past the last cell: cells 0 to 4 give
     * "5".
     */
    public String getTableEndCol() {
        return tableEndCol;
    }

    /**
     * Zero-based index of the last row, taken from Sheet.getLastRowNum, so a sheet with rows 0 to
     * 9 gives 9.
     */
    public Integer getTableEndRow() {
        return tableEndRow;
    }

    public String getTableStartCol() {
        return tableStartCol;
    }

    public Integer getTableStartRow() {
        return tableStartRow;
    }

	/**
	 * The workbook is shared, not copied; closing it through XlsUtils.releaseResource affects
	 * every holder of this object.
	 */
	public Workbook getWorkbook() {
		return workbook;
	}

	public boolean isHasAdditionalConfColumns() {
		return hasAdditionalConfColumns;
	}

	public void setHasAdditionalConfColumns(boolean hasAdditionalConfColumns) {
		this.hasAdditionalConfColumns = hasAdditionalConfColumns;
	}

	public void setInfoCellStartCol(String infoCellStartCol) {
		this.infoCellStartCol = infoCellStartCol;
	}

	public void setInfoCellStartRow(Integer infoCellStartRow) {
		this.infoCellStartRow = infoCellStartRow;
	}

	public void setSheetNames(List<String> sheetNames) {
        this.sheetNames = sheetNames;
    }

    public void setTableEndCol(String tableEndCol) {
        this.tableEndCol = tableEndCol;
    }

    public void setTableEndRow(Integer tableEndRow) {
        this.tableEndRow = tableEndRow;
    }

    public void setTableStartCol(String tableStartCol) {
        this.tableStartCol = tableStartCol;
    }

    public void setTableStartRow(Integer tableStartRow) {
        this.tableStartRow = tableStartRow;
    }

    public void setWorkbook(Workbook workbook) {
        this.workbook = workbook;
    }
}

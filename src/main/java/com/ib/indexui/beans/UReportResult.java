/*
 * Backs the page that shows the result of a universal report and shapes its exports. initData
 * takes the select metadata left in the request under "mdResult", derives the column headers and
 * SQL from it, and wraps it in a lazy data model keyed on "COL1". It also builds the title from
 * "nameReport" and "nameAis". postProcessXLS and preProcessPDF put that title and the report date
 * on the Excel and PDF exports, and getOrientationReport picks the PDF page orientation from the
 * number of headers.
 */
package com.ib.indexui.beans;

import com.ib.indexui.customexporter.CustomExpPreProcess;
import com.ib.indexui.pagination.LazyDataModelSQL2Array;
import com.ib.indexui.pagination.UniLazyDataModelSQL2Array;
import com.ib.indexui.pagination.UniSelectMetadata;
import com.ib.indexui.system.IndexUIbean;
import com.ib.indexui.utils.JSFUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.faces.view.ViewScoped;
import javax.inject.Named;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.primefaces.component.export.PDFOptions;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <b>uReportResult.xhtml</b>.<br>
 * Универсален отчет
 * 
 */
@Named("uReportResult")
@ViewScoped
public class UReportResult extends IndexUIbean {
	
	private static final long serialVersionUID = -1595331894684514977L;

	static final Logger LOGGER = LoggerFactory.getLogger(UReportResult.class);

	/**
	 * Null when the request carried no "mdResult"; in that case headers stays empty and listResult
	 * and sqlValue stay null.
	 */
	private UniSelectMetadata metadataResult;
	private LazyDataModelSQL2Array listResult;
	
	private List<String> headers = new ArrayList<>();
	private String sqlValue;

	private String nameReport;
	private String nameAis;
	
	@PostConstruct
	public void initData() {
		// inicializacia
		
		metadataResult = (UniSelectMetadata) JSFUtils.getRequestObject("mdResult");
		
		if(metadataResult != null){
			for(String  nameHeader: metadataResult.getTableHeaders().keySet()){
				headers.add(nameHeader);
			}
			// Drops the first header in the metadata's key order, so with keys {A, B, C} headers
			// holds [B, C]. An empty header map makes remove(0) throw IndexOutOfBoundsException.
			headers.remove(0);
			sqlValue = metadataResult.getSql();
			listResult = new UniLazyDataModelSQL2Array(metadataResult, "COL1");
		}
		
		nameAis = (String) JSFUtils.getRequestObject("nameAis");
		nameReport = (String) JSFUtils.getRequestObject("nameReport");
		
		// The suffix is added only for a non-blank nameAis, giving the report name, the
		// "general.in" label and the AIS name separated by spaces.
		if(nameAis != null && !nameAis.trim().isEmpty()){
			nameReport = nameReport + " " + getMessageResourceString("ui_labels", "general.in") + " " + nameAis;
		}
		
	}

	public LazyDataModelSQL2Array getListResult() {
		return listResult;
	}

	public void setListResult(LazyDataModelSQL2Array listResult) {
		this.listResult = listResult;
	}

	public UniSelectMetadata getMetadataResult() {
		return metadataResult;
	}

	public void setMetadataResult(UniSelectMetadata metadataResult) {
		this.metadataResult = metadataResult;
	}

	public String getSqlValue() {
		return sqlValue;
	}

	public void setSqlValue(String sqlValue) {
		this.sqlValue = sqlValue;
	}

	public List<String> getHeaders() {
		return headers;
	}

	public void setHeaders(List<String> headers) {
		this.headers = headers;
	}
	public String getNameReport() {
		return nameReport;
	}

	public void setNameReport(String nameReport) {
		this.nameReport = nameReport;
	}
	public void postProcessXLS(Object document) {
	      
		try{
			HSSFWorkbook wb = (HSSFWorkbook) document;
			HSSFSheet sheet = wb.getSheetAt(0);
			
			// make room for the title and date rows
			sheet.shiftRows(0, sheet.getLastRowNum(), 3, true, true);
			
			HSSFFont boldFont = wb.createFont();
			boldFont.setBold(true);
			
			// After the shift by three, the exported header row that was row 0 is now row 3.
			HSSFRow header = sheet.getRow(3);
			HSSFCellStyle cellStyle = wb.createCellStyle();
	        cellStyle.setFont(boldFont);
	        
	        if(header != null){
	        	 // The single cellStyle object is set on every header cell, so setWrapText inside
	        	 // the loop applies to all of them. Each column is auto-sized after its header
	        	 // cell is styled.
	        	 for(int i=0; i < header.getPhysicalNumberOfCells(); i++) {//For each cell in the row 
			            HSSFCell cell = header.getCell(i);
			            
			            cell.setCellStyle(cellStyle);
			            cellStyle.setWrapText(true);
			            sheet.autoSizeColumn(i);
			        }
	        }
	       
	        HSSFCellStyle cellStyleTitle = wb.createCellStyle();
	        cellStyleTitle.setFont(boldFont);
	        cellStyleTitle.setAlignment(HorizontalAlignment.CENTER);	        
	        
	        // Row 0 holds the centred bold title in column 1 and row 1 holds the date line; row 2
	        // stays empty as a gap above the header.
	        HSSFRow row = sheet.createRow(0);
	        HSSFCell cellTitle = row.createCell(1);
	        cellTitle.setCellValue(nameReport);
	        cellTitle.setCellStyle(cellStyleTitle);
	        
	        HSSFFont subTFont = wb.createFont();
	        subTFont.setFontHeightInPoints((short)8);
	        HSSFCellStyle cellStyleSubTitle = wb.createCellStyle();
	        cellStyleSubTitle.setFont(subTFont);
	        
	        
	        HSSFRow row1 = sheet.createRow(1);
	        HSSFCell cellSubTitle = row1.createCell(0);
	        // The pattern gives a zero-padded day, month and four-digit year separated by dots. It
	        // is appended after the "statReport.dateRep" label and ": ".
	        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
			String dateReport = getMessageResourceString("ui_labels","statReport.dateRep").concat(": ");
	        cellSubTitle.setCellValue(dateReport + sdf.format(new Date()));
	        cellSubTitle.setCellStyle(cellStyleSubTitle);
	        
		}catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
			JSFUtils.addErrorMessage(getMessageResourceString("ui_beanMessages", "general.unexpectedResult"));
		}
	}
	/**
	 * Hands the title and date label to CustomExpPreProcess; encoding and I/O errors are only
	 * logged, so the user sees no message.
	 */
	public void preProcessPDF(Object document) {
		try {
			String dateReport = getMessageResourceString("ui_labels","statReport.dateRep").concat(": ");
			new CustomExpPreProcess().preProcessPDF(document, nameReport, null, dateReport, null);
		} catch (UnsupportedEncodingException e) {
			LOGGER.error(e.getMessage(), e);
		} catch (IOException e) {
			LOGGER.error(e.getMessage(), e);
		}
	}
	
	public PDFOptions pdfOptions() {
		return new CustomExpPreProcess().pdfOptions(null, null, null);
	}
	
	public int getRowLimitsReports(){
		// The HSSF (.xls) sheet holds 65536 rows: the header row and the three rows that
		// postProcessXLS shifts in for the title and date leave 65532 for the data.
		return 65532;
	}
	
	public String getOrientationReport(){
		// More than five result columns switch to landscape: six headers give "LANDSCAPE", five
		// give "PORTRAIT", and a null list gives portrait. The count excludes the first header
		// that initData dropped.
		if(headers != null && headers.size() > 5){
			return "LANDSCAPE";
		}
		
		return "PORTRAIT";
	}

	public String getNameAis() {
		return nameAis;
	}

	public void setNameAis(String nameAis) {
		this.nameAis = nameAis;
	}
	
}

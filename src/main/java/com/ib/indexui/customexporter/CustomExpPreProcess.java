package com.ib.indexui.customexporter;

import com.lowagie.text.Document;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.BaseFont;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.HSSFColor;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.util.CellRangeAddress;
import org.primefaces.component.export.PDFOptions;
import org.primefaces.component.export.PDFOrientationType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CustomExpPreProcess {

    private static final Logger LOGGER = LoggerFactory.getLogger(CustomExpPreProcess.class);

    /**
     * Процедура за добавяне на допълнителни ред(ове), при експорт в EXCEl
     * 
     * @param document - excel wb
     * @param title    - Заглавие на файла - с bold
     * @param dopInfo  - misc валима информация: манипулация, критерии, ... ,
     * @param lblDateReport - подава текст на float-a за датата на справката (ако е null -> подразбиращ се шаблон)
     * @param titleAlignment - подравняване на заглавието и допълнителната информация (center by default)
     */
	public void postProcessXLS(Object document, String title, Object[] dopInfo, String lblDateReport, String titleAlignment) {

		// rowIndex ends on the last header row written, so the date row lands just below the title
		// and extra-info block.
		int rowIndex = 0;

		// 1. LAYOUT Странция
		int shiftCount = 5; // изместване с 5 реда
		if (dopInfo != null) {
			// Each non-null dopInfo entry takes one more row; null entries are skipped below, so
			// they must not reserve space. Example: 3 entries with one null gives 3 + 5 - 1 = 7
			// rows.
			shiftCount = dopInfo.length + 5; // + misc ред(ове)
			for (Object dop : dopInfo) {
				if (dop == null) {
					shiftCount--;
				}
			}
		}
		
		if (lblDateReport == null) {
			lblDateReport = "Дата на справката: ";
		}
		
		// The caller must pass an HSSFWorkbook; any other object fails here with a
		// ClassCastException.
		HSSFWorkbook wb = (HSSFWorkbook) document;
		HSSFSheet sheet = wb.getSheetAt(0);
		// The data is moved down first, so the createRow calls below never overwrite existing
		// export rows.
		sheet.shiftRows(0, sheet.getLastRowNum(), shiftCount, true, true);// изместваме данните в sheet
																			// с N реда
		HSSFRow header = sheet.getRow(shiftCount);
		if (header != null) {
			// When the header row is missing, no merges are made and the title stays in column A.
			sheet.addMergedRegion(new CellRangeAddress(0, 0, 0, header.getPhysicalNumberOfCells() - 1)); // merge на
																											// клетките
																											// на ред 0
		}
        HSSFFont boldFont = wb.createFont(); // създаваме Bold font
        boldFont.setBold(true);
        HSSFCellStyle cellStyleTitle = wb.createCellStyle( ); // style за title
        cellStyleTitle.setFont(boldFont);
		//подравняване (default по цента)
		if(titleAlignment != null && !titleAlignment.equalsIgnoreCase("CENTER")) {
			if(titleAlignment.equalsIgnoreCase("LEFT")) {
				cellStyleTitle.setAlignment(HorizontalAlignment.LEFT);
			} else if(titleAlignment.equalsIgnoreCase("RIGHT")) {
				cellStyleTitle.setAlignment(HorizontalAlignment.RIGHT);
			}
		} else {
			cellStyleTitle.setAlignment(HorizontalAlignment.CENTER);
		}
        
        HSSFRow row = sheet.createRow(0);	// създаваме нов ред в началото на sheet-a
        HSSFCell cellTitle = row.createCell(0); // Title 
        cellTitle.setCellValue(title);
        cellTitle.setCellStyle(cellStyleTitle);
        
	//Допълниелни критерии	
	if (dopInfo != null) {
	    
		// cellStyleTitle is the same object used for the title, so this sets the same alignment
		// again on the shared style.
		if(titleAlignment != null && !titleAlignment.equalsIgnoreCase("CENTER")) {
			if(titleAlignment.equalsIgnoreCase("LEFT")) {
				cellStyleTitle.setAlignment(HorizontalAlignment.LEFT);
			} else if(titleAlignment.equalsIgnoreCase("RIGHT")) {
				cellStyleTitle.setAlignment(HorizontalAlignment.RIGHT);
			}
		} else {
			cellStyleTitle.setAlignment(HorizontalAlignment.CENTER);
		}
	    
	    // Row 1 stays empty between the title and the first info row.
	    rowIndex ++;
		for (Object dop : dopInfo) {
			if (dop != null) {// ако има информация -> добавя се
				rowIndex ++;
				row = sheet.createRow(rowIndex); // създаваме нов ред
				cellTitle = row.createCell(0); 	 // колона(ци)
				cellTitle.setCellValue(dop.toString());// пълним опит.
				cellTitle.setCellStyle(cellStyleTitle);
				if (header != null) {
					sheet.addMergedRegion(new CellRangeAddress(rowIndex, rowIndex, 0, header.getPhysicalNumberOfCells() - 1));
				}
		    }
		}

		// This step, plus the one below, leaves one blank row before the date row.
		rowIndex ++;
	}
	    
		HSSFFont subTFont = wb.createFont(); // създаваме font за subTitle
		subTFont.setFontHeightInPoints((short) 9);
		HSSFCellStyle cellStyleSubTitle = wb.createCellStyle(); // style за koлона
		cellStyleSubTitle.setFont(subTFont);

		rowIndex ++;
		HSSFRow dateRow = sheet.createRow(rowIndex); 								// създаваме нов ред
		HSSFCell cellSubTitle = dateRow.createCell(0); 									// колона
		SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy"); 				// дата
		cellSubTitle.setCellValue(lblDateReport + sdf.format(new Date())); 							// пълним
		cellSubTitle.setCellStyle(cellStyleSubTitle);
		if (header != null) {
			sheet.addMergedRegion(new CellRangeAddress(rowIndex, rowIndex, 0, header.getPhysicalNumberOfCells() - 1));
		}

		// 2. оцветяване на хедъра

		HSSFCellStyle cellStyle = wb.createCellStyle(); // style Header-a
		// A single style object is shared by every header cell, so changing it later affects all
		// of them.
		cellStyle.setFillForegroundColor(HSSFColor.HSSFColorPredefined.GREY_25_PERCENT.getIndex());
		cellStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
		if (header != null) {
			for (int i = 0; i < header.getPhysicalNumberOfCells(); i++) {
				HSSFCell cell = header.getCell(i);
				if (cell != null) {
					cell.setCellStyle(cellStyle);
					// Wrap text is set on the shared style, so it applies to every header cell,
					// not only the current one.
					cellStyle.setWrapText(true);
					// This runs after the header is styled, so each column is sized to its header
					// text.
					sheet.autoSizeColumn(i);
				} 
			}
		}
		
	}

	/**
	 * Задава PDFOptions за справка в PDF формат
	 * 
	 * @param fontSize - Подава размер на шрифт (по default - 10)
	 * @param fontName - Подава име на шрифт (по default - Arial Unicode MS)
	 * @param orientation - Подава orientation (LANDSCAPE, PORTRAIT; по default - LANDSCAPE)
	 * @return PDFOptions със зададените настройки
	 */
	public PDFOptions pdfOptions (String fontSize, String fontName, PDFOrientationType orientation) {
		
		if (fontSize == null) {
			fontSize = "10";
		}
		
		if (fontName == null) {
			fontName = "Arial Unicode MS";
		}
		
		if (orientation == null) {
			orientation = PDFOrientationType.LANDSCAPE;
		}
		
		PDFOptions pdfOpt = new PDFOptions();
		pdfOpt.setCellFontSize(fontSize);
		pdfOpt.setOrientation(orientation);
		pdfOpt.setFontName(fontName);
		
		return pdfOpt;
	}
	
	/**
	 * Procedure слагаща заглавие / допълнителна информация / дата на справка
	 * Експорт в PDF - заглавна част
	 * 
	 * PARAM
	 * @param document - подава обекта в предходния метод (процедура)
	 * @param title - Заглавие (по средата)
	 * @param dopInfo - допълнителна информация
	 * @param lblDateReport - (по подразбиране "Дата на справката: (nnnn)") 
	 * @param dopInfoAlignment - подравняване на допълнителна информация
	 * @throws IOException 
	 */
	public void preProcessPDF(Object document, String title, Object[] dopInfo, String lblDateReport, String dopInfoAlignment) throws IOException {

		// Any failure, including a wrong document type, is logged and rethrown as an IOException
		// that keeps only the message.
		try {
			
			if (lblDateReport == null) {
				lblDateReport = "Дата на справката: ";
			}
			
			Document pdf = (Document) document;
			// текстовете са на кирилица - шрифтът е този на таблицата (pdfOptions)
			Font font = FontFactory.getFont("Arial Unicode MS", BaseFont.IDENTITY_H, BaseFont.EMBEDDED);
	        // The document is opened here, so the caller must not open it beforehand.
	        pdf.open();
	        
	        //title
	        Paragraph ph = new Paragraph(title, font); 
			ph.add(new Phrase("\n"));
	        // The title is always centred. dopInfoAlignment affects only the extra-info paragraph.
	        ph.setAlignment(Phrase.ALIGN_CENTER); //default
	        pdf.add(ph);
	        
	        // All extra-info entries go into one paragraph, so a single alignment applies to all
	        // of them.
	        if (dopInfo != null) {
	        	ph = new Paragraph("");
	        	//манипулация информация/		
	        	for (Object dop : dopInfo) {
	        		String dopText = ""; 
	 	           if (dop == null) {
		        	   // A null entry adds no text and no line break, so it leaves no blank line.
		        	   dopText = ""; // ако обекта е null
		           } else {
		        	   dopText = dop.toString() + "\n";  // ако съдържа стойност
		           }
	        		
	  	           ph.add(new Phrase(dopText, font));   
	  	        }
	        	
	        	//подравняване на допълнителна информация
	           if(dopInfoAlignment != null && !dopInfoAlignment.equalsIgnoreCase("CENTER")) {
	   			if(dopInfoAlignment.equalsIgnoreCase("LEFT")) {
	   				ph.setAlignment(Phrase.ALIGN_LEFT);
	   			} else if(dopInfoAlignment.equalsIgnoreCase("RIGHT")) {
	   				ph.setAlignment(Phrase.ALIGN_RIGHT);
	   			}
	   		} else {
	   			ph.setAlignment(Phrase.ALIGN_CENTER);
	   		} 
	           pdf.add(ph);
	        }
	        
	       SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy"); // дата date to String
	       ph = new Paragraph(""); //reset
	       ph.add(new Phrase(lblDateReport + sdf.format(new Date()), font));
	       ph.add(new Phrase("\n"));
	       ph.setAlignment(Paragraph.ALIGN_RIGHT); // дясно
	       pdf.add(ph);
	       
	       pdf.add(new Paragraph("\n")); // празен ред
	       
		} catch (Exception e) {
			LOGGER.error("Грешка при експорт в pdf", e);
			throw new IOException(e.getMessage());
		}
        
     	
	}
}

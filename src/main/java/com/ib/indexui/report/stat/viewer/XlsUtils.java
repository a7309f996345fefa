package com.ib.indexui.report.stat.viewer;

import com.ib.system.exceptions.UnexpectedResultException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.Comment;
import org.apache.poi.ss.usermodel.DataFormat;
import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Помощен клас с ф-ии за работа с XLS / XLSX файлове
 * 
 *
 */
public class XlsUtils {
	private static final String EMPTY = "";
	
	private static Logger LOGGER = LoggerFactory.getLogger(XlsUtils.class);
	
    /**
     * Копиране стойността на клетка. Формулните клетки се изчисляват преди копирането.
     * 
     * @param sourceCell входна клетка.
     * @param targetCell изходна клетка.
     * @param targetWb целевият документ.
     * @param styles списък с изчислени стилове.
     */
    public static void copyCellValue(Cell sourceCell, Cell targetCell, Workbook targetWb, Map<String, CellStyle> styles) {
        if (sourceCell == null) {
            return;
        }

        // A formula cell is replaced in place by its computed value, so the source sheet loses the
        // formula and the switch never sees FORMULA for it.
        Cell source = evaluate(sourceCell);
        CellType sourceCellType = source.getCellType();
        // The target type is set before the style and value so that the setCellValue call below
        // writes into a cell of the matching kind.
        targetCell.setCellType(sourceCellType);
        formatCell(source, targetCell, targetWb, styles);
        switch (sourceCellType) {
        case STRING:
            // The value is read from sourceCell, which after evaluateInCell is the same cell as
            // source.
            targetCell.setCellValue(sourceCell.getStringCellValue());
            break;
        case NUMERIC:
            targetCell.setCellValue(sourceCell.getNumericCellValue());
            break;
        case BLANK:
            // A blank source becomes an empty string in the target rather than staying without a
            // value.
            targetCell.setCellValue(EMPTY);
            break;
        case BOOLEAN:
            targetCell.setCellValue(sourceCell.getBooleanCellValue());
            break;
        case ERROR:
            targetCell.setCellErrorValue(sourceCell.getErrorCellValue());
            break;
        case FORMULA:
        	targetCell.setCellValue(sourceCell.getCellFormula());
        	break;
        default:
            break;
        }
    }

    /**
     * Записва книгата в масив от байтове.
     * 
     * @param workbook екземпляр към книга.
     */
    public static byte[] createByteArray(Workbook workbook) throws UnexpectedResultException {
        try (ByteArrayOutputStream bos = new ByteArrayOutputStream()) {
            // On IOException the stream is still closed by try-with-resources, and the caller gets
            // UnexpectedResultException wrapping the cause.
            workbook.write(bos);
			return bos.toByteArray();
		} catch (IOException e) {
			LOGGER.error(e.getMessage(), e);
			throw new UnexpectedResultException("Грешка при създаване на файл", e);
		}
    }

    /**
     * Връща BigDecimal стойността на клетка или NULL.
     * 
     * @param sourceCell разглеждана клетка.
     */
    public static BigDecimal getBigDecimalValue(Cell sourceCell) {
        // Only NUMERIC cells give a value; a formula or a string that looks like a number returns
        // null. valueOf uses the double's shortest decimal text, so 0.1 gives 0.1 and not the
        // binary expansion.
        if (sourceCell != null && sourceCell.getCellType() == CellType.NUMERIC) {
            return  BigDecimal.valueOf(sourceCell.getNumericCellValue());
        }
        
        return null;
    }

    /**
     * Връща стойността на клетка.
     * 
     * @param sourceCell разглеждана клетка.
     */
    public static Object getCellValue(Cell sourceCell) {
        if (sourceCell != null) {
            switch (sourceCell.getCellType()) {
            case STRING:
                return sourceCell.getStringCellValue();
            case NUMERIC:
            	double num = sourceCell.getNumericCellValue();
				// Whole numbers within int range come back as Integer, other values as Double: 3.0
				// gives 3 and 3.5 gives 3.5. Numbers beyond int range fail the check and stay
				// Double.
				if (num == (int)num) {
					return (int)num;
				} else {
					return sourceCell.getNumericCellValue();	
				}
            case BLANK:
                return EMPTY;
            case BOOLEAN:
                return sourceCell.getBooleanCellValue();
            case ERROR:
                return sourceCell.getErrorCellValue();
            case FORMULA:
            	return sourceCell.getCellFormula();
            default:
                break;
            }
        }

        return null;
    }

    /**
     * Връща Integer стойността на клетка или NULL.
     * 
     * @param sourceCell разглеждана клетка.
     */
    public static Integer getIntegerValue(Cell sourceCell) {
        if (sourceCell != null && sourceCell.getCellType() == CellType.NUMERIC) {
            double num = sourceCell.getNumericCellValue();
			// A fraction or a value outside int range returns null, so 2.5 gives null.
			if (num == (int)num) {
				return (int)num;
			}
        }
        return null;
    }
    
    /**
     * Връща String стойността на клетка.
     * 
     * @param sourceCell разглеждана клетка.
     */
    public static String getStringValue(Cell sourceCell) {
        if (sourceCell != null) {
        	// Any cell other than a STRING or BLANK cell makes POI throw here; this method does
        	// not convert types.
        	return sourceCell.getStringCellValue();
        }
        return null;
    }
    
    /**
     * Връща наименованията на колоните от първия ред на листа.
     * 
     * @param sheet листа, в който ще се търси.
     */
	public static List<String> readColumnNames(Sheet sheet) {
		List<String> colNames = new ArrayList<>();
		
		// A sheet without row 0 gives an empty list. Non-string header cells are skipped, so the
		// list indexes can differ from the column indexes.
		Row firstRow = sheet != null ? sheet.getRow(0) : null;
		if (firstRow != null) {
			
			Cell cell;
			String colName = EMPTY;
			for (int i = 0; i < firstRow.getLastCellNum(); i++) {
				cell = firstRow.getCell(i);
				if (cell != null && cell.getCellType() == CellType.STRING) {
					colName = cell.getStringCellValue();
					colNames.add(colName);		
				}
			}
		}
		
		return colNames;
	}

    public static Comment readComment(Cell cell) {
		Comment comment = null;
		if (cell != null) {
			comment = cell.getCellComment();
		}
		return comment;
	}

    /**
     * Връща имената на всичките листове във файла.
     * 
     * @param workbook инстанция към документа.
     * @return списък от имена.
     */
    public static List<String> readSheetNames(Workbook workbook) {
        List<String> sheetNames = new ArrayList<>();	
        int numberOfSheets = workbook.getNumberOfSheets();
        for (int i=0; i < numberOfSheets; i++) {
    		sheetNames.add(workbook.getSheetName(i));
        }
		        
        return sheetNames;
    }
    
    /**
     * Записва в properties първия и последния ред на листа и първата и последната колона на първия му ред.
     */
    public static void readSheetSize(String sheetName, XlsTableProperties properties) {
        
		// Throws NullPointerException when no workbook is set; an unknown sheet name leaves
		// properties unchanged.
		Sheet sheet = properties.getWorkbook().getSheet(sheetName);
		if (sheet != null) {
			int firstRow = sheet.getFirstRowNum();
			properties.setTableStartRow(firstRow);

			int lastRow = sheet.getLastRowNum();
			properties.setTableEndRow(lastRow);

			// Only the first physical row decides the column span; a sheet with no rows leaves the
			// columns unset.
			Row r = sheet.getRow(firstRow);
			if (r != null) {
				short firstCol = r.getFirstCellNum();
				properties.setTableStartCol(String.valueOf(firstCol));

				short lastCol = r.getLastCellNum();
				properties.setTableEndCol(String.valueOf(lastCol));
			}
		}
    }
    
    /**
	 * Освобождава ресурса Workbook.
	 * 
	 * @param wb инстанция.
	 * @throws IOException при грешка при затваряне.
	 */
	public static void releaseResource(Workbook wb) throws IOException{
		if (wb != null) {
			wb.close();
		}
	}
	
	/**
	 * Преобразува клетката до String стойност.
	 * 
	 * @param cell клетката
	 */ 
	public static String toString(Cell cell) {
		Object realValue = null;
		if (cell != null) {
			switch (cell.getCellType()) {
			case STRING:
				realValue = cell.getStringCellValue();
				break;
			case NUMERIC:
				// числовата стойност е 0 или *.00? тогава преобразува до цяло число

				double dVal = cell.getNumericCellValue();
				int iVal = (int)dVal;
				// Any whole number becomes an Integer, so 5.0 is shown as "5"; values beyond int
				// range are clamped by the cast and take this branch with a nonzero difference, so
				// they stay Double.
				if (dVal - iVal == 0) {
					realValue = iVal;
				} else {
					realValue = dVal;
				}

				break;
			case BLANK:
				// празна стойност
				realValue = EMPTY;
				break;
			case BOOLEAN:
				realValue = cell.getBooleanCellValue();
				break;
			case ERROR:
				realValue = cell.getErrorCellValue();
				break;
			case FORMULA:
				realValue = cell.getCellFormula();
				break;
			default:
				return EMPTY;
			}
		}
		
		// A null cell gives an empty string, never null, and the result is always trimmed.
		return realValue != null?String.valueOf(realValue).trim():EMPTY;
	}
	
    /**
     * Взима стойността при формулна клетка.
     * 
     * @param c клетката
     */
    private static Cell evaluate(Cell c) {
        if (CellType.FORMULA == c.getCellType()) {
            // A new evaluator is built for each call, so results are not cached between cells.
            FormulaEvaluator evaluator = c.getSheet().getWorkbook().getCreationHelper()
                    .createFormulaEvaluator();
            // evaluateInCell overwrites the formula with its result in the source workbook.
            return evaluator.evaluateInCell(c);
        }
        return c;
    }

    /**
     * Помощна ф-я, която осигурява преизползването на стиловете по формат.
     * 
     * @param source входна клетка, съдържаща формат.
     * @param targetCell изходна клетка, в която ще се записва стила.
     * @param targetWb инстанция към целевия документ
     * @param styles списъка със стилове.
     */
    private static void formatCell(Cell source, Cell targetCell, Workbook targetWb, Map<String, CellStyle> styles) {
        // Without a target workbook or style cache the target cell keeps its existing style.
        if (targetWb == null || styles == null) {
        	return;
        }
        
        String fmt = source.getCellStyle().getDataFormatString();
        // Styles are cached by format string only, so fonts, borders and fills of the source are
        // not copied. Reusing them keeps the target workbook under its limit on the number of cell
        // styles.
        CellStyle style = styles.get(fmt);
        
		if (style == null) {
			DataFormat dataFormat = targetWb.createDataFormat();
			style = targetWb.createCellStyle();
			
			style.setDataFormat(dataFormat.getFormat(fmt));
			// The map is mutated; the caller must pass the same map for each target workbook and
			// not share it across workbooks.
			styles.put(fmt, style);
		}

        targetCell.setCellStyle(style);
    }

    /**
     * Конструктор.
     */
    private XlsUtils() {}
}

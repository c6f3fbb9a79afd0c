/*
 * Reads .xls and .xlsx workbooks with Apache POI and copies their contents into plain
 * ExcelWorkBook, ExcelSheet, ExcelRow and ExcelCell objects, or into lists of beans or maps. A
 * workbook is opened either from a path, chosen by its extension, or from a stream, chosen by its
 * header bytes, and getSheet picks one sheet by position or name. Data flows downward:
 * getWorkBookData calls getSheetData per sheet, getSheetData calls getRowData per non-empty row,
 * and getRowData calls getCellData per present cell. getValueFromCell renders every cell as text.
 * sheetForList builds on getSheetData and names each cell after its column's entry in a header
 * array.
 */
package com.raldefen.synframe.common.util.excel;

import com.raldefen.synframe.common.util.excel.pojo.ExcelCell;
import com.raldefen.synframe.common.util.excel.pojo.ExcelRow;
import com.raldefen.synframe.common.util.excel.pojo.ExcelSheet;
import com.raldefen.synframe.common.util.excel.pojo.ExcelWorkBook;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang.StringUtils;
import org.apache.poi.POIXMLDocument;
import org.apache.poi.hssf.usermodel.HSSFDateUtil;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.openxml4j.opc.OPCPackage;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.NumberToTextConverter;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/** 
 * 
 * excel读取基类，支持xls和xlsx两种格式的excel版本excel数据读取包括sheet，多个sheet，指定的某些sheet，某行，某些行，获得所有内容，
 *      所有内容包括表格内有<b>文本、公式类型，公式内有常用的一些数学四则运算、最大最小值、平均值、方差等。</b>
 * 注意编辑公式的格式为下面的格式，否则读取的只是公式的字符，没有真正计算的公式的结果值：
 *      =SUM(B5,C5)/2，或者在其他工具中添加了公式后，利用poi等方法对文件内容修改
 * 
 */
public final class ExcelReader
{
    private ExcelReader()
    {
        super();
    }

    /**
     * java.util.logging logger; it records bad arguments at INFO level just before the matching
     * exception is thrown.
     */
    private static Logger logger = Logger.getLogger(ExcelReader.class.getName());
    
    /** 
     * 根据文件路径，获得一个Workbook的适配类的实例对象,适配操作2版本的excel。 
     * 
     * @param filePath 文件路径 
     * @return Workbook 适配操作2版本的excel接口对象
     * @throws IOException 异常
     */
    public static Workbook createWb(String filePath) throws IOException
    {

        Workbook wb;
        if (StringUtils.isBlank(filePath))
        {
            logger.log(Level.INFO, "参数错误");
            throw new IllegalArgumentException("参数错误");
        }
        // The extension check is case-insensitive after trimming, so "Data.XLS " opens as .xls;
        // any other ending throws.
        if (filePath.trim().toLowerCase().endsWith("xls"))
        {
        	// The workbook constructor reads the whole stream into memory, so try-with-resources
        	// can close the file as soon as it returns.
        	try (FileInputStream input = new FileInputStream(filePath)) {
        		wb = new HSSFWorkbook(input);//所有工作簿
        	}
            
        } else if (filePath.trim().toLowerCase().endsWith("xlsx"))
        {
        	try (FileInputStream input = new FileInputStream(filePath)) {
        		wb = new XSSFWorkbook(input);
        	}
        }
        else{
        	throw new IllegalArgumentException("不支持除：xls/xlsx以外的文件格式!!!");
        }
        return wb;
    }
    
    /** 
     * 根据输入流，获得一个Workbook的适配类的实例对象,适配操作2版本的excel。 
     *
     * @param input 输入流
     * @return Workbook 适配操作2版本的excel接口对象
     * @throws Exception 异常
     */
    public static Workbook createWb(InputStream input) throws Exception{
    	Workbook wb;
    	// 使用支持mark和reset的输入流
    	if(!input.markSupported()) {
    	   input = new PushbackInputStream(input, 8);
    	}
    	// An OLE2 header means the older binary format read by HSSFWorkbook; an OOXML (zip) header
    	// means the newer format read by XSSFWorkbook.
    	if(POIFSFileSystem.hasPOIFSHeader(input)) {
    		wb = new HSSFWorkbook(input);
    	}else if(POIXMLDocument.hasOOXMLHeader(input)) {
    		wb = new XSSFWorkbook(OPCPackage.open(input));
    	}else {
    		throw new IllegalArgumentException("当前的POI不支持您目前的excel版本！");
    	}
    	return wb;
    }

    /** 
     * 从Workbook中获得Sheet，参数为表格内的位置 
     * 
     * @param wb Workbook
     * @param index 参数为表格内的位置
     * @return Sheet 
     * @throws IndexOutOfBoundsException 异常
     */
    public static Sheet getSheet(Workbook wb, int index) throws IndexOutOfBoundsException
    {

        Sheet result = null;
        // 获取第几个sheet对象  
        try{
        	// An out-of-range index makes getSheetAt throw IllegalArgumentException, which is
        	// rethrown as IndexOutOfBoundsException.
        	result = wb.getSheetAt(index);  
        }catch(IllegalArgumentException e) {
        	logger.log(Level.INFO, "未找到索引为[" + index + "]的表");
            throw new IndexOutOfBoundsException("未找到索引为["+index+"]的表");
        }
        return result;
    }
    
    /** 
     * 从Workbook中获得某个名字的Sheet 
     * 
     * @param wb Workbook
     * @param name 表的名字
     * @return Sheet 表格内容
     * @throws IllegalArgumentException 参数错误 
     */
    public static Sheet getSheet(Workbook wb, String name) throws IllegalArgumentException
    {
    	Sheet result = null;
    	// 获取指定名称的sheet对象  
        try{
        	// Workbook.getSheet returns null when no sheet has this name, so callers still need a
        	// null check.
        	result = wb.getSheet(name);
        }catch(IllegalArgumentException e) {
        	logger.log(Level.INFO, "未找到名为["+name+"]的表");
            throw new IllegalArgumentException("未找到名为["+name+"]的表");
        }
        return result;
    }

    /** 
     * 从Excle中获得部分数据，返回List<T>类型，row=行  
     * 
     * @param <T> 泛型
     * @param sheet sheet
     * @param classType 转换类型
     * @param headers excel字段名称
     * @param row 行
     * @return 返回list，泛型<T> 
     * @throws Exception 异常
     */
    public static <T> List<T> sheetForList(Sheet sheet, Class<T> classType, String[] headers, int row) throws Exception
    {
        List<T> result = new ArrayList<T>();
        // Precondition: the sheet has at least one non-empty row. Its first such row, normally the
        // header row, must hold exactly as many present cells as headers has entries, or the
        // method returns null.
        ExcelSheet excelSheet = getSheetData(sheet);
        List<ExcelRow> rows = excelSheet.getExcelRows();
        List<ExcelCell> cells = rows.get(0).getExcelCells();
        int size = cells.size();
        if (size != headers.length)
        {
            return null;
        }
        T bean = null;
        for (ExcelRow r : rows)
        {
            // row is a zero-based POI row index. Example: with headers {"name","age"} and row 1,
            // header row 0 is skipped and row 1 becomes {name=…, age=…}.
            if (r.getRowNum() >= row)
            {
                cells = r.getExcelCells();
                Map<String, String> obj = new HashMap<String, String>();
                for(ExcelCell e : cells){
                    // Cells are mapped by zero-based column index, e.g. column C uses headers[2].
                    // A cell beyond the last header has no name and is left out.
                    if (e.getCellNum() < headers.length) {
                        obj.put(headers[e.getCellNum()], e.getValue());
                    }
                }
                // map转bean  
                if(classType == Map.class) {
                	bean = (T) obj;
                }else {
                	bean = classType.newInstance();
                	FieldHandle.setFieldValue(bean, obj);
                }
                result.add(bean);
            }
        }

        return result;
    }
    
    public static <T> List<T> sheetForList(Sheet sheet, Class<T> classType, String[] headers, int startRow,int endRow) throws Exception
    {
        List<T> result = new ArrayList<T>();
        // Only rows from startRow up to but not including endRow are read, and this overload makes
        // no header count check.
        ExcelSheet excelSheet = getSheetData(sheet,startRow,endRow);
        List<ExcelRow> rows = excelSheet.getExcelRows();
        // A range with no non-empty rows gives null rather than an empty list.
        if(rows.size()<=0) {
        	return null;
        }
        T bean = null;
        for (ExcelRow r : rows)
        {
            if (r.getRowNum() >= startRow)
            {
                List<ExcelCell> cells = r.getExcelCells();
                // LinkedHashMap keeps the entries in column order.
                Map<String, String> obj = new LinkedHashMap<String, String>();
                for(ExcelCell e : cells){
                    if (e.getCellNum() < headers.length) {
                        obj.put(headers[e.getCellNum()], e.getValue());
                    }
                }
                // map转bean  
                if(classType == Map.class) {
                	bean = (T) obj;
                }else {
                	bean = classType.newInstance();
                	FieldHandle.setFieldValue(bean, obj);
                }
                result.add(bean);
            }
        }

        return result;
    }

    /** 
     * 获得Excel的全部内容，将每个sheet中数据封装，最后封装到Excel中
     * 
     * @param wb Workbook
     * 
     * @return Excel
     */
    public static ExcelWorkBook getWorkBookData(Workbook wb)
    {

        ExcelWorkBook excelWorkBook = new ExcelWorkBook();
        List<ExcelSheet> excelSheets = new ArrayList<ExcelSheet>();
        ExcelSheet excelSheet = null;
        int sheetLength = wb.getNumberOfSheets();
        Sheet sheet = null;

        for (int i = 0; i < sheetLength; i++)
        {
            sheet = getSheet(wb, i);
            if (sheet != null)
            {
                excelSheet = getSheetData(sheet);
                // Each sheet's zero-based position in the workbook is stored as its sheetNum.
                excelSheet.setSheetNum(i);
                excelSheets.add(excelSheet);
            }
        }

        excelWorkBook.setExcelSheets(excelSheets);

        return excelWorkBook;
    }

    /** 
     * 获得表格中的所有数据
     * 
     * @param sheet Sheet
     * 
     * @return ExecelSheet 表格
     */
    public static ExcelSheet getSheetData(Sheet sheet)
    {

        ExcelSheet excelSheet = new ExcelSheet();
        List<ExcelRow> excelRows = new ArrayList<ExcelRow>();
        ExcelRow excelRow = null;
        int firstRowIndex = sheet.getFirstRowNum();
        int lastRowIndex = sheet.getLastRowNum();
        // Missing rows and rows without cells (getLastCellNum is -1 for those) are skipped, so
        // list positions can differ from row numbers. Each ExcelRow keeps its real index.
        for (int i = firstRowIndex; i <= lastRowIndex; i++)
        {
            Row row = sheet.getRow(i);
            if (null != row && row.getLastCellNum() > 0)
            {
                excelRow = getRowData(row);
                excelRows.add(excelRow);
            }
        }
        excelSheet.setSheetName(sheet.getSheetName());
        excelSheet.setExcelRows(excelRows);
        return excelSheet;
    }
    
    public static ExcelSheet getSheetData(Sheet sheet,int startRow,int endRow)
    {

        ExcelSheet excelSheet = new ExcelSheet();
        List<ExcelRow> excelRows = new ArrayList<ExcelRow>();
        ExcelRow excelRow = null;
        int lastRowIndex = sheet.getLastRowNum();
        // Example: startRow 1 and endRow 11 on a sheet whose last row is 5 reads rows 1 to 5.
        for (int i = startRow; i < lastRowIndex+1 && i < endRow; i++)
        {
            Row row = sheet.getRow(i);
            if (null != row && row.getLastCellNum() > 0)
            {
                excelRow = getRowData(row);
                excelRows.add(excelRow);
            }
        }
        excelSheet.setSheetName(sheet.getSheetName());
        excelSheet.setExcelRows(excelRows);
        return excelSheet;
    }
    

    /** 
     * 获得行中的所有数据
     * 
     * @param row Row
     * 
     * @return 获得行中的所有数据的ExcelRow
     */
    public static ExcelRow getRowData(Row row)
    {

        ExcelRow excelRow = new ExcelRow();
        List<ExcelCell> excelCells = new ArrayList<ExcelCell>();
        ExcelCell excelCell = null;
        int firstCellIndex = row.getFirstCellNum();
        int lastCellIndex = row.getLastCellNum();
        // getLastCellNum is one past the last cell's index, so the final pass finds no cell and
        // the null check skips it. Gaps are skipped the same way, and each ExcelCell keeps its
        // true column.
        for (int i = firstCellIndex; i <= lastCellIndex; i++)
        {
            Cell cell = row.getCell(i);
            if (null != cell)
            {
                excelCell = getCellData(cell);
                excelCells.add(excelCell);
            }
        }
        excelRow.setRowNum(row.getRowNum());
        excelRow.setExcelCells(excelCells);
        return excelRow;
    }

    /** 
     * 获得表格中的值
     * 
     * @param cell Cell
     * 
     * @return 表格中的数据ExcelCell
     */
    public static ExcelCell getCellData(Cell cell)
    {
        ExcelCell excelCell = new ExcelCell();
        excelCell.setValue(getValueFromCell(cell));
        // This zero-based column index is what sheetForList uses to pick a header name.
        excelCell.setCellNum(cell.getColumnIndex());
        excelCell.setRowNum(cell.getRowIndex());

        return excelCell;
    }
    
    /** 
     * 获得表格中的值
     * 
     * @param cell 表格
     * @return  String
     * 
     */
    public static String getValueFromCell(Cell cell)
    {
        String value = null;
        
        // A null cell gives null, while a blank cell gives an empty string.
        if(cell == null){
            return value;
        }
        try{
	        switch (cell.getCellType())
	        {
	            case Cell.CELL_TYPE_NUMERIC:
	                // 数字类型转化日期
	            	try{
		                // Date-formatted numbers become yyyy-MM-dd HH:mm:ss text, and this break
		                // leaves the switch. If the date check throws, the number is read as plain
		                // numeric text below.
		                if (HSSFDateUtil.isCellDateFormatted(cell))
		                {
		                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		                    // 格式化日期
		                    value = sdf.format(cell.getDateCellValue());
		                    break;
		                }
	            	}catch(Exception e){
	            		e.printStackTrace();
	            	}

	                // Reading the number as text gives whole numbers without a trailing ".0", e.g. 42
	                // reads as "42", in .xls and .xlsx alike.
	                String temp = NumberToTextConverter.toText(cell.getNumericCellValue());
	
	                // 判断是否包含小数点，如果不含小数点，则以字符串读取，如果含小数点，则转换为Double类型的字符串
	                if (temp.indexOf(".") > -1)
	                {
	                    value = String.valueOf(new Double(temp)).trim();
	                }
	                else
	                {
	                    value = temp.trim();
	                }
	                break;
	            case Cell.CELL_TYPE_STRING:
	                cell.setCellType(Cell.CELL_TYPE_STRING);
	                value = String.valueOf(cell.getStringCellValue());
	                break;
	            // Formulas are not recalculated; their cached result is read. A cached boolean or
	            // error result makes getNumericCellValue throw, and the outer catch then leaves
	            // value null.
	            case Cell.CELL_TYPE_FORMULA:
	                // 文本结果的公式按文本读取
	                if (cell.getCachedFormulaResultType() == Cell.CELL_TYPE_STRING)
	                {
	                    value = cell.getStringCellValue();
	                    break;
	                }
	                // 其余公式按数值结果读取，日期格式的单元格按日期格式化
	                double numericValue = cell.getNumericCellValue();
	                if (HSSFDateUtil.isCellDateFormatted(cell))
	                {
	                    value = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(cell.getDateCellValue());
	                }
	                else
	                {
	                    // Unlike plain numeric cells, a formula's number keeps Double's text form,
	                    // e.g. a result of 42 reads as "42.0".
	                    value = String.valueOf(numericValue);
	                }
	                break;
	            case Cell.CELL_TYPE_BLANK:
	                value = "";
	                break;
	            case Cell.CELL_TYPE_BOOLEAN:
	                value = String.valueOf(cell.getBooleanCellValue());
	                break;
	            case Cell.CELL_TYPE_ERROR:
	                // Error cells give POI's numeric error code as text, not the error's name.
	                value = String.valueOf(cell.getErrorCellValue());
	                break;
	            default:
	                value = "";
	                break;
	        }
        }
        catch(Exception e){
        	// Any other read failure is printed, and null is returned.
        	e.printStackTrace();
        }
        return value;
    }

}

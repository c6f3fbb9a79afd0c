/*
 * Writes a list of maps or objects to an Excel workbook, and reads the first sheet of a workbook
 * back into objects. On the write path, writeExcel stores the stream, list and sheet name in
 * fields. createResource then builds the workbook, the sheet and header row 0, and writeTitle
 * fills that row with the title map's values. Data rows go in from row 1, and writeWorkbook writes
 * the workbook and closes the stream. The workbook, sheet and row fields are shared state, so the
 * two-map writeExcel overloads and writeMainExcel need createResource to have run first, through
 * the constructor or a stream overload. Errors are printed, not thrown.
 */
package com.raldefen.synframe.common.util.excel;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

/***
 * EXCELS文件导出工具类
 */
public class ExcelUtil {
	/**
	 * These fields hold one workbook at a time. Each createResource call replaces them, and
	 * readExcel overwrites sheet.
	 */
	Workbook workbook = null;
	Sheet sheet = null;
	Row row = null;
	private OutputStream outputStream;
	private List<?> excelList;
	private String excelSheetName;

	public ExcelUtil() {
	}

	public ExcelUtil(OutputStream output, List<?> list, String sheetName) {
		this.outputStream = output;
		this.excelList = list;
		this.excelSheetName = sheetName;
		createResource();
	}

	private void createResource() {
		workbook = ExcelWrite.createWorkbook();
		// A blank or null sheet name falls back to "Sheet1".
		sheet = workbook.createSheet(StringUtils.isBlank(excelSheetName) ? "Sheet1" : excelSheetName);
		row = sheet.createRow(0);
		// POI row heights are in twentieths of a point, so 600 gives a 30-point header row.
		row.setHeight((short) 600);
	}

	/**
	 * Keys are copied in the map's iteration order, and array position becomes the column offset.
	 * That order is insertion order for a LinkedHashMap and unspecified for a HashMap.
	 */
	private String[] titleMap(Map<String, String> map) {
		String[] array = new String[map.size()];
		int index = 0;
		for (String key : map.keySet()) {
			array[index] = key;
			index++;
		}
		return array;
	}

	private void writeTitle(int index, String[] title, Map<String, String> map) {
		for (int i = 0, length = title.length; i < length; i++) {
			// For example, index 15 with three titles writes header texts into columns 15, 16 and
			// 17 of row 0.
			row.createCell(index + i).setCellValue(map.get(title[i]));
		}
	}

	/**
	 * 导入Excel
	 * 
	 * @param inputStream
	 *            需要导入的Excel输入流
	 * @param classType
	 *            Excel表格每一行数据所要生成的数据对象类类型，可以是Map数组、实体javaBean、基本封装类
	 * @param fieldMap
	 *            Excel表格行标题和相应数据对象类的属性字段映射
	 * @return List 生成的Excel数据对象List集合
	 */
	@SuppressWarnings("unchecked")
	public <T> List<T> readExcel(InputStream inputStream, Class<T> classType, Map<String, String> fieldMap) {
		List list = null;
		try {
			// This local workbook shadows the field, so a read leaves the write-side workbook
			// untouched but replaces the sheet field.
			Workbook workbook = ExcelReader.createWb(inputStream);
			// 默认读取第一个sheet数据
			sheet = workbook.getSheetAt(0);
			list = ExcelReader.sheetForList(sheet, classType, titleMap(fieldMap), 1);
			return list;
		} catch (Exception e) {
			// On any failure the trace is printed and null is returned after the finally block has
			// closed the input.
			e.printStackTrace();
		} finally {
			inputClose(inputStream);
		}
		return null;
	}

	public void writeExcel(OutputStream outputStream, Map<String, String> map, List<?> list, String sheetName) {
		writeExcel(outputStream, map, list, sheetName, null);
	}

	/**
	 * 将数据导出Excel
	 * 
	 * @param output
	 *            文件输出流
	 * @param map
	 *            标题列和字段Map映射
	 * @param list
	 *            数据列表
	 * @param sheetName
	 *            sheet名称
	 * @param inter
	 *            数据转译
	 */
	public void writeExcel(OutputStream output, Map<String, String> map, List<?> list, String sheetName,
			Map<String, Map<String, String>> inter) {
		// Each call starts a fresh workbook, so rows never carry over from an earlier export.
		this.outputStream = output;
		this.excelList = list;
		this.excelSheetName = sheetName;
		createResource();
		writeExcel(map, inter);
	}

	/**
	 * 将数据导出Excel
	 * 
	 * @param mapMain
	 *            标题列和字段Map映射
	 * @param inter
	 *            数据转译
	 */
	public void writeExcel(Map<String, String> mapMain, Map<String, Map<String, String>> inter) {
		// The header goes in row 0 and data starts at row 1, column 0. writeWorkbook then closes
		// the stream, so the same stream cannot be written again.
		String[] title = titleMap(mapMain);
		writeTitle(0, title, mapMain);
		createSheetData(excelList, mapMain, title, inter, 1, 0);
		writeWorkbook();
	}

	/**
	 * 将数据导出Excel
	 * 
	 * @param mapMain
	 *            主表标题列和字段Map映射
	 * @param mapMainInter
	 *            主表数据转译
	 * @param mapMinor
	 *            从表标题列和字段Map映射
	 * @param mapMinorInter
	 *            从表数据转译
	 */
	public void writeExcel(Map<String, String> mapMain, Map<String, Map<String, String>> mapMainInter,
			Map<String, String> mapMinor, Map<String, Map<String, String>> mapMinorInter) {
		String[] title = titleMap(mapMain);
		String[] titles = titleMap(mapMinor);
		writeTitle(0, title, mapMain);
		// Detail headers start right after the master columns, at offset title.length.
		writeTitle(title.length, titles, mapMinor);
		if (!excelList.isEmpty()) {
			Map<String, Object> map = null;
			int i = 1;
			for (Object object : excelList) {
				map = FieldHandle.getFieldValues(object, mapMain);
				row = ExcelWrite.createRow(sheet, i);
				createCell(map, title, mapMainInter, row, 0);
				Collection<?> collection = DataHandle.getCollection(map);
				if (collection != null && !collection.isEmpty()) {
					// For example, a master at row 1 with 3 details merges rows 1 to 3 in every
					// master column. Details then land on rows 1, 2 and 3, and the next master
					// starts at row 4.
					mergeCells(title.length, i, collection.size());
					int j = 0;
					for (Object obj : collection) {
						// The first detail shares the master's row, and later ones each get a new
						// row below it.
						if (j != 0) {
							row = ExcelWrite.createRow(sheet, i + j);
						}
						createCell(FieldHandle.getFieldValues(obj, mapMinor), titles, mapMinorInter, row, title.length);
						j++;
					}
					i += collection.size();
				} else {
					// A master without details takes exactly one row.
					i++;
				}
			}
		}
		writeWorkbook();
	}

	/**
	 * 数据写入Excel
	 * 
	 * @param mapMain
	 * @param mapCollect
	 */
	public void writeMainExcel(Map<String, String> mapMain, Map<String, String> mapCollect) {
		// Passes no translation maps, and mapCollect serves as the detail title map.
		writeExcel(mapMain, null, mapCollect, null);
	}

	/**
	 * 创建Excel数据
	 * 
	 * @param list
	 * @param map
	 * @param title
	 * @param inter
	 * @param row
	 * @param index
	 */
	private void createSheetData(Collection<?> list, Map<String, String> map, String[] title,
			Map<String, Map<String, String>> inter, int row, int index) {
		// Here row is the starting row index and i is the offset, so the n-th list element goes to
		// row row+n.
		int i = 0;
		if (list != null) {
			for (Object obj : list) {
				Map<String, Object> values = null;
				Row excelRow = ExcelWrite.createRow(sheet, row + i);
				// Map elements are read by key, and any other object is read through its declared
				// fields by reflection.
				if (obj instanceof Map) {
					Map<Object, Object> objMap = (Map<Object, Object>) obj;
					values = FieldHandle.getMapValues(objMap, map);
				} else {
					values = FieldHandle.getFieldValues(obj, map);
				}
				createCell(values, title, inter, excelRow, index);
				i++;
			}
		}
	}

	/**
	 * 创建Excel单元格
	 * 
	 * @param map
	 * @param title
	 * @param inter
	 * @param row
	 * @param index
	 */
	private void createCell(Map<String, Object> map, String[] title, Map<String, Map<String, String>> inter, Row row,
			int index) {
		// A null value map leaves the row without cells.
		if (map == null) {
			return;
		}
		for (int i = 0, len = title.length; i < len; i++) {
			Cell cell = ExcelWrite.createCell(row, index + i);
			Object obj = map.get(title[i]);
			String str = DataHandle.getCellValue(obj, title[i], inter);
			// A cell becomes numeric only when the source is a Number and its formatted text is
			// all digits. So 42 becomes 42.0, while 3.5 or -2 fail isNumeric and are written as
			// text.
			if ((obj instanceof Number) && StringUtils.isNumeric(str)) {
				cell.setCellValue(new Double(str));
			} else {
				cell.setCellValue(str);
			}
		}
	}

	/**
	 * 合并单元格
	 * 
	 * @param cellCount
	 * @param row
	 * @param count
	 */
	private void mergeCells(int cellCount, int row, int count) {
		// A count of zero or less merges nothing. Otherwise each of the first cellCount columns is
		// merged from row to row+count-1.
		if (count > 0) {
			for (int j = 0; j < cellCount; j++) {
				ExcelWrite.mergeCells(sheet, row, row + count - 1, j, j);
			}
		}
	}

	/**
	 * 写入Excel
	 */
	private void writeWorkbook() {
		// Write errors are printed, and the stream is closed either way.
		try {
			workbook.write(outputStream);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			outputClose(outputStream);
		}
	}

	/**
	 * 关闭输入流
	 * 
	 * @param inputStream
	 */
	private void inputClose(InputStream inputStream) {
		// A null stream is skipped, and a failure to close is printed rather than thrown.
		try {
			if (inputStream != null) {
				inputStream.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 关闭输出流
	 * 
	 * @param output
	 */
	private void outputClose(OutputStream output) {
		try {
			if (output != null) {
				output.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}

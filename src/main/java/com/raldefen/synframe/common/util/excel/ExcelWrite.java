/*
 * Static helpers over POI for building an .xls workbook, its rows and cells, and merged regions.
 */
package com.raldefen.synframe.common.util.excel;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;

/**
 * excel写入基类：创建工作簿、行、单元格及合并单元格
 */
public final class ExcelWrite {

    private ExcelWrite() {
    }

    /**
     * 创建xls格式(HSSF)的工作簿
     */
    public static Workbook createWorkbook() {
        // HSSFWorkbook writes the binary .xls format, not .xlsx.
        return new HSSFWorkbook();
    }

    public static Row createRow(Sheet sheet, int index) {
        return sheet.createRow(index);
    }

    public static Cell createCell(Row row, int index) {
        return row.createCell(index);
    }

    /**
     * 合并单元格，行、列的起止位置均包含在内。POI不接受只含一个单元格的合并区域，合并一个单元格也不改变什么，故不合并
     */
    public static void mergeCells(Sheet sheet, int firstRow, int lastRow, int firstCol, int lastCol) {
        // Indices are zero-based and inclusive: (0,0,0,2) merges the first three cells of the
        // first row, while (0,0,0,0) does nothing.
        if (firstRow != lastRow || firstCol != lastCol) {
            sheet.addMergedRegion(new CellRangeAddress(firstRow, lastRow, firstCol, lastCol));
        }
    }
}

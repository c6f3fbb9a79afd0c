/*
 * Pairs a row number with that row's ExcelCell list; the setter stores the given list reference as
 * is.
 */
package com.raldefen.synframe.common.util.excel.pojo;

import java.util.List;

/**
 * excel行数据：行号及该行的单元格
 */
public class ExcelRow {

    private int rowNum;

    private List<ExcelCell> excelCells;

    public int getRowNum() {
        return rowNum;
    }

    public void setRowNum(int rowNum) {
        this.rowNum = rowNum;
    }

    public List<ExcelCell> getExcelCells() {
        return excelCells;
    }

    public void setExcelCells(List<ExcelCell> excelCells) {
        this.excelCells = excelCells;
    }
}

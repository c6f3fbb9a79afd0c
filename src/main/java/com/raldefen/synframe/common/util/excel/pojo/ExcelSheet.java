/*
 * Holds a sheet's name and number with its ExcelRow list, the level between ExcelWorkBook and
 * ExcelRow; the list reference is stored and returned as given.
 */
package com.raldefen.synframe.common.util.excel.pojo;

import java.util.List;

/**
 * excel表数据：表名、表序号及表中的行
 */
public class ExcelSheet {

    private String sheetName;

    private int sheetNum;

    private List<ExcelRow> excelRows;

    public String getSheetName() {
        return sheetName;
    }

    public void setSheetName(String sheetName) {
        this.sheetName = sheetName;
    }

    public int getSheetNum() {
        return sheetNum;
    }

    public void setSheetNum(int sheetNum) {
        this.sheetNum = sheetNum;
    }

    public List<ExcelRow> getExcelRows() {
        return excelRows;
    }

    public void setExcelRows(List<ExcelRow> excelRows) {
        this.excelRows = excelRows;
    }
}

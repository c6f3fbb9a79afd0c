/*
 * Holds one cell's text with its column and row numbers; it is the innermost level under ExcelRow,
 * ExcelSheet and ExcelWorkBook.
 */
package com.raldefen.synframe.common.util.excel.pojo;

/**
 * excel单元格数据：值、列号、行号
 */
public class ExcelCell {

    private String value;

    private int cellNum;

    private int rowNum;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public int getCellNum() {
        return cellNum;
    }

    public void setCellNum(int cellNum) {
        this.cellNum = cellNum;
    }

    public int getRowNum() {
        return rowNum;
    }

    public void setRowNum(int rowNum) {
        this.rowNum = rowNum;
    }
}

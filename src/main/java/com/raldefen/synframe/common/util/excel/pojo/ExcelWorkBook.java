/*
 * Top of the Excel data nesting: the ExcelSheet list of one workbook.
 */
package com.raldefen.synframe.common.util.excel.pojo;

import java.util.List;

/**
 * excel工作簿数据：工作簿中的所有表
 */
public class ExcelWorkBook {

    private List<ExcelSheet> excelSheets;

    public List<ExcelSheet> getExcelSheets() {
        return excelSheets;
    }

    public void setExcelSheets(List<ExcelSheet> excelSheets) {
        this.excelSheets = excelSheets;
    }
}

/*
 * Tests ExcelUtil and ExcelReader by writing workbooks into byte arrays, reading them back and
 * checking the resulting beans, maps and cells. The titles helper builds the key-to-header map
 * whose order fixes the column order, and the same map goes to both the writer and the reader.
 * Small nested classes serve as exported records, one with a null object field and one with a list
 * of details for master-detail sheets. The first test instead depends on ExcelTest writing fixed
 * files under a D: drive path.
 */
package com.raldefen.synframe.common.util.excel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.raldefen.synframe.common.util.DateUtil;
import com.raldefen.synframe.common.util.excel.pojo.ExcelSheet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Test;

public class ExcelUtilTest {

    /**
     * Maps each key to its upper-cased form as header text, and the LinkedHashMap keeps the keys
     * in argument order. For example, titles("id", "sbpp") gives the columns ID and then SBPP.
     */
    private static Map<String, String> titles(String... keys) {
        Map<String, String> titles = new LinkedHashMap<String, String>();
        for (String key : keys) {
            titles.put(key, key.toUpperCase());
        }
        return titles;
    }

    @Test
    public void excelTestExportsAndItsMainImports() throws Exception {
        // The two exports must run first, because the reads below open the files they write.
        ExcelTest.exportMapExcel();
        ExcelTest.exportBeanExcel();
        ExcelSheet maps = ExcelReader.getSheetData(ExcelReader.createWb("D:\\导出设备数据表.xls").getSheetAt(0));
        assertEquals(3, maps.getExcelRows().size());
        assertEquals("设备品牌(必填)", maps.getExcelRows().get(0).getExcelCells().get(0).getValue());
        assertEquals("测试实体2", maps.getExcelRows().get(2).getExcelCells().get(14).getValue());
        assertEquals(1, ExcelReader.getSheetData(ExcelReader.createWb("D:\\导出数据表.xls").getSheetAt(0))
                .getExcelRows().size());
        Files.copy(new File("D:\\导出设备数据表.xls").toPath(), new File("D:\\移动终端设备数据导入数据表.xls").toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        ExcelTest.main(new String[0]);
    }

    @Test
    public void exportedMapsImportAsBeansAndMaps() {
        Map<String, Object> record = new HashMap<String, Object>();
        record.put("id", 7L);
        record.put("sbpp", "Brand");
        record.put("pfsj", "2026-03-05 12:30:00");
        record.put("testEntity", "42");
        Map<String, Object> slashedDate = new HashMap<String, Object>(record);
        // The copy differs from the first record only in pfsj, written with slashes, which the
        // bean read below leaves null.
        slashedDate.put("pfsj", "2026/03/04");
        Map<String, String> titles = titles("id", "sbpp", "pfsj", "testEntity");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new ExcelUtil().writeExcel(out, titles, Arrays.asList(record, slashedDate), null);

        // Reading into Equipment turns the text back into field types: a Long id, a date parsed
        // from "2026-03-05 12:30:00", and a testEntity built from "42" with that value as its id.
        List<Equipment> beans = new ExcelUtil().readExcel(new ByteArrayInputStream(out.toByteArray()),
                Equipment.class, titles);
        Equipment bean = beans.get(0);
        assertEquals(Long.valueOf(7), bean.getId());
        assertEquals("Brand", bean.getSbpp());
        assertEquals("2026-03-05 12:30:00", DateUtil.timeToStr(bean.getPfsj()));
        assertEquals(Long.valueOf(42), bean.getTestEntity().getId());
        assertNull(beans.get(1).getPfsj());
        List<Map> maps = new ExcelUtil().readExcel(new ByteArrayInputStream(out.toByteArray()), Map.class, titles);
        // Read as maps, the values come back as text, so the Long 7 gives "7".
        assertEquals("7", maps.get(0).get("id"));
        // Titles naming only id, against a sheet with four columns, must yield null rather than a
        // shorter list.
        assertNull(new ExcelUtil().readExcel(new ByteArrayInputStream(out.toByteArray()), Map.class, titles("id")));

        Map<String, String> beanTitles = titles("id", "pfsj", "testEntity.id");
        out = new ByteArrayOutputStream();
        // The beans are written back out with dotted keys, and testEntity.id reads the id of the
        // nested entity.
        new ExcelUtil().writeExcel(out, beanTitles, beans, "beans");
        Map<?, ?> exported = new ExcelUtil().readExcel(new ByteArrayInputStream(out.toByteArray()), Map.class,
                beanTitles).get(0);
        assertEquals(Arrays.asList("7", "2026-03-05 12:30:00", "42"),
                Arrays.asList(exported.get("id"), exported.get("pfsj"), exported.get("testEntity.id")));

        // A null object field leaves its own cell blank, not the fields after it.
        Map<String, String> holderTitles = titles("item.code", "name");
        out = new ByteArrayOutputStream();
        new ExcelUtil().writeExcel(out, holderTitles, Arrays.asList(new Holder()), "holders");
        assertEquals("kept", new ExcelUtil().readExcel(new ByteArrayInputStream(out.toByteArray()), Map.class,
                holderTitles).get(0).get("name"));
    }

    /**
     * Leaves item null while name is set, for the blank-cell check above.
     */
    static class Holder {
        Item item;
        String name = "kept";
    }

    @Test
    public void xlsxCellsReadAsText() throws Exception {
        // Builds an xlsx with POI directly: one header row and one data row holding a number, a
        // decimal, a date, a boolean, a numeric formula and a text formula, to check how the
        // reader turns each cell type into text.
        Workbook xlsx = new XSSFWorkbook();
        Sheet sheet = xlsx.createSheet("data");
        Row head = sheet.createRow(0);
        Row row = sheet.createRow(1);
        for (int i = 0; i < 6; i++) {
            head.createCell(i).setCellValue("h" + i);
        }
        row.createCell(0).setCellValue(42);
        row.createCell(1).setCellValue(12.5);
        row.createCell(2).setCellValue(DateUtil.strToTime("2026-03-05 12:30:00"));
        row.getCell(2).setCellStyle(xlsx.createCellStyle());
        // POI built-in format 22 is a date-time format. It marks the numeric cell as a date, so
        // the cell reads back as "2026-03-05 12:30:00".
        row.getCell(2).getCellStyle().setDataFormat((short) 22);
        row.createCell(3).setCellValue(true);
        row.createCell(4).setCellFormula("A2*2");
        row.createCell(5).setCellFormula("\"n\"&A2");
        // A cell beyond the last header.
        row.createCell(6).setCellValue("extra");
        // Stores the formula results in the cells before writing. With A2 = 42 the expected values
        // are 84.0 and n42, and the numeric result keeps its ".0", unlike the plain 42.
        xlsx.getCreationHelper().createFormulaEvaluator().evaluateAll();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        xlsx.write(out);

        Map<String, String> titles = titles("a", "b", "c", "d", "e", "f");
        Map<?, ?> values = new ExcelUtil().readExcel(new ByteArrayInputStream(out.toByteArray()), Map.class, titles)
                .get(0);
        assertEquals(Arrays.asList("42", "12.5", "2026-03-05 12:30:00", "true", "84.0", "n42"), Arrays.asList(
                values.get("a"), values.get("b"), values.get("c"), values.get("d"), values.get("e"), values.get("f")));
        Workbook read = ExcelReader.createWb(new ByteArrayInputStream(out.toByteArray()));
        assertEquals("data", ExcelReader.getWorkBookData(read).getExcelSheets().get(0).getSheetName());
        // Reading the sheet by field names instead of titles must give a single record.
        assertEquals(1, ExcelReader.sheetForList(read.getSheetAt(0), Map.class, new String[] {"a", "b", "c", "d",
            "e", "f"}, 1, 5).size());
    }

    /**
     * A master record whose items become detail rows.
     */
    static class Person {
        String name;
        String sex;
        List<Item> items;

        Person(String name, String sex, Item... items) {
            this.name = name;
            this.sex = sex;
            this.items = Arrays.asList(items);
        }
    }

    static class Item {
        String code;

        Item(String code) {
            this.code = code;
        }
    }

    @Test
    public void masterDetailMergesMasterCellsAndTranslatesValues() throws Exception {
        List<Person> people = new ArrayList<Person>();
        // Ann's three items put her on rows 1 to 3 and Bob on row 4. As a result only Ann's name
        // and sex cells are merged, which makes two regions.
        people.add(new Person("Ann", "1", new Item("A-x"), new Item("A-y"), new Item("A-z")));
        people.add(new Person("Bob", "0", new Item("B-w")));
        Map<String, Map<String, String>> mainInter = new HashMap<String, Map<String, String>>();
        // inter translates codes through code:label pairs, so sex "1" is written as the second
        // label and "0" as the first.
        mainInter.put("sex", Collections.singletonMap("inter", "0:男,1:女"));
        Map<String, Map<String, String>> detailInter = new HashMap<String, Map<String, String>>();
        // split cuts at "-" and keeps the part at index 1, so A-z becomes z and B-w becomes w.
        detailInter.put("code", Collections.singletonMap("split", "-,1"));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new ExcelUtil(out, people, "people").writeExcel(titles("name", "sex"), mainInter, titles("code"),
                detailInter);

        Sheet sheet = new HSSFWorkbook(new ByteArrayInputStream(out.toByteArray())).getSheet("people");
        assertEquals(2, sheet.getNumMergedRegions());
        // Region 1 covers the sex column over Ann's rows: rows 1 to 3, column 1.
        CellRangeAddress region = sheet.getMergedRegion(1);
        assertEquals(Arrays.asList(1, 3, 1, 1), Arrays.asList(region.getFirstRow(), region.getLastRow(),
                region.getFirstColumn(), region.getLastColumn()));
        // The header cells hold the titles' upper-cased values, with the detail title placed after
        // the master ones.
        assertEquals(Arrays.asList("NAME", "SEX", "CODE"), Arrays.asList(ExcelReader.getValueFromCell(
                sheet.getRow(0).getCell(0)), ExcelReader.getValueFromCell(sheet.getRow(0).getCell(1)),
                ExcelReader.getValueFromCell(sheet.getRow(0).getCell(2))));
        assertEquals("女", sheet.getRow(1).getCell(1).getStringCellValue());
        assertEquals("z", sheet.getRow(3).getCell(2).getStringCellValue());
        assertEquals("Bob", sheet.getRow(4).getCell(0).getStringCellValue());
        assertEquals("男", sheet.getRow(4).getCell(1).getStringCellValue());
        assertEquals("w", sheet.getRow(4).getCell(2).getStringCellValue());

        out = new ByteArrayOutputStream();
        // Without translation maps the code is written whole, in column 1 after the single master
        // column, and a null sheet name yields the sheet "Sheet1".
        new ExcelUtil(out, people, null).writeMainExcel(titles("name"), titles("code"));
        sheet = new HSSFWorkbook(new ByteArrayInputStream(out.toByteArray())).getSheet("Sheet1");
        assertEquals("A-y", sheet.getRow(2).getCell(1).getStringCellValue());
    }
}

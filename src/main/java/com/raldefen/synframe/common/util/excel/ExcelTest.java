/*
 * Exercises ExcelUtil by hand against fixed workbook files on a Windows drive. TITLEMAP is shared
 * by every method as the column map: keys name the bean fields or map keys, and values are the
 * header texts. main runs only importExcel, so the two export methods run only when called
 * directly.
 */
package com.raldefen.synframe.common.util.excel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 导入导出测试类
 */
public final class ExcelTest {
	private static final Logger LOGGER = LoggerFactory.getLogger(ExcelTest.class);

	private ExcelTest() {
	}

	/**
	 * A LinkedHashMap keeps the put order, and ExcelUtil.titleMap turns that order into column
	 * order. Moving a put here moves its column in both written and read sheets.
	 */
	private static final Map<String, String> TITLEMAP = new LinkedHashMap<String, String>() {
		{
			put("sbpp", "设备品牌(必填)");
			put("sbxh", "设备型号(必填)");
			put("sblb", "设备类别(必填)");
			put("pzsm", "配置说明");
			put("xlh", "序列号(必填,确认序列号是唯一的)");
			put("sbch", "设备串号");
			put("sim", "SIM卡号");
			put("sd", "SD卡号");
			put("sbzt", "设备状态(未使用、使用中、遗失、报废、销毁)");
			put("pfsj", "配发时间(注意设置单元格格式为日期类型)");
			put("mjbh", "民警编号");
			put("mjxm", "民警姓名(民警姓名和机构代码不能同时为空)");
			put("jgdm", "机构代码");
			put("jgmc", "机构名称");
			put("testEntity", "测试实体");
		}
	};

	public static void main(String[] args) throws Exception {
		importExcel();
	}

	public static void exportMapExcel() throws Exception {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		// Put order in these HashMaps does not matter, because each cell is looked up by TITLEMAP
		// key through FieldHandle.getMapValues. Any key absent from TITLEMAP would simply not be
		// written.
		Map<String, Object> oneMap = new HashMap<String, Object>() {
			private static final long serialVersionUID = 1L;
			{
				put("sbpp", "设备品牌1");
				put("sbxh", "设备型号1");
				put("sblb", "设备类别1");
				put("pzsm", "配置说明1");
				put("xlh", "序列号1");
				put("sbch", "设备串号1");
				put("sim", "SIM卡号1");
				put("sd", "SD卡号1");
				put("sbzt", "设备状态1");
				put("pfsj", "配发时间1");
				put("mjbh", "民警编号1");
				put("mjxm", "民警姓名1");
				put("jgdm", "机构代码1");
				put("jgmc", "机构名称1");
				put("testEntity", "测试实体1");
			}
		};
		Map<String, Object> twoMap = new HashMap<String, Object>() {
			private static final long serialVersionUID = 1L;
			{
				put("sbpp", "设备品牌2");
				put("sbxh", "设备型号2");
				put("sblb", "设备类别2");
				put("pzsm", "配置说明2");
				put("xlh", "序列号2");
				put("sbch", "设备串号2");
				put("sim", "SIM卡号2");
				put("sd", "SD卡号2");
				put("sbzt", "设备状态2");
				put("pfsj", "配发时间2");
				put("mjbh", "民警编号");
				put("mjxm", "民警姓名2");
				put("jgdm", "机构代码2");
				put("jgmc", "机构名称2");
				put("testEntity", "测试实体2");
			}
		};
		list.add(oneMap);
		list.add(twoMap);
		// No close follows, because writeExcel closes this stream itself after writing the
		// workbook.
		OutputStream outputStream = new FileOutputStream(new File("D:\\导出设备数据表.xls"));
		new ExcelUtil().writeExcel(outputStream, TITLEMAP, list, "导出设备excel表格");
	}

	public static void exportBeanExcel() throws Exception {
		// The list stays empty, so createSheetData adds no rows and the file holds only the header
		// row.
		List<Equipment> list = new ArrayList<Equipment>();
		OutputStream outputStream = new FileOutputStream(new File("D:\\导出数据表.xls"));
		new ExcelUtil().writeExcel(outputStream, TITLEMAP, list, "导出学生excel表格");
	}

	public static void importExcel() throws IOException {
		InputStream inputStream = new FileInputStream(new File("D:\\移动终端设备数据导入数据表.xls"));
		// readExcel closes the stream in its finally block and returns null when reading throws,
		// which is why the result is null-checked.
		List<Equipment> beanList = new ExcelUtil().readExcel(inputStream, Equipment.class, TITLEMAP);
		if (beanList != null) {
			for (Equipment equipment : beanList) {
				LOGGER.info("设备品牌：" + equipment.getSbpp());
				LOGGER.info("内置对象的ID：" + equipment.getTestEntity().getId());
			}
		}
		// A new stream is needed because the first readExcel call already closed the previous one.
		inputStream = new FileInputStream(new File("D:\\移动终端设备数据导入数据表.xls"));
		// The same sheet is read a second time, now with Map as the row type instead of Equipment.
		List<Map> mapList = new ExcelUtil().readExcel(inputStream, Map.class, TITLEMAP);
		if (mapList != null) {
			for (Map<String, String> map : mapList) {
				Collection<String> collection = map.keySet();
				for (String key : collection) {
					LOGGER.info("key" + key);
				}
			}
		}
	}

}

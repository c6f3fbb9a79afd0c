/*
 * Covers JSON round trips of a login user bean and of lists and sets, date formatting, parsing and
 * arithmetic including null input and concurrent use, and number checks and id-list splitting.
 */
package com.raldefen.synframe.common.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.raldefen.synframe.common.ExtSystemUserInfo;
import com.raldefen.synframe.common.SysUser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.Test;

/** JacksonJsonUtil, DateUtil and StringUtil. */
public class UtilTest {

    @Test
    public void jsonConvertsLoginUserInfoAndCollections() {
        ExtSystemUserInfo info = new ExtSystemUserInfo();
        info.setRoleType('A');
        info.setFuncAuth(Collections.singletonMap("menu", "rw"));
        info.setSysUser(new SysUser());
        String json = JacksonJsonUtil.beanToJson(info);

        // Values set before serialising come back: the char, the map entry and the nested SysUser,
        // while the unset CurrDept stays null.
        ExtSystemUserInfo back = (ExtSystemUserInfo) JacksonJsonUtil.jsonToBean(json, ExtSystemUserInfo.class, true);
        assertEquals(Character.valueOf('A'), back.getRoleType());
        assertEquals("rw", back.getFuncAuth().get("menu"));
        assertNotNull(back.getSysUser());
        assertNull(back.getCurrDept());
        assertEquals("rw", JacksonJsonUtil.jsonToMap("{\"menu\":\"rw\",\"n\":1}").get("menu"));
        // The two-argument form must accept an unknown property and read the one-letter string as
        // a Character.
        back = (ExtSystemUserInfo) JacksonJsonUtil.jsonToBean("{\"roleType\":\"B\",\"unknown\":1}",
                ExtSystemUserInfo.class);
        assertEquals(Character.valueOf('B'), back.getRoleType());

        List<ExtSystemUserInfo> list = new ArrayList<ExtSystemUserInfo>();
        list.add(info);
        list.add(back);
        String array = JacksonJsonUtil.listToJson(list, false);
        List<?> listBack = JacksonJsonUtil.jsonToList(array, ExtSystemUserInfo.class, false);
        assertEquals(Character.valueOf('B'), ((ExtSystemUserInfo) listBack.get(1)).getRoleType());
        // Three elements with a duplicate collapse to a set of two.
        Set<?> set = JacksonJsonUtil.jsonToSet("[\"a\",\"b\",\"a\"]", String.class, true);
        assertEquals(2, set.size());

        Date day = DateUtil.strToDate("2026-03-05");
        // With a date format the result is a quoted formatted string; without one the date is
        // written as its epoch milliseconds.
        assertEquals("\"2026\"", JacksonJsonUtil.beanToJson(day, new SimpleDateFormat("yyyy")));
        assertEquals(String.valueOf(day.getTime()), JacksonJsonUtil.beanToJson(day));
    }

    @Test
    public void dateUtilFormatsParsesAndShifts() throws Exception {
        Date time = DateUtil.strToDate("2026-03-05 12:30:45", DateUtil.DATE_STYLE_TIME_1);
        assertEquals("2026-03-05 00:00:00", DateUtil.formatMinTime(time));
        assertEquals("2026-03-05 23:59:59", DateUtil.timeToStr(DateUtil.dateToMaxTime(time)));
        assertEquals("2026-03-05", DateUtil.dateToStr(DateUtil.dateToMinTime(time)));
        // Adding 13 hours to 12:30:45 crosses midnight to 01:30:45 of the next day.
        assertEquals("2026-03-06 01:30:45", DateUtil.timeToStr(DateUtil.addHour(time, 13)));
        assertEquals("2026-03-05 12:31:15", DateUtil.timeToStr(DateUtil.addSecond(time, 30)));
        assertEquals("202603051230", DateUtil.calendarToStr(
                DateUtil.strToCalendar("2026-03-05 12:30", DateUtil.DATE_STYLE_TIME_4), DateUtil.DATE_STYLE_TIME_7));
        // The expected UTC value is eight hours before the local input.
        assertEquals("2026-03-05T02:00:00.000Z", DateUtil.convertToUtc("2026-03-05 10:00:00", DateUtil.DATE_STYLE_TIME_1));
        // Unparseable or blank text gives null; null dates give null, except dateToStr, which
        // gives an empty string.
        assertNull(DateUtil.strToTime("not a time"));
        assertNull(DateUtil.strToDate(" "));
        assertNull(DateUtil.dateToMinTime(null));
        assertEquals("", DateUtil.dateToStr(null));
        assertNull(DateUtil.dateToString(null, DateUtil.DATE_STYLE_DATE_1));

        // Two threads parse and format at the same time.
        Callable<Boolean> roundTrips = () -> {
            for (int i = 0; i < 5000; i++) {
                // Builds years 2010 to 2099, months 1 to 9, days 10 to 19 and hours 10 to 19, all
                // valid. Any mismatch therefore means the two threads disturbed each other's
                // parsing or formatting.
                String text = "20" + (10 + i % 90) + "-0" + (1 + i % 9) + "-1" + (i % 10) + " 1" + (i % 10) + ":30:45";
                if (!text.equals(DateUtil.timeToStr(DateUtil.strToTime(text)))) {
                    return false;
                }
            }
            return true;
        };
        ExecutorService pool = Executors.newFixedThreadPool(2);
        // get rethrows any task exception, and each task must report true.
        for (Future<Boolean> done : pool.invokeAll(Arrays.asList(roundTrips, roundTrips))) {
            assertTrue(done.get());
        }
        pool.shutdown();
    }

    @Test
    public void stringUtilChecksNumbersAndSplitsIds() {
        assertTrue(StringUtil.isNumeric("-12"));
        // Only a leading minus is accepted as a sign, and a decimal point is rejected.
        assertFalse(StringUtil.isNumeric("+12"));
        assertFalse(StringUtil.isNumeric("1.5"));
        assertArrayEquals(new Long[] {1L, 22L, -3L}, StringUtil.strToLongs("1,22,-3"));
        // Blank input yields an empty array, not null or an exception.
        assertEquals(0, StringUtil.strToLongs(" ").length);
        try {
            // The space makes " 2" non-numeric, which must throw with the message checked below.
            StringUtil.strToLongs("1, 2");
            throw new AssertionError("a space is not an id");
        } catch (IllegalArgumentException e) {
            assertEquals("传入的id不是整数", e.getMessage());
        }
    }
}

package com.raldefen.synframe.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.DateFormatUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 日期时间工具类
 */
public final class DateUtil {

    private DateUtil() {
    }

    private static final Logger LOGGER = LoggerFactory.getLogger(DateUtil.class);

    // yyyy-MM-dd HH:mm:ss
    public static final String DATE_STYLE_TIME_1 = "yyyy-MM-dd HH:mm:ss";
    // yyyyMMddHHmmss
    public static final String DATE_STYLE_TIME_2 = "yyyyMMddHHmmss";
    // yyyy-MM-dd HH
    public static final String DATE_STYLE_TIME_3 = "yyyy-MM-dd HH";
    // yyyy-MM-dd HH:mm
    public static final String DATE_STYLE_TIME_4 = "yyyy-MM-dd HH:mm";
    // yyyyMMddHHmmssSSS
    public static final String DATE_STYLE_TIME_5 = "yyyyMMddHHmmssSSS";
    // yyyyMMddHH
    public static final String DATE_STYLE_TIME_6 = "yyyyMMddHH";
    // yyyyMMddHHmm
    public static final String DATE_STYLE_TIME_7 = "yyyyMMddHHmm";
    // yyyy-MM-dd'T'HH:mm:ss.SSS'Z'
    public static final String DATE_STYLE_TIME_8 = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    // yyyy-MM-dd
    public static final String DATE_STYLE_DATE_1 = "yyyy-MM-dd";
    // yyyyMMdd
    public static final String DATE_STYLE_DATE_2 = "yyyyMMdd";
    // yyyy-MM
    public static final String DATE_STYLE_DATE_3 = "yyyy-MM";
    // yyyy
    public static final String DATE_STYLE_DATE_4 = "yyyy";

    /**
     * Used by every method below that uses these two layouts, so changing a pattern here changes
     * all their input and output. Each thread gets its own formatter, since SimpleDateFormat is not
     * thread-safe.
     */
    private static ThreadLocal<SimpleDateFormat> timeSdf = ThreadLocal.withInitial(() -> new SimpleDateFormat(DATE_STYLE_TIME_1));
    private static ThreadLocal<SimpleDateFormat> dateSdf = ThreadLocal.withInitial(() -> new SimpleDateFormat(DATE_STYLE_DATE_1));
    // 当天的最小时间 00:00:00
    private final static String MIN_TIME = "00:00:00";
    // 当天的最大时间 23:59:59
    private final static String MAX_TIME = "23:59:59";

    /**
     * 获取该日期的最小时间 00:00:00 如果传入null 返回null
     * @param date 日期类型
     * @return Date
     */
    public static Date dateToMinTime(Date date) {
        // A null date gives an empty string, which strToTime turns back into null. The round trip
        // through text drops milliseconds, giving midnight in the default time zone.
        return strToTime(formatMinTime(date));
    }

    /**
     * 格式化为该日期的最小时间字符串 yyyy-MM-dd 00:00:00，传入null返回空字符串
     * @param date 日期类型
     * @return String
     */
    public static String formatMinTime(Date date) {
        return date == null ? "" : new StringBuilder(dateSdf.get().format(date)).append(" ").append(MIN_TIME).toString();
    }

    /**
     * 格式化为该日期的最大时间字符串 yyyy-MM-dd 23:59:59，传入null返回空字符串
     * @param date 日期类型
     * @return String
     */
    public static String formatMaxTime(Date date) {
        return date == null ? "" : new StringBuilder(dateSdf.get().format(date)).append(" ").append(MAX_TIME).toString();
    }

    /**
     * 获取该日期的最大时间 23:59:59 如果传入null 则返回null
     * @param date 日期类型
     * @return Date
     */
    public static Date dateToMaxTime(Date date) {
        // The result has zero milliseconds, so a time later in the same second, such as
        // 23:59:59.500, is after it.
        return strToTime(formatMaxTime(date));
    }

    /**
     * 字符串转成:yyyy-MM-dd HH:mm:ss,如果转换失败返回null
     * @param timeStr
     * @return
     */
    public static Date strToTime(String timeStr) {
        // Null, empty or whitespace-only input returns null without parsing, so null means either
        // no input or a parse failure.
        if (StringUtils.isNotBlank(timeStr)) {
            try {
                // The parser is lenient: a month of 13 rolls into January of the next year. Text
                // after a full match is ignored.
                return timeSdf.get().parse(timeStr);
            } catch (ParseException e) {
                e.printStackTrace();
                return null;
            }
        }

        return null;
    }

    /**
     * 字符串转成:yyyy-MM-dd,如果转换失败返回null
     * @param dateStr
     * @return
     */
    public static Date strToDate(String dateStr) {
        if (StringUtils.isNotBlank(dateStr)) {
            try {
                return dateSdf.get().parse(dateStr);
            } catch (ParseException e) {
                e.printStackTrace();
                return null;
            }
        }

        return null;
    }

    /**
     * @description (字符串转日期)
     * @param date String 日期字符串
     * @param pattern String 日期格式
     * @return Date 日期对象
     */
    public static Date strToDate(String date, String pattern) {
        // Only null or empty returns null here. Whitespace-only text reaches the parser and
        // throws, unlike the one-argument overload.
        if (StringUtils.isEmpty(date) || pattern == null) {
            return null;
        }

        // A fresh instance per call. An invalid pattern throws IllegalArgumentException from this
        // constructor.
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        try {
            return sdf.parse(date);
        } catch (ParseException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * date转换yyyy-MM-dd字符串格式
     * @param date
     * @return
     */
    public static String dateToStr(Date date) {
        return date == null ? "" : dateSdf.get().format(date);
    }

    /**
     * date转换yyyy-MM-dd HH:mm:ss字符串格式
     * @param time
     * @return
     */
    public static String timeToStr(Date time) {
        return time == null ? "" : timeSdf.get().format(time);
    }

    /**
     * 拿到当前时间，并且格式化为 yyyy-MM-dd HH:mm:ss
     *
     * @return
     */
    public static String formatNowTime() {
        return timeSdf.get().format(new Date());
    }

    /**
     * 拿到当前日期，并且格式化为 yyyy-MM-dd
     *
     * @return
     */
    public static String formatNowDate() {
        return dateSdf.get().format(new Date());
    }

    /**
     * 增加 N秒
     *
     * @param date
     * @param num
     * @return
     */
    public static Date addSecond(Date date, int num) {
        // A null date throws NullPointerException in setTime. The same holds for addMinute and
        // addHour.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.SECOND, num);
        return calendar.getTime();
    }

    /**
     * 增加 N分钟
     *
     * @param date
     * @param num
     * @return
     */
    public static Date addMinute(Date date, int num) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.MINUTE, num);
        return calendar.getTime();
    }

    /**
     * 增加 N小时
     *
     * @param date
     * @param num
     * @return
     */
    public static Date addHour(Date date, int num) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // For add, HOUR moves by whole hours just like HOUR_OF_DAY, so 13 hours crosses noon.
        calendar.add(Calendar.HOUR, num);
        return calendar.getTime();
    }

    /**
     * 获取当前时间(默认格式：DATE_STYLE_TIME_1)
     * @return
     */
    public static String getCurrDateString() {
        String result = null;

        try {
            // Any failure is logged and yields null.
            result = DateFormatUtils.format(new Date(), DATE_STYLE_TIME_1);
        } catch (Exception e) {
            LOGGER.error("getCurrDateString Error:", e);
        }

        return result;
    }

    /**
     * 获取当前时间
     * @param dateFormat
     * @return
     */
    public static String getCurrDateString(String dateFormat) {
        String result = null;

        try {
            result = DateFormatUtils.format(new Date(), dateFormat);
        } catch (Exception e) {
            LOGGER.error("getCurrDateString Error:", e);
        }

        return result;
    }

    /**
     * 将字符串类型转为日历对象
     * @param dateStr
     * @param pattern
     * @return
     */
    public static Calendar strToCalendar(String dateStr, String pattern) {
        // The date string and pattern must be non-empty. Otherwise strToDate returns null and
        // setTime throws.
        Date dateResult = strToDate(dateStr, pattern);
        Calendar calObj = Calendar.getInstance();
        calObj.setTime(dateResult);
        return calObj;
    }

    /**
     * 将Date类型转字符串类型
     * @param date
     * @param pattern
     * @return
     */
    public static String dateToString(Date date, String pattern) {
        // Null gives null here, while dateToStr gives an empty string.
        if (date == null) {
            return null;
        }
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        return sdf.format(date);
    }

    /**
     * 将Calendar类型转字符串类型
     * @param calObj
     * @param pattern
     * @return
     */
    public static String calendarToStr(Calendar calObj, String pattern) {
        return dateToString(calObj.getTime(), pattern);
    }

    /**
     * <p>
     * 北京时间转UTC时间<BR>
     * </p>
     * @param source 转换字符串
     * @param pattern 对应字符串样式，比如DateUtil.DATE_STYLE_TIME_1
     * @return
     */
    public static String convertToUtc(String source, String pattern) {
        try {
            Calendar calObj = Calendar.getInstance(Locale.CHINA);
            calObj.setTime(strToDate(source, pattern));
            // The source is read as UTC+8 wall time. The fixed 8-hour shift and the literal 'Z'
            // give UTC text only when the JVM default zone is UTC+8, e.g. 10:00:00 becomes
            // 02:00:00.000Z.
            calObj.add(Calendar.HOUR_OF_DAY, -8);
            SimpleDateFormat sdf = new SimpleDateFormat(DateUtil.DATE_STYLE_TIME_8);
            return sdf.format(calObj.getTime());
        } catch (Exception e) {
            LOGGER.error("convertToUtc Error:", e);
        }

        return null;
    }

    /**
     * 获取utc时间
     * @return
     */
    public static String convertToUtc() {
        Calendar calObj = Calendar.getInstance(Locale.CHINA);
        // This rests on the same UTC+8 default-zone assumption as the overload above.
        calObj.add(Calendar.HOUR_OF_DAY, -8);
        SimpleDateFormat sdf = new SimpleDateFormat(DateUtil.DATE_STYLE_TIME_8);
        return sdf.format(calObj.getTime());
    }

    /**
     * 将时间戳转为utc时间
     * @param source
     * @return
     */
    public static String convertToUtc(long source) {
        Calendar c = Calendar.getInstance(Locale.CHINA);
        // Source is epoch milliseconds. With a UTC+8 default zone, 0 gives midnight of the epoch
        // day followed by 'Z'.
        c.setTimeInMillis(source);
        c.add(Calendar.HOUR_OF_DAY, -8);
        SimpleDateFormat sdf = new SimpleDateFormat(DateUtil.DATE_STYLE_TIME_8);
        return sdf.format(c.getTime());
    }
}

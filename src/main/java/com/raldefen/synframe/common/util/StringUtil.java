/*
 * Turns comma-separated id strings into Long arrays, checking each piece against a signed-digits
 * pattern before converting it.
 */
package com.raldefen.synframe.common.util;

import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

public final class StringUtil {

    private StringUtil() {
    }

    /**
     * <p/>
     * <B>方法名称：</B>判断字符串是否为数字<BR>
     * <p/>
     *
     * @param str
     * @return
     */
    public static boolean isNumeric(String str) {
        // Only an optional minus followed by one or more digits matches: "-42" passes, while "+4",
        // "4.2" and "" fail.
        Pattern pattern = Pattern.compile("^-?\\d+$");
        return pattern.matcher(str).matches();
    }

    /**
     * <p/>
     * <B>方法名称：</B>将String类型id转换为Long类型的数组&nbsp;<BR>
     * <p/>
     *
     * @param strIds 用","分割，如1233,2345,4563
     * @return Long数组
     */
    public static Long[] strToLongs(String strIds) {
        if (StringUtils.isBlank(strIds)) {
            return new Long[0];
        }

        // split drops trailing empty pieces, so "1,2," gives two ids. "1,,2" or "1, 2" fails the
        // check and throws.
        String[] idStrings = strIds.split(",");
        Long[] idLongs = new Long[idStrings.length];
        for (int i = 0; i < idStrings.length; i++) {
            if (!isNumeric(idStrings[i])) {
                throw new IllegalArgumentException("传入的id不是整数");
            }
            idLongs[i] = new Long(idStrings[i]);
        }
        return idLongs;
    }
}

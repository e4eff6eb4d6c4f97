/*
 * Formats dates with a given pattern, and shifts a timestamp string in a fixed pattern by a number
 * of seconds; both use the China locale.
 */
package com.tg.chainstore.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式
 */
public class TimeFormat {

    private static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

    public static String formatDate(String pattern, Date date) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    /**
     * "yyyy-MM-dd HH:mm:ss"的时间加上offset秒；无法解析时原样返回
     */
    public static String getOffsetTime(String time, int offset) {
        try {
            Date date = new SimpleDateFormat(PATTERN, Locale.CHINA).parse(time);
            // Multiplying by 1000L keeps the arithmetic in long, so large offsets do not overflow.
            // For example, offset 90 adds 90000 ms, and 12:00:00 becomes 12:01:30.
            return formatDate(PATTERN, new Date(date.getTime() + offset * 1000L));
        } catch (ParseException e) {
            e.printStackTrace();
            return time;
        }
    }
}

/*
 * Returns seven consecutive midnights around date, shifted back when needed so that, unless
 * isToday, the last one is never after today.
 */
package com.tg.chainstore.utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 录像日期栏的日期
 */
public class DateUtil {

    private static final int DAYS = 7;

    /**
     * 连续7天（各为当天0点），从早到晚。
     * @param isToday true：date是今天，排在最后；false：date居中，最后一天不晚于今天
     */
    public static List<Date> getDateList(Date date, boolean isToday) {
        Calendar start = Calendar.getInstance();
        start.setTime(date);
        // DAYS is 7, so isToday starts six days back, and -DAYS / 2 is -3 by integer division,
        // putting date fourth of seven.
        start.add(Calendar.DAY_OF_MONTH, isToday ? 1 - DAYS : -DAYS / 2);
        if (!isToday) {
            Calendar latest = Calendar.getInstance();
            latest.add(Calendar.DAY_OF_MONTH, 1 - DAYS);
            // For yesterday, start is four days ago, which is after today minus six, so it is
            // moved back and the week ends today.
            if (start.after(latest)) {
                start.setTime(latest.getTime());
            }
        }
        start.set(Calendar.HOUR_OF_DAY, 0);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        List<Date> dates = new ArrayList<Date>();
        for (int i = 0; i < DAYS; i++) {
            dates.add(start.getTime());
            start.add(Calendar.DAY_OF_MONTH, 1);
        }
        return dates;
    }
}

/*
 * Formats order times and distances for display: a relative day label, an HH:mm clock time and a
 * distance divided by 1000 to one decimal place.
 */
package com.welvevio.kqzcdriver.utils;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;

public class OrderUtils {
    /**
     * 今天
     * 昨天
     * 明天
     * yyyy-MM-dd
     */
    public static String formatDayLabel(long time) {
        // The checks run in the order today, yesterday, tomorrow, and the first match wins;
        // anything else falls back to the yyyy-MM-dd string.
        if (StringUtils.isToday(time)) {
            return "今天";
        }
        if (StringUtils.isYesterday(time)) {
            return "昨天";
        }
        if (StringUtils.isTomorrow(time)) {
            return "明天";
        }
        return StringUtils.getDateStrForyyyy_MM_dd(time);
    }

    /**
     * HH:mm
     */
    public static String formatTime(long time) {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        return format.format(time);
    }

    public static String formatDistanceKm(float num){
        // Float.toString keeps the short decimal form of the float. For example, 1234.0 becomes
        // 1.234 and is cut to 1.2, and -1250 gives -1.2 because ROUND_DOWN moves toward zero.
        return String.valueOf(new BigDecimal(Float.toString(num)).divide(BigDecimal.valueOf(1000)).setScale(1, BigDecimal.ROUND_DOWN).floatValue());
    }
}

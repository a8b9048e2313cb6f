package com.welvevio.kqzcdriver.utils;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * String checks and date formatting. Dates use the device's default time zone.
 */
public class StringUtils {

    /**
     * Mainland mobile number: 11 digits starting with 1 and a second digit 3 to 9.
     */
    private static final Pattern PHONE_PATTERN = Pattern.compile("^1[3-9]\\d{9}$");
    /**
     * Last four characters of a plate: upper-case letters and digits only.
     */
    private static final Pattern CAR_NO_PATTERN = Pattern.compile("^[A-Z0-9]{4}$");
    /**
     * A non-negative amount with at most two decimals and no superfluous leading zero, such as
     * "0", "12" or "12.5". Up to nine integer digits, so Float.valueOf stays meaningful.
     */
    private static final Pattern AMOUNT_PATTERN = Pattern.compile("^(0|[1-9]\\d{0,8})(\\.\\d{1,2})?$");

    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    public static boolean isPhoneNum(String phone) {
        return !TextUtils.isEmpty(phone) && PHONE_PATTERN.matcher(phone).matches();
    }

    public static boolean isCarNo(String carNo) {
        return !TextUtils.isEmpty(carNo) && CAR_NO_PATTERN.matcher(carNo).matches();
    }

    /**
     * An empty string is not an amount.
     */
    public static boolean isAmount(String amount) {
        return !TextUtils.isEmpty(amount) && AMOUNT_PATTERN.matcher(amount).matches();
    }

    /**
     * The part of the URL after its last '/', without query or fragment, such as "driver.apk" for
     * "https://host/app/driver.apk?v=2". Returns "" (never null) when there is none.
     */
    public static String getFileName(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        String path = url;
        int cut = path.indexOf('#');
        if (cut >= 0) {
            path = path.substring(0, cut);
        }
        cut = path.indexOf('?');
        if (cut >= 0) {
            path = path.substring(0, cut);
        }
        // Drops "scheme://host", so a bare host such as "https://host" gives "".
        int scheme = path.indexOf("://");
        if (scheme >= 0) {
            int pathStart = path.indexOf('/', scheme + 3);
            path = pathStart >= 0 ? path.substring(pathStart) : "";
        }
        String name = path.substring(path.lastIndexOf('/') + 1);
        return name.trim();
    }

    /**
     * "yyyy-MM-dd HH:mm", the date-time text the date picker dialogs take for their range and
     * their initial selection.
     */
    public static String getDateString(long time) {
        return format("yyyy-MM-dd HH:mm", time);
    }

    /**
     * "yyyy-MM-dd HH:mm:ss".
     */
    public static String getDateFormatForyyyyMMddHHmmss(long time) {
        return format("yyyy-MM-dd HH:mm:ss", time);
    }

    /**
     * "yyyy-MM-dd".
     */
    public static String getDateStrForyyyy_MM_dd(long time) {
        return format("yyyy-MM-dd", time);
    }

    /**
     * "yyyy-MM-dd HH:mm:ss", the time text of error reports.
     */
    public static String getTimeStr(long time) {
        return format("yyyy-MM-dd HH:mm:ss", time);
    }

    public static boolean isToday(long time) {
        return dayOffset(time) == 0;
    }

    public static boolean isYesterday(long time) {
        return dayOffset(time) == -1;
    }

    public static boolean isTomorrow(long time) {
        return dayOffset(time) == 1;
    }

    private static String format(String pattern, long time) {
        // SimpleDateFormat is not thread-safe, so each call gets its own.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
    }

    /**
     * Calendar days from today to the day of time: 0 today, -1 yesterday, 1 tomorrow. Counted
     * from local midnights, so a day-light saving shift does not move a time into the wrong day.
     */
    private static long dayOffset(long time) {
        long today = startOfDay(System.currentTimeMillis());
        long day = startOfDay(time);
        return Math.round((day - today) / (double) DAY_MILLIS);
    }

    private static long startOfDay(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
}

/*
 * Parses server time strings into epoch milliseconds and turns them into short Chinese relative
 * labels. formatRelativeString parses first and then formats with formatRelativeTime, which picks
 * a label by elapsed minutes and calendar day. isYesterday supports the day check. The three
 * display formats are created lazily, then cached and shared statically.
 */
package com.evralin.shaihei.util;

import android.text.TextUtils;
import android.text.format.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * 时间格式化工具类。
 */
public class TimeFormatter {
    private static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";
    private static final String DATE_PATTERN = "yyyy-MM-dd";
    private static final String TIME_PATTERN = "HH:mm";
    private static final String MONTH_DAY_PATTERN = "MM-dd";

    private static SimpleDateFormat timeFormat;
    private static SimpleDateFormat dateFormat;
    private static SimpleDateFormat monthDayFormat;

    private static SimpleDateFormat getTimeFormat() {
        if (timeFormat == null) {
            timeFormat = new SimpleDateFormat(TIME_PATTERN);
        }

        return timeFormat;
    }

    private static SimpleDateFormat getDateFormat() {
        if (dateFormat == null) {
            dateFormat = new SimpleDateFormat(DATE_PATTERN);
        }

        return dateFormat;
    }

    private static SimpleDateFormat getMonthDayFormat() {
        if (monthDayFormat == null) {
            monthDayFormat = new SimpleDateFormat(MONTH_DAY_PATTERN);
        }

        return monthDayFormat;
    }

    /**
     * 将一个时间字符串转换成unix时间戳。
     *
     * @param timeStr 时间字符串，格式应为 DATE_TIME_PATTERN，例如2009-06-06 15:30:00。
     *
     * @return 转换后的时间时间戳。精确到毫秒。
     */
    public static long parseTimestamp(String timeStr) {
        long timeStamp = 0;

        // Returns 0 for null or empty input and also when parsing fails.
        if (!TextUtils.isEmpty(timeStr)) {
            // also accept a 'T' between date and time, e.g. 2015-01-29T20:51:10
            timeStr = timeStr.replace("T", " ");

            SimpleDateFormat sdf = new SimpleDateFormat(DATE_TIME_PATTERN);
            // Parsed in the device's default time zone, so the same string gives different
            // timestamps on devices in different zones.
            sdf.setTimeZone(TimeZone.getDefault());

            try {
                timeStamp = sdf.parse(timeStr).getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        return timeStamp;
    }

    /**
     * 获取time距现在的时间，如10分钟前。<br>
     * 10分钟内为刚刚，一小时内为x分钟前，今天内为x小时前，昨天为昨天加时分，今年内为月-日，其余为年-月-日。
     *
     * @param timeStr 时间字符串，格式应为 DATE_TIME_PATTERN，例如2009-06-06 15:30:00。
     *
     * @return 格式化后的时间字符串。
     */
    public static String formatRelativeString(String timeStr) {
        return formatRelativeTime(parseTimestamp(timeStr));
    }

    /**
     * 获取time距现在的时间。如10分钟前。<br>
     * 10分钟内为刚刚，一小时内为x分钟前，今天内为x小时前，昨天为昨天加时分，今年内为月-日，其余为年-月-日。
     *
     * @param timeStamp 要比较时间的unix时间戳。
     *
     * @return time距现在的时间。如10分钟前。
     */
    public static String formatRelativeTime(long timeStamp) {
        String relativeTime;

        Calendar now = Calendar.getInstance();
        long currentTimeStamp = now.getTimeInMillis();

        Calendar target = Calendar.getInstance();
        target.setTimeInMillis(timeStamp);

        long diff = currentTimeStamp - timeStamp;
        // Whole minutes by integer division: 659 seconds gives 10 minutes.
        long minutes = diff / 1000 / 60;

        // A future timestamp gives a negative difference and also lands here. A parse failure's 0
        // is far in the past, so it falls through to the final full-date branch.
        if (minutes <= 10) {
            relativeTime = "刚刚";
        } else if (minutes < 60) {
            relativeTime = minutes + "分钟前";
        } else if (DateUtils.isToday(timeStamp)) {
            // Whole hours elapsed today, rounded down: 150 minutes gives "2小时前".
            relativeTime = (minutes / 60) + "小时前";
        } else if (isYesterday(now, target)) {
            // Shows "昨天" followed by the hour and minute, for example "昨天15:30".
            relativeTime = "昨天" + getTimeFormat().format(target.getTime());
        } else if (Calendar.getInstance().get(Calendar.YEAR) == target.get(Calendar.YEAR)) {
            relativeTime = getMonthDayFormat().format(target.getTime());
        } else {
            relativeTime = getDateFormat().format(target.getTime());
        }

        return relativeTime;
    }

    /**
     * 判断time是否在同一年内为now的前一天。
     *
     * @param now 要比较的时间。
     * @param time 比较的目标。
     *
     * @return 是返回true；否则返回false。
     */
    private static boolean isYesterday(Calendar now, Calendar time) {
        // Requires the same calendar year, so 31 December seen on 1 January is not "yesterday" and
        // falls through to the full yyyy-MM-dd date.
        return now.get(Calendar.YEAR) == time.get(Calendar.YEAR)
            && now.get(Calendar.DAY_OF_YEAR) - time.get(Calendar.DAY_OF_YEAR) == 1;
    }
}

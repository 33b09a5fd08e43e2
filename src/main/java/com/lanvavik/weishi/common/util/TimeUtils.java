/*
 * Turns durations, timestamps and dates into display strings: clock-style durations, relative
 * "ago" text in Chinese, and chat times labelled today, yesterday or the day before. The
 * millisecond constants chain from secondMillis and feed the relative-time breakdown.
 */
package com.lanvavik.weishi.common.util;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class TimeUtils {
    private static long secondMillis = 1000;
    private static long minuteMillis = 60 * secondMillis;
    private static long hourMillis = 60 * minuteMillis;
    /**
     * 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private static long dayMillis = 24 * hourMillis;

    /**
     * Picks an mm:ss or HH:mm:ss form by range and zero-pads each field to two digits. A negative
     * input gives "00:00", and a day or more is capped at "59:59:59".
     */
    public static String formatDuration(long second) {
        /* < 0 */
        if (second < 0) {
            return "00:00";
        }
        /* < 60 */
        else if (second < 60) {
            return "00:" + (second > 9 ? second : "0" + second);
        }
        /* < 3600 */
        else if (second < 60 * 60) {
            // For example, 754 gives 12 minutes and 34 seconds, shown as "12:34".
            long minuteValue = second / 60;
            long secondValue = second % 60;
            return (minuteValue > 9 ? minuteValue : "0" + minuteValue) +
                    ":" +
                    (secondValue > 9 ? secondValue : "0" + secondValue);
        }
        /* < 86400 */
        else if (second < 24 * 60 * 60) {
            // For example, 3725 gives hour 1; the remainder 125 gives minute 2 and second 5, shown
            // as "01:02:05".
            long hourValue = second / (60 * 60);
            long minuteValue = (second % (60 * 60)) / 60;
            long secondValue = ((second % (60 * 60)) % 60);

            return (hourValue > 9 ? hourValue : "0" + hourValue) +
                    ":" +
                    (minuteValue > 9 ? minuteValue : "0" + minuteValue) +
                    ":" +
                    (secondValue > 9 ? secondValue : "0" + secondValue);
        }

        /* >= 86400 */
        return "59:59:59";
    }

    public static String formatRelativeTime(String time) {
        if (TextUtils.isEmpty(time)) {
            return "";
        }

        // The input must match "yyyy-MM-dd HH:mm:ss" and is read in the device's default time
        // zone.
        SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long timeMillis = 0;

        try {
            Date date = timeFormat.parse(time);
            timeMillis = date.getTime();
        } catch (ParseException e) {
            // unparsable input is returned unchanged
            return time;
        }

        long diff = System.currentTimeMillis() - timeMillis;

        // A time in the future gives a negative diff and is shown as "刚刚".
        if (diff < 0)
            return "刚刚";

        // Only the largest nonzero unit is shown. For example, a diff of 90,061,000 ms is 1 day, 1
        // h, 1 min and 1 s, which gives "1天前".
        long day = diff / dayMillis;
        long hour = (diff % dayMillis) / hourMillis;
        long minute = ((diff % dayMillis) % hourMillis) / minuteMillis;
        long second = (((diff % dayMillis) % hourMillis) % minuteMillis) / secondMillis;

        StringBuilder builder = new StringBuilder();
        // A diff under one second leaves every unit at 0 and falls through to "刚刚".
        if (day > 0)
            builder.append(day).append("天前");
        else if (hour > 0)
            builder.append(hour).append("小时前");
        else if (minute > 0)
            builder.append(minute).append("分钟前");
        else if (second > 0)
            builder.append(second).append("秒前");
        else
            return "刚刚";

        return builder.toString();
    }

    public static String formatChatTime(Date date) {
        // Date fields here are read in GMT+8, while the SimpleDateFormat instances below format in
        // the default time zone.
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        cal.setTime(date);
        int minute = cal.get(Calendar.MINUTE);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int day = cal.get(Calendar.DAY_OF_MONTH);
        int mon = cal.get(Calendar.MONTH) + 1;
        int year = cal.get(Calendar.YEAR);

        // The same calendar is reused for the current moment, so the day stepping below counts
        // back from now.
        cal.setTime(new Date());
        int nowDay = cal.get(Calendar.DAY_OF_MONTH);
        int nowMon = cal.get(Calendar.MONTH)+1;
        int nowYear = cal.get(Calendar.YEAR);

        StringBuilder builder = new StringBuilder();
        // A different year gives the full date and time; the same year but a different month gives
        // month-day and time.
        if (year != nowYear) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            builder.append(format.format(date));
        } else if (mon != nowMon) {
            SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");
            builder.append(format.format(date));
        } else {
            if (day == nowDay) {
                builder.append("今天");
            } else {
                // Steps back one day at a time and compares only the day of month. On the 1st of a
                // month, the previous month's last day has already taken the month branch above,
                // so it gets the "MM-dd HH:mm" form.
                cal.add(Calendar.DAY_OF_YEAR, -1);
                if (day == cal.get(Calendar.DAY_OF_MONTH)) {
                    builder.append("昨天");
                } else {
                    cal.add(Calendar.DAY_OF_YEAR, -1);
                    if (day == cal.get(Calendar.DAY_OF_MONTH)) {
                        builder.append("前天");
                    } else {
                        // Older days in the same month return here without the appended " HH:mm",
                        // since this format already includes the time.
                        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");
                        builder.append(format.format(date));
                        return builder.toString();
                    }
                }
            }
            // Today, yesterday and the day before get their label plus the GMT+8 hour and minute,
            // e.g. "昨天 09:05".
            builder.append(String.format(" %02d:%02d", hour, minute));
        }

        return builder.toString();
    }
}

/*
 * Formats the current time, or a given epoch-millisecond time, in one of three patterns: date and
 * time, date only, or time only. The locale is read once when the class loads, and every call
 * reuses the same shared SimpleDateFormat instance for its pattern.
 */
package com.r2f.ww.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {

    public final static SimpleDateFormat time_fmt1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    public final static SimpleDateFormat time_fmt2 = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    public final static SimpleDateFormat time_fmt3 = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());

    public static String formatTime1() {
        return time_fmt1.format(new Date());
    }

    public static String formatTime1(long time) {
        return time_fmt1.format(new Date(time));
    }

    public static String formatTime2() {
        return time_fmt2.format(new Date());
    }

    public static String formatTime2(long time) {
        return time_fmt2.format(new Date(time));
    }

    public static String formatTime3() {
        return time_fmt3.format(new Date());
    }

    public static String formatTime3(long time) {
        return time_fmt3.format(new Date(time));
    }
    
}

/*
 * Formats the current time or a given time as text, and counts calendar days between two times.
 * All of it uses the device's default time zone, with Locale.US digits and separators.
 */
package com.talvetra.gamesdk.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    public static long getCurrentTimeInLong() {
        return System.currentTimeMillis();
    }

    /**
     * The current time as text that is also safe as a file name, e.g. "2016-03-08_14-05-09".
     */
    public static String getCurrentTimeInString() {
        return new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US).format(new Date());
    }

    /**
     * The time in milliseconds as "yyyy-MM-dd HH:mm:ss".
     */
    public static String getTime(long timeInMillis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(timeInMillis));
    }

    /**
     * Calendar days from the day of endTime to the day of startTime (startTime - endTime), e.g.
     * 1 for this morning against yesterday evening.
     */
    public static int getBetweenDay(long startTime, long endTime) throws ParseException {
        SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // Formatting to a date and parsing it back truncates each time to local midnight of its
        // day, so the hours within a day no longer count.
        long startDay = dayFormat.parse(dayFormat.format(new Date(startTime))).getTime();
        long endDay = dayFormat.parse(dayFormat.format(new Date(endTime))).getTime();
        // Rounding absorbs a 23- or 25-hour day across a daylight-saving change. For example,
        // 01:00 today against 23:00 yesterday gives midnights one day apart, so 1.
        return (int) Math.round((startDay - endDay) / (24 * 60 * 60 * 1000.0));
    }
}

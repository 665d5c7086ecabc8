package com.renbenix.wdmj.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Day strings (yyyyMMdd) bounding the health chart's week and month ranges.
 */
public class DateUtils {
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");

    /** Monday of the current week. */
    public static String getCurrentMonday() {
        return dateFormat.format(monday().getTime());
    }

    /** Sunday closing the current week. */
    public static String getPreviousSunday() {
        Calendar c = monday();
        c.add(Calendar.DATE, 6);
        return dateFormat.format(c.getTime());
    }

    /** First day of the month holding date. */
    public static String getMinMonthDate(String date) {
        Calendar c = parse(date);
        c.set(Calendar.DAY_OF_MONTH, c.getActualMinimum(Calendar.DAY_OF_MONTH));
        return dateFormat.format(c.getTime());
    }

    /** Last day of the month holding date. */
    public static String getMaxMonthDate(String date) {
        Calendar c = parse(date);
        c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
        return dateFormat.format(c.getTime());
    }

    private static Calendar monday() {
        Calendar c = Calendar.getInstance();
        // Sunday ends the week, so it belongs to the Monday six days before.
        int offset = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        c.add(Calendar.DATE, -offset);
        return c;
    }

    private static Calendar parse(String date) {
        Calendar c = Calendar.getInstance();
        try {
            c.setTime(dateFormat.parse(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return c;
    }
}

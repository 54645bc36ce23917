package com.valtabex.sdk.airline.helpers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Converts dates to and from the stored text form, e.g. "2026-12-17T23:20:11.000+0000".
 */
public class DateUtils {
    private static final String FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";

    public static String dateToString(Date date) {
        return new SimpleDateFormat(FORMAT, Locale.US).format(date);
    }

    /**
     * Returns null for null, empty or unreadable text.
     */
    public static Date stringToDate(String text) {
        if (text == null || text.isEmpty()) return null;
        try {
            return new SimpleDateFormat(FORMAT, Locale.US).parse(text);
        } catch (ParseException e) {
            LH.w("Unreadable date: " + text);
            return null;
        }
    }
}

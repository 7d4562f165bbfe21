package com.alravik.android.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Converts the content API's ISO 8601 UTC date texts (e.g. 2024-05-01T14:30:00Z, milliseconds
 * optional) to calendars and back.
 */
public class CalendarDateTimeUtility {
    private static final String API_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";
    private static final String API_FORMAT_MILLIS = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    private static SimpleDateFormat format(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        format.setLenient(false);
        return format;
    }

    /**
     * Null for null text or text in neither form.
     */
    public static Calendar convertDatabaseFormatDateTimeToCalendar(String text) {
        if (text == null) {
            return null;
        }
        for (String pattern : new String[]{API_FORMAT, API_FORMAT_MILLIS}) {
            try {
                Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                calendar.setTime(format(pattern).parse(text.trim()));
                return calendar;
            } catch (ParseException e) {
                // try the next form
            }
        }
        return null;
    }

    public static String convertCalendarToArticlesAPIDataFormat(Calendar calendar) {
        return calendar == null ? null : format(API_FORMAT).format(calendar.getTime());
    }
}

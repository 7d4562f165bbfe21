package com.alravik.android.news.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class FormatParser {

    private static final int MILLIS_IN_A_MINUTE = 1000 * 60;
    private static final String LOG_TAG = FormatParser.class.getSimpleName();
    private static final long ONE_MINUTE = 1000 * 60;
    private static final long ONE_HOUR = ONE_MINUTE * 60;
    private static final long ONE_DAY = ONE_HOUR * 24;
    private static final long THIRTY_DAYS = ONE_DAY * 30;
    private static float time;


    /**
     * Converts epoch time into simple timestamp, i.e 6:00 PM
     * @param value epoch time
     * @return timestamp in String format
     */
    public static String epochToTimeStamp(final long value) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(value);

        // Uses the default locale and time zone. 18:05 gives "6:05 PM": hour without a leading
        // zero, upper-case AM/PM.
        return String.format("%1$tl:%1$tM %1$Tp", calendar);
    }

    /**
     * Takes a value in epoch in milliseconds and returns then a formatted "last updated" String
     *
     * @param epochMillis publication or update time in epoch milliseconds
     * @return update string to be displayed or added to a view with setText().
     */
    public static String databaseDateToLastUpdated(final long epochMillis) {
        return databaseDateToLastUpdated(null, epochMillis);
    }

    /**
     * Takes a value in epoch in milliseconds and returns then a formatted "last updated" String
     *
     * @param nowCalendar calendar representing now (or the current time the value will be compared to).
     *                      If null: Calendar.getInstance(TimeZone.getTimeZone("UTC")) will be used
     * @param epochMillis publication or update time in epoch milliseconds
     * @return update string to be displayed or added to a view with setText().
     */
    public static String databaseDateToLastUpdated(Calendar nowCalendar, final long epochMillis) {
        if (nowCalendar == null) {
            // Only the instant is used, so the UTC zone does not affect the difference.
            nowCalendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        }
        long now = nowCalendar.getTimeInMillis();
        long millisDifference = now - epochMillis; //Number of milliseconds since publication
        SimpleDateFormat format =
                new SimpleDateFormat("MMM. d, yyyy", Locale.US); //Used if longer than a month (Aug. 2, 2016).
        String returnVar;

        // Future times show nothing.
        if (millisDifference < 0) {
            // The time lies in the future.
            returnVar = "";

        } else if (millisDifference < ONE_MINUTE) { //Minute or less
            // Seconds are truncated: 59,999 ms gives "59s ago", and the "%1s" is a width-1 string.
            long seconds = millisDifference / 1000;
            returnVar = String.format("%1ss ago", seconds);

        } else if (millisDifference >= ONE_MINUTE && millisDifference < (1.5 * ONE_MINUTE)) {
            returnVar = "1m ago";

        } else if (millisDifference >= (1.5 * ONE_MINUTE) && millisDifference < ONE_HOUR) { //Hour or less
            time = millisDifference / (float) ONE_MINUTE;
            // Rounding can reach the next unit's number: 59.83 minutes shows "60m ago", and 23.6
            // hours shows "24h ago".
            long intTime = Math.round(time);
            returnVar = String.format("%1$sm ago", intTime);

        } else if (millisDifference >= ONE_HOUR && millisDifference < (1.5 * ONE_HOUR)) {
            returnVar = "1h ago";

        } else if (millisDifference >= (1.5 * ONE_HOUR) && millisDifference < ONE_DAY) { //Day or less
            time = millisDifference / (float) ONE_HOUR;
            long intTime = Math.round(time);
            returnVar = String.format("%1$sh ago", intTime);

        } else if (millisDifference >= ONE_DAY && millisDifference < (1.5 * ONE_DAY)) {
            returnVar = "1d ago";

        } else if (millisDifference >= (1.5 * ONE_DAY) && millisDifference < (25 * ONE_DAY)) { //Less than 25 days
            time = millisDifference / (float) ONE_DAY;
            long intTime = Math.round(time);
            returnVar = String.format("%1$sd ago", intTime);

        } else if (millisDifference >= (25 * ONE_DAY) && millisDifference < (30 * ONE_DAY)) {
            time = millisDifference / (float) ONE_DAY;
            returnVar = "1M ago";

        } else { //Longer than a month
            Date date = new Date(epochMillis);
            returnVar = format.format(date);
        }

        return returnVar;
    }

    /**
     * Converts epoch time to String displaying time and date
     * @param epochTime epoch time of most recent update to article
     * @return String containing the time and date of the article's last update in the format
     * h:mm a, MMMM d, yyyy (i.e. "9:20 AM, October 30, 2015", "10:30 AM, January 1, 2016")
     */
    public static String epochToInArticleDate(final long epochTime) {
        Calendar articleTime = Calendar.getInstance();
        articleTime.setTimeInMillis(epochTime);
        // "%tB" is an ordinary specifier and reads the second argument, so articleTime must be
        // passed twice. The "%<" specifiers reuse the argument before them.
        return String.format(Locale.US, "%tl:%<tM %<Tp, %tB %<te, %<tY", articleTime, articleTime);
    }

}
